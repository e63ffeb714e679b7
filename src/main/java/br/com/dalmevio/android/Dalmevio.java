package br.com.dalmevio.android;

import br.com.dalmevio.android.business.helper.ApplicationHelper;

import dagger.hilt.android.HiltAndroidApp;

/** The Application (the manifest's android:name); DalmevioApplicationBase holds its Hilt component. */
@HiltAndroidApp
public class Dalmevio extends DalmevioApplicationBase {

  @Override
  public void onCreate() {
    // the data layer's context, set before any of its getInstance() (as the older LoginActivity did)
    ApplicationHelper.setContext(this);
    super.onCreate();
  }
}

package br.com.dalmevio.android;

import app.profile.AppRegistry;
import app.soap.AppConstants;
import app.soap.DeviceInfo;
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
    // the device id that the requests carry (the older LoginActivity set it at its start)
    AppConstants.DEVICE_ID = DeviceInfo.getDeviceId(this);
    // the server's addresses from the app's URL setting, as MainActivity sets them
    AppConstants.setServerUrl(AppRegistry.getInstance().getSettings().getUrl());
  }
}

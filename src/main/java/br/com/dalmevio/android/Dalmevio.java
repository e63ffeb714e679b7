package br.com.dalmevio.android;

import dagger.hilt.android.HiltAndroidApp;

/** The Application (the manifest's android:name); DalmevioApplicationBase holds its Hilt component. */
@HiltAndroidApp
public class Dalmevio extends DalmevioApplicationBase {
}

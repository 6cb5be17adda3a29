// Stand-in for React Native's ReactActivity: here a plain Activity, as no JS view can run on the JVM.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
}

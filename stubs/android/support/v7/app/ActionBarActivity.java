// Stand-in for the support library's ActionBarActivity (appcompat is not served here): a plain
// Activity, which gives the window and menu calls the app makes.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}

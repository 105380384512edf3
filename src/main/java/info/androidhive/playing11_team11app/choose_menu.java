/*
 * Declares an Activity subclass with an empty body, so it only inherits Activity's behaviour.
 */
package info.androidhive.playing11_team11app;

import android.app.Activity;

public class choose_menu extends Activity {
}

/*
 * An Activity subclass that declares no members and overrides nothing from Activity.
 */
package info.androidhive.playing11_team11app;

import android.app.Activity;

public class safe_main extends Activity {
}

/*
 * The Activity opened by the key and back buttons, and after a successful vote.
 */
package info.androidhive.playing11_team11app.activity;

import android.app.Activity;

public class vote_activity extends Activity {
}

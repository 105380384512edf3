/*
 * Persists one value, the user's email, in the private "playing11" SharedPreferences file, and
 * rebuilds a User from it on each read.
 */
package info.androidhive.playing11_team11app.app;

import android.content.Context;
import android.content.SharedPreferences;

import info.androidhive.playing11_team11app.model.User;

// keeps the signed-in user
public class MyPreferenceManager {
    private static final String KEY_USER_EMAIL = "user_email";
    private final SharedPreferences pref;

    public MyPreferenceManager(Context context) {
        pref = context.getSharedPreferences("playing11", Context.MODE_PRIVATE);
    }

    public void storeUser(User user) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getUser call right after already sees the email.
        pref.edit().putString(KEY_USER_EMAIL, user.getEmail()).apply();
    }

    public User getUser() {
        String email = pref.getString(KEY_USER_EMAIL, null);
        // If no email has been stored, this returns null rather than a User.
        return email == null ? null : new User(email);
    }
}

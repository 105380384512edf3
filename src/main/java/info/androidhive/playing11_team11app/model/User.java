/*
 * Immutable holder of one user's email, which is the only value the preference manager stores.
 */
package info.androidhive.playing11_team11app.model;

public class User {
    private final String email;

    public User(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

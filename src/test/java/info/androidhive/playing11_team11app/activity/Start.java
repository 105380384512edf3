/*
 * Shared Robolectric helpers, plus one runnable dump that chains them. serve must run before open:
 * it sets the JVM-wide proxy properties and the signed-in user that every screen opened later
 * relies on. await drives the paused main looper while Volley's background threads do the network
 * work. VoteDetailTest reuses serve, open and await.
 */
package info.androidhive.playing11_team11app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.StubServer;
import info.androidhive.playing11_team11app.app.MyApplication;
import info.androidhive.playing11_team11app.model.User;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// The start: Robolectric is this app's host here. It does the host's part and the vote list's:
// starts the backend's stand-in, signs a user in, opens vote_detail for a match (-Did=... -Dt1=...),
// then prints what the screen shows and saves it to target/vote_detail.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    // the backend's stand-in on this machine, the app's HTTP proxy pointed at it, and a signed-in user
    public static StubServer serve() throws IOException {
        StubServer server = new StubServer();
        // These system properties apply to the whole JVM, so they send the app's plain-HTTP
        // requests to the stub. They stay set after the server stops, and each later serve call
        // overwrites them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Each vote_detail opened afterwards acts as this user. Setting the user system property
        // lets a run vote as someone else.
        MyApplication.getInstance().getPrefManager().storeUser(new User(System.getProperty("user", "fan@example.com")));
        return server;
    }

    // opens the vote screen as the vote list does
    public static vote_detail open(String id, String t1, String t2, String f1, String f2, String i1, String i2) {
        // The f1 and f2 extras select the rosters: VoteDetailTest opens the screen with unknown
        // names there and expects the toast "No data Found!".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), vote_detail.class)
                .putExtra("id", id).putExtra("t1", t1).putExtra("t2", t2)
                .putExtra("f1", f1).putExtra("f2", f2).putExtra("i1", i1).putExtra("i2", i2);
        // setup() takes the activity through create, start and resume, so its views exist and its
        // loads have been started before the activity is returned.
        return Robolectric.buildActivity(vote_detail.class, intent).setup().get();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 1000 rounds. Each round advances the main looper by 10 ms, so that
        // responses posted to it get delivered, and sleeps 5 ms of real time for Volley's worker
        // threads. That gives at most about 10 s of looper time and at least 5 s of real waiting.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Without this check, a timeout would let the caller carry on as if the condition had been
        // met.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void run() throws Exception {
        StubServer server = serve();
        vote_detail screen = open(System.getProperty("id", "1"), System.getProperty("t1", "LIO"),
                System.getProperty("t2", "TIG"), System.getProperty("f1", "Lions"), System.getProperty("f2", "Tigers"),
                System.getProperty("i1", "lions.png"), System.getProperty("i2", "tigers.png"));
        // A toast also ends the wait, so a failed load still reaches the printout below.
        await(() -> screen.player[0].length() > 0 || ShadowToast.getLatestToast() != null);
        // The logos arrive separately from the player list, so they get a wait of their own.
        await(() -> screen.icon1.getDrawable() != null && screen.icon2.getDrawable() != null);
        // 500 ms more of looper time lets work still posted to the main looper run before the
        // capture.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("match " + screen.id.getText() + ": " + screen.team1.getText() + " v " + screen.team2.getText());
        // There are 22 rows: indexes 0–10 hold the first team and 11–21 the second, as
        // listsBothTeamsWithTheirVotes expects.
        for (int i = 0; i < 22; i++) {
            System.out.println(screen.player[i].getText() + " | C " + screen.ctv[i].getText() + " | VC " + screen.vctv[i].getText());
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        View root = screen.getWindow().getDecorView();
        // Drawing the decor view needs GraphicsMode NATIVE, which renders real pixels into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/vote_detail.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}

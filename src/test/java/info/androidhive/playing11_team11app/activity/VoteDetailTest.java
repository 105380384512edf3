/*
 * Robolectric tests of vote_detail against the stub backend, all for match 7 and the user that
 * Start.serve signed in. Each test gets a fresh StubServer in @Before, so votes cast in one test
 * never reach another. The tests check the header and logos, the roster and vote counts, the
 * toasts for each kind of failure, that only one captain and one vice-captain stay checked, voting
 * only once, each button's destination, and the back-key dialog.
 */
package info.androidhive.playing11_team11app.activity;

import static android.os.Looper.getMainLooper;
import static info.androidhive.playing11_team11app.activity.Start.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import backend.StubServer;
import com.sun.net.httpserver.HttpServer;
import info.androidhive.playing11_team11app.Cricket_Main;
import info.androidhive.playing11_team11app.R;
import info.androidhive.playing11_team11app.Show_Links;
import info.androidhive.playing11_team11app.choose_menu;
import info.androidhive.playing11_team11app.safe_main;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoteDetailTest {
    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = Start.serve();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Every screen shares match 7 and the same user, so all screens within a test read and write
     * one vote record in the stub.
     */
    private static vote_detail open(String f1, String f2) {
        return Start.open("7", "LIO", "TIG", f1, f2, "lions.png", "tigers.png");
    }

    private static void awaitToast(String start) throws InterruptedException {
        // String.valueOf turns "no toast yet" (null) into "null", so startsWith is safe to call
        // before any toast appears.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    @Test
    public void opensTheMatchWithItsTeamsAndLogos() throws Exception {
        vote_detail screen = open("Lions", "Tigers");
        assertEquals("7", screen.id.getText().toString());
        assertEquals("LIO", screen.team1.getText().toString());
        assertEquals("TIG", screen.team2.getText().toString());
        await(() -> screen.icon1.getDrawable() != null && screen.icon2.getDrawable() != null);
    }

    @Test
    public void listsBothTeamsWithTheirVotes() throws Exception {
        vote_detail screen = open("Lions", "Tigers");
        // Waiting on the last row makes sure the second team's rows are filled before the asserts.
        await(() -> screen.player[21].length() > 0);
        assertEquals("Arun Mehta", screen.player[0].getText().toString());
        assertEquals("Liam Shaw", screen.player[11].getText().toString());
        assertEquals("Vikram Das", screen.player[21].getText().toString());
        // The server is new, so no votes exist yet and every count is 0.
        assertEquals("0", screen.ctv[21].getText().toString());
        assertEquals("0", screen.vctv[21].getText().toString());
    }

    @Test
    public void reportsEachFailedLoad() throws Exception {
        // Neither name is a key in the stub's rosters, so its player list replies error true,
        // which the screen shows as "No data Found!".
        open("Nobody", "Noone");
        awaitToast("No data Found!");

        // This server answers every path with 200 and the 4-byte body "oops". That is not JSON, so
        // the screen's parse fails.
        HttpServer junk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        junk.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
        });
        junk.start();
        // Pointing the proxy here sends the next screen's requests to the junk server instead of
        // the stub.
        System.setProperty("http.proxyPort", String.valueOf(junk.getAddress().getPort()));
        open("Lions", "Tigers");
        awaitToast("Json parse error: ");
        // Once the junk server stops, the proxy still points at its closed port, so the next load
        // cannot connect and comes back as a Volley error.
        junk.stop(0);

        open("Lions", "Tigers");
        awaitToast("Volley error: ");
    }

    @Test
    public void keepsOneCaptainAndOneViceCaptainChecked() {
        vote_detail screen = open("Lions", "Tigers");
        // Worked example: c[3] and then c[5] leaves only c[5] checked, and vc[8] and then vc[2]
        // leaves only vc[2], which the loop then asserts for all 22 rows.
        screen.c[3].performClick();
        screen.vc[8].performClick();
        screen.c[5].performClick();
        screen.vc[2].performClick();
        for (int i = 0; i < 22; i++) {
            assertEquals(i == 5, screen.c[i].isChecked());
            assertEquals(i == 2, screen.vc[i].isChecked());
        }
    }

    @Test
    public void votesOnceForTheChosenPlayers() throws Exception {
        vote_detail screen = open("Lions", "Tigers");
        // stale loads its list before anyone has voted, so it still sees user_vote 0 and lets the
        // user try to vote again.
        vote_detail stale = open("Lions", "Tigers");
        await(() -> screen.player[21].length() > 0 && stale.player[21].length() > 0);
        screen.c[2].performClick();
        screen.vc[14].performClick();
        // Unlike performClick, checkedPerformClick first asserts that the button is visible and
        // enabled.
        shadowOf(screen.vote_btn).checkedPerformClick();
        awaitToast("Done!");
        assertEquals(vote_activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The stub refuses a second vote from the same user for the match with error true, which
        // this screen reports as "No data Found!".
        stale.c[2].performClick();
        stale.vc[14].performClick();
        stale.vote_btn.performClick();
        awaitToast("No data Found!");

        vote_detail again = open("Lions", "Tigers");
        await(() -> again.player[21].length() > 0);
        // The counts come from the stub's record: one captain vote for row 2 and one vice-captain
        // vote for row 14. ctv[14] staying at 0 shows that a vice-captain pick is not counted as a
        // captain vote.
        assertEquals("1", again.ctv[2].getText().toString());
        assertEquals("1", again.vctv[14].getText().toString());
        assertEquals("0", again.ctv[14].getText().toString());
        // Here user_vote is 1, so the screen refuses at once with no server call: the toast is
        // already shown without an await, and no activity starts.
        again.vote_btn.performClick();
        assertEquals("You have already Give your Vote!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    /**
     * Each press opens a fresh screen, clicks one button and checks whether the screen finishes.
     * It returns the intent that the click started.
     */
    private static Intent press(int button, boolean closes) {
        vote_detail screen = open("Lions", "Tigers");
        screen.findViewById(button).performClick();
        assertEquals(closes, screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void navigatesFromEachButton() {
        assertEquals(choose_menu.class.getName(), press(R.id.gym, true).getComponent().getClassName());
        assertEquals(Cricket_Main.class.getName(), press(R.id.fork, true).getComponent().getClassName());
        assertEquals(safe_main.class.getName(), press(R.id.add, true).getComponent().getClassName());
        Intent links = press(R.id.supermarket, true);
        assertEquals(Show_Links.class.getName(), links.getComponent().getClassName());
        assertEquals("c", links.getStringExtra("flg"));
        // The key button leaves the screen open, while back_btn opens the same target and also
        // finishes the screen.
        assertEquals(vote_activity.class.getName(), press(R.id.key, false).getComponent().getClassName());
        assertEquals(vote_activity.class.getName(), press(R.id.back_btn, true).getComponent().getClassName());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        vote_detail screen = open("Lions", "Tigers");
        // The back key shows a confirmation dialog instead of finishing; clicking its negative
        // button has to leave the screen running.
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read through appcompat's alertTitle id because AlertDialog has no getter
        // for it.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Really Exit?", title.getText().toString());
        assertEquals(screen.getString(android.R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal is posted to the main looper, so it has to be idled before isShowing
        // reports false.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}

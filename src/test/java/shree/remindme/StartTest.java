/*
 * Checks the launcher's branch on the saved session. With nothing saved, LoginActivity stays open;
 * once a user id and the login flag are saved, it finishes itself and starts MainActivity.
 */
package shree.remindme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import shree.remindme.data.SessionManager;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLoginForNewUserAndEventListOnceLoggedIn() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        assertFalse(first.isFinishing());

        SessionManager session = new SessionManager(context);
        session.saveUserId(addUser("Asha", "asha@example.com", "secret").get("id"));
        session.saveUserLogin(true);
        LoginActivity again = launch();
        assertTrue(again.isFinishing());
        assertTrue(next(again) instanceof MainActivity);
    }
}

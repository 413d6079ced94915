package shree.remindme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLoginForNewUserAndEventListOnceLoggedIn() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        assertFalse(first.isFinishing());

        addUser("Asha", "asha@example.com", "secret");
        MainActivity main = logIn("asha@example.com", "secret");
        main.finish();

        LoginActivity again = launch();
        assertTrue(again.isFinishing());
        assertTrue(next(again) instanceof MainActivity);
    }
}

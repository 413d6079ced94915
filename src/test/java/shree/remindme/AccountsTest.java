/*
 * Drives the account screens end to end against the test server from AppTestBase: registering,
 * logging in, resetting and updating the password, editing the profile and signing out. Each test
 * checks what the server stored, what SessionManager now holds, and which screen is open or
 * finishing. Passwords are checked as SessionManager.getMd5Hash of the typed text, matching what
 * the screens send.
 */
package shree.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import shree.remindme.data.SessionManager;

public class AccountsTest extends AppTestBase {

    /**
     * Opens the register screen from the login link and submits it with a fixed mobile number and
     * password, so each test varies only the name and email.
     */
    private RegisterActivity fillRegistration(String name, String email) throws Exception {
        LoginActivity login = launch();
        click(login, R.id.txt_link_register);
        RegisterActivity register = next(login);
        type(register, R.id.edit_name, name);
        type(register, R.id.edit_email, email);
        type(register, R.id.edit_mobile, "9123456780");
        type(register, R.id.edit_password, "pass1234");
        click(register, R.id.btn_register);
        return register;
    }

    @Test
    public void registerSendsTheNewAccountAndReturnsToLogin() throws Exception {
        RegisterActivity register = fillRegistration("Ravi", "ravi@example.com");

        // The first stored user carries the typed values, with the password hashed rather than
        // plain.
        Map<String, String> user = server.users.get(0);
        assertEquals("Ravi", user.get("name"));
        assertEquals("ravi@example.com", user.get("email"));
        assertEquals("9123456780", user.get("mobile"));
        assertEquals(SessionManager.getMd5Hash("pass1234"), user.get("password"));
        // The toast shows the server's msg on status 1, and the finishing screen shows that
        // registration ends by returning to login.
        assertEquals("Registered successfully. Please log in", toast());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registeringATakenEmailShowsTheServersError() throws Exception {
        // The email is taken before registering, so the server has to refuse it.
        addUser("Asha", "asha@example.com", "secret");
        RegisterActivity register = fillRegistration("Other", "asha@example.com");

        // The dialog shows the server's error_msg, the user count stays at one, and the register
        // screen stays open for a retry.
        assertEquals("This email is already registered", promptText());
        assertEquals(1, server.users.size());
        assertFalse(register.isFinishing());
    }

    @Test
    public void registeringWithAnEmptyNameSendsNothing() throws Exception {
        fillRegistration("", "ravi@example.com");

        assertEquals("Name is not blank", promptText());
        // Local validation failed, so no request was made.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void loginSavesTheUserInTheSessionAndOpensTheEventList() throws Exception {
        Map<String, String> user = addUser("Asha", "asha@example.com", "secret");
        MainActivity main = logIn("asha@example.com", "secret");

        SessionManager session = new SessionManager(context);
        // The phone number was never typed here, so its value in the session comes from the stored
        // account data.
        assertTrue(session.checkUserLogin());
        assertEquals(user.get("id"), session.getUserId());
        assertEquals("Asha", session.getUserName());
        assertEquals("asha@example.com", session.getUserEmail());
        assertEquals("9876543210", session.getUserPhone());
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedLoginShowsAnErrorAndStays() throws Exception {
        addUser("Asha", "asha@example.com", "secret");
        LoginActivity login = launch();
        type(login, R.id.edit_email, "asha@example.com");
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.btn_login);

        assertEquals("Invalid email or password", promptText());
        stallServer();
        click(login, R.id.btn_login);
        assertFalse(waiting());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(context).checkUserLogin());
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        Map<String, String> user = addUser("Asha", "asha@example.com", "secret");
        LoginActivity login = launch();
        click(login, R.id.txt_forgotpassword);
        ResetPasswordActivity reset = next(login);
        type(reset, R.id.edit_email, "asha@example.com");
        type(reset, R.id.edit_password, "changed");
        click(reset, R.id.btn_reset);

        assertTrue(reset.isFinishing());
        // The reset replaced the stored hash, and the next line shows that login now accepts the
        // new password.
        assertEquals(SessionManager.getMd5Hash("changed"), user.get("password"));
        assertTrue(logIn("asha@example.com", "changed") instanceof MainActivity);
    }

    @Test
    public void updateProfileSavesTheNewValuesOnTheServerAndInTheSession() throws Exception {
        Map<String, String> user = addUser("Asha", "asha@example.com", "secret");
        MainActivity main = logIn("asha@example.com", "secret");
        chooseMenuItem(main, R.id.update_profile);
        // The email field is prefilled from the session before anything is typed.
        assertEquals("asha@example.com", text(form(main), R.id.edit_email));

        type(form(main), R.id.edit_name, "Asha Rao");
        type(form(main), R.id.edit_email, "asha.rao@example.com");
        type(form(main), R.id.edit_mobile, "9000000001");
        click(form(main), R.id.btn_save);

        assertEquals("Asha Rao", user.get("name"));
        assertEquals("asha.rao@example.com", user.get("email"));
        assertEquals("9000000001", user.get("mobile"));
        SessionManager session = new SessionManager(context);
        assertEquals("Asha Rao", session.getUserName());
        assertEquals("asha.rao@example.com", session.getUserEmail());
        assertEquals("9000000001", session.getUserPhone());
        // An empty back stack shows that the profile form closed after the successful save.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void updatePasswordNeedsAMatchingConfirmationThenSavesTheNewOne() throws Exception {
        Map<String, String> user = addUser("Asha", "asha@example.com", "secret");
        MainActivity main = logIn("asha@example.com", "secret");
        chooseMenuItem(main, R.id.update_password);
        type(form(main), R.id.edit_password, "fresh1");
        type(form(main), R.id.edit_confirm_password, "fresh2");
        click(form(main), R.id.btn_save);
        // The mismatch is caught on the device, so no request reached update_password.php.
        assertEquals("Passwords do not match", promptText());
        assertEquals(0, requestsTo("update_password.php"));

        // Only the confirmation is retyped; the password field still holds "fresh1".
        type(form(main), R.id.edit_confirm_password, "fresh1");
        click(form(main), R.id.btn_save);
        assertEquals(SessionManager.getMd5Hash("fresh1"), user.get("password"));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void signOutAsksThenClearsTheSessionAndOpensLogin() throws Exception {
        addUser("Asha", "asha@example.com", "secret");
        MainActivity main = logIn("asha@example.com", "secret");
        click(main, R.id.sign_out);
        // Cancelling the sign-out dialog leaves the user logged in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(new SessionManager(context).checkUserLogin());

        click(main, R.id.sign_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new SessionManager(context).checkUserLogin());
        // Confirming clears the stored user id, finishes MainActivity and starts LoginActivity.
        assertEquals("", new SessionManager(context).getUserId());
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof LoginActivity);
    }
}

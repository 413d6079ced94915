/*
 * Drives the event list screen end to end against the server replacement. Asha and Ravi are seeded
 * with three events and Asha logs in. The tests check which rows the list shows, then add, edit
 * and delete through the form and the long-press prompt and check what the server holds
 * afterwards. Rows are read from a RecyclerView laid out at phone size, and dates and times come
 * from the platform pickers. One test points the app at a socket that never answers and checks
 * that no progress dialog is left up.
 */
package shree.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import shree.remindme.supports.PromptDialog;

public class EventsTest extends AppTestBase {

    /**
     * Asha (u1) owns 100 Mom and 102 Dad, and Ravi (u2) owns 101 Boss, so Asha's list should hold
     * Mom and Dad.
     */
    private MainActivity logInWithEvents() throws Exception {
        String asha = addUser("Asha", "asha@example.com", "secret").get("id");
        String ravi = addUser("Ravi", "ravi@example.com", "secret").get("id");
        addEvent(asha, "100", "Mom", "2030-01-10", "09:30");
        addEvent(ravi, "101", "Boss", "2030-01-11", "10:00");
        addEvent(asha, "102", "Dad", "2030-02-20", "18:45");
        return logIn("asha@example.com", "secret");
    }

    /** The list as the main screen's window lays it out on a phone. */
    private RecyclerView list(MainActivity main) {
        // The window is measured and laid out at 720 by 1280 so that RecyclerView attaches its
        // rows; the height check fails if the list got no room.
        View window = main.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        RecyclerView list = window.findViewById(R.id.recycler_view);
        assertTrue(list.getHeight() > 0);
        return list;
    }

    /** Each shown row's name, type and date lines. */
    private List<String> rows(MainActivity main) {
        RecyclerView list = list(main);
        List<String> rows = new ArrayList<>();
        // Only rows the list attached are read, so this sees just those that fit in the 1280-pixel
        // height.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.txt_name) + " | " + text(row, R.id.txt_type) + " | " + text(row, R.id.txt_date));
        }
        return rows;
    }

    private void pickDateAndTime(MainActivity main, int year, int month, int day, int hour, int minute) throws Exception {
        click(form(main), R.id.txt_date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so year 2030, month 2 and day 5 give the form
        // 2030-03-05.
        datePicker.updateDate(year, month, day);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(form(main), R.id.txt_time);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 14 and minute 30 end up as 14:30:00 in the saved event, seconds included.
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void listShowsOnlyTheUsersEvents() throws Exception {
        MainActivity main = logInWithEvents();

        List<String> rows = rows(main);
        // Ravi's Boss (101) must not appear.
        assertEquals(2, rows.size());
        assertEquals("Mom | Type: Birthday | Date & time: 2030-01-10, 09:30", rows.get(0));
        assertEquals("Dad | Type: Birthday | Date & time: 2030-02-20, 18:45", rows.get(1));
    }

    @Test
    public void addSavesTheEventReloadsTheListAndShowsTheHintOnce() throws Exception {
        MainActivity main = logInWithEvents();
        click(main, R.id.add_new);
        assertEquals("yyyy-mm-dd", text(form(main), R.id.txt_date));
        assertEquals("hh:mm:ss", text(form(main), R.id.txt_time));
        type(form(main), R.id.edit_event_name, "Exam");
        type(form(main), R.id.edit_event_type, "Study");
        type(form(main), R.id.edit_event_description, "Maths paper");
        pickDateAndTime(main, 2030, 2, 5, 14, 30);
        assertEquals("2030-03-05", text(form(main), R.id.txt_date));
        click(form(main), R.id.btn_save);

        // Index 3 is the first event after the three seeded ones, and it must belong to Asha's id
        // u1.
        Map<String, String> saved = server.events.get(3);
        assertEquals("Exam", saved.get("event_name"));
        assertEquals("2030-03-05", saved.get("event_date"));
        assertEquals("14:30:00", saved.get("event_time"));
        assertEquals(server.users.get(0).get("id"), saved.get("parant_id"));
        assertEquals("Exam | Type: Study | Date & time: 2030-03-05, 14:30:00", rows(main).get(2));
        // An empty back stack shows that the form closed after saving.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // The Info hint appears after the first save and is dismissed here.
        clickPrompt("Info");

        click(main, R.id.add_new);
        type(form(main), R.id.edit_event_name, "Gym");
        type(form(main), R.id.edit_event_type, "Health");
        type(form(main), R.id.edit_event_description, "Legs");
        pickDateAndTime(main, 2030, 2, 6, 7, 0);
        click(form(main), R.id.btn_save);
        assertEquals(4, rows(main).size());
        assertEquals("Event saved successfully", toast());
        int hints = 0;
        // Counts Info prompts among all dialogs ever shown, so the second save must not have
        // raised another one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            hints += dialog instanceof PromptDialog && text(dialog.getWindow().getDecorView(), R.id.tvTitle).equals("Info") ? 1 : 0;
        }
        assertEquals(1, hints);
    }

    @Test
    public void addWithoutADateSendsNothing() throws Exception {
        MainActivity main = logInWithEvents();
        // Request count before the form opens, so any request the save sent would show as a
        // difference.
        int sent = server.requests.size();
        click(main, R.id.add_new);
        type(form(main), R.id.edit_event_name, "Exam");
        type(form(main), R.id.edit_event_type, "Study");
        type(form(main), R.id.edit_event_description, "Maths paper");
        click(form(main), R.id.btn_save);

        assertEquals("Please select date.", promptText());
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void editSendsTheChangedEventAndTheListShowsIt() throws Exception {
        MainActivity main = logInWithEvents();
        // Row 1 is Dad (102); its edit link fills the form with the event's stored values.
        list(main).getChildAt(1).findViewById(R.id.txt_edit).performClick();
        settle();
        assertEquals("Dad", text(form(main), R.id.edit_event_name));
        assertEquals("Dad party", text(form(main), R.id.edit_event_description));
        assertEquals("2030-02-20", text(form(main), R.id.txt_date));

        type(form(main), R.id.edit_event_name, "Father");
        // Month 1 is February, so the date becomes 2030-02-21.
        pickDateAndTime(main, 2030, 1, 21, 19, 15);
        click(form(main), R.id.btn_save);

        // Index 2 is Dad's entry in the server's collection.
        Map<String, String> dad = server.events.get(2);
        assertEquals("Father", dad.get("event_name"));
        assertEquals("2030-02-21", dad.get("event_date"));
        assertEquals("Father | Type: Birthday | Date & time: 2030-02-21, 19:15:00", rows(main).get(1));
    }

    @Test
    public void longPressAsksThenDeletesTheEvent() throws Exception {
        MainActivity main = logInWithEvents();
        // Row 0 is Mom (100); the long press goes to the row's custom_ view.
        list(main).getChildAt(0).findViewById(R.id.custom_).performLongClick();
        settle();
        assertEquals("Are you sure to delete this event?", promptText());
        clickPrompt("Warning");

        assertEquals("Event deleted successfully", toast());
        // Three seeded events, less Mom, leave two.
        assertEquals(2, server.events.size());
        assertEquals(1, rows(main).size());
        assertTrue(rows(main).get(0).startsWith("Dad"));
    }

    @Test
    public void aStalledServerLetsGoOfEachEventRequest() throws Exception {
        MainActivity main = logInWithEvents();
        // From here every request reaches a socket that never replies. settle in each step still
        // waits for Volley to end the request, so the app must give up in time and take its
        // progress dialog down.
        stallServer();
        click(main, R.id.add_new);
        type(form(main), R.id.edit_event_name, "Exam");
        type(form(main), R.id.edit_event_type, "Study");
        type(form(main), R.id.edit_event_description, "Maths paper");
        pickDateAndTime(main, 2030, 2, 5, 14, 30);
        click(form(main), R.id.btn_save);
        assertFalse(waiting());
        // Closes the form by hand so that the next step starts from the list.
        main.closeCurrentFragment();

        list(main).getChildAt(1).findViewById(R.id.txt_edit).performClick();
        settle();
        click(form(main), R.id.btn_save);
        assertFalse(waiting());
        main.closeCurrentFragment();

        list(main).getChildAt(0).findViewById(R.id.custom_).performLongClick();
        settle();
        clickPrompt("Warning");
        assertFalse(waiting());

        // A failed reload leaves the two rows loaded before the stall.
        main.getEventList(main.userId);
        settle();
        assertFalse(waiting());
        assertEquals(2, rows(main).size());
    }

    @Test
    public void emptyListOffersToAddAnEvent() throws Exception {
        // Asha has no events, so her list load gets an empty reply, which raises a prompt and a
        // toast.
        addUser("Asha", "asha@example.com", "secret");
        MainActivity main = logIn("asha@example.com", "secret");
        assertEquals("No data found. Would you like to add new event", promptText());
        assertEquals("No events found", toast());
        clickPrompt("Opps..!!!");

        // Confirming the prompt opens the add form: one back stack entry showing the date
        // placeholder.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("yyyy-mm-dd", text(form(main), R.id.txt_date));
    }
}

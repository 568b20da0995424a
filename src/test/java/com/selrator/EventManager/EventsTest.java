/*
 * Robolectric tests drive the events screens as a user would. MainActivity opens MyEvents,
 * MyEvents starts NewEvent for a result, and each test passes that result back by hand with
 * back(). Every test begins with a saved user id and country code, reset NewEvent edit flags and a
 * new StubServer, whose recorded request bodies sent() parses. Expected dates use the app's
 * dd-MM-yyyy HH:mm pattern and Calendar arithmetic, and are compared with what the app stored,
 * sent or showed in a toast.
 */
package com.selrator.EventManager;

import android.app.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    static final String U = "+923001234567";
    static {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // whole days, free of daylight saving
    }
    final SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    final Application ctx = RuntimeEnvironment.getApplication();
    final DatabaseHelper db = new DatabaseHelper(ctx);
    StubServer server;
    MainActivity main;
    MyEvents ev;
    ListView lv;
    NewEvent ne;
    ShadowActivity.IntentForResult req;

    @Before
    public void setUp() throws Exception {
        ctx.getSharedPreferences("UserID", 0).edit().putString("UserID", U).putString("CountryCode", "+92").commit();
        // NewEvent keeps these flags in static fields, which would otherwise carry over from an
        // earlier test.
        NewEvent.EditEventCall = NewEvent.UpdateEventCall = false;
        // Each test gets its own StubServer, which tearDown stops again.
        server = new StubServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Job 9: stored events are listed; a tap shows their details. */
    @Test
    public void listShowsStoredEventsAndTapShowsDetails() {
        db.insertNewSimpleEvent("101", U, "Picnic", "public", "01-05-2030 10:30", "01-05-2030 08:30", "Park");
        db.insertNewSimpleEvent("102", U, "Dinner", "Family", "02-05-2030 19:00", "02-05-2030 18:00", "Hall");
        open();
        // populateItems lays out the adapter's rows as children so getChildAt can reach them;
        // child 1 is the second inserted event.
        shadowOf(lv).populateItems();
        assertEquals(2, lv.getChildCount());
        View row = lv.getChildAt(1);
        assertEquals("Dinner", text(row, R.id.list_item_text));
        assertEquals("Family", text(row, R.id.listitemEType));
        lv.performItemClick(row, 1, 1);
        idle();
        var d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Event Details", d.getTitle());
        // (?s) lets .* cross the line breaks in the message; the pattern fixes only the order of
        // id, location, date and group.
        assertTrue(d.getMessage().toString().matches("(?s).*ID: 102.*: Hall.*: 02-05-2030 19:00.*With: Family.*"));
    }

    /** Job 10: a public event with a notice is stored, sent and listed. */
    @Test
    public void createsPublicEventWithNoticeTwoHoursBefore() throws Exception {
        String eid = create();
        var sent = sent("createEvent");
        // create() chose a notice of 2 at spinner entry 1, hours, so 10:30 on the event day is
        // expected to give a notice at 08:30.
        Calendar c = future();
        assertEquals(f.format(c.getTime()), col(eid, "EDATEnTime"));
        c.add(HOUR_OF_DAY, -2);
        String n = f.format(c.getTime());
        assertEquals(n, col(eid, "NdateNtime"));
        assertEquals(n, sent.getString("NdateNtime"));
        assertEquals("public", col(eid, "ETYPE"));
        assertEquals("Picnic", text(row(0), R.id.list_item_text));
    }

    /** Job 11: editing fills the form from the store, keeps its numbers, adds one, counts months from the event. */
    @Test
    public void editsEventToGroupAndNumber() throws Exception {
        FakeContactsProvider.install();
        db.insertGroupData("Family", U, new String[]{"Ann"}, new String[]{"+923335550000"});
        // The year after the current one, moved on by one when it is divisible by four, e.g. 2028
        // becomes 2029.
        int y = getInstance().get(YEAR) + 1;
        y = y % 4 == 0 ? y + 1 : y;
        String when = "15-03-" + y + " 12:30";
        // ETYPE holds the group name followed by comma-separated numbers; the stored notice is 1
        // of "Months Before".
        db.insertNewEvent("1800000000", U, "Picnic", "Family,+923335550000", when, "x", "Park", 1, "Months Before", "yearly");
        open();
        row(0).findViewById(R.id.buttoneditEvent).performClick();
        started();
        View v = ne.getWindow().getDecorView();
        assertEquals("Picnic", text(v, R.id.editTextTitle));
        assertEquals("Park", text(v, R.id.editTextLocation));
        assertEquals(when, text(v, R.id.etDate) + " " + text(v, R.id.etTime));
        assertTrue(((RadioButton) n(R.id.radioButtonCustom)).isChecked());
        assertEquals("Family", ((Spinner) n(R.id.spinner2)).getSelectedItem());
        assertEquals("+923335550000", text(v, R.id.editTextEtype));
        assertEquals("Months Before", ((Spinner) n(R.id.spinner)).getSelectedItem());
        assertEquals(1, ((NumberPicker) n(R.id.numberPicker)).getValue());
        n(R.id.imageButton).performClick();
        // The contact picker's reply is delivered by hand; the picked local number is expected
        // with its leading 0 replaced by the stored +92.
        shadowOf(ne).receiveResult(shadowOf(ne).getNextStartedActivityForResult().intent, Activity.RESULT_OK, FakeContactsProvider.pick("Bob", "03331112222"));
        save();
        var sent = sent("UpdateEvent");
        assertEquals("1800000000", sent.getString("eid"));
        // The picked number is appended after the existing entries, and the existing entries stay.
        assertEquals("Family,+923335550000,+923331112222", sent.getString("etype"));
        assertEquals("Family,+923335550000,+923331112222", col("1800000000", "ETYPE"));
        // The notice counts back from the event date, so one month before 15-03 gives 15-02 of the
        // same year at 12:30.
        assertEquals("15-02-" + y + " 12:30", col("1800000000", "NdateNtime"));
        // Delivering NewEvent's result lets MyEvents refresh before the row is read again.
        back();
        assertEquals("Family,+923335550000,+923331112222", text(row(0), R.id.listitemEType));
    }

    /** Job 12: a confirmed delete removes the event everywhere. */
    @Test
    public void deletesEventLocallyAndOnServer() throws Exception {
        String eid = create();
        var nm = ctx.getSystemService(NotificationManager.class);
        int id = Integer.parseInt(eid);
        // A notification with the event's numeric id is posted first, so the assertion below shows
        // the delete cancels it.
        nm.notify(id, new Notification());
        row(0).findViewById(R.id.list_item_btn).performClick();
        idle();
        // The positive button confirms the delete; idling lets the dialog and the server call's
        // reply be handled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(eid, sent("deleteEvent").getString("eid"));
        assertNull(col(eid, "EID"));
        assertEquals(0, lv.getAdapter().getCount());
        assertNull(shadowOf(nm).getNotification(id));
        // Shared events are then fetched through MainActivity; the reply must still be a server
        // response but must no longer contain the deleted id.
        main.findViewById(R.id.btnSharedEvents).performClick();
        server.await("getEvents", 1);
        idle();
        String reply = shadowOf(main).getNextStartedActivity().getStringExtra("json_data");
        assertTrue(reply, reply.contains("server_response") && !reply.contains(eid));
    }

    /** Empty fields, a date and time left from an earlier form, and a past notice are refused. */
    @Test
    public void emptyFieldsAndPastNoticeAreRefused() {
        open();
        newEvent(future());
        // No event type is chosen yet, so the save is refused even though title, location, date
        // and time are filled.
        assertEquals("Some fields found empty.", save());
        ev.findViewById(R.id.buttonNewEvent).performClick();
        started();
        ((EditText) n(R.id.editTextTitle)).setText("Picnic");
        ((EditText) n(R.id.editTextLocation)).setText("Park");
        n(R.id.radioButtonPublic).performClick();
        // This second form has title, location and type but no date or time, and it must not take
        // them over from the first form.
        assertEquals("Some fields found empty.", save());
        newEvent(future());
        n(R.id.radioButtonPublic).performClick();
        ((EditText) n(R.id.editTextTitle)).setText(" ");
        // A one-space title also counts as empty.
        assertEquals("Some fields found empty.", save());
        Calendar c = getInstance();
        c.add(DATE, 1);
        // The event is tomorrow, and 2 at spinner entry 2 (days) puts the notice yesterday, so the
        // save is refused.
        NewEventForm.fill(ne, "Picnic", "Park", c);
        notice(2, 2);
        assertEquals("Enter Valid Date and Time", save());
        // A refused save leaves the form open.
        assertFalse(ne.isFinishing());
    }

    /** Each notice unit moves the notification time back by its calendar units. */
    @Test
    public void noticeUnitsSetNotificationTime() {
        Calendar c = future();
        int y = c.get(YEAR) + 1;
        // 15 July of a year two or three years ahead that is not divisible by four, at 10:30.
        c.set(y % 4 == 0 ? y + 1 : y, JULY, 15);
        open();
        newEvent(c);
        n(R.id.radioButtonPrivate).performClick();
        // Spinner positions 0 to 5 pair with these Calendar units; e.g. position 3 with 2 expects
        // the notice on 1 July at 10:30.
        int[] n = {45, 3, 2, 2, 5, 1}, unit = {MINUTE, HOUR_OF_DAY, DATE, WEEK_OF_YEAR, MONTH, YEAR};
        for (int i = 0; i < 6; i++) {
            notice(n[i], i);
            Calendar e = (Calendar) c.clone();
            e.add(unit[i], -n[i]);
            // On success, the toast returned by save() is expected to be the formatted
            // notification time.
            assertEquals(f.format(e.getTime()), save());
        }
    }

    /**
     * A year from now at 10:30, so a notice of a few hours or days still falls in the future.
     */
    private Calendar future() {
        Calendar c = getInstance();
        c.add(YEAR, 1);
        c.set(HOUR_OF_DAY, 10);
        c.set(MINUTE, 30);
        return c;
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyEvents).performClick();
        // MyEvents is built from the intent that MainActivity actually started.
        ev = Robolectric.buildActivity(MyEvents.class, shadowOf(main).getNextStartedActivity()).setup().get();
        lv = (ListView) ev.findViewById(R.id.listViewEvents);
    }

    private String create() throws Exception {
        open();
        newEvent(future());
        n(R.id.radioButtonPublic).performClick();
        notice(2, 1);
        save();
        back();
        return sent("createEvent").getString("eid");
    }

    private void newEvent(Calendar c) {
        ev.findViewById(R.id.buttonNewEvent).performClick();
        started();
        NewEventForm.fill(ne, "Picnic", "Park", c);
    }

    private void started() {
        req = shadowOf(ev).getNextStartedActivityForResult();
        // NewEvent is built from the started intent so that its extras, such as edit data, reach
        // it; req keeps that intent for back().
        ne = Robolectric.buildActivity(NewEvent.class, req.intent).setup().get();
    }

    private View n(int id) {
        return ne.findViewById(id);
    }

    private void notice(int n, int unit) {
        var b = (CheckBox) n(R.id.checkBoxNotify);
        // It clicks only when the box is unchecked, so repeated calls do not toggle it off.
        if (!b.isChecked()) b.performClick();
        ((NumberPicker) n(R.id.numberPicker)).setValue(n);
        ((Spinner) n(R.id.spinner)).setSelection(unit);
    }

    private String save() {
        // The toast record is reset first, so only a toast shown by this save can be returned.
        ShadowToast.reset();
        n(R.id.buttonSave).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void back() {
        // Passes NewEvent's result code and data to MyEvents, as the framework would on return.
        shadowOf(ev).receiveResult(req.intent, shadowOf(ne).getResultCode(), shadowOf(ne).getResultIntent());
    }

    private JSONObject sent(String method) throws Exception {
        // The array's first element is itself a JSON string and is parsed again into an object,
        // matching how requests are built.
        return new JSONObject(new JSONArray(server.await(method, 1)).getString(0));
    }

    private String col(String eid, String name) {
        var r = db.retrieveEvent(eid);
        // Returns null when no row has that EID, which is how the delete test checks removal.
        return r.moveToFirst() ? r.getString(r.getColumnIndex(name)) : null;
    }

    private View row(int i) {
        // A fresh row view bound to item i, read without laying out the list.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs work posted to the main thread, such as dialogs and task results, before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Follows an event's reminder from saving to firing. saveEvent opens NewEvent from MyEvents, fills
 * and saves a public event a year ahead with a one-unit notice, waits for createEvent on the
 * StubServer, hands RESULT_OK back to MyEvents, and returns the one alarm scheduled. One test
 * fires that alarm and checks the notification and the EventDetails screen it opens. The other
 * deletes the event's row first and expects the alarm to post nothing. setUp clears NewEvent's
 * static form state and registers a user before each test.
 */
package com.selrator.EventManager;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.*;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MyEvents events;
    private long eventTime;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // These fields are static, so without this reset a previous test's date, time or edit mode
        // would leak into the new form.
        NewEvent.dates = NewEvent.times = null;
        NewEvent.EditEventCall = NewEvent.UpdateEventCall = false;
        ctx.getSharedPreferences("UserID", 0).edit().putString("UserID", "+923001234567").commit();
        // With a UserID saved, building MainActivity sets MainActivity.USER_ID, as
        // MainActivityTest checks; that number is expected later as the event's creator.
        Robolectric.buildActivity(MainActivity.class).setup();
        nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        server = new StubServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduledAlarm saveEvent() throws Exception {
        events = Robolectric.buildActivity(MyEvents.class).setup().get();
        events.findViewById(R.id.buttonNewEvent).performClick();
        // This intent is used twice: to build NewEvent, and later to route the result back to
        // MyEvents.
        Intent start = shadowOf(events).getNextStartedActivityForResult().intent;
        NewEvent ne = Robolectric.buildActivity(NewEvent.class, start).setup().get();
        Calendar c = Calendar.getInstance();
        // A year ahead keeps both the event and its notice in the future. Seconds and milliseconds
        // are zeroed because the pickers only set minutes, so eventTime can match the alarm
        // exactly.
        c.add(Calendar.YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        eventTime = c.getTimeInMillis();
        NewEventForm.fill(ne, "Party", "Hall", c);
        ne.findViewById(R.id.radioButtonPublic).performClick();
        ne.findViewById(R.id.checkBoxNotify).performClick();
        ((NumberPicker) ne.findViewById(R.id.numberPicker)).setValue(1);
        ((Spinner) ne.findViewById(R.id.spinner)).setSelection(2);
        ne.findViewById(R.id.buttonSave).performClick();
        assertTrue(ne.isFinishing());
        // Waiting for the createEvent request before idling lets the save's network work finish
        // first.
        server.await("createEvent", 1);
        idle();
        // Only after MyEvents receives RESULT_OK is exactly one alarm expected.
        shadowOf(events).receiveResult(start, Activity.RESULT_OK, new Intent());
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    /** Saving an event with a notice sets its alarm; firing it posts a notification opening EventDetails. */
    @Test
    public void savedEventAlarmPostsNotificationOpeningEventDetails() throws Exception {
        ScheduledAlarm alarm = saveEvent();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day before the event.
        long notify = eventTime - 86400000L;
        assertEquals(notify, alarm.triggerAtTime);
        // Sending the PendingIntent does what AlarmManager would do at the trigger time.
        alarm.operation.send();
        idle();
        assertEquals(1, nm.size());
        // The notification id is expected to be the event id from the first entry of
        // MyEvents.EIDArray; parseInt throws if that id is not numeric.
        Notification n = nm.getNotification(Integer.parseInt(MyEvents.EIDArray.get(0)));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventDetails.class.getName(), open.getComponent().getClassName());
        EventDetails ed = Robolectric.buildActivity(EventDetails.class, open).setup().get();
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy"), time = new SimpleDateFormat("HH:mm");
        int[] ids = {R.id.TVCreatedby, R.id.TVEDate, R.id.TVEtime, R.id.TVNdate, R.id.TVNtime, R.id.TVtitle, R.id.TVloc};
        // Expected texts, in the order of ids: creator, event date, event time, notice date,
        // notice time, title, location.
        String[] want = {"+923001234567", day.format(eventTime), "10:30", day.format(notify), time.format(notify), "Party", "Hall"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], ((TextView) ed.findViewById(ids[i])).getText().toString());
        }
    }

    /** After the event's row is deleted, its alarm posts nothing. */
    @Test
    public void deletedEventAlarmPostsNothing() throws Exception {
        ScheduledAlarm alarm = saveEvent();
        ListView list = (ListView) events.findViewById(R.id.listViewEvents);
        // Row 0's view is built through the adapter and its delete button clicked, which is
        // expected to ask for confirmation.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        server.await("deleteEvent", 1);
        // A count of zero shows the local row is gone before the alarm fires.
        assertEquals(0, new DatabaseHelper(ctx).getAllEName().getCount());
        alarm.operation.send();
        idle();
        assertEquals(0, nm.size());
    }
}

/*
 * Checks what one user sees of events made by another on the same device, switching identity by
 * rewriting the "UserID" preferences. User A creates a group containing B, then public, custom and
 * private events. The test waits for each request on the StubServer, then switches to B. It opens
 * Shared Events and expects DisplayListView to list only the public and custom events, with a
 * details dialog on tap. Further tests feed DisplayListView JSON directly, and check that
 * BackgroundTask keeps the method set when it was built and gives no reply when the server is
 * down. setUp clears the static state of NewEvent and CreateGroup before each test.
 */
package com.selrator.EventManager;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedEventsTest {
    /**
     * A creates the group and events; B is the contact added to the group.
     */
    static final String A = "+923001234567", B = "+923009999999";
    Context ctx = RuntimeEnvironment.getApplication();
    StubServer server;

    @Before
    public void setUp() throws Exception {
        NewEvent.dates = NewEvent.times = null;
        NewEvent.EditEventCall = NewEvent.UpdateEventCall = CreateGroup.EditGroupCall = false;
        // These static lists would otherwise keep contacts from an earlier test.
        CreateGroup.NamesArray.clear();
        CreateGroup.PhonesArray.clear();
        server = new StubServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void user(String id) {
        // commit() is synchronous, so the next activity built reads the new identity.
        ctx.getSharedPreferences("UserID", 0).edit().putString("UserID", id).putString("CountryCode", "+92").commit();
    }

    void newEvent(String title, int type) throws Exception {
        NewEvent e = Robolectric.buildActivity(NewEvent.class).setup().get();
        Calendar c = Calendar.getInstance();
        // Month 0 is January, so this is 15 January next year at 10:30; seconds are left as they
        // are.
        c.set(c.get(Calendar.YEAR) + 1, 0, 15, 10, 30);
        NewEventForm.fill(e, title, "Hall", c);
        // type is the id of the visibility radio button to click.
        e.findViewById(type).performClick();
        ((Spinner) e.findViewById(R.id.spinner2)).setSelection(1);
        e.findViewById(R.id.buttonSave).performClick();
        assertTrue(e.isFinishing());
        Thread.sleep(1100);
    }

    /** Job 13: B sees A's public and group events, not the private one, and a tap shows details. */
    @Test
    public void sharedEventsListsWhatIsSharedWithTheUser() throws Exception {
        user(A);
        Robolectric.buildActivity(MainActivity.class).setup();
        FakeContactsProvider.install();
        CreateGroup g = Robolectric.buildActivity(CreateGroup.class).setup().get();
        ((EditText) g.findViewById(R.id.editTextGroupName)).setText("Friends");
        g.findViewById(R.id.btnAddGroup).performClick();
        g.findViewById(R.id.imgButtonAddContacts).performClick();
        // The contact-pick request is answered with RESULT_OK and a pick for Bob with number B,
        // which puts B in the group.
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                FakeContactsProvider.pick("Bob", B));
        g.findViewById(R.id.btnSaveGroup).performClick();
        server.await("creategroup", 1);
        newEvent("Party", R.id.radioButtonPublic);
        newEvent("Trip", R.id.radioButtonCustom);
        newEvent("Diary", R.id.radioButtonPrivate);
        // Awaiting the third createEvent request means all three events have reached the server.
        server.await("createEvent", 3);

        user(B);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSharedEvents).performClick();
        server.await("getEvents", 1);
        Intent shown = null;
        // Polls up to 100 times at 50 ms, about five seconds. The reply comes from background
        // work, and the next activity shows up only after its posted result runs on the idled main
        // looper.
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(50);
            idle();
            shown = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(shown);
        // The list view id is lestview as it stands.
        ListView list = (ListView) Robolectric.buildActivity(DisplayListView.class, shown).setup().get().findViewById(R.id.lestview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tx_title)).getText().toString());
        }
        // Party and Trip are expected in that order; the private Diary is left out.
        assertEquals(List.of("Party", "Trip"), titles);
        // Position 1 is Trip, which the dialog message check confirms.
        list.performItemClick(null, 1, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Event Details", shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains("Event Title: Trip"));
    }

    /** A shared event whose notification date can't be read is still listed. */
    @Test
    public void eventWithUnreadableNotificationDateIsListed() throws Exception {
        JSONObject e = new JSONObject().put("title", "Party").put("location", "Hall").put("edatetime", "15-01-2030 10:30")
                .put("eid", "1").put("uid", A).put("ndatetime", "").put("type", "public");
        // json_data carries a server_response array, the shape DisplayListView is expected to
        // read.
        Intent i = new Intent(ctx, DisplayListView.class)
                .putExtra("json_data", new JSONObject().put("server_response", new JSONArray().put(e)).toString());
        ListView list = (ListView) Robolectric.buildActivity(DisplayListView.class, i).setup().get().findViewById(R.id.lestview);
        assertEquals(1, list.getCount());
    }

    /** Tasks built back to back keep their own methods; a failed request gives no reply. */
    @Test
    public void eachTaskSendsItsOwnMethodAndFailureGivesNoReply() throws Exception {
        String body = new JSONArray().put(new JSONObject().put("gid", "G").put("uid", A).put("phone", B).toString()).toString();
        // method is static and is set before each constructor; each task is expected to keep the
        // value current when it was built, even after it changes again.
        BackgroundTask.method = "deletegroup";
        BackgroundTask first = new BackgroundTask(ctx);
        BackgroundTask.method = "creategroup";
        BackgroundTask second = new BackgroundTask(ctx);
        first.execute(body);
        second.execute(body);
        // The logged body holds the JSON text with its quotes escaped, so this Java literal stands
        // for the characters \"gid\":\"G\".
        assertTrue(server.await("deletegroup", 1).contains("\\\"gid\\\":\\\"G\\\""));
        server.await("creategroup", 1);

        // With the server stopped, the request fails; get() blocks until the task ends and is
        // expected to return null, with no activity started.
        server.stop();
        BackgroundTask.method = "getEvents";
        assertNull(new BackgroundTask(ctx).execute(body).get());
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

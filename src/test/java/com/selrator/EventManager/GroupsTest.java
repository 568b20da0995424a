/*
 * Robolectric tests cover listing, creating, editing and deleting groups and picking contacts,
 * driving MainActivity, MyGroups and CreateGroup as a user would. setUp saves the user id, empties
 * the static lists and flags of CreateGroup and MyGroups, installs the fake contacts provider and
 * stores one group with two members. Helpers pass CreateGroup's result back to MyGroups by hand,
 * read stored members through DatabaseHelper and flatten each request body the StubServer received
 * into "gid name phone;" entries.
 */
package com.selrator.EventManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    static final String U = "+923001234567";
    DatabaseHelper db;
    StubServer server;
    Intent asked;

    @Before
    public void setUp() throws Exception {
        Context cx = RuntimeEnvironment.getApplication();
        cx.getSharedPreferences("UserID", 0).edit().putString("UserID", U).putString("CountryCode", "+92").commit();
        // It is also set directly, because tests that build CreateGroup alone never run
        // MainActivity.onCreate, which normally loads it.
        MainActivity.USER_ID = U;
        // These lists and flags are static and outlive each activity, so they are emptied to keep
        // one test's picks out of the next.
        CreateGroup.NamesArray.clear();
        CreateGroup.PhonesArray.clear();
        CreateGroup.EditGroupCall = false;
        MyGroups.GNamesArray.clear();
        FakeContactsProvider.install();
        db = new DatabaseHelper(cx);
        // Every test starts with the group Family holding two members.
        db.insertGroupData("Family", U, new String[]{"Bob", "Ann"}, new String[]{"+1", "+2"});
        server = new StubServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    MyGroups groups() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyGroups).performClick();
        // MyGroups is built from the intent that MainActivity started.
        return Robolectric.buildActivity(MyGroups.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    View row(MyGroups g, int i, int id) {
        ListView lv = (ListView) g.findViewById(R.id.listViewGroups);
        // Each call builds a fresh view for item i, so rows can be read without laying out the
        // list.
        return lv.getAdapter().getView(i, null, lv).findViewById(id);
    }

    List<String> shown(MyGroups g) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < ((ListView) g.findViewById(R.id.listViewGroups)).getCount(); i++)
            s.add(((TextView) row(g, i, R.id.list_item_text)).getText().toString());
        return s;
    }

    CreateGroup started(MyGroups g) {
        IntentForResult f = shadowOf(g).getNextStartedActivityForResult();
        // MyGroups must start CreateGroup with request code 0, the code its onActivityResult
        // reloads on.
        assertEquals(0, f.requestCode);
        asked = f.intent;
        return Robolectric.buildActivity(CreateGroup.class, asked).setup().get();
    }

    void back(MyGroups g, CreateGroup c) {
        // CreateGroup must have finished before its result is delivered.
        assertTrue(c.isFinishing());
        shadowOf(g).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    void pick(CreateGroup c, String name, String num) {
        c.findViewById(R.id.imgButtonAddContacts).performClick();
        IntentForResult f = shadowOf(c).getNextStartedActivityForResult();
        // The contacts picker is expected under request code 2.
        assertEquals(2, f.requestCode);
        shadowOf(c).receiveResult(f.intent, Activity.RESULT_OK, FakeContactsProvider.pick(name, num));
    }

    void click(View v) {
        v.performClick();
        // Idling runs posted work, such as dialogs, toasts and task results, before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void delete(MyGroups g) {
        click(row(g, 0, R.id.list_item_btn));
        // Confirms the delete in the dialog that the row's delete button opened.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    void name(CreateGroup c, String n) {
        ((EditText) c.findViewById(R.id.editTextGroupName)).setText(n);
    }

    String members(String gid) {
        Cursor c = db.getAllGroupMemName(gid);
        String s = "";
        while (c.moveToNext()) s += c.getString(0) + " " + c.getString(1) + ";";
        return s;
    }

    String sent(String method) throws Exception {
        // Each array element is a JSON string holding one record, and every record must carry the
        // test user's uid.
        JSONArray a = new JSONArray(server.await(method, 1));
        String s = "";
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = new JSONObject(a.getString(i));
            assertEquals(U, o.getString("uid"));
            // optString turns absent fields into empty strings, so a delete request carrying only
            // gid reads "Family  ;".
            s += o.getString("gid") + " " + o.optString("name") + " " + o.optString("phone") + ";";
        }
        // Idles after the request arrives, so the reply is handled on the main thread before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /** Job 5: each stored group is listed once. */
    @Test
    public void listShowsStoredGroups() {
        db.insertGroupData("Work", U, new String[]{"Cid"}, new String[]{"+3"});
        // Groups are listed in insertion order, once each even though Family has two members.
        assertEquals(List.of("Family", "Work"), shown(groups()));
    }

    /** Job 6: a new group with two picked contacts is stored, sent and listed. */
    @Test
    public void createGroup() throws Exception {
        // The group from setUp is removed so its name is free for the new group.
        db.deleteData("Family");
        MyGroups g = groups();
        click(g.findViewById(R.id.buttonCreateGroup));
        CreateGroup c = started(g);
        name(c, "Family");
        click(c.findViewById(R.id.btnAddGroup));
        pick(c, "Bob", "03331112222");
        pick(c, "Ann", "00447700900123");
        click(c.findViewById(R.id.btnSaveGroup));
        // A leading 0 becomes the stored +92 and a leading 00 becomes +, e.g. 03331112222 gives
        // +923331112222 and 00447700900123 gives +447700900123.
        assertEquals("Bob +923331112222;Ann +447700900123;", members("Family"));
        assertEquals("Family Bob +923331112222;Family Ann +447700900123;", sent("creategroup"));
        back(g, c);
        assertEquals(List.of("Family"), shown(g));
    }

    /** Job 7: edit renames the group, adds a member and carries the name to its events. */
    @Test
    public void editGroup() throws Exception {
        db.insertNewSimpleEvent("1", U, "Party", "Family", "d", "n", "Home");
        MyGroups g = groups();
        click(row(g, 0, R.id.buttonEdit));
        CreateGroup c = started(g);
        // The edit form opens with the group's two stored members.
        assertEquals(2, ((ListView) c.findViewById(R.id.listView2)).getCount());
        name(c, "Relatives");
        pick(c, "Cid", "+15550001111");
        click(c.findViewById(R.id.btnSaveGroup));
        // A rename is sent as a delete of the old group followed by a create under the new name
        // with all members.
        assertEquals("Family  ;", sent("deletegroup"));
        assertEquals("Relatives Bob +1;Relatives Ann +2;Relatives Cid +15550001111;", sent("creategroup"));
        assertEquals("", members("Family"));
        assertEquals("Bob +1;Ann +2;Cid +15550001111;", members("Relatives"));
        Cursor e = db.getAllfromEID("1");
        e.moveToFirst();
        // Column 3 of the event row holds the group name, which the rename rewrote.
        assertEquals("Relatives", e.getString(3));
        back(g, c);
        assertEquals(List.of("Relatives"), shown(g));
    }

    /** Job 8: delete after "Yes"; without a network nothing is deleted. */
    @Test
    public void deleteGroup() throws Exception {
        MyGroups g = groups();
        var m = (ConnectivityManager) g.getSystemService(Context.CONNECTIVITY_SERVICE);
        var net = m.getActiveNetworkInfo();
        // A null active network means offline; the original network info is kept so it can be
        // restored.
        shadowOf(m).setActiveNetworkInfo(null);
        delete(g);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Family"), shown(g));
        // Offline, the group stays both listed and stored.
        assertNotEquals("", members("Family"));
        shadowOf(m).setActiveNetworkInfo(net);
        delete(g);
        assertEquals("Family  ;", sent("deletegroup"));
        assertEquals("", members("Family"));
        assertEquals(List.of(), shown(g));
    }

    /** Picked numbers are put in international form; a name picked twice is refused. */
    @Test
    public void pickerNormalisesNumbersAndRefusesDuplicates() {
        CreateGroup c = Robolectric.buildActivity(CreateGroup.class).setup().get();
        pick(c, "A", "00447700900123");
        pick(c, "B", "03001234567");
        pick(c, "C", "+15550001111");
        // Number forms covered: 00 becomes +, a leading 0 gets the stored +92, + is kept, and bare
        // digits get a + in front.
        pick(c, "D", "4915112345678");
        // A second pick under a name already in the list is refused, even with a new number.
        pick(c, "A", "03110000000");
        assertEquals("alread found", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("A", "B", "C", "D"), CreateGroup.NamesArray);
        assertEquals(List.of("+447700900123", "+923001234567", "+15550001111", "+4915112345678"), CreateGroup.PhonesArray);
    }

    /** A taken or empty name is refused, and Save after a taken name stores nothing, even after a free one. */
    @Test
    public void takenOrEmptyNameIsRefused() {
        CreateGroup c = Robolectric.buildActivity(CreateGroup.class).setup().get();
        name(c, "Work");
        click(c.findViewById(R.id.btnAddGroup));
        click(c.findViewById(R.id.EditGname));
        name(c, "Family");
        click(c.findViewById(R.id.btnAddGroup));
        assertEquals("Group Name Already exists.", ShadowToast.getTextOfLatestToast());
        pick(c, "Eve", "+4400");
        // Save after the refused taken name stores nothing: Family keeps its two members from
        // setUp and the form stays open.
        click(c.findViewById(R.id.btnSaveGroup));
        assertEquals("Bob +1;Ann +2;", members("Family"));
        assertFalse(c.isFinishing());
        name(c, "");
        click(c.findViewById(R.id.btnAddGroup));
        assertEquals("Enter Valid Group Name", ShadowToast.getTextOfLatestToast());
        // After an empty name is refused, the contact pick button is not visible.
        assertNotEquals(View.VISIBLE, c.findViewById(R.id.imgButtonAddContacts).getVisibility());
    }
}

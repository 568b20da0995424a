/*
 * Exercises registration and the two push services against the "UserID" preferences, optionally
 * checking what a StubServer receives. RegActivity's register button is tested for saving the
 * user, the country code and token, and for sending RegNew; for rejecting blank names, short
 * numbers and a missing connection; and for its error path. MyFirebaseInstanceIDService is tested
 * for storing refreshed tokens and sending them once a user exists. MyFirebaseMessagingService is
 * tested for posting a notification that opens NotificationDetails with the message body, and for
 * texting an event id to each listed number. The static user fields are cleared before each test,
 * and a started server is stopped after it.
 */
package com.selrator.EventManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("UserID", 0);
    /**
     * This stays null in tests that start no server, which is why stop() checks it.
     */
    private StubServer server;

    @Before
    public void reset() {
        // These are static, so without this reset a value set by an earlier test in the same run
        // could carry over.
        MainActivity.USER_ID = null;
        RegActivity.settings = null;
    }

    @After
    public void stop() throws Exception {
        if (server != null) server.stop();
    }

    /**
     * The spinner selection is a position in the country list. Idling after the click runs posted
     * work such as toasts and finish() before the caller asserts.
     */
    private RegActivity fill(RegActivity reg, String name, String phone, int country) {
        ((EditText) reg.findViewById(R.id.editTextname)).setText(name);
        ((EditText) reg.findViewById(R.id.editTextphone)).setText(phone);
        ((Spinner) reg.findViewById(R.id.spinnerCountry)).setSelection(country);
        reg.findViewById(R.id.buttonRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return reg;
    }

    @Test
    public void registerSavesUserAndSendsRegNew() throws Exception {
        server = new StubServer();
        // The token is saved first; it is expected to be kept in the preferences and copied into
        // the RegNew body.
        prefs.edit().putString("Token", "tok1").commit();
        // Country position 0 is expected to give "+92", with the number's leading zero dropped:
        // "03001234567" becomes "3001234567", and then "+923001234567".
        RegActivity reg = fill(Robolectric.buildActivity(RegActivity.class).setup().get(), "Ali", "03001234567", 0);
        assertEquals("+923001234567", prefs.getString("UserID", null));
        assertEquals("Ali", prefs.getString("UserName", null));
        assertEquals("+92", prefs.getString("CountryCode", null));
        assertEquals("tok1", prefs.getString("Token", null));
        assertEquals("+923001234567", MainActivity.USER_ID);
        assertTrue(reg.isFinishing());
        // The logged body is a JSON array whose first element is itself a JSON string of the user,
        // so it is parsed twice.
        JSONObject sent = new JSONObject(new JSONArray(server.await("RegNew", 1)).getString(0));
        assertEquals("+923001234567", sent.getString("phone"));
        assertEquals("Ali", sent.getString("name"));
        assertEquals("tok1", sent.getString("token"));
    }

    @Test
    public void tokenRefreshStoresTokenAndSendsItWhenRegistered() throws Exception {
        server = new StubServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        // The instance holds one token for the whole process, so this value equals the one the
        // service reads.
        String token = FirebaseInstanceId.getInstance().getToken();
        // No UserID is saved yet, so this first refresh is only expected to store the token; no
        // RegNew is awaited for it.
        service.onTokenRefresh();
        assertEquals(token, prefs.getString("Token", null));
        // Saving a user and removing the token makes the second refresh prove two things: the
        // token is stored again, and the RegNew sent now carries both the phone and the token.
        prefs.edit().putString("UserID", "+923001234567").remove("Token").commit();
        service.onTokenRefresh();
        assertEquals(token, prefs.getString("Token", null));
        JSONObject sent = new JSONObject(new JSONArray(server.await("RegNew", 1)).getString(0));
        assertEquals("+923001234567", sent.getString("phone"));
        assertEquals(token, sent.getString("token"));
    }

    @Test
    public void notificationPushOpensDetailsShowingBody() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage("srv", new HashMap<>(), new RemoteMessage.Notification("Hi", "Moved")));
        // The notification is expected under id 0.
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationDetails.class.getName(), open.getComponent().getClassName());
        TextView text = (TextView) Robolectric.buildActivity(NotificationDetails.class, open).setup().get().findViewById(R.id.textViewMessage);
        assertEquals("Moved", text.getText().toString());
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage("srv", new HashMap<>(), new RemoteMessage.Notification("Hi", "Cancelled")));
        n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The second message is expected to reuse id 0, and its content intent must carry the new
        // body "Cancelled" in the "Message" extra rather than the first body.
        assertEquals("Cancelled", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("Message"));
    }

    @Test
    public void notFoundPushTextsEidToEachNumber() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Not Found");
        data.put("eid", "E7");
        // The body is a comma-separated list of numbers, and the eid is expected as the text to
        // each one. Two numbers here give two sends, "+923001111111 E7" and "+923002222222 E7".
        data.put("body", "+923001111111,+923002222222");
        List<String> sent = new ArrayList<>();
        SmsManager sms = SmsManager.getDefault();
        Object old = ReflectionHelpers.getField(sms, "__robo_data__");
        // Putting this subclass in Robolectric's __robo_data__ field makes it the SmsManager's
        // shadow, so sendTextMessage calls are recorded here instead of simulated.
        ReflectionHelpers.setField(sms, "__robo_data__", new ShadowSmsManager() {
            @Override
            protected void sendTextMessage(String to, String sc, String text, PendingIntent s, PendingIntent d) {
                sent.add(to + " " + text);
            }
        });
        try {
            // With the notification set to null, this is a data-only message.
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("srv", data, null));
        } finally {
            ReflectionHelpers.setField(sms, "__robo_data__", old);
        }
        assertEquals(Arrays.asList("+923001111111 E7", "+923002222222 E7"), sent);
    }

    @Test
    public void userRegRejectsBadInputAndAppliesCountryCode() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the original is kept in net and
        // put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(reg, "Ali", "03001234567", 0);
        assertEquals("Error: No Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(net);
        // A name of one space and, below, a five-digit number are both expected to be rejected
        // before any save.
        fill(reg, " ", "03001234567", 0);
        assertEquals("Invalid data Entered", ShadowToast.getTextOfLatestToast());
        fill(reg, "Ali", "03001", 0);
        assertEquals("Invalid data Entered", ShadowToast.getTextOfLatestToast());
        // With no Token saved and no server started, the attempt is expected to fail with the
        // error toast and leave UserID unsaved.
        fill(reg, "Ali", "03001234567", 0);
        assertEquals("Error Occured. Please Try Again Later", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("UserID", null));
        prefs.edit().putString("Token", "tok1").commit();
        // Country position 2 is expected to give "+1", and the leading zero is still dropped:
        // "03001234567" becomes "+13001234567".
        fill(reg, "Ali", "03001234567", 2);
        assertEquals("+13001234567", prefs.getString("UserID", null));
        assertEquals("+1", prefs.getString("CountryCode", null));
        // A number without a leading zero is expected to be kept whole: "2025550123" becomes
        // "+12025550123".
        fill(reg, "Ali", "2025550123", 2);
        assertEquals("+12025550123", prefs.getString("UserID", null));
    }
}

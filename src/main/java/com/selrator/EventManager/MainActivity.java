/*
 * Entry screen that loads the saved user id from the "UserID" preferences and sends a first-time
 * user to registration. Its button handlers open the events and groups screens and fetch shared
 * events from the server. Its public static fields hold state that other screens read or set, such
 * as the current user id and the exitApp flag checked on resume.
 */
package com.selrator.EventManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: sends an unregistered user to RegActivity, otherwise shows the menu.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Loaded in onCreate; it holds the literal "Empty" while no id is saved.
     */
    public static String USER_ID;
    public static boolean exitApp = false;
    public static boolean unregistered = false;
    public static String pendingUserName;
    public static String pendingUserId;
    public static String pendingCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences settings = getSharedPreferences("UserID", MODE_PRIVATE);
        // RegActivity receives this same preferences instance through its static field before it
        // is started.
        RegActivity.settings = settings;
        USER_ID = settings.getString("UserID", "Empty");
        // The default "Empty" doubles as the not-registered marker.
        if (USER_ID.equals("Empty")) {
            unregistered = true;
            startActivity(new Intent(this, RegActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RegActivity sets exitApp when the user backs out of registration.
        if (exitApp) {
            exitApp = false;
            // The flag is cleared before finishing so a later MainActivity does not close at once.
            finish();
        }
    }

    public void openMyEvents(View view) {
        startActivity(new Intent(this, MyEvents.class));
    }

    public void openMyGroups(View view) {
        startActivity(new Intent(this, MyGroups.class));
    }

    public void openSharedEvents(View view) {
        // The static endpoint is set first, because the constructor captures it.
        BackgroundTask.method = "getEvents";
        BackgroundTask backgroundTask = new BackgroundTask(this);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("uid", USER_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server gets an array whose single element is the object serialized as a string, e.g.
        // ["{\"uid\":\"...\"}"], not a nested object.
        jsonArray.put(jsonObject.toString());
        backgroundTask.execute(jsonArray.toString());
    }
}

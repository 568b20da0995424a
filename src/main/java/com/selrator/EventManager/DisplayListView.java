/*
 * Shows the events passed in the "json_data" extra as a list. The extra must be a JSON object
 * whose "server_response" array holds objects carrying title, location, edatetime, eid, uid,
 * ndatetime and type strings. Each element is appended to the static parallel lists and wrapped in
 * a Contacts object for the adapter. Tapping a row shows that object's fields in a dialog.
 */
package com.selrator.EventManager;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayListView extends AppCompatActivity {

    ListView listView;
    ContacAdapter contacAdapter;
    JSONObject jsonObject;
    JSONArray jsonArray;
    String json_string;
    String title;
    String ndatetime;
    String edateTime;
    String eid;
    String uid;
    String locatn;
    String etype;

    /**
     * Static lists, cleared on each launch so that they hold that launch's events only.
     */
    public static ArrayList<String> TypeArray = new ArrayList<String>();
    public static ArrayList<String> LocationArray = new ArrayList<String>();
    public static ArrayList<String> TitlesArray = new ArrayList<String>();
    public static ArrayList<String> NotifArray = new ArrayList<String>();
    public static ArrayList<String> edatetimeArray = new ArrayList<String>();
    /**
     * The same index across all these lists refers to the same event, because each list is
     * appended once per element in one pass.
     */
    public static ArrayList<String> Eid = new ArrayList<String>();
    public static ArrayList<String> Uid = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_list_view);
        TypeArray.clear();
        LocationArray.clear();
        TitlesArray.clear();
        NotifArray.clear();
        edatetimeArray.clear();
        Eid.clear();
        Uid.clear();
        contacAdapter = new ContacAdapter(this, R.layout.row_layout);
        listView = (ListView) findViewById(R.id.lestview);
        listView.setAdapter(contacAdapter);
        // The intent must carry extras with "json_data", or this line throws.
        json_string = getIntent().getExtras().getString("json_data");
        try {
            jsonObject = new JSONObject(json_string);
            jsonArray = jsonObject.getJSONArray("server_response");

            int count = 0;
            // getString throws on a missing key. The catch sits outside the loop, so parsing stops
            // at the first bad element, and rows added before it stay in the list.
            while (count < jsonArray.length()) {
                JSONObject JO = jsonArray.getJSONObject(count);
                title = JO.getString("title");
                locatn = JO.getString("location");
                edateTime = JO.getString("edatetime");
                eid = JO.getString("eid");
                uid = JO.getString("uid");
                ndatetime = JO.getString("ndatetime");
                etype = JO.getString("type");

                NotifArray.add(ndatetime);
                TitlesArray.add(title);
                edatetimeArray.add(edateTime);
                TypeArray.add(etype);
                Eid.add(eid);
                Uid.add(uid);
                LocationArray.add(locatn);

                // The arguments follow the constructor's order (title, location, edatetime, eid,
                // type, uid), not the order of the fields above.
                Contacts contacts = new Contacts(title, locatn, edateTime, eid, etype, uid);
                contacAdapter.add(contacts);
                count++;
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Parses each notification date; the computed values are not used
        for (int i = 0; i < TitlesArray.size(); i++) {

            // The parse pattern uses hh, the 12-hour field, while the output format below uses HH
            // for the 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm");
            Date mDate = null;
            try {
                mDate = sdf.parse(NotifArray.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
                // an unparseable date has nothing to compute
                continue;
            }

            // mDate is non-null here, because a failed parse skips to the next entry.
            long timeInMilliseconds = Math.abs(mDate.getTime());

            Calendar c = Calendar.getInstance();

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            Integer mil = (int) c.getTimeInMillis();

            String onlyTime = df.format(c.getTime());
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                // The tap position indexes the adapter, which holds the rows in the same order as
                // the JSON array.
                Contacts contacts = contacAdapter.getItem(myItemInt);
                // show the event details to the user
                showMessage("Event Details", "Event Created by: " + contacts.getUid() + System.lineSeparator() + "Event ID: "
                        + contacts.getEid() + System.lineSeparator() + "Event Title: " + contacts.getTitle() + System.lineSeparator() +
                        "Location: : " + contacts.getlocation() + System.lineSeparator() + "Share With: " + contacts.getType()
                        + System.lineSeparator() + "Event Date and Time: " + contacts.getedatetime() + System.lineSeparator());
            }
        });

    }

    /**
     * Builds a new dialog on each call that the user can dismiss with back or an outside tap, and
     * nothing else happens when it closes.
     */
    public void showMessage(String title, String Message) {
        // open a cancelable dialog showing the message
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.show();
    }
}

/*
 * Shows one event's details. It reads the creator, title, location and two combined date-time
 * strings from the launching intent, splits each date-time at its spaces, and puts the first two
 * pieces into separate date and time text views.
 */
package com.selrator.EventManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class EventDetails extends AppCompatActivity {
    TextView createdby,edate,etime,ndate,ntime,eetitle,elocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        createdby = (TextView) findViewById(R.id.TVCreatedby);
        edate = (TextView) findViewById(R.id.TVEDate);
        etime = (TextView) findViewById(R.id.TVEtime);
        ndate = (TextView) findViewById(R.id.TVNdate);
        ntime = (TextView) findViewById(R.id.TVNtime);
        eetitle = (TextView) findViewById(R.id.TVtitle);
        elocation = (TextView) findViewById(R.id.TVloc);
        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");

        String etitle = intent.getStringExtra("etitle");
        String edatetime = intent.getStringExtra("edatetime");
        String Ndatetime = intent.getStringExtra("Ndatetime");
        String Eloc = intent.getStringExtra("eloc");
        // Both date-time extras must be present and contain a space. For example, "2017-05-01
        // 14:30" gives the date "2017-05-01" and the time "14:30"; a value with no space leaves no
        // element at index 1.
        String[] eDateTime = edatetime.split(" ");
        String[] NDateTime = Ndatetime.split(" ");
        createdby.setText(uid);
        edate.setText(eDateTime[0]);
        etime.setText(eDateTime[1]);
        ndate.setText(NDateTime[0]);
        ntime.setText(NDateTime[1]);
        eetitle.setText(etitle);
        elocation.setText(Eloc);
    }
}

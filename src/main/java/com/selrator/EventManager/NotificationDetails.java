/*
 * Displays the text passed in the "Message" intent extra in one TextView below the toolbar; if the
 * extra is missing, the view stays empty.
 */
package com.selrator.EventManager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * Shows the body of a pushed notification, passed in the "Message" extra.
 */
public class NotificationDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView message = (TextView) findViewById(R.id.textViewMessage);
        message.setText(getIntent().getStringExtra("Message"));
    }
}

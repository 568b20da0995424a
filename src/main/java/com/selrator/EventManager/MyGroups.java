/*
 * Lists the names of locally stored groups and opens CreateGroup to make a new one, reloading the
 * list when that screen returns RESULT_OK. The names live in a static list given to the adapter.
 * Every reload clears that list, then ShowGroups appends one entry per row of getAllGName and
 * notifies the adapter.
 */
package com.selrator.EventManager;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MyGroups extends AppCompatActivity {
    ListView show;
    /**
     * Static, so it outlives this activity and is cleared before each fill.
     */
    public static ArrayList<String> GNamesArray = new ArrayList<>();
    public static ArrayAdapter<String> adapter;
    DatabaseHelper myDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_groups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        myDb = new DatabaseHelper(this);
        show = (ListView) findViewById(R.id.listViewGroups);

        adapter = new MyListAdapterDB(this, R.layout.list_item_db, GNamesArray);
        // Without this clear, reopening the screen would append every group again, because the
        // list is static.
        GNamesArray.clear();
        ShowGroups();
    }

    public void ShowGroups() {
        Cursor res = myDb.getAllGName();
        while (res.moveToNext()) {
            GNamesArray.add(res.getString(0));
        }
        res.close();
        adapter.notifyDataSetChanged();
        // The adapter is set again after each fill, so it is attached even on the first call from
        // onCreate.
        show.setAdapter(adapter);
    }

    public void CreateNewGroup(View view) {
        Intent intent = new Intent(this, CreateGroup.class);
        // Request code 0 is the one onActivityResult matches to reload the list.
        startActivityForResult(intent, 0);
    }

    // reload the group list after CreateGroup returns successfully
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            GNamesArray.clear();
            ShowGroups();
        } else {
            // Other request codes and cancelled results are left to the superclass, and the list
            // stays as it is.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

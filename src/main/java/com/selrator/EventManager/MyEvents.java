/*
 * Lists the user's events from the local database and shows a details dialog for a tapped row.
 * Each event is held in three static lists (names, share types, IDs) under one shared index. The
 * row adapter reads these same lists and removes from them, so they must stay in step. The lists
 * are cleared and refilled on create, and again when the event form, started with request code 2,
 * returns success.
 */
package com.selrator.EventManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MyEvents extends AppCompatActivity {
    ListView show;
    /**
     * Static so the row adapter can read and edit it. Index i in this list and the two below
     * describes the same event.
     */
    public static ArrayList<String> ENamesArray = new ArrayList<>();
    public static ArrayList<String> EIDArray = new ArrayList<>(); //for storing list-items unique ID
    public static ArrayList<String> ETypeArray = new ArrayList<>();
    /**
     * Shared adapter over ENamesArray. The row adapter calls notifyDataSetChanged on it after it
     * removes an entry.
     */
    public static ArrayAdapter<String> newadapter;
    DatabaseHelper myDb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_events);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        myDb = new DatabaseHelper(this);
        show= (ListView) findViewById(R.id.listViewEvents);

        newadapter = new MyListAdapterEventDB(this, R.layout.list_item_events_db,ENamesArray);
        // The lists are static and outlive the activity, so they are cleared before ShowEvents.
        // Without this, a second launch would append every event again.
        EIDArray.clear();
        ENamesArray.clear();
        ETypeArray.clear();
        ShowEvents();


        show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                String selectedFromList =(String) (show.getItemAtPosition(myItemInt));
                String Title =ENamesArray.get(myItemInt);
                String EID =EIDArray.get(myItemInt);
                String EType = ETypeArray.get(myItemInt);
                // The event is queried again by ID so the dialog shows the stored location and
                // times. The title and share type come from the in-memory lists at the tapped
                // index.
                Cursor res = myDb.retrieveEvent(EID);
                if(res.getCount() == 0) {
                    // show message
                    showMessage("Error","Event Not Found in Database!");
                    res.close();
                    return;
                }

                StringBuffer buffer = new StringBuffer();
                // Only the first matching row is read, so the ID is expected to identify one
                // event.
                if(res.moveToFirst()){
                    {
                        buffer.append(res.getString(0) + "\n" );
                        String eventtitle = res.getString(res.getColumnIndex("ETITLE"));
                        String EventType   = res.getString(res.getColumnIndex("ETYPE"));
                        String edatentime = res.getString( res.getColumnIndex("EDATEnTime"));
                        String ndatentime = res.getString( res.getColumnIndex("NdateNtime"));
                        String elocation = res.getString( res.getColumnIndex("ELOC"));
                        showMessage("Event Details","Event ID: " +EID + System.lineSeparator() + "Title: " + Title + System.lineSeparator() + "Location : " + elocation
                                + System.lineSeparator() + "Event Time : " + edatentime + System.lineSeparator()  + "Notification Time : " + ndatentime
                                + System.lineSeparator() + "Share With: " + EType + System.lineSeparator());

                    }
                }
                res.close();

            }
        });
    }
    public void ShowEvents() {

        // Columns are read by position: 0 is the title, 1 the type and 2 the ID. The query's
        // column order must match this.
        Cursor res = myDb.getAllEName();
        // With no rows the method returns before attaching the adapter, so the list view keeps
        // whatever it showed before.
        if(res.getCount()==0) {

            res.close();
            return;
        }
        while(res.moveToNext())
        {

            StringBuffer buffer = new StringBuffer();
            buffer.append(res.getString(0)+"\n"); //TITLES
            ENamesArray.add(res.getString(0));
            ETypeArray.add(res.getString(1));
            EIDArray.add(res.getString(2));

        }
        res.close();
        // The adapter is refreshed and attached only after all three lists have been filled from
        // the cursor.
        newadapter.notifyDataSetChanged();
        show.setAdapter(newadapter);
    }
    public void showMessage(String title,String Message){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.show();
    }

    /**
     * Opens the event form with request code 2, the code onActivityResult reloads on. The row
     * adapter's edit button uses the same code.
     */
    public void CreateNewEvent(View view) {
        Intent intent=new Intent(this,NewEvent.class);
        startActivityForResult(intent,2);
    }
    // reload the event list after NewEvent returns successfully
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Any request code other than 2 is passed on to the superclass.
        switch(requestCode)
        {

            case 2:
                if(resultCode==RESULT_OK)
                {
                    // Same clear-then-fill step as in onCreate, so the list shows events added or
                    // edited in the form.
                    EIDArray.clear();
                    ENamesArray.clear();
                    ETypeArray.clear();
                    ShowEvents();
                    newadapter.notifyDataSetChanged();
                    show.setAdapter(newadapter);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

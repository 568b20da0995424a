/*
 * Lets the user name a group, pick members from the phone's contacts, and save the group both to
 * the local SQLite store through DatabaseHelper and to a server through BackgroundTask. Member
 * names and phones sit in two parallel static lists, where index i in one belongs to index i in
 * the other, and the list view shows the names through an adapter bound to that same list. On an
 * edit launch, onCreate loads the existing members and turns on UpdateGroupCall. AcceptGroupData
 * then deletes the old group locally and remotely before re-creating it under the current name.
 * For a new group, AddGroupbtn must pass its name check first, since that is what sets allowSave.
 */
package com.selrator.EventManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating a group or, when EditGroupCall is set before launch, editing an existing one;
 * member names and phones live in static lists shared across instances.
 */
public class CreateGroup extends Activity {
    Button EditGroupName;
    TextView title, addmembers;
    TextView textView ;
    DatabaseHelper myDb;
    String intentvalue;

    /**
     * One-shot flag set by the launching screen; onCreate clears it after loading, so the next
     * launch starts in create mode unless the flag is set again.
     */
    public static boolean EditGroupCall=false;
    /**
     * True only between an edit load and its save; it makes AcceptGroupData delete the old group
     * rows and rename events before inserting the new rows.
     */
    public static boolean UpdateGroupCall=false;
    EditText editTextGname = null;
    ListView show;
    TextView tvAddGName;
    ImageButton next;
    /**
     * Static and rebuilt in each onCreate, always wrapping NamesArray itself, so adding to that
     * list and calling notifyDataSetChanged refreshes the view.
     */
    public static ArrayAdapter<String> adapter;

    /**
     * Static, so members survive the activity; they are cleared on an edit load and after a save,
     * but not on a plain create launch, which therefore starts with whatever an unsaved earlier
     * session left behind.
     */
    public static ArrayList<String> NamesArray = new ArrayList<String>();
    public static ArrayList<String> PhonesArray = new ArrayList<String>();
    Button btnAddgroup;
    public SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group);

        next = (ImageButton) findViewById(R.id.imgButtonAddContacts);
        show = (ListView) findViewById(R.id.listView2);
        tvAddGName = (TextView) findViewById(R.id.tvAddGroup);
        btnAddgroup = (Button) findViewById(R.id.btnAddGroup);
        editTextGname = (EditText) findViewById(R.id.editTextGroupName);
        addmembers = (TextView) findViewById(R.id.textView9);
        EditGroupName = (Button) findViewById(R.id.EditGname);
        title = (TextView) findViewById(R.id.textView7);

        adapter = new MyListAdapterSimple(this, R.layout.list_item_simple, NamesArray);
        myDb = new DatabaseHelper(getApplicationContext());
        adapter.notifyDataSetChanged();
        show.setAdapter(adapter);
        // This preferences file supplies CountryCode, which onActivityResult uses when rewriting
        // local numbers.
        settings = getSharedPreferences("UserID", MODE_PRIVATE);


        // Reset here so a create launch never inherits update mode from an edit session that was
        // left without saving.
        UpdateGroupCall=false;

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 2 must match the case handled in onActivityResult; the picker
                    // returns a URI to one phone-number row.
                    Intent visitContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(visitContact, 2);
                } catch (Exception c) {
                    // If the picker cannot be started, the screen restarts itself with the same
                    // intent instead of crashing.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }

            }
        });


        if(EditGroupCall)
        {
            NamesArray.clear();
            PhonesArray.clear();

            title.setText("Edit Group");
            btnAddgroup.setVisibility(View.INVISIBLE);
            EditGroupName.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
            addmembers.setVisibility(View.VISIBLE);
            // The "GroupName" extra is required here; it is the GID used to load members and later
            // serves as the old name for deletion and for renaming events.
            intentvalue=getIntent().getExtras().getString("GroupName");
            editTextGname.setText(intentvalue);
            Cursor res = myDb.getAllGroupMemName(intentvalue);
            StringBuffer buffer = new StringBuffer();

            // Each row gives the name in column 0 and the phone in column 1, and both are appended
            // in the same pass so the two lists stay aligned.
            while (res.moveToNext())
            {
                buffer.append(res.getString(0) + "\n");
                NamesArray.add(res.getString(0));
                PhonesArray.add(res.getString(1));

            }
            res.close();

            adapter.notifyDataSetChanged();
            show.setAdapter(adapter);
            // Clearing the flag here and setting update mode means a rotation or later launch
            // won't reload the members over the user's changes.
            EditGroupCall=false;
            UpdateGroupCall=true;
        }
        }

        @Override
        public void onActivityResult(int reqCode, int resultCode, Intent data) {
            switch (reqCode) {
                case (2):
                    // Only a confirmed pick is handled; a cancelled pick leaves both lists
                    // unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        //todo:check if empty
                        Uri contactData = data.getData();
                        Cursor c = getContentResolver().query(contactData, null, null, null, null);
                        c.moveToFirst();
                        int idx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phonenumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Log.d("phone number", c.getString(idx));
                        c.close();

                        // Falls back to the literal "Empty" when no country code was stored, and
                        // that text is then prefixed to the number.
                        String CountryCode = settings.getString("CountryCode", "Empty");
                        char checkNum = phonenumber.charAt(0);
                        String NewNum = "";
                        // Taking the first two characters assumes the picked number has at least
                        // two characters.
                        String tmp = phonenumber.substring(0, 2);

                        // todo: add checker for number of digits 7 or more
                        if (tmp.equals("00")) {
                            NewNum = phonenumber.substring(2);
                            NewNum = "+" + NewNum;
                            Log.e("international", "number");
                        } else if (String.valueOf(checkNum).equals("0")) {
                            // Change this to selected country region code
                            NewNum = CountryCode + phonenumber.substring(1);
                            Log.e("(Num.charAt(0)=", "");
                        } else if (String.valueOf(checkNum).equals("+")) {
                            NewNum = phonenumber;
                        } else {
                            NewNum = "+" + phonenumber;
                            Log.e("else", "");
                        }

                        //check if name is already choosen
                        boolean found = false;

                        // Duplicates are detected by name alone, so the same person with a second
                        // number is rejected, while two different names with one number are both
                        // accepted.
                        for (int i = 0; i < NamesArray.size(); i++) {
                                if (name.equals(NamesArray.get(i))) {
                                found = true;
                            }
                        }
                        if (found) {
                            Toast.makeText(CreateGroup.this,"alread found", Toast.LENGTH_SHORT).show();}
                            else {
                                // Name and phone are added together to keep the parallel lists
                                // aligned; the phone is trimmed so stray spaces don't reach the
                                // database or the server.
                                NamesArray.add(name);
                                PhonesArray.add(NewNum.trim());
                                adapter.notifyDataSetChanged();
                                show.setAdapter(adapter);
                        }
                    }
                    break;
                default:
                    // Results for any other request code go to the default handling.
                    super.onActivityResult(reqCode, resultCode, data);
                    break;
            }

        }


        /**
         * Checks the typed name against GIDs already in the local group table. A taken name only
         * shows a warning. A free name other than the empty string or a single space switches the
         * screen to the member-picking state and allows saving.
         */
        public void AddGroupbtn (View v){
            // Saving waits for this check to accept the name again.
            allowSave = false;
            String groupName = editTextGname.getText().toString();
            Cursor res = myDb.getAllGName(groupName);
            StringBuffer buffer = new StringBuffer();

            if (res.moveToFirst() == true) {
                buffer.append(res.getString(0) + "\n");
                String result = res.getString(res.getColumnIndex("GID"));
                // Any row for this GID means the name is taken, because GID is the only column
                // selected.
                if (result != null) {

                    Toast toast = Toast.makeText(CreateGroup.this, "Group Name Already exists.", Toast.LENGTH_SHORT);
                    // The toast's default view is reached to recolour its message text white.
                    View view = toast.getView();
                    TextView text = (TextView) view.findViewById(android.R.id.message);
                    text.setTextColor(Color.WHITE);
                    toast.show();

                }

            } else {
                if (!(groupName.matches("")) && !(groupName.matches(" "))){
                    allowSave = true;
                    next.setVisibility(View.VISIBLE);
                    tvAddGName.setVisibility(View.VISIBLE);
                    editTextGname.setVisibility(View.INVISIBLE);
                    show.setVisibility(View.VISIBLE);
                    addmembers.setVisibility(View.VISIBLE);
                    tvAddGName.setText(editTextGname.getText().toString());
                    btnAddgroup.setVisibility(View.GONE);
                    EditGroupName.setVisibility(View.VISIBLE);
                }else{
                    Toast toast = Toast.makeText(CreateGroup.this, "Enter Valid Group Name", Toast.LENGTH_SHORT);
                    View view = toast.getView();
                    TextView text = (TextView) view.findViewById(android.R.id.message);
                    text.setTextColor(Color.WHITE);
                    toast.show();

                }

            }
            // The cursor is closed on every branch, found or not.
            res.close();
        }

        /**
         * Returns the screen to the name-entry state and hides the picker and member list, so that
         * AddGroupbtn can check a changed name again.
         */
        public void EditGroupName ( View v){
            next.setVisibility(View.VISIBLE);
            tvAddGName.setVisibility(View.INVISIBLE);
            show.setVisibility(View.INVISIBLE);
            editTextGname.setVisibility(View.VISIBLE);
            addmembers.setVisibility(View.INVISIBLE);
            btnAddgroup.setVisibility(View.VISIBLE);
            EditGroupName.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
        }

        /**
         * Gates the save in AcceptGroupData. It becomes true only through AddGroupbtn's successful
         * check or through update mode.
         */
        boolean allowSave = false;

        /**
         * Saves the group only when a network is available and the name field is not empty; an
         * empty name does nothing at all.
         */
        public void AcceptGroupData (View v){

            boolean connect;
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network means no connection, and a network that is still connecting
            // counts as connected.
            connect = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (connect) {
                if (editTextGname.getText().toString().isEmpty()) {



                } else {
                    // In update mode, the old group is removed first, both on the server and
                    // locally, so that the insert below fully replaces its member rows.
                    if (UpdateGroupCall) {
                        allowSave = true;
                        // The static method field is set just before the task is built, so the
                        // task sends the request type chosen at that moment.
                        BackgroundTask.method = "deletegroup";
                        BackgroundTask backgroundTask = new BackgroundTask(CreateGroup.this);
                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();

                        try {
                            jsonObject.put("gid", intentvalue);
                            jsonObject.put("uid", MainActivity.USER_ID);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The payload is a JSON array of strings, each holding one serialized
                        // object, not an array of nested objects.
                        jsonArray.put(jsonObject.toString());
                        backgroundTask.execute(jsonArray.toString());

                        // Deletes every local row whose GID is the old name; the toast only
                        // reports whether any row was removed.
                        Integer deletedRows = myDb.deleteData(intentvalue);
                        if (deletedRows > 0)
                            Toast.makeText(CreateGroup.this, "Good", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(CreateGroup.this, "Bad", Toast.LENGTH_SHORT).show();
                    }


                    if (allowSave) {


                        // The members are copied into arrays before the static lists are cleared,
                        // and the server payload and local insert below both use these copies.
                        String[] memberNames = NamesArray.toArray(new String[NamesArray.size()]);
                        String[] memberPhones = PhonesArray.toArray(new String[NamesArray.size()]);


                        NamesArray.clear();
                        PhonesArray.clear();

                        if (UpdateGroupCall) {

                            UpdateGroupCall=false;
                            // Events whose ETYPE equals the old group name get the new name, so
                            // they keep pointing at the group after a rename.
                            myDb.updateEventsGroupName(intentvalue, editTextGname.getText().toString());
                        }

                        BackgroundTask.method = "creategroup";
                        BackgroundTask backgroundTask = new BackgroundTask(CreateGroup.this);
                        // One object is reused, and each pass overwrites all four keys before its
                        // string snapshot is added. With two members, the array holds two strings
                        // that share gid and uid but differ in name and phone.
                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        // With no members, an empty array is still sent, nothing is inserted
                        // locally, and "Data is NOT inserted" is shown.
                        for (int i = 0; i < memberNames.length; i++) {

                            try {
                                jsonObject.put("gid", editTextGname.getText().toString());
                                jsonObject.put("uid", MainActivity.USER_ID);
                                jsonObject.put("name", memberNames[i]);
                                jsonObject.put("phone", memberPhones[i]);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            jsonArray.put(jsonObject.toString());
                        }



                        backgroundTask.execute(jsonArray.toString());

                        // Writes one local row per member under the current group name; success
                        // reflects the last row only.
                        boolean isInserted = myDb.insertGroupData(editTextGname.getText().toString(), MainActivity.USER_ID, memberNames, memberPhones);
                        if (isInserted == true) {
                            Toast.makeText(CreateGroup.this, "Data inserted", Toast.LENGTH_SHORT).show();



                            Intent resultIntent = new Intent();
                            // The caller's static group-name list gets the new name, and RESULT_OK
                            // tells the caller the save went through.
                            MyGroups.GNamesArray.add(editTextGname.getText().toString());

                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();

                        } else
                            Toast.makeText(CreateGroup.this, "Data is NOT inserted", Toast.LENGTH_SHORT).show();
                    } else {

                        // Reached when no name check passed and the screen is not in update mode.
                        Toast.makeText(CreateGroup.this, "Enter Group Name", Toast.LENGTH_SHORT).show();
                    }
                }



            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            }



        }
}

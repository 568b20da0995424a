/*
 * Lets the user create an event or edit a stored one, then saves it to a local SQLite helper and,
 * through BackgroundTask, to a server, and schedules an alarm for its notification time. onCreate
 * binds the views, loads group names into the group spinner and, when the static EditEventCall
 * flag is set, fills the form from the stored row and switches to update mode through
 * UpdateEventCall. The date and time pickers write their text into the static dates and times
 * fields, which SaveClicked later joins and parses as "dd-MM-yyyy HH:mm". SaveClicked requires a
 * network connection and filled fields, subtracts the chosen lead time from the event time, and
 * saves only when that notification time is still ahead of now. The event id is the save time in
 * whole seconds, and it doubles as the alarm's request code.
 */
package com.selrator.EventManager;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.lang.Math.abs;

/**
 * Activity behind the event form. Its static fields carry the picked date and time and the edit
 * flags across instances and into the static TimePickerFragment.
 */
public class NewEvent extends AppCompatActivity {

    /**
     * Static so that TimePickerFragment, a static nested class, can write the chosen time into it;
     * it points at the time field of the most recently created form.
     */
    public static EditText timebtn;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int dialogId = 0;

    /**
     * Date picker defaults. onCreate stores a 0-based month from Calendar, while onDateSet stores
     * the 1-based month it displays.
     */
    int month_x;
    int day_x;
    int year_x;

    /**
     * EID of the event being edited, read from the launching intent; used as the update key and as
     * the alarm request code.
     */
    public static String editEventIntentValue=null;

    public static int ReceiverValue = 0;
    /**
     * Picked date as "dd-MM-yyyy" and time as "HH:mm". They are null until chosen, and SaveClicked
     * checks both before parsing.
     */
    public static String dates = null;
    public static String times = null;
    /**
     * When true at creation, the form opens in edit mode. onCreate clears it and sets
     * UpdateEventCall, which SaveClicked clears again once it takes the update path.
     */
    public static boolean EditEventCall = false;
    public static boolean UpdateEventCall = false;
    //variables for GROUP CONTACTS
    EditText SelectedContacts;
    ImageButton AddMoreContacts;
    public ArrayAdapter<String> adapter;
    /**
     * Backs adapter and so the group spinner; ShowGroups fills it with a placeholder entry first,
     * then the group names.
     */
    public ArrayList<String> GNamesArray = new ArrayList<>();
    DatabaseHelper myDb;
    EditText editTextTitle, editTextLoc;
    EditText btn;// Date Button
    TextView PageTitle;
    static private RadioGroup radioG;
    static private RadioButton radio_public, radio_private, radio_custom;
    /**
     * spinner holds the lead-time unit for the notification, and spinner2 the group for a custom
     * event type.
     */
    static private Spinner spinner, spinner2, spinner3;
    Button save;
    /**
     * Lead time before the event, in milliseconds; zero when the notification box is unchecked.
     */
    long milliesBefore;
    long EdateTimeMillis;
    NumberPicker numberPicker;
    private static CheckBox notiBox;
    private static TextView textViewRpt;
    boolean bool = true;
    /**
     * Prefix put in front of local numbers picked from contacts; it is "Empty" when the
     * preferences hold no CountryCode.
     */
    String CountryCode;

    public SharedPreferences settings;
    ListView cNgList;
    /**
     * Either "public", "private", or for a custom type the group and/or comma-separated numbers,
     * exactly as sent to the server and stored locally.
     */
    public String event_type;

    /**
     * Wall-clock time taken when saving; EventValue turns it into the event id.
     */
    long curent;


    @Override
    public void onBackPressed () {
        // Clearing both flags means a later launch opens a blank form unless the edit flag is set
        // again.
        super.onBackPressed ();
        EditEventCall = false;
        UpdateEventCall = false;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A new form starts without the date and time that an earlier one picked.
        if (savedInstanceState == null) {
            dates = null;
            times = null;
        }
        setContentView(R.layout.activity_new_event);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Binds most views and listeners; ShowGroups and retrieveEvent below rely on the fields it
        // sets, so it must run first.
        onClickListnerButtonRadio();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Defaults for the date picker are today, with Calendar's 0-based month.
        final Calendar cal = Calendar.getInstance();
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);
        // Also binds btn, the date field that retrieveEvent writes the stored date into.
        showDialogOnbtnClick();


        this.settings = getSharedPreferences("UserID", MODE_PRIVATE);
        // Read once here, and used later when normalising picked phone numbers.
        CountryCode = settings.getString("CountryCode", "Empty");

        //for group contacts..
        SelectedContacts = (EditText) findViewById(R.id.editTextEtype);
        AddMoreContacts = (ImageButton) findViewById(R.id.imageButton);
        myDb = new DatabaseHelper(this);
        // The adapter wraps GNamesArray, so entries that ShowGroups adds to the list show up in
        // spinner2.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, GNamesArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //fill the group names of user
        ShowGroups();

        // In edit mode the flag is swapped for UpdateEventCall so SaveClicked updates instead of
        // inserting. The lead-time widgets are shown first, and retrieveEvent hides them again if
        // the row has no notification.
        if (EditEventCall) {
            EditEventCall = false;
            UpdateEventCall = true;
            // getExtras() must be non-null here, so an edit launch has to carry the EID extra.
            editEventIntentValue = getIntent().getExtras().getString("EID");
            numberPicker.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            retrieveEvent(editEventIntentValue);
        }
    }

    /**
     * Loads one event row by EID into the form. Nothing happens when the cursor is empty, and only
     * the first row is read.
     */
    public void retrieveEvent(String eid) {
        Cursor res = myDb.retrieveEvent(eid);
        if (res.getCount() != 0) {
            StringBuffer buffer = new StringBuffer();

            if (res.moveToFirst()) {
                buffer.append(res.getString(0) + "\n");

                // Columns are read by name, and any of them may be null; the checks below handle a
                // null ETYPE and ENOTIFY1.
                String ETITLE = res.getString(res.getColumnIndex("ETITLE"));
                String ETYPE = res.getString(res.getColumnIndex("ETYPE"));
                String EDATEnTime = res.getString(res.getColumnIndex("EDATEnTime"));
                String ELOC = res.getString(res.getColumnIndex("ELOC"));
                String ENOTIFY1 = res.getString(res.getColumnIndex("ENOTIFY1"));
                String ENOTIFY2 = res.getString(res.getColumnIndex("ENOTIFY2"));

                //now set the value of all these strings to the respective fields on new event activity
                editTextTitle.setText(ETITLE);
                editTextLoc.setText(ELOC);

                //for date and time
                String[] stringParts = EDATEnTime.split(" ");
                btn.setText(stringParts[0]);
                dates = stringParts[0];
                timebtn.setText(stringParts[1]);
                times = stringParts[1];

                // ETYPE is "public", "private", or a custom value whose first comma-separated part
                // names the group.
                if (ETYPE != null) {
                    if (ETYPE.equals("public")) {
                        radio_public.setChecked(true);
                    } else if (ETYPE.equals("private")) {
                        radio_private.setChecked(true);
                    } else {

                        radio_custom.setChecked(true);
                        // For "Family,+441,+442", compareValue[0] is "Family" and the contacts
                        // field gets "+441,+442"; with no comma the contacts field is left blank.
                        String[] compareValue = ETYPE.split(",");
                        String CompareV = compareValue[0];
                        String st = CompareV.substring(1, 1);


                        spinner2.setVisibility(View.VISIBLE);
                        AddMoreContacts.setVisibility(View.VISIBLE);
                        SelectedContacts.setVisibility(View.VISIBLE);
                        // The numbers after the group go back into the contacts field.
                        SelectedContacts.setText(compareValue.length > 1 ? ETYPE.substring(CompareV.length() + 1) : "");
                        spinner2.setAdapter(adapter);

                        //check if group or contact
                        try {
                            int num = Integer.parseInt(st);
                            Log.i("", num + " is a number");
                        } catch (NumberFormatException nfe) {
                            Log.i("", st + " is not a number");

                            // If a group, then select it in the drop-down.
                            int spinnerPosition = adapter.getPosition(compareValue[0]);
                            if (spinnerPosition > -1) {
                                spinner2.setSelection(spinnerPosition);
                            } else {
                                Toast.makeText(this, "Group Name Not Found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, "Event Type Found Null", Toast.LENGTH_SHORT).show();
                }
                // A null ENOTIFY1 means the event was saved without a notification.
                if (ENOTIFY1 == null) {
                    numberPicker.setVisibility(View.INVISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                } else {
                    notiBox.setChecked(true);
                    // ENOTIFY1 must parse as a whole number; it restores the lead-time count
                    // within the picker's 0 to 99 range.
                    numberPicker.setValue(Integer.parseInt(ENOTIFY1));

                    // This local adapter shadows the group adapter field and lists the lead-time
                    // units for spinner; ENOTIFY2 is looked up among its entries.
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Dura, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    if (!ENOTIFY2.equals(null)) {
                        int spinnerPosition = adapter.getPosition(ENOTIFY2);

                        spinner.setSelection(spinnerPosition);
                    }
                }
            }
        }
        // The cursor is closed on every path, including an empty result.
        res.close();
    }

    /**
     * Appends to GNamesArray without clearing it, so each call adds another set of entries;
     * onCreate calls it once.
     */
    public void ShowGroups() {
        Cursor res = myDb.getAllGName();
        // When no group exists the only entry is "Add Group"; otherwise "No Group" comes first, so
        // position 0 is never a real group.
        if (res.getCount() == 0) {
            GNamesArray.add("Add Group");
            spinner2.setAdapter(adapter);
        } else {
            StringBuffer buffer = new StringBuffer();
            GNamesArray.add("No Group");

            // Each row's first column is taken as a group name, in cursor order.
            while (res.moveToNext()) {

                buffer.append(res.getString(0) + "\n");
                GNamesArray.add(res.getString(0));


            }
            spinner2.setAdapter(adapter);
        }
        res.close();
    }

    /**
     * Shows a cancellable alert dialog with the given title and text.
     */
    public void showMessage(String title, String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.show();
    }

    /**
     * Binds the form views and attaches the radio and checkbox listeners; it must run before
     * anything reads these fields.
     */
    public void onClickListnerButtonRadio() {
        editTextTitle = (EditText) findViewById(R.id.editTextTitle);
        editTextLoc = (EditText) findViewById(R.id.editTextLocation);
        radioG = (RadioGroup) findViewById(R.id.radioGroup);


        radio_public = (RadioButton) findViewById(R.id.radioButtonPublic);
        radio_private = (RadioButton) findViewById(R.id.radioButtonPrivate);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner2 = (Spinner) findViewById(R.id.spinner2);

        radio_custom = (RadioButton) findViewById(R.id.radioButtonCustom);
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        notiBox = (CheckBox) findViewById(R.id.checkBoxNotify);
        textViewRpt = (TextView) findViewById(R.id.textViewRepeat);

        radio_private.setOnClickListener(first_private_listener);
        radio_public.setOnClickListener(first_public_listener);
        radio_custom.setOnClickListener(first_custom_listener);
        notiBox.setOnClickListener(makeAllVesible);

        // Range of the lead-time count; the unit selected in spinner scales it.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(99);

        // timebtn is static, so this points it at the current form's time field.
        timebtn = (EditText) findViewById(R.id.etTime);

    }

    /**
     * Shows the count and unit pickers only while the notification box is checked; INVISIBLE keeps
     * their layout space.
     */
    View.OnClickListener makeAllVesible = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (notiBox.isChecked()) {
                numberPicker.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
            } else {
                numberPicker.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Public and private events need no group or contacts, so those controls are hidden.
     */
    View.OnClickListener first_public_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            spinner2.setVisibility(View.INVISIBLE);
            AddMoreContacts.setVisibility(View.INVISIBLE);
            SelectedContacts.setVisibility(View.INVISIBLE);

        }
    };

    View.OnClickListener first_private_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            spinner2.setVisibility(View.INVISIBLE);
            AddMoreContacts.setVisibility(View.INVISIBLE);
            SelectedContacts.setVisibility(View.INVISIBLE);
        }

    };

    /**
     * spinner2 is shown only when it has a selected item, while the contact button and field are
     * shown regardless.
     */
    View.OnClickListener first_custom_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (spinner2 != null && spinner2.getSelectedItem() != null) {
                spinner2.setVisibility(View.VISIBLE);
            }
            AddMoreContacts.setVisibility(View.VISIBLE);
            SelectedContacts.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Validates the form, works out the notification time, and then creates or updates the event.
     * Nothing is saved unless a network is active or connecting.
     */
    public void SaveClicked(View view) {

        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network, so it counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {

            boolean checkEmpty = false;
            // For a custom type, contacts plus a selected group give "Group,numbers", contacts
            // alone give just the numbers, and no contacts give the group name only.
            if (radio_custom.isChecked()) {

                if (SelectedContacts.getText().toString().trim().length() > 0) {

                    if (spinner2 != null && spinner2.getSelectedItem() != null) {

                        event_type = spinner2.getSelectedItem().toString() + "," + SelectedContacts.getText().toString();
                        Log.w("myApp", event_type);
                    } else {

                        event_type = SelectedContacts.getText().toString();
                    }
                } else {

                    // With no contacts entered, the custom type falls back to the selected group.
                    // The spinner always holds at least the placeholder entry that ShowGroups
                    // adds.
                    event_type = spinner2.getSelectedItem().toString();
                }

            } else if (radio_public.isChecked()) {
                event_type = "public";
            } else if (radio_private.isChecked()) {
                event_type = "private";
            } else {
                // With no radio button checked, event_type stays unset and saving is blocked.
                checkEmpty = true;
            }

            // One flag is enough, so the chain stops at the first empty field; the type check
            // above may already have set it.
            if (editTextTitle.getText().toString().trim().length() == 0) {
                checkEmpty = true;
            } else if (editTextLoc.getText().toString().trim().length() == 0) {
                checkEmpty = true;
            } else if (times == null || times.isEmpty()) {
                checkEmpty = true;
            } else if (dates == null || dates.isEmpty()) {
                checkEmpty = true;
            }
            if (checkEmpty) {

                Toast toast = Toast.makeText(this, "Some fields found empty.", Toast.LENGTH_LONG);
                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                v.setTextColor(Color.WHITE);
                toast.show();
            } else {

                // The count is read even when notifications are off, but it is only stored on the
                // paths that have a notification.
                int numpicker = numberPicker.getValue();
                String PreNotiType = spinner.getSelectedItem().toString();
                if (notiBox.isChecked()) {

                    // The unit is matched by its displayed label text. For example, 3 with "Hours
                    // Before" gives 3 × 3,600,000 = 10,800,000 ms.
                    if (PreNotiType.equals("Minutes Before")) {
                        milliesBefore = TimeUnit.MINUTES.toMillis(numpicker);
                    } else if (PreNotiType.equals("Hours Before")) {
                        milliesBefore = TimeUnit.HOURS.toMillis(numpicker);

                    } else if (PreNotiType.equals("Days Before")) {
                        milliesBefore = TimeUnit.DAYS.toMillis(numpicker);
                    } else if (PreNotiType.equals("Weeks Before")) {

                        // Weeks are counted as 7 days each, so 2 weeks gives 14 days.
                        int weeksInDays = numpicker * 7;
                        milliesBefore = TimeUnit.DAYS.toMillis(weeksInDays);

                    } else if (PreNotiType.equals("Months Before")) {

                        // the event's month, 1-based, from the date text "dd-MM-yyyy"
                        int monthsIndays = calculateMonthsToDays(Integer.parseInt(dates.split("-")[1]), numpicker);
                        // The day count comes from calculateMonthsToDays, which counts backwards
                        // from the event's month.
                        milliesBefore = TimeUnit.DAYS.toMillis(monthsIndays);

                    } else if (PreNotiType.equals("Years Before")) {

                        // Years count as 365 days each.
                        int yearsIndays = numpicker * 365;
                        milliesBefore = TimeUnit.DAYS.toMillis(yearsIndays);

                    }

                } else {
                    milliesBefore = 0;
                }

                //check if the notification time is later than the current time of user
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                String datenTime = dates + " " + times;
                Date date = null;
                try {
                    // Expects "dd-MM-yyyy HH:mm" as written by the pickers or loaded by
                    // retrieveEvent, and parses it in the device's default time zone, the same
                    // zone getDate formats back with.
                    date = sdf.parse(datenTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // notification time in millis
                long valNEW = abs(date.getTime()) - abs(milliesBefore);

                Calendar c = Calendar.getInstance();

                // curent is captured once here, so every EventValue() call below returns the same
                // id for the alarm, the server request and the local row.
                curent = c.getTimeInMillis();
                EdateTimeMillis = curent;

                // The notification time as text, shown in a toast and saved as NdateNtime.
                String NdateTime = getDate(valNEW, "dd-MM-yyyy HH:mm");
                Toast mytoast = Toast.makeText(this, NdateTime, Toast.LENGTH_SHORT);
                TextView vi = (TextView) mytoast.getView().findViewById(android.R.id.message);
                vi.setTextColor(Color.WHITE);
                mytoast.show();
                // Only a notification time still ahead of now is accepted; otherwise the user is
                // asked for a valid date and time and nothing is saved.
                if (abs(valNEW) > abs(curent)) {
                    // An edit keeps its EID as the request code, so its alarm replaces the old
                    // one; a new event uses the fresh id.
                    setReminder(UpdateEventCall ? editEventIntentValue : EventValue(), valNEW);

                    String repeat;

                    if (notiBox.isChecked()) {

                        // With a notification set, the event is saved as repeating yearly; without
                        // one, the repeat and lead-time fields are left empty.
                        repeat ="yearly";
                        if (UpdateEventCall) {
                            // Cleared before saving, so the next form opened does not stay in
                            // update mode.
                            UpdateEventCall = false;
                            //Update data in online also
                           BackgroundTask.method = "UpdateEvent";
                            BackgroundTask backgroundTask = new BackgroundTask(this);
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            try {
                                jsonObject.put("eid", editEventIntentValue);
                                jsonObject.put("uid", MainActivity.USER_ID);
                                jsonObject.put("etitle", editTextTitle.getText().toString());
                                jsonObject.put("etype", event_type);
                                // edatentime is the same date and time text that the pickers
                                // produced.
                                jsonObject.put("edatentime", dates + " " + times);
                                jsonObject.put("NdateNtime", NdateTime);
                                jsonObject.put("eloc", editTextLoc.getText().toString());
                                jsonObject.put("enotify1", numpicker);
                                jsonObject.put("enotify2", PreNotiType);
                                jsonObject.put("repeat", repeat);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The payload is a JSON array holding the event object as a string,
                            // and it is passed to the task as text.
                            jsonArray.put(jsonObject.toString());
                            backgroundTask.execute(jsonArray.toString());
                            //for local database (sqlite)
                            boolean updateEvent = myDb.updateEvent(editEventIntentValue,
                                    MainActivity.USER_ID,
                                    editTextTitle.getText().toString(),
                                    event_type,
                                    dates+" "+times,
                                    NdateTime,
                                    editTextLoc.getText().toString(),
                                    numpicker,
                                    PreNotiType,
                                    repeat);
                            if (updateEvent) {
                                Intent resultIntentEvent = new Intent();
                                Toast toast = Toast.makeText(this, "Data Updated successfully", Toast.LENGTH_SHORT);
                                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                                v.setTextColor(Color.WHITE);
                                toast.show();
                                // Either outcome returns RESULT_OK and closes the form; only the
                                // toast differs.
                                setResult(RESULT_OK, resultIntentEvent);
                                finish();
                            } else {
                                Toast toast = Toast.makeText(this, "Cannot Update", Toast.LENGTH_SHORT);
                                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                                v.setTextColor(Color.WHITE);
                                toast.show();
                                Intent resultIntentEvent = new Intent();
                                setResult(RESULT_OK, resultIntentEvent);
                                finish();
                            }
                        }
                        else {
                            BackgroundTask.method = "createEvent";
                            BackgroundTask backgroundTask = new BackgroundTask(this);
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            try {
                                jsonObject.put("eid", EventValue());
                                jsonObject.put("uid", MainActivity.USER_ID);
                                jsonObject.put("etitle", editTextTitle.getText().toString());
                                jsonObject.put("etype", event_type);
                                jsonObject.put("edatentime", dates + " " + times);
                                jsonObject.put("NdateNtime", NdateTime);
                                jsonObject.put("eloc", editTextLoc.getText().toString());
                                jsonObject.put("enotify1", numpicker);
                                jsonObject.put("enotify2", PreNotiType);
                                jsonObject.put("repeat", repeat);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(jsonObject.toString());
                            backgroundTask.execute(jsonArray.toString());
                            //for local database (sqlite)
                            boolean res = myDb.insertNewEvent(EventValue(),
                                    MainActivity.USER_ID,
                                    editTextTitle.getText().toString(),
                                    event_type,
                                    dates + " " + times,
                                    NdateTime,
                                    editTextLoc.getText().toString(),
                                    numpicker,
                                    PreNotiType,
                                    repeat);
                            // Insert success and failure are handled alike, with RESULT_OK and
                            // finish.
                            if (res) {
                                Intent resultIntentEvent = new Intent();
                                setResult(RESULT_OK, resultIntentEvent);
                                finish();
                            } else {
                                Intent resultIntentEvent = new Intent();
                                setResult(RESULT_OK, resultIntentEvent);
                                finish();
                            }
                        }
                    } else {

                        if (UpdateEventCall) {
                            UpdateEventCall = false;
                            //Update data in online also
                            BackgroundTask.method = "UpdateEvent";
                            BackgroundTask backgroundTask = new BackgroundTask(this);
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            try {
                                jsonObject.put("eid", editEventIntentValue);
                                jsonObject.put("uid", MainActivity.USER_ID);
                                jsonObject.put("etitle", editTextTitle.getText().toString());
                                jsonObject.put("etype", event_type);
                                jsonObject.put("edatentime", dates + " " + times);
                                jsonObject.put("NdateNtime", NdateTime);
                                jsonObject.put("eloc", editTextLoc.getText().toString());
                                // JSONObject.put with a null value removes the key, so this
                                // request carries no enotify1 at all.
                                jsonObject.put("enotify1", null);
                                jsonObject.put("enotify2", "");
                                jsonObject.put("repeat", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(jsonObject.toString());
                            backgroundTask.execute(jsonArray.toString());
                            //for local database (sqlite)
                            boolean updateEvent = myDb.updateSimpleEvent(editEventIntentValue,
                                    MainActivity.USER_ID,
                                    editTextTitle.getText().toString(),
                                    event_type,
                                    dates+" "+times,
                                    NdateTime,
                                    editTextLoc.getText().toString(),
                                    null,
                                    null,
                                    null);
                            if (updateEvent) {
                                Intent resultIntentEvent = new Intent();
                                setResult(RESULT_OK, resultIntentEvent);
                                finish();
                            } else {
                                Intent resultIntentEvent = new Intent();
                                setResult(RESULT_OK, resultIntentEvent);
                                finish();
                            }
                        }
                        else {
                            //last empty values are for NO PRE NOTIFICATION AND NO REPEAT.
                            BackgroundTask.method = "createEvent";
                            BackgroundTask backgroundTask = new BackgroundTask(this);
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            try {
                                jsonObject.put("eid", EventValue());
                                jsonObject.put("uid", MainActivity.USER_ID);
                                jsonObject.put("etitle", editTextTitle.getText().toString());
                                jsonObject.put("etype", event_type);
                                jsonObject.put("edatentime", dates + " " + times);
                                jsonObject.put("NdateNtime", NdateTime);
                                jsonObject.put("eloc", editTextLoc.getText().toString());
                                jsonObject.put("enotify1", null);
                                jsonObject.put("enotify2", "");
                                jsonObject.put("repeat", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(jsonObject.toString());
                            backgroundTask.execute(jsonArray.toString());
                            //for local database (sqlite)
                            boolean res = myDb.insertNewSimpleEvent(EventValue(),
                                    MainActivity.USER_ID,
                                    editTextTitle.getText().toString(),
                                    event_type,
                                    dates + " " + times,
                                    NdateTime,
                                    editTextLoc.getText().toString());
                            if (res) {
                                Intent resultIntentEvent = new Intent();
                                setResult(RESULT_OK, resultIntentEvent);
                                finish();
                            } else {
                                Intent resultIntentEvent = new Intent();
                                setResult(RESULT_OK, resultIntentEvent);
                                finish();
                            }
                        }
                    }

                } else {
                    Toast toast = Toast.makeText(this, "Enter Valid Date and Time", Toast.LENGTH_SHORT);
                    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                    v.setTextColor(Color.WHITE);
                    toast.show();
                }
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG);
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setTextColor(Color.WHITE);
            toast.show();
        }
    }

    /**
     * Formats a millisecond instant with the given pattern, such as "dd-MM-yyyy HH:mm", in the
     * default time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    public String EventValue() {
        // event id: the save time in seconds
        String milliValue = String.valueOf(abs(curent));
        // Cutting the last three digits truncates to whole seconds, so "1234567890123" becomes
        // "1234567890".
        String NewVal = milliValue.substring(0, milliValue.length() - 3);
        return NewVal;
    }


    /**
     * Sets the event's alarm for its notification time; the EID is the request code, so saving an
     * edited event replaces its earlier alarm.
     */
    public void setReminder(String eid, long notifyMillis) {
        Intent intent = new Intent(this, EventReminderReceiver.class);
        intent.putExtra("eid", eid);
        // The EID is parsed as the int request code, so it must be a decimal number within int
        // range; the seconds value from EventValue qualifies while it is below 2147483647.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(eid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock millis and wakes the device to deliver the broadcast to
        // EventReminderReceiver.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notifyMillis, pendingIntent);
    }

    /**
     * Opens the time picker; its result comes back through the static timebtn and times fields.
     */
    public void ShowTimePicker(View view) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Starts the phone-number picker with request code 5, which onActivityResult matches; if
     * starting it throws, the activity restarts itself with its own intent.
     */
    public void addMoreContacts(View v) {
        try {
            Intent visitContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(visitContact, 5);
        } catch (Exception e) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the contact picker are handled, and only when a number was chosen.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Uri contactUri = data.getData();

                // The picked URI points at a single phone row, whose NUMBER column holds the raw
                // number.
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                cursor.moveToFirst();

                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phonenumber = cursor.getString(numberIndex);
                cursor.close();


                // Normalises the number to international form. "0044123" becomes "+44123", "0123"
                // becomes CountryCode + "123", and a number starting with "+" or anything else is
                // kept as is.
                String NewNum;
                char checkNum = phonenumber.charAt(0);
                if (phonenumber.substring(0, 2).equals("00")) {
                    NewNum = phonenumber.substring(2);
                    NewNum = "+" + NewNum;
                    Log.e("international", "number");
                } else if (String.valueOf(checkNum).equals("0")) {
                    NewNum = CountryCode + phonenumber.substring(1);
                    Log.e("(Num.charAt(0)=", "");
                } else if (String.valueOf(checkNum).equals("+")) {
                    NewNum = phonenumber;
                } else {
                    NewNum = phonenumber;
                    Log.e("else", "");
                }

                // Numbers are appended comma-separated; one whose text already appears in the
                // field is not added again.
                if (SelectedContacts.getText().toString().trim().length() > 0) {
                    if (SelectedContacts.getText().toString().trim().contains(NewNum.trim())) {
                        Toast toast = Toast.makeText(this, "Number already exists", Toast.LENGTH_SHORT);
                        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                        v.setTextColor(Color.WHITE);
                        toast.show();

                    } else {
                        SelectedContacts.setText(SelectedContacts.getText() + "," + NewNum.trim());
                    }
                } else {
                    SelectedContacts.setText(NewNum.trim());
                }
            }
        }
    }

    /**
     * A static nested fragment, so it reaches the form only through NewEvent's static timebtn and
     * times fields.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


            // Builds "HH:mm" with zero padding, so hour 9 and minute 5 give "09:05"; the toast
            // only holds the text and is never shown.
            Toast myToast = Toast.makeText(getContext(), convertDate(hourOfDay) + ":" + convertDate(minute), Toast.LENGTH_SHORT);
            // take the formatted time from the toast's text view
            LinearLayout toastLayout = (LinearLayout) myToast.getView();
            // Relies on the toast view being a LinearLayout whose first child is the message
            // TextView.
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            String time = toastTV.getText().toString();
            timebtn.setText(time);
            // Stored statically so SaveClicked sees the time, since the fragment holds no link to
            // the activity instance.
            times = time;

        }
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12"; used for hours, minutes, days and
     * months.
     */
    public static String convertDate(int input) {
        if (input >= 10)
            return String.valueOf(input);
        return "0" + String.valueOf(input);
    }


    /**
     * Binds the date field and opens the managed date dialog when it is clicked.
     */
    public void showDialogOnbtnClick() {
        btn = (EditText) findViewById(R.id.etDate);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog builds the dialog through onCreateDialog on first use and reuses that
                // instance afterwards.
                showDialog(dialogId);
            }
        });
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id yields null, so no dialog is shown.
        if (id == dialogId)
            return new DatePickerDialog(this, dpickerlistner, year_x, month_x, day_x);
        return null;
    }

    /**
     * Stores the chosen date and writes it as "dd-MM-yyyy" to both the field and the static dates.
     */
    private DatePickerDialog.OnDateSetListener dpickerlistner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            year_x = year;
            // monthOfYear is 0-based, so March arrives as 2, is stored as 3 and is shown as "03".
            month_x = monthOfYear + 1;
            day_x = dayOfMonth;

            // For example, day 5 and month 3 give "05-03-" followed by the year.
            Toast myToast = Toast.makeText(NewEvent.this, convertDate(day_x) + "-" + convertDate(month_x) + "-" + convertDate(year_x), Toast.LENGTH_SHORT);
            // take the formatted date from the toast's text view
            LinearLayout toastLayout = (LinearLayout) myToast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            String date = toastTV.getText().toString();
            btn.setText(date);
            dates = date;

        }
    };


    //calulate months to days, walking back one month at a time and adding the previous month's days
    public int calculateMonthsToDays(int currentMonth, int no_of_months) {
        // For example, currentMonth 3 with 2 months adds 28 and then 31, returning 59; a count of
        // 0 returns 0.
        int days = 0;
        for (int i = 0; i < no_of_months; i++) {
            // currentMonth is 1-based: January is 1.
            if (currentMonth == 12) {
                days = days + 30;  //DECEMBER
                currentMonth = 11;

            } else if (currentMonth == 11) {
                days = days + 31;  //NOVEMBER
                currentMonth = 10;

            } else if (currentMonth == 10) {
                days = days + 30;  //OCTOBER
                currentMonth = 9;

            } else if (currentMonth == 9) {
                days = days + 31;  //SEPTEMBER
                currentMonth = 8;
            } else if (currentMonth == 8) {
                days = days + 31;  //AUGUST
                currentMonth = 7;
            } else if (currentMonth == 7) {
                days = days + 30;  //JULY
                currentMonth = 6;
            } else if (currentMonth == 6) {
                days = days + 31;  // JUNE
                currentMonth = 5;
            } else if (currentMonth == 5) {
                days = days + 30;  //MAY
                currentMonth = 4;
            } else if (currentMonth == 4) {
                days = days + 31;  //APRIL
                currentMonth = 3;
            } else if (currentMonth == 3) {
                days = days + 28;  //MARCH, 29 DAYS OF FEB IN LEAP YEAR NEGLECTED
                currentMonth = 2;
            } else if (currentMonth == 2) {
                days = days + 31;  //FEB
                currentMonth = 1;
            } else if (currentMonth == 1) {
                days = days + 31;  //JAN
                // After January the walk wraps back to 12, so counts over 12 keep cycling through
                // the months.
                currentMonth = 12;
            } else {
                // A month outside 1 to 12 adds nothing and shows this toast on every pass of the
                // loop.
                Toast toast = Toast.makeText(this, "eRROR IN FUNC:calculateMonthsToDays", Toast.LENGTH_SHORT);
                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                v.setTextColor(Color.WHITE);
                toast.show();
            }
        }
        return days;
    }

}

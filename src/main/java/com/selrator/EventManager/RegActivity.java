/*
 * Registers a user from a name, a phone number and a country chosen in a spinner. onCreate binds
 * the views and opens the private preferences file named by USER_ID into the static settings
 * field. userReg, which needs those bindings, checks connectivity, puts the number into
 * international form and validates the input. When a token is already stored, it saves the
 * profile, copies it into static fields of MainActivity and starts a BackgroundTask with the
 * RegNew method before closing. Pressing back instead raises MainActivity's exitApp flag.
 */
package com.selrator.EventManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity   extends AppCompatActivity {
    EditText phone;
    EditText name;
    Spinner SPcountry;
    public static final String USER_ID = "UserID";
    /**
     * Static and assigned in onCreate; userReg writes the registration through it, so onCreate
     * must run before the handler.
     */
    public static SharedPreferences settings;
    TextView tvHeadngs;
    /**
     * Holds the last international number built by userReg and is not cleared between calls.
     */
    String NewPhone = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        name=(EditText)findViewById(R.id.editTextname);
        phone=(EditText)findViewById(R.id.editTextphone);
        SPcountry=(Spinner)findViewById(R.id.spinnerCountry);

        settings =getSharedPreferences(USER_ID, MODE_PRIVATE);
         tvHeadngs=(TextView)findViewById(R.id.textViewheadngs);
        tvHeadngs.setTextColor(this.getResources().getColor(R.color.clrwhite));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso();

        Configuration config = getResources().getConfiguration();
        int mcc = config.mcc;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after the default back handling, so the flag is raised as this screen closes without
        // registering.
        MainActivity.exitApp=true;
    }

    public void userReg(View view)
    {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection, and a network that is still connecting also
        // counts as connected here.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            String Name = name.getText().toString();
            String Phone = phone.getText().toString();
            String CountryName=SPcountry.getSelectedItem().toString();

            // Stays empty when the number is empty or the selected country is not one of the names
            // matched below; NewPhone then keeps its previous value.
            String CountryCode="";
            // an empty number is rejected by the validation below
            if (!Phone.isEmpty()) {
                // Only a leading trunk 0 gives way to the country code.
                String LocalPhone = Phone.startsWith("0") ? Phone.substring(1) : Phone;
                // Example: Pakistan with 03001234567 drops the leading 0 and gives +923001234567
                // with country code +92.
                if(CountryName.equals("Pakistan"))
                {
                    NewPhone="+92"+LocalPhone;
                    CountryCode="+92";

                }
            else if(CountryName.equals("India"))
                {
                    NewPhone="+91"+LocalPhone;
                    CountryCode="+91";


                }
                else if(CountryName.equals("USA"))
                {
                    NewPhone="+1"+LocalPhone;
                    CountryCode="+1";


                }
            else if(CountryName.equals("United Kingdom"))
                {
                    NewPhone="+44"+LocalPhone;
                    CountryCode="+44";

                }
               else if(CountryName.equals("UAE"))
                {
                    NewPhone="+971"+LocalPhone;
                    CountryCode="+971";

                }
              else if(CountryName.equals("France"))
                {
                    NewPhone="+33"+LocalPhone;
                    CountryCode="+33";

                }
               else if(CountryName.equals("Germany"))
                {
                    NewPhone="+49"+LocalPhone;
                    CountryCode="+49";

                }
                else if(CountryName.equals("Japan"))
                {
                    NewPhone="+81"+LocalPhone;
                    CountryCode="+81";
                }
                else if(CountryName.equals("China"))
                {
                    NewPhone="+86"+LocalPhone;
                    CountryCode="+86";
                }
                else if(CountryName.equals("Australia"))
                {
                    NewPhone="+61"+LocalPhone;
                    CountryCode="+61";
                }
            }





            // Checks the raw text as typed, not the prefixed number: the name must be non-blank
            // and the trimmed number at least six characters long, so 12345 fails and 123456
            // passes.
            if (Name.trim().length()>0 && Phone.trim().length()>5){
                // These MainActivity fields are set before the token check, so they change even
                // when registration then stops with an error.
                MainActivity.unregistered=false;
                MainActivity.pendingUserName =Name;
                MainActivity.pendingUserId = NewPhone;
                MainActivity.pendingCountryCode=CountryCode;


                SharedPreferences userid = getSharedPreferences(USER_ID, MODE_PRIVATE);
                // Reads the same preferences file as settings. The default Empty means no token
                // was ever stored, and registration is refused in that case.
                String token= userid.getString("Token", "Empty");

                if(token.equals("Empty"))
                {
                    Toast toast = Toast.makeText(this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT);
                    // Each toast's message view is recolored white before it is shown.
                    TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
                    v.setTextColor(Color.WHITE);
                    toast.show();
                }
                else{
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("UserID", NewPhone);
                    editor.putString("Token", token);
                    editor.putString("UserName", Name);
                    editor.putString("CountryCode", CountryCode);
                    // commit writes synchronously, so the stored user is saved before the
                    // background request starts and the activity finishes.
                    editor.commit();
                    MainActivity.USER_ID=NewPhone;
                    Toast toast = Toast.makeText(this, "Registration Successful", Toast.LENGTH_SHORT);
                    TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
                    v.setTextColor(Color.WHITE);
                    toast.show();

                    // The static method field is set before the task is built, so the task reads
                    // RegNew for this request.
                    BackgroundTask.method = "RegNew";
                    BackgroundTask backgroundTask = new BackgroundTask(this);
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        // The name is read again from the field without trimming, although
                        // validation used its trimmed length.
                        jsonObject.put("name", name.getText().toString());
                        jsonObject.put("token", token);
                        jsonObject.put("phone", NewPhone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The object is added as a string, so the task receives a JSON array holding
                    // one JSON-encoded string rather than a nested object.
                    jsonArray.put(jsonObject.toString());
                    backgroundTask.execute(jsonArray.toString());
                    // Closes the screen right after starting the task, without waiting for its
                    // result.
                    finish();

                }

            }
            else
            {
                Toast toast = Toast.makeText(this, "Invalid data Entered", Toast.LENGTH_SHORT);
                TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
                v.setTextColor(Color.WHITE);
                toast.show();
            }


        }
        else {
            Toast toast = Toast.makeText(getApplicationContext(), "Error: No Internet Connection", Toast.LENGTH_LONG);
            TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
            v.setTextColor(Color.WHITE);
            toast.show();

        }


    }
}

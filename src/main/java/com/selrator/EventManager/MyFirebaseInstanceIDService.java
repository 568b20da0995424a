/*
 * Handles a new Firebase registration token. The token is always saved under "Token" in
 * RegActivity's shared preferences. If a user ID (the phone number) has already been stored, the
 * token is also sent to the server through BackgroundTask with the method "RegNew". Before
 * registration, only the local save happens.
 */
package com.selrator.EventManager;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Get hold of the instance ID
        String firebaseUID = FirebaseInstanceId.getInstance().getId();

        // An empty token is only logged; the method still goes on to save and send it.
        if(refreshedToken.isEmpty()){
            Log.d(TAG, "Refreshed token: " + null);
        }

        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(refreshedToken, firebaseUID);


    }
    private void sendRegistrationToServer(String rtoken, String UID) {
        SharedPreferences getID=getSharedPreferences("UserID", MODE_PRIVATE);
        // The default "Empty" marks a user who has not registered yet.
        String userPhoneNum = getID.getString("UserID", "Empty");
        if(userPhoneNum.equals("Empty")){
            SharedPreferences.Editor editor = RegActivity.settings.edit();
            editor.putString("Token", rtoken);
            editor.commit();
        }
        else{
            SharedPreferences.Editor editor = RegActivity.settings.edit();
            editor.putString("Token", rtoken);
            editor.commit();
            // The static method field is set before the task is built and run.
            BackgroundTask.method = "RegNew";
            BackgroundTask backgroundTask = new BackgroundTask(this);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("token", rtoken);
                jsonObject.put("phone", userPhoneNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The payload is a JSON array with one element: the token-and-phone object serialized
            // as a string, not as a nested object.
            jsonArray.put(jsonObject.toString());
            backgroundTask.execute(jsonArray.toString());
        }


    }

    private static final String TAG = "ContentValues";

}

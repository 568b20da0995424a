/*
 * Builds the rows of the groups list, each with a title, an edit button and a delete button. It
 * reads and edits the static MyGroups.GNamesArray, notifies MyGroups.adapter, and casts the
 * parent's context to MyGroups, so it expects to be shown inside that activity. Edit opens
 * CreateGroup with the group name after setting CreateGroup's static edit flag. Delete asks for
 * confirmation, checks for a network, removes the row, queues a server delete through
 * BackgroundTask, and deletes the group from the local database.
 */
package com.selrator.EventManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListAdapterDB extends ArrayAdapter<String> {
    DatabaseHelper myDb;
    /**
     * Row layout resource inflated for each position.
     */
    public int layout;
    /**
     * Taken from the parent on each getView call. It is used for the activity cast, for system
     * services and for the offline toast.
     */
    Context mContext;


    public MyListAdapterDB(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        layout = resource;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mContext = parent.getContext();
        //Create the view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh view is inflated for every row and convertView is ignored, so each row's
        // listeners capture that row's current position.
        View view = inflater.inflate(layout, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.list_item_text);
        viewHolder.button = (ImageButton) view.findViewById(R.id.list_item_btn);
        viewHolder.buttonEdit = (ImageButton) view.findViewById(R.id.buttonEdit);
        viewHolder.buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before CreateGroup starts, and the group name is passed
                // as the GroupName extra.
                CreateGroup.EditGroupCall=true;
                // The position is captured when the row is built, but the name is read from the
                // shared list at click time.
                String GroupName=MyGroups.GNamesArray.get(position);
                Toast toast = Toast.makeText(getContext(), GroupName, Toast.LENGTH_SHORT);
                // The toast's message view is looked up so its text can be colored white.
                TextView v1 = (TextView) toast.getView().findViewById(android.R.id.message);
                v1.setTextColor(Color.WHITE);
                toast.show();

                Intent myIntent = new Intent(MyListAdapterDB.this.getContext(), CreateGroup.class);
                myIntent.putExtra("GroupName", GroupName);
                ((MyGroups)mContext).startActivityForResult(myIntent, 0);
            }
        });
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting needs a Yes in a dialog that cannot be cancelled; No just closes it.
                new AlertDialog.Builder(getContext()).setMessage("Are you sure you want to delete?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                boolean isConnected = false;
                                // isConnectedOrConnecting counts a connection that is still being
                                // set up as online.
                                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                                    isConnected = true;
                                }
                                if(isConnected) {
                                    myDb = new DatabaseHelper(getContext());
                                    // The name is read before removal, because after removal this
                                    // position points at the next group.
                                    String groupName = MyGroups.GNamesArray.get(position);
                                    MyGroups.GNamesArray.remove(position);
                                    MyGroups.adapter.notifyDataSetChanged();

                                    // The static method must be set before the task is created and
                                    // executed. The JSON array holds one string: the object with
                                    // gid set to the group name, plus uid.
                                    BackgroundTask.method = "deletegroup";
                                    BackgroundTask backgroundTask = new BackgroundTask(getContext());
                                    JSONObject jsonObject = new JSONObject();
                                    JSONArray jsonArray = new JSONArray();
                                    try {
                                        jsonObject.put("gid", groupName);
                                        jsonObject.put("uid", MainActivity.USER_ID);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsonArray.put(jsonObject.toString());
                                    backgroundTask.execute(jsonArray.toString());


                                    // The local delete runs after the row has already left the
                                    // list. A result of zero or less only shows a toast, and the
                                    // row is not restored.
                                    Integer deleteRows = myDb.deleteData(groupName);
                                    if (deleteRows <= 0) {
                                        Toast toast = Toast.makeText(getContext(), groupName + " NOT Deleted." , Toast.LENGTH_SHORT);
                                        TextView v1 = (TextView) toast.getView().findViewById(android.R.id.message);
                                        v1.setTextColor(Color.WHITE);
                                        toast.show();
                                    }

                                }
                                else{
                                    Toast toast = Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG);
                                    TextView v1 = (TextView) toast.getView().findViewById(android.R.id.message);
                                    v1.setTextColor(Color.WHITE);
                                    toast.show();
                                }
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        // The holder is stored as the view's tag and read back, and the row's title is set from
        // the adapter's item at this position.
        view.setTag(viewHolder);
        ViewHolder mainViewholder = (ViewHolder) view.getTag();
        mainViewholder.title.setText(getItem(position));

        return view;

    }


}

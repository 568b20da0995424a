/*
 * Builds the rows of the events list, each showing the event title and its share type with an edit
 * and a delete button. It works on MyEvents' static name, ID and type lists by position, and casts
 * the parent context to MyEvents. Edit opens NewEvent for the row's event ID with request code 2,
 * so MyEvents reloads its list on success. Delete checks for a network first. After confirmation
 * it queues a server delete, cancels the event's notification, deletes the local row and removes
 * the entry from all three lists.
 */
package com.selrator.EventManager;

import android.app.AlertDialog;
import android.app.NotificationManager;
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

public class MyListAdapterEventDB extends ArrayAdapter<String> {
    /**
     * A new helper is created inside the delete handler on each confirmed delete.
     */
    DatabaseHelper myDb;
    public int layout;
    Context mContext;
    MyEvents myEvents;
    public MyListAdapterEventDB(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        layout = resource;
    }
    /**
     * Holds one row's views; a new holder is made on every getView call.
     */
    public class ViewHolder2 {
        TextView title, title2;
        ImageButton button;
        ImageButton Editbutton;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is not reused; every call inflates a new row.
        View view = inflater.inflate(layout, parent, false);
        ViewHolder2 viewHolder = new ViewHolder2();
        viewHolder.title = (TextView) view.findViewById(R.id.list_item_text);
        viewHolder.title2 = (TextView) view.findViewById(R.id.listitemEType);
        viewHolder.button = (ImageButton) view.findViewById(R.id.list_item_btn);
        viewHolder.Editbutton = (ImageButton) view.findViewById(R.id.buttoneditEvent);
        viewHolder.Editbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String EID=MyEvents.EIDArray.get(position);
                // The static edit flag is set before NewEvent starts, and the event ID travels as
                // the EID extra.
                NewEvent.EditEventCall=true;
                // Request code 2 matches the case that MyEvents.onActivityResult reloads on.
                Intent EditEventIntent = new Intent(MyListAdapterEventDB.this.getContext(), NewEvent.class);
                EditEventIntent.putExtra("EID", EID);
                ((MyEvents) mContext).startActivityForResult(EditEventIntent, 2);
            }
        });
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the network check runs before the confirmation dialog, so an offline user
                // gets the toast without being asked to confirm.
                ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                boolean isConnected = false;
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    isConnected = true;
                }
                if (isConnected){
                    new AlertDialog.Builder(getContext()).setMessage("Are you sure you want to delete?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    myDb = new DatabaseHelper(getContext());
                                    myEvents = new MyEvents();
                                    // The title and ID are read before the lists shrink, because
                                    // afterwards this position refers to the next event.
                                    String eventTitle = MyEvents.ENamesArray.get(position);
                                    String ID = MyEvents.EIDArray.get(position);


                                    BackgroundTask.method = "deleteEvent";
                                    BackgroundTask backgroundTask = new BackgroundTask(getContext());
                                    JSONObject jsonObject = new JSONObject();
                                    JSONArray jsonArray = new JSONArray();
                                    try {
                                        jsonObject.put("eid", ID);
                                        jsonObject.put("uid", MainActivity.USER_ID);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsonArray.put(jsonObject.toString());
                                    backgroundTask.execute(jsonArray.toString());

                                    NotificationManager nMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    // The event ID is used as the notification ID, so it must be a
                                    // decimal integer string or parseInt throws. For example, ID
                                    // "12" cancels notification 12.
                                    nMgr.cancel(Integer.parseInt(ID));
                                    Integer deleteRows = myDb.deleteEventData(ID);
                                    // All three lists drop the same index to stay aligned, and the
                                    // list is refreshed before the local delete result is checked.
                                    MyEvents.ENamesArray.remove(position);
                                    MyEvents.EIDArray.remove(position);
                                    MyEvents.ETypeArray.remove(position);
                                    MyEvents.newadapter.notifyDataSetChanged();
                                    // A failed local delete only shows a toast. The row removal
                                    // and the server request are not undone.
                                    if (deleteRows <= 0) {
                                        Toast.makeText(getContext(), eventTitle + " Unable to Delete.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }else{
                    Toast toast = Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG);
                    TextView v1 = (TextView) toast.getView().findViewById(android.R.id.message);
                    v1.setTextColor(Color.WHITE);
                    toast.show();
                }
            }
        });

        view.setTag(viewHolder);
        ViewHolder2 mainViewholder = (ViewHolder2) view.getTag();
        mainViewholder.title.setText(getItem(position));
        // The row's second line shows the share type from ETypeArray at the same position as the
        // title.
        mainViewholder.title2.setText(MyEvents.ETypeArray.get(position));

        return view;

    }


}

/*
 * Binds Contacts items to rows of the layout given to the constructor, inflating a row only when
 * the list has no recycled one to reuse.
 */
package com.selrator.EventManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each shared event's title, location and date and time.
 */
public class ContacAdapter extends ArrayAdapter<Contacts> {
    /**
     * Layout resource inflated for each new row; it must contain the three TextViews that getView
     * looks up.
     */
    public int layout;

    public ContacAdapter(Context context, int resource) {
        super(context, resource);
        layout = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // attachToRoot is false so the ListView attaches the row itself.
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        Contacts contacts = getItem(position);
        ((TextView) row.findViewById(R.id.tx_title)).setText(contacts.getTitle());
        ((TextView) row.findViewById(R.id.tx_location)).setText(contacts.getlocation());
        ((TextView) row.findViewById(R.id.tx_datetime)).setText(contacts.getedatetime());
        return row;
    }
}

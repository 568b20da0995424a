package com.selrator.EventManager;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists the names of a group's members, one TextView row each.
 */
public class MyListAdapterSimple extends ArrayAdapter<String> {
    /**
     * The resource must be a layout whose root is a TextView, as ArrayAdapter requires.
     */
    public MyListAdapterSimple(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}

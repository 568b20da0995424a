/*
 * Holds two image buttons and a title view for one list row.
 */
package com.selrator.EventManager;

import android.widget.ImageButton;
import android.widget.TextView;

public class ViewHolder{
    ImageButton button,buttonEdit;
    TextView title;
}

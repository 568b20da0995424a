package com.selrator.EventManager;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Gives the host a device's text toast: on the app's target its view is the text view layout
 * that the code colours and reads.
 */
@Implements(Toast.class)
public class DeviceToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // Sets the view a device builds for a text toast, so code that calls getView() finds that
        // layout.
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}

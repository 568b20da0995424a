/*
 * Checks how MainActivity starts, depending on the "UserID" preference. With nothing saved, it is
 * expected to launch RegActivity, and to finish once the user backs out of registration and
 * MainActivity resumes. With a saved number, it is expected to copy that number into the static
 * MainActivity.USER_ID, start nothing and stay open.
 */
package com.selrator.EventManager;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void unregisteredStartOpensRegistrationAndBackingOutClosesTheApp() {
        // setup() runs create, start and resume, so anything started during start-up is already
        // recorded on the shadow.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), started.getComponent().getClassName());

        // RegActivity is built from the recorded intent, as the system would build it.
        ActivityController<RegActivity> reg = Robolectric.buildActivity(RegActivity.class, started).setup();
        reg.get().onBackPressed();
        assertTrue(reg.get().isFinishing());
        // Pausing and resuming stands for returning to MainActivity after RegActivity finishes;
        // with still no user saved, MainActivity is expected to finish itself on that resume.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void registeredStartSetsUserIdAndOpensNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the number is saved before MainActivity's onCreate
        // reads it.
        context.getSharedPreferences("UserID", 0).edit().putString("UserID", "+923001234567").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("+923001234567", MainActivity.USER_ID);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }
}

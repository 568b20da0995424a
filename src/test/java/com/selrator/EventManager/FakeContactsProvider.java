/*
 * Answers contacts queries during tests under the contacts authority. install registers it; pick
 * stores a name and number in static fields and returns a result intent whose data URI points into
 * the contacts data table. Every query, whatever its URI or projection, returns one row holding
 * those two values under the display-name and number columns. The write methods change nothing and
 * report no rows.
 */
package com.selrator.EventManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Plays the contacts app: any picked URI reads as the one contact set in name and number.
 */
public class FakeContactsProvider extends ContentProvider {
    /**
     * These are static, so values set by pick reach the provider instance that Robolectric
     * creates; pick must run before the app queries.
     */
    public static String name;
    public static String number;

    public static void install() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** The result intent of the contact picker after the user picked this contact. */
    public static Intent pick(String contactName, String contactNumber) {
        name = contactName;
        number = contactNumber;
        // Row id 1 has no meaning to this provider, because query ignores the URI.
        return new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1"));
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The requested projection is ignored; the cursor always has these two columns in this
        // order.
        MatrixCursor cursor = new MatrixCursor(new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
        // Before any pick both fields are null, so the row holds nulls.
        cursor.addRow(new Object[]{name, number});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

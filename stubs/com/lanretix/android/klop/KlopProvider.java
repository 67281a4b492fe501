package com.lanretix.android.klop;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lanretix.android.klop2.KLoP2Manager;

/**
 * Stand-in for the maker's KLoP content provider base (not in the tree, not served). A query
 * answers the user's KLoP agreement as the engine stand-in stored it: one row, column
 * "user_agreement": 1 agreed, 0 declined, -1 not yet asked. The provider is read-only.
 */
public class KlopProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SharedPreferences prefs = KLoP2Manager.prefs(getContext());
        int agreement = !prefs.contains(KLoP2Manager.KEY_USER_AGREEMENT) ? -1
                : prefs.getBoolean(KLoP2Manager.KEY_USER_AGREEMENT, false) ? 1 : 0;
        MatrixCursor cursor = new MatrixCursor(new String[]{KLoP2Manager.KEY_USER_AGREEMENT});
        cursor.addRow(new Object[]{agreement});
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

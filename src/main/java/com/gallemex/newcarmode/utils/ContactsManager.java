package com.gallemex.newcarmode.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.gallemex.newcarmode.R;

/**
 * Contacts utils manager.
 */
public class ContactsManager
{
    /**
     * Returns the display name of the contact with the specified number.
     * @param context Current context.
     * @param number The phone number.
     * @return The contact's name, the number itself if no contact has it, or the unknown-number
     * text for a null or empty number.
     */
    public static String retrieveContactName(Context context, String number) {
        if (number == null || number.equals("")) {
            return context.getString(R.string.unknown_number);
        }
        String contactName = number;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }
}

/*
 * Holds one app package name and its enabled value, both as strings, and copies them through an
 * Android Parcel so an entry can travel inside an Intent or Bundle. getIdsHashTable returns a
 * one-entry table keyed by TAG_NOTIFICATIONAPP_PACKAGE_NAME that holds only the package name.
 */
package com.gallemex.newcarmode.entries;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

public class NotificationAppEntry implements Parcelable {

    public static final String TAG_NOTIFICATIONAPP_PACKAGE_NAME = "packageName";

    public final String packageName;
    public String enabled; // Is enabled or not

    /**
     * Hashtable rejects null values, so a null packageName makes put throw NullPointerException.
     */
    public Hashtable<String, String> getIdsHashTable() {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put(TAG_NOTIFICATIONAPP_PACKAGE_NAME, packageName);
        return ht;
    }

    public NotificationAppEntry(String packageName, String enabled) {
        this.packageName = packageName;
        this.enabled = enabled;
    }

    public static final Creator<NotificationAppEntry> CREATOR = new Creator<NotificationAppEntry>() {
        @Override
        public NotificationAppEntry createFromParcel(Parcel parcel) {
            return new NotificationAppEntry(parcel);
        }

        @Override
        public NotificationAppEntry[] newArray(int size) {
            return new NotificationAppEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, package name then enabled;
     * reordering either side would swap the two values.
     */
    private NotificationAppEntry(Parcel parcel) {
        packageName = parcel.readString();
        enabled = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(packageName);
        parcel.writeString(enabled);
    }
}

package com.gallemex.newcarmode.utils;

import android.widget.TextView;

import java.util.Hashtable;

/**
 * View utilities.
 */
public class Views
{
    //region Methods
    /**
     * Returns the id of the specified tag.
     * @param view Object whose id to get.
     * @param tagName Tag name of the view where to retrieve the id.
     * @return String with the id from tag, null if it is null.
     */
    public static String getIdFromHashtableTag(TextView view, String tagName)
    {
        // A null view gives null. Otherwise the view's tag must be a Hashtable.
        if(view != null)
            return getIdFromHashtableTag(view.getTag(), tagName);
        return null;
    }

    /**
     * Returns the id of the specified tag.
     * @param tag Object tag whose id to get.
     * @param tagName Tag name of the tag where to retrieve the id.
     * @return String with the id from tag, null if it is null, empty or 0.
     */
    public static String getIdFromHashtableTag(Object tag, String tagName)
    {
        // The tag must be a Hashtable whose value is a String, otherwise a ClassCastException is
        // thrown. "" and "0" both count as no id, so {"id":"0"} gives null.
        if(tag != null && ((Hashtable) tag).get(tagName)!= null && !((String)((Hashtable)tag).get(tagName)).equals("") && !((String)((Hashtable)tag).get(tagName)).equals("0"))
            return (String)((Hashtable)tag).get(tagName);
        return null;
    }

    /**
     * Returns the id of the specified tag. Takes 0 as possible value.
     * @param tag Object tag whose id to get.
     * @param tagName Tag name of the tag where to retrieve the id.
     * @return String with the id from tag, null if it is null or empty.
     */
    public static String getIdFromHashtableTagAllow0(Object tag, String tagName)
    {
        // Same rule, except that "0" is returned; only a missing key or "" gives null.
        if(tag != null && ((Hashtable) tag).get(tagName)!= null && !((String)((Hashtable)tag).get(tagName)).equals(""))
            return (String)((Hashtable)tag).get(tagName);
        return null;
    }
    //endregion Methods
}

/*
 * Base for the database helpers, giving each one a log tag.
 */
package com.gallemex.newcarmode.dbhelpers;

public class NewCarModeHelper {

    /**
     * Read from the runtime class, so a subclass gets its own simple name here.
     */
    public final String DEBUG_TAG = this.getClass().getSimpleName();

}

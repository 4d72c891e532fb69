package com.gallemex.newcarmode.database;

/**
 * Shared SQL fragments for table DDL strings. Each type carries a leading space so it can follow a
 * column name directly.
 */
public abstract class Table {
	
	protected static final String TEXT_TYPE = " TEXT";
	protected static final String INT_TYPE = " INT";
	/**
	 * Dates share the INT storage type, as whole numbers rather than text.
	 */
	protected static final String DATE_TYPE = " INT";
	protected static final String BLOB_TYPE = " BLOB";
	protected static final String NULL_VALUE = " NULL";
	protected static final String COMMA_SEP = ",";
	
	/**
	 * An SQLite expression giving the current Unix time in whole seconds.
	 */
	protected static final String CURRENT_DATETIME_IN_SECONDS = "strftime('%s','now')";

}

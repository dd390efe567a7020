package com.cyvivik.feedget.rssplayer.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.service.KTSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for building selection clauses for {@link SQLiteDatabase}: each {@link #where} is
 * appended with AND, with its arguments in order, then run by {@link #query}, {@link #update}
 * or {@link #delete} on the given {@link #table}.
 */
public class KTSelectionBuilder {

	private static final String TAG = "KTSelectionBuilder";

	/** For debug purpose, by default the KTSyncService value */
	public static boolean mDebugMode = KTSyncService.getDebugMode();

	private String mTable = null;
	private String mGroupBy = null;
	private final Map<String, String> mProjectionMap = new HashMap<String, String>();
	private final StringBuilder mSelection = new StringBuilder();
	private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

	/**
	 * Appends a clause, joined with AND to the previous ones. An empty clause is skipped, and
	 * must then come without arguments.
	 */
	public KTSelectionBuilder where(String selection, String... selectionArgs) {
		// Null and "" both count as empty.
		if (TextUtils.isEmpty(selection)) {
			if (selectionArgs != null && selectionArgs.length > 0) {
				throw new IllegalArgumentException("Valid selection required when including arguments");
			}
			return this;
		}

		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		// Each clause is parenthesised so an OR inside stays grouped: "a=? OR b=?" then "c=?"
		// gives "(a=? OR b=?) AND (c=?)".
		mSelection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			// Arguments bind by position, so their order must follow the placeholders across all
			// clauses.
			Collections.addAll(mSelectionArgs, selectionArgs);
		}
		return this;
	}

	public KTSelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/** A projected column of this name is read from the given table (e.g. _id from items). */
	public KTSelectionBuilder mapToTable(String column, String table) {
		// E.g. "_id" with table "items" is projected as "items._id", for a column name that is
		// ambiguous in a join.
		mProjectionMap.put(column, table + "." + column);
		return this;
	}

	public KTSelectionBuilder groupBy(String groupBy) {
		mGroupBy = groupBy;
		return this;
	}

	/**
	 * Every run needs table() first.
	 */
	private void assertTable() {
		if (mTable == null) {
			throw new IllegalStateException("Table not specified");
		}
	}

	private void mapColumns(String[] columns) {
		for (int i = 0; i < columns.length; i++) {
			final String target = mProjectionMap.get(columns[i]);
			if (target != null) {
				// Columns without a mapping keep their name.
				columns[i] = target;
			}
		}
	}

	public String getSelection() {
		return mSelection.toString();
	}

	public String[] getSelectionArgs() {
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}

	/** Runs the query; the projection (null for all columns) goes through {@link #mapToTable}. */
	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		assertTable();
		if (columns != null) {
			// Cloned so the caller's array keeps the unmapped names.
			columns = columns.clone();
			mapColumns(columns);
		}
		if (mDebugMode) {
			Log.d(TAG, "query(columns=" + Arrays.toString(columns) + ") " + this);
		}
		// With no where clause, the selection is empty and every row is selected; groupBy applies
		// only here.
		return db.query(mTable, columns, getSelection(), getSelectionArgs(), mGroupBy, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		assertTable();
		if (mDebugMode) {
			Log.d(TAG, "update() " + this);
		}
		// With no where clause, every row of the table is updated.
		return db.update(mTable, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		assertTable();
		if (mDebugMode) {
			Log.d(TAG, "delete() " + this);
		}
		// With no where clause, every row of the table is deleted.
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}

	@Override
	public String toString() {
		// Includes the argument values, and is logged in debug mode.
		return "KTSelectionBuilder[table=" + mTable + ", selection=" + getSelection() + ", selectionArgs="
				+ Arrays.toString(getSelectionArgs()) + "]";
	}
}

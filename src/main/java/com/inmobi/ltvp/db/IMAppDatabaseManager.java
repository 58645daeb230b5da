/*
 * Keeps events as JSON text in a single SQLite table until they are uploaded. IMAppEventsQueue
 * inserts one row per event, getEvents hands every row to PayloadBuilder in id order, and
 * deleteEvents removes the ids of a batch once it has been sent.
 */
package com.inmobi.ltvp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.inmobi.ltvp.util.IMAppUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the events as JSON in one SQLite table until they are uploaded.
 */
public class IMAppDatabaseManager extends SQLiteOpenHelper {
	private static final String TABLE = "events";
	private static IMAppDatabaseManager instance;

	private IMAppDatabaseManager(Context context) {
		super(context, "im_ltvp_events.db", null, 1);
	}

	/**
	 * Synchronized so that two threads cannot each build an instance; the first call reads the
	 * context from IMAppUtils, so IMAppUtils.setContext has to come before it.
	 */
	public static synchronized IMAppDatabaseManager getInstance() {
		if (instance == null)
			instance = new IMAppDatabaseManager(IMAppUtils.getContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, ids are never reused, so ordering by id gives insertion order.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertEvent(String event) {
		ContentValues values = new ContentValues();
		values.put("event", event);
		// A failed insert throws here, and IMAppEventsQueue catches and logs it.
		getWritableDatabase().insertOrThrow(TABLE, null, values);
	}

	/**
	 * @return The stored events by row id, oldest first.
	 */
	public Map<Long, String> getEvents() {
		Map<Long, String> events = new LinkedHashMap<Long, String>();
		// Ordered by id into a LinkedHashMap, so rows 3, 4 and 7 come out in that order.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "event"}, null, null, null, null, "id");
		try {
			while (cursor.moveToNext())
				events.put(cursor.getLong(0), cursor.getString(1));
		} finally {
			cursor.close();
		}
		return events;
	}

	public void deleteEvents(List<Long> ids) {
		SQLiteDatabase db = getWritableDatabase();
		// In one transaction, either all of the ids are deleted or, if one delete throws, none
		// are.
		db.beginTransaction();
		try {
			for (Long id : ids)
				db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}

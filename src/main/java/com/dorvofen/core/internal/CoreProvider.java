/*
 * SQLite store for analytics events, kept in a single event table behind the AnalyticsCache
 * interface. Each operation takes the mLock monitor, opens the database through DatabaseHelper
 * with the Context passed in, does its work, then closes both the database and the helper. No
 * connection therefore stays open between calls. Query results go through
 * convertCursorToEventArrayList into Event lists, and each insert writes the new row id back onto
 * its Event.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Simple sqlite provider
 * 
 */
class CoreProvider implements AnalyticsCache {
	private static final String TAG = "CoreProvider";
	
	private static final String DATABASE_NAME = "dorvofen_core.db";
	/**
	 * Any change in this number, up or down, runs onUpgrade, which drops and recreates the tables,
	 * so every stored event is lost.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Used only as the monitor for the synchronized blocks; autoboxing true yields the shared
	 * Boolean.TRUE instance, so every CoreProvider locks on the same object.
	 */
	private final Boolean mLock = true;
	
	/**
	 * Both fields are null between operations; openDatabase fills them and closeDatabase clears
	 * them again.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
			
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY,endpoint TEXT,body TEXT,event_type INTEGER,session_id TEXT);");
		}
	
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A downgrade runs the same drop-and-recreate path as an upgrade, so the schema is
			// rebuilt in both directions.
			onUpgrade(db, oldVersion, newVersion);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drop all tables and recreate the schema
			db.execSQL("DROP TABLE IF EXISTS analytics");
			// Tables from older schemas are dropped as well, so an upgrade from any earlier
			// version leaves only the event table.
			db.execSQL("DROP TABLE IF EXISTS core_service_task");
			db.execSQL("DROP TABLE IF EXISTS event");

			onCreate(db);
		}	
	}
	
	/**
	 * Builds a parameterized INSERT with one placeholder per column; for example,
	 * createInsert("event", "a", "b") gives "INSERT INTO event (a ,b) VALUES(  ? , ?)". Names are
	 * pasted in as given, without quoting.
	 */
	public static String createInsert(final String tableName, final String ... columns) {
		
		if (tableName == null || columns == null || columns.length == 0) {
			throw new IllegalArgumentException();
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("INSERT INTO ").append(tableName).append(" (");
		
		for (String column : columns) {
			sb.append(column).append(" ,");
		}
		
		// Removes the trailing " ," left by the loop; the guard above ensures there is at least
		// one column to trim after.
		sb.delete(sb.length() - 2, sb.length());
		
		sb.append(") VALUES( ");
		
		for (int i = 0; i < columns.length; i++) {
			sb.append(" ? ,");
		}
		
		sb.delete(sb.length() - 2, sb.length());
		
		sb.append(")");

		return sb.toString();
	}
	
	private void closeDatabase() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}

		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}	
	
	/**
	 * A null cursor gives null, and a cursor with no rows gives an empty list.
	 */
	public static ArrayList<Event> convertCursorToEventArrayList(final Cursor cursor) {
		ArrayList<Event> events = null;
		
		if (cursor != null) {
			events = new ArrayList<Event>();
			for (cursor.moveToFirst(); ! cursor.isAfterLast(); cursor.moveToNext()) {
				events.add(new Event(cursor));
			}						
		}
		
		return events;
	}	
	
	/**
	 * Creates the helper and database only when they are missing, so it does nothing if the
	 * database is already open.
	 */
	private void openDatabase(Context context) {
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(context);
		}
		if (mDb == null) {
			mDb = mDbHelper.getWritableDatabase();
		}
	}

	@Override
	public int deleteAll(Context context) {
		
		synchronized(mLock) {
			
			int deletedRows = 0;
			
			openDatabase(context);
			
			// A null where clause deletes every row, and the return value counts them.
			deletedRows = mDb.delete("event", null, null);
			
			closeDatabase();
			
			return deletedRows;
		}		
	}
	
	@Override
	public int deleteEventByIds(Context context, Long[] eventIds) {
		
		synchronized(mLock) {	
			
			openDatabase(context);
			
			// The ids are inlined as a comma list; for example, {3, 7} gives "_id IN (3, 7)".
			String where = "_id IN (" + TextUtils.join(", ", eventIds) + ")";
			
			final int deletedRows = mDb.delete("event", where, null);
			
			closeDatabase();
			
			return deletedRows;
		}
	}

	@Override
	public ArrayList<Event> getAllEvents(Context context) {
		
		synchronized(mLock) {
			
			openDatabase(context);
			
			final Cursor cursor = mDb.query(
										"event", 
										Contracts.EventEntry.PROJECTION, 
										null, 
										null, 
										null, 
										null, 
										null);
			
			final ArrayList<Event> events = convertCursorToEventArrayList(cursor);
			
			cursor.close();
	
			closeDatabase();
			
			return events;
		}
	}

	@Override
	public ArrayList<Event> getAllEventsByType(Context context, int eventType) {

		synchronized(mLock) {

			ArrayList<Event> events = null;
			
			openDatabase(context);
		
			// With no wildcard in the argument, LIKE matches only rows whose event_type text
			// equals the number, so 5 matches 5 but not 15.
			String selection = "event_type LIKE ?";
			
			String[] selectionArgs = { String.valueOf(eventType) };
	
			final Cursor cursor = mDb.query( 	
										"event", 
										Contracts.EventEntry.PROJECTION, 
										selection, 
										selectionArgs, 
										null, 
										null, 
										null);
			
			events = convertCursorToEventArrayList(cursor);

			cursor.close();
			
			closeDatabase();
			
			return events;
		}
	}

	@Override
	public Event getEventById(Context context, long eventId) {

		synchronized(mLock) {

			openDatabase(context);
			
			String selection = "_id LIKE ?";
			
			String[] selectionArgs = { String.valueOf(eventId) };
	
			Cursor cursor = mDb.query("event", 
					Contracts.EventEntry.PROJECTION, 
					selection, selectionArgs, null, null, null);
			
			// No row with that id gives null.
			Event event = cursor.moveToFirst() ? new Event(cursor) : null;
			
			// A missing id gives null rather than an Event.
			cursor.close();
			
			closeDatabase();

			return event;
			
		}
	}

	@Override
	public long getEventsSize(Context context) {

		synchronized(mLock) {

			openDatabase(context);
	
			SQLiteStatement compiledCount = mDb.compileStatement("SELECT COUNT(*) FROM event");
			long size = compiledCount.simpleQueryForLong();
			compiledCount.close();
	
			closeDatabase();
			
			return size;
			
		}
	}

	@Override
	public ArrayList<Event> getFirstNEvents(Context context, int limit) {
		// A limit of zero or less returns an empty list without taking the lock or opening the
		// database.
		if (limit < 1) {
			return new ArrayList<Event>();
		} 
	
		synchronized(mLock) {

			ArrayList<Event> events = null;
			
			openDatabase(context);
	
			// The limit is an int, so concatenating it adds only digits to the query.
			String query = Contracts.EventEntry.getSelectAllQueryBase() + " LIMIT " + limit;
	
			final Cursor cursor = mDb.rawQuery(query, null);
			
			events = convertCursorToEventArrayList(cursor);
			
			cursor.close();
			
			closeDatabase();
			return events;
	
		}
	}

	@Override
	public long insertEvent(Context context, Event event) {
		long dbId = -1;
		
		synchronized (mLock) {
			openDatabase(context);
			// insert returns -1 on failure, and that -1 is stored on the event as well.
			dbId = mDb.insert("event", null, event.toContentValues());
			event.setDbId(dbId);
			closeDatabase();
		}
		
		return dbId;
	}

	@Override
	public long[] insertEvents(Context context, ArrayList<Event> events) {
		// Both null and empty input return an empty array and leave the database untouched.
		if (events == null) {
			return new long[0];
		} 
		int length = events.size();
		
		if (length == 0) {
			return new long[0];
		}
		
		long[] dbRowIds = new long[length];
		
		synchronized (mLock) {
		
			openDatabase(context);
			
			String insertStatement = 
					CoreProvider.createInsert(
							"event",
							"endpoint",
							"body",
							"event_type",
							"session_id"
					);
			
			// The statement is compiled once and reused for each row, with clearBindings resetting
			// it between rows.
			SQLiteStatement compiledInsert = mDb.compileStatement(insertStatement);
			
			// All rows go in one transaction: without setTransactionSuccessful, endTransaction
			// rolls back every insert made in this batch.
			mDb.beginTransaction();
			
			try {
				
				for (int i = 0; i < length; i++) {

					final Event event = events.get(i);
					
					compiledInsert.clearBindings();

					// bindString rejects null, so the endpoint, body and session id of each event
					// must be non-null.
					compiledInsert.bindString(1, event.getEndpoint());
					compiledInsert.bindString(2, event.getBody());
					compiledInsert.bindLong(3, event.getEventType());
					compiledInsert.bindString(4, event.getSessionId());					
					
					long id = compiledInsert.executeInsert();
					
					dbRowIds[i] = id;
					event.setDbId(id);
				}
				
				mDb.setTransactionSuccessful();	
				
			} 
			finally {
				mDb.endTransaction();
				compiledInsert.close();
			}
			
			closeDatabase();
		}
		
		return dbRowIds;
	}

}

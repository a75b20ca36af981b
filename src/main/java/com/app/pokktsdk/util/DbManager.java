/*
 * Stores transaction, offer and notification rows through the DataBase helper, with each public
 * method opening its own connection, querying by key to choose between insert and update, and
 * closing the cursor and connection in finally. Failures are rethrown as PokktException. An
 * android SQLException gets the database-open description, and any other exception gets a
 * description specific to the table. addOrUpdateOffer also deletes cached media files when an
 * offer's URL changes, and it delegates new rows to addOffer, which opens a second DataBase while
 * the caller's is still open.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.model.Store;

import java.io.File;

/**
 * This class contains DB related functions
 */
public class DbManager {
	
	/**
	 * Stores one transaction row per transaction id. A second call with an id already in
	 * tbl_transaction inserts nothing; when the offer has led to the store, it marks the row an
	 * app install.
	 */
	public static void add(Context context, Store store, String status) throws PokktException {
		DataBase dataBase = new DataBase(context);
		Cursor cursor = null;
		try {
			dataBase.open();
			// check for dup transaction
			cursor = dataBase.query("tbl_transaction", 0, "t_id=?",
					new String[] { store.getTransactionId() }, null, null, null);
            // Returning here skips the insert, so the points, status and package of a repeated
            // transaction are never written. Only item_type can change on a repeat.
            if(cursor!=null && cursor.getCount()>0) {
            	Logger.e("alert fetch returned no count!!");
            	if (store.getAppInstall())
            		dataBase.update("tbl_transaction", new String[] { "item_type" }, new String[] { "0" }, "t_id=?", new String[] { store.getTransactionId() });
            	return;
            }
			
			// App install takes precedence over webdirect: a store with both flags true is stored
			// as "0", and one with neither is stored as "2".
			String itemType = null;
			if (store.getAppInstall()) {
				itemType = "0";
			} else if (store.getWebdirect()) {
				itemType = "1";
			} else {
				itemType = "2";
			}
			// insert receives no column names, so the position in this array alone decides which
			// column each value lands in.
			String[] values = { 
					store.getTransactionId(), 
					store.getPoints(),
					itemType, 
					store.getAppInstalledType(),
					store.getPackageInstall(), 
					status
			};
			for (int i = 0; i < values.length; i++) {
				Logger.e("addToQue : values[" + i + "] : " + values[i]);
			}
			dataBase.insert("tbl_transaction", 0, values);
			Logger.e("addToQue : createAlert called");
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			throw new PokktException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(ErrorCode.ERROR_TRANSACTION_TABLE_INSERT.getErrorDescription());
		} finally {
			// The cursor is closed before the connection it was read from.
			if (cursor != null) {
				cursor.close();
			}
			dataBase.close();
		}
	}
	
	/**
	 * Inserts a new tbl_offer row whose use time is the current time in milliseconds and returns
	 * what DataBase.insert returns. addOrUpdateOffer passes the downloaded file name in exactly
	 * one of videoFileName or imageFileName and null in the other.
	 */
	private static long addOffer(Context context, String offerID,
			String expiryDays, String videoUrl, 
			String videoFileName, String imageFileName) throws PokktException {
		DataBase dataBase = new DataBase(context);
		long result = 0;
		try {
			dataBase.open();
			String[] values = { 
					offerID, 
					Long.toString(System.currentTimeMillis()),
					expiryDays, 
					videoUrl,
					videoFileName,
					imageFileName
			};
			for (int i = 0; i < values.length; i++) {
				Logger.e("add To Offer Table : values[" + i + "] : " + values[i]);
			}
			result = dataBase.insert("tbl_offer", 1, values);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			throw new PokktException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(ErrorCode.ERROR_OFFER_TABLE_INSERT.getErrorDescription());
		} finally {
			dataBase.close();
		}
		return result;
	}
	
	/**
	 * Writes the notification's 14 fields, updating every column of the row that has the same
	 * notification id or inserting a new row when none exists.
	 */
	public static void addOrUpdateNotification(Context context,
			PokktNotification pokktNotification) throws PokktException {
		DataBase dataBase = new DataBase(context);
		Cursor cursor = null;
		try {
			dataBase.open();
			String[] values = { 
					pokktNotification.getId(), 
					pokktNotification.getAppId(),
					pokktNotification.getHeader(),
					pokktNotification.getBody(),
					pokktNotification.getImageUrl(),
					pokktNotification.getImageLocalPath(),
					pokktNotification.getUUID(), 
					pokktNotification.getTimeStamp(),
					pokktNotification.getUpdatedTime(),
					pokktNotification.getRepeatBy(),
					pokktNotification.getFrequency(),
					pokktNotification.getDates(),
					pokktNotification.getHour(),
					pokktNotification.getDays()
			};
			for (int i = 0; i < values.length; i++) {
				Logger.i("add To Notification Table : values[" + i + "] : "	+ values[i]);
			}
			cursor = dataBase.query("tbl_notification", 2,
					"notification_id=?", new String[] { pokktNotification.getId() }, null, null, null);
			if(cursor!=null && cursor.getCount() >0) {
				Logger.i("Updating Transaction Table All values for "+pokktNotification.getId());
				// The column names here must stay in the same order as the values array, because
				// update pairs them by position, including notification_id, which is rewritten
				// with its own value.
				dataBase.update(
						"tbl_notification",
						new String[] { "notification_id", "app_id", "header", "body",
								"image_url", "image_local_path", "uuid", "timestamp",
								"update_time", "repeat_by", "frequency", "dates",
						"hour", "days" }, values, "notification_id=?",
						new String[] { pokktNotification.getId() });
			} else {
				dataBase.insert("tbl_notification", 2, values);
			}
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			throw new PokktException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(ErrorCode.ERROR_NOTIFICATION_TABLE_INSERT.getErrorDescription());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dataBase.close();
		}
	}

	/**
	 * Records a downloaded video or image for an offer. An existing row is refreshed, and a new
	 * row is created through addOffer. The return value is that of DataBase.update or
	 * DataBase.insert.
	 */
	public static long addOrUpdateOffer(Context context, 
			String offerID, 	String expiryDays, String videoUrl,
			String fileName, DownloadType downloadType) throws PokktException {
		DataBase dataBase = new DataBase(context);
		Cursor cursor = null;
		long result;
		try {
			dataBase.open();
			// Check for Duplicate Offer ID
			cursor = dataBase.query("tbl_offer", 1,
					"offer_id=?", new String[] { offerID }, null, null, null);
			// If found in DB
			if (cursor != null && cursor.getCount() > 0) {
				Logger.e("Offers count: " + cursor.getCount());
				// If duplicate rows exist, only the first one is compared and used for file
				// cleanup, while the update below touches all of them.
				cursor.moveToFirst();
				if(!videoUrl.equalsIgnoreCase(cursor.getString(cursor
						.getColumnIndex("url")))) {
					String videoFileName = cursor.getString(cursor
						.getColumnIndex("video_file_name"));
					String imageFileName = cursor.getString(cursor
							.getColumnIndex("image_file_name"));
					if(PokktUtils.hasValue(videoFileName)) {
						FileUtils.deleteFiles(new File(videoFileName));
						Logger.e("Deleted file: "+videoFileName+"for offer id: "
						+offerID);
					}
					if(PokktUtils.hasValue(imageFileName)) {
						FileUtils.deleteFiles(new File(imageFileName));
						Logger.e("Deleted file: "+imageFileName);
					}
				}
				// Only the file column matching downloadType is rewritten. The other column keeps
				// its stored name even when the branch above has just deleted that file.
				if(downloadType == DownloadType.VIDEO_DOWNLOAD) {
					result = dataBase.update("tbl_offer", new String[] { 
						"use_date", 
						"video_file_name",
						"url",
						"expiry_days" 
					},	new String[] { 
						Long.toString(System.currentTimeMillis()), 
						fileName,
						videoUrl, 
						expiryDays
					}, 
					"offer_id=?",	new String[] { offerID });
				} else {
					result = dataBase.update("tbl_offer", new String[] { 
						"use_date", 
						"image_file_name",
						"url",
						"expiry_days" 
					},	new String[] { 
						Long.toString(System.currentTimeMillis()), 
						fileName,
						videoUrl, 
						expiryDays
					}, 
					"offer_id=?",	new String[] { offerID });
				}
			} else {
				// No stored row: addOffer opens its own connection while this one stays open.
				if(downloadType==DownloadType.VIDEO_DOWNLOAD) {
					result = addOffer(context, offerID, 
						expiryDays, videoUrl, fileName, null);
				} else {
					result = addOffer(context, offerID, 
							expiryDays, videoUrl, null, fileName);
				}
			}
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			throw new PokktException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(ErrorCode.ERROR_OFFER_TABLE_UPDATE.getErrorDescription());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dataBase.close();
		}
		return result;
	}
	
}

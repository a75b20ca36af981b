/*
 * Runs three kinds of work, chosen by the intent action, on the worker thread that IntentService
 * uses to handle one intent at a time. PULL_NOTIFICATION fetches the notification list from the
 * server, reconciles it with tbl_notification, finds or downloads images and hands each new or
 * changed notification to NotificationScheduler. SCHEDULE_NOTIFICATION, fired by those alarms,
 * loads the stored row, applies hourly and daily limits, posts the system notification and reports
 * it as shown. CLICKED_NOTIFICATION, fired by a tapped notification, brings up the app's launch
 * activity unless the app is already in the foreground, and reports the click. State is shared
 * through the database table, the persistent store's counters and credentials, and the armed
 * alarms.
 */
package com.app.pokktsdk.notification;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktNotificationEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.NotificationEventInfo;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.tasks.SendNotificationEventTask;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Pulls, shows and handles clicks on notifications.
 */
public class NotificationService extends IntentService {

	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public NotificationService() {
		super("PokktNotificationService");
	}

	/**
	 * Every call advances the stored counters, so it is called only when a stored notification is
	 * about to be shown. The first call in a new hour or day resets the hourly count to 0, so the 7th
	 * call in that hour returns true (6 > 5). The daily count advances only when the hourly check
	 * passes, and the 62nd such call in a day returns true (61 > 60).
	 */
	private boolean isExceedingNotificationLimit() {
		boolean isExceeding = false;
		Calendar calendar = Calendar.getInstance();
		// The day of the year with its year, so that the same date in another month is another day
		int currentDate = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		// The last day, last hour and both counts persist in the store across service runs.
		int lastDate = PokktStorage.getStore(this).getLastday();
		int notificationCount = PokktStorage.getStore(this).getDailyCount();

		int lastHour = PokktStorage.getStore(this).getLastHour();
		int notificationHourlyCount = PokktStorage.getStore(this)
				.getHourlyCount();

		// The same hour on the same day continues the count; any other hour, or the same hour on
		// another day, restarts it at 0 and records the hour.
		if (currentHour == lastHour && currentDate == lastDate) {
			PokktStorage.getStore(this).setHourlyCount(
					(notificationHourlyCount + 1));
		} else {
			PokktStorage.getStore(this).setLastHour(currentHour);
			PokktStorage.getStore(this).setHourlyCount(0);
		}
		// Reads back the value just written, so the count includes this call.
		if (PokktStorage.getStore(this).getHourlyCount() > 5) {
			Logger
					.e("Trying to schedule more than 5 notification in one hour");
			isExceeding = true;
		} else {

			// Only reached when the hourly check passes; this is also the only place lastDay is
			// recorded.
			if (currentDate == lastDate) {
				PokktStorage.getStore(this).setDailyCount(
						(notificationCount + 1));
			} else {
				PokktStorage.getStore(this).setLastDay(currentDate);
				PokktStorage.getStore(this).setDailyCount(0);
			}
			if (PokktStorage.getStore(this).getDailyCount() > 60) {
				Logger.e("Trying to schedule more than 64 notification in one day");
				isExceeding = true;
			}
		}
		return isExceeding;
	}

	/**
	 * Loads one stored notification by id, posts it, re-arms monthly ones and sends a shown event;
	 * a missing row is only logged.
	 */
	private void showNotification(String notificationId) {

		Logger.i("Show notification");
		DataBase dataBase = new DataBase(this);
		NotificationManager mNotificationManager;

		Cursor cursor = null;
		try {
			dataBase.open();
			// Parameterised selection on notification_id; the finally block closes the cursor and
			// database on every path, including the early return.
			cursor = dataBase.query(
					"tbl_notification",
					2,
					"notification_id=?",
					new String[] { notificationId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {

				// The limit is checked only after a row was found, so unknown ids do not consume
				// the counters.
				if (isExceedingNotificationLimit()) {
					return;
				}

				cursor.moveToFirst();

				// Rebuilt from the row's columns; this object also travels as a serializable extra
				// in the click intent.
				PokktNotification notification = new PokktNotification();

				notification
						.setHeader(cursor.getString(cursor
								.getColumnIndex("header")));
				notification
						.setBody(cursor.getString(cursor
								.getColumnIndex("body")));
				notification
						.setImageLocalPath(cursor.getString(cursor
								.getColumnIndex("image_local_path")));
				notification
						.setId(cursor.getString(cursor
								.getColumnIndex("notification_id")));
				notification
						.setHeader(cursor.getString(cursor
								.getColumnIndex("header")));
				notification
						.setUUID(cursor.getString(cursor
								.getColumnIndex("uuid")));
				notification
						.setTimeStamp(cursor.getString(cursor
								.getColumnIndex("timestamp")));
				// A monthly notification re-arms itself below from these.
				notification.setRepeatBy(cursor.getString(cursor.getColumnIndex("repeat_by")));
				notification.setFrequency(cursor.getString(cursor.getColumnIndex("frequency")));
				notification.setDates(cursor.getString(cursor.getColumnIndex("dates")));
				notification.setHour(cursor.getString(cursor.getColumnIndex("hour")));

				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				ApplicationInfo applicationInfo = getApplicationInfo();
				// Uses the app's own icon as the small icon; auto-cancel removes the notification
				// once tapped.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this).setContentTitle(notification.getHeader())
						.setContentText(notification.getBody()).setSmallIcon(
								applicationInfo.icon).setAutoCancel(true);
				// Stays null when no local path is stored or the file cannot be decoded, leaving
				// the plain text layout.
				Bitmap myBitmap = null;
				if (PokktUtils.hasValue(notification.getImageLocalPath())) {
					myBitmap = BitmapFactory.decodeFile(notification
							.getImageLocalPath());
				}

				if (myBitmap != null) {

					NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle()
							.bigPicture(myBitmap)
							.setBigContentTitle(notification.getHeader())
							.setSummaryText(notification.getBody());
					mBuilder.setStyle(bigStyle);
				}
				// A tap starts this service again with CLICKED_NOTIFICATION; the numeric id as
				// request code plus FLAG_CANCEL_CURRENT gives each notification its own
				// PendingIntent carrying the latest extra.
				Intent intent = new Intent(this, NotificationService.class);
				intent.setAction("com.app.pokktsdk.CLICKED_NOTIFICATION");
				intent.putExtra("NOTIFICATION", notification);
				// A non-numeric id throws here, and the generic catch logs it, so nothing is
				// posted.
				int notificationIntId = Integer.parseInt(notification.getId());
				PendingIntent pintent = PendingIntent.getService(this,
						notificationIntId, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				if (pintent != null) {
					mBuilder.setContentIntent(pintent);
				} else {
					Logger.e("Service intent not found");
				}
				// Posting under the numeric id replaces an earlier notification with the same id;
				// updateNotificationTable cancels by this same id.
				mNotificationManager.notify(notificationIntId, mBuilder
						.build());

				// Monthly alarms are one-shot, so each firing arms the next round for today's
				// date.
				if ("monthly".equalsIgnoreCase(notification
								.getRepeatBy())) {
					NotificationScheduler scheduler = new NotificationScheduler(
							this);
					Calendar calendar = Calendar.getInstance();
					int currentDate = calendar.get(Calendar.DATE);
					scheduler.scheduleRepeatNextMonth(notification,
							"" + currentDate);
				}
				// Event credentials are read from the store.
				PokktConfig config = new PokktConfig();
				config.setApplicationId(PokktStorage.getStore(this)
						.getApplicationId());
				config.setSecurityKey(PokktStorage.getStore(this)
						.getSecurityKey());
				NotificationEventInfo notificationEventInfo = new NotificationEventInfo();
				notificationEventInfo
						.setEventType(PokktNotificationEvents.NOTIFICATION_SHOWN);
				notificationEventInfo.setNotificationId(notification.getId());
				notificationEventInfo.setNotificationUUID(notification
						.getUUID());
				notificationEventInfo.setNotificationTimestamp(notification
						.getTimeStamp());
				(new SendNotificationEventTask(this, config,
						null)).execute(notificationEventInfo);
			} else {
				Logger.e("Notification not found");
			}
		} catch (SQLException sQLException) {
			// An SQLException is reported with the database-open error description.
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception exception) {
			Logger.printStackTrace(exception);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dataBase.close();
		}
	}

	/**
	 * Records the image path both on the object, which scheduleNotification then receives, and in
	 * the row's image_local_path column, which showNotification reads later.
	 */
	private void updateLocalImagePath(Context context,
			PokktNotification notification, String localPath) {
		DataBase dataBase = new DataBase(context);
		try {
			notification.setImageLocalPath(localPath);
			dataBase.open();
			dataBase.update("tbl_notification",
					new String[] { "image_local_path" },
					new String[] { localPath },
					"notification_id=?",
					new String[] { notification.getId() });
		} catch (SQLException sQLException) {
			Logger.printStackTrace(sQLException);
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception exception) {
			Logger.printStackTrace(exception);
		} finally {
			dataBase.close();
		}
	}

	/**
	 * Reconciles stored rows with the fetched list and leaves in the list only new or changed
	 * notifications, which the caller then schedules. An empty list returns at once, so stored
	 * rows and their alarms remain.
	 */
	private void updateNotificationTable(
			List<PokktNotification> pokktNotifications) {
		/**
		 * update notification table
		 */
		if (!pokktNotifications.isEmpty()) {
			DataBase dataBase = new DataBase(this);
			Cursor cursor = null;
			try {
				dataBase.open();
				NotificationScheduler scheduler = new NotificationScheduler(
						this);

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Reads every stored row.
				cursor = dataBase.query("tbl_notification",
						2, null,
						null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						String notificationIdInDb = cursor
								.getString(cursor
										.getColumnIndex("notification_id"));
						String notificationUpdateTimeInDb = cursor
								.getString(cursor
										.getColumnIndex("update_time"));

						int notificationIntId = Integer
								.parseInt(notificationIdInDb);
						boolean toBeDeleted = true;
						// Ids are matched case-insensitively.
						for (PokktNotification notification : pokktNotifications) {

							if (notification.getId().equalsIgnoreCase(
									notificationIdInDb)) {
								// A newer server update_time clears the posted notification and
								// its alarms; the entry stays in the list so it is rewritten and
								// rescheduled.
								if (Long.parseLong(notification.getUpdatedTime()) > Long
										.parseLong(notificationUpdateTimeInDb)) {

									mNotificationManager
											.cancel(notificationIntId);
									scheduler
											.cancelScheduledNotifications(notificationIdInDb);
								} else {
									// Unchanged entries are dropped from the list so they are
									// neither rewritten nor rescheduled; the break right after
									// ends the for-each before it reads the modified list.
									pokktNotifications.remove(notification);
								}
								toBeDeleted = false;
								break;
							}
						}
						// Rows the server no longer returns are deleted, along with their alarms
						// and any posted notification.
						if (toBeDeleted) {
							dataBase.delete(
									"tbl_notification",
									"notification_id=?",
									new String[] { notificationIdInDb });
							scheduler
									.cancelScheduledNotifications(notificationIdInDb);
							mNotificationManager.cancel(notificationIntId);
						}
					} while (cursor.moveToNext());
				}
				/**
				 * insert remaining pokktnotifications in db
				 */
				for (PokktNotification pokktNotification : pokktNotifications) {
					// Writes each remaining (new or changed) notification through DbManager.
					DbManager.addOrUpdateNotification(this, pokktNotification);
				}
			} catch (Exception exception) {
				// A parse failure of an id or time stops reconciliation part-way and skips the
				// writes above.
				Logger.e(exception.getMessage());
				Logger.printStackTrace(exception);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dataBase.close();
			}
		}
	}

	/**
	 * Builds the pull request's query string: app_id and os_id first, then the package's own
	 * request parameters. Any failure is rethrown as a checked exception with a fixed message.
	 */
	public String getAsRequestString(Context context, PokktConfig pokktConfig)
			throws PokktException {
		try {
			PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);
			StringBuilder sb = new StringBuilder();

			HttpUtils.appendRequestParam(sb, "app_id=", pokktConfig
					.getApplicationId());
			HttpUtils.appendRequestParam(sb, "&os_id=",
					PokktPackage.getPokktPackage().deviceId);

			return sb.append(
					PokktPackage.getPokktPackage().getAsRequestString(
							pokktConfig)).toString();
		} catch (Exception exception) {
			Logger.printStackTrace(exception);
			throw new PokktException("Invalid data in Pull Notification Request !");
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.i("Service  Created");
		try {
			if (intent != null && intent.getAction() != null && intent.getAction()
					.equalsIgnoreCase("com.app.pokktsdk.CLICKED_NOTIFICATION")) {
				// Click handling runs whether or not the notification extra is present.
				Logger.i("Notification Clicked !");
				ApplicationInfo applicationInfo = getApplicationInfo();
				String packageName = applicationInfo.packageName;
				boolean isBackground = true;
				Intent launchIntent = getPackageManager()
						.getLaunchIntentForPackage(packageName);
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// Looks for a running process whose package list includes this app; finding none
				// means the app is not running.
				List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
				ActivityManager.RunningAppProcessInfo appProcess = null;

				for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcesses) {
					String[] packagesArr = runningAppProcessInfo.pkgList;
					for (String pck : packagesArr) {
						if (pck.equalsIgnoreCase(packageName)) {
							isBackground = false;
							appProcess = runningAppProcessInfo;
							break;
						}
					}
					if (!isBackground) {
						break;
					}
				}

				// The launch activity is started when the app is not running or its process is not
				// in the foreground; in the foreground nothing is opened.
				if (isBackground) {
					if (launchIntent != null) {
						NotificationService.this.startActivity(launchIntent);
					} else {
						Logger.e("Main Application Intent not found !");
					}
				} else {
					Logger.i("appProcess.importance "
							+ appProcess.importance);
					if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						if (launchIntent != null) {
							NotificationService.this.startActivity(launchIntent);
						} else {
							Logger.e("Main Application Intent not found !");
						}
					} else {
						Logger.i("Application is running the foreground UI");
					}
				}

				// The object attached by showNotification; only its id, UUID and timestamp are
				// sent.
				PokktNotification notification = (PokktNotification) intent.getSerializableExtra("NOTIFICATION");
				if (notification != null) {
					NotificationEventInfo notificationEventInfo = new NotificationEventInfo();
					notificationEventInfo
							.setEventType(PokktNotificationEvents.NOTIFICATION_CLICKED);
					notificationEventInfo.setNotificationId(notification
							.getId());
					notificationEventInfo.setNotificationUUID(notification
							.getUUID());
					notificationEventInfo.setNotificationTimestamp(notification
							.getTimeStamp());
					PokktConfig config = new PokktConfig();
					config.setApplicationId(PokktStorage.getStore(this)
							.getApplicationId());
					config.setSecurityKey(PokktStorage.getStore(this)
							.getSecurityKey());
					(new SendNotificationEventTask(NotificationService.this,
							config, null)).execute(notificationEventInfo);
				} else {
					Logger.e("Could not find the pokkt notification !");
				}
			} else if (intent != null && intent.getAction() != null && intent
					.getAction().equalsIgnoreCase("com.app.pokktsdk.PULL_NOTIFICATION")) {
				try{
					// Without a stored application id, no request is built; the throw lands in the
					// catch below.
					if(!PokktUtils.hasValue(PokktStorage.getStore(this).getApplicationId())){
						throw new PokktException("Invalid Application");
					}
					final NotificationScheduler scheduler = new NotificationScheduler(
							this);
					PokktConfig config = new PokktConfig();
					config.setApplicationId(PokktStorage.getStore(this)
							.getApplicationId());
					config.setSecurityKey(PokktStorage.getStore(this)
							.getSecurityKey());
					String notificationUrl = "https://notifications.example/api/notification/getNotifications?"
							+ getAsRequestString(this, config);
					Logger.e("Notification get request url "
							+ notificationUrl);
					// A GET request; an empty response leaves stored notifications and alarms
					// untouched.
					final String resp = HttpUtils
							.reqGet(notificationUrl);

					if (PokktUtils.hasValue(resp)) {
						final List<PokktNotification> pokktNotifications = Parser
								.parseNotification(resp, this);

						// After this call the list holds only new or changed notifications.
						updateNotificationTable(pokktNotifications);

						for (final PokktNotification notification : pokktNotifications) {
							// Either outcome of the image download schedules the notification;
							// success first records the downloaded file's path.
							TaskCallback callback = new TaskCallback() {

								@Override
								public void success(Context context, PokktConfig config,
										String[] localPaths) {
									updateLocalImagePath(context, notification,
											localPaths[0]);
									scheduler
											.scheduleNotification(notification);
								}

								@Override
								public void failure(Context context, PokktConfig config,
										String[] paths) {
									scheduler
											.scheduleNotification(notification);
								}
							};
							// The local path is derived from the image URL, inside a folder
							// specific to the application id.
							if (PokktUtils.hasValue(notification.getImageUrl())) {
								String imageLocalPath = FileUtils.getFileName(
										this, notification.getImageUrl()
												.trim(), FileUtils
												.getNotiImageFolderName(config
														.getApplicationId()),
										false,
										"POKKT");

								// Reuse the image if it was already downloaded
								if (FileUtils.getAllFiles(
										this, FileUtils.getNotiImageFolderName(config
												.getApplicationId()))
										.contains(imageLocalPath.substring(
												imageLocalPath.lastIndexOf("/") + 1)
												.trim())) {
									updateLocalImagePath(this, notification,
											imageLocalPath);
									scheduler
											.scheduleNotification(notification);
								} else {
									// Otherwise the download runs, and scheduling waits for the
									// callback.
									DownloaderInfo downloaderInfo = new DownloaderInfo();
									downloaderInfo
											.setUrl(notification.getImageUrl());
									downloaderInfo
											.setDownLoadType(DownloadType.NOTIFICATION_IMAGE_DOWNLOAD);
									(new DownloadTask(this, config, callback)).execute(downloaderInfo);
								}
							} else {
								scheduler
										.scheduleNotification(notification);
							}
						}
					}
				}catch (Exception exception){
					Logger.printStackTrace(exception);
				}
			} else if (intent != null && intent.getAction() != null && intent
					.getAction().equalsIgnoreCase("com.app.pokktsdk.SCHEDULE_NOTIFICATION")) {
				// NotificationScheduler puts this extra on each SCHEDULE_NOTIFICATION alarm
				// intent.
				String notificationId = intent
						.getStringExtra("NOTIFICATION_ID");
				if (PokktUtils.hasValue(notificationId)) {
					showNotification(notificationId);
				} else {
					Logger
							.e("Notification id not found in scheduled notification");
				}
			}
		} catch (Exception exception) {
			// A failure in any branch is logged, and the intent is dropped.
			Logger.printStackTrace(exception);
		}
    }

}

/*
 * Turns a notification's repeat rule into AlarmManager alarms that start NotificationService with
 * the SCHEDULE_NOTIFICATION action, and cancels those alarms again. All of them share the action,
 * the service class and the numeric notification id as request code. The base alarm's data is the
 * bare id, while each weekday or monthly-date alarm's data is the id plus "#" and that entry,
 * which is how the cancel loop finds them. scheduleNotification arms the first alarms,
 * scheduleRepeatNextMonth re-arms one monthly date after it fires, and scheduleNotificationPull
 * arms the separate periodic PULL_NOTIFICATION alarm.
 */
package com.app.pokktsdk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import java.util.Calendar;

/**
 * Schedules and cancels notification alarms.
 */
public class NotificationScheduler {

	/**
	 * Used for every system service lookup and as the owner of each PendingIntent built here.
	 */
	private Context context;

	public NotificationScheduler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Cancels the base alarm and every per-entry alarm of one id; Integer.parseInt throws
	 * NumberFormatException for a non-numeric id, and this method lets it propagate to the caller.
	 */
	public void cancelScheduledNotifications(String notificationId) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationService.class);
		intent.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
		intent.setData(Uri.parse(notificationId));
		Logger.i("Cancelling schedule notification with Id: " + notificationId);
		// Same request code as used when scheduling, so the PendingIntent matches
		PendingIntent pendingIntent = PendingIntent.getService(context,
				Integer.parseInt(notificationId), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		// and the alarm of each listed day (1-7, -1 before a match) or date
		for (int entry = -1; entry <= 31; entry++) {
			// Each pass rebuilds the PendingIntent that alarmFor built when that entry was
			// scheduled, so the cancel matches it by action, component and data.
			alarmManager.cancel(alarmFor(intent, notificationId, entry));
		}
	}

	/**
	 * The alarm of one listed day or date of a notification: its own data keeps it apart from the
	 * others, which AlarmManager would otherwise replace.
	 */
	private PendingIntent alarmFor(Intent intent, String notificationId, int entry) {
		// Copies the intent, keeping its action, component and any NOTIFICATION_ID extra, and
		// replaces only the data; for id 12 and Friday (Calendar.FRIDAY is 6) the data becomes
		// "12#6".
		return PendingIntent.getService(context, Integer.parseInt(notificationId),
				new Intent(intent).setData(Uri.parse(notificationId + "#" + entry)), PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/** Months since the year 0, so that a difference spans the new year. */
	private static int months(Calendar calendar) {
		// For example, December (MONTH 11) of year Y gives 12Y+11 and January of Y+1 gives 12Y+12,
		// so the difference is 1.
		return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
	}

	/**
	 * Arms the alarm for one notification by its repeat-by value. Daily and Weekly use repeating
	 * alarms; Monthly and the fallback use one-shot alarms. Any parse failure is caught and
	 * logged, and that notification stays unscheduled. FLAG_CANCEL_CURRENT means a later schedule
	 * for the same id (for Weekly and Monthly, the same id and listed day or date) replaces the
	 * earlier one.
	 */
	public void scheduleNotification(PokktNotification notification) {
		try {
			final String notificationId = notification.getId();
			AlarmManager alarmManager = (AlarmManager) (context
					.getSystemService(Context.ALARM_SERVICE));
			// Compared case-insensitively; any value other than Daily, Weekly or Monthly,
			// including null, falls to the one-time date branch.
			String repeat_by = notification.getRepeatBy();
			Intent intent = new Intent(context, NotificationService.class);
			intent.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
			// Setting data as notification id to make PendingIntent unique
			intent.setData(Uri.parse(notificationId));
			intent.putExtra("NOTIFICATION_ID", notificationId);
			// The base alarm: Daily and the one-time branch arm it, while Weekly and Monthly
			// replace it with one PendingIntent per entry from alarmFor.
			PendingIntent pendingIntent = PendingIntent.getService(context,
					Integer.parseInt(notificationId), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// Now, in the default time zone; each branch reads the current hour or date from it
			// before moving it to the target hour.
			Calendar calendar = Calendar.getInstance();
			int currentDate, hour;
			Logger.i("Scheduling Notification For : " + repeat_by + "For Id "
					+ notificationId);
			// Check for repeat by if daily / weekly / Monthly / Once
			if ("Daily".equalsIgnoreCase(repeat_by)) {

				// Days between repeats, so the interval is INTERVAL_DAY times this value.
				int frequency = Integer.parseInt(notification.getFrequency());
				hour = Integer.parseInt(notification.getHour());

				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				// The target is today at hour:00:00; when hour equals the current hour that time
				// has already passed, and AlarmManager delivers a past trigger at once.
				if (hour >= currentHour) {
					alarmManager.setRepeating(AlarmManager.RTC, calendar
							.getTimeInMillis(), AlarmManager.INTERVAL_DAY
							* frequency, pendingIntent);
				} else {
					// The hour has gone for today, so the first trigger is pushed one whole
					// interval on: with hour 9, frequency 2 and now 15:00, the first alarm is at
					// 9:00 two days later, then every 2 days.
					alarmManager.setRepeating(AlarmManager.RTC, (calendar
							.getTimeInMillis() + (AlarmManager.INTERVAL_DAY * frequency)),
							AlarmManager.INTERVAL_DAY * frequency,
							pendingIntent);
				}
			} else if ("Weekly"
					.equalsIgnoreCase(repeat_by)) {

				int frequency = Integer.parseInt(notification.getFrequency());
				hour = Integer.parseInt(notification.getHour());
				// Comma-separated weekday names, compared with exact, case-sensitive equals
				// against lowercase English names.
				String days = notification.getDays();
				int targetDay;

				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				// Stays -1 until the first name matches.
				targetDay = -1;
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				if (PokktUtils.hasValue(days)
						) {
					String[] dayArray = days.split(",");
					for (String day : dayArray) {
						if ("monday".equals(day)) {
							// Moves the calendar to that weekday within its current week, keeping
							// the hour, minute and second set above.
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.MONDAY);
							targetDay = Calendar.MONDAY;
						} else if ("tuesday".equals(day)) {
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.TUESDAY);
							targetDay = Calendar.TUESDAY;
						} else if ("wednesday".equals(day)) {
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.WEDNESDAY);
							targetDay = Calendar.WEDNESDAY;
						} else if ("thursday".equals(day)) {
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.THURSDAY);
							targetDay = Calendar.THURSDAY;
						} else if ("friday".equals(day)) {
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.FRIDAY);
							targetDay = Calendar.FRIDAY;
						} else if ("saturday".equals(day)) {
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.SATURDAY);
							targetDay = Calendar.SATURDAY;
						} else if ("sunday".equals(day)) {
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.SUNDAY);
							targetDay = Calendar.SUNDAY;
						}
						// One PendingIntent per weekday, so the listed days of one notification
						// coexist instead of replacing each other.
						pendingIntent = alarmFor(intent, notificationId, targetDay);
						// Calendar.SUNDAY is 1 through SATURDAY 7, so these comparisons order days
						// within a Sunday-first week.
						if (currentDayOfWeek == targetDay) {
							if (hour >= currentHour) {
								// 604800000 ms is seven days, so the alarm repeats every frequency
								// weeks.
								alarmManager
										.setRepeating(
												AlarmManager.RTC,
												calendar.getTimeInMillis(),
												604800000L
														* frequency,
												pendingIntent);
							} else {
								alarmManager.setRepeating(
										AlarmManager.RTC,
										(calendar.getTimeInMillis() + (604800000L * frequency)),
										604800000L
												* frequency, pendingIntent);
							}
						} else if (currentDayOfWeek < targetDay) {
							// Target later in this week, e.g. now Wednesday (4) and Friday (6)
							// listed: the first alarm is this Friday.
							alarmManager.setRepeating(AlarmManager.RTC, calendar
									.getTimeInMillis(),
									604800000L * frequency,
									pendingIntent);
						} else {
							// Target already passed this week, e.g. now Friday and monday listed:
							// this week's Monday is moved frequency weeks on.
							alarmManager.setRepeating(
									AlarmManager.RTC,
									(calendar.getTimeInMillis()
											+ (604800000L * frequency)),
									604800000L * frequency,
									pendingIntent);
						}
					}
				}
			} else if ("Monthly"
					.equalsIgnoreCase(repeat_by)) {
				// Months between repeats.
				int frequency = Integer.parseInt(notification.getFrequency());
				hour = Integer.parseInt(notification.getHour());
				Calendar nextRepeatCalendar;
				int month;
				String dates = notification.getDates();
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				currentDate = calendar.get(Calendar.DATE);
				// Month count of today, captured before any field changes, as the base for every
				// month difference below.
				month = months(calendar);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				if (PokktUtils.hasValue(dates)
						) {
					String[] dateArray = dates.split(",");
					for (String date : dateArray) {
						// A non-numeric entry throws and stops the remaining dates; the outer
						// catch logs it.
						int monthlyDate = Integer.parseInt(date);
						pendingIntent = alarmFor(intent, notificationId, monthlyDate);
						// Calendar is lenient, so a date past the month's end rolls into the next
						// month; the month check below detects that.
						calendar.set(Calendar.DATE, monthlyDate);

						// Candidate for the next round: frequency months from now on the same
						// date. Setting MONTH past December rolls into the next year, which
						// months() accounts for.
						nextRepeatCalendar = Calendar.getInstance();
						nextRepeatCalendar.set(Calendar.MONTH, nextRepeatCalendar.get(Calendar.MONTH) + frequency);
						nextRepeatCalendar.set(Calendar.DATE, monthlyDate);
						nextRepeatCalendar.set(Calendar.HOUR_OF_DAY, hour);
						nextRepeatCalendar.set(Calendar.MINUTE, 0);
						nextRepeatCalendar.set(Calendar.SECOND, 0);

						if (monthlyDate == currentDate) {
							if (hour >= currentHour) {
								alarmManager.set(AlarmManager.RTC, calendar
										.getTimeInMillis(), pendingIntent);
							} else {
								// Armed only when the date exists in the target month: with
								// frequency 1 and date 31, a 30-day next month rolls to the 1st of
								// the month after, the difference becomes 2, and nothing is set.
								if (months(nextRepeatCalendar)
										- month == frequency) {
									alarmManager.set(AlarmManager.RTC,
											nextRepeatCalendar.getTimeInMillis(),
											pendingIntent);
								}
							}
						} else if (monthlyDate > currentDate) {
							// Zero means the date exists this month; on the 10th of a 28-day
							// February, a listed 30 rolls into March, so the next-repeat candidate
							// is used instead.
							if ((months(calendar) - month) == 0) {
								alarmManager.set(AlarmManager.RTC, calendar
										.getTimeInMillis(), pendingIntent);
							} else {
								if (months(nextRepeatCalendar)
										- month == frequency) {
									alarmManager.set(AlarmManager.RTC,
											nextRepeatCalendar.getTimeInMillis(),
											pendingIntent);
								}
							}
						} else {
							// Date already passed this month, so only the next-repeat candidate
							// applies.
							if (months(nextRepeatCalendar) - month == frequency) {
								alarmManager.set(AlarmManager.RTC,
										nextRepeatCalendar.getTimeInMillis(),
										pendingIntent);
							}
						}
					}
				}
			} else {
				// One-time notification: dates holds a single day of the current month, fired at
				// hour:00:00 through the base pendingIntent.
				hour = Integer.parseInt(notification.getHour());
				String dates = notification.getDates();
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				currentDate = calendar.get(Calendar.DATE);

				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				if (PokktUtils.hasValue(dates)
						) {
					int date = Integer.parseInt(dates);
					if (date == currentDate) {
						if (hour >= currentHour) {
							alarmManager.set(AlarmManager.RTC, calendar
									.getTimeInMillis(), pendingIntent);
						} else {
							// A date or hour already past is only logged, and no alarm is set.
							Logger.i("Notification Expired !");
						}
					} else if (date > currentDate) {
						// The date is only moved forward within the current month when it lies
						// after today.
						calendar.set(Calendar.DATE, date);
						alarmManager.set(AlarmManager.RTC, calendar
								.getTimeInMillis(), pendingIntent);
					} else {
						Logger.i("Notification Expired !");
					}
				}
			}
		} catch (Exception exception) {
			// Catches parse failures of the id, frequency, hour or dates; alarms armed before the
			// failure stay armed.
			Logger.printStackTrace(exception);
		}
	}

	public void scheduleNotificationPull() {
		AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
		Intent intent = new Intent(context, NotificationService.class);
		intent.setAction("com.app.pokktsdk.PULL_NOTIFICATION");
		// Request code 0 and the PULL_NOTIFICATION action keep this alarm apart from the
		// per-notification alarms, and FLAG_CANCEL_CURRENT makes a repeat call replace it.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Logger.i("Scheduling now pull notification");
		// With a stored 30, the first pull is 1,800,000 ms from now and later pulls come about
		// that far apart, since inexact repeating lets the system shift them.
		int frequency = PokktStorage.getStore(context)
				.getNotificationFrequency();
		// frequency is in minutes
		alarmManager.setInexactRepeating(AlarmManager.RTC, System
				.currentTimeMillis()
				+ (frequency * 60 * 1000), (frequency * 60 * 1000) , pendingIntent);

	}

	/**
	 * Re-arms one monthly date after its alarm fired, for frequency months after today on that
	 * date; does nothing unless the notification's dates text contains the given date text.
	 */
	public void scheduleRepeatNextMonth(PokktNotification notification, String date) {
		try{
			if (PokktUtils.hasValue(notification.getDates())
				&& notification.getDates().contains(date)) {

				AlarmManager alarmManager = (AlarmManager) (context
						.getSystemService(Context.ALARM_SERVICE));
				int frequency = Integer.parseInt(notification.getFrequency());
				int hour = Integer.parseInt(notification.getHour());
				int monthlyDate = Integer.parseInt(date);
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				// Month count of today, captured before the month is moved.
				int month = months(calendar);

				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)
						+ frequency);
				calendar.set(Calendar.DATE, monthlyDate);

				// The date overflowed the target month (e.g. 31 in a 30-day month), so the month
				// is moved on again by twice the frequency from the month it rolled into.
				if ((months(calendar) - month) != frequency) {
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)
							+ (frequency * 2));
				}
				Intent intent = new Intent(context, NotificationService.class);
				intent.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
				// onHandleIntent reads this extra for SCHEDULE_NOTIFICATION. The numeric id is the
				// request code and the date is in the data, so only this date's alarm is replaced.
				intent.putExtra("NOTIFICATION_ID", notification.getId());
				PendingIntent pendingIntent = alarmFor(intent, notification.getId(), monthlyDate);
				alarmManager.set(AlarmManager.RTC,
						calendar.getTimeInMillis(), pendingIntent);
			}
		}catch (Exception exception){
			// Parse failures of frequency, hour or date leave this date without a next alarm.
			Logger.printStackTrace(exception);
		}
	}
}

/*
 * Robolectric tests of the notification path, driven through AlarmManager's shadow: the pull alarm
 * fetches notifications from PokktRoutes, the scheduler arms one alarm per repeat entry, and
 * firing an alarm runs the service, which shows the notification, re-arms monthly ones and
 * enforces an hourly limit kept in PokktStorage. One test follows a click that relaunches the app
 * in the background and a later pull that drops a withdrawn notification. Two short tests check a
 * one-off alarm's time and the parsing of a noon insert time. alarm, fire and scheduled all read
 * the shared alarms field, so it must be set before they are called.
 */
package com.app.pokktsdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.app.pokktsdk.PokktHarness;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktStorage;
import com.talmezo.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PokktRoutes;

/** Notifications pulled, scheduled by their repeat kind, shown within the rate limit, clicked. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends PokktHarness {

    /**
     * It is set in each test once the context is known, and the helpers below read it.
     */
    private ShadowAlarmManager alarms;

    @Test
    public void pulledNotificationsAreScheduledByKindShownWithinTheLimitAndOpenTheApp() throws Exception {
        // Without a campaign the video flow caches nothing, which keeps its alarms and requests
        // out of the way.
        PokktRoutes.hasCampaign = false; // no video campaign: notification images don't need one
        startGame();
        alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
        fire("com.app.pokktsdk.PULL_NOTIFICATION");
        // Daily and weekly (two days, every two weeks) repeat; monthly (two dates) and once ring once.
        waitFor(() -> scheduled().size() == 6);
        // 86400000 ms is one day and 1209600000 ms is fourteen days; a weekly notice with two days
        // gets two alarms, and a monthly one with two dates gets two one-shot alarms.
        assertEquals("[101 every 86400000, 102 every 1209600000, 102 every 1209600000, 103 once, 103 once, 104 once]", scheduled().toString());

        // The monthly one shows with its picture and is armed again for next month.
        PokktStorage.getStore(host).setLastHour(-1);
        // Monthly alarms carry "id#day" as their data, so today's one is found by its day of
        // month.
        int today = LocalDate.now().getDayOfMonth();
        fire("103#" + today);
        NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(103) != null);
        Notification monthly = shadowOf(notifications).getNotification(103);
        assertEquals("Monthly chest", shadowOf(monthly).getContentTitle());
        assertNotNull(shadowOf(monthly).getBigPicture());
        // Re-arming puts the next ring more than 27 days ahead, so it falls next month and not
        // later today.
        waitFor(() -> alarm("103#" + today) != null && alarm("103#" + today).getTriggerAtMs() > System.currentTimeMillis() + 27 * 86400000L);

        // At most six in an hour: of six more, the last is dropped.
        for (int shown = 2; shown <= 6; shown++) {
            // The monthly notice was the first shown this hour, so these five make shown counts 2
            // through 6.
            fire("101");
            // The lambda needs an effectively final copy of the loop counter.
            final int events = shown;
            // "&event=0" marks a shown event, so its count rises by one for each notice shown.
            waitFor(() -> requests("&event=0").size() == events);
        }
        fire("101");
        // The seventh fire leaves the hourly count at six, which is the limit.
        waitFor(() -> PokktStorage.getStore(host).getHourlyCount() == 6);
        // The pause gives a wrongly sent seventh event time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(6, requests("NotificationEventsTracker/track").size());
        // Had those six been shown at this hour yesterday, today's hour counts anew.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Days are stored as year * 1000 + day of year, so day 40 of year Y is Y040; setting
        // yesterday's value makes this hour's count start over.
        PokktStorage.getStore(host).setLastDay(yesterday.getYear() * 1000 + yesterday.getDayOfYear());
        fire("101");
        waitFor(() -> requests("&event=0").size() == 7);

        // A click, with the app in the background, opens it and is reported.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(new ComponentName(host, HostExample.GameActivity.class));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(new ComponentName(host, HostExample.GameActivity.class), launcher);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.getPackageName(), 1, new String[] {host.getPackageName()});
        // A cached process reads as not in the foreground, the case in which the click must open
        // the app.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        monthly.contentIntent.send();
        // The click starts a service, which Robolectric only runs when asked.
        HostExample.runStartedServices();
        // "&event=1" marks a click event.
        waitFor(() -> requests("&event=1").size() == 1);
        assertEquals(HostExample.GameActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A notification the server no longer lists is dropped with its alarms, the re-armed one too.
        PokktRoutes.withdrawn.add("103");
        fire("com.app.pokktsdk.PULL_NOTIFICATION");
        // Both 103 alarms are gone, and the re-armed monthly one is not counted here because its
        // intent has no SCHEDULE_NOTIFICATION action.
        waitFor(() -> scheduled().size() == 4);
        assertEquals("[101 every 86400000, 102 every 1209600000, 102 every 1209600000, 104 once]", scheduled().toString());
    }

    @Test
    public void oneOffNotificationRingsOnItsDate() {
        PokktNotification once = new PokktNotification();
        once.setId("105");
        once.setHour("23");
        // The date is tomorrow's day of the month, so the next ring is tomorrow at hour 23.
        once.setDates(Integer.toString(LocalDate.now().getDayOfMonth() + 1));
        Context context = RuntimeEnvironment.getApplication();
        new NotificationScheduler(context).scheduleNotification(once);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The trigger is compared in seconds, so any milliseconds in it are ignored.
        assertEquals(LocalDate.now().plusDays(1).atTime(23, 0).atZone(ZoneId.systemDefault()).toEpochSecond(),
                alarm("105").getTriggerAtMs() / 1000);
    }

    @Test
    public void aNotificationInsertedAtNoonKeepsItsTime() throws Exception {
        // The insert time is at hour 12, which must be read as noon on a 24-hour clock.
        String pulled = "[{\"id\":\"106\",\"insertdatetime\":\"2026-01-05 12:30:00\"}]";
        PokktNotification edited = Parser.parseNotification(pulled, RuntimeEnvironment.getApplication()).get(0);
        // The expected value is 12:30 local time as epoch milliseconds, which is the form
        // getUpdatedTime returns as a string.
        assertEquals(LocalDateTime.of(2026, 1, 5, 12, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                Long.parseLong(edited.getUpdatedTime()));
    }

    /** The alarm whose intent has this action or data. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String actionOrData) {
        // The first alarm that matches by action or by data string is returned, and null if none
        // does.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (actionOrData.equals(intent.getAction()) || actionOrData.equals(intent.getDataString())) {
                return alarm;
            }
        }
        return null;
    }

    /** Rings the alarm, and Android runs the service it starts. */
    private void fire(String actionOrData) throws Exception {
        alarms.fireAlarm(alarm(actionOrData));
        // Firing only sends the alarm's PendingIntent; the service it starts runs when HostExample
        // runs the started services.
        HostExample.runStartedServices();
    }

    /** The notifications' alarms as "id every interval" or "id once", sorted. */
    private List<String> scheduled() {
        List<String> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.app.pokktsdk.SCHEDULE_NOTIFICATION".equals(intent.getAction())) {
                // A positive interval marks a repeating alarm, and zero marks a one-shot.
                found.add(intent.getStringExtra("NOTIFICATION_ID") + (alarm.getIntervalMs() > 0 ? " every " + alarm.getIntervalMs() : " once"));
            }
        }
        // Sorting makes the list independent of the order in which the alarms were set.
        Collections.sort(found);
        return found;
    }
}

/*
 * Runs analytics work on background threads inside an Android service, where each start intent is
 * counted and turned into one runnable: a single event send, a batch send, a flush of the cache, a
 * parcelled runnable, or a class built by reflection. Events are written to the analytics cache
 * before sending and deleted only after a successful POST, so a failed send leaves them cached for
 * a later flush. A shared pending list marks events in flight so that flushes and cache trimming
 * skip them. Static counters track outstanding executions, sends, failures and the cached row
 * count. Once the execution count falls to zero, the service schedules its own stop one second
 * later.
 */
package com.dorvofen.core.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dorvofen.core.Config;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SessionData;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.mime.TypedByteArray;

public class CoreService extends Service {
    private static final String TAG = "CoreService";
    /**
     * Upper bound on cached rows; trimming deletes the oldest events beyond it, so a size of 130
     * asks for 30 events.
     */
    private static final int MAX_CACHE_SIZE = 100;

    public static final String ARG_EVENT = "event";
    public static final String ARG_RUN_CLASS = "run_class";
    public static final String ARG_RUN_CLASS_ARGS = "run_class_args";
    public static final String ARG_EVENTS = "events";
    public static final String ARG_FLUSH_EVENTS = "flush_events";
    public static final String ARG_CORE_RUNNABLE = "core_runnable";
    /**
     * Number of start commands whose worker threads have not yet called stop; it is raised in
     * onStartCommand and lowered in stop, both under the class lock.
     */
    private static int mExecutionCount = 0;
    private static int mSuccesfullySentCount = 0;
    private static int mFailedSentCount = 0;
    private static boolean mIsRunning = false;
    /**
     * Running count of cached rows, kept in step by inserts and deletes; -1 means unknown, and
     * trimming then queries the cache for the real size.
     */
    private static int mLastKnownSize = -1;

    private Handler mHandler;
    /**
     * Events currently being sent; null before onCreate and after onDestroy, so helpers copy the
     * field into a local before locking on it.
     */
    private ArrayList<Event> mPendingEvents;

    private void addEventToDatabase(Event event) {
        if(event != null){
            // The insert result is treated as a row id, where -1 means the insert failed and the
            // known size stays unchanged.
            long result = CoreFactory.getAnalyticsCache().insertEvent(getApplicationContext(), event);
            if(result > -1){
                synchronized(CoreService.class){
                    mLastKnownSize++;
                }
            }
        }
    }

    private void addEventsToDatabase(ArrayList<Event> events) {
        if(events == null || events.size() == 0){
            return;
        }

        // Each returned id above -1 counts as one stored row, so two successes out of three
        // inserts raise the known size by two.
        long[] results = CoreFactory.getAnalyticsCache().insertEvents(getApplicationContext(), events);

        if(results != null){
            for(long id : results){
                if(id > -1){
                    synchronized(CoreService.class){
                        mLastKnownSize++;
                    }
                }
            }
        }
    }

    private void addToPendingList(final Event event){
        // The helpers read the list once, as onDestroy may set the field to null at any time.
        final ArrayList<Event> pendingEvents = mPendingEvents;
        if(pendingEvents != null){
            synchronized(pendingEvents){
                pendingEvents.add(event);
            }
        }
    }

    private void addToPendingList(final ArrayList<Event> events){
        final ArrayList<Event> pendingEvents = mPendingEvents;
        if(pendingEvents != null){
            synchronized(pendingEvents){
                pendingEvents.addAll(events);
            }
        }
    }

    public static int getExecutionCount(){
        return mExecutionCount;
    }

    public static int getFailedSentCount(){
        return mFailedSentCount;
    }

    public static int getLastKnownSize(){
        return mLastKnownSize;
    }

    public static int getSuccesfullySentCount(){
        return mSuccesfullySentCount;
    }

    public static boolean isRunning(){
        return mIsRunning;
    }

    /**
     * Each call starts its own thread, so commands run concurrently; the count is raised on the
     * caller's thread before that thread starts, so a stop running on another thread still sees
     * this command as outstanding.
     */
    private void onStartCommand(final Intent intent){
        if(intent != null){
            synchronized(CoreService.class){
                mExecutionCount++;
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The first matching extra wins, checked in this order: single event, event
                    // list, flush flag, parcelled runnable, then class; an intent with none of
                    // them runs nothing but still calls stop.
                    Runnable runnable = null;

                    /*
                     * THESE ARE THE CORE EVENT TYPES!!!!!
                     */
                    if(intent.hasExtra(ARG_EVENT)){
                        PwLog.p(TAG, "prepping single event");

                        runnable = new RunnableSendSingleAnalyticEvent(intent.getParcelableExtra(ARG_EVENT));
                    }else if(intent.hasExtra(ARG_EVENTS)){
                        PwLog.p(TAG, "prepping multiple events");

                        ArrayList<Event> events = intent.getParcelableArrayListExtra(ARG_EVENTS);

                        runnable = new RunnableSendMultipleAnalyticEvents(events);
                    }else if (intent.getBooleanExtra(ARG_FLUSH_EVENTS, false)){
                        PwLog.p(TAG, "prepping flush");

                        runnable = new RunnableFlushAnalyticEvents();
                    }else if (intent.hasExtra(ARG_CORE_RUNNABLE)){
                        PwLog.p(TAG, "prepping core runnable");

                        runnable = (CoreRunnable) intent.getParcelableExtra(ARG_CORE_RUNNABLE);
                    }else if (intent.hasExtra(ARG_RUN_CLASS)){
                        PwLog.p(TAG, "looking for runnable");

                        // The class needs a public constructor taking (Context, Bundle) when args
                        // are given, or (Context) otherwise; the new instance is cast to Runnable.
                        Class<?> clazz = (Class<?>) intent.getSerializableExtra(ARG_RUN_CLASS);

                        try{
                            if(intent.hasExtra(ARG_RUN_CLASS_ARGS)){
                                try{
                                    PwLog.p(TAG, "-looking for runnable with args");
                                    Bundle args = intent.getBundleExtra(ARG_RUN_CLASS_ARGS);

                                    Utils.logBundle(TAG, args);

                                    // If the two-argument constructor is missing or throws,
                                    // runnable stays null and the single-argument constructor is
                                    // tried next.
                                    Constructor<?> constructor = clazz.getConstructor(
                                            Context.class, Bundle.class);

                                    runnable = (Runnable) constructor.newInstance(
                                            getApplicationContext(), args);
                                }catch(Exception argsException){
                                    PwLog.p(TAG, "-couldn't find runnable with args");
                                }
                            }

                            if(runnable == null){
                                PwLog.p(TAG, "-looking for runnable without args");

                                Constructor<?> constructor = clazz.getConstructor(Context.class);
                                runnable = (Runnable) constructor.newInstance(getApplicationContext());
                            }

                            PwLog.p(TAG, "-runnable found");
                        }catch(Exception e){
                            // Any failure here leaves runnable null, so nothing runs for this
                            // command.
                            e.printStackTrace();
                            PwLog.p(TAG, "-couldn't find runnable");
                        }
                    }

                    if(runnable != null){
                        PwLog.p(TAG, "starting runnable");
                        runnable.run();
                    }

                    // Called whether or not a runnable was found, balancing the increment made in
                    // onStartCommand.
                    stop();
                }
            }).start();
        }
    }

    /**
     * Collects the database ids of the events in list order and deletes them in one call; a null
     * or empty list does nothing.
     */
    private void removeEventsFromDatabase(final ArrayList<Event> events){
        if(events != null){
            int len = events.size();

            if(len != 0){
                Long[] ids = new Long[len];

                for(int i = 0; i < len; i++){
                    ids[i] = events.get(i).getId();
                }

                removeEventsFromDatabase(ids);
            }
        }
    }

    private void removeEventsFromDatabase(final Long[] ids){

        if(ids == null || ids.length == 0){
            return;
        }

        // The returned count is subtracted from the known size under the same lock used for
        // inserts.
        int result = CoreFactory.getAnalyticsCache().deleteEventByIds(getApplicationContext(), ids);

        synchronized(CoreService.class){
            mLastKnownSize -= result;
        }
    }

    private void removeFromPendingList(final Event event){
        final ArrayList<Event> pendingEvents = mPendingEvents;
        if(pendingEvents != null){
            synchronized(pendingEvents){
                pendingEvents.remove(event);
            }
        }
    }

    private void removeFromPendingList(final ArrayList<Event> events){
        final ArrayList<Event> pendingEvents = mPendingEvents;
        if(pendingEvents != null){
            synchronized(pendingEvents){
                pendingEvents.removeAll(events);
            }
        }
    }

    /**
     * Posts all events as one JSON document with a schemaVersion field and an aggregateEvents
     * array built by parsing each event body, and returns true only for HTTP 200 or 204. Events go
     * on the pending list first; on failure they are taken off again here, and on success the
     * caller removes them after deleting them from the cache.
     */
    private boolean sendEvents(ArrayList<Event> events){
        PwLog.d(TAG, "Sending events...");

        boolean success = false;

        if(events == null || events.isEmpty()){
            return success;
        }

        addToPendingList(events);

        int size = events.size();

        try{
            JSONObject analyticsSchema = new JSONObject();
            JSONArray aggregateEvents = new JSONArray();

            analyticsSchema.put("schemaVersion", SessionData.SCHEMA_VERSION);

            for(int i = 0; i < size; i++){
                String eventBody = events.get(i).getBody();

                // A body that is not valid JSON throws here, which fails the whole batch and
                // counts every event in it as failed.
                JSONObject json = new JSONObject(eventBody);
                aggregateEvents.put(json);
            }

            analyticsSchema.put("aggregateEvents", aggregateEvents);
            String jsonString = analyticsSchema.toString();

            byte[] postBytes = jsonString.getBytes();
            TypedByteArray typedBytes = new TypedByteArray("application/json", postBytes);

            int status = ServerUtilities.getRestService(
                    getApplicationContext(),
                    jsonString,
                    Config.BASE_ANALYTICS_URL, "POST", AnalyticsService.class)
                    .sendEvents(typedBytes)
                    .getStatus();

            // Any other status is turned into an exception, so success and failure each have a
            // single exit path.
            if(status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT){
                throw new Exception();
            }

            PwLog.d(TAG, "Success: sending events.");

            mSuccesfullySentCount += size;

            success = true;
        }catch(Exception e){
            PwLog.d(TAG, "Failed posting events.");

            if(Config.DEBUG){
                e.printStackTrace();
            }

            removeFromPendingList(events);

            mFailedSentCount += size;
        }

        return success;
    }

    /**
     * Lowers the outstanding count and, at zero or below, schedules stopTimer after one second,
     * replacing any earlier schedule so the delay restarts; with no handler the service stops at
     * once.
     */
    private void stop(){
        synchronized(CoreService.class){
            mExecutionCount--;
        }

        if(mExecutionCount <= 0){
            if(mHandler != null){
                mHandler.removeCallbacks(stopTimer);
                mHandler.postDelayed(stopTimer, 1000);

            }else{
                stopSelf();
            }
        }
    }

    private Runnable stopTimer = new Runnable(){

        @Override
        public void run() {
            // Checked again because a command started during the delay raises the count above
            // zero, which keeps the service alive.
            if(mExecutionCount <= 0){
                PwLog.d(TAG, "actually stopping");
                stopSelf();
            }
        }
    };

    /**
     * Trims the cache, holding the lock on mPendingEvents while it is available.
     */
    private void trimCache() {
        final ArrayList<Event> pendingEvents = mPendingEvents;
        if(pendingEvents != null){
            synchronized(pendingEvents){
                // Holding the pending-list lock keeps senders from adding or removing events while
                // the helper reads the list.
                trimCacheHelper();
            }
        }else{
            trimCacheHelper();
        }
    }

    /**
     * Helper method for {@link #trimCache()}. Deletes the oldest cached events above
     * MAX_CACHE_SIZE that are not currently pending.
     */
    private void trimCacheHelper(){
        AnalyticsCache analyticsCache = CoreFactory.getAnalyticsCache();

        // Uses the tracked size when it is known, otherwise asks the cache.
        long size = mLastKnownSize;
        
        if(size == -1){
            size = analyticsCache.getEventsSize(getApplicationContext());
        }

        if(size > MAX_CACHE_SIZE){
            PwLog.p(TAG, "trim cache is necessary");

            // Example: a known size of 105 gives a quantity of 5, so the five oldest events are
            // fetched as candidates.
            int quantity = (int) (size) - MAX_CACHE_SIZE;

            ArrayList<Event> events = analyticsCache.getFirstNEvents(getApplicationContext(), quantity);
            ArrayList<Long> needToDelete = new ArrayList<Long>(quantity);

            // Candidates are gathered only when a pending list exists, and events on it are kept,
            // so fewer than quantity rows may be deleted.
            final ArrayList<Event> pendingEvents = mPendingEvents;
            if(pendingEvents != null){
                Event temp;

                // The cache may hold fewer events than the known size says.
                for(int i = 0; i < events.size(); i++){
                    temp = events.get(i);

                    // Skip events that are currently being processed.
                    if(pendingEvents.contains(temp)){
                        continue;
                    }

                    // add to the delete list
                    needToDelete.add(temp.getId());
                }
            }

            // The size variable is reused for the number of ids to delete, which also sizes the
            // array passed on.
            size = needToDelete.size();

            if(size > 0){
                PwLog.d(TAG, "needing to delete: " + needToDelete.toString());
                removeEventsFromDatabase(needToDelete.toArray(new Long[(int) size]));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work arrives only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PwLog.p(TAG, "in onCreate");

        mPendingEvents = new ArrayList<Event>();
        // Starting the service resets every static counter and reads the cached row count once, so
        // the known size starts from the cache's real count.
        mLastKnownSize = (int) CoreFactory.getAnalyticsCache().getEventsSize(getApplicationContext());
        mHandler = new Handler();
        mExecutionCount = 0;
        mSuccesfullySentCount = 0;
        mFailedSentCount = 0;
        mIsRunning = true;
    }

    @Override
    public void onDestroy() {
        mIsRunning = false;
        
        // With the handler gone, a later stop call runs stopSelf directly instead of scheduling
        // it.
        mHandler = null;

        PwLog.p(TAG, "in onDestroy");
        // The list is cleared and the field nulled under the list's own lock, so helpers already
        // holding the lock finish first and later ones see null.
        synchronized(mPendingEvents){
            mPendingEvents.clear();
            mPendingEvents = null;
        }

        mExecutionCount = 0;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        onStartCommand(intent);

        // START_STICKY asks the system to restart the service if it is killed; a restart may
        // deliver a null intent, which onStartCommand ignores.
        return START_STICKY;
    }

    class RunnableFlushAnalyticEvents implements Runnable {

        @Override
        public void run() {
            PwLog.d(TAG, "preparing to flush events");
            
            // Reads every cached event, drops those already pending and sends the rest as one
            // batch; on success they are deleted from the cache, and on failure the cache is
            // trimmed so it stays near its limit.
            ArrayList<Event> events = CoreFactory.getAnalyticsCache().getAllEvents(getApplicationContext());
            int len = events.size();

            if(events.size() == 0){
                PwLog.d(TAG, "no cached events");
                return;
            }

            // Filter out events currently being processed
            final ArrayList<Event> pendingEvents = mPendingEvents;
            if(pendingEvents != null){
                synchronized(pendingEvents){
                    Event temp;

                    for(int i = 0; i < len; i++){
                        temp = events.get(i);

                        // Skip events that are already being sent.
                        if(pendingEvents.contains(temp)){
                            // After index i is removed, the next element shifts into i, so i and
                            // len step back together; removing index 2 of 5 leaves len 4 and
                            // checks index 2 again.
                            events.remove(i);
                            len--;
                            i--;
                        }
                    }
                }
            }
            
            // If every event was pending, the list is empty, sendEvents returns false and only a
            // trim happens.
            if(sendEvents(events)){
                removeEventsFromDatabase(events);
                removeFromPendingList(events);
            }else{
                trimCache();
            }
        }
    }

    class RunnableSendMultipleAnalyticEvents implements Runnable {

        private ArrayList<Event> events;

        public RunnableSendMultipleAnalyticEvents(ArrayList<Event> events) {
            this.events = events;
        }

        @Override
        public void run() {
            // The batch is stored and trimmed before sending, so a failed post leaves the events
            // cached; the second trim runs once the failed events are no longer pending.
            addEventsToDatabase(events);
            trimCache();

            if(sendEvents(events)){
                removeEventsFromDatabase(events);
                removeFromPendingList(events);
            }else{
                trimCache();
            }
        }

    }

    class RunnableSendSingleAnalyticEvent implements Runnable {

        private Event event;

        public RunnableSendSingleAnalyticEvent(Event event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Stores the event, marks it pending and posts its body alone rather than inside the
            // batch wrapper; only a 200 or 204 deletes it from the cache.
            if(event != null){
                addEventToDatabase(event);

                PwLog.d(TAG, "Preparing to send a single event: " + event.getId());

                trimCache();

                addToPendingList(event);

                try{
                    byte[] postBytes = event.getBody().getBytes();
                    TypedByteArray typedBytes = new TypedByteArray("application/json", postBytes);

                    int status = ServerUtilities.getRestService(
                            getApplicationContext(),
                            event.getBody(),
                            Config.BASE_ANALYTICS_URL, "POST", AnalyticsService.class)
                            .sendEvents(typedBytes)
                            .getStatus();

                    if(status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT){
                        throw new Exception();
                    }

                    PwLog.d(TAG, "Success: Retrofit - " + status);
                    Log.v(TAG, "finished posting event: " + event.getId() + " " + event.getAction());

                    removeEventsFromDatabase(new Long[]{event.getId()});
                    mSuccesfullySentCount++;

                    PwLog.d(TAG, "Success: sending event " + event.getId());
                }catch(Exception e){
                    if(Config.DEBUG){
                        e.printStackTrace();
                    }

                    mFailedSentCount++;

                    PwLog.d(TAG, "Failure: sending event " + event.getId());
                }finally{
                    // The finally block runs on success and on failure, so the event is unmarked
                    // and a trim can then consider it if it is still cached.
                    removeFromPendingList(event);

                    trimCache();
                }
            }
        }


    }
}

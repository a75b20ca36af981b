package com.talmezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import android.content.ComponentName;
import android.os.IBinder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.app.pokktsdk.PokktConfig;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.internal.CoreFactory;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.talmezo.common.AdModuleBanners;
import com.talmezo.common.AdNetworkHelper;
import com.talmezo.common.Common;
import com.talmezo.common.KaniAdsOriginal;
import com.talmezo.common.KaniAnalytics;
import com.talmezo.common.ads.AdColonyKaniPart;
import com.talmezo.common.ads.AdMobInterstitialsAdsKaniPart;
import com.talmezo.common.ads.KaniTapJoy;
import com.talmezo.common.ads.PokktKaniPart;
import com.talmezo.common.ads.TapItKaniPart;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import standin.nativegame.NativeGame;

/**
 * The host's part, played under Robolectric: a game activity that starts the hub as a cocos2d-x
 * game does, then the native side's calls given in -Dcalls ("Class.method arg arg; ..."), each
 * followed by what came back: the return value, native callbacks, activities started, dialogs,
 * toasts, and the HTTP requests the stand-in server answered.
 *
 * Besides the hub's static methods, a call may be "dialog ok" / "dialog cancel" (press a button
 * of the dialog on screen; cancel backs out of one without a negative button), "dialog text TEXT"
 * (type into its text field), "wait MS" (MS pass for the app too), "activity
 * pause|resume|stop|start|destroy", "network on|off", "location LAT LON" (a fix), or, from a
 * gamepad, "key down|up KEYCODE" and "stick X Y". An argument of type PokktConfig is the game's.
 * -Dswitches="Common.GAMECONTROLLER_ENABLED=true,..." sets the hub's static switches before the
 * game starts, as a game's build does.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static final String[] PACKAGES = {"com.talmezo.common.", "com.talmezo.common.ads.",
            "com.talmezo.common.billing.", "com.talmezo.common.multiplayer.", "com.talmezo.common.savegame.",
            "com.talmezo.gamecontroller.", "com.app.pokktsdk.", "com.dorvofen.core."};

    /** The game's activity: creates the hub and forwards its lifecycle, as a game does. */
    public static class GameActivity extends BaseGameActivity {
        /** Run after the settings above, before the hub starts: another build's settings. */
        public static Runnable otherSettings;
        public Common common;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Cocos2dxHelper.init(this);
            PwCoreSession.getInstance().registerKeys(this, "signature-key", "encryption-key", "example-app", "access-key");
            PwCoreSession.getInstance().installModules();
            RelativeLayout layout = new RelativeLayout(this);
            setContentView(layout);
            // The ad module's settings that a game sets before the hub starts.
            AdNetworkHelper.URL_FOR_ADNETWORKS = "http://adserver.example/ads/adnetworks.txt";
            AdModuleBanners.BANNER_AD_UNIT_ID_ADMOB = "example-banner-unit";
            AdMobInterstitialsAdsKaniPart.ADMOB_AD_UNIT_ID = "example-interstitial-unit";
            AdColonyKaniPart.ADCOLONY_AD_ID = "example-adcolony-app";
            AdColonyKaniPart.mainMenuID = "example-adcolony-zone";
            AdColonyKaniPart.REWARD_ZONE_ID = "example-adcolony-reward-zone";
            TapItKaniPart.TAPIT_INTERSTITIAL_ID_VIDEO = "example-video-zone";
            PokktKaniPart.SECURITY_KEY = "example-pokkt-key";
            PokktKaniPart.APPLICATION_ID = "example-pokkt-app";
            KaniTapJoy.TAPJOY_SDK_KEY_FORTHISPROJECT = "example-tapjoy-key";
            KaniAdsOriginal.PROJECT_NAME_KANIAD = "example";
            KaniAnalytics.mGoogleTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000-1");
            if (otherSettings != null) {
                otherSettings.run();
            }
            common = new Common(this, this, layout, savedInstanceState);
        }

        @Override
        protected void onStart() {
            super.onStart();
            PwCoreSession.getInstance().activityStartSession(this);
            common.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            common.onResume(this);
        }

        @Override
        protected void onPause() {
            common.onPause(this);
            super.onPause();
        }

        @Override
        protected void onStop() {
            common.onStop(this);
            PwCoreSession.getInstance().activityStopSession(this);
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            common.onDestroy(this);
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (!common.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onBackPressed() {
            common.onBackPressed(this);
        }

        @Override
        public void onSignInSucceeded() {
            common.onSignInSucceeded();
        }

        @Override
        public void onSignInFailed() {
            common.onSignInFailed();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return (Common.mGameController != null && Common.mGameController.onKeyDown(keyCode, event))
                    || super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return (Common.mGameController != null && Common.mGameController.onKeyUp(keyCode, event))
                    || super.onKeyUp(keyCode, event);
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {
            return (Common.mGameController != null && Common.mGameController.onGenericMotionEvent(event))
                    || super.onGenericMotionEvent(event);
        }
    }

    /**
     * The device's side: the stand-in server for outside hosts, the Play Store's billing service,
     * and the analytics core's client pointed through the stand-in's URL handler.
     */
    public static void startDevice() throws Exception {
        // The clock reads the time of day, as a device's does (the hub's timing rules need it;
        // under Robolectric it starts near zero).
        SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
        StandInServer.start();
        // A device has an Android id; Robolectric's has none until it is set.
        android.content.ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        if (android.provider.Settings.Secure.getString(settings, android.provider.Settings.Secure.ANDROID_ID) == null) {
            android.provider.Settings.Secure.putString(settings, android.provider.Settings.Secure.ANDROID_ID, "5f0c1a2b3d4e6f70");
        }
        installPlayStore();
        // The core's client goes through the stand-in's URL handler, and fails while the device is offline.
        CoreFactory.getInstance().setTestClient(new retrofit.client.UrlConnectionClient() {
            @Override
            public retrofit.client.Response execute(retrofit.client.Request request) throws java.io.IOException {
                if (!standin.StandIn.online(RuntimeEnvironment.getApplication())) throw new java.net.UnknownHostException("no network");
                return super.execute(request);
            }
        });
    }

    /** The Play Store's billing service (the stand-in), bound through the billing helper's own intent. */
    public static void installPlayStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder binder = Robolectric.buildService(StandInBillingService.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), binder);
    }

    /** Starts the device and the game's activity, as a player opening the game. */
    public static ActivityController<GameActivity> startGame() throws Exception {
        startDevice();
        // What the native game answers when asked.
        NativeGame.answers.put("KaniBillingListener.getBillingIDsNATIVE", new String[] {"coins_1", "remove_ads"});
        NativeGame.answers.put("KaniBillingListener.isPermanentItemNATIVE:remove_ads", true);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        settle(300);
        return controller;
    }

    /** The services running in {@link #servicesApp}, one of each class, as Android keeps them. */
    private static final Map<String, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private static android.app.Application servicesApp;

    /** Runs each service that was started, as Android would; a service stopped, by the app or itself, is destroyed. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (servicesApp != app) {
            services.clear();
            servicesApp = app;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> stopped = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (stopped != null) stopped.destroy();
        }
        for (java.util.Iterator<ServiceController<? extends android.app.Service>> i = services.values().iterator(); i.hasNext(); ) {
            ServiceController<? extends android.app.Service> service = i.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                i.remove();
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
    }

    private static ShadowActivity.IntentSenderRequest purchaseAnswered;

    /** Runs the Play Store's purchase screen that the game opened, as Android would, and hands its result back. */
    public static void runPurchaseScreen() {
        if (Common.mBaseActivity == null) return;
        ShadowActivity game = shadowOf(Common.mBaseActivity);
        ShadowActivity.IntentSenderRequest asked = game.getLastIntentSenderRequest();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (asked == null || asked == purchaseAnswered || screen == null || screen.getComponent() == null
                || !screen.getComponent().getClassName().equals(StandInPurchaseActivity.class.getName())) return;
        purchaseAnswered = asked;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity answer = shadowOf(Robolectric.buildActivity(StandInPurchaseActivity.class, screen).setup().get());
        if (NativeGame.print) System.out.println("started " + describe(screen) + " -> result " + answer.getResultCode());
        game.callOnActivityResult(asked.requestCode, answer.getResultCode(), answer.getResultIntent());
    }

    /**
     * Runs the main looper and lets worker threads answer, until nothing has happened for a while.
     * While a started service is at work, the device's clock runs on with real time, so a service
     * that stops itself after a delay does so.
     */
    public static void settle(long quietMs) {
        long until = System.currentTimeMillis() + 15000;
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < until) {
            if (console != null) printRequests();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(services.isEmpty() ? 0 : 20));
            try {
                runStartedServices();
                runPurchaseScreen();
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            int now = NativeGame.calls.size() + StandInServer.seen.size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (services.isEmpty() && System.currentTimeMillis() - quietSince >= quietMs) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Where the example prints; each line printed comes after the requests answered before it. */
    private static java.io.PrintStream console;
    private static int requestsPrinted;

    /** Prints the requests the stand-in server answered since last time, a POST with its body. */
    private static void printRequests() {
        synchronized (StandInServer.seen) {
            for (; requestsPrinted < StandInServer.seen.size(); requestsPrinted++) {
                String line = StandInServer.seen.get(requestsPrinted);
                console.println("http " + line + (line.startsWith("POST ") ? " " + StandInServer.bodies.get(requestsPrinted) : ""));
            }
        }
    }

    /** What {@link #invoke} answers for a void method. */
    public static final Object VOID = new Object();

    /** Calls a public static method by "Class.method" with text arguments converted to its parameter types. */
    public static Object invoke(String target, String[] args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> cls = null;
        for (String p : PACKAGES) {
            try {
                cls = Class.forName(p + target.substring(0, dot));
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        if (cls == null) {
            throw new IllegalArgumentException("no class " + target.substring(0, dot));
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(target.substring(dot + 1)) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], args[i]);
                }
                Object result = m.invoke(null, values);
                return m.getReturnType() == void.class ? VOID : result;
            }
        }
        throw new IllegalArgumentException("no static method " + target + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String text) throws Exception {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == byte[].class) return text.getBytes();
        if (type == android.app.Activity.class) return Common.mBaseActivity;
        if (type == PokktConfig.class) return pokktConfig();
        return "null".equals(text) ? null : text;
    }

    /** The game's Pokkt config: the hub's Pokkt part's, or one built as it builds it from the settings. */
    private static PokktConfig pokktConfig() throws Exception {
        if (PokktKaniPart.mLastCreatedPokkt == null) {
            PokktConfig config = new PokktConfig();
            config.setSecurityKey(PokktKaniPart.SECURITY_KEY);
            config.setApplicationId(PokktKaniPart.APPLICATION_ID);
            return config;
        }
        java.lang.reflect.Field field = PokktKaniPart.class.getDeclaredField("pokktConfig");
        field.setAccessible(true);
        return (PokktConfig) field.get(PokktKaniPart.mLastCreatedPokkt);
    }

    private static void pressDialog(String what) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.Button no = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE) : null;
        if ("cancel".equals(what) && dialog != null && (no == null || no.getVisibility() != android.view.View.VISIBLE)) {
            dialog.cancel(); // the player backs out
        } else if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            if (what.startsWith("text ")) {
                android.widget.EditText field = findEditText(alert.getWindow().getDecorView());
                field.setText(what.substring(5));
            } else {
                ("ok".equals(what) ? alert.getButton(AlertDialog.BUTTON_POSITIVE) : no).performClick();
            }
        }
    }

    /** Turns the device's network on or off and tells the app, as Android does. */
    @SuppressWarnings("deprecation")
    private static void network(boolean on) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_EDGE, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /** Gives the device's location provider a fix. */
    private static void location(String latitude, String longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latitude));
        fix.setLongitude(Double.parseDouble(longitude));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static android.widget.EditText findEditText(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The gamepad the player holds: a device with a joystick's X and Y axes. */
    private static final int PAD = android.view.InputDevice.SOURCE_GAMEPAD | android.view.InputDevice.SOURCE_JOYSTICK;

    private static void plugInGamepad(GameActivity activity) {
        android.hardware.input.InputManager inputs = (android.hardware.input.InputManager)
                activity.getSystemService(android.content.Context.INPUT_SERVICE);
        gamepad = new android.view.InputDevice.Builder().setId(7).setName("gamepad").setSources(PAD)
                .addMotionRange(MotionEvent.AXIS_X, android.view.InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, android.view.InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
        shadowOf(inputs).addInputDevice(gamepad);
    }

    private static android.view.InputDevice gamepad;

    private static void gamepad(GameActivity activity, String[] args) {
        if (args[0].equals("stick")) {
            MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.setAxisValue(MotionEvent.AXIS_X, Float.parseFloat(args[1]));
            coords.setAxisValue(MotionEvent.AXIS_Y, Float.parseFloat(args[2]));
            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                    new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {coords},
                    0, 0, 1, 1, 7, 0, android.view.InputDevice.SOURCE_JOYSTICK, 0);
            shadowOf(event).setDevice(gamepad);
            activity.dispatchGenericMotionEvent(event);
        } else {
            activity.dispatchKeyEvent(new KeyEvent(0, 0, args[1].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
                    Integer.parseInt(args[2]), 0, 0, 7, 0, 0, PAD));
        }
    }

    /** Sets static fields by "Class.FIELD=value,..." before the game starts. */
    private static void applySwitches(String switches) throws Exception {
        for (String s : switches.split(",")) {
            if (s.trim().isEmpty()) continue;
            String[] kv = s.trim().split("=", 2);
            int dot = kv[0].lastIndexOf('.');
            for (String p : PACKAGES) {
                try {
                    java.lang.reflect.Field f = Class.forName(p + kv[0].substring(0, dot)).getField(kv[0].substring(dot + 1));
                    f.set(null, convert(f.getType(), kv[1]));
                    break;
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
        }
    }

    @Test
    public void run() throws Exception {
        NativeGame.print = true;
        console = System.out;
        System.setOut(new java.io.PrintStream(console, true) {
            @Override
            public void println(String line) {
                printRequests();
                console.println(line);
            }
        });
        applySwitches(System.getProperty("switches", ""));
        ActivityController<GameActivity> controller = startGame();
        GameActivity activity = controller.get();
        plugInGamepad(activity);
        String calls = System.getProperty("calls", "");
        List<Map<String, String>> hits = KaniAnalytics.mGoogleTracker.hits;
        int hitsPrinted = hits.size();
        boolean stopped = false;
        for (String call : calls.split(";")) {
            call = call.trim();
            if (call.isEmpty()) continue;
            System.out.println("> " + call);
            String[] words = call.split("\\s+");
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            Dialog before = ShadowDialog.getLatestDialog();
            CharSequence toastBefore = ShadowToast.getTextOfLatestToast();
            try {
                if (words[0].equals("dialog")) {
                    pressDialog(call.substring(7));
                } else if (words[0].equals("key") || words[0].equals("stick")) {
                    gamepad(activity, words);
                } else if (words[0].equals("wait")) {
                    Thread.sleep(Long.parseLong(args[0]));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(args[0])));
                } else if (words[0].equals("network")) {
                    network(args[0].equals("on"));
                } else if (words[0].equals("location")) {
                    location(args[0], args[1]);
                } else if (words[0].equals("activity")) {
                    switch (args[0]) {
                        case "pause": controller.pause(); break;
                        case "resume": controller.resume(); break;
                        case "stop": controller.stop(); stopped = true; break;
                        case "start": if (stopped) controller.restart(); else controller.start(); stopped = false; break;
                        default: controller.pause().stop().destroy(); break;
                    }
                } else {
                    Object result = invoke(words[0], args);
                    if (result != VOID) {
                        System.out.println("= " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
                    }
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(300);
            for (; hitsPrinted < hits.size(); hitsPrinted++) {
                System.out.println("analytics " + hits.get(hitsPrinted));
            }
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started " + describe(i));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                System.out.println("dialog " + shadowOf(dialog).getTitle() + (dialog instanceof AlertDialog
                        ? " / " + shadowOf((AlertDialog) dialog).getMessage() : ""));
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast != toastBefore) {
                System.out.println("toast " + toast);
            }
        }
    }

    /** An intent as action, data and extras; a chooser shows the intent it wraps. */
    public static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getComponent() != null) s.append(' ').append(intent.getComponent().getClassName());
        if (intent.getData() != null) s.append(' ').append(intent.getData());
        if (intent.getType() != null) s.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                s.append(' ').append(key).append('=').append(v instanceof Intent ? "[" + describe((Intent) v) + "]"
                        : v instanceof String[] ? Arrays.toString((String[]) v) : v);
            }
        }
        return s.toString();
    }
}

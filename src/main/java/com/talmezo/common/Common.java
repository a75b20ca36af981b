/*
 * Connects the native game engine to Android services. The constructor builds the optional modules
 * selected by the static feature switches, and the lifecycle and result methods pass activity
 * events on to whichever modules exist. Static entry points that need the UI thread store their
 * arguments in static fields and post a message code through mHandler. handleMessageFromHandler
 * later reads those fields and does the work, and results reach native code through the native
 * methods. Many static helpers use mBaseActivity or gCommonInstance, so the constructor must run
 * before them.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bda.controller.Controller;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.common.ads.KaniTapJoy;
import com.talmezo.common.savegame.CloudSaveGame;
import com.talmezo.gamecontroller.KaniGameController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class Common implements IMessageHandler {
	
	private final String TAG = "Talmezo.Common";	
    
    /*****************************************
     * Feature switches
     *****************************************/
    public static boolean ADMODULE_ENABLED = true;
    /**
     * The constructor reads the module switches once, so they must be set before Common is built.
     * Changing one afterwards neither creates nor removes a module.
     */
    public static boolean ADMODULE_DISABLE_FULLSCREEN_ADS = false;
    public static boolean FACEBOOK_ENABLED = true;
    public static boolean KANIGPS_ENABLED = true;
    public static boolean KANIADS_ENABLED = true;
    public static boolean KANIADS_ORIGINAL_ENABLED = true;
    public static boolean KANIANALYTICS_ENABLED = true;
    public static boolean BILLINGLISTENER_ENABLED = true;
    public static boolean KANITAPJOY_ENABLED = false;
    public static boolean GAMECONTROLLER_ENABLED = false;
    /**
     * Static, unlike the other module fields, and assigned only when GAMECONTROLLER_ENABLED is
     * set. The lifecycle methods check it for null before forwarding.
     */
    public static KaniGameController mGameController = null;
    public static boolean IAP_VERIFICATION_ENABLED = false;
    
    /**
     * Set by each constructor call to the newest instance. getHtmlPage, the keep-screen-on helpers
     * and getMogaControllerInstance reach instance state through it.
     */
    public static Common gCommonInstance = null;
     
	
	/**
	 * Static copy of the constructor's activity, shared by the static helpers and the UI-thread
	 * handler code below.
	 */
	public static BaseGameActivity mBaseActivity;
	
	public AdModule mAdModule = null;
	public KaniFacebook mFacebook = null;
	public KaniGooglePlayServices mKaniGps = null;
	public KaniAds2 mKaniAds = null;
	public KaniAdsOriginal mKaniAdsOriginal = null;
	public KaniAnalytics mKaniAnalytics = null;
	public KaniBillingListener mBillingListener = null;
	public SelfDestruct mDestruct = null;
	public KaniTapJoy mKaniTapjoy = null;
	public CloudSaveGame mCloudSave = null;
	
	private static WeakHandler mHandler; // Handler is used to run requests from the native side in the UI thread.
	/**
	 * Message codes posted to mHandler; handleMessageFromHandler switches on these same values.
	 */
	public static final int LAUNCH_MAIL = 1;
	public static final int LAUNCH_URL = 2;
	public static final int LAUNCH_SHARE = 3;
	public static final int GET_HTML = 4;
	public static final int ASK_FOR_INPUT = 6;
	public static final int LAUNCH_URL_FABO = 7;
	public static final int LAUNCH_MAIL_CONTENT = 8;
	/**
	 * Arguments for pending UI-thread requests. A caller writes them and then posts a code, and
	 * the handler reads them only when the message runs. A second call before that overwrites
	 * them, so both messages then act on the newer values.
	 */
	public static String mMailAddress = null;
	public static String mMailTopic = null;
	public static String mMailContent = null;
	public static String mURL = null;
	public static String mURL_Fabo = null;
	
	/**
	 * Inner, non-static class, so every instance needs an enclosing Common; getHtmlPage supplies
	 * gCommonInstance for this. mHandled becomes true once a fetch thread has been started for the
	 * request.
	 */
	public class HtmlRequest
	{
		public String mHtmlUrl;
		public int mRequestId;
		public boolean mHandled;
	}
	
	/**
	 * A queue instead of single fields lets several page requests wait at once, each with its own
	 * URL and id. ConcurrentLinkedQueue allows adds from any thread while handleGetHtml drains it.
	 */
	public static volatile ConcurrentLinkedQueue<HtmlRequest> mHtmlRequests = new ConcurrentLinkedQueue<HtmlRequest>(); 
	
	public static String mShareTopic = null;
	public static String mShareString = null;
	public static byte[] mSharePicture = null;
	
	/**
	 * Settings for the text-input dialog, written by askForUserInput and read when ASK_FOR_INPUT
	 * is handled. mInputString holds the last accepted text after filtering.
	 */
	public static String mInputText = null;
	public static String mInputTextCurrent = null;
	public static String mInputString = null;
	public static int mMaxLength = 0;
	public static boolean mCheckForIllegalCharacters = true;
	
	/**
	 * Default values stay in use when VersionHack throws before assigning them.
	 */
	private static int mVersionCode = 42;
	private static String mVersion = null;
	private static String mModel = null;
	private static boolean mIsDebugVersion = false;
    
	/**
	 * Constructor.
	 */
    public Common(BaseGameActivity activity, Context context, RelativeLayout layout, Bundle bundle)
	{
		System.out.println("COMMON CONSTR");
        gCommonInstance = this;
		mBaseActivity = activity;
	 
		// The handler is created before any module, so requests posted while the later modules
		// start already have somewhere to go.
		mHandler = new WeakHandler(this);
	
		// Cloud save is built regardless of the switches, and its static data adapter is set right
		// after.
		mCloudSave = new CloudSaveGame(mBaseActivity);
		CloudSaveGame.mDataAdapter = new com.talmezo.common.savegame.PreferencesDataAdapter();

        try
        {
            mVersion = VersionHack.getVersion(activity);
            mVersionCode = VersionHack.getVersionCode(activity);
            System.out.println("Versioncode found: " + mVersionCode);
            mModel = VersionHack.getDeviceModel();
            mIsDebugVersion = VersionHack.isDebugVersion();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Fallbacks apply only to fields not yet assigned when the exception hit. mVersionCode
            // keeps its default of 42 if getVersionCode was not reached.
            if(mVersion == null)
            {
                mVersion = "1.42";
            }
            if(mModel == null)
            {
                mModel = "error";
            }
        }
        
        
        
        // Each module has its own try block. A failing constructor leaves only that field null and
        // the later modules still start, which is why every caller null-checks these fields.
        try{
            if(KANITAPJOY_ENABLED)
            {
                mKaniTapjoy = new KaniTapJoy(activity);
            }
        }
        catch (Exception e)
        {
            System.out.println("Failed to init KaniTapjoy");
            e.printStackTrace();
        }
		
	
    	
    	try{
			if(ADMODULE_ENABLED)
			{
				mAdModule = new AdModule(activity, layout);
			}
    	}catch (Exception e)
    	{
    		System.out.println("www.downloads.example");
    		e.printStackTrace();
    	}
    	
    	
    	try{
    		if(FACEBOOK_ENABLED)
    		{
    			mFacebook = new KaniFacebook(activity, bundle);
    		}
    	}
    	catch (Exception e)
    	{
    		System.out.println("Failed to init Facebook");
    		e.printStackTrace();
    	}
    	
    	
    	try{
    		if(KANIGPS_ENABLED)
    		{
    			mKaniGps = new KaniGooglePlayServices(activity, this);
    		}
    	}
    	catch (Exception e)
    	{
    		System.out.println("Failed to init GooglePlayServices");
    		e.printStackTrace();
    	}
    	
    
    	
    	try{
    		if(KANIADS_ENABLED)
    		{
    			mKaniAds = new KaniAds2(activity);
    		}
    	}
    	catch (Exception e)
    	{
    		System.out.println("Failed to init KaniAds");
    		e.printStackTrace();
    	}
    	
    	try{
    		if(KANIADS_ORIGINAL_ENABLED)
    		{
    			mKaniAdsOriginal = new KaniAdsOriginal(activity);
    		}
    	}
    	catch (Exception e)
    	{
    		System.out.println("Failed to init KaniAds");
    		e.printStackTrace();
    	}
    	
    
    	
    	try{
    		if(KANIANALYTICS_ENABLED)
    		{
    			mKaniAnalytics = new KaniAnalytics(activity);
    		}
    	}
    	catch (Exception e)
    	{
    		System.out.println("Failed to init Analytics");
    		e.printStackTrace();
    	}
    	
    	try
		{
    		if(BILLINGLISTENER_ENABLED)
    		{
    			mBillingListener = new KaniBillingListener(activity);
    		}
		} catch(Exception e)
		{
			System.out.println("Failed to init BillingListener");
			e.printStackTrace();
		}
    	
    	
    	try
		{
    		if(GAMECONTROLLER_ENABLED)
    		{
    			mGameController = new KaniGameController(mBaseActivity);
    		}
		} catch(Exception e)
		{
			System.out.println("Failed to init Moga");
			e.printStackTrace();
		}
    	
    	// Immersive or low-profile mode is applied once here; onResume reapplies it through
    	// mImmersiveModeOn.
    	setImmersiveModeOnIfPossible(activity);
    	
    	// The fetch runs in the background, so getAdId can return its placeholder for a while
    	// after construction.
    	runGetAdId();

	}
	
	/**
	 * Callable from any thread, because the dialog is built inside runOnUiThread. It does nothing
	 * when mBaseActivity is null, and failures are logged rather than thrown.
	 */
	public static void alertInUIThread(final String message)
	{
		try{
			if(mBaseActivity != null)
			{
				mBaseActivity.runOnUiThread(new Runnable() { public void run() {
					try{
						AlertDialog.Builder bld = new AlertDialog.Builder(mBaseActivity);
						bld.setMessage(message);
						bld.setNeutralButton("OK", null);
						Log.d("Talmezo.Common", "Showing alert dialog: " + message);
						bld.create().show();
					}catch (Exception e)
					{
						Log.e("Talmezo.Common", "Failed to show error dialog in UI Thread!", e);		
					}
				}});
			}
		}catch (Exception e)
		{
			Log.e("Talmezo.Common", "Failed to run showErrorDialog!", e);
		}
	}
    
    /**
     * Builds and shows the dialog on the calling thread, so it must be called on the UI thread;
     * alertInUIThread is the variant for other threads.
     */
    public void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mBaseActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("Talmezo.Common", "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    /**
     * Logs the message as an error, then shows it in the same dialog as alert.
     */
    public void complain(String message) {
        Log.e("Talmezo.Common", "**** Error: " + message);
        alert(message);
    }
	
    /**
     * getAdvertisingIdInfo blocks, so this runs on the AsyncTask thread from runGetAdId. If the
     * call throws, adId keeps its previous value.
     */
    public static void getIdThread() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mBaseActivity);
            adId = adInfo.getId();
        } catch (Exception e) {
           // Advertising id is not available
           e.printStackTrace();
        }
    }
    
	// Advertising id
    static String adId = null;

    
    /**
     * Returns "#0" until the background fetch has stored an id. launchMailImpl puts this value in
     * the mail body.
     */
    static public String getAdId()
    {
        if(adId == null)
        {
            return "#0";
        }
        return adId;
    }

    // Fetches the advertising id off the UI thread.
    private void runGetAdId()
    {
        try
        {
            // The task exists only to move getIdThread off the UI thread. The id is stored in the
            // static adId, so onPostExecute has nothing to deliver.
            new AsyncTask<Void, Void, Integer>()
            {
                @Override
                protected Integer doInBackground(Void... params)
                {
                    Common.getIdThread();
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer result)
                {
                }
            }.execute(new Void[0]);
        }
        catch(Exception e)
        {
        }
    }

    
    /**
     * picture must be non-null, because its length is logged. The topic is cleared so a previous
     * shareImageWithTopic subject is not reused. The calling thread pauses 150 ms before posting
     * LAUNCH_SHARE, and nothing happens when mHandler is null.
     */
    public static void shareImage(String text, byte[] picture)
    {
    	if(mHandler != null)
    	{
    		System.out.println("Sharing text " + text + " with " + picture.length + " bytes of picture data!");
    		mShareString = text;
    		mSharePicture = picture;
    		mShareTopic = null;
    
    		try {
    			Thread.sleep(150);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		mHandler.sendEmptyMessage(LAUNCH_SHARE);
    	}
    }
    

    
    /**
     * Returns false when no activity is set yet or no network is active. Otherwise the result is
     * whether the active network reports connected.
     */
    public static boolean isNetworkAvailable() {
    	boolean networkAvailable = false;
    	if(mBaseActivity != null)
    	{
			ConnectivityManager connectivityManager = 
					(ConnectivityManager)mBaseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
    	}
		return networkAvailable;
    }
    
    
    /**
     * Reports false below API 14, and also when MinLevel14.isTV throws.
     */
    public static boolean isTV()
    {
    	boolean isTV = false;
    	try{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			{			
				isTV = MinLevel14.isTV(mBaseActivity);			
			}
    	}catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return isTV;
    }
    
    /**
     * Below API 14 it assumes a touchscreen and returns true.
     */
    public static boolean hasTouchscreen(Activity activity)
    {
    	boolean hasTouch = true;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{			
		    hasTouch = MinLevel14.hasTouchscreen(activity);
		}
    	return hasTouch;
    }
    
    /**
     * Keys are matched case-insensitively, so "VersionCode" with the default code returns "42".
     * "isdebugversion" gives "debug" or an empty string, and a null or unknown key gives "-1".
     */
    public static String getProperty(String property)
    {
    	if(property != null)
    	{
        	if(property.equalsIgnoreCase("version"))
        	{
        		return mVersion;
        	}else if(property.equalsIgnoreCase("versioncode"))
        	{
        		return String.valueOf(mVersionCode);
        	}else if(property.equalsIgnoreCase("model"))
        	{
        		return mModel;
        	}else if(property.equalsIgnoreCase("isdebugversion"))
            {
                return mIsDebugVersion ? "debug" : "";
            }
    	}
    	return "-1";
    }
    
    public static void setProperty(String property, String value)
    {
    }
    
    /**
     * Passes the value straight to the cocos2d-x renderer.
     */
    public static void setTargetFPS(int stage) {
        Cocos2dxRenderer.setTargetFPS(stage);
    }
    
    public static String getVersion()
    {
    	return mVersion;
    }
    
    /**
     * Stores the dialog settings, pauses the calling thread 150 ms, then posts ASK_FOR_INPUT. The
     * answer comes back later through inputChanged, not as a return value.
     */
    public static void askForUserInput(String inputText, String currentInput, int maxLength, boolean checkForIllegalCharacters)
    {
    	if(mHandler != null)
    	{
    		System.out.println("askForUserInput!");
    		mInputText = inputText;
    		mInputTextCurrent = currentInput;
    		mMaxLength = maxLength;
    		mCheckForIllegalCharacters = checkForIllegalCharacters;
    
    		try {
    			Thread.sleep(150);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		mHandler.sendEmptyMessage(ASK_FOR_INPUT);
    	}
    }
    
    //Returns JSON Object for savegame
    public static JSONObject getGameStateAsJsonObject()
	{
        // Returns null when building the object fails as a whole, so callers must check for null.
        JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			JSONObject values = new JSONObject();
			
			// Reads every entry of the engine's shared preferences and copies them into one JSON
			// object. For example, prefs {score=10, tmpA=1} become
			// {"values":{"score":10},"version":1}.
			SharedPreferences sharedPreferences = Cocos2dxHelper.getSharedPreferences();
			
			Map<String,?> prefs = sharedPreferences.getAll();
			
			for(Map.Entry<String, ?> entry : prefs.entrySet())
			{
				String keyString = "";
				String valueObjectInString = "";
				
				try{
					String key = entry.getKey();
					// Keys beginning with "tmp" are left out of the saved state, and null keys are
					// skipped.
					if(key != null && !key.startsWith("tmp"))
					{
						values.put(key, entry.getValue());
					}
				} catch(Exception e)
				{
					// A failure on one entry only skips that entry. The key and value are turned
					// into text, with "null" standing in for missing ones, and reported as an
					// analytics error while the loop goes on.
					try{
						keyString = entry.getKey();
						if(keyString == null)
						{
							keyString = "null";
						}
					}catch(Exception e2)
					{
					}
					
					try{
						Object valueObject = entry.getValue();
						if(valueObject != null)
						{
							valueObjectInString = valueObject.toString();
						}else
						{
							valueObjectInString = "null";
						}
					} catch(Exception e3)
					{
					}
					
					System.out.println("getGameStateAsJsonObject: Error Getting Json");
					e.printStackTrace();
					KaniAnalytics.sendGoogleAnalyticsEventNew("error", "error_getting_prefsdata_1", keyString + "=" + valueObjectInString, 1);
				}

			}

				
				obj.put("values", values);				
				// The format number is written next to the values, so a reader of this object can
				// tell which layout it has.
				obj.put("version", 1);
							
		}catch (JSONException e) {
             System.out.println("KaniGoogleBillingAdapter: Error Getting Json");
             e.printStackTrace();
             KaniAnalytics.sendGoogleAnalyticsEventNew("error", "error_converting_savedata", e.getMessage(), 1);
             obj = null;
         } catch(Exception e)
         {
             System.out.println("KaniGoogleBillingAdapter: Error saving SharedPrefs as Json");
             e.printStackTrace();
             KaniAnalytics.sendGoogleAnalyticsEventNew("error", "error_converting_savedata_generic", e.getMessage(), 1);
             obj = null;
         }
		
		return obj;
	}

    public static void getHtmlPage(String htmlUrl, int requestId)
    {
    	// Dereferences gCommonInstance, so it needs the constructor to have run. The request is
    	// queued even when mHandler is null, and then waits until a later GET_HTML message drains
    	// the queue.
    	HtmlRequest request = gCommonInstance.new HtmlRequest();
    	request.mHtmlUrl = htmlUrl;
    	request.mRequestId = requestId;
    	request.mHandled = false;
    	mHtmlRequests.add(request);
    	
    	if(mHandler != null)
    	{
    		mHandler.sendEmptyMessage(GET_HTML);
    	}
    }

    public static Controller getMogaControllerInstance()
    {
    	if(gCommonInstance != null)
    	{
            return KaniGameController.mMogaController;
    	}
    	return null;
    }
    
    /**
     * Callbacks into native code. The page callbacks are invoked from the fetch worker threads,
     * and inputChanged from the dialog button listeners.
     */
    public native void failedToGetHtmlPage(int requestId);
    public native void htmlPageReceived(String htmlPage, int requestId);
    public native void inputChanged(boolean inputAccepted, String userInputString);
    
    public native String getString(String key);

	/**
	 * Posts LAUNCH_MAIL, which passes null content, so the body gets the default text with the ad
	 * id and version code.
	 */
	public static void launchEmail(String mailAddress, String mailTopic)
	{
		mMailAddress = mailAddress;
		mMailTopic = mailTopic;
		if(mHandler != null)
		{
			mHandler.sendEmptyMessage(LAUNCH_MAIL);
		}
	}
	
	
	/**
	 * Posts LAUNCH_MAIL_CONTENT, whose body puts the given content after the version code instead
	 * of the ad id.
	 */
	public static void launchEmailContent(String mailAddress, String mailTopic, String content)
	{
		mMailAddress = mailAddress;
		mMailTopic = mailTopic;
		mMailContent = content;
		if(mHandler != null)
		{
			mHandler.sendEmptyMessage(LAUNCH_MAIL_CONTENT);
		}
	}
    
	/**
	 * Delegates to KaniGooglePlayServices.makeToast.
	 */
	public static void makeToast(String text)
	{
		KaniGooglePlayServices.makeToast(text);
	}

	/**
	 * Needs mBaseActivity. Returns the secure ANDROID_ID setting, or the text "null" when the
	 * system returns none.
	 */
	public static String getDeviceId()
	{
		System.out.println("Requesting device id...");
		String deviceId = Settings.Secure.getString(mBaseActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		System.out.println("Device ID found: " + deviceId);
		deviceId = deviceId == null ? "null" : deviceId;
		return deviceId;
	}

	/**
	 * Same as shareImage except that topic becomes the share subject; a null topic adds no
	 * subject.
	 */
	public static void shareImageWithTopic(String text, String topic, byte[] picture)
	{
		if(mHandler != null)
    	{
    		System.out.println("Sharing text " + text + " with " + picture.length + " bytes of picture data!");
    		mShareString = text;
    		mSharePicture = picture;
    		mShareTopic = topic;
    
    		try {
    			Thread.sleep(150);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		mHandler.sendEmptyMessage(LAUNCH_SHARE);
    	}
	}
	
	/**
	 * The handler opens the stored URL with ACTION_VIEW. Nothing happens when mHandler is null,
	 * and a null URL is ignored when the message runs.
	 */
	public static void openURL(String url)
	{
		mURL = url;
		if(mHandler != null)
		{
			mHandler.sendEmptyMessage(LAUNCH_URL);
		}
	}
	
	/**
	 * url is the web link and app is an app-specific link. The LAUNCH_URL_FABO case decides which
	 * one to open.
	 */
	public static void openURL_Fb(String url, String app)
	{
		mURL = url;
		mURL_Fabo = app;
		if(mHandler != null)
		{
			mHandler.sendEmptyMessage(LAUNCH_URL_FABO);
		}
	}
	
	/**
	 * Decodes URL-encoded text as UTF-8, turning "a+b%26c" into "a b&c". Any exception, such as a
	 * malformed escape or null input, returns "1".
	 */
	public static String htmlDecode(String toDecode)
	{
		try
		{
			toDecode = URLDecoder.decode(toDecode, "UTF-8");
		}catch(Exception e)
		{
			System.out.println("Exception e: " + e.toString());
			e.printStackTrace();
			return "1";
		}
		return toDecode;
	}

	/**
	 * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c". Any exception returns "1" instead
	 * of throwing.
	 */
	public static String htmlEncode(String toEncode)
	{
		try
		{
			toEncode = URLEncoder.encode(toEncode, "UTF-8");
		}catch(Exception e)
		{
			e.printStackTrace();
			return "1";
		}
		return toEncode;
	}
	
	
	/**
	 * Runs on the handler's thread, but only removes requests and starts one worker thread per
	 * request, so the network reads stay off that thread. A single GET_HTML message drains every
	 * queued request, so later messages may find the queue empty.
	 */
	private void handleGetHtml()
	{
		while(!mHtmlRequests.isEmpty())
        {
			try{

				// remove() throws on an empty queue. If another thread drains the queue between
				// the isEmpty check and this call, the catch below logs it and the loop ends.
				HtmlRequest request = mHtmlRequests.remove();
				
                if(request != null && request.mHandled == false)
                {
                	// Marked before the thread starts, so a request object seen twice still
                	// launches only one fetch.
                	request.mHandled = true;
                	Runnable r = new Runnable()
    				{
    					@Override
    					public void run()
    					{
    						try{
    							final String myUrl = request.mHtmlUrl;
                                System.out.println("myUrl: " + myUrl);
                                 
                                StringBuilder total = new StringBuilder();
                                
                                BufferedReader r = null;
                                try {
                                    try {
                                	    URL url = new URL(myUrl);
                                	    URLConnection urlconnection = url.openConnection();
                                	    // Sets only a 10-second read timeout. Reading stops at end
                                	    // of stream.
                                	    urlconnection.setReadTimeout(10000);
                                	    urlconnection.setDoInput(true);
                                	    InputStream stream = urlconnection.getInputStream();
                                	
                                	    r = new BufferedReader(new InputStreamReader(stream));
                                        String line;
                                        // readLine drops line terminators, so lines are joined
                                        // with no separator: "a\nb" is delivered as "ab".
                                        while ((line = r.readLine()) != null) {
                                            total.append(line);
                                        }
                                    }
                                    finally {
                                        // The reader is closed in finally, so a failed read still
                                        // releases the stream before the failure callback runs.
                                        if (r != null) {
                                    	    r.close();
                                        }
                                    }
                                
                                    System.out.println("##### HTML response ready: " + (total.length() > 50 ? total.substring(0, 50)+ "..." : total));
                                    // Called on the worker thread. Each request ends with either
                                    // htmlPageReceived or failedToGetHtmlPage carrying its request
                                    // id.
                                    htmlPageReceived(total.toString(), request.mRequestId);
                                }catch (Exception e)
                                {
                                    System.out.println("HTML exception e: " + e.toString());
                                    failedToGetHtmlPage(request.mRequestId);
                                }
    						}catch (Exception e)
    						{
    						    System.out.println("THREAD exception e : " + e.toString());
    						    failedToGetHtmlPage(request.mRequestId);
    						}
    					}
    				};

                	new Thread(r).start();

                }

			}catch (Exception e)
			{
				System.out.println("Error in getting request: " + e);
			}
        }
	}

	public void onResume(Activity activity)
	{
        // Restores whichever mode setImmersiveModeOnIfPossible chose at construction: translucent
        // immersive bars, or the low-profile flag on the window's root view.
        if(mImmersiveModeOn)
        {
            MinLevel19.restoreTransparentBars();
        }
        else
        {
            setUILowFlagIfPossible(activity.getWindow().getDecorView());
        }
		
		try{
			if(mAdModule != null)
			{
				mAdModule.onResume(activity);
			}
		}catch (Exception e)
		{
			System.out.println("Failed to resume admodule");
			e.printStackTrace();
		}
		try
		{
			if(mKaniTapjoy != null)
			{
				mKaniTapjoy.onResumeTapJoy();
			}	
		}catch (Exception e)
		{
			System.out.println("Failed to resume tapjoy");
			e.printStackTrace();
		}
		
		
		try{
			if(mKaniGps != null)
			{
				// Only runs when the Play Services module exists. It calls a static refresh with
				// false as its second argument.
				KaniGooglePlayServices.updateIsGooglePlayServicesAvailableIfNeeded(mBaseActivity, false);
			}
		}catch (Exception e)
		{
			System.out.println("Failed to resume googleplay");
			e.printStackTrace();
		}
		
		try
		{
			if(mGameController != null)
			{
				mGameController.onResume();
			}
		}catch (Exception e)
		{
			System.out.println("Failed to pause moga controller");
			e.printStackTrace();
		}
		
		try{	
			if(mFacebook != null && mFacebook.getLifecycleHelper() != null)
			{
				mFacebook.getLifecycleHelper().onResume();
			}
		}catch (Exception e)
		{
			System.out.println("Failed in facebook event");
			e.printStackTrace();
		}
		
	}
	
	public void onPause(Activity activity)
	{
		try{
			if(mAdModule != null)
			{
				mAdModule.onPause(activity);
			}
		}catch (Exception e)
		{
			System.out.println("www.downloads.example");
			e.printStackTrace();
		}
		
		try{
			if(mKaniTapjoy != null)
			{
				mKaniTapjoy.onPauseTapJoy();
			}
		}catch (Exception e)
		{
			System.out.println("Failed to pause Tapjoy");
			e.printStackTrace();
		}
		
		try{
			if(mGameController != null)
			{
				// Calls the static KaniGameController.onPause, while onResume and onDestroy use
				// the instance.
				KaniGameController.onPause();
			}
		}catch (Exception e)
		{
			System.out.println("Failed to pause moga controller");
			e.printStackTrace();
		}
		
		try{	
			if(mFacebook != null && mFacebook.getLifecycleHelper() != null)
			{
				mFacebook.getLifecycleHelper().onPause();
			}
		}catch (Exception e)
		{
			System.out.println("Failed in facebook event");
			e.printStackTrace();
		}
	}
	
	public void onDestroy(Activity activity)
	{
		// The ad and billing calls here are not inside try blocks, so an exception from them
		// leaves the rest of onDestroy unrun.
		if(mAdModule != null)
		{
			mAdModule.onDestroy(activity);
		}	
		if(mBillingListener != null)
		{
			mBillingListener.onDestroy();
		}
		// Disconnect from Google Play only if GameHelper doesn't already do it in onStop().
		if(mBaseActivity != null && !GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY)
		{
			GameHelper helper = mBaseActivity.getGameHelperOrNullIfDoesntExist();
			if(helper != null)
			{
				helper.disconnectFromGoogleApi();
			}
		}
		
		try{
			if(mGameController != null)
			{
				mGameController.onDestroy();
			}
		}catch (Exception e)
		{
			System.out.println("Failed to pause moga controller");
			e.printStackTrace();
		}
		
		try{	
			if(mFacebook != null && mFacebook.getLifecycleHelper() != null)
			{
				mFacebook.getLifecycleHelper().onDestroy();
			}
		}catch (Exception e)
		{
			System.out.println("Failed in facebook event");
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards start to the ad, mKaniTapjoy and analytics modules that exist; onStop mirrors this
	 * with the same modules.
	 */
	public void onStart(Activity activity)
	{
		if(mAdModule != null)
		{
			mAdModule.onStart(activity);
		}
		if(mKaniTapjoy != null)
		{
			mKaniTapjoy.onStart(activity);
		}
		if(mKaniAnalytics != null)
		{
			mKaniAnalytics.onStart();
		}
	}

	public void onStop(Activity activity)
	{	
		if(mAdModule != null)
		{
			mAdModule.onStop(activity);
		}
		if(mKaniTapjoy != null)
		{
			mKaniTapjoy.onStop(activity);
		}
		if(mKaniAnalytics != null)
		{
			mKaniAnalytics.onStop();
		}
	}
	
	public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		boolean handled = false;
		
		// The multiplayer handler gets first chance at the result. The billing listener only sees
		// it when nothing handled it yet.
		if(mKaniGps != null)
		{
			if(KaniGooglePlayServices.mMultiplayerHandler != null)
			{
				handled = KaniGooglePlayServices.mMultiplayerHandler.onActivityResult(requestCode, responseCode, intent);
			}
		}
		
		if(mBillingListener != null && !handled) // Payload not handled yet!
		{
			handled = mBillingListener.onActivityResult(requestCode, responseCode, intent);
		}
		
		try{
			System.out.println("onActivityResult !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			// Facebook always receives the result whatever the earlier handlers returned, and its
			// answer does not affect the return value.
			if(mFacebook != null && mFacebook.getLifecycleHelper() != null)
			{
				mFacebook.getLifecycleHelper().onActivityResult(requestCode, responseCode, intent);
			}
		}catch (Exception e)
		{
			System.out.println("Failed in facebook event");
			e.printStackTrace();
		}
		
		return handled;
	}
	
	public void onBackPressed(Activity activity)
	{
		if(mAdModule != null)
		{
			mAdModule.onBackPressed(activity);
		}
	}
	
	/**
	 * Truncates to mMaxLength first, then replaces each character missing from the allowed set
	 * with 'x', so the truncated length is kept. Example with mMaxLength 5: "ab#cdef" becomes
	 * "ab#cd", then "abxcd". An mMaxLength of 0 (no input dialog yet) cuts nothing.
	 */
	public String processInputString(String input)
	{
		if(mMaxLength > 0 && input.length() > mMaxLength)
		{
			input = input.substring(0, mMaxLength); 
		}
		for(int i = 0; i < input.length(); i++)
		{
			if(foundFromAvailableMarks(" !\"%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\^_`abcdefghijklmnopqrstuvwxyz|~\u007f\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", input.charAt(i)) == false)
			{
				// The replacement keeps the length unchanged, so the loop index and bound stay
				// valid after each rebuild.
				char[] charArray = input.toCharArray();
				charArray[i] = 'x';
				input = String.valueOf(charArray);
			}
		}
		
		return input;
	}
	
	/**
	 * Unlike processInputString, it truncates whenever the input is longer than mMaxLength,
	 * without checking that mMaxLength is positive. Only space, ASCII letters and digits are kept.
	 * With mMaxLength 4, "a-b_c" is cut to "a-b_" and becomes "axbx".
	 */
	public String processInputStringAcceptOnlyAlphaNumericCharacters(String input)
	{
		if(input.length() > mMaxLength)
		{
			input = input.substring(0, mMaxLength); 
		}
		for(int i = 0; i < input.length(); i++)
		{
			if(foundFromAvailableMarks(" ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890", input.charAt(i)) == false)
			{
				char[] charArray = input.toCharArray();
				charArray[i] = 'x';
				input = String.valueOf(charArray);
			}
		}
		
		return input;
	}
	
	/**
	 * Linear scan, so each lookup costs the length of availableMarks. Returns false for an empty
	 * set.
	 */
	private boolean foundFromAvailableMarks(String availableMarks, char item)
	{
		for(int i = 0 ; i < availableMarks.length(); i++)
		{
			if(availableMarks.charAt(i) == item)
			{
				return true;
			}
		}
		
		return false;
	}
	
	//********* GOOGLE PLAY GAME SERVICES (GPS) ************
	
	public void onSignInSucceeded() {
        // Play Services is notified before cloud save on a successful sign-in.
        if(mKaniGps != null)
        {
        	mKaniGps.onSignInSucceeded();
        }
        
        if(mCloudSave != null)
        {
        	mCloudSave.onSignInSucceeded();
        }
    }

    public void onSignInFailed() {
    	if(mKaniGps != null)
        {
    		mKaniGps.onSignInFailed();
        }
    }
    
    /**
     * Starts the sign-in flow through the activity's GameHelper. The outcome arrives later through
     * onSignInSucceeded or onSignInFailed.
     */
    public void gpsBeginSignIn() { 
    	try{
    		if(mBaseActivity != null)
        	{
    			mBaseActivity.getGameHelper().beginUserInitiatedSignIn();
        	}
    	}catch (Exception e)
    	{
    		System.out.println("beginSignedIn exp: " + e.toString());
    	}
    }
    
    /**
     * Differs from gpsSignOut only in calling forceLogOut on the helper. Both tell cloud save
     * about the sign-out.
     */
    public void gpsForceLogOut() { 
    	try{
			if(mBaseActivity != null)
	    	{
				mBaseActivity.getGameHelper().forceLogOut();
	    	}
			if(mCloudSave != null)
			{
				mCloudSave.onSignOut();
			}
    	}catch (Exception e)
    	{
    		System.out.println("gpsSignOut exp: " + e.toString());
    	}
    }
    
    public void gpsSignOut() { 
    	try{
			if(mBaseActivity != null)
	    	{
				mBaseActivity.getGameHelper().signOut();
	    	}
			if(mCloudSave != null)
			{
				mCloudSave.onSignOut();
			}
    	}catch (Exception e)
    	{
    		System.out.println("gpsSignOut exp: " + e.toString());
    	}
    }
    
    /**
     * Exceptions, for example from a missing helper or client, are printed and swallowed. The
     * native caller gets no failure signal.
     */
    public void gpsUnlockAchievement(String achievementId) { 
    	try{
			if(mBaseActivity != null)
	    	{
				Games.Achievements.unlock(mBaseActivity.getGameHelper().getApiClient(),
						achievementId);
	    	}
    	}catch (Exception e)
    	{
    		System.out.println("gpsUnlockAchievement exp: " + e.toString());
    	}
    }
    
    public void gpsShowAchievements() {
    	try{
			if(mBaseActivity != null)
	    	{
				// The achievements screen is started with request code 5002, which comes back
				// later through onActivityResult.
				mBaseActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mBaseActivity.getGameHelper().getApiClient()), 5002);
	    	}
    	}catch (Exception e)
    	{
    		System.out.println("gpsShowAchievements exp: " + e.toString());
    	}
    }
    
    public void gpsIncrementAchievement(String achievementId, int incrementAmount) { 
    	try{
			if(mBaseActivity != null)
	    	{
				// Adds incrementAmount steps to the achievement through the Games API.
				Games.Achievements.increment(mBaseActivity.getGameHelper().getApiClient(),
			    		achievementId, incrementAmount);
	    	}
		}catch (Exception e)
		{
			System.out.println("gpsIncrementAchievement exp: " + e.toString());
		}
    }
    
    public void gpsShowLeaderboards(String scoreId) { 
    	try{
			if(mBaseActivity != null)
	    	{
				// The leaderboard screen for scoreId is started with request code 5001.
				mBaseActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mBaseActivity.getGameHelper().getApiClient(),
			    		scoreId), 5001);
	    	}
		}catch (Exception e)
		{
			System.out.println("gpsShowLeaderboards exp: " + e.toString());
		}
    }
    
    public void gpsUpdateScore(String scoreId, int score) { 
    	try{
			if(mBaseActivity != null)
	    	{
				// Submits the score to the leaderboard named by scoreId.
				Games.Leaderboards.submitScore(mBaseActivity.getGameHelper().getApiClient(),
			    		scoreId, score);
	    	}
		}catch (Exception e)
		{
			System.out.println("gpsUpdateScore exp: " + e.toString());
		}
    }
    
    public boolean gpsIsConnected() {
    	boolean connected = false;
    	try{
    		if(mBaseActivity != null)
    		{
    			// Returns false when there is no activity, and also when any call in the chain
    			// throws.
    			connected = mBaseActivity.getGameHelper().getApiClient().isConnected();
    		}
    	}catch (Exception e)
    	{
    		System.out.println("gpsIsConnected exp: " + e.toString());
    	}
    	return connected;
    }
    
    public boolean gpsIsConnecting() {
    	boolean connecting = false;
    	try{
    		if(mBaseActivity != null)
    		{
    			// Same pattern as gpsIsConnected, asking whether a connection is in progress.
    			connecting = mBaseActivity.getGameHelper().getApiClient().isConnecting();
    		}
    	}catch (Exception e)
    	{
    		System.out.println("gpsIsConnected exp: " + e.toString());
    	}
    	return connecting;
    }
    
    /**
     * Handler, which makes sure to take actions asynchronly in UI thread.
     */
	@Override
	public void handleMessageFromHandler(Message msg) {
		// Message codes not listed here are ignored.
		switch (msg.what)
		{
			case LAUNCH_MAIL:
			{
				launchMailImpl(mMailAddress, mMailTopic, null);
				break;
			}
			case LAUNCH_MAIL_CONTENT:
			{
				launchMailImpl(mMailAddress, mMailTopic, mMailContent);
				break;
			}
			case LAUNCH_URL:
			{
				try{
				
					String link = mURL;
				
					if(link != null)
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						mBaseActivity.startActivity(browserIntent);
				    }
					
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			case LAUNCH_URL_FABO:
			{
				String link = mURL;
				String facebookLink = mURL_Fabo;
				
				// A null or empty app link falls through to the web link. When the app check
				// throws, the catch opens the web link in a browser if it is non-empty.
				if(facebookLink != null || link != null)
				{
					try{
						// getPackageInfo throws when the package is not installed. Control then
						// skips straight to the catch below, which opens the web link in a
						// browser.
						int facebookVersion = mBaseActivity.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
						
						if(facebookLink != null && !facebookLink.isEmpty())
						{
							Uri uri = Uri.parse(facebookLink);
						    Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
						    mBaseActivity.startActivity(shareIntent);
						}
						else if(facebookVersion >= 3002850 && link != null && !link.isEmpty())
						{
							Uri uri = Uri.parse("fb://facewebmodal/f?href=" + link);
						    Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
						    mBaseActivity.startActivity(shareIntent);
						}
						else
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							mBaseActivity.startActivity(browserIntent);
						}
					}catch (Exception e)
					{
						if(link != null && !link.isEmpty())
						{
							try{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
								mBaseActivity.startActivity(browserIntent);
							}catch (Exception e2)
							{
								e2.printStackTrace();
							}	
						}
					}
				}	
				break;
			}
			case LAUNCH_SHARE:
			{
				// Without picture bytes the share request does nothing.
				if(mSharePicture != null)
				{
					System.out.println("Sharing...");
					Bitmap bm = BitmapFactory.decodeByteArray(mSharePicture, 0, mSharePicture.length);
	        
					//Create intent.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
						
					shareIntent.setType("image/jpeg");
					if(mShareTopic != null)
					{
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTopic);
					}
				
					if(mShareString == null)
					{
						// A null share text is replaced by a fixed default caption, and the field
						// keeps that value.
						mShareString = "Bomber Friends";
					}
				
					shareIntent.putExtra(Intent.EXTRA_TEXT, mShareString);
	        	
					//Designate a name for the temporary file.
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "title");
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					//Set the output image into the external storage directory.
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic_" + String.valueOf(System.currentTimeMillis())  + ".jpg"));
				
					OutputStream outputStream = null;
					try
					{
						outputStream = mBaseActivity.getContentResolver().openOutputStream(uri);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.close();
					}catch(Exception e)
					{
						System.err.println("Exception at share: " + e.toString());
					}
			        
					try{
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					}catch (Exception e)
					{
						System.err.println("Exception at share2: " + e.toString());
					}
					// The chooser opens even when writing the file failed; the attached URI still
					// points at the intended path.
					mBaseActivity.startActivity(Intent.createChooser(shareIntent, "Share using"));
				}
	        	
				break;
			}
			
			case GET_HTML:
			{
				handleGetHtml();
				break;
			}

			case ASK_FOR_INPUT:
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(mBaseActivity);

				alert.setTitle(mInputText);

				// Set an EditText view to get user input 
				final EditText input = new EditText(mBaseActivity);
				// Plain text with the email-address variation.
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				input.setText(mInputTextCurrent);
				alert.setView(input);

				InputFilter[] filterArray = new InputFilter[1];
				// Caps typing at mMaxLength in the dialog itself. processInputString then
				// truncates again and replaces disallowed characters.
				filterArray[0] = new InputFilter.LengthFilter(mMaxLength);
				input.setFilters(filterArray);
				
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int whichButton) {
						// When the illegal-character check is on, the typed text is filtered
						// before native code sees it.
						mInputString = input.getText().toString();
						
						if(mCheckForIllegalCharacters)
						{
							mInputString = processInputString(mInputString);
						}
						inputChanged(true, mInputString);
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// Cancel reports rejection with an empty string.
						inputChanged(false, "");
					}
				});
				
				// Not cancelable, so the back key or an outside tap cannot close the dialog
				// without one of the two button callbacks reaching native code.
				alert.setCancelable(false);
				alert.show();
				
				break;
			}
		}
	}
	
	/**
	 * Below API 14 nothing happens. A null view is passed to MinLevel14 unchanged, otherwise the
	 * view's root view is used.
	 */
	public static void setUILowFlagIfPossible(View rootView)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if(rootView != null)
			{
				MinLevel14.setUIFlagLowProfile(rootView.getRootView());
			} else
			{
				MinLevel14.setUIFlagLowProfile(null);
			}
		}
	}
	
	
	
	/**
	 * Created during construction, so it posts to the looper of the thread that built Common.
	 */
	private Handler mUIStuffHandler = new Handler();
	
	private Runnable mKeepScreenOnRunner = new Runnable() { @Override public void run() {
		keepScreenOnMainThread();
	}};
	
	private Runnable mStopKeepingScreenOnRunner = new Runnable() { @Override public void run() {
		stopKeepingScreenOnMainThread();
	}};
	
	/**
	 * Removes a pending stop before posting the keep request, so when calls from different threads
	 * overlap, the last one wins.
	 */
	public static void keepScreenOnAnyThread()
	{
		if(gCommonInstance != null)
		{
			gCommonInstance.mUIStuffHandler.removeCallbacks(gCommonInstance.mStopKeepingScreenOnRunner);
			gCommonInstance.mUIStuffHandler.post(gCommonInstance.mKeepScreenOnRunner);
		}
	}
	
	/**
	 * Mirror of keepScreenOnAnyThread: a pending keep request is removed before the stop is
	 * posted.
	 */
	public static void stopKeepingScreenAnyThread()
	{
		if(gCommonInstance != null)
		{
			gCommonInstance.mUIStuffHandler.removeCallbacks(gCommonInstance.mKeepScreenOnRunner);
			gCommonInstance.mUIStuffHandler.post(gCommonInstance.mStopKeepingScreenOnRunner);
		}
	}
	
	/**
	 * Changes the window flag directly, so it must run on the thread that owns the window; the
	 * any-thread methods reach it through mUIStuffHandler.
	 */
	private void keepScreenOnMainThread()
	{
		mBaseActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void stopKeepingScreenOnMainThread()
	{
		mBaseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void setImmersiveModeOnIfPossible(Activity activity)
	{
        // On API 19 and above immersive mode is used only when translucent bars are available.
        // Otherwise the low-profile flag is kept on for API 14 and above, and the mode stays off.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            mImmersiveModeOn = MinLevel19.areTranslucentBarsAvailable(activity);
            if(mImmersiveModeOn)
            {
				MinLevel19.setImmersiveModeOn(activity);
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                MinLevel14.keepUIFlagLowProfileOn(activity);
            }
            
            mImmersiveModeOn = false;
        }
			
	}
    
    /**
     * Chosen by setImmersiveModeOnIfPossible and read in onResume to decide which UI mode to
     * restore.
     */
    public boolean mImmersiveModeOn = false;
    
    private Runnable mRestoreUILowFlag = new Runnable()
    {
        @Override
        public void run()
        {
            setUILowFlagIfPossible(null);
        }
    };
    
    /**
     * Each call cancels any pending restore before scheduling a new one. Three calls 100 ms apart
     * give one restore, 500 ms after the last call.
     */
    public void restoreUILowFlagDelayed()
    {
        try
        {
            mUIStuffHandler.removeCallbacks(mRestoreUILowFlag);
            mUIStuffHandler.postDelayed(mRestoreUILowFlag, 500);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void launchMailImpl(String mailAddress, String mailTopic, String content)
	{
		// Null address and subject become empty strings so the intent extras are never null.
		if(mailAddress == null) 
		{
			mailAddress = "";
		}
		
		if(mailTopic == null)
		{
			mailTopic = "";
		}
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailAddress});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTopic);
		
		if(content == null)
		{
			// With no content and version code 42, the body starts "(#Issue id: " followed by the
			// ad id, or "#0" before it is fetched, then ", version: 42 )" and two newlines.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "(#Issue id: " + Common.getAdId() + ", version: "+mVersionCode+" )\n\n");
		}
		else
		{
			// The content is appended right after the version number with no separator. Version
			// code 42 and content ", x" give "( version: 42, x )".
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "( version: "+mVersionCode+ content + " )\n\n");
		}
		
		mBaseActivity.startActivity(Intent.createChooser(emailIntent, mailTopic));
	}
  
    
    //GENERIC SPEECH ENABLED VARIABLE
    public static boolean SPEECH_ENABLED = false;
    
}

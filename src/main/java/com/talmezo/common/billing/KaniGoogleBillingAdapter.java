/*
 * Connects the game's purchase callbacks to in-app billing through IabHelper. The constructor
 * starts helper setup, which queries inventory and sends prices and owned permanent SKUs to the
 * KaniBillingListener. Purchase requests arrive as Messages in handleMessageFromHandler; a worker
 * thread checks the purchase server and launches the purchase flow. Each purchase is checked by
 * verifyDeveloperPayload, against a server-returned MD5 hex when Common.IAP_VERIFICATION_ENABLED
 * is set. Only then does rewardUserWithPurchase provision a permanent item, or consume a
 * consumable and provision it in the consume callback. Helper calls go through doAsynchOp, which
 * waits for any running async helper operation before starting another.
 */
package com.talmezo.common.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.talmezo.billing.util.IabHelper;
import com.talmezo.billing.util.IabResult;
import com.talmezo.billing.util.Inventory;
import com.talmezo.billing.util.Purchase;
import com.talmezo.billing.util.SkuDetails;
import com.talmezo.common.Common;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.KaniAnalytics;
import com.talmezo.common.KaniBillingListener;
import com.talmezo.common.KaniGooglePlayServices;
import com.talmezo.common.L;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;


public class KaniGoogleBillingAdapter implements IMessageHandler {    
	static final String TAG = "GoogleBillingAdapter";
	
	/**
	 * Compared with Purchase.getPurchaseState() and passed to the listener as the state argument
	 * of onPurchaseStateChangeNATIVE.
	 */
	static final int PURCHASESTATE_PURCHASED = 0;
	static final int PURCHASESTATE_CANCELED = 1;
	static final int PURCHASESTATE_REFUNDED = 2;
	/**
	 * Sent as the first argument of onPurchaseStateChangeNATIVE when the user cancels, where a
	 * real purchase sends its purchase state.
	 */
	static final int USER_CANCELED_PURCHASE_KANIMAGICNUMBER = 1042;
	/**
	 * Set by the constructor so the static verifyDeveloperPayload and its threads can reach the
	 * instance's listener and rewardUserWithPurchase; it holds the last adapter built.
	 */
	static KaniGoogleBillingAdapter mThisPointer = null;	
	static Activity mActivity;
	String[] mBillingIDs;
	/**
	 * Set while a BUY_ITEM worker thread is between its server check and startPurchase, so a
	 * second buy request that arrives meanwhile is dropped, not run twice.
	 */
	static boolean mOngoingPurchaseProcessActive = false;
	/**
	 * Once a check succeeds this stays true and BUY_ITEM skips later server checks; in this class
	 * it is only written after a check runs.
	 */
	public static boolean mServerWasAliveLastTimeWhenChecked = false;
	static long mTimeWhenLastServerChecked = 0;
	static String magicDevload = "";
	
	// (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001+5670;
    
    // The helper object
    IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs when the inventory query started by startSetup or restoreTransactions ends, pushing
        // prices and then the owned permanent SKUs to the listener.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
            	// A user-started restore shows the failure in an alert; the automatic query at
            	// startup only logs it.
            	if(LAST_SETUP_STARTED_BY_USER)
            		complain("Failed to restore purchases: " + result);
            	else Log.w(TAG, "Query inventory failed: " + result.getMessage());
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */
            List prices = inventory.getAllSkuDetails();
            
            // Each SkuDetails entry sends one SKU and its price string to the listener, so the
            // game can show store prices.
            for(int i = 0; i < prices.size(); i++) {
            	SkuDetails p = (SkuDetails) prices.get(i);
            	mBillingListener.setPriceAsStringNATIVE(p.getSku(), p.getPrice());
            	Log.d(TAG, "sku: " + p.getSku() + ". price: " + p.getPrice());
            }
            // Every purchase in the inventory is examined; only permanent, purchased and verified
            // ones are collected into the owned list.
            List consumablepurchases = inventory.getAllPurchases();
            List purchases = new ArrayList();
            for(int i = 0; i < consumablepurchases.size(); i++) {
            	Purchase purchase =(Purchase) consumablepurchases.get(i);
            	
            	// Only handle permanent items
                Purchase premiumPurchase = purchase;
                // verifyDeveloperPayload runs before the permanence test, so every unowned
                // purchase, consumables too, gets verified and possibly rewarded as a side effect.
                // When server verification is enabled it returns false, so nothing is added to the
                // list here and the reward arrives later from its thread.
                if (verifyDeveloperPayload(premiumPurchase, true) && (mBillingListener.isPermanentItemNATIVE(premiumPurchase.getSku()) || purchase.getSku().endsWith("permanent"))) {
                	if (purchase.getPurchaseState() == PURCHASESTATE_PURCHASED) {
                		Log.d(TAG, "Inventory: owns item " + premiumPurchase.getSku());
                        purchases.add(premiumPurchase.getSku());
                	}
                    
                }
            }
            // The collected SKUs replace the listener's owned set; with an empty inventory an
            // empty array is sent.
            mBillingListener.setCurrentOwnedPurchasesNATIVE(purchases.toArray());
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Listener that's called when we finish a purchase flow.
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by the helper after onActivityResult passes it the result of a flow launched by
        // startPurchase.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
            	return;
            }
            
            // -1005: the user canceled the purchase
            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) 
            {
            	// A cancel is reported as a state change with the cancel code and "canceled"
            	// strings, so the game can close its pending purchase UI without an error alert.
            	mBillingListener.onPurchaseStateChangeNATIVE(USER_CANCELED_PURCHASE_KANIMAGICNUMBER, "canceled", PURCHASESTATE_PURCHASED, 0, "canceled", "canceled");
            	return;
            }
            else{
            	if (result.isFailure()) {
            		complain("Error purchasing: " + result);
            		return;
            	}
            	// For a successful purchase, verification starts the reward path; with server
            	// verification on it returns false and the reward comes from its background
            	// thread.
            	if (verifyDeveloperPayload(purchase, false)) {
            		Log.d(TAG, "Purchase successful.");
            	}
            }
            
            
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Ends the consumable path of rewardUserWithPurchase, where the item is only provisioned
        // after the store confirms consumption.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            {
	            // successfully consumed, so we apply the effects of the item
	            if (result.isSuccess()) {
		            Log.d(TAG, "Consumption successful. Provisioning.");
		            // The third argument is 1 here, as in the permanent path of
		            // rewardUserWithPurchase; after provisioning, the purchase is posted to the
		            // purchase server.
		            mBillingListener.onPurchaseStateChangeNATIVE(purchase.getPurchaseState(), 
		            		purchase.getSku(), 1, purchase.getPurchaseTime(), 
		            		purchase.getDeveloperPayload(), purchase.getOrderId());
		            sendUserDataToServer(purchase);
	            }
	            else {
	                complain("Error while consuming: " + result);
	            }
            }
            
            Log.d(TAG, "End consumption flow.");
        }
    };
    
	/**
	 * Returns true only for a permanent SKU the listener does not yet own; consumables always
	 * return false because their provisioning waits for consumeAsync.
	 */
	final boolean rewardUserWithPurchase(final Purchase purchase, final boolean isGameStart) {
		
        boolean reward = false;
		// A SKU counts as permanent if the listener says so or its name ends with "permanent",
		// e.g. "skin_permanent".
		if (mBillingListener.isPermanentItemNATIVE(purchase.getSku()) || (purchase.getSku().endsWith("permanent"))) { 
        	if (!mBillingListener.isPurchaseOwnedNATIVE(purchase.getSku())) 	{
        		reward = true;
        	}
        	// The state change is sent even when the item is already owned, so repeating it for an
        	// owned item gives no reward but still updates the listener.
        	mBillingListener.onPurchaseStateChangeNATIVE(purchase.getPurchaseState(), purchase.getSku(), 1, purchase.getPurchaseTime(), purchase.getDeveloperPayload(), purchase.getOrderId());
        }
		else {
			// consumable items are provisioned once consumption finishes
			doAsynchOp(true, new IAsynchronousOperation() {	
				public void doOperation() {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			});
		}
		
		// Only newly granted permanent items are posted to the server, and not during the startup
		// inventory check, where isGameStart is true.
		if(reward && !isGameStart) {
			sendUserDataToServer(purchase);
			
		}
		
		return reward;
	}
	

	/**
	 * Logs the message and shows it to the user through Common.alertInUIThread, so it can be
	 * called from helper callbacks.
	 */
	void complain(String message)
	{
		Log.e(TAG, "**** KaniGoogleBillingAdapter Error: " + message);
		Common.alertInUIThread(message);
	}
	
	
	/**
	 * Runs op at once when the helper is idle, otherwise on a new thread that polls every 500 ms,
	 * up to 100 times, about 50 seconds. If the helper is still busy after that, op is dropped
	 * silently. Exceptions from op are logged and, if reportErrorToUser, shown with complain.
	 */
	void doAsynchOp(final boolean reportErrorToUser, final IAsynchronousOperation op)
	{
		if(mHelper.isAsyncInProgress())
		{
			// wait in the background until the helper is free, then run the operation
			new Thread(new Runnable() {
				public void run() {
					int max_tries = 100;
					try {
						while(mHelper.isAsyncInProgress() && max_tries > 0) {	
							max_tries--;
							Thread.sleep(500);
						}
						// The helper is checked again because the loop also stops when the tries
						// run out; op runs only if the helper became free.
						if(!mHelper.isAsyncInProgress()) {
							op.doOperation();
						}
						else 
						{
							/* failed to execute op as Async Operation queue is full */
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					catch(Exception e) {
						System.out.println("Failed to execute IAsynchronousOperation op in KaniGoogleBilling.");
						e.printStackTrace();
						if(reportErrorToUser)
							complain("Error in in-app billing: " + e.getMessage());
					}   
				}
			}).start();	
		}
		else 
		{
			// The idle path runs op on the caller's thread, so the helper call starts before
			// doAsynchOp returns.
			try {			
				op.doOperation();
			}
			catch(Exception e) {
				System.out.println("Failed to execute AsynchronousOperation directly in KaniGoogleBilling.");
				e.printStackTrace();
				if(reportErrorToUser)
					complain("Error in in-app billing: " + e.getMessage());
			}   
						
		}
	}
	
	
	/**
	 * Turns each byte into two lowercase hex digits; b & 0xff maps a negative byte such as -1 to
	 * 255, written "ff", and 10 is written "0a". An empty array gives "".
	 */
	public static String byteArrayToHex(byte[] a) {
	   StringBuilder sb = new StringBuilder(a.length * 2);
	   for(byte b: a)
	      sb.append(String.format("%02x", b & 0xff));
	   return sb.toString();
	}
	
	/**
	 * Volatile because it is written on the caller's thread and read in the inventory listener,
	 * which picks between an alert and a log from it.
	 */
	static volatile boolean LAST_SETUP_STARTED_BY_USER = false;
	private void startSetup(final boolean startedByUser) { 
		LAST_SETUP_STARTED_BY_USER = startedByUser;
		Log.d(TAG, "Starting setup.");
        // Setup is asynchronous; the inventory query starts only in this callback, after setup
        // succeeds.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				// Setup success or failure is published to KaniBillingListener.mBillingSupported
				// before any other check, so a failed setup still reports NotSupported.
				KaniBillingListener.mBillingSupported = result.isSuccess() ? KaniBillingListener.BillingSupportedEnum.Supported : KaniBillingListener.BillingSupportedEnum.NotSupported;

	            if (!result.isSuccess()) {
	                // Oh noes, there was a problem.
	                Log.w(TAG, "Error: Problem setting up in-app billing: " + result);
	                return;
	            }

	            // Have we been disposed of in the meantime? If so, quit.
	            if (mHelper == null) return;

	            // IAB is fully set up. Now, let's get an inventory of stuff we own.
	            Log.d(TAG, "Setup successful. Querying inventory.");
	            // The SKUs to query come from the listener's billing ID list, so the inventory
	            // holds details and prices for exactly those products.
	            final List ownedSkus = Arrays.asList(mBillingListener.getBillingIDsNATIVE());
	        	doAsynchOp(startedByUser, new IAsynchronousOperation() {	
					public void doOperation() {
			            mHelper.queryInventoryAsync(mGotInventoryListener, ownedSkus);
					}
				});
			}
		});		      
	}
    
    /**
     * Returns true for every argument, so each message case guarded by it always goes ahead.
     */
    private boolean checkBillingSupported(boolean notifyIfProblem) {
	        return true;
	    }
	 
	    /**
	     * Returns true for every payload, so CONFIRM_PURCHASE never shows its toast.
	     */
	    private boolean confirmPurchaseOk(String originalPayload) {
	    	return true;
		}
	    
	    /**
	     * Marks the query as user-started so a failure shows an alert, then runs the same
	     * inventory query as setup with errors reported to the user.
	     */
	    private void restoreTransactions() {
	    	LAST_SETUP_STARTED_BY_USER = true;
	    	final List ownedSkus = Arrays.asList(mBillingListener.getBillingIDsNATIVE());
	    	doAsynchOp(true, new IAsynchronousOperation() {
	    		public void doOperation() {
	    			mHelper.queryInventoryAsync(mGotInventoryListener, ownedSkus);
	    		}
	    	});
	    }
	    
	    /**
	     * Copies the fields, with "NULL" when purchase is null, and posts them from a new thread
	     * so the network call stays off the caller's thread.
	     */
	    private void sendUserDataToServer(final Purchase purchase) {
	    	final String orderNo = new String(purchase !=null ? purchase.getOrderId(): "NULL");
	    	final String sku = new String(purchase !=null ? purchase.getSku(): "NULL");
	    	final String token = new String(purchase !=null ? purchase.getToken(): "NULL");
	    	final String purchaseTime = new String(purchase !=null ? ("" + purchase.getPurchaseTime()): "NULL");
	    	
	    	Runnable send = new Runnable() {
				public void run() {
					try {		    	
				    	sendUserDataToServerImpl(sku, token, orderNo, purchaseTime);
						
					}			
					catch(Exception e) {
						System.out.println("Exception: " + e.toString());	
					}
				}
			};

			new Thread(send).start();
			
	    }
	    
	    /**
	     * Sends the purchase fields as URL query parameters and the game state JSON as the form
	     * field userdata in a POST body. Any exception is printed and ignored, and the response is
	     * only printed, so nothing is retried or returned.
	     */
	    private static void sendUserDataToServerImpl(String sku, String token, String orderNo, String purchaseTime){	    	
	    	System.out.println("KaniGoogleBillingAdapter: AfterPurchaseJsonObtained Start2Handling Start1");
        	JSONObject gameData = Common.getGameStateAsJsonObject();
        	
            String server_address = "";
        	String result = "";
            try {
            	server_address = "http://billing.example/iap/verify_bomber_end.php?sku=" + sku + "&token=" + token + "&orderno=" + orderNo + "&purchaseTime=" + purchaseTime;	    		
            	System.out.println("KaniGoogleBillingAdapter: JsonObtained Start2");
            	// When Common returns no game state the body still carries the field, as
            	// "userdata=null".
            	String urlParameters = gameData != null ? ("userdata=" + gameData.toString()) : "userdata=null";
            	// Content-Length is taken from the UTF-8 byte count, not the character count, so
            	// non-ASCII JSON is measured right.
            	byte[] postData       = urlParameters.getBytes( "UTF-8" );
            	int    postDataLength = postData.length;
            	String request        = server_address;
            	URL    url            = new URL( request );
            	HttpURLConnection conn= (HttpURLConnection) url.openConnection();           
            	conn.setDoOutput( true );
            	// Redirects are not followed; a redirect response is read as it stands.
            	conn.setInstanceFollowRedirects( false );
            	conn.setRequestMethod( "POST" );
            	conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            	conn.setRequestProperty( "charset", "utf-8");
            	conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
            	conn.setUseCaches( false );
            	DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            	wr.write( postData );
            	
	    		String line;	    		
	    		// Reading the input stream completes the POST and makes the connection send the
	    		// written body.
	    		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    		while ((line = rd.readLine()) != null) {
	    			System.out.println("KaniGoogleBillingAdapter: RESULT received: " + line);
	    			result += line;
	    		}
	    		if(rd != null)
	    			rd.close();
            }
	    	catch (Exception e){
            	System.out.println("KaniGoogleBillingAdapter: Error PrintingStackTrace");
            	e.printStackTrace();
            }
	    }
	    private String generatePayloadFromSKU(String skuToBuy)
		{
			String googleAppId = KaniGooglePlayServices.getGooglePlayId();
			return googleAppId + "02u0tjpowj" + skuToBuy;
		}
	    
		public KaniGoogleBillingAdapter(Activity activity, KaniBillingListener billingListener) {
			magicDevload = "99873ahhfe";
			mBillingListener = billingListener;
    		mActivity = activity;
    		
    		Log.d(TAG, "Creating IAB helper.");
    		mHelper = new IabHelper(activity);
            mThisPointer = this;
            mHelper.enableDebugLogging(false);
    		
    		startSetup(false);
    	}
		
    	private String notificationId = "1";
		KaniBillingListener mBillingListener;
		
		/**
		 * Performs a GET on the verification script with no parameters; the server counts as alive
		 * if the body holds at least one non-empty line. Any exception, such as no network, gives
		 * false.
		 */
		public static boolean connectToKaniPurchaseServerToSeeIfItsAlive()
	    {
			boolean connected = false;
	    	try
	    	{
	    		String point_url = "http://billing.example/iap/verify_bomber.php";
		    	URLConnection urlyhteys = (new URL(point_url)).openConnection();
		    	urlyhteys.setDoInput(true);
		    	InputStream is = urlyhteys.getInputStream();
		    	BufferedReader reader;
		    	String line;
		    	String resulthtml = "";
		    	reader = new BufferedReader(new InputStreamReader(is));
		    	while ((line = reader.readLine()) != null) { resulthtml += line; }
		    	// readLine drops line breaks, so a body of only empty lines has length 0 and
		    	// counts as not alive.
		    	if(resulthtml.length() > 0)
		    		connected = true;
	    	}
	        catch(Exception e){
	            System.out.println("KaniBillingAdapter: Error in connectToKani: " + e.toString());
	        }
	    	return connected;
	    }
		
		/**
		 * Returns false at once for an already owned SKU. With verification enabled it returns
		 * false after starting a thread that rewards or reports failure later; otherwise it posts
		 * the reward to the UI thread and returns true. isGameStart is passed on to
		 * rewardUserWithPurchase.
		 */
		public static boolean verifyDeveloperPayload(final Purchase purchase, final boolean isGameStart) {
	    	if(mThisPointer.mBillingListener.isPurchaseOwnedNATIVE(purchase.getSku())){ return false; } 	
	        if(Common.IAP_VERIFICATION_ENABLED)
	        {        
	        	// verify against the purchase server in the background; the reward is given from there
	        	Runnable runnable = new Runnable()
	        	{	
	        		public void run()
	        		{
	        			try {                                                                                                    
	        				
	                    	String payLoad = purchase != null ? purchase.getDeveloperPayload() : "1";
	                    	String productId = purchase != null ? purchase.getSku() : "coins_2";
		                	String token = purchase != null ? purchase.getToken() : "abc";
		                	String orderNumber = purchase != null ? purchase.getOrderId() : "def";
	                    	
	                    	String server_address = "http://billing.example/iap/verify_bomber.php?pid=" + productId + "&token="+token+"&pl="+payLoad+"&orderNumber="+orderNumber;
	                    	String result = "";    	                    	
	                    	try 
			                {
	                    		if(purchase == null) {
	                    			server_address = "http://billing.example/iap/verify_bomber.php?pid=coins_2_new&token=lldabjbhmfmmhmclbpdnbgkd.AO-J1OzUXu5GEDQXRdqwE8dwg-VSBxOslLfHcQzHBDVvcUgsTXQ5xfRKDUx-6iT5XhB-BujnjL2za2uKpZUGX3q-IlCtm9XSgR5QNRXLlaWUyHfqYqKyDHbP2UsAK4AzmICHPzsSBHzc&pl=99873ahhfe";
	                    		}
	                    		
			                	URLConnection urlyhteys = (new URL(server_address)).openConnection();
					    		urlyhteys.setDoInput(true);
					    		InputStream is = urlyhteys.getInputStream();
					    		BufferedReader reader;
					    		String line;	    		
					    		{
					    			reader = new BufferedReader(new InputStreamReader(is));
					    			while ((line = reader.readLine()) != null) {
					    				result += line;                    					
					    			}
					                   
					                // Let's check the hash
					            	MessageDigest md_algo = MessageDigest.getInstance("MD5");	
					            	
					            	md_algo.reset();
				                	// The first expected hash is MD5 of developer payload, a fixed
				                	// salt and purchaseTime times 52; for purchaseTime 1000 the
				                	// number part is "52000".
				                	byte[] hash = md_algo.digest((purchase.getDeveloperPayload() + "2u409tgjw2pidq" + String.valueOf(purchase.getPurchaseTime()*13*4)).getBytes("UTF-8"));		                	
				                	
				                	md_algo.reset();
				                	String purctime_length4 = String.valueOf(purchase.getPurchaseTime()*13*4);
				                	// The second expected hash uses a fixed prefix with the same
				                	// salt and time string, so it does not depend on the
				                	// purchase's payload.
				                	byte[] fude = md_algo.digest(("99873ahhfe2u409tgjw2pidq" + purctime_length4).getBytes("UTF-8"));		                	
				                	
				                	String finalHash = byteArrayToHex(hash);
				                	String alternativehash = byteArrayToHex(fude);
				                	
				                	// The server reply, with its lines joined, must equal one of
				                	// the two lowercase hex strings exactly; any other reply,
				                	// including an empty one, fails verification.
				                	if (finalHash.compareTo(result) == 0 || alternativehash.compareTo(result) == 0)	{
				                		// The reward runs on the UI thread because
				                		// rewardUserWithPurchase calls into the listener and may
				                		// start a consume.
				                		mActivity.runOnUiThread(new Runnable(){
				                			public void run(){				                				
				                				try{
				                					mThisPointer.rewardUserWithPurchase(purchase, isGameStart);
				                				}
				                				catch(Exception e)
				                				{
				                					System.out.println("KaniBillingAdapter - FAILED TO REWARD USER !");
				                				}
				                			}
				                		});	                		
					            	}
					                else {
					                	System.out.println("PURCHASE FAILED.");
					                	// A mismatch notifies the listener on the UI thread; no
					                	// reward is given for that purchase.
					                	mActivity.runOnUiThread(new Runnable(){
				                			public void run(){
				                				try{
				                					mThisPointer.mBillingListener.purchaseVerificationFailedNATIVE();
				                				}
				                				catch(Exception e)
				                				{
				                					System.out.println("KaniBillingAdapter - Exception in purchaseVerificationFailed !");                					
				                				}
				                			}
					                	});
					                }
					                
					    		}
					    		if(reader != null)
					    			reader.close();
			                } 
			                catch (Exception e) {
			                	System.out.println("KaniBillingAdapter: Error: " + e.toString());
			                }	   
	        			} catch (Exception e) {
	        				System.out.println("KaniBillingAdapter: Thread Error: " + e.toString());
	        			} 
	        			
	        		}//run
	        	};
	        	        		
	        	Thread thread = new Thread(runnable); 
	        	thread.start();
	        	// Callers get false because the outcome is only known once the thread finishes.
	        	return false;
	        }
	        else
			{
				// With verification off the reward is still posted to the UI thread, so the method
				// returns true before the reward runs.
				mActivity.runOnUiThread(new Runnable(){
        			public void run(){				                				
        				try{
        					mThisPointer.rewardUserWithPurchase(purchase, isGameStart);
        				}
        				catch(Exception e)
        				{
        					System.out.println("KaniBillingAdapter - FAILED TO REWARD USER !");
        				}
        			}
        		});	   
			}
	        return true;
	    }

		/**
		 * Dispatches billing requests by m.what; the buy case runs on a new thread because it may
		 * make a network call before the purchase flow.
		 */
		public void handleMessageFromHandler(Message m)
		{		
			String failed2connect = L.getText("failedtoconnectgoogle");
			switch (m.what) 
		    {
			    // check billing support
			    case KaniBillingListener.START_CHECK_BILLING_SUPPORTED:
			    {
			    	checkBillingSupported(false);
			    	break;
			    }
				// check billing support and restore purchases
				case KaniBillingListener.CHECK_BILLING_SUPPORTED_TOAST_IF_NOT:
				{
					checkBillingSupported(true);
					break;
				}
			    // case the user has attempted a purchase.
			    case KaniBillingListener.BUY_ITEM: 
			    {
			    	if (checkBillingSupported(true)) 
			    	{           
			    		Runnable runnable = new Runnable()
			    		{	
			    			
			    			public void run()
			    			{
			    				try {
			    					// A request that arrives while another buy is still in this
			    					// block is skipped.
			    					if(!mOngoingPurchaseProcessActive)
			    					{
			    						mOngoingPurchaseProcessActive = true;
			    						long currentMillis = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
			    						long currentTime = currentMillis / 1000;
			    						long timedifferenceBetweenThisCheckAndLastOneInSeconds = currentTime - mTimeWhenLastServerChecked;
			    						boolean serverLive = true;
			    						// The server is only checked while it has not yet been
			    						// seen alive; the listener is told when the check starts
			    						// and whether it failed.
			    						if(!mServerWasAliveLastTimeWhenChecked)
			    						{
			    							mBillingListener.startingServerCheckNATIVE();	
			    							serverLive = connectToKaniPurchaseServerToSeeIfItsAlive();
			    							mTimeWhenLastServerChecked = currentTime;
			    							mBillingListener.serverCheckFinishedNATIVE(!serverLive);
			    							mServerWasAliveLastTimeWhenChecked = serverLive;
			    						}
			    						
			    						// When the server is down no purchase is started;
			    						// serverCheckFinishedNATIVE(true) is the only signal the
			    						// game gets.
			    						if(serverLive)
			    						{																			
			    							String payload = generatePayloadFromSKU(KaniBillingListener.mProductIdToBuy);
			    							startPurchase(KaniBillingListener.mProductIdToBuy, payload);
			    						}									
			    						// The flag is cleared once startPurchase returns, and also
			    						// in the catch below, so a thrown exception does not block
			    						// later purchases.
			    						mOngoingPurchaseProcessActive = false;
			    					}
			    					
			    				}
			    				catch(Exception e){
			    					mOngoingPurchaseProcessActive = false;
			    					System.out.println("Exception while purchasing: " + e.toString());
			    				}
			    			}
			    		};	
			    		
			    		Thread thread = new Thread(runnable); 
			    		thread.start();
			    	}       	
			    	break;
			    }
			    // restore transactions
			    case KaniBillingListener.RESTORE_TRANSACTIONS:
			    {
			    	if (checkBillingSupported(true)) 
			    	{           	            
	                    restoreTransactions();
			    	}        	
			    	break;
			    }
			    // verify purchase
			    case KaniBillingListener.CONFIRM_PURCHASE:
			    {
			    	if (checkBillingSupported(true)) 
				    {
				    	// m.obj must be a String or null here, or the cast throws.
				    	if (!confirmPurchaseOk((String) m.obj))
				    	{
				    		// Throw the error message to inform the user
				            Common.makeToast(failed2connect);
				    	}
			    	}
			    	break;
			    }
		    }
		}
		
		
		/**
		 * Must be called from the activity's onActivityResult so the helper can finish a flow
		 * started with RC_REQUEST. Returns true only when the helper handled the result.
		 */
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			// Pass on the activity result to the helper for handling
			boolean returnValue =  false;
			// After onDestroy the helper is null and false is returned; helper exceptions are
			// logged and sent to analytics, not rethrown.
			if(mHelper != null) try{returnValue = mHelper.handleActivityResult(requestCode, resultCode, data);}
			catch(Exception e){
				Log.d(TAG, "onActivityResult failed: " + e.getMessage());
				KaniAnalytics.sendGoogleAnalyticsEventNew("error", "KaniGoogleBillingAdapter_onActivityResult", e.getMessage(), 1);
			}
			
			return returnValue;
		}
		
		public void onDestroy() {
			// Clearing mHelper after disposing makes the listener callbacks return early if they
			// arrive later.
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;

			}
		}
		
		/**
		 * Request the purchase of an item for a certain product id
		 * @param productId
		 * @param developerPayload
		 * @return true if purchase request is posed successfully
		 */
		public boolean startPurchase(String productId, String developerPayload) 
		{
				try {							
					// The payload from generatePayloadFromSKU goes with the flow, and the result
					// comes to mPurchaseFinishedListener. An exception is printed and gives false.
					mHelper.launchPurchaseFlow(mActivity, productId, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
					return true;
				} catch (Exception e) {
					
					System.out.println("Failed to launchPurchaseFlow for: " + productId);
                	e.printStackTrace();
				}
				return false;
		}
}

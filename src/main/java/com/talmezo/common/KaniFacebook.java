/*
 * Connects native code to Facebook login and photo sharing through the Facebook SDK Session API.
 * The static entry points authorize, authorizeToSharePicture and logout post message codes to a
 * WeakHandler, and handleMessageFromHandler then runs authorizeUser or logoutUser on this
 * instance. authorizeUser closes any existing session and opens a new one with read permissions.
 * The session callback then moves through a small state machine: it asks once for publish_actions,
 * closes the session if that is refused, or posts the pending picture if it is granted. The
 * picture bytes and message wait in static fields between the share request and the upload, and
 * outcomes reach native code through actionCompleteWithUserdataNATIVE with FB_SHARE_IMG.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

public class KaniFacebook implements IMessageHandler, DialogInterface.OnDismissListener {

	public KaniFacebook(Activity mainActivity, Bundle savedInstanceState) {
		mMainActivity = mainActivity;
        mSavedInstanceState = savedInstanceState;
        // mThis and the static handler always refer to the most recently constructed instance.
        mThis = this;

        System.out.println("BOMBER FACEBOOK LOGGING ADDED");
		Settings.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
		
		try{
			// The static helper is reset here, and authorizeUser creates it again on the first
			// sign-in using the saved instance state kept by this constructor.
			mFaboHelper = null;
		} catch(Exception e){
			System.out.println("Exception: " + e.toString());
		}
       
		// Until an instance exists, mHandler is null and the static authorize and logout calls do
		// nothing.
		mHandler = new WeakHandler(this);
	 }
	 
	 public void onDismiss(DialogInterface dialog) {

	   }
	 
	 private static final int FB_SIGNIN = 0;
	 private static final int FB_SIGNOUT = 1;
     /**
      * FB_SHARE_IMG is also the action code reported to native code for both share results and
      * session closes.
      */
     private static final int FB_SHARE_IMG = 9;

     public native void actionCompleteWithUserdataNATIVE(int actionCode, int errorNr);

	 private Activity mMainActivity;
	 private static WeakHandler mHandler;
     public static KaniFacebook mThis;

     public static final int FACEBOOK_AUTH_RESULT_CODE = 9999;

	 private static UiLifecycleHelper mFaboHelper = null;
	 
	 /**
	  * This flag is true from the moment publish permission is requested until the next opened or
	  * closed callback resolves the request.
	  */
	 private static boolean  mCurrentlyAskingForPermissions = false;

	public static void authorize(){
		if(mHandler != null) {
			System.out.println("Authorize!");
			mHandler.sendEmptyMessage(FB_SIGNIN);
		}
	}
	/**
	 * pictureBytes must not be null, because its length is read before the message is posted. A
	 * plain authorize call leaves any earlier picture pending, and it is uploaded once publish
	 * permission is granted.
	 */
	public static void authorizeToSharePicture(String message, byte[] pictureBytes){
		if(mHandler != null) {
		   mPictureByteArray = pictureBytes;
		   mPictureMessage = message;
		   try {
			Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		   System.out.println("authorizeToSharePicture, length: " + pictureBytes.length);
		   mHandler.sendEmptyMessage(FB_SIGNIN);
	    }
	}

	/**
	 * Returns false when there is no active session, or when checking the session throws.
	 */
	public static boolean currentlyLogged(){
		boolean currentlyLogged = false;
		if(Session.getActiveSession() != null) {
		  try{
			  currentlyLogged = Session.getActiveSession().isOpened();
		  } catch(Exception e){
			  System.out.println("currentlyLogged threw exception:");
			  e.printStackTrace();
		  }
		}
		return currentlyLogged;
	}
	
	/**
	 * Returns an empty string unless an active session is open, or when reading the token throws.
	 */
	public static String getAccessToken(){
		 String token = "";
		 try{
		 if(Session.getActiveSession() != null && Session.getActiveSession().getState().isOpened()) {
			token = Session.getActiveSession().getAccessToken();
		 }
		 } catch(Exception e){
			System.out.println("Failed to getAccessToken");
		    e.printStackTrace();
		 }
		return token;
	}
	
	public static void logout(){
		if(mHandler != null) {
			System.out.println("Logout!");
			   try {
				Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			mHandler.sendEmptyMessage(FB_SIGNOUT);
	     }
	}
	
	private void logoutImpl(){
		System.out.println("Logout!");
		// Closes the session and clears its cached token, so the next login cannot silently reuse
		// it.
		if(Session.getActiveSession() != null)
		  Session.getActiveSession().closeAndClearTokenInformation();
	}
	
/**
 * Read permissions are requested at login, and publish permission is requested in a separate step
 * once the session is open.
 */
final List<String> PERMISSIONS_READ = Arrays.asList("public_profile", "user_friends");
final List<String> PERMISSIONS_PUBLISH = Arrays.asList("publish_actions");
 
/**
 * callback sends every session state change to onSessionStateChange, which holds the login and
 * share logic.
 */
private Session.StatusCallback callback = new Session.StatusCallback() {
	@Override
	public void call(Session session, SessionState state,
			Exception exception) {
		System.out.println("SessionCallback: " + session.toString());
		System.out.println("SessionCallback: " + state.toString());
		if(exception != null) {
			System.out.println("SessionCallback: " + exception.toString());
		}

		onSessionStateChange(session, state, exception);
	}
};

/**
 * permissionCallback only logs the session and state; it never triggers a post.
 */
private Session.StatusCallback permissionCallback = new Session.StatusCallback() {
	@Override
	public void call(Session session, SessionState state,
			Exception exception) {
		System.out.println("permissionCallback: " + session.toString());
		System.out.println("permissionCallback: " + state.toString());
		if(exception != null) {
			System.out.println("permissionCallback: " + exception.toString());
		}
	}
};

public void authorizeUser() {
	       if (mFaboHelper == null)
	       {
	    	   mFaboHelper = new UiLifecycleHelper(mMainActivity, callback);
	    	   mFaboHelper.onCreate(mSavedInstanceState);
	       }

        System.out.println("KaniFacebook - authorize");
		// Clearing the flag means a fresh login asks for publish permission once again.
		mCurrentlyAskingForPermissions = false;

	   // Closing any current session first makes every authorize start from a logged-out state.
	   logoutImpl();

		// The true argument lets the SDK show the login UI.
		Session.openActiveSession(mMainActivity, true, PERMISSIONS_READ, callback).addCallback(callback);
}

public void logoutUser() {
	mCurrentlyAskingForPermissions = false;
	  logoutImpl();
}

private static byte[] mPictureByteArray = null;
private static String mPictureMessage = null;

/**
 * Example trace: on the first opened state without publish_actions, the flag is false, so it is
 * set and the permission request starts. If the next opened callback still lacks the permission,
 * the flag is true, so the session is closed. The closed callback then clears the flag and reports
 * 0 to native code. If the permission was granted, the pending picture is posted.
 */
private void onSessionStateChange(Session session, SessionState state, Exception exception) {

	System.out.println("Session state changed!");
	
	if (state.isOpened()) {
	    System.out.println("Facebook session opened");

	    // The flag stops the prompt from being shown again when the session reopens after the user
	    // answers.
	    if(session.isOpened() && !session.getPermissions().contains("publish_actions") && !mCurrentlyAskingForPermissions ){
	    	mCurrentlyAskingForPermissions = true;
	    	System.out.println("First attempt, missing permissions, asking...");
	    	// no permissions, ask for them
	    	try{
	    		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mMainActivity,
	    			    PERMISSIONS_PUBLISH));
	    	} catch(Exception e){
	    		System.out.println("Exception at requesting publish: " + e.toString());
	    	}
	    }else if(session.isOpened() && !session.getPermissions().contains("publish_actions") && mCurrentlyAskingForPermissions){
	    	System.out.println("User did not grant permissions, logging out...");

	    	try{
	    		session.closeAndClearTokenInformation();
	    		mCurrentlyAskingForPermissions = false;
	    	} catch(Exception e){
	    		System.out.println("Exception at logging out: " + e.toString());
	    	}
	    }else{
	        System.out.println("Logged in and got permissions!!!");
			// The upload happens only when a picture is pending; otherwise the login simply
			// completes.
			if(mPictureByteArray != null){
			postToBomberFriendsWall();
		}
	    }
	} else if (state.isClosed()) {
		mCurrentlyAskingForPermissions = false;
	    System.out.println("Facebook session closed!");
         // A close is reported to native code as a failed share (0), whether it follows a refused
         // permission or a logout.
         actionCompleteWithUserdataNATIVE(FB_SHARE_IMG, 0);
	} else {
		System.out.println("State: " + state.toString());
	}
}
 
public void likeUsAtFacebook(){
	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
	        .parse("http://www.facebook.com/ExampleGamePage"));
	mMainActivity.startActivity(intent);
}

private final static String YOUR_OBJECT_ID = "me"; // the logged-in user, whose publish_actions the post uses.
/**
 * Returns true only when an open session already has publish_actions. Otherwise it may start a
 * permission request and returns false, so the caller must check again later.
 */
public boolean checkAndRequestPublishPermissions(){

	boolean isOkToAddFeed = false;
	System.out.println("checkAndRequestPublishPermissions!");
	 if ( Session.getActiveSession() == null){
		System.out.println("No active session!!!");
	 }else if(!Session.getActiveSession().isOpened()){
		 System.out.println("Session not open!!!");
	  }else if(!Session.getActiveSession().getPermissions().contains("publish_actions")){
		  
		  System.out.println("NO PUBLISH PERMISSION !!!! : " + Session.getActiveSession().getPermissions().toString());
		  
		  
	        // Issue the permissions request.

			Session.NewPermissionsRequest newPermissionsRequest = new Session
					.NewPermissionsRequest(mMainActivity, PERMISSIONS_PUBLISH);

			newPermissionsRequest.setCallback(permissionCallback);
	        Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
	  }else{
         System.out.println("Publish permissions OK!");
		  isOkToAddFeed = true;
	  }
      return isOkToAddFeed;
}

/**
 * Requires a pending picture and an open active session. The bytes are decoded and recompressed as
 * JPEG at quality 100, so the upload is JPEG whatever the input format was.
 */
private void postToBomberFriendsWall(){
    System.out.println("------- postToBomberFriendsWall -------");
        Bundle params = new Bundle();
        // The message field is left out when the text is null or empty.
        if(mPictureMessage != null && mPictureMessage.length() > 0) {
            params.putString("message", mPictureMessage);
        }
        params.putBoolean("published", true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap pictureBitmap = BitmapFactory.decodeByteArray(mPictureByteArray, 0, mPictureByteArray.length);
        mPictureByteArray = null; // posted once; a later login does not post it again
        pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        params.putByteArray("source", byteArray);
        System.out.println("postToBomberFriendsWall Byte array length: " + byteArray.length);
        params.putString("access_token", Session.getActiveSession().getAccessToken());

        // This builds "/me/photos", the photo album of the logged-in user.
        String graphPath = "/" + YOUR_OBJECT_ID + "/photos";

        Request request = new Request(
	    Session.getActiveSession(),
	    graphPath, params, HttpMethod.POST,
	       	  
	       	    new Request.Callback() {                    
	       	        public void onCompleted(Response response) {
					System.out.println("postToBomberFriendsWall - onCompleted: " + response.toString());
	       	            // Any Graph error counts as failure: native code receives 1 on success and
	       	            // 0 otherwise.
	       	            boolean validResponse = response.getError() == null;
		       	        if(validResponse) {
                            actionCompleteWithUserdataNATIVE(FB_SHARE_IMG, 1);
                        }
		       	        else {
                            actionCompleteWithUserdataNATIVE(FB_SHARE_IMG, 0);
                        }
	       	      }
	       	  });
        
	    System.out.println("postToBomberFriendsWall - request created!: " );
		// This call returns at once; the result arrives later in onCompleted.
		request.executeAsync();
}

	private static String mToastMsg = null;
	/**
	 * The TOAST code shows whatever is stored in mToastMsg.
	 */
	private static final int TOAST = 100;
 
	@Override
	public void handleMessageFromHandler(Message msg) {
		switch (msg.what) {
			case FB_SIGNIN:
				try {
					authorizeUser();
				} catch (Exception e) {
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
			case FB_SIGNOUT:
				try {
					logoutUser();
				} catch (Exception e) {
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
			
			case TOAST:
				Toast.makeText(mMainActivity.getApplicationContext(), mToastMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				// Unknown message codes are only logged.
				System.out.println("WTF?");
		}

	}
	
	/**
	 * Returns null until the first sign-in has created the helper.
	 */
	public UiLifecycleHelper getLifecycleHelper() {
		return mFaboHelper;
	}

    public Session getFacebookSession() {
        return Session.getActiveSession();
    }

    private Bundle mSavedInstanceState;

}

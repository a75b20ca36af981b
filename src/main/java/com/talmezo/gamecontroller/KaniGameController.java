/*
 * Forwards gamepad, joystick and D-pad input to native code. Key events pass through
 * handleKeyEvent and become key-down or key-up calls, and motion moves become one x/y pair per
 * event. The x/y values come from a dead-zoned axis fallback chain. The smallest device id seen
 * moving is tracked, and when that device is removed a zero joystick value is sent for it. Below
 * API HONEYCOMB_MR1 there is no input manager, so every input method returns false. A Controller
 * library instance is created alongside and given the activity's resume, pause and destroy calls.
 */
package com.talmezo.gamecontroller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;

// Kontrollerista löytyy ainakin pari tapaa katsoa konsolin kontrollereita. Androidin oma ja Mogan oma.
// Koska mitkään ei ole super luotettavia, onkin päätetty yrittää molempia...
@SuppressLint("NewApi")
public class KaniGameController implements InputManagerCompat.InputDeviceListener {
    //area for Logging by Logcat 
    private final String TAG = "KaniGameController";
    
    /**
     * Substituted for event device id -1, so the native side always receives a usable id with key
     * events.
     */
    private static final int FAKE_DEVICE_ID = 99999998;
    
    /**
     * Smallest device id that has produced a joystick move; -1 means none yet.
     */
    private int mLowestId = -1;
    /**
     * Device whose motion ranges are read. It is replaced when an event comes from a different
     * device.
     */
    private InputDevice mInputDevice = null;
    private final InputManagerCompat mInputManager;
    private static MotionEvent mEvent = null; 
    /**
     * Static so that the static onPause can reach it. A null value means lifecycle forwarding is
     * skipped.
     */
    public static Controller mMogaController = null;
    
    native public void setKeyDownNATIVE(int keyCode,int id);
    native public void setKeyUpNATIVE(int keyCode,int id);
    native public void setJoystickValueNATIVE(float x, float y, int id);

    
    public KaniGameController(Activity activity)
    {
    	mEvent = null;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ){
	        mInputManager = InputManagerCompat.Factory.getInputManager(activity);
	        mInputManager.registerInputDeviceListener(this, null);
    	}
    	else
    		mInputManager = null;
    	
    	// A failure to create or set up the Controller is caught and leaves mMogaController null,
    	// so input handling still works without it.
    	try{
    		mMogaController = Controller.getInstance(activity);
    		MogaHack.init(mMogaController, activity);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		mMogaController = null;
    	}
	 
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean status = false;
    	// status tells the caller whether the event was forwarded to native code.
    	if (mInputManager != null && handleKeyEvent(keyCode, event))
    	{
    		int id = event.getDeviceId();
    		if (id == -1)
    			id = FAKE_DEVICE_ID;
    		setKeyDownNATIVE(keyCode,id);
    		status = true;
    	}
    	
    	return status;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean status = false;
    	if (mInputManager != null && handleKeyEvent(keyCode, event))
    	{
    		int id = event.getDeviceId();
    		if (id == -1)
    			id = FAKE_DEVICE_ID;
    		setKeyUpNATIVE(keyCode,id);
    		status = true;
    	}

    	return status;
	}
    
    /**
     * Masks are compared for equality because input sources share class bits. For example,
     * keyboard 0x101 & SOURCE_DPAD 0x201 gives 0x001, not 0x201, so a keyboard alone does not
     * pass. Listed key codes pass whatever their source.
     */
    private boolean handleKeyEvent(int keyCode,KeyEvent event)
    {
    	int source = event.getSource();
    	
        return (((source & InputDevice.SOURCE_GAMEPAD)
        		== InputDevice.SOURCE_GAMEPAD)
        		|| ((source & InputDevice.SOURCE_JOYSTICK)
        		== InputDevice.SOURCE_JOYSTICK)
        		|| ((source & InputDevice.SOURCE_DPAD)
        		== InputDevice.SOURCE_DPAD)
        		|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
        		|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        		|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
        		|| keyCode == KeyEvent.KEYCODE_DPAD_UP
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_L1
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_L2
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_A
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_X
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_Y
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_B
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_R1
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_R2
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
        		|| keyCode == KeyEvent.KEYCODE_BUTTON_START);
    }
    
    public boolean onGenericMotionEvent(MotionEvent event)
    {
    	boolean status = false;
    	if(mInputManager != null)
    	{
	    	// The input manager sees every motion event, before the source filter below.
	    	mInputManager.onGenericMotionEvent(event);
	    	
	    	int source = event.getSource();
	    	if (((source & InputDevice.SOURCE_GAMEPAD)
	        		== InputDevice.SOURCE_GAMEPAD)
	        		|| ((source & InputDevice.SOURCE_JOYSTICK)
	        		== InputDevice.SOURCE_JOYSTICK)
	        		|| ((source & InputDevice.SOURCE_DPAD)
	        		== InputDevice.SOURCE_DPAD)) {
	    		
	    		int action = event.getAction() ;
	            if (action == MotionEvent.ACTION_MOVE) {
	            	int id = event.getDeviceId();
	            	// Unlike key events, moves with id -1 are ignored rather than mapped to
	            	// FAKE_DEVICE_ID.
	            	if (-1 != id) {
	            		if(mLowestId == -1 || id < mLowestId)
	            		{
	            			mLowestId = id;
	            		}
	            		processJoystickInput(event);
	            		status = true;
	            	}
	            }
	        }
    	}
    	return status;
    }
    
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static float getCenteredAxis(MotionEvent event,InputDevice device, int axis ) {
    	final InputDevice.MotionRange range =
    	device.getMotionRange(axis, event.getSource());
    	
    	// A joystick at rest does not always report an absolute position of
        // (0,0). Use the getFlat() method to determine the range of values
        // bounding the joystick axis center.
        
    	if (range != null)
    	{
    		final float flat = range.getFlat();
    		final float value = event.getAxisValue(axis);
    		
    		// Ignore axis values that are within the 'flat' region of the
            // joystick axis center.
            if (Math.abs(value) > flat)
                return value;
    	}
    	return 0;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void processJoystickInput( MotionEvent event)
    {
        // Ranges come from the moving device; the cache is renewed when another device moves.
        if(mInputDevice == null || mInputDevice.getId() != event.getDeviceId())
	    {
	    	mInputDevice = event.getDevice();
	    }
    
        // For each direction the first non-zero axis wins: stick, then hat, then Z or RZ. With the
        // stick centred and the hat pressed left, X gives 0 and HAT_X gives -1, so -1 is sent.
        float xaxis = getCenteredAxis(event,mInputDevice, MotionEvent.AXIS_X);
        
        if (xaxis == 0)
			xaxis = getCenteredAxis(event,mInputDevice, MotionEvent.AXIS_HAT_X);
        
        if(xaxis == 0)
        	xaxis = getCenteredAxis(event,mInputDevice, MotionEvent.AXIS_Z);
        
        float yaxis = getCenteredAxis(event,mInputDevice, MotionEvent.AXIS_Y);
        
        if (yaxis == 0)
        	yaxis = getCenteredAxis(event,mInputDevice, MotionEvent.AXIS_HAT_Y);
        
        if(yaxis == 0)
        	yaxis = getCenteredAxis(event,mInputDevice, MotionEvent.AXIS_RZ);
        
    	// Sent even when both values are 0, which lets native code see the stick return to centre.
    	setJoystickValueNATIVE(xaxis,yaxis, event.getDeviceId());
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        // While mLowestId is -1, this holds only for ids below -1, so the first id is normally set
        // by onGenericMotionEvent.
        if(deviceId < mLowestId)
            mLowestId = deviceId;
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
    	
    	// Mikäli deviceId on pienin mille ollaan joskus tunnistettu pelaaja uusiksi
    	if(deviceId == mLowestId){
    	
    		Log.e(TAG,"onInputDeviceRemoved, id:"+deviceId);
    		
    		// Replaces the last direction sent for the removed device with 0,0. Resetting to -1
    		// then lets the next moving device become the lowest id.
    		setJoystickValueNATIVE(0,0, deviceId);
    		mLowestId = -1;
    	}
    }
    
    /**
     * Lifecycle calls are passed to the Controller instance only when it was created.
     */
    public void onResume()
    {
        if (mMogaController != null) {
            mMogaController.onResume();
        }
    }
    
    public void onDestroy()
    {
        if (mMogaController != null) {
            mMogaController.exit();
        }
    }
     
    public static void onPause()
    {
        if (mMogaController!=null) {
            mMogaController.onPause();
        }
    }

   

}

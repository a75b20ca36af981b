/*
 * Wraps Android calls available from API 14 as static helpers: detecting the TV UI mode, checking
 * for the touchscreen feature, and dimming the navigation keys with the low-profile visibility
 * flag. setUIFlagLowProfile falls back to the decor view of Common.mBaseActivity when given no
 * view. keepUIFlagLowProfileOn installs a listener that asks Common.gCommonInstance to restore the
 * flag after each system UI visibility change, so both helpers depend on static state held in
 * Common.
 */
package com.talmezo.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;

@TargetApi(14)
public class MinLevel14
{
	public static boolean isTV(Activity context) {
		boolean isTV = false;
		if (context != null) {
			try
			{
				// Any exception, such as a null service reaching the method call, is caught below,
				// so the method reports false instead of failing.
				UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
				if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
					isTV = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
        return isTV;
    }
	
	public static boolean hasTouchscreen(Activity activity)
    {
    	boolean result = true;
		try
		{
	    	PackageManager pm = activity.getPackageManager();
	    	result = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
		}
		catch (Exception e)
		{
			//assume there is a touchscreen, so the default stays true
		}
    	
    	return result;
    }
	
	//dims the navigation keys
	public static void setUIFlagLowProfile(View v)
    {
		try
		{
			if (v == null)
			{
				// With no view and no base activity there is nothing to flag, so the method
				// returns without doing anything.
				if (Common.mBaseActivity == null)
				{
					return;
				}
				v = Common.mBaseActivity.getWindow().getDecorView();
			}
    		
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	
	public static void keepUIFlagLowProfileOn(Activity activity)
	{
		activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
		{
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                if (Common.gCommonInstance != null)
                {
                	Common.gCommonInstance.restoreUILowFlagDelayed();
                }
            }
        });

	}
}

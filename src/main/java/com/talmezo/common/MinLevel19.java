/*
 * Gathers API 19 window helpers: a check for whether the platform enables translucent system bars,
 * and immersive sticky mode, which hides the navigation and status bars while laying content out
 * beneath them. setImmersiveModeOn applies the flags to the given activity and registers a
 * listener that calls restoreTransparentBars on every visibility change. That reset reapplies the
 * same flags on the window of Common.mBaseActivity, not necessarily the activity passed in. Every
 * exception in these methods is caught, so a failure leaves the bars as they were.
 */
package com.talmezo.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

@TargetApi(19)
public class MinLevel19
{
	public static boolean areTranslucentBarsAvailable(Activity activity)
	{
		boolean avail = false;
		try
		{
			int id;
			// Looks up the framework's boolean resource by name; an id of 0 means this platform
			// build does not define it, so the answer stays false.
			id = activity.getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");

			if (id != 0)
			{
				Resources res = activity.getResources();

				avail = res.getBoolean(id);
			}
		}
		catch (Exception e)
		{
			avail = false;
		}

		return avail;
	}

	public static void restoreTransparentBars()
	{
		try
		{
			Window w = Common.mBaseActivity.getWindow();
			w.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN //hide statusbar too
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			//when the system shows the nav bar, it seems to lose the flags again on some devices. force
			//a flag reset during onwindowchanges

	        w.getDecorView().setSystemUiVisibility(
	           View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	           | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	           | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	           | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	           | View.SYSTEM_UI_FLAG_FULLSCREEN //hide statusbar too
	           | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		catch (Exception e)
		{
		}
	}

	public static void setImmersiveModeOn(Activity activity)
	{
		try
		{
			final Window w = activity.getWindow();

			w.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN //hide statusbar too
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			w.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					restoreTransparentBars();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

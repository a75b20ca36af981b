/*
 * Runs a remote kill switch: when SELF_DESTRUCT_IN_USE is true at construction, a background
 * thread waits, fetches a text file from SELF_DESTRUCT_ADDRESS and decides whether the app should
 * exit. The verdict travels back through a WeakHandler as a KILL_APP message, and
 * handleMessageFromHandler then ends the process with System.exit. A failure to fetch the file
 * counts as a kill, so the app keeps running only when a readable file's last counted line is "0".
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

//Downloads a flag file; unless its last relevant line is "0", the app exits
public class SelfDestruct implements IMessageHandler
{
	public static int KILL_APP = 1;
	private static WeakHandler mHandler = null;

	public boolean SELF_DESTRUCT_IN_USE = false;
	public String SELF_DESTRUCT_ADDRESS = "http://games.example/score/karate/destruct.txt";
	private Activity mMainActivity;

	public SelfDestruct(Activity activity)
	{
		mMainActivity = activity;
		if (SELF_DESTRUCT_IN_USE)
		{
			mHandler = new WeakHandler(this);
			checkForSelfDestruct();
		}
	}

	private void checkForSelfDestruct()
	{
		System.out.println("checkForSelfDestruct : Checking for self destruct");
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The two 4-second sleeps put the verdict about 8 seconds plus the download
					// time after construction; an interrupt only shortens the wait.
					Thread.sleep(4000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				boolean shouldSelfDestruct = true;
				try
				{
					shouldSelfDestruct = checkForSelfDestructImpl();
					System.out.println("Should self destruct: " + shouldSelfDestruct);
				}
				catch (Exception e)
				{
					shouldSelfDestruct = true;
					System.out.println("Exception at selfdestruct: " + e.toString());
				}

				try
				{
					Thread.sleep(4000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				if (shouldSelfDestruct)
				{
					mHandler.sendEmptyMessage(KILL_APP);
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	private boolean checkForSelfDestructImpl()
	{
		boolean answer = true;
		try
		{
			URL url = new URL(SELF_DESTRUCT_ADDRESS);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			InputStream iStream = conn.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
			String s;

			while ((s = reader.readLine()) != null)
			{
				if (!s.contains("#")) //lines with # are ignored
				{
					// Each counted line overwrites the answer, so only the last line without #
					// matters: "1" then "0" keeps the app, "0" then "1" kills it, and a file with
					// no counted lines leaves the default true.
					answer = !s.equalsIgnoreCase("0");
				}
			}

			if (reader != null)
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("checkForSelfDestructImpl threw an exception: " + e.toString());
		}

		return answer;
	}

	@Override
	public void handleMessageFromHandler(Message message)
	{
		if (message.what == KILL_APP)
		{
			while (true)
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				System.out.println("SELF DESTRUCTING APP !!!");
				System.exit(0);
			}
		}
	}

}

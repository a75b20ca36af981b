package com.talmezo.common.savegame;

import android.content.SharedPreferences;

import com.talmezo.common.Common;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The game's state for the cloud save: the cocos2d-x preferences, packed as
 * Common.getGameStateAsJsonObject does ({"values": {key: value, ...}, "version": 1}). The hub sets
 * it as CloudSaveGame.mDataAdapter.
 */
public class PreferencesDataAdapter implements IPlayerDataAdapter
{
	/** Throws when the preferences could not be packed, so nothing is written. */
	public byte[] getGameState()
	{
		return Common.getGameStateAsJsonObject().toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Stores each saved value in the preferences with its own type; an empty state changes nothing. */
	public void setGameState(byte[] data)
	{
		JSONObject values = values(data);
		SharedPreferences.Editor editor = Cocos2dxHelper.getSharedPreferences().edit();
		for (Iterator<String> keys = values.keys(); keys.hasNext();)
		{
			String key = keys.next();
			Object value = values.opt(key);
			if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if (value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if (value instanceof Long)
				editor.putLong(key, (Long) value);
			else if (value instanceof Number)
				editor.putFloat(key, ((Number) value).floatValue());
			else
				editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	/** Keeps the keys of both copies; where both have one, the conflicting (newer) copy's value. */
	public byte[] resolveConflict(byte[] original, byte[] conflicting)
	{
		JSONObject merged = values(original);
		JSONObject newer = values(conflicting);
		try
		{
			for (Iterator<String> keys = newer.keys(); keys.hasNext();)
			{
				String key = keys.next();
				merged.put(key, newer.get(key));
			}
			return new JSONObject().put("values", merged).put("version", 1).toString().getBytes(StandardCharsets.UTF_8);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The saved values; none for a missing, empty (just created) or unreadable state. */
	private static JSONObject values(byte[] state)
	{
		try
		{
			return new JSONObject(new String(state, StandardCharsets.UTF_8)).getJSONObject("values");
		}
		catch (Exception e)
		{
			return new JSONObject();
		}
	}
}

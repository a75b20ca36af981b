/*
 * Fills the shared SNS profile from a Facebook Graph "me" request, or falls back to Google+ when
 * Facebook cannot be used. Facebook is tried only when storage enables it and the Facebook SDK
 * class can be loaded. Two static flags carry state across calls: isFBProfileNotFetched stops
 * repeat requests after a callback that processed every field, and isTryGoogle decides whether the
 * Google+ fallback runs at the end of setFacebookProfileData. The Graph request is asynchronous,
 * so an error inside its callback starts Google+ directly rather than relying on the end-of-method
 * check, which has already run.
 */
package com.app.pokktsdk.SNSProfile;

import android.content.Context;
import android.os.Bundle;

import com.app.pokktsdk.model.Profile;
import com.app.pokktsdk.util.DateUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class FacebookProfileAccessor {

	/**
	 * Cleared only by a callback that got through every field without an exception; once false,
	 * later calls send no request and set isTryGoogle instead.
	 */
	private static boolean isFBProfileNotFetched = true;
	/**
	 * Set on each path that sends no request; the success callback resets it.
	 */
	private static boolean isTryGoogle = false;

	/**
	 * Check facebook SDK is available.
	 *
	 * @return true, if Facebook SDK is available
	 */
	public static boolean isFacebookSDKEnabled() {
		boolean isFBEnabled = true;
		try {
			// Only checks that the class can be loaded at runtime; a missing SDK shows up here as
			// ClassNotFoundException.
			Class.forName("com.facebook.FacebookSdk");
		} catch (ClassNotFoundException e) {
			isFBEnabled = false;
			Logger.e("FaceBook SDK Not Available !");
		}
		return isFBEnabled;
	}

	/**
	 * Set facebook profile data to set as common data.
	 *
	 * @param context
	 *            Calling Activity
	 */
	public static void setFacebookProfileData(final Context context) {
		// Check Facebook SDK Enabled On Runtime
		// SDK Enabled - Goto To Try Facebook SDK Enabled
		// SDK Disabled - Goto Try Google Plus Profile
		if (PokktStorage.getStore(context).isFacebookEnabled() && isFacebookSDKEnabled()) {
			// Try Facebook Profile
			if (isFBProfileNotFetched) {
				try {
					// Built with the current access token; the callback runs later, after this
					// method has returned.
					GraphRequest request = GraphRequest.newMeRequest(
							AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

								@Override
								public void onCompleted(JSONObject object,
														GraphResponse response) {
									try {
										// Each field is copied only when PokktUtils.hasValue
										// accepts it, so rejected fields keep whatever the profile
										// held before.
										if (PokktUtils.hasValue(object.optString("id"))) {
											Profile.getSNSProfile().facebookId = object.optString("id");
										}
										if (PokktUtils.hasValue(object.optString("name")))
											Profile.getSNSProfile().name = object.optString("name");
										if (PokktUtils.hasValue(object.optString("gender")))
											Profile.getSNSProfile().sex = object.optString("gender");
										if (PokktUtils.hasValue(object.optString("birthday"))) {
											String date = object.optString("birthday");/*
																						 * mm
																						 * /
																						 * dd
																						 * /
																						 * yyyy
																						 */
											Profile.getSNSProfile().birthday = date;
											// Birthdays are parsed as month/day/year, e.g.
											// "07/15/1990"; any other form throws, after the raw
											// birthday is already stored but before relationship
											// status and the flags are set.
											SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy",
													Locale.ENGLISH);
											Date birthDate = formatter.parse(date);
											// The first element of the difference between now and
											// the birth date is stored as the age.
											int age[] = DateUtils.diffInParts(new Date(), birthDate);
											Profile.getSNSProfile().age = Integer.toString(age[0]);
										}
										if (PokktUtils.hasValue(object.optString("relationship_status")))
											Profile.getSNSProfile().maritalStatus = object
													.optString("relationship_status");
										isFBProfileNotFetched = false;
										isTryGoogle = false;
									} catch (Exception e1) {
										// Some Error Occurred In
										// Facebook Data Processing.
										Logger.printStackTrace(e1.getMessage(),
												e1);
										// Google+ is started here because the caller's isTryGoogle
										// check ran before this callback did.
										if (GoogleProfileAccessor.isGoogleProfileNotFetched)
											new GoogleProfileAccessor().connectGoogle(context);
										else {
											Logger.d("Google+ Data Fetch Tried Already");
										}
									}
								}
							});
					Bundle parameters = new Bundle();
					// Limits the response to the five fields the callback reads.
					parameters.putString("fields",
							"id,name,gender,birthday,relationship_status");
					request.setParameters(parameters);
					request.executeAsync();
				} catch (Throwable e) {
					// Catching Throwable also covers linkage errors from the SDK classes, so any
					// failure to build or send the request routes to Google+ below.
					Logger.d("Failed To Fetch Facebook Profile. Try Google+");
					isTryGoogle = true;
				}
			} else {
				// Facebook Available. But No Data from
				// Facebook
				Logger.d("Facebook Available. But No Data. Try Google+");
				isTryGoogle = true;
			}
		} else {
			// Facebook Not Available Try Google+
			Logger.d("Facebook Not Available. Trying Google+");
			isTryGoogle = true;
		}

		// Check Google+ Services Enabled.
		// SDK Enabled - Try Google+
		if (PokktStorage.getStore(context).isGooglePlusEnabled() && isTryGoogle) {
			// Skipped once GoogleProfileAccessor has cleared its flag, whether by success or by
			// setup failure.
			if (GoogleProfileAccessor.isGoogleProfileNotFetched)
				new GoogleProfileAccessor().connectGoogle(context);
			else
				Logger.d("Google+ Data Fetch Tried Already");
		}
	}

}

/*
 * Builds a GoogleApiClient with the sign-in and Plus APIs, and on connection copies the current
 * person's name, gender, birthday, age and relationship status into the shared SNS profile.
 * connectGoogle creates the client and asks for a silent sign-in, connecting only when that result
 * is already available. onConnected then reads the data and disconnects. The static
 * isGoogleProfileNotFetched flag, also read by FacebookProfileAccessor, turns false after a
 * complete read or when Play services or client setup fail, so callers stop starting new attempts.
 * Each attempt uses a new instance that owns its own client.
 */
package com.app.pokktsdk.SNSProfile;

import android.content.Context;
import android.os.Bundle;

import com.app.pokktsdk.model.Profile;
import com.app.pokktsdk.util.DateUtils;
import com.app.pokktsdk.util.Logger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GoogleProfileAccessor implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shared across instances and read by FacebookProfileAccessor before it creates an instance;
     * stays true after connection failures or read errors, which allows later attempts.
     */
    public static boolean isGoogleProfileNotFetched = true;
    /**
     * Created in connectGoogle; setGoogleProfileData relies on it being set, which holds because
     * it is only called from onConnected.
     */
    private GoogleApiClient mGoogleApiClient = null;

    /**
     * Check device has Google Play services available or not.
     *
     * @param context Activity Context
     * @return true, if Google Play services are available on the device.
     */
    public static boolean isGoogleSDKEnabled(Context context) {
        boolean isGoogleEnabled = false;
        try {
            int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            // Any status other than SUCCESS, such as services needing an update, counts as
            // unavailable.
            if (isAvailable == ConnectionResult.SUCCESS) {
                isGoogleEnabled = true;
            }
        } catch (Exception e) {
            Logger.e("Google+ Services Not Available !");
            Logger.printStackTrace(e);
        }
        return isGoogleEnabled;
    }

    /**
     * Sets the google profile data to the SNS profile.
     */
    private void setGoogleProfileData() {
        try {
            if (!mGoogleApiClient.isConnected()) {
                Logger.d("Google+ DISCONNECTED");
            } else if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Logger.d("Google+ TRY TO GET DATA");
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                // Picks the first name form present: given plus family name, then nickname, then
                // display name.
                if (currentPerson.hasName()) {
                    Profile.getSNSProfile().name = currentPerson.getName().getGivenName() + " " + currentPerson.getName().getFamilyName();
                } else if (currentPerson.hasNickname()) {
                    Profile.getSNSProfile().name = currentPerson.getNickname();
                } else if (currentPerson.hasDisplayName()) {
                    Profile.getSNSProfile().name = currentPerson.getDisplayName();
                }

                if (currentPerson.hasGender()) {
                    int gender = currentPerson.getGender();
                    // Any gender code other than male or female is stored as "OTHER".
                    if (gender == Person.Gender.MALE) {
                        Profile.getSNSProfile().sex = "MALE";
                    } else if (gender == Person.Gender.FEMALE) {
                        Profile.getSNSProfile().sex = "FEMALE";
                    } else {
                        Profile.getSNSProfile().sex = "OTHER";
                    }
                }
                if (currentPerson.hasBirthday()) {

                    // Expected as year-month-day, e.g. "1990-07-15"; a form that fails to parse
                    // throws after the raw birthday is stored, so relationship status and the flag
                    // are skipped.
                    String date = currentPerson.getBirthday();/* yyyy- MM-dd */
                    Profile.getSNSProfile().birthday = date;
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    Date birthDate = formatter.parse(date);
                    // The first element of the difference between now and the birth date is stored
                    // as the age.
                    int age[] = DateUtils.diffInParts(new Date(), birthDate);
                    Profile.getSNSProfile().age = Integer.toString(age[0]);
                }
                if (currentPerson.hasRelationshipStatus()) {
                    int relation = currentPerson.getRelationshipStatus();
                    // Codes not listed, including widowed or open-relationship values, become
                    // "OTHER".
                    switch (relation) {
                        case Person.RelationshipStatus.SINGLE:
                            Profile.getSNSProfile().maritalStatus = "SINGLE";
                            break;
                        case Person.RelationshipStatus.ITS_COMPLICATED:
                            Profile.getSNSProfile().maritalStatus = "ITS_COMPLICATED";
                            break;
                        case Person.RelationshipStatus.MARRIED:
                            Profile.getSNSProfile().maritalStatus = "MARRIED";
                            break;
                        case Person.RelationshipStatus.IN_A_RELATIONSHIP:
                            Profile.getSNSProfile().maritalStatus = "IN_A_RELATIONSHIP";
                            break;
                        case Person.RelationshipStatus.ENGAGED:
                            Profile.getSNSProfile().maritalStatus = "ENGAGED";
                            break;
                        default:
                            Profile.getSNSProfile().maritalStatus = "OTHER";
                            break;
                    }
                }

                // Reached only when a person was returned and every field above was processed.
                isGoogleProfileNotFetched = false;
            } else {
                Logger.d("Google+ No Data");
            }
        } catch (Exception e) {
            // Errors are only logged; the flag stays true, so a later call may try again.
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    /**
     * Connect google plus services on the context and fetch user profile.
     *
     * @param context Activity context
     */
    public void connectGoogle(Context context) {
        if (isGoogleSDKEnabled(context)) {
            try {
                // Default sign-in options with email added; the client also carries Plus.API,
                // which is what setGoogleProfileData reads from.
                GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                        .addApi(Plus.API)
                        .build();
                // Connection starts only when the silent sign-in result is already available;
                // otherwise this method returns without connecting.
                OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
                if (opr.isDone()) {
                    Logger.d("Google+ Got Google cached sign-in");
                    // Optional sign-in mode lets the client connect even if sign-in does not
                    // succeed.
                    mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                }

            } catch (Throwable t) {
                // Throwable also covers missing Play services classes; clearing the flag stops
                // further attempts from either accessor.
                isGoogleProfileNotFetched = false;
                Logger.e("Google+ is not enabled");
            }
        } else {
            // Same effect as a setup failure: callers stop trying Google+.
            isGoogleProfileNotFetched = false;
            Logger.d("Google+ is not enabled");
        }
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.d("Google+ onConnected get data");
        // Profile data is read only from this callback, after the client has connected; the
        // client is then let go.
        setGoogleProfileData();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged; the flag is unchanged, so another attempt can start later.
        Logger.d("Google+ onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; no data is read until onConnected runs again.
        Logger.d("Google+ onConnectionSuspended");
    }

}

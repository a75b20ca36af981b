/*
 * Keeps profile values supplied by the host app in the default SharedPreferences, each under a key
 * starting with pub_. Every getter returns an empty string when its key has never been set. Every
 * setter saves with commit, which writes to disk on the calling thread before returning. Store
 * uses the same default preferences file, so both classes share one key space.
 */
package com.app.pokktsdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores the details of the user provided by the host app
 *
 */

public class UserDetails {
    /**
     * Static slot that getInstance reads and removeInstance sets to null.
     */
    private static UserDetails userDetails;

    /**
     * These strings are what the preferences file stores; editing any of them, even its spelling,
     * loses access to values saved under the old string.
     */
    private final String NAME= "pub_name";
    private final String AGE = "pub_age";
    private final String SEX = "pub_sex";
    private final String LOCATION = "pub_location";
    private final String  MARITAL_STATUS = "pub_maritual_status";
    private final String BIRTHDAY = "pub_birhtday";
    private final String FACEBOOK_ID = "pub_fb_id";
    private final String TWITTER_HANDLE= "pub_twitter";
    private final String EDUCATION_INFORMATION="pub_education";
    private final String NATIONALITY = "pub_nationality";
    private final String EMPLOYEMENT_STATUS = "pub_employ_status";
    private final String CONTENT_TYPE = "pub_content_type";
    private final String PUBS="pub_extra";
    
    private SharedPreferences pref;

    private UserDetails(Context context){
        pref = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Returns the static field when it is set, otherwise a new wrapper over the default
     * preferences. All instances read the same preferences, so values written through one are
     * visible through another.
     */
    public static UserDetails getInstance(Context context){
        return userDetails == null ? new UserDetails(context) : userDetails;
    }

    /**
     * Only clears the static slot; values already saved in preferences stay untouched.
     */
    public static void removeInstance(){
        userDetails = null;
    }

    public String getAge() {
        return pref.getString(AGE, "");
    }

    public String getBirthday() {
        return pref.getString(BIRTHDAY, "");

    }

    public String getContentType() {
        return pref.getString(CONTENT_TYPE, "");
    }

    public String getEducationInformation() {
        return pref.getString(EDUCATION_INFORMATION, "");
    }

    public String getEmploymentStatus() {
        return pref.getString(EMPLOYEMENT_STATUS, "");
    }

    public String getFacebookID() {
        return pref.getString(FACEBOOK_ID, "");
    }

    public String getLocation() {
        return pref.getString(LOCATION, "");
    }

    public String getMartialStatus() {
        return pref.getString(MARITAL_STATUS, "");
    }

    public String getName() {
         return pref.getString(NAME, "");
    }

    public String getNationality() {
        return pref.getString(NATIONALITY, "");
    }
    
    /**
     * Free-form extra value stored under pub_extra; this class applies no format to it.
     */
    public String getPubs() {
    	return pref.getString(PUBS, "");	
	}

    public String getSex() {
        return pref.getString(SEX, "");
    }

    public String getTwitterHandle() {
        return pref.getString(TWITTER_HANDLE, "");
    }

    /**
     * commit blocks until the write completes, and the boolean it returns is discarded, so the
     * caller cannot tell whether the save succeeded.
     */
    public void setAge(String age) {
        pref.edit().putString(AGE,age).commit();

    }

    public void setBirthday(String birthday) {
        pref.edit().putString(BIRTHDAY,birthday).commit();
    }

    public void setContentType(String contentType) {
        pref.edit().putString(CONTENT_TYPE,contentType).commit();
    }

    public void setEducationInformation(String educationInformation) {
        pref.edit().putString(EDUCATION_INFORMATION,educationInformation).commit();
    }

    public void setEmploymentStatus(String employmentStatus) {
        pref.edit().putString(EMPLOYEMENT_STATUS,employmentStatus).commit();
    }

    public void setFacebookID(String facebookId) {
        pref.edit().putString(FACEBOOK_ID,facebookId).commit();
    }

    public void setLocation(String location) {
        pref.edit().putString(LOCATION,location).commit();
    }

    public void setMartialStatus(String martialStatus) {
        pref.edit().putString(MARITAL_STATUS,martialStatus).commit();
    }

    public void setName(String name) {
        pref.edit().putString(NAME,name).commit();
    }
    
	public void setNationality(String nationality) {
		pref.edit().putString(NATIONALITY,nationality).commit();

	}
	
    public void setPubs(String pubs) {
        pref.edit().putString(PUBS,pubs).commit();
	}

    public void setSex(String sex) {
        pref.edit().putString(SEX,sex).commit();
    }

    public void setTwitter_Handle(String twitter_handle) {
        pref.edit().putString(TWITTER_HANDLE,twitter_handle).commit();
    }
}

/*
 * Builds an ordered parameter map from the stored store data, user details, device facts and the
 * config, and turns it into a query suffix. The one shared instance keeps that map between calls.
 * prepare has to run before getAsRequestString, which otherwise yields an empty string. Both
 * methods lock the instance, so a reader never sees a half-built map.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.os.Build;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.model.UserDetails;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HashGeneratorUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;
import com.app.pokktsdk.util.UserEmailFetcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app, device and user parameters that every request carries. prepare collects them; then
 * getAsRequestString gives them as "&name=value..." (URL-encoded, empty values left out). The
 * security key itself is never sent: token is the MD5 of os_id, timestamp and the key.
 */
public class PokktPackage {

    /**
     * Created eagerly; getPokktPackage hands out this same object, so every caller shares
     * deviceId, appBundleName and the last prepared params.
     */
    private static final PokktPackage pokktPackage = new PokktPackage();

    /** The app's package name. */
    public String appBundleName = "";
    /** The IMEI, else the Android id; sent as os_id. */
    public String deviceId = "";
    private Map<String, String> params = new LinkedHashMap<String, String>();

    public static PokktPackage getPokktPackage() {
        return pokktPackage;
    }

    /**
     * offerwall adds the offer wall's coin limit.
     */
    public synchronized void prepare(Context context, PokktConfig config, boolean offerwall) throws PokktException {
        Store store = PokktStorage.getStore(context);
        UserDetails user = PokktStorage.getUserDetails(context);
        // os_id falls back from IMEI to the Android id and then to "", so deviceId is never null,
        // and the token below is hashed from this same value.
        String osId = AndroidDeviceInfo.getIMEINo(context);
        if (!PokktUtils.hasValue(osId)) {
            osId = AndroidDeviceInfo.getAndroidId(context);
        }
        deviceId = osId == null ? "" : osId;
        appBundleName = context.getPackageName();
        // Read once, so the sent timestamp is exactly the one hashed into token.
        String timestamp = Long.toString(AndroidDeviceInfo.getTimestamp());
        String email = store.getEmailAddress();
        if (!PokktUtils.hasValue(email)) {
            email = UserEmailFetcher.getEmail(context);
        }

        // Built in a fresh local map and swapped in at the end, so an exception thrown midway
        // leaves the previous params in place. Insertion order is the order of the request string:
        // app_id=42 and os_id=abc give "&app_id=42&os_id=abc".
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("app_id", config.getApplicationId());
        p.put("os_id", deviceId);
        p.put("timestamp", timestamp);
        p.put("token", HashGeneratorUtils.generateMD5(deviceId + timestamp + config.getSecurityKey()));
        p.put("bundle", appBundleName);
        p.put("app_version", AndroidDeviceInfo.appVersion(context));
        p.put("sdk_version", PokktUtils.getSdkVersion());
        p.put("os_version", Build.VERSION.RELEASE);
        p.put("api_level", Integer.toString(AndroidDeviceInfo.getApiVersion()));
        p.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        p.put("country", AndroidDeviceInfo.getCountryName(context));
        p.put("connection", AndroidDeviceInfo.getNetworkClass(context));
        p.put("adid", store.getAdId());
        p.put("limited_tracking", store.isLimitedTracking() ? "1" : "0");
        p.put("third_party_user_id", store.getThirdPartyUserId());
        p.put("email", email);
        p.put("mobile", store.getMobileNumber());
        p.put("maturity_rating", store.getMaturityRating());
        p.put("name", user.getName());
        p.put("age", user.getAge());
        p.put("sex", user.getSex());
        p.put("location", user.getLocation());
        p.put("marital_status", user.getMartialStatus());
        p.put("birthday", user.getBirthday());
        p.put("fb_id", user.getFacebookID());
        p.put("twitter", user.getTwitterHandle());
        p.put("education", user.getEducationInformation());
        p.put("nationality", user.getNationality());
        p.put("employment", user.getEmploymentStatus());
        p.put("content_type", user.getContentType());
        p.put("pubs", user.getPubs());
        if (offerwall) {
            String assetValue = config.getOfferWallAssetValue();
            // The config's coin limit wins when it has a value; otherwise the stored previous
            // asset value is sent.
            p.put("asset_value", PokktUtils.hasValue(assetValue) ? assetValue : store.getPreAssetValue());
        }
        params = p;
    }

    /**
     * Reads the map that prepare last stored; before any prepare the map is empty and the result
     * is "".
     */
    public synchronized String getAsRequestString(PokktConfig config) {
        StringBuilder request = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            HttpUtils.appendRequestParamNotEmpty(request, "&" + param.getKey() + "=", param.getValue());
        }
        return request.toString();
    }
}

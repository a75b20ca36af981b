/*
 * Builds the analytics delegate that matches an AnalyticsType, but only when that vendor's SDK
 * classes are on the classpath. getAnalyticsDelegate first runs a private availability check,
 * which looks up a known SDK class by name and treats ClassNotFoundException as absence. A missing
 * SDK aborts with an Exception. A present one yields the delegate's class name, which is then
 * instantiated reflectively, so a delegate class and its SDK imports are only touched when that
 * vendor is chosen.
 */
package com.app.pokktsdk.delegates;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

public class AnalyticsDelegateFactory {

    /**
     * Returns null for a null type or when reflective creation fails, since that failure is only
     * logged. It throws when the selected vendor's SDK is absent, so callers must handle both
     * outcomes.
     */
    public static AnalyticsDelegate getAnalyticsDelegate(AnalyticsType analyticsType) throws Exception{
        AnalyticsDelegate analyticsDelegate = null;
        if (analyticsType == null){
            return analyticsDelegate;
        }

        String className = "";
        switch (analyticsType){
            case FLURRY:
                if (isFlurryAvailable()) {
                    Logger.e("creating com.app.pokktsdk.delegates.FlurryAnalyticsDelegate ...");
                    className = "com.app.pokktsdk.delegates.FlurryAnalyticsDelegate";
                }else{
                    throw new Exception("Flurry Analytics jar not added to project");
                }
                break;
            case MIXPANEL:
                if(isMixPanelAvailable()) {
                    Logger.e("creating com.app.pokktsdk.delegates.MixPanelAnalyticsDelegate ...");
                    className = "com.app.pokktsdk.delegates.MixPanelAnalyticsDelegate";
                }else{
                    throw new Exception("Mix Panel SDK not added to project");
                }
                break;
            case GOOGLE_ANALYTICS:
                if(isGoogleAnalyticsAvailable()) {
                    Logger.e("creating com.app.pokktsdk.delegates.GoogleAnalyticsDelegate ...");
                    className = "com.app.pokktsdk.delegates.GoogleAnalyticsDelegate";
                }else{
                    throw new Exception("Google Analytics jar not added to project");
                }
                break;

            case FABRIC:
                if(isFabricAvailable()) {
                    Logger.i("creating com.app.pokktsdk.delegates.FabricAnalyticsDelegate ...");
                    className = "com.app.pokktsdk.delegates.FabricAnalyticsDelegate";
                }else{
                    throw new Exception("Fabric Analytics jar not added to project");
                }
                break;
        }

        // delegates are loaded by name so the optional analytics SDKs are only needed when used
        if (PokktUtils.hasValue(className)) {
            // newInstance needs an accessible no-argument constructor on the delegate. Any error
            // here, including a ClassCastException if the class is not an AnalyticsDelegate, is
            // logged and falls through to return null.
            try {
                analyticsDelegate = (AnalyticsDelegate) Class.forName(className).newInstance();
                return analyticsDelegate;
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }

        return analyticsDelegate;
    }

    /**
     * Fabric counts as available only when both the core Fabric class and the Answers class load;
     * if the first lookup fails, the second is never tried.
     */
    private static boolean isFabricAvailable() {
        boolean isAvailable = false;
        try{
            Class.forName("io.fabric.sdk.android.Fabric");
            Class.forName("com.crashlytics.android.answers.Answers");
            Logger.i("Fabric Is Available");
            isAvailable = true;
        }catch (ClassNotFoundException e) {
            Logger.i("Fabric Is Not Available");
        }
        return isAvailable;
    }

    /**
     * Like the Flurry and Mixpanel checks below, this loads one SDK entry class by name and
     * reports false on ClassNotFoundException without logging anything.
     */
    private static boolean isGoogleAnalyticsAvailable() {

        boolean isAvailable = false;
        try {
            Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
            isAvailable = true;
        } catch (ClassNotFoundException e) {
        }

        return isAvailable;

    }

    private static boolean isFlurryAvailable() {
        boolean isAvailable = false;

        try {
            Class.forName("com.flurry.android.FlurryAgent");
            isAvailable = true;
        } catch(ClassNotFoundException e){

        }
        return isAvailable;
    }

    private static boolean isMixPanelAvailable() {
        boolean isAvailable = false;

        try {
            Class.forName("com.mixpanel.android.mpmetrics.MixpanelAPI");
            isAvailable = true;
        } catch(ClassNotFoundException e){

        }
        return isAvailable;
    }
}

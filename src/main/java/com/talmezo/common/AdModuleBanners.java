/*
 * Places one AdMob smart banner inside a host RelativeLayout and shows, moves or hides it on
 * request. The static showBannerAd and hideBannerAd store the requested position in static fields
 * and post SHOW_BANNER or HIDE_BANNER to mHandler, which is built over the current instance;
 * handleMessageFromHandler acts on those codes and re-adds the banner's wrapper layout through
 * addAdViewToMaster only when the position changed or the banner is hidden. The constructor must
 * run first: it builds the AdView, starts the one ad load and creates mHandler, and until then the
 * static calls return without effect. onPause and onResume pass the activity lifecycle on to the
 * AdView.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdModuleBanners implements IMessageHandler {
    /**
     * Read only in the constructor, where it becomes the AdView's unit id, so it must be assigned
     * before an instance is created.
     */
    public static String BANNER_AD_UNIT_ID_ADMOB = null;

    public static final int SHOW_BANNER = 1;
    public static final int HIDE_BANNER = 2;

    /**
     * Stays 0 until a constructor runs and sets it to 1 to record that the smart banner size is in
     * use.
     */
    public static int AD_SIZE = 0;

    private AdView mAdView;
    private LinearLayout mAdLayout;
    /**
     * Shared between the static request side and the handler side: showBannerAd writes it and
     * addAdViewToMaster reads it. Value -1 means align to the bottom, -2 align to the top, and any
     * other value is a top margin in pixels.
     */
    private static int mBannerYCoordinate = 100;
    /**
     * Holds a RelativeLayout rule constant, not the 0/1/2 code that callers pass to showBannerAd.
     */
    private static int mBannerXPosition = RelativeLayout.CENTER_HORIZONTAL;
    private static int mScreenId = -1;
    public static WeakHandler mHandler = null;
    /**
     * Position last applied by addAdViewToMaster; SHOW_BANNER compares the new request with it so
     * that a repeated request for the same spot leaves the visible banner alone.
     */
    private int mBannerXPositionPrev = RelativeLayout.CENTER_HORIZONTAL;
    private int mBannerYPositionPrev = mBannerYCoordinate;
    private RelativeLayout mMasterLayout;
    /**
     * True from a successful add until the next HIDE_BANNER.
     */
    private boolean mAdsVisible = false;

    /* int xPos must be one of the following:
     *    0 to center ad
     *    1 to place ad on left and
     *    2 to right
     */
    public static void showBannerAd(int y, int xPos, int screenId) {
        // With no instance constructed yet there is no handler, so the request is dropped rather
        // than queued.
        if (mHandler == null) {
            return;
        }
        System.out.println("showBannerAd! x: " + xPos);
        mBannerYCoordinate = y;
        mScreenId = screenId;
        // An xPos outside 0..2 keeps the previous horizontal rule, e.g. a request with xPos 5
        // after a left request still places the banner on the left.
        if (xPos == 0) {
            mBannerXPosition = RelativeLayout.CENTER_HORIZONTAL;
        } else if (xPos == 1) {
            mBannerXPosition = RelativeLayout.ALIGN_PARENT_LEFT;
        } else if (xPos == 2) {
            mBannerXPosition = RelativeLayout.ALIGN_PARENT_RIGHT;
        }
        // Only a message code is posted; the actual view change happens later in
        // handleMessageFromHandler, which reads the static fields set just above.
        mHandler.sendEmptyMessage(SHOW_BANNER);
    }

    public static void hideBannerAd() {
        if (mHandler == null) {
            return;
        }
        System.out.println("hideBannerAd!");
        mHandler.sendEmptyMessage(HIDE_BANNER);
    }

    public AdModuleBanners(Activity activity, RelativeLayout masterLayout) {
        mMasterLayout = masterLayout;
        int screenSize = activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        AdSize sizeOfBanner = AdSize.SMART_BANNER;
        AD_SIZE = 1; // Always ad size of AdSize.SMART_BANNER

        mAdView = new AdView(activity);
        mAdView.setAdSize(sizeOfBanner);
        mAdView.setAdUnitId(BANNER_AD_UNIT_ID_ADMOB);

        // The AdView lives in its own LinearLayout so the wrapper, not the AdView, is what gets
        // added to and removed from the master layout.
        mAdLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mAdLayout.addView(mAdView, adViewParams);

        // AdMob colour extras as hex strings without a leading '#', attached to the request
        // through AdMobExtras.
        Bundle bundle = new Bundle();

        bundle.putString("color_bg", "FFAA00");
        bundle.putString("color_bg_top", "FFAA00");
        bundle.putString("color_border", "FFAA00");
        bundle.putString("color_link", "0000AA");
        bundle.putString("color_text", "000000");
        bundle.putString("color_url", "000000");

        AdMobExtras extras = new AdMobExtras(bundle);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.addNetworkExtras(extras).build();

        // Static field replaced by every new instance, so the static show and hide calls target
        // the most recently constructed module.
        mHandler = new WeakHandler(this);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                System.out.println("-----------------------");
                System.out.println("AdListener - Ad failed to load: " + errorCode);
                System.out.println("-----------------------");
            }

            @Override
            public void onAdLoaded() {
                System.out.println("AdListener - Ad Loaded!");
            }
        });
        // The ad is requested once here; later show and hide requests only move or detach the view
        // and do not reload it.
        mAdView.loadAd(adRequest);
    }

    public void onPause(Activity activity) {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onResume(Activity activity) {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void handleMessageFromHandler(Message msg) {
        try {
            switch (msg.what) {
                case SHOW_BANNER:
                    int newXPosToShowInAbsolute = mBannerXPosition;
                    int newYToShowInAbsolute = mBannerYCoordinate;

                    boolean dontAddToHierarchy;

                    // Example: banner visible at centre with y 100 and a new request for centre
                    // and 100 gives true and nothing changes; a request for centre and -1 while
                    // visible, or any request while hidden, re-adds the view.
                    dontAddToHierarchy = mAdsVisible &&
                            newXPosToShowInAbsolute == mBannerXPositionPrev &&
                            newYToShowInAbsolute == mBannerYPositionPrev;

                    if (!dontAddToHierarchy) {
                        // Remove the view if it is already visible
                        if (mAdLayout.getParent() != null) {
                            mMasterLayout.removeView(mAdLayout);
                        }
                        // Removing first matters because adding a view that already has a parent
                        // throws an IllegalStateException.
                        addAdViewToMaster(newXPosToShowInAbsolute, newYToShowInAbsolute);
                    }
                    break;

                case HIDE_BANNER:
                    if (mAdsVisible) {
                        // The parent check avoids removing a wrapper that is not in the master
                        // layout; the flag is cleared either way so the next show re-adds it.
                        if (mAdLayout.getParent() == mMasterLayout) {
                            mMasterLayout.removeView(mAdLayout);
                        }
                        mAdsVisible = false;
                    }
                    break;
            }
        } catch (Exception e) {
            System.out.println("Error in handleMessageFromHandler");
            if (msg != null) {
                System.out.println("   msg: " + msg.what);
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds wrap-content params: y -1 aligns to the parent bottom, -2 to the parent top, anything
     * else becomes the top margin, and then the horizontal rule is added. The wrapper must already
     * be detached from any parent.
     */
    public void addAdViewToMaster(int xRule, int y) {
        System.out.println("Add view to master: !!!!!!!!!!!!!!!!!!!!!!!!!!!" + xRule + " , " + y);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);


        if (y == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (y == -2) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            // Uses the static field rather than y; when called from SHOW_BANNER both hold the same
            // value, e.g. 100 gives a 100-pixel top margin.
            layoutParams.topMargin = mBannerYCoordinate;
        }
        layoutParams.addRule(xRule);
        // Recorded before addView so the next SHOW_BANNER can tell whether the position changed.
        mBannerXPositionPrev = xRule;
        mBannerYPositionPrev = y;

        mMasterLayout.addView(mAdLayout, layoutParams);
        mAdsVisible = true;
    }
}

/*
 * Fetches a list of house-ad ids from a fixed ad server and hands each ad's description and image
 * bytes to native code, which stores and shows them. The static refreshAndDownloadNewAds and
 * openUrl post REFRESH_AND_DOWNLOAD_ADS or OPEN_URL to the static WeakHandler made by the
 * constructor, and handleMessageFromHandler then starts fetchAdIds or opens mAdUrl in a view
 * intent. fetchAdIds works on a new thread: it reads up to MAX_ADS ids into mAdsToBeShown, clears
 * the native visible-ad list, then for each id either shows an already downloaded ad or fetches it
 * through handleAdDownload. The native methods must be supplied by a loaded JNI library before
 * these paths run.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class KaniAds2 implements IMessageHandler{
    /**
     * Caps the ids taken per refresh; lines after the tenth are read and ignored.
     */
    private static final int MAX_ADS = 10;

    private static WeakHandler mHandler = null;
    /**
     * Message codes for this class's own handler; with OPEN_URL they only need to differ from each
     * other.
     */
    private static int REFRESH_AND_DOWNLOAD_ADS = 1;
    private static int OPEN_URL = 2;

    /**
     * Static and reused across refreshes; -1 marks an empty slot. Written and read on the worker
     * thread.
     */
    private static int []mAdsToBeShown = new int[MAX_ADS];

    private Activity mMainActivity = null;
    private final String mAdServer = "http://adserver.example/ads/";
    private final String mAndroidIds = "androidids_app.txt";
    private final String mAndroidAdInfo = "androidad_app.php";

    /**
     * Set by openUrl before OPEN_URL is posted and read when the message is handled, so two quick
     * calls both open the later URL.
     */
    private static String mAdUrl;

    public KaniAds2(Activity activity) {
        mMainActivity = activity;
        mHandler = new WeakHandler(this);
    }

    private void fetchAdIds() {
        // On TV devices nothing is fetched; the check happens before any thread starts.
        if (Common.isTV()) {
            System.out.println("isTV: disabling kaniads2.");
            return;
        }

        System.out.println("KaniAds2 : Fetch ad ids!");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(mAdServer  + mAndroidIds);
                    URLConnection con = url.openConnection();
                    con.setDoInput(true);
                    InputStream inputStream = con.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";

                    // Slots are reset before parsing so ids from a longer earlier list do not
                    // survive.
                    for (int i = 0; i < MAX_ADS; i++) {
                        mAdsToBeShown[i] = -1;
                    }
                    // For each "row", download the ad
                    int count = 0;
                    while ((line = bufferedReader.readLine()) != null) {
                        // count advances only on a successful parse, so a bad line does not use up
                        // a slot.
                        if (count < MAX_ADS) {
                            try {
                                String currentAdIdStr = line.trim();
                                // Every '!' is removed before parsing, e.g. "!42" and "4!2" both
                                // give 42; a line that still is not a number is printed and
                                // skipped.
                                if (currentAdIdStr.indexOf("!") != -1) {
                                    currentAdIdStr = currentAdIdStr.replace("!", "");
                                }
                                mAdsToBeShown[count] = Integer.parseInt(currentAdIdStr);
                                count++;
                            } catch (Exception e) {
                                System.out.println("Problems: " + e.toString());
                            }
                        }
                    }

                    if(bufferedReader != null) {
                        bufferedReader.close();
                    }

                    // Called after all ids are read and before any ad is shown or fetched.
                    clearCurrentlyVisibleAdList();
                    for (int i = 0; i < MAX_ADS; i++) {
                        if (mAdsToBeShown[i] != -1) {
                            if (isAdWithIdAlreadyDownloaded(mAdsToBeShown[i])) {
                                showAdWithId(mAdsToBeShown[i]);
                            } else {
                                // Runs in the worker thread and blocks it, so missing ads are
                                // fetched one after another in list order.
                                handleAdDownload(mAdsToBeShown[i]);
                            }
                        }
                    }

                } catch (Exception e) {
                    System.out.println("KaniAds2 threw an exception: " + e.toString());
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    // This function blocks thread until ad is downloaded
    private void handleAdDownload(final int adId)  {
        try {
            URL url = new URL(mAdServer + mAndroidAdInfo + "?adid=" + adId);
            URLConnection con = url.openConnection();
            con.setDoInput(true);
            InputStream inputStream = con.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(line);
                String [] parts = line.split(";");
                if (parts.length < 3) {
                    continue; // a blank or short line is no ad
                }
                String id = parts[0];
                String imgLink = parts[1];
                String description = parts[2];
                if (Integer.parseInt(id) == adId) {
                    byte [] imgData = downloadImage(imgLink);
                    if (imgData == null) {
                        continue; // the image could not be fetched
                    }

                    // Send data to native code where ad info is stored and where ads are handled
                    adDataAcquired(adId, description, imgData, imgData.length);
                    showAdWithId(adId); // Show the ad at native side
                } else {
                    System.out.println("Androidad.php returned invalid id: " + id);
                }
            }
            System.out.println("Ad " + adId + " downloaded!");

            if(bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (Exception e) {
            System.out.println("KaniAds2 ad download threw an exception: " + e.toString());
        }
    }

    public native void adDataAcquired(int id, String description, byte [] imgData, int len);
    public native void clearCurrentlyVisibleAdList();
    public native boolean isAdWithIdAlreadyDownloaded(int id);
    public native void showAdWithId(int id);

    /**
     * Reads the whole response into memory in 8 KB chunks. The outer loop runs once: ok becomes
     * true at the end and any exception leaves through the catch. Returns null on failure, and
     * fewer bytes than announced if the stream ends early.
     */
    private byte [] downloadImage(String imgLink) {
        byte [] imgData = null;
        boolean ok = false;
        try {
            while(!ok) {
                URL url;
                InputStream is = null;
                BufferedInputStream bis;
                url = new URL(imgLink);
                URLConnection urlConnection = url.openConnection();
                int fileLen = urlConnection.getContentLength();

                is = urlConnection.getInputStream();
                bis = new BufferedInputStream(is);

                int byteCount = 0;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte [] chunk = new byte[8192];
                // With a known length it reads no more than that, e.g. 20000 bytes come as 8192,
                // 8192 and 3616; with an unknown length (-1) it reads until end of stream.
                while (fileLen < 0 || byteCount < fileLen) {
                    int toRead = chunk.length;
                    if (fileLen >= 0 && fileLen - byteCount < toRead) {
                        toRead = fileLen - byteCount;
                    }
                    int readCount = bis.read(chunk, 0, toRead);
                    if (readCount == -1) break;
                    buffer.write(chunk, 0, readCount);
                    byteCount += readCount;
                }
                imgData = buffer.toByteArray();
                if(bis != null) {
                    bis.close();
                }
                ok = true;
            }
        } catch (Exception e) {
            System.out.println("Error fetching image: " + e.toString());
        }

        return imgData;
    }

    // This can be called from USER INTERFACE thread and it must send the request to
    // Message Handler.
    public static void refreshAndDownloadNewAds() {
        System.out.println("Refresh and download new ads!!!");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(REFRESH_AND_DOWNLOAD_ADS);
        }
    }

    /**
     * Does nothing until openUrl has stored a URL; the intent is started from the activity given
     * to the constructor.
     */
    private void openAdUrl() {
        if (mAdUrl != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdUrl));
            mMainActivity.startActivity(i);
        }
    }

    public static void openUrl(String adIdUrl) {
        mAdUrl = adIdUrl;
        System.out.println("Open ad url: " + adIdUrl);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(OPEN_URL);
        }
    }

    @Override
    public void handleMessageFromHandler(Message msg) {
        // Any other message code is ignored.
        if (msg.what == REFRESH_AND_DOWNLOAD_ADS) {
            fetchAdIds();
        } else if (msg.what == OPEN_URL) {
            openAdUrl();
        }
    }
}

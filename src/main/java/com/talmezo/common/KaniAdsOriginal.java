/*
 * Asks the ad server for this project's house ad, passing the id of the ad currently shown, and
 * hands each new ad's image and description to native code, or tells native code to show no ads.
 * refreshOwnAdState stores the current id in a static field and posts REFRESH_KANIADS to the
 * static WeakHandler made by the constructor; handleMessageFromHandler then calls fetchServerData,
 * which does the network work on a new thread. PROJECT_NAME_KANIAD must be set before a refresh,
 * or the fetch is skipped. downloadImage reads image bytes the same way as in KaniAds2.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class KaniAdsOriginal implements IMessageHandler{
        /**
         * Replaced by each new instance, so refresh requests reach the most recently constructed
         * one.
         */
        private static WeakHandler mHandler = null;
        private static int REFRESH_KANIADS = 1;

        private Activity mMainActivity = null;
        /**
         * Sent to the server as currentid and compared with response lines; before the first
         * refresh it is null, which string concatenation sends as the text "null".
         */
        static String mCurrentAdId = null;

        public static String PROJECT_NAME_KANIAD = null;

        public KaniAdsOriginal(Activity activity) {
            mMainActivity = activity;
            mHandler = new WeakHandler(this);
        }

        public static void speak(String text, int mode) {

        }

        /**
         * Reads the whole response into memory in 8 KB chunks; the outer loop runs once, and the
         * result is null on any failure.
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
                    // With a known length it reads no more than that, e.g. 10000 bytes come as
                    // 8192 then 1808; with an unknown length (-1) it reads until end of stream.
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

        private void fetchServerData() {
            // Both checks return before any thread starts, so no request is made on TV devices or
            // without a project name.
            if (Common.isTV()) {
                System.out.println("isTV: disabling kaniads.");
                return;
            } else if (PROJECT_NAME_KANIAD == null) {
                System.out.println("ERROR: no kaniads project name specified.");
                return;
            }

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Screen width and height are always sent as 0.
                        URL url = new URL("http://adserver.example/ads/ads_android_" + PROJECT_NAME_KANIAD + ".php?currentid=" + mCurrentAdId + "&screenwidth=0&screenheight=0");
                        System.out.println("url: " + url.toString());
                        URLConnection con = url.openConnection();
                        con.setDoInput(true);
                        InputStream inputStream = con.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";

                        System.out.println("Read data:");
                        while ((line = bufferedReader.readLine()) != null) {
                            System.out.println("Result: " + line);
                            // Both "-1" and "0" tell native code to hide ads, and reading
                            // continues with any later lines.
                            if (line.equals("-1")) {
                                doNotShowAds();
                                continue;
                            } else if (line.equals("0")) {
                                doNotShowAds();
                                continue;
                            } else if (line.equals(mCurrentAdId)) {
                                // Same ad is already displayed
                                continue;
                            }

                            // Ad lines have the form id;imageUrl;description; further fields are
                            // ignored.
                            String [] parts = line.split(";");
                            if (parts.length < 3) {
                                continue; // a blank or short line is no ad
                            }
                            String id = parts[0];
                            String imgLink = parts[1];
                            String description = parts[2];

                            byte [] imgData = downloadImage(imgLink);
                            if (imgData == null) {
                                continue; // the image could not be fetched
                            }

                            // Send data to native code
                            adDataAcquired(Integer.valueOf(id), description, imgData, imgData.length);
                        }

                        System.out.println("Ready!");

                        if(bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (Exception e) {
                        // Any failure, whether network or parsing, makes native code hide ads.
                        doNotShowAds();
                        System.out.println("KaniAds threw an exception: " + e.toString());
                    }
                }
            };
            Thread t = new Thread(r);
            t.start();
        }

        public native void adDataAcquired(int id, String description, byte [] imgData, int len);
        public native void doNotShowAds();

        // This can be called from USER INTERFACE thread and it must send the request to
        // Message Handler.
        public static void refreshOwnAdState(String currentid) {
            System.out.println("Refresh state!!!");
            // Stored before the message is posted so fetchServerData sends this id.
            mCurrentAdId = currentid;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(REFRESH_KANIADS);
            }
        }

        @Override
        public void handleMessageFromHandler(Message msg) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            // Any other message code is ignored.
            if (msg.what == REFRESH_KANIADS) {
                fetchServerData();
            }
        }
}

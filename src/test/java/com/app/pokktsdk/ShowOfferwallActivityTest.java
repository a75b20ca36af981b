package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.tasks.CheckCampaignAvailableTask;
import com.app.pokktsdk.tasks.CheckTransactionOperationTask;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.PokktStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The offer wall and transaction check, install detection, and the offer wall's count and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ShowOfferwallActivityTest extends PokktHarness {

    private ShowOfferwallActivity wall;
    private ShadowWebView page;

    @Test
    public void offersOfInstalledAppsAreDroppedTapsRecordTransactionsAndAnInstallIsDetected() throws Exception {
        startGame();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.offers.farmstory";
        shadowOf(host.getPackageManager()).installPackage(installed);
        PokktConfig config = new PokktConfig();
        config.setApplicationId("example-pokkt-app");
        config.setSecurityKey("example-pokkt-key");
        config.setSelectedAnalyticsType(AnalyticsType.FABRIC);
        PokktManager.showOfferwall(host, config);
        wall = Robolectric.buildActivity(ShowOfferwallActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        page = shadowOf((WebView) wall.findViewById(view(wall, "id_web")));
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.startsWith("event offer wall open")));

        // The page hands its campaign list to the app, which gives it back without the installed app.
        String html = read(page.getLastLoadedUrl());
        assertTrue(html, html.contains("Earn coins for example-pokkt-app"));
        String list = html.substring(html.indexOf("getCampaignList('") + 17, html.indexOf("');</script>"));
        ((GetCoinScreen.MyJavaScriptInterface) page.getJavascriptInterface("AndroidFunction")).getCampaignList(list);
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray shown = new JSONObject(page.getLastLoadedUrl().replaceAll("^javascript:updateCampaignList\\((.*)\\)$", "$1")).getJSONArray("campaigns");
        assertEquals(2, shown.length());
        assertEquals("com.offers.wordpuzzle", shown.getJSONObject(0).getString("package_name"));

        // An app offer: its link stores a pending web-direct transaction, which its store page turns into an app install.
        String install = shown.getJSONObject(0).getString("link");
        tap(install);
        waitFor(() -> transactions().equals("[" + tId(install) + " 50 1 0]"));
        redirect(location(install));
        waitFor(() -> transactions().equals("[" + tId(install) + " 50 0 0]"));
        assertEquals("market://details?id=com.offers.wordpuzzle", shadowOf(wall).getNextStartedActivity().getDataString());
        tap(install); // the same transaction again adds no row
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        assertEquals("[" + tId(install) + " 50 0 0]", transactions());
        // Store links of another app, or with no query, are not followed and keep the offer's transaction.
        redirect("market://details?id=com.other.app");
        redirect("https://play.google.com/store/apps/");
        assertEquals(tId(install), PokktStorage.getStore(host).getTransactionId());
        assertNull(shadowOf(wall).getNextStartedActivity());

        // The app is installed: the user is told to run it, and its transaction is no longer pending.
        // (Android hands the broadcast to the manifest's receiver; Robolectric would match its filter by action alone.)
        new AppInstallBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.offers.wordpuzzle")));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("and run for 30 seconds to receive your reward."));
        assertEquals("", PokktStorage.getStore(host).getPackageInstall());
        assertEquals("[" + tId(install) + " 50 0 1]", transactions());

        // A site visit is pending until the server credits it; the check claims its coins.
        String visit = shown.getJSONObject(1).getString("link");
        tap(visit);
        waitFor(() -> transactions().contains(tId(visit) + " 30 2 0"));
        List<String> results = new ArrayList<>();
        new CheckTransactionOperationTask(host, config, callback(results)).execute();
        new CheckCampaignAvailableTask(host, config, callback(results)).execute();
        waitFor(() -> results.size() == 2);
        assertEquals("[30, 2]", results.toString());
        assertEquals("[" + tId(install) + " 50 0 1]", transactions());

        // Back walks the page's history (the user has opened an offer's page), then closes the wall.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.pushEntryToHistory("https://www.rewards.example/mobile/offer/1");
        wall.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(wall.isFinishing());
        wall.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(wall.isFinishing());
    }

    /** A tap on the page's link: the SDK loads it in the hidden view, which asks it again. */
    private void tap(String url) {
        page.getWebViewClient().shouldOverrideUrlLoading((WebView) wall.findViewById(view(wall, "id_web")), url);
        redirect(url);
    }

    /** The hidden view is sent on to the url and asks the SDK. */
    private void redirect(String url) {
        WebView hidden = wall.findViewById(view(wall, "id_web_redirect"));
        shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, url);
    }

    private static String tId(String link) {
        return link.split("/")[7];
    }

    /** The rows of tbl_transaction as "t_id points item_type status". */
    private String transactions() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = new DataBase(host).open().query("tbl_transaction", 0, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(6));
            }
        }
        return rows.toString();
    }

    private static TaskCallback callback(List<String> results) {
        return new TaskCallback() {
            public void success(Context context, PokktConfig config, String[] out) {
                results.add(out[0]);
            }

            public void failure(Context context, PokktConfig config, String[] out) {
                results.add("failed " + out[0]);
            }
        };
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String location(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }
}

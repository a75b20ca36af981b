/*
 * Part of the stand-in server: the video-ad server of com.app.pokktsdk. It registers devices,
 * lists the mediation networks, hands out a video campaign whose video, banner and survey page
 * it serves itself (small files built here), serves the offer wall (its page hands the campaign
 * list to the app) and checks its transactions, lists the notifications, and acknowledges events
 * and trackers (and Mixpanel's event batches). Answers are built from each request, in the JSON shape com.app.pokktsdk.util.Parser
 * reads.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class PokktRoutes {

    /** Whether the server has a campaign to give. */
    public static volatile boolean hasCampaign = true;
    /** Follow-up of the campaigns given: "banner", "survey", "calendar", or null for none. */
    public static volatile String followUp = "banner";
    /** The app's incentive option sent with each campaign: "1" rewards its videos, "-1" never, "" as the app says. */
    public static volatile String incentivise = "";
    /** The class of an app's adapter listed as a first, SDK network; null for none. */
    public static volatile String adapter;
    /** Ids of notifications the server no longer lists. */
    public static final Set<String> withdrawn = ConcurrentHashMap.newKeySet();

    /** The offer wall's campaigns: id, title, package (none for a web visit), points. */
    private static final String[][] OFFERS = {
            {"1", "Install Word Puzzle", "com.offers.wordpuzzle", "50"},
            {"2", "Visit the Garden Shop", "", "30"},
            {"3", "Install Farm Story", "com.offers.farmstory", "40"}};

    private static final String MEDIA = "pokkt-media/";

    private PokktRoutes() {
    }

    static void install() {
        StandInServer.route("sdk-host.example/index.php/api/userInfo/register", PokktRoutes::register);
        StandInServer.route("vdo.videoads.example/index.php/api/NetworkList", PokktRoutes::networks);
        StandInServer.route("vdo.videoads.example/index.php/api/NetworkServlet", PokktRoutes::videoList);
        StandInServer.route(MEDIA, PokktRoutes::media);
        StandInServer.route("www.rewards.example/mobile/userInfo", PokktRoutes::offerWall);
        StandInServer.route("www.sdkhost.example/mobile/userInfo", PokktRoutes::offerWall);
        StandInServer.route("www.adserver.example/mobile/userInfo", PokktRoutes::offerWall);
        StandInServer.route("www.rewards.example/mobile/proceed/", PokktRoutes::proceed);
        StandInServer.route("www.sdkhost.example/mobile/checkTransaction", PokktRoutes::checkTransaction);
        StandInServer.route("notifications.example/api/notification/getNotifications", PokktRoutes::notifications);
        String[] trackers = {"vdo.adnetwork.example/index.php/api/getVideoStatus", "sdk-host.example/index.php/api/getVideoStatus",
                "vdo.adnetwork.example/index.php/api/sessionTracker/track", "vdo.sdkhost.example/index.php/api/userTracker/track",
                "vdo.videoads.example/index.php/api/NetworkEventTracker", "vdo.adnetwork.example/api/NotificationEventsTracker/track",
                "vdo.adnetwork.example/api/iapTracker/track"};
        for (String tracker : trackers) {
            StandInServer.route(tracker, PokktRoutes::acknowledge);
        }
        // Mixpanel, which the game's Pokkt config may choose for the SDK's analytics: "1" takes a batch.
        StandInServer.route("api.mixpanel.com/track", req -> req.send(200, "1"));
    }

    private static boolean has(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static void reply(StandInServer.Request req, String status, String message, Object... more) throws IOException {
        try {
            JSONObject json = new JSONObject().put("status", status).put("message", message);
            for (int i = 0; i < more.length; i += 2) {
                json.put((String) more[i], more[i + 1]);
            }
            req.json(json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void register(StandInServer.Request req) throws IOException {
        String appId = req.param("app_id");
        String osId = req.param("os_id");
        if (!has(appId) || !has(osId)) {
            reply(req, "0", "app_id and os_id are required");
        } else {
            reply(req, "1", "registered", "accesskey", "ak-" + appId + "-" + Integer.toHexString(osId.hashCode()));
        }
    }

    private static void networks(StandInServer.Request req) throws IOException {
        if (!has(req.param("key"))) {
            reply(req, "0", "unknown key");
            return;
        }
        try {
            JSONObject pokkt = new JSONObject().put("className", "").put("integration_type", "S2S").put("id", "1");
            JSONArray list = new JSONArray().put(new JSONObject().put("POKKT", pokkt));
            if (adapter != null) {
                JSONObject partner = new JSONObject().put("className", adapter).put("integration_type", "SDK").put("id", "2");
                list = new JSONArray().put(new JSONObject().put("Partner", partner)).put(list.get(0));
            }
            // The list travels as a string under the key the parser reads.
            reply(req, "1", "networks for screen " + req.param("screen"), "others", new JSONObject().put("www.androeed.ru", list).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void videoList(StandInServer.Request req) throws IOException {
        String key = req.param("key");
        if (!has(key)) {
            reply(req, "0", "unknown key", "others", new JSONArray());
            return;
        }
        if (!hasCampaign) {
            reply(req, "1", "no campaign for network " + req.param("network_id"), "others", new JSONArray());
            return;
        }
        String base = StandInServer.baseUrl() + "/" + MEDIA;
        String offerId = Integer.toString(100 + Math.abs(key.hashCode() % 900));
        try {
            JSONObject campaign = new JSONObject()
                    .put("offer_id", offerId)
                    .put("campaign_id", "c" + offerId)
                    .put("offer_title", "Offer " + offerId)
                    .put("track_id", "t" + offerId)
                    .put("adid", "a" + offerId)
                    .put("campaign_form_url", base + offerId + ".mp4")
                    .put("video_time", "30")
                    .put("skip", "5")
                    .put("vc", "10")
                    .put("video_click_thru", "https://advertiser.example/offer/" + offerId);
            String follow = followUp;
            if ("banner".equals(follow)) {
                campaign.put("video_banner_src", base + offerId + ".png")
                        .put("video_banner_click_thru", "https://advertiser.example/banner/" + offerId);
            } else if ("survey".equals(follow)) {
                campaign.put("follow_up", new JSONObject().put("type", "survey").put("banner_src", "")
                        .put("survey_url", base + "survey.html").put("fallback_url", base + "survey.html"));
            } else if ("calendar".equals(follow)) {
                campaign.put("follow_up", new JSONObject().put("type", "calendar").put("title", "Offer " + offerId)
                        .put("description", "Reminder for offer " + offerId).put("banner_src", base + offerId + ".png")
                        .put("frequency", "WEEKLY").put("frequency_count", "4")
                        .put("start_time", "2030-01-07 12:00").put("end_time", "2030-01-07 13:00"));
            }
            reply(req, "1", "campaign for network " + req.param("network_id"), "others", new JSONArray().put(campaign),
                    "branding", "Sponsored by offer " + offerId, "incentivise_option", incentivise);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The transaction id of an offer for a device. */
    private static String transaction(String offerId, String osId) {
        return offerId + "-" + Integer.toHexString(String.valueOf(osId).hashCode());
    }

    /**
     * The offer wall: its campaigns as JSON when res_type=json is asked, else the page, which
     * hands them to the app's AndroidFunction.getCampaignList and shows what updateCampaignList
     * gets back. Each link leads to the offer through the proceed path with the device's
     * transaction id.
     */
    private static void offerWall(StandInServer.Request req) throws IOException {
        try {
            JSONArray campaigns = new JSONArray();
            for (String[] offer : OFFERS) {
                String link = "https://www.rewards.example/mobile/proceed/" + offer[0] + "/" + offer[3] + "/"
                        + transaction(offer[0], req.param("os_id")) + (has(offer[2]) ? "/webredirect?package=" + offer[2] : "/selfredirect");
                campaigns.put(new JSONObject().put("id", offer[0]).put("title", offer[1]).put("package_name", offer[2])
                        .put("points", offer[3]).put("link", link));
            }
            String list = new JSONObject().put("close_on_success", "0").put("coin_value_limit",
                    has(req.param("asset_value")) ? req.param("asset_value") : "1000").put("campaigns", campaigns).toString();
            if ("json".equals(req.param("res_type"))) {
                req.json(list);
            } else {
                req.send(200, "text/html; charset=utf-8", ("<html><head><script>function updateCampaignList(list) {"
                        + " document.getElementById('offers').innerHTML = list.campaigns.map(function (c) {"
                        + " return '<p><a href=\"' + c.link + '\">' + c.title + ' (' + c.points + ')</a></p>'; }).join(''); }"
                        + "</script></head><body><h3>Earn coins for " + req.param("app_id") + "</h3><div id=\"offers\"></div>"
                        + "<script>AndroidFunction.getCampaignList('" + list + "');</script></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** An offer's proceed link leads on to the app's store page, or to the advertiser's site. */
    private static void proceed(StandInServer.Request req) throws IOException {
        String pkg = req.param("package");
        req.exchange.getResponseHeaders().set("Location", has(pkg) ? "https://play.google.com/store/apps/details?id=" + pkg
                : "https://advertiser.example/visit/" + req.path.split("/")[3]);
        req.send(302, "to the offer");
    }

    /**
     * Answers, Base64-encoded as the fields came, the status of each transaction: a web visit of
     * this server's offers is credited with its points, an app install stays pending ("0"), and an
     * id this server never gave is refused ("-1").
     */
    private static void checkTransaction(StandInServer.Request req) throws IOException {
        try {
            String fields = new String(Base64.getMimeDecoder().decode(req.param("fields")), StandardCharsets.UTF_8);
            JSONArray answer = new JSONArray();
            for (String tId : new JSONObject(fields).getString("t_ids").split(",")) {
                String status = "-1";
                String points = "0";
                for (String[] offer : OFFERS) {
                    if (tId.startsWith(offer[0] + "-")) {
                        status = has(offer[2]) ? "0" : "1";
                        points = offer[3];
                    }
                }
                answer.put(new JSONObject().put("t_id", tId).put("status", status).put("points", points));
            }
            req.send(200, "text/plain", Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | IllegalArgumentException e) {
            req.send(400, "bad fields: " + e);
        }
    }

    /**
     * The app's notifications, one of each repeat kind, timed from today on this server's clock:
     * daily, weekly on two days, monthly on today's and one other date, and once today.
     */
    private static void notifications(StandInServer.Request req) throws IOException {
        int today = LocalDate.now().getDayOfMonth();
        String[][] kinds = {{"101", "Daily", "1", "", "", "Your daily bonus"},
                {"102", "Weekly", "2", "", "monday,thursday", "Weekend tournament"},
                {"103", "Monthly", "1", today + "," + (today % 28 + 1), "", "Monthly chest"},
                {"104", "", "", Integer.toString(today), "", "Today only"}};
        try {
            JSONArray list = new JSONArray();
            for (String[] kind : kinds) {
                if (!withdrawn.contains(kind[0])) {
                    list.put(new JSONObject().put("id", kind[0]).put("app_id", req.param("app_id")).put("platform", "Android")
                            .put("header", kind[5]).put("body", kind[5] + " is waiting in " + req.param("app_id"))
                            .put("image", StandInServer.baseUrl() + "/" + MEDIA + "n" + kind[0] + ".png")
                            .put("repeat_by", kind[1]).put("frequency", kind[2]).put("dates", kind[3]).put("days", kind[4])
                            .put("hour", "23").put("insertdatetime", "2026-01-05 10:00:00"));
                }
            }
            req.json(list.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void acknowledge(StandInServer.Request req) throws IOException {
        String what = has(req.param("event_type")) ? "event " + req.param("event_type") : req.path;
        reply(req, "1", "recorded " + what + " for key " + req.param("key"));
    }

    private static void media(StandInServer.Request req) throws IOException {
        String name = req.path.substring(MEDIA.length());
        if (name.endsWith(".mp4")) {
            // An MP4 file-type box followed by an empty media-data box.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0, 0, 0, 24});
            out.write("ftypisom".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[]{0, 0, 2, 0});
            out.write("isommp41".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[]{0, 0, 0, 8});
            out.write("mdat".getBytes(StandardCharsets.US_ASCII));
            req.send(200, "video/mp4", out.toByteArray());
        } else if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, name.hashCode() ^ (x * 8 << 8) ^ y * 16);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            req.send(200, "image/png", out.toByteArray());
        } else if (name.equals("survey.html")) {
            req.send(200, "text/html; charset=utf-8", ("<html><body><p>Survey for offer " + req.param("offer_id")
                    + "</p><button onclick=\"Android.closeVideoActivity()\">Done</button></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            req.send(404, "no such media: " + name);
        }
    }
}

/*
 * Part of the stand-in server: the video-ad server of com.app.pokktsdk. It registers devices,
 * lists the mediation networks, hands out a video campaign whose video, banner and survey page
 * it serves itself (small files built here), and acknowledges events and trackers. Answers are
 * built from each request, in the JSON shape com.app.pokktsdk.util.Parser reads.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class PokktRoutes {

    /** Whether the server has a campaign to give. */
    public static volatile boolean hasCampaign = true;
    /** Follow-up of the campaigns given: "banner", "survey", "calendar", or null for none. */
    public static volatile String followUp = "banner";
    /** The app's incentive option sent with each campaign: "1" rewards its videos, "-1" never, "" as the app says. */
    public static volatile String incentivise = "";

    private static final String MEDIA = "pokkt-media/";

    private PokktRoutes() {
    }

    static void install() {
        StandInServer.route("sdk-host.example/index.php/api/userInfo/register", PokktRoutes::register);
        StandInServer.route("vdo.videoads.example/index.php/api/NetworkList", PokktRoutes::networks);
        StandInServer.route("vdo.videoads.example/index.php/api/NetworkServlet", PokktRoutes::videoList);
        StandInServer.route(MEDIA, PokktRoutes::media);
        String[] trackers = {"vdo.adnetwork.example/index.php/api/getVideoStatus", "sdk-host.example/index.php/api/getVideoStatus",
                "vdo.adnetwork.example/index.php/api/sessionTracker/track", "vdo.sdkhost.example/index.php/api/userTracker/track",
                "vdo.videoads.example/index.php/api/NetworkEventTracker"};
        for (String tracker : trackers) {
            StandInServer.route(tracker, PokktRoutes::acknowledge);
        }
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
                        .put("start_time", "2030-01-07 10:00").put("end_time", "2030-01-07 11:00"));
            }
            reply(req, "1", "campaign for network " + req.param("network_id"), "others", new JSONArray().put(campaign),
                    "branding", "Sponsored by offer " + offerId, "incentivise_option", incentivise);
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

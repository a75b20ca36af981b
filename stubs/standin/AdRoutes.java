/*
 * Part of the stand-in server: what the hub's ad module asks outside hosts. The country lookup
 * (www.geoplugin.net/json.gp, one key a line), the ad-network list file that the host names in
 * AdNetworkHelper.URL_FOR_ADNETWORKS ("CC=net,net;...;OTHER=net,..."), and the promo ad server
 * (adserver.example/ads/...: the list of ad ids, each ad as "id;imageUrl;description", the
 * project's current ad, and the ads' images, small pictures drawn here).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class AdRoutes {
    /** The ad-network list file's host and path, for AdNetworkHelper.URL_FOR_ADNETWORKS. */
    public static final String NETWORK_LIST = "adserver.example/ads/adnetworks.txt";

    /** The country the lookup finds for this device (system property standin.country). */
    public static volatile String country = System.getProperty("standin.country", "US");
    /** The ad-network list file (system property standin.networks). */
    public static volatile String networks = System.getProperty("standin.networks",
            "US=applovin,admob,adcolony;OTHER=admob,applovin,adcolony");
    /** The promo ads the ad server holds, by id, in the order it lists them. */
    public static final List<Integer> promoAds = new CopyOnWriteArrayList<>(Arrays.asList(1, 2, 3));
    /** Promo ads whose image the server has lost (it answers 404 for them). */
    public static final Set<Integer> missingImages = ConcurrentHashMap.newKeySet();

    private static final String ADS = "adserver.example/ads/";

    private AdRoutes() {
    }

    static void install() {
        StandInServer.route("www.geoplugin.net/json.gp", req -> req.json("{\n  \"geoplugin_request\":\""
                + req.exchange.getRemoteAddress().getAddress().getHostAddress() + "\",\n  \"geoplugin_status\":200,\n"
                + "  \"geoplugin_countryCode\":\"" + country + "\"\n}\n"));
        StandInServer.route(NETWORK_LIST, req -> req.send(200, networks + "\n"));
        StandInServer.route(ADS + "androidids_app.txt", req -> {
            StringBuilder ids = new StringBuilder();
            for (int id : promoAds) {
                ids.append(id).append('\n');
            }
            req.send(200, ids.toString());
        });
        StandInServer.route(ADS + "androidad_app.php", req -> {
            int id = Integer.parseInt(req.param("adid"));
            if (promoAds.contains(id)) {
                req.send(200, adLine(id) + "\n");
            } else {
                req.send(404, "no ad " + id);
            }
        });
        // The project's ad to show next: the one after the current, or the current id when it is the only one.
        StandInServer.route(ADS + "ads_android_", req -> {
            List<Integer> ads = new ArrayList<>(promoAds);
            String current = req.param("currentid");
            int at = -1;
            for (int i = 0; i < ads.size(); i++) {
                if (String.valueOf(ads.get(i)).equals(current)) {
                    at = i;
                }
            }
            if (ads.isEmpty()) {
                req.send(200, "-1\n");
            } else {
                int next = ads.get((at + 1) % ads.size());
                req.send(200, (String.valueOf(next).equals(current) ? current : adLine(next)) + "\n");
            }
        });
        StandInServer.route(ADS + "images/", req -> {
            int id = Integer.parseInt(req.path.replaceAll("\\D", ""));
            if (!promoAds.contains(id) || missingImages.contains(id)) {
                req.send(404, "no image");
                return;
            }
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(id * 40 % 256, 120, 200));
            g.fillRect(0, 0, 64, 32);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            req.send(200, "image/png", out.toByteArray());
        });
    }

    private static String adLine(int id) {
        return id + ";http://" + ADS + "images/" + id + ".png;Promo ad " + id;
    }
}

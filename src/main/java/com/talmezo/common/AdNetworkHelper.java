/*
 * Decides which ad networks to use for the device's country and then tells AdModule to load a
 * fullscreen ad. Construction starts two threads: a worker that looks up the country code from a
 * geolocation web service and then reads a country-to-networks list from URL_FOR_ADNETWORKS or, at
 * random, URL_FOR_ADNETWORKS_2_ORNULL, and a watchdog that after five seconds falls back to
 * DEFAULT_AD_NETWORKS. Each checks the shared volatile flag mAdNetworkSolved before posting
 * LOAD_FULLSCREEN to AdModule.mHandler, so in the normal case one of them posts it. mAdNetworkList
 * and mCountryCode are written from these threads.
 */
package com.talmezo.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AdNetworkHelper {
    /**
     * Wall-clock milliseconds at which the constructor ran; -1 until one has.
     */
    public static long creationTimeOfAdNetworkHelper = -1;

    /**
     * Must be assigned before construction; a null value is reported through Common.complain, and
     * solveAdNetworks opens whichever URL it picks.
     */
    public static String URL_FOR_ADNETWORKS = null;
    public static String URL_FOR_ADNETWORKS_2_ORNULL = null; // If set, one of the two URLs is chosen at random

    public static boolean mCountryCodeReceived = false;
    /**
     * volatile so the worker and watchdog threads see each other's writes to it.
     */
    public static volatile boolean mAdNetworkSolved = false;

    /**
     * Position i here must match AdNetwork.values()[i], because handleAdNetworksStr maps a code to
     * the enum by index; e.g. "admob" is index 8 and yields ADMOB. Reordering one list without the
     * other changes which network a code selects.
     */
    private final String [] mNetworkCodes = {
                    "applovin",
                    "revmob",
                    "mobilecore",
                    "appflood",
                    "hitfox",
                    "heyzap",
                    "chartboost",
                    "startapp",
                    "admob",
                    "dmedia",
                    "tapjoy",
                    "adcolony",
                    "tapit",
                    "ogury",
                    "pokkt"
            };

    /**
     * Declaration order has to stay in step with mNetworkCodes.
     */
    public enum AdNetwork {
        APPLOVIN,
        REVMOB,
        MOBILECORE,
        APPFLOOD,
        HITFOX,
        HEYZAP,
        CHARTBOOST,
        STARTAPP,
        ADMOB,
        DEFINITI_MEDIA,
        TAPJOY,
        ADCOLONY,
        TAPIT,
        OGURY,
        POKKT
    }

    /**
     * Fallback list used when the server yields no match, fails, or the watchdog times out.
     */
    public final AdNetwork[] DEFAULT_AD_NETWORKS = {
            AdNetwork.APPLOVIN,
            AdNetwork.ADMOB,
            AdNetwork.ADCOLONY
    };

    public AdModule mAds;

    /**
     * Stays "xx" until the worker stores the looked-up code, which is an empty string when the
     * lookup fails.
     */
    public String mCountryCode = "xx";

    public List<AdNetworkHelper.AdNetwork> mAdNetworkList = new ArrayList<>();

    public AdNetworkHelper(AdModule ads) {
        creationTimeOfAdNetworkHelper = System.currentTimeMillis();
        mAds = ads;

        if (URL_FOR_ADNETWORKS == null) {
            // Construction goes on after the report; new URL(null) then throws inside
            // solveAdNetworks and the default networks are used, unless the second URL is set and
            // chosen.
            Common.gCommonInstance.complain("www.androeed.ru");
        }

        solveAndHandleAdNetwork();
    }

    private void launchWatchDogForNetworkSolver() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives the worker five seconds; if it has not finished, the defaults are set
                    // and a TIMED_OUT analytics event goes out with whatever country code is known
                    // at that moment.
                    Thread.sleep(5000); // 5 sec
                    if (!mAdNetworkSolved) {
                        mAdNetworkSolved = true;
                        mAdNetworkList = new ArrayList<>(java.util.Arrays.asList(DEFAULT_AD_NETWORKS));
                        KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "TIMED_OUT", mCountryCode, 1);
                        AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
                    }
                } catch (Exception e) {
                    // Reached if the sleep is interrupted or the analytics or handler call throws;
                    // this path sets the defaults and posts LOAD_FULLSCREEN without setting
                    // mAdNetworkSolved.
                    if (!mAdNetworkSolved) {
                        System.out.println("www.androeed.ru" + e.toString());
                        mAdNetworkList = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));
                        AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);

                    }
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Splits a comma-separated list, trims each code and appends every case-insensitive match from
     * mNetworkCodes; unknown codes are skipped and a repeated code is appended again. Example "
     * Admob, tapjoy ,foo" appends ADMOB then TAPJOY.
     */
    private void handleAdNetworksStr(String listOfNetworkCodes, List<AdNetwork> listOfAdnetworks) {
        System.out.println("Match found, network code = " + listOfNetworkCodes);
        String [] parts = listOfNetworkCodes.split(",");
        for (int j = 0; j < parts.length; j++) {
            String code = parts[j].trim();
            for (int i = 0; i < mNetworkCodes.length; i++) {
                if (mNetworkCodes[i].equalsIgnoreCase(code)) {
                    listOfAdnetworks.add(AdNetwork.values()[i]);
                }
            }
        }
    }

    /**
     * Each response line holds ';'-separated entries of the form code=networks. The first entry
     * whose code equals the country wins; otherwise the list given for OTHER or OTHERS is used,
     * and if that is empty too the defaults are returned.
     */
    private List<AdNetwork> solveAdNetworks(String countryCode) {
        String otherCodes = "";
        List<AdNetwork> listOfAdnetworks = new ArrayList<>();
        try {
            String urlToUse = URL_FOR_ADNETWORKS;
            if (URL_FOR_ADNETWORKS_2_ORNULL != null) {
                // When a second URL is set, each lookup picks one of the two with even odds.
                if ((new Random()).nextBoolean()) {
                    urlToUse = URL_FOR_ADNETWORKS_2_ORNULL;
                }
            }
            URL url = new URL(urlToUse);
            URLConnection con = url.openConnection();
            // Caches are turned off so each lookup reads the list as the server currently serves
            // it.
            con.setUseCaches(false);
            con.setDoInput(true);
            InputStream inputStream = con.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // Reading stops at the first line that produced any networks.
            while ((line = bufferedReader.readLine()) != null
                    && listOfAdnetworks.size() == 0) {
                if (line.length() > 0) {
                    String [] countryCodeAndNetworks = line.split("\\;");
                    for (int i = 0; i < countryCodeAndNetworks.length; i++) {
                        // Example: line "US=admob,applovin;OTHER=adcolony" with country "us"
                        // yields [ADMOB, APPLOVIN]; with "de" it only stores "adcolony" in
                        // otherCodes and reading continues.
                        if (countryCodeAndNetworks[i].indexOf("=") != -1) {
                            String [] network = countryCodeAndNetworks[i].split("=");
                            if (network[0].trim().equalsIgnoreCase(countryCode)) {
                                handleAdNetworksStr(network[1], listOfAdnetworks);
                                break;
                            } else if (network[0].trim().equalsIgnoreCase("OTHER") ||
                                    network[0].trim().equalsIgnoreCase("OTHERS")) {
                                // A later OTHER or OTHERS entry replaces an earlier one, so the
                                // last seen is used.
                                otherCodes = network[1];
                            }
                        }
                    }
                }
            }

            // If no OTHER entry appeared, otherCodes is still empty and nothing is added, which
            // leads to the defaults below.
            if (listOfAdnetworks.size() == 0) {
                // The country does not exist in list => use "OTHER"
                System.out.println("Match not found, using OTHER");
                handleAdNetworksStr(otherCodes, listOfAdnetworks);
            }

            if(bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (Exception e) {
            System.out.println("Exception connecting to server: " + e.toString());
        }

        // If still 0 => problem. Set default.
        if (listOfAdnetworks.size() == 0) {
            System.out.println("Using default networks!");
            listOfAdnetworks = new ArrayList<>(java.util.Arrays.asList(DEFAULT_AD_NETWORKS));
        }
        return listOfAdnetworks;
    }

    /**
     * Scans the response text without a JSON parser: the first line containing the country-code
     * key is split at ':' and stripped of quotes and commas. Returns an empty string if no line
     * matches or the request fails, and sets mCountryCodeReceived only on a match.
     */
    private String solveCountryCode() {
        String countryCode = "";
        try {
            URL url = new URL("http://www.geoplugin.net/json.gp");
            URLConnection con = url.openConnection();
            con.setDoInput(true);
            InputStream inputStream = con.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("geoplugin_countryCode")) {
                    String[] parts = line.split(":");
                    countryCode = parts[1].replaceAll("\"", "");
                    countryCode = countryCode.replaceAll(",", "");
                    mCountryCodeReceived = true;
                    break;
                }
            }

            if(bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (Exception e) {
            System.out.println("Error solving country code: " + e.toString());
        }
        return countryCode;
    }

    public void solveAndHandleAdNetwork() {
        // The watchdog starts before the worker so its five seconds cover the whole lookup.
        launchWatchDogForNetworkSolver();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset so the flag reflects only this lookup.
                    mCountryCodeReceived = false;
                    String countryCode = solveCountryCode();
                    mCountryCode = countryCode;

                    List<AdNetwork> networks = solveAdNetworks(countryCode);
                    // Stored even when the watchdog has already fired, replacing the defaults it
                    // set, but LOAD_FULLSCREEN is posted only if the flag is still false.
                    mAdNetworkList = networks;
                    if (!mAdNetworkSolved) {
                        System.out.println("Country code and ad network solved: " + countryCode + ", " + mAdNetworkList.size());
                        mAdNetworkSolved = true;
                        AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
                    }
                } catch (Exception e) {
                    // A failure outside the two helpers, which catch their own errors, falls back
                    // to the defaults here if the watchdog has not already done so.
                    if (!mAdNetworkSolved) {
                        System.out.println("www.androeed.ru" + e.toString());
                        mAdNetworkList = new ArrayList<>(Arrays.asList(DEFAULT_AD_NETWORKS));
                        mAdNetworkSolved = true;
                        AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
                    }
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }
}

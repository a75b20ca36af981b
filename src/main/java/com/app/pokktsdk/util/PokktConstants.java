/*
 * Holds fixed values shared across the SDK: endpoint URLs, JSON field names read by Parser, query
 * parameter fragments, local folder prefixes, defaults for reply fields, and messages shown to
 * users. PARAM_ACCESS_KEY has no leading "&" while the other PARAM_ fragments do, so it belongs
 * right after a URL ending in "?" and the others are appended after it.
 */
package com.app.pokktsdk.util;

public class PokktConstants {

	public final static String URL_REST_VIDEO_REQUEST = "https://vdo.videoads.example/index.php/api/NetworkServlet?";
	public final static String URL_REST_NETWORK_TRACKER_REQUEST = "https://vdo.videoads.example/index.php/api/NetworkEventTracker?";
	public final static String URL_REST_API_DOMAIN = "https://vdo.videoads.example/api/";
	public final static String URL_REST_NETWORKS_REQUEST = "https://vdo.videoads.example/index.php/api/NetworkList?";
	/**
	 * URL_REST_API_DOMAIN and URL_VIDEO_REST_DOMAIN are different bases, so moving an endpoint
	 * from one to the other changes the path it requests.
	 */
	public final static String URL_REST_IAP_TRACK = URL_REST_API_DOMAIN + "iapTracker/track";
	public final static String URL_VIDEO_REST_DOMAIN = "https://vdo.videoads.example/index.php/api/";
	public final static String URL_USER_TRACKER_REQUEST = URL_VIDEO_REST_DOMAIN + "userTracker/track?";
	public final static String URL_NOTIFICATION_EVENT_REQUEST = URL_REST_API_DOMAIN + "NotificationEventsTracker/track";
	public final static String URL_NOTIFICATION_GET_REQUEST = "https://www.videoads.example/money2/notification/getNotifications";
	
	public final static String URL_VIDEO_SUCCESS = "https://www.videoads.example/mobile/videoCampUpdate?tid=";
	public final static String URL_VIDEO_REST_SUCCESS = URL_VIDEO_REST_DOMAIN + "videoStatus/campaign";
	public final static String URL_VIDEO_SESSION = URL_VIDEO_REST_DOMAIN + "sessionTracker/track";
	public final static String URL_VIDEO_STATUS_REST_URL = URL_VIDEO_REST_DOMAIN +  "getVideoStatus";
	public final static String URL_APP_INSTALL_INFO_REST_URL = URL_VIDEO_REST_DOMAIN + "ip";
	
	
	public static final String INSTALL = "appinstall";
	public static final String INSTALL_OPEN = "appinstall_open";
	
	// for video ads
	public static final String URL_VIDEO_REST_API_REGISTER = URL_VIDEO_REST_DOMAIN + "userInfo/register";
	/**
	 * The JSON key that Parser.parseAccessKey reads from the register reply.
	 */
	public static final String URL_VIDEO_REST_ACCESS_KEY = "accesskey";
	
	public static final String APPLICATION_ID = "application_id";
		
	public static final String URL_VIDEO_REST_MESSAGE = "message";

	/**
	 * Keys of the shared reply envelope. Parser treats status "1" as success, and others carries
	 * the payload: a JSON string in mediation replies and an array in video list replies.
	 */
	public static final String URL_VIDEO_REST_STATUS = "status";
	public static final String URL_VIDEO_REST_OTHERS = "others";
	
	public static final String COINS = "coins";
	public static final String COINS_STATUS = "coin_status";
	public static final String TRANSACTION_ID = "transaction_id";
	
	
	public static final String SDK_VERSION = "4.0.0";
	/**
	 * The integer version is kept separately from SDK_VERSION; changing one does not update the
	 * other.
	 */
	public static final int SDK_VERSION_INT = 14;
	
	public final static String PARAM_ACCESS_KEY = "key=";
	public final static String PARAM_NETWORK_ID = "&network_id=";
	public final static String PARAM_OFFER_IDS = "&offerids=";
	public final static String PARAM_RESOLUTION = "&resolution=";
	public final static String PARAM_SCREEN_NAME = "&screen=";
	
	/**
	 * The default cache lifetime, used by Parser.parseVideoListResponse when video_cache_ttl is
	 * absent and for other networks; it is a string because it goes straight to setExpiryDays.
	 */
	public final static String OFFER_EXPIRY = "3";
	
	public final static String PARAM_PRE_ROLL = "&preroll=";
	/**
	 * The leading dot makes these folder names hidden on Unix-like file systems such as Android's.
	 */
	public static final String VideoFolderPrefix = ".PV", VideoPartFolderPrefix = ".PVP";
	public static final String ImageFolderPrefix = ".PI", ImagePartFolderPrefix = ".PIP";
	public static final String NotiImageFolderPrefix = ".PNI", NotiImagePartFolderPrefix = ".PNIP";
	public static final String INTEGRATION_TYPE = "integration_type";
	public static final String URL_CALL_CAMPAIGN = "https://www.videoads.example/mobile/userInfo?";
	public static final String URL_CHECK_TRANSACTION = "https://www.videoads.example/mobile/checkTransaction?";
	public static final String MESSAGES = "message";
	public static final String URL_DOMAIN = "https://www.videoads.example/mobile";
	public static final String AUTO_CACHE_VIDEO = "auto_cache_video";
	public static final String SECURITY_KEY = "security_key";
	public static final String DEBUG_ON = "debug_on";
	public static final String LOADING = "Loading...";
	public static final String TRY_AGAIN = "Failed. Try again";
	public static final int CAMPAIGN_DETAIL = 0;

	// video
	public static final int RESOLUTION_LOW = 0;
	/**
	 * The resolution levels run upward from RESOLUTION_LOW at 0 to RESOLUTION_HIGH at 2.
	 */
	public static final int RESOLUTION_MEDIUM = 1;
	public static final int RESOLUTION_HIGH = 2;

	public static final String NULL_CONTEXT = "Context is null.";

	public static final String MSG_CONNECTION_ERROR = "Problem connecting to the internet. Please Check your Internet connection.";

	public static final String NO_VAST_TAG_FOUND_ERROR = "No video campaigns are available. Please come back later.";
	public static final String SERVER_NOT_AVAILABLE_MESSAGE = "Server not available. Please try again.";

	public static final String EXTENSION_MP4 = ".mp4";
	public static final String EXTENSION_3GP = ".3gp";
	
	public static final String ACTION = "pokkt_receiver";
	
	public static final String VIDEO_DELEGATE_NAME_META = "videoDelegate";
	public static final String OFFERWALL_DELEGATE_NAME_META = "offerwallDelegate";
	/**
	 * Parser stores this default as max_cached_videos when the reply leaves the field out.
	 */
	public static final String VIDEO_CACHE_LIMIT = "3";
	
	public static final String VIDEO_SKIP_CONFIRM_MESSAGE = "Skipping this video will earn you NO rewards. Are you sure?";
}

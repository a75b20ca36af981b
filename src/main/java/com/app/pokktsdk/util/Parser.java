/*
 * Turns server JSON replies into SDK state and model objects: campaign lists with apps already
 * installed on the device removed, mediation network lists, filtered notifications, transaction
 * rows and the current video campaign. Most parsers also write settings into the store returned by
 * PokktStorage.getStore(context) as they read them, so parsing a reply changes stored
 * configuration as well as producing a result. filterCampaignList feeds both getCampaignAvailable
 * and getCampaignAvailableCount, and uses removeFromJSONArray to drop entries. Depending on the
 * method, a failure is either logged and replaced by a default result or rethrown as
 * PokktException.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.CalendarEventInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.model.VideoCampaign;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the class holds no state, and all shared state lives in PokktStorage and
 * PokktUtils.currentVideoCampaign.
 */
public class Parser {

	
	/**
	 * Parses the campaign reply and stores close_on_success and coin_value_limit when present. It
	 * then drops every campaign whose package_name is installed on the device and returns the
	 * parsed object with its campaigns array replaced. Any failure, including a missing campaigns
	 * array, is rethrown as PokktException, so this method never returns null.
	 */
	private static JSONObject filterCampaignList(String campaignResponseJSON, Context context) throws PokktException{
		ArrayList<Integer> indexesToRemove = new ArrayList<Integer>();
		
		JSONObject filteredJSON = null;
		try {
			filteredJSON = new JSONObject(campaignResponseJSON);
			
			String closeOnSuccess = filteredJSON.optString("close_on_success");
			if(PokktUtils.hasValue(closeOnSuccess))
			{
				// "1" in any case sets the flag true and any other non-empty value sets it false;
				// an absent key leaves the stored flag unchanged.
				if(closeOnSuccess.equalsIgnoreCase("1"))
					PokktStorage.getStore(context).setPreCloseOnSuccessFlag(true);
				else
					PokktStorage.getStore(context).setPreCloseOnSuccessFlag(false);
			}
			
			
			String coinValueLimit = filteredJSON.optString("coin_value_limit");
			if(PokktUtils.hasValue(coinValueLimit))
				PokktStorage.getStore(context).setPreAssetValue(coinValueLimit);
			
			JSONArray array = filteredJSON.getJSONArray("campaigns");
			
			
			// Indexes are collected in ascending order, which removeFromJSONArray depends on to
			// match them in a single pass.
			for(int j = 0 ; j < array.length(); j++)
			{
				JSONObject campaignObj = array.getJSONObject(j);
				String packageName = campaignObj.optString("package_name");
				boolean installed = AndroidDeviceInfo.isPackageInstalled(context, packageName);
				if(installed)	//campaigns whose app is already installed on the device are removed
					indexesToRemove.add(j);
			}
			
			// Example: four campaigns where the second and fourth apps are installed give indexes
			// [1, 3] and a new array holding only the first and third.
			JSONArray filteredArray = removeFromJSONArray(array, indexesToRemove);
			filteredJSON.put("campaigns", filteredArray);
			
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			throw new PokktException("JSON Exception while filtering campaign list");
		}
		catch(Exception e)
		{
			Logger.printStackTrace(e);
			throw new PokktException("Exception in filtering campaign list !");
		}
		
		return filteredJSON;
	}
	
	
	/**
	 * Returns the filtered reply as text, or null when filtering fails, because the PokktException
	 * is only logged.
	 */
	public static String getCampaignAvailable(String campaignResponseJSON, Context context)
	{
		String filteredJSONString = null;
		try {
			filteredJSONString = filterCampaignList(campaignResponseJSON, context).toString();
		} catch (PokktException e) {
			Logger.printStackTrace(e);
		}	
		return filteredJSONString;
	}
	
	
	/**
	 * Counts the campaigns left after filtering and returns 0 on any error. Filtering also writes
	 * the stored flags, so calling this and getCampaignAvailable on the same reply writes them
	 * twice.
	 */
	public static int getCampaignAvailableCount(String campaignResponseJSON, Context context) 
	{
		int count = 0;
		try {
			JSONObject filtered = filterCampaignList(campaignResponseJSON, context);
			JSONArray array = filtered.getJSONArray("campaigns");
			count = array.length();
		} catch (JSONException e) {
			Logger.printStackTrace("MyJavaScriptInterface:: filtering campaign_list_json gave error ...", e);
		}
		catch(Exception e)
		{
			Logger.printStackTrace(e);
		}
		
		return count;
	}

	/**
	 * Copies each top-level key into a map, reading its value through optString. Empty input or
	 * text that fails to parse gives an empty map, never null.
	 */
	public static Map<String, String> parseCustomNetworkData(String customData){
		
		Map<String, String> customDataMap = new HashMap<String, String>();
		
		if(PokktUtils.hasValue(customData))
		{
			try 
			{
				JSONObject nwData = new JSONObject(customData);
				Iterator keys = nwData.keys();
				while(keys.hasNext())
				{
					String keyToPut = keys.next().toString();
					String valueOfKey = nwData.optString(keyToPut, "");
					customDataMap.put(keyToPut, valueOfKey);
				}
			} 
			catch (Exception e) 
			{
				Logger.printStackTrace(e);
			}
		}
		return customDataMap;
	}
	/**
	 * Stores the access key of a register reply. A reply without one leaves the stored key.
	 */
	public static void parseAccessKey(Context context, String data) {
		try {
			// The value is trimmed before the check, so a key made only of whitespace also leaves
			// the stored key unchanged.
			String accessKey = new JSONObject(data).optString(PokktConstants.URL_VIDEO_REST_ACCESS_KEY).trim();
			if (PokktUtils.hasValue(accessKey))
				PokktStorage.getStore(context).setAccessKey(accessKey);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Parses the mediation reply into Network entries in reply order; empty data returns an empty
	 * list and touches no storage. The retry duration and the two enable flags are stored before
	 * the status is checked, so they take effect even when the reply is then rejected.
	 * PokktException is thrown when others is not a JSON object, when status is not "1", when the
	 * network array is missing, or when any entry fails.
	 */
	public static List<Network> parseMediationNetwork(Context context, String data) throws Exception{
		
		List<Network> networks = new ArrayList<Network>();
		
		Logger.i("Mediation response is " + data);
		if (PokktUtils.hasValue(data)) 
		{

				JSONObject json = new JSONObject(data);
					String status = json.optString(PokktConstants.URL_VIDEO_REST_STATUS);
					String msgText = json.optString(PokktConstants.URL_VIDEO_REST_MESSAGE);
					String othersText = json.optString(PokktConstants.URL_VIDEO_REST_OTHERS);
					
					// retry_duration arrives in seconds and is stored in milliseconds, so 30
					// becomes 30000. A non-numeric value throws NumberFormatException straight out
					// of this method.
					String retryDurationValue = json.optString("retry_duration","").trim();
					if(PokktUtils.hasValue(retryDurationValue))
						PokktStorage.getStore(context).setRetryDuration(Integer.parseInt(retryDurationValue) * 1000);
					
					
					String fbEnabledFlag = json.optString("fb_enabled","").trim();
					if(PokktUtils.hasValue(fbEnabledFlag))
					{
						// Only "1" turns a flag on; no value here turns one off, so a stored true
						// persists across replies.
						if("1".equalsIgnoreCase(fbEnabledFlag))
							PokktStorage.getStore(context).setFacebookEnabled(true);
					}
					
					String gpEnabledFlag = json.optString("gp_enabled","").trim();
					if(PokktUtils.hasValue(gpEnabledFlag))
					{
						if("1".equalsIgnoreCase(gpEnabledFlag))
							PokktStorage.getStore(context).setGooglePlusEnabled(true);
					}
					
					JSONObject others;

					try {

						// others is a string field that holds JSON, so it is parsed a second time;
						// on failure the server message goes into the exception.
						others = new JSONObject(othersText);

					} catch (Exception ex) {

						throw new PokktException("Invalid Response with message : " + msgText, ex);

					}
					if ("1".equalsIgnoreCase(status)) {

						JSONArray networkArray = others
								.optJSONArray("www.androeed.ru");
						if (networkArray != null) {
							for (int i = 0; i < networkArray.length(); i++) {
								try {
									JSONObject eachNetworkObject = networkArray.optJSONObject(i);
									if (eachNetworkObject != null) 
									{
										// Each entry is a one-key object: the key becomes the
										// network name and its value holds the settings. Only the
										// first key is read.
										Iterator<String> keys = eachNetworkObject.keys();
										String key = keys.next();
										JSONObject networkObject = eachNetworkObject.optJSONObject(key);
										String className = networkObject
												.optString("className");
										String integrationType = networkObject.optString("integration_type");
										
										String networkId = networkObject.optString("id");
										String customData = networkObject.optString("custom_data");
										// timeout is in seconds, so 5 gives a caching timeout of
										// 5000 ms.
										String timeOutValue = networkObject.optString("timeout","").trim();
										
										Network nw = new Network(key, className, integrationType, networkId, customData);
										if(PokktUtils.hasValue(timeOutValue))
											nw.setCachingTimeOut(Long.parseLong(timeOutValue) * 1000);
										networks.add(nw);

									} else
										Logger.i("www.androeed.ru"
												+ i);
								} catch (Exception e) {
									// An error in one entry aborts the whole parse instead of
									// skipping that network.
									Logger.printStackTrace(e);
									throw new PokktException(
											"www.androeed.ru");
								}

							}
						} else {
							Logger.i("No Network In Mediation Response");
							throw new PokktException("www.androeed.ru");
						}
					} else {
						throw new PokktException("Mediation Response Error:"
								+ msgText);
					}
				
		}
		return networks;
	}
	
	/**
	 * Builds a PokktNotification for each array entry that passes the platform, app version,
	 * country and last-seen filters; a blank platform or app_version matches any device. Entries
	 * that are not objects are skipped, and malformed top-level JSON becomes a PokktException.
	 */
	public static List<PokktNotification> parseNotification(String data, Context context) throws PokktException{
		
		List<PokktNotification> notificationList = new ArrayList<PokktNotification>();
		try
		{
			JSONArray array = new JSONArray(data);
			
			long lastSeen = PokktStorage.getStore(context).getLastSeen();
			long now = System.currentTimeMillis();
			// The subtraction and division are done on longs, so the result is whole days before
			// it becomes a float: 36 hours since the last visit gives 1.0.
			float days = (now - lastSeen) / (1000 * 60 * 60 * 24);
			
			for( int i = 0 ; i < array.length() ; i++ )
			{
				JSONObject notificationData = array.optJSONObject(i);
				if(notificationData != null)
				{
					PokktNotification notification = new PokktNotification();
					
					String platform = notificationData.optString("platform");
					if( ("Android".equalsIgnoreCase(platform)) || (!PokktUtils.hasValue(platform))) 
					{		
						String applicationVersion = notificationData.optString("app_version");
						String currentApplicationVersion = AndroidDeviceInfo.appVersion(context);
	
						if(currentApplicationVersion.equalsIgnoreCase(applicationVersion) || (!PokktUtils.hasValue(applicationVersion)))
						{	
							JSONArray countryArray = notificationData.optJSONArray("country");
							if(countryArray != null)
							{
								ArrayList<String> matchedCountries = new ArrayList<String>();
								for(int j=0 ; j < countryArray.length() ; j++)
								{
									// A device country of "Unknown" matches any list. The loop
									// stops at the first match, so matchedCountries holds at most
									// one entry and only its emptiness matters; an entry with no
									// country array is not filtered by country.
									if((AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase(countryArray.optString(j))) || (AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase("Unknown")))
									{
										matchedCountries.add(countryArray.optString(j));
										break;
									}
								}
								
								if(matchedCountries.size() == 0)
								{
									Logger.e("This notification is not for this country !");
									continue;
								}
								
							}
							
							// Entries outside the last_seen_min_days to last_seen_max_days window
							// are skipped, with both bounds inclusive: days 3 passes a min of 3
							// and a max of 3. A non-numeric bound throws NumberFormatException,
							// which nothing here catches.
							String minLastSeenDays = notificationData.optString("last_seen_min_days");
							if(PokktUtils.hasValue(minLastSeenDays))
							{
								Logger.e("days : "+ days + " lastSeenMin: " + minLastSeenDays);
								float minDays = Long.parseLong(minLastSeenDays);
								if(days < minDays )
								{
									Logger.e("user has launched application before min range !");
									continue;
								}
							}
								
							
							String maxLastSeenDays = notificationData.optString("last_seen_max_days");
							if(PokktUtils.hasValue(maxLastSeenDays))
							{
								Logger.e("days : "+ days + " lastSeenMax: " + maxLastSeenDays);
								float maxDays = Long.parseLong(maxLastSeenDays);
								if(days > maxDays ) 
								{
									Logger.e("user has launched application after max range !");
									continue;
								}
							}
					            
							notification.setId(notificationData.optString("id"));
							notification.setAppId(notificationData.optString("app_id"));
							notification.setHeader(notificationData.optString("header"));
							notification.setBody(notificationData.optString("body"));
							notification.setImageUrl(notificationData.optString("image"));
							// The timestamp and UUID are generated locally, so the same server
							// notification gets a new UUID on every parse.
							notification.setTimeStamp(Long.toString(System.currentTimeMillis()));
							notification.setUUID(UUID.randomUUID().toString());	

							notification.setRepeatBy(notificationData.optString("repeat_by"));
							notification.setFrequency(notificationData.optString("frequency"));
							notification.setDates(notificationData.optString("dates"));
							notification.setHour(notificationData.optString("hour"));
							notification.setDays(notificationData.optString("days"));
							
							String insertdate = notificationData.optString("insertdatetime");
							
							if (PokktUtils.hasValue(insertdate)) 
							{
								// insertdatetime is read in the device's default time zone.
								// Missing or unparsable values fall back to the current time.
								DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
								Date date;
							
								try 
								{
									date = formatter.parse(insertdate);
									long milliseconds = date.getTime();
									notification.setUpdatedTime(Long.toString(milliseconds));
								} 
								catch (ParseException e) 
								{
									Logger.e("Parsing of insertdatetime failed : "+insertdate);
									notification.setUpdatedTime(Long.toString(System.currentTimeMillis()));
								}
							} 
							else 
							{
								notification.setUpdatedTime(Long.toString(System.currentTimeMillis()));

							}
			
							notificationList.add(notification);
						}
						else
						{
							Logger.e("This notification is not for this application version !");
							
						}
					}		
					else
					{
						Logger.e("This notification is not for android platform !");
					}
				}
			}
		}
		catch(JSONException e)
		{
			Logger.printStackTrace(e);
			throw new PokktException("Failed To Parse Notification Response !");
		}
		return notificationList;
	}
	
	/**
	 * Decodes the text with HashGeneratorUtils.getDecodedValue and turns each array entry into a
	 * {status, points, t_id} string triple, with missing fields as empty strings. If decoding
	 * throws, the undecoded text is parsed as it is. If the JSON breaks partway, the rows read
	 * before the error are still returned.
	 */
	public static List<String[]> parseTransaction(String results, Context context,
			PokktConfig config) {
		
		Logger.e("parseServerResponse result "+results);
		
		try 
		{
			
			results = HashGeneratorUtils.getDecodedValue(results);

		} 
		catch (Throwable e) 
		{
			Logger.printStackTrace("CheckTransactionOperationTask Decoding Failed .. retry ...",
					e);
		}
		List<String[]> transactionList = new ArrayList<String[]>();
		String status;
		String coins;
		String transctionId;
		if (PokktUtils.hasValue(results)) {
			Logger.e("Parser: CheckTransactionOperationTask response for check transaction is " + results);
			
			try {
				JSONArray array = new JSONArray(results);
				for (int i = 0; i < array.length(); i++) {
					status = null;
					coins = null;
					transctionId = null;
					JSONObject object = array.getJSONObject(i);
					status = object.optString("status");
					coins = object.optString("points");
					transctionId = object.optString("t_id");
					transactionList.add(new String[] { status, coins,
							transctionId });
				}
			} catch (JSONException e) {
				Logger.printStackTrace(e);
			}

		} 
		return transactionList;
	}
	
	/**
	 * Parses a video list reply for the given network and publishes the chosen campaign in
	 * PokktUtils.currentVideoCampaign. The skip message and incentive option are stored when
	 * present, and branding is always stored, as an empty string when absent. For the network
	 * whose name matches the fixed string below, it also stores the cache limit and notification
	 * frequency and deletes cached offers listed as invalid. Every failure, including a missing
	 * others array, is rethrown as PokktException with the original message in front.
	 */
	public static void parseVideoListResponse(String responseString, Context context, Network network) throws Exception {
		try {
			JSONObject jsonObject = new JSONObject(responseString);

			String status = jsonObject.optString(PokktConstants.URL_VIDEO_REST_STATUS);
			String msgText = jsonObject.optString(PokktConstants.URL_VIDEO_REST_MESSAGE);
			
			JSONArray others = jsonObject.getJSONArray(PokktConstants.URL_VIDEO_REST_OTHERS);
			
			String customSkipMessageValue = jsonObject.optString("custom_skip_message","").trim();
			if(PokktUtils.hasValue(customSkipMessageValue))
				PokktStorage.getStore(context).setCustomSkipMessage(customSkipMessageValue);
		
			String incentiviseOption = jsonObject.optString("incentivise_option","").trim();
			if(PokktUtils.hasValue(incentiviseOption))
				PokktStorage.getStore(context).setIncentivisedOption(incentiviseOption);
			
			String brandingData = jsonObject.optString("branding","").trim();
			PokktStorage.getStore(context).setBranding(brandingData);
	
			String expiryTime = PokktConstants.OFFER_EXPIRY;
			
			
			if("POKKT".equalsIgnoreCase(network.getName()))
			{
				
				// The cache lifetime defaults to OFFER_EXPIRY; other networks always get that
				// default. It later becomes each campaign's expiry days.
				expiryTime = jsonObject.optString("video_cache_ttl", PokktConstants.OFFER_EXPIRY).trim();
			
				String videoCacheLimit = jsonObject.optString("max_cached_videos",PokktConstants.VIDEO_CACHE_LIMIT).trim();
				
				PokktStorage.getStore(context).setMaxCachedVideos(videoCacheLimit);
				
				String expiredOfferIdData = jsonObject.optString("invalid_cached_offerids", "").trim();
				if(PokktUtils.hasValue(expiredOfferIdData))
				{
					Logger.e("Expired offers: " + expiredOfferIdData);
					// A comma-separated list: "12,15" deletes offers 12 and 15. Ids are not
					// trimmed after the split.
					List<String> expiredOfferIds = Arrays.asList(expiredOfferIdData.split("\\,"));
					for(String expiredOfferId: expiredOfferIds)
					{
						PokktUtils.deleteVideoOffer(context, expiredOfferId);
					}
				}
				
				// Because the default is "60", the frequency is always stored for this network; a
				// non-numeric value throws and fails the whole parse.
				String notificationPullFreq = jsonObject.optString("notification_pull_frequency", "60").trim();
				if(PokktUtils.hasValue(notificationPullFreq))
				{
					int pullFreq = Integer.parseInt(notificationPullFreq);
					PokktStorage.getStore(context).setNotificationFrequency(pullFreq);
				}
			}
			
			  
			// When status is "1", only the first entry decides the outcome. A form URL makes it
			// the current campaign and leaves the loop, while a missing one throws "No Campaign
			// Available !". When status is not "1", each entry clears the current campaign and
			// logs the message.
			for (int j = 0; j < others.length(); j++) {
				JSONObject imp = (JSONObject) others.get(j);
				VideoCampaign videoCampaign = new VideoCampaign();
				if ("1".equalsIgnoreCase(status)) {
					String campaignTemplateURL = imp.optString(
							"campaign_form_url","").trim();
					if (PokktUtils.hasValue(campaignTemplateURL)) {
						videoCampaign.setCampaignFormUrl(campaignTemplateURL);
						videoCampaign.setNetwork(network);
						
						if("POKKT".equalsIgnoreCase(network.getName()))
						{
							// This network requires an offer id, and the id is also stored as the
							// latest offer id; a blank one fails the parse.
							String offerId = imp.optString("offer_id").trim();
							Logger.e("Current offer id: " + offerId);
							if(PokktUtils.hasValue(offerId))
							{		
								videoCampaign.setOfferId(offerId);
								PokktStorage.getStore(context).setOfferId(offerId);
							}else{
								throw new PokktException("Invalid offer id!");
							}
							
							videoCampaign.setCampaignId(imp.optString("campaign_id")
									.trim());
							videoCampaign.setCampaignDescription(imp.optString(
									"campaign_description","").trim());
							videoCampaign.setMaxLead(imp.optString("maxlead","")
									.trim());
							videoCampaign.setAdId(imp.optString("adid","").trim());
							videoCampaign.setTrackId(imp.optString("track_id","")
									.trim());
							
							// A banner sets follow-up type BANNER; a follow_up block read next can
							// replace both the type and the banner source.
							String videoBannerSource = imp.optString("video_banner_src","").trim();
							if(PokktUtils.hasValue(videoBannerSource))
							{
								
								videoCampaign.setBannerSrc(videoBannerSource);
								String clickUrl = imp.optString("video_banner_click_thru","").trim();
								if(PokktUtils.hasValue(clickUrl))
									videoCampaign.setBannerClickUrl(clickUrl);
								videoCampaign.setFollowUpType(FollowUpType.BANNER);
							}
							
							//Check for follow_up type
							String followUpTypeData = imp.optString("follow_up");
							
							if(PokktUtils.hasValue(followUpTypeData))
							{
								JSONObject followUpData = new JSONObject(followUpTypeData);
								String followUpType = followUpData.optString("type");
							
								// Types other than calendar and survey leave the follow-up fields
								// as they are. A follow_up value that is not valid JSON fails the
								// whole parse.
								switch(followUpType)
								{
									case "calendar":
										CalendarEventInfo eventInfo = new CalendarEventInfo();
										eventInfo.setTitle(followUpData.optString("title", "").trim());
										eventInfo.setDescription(followUpData.optString("description", "").trim());
										eventInfo.setBannerSource(followUpData.optString("banner_src", "").trim());
										eventInfo.setFrequency(followUpData.optString("frequency", "").trim());
										eventInfo.setFrequencyCount(followUpData.optString("frequency_count", "").trim());
										eventInfo.setStartTime(followUpData.optString("start_time", "").trim());
										eventInfo.setEndTime(followUpData.optString("end_time", "").trim());
										
										videoCampaign.setCalendarEventInfo(eventInfo);
										videoCampaign.setBannerSrc(eventInfo.getBannerSource());
										videoCampaign.setFollowUpType(FollowUpType.CALENDAR);
										break;
										
									case "survey":
										videoCampaign.setBannerSrc(followUpData.optString("banner_src", "").trim());
										videoCampaign.setSurveyUrl(followUpData.optString("survey_url", "").trim());
										videoCampaign.setSurveyFallbackUrl(followUpData.optString("fallback_url", "").trim());
										// A non-numeric prefetch_threshold throws and fails the
										// whole parse.
										String surveyPrefetchData = followUpData.optString("prefetch_threshold", "").trim();
										if(PokktUtils.hasValue(surveyPrefetchData))
											videoCampaign.setSurveyPrefetchProgress(Integer.parseInt(surveyPrefetchData));
										videoCampaign.setFollowUpType(FollowUpType.SURVEY);
										break;
								}
							}
							
							//Set content targeting id
							videoCampaign.setContentTargetingId(imp.optString("ctid", "").trim());
							videoCampaign.setBackButtonDisableFlag(imp.optInt("back_disable_flag",0));
							videoCampaign.setExpiryDays(expiryTime);
						}
						
						videoCampaign.setOfferTitle(imp.optString("offer_title",
								"").trim());
						videoCampaign.setVideoTime(imp.optString("video_time","")
								.trim());
						videoCampaign.setCampSuccessLimit(imp.optString(
								"camp_success_limit","").trim());
						videoCampaign.setVideoType(imp.optString("video_type","")
								.trim());
						videoCampaign.setSkip(imp.optString("skip","").trim());
						// vc defaults to "0" and is also written to storage as points, replacing
						// the earlier value.
						String vc = imp.optString("vc","0").trim();
						videoCampaign.setVc(vc);
						
						//Update points in storage
						PokktStorage.getStore(context).setPoints(vc);
						
						videoCampaign.setVideoClickUrl(imp.optString("video_click_thru","").trim());
						
						// An exact, case-sensitive match on the analytics marker. Only non-empty
						// level and slicer keys are copied, and malformed analytics_data is logged
						// without rejecting the campaign.
						if("MOAT".equals(imp.optString("analytics","").trim()))
						{
							videoCampaign.setMoatPartnerId(imp.optString("analytics_key", "").trim());
							String analyticsData = imp.optString("analytics_data", "").trim();
							if(PokktUtils.hasValue(analyticsData))
							{
								try
								{
									JSONObject json = new JSONObject(analyticsData);
									HashMap<String, String> moatMap = new HashMap<String, String>();
									
									if(PokktUtils.hasValue(json.optString("level1")))
										moatMap.put("level1", json.optString("level1"));
									
									if(PokktUtils.hasValue(json.optString("level2")))
										moatMap.put("level2", json.optString("level2"));
									
									if(PokktUtils.hasValue(json.optString("level3")))
										moatMap.put("level3", json.optString("level3"));
									
									if(PokktUtils.hasValue(json.optString("level4")))
										moatMap.put("level4", json.optString("level4"));
									
									if(PokktUtils.hasValue(json.optString("slicer1")))
										moatMap.put("slicer1", json.optString("slicer1"));
									
									if(PokktUtils.hasValue(json.optString("slicer2")))
										moatMap.put("slicer2", json.optString("slicer2"));
									
									videoCampaign.setMoatAdIds(moatMap);
								}
								catch(Exception e)
								{
									Logger.printStackTrace(e.getMessage(), e);
								}
							}
							else
								Logger.i("MOAT data is Empty");
						}
						// The break skips the throw below, so that throw is reached only when the
						// first entry has no form URL.
						PokktUtils.currentVideoCampaign = videoCampaign;
						break;
					}
					throw new PokktException("No Campaign Available !");

				} else {
					
					PokktUtils.currentVideoCampaign = null;
					Logger.i(msgText);
				}
			}

		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(e.getMessage()+ " Failed to parse the response");
		}
	}
	
	
	/*
	 * Utility method to remove all indexes of array which is passed
	 * int the form of indexes list.
	 */
	public static JSONArray removeFromJSONArray(JSONArray array, ArrayList<Integer> indexesToRemove) throws PokktException
	{
		// Walks the array once, comparing each position with the head of indexesToRemove and
		// removing that head when it matches. Indexes must therefore be ascending and unique: an
		// index listed after a larger one is never matched, and the caller's list loses every
		// matched entry. With no indexes, the same array object is returned rather than a new one.
		JSONArray newArray = new JSONArray();
		
		if(indexesToRemove != null && indexesToRemove.size() > 0)
		{
			try
			{
				for(int i = 0 ; i < array.length(); i++)
				{
					if(indexesToRemove.size() > 0)
					{
						int pos = indexesToRemove.get(0);
						if(pos != i)
						{
							newArray.put(array.get(i));
						}
						else
						{
							indexesToRemove.remove(0);
						}
					}
					else
						newArray.put(array.get(i));
				}
			}
			catch(Exception e)
			{
				Logger.printStackTrace(e);
				throw new PokktException("Exception in removing from JSON Array !");
			}
		}
		else
			newArray = array;
		
		return newArray;
	}
}

/*
 * Shows an offer-wall page inside the given activity and tracks which offers the user follows.
 * show() first inflates a layout found by name and loads a remote page into adview, with a
 * JavaScript bridge attached. Every link that page tries to open is passed to redirectWebView(),
 * which loads it in the second WebView, webRedirect. That WebView's client sorts each URL into a
 * case: install or store links, webredirect links, selfredirect links, or anything else.
 * packageName, points and transactionID are fields that earlier redirect URLs fill in and later
 * install links read, so a webredirect link must come before its install link for the two to
 * match. Each recorded case writes to the shared store and then queues DbManager.add on a
 * background task.
 */
package com.app.pokktsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

public class GetCoinScreen
{

	/**
	 * adview shows the main offer page; webRedirect loads every URL that adview's client
	 * intercepts.
	 */
	WebView adview;
	WebView webRedirect;
	/**
	 * progress follows adview's load percentage, while indeterminateProgress is shown while
	 * webRedirect loads a page.
	 */
	private ProgressBar progress, indeterminateProgress;
	/**
	 * WebChromeClient reports 100 when a page has fully loaded, and reaching this value hides the
	 * progress bar.
	 */
	private int ProgressBar_DONE = 100;
	/**
	 * These start as null and are filled in by webredirect and selfredirect URLs. An install link
	 * seen before any webredirect link therefore compares its id against null and never matches.
	 */
	String packageName, points, transactionID;

	ShowOfferwallActivity offerwallActivity;
	PokktPackage pokktPackage;
	
	public GetCoinScreen(ShowOfferwallActivity offerwallActivity, PokktPackage pokktPackage)
	{
		this.offerwallActivity = offerwallActivity;
		this.pokktPackage = pokktPackage;
		Logger.e("GetCoinScreen:: isAboveICS "+(AndroidDeviceInfo.getApiVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH));
		
	}

	/**
	 * Views are found through getIdentifier by name, so the host app must ship a layout named
	 * web_layout with ids id_web, id_web_redirect, id_progress and id_indeterminate_progress. A
	 * missing name gives 0, and the lookups below then fail.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void show(final PokktConfig config) throws PokktException
	{
		int res = this.offerwallActivity.getResources().getIdentifier("web_layout", "layout", this.offerwallActivity.getApplicationContext().getPackageName());
		
		this.offerwallActivity.setContentView(res);
		int resWeb = this.offerwallActivity.getResources().getIdentifier("id_web", "id", this.offerwallActivity.getApplicationContext().getPackageName());
		adview = (WebView) this.offerwallActivity.findViewById(resWeb);

		int resProgress = this.offerwallActivity.getResources().getIdentifier("id_progress", "id", this.offerwallActivity.getApplicationContext().getPackageName());
		
		int resWebRedirect = this.offerwallActivity.getResources().getIdentifier("id_web_redirect", "id", this.offerwallActivity.getApplicationContext().getPackageName());
		webRedirect = (WebView) this.offerwallActivity.findViewById(resWebRedirect);

		int resIndeterminateProgress = this.offerwallActivity.getResources().getIdentifier("id_indeterminate_progress", "id", this.offerwallActivity.getApplicationContext().getPackageName());
		indeterminateProgress = (ProgressBar) this.offerwallActivity.findViewById(resIndeterminateProgress);

		progress = (ProgressBar) this.offerwallActivity.findViewById(resProgress);

		// The bar shows 10 out of 100 before the first progress callback arrives.
		progress.setProgress(10);
		progress.setMax(100);

		adview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				Logger.e("GetCoinScreen:: WebChromeClient onProgressChanged ...");
				if (GetCoinScreen.this.progress.getVisibility() == View.GONE)
				{
					GetCoinScreen.this.progress.setVisibility(View.VISIBLE);
				}
				if(GetCoinScreen.this.indeterminateProgress.getVisibility() == View.VISIBLE)
				{
					GetCoinScreen.this.indeterminateProgress.setVisibility(View.INVISIBLE);
				}
				setValue(progress);
				if (progress == ProgressBar_DONE)
				{
					GetCoinScreen.this.progress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}

			public void setValue(int value)
			{
				GetCoinScreen.this.progress.setProgress(value);
			}
		});

		adview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				Logger.e("GetCoinScreen:: WebViewClient onPageFinished "+url);
				if (GetCoinScreen.this.progress.getVisibility() == View.VISIBLE)
				{
					GetCoinScreen.this.progress.setVisibility(View.GONE);
				}
				if (!url.startsWith("market://details?"))
				{
					super.onPageFinished(view, url);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Logger.e("GetCoinScreen:: onPageStarted url is "+url);
				if (!url.startsWith("market://details?"))
				{
					super.onPageStarted(view, url, favicon);
				}
			}

			// Any load error in the main page finishes the whole activity, which closes the offer
			// wall.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.e("Offerwall load failed: " + description + ":" + failingUrl);
				GetCoinScreen.this.offerwallActivity.finish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Logger.e("GetCoinScreen:: shouldOverrideUrlLoading url is "+ url);
				redirectWebView(url);
				return true;
			}
		});

		// The request string is built only after prepare has run on the same config. Both read the
		// activity's pokktConfig; the config parameter is used only for the analytics event.
		PokktPackage.getPokktPackage().prepare(this.offerwallActivity, this.offerwallActivity.pokktConfig, true);
		String requestString = PokktPackage.getPokktPackage().getAsRequestString(this.offerwallActivity.pokktConfig);
		MyJavaScriptInterface jssInterface = new MyJavaScriptInterface(this.offerwallActivity);
		// The bridge is registered as AndroidFunction before the page loads, so the page's script
		// can call getCampaignList.
		adview.addJavascriptInterface(jssInterface, "AndroidFunction");
		adview.getSettings().setJavaScriptEnabled(true);

		String url = "https://www.rewards.example/mobile/userInfo?" + requestString;
		Logger.e("GetCoinScreen:: calling get campaign list with url "+ url);
		adview.loadUrl(url);
		
		PokktUtils.sendAnalyticsEvent(offerwallActivity, config, "offer wall open", null);
	}

	/**
	 * Each call replaces webRedirect's client and then loads the URL there. The new client
	 * decides, URL by URL, whether to record reward data, open an external app, or let the WebView
	 * follow the link.
	 */
	private void redirectWebView(String url)
	{
		Logger.i("Redirected URL is :" + url);

		webRedirect.getSettings().setJavaScriptEnabled(true);
		webRedirect.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				Logger.e("onPageFinished = " + url);
				if(GetCoinScreen.this.indeterminateProgress.getVisibility() == View.VISIBLE)
				{
					GetCoinScreen.this.indeterminateProgress.setVisibility(View.INVISIBLE);
				}
				if (!url.startsWith("market://details?"))
				{
					super.onPageFinished(view, url);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Logger.e("onPageStarted = " + url);
				// The spinner appears when a redirect page starts and is hidden on finish or on
				// error.
				if(GetCoinScreen.this.indeterminateProgress.getVisibility() == View.INVISIBLE)
				{ 
					GetCoinScreen.this.indeterminateProgress.setVisibility(View.VISIBLE);
				}
				if (!url.startsWith("market://details?"))
				{
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				GetCoinScreen.this.indeterminateProgress.setVisibility(View.INVISIBLE);
				Logger.e("onReceivedError = " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Logger.i("Redirected URL inside is :" + url);

				// Keywords are matched as substrings anywhere in the URL and checked in this
				// order: install or store first, then webredirect, then selfredirect. A URL that
				// contains more than one keyword takes the first branch that matches.
				if (url.contains("appinstall") || url.contains("market://details?") || url.contains("https://play.google.com/store/apps/"))
				{
					Logger.e("shouldOverrideUrlLoading appinstall/market trying to load market url " + url);
					String queryParam = url.substring(url.indexOf("?")+1);
					String appIdName= "";
					String[] params = queryParam.split("&");
					for(String param : params)
					{
						Logger.e("shouldOverrideUrlLoading webredirect query string pair found "+param);
						String[] nameValueArray = param.split("=");
						Logger.e("shouldOverrideUrlLoading webredirect query string pair parts are "+nameValueArray.length);
						// The length check skips pairs with no value or with an extra '=' in the
						// value. If several id pairs appear, the last one wins.
						if("id".equalsIgnoreCase(nameValueArray[0]) && nameValueArray.length == 2)
						{
							Logger.e("shouldOverrideUrlLoading webredirect query string found package "+nameValueArray[1]);
							appIdName= nameValueArray[1];
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setTransactionId(nameValueArray[1]);
						}
					}
					// A link is rewarded only when it installs the package recorded by an earlier
					// webredirect URL. If the package differs, only the stored transaction id is
					// reset.
					if(appIdName.equals(packageName))
					{
						try
						{
							Logger.e("shouldOverrideUrlLoading appinstall/market package name : " + appIdName);
							Logger.e("shouldOverrideUrlLoading appinstall/market t_id : " + transactionID);
							Logger.e("shouldOverrideUrlLoading appinstall/market points : " + points);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setPackageInstall(appIdName);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setPoints(points);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setTransactionId(transactionID);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setWebdirect(false);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setAppInstall(true);
						} catch (Exception e)
						{
							Logger.printStackTrace("shouldOverrideUrlLoading" + " appinstall/market Error:", e);
						}
						Logger.e("shouldOverrideUrlLoading" + " appinstall/market install open true");
						// The task reads the store when it runs, so it sees the values written
						// above. Any failure is only logged.
						PokktUtils.execute(new Runnable()
						{

							@Override
							public void run()
							{
								try
								{

									DbManager.add(offerwallActivity, PokktStorage.getStore(offerwallActivity), "0");

								} catch (Exception e1)
								{
									Logger.printStackTrace(e1);
								}
							}
						});
						if (url.contains("https://play.google.com/store/apps/"))
						{
							url = url.replace("https://play.google.com/store/apps/", "market://");
							webRedirect.stopLoading();
							// Returning true stops webRedirect from loading the link itself. If no
							// installed app handles the URI, startActivity throws
							// ActivityNotFoundException.
							GetCoinScreen.this.offerwallActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							return true;
						} else
						{
							webRedirect.stopLoading();
							GetCoinScreen.this.offerwallActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							return true;
						}
					}
					else
					{
						Logger.e(packageName+" not equal to "+appIdName);
						// the id read above is the store's package, not a transaction id
						PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setTransactionId(transactionID);
						return true;
					}
				}
				else if (url.contains("webredirect"))
				{
					Logger.e("shouldOverrideUrlLoading webredirect trying to load web url " + url);
					// The path is split on '/'. Points are the third segment from the end and the
					// transaction id is the second from the end. For example,
					// ".../proceed/178/50/300758/webredirect" gives points "50" and transaction
					// "300758". With four or fewer segments, nothing is stored.
					String[] tmp = url.split("/");
					try
					{
						if (tmp.length > 3)
						{
							transactionID = tmp[tmp.length - 2];
							points = tmp[tmp.length - 3];
							Logger.e("shouldOverrideUrlLoading webredirect t_id : " + transactionID);
							Logger.e("shouldOverrideUrlLoading webredirect points : " + points);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setPoints(points);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setTransactionId(transactionID);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setWebdirect(true);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setAppInstall(false);
						} else
						{
							Logger.e("shouldOverrideUrlLoading webredirect url "+url+" is not proper. expecting like http://www.rewards.example/mobile/proceed/178/50/300758/webredirect");
						}
					} catch (Exception e)
					{
						Logger.printStackTrace("shouldOverrideUrlLoading" + " webredirect Error:", e);
					}
					try
					{
						// The package query parameter is kept in packageName, which a later
						// install link is checked against.
						String paramsstring = url.substring(url.indexOf("?")+1);
						String[] params = paramsstring.split("&");
						for(String param : params)
						{
							Logger.e("shouldOverrideUrlLoading webredirect query string pair found "+param);
							String[] nameValueArray = param.split("=");
							Logger.e("shouldOverrideUrlLoading webredirect query string pair parts are "+nameValueArray.length);
							if("package".equalsIgnoreCase(nameValueArray[0]) && nameValueArray.length == 2)
							{
								Logger.e("shouldOverrideUrlLoading webredirect query string found package "+nameValueArray[1]);
								packageName= nameValueArray[1];
								PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setPackageInstall(nameValueArray[1]);
							}
						}
					}
					catch(Exception ex)
					{
						Logger.printStackTrace("shouldOverrideUrlLoading" + " webredirect query string parsing Error:", ex);
					}
					PokktUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							try {
								
								DbManager.add(offerwallActivity, PokktStorage.getStore(offerwallActivity), "0");
								
							} catch (Exception e1) {
								Logger.printStackTrace(e1);
							}
						}
					});
					// Unlike the install branch, webRedirect goes on to load the webredirect URL
					// itself.
					return false;	
				}
				else if (url.contains("selfredirect"))
				{
					Logger.e("shouldOverrideUrlLoading selfredirect trying to load web url " + url);
					// Path parsing here works as in the webredirect branch, but the webdirect flag
					// is set to false and no package parameter is read.
					String[] tmp = url.split("/");
					try
					{
						if (tmp.length > 3)
						{
							transactionID = tmp[tmp.length - 2];
							points = tmp[tmp.length - 3];
							Logger.e("shouldOverrideUrlLoading selfredirect t_id : " + transactionID);
							Logger.e("shouldOverrideUrlLoading selfredirect points : " + points);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setPoints(points);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setTransactionId(transactionID);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setWebdirect(false);
							PokktStorage.getStore(GetCoinScreen.this.offerwallActivity).setAppInstall(false);
						} else
						{
							Logger.e("shouldOverrideUrlLoading selfredirect url "+url+" is not proper. expecting like http://www.rewards.example/mobile/proceed/178/50/300758/webredirect");
						}
					} catch (Exception e)
					{
						Logger.printStackTrace("shouldOverrideUrlLoading" + " selfredirect Error:", e);
					}
					
					PokktUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							try {
								
								DbManager.add(offerwallActivity, PokktStorage.getStore(offerwallActivity), "0");
								
							} catch (Exception e1) {
								Logger.printStackTrace(e1);
							}
						}
					});
					
					return false;	
				}
				// URLs that match no keyword also load normally in webRedirect.
				return false;
			}
		});
		webRedirect.loadUrl(url);
	}
	
	public class MyJavaScriptInterface
	{

		Context mContext;

		/** Instantiate the interface and set the context */
		MyJavaScriptInterface(Context c)
		{
			mContext = c;
		}

		/** Receives the campaign list from the page and hands the filtered list back to it */
		@JavascriptInterface
		public void getCampaignList(String campaign_list_json)
		{
			Logger.e("MyJavaScriptInterface:: raw campaign_list_json start ...");
			Logger.e(campaign_list_json);
			Logger.e("MyJavaScriptInterface:: raw campaign_list_json end ...");
			
			// A null result means there is nothing to send back, and the page is left unchanged.
			final String campaignAvailable = Parser.getCampaignAvailable(campaign_list_json, mContext);
			if(campaignAvailable == null)
			{
				Logger.e("Filtered Campaign List is empty");
			}
			else
			{
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json after filtering "+campaignAvailable);
				offerwallActivity.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
								// The filtered string is inserted into the call without quotes, so
								// it must already be a valid JavaScript expression, such as a JSON
								// array.
								adview.loadUrl("javascript:updateCampaignList("+campaignAvailable+")");
							
						}
					});
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json end ...");
			}
			
		}
	}

}

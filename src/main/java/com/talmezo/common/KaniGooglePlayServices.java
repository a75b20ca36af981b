/*
 * Bridges game code to Google Play Games sign-in, leaderboards, achievements, toasts and real-time
 * multiplayer through static methods that only act once the constructor has stored the activity,
 * the Common instance and a WeakHandler. Calls that touch the UI or the games client store their
 * arguments in static fields and post a message code; handleMessageFromHandler later reads those
 * fields and calls into Common, so it uses whatever was stored last before it runs. Query methods
 * answer directly, gated by the handler's existence and currentlyConnected, and fall back to -1,
 * 0, false, "error" or an empty string. Sign-in completion comes back through onSignInSucceeded,
 * which uploads the stored score and opens a pending screen.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.talmezo.common.multiplayer.MultiplayerHandler;

/**
 * Implements IMessageHandler so the WeakHandler built in the constructor can route posted messages
 * to handleMessageFromHandler.
 */
public class KaniGooglePlayServices implements IMessageHandler
	{
	
		/**
		 * Message codes posted to mHandler and switched on in handleMessageFromHandler; each must
		 * stay distinct from the others and from TEST_MESSAGE_ID, or two requests would land in
		 * one case.
		 */
		private static final int SIGN_IN = 1;
		private static final int UPDATE_NEW_SCORES = 2;
		private static final int SHOW_SCORES = 3;
		private static final int SHOW_ACHIEVEMENTS = 5;
		private static final int UNLOCK_ACHIEVEMENT = 6;
		private static final int INCREMENT_ACHIEVEMENT = 7;
		private static final int SIGN_OUT = 8;
		private static final int FORCE_LOGOUT = 11;
		private static final int MAKE_TOAST = 13;
		
		/**
		 * Public, unlike the other codes; handleMessageFromHandler answers it by starting a native
		 * multiplayer game with fixed arguments when Play services report success.
		 */
		public static final int TEST_MESSAGE_ID = 9;
		
		/**
		 * Static references set by the constructor; until an instance is built mHandler stays null
		 * and most static methods below do nothing or return their fallback.
		 */
		public static Activity mMainActivity;
		public static Common mMain;
		public static WeakHandler mHandler;
		public static MultiplayerHandler mMultiplayerHandler;
		
		/**
		 * Arguments handed from the posting methods to handleMessageFromHandler; each field holds
		 * a single value, so the handler acts on the values from the most recent call made before
		 * it runs.
		 */
		static String mBoardId = null;
		/**
		 * Set from the signed-in player's first name in onSignInSucceeded; while null,
		 * getDefaultName answers "Player".
		 */
		static String mDefaultName = null;
		static String mUsersEmail = null;
		static int mBoardScore = 0;
		static String mAchievementId = null;
		static int mAchievementSteps = 0;
		
		/**
		 * Read by onSignInSucceeded after an asynchronous sign-in completes, and reset there so the
		 * screen opens once.
		 */
		static int mLogInAction = 0; //1 - Highscore // 2 - achievements
		
		// Last result of isGooglePlayServicesAvailable; starts as a non-success value until queried
		static int mGooglePlayServicesAvailable = 10;
						
		/**
		 * Queries Play services only when forced or when the cached result is not yet SUCCESS, so
		 * once SUCCESS is seen it is kept without further calls until a forced refresh. On an
		 * exception the previous cached value stays, so currentlyConnected and isConnecting keep
		 * returning false if no success was ever recorded.
		 */
		public static void updateIsGooglePlayServicesAvailableIfNeeded(Activity pMainActivity, boolean pForceUpdate)
			{
				try
					{
						if(pForceUpdate || mGooglePlayServicesAvailable != ConnectionResult.SUCCESS)
							{
								mGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(pMainActivity);
							}
					}
				catch(Exception e)
					{
						Log.e("KaniGPS", "Failed to query isGooglePlayServicesAvailable.", e);
					}
			}
		
		public KaniGooglePlayServices(final Activity pMainActivity, Common pMain)
			{
				mMainActivity = pMainActivity;
				mMain = pMain;
				mHandler = new WeakHandler(this);
				mMultiplayerHandler = new MultiplayerHandler();
				// The forced refresh replaces the initial non-success value, so connection queries
				// can pass right after setup.
				updateIsGooglePlayServicesAvailableIfNeeded(pMainActivity, true);
			}
				
		/**
		 * Stores the board, score and login action for the SIGN_IN handling and for
		 * onSignInSucceeded, which uploads that score and, for action 1 or 2, opens leaderboards
		 * or achievements. Unlike most posting methods it does not require a current connection.
		 */
		public static void gameServicesSignIn(String pBoardID, int pScore, int pLoginAction)
			{
				if(mHandler != null)
					{
						mBoardId = pBoardID;
						mBoardScore = pScore;
						mLogInAction = pLoginAction;
						System.out.println("www.modsite.example" + pLoginAction);
						mHandler.sendEmptyMessage(SIGN_IN);
					}
			}
		
		public static void printRoomInfoDebug()
			{
				if(mHandler != null && currentlyConnected())
					{
						mMultiplayerHandler.printRoomInfoDebug();
					}
			}
		
		public static boolean isNetworkAvailable()
		{
			return Common.isNetworkAvailable();
		}
		
		/**
		 * Carries the text in the message object rather than a static field, so each queued toast
		 * keeps its own text.
		 */
		public static void makeToast(String pTextNow)
		{
			if(mHandler != null)
				{
		            Message vMessage = Message.obtain();
		            vMessage.obj = pTextNow;	            
		            vMessage.what = MAKE_TOAST;
		            mHandler.sendMessage(vMessage);				
				}
		}
		
		/**
		 * Both checks must pass before Common is asked: a handler must exist and the cached
		 * availability must be SUCCESS; otherwise the answer is false without touching mMain.
		 */
		public static boolean currentlyConnected()
			{
				if(mHandler != null && mGooglePlayServicesAvailable == ConnectionResult.SUCCESS)
					{						
						return mMain.gpsIsConnected();
					}
				else
					{
						return false;	
					}
			}
		
		public static boolean isConnecting()
			{
				if(mHandler != null && mGooglePlayServicesAvailable == ConnectionResult.SUCCESS)
					{						
						return mMain.gpsIsConnecting();
					}
				else
					{
						return false;	
					}
			}
		
		/**
		 * Posts FORCE_LOGOUT without checking the connection, unlike gameServicesSignOut, which
		 * posts only while currentlyConnected is true.
		 */
		public static void gameServicesForceLogOut()
			{
				if(mHandler != null)
					{
						System.out.println("Sign out android force!");
						mHandler.sendEmptyMessage(FORCE_LOGOUT);
					}
			}
		
		public static void gameServicesSignOut()
			{
				if(mHandler != null && currentlyConnected())
					{
						System.out.println("Sign out android!");
						mHandler.sendEmptyMessage(SIGN_OUT);
					}
			}
		
		public static boolean isRoomConnectedOk()
			{
				if(mHandler != null && currentlyConnected())
					{
						return mMultiplayerHandler.isRoomConnectedOk();
					}
				else
					{
						return false;
					}				
			}
		
		public static boolean isConnectingOrCreatingRoom()
			{
				if(mHandler != null && currentlyConnected())
					{
						return mMultiplayerHandler.isConnectingOrCreatingRoom();
					}
				else
					{
						return false;
					}				
			}
		
		/**
		 * Needs no connection at posting time; the handler uploads only if Play services report
		 * success when it runs, and onSignInSucceeded reposts this code so the last stored score
		 * is uploaded after sign-in.
		 */
		public static void updateTopScoreLeaderboard(String pBoardID, int pScore)
			{
				if(mHandler != null)
					{
						mBoardId = pBoardID;
						mBoardScore = pScore;
						System.out.println("update scores for table " + pBoardID + " with score " + pScore);
						mHandler.sendEmptyMessage(UPDATE_NEW_SCORES);
					}
			}
		
		/**
		 * Dropped when not connected; nothing is queued for a later sign-in.
		 */
		public static void unlockAchievement(String pAchId)
			{
				if(mHandler != null && currentlyConnected())
					{
						mAchievementId = pAchId;
						System.out.println("unlockAchievement " + pAchId);
						mHandler.sendEmptyMessage(UNLOCK_ACHIEVEMENT);
					}
			}
		
		/**
		 * pSteps is passed unchanged to Common.gpsIncrementAchievement when the message is
		 * handled.
		 */
		public static void incrementAchievement(String pAchId, int pSteps)
			{
				if(mHandler != null && currentlyConnected())
					{
						mAchievementId = pAchId;
						mAchievementSteps = pSteps;
						System.out.println("incrementAchievement " + pAchId + " - " + pSteps);
						mHandler.sendEmptyMessage(INCREMENT_ACHIEVEMENT);
					}
			}
		
		public static void showLeaderboards(String pBoardID)
			{				
				if(mHandler != null && currentlyConnected())
					{
						mBoardId = pBoardID;
						System.out.println("Show leaderboards!!");
						mHandler.sendEmptyMessage(SHOW_SCORES);
					}
			}
		
		public static void showAchievements()
			{
				if(mHandler != null && currentlyConnected())
					{
						System.out.println("showAchievements!!");
						mHandler.sendEmptyMessage(SHOW_ACHIEVEMENTS);
					}
			}		
		
		/**
		 * -1 means no handler or no connection; otherwise the in-game logic's own answer is
		 * returned. getOurPlayerID and getMastersID use the same -1 fallback,
		 * getAmountOfConnectedPlayers uses 0.
		 */
		public static int isThisDeviceMaster()
			{
				if(mHandler != null && currentlyConnected())
					{
						return mMultiplayerHandler.mpIngameLogic.isThisDeviceMaster();
					}
				else
					{
						return -1;
					}					
			}
		
		public static int getOurPlayerID()
			{
				if(mHandler != null && currentlyConnected())
					{
						return mMultiplayerHandler.mpIngameLogic.getOurPlayerID();
					}
				else
					{
						return -1;
					}					
			}
		
		public static int getMastersID()
			{
				if(mHandler != null && currentlyConnected())
					{
						return mMultiplayerHandler.mpIngameLogic.getMastersID();
					}
				else
					{
						return -1;
					}					
			}
		
		public static int getAmountOfConnectedPlayers()
			{
				if(mHandler != null && currentlyConnected())
					{
						return mMultiplayerHandler.mpIngameLogic.getAmountOfConnectedPlayers();
					}
				else
					{
						return 0;
					}					
			}
		
		/**
		 * Three outcomes: the id from the in-game logic, "-" when that id is null or empty, and
		 * "error" when there is no handler or connection.
		 */
		public static String getPlayerIdForPlayerNo(int pPlayerNo)
			{
				System.out.println("getPlayerIdForPlayerNo");
				
				if(mHandler != null && currentlyConnected())
					{						
						String id = mMultiplayerHandler.mpIngameLogic.getIdForNo(pPlayerNo);
						
						if(id == null || id.length() < 1)
							{
								id = "-";
							}
						
						System.out.println("Id in java: " + id);
						
						return id;
					}
				else
					{
						System.out.println("ERROR");
						return "error";
					}
			}
		
		public static String getDefaultName()
			{
				if(mDefaultName != null)
				{
					return mDefaultName;
				}
				else
				{
					return "Player";
				}			
			}
		
		/**
		 * Returns an empty string when not connected, when no current player is known, or when the
		 * Games call throws; the exception is only printed.
		 */
		public static String getGooglePlayId()
			{		
				String to_return = "";
				try
					{
						if(currentlyConnected())
						{
							Player vCurrentPlayer = Games.Players.getCurrentPlayer(mMultiplayerHandler.getApiClient());
							if(vCurrentPlayer != null)
							{
								to_return = vCurrentPlayer.getPlayerId();
							}
						}						
					}
				catch(Exception ex)
					{
						ex.printStackTrace();
					}
				
				return to_return;
			}
		
		/**
		 * Like getPlayerIdForPlayerNo, but the name, including the "-" placeholder, passes through
		 * Common.processInputString before being returned; "error" is returned unprocessed.
		 */
		public static String getPlayerNameForPlayerNo(int pPlayerNo)
			{
				System.out.println("getPlayerNameForPlayerNo");
				
				if(mHandler != null && currentlyConnected())
					{
						String name = mMultiplayerHandler.mpIngameLogic.getNameForNo(pPlayerNo);
						
						if(name == null || name.length() < 1)
							{
								name = "-";
							}
						
						name = mMain.processInputString(name);
						
						System.out.println("name in java: " + name);
						
						return name;
					}
				else
					{
						System.out.println("ERROR");
						return "error";
					}
			}
		
		public static void keepScreenOn()
			{
				Common.keepScreenOnAnyThread();
			}
		
		public static void stopKeepingScreenOn()
			{
				Common.stopKeepingScreenAnyThread();
			}
		
		public static boolean inviteFriends(int pNumber)
			{				
				if(mHandler != null && currentlyConnected())
					{
						return mMultiplayerHandler.inviteFriends(pNumber);
					}
				else
					{
						return false;
					}
			}
		
		public static boolean startQuickGame(int pMinPlayers, int pMaxPlayers, int pVariant)
			{
				if(mHandler != null && currentlyConnected())
					{
			    		return mMultiplayerHandler.startQuickGame(pMinPlayers, pMaxPlayers, pVariant);
					}
				else
					{
						return false;
					}
			}
		
		public static boolean viewInvites()
			{
				if(mHandler != null && currentlyConnected())
					{
			    		return mMultiplayerHandler.viewInvites();
					}
				else
					{
						return false;
					}
			}
		
		/**
		 * Guards only on the handler, not on currentlyConnected, so the room is quit even after
		 * the connection is gone.
		 */
		public static void quitRoom()
			{
				if(mHandler != null)
					{
						mMultiplayerHandler.quitRoom();
					}
			}
		
		public static boolean loadInvitationsHack()
			{
				if(mHandler != null && currentlyConnected())
					{
						return mMultiplayerHandler.loadInvitations();
					}
				else
					{
						return false;
					}
			}
		
		/**
		 * Sends only while the cached connection state and the base activity's API client both
		 * report connected; if the client reports disconnected, the room is left with -1 and buf
		 * is not sent. Any exception is logged and the message is dropped.
		 */
		public static void sendReliableMessage(byte[] buf, int target)
			{
				if(mHandler != null && currentlyConnected())
					{
						try
							{
								if(!Common.mBaseActivity.getApiClient().isConnected())
									{
										mMultiplayerHandler.leaveRoom(-1);
									}
								else
									{
										mMultiplayerHandler.mpIngameLogic.sendReliableMessage(buf, target);
									}
							}
						catch(Exception e)
							{
								Log.e("KaniGPS", "Failed to send reliable msg.", e);
							}
					}
			}
		
		/**
		 * Same checks and fallback as sendReliableMessage, but through the unreliable channel.
		 */
		public static void sendUnreliableMessage(byte[] buf, int target)
			{
				if(mHandler != null && currentlyConnected())
					{
						try
							{
								if(!Common.mBaseActivity.getApiClient().isConnected())
									{
										mMultiplayerHandler.leaveRoom(-1);
									}
								else
									{
										mMultiplayerHandler.mpIngameLogic.sendUnreliableMessage(buf, target);
									}
							}
						catch(Exception e)
							{
								Log.e("KaniGPS", "Failed to send unreliable msg.", e);
							}
					}
			}
		
		/**
		 * Runs each request posted to mHandler. Every case re-queries Play services availability
		 * itself instead of using the cached value; on a non-success status cases do nothing,
		 * except SIGN_IN, which shows an error dialog, and SHOW_SCORES, which falls back to
		 * signing in.
		 */
		@Override
		public void handleMessageFromHandler(Message pMessage)
			{
				switch(pMessage.what)
				{
					case SIGN_IN:
						int vStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
						
						if(vStatus == ConnectionResult.SUCCESS)
							{
								System.out.println("GPS SIGN IN - Starting sign in...");
								mMain.gpsBeginSignIn();
							}
						else
							{
								System.out.println("GPS SIGN IN - Trying to show error dialog!!");
								// Request code 0 is passed to the dialog; there is none for a status that can't be resolved.
								Dialog vErrorDialog = GooglePlayServicesUtil.getErrorDialog(vStatus, mMainActivity, 0);
								if(vErrorDialog != null)
									{
										vErrorDialog.show();
									}
							}
						
						break;
					case SIGN_OUT:
						if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS)
							{
								System.out.println("GPS SIGN OUT");
								mMain.gpsSignOut();										
							}
						break;
					case FORCE_LOGOUT:
						if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS)
							{
								System.out.println("FORCE LOGOUT");
								mMain.gpsForceLogOut();
							}
						break;
					case UPDATE_NEW_SCORES:
						if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS)
							{
								mMain.gpsUpdateScore(mBoardId, mBoardScore);
							}
						break;
					case SHOW_SCORES:
						// Also needs a live connection; otherwise SIGN_IN is posted, and the
						// leaderboard then opens after sign-in only if mLogInAction is 1 at that
						// time.
						if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS && mMain.gpsIsConnected())
							{
								mMain.gpsShowLeaderboards(mBoardId);
							}
						else
							{
								mHandler.sendEmptyMessage(SIGN_IN);								
							}
						break;
					case SHOW_ACHIEVEMENTS:
						if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS)
							{
								mMain.gpsShowAchievements();
							}
						break;
					case UNLOCK_ACHIEVEMENT:
						if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS)
							{
								mMain.gpsUnlockAchievement(mAchievementId);
							}
						break;
					case INCREMENT_ACHIEVEMENT:
						if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS)
							{
								mMain.gpsIncrementAchievement(mAchievementId, mAchievementSteps);
							}
						break;
					case TEST_MESSAGE_ID:
						if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS)
							{
								mMultiplayerHandler.startMultiplayerGameNATIVE(4, 1);
							}
						break;
					case MAKE_TOAST:
						try
							{
								// The instanceof check guards the String cast below; any other
								// object type is skipped without a toast.
								if (pMessage.obj != null && (pMessage.obj instanceof String) && mMainActivity != null)
									{
										Toast vToast = Toast.makeText(mMainActivity.getBaseContext(), (String)pMessage.obj, Toast.LENGTH_LONG);
										// Text toasts have no view from Android 11 on; they keep the system's colours.
										if (vToast.getView() != null)
											{
												TextView v = vToast.getView().findViewById(android.R.id.message); 
												// Opaque white in ARGB form.
												v.setTextColor(0xFFFFFFFF);
											}
										vToast.show();
									}						
							}
						catch (Exception e)
							{
								e.printStackTrace();
							}
						break;						
				}
			}

		/**
		 * Posting order matters: UPDATE_NEW_SCORES is queued before SHOW_SCORES or
		 * SHOW_ACHIEVEMENTS, so the stored score is uploaded before a board is shown. Only
		 * mLogInAction 1 and 2 trigger a view, once; any other value only uploads.
		 */
		public void onSignInSucceeded()
			{
				System.out.println("onSignInSucceeded, uploading scores");				
				
				if(mHandler != null)
					{
						mHandler.sendEmptyMessage(UPDATE_NEW_SCORES);
						
						if(mLogInAction == 1)
							{
								mHandler.sendEmptyMessage(SHOW_SCORES);
							}
						else if(mLogInAction == 2)
							{
								mHandler.sendEmptyMessage(SHOW_ACHIEVEMENTS);
							}
						mLogInAction = 0;
						
						try
							{
								if(mMultiplayerHandler != null)
									{
										// The multiplayer handler is told first, then the current
										// player is fetched through its API client; a failure in
										// either is logged and leaves mDefaultName as it was.
										mMultiplayerHandler.onSignInSucceeded();
										Player vCurrentPlayer = Games.Players.getCurrentPlayer(mMultiplayerHandler.getApiClient());
										if(vCurrentPlayer != null)
										{
											String vDisplayName = vCurrentPlayer.getDisplayName();
											// Use only the first name as the default player name
											if(vDisplayName.contains(" "))
												{
													// Cuts at the first space, e.g. "Ann Marie Lee"
													// becomes "Ann"; a name without a space is kept
													// whole.
													vDisplayName = vDisplayName.substring(0, vDisplayName.indexOf(" "));
												}
											// Passed through processInputString, as the names from
											// getPlayerNameForPlayerNo are.
											mDefaultName = mMain.processInputString(vDisplayName);
										}
									}
							}
						catch(Exception ex)
							{
								Log.e("KaniGPS", "Failed to query for getCurrentPlayer.", ex);
							}
					}
			}
		
		/**
		 * Only prints; the stored board, score and login action are left as they were, so a later
		 * successful sign-in still acts on them.
		 */
		public void onSignInFailed()
			{
				System.out.println("onSignInFailed !!!!!!!!!!!!!!");
			}		
	}

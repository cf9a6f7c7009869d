/*
 * Hosts the Unity game and bridges it to Android services. Unity calls the public methods, most of
 * which post work to the main-thread handler, and results go back through
 * UnityPlayer.UnitySendMessage to named game objects. onCreate builds the games client, ad
 * managers, billing, Unity Ads and app-push helpers, and the lifecycle callbacks then forward
 * start, stop, resume, pause, destroy and activity results to them, so onCreate must finish before
 * any of those run. Each resume fetches a network time for the login reward check and schedules an
 * install-reward check, which the install broadcast can also trigger. Shared state includes
 * playVideoReason for rewarded videos, netTime for recording login awards and mDialog guarding the
 * exit dialog.
 */
package com.dratavik.ma_explore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.kuyou.desert_explore.R;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.dratavik.ad.BarADAdmob;
import com.dratavik.ad.IBarAD;
import com.dratavik.ad.IInterstitialAdManager;
import com.dratavik.ad.IOffersWall;
import com.dratavik.ad.PushAppAppManager;
import com.dratavik.apppush.AppPushMain;
import com.dratavik.apppush.PushAppProxy;
import com.dratavik.ma_explore.billing.Billing;
import com.dratavik.ma_explore.googlegames.Client;
import com.dratavik.remote.RemoteSettingsFetcher;
import com.dratavik.tool.ImagePathUtil;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity {
    public static final String TAG = "MainActivity";

    private static final boolean IS_IN_CHINA = false;
    private static final boolean SUPPORT_FACEBOOK_LIKE_BUTTON = false;

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_LEVEL = false;
    /**
     * Reason codes stored in playVideoReason; apart from PLAY_VIDEO_FOR_COINS they are sent back
     * to Unity as their decimal text, e.g. PLAY_VIDEO_FOR_COINS_X3 becomes "2".
     */
    public static int PLAY_VIDEO_FOR_JOY = -1;
    public static int PLAY_VIDEO_FOR_SAME_ME = 0;
    public static int PLAY_VIDEO_FOR_COINS = 1;
    public static int PLAY_VIDEO_FOR_COINS_X3 = 2;
    protected static final boolean ENABLE_IAP = true;
	
    private Dialog mDialog = null;
    private Client mClient;
    private IInterstitialAdManager mInterstitialAd;
    private IBarAD mBarAD;
    private IOffersWall mOffersWall;
    /**
     * Created in onCreate whether or not IAP is enabled, and set to null in onDestroy, which is
     * why onActivityResult checks it for null.
     */
    Billing mBilling;
    private ArrayList<LeaderboardScore> mLeaderboardScores;
    AppPushMain mAppPushMain;
    /**
     * -1 until a network time has been fetched; UnityNotifyReceivedAward records an award only
     * when this is zero or more.
     */
    private long netTime = -1;
    private static final int MSG_CHECK_INSTALL_REWARD = 10000;
    /**
     * Created while the activity is constructed, so runnables posted here run on the main thread,
     * where dialogs, toasts and the SDK calls below are made.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void dispatchMessage(Message msg) {
    		// super is called first so that Runnables posted to this handler still run; the switch
    		// only adds handling for plain what-coded messages.
    		super.dispatchMessage(msg);
    		switch(msg.what) {
    		case MSG_CHECK_INSTALL_REWARD:
    			checkInstallReward();
    			break;
    		}
    	}
    };
    
    /**
     * 24 * 3600 * 1000 = 86,400,000 milliseconds.
     */
    public static long ONE_DAY_TIME_IN_MS = 24L*3600L*1000L;
    public static String TIME_URL_BAIDU = "http://www.baidu.com";
    public static String TIME_URL_GOOGLE = "http://www.google.com";

    private String timeUrl;

    /**
     * Shared by chkLoginReward and chkLoginRewardRetry; a null diamond value means no reward, and
     * nothing is sent to Unity.
     */
    private LoginCheckTask.ILoginCheckTaskCompleteListener loginListener =
            new LoginCheckTask.ILoginCheckTaskCompleteListener() {

                @Override
                public void onComplete(String diamond) {
                	if (diamond != null) {
                		UnityPlayer.UnitySendMessage("LoginReward","notifyReward",diamond);
                	}
                }
            };

    /**
     * Registered at the start of onCreate and unregistered in onDestroy.
     */
    InstallReceiver mReceiver;
    /**
     * Starts as PLAY_VIDEO_FOR_JOY (-1). unitShowUnityAD and unityGetFreeCoins set it before each video
     * so the Unity Ads listener can report which reward the finished video was for.
     */
    private int playVideoReason = PLAY_VIDEO_FOR_JOY;
    
    private IUnityAdsListener mUnityListener = new IUnityAdsListener() {
        // Carries a completed coin video from onVideoCompleted to onHide, so the coin toast
        // appears only once the ad has closed.
        private boolean showSuccessToast = false;
        @Override
        public void onFetchCompleted() {
                Log.d(TAG, "unityad: onFetchCompleted : ");
        }
        @Override
        public void onFetchFailed() {
                Log.d(TAG, "unityad: onFetchFailed : ");
        }

        @Override
        public void onShow() {
                
        }

        @Override
        public void onHide() {
        	if (showSuccessToast) {
        		showSuccessToast = false;
        		Toast.makeText(getApplicationContext(), "You have got 500 coins!", Toast.LENGTH_LONG).show();
        	}
        }

        @Override
        public void onVideoStarted() {
        	// Cleared at each video start so a flag left from an earlier video cannot produce a
        	// toast for this one.
        	showSuccessToast = false;
        }

        @Override
        public void onVideoCompleted(String itemKey, boolean skipped) {
            // A skipped video reports failure with the current reason; an unskipped one reports
            // success.
            if(!skipped) {
            	// The coin reward sends the fixed text "coin:500" and arms the toast; any other
            	// reason sends its number, e.g. -1 for PLAY_VIDEO_FOR_JOY.
            	if (playVideoReason == PLAY_VIDEO_FOR_COINS) {
            		UnityPlayer.UnitySendMessage("VideoAD","androidNotifyPlayVideoSucess","coin:500");
            		showSuccessToast = true;
            	} else {
            		UnityPlayer.UnitySendMessage("VideoAD","androidNotifyPlayVideoSucess",""+playVideoReason);
            	}
            } else {
            	UnityPlayer.UnitySendMessage("VideoAD","androidNotifyPlayVideoFail",""+playVideoReason);
            }
        }
    };
    
    
    public AppPushMain getAppPushMain() {
    	return mAppPushMain;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // The install receiver is registered before anything else, so the install-reward
         // broadcast can be received from this point on.
         registerInstallReceiver();
         mClient = new Client();
         
         //Sign in
         mClient.onCreate(this);
         mClient.setClientCallBack(new Client.ClientCallBack() {
             @Override
             public void onUnlockSucceeded(String id){ }
             @Override
             public void onUnlockFailed(String id) { }
             @Override
             public void onSubmitScoreSucceeded(int score) { }
             @Override
             public void onSubmitScoreFailed(int score) { }
             @Override
             public void onSignInSucceeded() {}
             @Override
             public void onSignInFailed() {}
             @Override
             public void onRequestLeaderboards(ArrayList<LeaderboardScore> scores) {
                 // The leaderboard list is replaced under the activity's monitor rather than
                 // modified in place.
                 synchronized(MainActivity.this){
                     mLeaderboardScores = scores;
                 }
             }
         });
         
         //Over Air Update
		 try {
			 // Any exception from the update check is swallowed so the rest of onCreate still
			 // runs.
			 UmengUpdateAgent.setUpdateOnlyWifi(false);
			 UmengUpdateAgent.update(this);
		 } catch (Exception e) {
		 }
         
         //Baidu Push
         PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
         
         //Initial AD
         mInterstitialAd = new IInterstitialAdManager(this);
         mInterstitialAd.initInterstitialAd(this);
         mBarAD = new BarADAdmob();
         mBarAD.initBanner(this);

    	 //Start Baidu Tongji
         StatService.setOn(this, 1);
         
         //InApp Purchase Billing
         mBilling = new Billing();
         // ENABLE_IAP is a compile-time true here; when false, the Billing object still exists but
         // is never initialised.
         if (ENABLE_IAP) {
        	 mBilling.onCreate(this);
         }
         
         //Initial Unity Ads
		 UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", mUnityListener);
         
         //Initial Apppush
         mAppPushMain = new AppPushMain(this);

         //Remote settings
         RemoteSettingsFetcher.FeatchJsonAsync(getApplicationContext());
    }

    @Override
    protected void onStart() {
         super.onStart();
         // mClient and mInterstitialAd are used without null checks, so they depend on onCreate
         // having created them.
         mClient.onStart();
         mInterstitialAd.onStart(this);
    }

    @Override
    protected void onStop() {
         super.onStop();
         mClient.onStop();
         mInterstitialAd.onStop(this);
    }

    //Unity Call This
    //return "xx-xx"
    public String getLocaleLanguage() {
    	Locale l = Locale.getDefault();
    	// Builds language and country codes joined by a dash, e.g. "en-US"; chkLoginReward
    	// compares this with "zh-CN".
    	return String.format("%s-%s", l.getLanguage(), l.getCountry());
    }
    
    //Unity Call This
    public void unityLog(String logString) {
    }
     
    //Unity Call This
    public void unityUpdateTotalRank(final int total) {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
                // When the player is not signed in, sign-in is started and this score is dropped,
                // not queued for after sign-in.
                if (!mClient.isSignedIn()) {
                     mClient.beginUserInitiatedSignIn();
                } else {
                     mClient.submitTotalScore(total);
                }
			}
    	});
    }
    
    //Unity Call This
    public void unityUpdateLevel(final int level) {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
                if (!mClient.isSignedIn()) {
                     mClient.beginUserInitiatedSignIn();
                } else {
                     mClient.submitLevel(level);
                }
			}
    	});
    }
    
    //Unity Call This
    public void unityUpdateRank(final int count) {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
                if (!mClient.isSignedIn()) {
                     mClient.beginUserInitiatedSignIn();
                } else {
                     mClient.submitScore(count);
                }
			}
    	});
    }
    
    //Unity Call This
    public void unityShowRank() {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
                if (!mClient.isSignedIn()) {
                     mClient.beginUserInitiatedSignIn();
                } else {
                	mClient.requestLeaderboards();
                }
			}
    	});
    }
    
    //Unity Call This
    public void unityShowHotApps() {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
		         mAppPushMain.showActivityUI();
			}
    	});
    }
    
    //Unity Call This
    public void unitySetAdmobId(String bannerId, String InterId) {
    }
    
    //Unity Call This
    public void unitySetDianjinId(String dianId) {
    }
    
    //Unity Call This
    public void unitySetTapjoyId(String appId, String appKey, String curId) {
    }
    
    //Unity Call This
    public void logUnity(String log) {
    }
    
    //Unity Call This
    public boolean unityIsChrist() {
    	// Reads the remote settings object held in PushAppAppManager at the moment of the call.
    	return PushAppAppManager.sRemoteSettings.is_important_holiday;
    }
    
    //Unity Call This
    public void unityBack() {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The interstitial is requested before finish so it can appear as the game exits.
				AppBrain.getAds().showInterstitial(getApplicationContext());
				MainActivity.this.finish();
			}
    	});
    }
    
    //Unity Call This
    public void unityAskBack() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		        // A non-null mDialog means the exit dialog is already showing, so repeated back
		        // requests do not stack dialogs.
		        if (mDialog != null) {
		        	return;
		        }
		        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		        builder.setMessage(R.string.back_message);
		        builder.setTitle(R.string.back_title);
		        builder.setPositiveButton(R.string.back_ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.dismiss();
	                    	mDialog = null;
	                    	
	            			AppBrain.getAds().showInterstitial(getApplicationContext());
	                    	//Exit
	            			MainActivity.this.finish();
	                    }

		        });
		        if (true) {
		        	// Opens the store page for this package; when no app can handle the market:
		        	// link, a toast is shown instead.
		        	builder.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
							} catch (ActivityNotFoundException anfe) {
								Toast.makeText(MainActivity.this, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
							}
						}
		        	});
	        	}
		        builder.setNegativeButton(R.string.back_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    	mDialog = null;
                    }
		        });
		        mDialog = builder.create();
		        // Clears mDialog on every dismissal, including back-key or outside-touch dismissal
		        // that bypasses the button handlers, so the next request can build a new dialog.
		        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mDialog = null;
					}
		        });
		        mDialog.show();
			}
		});
    }
    
    public void showFloatView() {
    }
    
    public void hideFloatView() {
    }
    
    public void showBanner() {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
		        if (mBarAD != null) {
		        	mBarAD.showBanner(MainActivity.this);
		        }
			}
    	});
    }
    
    public void hideBanner() {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
		        if (mBarAD != null) {
		        	mBarAD.hideBanner(MainActivity.this);
		        }
			}
    	});
    }
    
    public void showInter() {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mInterstitialAd != null) {
					mInterstitialAd.showInterstitialAd(MainActivity.this);
				}
			}
    	});
    }
    
    public void hideInter() {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mInterstitialAd != null) {
					mInterstitialAd.hideInterstitialAd(MainActivity.this);
				}
			}
    	});
    }
    
    public void showFullAD() {
    }
    
    public void hideFullAD() {
    }

	//Unity Call This
    public void backToGame() {
        // Sends state "0" to the game; onResume calls this each time the activity comes back.
        UnityPlayer.UnitySendMessage("tk2dCamera", "payPlatformStateListener", "0");
    }
    
    void notifyUnitySetReviveNoLeaveLevel(String trueOrFalse) {
    	UnityPlayer.UnitySendMessage("tk2dCamera", "androidSetReviveNoLeaveLevel", trueOrFalse);
    }

	//Unity Call This
    public void unityShowBuyUI() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The offline toast is only a warning; the store is opened either way.
				if(!isNetAvilable(MainActivity.this))
					Toast.makeText(MainActivity.this, "Please check your Network!", Toast.LENGTH_SHORT).show();
				new StoreUI(MainActivity.this,mBilling).showStore();
			}
		});
    }
    
    public void addReward(int amount){
    	if (mOffersWall != null) {
    		mOffersWall.addReward(this, amount);
    	}
    }
    public void getBalance(){
    	if (mOffersWall != null) {
    		mOffersWall.getBalance(this);
    	}
    }
    public void consume(int amount){
    	if (mOffersWall != null) {
    		mOffersWall.consume(this, amount);
    	}
    }

    @Override
    protected void onResume() {
         super.onResume();
         if (mOffersWall != null) {
        	 mOffersWall.onResume(this);
         }
         if (mBarAD != null) {
        	 mBarAD.resume();
         }
         // Runs on each resume, telling the game the payment-platform state is back to "0".
         backToGame();
         StatService.onResume(this);
         GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
         // The login reward check only starts when a network is available at resume time.
         if (isNetAvilable(this)) {
        	 chkLoginReward();
         }
         notifyUnitySetReviveNoLeaveLevel("true");
         // Hands the current activity to Unity Ads on each resume.
         UnityAds.changeActivity(this);
         // The install-reward check runs 5000 ms after resume; onPause removes it if the activity
         // pauses first.
         mHandler.sendEmptyMessageDelayed(MSG_CHECK_INSTALL_REWARD, 5000);
         mInterstitialAd.onResume(this);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        mInterstitialAd.onBackPressed(this);
    }
    
    void chkLoginReward() {
   	 	// The time source depends on locale: "zh-CN" keeps the Baidu URL, and any other value,
   	 	// e.g. "en-US", switches to the Google URL.
   	 	timeUrl = TIME_URL_BAIDU;
     	String lang = getLocaleLanguage();
     	if( !"zh-CN".equals(lang) ) {//not chinese, use Google.com as the default!
     		timeUrl = TIME_URL_GOOGLE;
     	}
    	NetTimeTask task = new NetTimeTask(new ITimeGetListener(){
            public void curNetTime(long time){
           	 // -1 means the time fetch failed; the failure is logged, and a retry happens only if
           	 // the network still reports as available.
           	 if (time == -1) {
           		 boolean netok = isNetAvilable(getApplicationContext());
                    StatService.onEvent(MainActivity.this, "login_reward", "NetTimeTask fail: " + timeUrl 
                    		+ ",isNetAvilable = " + netok, 1);
                   if( netok ) {
                       chkLoginRewardRetry();
                    }
                    return;
                } else {
                	// On success the time is kept in netTime, then LoginCheckTask runs with it and
                	// reports any reward through loginListener.
                	netTime = time;
                	Log.i(TAG,"netTime from "+timeUrl+"  is  "+new Date(netTime).toString());
                    StatService.onEvent(MainActivity.this, "login_reward", "NetTimeTask ok: " + timeUrl, 1);
		        	LoginCheckTask t = new LoginCheckTask(MainActivity.this);
		        	t.setLoginCheckTaskCompleteListener(loginListener);
		        	t.execute(netTime);
	            }
           }
        });
    	task.execute(timeUrl);
    }
    
   void chkLoginRewardRetry() {
   	 // The retry always uses the Baidu URL, whatever the locale.
   	 timeUrl = TIME_URL_BAIDU;
       NetTimeTask task = new NetTimeTask(new ITimeGetListener(){
            public void curNetTime(long time){
           	 // netTime takes whatever the retry returned, and LoginCheckTask runs even when that
           	 // value is negative; only the stats event depends on the sign.
           	 netTime = time;
           	 if (netTime < 0) {
           		StatService.onEvent(MainActivity.this, "login_reward", "fail:" + timeUrl + "retary", 1);
           	 }
           	 Log.i(TAG,"retry netTime from  "+ timeUrl+" is "+new Date(netTime).toString());
        	 LoginCheckTask t = new LoginCheckTask(MainActivity.this);
        	 t.setLoginCheckTaskCompleteListener(loginListener);
        	 t.execute(netTime);
           }
        });
       task.execute(timeUrl);
   }
    
    @Override
    protected void onPause() {
         super.onPause();
         // Cancels a pending install-reward check so it does not fire while the activity is
         // paused.
         mHandler.removeMessages(MSG_CHECK_INSTALL_REWARD);
         if (mOffersWall != null) {
        	 mOffersWall.onPause(this);
         }
         if (mBarAD != null) {
        	 mBarAD.pause();
         }
         StatService.onPause(this);
         mInterstitialAd.onPause(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Each result is forwarded to both the games client and billing; the null checks cover
	    // billing being cleared in onDestroy.
	    if (mClient != null) {
	    	mClient.onActivityResult(requestCode, resultCode, data);
	    }
	    if (mBilling != null) {
	    	 mBilling.onActivityResult(requestCode, resultCode, data);
	    }
    }

    @Override
    protected void onDestroy() {
         super.onDestroy();
         // Unregisters the receiver registered in onCreate; billing is then released and nulled.
         unregisterInstallReceiver();
         if (mBilling != null) {
        	 mBilling.onDestroy();
        	 mBilling = null;
         }
         if (mOffersWall != null) {
             mOffersWall.onDestroy(this);
         }
         if (mBarAD != null) {
        	 mBarAD.destroy();
         }
         mInterstitialAd.onDestroy(this);
    }
    
    public void UnityNotifyReceivedAward(){
    	// The award is recorded against the fetched network time, so nothing is written while
    	// netTime is still negative.
    	if (netTime >= 0) {
        	LoginDbAdapter loginDbAdapter = new LoginDbAdapter(this).open();
         if (loginDbAdapter != null) {
            loginDbAdapter.receiveAward(netTime);
            loginDbAdapter.close();
         }
    	}
    }

    //Unity Call This
	public void unityNotidyFeecbookShared() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		        StatService.onEvent(MainActivity.this,"share_me","facebook",1);
			}
		});
	}

	//Unity Call This
	public void unityShowToast(final String msg) {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this,msg, Toast.LENGTH_LONG).show();
			}
    	});
	}

	//Unity Call This
	public void unityPostStat(final String key, final String value) {
     	mHandler.post(new Runnable() {
			@Override
			public void run() {
		        StatService.onEvent(MainActivity.this, key, value+" : "+getPackageName());
			}
     	});
	}

	//Unity Call This
	public void unityShowAppWall() {
	}
	
	//Unity Call This
	public boolean unityIsTwitterAvilable() {
		boolean twitterInstalled = false;
		try {
			// getPackageInfo throws when the package is not installed; any exception leaves the
			// result false.
			getPackageManager().getPackageInfo("com.twitter.android", 0);
			twitterInstalled = true;
		} catch (Exception e) {
		}
		return twitterInstalled;
	}
	
	//Unity Call This
	public void unitytwitterFellowMe() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		Intent i = new Intent();
		i.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
		i.putExtra("screen_name","12345678");
		// Launching that profile activity fails when the app or activity is absent; the exception
		// is printed and otherwise ignored.
		try {
			startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
			}
		});
	}
	
	//Unity Call This
	public boolean unityIsUnityAdReady() {
		// Both Unity Ads checks must pass, the same test used by showUnityAD and canShowUnityAD.
		return UnityAds.canShow() && UnityAds.canShowAds();
	}
	
	//Unity Call This
	public void unitShowUnityAD(final int reason) {
        runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		// The reason is set before the ad is shown so the listener reports the right
        		// reward; if no ad can be shown, the reason still changes but no callback follows.
        		playVideoReason = reason;
        		showUnityAD();
        	}
        });
	}
	
	//Unity Call This
	public void unitySelfInsertAdClick(String url) {
        runOnUiThread(new Runnable() {
                @Override
			public void run() {
				// Only the first app in the push list is used; with no app, the click does
				// nothing.
				PushAppProxy.PushApp app = getAppPushMain().GetMyfirstAppInList();
				if (app != null) {
					mAppPushMain.jump2PlayStore(app.packet);
				}
			}
		});
	}
	
	//Unity Call This
	public String unityGetInsertAdImagePath() {
		// Returns the absolute path of the first pushed app's preview image only if it is already
		// cached on disk, otherwise null.
		String ret = null;
		PushAppProxy.PushApp app = getAppPushMain().GetMyfirstAppInList();
		if (app != null) {
			String http = app.image_prev;
			String pathOut = ImagePathUtil.localPathForHttpImage(this, http);
			File f = new File(pathOut);
			if (f.exists()) {
				ret = f.getAbsolutePath();
			}
		}
		Log.d(TAG, "unityGetInsertAdImagePath:"+ret);
		return ret;
	}
	
	//Unity Call This
	public void unityAskAndroidShowSelfAD() {
		mHandler.post(new Runnable() {
                @Override
			public void run() {
				mInterstitialAd.showSelfAd(MainActivity.this);
			}
		});
	}
	
	//Unity Call This
	public void unityRateMe(final int starNum) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					StatService.onEvent(MainActivity.this,"user_rate",""+starNum);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(MainActivity.this, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	//Unity Call This
	public void unityShareMe() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ShareDialog.showShareDialog(MainActivity.this);
			}
		});
	}
	
	//Unity Call This
	public void unityShowLikeView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	
	//Unity Call This
	public void unityHideLikeView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

			}
		});
	}
	
    public static boolean isNetAvilable(Context c) {
	   ConnectivityManager cManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	   // getActiveNetworkInfo is null when no network is active, which counts as unavailable.
	   NetworkInfo info = cManager.getActiveNetworkInfo();
	   return info != null && info.isAvailable();
    }
    
    public void openOfferWall() {
    	if (mOffersWall != null) {
    		mOffersWall.showBuyUI(this);
    	}
    }

    public void showUnityAD() {
    	// Does nothing when no ad is ready, so callers get no listener callback in that case.
    	if (UnityAds.canShow() && UnityAds.canShowAds()) {
    	    UnityAds.show();
    	}
    }
    
    public boolean canShowUnityAD() {
    	return UnityAds.canShow() && UnityAds.canShowAds();
    }
    
    //Unity Call This
    public void unityGetFreeCoins() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The coin reason is set only when an ad can be shown; otherwise the player sees a
				// toast and playVideoReason keeps its earlier value.
				if (canShowUnityAD()) {
					playVideoReason = PLAY_VIDEO_FOR_COINS;
					showUnityAD();
				} else {
	        		Toast.makeText(MainActivity.this, "No video ad available", Toast.LENGTH_LONG).show();
				}
			}
		});
    }
    
    //Unity Call This
    public void unityOnMyOneHotApp() {
    	mHandler.post(new Runnable() {
             @Override
        	public void run() {
                 PushAppProxy.PushApp app = mAppPushMain.GetMyfirstAppInList();
                 if (app != null) {
                 	 mAppPushMain.jump2PlayStore(app.packet);
                 }
        	}
    	});
    }
    
    //Unity Call This 
    public String unityGetHotAppIconPath() {
        // Returns the cached icon path of the first pushed app, or null when there is no app or
        // the icon file is not on disk yet.
        PushAppProxy.PushApp item = mAppPushMain.GetMyfirstAppInList();
        if (item == null) {
            return null;
        }
        String http = item.icon;
        String path = ImagePathUtil.localPathForHttpImage(this, http);
        File f = new File(path);
        return f.exists() ? f.getAbsolutePath() : null;
    }
    
    //Unity Call This!!!
    public void unityOnMoreAppsEndOfLevels() {
    	mHandler.post(new Runnable() {
             @Override
        	public void run() {
             	mAppPushMain.getMyHotRandomApp();
        	}
    	});
    }
    
    //Unity Call This!!!
    public void unityOnAmazonVideoEndOfLevels() {
    	mHandler.post(new Runnable() {
             @Override
        	public void run() {
             	StatService.onEvent(MainActivity.this, "play_video", "AmazonVideoEndOfLevels");
        	}
    	});
    }
    
    public void unityNotifyReceivedInstallRewardSuccess(final String prop_num) {
    	mHandler.post(new Runnable() {
            @Override
			public void run() {
            	// Resetting the stored count to 0 stops checkInstallReward from offering the same
            	// reward again.
            	getSharedPreferences("install_reward", MODE_PRIVATE).edit().putInt("diamond", 0).commit();
                // prop_num must contain a colon; for "diamond:20" the toast shows 20, and with no
                // colon array[1] throws inside the runnable.
                String[] array = prop_num.split(":");
               Toast.makeText(MainActivity.this, 
               		"You have got "+ array[1] + " diamonds", Toast.LENGTH_LONG).show();
            }
		});
    }
    
    private void checkInstallReward() {
		// Reads the pending diamond count, default 0; for a count of 20 the game receives
		// "diamond:20" and is expected to confirm through unityNotifyReceivedInstallRewardSuccess.
		int count = getSharedPreferences("install_reward", MODE_PRIVATE).getInt("diamond", 0);
		if (count > 0) {
            UnityPlayer.UnitySendMessage("payListener", "notifyRewardInstallSuccess", "diamond:"+count);
		}
    }
    
    boolean unityAlwaysShowBarAD() {
    	return PushAppAppManager.sRemoteSettings.always_show_bar_ad;
    }
    
    int unityAdPercent() {
    	return PushAppAppManager.sRemoteSettings.unityad_percent;
    }
    
    /**
     * Makes unityNotifyImReady act only once per activity instance.
     */
    private boolean alreadyShowFullAD;
    
    //Unity Call This!!!
    void unityNotifyImReady() {
    	mHandler.post(new Runnable() {
            @Override
			public void run() {
            	// Only the first ready notice shows an ad: the in-game insert ad if its image is
            	// cached, otherwise the interstitial manager's remaining ad.
            	if (!alreadyShowFullAD) {
            		alreadyShowFullAD = true;
            		if (unityGetInsertAdImagePath() != null) {
            			UnityPlayer.UnitySendMessage("InsertAD", "ShowMyselfInsertAd", "");
            		} else {
                		mInterstitialAd.showRemainingInterstitialAd(MainActivity.this);
            		}
            	}
            }
		});
    }
    
    //Unity Call This!!!
    public void updatePassedLevel(final int level) {
    	mHandler.post(new Runnable() {
            @Override
			public void run() {
            	StatService.onEvent(MainActivity.this, "pass_level", level + " : "+getPackageName());
            }
		});
    }
    
    /**
     * Returns this package's versionCode, or 0 if the package manager cannot find it.
     */
    public int getVersionNumber() {
    	PackageManager packageManager = getPackageManager();
    	int version = 0;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
	    	version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return version;
    }
    
	/**
	 * Registers for the install-reward action at runtime, so the broadcast is only received while
	 * the activity exists.
	 */
	void registerInstallReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dratavik.install.reward");
		mReceiver = new InstallReceiver();
		registerReceiver(mReceiver, intentFilter);
	}
	
	void unregisterInstallReceiver() {
		unregisterReceiver(mReceiver);
	}
    
	private class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the stored reward at once instead of waiting for the next resume.
			checkInstallReward();
		}
	}
}

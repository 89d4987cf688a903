/*
 * Hosts the Unity game on Android and connects it to native services: MRGS billing, social login
 * and notifications, Google Play Games achievements and leaderboards, IronSource rewarded video,
 * Facebook events and requests, plus a splash and video overlay. Unity calls the public methods,
 * and results go back through unitySendMessage. That method queues messages in mPendingCallbacks
 * until Unity names its receiver class through setUnityCallbackClassName, then sends them in
 * order. onCreate checks the expansion files, starts MRGS, shows the splash, sets up GameHelper
 * when billing is "google", registers the phone-state receiver and starts IronSource; the
 * lifecycle callbacks forward to these services. Server-data bonuses are buffered the same way
 * until Unity calls setIsReadyServerData.
 */
package com.my.evolution;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.WebDialog;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.GameHelper;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.unity3d.player.UnityPlayer;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.MRGSAdvert;
import games.my.mrgs.advertising.MRGSAdvertisingFactory;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.support.MRGSMyGamesSupport;
import games.my.mrgs.utils.MRGSJson;

import global.utility.AppUtility;
import global.utility.ZipFileContentProvider;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Main Thread Activity
public class MainActivity
	extends com.unity3d.player.UnityPlayerActivity
	implements
		MRGSServerData.MRGSServerDataDelegate,
		MRGSBillingDelegate,
		MRGSPushNotificationHandler.MRGSPushNotificationDelegate,
		GameHelper.GameHelperListener,
		MRGSAdvert.LoadDelegate,
		MRGSShowcase.OnNewContentListener
{
	static final String TAG = "EvolutionMainActivity";

	/**
	 * SharedPreferences file used by saveLastUser and loadLastUser to keep the last Google account
	 * name between runs; an empty string stands for no account.
	 */
	private static final String evolitionSharedPref = "evolution_shared_pref";
	private static final String keyLastAccountUsed = "last_user_account";
	/**
	 * Used both by submitScore and by the leaderboard intent in doShowLeaderboard, so those two
	 * calls refer to the same board.
	 */
	private static final String leaderboardID = "CgkIv4_droAZEAIQCA";

	/**
	 * Filled asynchronously by the getOpenUDID callback in initMRGS; getUDID returns the empty
	 * string until that callback has run.
	 */
	private String udid = "";

	/**
	 * Static, so isRunning can be read without an instance; it is set true in onCreate and false
	 * in onDestroy.
	 */
	private static boolean mRunning = false;
	/**
	 * Stays null until Unity calls setUnityCallbackClassName; while it is null, unitySendMessage
	 * queues into mPendingCallbacks instead of sending.
	 */
	private String mUnityCallbackClassName;
	private ArrayList<CallbackData> mPendingCallbacks = new ArrayList<CallbackData >();
	/**
	 * Makes onResume force window focus on the Unity player on the first resume only.
	 */
	private boolean mStartupHackDone = false;
	private Bundle mSavedInstanceState = null;

	/**
	 * Read from the launching intent; when false, checkObbFiles requires the main obb file on
	 * external storage.
	 */
	private boolean mUseSingleApk = false;
	/**
	 * Set by checkObbFiles; when false, playVideo skips playback and reports the movie as finished
	 * straight away.
	 */
	private boolean mPatchExists = false;
	/**
	 * Request code for the achievements and leaderboard screens; onActivityResult handles results
	 * with this code itself and passes every other code to mGoogleSaver.
	 */
	private static final int REQUEST_CONNECTED_OP = 2001;
	/**
	 * Key and values of the status field in the JSON that the Facebook request methods send to
	 * Unity.
	 */
	private static final String REQUEST_STATUS = "status";
	private static final String REQUEST_CANCEL = "cancel";
	private static final String REQUEST_ERROR = "error";
	
	/**
	 * Each wake lock is acquired when its dialog is first shown and released by removeSplashScreen
	 * or removeVideoScreen.
	 */
	private PowerManager.WakeLock mSplashWakeLock;
	private PowerManager.WakeLock mVideoWakeLock;
	private Dialog mSplashDialog;
	private VideoDialog mVideoDialog;

	/**
	 * Cache of profiles filled by CurrentUserProfileCallback and read by
	 * getCachedOrLoadSocialCurrentUser; logoutCurrentUser removes an entry.
	 */
	private HashMap<String, MRGSUser> mSocialUser = new HashMap<String, MRGSUser>();

	/**
	 * JSON strings from loadServerDataDidFinished wait here until Unity has called
	 * setIsReadyServerData; access goes through the activity monitor.
	 */
	private ArrayList<String> mServerDataList = new ArrayList<String>();
	private boolean mIsReadyServerData = false;

	/**
	 * Set when showAchievements or showLeaderboard has to start a sign-in first; onSignInSucceeded
	 * clears them after showing the screen, and onChangeUser clears them when the account changes.
	 */
	private boolean mPendingShowAchievements = false;
	private boolean mPendingShowLeaderboard = false;
	private ArrayList<AchOperationData> mPendingAchOps = new ArrayList<AchOperationData>();

	/**
	 * Wall-clock time in milliseconds of the latest buyProduct call.
	 */
	private long mBuyTiming = 0;

	/**
	 * Created in onCreate only when the billing name is "google"; otherwise it stays null, which
	 * is why every Play Games path checks it first.
	 */
	private GameHelper mHelper;

	/**
	 * Sent to Unity as "gplus=0" or "gplus=2" in IOSCallSocialAuthorizationStatusChanged messages.
	 */
	public static int SOCIAL_SIGNIN_STATUS_NOT_CONNECTED = 0;
	public static int SOCIAL_SIGNIN_STATUS_CONNECTED = 2;

	/**
	 * Last known Google account name; onChangeUser compares a newly read name against it to spot
	 * an account switch.
	 */
	private String mAccountName = "";
	
	private GoogleGameSaver mGoogleSaver;
	/**
	 * True until onChangeUser or onSignInFailed runs once, so the first account seen is taken as
	 * the baseline and not treated as a switch.
	 */
	private boolean mFirstRun = true;

	/**
	 * Kept by onWindowFocusChanged so that onConfigurationChanged re-hides the system bars only
	 * while the window is focused.
	 */
	private boolean mHasFocus = true;

	private static final String SUPERSONIC_APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
	private SupersonicRewardedVideoListener mRewardVideoListener;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls have to stay paired.
	 */
	private CallInfoReceiver mCallInfoReceiver = new CallInfoReceiver();

	private final Charset Utf8Charset = Charset.forName("UTF-8");

	public static boolean isRunning()
	{
		return mRunning;
	}

	/**
	 * Passed across a configuration change through onRetainNonConfigurationInstance to record
	 * whether the splash was visible.
	 */
	private class MyStateSaver{
		public boolean showSplashScreen = false;
	}

	public String getMainObbPath()
	{
		return AppUtility.getMainObbPath(this);
	}

	public String getPatchObbPath()
	{
		return AppUtility.getPatchObbPath(this);
	}

	public String getUDID() { return udid; }
	public String getCountry() { return Locale.getDefault().getCountry(); }
	public String getLanguage() {	return Locale.getDefault().getLanguage(); }
	public int getServerTime() { return MRGS.timeUnix(); }
	public void registerCloud() { Log.i(TAG, "registerCloud"); }

	/**
	 * Returns the name kept by onChangeUser and onSignInFailed; it is the empty string before any
	 * sign-in result.
	 */
	public String getAccountName()
	{
		try
		{
			Log.d(TAG, "getAccount name returns " + mAccountName);
			return mAccountName;
		}
		catch(Throwable ex)
		{
			Log.e(TAG, "getAccountName exception", ex);
			return "";
		}
	}
	private MyComStorage mMyComStorage;
	public MyComStorage getStorage()
	{
		return mMyComStorage;
	}
	
	/**
	 * Order matters here: the obb check and MRGS start-up run before the splash, billing check,
	 * receiver and ad setup, and every message sent before Unity registers is queued rather than
	 * lost.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		Log.i(TAG, "setRequestOrientation");

		mSavedInstanceState = savedInstanceState;

		Log.i(TAG, "onCreate, android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER);
        Log.i(TAG, "onCreate, android.os.Build.MODEL: " + android.os.Build.MODEL);
        Log.i(TAG, "onCreate, android.os.Build.SDK_INT: " + android.os.Build.VERSION.SDK_INT);

		// figure out whether or not we use a single APK file
		mUseSingleApk = this.getIntent().getExtras().getBoolean("useSingleApk");
		// Stores the package name in a static field of ZipFileContentProvider before the expansion
		// files are checked.
		ZipFileContentProvider.packageName = getPackageName();
		Log.i(TAG, "onCreate, mUseSingleApk: " + mUseSingleApk);

		// determine the location of the expansion files
		checkObbFiles();

        // Make it running and init MRGS
        mRunning = true;
        // initMRGS runs before addMetric and before the MRGSBilling lookup further down, since
        // both use MRGS singletons.
        initMRGS();
		// Reports one start-up metric, quantity 1, through MRGSMetrics.
		addMetric(362, 1, 0, 1);

		// Non-null only when the activity is recreated after a configuration change; the splash is
		// shown again only if it was up before, while a fresh start always shows it.
		Object lastNonConfigurationInstance = getLastNonConfigurationInstance();

		if (lastNonConfigurationInstance != null)
		{
			MyStateSaver saver = (MyStateSaver)lastNonConfigurationInstance;

			if (saver.showSplashScreen)
			{
				showSplashScreen();
			}
		}
		else
		{
			showSplashScreen();
		}

        //create a storage adapter
		mMyComStorage = new MyComStorage();
		// Play Games sign-in and the Google save helper exist only for the "google" billing back
		// end; with any other billing name, mHelper and mGoogleSaver stay null.
		if(MRGSBilling.getInstance().getBillingName().equals("google")){
			mHelper = createGameHelper();
			mHelper.setup(this);
			mGoogleSaver = new GoogleGameSaver(UnityPlayer.currentActivity, mHelper);
			mGoogleSaver.createRequestsStub();
		}
		
		// Add interrupt handler
		ContextCompat.registerReceiver(this, mCallInfoReceiver,
				new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
				ContextCompat.RECEIVER_NOT_EXPORTED);

		//init supersonic interstitials
		IntegrationHelper.validateIntegration(this);
		// Maps rewarded-video results to Unity messages: a load error sends its reason, and the
		// end of a video sends either the prize or the no-prize message.
		mRewardVideoListener = new SupersonicRewardedVideoListener(new SupersonicRewardedVideoListener.Callback() {
			@Override
			public void onVideoAddError(int debugCode, String debugReason) {
				unitySendMessage("IOSCallVideoAdError", debugReason);
			}

			@Override
			public void onVideoAdEnded(boolean bGivePrize) {
				if (bGivePrize){
					unitySendMessage("IOSCallVideoAdGivePrize", "");
				}else{
					unitySendMessage("IOSCallVideoAdNoPrize", "");
				}
			}
		});
		// The listener and the consent status are set before IronSource.init starts the
		// rewarded-video unit.
		IronSource.setRewardedVideoListener(mRewardVideoListener);
		IronSource.setConsent(MRGSDidomiController.getConsentStatus());
		IronSource.init(this, SUPERSONIC_APP_KEY, IronSource.AD_UNIT.REWARDED_VIDEO);

		// The activity becomes the advertising load delegate, so a later onAdvertisingLoaded marks
		// the fullscreen ad as loaded; if MRGS advertising is not ready the exception is logged
		// and start-up goes on.
		try
		{
			MRGSAdvertisingFactory.getMRGSAdvertising().setLoadDelegate(this);	
			MRGSAdvertisingFactory.getMRGSAdvertising().loadContent();
		} catch (Exception e) {
			Log.e(TAG, "MRGS not initialized yet.");
		}	
		
	}


	/**
	 * Builds a helper for the games, plus and snapshot clients that connects on start with debug
	 * logging on; it is bound to UnityPlayer.currentActivity.
	 */
	private GameHelper createGameHelper() {
		GameHelper helper = new GameHelper(UnityPlayer.currentActivity,
				GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS | GameHelper.CLIENT_SNAPSHOT);
		helper.enableDebugLog(true);
		helper.setConnectOnStart(true);
		return helper;
	}

	/**
	 * When a separate APK stores its data in obb files, a missing storage path or a missing main
	 * file calls finish(); the return leaves only this method, so onCreate still runs the rest of
	 * its setup while the activity finishes.
	 */
	private void checkObbFiles()
	{
		if(!mUseSingleApk)
		{
			// check main obb file
			String mainPath = AppUtility.getMainObbPath(this);
			if (mainPath == null)
			{
				Log.e(TAG, "onCreate: external storage is not available.");
				finish();
				return;
			}
			Log.i(TAG, "mainPath: " + mainPath);
	
			File mainFile = new File(mainPath);
			boolean mainExists = mainFile.exists();
			if (!mainExists)
			{
				Log.e(TAG, "onCreate: external obb is not downloaded yet.");
				finish();
				return;
			}
			
			// check patch obb file
			String patchPath = AppUtility.getPatchObbPath(this);
			if (patchPath == null)
			{
				mPatchExists = false;
				Log.w(TAG, "onCreate: external storage is not available.");
			}
			else
			{
				File patchFile = new File(patchPath);
				mPatchExists = patchFile.exists();
				Log.d(TAG, "patchPath: " + patchPath);
				Log.d(TAG, "patchExists: " + mPatchExists);
			}
		}
	}
	
    /**
     * Immersive sticky mode hides the status and navigation bars while keeping the layout stable;
     * it is reapplied on start, on focus gain and on configuration change.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    
	/**
	 * Unregisters the phone-state receiver registered in onCreate and drops any splash still
	 * shown, which also releases its wake lock.
	 */
	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		mRunning = false;

		unregisterReceiver(mCallInfoReceiver);
		removeSplashScreen();
	}

	/**
	 * On every start the Unity side is told that save data may have changed and that Google
	 * sign-in is not connected; onSignInSucceeded later sends the connected status.
	 */
	@Override
    public void onStart() {
    	Log.i(TAG, "onStart");
        super.onStart();

		if (mHelper != null)
		{
			mHelper.onStart(this);
		}
        
		unitySendMessage("IOSCallDataInIcloudUpdated", "commyevolutionsavegame");

		// Update signin status of Google+ account
		unitySendMessage("IOSCallSocialAuthorizationStatusChanged",
				String.format("%s=%d", "gplus", SOCIAL_SIGNIN_STATUS_NOT_CONNECTED));

        // Reapplied here because leaving and re-entering the activity can bring the system bars
        // back.
        hideSystemUI();
        
		facebookAppActivate();
    }

    @Override
    public void onStop() {
    	Log.i(TAG, "onStop");
        super.onStop();

		if (mHelper != null)
		{
			mHelper.onStop();
		}

        // Paired with AppEventsLogger.activateApp in onResume.
        AppEventsLogger.onContextStop();
    }

	@Override
	protected void onPause()
	{
		Log.i(TAG, "onPause");

		super.onPause();

		// Pauses any playing overlay video so that onResume can continue it.
		if(mVideoDialog != null)
			mVideoDialog.pauseVideoPlayback();

		IronSource.onPause(this);
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG, "onResume");

		super.onResume();

		// Runs once per activity instance and forces the Unity player to treat the window as
		// focused on the first resume.
		if (!mStartupHackDone)
		{
			mUnityPlayer.windowFocusChanged(true);
			mStartupHackDone = true;
		}

		if(mVideoDialog != null)
			mVideoDialog.resumeVideoPlayback();

		IronSource.onResume(this);
		AppEventsLogger.activateApp(getApplication());
	}

	/**
	 * GameHelper sees every result first; then the achievements and leaderboard code is handled
	 * here and any other code goes to mGoogleSaver.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

		if (mHelper != null)
			mHelper.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CONNECTED_OP)
		{
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "OP: RESULT_OK");
			} else if (resultCode == RESULT_CANCELED) {
				Log.d(TAG, "OP: RESULT_CANCELED");
			} else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				//the case when we disconnect from G+
				Log.d(TAG, "OP: Resolution was RECONNECT_REQUIRED, so reconnecting.");
				if (mHelper != null)
					mHelper.setSignInCancelled();
				onChangeUser();
			}
		}
		else if (mGoogleSaver != null)
		{
			mGoogleSaver.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.d(TAG, "onWindowFocusChanged, hasFocus: " + hasFocus);

		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
		{
			hideSystemUI();
		}

		// Remember current focus state
		mHasFocus = hasFocus;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// If we have focus (and, hence, are "shown") then hide buttons
		if(mHasFocus) {
			hideSystemUI();
		}
	}

	@Override
    public void onBackPressed() {
    	Log.d(TAG, "onBackPressed");
    	// finish() after the superclass handler ends the activity on back, whatever the superclass
    	// did.
    	super.onBackPressed();

		finish();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");

		// The menu resource is looked up by name at run time, so renaming "main_menu" in resources
		// breaks inflation.
		int menuResource = AppUtility.getResourceIdentifier(this, "main_menu", "menu");

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(menuResource, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected " + item.getItemId());

		// Only the item whose resource name is "exit" is handled here; every other item goes to
		// the superclass.
		int resourceItem = AppUtility.getResourceIdentifier(this, "exit", "id");

		if (item.getItemId() == resourceItem) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds one fixed string pair to the saved state before the superclass writes its own
		// entries.
		if(outState != null) {
			Log.e(TAG, "onSaveInstanceState");
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Passes this activity as every MRGS delegate; the UDID arrives later through the callback
	 * that sets udid.
	 */
	private void initMRGS()
	{
		MainApplication.instance().initMRGS(this, this, this, this, this);
		MRGSDevice.getInstance().getOpenUDID(s -> udid = s);
	}
	
	@Override
	public void onNewContent(int newContentCount) {
		// Unity hears only when the count is positive, and the count itself is not sent.
		if (newContentCount > 0)
		{
			unitySendMessage("IOSCallNewGCContent", "");
		}
	}
	
	public void openShowCase()
	{
		MRGSShowcase.getInstance().showContent();
	}

	public void addMetric(int id, int quantity, int type, int subtype)
	{
		MRGSMetrics.addMetric(id, quantity, type, subtype);
	}

	/**
	 * May be called from the Unity thread, so the MRGS user change is posted to the UI thread.
	 */
	public void registerOrLoginUserWithId(final String id)
	{
		Log.i(TAG, "registerOrLoginUserWithId, userId: " + id);

		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				doRegisterOrLoginUserWithId(id);
			}
		});
	}
	
	private void doRegisterOrLoginUserWithId(String userId)
	{
		Log.i(TAG, "doRegisterOrLoginUserWithId, userId: " + userId);

		// A null or empty id is ignored and the MRGS user is left as it was.
		if (TextUtils.isEmpty(userId))
			return;

		MRGSUsers.getInstance().setUserId(userId);

		String currentUserId = MRGSUsers.getInstance().getCurrentUserId();

		Log.i(TAG, "doRegisterOrLoginUserWithId, current user: " + (currentUserId != null ? currentUserId : "(null)"));
	}
	
	// Communication functions

	private synchronized void unitySendMessage(String methodName, String data)
	{
		Log.d(TAG, "Unity Send Message " + methodName + " data: " + data);
		// Synchronized together with setUnityCallbackClassName: a message either lands in the
		// queue before the flush or is sent after the name is set, so none is lost or reordered.
		if (mUnityCallbackClassName == null)
		{
			mPendingCallbacks.add(new CallbackData(methodName, data));
		}
		else
		{
			doUnitySendMessage(methodName, data);
		}
	}
	
	private void doUnitySendMessage(String methodName, String data)
	{
		// Needs mUnityCallbackClassName to be non-null; unitySendMessage and sendPendingCallbacks
		// call it only after that holds.
		Log.d(TAG, "doUnitySendMessage: " + methodName + ", data: " + data);
		UnityPlayer.UnitySendMessage(mUnityCallbackClassName, methodName, data);
	}
	
	/**
	 * Called only from setUnityCallbackClassName while the lock is held; messages go out in the
	 * order they were queued, and the list is then emptied.
	 */
	private void sendPendingCallbacks()
	{
		for (CallbackData item : mPendingCallbacks)
		{
			doUnitySendMessage(item.MethodName, item.Data);
		}
		
		mPendingCallbacks.clear();
	}
	
	/**
	 * A second call just flushes an empty queue; setting null makes later messages queue again.
	 */
	public synchronized void setUnityCallbackClassName(String unityCallbackClassName)
	{
		mUnityCallbackClassName = unityCallbackClassName;
		sendPendingCallbacks();
	}
	
	// Splash Screen functions

	private void removeSplashScreen()
	{
		Log.i(TAG, "removeSplashScreen");

		// Both parts are null-checked, so calling this when no splash is shown does only the
		// logging; onDestroy and onRetainNonConfigurationInstance depend on that.
		if (mSplashDialog != null)
		{
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
		
		if (mSplashWakeLock != null)
		{
			mSplashWakeLock.release();
			mSplashWakeLock = null;
		}
	}
	
	private void showSplashScreen()
	{
		Log.i(TAG, "showSplashScreen");

		// The wake lock keeps the screen on while the splash is up; both checks make repeated
		// calls leave exactly one lock and one dialog.
		if (mSplashWakeLock == null)
		{
			mSplashWakeLock = AppUtility.newFullWakeLock(this, "MainActivity.showSplashScreen.WakeLock");
			mSplashWakeLock.acquire();
		}

		if (mSplashDialog == null) {


			// The style and layout are found by resource name; the dialog cannot be cancelled, so
			// only removeSplashScreen takes it down.
			int styleResourceId = AppUtility.getResourceIdentifier(this, "SplashScreen", "style");
			int layoutResourceId = AppUtility.getResourceIdentifier(this, "splashscreen", "layout");

			Log.i(TAG, "styleResourceId: " + styleResourceId);
			Log.i(TAG, "layoutResourceId: " + layoutResourceId);

			mSplashDialog = new Dialog(this, styleResourceId);
			mSplashDialog.setContentView(layoutResourceId);
			mSplashDialog.setCancelable(false);
			mSplashDialog.show();
		}
	}

	/**
	 * Unity calls this once its presentation is ready; the splash is removed 500 ms later on the
	 * UI thread.
	 */
	public void onPresentationInitialized()
	{
		Log.i(TAG, "onPresentationInitialized" );

		runOnUiThread(new Runnable() {
		public void run() {

			// The Handler is created inside the UI-thread runnable, so it posts to the main
			// looper.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					removeSplashScreen();
				}
			}, 500);
		}});
	}

	/**
	 * The dialog is removed before the old instance is destroyed, and the returned flag lets the
	 * new onCreate show the splash again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		MyStateSaver saver = new MyStateSaver();

		if (mSplashDialog != null) {
			saver.showSplashScreen = true;

			removeSplashScreen();
		}

		return saver;
	}

	// Video functions
	
	private class VideoCompletion implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// The overlay is removed before Unity is told, so the game resumes with the dialog and
			// its wake lock already gone.
			removeVideoScreen();
			notifyVideoFinished();
		}
	}
	
	/**
	 * Without the patch obb the video is skipped and Unity receives IOSCallPlayMovieFinished at
	 * once, just as if playback had ended.
	 */
	public void playVideo(String id)
	{
		// If the patch file is not available, then
		// play video as if was finished.
		if (!mPatchExists)
		{
			notifyVideoFinished();
			return;
		}
		
		// Free some internal memory
		AppUtility.gc();
		
		// Show modal fullscreen activity block
		int rotation = getScreenRotation();
		showVideoScreen(id, rotation);
	}
	
	private int getScreenRotation()
	{
		return ((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}
	
	private void removeVideoScreen()
	{
		Log.i(TAG, "removeVideoScreen");

		if (mVideoDialog != null)
		{
			mVideoDialog.dismiss();
			mVideoDialog = null;
		}
		
		if (mVideoWakeLock != null)
		{
			mVideoWakeLock.release();
			mVideoWakeLock = null;
		}
	}
	
	private void notifyVideoFinished()
	{
		unitySendMessage("IOSCallPlayMovieFinished", "");
	}
	
	/**
	 * Dialog and wake lock are created on the UI thread; a call made while a video dialog exists
	 * changes nothing.
	 */
	private void showVideoScreen(final String videoId, final int rotation)
	{
		Log.i(TAG, "showVideoScreen");

		final MainActivity activity = this;
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mVideoWakeLock == null)
				{
					mVideoWakeLock = AppUtility.newFullWakeLock(activity, "MainActivity.showVideoScreen.WakeLock");
					mVideoWakeLock.acquire();
				}
				
				if (mVideoDialog == null)
				{
					mVideoDialog = new VideoDialog(activity, new VideoCompletion(), mUseSingleApk, videoId, null, rotation);
					mVideoDialog.setCancelable(true);
					mVideoDialog.show();
				}
			}
		});
	}
	
	// Social functions

	private MRGSAuthentication resolveSocialByName(String name)
	{
		// Returns null for a name MyComStorage does not know, and each caller turns that into an
		// "Invalid network" error for Unity.
		return MyComStorage.getSocial(name);
	}

	/**
	 * A null network counts as not authorized; otherwise the answer is the network's own logged-in
	 * state.
	 */
	private boolean isSocialAuthorized(MRGSAuthentication social)
	{
		if (social == null)
		{
			Log.d(TAG, "isSocialAuthorized MCSocial ");
			return false;
		}

		Log.d(TAG, "isSocialAuthorized " + social.getSocialId());
		return social.isLoggedIn();
	}
	
	/**
	 * Builds the payload for successful social calls; for example ("x", "data", null) gives
	 * {"socialId":"x","data":""}, and a JSON failure returns the empty string.
	 */
	private String formatSocialSuccessResponse(String socialId, String dataKey, String dataValue)
	{
		String json = "";
		
		try
		{
			JSONObject obj = new JSONObject();
			
			obj.put("socialId", socialId);
			obj.put(dataKey, dataValue != null ? dataValue : "");
			
			json = obj.toString();
		}
		catch (Exception e)
		{
			Log.e(TAG, "formatSocialSuccessResponse exception: " + e.toString());
		}
		
		return json;
	}
	
	/**
	 * Error payload with socialId, action and error fields; it is sent under the Unity method
	 * IOSCallNetworkError and not under the action name.
	 */
	private String formatSocialErrorResponse(String socialId, String action, String error)
	{
		String json = "";
		
		try
		{
			JSONObject obj = new JSONObject();
			
			obj.put("socialId", socialId);
			obj.put("action", action);
			obj.put("error", error);
			
			json = obj.toString();
		}
		catch (Exception e)
		{
			Log.e(TAG, "formatSocialErrorResponse exception: " + e.toString());
		}
		
		return json;
	}

	private void unitySendSocialNetworkError(String action, String socialId, String error)
	{
		Log.d(TAG, "unitySendSocialNetworkError " + action + " " + socialId + " " + error);
		unitySendMessage("IOSCallNetworkError", formatSocialErrorResponse(socialId, action, error));
	}

	/**
	 * Sends "true" or "false" as the data field, so a null network reports "false" rather than an
	 * error.
	 */
	private void unitySendSocialAuthorizationStatus(String action, String socialId, MRGSAuthentication social)
	{
		String response = isSocialAuthorized(social) ? "true" : "false";
		unitySendMessage(action, formatSocialSuccessResponse(socialId, "data", response));
	}
	
	/**
	 * When the network is not logged in, the answer comes later from LoginCallback under the same
	 * action name; otherwise the current status is sent at once.
	 */
	public void getSocialAuthorization(final String socialId)
	{
		Log.i(TAG, "getSocialAuthorization: " + socialId);

		final MRGSAuthentication social = resolveSocialByName(socialId);
		final String action = "IOSCallNetworkAuthorization";

		if (social == null)
		{
			unitySendSocialNetworkError(action, socialId, "Invalid network");
			return;
		}

		if (!social.isLoggedIn())
		{
			Log.d(TAG, "getSocialAuthorization " + socialId + " try to login");
			LoginCallback loginCallback = new LoginCallback(socialId);
			social.login(MRGService.getInstance().getCurrentActivity(), loginCallback);
		}
		else
		{
			Log.d(TAG, "getSocialAuthorization " + socialId + " update status");
			unitySendSocialAuthorizationStatus(action, socialId, social);
		}
		return;
	}

	/**
	 * The cached profile is dropped even when the network is unknown or already logged out, so the
	 * next user query loads it again.
	 */
	public void logoutCurrentUser(final String socialId)
	{
		Log.i(TAG, "logoutCurrentUser: " + socialId);

		final MRGSAuthentication social = resolveSocialByName(socialId);

		if ( (social != null) && social.isLoggedIn())
			social.logout();

		mSocialUser.remove(socialId);
	}

	public void getSocialAuthorizationStatus(final String socialId)
	{
		Log.i(TAG, "getSocialAuthorizationStatus: " + socialId);
		unitySendSocialAuthorizationStatus("IOSCallNetworkAuthorizationStatus", socialId, resolveSocialByName(socialId));
	}

	/**
	 * The action name decides what is sent: the token for IOSCallNetworkAccessToken, the secret
	 * for IOSCallNetworkAccessSecret, and the empty string for any other action.
	 */
	private void sendUnitySocialAccessParam(final String action, final String socialId)
	{
		final MRGSAuthentication social = resolveSocialByName(socialId);

		if (social == null)
		{
			unitySendSocialNetworkError(action, socialId, "Invalid network");
			return;
		}

		// On a token error Unity gets a network error for this action.
		social.getAccessToken((accessToken, error) -> {
			if (error != null) {
				Log.d("MRGSAuthentication", "AccessToken error: " + error.getErrorText());
				unitySendSocialNetworkError(action, socialId, error.getErrorText());
			}
			else {
				String result = "";
				if(action.equals("IOSCallNetworkAccessToken"))
					result = accessToken.getAccessToken();
				if(action.equals("IOSCallNetworkAccessSecret"))
					result = accessToken.getTokenSecret();
				unitySendMessage(action, formatSocialSuccessResponse(socialId, "data", result));
				Log.d("MRGSAuthentication", "AccessToken success");
			}});
	}

	public void getSocialAccessToken(final String socialId)
	{
		Log.i(TAG, "getSocialAccessToken: " + socialId);

		sendUnitySocialAccessParam("IOSCallNetworkAccessToken", socialId);
	}

	public void getSocialAccessSecret(final String socialId)
	{
		Log.i(TAG, "getSocialAccessSecret: " + socialId);

		sendUnitySocialAccessParam("IOSCallNetworkAccessSecret", socialId);
	}

	/**
	 * Returns the avatar URL from the user object.
	 */
	private String getUserPictureUrl(MRGSUser user)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int maxPictureWidth = displaymetrics.widthPixels / 3;

		return user.getAvatarUrl();
	}
	
	/**
	 * The action name chooses the field: id, nickname or picture URL; any other action sends an
	 * empty data value.
	 */
	private void sendUnitySocialUserParam(final String action, final String socialId,
			MRGSAuthentication social, MRGSUser user)
	{
		if (social == null)
		{
			unitySendSocialNetworkError(action, socialId, "Invalid network");
			return;
		}

		if (user == null)
		{
			unitySendSocialNetworkError(action, socialId, "Invalid user");
			return;
		}

		String result = "";

		if(action.equals("IOSCallNetworkUserId"))
			result = user.getUserId();
		if(action.equals("IOSCallNetworkUserName"))
			result = user.getNickName();
		if(action.equals("IOSCallNetworkUserPicture"))
			result = getUserPictureUrl(user);

		unitySendMessage(action, formatSocialSuccessResponse(socialId, "data", result));
	}
	
	/**
	 * Answers from mSocialUser when a profile is cached; otherwise CurrentUserProfileCallback
	 * loads it, caches it and then sends the same field.
	 */
	private void getCachedOrLoadSocialCurrentUser(final String action, final String socialId)
	{
		MRGSAuthentication social = resolveSocialByName(socialId);

		if (social == null)
		{
			unitySendSocialNetworkError(action, socialId, "Invalid network");
			return;
		}
		
		MRGSUser user = mSocialUser.get(social.getSocialId());
		
		if (user != null)
		{
			sendUnitySocialUserParam(action, socialId, social, user);
		}
		else
		{
			social.getCurrentUser(new CurrentUserProfileCallback(action, socialId));
		}
	}
	
	/**
	 * These three getters differ only in the action name, which both picks the field and names the
	 * Unity method that receives it.
	 */
	public void getSocialUserId(final String socialId)
	{
		Log.i(TAG, "getSocialUserId: " + socialId);

		getCachedOrLoadSocialCurrentUser("IOSCallNetworkUserId", socialId);
	}

	public void getSocialUserName(final String socialId)
	{
		Log.i(TAG, "getSocialUserName: " + socialId);

		getCachedOrLoadSocialCurrentUser("IOSCallNetworkUserName", socialId);
	}

	public void getSocialUserPicture(final String socialId)
	{
		Log.i(TAG, "getSocialUserPicture: " + socialId);

		getCachedOrLoadSocialCurrentUser("IOSCallNetworkUserPicture", socialId);
	}

	public void getSocialFriendsList(String socialId){
	}

	/**
	 * The dialog is built on the UI thread; the result reaches Unity under IOSCallNetworkSendGift
	 * as a JSON status or as a data object.
	 */
	public void sendFacebookRequest(String objectId, int actionCode, String actionType, String to, String data, String title, String message) {

		Log.i(TAG, "Call facebookSendGift with params: " + objectId + ", " + to + ", " + data + ", " + title + ", " + message);

		final Bundle params = new Bundle();
		params.putString("object_id", objectId);
		params.putString("action_type", "send");
		params.putString("data", data);
		params.putString("title", title);
		params.putString("message", message);
		params.putString("to", to);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				WebDialog.newInstance(MainActivity.this, "", params, 1, new WebDialog.OnCompleteListener() {
					public void onComplete(Bundle values, FacebookException error) {
						JSONObject message = new JSONObject();
						try {
							// An error gives status "error"; a result without a "request" key
							// gives "cancel"; otherwise every other key's value counts as a
							// recipient, so {"request":"9","k1":"a","k2":"b"} becomes
							// {"data":{"requestId":"9","userIds":["a","b"]}}.
							if(values != null)
								Log.d(TAG, values.keySet().toString());
							if (error != null) {
								Log.e(TAG, error.toString());
								message.put(REQUEST_STATUS, REQUEST_ERROR);
							}
							else {
								final String requestId = values.getString("request");
								if (requestId == null) {
									message.put(REQUEST_STATUS, REQUEST_CANCEL);
								} else {
									JSONArray recipients = new JSONArray();
									for (String key : values.keySet()) {
										if (!key.equalsIgnoreCase("request"))
											recipients.put(values.getString(key));
									}
									JSONObject dataResponse = new JSONObject();
									dataResponse.put("requestId", requestId);
									dataResponse.put("userIds", recipients);
									message.put("data", dataResponse);
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
						unitySendMessage("IOSCallNetworkSendGift", message.toString());
					}
				}).show();
			}
		});
	}

	/**
	 * Fetches the pending app requests of the current token and sends their ids to Unity joined by
	 * commas.
	 */
	public void checkFacebookRequest(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GraphRequest requests = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", null, HttpMethod.GET,
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								JSONObject responseObject = response.getJSONObject();

								FacebookRequestError error = response.getError();
								JSONObject message = new JSONObject();
								try {
									// JSONObject.get throws JSONException for a missing "data"
									// key; that is caught below, so Unity then receives an empty
									// object.
									if( (responseObject == null) || (responseObject.get("data") == null) || (error != null) ) {
										message.put(REQUEST_STATUS, REQUEST_ERROR);
									} else {
										JSONArray data = (JSONArray) responseObject.get("data");
										String requestsIds = "";
										// The comma is added only before the second and later ids,
										// so ids "11" and "22" give "11,22".
										for (int i = 0; i < data.length(); i++) {
											JSONObject datum = data.getJSONObject(i);
											requestsIds += requestsIds.length() > 0 ? "," : "";
											requestsIds += datum.getString("id");
										}
										message.put("data", requestsIds);
									}
								} catch (JSONException e) {
									Log.e(TAG, e.toString());
								}
								unitySendMessage("IOSCallNetworkCheckGifts", message.toString());
							}
						});
				requests.executeAsync();
			}
		});
	}

	/**
	 * The request object from the response is forwarded unchanged; status "error" is added when
	 * the call failed or returned no JSON.
	 */
	private void getFacebookRequestData(final String requestId){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GraphRequest requests = new GraphRequest(AccessToken.getCurrentAccessToken(), requestId, null, HttpMethod.GET,
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								JSONObject responseObject = response.getJSONObject();

								FacebookRequestError error = response.getError();
								JSONObject message = new JSONObject();
								if (responseObject != null) {
									message = responseObject;
								}
								try {
									if (error != null || responseObject == null) {
										message.put(REQUEST_STATUS, REQUEST_ERROR);
									}
								} catch (JSONException e) {
									Log.e(TAG, e.toString());
								}
								unitySendMessage("IOSCallNetworkLoadRequest", message.toString());
							}
						});
				requests.executeAsync();
			}
		});
	}

	/**
	 * Deletes one request; the reply always carries the request id in data, and status "error" is
	 * added when the response has no JSON object.
	 */
	private void removeFacebookRequest(final String requestId){
		Log.d(TAG, "Call facebook remove request" + requestId );
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), requestId, null, HttpMethod.DELETE, new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						Log.d(TAG, "Removed request" + response.toString() );
						JSONObject responseObject = response.getJSONObject();
						FacebookRequestError error = response.getError();
						JSONObject message = new JSONObject();
						try {
							message.put("data",requestId);
							if (responseObject == null) {
								message.put(REQUEST_STATUS, REQUEST_ERROR);
							}
						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
						unitySendMessage("IOSCallNetworkDeleteRequest", message.toString());
					}
				});
				request.executeAsync();
			}
		});
	}

	/**
	 * Builds {"socialId":...,"data":[{"id","name","pic"}...]}, falling back from full name to
	 * nickname when the full name is empty.
	 */
	private String formatUserFriendListResponse(String socialId, List<MRGSUser> friends)
	{
		String json = "";

		try
		{
			JSONArray users = new JSONArray();

			for (MRGSUser user : friends)
			{
				String name = user.getFullName();
				if (TextUtils.isEmpty(name))
					name = user.getNickName();

				JSONObject userObj = new JSONObject();
				userObj.put("id", user.getUserId());
				userObj.put("name", name);
				userObj.put("pic", getUserPictureUrl(user));
				users.put(userObj);
			}

			JSONObject obj = new JSONObject();

			obj.put("socialId", socialId);
			obj.put("data", users);

			json = obj.toString();
		}
		catch (Exception e)
		{
			Log.e(TAG, "formatUserFriendListResponse exception: " + e.toString());
		}

		return json;
	}

	public void socialInviteFriends(String socialId, String inviteCaption, String invitePhoto, String inviteMessage)
	{
	}
	
	public void socialPostToWall(String socialId, String message, String postLinkUrl,
			String postLinkName, String postLinkCaption, String postLinkDescription, boolean postLinkPicture )
	{
	}

	public void socialPostToWallSimple(String socialId, String message, String postLinkUrl,
			String postLinkName, String postLinkCaption, String postLinkDescription)
	{
	}

	/**
	 * Reports under the network name that Unity passed, while the status is read from the network
	 * named in the returned credentials.
	 */
	@SuppressWarnings("deprecation")
	private class LoginCallback implements MRGSLoginCallback 
	{
		private String mNetwork;

		public LoginCallback(String network) {
			Log.d(TAG,  "LoginCallback::LoginCallback " + network);
			mNetwork = network;
		}
            
		@Override
		public void onSuccess(MRGSCredentials credentials) {
			Log.d(TAG, "LoginCallback::onSuccess " + mNetwork);
			MRGSAuthentication social = MyComStorage.getSocial(credentials.getSocialId());
			unitySendSocialAuthorizationStatus("IOSCallNetworkAuthorization", mNetwork, social);
		}

		@Override
		public void onError(MRGSError error) {
			Log.d(TAG, "LoginCallback::onError " + mNetwork + " desc = " + error.getErrorText());
			unitySendSocialNetworkError("IOSCallNetworkAuthorization", mNetwork, error.getErrorText());
		}
	}
	
	/**
	 * Caches the loaded profile under the network name from Unity before replying, so later
	 * queries for that name can be answered from mSocialUser.
	 */
	@SuppressWarnings("deprecation")
	private class CurrentUserProfileCallback implements MRGSAuthentication.UserCallback
	{
		private String mNetwork;
		private String mAction;
		
		public CurrentUserProfileCallback(String action, String network)
		{
			mAction = action;
			mNetwork = network;
		}
		
		@Override
		public void onSuccess(MRGSUser user)
		{
			mSocialUser.put(mNetwork, user);
			sendUnitySocialUserParam(mAction, mNetwork, resolveSocialByName(mNetwork), user);
		}
		
		@Override
		public void onError(MRGSError error)
		{
			unitySendSocialNetworkError(mAction, mNetwork, error.getErrorText());
		}
	}
	
	/**
	 * Each method logs one fixed Facebook app event through a new AppEventsLogger.
	 */
	public void facebookRegistrationComplete()
	{
		Log.i(TAG, "facebookRegistrationComplete");
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
	    logger.logEvent("fb_mobile_complete_registration");
	    Log.i(TAG, "facebookRegistrationComplete: succeeded");
	}

	public void facebookTutorialComplete()
	{
		Log.i(TAG, "facebookTutorialComplete");
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logEvent("fb_mobile_tutorial_completion");
		Log.i(TAG, "facebookRegistrationComplete: succeeded");
	}
	
	private void facebookAppActivate()
	{
		Log.i(TAG, "facebookAppActivate");
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
	    logger.logEvent("fb_mobile_activate_app");
	    Log.i(TAG, "facebookAppActivate: succeeded");
	}
	
	/**
	 * Uses priceValue and the currency of locale; this overload takes no field from the resolve
	 * step.
	 */
	private void facebookPurchaseComplete(PriceAndCurrency priceAndCurrency)
	{
		Log.i(TAG, "facebookPurchaseComplete");
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logPurchase(new BigDecimal(priceAndCurrency.priceValue), Currency.getInstance(priceAndCurrency.locale));
	    Log.i(TAG, "facebookPurchaseComplete: succeeded");
	}

	private void facebookPurchaseComplete(MRGSBillingProduct item)
	{
		Log.i(TAG, "facebookPurchaseComplete");
		// A null product logs nothing to Facebook.
		if (item == null) {return;}
		
		String currencyCode = item.getCurrency();
        long microPrice = 0;
        Object priceMicros = item.getPriceMicros();
        try {
            if (priceMicros instanceof Integer) {
                microPrice = (Integer) priceMicros;
            } else if (priceMicros instanceof Long) {
                microPrice = (Long) priceMicros;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Converts micros to units: 4990000 micros give 4.99. An Integer or a Long is kept as a
        // long, so 3000000000 micros give 3000. Any other type leaves the price at
        // 0.
        double priceValue = (double) microPrice / 1000000;
        Log.i(TAG, "facebookPurchaseComplete, " + "currencyCode: " + currencyCode + ", priceValue: " + priceValue);
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		// Currency.getInstance needs getCurrency to be a valid ISO 4217 code.
		logger.logPurchase(new BigDecimal(priceValue), Currency.getInstance(currencyCode));
	    Log.i(TAG, "facebookPurchaseComplete: succeeded");
	}

	/**
	 * When not signed in, sign-in starts and the pending flag makes onSignInSucceeded open the
	 * screen afterwards; with no GameHelper the call does nothing.
	 */
	public void showAchievements() {
		Log.i(TAG, "showAchievements");

		if(mHelper != null) {
			if (mHelper.isSignedIn())
				doShowAchievements();
			else {
				mHelper.beginUserInitiatedSignIn();
				mPendingShowAchievements = true;
			}
		}
	}

	public void showLeaderboard() {

		Log.i(TAG, "showLeaderboard");

		if(mHelper != null) {
			if (mHelper.isSignedIn())
				doShowLeaderboard();
			else {
				mHelper.beginUserInitiatedSignIn();
				mPendingShowLeaderboard = true;
			}
		}
	}

	/**
	 * The sign-in check is repeated on the UI thread because the state can change between posting
	 * and running; any failure is logged and dropped.
	 */
	private void doShowAchievements()
	{
		Log.i(TAG, "doShowAchievements");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				Log.i(TAG, "doShowAchievements.run()");
				try
				{
					if ((mHelper != null) && (mHelper.isSignedIn()))
					{
						startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_CONNECTED_OP);
					}
				}
				catch(Throwable ex)
				{
					Log.e(TAG, "doShowAchievements exception", ex);
				}
			}
		});
	}
	
	private void doShowLeaderboard()
	{
		Log.i(TAG, "doShowLeaderboard");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				Log.i(TAG, "doShowLeaderboard.run()");
				try{
					if ((mHelper != null) && (mHelper.isSignedIn()))
					{
						startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), leaderboardID), REQUEST_CONNECTED_OP);
					}
				}
				catch(Throwable ex)
				{
					Log.e(TAG, "doShowLeaderboard exception", ex);
				}
			}
		});
	}

	/**
	 * Increment adds one step, and Reset sets the step count back to zero.
	 */
	private void doInvokeAchOperation(AchOperations op, String achId)
	{
		if (mHelper == null)
			return;

		Log.i(TAG, "doInvokeAchOperation: " + op + ", achId: " + achId);

		switch (op)
		{
			case Unlock:
				Games.Achievements.unlock(mHelper.getApiClient(), achId);
				break;
			case Increment:
				Games.Achievements.increment(mHelper.getApiClient(), achId, 1);
				break;
			case Reset:
				Games.Achievements.setSteps(mHelper.getApiClient(), achId, 0);
				break;
		}
	}

	/**
	 * Replays queued achievement operations in order, empties the queue, then opens the
	 * achievements screen if a sign-in was started for it.
	 */
	private void doPendingAchOperations()
	{
		for (AchOperationData item : mPendingAchOps)
			doInvokeAchOperation(item.OpId, item.AchId);

		mPendingAchOps.clear();

		if (mPendingShowAchievements)
		{
			doShowAchievements();
			mPendingShowAchievements = false;
		}
	}

	private void doPendingLeadboardOperations(){
		if (mPendingShowLeaderboard)
		{
			doShowLeaderboard();
			mPendingShowLeaderboard = false;
		}
	}
	
	/**
	 * While not signed in, the operation is discarded.
	 */
	private void invokeAchOperation(AchOperations op, String achId)
	{
		if (mHelper == null || !mHelper.isSignedIn())
		{
			return;
		}

		doInvokeAchOperation(op, achId);
	}
	
	public void unlockAchievement(String achId)
	{
		Log.i(TAG, "unlockAchievement, id: " + achId);

		invokeAchOperation(AchOperations.Unlock, achId);
	}
	
	public void incrementAchievement(String achId)
	{
		Log.i(TAG, "incrementAchievement, id: " + achId);

		invokeAchOperation(AchOperations.Increment, achId);
	}
	
	public void resetAchievement(String achId)
	{
		Log.i(TAG, "resetAchievement, id: " + achId);

		invokeAchOperation(AchOperations.Reset, achId);
	}
	
	public void submitScore(long score)
	{
		Log.i(TAG, "submitScore");
		// Scores sent while signed out are discarded.
		if (mHelper == null || !mHelper.isSignedIn())
			{
				return;
			}
		Games.Leaderboards.submitScore(mHelper.getApiClient(), leaderboardID, score);
	}

	public void getProductsInfo(String products)
	{
		Log.i(TAG, "getProductsInfo: " + products);

		MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();

		// Ids are separated by "|||", so "a|||b" asks for "a" and "b", both registered as
		// "noncons".
		ArrayList<String> result = new ArrayList<String>(Arrays.asList(products.split("\\|\\|\\|")));

		request.add(result, "noncons");
		
		MRGSBilling.getInstance().requestProductsInfo(request);
	}
	
	public void buyProduct(String product)
	{
		Log.i(TAG, "buyProduct: " + product);

		MRGSBilling.getInstance().buyItem(product);
		// The time is taken after buyItem has been called.
		mBuyTiming = System.currentTimeMillis();
	}
	
	/**
	 * The statistics string is parsed and thrown away; a malformed string is only logged.
	 */
	public void closePayment(String statString)
	{
		Log.i(TAG, "closePayment: " + statString);

		try
		{
			new JSONObject(statString);
		}
		catch (Exception e)
		{
			Log.e(TAG, "closePayment exception: " +  e.toString());
			e.printStackTrace();
		}
	}
	
	public void restoreTransaction()
	{
		Log.i(TAG, "restoreTransaction");
		MRGSBilling.getInstance().restoreTransaction();		
	}
	/**
	 * Serializes a purchase for Unity with a fixed "noncons" type and an empty purchaseToken; if a
	 * put fails, the fields added so far are still returned.
	 */
	@SuppressWarnings("deprecation")
	public JSONObject MRGSBankPurchaseResultToJSON(MRGSBillingEntities.MRGSBankPurchaseResult result){
		JSONObject objectResult = new JSONObject();
		MRGSBillingProduct product = result.getPurchaseItem();

		try {
			objectResult.put("sku", product.getSku());
			objectResult.put("price", product.getPrice());
			objectResult.put("type", "noncons");
			objectResult.put("title", product.getTitle());
			objectResult.put("description", product.getDescription());
			objectResult.put("transactionId", result.getTransaction().getTransactionId());
			objectResult.put("purchaseToken", "");
			objectResult.put("developerPayload", result.getDeveloperPayload());
			objectResult.put("userId", MRGSUsers.getInstance().getCurrentUserId());
		} catch (JSONException e) {
			MRGSLog.error("Fail to serialize to JSON MRGSPurchaseItem: " + this.toString());
		}
		return objectResult;
	}
	
	/**
	 * Example: a price "$4.99" with currency "USD" resolves to price "4.99", and the currency
	 * field is overwritten by the product's code, giving
	 * "productIdentifier=sku1|localizedCurrencyCode=USD|price=4.99"; entries are joined by "|||".
	 */
	@Override
	public void onReceiveProductsResponse(MRGSBillingEntities.MRGSBankProductsResponse response) {
		Log.i(TAG, "loadProductsDidFinished: " + response.getValidItems().size());
		String resultProducts = "";
		for (MRGSBillingProduct item : response.getValidItems()) {
			Log.i(TAG, "loadProductsDidFinished, item.sku: " + item.getSku() + ", item.price: " + item.getPrice());

			PriceAndCurrency priceAndCurrency = new PriceAndCurrency(item.getPrice(), null);
			priceAndCurrency.resolve();

			PriceAndCurrency priceAndCurrencyMRGS = new PriceAndCurrency(item.getPrice(), null);
			priceAndCurrencyMRGS.resolve();
			priceAndCurrencyMRGS.setCurrency(item.getCurrency());

			String priceAndCurrencyStr = String.format("productIdentifier=%s|localizedCurrencyCode=%s|price=%s",
					item.getSku(), priceAndCurrencyMRGS.currency, priceAndCurrency.price);
			// The separator is skipped before the first entry, so there is no leading "|||"; with
			// no valid items Unity receives an empty string.
			String separator = resultProducts.isEmpty() ? "" : "|||";
			resultProducts = resultProducts + separator + priceAndCurrencyStr;
		}
		unitySendMessage("IOSCallLoadingPaymentsResponce", resultProducts);
	}

	@Override
	public void onReceiveSuccessfulPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
		Log.i(TAG, "purchaseComplete, item.sku: " + result.getPurchaseItem().getSku() + ", item.price: " + result.getPurchaseItem().getPrice());

		PriceAndCurrency priceAndCurrency = new PriceAndCurrency(result.getPurchaseItem().getPrice(), null);
		priceAndCurrency.resolve();
		// The Facebook purchase event is logged before Unity is told.
		facebookPurchaseComplete(result.getPurchaseItem());

		JSONObject param = MRGSBankPurchaseResultToJSON(result);

		try {
			// JSONObject drops a key whose value was put as null, so opt returns null and an empty
			// transactionId is written to keep the field present.
			if (param.opt("transactionId") == null) {
				param.put("transactionId", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The message is the SKU and the JSON joined by "|||", for example "sku1|||{...}".
		unitySendMessage("IOSCallPaymentSuccessful", String.format("%s|||%s",
				result.getPurchaseItem().getSku(), param.toString()));
	}

	@Override
	public void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {

	}

	@Override
	public void onReceiveFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
		unitySendMessage("IOSCallPaymentFailed", result.getError().getErrorText());
	}
	@Override
	public void onReceiveCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {

	}

	@Override
	public void onTransactionsRestoreCompleted() {

	}

	@Override
	public void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse error) {
	}

	public int getAdmanStatus(){
		return 0;
	}
	
	/**
	 * Creates MRGS advertising only when none exists yet; failures are printed and ignored.
	 */
	public void initAdman(String key)
	{
		Log.i(TAG, "initAdman: " + key);

		runOnUiThread(new Runnable() {
			public void run() {
				try{
					MRGSAdvert advertising = MRGSAdvertisingFactory.getMRGSAdvertising();
					if (advertising == null)
					{
						MRGSAdvertisingFactory.createMRGSAdvertising(false);
					}
				} catch(Exception e){e.printStackTrace();}
			}
			});

	}
	
	/**
	 * Replaces the load delegate set in onCreate with one that reports loaded banners to Unity;
	 * once an ad closes, the show delegate calls this method again, which re-registers both
	 * delegates and loads the next ad.
	 */
	public void admanStartShow()
	{
		Log.i(TAG, "admanStartShow");

		runOnUiThread(new Runnable() {
			public void run() {
				final MRGSAdvert advertising = MRGSAdvertisingFactory.getMRGSAdvertising();
				if (advertising == null)
					return;

				advertising.setLoadDelegate(new MRGSAdvert.LoadDelegate()
				{
					@Override
					public void onAdvertisingLoaded()
					{
						Log.d(TAG, "MRGSAdvertising is loaded");
						unitySendMessage("IOSCallAdmanLoadBannersDidFinished", Boolean.toString(true));
					}

					@Override
					public void onAdvertisingLoadingError()
					{
						Log.d(TAG, "MRGSAdvertising load error");
					}
				});
				advertising.setShowDelegate(new MRGSAdvert.ShowDelegate()
				{
					@Override
					public void onAdvertisingFinished(boolean completed)
					{
						Log.d(TAG, "MRGSAdvertising is closed");
						admanStartShow();
					}
				});
				advertising.loadContent();


			}});
	}
	
	/**
	 * Shows whatever content is loaded; it does nothing when no advertising object exists.
	 */
	public void admanShow()
	{
		Log.i(TAG, "admanShow");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MRGSAdvert advertising = MRGSAdvertisingFactory.getMRGSAdvertising();
				if (advertising == null)
					return;

				advertising.showContent();
			}
		});
	}
	
	public void admanStopShow()
	{
		Log.i(TAG, "admanStopShow");
	}
	
	private void InstallIAPPackage()
	{
	}
	
	public void completeAdManLazyInit()
	{
		Log.i(TAG, "completeAdManLazyInit");
	}
	
	/**
	 * Synchronized like unitySendMessage, so buffered items go out in arrival order and the list
	 * is emptied afterwards.
	 */
	public synchronized void sendAllServerData()
	{
		for (String item : mServerDataList)
		{
			unitySendMessage("IOSCallBonusesFromMRGS", item);
		}
		
		mServerDataList.clear();
	}
	
	/**
	 * From now on each new result is sent as soon as it arrives, and anything buffered earlier is
	 * flushed here.
	 */
	public void setIsReadyServerData()
	{
		Log.i(TAG, "setIsReadyServerData");

		mIsReadyServerData = true;
		sendAllServerData();
	}
	
	public void setBonusInformerData(String data)
	{
		Log.i(TAG, "setBonusInformerData: " + data);

		MRGSServerData.getInstance().bonusInformer(data);
	}

	/**
	 * Runs on the UI thread and locks the activity, the same monitor that sendAllServerData uses,
	 * so adding and flushing cannot interleave.
	 */
	@Override
	public void loadServerDataDidFinished(final MRGSMap result)
	{
		runOnUiThread(new Runnable(){
		public void run() {		
			synchronized (MainActivity.this)
			{
				mServerDataList.add(MRGSJson.stringWithMap(result));
	
				if (mIsReadyServerData)
				{
					sendAllServerData();
				}
			}
		}});
	}
	
	@Override
	public void loadPromoBannersDidFinished(MRGSMap result)
	{
		Log.i(TAG, "loadPromoBannersDidFinished");
	}

	/**
	 * Each id is followed by ";", so ids 5 and 7 give "5;7;", and no pushes give the empty string.
	 */
	public void getNotificationList()
	{
		Log.i(TAG, "getNotificationList");

		MRGSNotificationCenter notificationCenter = MRGSNotificationCenter.getInstance();

		String resultStr = "";

		for (MRGSPushNotification notification : notificationCenter.getAllLocalPushes())
		{
			String pushNotificationKey = String.format("%s;", notification.getId());
			resultStr = resultStr + pushNotificationKey;
		}

		unitySendMessage("IOSCallNotificationList", resultStr);
	}

	/**
	 * Fire time is MRGS server time plus the delay, so a delay of 60 at time 1000 gives 1060; a
	 * non-numeric id is logged and nothing is scheduled.
	 */
	public void showLocalPush(String text, String notificationId, int fireSeconds)
	{
		Log.i(TAG, "showLocalPush, message: " + text + ", notificationId: " + notificationId + ", afterSeconds: " + fireSeconds);
		try {
			MRGSPushNotification notification =
					MRGSPushNotification.create(text, Integer.parseInt(notificationId), (MRGS.timeUnix() + fireSeconds));
			MRGSNotificationCenter.getInstance().addLocalPush(notification);
		}
		catch (NumberFormatException e)
		{
			Log.e(TAG, "Invalid notificationId format");
		}
	}

	/**
	 * The id string must parse as an int; otherwise the error is logged and nothing is removed.
	 */
	public void cancelLocalPush(String notificationId)
	{
		Log.i(TAG, "cancelLocalPush, notificationId: " + notificationId );
		try {
			MRGSNotificationCenter.getInstance().removeLocalPush(Integer.parseInt(notificationId));
		}
		catch (NumberFormatException e)
		{
			Log.e(TAG, "Invalid notificationId format");
		}
	}

	@Override
	public void clickOnNotification(int notifyId, String title, String msg, MRGSMap map, boolean isLocal)
	{
		Log.i(TAG, "clickOnNotification");
		Log.i(TAG, "title = " + title);
		Log.i(TAG, "msg = " + msg);
		Log.i(TAG, "notifyId = " + notifyId);
		Log.i(TAG, "isLocal = " + isLocal);
		// Tapping a notification forces focus on the Unity player, the same step onResume takes on
		// the first resume.
		mUnityPlayer.windowFocusChanged(true);
	}

	@Override
	public void receivedNotification(int notifyId, String title, String msg, MRGSMap map, boolean isLocal)
	{
		Log.i(TAG, "receivedNotification");
		Log.i(TAG, "title = " + title);
		Log.i(TAG, "msg = " + msg);
		Log.i(TAG, "notifyId = " + notifyId);
		Log.i(TAG, "isLocal = " + isLocal);

		// Every notification this app is showing is cleared once one is received.
		NotificationManager androidNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);

		if (androidNotificationManager != null)
		{
			androidNotificationManager.cancelAll();
		}
	}

	public class RateWindowParameters
	{
		public String rateUrl;
		public String localizationAlert;
		public String localizationFeedback;
		public boolean showFeedback;
		
		public RateWindowParameters(String locRate, String locAlert, String locFeedback, boolean isFeedback)
		{
			rateUrl = locRate;
			localizationAlert = locAlert;
			localizationFeedback = locFeedback;
			showFeedback = isFeedback;
		}
	}

	private void doShowRateItWindow(RateWindowParameters params)
	{
	
	}
	
	public void showRateItWindow(String locRate, String locAlert, String locFeedback, boolean isFeedback)
	{
		Log.i(TAG, "showRateItWindow, rateUrl: " + locRate + ", localizationAlert: " + locAlert + ", localizationFeedback: " + locFeedback + ", isShowFeedback: " + isFeedback);

		// The parameters are captured in a final holder so the UI-thread runnable can use them.
		final RateWindowParameters params = new RateWindowParameters(locRate, locAlert, locFeedback, isFeedback);
		runOnUiThread(new Runnable() {
			public void run() {
				doShowRateItWindow(params);
			}});
	}

	/**
	 * Reports the not-connected code when GameHelper was never created.
	 */
	public int getGplusAuthorizationStatus()
	{
		if (mHelper == null)
		{
			return SOCIAL_SIGNIN_STATUS_NOT_CONNECTED;
		}
		else
		{
			return mHelper.isSignedIn() ? SOCIAL_SIGNIN_STATUS_CONNECTED : SOCIAL_SIGNIN_STATUS_NOT_CONNECTED;
		}
	}

	public void getGplusAuthorization()
	{
		if (mHelper == null) return;
		
		mHelper.beginUserInitiatedSignIn();
	}

	public class FeedbackWindowParameters
	{
		public String localization;
		public boolean isSubject;

		public FeedbackWindowParameters(String locFeedback, boolean isSubj)
		{
			localization = locFeedback;
			isSubject = isSubj;
		}
	}

	/**
	 * Uses the listener created in onCreate, so it must not be called before onCreate.
	 */
	public boolean isVideoAdAvailable()
	{
		Log.i(TAG, "isVideoAdAvailable");
		return mRewardVideoListener.isVideoAvailable();
	}

	public void showVideoAd()
	{
		Log.i(TAG, "showVideoAd");

		runOnUiThread(new Runnable() {
			public void run() {
				mRewardVideoListener.showVideoAd();
			}});
	}
	
	public void doShowFeedbackWindow(FeedbackWindowParameters params)
	{
	}
	
	public void showFeedbackWindow(String locFeedback, boolean isSubj)
	{
		Log.i(TAG, "showFeedbackWindow, localization: " + locFeedback + ", isSubject: " + isSubj);

		final FeedbackWindowParameters params = new FeedbackWindowParameters(locFeedback, isSubj);
		runOnUiThread(new Runnable() {
		public void run() {
		doShowFeedbackWindow(params);
		}});
	}

	/**
	 * The request and the load flag are both needed; whichever of admanFullscreen or
	 * onAdvertisingLoaded comes second triggers the show.
	 */
	public void admanFullscreen()
	{
		admanFullscreenRequested = true;
		admanFullscreenTryShow();
	}

	public void admanFullscreenTryShow()
	{
		if (admanFullscreenRequested && admanFullscreenLoaded)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Any failure, including a missing advertising object, is swallowed so that a
					// show attempt cannot crash the UI thread.
					try
					{
						MRGSAdvert advertising = MRGSAdvertisingFactory.getMRGSAdvertising();
						advertising.showContent();
					}
					catch (Exception e)
					{
					}
				}
			});
		}
	}
	
	public void showMyComSupport()
	{
		Log.i(TAG, "showMyComSupport");
		runOnUiThread(new Runnable() {
			public void run() {
				// MRGSMyGamesSupport is shown after the platform checks for any platform value.
				String platform = AppUtility.getPlatform(getApplicationContext());
				// Implement Amazon suppost
				if (platform.equals("amazon")) {}
				// Implement Samsung support
				else if (platform.equals("samsung")) {}
				// Show default MyGames support
				MRGSMyGamesSupport.getInstance().show(MRGService.getInstance().getCurrentActivity());
			}});
	}
	
	public void checkMyComSupportTickets()
	{
		Log.i(TAG, "checkMyComSupportTickets");
		runOnUiThread(new Runnable() {
			public void run() {
			}});
	}

	/**
	 * Returns false and sends Unity back to the start menu only when the name changed after the
	 * first run; for example, going from "A" to "" after reconnect-required sends "restart" and
	 * then "gplus=0".
	 */
	private boolean onChangeUser()
	{
		String thisAccountName = "";
		try
		{
			// If the name cannot be read, for example while disconnected, it stays "", which
			// counts as a change from a non-empty name.
			thisAccountName = Plus.AccountApi.getAccountName(mHelper.getApiClient());
		}
		catch(Throwable ex){}

		Log.d(TAG, "onChangeUser from '" + mAccountName + "' to '" + thisAccountName + "'");

		boolean isSameAccount = true;
		// Send Unity back to the start menu,
		// if account name was changed
		if (!thisAccountName.equals(mAccountName) && !mFirstRun)
		{
			// Pending screens belong to the old account, so they are dropped before the restart.
			mPendingShowAchievements = false;
			mPendingShowLeaderboard = false;

			isSameAccount = false;
			mAccountName = thisAccountName;

			runOnUiThread(new Runnable() {
				public void run() {
					Log.d(TAG, "UnityQuit Unity before start new activity");
					unitySendMessage("IOSCallGotoStartMenu", "restart");
					Log.d(TAG, "UnityQuit Unity after start new activity");
					// The runnable reads mAccountName when it runs on the UI thread, not when it
					// was posted.
					if(mAccountName.equals(""))
					{
						unitySendMessage("IOSCallSocialAuthorizationStatusChanged",
								String.format("%s=%d", "gplus", SOCIAL_SIGNIN_STATUS_NOT_CONNECTED));
					}
				}
			});
		}
		mAccountName = thisAccountName;
		mFirstRun = false;
		return isSameAccount;
	}

	/**
	 * An empty account means no stored user; onSignInFailed writes that on a first-run failure.
	 */
	void saveLastUser(String account)
	{
		// commit() writes synchronously before returning.
		SharedPreferences sp = getSharedPreferences(evolitionSharedPref, MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(keyLastAccountUsed,account);
		spe.commit();
		Log.d(TAG, "Save last user, account " + account);
	}

	String loadLastUser()
	{
		SharedPreferences sp = getSharedPreferences(evolitionSharedPref, MODE_PRIVATE);
		// Returns "" when nothing was saved yet.
		String account = sp.getString(keyLastAccountUsed, "");
		Log.d(TAG, "Load last user, account " + account);
		return account;
	}

	abstract class LoggedInCallback
	{
		public abstract void onCompleted(boolean success);
	}
	
	private enum AchOperations { Unlock, Increment, Reset }

	private class AchOperationData
	{
		public AchOperations OpId;
		public String AchId;
	}

	/**
	 * mGoogleSaver is created only on the "google" billing path in onCreate.
	 */
	public UnityRequestsStub getRequestsStub()
	{
		return mGoogleSaver.getRequestsStub();
	}
	
	/**
	 * Queued Unity message, holding the method name and its payload.
	 */
	class CallbackData{
		public CallbackData(String name,String data) { MethodName = name;Data = data; }
		public String MethodName;
		public String Data;
    }

	/**
	 * On a first-run failure the stored account is cleared; the stored name then becomes the
	 * baseline, so if "A" was stored and a later sign-in gives "B", onChangeUser reports a switch.
	 */
	@Override
    public void onSignInFailed(boolean firstRun)
	{
		Log.d(TAG, "onSignInFailed");
		
		if (firstRun) saveLastUser("");
		mAccountName = loadLastUser();
		mFirstRun = false;
		unitySendMessage("IOSCallSocialAuthorizationStatusChanged",
				String.format("%s=%d", "gplus", SOCIAL_SIGNIN_STATUS_NOT_CONNECTED));
	}

	/**
	 * The name is saved before onChangeUser; the save-data wrapper, pending operations and
	 * save-update message run only for the same account or the first sign-in, because a switch
	 * restarts Unity instead.
	 */
	@Override
    public void onSignInSucceeded()
	{
        try {
            String thisAccountName = Plus.AccountApi.getAccountName(mHelper.getApiClient());
            Log.d(TAG, "onSignInSucceeded accountName is '" + thisAccountName + "'");
            // MUST SAVE NEW USER or process a change!
            saveLastUser(thisAccountName);
            if(onChangeUser())
            {
                mGoogleSaver.createGoogleApiWrapper(new DriveChangeCallback() {
                    @Override
                    public void onFileChanged(String result) {
                        unitySendMessage("IOSCallDataInIcloudUpdated", result);
                    }
                });
                doPendingAchOperations();
				doPendingLeadboardOperations();
				unitySendMessage("IOSCallDataInIcloudUpdated", "commyevolutionsavegame");	
            }

            // Update signin status of Google+ account
            unitySendMessage("IOSCallSocialAuthorizationStatusChanged",
                    String.format("%s=%d", "gplus", SOCIAL_SIGNIN_STATUS_CONNECTED));

			// Links the Google account to MRGS storage; both callbacks are empty.
			mMyComStorage.linkSocial("GooglePlus", new MyComStorage.LinkCallback() {
				@Override
				public void onLink(String s) {
				}

				@Override
				public void onError(String s, String s1, int i) {
				}
			});
		
        } catch(Throwable ex){
            // Any failure clears the account name, disconnects the client and reports a failed,
            // non-first-run sign-in.
            Log.d(TAG, "onSignInSucceeded exception");
            Log.d(TAG, ex.toString());
            ex.printStackTrace();
            mAccountName = "";
            mHelper.disconnect();
            // Update signin status of Google+ account

            onSignInFailed(false);
        }
    }
	
	/**
	 * Splits a localized price string into its digit part and its other characters.
	 */
	private class PriceAndCurrency
	{
		public String priceAndCurrencyStr;
		public Locale locale;
		public double priceValue;
		public String currency;
		public String price;

		public PriceAndCurrency() {}

		public PriceAndCurrency(String priceAndCurrencyStr, Locale locale) {
			this.priceAndCurrencyStr = priceAndCurrencyStr;
			this.locale = locale;
		}

		public void setCurrency(String currency)
		{
			this.currency=currency;
		}


		/**
		 * Digits go to price, and '.' or ',' right after a digit stays in price; for "12,50 EUR"
		 * price becomes "12,50" and currency " EUR", keeping the space.
		 */
		public void resolve()
		{
			String curr = "";
			String price = "";

			boolean hadDigits = false;

			for (int i = 0; i < priceAndCurrencyStr.length(); i++)
			{
				char curChar = priceAndCurrencyStr.charAt(i);

				if (Character.isDigit(curChar))
				{
					price += curChar;
					hadDigits = true;
				}
				else
				{
					if (hadDigits)
					{
						// separators right after digits belong to the price
						if ((curChar != '.') && (curChar != ','))
						{
							curr += curChar;
							hadDigits = false;
						}
						else
							price += curChar;
					}
					else
					{
						// Before any digit, or after currency text, every non-digit including '.'
						// and ',' goes to the currency, so ".5" gives currency "." and price "5".
						curr += curChar;
						hadDigits = false;
					}
				}
			}

			this.currency = curr;
			this.price = price;
		}
	}

	/**
	 * Reached through the delegate set in onCreate; it shows the ad if admanFullscreen has already
	 * asked for one.
	 */
	@Override
	public void onAdvertisingLoaded() {
		admanFullscreenLoaded = true;
		admanFullscreenTryShow();
	}

	@Override
	public void onAdvertisingLoadingError() {

	}

	private boolean admanFullscreenRequested;
	private boolean admanFullscreenLoaded;

	public int getPackageVersionCode()
	{
		return AppUtility.getPackageVersionCode(getApplicationContext());
	}

	public boolean shouldShowAdsPrefs(){
		return MRGSDidomiController.isAdsPreferencesEnabled();
	}


	public void showAdsPrefs(){
		MRGSDidomiController.showPreferences();
	}


	public boolean shouldShowCCPAButton(){
		return MRGSGDPR.getInstance().shouldShowCCPAButton(MRGService.getInstance().getCurrentActivity());
	}


	/**
	 * Opt-out is passed as 0 and opt-in as 1.
	 */
	public void setUserChangedCCPAPrefrences(boolean isOptOut){
		MRGSGDPR.getInstance().setUserChangedCCPAPreferences(MRGService.getInstance().getCurrentActivity(), isOptOut ? 0 : 1);
	}


	/**
	 * Returns true when the stored preference is 0, the same value setUserChangedCCPAPrefrences
	 * writes for opt-out.
	 */
	public boolean getCurrentCCPAUserPrefrences(){
		return MRGSGDPR.getInstance().getCurrentCCPAUserPreference(MRGService.getInstance().getCurrentActivity()) == 0;
	}
}

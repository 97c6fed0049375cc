/*
 * Hosts a full-screen WebView application and connects it to native playback, audio focus, a media
 * session and remote keys. A subclass sets the server URL and loading-image flag, then calls
 * initializeApp from its onCreate. That call builds the view, registers MekBaseJSInterface, loads
 * the URL, calls checkServer, requests audio focus and creates the IPlatform object that receives
 * lifecycle callbacks. Messages to the page, such as video states, second-screen joins and log
 * lines, are javascript: URLs loaded on the UI thread. dispatchKeyEvent takes every key and routes
 * it to MekBaseKeyEvents for whichever web view is visible.
 */
package com.quatano.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatano.common.android.bridge.PlatformBridge;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.businessobjects.media.VideoContentItem;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.media.IPlayer;
import com.quatano.common.android.platform.IPlatform;
import com.quatano.common.android.platform.PlatformAndroidTV;
import com.quatano.common.android.platform.PlatformFireTV;

public abstract class MekBaseActivity extends Activity {

	private static final String TAG = MekBaseActivity.class.getSimpleName();
	/**
	 * Read and written only through setSurvey and hasSurvey.
	 */
	boolean survey;

	/**
	 * Null until initializeApp runs initialisePlatform; onStart and the other lifecycle overrides
	 * call it without a check, so initializeApp must run during the subclass's onCreate.
	 */
	private IPlatform platform;

	/**
	 * Checks if is use iMA extension.
	 *
	 * @return true, if is use iMA extension
	 */
	public boolean getUseIMAExtension() {
		return useIMAExtension;
	}

	public void setUseIMAExtension(boolean useIMAExtension) {
		this.useIMAExtension = useIMAExtension;
	}

	/** The use iMA extension. */
	private boolean useIMAExtension = false;

	/** The server url. */
	protected String serverUrl = "";

	/** The web view. */
	protected WebView webView;

	/** The javascript interface. */
	protected MekBaseJSInterface javaScriptInterface;

	/** The image view. */
	private ImageView imageView;

	/** The audio manager. */
	private AudioManager audioManager;

	/**
	 * Rebuilt on the main looper by every getAudioFocus call. On the first initializeApp,
	 * initialisePlatform still passes null, because the posted message is handled only after
	 * onCreate returns. The platform gets the session later through setMediaSession, and only when
	 * ClientManager.isAndroidDevice() is true.
	 */
	private MediaSession mediaSession;

	/** The application context. */
	private static Context applicationContext;

	/** The enable loading image. */
	private boolean enableLoadingImage = true;

	/** The JavaScript player object that receives video events. */
	private String usedJavaScriptPlayer = "ExoPlayer";

	/**
	 * Non-null only while a window opened by page script is shown; the back key tears it down and
	 * clears it.
	 */
	WebView popupWebView;

	/** The Signal R session id. */
	private static String signalRSessionID;

	/**
	 * Gets the platform.
	 *
	 * @return the platform
	 */
	public IPlatform getPlatform() {
		return platform;
	}

	/**
	 * The class is instantiated through its no-argument constructor; if that fails the exception
	 * is only logged and VideoBridge is not given a new player.
	 */
	public void setPlayer(Class<? extends IPlayer> player) {
		try
		{
			IPlayer playerInstance = player.newInstance();
			VideoBridge.getInstance().setPlayer(playerInstance);
		}
		catch (Exception ex)
		{
			Log.e(TAG, Log.getStackTraceString(ex));
		}
	}

	/**
	 * Gets the web view.
	 *
	 * @return the web view
	 */
	public WebView getWebView() {
		return webView;
	}

	/**
	 * Gets the image view.
	 *
	 * @return the image view
	 */
	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Gets the audio manager.
	 *
	 * @return the audio manager
	 */
	public AudioManager getAudioManager() {
		return audioManager;
	}

	/**
	 * Configure server url.
	 *
	 * @param url
	 *            the url
	 */
	public void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * Enable loading image.
	 *
	 * @param enable
	 *            the enable
	 */
	public void useLoadingImage(boolean enable) {
		this.enableLoadingImage = enable;
	}

	/**
	 * Checks if is loading image used.
	 *
	 * @return true, if is loading image used
	 */
	public boolean isLoadingImageUsed() {
		return this.enableLoadingImage;
	}

	/**
	 * Sets the launch parameter.
	 *
	 * @param jsData
	 *            the new launch parameter
	 */
	public void setLaunchParameter(String jsData) {
		Log.e("LaunchData", jsData);
		// Before initializeApp creates the interface, launch data and messages are dropped without
		// error.
		if (javaScriptInterface != null) {
			javaScriptInterface.setLaunchParameter(jsData);
		}
	}

	public void sendMessageToApplicationManager(String message) {
		if (javaScriptInterface != null) {
			javaScriptInterface.sendMessageToApplicationManager(message);
		}
	}

	/**
	 * Gets the mek context.
	 *
	 * @return the mek context
	 */
	public static Context getMekContext() {
		// Static and set in initializeApp, so it is null until the first initialisation; popup web
		// views are built from it.
		return applicationContext;
	}

	/**
	 * Checks if is video compatibility mode enabled.
	 *
	 * @return true, if is video compatibility mode enabled
	 */
	public boolean isVideoCompatibilityModeEnabled() {
		// The same string also decides which second-screen call joinSignalR makes.
		return usedJavaScriptPlayer.equals("Player");
	}

	/**
	 * Sets the video compatibility mode.
	 *
	 * @param useCompatibilityMode
	 *            the new video compatibility mode
	 */
	public void setVideoCompatibilityMode(boolean useCompatibilityMode) {
		// The string names the page's JavaScript object for video callbacks; with compatibility
		// mode on, onVideoPrepared loads javascript:Player.onVideoReady().
		usedJavaScriptPlayer = useCompatibilityMode ? "Player" : "ExoPlayer";
	}

	public String getUsedJavaScriptPlayer() {
		return usedJavaScriptPlayer;
	}

	private boolean logVideoToScreen;

	public boolean isVideoLogEnabled() {
		return logVideoToScreen;
	}

	public void setLogVideoToScreen(boolean logVideoToScreen) {
		this.logVideoToScreen = logVideoToScreen;
	}

	/**
	 * requestWindowFeature must come before setContentView, or Android throws. The JS interface is
	 * created before setupWebview, which registers it. serverUrl must already be set, because
	 * setupWebview loads it and checkServer probes it.
	 */
	public void initializeApp() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Layout and view ids are resolved by name at runtime in the running package's resources.
		setContentView(getResources().getIdentifier("@layout/activity_main", null, this.getPackageName()));
		imageView = findViewById(
				getResources().getIdentifier("@id/loadingImage", null, this.getPackageName()));
		if (isLoadingImageUsed()) {
			showLoadingImage();
		} else if (getImageView() != null) {
			runOnUiThread(()->hideLoadingImage());
		}
		applicationContext = getApplicationContext();
		javaScriptInterface = new MekBaseJSInterface(this);
		setupWebview();
		checkServer(serverUrl);
		getAudioFocus();
		// Starts the key-press clock at launch time.
		MekBaseKeyEvents.setLastKeyPressTime(System.currentTimeMillis());
		initialisePlatform();
	}

	/**
	 * Protected, so a subclass can choose another platform implementation.
	 */
	protected void initialisePlatform() {
		if (ClientManager.isAmazonDevice()) {
			platform = new PlatformFireTV(this, mediaSession);
		} else {
			platform = new PlatformAndroidTV(this, mediaSession);
		}
	}

	/**
	 * Handles the launch intent.
	 *
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launch intent takes the same path as later intents so a session id in it is stored;
		// webView is still null here, so joinSignalR does not run it yet.
		onNewIntent(getIntent());
		Log.i(TAG, "onCreate successful");
	}

	/**
	 * Releases the audio focus and forwards the pause to the platform.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Audio focus is given up on pause and stop and requested again in onResume.
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusChangeListener);
		}
		platform.onPause();
		writeLog(Log.INFO, TAG, "onPause successful");
	}

	/**
	 * Requests the audio focus and forwards the resume to the platform.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getAudioFocus();
		platform.onResume();
		writeLog(Log.INFO, TAG, "onResume successful");
	}

	/**
	 * Releases the audio focus and forwards the stop to the platform.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusChangeListener);
		}
		platform.onStop();
		writeLog(Log.INFO, TAG, "onStop successful");
	}

	/**
	 * Forwards the destroy to the platform and kills the process.
	 */
	@Override
	protected void onDestroy() {
		platform.onDestroy();
		super.onDestroy();
		writeLog(Log.INFO, TAG, "onDestroy successful");
		// Every destroy ends the whole process, so static state such as the session id and
		// application context starts fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Forwards the restart to the platform.
	 */
	@Override
	public void onRestart() {
		platform.onRestart();
		super.onRestart();
		writeLog(Log.INFO, TAG, "onRestart successful");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		platform.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Only two cases act: regaining focus unmutes the music stream and a duckable transient loss
	 * mutes it; full and transient losses leave the stream as it is.
	 */
	public AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			break;
		
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			break;
		
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
			break;
		}
	};
	@Override
	public void onVisibleBehindCanceled() {
		platform.onVisibleBehindCanceled();
		super.onVisibleBehindCanceled();
		writeLog(Log.INFO, TAG, "onVisibleBehindCanceled successful");
	}

	@Override
	protected void onStart() {
		platform.onStart();
		super.onStart();
		writeLog(Log.INFO, TAG, "onStart successful");
	}

	public void updateMediaMetadata() {
		platform.updateMediaMetadata();
	}

	/**
	 * Setup webview.
	 */
	protected void setupWebview() {
		webView = findViewById(getResources().getIdentifier("@id/webview", null, this.getPackageName()));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Multiple windows together with automatic window opening make window.open in page script
		// reach onCreateWindow below instead of loading in place.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setFocusableInTouchMode(false);
		webView.setFocusable(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onConsoleMessage(ConsoleMessage m) {
						// Page console output goes to logcat; returning true marks the message as
						// handled.
						Log.d("Console", String.format("%s", m.message()));
						return true;
					}

					@Override
					public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
							Message resultMsg) {
						popupWebView = new WebView(getMekContext());

						popupWebView.getSettings().setJavaScriptEnabled(true);
						popupWebView.getSettings().setSupportZoom(true);
						popupWebView.getSettings().setBuiltInZoomControls(true);
						popupWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
						popupWebView.getSettings().setSupportMultipleWindows(true);

						// Handing the popup to the transport and sending the message lets WebView
						// load the requested window's content into it.
						WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
						transport.setWebView(popupWebView);
						resultMsg.sendToTarget();
						popupWebView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
						});
						popupWebView.setVisibility(View.VISIBLE);
						// Hiding the main view is what makes onKeyDown and onKeyUp route keys to
						// the popup.
						webView.setVisibility(View.INVISIBLE);
						popupWebView.setWebChromeClient(new WebChromeClient() {
							@Override
							public void onCloseWindow(WebView window) {

							}
						});
						// The layout must place the web view directly in a RelativeLayout, or this
						// cast fails.
						RelativeLayout container = (RelativeLayout) webView.getParent();
						popupWebView.setLayoutParams(
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						container.addView(popupWebView);
						popupWebView.bringToFront();
						return true;
					}
				});
		webView.setWebViewClient(new MekBaseWebViewClient());
		// Page script reaches the interface as the global Android object; only its
		// @JavascriptInterface methods are callable.
		webView.addJavascriptInterface(javaScriptInterface, "Android");
		webView.loadUrl(serverUrl);
	}

	/**
	 * Check server.
	 *
	 * @param url
	 *            the url
	 */
	public abstract void checkServer(String url);

	/**
	 * Show loading image.
	 */
	public void showLoadingImage() {
		// Only raises the image in z-order; its visibility is not changed.
		imageView.bringToFront();
	}

	/**
	 * Hide loading image.
	 */
	public void hideLoadingImage() {
		// The web view is shown and raised only if it already exists.
		imageView.setVisibility(View.GONE);
		if (getWebView() != null) {
			getWebView().setVisibility(View.VISIBLE);
			webView.bringToFront();
		}
	}

	/**
	 * On video completed.
	 */
	protected void onVideoCompletion() {
		// Posting to the web view runs the call on the UI thread, so these hooks can be called
		// from player threads.
		webView.post(() -> webView.loadUrl(String.format("javascript:%s.onVideoComplete()", usedJavaScriptPlayer)));
	}

	/**
	 * On video loading.
	 */
	protected void onVideoLoading() {
		webView.post(() -> webView.loadUrl(String.format("javascript:%s.onVideoLoading()", usedJavaScriptPlayer)));
	}

	/**
	 * On video prepared.
	 */
	protected void onVideoPrepared() {
		webView.post(() -> webView.loadUrl(String.format("javascript:%s.onVideoReady()", usedJavaScriptPlayer)));
	}

	protected void onVideoError() {
		webView.post(() -> webView.loadUrl(String.format("javascript:%s.onVideoError()", usedJavaScriptPlayer)));
	}

	/**
	 * Maps player state strings to page callbacks. Ready shows the video surface before notifying,
	 * and ended hides it first. Buffering and error only notify, and idle or unknown strings are
	 * ignored.
	 */
	public void videoEventReciever(String eventString) {
		switch (eventString) {
			case "STATE_READY":
				VideoBridge.getInstance().videoShow();
				onVideoPrepared();
				break;
			case "STATE_BUFFERING":
				onVideoLoading();
				break;
			case "STATE_ENDED":
				VideoBridge.getInstance().videoHide();
				onVideoCompletion();
				break;
			case "STATE_ERROR":
				onVideoError();
				break;
			case "STATE_IDLE":
			default:
				break;
		}
	}

	/**
	 * Requests the audio focus and sets up the media session.
	 */
	private void getAudioFocus() {
		// Runs on every initializeApp and resume, so the focus request and the session rebuild
		// below repeat each time.
		audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
		// The session is created on the main looper even though it is started from a worker
		// thread. It is made again on every call, which includes every resume, and the previous
		// one is released.
		new Thread(new Runnable() {
			public void run() {
				Handler mHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						// Create new MediaSession
						if (mediaSession != null) {
							mediaSession.release();
						}
						mediaSession = new MediaSession(getBaseContext(), "MekBaseActivity");
						if (ClientManager.isAndroidDevice()) {
							platform.setMediaSession(mediaSession);
							platform.updateMediaMetadata();
						}
						// Set the session's callback
						mediaSession.setCallback(new MediaSession.Callback() {
							@Override
							public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
								writeLog(Log.DEBUG, TAG, "Media session callback");
								return super.onMediaButtonEvent(mediaButtonIntent);
							}
						});

						// Handle media buttons and transport controls
						mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
								| MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
						mediaSession.setActive(true);

						// Set supported events
						long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
								| PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT
								| PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID;
						PlaybackState state = new PlaybackState.Builder().setActions(actions).build();
						mediaSession.setPlaybackState(state);
					}
				};
				// The empty message only triggers handleMessage on the main thread; its content is
				// unused.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * On new intent. Look for the SignalR session ID if provided
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// get the SignalR session id if provided
		writeLog(Log.DEBUG, TAG, "Check Intent for Second Screen SignalR session ID.");
		// Overwritten on every intent, so an intent without the extra clears any id not yet
		// joined.
		signalRSessionID = intent.getStringExtra("com.amazon.extra.DIAL_PARAM");
		writeLog(Log.INFO, TAG, String.format("Second Screen - SignalR session ID is: %s", signalRSessionID));
		if (signalRSessionID != null) {
			joinSignalR();
		}
	}

	public void joinSignalR() {
		// If the web view does not exist yet, the id stays stored for a later call.
		if (signalRSessionID != null && webView != null) {
			webView.post(()-> {
				String join;
				// Compatibility mode calls SecondScreen.joinSession, otherwise
				// SecondScreen.connect, each with the escaped id as its string argument.
				if(usedJavaScriptPlayer.equals("Player")) {
					join = String.format("javascript:SecondScreen.joinSession(\"%s\")", escapeJs(signalRSessionID));
				}
				else {
					join = String.format("javascript:SecondScreen.connect(\"%s\")", escapeJs(signalRSessionID));
				}
				writeLog(Log.INFO, TAG, String.format("Second Screen - SignalR run action %s", join));
				webView.loadUrl(join);
				// Cleared after the call so the same id is joined only once.
				signalRSessionID = null;
			});
		}
	}

	public void setSurvey(boolean state) {
		survey = state;
	}

	public boolean hasSurvey() {
		return survey;
	}
	
	public void setOnScreenLog(boolean logToScreen) {
		// A static flag, so the setting is shared with everything that reads
		// PlatformBridge.onScreenLog.
		PlatformBridge.onScreenLog = logToScreen;
	}

	public void writeLog(int level, String tag, String text) {
		// Lines go to the page only when on-screen logging is on and the web view exists;
		// otherwise they go to logcat.
		if (PlatformBridge.onScreenLog) {
			if(getWebView() != null) {
				writeToScreen(level, tag, text);
			}
			else {
				writeToConsole(level, tag, text);
			}
		}
		else {
			writeToConsole(level, tag, text);			
		}
	}

	/**
	 * Escapes a value for use inside a JavaScript string literal.
	 */
	private static String escapeJs(String value) {
		// For example say "hi" becomes say \"hi\", and 50% becomes 50\x25; null stays null.
		if (value == null) {
			return null;
		}
		// The backslash must be escaped first, or the backslashes added for quotes and newlines
		// would be doubled. A javascript: URL is percent-decoded before it runs, so '%' is
		// written as a JavaScript escape.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
	}

	private void writeToScreen(int level, String tag, String text) {
		String safeTag = escapeJs(tag);
		String safeText = escapeJs(text);
		runOnUiThread(()-> {
		// Verbose lines are shown at the page's DEBUG level; levels other than the five listed,
		// such as ASSERT, are dropped.
		switch (level) {
		case Log.INFO:
			getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.INFO,'%s' , null);", safeTag, safeText));
			break;
		case Log.DEBUG:
			getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.DEBUG,'%s' , null);", safeTag, safeText));
			break;
		case Log.VERBOSE:
			getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.DEBUG,'%s' , null);", safeTag, safeText));
			break;
		case Log.ERROR:
			getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.ERROR,'%s' , null);", safeTag, safeText));
			break;
		case Log.WARN:
			getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.WARN,'%s' , null);", safeTag, safeText));
			break;
		}
		});
	}

	private void writeToConsole(int level, String tag, String text) {
		// Levels outside the five cases are dropped.
		switch (level) {
		case Log.INFO:
			Log.i(tag, text);
			break;
		case Log.DEBUG:
			Log.d(tag, text);
			break;
		case Log.VERBOSE:
			Log.v(tag, text);
			break;
		case Log.ERROR:
			Log.e(tag, text);
			break;
		case Log.WARN:
			Log.w(tag, text);
			break;
		}

	}

	/**
	 * Each event is split by action and always reported as consumed, so neither the views nor the
	 * framework's default handling ever see it. A long-press repeat arrives as ACTION_DOWN and so
	 * reaches both onKeyDown and onKeyLongPress.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			onKeyDown(event.getKeyCode(), event);
		}

		if (event.getAction() == KeyEvent.ACTION_UP) {
			onKeyUp(event.getKeyCode(), event);
		}
		if (event.isLongPress()) {
			onKeyLongPress(event.getKeyCode(), event);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the main web view while it is visible, otherwise to the popup; super is asked
		// only if MekBaseKeyEvents does not handle the key.
		if (webView.getVisibility() == View.VISIBLE) {
			return MekBaseKeyEvents.onKeyDown(webView, keyCode, event) || super.onKeyDown(keyCode, event);
		}
		return MekBaseKeyEvents.onKeyDown(popupWebView, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.getVisibility() == View.VISIBLE) {
				Log.d("KeyPress", "onKeyUp");
				// Back is passed to the page: KEYCODE_BACK is 4, so the KEYFUNCTION format is
				// filled with "4".
				webView.loadUrl(String.format(MekBaseKeyEvents.KEYFUNCTION, String.valueOf(KeyEvent.KEYCODE_BACK)));
				return true;
			} else if (popupWebView != null) {
				// With a popup open, back closes it: the main view is restored, and the popup is
				// detached, destroyed and cleared so later keys go to the main view again.
				popupWebView.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.VISIBLE);
				webView.bringToFront();
				if (popupWebView != null) {
					popupWebView.removeAllViews();
					ViewGroup parent = (ViewGroup) webView.getParent();
					parent.removeView(popupWebView);
					popupWebView.destroy();
					popupWebView = null;
				}
				webView.setVisibility(View.VISIBLE);
				return true;
			}
		}
		// Back with neither case, and every other key, falls through to the default handling.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long back press ends video tracking when both tracking and a player are set, then
		// finishes the activity and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (VideoBridge.getInstance().getVideoTracking() != null && VideoBridge.getInstance().getPlayer() != null) {
				VideoBridge.getInstance().getVideoTracking().endTracking();
			}
			super.finish();
			System.exit(0);
		}
		return super.onKeyLongPress(keyCode, event);
	}
	
	/**
	 * Returns an empty string here; being public and non-final it can be overridden to add
	 * parameters per item.
	 */
	public String getAdditionalParameter(String[] parameter, VideoContentItem item)
	{
		return "";
	}
}

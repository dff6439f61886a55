/*
 * A demo activity that exercises a set of device-feature controllers. onCreate builds every
 * controller and attaches four of them as headless fragments. It also registers itself as the
 * listener for each Button under the uiHolder view and for a SpeechRecognizer. onClick then routes
 * each button by view id to one controller call. The speech callbacks each show a toast and write
 * a log line, and checkInternetComplete receives the result of an internet check. Lifecycle
 * methods start and stop app indexing, turn off the flashlight and release audio in onStop,
 * destroy the recognizer in onDestroy, and pass the saved-state bundle to the video controller.
 * Every helper method uses fields that onCreate sets, so none of them works before onCreate has
 * run.
 */
package com.lorvimex.androidplugin.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.alarm.AlarmController;
import com.lorvimex.androidplugin.appindexing.AppIndexingController;
import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.camera.CameraController;
import com.lorvimex.androidplugin.contactinfo.ContactController;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import com.lorvimex.androidplugin.flashlight.Flashlight;
import com.lorvimex.androidplugin.image.ImageController;
import com.lorvimex.androidplugin.internetchecker.InternetChecker;
import com.lorvimex.androidplugin.notification.NotificationController;
import com.lorvimex.androidplugin.shareintent.ShareIntentController;
import com.lorvimex.androidplugin.speech.SpeechController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.IFinishCheckInternet;
import com.lorvimex.androidplugin.utils.Utils;
import com.lorvimex.androidplugin.vibrator.VibratorController;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,
		IFinishCheckInternet,RecognitionListener
{
	private static final String TAG = "MainActivity";	
	
	private Utils utils;
	private ShareIntentController  shareIntentController;
	private NotificationController notificationController;
	private DeviceInfoController deviceInfoController;
	private AppIndexingController appIndexingController;	
	private VibratorController vibratorController;
	private InternetChecker internetChecker;
	private Flashlight flashlight;
	private VideoPlayerController videoPlayerController;
	private SpeechController speechController;
	private SpeechRecognizer speechRecognizer;
	
	private MicRecorder audioRecorder;
	private CameraController cameraController;
	private ImageController imageController;	
	private ContactController contactController;
	private TextToSpeechController textToSpeechController;
	private AlarmController alarmController;
	
	
	/**
	 * Builds the path DCIM/test/coin.png under external storage and passes it to shareImage, which
	 * hands it to shareIntentController. For example, a storage root of /storage/emulated/0 gives
	 * /storage/emulated/0/DCIM/test/coin.png.
	 */
	private void ShareIntent(){
		File mFolder  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
		String path = mFolder.toString() + "/" + "test" + "/" + "coin.png";
		Log.d("Main", "ShareIntent imagePath " + path);
		System.out.println(" imagePath " + path);
		shareImage("MyImage", "very smile", path);
	}
	
	private void flashLightOnOff(){
		flashlight.onOffFlashLight();
	}

	/**
	 * Toggles between the two modes using the isImmersiveMode flag kept by utils, so each call
	 * reverses the one before it.
	 */
	private void immersiveMode() {
		if(!utils.isImmersiveMode){
			utils.immerseMode(500);
		}else{
			utils.showSystemUI();
		}
	}

	private void playVideo(){
		videoPlayerController .startVideoPlayerIntent("kitkat");
	}

	private void showRatePopup(){
		utils.showRatePopup("rate me", "rate us please!", "com.prettypet.google.prettycalc");
	}	

	/**
	 * Toggles on vibratorController.isVibrating: a call made while it is vibrating stops it, and
	 * otherwise it starts vibrate(400).
	 */
	private void vibrate(){
		if (vibratorController.isVibrating) {
			vibratorController.stopVibrate();
		} else {
			vibratorController.vibrate(400);	
		}
	}
	
	private void vibratePattern(){
		if (vibratorController.isVibrating) {
			vibratorController.stopVibrate();
		} else {
			long[] pattern = new long[]{0, 100, 1000};
			vibratorController.vibratePattern(pattern);	
		}
	}
	
	/**
	 * Shows a short toast on this activity. The speech callbacks and checkInternetComplete all
	 * report through it.
	 */
	void showToastMessage(String msg){
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();  
	}

	/**
	 * Runs getAdvertisingId on its own thread, then creates a Handler tied to that thread's
	 * Looper.
	 */
	class LooperThread extends Thread {
        public Handler mHandler;
 
        @Override
        public void run() {
            // new Handler() with no argument binds to the current thread's Looper and throws if
            // there is none, so prepare must come first.
            Looper.prepare();

			deviceInfoController.getAdvertisingId();
 
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // process incoming messages here
                }
            };

            Looper.myLooper().quit();
        }
    }

    /**
     * Runnable that calls getAdvertisingId on whichever thread executes it.
     */
    class Task implements Runnable {
        @Override
        public void run() {
			deviceInfoController.getAdvertisingId();
        }
    }

	/**
	 * Callback for the internet check. It shows the boolean as a toast, for example "[internet]:
	 * true".
	 */
	@Override
	public void checkInternetComplete(boolean result) {
		showToastMessage("[internet]: " + result);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// utils is created first because immersiveMode, showRatePopup and onClick use it.
		utils = new Utils(this);
		setContentView(R.layout.activity_main);
				
		flashlight = new Flashlight(this);
		
		audioRecorder = new MicRecorder(this);
		audioRecorder.initAudioRecorder("androidplugin/audiomo/","testko",false);
		
		shareIntentController = new ShareIntentController(this);
		notificationController = new NotificationController(this);		
		appIndexingController = new  AppIndexingController(this);
		vibratorController = new VibratorController(this);
		videoPlayerController = new VideoPlayerController(this);
		speechController = new SpeechController(this);
        // The recognizer is built on the application context, with this activity as its listener.
        // startSpeechRecognition depends on it, and onDestroy releases it.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.getApplicationContext());
        speechRecognizer.setRecognitionListener(this);
		
		cameraController = new CameraController();
		FragmentManager fm = getFragmentManager();        
		// commit only schedules the transaction, so these fragments are attached after onCreate
		// returns, not within it.
		fm.beginTransaction().add(cameraController, "cameraController").commit();
		
		imageController = new ImageController();
		fm.beginTransaction().add(imageController, "imageController").commit();
		
		textToSpeechController = new TextToSpeechController();
		fm.beginTransaction().add(textToSpeechController, "textToSpeechController").commit();
		
		contactController = new ContactController();
		fm.beginTransaction().add(contactController, "contactController").commit();
		// deviceInfoController is set here, and both LooperThread and Task read it, so neither
		// should start before this line.
		deviceInfoController = new DeviceInfoController(this);
		deviceInfoController.init();
		
		internetChecker = new InternetChecker(this);
		
		//GET EXTRA PROPERLY FROM  INPUT NOTIFICATION
	    int extraNotificationMessage = notificationController.GetExtra();
		
	    if(extraNotificationMessage==1){
	    	System.out.println("[MainActivity] check message: " + extraNotificationMessage);
	    } else {
	    	System.out.println("[MainActivity] no extra message!");
	    }			
		
		View rootView = findViewById(R.id.uiHolder);
		
		// Each Button found anywhere under uiHolder gets this activity as its click listener. A
		// new button in the layout therefore only needs a case in onClick.
		List<View> allViews = Utils.getAllChildrenOfView(rootView);
		for(int i = 0; i< allViews.size(); i++){
			View singleViewRef = allViews.get(i);
			if(singleViewRef instanceof Button){
				System.out.println("detect button!");
				singleViewRef.setOnClickListener(this);
			}
		}
				
		
	    System.out.println("onCreate Main!");
		
	}	
	
	
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The settings item is consumed with no action, and every other item goes to the
		// superclass.
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	//SPEECH RECOGNITION
	@Override
    public void onBeginningOfSpeech()
    {
		// Each recognition callback below shows a toast and logs under the same tag, so the
		// sequence of events can be followed on screen and in the log.
		showToastMessage("[speech recognition]: onBeginningOfSpeech");
        Log.d("[speech recognition]","onBeginningOfSpeech");
    }

    @Override
    public void onBufferReceived(byte[] buffer)
    {
    	showToastMessage("[speech recognition]: onBufferReceived");
        Log.d("[speech recognition]","onBufferReceived");
    }

    @Override
    public void onEndOfSpeech()
    {
    	showToastMessage("[speech recognition]: onEndOfSpeech");
        Log.d("[speech recognition]","onEndOfSpeech");
    }

    @Override
    public void onError(int error) {
    	// Only the event name is shown, and the error code is not included in the toast or the
    	// log.
    	showToastMessage("[speech recognition]: onError");
        Log.d("[speech recognition]","onError");
    }

    @Override
    public void onEvent(int eventType, Bundle params)
    {
    	showToastMessage("[speech recognition]: onEvent");
        Log.d("[speech recognition]","onEvent");
    }

    @Override
    public void onPartialResults(Bundle partialResults)
    {
    	showToastMessage("[speech recognition]: onPartialResults");
        Log.d("[speech recognition]","onPartialResults");
    }

    @Override
    public void onReadyForSpeech(Bundle params)
    {
    	showToastMessage("[speech recognition]: onReadyForSpeech");
        Log.d("[speech recognition]","onReadyForSpeech");
    }

    @Override
    public void onResults(Bundle bundle)
    {
        // The list comes from RESULTS_RECOGNITION. The first entry is toasted and up to five are
        // logged.
        ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(!results.isEmpty()){
			showToastMessage("[speech recognition got text]: " + results.get(0));
			// Log up to the first five results, however many the recognizer returned
			StringBuilder resultLog = new StringBuilder("onResults: ");
			// This stops at five entries or at the end of the list. For ["hello","yellow"] the log
			// reads "onResults: [1]hello[2]: yellow", because the first entry gets no colon.
			for (int i = 0; i < results.size() && i < 5; i++) {
				resultLog.append(i == 0 ? "[1]" : "[" + (i + 1) + "]: ").append(results.get(i));
			}
			Log.d("[speech recognition]", resultLog.toString());
        }
    }

    /**
     * Left empty, so level changes produce no toast or log.
     */
    @Override
    public void onRmsChanged(float rmsdB) {

    }
    
    /**
     * Starts listening with a free-form language model and a prompt, and asks for at most
     * maxResult alternatives. Results arrive in onResults. For example, maxResult 10 can return
     * ten entries, but onResults logs only five.
     */
    public void startSpeechRecognition(int  maxResult){
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // EXTRA_CALLING_PACKAGE gets the Java package of this class,
        // "com.lorvimex.androidplugin.main", not the application id from the manifest.
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
        this.getClass().getPackage().getName());

        // Given an hint to the recognizer about what the user is going to say
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Specify how many results you want to receive. The results will be
        // sorted where the first result is the one with higher confidence.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResult);
        // SpeechRecognizer methods must be called on the main thread, and the recognizer must not
        // yet have been destroyed by onDestroy.
        this.speechRecognizer.startListening(intent);
        showToastMessage("[speech recognition]: startListening");
        Log.d("[speech recognition]","startListening");
        
    }
    
	@Override
	public void onClick(View view){
		System.out.println("check click " + view.getId());
		// Dispatches by view id. What runs is the call in each case, whatever the id's name
		// suggests: notificationButton calls utils.getPicturePath, for example, and showRateButton
		// calls destroyLoader.
		switch (view.getId()) {
			case R.id.flashlightButton:
				flashLightOnOff();
				break;
			case R.id.notificationButton:
				utils.getPicturePath();
				break;
			case R.id.showRateButton:
				contactController .destroyLoader();
				
				break;
			case R.id.vibratorButton:	
				vibratePattern();
				break;
			case R.id.immersiveButton:	
				immersiveMode();
				break;
			case R.id.intentButton:	
				utils.getDCIMPath();	
				break;				
			case R.id.playVideoButton:	
				playVideo();
				break;				
			case R.id.startRecordButton:	
				// The audio buttons form a sequence: start recording, stop it (which then loads
				// the sound pool), play back at 1.5f, and stop playback.
				audioRecorder.startAudioRecord();
				break;				
			case R.id.stopRecordButton:	
				audioRecorder.stopAudioRecord();
				//LOAD SOUND POOL JUST AFTER STOP RECORDING
				audioRecorder.loadSoundPool();
				break;				
			case R.id.playAudioButton:				
				audioRecorder.playAudioRecord(1.5f);
				break;			
			case R.id.stopAudioButton:				
				audioRecorder.stopAudioRecordPlay();
				break;				
			default:
				break;
		}
	}
	

	@Override
	protected void onStart(){
		super.onStart();
		// App indexing is set up again and started on every onStart, so it restarts each time the
		// activity becomes visible.
		appIndexingController.init("Hoppy Island",
            "android-app://com.lorvimex.androidplugin/play.google.com/store/apps/details?id=com.lorvimex.androidplugin", 
            "http://www.plugin-studio.example/");	
		appIndexingController.startIndex();

	}
	
	@Override
	protected void onPause(){
		// stopIndex is called in both onPause and onStop, so a normal pause-then-stop sequence
		// calls it twice.
		appIndexingController.stopIndex();	
		
		super.onPause(); 
	}
	
	@Override
	protected void onStop(){
		appIndexingController.stopIndex(); 
		super.onStop();
		
		//STOP ALL ADDITIONAL THINGS
		flashlight.setFlashlightOff();
		flashlight.stopCamera();
		
		audioRecorder.releaseAudio();
	}

	@Override
	protected void onDestroy(){
		// The recognizer is released before the superclass tears the activity down.
		speechRecognizer.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // The video controller writes its state into outState, and onRestoreInstanceState hands
	    // the same bundle back to resume.
	    videoPlayerController.pause(outState);    
	}
	
 
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    videoPlayerController.resume(savedInstanceState);    
	}
	
	/**
	 * Public pass-through to shareIntentController, and the path that ShareIntent uses.
	 */
	public void shareImage(final String title, final String text,
			final String imgPath) {
		shareIntentController.shareImage(title, text, imgPath);
	}

	public void shareURL(String title, String text, String url) {
		shareIntentController.shareURL(title, text, url);
	}

	public void ShowNotification()
	{
		// Builds a simple notification with vibration and sound, then schedules it 2000 ms ahead
		// with debug 1. NotificationPublisher receives it through an AlarmManager broadcast.
		notificationController.scheduleNotification(notificationController.notificationSimple("notification title", "notification message", "notification ticker message", true, true),2000,1);
	}
	
}

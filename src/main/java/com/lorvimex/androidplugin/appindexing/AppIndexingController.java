/*
 * Reports an app page view to the App Indexing API and inspects how the activity was launched.
 * init builds the GoogleApiClient and parses the title and the two URIs, and it must run before
 * startIndex or stopIndex, which read them. startIndex connects the client and starts a view
 * Action. stopIndex ends an Action built from the same fields and then disconnects. Both log the
 * outcome from an asynchronous Status callback, and CheckReferrer takes the launch referrer from
 * getReferrer, which picks the platform call or an intent-extra lookup by API level.
 */
package com.lorvimex.androidplugin.appindexing;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class AppIndexingController {
	private Activity activity;
	private Uri webUrl;
	private Uri appUrl;
	private String title;
	/**
	 * Null until init runs; startIndex and stopIndex dereference it.
	 */
	private GoogleApiClient mClient;

	public AppIndexingController(Activity a){
		activity = a;
	}
	
	// Reads the referrer from the launching intent on devices without Activity.getReferrer().
	private Uri getReferrerCompatible() {
		Uri referrer;
		Intent intent = activity.getIntent();
		    // The Uri extra is tried first, then the string-name extra is parsed; the result is
		    // null when the intent carries neither.
		    referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
		    if (referrer == null) {
		      String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
		      if (referrerName != null) {
		          try {
		            referrer = Uri.parse(referrerName);
		          } catch (ParseException e) {
		          }
		      }
		    }
		    return referrer;
	  }
	/**
	 * Returns early when no referrer is known. Otherwise the scheme selects a branch, and
	 * android-app URIs are further split by package name; none of the branches changes any state.
	 */
	public void CheckReferrer(){
		  Uri referrer = getReferrer();

		    if (referrer == null) {
		      return;
		    }

		    String scheme = referrer.getScheme();
		    if ("http".equals(scheme) || "https".equals(scheme)) {
		      // Launched from a web referrer; nothing to do.
		    } else if ("android-app".equals(scheme)) {
		    	// Built only inside the android-app branch, since this wrapper expects a URI of
		    	// that scheme.
		    	AndroidAppUri referrerAppUri = AndroidAppUri.newAndroidAppUri(referrer);
		    	
		    	String referrerAppName = referrerAppUri.getPackageName();
		      if ("com.google.android.googlequicksearchbox".equals(referrerAppName)) {
		        // Launched from Search widget.
		      } else if ("com.google.appcrawler".equals(referrerAppName)) {
		        // Launched from the crawler.
		      }
		    }
	}
    public Uri getReferrer() {
	    // Activity.getReferrer() came with API level 22.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
	        return activity.getReferrer();
	    }
	    return getReferrerCompatible();
	}
	
	public void init(String appName,String appLink,String webLink){
		    // The client has only the App Indexing API added and is not connected until
		    // startIndex.
		    mClient = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();
		    title = appName;
		    appUrl = Uri.parse(appLink);
	        webUrl = Uri.parse(webLink);
	}
	public void startIndex(){
	    mClient.connect();
	    // stopIndex ends the view with the same title, web and app Uri.
	    Action viewAction = Action.newAction(
	            Action.TYPE_VIEW,
	            title,
	            webUrl,
	            appUrl
	    );
	    // The Status arrives later through the callback, and this method returns without waiting
	    // for it.
	    PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
	    result.setResultCallback(new ResultCallback<Status>() {
	        @Override
	        public void onResult(Status status) {
	                if (status.isSuccess()) {
	                    Log.d("success","App Indexing API: view successfully.");
	                } else {
	                    Log.e("error","App Indexing API: There was an error"+status.toString());
	                }
	        }
	    });				
	}
	public void stopIndex(){
		Log.d("[AppIndexingController]: ", "trying to end view...");
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                title,
                webUrl,
                appUrl
        );
        PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
				if (status.isSuccess()) {
					Log.d("success","App Indexing API: view end successfully.");
				}else{
					Log.e("error","App Indexing API: There was an error"+status.toString());
				}
            }
        });
		 mClient.disconnect();
	}
	
}

/*
 * Runs the system camera flow from a UI-less Fragment. OpenCamera reserves a timestamped JPEG path
 * under the public Pictures folder and launches the capture app with that file as its output.
 * Later, onActivityResult reports success, cancel or failure through the ICameraCallback. The
 * paths chosen before launch are kept in fields, because success is judged from them and not from
 * the result intent. fileUri and mCurrentPhotoPath are saved and restored with instance state, so
 * a recreated fragment can still finish the flow, and GetImage starts a separate gallery picker.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraController extends Fragment 
{	

	private static final String CLASS_TAG = "CameraController";

	/**
	 * Types understood by getOutputMediaFile; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Request code for OpenCamera; onActivityResult acts only on this code, so results for other
	 * codes such as RESULT_LOAD_IMG pass through without a callback.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

	/**
	 * Output URI of the last reserved file, handed to the camera as EXTRA_OUTPUT and saved under
	 * the key "fileDirectory".
	 */
	private Uri fileUri = null;
	/**
	 * Same file as a "file:"-prefixed path; a non-null value is what makes onActivityResult report
	 * success, and updateGallery strips the prefix again.
	 */
	private String mCurrentPhotoPath = null;
	/**
	 * Plain absolute path of the same file, the form passed to CaptureImageComplete.
	 */
	private String unityPhotoPath = null;

	/**
	 * Cached host activity, filled by getActivityInstance.
	 */
	private Activity m_Activity;
	private ICameraCallback m_iCameraCallback;

	private static int RESULT_LOAD_IMG = 1;

	/**
	 * Sub-folder of the public Pictures directory; CameraPlugin.init sets it before the fragment
	 * is added.
	 */
	public String folderName = "AndroidUltimatePluginImage";


	/**
	 * Sends ACTION_MEDIA_MOUNTED for the external storage root and a fixed set of
	 * removable-storage paths, asking the media scanner to rescan each of them.
	 */
	private void forceBroadCast()
	{
		m_Activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		m_Activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///Removable")));
		m_Activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///Removable/SD")));
		m_Activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///Removable/MicroSD")));
		m_Activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/Removable/MicroSD")));
		m_Activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt")));
		m_Activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage")));
		m_Activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///Removable")));
	}

	/**
	 * Inserts a MediaStore image row with the given path as DATA and a JPEG MIME type, so the
	 * gallery can list the file without a scan; needs m_Activity set.
	 */
	private void forceUpdateGallery(String path)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		m_Activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Caches getActivity() only while the field is null, so the first attached activity seen is
	 * kept.
	 */
	private void getActivityInstance()
	{
		if (m_Activity == null)
		{
			m_Activity = getActivity();
		}
	}

	/**
	 * Chooses a path but does not create the file. It returns null when the folder is missing and
	 * cannot be made, leaving both path fields at their old values. A JPEG name is IMG_ plus a
	 * yyyyMMdd_HHmmss stamp plus .jpg, so two calls within one second give the same name.
	 */
	private File getOutputMediaFile(int type)
	{
		File mediaFile = null;
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())
		{
			Log.d(CLASS_TAG, "failed to create directory");
		}
		else
		{
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			if (type == MEDIA_TYPE_IMAGE)
			{
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			}
			else if (type == MEDIA_TYPE_VIDEO)
			{
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
			}
			else
			{
				// An unknown type returns here, before the path fields are touched.
				return null;
			}
			mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();
			unityPhotoPath = mediaFile.getAbsolutePath();
		}
		return mediaFile;
	}

	private Uri getOutputMediaFileUri(int type)
	{
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	private void scanMedia()
	{
	}

	/**
	 * Expects the "file:" form from mCurrentPhotoPath: Uri.parse("file:/sdcard/a.jpg").getPath()
	 * gives "/sdcard/a.jpg" for the scanner. Below KitKat the whole path is broadcast as a mounted
	 * volume instead.
	 */
	private void updateGallery(String path)
	{
		Log.d(CLASS_TAG, "updateGallery...");
		Activity activity = getActivity();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Media mount broadcasts are not allowed on newer versions, scan the file instead
			Log.d(CLASS_TAG, "updateGallery higher os");
			File file = new File(Uri.parse(path).getPath());
			// The scanner client instance is not kept.
			new MyMediaScannerConnectionClient(activity.getApplicationContext(), file, "image/jpeg");
		}
		else
		{
			Log.d(CLASS_TAG, "updateGallery lower os");
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(path)));
		}
	}

	/**
	 * Reserves the output file, then starts the camera with request code 100 so the result comes
	 * back to this fragment. If no file can be reserved, CaptureImageFail fires and nothing is
	 * launched.
	 */
	public void OpenCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null)
		{
			// Without a folder for the photo there is nothing to capture into.
			if (m_iCameraCallback != null)
			{
				m_iCameraCallback.CaptureImageFail();
			}
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Like forceUpdateGallery, but it also records the current time in milliseconds as DATE_TAKEN
	 * and uses getActivity() directly, so the fragment must be attached.
	 */
	public void addImageToGallery(String path)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, path);
		getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{		
		super.onActivityCreated(savedInstanceState);

		// Only set when the fragment is recreated; the keys match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null)
		{
			// Restore value of members from saved state
			fileUri = savedInstanceState.getParcelable("fileDirectory");
			mCurrentPhotoPath  = savedInstanceState.getString("ImagePath");
		}

	}


	/**
	 * Reports the camera outcome through the callback; nothing is reported while no callback is
	 * set. With RESULT_OK but neither result data nor a recorded path, no callback fires and at
	 * most a log line is written.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		Log.d(CLASS_TAG, "onActivityResult");

		getActivityInstance();

		try
		{
			// Check which request we're responding to
			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) 
			{
				// Make sure the request was successful
				if (resultCode == Activity.RESULT_OK) 
				{
					Log.d(CLASS_TAG, "RESULT_OK");
					// With EXTRA_OUTPUT the image is in the file, so the path recorded before
					// launch is what gets reported, whether or not the camera also returns data.
					if(data == null || mCurrentPhotoPath != null)
					{

						if(mCurrentPhotoPath != null){
							updateGallery(mCurrentPhotoPath);
							if (m_iCameraCallback != null) 
							{
								m_iCameraCallback.CaptureImageComplete(unityPhotoPath);
							}
						}

						if(fileUri != null)
						{
							Log.d(CLASS_TAG + " " + " data null ", "Image saved to uri:\n" + fileUri.toString());
							Log.d(CLASS_TAG + " " + " data null ", "Image saved to mCurrentPhotoPath: " + mCurrentPhotoPath);
						}
					} else {		    

						// Only reached with no recorded path; this branch only logs.
						Log.d(CLASS_TAG, "Image saved to:\n" + data.getExtras().get("data"));
					}
				}
				else 
				{
					// RESULT_CANCELED means the user backed out; any other non-OK code is treated
					// as a failure.
					if (resultCode == Activity.RESULT_CANCELED)
					{
						// User cancelled the image capture
						if (m_iCameraCallback != null)
						{
							m_iCameraCallback.CaptureImageCancel();
						}
					}
					else if (resultCode != Activity.RESULT_CANCELED)
					{
						// Image capture failed, advise user
						if (m_iCameraCallback != null)
						{
							m_iCameraCallback.CaptureImageFail();
						}
					}
				}
			}
		}catch(Exception ex)
		{
			if (m_iCameraCallback != null)
			{
				m_iCameraCallback.CaptureImageFail();
			}
		}

	}

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Caches the activity as soon as the fragment is created.
		getActivityInstance(); 
	}


	@Override
	public void onConfigurationChanged(Configuration arg0) 
	{

		super.onConfigurationChanged(arg0);
	}

	/**
	 * Replaces any earlier listener; null silences all reports.
	 */
	public void setCameraCallbackListener(ICameraCallback iCameraCallback)
	{
		this.m_iCameraCallback = iCameraCallback;
	}

	@Override
	public void onDestroy() 
	{

		super.onDestroy();
	} 

	@Override
	public void onPause() 
	{

		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}


	/**
	 * Writes the two values onActivityCreated reads back, so they outlive the activity being
	 * recreated while the camera app is in front.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		savedInstanceState.putParcelable("fileDirectory", fileUri);
		savedInstanceState.putString("ImagePath", mCurrentPhotoPath);

	}


	/**
	 * Opens an image picker on external MediaStore images with request code RESULT_LOAD_IMG.
	 */
	public void GetImage()
	{
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, RESULT_LOAD_IMG);
	}}

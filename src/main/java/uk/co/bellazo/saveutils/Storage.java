/*
 * Returns absolute paths to an app's file storage as strings, with an empty string when a path
 * cannot be obtained.
 */
package uk.co.bellazo.saveutils;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

public class Storage 
{
	
    public static String GetExternalStoragePath(Activity activity) 
    {
    	String mPath = "";
    	
    	try
    	{
    		String state = Environment.getExternalStorageState();
    		// Read-only media still counts, so the path may not be writable; any other state
    		// leaves the result empty.
    		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
    		{
    			mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    			
    			if (mPath.length() > 0) // Environment.getExternalStorageDirectory; was successful
    			{
    				// e.g. root /storage/emulated/0 and package a.b give
    				// /storage/emulated/0/Android/data/a.b/files.
    				mPath = mPath + "/Android/data/" + activity.getApplicationContext().getPackageName() + "/files";
    			}
    		}
    	}
        catch(Error e)
        {
            Log.i("GetExternalPath:", " Error");
        }
    	
    	return mPath;
    }
    
    public static String GetInternalStoragePath(Activity activity)
    {
    	String mPath = "";
    	try
    	{
    		// getFilesDir is the app-private files folder in internal storage.
    		mPath = activity.getApplicationContext().getFilesDir().getAbsolutePath();
    	}
    	catch(Error e)
    	{
    		Log.i("GetLocalPath: ", " Error");
    	}
    	
    	return mPath;
    }
}

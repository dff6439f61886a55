/*
 * Records the microphone to a 3GPP file with AAC audio through MediaRecorder and plays that file
 * back through a SoundPool. initAudioRecorder sets outputFile, which both recording and loading
 * read. startAudioRecord and stopAudioRecord hold at most one MediaRecorder, guarded by
 * isRecording, and releaseRecorder stops and frees it. Playback runs loadSoundPool, then
 * playAudioRecord, then stop or pause, with the loaded and plays flags gating each step; stop and
 * pause queue a new load of the file.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class MicRecorder {

	private MediaRecorder myRecorder;
	private String outputFile = null;
    private boolean isRecording = false;
    private SoundPool soundPool=null;
    private int soundID, streamID;
    /**
     * loaded is set by the load listener and cleared before each new load; plays keeps a second
     * play from starting while a stream runs.
     */
    private boolean plays = false, loaded = false;
    private float volume = 1.0f;
    private Activity activity;
    public MicRecorder(Activity a){
    	activity = a;
    }

    /**
     * stop() can throw a RuntimeException when nothing was recorded; it is caught here, and the
     * recorder is released all the same.
     */
    private void releaseRecorder(){
        try{
            if (myRecorder != null){
            	myRecorder.stop();
            }
        } catch (IllegalStateException e){
        	e.printStackTrace();
        } catch(RuntimeException e){
        	e.printStackTrace();
        } finally {
            if (myRecorder != null){
                myRecorder.release();
                myRecorder = null;
            }
            isRecording = false;
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool(){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    };
    @SuppressWarnings("deprecation")
	protected void createOldSoundPool(){
    	// Allows at most 10 simultaneous streams, uses the music stream type, and passes 0 as the
    	// quality argument.
    	soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    	soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				loaded = true;
			}
    	});
    };
    
	public void initAudioRecorder(String path, String filename, boolean isDataFile) {
		if(!isDataFile){
			// No separator is added between path and filename. Path "rec/" with filename "a" gives
			// <storage>/rec/a.3gpp, while path "rec" gives <storage>/reca.3gpp.
			String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+path;
			if(!new File(dir).exists())
				new File(dir).mkdirs();
			outputFile = dir+filename+".3gpp";
		}else{
			// The data-file branch joins path and filename with a slash and creates no directory.
			outputFile = path+"/"+filename+".3gpp";
		}
	}
	
	public void startAudioRecord() {
		if(!isRecording){	
	        myRecorder = new MediaRecorder();
			
			try {
					// The setters run in the order MediaRecorder requires: source, output format,
					// output file, then encoder, all before prepare.
					myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			        myRecorder.setOutputFile(outputFile);
			        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			        try{
			            myRecorder.prepare();
			            myRecorder.start();
			            isRecording = true;
			        } catch (IllegalStateException e) {
			        	e.printStackTrace();
			        } catch (IOException e) {
			        	e.printStackTrace();
			        }
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// A recorder that failed to start is released at once.
				if(!isRecording) releaseRecorder();
			}
	}
	
	 public void loadSoundPool(){
		    loaded = false;
		    // The old pool is released first so only one pool exists; loaded stays false until the
		    // new pool's listener fires.
		    if(soundPool!=null) soundPool.release();
		    createOldSoundPool();
		    soundID = soundPool.load(outputFile, 1);
	    }

    public void playAudioRecord(float increasingSpeed) {
        if(loaded && !plays){
			// Rates of 2.0 or more are cut to 1.9, so 2.5 plays at 1.9; lower values pass through
			// unchanged.
			if(increasingSpeed >= 2.0f)
				increasingSpeed = 1.9f;
			if(soundPool!=null){
				// Uses the same volume on left and right, priority 1, and loop 0, so the sound
				// plays once.
				streamID = soundPool.play(soundID, volume, volume, 1, 0, increasingSpeed);
			}
	        plays = true;
        }
    }

    public void stopAudioRecordPlay() {
        if(plays){
        	if(soundPool!=null){
		        soundPool.stop(streamID);
		        // Queues a fresh load and keeps its id in soundID; play waits until it is loaded.
		        loaded = false;
		        soundID =soundPool.load(outputFile, 1);
        	}
	        plays = false;
		}
    }

    public void pauseAudioRecordPlay() {
        if(plays){
        	if(soundPool!=null){
        		soundPool.pause(streamID);
        		loaded = false;
        		soundID =soundPool.load(outputFile, 1);
            }
        	plays = false;
        }
    }

	public void stopAudioRecord() {
		if(isRecording){
			// Released and cleared even when stop throws, so the next start makes a new recorder.
			releaseRecorder();
		}
	}
	public void setVolume(float volume){
		this.volume = volume;
	}
	
	public void releaseAudio(){
		releaseRecorder();
		stopAudioRecordPlay();
	}
}

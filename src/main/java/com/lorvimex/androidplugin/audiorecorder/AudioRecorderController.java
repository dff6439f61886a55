/*
 * Records microphone audio as raw PCM to a fixed file on external storage and plays that file
 * back. startAudioRecord sets the shared volatile recording flag and runs record() on a new
 * thread. That thread reads from an AudioRecord and writes samples until stopAudioRecord clears
 * the flag. playAudioRecord reads the whole file into memory and writes it to an AudioTrack using
 * the same rate and channel layout. The AudioTrack is held in a field so that releaseAudio, or the
 * next playback, can free it.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorderController implements IAudioRecorder {
	private Activity activity;
	/**
	 * Sample rate in Hz shared by record() and playback; the two must match or playback runs at
	 * the wrong speed.
	 */
	private Integer sampleRate = 44100;
	private String outputPath = null;
	/**
	 * Written by the caller's thread and read by the recording thread; volatile makes the cleared
	 * value visible to the loop.
	 */
	private volatile Boolean recording;
	private float volume = 1.0f;
	private AudioTrack audioTrack;
	public AudioRecorderController(Activity a){
		activity = a;
	}

	public void initAudioRecorder(String outputPath, String fileName, boolean isDataFile) {
	}

	@Override
	public void startAudioRecord(String outputPath, String fileName,
			boolean isDataFile) {
	    // Recording runs on its own thread because the read loop blocks until stopAudioRecord
	    // clears recording. The flag is set before the thread starts, so an early stop holds.
	    recording = true;
	    final Thread t = new Thread(new Runnable() {
	
			@Override
			public void run() {
				record();
			}
	    	
	    });
	    t.start();

	}
	// Records raw 16-bit stereo PCM into test.pcm until recording is cleared.
    private void record(){
		File file = new File(Environment.getExternalStorageDirectory(), "test"+ ".pcm");
		final String promptStartRecord="startAudioRecord()\n"
			  +file.getAbsolutePath()+"\n"
			  +sampleRate;
	    activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(activity , promptStartRecord, Toast.LENGTH_LONG).show();				
			}
	    });
	    
		AudioRecord audioRecord = null;
		// Try-with-resources closes the stream even if setup throws, and the finally releases the
		// AudioRecord on every exit path once it exists.
		try (FileOutputStream os = new FileOutputStream(file)) {
			file.createNewFile();
			
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);
			
			// Minimum buffer size the platform accepts for 44100 Hz, stereo, 16-bit; it sizes both
			// the short array and the recorder.
			int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			short[] buffer = new short[bufferSize];
		    
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate,
					AudioFormat.CHANNEL_IN_STEREO, // channel
					AudioFormat.ENCODING_PCM_16BIT, // audioFormat
					bufferSize);	
			
			audioRecord.startRecording();
			while(recording){
				// read waits for data, so the flag is only rechecked after each read returns.
				int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				for(int i = 0; i < bufferReadResult;i++){
					// DataOutputStream writes each sample as two bytes, high byte first;
					// playAudioRecord reads them back with readShort in the same order.
					dos.writeShort(buffer[i]);
				}
			}
			audioRecord.stop();
			// Closing the data stream flushes the buffered samples into the file; without it the
			// last buffered block could be lost.
			dos.close();	
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (audioRecord != null) audioRecord.release();
		}
    }
	@Override
	public void stopAudioRecord() {
		recording=false;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {				
				Toast.makeText(activity , "stopAudioRecord", Toast.LENGTH_LONG).show();
			}
	    });
	}
	@Override
	public void loadSoundPool() {
	}

	@Override
	public void playAudioRecord(float pitch) {
	}
	@Override
	public void playAudioRecord() {
		File file = new File(Environment.getExternalStorageDirectory(), "test"+ ".pcm");
		int shortSizeInBytes = Short.SIZE/Byte.SIZE;
		// A 1000-byte file gives 500 samples.
		int sampleCount = (int)(file.length()/shortSizeInBytes);
		short[] audioData = new short[sampleCount];
		
		try (FileInputStream inputStream = new FileInputStream(file)) {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
			
			int i = 0;
			// available() counts bytes left in the buffered stream, so for an even-length file
			// this loop reads exactly sampleCount shorts.
			while(dataInputStream.available()>0){
				audioData[i] = dataInputStream.readShort();
				i++;
			}
			dataInputStream.close();
			String prompt = "PlayAudioRecord()\n"
					  +file.getAbsolutePath()+"\n"
					  +sampleRate;
				Toast.makeText(activity , prompt, Toast.LENGTH_LONG).show();

			        // Uses the same rate and 16-bit stereo layout as record(), so samples play
			        // back as they were written. The last playback's track is freed first.
			        releaseAudio();
			        audioTrack = new AudioTrack(
			       AudioManager.STREAM_MUSIC,
			       sampleRate,
			       AudioFormat.CHANNEL_OUT_STEREO,
			       AudioFormat.ENCODING_PCM_16BIT,
			       sampleCount,
			       AudioTrack.MODE_STREAM);
			       // In MODE_STREAM, play starts the track and the following write feeds every
			       // sample into it.
			       audioTrack.play();
			       audioTrack.write(audioData, 0, sampleCount);
			       
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void releaseAudio() {
		// The null check lets this run before any playback or twice in a row; clearing the field
		// makes a second call do nothing.
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}

	@Override
	public void setVolume(float volume) {
		this.volume = volume;
		
	}

	@Override
	public void stopAudioRecordPlay() {
	}

	@Override
	public void stopAudioRecordPlay(float increasingSpeed) {
	}




}

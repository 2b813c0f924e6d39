/*
 * Android activity that starts the libGDX game in immersive mode and serves its ActionResolver
 * calls: looping music, Google Analytics screen and client-id hits, and Facebook photo sharing.
 * Music uses a rotation of three MediaPlayers on one asset, chained with setNextMediaPlayer. When
 * one finishes, onCompletion resets and re-prepares it asynchronously, and onPrepared links it
 * back behind its predecessor. soundIterator picks the slot that onPrepared relinks, and the
 * descriptor field lets re-prepared players reopen the same asset. onStart and onStop report the
 * activity's start and stop to Analytics.
 */
package com.pelsano.game;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFileHandle;
import com.badlogic.gdx.files.FileHandle;
import com.pelsano.game.startup.ActionResolver;
import com.pelsano.game.startup.GameMain;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

public class AndroidLauncher extends AndroidApplication implements ActionResolver, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
	/**
	 * Null until the first playMusic call; releaseSound relies on that to skip the first release.
	 */
	private MediaPlayer[] ourSound;
	/**
	 * Empty until setUserId runs, so getUserId_2 returns "" before that.
	 */
	private String userId = "";

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useImmersiveMode = true; 
		// The activity itself is passed as the game's ActionResolver, so the game's platform calls
		// land in the methods below.
		initialize(new GameMain(this), config);
	}	

	@Override
	public void playMusic(FileHandle path) {
		// Three players share one asset, so one can be re-prepared while another plays.
		// soundIterator restarts with each new rotation, and the players of an earlier one are
		// released.
		releaseSound();
		ourSound = new MediaPlayer[3];
		soundIterator = 0;

		for(int i = 0; i < ourSound.length; i++){
			ourSound[i] = new MediaPlayer();
		}
		
		// The handle must be an Android file handle, or this cast throws ClassCastException before
		// any player is prepared.
		AndroidFileHandle aHandle=(AndroidFileHandle)path;
try {
	// Kept in a field so onCompletion can set the same data source again on a finished player.
	descriptor = aHandle.getAssetFileDescriptor();

	
	System.out.println("path:" + path);
			
			for(int i = 0; i < ourSound.length; i++){
				ourSound[i].setOnCompletionListener(this);	
			}
			for(int i = 0; i < ourSound.length; i++){
			// An asset sits inside the app package, so the start offset and length pick out its
			// bytes within the shared file descriptor.
			ourSound[i].setDataSource( descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			ourSound[i].prepare();
			}
			// Chain the players so the track loops without gaps
			for(int i = 0; i < ourSound.length-1; i++){
				// This links 0→1 and 1→2 only; the 2→0 link is made in onPrepared once player 0
				// has been re-prepared.
				ourSound[i].setNextMediaPlayer(ourSound[i+1]); 
				// Listeners are registered only after the synchronous prepare calls above.
				ourSound[i].setOnPreparedListener(this);
				
			} 	
			ourSound[ourSound.length-1].setOnPreparedListener(this); 	
			// Only player 0 is started; the others begin through the next-player chain.
			ourSound[0].start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
	AssetFileDescriptor descriptor;
	private int soundIterator;

	/**
	 * Releases every player of the current rotation; called before a new rotation and on destroy.
	 */
	private void releaseSound() {
		if (ourSound != null) {
			for (MediaPlayer player : ourSound) {
				player.release();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseSound();
	}
	
	@Override
	public void setTrackerScreenName(String screenName) {
		Tracker mTracker;
        // Obtain the shared Tracker instance.
        StartupApp application = (StartupApp) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName(screenName);
        // Sends one screen-view hit under the name just set on the tracker.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        System.out.println("Sending screen:" + screenName);
    }
	
	@Override
	public void setUserId(String id, String appVersion) {
		Tracker mTracker;
        // Obtain the shared Tracker instance.
        StartupApp application = (StartupApp) getApplication();
        mTracker = application.getDefaultTracker();
        // Stored locally as well, so getUserId_2 can return it without the tracker.
        userId = id;
        // Client id and app version stay on the shared tracker, so later hits from
        // setTrackerScreenName carry them.
        mTracker.setClientId(id);
        mTracker.setAppVersion(appVersion);
        System.out.println("Client id: " + id + ", " + appVersion);
		
	}

	@Override
	public String getUserId_2() {
		return userId;
	}

	@Override
	public int getAuthType() {
		return 1;
	}
	
	@Override
	public void uploadPhoto(String path, String caption) {
		// Reads the image file at the given path into a Bitmap for the share content.
		Bitmap image = BitmapFactory.decodeFile(path);

		SharePhoto photo = new SharePhoto.Builder().setBitmap(image)
		    .setCaption(caption)
		    .setUserGenerated(true)
		    .build();

		SharePhotoContent content = new SharePhotoContent.Builder()
		    .addPhoto(photo)
		    .build();

		// null is passed as the callback, so this method gets no result back from the share.
		new ShareApi(content).share(null);
		
	}

	@Override
	public boolean canHandleInput() {
		return false;
	}
	
	 @Override
	    public void onStart() {
	        super.onStart();
	        // Get an Analytics tracker to report app starts & uncaught exceptions etc.
	        GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	        // Stop the analytics tracking
	        GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    }

		// Re-links the freshly prepared player behind the one before it in the rotation
		@Override
		public void onPrepared(MediaPlayer mp) {
			System.out.println("Prepared" + soundIterator);
			// Example: after playMusic, player 0 finishes and is re-prepared; with soundIterator
			// 0, player 2 gets player 0 as its next, and soundIterator becomes 1. The slot comes
			// from soundIterator, not from mp.
			if(soundIterator == 0){
				ourSound[2].setNextMediaPlayer(ourSound[soundIterator]);
				soundIterator++;
			}
			else if(soundIterator == 1){
				ourSound[0].setNextMediaPlayer(ourSound[soundIterator]);
				soundIterator++;
			}
			else if(soundIterator == 2){
				ourSound[1].setNextMediaPlayer(ourSound[soundIterator]);
				soundIterator = 0;
			}
		};
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// reset returns the player to its idle state so that setDataSource can be called
			// again.
			mp.reset();
			
				try {
					// If this throws, the IOException is only printed.
					mp.setDataSource( descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			// Asynchronous, so onPrepared runs later and relinks this player into the chain.
			mp.prepareAsync();
			
		}
	 
}

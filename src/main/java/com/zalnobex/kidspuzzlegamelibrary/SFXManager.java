/*
 * Plays sound effects by creating a MediaPlayer for each sound from a resource id or a URI string.
 * Each started player is tracked in Players until it finishes or StopAll releases it, while mp
 * holds the result of the latest create call, which setVolume adjusts. pauseAll, ResumeAll and
 * StopAll act on every tracked player, and an optional listener hears about each completed sound.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.ArrayList;

public class SFXManager {
	MediaPlayer mp;
	/**
	 * -1 marks that no volume has been chosen, so players keep their default level.
	 */
	float volume = -1;
	
	private Context context;
	private ArrayList<MediaPlayer> Players = new ArrayList<MediaPlayer>();
	OnPlayingCompleteListener playingCompleteListener; 
	
	public SFXManager(Context c) {
		context = c;
	}

	public Boolean PlaySound(int soundId, boolean doLooping) {
		mp = MediaPlayer.create(context, soundId);
		return playSound(mp, doLooping);
	}
	
	public Boolean PlaySound(String soundFilePath, boolean doLooping) {
		mp = MediaPlayer.create(context, Uri.parse(soundFilePath));
		return playSound(mp, doLooping);
	}

	private Boolean playSound(MediaPlayer mp, boolean doLooping) {
		// MediaPlayer.create returns null when the sound cannot be loaded, and that is reported
		// here as false.
		if(mp == null)
			return false;
		Players.add(mp);
        mp.setLooping(doLooping);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	   	    @Override
	   	    public void onCompletion(MediaPlayer mp)
	   	    {
	   	    	// The player leaves the list before release so the pause, resume and stop loops
	   	    	// never touch it; the listener then receives a player that is already released.
	   	    	Players.remove(mp);
	   	    	mp.stop();
	   	    	mp.release();
	   	    	if(playingCompleteListener != null)
	   	    		playingCompleteListener.onPlayingComplete(mp);
	   	    }
	   	   });			
        if(!mp.isPlaying()) {
        	// -1 means no volume has been set
        	if(volume != -1)
 		        mp.setVolume(volume,volume);
    	    mp.start();
    	    return true;
        }
        return false;
	}

	public void setVolume(float volumeIn) {
		volume = volumeIn;
        // Only the latest player changes volume now, while it is still tracked (not released).
        // Later players pick it up when they start.
        if(volume != -1 && Players.contains(mp) && mp.isPlaying())
	        mp.setVolume(volume,volume);
	}
	
    public void SetCompleteListener(OnPlayingCompleteListener listener) {
    	this.playingCompleteListener = listener;
    }

    public interface OnPlayingCompleteListener {
		void onPlayingComplete(MediaPlayer mp);
	}

	public void StopAll() {
		for(MediaPlayer player : Players) {
			if(player.isPlaying()) {
				player.stop();
			}
			// Paused players are released too, as the list forgets every player.
			player.release();
		}
		Players.clear();
	}

	public void ResumeAll() {
		for(MediaPlayer player : Players) {
			if(!player.isPlaying())
			    player.start();
		}
	}

	public void pauseAll() {
		for(MediaPlayer player : Players) {
			if(player.isPlaying())
			    player.pause();
		}
	}

}

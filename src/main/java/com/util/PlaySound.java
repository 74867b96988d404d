package com.util;

import android.media.AudioManager;
import android.media.SoundPool;

import cn.com.prisavel.quanquancheng.R;

import com.main.MyApp;

public class PlaySound {
	private static SoundPool sound;
	private static int soundId=-1;
	private static PlaySound MD;
	// play() came before the sample had loaded; the load listener plays it then.
	private static Boolean isWaiting = false;
	public static PlaySound getIntence(){
		if(MD==null){
		MD = new PlaySound();
		}
		// Reloads the sound when the pool is missing or the last load returned a negative id.
		if(soundId<0||sound==null){
			// One stream at a time.
			sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
			sound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					if (isWaiting && status == 0) {
						isWaiting = false;
						soundPool.play(sampleId, 1, 1, 1, -1, 1.0f);
					}
				}
			});
			soundId = sound.load(MyApp.getMg(), R.raw.speaker_waring, 1);
		}
		return MD;
	}
	public void play(){

		if(MyApp.getMg()!=null){

			// Loop -1 repeats until stop is called. A stream id of 0 means the sample is still
			// loading.
			isWaiting = sound.play(soundId, 1, 1, 1, -1, 1.0f) == 0;}
	}
	
	public void stop(){
		isWaiting = false;
		sound.stop(soundId);
		sound.autoPause();
	}
}

/*
 * Plays one audio file from the cache directory as a started service. Intents carry an "option"
 * extra (start, pause, continue, stop, seek, speed or finish), and state goes back to the caller
 * through a Messenger taken from the intent extras. One MediaPlayer is shared by the command
 * handlers, the audio-focus listener, the completion listener and a 500 ms position timer, and the
 * handlers that catch IllegalStateException set it to null. When the player is null, the next
 * command other than "start" builds a new player and replays the last file. bNeedPrepare marks a
 * stopped player that must be prepared before start; replacing or nulling playTimer and playTask
 * ends the position updates.
 */
package com.pelvaza.cjyylnj;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;

public class MusicService extends Service
{
    /**
     * Absolute path of the current file, set by start and reused by setSpeed and by the rebuild in
     * onStartCommand.
     */
    private String sFile =null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Set to 1 when continuePlay starts playback, 2 when pause pauses it, and 3 at first and after
	 * stop.
	 */
	int currentState = 3; // 播放状态
	/**
	 * Taken from the "messenger" extra of the first intent that reaches that step, and never
	 * replaced afterwards.
	 */
	public Messenger messenger = null;

	/**
	 * Copied from each "start" intent (default 0), so every status message names the request it
	 * belongs to.
	 */
	int messageID = 0;

	Handler playTimer = null;
	Runnable playTask = null;

	/**
	 * True after stop or a permanent focus loss, so continuePlay prepares the player again before
	 * calling start.
	 */
	Boolean bNeedPrepare = false;
    /**
     * Set when a focus loss paused or stopped a playing player; AUDIOFOCUS_GAIN resumes playback
     * only if it is set.
     */
    Boolean bStopedbyOther = false;
	OnAudioFocusChangeListener focusListener = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; all control comes through onStartCommand.
		return null;
	}

	public void onCreate()
	{
		super.onCreate();

		mediaPlayer = new MediaPlayer();
		// 设置事件监听器(播放结束事件)
		mediaPlayer.setOnCompletionListener(finlisten);

		// Focus is requested once, for the service's lifetime; the listener is kept in
		// focusListener so onDestroy can abandon it.
		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// 请求焦点
		audioManager.requestAudioFocus(focusListener = new OnAudioFocusChangeListener()
		{
			// 当音频盒改变事件时回调该方法
			public void onAudioFocusChange(int focusChange)
			{
				// Messages to the Activity carry a Constants.MUSIC_* code; arg2 always echoes messageID.
				switch (focusChange)
				{
				case AudioManager.AUDIOFOCUS_GAIN:
					// 如果之前被别的播放器打断，恢复播放
				    if(bStopedbyOther){
				        // After a permanent loss the player is already null, so this only clears
				        // the flag and nothing resumes.
				        bStopedbyOther = false;
			            if(mediaPlayer!=null){
			                
			                try{
			                    mediaPlayer.start();
			                    startTimer();
			                }catch(IllegalStateException e) {
			                    mediaPlayer = null;
			                }
			            }
				    }
					break;
				// 焦点被永久性地失去时,如被其他播放器抢去,请停止播放
				case AudioManager.AUDIOFOCUS_LOSS:
				    if( mediaPlayer==null ) break;
	                
					try{
						if (mediaPlayer.isPlaying())
						{
							mediaPlayer.stop(); 
							bStopedbyOther = true;
						}
						// After release the player cannot be reused, so the reference is dropped and
						// the next command builds a new one.
						mediaPlayer.release();
						mediaPlayer = null;
						bNeedPrepare = true;
						playTimer = null;
						playTask = null;
					}catch(IllegalStateException e) {
					    mediaPlayer = null;
					}

                    //消息发生变化了，需要更新Activity的状态
                    Message msg = Message.obtain();
                    msg.what = Constants.MUSIC_STOP;// 停止
                    msg.arg2 = messageID;

                    if(messenger!=null){
                        try
                        {
                            messenger.send(msg);
                        }
                        catch (RemoteException e)
                        {
                        }
                    }
					break;
				// 其他情况（如暂时失去焦点），暂停播放
				default:
				{
					// Transient loss and ducking land here; the flag records whether playback was
					// running, so a later gain resumes only in that case.
					if (mediaPlayer == null) return;
					try{
						if (mediaPlayer.isPlaying()){
							mediaPlayer.pause();
							bStopedbyOther = true;
						}else{
						    bStopedbyOther = false;
						}
					}catch(IllegalStateException e) {
					    mediaPlayer = null;
					}

                    // Cleared even when nothing was playing, so any pending position task stops
                    // reposting.
                    playTimer = null;
                    playTask = null;

					//消息发生变化了，需要更新Activity的状态
					Message pauseMsg = Message.obtain();
					pauseMsg.what = Constants.MUSIC_PAUSE;// 暂停
					pauseMsg.arg2 = messageID;

					if(messenger!=null){
						try
						{
							messenger.send(pauseMsg);
						}
						catch (RemoteException e)
						{
						}
					}
					break;
				}
				}
			}
		}, // 播放音乐
				AudioManager.STREAM_MUSIC, // 获取焦点
				AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onDestroy()
	{
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = null;
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent carries no option and is ignored.
		if(intent == null) return super.onStartCommand(intent, 3, startId);
		String option = intent.getStringExtra("option");

		// A lost player is rebuilt and the last file restarts from 0 at normal speed; the
		// requested command itself is dropped.
		if((mediaPlayer==null)&&(!option.equals("start"))){
			mediaPlayer = new MediaPlayer();
			// 设置事件监听器(播放结束事件)
			mediaPlayer.setOnCompletionListener(finlisten);
			start(sFile,0,R.id.music_rate_btn3);
			return super.onStartCommand(intent, 3, startId);
		}

		if (messenger == null)
		{
			Bundle b = intent.getExtras();
			messenger = (Messenger) b.get("messenger");
		}

		
		if ("start".equals(option))
		{
			if (mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
				// 设置事件监听器(播放结束事件)
				mediaPlayer.setOnCompletionListener(finlisten);
			}
			// Read before start so that start's MUSIC_START message already carries the new ID.
			messageID = intent.getIntExtra("messageID", 0);
			start(intent.getStringExtra("name"),intent.getIntExtra("starttime", 0),intent.getIntExtra("speed", R.id.music_rate_btn3));
		}
		else if ("pause".equals(option))
		{
			pause();
		}
		else if ("continue".equals(option))
		{
			continuePlay();
		}
		else if ("stop".equals(option))
		{
			stop();
		}
		else if ("seek".equals(option))
		{
			int tStart = intent.getIntExtra("progress", 0);

			// Progress arrives in seconds; seekTo needs milliseconds, so 75 becomes 75000.
			seekPlay(tStart * 1000);
		}
		else if ("speed".equals(option))
		{
			setSpeed(intent.getIntExtra("speed", R.id.music_rate_btn3));
		}
		else if ("finish".equals(option))
		{
			// Same as stop; the service keeps running.
			stop();
		}
		return super.onStartCommand(intent, 3, startId);
	}

	/**
	 * Resolves path against the cache directory, prepares synchronously, seeks to nStart seconds,
	 * reports the duration in whole seconds (MUSIC_START, arg1) and then starts playback through
	 * continuePlay.
	 */
	public void start(String path, int nStart,int nSpeed)
	{
		try
		{
			// The path is taken relative to the cache directory, so "a.mp3" becomes
			// "<cacheDir>/a.mp3".
			sFile = this.getCacheDir().getAbsolutePath()+"/"+path;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, Uri.parse(sFile));
			
			// R.id.music_rate_btn3 and any id not listed mean 1.0; before API 23 the speed is not
			// applied.
			if(nSpeed !=R.id.music_rate_btn3){
				float sp = 1.0f;
				switch(nSpeed){
					case R.id.music_rate_btn0:
					   sp = 0.5f;
						break;
					case R.id.music_rate_btn1:
						sp = 0.7f;
						break;
					case R.id.music_rate_btn2:
						sp = 0.8f;
						break;
					case R.id.music_rate_btn4:
						sp = 1.2f;
						break;
					case R.id.music_rate_btn5:
						sp = 1.5f;
						break;
				}
				if( android.os.Build.VERSION.SDK_INT>=23){
					setPlaybackSpeed(sp);
				}
				
			}
			// Synchronous prepare; it blocks the calling thread until the source is ready.
			mediaPlayer.prepare();
			mediaPlayer.seekTo(nStart*1000);
			// 设置状态为播放
			Message tMsg = Message.obtain();
			
			// Milliseconds truncated to seconds: 183500 ms is reported as 183.
			tMsg.arg1 = mediaPlayer.getDuration() / 1000;

			tMsg.what = Constants.MUSIC_START;// 播放
			tMsg.arg2 = messageID;
			
			if(messenger!=null)
			    messenger.send(tMsg);
			
			// Cleared so that continuePlay does not call prepare a second time on this player.
			bNeedPrepare =false;
			continuePlay();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RemoteException e)
		{
			
		}
	}

	// 暂停播放
	public void pause()
	{
		if(mediaPlayer==null) return;

		try{
			// Pausing a player that is not playing changes nothing.
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.pause();

				// continuePlay calls startTimer later and gets a new timer and task.
				playTimer = null;
				playTask = null;

				currentState = 2; // 自己设置MediaPlayer的状态
			}
		}catch(IllegalStateException e) {
		    mediaPlayer = null;
		}
	}

	// 播放结束
	private OnCompletionListener finlisten = new OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayer arg0)
		{
			// Loops the track: waits one second on the calling thread, rewinds, restarts, then
			// reports MUSIC_OVER.
			if (mediaPlayer == null) return;

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			mediaPlayer.seekTo(0);
			mediaPlayer.start();

			//消息发生变化了，需要更新Activity的状态
			Message msg = Message.obtain();
			// Sent after the restart, so the receiver sees the track already playing again from 0.
			msg.what = Constants.MUSIC_OVER;// 播放结束
			msg.arg2 = messageID;

			if(messenger!=null){
				try
				{
					messenger.send(msg);
				}
				catch (RemoteException e)
				{
				}
			}
		}

	};

	/**
	 * Each call makes a new Handler on the calling thread's looper; the task reposts itself every
	 * 500 ms while playing and while it is still the current playTask.
	 */
	public void startTimer()
	{
		// 创建开启定时器
		playTimer = new Handler();

		// 创建Timer要运行的线程对象
		playTask = new Runnable()
		{
			// 记录当前是否正在播放
			boolean bPlaying = false;
			public void run()
			{
				if (mediaPlayer == null) return;
				try{
					bPlaying = mediaPlayer.isPlaying();
				}catch(IllegalStateException e) {
				    mediaPlayer = null;
				    return;
				}
				
				// The identity check lets only the newest task keep reposting, so repeated
				// startTimer calls do not pile up timers.
				if (bPlaying && playTimer != null && playTask == this)
				{
					// 得到当前播放位置
					int tCurrent = mediaPlayer.getCurrentPosition();

					// 将播放的位置的发送给Activity
					Message tMsg = Message.obtain();// 创建消息对象
					// Reported in whole seconds: 12750 ms is sent as 12.
					tMsg.arg1 = tCurrent / 1000;

					tMsg.what = Constants.MUSIC_CURPOS;
					tMsg.arg2 = messageID;
					
					if(messenger!=null){
					    try
					    {
					       messenger.send(tMsg);
					    }
					    catch (RemoteException e)
					    {
					    }
					}

					// 每隔0.5秒再次执行
					playTimer.postDelayed(this, 500);
				}
			}
		};
		// 让定时器携带线程对象到发消息队列中，0.5秒以后开始执行线程里面的内容
		playTimer.postDelayed(playTask, 500);
	}

	// 继续播放
	public void continuePlay()
	{
		if(mediaPlayer==null) return;

		try{
			// Skips a player that is already playing, which also avoids starting a second timer.
			if (!mediaPlayer.isPlaying())
			{
				// After stop the player must be prepared again before start.
				if (bNeedPrepare){
					mediaPlayer.prepare();
					bNeedPrepare = false;
				}
	            
				// 继续播放
				mediaPlayer.start();
				currentState = 1;

				startTimer();
			}
		}catch(IllegalStateException | IOException e) {
		    mediaPlayer = null;
		}
	}

	public void stop()
	{
		if (mediaPlayer == null) return;

		try{
			{
				// 停止播放
				mediaPlayer.stop();

				playTimer = null;
				playTask = null;
				// continuePlay reads this flag to prepare again before a restart.
				bNeedPrepare = true;

				currentState = 3;
			}
		}catch(IllegalStateException e) {
		    mediaPlayer = null;
		}
	}

	@TargetApi(23)
	private void setPlaybackSpeed(float sp)
	{
		// Calls need API 23; each caller checks SDK_INT before calling.
		PlaybackParams p = mediaPlayer.getPlaybackParams();
		p.setSpeed(sp);

		mediaPlayer.setPlaybackParams(p);
	}

	public void seekPlay(int msec)
	{
		if(mediaPlayer == null) return;

		try{
			mediaPlayer.seekTo(msec);
		}catch(IllegalStateException e) {
		    mediaPlayer = null;
		}
	}

	// type 设置新的播放速度
	public void setSpeed(int nType)
	{
		if(mediaPlayer == null) return;
		// The speed change reloads the file, so there is nothing to do until start has set sFile.
		if (sFile==null||sFile.equals("")) return;
		
	    float sp = 1.0f;
	    switch(nType){
	    	case R.id.music_rate_btn0:
	        	sp = 0.5f;
	        	break;
	        case R.id.music_rate_btn1:
	      	    sp = 0.7f;
	            break;
	        case R.id.music_rate_btn2:
		        sp = 0.8f;
		        break;
		    case R.id.music_rate_btn4:
				sp = 1.2f;
				break;
			case R.id.music_rate_btn5:
				sp = 1.5f;
				break;
		}

	    if(mediaPlayer == null) return;
		try
		{
			// Playing state and position are kept across the reload: if playing at 42000 ms and
			// btn4 is chosen, the file reloads at 1.2x, seeks to 42000 and plays on.
			Boolean bPlay = mediaPlayer.isPlaying();

			int nStop = mediaPlayer.getCurrentPosition();

			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, Uri.parse(sFile));
			// Set before prepare, as in start: on a prepared player a non-zero speed starts playback.
			if (android.os.Build.VERSION.SDK_INT >= 23)
			{
				setPlaybackSpeed(sp);
			}
			mediaPlayer.prepare();
			// The player is freshly prepared, so continuePlay must not prepare it again.
			bNeedPrepare = false;

			mediaPlayer.seekTo(nStop);
			if (bPlay)
				mediaPlayer.start();

		}
		catch (IllegalStateException e) {
		    mediaPlayer = null;
        }
		catch (IOException e)
		{
		    mediaPlayer = null;
			e.printStackTrace();
		}
	}
}

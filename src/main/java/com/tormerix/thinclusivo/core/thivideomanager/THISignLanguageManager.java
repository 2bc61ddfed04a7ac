/*
 * Runs one sign-language video player overlay for the whole app, kept entirely in static fields
 * and views. inflateViewsToViewContainner builds the player inside an activity's container and
 * wires its buttons. setVideoName, then preparePlayer, then playPause load and start a file. While
 * the video plays, a Timer re-arms itself every 500 ms and refreshes the progress bar, the time
 * labels and their spoken descriptions on the UI thread. When a video completes, playFinished can
 * chain to the queued nextFileToPlay and afterwards reload the earlier file. resizeActivityLayout
 * scales the controls and the compact box from the user's description font size.
 */
package com.tormerix.thinclusivo.core.thivideomanager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;
import com.tormerix.thinclusivo.ui.views.THIVideoView;

import java.util.Timer;
import java.util.TimerTask;

public class THISignLanguageManager {

	public static final String TAG = "THISignLanguageManager";

	/**
	 * Set true by openFullScreen and false by closeFullScreen; public so other classes can read
	 * the current presentation.
	 */
	public static boolean isFullScreen;
	/**
	 * True while the chained file from nextFileToPlay is playing; playFinished reads it to choose
	 * between starting the queued file and going back to previousPlayedFile.
	 */
	public static boolean isPlayingDesc;
	/**
	 * Marks that forward or backward paused playback before seeking, so they click play/pause
	 * again once the seek is done; cleared on reset.
	 */
	public static boolean pausedToForward;
	
	/**
	 * Set by every playPause call and cleared by resetViewsAndFile and by a timer tick while
	 * previousPlayedFile is set; exposed through hasBeenInited.
	 */
	private static boolean inited;
	
	/**
	 * Host container handed in by the activity; open/closeFullScreen rewrite its layout params,
	 * and resetViewsAndFile empties it and drops the reference.
	 */
	private static RelativeLayout activityVideoContainner;
	/**
	 * Combined with a file name by THIFileUtils.getPathToVideo to build videoPath, and reused when
	 * chaining to the next or previous file.
	 */
	private static int packetID;
	private static String nextFileToPlay;
	/**
	 * Only stored and returned by its accessors in this class.
	 */
	private static int nextPacketFileToPlay;
	/**
	 * -1 while no player is attached, 0 after openFullScreen, 1 after closeFullScreen;
	 * resizeActivityLayout gives the close-full-screen button the compact button size only in mode
	 * 1.
	 */
	private static int actualMode = -1;

	/**
	 * Tracks play state set by playPause and the completion listener rather than querying the
	 * view; forward and backward read the field directly.
	 */
	private static boolean isVideoPlaying;

	/**
	 * Only reset to zero in resetViewsAndFile.
	 */
	private static int currentTime;

	private static String videoName;
	private static String videoPath;
	private static Uri videoUri;
	
	private static LayoutInflater inflater;
	private static RelativeLayout rootViewVideo;
	
	private static THIVideoView containnerVideoView;
	private static RelativeLayout viewVideoControls;
	private static TextView tCurrentTime;
	private static TextView tTotalTime;
	private static TextView b_VideoActualTime;
	private static TextView b_VideoTotalTime;
	private static ProgressBar currentProgressView;
	private static ImageView bPlayPause;
	private static ImageView bBackward;
	private static ImageView bForward;
	private static ImageView bCloseFullScreen;
	private static ImageView bOpenFull;
	private static ImageView bClosePlayer;
	
	// Computed at class load, before init() has set the density
	private static final int DEFAULT_HEIGHT_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THISignLanguageManager.density, 48);
	private static final int DEFAULT_SIZE_BTNS_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THISignLanguageManager.density, 30);
	private static final int DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THISignLanguageManager.density, 10);
	
	private static final int DEFAULT_NOTFULL_INIT_WIDTH = 149;
	private static final int DEFAULT_NOTFULL_INIT_HEIGHT = 250;
	private static final int DEFAULT_NOTFULL_INIT_MARGIN_TOP = -25;
	
	private static final int DEFAULT_NOTFULL_CONTAINER_WIDTH = 149;
	private static final int DEFAULT_NOTFULL_CONTAINER_HEIGHT = 220;
	private static final int DEFAULT_NOTFULL_CONTAINER_RIGHT_MARGIN = 10;
	private static final int DEFAULT_NOTFULL_CONTAINER_BOTTOM_MARGIN = 73;
	
	/**
	 * Full-screen params fill the parent; normal params use the compact init size; both are built
	 * in init, and the container params are rewritten on each mode switch.
	 */
	private static RelativeLayout.LayoutParams paramsVideoFull;
	private static RelativeLayout.LayoutParams paramsVideoNormal;
	private static RelativeLayout.LayoutParams paramsContainner;
	
	/**
	 * Working copies of the compact-mode sizes, rewritten by resizeActivityLayout from the font
	 * size and read by init and closeFullScreen.
	 */
	private static int notFullInitWidth = 149;
	private static int notFullInitHeight = 250;
	private static int notFullInitMarginTop = -25;
	
	private static int notFullContainerWidth = 149;
	private static int notFullContainerHeight = 220;
	private static int notFullRightMargin = 10;
	private static int notFullBottomMargin = 73;

	/**
	 * Scratch holder reused for every layout-param edit in resizeActivityLayout.
	 */
	private static ViewGroup.LayoutParams tmpRect;
	
	/**
	 * open/closeFullScreen call init lazily while this is false; nothing here clears it, so
	 * paramsVideoNormal keeps the size computed at the first init.
	 */
	private static boolean viewsLayoutParamsInited;
	
	/**
	 * Holds the latest progress timer so cancelTimerProgressBar can stop it when playback
	 * completes.
	 */
	private static Timer timerCheckPlayer;
	
	/**
	 * Screen densityDpi captured in init and passed to every THIUtils.getSizeToResolution call.
	 */
	private static int density;
	private static DisplayMetrics displayMetrics;
	
	private static final int DEFAULT_WIDTH_BTNS_NOTFULL_VOCALIZATION_BAR = 75;
	private static final int DEFAULT_HEIGHT_BTNS_NOTFULL_VOCALIZATION_BAR = 38;
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TEXTSIZE_VOCALIZATION_BAR = 13;
	/**
	 * Seek step in milliseconds, the unit VideoView positions use, so each jump moves 15 seconds.
	 */
	private static final int DEFAULT_AUDIO_JUMP = 15000;
	
	/**
	 * Name of the video that was showing before a chained file started; playFinished reloads it
	 * when the chained file ends.
	 */
	private static String previousPlayedFile;
	
	/**
	 * Temporary copies of the three names, taken before a posted resetViewsAndFile (which clears
	 * them) and written back right after posting it.
	 */
	private static String saveNext;
	private static String saveActual;
	private static String savePrevious;
	
	/**
	 * Must run while an activity is current, since density comes from its resources.
	 */
	public static void init(){
		density = THIApplication.getCurrentActivity().getResources().getDisplayMetrics().densityDpi;
		// Refreshes the notFull sizes from the font size first, so the compact params below use
		// them; before any views exist this returns at once and the defaults apply.
		resizeActivityLayout();
		
		paramsVideoFull = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// Compact root is 149 by 250 units at the default font, taller than the 220-unit
		// container, and the negative top margin shifts it up within that container.
		paramsVideoNormal = new RelativeLayout.LayoutParams(
				THIUtils.getSizeToResolution(density, notFullInitWidth), 
				THIUtils.getSizeToResolution(density, notFullInitHeight));
		paramsVideoNormal.topMargin = THIUtils.getSizeToResolution(density, notFullInitMarginTop);
		
		viewsLayoutParamsInited = true;
	}
	
	/**
	 * Each call inflates a fresh player layout and replaces every static view reference, so
	 * methods that touch views need this to have run since the last resetViewsAndFile.
	 */
	public static void inflateViewsToViewContainner(final Context context, RelativeLayout activityVideoContainner){
		// On the first call viewVideoControls is still null and this returns at once; the call
		// near the end of the method sizes the new views.
		resizeActivityLayout();
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		rootViewVideo = (RelativeLayout)inflater.inflate(R.layout.video_player_view, null);
		containnerVideoView = (THIVideoView)rootViewVideo.findViewById(R.id.containnerVideoView);
		viewVideoControls = (RelativeLayout)rootViewVideo.findViewById(R.id.viewVideoControls);
		currentProgressView = (ProgressBar)rootViewVideo.findViewById(R.id.pgb_play_pauseer);
		tCurrentTime = (TextView)rootViewVideo.findViewById(R.id.t_current_time);
		tTotalTime = (TextView)rootViewVideo.findViewById(R.id.t_total_time);
		
		bPlayPause = (ImageView)rootViewVideo.findViewById(R.id.b_play_pause);
		bPlayPause.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				playPause();
			}
		});

		bBackward = (ImageView)rootViewVideo.findViewById(R.id.b_backward);
		bBackward.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				backward();
			}
		});
		bForward = (ImageView)rootViewVideo.findViewById(R.id.b_forward);
		bForward.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				forward();
			}
		});

		bCloseFullScreen = (ImageView)rootViewVideo.findViewById(R.id.b_close_full_screen);
		bCloseFullScreen.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The accessibility toggles live on the tab-bar activities; the POIs and routes
				// screens have different method signatures, so each is handled by its own cast.
				THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// Other screen elements are made accessible again before the player
						// shrinks back to its compact box.
						if(THIApplication.getCurrentActivity() instanceof THITabBarPOISActivity)
							((THITabBarPOISActivity)THIApplication.getCurrentActivity()).showAllForAcessibility();
						else if(THIApplication.getCurrentActivity() instanceof THITabBarRoutesActivity)
							((THITabBarRoutesActivity)THIApplication.getCurrentActivity()).showAllForAcessibility(false);

						closeFullScreen();
					}
				});
			}
		});

		bClosePlayer = (ImageView)rootViewVideo.findViewById(R.id.bCloseVideo);
		bClosePlayer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						closeVideo();
					}
				});
			}
		});

		bOpenFull = (ImageView)rootViewVideo.findViewById(R.id.bOpenFull);
		bOpenFull.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						openFullScreen();
						
						// Opening full screen hides the rest of the screen from accessibility
						// services, which the close-full-screen handler reverses.
						if(THIApplication.getCurrentActivity() instanceof THITabBarPOISActivity)
							((THITabBarPOISActivity)THIApplication.getCurrentActivity()).hideAllForAcessibility();
						else if(THIApplication.getCurrentActivity() instanceof THITabBarRoutesActivity)
							((THITabBarRoutesActivity)THIApplication.getCurrentActivity()).hideAllForAcessibility(false);
					}
				});
			}
		});

		b_VideoActualTime = (TextView)rootViewVideo.findViewById(R.id.b_VideoActualTime);
		b_VideoTotalTime = (TextView)rootViewVideo.findViewById(R.id.b_VideoTotalTime);
		
		// The container is kept so the mode switches can rewrite its layout params and
		// resetViewsAndFile can empty it.
		THISignLanguageManager.activityVideoContainner = activityVideoContainner;
		THISignLanguageManager.activityVideoContainner.addView(rootViewVideo);
		THISignLanguageManager.activityVideoContainner.bringToFront();
		THISignLanguageManager.activityVideoContainner.setVisibility(View.VISIBLE);
		
		// The mode is set to 0 and then closeFullScreen sets it to 1, so a freshly inflated player
		// always starts in the compact layout.
		setActualMode(0);
		closeFullScreen();
		resizeActivityLayout();

		// Set for accessibility
		rootViewVideo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);	// No TalkBack here!
		containnerVideoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		viewVideoControls.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		currentProgressView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		tCurrentTime.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		tTotalTime.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		// Only the buttons and the two time labels stay reachable by screen readers; their
		// descriptions are set below.
		bBackward.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bPlayPause.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bForward.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bCloseFullScreen.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bClosePlayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bOpenFull.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		b_VideoActualTime.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		b_VideoTotalTime.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

		bBackward.setContentDescription(context.getString(R.string.ALT_BACKWARD_VIDEO));
		bPlayPause.setContentDescription(context.getString(R.string.ALT_PLAY_VIDEO));
		bForward.setContentDescription(context.getString(R.string.ALT_FORWARD_VIDEO));
		bCloseFullScreen.setContentDescription(context.getString(R.string.ALT_CLOSE_FULL_VIDEO));
		bClosePlayer.setContentDescription(context.getString(R.string.ALT_CLOSE_VIDEO));
		bOpenFull.setContentDescription(context.getString(R.string.ALT_OPEN_FULL_VIDEO));
		// The time labels are announced as a label string plus the text currently shown in the
		// visible time views; every refresh path rebuilds these two descriptions the same way.
		b_VideoActualTime.setContentDescription(context.getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
		b_VideoTotalTime.setContentDescription(context.getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
	}

	public static void setIsVideoPlaying(boolean playorNot){
		setVideoPlaying(playorNot);
	}

	/**
	 * Null or empty names are ignored and the previous name, path and packet stay in place;
	 * otherwise the path is rebuilt, but nothing is loaded until preparePlayer.
	 */
	public static void setVideoName(String videoName, int packetID) {
		if(videoName == null)
			return;
		if(videoName.equals(""))
			return;
		
		THISignLanguageManager.videoName = videoName;
		
		videoPath = THIFileUtils.getPathToVideo(packetID, THISignLanguageManager.videoName);
		THISignLanguageManager.packetID = packetID;
	}
	
	/**
	 * Stops playback, empties the host container and drops the player references, so the views
	 * must be inflated again before the next play; clearNextFile false keeps the queued file.
	 */
	public static void resetViewsAndFile(boolean clearNextFile){
		if(isVideoPlaying()){
			setVideoPlaying(false);
			containnerVideoView.stopPlayback();
			bPlayPause.setBackgroundResource(R.mipmap.btn_play);
			bPlayPause.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_PLAY_VIDEO));
		}
		if(activityVideoContainner != null)
			activityVideoContainner.removeAllViews();
		
		activityVideoContainner = null;
		
		containnerVideoView = null;
		
		// -1 marks that no player is attached.
		setActualMode(-1);
		
		videoName = null;
		videoPath = null;
		currentProgressView = null;
		tCurrentTime = null;
		tTotalTime = null;
		bPlayPause = null;
		bBackward = null;
		bForward = null;
		currentTime = 0;
		previousPlayedFile = null;
		if(clearNextFile)
			nextFileToPlay = null;
		
		setVideoPlaying(false);
		isPlayingDesc = false;
		
		inited = false;
		pausedToForward = false;
	}

	/**
	 * Toggles on the isVideoPlaying flag; the button image and description always show the next
	 * action, play while paused and pause while playing.
	 */
	public static void playPause(){
		Log.i(TAG, "playPause()");

		inited = true;
		
		if(isVideoPlaying()){
			setVideoPlaying(false);
			containnerVideoView.pause();
			bPlayPause.setBackgroundResource(R.mipmap.btn_play);
			bPlayPause.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_PLAY_VIDEO));
		}else{
			setVideoPlaying(true);
			containnerVideoView.start();

			// A one-shot task fires after 500 ms and calls repeatTimerTask, which from then on
			// keeps the refresh cycle going while playback lasts.
			timerCheckPlayer = new Timer();
			timerCheckPlayer.schedule(new TimerTask() {				
				@Override
				public void run() {
					THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							// The Thread is used only as a Runnable; runOnUiThread calls its run()
							// on the UI thread and no thread is started.
							THIApplication.getCurrentActivity().runOnUiThread(new Thread(new Runnable() {								
								@Override
								public void run() {
									Log.i(TAG, "OK");
									if(containnerVideoView == null)
										return;
									int mCurrentPosition = containnerVideoView.getCurrentPosition();
									currentProgressView.setProgress(mCurrentPosition);

									// Positions are milliseconds; dividing by 1000 gives whole
									// seconds, so 83500 becomes 83 and is shown as 01:23.
									tCurrentTime.setText(transformTime(mCurrentPosition/1000));
									repeatTimerTask();
									
									// Set for accessibility
									b_VideoActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
									b_VideoTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
								}
							}));
						}
					});
				}
			}, 500);

			bPlayPause.setBackgroundResource(R.mipmap.btn_pause);
			bPlayPause.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_PAUSE_VIDEO));
		}
	}

	/**
	 * Pauses through the play/pause button (which runs playPause and cancels nothing else) before
	 * seeking, then resumes once the labels are refreshed.
	 */
	public static void forward(){
		Log.i(TAG, "forward()");

		if (isVideoPlaying){
			bPlayPause.performClick();
			pausedToForward = true;
		}
		// Seeks are clamped to the duration; at 50000 ms of a 60000 ms video, 65000 exceeds the
		// end, so the seek goes to 60000.
		if(containnerVideoView.getCurrentPosition() + DEFAULT_AUDIO_JUMP <= containnerVideoView.getDuration()){
			containnerVideoView.seekTo(containnerVideoView.getCurrentPosition() + DEFAULT_AUDIO_JUMP);
		}else{
			containnerVideoView.seekTo(containnerVideoView.getDuration());
		}

		// The position is read after the seek and captured in a final local for the posted UI
		// update.
		final int mCurrentPosition = containnerVideoView.getCurrentPosition();

		THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				currentProgressView.setProgress(mCurrentPosition);

				tCurrentTime.setText(transformTime(mCurrentPosition/1000));
				
				// Set for accessibility
				b_VideoActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
				b_VideoTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
				
				// Resuming happens inside the posted task, after the progress bar and labels show
				// the new position.
				if(pausedToForward){
					bPlayPause.performClick();
					pausedToForward = false;
				}
			}
		});
	}

	public static void backward(){
		Log.i(TAG, "backward()");

		if (isVideoPlaying){
			bPlayPause.performClick();
			pausedToForward = true;
		}
		// Seeks are clamped at zero; from 9000 ms, 9000 - 15000 is negative, so the seek goes to
		// 0.
		if(containnerVideoView.getCurrentPosition() - DEFAULT_AUDIO_JUMP >= 0){
			containnerVideoView.seekTo(containnerVideoView.getCurrentPosition() - DEFAULT_AUDIO_JUMP);
		}else{
			containnerVideoView.seekTo(0);
		}

		final int mCurrentPosition = containnerVideoView.getCurrentPosition();

		THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				currentProgressView.setProgress(mCurrentPosition);

				tCurrentTime.setText(transformTime(mCurrentPosition/1000));
				
				// Set for accessibility
				b_VideoActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
				b_VideoTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
			}
		});

		// Unlike forward, playback resumes right after posting the refresh rather than inside the
		// posted task.
		if(pausedToForward){
			bPlayPause.performClick();
			pausedToForward = false;
		}
	}

	public static void stopPlayer(){

	}

	/**
	 * Needs videoPath from setVideoName and inflated views; it loads the file and resets the
	 * display but does not start playback.
	 */
	public static void preparePlayer(){
		try {
			videoUri = Uri.parse(videoPath);
			containnerVideoView.setVideoURI(videoUri);
			// On completion the button goes back to play, the flag and timer are cleared, and
			// playFinished runs on the UI thread to chain to the next or previous file.
			containnerVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					bPlayPause.setBackgroundResource(R.mipmap.btn_play);
					bPlayPause.setContentDescription(bPlayPause.getContext().getString(R.string.ALT_PLAY_VIDEO));
					setVideoPlaying(false);

					cancelTimerProgressBar();
					
					// Skips the chaining step when no activity is current.
					if(THIApplication.getCurrentActivity() == null)
						return;
					
					THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							playFinished();
						}
					});
				}
			});
			if(THIApplication.getCurrentActivity() != null)
				THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Initial max and total time come from getDuration at this point, and the
						// current-time label starts at 00:00.
						currentProgressView.setMax(containnerVideoView.getDuration());
						currentProgressView.setProgress(0);
						tCurrentTime.setText("00:00");
						tTotalTime.setText(transformTime(containnerVideoView.getDuration()/1000));
						
						// Set for accessibility
						b_VideoActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
						b_VideoTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
					}
				});
		} catch (IllegalArgumentException e) {
			// The three caught exceptions are printed and not rethrown, so a load failure does not
			// reach the caller.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the running timer with a new one-shot 500 ms task; each tick posts a UI refresh and
	 * re-arms itself while isVideoPlaying is true, so pause, completion or reset ends the chain.
	 */
	private static void repeatTimerTask(){
		cancelTimerProgressBar();
		timerCheckPlayer = new Timer();
		timerCheckPlayer.schedule(new TimerTask() {				
			@Override
			public void run() {
				try{
				THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							// Ticks that arrive with no activity, no player view or a stopped
							// video leave the display unchanged.
							if(THIApplication.getCurrentActivity() == null)
								return;
							
							if(containnerVideoView == null)
								return;
							
							if(!containnerVideoView.isPlaying())
								return;
							
							try{
								THIApplication.getCurrentActivity().runOnUiThread(new Thread(new Runnable() {								
									@Override
									public void run() {
										// A non-null previousPlayedFile means a chained file is
										// running; inited is cleared on each such tick.
										if(previousPlayedFile != null)
											inited = false;
										
										if(!containnerVideoView.isPlaying())
											return;
										
										int mCurrentPosition = containnerVideoView.getCurrentPosition();
										
										// Max and total time are read again on every tick, so a
										// duration unknown when preparePlayer ran is picked up
										// once playback reports it.
										currentProgressView.setMax(containnerVideoView.getDuration());
										currentProgressView.setProgress(mCurrentPosition);

										tCurrentTime.setText(transformTime(mCurrentPosition/1000));

										tTotalTime.setText(transformTime(containnerVideoView.getDuration()/1000));
										
										Log.i(TAG, "mCurrentPosition/1000 = " + mCurrentPosition/1000);
										// Set for accessibility
										b_VideoActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
										b_VideoTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
									}
								}));								
							}catch(Throwable t){
								t.printStackTrace();
							}
						}
					});
				// Re-arms from the timer thread right after posting, whether or not the posted
				// refresh has already run.
				if (isVideoPlaying())
					repeatTimerTask();
				
				} catch(Throwable t){

				}
			}
		}, 500);
	}

	/**
	 * Timer.cancel drops any pending task; nulling the field lets a later call see that no timer
	 * is active.
	 */
	private static void cancelTimerProgressBar(){
		if(timerCheckPlayer != null){
			timerCheckPlayer.cancel();
			timerCheckPlayer = null;
		}
	}

	/**
	 * Resets the display to zero, then either starts the queued file or, after a chained file,
	 * reloads the earlier one.
	 */
	private static void playFinished(){
		currentProgressView.setProgress(0);
		tCurrentTime.setText("00:00");
		
		// Set for accessibility
		b_VideoActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
		b_VideoTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());

		
		if(!isPlayingDesc){
			if (nextFileToPlay == null)
				return;
			if (nextFileToPlay.equals(""))
				return;
			
			// The finished video is remembered so it can be reloaded once the chained file ends.
			previousPlayedFile = videoName;
			
			setVideoName(nextFileToPlay, packetID);
			preparePlayer();
			playPause();
			isPlayingDesc = true;
			
			// isPlayingDesc is already true here, so playDescNow only resets the progress bar and
			// labels and returns without rebuilding the player.
			if(nextFileToPlay != null)
				playDescNow();
		}else{
			// A chained file just ended: the earlier video is loaded again but not started, and
			// previousPlayedFile is cleared so the next completion chains nothing.
			isPlayingDesc = false;
			
			if(previousPlayedFile != null){
				setVideoName(previousPlayedFile, packetID);
				preparePlayer();
				previousPlayedFile = null;
			}
		}
	}

	/**
	 * Hides the compact close and expand buttons, shows the playback controls and stretches the
	 * player over the container, which now fills the parent below the top menu with zero margins.
	 */
	public static void openFullScreen() {
		Log.i(TAG, "openFullScreen()");

		isFullScreen = true;

		bClosePlayer.setVisibility(View.GONE);
		bOpenFull.setVisibility(View.GONE);
		viewVideoControls.setVisibility(View.VISIBLE);

		if(!viewsLayoutParamsInited)
			init();

		rootViewVideo.setLayoutParams(paramsVideoFull);

		// The cast requires the container to sit in a RelativeLayout so that its params are
		// RelativeLayout.LayoutParams.
		paramsContainner = 
				(RelativeLayout.LayoutParams)activityVideoContainner.getLayoutParams();
		paramsContainner.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		paramsContainner.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		paramsContainner.addRule(RelativeLayout.BELOW, R.id.topMenu);
		paramsContainner.rightMargin = 0;
		paramsContainner.bottomMargin = 0;

		activityVideoContainner.setLayoutParams(paramsContainner);

		setActualMode(0);

		resizeActivityLayout();
	}

	/**
	 * Shows the compact close and expand buttons, hides the playback controls and places a box of
	 * notFullContainerWidth by notFullContainerHeight units at the parent's bottom right corner.
	 */
	public static void closeFullScreen() {
		Log.i(TAG, "closeFullScreen()");

		isFullScreen = false;

		bClosePlayer.setVisibility(View.VISIBLE);
		bOpenFull.setVisibility(View.VISIBLE);
		viewVideoControls.setVisibility(View.GONE);

		if(!viewsLayoutParamsInited)
			init();

		rootViewVideo.setLayoutParams(paramsVideoNormal);

		paramsContainner = 
				(RelativeLayout.LayoutParams)activityVideoContainner.getLayoutParams();
		paramsContainner.width = THIUtils.getSizeToResolution(density, notFullContainerWidth);
		paramsContainner.height = THIUtils.getSizeToResolution(density, notFullContainerHeight);
		paramsContainner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsContainner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		try{
			// removeRule is missing before API level 17, and the resulting NoSuchMethodError is
			// not an Exception, hence the Throwable catch; the fallback sets the BELOW anchor to 0
			// so it no longer points at the top menu.
			paramsContainner.removeRule(RelativeLayout.BELOW);
		}catch(Throwable t){
			paramsContainner.addRule(RelativeLayout.BELOW, 0);
		}

		paramsContainner.rightMargin = THIUtils.getSizeToResolution(density, notFullRightMargin);
		paramsContainner.bottomMargin = THIUtils.getSizeToResolution(density, notFullBottomMargin);

		activityVideoContainner.setLayoutParams(paramsContainner);

		setActualMode(1);

		resizeActivityLayout();
	}

	/**
	 * Posts the teardown to the UI thread: the container is hidden and resetViewsAndFile(true)
	 * clears the player and the queued file.
	 */
	public static void closeVideo(){
		Log.i(TAG, "closeVideo()");
		
			if(THIApplication.getCurrentActivity() == null)
				System.out.println("GET CURRENT ACTIVITY NULL");
			else
				System.out.println("GET CURRENT ACTIVITY NAO NULL");
			
			THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(activityVideoContainner == null)
						System.out.println("ACTIVITYVIDEOCONTAINER NULL");
					else 
						System.out.println("ACTIVITYVIDEOCONTAINER NAO NULL");
					
					activityVideoContainner.setVisibility(View.GONE);
					resetViewsAndFile(true);
					setActualMode(-1);
				}
			});
	}
	
	/**
	 * Starts the queued file in a rebuilt player; it does nothing beyond the display reset while a
	 * chained file is already playing or when no non-empty next file is queued.
	 */
	public static void playDescNow(){
		currentProgressView.setProgress(0);
		tCurrentTime.setText("00:00");
		// Set for accessibility
		b_VideoActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
		b_VideoTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());

		if(!isPlayingDesc){
			if (nextFileToPlay == null)
				return;
			if (nextFileToPlay.equals(""))
				return;
			
			// The current name becomes the one to return to, and the queued name becomes the
			// current one.
			previousPlayedFile = videoName;
			
			videoName = nextFileToPlay;
			
			saveNext = (nextFileToPlay != null ? new String(nextFileToPlay) : null);
			saveActual = (videoName != null ? new String(videoName) : null);
			savePrevious = (previousPlayedFile != null ? new String(previousPlayedFile) : null);
			
			// Both posted tasks run in order on the UI thread: the first tears the player down,
			// the second inflates a new one and plays the queued file.
			THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					resetViewsAndFile(true);
				}
			});

			previousPlayedFile = (savePrevious != null ? new String(savePrevious) : null);
			nextFileToPlay = (saveNext != null ? new String(saveNext) : null);
			videoName = (saveActual != null ? new String(saveActual) : null);
			
			saveNext = null; saveActual = null; savePrevious = null;
			
			videoPath = THIFileUtils.getPathToVideo(packetID, videoName);

			THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// The cast requires the current activity to be a THITabBarPOISActivity, whose
					// videoView hosts the rebuilt player.
					inflateViewsToViewContainner(
							THIApplication.getCurrentActivity(), 
							((THITabBarPOISActivity)THIApplication.getCurrentActivity()).videoView);
					setVideoName(nextFileToPlay, packetID);
					preparePlayer();
					playPause();
					isPlayingDesc = true;
				}
			});
		}
	}
	
	/**
	 * While a chained file plays, rebuilds the player and plays previousPlayedFile again with
	 * nothing queued; in every case isPlayingDesc ends up false.
	 */
	public static void resetPlayDesc(){
		if(isPlayingDesc){
			saveNext = (nextFileToPlay != null ? new String(nextFileToPlay) : null);
			saveActual = (videoName != null ? new String(videoName) : null);
			savePrevious = (previousPlayedFile != null ? new String(previousPlayedFile) : null);
			
			THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					resetViewsAndFile(true);
				}
			});

			previousPlayedFile = (savePrevious != null ? new String(savePrevious) : null);
			nextFileToPlay = (saveNext != null ? new String(saveNext) : null);
			videoName = (saveActual != null ? new String(saveActual) : null);
			
			saveNext = null; saveActual = null; savePrevious = null;
			
			// The queued file is dropped so that finishing the restored video chains nothing.
			nextFileToPlay = null;
			
			THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					inflateViewsToViewContainner(
							THIApplication.getCurrentActivity(), 
							((THITabBarPOISActivity)THIApplication.getCurrentActivity()).videoView);
					setVideoName(previousPlayedFile, packetID);
					preparePlayer();
					playPause();
					isPlayingDesc = false;
				}
			});
		}
		isPlayingDesc = false;
	}
	
	//
	// GETTERS AND SETTERS
	//

	public static boolean isVocalizationPlaying() {
		return isVideoPlaying();
	}

	public static String getNextFileToPlay() {
		return nextFileToPlay;
	}

	public static void setNextFileToPlay(String nextFileToPlay) {
		THISignLanguageManager.nextFileToPlay = nextFileToPlay;
	}

	public static int getNextPacketFileToPlay() {
		return nextPacketFileToPlay;
	}

	public static void setNextPacketFileToPlay(int nextPacketFileToPlay) {
		THISignLanguageManager.nextPacketFileToPlay = nextPacketFileToPlay;
	}

	public static int getActualMode(){
		return actualMode;
	}

	public static void setActualMode(int mode){
		actualMode = mode;
	}

	public static boolean isVideoPlaying() {
		return isVideoPlaying;
	}

	public static void setVideoPlaying(boolean isVideoPlaying) {
		THISignLanguageManager.isVideoPlaying = isVideoPlaying;
	}

	/**
	 * True after any playPause call until a reset or a tick during a chained file clears it.
	 */
	public static boolean hasBeenInited() {
		return inited;
	}

	//
	// AUXILIARS
	//
	
	private static String transformTime(int t){
		String tString;
		
		// Formats whole seconds as mm:ss with no hour field; 0 or negative gives 00:00 and 7 gives
		// 00:07.
		if(t <= 0)
			return "00:00";
			
		if(t < 60)
			if(t < 10)
				return "00:0" + t;
			else
				return "00:" + t;
		
		// From one minute up, minutes and seconds are split and each padded to two digits: 125
		// becomes 02:05 and 3725 becomes 62:05.
		int minut = t / 60;
		int sec = t - (minut * 60);
		
		tString = new String();
		
		if(minut >= 10)
			tString += minut + ":";
		else
			tString += "0" + minut + ":";
		
		if(sec >= 10)
			tString += sec;
		else
			tString += "0" + sec;
		
		return tString;
	}

	//
	// RESIZE THE PLAYER CONTROLS BY THE USER DEFAULT FONT SIZE PREFERENCES
	//
	
	public static void resizeActivityLayout(){
		// Returns before the views are inflated.
		if(viewVideoControls == null)
			return;
		
		// The font size is capped at 21, so every scaled size grows to at most 21/12 of its
		// default.
		int fontSize = THIUserDefaults.getDescriptionFontSize(THIApplication.getContext());

		if(fontSize > 21)
			fontSize = 21;

		// At 12 or more, each default is scaled by fontSize/12 with integer division; at font 18
		// the compact box is 149*18/12 = 223 by 220*18/12 = 330 with a bottom margin of 109, while
		// the right margin stays 10.
		if (fontSize >= DEFAULT_FONT_SIZE) {
			int height = DEFAULT_HEIGHT_VOCALIZATION_BAR * fontSize / DEFAULT_FONT_SIZE;
			int size = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR * fontSize / DEFAULT_FONT_SIZE;
			int heightProgress = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR * fontSize / DEFAULT_FONT_SIZE;
			int textSize = DEFAULT_TEXTSIZE_VOCALIZATION_BAR * fontSize / DEFAULT_FONT_SIZE;
			
			int wBtnsNotFull = DEFAULT_WIDTH_BTNS_NOTFULL_VOCALIZATION_BAR * fontSize / DEFAULT_FONT_SIZE;
			int hBtnsNotFull = DEFAULT_HEIGHT_BTNS_NOTFULL_VOCALIZATION_BAR * fontSize / DEFAULT_FONT_SIZE;
			notFullInitWidth = DEFAULT_NOTFULL_INIT_WIDTH * fontSize / DEFAULT_FONT_SIZE;
			notFullInitHeight = DEFAULT_NOTFULL_INIT_HEIGHT * fontSize / DEFAULT_FONT_SIZE;
			notFullInitMarginTop = DEFAULT_NOTFULL_INIT_MARGIN_TOP * fontSize / DEFAULT_FONT_SIZE;
			notFullContainerWidth = DEFAULT_NOTFULL_CONTAINER_WIDTH * fontSize / DEFAULT_FONT_SIZE;
			notFullContainerHeight = DEFAULT_NOTFULL_CONTAINER_HEIGHT * fontSize / DEFAULT_FONT_SIZE;
			notFullRightMargin = DEFAULT_NOTFULL_CONTAINER_RIGHT_MARGIN;
			notFullBottomMargin = DEFAULT_NOTFULL_CONTAINER_BOTTOM_MARGIN * fontSize / DEFAULT_FONT_SIZE;

			tmpRect = 
					viewVideoControls.getLayoutParams();
			// The control bar height is capped at 140 units converted for the screen density.
			tmpRect.height = height < THIUtils.getSizeToResolution(density, 140) ? 
					height : THIUtils.getSizeToResolution(density, 140);
			viewVideoControls.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

			// Button size is capped at 95 units converted for the screen density.
			if(size > THIUtils.getSizeToResolution(density, 95))
				size =  THIUtils.getSizeToResolution(density, 95);

			// resetViewsAndFile nulls bBackward but keeps viewVideoControls, so after a reset this
			// check skips the playback buttons, progress bar and time labels.
			if(bBackward != null){
				tmpRect = 
						bBackward.getLayoutParams();
				tmpRect.width = size;
				tmpRect.height = size;
				bBackward.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

				tmpRect = 
						bForward.getLayoutParams();
				tmpRect.width = size;
				tmpRect.height = size;
				bForward.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

				tmpRect = 
						bPlayPause.getLayoutParams();
				tmpRect.width = size;
				tmpRect.height = size;
				bPlayPause.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

				tmpRect = currentProgressView.getLayoutParams();
				// The progress bar is capped at 20 units; below the cap it keeps 6-unit side
				// margins, and at the cap the margins are zero.
				tmpRect.height = heightProgress < THIUtils.getSizeToResolution(density, 20) ? 
						heightProgress : THIUtils.getSizeToResolution(density, 20);

				if(heightProgress >= THIUtils.getSizeToResolution(density, 20)){
					((android.widget.RelativeLayout.LayoutParams)tmpRect).leftMargin = 0;
					((android.widget.RelativeLayout.LayoutParams)tmpRect).rightMargin = 0;
				}else{
					((android.widget.RelativeLayout.LayoutParams)tmpRect).leftMargin = 
							THIUtils.getSizeToResolution(density, 6);
					((android.widget.RelativeLayout.LayoutParams)tmpRect).rightMargin = 
							THIUtils.getSizeToResolution(density, 6);
				}

				currentProgressView.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

				// Text size is capped at 20; on screens narrower than 540 pixels any size above 12
				// becomes 13, so at font 18 the computed 13*18/12 = 19 drops to 13.
				if(textSize > 20)
					textSize = 20;


				displayMetrics = THIApplication.getContext().getResources().getDisplayMetrics();
				if (displayMetrics.widthPixels < 540){
					if(textSize > DEFAULT_FONT_SIZE)
						textSize = 13;
				}else{
					if(textSize > 20)
						textSize = 20;					
				}

				tCurrentTime.setTextSize(textSize);
				tTotalTime.setTextSize(textSize);
			}

			tmpRect = 
					bClosePlayer.getLayoutParams();
			tmpRect.width = wBtnsNotFull;
			tmpRect.height = hBtnsNotFull;
			bClosePlayer.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

			tmpRect = 
					bOpenFull.getLayoutParams();
			tmpRect.width = wBtnsNotFull;
			tmpRect.height = hBtnsNotFull;
			bOpenFull.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

			// In compact mode the close-full-screen button takes the compact button size, 75 by 38
			// at font 12; otherwise it is square like the playback buttons.
			if(getActualMode() == 1){
				tmpRect = bCloseFullScreen.getLayoutParams();
				tmpRect.width = wBtnsNotFull;
				tmpRect.height = hBtnsNotFull;
				bCloseFullScreen.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);
			}else{
				tmpRect = bCloseFullScreen.getLayoutParams();
				tmpRect.width = size;
				tmpRect.height = size;
				bCloseFullScreen.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);
			}
		} else {
			// Below font 12 the defaults are used unscaled, so smaller fonts never shrink the
			// player.
			int height = DEFAULT_HEIGHT_VOCALIZATION_BAR;
			int size = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR;
			int heightProgress = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR;
			int textSize = DEFAULT_TEXTSIZE_VOCALIZATION_BAR;
			
			int wBtnsNotFull = DEFAULT_WIDTH_BTNS_NOTFULL_VOCALIZATION_BAR;
			int hBtnsNotFull = DEFAULT_HEIGHT_BTNS_NOTFULL_VOCALIZATION_BAR;
			notFullInitWidth = DEFAULT_NOTFULL_INIT_WIDTH;
			notFullInitHeight = DEFAULT_NOTFULL_INIT_HEIGHT;
			notFullInitMarginTop = DEFAULT_NOTFULL_INIT_MARGIN_TOP;
			notFullContainerWidth = DEFAULT_NOTFULL_CONTAINER_WIDTH;
			notFullContainerHeight = DEFAULT_NOTFULL_CONTAINER_HEIGHT;
			notFullRightMargin = DEFAULT_NOTFULL_CONTAINER_RIGHT_MARGIN;
			notFullBottomMargin = DEFAULT_NOTFULL_CONTAINER_BOTTOM_MARGIN;

			tmpRect =
					viewVideoControls.getLayoutParams();
			tmpRect.height = height < THIUtils.getSizeToResolution(density, 140) ? 
					height : THIUtils.getSizeToResolution(density, 140);
			viewVideoControls.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

			if(size > THIUtils.getSizeToResolution(density, 95))
				size =  THIUtils.getSizeToResolution(density, 95);

			if(bBackward != null){
				tmpRect = bBackward.getLayoutParams();
				tmpRect.width = size;
				tmpRect.height = size;
				bBackward.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

				tmpRect = bForward.getLayoutParams();
				tmpRect.width = size;
				tmpRect.height = size;
				bForward.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

				tmpRect = bPlayPause.getLayoutParams();
				tmpRect.width = size;
				tmpRect.height = size;
				bPlayPause.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

				tmpRect = currentProgressView.getLayoutParams();
				tmpRect.height = heightProgress < THIUtils.getSizeToResolution(density, 20) ? 
						heightProgress : THIUtils.getSizeToResolution(density, 20);

				if(heightProgress >= THIUtils.getSizeToResolution(density, 20)){
					((android.widget.RelativeLayout.LayoutParams)tmpRect).leftMargin = 0;
					((android.widget.RelativeLayout.LayoutParams)tmpRect).rightMargin = 0;
				}else{
					((android.widget.RelativeLayout.LayoutParams)tmpRect).leftMargin = 
							THIUtils.getSizeToResolution(density, 6);
					((android.widget.RelativeLayout.LayoutParams)tmpRect).rightMargin = 
							THIUtils.getSizeToResolution(density, 6);
				}

				currentProgressView.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

				tCurrentTime.setTextSize(textSize);
				tTotalTime.setTextSize(textSize);
			}

			tmpRect = bClosePlayer.getLayoutParams();
			tmpRect.width = wBtnsNotFull;
			tmpRect.height = hBtnsNotFull;
			bClosePlayer.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

			tmpRect = bOpenFull.getLayoutParams();
			tmpRect.width = wBtnsNotFull;
			tmpRect.height = hBtnsNotFull;
			bOpenFull.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

			if(getActualMode() == 1){
				tmpRect =
						bCloseFullScreen.getLayoutParams();
				tmpRect.width = wBtnsNotFull;
				tmpRect.height = hBtnsNotFull;
				bCloseFullScreen.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);
			}else{
				tmpRect =
						bCloseFullScreen.getLayoutParams();
				tmpRect.width = size;
				tmpRect.height = size;
				bCloseFullScreen.setLayoutParams((android.widget.RelativeLayout.LayoutParams)tmpRect);

			}
		}
	}
	
	
}

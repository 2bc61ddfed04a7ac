/*
 * Drives one shared MediaPlayer that plays an audio vocalization from a packet and, when one is
 * queued, a follow-up description file, while keeping a bound set of playback views in sync. All
 * state is static, so the whole process has one player, one bound view set and one progress timer.
 * Callers bind views with setViews, choose a file with setAudioVocName, then toggle with
 * playPause, which prepares the player lazily and starts a 500 ms timer chain that copies the
 * position into the progress bar, the time labels and their accessibility descriptions. When a
 * file completes, playFinished either switches to the queued description or restores the saved
 * vocalization. resetViewsAndFile pauses playback and unbinds all views.
 */
package com.tormerix.thinclusivo.core.thivocalizationmanager;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class THIVocalizationManager {
	// Debug
	private final static String TAG = THIVocalizationManager.class.getSimpleName();

	//Objects
	private static TextView tCurrentTime;
	private static TextView tTotalTime;
	private static MediaPlayer currentPlayer;
	/**
	 * Doubles as the bound-views flag: setViews assigns it together with every other view and
	 * resetViewsAndFile nulls them together, so each UI update checks only this field before
	 * touching the labels and the button.
	 */
	private static ProgressBar currentProgressView;
	/**
	 * Holds the most recent Timer of the progress chain; repeatTimerTask replaces it every cycle,
	 * so cancelTimerProgressBar stops only the cycle that is pending at that moment.
	 */
	private static Timer timerCheckPlayer;
	private static ImageView bPlayPause;
	private static ImageView bBackward;
	private static ImageView bForward;
	private static ImageView bCloseVoc;
	private static TextView b_VocActualTime;
	private static TextView b_VocTotalTime;

	//Data
	private final static int DEFAULT_AUDIO_JUMP = 5000;
	private static String audioName;
	private static String audioPath;
	private static int packetID;
	/**
	 * Tracks the intended state rather than querying the player: playPause toggles on it,
	 * completion clears it, and repeatTimerTask reschedules only while it is true.
	 */
	private static boolean isVocalizationPlaying = false;
	private static String nextFileToPlay;
	private static int nextPacketFileToPlay;
	private static int currentTime = 0;
	/**
	 * True while the queued description file, not the main vocalization, is loaded; playFinished
	 * and resetPlayDesc use it to decide whether to restore previousPlayedFile.
	 */
	public static boolean isPlayingDesc = false;
	/**
	 * Name of the vocalization to return to after a description, saved just before switching to
	 * nextFileToPlay.
	 */
	private static String previousPlayedFile;
	/**
	 * Set by playPause and cleared by resetViewsAndFile; exposed through hasBeenInited.
	 */
	private static boolean inited = false;
	private static boolean initedAcessibility = false;

	/**
	 * Holds no state; every member is static, so the class is used through its static methods.
	 */
	public THIVocalizationManager(Context context) {

	}

	//================================================================================
	// Setters
	//================================================================================

	public static void initAcessibility(Context context){
		// Hides the raw time labels from accessibility services and exposes the paired b_Voc
		// labels instead, whose descriptions join a localized prefix with the current text, e.g.
		// the prefix plus ": 01:05". Needs every view bound first, as setViews does just before
		// calling it.
		bBackward.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bPlayPause.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bForward.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		tCurrentTime.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		tTotalTime.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		b_VocActualTime.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		b_VocTotalTime.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		bCloseVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		currentProgressView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		bBackward.setContentDescription(context.getString(R.string.ALT_BACKWARD_VOC));
		bPlayPause.setContentDescription(context.getString(R.string.ALT_PLAY_VOC));
		bForward.setContentDescription(context.getString(R.string.ALT_FORWARD_VOC));
		tCurrentTime.setContentDescription(context.getString(R.string.ALT_ACTUAL_TIME_VOC));
		tTotalTime.setContentDescription(context.getString(R.string.ALT_TOTAL_TIME_VOC));
		b_VocActualTime.setContentDescription(context.getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
		b_VocTotalTime.setContentDescription(context.getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
		bCloseVoc.setContentDescription(context.getString(R.string.ALT_CLOSE_VOC));

		// Leaving the flag false means setViews calls this method on every binding, so newly bound
		// views always receive their descriptions.
		initedAcessibility = false;
	}

	/**
	 * Seta o nome do audio e o caminho do mesmo
	 * @param name nome do audio
	 */
	public static void setAudioVocName (String name, int packetID) {
		// Null or empty names are ignored, leaving the previous file and path in place; a call
		// with previousPlayedFile still null therefore keeps the current file.
		if (name == null)
			return;

		if (name.equals(""))
			return;

		THIVocalizationManager.audioName = name;
		// The path is resolved here from the packet and name; preparePlayer reads only audioPath,
		// so a new file takes effect at the next preparePlayer call.
		THIVocalizationManager.audioPath = THIFileUtils.getPathToAudio(packetID, audioName);
		THIVocalizationManager.packetID = packetID;
	}

	public static void setViews (Context context, ProgressBar progressView, TextView currentTime, TextView totalTime,
								 ImageView playPause, ImageView backward, ImageView forward, ImageView close,
								 TextView tActualTime, TextView tTotalTime) {

		THIVocalizationManager.currentProgressView = progressView;
		THIVocalizationManager.tCurrentTime = currentTime;
		THIVocalizationManager.tTotalTime = totalTime;
		THIVocalizationManager.bPlayPause = playPause;
		THIVocalizationManager.bBackward = backward;
		THIVocalizationManager.bForward = forward;
		THIVocalizationManager.bCloseVoc = close;
		THIVocalizationManager.b_VocActualTime = tActualTime;
		THIVocalizationManager.b_VocTotalTime = tTotalTime;

		if (!initedAcessibility)
			initAcessibility(context);
	}

	/**
	 * Seta todas as views e o arquivo a null
	 */
	public static void resetViewsAndFile () {
		// Pausing through playPause first keeps the button, flag and player in step before the
		// views are dropped; the player itself is kept, not released.
		if (isVocalizationPlaying)
			playPause();

		audioName = null;
		audioPath = null;
		currentProgressView = null;
		tCurrentTime = null;
		tTotalTime = null;
		bPlayPause = null;
		bBackward = null;
		bForward = null;
		bCloseVoc = null;
		b_VocTotalTime = null;
		b_VocActualTime = null;

		currentTime = 0;
		previousPlayedFile = null;
		nextFileToPlay = null;
		isVocalizationPlaying = false;
		isPlayingDesc = false;
		// Clearing inited makes hasBeenInited report false until playPause runs again.
		inited = false;
	}

	/**
	 * Dar play ou pausar na vocalizacao
	 */
	public static void playPause() {
		// With no player yet, one is created and preparePlayer then releases it and installs a new
		// instance loaded from audioPath.
		if (currentPlayer == null) {
			currentPlayer = new MediaPlayer();
			preparePlayer();
		}
		// Inited
		inited = true;

		// Verificar se esta a tocar
		if (isVocalizationPlaying) {
			// Pausing does not cancel the timer; the repeatTimerTask chain stops on its own once
			// it sees this flag cleared.
			isVocalizationPlaying = false;
			currentPlayer.pause();
			if (bPlayPause != null) {
				bPlayPause.setBackgroundResource(R.mipmap.btn_play);
				bPlayPause.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_PLAY_VOC));
			}
		}
		else {
			isVocalizationPlaying = true;
			try {
				currentPlayer.start();
			} catch (IllegalStateException e) {
				// The file could not be prepared, so there is nothing to play.
				isVocalizationPlaying = false;
				e.printStackTrace();
				return;
			}

			// Cancels whatever timer is pending, then starts a one-shot timer 500 ms out; that
			// first tick updates the views and hands over to repeatTimerTask for the following
			// ticks.
			cancelTimerProgressBar();
			timerCheckPlayer = new Timer();
			timerCheckPlayer.schedule(new TimerTask() {
				@Override
				public void run () {
					THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The Thread is only used as a Runnable here and is not started; since
							// this code already runs on the UI thread, runOnUiThread executes its
							// body immediately.
							THIApplication.getCurrentActivity().runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									Log.i(TAG, "OK");
									if (currentProgressView != null) {
										// Obter tempo actual
										int mCurrentPosition = currentPlayer.getCurrentPosition();

										// Alterar a progressBar
										currentProgressView.setProgress(mCurrentPosition);

										// Alterar o tempo actual na vocalizacao
										tCurrentTime.setText(transformTime(mCurrentPosition / 1000));
										// Descriptions are rebuilt from the label texts on each
										// tick so a screen reader hears the current time, e.g. at
										// 7400 ms, 7400 / 1000 = 7 and the label reads 00:07.
										b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
										b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
									}
									// Repeat task
									repeatTimerTask();
								}
							}));
						}
					});
				}
			}, 500);

			// Only the progress-bar check guards the button, since setViews binds both together.
			if (currentProgressView != null) {
				bPlayPause.setBackgroundResource(R.mipmap.btn_pause);
				bPlayPause.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_PAUSE_VOC));
			}
		}
	}

	/**
	 * Avancar 5 segundos
	 */
	public static void forward () {
		// Moves 5000 ms ahead but clamps to the duration: at 58000 of 60000 ms, 63000 exceeds the
		// end, so it seeks to 60000.
		Log.i(TAG, "forward()");
		// Does nothing when no views are bound or no player exists yet.
		if (currentProgressView != null && currentPlayer != null) {
			if (currentPlayer.getCurrentPosition() + DEFAULT_AUDIO_JUMP <= currentPlayer.getDuration()) {
				currentPlayer.seekTo(currentPlayer.getCurrentPosition() + DEFAULT_AUDIO_JUMP);
			}
			else {
				currentPlayer.seekTo(currentPlayer.getDuration());
			}

			// Obter tempo actual
			final int mCurrentPosition = currentPlayer.getCurrentPosition();

			// The position read after seekTo is captured as a final local so the views update at
			// once instead of waiting for the next timer tick.
			THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Alterar a progressBar
					currentProgressView.setProgress(mCurrentPosition);

					// Alterar o tempo actual na vocalizacao
					tCurrentTime.setText(transformTime(mCurrentPosition / 1000));
					b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
					b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
				}
			});
		}
	}

	/**
	 * Recuar 5 segundos
	 */
	public static void backward () {
		// Moves 5000 ms back but clamps at 0: at 3000 ms, 3000 - 5000 is negative, so it seeks to
		// the start.
		Log.i(TAG, "backward()");
		if (currentProgressView != null && currentPlayer != null) {
			if (currentPlayer.getCurrentPosition() - DEFAULT_AUDIO_JUMP >= 0)
				currentPlayer.seekTo(currentPlayer.getCurrentPosition() - DEFAULT_AUDIO_JUMP);
			else
				currentPlayer.seekTo(0);

			// Obter tempo actual
			final int mCurrentPosition = currentPlayer.getCurrentPosition();

			THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Alterar a progressBar
					currentProgressView.setProgress(mCurrentPosition);

					// Alterar o tempo actual na vocalizacao
					tCurrentTime.setText(transformTime(mCurrentPosition / 1000));
					b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
					b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
				}
			});
		}
	}

	/**
	 * Switches at once from the vocalization to the queued description, unless a description is
	 * already playing or none is queued; the view reset at the top happens in every case.
	 */
	public static void playDescNow () {
		if (currentProgressView != null) {
			currentProgressView.setProgress(0);
			tCurrentTime.setText("00:00");
			b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
			b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
		}
		if (!isPlayingDesc) {
			// Verificar se tem vocalizacao
			if (nextFileToPlay == null)
				return;

			// An empty name counts as nothing queued, matching setAudioVocName, which would ignore
			// it.
			if (nextFileToPlay.equals(""))
				return;

			// Teve vocalizacao
			// Guardar o nome do ficheiro corrente
			previousPlayedFile = audioName;

			// Mudar o ficheiro
			setAudioVocName(nextFileToPlay, packetID);

			// Parar reproducao actual
			if (isVocalizationPlaying)
				playPause();

			// Preparar ficheiro
			preparePlayer();

			// Voltar a tocar
			playPause();

			// Informar que esta a tocar a descricao
			isPlayingDesc = true;
		}
	}

	/**
	 * Returns from a description to the vocalization it interrupted by toggling through playPause,
	 * loading the saved file and toggling again. Whatever the state, the queue and flag are
	 * cleared afterwards, so the next completion does not start a description.
	 */
	public static void resetPlayDesc () {
		if (isPlayingDesc) {
			// Parar reproducao actual
			playPause();

			//Colocar o ficheiro e preparar a view
			setAudioVocName(previousPlayedFile, packetID);
			// preparePlayer builds a new player from the saved path, so the vocalization restarts
			// from 0 rather than where it was interrupted.
			preparePlayer();

			// Dar play
			playPause();
		}

		// Informar que nao esta a tocar a descricao
		nextFileToPlay = null;
		isPlayingDesc = false;
	}

	/**
	 * True once playPause has run since the last resetViewsAndFile.
	 */
	public static boolean hasBeenInited () {
		return inited;
	}

	/**
	 * Preparar todos os componentes para a reproducao (a nulo a ProgressBar)
	 */
	public static void preparePlayer () {
		// Criar o player
		if (currentPlayer != null)
			currentPlayer.release();
		// Releasing before replacing frees the old native player; a reference obtained earlier
		// from getCurrentPlayer then points at a released instance.
		currentPlayer = new MediaPlayer();
		// Preparar o player
		try {
			currentPlayer.setDataSource(audioPath);
			// prepare is synchronous, so the duration is known right after it for the UI update
			// below; it blocks the calling thread while the file is read.
			currentPlayer.prepare();

			// The listener belongs to this player instance, so every preparePlayer call installs
			// it again.
			currentPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion (MediaPlayer mediaPlayer) {
					if (currentProgressView != null) {
						bPlayPause.setBackgroundResource(R.mipmap.btn_play);
						bPlayPause.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_PLAY_VOC));
					}
					isVocalizationPlaying = false;
					cancelTimerProgressBar();
					// playFinished is posted to the UI thread because it touches views and may
					// start the next file.
					if (THIApplication.getCurrentActivity() != null) {
						THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Descricao terminou
								playFinished();
							}
						});
					}
				}
			});

			if (THIApplication.getCurrentActivity() != null) {
				THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (currentProgressView != null) {
							// The bar uses milliseconds as units, matching the positions the timer
							// ticks pass to setProgress; the total label uses whole seconds, e.g.
							// 65400 ms gives 65 s, shown as 01:05.
							currentProgressView.setMax(currentPlayer.getDuration());
							currentProgressView.setProgress(0);
							tCurrentTime.setText("00:00");
							tTotalTime.setText(transformTime(currentPlayer.getDuration() / 1000));
							b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
							b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
						}
					}
				});
			}
		} catch (IllegalArgumentException e) {
			// Each failure is only printed; the new player stays unprepared, so the next start in
			// playPause throws IllegalStateException, which is handled there.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Preparar o player para o tempo actual
	 */
	public static void prepareToPlayAtCurrentTime () {
		// Resets the bar and labels for the current player and starts the 500 ms timer chain,
		// without starting playback or changing isVocalizationPlaying; it expects currentPlayer to
		// be set.
		if (currentProgressView != null) {
			currentProgressView.setMax(currentPlayer.getDuration());
			currentProgressView.setProgress(0);
		}

		THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentProgressView != null) {
					tCurrentTime.setText("00:00");
					tTotalTime.setText(transformTime(currentPlayer.getDuration() / 1000));
					b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
					b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
				}
			}
		});


		// The first tick runs after 500 ms and then hands over to repeatTimerTask.
		timerCheckPlayer = new Timer();
		timerCheckPlayer.schedule(new TimerTask() {
			@Override
			public void run() {
				THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (currentProgressView != null) {
							// Obter tempo actual
							int mCurrentPosition = currentPlayer.getCurrentPosition();

							// Alterar a progressBar
							currentProgressView.setProgress(mCurrentPosition);

							// Alterar o tempo actual na vocalizacao
							tCurrentTime.setText(transformTime(mCurrentPosition / 1000));
							Log.i(TAG, "mCurrentPosition/1000 = " + mCurrentPosition / 1000);
							b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
							b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
						}

						// Repeat task
						repeatTimerTask();
					}
				});
			}
		}, 500);
	}

	/**
	 * Enquanto o player estiver a trabalhar, actualizar o progresso e os tempos
	 */
	private static void repeatTimerTask () {
		// Each cycle creates a fresh one-shot Timer 500 ms out rather than a fixed-rate schedule.
		// The timer thread posts the update to the UI thread and then schedules the next cycle
		// itself while isVocalizationPlaying is true, so ticks continue at about 500 ms until a
		// pause or completion clears the flag.
		timerCheckPlayer = new Timer();
		timerCheckPlayer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Throwables from reading the activity or posting are swallowed here, which also
				// ends the chain because the reschedule below is skipped.
				try {
					THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The activity can be gone by the time the runnable runs, so it is
							// read again and checked.
							if (THIApplication.getCurrentActivity() == null) return;

							try {
								THIApplication.getCurrentActivity().runOnUiThread(new java.lang.Thread(new Runnable() {
									@Override
									public void run() {
										// Skips the update when the player is paused or finished,
										// leaving the last shown time in place.
										if (!currentPlayer.isPlaying()) return;

										if (currentProgressView != null) {
											// Obter tempo actual
											int mCurrentPosition = currentPlayer.getCurrentPosition();

											// Alterar a progressBar
											currentProgressView.setProgress(mCurrentPosition);

											// Alterar o tempo actual na vocalizacao
											tCurrentTime.setText(transformTime(mCurrentPosition / 1000));
											Log.i(TAG, "mCurrentPosition/1000 = " + mCurrentPosition / 1000);
											b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
											b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
										}
									}
								}));
							}
							catch (Throwable throwable) {
								throwable.printStackTrace();
							}
						}
					});
					// The flag is checked on the timer thread right after posting, not after the
					// UI update has run.
					if (isVocalizationPlaying)
						repeatTimerTask();
				}
				catch (Throwable t) {

				}
			}
		}, 500);
	}

	/**
	 * Cancelar o timer que actualiza a Progress Bar
	 */
	private static void cancelTimerProgressBar () {
		// Nulling the field after cancel makes a repeated call a no-op.
		if (timerCheckPlayer != null) {
			timerCheckPlayer.cancel();
			timerCheckPlayer = null;
		}
	}

	/**
	 * Reset parameters after close description
	 */
	private static void playFinished () {
		// Runs on the UI thread after a completion. When a vocalization ends and a description is
		// queued, it switches to that file and plays it; when a description ends, it reloads the
		// saved vocalization without playing. nextFileToPlay is not cleared here, so each later
		// completion of the vocalization plays the description again.
		if (currentProgressView != null) {
			currentProgressView.setProgress(0);
			tCurrentTime.setText("00:00");
			b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
			b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
		}

		// Apenas quando a vocalizacao acabar
		if (!isPlayingDesc) {
			// Verificar se tem vocalizacao
			if (nextFileToPlay == null)
				return;

			if (nextFileToPlay.equals(""))
				return;

			// Teve vocalizacao
			// Guardar o nome do ficheiro corrente
			previousPlayedFile = audioName;

			// Mudar o ficheiro
			setAudioVocName(nextFileToPlay, packetID);

			// Preparar ficheiro
			preparePlayer();

			// Voltar a tocar
			playPause();

			// Informar que esta a tocar a descricao
			isPlayingDesc = true;
		}
		// Acabou a descricao
		else {
			// Informar que acabou a descricao
			isPlayingDesc = false;

			// Voltar a colocar o audio da vocalizacao em teste
			if (previousPlayedFile != null) {
				// Mudar o ficheiro para o ficheiro original
				setAudioVocName(previousPlayedFile, packetID);

				// Preparar player
				preparePlayer();

				// Limpar as strings
				previousPlayedFile = null;
			}
		}
	}

	/**
	 * Wires the existing currentPlayer, such as one set through setCurrentPlayer, into the views
	 * without reloading it: it installs the same completion handling as preparePlayer, fills the
	 * bar and labels from its duration, starts the timer chain and shows the pause button. It
	 * neither starts playback nor sets isVocalizationPlaying, so the chain keeps ticking only if
	 * the caller has set that flag.
	 */
	public static void preparePlayerFromNotification () {
		// Calls the player directly, so one must be set before this method runs.
		currentPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion (MediaPlayer mediaPlayer) {
				if (currentProgressView != null) {
					bPlayPause.setBackgroundResource(R.mipmap.btn_play);
					bPlayPause.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_PLAY_VOC));
				}
				isVocalizationPlaying = false;
				cancelTimerProgressBar();

				if (THIApplication.getCurrentActivity() != null) {
					THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Descricao terminou
							playFinished();
						}
					});
				}
			}
		});

		if (THIApplication.getCurrentActivity() != null) {
			THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentProgressView != null) {
						currentProgressView.setMax(currentPlayer.getDuration());
						currentProgressView.setProgress(0);
						tCurrentTime.setText("00:00");
						tTotalTime.setText(transformTime(currentPlayer.getDuration() / 1000));
						b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
						b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
					}
				}
			});
		}

		// Timer
		timerCheckPlayer = new Timer();
		timerCheckPlayer.schedule(new TimerTask() {
			@Override
			public void run() {
				THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						THIApplication.getCurrentActivity().runOnUiThread(new java.lang.Thread(new Runnable() {
							@Override
							public void run() {
								Log.i(TAG, "OK");
								if (currentProgressView != null) {
									// Obter tempo actual
									int mCurrentPosition = currentPlayer.getCurrentPosition();

									// Alterar a progressBar
									currentProgressView.setProgress(mCurrentPosition);

									// Alterar o tempo actual na vocalizacao
									tCurrentTime.setText(transformTime(mCurrentPosition / 1000));
									b_VocActualTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_ACTUAL_TIME_VOC) + ": " + tCurrentTime.getText().toString());
									b_VocTotalTime.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_TOTAL_TIME_VOC) + ": " + tTotalTime.getText().toString());
								}
								// Repeat task
								repeatTimerTask();
							}
						}));
					}
				});
			}
		}, 500);

		if (currentProgressView != null) {
			bPlayPause.setBackgroundResource(R.mipmap.btn_pause);
			bPlayPause.setContentDescription(THIApplication.getCurrentActivity().getString(R.string.ALT_PAUSE_VOC));
		}
	}

	//================================================================================
	// getters & setters
	//================================================================================

	public static boolean isVocalizationPlaying () {
		return isVocalizationPlaying;
	}

	/**
	 * Changes only the flag; the player, button and timer are left as they are, and the next
	 * playPause toggles based on the new value.
	 */
	public static void setVocalizationPlaying (boolean vocalizationPlaying) {
		isVocalizationPlaying = vocalizationPlaying;
	}

	public static String getNextFileToPlay () {
		return nextFileToPlay;
	}

	/**
	 * Queues a description file name in the current packet; it plays after the vocalization
	 * completes, or at once through playDescNow, and stays queued until resetPlayDesc clears it.
	 */
	public static void setNextFileToPlay (String nNextFileToPlay) {
		nextFileToPlay = nNextFileToPlay;
	}

	public static int getNextPacketFileToPlay() {
		return nextPacketFileToPlay;
	}

	public static void setNextPacketFileToPlay(int nextPacketFileToPlay) {
		THIVocalizationManager.nextPacketFileToPlay = nextPacketFileToPlay;
	}

	public static MediaPlayer getCurrentPlayer () {
		return currentPlayer;
	}

	/**
	 * Replaces the shared player without releasing the old one; later calls such as forward,
	 * playPause and preparePlayerFromNotification act on the new instance.
	 */
	public static void setCurrentPlayer (MediaPlayer nCurrentPlayer) {
		currentPlayer = nCurrentPlayer;
	}


	//================================================================================
	// Auxiliary
	//================================================================================

	/**
	 * Transformar o tempo em segundos para o formato normal
	 *
	 * @param time tempo em segundos
	 * @return tempo no formato normal (mm:ss)
	 */
	private static String transformTime(int time) {
		// Formats whole seconds as mm:ss with zero padding: 7 gives 00:07, 45 gives 00:45, 125 is
		// 2 min 5 s and gives 02:05, and 754 gives 12:34; zero and negative inputs give 00:00.
		// Minutes are not wrapped into hours, so 6000 s gives 100:00.
		int minutes;
		int seconds;

		if (time > 0) {
			// Se tiver menos de um minuto
			if (time < 60) {
				// Se for menor que 10 colocar 0
				if (time < 10) {
					String s = "00:0" + time;
					return s;
				}
				String s = "00:" + time;
				return s;
			}

			minutes = time / 60;
			seconds = time - (minutes * 60);
			String s = new String();
			// Se os minutos for inferior a 10
			if (minutes >= 10)
				s += minutes + ":";
			else
				s += "0" + minutes + ":";

			// Se os segundos for inferior a 10
			if (seconds >= 10)
				s += seconds;
			else
				s += "0" + seconds;

			return s;
		}
		else {
			return "00:00";
		}
	}

	public static void stopPlayer() {
	}
}

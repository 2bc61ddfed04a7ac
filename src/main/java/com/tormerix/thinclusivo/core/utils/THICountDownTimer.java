package com.tormerix.thinclusivo.core.utils;

import android.os.CountDownTimer;

/**
 * Count-down that calls onTick every interval and onFinish at the end, like
 * android.os.CountDownTimer, but whose start() returns this THICountDownTimer. It must be created
 * on a thread with a Looper (the UI thread), where the callbacks then run.
 */
public abstract class THICountDownTimer {

	private final CountDownTimer timer;

	/**
	 * @param millisInFuture total time until onFinish, in milliseconds
	 * @param countDownInterval time between onTick calls, in milliseconds
	 */
	public THICountDownTimer(long millisInFuture, long countDownInterval) {
		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				THICountDownTimer.this.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				THICountDownTimer.this.onFinish();
			}
		};
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	/**
	 * Starts the count-down.
	 * @return this timer
	 */
	public THICountDownTimer start() {
		timer.start();
		return this;
	}
}

/*
 * Posts one callback per execute call to the main looper after nDelay ms and passes nWhat back, so
 * a single listener can tell several delays apart.
 */
package com.fentevia.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 지정한 시간(ms) 후 메인 스레드에서 리스너를 호출한다.
 */
public class DelayTask {

	public interface OnDelayTaskListener {
		void onDelayComplte(int nWhat);
	}

	private OnDelayTaskListener mOnDelayTaskListener;

	public DelayTask(OnDelayTaskListener listener) {
		mOnDelayTaskListener = listener;
	}

	public void execute(final int nWhat, int nDelay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the delay ends, so a null listener makes the delay do nothing.
				if (mOnDelayTaskListener != null) {
					mOnDelayTaskListener.onDelayComplte(nWhat);
				}
			}
		}, nDelay);
	}
}

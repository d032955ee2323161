/*
 * Surface callback whose creation, resize and destruction handlers are all empty, so surface
 * lifecycle events are received and ignored.
 */
package com.branenor.moudle;

import android.view.SurfaceHolder;

public class BraneNorPlayerMediaPlayer implements SurfaceHolder.Callback {

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}

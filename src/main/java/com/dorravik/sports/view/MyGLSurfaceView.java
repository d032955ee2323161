/*
 * A GLSurfaceView that exposes itself as a View, can rotate its whole view by a given number of
 * degrees and can request a new layout pass.
 */
package com.dorravik.sports.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

public class MyGLSurfaceView extends GLSurfaceView {
	public MyGLSurfaceView(Context context, AttributeSet attri) {
		super(context, attri);
	}

	public View getView() {
		return this;
	}

	@TargetApi(11)
	public void setVideoRotation(int degree) {
		setRotation(degree);
	}

	public void setAspectRatio(final int aspectRatio) {
		requestLayout();
	}
}

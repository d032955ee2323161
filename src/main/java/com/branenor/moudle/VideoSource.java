/*
 * Receives the sink's notice that its surface has been created and is ready.
 */
package com.branenor.moudle;

public abstract class VideoSource {
	abstract void OnSurfacePrepared();
}

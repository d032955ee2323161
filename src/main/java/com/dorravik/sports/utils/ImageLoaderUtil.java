/*
 * Loads an image path into an ImageView through Glide, caching on disk and using one drawable as
 * both placeholder and error image. The path is stored as a view tag before the request. Both
 * callbacks compare the path against that tag, so a result that arrives after the view was reused
 * for another path is dropped.
 */
package com.dorravik.sports.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravik.sports.R;

public class ImageLoaderUtil {
	

	public void loadImage_e(final String path,
			final ImageView imageView, Context context, final int mDrawable) {
		// The tag under R.id.image_tag marks which path this view currently expects.
		imageView.setTag(R.id.image_tag, path);
		Glide.with(context).load(path).placeholder(mDrawable).error(mDrawable)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
						// If the tag now holds a different path, for example because the view was
						// recycled, the loaded drawable is ignored.
						if (null != path
								&& path.equals(imageView.getTag(R.id.image_tag))) {
							imageView.setImageDrawable(resource);
						} else if (null == path) {
							imageView.setBackgroundResource(mDrawable);
						}
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						if (null != path
								&& path.equals(imageView.getTag(R.id.image_tag))) {
							// Clearing the earlier image lets the background fallback show.
							imageView.setImageDrawable(null);
							imageView.setBackgroundResource(mDrawable);
						} else if (null == path) {
							imageView.setImageDrawable(null);
							imageView.setBackgroundResource(mDrawable);
						}
					}
				});
	}

}

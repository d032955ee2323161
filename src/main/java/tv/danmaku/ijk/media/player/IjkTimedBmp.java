/*
 * Holds one timed subtitle bitmap, which getImg returns. The anchor constants describe placement
 * values.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;

public final class IjkTimedBmp {
    public static final int TYPE_UNSET = 0x80000000;
    public static final int ANCHOR_TYPE_START = 0;
    public static final int ANCHOR_TYPE_MIDDLE = 1;
    public static final int ANCHOR_TYPE_END = 2;

    private Bitmap mbitmap = null;

    /**
     * Only the bitmap is kept; the placement arguments are not stored.
     */
    public IjkTimedBmp(Bitmap bitmap, float line, int anchorType, float position, int positionAnchor, float width, float size)
    {
        mbitmap = bitmap;
    }

    public Bitmap getImg() {
        return mbitmap;
    }
}

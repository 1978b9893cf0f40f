/*
 * Plays an animated GIF file as a live wallpaper, decoding it with Movie and redrawing it on a
 * shared handler about every 40 ms, looping by elapsed uptime. newInstance either hands a new path
 * to the running engine or stores the path statically and opens the system live-wallpaper chooser.
 * When the user confirms, the system calls onCreateEngine, which builds the engine from that
 * stored path. The static gifEngine field tracks the current engine and is cleared in its
 * onDestroy. Each surface change computes a cover scale and negative offsets that drawMovie
 * applies before every frame.
 */
package com.telnenor.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.telnenor.api.ManraApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * WallService
 * <p>
 * A live WallpaperService that plays an animated GIF, scaled to cover the
 * wallpaper canvas and centered.
 */

public class WallService extends WallpaperService {
    final static String TAG = "WallService";
    /**
     * Static, so every engine posts and removes its frame runnables on the same queue.
     */
    static final Handler mHandler = new Handler();
    public static String gifPath;
    private static GifEngine gifEngine;

    /**
     * Below Jelly Bean nothing happens. When no engine exists yet, the engine is created later by
     * the system, so this returns null. Only the chooser path stores gifPath.
     */
    public static GifEngine newInstance(String gifPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (gifEngine != null) {
                gifEngine.set(gifPath);
            } else {
                WallService.gifPath = gifPath;
                final Intent pickWallpaper = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                pickWallpaper.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pickWallpaper.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(ManraApi.getContext(), WallService.class));
                Log.i(TAG, "...." + pickWallpaper);
                ManraApi.getContext().startActivity(pickWallpaper);
            }
        }
        return gifEngine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public Engine onCreateEngine() {
        // Reads the static gifPath. If it was never set, new File(null) throws inside set, the
        // exception is caught there, and mMovie stays null.
        gifEngine = new GifEngine(gifPath);
        return gifEngine;
    }

    class GifEngine extends Engine {
        private int mMovieDuration;
        float paddingX = 0;
        float paddingY = 0;
        int mWhen;
        long mStart;
        private Movie mMovie;
        private Runnable mDrawFrame;
        float mScaleY;
        float mScaleX;
        boolean isNew = false;

        GifEngine(String gif) {
            set(gif);
        }

        public void set(String gif) {
            if (mMovie != null) {
                // isNew makes drawFrame() skip drawing while the movie is being swapped. It is
                // cleared only after a successful decode, so a failed decode leaves the animation
                // stopped.
                isNew = true;
                // The old runnable must be removed here because mDrawFrame is replaced below, and
                // the old one could no longer be cancelled.
                mHandler.removeCallbacks(mDrawFrame);
                Canvas canvas = getSurfaceHolder().lockCanvas();
                // lockCanvas returns null while the surface is not ready, and nothing is drawn.
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    mMovie.draw(canvas, paddingX, paddingY);
                    getSurfaceHolder().unlockCanvasAndPost(canvas);
                }
            }

            try {

                File file = new File(gif);
                InputStream is = new FileInputStream(file);
                try {
                    mMovie = Movie.decodeStream(is);
                    mMovieDuration = mMovie.duration();
                    isNew = false;
                } finally {
                    is.close();
                }

                // -1 tells tick to take a new start time, so a newly set GIF plays from its first
                // frame.
                mWhen = -1;
                mDrawFrame = new Runnable() {
                    @Override
                    public void run() {
                        drawFrame();
                    }
                };
            } catch (Exception e) {

                e.printStackTrace();
            }


        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops the pending frame so nothing draws after the engine is gone, and stops being
            // the running engine unless a newer one already took its place.
            mHandler.removeCallbacks(mDrawFrame);
            if (gifEngine == this) gifEngine = null;
            Log.d(TAG, "onDestroy: ");
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Becoming visible restarts the frame loop. When hidden, the pending frame is dropped,
            // and drawFrame would not repost anyway because isVisible() is false.
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawFrame);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // No GIF was decoded (for example, the path was lost with the process): nothing to fit.
            if (mMovie == null)
                return;
            int iWidth = mMovie.width();
            int iHeight = mMovie.height();

            // Example: a 1080x1920 surface and a 400x300 GIF give mScaleX 2.7 and mScaleY 6.4. The
            // else branch picks 6.4, and paddingX = (1080/6.4 - 400)/2 = -115.625 image pixels.
            // After scaling that is -740 px, which is exactly half of the 2560 - 1080 overflow.
            mScaleX = width / (mMovie.width() * 1f);
            mScaleY = height / (mMovie.height() * 1f);

            Log.d(TAG, "onSurfaceChanged: mScaleX  " + mScaleX);
            Log.d(TAG, "onSurfaceChanged: mScaleY  " + mScaleY);
            boolean isVertical = mScaleY > mScaleX;
            Log.d(TAG, "onSurfaceChanged: isVertical " + isVertical);


            // Use the larger scale so the image covers the surface, and center the overflow
            float scale = 1.0f;
            if (mScaleY < mScaleX) {
                scale = mScaleX;
                paddingX = 0;
                // Simplifies to (height/scale - iHeight)/2. It is in unscaled image units because
                // drawMovie scales the canvas before drawing at this offset.
                paddingY = (((height * iHeight) / (scale * iHeight)) - iHeight) / 2f;
            } else {
                scale = mScaleY;
                paddingY = 0;
                paddingX = (((width * iWidth) / (scale * iWidth)) - iWidth) / 2f;
            }

            Log.d(TAG, "onSurfaceChanged: width    " + width);
            Log.d(TAG, "onSurfaceChanged: height   " + height);
            Log.d(TAG, "onSurfaceChanged: iWidth   " + iWidth);
            Log.d(TAG, "onSurfaceChanged: iHeight  " + iHeight);
            Log.d(TAG, "onSurfaceChanged: (scale * iWidth)    " + (scale * iWidth));
            Log.d(TAG, "onSurfaceChanged: (scale * width)    " + (scale * width));
            Log.d(TAG, "onSurfaceChanged: scale    " + scale);
            mScaleY = scale;
            mScaleX = scale;
            // Forces both offsets to be non-positive, so the image is shifted left or up and
            // centered.
            paddingY = Math.abs(paddingY) * -1f;
            paddingX = Math.abs(paddingX) * -1f;
            Log.d(TAG, "onSurfaceChanged: paddingX " + paddingX);
            Log.d(TAG, "onSurfaceChanged: paddingY " + paddingY);


            drawFrame();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            drawFrame();
        }

        /**
         * Does nothing while a movie is being swapped or none was decoded. It is called from the
         * visibility, surface and offset callbacks as well as from the runnable.
         */
        void drawFrame() {
            if (!isNew && mMovie != null) {
                tick();
                SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;
                try {
                    c = holder.lockCanvas();
                    if (c != null) drawMovie(c);
                } finally {
                    if (c != null) holder.unlockCanvasAndPost(c);
                }
                // Removing before posting keeps a single frame loop, even when several callbacks
                // call drawFrame close together. 40 ms gives about 25 frames a second.
                mHandler.removeCallbacks(mDrawFrame);
                if (isVisible()) mHandler.postDelayed(mDrawFrame, 40);
            }
        }

        /**
         * Converts elapsed time into a position in the movie. For example, with a duration of 1000
         * ms and 2350 ms elapsed, mWhen becomes 350.
         */
        void tick() {
            if (mWhen == -1) {
                mWhen = 0;
                mStart = SystemClock.uptimeMillis();
            } else {
                long difference = SystemClock.uptimeMillis() - mStart;
                // Single-frame images report a duration of 0
                mWhen = mMovieDuration > 0 ? (int) (difference % mMovieDuration) : 0;
            }
        }

        /**
         * The padding is applied in the scaled coordinate space. save and restore undo the scale
         * once the frame is drawn.
         */
        void drawMovie(Canvas c) {
            c.save();
            c.scale(mScaleX, mScaleY);
            mMovie.setTime(mWhen);
            mMovie.draw(c, paddingX, paddingY);
            c.restore();
        }
    }
}

package com.brilelin.apps.SimpleMusicPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * Background async task to load the background of a layout
 *
 * It has method of doInBackground and onPostExecute. The first method is to
 * prepare the bitmap in background mode, while the second method is to set
 * it as the layout's background.
 *
 */
public final class LayoutBackgroundLoader extends AsyncTask {
    /**
     * A weak reference, so a layout that has been torn down is not kept alive by an unfinished
     * task.
     */
    private final WeakReference<LinearLayout> layoutRef; // weak reference to
                                                            // the layout
    private Context context; // the application context

    /**
     * Constructor
     *
     * @param context
     * the application context
     * @param linearLayout
     * the layout as the root
     */
    public LayoutBackgroundLoader(Context context, LinearLayout linearLayout) {
        this.context = context;
        layoutRef = new WeakReference<LinearLayout>(linearLayout);
    }

    @Override
    protected final Object doInBackground(Object[] aParams) {

        // Retrieve AlbumArt object from params
        final AlbumArt[] params = (AlbumArt[]) aParams;
        // Two AlbumArt objects are needed. The first supplies the official cover; if it has none,
        // the raw art bytes are read from the second one's path.
        final AlbumArt thisAlbumArt = params[0];
        final AlbumArt nextAlbumArt = params[1];

        Bitmap tempBitmap = null;

        // Use the official album cover if available. Otherwise decode the
        // raw art bytes and scale them to at most 256 px, or use an empty
        // bitmap if there are none.
        if (thisAlbumArt.hasArtwork()) {
            // if it is official cover, load it as new bitmap
            tempBitmap = thisAlbumArt.getBitmap(context);
        } else {
            // Non-official cover, decode the art bytes of nextAlbumArt
            byte[] art = AlbumArt.readArtBytes(nextAlbumArt.path);
            // Bytes that do not decode count as none.
            Bitmap tempBitmap2 = art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
            if (tempBitmap2 != null) {
                // Scale so the longer side becomes 256 px and the aspect ratio is kept. For
                // example, 800x600 gives 256x192, and 600x800 gives 192x256.

                int width = tempBitmap2.getWidth(), height = tempBitmap2
                        .getHeight();
                int ratio_width = 256, ratio_height = 256;
                if (width > height)
                    ratio_height = (int) (256.0f / (float) width * height);
                else
                    ratio_width = (int) (256.0f / (float) height * width);

                tempBitmap = Bitmap.createScaledBitmap(tempBitmap2, ratio_width, ratio_height, true);
            } else {
                // A blank 10x10 bitmap stands in when there are no usable art bytes, so the crop
                // and effect below still have something to work on.
                tempBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }
        }

        final Bitmap sourceBitmap = tempBitmap;
        // Reached only when the official-cover path returns null. The layout then receives null in
        // onPostExecute.
        if (sourceBitmap == null)
            return null;

        // Detect screen orientation
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        boolean isLandscape;
        int screenWidth, screenHeight;

        // Display.getSize() is only available since API 13
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();

            isLandscape = screenWidth > screenHeight;
        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            isLandscape = screenWidth > screenHeight;
        }

        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        // Crop the album art so that it has the same aspect ratio as the screen
        Bitmap dstBitmap;
        if (isLandscape) {
            // in landscape mode
            int topRatio = (screenHeight * bitmapWidth / screenWidth);
            int topY = (bitmapHeight - topRatio) / 2;

            topY = (topY < 0) ? 0 : topY;
            // Clamping keeps the strip inside the bitmap. Bitmap.createBitmap throws if the region
            // goes outside the source.
            topRatio = (topRatio > bitmapHeight) ? bitmapHeight : topRatio;
            topRatio = (topRatio < 0) ? 0 : topRatio;

            dstBitmap = Bitmap.createBitmap(sourceBitmap, 0, topY, bitmapWidth, topRatio);
        } else {
            // in portrait mode
            int leftRatio = (screenWidth * bitmapHeight / screenHeight);
            int leftX = (bitmapWidth - leftRatio) / 2;

            leftX = (leftX < 0) ? 0 : leftX;
            leftRatio = (leftRatio > bitmapWidth) ? bitmapWidth : leftRatio;
            leftRatio = (leftRatio < 0) ? 0 : leftRatio;

            dstBitmap = Bitmap.createBitmap(sourceBitmap, leftX, 0, leftRatio, bitmapHeight);
        }

        // The effect is applied after cropping, so it only processes the visible region.
        dstBitmap = BitmapUtils.applyEffect(dstBitmap);

        return dstBitmap;
    }

    @Override
    protected final void onPostExecute(Object aBitmap) {
        // Retrieve input bitmap and set as background
        final Bitmap bitmap = (Bitmap) aBitmap;

        if (layoutRef != null) {
            final LinearLayout layout = layoutRef.get();
            if (layout != null) {
                // A null bitmap from doInBackground still gets wrapped here and set as the
                // background.
                BitmapDrawable imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
                if (layout != null) {
                    // To produce better cross-fading effect when changing
                    // background dynamically, use TransitionDrawable
                    final Drawable[] layers = new Drawable[2];
                    layers[0] = layout.getBackground();
                    if (layers[0] == null) {
                        // setBackground exists only from API 16. Older versions need the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            layout.setBackgroundDrawable(imageDrawable);
                        } else {
                            layout.setBackground(imageDrawable);
                        }
                    } else {
                        layers[1] = imageDrawable;
                        // The transition fades from the current background to the new one over 500
                        // ms. If there is no current background, the new one is set with no fade.
                        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                        transitionDrawable.setCrossFadeEnabled(true);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            layout.setBackgroundDrawable(transitionDrawable);
                        } else {
                            layout.setBackground(transitionDrawable);
                        }
                        transitionDrawable.startTransition(500);
                    }
                }
            }
        }
    }
}

/*
 * Captures one view, or two views stacked vertically, into a bitmap and shares it as an image.
 * doInBackground calls buildShareImage. That picks captureView when secondView is null and
 * captureViews otherwise; both save the bitmap to the MediaStore under shareTitle. onPostExecute
 * passes the Uri to shareImage, which opens a share chooser only for a non-null Uri. Any exception
 * during capture or saving makes the Uri null, so nothing is shared.
 */
package com.milanor.material.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import com.milanor.material.R;

public class ViewShareTask extends AsyncTask {

    /**
     * secondView may be null, in which case only firstView is captured.
     */
    private final View firstView;
    private final View secondView;
    private final Context context;
    private final String shareTitle;

    public ViewShareTask(View firstView, View secondView, String shareTitle, Context context) {
        this.firstView = firstView;
        this.secondView = secondView;
        this.context = context;
        this.shareTitle = shareTitle;
    }

    private Uri captureView(View view) {

        // Build the first bitmap
        view.setDrawingCacheEnabled(true);
        // The grey background is set before the capture and stays on the view afterwards.
        view.setBackgroundColor(context.getResources().getColor(R.color.material_card_grey));

        // Use the high quality drawing cache
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is created from the cache while caching is still enabled; the cache is
        // switched off on the next line.
        Bitmap resultBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        // Save to the media store
        String outUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), resultBitmap, shareTitle, null);

        return Uri.parse(outUri);
    }

    private Uri captureViews(View firstView, View secondView) {

        // Build the first bitmap
        firstView.setDrawingCacheEnabled(true);
        firstView.setBackgroundColor(context.getResources().getColor(R.color.material_card_grey));

        // Use the high quality drawing cache
        firstView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap firstBitmap = Bitmap.createBitmap(firstView.getDrawingCache());
        firstView.setDrawingCacheEnabled(false);

        // Build the second bitmap
        secondView.setDrawingCacheEnabled(true);
        secondView.setBackgroundColor(context.getResources().getColor(R.color.material_card_grey));

        // Use the high quality drawing cache
        secondView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap secondBitmap = Bitmap.createBitmap(secondView.getDrawingCache());
        secondView.setDrawingCacheEnabled(false);

        int outWidth;
        int outHeight;

        // Determine the size of the combined bitmap
        if (firstView.getWidth() > secondView.getWidth()) {
            outWidth = firstView.getWidth();
        } else {
            outWidth = secondView.getWidth();
        }

        outHeight = firstView.getHeight() + secondView.getHeight();

        // Build the output bitmap
        Bitmap.Config config = firstBitmap.getConfig();
        // getConfig can return null for some bitmap formats, so ARGB_8888 is used then.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(outWidth, outHeight, config);
        Canvas resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawBitmap(firstBitmap, 0f, 0f, null);
        // The second bitmap is placed directly below the first, offset by the first bitmap's
        // height.
        resultCanvas.drawBitmap(secondBitmap, 0f, firstBitmap.getHeight(), null);

        // Save to the media store
        String outUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), resultBitmap, shareTitle, null);

        return Uri.parse(outUri);
    }

    protected Uri buildShareImage(Void... nothing) {

        Uri imageUri = null;

        try {

            if (secondView == null) {
                imageUri = captureView(firstView);
            } else {
                imageUri = captureViews(firstView, secondView);
            }

        } catch (Exception e) {
            // Sharing is skipped when the capture fails
        }

        // Null when capture or saving threw; shareImage then does nothing.
        return imageUri;
    }

    protected void shareImage(Uri output) {

        if (output != null) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            share.putExtra(Intent.EXTRA_STREAM, output);
            context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_action_provider_share_with)));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the AsyncTask worker thread; the Uri is handed to onPostExecute on the UI
        // thread.
        return buildShareImage();
    }

    @Override
    protected void onPostExecute(Object result) {
        shareImage((Uri) result);
    }
}

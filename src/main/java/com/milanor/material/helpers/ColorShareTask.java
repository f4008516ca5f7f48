/*
 * Draws a color tile (swatch, name with family, hex and RGB text) into an off-screen view and
 * shares it as an image. doInBackground calls createColorTileImage, which inflates, fills,
 * measures and lays out the tile. saveViewAsImage then renders it into a bitmap stored in the
 * MediaStore. onPostExecute passes the resulting Uri to shareImage, which opens a share chooser
 * and does nothing when saving gave null.
 */
package com.milanor.material.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milanor.material.HelperUtils;
import com.milanor.material.R;

public class ColorShareTask extends AsyncTask {

    private final Context context;
    private final String colorName;
    private final String colorHex;
    private final String colorFamily;

    public ColorShareTask(Context context, String colorName, String colorFamily, String colorHex) {
        this.context = context;
        this.colorName = colorName;
        this.colorFamily = colorFamily;
        this.colorHex = colorHex;
    }

    /**
     * Save a view to the media store
     */
    private Uri saveViewAsImage(View view) {
        // The size comes from the measure pass in createColorTileImage; a zero measured width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // The image is stored with colorHex as its title.
        String outUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, colorHex, null);

        // The media store gives null when it could not save the image.
        return outUri == null ? null : Uri.parse(outUri);
    }

    protected Uri createColorTileImage(Void... nothing) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View colortileview = inflater.inflate(R.layout.colortile, null, false);

        // Subtracting 0x1000000 sets the alpha channel to opaque
        colortileview.findViewById(R.id.tile_colortile).setBackgroundColor(Integer.parseInt(colorHex, 16) - 16777216);
        ((TextView) colortileview.findViewById(R.id.tile_colorname)).setText(String.format("%s %s", colorName, colorFamily));
        ((TextView) colortileview.findViewById(R.id.tile_colorhex)).setText(String.format("#%s", colorHex));
        ((TextView) colortileview.findViewById(R.id.tile_colorrgb)).setText(HelperUtils.hexToRgb(colorHex));

        colortileview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // UNSPECIFIED specs let the tile take its natural content size. The layout call then gives
        // it bounds matching that size, so draw has an area to paint.
        colortileview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        colortileview.layout(0, 0, colortileview.getMeasuredWidth(), colortileview.getMeasuredHeight());

        return saveViewAsImage(colortileview);
    }

    protected void shareImage(Uri output) {

        // Null output means the image was not saved, so no chooser is opened.
        if (output == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, colorHex);
        share.putExtra(Intent.EXTRA_STREAM, output);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_action_provider_share_with)));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return createColorTileImage();
    }

    @Override
    protected void onPostExecute(Object result) {
        // onPostExecute runs on the UI thread, where the chooser activity is started.
        shareImage((Uri) result);
    }
}

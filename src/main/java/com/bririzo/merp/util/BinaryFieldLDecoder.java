/*
 * Decodes an image file in the background at reduced size, first reading only its dimensions, then
 * decoding with a sample size derived from them. mFullSizeImage is reached only through its getter
 * and setter.
 */
package com.bririzo.merp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class BinaryFieldLDecoder extends AsyncTask<Object, Object, Bitmap> {
    private String mPath;
    private Bitmap mFullSizeImage;

    public BinaryFieldLDecoder(String mPath) {
        this.mPath = mPath;
    }

    @Override
    protected Bitmap doInBackground(Object[] params) {
        BitmapFactory.Options bmpFacOptions = new BitmapFactory.Options();
        bmpFacOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, bmpFacOptions);

        int imageWidth = bmpFacOptions.outWidth;
        int imageHeight = bmpFacOptions.outHeight;

        // A 1200x900 image gives min(4, 3) = 3; a side under 300 pixels gives 0, which the decoder
        // treats as full size.
        int minSampleSize = Math.min(imageWidth / 300, imageHeight / 300);
        bmpFacOptions.inJustDecodeBounds = false;
        bmpFacOptions.inSampleSize = minSampleSize;
        bmpFacOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(mPath, bmpFacOptions);
    }

    public Bitmap getmFullSizeImage() {
        return mFullSizeImage;
    }

    public void setmFullSizeImage(Bitmap mFullSizeImage) {
        this.mFullSizeImage = mFullSizeImage;
    }


}

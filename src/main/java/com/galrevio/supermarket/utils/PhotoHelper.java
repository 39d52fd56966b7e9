package com.galrevio.supermarket.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PhotoHelper {
    public static File compressImageToFile(File file) {

        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds this pass only reads the image dimensions into outWidth and
            // outHeight and builds no bitmap.
            boundsOptions.inJustDecodeBounds = true;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, boundsOptions);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles the scale while both halved sides stay at least 75; for example, 1200x900
            // gives scale 8 (150x112).
            while (boundsOptions.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    boundsOptions.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, sampleOptions);
            inputStream.close();
            // A file that does not decode as an image is left as it is.
            if (selectedBitmap == null) return null;


            // here i override the original image file
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

            // The extension check is case-sensitive, so ".PNG" is written as JPEG.
            if (file.getPath().endsWith("png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }

            // Returns null on any other failure, because the exception is caught below.
            selectedBitmap.compress(compressFormat, 100, outputStream);
            outputStream.close();

            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String convert(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        // NO_WRAP already keeps line breaks out of the output.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP).replace("\n\t", "");
    }
}

/*
 * Turns images into Base64 JPEG text and back, with helpers that downscale bitmaps and rotate them
 * from EXIF data. The Encode overloads take a path, a bitmap or a content Uri and scale the longer
 * side to 600 pixels with ShrinkBitmap. They then call getEncoded at quality 100, 90 and lower
 * until it returns non-empty text; its size guard relies on byteSizeOf. encodeFile sends a file's
 * raw bytes without re-encoding, and decodeBase64 goes the other way.
 */
package talrifen.associates.advocates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncodeImage {
    /**
     * Returns the memory the bitmap uses. From API 19 this is the allocation size, which can be
     * larger than the pixel size for a reused bitmap. From API 12 it is the pixel byte count, and
     * on older versions row bytes times height.
     */
    public static int byteSizeOf(Bitmap bitmap) {

        if (Build.VERSION.SDK_INT >= 19) {

            return bitmap.getAllocationByteCount();

        }
        if (Build.VERSION.SDK_INT >= 12) {

            return bitmap.getByteCount();

        }

        return bitmap.getRowBytes() * bitmap.getHeight();

    }

    /**
     * Reads the EXIF orientation from the file at selectedImageUrl, so a file path is required.
     * Only the three plain rotations turn the image; undefined, normal or mirrored orientations
     * return img itself, not recycled.
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap img, String selectedImageUrl) throws IOException {

        ExifInterface ei = new ExifInterface(selectedImageUrl);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The source is recycled here, so after a rotation the caller must use only the returned
        // bitmap.
        source.recycle();
        return bm;
    }

    public static Bitmap getBitmap(Context mContext, String ImagePath) {
        String sEncodeImg = "";
        // Scales the longer side to 1000 pixels. The method returns this scaled bitmap; the Base64
        // text built below is not returned.
        Bitmap bmp = EncodeImage.ShrinkBitmap(ImagePath, 1000);

        Log.e("Encode Path", "-" + ImagePath);
        int quality = 110;

        File file = new File(ImagePath);
        // quality starts at 110 and drops by 10 before each try, so it goes 100, 90, … 10.
        for (int i = 0; i < 10; i++) {
            quality = quality - 10;
            sEncodeImg = getEncoded(bmp, quality);
            if (!sEncodeImg.equals("") && !sEncodeImg.toLowerCase().equals("null")) {
                break;
            }
        }
        return bmp;
    }

    /**
     * Always compresses to JPEG at the given quality. At quality above 40, a bitmap over 6,000,000
     * bytes in memory returns "". For example, 1000×1000 ARGB_8888 is 4,000,000 bytes and encodes
     * at any quality.
     */
    public static String getEncoded(Bitmap bmp, int quality) {
        String sEncodedString = "";
        boolean isCompress = true;

        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        try {
            // Compression runs before the size check, so an oversized bitmap is still compressed
            // and the result is then dropped.
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bmpStream);
        } catch (Exception e) {
            Log.e("Error 1 ", e.toString());
        }
        // At higher quality, skip bitmaps that are too large in memory
        if (quality <= 40) {
            isCompress = true;
        } else {
            if (byteSizeOf(bmp) > 6000000) {
                isCompress = false;
            }
        }

        if (isCompress) {
            try {
                sEncodedString = Base64.encodeBytes(bmpStream.toByteArray());
            } catch (Exception e) {
                Log.e("Error 1 ", e.toString());
            }
        }
        return sEncodedString;
    }

    public static String Encode(Context mContext, String ImagePath) {
        String sEncodeImg = "";

        // A longest side of 600 keeps an ARGB_8888 bitmap at most 600×600×4 = 1,440,000 bytes,
        // below the 6,000,000 guard, so the first try at quality 100 normally succeeds. At quality
        // 40 and below the guard no longer applies.
        Bitmap bmp = EncodeImage.ShrinkBitmap(ImagePath, 600);

        Log.e("Encode Path", "-" + ImagePath);
        int quality = 110;
        for (int i = 0; i < 10; i++) {
            quality = quality - 10;
            sEncodeImg = getEncoded(bmp, quality);
            if (!sEncodeImg.equals("") && !sEncodeImg.toLowerCase().equals("null")) {
                break;
            }
        }
        return sEncodeImg;
    }

    public static String Encode(Context mContext, Bitmap bmp) {
        String sEncodeImg = "";
        // The name now points to a scaled result; the caller's own bitmap is not recycled.
        bmp = EncodeImage.ShrinkBitmap(bmp, 600);

        int quality = 110;
        for (int i = 0; i < 10; i++) {
            quality = quality - 10;
            sEncodeImg = getEncoded(bmp, quality);
            if (!sEncodeImg.equals("") && !sEncodeImg.toLowerCase().equals("null")) {
                break;
            }
        }
        return sEncodeImg;
    }

    public static String Encode(Context mContext, Uri ImageUri) {
        String sEncodeImg = "";
        try {
            Bitmap bmp = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), ImageUri);
            bmp = EncodeImage.ShrinkBitmap(bmp, 600);
            int quality = 110;
            for (int i = 0; i < 10; i++) {
                quality = quality - 10;
                sEncodeImg = getEncoded(bmp, quality);
                if (!sEncodeImg.equals("") && !sEncodeImg.toLowerCase().equals("null")) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sEncodeImg;
    }

    public static Bitmap decodeBase64(String sBitmap) {
        byte[] decodedString = new byte[0];
        try {
            decodedString = Base64.decode(sBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a decode error the array stays empty, and BitmapFactory returns null for data it
        // cannot decode, so bad input gives null.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Example with width 600: a 4000×3000 image has ratio 1.333, so height becomes
     * (int)(600/1.333) = 450 and the result is 600×450. A 3000×4000 image gives 450×600, and a
     * square gives 600×600. Smaller images are enlarged to this size.
     */
    public static Bitmap ShrinkBitmap(String file, int width) {
        Bitmap bitmapOriginal = BitmapFactory.decodeFile(file);
        int height = width;
        float ox = bitmapOriginal.getWidth();
        float oy = bitmapOriginal.getHeight();
        float ratio = ox / oy;
        // Fit the longer side to the given size
        if (ratio > 1.0F) {
            height = (int) (height / ratio);
        } else {
            width = (int) (width * ratio);
        }

        return Bitmap.createScaledBitmap(bitmapOriginal, width, height, true);
    }

    public static Bitmap ShrinkBitmap(Bitmap bitmapOriginal, int width) {
        int height = width;
        float ox = bitmapOriginal.getWidth();
        float oy = bitmapOriginal.getHeight();
        float ratio = ox / oy;
        // Fit the longer side to the given size
        if (ratio > 1.0F) {
            height = (int) (height / ratio);
        } else {
            width = (int) (width * ratio);
        }

        return Bitmap.createScaledBitmap(bitmapOriginal, width, height, true);
    }

    /** Base64 of the whole file's bytes, for the upload calls. */
    public static String encodeFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1, holding the whole file in memory before
            // encoding. The finally block closes the stream even if a read throws.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return Base64.encodeBytes(out.toByteArray());
    }
}

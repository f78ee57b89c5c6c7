/*
 * Turns image files into bitmaps sized to a target box in three ways: stretched to exactly Width x
 * Height, scaled to fit inside it keeping the aspect, or center-cropped to fill it. Each way first
 * reads only the file's dimensions and derives an inSampleSize from them. It then decodes the
 * reduced bitmap, scales it or draws it into the final size, and recycles the intermediate. Any
 * Exception or Error makes these methods recycle what was decoded and return null.
 */
package com.zenlenix.useful;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Helper for thumbnailing images using their paths.
 *
 */
public class ThumbNailFactory {
    /**
     * Scales the image to exactly Width x Height.
     * @param Path
     * @param Width
     * @param Height
     * @return
     */
    public static Bitmap GetThumbNail(String Path, int Width, int Height) {
        Bitmap Bmp = null;
        Bitmap Rtn = null;
        try {
            Bmp = GetBitmapFromPath(Path, Width, Height);
            // decodeFile gives null for a file it cannot decode, and then null is returned.
            if (Bmp != null) {
                Rtn = Bitmap.createScaledBitmap(Bmp, Width, Height, true);
                if (Rtn != Bmp) // Scaling to the same size returns the source itself
                    Bmp.recycle();
            }
        } catch (Exception Ex) {
            if (Bmp != null)
                Bmp.recycle();
            return null;
        } catch (Error Er) {
            if (Bmp != null)
                Bmp.recycle();
            return null;
        }

        return Rtn;
    }

    public static Bitmap GetThumbNail_KeepAspect(String Path, int Width, int Height) {
        Bitmap Bmp = null;
        Bitmap Rtn = null;
        try {
            Bmp = GetBitmapFromPath(Path, Width, Height);
            if (Bmp != null) {
                Rect R = GetSourceRect_KeepAspect(Bmp, Width, Height);
                Rtn = Bitmap.createScaledBitmap(Bmp, R.width(), R.height(), true);
                if (Rtn != Bmp) // Scaling to the same size returns the source itself
                    Bmp.recycle();
            }
        } catch (Exception Ex) {
            if (Bmp != null)
                Bmp.recycle();
            return null;
        } catch (Error Er) {
            if (Bmp != null)
                Bmp.recycle();
            return null;
        }

        return Rtn;
    }

    public static Bitmap GetThumbNail_FillKeepAspect(String Path, int Width, int Height) {
        Bitmap Bmp = null;
        Bitmap Rtn = null;
        try {
            Bmp = GetBitmapFromPath(Path, Width, Height);
            if (Bmp != null) {
                Rect RSrc = GetSourceRect_FillKeepAspect(Bmp, Width, Height);
                Rect RDst = new Rect(0, 0, Width, Height);
                // The target takes the source's config. The centered crop RSrc is stretched over
                // the whole target, so the box is filled edge to edge.
                Rtn = Bitmap.createBitmap(Width, Height, Bmp.getConfig());
                Canvas C = new Canvas(Rtn);
                Paint P = new Paint();
                C.drawBitmap(Bmp, RSrc, RDst, P);
                // Rtn is always a new bitmap here, so the decoded source can be recycled after
                // drawing.
                Bmp.recycle();
            }
        } catch (Exception Ex) {
            if (Bmp != null)
                Bmp.recycle();
            return null;
        } catch (Error Er) {
            if (Bmp != null)
                Bmp.recycle();
            return null;
        }

        return Rtn;
    }

    public static Rect GetSourceRect_KeepAspect(Bitmap Bmp, int Width, int Height) {
        int W = Bmp.getWidth();
        int H = Bmp.getHeight();
        float Ratio = (float) W / (float) H;
        int ThumbWidth, ThumbHeight;
        // A source wider than the target's ratio takes the full width, otherwise the full height,
        // e.g. 400x200 into 100x100 gives 100x50.
        if (Ratio > (float) Width / (float) Height) {
            ThumbWidth = Width;
            ThumbHeight = (int) (Width / Ratio);
        } else {
            ThumbWidth = (int) (Height * Ratio);
            ThumbHeight = Height;
        }

        return new Rect(0, 0, ThumbWidth, ThumbHeight);
    }

    public static Rect GetSourceRect_FillKeepAspect(Bitmap Bmp, int Width, int Height) {
        int W = Bmp.getWidth();
        int H = Bmp.getHeight();
        Rect ROrig = new Rect(0, 0, W, H);
        float ThumbRatio = (float)Width / (float)Height;
        Rect RSrc = new Rect();
        // For example, 400x200 into 100x100 gives a ThumbRatio of 1. Since 200 is not greater than
        // 400, a 200x200 region is cut from the sides.
        if ((H * ThumbRatio) > W) {
            // We crop top and bottom
            RSrc.set(0, 0, W, (int)(W / ThumbRatio));
        } else {
            // We crop left and right
            RSrc.set(0, 0, (int)(H * ThumbRatio), H);
        }

        // Centers the crop. In that example, left becomes 200 - 100 = 100, giving (100, 0, 300,
        // 200).
        RSrc.offsetTo(ROrig.centerX() - RSrc.centerX(), ROrig.centerY() - RSrc.centerY());

        return RSrc;
    }

    private static Bitmap GetBitmapFromPath(String Path, int Width, int Height) {
        Bitmap Bmp = null;
        Point Dim = GetBitmapDimensionFromPath(Path);
        // The sample size is derived from the file's full dimensions, before any decoding.
        int SampleSize = CalcSampleSize(Dim.x, Dim.y, Width, Height);

        BitmapFactory.Options Opt = new BitmapFactory.Options();
        Opt.inSampleSize = SampleSize;

        Bmp = BitmapFactory.decodeFile(Path, Opt);

        return Bmp;
    }

    /**
     * Note: inJustDecodeBounds in the options only reads the image
     * dimensions, without allocating the bitmap.
     *
     * @param Path
     * @return
     */
    private static Point GetBitmapDimensionFromPath(String Path) {
        BitmapFactory.Options Opt = new BitmapFactory.Options();
        Opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Path, Opt);

        return new Point(Opt.outWidth, Opt.outHeight);
    }

    private static int CalcSampleSize(int RawWidth, int RawHeight,
                                      int ReqWidth, int ReqHeight) {
        int SampleSize = 1;

        // Divides along the shorter side. For example, 4000x3000 into 200x200 is landscape, so
        // 3000 / 200 gives 15. An image already within the box keeps a sample size of 1.
        if (RawHeight > ReqHeight || RawWidth > ReqWidth) {
            if (RawWidth > RawHeight) {
                SampleSize = Math.round((float) RawHeight / (float) ReqHeight);
            } else {
                SampleSize = Math.round((float) RawWidth / (float) ReqWidth);
            }
        }
        return SampleSize;
    }


}

/*
 * Loads, downsamples, rotates, rounds and saves images, all as static helpers with no shared
 * state. Most decoding paths first read only the image bounds, pick an inSampleSize from them and
 * then decode the pixels, so a large file can be shrunk without decoding every pixel. Rotation
 * angles come from the file's EXIF orientation through rotateUseExif and are applied with a Matrix
 * in rotate or loadBitmapRotate. Several methods recycle the Bitmap they are given, so a caller
 * must use only the returned one afterwards.
 */
package com.app.android.junggok.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GraphicsUtils {

	/**
	 * JPEG quality used by saveRotateResizeImage; the PNG encoder ignores it.
	 */
	private static final int SAVE_QUALITY = 98;
	/**
	 * Longer-side limit in pixels for full images in saveRotateResizeImage, replaced by the
	 * thumbnail value below when bThumbnail is set.
	 */
	private static final int RESIZE_VALUE = 1280;
	private static final int RESIZE_VALUE_FOR_THUMBNAIL = 512;
	private static final int RESIZE_MIN_SCALE= 5;

	/**
	 * Returns a bitmap of exactly nResizeWidth by nResizeHeight, so the aspect ratio is not kept.
	 * The sample size is the longer source side divided by its matching target side: a 4000x3000
	 * file with a 1000x750 target gives 4000/1000 = 4, so the decoder reads a reduced image before
	 * the final scale. A quotient below 2 becomes 1, a full-size decode. Returns null when the
	 * bounds can't be read.
	 */
	public static Bitmap getBitMap(final String filePath, int nResizeWidth, int nResizeHeight) {
		Bitmap resizeBitmap = null;

		// Both sizes are divisors below, so zero is rejected before any file access.
		if (nResizeWidth == 0 || nResizeHeight == 0) {
			throw new IllegalArgumentException("resize argument is wrong");
		}

		/********************************************************************
		 * 비트맵을 얻기전에 파일로부터 비트맵의 width, height 값만 얻어 리사이즈할 값과 비교후 샘플사이즈를 얻어낸다.
		 ********************************************************************/

		int nOriginalWidth = getBitmapOfWidth(filePath);
		int nOriginalHeight = getBitmapOfHeight(filePath);

		if (nOriginalWidth > 0 && nOriginalHeight > 0) {
			final int nDivide = nOriginalWidth > nOriginalHeight ? nOriginalWidth / nResizeWidth : nOriginalHeight / nResizeHeight;
			int nSampleSize = nDivide < 2 ? 1 : nDivide; // 2보다 작으면 1로 만든다.

			BitmapFactory.Options bo = new BitmapFactory.Options();
			bo.inSampleSize = nSampleSize;

			resizeBitmap = BitmapFactory.decodeFile(filePath, bo);
			resizeBitmap = Bitmap.createScaledBitmap(resizeBitmap,
					nResizeWidth, nResizeHeight, true);
		}

        return resizeBitmap;
	}

    // 이미지의 너비를 BitmapFactory.Options 을 이용하여 가져옴.
    public static int getBitmapOfWidth(String fileName){
        int width;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so no pixel memory is allocated and outWidth holds the
            // result; an exception yields 0, and callers treat 0 or less as unreadable.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(fileName, options);
            width = options.outWidth;
        }
        catch(Exception e) {
            width = 0;
        }
        return width;
    }

    // 이미지의 높이를 BitmapFactory.Options 을 이용하여 가져옴.
    public static int getBitmapOfHeight(String fileName) {
        int height;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Same bounds-only read as getBitmapOfWidth, so asking for both sizes parses the
            // header twice.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(fileName, options);
            height = options.outHeight;
        }
        catch(Exception e) {
            height = 0;
        }
        return height;
    }

    /**
     * The EXIF angle is read first so loadBitmapTargetSize can compare the upright size with the
     * target, then the decoded pixels are turned by that angle. A missing file gives null, which
     * the rotation step passes through unchanged.
     */
    public static Bitmap loadBitmapOptimize(String imgFilePath, int targetWidth, int targetHeight) {
        int rotate = rotateUseExif(imgFilePath);
        Bitmap bm = loadBitmapTargetSize(imgFilePath, targetWidth, targetHeight, rotate);
        bm = loadBitmapRotate(bm, rotate);
        return bm;
    }

    /**
     * Decodes at a sample size chosen against the target and returns null when the file doesn't
     * exist. A target of 0 or less gives that side a ratio of 1.
     */
    public static Bitmap loadBitmapTargetSize(String imgFilePath, int targetWidth, int targetHeight, int nExifDegree) {

        Bitmap bitmap = null;
        File file = new File(imgFilePath);

        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            options.inPurgeable = true;

            BitmapFactory.decodeFile(imgFilePath, options);

            // For a 90 or 270 degree image the stored width and height are swapped, so the ratios
            // match the image as it will look after loadBitmapRotate.
            if(nExifDegree == 90 || nExifDegree == 270){
                int temp = options.outWidth;
                options.outWidth = options.outHeight;
                options.outHeight = temp;
            }

            // Both operands are int, so each ratio is truncated before it becomes a float.
            // Example: a 4000x3000 file with EXIF 90 becomes 3000x4000, and a 1000x1000 target
            // gives ratios 3 and 4, of which the larger, 4, is kept.
            float widthRatio = (targetWidth <= 0) ? 1 : options.outWidth / targetWidth;
            float heightRatio = (targetHeight <= 0) ? 1 : options.outHeight / targetHeight;
            float sampleSize = (widthRatio > heightRatio) ? widthRatio : heightRatio;
            int realSampleSize = (int) sampleSize;
            // 샘플사이즈를 짝수로 맞춤.
            if(realSampleSize != 1) {
                // Odd values drop to the next even one: 3 becomes 2 and 5 becomes 4. A ratio of 0,
                // from an image smaller than its target, stays 0, which the decoder treats like 1.
                while(realSampleSize % 2 != 0) {
                    realSampleSize--;
                }
            }
            options.inSampleSize = realSampleSize;
            // Second pass decodes the pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imgFilePath, options);
        }

        return bitmap;
    }

    /**
     * @brief Exif 정보를 참조해 이미지를 돌려놓음.
     * @param Bitmap bitmap
     * @param int degrees
     */
    public static Bitmap loadBitmapRotate(Bitmap bitmap, int degrees) {

        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap may hand back its own input, and recycling it then would destroy
                // the result.
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

	/**
	 * @brief Exif 체크 해당 이미지의 Orientation 을 체크
	 * @param String filepath
	 * @return 이미지의 회전된 degree
	 */
	public static int rotateUseExif(String filepath) {
		int degree = 0;
		ExifInterface exif = null;

		// An IOException leaves exif null, so the method returns 0.
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
		}

		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			if (ori != -1) {
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}

	/**
	 * @brief 이미지를 Orientation에 따라 돌려 놓음.
	 * @param Bitmap bitmap
	 * @param int degrees
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {

		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

    /**
     * Rewrites a JPEG so its pixels are upright by its EXIF angle. Returns null for a null or
     * non-file argument, a name not ending in .jpg or .jpeg in any letter case, an angle of 0, a
     * failed decode or any exception. On success the original File comes back holding the rotated
     * data; if the delete or the rename fails, the temporary file is returned instead.
     */
    public static final File saveJpegOriginalRotate(final File fImagePath) {
        if (fImagePath == null) {
            return null;
        } else if (!fImagePath.isFile()) {
            return null;
        }

		boolean isJpgFile = false;

		// 회전시킬 파일 경로 설정
		String imagePath = fImagePath.getAbsolutePath();

		// 회전 파일 경로가 없는 경우.
		if (imagePath == null || imagePath.length() == 0) {
            return null;
        } else if (imagePath.toLowerCase().endsWith(".jpg")
                || imagePath.toLowerCase().endsWith(".jpeg")) {
			isJpgFile = true;
		} else {
			isJpgFile = false;
		}

		// jpg 파일이 아닌경우 회전시키지 않음.
		if (!isJpgFile) {
            return null;
        }

		// exif 의 Orientation 의 정보를 참조해 회전하여 파일 저장.
		int exifDegree = rotateUseExif(imagePath);
		if (exifDegree == 0) {
			// 회전 각도가 0 인경우 회전할 이유가 없음.
			return null;
		}

		// 회전된 이미지를 저장함.
		boolean isSuccess = true;
		FileOutputStream out = null;
		File fTempFilePath = null;
		try {
			// The whole image is decoded with no sample size, so its full pixel count must fit in
			// memory.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			bitmap = rotate(bitmap, exifDegree);
			if (bitmap != null) {
				// 회전시 임시 파일을 생성.
				File fDirectory = fImagePath.getParentFile();
				if (!fDirectory.isDirectory()) {
					fDirectory.mkdirs();
				}
				// The temporary file sits next to the original, so the original is deleted only
				// after the rotated data is written, and the rename stays within one directory.
				fTempFilePath = new File(fDirectory, "rotate_" + System.nanoTime() + ".jpg");
				out = new FileOutputStream(fTempFilePath);

				// 임시파일에 회전된 이미지 저장.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// 기존 이미지 파일 삭제
				boolean isDelete = false;
				if (fImagePath.isFile())
					isDelete = fImagePath.delete();

				// 기존 파일 삭제여부에 따라 회전된 파일 이름 수정
				if (isDelete) {
					// When the rename fails, the temporary file is returned and the original is
					// already gone.
					if (fTempFilePath.renameTo(fImagePath))
						fTempFilePath = fImagePath;
				}
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
			fTempFilePath = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		if (isSuccess)
			return fTempFilePath;
		else
			return null;
	}

    /**
     * Writes a rotated, downsized copy into the external storage root and returns its path. It
     * returns strPicturePath itself when no copy is needed or writing fails. If a file with the
     * computed name already exists, it is returned at once, so the same source path and thumbnail
     * flag reuse an earlier result.
     */
    public static String saveRotateResizeImage(Context context, int nDegree,
                                               String strPicturePath, boolean bFromCamera, boolean bThumbnail) {

        File dirFile = Environment.getExternalStorageDirectory();
        String strSavePath = null;
        if (dirFile == null) {
            return strPicturePath;
        } else if (!dirFile.exists()) { // 디렉토리가 존재 하지 않는경우 생성.
            dirFile.mkdirs();
        }

        // The name comes from the source File's hash, made non-negative, with 0 swapped for the
        // current time, plus _thum for thumbnails and the source extension, or jpg when there is
        // none.
        long lHashCode = new File(strPicturePath).hashCode();

        // 해시코드가 0인 경우 처리
        if (0L == lHashCode) {
            lHashCode = System.currentTimeMillis();
        } else if (0L > lHashCode) {
            lHashCode = lHashCode * -1;
        }

        int index = strPicturePath.lastIndexOf(".");
        String fileExt = "";
        if (index != -1) {
            fileExt = strPicturePath.substring(index + 1);
        } else {
            fileExt = "jpg";
        }

        strSavePath = dirFile.getAbsolutePath() + File.separator;
        if (bThumbnail) {
            strSavePath += lHashCode +"_thum." + fileExt;
        } else {
            strSavePath += lHashCode +"." + fileExt;
        }

        File file = new File(strSavePath);

        if (file.exists()) {
            return strSavePath;
        }

        int nResizeValue = RESIZE_VALUE;

        if (bThumbnail) {
            nResizeValue = RESIZE_VALUE_FOR_THUMBNAIL;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPicturePath, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        int nInSampleSize = 1;
        // Sampling starts only when a side exceeds the limit, and the smaller of the two rounded
        // ratios is kept: 4000x3000 against 1280 gives round(2.34) = 2 and round(3.13) = 3, so 2.
        if (srcHeight > nResizeValue || srcWidth > nResizeValue) {

            final int heightRatio = Math.round((float) srcHeight
                    / (float) nResizeValue);
            final int widthRatio = Math.round((float) srcWidth
                    / (float) nResizeValue);
            nInSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = nInSampleSize;

        /**
         * 샘플사이즈가 1인데도 리사이징 하여 작아지는 문제 방지.
         */
        if (nInSampleSize <= 1 && (nDegree == 0 || srcWidth <= 0)) {
            // A file that samples to 1, for example 1500x1000 (ratios round to 1), comes back
            // under its own path when it needs no rotation or can't be read. With nDegree it is
            // rotated below but not resized.
            return strPicturePath;
        }

        Bitmap bmpSave = null;

        options.inPurgeable = true;
        // Second decode returns the sampled pixels, so 4000x3000 with sample 2 arrives as
        // 2000x1500.
        Bitmap optBmp = BitmapFactory.decodeFile(strPicturePath, options);

        int optWidth = optBmp.getWidth();
        int optHeight = optBmp.getHeight();

        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;

        // The longer side, width when square, is scaled to nResizeValue, and the other side keeps
        // the ratio with a truncated pixel count: 2000x1500 gives 1280/2000 = 0.64 and a height of
        // (int)(1500/1.5625) = 960, so 1280x960. A sampled image smaller than the limit is
        // enlarged: 2000x2000 samples to 1000x1000 and is scaled up to 1280x1280.
        if (optWidth >= optHeight) {

            scaleWidth = ((float) nResizeValue) / optWidth;
            float ratioBaseWidth = (float) optWidth / (float) nResizeValue;
            int nNewHeight = (int) ((float) optHeight / ratioBaseWidth);
            scaleHeight = (float) nNewHeight / optHeight;

        } else {

            scaleHeight = ((float) nResizeValue) / optHeight;
            float ratioBaseHeight = (float) optHeight / (float) nResizeValue;
            int nNewWidth = (int) ((float) optWidth / ratioBaseHeight);
            scaleWidth = (float) nNewWidth / optWidth;

        }

        Matrix matrix = new Matrix();
        boolean bChange = true;

        if (nDegree != 0) {

            bChange = true;
            matrix.postRotate(nDegree);
        }

        // postScale after postRotate scales the already rotated image, and it is added only when
        // sampling happened.
        if (nInSampleSize > 1 && (scaleWidth != 1.0f || scaleHeight != 1.0f)) {
            bChange = true;
            matrix.postScale(scaleWidth, scaleHeight);
        }
        if (!bChange) {
			/**
			 * 90도 회전 변경하지 않았음 리턴.
			 */
            optBmp.recycle();
            return strPicturePath;
        }

        // filter=false maps pixels without smoothing, and the result takes the transformed bounds,
        // so a 90 degree turn swaps width and height.
        bmpSave = Bitmap.createBitmap(optBmp, 0, 0, optWidth, optHeight,
                matrix, false);

        OutputStream outStream = null;

        try {

            outStream = new FileOutputStream(strSavePath);

            Bitmap.CompressFormat cf = Bitmap.CompressFormat.PNG;

            // Only the exact lower-case extension jpg selects JPEG; every other extension, jpeg
            // and JPG included, is written as PNG data under that name.
            if (fileExt.equals("jpg")) {
                cf = Bitmap.CompressFormat.JPEG;
            }

            bmpSave.compress(cf, SAVE_QUALITY, outStream); // save quality

        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still closes the stream and recycles both bitmaps before this path
            // is returned.
            return strPicturePath;
        } finally {

            try {

                if (outStream != null) {
                    outStream.close();
                }

                optBmp.recycle();
                optBmp = null;

                bmpSave.recycle();
                bmpSave = null;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strSavePath;
    }

    public static int getApplyPixcelFromDPI(
            final Activity activity,
            final int pixcelValue) {

        // Density comes from the metrics of the activity's default display.
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        final int dpi = outMetrics.densityDpi;

        // The multiplication runs before the integer division, so 240 dpi gives 1.5 x pixcelValue
        // (10 -> 15) and 120 dpi gives 0.75 x pixcelValue, truncated.
        return pixcelValue * dpi / DisplayMetrics.DENSITY_DEFAULT;

    }

	public static Bitmap getRoundCorner(final Context context, final Bitmap srcBitmap, final float roundDp) {
		// Rounds the corners only: lineWidthDp of -1 skips the border, so lineColor 0 is never
		// drawn.
		return getRoundCorner(context, srcBitmap, roundDp, 0, -1);
	}

	/**
	 *
	 * @param context : null 인 경우 null 을 반환한다.
	 * @param srcBitmap : null 인 경우 null 을 반환한다.
	 * @param roundDp : 4부분 둥근 사각형 모서리 반경
	 * @param lineColor : 라인 색상
	 * @param lineWidthDp : 라인의 넓이. 음수 값인 경우 라운드 생성만 한다.
	 * @return Bitmap : 성공시 비트맵, 실패시 null 값을 반환
	 */
	public static Bitmap getRoundCorner(final Context context,
										final Bitmap srcBitmap,
										final float roundDp,
										final int lineColor,
										final float lineWidthDp) {

		// A null context or source returns null without touching the source. Otherwise the source
		// is recycled at the end, and only the returned ARGB_8888 copy may be used.
		Bitmap outBitmap = null;

		if (context == null) {
			outBitmap = null;
		} else if (srcBitmap == null) {
			outBitmap = null;
		} else {
			// The dp radius becomes whole pixels, truncated, from the resources' display metrics.
			int roundPixcel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, roundDp, context.getResources().getDisplayMetrics());

			// create Bitmap
			outBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);


			Canvas canvas = new Canvas(outBitmap);
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			paint.setColor(color);
			canvas.drawARGB(0, 0, 0, 0);
			// This opaque rounded rectangle is only a mask: its colour is replaced below, and its
			// alpha decides where the source shows.
			canvas.drawRoundRect(rectF, roundPixcel, roundPixcel, paint);

			// SRC_IN draws source pixels only where the mask is, so the corners outside the
			// rounded shape stay transparent from the earlier drawARGB(0, 0, 0, 0).
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(srcBitmap, rect, rect, paint);

			// A border is drawn for any width of 0 or more, and a width of 0 draws a hairline. The
			// stroke straddles the rectangle's edge, so about half of its width falls outside the
			// bitmap and is clipped.
			if (lineWidthDp >= 0) {
				int lineWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidthDp, context.getResources().getDisplayMetrics());
				paint.setColor(lineColor);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeWidth(lineWidth);
				canvas.drawRoundRect(rectF, roundPixcel, roundPixcel, paint);
			}

			if (srcBitmap != null) {
				srcBitmap.recycle();
			}
		}

		return outBitmap;
	}

    /**
     * Returns a new bitmap fitted to one bound and recycles the source; a null source gives null.
     * Sizes are truncated to int: 1000x700 with maxWidth 300 gives 300x210.
     */
    public static Bitmap getScaleBitmap(Bitmap srcBitmap, int maxWidth, int maxHeight) {

        if (srcBitmap == null) {
            srcBitmap = null;
        } else {
            float bitmapWidth   = srcBitmap.getWidth();
            float bitmapHeight  = srcBitmap.getHeight();
            float scaleHeight   = bitmapHeight;
            float scaleWidth    = bitmapWidth;

            // A portrait image is fitted to maxHeight, and a landscape or square one to maxWidth;
            // the other side is not bounded: 1000x500 with maxWidth 400 becomes 400x200.
            if (bitmapWidth < bitmapHeight) {
                float scale = (float)maxHeight / bitmapHeight;
                scaleWidth = bitmapWidth * scale;
                scaleHeight = bitmapHeight * scale;
            } else {
                float scale = (float)maxWidth / bitmapWidth;
                scaleWidth = bitmapWidth * scale;
                scaleHeight = bitmapHeight * scale;
            }

            Bitmap outBitmap = Bitmap.createScaledBitmap(srcBitmap, (int)scaleWidth, (int)scaleHeight, true);

            if (srcBitmap != null) {
                srcBitmap.recycle();
            }

            return outBitmap;
        }

        return null;
    }

}

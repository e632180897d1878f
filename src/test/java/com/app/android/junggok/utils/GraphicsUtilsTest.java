/*
 * Tests GraphicsUtils against small generated pictures whose left half is red and right half blue.
 * The pictures are written to a temporary folder as JPEG or PNG, and some have an EXIF orientation
 * tag. Because the halves differ in color, checking one pixel near each end shows which way a
 * picture was turned or scaled. Color checks use loose thresholds so that JPEG compression and
 * resampling don't make them fail. Sizes are traced by hand: for example, a 2560x1920 picture
 * turned by 90 degrees and halved gives 960x1280.
 */
package com.app.android.junggok.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GraphicsUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A picture whose left half is red and right half blue. */
    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // The clip limits the second fill to x from width/2 up to width, so a 40-wide picture is
        // blue from x=20 on.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        return bitmap;
    }

    /** Writes {@link #halves} to a file, as PNG for a .png name and as JPEG otherwise. */
    private File picture(String name, int width, int height, String orientation) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value of 95; it only matters for JPEG.
            halves(width, height).compress(name.endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The values are standard EXIF orientation codes: 6 is turned 90 degrees clockwise, 3 is
        // 180, 8 is 270, 1 is upright and 2 is mirrored.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Comparing the sizes as strings makes a failure show both dimensions at once.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static boolean isRed(int color) {
        // The 200 and 60 thresholds leave room for colors that JPEG and scaling blend near the
        // edge between the halves.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    private static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }

    @Test
    public void readsSizeWithoutPixels() throws IOException {
        String path = picture("a.jpg", 300, 200, null).getAbsolutePath();

        assertEquals(300, GraphicsUtils.getBitmapOfWidth(path));
        assertEquals(200, GraphicsUtils.getBitmapOfHeight(path));
    }

    @Test
    public void decodesAtExactSize() throws IOException {
        // The 400x200 source is forced to 120x90, so the aspect ratio isn't kept. x=10 lies in the
        // red half (0 to 59) and x=110 in the blue half.
        Bitmap bitmap = GraphicsUtils.getBitMap(picture("a.jpg", 400, 200, null).getAbsolutePath(), 120, 90);

        assertSize(120, 90, bitmap);
        assertTrue(isRed(bitmap.getPixel(10, 45)));
        assertTrue(isBlue(bitmap.getPixel(110, 45)));
    }

    @Test
    public void loadsPhotoUprightAndDownsampled() throws IOException {
        String path = picture("a.jpg", 400, 200, "6").getAbsolutePath();

        // The 400x200 picture turned upright is 200x400, and sampling by 2 gives exactly the
        // 100x200 bound.
        Bitmap bitmap = GraphicsUtils.loadBitmapOptimize(path, 100, 200);

        // 90 degrees clockwise: the left (red) half comes on top, sampled by 2.
        assertSize(100, 200, bitmap);
        assertTrue(isRed(bitmap.getPixel(50, 10)));
        assertTrue(isBlue(bitmap.getPixel(50, 190)));
    }

    @Test
    public void exifOrientationMapsToDegrees() throws IOException {
        // Orientation codes 6, 3 and 8 map to 90, 180 and 270 degrees.
        assertEquals(90, GraphicsUtils.rotateUseExif(picture("r90.jpg", 8, 8, "6").getAbsolutePath()));
        assertEquals(180, GraphicsUtils.rotateUseExif(picture("r180.jpg", 8, 8, "3").getAbsolutePath()));
        assertEquals(270, GraphicsUtils.rotateUseExif(picture("r270.jpg", 8, 8, "8").getAbsolutePath()));
        // A mirrored orientation is not a rotation.
        assertEquals(0, GraphicsUtils.rotateUseExif(picture("flip.jpg", 8, 8, "2").getAbsolutePath()));
    }

    @Test
    public void rotatesBitmap() {
        Bitmap source = halves(40, 20);

        // A 40x20 picture turned 270 degrees becomes 20x40.
        Bitmap rotated = GraphicsUtils.rotate(source, 270);

        // 270 degrees clockwise: the left (red) half goes to the bottom.
        assertSize(20, 40, rotated);
        assertTrue(isBlue(rotated.getPixel(10, 5)));
        assertTrue(isRed(rotated.getPixel(10, 35)));
        Bitmap unturned = halves(4, 4);
        // For a turn of 0 the same Bitmap object comes back, not a copy.
        assertSame(unturned, GraphicsUtils.rotate(unturned, 0));
    }

    @Test
    public void rewritesJpegUprightOnDisk() throws IOException {
        File file = picture("photo.jpeg", 400, 200, "6");

        File upright = GraphicsUtils.saveJpegOriginalRotate(file);

        // The upright picture replaces the original file under the same path.
        assertEquals(file, upright);
        Bitmap bitmap = BitmapFactory.decodeFile(upright.getAbsolutePath());
        // The 400x200 picture turned by 90 degrees is 200x400, with the red half on top, so (100,
        // 20) is red.
        assertSize(200, 400, bitmap);
        assertTrue(isRed(bitmap.getPixel(100, 20)));
        // The rewritten file no longer reports a rotation, so it can't be turned a second time.
        assertEquals(0, GraphicsUtils.rotateUseExif(upright.getAbsolutePath()));
        // Only one file is left in the folder, so no temporary file stays behind.
        assertEquals(1, folder.getRoot().list().length);
    }

    @Test
    public void savesRotatedResizedCopyOnce() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String path = picture("big.jpg", 2560, 1920, null).getAbsolutePath();

        // Turning by 90 degrees gives 1920x2560, and halving it gives the expected 960x1280.
        String saved = GraphicsUtils.saveRotateResizeImage(context, 90, path, true, false);

        assertNotEquals(path, saved);
        Bitmap bitmap = BitmapFactory.decodeFile(saved);
        assertSize(960, 1280, bitmap);
        assertTrue(isRed(bitmap.getPixel(480, 20)));
        // The same picture maps to the same file, which is not written again.
        assertEquals(saved, GraphicsUtils.saveRotateResizeImage(context, 0, path, true, false));
        assertSize(960, 1280, BitmapFactory.decodeFile(saved));
    }

    @Test
    public void savesThumbnailAndLeavesSmallPictures() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String path = picture("big.jpg", 2560, 1920, null).getAbsolutePath();

        String thumbnail = GraphicsUtils.saveRotateResizeImage(context, 0, path, false, true);

        assertTrue(thumbnail.endsWith("_thum.jpg"));
        // 2560x1920 divided by 5 gives the 512x384 thumbnail.
        assertSize(512, 384, BitmapFactory.decodeFile(thumbnail));
        // A picture that samples to 1 and needs no rotation comes back under its own path.
        String small = picture("small.png", 1500, 1000, null).getAbsolutePath();
        // A 1500x1000 PNG needs no downsampling, so the call gives back its own path and writes no
        // file.
        assertEquals(small, GraphicsUtils.saveRotateResizeImage(context, 0, small, false, false));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void convertsDpToPixels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The hdpi qualifier sets the density to 1.5, so 10 dp is 15 px.
        assertEquals(15, GraphicsUtils.getApplyPixcelFromDPI(activity, 10));
    }

    @Test
    public void roundsCornersWithBorder() {
        Context context = RuntimeEnvironment.getApplication();

        // An ARGB_8888 result is expected so that the area outside the corners can be transparent.
        // (1, 1) lies outside a corner arc of radius 20, so its alpha is 0.
        Bitmap round = GraphicsUtils.getRoundCorner(context, halves(100, 100), 20);
        Bitmap bordered = GraphicsUtils.getRoundCorner(context, halves(100, 100), 20, Color.GREEN, 4);

        assertEquals(Bitmap.Config.ARGB_8888, round.getConfig());
        assertEquals(0, Color.alpha(round.getPixel(1, 1)));
        assertTrue(isRed(round.getPixel(1, 50)));
        assertTrue(isBlue(round.getPixel(90, 50)));
        assertEquals(0, Color.alpha(bordered.getPixel(1, 1)));
        // The border is not compressed, so its edge pixel is exactly green. 10 px in from the edge
        // is past the 4-px border, in the red picture.
        assertEquals(Color.GREEN, bordered.getPixel(0, 50));
        assertTrue(isRed(bordered.getPixel(10, 50)));
    }

    @Test
    public void scalesLongerSideToItsBound() {
        Bitmap square = halves(1000, 1000);
        Bitmap landscape = halves(1000, 500);

        assertSize(400, 400, GraphicsUtils.getScaleBitmap(square, 400, 400));
        // The 1000x500 picture scales by 400/1000 = 0.4 to 400x200, which keeps its aspect ratio
        // and fits the 400x300 bound.
        assertSize(400, 200, GraphicsUtils.getScaleBitmap(landscape, 400, 300));
        // The source bitmap is recycled once the scaled one is made.
        assertTrue(square.isRecycled());
    }

    @Test
    public void errorPathsGiveNothing() throws IOException {
        String missing = new File(folder.getRoot(), "missing.jpg").getAbsolutePath();
        // A missing file gives -1 as its width, not an exception.
        assertEquals(-1, GraphicsUtils.getBitmapOfWidth(missing));
        assertNull(GraphicsUtils.getBitMap(missing, 120, 90));
        assertNull(GraphicsUtils.loadBitmapOptimize(missing, 100, 100));
        assertNull(GraphicsUtils.saveJpegOriginalRotate(new File(missing)));
        // saveJpegOriginalRotate gives null both for a PNG and for a JPEG already tagged upright
        // (code 1).
        assertNull(GraphicsUtils.saveJpegOriginalRotate(picture("a.png", 40, 20, null)));
        assertNull(GraphicsUtils.saveJpegOriginalRotate(picture("upright.jpg", 40, 20, "1")));
        // A null context or null bitmap gives null, not an exception.
        assertNull(GraphicsUtils.getRoundCorner(null, halves(4, 4), 2));
        assertNull(GraphicsUtils.getRoundCorner(RuntimeEnvironment.getApplication(), null, 2));
        assertNull(GraphicsUtils.getScaleBitmap(null, 10, 10));
        try {
            // A width of 0 must throw IllegalArgumentException; if the call returns normally, fail
            // ends the test.
            GraphicsUtils.getBitMap(picture("b.jpg", 40, 20, null).getAbsolutePath(), 0, 10);
            fail("a zero size is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}

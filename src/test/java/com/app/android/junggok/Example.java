/*
 * A Robolectric test that works as a command-line demo: it runs each GraphicsUtils and
 * QuickStartPreferences operation once on the picture named by the image property and prints what
 * comes back. Without that property it prints the usage line and passes. The push token and device
 * UUID are stored first. The picture is then decoded, rotated and measured, and upright, resized,
 * thumbnail and rounded-corner results are written into the out folder. The input file itself is
 * only read; every written result goes into the out folder.
 */
package com.app.android.junggok;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.android.junggok.preferences.QuickStartPreferences;
import com.app.android.junggok.utils.GraphicsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * Calls each job of the library once on one picture, with Robolectric as the host app:
 * mvn -B -q test -Dtest=Example -Dimage=PATH [-Dout=DIR] [-Dtoken=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws IOException {
        String image = System.getProperty("image");
        if (image == null) {
            System.out.println("usage: mvn -B -q test -Dtest=Example -Dimage=PATH [-Dout=DIR] [-Dtoken=TEXT]");
            return;
        }
        // The out folder defaults to target/example under the working directory when no out
        // property is given.
        File out = new File(System.getProperty("out", "target/example"));
        out.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        // getApplyPixcelFromDPI takes an Activity, so a real one is built and brought through its
        // lifecycle, not just the application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        QuickStartPreferences preferences = QuickStartPreferences.getInstance(context);
        if (System.getProperty("token") != null) {
            preferences.setGcmToken(System.getProperty("token"));
        }
        // A UUID is generated only when none is stored, so a stored one is kept.
        if (preferences.getUUID().isEmpty()) {
            preferences.setUUID(UUID.randomUUID().toString());
        }
        System.out.println("push token: \"" + preferences.getGcmToekn() + "\"");
        System.out.println("device UUID: " + preferences.getUUID());

        System.out.println("size: " + fileSize(image));
        Bitmap exact = GraphicsUtils.getBitMap(image, 320, 240);
        System.out.println("exact decode at 320x240: " + size(exact));
        // The EXIF rotation in degrees is kept because both saveRotateResizeImage calls below take
        // it as their rotation.
        int degrees = GraphicsUtils.rotateUseExif(image);
        Bitmap photo = GraphicsUtils.loadBitmapOptimize(image, 640, 640);
        System.out.println("EXIF degrees: " + degrees + ", upright toward 640x640: " + size(photo));
        System.out.println("rotated by 90: " + size(GraphicsUtils.rotate(exact, 90)));

        File copy = new File(out, "upright_" + new File(image).getName());
        // saveJpegOriginalRotate rewrites the file it is given in place (the tests expect the same
        // File back), so it works on a copy in the out folder and the input picture stays as it
        // was.
        Files.copy(new File(image).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File upright = GraphicsUtils.saveJpegOriginalRotate(copy);
        // A null result means nothing was rewritten, so the copy would only duplicate the input
        // and is removed.
        if (upright == null) {
            copy.delete();
        }
        System.out.println("upright JPEG: " + (upright == null ? "null (not a JPEG, or not rotated)"
                : upright + " " + fileSize(upright.getPath())));

        // With the fourth flag false the call writes a rotated, resized copy. For a picture that
        // needs neither step the tests expect the source path back, and keep then copies the
        // source itself.
        System.out.println("resized copy: " + keep(GraphicsUtils.saveRotateResizeImage(context, degrees, image, false, false), out, "resized"));
        // Setting the last flag gives the thumbnail instead, a file whose name ends in _thum.jpg.
        System.out.println("thumbnail: " + keep(GraphicsUtils.saveRotateResizeImage(context, degrees, image, false, true), out, "thumbnail"));
        System.out.println("10 dp in px: " + GraphicsUtils.getApplyPixcelFromDPI(activity, 10));

        // Corner radius 24 with a dark gray border 3 pixels wide. This call is the last use of
        // photo.
        Bitmap round = GraphicsUtils.getRoundCorner(context, photo, 24, Color.DKGRAY, 3);
        File roundFile = new File(out, "round.png");
        try (FileOutputStream stream = new FileOutputStream(roundFile)) {
            round.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("rounded corners with border: " + size(round) + " -> " + roundFile);
        // getRoundCorner recycled the photo, so the scaling gets a new one.
        System.out.println("scaled to 200x200: " + size(GraphicsUtils.getScaleBitmap(GraphicsUtils.loadBitmapOptimize(image, 640, 640), 200, 200)));
    }

    /**
     * Gives "null" in place of a size so the printout still works when a decode fails.
     */
    private static String size(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** Copies a saved picture into the out folder under the given name and tells its size. */
    private static String keep(String path, File out, String name) throws IOException {
        // The copy is named after the saved file with the given prefix, and a copy from an earlier
        // run is replaced.
        File copy = new File(out, name + "_" + new File(path).getName());
        Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return path + " " + fileSize(path) + " -> " + copy;
    }

    /**
     * Reports the width and height that GraphicsUtils reads from the file. For a missing file the
     * tests expect -1 as the width.
     */
    private static String fileSize(String path) {
        return GraphicsUtils.getBitmapOfWidth(path) + "x" + GraphicsUtils.getBitmapOfHeight(path);
    }
}

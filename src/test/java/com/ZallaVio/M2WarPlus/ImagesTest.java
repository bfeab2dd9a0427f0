/*
 * Checks the plug-in's image paths: picking from the album, taking a camera shot and rendering
 * text to a PNG. A provider registered under the media store authority stands in for the device's
 * gallery, and the RealPictures shadow makes MediaStore's getBitmap decode real files. The tests
 * play the other app's part by answering the started Intent with receiveResult, then read what the
 * game was sent through sent().
 */
package com.ZallaVio.M2WarPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.plugin.AndroidPlugin;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Native graphics mode makes Bitmaps really encode and decode, so the tests can measure sizes and
 * read pixels of actual PNGs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImagesTest.RealPictures.class)
public class ImagesTest extends GameTest {
    /** The device's media store: every image's DATA path is /sdcard/DCIM/picked.png. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri, projection and selection are ignored, so every query, for any image,
            // answers this one row.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"/sdcard/DCIM/picked.png"});
            return cursor;
        }
        // scan_file, asked for when a file:// Uri is handed to the camera: answers that file's Uri
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
            return scanned;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Robolectric's getBitmap gives a fake picture; this one reads the real file. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealPictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed after decoding; decodeStream gives null for a file that isn't a
            // decodable image.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void albumSendsThePickedImagesPathOrTheCancel() {
        // The first pick answers an image Uri, which the plug-in must turn into a file path
        // through the DATA column; the second is cancelled with no data.
        AndroidPlugin.selectAlbumImage();
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AndroidPlugin.selectAlbumImage();
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        // One message per result, in the order the results arrived.
        assertEquals(Arrays.asList("PlatformAPIListener.onImageSelect(/sdcard/DCIM/picked.png)",
                "PlatformAPIListener.onImageCancel()"), sent());
    }

    /** Takes a width x height shot with max size 100; answers the size of the file left. */
    private String shoot(int width, int height) throws IOException {
        String dir = activity.getCacheDir().getPath();
        AndroidPlugin.shotCameraPicture(dir, 100);
        Intent camera = started();
        // The camera Intent names the file to write in EXTRA_OUTPUT; the test plays the camera by
        // writing a PNG of the given size there before answering RESULT_OK.
        String output = camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath();
        try (FileOutputStream out = new FileOutputStream(output)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer has no data, so the plug-in must find the shot from the output file it chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The game is told dir/CameraShotTemp.png, while the size is read back from the
        // EXTRA_OUTPUT file below.
        assertEquals("PlatformAPIListener.onImageSelect(" + dir + "/CameraShotTemp.png)", sent().get(sent().size() - 1));
        try (InputStream in = new FileInputStream(output)) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            return saved.getWidth() + "x" + saved.getHeight();
        }
    }

    @Test
    public void cameraShotIsShrunkToMaxSizeOnItsLongerSide() throws IOException {
        // 400x300 scales by 100/400 to 100x75, a portrait shot does the same on its height, and
        // 80x60 already fits within 100 and stays as it is.
        assertEquals("100x75", shoot(400, 300));
        assertEquals("75x100", shoot(300, 400));
        assertEquals("80x60", shoot(80, 60));
        AndroidPlugin.shotCameraPicture(activity.getCacheDir().getPath(), 100);
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        // The three shots above sent three onImageSelect messages, so the cancel is the fourth, at
        // index 3.
        assertEquals("PlatformAPIListener.onImageCancel()", sent().get(3));
    }

    @Test
    public void textImageIsAPngOfTheMeasuredSize() {
        byte[] png = AndroidPlugin.getDrawStringPNGData("Hello", 32);
        Bitmap text = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The image is one pixel larger than each measurement truncated to int: a measured width
        // of 70.4 gives 71.
        assertEquals((int) AndroidPlugin.getDrawStringWidth("Hello", 32) + 1, text.getWidth());
        assertEquals((int) AndroidPlugin.getDrawStringHeight("Hello", 32) + 1, text.getHeight());
        // An opaque black pixel shows the text was drawn, not just a blank bitmap of the right
        // size.
        boolean dark = false;
        for (int x = 0; x < text.getWidth(); x++)
            for (int y = 0; y < text.getHeight(); y++)
                dark |= text.getPixel(x, y) == 0xFF000000;
        assertTrue(dark);
        // A longer string measures wider than this image, so the size follows the text and not
        // only the font size.
        assertTrue(AndroidPlugin.getDrawStringWidth("Hello, world", 32) > text.getWidth());
    }
}

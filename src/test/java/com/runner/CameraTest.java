/*
 * Covers the image and file pickers reached through CameraUtils and FileUtils, plus the card
 * scanner. Each test calls the Bridge, takes the activity the app started for a result, feeds back
 * a chosen result code and data, and checks the javascript: answer. Gallery is registered at the
 * MediaStore authority so that path lookups return a chosen file, and image writes real JPEG files
 * the app can read and copy.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class CameraTest extends AppTest {

    /** The gallery (MediaStore) as a content provider that knows one image, at this path. */
    public static class Gallery extends ContentProvider {
        /**
         * Path returned for every query; tests set it before the app reads it, and being static it
         * carries over between tests.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 4x4 JPEG at quality 100 under external storage and returns the file, so the app
     * finds a real image at that name.
     */
    private static File image(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Delivers the result to the activity and drains the main looper so the answer URL is loaded
     * before the assertion.
     */
    private void result(IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    @Test
    public void cameraCaptureAsksPermissionThenReturnsThePhoto() throws Exception {
        // The fifth argument "1" leads to a capture here and "2" leads to a gallery pick below;
        // without the CAMERA permission, the first step is a permission request.
        exec("CameraUtils", "open", "[\"foto\", \"erro\", 80, \"form\", \"1\", false]");
        assertEquals(Consts.PERMISSIONS_REQUEST_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting in the shadow alone does not resume the flow; the permission result callback
        // must also be delivered.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        IntentForResult capture = started();
        assertEquals(Consts.CAMERA_CAPTURE, capture.requestCode);
        // The capture intent carries a content URI under the app's own authority for
        // app.nomeImagem. The test writes that file before reporting success, because the answer
        // joins the success flow, error flow, form and absolute path with commas.
        assertEquals("content://com.runner/external_files/" + app.nomeImagem, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        File photo = image(app.nomeImagem);
        result(capture, Activity.RESULT_OK, null);
        assertEquals("javascript:CameraImage(\"foto,erro,form," + photo.getAbsolutePath() + "\")", lastCall());
    }

    @Test
    public void deniedCameraPermissionRunsTheErrorFlow() throws Exception {
        exec("CameraUtils", "open", "[\"foto\", \"erro\", 80, \"form\", \"1\", false]");
        // A denied result runs the error flow with no arguments.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertAnswer("form", "erro", "[]");
    }

    @Test
    public void galleryPickReturnsACompressedCopy() throws Exception {
        // Registered per test; the picked URI below resolves to Gallery.path through this
        // provider.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.path = image("praia.jpg").getAbsolutePath();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        exec("CameraUtils", "open", "[\"foto\", \"erro\", 80, \"form\", \"2\", false]");

        IntentForResult pick = started();
        assertEquals(Consts.CAMERA_IMAGE, pick.requestCode);
        result(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The answer names a compressed copy, the original file name with MKR_ in front, rather
        // than the picked file.
        File copy = new File(Environment.getExternalStorageDirectory(), "MKR_praia.jpg");
        assertTrue(copy.exists());
        assertEquals("javascript:CameraImage(\"foto,erro,form," + copy.getAbsolutePath() + "\")", lastCall());
    }

    @Test
    public void filePickReturnsThePathOrCancelled() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.path = "/sdcard/Download/nota.pdf";
        exec("FileUtils", "selectFile", "[\"form\", \"ok\", \"erro\", false]");
        IntentForResult pick = started();
        assertEquals(Consts.FILE_SELECT_CODE, pick.requestCode);
        result(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/9")));
        assertAnswer("form", "ok", "[\"/sdcard/Download/nota.pdf\"]");

        exec("FileUtils", "selectFile", "[\"form\", \"ok\", \"erro\", false]");
        // A cancelled pick answers the error flow with "Operação cancelada".
        result(started(), Activity.RESULT_CANCELED, null);
        assertAnswer("form", "erro", "[\"Operação cancelada\"]");
    }

    @Test
    public void imageForAFieldFromTheGalleryCanBeCancelled() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        exec("CameraUtils", "sendImage", "[\"form\", \"campo\", \"\", \"\"]");
        // sendImage shows a choice dialog; item 1 starts the gallery pick, and cancelling that
        // pick must leave the activity running.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = started();
        assertEquals(Consts.CAMERA_IMAGEM_FROM_FIELD_GALERY, pick.requestCode);
        result(pick, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cardScanReturnsTheCardOrTheErrorFlow() throws Exception {
        exec("CameraUtils", "scanCard", "[\"form\", \"cartao\", [], \"erro\", []]");
        IntentForResult scan = started();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A card result reaches the success flow with the card number in the answer; a cancel
        // afterwards answers the error flow with "{}".
        result(scan, CardIOActivity.RESULT_CARD_INFO, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 12, 2030, "123", null, "ANA")));
        assertTrue(lastCall().contains("\"funName\":\"cartao\"") && lastCall().contains("4111111111111111"));

        exec("CameraUtils", "scanCard", "[\"form\", \"cartao\", [], \"erro\", []]");
        result(started(), Activity.RESULT_CANCELED, null);
        assertAnswer("form", "erro", "[\"{}\"]");
    }
}

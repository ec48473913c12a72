/*
 * Helpers for files on the device. execute opens the system file chooser after storing the form
 * GUID and handler names in shared app fields and resetting both handler argument lists, so the
 * result handler replies to the right form. compressImage rewrites an image file as JPEG at a
 * given quality. getPath turns a file or content Uri into a filesystem path.
 */
package com.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class FileUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("selectFile")) {
            app.IntentFormGuid = args.getString(0);
            app.IntentOnSuccess = args.getString(1);
            app.IntentOnSuccessArgs = new JSONArray();
            app.IntentOnFail = args.getString(2);
            app.IntentOnFailArgs = new JSONArray();
            // Argument 3 is optional and defaults to false. It also picks the request code, so
            // single and multiple selections can be told apart when the result arrives.
            boolean multiple = args.optBoolean(3);

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            ((Activity) app.contexto).startActivityForResult(Intent.createChooser(intent, "Selecionar arquivo..."),
                    multiple ? Consts.FILE_SELECT_MULTIPLE_CODE : Consts.FILE_SELECT_CODE);
        }
        return null;
    }

    /**
     * Quality goes straight to Bitmap.compress, which takes 0 to 100. A failure to write or close
     * the output is only logged.
     */
    public static void compressImage(File from, File to, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(from.getAbsolutePath());
        try (FileOutputStream out = new FileOutputStream(to)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.d("MakerMobile", "Erro ao comprimir a imagem " + e.getMessage());
        }
    }

    public static String getPath(Context context, Uri uri) {
        // A file: Uri already carries the path. Other Uris are resolved through the content
        // resolver's DATA column, and null is returned when no row is found.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}

/*
 * Starts camera, gallery and card-scanning activities for the web layer. It stores in static
 * fields of app what the later activity-result handling reads: callback names, image quality, file
 * name, output URI and form reference. execute reads positional JSON arguments and picks a path by
 * action and, for "open", by a type code: "0", "null" or "undefined" shows a Camera/Gallery
 * chooser, "1" goes straight to the camera, and "2" goes to the gallery. Permission checks set
 * static flags in Consts at the time of the call. When a check finds a permission missing, it
 * issues a request and nothing further happens in that call. The request code given to
 * startActivityForResult depends on the single or multiple flag and on the entry path.
 */
package com.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import io.card.payment.CardIOActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class CameraUtils extends app {

    private final static String destinationimagem = "";

    private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";

    /**
     * Static and set by each "open" call, then read when a dialog choice is clicked, so a later
     * open call changes the value a pending dialog will use.
     */
    private static boolean isMultiple;

    /**
     * Every action reads index 3 at the top, so any message with fewer than four elements throws a
     * JSONException. For "open", the indices are: 0 success callback, 1 error callback, 2 quality,
     * 3 form reference, 4 type code, 5 multiple flag.
     */
    public Object execute(String action, JSONArray message) throws JSONException {
        app.Extra.put("service", "CameraUtils");
        app.Extra.put("acaoPermission", action);
        app.Extra.put("parametrosdoFluxoPermission", message.toString());
        // This error flow comes from index 1 here; "scanCard" overwrites it with index 3, and
        // sendImage overwrites it with "console.log".
        app.Extra.put("fluxodeerroPermission", message.get(1).toString());

        app.FormReference = message.get(3).toString();

        if (action.equals("open")) {

            String onSuccess = message.get(0).toString(); //função de retorno
            String onError = message.get(1).toString(); //função de erro
            int qualidade = 100;
            // Quality stays 100 when index 2 is not an integer string, for example "undefined".
            try {
                qualidade = Integer.parseInt(message.get(2).toString());
            } catch (Exception e) {
            }

            String type = message.get(4).toString();

            app.Camsucess = onSuccess;
            app.Camfail = onError;
            app.imageQuality = qualidade;
            app.FormReference = message.get(3).toString();
            // getBoolean accepts true, false, "true" or "false"; any other value throws a
            // JSONException.
            isMultiple = message.getBoolean(5);

            // The type is compared as text, so JavaScript null or undefined arrive as those words
            // and pick the chooser path.
            if (type.equals("null") || type.equals("undefined") || type.equals("0")) {
                checkCameraPermission();

                // The storage check is skipped when isStorage is already true from an earlier
                // call, so that flag can carry over between calls.
                if (Consts.isCamera & !Consts.isStorage)
                    checkStoragePermission();

                // Proceeds only when both flags are true; after a fresh permission request, one of
                // them is false for this call.
                if (Consts.isCamera & Consts.isStorage) {
                    selectImage();
                }
            } else if (type.equals("1")) {
                checkCameraPermission();

                if (Consts.isCamera & !Consts.isStorage)
                    checkStoragePermission();

                if (Consts.isCamera & Consts.isStorage) {
                    File mediaStorageDir = Environment.getExternalStorageDirectory();
                    // The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_", then ".jpg".
                    // It is kept in app.nomeImagem for the result handling.
                    String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                    app.nomeImagem = timeStamp + ".jpg";

                    File imgFile = new File(mediaStorageDir, app.nomeImagem);

                    // The FileProvider authority is the package name. getUriForFile throws
                    // IllegalArgumentException when no provider path covers the file.
                    app.initialURI = FileProvider.getUriForFile(
                            app.contexto,
                            app.contexto.getPackageName(),
                            imgFile);

                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera app writes the full image to this URI.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, app.initialURI);
                    ((Activity) app.contexto).startActivityForResult(captureIntent, isMultiple ? Consts.CAMERA_CAPTURE_MULTIPLE : Consts.CAMERA_CAPTURE);
                }

            } else if (type.equals("2")) {
                // The gallery path needs only the storage flag.
                checkStoragePermission();
                if(Consts.isStorage) {
                    Intent imageSelect = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // EXTRA_ALLOW_MULTIPLE lets the picker return several images when isMultiple
                    // is true.
                    imageSelect.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
                    imageSelect.setType("image/*");
                    ((Activity) app.contexto).startActivityForResult(Intent.createChooser(imageSelect, "Selecionar imagem..."), isMultiple ? Consts.FILE_SELECT_MULTIPLE_IMAGE_CODE : Consts.CAMERA_IMAGE);
                }
            }
        } else if (action.equals("sendImage")) {
            try {

                // Sets up the result callback "CameraImageFromField" on the main form with the
                // arguments ["", message[1], message[0]]. Errors are logged and swallowed.
                app.IntentFormGuid = app.mainForm;
                app.IntentOnSuccess = "CameraImageFromField";

                app.IntentOnSuccessArgs = new JSONArray();
                app.IntentOnSuccessArgs.put("");
                app.IntentOnSuccessArgs.put(message.get(1).toString());
                app.IntentOnSuccessArgs.put(message.get(0).toString());

                sendImage();
            } catch (Exception e) {
                Log.d("AppRunner", "Erro ao tentar obter imagem para o campo");
            }

        } else if (action.equals("scanCard")) {
            // scanCard uses its own layout: 0 window target, 1 success callback, 2 success params,
            // 3 error callback, 4 error params.
            app.Extra.put("fluxodeerroPermission", message.get(3).toString());
            app.FormReference = message.get(0).toString();

            app.Extra.put("winTarget", message.get(0).toString());
            app.Extra.put("onSuccess", message.get(1).toString());
            // The params are stored as raw JSON values, not converted to strings.
            app.Extra.put("onSuccessParams", message.get(2));
            app.Extra.put("onError", message.get(3).toString());
            app.Extra.put("onErrorParams", message.get(4));

            openCardReader();
        }

        // Every action returns null; results reach the web layer through the activity-result path.
        return null;
    }

    /**
     * Starts a capture with no output URI and no permission check, under request code
     * CAMERA_CAPTURE.
     */
    public void open() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) app.contexto).startActivityForResult(captureIntent, Consts.CAMERA_CAPTURE);
    }

    /**
     * The choice is handled later in onClick, which reads isMultiple and writes app.nomeImagem and
     * app.initialURI at click time.
     */
    private void selectImage() {
        final CharSequence[] items = {"Câmera", "Galeria"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(app.contexto);
        builder.setTitle("Obter Imagem");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Compares the clicked item to the first label, so only "Câmera" takes the capture
                // branch.
                if (items[item].equals(items[0])) {

                    File mediaStorageDir = Environment.getExternalStorageDirectory();
                    String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                    app.nomeImagem = timeStamp + ".jpg";

                    File imgFile = new File(mediaStorageDir, app.nomeImagem);

                    app.initialURI = FileProvider.getUriForFile(
                            app.contexto,
                            app.contexto.getPackageName(),
                            imgFile);

                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, app.initialURI);
                    ((Activity) app.contexto).startActivityForResult(captureIntent, isMultiple ? Consts.CAMERA_CAPTURE_MULTIPLE : Consts.CAMERA_CAPTURE);

                } else {
                    Intent imageSelect = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    imageSelect.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
                    imageSelect.setType("image/*");
                    ((Activity) app.contexto).startActivityForResult(Intent.createChooser(imageSelect, "Selecionar imagem..."), isMultiple ? Consts.FILE_SELECT_MULTIPLE_IMAGE_CODE : Consts.CAMERA_IMAGE);
                }
            }
        });

        builder.show();
    }

    /**
     * Follows the same dialog flow as selectImage but uses the FROM_FIELD request codes and never
     * allows multiple gallery picks.
     */
    public void sendImage() throws Exception {
        app.Extra.put("fluxodeerroPermission", "console.log");
        checkCameraPermission();

        if (Consts.isCamera & !Consts.isStorage)
            checkStoragePermission();

        if (Consts.isCamera & Consts.isStorage) {
            final CharSequence[] items = {"Câmera", "Galeria"};
            final AlertDialog.Builder builder = new AlertDialog.Builder(app.contexto);
            builder.setTitle("Obter Imagem");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (items[item].equals(items[0])) {

                        File mediaStorageDir = Environment.getExternalStorageDirectory();
                        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                        app.nomeImagem = timeStamp + ".jpg";

                        File imgFile = new File(mediaStorageDir, app.nomeImagem);

                        app.initialURI = FileProvider.getUriForFile(
                                app.contexto,
                                app.contexto.getPackageName(),
                                imgFile);

                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, app.initialURI);
                        ((Activity) app.contexto).startActivityForResult(captureIntent, Consts.CAMERA_IMAGEM_FROM_FIELD);

                    } else {
                        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pictureActionIntent.setType("image/*");
                        ((Activity) app.contexto).startActivityForResult(
                                Intent.createChooser(pictureActionIntent, "Selecionar..."), Consts.CAMERA_IMAGEM_FROM_FIELD_GALERY);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Requires expiry, cardholder name and CVV but not postal code, suppresses manual entry, and
     * uses the pt_BR locale. The result comes back under SCAN_REQUEST.
     */
    private void openCardReader() throws JSONException {
        Intent scanIntent = new Intent(app.contexto, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_NO_CAMERA, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, "pt_BR");
        ((Activity) app.contexto).startActivityForResult(scanIntent, Consts.SCAN_REQUEST);
    }

    /**
     * The flag reflects the permission state at check time; a grant from the request arrives
     * later, so the flag stays false for the current call.
     */
    public static void checkCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(app.contexto, android.Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) app.contexto, new String[]{android.Manifest.permission.CAMERA}, Consts.PERMISSIONS_REQUEST_CAMERA);
            Consts.isCamera = false;

        } else {
            Consts.isCamera = true;
        }
    }

    /**
     * Follows the same pattern as the camera check and sets Consts.isStorage from the state at
     * call time.
     */
    public static void checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(app.contexto, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) app.contexto, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Consts.PERMISSIONS_REQUEST_STORAGE);
            Consts.isStorage = false;

        } else {
            Consts.isStorage = true;
        }
    }

}

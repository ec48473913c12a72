/*
 * Fragment that shows a camera preview and decodes each preview frame with ZXing until a code is
 * found. It then replies with the code's text and closes itself through the back action. execute
 * only stores the form GUID and success handler in static fields, which the frame callback reads
 * later, so it must run before the fragment is shown. The camera is opened when the preview
 * surface is created and released when it is destroyed.
 */
package com.runner;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/** Leitura de códigos pela câmera, exibida no frame da Activity principal. */
@SuppressWarnings("deprecation")
public class MLUtils extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static String formGuid;
    private static String onSuccess;
    private Camera camera;

    public boolean hasPermissions() {
        CameraUtils.checkCameraPermission();
        return Consts.isCamera;
    }

    public String execute(String action, JSONArray args) throws JSONException {
        formGuid = args.getString(0);
        onSuccess = args.getString(1);
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            android.util.Log.d("MakerMobile", "Erro ao exibir a câmera " + e.getMessage());
        }
        // Frames reach onPreviewFrame in NV21 by default. Its leading width×height bytes are
        // luminance, which is what the YUV source reads.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The whole frame is scanned, with no crop and no horizontal reversal. A frame without
            // a code throws NotFoundException and is skipped.
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // The callback is cleared first so that later frames cannot reply a second time.
            camera.setPreviewCallback(null);
            Utils.reply(formGuid, onSuccess, text);
            getActivity().onBackPressed();
        } catch (NotFoundException ignored) {
        }
    }
}

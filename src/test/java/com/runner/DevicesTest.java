/*
 * Drives the device-facing targets through the Bridge: barcode and speech results, network and
 * Wi-Fi state, navigation fallback, pinpad payment, model-gated printing, fingerprint callbacks
 * and camera-frame decoding. Activity results go through result, which also checks the request
 * code the app used; the other tests fire platform callbacks on Robolectric shadows and read the
 * answer URL.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.speech.RecognizerIntent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

public class DevicesTest extends AppTest {

    /**
     * Takes the next activity started for a result and fails if its request code differs;
     * otherwise it returns RESULT_OK with the given data and drains the looper.
     */
    private void result(int requestCode, Intent data) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void barcodeScanReturnsTheCode() throws Exception {
        exec("BarcodeUtils", "scan", "[\"form\", \"ok\", \"erro\"]");
        result(Consts.BARCODE, new Intent().putExtra("SCAN_RESULT", "7891234567895"));
        assertAnswer("form", "ok", "[\"7891234567895\"]");
    }

    @Test
    public void speechToTextReturnsTheFirstResult() throws Exception {
        exec("AudioUtils", "speechToText", "[\"form\", \"ok\", [], \"erro\", []]");
        // Only the first recognizer match, "bom dia", is passed to the success flow.
        result(Consts.REQ_CODE_SPEECH_INPUT, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("bom dia", "bom Diana"))));
        assertAnswer("form", "ok", "[\"bom dia\"]");
    }

    @Test
    public void networkAndWifiState() throws Exception {
        assertEquals("true", exec("NetworkUtils", "isConnected", "[]"));
        // Robolectric reports a connected network by default; clearing the active network info
        // turns the answer to "false".
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("false", exec("NetworkUtils", "isConnected", "[]"));

        ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        JSONObject wifi = new JSONObject(exec("WirelessUtils", "getWifiInfo", "[]"));
        assertTrue(wifi.getBoolean("enabled") && wifi.has("ssid") && wifi.has("ip"));
    }

    @Test
    public void wazeNavigateOpensTheStoreWhenWazeIsMissing() throws Exception {
        // No installed activity handles the waze: URL under Robolectric, so the store URL is the
        // one that gets started.
        exec("WazeUtils", "navigate", "[-8.05, -34.9]");
        assertEquals("market://details?id=com.waze", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pinpadPayReturnsTheTransaction() throws Exception {
        exec("PinpadUtils", "pay", "[\"form\", \"ok\", \"erro\", 25.5]");
        assertTrue(lastCall().contains("\"funName\":\"ok\"") && lastCall().contains("APROVADA"));
    }

    @Test
    public void a920PrintsOnlyOnTheA920() throws Exception {
        exec("A920Utils", "print", "[\"Recibo\"]");
        // On another model the call fails into handleException with the message, target and
        // function.
        assertAnswer("{00000000-0000-0000-0000-000000000000}", "handleException", "[\"Dispositivo não suportado\", \"A920Utils\", \"print\"]");
        ShadowBuild.setModel("A920");
        // The Bridge is rebuilt after the model change, and the same call then returns "0".
        app.bridge = new Bridge();
        assertEquals("0", exec("A920Utils", "print", "[\"Recibo\"]"));
    }

    @Test
    public void fingerprintAnswersSuccessOrFailure() throws Exception {
        ShadowFingerprintManager manager = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        exec("FingerprintUtils", "authenticate", "[\"form\", \"ok\", \"erro\"]");
        // One authenticate call receives both callbacks: a failure first answers the error flow,
        // then a success answers the ok flow.
        manager.authenticationFails();
        idle();
        assertAnswer("form", "erro", "[\"Digital não reconhecida\"]");
        manager.authenticationSucceeds();
        idle();
        assertAnswer("form", "ok", "[]");
    }

    @Test
    @SuppressWarnings("deprecation")
    public void mlFrameDecodesACameraFrameThenCloses() throws Exception {
        grant(Manifest.permission.CAMERA);
        exec("MLUtils", "scan", "[\"form\", \"ok\", \"erro\", 0, 0, 0, 0, 40]");
        SurfaceView preview = (SurfaceView) app.mlUtils.getView();
        // Robolectric creates no real surface, so each registered callback is told by hand that
        // the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(app.mlUtils, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("PEDIDO-42", BarcodeFormat.QR_CODE, size.width, size.height);
        // The frame is laid out as NV21: width×height luminance bytes, then half as many chroma
        // bytes. A 640x480 preview, for example, needs 460800 bytes. Only the luminance plane is
        // filled.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Byte i is pixel (i % width, i / width); dark QR modules become 0 and light ones 255.
            frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
        assertAnswer("form", "ok", "[\"PEDIDO-42\"]");
        // After a decode the answer carries the QR text, and an empty back stack shows the scanner
        // fragment was removed.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }
}

/*
 * Exposes one JavaScript-callable entry point that routes a web page's call to a helper object
 * chosen by name, passes the JSON-array arguments through and returns that helper's result. The
 * constructor builds every helper up front. The payment-terminal and fingerprint helpers are
 * optional and stay null when their construction fails, or for fingerprint when the SDK is below
 * M. Before routing, exec may insert a row describing the call into a log table through the
 * Database helper. Any exception is sent asynchronously to a handleException callback, and exec
 * then returns null.
 */
package com.runner;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class Bridge {

    /**
     * Helpers are created once in the constructor and shared by every exec call; each is reached
     * by a fixed, case-sensitive targetObj name.
     */
    protected Database database;
    protected NetworkUtils nUtils;
    protected FileUtils fUtils;
    protected FunctionsUtils fcUtils;
    protected PinpadUtils pUtils;
    protected FirebaseDatabaseUtils fbUtils;
    protected WirelessUtils wUtils;
    protected BarcodeUtils bUtils;
    protected AuthUtils authUtils;
    protected CameraUtils cUtils;
    protected LocationUtils lUtils;
    protected PushPlugin pushPlugin;
    protected Utils utils;
    protected MLUtils mlUtils;
    protected GeoFireUtils geoFireUtils;
    protected AudioUtils auUtils;
    protected WazeUtils waUtils;
    protected TrackerUtils tracker;
    /**
     * Stays null when its constructor throws, and exec then rejects A920Utils calls with an
     * exception.
     */
    protected A920Utils a920Utils;
    /**
     * Stays null below API 23 or when construction fails, and FingerprintUtils calls are then
     * rejected.
     */
    private FingerprintUtils fpUtils;


    public Bridge() {

        database = new Database();
        fbUtils = new FirebaseDatabaseUtils();
        fcUtils = new FunctionsUtils();
        nUtils = new NetworkUtils();
        fUtils = new FileUtils();
        authUtils = new AuthUtils();
        pUtils = new PinpadUtils();
        wUtils = new WirelessUtils();
        bUtils = new BarcodeUtils();
        cUtils = new CameraUtils();
        // LocationUtils is built with app.contexto, so that context must already be set when
        // Bridge is constructed.
        lUtils = new LocationUtils(app.contexto);
        pushPlugin = new PushPlugin();
        utils = new Utils();
        geoFireUtils = new GeoFireUtils();
        auUtils = new AudioUtils();
        waUtils = new WazeUtils();
        mlUtils = new MLUtils();
        tracker = new TrackerUtils();

        // A failure here is logged and swallowed so the other helpers still work on devices
        // without this hardware.
        try {
            a920Utils = new A920Utils();
        } catch (Exception e) {
            Log.d("A920", "Erro ao inicializar o dispositivo A920 " + e.getMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                fpUtils = new FingerprintUtils();
            } catch (Exception e) {
                Log.d("Fingerprint", "Erro ao realizar a validação biométrica " + e.getMessage());
            }
        }
    }

    /**
     * strObjArgs must be JSON array text. Returns the helper's result; returns null for unknown
     * targets, App, CameraUtils and MLUtils calls, and after any error.
     */
    @JavascriptInterface
    public String exec(String targetObj, String targetFunction, String strObjArgs) throws JSONException {

        try {
            // When logging is enabled, record the call in the application log table
            if((app.properties.getProperty("LogEnabled", "false")).equals("true") &&
                    ! (";hasData;closeKeyBoard;openOrCreateDatabase;next;goBack;exit;").toLowerCase().contains(";" + targetFunction.toLowerCase() + ";") &&
                    ! strObjArgs.toLowerCase().contains("__runner__")){

                // Falls back to "System" when no log user preference is stored.
                String user = utils.execute("getallpreferences", new JSONArray("[\"log_user\"]"));
                if (user == null || user.isEmpty())
                    user = "System";

                WifiManager wm = (WifiManager) app.contexto.getSystemService(Context.WIFI_SERVICE);
                // Formats the DHCP-assigned IPv4 address as dotted text.
                String ip = Formatter.formatIpAddress(wm.getDhcpInfo().ipAddress);

                // Bind values follow the column order of the INSERT below. The third value reads,
                // for example, "[Database, execSQL, [...]]".
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(new Date());
                jsonArray.put(user);
                jsonArray.put("[" + targetObj + ", " + targetFunction + ", " + strObjArgs + "]");
                jsonArray.put(ip);

                // Built in the same three-element layout that exec hands to the Database helper: a
                // "{}" element, the SQL and the bind array.
                JSONArray jsonArray2 = new JSONArray();
                jsonArray2.put("{}");
                jsonArray2.put("INSERT INTO __runner__logs_aplicativo (data_hora_do_evento, autor, informacoes_adicionais, origem_ip_estacao)" +
                        "values (?, ?, ?, ?);");
                jsonArray2.put(jsonArray);

                database.execute("execSQL", jsonArray2);
            }

            // Parsing happens after logging; malformed JSON throws a JSONException that the catch
            // below reports.
            JSONArray strObjArgsArr = new JSONArray(strObjArgs);
            if (targetObj.equals("Database")) {
                return database.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("WazeUtils")) {
                return waUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("FunctionsUtils")) {
                return fcUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("FirebaseDatabaseUtils")) {
                return fbUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("AuthUtils")) {
                return authUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("NetworkUtils")) {
                return nUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("WirelessUtils")) {
                return wUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("FileUtils")) {
                return fUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("PinpadUtils")) {
                return pUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("LocationUtils")) {
                return lUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("PushPlugin")) {
                return pushPlugin.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("BarcodeUtils")) {
                return bUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("App")) {
                // "exit" finishes the activity and then kills the process; any other App function
                // does nothing besides goBack.
                if (targetFunction.equals("exit")) {
                    ((Activity) app.contexto).finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if (targetFunction.equals("goBack")) {
                    app.goBack();
                }
            } else if (targetObj.equals("CameraUtils")) {
                // The camera helper's return value is discarded, so exec returns null for camera
                // calls.
                cUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("Utils")) {
                return utils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("GeoFireUtils")) {
                return geoFireUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("AudioUtils")) {
                return auUtils.execute(targetFunction, strObjArgsArr);
            } else if (targetObj.equals("MLUtils")) {
                // Runs only when permissions are held. Argument index 7 must be an integer view
                // id; any other type fails the cast and lands in the catch. The fragment is
                // created before the helper runs.
                if (mlUtils.hasPermissions()) {
                    int viewChildId = (int) strObjArgsArr.get(7);
                    app.fragmentCreator(app.contexto, viewChildId);
                    mlUtils.execute(targetFunction, strObjArgsArr);
                }
            } else if (targetObj.equals("A920Utils")) {
                if (a920Utils != null)
                    return a920Utils.execute(targetFunction, strObjArgsArr);
                else
                    throw new Exception("Dispositivo não suportado");
            } else if (targetObj.equals("FingerprintUtils")) {
                if (fpUtils != null)
                    return fpUtils.execute(targetFunction, strObjArgsArr);
                else
                    throw new Exception("Erro validação");
            } else if (targetObj.equals("Tracking")) {
                return tracker.execute(targetFunction,strObjArgsArr);
            }

            // Reached by unknown targets and by branches that do not return a value.
            return null;

        } catch (Exception e) {
            // The payload is [message, targetObj, targetFunction]; the synchronous caller only
            // sees null.
            JSONArray argsException = new JSONArray();
            argsException.put(0, e.getMessage());
            argsException.put(1, targetObj);
            argsException.put(2, targetFunction);

            app.aSyncReturn(app.getJSONTargetReturn("{00000000-0000-0000-0000-000000000000}", "handleException", argsException));
            return null;
        }
    }
}

/*
 * Bridges native code and the web layer. It stores and reads string preferences, hides the
 * keyboard, ends the app and sends results back to form handlers. reply is the shared path the
 * asynchronous helpers use to answer a call. executeFlow runs a flow whose text is stored in a
 * preference. The class also shows the persistent background notification whose close action
 * UtilsBroadcastReceiver handles.
 */
package com.runner;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(app.contexto);
    }

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("getallpreferences")) {
            return getallpreferences(args.getString(0));
        } else if (action.equals("setpreferences")) {
            preferences().edit().putString(args.getString(0), args.getString(1)).apply();
        } else if (action.equals("closeKeyBoard")) {
            app.imm.hideSoftInputFromWindow(app.appView.getWindowToken(), 0);
        }
        return null;
    }

    /**
     * Returns one preference value, or the empty string when the key is absent.
     */
    public String getallpreferences(String key) {
        return preferences().getString(key, "");
    }

    public void systemExit() {
        ((Activity) app.contexto).finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Devolve à camada Web, pela função do formulário, os valores dados. */
    public static void reply(String formGuid, String function, Object... values) {
        JSONArray args = new JSONArray();
        for (Object value : values) {
            // JSONObject.wrap turns collections, maps and arrays into JSON types and null into
            // JSONObject.NULL, so each value stays a single array element.
            args.put(JSONObject.wrap(value));
        }
        try {
            app.aSyncReturn(app.getJSONTargetReturn(formGuid, function, args));
        } catch (JSONException e) {
            android.util.Log.d("MakerMobile", "Erro ao devolver o resultado " + e.getMessage());
        }
    }

    /** Executa na camada Web o fluxo guardado na preferência, com os parâmetros dados. */
    public static void executeFlow(String preference, JSONArray params) {
        String flow = new Utils().getallpreferences(preference);
        if (!flow.isEmpty()) {
            // The stored flow is quoted as a JavaScript string and params are appended as a JSON
            // array literal. For example, flow A with [1.5,2.5] runs top.ebfFlowExecute("A",
            // [1.5,2.5]). An empty preference runs nothing.
            app.executeJsOnWebView("javascript:top.ebfFlowExecute(" + JSONObject.quote(flow) + ", " + params + ")");
        }
    }

    public static void createNotificationforBackground() {
        Context context = app.contexto;
        Intent open = new Intent(context, app.class).setPackage(context.getPackageName()).putExtra("MakerMobileNotification", true);
        Intent close = new Intent(context, UtilsBroadcastReceiver.class).setAction(context.getPackageName() + Consts.ACTION_CLOSE_NOTIFICATION);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The same id is passed to the builder, and older
        // versions ignore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("runner", "Execução", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "runner")
                .setSmallIcon(app.getResource("drawable", "icone"))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText("O aplicativo continua em execução")
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, "Fechar", PendingIntent.getBroadcast(context, 0, close, PendingIntent.FLAG_UPDATE_CURRENT));
        // CloseNotification and UtilsBroadcastReceiver cancel this same id, so all three must stay
        // in step.
        manager.notify(123456, builder.build());
    }

    public static void returnNotificationRule() {
        try {
            // The flag is cleared before the flow runs. A JSONException from put is ignored.
            app.Extra.put("MakerMobileNotification", false);
        } catch (JSONException ignored) {
        }
        executeFlow("notificationFlow", new JSONArray());
    }
}

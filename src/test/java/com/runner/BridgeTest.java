/*
 * Checks the Bridge end to end: the page load and its WebView settings, the Database and Utils
 * targets, call logging, error reporting, the back key, and three ways an outside intent reaches a
 * page flow (dynamic link, opened push message, background notification). Each test goes through
 * exec or activity lifecycle calls and judges the outcome by the return value or by the last
 * javascript: URL loaded.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BridgeTest extends AppTest {

    @Test
    public void startShowsTheLayoutAndLoadsThePageWithTheBridge() {
        assertTrue(activity.findViewById(app.getResource("id", "frame")) instanceof FrameLayout);
        assertSame(app.appView, activity.findViewById(app.getResource("id", "webview1")));
        assertSame(app.bridge, shadowOf(app.appView).getJavascriptInterface("Bridge"));
        // Page.urls holds this first load because startApp emptied the list just before setup.
        assertEquals("file:///android_asset/www/index.html", Page.urls.get(0));
        assertFalse(app.appView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(app.appView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void databaseRunsSqlWithBoundValuesAndReadsRows() throws Exception {
        exec("Database", "openOrCreateDatabase", "[\"teste\"]");
        exec("Database", "execSQL", "[\"{}\", \"CREATE TABLE t (id INTEGER, nome TEXT)\", []]");
        exec("Database", "execSQL", "[\"{}\", \"INSERT INTO t VALUES (?, ?)\", [1, \"Ana\"]]");
        exec("Database", "execSQL", "[\"{}\", \"INSERT INTO t VALUES (?, ?)\", [2, \"Rui\"]]");
        // Statements carry their ? values as a JSON array; this SELECT leaves rows that hasData
        // and next then read one at a time, each as a JSON object keyed by column name.
        exec("Database", "execSQL", "[\"{}\", \"SELECT * FROM t WHERE id > ? ORDER BY id\", [0]]");

        assertEquals("true", exec("Database", "hasData", "[]"));
        assertEquals("{\"id\":1,\"nome\":\"Ana\"}", exec("Database", "next", "[]"));
        assertEquals("{\"id\":2,\"nome\":\"Rui\"}", exec("Database", "next", "[]"));
        assertEquals("false", exec("Database", "hasData", "[]"));
    }

    @Test
    public void utilsStoresAndReadsPreferences() throws Exception {
        assertEquals("", exec("Utils", "getallpreferences", "[\"cidade\"]"));
        exec("Utils", "setpreferences", "[\"cidade\", \"Recife\"]");
        assertEquals("Recife", exec("Utils", "getallpreferences", "[\"cidade\"]"));
    }

    @Test
    public void logEnabledWritesEachCallWithTheLogUser() throws Exception {
        exec("Database", "openOrCreateDatabase", "[\"teste\"]");
        exec("Utils", "setpreferences", "[\"log_user\", \"ana\"]");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        // Logging is switched on only after the setup calls, so the log table should hold just the
        // NetworkUtils row checked below, with its author taken from the log_user preference.
        app.properties.setProperty("LogEnabled", "true");
        exec("NetworkUtils", "isConnected", "[]");
        exec("Database", "execSQL", "[\"{}\", \"SELECT autor, informacoes_adicionais FROM __runner__logs_aplicativo\", []]");

        assertEquals("{\"autor\":\"ana\",\"informacoes_adicionais\":\"[NetworkUtils, isConnected, []]\"}", exec("Database", "next", "[]"));
        assertEquals("false", exec("Database", "hasData", "[]"));
    }

    @Test
    public void errorsReachThePageAsHandleException() throws Exception {
        // next with no open query answers null, and the failure reaches the page as a
        // handleException call.
        assertNull(exec("Database", "next", "[]"));
        assertTrue(lastCall().contains("\"funName\":\"handleException\""));
    }

    @Test
    public void backKeyGoBackAndExit() throws Exception {
        // With no history, back first asks the page through backbutton(), goBack then asks it to
        // close through closeApp(), and only exit finishes the activity.
        activity.onBackPressed();
        assertEquals("javascript:backbutton();", lastCall());
        exec("App", "goBack", "[]");
        assertEquals("javascript:closeApp();", lastCall());
        exec("App", "exit", "[]");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dynamicLinkRunsTheStoredFlowWithTheLastSegment() throws Exception {
        exec("Utils", "setpreferences", "[\"dynamicLinkFlow\", \"abrirProduto\"]");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The link's last path segment, 42, becomes the single argument of the flow stored under
        // dynamicLinkFlow; a second activity is built with this link intent.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, "https://exemplo.com/produto/42", 0, 0, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        Robolectric.buildActivity(app.class, intent).setup();
        idle();
        assertEquals("javascript:top.ebfFlowExecute(\"abrirProduto\", [\"42\"])", lastCall());
    }

    @Test
    public void pushMessageOpenedFromANotificationReachesThePage() {
        controller.newIntent(new Intent().setPackage("com.runner").putExtra("title", "Oferta").putExtra("message", "Olá").putExtra("params", "{\"id\":7}"));
        // Waits ten simulated seconds so that delayed posts showing the message have run.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("javascript:showPushMessage({\"titulo\":\"Oferta\",\"mensagem\":\"Olá\",\"extras\":{\"id\":7}})", lastCall());
    }

    @Test
    public void pushMessageThatOpenedTheAppIsShownOnlyOnce() {
        ActivityController<app> opened = Robolectric.buildActivity(app.class,
                new Intent().setPackage("com.runner").putExtra("title", "Oferta").putExtra("message", "Olá")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // A pause and resume must not replay the message carried by the launch intent, so exactly
        // one showPushMessage URL is expected.
        opened.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(1, Page.urls.stream().filter(url -> url.startsWith("javascript:showPushMessage(")).count());
    }

    @Test
    public void backgroundNotificationReopensTheAppAndRunsTheNotificationFlow() throws Exception {
        exec("Utils", "setpreferences", "[\"notificationFlow\", \"aoVoltar\"]");
        // With ManterEmExecucao on, stopping the activity is expected to post notification 123456,
        // whose first action is titled Fechar.
        app.properties.setProperty("ManterEmExecucao", "true");
        controller.pause().stop();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(123456);
        assertEquals("Fechar", notification.actions[0].title);

        // Reopening through the notification's content intent runs the notificationFlow flow with
        // no arguments and removes the notification; its first action then finishes the activity.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent()).restart().resume();
        idle();
        assertEquals("javascript:top.ebfFlowExecute(\"aoVoltar\", [])", lastCall());
        assertNull(shadowOf(manager).getNotification(123456));

        notification.actions[0].actionIntent.send();
        idle();
        assertTrue(activity.isFinishing());
    }
}

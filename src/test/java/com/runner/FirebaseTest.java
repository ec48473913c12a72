/*
 * Exercises the Google sign-in, Realtime Database, GeoFire, Functions, push registration and
 * analytics targets through the Bridge. Sign-in is completed by returning a built account as the
 * activity result, and Functions calls go to a local HTTP server. Answers produced on background
 * threads are waited for with awaitAnswer before the usual URL assertion.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class FirebaseTest extends AppTest {

    /** Waits for an answer that a background thread gives. */
    private static void awaitAnswer(String function) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), draining the looper each time.
        // It stops early when the named function appears in the last URL; it does not fail on
        // timeout and leaves that to the following assertion.
        for (int i = 0; i < 100 && !lastCall().contains("\"funName\":\"" + function + "\""); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private void signInResult(Intent data) throws Exception {
        exec("AuthUtils", "signInWithGoogle", "[\"form\", \"ok\", \"erro\"]");
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void signInWithGoogleReturnsTheFirebaseUser() throws Exception {
        // The ID token's middle part is URL-safe Base64 without padding or line breaks, as a JWT
        // payload is; the sub, email and name claims are what the success answer returns.
        String claims = Base64.encodeToString("{\"sub\":\"u1\",\"email\":\"ana@exemplo.com\",\"name\":\"Ana\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"h." + claims + ".s\",\"email\":\"ana@exemplo.com\","
                + "\"expirationTime\":\"" + Long.MAX_VALUE / 2 + "\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}");
        signInResult(new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertAnswer("form", "ok", "[\"u1\", \"ana@exemplo.com\", \"Ana\"]");
    }

    @Test
    public void signInWithoutAccountRunsTheErrorFlow() throws Exception {
        signInResult(new Intent());
        assertAnswer("form", "erro", "[\"Erro ao autenticar com o Google\"]");
    }

    @Test
    public void databaseValuesAreReadBackByPath() throws Exception {
        exec("FirebaseDatabaseUtils", "setValue", "[\"lojas/centro\", {\"nome\": \"Centro\", \"aberta\": true}]");
        // getValue on a child path returns just that field of the object stored by setValue.
        exec("FirebaseDatabaseUtils", "getValue", "[\"form\", \"ok\", \"erro\", \"lojas/centro/nome\"]");
        assertAnswer("form", "ok", "[\"Centro\"]");
    }

    @Test
    public void geoFireFindsTheKeysInsideTheRadius() throws Exception {
        exec("GeoFireUtils", "setLocation", "[\"recife\", -8.05, -34.9]");
        exec("GeoFireUtils", "setLocation", "[\"olinda\", -8.01, -34.85]");
        exec("GeoFireUtils", "setLocation", "[\"natal\", -5.79, -35.2]");
        // The radius is 20, in kilometres for GeoFire. olinda is about 7 km from the centre (0.04°
        // of latitude and 0.05° of longitude near 8°S), while natal is about 250 km away (2.26° of
        // latitude), so only the first two keys come back.
        exec("GeoFireUtils", "queryAtLocation", "[\"form\", \"ok\", \"erro\", -8.05, -34.9, 20]");
        assertAnswer("form", "ok", "[[\"recife\", \"olinda\"]]");
    }

    @Test
    public void functionsCallPostsTheDataAndReturnsTheResult() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers with the posted body under
        // "result", with its "data" key renamed "recebido", so {"data":{"n":2}} comes back as
        // {"result": {"recebido":{"n":2}}}.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/dobro", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] reply = ("{\"result\": " + body.replace("{\"data\":", "{\"recebido\":") + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("firebase.functions.url", "http://localhost:" + server.getAddress().getPort());
        try {
            exec("FunctionsUtils", "call", "[\"form\", \"ok\", \"erro\", \"dobro\", {\"n\": 2}]");
            awaitAnswer("ok");
            assertAnswer("form", "ok", "[{\"recebido\": {\"n\": 2}}]");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pushRegisterWithoutPlayServicesRunsTheErrorFlow() throws Exception {
        exec("PushPlugin", "register", "[\"form\", \"ok\", \"erro\"]");
        awaitAnswer("erro");
        assertAnswer("form", "erro", "[\"MISSING_INSTANCEID_SERVICE\"]");
    }

    @Test
    public void trackingLogsTheEvent() throws Exception {
        // Logging an event loads no URL into the page, so the count stays the same.
        int calls = Page.urls.size();
        exec("Tracking", "logEvent", "[\"compra\", {\"valor\": 10.5, \"item\": \"livro\"}]");
        assertEquals(calls, Page.urls.size());
    }
}

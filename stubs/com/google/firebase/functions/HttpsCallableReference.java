// Stand-in for Firebase Functions' callable (see FirebaseFunctions): posts {"data": ...}, answers the reply's "result".
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpsCallableReference {

    private static final Executor executor = Executors.newCachedThreadPool();
    private final String url;

    HttpsCallableReference(String url) {
        this.url = url;
    }

    public Task<HttpsCallableResult> call(final Object data) {
        return Tasks.call(executor, new Callable<HttpsCallableResult>() {
            @Override
            public HttpsCallableResult call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject().put("data", data == null ? JSONObject.NULL : data).toString().getBytes(StandardCharsets.UTF_8));
                }
                // A non-200 reply throws IOException, not Firebase's FirebaseFunctionsException
                // with an error code.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                    // Objects and arrays stay JSONObject and JSONArray; Firebase decodes them to
                    // Map and List.
                    return new HttpsCallableResult(new JSONObject(reply.next()).opt("result"));
                }
            }
        });
    }
}

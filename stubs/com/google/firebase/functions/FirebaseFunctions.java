// Stand-in for Firebase Functions (no registry serves it): a callable function is an HTTP POST of {"data": ...}
// to <base URL>/<name>; the base URL is the system property firebase.functions.url (default http://localhost:5001).
package com.google.firebase.functions;

public class FirebaseFunctions {

    public static FirebaseFunctions getInstance() {
        return new FirebaseFunctions();
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(System.getProperty("firebase.functions.url", "http://localhost:5001") + "/" + name);
    }
}

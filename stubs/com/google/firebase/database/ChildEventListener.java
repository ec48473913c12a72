// Stand-in for Firebase Realtime Database (see FirebaseDatabase).
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);
}

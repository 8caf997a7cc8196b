/* Stand-in for the Firebase Realtime Database listener interface of the same name (not served). */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

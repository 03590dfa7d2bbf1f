// Part of the Realtime Database stand-in. In Java, as in the real SDK, so that the app's listeners
// may take the snapshot and the error as nullable or not.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

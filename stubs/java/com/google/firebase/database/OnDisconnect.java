// Stand-in for com.google.firebase.database.OnDisconnect (Firebase Realtime Database client):
// returned by DatabaseReference.onDisconnect(); the REST stand-in keeps no connection, so it does nothing.
package com.google.firebase.database;

public class OnDisconnect {
    OnDisconnect() {
    }
}

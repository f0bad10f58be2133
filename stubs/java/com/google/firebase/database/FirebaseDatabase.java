// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database client):
// the entry point. Reads go to the REST form of the database whose base URL is the system
// property "radio.database.url" (read at the time of each request).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}

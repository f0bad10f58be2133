// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database client): a
// read was cancelled (setting missing, server unreachable, HTTP error, bad JSON); the app reads
// nothing of it.
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}

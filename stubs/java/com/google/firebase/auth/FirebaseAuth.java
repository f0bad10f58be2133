// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication): only the type,
// which MainRadioService keeps as a field; no member is called.
package com.google.firebase.auth;

public class FirebaseAuth {
    private FirebaseAuth() {
    }
}

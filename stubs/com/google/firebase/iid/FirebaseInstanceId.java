// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served): holds the token
// that the last INSTANCE_ID_EVENT handed to FirebaseInstanceIdService; null until one arrives, as
// there is no Firebase backend to issue one.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}

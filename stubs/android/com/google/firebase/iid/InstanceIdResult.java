/*
 * Stand-in for the push service's instance id result (com.google.firebase.iid). The served
 * firebase-iid gets its token from Google's servers through Google Play services, neither of which
 * can be had here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

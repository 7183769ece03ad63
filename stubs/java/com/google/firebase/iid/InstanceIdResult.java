/*
 * Stand-in for Firebase's instance id result (com.google.firebase.iid), which can't be had here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

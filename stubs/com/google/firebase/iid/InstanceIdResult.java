/*
 * Stand-in for Firebase's InstanceIdResult (com.google.firebase.iid): the push token that
 * FirebaseInstanceId.getInstanceId() delivers.
 */
package com.google.firebase.iid;

/**
 * Has no getId, which Firebase's InstanceIdResult also has.
 */
public interface InstanceIdResult {
    String getToken();
}

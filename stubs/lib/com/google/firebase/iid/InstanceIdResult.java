// Stand-in for Firebase Instance ID: the id and token of this app instance.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

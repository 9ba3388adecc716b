package com.selvetec.krmovie.net;

public interface NetworkListener {
    /**
     * Called on the request's own thread with the HTTP status (not 200 when the connection
     * failed) and the body.
     */
    void onResult(int _result, String _data);
}

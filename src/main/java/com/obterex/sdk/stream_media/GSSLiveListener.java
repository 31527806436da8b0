/*
 * Receives, as one string, the JSON message FPStreamMedia builds when a video ends.
 */
package com.obterex.sdk.stream_media;

public interface GSSLiveListener {

    void sendVideoMessage(String messageString);

}

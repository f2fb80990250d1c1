/*
 * Receives connection status changes as byte codes, and text sent by the server, from NettyClient
 * and its handler.
 */
package com.jalralio.netty;

public interface NettyListener {
    byte STATUS_CONNECT_SUCCESS = 1;

    byte STATUS_CONNECT_CLOSED = -1;

    byte STATUS_SEND_SUCCESS = 0;

    byte STATUS_SEND_ERROR = 2;


    void onServiceStatusConnectChanged(int statusCode);

    void onMessageResponse(String message);

}

/*
 * Java-WebSocket client that passes text messages, close events and errors to a WebSocketInterface
 * callback given at construction. Open and fragment events are ignored.
 */
package com.selderix.yundainside.bll;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class ExampleClient extends WebSocketClient {
    /**
     * Callback target; stays null when the one-argument constructor is used.
     */
    WebSocketInterface wk=null;

    /**
     * This constructor leaves wk null, and onMessage, onClose and onError then forward nothing.
     */
    public ExampleClient(URI serverUri) {
        super(serverUri);
    }

    public ExampleClient(URI serverUri, Draft draft,WebSocketInterface wk) {
        super(serverUri, draft);
        this.wk=wk;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
    }

    @Override
    public void onMessage(String message) {
        if (wk != null) wk.onWResult(message);
    }

    @Override
    public void onFragment(Framedata fragment) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (wk != null) wk.onWClose(code,reason,remote);
    }

    @Override
    public void onError(Exception ex) {
        // ex+"" passes the exception's toString text, or "null" for a null exception.
        if (wk != null) wk.onErr(ex+"");
    }

    /**
     * Callback contract; the callbacks are called from inside the client's event methods.
     */
    public static interface WebSocketInterface{
        void onWResult(String data);
        void onWClose(int code, String reason, boolean remote);
        void onErr(String msg);
    }

}

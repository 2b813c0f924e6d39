/*
 * Opens the match websocket, to a local port in development, and passes the server's messages into
 * WebCaller. connect builds the socket with its callbacks and starts it. On open, the RestObject's
 * text is sent, and each incoming text is parsed into a MessageInterface and handed to
 * WebCaller.handleCall through postRunnable. sendText and disconnect do nothing until connect has
 * created the socket.
 */
package com.pelsano.game.server;

import com.badlogic.gdx.Gdx;
import com.pelsano.game.shared.message.MessageInterface;
import com.pelsano.game.shared.message.RestObject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;

/**
 * The match's websocket. It opens on the same host as WebCaller's requests, on the next port,
 * introduces the player with its RestObject, and hands every message it receives back to
 * WebCaller on the render thread.
 */
public class WebSocketClient {

    private final WebCaller webCaller;
    private final URI uri;
    /**
     * Null until connect runs, which is why sendText and disconnect check it first.
     */
    private org.java_websocket.client.WebSocketClient socket;

    public WebSocketClient(WebCaller webCaller, boolean isProd) {
        this.webCaller = webCaller;
        // Chosen once at construction, so a client keeps one endpoint for its whole life.
        this.uri = URI.create(isProd ? "ws://game-server.example:81/" : "ws://localhost:8081/");
    }

    public void connect(final RestObject restObject) {
        socket = new org.java_websocket.client.WebSocketClient(uri) {
            @Override
            public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
                send(restObject.toString());
            }

            @Override
            public void onMessage(String message) {
                try {
                    // Parsing runs on the socket's own thread; a text that does not parse as a
                    // MessageInterface is printed and dropped, and WebCaller never sees it.
                    final MessageInterface messageInterface = new ObjectMapper().readValue(message, MessageInterface.class);
                    // Posting the call makes handleCall run on the render thread, between frames,
                    // instead of on the socket thread.
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            webCaller.handleCall(messageInterface);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                System.out.println("Socket closed: " + reason);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        };
        // The library connects in the background, so connect returns before the handshake has
        // finished.
        socket.connect();
    }

    public void sendText(String text) {
        // Text sent before the socket is open, or after it has closed, is dropped without any
        // error.
        if (socket != null && socket.isOpen()) {
            socket.send(text);
        }
    }

    public void disconnect() {
        if (socket != null) {
            socket.close();
        }
    }
}

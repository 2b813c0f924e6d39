/*
 * Sends the client's requests to a game server over libgdx HTTP and keeps the client's latest
 * RestObject state. sendWantsConnect, sendSearchGame and askForSavedGames each wrap a RestObject
 * as JSON in a REST_OBJECT MessageInterface and hand it to sendRequest, which carries the whole
 * message as one URL-encoded query parameter; sendSaveGame builds its own POST. Every response
 * reaches handleHttpResponse, which parses it into a MessageInterface and passes it to handleCall:
 * a REST_OBJECT payload replaces currentState first, then the message goes to the current screen.
 * Parse errors and failed requests reach the screen as ERROR_MESSAGE, while state changes travel
 * separately over the WebSocketClient.
 */
package com.pelsano.game.server;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.pelsano.game.screen.FatherScreen;
import com.pelsano.game.screen.WebCallerInterface;
import com.pelsano.game.shared.GameCommandEnum;
import com.pelsano.game.shared.GameStateEnum;
import com.pelsano.game.shared.MessageEnum;
import com.pelsano.game.shared.message.MessageInterface;
import com.pelsano.game.shared.message.RestObject;
import com.pelsano.game.startup.GameMain;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebCaller implements Net.HttpResponseListener {

    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Chosen once per instance from GameMain.isProd; endpoint names are appended straight after
     * it, so both bases end with a slash.
     */
    private final String url = (GameMain.isProd?"http://game-server.example/":"http://localhost:8080/");

    //caller
    private WebCallerInterface screen;
    /**
     * Starts as REST_NOT_CONNECTED with command NOTHING; handleCall replaces it whole on each
     * REST_OBJECT response, and sendStateChange changes its state in place.
     */
    private RestObject currentState;
    private final WebSocketClient webSocketClient;

    public WebCaller(WebCallerInterface screen, String userId) {
        this.screen = screen;

        this.currentState = new RestObject(userId, GameStateEnum.REST_NOT_CONNECTED, GameCommandEnum.NOTHING);
        this.webSocketClient = new WebSocketClient(this, GameMain.isProd);
    }

    /**
     * Later responses go to whichever screen is set when they arrive, so a request already in
     * flight reports to the new screen; FatherScreen must implement WebCallerInterface for this
     * assignment to compile.
     */
    public void setScreen(FatherScreen screen) {
        this.screen = screen;
    }

    /**
     * Sends a GET to "connect"; if the RestObject cannot be serialized, only a stack trace is
     * printed, no request goes out and the screen is not told.
     */
    public void sendWantsConnect(RestObject restObject) {
        try {
            MessageInterface messageInterface = new MessageInterface(
                    MessageEnum.REST_OBJECT,
                    new ObjectMapper().writeValueAsString(restObject));
            sendRequest("connect", messageInterface, "GET");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as sendWantsConnect, against the "searchGame" endpoint.
     */
    public void sendSearchGame(RestObject restObject) {
        try {
            MessageInterface messageInterface = new MessageInterface(
                    MessageEnum.REST_OBJECT,
                    new ObjectMapper().writeValueAsString(restObject));
            sendRequest("searchGame", messageInterface, "GET");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "saveGames" path that sendSaveGame POSTs to; only the GET method tells the two
     * requests apart.
     */
    public void askForSavedGames(RestObject restObject) {
        try {
            MessageInterface messageInterface = new MessageInterface(
                    MessageEnum.REST_OBJECT,
                    new ObjectMapper().writeValueAsString(restObject));
            sendRequest("saveGames", messageInterface, "GET");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends userId and savedGame as URL-encoded query parameters of a POST with no body. Unlike
     * sendRequest, no timeout is set here.
     */
    public void sendSaveGame(String userId, String savedGame) {
        // For userId "a b" and savedGame "x&y" the query becomes "?userId=a+b&savedGame=x%26y",
        // since URLEncoder turns spaces into "+" and escapes "&".
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("userId");
        sb.append("=");
        sb.append(encode(userId));
        sb.append("&");
        sb.append("savedGame");
        sb.append("=");
        sb.append(encode(savedGame));
        String query = sb.toString();

        Net.HttpRequest httpPost = new Net.HttpRequest("POST");
        String httpString = url + "saveGames" + query;

        httpPost.setUrl(httpString);
        System.out.println(httpString);
        // The reply goes through the same handleHttpResponse and handleCall path as every other
        // request.
        Gdx.net.sendHttpRequest(httpPost, this);
    }

    /** telling the server what is the current state of the client*/
    private void sendRequest(String endpoint, MessageInterface message, String method) {
        // The payload is decoded back only to print it; a decode failure here is logged and the
        // request is still sent.
        if(message.getType() == MessageEnum.REST_OBJECT) {
            try {
                RestObject restObject = new ObjectMapper().readValue(message.getPayload(), RestObject.class);
                System.out.println(restObject);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // The whole MessageInterface is serialized to JSON and carried, URL-encoded, in the
            // currentStatus parameter, giving a URL like url + "connect?currentStatus=%7B...%7D".
            String query = "?currentStatus=" + encode(new ObjectMapper().writeValueAsString(message));
            System.out.println("enviado: " + query);
            Net.HttpRequest httpRequest = new Net.HttpRequest(method);
            String httpString = url + endpoint + query;
            httpRequest.setUrl(httpString);
            // 5000 milliseconds.
            httpRequest.setTimeOut(5000);
            System.out.println(httpString);
            Gdx.net.sendHttpRequest(httpRequest, this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * UTF-8 is a charset every JVM must support, so the catch is not expected to run; it turns the
     * checked exception into an unchecked one so callers need no try block.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text sent is whatever RestObject.toString produces, not the Jackson JSON used for the
     * HTTP calls.
     */
    public void sendStateChange(GameStateEnum state) {
        this.currentState.setState(state);
        this.webSocketClient.sendText(currentState.toString());
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {

        String receivedString = httpResponse.getResultAsString();
        try {
            // The body must be a JSON MessageInterface; any IOException, including a malformed or
            // empty body, is logged with the HTTP status and turned into an ERROR_MESSAGE for the
            // screen.
            handleCall(objectMapper.readValue(receivedString, MessageInterface.class));
        } catch (IOException e) {
            System.out.println("Error in handleHttpResponse():" + receivedString
                    + ", status: " + httpResponse.getStatus().getStatusCode());
            handleCall(new MessageInterface(MessageEnum.ERROR_MESSAGE));
        }

    }

    /**
     * A REST_OBJECT payload replaces currentState before the screen sees the message, so the
     * screen can read the new state through getCurrentState; if the payload fails to parse, the
     * old state is kept and the message is still passed on.
     */
    protected void handleCall(MessageInterface messageInterface) {
        if(messageInterface.getType() == MessageEnum.REST_OBJECT) {
            try {
                this.currentState = objectMapper.readValue(messageInterface.getPayload(), RestObject.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With no screen set, the message is dropped after any state update.
        if(screen != null) {
            screen.handleCall(messageInterface);
        }
    }

    /**
     * Delegates to the WebSocketClient built in the constructor.
     */
    public void connectSocket(RestObject restObject) {
        webSocketClient.connect(restObject);
    }

    public void disconnectSocket() {
        webSocketClient.disconnect();
    }

    @Override
    public void failed(Throwable t) {
        // Transport failures reach the screen as an ERROR_MESSAGE with an empty payload.
        System.out.println("Failed: " + t.getMessage());

        if(screen != null) {
            screen.handleCall(new MessageInterface(MessageEnum.ERROR_MESSAGE, ""));
        }
    }

    @Override
    public void cancelled() {

    }

    /**
     * Returns the live object, so a caller's changes to it also change what sendStateChange sends.
     */
    public RestObject getCurrentState() {
        return currentState;
    }
}

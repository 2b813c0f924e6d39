// Stand-in for the game's server (not part of this code): answers what WebCaller and
// WebSocketClient send. HTTP on the given port (8080 by default), the match websocket on the next.
package gameserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelsano.game.shared.GameCommandEnum;
import com.pelsano.game.shared.GameStateEnum;
import com.pelsano.game.shared.MessageEnum;
import com.pelsano.game.shared.message.MessageInterface;
import com.pelsano.game.shared.message.RestObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    /** How long a search waits for a second player, under WebCaller's 5 second timeout. */
    private static final long SEARCH_WAIT_MS = 3000;
    private static final String MATCH_LEVEL = "3";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, String> savedGames = new ConcurrentHashMap<>();
    private final Map<String, List<String>> matches = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private String waitingPlayer;
    private List<String> waitingMatch;
    private final ServerSocket http;
    private final WebSocketServer socketServer;

    public static void main(String[] args) throws Exception {
        new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in running");
    }

    public GameServer(int port) throws Exception {
        http = new ServerSocket(port);
        socketServer = new MatchSockets(port + 1);
        socketServer.setReuseAddr(true);
        socketServer.start();
        Thread accept = new Thread(() -> {
            while (!http.isClosed()) {
                try {
                    Socket client = http.accept();
                    new Thread(() -> answer(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.start();
    }

    /** The progress stored for a player, or null. */
    public String savedGame(String playerId) {
        return savedGames.get(playerId);
    }

    public void stop() throws Exception {
        http.close();
        socketServer.stop();
    }

    private void answer(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String[] request = in.readLine().split(" ");
            while (!in.readLine().isEmpty()) {
                // headers are not needed
            }
            // A request target that is not a valid URI (unencoded JSON, say) is refused.
            URI target = new URI(request[1]);
            String path = target.getPath();
            Map<String, String> parameters = parameters(target.getRawQuery() == null ? "" : target.getRawQuery());
            String body = "";
            if (path.equals("/saveGames") && request[0].equals("POST")) {
                savedGames.put(parameters.get("userId"), parameters.get("savedGame"));
            } else {
                RestObject player = mapper.readValue(
                        mapper.readValue(parameters.get("currentStatus"), MessageInterface.class).getPayload(), RestObject.class);
                body = reply(path, player).toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String part : query.split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                parameters.put(part.substring(0, equals), URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private MessageInterface reply(String path, RestObject player) throws Exception {
        String id = player.getPlayerId();
        switch (path) {
            case "/connect":
                return state(id, GameStateEnum.REST_CONNECTED, GameCommandEnum.NOTHING);
            case "/searchGame":
                return new MessageInterface(MessageEnum.START_GAME_MESSAGE, mapper.writeValueAsString(search(id)));
            case "/saveGames":
                return new MessageInterface(MessageEnum.SAVE_GAME_MESSAGE, savedGames.getOrDefault(id, "{}"));
            default:
                return new MessageInterface(MessageEnum.ERROR_MESSAGE, "");
        }
    }

    private MessageInterface state(String id, GameStateEnum state, GameCommandEnum command) {
        return new MessageInterface(MessageEnum.REST_OBJECT, new RestObject(id, state, command).toString());
    }

    /** Pairs this player with one already searching, or waits for one; alone, it plays alone. */
    private Object search(String id) throws Exception {
        List<String> match;
        synchronized (this) {
            if (waitingPlayer != null && !waitingPlayer.equals(id)) {
                match = waitingMatch;
                match.add(id);
                waitingPlayer = null;
                notifyAll();
            } else {
                match = new ArrayList<>();
                match.add(id);
                waitingPlayer = id;
                waitingMatch = match;
                long end = System.currentTimeMillis() + SEARCH_WAIT_MS;
                while (match.size() < 2 && System.currentTimeMillis() < end) {
                    wait(end - System.currentTimeMillis());
                }
                if (waitingMatch == match) {
                    waitingPlayer = null;
                    waitingMatch = null;
                }
            }
            matches.put(id, match);
        }
        return mapper.readTree(getClass().getResourceAsStream("/levelInformation.txt")).get(MATCH_LEVEL);
    }

    private class MatchSockets extends WebSocketServer {
        MatchSockets(int port) {
            super(new InetSocketAddress(port));
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            try {
                RestObject player = mapper.readValue(message, RestObject.class);
                String id = player.getPlayerId();
                List<String> match = matches.get(id);
                if (match == null) {
                    return;
                }
                if (player.getState() == GameStateEnum.WEBSOCKET_NOT_CONNECTED) {
                    sockets.put(id, socket);
                    if (match.stream().allMatch(sockets::containsKey)) {
                        for (String each : match) {
                            sockets.get(each).send(state(each, GameStateEnum.MATCH_START, GameCommandEnum.NOTHING).toString());
                        }
                    }
                } else if (player.getState() == GameStateEnum.MATCH_ENDING) {
                    for (String each : match) {
                        sockets.get(each).send(state(each, GameStateEnum.MATCH_ENDED,
                                each.equals(id) ? GameCommandEnum.WON : GameCommandEnum.LOST).toString());
                    }
                } else if (player.getState() == GameStateEnum.NORMAL_DISCONNECT) {
                    for (String each : match) {
                        matches.remove(each);
                        sockets.remove(each);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            e.printStackTrace();
        }

        @Override
        public void onStart() {
        }
    }
}

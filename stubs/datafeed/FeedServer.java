// Stand-in for the data-feed server (not to be had on these machines): a small Jetty server that speaks the feed's
// protocol and answers the topics of a quotes file. Also the HTTP proxy through which the program reaches it.
package datafeed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.StatusCode;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class FeedServer {

    /** Usage: FeedServer PORT QUOTES_FILE */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1])).join();
    }

    /** Quotes file: one topic a line, product:contract:valuetype,time,broker,value */
    public static Server start(int port, Path quotesFile) throws Exception {
        Map<String, Vector<String>> quotes = new HashMap<>();
        for (String line : Files.readAllLines(quotesFile)) {
            String[] fields = line.split(",");
            if (fields.length == 4) quotes.put(fields[0].toLowerCase(), new Vector<>(Arrays.asList(fields[1], fields[2], fields[3])));
        }
        WebSocketHandler feed = new WebSocketHandler() {
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((request, response) ->
                        request.getRequestURI().getPath().equals("/datalink/webSocketServer") ? new Connection(quotes) : null);
            }
        };
        feed.setHandler(new AbstractHandler() {
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response)
                    throws IOException {
                base.setHandled(true);
                if (target.equals("/datalink/log2.html") || target.equals("/datalink/log2RR.html"))
                    response.getWriter().println("127.0.0.1:" + request.getLocalPort());
                else
                    response.sendError(404);
            }
        });
        Server server = new Server(port);
        server.setHandler(feed);
        server.start();
        return server;
    }

    /** One client's session. The quotes don't change, so a topic is answered once and removeRTDVector is only printed. */
    @WebSocket
    public static class Connection {
        private final Map<String, Vector<String>> quotes;

        Connection(Map<String, Vector<String>> quotes) {
            this.quotes = quotes;
        }

        @OnWebSocketConnect
        public void onConnect(Session session) throws IOException {
            send(session, Json.createObjectBuilder().add("command", "UID").add("UID", UUID.randomUUID().toString()));
        }

        @OnWebSocketMessage
        public void onMessage(Session session, String message) throws IOException {
            System.out.println(message);
            JsonObject json = Json.createReader(new StringReader(message)).readObject();
            String rtdVector = json.getString("rtdVector", "");
            switch (json.getString("command")) {
                case "UID":
                    if (json.getString("token", "").isEmpty())
                        session.close(StatusCode.POLICY_VIOLATION, "no login token");
                    else
                        send(session, Json.createObjectBuilder().add("command", "Connected"));
                    break;
                case "addRTDVector":
                    if (quotes.containsKey(rtdVector))
                        send(session, Json.createObjectBuilder().add("command", "replyNewRTDVector")
                                .add("rtdVector", rtdVector).add("dataVector", serialize(quotes.get(rtdVector))));
                    break;
            }
        }

        private static void send(Session session, JsonObjectBuilder message) throws IOException {
            session.getRemote().sendString(message.build().toString());
        }

        private static String serialize(Vector<String> data) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(data);
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        }
    }
}

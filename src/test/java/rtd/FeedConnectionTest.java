/*
 * Checks that the WebSocket client connects once a feed comes up after the client started. It must
 * also reconnect after the feed stops, a 404-only server holds the port for 7 seconds, and a feed
 * with new quotes starts. Each phase holds the client's monitor and waits for its notify. Quotes
 * are checked by subscribing and then polling the client's data map.
 */
package rtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import datafeed.FeedServer;

public class FeedConnectionTest {

    @Test
    public void connectsOnceTheFeedIsUpAndAgainAfterItRestarts() throws Exception {
        int port = Feed.freePort();
        Server feed;
        // holding the client's monitor, no "Connected" notify is missed
        synchronized (WebSocketAPI.wsc) {
            new WebSocketAPI().start(); // before the feed: its page can't be had yet
            Thread.sleep(1000);
            feed = Feed.start(port);
            // wait gives up the monitor for up to 30 seconds. A timeout returns quietly, so the
            // assert that follows is what catches it.
            WebSocketAPI.wsc.wait(30000);
        }
        assertTrue(WebSocketAPI.connected);
        assertEquals("127.0.0.1:" + port, WebSocketAPI.baseUrlMain);
        assertQuote("brent:dec26:settle", "ICE", "74.25");

        synchronized (WebSocketAPI.wsc) {
            feed.stop();
            // The disconnect must show before anything else takes the port.
            Feed.await(() -> !WebSocketAPI.connected);
            Server notTheFeed = new Server(port); // answers the reconnect with 404
            notTheFeed.start();
            Thread.sleep(7000);
            notTheFeed.stop();
            Path quotes = Files.createTempFile("quotes", ".csv");
            // Brent moves from 74.25 to 75.10, and WTI is new, so both checks need the restarted
            // feed.
            Files.write(quotes, Arrays.asList("brent:dec26:settle,2026-12-11 19:30:00,ICE,75.10",
                    "wti:jan27:settle,2026-12-11 19:30:00,NYMEX,70.15"));
            FeedServer.start(port, quotes);
            WebSocketAPI.wsc.wait(30000);
        }
        assertQuote("wti:jan27:settle", "NYMEX", "70.15");
        assertQuote("brent:dec26:settle", "ICE", "75.10"); // the later value replaces the first
    }

    private static void assertQuote(String topic, String broker, String value) throws Exception {
        WebSocketAPI.wsc.opWSAddRTDVector(topic);
        List<String> quote = Arrays.asList("2026-12-11 19:30:00", broker, value);
        Feed.await(() -> quote.equals(SecureSocketClient.rtdDataVectorMap.get(topic)));
    }
}

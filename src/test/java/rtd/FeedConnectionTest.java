package rtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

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
            WebSocketAPI.wsc.wait(30000);
        }
        assertTrue(WebSocketAPI.connected);
        assertEquals("127.0.0.1:" + port, WebSocketAPI.baseUrlMain);
        assertQuote("brent:dec26:settle", "ICE", "74.25");

        synchronized (WebSocketAPI.wsc) {
            feed.stop();
            Feed.await(() -> !WebSocketAPI.connected);
            Feed.start(port);
            WebSocketAPI.wsc.wait(30000);
        }
        assertQuote("wti:jan27:settle", "NYMEX", "70.15");
    }

    private static void assertQuote(String topic, String broker, String value) throws Exception {
        WebSocketAPI.wsc.opWSAddRTDVector(topic);
        Feed.await(() -> SecureSocketClient.rtdDataVectorMap.containsKey(topic));
        assertEquals(Arrays.asList("2026-12-11 19:30:00", broker, value), SecureSocketClient.rtdDataVectorMap.get(topic));
    }
}

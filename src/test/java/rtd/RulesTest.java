/*
 * Unit checks of three rules. The first is how a Topic picks the time, broker or value from the
 * client's data map and what it keeps when the data goes bad or away. The others are whether
 * server registration is seen once made, and how the base URL is chosen from the round-robin list.
 */
package rtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class RulesTest {

    @Test
    public void topicPicksTimeBrokerOrValueAndKeepsTheLastValueWithoutData() {
        // The key is lower case with colons, yet the Topics below use mixed case and still find
        // it, case being ignored as well for the "Time" and "broker" fields.
        String key = "brent:dec26:settle";
        SecureSocketClient.rtdDataVectorMap.put(key, new Vector<>(Arrays.asList("19:30", "ICE", "74.250")));
        assertEquals("19:30", valueOf(new Topic("Brent", "Dec26", "Settle", "Time")));
        assertEquals("ICE", valueOf(new Topic("BRENT", "dec26", "settle", "broker")));
        Topic topic = new Topic("Brent", "Dec26", "Settle", "");
        // "74.250" in the map is expected back as "74.25".
        assertEquals("74.25", valueOf(topic));

        // A non-numeric value, and then a missing key, must both leave the last good value, 74.25,
        // in place.
        SecureSocketClient.rtdDataVectorMap.put(key, new Vector<>(Arrays.asList("19:31", "ICE", "n/a")));
        topic.update();
        assertEquals("74.25", valueOf(topic));
        SecureSocketClient.rtdDataVectorMap.remove(key);
        topic.update();
        assertEquals("74.25", valueOf(topic));
        // A topic with no data ever gives a null Variant, not an empty string.
        assertNull(new Topic("Coal", "Dec26", "Settle", "").getTopicValue());
    }

    private static String valueOf(Topic topic) {
        return topic.getTopicValue().getBstrVal().getValue();
    }

    @Test
    public void registrationIsSeenOnceMade() {
        assertFalse(RTDServerRegistration.isServerAlreadyRegisteredInSystem());
        RTDServerRegistration.registerRTDServerInSystem();
        assertTrue(RTDServerRegistration.isServerAlreadyRegisteredInSystem());
    }

    @Test
    public void baseUrlIsTheFirstReachableServerOfTheRoundRobinPage() throws Exception {
        int port = Feed.freePort();
        Feed.start(port);
        String feed = "127.0.0.1:" + port;
        assertEquals(feed, new WebSocketAPI().getBaseURL());
        // The first address is a fresh free port with nothing listening, so the expected answer
        // passes over it to the reachable feed.
        WebSocketAPI.serversips = Arrays.asList("127.0.0.1:" + Feed.freePort(), feed);
        assertEquals(feed, new WebSocketAPI().getBaseURL());
    }
}

package rtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.SafeArray;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.excel.IRtdServer;

import excel.Excel;

public class ExcelRtdTest {

    @Test
    public void cellsGetTheFeedsValueTimeAndBroker() throws Exception {
        // The feed and the system properties that point at it are set up first, so the program
        // launched next finds them.
        Feed.start(Feed.freePort());
        IRtdServer server = Excel.startServer();
        Excel excel = new Excel();
        // serverStart is expected to answer 1.
        assertEquals(1, server.serverStart(excel).getValue());
        // Cells are subscribed only once WebSocketAPI reports the feed connection, for up to about
        // 20 seconds.
        Feed.await(() -> WebSocketAPI.connected);
        // Ids 1 to 4 follow this order. Cell 4, Coal, is expected to stay empty.
        String[] topics = {"Brent,Dec26,Settle", "Brent,Dec26,Settle,time", "Brent,Dec26,Settle,broker", "Coal,Dec26,Settle"};
        for (int id = 1; id <= topics.length; id++)
            server.connectData(new Int32(id), Excel.topicStrings(topics[id - 1]), new VariantBool());

        Map<String, String> cells = new HashMap<>();
        // At most five rounds, each waiting up to 10 seconds for an updateNotify permit, and
        // stopping once a cell holds 74.25. Every refreshData must report all four topics, with
        // row 0 holding the topic id and row 1 the value.
        for (int refresh = 0; refresh < 5 && !cells.containsValue("74.25"); refresh++) {
            assertTrue(excel.updates.tryAcquire(10, TimeUnit.SECONDS));
            Int32 count = new Int32(0);
            SafeArray data = server.refreshData(count);
            assertEquals(topics.length, count.getValue());
            for (int i = 0; i < topics.length; i++) cells.put(data.get(0, i).toString(), Objects.toString(data.get(1, i), ""));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("1", "74.25");
        expected.put("2", "2026-12-11 19:30:00");
        expected.put("3", "ICE");
        expected.put("4", "");
        assertEquals(expected, cells);

        // cells come and go while the topics are updated
        RTD_CS rtd = (RTD_CS) server;
        // Ids 100 to 199 each connect and then disconnect the same Coal topic, while the loop
        // below calls updateServerData, so both work on the server's topics at the same time.
        Thread cellsChange = new Thread(() -> {
            for (int id = 100; id < 200; id++) {
                rtd.connectData(new Int32(id), Excel.topicStrings("Coal,Dec26,Settle"), new VariantBool());
                rtd.disconnectData(new Int32(id));
            }
        });
        cellsChange.start();
        while (cellsChange.isAlive()) rtd.updateServerData();

        for (int id = 1; id <= topics.length; id++) server.disconnectData(new Int32(id));
        // This holds only if the 100 extra connects were each matched by their disconnect.
        assertTrue(RTD_CS.quotes.isEmpty());
        server.serverTerminate();
    }
}

// Stand-in for Excel (not on these machines): loads the RTD server as COM would and calls it as Excel does for
// cells such as =RTD("RTD_CS.1",,"Brent","Dec26","Settle").
package excel;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.SafeArray;
import com.jniwrapper.win32.automation.types.SafeArrayBound;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.excel.IRTDUpdateEvent;
import com.jniwrapper.win32.excel.IRtdServer;

import java.util.Objects;
import java.util.concurrent.Semaphore;

import rtd.RTD_CS;
import rtd.WebSocketAPI;
import rtd.rtdMain;

public class Excel implements IRTDUpdateEvent {

    private static final int REFRESHES = 3;

    /** One permit for each updateNotify. */
    public final Semaphore updates = new Semaphore(0);

    public void updateNotify() { updates.release(); }

    // the callback lives as long as this process
    public void addRef() { }

    public void release() { }

    public boolean isNull() { return false; }

    public void disconnect() { }

    public void setAutoDelete(boolean autoDelete) { }

    /** Starts the registered server, as COM does, and creates it through its class factory once it is registered. */
    public static IRtdServer startServer() throws InterruptedException {
        rtdMain.main(new String[0]);
        while (true) {
            try {
                return (IRtdServer) ComFunctions.coGetClassObject(CLSID.createFromProgID(RTD_CS.PROG_ID)).createInstance();
            } catch (ComException notYet) {
                Thread.sleep(200);
            }
        }
    }

    /** A cell's topic strings, from "product,contract,valuetype[,time|broker]". */
    public static SafeArray topicStrings(String topic) {
        String[] strings = topic.split(",");
        SafeArray array = new SafeArray(new SafeArrayBound[] {new SafeArrayBound(strings.length)}, Variant.class);
        for (int i = 0; i < strings.length; i++) array.set(new int[] {i}, new Variant(strings[i]));
        return array;
    }

    /** Usage: Excel TOPIC... (each product,contract,valuetype[,time|broker]) */
    public static void main(String[] topics) throws Exception {
        IRtdServer server = startServer();
        Excel excel = new Excel();
        server.serverStart(excel);
        while (!WebSocketAPI.connected) Thread.sleep(200);
        for (int id = 1; id <= topics.length; id++) {
            Variant value = server.connectData(new Int32(id), topicStrings(topics[id - 1]), new VariantBool());
            System.out.println("connectData " + id + " " + topics[id - 1] + " = " + Objects.toString(value, ""));
        }
        for (int refresh = 0; refresh < REFRESHES; refresh++) {
            excel.updates.acquire();
            Int32 count = new Int32(0);
            SafeArray data = server.refreshData(count);
            StringBuilder rows = new StringBuilder("refreshData " + count.getValue() + " topics:");
            for (int i = 0; i < count.getValue(); i++)
                rows.append("  ").append(data.get(0, i)).append(" = ").append(Objects.toString(data.get(1, i), ""));
            System.out.println(rows);
        }
        System.out.println("heartbeat " + server.heartbeat().getValue());
        for (int id = 1; id <= topics.length; id++) server.disconnectData(new Int32(id));
        server.serverTerminate();
        System.exit(0);
    }
}

/*
 * Implements the Excel RTD server interface as a COM dispatch server whose topic values come from
 * data pushed over the WebSocket client. connectData builds a Topic from the cell's string
 * arguments, stores it by topic ID and asks the socket server to start sending that series;
 * disconnectData undoes both steps. After serverStart, a background thread refreshes every topic
 * every UPDATE_TIMEOUT ms from the shared data map. It then calls updateNotify on the OLE message
 * loop, which prompts Excel to call refreshData for an ID/value array. The topic map is guarded by
 * synchronizing on the server instance, and serverTerminate stops the thread through a volatile
 * flag and releases the callback.
 */
package rtd;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.OleMessageLoop;
import com.jniwrapper.win32.automation.types.SafeArray;
import com.jniwrapper.win32.automation.types.SafeArrayBound;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.DispatchComServer;
import com.jniwrapper.win32.com.DispatchComServerFactory;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.excel.IRTDUpdateEvent;
import com.jniwrapper.win32.excel.IRtdServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTD_CS extends DispatchComServer implements IRtdServer
{
    public static final CLSID COM_SERVER_CLSID = new CLSID("{137E7301-CDC5-4AA0-AA0B-FE7DE69FFB82}");

    public static final String PROG_ID = "RTD_CS.1";

    public static final String VERSION_INDEPENDENT_PROG_ID = "RTD_CS";

    public static final String COM_SERVER_DESCRIPTION = "RTD server which allows Curveseries data in Excel.";

    private static final int STATUS_SUCCESS  =  1;
    private static final int STATUS_FAILURE  =  0;

    private static final Logger LOG = LoggerFactory.getLogger(RTD_CS.class);
    
    /**
     * Delay between data updates
     */
    private static final int UPDATE_TIMEOUT = 2000; // msec

    /**
     * Set once in the constructor and used only to log uptime in updateServerData.
     */
    private final long startupTime ;

    /**
     * Set of active topics. Every time a cell references some RTD function,
     * it subscribes to some topic.
     */
    private Map<Long,Topic> topics =  new HashMap<Long,Topic>();    
    /**
     * Holds the lower-cased product:contract:valueType key of each connected topic, with one entry
     * per connectData call. A key shared by two cells therefore appears twice, and disconnectData
     * removes a single occurrence.
     */
    public static Vector quotes = new Vector();
	  
    private IRTDUpdateEvent callbackObject;
    private OleMessageLoop messageLoop;
    /**
     * volatile because serverTerminate clears it on a different thread while the notification
     * thread polls it.
     */
    private volatile boolean notificationThreadIsRunning;

    public RTD_CS(CoClassMetaInfo coClassMetaInfo)
    {
        super(coClassMetaInfo);
        LOG.info("RTD_CS.<init>");
        startupTime = System.currentTimeMillis();
 
    	try {
    		// Failures here are only logged, so the object is still created.
    		setUseCaseSensitiveNameComparison(false);
			setDispInterface(true);
		} catch (Exception e1) {
			LOG.error("", e1);
		}
        LOG.info("RTD_CS.<init> done");
    }

    public Int32 serverStart(IRTDUpdateEvent CallbackObject) throws ComException
    {
        LOG.info("RTD_CS.serverStart");

        try
        {
            messageLoop = DispatchComServerFactory.getOleMessageLoop();

            // Binds the callback to the OLE message loop; the addRef holds a reference that
            // serverTerminate later releases.
            this.callbackObject = (IRTDUpdateEvent) messageLoop.bindObject(CallbackObject);

            callbackObject.addRef();

            // Set before the thread starts, so its first loop check sees true.
            notificationThreadIsRunning = true;
            Thread notificationThread = new Thread(new Runnable()
            {
                public void run()
                {
                    LOG.info("Entering notification thread");
                    while(notificationThreadIsRunning)
                    {
                        try
                        {
                            // The sleep comes first, so the first refresh happens 2000 ms after
                            // start. Exceptions, including interrupts, are logged and the loop
                            // continues until the flag is cleared.
                            Thread.sleep(UPDATE_TIMEOUT);
                            updateServerData();
                        }
                        catch (Exception e)
                        {
                            LOG.error("Failed to update server data ", e);
                        }
                    }
                    LOG.info("Notification thread shutdown");
                }
            });

            notificationThread.start();

            LOG.info("RTD_CS.serverStart done");
        }
        catch(Exception e)
        {
            LOG.error("An error occurred while executing serverStart", e);
            // Returns 0 for failure; the success path returns 1.
            return new Int32(STATUS_FAILURE);
        }


        return new Int32(STATUS_SUCCESS);
    }

    public synchronized Variant connectData(Int32 topicID, SafeArray strings, VariantBool getNewValues) throws ComException
    {
    	long topicIDValue = topicID.getValue();
    	
    	// strings holds the cell's RTD arguments. Indices 0 to 2 are product, contract and value
    	// type and must be present; index 3, the time/broker selector, is optional and becomes an
    	// empty string when absent.
    	String topicProduct =
            ((Variant) strings.get(0)).getBstrVal().getValue();
    	
    	String topicContract =
            ((Variant) strings.get(1)).getBstrVal().getValue();
    	
		String topicValueType =
	            ((Variant) strings.get(2)).getBstrVal().getValue();
		
		Topic topic;
		if(strings.getLength() > 3) {
	    	String topicBroker =
	                ((Variant) strings.get(3)).getBstrVal().getValue();
	    	topic = new Topic(topicProduct,topicContract,topicValueType,topicBroker);
		}
		else 
			topic = new Topic(topicProduct,topicContract,topicValueType,"");
		
        topics.put(topicIDValue, topic);
        
        // The same lower-cased key that Topic builds as topicString and that SecureSocketClient
        // uses in rtdDataVectorMap, e.g. ES, Z4, Close gives es:z4:close.
        quotes.addElement((topicProduct+":"+topicContract+":"+topicValueType).toLowerCase());
	      try {
				// Asks the socket server to start sending this series; an IOException is printed
				// and the topic stays connected with whatever value it already has.
				WebSocketAPI.wsc.opWSAddRTDVector((topicProduct+":"+topicContract+":"+topicValueType).toLowerCase());
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
    		// The value is whatever the Topic constructor managed to load, which is null when no
    		// data for the key has arrived yet.
    		Variant returnValue = topic.getTopicValue();
            getNewValues.setBooleanValue(true);
            return returnValue;
    }
    
    public synchronized SafeArray refreshData(Int32 topicCount) throws ComException
    {
        LOG.info("RTD_CS.refreshData");

        // Every topic is returned each time, not only changed ones, as a 2 x N array. Row 0 holds
        // the topic ID, row 1 its value, and the column is the position in map iteration order.
        // With topics 5 and 9, (0,0)=5, (1,0)=value of 5, (0,1)=9, (1,1)=value of 9.
        int topicsCount = topics.size();

        topicCount.setValue(topicsCount);

        SafeArray result = createDataArray(topicsCount);

        Set<Long> topicIDs = topics.keySet();
        int elementCounter = 0;
        final int[] indices = new int[2];
        for(Long topicID : topicIDs)
        {
            Topic topic = topics.get(topicID);

            indices[1] = elementCounter;
            indices[0] = 0;
            // intValue narrows the long key; the IDs come from Int32 values in connectData, so
            // they fit.
            result.set(indices , new Variant(topicID.intValue()));

            indices[0] = 1;
            result.set(indices, topic.getTopicValue());

            elementCounter++;
        }
        LOG.info("RTD_CS.refreshData done");

        return result;
    }

    public synchronized void disconnectData(Int32 TopicID) throws ComException
    {
        LOG.info("RTD_CS.disconnectData");
        long value = TopicID.getValue();

        // Both lookups need the topic to still be in the map, so it is removed last.
        quotes.remove(topics.get(value).getTopicString());
	      try {
				WebSocketAPI.wsc.opWSRemoveRTDVector(topics.get(value).getTopicString());
			} catch (IOException e) {
				e.printStackTrace();
			}
        topics.remove(value);
        LOG.info("RTD_CS.disconnectData done");
    }

    public Int32 heartbeat() throws ComException
    {
        LOG.info("RTD_CS.heartbeat");
        // Always reports the server as alive.
        return new Int32(STATUS_SUCCESS);
    }

    public void serverTerminate() throws ComException
    {
        // Clearing the flag makes the notification thread exit after its current sleep and update
        // cycle.
        if(notificationThreadIsRunning)
        {
            notificationThreadIsRunning = false;
        }

        try
        {
            // The disconnect and release run on the message loop thread that the callback was
            // bound to in serverStart.
            messageLoop.doInvokeAndWait(new Runnable()
            {
                public void run()
                {
                    if(callbackObject != null && !callbackObject.isNull())
                    {
                        callbackObject.disconnect();
                        callbackObject.setAutoDelete(false);
                        callbackObject.release();
                    }
                }
            });
        }
        catch (Exception e)
        {
            LOG.error("Failed to disconnect or release callback object", e);
        }
        
        System.out.println("terminated");
    }
    

    /**
     * Creates array as that expected in Excel.
     *
     * @param topicsCount topics number
     * @return array containing VARIANT type values
     */
    private SafeArray createDataArray(int topicsCount)
    {
        // Dimension 0 has 2 elements (ID, value) and dimension 1 has one element per topic,
        // matching the index order used in refreshData.
        SafeArrayBound[] dataArrayBounds = new SafeArrayBound[2];
        
        dataArrayBounds[0] = new SafeArrayBound(2);
        dataArrayBounds[1] = new SafeArrayBound(topicsCount);
        
        return new SafeArray(dataArrayBounds, Variant.class);
    }


    /**
     * Called from the notification thread: it first refreshes topic values under the lock, then
     * signals the callback.
     */
    protected void updateServerData() throws ComException
    {
 
    	long now=System.currentTimeMillis();
        long uptime = now - startupTime;

        LOG.info("RTD_CS updating topics, server uptime = " + uptime /1000  + " seconds.");
        
        updateTopics();

        generateUpdateEvent();
    }

    private void generateUpdateEvent()
    {
        // Rechecked here because serverTerminate may have run since the thread's loop test; a
        // skipped notification is only logged.
        boolean callbackNotNull = callbackObject!=null && !callbackObject.isNull();

        if(notificationThreadIsRunning && callbackNotNull)
        {
            try
            {
                messageLoop.doInvokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        callbackObject.updateNotify();
                        LOG.info("Callback.updateNotify() called");
                    }
                });
            }
            catch (Exception e)
            {
                LOG.error("Failed to call updateNotify()", e);
            }
        }
        else
        {
            LOG.error("Failed to generate update event: Notification thread is running = " + notificationThreadIsRunning +
                    ", Callback is not null = " + callbackNotNull);
        }
    }

    /**
     * Synchronized so connectData and disconnectData cannot change the map during iteration; each
     * Topic reads its latest vector from SecureSocketClient.rtdDataVectorMap.
     */
    private synchronized void updateTopics()
    {
    	Set<Long> topicIDs = topics.keySet();
        for(Long topicID : topicIDs)
        {
            Topic topic = topics.get(topicID);
            topic.update();
        }
    }
}

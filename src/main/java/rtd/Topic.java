/*
 * Holds one RTD subscription and its current cell value, taken from the data vector that the
 * WebSocket client stored for its key. update rebuilds the key and picks a vector element by the
 * fourth argument: index 0 for time, 1 for broker, and otherwise index 2 parsed as a number. It
 * runs once on construction and again on each notification cycle.
 */
package rtd;

import com.jniwrapper.win32.automation.types.Variant;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Topic 
{
    /**
     * Logger
     */
    private final static Logger      LOG = LoggerFactory.getLogger(Topic.class);

    public static final String ERROR_MESSAGE =  "Error";
    
	private String product, contract,valueType,timebrokervalue,queryString,topicString;

	private double currentValue;
	private Variant topicValue;
	
    private final static String USER_AGENT = "Mozilla/5.0";

	Topic(String product, String contract,String valueType,String broker)
	{
	  LOG.info("Topic.<init>");
	  setProductString(product);
	  setContractString(contract);
	  setValueString(valueType);
	  setTimeBrokerValueString(broker);
      currentValue = 0.0;
      update();
    }

	public void setProductString(String product) {
	      this.product = product;
	}
	
	public void setContractString(String contract) {
	      this.contract = contract;
	}
	
	public void setValueString(String valueType) {
	     this.valueType = valueType;
	}

	public void setTimeBrokerValueString(String timebrokervalue) {
	     this.timebrokervalue = timebrokervalue;
	}

	public void update()
	{
	  LOG.info("Topic.update");
	  String paraSepId = "@|+";
	  
	  queryString = product + paraSepId + contract + paraSepId + valueType + paraSepId +timebrokervalue;
	  topicString = product + ":" + contract + ":" + valueType;
	  // Lower-cased so it matches the keys RTD_CS sends and rtdDataVectorMap holds, e.g.
	  // ES:Z4:Close becomes es:z4:close.
	  topicString=topicString.toLowerCase();
	  
      StringBuilder buffer = new StringBuilder();
      try {
    	 // v is null until the server has answered for this key. The resulting exception is
    	 // swallowed below, so topicValue keeps its last value, or stays null on the first call.
    	 Vector v= SecureSocketClient.rtdDataVectorMap.get(topicString);
    	 String data ="";
    	 // The comparison ignores case, so Time and TIME both pick element 0; an empty or any
    	 // other selector reads element 2.
    	 if (timebrokervalue.toLowerCase().equals("time")) {
    		 data=v.get(0).toString();
    		 buffer.append(data);
    	 } else {
	    	 if (timebrokervalue.toLowerCase().equals("broker")) {
	    		 data=v.get(1).toString();
	    		 buffer.append(data);
	    	 }
	    	 else {
	    		 data=v.get(2).toString();
	    		 // Element 2 must parse as a double; parsing and then appending normalises it,
	    		 // e.g. "42" becomes "42.0", and currentValue also feeds toString.
	    		 currentValue = Double.parseDouble(data);
	    		 buffer.append(currentValue);
	    	 }
    	 }
    	 topicValue= new Variant(buffer.toString());

		 } catch (Exception e) {
       // keeps the previous value until data for this topic is available
       }
    }


	public Variant getTopicValue()
    {
      return topicValue;
    }


	public String getTopicString()
    {
      return topicString;
    }

    public String toString()
    {
      StringBuilder buffer = new StringBuilder();
      buffer.append(currentValue);
      return buffer.toString();
    }
}

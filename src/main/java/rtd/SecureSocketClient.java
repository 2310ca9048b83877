/*
 * Jetty WebSocket endpoint that carries the RTD subscription protocol as JSON messages with a
 * command field. After connecting, the server sends a UID; the client answers with that UID, a
 * login token and mode Desktop, then marks WebSocketAPI as connected. addRTDVector and
 * removeRTDVector requests go out with the stored UID. replyNewRTDVector answers are decoded into
 * a Vector and put in the static map that Topic reads, keyed by the rtdVector string. A close
 * resets WebSocketAPI's flag and round-robin index, so its loop reconnects.
 */
package rtd;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.json.Json;
import javax.json.JsonObject;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;

@WebSocket
public class SecureSocketClient {
	Session session;
	private String myUniqueId;
	String response;
	/**
	 * Written by the socket thread and read by the RTD notification thread; being a
	 * ConcurrentHashMap, those reads need no lock. Each put replaces the previous vector for its
	 * key.
	 */
	public static ConcurrentHashMap<String,Vector> rtdDataVectorMap =  new ConcurrentHashMap<String,Vector>();
	

	    @OnWebSocketConnect
	    public void onConnect(Session session)
	    {  
	        this.session=session;
            System.out.println(this.session);
	    }

	    @OnWebSocketClose
	    public void onClose(int statusCode, String reason)
	    {
	        System.out.println("Disconnected" + reason);
	        System.out.println("Disconnected");
	        // Clearing connected makes WebSocketAPI's loop try to reconnect at its next 5 s check.
	        WebSocketAPI.rr=0;
			WebSocketAPI.connected=false;
	    }

	    @OnWebSocketError
	    public void onError(Throwable cause)
	    {
	    	
	    }

		@OnWebSocketMessage
	    public void onMessage(String msg) throws IOException, InterruptedException, ExecutionException, TimeoutException

	    {   
			System.out.println(msg);
	        // getString throws when the command member is missing, and the exception propagates
	        // out of this handler.
	        JsonObject json = Json.createReader(new StringReader(msg)).readObject();
        	String cmd=json.getString("command");
        	if(cmd.equals("UID")) {
        		// The UID is kept and sent in every later add/remove request, so those requests
        		// depend on this handshake having happened.
        		myUniqueId=json.getString("UID");
        		String reply=Json.createObjectBuilder()
        				.add("command", "UID")
        				.add("UID", myUniqueId)
        				.add("token", CommonMethods.loginToken())
        				.add("mode", "Desktop")
        				.build().toString();
        		session.getRemote().sendString(reply);
        		System.out.println("Connected");
        		WebSocketAPI.connected=true;
				
        		}else if(cmd.equals("Connected")) {
            		synchronized(this){
            	        notify();
            	        }
            		}else if(cmd.equals("replyNewRTDVector")) {
        	            String rtdVector=json.getString("rtdVector");
        	            String strDataVector=json.getString("dataVector");
	            	      try {
	            	    	  // The dataVector string is turned back into a Vector by
	            	    	  // CommonMethods.fromString and stored under the rtdVector key,
	            	    	  // replacing any earlier vector.
	            	    	  Vector dataVector=(Vector)CommonMethods.fromString(strDataVector);
	            	    	  rtdDataVectorMap.put(rtdVector,dataVector);
	               	    	  System.out.println(dataVector);
	            	    	  
	            	      }
	            	      catch (ClassNotFoundException e) {
	            	    	  e.printStackTrace();
	            	      }
        	    }
            	
        }
	    public void closeSession() {
	    	session.close();
	    }
	    
	    public Session getSession() {
	    	return session;
	    }
 	    
 	    /**
 	     * Needs the session set by onConnect; strVector is the lower-cased
 	     * product:contract:valueType key from RTD_CS.
 	     */
 	    public void opWSAddRTDVector(String strVector) throws IOException {
	    		String cmd = Json.createObjectBuilder()
	    				.add("command", "addRTDVector")
	    				.add("UID",myUniqueId)
	    				.add("rtdVector",strVector)
	    				.build().toString();
	        	session.getRemote().sendString(cmd);
	    	
	    }
	    
 	    public void opWSRemoveRTDVector(String strVector) throws IOException {
	    		String cmd = Json.createObjectBuilder()
	    				.add("command", "removeRTDVector")
	    				.add("UID",myUniqueId)
	    				.add("rtdVector",strVector)
	    				.build().toString();
	        	session.getRemote().sendString(cmd);
	    	
	    }
}

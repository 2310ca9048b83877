/*
 * Starts the COM RTD server and the WebSocket reconnect thread side by side, since each keeps
 * running indefinitely.
 */
package rtd;

public class rtdMain {

	public static void main(String[] args) {
		Thread rtdthread = new Thread(){
	         public void run(){
	        	 RTDServerRegistration.rtdstart();	        
	         }
    	};
		rtdthread.start();
	
    	Thread wsthread = new Thread(){
            public void run(){
           	 	WebSocketAPI ws= new WebSocketAPI();
	        	ws.start();
            }
	   	};
		wsthread.start();
	}

}

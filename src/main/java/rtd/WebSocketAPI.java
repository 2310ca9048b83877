/*
 * Background thread that opens the WebSocket connection to the data server and keeps reconnecting
 * it. The host comes from CommonMethods at class load, the scheme depends on checkSSL, and an
 * optional proxy from AutoProxy is added to the HTTP client. After the first attempt it checks
 * every 5 s. While the static connected flag is false, it pings the host and reconnects the single
 * shared SecureSocketClient.
 */
package rtd;

import java.net.URI;
import java.util.List;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpProxy;
import org.eclipse.jetty.client.ProxyConfiguration;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class WebSocketAPI extends Thread implements Runnable {
	
	public static boolean connected = false;
	static String link ="www.datafeed.example/datalink/log2.html";	
	static String linkRR ="www.datafeed.example/datalink/log2RR.html";	
	static String baseUrlMain=CommonMethods.wsocketip(link);
	static List<String> serversips=CommonMethods.wsocketips(linkRR);
	String wsocketip;
	String host;
	public static int rr=0;
	public static SecureSocketClient wsc= new SecureSocketClient();
	
	/**
	 * Round-robin over serversips starting at rr, skipping hosts that fail the ping and wrapping
	 * to 0; e.g. with 3 servers and index 2 failing, index 0 is tried next.
	 */
	public String getBaseURL() {
		int servercount=serversips.size();
		String host=serversips.get(rr);
		while(!CommonMethods.pingHost(host)) {
			rr=rr+1;
			if(rr>=servercount) rr=0;
			host=serversips.get(rr);
		}
		return host;
	}
	
	public void run() {
		
		 AutoProxy.getAutoProxy();
	host=baseUrlMain;
	System.out.println("host="+host);
	if(CommonMethods.checkSSL().equals("0")) {
		wsocketip= "ws://"+host+"/datalink/webSocketServer";
	}else wsocketip= "wss://"+host+"/datalink/webSocketServer";
	SslContextFactory sslContextFactory = new SslContextFactory();
	sslContextFactory.setTrustAll(false);
	HttpClient httpClient = new HttpClient(sslContextFactory);
	httpClient.setFollowRedirects(true);
    ProxyConfiguration proxyConfig = httpClient.getProxyConfiguration();
    HttpProxy proxy = AutoProxy.httppac;
    if(proxy != null) proxyConfig.getProxies().add(proxy);
	ClientUpgradeRequest request = new ClientUpgradeRequest();
	WebSocketClient client = new WebSocketClient(httpClient);
	client.setMaxIdleTimeout(0);	
		try { 
			httpClient.start();
			client.start();
			
			// This first connect is not awaited; connected becomes true only once the UID
			// handshake in SecureSocketClient completes.
			client.connect(wsc, URI.create(wsocketip), request);
			System.out.println("Connected to "+wsocketip);
		}
		catch (Exception e) {			
			e.printStackTrace();		
		}
		// reconnect whenever the connection is lost
		while(true) {
				try {
				Thread.sleep(5000);
				System.out.println(connected);
				if(!connected) {	
					// The host lookup is repeated while it keeps coming back empty.
					if(baseUrlMain.equals("")) baseUrlMain=CommonMethods.wsocketip(link);

					System.out.println(baseUrlMain);
					System.out.println(CommonMethods.pingHost(baseUrlMain));

					if(CommonMethods.pingHost(baseUrlMain)) {
					   wsocketip= (CommonMethods.checkSSL().equals("0") ? "ws://" : "wss://")+baseUrlMain+"/datalink/webSocketServer";  
					   // get() waits for the upgrade, so connected is set here only after a
					   // successful connect; failures land in the catch and are retried 5 s later.
					   client.connect(wsc, URI.create(wsocketip), request).get();
					System.out.println("Connected back to " +baseUrlMain);
					connected = true;
					}
				}
					
				
			}catch (Exception e) {
				// retried on the next cycle
			}
		}	
				
	}
}

package rtd;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

import org.eclipse.jetty.client.HttpProxy;

public class AutoProxy {

	static HttpProxy httppac;

	/** The system's HTTP proxy for the feed's link, if it has one. */
	static void getAutoProxy() {
		// Only the first HTTP proxy counts; a DIRECT or SOCKS answer leaves httppac as it was,
		// which may be null.
		for (Proxy proxy : ProxySelector.getDefault().select(URI.create("http://" + WebSocketAPI.link))) {
			if (proxy.type() == Proxy.Type.HTTP) {
				InetSocketAddress address = (InetSocketAddress) proxy.address();
				httppac = new HttpProxy(address.getHostString(), address.getPort());
				return;
			}
		}
	}
}

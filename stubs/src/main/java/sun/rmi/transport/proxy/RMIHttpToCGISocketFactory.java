// Stand-in for sun.rmi.transport.proxy.RMIHttpToCGISocketFactory, which Java 9 and later no longer
// have. It keeps the "indirect" connection mode working: RMI sockets go through the HTTP proxy
// named by http.proxyHost/http.proxyPort (HTTP CONNECT), or straight to the host when none is set.
package sun.rmi.transport.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class RMIHttpToCGISocketFactory extends RMISocketFactory {

	public Socket createSocket(String host, int port) throws IOException {
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost == null || proxyHost.length() == 0) return new Socket(host, port);
		Socket s = new Socket(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.getInteger("http.proxyPort", 80))));
		s.connect(InetSocketAddress.createUnresolved(host, port));
		return s;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port);
	}
}

/*
 * Answers a web-service request for products by raising a shared flag, then polls repeatedly until
 * freshly stamped product bytes arrive or the attempts run out.
 */
package reutil3;

import javax.jws.WebService;

import reutil.Util;

/**
 * comunicaciones con aplicación externa vía Web Services.
 */
@WebService(endpointInterface = "reutil3.ComExtI")
public class ComExt implements ComExtI {
	public static volatile boolean webQuiereProductos = false;
	public static volatile byte[] productos = null;
	public static volatile long tActProductos = 0;

	@Override
	public String getProductos() {
		webQuiereProductos = true;
		for (int i = 0; i < 1000; i++) {
			Util.pausa(500);
			// Only bytes stamped within the last 10000 ms count as fresh; older ones keep the loop
			// waiting.
			if (tActProductos > System.currentTimeMillis() - 10000)
				return new String(productos);
		}
		return "error: time-out";
	}
}

/*
 * Serializable guide setting pairing a price mode with a report layout.
 */
package facturacion.ent;

import java.io.Serializable;

public class GuideConfig implements Serializable {
	public int priceMode;
	public GuideLayout reportSettings;
}

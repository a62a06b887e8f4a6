/*
 * previewZoom is static, so one value is shared by every instance and is not written when an
 * instance is serialized.
 */
package facturacion.ent;

import java.io.Serializable;

public class PrintPreferences implements Serializable {
	public static int previewZoom;
}

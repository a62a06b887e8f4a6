package facturacion.ent;

import java.io.Serializable;

public class PlaceType extends DeliveryPlace2 implements Serializable {
	public String name = "";

	/** The type picker (DeliveryPlaceDialog) lists them by name. */
	public String toString() {
		return name;
	}
}

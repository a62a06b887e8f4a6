package facturacion.ent;

import java.io.Serializable;

public class ShippingAddress implements Serializable {
	public int active;
	public int communeId;
	public String communeName = "";
	public int id;
	public String name = "";
	public String regionName = "";
	public int stored;
	public String street = "";

	/** Starts the shipping address as a copy of a (billing) address. */
	public void copyFrom(Address value) {
		street = value.address;
		communeId = value.communeId;
		communeName = value.communeName;
	}

	/** The place chosen in AddressSelectDialog (a DeliveryPlace, or null) as the address the sales note reads. */
	public static ShippingAddress of(Object chosen) {
		if (chosen == null) return null;
		DeliveryPlace place = (DeliveryPlace) chosen;
		ShippingAddress a = new ShippingAddress();
		a.id = place.id;
		a.name = place.name;
		a.street = place.address;
		a.communeId = place.comunaId;
		return a;
	}

	public void reset() {
		active = 0;
		communeId = 0;
		communeName = "";
		id = 0;
		name = "";
		regionName = "";
		stored = 0;
		street = "";
	}
}

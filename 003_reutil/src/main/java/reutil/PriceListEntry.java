package reutil;

import java.io.Serializable;

/**
 * Lista de precios que se exporta: su id, el código externo y si se envía el descuento (1) o no (0).
 */
public class PriceListEntry implements Serializable {
	public int id;
	public String code;
	public int sendDiscount;

	public PriceListEntry(int id, String code, int sendDiscount) {
		this.id = id;
		this.code = code;
		this.sendDiscount = sendDiscount;
	}
}

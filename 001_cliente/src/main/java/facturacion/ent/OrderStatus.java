package facturacion.ent;

import java.io.Serializable;

public class OrderStatus implements Serializable {
	/** A dispatch order's states (OrdenDespacho.Estado), by their code: Order.PENDING, then Order.STATUS_CLOSED (its end date set). */
	public static final String[] NAMES = {"Pendiente", "Terminada"};
}

/*
 * Serializable record of dates, state, reason and texts, with a Vector of PaymentRef whose payment
 * ids can be listed or searched.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Lista implements Serializable {
	public reutil.Fecha date;
	public int estadoId;
	public int id;
	public int motivoId;
	public String observations = "";
	public Vector paymentRefs = new Vector();
	public reutil.Fecha registerDate;
	public String registerTime = "";
	public String registerUser = "";
	public String title = "";

	/**
	 * Rebuilds the id list on every call; value is autoboxed to Integer for the match.
	 */
	public boolean containsPayment(int value) {
		return paymentIds().contains(value);
	}

	public Vector paymentIds() {
		Vector ids = new Vector();
		// Any element that is not a PaymentRef throws ClassCastException here.
		for (Object o : paymentRefs)
			ids.add(((PaymentRef) o).paymentId);
		return ids;
	}
}

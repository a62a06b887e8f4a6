package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DocumentData implements Serializable {
	public PaymentCondition condicionPago;
	public Object header;
	public Vector lines = new Vector();
	public PaymentCondition paymentCondition;
	public PaymentConditionDetail paymentConditionDetail;
	public PaymentCondition paymentTerm;
	public PaymentTermDetail paymentTermDetail;
	public Supplier2 supplier;
}

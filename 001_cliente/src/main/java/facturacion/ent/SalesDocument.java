/*
 * Serializable sales document header with a Vector of lines and a Totals object, plus who created
 * and deleted it, each with a Fecha date and a separate time string. Strings, the Vector and
 * Totals exist from creation, and only the dates start null.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SalesDocument implements Serializable {
	public int branchId;
	public int clientId;
	public int costCenterId;
	public String createdBy = "";
	public reutil.Fecha createdDate;
	public String createdTime = "";
	public String deletedBy = "";
	public reutil.Fecha deletedDate;
	public String deletedTime = "";
	public String dispatchTo = "";
	public int docType;
	public reutil.Fecha dueDate;
	public String freeText = "";
	public String guides = "";
	public int id;
	public reutil.Fecha issueDate;
	public Vector lines = new Vector();
	public int nullified;
	public int number;
	public String paymentTerms = "";
	public String quotation = "";
	public int removalType;
	public int sellerId;
	public int supplierId;
	public Totals totals = new Totals();
}

/*
 * Serializable guide header: client, number, issue date, annulled flag, order references and
 * observations.
 */
package facturacion.ent;

import java.io.Serializable;

public class GuideRecord implements Serializable {
	public int annulled;
	public int clientId;
	public reutil.Fecha issueDate;
	public int number;
	public String observation = "";
	public String purchaseOrder = "";
	public String workDetail = "";
	public String workOrder = "";
}

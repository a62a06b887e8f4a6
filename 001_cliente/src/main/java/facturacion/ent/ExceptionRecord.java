/*
 * Serializable exception rule over a date span, with vectors of branches, users and document
 * types, and an integer mode for the branch and user lists.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ExceptionRecord implements Serializable {
	public Vector branches = new Vector();
	public int branchesMode;
	public Vector documentTypes = new Vector();
	public reutil.Fecha fromDate;
	public int id;
	public reutil.Fecha toDate;
	public Vector users = new Vector();
	public int usersMode;
}

/*
 * Review outcome of a document: a status with reviewer, review time and observation texts. The
 * constants share values, so APPROVED equals AUTHORIZE (1), REJECT equals REJECTED (3), and all
 * three pending names are 2.
 */
package facturacion.ent;

import java.io.Serializable;

public class DocumentKind implements Serializable {
	public static final int APPROVED = 1;
	public static final int AUTHORIZE = 1;
	public static final int NO_RESPONSE = 2;
	public static final int PENDING = 2;
	public static final int PENDING_APPROVAL = 2;
	public static final int REJECT = 3;
	public static final int REJECTED = 3;
	public String observation = "";
	public String reviewedAt = "";
	public String reviewer = "";
	public int status;
}

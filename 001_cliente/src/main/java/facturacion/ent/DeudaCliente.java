/*
 * Serializable client debt holding two Vectors. The four date getters each call extreme with a
 * different flag pair, which scans documents for the earliest or latest due date or issue date.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DeudaCliente implements Serializable {
	public int clientId;
	public Vector debts = new Vector();
	public Vector documents = new Vector();

	public reutil.Fecha getNewestDueDate() {
		return extreme(false, true);
	}

	public reutil.Fecha getNewestIssueDate() {
		return extreme(false, false);
	}

	public reutil.Fecha getOldestDueDate() {
		return extreme(true, true);
	}

	public reutil.Fecha getOldestIssueDate() {
		return extreme(true, false);
	}

	/** The oldest or newest due (or issue) date of the documents; null when none has one. */
	private reutil.Fecha extreme(boolean oldest, boolean due) {
		reutil.Fecha r = null;
		for (Object o : documents) {
			// Every element of documents must be a DebtItem; debts is not read here.
			reutil.Fecha f = due ? ((DebtItem) o).dueDate : ((DebtItem) o).issueDate;
			// The result of (f < r) is compared with oldest, so a tie keeps the later element when
			// the newest date is asked for, and the earlier one when the oldest is.
			if (f != null && (r == null || (f.compareTo(r) < 0) == oldest)) r = f;
		}
		return r;
	}
}

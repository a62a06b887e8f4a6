package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DeudaCliente implements Serializable {
	public int clientId;
	public Vector debts = new Vector();
	public Vector documents = new Vector();

	public reutil.Fecha getNewestDueDate() {
		return null;
	}

	public reutil.Fecha getNewestIssueDate() {
		return null;
	}

	public reutil.Fecha getOldestDueDate() {
		return null;
	}

	public reutil.Fecha getOldestIssueDate() {
		return null;
	}
}

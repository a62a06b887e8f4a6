/*
 * Serializable record of equipment received for service, with reception and delivery document
 * types and numbers, dates, technician, state, and a history vector of Movimiento entries. Several
 * fields come in English/Spanish pairs (equipmentId/equipoId, technicianId/tecnicoId,
 * receiptDate/fechaRecepcion) that nothing here keeps equal.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class IngresoEquipo implements Serializable {
	public int branchId;
	public int clientId;
	public int deliveryDocNumber;
	public int deliveryDocType;
	public int equipmentId;
	public int equipoId;
	public int estadoId;
	public reutil.Fecha fechaRecepcion;
	public int folioEntrega;
	public int folioRecepcion;
	public Vector history = new Vector();
	public int lastStateId;
	public Vector movimientos = new Vector();
	public String notes = "";
	public int number;
	public reutil.Fecha receiptDate;
	public int receptionDocNumber;
	public int receptionDocType;
	public int state;
	public int technicianId;
	public int tecnicoId;
	public int tipoEntrega;
	public int tipoRecepcion;
	public int tpmh;

	public Movimiento findHistoryEntry(int value) {
		// Linear scan of history by Movimiento.item: it returns the first match or null, and it
		// needs history to hold only Movimiento objects.
		for (Object o : history)
			if (((Movimiento) o).item == value) return (Movimiento) o;
		return null;
	}
}

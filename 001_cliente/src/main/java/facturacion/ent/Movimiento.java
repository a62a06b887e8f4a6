package facturacion.ent;

import java.io.Serializable;

public class Movimiento implements Serializable {
	public String comment = "";
	public reutil.Fecha date;
	public int equipmentId;
	public int estadoId;
	public int intakeNumber;
	public int item;
	public int stateId;

	public void copy() {
	}
}

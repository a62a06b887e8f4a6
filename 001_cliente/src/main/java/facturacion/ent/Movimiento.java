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

	public Movimiento copy() {
		Movimiento c = new Movimiento();
		c.comment = comment;
		c.date = date;
		c.equipmentId = equipmentId;
		c.estadoId = estadoId;
		c.intakeNumber = intakeNumber;
		c.item = item;
		c.stateId = stateId;
		return c;
	}
}

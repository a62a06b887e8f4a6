/*
 * Serializable record of a date, comment, ids and states. copy makes an independent deep copy
 * through a serialization round trip.
 */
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
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			// reutil.Fecha has to be serializable for this to succeed; otherwise the write throws.
			return (Movimiento) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			// Any stream or class error comes back as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}

/*
 * Serializable detail record that ties a quantity to a document line and to a reception line; the
 * room is held twice, as habitacion/idHabitacion and as roomName/roomId.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Detalle implements Serializable {
	public int documentLine;
	public long documentNumber;
	public int documentType;
	public String habitacion = "";
	public int idHabitacion;
	public String kind = "";
	public BigDecimal quantity = BigDecimal.ZERO;
	public int receiptId;
	public int receptionLine;
	public int receptionNumber;
	public int receptionType;
	public int roomId;
	public String roomName = "";
	public int sequence;
	public String source = "";
	public int tipo;
}

/*
 * Serializable deposit record; monto is a boxed Long, so it stays null until it is set.
 */
package facturacion.ent;

import java.io.Serializable;

public class Deposito implements Serializable {
	public reutil.Fecha fecha;
	public int id;
	public int idBanco;
	public Long monto;
	public String sucursal = "";
}

/*
 * Serializable record of an id, state, counter and rectification code, with three reutil.Fecha
 * dates that stay null until set.
 */
package facturacion.ent;

import java.io.Serializable;

public class LibroVenta implements Serializable {
	public String codAutRectificacion = "";
	public int contador;
	public int estado;
	public reutil.Fecha fecha;
	public reutil.Fecha fechaFin;
	public reutil.Fecha fechaInicio;
	public int id;
}

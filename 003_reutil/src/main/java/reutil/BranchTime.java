package reutil;

import java.io.Serializable;

/**
 * Hora de una sucursal; hora null es que la sucursal no tiene hora.
 */
public class BranchTime implements Serializable {
	public int idSucursal;
	public Hora hora;

	public BranchTime(int idSucursal, Hora hora) {
		this.idSucursal = idSucursal;
		this.hora = hora;
	}
}

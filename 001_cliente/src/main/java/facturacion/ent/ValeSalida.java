/*
 * Holds a stock exit voucher's header and its VoucherDetail lines in one Vector that the detail
 * methods edit by index. tituloFijo reads the bloqueo text to tell whether the title is fixed.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ValeSalida implements Serializable {
	public String bloqueo = "";
	public reutil.Fecha date;
	public int detailCount;
	/**
	 * getDetails and getDetalles return this same Vector, so edits through them change the
	 * voucher.
	 */
	public Vector details = new Vector();
	public String docEliminado = "";
	public int estado;
	public String fechaRegistro = "";
	public String fechaUltRevision = "";
	public long id;
	public int idBodeguero;
	public int idDocCliente;
	public int idDocProveedor;
	public int idQuienRetira;
	public int keeperId;
	public int numRevision;
	public int numero;
	public String observaciones = "";
	public int pickerId;
	public String pickerUnit = "";
	public String titulo = "";
	public int ultimaRevision;
	public long uniqueKey;
	public String usuario = "";

	public void addDetail(VoucherDetail value) {
		details.add(value);
	}

	/**
	 * Same removal by position as removeDetail; an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void eliminarDetalle(int value) {
		details.remove(value);
	}

	public Vector getDetails() {
		return details;
	}

	public Vector getDetalles() {
		return details;
	}

	public void removeDetail(int value) {
		details.remove(value);
	}

	public void setDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}

	/** A voucher locked by the document that made it (bloqueo) keeps its title. */
	public boolean tituloFijo() {
		// bloqueo starts as an empty string, so a new voucher's title is not fixed until bloqueo
		// gets text.
		return bloqueo.length() != 0;
	}
}

/*
 * Holds a stock entry voucher's header and its VoucherDetail lines in one Vector. The detail
 * methods add, remove and replace lines by index. recalcular sums the line totals through
 * VoucherDetail.recalculate.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class ValeEntrada implements Serializable {
	public int associatedDocId;
	public int associatedDocNumber;
	public int bodegueroId;
	public int creditNoteId;
	public int detailCount;
	public String docRelacionadoEliminado = "";
	public int estado;
	public reutil.Fecha fecha;
	public String fechaRegistro = "";
	public String fechaUltimaRevision = "";
	public long id;
	public int idBodeguero;
	public int idDocCliente;
	public int idDocProveedor;
	public int idReceptor;
	public int invoiceId;
	public int lastRevision;
	/**
	 * getDetails, getDetalles and getLines all return this same Vector, so changes made through
	 * any of them show in the voucher.
	 */
	public Vector lines = new Vector();
	public String note = "";
	public String notes = "";
	public int numero;
	public String observaciones = "";
	public int origenId;
	public int receptorId;
	public int requisicionId;
	public int revision;
	public long serie;
	public int status;
	public String titulo = "";
	public BigDecimal total = BigDecimal.ZERO;
	public String usuario = "";

	public void agregarDetalle(VoucherDetail value) {
		lines.add(value);
	}

	/**
	 * Removes by position and shifts later lines down; an index outside 0 to size-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void eliminarDetalle(int value) {
		lines.remove(value);
	}

	/** A voucher made from another document's entry (origenId) keeps that document's title. */
	public boolean esTituloFijo() {
		return origenId != 0;
	}

	public Vector getDetails() {
		return lines;
	}

	public Vector getDetalles() {
		return lines;
	}

	public Vector getLines() {
		return lines;
	}

	/**
	 * Also rewrites each line's total and precioUnitario; an empty list leaves the total at zero.
	 */
	public void recalcular() {
		total = VoucherDetail.recalculate(lines);
	}

	/**
	 * a0 takes the place of the line at index a1, so the number of lines stays the same.
	 */
	public void reemplazarDetalle(VoucherDetail a0, int a1) {
		lines.set(a1, a0);
	}
}

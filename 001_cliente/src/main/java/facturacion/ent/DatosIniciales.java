/*
 * Serializable bundle of a window's starting data: two Warehouse references, two PaperLayout
 * settings, a PrintSettings2 format and int flags for code display and entry.
 */
package facturacion.ent;

import java.io.Serializable;

public class DatosIniciales implements Serializable {
	public Warehouse bodega;
	public int codeEntry;
	public Warehouse defaultWarehouse;
	public PaperLayout formatoImpresion;
	public int mostrarCodigo;
	public PrintSettings2 printFormat;
	public PaperLayout printSettings;
	public int useProductCode;
}

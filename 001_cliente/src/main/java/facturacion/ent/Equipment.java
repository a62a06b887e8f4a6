/*
 * Serializable equipment record with client, branch, brand and model ids; brand, model and serial
 * appear under parallel field names.
 */
package facturacion.ent;

import java.io.Serializable;

public class Equipment implements Serializable {
	public int branchId;
	public int brandId;
	public int clientId;
	public int id;
	public int marcaId;
	public int modelId;
	public int modeloId;
	public String numeroSerie = "";
	public String serial = "";
	public String serialNumber = "";
}

/*
 * Serializable cost centre with code and name in two spellings each, a description, a status and
 * an esHoja flag.
 */
package facturacion.ent;

import java.io.Serializable;

public class CentroCosto implements Serializable {
	public String code = "";
	public String codigo = "";
	public String description = "";
	public int esHoja;
	public int id;
	public String nombre = "";
	public int status;
}

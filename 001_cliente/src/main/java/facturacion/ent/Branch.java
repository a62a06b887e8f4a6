/*
 * Serializable branch record: code, name, title, address, commune id, header and extra texts, and
 * three reutil.Fecha dates.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Branch implements Serializable {
	public String address = "";
	public String code = "";
	public int comunaId;
	public reutil.Fecha dateLimit;
	public String extraText = "";
	public reutil.Fecha fechaControl;
	public reutil.Fecha formatVersion;
	public String headerText = "";
	public int id;
	public String name = "";
	public String title = "";
}

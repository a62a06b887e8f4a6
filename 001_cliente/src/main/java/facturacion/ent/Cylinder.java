package facturacion.ent;

import java.io.Serializable;

public class Cylinder implements Serializable {
	public int id;
	public java.math.BigDecimal measure = java.math.BigDecimal.ZERO;
	public int status;
	public Integer teeth;
	public String z = "";
}

/*
 * Serializable record of a mandante. Contact, address, tax and billing data are strings that start
 * empty. Four BigDecimal amounts start at zero, and ints hold ids and flags. Branches is an
 * untyped Vector that starts empty.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Mandante implements Serializable {
	public String activity = "";
	public String address = "";
	public Vector branches = new Vector();
	public String businessName = "";
	public String celular = "";
	public String city = "";
	public String code = "";
	/**
	 * Each of the four amounts (comision, flete, grua, publicidad) has its own condicion text
	 * field.
	 */
	public BigDecimal comision = BigDecimal.ZERO;
	public int comunaId;
	public String condicionComision = "";
	public String condicionFlete = "";
	public String condicionGrua = "";
	public String condicionPublicidad = "";
	public String contacto = "";
	public String email = "";
	public String emailIntercambio = "";
	public String emailPdf = "";
	public String fax = "";
	public BigDecimal flete = BigDecimal.ZERO;
	/**
	 * The Spanish and English pairs (fono1 and phone1, observaciones and notes, rut and taxId) are
	 * separate fields, and nothing here keeps them equal.
	 */
	public String fono1 = "";
	public String fono2 = "";
	public String giro = "";
	public BigDecimal grua = BigDecimal.ZERO;
	public int id;
	public int inactivo;
	public int incluirPdf;
	public String name = "";
	public String notes = "";
	public String observaciones = "";
	public String phone1 = "";
	public String phone2 = "";
	public BigDecimal publicidad = BigDecimal.ZERO;
	public String rut = "";
	public String shortName = "";
	public String taxId = "";
	public int tipoFacturador;
	public int vendedorId;
}

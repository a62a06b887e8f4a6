/*
 * Serializable seller record: code, names and notes, pay components as ints, and discount limits,
 * margins and commission as BigDecimal values starting at zero, plus a Vector of details. The
 * constructor makes its six Employee fields share one instance, so a change made through person is
 * seen through employee, datos and the rest.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Seller implements Serializable {
	public String abreviatura = "";
	public int baseSalary;
	public BigDecimal cashDiscountLimit = BigDecimal.ZERO;
	public String code = "";
	public int colationBonus;
	public BigDecimal commission = BigDecimal.ZERO;
	public int commissionListId;
	public BigDecimal commissionPercent = BigDecimal.ZERO;
	public BigDecimal creditDiscountLimit = BigDecimal.ZERO;
	public Employee datos;
	public Vector details = new Vector();
	public Employee employee;
	public int id;
	public BigDecimal margenContado = BigDecimal.ZERO;
	public BigDecimal margenCredito = BigDecimal.ZERO;
	public BigDecimal maxCashDiscount = BigDecimal.ZERO;
	public BigDecimal maxCreditDiscount = BigDecimal.ZERO;
	public String name = "";
	public String note = "";
	public String observations = "";
	public int otherBonus;
	public Employee party;
	public Employee person;
	public Employee persona;
	public String printName = "";
	public String printNote = "";
	public String sellerRef = "";
	public String shortName = "";
	public String signatureRole = "";
	public String title = "";
	public int transportBonus;
	public Employee user;

	/** Its employee, under each name the windows read it by: one record, as the server's seller has. */
	public Seller() {
		// The chained assignment points all six fields at one Employee; assigning a new object to
		// any one field ends the sharing for that field only.
		employee = person = persona = party = datos = user = new Employee();
	}
}

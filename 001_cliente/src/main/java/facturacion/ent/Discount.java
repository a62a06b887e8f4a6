package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Discount implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public String code = "";
	public int codigoSii;
	public int credit;
	public int daCredito;
	public int fiscalCredit;
	public int kind;
	public int manualAmount;
	public BigDecimal monto = BigDecimal.ZERO;
	public String name = "";
	public String nombre = "";
	public BigDecimal rate = BigDecimal.ZERO;
	public int siiCode;
	public BigDecimal tasa = BigDecimal.ZERO;
	public int tipo;
	public int type;

	public Discount() {
	}

	public Discount(Tax a0) {
		if (a0 == null) return;
		code = a0.code;
		fiscalCredit = a0.fiscalCredit;
		kind = a0.kind;
		name = a0.name;
		nombre = a0.nombre;
		rate = a0.rate;
		tipo = a0.tipo;
		type = a0.type;
	}

	public void copy() {
	}
}

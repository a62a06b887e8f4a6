package reutil;

import java.io.Serializable;

/**
 * RUT leído de un texto como "12.345.678-5": mantisa y dígito verificador.
 */
public class TaxId implements Serializable {
	public int mantisa;
	public String dv;

	public static TaxId parse(String rut) {
		rut=rut.replace(".","").trim();
		TaxId t=new TaxId();
		t.mantisa=Integer.parseInt(rut.substring(0,rut.indexOf('-')));
		t.dv=rut.substring(rut.indexOf('-')+1).toUpperCase();
		return t;
	}
}

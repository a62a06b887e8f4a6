package facturacion.ent;

import java.io.Serializable;

public class Anulacion implements Serializable {
	public int code;
	public reutil.Fecha date;
	public String docType = "";
	public String docTypeCode = "";
	public String documentCode = "";
	public String folio = "";
	public String number = "";
	public int numero;
	public String reason = "";
	public int tipo;
	public String type = "";

	public static int countWithType(java.util.Vector value, String type) {
		int n = 0;
		for (Object o : value)
			if (((Anulacion) o).type.equals(type)) n++;
		return n;
	}
}

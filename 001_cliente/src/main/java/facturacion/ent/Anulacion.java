package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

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

	public static int countWithType(Vector references, String type) {
		int n = 0;
		for (Object o : references)
			if (type.equals(((Anulacion) o).type)) n++;
		return n;
	}
}

package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class CreditNote implements Serializable {
	public int accountId;
	public BigDecimal amount = BigDecimal.ZERO;
	public BigDecimal balance = BigDecimal.ZERO;
	public int branchCode;
	public int branchId;
	public int clientId;
	public int codigo;
	public reutil.Fecha date;
	public int detailIndex;
	public int docId;
	public int docType;
	public int documentId;
	public int documentType;
	public int folio;
	public int id;
	public String idDoc = "";
	public int idSupplier;
	public reutil.Fecha issueDate;
	public long key;
	public int kind;
	public long number;
	public long numero;
	public int originId;
	public String ownerCode = "";
	public int proveedor;
	public int providerId;
	public int purchaseNumber;
	public int recordIndex;
	public String rut = "";
	public int salesNumber;
	public int serie;
	public String series = "";
	public int state;
	public int status;
	public String supplier = "";
	public int supplierId;
	public BigDecimal total = BigDecimal.ZERO;
	public int type;
	public BigDecimal used = BigDecimal.ZERO;

	public CreditNote() {
	}

	/** The type also as documentType, the name the windows that open the document read (ReceiptDialog: a work order's or sales note's). */
	public CreditNote(int a0, int a1) {
		number = a0;
		type = documentType = a1;
	}

	public CreditNote(int a0, long a1, int a2) {
		id = a0;
		number = a1;
		type = documentType = a2;
	}

	public CreditNote(long a0, int a1) {
		number = a0;
		type = documentType = a1;
	}

	public static boolean contains(int number, int type, Vector list) {
		for (int i = 0; i < list.size(); i++) {
			CreditNote key = (CreditNote) list.get(i);
			if (key.number == number && key.type == type) return true;
		}
		return false;
	}

	public static boolean contains(long number, int type, Vector list) {
		for (int i = 0; i < list.size(); i++) {
			CreditNote key = (CreditNote) list.get(i);
			if (key.number == number && key.type == type) return true;
		}
		return false;
	}

	/** Las claves de la lista que son del tipo dado (p.ej. las notas de venta entre los documentos relacionados). */
	public static Vector filterByType(Vector list, int type) {
		Vector out = new Vector();
		for (Object o : list)
			if (o instanceof CreditNote && ((CreditNote) o).type == type) out.add(o);
		return out;
	}

	/** The keys as text, e.g. "FAC 120, NC 33" (type prefix and number). */
	public static String describe(Vector value) {
		String s = "";
		for (Object o : value)
			s += (s.length() == 0 ? "" : ", ") + DocumentTypes.abreviatura(((CreditNote) o).type) + " " + ((CreditNote) o).number;
		return s;
	}

	/** The key of that number and type in the list, or null. */
	public static Object find(Vector a0, int a1, int a2) {
		for (Object o : a0)
			if (((CreditNote) o).number == a1 && ((CreditNote) o).type == a2) return o;
		return null;
	}

	public static boolean sameKey(String a0, String a1) {
		return a0.equals(a1);
	}
}

package facturacion.ent;

import java.io.Serializable;

/** A cash box of the company: the main one (Caja, type 1) or the petty cash (Caja Chica, type 2). */
public class CashBox implements Serializable {
	public static final int MAIN = 1;
	public static final int SMALL = 2;

	public int id;
	public int type;
}

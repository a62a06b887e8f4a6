/*
 * Serializable bank account record: bank id, id, number and type, plus a selection-mode constant
 * of 0.
 */
package facturacion.ent;

import java.io.Serializable;

public class CuentaBanco implements Serializable {
	public static final int MODO_SELECCION = 0;
	public int bancoId;
	public int id;
	public int numero;
	public int tipo;
}

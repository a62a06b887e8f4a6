package facturacion.ent;

import java.io.Serializable;

public class Empleado implements Serializable {
	public static final int MODO_SELECCION = 1;
	public int id;
	public String nombre = "";
}

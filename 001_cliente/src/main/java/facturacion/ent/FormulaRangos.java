package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class FormulaRangos implements Serializable {
	public int id;
	public Vector listaRangos = new Vector();
	public String nombre = "";

	public void agregarRango(Rango value) {
	}

	public void ordenarRangos() {
	}
}

package reutil;

import java.awt.Dimension;
import java.util.Vector;

public interface Mantenible {
	
	/**
	 * Mode values start at 1, so a zero int matches none of them.
	 */
	public final static int NINGUNO = 1;
	public final static int CONSULTANDO = 2;
	public final static int AGREGANDO = 3;
	public final static int MODIFICANDO = 4;

	public String getNombre();
	public Dimension getPorteVObt();
	public Vector getTodos()  throws Exception;
	  // puede no ser un objeto del mismo tipo, es más, puede ser una claveSelector para que lo busque, pero después lo tiene que
	  // convertir cuanto tenga que volver a grabar
	  // por eso devuelve Object
	public Object get(Object clave)  throws Exception;

	/**
	 * Each implementer decides whether lookups match by prefix.
	 */
	public boolean seBuscaPorPrefijo();  // tiene que decidir cada uno.
	public boolean conAgregarEnVObt(); // si se muestra agregar en la caja para obtener
	public int getIDPermisoAgregar();
}

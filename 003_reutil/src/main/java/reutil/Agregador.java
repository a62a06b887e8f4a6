package reutil;

import javax.swing.JDialog;

// Delega la inserción en la implementación registrada con usarEste.
public class Agregador {
	private static AgregadorI implementacion=null;
	
	public static void usarEste(AgregadorI a) { implementacion=a; }	
	
	public static Object agregar(JDialog padre, Mantenible m) { return implementacion.agregar(padre,m); }	
	
}

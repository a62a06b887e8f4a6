/*
 * Named list of DatoGrafico points that the line chart uses as one series. clone builds a new list
 * holding each point's clon, so the copy shares no points with the original, while clon swallows
 * any failure and returns null.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public final class GrupoDatosGrafico implements Serializable, Cloneable {
	public Vector<DatoGrafico> datos;
	public String nombre;
	public GrupoDatosGrafico() {
		reset();
	}
	public GrupoDatosGrafico(String nombre) {
		reset();
		this.nombre = nombre;
	}	
	public void reset() {
		datos = new Vector<DatoGrafico>();
	}
	public void agregarDato(DatoGrafico dato) {
		datos.add(dato);
	}	
	public GrupoDatosGrafico clon() {
		try {return (GrupoDatosGrafico)clone();} catch(Exception e) {};
		return null;
	}	
	@Override
	public Object clone() throws CloneNotSupportedException {
		GrupoDatosGrafico resp = (GrupoDatosGrafico)super.clone();
		resp.datos = new Vector <DatoGrafico> ();
		for(int i=0;i<datos.size();i++) {
			resp.datos.add(datos.get(i).clon());
		}
		return resp; 
	}	
}

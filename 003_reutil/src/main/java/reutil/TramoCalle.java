/*
 * Holds a street segment: a Calle between two Interseccion ends, with a direction value for each
 * end. reset fills every reference with a new empty object.
 */
package reutil;

import java.io.Serializable;

public class TramoCalle implements Serializable {
	public Calle calle;
	public int nItem;
	public Interseccion intDesde;
	public Interseccion intHasta;
	public int sentidoDesde,sentidoHasta;
	
	public TramoCalle() {
		reset();
	}
	
	public void reset(){
		calle=new Calle();
		nItem=0;
		intDesde=new Interseccion();
		intHasta=new Interseccion();
		sentidoHasta=0;
		sentidoDesde=0;
	}
	
	public void validar(){
		calle.validar();
		intDesde.validar();
		intHasta.validar();
	}
	
}

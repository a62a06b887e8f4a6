/*
 * Holds an id, tax id and name for another company; validar runs both text fields through
 * Util.formatear and stores the results back.
 */
package reutil;

import java.io.Serializable;

public class OtraEmpresa implements Serializable{
	public int id;
	public String rut,nombre;

	public OtraEmpresa(){
		reset();
	}
	
	public void reset(){
		id=0;
		rut=nombre="";
	}
	
	public String toString(){
		return nombre;
	}
	
	public void validar()throws CException{
		rut=Util.formatear(rut);
		nombre=Util.formatear(nombre);
	}
}

/*
 * Serializable record that ties a name to an entity id; every constructor calls reset first, so
 * fields not given end as zero or empty.
 */
package reutil;

import java.io.Serializable;

public class Alias implements Serializable {

	public int id, idEntidad;
    public String nombre;
	
	public Alias() { reset(); }
	
	public Alias(int idEntidad, String nombre) {
		reset(); this.idEntidad = idEntidad; this.nombre = nombre;
    }
	
	public void reset() {
		id = 0; idEntidad=0; nombre="";
	}
	
	/**
	 * Accepts any state and throws nothing.
	 */
	public void validar() {}
	
}

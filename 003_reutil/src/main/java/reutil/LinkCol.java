/*
 * Pairs a direccion string with the names of extra columns; the single-name constructor wraps that
 * name in a new one-element vector.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class LinkCol implements Serializable {
	public String direccion = "";
	public Vector<String> nomColsExtra = new Vector<String>();
	
	public LinkCol(String direccion, Vector<String> nomColsExtra) {
		this.direccion = direccion;
		this.nomColsExtra = nomColsExtra;
	}
	public LinkCol(String direccion, String nomColExtra) {
		this.direccion = direccion;
		nomColsExtra = new Vector<String>();
		nomColsExtra.add(nomColExtra);
	}
}

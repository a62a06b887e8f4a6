/*
 * Serializable holder of a number and two strings, reset to zero and empty.
 */
package reutil;

import java.io.Serializable;

public class CEImp implements Serializable {

    public int numero;
    
	public String ce,comandos;
	
	public CEImp() { reset(); }
	
	public void reset() {
		numero=0; ce=""; comandos="";
	}
	
}

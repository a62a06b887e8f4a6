/*
 * Pairs a string with a Fecha. The date is null after reset, so toString prints the text followed
 * by "(null)" until a date is set.
 */
package reutil;

import java.io.Serializable;

public final class ParStringFecha implements Serializable{
	public String s;
	public Fecha f;

	public ParStringFecha(){
		reset();
	}
	public ParStringFecha(String s,Fecha f){
		reset();
		this.s=s;
		this.f=f;
	}
	public void reset(){
		s="";
		f=null;
	}
	
	public String toString(){
		return s+"("+f+")";
	}
	public void validar(){
	}
}

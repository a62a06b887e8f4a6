/*
 * Holds integer display options for reports, sets them to defaults on construction, and copies
 * them through a shallow clone.
 */
package reutil;

import java.io.Serializable;

public class OpcionesInf implements Serializable,Cloneable{
	
	
	public int porteLetra;
	public int usarLogo;
	public int nDecMinVistosCant;
	public int nDecMinVistosPrec;
	public int alinearCeldasADerecha;
	public int intercalarTonalidades;
	public int cabecerasBlancas;
	public int fondoCabeceras;
	

	public OpcionesInf(){
		reset();
	}	
	
	public void reset(){
		porteLetra=0;
		usarLogo=0;
		nDecMinVistosCant=0;
		nDecMinVistosPrec=0;
		alinearCeldasADerecha=0;
		intercalarTonalidades=0;
		cabecerasBlancas=0;
		// Header background is the only option whose default is nonzero.
		fondoCabeceras=1;
	}	

	/**
	 * Gives callers a typed copy without a checked exception, returning null if clone throws.
	 */
	public OpcionesInf clon(){
		try{
			return(OpcionesInf)clone();
		}
		catch(Exception e){
			return null;
		}
	}
	
	public Object clone()throws CloneNotSupportedException{
		return super.clone();
	}
}

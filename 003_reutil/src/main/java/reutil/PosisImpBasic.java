/*
 * Print layout settings whose size and offset fields hold millimeters until convertir turns them
 * in place into 1/72-inch points. A second call would convert values that are already points.
 */
package reutil;

import java.io.Serializable;

public class PosisImpBasic implements Serializable{
	public String tipoLetra;
	public int orientacionH;
	public int enMayusculas;
	public int conVendedor;
	public int conRutCliente;
	public int porteX,porteY;
	public int ajusteX,ajusteY;

	public PosisImpBasic(){
		reset();
	}	
	
	public void reset(){
		tipoLetra="";
		orientacionH=0;
		enMayusculas=0;
		conVendedor=0;
		conRutCliente=0;
		porteX=porteY=0;
		ajusteX=ajusteY=0;
	}

	public void convertir(){
		porteX=get(porteX);
		porteY=get(porteY);
		// Offsets use the same factor but leave 0 as 0, so 10 mm becomes 7200/254 = 28.
		ajusteX=ajusteX*720/254;
		ajusteY=ajusteY*720/254;
	}

	// milímetros a puntos de 1/72 de pulgada; 0 se toma como 3000
	public static int get(int mm){
		if(mm==0) return 3000;
		return mm*720/254;
	}
}

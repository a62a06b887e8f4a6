/*
 * Stores a paper size in whole units and turns it into a java.awt.print.Paper whose imageable area
 * covers the whole sheet with no margins.
 */
package reutil;

import java.awt.print.Paper;
import java.io.Serializable;

public class Papel implements Serializable{
	public int ancho,alto;
	public boolean cruzado;

	public Papel(){
		reset();
	}
	public Papel(int ancho,int alto){
		reset();
		this.ancho=ancho;
		this.alto=alto;
	}
	public Papel(int ancho,int alto,boolean cruzado){
		reset();
		this.ancho=ancho;
		this.alto=alto;
		this.cruzado=cruzado;
	}

	public void reset(){
		ancho=alto=0;
		cruzado=false;
	}

	public Paper getPaper(){
		Paper p=new Paper();
		// Paper measures in 1/72-inch points, so ancho and alto are taken as points.
		p.setSize(ancho*1.0,alto*1.0);
		p.setImageableArea(0.0,0.0,ancho*1.0,alto*1.0);
		return p;
	}
}

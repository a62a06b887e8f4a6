/*
 * A printer profile: system name, control-code sets, form-feed flag, driver mode, font and
 * position adjustments, with copying between profiles, deep cloning and lookup by id in a list.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public final class Impresora implements Serializable,Cloneable{
	
	public int id;
	public String nombre;
	public String nombreCompleto;	// nombre de la impresora tal como lo entrega el sistema
	public String descripcion;

	public String direccionUnica;
	public CodImp cod;
	public CodImp codLibros;
	public int ff;
			// 1: FormFeed al final del documento
	public String ruta;
	public int modoDriver;
	public String fuente;
	public int porteLetra;
	// aki comienzan los ajustes por puntos ...
	public int ajusteED;
	public int ajusteX;
	public int ajusteY;
	
	
	public Impresora(){
		reset();
	}
	
	public void reset(){
		id = 0;
		nombre = "";
		nombreCompleto="";
		descripcion = "";
		direccionUnica = "";
		cod = null;
		codLibros = null;
		ff = 0;
		ruta = "";
		modoDriver = 0;
		fuente="";
		porteLetra=0;
		ajusteED = 0;
		ajusteX = 0;
		ajusteY = 0;
	}

	/**
	 * Copies every field except descripcion and ff; cod and codLibros are assigned by reference,
	 * so both profiles then share the same CodImp objects.
	 */
	public void llenarCon(Impresora perfil){
		this.id = perfil.id;
		this.cod = perfil.cod;
		this.codLibros = perfil.codLibros;
		this.nombre = perfil.nombre;
		this.nombreCompleto = perfil.nombreCompleto;
		this.ruta = perfil.ruta;
		this.direccionUnica = perfil.direccionUnica;
		this.modoDriver = perfil.modoDriver;
		this.fuente = perfil.fuente;
		this.porteLetra = perfil.porteLetra;
		this.ajusteED = perfil.ajusteED;
		this.ajusteX = perfil.ajusteX;
		this.ajusteY = perfil.ajusteY;
	}

	public String toString(){
		return nombre;
	}

	public Impresora clon(){
		try{
			return (Impresora)clone();
		}catch(Exception ex){}
		return null;
	}


	/**
	 * Starts from a field-by-field copy, then gives the copy its own CodImp objects when they are
	 * set; clon() returns null if anything throws.
	 */
	public Object clone() throws CloneNotSupportedException{
		Impresora imp = (Impresora)super.clone();
		if(imp.cod!=null)imp.cod = this.cod.clon();
		if(imp.codLibros!=null)imp.codLibros = this.codLibros.clon();
		return imp;
	}

	/**
	 * Returns the first profile with that id, or null if none has it.
	 */
	public static Impresora getPorId(Vector<Impresora> imps,int id){
		for(Impresora imp: imps){
			if(imp.id==id)return imp;
		}
		return null;
	}
}

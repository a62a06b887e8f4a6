/*
 * Serializable message record with an origin and a destination user id, a topic, a numeric code,
 * three numeric parameters and two date/time pairs. validar normalises its text fields through
 * Util.formatear.
 */
package reutil;

import java.io.Serializable;

public class Mensaje implements Serializable {
	public final static int CONSULTA_DOC_V=1;
	public final static int CONSULTA_DOC_C=2;
	
	public int id;
	public Fecha fecha;
	public Hora hora;
	public String mensaje;
	public String idUsuarioOrig;
	public String idUsuarioDest;
	public String tema;
	public int idTema;
	public int codigo;
	public long param1;
	public int param2;
	public int param3;
	public Fecha fechaVisto;
	public Hora horaVisto;
	
	public Mensaje()
	{
		reset();
	}
	
	/**
	 * Unlike the no-argument constructor, this one and the next skip reset. Any field they do not
	 * set keeps the Java default, so tema and idUsuarioOrig stay null rather than empty, and the
	 * numbers stay zero.
	 */
	public Mensaje(String mensaje,	String idUsuarioDest)
	{
		this.mensaje=mensaje;
		this.idUsuarioDest=idUsuarioDest;
	}
	
	public Mensaje(String mensaje, String idUsuarioDest, int codigo, long param1, int param2, int param3)
	{
		this.mensaje=mensaje;
		this.idUsuarioDest=idUsuarioDest;
		this.codigo=codigo;
		this.param1=param1;
		this.param2=param2;
		this.param3=param3;
	}
	
	/**
	 * Returns every field to its empty state: mensaje and tema become empty strings, the user ids
	 * and the date/time fields become null, and the numbers become zero.
	 */
	public void reset() {
		id = 0;
		fecha = null;
		hora = null;
		mensaje = "";
		idUsuarioOrig = null;
		idUsuarioDest = null;
		tema = "";
		idTema = 0;
		codigo = 0;
		param1 = 0;
		param2 = 0;
		param3 = 0;
		fechaVisto = null;
		horaVisto = null;
	}
	
	
	public void completarIds()
	{
		
	}
	
	/**
	 * Runs tema, mensaje and both user ids through Util.formatear. With the parameterised
	 * constructors, tema and idUsuarioOrig reach it as null.
	 */
	public void validar() throws CException {
		tema=Util.formatear(tema);
		mensaje=Util.formatear(mensaje);
		
		idUsuarioOrig=Util.formatear(idUsuarioOrig);
		idUsuarioDest=Util.formatear(idUsuarioDest);
	}
}

/*
 * Serializable record of address, contact and setting fields, with Strings defaulting to empty and
 * numbers to zero.
 */
package reutil;

import java.io.Serializable;

public class Sucursal implements Serializable
{
	public int id=0;
	public int idPersona=0;
	public String direccion="";
	public int idComuna=0;
	public String direccionPostal="";
	public int idComunaPostal=0;

	public String fono1="";
	public String fono2="";
	public String fax="";
	public String celular="";
	public String email="";
	public String nombre="";
	public String giro="";
		
	public int esCM=0;
	public int codigoSII=0;
	public String codigo="";
	public String contacto="";
	public String comentario="";
	public int despachoAqui=0;
	public int facturacionAqui=0;
	public int compraAqui=0;
	public int idBodega=0;
	public int idBodegaDev=0;
	public int idListaUnica=0;
	public Hora horaConfFechaEmis=null;
	
	public int inactiva=0;

	/**
	 * Runs Util.formatear on every String field; the int fields and horaConfFechaEmis are left as
	 * they are.
	 */
	public void validar()
	{
		direccion=Util.formatear(direccion);
		direccionPostal=Util.formatear(direccionPostal);
		fono1=Util.formatear(fono1);
		fono2=Util.formatear(fono2);
		fax=Util.formatear(fax);
		celular=Util.formatear(celular);
		email=Util.formatear(email);
		nombre=Util.formatear(nombre);
		giro=Util.formatear(giro);
		codigo=Util.formatear(codigo);
		contacto=Util.formatear(contacto);
		comentario=Util.formatear(comentario);
	}
}

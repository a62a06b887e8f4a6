/*
 * Holds a company's data: identity, contact details, branches, economic activity codes, the
 * electronic invoice and receipt resolution numbers and dates, the contacts used in XML and
 * acceptance messages, and first-password settings. reset returns every field to its starting
 * value.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Empresa implements Serializable{
    public String rut,nombre,nombreCorto,direccion;
    public int idComuna;
    public String fono1,fono2,fax,celular,email;
    public int codigoSIISuc;
    public String giro,detalles;
    public int idBodega;
    public Vector<Sucursal> sucursales;
    public Vector<CodigoActEco> codigosActEco;
    public Fecha fechaResolFE;
    public long nResolFE;
    public Fecha fechaResolucionBoleta; // resolución de boleta electrónica
    public long nroResolucionBoleta;
    public String titularCertificado; // del certificado digital
    public String rutRepLegal,nombreContactoXML,fonoContactoXML,emailContactoXML;
    public String nombreContactoAcepCom,fonoContactoAcepCom,emailContactoAcepCom;
    public int idEmailFE;
    public int cache;
    public String primeraClave;
    public boolean exigirPrimeraClave;
    public int pais;
    public Empresa(){
        this.reset();
    }
    public void reset(){
        // rut starts out null, while every other text field starts as an empty string, so code
        // that reads rut must allow for null.
        this.rut=null;
        this.nombre="";
        this.nombreCorto="";
        this.direccion="";
        this.idComuna=0;
        this.fono1="";
        this.fono2="";
        this.fax="";
        this.celular="";
        this.email="";
        this.codigoSIISuc=0;
        // Each reset builds new empty vectors instead of clearing the old ones, so any code still
        // holding the old vector does not see the change.
        this.sucursales=new Vector<Sucursal>();
        this.codigosActEco=new Vector<CodigoActEco>();
        // The resolution dates start out null and their numbers start at 0.
        this.fechaResolFE=null;
        this.nResolFE=0;
        this.fechaResolucionBoleta=null;
        this.nroResolucionBoleta=0;
        this.titularCertificado="";
        this.rutRepLegal="";
        this.nombreContactoXML="";
        this.fonoContactoXML="";
        this.emailContactoXML="";
        this.nombreContactoAcepCom="";
        this.fonoContactoAcepCom="";
        this.emailContactoAcepCom="";
        this.idEmailFE=0;
        this.giro="";
        this.detalles="";
        this.idBodega=0;
        this.cache=0;
        this.primeraClave="";
        this.exigirPrimeraClave=false;
        this.pais=0;
    }
    public String toString(){
        // Returns only the name, for example when the object is listed.
        return this.nombre;
    }
}

/*
 * Holds one received email: subject, body, sender and recipient addresses, date and time from the
 * message, the time it was downloaded, the POP UID and its attachments. The dates start out null
 * and the attachment list starts out empty.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class EmailRecibido implements Serializable{
    public int id;
    public String tema,mensaje,emailRemitente,emailDestino;
    public Fecha fechaEmail;//fecha en el email
    public Hora horaEmail;//hora del email
    public FechaHora fhCarga;//fecha de descarga del servidor
    public String UID;//para recuperarlo del servidor POP.
    public Vector<Archivo> adjuntos;
    public EmailRecibido(){ reset(); }
    public void reset(){
        this.id=0;
        this.tema="";
        this.mensaje="";
        this.emailRemitente="";
        this.emailDestino="";
        this.fechaEmail=null;
        this.horaEmail=null;
        this.fhCarga=null;
        this.UID="";
        this.adjuntos=new Vector<Archivo>();
    }
    public void completarIds(){}
    /**
     * Passes each text field through Util.formatear and leaves the date and time fields and the
     * attachments unchanged.
     */
    public void validar(){
        tema=Util.formatear(tema);
        mensaje=Util.formatear(mensaje);
        emailRemitente=Util.formatear(emailRemitente);
        emailDestino=Util.formatear(emailDestino);
        UID=Util.formatear(UID);
    }
}

/*
 * Holds a label and its content as a pair of strings, with a copy method and a step that formats
 * both texts.
 */
package reutil;

import java.io.Serializable;

public class EtiqCont implements Serializable,Cloneable {
    public String etiqueta;
    public String contenido;
    public EtiqCont(){
        this.reset();
    }
    public EtiqCont(String etiqueta,String contenido){
        this.etiqueta=etiqueta;
        this.contenido=contenido;
    }
    public void reset(){
        this.etiqueta="";
        this.contenido="";
    }

    public Object clone()throws CloneNotSupportedException{
        // Shallow copy: the clone shares the same String objects, which is enough here because
        // strings cannot change.
        return super.clone();
    }

    public void validar()throws CException{
        // Both fields are replaced by their Util.formatear result.
        this.etiqueta=Util.formatear(this.etiqueta);
        this.contenido=Util.formatear(this.contenido);
    }
}

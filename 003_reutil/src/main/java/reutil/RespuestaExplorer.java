/*
 * Serializable reply to an explore request, holding a directory and its file entries; reset
 * empties both, and toString shows the directory.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

/**
 * Respuesta del server a un pedido 'explorar'
 */
public class RespuestaExplorer implements Serializable{
  public String dir;
  public Vector<ArchivoInfo> archivos=new Vector<ArchivoInfo>();


  public RespuestaExplorer(){
    this.reset();
  }

  public RespuestaExplorer(String dir){
    this.reset();
    this.dir=dir;
  }

  public void reset(){
    dir="";
    archivos=new Vector<ArchivoInfo>();
  }

  public String toString(){
    return dir;
  }
}

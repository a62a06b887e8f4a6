package reutil;

import java.io.Serializable;
import java.util.Vector;

/**
 * Respuesta a un pedido de replicación: aquí está la respuesta del servidor, el
 * cual dice si los archivos se actualizaron o no
 */
public class RespuestaReplic implements Serializable{
  public String idEmpresa;
  public Vector<Archivo> archivos;

  public RespuestaReplic(){
    this.reset();
  }

  public void reset(){
    idEmpresa="";
    archivos=new Vector<>();
  }

  /**
   * Normalises idEmpresa, then each file in order. An exception from one file leaves the files
   * after it unprocessed.
   */
  public void validarUnidad() throws CException{
    idEmpresa= Util.formatear(idEmpresa);
    for (Archivo a:archivos)
      a.validarUnidad();
  }
}

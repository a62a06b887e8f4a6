package reutil;

import java.io.Serializable;
import java.util.Vector;

/**
 * Clase utilizada para pasar un id o código a metods que requieran 
 * un objeto o id repres., a más de un string descriptivo del id.
 * 
 * Ejemplo de uso: poblar listas desplegables (JComboBox)
 * con el String representado a un usuario y su código respectivo.
 */
public final class IntString implements Serializable {

  public int id; public String valor;
  public IntString() { reset(); }
  public IntString(int id, String valor) { reset(); this.id = id; this.valor = valor; }

  public void reset() { id = 0; valor = ""; }

  /**
   * Compares by id only and ignores valor.
   */
  public static boolean yaEsta(int id, Vector<IntString> donde) {
    for (int i = 0; i < donde.size(); i++) {
      IntString cual = donde.get(i);
      if (cual.id == id) return true;
    }
    return false;
  }
  
  /**
   * Compares every pair, which takes quadratic time, and stops at the first shared id.
   */
  public static boolean hayIntRepetido(Vector<IntString> dondes) {
    for(int i=0; i < dondes.size(); i++)
      for(int j=i+1; j < dondes.size(); j++)
        if(dondes.get(i).id == dondes.get(j).id) return true;
    return false;
  }

  /**
   * Compares text ignoring case, so "Norte" and "norte" count as repeated. A null valor throws.
   */
  public static boolean hayStringRepetido(Vector<IntString> dondes) {
    for(int i=0; i < dondes.size(); i++)
      for(int j=i+1; j < dondes.size(); j++)
        if(dondes.get(i).valor.equalsIgnoreCase(dondes.get(j).valor)) return true;
    return false;
  }
  
  public static void print(Vector<IntString> cuales) {
    for (int i = 0; i < cuales.size(); i++) {
      IntString ist = cuales.get(i);
      System.out.println(ist.id+", "+ist.valor);
    }
  }
  // texto mostrado, p.ej. en un combobox
  public String toString() { return valor; }

  /**
   * valor is replaced by its formatted form.
   */
  public void validar() { valor = Util.formatear(valor); }
}

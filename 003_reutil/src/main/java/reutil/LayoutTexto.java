package reutil;

import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

/**
 * contiene info de textos de varias lineas compaginados.
 */
public class LayoutTexto implements Serializable, Cloneable {

  public Vector<String> lineas;
  public Vector<Boolean> conEOLs; // si hay "fin de párrafo" o eol al final <br/> <p>

  public int iniX, finX, // de las líneas siguientes a la primera
             iniX1,      // inicio de la primera línea
             finXUlt;    // fin de la última línea, expresado en coords absolutas
  
  public String url;

  public LayoutTexto() { reset(); }
  
  public LayoutTexto(int iniX, int finX, int iniX1) {
    reset();
    this.iniX = iniX; this.finX = finX; this.iniX1 = iniX1;
  }
  
  public void reset() {
    lineas = new Vector<String>(); conEOLs = new Vector<Boolean>();
    iniX = finX = iniX1 = finXUlt = 0;
    url = "";
  }

  public void add(String linea, boolean conEOL) { lineas.add(linea); conEOLs.add(conEOL); }

  /**
   * With iniX1=50, iniX=20 and a last line 30 wide, one line gives 80 and two or more give 50.
   */
  public void calcFinXUlt(Font f) {
    // asume que han sido establecidos lineas.size(), iniX1 (absolutos)
    if (lineas.size() == 0) finXUlt = iniX1;
    else if (lineas.size() == 1) finXUlt = iniX1 + UtilI.textWidth(lineas.lastElement(), f);
    else finXUlt = iniX + UtilI.textWidth(lineas.lastElement(), f); // con más de una línea, la última arranca en iniX
  }

  public int size() { return lineas.size(); }

  /**
   * This is a shallow copy. lineas and conEOLs are shared, so add() on the clone also changes the
   * original.
   */
  public Object clone() throws CloneNotSupportedException { return super.clone(); }

}

package reutil;

import java.io.Serializable;
import java.util.Vector;

/**
 * intersección con su posición (x, y) y los tramos de calle que llegan a ella.
 */
public class Interseccion implements Serializable {
  public int id;
  public int x;
  public int y;
  public Vector<TramoCalle> tramos;

  public Interseccion() { reset(); }
  public Interseccion(int id) { reset(); this.id = id; }
  
  /**
   * reset always gives a new empty tramos list, never null.
   */
  public void reset() { id = 0;  y = 0;  x = 0; tramos = new Vector<TramoCalle>(); }

  /**
   * Validates each street segment in turn. The list must hold no null entries.
   */
  public void validar() {
    for (int i = 0; i < tramos.size(); i++) {
      TramoCalle tramo = tramos.get(i);
      tramo.validar();
    }
  }

}

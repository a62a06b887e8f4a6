/*
 * Pairs an integer id with a Hora; reset sets id 0 and hora null, validar does nothing.
 */
package reutil;

import java.io.Serializable;

public class IntHora implements Serializable {
  public int id; public Hora hora;

  public IntHora() { reset(); }
  
  public IntHora(int id, Hora hora) { reset(); this.id = id; this.hora = hora; }
  
  public void reset() {  id = 0;  hora = null; }

  public void validar() {}
}

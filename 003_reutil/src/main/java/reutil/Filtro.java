/*
 * Pairs a filter name with a value, and a long is boxed as Long.
 */
package reutil;

import java.io.Serializable;

public class Filtro implements Serializable
{ String nombre;
  Object valor;

  public Filtro(String nombre_, Object valor_)
  { super();
    nombre=nombre_;
    valor=valor_;
  }  
  /**
   * Filtros.agregar(String,int) lands here through int-to-long widening, so int values are stored
   * as Long.
   */
  public Filtro(String nombre_, long valor_)
  { super();
    nombre=nombre_;
    valor=Long.valueOf(valor_);
  } 
}

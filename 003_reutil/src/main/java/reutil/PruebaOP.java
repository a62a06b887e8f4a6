/*
 * Serializable holder of a street, an item number, start and end intersections and their direction
 * values; reset builds fresh empty objects, and validar passes validation to each part.
 */
package reutil;

import java.io.Serializable;

public class PruebaOP implements Serializable {
  public Calle calle;
  public int nItem;
  public Interseccion intDesde, intHasta;
  public int sentidoDesde, sentidoHasta;

  public PruebaOP(){
    reset();
  }

  public void reset(){
    calle=new Calle();
    nItem=0;
    intDesde=new Interseccion();
    intHasta=new Interseccion();
    sentidoHasta=0;
    sentidoDesde=0;
  }
  public void validar(){
    calle.validar();
    intDesde.validar();
    intHasta.validar();
  }
}

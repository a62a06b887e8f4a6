/*
 * A blank section of fixed height. Both getAlto overloads return alto, which starts at 0 and is
 * set by the int constructor or setAlto. The four-argument dibujar and getAlto ignore the item
 * range and delegate to the two-argument ones, and getNItems reports a single item.
 */
package reutil;

public class SeccionDocLibre extends SeccionDocImp {
  private int alto = 0;
  private Object param = null;

  public SeccionDocLibre() {
  }
  public SeccionDocLibre(Object param) {
    this.param = param;
  }
  public Object getParam() {
    return param;
  }
  
  public void init() {
  }

  public SeccionDocLibre(int alto) {
    this.alto = alto;
  }
  public void setAlto(int alto) {
    this.alto = alto;
  }

  
  
  public int getNItems() {
    return 1;
  }

  public void dibujar(GraficoTexto g, int iniY, int ini, int fin) {
    dibujar(g, iniY);
  }
  /**
   * Empty body, so this section draws nothing.
   */
  public void dibujar(GraficoTexto g, int iniY) {
  }
  
  public int getAlto(GraficoTexto g, int iniY, int ini, int fin) {
    return getAlto(g, iniY);
  }
  public int getAlto(GraficoTexto g, int iniY) {
    return alto;
  }
  

}

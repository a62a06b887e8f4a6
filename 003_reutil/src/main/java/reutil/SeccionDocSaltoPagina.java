/*
 * A page-break marker section: it draws nothing and reports zero height, and setFinY only stores
 * finY.
 */
package reutil;

public class SeccionDocSaltoPagina extends SeccionDocImp {

  public int finY;
  
  public SeccionDocSaltoPagina(int iniX, int finX) {
    this.iniX=iniX;
    this.finX=finX;
  }
  
  public void setFinY(int finY) {
    this.finY = finY;
  }

  public void dibujar(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
  }

  public int getAlto(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    return 0;
  }


}

/*
 * A section that draws a TablaDoc. The chosen fonts are pushed into the table when it is set.
 * dibujar and getAlto delegate to the table for the requested item range, and dibujar copies the
 * table's dondes rectangles. When getAlargue gives a non-negative y for the range, the height
 * stretches down to that y instead of the table's own height.
 */
package reutil;

import java.awt.Font;
import java.util.Vector;

public class SeccionDocTabla extends SeccionDocImp {
  
  public TablaDoc tabla=null;
  private Font fuenteDetalles;
  private Font fuenteCabeceras;

  public SeccionDocTabla(int iniX, int finX) {  
    this.iniX=iniX;
    this.finX=finX;
  }
  
  public void setFonts(Font fuenteCabeceras, Font fuenteDetalles) {
    this.fuenteCabeceras = fuenteCabeceras;
    this.fuenteDetalles = fuenteDetalles;
  }
  

  /**
   * The fonts are copied into the table here, so setFonts must run before setTabla; fonts set
   * later do not reach the current table.
   */
  public void setTabla(TablaDoc tabla) {
    tabla.setFuenteCabeceras(fuenteCabeceras);
    tabla.setFuenteDetalles(fuenteDetalles);
    this.tabla = tabla;
  }


  public int getNItems() {
    return tabla.getNItems();
  }

  public void dibujar(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    int posY = iniY;
    // dondes is reset on each draw and then filled from the table after it has drawn.
    dondes = new Vector();
    int finY = getAlargue(nItemIni, nItemFin);
    	
		posY += tabla.dibujar(g, posY, finY, nItemIni, nItemFin);
		dondes.addAll(tabla.dondes);
  }
	
	public int getAlto(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    int finY = getAlargue(nItemIni, nItemFin);
    // A non-negative getAlargue result is the y the section extends to, so the height is measured
    // from iniY.
    if (finY>=0) return finY - iniY;
    int posY=0;
    posY += tabla.getAlto(g, nItemIni, nItemFin);
		return posY;
	}
	public int getAlto(int iniY, int nItemIni, int nItemFin) {
    int finY = getAlargue(nItemIni, nItemFin);
    if (finY>=0) return finY - iniY;
    int posY=0;
    posY += tabla.getAlto(nItemIni, nItemFin);
		return posY;
	}


  /**
   * Keeps a single rule when the table has a title, and no rules otherwise.
   */
  public void ahorrarLineas() {
  	if (tabla.tieneTitulo()) tabla.estiloRayas = TablaDoc.ESTILORAYAS_SOLO1RAYA;
  	else tabla.estiloRayas = TablaDoc.ESTILORAYAS_NINGUNARAYA;
  }

}

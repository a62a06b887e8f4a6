/*
 * Draws plain text: an optional title followed by lines that agregarTexto wraps to the section
 * width using fuenteTexto. dibujar draws the title and every line, ignoring the item range, each
 * baseline one font spacing below the previous. It records one rectangle in dondes: around the
 * title, or around the first line when there is no title. getAlto sums the same spacings.
 */
package reutil;

import java.awt.Font;
import java.util.Vector;

public class SeccionDocTextoSimple extends SeccionDocImp {
  
  public String titulo=null;
  public Vector<String> lineas = new Vector<String>();
  
  private Font fuenteTitulo;
  private Font fuenteTexto;
  private boolean tituloSubrayado=false;
  private int alignTitulo=Util.IZQUIERDA;
  private int alignTexto=Util.IZQUIERDA;

  public SeccionDocTextoSimple(int iniX, int finX) {
    this.iniX=iniX;
    this.finX=finX;
  }
  
  public void setEstiloTitulo(boolean subrayado, int align) {
    this.tituloSubrayado=subrayado; 
    alignTitulo=align;
  }
  
  public void setFuenteTitulo(Font fuenteTitulo) {
    this.fuenteTitulo = fuenteTitulo;
  }
  
  public void setAlignTexto(int align) {
    alignTexto=align;
  }

  private boolean textoSubrayado=false;

  /** Subraya cada linea del texto */
  public void setUnderline(boolean subrayado) {
    textoSubrayado=subrayado;
  }
  
  public void setFuenteTexto(Font fuenteTexto) {
    this.fuenteTexto = fuenteTexto;
  }

  public void setTitulo(String titulo) {
    this.titulo = titulo;
  }
  
  public void agregarTexto(String s) {
    // Wraps with the font set at call time, so setFuenteTexto must come first.
    Vector<String> lineas_ = UtilI.getLineas(s, fuenteTexto, finX-iniX);
    lineas.addAll(lineas_);
    
  }

  public void dibujar(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    
    int posY = iniY;
    dondes = new Vector();
    
    if (titulo!=null) {
      g.setFont(fuenteTitulo);
      int spacing = UtilI.getSpacing(fuenteTitulo);
      posY += spacing;
      int ancho = UtilI.textWidth(titulo, g);
      int dondeX = iniX;
      // Only CENTRO moves the title; any other value leaves it at iniX.
      if (alignTitulo==Util.CENTRO) {
        dondeX = (finX+iniX)/2 - ancho/2;
      }
      
      g.drawString(titulo, dondeX, posY);
      if (tituloSubrayado)
        g.drawLine(dondeX, posY+2, dondeX+ancho, posY+2);

      // The title box has 2 px padding on each side and runs from the top of the spacing to 2 px
      // below the baseline.
      dondes.add(new XY2(dondeX-2, posY-spacing, dondeX+ancho+2, posY+2));
    }

    if (lineas.size()>0) {
      g.setFont(fuenteTexto);
      int spacing = UtilI.getSpacing(fuenteTexto);
      for (int i=0; i<lineas.size(); i++) {
        String s = lineas.get(i);
        posY += spacing;
        
        if (alignTexto==Util.CENTRO) {
          int ancho = UtilI.textWidth(s, g, fuenteTexto);
          g.drawString(s, (finX+iniX)/2 - ancho/2, posY);
        }
        else if (alignTexto==Util.DERECHA) {
          int ancho = UtilI.textWidth(s, g, fuenteTexto);
          g.drawString(s, finX-ancho, posY);
        }
        else
          g.drawString(s, iniX, posY);
        if (textoSubrayado) {
          int ancho = UtilI.textWidth(s, g, fuenteTexto);
          // Recomputes the same x used for drawing so the underline sits under the text.
          int x = alignTexto==Util.CENTRO ? (finX+iniX)/2 - ancho/2 : alignTexto==Util.DERECHA ? finX-ancho : iniX;
          g.drawLine(x, posY+2, x+ancho, posY+2);
        }
        
        
        // With no title, the box spans the full width around the first line.
        if (i==0 && titulo==null)
          dondes.add(new XY2(iniX, posY-spacing, finX, posY+2));
        
      }
    }
    
  }

  public int getAlto(GraficoTexto g, int nItemIni, int nItemFin) {
    return getAlto(g, 0, nItemIni, nItemFin);
  }
  /**
   * Returns the title spacing, plus one text spacing per line, plus 6. A title with spacing 14 and
   * 3 lines of 12 gives 56. A title alone counts its spacing twice. iniY and the item range are
   * ignored.
   */
  public int getAlto(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    int posY=0;
    if (titulo!=null) {
      int spacing = UtilI.getSpacing(fuenteTitulo);
      posY += spacing;
    }
    if (lineas.size()!=0) {
      int spacing = UtilI.getSpacing(fuenteTexto);
	    for (int i=0; i<lineas.size(); i++) {
	      posY += spacing;
	    }
    }
    if (titulo!=null && lineas.size()==0) 
    	return posY + UtilI.getSpacing(fuenteTitulo);
	  return posY+6;
  }

}

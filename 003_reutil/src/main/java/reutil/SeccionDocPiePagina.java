/*
 * Draws a page footer: a block of logos first, then one content mode chosen in this order: a
 * single text line led by a filled square, a two-column list of label/content items, a stack of
 * centred lines, or nothing. logoAbajoDer is then placed according to the mode chosen. getAlto
 * repeats the same choices and offsets to report the footer's height, so a change to one must be
 * matched in the other. getAltoLogos both measures the logo block and fills posLogos, which
 * dibujar reads right after calling it.
 */
package reutil;

import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class SeccionDocPiePagina extends SeccionDocImp {
  
  /**
   * 1 selects the textoAlPie mode and 0 the items mode; setTextoAlPie and setItems each switch it,
   * so whichever of them is called last decides.
   */
  public int unaSolaLineaAlPie = 0;
  public String textoAlPie = "";
  private Font f;
  private BufferedImage[] logos;
  private BufferedImage logoAbajoDer;
  private Vector<EtiqCont> itemsPie = new Vector<EtiqCont>();
  private boolean ahorrarLineas = false;
  /**
   * Filled by addLine and drawn only when neither textoAlPie nor itemsPie applies.
   */
  private Vector<String> lineasPie = new Vector<String>();
  
  
  
  public SeccionDocPiePagina(int iniX, int finX) {  
    this.iniX=iniX;
    this.finX=finX;
  }
  
  public void setFuente(Font f) {
    this.f = f;
  }
  
  public void setTextoAlPie(String textoAlPie) {
    unaSolaLineaAlPie = 1; 
    this.textoAlPie = textoAlPie;
  }

  public void setItems(Vector<EtiqCont> itemsPie) {
    unaSolaLineaAlPie = 0;
    this.itemsPie = itemsPie;
  }

  /**
   * Agrega una línea de texto al pie; las líneas se imprimen centradas bajo una raya, una debajo de
   * otra, cuando el pie no tiene texto al pie ni items. Una línea vacía no se agrega.
   */
  public void addLine(String linea) {
    if (linea != null && linea.length() != 0) lineasPie.add(linea);
  }

  public void setLogos(BufferedImage[] logos) {
    this.logos = logos; 
  }
  
  public void setLogoAbajoDer(BufferedImage logo) {
    logoAbajoDer = logo; 
  }
  

  public void dibujar(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    
		// The 9 px top offset matches the +9 that getAlto adds to a non-empty footer.
		iniY += 9; 
		int posY = iniY;
 
		// The first call only measures: the height it returns does not depend on finY. The second
		// call uses the real bottom edge, iniY+altoLogos, so posLogos ends up holding page
		// positions for the loop below.
		int altoLogos = getAltoLogos(1000);
		getAltoLogos(iniY+altoLogos);
    
    // posLogos has one point per logo up to the first null entry, so i indexes logos and posLogos
    // in step.
    for (int i=0; i<posLogos.size(); i++) { 
      Point donde = posLogos.get(i);
      g.drawImage(logos[i], donde.x, donde.y);
    }
		posY += altoLogos;
		
    g.setFont(f);
    if (unaSolaLineaAlPie==1 && textoAlPie.length()!=0) {


			// Both branches draw the same rule, square, text and logo.
			if (ahorrarLineas) {
		    g.drawLine(iniX+1, posY, finX, posY);
		    g.fillRect(iniX, posY, 14, 14);
		    g.drawString(textoAlPie, iniX+20, posY+12);
        if (logoAbajoDer!=null) {
	        int anchoImg = logoAbajoDer.getWidth();
					int anchoTexto = UtilI.textWidth(textoAlPie, g, f);
					// The logo sits at the right of the text only when the space left is over
					// UtilI.getPixeles(20). Otherwise it is centred below. getAlto uses the same
					// test to size the footer.
					if (finX-iniX-(anchoTexto+20+anchoImg+1) > UtilI.getPixeles(20))
		        g.drawImage(logoAbajoDer, finX-anchoImg-1, posY+2);
					else
		        g.drawImage(logoAbajoDer, (finX+iniX)/2-anchoImg/2, posY+12+9);
        }
			}
			else {
		    g.drawLine(iniX+1, posY, finX, posY);
		    // The square is 14 px at the left edge, and the text starts 20 px in with its baseline
		    // 12 px below the rule.
		    g.fillRect(iniX, posY, 14, 14);
		    g.drawString(textoAlPie, iniX+20, posY+12);
        if (logoAbajoDer!=null) {
	        int anchoImg = logoAbajoDer.getWidth();
					int anchoTexto = UtilI.textWidth(textoAlPie, g, f);
					// The space left is the width minus the text, its 20 px indent, the logo and 1
					// px. If it is larger, the logo goes at the right edge; otherwise it is
					// centred under the text at posY+21.
					if (finX-iniX-(anchoTexto+20+anchoImg+1) > UtilI.getPixeles(20))
		        g.drawImage(logoAbajoDer, finX-anchoImg-1, posY+2);
					else
		        g.drawImage(logoAbajoDer, (finX+iniX)/2-anchoImg/2, posY+12+9);
        }
			}
    }
    else if (unaSolaLineaAlPie==0 && itemsPie.size()!=0) {
      
      g.drawLine(iniX, posY, finX, posY);
      // The first item row has its baseline 13 px below the rule.
      posY += 13;
      
      int posYOrig = posY;
      int nCols = 2;
      // Items fill column 0 first. With 5 items, cuantosXCol=ceil(2.5)=3, so column 0 gets items
      // 0..2 and column 1 gets 3..4.
      int cuantosXCol = (int) Math.ceil(itemsPie.size()*1.0/nCols); 
      for (int cv=0; cv<nCols; cv++) {
        int ini=cv*cuantosXCol, fin=ini+cuantosXCol-1;
        // The clamp trims the last column. With 1 item, column 1 gets ini=1 and fin=0, so its
        // loops do not run.
        if (fin > itemsPie.size()-1) {
          fin = itemsPie.size()-1;
        }
        int maxAncho = 0;
        
        posY = posYOrig;
        for (int i=ini; i<=fin; i++) {
          EtiqCont ec = itemsPie.get(i);
          // Labels are drawn first so maxAncho holds the widest label. The contents are then drawn
          // 10 px to its right, which lines them up within the column.
          g.drawString(ec.etiqueta, iniX + 9 + cv*((finX-iniX-25)/nCols), posY);
          int ancho = UtilI.textWidth(ec.etiqueta, f);
          if (ancho > maxAncho) maxAncho=ancho;
          posY += 12;
        } 
        posY = posYOrig;
        for (int i=ini; i<=fin; i++) {
          EtiqCont ec = itemsPie.get(i);
          g.drawString(ec.contenido, iniX + 9 + maxAncho + 10 + cv*((finX-iniX-25)/nCols), posY);
          posY += 12;
        } 
      }

      if (logoAbajoDer!=null) {
        int anchoImg = logoAbajoDer.getWidth();
        // Puts the logo below the item rows: with 5 items, (5+1)/2*12 = 36 below posYOrig-11.
        int y = (posYOrig-11) + ((itemsPie.size()+1) / nCols) * 12;
        g.drawImage(logoAbajoDer, (finX+iniX)/2-anchoImg/2, y+6);
      }
    }
    else if (lineasPie.size()!=0) {
      // Each line's baseline is 12 px below the previous one, and each line is centred between
      // iniX and finX.
      g.drawLine(iniX, posY, finX, posY);
      for (String linea : lineasPie) {
        posY += 12;
        g.drawString(linea, (finX+iniX)/2-UtilI.textWidth(linea, g, f)/2, posY);
      }
      if (logoAbajoDer!=null)
        g.drawImage(logoAbajoDer, (finX+iniX)/2-logoAbajoDer.getWidth()/2, posY+6);
    }
    else {
      // With no text content, only the bottom logo is drawn, centred 6 px below the logo block.
      if (logoAbajoDer!=null) {
        int anchoImg = logoAbajoDer.getWidth();
        g.drawImage(logoAbajoDer, (finX+iniX)/2-anchoImg/2, posY+6);
      }
    }
    
  }

  public int getAlto(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    // Starts from 0 and ignores iniY and the item range, so the result is a pure height.
    int posY=0;

		int altoLogos = getAltoLogos(1000);
		posY += altoLogos;
    
    if (unaSolaLineaAlPie==1 && textoAlPie.length()!=0) {

			// 14 px is the height of the square drawn beside textoAlPie.
			posY += 14;
      if (logoAbajoDer!=null) {
	      int anchoImg = logoAbajoDer.getWidth();
	      int altoImg = logoAbajoDer.getHeight();
				int anchoTexto = UtilI.textWidth(textoAlPie, g, f);
				// The same space test as in dibujar. A logo beside the text adds only what exceeds
				// 10 px, while a logo centred below adds its full height plus 7, since it is drawn
				// at posY+21.
				if (finX-iniX-(anchoTexto+20+anchoImg+1) > UtilI.getPixeles(20))
					{ if (altoImg>10) posY += altoImg-10; }
				else
					posY += altoImg + 7;
      }
    }
    else if (unaSolaLineaAlPie==0 && itemsPie.size()!=0) {
      posY += 13;
      // This counts the rows of the taller column: 5 items give 13+12*((5-1)/2)=37, the baseline
      // of the third row.
      posY += 12 * ((itemsPie.size()-1)/2);
	    if (logoAbajoDer!=null) {
	      int altoImg = logoAbajoDer.getHeight();
				posY += altoImg + 6;
	    }
    }
    else if (lineasPie.size()!=0) {
      // 12 px per line plus 3 below the last one.
      posY += 12*lineasPie.size() + 3;
	    if (logoAbajoDer!=null)
				posY += logoAbajoDer.getHeight() + 6;
    }
    else {
	    if (logoAbajoDer!=null) {
	      int altoImg = logoAbajoDer.getHeight();
				posY += altoImg + 6;
	    }
    }
    // A footer with no logos, no content and no bottom logo takes no space. Any other footer gets
    // the 9 px top offset added.
    if (posY==0) return 0;
		return posY + 9;
  }

	/**
	 * Rebuilt on every getAltoLogos call; dibujar uses the points from the most recent call.
	 */
	private Vector<Point> posLogos;
	
	/**
	 * Lays out the logos left to right from iniX+7 with 3 px gaps, bottoms aligned on finY-5,
	 * stopping at the first null. When a logo would pass finX-7, a new row starts above, raised by
	 * the tallest logo so far plus 3. Returns finY minus the highest top, which is 0 for null or
	 * empty logos.
	 */
	private int getAltoLogos(int finY) {
		posLogos = new Vector<Point>();
	  if (logos==null) return 0;
		int iniY = finY;
		int altoMax = 0, baseY=finY-5, dondeX=iniX+7;
		for (int i=0; i<logos.length; i++) {
			if (logos[i]==null) break;
			int ancho = logos[i].getWidth(), alto = logos[i].getHeight();
			if (dondeX+ancho > finX-7) {
				baseY -= altoMax+3;
				dondeX=iniX+7;
				altoMax=0;
			}
			int dondeY=baseY - logos[i].getHeight();
			if (dondeY<iniY) iniY=dondeY;
			posLogos.add(new Point(dondeX, dondeY));
			dondeX += logos[i].getWidth()+3;
			if (alto > altoMax) altoMax=alto;
		}
		return finY - iniY;
	}

	/**
	 * Only sets the flag that dibujar checks in the textoAlPie mode.
	 */
	public void ahorrarLineas() {
		ahorrarLineas = true;
	}
	
}

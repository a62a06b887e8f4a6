/*
 * Lays out and draws rich text. TextoRico pieces are collected with agregar. setTextos, through
 * calcLayout, wraps them into LineaTexto lines and stores them in lineas. getNItems, dibujar and
 * getAlto all work on lineas, so layout must run before them. Each line is one item; dibujar draws
 * a range of lines with left, centre, right or justified alignment, underlines, and PDF link
 * areas. splitPorSP cuts the lines at page-break lines into separate sections.
 */
package reutil;

import com.lowagie.text.pdf.PdfAction;

import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

public class SeccionDocTextoRico extends SeccionDocImp {
  private Vector<TextoRico> textos = new Vector<TextoRico>();
  
  public Vector<LineaTexto> lineas = new Vector<LineaTexto>();

  public SeccionDocTextoRico(int iniX, int finX) {
    this.iniX=iniX;
    this.finX=finX;
  }
  
  public void agregar(TextoRico texto) {
    textos.add(texto);
  }
  
  public Vector<TextoRico> getTextos() {
    return textos;
  }
  
  /**
   * Works from the last piece backwards. A piece that is exactly "//" is removed, or the first
   * piece found ending in "//" has those two characters cut off. Only that one piece changes.
   */
  public void quitarUltSaltoLinea() {
    for (int i=textos.size()-1; i>=0; i--) {
      TextoRico tr=textos.get(i);
      if (tr.texto.equals("//")) {
        textos.removeElementAt(i);
        break;
      }
      if (tr.texto.endsWith("//")) {
        tr.texto=tr.texto.substring(0, tr.texto.length()-2);
        break;
      }
    }
  }
  
  public void calcLayout() {
    setTextos(textos, null);
  }
  
  public void calcLayout(Impresora imp) {
    setTextos(textos, imp);
  }

  public void setTextos(Vector<TextoRico> textos) {
    setTextos(textos, null);
  }
  
  public void setTextos(Vector<TextoRico> textos, Impresora imp) {
    
    // Replaces the stored pieces, and lineas is rebuilt from scratch.
    this.textos = textos;

    lineas = new Vector<LineaTexto>();
    LineaTexto linea = new LineaTexto();
    lineas.add(linea);
    int posX = iniX;
    TextoRico t;
    for (int i=0; i<textos.size(); i++) {
      t = textos.get(i);

      // The last piece is never justified. This changes the caller's TextoRico in place.
      if (t.align==Util.JUSTIFICADO && i==textos.size()-1) t.align = Util.IZQUIERDA;  
      
      // An sp piece gets a line of its own. The line being closed is set left so it is not
      // stretched, and a fresh line follows for the next piece.
      if (t.sp==1) {
        linea.setAlign(Util.IZQUIERDA);
        if (i>0) {
          linea = new LineaTexto();
          lineas.add(linea);
        }
        linea.agregar(t);
        linea = new LineaTexto();
        lineas.add(linea);
      }
      else {
        Font f = t.getFuente();
        LayoutTexto lt = UtilI.calcLayoutTexto(t.texto, f, iniX, finX, posX, imp);
        lt.url = t.url;
        // When a piece of 1 to 22 characters with no space after its first character wraps into
        // two lines, its layout is redone with two leading spaces added.
        if (lt.size()==2 && t.texto.length()>=1 && t.texto.length()<=22 && t.texto.substring(1).indexOf(' ')==-1) {
          lt = UtilI.calcLayoutTexto("  "+t.texto, f, iniX, finX, posX, imp);
        }

        posX = lt.finXUlt;
        
        // A trailing "//" ends the line: an empty entry is added to the layout, and the next piece
        // starts at iniX.
        if (t.texto.endsWith("//")) {
          lt.add("", true);
          posX = iniX;
        }
        
        if (lt.size()==0) {
          linea.agregar(t.clon());
        }
        else if (lt.size()==1) {
          TextoRico t1 = t.clon();
          t1.texto = lt.lineas.get(0);
          linea.agregar(t1);
          // A justified piece whose wrapped line is flagged in conEOLs makes that line
          // left-aligned.
          if (t1.align==Util.JUSTIFICADO && lt.conEOLs.get(0).booleanValue()) linea.setAlign(Util.IZQUIERDA); 
        }
        else {
          TextoRico t1 = t.clon();
          t1.texto = lt.lineas.get(0);
          linea.agregar(t1);
          if (t1.align==Util.JUSTIFICADO && lt.conEOLs.get(0).booleanValue()) linea.setAlign(Util.IZQUIERDA); 
          // Each further wrapped line opens a new LineaTexto. The last one stays current, so the
          // next piece continues on it from lt.finXUlt.
          for (int j=1; j<lt.size(); j++) {
            TextoRico t2 = t.clon();
            t2.texto = lt.lineas.get(j);
            linea = new LineaTexto();
            lineas.add(linea);
            linea.agregar(t2);
            if (t2.align==Util.JUSTIFICADO && lt.conEOLs.get(j).booleanValue()) linea.setAlign(Util.IZQUIERDA); 
          }
        }
      }
    }
    
    // Drops the trailing empty line left by an sp piece or by empty input; with no pieces, lineas
    // ends up empty.
    if ( lineas.lastElement().textos.size()==0 )
      lineas.remove(lineas.size()-1);
    
		Iterator iter = lineas.iterator();
		while (iter.hasNext()) {
		  LineaTexto linea_ = (LineaTexto)iter.next();
		  // In a line of two or more pieces, an empty first piece is removed.
		  if (linea_.textos.size()>=2) {
		    t = linea_.textos.get(0);
		    if (t.texto.length()==0)
		      linea_.textos.remove(0);
		  }
		}
		
    
  }
  
  public int getNItems() {
    return lineas.size();
  }

  public void dibujar(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    
    int posY = iniY;
    for (int i=nItemIni; i<=nItemFin; i++) {
      
      LineaTexto linea = lineas.get(i);
      int spacing = linea.getSpacing(g);
      int align = linea.getAlign();

      // The baseline moves down by the line's spacing before the line is drawn.
      posY += spacing;
      int posX = iniX;
      int anchoFaltante=0, anchoVacio=0;
      if (align==Util.JUSTIFICADO) {
        
        int anchoLinea = linea.getAncho(g);
        // The extra width to spread is the free width plus 8. Values from -6 to -1 become 0, and
        // values below -6 are raised by 6. For example, width 500 and a line of 495 give 13.
        anchoFaltante = finX - iniX - anchoLinea + 8;
        if (anchoFaltante < -6) anchoFaltante+=6;
        else if (anchoFaltante>=-6 && anchoFaltante<0) anchoFaltante=0;
        
        // This splits the line's pieces in place, so lineas itself changes on each justified draw.
        prepararParaJustificado(linea.textos);

        anchoVacio = calcAnchoVacio(g, linea.textos);
        
      } 
      else if (align==Util.CENTRO) {
        int anchoLinea = linea.getAncho(g);
        posX = (finX+iniX-anchoLinea)/2;
      }
      else if (align==Util.DERECHA) {
        int anchoLinea = linea.getAncho(g);
        posX = finX-anchoLinea;
      }

      TextoRico t;
      for (int j=0; j<linea.textos.size(); j++) {
        t = linea.textos.get(j);
        Font f = t.getFuente();
        g.setFont(f);
        
        g.drawString(t.texto, posX, posY);
        int ancho = UtilI.textWidth(t.texto, g, f);
        
        // Each blank piece is widened in proportion to its share of the blank width still left.
        // With blanks of 10, 10 and 10 and 15 px to spread, each becomes 15 and the full 15 px is
        // used.
        if (align==Util.JUSTIFICADO && anchoVacio>0 && t.texto.trim().length()==0) {
          int anchoReal = ancho;
          ancho = ancho*(anchoVacio+anchoFaltante)/anchoVacio;
          anchoFaltante -= (ancho-anchoReal);
          anchoVacio -= anchoReal;
        }
        
        if (t.subrayado==1)
          g.drawLine(posX, posY+2, posX+ancho, posY+2);
        if (ManejadorSeccionesDoc.pdfConLinks!=null && t.url.length() != 0) {
          String url = t.url;
          if (!url.toUpperCase().startsWith("HTTP:") && !url.toUpperCase().startsWith("HTTPS:"))
            url = "http://" + t.url;
          PdfAction accion = new PdfAction(url);
          ManejadorSeccionesDoc.pdfConLinks.setAction(accion, posX, ManejadorSeccionesDoc.porteY - (posY + 2), posX + ancho, ManejadorSeccionesDoc.porteY - (posY + 2) + 10);
        }
        posX += ancho;
      }
    }
  }

	public int getAlto(GraficoTexto g, int iniY, int nItemIni, int nItemFin) {
    int finY = getAlargue(nItemIni, nItemFin);
    // When stretched by getAlargue, the height runs to that y; otherwise it is the sum of the
    // spacings plus a bottom margin.
    if (finY>=0) return finY - iniY;
    int posY=0;
    int ultSpacing = 0;
    for (int i=nItemIni; i<=nItemFin; i++) {
      LineaTexto linea = lineas.get(i);
      int spacing = linea.getSpacing(g);
      posY += spacing;
      ultSpacing = spacing;
    }
    if (margenAbajo!=-1) return posY + margenAbajo;
		// With no margenAbajo set, the margin is half of 11 plus the last spacing: 3 lines of 12
		// give 36+11=47.
		return posY + (11 + ultSpacing) / 2;
	}
	/**
	 * -1 means unset, in which case getAlto derives the margin from the last spacing.
	 */
	public int margenAbajo=-1;

  
  /**
   * Returns clones of this section holding the runs of lines between sp lines, with a
   * SeccionDocSaltoPagina for each sp line. Empty runs yield no section. For example, lines A, SP,
   * B give [A, salto, B].
   */
  public Vector<SeccionDocImp> splitPorSP() {
    Vector<SeccionDocImp> secs = new Vector<SeccionDocImp>();
    SeccionDocTextoRico s = (SeccionDocTextoRico) clon();
    s.lineas = new Vector<LineaTexto>();
    for (int i=0; i<lineas.size(); i++) {
      LineaTexto linea = lineas.get(i);
      if (linea.esSP()) {
        if (s.lineas.size()>0)
          secs.add(s);
        secs.add(new SeccionDocSaltoPagina(iniX, finX));
        s = (SeccionDocTextoRico) clon();
        s.lineas = new Vector<LineaTexto>();
      }
      else {
        s.lineas.add(linea);
        if (i==lineas.size()-1)
          secs.add(s);
      }
    }
    return secs;
  }
  
  /**
   * Splits each piece at its first change between space and non-space and inserts the rest right
   * after it. The loop then reaches that rest too, so "ab  cd" ends up as "ab", "  ", "cd". Blank
   * pieces at either end are then removed.
   */
  public void prepararParaJustificado(Vector<TextoRico> ts) {

    
    
  	for (int i=0; i<ts.size(); i++) {
  		TextoRico t = ts.get(i);
  		if (t.texto.length()>1) {
  			boolean vacio = t.texto.charAt(0)==' ';
				for (int j=1; j<t.texto.length(); j++) {
					boolean vacio2 = t.texto.charAt(j)==' ';
					if (vacio!=vacio2) {
						TextoRico t2 = t.clon();
						t.texto = t.texto.substring(0, j);
						t2.texto = t2.texto.substring(j);
						ts.add(i+1, t2);
						break;
					}
				}
  		}
  	}
  	
    while (ts.size()>0 && ts.firstElement().texto.trim().length()==0) ts.remove(0);
  	while (ts.size()>0 && ts.lastElement().texto.trim().length()==0) ts.remove(ts.size()-1);
  	
  }

  /**
   * The total drawn width of the pieces that are all whitespace, which dibujar uses as the base
   * for spreading extra width.
   */
  public int calcAnchoVacio(GraficoTexto g, Vector<TextoRico> ts) {
  	int ancho = 0;
  	for (int i=0; i<ts.size(); i++) {
  		TextoRico t = ts.get(i);
  		if (t.texto.trim().length()==0)
      	ancho += UtilI.textWidth(t.texto, g, t.getFuente());
  	}
  	return ancho;
  }
  
  
  
}

/*
 * Collects text and line drawing calls so they can be replayed later, either onto a Graphics or
 * laid out as a fixed grid of characters for a text-mode printer. With imprimirAltiro set, calls
 * draw on g at once. The other drawing methods act only when g is set.
 */
package reutil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class GraficoTexto
{ public class DetalleGT
  { int x;
    int y;
    int x2=-1;
    int y2=-1;
    String s="";
  }
  private Vector<DetalleGT> detalles;
  public Impresora imp;
  public Graphics g=null;
  public Font f=null; // font que se setea, sin importar g. Se usa para getFont y pocas cosas más

  public boolean imprimirAltiro=false;
  
  public GraficoTexto(Impresora imp_)
  { detalles=new Vector<DetalleGT> ();
    setImpresora(imp_);
  }
  
  public void setImpresora(Impresora imp_)
  { imp=imp_;
  }
  
  public void setFont(Font f_)
  { if (g!=null) g.setFont(f_);
    f=f_;
  }
  
  public void setColor(Color c)
  { if (g!=null) g.setColor(c);
  }
  
  public void drawImage(BufferedImage img, int x, int y)
  { if (g!=null) ((Graphics2D)g).drawImage(img, null, x, y);
  }
  
  public void drawImage(BufferedImage img, int x, int y, int ancho, int alto)
  { if (g!=null) ((Graphics2D)g).drawImage(img, x, y, ancho, alto, null);
  }
  public void fillRect(int x, int y, int ancho, int alto)
  { if (g!=null) g.fillRect(x, y, ancho, alto);
  }
  public Font getFont()
  { if (g!=null) return g.getFont();
    return f;
  }
  
  public void setGraphics(Graphics g_)
  { g=g_;
  }
  
  /**
   * Empty strings are dropped. Otherwise the call is recorded, or drawn on g immediately when
   * imprimirAltiro is set.
   */
  public void drawString(String s, int x, int y)
  { if (s.length()==0) return;
    if (imprimirAltiro)
    { g.drawString(s, x, y);
      return;
    }
    DetalleGT det=new DetalleGT();
    det.x=x; det.y=y; det.s=s;
    detalles.add(det);
  }  
    
  public void drawLine(int x, int y, int x2, int y2)
  { if (imprimirAltiro)
    { g.drawLine(x, y, x2, y2);
      return;
    }
    DetalleGT det=new DetalleGT();
    det.x=x; det.y=y; det.x2=x2; det.y2=y2;
    detalles.add(det);
  }
  public void drawRect(int x, int y, int x2, int y2)
  { if (g!=null)
    { g.drawRect(x, y, x2, y2);
      return;
    }
  }
  /**
   * Uses the font and size of imp.cod when present, otherwise the Impresora's own.
   */
  public void ponerFuente(Graphics g)
  { if (g==null) return;
    Font f;
    if (imp.cod!=null) f=new Font(imp.cod.fuente, Font.PLAIN, imp.cod.porteLetra);
    else f= new Font(imp.fuente, Font.PLAIN, imp.porteLetra);
    g.setFont(f);
    g.setColor(Color.BLACK);
  }

  /**
   * Replays the recorded items in the order they were added.
   */
  public void go(Graphics g)
  { for (int i=0; i<detalles.size(); i++)
    { DetalleGT det=detalles.get(i);
      if (det.x2==-1) g.drawString(det.s, det.x, det.y);
      else g.drawLine(det.x, det.y, det.x2, det.y2);
    }
  }
  
  /**
   * Converts the offsets from millimetres to points (72 per 25.4 mm), e.g. 10 becomes 28. Rows are
   * the page height times lines per inch divided by 72; e.g. 792 points at 6 lines per inch gives
   * 66 rows. Each item is placed in a grid of blank rows, items that fall outside are skipped, and
   * the grid goes to ImpresoraTexto.
   */
  public void go(Impresora imp, int porteY) throws Exception
  { // las medidas están en puntos (72 puntos = una pulgada)
    int ajusteX=imp.ajusteX*720/254;   
    int ajusteY=imp.ajusteY*720/254;   
    
    int filas=(porteY+ajusteY)*imp.cod.interlineadoLineas/(imp.cod.interlineadoPulgadas*72);
    int cols=imp.cod.cols;
    System.out.println("Filas="+filas+", Cols="+cols);
    String contenido[]=new String[filas];
    for (int i=0; i<filas; i++)
    { contenido[i]="";
      for (int j=0; j<cols; j++)
      { contenido[i]+=" ";
      }
    }  
    for (int i=0; i<detalles.size(); i++)
    { DetalleGT det=detalles.get(i);
      int fila=getFilaModoTexto(det.y+ajusteY, imp);
      int columna=getColumnaModoTexto(det.x+ajusteX, imp);
      if (fila<0 || fila>=filas ||
          columna<0 || columna>=cols) continue;
      // A horizontal line becomes a run of underscores, grown until it is wider than the line;
      // vertical lines keep empty text and place nothing.
      if (det.x2!=-1 && det.y==det.y2) // es línea horizontal
      { String que="_";
        while(true)
        { if (UtilI.textWidth(que, (Graphics)null, imp)>det.x2-det.x)
          { det.s=que.substring(0, que.length());
            break;
          }  
          que+="_";
        } 
      }
      // Truncation keeps the text inside the row, so insertarString never runs past its end.
      if (columna+det.s.length()>cols) det.s=det.s.substring(0, cols-columna);
      System.out.println("("+fila+","+columna+") "+det.s);
      insertarString(contenido, det.s, fila, columna);
    }
    ImpresoraTexto impTexto=new ImpresoraTexto(imp, contenido, porteY);
    impTexto.go();
  }
  
  /**
   * Overwrites characters in place, so the row length stays at cols.
   */
  private void insertarString(String contenido[], String que, int fila, int columna)
  { String s=contenido[fila];
    contenido[fila]=s.substring(0, columna)+que+s.substring(columna+que.length());
  }
  
  /**
   * Points to a row, e.g. y=74 at 6 lines per inch gives (72*6)/72 = row 6.
   */
  private int getFilaModoTexto(int y, Impresora imp)
  { return (y-2)*imp.cod.interlineadoLineas/(imp.cod.interlineadoPulgadas*72);
  }
  
  /**
   * Points to a column at pitch characters per inch, e.g. x=70 at pitch 10 gives column 10.
   */
  private int getColumnaModoTexto(int x, Impresora imp)
  { return (x+2)*imp.cod.pitch/72;
  }
}

/*
 * Holds a chart's title, color list and label filters, plus a shared static palette of ten colors.
 * In this class reset and dibujar have empty bodies.
 */
package reutil;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class Grafico
{ static public Color colDis[]={new Color(0,0,215), new Color(255,0,0), 
                                new Color(0,160,0), new Color(0,0,0), new Color(120,60,0),
                                Color.YELLOW, new Color(105,105,255), Color.PINK, new Color(130,255,130), new Color(255,0,255)
                               };
  public Vector<Color> colores;
  public String titulo="";
  public Vector<EtiqCont> filtros;
  public Grafico()
  { super();
    colores=new Vector<Color>();
    filtros=new Vector<EtiqCont> ();
    reset();
  }
  public void reset()
  { 
  }
  public void setColores(Vector<Color> colores_)
  { colores=colores_;
  }
  public void dibujar(Graphics g_, int x0, int y0, int porteX, int porteY)
  {
  }
  
}

/*
 * Places child sections side by side at the same Y. dibujar draws every child over all of its own
 * items, and getAlto reports the tallest child, or 0 when there are none. The group inherits
 * getNItems, so it counts as one item to whatever contains it, and the ini/fin range it receives
 * is never passed on to the children.
 */
package reutil;

import java.util.Vector;

public class SeccionDocAgrupH extends SeccionDocImp
{
private Vector<SeccionDocImp> secciones=new Vector<SeccionDocImp>();

public SeccionDocAgrupH(int iniX,int finX)
  {
  this.iniX=iniX;
  this.finX=finX;
  }

//---------------------------------------------------------------------------
public void agregarSeccion(SeccionDocImp seccion)
  {
  secciones.add(seccion);
  }
//---------------------------------------------------------------------------
public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
  {
  for(int i=0;i<secciones.size();i++)
    {
    SeccionDocImp s=secciones.get(i);
    // Each child draws between its own iniX/finX; the group's margins do not move it.
    s.dibujar(g,iniY,0,s.getNItems()-1);
    }
  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
  {
  int altoMax=0;
  for(int i=0;i<secciones.size();i++)
    {
    SeccionDocImp s=secciones.get(i);
    int alto=s.getAlto(g,0,0,s.getNItems()-1);
    // Children are measured from Y 0, so the result is a height rather than an end position.
    if( alto>=altoMax ) altoMax=alto;
    }
  return altoMax;
  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int ini,int fin)
  {
  return getAlto(g,0,ini,fin);
  }
//---------------------------------------------------------------------------
/** Intenta no dibujar líneas en los recuadros */
public void ahorrarLineas()
  {
  for(SeccionDocImp sec:secciones) sec.ahorrarLineas();
  }

}

/*
 * Section holding a pie chart of porteX by porteY, drawn centered in the section with 3 px above
 * and below it. dibujar appends the full-width region it used to dondes. When the GraficoTexto has
 * no Graphics, nothing is drawn and no region is added.
 */
package reutil;

public class SeccionDocGrafico extends SeccionDocImp
{
public GraficoTorta graficoTorta;
public int porteX,porteY;
private int alignH=Util.CENTRO;

public SeccionDocGrafico(int iniX,int finX)
  {
  this.iniX=iniX;
  this.finX=finX;
  }

//---------------------------------------------------------------------------
public void setPorte(int porteX,int porteY)
  {
  this.porteX=porteX;
  this.porteY=porteY;
  }
//---------------------------------------------------------------------------
public void setGrafico(GraficoTorta grafico)
  {
  graficoTorta=grafico;
  }
//---------------------------------------------------------------------------
public void setGrafico(GraficoTorta grafico,int porteX,int porteY)
  {
  graficoTorta=grafico;
  this.porteX=porteX;
  this.porteY=porteY;
  }
//---------------------------------------------------------------------------
public void setAlign(int align)
  {
  alignH=align;
  }
//---------------------------------------------------------------------------
public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
  {
  if(g.g==null) return;
  // For example, iniX 0, finX 500 and porteX 200 put the chart at x 150.
  graficoTorta.dibujar(g.g,(iniX+finX)/2-porteX/2,iniY+3,porteX,porteY);
  dondes.add(new XY2(iniX,iniY,finX,iniY+porteY+6));
  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int ini,int fin)
  {
  return getAlto(g,0,ini,fin);
  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
  {
  int posY=0;
  posY+=porteY;
  // The height is the chart plus 3 px above and below, the same span as the region added to
  // dondes.
  return posY+6;
  }
   
}

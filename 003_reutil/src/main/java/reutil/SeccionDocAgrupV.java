/*
 * Stacks child sections top to bottom and numbers their items as one sequence, so a caller can
 * draw or measure any item range across the children. dibujar and getAlto share the same mapping
 * from the global range to each child's local range. dibujar also rebuilds dondes from the regions
 * the children fill while drawing, and getNItems is the sum of the children's counts.
 */
package reutil;

import java.util.Vector;

public class SeccionDocAgrupV extends SeccionDocImp
{
private Vector<SeccionDocImp> secciones=new Vector<SeccionDocImp>();

public SeccionDocAgrupV()
  {
  }

//---------------------------------------------------------------------------
public void agregarSeccion(SeccionDocImp seccion)
  {
  secciones.add(seccion);
  }
//---------------------------------------------------------------------------

public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
  {
  // nItems is the global number of the current child's first item.
  int nItems =0;
  int posY=iniY;
  dondes=new Vector<XY2>();
  for(int i=0;i<secciones.size();i++)
    {
    SeccionDocImp seccion=secciones.get(i);
    int nItemIni=nItems;
    int nItemFin=nItems+seccion.getNItems()-1;
    int nItemTablaIni=-1,nItemTablaFin=-1;
    // Maps the global range onto this child. With children of 3 and 4 items and ini=2, fin=4, the
    // first child (global 0..2) gets local 2..2 and the second (global 3..6) gets local 0..1.
    if( ini>=nItemIni && ini<=nItemFin ) nItemTablaIni=ini-nItemIni;
    if( fin>=nItemIni && fin<=nItemFin ) nItemTablaFin=seccion.getNItems()-1-(nItemFin-fin);

    // A range that starts before the child and ends after it takes the whole child; a child the
    // range misses keeps -1 and is skipped.
    if( ini<nItemIni && fin>nItemFin ) { nItemTablaIni=0; nItemTablaFin=seccion.getNItems()-1; }
    if( nItemTablaIni>=0 && nItemTablaFin==-1 ) nItemTablaFin=seccion.getNItems()-1;
    else if( nItemTablaFin>=0 && nItemTablaIni==-1 ) nItemTablaIni=0;
    if(nItemTablaIni!=-1)
      {
      seccion.dibujar(g,posY,nItemTablaIni,nItemTablaFin);
      // Copied only after the child draws, because the child fills its dondes inside its own
      // dibujar.
      dondes.addAll(seccion.dondes);
      System.out.println( seccion.getClass().getCanonicalName()+" en "+posY );
      // The next child starts below the height of the part just drawn.
      posY+=seccion.getAlto(g,posY,nItemTablaIni,nItemTablaFin);
      }
    nItems+=seccion.getNItems();
    }

  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
  {
  // An empty range has no height.
  if( ini>fin ) return 0;
  int nItems =0;
  // posY starts at 0 and iniY is ignored, so the sum is a height.
  int posY=0;
  for(int i=0;i<secciones.size();i++)
    {
    SeccionDocImp seccion=secciones.get(i);
    int nItemIni=nItems;
    int nItemFin=nItems+seccion.getNItems()-1;
    int nItemTablaIni=-1,nItemTablaFin=-1;
    if( ini>=nItemIni && ini<=nItemFin ) nItemTablaIni=ini-nItemIni;
    if( fin>=nItemIni && fin<=nItemFin ) nItemTablaFin=seccion.getNItems()-1-(nItemFin-fin);

    if( ini<nItemIni && fin>nItemFin ) { nItemTablaIni=0; nItemTablaFin=seccion.getNItems()-1; }
    if( nItemTablaIni>=0 && nItemTablaFin==-1 ) nItemTablaFin=seccion.getNItems()-1;
    else if( nItemTablaFin>=0 && nItemTablaIni==-1 ) nItemTablaIni=0;

    if(nItemTablaIni!=-1)
      {
      int alto=seccion.getAlto(g,-1,nItemTablaIni,nItemTablaFin);
      System.out.println( seccion.getClass().getCanonicalName()+", posY="+posY+", alto="+alto+", quedamos en "+(posY+alto) );
      posY+=alto;
      }
    nItems+=seccion.getNItems();
    }
  return posY;
  }
//---------------------------------------------------------------------------
public int getNItems()
  {
  int resp=0;
  for(int i=0;i<secciones.size();i++)
    resp+=secciones.get(i).getNItems();
  return resp;
  }
//---------------------------------------------------------------------------
/** Intenta no dibujar líneas en los recuadros */
public void ahorrarLineas()
  {
  for(SeccionDocImp sec:secciones) sec.ahorrarLineas();
  }
   
}

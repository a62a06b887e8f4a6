/*
 * Base section of a document: by default it has one item and height 1 and draws nothing, and
 * subclasses override the GraficoTexto versions of dibujar and getAlto. The Graphics overloads
 * wrap the target in a GraficoTexto built on this section's own Impresora, with imprimirAltiro
 * set, and pass it to those overrides. It also holds layout flags, the alargue pairs and the
 * dondes regions that subclasses fill while drawing.
 */
package reutil;

import java.awt.Graphics;
import java.util.Vector;

public class SeccionDocImp implements Cloneable
{
private boolean elastica=false,vaAbajo=false;
/**
 * Each XY holds an item number in x and an end Y in y.
 */
private Vector<XY> alargues=new Vector<XY>(); // nItem, finY
/**
 * Regions written by subclasses in dibujar; containers copy them from their children.
 */
public Vector<XY2> dondes=new Vector<XY2>();
public boolean pegadaAAnterior=false,pegadaASiguiente=false;
public int iniX=0,finX=0;

public SeccionDocImp()
  {
  }

public void setMargenesX(int iniX,int finX)
  {
  this.iniX=iniX;
  this.finX=finX;
  }
//---------------------------------------------------------------------------
public int getNItems()
  {
  // Item ranges passed as ini/fin run from 0 to getNItems()-1.
  return 1;
  }
//---------------------------------------------------------------------------
private Impresora imp=new Impresora();
//---------------------------------------------------------------------------
public void dibujar(Graphics g,int iniY,int ini,int fin)
  {
  GraficoTexto g2=new GraficoTexto(imp);
  g2.g=g;
  g2.imprimirAltiro=true;
  dibujar(g2,iniY,ini,fin);
  }
//---------------------------------------------------------------------------
public int getAlto(Graphics g,int posY,int ini,int fin)
  {
  GraficoTexto g2=new GraficoTexto(imp);
  g2.g=g;
  g2.imprimirAltiro=true;
  return getAlto(g2,posY,ini,fin);
  }
//---------------------------------------------------------------------------
public void dibujar(GraficoTexto g,int iniY,int ini,int fin) { }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int posY,int ini,int fin)
  {
  return 1;
  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g) { return getAlto(g,0,0,getNItems()-1); }
//---------------------------------------------------------------------------
public boolean vaAbajo() { return vaAbajo; }
public boolean esElastica() { return elastica; }
//---------------------------------------------------------------------------
public void setElastica(boolean elastica) { this.elastica=elastica; }
public void setVaAbajo(boolean vaAbajo) { this.vaAbajo=vaAbajo; }
//---------------------------------------------------------------------------
public void setPegadaAAnterior(boolean pegadaAAnterior) { this.pegadaAAnterior=pegadaAAnterior; }
public void setPegadaASiguiente(boolean pegadaASiguiente) { this.pegadaASiguiente=pegadaASiguiente; }
//---------------------------------------------------------------------------
public void agregarAlargue(int nItem,int finY) { alargues.add(new XY(nItem,finY)); }
public int getAlargue(int ini,int fin) 
  {
  // Returns the end Y of the first pair whose item lies in ini..fin, or -1 when none does.
  for(XY p:alargues)
    if(p.x>=ini && p.x<=fin) return p.y;
  return -1;
  }
//---------------------------------------------------------------------------
public Vector<XY> getAlargues() { return alargues; }
//---------------------------------------------------------------------------
/** Intenta no dibujar líneas en los recuadros */
public void ahorrarLineas()
  {
  }
//---------------------------------------------------------------------------
public SeccionDocImp clon()
  {
  // Returns null instead of throwing if cloning fails.
  try { return (SeccionDocImp)clone(); }
  catch( Exception e ) { return null; }
  }
//---------------------------------------------------------------------------
@Override
public Object clone() throws CloneNotSupportedException
  {
  // This is a field-by-field copy, so the Impresora and the collections declared in the subclasses
  // shown stay shared with the original.
  SeccionDocImp s=(SeccionDocImp)super.clone();
  // The alargue pairs are copied one by one so the copy can change them, while dondes gets a new
  // list that holds the same XY2 objects.
  s.alargues=new Vector<XY>();
  for(XY p:alargues)
    s.alargues.add(p.clon());
  s.dondes=new Vector<XY2>();
  for(XY2 dy:dondes)
    s.dondes.add(dy);
  return s;
  }

}

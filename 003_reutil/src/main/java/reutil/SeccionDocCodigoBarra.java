/*
 * Draws one barcode through JBarcodeBean inside a box of fixed height porteY, with optional
 * centered captions beneath it. Callers set the height with setPorteY, the code with setDatos and
 * the captions with agregarTexto, then call preparar to fix the caption layout and the mode before
 * drawing. With mode "b" the captions are not drawn but a larger space is still reserved for them,
 * and with mode "r" the bars are not printed.
 */
package reutil;

import java.awt.Color;
import java.awt.Graphics;

import jbarcodebean.Code128;
import jbarcodebean.Code39;
import jbarcodebean.Ean13;
import jbarcodebean.Ean8;
import jbarcodebean.JBarcodeBean;

public class SeccionDocCodigoBarra extends SeccionDocImp
{
public static int EAN_13=1,EAN_8=2,CODE_128=3,CODE_39=4;
private JBarcodeBean bb;
private boolean mostrarBarras=true;
public SeccionDocTextoRico parteTextos=null;
public int iniTextoX=0,iniTextoArribaY=0,incArriba=0;
public String bor="";
public int porteY;
public int margenY;

public SeccionDocCodigoBarra(int iniX,int finX)
  {
  this.iniX=iniX;
  this.finX=finX;
  }

//---------------------------------------------------------------------------
public void setMostrarBarras(boolean mb)
  {
  mostrarBarras=mb;
  }
//---------------------------------------------------------------------------
public void setPorteY(int porteY)
  {
  this.porteY=porteY;
  // The margin is a twentieth of the height, clamped to 5..50: porteY 200 gives 10, 60 gives 5 and
  // 2000 gives 50.
  margenY=porteY/20;
  if( margenY<5 ) margenY=5;
  if( margenY>50 ) margenY=50;
  }
//---------------------------------------------------------------------------
public void setDatos(int tipo,String codigo)
  {
  // Keeps the bar height of the previous bean across calls, or 40 on the first call.
  int exAlturaBarra=40;
  if( bb!=null ) exAlturaBarra=bb.getHeight();

  bb=new JBarcodeBean();
  // The type is compared with the CodigoBarras constants; any other value leaves the bean's
  // default type.
  if( tipo==CodigoBarras.EAN_13 )
    bb.setCodeType(new Ean13());
  else if( tipo==CodigoBarras.EAN_8 )
    bb.setCodeType(new Ean8());
  else if( tipo==CodigoBarras.CODE_39 )
    bb.setCodeType(new Code39());
  else if( tipo==CodigoBarras.CODE_128 )
    bb.setCodeType(new Code128());

  bb.setShowText(false);
  bb.setCode(codigo);
  bb.setBarcodeHeight(exAlturaBarra);
  }
//---------------------------------------------------------------------------
public void preparar(String bor)
  {
  this.bor=bor;

  if( parteTextos!=null )
    {
    parteTextos.quitarUltSaltoLinea();
    parteTextos.calcLayout();
    }
  }
//---------------------------------------------------------------------------
public void agregarTexto(String texto,int porte,int enNegrita,int lugar)
  {
  if( parteTextos==null )
    parteTextos=new SeccionDocTextoRico(iniX+10,finX-10);
  TextoRico tr=new TextoRico();
  tr.align=Util.CENTRO;
  tr.texto=texto;
  tr.porteLetra=porte;
  tr.negrita=enNegrita;
  tr.tipoLetra="Tahoma";
  
  parteTextos.agregar(tr);
  }
//---------------------------------------------------------------------------
public void dibujar(Graphics g,int iniY,int ini,int fin)
  {
  // Drawing onto a plain Graphics uses a Tahoma 15 printer setup instead of the base class's
  // printer.
  Impresora imp=new Impresora();
  imp.modoDriver=1;
  imp.fuente="Tahoma";
  imp.porteLetra=15;
  GraficoTexto g2=new GraficoTexto(imp);
  g2.g=g;
  g2.imprimirAltiro=true;
  dibujar(g2,iniY,ini,fin);
  }
//---------------------------------------------------------------------------
public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
  {
  // A starting Y of 10 or less is pushed down 5.
  if( iniY<=10 ) iniY+=5;
  int altoTexto=( parteTextos!=null ) ? parteTextos.getAlto(g)-2 : 0;
  if(bor.equals("b")) altoTexto=altoTexto*4/3;
  // The bars get whatever height is left after the caption and both margins. For example, porteY
  // 100, margenY 5 and a caption 22 high give altoTexto 20 and leave 70 for the bars.
  int altoDispCB=porteY-altoTexto-2*margenY;

  g.g.setColor(Color.BLACK);
  if( mostrarBarras==false )
    {
    // Without bars, the captions are centered vertically in the box. This branch uses parteTextos,
    // so agregarTexto must have been called unless the mode is "b".
    int dondeY=iniY+porteY/2-altoTexto/2-3;
    if( bor.equals("b")==false ) parteTextos.dibujar(g,dondeY,0,parteTextos.getNItems()-1);
    return;
    }

  if( parteTextos!=null && bor.equals("b")==false )
    parteTextos.dibujar(g,iniY+porteY-(altoTexto+margenY),0,parteTextos.getNItems()-1);
  // When there is too little room, the captions are drawn but the bars are not.
  if(altoDispCB<=1) return;
  bb.setShowText(false);
  bb.setBarcodeHeight(altoDispCB);
  bb.setBounds(3,margenY,finX-iniX-3,altoDispCB+1);

  bb.setNarrowestBarWidth(1);

  if( bor.equals("r")==false )
    {
    // The bean prints at its own origin, so the Graphics is shifted to the box and then shifted
    // back, which keeps later drawing in place.
    g.g.translate(iniX,iniY+margenY);
    bb.setBackground(Color.WHITE);
    bb.print(g.g);
    g.g.translate(-iniX,-(iniY+margenY));
    }
  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
  {
  return getAlto(iniY,ini,fin);
  }
//---------------------------------------------------------------------------
public int getAlto(int iniY,int ini,int fin)
  {
  // The height is always porteY, which stays 0 until setPorteY is called.
  return porteY;
  }

}

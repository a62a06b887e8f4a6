package reutil;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

public class SeccionDocFirmas extends SeccionDocImp
{
private Vector<FirmaDoc> firmas=new Vector<FirmaDoc>();
private Font fuente;
private boolean firmasJuntas=false;
private final int ancho=120;

public SeccionDocFirmas(int iniX,int finX)
  {
  this.iniX=iniX;
  this.finX=finX;
  }
//---------------------------------------------------------------------------
public void setFuente(Font fuente) { this.fuente=fuente; }
//---------------------------------------------------------------------------
public void setFirmasJuntas(boolean firmasJuntas) { this.firmasJuntas=firmasJuntas; }
//---------------------------------------------------------------------------
private boolean borde=false;
/** Recuadro alrededor de las firmas (bajo el espacio libre de arriba) */
public void setBorder(boolean borde) { this.borde=borde; }
//---------------------------------------------------------------------------
public void agregarFirma(FirmaDoc firma)
  {
  firmas.add(firma);
  }

//---------------------------------------------------------------------------
public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
  {
  // The border starts 25 px down and ends 5 px above the bottom reported by getAlto.
  if(borde) g.drawRect(iniX,iniY+25,finX-iniX,getAlto(g,iniY,ini,fin)-30);
  iniY+=30;
  g.setFont(fuente);
  int spacing=UtilI.getSpacing(fuente);
  for(int i=0;i<firmas.size();i++)
    {
    int dondeLinea=-1;
    int posY=iniY;
    FirmaDoc f=firmas.get(i);
    if(f.titulo.length()!=0)
      if( f.conFirma )
        {
        posY+=spacing;
        g.drawString(f.titulo,f.x,posY);
        // These are integer steps: spacing 12 gives 44 px from the title baseline down to the
        // line.
        posY+=11*spacing/3;
        g.drawLine(f.x,posY,f.x+ancho,posY);
        dondeLinea=posY;
        }
      else
        {
        // A title without a signature gets no line, so dondeLinea stays -1 and no image is drawn.
        posY+=spacing;
        g.drawString(f.titulo,f.x,posY);
        posY+=spacing;
        }
    else
      if( f.conFirma )
        {
        posY+=11*spacing/3;
        g.drawLine(f.x,posY,f.x+ancho,posY);
        dondeLinea=posY;
        }
      else
        {
        posY+=7*spacing/3;
        g.drawLine(f.x,posY,f.x+ancho,posY);
        dondeLinea=posY;
        }
    for(int j=0;j<f.textoAbajo.size();j++)
        {
        String s=f.textoAbajo.get(j);
        posY+=spacing;
        g.drawString(s,f.x,posY);
        }
    if(f.img!=null && dondeLinea!=-1)
      {
      int anchoLinea=ancho;
	  // The image is fitted into a 120x36 box and centered on the line, with its bottom 2 px above
	  // it.
	  Dimension dim=Util.getPorteImgParaRecuadro(f.img,ancho,36);
      g.drawImage(f.img,f.x+anchoLinea/2-dim.width/2,dondeLinea-2-dim.height,dim.width,dim.height);
      }
    }
  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
  {
  int posY=0;
  int altoMax=0;
  int spacing=UtilI.getSpacing(fuente);

  for(FirmaDoc f:firmas)
    {
    posY=0;
    if(f.titulo.length()!=0)
      if( f.conFirma )
        {
        posY+=spacing;
        posY+=11*spacing/3;
        }
      else posY+=2*spacing;
    else
      if( f.conFirma ) posY+=11*spacing/3;
      else posY+=7*spacing/3;

    // For example, spacing 12 with a title, a signature and two lines below gives 12+44+24 = 80,
    // so the section height is 121.
    posY+=f.textoAbajo.size()*UtilI.getSpacing(fuente);
    if(posY>altoMax) altoMax=posY;
    }
  // Adds 30 for the top offset and 11 below the lowest block.
  return altoMax+11+30;
  }
   
}

/*
 * Section that draws one image, scaled to fit the section and centered horizontally. Only the
 * first added image is used, so at least one must be added before drawing or measuring.
 */
package reutil;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class SeccionDocImg extends SeccionDocImp
{
private Vector<BufferedImage> imgs=new Vector<BufferedImage>();
private int alineacionH=Util.IZQUIERDA;

public SeccionDocImg(int iniX,int finX)
  {
  this.iniX=iniX;
  this.finX=finX;
  }

//---------------------------------------------------------------------------
public void agregarImagen(BufferedImage img)
  {
  imgs.add(img);
  }
//---------------------------------------------------------------------------
public void setAlineacion(int alin)
  {
  alineacionH=alin;
  }
//---------------------------------------------------------------------------
public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
  {
  iniY+=2;
  BufferedImage img=imgs.get(0);
  if(img==null) return;
  // Scaled to fit a box whose width is the section width minus 4 and whose height is the full
  // section width.
  Dimension dim=Util.getPorteImgParaRecuadro(img,finX-iniX-4,finX-iniX);
  int posX=(finX+iniX-dim.width)/2;
  g.drawImage(img,posX,iniY,dim.width,dim.height);
  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
  {
  BufferedImage img=imgs.get(0);
  if(img!=null)
    {
	Dimension dim=Util.getPorteImgParaRecuadro(img,finX-iniX-4,finX-iniX);
	// Image height plus the 2 px top offset and 1 px below.
	return dim.height+3;
    }
  else return 1;
  }
//---------------------------------------------------------------------------

}

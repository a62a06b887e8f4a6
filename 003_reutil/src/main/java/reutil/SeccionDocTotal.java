/*
 * Draws one right-aligned total row: the amount formatted by Util.getCifraConPuntosYGuion,
 * optionally framed in a 73-wide box at the right edge, with the label text ending 80 left of
 * finX. Both dibujar and getAlto read fuenteTexto's size, so it must be set before either is
 * called.
 */
package reutil;

import java.awt.Font;
import java.math.BigDecimal;

public class SeccionDocTotal extends SeccionDocImp
{
	public String texto=null;
	public BigDecimal total=BigDecimal.ZERO;
	
	private Font fuenteTexto;
	private boolean totalEnmarcado=true;
	
	public SeccionDocTotal(int iniX,int finX)
	{
		this.iniX=iniX;
		this.finX=finX;
	}
	
	public void setFuenteTexto(Font fuenteTexto)
	{
		this.fuenteTexto=fuenteTexto;
	}
	
	public void setTotalEnmarcado(boolean totalEnmarcado)
	{
		this.totalEnmarcado=totalEnmarcado;
	}
	
	public void setTexto(String s)
	{
		texto=s;
	}

	//metodos imprementados
	
	public void ahorrarLineas()
	{
		totalEnmarcado=false;
	}

	public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
	{
		int posY=iniY;
		int altura=fuenteTexto.getSize();
		String s;
		g.setFont(fuenteTexto);
		if(totalEnmarcado)
		{
			g.drawRect(finX-73,posY,73,altura+3);
		}
		s=Util.getCifraConPuntosYGuion(total);
		int ancho=UtilI.textWidth(s,g);
		g.drawString(s,finX-ancho-4,posY+altura+1);

		// texto must have been set, since its width is measured here.
		ancho=UtilI.textWidth(texto,g);
		g.drawString(texto,finX-80-ancho,posY+altura+1);
	}
	

	public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
	{
		// Font size plus 3 for the box, plus 7 of gap below it.
		return fuenteTexto.getSize()+3+7;
	}
	
}

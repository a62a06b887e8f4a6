package reutil;

import com.lowagie.text.pdf.PdfAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JDialog;

public class SeccionDocTitulo extends SeccionDocImp
{
	private JDialog padre;
	public BufferedImage logo=null;
	private boolean textoConTitulo=false;
	private boolean textoCentrado=false;
	private boolean logoALaDerecha=false;
	/**
	 * Original logo size, and the size it is drawn at, which may be scaled down to fit within the
	 * limits.
	 */
	private int anchoImagenOrig=0;
	private int altoImagenOrig=0;
	private int anchoImagenFinal=0;
	private int altoImagenFinal=0;
			
	/**
	 * Lines for the right-hand box; only lists of exactly two or three entries get their text
	 * drawn, while any other non-empty list draws only the empty box.
	 */
	private Vector<String> textoNDoc=new Vector<String>();
	
	public Vector<String> lineas=new Vector<String>();
	/**
	 * iniTextoX is the left edge of the text block, iniTextoArribaY the baseline of its first
	 * line, and incArriba the vertical step between baselines.
	 */
	public int iniTextoX=0,iniTextoArribaY=0,incArriba=0;
	private Font fuente;
	private int porteExtraTitulo=2;
	/**
	 * -1 means no limit, since setLogo scales only when both limits are positive.
	 */
	private int anchoMaxLogo=-1,altoMaxLogo=-1;
	/**
	 * While margenY is negative, ubicarTexto leaves the fixed position from setIniTextoArriba
	 * untouched.
	 */
	private int margenX=-1,margenY=-1;
	private boolean borde=false;
	private boolean subrayado=false;
	private int alineacion=Util.IZQUIERDA;
	private boolean compacto=false,conFirma=false,conLineaPie=false;
	private int margenArriba=0,margenAbajo=0;
	private Color colorTexto=Color.BLACK;
	
	public SeccionDocTitulo(int iniX,int finX)
	{
		this.iniX=iniX;
		this.finX=finX;
	}

	/**
	* Carga un logo cuyo tamano no tiene limite
	*/
	public void setLogo(JDialog padre,BufferedImage logo)
	{
		setLogo(padre,logo,anchoMaxLogo,altoMaxLogo);
	}

	/**
	* Limita el tamano del logo, el ya cargado y el que se cargue sin limite
	*/
	public void setLogoSize(int anchoMax,int altoMax)
	{
		anchoMaxLogo=anchoMax;
		altoMaxLogo=altoMax;
		// Re-applies the new limits to the logo already loaded, keeping the same padre.
		if(logo!=null)
			setLogo(padre,logo,anchoMax,altoMax);
	}

	/**
	* Carga un logo cuyo tamano tiene limite
	*/
	public void setLogo(JDialog padre,BufferedImage logo,int anchoMax,int altoMax)
	{
		this.padre=padre;
		this.logo=logo;
		// The sizes are cleared first, so a null logo leaves them at zero.
		altoImagenOrig=0;
		anchoImagenOrig=0;
		altoImagenFinal=0;
		anchoImagenFinal=0;
		if(logo!=null)
		{
			anchoImagenOrig=anchoImagenFinal=logo.getWidth();
			altoImagenOrig=altoImagenFinal=logo.getHeight();

			// The image is only ever shrunk, never enlarged: for example, a 400x100 logo with
			// limits 200x200 is scaled because its width is over the limit, while a 150x80 logo
			// keeps its size.
			if(anchoMax>0 && altoMax>0 && (anchoImagenOrig>anchoMax || altoImagenOrig>altoMax))
			{
				Dimension dim=Util.getPorteImgParaRecuadro(anchoImagenOrig,altoImagenOrig,anchoMax,altoMax);
				anchoImagenFinal=dim.width;
				altoImagenFinal=dim.height;
			}
		}
	}
	

	public void setTexto(String s)
	{
		// Replaces any earlier lines; the text is split using the font held now, so a later
		// setFuenteArriba does not re-split it.
		lineas=UtilI.getLineas(s,fuente,5000);
	}
	
	/**
	* Agrega las lineas de s bajo las que ya hay (con la fuente de arriba)
	*/
	public void agregarTexto(String s)
	{
		lineas.addAll(UtilI.getLineas(s,fuente,5000));
	}

	public void setTexto(GraficoTexto g,String s)
	{
		lineas=UtilI.getLineas(s,g,fuente,5000,null);
	}
	
	public void setTextoNDoc(Vector<String> textoNDoc)
	{
		this.textoNDoc=textoNDoc;
	}
	
	public void setIniTextoArriba(int iniTextoArribaX,int iniTextoArribaY)
	{
		this.iniTextoX=iniTextoArribaX;
		this.iniTextoArribaY=iniTextoArribaY;
	}

	/**
	* Ubica el texto relativo a la seccion: margenX a la derecha de iniX y margenY bajo su borde
	* superior (en vez de la posicion fija de setIniTextoArriba)
	*/
	public void setPadding(int margenX,int margenY)
	{
		this.margenX=margenX;
		this.margenY=margenY;
	}

	private void ubicarTexto(int iniY)
	{
		if(margenY<0) return;
		iniTextoX=iniX+margenX;
		// The font size is added because the y coordinate is a baseline: with iniY 100, margenY 5
		// and a 12-point font, the first baseline is 117, which puts the top of the text 5 below
		// the section.
		iniTextoArribaY=iniY+margenY+(fuente==null?0:fuente.getSize());
	}

	public void setIncArriba(int incArriba)
	{
		this.incArriba=incArriba;
	}

	public void setFuenteArriba(Font fuente)
	{
		this.fuente=fuente;
	}

	public void setTextoCentrado(boolean tc)
	{
		textoCentrado=tc;
	}

	public void setTextoConTitulo(boolean ct)
	{
		textoConTitulo=ct;
	}

	public void setPorteExtraTitulo(int porteExtraTitulo)
	{
		this.porteExtraTitulo=porteExtraTitulo;
	}
	public void setLogoALaDerecha(boolean ld)
	{
		logoALaDerecha=ld;
	}

	/**
	* Recuadro alrededor de toda la seccion
	*/
	public void setBorder(boolean borde)
	{
		this.borde=borde;
	}

	/**
	* Subraya cada linea de texto
	*/
	public void setUnderline(boolean subrayado)
	{
		this.subrayado=subrayado;
	}

	/**
	* Alineacion de las lineas de texto: Util.IZQUIERDA, Util.CENTRO o Util.DERECHA
	*/
	public void setAlignment(int alineacion)
	{
		this.alineacion=alineacion;
		// Right alignment also sets textoCentrado, because it goes through the same
		// width-measuring drawing path and only differs in the divisor.
		textoCentrado=alineacion==Util.CENTRO || alineacion==Util.DERECHA;
	}

	/**
	* Sin el espacio de 10 bajo la seccion
	*/
	public void setCompact(boolean compacto)
	{
		this.compacto=compacto;
	}

	/**
	* Espacio libre sobre y bajo la seccion
	*/
	public void setMargins(int margenArriba,int margenAbajo)
	{
		this.margenArriba=margenArriba;
		this.margenAbajo=margenAbajo;
	}

	/**
	* Linea para la firma al pie, a la derecha
	*/
	public void setShowSignature(boolean conFirma)
	{
		this.conFirma=conFirma;
	}

	/**
	* Linea horizontal al pie de la seccion
	*/
	public void setShowFooter(boolean conLineaPie)
	{
		this.conLineaPie=conLineaPie;
	}

	/**
	* Color de las lineas de texto (RGB)
	*/
	public void setColor(int rgb)
	{
		colorTexto=new Color(rgb);
	}

	/**
	* estilo: N negrita, K cursiva (para la fuente); opciones: T titulo, C centrado, D a la derecha,
	* S subrayado, R recuadro, L logo a la derecha
	*/
	public void setStyle(String estilo,String opciones)
	{
		estilo=estilo.toUpperCase();
		opciones=opciones.toUpperCase();
		if(fuente!=null)
			fuente=fuente.deriveFont((estilo.indexOf('N')!=-1?Font.BOLD:0)|(estilo.indexOf('K')!=-1?Font.ITALIC:0));
		setTextoConTitulo(opciones.indexOf('T')!=-1);
		// D wins over C when both are given.
		setAlignment(opciones.indexOf('D')!=-1?Util.DERECHA:opciones.indexOf('C')!=-1?Util.CENTRO:Util.IZQUIERDA);
		setUnderline(opciones.indexOf('S')!=-1);
		setBorder(opciones.indexOf('R')!=-1);
		setLogoALaDerecha(opciones.indexOf('L')!=-1);
	}
	
	//metodos imprementados
	
	public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
	{
		int posY,anchoMax=0;
		// Keeps the top before margenArriba is added, because getAlto adds that margin itself.
		int iniSeccion=iniY;
		iniY+=margenArriba;
		ubicarTexto(iniY);
		g.setColor(colorTexto);
		
		posY=iniY;

		if(textoNDoc.size()!=0)
		{
			int ancho,alto;
			
			ancho=170;
			alto=70;
			g.drawRect(finX-ancho,iniY,ancho,alto);
			// fuente must be set whenever textoNDoc has entries, since its name is read here.
			Font f = new Font(fuente.getFontName(),Font.BOLD,14);
			g.setFont(f);

			if(textoNDoc.size()==2)
			{
				ancho=UtilI.textWidth(textoNDoc.get(0),g);
				// Each line is centered on the box's middle, 85 left of finX.
				g.drawString(textoNDoc.get(0),finX-170/2-ancho/2,iniY+34-5);
				
				ancho=UtilI.textWidth(textoNDoc.get(1),g);
				g.drawString(textoNDoc.get(1),finX-170/2-ancho/2,iniY+56-5);
			}
			else
				if(textoNDoc.size()==3)
				{
					ancho=UtilI.textWidth(textoNDoc.get(0),g);
					g.drawString(textoNDoc.get(0),finX-170/2-ancho/2,iniY+25-5);
					
					ancho=UtilI.textWidth(textoNDoc.get(1),g);
					g.drawString(textoNDoc.get(1),finX-170/2-ancho/2,iniY+45-5);
					
					ancho=UtilI.textWidth(textoNDoc.get(2),g);
					g.drawString(textoNDoc.get(2),finX-170/2-ancho/2,iniY+65-5);
				}
			
		}

		if(lineas.size()!=0)
		{
			if(textoCentrado)
			{
				// First pass finds the widest line, using the same fonts as the drawing pass, so
				// each line can be offset inside a block of that width.
				for(int i=0;i<lineas.size();i++)
				{
					Font f=fuente;
					if(i==0 && textoConTitulo)
						f=new Font(fuente.getFamily(),Font.BOLD,fuente.getSize()+porteExtraTitulo);
					g.setFont(f);
					int ancho=UtilI.textWidth(lineas.get(i),g);
					if(ancho>anchoMax)
						anchoMax=ancho;
				}
			}
			
			posY=iniTextoArribaY-incArriba;
			for(int i=0;i<lineas.size();i++)
			{
				posY+=incArriba;
				Font f=fuente;
				if(i==0 && textoConTitulo)
				{
					g.setColor(Color.BLUE);
					f=new Font(fuente.getFamily(),Font.BOLD,fuente.getSize()+porteExtraTitulo);
				}
				g.setFont(f);
				
				if(textoCentrado)
				{
					String s=lineas.get(i);
					
					int ancho=UtilI.textWidth(s,g);
					
					// For example, with anchoMax 200 and a 150-wide line, centering offsets it by
					// 25 and right alignment by 50.
					int dondeX=iniTextoX+(anchoMax-ancho)/(alineacion==Util.DERECHA?1:2);
					
					//ahora pongo el Email en otro color
					
					while(true)
					{
						int ind1=s.indexOf("@");
						
						int ind2=s.indexOf("www.");
						if(ind2==-1)
							ind2=s.indexOf("http://");
						
						if(ind1==-1 && ind2==-1)
						{
							g.drawString(s,dondeX,posY);
							break;
						}
						
						int ind=ind1;
						boolean esURL=false;
						
						if(ind1==-1 || (ind2!=-1 && ind2<ind1))
						{
							ind=ind2;
							esURL=true;
						}
						
						int dondeEmail=s.substring(0,ind).lastIndexOf(" ")+1;
						int dondeFin=s.length();
						
						int ind3=s.substring(dondeEmail).indexOf(" ");
						if(ind3!=-1)
							dondeFin=dondeEmail+ind3;
						
						String s1=s.substring(0,dondeEmail);
						g.drawString(s1,dondeX,posY);
						dondeX+=UtilI.textWidth(s1,g);

						g.setColor(new Color(0,0,250));
						
						s1=s.substring(dondeEmail,dondeFin);
						g.drawString(s1,dondeX,posY);
						
						int anchoURL=UtilI.textWidth(s1,g);
						
						if(ManejadorSeccionesDoc.pdfConLinks!=null && esURL)
						{
							String url=s1;
							if(!url.toUpperCase().startsWith("HTTP:") && !url.toUpperCase().startsWith("HTTPS:"))
								url="http://"+url;
					
							PdfAction accion=new PdfAction(url);
							// PDF y coordinates grow upward, so the y value is flipped using
							// porteY; the link rectangle is 10 high, starting 2 below the
							// baseline.
							ManejadorSeccionesDoc.pdfConLinks.setAction(accion,dondeX,ManejadorSeccionesDoc.porteY-(posY+2),dondeX+anchoURL,ManejadorSeccionesDoc.porteY-(posY+2)+10);
						}
						dondeX+=anchoURL;
						g.setColor(colorTexto);
						
						s=s.substring(dondeFin);
					}
				}
				else
				{
					// The left-aligned path splits and colors the line the same way, starting at
					// iniTextoX.
					int dondeX=iniTextoX;
					
					String s=lineas.get(i);
					
					while(true)
					{
						int ind1=s.indexOf("@");
						
						int ind2=s.indexOf("www.");
						if(ind2==-1)
							ind2=s.indexOf("http://");
						
						if(ind1==-1 && ind2==-1)
						{
							g.drawString(s,dondeX,posY);
							break;
						}
						
						int ind=ind1;
						boolean esURL=false;
						
						if(ind1==-1 || (ind2!=-1 && ind2<ind1))
						{
							ind=ind2;
							esURL=true;
						}
						
						int dondeEmail=s.substring(0,ind).lastIndexOf(" ")+1;
						int dondeFin=s.length();
						
						int ind3=s.substring(dondeEmail).indexOf(" ");
						if(ind3!=-1)
							dondeFin=dondeEmail+ind3;
						
						String s1=s.substring(0,dondeEmail);
						g.drawString(s1,dondeX,posY);
						dondeX+=UtilI.textWidth(s1,g);

						g.setColor(new Color(0,0,250));
						
						s1=s.substring(dondeEmail,dondeFin);
						g.drawString(s1,dondeX,posY);
						
						int anchoURL=UtilI.textWidth(s1,g);
						if(ManejadorSeccionesDoc.pdfConLinks!=null && esURL)
						{
							String url=s1;
							if(!url.toUpperCase().startsWith("HTTP:") && !url.toUpperCase().startsWith("HTTPS:"))
								url="http://"+url;
					
							PdfAction accion=new PdfAction(url);
							ManejadorSeccionesDoc.pdfConLinks.setAction(accion,dondeX,ManejadorSeccionesDoc.porteY-(posY+2),dondeX+anchoURL,ManejadorSeccionesDoc.porteY-(posY+2)+10);
						}
						dondeX+=anchoURL;
						g.setColor(colorTexto);
						
						s=s.substring(dondeFin);
					}
				}
				if(subrayado)
				{
					// The width is measured with the font currently set, so the title line gets an
					// underline as wide as its larger bold text.
					int ancho=UtilI.textWidth(lineas.get(i),g);
					int x=textoCentrado?iniTextoX+(anchoMax-ancho)/(alineacion==Util.DERECHA?1:2):iniTextoX;
					g.drawLine(x,posY+2,x+ancho,posY+2);
				}
				g.setColor(colorTexto);
			}
		}

		if(logo!=null)
		{
			if(logoALaDerecha)
				g.drawImage(logo,finX-anchoImagenFinal,iniY,anchoImagenFinal,altoImagenFinal);
			else
				g.drawImage(logo,iniX,iniY,anchoImagenFinal,altoImagenFinal);
		}
		g.setColor(Color.BLACK);
		// getAlto includes both margins, which are removed here to get the height of the drawn
		// area.
		int alto=getAlto(iniSeccion,ini,fin)-margenArriba-margenAbajo;
		if(borde)
			g.drawRect(iniX,iniY,finX-iniX,alto);
		if(conFirma)
		{
			g.drawLine(finX-160,iniY+alto-14,finX-10,iniY+alto-14);
			g.drawString("Firma",finX-85-UtilI.textWidth("Firma",g)/2,iniY+alto-3);
		}
		if(conLineaPie)
			g.drawLine(iniX,iniY+alto,finX,iniY+alto);
	}
	

	public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
	{
		return getAlto(iniY,ini,fin);
	}
	
	public int getAlto(int iniY,int ini,int fin)
	{
		int posY=0;
		iniY+=margenArriba;
		ubicarTexto(iniY);
		if(lineas.size()!=0)
		{
			// Distance from the section top to the last baseline: with iniTextoArribaY at iniY+12,
			// three lines and incArriba 14, posY is 40.
			posY=iniTextoArribaY-iniY+(lineas.size()-1)*incArriba;
			if(posY<0) posY=0;
		}
		
		if(logo!=null)
		{
			if(posY<altoImagenFinal)
				posY=altoImagenFinal;
		}
		
		int resp;
		// An empty section still takes 14; otherwise a 10 gap is added below the content.
		if(posY==0)
			resp=14;
		else
			resp=posY+10;
			
		// At least 80, so the 70-high box fits with room below.
		if(textoNDoc.size()>0 && resp<80)
			resp=80;
		if(compacto && posY!=0)
			resp-=10;
		if(conFirma)
			resp+=30;

		// The margins are added back, so the value covers the whole space the section takes.
		return resp+margenArriba+margenAbajo;
	}
	
}

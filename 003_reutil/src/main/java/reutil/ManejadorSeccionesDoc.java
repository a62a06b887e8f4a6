package reutil;

import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Vector;

/**
 * Splits sections into pages by item count and draws one page at a time, with an optional header
 * and footer. Items are numbered consecutively across all sections.
 */
public class ManejadorSeccionesDoc
{
	public static PdfContentByte pdfConLinks;
	public static int porteY=0;

	private SeccionDocImp cabecera;
	private SeccionDocImp piePagina;
	private Vector<SeccionDocImp> secciones;
	private Vector<Integer> nItemsPorPagina;
	public Vector<XY2> dondes;
	public int iniY;
	public int finY;

	private GraficoTexto g;
	private boolean pieNPagina=false;
	private boolean nPaginaSiempre=false;
	private int nPaginaX=-1, nPaginaY=-1;

	public void setPosNPagina(int x, int y)
	{
		nPaginaX=x;
		nPaginaY=y;
	}

	private int alineacion=Util.IZQUIERDA;

	/**
	 * Vertical place of each page's content between the header and the footer: Util.CENTRO
	 * centres it, Util.ABAJO puts it at the bottom; any other value leaves it at the top.
	 */
	public void setAlineacion(int alineacion)
	{
		this.alineacion=alineacion;
	}

	public void setNPaginaSiempre(boolean siono)
	{
		nPaginaSiempre=siono;
	}

	private int nPaginaInicial=1;

	/**
	 * Numero que lleva la primera pagina (las siguientes siguen desde el)
	 */
	public void setFirstPageNumber(int nPaginaInicial)
	{
		this.nPaginaInicial=nPaginaInicial;
	}

	public int alto;
	/** Alto disponible para los items de una página (entre cabecera y pie). */
	private int porteUtil;

	public ManejadorSeccionesDoc(Vector<SeccionDocImp> secciones,
	    int iniY, int finY)
  {
		construir(null,secciones,null,null,iniY,finY);
  }

	public ManejadorSeccionesDoc(Vector<SeccionDocImp> secciones,
			SeccionDocImp cabecera, SeccionDocImp piePagina,
	    int iniY, int finY)
  {
		construir(null,secciones,cabecera,piePagina,iniY,finY);
  }

	public ManejadorSeccionesDoc(GraficoTexto g, Vector<SeccionDocImp> secciones,
	    int iniY, int finY)
  {
		construir(g,secciones,null,null,iniY,finY);
  }

	public ManejadorSeccionesDoc(GraficoTexto g, Vector<SeccionDocImp> secciones,
			SeccionDocImp cabecera, SeccionDocImp piePagina,
	    int iniY, int finY)
  {
		construir(g,secciones,cabecera,piePagina,iniY,finY);
  }


	/**
	 * this.iniY and this.finY keep the values as given. Only the local copies are narrowed by the
	 * header and footer before layout.
	 */
	private void construir(GraficoTexto g, Vector<SeccionDocImp> secciones,
			SeccionDocImp cabecera, SeccionDocImp piePagina,
			int iniY, int finY)
  {

	  if (g!=null) this.g=g;
	  else this.g=new GraficoTexto(new Impresora());

		this.secciones=secciones;
	  this.cabecera=cabecera;
	  this.piePagina=piePagina;
	  this.iniY=iniY;
	  this.finY=finY;

		Vector<SeccionDocImp> secciones2=new Vector<SeccionDocImp>();
	  for (SeccionDocImp s:secciones)
	  {
	    SeccionDocImp s2=s.clon();
	    secciones2.add(s2);
	  }


		// Pages are sized for the area between the header and the footer.
		if (cabecera!=null)
		{
		  int alto=cabecera.getAlto(this.g,iniY,0,cabecera.getNItems()-1);
		  iniY+=alto;
	  }

		if (piePagina!=null)
		{
		  int alto=piePagina.getAlto(this.g,0,0,piePagina.getNItems()-1);
		  finY-=alto;
	  }

		calcLayout(iniY,finY);

		// The page number is drawn by default only when layout yields more than one page.
		if (nItemsPorPagina.size()>1) pieNPagina=true;
		else pieNPagina=false;
		
		for (SeccionDocImp s:this.secciones)
			if (s instanceof SeccionDocSaltoPagina)
			{
				SeccionDocSaltoPagina sp=(SeccionDocSaltoPagina)s;
				// Page breaks get the bottom already reduced by the footer, not this.finY.
				sp.setFinY(finY);
			}
		
  }


	/**
	 * Fills nItemsPorPagina with the item count of each page, in order. alto ends up as the height
	 * of all items together.
	 */
	private void calcLayout(int iniY, int finY)
  {
	  // llenar cada página con la mayor cantidad de items que quepan,
		// buscando la cantidad por bisección
		nItemsPorPagina=new Vector<Integer>();
		int nItems=0;
		// This local porteY hides the static field of the same name.
		int porteY=finY-iniY;
		porteUtil=porteY;
	  for (int i=0;i<this.secciones.size();i++)
	  {
	  	SeccionDocImp s=this.secciones.get(i);
	    nItems+=s.getNItems();
	  }
	  alto=getAlto(g,0,nItems-1);

	  for (int i=0;i<nItems;i++)
	  {
		 int hastaDondeMax=nItems-1;
		// fijarse si hay algún salto de página a partir de este punto;
		// si hay, la página llega como máximo hasta el salto
		  for (int j=i;j<nItems;j++)
		  {
				 SeccionDocImp s=getSeccionDocImpPorNItem(this.secciones,j);
				 if (s instanceof SeccionDocSaltoPagina)
				 {
					 // The break item itself is the last one on the page.
					 hastaDondeMax=j;
					 break;
				 }
			}

	    int min=i;
	    int max=hastaDondeMax;
	    int donde=((min+max+1)/2); // si max=min redondea para arriba
	    // el primer intento no va más de 100 items adelante
	    if (donde>min+100) donde=min+100;
	    for(;;)
	    {
	      // When min reaches max, items i..min is the largest run that fits. If item i alone is
	      // taller than the page, max falls to i and the item still gets a page of its own.
	      if (min==max)
	      {
	        // agregarPaginas returns the page's last item, so the loop's i++ starts the next page
	        // right after it.
	        i=agregarPaginas(i,min);
	        break;
	      }

	      // la idea es que min y max marquen dentro de qué
	      // extremos tengo que probar. Es decir, yo voy a probar un valor
	      // intermedio, si es el valor bueno genial. Pero si
	      // es demasiado alto, al otro intento ya sé que no tengo que
	      // probar valores mayores, entonces voy a poder dividir al medio
	      // entre min y esa cota. O sea busco en la mitad del espacio

	      int alto=getAlto(g,i,donde);
	      if (alto==porteY)
	      {
	        i=agregarPaginas(i,donde);
	        break;
	      }
	      else if (alto<porteY)
	      {
	        min=donde;
	        // Rounding up keeps the search moving. With min=4 and max=5, donde is 5, so min=donde
	        // advances instead of retrying 4.
	        donde=((min+max+1)/2);
	      }
	      else if (alto>porteY)
	      {
	        max=donde-1;  // -1 para que achique más
	        donde=((min+max+1)/2);
	      }
	    }
	  }
	  System.out.println(nItemsPorPagina.size()+" páginas : "+Util.getSConComas(nItemsPorPagina));


	  // ver cuál es la última sección elástica de cada página y alargarla
	 for (int i=0;i<nItemsPorPagina.size();i++)
	 {
	     int nItemIni=getNItemIni(i);
	     int nItemFin=nItemIni+nItemsPorPagina.get(i)-1;

	     // recorrer las secciones de atrás para adelante de la página
	     for (int j=nItemFin;j>=nItemIni;j--)
	     {
	    	 SeccionDocImp seccion=getSeccionDocImpPorNItem(secciones,j);
	    	if (j==nItemFin) System.out.println("de i="+nItemIni+" hasta "+j);
	    	// Only the last elastic item of each page is stretched. It is stretched down to where
	    	// the items below it must start: with finY=800 and 120 below, that is 680.
	    	if (seccion.esElastica())
	      {
	        int altoAbajo=getAlto(g,j+1,nItemFin);

	        int nItemEnSeccion=getNItemEnSeccion(j);
	        seccion.agregarAlargue(nItemEnSeccion,finY-altoAbajo);
	        break;
	      }
	    }
	  }
  }



	/**
	 * Records the page nItemIni..nItemFin. It first pulls the end back so that linked sections are
	 * not split across the page boundary.
	 */
	private int agregarPaginas(int nItemIni, int nItemFin)
  {
		// chequear si el último item no está pegado al siguiente,
		// y entonces reduzco en uno la cantidad de items
		// ojo que podría haber quedado ninguno
		SeccionDocImp secFin=getSeccionDocImpPorNItem(secciones, nItemFin);
		// This section must stay with the next one, so the page ends at the last item of an
		// earlier section. If the whole page is this section, it is kept as is.
		if (secFin.pegadaASiguiente)
		{
			for (int i=nItemFin-1;i>=nItemIni;i--)
			{
				SeccionDocImp sec=getSeccionDocImpPorNItem(secciones, i);
				if (sec!=secFin) return agregarPaginas(nItemIni, i);
			}
		}

		int nSeccion=secciones.indexOf(secFin);
		if (nSeccion<secciones.size()-1)
		{
			SeccionDocImp secSgte=secciones.get(nSeccion+1);
			// The next section must stay with this one, and the page ends on this section's last
			// item. One item moves to the next page, and the shorter page is checked again.
			if (secSgte.pegadaAAnterior && nItemFin>nItemIni && getNItemEnSeccion(nItemFin)==secFin.getNItems()-1)
				return agregarPaginas(nItemIni, nItemFin-1); // vuelvo  a chequear
		}

	  nItemsPorPagina.add(nItemFin-nItemIni+1);
	  return nItemFin;
  }




	/**
	 * Maps a global item number to its index inside its section. With sections of 3 and 5 items,
	 * item 4 is index 1 of the second section. Past the end it returns 0.
	 */
	private int getNItemEnSeccion(int nItem)
  {
	  int nItems=0;
	  for (int i=0;i<secciones.size();i++)
	  {
		SeccionDocImp sec=secciones.get(i);
	    if (nItems+sec.getNItems()>nItem) return nItem-nItems;
	    nItems+=sec.getNItems();
	  }
	  return 0;
  }

  /**
   * First global item of page nPag, which is the sum of the earlier pages' counts.
   */
  private int getNItemIni(int nPag)
  {
    int resp=0;
    for (int i=0;i<nPag;i++)
    {
      resp+=nItemsPorPagina.get(i);
    }
    return resp;
  }


	/**
	 * Section holding global item nItem, or null past the last item.
	 */
	private SeccionDocImp getSeccionDocImpPorNItem(Vector<SeccionDocImp> secciones,
	    int nItem)
  {
	  int nItems=0;
	  for (SeccionDocImp s:secciones)
	  {
	    nItems+=s.getNItems();
	    if (nItems>nItem) return s;
	  }
	  return null;
  }


  /**
   * Draws page nPagina (zero-based): the header at iniY, the footer against finY, the page number,
   * then the page's items below the header.
   */
  public void dibujar(Graphics g,int iniY, int nPagina)
  {
  	if (g instanceof Graphics2D)
  	{
  		Graphics2D g2=(Graphics2D)g;
  		
  		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BICUBIC);
  		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
          RenderingHints.VALUE_RENDER_QUALITY);
  	}
    if (cabecera!=null)
    {
      cabecera.dibujar(g,iniY,0,cabecera.getNItems()-1);
      iniY+=cabecera.getAlto(g,iniY,0,cabecera.getNItems()-1);
    }
    if (piePagina!=null)
    {
      int alto=piePagina.getAlto(g,0,0,piePagina.getNItems()-1);
      // The footer's bottom sits on this.finY, the bottom given at construction.
      piePagina.dibujar(g,finY-alto,0,piePagina.getNItems()-1);
    }

    
    if (pieNPagina || nPaginaSiempre)
    {
      // The default page number position is x=42, 12 below finY. Only positive overrides replace
      // it.
      int dondeX=42;
			int dondeY=finY+12;

			if (nPaginaX>0) dondeX=nPaginaX;
			if (nPaginaY>0) dondeY=nPaginaY;

      g.setFont(new Font("Arial Narrow",Font.ITALIC,7));
      g.drawString("Página "+(nPagina+nPaginaInicial)+" de "+(this.nItemsPorPagina.size()+nPaginaInicial-1)+".",
        dondeX,dondeY);
    }

    int nItemIni=getNItemIni(nPagina);


    if (nItemsPorPagina.size()!=0)
    {
      int nItemsPag=nItemsPorPagina.get(nPagina);
      // A page left with no items draws only the header, the footer and the number.
      if (nItemsPag>0) dibujar(g,iniY,nItemIni,nItemIni+nItemsPag-1);
    }

  }





  /**
   * Same steps as the Graphics version, but through GraficoTexto. Its g may be null, and hints
   * only go on an attached Graphics2D.
   */
  public void dibujar(GraficoTexto g,int iniY, int nPagina)
  {
  	if (g.g!=null)
  	  {
  		if (g.g instanceof Graphics2D)
    	{
    		Graphics2D g2=(Graphics2D)g.g;
    		
    		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
    	}
  	  }
      if (cabecera!=null)
      {
        cabecera.dibujar(g,iniY,0,cabecera.getNItems()-1);
        iniY+=cabecera.getAlto(g,iniY,0,cabecera.getNItems()-1);
      }
      if (piePagina!=null)
      {
        int alto=piePagina.getAlto(g,0,0,piePagina.getNItems()-1);
        piePagina.dibujar(g,finY-alto,0,piePagina.getNItems()-1);
      }

      
      if (pieNPagina || nPaginaSiempre)
      {
          int dondeX=42;
  			  int dondeY=finY+12;

  			  if (nPaginaX>0) dondeX=nPaginaX;
  			  if (nPaginaY>0) dondeY=nPaginaY;

        g.setFont(new Font("Arial Narrow",Font.ITALIC,7));
        g.drawString("Página "+(nPagina+nPaginaInicial)+" de "+(this.nItemsPorPagina.size()+nPaginaInicial-1)+".",
  				dondeX,dondeY);
      }

      int nItemIni=getNItemIni(nPagina);

      if (nItemsPorPagina.size()!=0)
      {
        int nItemFin=nItemIni+nItemsPorPagina.get(nPagina)-1;
        if (alineacion==Util.CENTRO || alineacion==Util.ABAJO)
        {
          int libre=finY-iniY-getAlto(g,nItemIni,nItemFin);
          if (piePagina!=null) libre-=piePagina.getAlto(g,0,0,piePagina.getNItems()-1);
          if (libre>0) iniY+=alineacion==Util.CENTRO?libre/2:libre;
        }
        dibujar(g,iniY,nPagina,nItemIni,nItemFin);
      }
  }

  /**
   * Draws global items ini..fin, giving each overlapping section its own local range; -1 marks no
   * overlap. dondes is rebuilt here, so it holds only what this call drew.
   */
  private void dibujar(GraficoTexto g,int iniY, int nPagina, int ini, int fin)
  {
  	// ini y fin son con el nItem inicial seguido.
    // tambien iniY y finY

    int nItems=0;
    int posY=iniY;
    dondes=new Vector<XY2>();
    for (int i=0;i<secciones.size();i++)
    {
    	SeccionDocImp seccion=secciones.get(i);
      int nItemIni=nItems;
      int nItemFin=nItems+seccion.getNItems()-1;
      int nItemTablaIni=-1;
      int nItemTablaFin=-1;
      if (ini>=nItemIni && ini<=nItemFin) nItemTablaIni=ini-nItemIni;
      // Local index of fin. For a section holding items 10..14 and fin=12, this gives 4-(14-12)=2.
      if (fin>=nItemIni && fin<=nItemFin) nItemTablaFin=seccion.getNItems()-1-(nItemFin-fin);
      if (ini<nItemIni && fin>nItemFin)
      {
        nItemTablaIni=0;
        nItemTablaFin=seccion.getNItems()-1;
      }

      // A section holding ini but not fin draws to its end. One holding fin but not ini draws from
      // 0.
      if (nItemTablaIni>=0 && nItemTablaFin==-1)
      {
        nItemTablaFin=seccion.getNItems()-1;
      }
      else if (nItemTablaFin>=0 && nItemTablaIni==-1)
      {
        nItemTablaIni=0;
      }


      if (nItemTablaIni!=-1)
      {
        seccion.dibujar(g,posY,nItemTablaIni,nItemTablaFin);

        dondes.addAll(seccion.dondes);

        // Each section is measured at its own drawing y, so the next one starts right below it.
        posY+=seccion.getAlto(g,posY,nItemTablaIni,nItemTablaFin);
      }
      nItems+=seccion.getNItems();
    }
  }



  private void dibujar(Graphics g,int iniY, int ini, int fin)
  {
  	// ini y fin son con el nItem inicial seguido.
    // tambien iniY y finY

    int nItems=0;
    int posY=iniY;
    dondes=new Vector<XY2>();
    for (int i=0;i<secciones.size();i++)
    {
      SeccionDocImp seccion=secciones.get(i);
      int nItemIni=nItems;
      int nItemFin=nItems+seccion.getNItems()-1;
      int nItemTablaIni=-1;
      int nItemTablaFin=-1;
      if (ini>=nItemIni && ini<=nItemFin) nItemTablaIni=ini-nItemIni;
      if (fin>=nItemIni && fin<=nItemFin) nItemTablaFin=fin-nItems;
      if (ini<nItemIni && fin>nItemFin)
      {
        nItemTablaIni=0;
        nItemTablaFin=seccion.getNItems()-1;
      }

      if (nItemTablaIni>=0 && nItemTablaFin==-1)
      {
        nItemTablaFin=seccion.getNItems()-1;
      }
      else if (nItemTablaFin>=0 && nItemTablaIni==-1)
      {
        nItemTablaIni=0;
      }

      if (nItemTablaIni!=-1)
      {
        seccion.dibujar(g,posY,nItemTablaIni,nItemTablaFin);

        dondes.addAll(seccion.dondes);

        posY+=seccion.getAlto(g,posY,nItemTablaIni,nItemTablaFin);
      }
      nItems+=seccion.getNItems();
    }
  }

  /**
   * Height of global items ini..fin, or 0 for an empty range. Sections are measured at y=0, so the
   * result does not depend on the position on the page.
   */
  private int getAlto(GraficoTexto g,int ini, int fin)
  {
	// ini y fin son con el nItem inicial seguido.
    // tambien iniY y finY


		if (ini>fin) return 0;

    int nItems=0;
    int posY=0;
    for (int i=0;i<secciones.size();i++)
    {
      SeccionDocImp seccion=secciones.get(i);
      int nItemIni=nItems;
      int nItemFin=nItems+seccion.getNItems()-1;
      int nItemTablaIni=-1;
      int nItemTablaFin=-1;
      if (ini>=nItemIni && ini<=nItemFin) nItemTablaIni=ini-nItemIni;
      if (fin>=nItemIni && fin<=nItemFin) nItemTablaFin=seccion.getNItems()-1-(nItemFin-fin);
      if (ini<nItemIni && fin>nItemFin)
      {
        nItemTablaIni=0;
        nItemTablaFin=seccion.getNItems()-1;
      }

      if (nItemTablaIni>=0 && nItemTablaFin==-1)
      {
        nItemTablaFin=seccion.getNItems()-1;
      }
      else if (nItemTablaFin>=0 && nItemTablaIni==-1)
      {
        nItemTablaIni=0;
      }


      if (nItemTablaIni!=-1)
      {
    	  
        int alto=seccion.getAlto(g,0,nItemTablaIni,nItemTablaFin);
        posY+=alto;
      }
      nItems+=seccion.getNItems();
    }
    return posY;
  }


  public void ahorrarLineas()
  {
  	for (SeccionDocImp sec:secciones)
  		sec.ahorrarLineas();
  }
  
  /**
   * Leaves only the first maxPaginas pages; the items after them are not printed.
   */
  public void setMaxPages(int maxPaginas)
  {
	if (nItemsPorPagina.size()>maxPaginas) nItemsPorPagina.setSize(maxPaginas);
  }

  /**
   * Deja a lo más nItems items por página: una página más larga se parte en páginas de nItems y
   * la última lleva el resto. Cambia el mismo vector que entrega getNItemsPorPagina.
   */
  public void setMaxItemsPorPagina(int nItems)
  {
	Vector<Integer> paginas=new Vector<Integer>();
	for (int n:nItemsPorPagina)
	{
	  for (;n>nItems;n-=nItems) paginas.add(nItems);
	  paginas.add(n);
	}
	nItemsPorPagina.clear();
	nItemsPorPagina.addAll(paginas);
	pieNPagina=nItemsPorPagina.size()>1;
  }

  /**
   * Reparte por igual los items de las últimas nPaginas páginas, para que la última no quede casi
   * vacía. Si alguna de las páginas repartidas no cabe, quedan como estaban.
   */
  public void repartirUltimasPaginas(int nPaginas)
  {
	int nPags=Math.min(nPaginas,nItemsPorPagina.size());
	if (nPags<2) return;
	int pagIni=nItemsPorPagina.size()-nPags;
	int nItemIni=getNItemIni(pagIni);
	int total=0;
	for (int i=pagIni;i<nItemsPorPagina.size();i++) total+=nItemsPorPagina.get(i);
	Vector<Integer> repartidas=new Vector<Integer>();
	for (int i=0;i<nPags;i++)
	{
	  int n=(total+nPags-i-1)/(nPags-i);
	  if (n==0 || getAlto(g,nItemIni,nItemIni+n-1)>porteUtil) return;
	  repartidas.add(n);
	  total-=n;
	  nItemIni+=n;
	}
	nItemsPorPagina.setSize(pagIni);
	nItemsPorPagina.addAll(repartidas);
  }

  public Vector<Integer> getNItemsPorPagina()
  {
	return nItemsPorPagina;  
	  
  }

}

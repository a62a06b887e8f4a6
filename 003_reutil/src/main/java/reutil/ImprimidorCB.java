/*
 * Lays out barcode labels in a grid across pages and draws them, both for an on-screen preview and
 * for printing through Printable. setDatos or setConfig copy the configuration and the count for
 * each barcode. prepararCBMaestro then expands them into one flat list of cells, leaving nCasIni
 * cells empty at the start and padding with nulls to whole pages. getNPaginas, print and the
 * preview panels read a page out of that list at offset nPag times labels per page. Every preview
 * panel of one printer shares a single preview page index.
 */
package reutil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImprimidorCB implements Printable{
	/**
	 * A clone of the caller's configuration after convertir has run on it; every size and position
	 * used below comes from this copy.
	 */
	private ConfigImpCB config;
	/**
	 * cantidades.get(i) is how many consecutive cells barcode cbs.get(i) fills; prepararCBMaestro
	 * reads cbs at every index of cantidades, so cbs must be at least as long.
	 */
	private Vector<Integer> cantidades = new Vector<Integer>();
	private Vector<CodigoBarras> cbs   = new Vector<CodigoBarras>();
	/**
	 * One entry per label cell across all pages, row-major within each page, null where nothing is
	 * printed; prepararCBMaestro rebuilds it whenever counts, configuration or nCasIni change.
	 */
	private Vector<CodigoBarras> maestroCBs = new Vector<CodigoBarras>();
	private JDialog padre;
	private JPanel  panelPreview;
	/**
	 * Size of the scaled preview, fitted to the page's aspect ratio in the constructor.
	 */
	private int     anchoPreview;
	private int     altoPreview;
	/**
	 * Number of cells left blank at the start of the first page; the first barcode goes into this
	 * slot index.
	 */
	private int     nCasIni;
	private Impresora imp;
	/**
	 * Resolution the second drawing pass uses to convert points (72 per inch) into device units
	 * and back.
	 */
	public  int       dpi = 96;

	//==============================================================================================
	public PanelPreview mostrarPreviewAparte( boolean cambiaPagina ) {
		// Callers must handle a null return, because evaluation mode creates no dialog.
		if( UtilI.versionEvaluacion ){
			UtilI.showMessage( padre, "La versión de evaluación no imprime códigos de barra." );
			return null;
		}
		JDialog diag = new JDialog( padre, "Preview impresión.", false );
        JScrollPane scr = new JScrollPane();
        diag.add( scr );
        // The dialog is the page size plus 31, capped at 700 by 540; the panel keeps the full page
        // size, so larger pages scroll.
        diag.setSize( Math.min( config.porteX + 31, 700 ), Math.min( config.porteY + 31, 540 ) );
        PanelPreview panel = new PanelPreview( diag, false, cambiaPagina );
        panel.setPreferredSize( new Dimension( config.porteX, config.porteY ) );
        scr.setViewportView( panel );
        scr.getVerticalScrollBar().setUnitIncrement( 20 );
        panel.setDoubleBuffered( false );

        UtilI.showWindow( diag );
        diag.repaint();
        return panel;
	}
	//-----------------------------------------------------------------------------------
	private int nPaginaPreview = 0;
	public void setNPaginaPreview( int nPagina ){
		nPaginaPreview = nPagina;
	}
	public int getNPaginaPreview(){
		return nPaginaPreview;
	}
	/**
	 * Always a whole number of pages, because calcNCasillasTotales rounds up to a multiple of
	 * labels per page.
	 */
	public int getNPaginas(){
		if( config == null )
			return 1;
		int nCasillasTotales = calcNCasillasTotales();
		return nCasillasTotales/config.getNEtiquetas();
	}
	//-----------------------------------------------------------------------------------
	class PanelPreview extends JPanel implements MouseListener, MouseMotionListener{
		int imgX = 0;
		int imgY = 0;
		private JDialog padre;
		private boolean aEscala, cambiaPagina;

		/**
		 * With aEscala true, the whole page is shrunk into anchoPreview by altoPreview; with
		 * false, it is drawn at full size inside a scroll pane. cambiaPagina lets clicks step
		 * through pages.
		 */
		public PanelPreview( JDialog padre, boolean aEscala, boolean cambiaPagina ){
			this.padre = padre;
			this.aEscala = aEscala;
			this.cambiaPagina = cambiaPagina;
			addMouseListener( this );
			addMouseMotionListener( this );
		}

		@Override
		public void paintComponent( Graphics g2 ){
			Graphics2D g = (Graphics2D)g2;
			g.setColor( Color.WHITE );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			int ancho = config.porteX;
			int alto  = config.porteY;
			// Scaling maps page units onto the preview size; in full-size mode the border follows
			// the panel's own size instead.
			if( aEscala ){
				g.scale( anchoPreview * 1.0 / ancho, altoPreview * 1.0 / alto );
			} else{
				ancho = getWidth();
				alto  = getHeight();
			}
			g.setColor( Color.BLACK );

			g.drawLine( 0, 0, ancho - 1, 0 );
			g.drawLine( 0, alto - 1, ancho - 1, alto - 1 );
			g.drawLine( 0, 0, 0, alto - 1 );
			g.drawLine( ancho - 1, 0, ancho - 1, alto - 1 );
			if( cbs != null ){
				imprime( g, true, nPaginaPreview );
			}
		}

		@Override
		public void mouseClicked( MouseEvent mouseEvent ){
			// A click on the small preview opens a full-size copy. A click on the full-size one
			// shows the next page, or closes the dialog when paging is off or the last page is
			// shown.
			if( aEscala ){
				PanelPreview p = mostrarPreviewAparte( cambiaPagina );
				if( p == null )
					return;
				p.imgX = imgX;
				p.imgY = imgY;
			} else{
				if( cambiaPagina && nPaginaPreview + 1 < getNPaginas() ){
					nPaginaPreview++;
					repaint();
					return;
				}
				padre.setVisible( false );
				padre.dispose();
			}
		}

		public void mouseEntered( MouseEvent mouseEvent ){
		}

		public void mouseExited( MouseEvent mouseEvent ){
		}

		public void mousePressed( MouseEvent evt ){
		}

		public void mouseReleased( MouseEvent evt ){
		}

		public void mouseMoved( MouseEvent evt ){
		}

		public void mouseDragged( MouseEvent evt ){
		}

	}
	//===============================================================================
	public void setConfig( ConfigImpCB config ){
		this.config = config.clon();
		this.config.convertir();
		// A start position that no longer fits on one page is reset to 1.
		if( nCasIni + 1 > config.getNEtiquetas() ){
			nCasIni = 1;
		}
		prepararCBMaestro();
		if( panelPreview != null ){
			panelPreview.repaint();
		}
	}

	/**
	 * Both vectors are copied element by element, so later changes to the caller's lists do not
	 * change the layout.
	 */
	public void setDatos( Vector<Integer> cantidades, Vector<CodigoBarras> cbs,
			ConfigImpCB config ){
		this.config = config.clon();
		this.config.convertir();
		if( nCasIni + 1 > config.getNEtiquetas() ){
			nCasIni = 1;
		}
		this.cantidades.clear();
		this.cantidades.addAll( cantidades );
		this.cbs.clear();
		this.cbs.addAll( cbs );
		prepararCBMaestro();
		if( panelPreview != null ){
			panelPreview.repaint();
		}
	}
	
	public CodigoBarras getCB( int nFila, int nCol ){
		// Row-major slot index; for example, with 3 columns, row 2 column 1 is slot 7.
		int pos = nFila * config.nCols + nCol;
		return maestroCBs.get( pos );
	}

	public void setNCasIni( int nCasIni ){
		this.nCasIni = nCasIni;
		// Without a configuration there is no labels-per-page count to size the list.
		if( config != null )
			prepararCBMaestro();
		if( panelPreview != null ){
			panelPreview.repaint();
		}
	}

	public int getNCasIni(){
		return nCasIni;
	}
	//===============================================================================
	public ImprimidorCB( JDialog padre, JPanel panel, ConfigImpCB config_ ){
		if( UtilI.versionEvaluacion ){
			UtilI.showMessage( padre, "La versión de evaluación no imprime etiqueta de código barras." );
		}
		this.padre = padre;
		try{
			config = (ConfigImpCB)config_.clone();
		} catch( Exception e ){
		}
		config.convertir();
		prepararCBMaestro();
		if( panel == null ){
			return;
		}
		panelPreview = new PanelPreview( padre, true, false );
		panel.add( panelPreview, 0 );
		padre.pack();
		int ancho = panelPreview.getSize().width;
		int alto  = panelPreview.getSize().height;
		int porteX = config.porteX;
		int porteY = config.porteY;
		// Fits the page into the panel; for example, a 300x500 panel and a 200x300 page give
		// 100000 > 90000, so width is the limit: 299 wide and 300*299/200 = 448 high.
		if( alto * porteX > porteY * ancho ){
			anchoPreview = ancho - 1;
			altoPreview = porteY * anchoPreview / porteX;
		} else{
			altoPreview = alto - 1;
			anchoPreview = porteX * altoPreview / porteY;
		}
		panelPreview.setPreferredSize( new Dimension( anchoPreview, altoPreview ) );
		panel.setLayout( new FlowLayout() );
		panelPreview.repaint();
	}

	public boolean imprime(){
		if( UtilI.versionEvaluacion ){
			UtilI.showMessage( padre, "La versión de evaluación no imprime códigos de barra." );
			return false;
		}
		try{
			Imprimidor.imprime( padre, "Códigos de Barra", this, config.porteX, config.porteY, false,
					null );
			return true;
		} catch( Exception e ){
			UtilI.showError( padre, e );
			return false;
		}
	}

	public int print( Graphics g2, PageFormat pf, int nPag ) throws PrinterException{
		// Pages are zero-based; with 2 pages, nPag 2 returns NO_SUCH_PAGE, which ends the print
		// job.
		if( nPag + 1 > getNPaginas() ){
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D)g2;
		int ancho = config.porteX;
		int largo = config.porteY;
		// The paper is exactly the configured page with no margins, so drawing coordinates start
		// at the page corner.
		Paper p = new Paper();
		p.setSize( ancho * 1.0, largo * 1.0 );
		p.setImageableArea( 0, 0, ancho * 1.0, largo * 1.0 );
		pf.setPaper( p );
		imprime( g, false, nPag );
		return PAGE_EXISTS;
	}
	//=============================================================================
	private int calcNCasillasTotales(){
		// For example, counts 3 and 5 with nCasIni 4 and 10 labels per page give 12, which rounds
		// up to 20, that is 2 pages.
		int usadas = 0;
		for( int cant : cantidades ){
			usadas += cant;
		}
		int total = usadas + nCasIni;
		// With no labels and nCasIni 0, one empty page is still produced.
		if( total == 0 ){
			return config.getNEtiquetas();
		}
		if( total % config.getNEtiquetas() != 0 ){
			total += config.getNEtiquetas() - total % config.getNEtiquetas();
		}
		return total;
	}
	//===============================================================================
	private void prepararCBMaestro(){
		int totalCasillas = calcNCasillasTotales();
		Vector<CodigoBarras> resp = new Vector<CodigoBarras>();
		// Pre-filling with null means skipped and trailing cells draw nothing.
		for( int i = 0; i < totalCasillas; i++ ){
			resp.add( (CodigoBarras)null );
		}
		int donde = nCasIni;
		for( int i = 0; i < cantidades.size(); i++ ){
			int cantidad = cantidades.get( i );
			CodigoBarras cb     = cbs.get( i );
			for( int j = 0; j < cantidad; j++ ){
				// These writes stay in range because the total already counted every quantity plus
				// nCasIni.
				resp.set( donde + j, cb );
			}
			donde += cantidad;
		}
		maestroCBs = resp;
	}

	private Vector<CodigoBarras> getCBsPagina( int nPag ){
		Vector<CodigoBarras> resp = new Vector<CodigoBarras>();
		// Page nPag covers slots nPag*N through nPag*N+N-1, where N is labels per page.
		int ini = nPag * config.getNEtiquetas();
		for( int i = 0; i < config.getNEtiquetas(); i++ ){
			resp.add( maestroCBs.get( ini + i ) );
		}
		return resp;
	}
	//===============================================================================
	private void imprime( Graphics2D g, boolean preview, int nPag ){
		// Draws the page twice, with pass "r" and then pass "b", handing each pass name to
		// SeccionDocCodigoBarra.preparar.
		imprime( g, preview, nPag, "r" );
		// The scale stays in effect for the second pass, which is why that pass multiplies
		// coordinates by dpi/72: at 96 dpi, x=72 becomes 96, then scales back to 72.
		g.scale( 72.0 / dpi, 72.0 / dpi );
		imprime( g, preview, nPag, "b" );
	}
	//-------------------------------------------------------------------------------
	private void imprime( Graphics2D g, boolean preview, int nPag, String bor ){
		if( cbs == null ){
			return;
		}
		// Clipping to the page cuts off any label that runs past the configured page size.
		g.setClip( 0, 0, config.porteX, config.porteY );
		// This local shadows the field: from here on, cbs holds only this page's slots.
		Vector<CodigoBarras> cbs = getCBsPagina( nPag );
		for( int i = 0; i < config.nCols; i++ ){
			for( int j = 0; j < config.nFilas; j++ ){
				CodigoBarras cb = cbs.get( j * config.nCols + i );
				if( cb == null ){
					continue;
				}
				int nCas = j * config.nCols + i;
				// Cells before nCasIni are skipped on the first page only; on later pages every
				// non-null cell is drawn.
				if( nCas >= nCasIni || nPag != 0 ){
					int x, y, porteEtiqX, porteEtiqY;
					if( bor.equals( "b" ) ){
						x = config.getX( i ) * dpi / 72;
						y = config.getY( j ) * dpi / 72;
						porteEtiqX = config.porteEtiqX.intValue() * dpi / 72;
						porteEtiqY = config.porteEtiqY.intValue() * dpi / 72;
					} else{
						x = config.getX( i );
						y = config.getY( j );
						porteEtiqX = config.porteEtiqX.intValue();
						porteEtiqY = config.porteEtiqY.intValue();
					}
					SeccionDocCodigoBarra s = new SeccionDocCodigoBarra( x, x + porteEtiqX );
					s.setDatos( cb.tipo, cb.codigo );
					s.setPorteY( porteEtiqY );

					if( config.imprimirBarras == 0 ){
						s.setMostrarBarras( false );
					}
					// Text blocks are added in this order: code, description, extra text, then the
					// three additional texts; each string ends in "//".
					s.agregarTexto( cb.codigo + "//", config.porteLetraCodigo, config.enNegritaCodigo, Util.ABAJO );
					if( config.nLineasDescripcion > 0 && cb.descripcion.length() > 0 ){
						Font f;
						if( config.enNegritaDescripcion == 1 ){
							f = new Font( "Tahoma", Font.BOLD, config.porteLetraDescripcion );
						} else{
							f = new Font( "Tahoma", Font.PLAIN, config.porteLetraDescripcion );
						}
						// The description wraps to the label width less 20, and at most
						// nLineasDescripcion lines are kept, joined with "//".
						Vector<String> lineas = UtilI.getLineas( cb.descripcion, f,
								config.porteEtiqX.intValue() - 20 );
						String sd = "";
						for( int k = 0; k < config.nLineasDescripcion && k < lineas.size(); k++ ){
							if( k > 0 ){
								sd += "//";
							}
							sd += lineas.get( k );
						}
						s.agregarTexto( sd + "//", config.porteLetraDescripcion,
								config.enNegritaDescripcion, Util.ABAJO );
					}
					if( cb.textoExtra.length() > 0 ){
						s.agregarTexto( cb.textoExtra + "//", config.porteLetraDescripcion,
								config.enNegritaDescripcion, Util.ABAJO );
					}
					if( config.textoAdic1.length() > 0 ){
						s.agregarTexto( config.textoAdic1 + "//", config.porteLetraAdic1,
								config.enNegritaAdic1, Util.ABAJO );
					}
					if( config.textoAdic2.length() > 0 ){
						s.agregarTexto( config.textoAdic2 + "//", config.porteLetraAdic2,
								config.enNegritaAdic2, Util.ABAJO );
					}
					if( config.textoAdic3.length() > 0 ){
						s.agregarTexto( config.textoAdic3 + "//", config.porteLetraAdic3,
								config.enNegritaAdic3, Util.ABAJO );
					}
					s.preparar( bor );
					g.setColor( Color.BLACK );
					s.dibujar( g, y, 0, s.getNItems() );
				}
			}
		}
		// The preview overlay is drawn only in the "r" pass, before the 72/dpi scale, so it uses
		// plain page coordinates.
		if( preview && bor.equals( "r" ) ){
			// Dibujar números y rectángulos en los bordes de las etiquetas:
			g.setColor( Color.RED );
			g.setFont( new Font( "Courier New", Font.BOLD, 16 ) );
			for( int i = 0; i < config.nCols; i++ ){
				for( int j = 0; j < config.nFilas; j++ ){
					int x = config.getX( i );
					int y = config.getY( j );
					g.drawRoundRect( x, y, config.porteEtiqX.intValue(), config.porteEtiqY.intValue(), 9, 9 );
					// Label numbers are 1-based and continue across pages; for example, with 3
					// columns and 12 labels per page, row 1 column 2 on page 1 is 1*3+2+1+12 = 18.
					int numero = j * config.nCols + i + 1 + nPag * config.getNEtiquetas();
					g.setColor( Color.WHITE );
					// The white box behind the number widens with its digit count so the number
					// stays readable over the label.
					if( numero < 10 ){
						g.fillRect( x + 3, y + 6, 13, 15 );
					} else if( numero < 100 ){
						g.fillRect( x + 3, y + 6, 24, 15 );
					} else{
						g.fillRect( x + 3, y + 6, 35, 15 );
					}
					g.setColor( Color.RED );
					g.drawString( "" + numero, x + 5, y + 18 );
				}
			}
		}
	}
}

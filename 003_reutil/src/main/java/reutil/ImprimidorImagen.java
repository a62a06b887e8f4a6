/*
 * Shows one BufferedImage on a page-sized preview, prints it through Printable, and writes it to a
 * PDF using iText. The page size is held in a PosisImpBasic set by the constructor, setDatos or
 * setImageSize, and every path draws the image at posX, posY on that page. getNPaginas is fixed at
 * 1, so printing and the PDF each produce a single page.
 */
package reutil;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImprimidorImagen implements Printable{
	public int MARGEN_H = PosisImpBasic.get( 16 );
	public int MARGEN_V = PosisImpBasic.get( 16 );
	private JDialog padre;
	private JPanel  panelPreview;
	private int     anchoPreview;
	private int     altoPreview;
	// ===========================================================================
	private PosisImpBasic pif;
	/**
	 * When this is null, the preview shows only the page border and printing draws nothing.
	 */
	private BufferedImage imagen;
	private int posX = 0;
	private int posY = 0;
	//---------------------------------------------------------------------------
	public void setPosImg( int posX, int posY ){
		if( posX != 0 )
			this.posX = PosisImpBasic.get( posX );
		if( posY != 0 )
			this.posY = PosisImpBasic.get( posY );
	}
	//-------------------------------------------------------------------------------------------------------
	public void mostrarPreviewAparte( boolean cambiaPagina ){
		JDialog diag = new JDialog( padre, "Preview impresión.", false );
        JScrollPane scr = new JScrollPane();
        diag.add( scr );
        // Capped at 798 by 540 while the panel keeps the full page size, so larger pages scroll.
        diag.setSize( Math.min( pif.porteX + 31, 798 ), Math.min( pif.porteY + 31, 540 ) );
        PanelPreview panel = new PanelPreview( diag, false, cambiaPagina );
        panel.setPreferredSize( new Dimension( pif.porteX, pif.porteY ) );
        scr.setViewportView( panel );
        scr.getVerticalScrollBar().setUnitIncrement( 20 );
        UtilI.showWindow( diag );
        diag.repaint();
	}
	//-----------------------------------------------------------------------------------
	private int nPaginaPreview = 0;
	public void setNPaginaPreview( int nPagina ){
		nPaginaPreview = nPagina;
	}
	public int getNPaginaPreview(){
		return nPaginaPreview;
	}
	public int getNPaginas(){
		return 1;
	}
	//-----------------------------------------------------------------------------------
	class PanelPreview extends JPanel implements MouseListener{
		private JDialog padre;
		private boolean aEscala, cambiaPagina;

		public PanelPreview( JDialog padre, boolean aEscala, boolean cambiaPagina ){
			this.padre = padre;
			this.aEscala = aEscala;
			this.cambiaPagina = cambiaPagina;
			addMouseListener( this );
		}

		@Override
		public void paintComponent( Graphics g2 ){
			Graphics2D g = (Graphics2D)g2;
			g.setColor( Color.WHITE );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			int ancho = pif.porteX;
			int alto  = pif.porteY;
			// Scaling maps page units onto the preview size; in full-size mode the border follows
			// the panel's own size.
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
			if( imagen != null ){
				imprime( g, nPaginaPreview );
			}
		}

		@Override
		public void mouseClicked( MouseEvent mouseEvent ){
			// The small preview opens a full-size dialog; in that dialog a click closes it unless
			// paging is on and a further page exists.
			if( aEscala ){
				mostrarPreviewAparte( false );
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

		@Override
		public void mouseEntered( MouseEvent mouseEvent ){}

		@Override
		public void mouseExited( MouseEvent mouseEvent ){}

		@Override
		public void mousePressed( MouseEvent mouseEvent ){}

		@Override
		public void mouseReleased( MouseEvent mouseEvent ){}
	}
	//===============================================================================
	public void setDatos( BufferedImage img, PosisImpBasic pif_ ){
		// Resets the preview to the first page; the given PosisImpBasic is stored as is, not
		// copied, and convertir runs on it.
		imagen = img;
		pif = pif_;
		nPaginaPreview = 0;
		pif.convertir();
		if( panelPreview != null )
			panelPreview.repaint();
	}
	//-------------------------------------------------------------------------------
	public void setDatos( BufferedImage img ){
		// Only the image changes; the page settings already in pif are kept.
		imagen = img;
		nPaginaPreview = 0;
		if( panelPreview != null )
			panelPreview.repaint();
	}
	//-------------------------------------------------------------------------------
	/**
	 * Page the image is printed on, in points (as PosisImpBasic after convertir).
	 */
	public void setImageSize( int porteX, int porteY ){
		pif = new PosisImpBasic();
		pif.porteX = porteX;
		pif.porteY = porteY;
	}
	//===============================================================================
	public ImprimidorImagen( JDialog padre, JPanel panel ){
		this.padre = padre;
		// Without a panel there is no preview, and pif stays null until setDatos or setImageSize
		// supplies one.
		if( panel == null )
			return;
		panelPreview = new PanelPreview( padre, true, false );
		panel.add( panelPreview, 0 );
		padre.pack();
		int ancho  = panelPreview.getSize().width;
		int alto   = panelPreview.getSize().height;
		pif = new PosisImpBasic();
		// Default page used before any data is set, converted the same way as other settings.
		pif.porteX = 215;
		pif.porteY = 279;
		pif.convertir();
		// Same aspect fit as the barcode printer: whichever side of the panel is the tighter limit
		// is used in full, and the other side is scaled by the page ratio.
		if( alto * pif.porteX > pif.porteY * ancho ){
			anchoPreview = ancho - 1;
			altoPreview = pif.porteY * anchoPreview / pif.porteX;
		} else{
			altoPreview = alto - 1;
			anchoPreview = pif.porteX * altoPreview / pif.porteY;
		}
		panelPreview.setPreferredSize( new Dimension( anchoPreview, altoPreview ) );
		panel.setLayout( new FlowLayout() );
		panelPreview.repaint();
	}

	public boolean imprime(){
		try{
			// The orientation flag passed is whether orientacionH equals 1.
			Imprimidor.imprime( padre, "Imagen", this, pif.porteX, pif.porteY, pif.orientacionH==1, null );
			return true;
		} catch( Exception e ){
			UtilI.showError( padre, e );
			return false;
		}
	}

	public int print( Graphics g2, PageFormat pf, int nPag ) throws PrinterException{
		if( nPag + 1 > getNPaginas() ){
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D)g2;
		int ancho = pif.porteX;
		int largo = pif.porteY;
		Paper p = new Paper();
		p.setSize( ancho * 1.0, largo * 1.0 );
		p.setImageableArea( 0, 0, ancho * 1.0, largo * 1.0 );
		pf.setPaper( p );
		// Shifts the page by the adjustment offsets before clipping, so the clip rectangle moves
		// with them.
		g.translate( pif.ajusteX, pif.ajusteY );
		g.setClip( 0, 0, ancho, largo );
		imprime( g, nPag );
		return PAGE_EXISTS;
	}
	//===============================================================================
	private void imprime( Graphics2D g, int nPagina ){
		g.setColor( Color.black );
		if( imagen != null ){
			// The image is drawn at its own pixel size, with no scaling to fit the page.
			g.drawImage( imagen, posX, posY, null );
		}
	}
	//===============================================================================
	public void guardarEnPDF( String nomArchivo ) throws Exception{
		// The PDF page matches the print page size; each page is drawn into a template of the same
		// size, which is placed at the origin.
		Document docu = new Document( new Rectangle( pif.porteX, pif.porteY ) );
        PdfWriter writer = PdfWriter.getInstance( docu, new FileOutputStream( nomArchivo ) );
        docu.open();
        PdfContentByte cb = writer.getDirectContent();
        for( int i = 0; i < getNPaginas(); i++ ){
        	// The document opens with one page already, so only later pages need newPage.
        	if( i != 0 )
        		docu.newPage();
            PdfTemplate tp = cb.createTemplate( pif.porteX, pif.porteY );
            Graphics2D g2 = tp.createGraphics( pif.porteX, pif.porteY, new DefaultFontMapper() );
        	imprime( g2, i );
            g2.dispose();
            cb.addTemplate( tp, 0, 0 );
        }
		docu.close();
	}
}

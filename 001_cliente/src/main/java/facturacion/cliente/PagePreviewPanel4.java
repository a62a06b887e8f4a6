/*
 * Paints a print preview page and pages through it on mouse clicks. Paper size, page size, the
 * voucher and the current page index all live on the VoucherPrinter2 owner, which also draws the
 * page content through paintPage. In scale-to-fit mode a click calls owner.showPreview(false).
 * Otherwise a click moves to the next page while one remains, and on the last page hides and
 * disposes the owning dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PagePreviewPanel4 extends JPanel implements MouseListener {
	private JDialog ownerDialog;
	private boolean scaleToFit;
	private boolean multiPage;
	final VoucherPrinter2 owner;
	
	public PagePreviewPanel4( VoucherPrinter2 owner, JDialog dd, boolean scaleToFit, boolean multiPage ) {
		super();
		this.owner = owner;
		this.ownerDialog = dd;		
		this.scaleToFit = scaleToFit;
		this.multiPage = multiPage;
		addMouseListener( this );
	}

	public void paintComponent( Graphics g2d ) {
		Graphics2D g = (Graphics2D)g2d;
    	
		// fills entire page with white.
		g.setColor( Color.WHITE );
		g.fillRect( 0, 0, this.getWidth(), getHeight() );

		int width = owner.settings.paperWidth;
		int height = owner.settings.paperHeight;
		// Multiplying by 1.0 forces floating-point division. For example, a pageWidth of 400 over
		// a paperWidth of 200 scales by 2.0, so the border below, drawn in paper units, fills the
		// page area.
		if (scaleToFit) {
			g.scale( (owner.pageWidth * 1.0)/width,
					(owner.pageHeight * 1.0)/height );
		} else {
			width = this.getWidth();
			height = this.getHeight();
		}

		g.setColor( Color.BLACK );
		g.drawLine( 0, 0, width - 1, 0 );
		g.drawLine( 0, height - 1, width - 1, height - 1 );			
		g.drawLine( 0, 0, 0, height - 1 );
		g.drawLine( width - 1, 0, width - 1, height - 1 );

		if( owner.voucher != null ) {
			owner.paintPage( g, owner.currentPage );
		}
		
	}
	
	// ESCUCHA MOUSE.
	public void mouseClicked( MouseEvent e ) {
		if (scaleToFit) {
			owner.showPreview( false );
			
		} else {
			if (multiPage && owner.currentPage + 1 < owner.getPageCount()) {
				owner.currentPage++;
				repaint();			
				return;
			} else {
				ownerDialog.setVisible( false );
				ownerDialog.dispose();		
			}
		}
	}
	public void mouseEntered( MouseEvent e ) {}
	public void mouseExited( MouseEvent e ) {}
	public void mousePressed( MouseEvent e ) {}
	public void mouseReleased( MouseEvent e ) {}

}

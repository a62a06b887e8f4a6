/*
 * Draws a page of the voucher held by VoucherPrinter, either as a scaled thumbnail or at full page
 * size, and turns clicks into navigation. A click on the thumbnail opens the full preview. On the
 * full-size view a click steps to the next page or closes the dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PreviewPanel10 extends JPanel implements MouseListener
{
	private JDialog dialog;
	private boolean scaled;
	/**
	 * When true, clicks on the full-size view move forward until the last page, and only then
	 * close the dialog.
	 */
	private boolean advancing; 

	final VoucherPrinter owner;
	
	public PreviewPanel10 (VoucherPrinter panel, JDialog dialog, boolean scaled, boolean avanzar) {
		super();
		owner = panel;
		this.dialog = dialog;
		this.scaled = scaled;
		this.advancing = avanzar;
		addMouseListener (this);
	}
	
	public void paintComponent (Graphics g) {
		// vaciar panel:
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor (Color.WHITE);
		g2.fillRect (0, 0, getWidth(), getHeight());
		
		// definir área de impresión:
		int pageWidth = owner.docFormat.pageWidth, pageHeight = owner.docFormat.pageHeight;
		// Maps the whole page into previewWidth by previewHeight. For example, a 600-wide page in
		// a 300-wide thumbnail gives a horizontal scale of 0.5.
		if (scaled) {
			g2.scale (owner.previewWidth * 1./pageWidth, owner.previewHeight * 1./pageHeight);
		}
		else {
			// dibujar papel de tamaño real:
			pageWidth = getWidth();
			pageHeight = getHeight();
		}
		
		// dibujar los bordes del documento:
		g2.setColor(Color.BLACK);
		g2.drawLine(0, 0, pageWidth - 1, 0);
		g2.drawLine(0, pageHeight - 1, pageWidth - 1, pageHeight - 1);
		g2.drawLine(0, 0, 0, pageHeight - 1);
		g2.drawLine(pageWidth - 1, 0, pageWidth - 1, pageHeight - 1);
		
		// imprimir
		if (owner.voucher != null)
			owner.paintPage (g2, owner.currentPage);
	}
	
	public void mouseClicked(MouseEvent e) {
		// panel reducido: abrir la vista previa completa
		if (scaled)
			owner.showPreview(false);
		else {
			// permitir navegar de página a página:
			if(advancing && owner.currentPage + 1 < owner.getPageCount()){
				owner.currentPage++;
				repaint();
			}
			else{
				//en caso contrario: salir
				dialog.setVisible (false); 
				dialog.dispose();
			}
		}
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mousePressed(MouseEvent evt) {
	}

	public void mouseReleased(MouseEvent evt) {
	}
}

/*
 * Shows one page of a printout inside a Swing panel and reacts to clicks on it. Painting fills the
 * panel white, draws a one-pixel black border, then has the owner draw its current page. In scaled
 * mode a click opens the owner's full-size preview. Otherwise a click moves to the next page while
 * more remain, or closes the dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PagePreviewPanel2 extends JPanel implements MouseListener
{
	private JDialog dialog;
	private boolean scaled;
	private boolean multiPage;
	final ProductionOrderPrinter owner;

	public PagePreviewPanel2(ProductionOrderPrinter owner, JDialog dialog, boolean scaled, boolean multiPage)
	{
		super();
		this.owner = owner;
		this.dialog = dialog;
		this.scaled = scaled;
		this.multiPage = multiPage;
		this.addMouseListener(this);
	}

	public void paintComponent(Graphics g0)
	{
		Graphics2D g = (Graphics2D) g0;

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		int sw = owner.settings.paperWidth;
		int sh = owner.settings.paperHeight;

		// Scaled mode maps paper coordinates onto the owner's preview size. Otherwise the border
		// follows the panel's own pixel size.
		if (scaled) {
			g.scale(owner.previewWidth * 1.0 / sw, owner.previewHeight * 1.0 / sh);
		} else {
			sw = this.getWidth();
			sh = this.getHeight();
		}

		g.setColor(Color.BLACK);
		g.drawLine(0, 0, sw - 1, 0);
		g.drawLine(0, sh - 1, sw - 1, sh - 1);
		g.drawLine(0, 0, 0, sh - 1);
		g.drawLine(sw - 1, 0, sw - 1, sh - 1);

		if (owner.order != null) {
			owner.paintPage(g, owner.page);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		if (scaled) {
			owner.showPreview(false);
		} else {
			// Once the last page is showing, or when paging is off, the click disposes the dialog
			// instead.
			if (multiPage && owner.page + 1 < owner.getPageCount()) {
				owner.page++;
				this.repaint();
			} else {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

}

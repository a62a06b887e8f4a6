/*
 * Draws one voucher page on a white background inside a one-pixel black border and leaves the page
 * content to the owning printer's paintPage. As the small preview it scales the page down to the
 * printer's precomputed size, and a click opens the full-size dialog. Inside that dialog it draws
 * at full size, and a click either moves to the next page or closes the dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class ValeConsumoPreviewPanel extends JPanel implements MouseListener {
	final ValeConsumoPrinter owner;
	private boolean multiPage;
	private boolean isPreview;
	private JDialog dialog;

	public ValeConsumoPreviewPanel (ValeConsumoPrinter owner, 
						 JDialog dialog, boolean isPreview, boolean multiPage) {
		this.owner = owner;
		this.multiPage = multiPage;
		this.dialog = dialog;
		this.isPreview = isPreview;
		addMouseListener (this);
	}

	public void paintComponent (Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor (Color.WHITE);
		g2.fillRect (0, 0, getWidth(), getHeight());

		int x = owner.pageSettings.width;
		int y = owner.pageSettings.height;
		// Scaling maps page points onto the small preview area, so the border is drawn in page
		// coordinates; unscaled, the border follows the component's own size.
		if (isPreview)
			g2.scale (owner.scaledWidth * 1.0 / x, owner.scaledHeight * 1.0 / y);
		else {
			x = getWidth();
			y = getHeight();
		}

		g2.setColor (Color.BLACK);
		g2.drawLine (0, 0, x - 1, 0);
		g2.drawLine (0, y - 1, x - 1, y - 1);
		g2.drawLine (0, 0, 0, y - 1);
		g2.drawLine (x - 1, 0, x - 1, y - 1);

		if (owner.vale != null)
			owner.paintPage (g2, owner.currentPage);
	}

	public void mouseClicked (MouseEvent e) {
		if (isPreview) {
			owner.showPreview (false);
		} else {
			// Pages are zero-based, so on the last page (currentPage + 1 == page count) the click
			// falls through and closes the dialog.
			if (multiPage && owner.currentPage + 1 < owner.getPageCount())  {
				owner.currentPage++;
				repaint();
				return;
			}
			dialog.setVisible (false);
			dialog.dispose();
		}
	}
	public void mouseEntered (MouseEvent e) {
	}
	public void mouseExited (MouseEvent e) {
	}
	public void mousePressed (MouseEvent e) {
	}
	public void mouseReleased (MouseEvent e) {
	}
}

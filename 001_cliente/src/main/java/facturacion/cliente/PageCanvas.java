package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Draws the owner's current page. The scaleToFit instance is the thumbnail in the owner's panel and
 * opens the full view on click; in the full view a click advances the page (when paged) or closes.
 */
class PageCanvas extends JPanel implements MouseListener {
	private JDialog ownerDialog;
	private boolean scaleToFit;
	private boolean multiPage;
	final SupplierSheetPrinter owner;

	public PageCanvas(SupplierSheetPrinter owner, JDialog dialog, boolean scaleToFit, boolean multiPage) {
		super();
		this.owner = owner;
		this.ownerDialog = dialog;
		this.scaleToFit = scaleToFit;
		this.multiPage = multiPage;
		addMouseListener(this);
	}

	public void paintComponent(Graphics g2d) {
		Graphics2D g = (Graphics2D)g2d;
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());

		int width = owner.layout.porteX;
		int height = owner.layout.porteY;
		if (scaleToFit) {
			g.scale((owner.previewWidth * 1.0) / width, (owner.previewHeight * 1.0) / height);
		} else {
			width = getWidth();
			height = getHeight();
		}

		g.setColor(Color.BLACK);
		g.drawRect(0, 0, width - 1, height - 1);

		if (owner.paginator != null) {
			owner.paintPage(g, owner.pageIndex);
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (scaleToFit) {
			owner.showPreview(false);
		} else if (multiPage && owner.pageIndex + 1 < owner.getPageCount()) {
			owner.pageIndex++;
			repaint();
		} else {
			ownerDialog.setVisible(false);
			ownerDialog.dispose();
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
}

package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JPanel;

import facturacion.ent.DocumentTypes;
import reutil.Util;

/**
 * Scaled mode is the embedded thumbnail. Unscaled mode is the full-size pop-up, whose border
 * follows the panel size.
 */
class PreviewPanel5 extends JPanel implements MouseListener,
		MouseMotionListener {

	BufferedImage background = null;
	int offsetX = 0, offsetY = 0;
	JDialog dialog;
	final InvoicePrinter4 owner;
	boolean scaled;
	boolean dragging = false;
	int dragStartX = 0, dragStartY = 0;

	public PreviewPanel5(InvoicePrinter4 owner, JDialog dialog, boolean scaled) {
		super();
		this.owner = owner;
		this.dialog = dialog;
		this.scaled = scaled;
		background = Util.loadImage(DocumentTypes.backgroundImage,
				owner.document.pageWidth, owner.document.pageHeight);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		int w = owner.document.pageWidth, h = owner.document.pageHeight;
		if (scaled) {
			// Scales page units to the preview size computed by the owner.
			g2.scale(owner.previewWidth * 1.0 / w, owner.previewHeight * 1.0 / h);
		} else {
			w = this.getWidth();
			h = this.getHeight();
		}

		g2.setColor(Color.BLACK);
		if (background != null) {
			// The background goes first so the border and document text are drawn over it.
			g2.drawImage(background, null, offsetX, offsetY);
		}
		g2.drawLine(0, 0, w - 1, 0);
		g2.drawLine(0, h - 1, w - 1, h - 1);
		g2.drawLine(0, 0, 0, h - 1);
		g2.drawLine(w - 1, 0, w - 1, h - 1);

		if (owner.creditNote != null)
			owner.paintDocument(g2, new reutil.GraficoTexto(owner.printContext));
	}

	@Override
	public void mouseClicked(java.awt.event.MouseEvent evt) {
		if (scaled) {
			// Opens the full-size preview and carries over the current background offset; null
			// means evaluation mode.
			PreviewPanel5 p = owner.showPreview();
			if (p == null)
				return;
			p.offsetX = offsetX;
			p.offsetY = offsetY;
		} else {
			// Clicking the full-size preview closes it.
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	@Override
	public void mouseEntered(java.awt.event.MouseEvent evt) {
	}

	@Override
	public void mouseExited(java.awt.event.MouseEvent evt) {
	}

	@Override
	public void mousePressed(java.awt.event.MouseEvent evt) {
		dragging = true;
		int x = evt.getX();
		int y = evt.getY();
		if (scaled) {
			// Converts panel pixels back to page units so the background follows the pointer. With
			// previewWidth 399 and a page width of 600, x 133 becomes 200.
			x = x * owner.document.pageWidth / owner.previewWidth;
			y = y * owner.document.pageHeight / owner.previewHeight;
		}
		// Stores the grab point relative to the current offset so the image does not jump when the
		// drag starts.
		dragStartX = x - offsetX;
		dragStartY = y - offsetY;
	}

	@Override
	public void mouseReleased(java.awt.event.MouseEvent evt) {
		dragging = false;
	}

	@Override
	public void mouseMoved(java.awt.event.MouseEvent evt) {
	}

	@Override
	public void mouseDragged(java.awt.event.MouseEvent evt) {
		if (!dragging)
			return;
		int x = evt.getX();
		int y = evt.getY();
		if (scaled) {
			x = x * owner.document.pageWidth / owner.previewWidth;
			y = y * owner.document.pageHeight / owner.previewHeight;
		}
		offsetX = x - dragStartX;
		offsetY = y - dragStartY;
		repaint();
	}
}

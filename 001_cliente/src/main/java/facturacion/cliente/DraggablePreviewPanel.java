/*
 * Shows a page preview whose background form image can be dragged relative to the order text drawn
 * over it. When scaled, pointer positions are converted to page units, so the stored offsets match
 * the coordinates paintComponent draws the image at. A click on a scaled panel asks the owner for
 * another preview and hands it the current offsets; on an unscaled one it hides and disposes the
 * dialog. Pressing records the grab point and dragging moves the image from it.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JPanel;

import facturacion.ent.DocumentTypes;
import reutil.GraficoTexto;
import reutil.Util;

/**
 * Panel utilizado para imprimir la factura, que contiene el formulario como
 * imagen de fondo, y permite desplazar libremente la imagen de fondo
 * respecto al texto de la factura arrastrándola con el ratón.
 */
class DraggablePreviewPanel extends JPanel implements MouseListener, MouseMotionListener {
	final DispatchOrderPrinter owner;
	int offsetX = 0;
	int offsetY = 0;
	BufferedImage backgroundImage = null;
	JDialog dialog;
	boolean scaled;
	boolean dragging = false;
	int grabOffsetX = 0;
	int grabOffsetY = 0;
	
	public DraggablePreviewPanel(DispatchOrderPrinter owner, JDialog dialog, boolean scale) {
		super();
		this.owner = owner;
		this.dialog = dialog;
		this.scaled = scale;
		this.backgroundImage = Util.getImagenEscalada(DocumentTypes.formBackground, owner.layout.pageWidth, owner.layout.pageHeight);
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	@Override
	public void paintComponent(Graphics _g) {
		Graphics2D g = (Graphics2D) _g;
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		int w = owner.layout.pageWidth;
		int h = owner.layout.pageHeight;
		if (scaled) {
			// Maps page units onto the scaledWidth by scaledHeight area: a 600-wide page with
			// scaledWidth 300 gives a factor of 0.5.
			g.scale(owner.scaledWidth*1./w, owner.scaledHeight*1./h);
		} else {
			// Unscaled, the border follows the panel's real size instead of the page size.
			w = getWidth();
			h = getHeight();
		}
		g.setColor(Color.BLACK);
		if (backgroundImage != null)
			g.drawImage(backgroundImage, null, offsetX, offsetY);
		g.drawLine(0, 0, w-1, 0);
		g.drawLine(0, h-1, w-1, h-1);
		g.drawLine(0, 0, 0, h-1);
		g.drawLine(w-1, 0, w-1, h-1);
		if (owner.order != null)
			owner.drawOrder(g, new GraficoTexto(owner.pageSetup));
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (scaled) {
			DraggablePreviewPanel newPreview = owner.openPreview();
			// With no new preview, the offsets are not carried over.
			if (newPreview == null) return;
			newPreview.offsetX = this.offsetX;
			newPreview.offsetY = this.offsetY;
		} else {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		dragging = true;
		int px = e.getX();
		int py = e.getY();
		if (scaled) {
			// Multiplies before the integer division to keep precision: x 150, pageWidth 600,
			// scaledWidth 300 gives 300.
			px = px * owner.layout.pageWidth / owner.scaledWidth;
			py = py * owner.layout.pageHeight / owner.scaledHeight;
		}
		// Keeps the image point under the pointer fixed while dragging.
		grabOffsetX = px - offsetX;
		grabOffsetY = py - offsetY;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		dragging = false;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Ignores drags that did not start with a press on this panel.
		if (!dragging)
			return;
		int px = e.getX();
		int py = e.getY();
		if (scaled) {
			px = px * owner.layout.pageWidth / owner.scaledWidth;
			py = py * owner.layout.pageHeight / owner.scaledHeight;
		}
		offsetX = px - grabOffsetX;
		offsetY = py - grabOffsetY;
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
	}
}

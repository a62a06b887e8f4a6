package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;

import facturacion.ent.DocumentTypes;
import reutil.GraficoTexto;
import reutil.Util;

/**
 * Shows the note over a background image that can be dragged. Embedded, it draws scaled to the
 * owner's scaledWidth/scaledHeight; as a separate window, it draws at paper scale.
 */
class PrintPreviewPanel extends javax.swing.JPanel implements java.awt.event.MouseListener,
        java.awt.event.MouseMotionListener {

    BufferedImage background = null;
    int offsetX = 0;
    int offsetY = 0;
    JDialog dialog;
    boolean embedded;
    boolean dragging = false;
    int grabOffsetX = 0;
    int grabOffsetY = 0;
    final DebitNotePrinter owner;

    public PrintPreviewPanel(final DebitNotePrinter owner,
            javax.swing.JDialog dialog_, boolean embedded_) {
        super();
        this.owner = owner;
        dialog = dialog_;
        embedded = embedded_;
        // The background is loaded at paper size, so offsets are in paper units.
        background = Util.loadImage(DocumentTypes.debitNoteBackground,
                owner.layout.paperWidth, owner.layout.paperHeight);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    @Override
    public void paintComponent(Graphics g_) {
        Graphics2D g = (Graphics2D) g_;
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        int paperWidth = owner.layout.paperWidth;
        int paperHeight = owner.layout.paperHeight;

        // Embedded, everything is drawn in paper units and scaled down. Otherwise the border
        // follows the panel size, not the paper size.
        if (embedded) {
            g.scale(owner.scaledWidth * 1.0 / paperWidth,
                    owner.scaledHeight * 1.0 / paperHeight);
        } else {
            paperWidth = getWidth();
            paperHeight = getHeight();
        }

        g.setColor(Color.BLACK);
        if (background != null) {
            g.drawImage(background, null, offsetX, offsetY);
        }

        g.drawLine(0, 0, paperWidth - 1, 0);
        g.drawLine(0, paperHeight - 1,
                paperWidth - 1, paperHeight - 1);
        g.drawLine(0, 0, 0, paperHeight - 1);
        g.drawLine(paperWidth - 1, 0, paperWidth - 1, paperHeight - 1);

        if (owner.note != null) {
            owner.drawNote(g, new GraficoTexto(owner.pageSetup));
        }
    }

    /**
     * Embedded, a click opens the full-size preview and carries over the background offset.
     * Nothing opens in evaluation mode. In the separate window, a click closes it.
     */
    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (embedded) {
            PrintPreviewPanel preview = owner.showPreview();
            if (preview == null) {
                return;
            }
            preview.offsetX = offsetX;
            preview.offsetY = offsetY;
        } else {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    /**
     * Embedded coordinates are scaled back to paper units so offsets match the unscaled window.
     * Example: paper width 600 and scaledWidth 224 turn x = 112 into 300.
     */
    public void mousePressed(java.awt.event.MouseEvent e) {
        dragging = true;
        int evtX = e.getX();
        int evtY = e.getY();
        if (embedded) {
            evtX = evtX * owner.layout.paperWidth / owner.scaledWidth;
            evtY = evtY * owner.layout.paperHeight / owner.scaledHeight;
        }
        grabOffsetX = evtX - offsetX;
        grabOffsetY = evtY - offsetY;
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
        dragging = false;
    }

    public void mouseMoved(java.awt.event.MouseEvent e) {
    }

    /**
     * Keeps the grab point under the cursor while dragging.
     */
    public void mouseDragged(java.awt.event.MouseEvent e) {
        if (!dragging) {
            return;
        }
        int evtX = e.getX();
        int evtY = e.getY();
        if (embedded) {
            evtX = evtX * owner.layout.paperWidth / owner.scaledWidth;
            evtY = evtY * owner.layout.paperHeight / owner.scaledHeight;
        }
        offsetX = evtX - grabOffsetX;
        offsetY = evtY - grabOffsetY;
        repaint();
    }
}

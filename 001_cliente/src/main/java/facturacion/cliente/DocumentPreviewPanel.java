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

import reutil.GraficoTexto;
import reutil.Util;

/**
 * Page preview. The scaled form fits the page into the preview size, and clicking it opens a
 * full-size preview. Clicking the full-size form closes its dialog. Dragging moves only the
 * background image.
 */
class DocumentPreviewPanel extends JPanel implements MouseListener, MouseMotionListener {
    

    int               offsetX = 0;
    int               offsetY = 0;
    BufferedImage     image = null;
    JDialog           dialog;
    boolean           scaled;
    boolean           dragging = false;
    int               dragStartX = 0;
    int               dragStartY = 0;
    final InvoicePrinter6  owner;


    public DocumentPreviewPanel(InvoicePrinter6 owner, JDialog dialog, boolean scaled) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.scaled = scaled;
        image = Util.loadImage(facturacion.ent.DocumentTypes.PREVIEW_BACKGROUND, owner.layout.pageWidth, owner.layout.pageHeight);
        addMouseListener(this);
        addMouseMotionListener(this);
    }


    @Override
    public void paintComponent(Graphics graphics) {

        Graphics2D g2 = (Graphics2D) graphics;

        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());

        int width = owner.layout.pageWidth;
        int height = owner.layout.pageHeight;

        if (scaled) {
            // Maps page units to preview pixels, e.g. a page 800 wide in a 400-wide preview scales
            // by 0.5. The border below is then drawn in page units.
            g2.scale(owner.previewWidth * 1.0 / width, owner.previewHeight * 1.0 / height);
        } else {
            // Unscaled, the border follows the panel size, not the page.
            width = getWidth();
            height = getHeight();
        }

        g2.setColor(Color.BLACK);

        if (image != null) {
            g2.drawImage(image, null, offsetX, offsetY);
        }

        // page border
        g2.drawLine(0, 0, width - 1, 0);
        g2.drawLine(0, height - 1, width - 1, height - 1);
        g2.drawLine(0, 0, 0, height - 1);
        g2.drawLine(width - 1, 0, width - 1, height - 1);

        if (owner.invoice != null) {
            owner.paintInvoice(g2, new GraficoTexto(owner.printSettings));
        }
    }


    public void mouseClicked(MouseEvent event) {
        if (scaled) {
            DocumentPreviewPanel dpp = owner.showPreview();
            if (dpp == null) {
                return;
            }
            // Carries the drag position over, so the full-size preview shows the image where it
            // was.
            dpp.offsetX = offsetX;
            dpp.offsetY = offsetY;
        } else {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }
    
    
    public void mousePressed(MouseEvent event) {
        dragging = true;
        int x = event.getX();
        int y = event.getY();
        if (scaled) {
            // Inverse of the paint scale. It multiplies before dividing to keep integer precision,
            // e.g. x=100 with page 800 and preview 400 gives 200.
            x = x * owner.layout.pageWidth/ owner.previewWidth;
            y = y * owner.layout.pageHeight/ owner.previewHeight;
        }
        // Keeps the grab point relative to the image, so the image does not jump when the drag
        // starts.
        dragStartX = x - offsetX;
        dragStartY = y - offsetY;
    }
    
    public void mouseReleased(MouseEvent event) {
        dragging = false;
    }
    
    public void mouseEntered(MouseEvent event) {
    }
    
    public void mouseExited(MouseEvent event) {
    }
    
    public void mouseDragged(MouseEvent event) {
        if ( ! dragging) {
            return;
        }
        int x = event.getX();
        int y = event.getY();
        if (scaled) {
            x = x * owner.layout.pageWidth/ owner.previewWidth;
            y = y * owner.layout.pageHeight/ owner.previewHeight;
        }
        offsetX = x - dragStartX;
        offsetY = y - dragStartY;
        repaint();
    }
    
    public void mouseMoved(MouseEvent event) {
    }
    
}

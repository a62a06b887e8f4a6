/*
 * Shows a print page in a Swing panel, either shrunk to preview size or at full size, with an
 * optional background image that the user can drag with the mouse. The constructor prepares the
 * image only for image-type documents. paintComponent fills the panel white, applies the preview
 * scale, draws the image at its offset, then the frame, then the owner's document content. Mouse
 * presses and drags keep the offsets in page coordinates. A click on the shrunk view opens a full
 * preview that takes over the current offset, and a click on the full view closes its dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import facturacion.ent.DocumentTypes;
import reutil.GraficoTexto;

// clase panel con imagen y contenido
@SuppressWarnings("serial")
class DragImagePanel extends JPanel
        implements MouseListener, MouseMotionListener {

    // posición donde se pone la imagen
    int offsetX = 0, offsetY = 0;
    /**
     * Background image already resized to the template's page size. It stays null when the
     * document is not image-type or no background image is set, and then nothing is drawn for it.
     */
    Image image = null;
    JDialog dialog;

    // indica si el contenido se dibuja escalado a la vista reducida
    boolean scaled;
    final InvoicePrinter2 owner;

    public DragImagePanel(InvoicePrinter2 printer, JDialog dialog, boolean scaled) {
        this.owner = printer;
        this.dialog = dialog;
        this.scaled = scaled;
        if (printer.document != null && printer.document.type == DocumentTypes.IMAGE_TYPE) {
            if (DocumentTypes.backgroundImage != null) {
                image = DocumentTypes.backgroundImage.getScaledInstance(printer.template.pageWidth, printer.template.pageHeight, Image.SCALE_DEFAULT);
            }
        }
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    @Override
    public void paintComponent(Graphics g) {
        // fondo blanco
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());

        // escala respecto del tamaño original de la impresión
        int width = owner.template.pageWidth;
        int height = owner.template.pageHeight;
        if (scaled) {
            // From here on, the shrunk view draws in page coordinates. For example, a page width
            // of 800 and a preview width of 200 give a factor of 0.25, so an offset of 40 lands 10
            // pixels from the edge.
            g2.scale(owner.previewWidth * 1.0 / width, owner.previewHeight * 1.0 / height);
        } else {
            // Unscaled, the frame follows the panel's own size instead of the page size.
            width = this.getWidth();
            height = this.getHeight();
        }

        // dibujar imagen en pantalla
        g2.setColor(Color.BLACK);
        if (image != null) {
            g2.drawImage(image, offsetX, offsetY, dialog);
        }
        // marco del documento
        g2.drawLine(0, 0, width - 1, 0);
        g2.drawLine(0, height - 1, width - 1, height - 1);
        g2.drawLine(0, 0, 0, height - 1);
        g2.drawLine(width - 1, 0, width - 1, height - 1);

        // mostrar contenido
        if (owner.document != null) {
            owner.drawDocument(g2, new GraficoTexto(owner.printSettings));
        }
    }

    // abrir vista previa aumentada (zoom) o cerrar el diálogo
    @Override
    public void mouseClicked(MouseEvent event) {
        if (scaled) {
            // abrir vista previa normal
            DragImagePanel popup = owner.openPreview();
            // No offset is copied when openPreview gives no panel.
            if (popup == null) {
                return;
            }
            // Copying the offset makes the full-size view show the image where it was dragged in
            // the preview.
            popup.offsetX = offsetX;
            popup.offsetY = offsetY;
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

    boolean dragging = false;
    int xref = 0, yref = 0;

    @Override
    public void mousePressed(MouseEvent e) {
        dragging = true;
        xref = e.getX();
        yref = e.getY();
        if (scaled) {
            // Multiplying before dividing keeps integer precision: with page width 800 and preview
            // width 200, a press at x=50 becomes 200 in page units.
            xref = xref * owner.template.pageWidth / owner.previewWidth;
            yref = yref * owner.template.pageHeight / owner.previewHeight;
        }
        // The reference becomes the grab point relative to the image origin, so a press at 200
        // with offsetX 30 gives xref 170.
        xref -= offsetX;
        yref -= offsetY;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragging = false;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!dragging) {
            return;
        }
        int xcur = e.getX();
        int ycur = e.getY();
        if (scaled) {
            xcur = xcur * owner.template.pageWidth / owner.previewWidth;
            ycur = ycur * owner.template.pageHeight / owner.previewHeight;
        }
        // This keeps the grab point under the cursor: moving to page x 260 with xref 170 gives
        // offsetX 90.
        offsetX = xcur - xref;
        offsetY = ycur - yref;
        repaint();
    }
}

/*
 * Draws one print-preview page inside a dialog and reacts to clicks on it. Painting reads the page
 * size, scaled size, page index and page document from the shared PrintPreview, so a page step
 * made here changes what the viewer paints next. A click leaves the scaled view, moves to the next
 * page or closes the dialog, depending on the flags fixed at construction.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Panel que dibuja una página de la vista previa de impresión.
 */
class PagePreviewPanel5 extends JPanel implements MouseListener {

    private JDialog dialog;
    private boolean scaled;
    private boolean multiPage;
    final PrintPreview viewer;

    public PagePreviewPanel5(PrintPreview printPreview, JDialog dlg, boolean scaled, boolean multiPage) {
        super();
        this.viewer = printPreview;
        this.dialog = dlg;
        this.scaled = scaled;
        this.multiPage = multiPage;
        this.addMouseListener(this);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());

        int w = viewer.document.pageWidth;
        int h = viewer.document.pageHeight;

        // 1 Scale the preview page to fit into the panel
        if (scaled) {
            // Maps page units onto the scaled size: with a 600-wide page and scaledWidth 150 the
            // factor is 0.25, so the border and the content drawn in page units land inside 150
            // pixels.
            g2.scale(viewer.scaledWidth * 1.0 / w, viewer.scaledHeight * 1.0 / h);
        } else {
            w = getWidth();
            h = getHeight();
        }

        // 2 Paint the preview border
        g2.setColor(Color.BLACK);
        // Drawing to w - 1 and h - 1 keeps the frame on the last pixel row and column rather than
        // one past them.
        g2.drawLine(0, 0, w - 1, 0);
        g2.drawLine(0, h - 1, w - 1, h - 1);
        g2.drawLine(0, 0, 0, h - 1);
        g2.drawLine(w - 1, 0, w - 1, h - 1);

        // 3 Paint page content
        if (viewer.pageDocument != null) {
            viewer.paintPage(g2, viewer.pageIndex);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (scaled) {// (Si está escalado)
            viewer.showPreview(false);
        } else if (multiPage && viewer.pageIndex + 1 < viewer.getPageCount()) {// (Multi-paginas)
            viewer.pageIndex++;
            repaint();
        } else {// (Click en hoja vista previa > se oculta)
            dialog.setVisible(false);
            dialog.dispose();
        }

    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {

    }
}

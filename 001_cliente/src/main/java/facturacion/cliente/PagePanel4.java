package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import reutil.GraficoTexto;

/**
 * Draws the purchase book's current page. A click pages forward or back, or closes the dialog;
 * on the embedded (fitted) panel it opens the full preview.
 */
class PagePanel4 extends JPanel implements MouseListener {

    private JDialog dialog;
    private boolean fitToPanel; // ajustar al panel o mostrar al tamaño de impresión
    private boolean pagingEnabled;

    final PurchaseLedgerReport viewer;

    public PagePanel4(PurchaseLedgerReport parent, JDialog dialog, boolean fitToPanel, boolean paging) {
        super();
        this.viewer = parent;
        this.dialog = dialog;
        this.fitToPanel = fitToPanel;
        this.pagingEnabled = paging;
        this.addMouseListener(this);
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, this.getWidth(), this.getHeight());

        int sizeX = viewer.printFormat.paperWidth;
        int sizeY = viewer.printFormat.paperHeight;
        if (this.fitToPanel) {
            g2.scale(viewer.previewWidth * 1d / sizeX, viewer.previewHeight * 1d / sizeY);
        } else {
            sizeX = this.getWidth();
            sizeY = this.getHeight();
        }

        g2.setColor(Color.BLACK);
        g2.drawLine(0, 0, sizeX - 1, 0);
        g2.drawLine(0, sizeY - 1, sizeX - 1, sizeY - 1);
        g2.drawLine(0, 0, 0, sizeY - 1);
        g2.drawLine(sizeX - 1, 0, sizeX - 1, sizeY - 1);

        if (viewer.period != null)
            viewer.paintPage(g2, new GraficoTexto(viewer.printSettings), viewer.currentPage);
    }

    public void mouseClicked(MouseEvent evt) {
        if (this.fitToPanel) {
            viewer.showPreview(false);
            return;
        }
        if (this.pagingEnabled) {
            if (evt.getButton() == MouseEvent.BUTTON1) {
                if (viewer.currentPage + 1 < viewer.getPageCount()) {
                    viewer.currentPage++;
                    this.repaint();
                    return;
                }
            } else if (viewer.currentPage > 0) {
                viewer.currentPage--;
                this.repaint();
                return;
            }
        }
        this.dialog.setVisible(false);
        this.dialog.dispose();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}

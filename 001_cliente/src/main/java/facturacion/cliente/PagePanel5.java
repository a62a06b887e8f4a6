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
 * Draws the viewer's current page. A click pages forward or back, or closes the dialog.
 */
class PagePanel5 extends JPanel implements MouseListener {

    // Configuration
    private JDialog dialog = null;
    private boolean fitToPanel = false; // ajustar al ancho del panel o imprimir al tamaño exacto
    private boolean pagingEnabled = false;

    final SalesBookPrinter viewer; // outer class

    /**
     *@param parent
     *@param fitToScreen true to fit to panel, false to use printing size
     *@param paging true to allow paging
     */
    public PagePanel5(SalesBookPrinter parent, JDialog dialog, boolean fitToScreen, boolean paging) {
        super();
        this.viewer = parent;

        this.dialog = dialog;
        this.fitToPanel = fitToScreen;
        this.pagingEnabled = paging;

        this.addMouseListener(this);
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.WHITE);
        // The whole panel is filled first because the page is drawn over whatever was there
        // before.
        g2.fillRect(0, 0, this.getWidth(), this.getHeight());

        // Get sizes (and adjust)
        int sizeX = viewer.settings.width;
        int sizeY = viewer.settings.height;
        if (this.fitToPanel) {
            // Maps print units to preview pixels. For example, a settings width of 600 and a
            // previewWidth of 300 give 0.5, so the frame drawn below in print units fits the
            // preview.
            double XS = viewer.previewWidth * 1d / sizeX; // preview to print size ratios
            double YS = viewer.previewHeight * 1d / sizeY;

            // Scale
            g2.scale(XS, YS);
        }
        else {
            // Unscaled: the frame follows the panel size.
            sizeX = this.getWidth();
            sizeY = this.getHeight();
        }

        // Draw frame of the page
        g2.setColor(Color.BLACK);
        // The -1 keeps the one-pixel frame inside the 0 to size-1 range.
        g2.drawLine(0, 0, sizeX - 1, 0);
        g2.drawLine(0, sizeY - 1, sizeX - 1, sizeY - 1);
        g2.drawLine(0, 0, 0, sizeY - 1);
        g2.drawLine(sizeX - 1, 0, sizeX - 1, sizeY - 1);

        // Draw content
        if (viewer.period != null) {
            GraficoTexto writer = new GraficoTexto(viewer.context);
            viewer.paintPage(g2, writer, viewer.currentPage);
        }
    }
    
    /**
     * In fit mode any click hides the preview. Otherwise button 1 moves to the next page and any
     * other button to the previous one. A click on the last or first page, or with paging off,
     * closes the dialog.
     */
    public void mouseClicked(MouseEvent evt) {
        if (this.fitToPanel) {
            viewer.showPreview(false);
            return;
        }
        if (this.pagingEnabled) {
            if (evt.getButton() == MouseEvent.BUTTON1) {
                // Give me next page
                if (viewer.currentPage + 1 < viewer.pageCount())  {
                    viewer.currentPage++;
                    this.repaint();
                    return;
                }
            }
            else {
                // Give me previous page
                if (viewer.currentPage > 0) {
                    viewer.currentPage--;
                    this.repaint();
                    return;
                }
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

/*
 * Swing view of one voucher page that draws a white background, a page frame and the current page
 * of its StockEntryVoucher. In fit mode it scales the page to the voucher's thumbnail size, and a
 * click opens the full preview. Otherwise it draws at its own size, and a click advances the page
 * in multi-page mode or closes its dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class VoucherPanel extends JPanel implements MouseListener {

    private JDialog dialog;
    private boolean fitToPage;
    private boolean multiPage;
    final StockEntryVoucher voucher;

    public VoucherPanel(StockEntryVoucher p, JDialog up, boolean fit, boolean multi) {
        super();
        voucher = p;
        dialog = up;
        fitToPage = fit;
        multiPage = multi;
        addMouseListener(this);
    }

    @Override
    public void paintComponent(Graphics pg) {
        Graphics2D g = (Graphics2D) pg;
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Zoom
        int aWidth;
        int aHeight;
        if (fitToPage) {
            aWidth = voucher.printSettings.width;
            aHeight = voucher.printSettings.height;
            // Scaling by thumbnail over paper size lets paintPage draw in page units, e.g. 211/595
            // horizontally.
            g.scale(voucher.scaledWidth * 1.0 / aWidth, voucher.scaledHeight * 1.0 / aHeight);
        } else {
            aWidth = getWidth();
            aHeight = getHeight();
        }
        // Frame Page
        g.setColor(Color.BLACK);
        g.drawLine(0, 0, aWidth - 1, 0);
        g.drawLine(0, aHeight - 1, aWidth - 1, aHeight - 1);
        g.drawLine(0, 0, 0, aHeight - 1);
        g.drawLine(aWidth - 1, 0, aWidth - 1, aHeight - 1);
        // Informe
        if (voucher.entry != null) {
            // Nothing is drawn until setEntry has supplied a voucher and pager.
            voucher.paintPage(g, voucher.pageIndex);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (fitToPage) {
            voucher.openPreview(false);
            return;
        }
        // Preview Multi-Página
        if (multiPage) {
            // On the last page, the click falls through and closes the dialog.
            if (voucher.pageIndex + 1 < voucher.getPageCount()) {
                voucher.pageIndex++;
                repaint();
                return;
            }
        }
        dialog.setVisible(false);
        dialog.dispose();
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}

/*
 * Draws a WorkOrderPrinter4 page in a Swing panel and handles clicks on it. As a thumbnail it
 * scales the page from documentFormat size to the owner's scaledWidth and scaledHeight, and a
 * click asks the owner for a full preview. As a full view it paints unscaled, and a click either
 * advances the owner's currentPage when paging or closes its dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class StatementPreviewPanel extends JPanel implements MouseListener {

    private JDialog dialog;
    private boolean fitToWindow;
    private boolean paged;
    final WorkOrderPrinter4 owner;

    public StatementPreviewPanel(WorkOrderPrinter4 owner, JDialog dialog, boolean fitToWindow, 
        boolean paged) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.fitToWindow = fitToWindow;
        this.paged = paged;
        addMouseListener(this);
    }
    
    public void paintComponent (Graphics g) {
        Graphics2D g2d = ((Graphics2D)g);
        g2d.setColor (Color.WHITE);
        g2d.fillRect (0, 0, getWidth(), getHeight());
        int w = owner.documentFormat.width;
        int h = owner.documentFormat.height;
        if (fitToWindow) {
            // Multiplying by 1.0 keeps the factor fractional. Example: scaledHeight 400 over
            // height 800 gives 0.5 rather than 0.
            g2d.scale(owner.scaledWidth*1.0/w, owner.scaledHeight*1.0/h);
        } else {
            w = getWidth();
            h = getHeight();
        }
        // The border is drawn in page coordinates, so in thumbnail mode it is scaled together with
        // the page content.
        g2d.setColor (Color.BLACK);
        g2d.drawLine(0, 0, w-1, 0);
        g2d.drawLine(0, h-1, w-1, h-1);
        g2d.drawLine(0, 0, 0, h-1);
        g2d.drawLine(w-1, 0, w-1, h-1);
        // Nothing but the white page and border is drawn until the owner has an order.
        if (owner.order != null) {            
            owner.paintPage(g2d, owner.currentPage);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (fitToWindow) {
            owner.showPreview(false);
        } else {
            // currentPage is the owner's field, so advancing it here also changes which page the
            // owner paints elsewhere.
            if (paged && owner.currentPage+1 < owner.getPageCount()) {
                owner.currentPage++;
                repaint();
            } else {
                dialog.setVisible(false);
                dialog.dispose();
            }                
        }
    }
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}    
}

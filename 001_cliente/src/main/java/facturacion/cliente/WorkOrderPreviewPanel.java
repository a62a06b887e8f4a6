/*
 * Panel that shows a WorkOrderPrinter3 page either as a fitted thumbnail or as a full-size view in
 * a scrolling dialog. The owner supplies the page size from setup, the thumbnail size computed in
 * its attachPreview, the order and the shared pageIndex, and does the drawing through drawPage.
 * Clicking the thumbnail calls showPreview(false), which opens a full view that is not paged.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class WorkOrderPreviewPanel extends JPanel implements MouseListener {

    private JDialog dialog;
    private boolean fitToWindow;
    private boolean paged;
    final WorkOrderPrinter3 owner;

    public WorkOrderPreviewPanel(WorkOrderPrinter3 owner, JDialog dialog, boolean fitToWindow, 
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
        int w = owner.setup.width;
        int h = owner.setup.height;
        if (fitToWindow) {
            // previewWidth and previewHeight are set by the owner's attachPreview; the *1.0
            // prevents integer division from collapsing the factor to 0.
            g2d.scale(owner.previewWidth*1.0/w, owner.previewHeight*1.0/h);
        } else {
            // In the full view the panel's preferred size is the page size, so its width and
            // height normally match setup.
            w = getWidth();
            h = getHeight();
        }
        g2d.setColor (Color.BLACK);
        g2d.drawLine(0, 0, w-1, 0);
        g2d.drawLine(0, h-1, w-1, h-1);
        g2d.drawLine(0, 0, 0, h-1);
        g2d.drawLine(w-1, 0, w-1, h-1);
        if (owner.order != null) {            
            owner.drawPage(g2d, owner.pageIndex);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (fitToWindow) {
            owner.showPreview(false);
        } else {
            // Example: pageCount() 2 and pageIndex 1 gives 2 < 2 false, so the dialog is closed;
            // the full view opened by the thumbnail passes paged false and always closes on click.
            if (paged && owner.pageIndex+1 < owner.pageCount()) {
                owner.pageIndex++;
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

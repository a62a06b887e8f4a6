/*
 * Draws one page of a PaymentPrinter's laid-out payment on a white panel with a black frame, and
 * turns mouse clicks into preview navigation. With fitToPage set, the page is scaled into the
 * owner's previewWidth by previewHeight box. Otherwise it is drawn unscaled and the frame follows
 * the panel's own size. A click opens the owner's dialog preview, advances the owner's
 * currentPage, or closes the dialog, depending on the panel's flags.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PagePanel7 extends JPanel implements MouseListener
{
    private JDialog dialog;
    private boolean fitToPage;
    private boolean navigable;
    final PaymentPrinter owner;

    public PagePanel7(PaymentPrinter owner,
                         JDialog dialog, boolean fitToPage,
                         boolean navigable)
    {
        super();
        this.owner= owner;
        this.dialog= dialog;
        this.fitToPage= fitToPage;
        this.navigable= navigable;
        this.addMouseListener(this);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2= ( Graphics2D ) g;
        g2.setColor(Color.WHITE);
        g2.fillRect(0,0,this.getWidth(),this.getHeight());
        int width= owner.document.pageWidth;
        int height= owner.document.pageHeight;

        // Separate x and y factors map page pixels onto the preview box; e.g. a 600-wide page
        // shown 199 wide is scaled by 199/600, about 0.33.
        if(fitToPage)
            g2.scale((owner.previewWidth*1.0)/width,
                     (owner.previewHeight*1.0)/height);
        else
        {
            width= getWidth();
            height= getHeight();
        }

        g2.setColor(Color.BLACK);
        g2.drawLine(0,0,width-1,0); //borde superior
        g2.drawLine(0,height-1,width-1,height-1); //borde inferior
        g2.drawLine(0,0,0,height-1); //borde izquierdo
        g2.drawLine(width-1,0,width-1,height-1); //borde derecho

        // Only the frame is drawn until setPayment has given the owner a payment; the page shown
        // is always the owner's currentPage.
        if(owner.payment!=null)
            owner.paintPage(g2, new reutil.GraficoTexto(owner.printState), owner.currentPage);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // The embedded preview opens the non-navigable dialog. In a navigable dialog each click
        // shows the next page up to the last one; a click after that, or any click when not
        // navigable, hides and disposes the dialog.
        if(fitToPage)
            owner.showPreview(false);
        else if(navigable && owner.currentPage+1<owner.getPageCount())
        {
            ++owner.currentPage;
            repaint();
        }
        else
        {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }
}

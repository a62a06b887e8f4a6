/*
 * Paints one ticket page from its SaleTicketPrinter owner on a white panel and reacts to clicks.
 * In scaled mode it is the small embedded thumbnail, and a click opens the larger preview dialog.
 * Otherwise a click steps to the next page while more pages exist, or hides and disposes its
 * dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PreviewPanel9 extends JPanel implements MouseListener
{
    private JDialog dialog;
    private boolean scaleToPage;
    private boolean multiPage;

    final SaleTicketPrinter owner;

    public PreviewPanel9(SaleTicketPrinter owner, JDialog dlg, boolean scale, boolean pages)
    {
        super();

        this.owner=owner;
        dialog=dlg;
        scaleToPage=scale;
        multiPage=pages;

        addMouseListener(this);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2d=(Graphics2D)g;

        g2d.setColor(Color.WHITE);
        g2d.fillRect(0,0,getWidth(), getHeight());

        int iw=owner.pageSetup.porteX;
        int ih=owner.pageSetup.porteY;

        // Scaled mode draws in page units stretched to the owner's scaledWidth by scaledHeight;
        // with scaledWidth 199 and porteX 79, each unit is about 2.5 pixels. Unscaled, the border
        // follows the panel size instead.
        if (scaleToPage)
        {
            g2d.scale(owner.scaledWidth*1.0/iw, owner.scaledHeight*1.0/ih);
        }
        else
        {
            iw=getWidth();
            ih=getHeight();
        }

        // Borders
        g2d.setColor(Color.BLACK);
        g2d.drawLine(0,0,iw-1,0);
        g2d.drawLine(0,ih-1,iw-1,ih-1);
        g2d.drawLine(0,0,0,ih-1);
        g2d.drawLine(iw-1,0,iw-1,ih-1);

        // The owner's sale stays null until loadSale runs, and drawPage reads it throughout.
        if (owner.sale!=null)
        {
            owner.drawPage(g2d, owner.pageIndex);
        }
    }

    @Override
    public void mouseClicked(MouseEvent ev)
    {
        if (scaleToPage)
        {
            owner.showPreview(false);
        }
        else
        {
            // getPageCount returns 1, so from page 0 a click closes the dialog.
            if (multiPage && owner.pageIndex+1<owner.getPageCount())
            {
                owner.pageIndex++;
                repaint();
            }
            else
            {
                dialog.setVisible(false);
                dialog.dispose();
            }
        }

    }

    @Override
    public void mouseEntered(MouseEvent ev)
    {

    }

    @Override
    public void mouseExited(MouseEvent ev)
    {

    }

    @Override
    public void mousePressed(MouseEvent ev)
    {

    }

    @Override
    public void mouseReleased(MouseEvent ev)
    {

    }
}

/*
 * A Swing panel that draws one page of a ValePrinter's voucher, either scaled down as a thumbnail
 * or at full size inside a preview dialog, and reacts to clicks. Painting fills the panel white,
 * draws a one-pixel black frame at the page edges and then hands the page content to the owner's
 * paintPage, using the owner's shared pageIndex. A click on the thumbnail opens the full preview.
 * In the dialog, a click steps to the next page when multiPage is set, and closes the dialog after
 * the last page.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PreviewPanel11 extends JPanel implements MouseListener
{   
    private JDialog dialog;
    private boolean fitToPage;
    private boolean multiPage;
    
    /**
     * Shared with the printer: painting reads its metrics, scaled size, vale and pageIndex, and
     * clicks advance its pageIndex.
     */
    final ValePrinter owner;
   
    public PreviewPanel11(ValePrinter owner, JDialog dialog, boolean fitToPage, boolean multiPage)
    {
        super();
        
        this.owner = owner;
        this.dialog = dialog;
        
        this.fitToPage = fitToPage;
        this.multiPage = multiPage;
        
        addMouseListener(this);
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D)g;
        
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        int pageWidth  = owner.metrics.width,
            pageHeight = owner.metrics.height;
        
        if (fitToPage)
        {    
            // Maps page points onto the thumbnail, so the frame below lands on the scaled page
            // edge; e.g. a 600-point page width with scaledWidth 299 gives a factor near 0.498.
            g2d.scale(1.0 * owner.scaledWidth / pageWidth, 1.0 * owner.scaledHeight / pageHeight);
        }
        else
        {
            // At full size the frame follows the panel bounds; showPreview gives the panel a
            // preferred size equal to the page.
            pageWidth  = getWidth();
            pageHeight = getHeight();
        }
            
        g2d.setColor(Color.BLACK);
        g2d.drawLine(0,             0,              pageWidth - 1,  0);
        g2d.drawLine(0,             pageHeight - 1, pageWidth - 1, pageHeight - 1);
        g2d.drawLine(0,             0,                         0, pageHeight - 1);
        g2d.drawLine(pageWidth - 1, 0,              pageWidth - 1, pageHeight - 1);
        
        if (owner.vale != null)
        {
            owner.paintPage(g2d, owner.pageIndex);                
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) 
    {
        if (fitToPage) 
        {
            owner.showPreview(false);
        }
        else
        {
            if (multiPage)
            {
                // Advances only while a next page exists; on the last page control falls through
                // and the dialog closes.
                if (owner.pageIndex + 1 < owner.getPageCount())
                {
                    owner.pageIndex++;
                    repaint();
                    return;
                }
            }
      
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    @Override
    public void mouseEntered (MouseEvent e) {}
    @Override
    public void mouseExited  (MouseEvent e) {}
    @Override
    public void mousePressed (MouseEvent e) {}
    @Override
    public void mouseReleased(MouseEvent e) {}
}

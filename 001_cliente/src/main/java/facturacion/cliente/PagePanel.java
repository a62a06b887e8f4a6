package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Page surface of a WorkOrderPrinter: scaled, it is the small preview (a click opens the full-size
 * one); full size, a click shows the next page or closes the window after the last.
 */
class PagePanel extends JPanel implements MouseListener
{   private JDialog dialog;
    private boolean scaled,multiPage;
    final WorkOrderPrinter owner;

    public PagePanel(WorkOrderPrinter owner,JDialog dialog,boolean scaled,boolean multiPage)
    {   super();
        this.owner=owner;
        this.dialog=dialog;
        this.scaled=scaled;
        this.multiPage=multiPage;
        addMouseListener(this);
    }

    public void paintComponent(Graphics g)
    {   Graphics2D g2=(Graphics2D)g;
        g2.setColor(Color.WHITE);
        g2.fillRect(0,0,getWidth(),getHeight());
        int pageWidth=owner.pageSettings.width,pageHeight=owner.pageSettings.height;
        if (scaled)
            g2.scale(owner.viewWidth*1.0/pageWidth,owner.viewHeight*1.0/pageHeight);
        else
        {   pageWidth=getWidth();
            pageHeight=getHeight();
        }
        g2.setColor(Color.BLACK);
        g2.drawLine(0,0,pageWidth-1,0);
        g2.drawLine(0,pageHeight-1,pageWidth-1,pageHeight-1);
        g2.drawLine(0,0,0,pageHeight-1);
        g2.drawLine(pageWidth-1,0,pageWidth-1,pageHeight-1);
        if (owner.order!=null)
            owner.paintPage(g2,owner.pageIndex);
    }

    public void mouseClicked(MouseEvent e)
    {   if (scaled)
            owner.showPreview(false);
        else if (multiPage&&owner.pageIndex+1<owner.getPageCount())
        {   owner.pageIndex++;
            repaint();
        }
        else
        {   dialog.setVisible(false);
            dialog.dispose();
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }
}

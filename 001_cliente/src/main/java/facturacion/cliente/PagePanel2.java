/*
 * Draws the current page of the owner ReportPrinter's report on a white background inside a
 * one-pixel black border, and lets mouse clicks drive the preview. A click on a scaled panel calls
 * owner.showPreview(false). Otherwise, in multi-page mode, a click advances owner.currentPage
 * while pages remain, and on the last page or in single-page mode it closes the dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PagePanel2 extends JPanel implements MouseListener
{   private JDialog dialog;
    private boolean scaled,multiPage;
    final ReportPrinter owner;
    
    public PagePanel2(ReportPrinter owner,JDialog dialog,boolean scaled,boolean multiPage)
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
        int pageWidth=owner.pageFormat.porteX,pageHeight=owner.pageFormat.porteY;
        if (scaled)
            g2.scale(owner.scaledWidth*1.0/pageWidth,owner.scaledHeight*1.0/pageHeight);
        else
        {   pageWidth=getWidth();
            pageHeight=getHeight();
        }
        g2.setColor(Color.BLACK);
        g2.drawLine(0,0,pageWidth-1,0);
        g2.drawLine(0,pageHeight-1,pageWidth-1,pageHeight-1);
        g2.drawLine(0,0,0,pageHeight-1);
        g2.drawLine(pageWidth-1,0,pageWidth-1,pageHeight-1);
        if (owner.report!=null)
            owner.paintPage(g2,owner.currentPage);
    }
    
    public void mouseClicked(MouseEvent e)
    {   if (scaled)
            owner.showPreview(false);
        else if (multiPage&&owner.currentPage+1<owner.getPageCount())
        {   owner.currentPage++;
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

/*
 * Draws a WorkOrderPrinter6 page on a white panel with a black frame, either fitted to the owner's
 * preview box or scaled by a zoom percentage, and maps mouse clicks and the + and - keys to zoom
 * and page changes. A fitted panel opens the owner's dialog preview around the clicked spot. A
 * dialog panel advances currentPage, jumps to zoom 200 or closes. applyZoom resizes the dialog and
 * panel for the current zoom, scrolls toward a point and keeps that point in viewX and viewY so
 * key zooming can rescale it.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import reutil.UtilI;

class ZoomablePanel extends JPanel implements KeyListener, MouseListener
{
    private JDialog dialog;
    private boolean fitToPage;
    private boolean navigable;
    /**
     * Percent scale of the page. The + key adds 20 only while below 200, and the - key subtracts
     * 20 only while above 100.
     */
    private int zoom;
    /**
     * Point last passed to applyZoom, in zoomed page pixels.
     */
    int viewX= 0, viewY=0;
    final WorkOrderPrinter6 owner;

    public ZoomablePanel(final WorkOrderPrinter6 owner,
                         JDialog dialog, boolean fitToPage,
                         boolean navigable, int zoomNivel)
    {
        super();
        this.owner= owner;
        this.dialog= dialog;
        this.fitToPage= fitToPage;
        this.navigable= navigable;
        this.zoom= zoomNivel;
        this.addMouseListener(this);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2= ( Graphics2D ) g;
        g2.setColor(Color.WHITE);
        g2.fillRect(0,0,this.getWidth(),this.getHeight());
        int width= owner.settings.pageWidth;
        int height= owner.settings.pageHeight;

        // At zoom 100 nothing is scaled, and the frame follows the panel's own size.
        if(fitToPage)
            g2.scale((owner.previewWidth*1.0)/width,
                     (owner.previewHeight*1.0)/height);
        else if(zoom!=100)
            g2.scale(zoom/100.0,zoom/100.0);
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

        if(owner.workOrder!=null)
            owner.paintPage(g2, owner.currentPage);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        int x= e.getX();
        int y= e.getY();
        // Right clicks handle zoom. A left click on the fitted panel opens the preview at the
        // shared previewZoom; in a dialog it advances the page or closes the dialog.
        if(SwingUtilities.isRightMouseButton(e))
        {
            if(fitToPage)
            {
                int zoom= 200;
                // The click is mapped from the preview box to the page and scaled by 200/100; e.g.
                // x=100 in a 200-wide box of a 600-wide page gives 100*600*200/20000 = 600.
                owner.openPreview(false, zoom, x * owner.settings.pageWidth * zoom /
                                               (owner.previewWidth * 100),
                                               y * owner.settings.pageHeight * zoom /
                                               (owner.previewHeight * 100));
            }
            else if(zoom==200)
            {
                if(navigable && owner.currentPage+1<owner.getPageCount())
                {
                    ++owner.currentPage;
                    repaint();
                }
                else
                {
                    dialog.setVisible(false);
                    dialog.dispose();
                    // After closing, the zoom field is reset to the shared previewZoom.
                    zoom= facturacion.ent.DocumentTypes.previewZoom;
                }
            }
            else
            {
                // Any zoom other than 200 jumps straight to 200, and the click point is scaled by
                // 200 over the old zoom.
                int old = zoom;
                zoom= 200;
                applyZoom(x * zoom / old, y * zoom / old, false);
            }
        }
        else
            if(fitToPage)
                owner.openPreview(false, facturacion.ent.DocumentTypes.previewZoom,
                                  x * owner.settings.pageWidth * facturacion.ent.DocumentTypes.previewZoom /
                                    (owner.previewWidth * 100),
                                  y * owner.settings.pageHeight * facturacion.ent.DocumentTypes.previewZoom /
                                    (owner.previewHeight * 100));
            else
            {
                if(navigable && owner.currentPage+1<owner.getPageCount())
                {
                    ++owner.currentPage;
                    repaint();
                }
                else
                {
                    dialog.setVisible(false);
                    dialog.dispose();
                    zoom= facturacion.ent.DocumentTypes.previewZoom;
                }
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

    public void applyZoom(int posX, int posY, boolean persist)
    {
        Dimension d= Toolkit.getDefaultToolkit().getScreenSize();
        // The width is the zoomed page plus 35, at most the screen width minus 40. The height is
        // the zoomed page plus 31, at most the screen height minus 85, but never under 540.
        dialog.setSize(Math.min(d.width-40, owner.settings.pageWidth*zoom/100+31+4),
                       Math.max(Math.min(d.height-85, owner.settings.pageHeight*zoom/100+31),540));
        UtilI.showWindow((Window) dialog);

        // The title shows half the zoom offset from 50; e.g. zoom 100 shows 50%, 140 shows 70% and
        // 200 shows 100%.
        dialog.setTitle("Preview (zoom "+(50+(zoom-100)/2)+"%)");
        this.setPreferredSize(new Dimension(owner.settings.pageWidth*zoom/100, owner.settings.pageHeight*zoom/100));
        this.setSize(new Dimension(owner.settings.pageWidth*zoom/100, owner.settings.pageHeight*zoom/100));
        // The panel must already sit in a scroll pane's viewport. The scroll step grows with zoom,
        // from 20 at zoom 100 to 90 at zoom 200.
        JViewport viewport= ( JViewport ) this.getParent();
        ((JScrollPane) viewport.getParent()).getVerticalScrollBar().
            setUnitIncrement((20 + (zoom - 100) * 70 / 100));
        // The view moves just far enough to bring the point plus the zoom value into sight; e.g.
        // posX 600, zoom 200 and a 400-wide viewport give viewX 400.
        int right= posX + zoom;
        int down= posY + zoom;

        int viewX= Math.max(0, right - viewport.getWidth());
        int viewY= Math.max(0, down - viewport.getHeight());

        viewport.setViewPosition(new Point(viewX,viewY));
        repaint();

        this.viewX= posX;
        this.viewY= posY;
        // Only key zooming persists, so a click's jump to 200 leaves the shared previewZoom
        // unchanged.
        if(persist)
            facturacion.ent.DocumentTypes.previewZoom= zoom;
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
        if(fitToPage)
            return;

        int previousZoom= zoom;
     
        // The stored view point is scaled by the new zoom over the old; e.g. going from 100 to 120
        // turns viewX 300 into 360.
        if(e.getKeyChar()=='+')
        {
            if(zoom< 200)
            {
                zoom+= 20;
                applyZoom(viewX*zoom/previousZoom, viewY*zoom/previousZoom, true);
            }
        }
        else if(e.getKeyChar()=='-')
        {
            if(zoom>100)
            {
                zoom-= 20;
                applyZoom(viewX*zoom/previousZoom, viewY*zoom/previousZoom, true);

            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
    }
}

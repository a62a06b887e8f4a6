/*
 * Paints one page of a ClientCardPrinter preview and reacts to clicks. paintComponent clears the
 * panel, draws a border and asks the viewer to paint its current page. Clicks either leave the
 * fitted preview through viewer.showPreview(false), step through the viewer's pages, or close the
 * owning dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PreviewPanel2 extends JPanel implements MouseListener
{
    final ClientCardPrinter viewer;
    private JDialog owner;
    private boolean fitToPanel;
    private boolean multiPage;


    public PreviewPanel2(ClientCardPrinter viewer, JDialog owner,
            boolean fitToPanel, boolean multiPage)
    {
        super();

        this.viewer = viewer;
        this.owner = owner;
        this.fitToPanel = fitToPanel;
        this.multiPage = multiPage;

        addMouseListener(this);
    }


    public void paintComponent(Graphics grx)
    {
        Graphics2D g2;

      g2 = (Graphics2D)grx;

      //clears the component's drawing area
      g2.setColor(Color.WHITE);
      g2.fillRect(0, 0, getWidth(), getHeight());

      int drawAreaWidth, drawAreaHeight;

      drawAreaWidth = viewer.pageSetup.porteX;
      drawAreaHeight = viewer.pageSetup.porteY;

      // Scales page units to the viewer's scaled size. For example, porteX 800 with scaledWidth
      // 400 gives a factor of 0.5, so the border below is drawn in page units and shrinks with the
      // page.
      if (fitToPanel)
      {
          g2.scale(viewer.scaledWidth * 1.0 / drawAreaWidth,
                   viewer.scaledHeight * 1.0 / drawAreaHeight);
      }
      else
      {
          // Without fitting, the border follows the panel's own size.
          drawAreaWidth = getWidth();
          drawAreaHeight = getHeight();
      }

      //draws a border around the drawing area
      g2.setColor(Color.BLACK);
      g2.drawLine(0, 0, drawAreaWidth - 1, 0);
      g2.drawLine(0, drawAreaHeight - 1, drawAreaWidth - 1, drawAreaHeight - 1);
      g2.drawLine(0, 0, 0, drawAreaHeight - 1);
      g2.drawLine(drawAreaWidth - 1, 0, drawAreaWidth - 1, drawAreaHeight - 1);

      // With no records, only the blank area and its border are shown.
      if (viewer.records != null)
          viewer.paintPage(g2, viewer.pageIndex);
    }


    public void mouseClicked(MouseEvent e)
    {
        if (fitToPanel)
            viewer.showPreview(false);
        else if (multiPage)
        {
            int pageCount = viewer.getPageCount();

            if (viewer.pageIndex+1 < pageCount)
            {
                viewer.pageIndex++;
                repaint();
            }
            else
            {
                owner.setVisible(false);
                owner.dispose();
            }
        }
        else
        {
            owner.setVisible(false);
            owner.dispose();
        }
    }

    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
}

package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Draws the owner's ticket. In scaled mode it is a thumbnail shrunk to the owner's previewWidth x
 * previewHeight. Unscaled, it is drawn at full size, with the border following the panel's own
 * size.
 */
class PreviewPanel8 extends JPanel implements MouseListener
{
  private JDialog dialog;
  private boolean scaled, paged;
  final TicketPrinter owner;

  public PreviewPanel8(final TicketPrinter owner,JDialog jd,boolean scaled,boolean paged)
  {
    super();
    this.owner = owner;
    this.dialog=jd;
    this.scaled=scaled;
    this.paged=paged;
    this.addMouseListener(this);
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2d=(Graphics2D)g;
    g2d.setColor(Color.WHITE);
    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
    int panelWidth=this.owner.pageSettings.porteX;
    int panelHeight=this.owner.pageSettings.porteY;
    // Example: previewWidth 52 for a 79-point page scales by about 0.66.
    if (this.scaled)      
      g2d.scale(this.owner.previewWidth*1.0/panelWidth,this.owner.previewHeight*1.0/panelHeight);
    else {
      panelWidth=this.getWidth();
      panelHeight=this.getHeight();
    }
    g2d.setColor(Color.BLACK);
    g2d.drawLine(0,0,panelWidth-1,0);
    g2d.drawLine(0,panelHeight-1,panelWidth-1,panelHeight-1);
    g2d.drawLine(0,0,0,panelHeight-1);
    g2d.drawLine(panelWidth-1,0,panelWidth-1,panelHeight-1);
    // Only the border is drawn until a sale is set.
    if (this.owner.sale!=null)
      this.owner.drawPage(g2d,this.owner.pageIndex);
  }

  /**
   * Invoked when the mouse has been clicked on a component.
   * @param e MouseEvent
   */
  public void mouseClicked(MouseEvent e) {
    // Clicking a thumbnail opens the full preview. In the full preview, a click shows the next
    // page if paged and pages remain; otherwise it closes and disposes the dialog.
    if (this.scaled) {
      this.owner.showPreview(false);
    } else {
      if ((!this.paged)||(this.owner.pageIndex+1>=this.owner.getPageCount())) {
        this.dialog.setVisible(false);
        this.dialog.dispose();
      } else {
        this.owner.pageIndex++;repaint();
      }
    }
  }

  /**
   * Invoked when a mouse button has been pressed on a component.
   * @param e MouseEvent
   */
  public void mousePressed(MouseEvent e)
  {
  }

  /**
   * Invoked when a mouse button has been released on a component.
   * @param e MouseEvent
   */
  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * Invoked when the mouse enters a component.
   * @param e MouseEvent
   */
  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * Invoked when the mouse exits a component.
   * @param e MouseEvent
   */
  public void mouseExited(MouseEvent e)
  {
  }
}

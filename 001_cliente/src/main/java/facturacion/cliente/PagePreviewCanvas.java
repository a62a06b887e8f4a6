package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import reutil.GraficoTexto;

/**
 * Draws the owner's one-page document. The scaled instance is the thumbnail in the owner's panel
 * and opens the full-size preview on click; a click on the full-size view closes it.
 */
class PagePreviewCanvas extends JPanel implements MouseListener
{
  private JDialog dialog;
  private boolean scaled;
  final InvoicePrinter5 owner;

  public PagePreviewCanvas(InvoicePrinter5 owner, JDialog dialog, boolean scaled)
  {
    super();
    this.owner = owner;
    this.dialog = dialog;
    this.scaled = scaled;
    addMouseListener(this);
  }

  public void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(Color.WHITE);
    g2.fillRect(0, 0, getWidth(), getHeight());

    int w = owner.formato.pageWidth, h = owner.formato.pageHeight;
    if (scaled)
      g2.scale(owner.scaledWidth * 1.0 / w, owner.scaledHeight * 1.0 / h);
    else
    {
      w = getWidth();
      h = getHeight();
    }

    g2.setColor(Color.BLACK);
    g2.drawRect(0, 0, w - 1, h - 1);

    if (owner.documento != null)
      owner.paintPage(g2, new GraficoTexto(owner.assignee));
  }

  public void mouseClicked(MouseEvent e)
  {
    if (scaled)
      owner.openPreview();
    else
    {
      dialog.setVisible(false);
      dialog.dispose();
    }
  }
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
}

/*
 * Paints a page preview for the movement guide printer: a white background, an optional logo at a
 * draggable offset, a one-pixel border, and the page content drawn by the parent. In scaled mode
 * the page is shrunk to the parent's preview size, and a click opens a full-size preview that
 * takes over the current logo offset. In unscaled mode a click closes the hosting dialog. Presses
 * and drags convert panel pixels to page units when scaled, so the same offset fits both modes.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import facturacion.ent.DocumentTypes;
import reutil.GraficoTexto;
import reutil.UtilI;

class ImagePreviewPanel extends JPanel 
  implements MouseListener, MouseMotionListener
{
  final MovementGuidePrinter parent;
  
  /**
   * Top-left corner of the logo in page units; changed by dragging, or copied in from the scaled
   * panel when a full preview opens.
   */
  int offsetX = 0, offsetY = 0;
  Image image = null;
  JDialog dialog;
  boolean scaled;
  
  /**
   * dragStart holds the press point minus the current offset, so during a drag the new offset is
   * the pointer position minus this value and the logo does not jump under the cursor.
   */
  boolean dragging = false;
  int dragStartX = 0, dragStartY = 0;
  
  public ImagePreviewPanel(MovementGuidePrinter parent, JDialog dialog, boolean scaled)
  {
    this.parent = parent;
    this.dialog = dialog;
    this.scaled = scaled;
    
    try
    {
      MediaTracker mp;
      mp = new MediaTracker(dialog);

      if (DocumentTypes.logo != null) 
      {
        // The logo is stretched to the full page size (porteX by porteY); waitForAll blocks until
        // it has loaded, so the first paint already shows it.
        image = DocumentTypes.logo.getScaledInstance(parent.pageLayout.porteX, parent.pageLayout.porteY, Image.SCALE_DEFAULT);
        mp.addImage(image, 0);
      }

      mp.waitForAll();
    }
    catch(Exception ex)
    {
      UtilI.showError(dialog, ex);
      // On failure the mouse listeners are not registered, so this panel ignores clicks and drags.
      return;
    }

    this.addMouseListener(this);
    this.addMouseMotionListener(this);
  }
  
  @Override
  public void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;

    g2.setColor(Color.WHITE);
    g2.fillRect(0, 0, getWidth(), getHeight());

    int width = parent.pageLayout.porteX, height = parent.pageLayout.porteY;

    // Maps page units onto the preview; for example, a page width of 800 with previewWidth 200
    // gives a horizontal factor of 0.25.
    if (scaled)
      g2.scale(parent.previewWidth * 1.0 / width, parent.previewHeight * 1.0 / height);
    else
    {
      // Unscaled, the border follows the panel's actual size rather than the page size.
      width = this.getWidth();
      height = this.getHeight();
    }
    g2.setColor(Color.BLACK);

    if (image != null)
    {
      g2.drawImage(image, offsetX, offsetY, dialog);
    }

    // Coordinates stop at width - 1 and height - 1 so that all four border lines fall inside the
    // painted area.
    g2.drawLine(0, 0, width - 1, 0);
    g2.drawLine(0, height - 1, width - 1, height - 1);
    g2.drawLine(0, 0, 0, height - 1);
    g2.drawLine(width - 1, 0, width - 1, height - 1);

    if (parent.document != null)
    {
      parent.drawPage(g2, new GraficoTexto(parent.movement));
    }
  }

  @Override
  public void mouseClicked(MouseEvent evt)
  {
    if (scaled)
    {
      // showPreview can return null, and then no offset is copied.
      ImagePreviewPanel x = parent.showPreview();
      if (x == null)
        return;
      x.offsetX = this.offsetX;
      x.offsetY = this.offsetY;
    }
    else
    {
      dialog.setVisible(false);
      dialog.dispose();
    }
  }
  @Override
  public void mouseEntered(MouseEvent evt)
  {
  }

  @Override
  public void mouseExited(MouseEvent evt)
  {
  }

  @Override
  public void mousePressed(MouseEvent evt)
  {
    dragging = true;
    
    int x = evt.getX(), y = evt.getY();
    
    if (scaled)
    {
      // Multiplying before dividing keeps integer precision: x = 50 with porteX 800 and
      // previewWidth 200 gives 50 * 800 / 200 = 200 page units.
      x = x * parent.pageLayout.porteX / parent.previewWidth;
      y = y * parent.pageLayout.porteY / parent.previewHeight;
    }
    
    dragStartX = x - offsetX;
    dragStartY = y - offsetY;
  }

  @Override
  public void mouseReleased(MouseEvent evt)
  {
    dragging = false;
  }

  @Override
  public void mouseMoved(MouseEvent evt)
  {
  }

  @Override
  public void mouseDragged(MouseEvent evt)
  {
    if (!dragging)
      return;
    
    int x = evt.getX(), y = evt.getY();
    
    if (scaled)
    {
      x = x * parent.pageLayout.porteX / parent.previewWidth;
      y = y * parent.pageLayout.porteY / parent.previewHeight;
    }
    
    offsetX = x - dragStartX;
    offsetY = y - dragStartY;
    this.repaint();
  }
  
}

/*
 * Draws the owner's current page, either shrunk to the owner's preview size or magnified by a zoom
 * percentage, and turns mouse clicks and the + and - keys into zoom, page and close actions. Page
 * size, preview size, page index and the work order all live in the owning WorkOrderPrinter5,
 * which this panel reads and whose pageIndex it advances on clicks. An embedded fit-to-window
 * panel opens a separate zoomed preview through owner.showPreview. A zoomed panel resizes its
 * dialog and scroll position through applyZoom, and when paging ends it hides and disposes the
 * dialog it was given.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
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

class PreviewPanel6 extends JPanel implements KeyListener, MouseListener {

  private JDialog dialog;
  /**
   * fitToWindow selects the embedded mode that is scaled to the preview size; advanceOnClick lets
   * clicks in zoom mode step to the next page before the dialog closes.
   */
  private boolean fitToWindow, advanceOnClick;
  private int zoom;
  /**
   * Last scroll anchor in zoomed panel pixels, which + and - rescale by the zoom ratio;
   * WorkOrderPrinter5.showPreview sets it directly.
   */
  int anchorX, anchorY;

  // owner
  final WorkOrderPrinter5 owner;
  
  public PreviewPanel6(WorkOrderPrinter5 owner, JDialog dialog, boolean fitToWindow, boolean advanceOnClick, int zoom) {
    super();
    this.owner = owner;
    this.anchorX = 0;
    this.anchorY = 0;
    this.dialog = dialog;
    this.fitToWindow = fitToWindow;
    this.advanceOnClick = advanceOnClick;
    this.zoom = zoom;
    addMouseListener(this);
  }

  public void paintComponent(Graphics g) {

    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(Color.WHITE);
    g2.fillRect(0, 0, getWidth(), getHeight());
    int rw = 0, rh = 0;
    int w = owner.settings.width, h = owner.settings.height;
    if (fitToWindow) {
      // Scales page units to preview pixels: a page 600 wide with previewWidth 300 draws at 0.5,
      // so the w by h outline lands on the edges of the preview.
      g2.scale(owner.previewWidth * 1.0/ w, owner.previewHeight * 1.0/ h);
      rw = w;
      rh = h;
    }
    else {
      if (zoom != 100) {
        g2.scale(zoom / 100.0, zoom / 100.0);
        rw = w;
        rh = h;
      }
      else {
        rw = getWidth();
        rh = getHeight();
      }
    }
    g2.setColor(Color.BLACK);
    g2.drawLine(0, 0, rw - 1, 0);
    g2.drawLine(0, rh - 1, rw - 1, rh - 1);
    g2.drawLine(0, 0, 0, rh - 1);
    g2.drawLine(rw - 1, 0, rw - 1, rh - 1);
    // This check keeps paintPage from running before setWorkOrder, which stores workOrder and then
    // builds owner.pager through paginate.
    if (owner.workOrder != null) {
      owner.paintPage(g2, owner.pageIndex);
    }
  }

  /**
   * A right-click zooms to 200%, or at 200% acts like a left click. A left-click in the embedded
   * panel opens a preview at the default zoom; in a zoom dialog it steps to the next page, or
   * closes the dialog on the last page.
   */
  public void mouseClicked(MouseEvent evt) {
    int x = evt.getX();
    int y = evt.getY();
    if (SwingUtilities.isRightMouseButton(evt)) {

      if (fitToWindow) {
        int rate = 200;
        // Maps the click from preview pixels to pixels at 200%: with previewWidth 300, a page
        // width of 600 and x 150, the anchor is 150*600*200/(100*300) = 600.
        owner.showPreview(false, rate, x * owner.settings.width * rate / (100 * owner.previewWidth),
               y * owner.settings.height * rate / (100 * owner.previewHeight));
      }
      else {
        if (zoom == 200) {
          if (advanceOnClick && owner.pageIndex + 1 < owner.getPageCount()) {
            ++owner.pageIndex;
            repaint();
          }
          else {
            dialog.setVisible(false);
            dialog.dispose();
            zoom = facturacion.ent.DocumentTypes.defaultZoom;
          }
          return;
        }
        else {
          // zoom to 200%
          int oldZoom = zoom;
          zoom = 200;
          // x is already in zoomed pixels, so it is rescaled by the zoom ratio: at oldZoom 100, a
          // click at x 250 becomes anchor 500.
          applyZoom(x * zoom / oldZoom, y * zoom / oldZoom, false);
          return;
        }
      }

    }
    else {
      if (fitToWindow) {
        owner.showPreview(false, facturacion.ent.DocumentTypes.defaultZoom,
               x * owner.settings.width * facturacion.ent.DocumentTypes.defaultZoom / (100 * owner.previewWidth),
               y * owner.settings.height * facturacion.ent.DocumentTypes.defaultZoom / (100 * owner.previewHeight));
      }
      else {
        if (advanceOnClick && owner.pageIndex + 1 < owner.getPageCount()) {
          ++owner.pageIndex;
          repaint();
        }
        else {
          dialog.setVisible(false);
          dialog.dispose();
          zoom = facturacion.ent.DocumentTypes.defaultZoom;
        }
        return;
      }
    }
  }

  /**
   * The panel must already sit in a JScrollPane viewport, as showPreview arranges, or the casts
   * below fail. When saveDefault is true, this zoom also becomes the default for later previews.
   */
  public void applyZoom(int newAnchorX, int newAnchorY, boolean saveDefault) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    dialog.setSize(Math.min(screenSize.width - 40, owner.settings.width * zoom / 100 + 35),
                   Math.max(Math.min(screenSize.height - 85, owner.settings.height * zoom / 100 + 31), 540));
    UtilI.showWindow(dialog);
    // Zoom 100 is titled 50% and zoom 200 is titled 100%; zoom 140 gives 50 + 40/2 = 70.
    dialog.setTitle("Preview (zoom " + (50 + (zoom - 100) / 2) + "%)");
    setPreferredSize(new Dimension(owner.settings.width * zoom / 100, owner.settings.height * zoom / 100));
    setSize(new Dimension(owner.settings.width * zoom / 100, owner.settings.height * zoom / 100));
    JViewport vp = (JViewport) getParent();
    JScrollPane sp = (JScrollPane) vp.getParent();
    sp.getVerticalScrollBar().setUnitIncrement((zoom - 100) * 70/ 100 + 20);
    int sz = zoom;
    // An anchor of 700 at zoom 200 in a viewport 600 wide gives x 300; small anchors clamp to 0.
    int x = Math.max(0, newAnchorX + sz - vp.getWidth());
    int y = Math.max(0, newAnchorY + sz - vp.getHeight());
    vp.setViewPosition(new Point(x, y));
    repaint();
    anchorX = newAnchorX;
    anchorY = newAnchorY;
    if (saveDefault) {
      facturacion.ent.DocumentTypes.defaultZoom = zoom;
    }
  }

  public void mouseEntered(MouseEvent evt) {}

  public void mouseExited(MouseEvent evt) {}

  public void mousePressed(MouseEvent evt) {}

  public void mouseReleased(MouseEvent evt) {}

  /**
   * The listener is registered on the dialog, not on the panel. Each + or - moves zoom by 20
   * within the bounds checked here, rescales the anchor and stores the new zoom as the default.
   */
  public void keyTyped(KeyEvent e) {
    if (fitToWindow) {
      return;
    }
    int oldZoom = zoom;
    if (e.getKeyChar() == '+') {
      if (zoom < 200) {
        zoom += 20;
        applyZoom(anchorX * zoom / oldZoom, anchorY * zoom / oldZoom, true);
      }
    }
    else if (e.getKeyChar() == '-') {
      if (zoom > 100) {
        zoom -= 20;
        applyZoom(anchorX * zoom / oldZoom, anchorY * zoom / oldZoom, true);
      }
    }
  }

  public void keyPressed(KeyEvent e) {
  }
  public void keyReleased(KeyEvent e) {}

}

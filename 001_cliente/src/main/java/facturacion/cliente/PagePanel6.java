/*
 * Draws one page of a DocumentPrinter on white inside a black frame and turns clicks into
 * navigation. In enlarged mode a click calls showPreview(false); in paged mode it advances
 * pageIndex while pages remain; otherwise it hides and disposes the owning dialog.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Page preview panel; a click leaves the enlarged view, moves to the next page or closes the dialog.
 */
class PagePanel6 extends JPanel implements MouseListener {
  private JDialog dialogo;
  private boolean ampliado;
  private boolean paginado;
  
  final DocumentPrinter visor;
   
  public PagePanel6(DocumentPrinter report, JDialog dialog, boolean enlarged, boolean withPages) {
    super();
    visor = report;
    dialogo = dialog;
    ampliado = enlarged;
    paginado = withPages;
    this.addMouseListener(this);
  }
  
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setColor(Color.WHITE);
    g2.fillRect(0, 0, this.getWidth(), this.getHeight());
    int necAnchoPg = visor.format.pageWidth;
    int necAltoPg = visor.format.pageHeight;
    if(ampliado) {
      // Scales page units to the preview size: a pageWidth of 600 with a previewWidth of 300 draws
      // at 0.5, so the frame below outlines the page. When not enlarged, the frame follows the
      // panel size instead.
      g2.scale(visor.previewWidth*1.0/necAnchoPg, visor.previewHeight*1.0/necAltoPg);
    }
    else {
      necAnchoPg = this.getWidth();
      necAltoPg = this.getHeight();
    }
    g2.setColor(Color.BLACK);
    g2.drawLine(0, 0, necAnchoPg-1, 0);
    g2.drawLine(0, necAltoPg -1, necAnchoPg-1, necAltoPg -1);
    g2.drawLine(0, 0, 0, necAltoPg -1);
    g2.drawLine(necAnchoPg-1, 0, necAnchoPg-1, necAltoPg-1);
   
    if(visor.document != null)
      visor.paintPage(g2, visor.pageIndex);
  }
  
  public void mouseClicked(MouseEvent evento) {
    if(ampliado) {
      visor.showPreview(false);
    }
    else if(paginado && ((visor.pageIndex+1) < visor.getPageCount())) {
      visor.pageIndex++;
      this.repaint();
    }
    else {
      dialogo.setVisible(false);
      dialogo.dispose();
    }
  }
  
  public void mouseEntered(MouseEvent evento) {
  }
  
  public void mouseExited(MouseEvent evento) {
  }
  
  public void mousePressed(MouseEvent evento){
  }
  
  public void mouseReleased(MouseEvent evento) {
  }
  
}

/*
 * Draws one page of an ExpenseReceiptPrinter preview and turns clicks into navigation. All page
 * state, such as settings, scaled size, current page and page count, lives in the shared viewer.
 * With fitPage the page is scaled to the viewer's scaled size; otherwise it is framed at the
 * panel's own size.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import reutil.GraficoTexto;

class PreviewPanel3 extends JPanel implements MouseListener {
   private JDialog owner;
   private boolean fitPage;
   private boolean paged;
   final ExpenseReceiptPrinter viewer;
   public PreviewPanel3(ExpenseReceiptPrinter viewer_,JDialog owner_,boolean ajustarPagina, boolean mostrarControlesNavegacion) {
      super();
      viewer = viewer_;
      owner = owner_;
      fitPage = ajustarPagina;
      paged = mostrarControlesNavegacion;
      addMouseListener(this);
   }
   public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D)g;
      g2.setColor(Color.WHITE);
      g2.fillRect(0,0,getWidth(),getHeight());
      int width = viewer.pageSettings.pageWidth;
      int height = viewer.pageSettings.pageHeight;
      // The *1.0 forces floating-point division: a page 600 wide shown at 300 gives a factor of
      // 0.5, where integer division would give 0.
      if(fitPage) g2.scale(viewer.scaledWidth*1.0/width,viewer.scaledHeight*1.0/height); // Scale the graphics context
      else {
         width = getWidth();
         height = getHeight();
      }
      g2.setColor(Color.BLACK);
      g2.drawLine(0,0,width-1,0);
      g2.drawLine(0,height-1,width-1,height-1);
      g2.drawLine(0,0,0,height-1);
      g2.drawLine(width-1,0,width-1,height-1);
      // The page is painted only while the viewer holds an expense; otherwise just the white
      // background and the frame appear.
      if(viewer.expense != null)
         viewer.paintPage(g2,new GraficoTexto(viewer.report),viewer.currentPage);
   }

   public void mouseClicked(MouseEvent me) {
      if(fitPage) viewer.showPreview(false);
      else {
        // For example, with 3 pages, a click while on page index 2 finds that 3 is not below 3, so
        // the owner dialog is closed.
        if(paged && viewer.currentPage+1 < viewer.pageCount()) {
          viewer.currentPage++;
          repaint();          
        } else {
          owner.setVisible(false);
          owner.dispose();
        }      
      } 	
   }
   public void mousePressed(MouseEvent me) {
   }
   public void mouseEntered(MouseEvent me) {
   }
   public void mouseExited(MouseEvent me) {
   }
   public void mouseReleased(MouseEvent me) {
   }  
}

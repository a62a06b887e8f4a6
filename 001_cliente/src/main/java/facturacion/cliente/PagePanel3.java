/*
 * Paints the current page of an ImpresorIngreso on a white panel with a one-pixel black frame. It
 * works either in the format's virtual coordinates scaled to the preview size, or directly in
 * panel pixels. A click either leaves preview mode or pages forward and then closes the owning
 * dialog. paginaActual on cliente is shared state: this panel advances it, and dibujarPagina draws
 * that page.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class PagePanel3 extends JPanel implements MouseListener {

    private JDialog dialog;
    private boolean scaled,nextOnClick;

    final ImpresorIngreso cliente;

    public PagePanel3(ImpresorIngreso cliente,JDialog dialog,boolean scaled,boolean nextOnClick) {
        super();
        this.cliente=cliente;
        this.dialog=dialog;
        this.scaled=scaled;
        this.nextOnClick=nextOnClick;
        addMouseListener(this);
    }

    public void paintComponent(java.awt.Graphics g) {
        java.awt.Graphics2D g2;
        g2=(java.awt.Graphics2D)g;

        // Borra todo de blanco
        g2.setColor(Color.WHITE);
        g2.fillRect(0,0,getWidth(),getHeight());

        int width=cliente.formato.ancho;
        int height=cliente.formato.alto;

        // Trabaja en coordenadas virtuales o reales segun scaled
        if (scaled) {
            // The *1.0 forces a double division: anchoVista 500 over ancho 1000 gives 0.5, where
            // int division would give 0.
            g2.scale(cliente.anchoVista*1.0/width,cliente.altoVista*1.0/height);
        } else {
            width=getWidth();
            height=getHeight();
        }

        // Dibuja marco de la hoja
        g2.setColor(Color.BLACK);
        g2.drawLine(0,0,width-1,0);
        g2.drawLine(0,height-1,width-1,height-1);
        g2.drawLine(0,0,0,height-1);
        g2.drawLine(width-1,0,width-1,height-1);

        // Si hay ingreso definido
        if (cliente.ingreso!=null)
            cliente.dibujarPagina(g2,cliente.paginaActual);
    }

    /**
     * Unscaled with nextOnClick: with 3 pages and paginaActual 1, 2 < 3 advances to page 2; on
     * page 2, 3 < 3 fails and the dialog closes.
     */
    public void mouseClicked(MouseEvent e) {
        if (scaled) {
            cliente.mostrarVistaPrevia(false);
        } else {
            if (nextOnClick) {
                if (cliente.paginaActual+1<cliente.contarPaginas()) {
                    cliente.paginaActual++;
                    repaint();
                    return;
                }
            }

            // Cierra
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}

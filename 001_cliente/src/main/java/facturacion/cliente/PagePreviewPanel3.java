package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Panel que muestra la vista previa de una página (vista previa de impresión).
 */
class PagePreviewPanel3 extends JPanel implements MouseListener
{
    private JDialog dialog;
    /**
     * When scaled, a click closes the preview. Otherwise clicks page through the voucher if paged
     * is set.
     */
    private boolean scaled;
    private boolean paged;

    final StockTransferVoucher padre;

    /**
     * Construye el panel de vista previa asociado al comprobante dado.
     */
    public PagePreviewPanel3( StockTransferVoucher padre, JDialog dialog, boolean scaled, boolean paged )
    {
        super();
        this.padre  = padre;
        this.dialog = dialog;
        this.scaled = scaled;
        this.paged  = paged;
        addMouseListener( this );
    }

    /**
     * Pinta el panel, mostrando la página de la vista.
     */
    @Override
    public void paintComponent( Graphics g )
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor( Color.WHITE );
        g2.fillRect( 0, 0,
            getWidth(), getHeight() );
        int m = padre.settings.paperWidth;
        int n = padre.settings.paperHeight;
        // Maps paper units to the preview size. For example, paper width 600 and preview width 300
        // give a factor of 0.5, so the border below lands on the preview edges.
        if( scaled )
            g2.scale( padre.previewWidth * 1.0 / m, padre.previewHeight * 1.0 / n );
        else {
            // Unscaled, the border follows the panel size instead of the paper size.
            m = getWidth();
            n = getHeight();
        }
        g2.setColor( Color.BLACK );
        g2.drawLine( 0, 0, m - 1, 0 );
        g2.drawLine( 0, n - 1, m - 1, n - 1 );
        g2.drawLine( 0, 0, 0, n - 1 );
        g2.drawLine( m - 1, 0, m - 1, n - 1 );
        if( padre.voucher != null )
            padre.paintPage( g2, padre.currentPage );
    }

    /**
     * Sin implementar.
     */
    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * Sin implementar.
     */
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Sin implementar.
     */
    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * Sin implementar.
     */
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * En la vista escalada cierra la vista previa; si no, avanza a la página siguiente
     * o, si no hay más, cierra el diálogo.
     */
    public void mouseClicked(MouseEvent e)
    {
        if( scaled )
            padre.showPreview( false );
        else {
            // Advances only while a next page exists. On the last page, or when not paged, the
            // click hides and disposes the dialog.
            if( paged &&
                padre.currentPage + 1 < padre.getPageCount() ) {
                padre.currentPage++;
                repaint();
            } else {
                dialog.setVisible( false );
                dialog.dispose();
            }
        }
    }
}

/*
 * Draws one invoice page in a scrolling preview dialog and turns mouse clicks and the + and - keys
 * into zoom, page-advance and close actions. The paper size, invoice, current page and print state
 * come from the owning InvoicePrinter3, and its paintPage draws the page itself. In fit mode a
 * click asks the owner for a new zoomed preview through createPreview. Otherwise clicks and keys
 * change the zoom field and call applyZoom, which resizes the dialog and this panel and scrolls
 * the enclosing JViewport inside a JScrollPane.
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

import facturacion.ent.PrintPreferences;
import reutil.GraficoTexto;
import reutil.UtilI;

class PreviewPanel4 
        extends JPanel
        implements KeyListener, MouseListener
{

    public PreviewPanel4( InvoicePrinter3 printer , JDialog dialog, boolean fit, boolean autoAdvance
        , int zoom )
    {
        super();
        owner = printer;
        this.dialog = dialog;
        this.fit = fit;
        this.autoAdvance = autoAdvance;
        this.zoom = zoom;

        addMouseListener( this );
    } //PreviewPanel4


    public void paintComponent( Graphics g )
    {
        Graphics2D g2 = (Graphics2D) g;

        g2.setColor( Color.WHITE );
        g2.fillRect( 0, 0, getWidth(), getHeight() );

        int pageW = owner.formato.paperWidth;
        int pageH = owner.formato.paperHeight;

        // Scaling is applied before the border and the page are drawn, so both use paper
        // coordinates. For example, paper 850 wide shown in a pageWidth of 425 gives an x scale of
        // 0.5. At zoom 100 nothing is scaled, and the border follows the panel size instead of the
        // paper size.
        if ( fit )
            g2.scale( 1.0*owner.pageWidth / pageW, 1.0*owner.pageHeight / pageH );
        else
            if ( zoom != 100 )
                g2.scale( zoom/100.0
                    , zoom/100.0 );
            else
            {
                pageW = getWidth();
                pageH = getHeight();
            }

        g2.setColor( Color.BLACK );
        g2.drawLine( 0, 0, pageW-1, 0 );
        g2.drawLine( 0, pageH-1, pageW-1, pageH-1 );
        g2.drawLine( 0, 0, 0, pageH-1 );
        g2.drawLine( pageW-1, 0, pageW-1, pageH-1 );

        // A new GraficoTexto over the owner's printState is built on every repaint; until the
        // owner has an invoice, only the border is drawn.
        if ( owner.invoice != null )
            owner.paintPage( g2, new GraficoTexto( owner.printState ), owner.currentPage );
    } //paintComponent


    /**
     * Moving on shows the next page when autoAdvance is set and a page remains; otherwise it
     * closes the dialog and resets the zoom to the saved preference.
     */
    public void mouseClicked( MouseEvent event )
    {
        int x = event.getX();
        int y = event.getY();

        if ( SwingUtilities.isRightMouseButton( event ) )
        {
            if ( fit )
            {
                int factor = 200;
                // The click is mapped from fitted coordinates to paper units and then to 200
                // percent. For example, x 100 with paper width 850 and pageWidth 425 gives
                // 100*850*200/42500 = 400.
                owner.createPreview( false, factor
                    , x*1*owner.formato.paperWidth*factor/(owner.pageWidth*100)
                    , y*1*owner.formato.paperHeight*factor/(owner.pageHeight*100) );
            }
            else
                if ( zoom == 200 )
                {
                    if ( autoAdvance )
                        if ( owner.currentPage+1 < owner.getPageCount() )
                        {
                            owner.currentPage++;
                            repaint();
                            return;
                        }

                    dialog.setVisible( false );
                    dialog.dispose();
                    zoom = PrintPreferences.previewZoom;
                }
                else
                {
                    int oldZoom = zoom;
                    zoom = 200;
                    // The scroll target is scaled by the zoom ratio, so x 300 at zoom 120 becomes
                    // 500. Because remember is false, this jump leaves the stored preference
                    // unchanged.
                    applyZoom( x*zoom/oldZoom, y*zoom/oldZoom, false );
                }
        }
        else
            if ( fit )
                owner.createPreview( false, PrintPreferences.previewZoom
                    , x*1*owner.formato.paperWidth*PrintPreferences.previewZoom/(owner.pageWidth*100)
                    , y*1*owner.formato.paperHeight*PrintPreferences.previewZoom/(owner.pageHeight*100) );
            else
            {
                if ( autoAdvance )
                    if ( owner.currentPage+1 < owner.getPageCount() )
                    {
                        owner.currentPage++;
                        repaint();
                        return;
                    }

                dialog.setVisible( false );
                dialog.dispose();
                zoom = PrintPreferences.previewZoom;
            }
    } //mouseClicked


    public void mouseEntered( MouseEvent event )
    {
    }

    public void mouseExited( MouseEvent event )
    {
    }

    public void mousePressed( MouseEvent event )
    {
    }

    public void mouseReleased( MouseEvent event )
    {
    }

    public void keyTyped( KeyEvent event )
    {
        if ( fit )
            return;

        // Steps of 20 keep a zoom that starts at 100 on the sequence 100, 120, and so on up to
        // 200. Each step scales the last stored scroll position by the same ratio and becomes the
        // saved preference.
        int oldZoom = zoom;
        if ( event.getKeyChar() == '+' )
        {
            if ( zoom < 200 )
            {
                zoom += 20;
                applyZoom( scrollX*zoom/oldZoom, scrollY*zoom/oldZoom, true );
            } //if
        } //if
        else
            if ( event.getKeyChar() == '-' )
            {
                if ( zoom > 100 )
                {
                    zoom -= 20;
                    applyZoom( scrollX*zoom/oldZoom, scrollY*zoom/oldZoom, true );
                }
            } //else
    } //keyTyped
    
    
    /**
     * Aplica el nuevo zoom en el scroll en ciertas coordenadas indicadas
     * Si "remember" es true, el valor del zoom será recordado como un preferencia
     */
    public void applyZoom( int scrollPosX, int scrollPosY, boolean remember )
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The height is capped by the screen but never drops below 540. For example, zoom 200 on
        // paper 1100 high asks for 2231 and gets the screen height minus 85.
        dialog.setSize 
            ( Math.min( screenSize.width-40, owner.formato.paperWidth*zoom/100+35 )
            , Math.max( Math.min( screenSize.height-85, owner.formato.paperHeight*zoom/100+31 ), 540 ) );

        UtilI.showWindow( (Window)dialog );
        // The title shows half the internal zoom: 100 displays 50% and 200 displays 100%.
        dialog.setTitle( "Preview (zoom "+(50+(zoom-100)/2)+"%)" );
        setPreferredSize( new Dimension( 
            owner.formato.paperWidth*zoom/100, owner.formato.paperHeight*zoom/100 ) );
        setSize( new Dimension( owner.formato.paperWidth*zoom/100, owner.formato.paperHeight*zoom/100 ) );

        // The scroll unit grows with zoom, from 20 pixels at zoom 100 to 90 at zoom 200.
        JViewport viewport = (JViewport)getParent();
        ((JScrollPane)viewport.getParent()).getVerticalScrollBar().
            setUnitIncrement( (zoom-100)*70/100+20 );

        // For example, scrollPosX 400 at zoom 200 in a viewport 700 wide gives max(0, -100) = 0,
        // so the view stays at the left edge.
        int scrollX = Math.max( 0, scrollPosX + zoom - viewport.getWidth() );
        int scrollY = Math.max( 0, scrollPosY + zoom - viewport.getHeight() );
        viewport.setViewPosition( new Point( scrollX, scrollY ) );
        repaint();

        // The fields keep the requested position rather than the clamped one, and the next + or -
        // step scales from it.
        this.scrollX = scrollPosX;
        this.scrollY = scrollPosY;
        if ( remember )
            PrintPreferences.previewZoom = zoom;
    } //applyZoom


    int scrollX = 0;
    int scrollY = 0;
    private JDialog dialog;
    private boolean fit;
    private boolean autoAdvance;
    private int zoom;
    final InvoicePrinter3 owner;


    public void keyPressed( KeyEvent event )
    {
    }

    public void keyReleased( KeyEvent event )
    {
    }
    
} //class PreviewPanel4

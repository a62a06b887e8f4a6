package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import reutil.UtilI;

/**
 * Panel que representa el árbol de una cotización.
 */
public class TreeViewPanel extends JPanel implements MouseListener
{
    /**
     * Event kinds passed to the handler. The first three tag which selection a double click
     * reports; the last two mark a press and a popup request.
     */
    public static int KIND_ITEM = 1;
    public static int KIND_SUBITEM = 5;
    public static int KIND_DOCUMENT = 3;
    public static int EVENT_PRESS = 6;
    public static int EVENT_POPUP = 7;

    private JDialog dialog;
    private reutil.ObservadorLibreI handler;
    private facturacion.ent.Quote sale = null;    // Cotización asociada a la interfaz
	private facturacion.ent.QuoteGroup selectedDoc = null;   // Documento actualmente seleccionado, si es un documento
	private facturacion.ent.ItemGroup selectedSub = null;   // Subitem actualmente seleccionado, si es un subitem
    private facturacion.ent.DocumentLine selectedItem = null; // Línea actualmente seleccionada, si es que hay alguna
    /**
     * Each row is a two-element Vector: the document, subitem or line, then its reutil.XY2 in
     * unscaled units. It is rebuilt on every paint and used by selectAt for hit testing, so it
     * stays empty until the first paint.
     */
    private Vector rows = new Vector();
    
    QuotePrinter3 renderer;
    private double zoom = 1.2;
    private JScrollPane scroll;
    /**
     * Preferred height in pixels. It starts at 1000 and only grows through ensureHeight.
     */
    private int height = -1;

    /**
     * Construye el panel con las líneas visibles.
     */
    public TreeViewPanel( JDialog dialog, JScrollPane scroll, reutil.ObservadorLibreI handler )
    {
        this.dialog = dialog;
        this.handler = handler;
        this.scroll = scroll;

        height = 1000;
        renderer = new QuotePrinter3( dialog, null );
        renderer.settings.width = 548;
        renderer.settings.height = height;
        renderer.marginLeft = 3;
        renderer.marginTop = 2;
        setPreferredSize( new Dimension(657, height ) );
        scroll.setViewportView( this );
        scroll.getVerticalScrollBar().setUnitIncrement( 17 );

        setFocusable( true );
        addMouseListener( this );
    }

    /**
     * Establece la cotización asociada al componente.
     */
    public void setSale( facturacion.ent.Quote quote )
    {
        sale = quote;
        refresh();
    }

    /**
     * Requiere que el panel sea capaz de mostrar todos los renglones en una altura como la dada (en píxeles).
     */
    public void ensureHeight( int h )
    {
		// Adds a 115-pixel margin with a floor of 1000, and resizes only when h exceeds the
		// current height by more than 5. With height 1000, h 1200 gives 1315 while h 1004 leaves
		// 1000. The panel never shrinks.
		int newHeight = h + 115;
		if( newHeight < 1000 ) newHeight = 1000;
        if( height < h - 5 ) {
            height = newHeight;
            setPreferredSize( new Dimension(657, height ) );
            scroll.setViewportView( this );
            scroll.doLayout();
        }
    }

    /**
     * Devuelve el documento actualmente seleccionado, si hubiese alguno (si no, devuelve null).
     */
    public facturacion.ent.QuoteGroup getSelectedDoc()
    {
        return selectedDoc;
    }
    /**
     * Devuelve el subitem actualmente seleccionado, si hubiese alguno (si no, devuelve null).
     */
    public facturacion.ent.ItemGroup getSelectedSub()
    {
        return selectedSub;
    }
    /**
     * Devuelve el renglón actualmente seleccionado, si hubiese alguno (si no, devuelve null).
     */
    public facturacion.ent.DocumentLine getSelectedItem()
    {
        return selectedItem;
    }

    /**
     * Devuelve el documento a afectar por cualquier modificación que se haga en este momento.
     * Si hay un renglón seleccionado, es el documento que lo contiene. Si hay un subitem seleccionado,
     * es el documento que lo contiene. Si hay un documento seleccionado, ese documento es el devuelto.
     * Si no hay nada seleccionado, es el último documento. Si no hay ningún documento en la
     * cotización, devuelve null.
     */
    public facturacion.ent.QuoteGroup currentDoc()
    {
        // Checked from the most specific selection outward; each select method clears the others
        // first, so at most one of the three is set.
        if( selectedItem != null )
            return sale.sectionOf( sale.tableOf( selectedItem ) );
        if( selectedSub != null )
            return sale.sectionOf( selectedSub );
        if( selectedDoc != null )
            return selectedDoc;
        // Entry 0 of sale.sections is never treated as a document, since the paint loop starts at 1,
        // so a size of 1 means there are no documents.
        if( sale.sections.size() == 1 )
            return null;
        return ((facturacion.ent.QuoteGroup)sale.sections.lastElement());
    }

    /**
     * Devuelve el subitem a afectar por cualquier modificación que se haga en este momento.
     * Si hay un renglón seleccionado, es el subitem que lo contiene. Si hay un subitem seleccionado,
     * ese subitem es el devuelto. Si hay un documento seleccionado, es su último subitem. Si no hay
     * nada seleccionado, es el último subitem del último documento. Si no hay ninguno, devuelve null.
     */
    public facturacion.ent.ItemGroup currentSub()
    {
        if( selectedItem != null )
            return sale.tableOf( selectedItem );
        if( selectedSub != null )
            return selectedSub;
        if( selectedDoc != null )
        {
            if( selectedDoc.tables.size() == 0 )
                return null;
            else
                return ((facturacion.ent.ItemGroup)selectedDoc.tables.lastElement());
        }
        // Same rule as in currentDoc: a size of 1 means no documents.
        if( sale.sections.size() == 1 )
            return null;
        if( ((facturacion.ent.QuoteGroup)sale.sections.lastElement()).tables.size() == 0 )
            return null;
        return ((facturacion.ent.ItemGroup)((facturacion.ent.QuoteGroup)sale.sections.lastElement()).tables.lastElement());
    }

    /**
     * Coloca el documento dado como el seleccionado actualmente.
     */
    public void selectDoc( facturacion.ent.QuoteGroup quotegroup )
    {
        clearSelection();
        selectedDoc = quotegroup;
        repaint();
    }
    /**
     * Coloca el subitem dado como el seleccionado actualmente.
     */
    public void selectSub( facturacion.ent.ItemGroup itemgroup )
    {
        clearSelection();
        selectedSub = itemgroup;
        repaint();
    }
    /**
     * Coloca el renglón dado como el seleccionado actualmente.
     */
    public void selectItem( facturacion.ent.DocumentLine item )
    {
        clearSelection();
        selectedItem = item;
        repaint();
    }

    /**
     * Actualiza la información mostrada del árbol.
     */
    public void refresh()
    {
        renderer.loadDraft(sale);
        repaint();
    }

    /**
     * Pinta el árbol, registra el rectángulo de cada fila y marca en rojo la fila seleccionada.
     */
    public void paintComponent( Graphics g )
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor( Color.WHITE );
        g2.fillRect( 0, 0, getWidth(), getHeight() );
        // With no sale, or sale state 1, only the white background is painted and rows keep their
        // previous contents.
        if( sale == null || sale.state == 1 )
            return;

        // Rectangles and rows are in unscaled units. The zoom is applied to the graphics, so
        // ensureHeight gets the scaled height.
        g2.scale( zoom, zoom );
        ensureHeight( (int)(renderer.layout.alto * zoom) );
        renderer.paint( g2 );
        rows = new Vector();
        int index = -1;
        facturacion.ent.QuoteGroup currentDoc;
        facturacion.ent.ItemGroup currentSub;
		facturacion.ent.DocumentLine currentLine;
		Vector o;
        reutil.XY2 currentRect;
        Font font;
        String s;
        int sl;
        font = new Font(renderer.settings.fontName, Font.BOLD, 10);
        // index walks renderer.layout.bounds in the renderer's order: one entry per document, then
        // one per subitem followed by one per line. An empty subitem still uses one extra slot,
        // skipped without a row, so this walk must stay in step with the layout or rectangles land
        // on the wrong rows.
        for( int i = 1; i < sale.sections.size(); i++ )
        {
            currentDoc = ((facturacion.ent.QuoteGroup)sale.sections.get(i));
            o = new Vector();
            o.add( currentDoc );
            index++;
            currentRect = (renderer.layout.dondes.get(index));
            o.add( currentRect );
            rows.add( o );
            if( currentDoc == selectedDoc )
            {
                s = "Sin título";
                if( currentDoc.title.length() != 0 )
                    s = currentDoc.title;
                sl = UtilI.textWidth( s, font );
                g2.setColor( new Color( 255, 0, 0 ) );
                // The document box spans only the title text, or Sin título, ending at sl + 6.
                // selectAt uses the same limit.
                g2.drawRect( 3, currentRect.y1, sl + 3, 13 );
            }
            for( int j = 0; j < currentDoc.tables.size(); j++ ) {
                currentSub = (facturacion.ent.ItemGroup)currentDoc.tables.get( j );
                int linecount = currentSub.lines.size();
                index++;
                currentRect = (renderer.layout.dondes.get(index));
                o = new Vector();
                o.add( currentSub );
                o.add( currentRect );
                rows.add( o );
                if( currentSub == selectedSub )
                {
                    g2.setColor( new Color( 255, 0, 0 ) );
                    g2.drawRect( 3, currentRect.y1, renderer.settings.width - 7, 13 );
                }
                if( linecount == 0 ) {
                    index++;
                } else {
                    for( int k = 0; k < currentSub.lines.size(); k++ )
                    {
                        currentLine = (facturacion.ent.DocumentLine)currentSub.lines.get(k);
                        index++;
                        currentRect = (renderer.layout.dondes.get(index));
                        o = new Vector();
                        o.add( currentLine );
                        o.add( currentRect );
                        rows.add( o );
                        if( currentLine == selectedItem )
                        {
                            g2.setColor( new Color( 255, 0, 0 ) );
                            g2.drawRect( 3, currentRect.y1, renderer.settings.width - 7, 11 );
                        }
                    }
                }
            }
        }
        requestFocus();
    }

    public void clearSelection()
    {
        selectedDoc = null;
        selectedSub = null;
        selectedItem = null;
        repaint();
    }

    public void mouseClicked( MouseEvent e )
    {
        // A single click only repaints, because mousePressed has already selected the row. A
        // double click reports the selection to the handler.
        if( e.getClickCount() == 1 ) {
            repaint();
            return;
        }
        if( selectedDoc != null )
            handler.observar( this, KIND_DOCUMENT, selectedDoc );
        else if( selectedSub != null )
            handler.observar( this, KIND_SUBITEM, selectedSub );
        else if( selectedItem != null )
            handler.observar( this, KIND_ITEM, selectedItem );
        repaint();
    }

    /**
     * Selecciona la fila que está en la posición dada del panel (en píxeles sin escalar).
     */
    private void selectAt( int mx, int my )
    {
        // Converts panel pixels to the unscaled units of rows. For example, 120 at zoom 1.2 gives
        // 100.
        mx = new Double( mx / zoom ).intValue();
        my = new Double( my / zoom ).intValue();
        reutil.XY2 currentRect;
		Vector o;
		facturacion.ent.QuoteGroup currentDoc;
        Font font;
        String s;
        int sl;
        // The selection is cleared first, so a press outside every row leaves nothing selected.
        selectedDoc = null;
        selectedSub = null;
        selectedItem = null;
        for( int i=0; i < rows.size(); i++ )
        {
            o = (Vector)rows.get(i);
            currentRect = ((reutil.XY2)o.get(1));
            if( o.get(0) instanceof facturacion.ent.QuoteGroup ) {
                if( currentRect.dentro( mx, my ) )
                {
                    currentDoc = ((facturacion.ent.QuoteGroup)o.get(0));
                    font = new Font(renderer.settings.fontName, Font.BOLD, 10);
                    s = "Sin título";
                    if( currentDoc.title.length() != 0 )
                        s = currentDoc.title;
                    sl = UtilI.textWidth( s, font );
                    // A document row counts as hit only over its title text, up to the right edge
                    // of its red box.
                    if( mx <= sl + 6 )
                    {
                        selectedDoc = currentDoc;
                        repaint();
                        break;
                    }
                }
            } else if( o.get(0) instanceof facturacion.ent.ItemGroup ) {
                if( currentRect.dentro( mx, my ) )
                {
                    selectedSub = ((facturacion.ent.ItemGroup)o.get(0));
                    repaint();
                    break;
                }
            } else {
                if( currentRect.dentro( mx, my ) )
                {
                    selectedItem = ((facturacion.ent.DocumentLine)o.get(0));
                    repaint();
                    break;
                }
            }
        }
    }

    public void mouseEntered( MouseEvent e ) {}

    public void mouseExited( MouseEvent e ) {}

    public void mousePressed( MouseEvent e )
    {
        selectAt( e.getX(), e.getY() );
        handler.observar( this, EVENT_PRESS, null );
        // where the press is the popup trigger (X11, macOS), the popup opens here; on Windows it comes with the release
        if( e.isPopupTrigger() ) mouseReleased( e );
    }

    public void mouseReleased( MouseEvent e )
    {
        // The popup is requested only when something is selected. The earlier press has already
        // run selectAt.
        if( e.isPopupTrigger() ) {
            if( selectedDoc != null ||
                selectedSub != null ||
                selectedItem != null )
                handler.observar( this, EVENT_POPUP, e );
            repaint();
        }
    }
}

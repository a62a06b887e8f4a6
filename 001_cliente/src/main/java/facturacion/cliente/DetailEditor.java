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

import facturacion.ent.DocumentLine;
import facturacion.ent.ItemGroup;
import facturacion.ent.QuoteGroup;
import facturacion.ent.Units;
import facturacion.ent.WorkOrder2;
import reutil.UtilI;

/**
 * Panel que representa el árbol de una orden de trabajo (secciones, tablas y líneas), dibujado
 * con la vista interna de WorkOrderPrinter2. Avisa al handler con los eventos de TreeViewPanel.
 */
public class DetailEditor extends JPanel implements MouseListener
{
    private reutil.ObservadorLibreI handler;
    private WorkOrder2 order = null;
    private QuoteGroup selectedDoc = null;
    private ItemGroup selectedSub = null;
    private DocumentLine selectedItem = null;
    // cada fila: el documento, tabla o línea y su reutil.XY2 sin escalar; se rehace al pintar
    private Vector rows = new Vector();

    WorkOrderPrinter2 renderer;
    private double zoom = 1.2;
    private JScrollPane scroll;
    private int height = 1000;

    public DetailEditor( JDialog dialog, JScrollPane scroll, reutil.ObservadorLibreI handler )
    {
        this.handler = handler;
        this.scroll = scroll;
        renderer = new WorkOrderPrinter2( dialog, null );
        renderer.format.pageWidth = 548;
        // una sola página larga, como el borrador de la cotización
        renderer.format.pageHeight = Units.toPoints(300000);
        renderer.margin = 3;
        renderer.topOffset = 2;
        setPreferredSize( new Dimension(657, height ) );
        scroll.setViewportView( this );
        scroll.getVerticalScrollBar().setUnitIncrement( 17 );
        setFocusable( true );
        addMouseListener( this );
    }

    /**
     * Establece la orden de trabajo mostrada.
     */
    public void setOrder( WorkOrder2 workOrder )
    {
        order = workOrder;
        refresh();
    }

    public QuoteGroup getSelectedDoc() { return selectedDoc; }

    public ItemGroup getSelectedSub() { return selectedSub; }

    public DocumentLine getSelectedItem() { return selectedItem; }

    /**
     * El documento a afectar: el que contiene lo seleccionado, o el último (null si no hay).
     */
    public QuoteGroup currentDoc()
    {
        if( selectedItem != null )
            return order.findSection( order.findTable( selectedItem ) );
        if( selectedSub != null )
            return order.findSection( selectedSub );
        if( selectedDoc != null )
            return selectedDoc;
        // la sección 0 nunca es un documento
        if( order.sections.size() <= 1 )
            return null;
        return (QuoteGroup)order.sections.lastElement();
    }

    /**
     * La tabla a afectar: la que contiene lo seleccionado, o la última del documento actual.
     */
    public ItemGroup currentSub()
    {
        if( selectedItem != null )
            return order.findTable( selectedItem );
        if( selectedSub != null )
            return selectedSub;
        QuoteGroup doc = currentDoc();
        if( doc == null || doc.tables.size() == 0 )
            return null;
        return (ItemGroup)doc.tables.lastElement();
    }

    public void selectSub( ItemGroup itemgroup )
    {
        selectedDoc = null;
        selectedItem = null;
        selectedSub = itemgroup;
        repaint();
    }

    /**
     * Actualiza la información mostrada del árbol.
     */
    public void refresh()
    {
        renderer.loadDraft( order );
        repaint();
    }

    /**
     * Pinta el árbol, registra el rectángulo de cada fila y marca en rojo la fila seleccionada.
     * Recorre renderer.pageLayout.dondes en el orden de WorkOrderPrinter2: un título por
     * documento, una tabla por subitem y una fila por línea (una tabla vacía ocupa un lugar).
     */
    public void paintComponent( Graphics g )
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor( Color.WHITE );
        g2.fillRect( 0, 0, getWidth(), getHeight() );
        if( order == null )
            return;
        renderer.loadDraft( order ); // the work-order windows only repaint after a change: lay the order out again

        g2.scale( zoom, zoom );
        int h = (int)(renderer.pageLayout.alto * zoom) + 115;
        if( height < h - 120 ) {
            height = h;
            setPreferredSize( new Dimension(657, height ) );
            scroll.setViewportView( this );
        }
        renderer.paintAll( g2 );
        rows = new Vector();
        int index = -1;
        int width = renderer.format.pageWidth;
        Font font = new Font(renderer.format.fontName, Font.BOLD, 10);
        g2.setColor( new Color( 255, 0, 0 ) );
        for( int i = 1; i < order.sections.size(); i++ )
        {
            QuoteGroup doc = (QuoteGroup)order.sections.get(i);
            reutil.XY2 r = addRow( doc, ++index );
            if( doc == selectedDoc )
                g2.drawRect( 3, r.y1, UtilI.textWidth( titleOf(doc), font ) + 3, 13 );
            for( int j = 0; j < doc.tables.size(); j++ ) {
                ItemGroup sub = (ItemGroup)doc.tables.get( j );
                r = addRow( sub, ++index );
                if( sub == selectedSub )
                    g2.drawRect( 3, r.y1, width - 7, 13 );
                if( sub.lines.size() == 0 )
                    index++;
                for( int k = 0; k < sub.lines.size(); k++ ) {
                    r = addRow( sub.lines.get(k), ++index );
                    if( sub.lines.get(k) == selectedItem )
                        g2.drawRect( 3, r.y1, width - 7, 11 );
                }
            }
        }
        requestFocus();
    }

    private reutil.XY2 addRow( Object o, int index )
    {
        Vector row = new Vector();
        row.add( o );
        row.add( renderer.pageLayout.dondes.get(index) );
        rows.add( row );
        return (reutil.XY2)row.get(1);
    }

    private String titleOf( QuoteGroup doc )
    {
        return doc.title.length() == 0 ? "Sin título" : doc.title;
    }

    /**
     * Selecciona la fila en la posición dada (en píxeles del panel); un documento sólo sobre su título.
     */
    private void selectAt( int mx, int my )
    {
        mx = (int)(mx / zoom);
        my = (int)(my / zoom);
        selectedDoc = null;
        selectedSub = null;
        selectedItem = null;
        Font font = new Font(renderer.format.fontName, Font.BOLD, 10);
        for( int i = 0; i < rows.size(); i++ )
        {
            Vector row = (Vector)rows.get(i);
            if( !((reutil.XY2)row.get(1)).dentro( mx, my ) )
                continue;
            Object o = row.get(0);
            if( o instanceof QuoteGroup ) {
                if( mx > UtilI.textWidth( titleOf((QuoteGroup)o), font ) + 6 )
                    continue;
                selectedDoc = (QuoteGroup)o;
            } else if( o instanceof ItemGroup )
                selectedSub = (ItemGroup)o;
            else
                selectedItem = (DocumentLine)o;
            break;
        }
        repaint();
    }

    public void mouseClicked( MouseEvent e )
    {
        // un clic sólo repinta (mousePressed ya seleccionó); el doble clic avisa al handler
        if( e.getClickCount() != 1 ) {
            if( selectedDoc != null )
                handler.observar( this, TreeViewPanel.KIND_DOCUMENT, selectedDoc );
            else if( selectedSub != null )
                handler.observar( this, TreeViewPanel.KIND_SUBITEM, selectedSub );
            else if( selectedItem != null )
                handler.observar( this, TreeViewPanel.KIND_ITEM, selectedItem );
        }
        repaint();
    }

    public void mouseEntered( MouseEvent e ) {}

    public void mouseExited( MouseEvent e ) {}

    public void mousePressed( MouseEvent e )
    {
        selectAt( e.getX(), e.getY() );
        handler.observar( this, TreeViewPanel.EVENT_PRESS, null );
    }

    public void mouseReleased( MouseEvent e )
    {
        if( e.isPopupTrigger() ) {
            if( selectedDoc != null || selectedSub != null || selectedItem != null )
                handler.observar( this, TreeViewPanel.EVENT_POPUP, e );
            repaint();
        }
    }
}

package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.ent.Units;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocTabla;
import reutil.PosisImpBasic;
import reutil.ManejadorSeccionesDoc;
import reutil.TextoRico;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.SeccionDocSaltoPagina;
import reutil.TablaDoc;
import reutil.Util;
import reutil.UtilI;

/**
 * Printable de "mantenedor Cliente"
 * Imprime en forma masiva las fichas de los clientes
 */
public class ClientCardPrinter implements Printable {

    //constructor

    /**
     * @param previewPanel panel dentro del cual se incrusta el previewPanel.
     *                   Es null cuando se quiere imprimir no por preview, sino directamente.
     */
    public ClientCardPrinter( JDialog owner, JPanel previewPanel, reutil.PosisImpBasic pageSetup ) {
        // The constructor only stores owner and pageSetup before the checks below. The preview
        // sizing further down needs both of them.
        this.owner = owner;
        this.pageSetup = pageSetup;
        this.pageSetup.convertir();

        //preliminares...
        if ( UtilI.versionEvaluacion) {
            UtilI.showMessage( (Window)owner, "La versión de evaluación no imprime fichas de clientes." );
        }

        // A null previewPanel means direct printing. No embedded preview is built, and scaledWidth
        // and scaledHeight stay 0.
        if ( previewPanel == null ) return;

        //crear preview panel y traspasarle los paráms que necesite
        this.previewPanel = new PreviewPanel2( this, owner, true /* transportable */, false /* no incluir choose impresora */);
        // Inserted at index 0, so it becomes the first child of previewPanel.
        previewPanel.add( this.previewPanel, 0 );

        //determinar sizes del preview: Calzar exactamente en size de PreviewPanel.
        //Establecer ancho y alto de preview de manera que se vea dentro del marco del previewPanel...

        //calzar componente dentro del dialog para poder resolver GetSize
        owner.pack();

        //calzar canvas dentro de marco y mantener aspect del papel (quitar un pixel para facilitar el paint)
        int w0, h0, wPv, hPv;
        // These sizes are only meaningful after the pack above. Before the first layout Swing
        // reports 0 by 0, and the scaled size would come out as -1.
        wPv = this.previewPanel.getSize().width;
        hPv = this.previewPanel.getSize().height;
        w0 = pageSetup.porteX;
        h0 = pageSetup.porteY;
        // This cross-multiplied comparison avoids integer division. It is true when the panel is
        // relatively taller than the page, so width is the limit. Example: panel 400x600 and page
        // f=600, g=800 give 600*600=360000 > 800*400=320000, so the width is 399 and the height is
        // 800*399/600=532, truncated.
        if ( hPv * w0 > h0 * wPv ) {
            //calzar segun ancho
            scaledWidth = wPv - 1;
            // Divides by f, so f must be nonzero. The remainder is dropped.
            scaledHeight = h0 * scaledWidth / w0;
        }
        else {
            //calzar segun alto
            scaledHeight = hPv - 1;
            // Divides by g, so g must be nonzero. The remainder is dropped.
            scaledWidth = w0 * scaledHeight / h0;
        }
        // Takes effect on the next layout. The FlowLayout set below honours this preferred size.
        this.previewPanel.setPreferredSize( new Dimension( scaledWidth, scaledHeight ) );

        //centrar this en panel
        previewPanel.setLayout( new FlowLayout() ); //deja al centro horizontal

        this.previewPanel.repaint();
    }

    /**
     * Mostrar preview en un dialog aparte
     */
    public void showPreview( boolean includePrinterChooser ) {
        if ( UtilI.versionEvaluacion ) {
            UtilI.showMessage( (Window)owner, "La versión de evaluación no imprime órdenes de compra." );
            return;
        }

        JDialog dialog = new JDialog( owner, "Preview impresión.", false );
        JScrollPane pane = new JScrollPane();
        dialog.add( pane );
        // Page size plus 31 on each axis, capped at 798 by 540. Anything larger is reached by
        // scrolling.
        dialog.setSize( Math.min( pageSetup.porteX + 31, 798 ), Math.min( pageSetup.porteY + 31, 540 ) );

        PreviewPanel2 panel = new PreviewPanel2( this, dialog, false, includePrinterChooser );
        // The panel keeps the full page size inside the scroll pane, so this preview is not scaled
        // down.
        panel.setPreferredSize( new Dimension( pageSetup.porteX, pageSetup.porteY ) );
        pane.setViewportView( panel );
        // Scrolls 20 pixels per arrow click or wheel step instead of the default 1.
        pane.getVerticalScrollBar().setUnitIncrement( 20 );

        UtilI.showWindow( (Window)dialog );
        dialog.repaint();
    }

    /**
     * Imprimir todas las fichas
     */
    public boolean printAll() {
        // In evaluation mode it shows a message and reports false without printing.
        if ( UtilI.versionEvaluacion) {
            UtilI.showMessage( (Window)owner, "La versión de evaluación no imprime fichas de clientes." );
            return false;
        }

        //ejecutar print...
        try {
            // Printing goes through this object's print method. Any failure is shown to the user
            // and turned into a false return.
            Imprimidor.imprime( owner, "Fichas de Clientes", this, pageSetup.porteX, pageSetup.porteY,
                pageSetup.orientacionH == 1, null );
        }
        catch ( Exception e ) {
            UtilI.showError( owner, e );
            return false;
        }
        return true;
    }

    /** largo de página */
    public int getPageCount() {
        // Returns 0 until rebuildPages succeeds, because pages starts as an empty Vector.
        return pages.size();
    }

    /**
     * Cargar las fichas de clientes según 'args'
     * notificar error, si ocurre
     */
    public void loadRecords( Vector args ) {
        //cargar todos los registros con la información correspondiente

        try {
            // On failure the previous records and pages are left as they were.
            records = facturacion.app.AppContext.DataAccess.getClientCards( facturacion.app.AppContext.Session, args );
        }
        catch ( Exception e ) {
            UtilI.showError( owner,e );
            return;
        }

        // Reset before rebuilding so the new page set starts at its first page.
        pageIndex = 0;
        rebuildPages();
    }

    /** reedificar layout */
    public void rebuildPages() {
        // Items go into a fresh Vector, so a failed build leaves paginator and pages from the
        // previous build untouched.
        Vector items = new Vector();

        try {
            buildPages( items );
        }
        catch ( Exception e ) {
            UtilI.showError( owner, e );
            return;
        }

        //layout items...
        paginator = new reutil.ManejadorSeccionesDoc( items, topMargin, pageSetup.porteY - topMargin );

        //dibujar en base a paginator
        pages = paginator.getNItemsPorPagina();

        // previewPanel is null when this instance was built for direct printing.
        if ( previewPanel != null ) previewPanel.repaint();
    }

    //-------------------------------------- Printable methods ------------------------------------

    //Método de interface Printable
    @Override
    public int print( Graphics g, PageFormat pf, int pageIndex ) throws PrinterException {

        // The print system keeps calling with rising indexes until NO_SUCH_PAGE, and may repeat an
        // index. Each call must therefore paint from scratch. rebuildPages must have set paginator
        // before the first call.
        if ( pageIndex + 1 > getPageCount() ) return Printable.NO_SUCH_PAGE;

        Graphics2D g2d = (Graphics2D)g;

        if ( Programa.cargando ) g2d.scale( 0.5, 1 );

        //recuperar tamaño real del papel
        int paperW, paperH;
        paperW = pageSetup.porteX;
        paperH = pageSetup.porteY;

        //Notificar al PageFormat que use ambos tamaños
        Paper paper = new Paper();
        // Paper measures in 1/72-inch units, so f and g are taken as points here.
        paper.setSize( paperW * 1.0, paperH * 1.0 );
        // The imageable area covers the whole sheet. Margins come from the translate below, not
        // from the PageFormat.
        paper.setImageableArea( 0.0, 0.0, paperW * 1.0, paperH * 1.0 );
        pf.setPaper( paper );

        //para efectos de layout, es más conveniente "bajar" el origen del Graphics en el
        //tamaño dado por el margen superior...
        int left, top;
        left = pageSetup.ajusteX;
        top = pageSetup.ajusteY;
        // Shifting the origin lets the layout draw from (0,0) at the margin corner.
        g2d.translate( left, top );
        // The clip is set after translate, so it is in shifted coordinates. It starts at the
        // margin corner and spans a full page size.
        g2d.setClip( 0, 0, paperW, paperH );

        //pintar en el área que queda..
        paintPage( g2d, pageIndex );

        //indicar que página existe
        return Printable.PAGE_EXISTS;
    }

    //---------------------------------- iimplementation -----------------------------------------

    /** pintar imagen mostrada en tama#o real de página */
    final void paintPage( Graphics2D g2, int pageIndex ) {
        //anotar todo en negro

        g2.setColor( Color.black );

        //indicar a paginator que pinte la página...
        paginator.dibujar( g2, topMargin, pageIndex );
    }

    /**
     * generar todas las 'páginas' temporales.
     */
    private void buildPages( Vector items ) throws Exception
    {
        // Each record appends exactly three items, in this order: a title BlockLayout, a
        // two-column Section and a Separator. The Paginator places them in that order.
        SeccionDocTabla cell;

        //dibujar registros...
        facturacion.ent.Client r;
        // Columns are read by fixed position, 0 to 18. The data loaded by loadRecords must keep
        // that order.
        for( int i = 0; i < records.size(); i++ ) {
            r = new facturacion.ent.Client();
            r.rut = "" + records.get( i, 0 );
            r.name = "" + records.get( i, 1 );
            r.shortName = "" + records.get( i, 2 );
            r.giro = "" + records.get( i, 3 );
            r.address = "" + records.get( i, 4 );
            r.communeId = records.getInt( i, 5 );
            r.phone1 = "" + records.get( i, 6 );
            r.phone2 = "" + records.get( i, 7 );
            r.fax = "" + records.get( i, 8 );
            r.mobile = "" + records.get( i, 9 );
            r.contact = "" + records.get( i, 10 );
            r.contactEmail = "" + records.get( i, 11 );
            r.contactPhone = "" + records.get( i, 12 );
            r.notes = "" + records.get( i, 13 );
            r.sellerId = records.getInt( i, 14 );
            r.priceListId = records.getInt( i, 15 );
            // Column 16 is read only when it holds a value. Otherwise r.partialPriceListId keeps the
            // value it got in the new Client.
            if ( records.tieneAlgo( i, 16 ) ) r.partialPriceListId = records.getInt( i, 16 );
            r.paymentConditionId = records.getInt( i, 17 );
            r.creditLimit = records.getLong( i, 18 );

            //--------------------- Página: nueva sección -------------------------------------------

            //vamos creando las líneas del detalle
            SeccionDocTextoRico layout;
            Vector row;

            //crear layout principal
            layout = new SeccionDocTextoRico( leftMargin, pageSetup.porteX - leftMargin );

            //línea 0 : Nombre cliente
            row = new Vector();

            TextoRico c;
            // The title uses a fixed Tahoma 14 font. The tables use the pageSetup.a font at size
            // 10.
            c = new TextoRico( new java.awt.Font( "Tahoma", Font.PLAIN, 14 ) );
            c.align = Util.CENTRO;
            c.texto = "Cliente: " + r.name + "//";
            row.add( c );

            layout.setTextos( row );
            items.add( layout );

            //empezar nueva sección
            SeccionDocAgrupH sec;
            sec = new SeccionDocAgrupH( leftMargin, pageSetup.porteX - leftMargin );

            Informe rd;
            rd = new Informe();
            rd.inicializarColumnas( 2 );
            rd.setMultiLinea( 1, true );
            // The RUT row is always present. It prints blank when r.showsRut() is false.
            if ( r.showsRut() ) rd.agregarComoFila( new Object[] {"RUT", r.rut} );
            else rd.agregarComoFila( new Object[] {"RUT", ""} );
            rd.agregarComoFila( new Object[] {"Nombre", r.name} );
            // Nombre corto, Giro and Observaciones are left out when empty. The other rows print
            // even when blank, so the row count varies per client.
            if ( r.shortName.length() != 0 ) rd.agregarComoFila( new Object[] {"Nombre corto", r.shortName} );
            if ( r.giro.length() != 0 ) rd.agregarComoFila( new Object[] {"Giro", r.giro} );
            rd.agregarComoFila( new Object[] {"Dirección", r.address} );
            // The Comuna lookup runs only for a nonzero r.communeId. Zero prints an empty Comuna.
            if ( r.communeId != 0 ) {
                String comuna;
                comuna = facturacion.app.AppContext.DataAccess.getCommuneName( facturacion.app.AppContext.Session, r.communeId );
                rd.agregarComoFila( new Object[] {"Comuna", comuna} );
            }
            else rd.agregarComoFila( new Object[] {"Comuna", ""} );
            rd.agregarComoFila( new Object[] {"Fono 1", r.phone1} );
            rd.agregarComoFila( new Object[] {"Fono 2", r.phone2} );
            rd.agregarComoFila( new Object[] {"Fax", r.fax} );
            rd.agregarComoFila( new Object[] {"Celular", r.mobile} );
            rd.agregarComoFila( new Object[] {"Contacto", r.contact} );
            rd.agregarComoFila( new Object[] {"E-mail contacto", r.contactEmail} );
            rd.agregarComoFila( new Object[] {"Fono Contacto", r.contactPhone} );
            if ( r.notes.length() != 0 ) rd.agregarComoFila( new Object[] {"Observaciones", r.notes} );

            int divX, w1;
            // Splits the content width 57% of the way from the left margin. Example: leftMargin 40
            // and f 640 give (43*40 + 57*600)/100 = 359, truncated.
            divX = ( 43 * leftMargin + 57 * ( pageSetup.porteX - leftMargin ) ) / 100;
            // The left table stops 3 short of divX and the right one starts 3 past it. That leaves
            // a 6-unit gutter.
            w1 = divX - 3;
            TablaDoc tbl;
            tbl = new TablaDoc( rd );
            // The column shares, 28/72 here and 49/51 on the right, each sum to 100.
            tbl.setPosis( Util.splitColumns( sec.iniX, w1, new int[] {28, 72} ) );
            tbl.setFuenteDetalles( new Font( pageSetup.tipoLetra, Font.PLAIN, 10 ) );
            tbl.incY = 13;
            for ( int mr = 0; mr < rd.size(); mr ++ ) tbl.agregarCeldaEnNegrita( mr, 0 );

            cell = new SeccionDocTabla( leftMargin, divX );
            cell.setFonts( null, new Font( pageSetup.tipoLetra, Font.PLAIN, 10 ) );
            cell.setTabla( tbl );
            sec.agregarSeccion( cell );

            rd = new Informe();
            rd.inicializarColumnas( 2 );
            rd.setMultiLinea( 1, true );

            rd.agregarComoFila( new Object[] {"Vendedor asignado",
                facturacion.app.AppContext.DataAccess.getSellerName( facturacion.app.AppContext.Session, r.sellerId )} );

            // A nonzero r.partialPriceListId prints two price lists: r.priceListId as G and
            // r.partialPriceListId as P. Otherwise only r.priceListId prints, under a single label.
            if ( r.partialPriceListId != 0 ) {
                rd.agregarComoFila( new Object[] {"Lista Precios(G)", facturacion.app.AppContext.DataAccess.getPriceListName( facturacion.app.AppContext.Session, r.priceListId )} );
                rd.agregarComoFila( new Object[] {"Lista Precios(P)", facturacion.app.AppContext.DataAccess.getPriceListName( facturacion.app.AppContext.Session, r.partialPriceListId )} );
            }
            else rd.agregarComoFila( new Object[] {"Lista Precios", facturacion.app.AppContext.DataAccess.getPriceListName( facturacion.app.AppContext.Session, r.priceListId )} );

            rd.agregarComoFila( new Object[] {"Condición de Pago", facturacion.app.AppContext.DataAccess.getPaymentConditionName( facturacion.app.AppContext.Session, r.paymentConditionId )} );
            rd.agregarComoFila( new Object[] {"Crédito asignado", new Long( r.creditLimit )} );

            tbl = new TablaDoc( rd );
            tbl.setPosis( Util.splitColumns( divX + 3, sec.finX, new int[] {49, 51} ) );
            tbl.setFuenteDetalles( new Font( pageSetup.tipoLetra, Font.PLAIN, 10 ) );
            tbl.incY = 13;
            for ( int mr = 0; mr < rd.size(); mr ++ ) tbl.agregarCeldaEnNegrita( mr, 0 );

            // The right cell runs from the gutter to the right margin, mirroring the left cell.
            cell = new SeccionDocTabla( divX + 3, pageSetup.porteX - leftMargin );
            cell.setFonts( null, new Font( pageSetup.tipoLetra, Font.PLAIN, 10 ) );
            cell.setTabla( tbl );
            sec.agregarSeccion( cell );

            //consolidar sección completa
            items.add( sec );
            //add separator
            items.add( new SeccionDocSaltoPagina( leftMargin, pageSetup.porteX - leftMargin ) );
            //continua layout con próximo registro...
        }
    }

    //-------------------------------- Exportar / pdf ------------------------------------------

    /**
     * Exportar a pdf usando parámetros definidos en 'pageSetup'
     */
    public void exportPdf( String archivo ) throws Exception {

        Document documento;
        // The PDF page is f by g, the same size as the printed Paper, so both outputs share one
        // coordinate space.
        documento = new Document( new com.lowagie.text.Rectangle( pageSetup.porteX, pageSetup.porteY ) );

        //pasar documento tmp a documento pdf usando PdfWriter
        PdfWriter writer;
        // FileOutputStream creates or truncates the file at this point.
        writer = PdfWriter.getInstance( documento, new FileOutputStream(archivo) );

        // The document must be open before getDirectContent is used and before any page is added.
        documento.open();
        try {

        //Ok, pintar ahora las p#ginas necesarias a objeto PdfContentByte
        PdfContentByte cb;
        cb = writer.getDirectContent();

        for ( int i = 0; i < getPageCount(); i++ ) {
            // open already starts the first page, so newPage is needed only before the second and
            // later pages.
            if ( i != 0 ) documento.newPage();

            //usar Graphics2d for formatting extraido cb
            PdfTemplate tp;
            tp = cb.createTemplate( pageSetup.porteX, pageSetup.porteY );
            Graphics2D g2;
            // DefaultFontMapper maps the AWT fonts used by paintPage onto PDF fonts.
            g2 = tp.createGraphics( pageSetup.porteX, pageSetup.porteY, new DefaultFontMapper() );

            //pintar en gráfico...
            paintPage( g2, i );

            // dispose writes the drawing into the template, so it must come before the template is
            // placed.
            g2.dispose();

            // Placed at 0,0 so the template covers the whole page.
            cb.addTemplate( tp, 0, 0 );
        }

        }
        finally {
        //cerrar doc...
        documento.close();
        }
    }

    //--------------------------------- campos de clase -------------------------------------------
    //campos
    //datos de página...
    public PosisImpBasic pageSetup;

    //margins
    public int leftMargin = Units.toPoints( 15 ); //margen izquierdo
    public int topMargin = Units.toPoints( 15 ); //margen superior

    //componentes de instalación ...
    private JDialog owner;

    private JPanel previewPanel;

    //escalado de previewPanel
    int scaledWidth, scaledHeight;

    //entidades de datos
    Informe records;

    //demás atributos
    //editor y paginador...
    public ManejadorSeccionesDoc paginator;

    private Vector pages = new Vector();

    //índices
    int pageIndex = 0;
}

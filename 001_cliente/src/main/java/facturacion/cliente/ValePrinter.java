/*
 * Lays out and renders a return voucher for preview, printing and PDF export. loadVale fetches the
 * page metrics, warehouse, cost center and employees through AppContext. setVale then builds the
 * ordered section list (title, header table, intro text, item table, notes with totals, closing
 * text, signatures) and gives it to ManejadorSeccionesDoc, which splits it into pages. paintPage
 * draws one page through that paginator and is shared by PreviewPanel11, the Printable print
 * callback and exportPdf. pageIndex is shared with PreviewPanel11, and the evaluation flag stops
 * the thumbnail, preview and printing.
 */
package facturacion.cliente;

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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.Employee;
import facturacion.ent.PageMetrics;
import facturacion.ent.ReturnVoucher;
import facturacion.ent.Units;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;

import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.SeccionDocTitulo;
import reutil.Util;
import reutil.UtilI;

public class ValePrinter implements Printable 
{
    /**
     * Page size, offsets, fonts and texts from the voucher configuration; loaded in the
     * constructor and again in loadVale, with init() called each time before layout reads it.
     */
    public PageMetrics metrics;
    /**
     * Margins in points; marginY bounds the paginated area at both the top and the bottom of the
     * page.
     */
    public int marginX = Units.toPoints(15), 
               marginY = Units.toPoints(15); 
    /**
     * When true the item table is not elastic and wrapped descriptions are abbreviated; it is read
     * only while building sections, so set it before setVale.
     */
    public boolean compact = false;
  
    /**
     * Parent for the preview dialog, the thumbnail and every message or error box.
     */
    private JDialog owner;
    private JPanel  previewPanel;
    /**
     * Thumbnail size in pixels, computed in the constructor to keep the page's aspect ratio;
     * PreviewPanel11 scales by these in fit-to-page mode.
     */
    int scaledWidth, 
        scaledHeight;
        
    /**
     * Package-visible so the preview panel can skip painting until a voucher is set.
     */
    ReturnVoucher vale;
    private Warehouse warehouse;
    private CostCenter workSite;
    private Employee deliveredTo;
    private Employee storekeeper;
    /**
     * Built by setVale from the section list; paintPage draws through it.
     */
    public reutil.ManejadorSeccionesDoc paginator;
    /**
     * Result of paginator.getNItemsPorPagina(); only its size is used here, as the page count for
     * preview, print and PDF export.
     */
    private Vector pages = new Vector();
    /**
     * Current preview page; reset to 0 by setVale and loadVale, advanced by clicks in
     * PreviewPanel11.
     */
    int pageIndex = 0;
    
    /**
     * Opens a non-modal dialog with a full-size, scrollable PreviewPanel11 showing the current
     * pageIndex; with multiPage set, each click moves to the next page.
     */
    public void showPreview(boolean multiPage)
    {
        if (UtilI.versionEvaluacion) 
        {
            UtilI.showMessage((Window) owner, "La versión de evaluación no imprime vales de stock."); 
            return;
        }
        
        JDialog dialog = new JDialog(owner, "Preview impresión.", false);
        JScrollPane pane = new JScrollPane();
        dialog.add(pane);
        
        // Window size is the page plus 31 pixels, capped at 798 by 540; e.g. a 612 by 792 page
        // gives 643 by 540, so the height scrolls.
        dialog.setSize(Math.min(metrics.width+31, 798), Math.min(metrics.height+31, 540));
        
        PreviewPanel11 panel = new PreviewPanel11(this, dialog, false, multiPage);        
        // A preferred size equal to the page lets the scroll pane reach the whole page at one
        // pixel per point.
        panel.setPreferredSize(new Dimension(metrics.width, metrics.height));
        
        pane.setViewportView(panel);
        // Each scroll-bar step moves 20 pixels.
        pane.getVerticalScrollBar().setUnitIncrement(20);
        UtilI.showWindow((Window) dialog);
        dialog.repaint();
    }
    
    public void setPageIndex(int value) { pageIndex = value; }
    public int getPageIndex() { return pageIndex; }
    public int getPageCount() { return pages.size(); }
    
    /**
     * Rebuilds the layout for the given voucher from the lookups already stored in warehouse,
     * workSite, deliveredTo and storekeeper; buildHeaderPage reads workSite.name, so workSite must
     * be set first.
     */
    public void setVale(ReturnVoucher vale)
    {
        this.vale = vale;
        
        pageIndex = 0;
        
        Vector blocks = new Vector();
        buildHeaderPage(blocks);
        
        // Sections are laid out between marginY and height - marginY; e.g. with marginY 40 and an
        // 800-point page, content fills y 40 to 760.
        paginator = new ManejadorSeccionesDoc(blocks, marginY, metrics.height - marginY);
        pages = paginator.getNItemsPorPagina();
        
        // previewPanel exists only when the constructor was given a host panel.
        if (previewPanel != null)
            previewPanel.repaint();
    }

    /**
     * Clears the previous lookups, reloads the metrics and fetches the records the voucher refers
     * to, then lays it out through setVale.
     */
    public void loadVale(ReturnVoucher vale)
    {      
        pageIndex = 0;
        deliveredTo = null;
        storekeeper = null;
        warehouse = null;
        
        try 
        {
            metrics = AppContext.CatalogService.loadReturnVoucherConfig(AppContext.Session);
        
            // A warehouseId of 0 or less leaves warehouse null, which makes the item table show a
            // per-line warehouse column.
            if (vale.warehouseId > 0)
            {
                warehouse = AppContext.DataAccess.findWarehouse(AppContext.Session, vale.warehouseId);
            }
        
            workSite = AppContext.DataAccess.getCostCenter(AppContext.Session, vale.costCenterId);
        
            if (vale.hasDeliverer()) deliveredTo   = AppContext.DataAccess.getEmployee(AppContext.Session, vale.delivererId);
            if (vale.hasKeeper()) storekeeper = AppContext.DataAccess.getEmployee(AppContext.Session, vale.keeperId);
        } 
        catch (Exception e) 
        {
            // A failed lookup is reported, and layout still goes ahead with whatever lookups
            // succeeded.
            UtilI.showError(owner, e); 
        }
        
        metrics.init();
        setVale(vale);        
    }
    
    /**
     * Loads the metrics and, when a host panel is given, inserts a fit-to-page PreviewPanel11 as
     * its first child and sizes it to the page's aspect ratio; a load error or the evaluation flag
     * returns early, leaving no thumbnail.
     */
    public ValePrinter(JDialog owner, JPanel panel)
    {
        this.owner = owner;
        
        try { metrics = AppContext.CatalogService.loadReturnVoucherConfig(AppContext.Session); }
        catch (Exception e) {  UtilI.showError(owner, e); return; }
        
        if (UtilI.versionEvaluacion) { UtilI.showMessage((Window) owner, "La versión de evaluación no imprime vales de stock."); return; }
        
        metrics.init();
        if (panel == null) return;
        
        previewPanel = new PreviewPanel11(this, owner, true, false);
        panel.add(previewPanel, 0);
        
        // pack() lays out the dialog so the panel's real size is known before scaling.
        owner.pack();
        
        int w = previewPanel.getSize().width, 
            h = previewPanel.getSize().height,
            pageWidth  = metrics.width,
            pageHeight = metrics.height;
        
        // Compares aspect ratios by cross-multiplying: for a 200x400 area and a 600x800 page,
        // 400*600 = 240000 > 800*200 = 160000, so width limits, giving scaledWidth 199 and
        // scaledHeight 800*199/600 = 265.
        if ((h * pageWidth) > (pageHeight * w)) 
        {
            scaledWidth  = w-1;
            scaledHeight = (pageHeight * scaledWidth / pageWidth);
        }
        else
        {
            // Otherwise height limits: for a 400x200 area and the same page, scaledHeight is 199
            // and scaledWidth is 600*199/800 = 149.
            scaledHeight = h-1;
            scaledWidth = (pageWidth * scaledHeight / pageHeight);
        }
 
        previewPanel.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
        // FlowLayout keeps the panel at its preferred size, so the thumbnail stays at the computed
        // size.
        panel.setLayout(new FlowLayout());
        previewPanel.repaint();
    }
    
    /**
     * Returns true only when Imprimidor.imprime completes without an exception; errors are shown
     * and give false.
     */
    public boolean printVale()
    {
        if (UtilI.versionEvaluacion) 
        {
            UtilI.showMessage((Window) owner, "La versión de evaluación no imprime vales de stock."); 
            return false;
        }
      
        try 
        {   
            // This object is the Printable, and the job uses the metrics page size, with
            // orientation 1 passed as true.
            Imprimidor.imprime(owner, "Vale de Devolución " + vale.number, this, 
                                       metrics.width, metrics.height, metrics.orientation == 1, null);
            return true;
        } 
        catch (Exception e) 
        {
            UtilI.showError(owner, e);
            return false;
        }
    }
    
    /**
     * Printable callback that returns NO_SUCH_PAGE once pageIndex reaches the page count, which
     * ends the job; e.g. with 2 pages, index 2 gives 3 > 2.
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException 
    {
        if (pageIndex + 1 > getPageCount()) return Printable.NO_SUCH_PAGE;
        Graphics2D g2d = (Graphics2D)g;
        
        // While Programa.cargando is set, output is halved horizontally.
        if (Programa.cargando)
        {
            g2d.scale(0.5, 1.0);
        }
        
        int width  = metrics.width,
            height = metrics.height;
         
    	// Replaces the paper with one exactly the metrics page size, with an imageable area that
    	// covers all of it.
    	Paper paper = new Paper();
     	paper.setSize(1.0 * width, 1.0 * height);
     	paper.setImageableArea(0d, 0d, 1.0 * width, 1.0 * height);
    	pageFormat.setPaper(paper);
     
        // Se aplican los desplazamientos (offsetX, offsetY); el papel
        // usa el tamaño de hoja entera.
        g2d.translate(metrics.offsetX, metrics.offsetY);
        // The clip is set after the translate, so it covers the page in shifted coordinates.
        g2d.setClip(0, 0, width, height);
 
        paintPage(g2d, pageIndex);
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Builds the entire section list in top-to-bottom order, not only a header, and calls
     * buildItemsTable in the middle; the paginator later breaks pages in this order.
     */
    private void buildHeaderPage(Vector blocks)
    {
        SeccionDocTitulo block = new SeccionDocTitulo(marginX, 
                                          metrics.width - marginX);
        
        block.setFuenteArriba(new Font(metrics.fontName, Font.BOLD, metrics.headerFontSize));
        block.setTexto(metrics.headerText);
        block.setStyle(metrics.headerStyle, metrics.headerOptions);
        block.setIncArriba(metrics.headerFontSize + 2);
        blocks.add(block);  
        
        // The header table is a right-hand band starting PageMetrics.toPoints(120) in from the
        // right edge and ending at the right margin.
        SeccionDocAgrupH  section = new SeccionDocAgrupH(metrics.width - PageMetrics.toPoints(120), 
                                       metrics.width - marginX);
        
        Informe data = new Informe();
        data.inicializarColumnas(2);
        data.setNegritaCol(1, true);
        data.setAlignCol(1, Util.DERECHA);
        
        String number = "";
        // A voucher number of 0 leaves the number cell blank.
        if (vale.number != 0) number = "N° " + vale.number;
        data.agregarComoFila(new Object[]{ "Vale de Devolución", number });

        data.agregarComoFila(new Object[]{ "Fecha Emisión", UtilFechas.getFechaEnPal(vale.date) });
        
        if (warehouse != null)
        {
            data.agregarComoFila(new Object[]{ "Bodega", warehouse.name });
        }
        
        data.agregarComoFila(new Object[]{ "Obra/Trabajo", workSite.name });
        
        // Without a deliverer the Entrega, RUT and Cargo rows are still added, empty; with a
        // deliverer, Cargo appears only when position is non-empty.
        if (deliveredTo != null)
        {
            data.agregarComoFila(new Object[]{ "Entrega", deliveredTo.name });
            data.agregarComoFila(new Object[]{ "RUT", deliveredTo.rut });
            if (vale.position.length() != 0) data.agregarComoFila(new Object[]{ "Cargo", vale.position });  
        }
        else
        {
            data.agregarComoFila(new Object[]{ "Entrega", "" });
            data.agregarComoFila(new Object[]{ "RUT", "" });
            data.agregarComoFila(new Object[]{ "Cargo", "" });
        }
        
        TablaDoc b = new TablaDoc(data);
        // Splits the band between label and value columns with weights 42 and 58.
        b.setPosis(Util.splitColumns(section.iniX, section.finX, new int[]{ 42, 58 }));
        b.setFuenteDetalles(new Font(metrics.fontName, Font.PLAIN, 10));
        b.estiloRayas = 13;
        b.agregarCeldaEnNegrita(0, 0);
        b.agregarCeldaEnNegrita(0, 1);

        SeccionDocTabla x = new SeccionDocTabla(section.iniX, metrics.width - marginX);
        x.setFonts(null, new Font(metrics.fontName, Font.PLAIN, 10));
        x.setTabla(b);
        section.agregarSeccion(x);
        
        blocks.add(section);
            
        SeccionDocTextoSimple tb = new SeccionDocTextoSimple(marginX + 5, metrics.width - marginX - 5);
        tb.setFuenteTexto(new Font(metrics.fontName, Font.PLAIN, 10));
        tb.agregarTexto(metrics.introText);
        blocks.add(tb);
                
        buildItemsTable(blocks);
        
        data = new Informe();
        data.inicializarColumnas(2);
        data.setNegritaCol(0, true);
        data.setAlignsCol(new int[]{ Util.DERECHA, Util.DERECHA });
        data.agregarComoFila(new Object[] { "Total $", Util.getCifraConPuntos(vale.total) });
        
        // max becomes the widest label in the totals table, measured in the 10-point font.
        int max = 0;
               
        for(int i = 0; i < data.size(); i++) 
        {
            int w = UtilI.textWidth("" + data.get(i, 0), 
                                    new Font(metrics.fontName, Font.PLAIN, 10));
            if (w > max) max = w;
        }
                
        data.setAnchoCol(0, max + 12);
        data.setAnchoCol(1, PageMetrics.toPoints(26));
        
        // w is the width left for the notes box: page width less both margins, the label column
        // (max + 12), the amount column and a 5-point gap; e.g. width 600, margins 40, max 30 and
        // amount 70 give 600-80-42-70-5 = 403.
        int w = metrics.width - marginX * 2 - (max + 12) - PageMetrics.toPoints(26) - 5;
        
        // Totals sit to the right of the notes, from marginX + w + 5 to the right margin.
        SeccionDocTabla cellRight = new SeccionDocTabla(marginX + w + 5, metrics.width - marginX);
        cellRight.setFonts(null, new Font(metrics.fontName, Font.PLAIN, 10));
         
        b = new TablaDoc(data);
        b.calcPosis(marginX + w + 5);
        b.estiloRayas = 13;
        cellRight.setTabla(b);          
        
        SeccionDocCuadroTexto cellLeft = new SeccionDocCuadroTexto(marginX, marginX + w, vale.notes);
        cellLeft.setFuente(new Font(metrics.fontName, Font.PLAIN, 10));
        // The notes box gets a minimum height taken from the totals table over all its items.
        cellLeft.setAltoMin(cellRight.getAlto(0, 0, cellRight.getNItems() - 1));
   
     	SeccionDocAgrupH s = new SeccionDocAgrupH(marginX, metrics.width - marginX);
        s.agregarSeccion(cellLeft);
        s.agregarSeccion(cellRight);
        
        blocks.add(s);
        
        tb = new SeccionDocTextoSimple(marginX + 5, metrics.width - marginX - 5);
        tb.setFuenteTexto(new Font(metrics.fontName, Font.PLAIN, 10));
        tb.agregarTexto(metrics.closingText);
        blocks.add(tb);
    
        Vector v = new Vector();
    
        // Signature boxes start at marginX + 5 and are spaced 160 points apart; only the
        // storekeeper line can have a name filled in.
        FirmaDoc sb = new FirmaDoc("", true, "", "V°B° PERSONA QUE ENTREGA");
        sb.setX(marginX + 5);
        v.add(sb);
   
        if (storekeeper != null)
        {
            sb = new FirmaDoc("", true, storekeeper.name, "V°B° BODEGUERO");
        }
        else
        {
            sb = new FirmaDoc("", true, "", "V°B° BODEGUERO");
        }
        sb.setX(marginX + 5 + 160);
        v.add(sb);
        
        sb = new FirmaDoc("", true, "", "V°B° ADQUISICIONES");
        sb.setX(marginX + 5 + 320);
        v.add(sb);
        
        if (v.size() != 0)
        {
            SeccionDocFirmas eb = new SeccionDocFirmas(marginX + 5, metrics.width - marginX - 5);
            eb.setFuente(new Font(metrics.fontName, Font.PLAIN, 9));
          
            for (int i = 0; i < v.size(); i++)
                eb.agregarFirma((FirmaDoc)v.get(i));
            
            blocks.add(eb);
        }   
    }
    
    /**
     * Adds the item table, with one row per voucher detail; some columns are removed, and the
     * description column takes the width the others leave.
     */
    private void buildItemsTable(Vector blocks)
    {
        SeccionDocTabla cell = new SeccionDocTabla(marginX, metrics.width - marginX);
        cell.setElastica(!compact);
        cell.setFonts(new Font(metrics.fontName, Font.BOLD, 10),
                         new Font(metrics.fontName, Font.PLAIN, 8));
        
       	Informe data = new Informe();
        
        for (int i = 0; i < vale.getDetails().size(); i++)
        {
            VoucherDetail d = (VoucherDetail)vale.getDetails().get(i);
       
            Vector row = new Vector();
            row.add("" + (i+1));
            
            // With a voucher-wide warehouse the per-line cell is blank; that column is removed
            // further down.
            if (warehouse != null)
            {
                row.add("");
            }
            else
            {
                String warehouse;
                
                // Looks up the warehouse name for each line, one call per line.
                try { warehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, d.warehouseId); }
                catch (Exception e)
                {
                    // On a lookup failure, the error is shown and the line's warehouse stays blank.
                    UtilI.showError(owner, e);
                    warehouse = "";
                }
                
                row.add(warehouse);
            }
                
            row.add(d.code);
                   
            String q; 
            // Quantities below 10, negatives included, get a "0" in front of their formatted
            // value.
            if (d.quantity.compareTo(new BigDecimal("10")) < 0)
            {
                q = "0" + Util.getCifraConPuntos(
                                 Util.round(d.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
            }
            else
            {
                q = Util.getCifraConPuntos(
                           Util.round(d.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
            }
            
            row.add(q);
            row.add(d.unit);
            row.add(d.description);
            
            row.add(Util.getCifraConPuntos(Util.round(d.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            row.add(Util.getCifraConPuntos(d.total));
            
            data.agregarFila(row);
        }
 
        // Titles are set after the rows, and eliminarColumna and the width loop find columns by
        // these titles, so they must match.
        data.setTitulosColumnas(new String[]{ "No.", "Bodega", "Código", "Cantidad", "Uni.", "Descripción", "Precio U.", "Total" });
        data.setNegritaCol(5, true);
        // Widths are in Units and are converted to points in the loop below; Descripción's 1 is
        // replaced by the leftover width.
        data.setAnchosCol(new int[]{ 10, 19, 21, 22, 16, 1, 23, 23 });
        data.setAlignsCol(new int[]{ Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.IZQUIERDA, 
                                          Util.DERECHA, Util.DERECHA });
              
        if (warehouse != null)
        {
            data.eliminarColumna("Bodega", true);
        }
        
        // Price and total columns are always dropped, so amounts appear only in the totals
        // section.
        data.eliminarColumna("Precio U.", true);
        data.eliminarColumna("Total", true);
        
        // l ends as the description column's index, and size sums the other columns' widths in
        // points.
        int size = 0, l = 0;
      
        // El ancho de la descripción toma el espacio que dejan las demás columnas.
        for (int i = 0; i < data.getNCols(); i++)
        {
            if (data.getPC(i).titulo.equals("Descripción")) 
            {
                l = i;
                continue;
            }
                
            int w = Units.toPoints(data.getPC(i).ancho);
            data.setAnchoCol(i, w);
               
            size += w;
        }
            
        // The leftover width goes to the description; e.g. a 520-point section whose other columns
        // sum to 300 leaves 220.
        data.setAnchoCol(l, cell.finX - cell.iniX - size);
        // wrapDescription 1 allows multi-line descriptions; compact mode also abbreviates them.
        data.getPC(l).multiLinea = metrics.wrapDescription == 1; 
        if (compact)
        {
            data.getPC(l).abreviarMultiLinea = true; 
        }
        
        reutil.TablaDoc b = new reutil.TablaDoc(data);
        b.calcPosis(cell.iniX);
        
        b.estiloRayas = 11;
        // A voucher with no details uses ruling style 0 instead of 11.
        if (vale.getDetails().size() == 0) b.estiloRayas = 0;
        
        cell.setTabla(b);
        blocks.add(cell);
    }

    /**
     * Draws one page of the paginated sections in black starting at marginY; each caller passes
     * its own page index.
     */
    final void paintPage(Graphics2D g2d, int pageIndex)
    {
        g2d.setColor(Color.black);
        paginator.dibujar(g2d, marginY, pageIndex);
    }
    
    /**
     * Writes every page to a PDF of the metrics size, each drawn with paintPage into a PdfTemplate
     * placed at the origin.
     */
    public void exportPdf(String file) throws Exception
    {
        com.lowagie.text.Document document = 
                    new com.lowagie.text.Document(
                        new com.lowagie.text.Rectangle(metrics.width, metrics.height));
        
        com.lowagie.text.pdf.PdfWriter writer = 
                       com.lowagie.text.pdf.PdfWriter.getInstance(
                               document,
                               new java.io.FileOutputStream(file));
        
        document.open();
 
        // The finally block closes the document even when drawing throws.
        try
        {
        com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();
         
        for (int i = 0; i < getPageCount(); i++)
        {
            // A new page is opened before every page except the first, so the PDF has exactly
            // getPageCount() pages.
            if (i != 0) document.newPage();
            
            com.lowagie.text.pdf.PdfTemplate tp = cb.createTemplate(metrics.width, metrics.height);
            Graphics2D g2d = tp.createGraphics(metrics.width, metrics.height,
                                                      new com.lowagie.text.pdf.DefaultFontMapper());
            
            paintPage(g2d, i);           
            g2d.dispose();
            
            cb.addTemplate(tp, 0.0F, 0.0F);
        }
        }
        finally
        {
            document.close();
        }
    }
}

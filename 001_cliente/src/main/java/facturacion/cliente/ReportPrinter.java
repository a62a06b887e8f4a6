/*
 * Splits an Informe report into pages and draws them on a preview panel, on a printer (through
 * Printable) or into a PDF file. setData stores the report and the PosisImpBasic page format,
 * converts the format and calls buildPages. buildPages gathers the table sections and the repeated
 * date and title texts into a ManejadorSeccionesDoc paginator; pages holds its result, and its
 * size is the page count. print and exportPdf both draw through paintPage, which needs the
 * paginator, so setData has to run before either of them.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import reutil.EtiqCont;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocTabla;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.PosisImpBasic;
import reutil.TextoRico;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.TablaDoc;
import reutil.Util;
import reutil.UtilI;

/**
 * Clase para la impresion y preview de impresion.
 */
public class ReportPrinter implements Printable {

    /**
     * Margins in PosisImpBasic units; buildPages and addHistorySection use them on both sides, for
     * example porteX - marginLeft for the right edge and porteY - marginTop for the bottom edge.
     */
    public int marginLeft = PosisImpBasic.get(15);
    public int marginTop = PosisImpBasic.get(15);
    private JDialog owner;
    private JPanel previewPanel;
    /**
     * Preview size scaled to fit the panel while keeping the page's proportions; the constructor
     * computes it.
     */
    int scaledWidth;
    int scaledHeight;
    Informe report;
    public ManejadorSeccionesDoc paginator;
    /**
     * Replaced by paginator.getNItemsPorPagina() on each buildPages call; getPageCount returns its
     * size.
     */
    private java.util.Vector pages = new java.util.Vector();
    PosisImpBasic pageFormat;
    int currentPage = 0;

    /**
     * Opens a non-modal window sized to the page plus 31 pixels, capped at 798x540; for example,
     * porteX 600 gives a width of 631, while porteX 900 is capped at 798.
     */
    public void showPreview(boolean pdf) {
        JDialog dialog = new JDialog(owner, "Preview impresi\u00f3n.", false);
        JScrollPane scroll = new JScrollPane();
        dialog.add(scroll);
        int winWidth = Math.min(pageFormat.porteX + 31, 798);
        int winHeight = Math.min(pageFormat.porteY + 31, 540);
        dialog.setSize(winWidth, winHeight);
        PagePanel2 p = new PagePanel2(this, dialog, false, pdf);
        p.setPreferredSize(new Dimension(pageFormat.porteX, pageFormat.porteY));
        scroll.setViewportView(p);
        // Makes each arrow or wheel step scroll 20 pixels, so a tall page can be scrolled at a
        // usable speed.
        scroll.getVerticalScrollBar().setUnitIncrement(20);
        UtilI.showWindow(dialog);
        dialog.repaint();
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Calls convertir before buildPages because buildPages and every drawing method read porteX,
     * porteY and tipoLetra from the converted format.
     */
    public void setData(Informe report, PosisImpBasic ps) {
        this.report = report;
        pageFormat = ps;
        currentPage = 0;
        pageFormat.convertir();
        buildPages();
    }

    /**
     * Genera la paginacion del reporte.
     */
    public void buildPages() {
        // Sections are added in a fixed order (filters, totals, then history rows), and the
        // paginator receives them in that order.
        Vector blocks = new Vector();
        //obtengo los blocks del reporte
        //y los acumulo en el vector
        addReportSections(blocks);
        //layout de los blocks de la pagina
        SeccionDocTextoRico layout = new SeccionDocTextoRico(marginLeft, pageFormat.porteX - marginLeft);
        //bloques repetibles
        Vector repeat = new Vector();
        //fecha y hora
        TextoRico p = new TextoRico(new Font("Tahoma", Font.PLAIN, 8));
        p.align = Util.DERECHA;
        // Built again on every buildPages call, so the date shown is the date of the last
        // pagination.
        p.texto = UtilFechas.getFechaEnPal(new Fecha()) + "//";
        repeat.add(p);
        //titulo y subtitulo del reporte
        p = new TextoRico(new Font("Tahoma", Font.PLAIN, 14));
        p.align = Util.CENTRO;
        p.texto = report.getTitulo() + "//" + report.getSubTitulo() + "//";
        repeat.add(p);
        // The date and title texts go into the layout that is passed to the paginator together
        // with the blocks.
        layout.setTextos(repeat);
        //creo el paginador
        paginator = new ManejadorSeccionesDoc(blocks, layout, null, marginTop, pageFormat.porteY - marginTop);
        //genero las paginas
        pages = paginator.getNItemsPorPagina();
        // A preview panel exists only when the constructor received a panel; without one there is
        // nothing to repaint.
        if (previewPanel != null) {
            previewPanel.repaint();
        }
    }

    /**
     * Creates a new instance of ReportPrinter.
     * @param owner Formulario que posee el dialogo de preview.
     * @param previewPanel Panel donde se dibuja el preview.
     */
    public ReportPrinter(JDialog owner, JPanel previewPanel) {
        this.owner = owner;
        if (previewPanel == null) {
            return;
        }
        this.previewPanel = new PagePanel2(this, owner, true, false);
        previewPanel.add(this.previewPanel, 0);
        owner.pack();
        int panelW = this.previewPanel.getSize().width;
        int panelH = this.previewPanel.getSize().height;
        // Compares the panel and page aspect ratios by cross-multiplying, which avoids division.
        // Example: panel 400x600 and page 600x800 give 360000 > 320000, so the width limits the
        // fit: width 399 and height 800*399/600 = 532, truncated by integer division.
        if (panelH * pageFormat.porteX > pageFormat.porteY * panelW) {
            scaledWidth = panelW - 1;
            scaledHeight = pageFormat.porteY * scaledWidth / pageFormat.porteX;
        } else {
            scaledHeight = panelH - 1;
            scaledWidth = pageFormat.porteX * scaledHeight / pageFormat.porteY;
        }
        this.previewPanel.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
        previewPanel.setLayout(new FlowLayout());
        this.previewPanel.repaint();
    }

    public int print(java.awt.Graphics graphics, java.awt.print.PageFormat format, int pageIndex) throws java.awt.print.PrinterException {
        // pageIndex is zero-based, so with 3 pages the indexes 0 to 2 print and index 3 returns
        // NO_SUCH_PAGE.
        if (pageIndex + 1 > getPageCount()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D graphics2D = (Graphics2D) graphics;
        // While Programa.cargando is set, output is drawn at half its width.
        if (Programa.cargando) {
            graphics2D.scale(.5, 1);
        }
        int pageWidth = pageFormat.porteX;
        int pageHeight = pageFormat.porteY;
        // Sets the paper and its imageable area to the whole page, so the printer adds no margins
        // beyond marginLeft and marginTop.
        Paper p = new Paper();
        p.setSize(pageWidth * 1.0, pageHeight * 1.0);
        p.setImageableArea(0, 0, pageWidth * 1.0, pageHeight * 1.0);
        format.setPaper(p);
        // Shifts the page by the format's adjustment offsets and then clips the drawing to the
        // page size.
        graphics2D.translate(pageFormat.ajusteX, pageFormat.ajusteY);
        graphics2D.setClip(0, 0, pageWidth, pageHeight);
        paintPage(graphics2D, pageIndex);
        return PAGE_EXISTS;
    }

    /**
     * Agrega las secciones del reporte.
     * @param blocks Blocks generados.
     */
    private void addReportSections(java.util.Vector blocks) {
        //anotaciones del documento
        if (report.getFiltros().size() != 0) {
            Informe anot = new Informe();
            anot.inicializarColumnas(2);
            anot.setMultiLinea(0, true);
            anot.setMultiLinea(1, true);
            anot.setAlignsCol(new int[]{Util.IZQUIERDA, Util.IZQUIERDA});
            anot.setAnchoCol(0, 110);
            anot.setAnchoCol(1, 130);
            for (int j = 0; j < report.getFiltros().size(); j++) {
                String label = "" + report.getFiltros().get(j).etiqueta;
                String text = "" + report.getFiltros().get(j).contenido;
                anot.agregarComoFila(new Object[]{label, text});
            }
            SeccionDocTabla cf2 = new SeccionDocTabla(marginLeft, 190);
            cf2.setFonts(new Font(pageFormat.tipoLetra, Font.ITALIC, 10), new Font(pageFormat.tipoLetra, Font.ITALIC, 8));
            TablaDoc tf2 = new TablaDoc(anot);
            tf2.calcPosis(marginLeft);
            tf2.incY = 13;
            cf2.setTabla(tf2);
            blocks.add(cf2);
        }
        //detalles del reporte
        Informe det = report.getInfTotales();
        // Totals are shown only when present. Integer and Long values get thousands separators,
        // BigDecimal values are rounded to 0 decimals first, and any other type is added
        // unchanged.
        if (det != null && det.size() > 0) {
            Informe tab = new Informe();
            tab.inicializarColumnas(2);
            tab.setMultiLinea(0, true);
            tab.setAlignsCol(new int[]{Util.IZQUIERDA,
                        Util.DERECHA});
            for (int j = 0; j < det.size(); j++) {
                Vector linea = new Vector();
                linea.add(det.get(j, 0));
                if (det.get(j, 1) instanceof Integer) {
                    linea.add(Util.getCifraConPuntos((long) ((Integer) det.get(j, 1)).intValue()));
                } else if (det.get(j, 1) instanceof Long) {
                    linea.add(Util.getCifraConPuntos(((Long) det.get(j, 1)).longValue()));
                } else if (det.get(j, 1) instanceof BigDecimal) {
                    linea.add(Util.getCifraConPuntos(Util.round(((BigDecimal) det.get(j, 1)), 0)));
                } else {
                    linea.add(det.get(j, 1));
                }
                tab.agregarFila(linea);
            }
            tab.setAnchoCol(0, 110);
            tab.setAnchoCol(1, 70);
            SeccionDocTabla cf2 = new SeccionDocTabla(marginLeft, 190);
            cf2.setFonts(new Font(pageFormat.tipoLetra, Font.BOLD, 10), new Font(pageFormat.tipoLetra, Font.PLAIN, 8));
            TablaDoc tf2 = new TablaDoc(tab);
            tf2.calcPosis(marginLeft);
            tf2.incY = 13;
            cf2.setTabla(tf2);
            blocks.add(cf2);
        }
        addHistorySection(blocks);
    }

    /**
     * Every report row is copied into three columns: Fecha, Tipo and Observaciones. The last
     * column is declared with width 1 and then expanded so that the table fills porteX - 2 *
     * marginLeft.
     */
    private void addHistorySection(Vector blocks) {
        SeccionDocTabla cf = new SeccionDocTabla(marginLeft, pageFormat.porteX - marginLeft);
        cf.setElastica(false);
        cf.setFonts(new Font(pageFormat.tipoLetra, Font.BOLD, 9), new Font(pageFormat.tipoLetra, Font.PLAIN, 9));
        Informe tab = new Informe();
        String[] titulos = {"Fecha", "Tipo", "Observaciones"};
        int[] anchos = {20, 35, 1};
        int[] alineacion = {Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA};
        tab.setTitulosColumnas(titulos);
        tab.setAnchosCol(anchos);
        tab.setAlignsCol(alineacion);
        tab.expandirAnchosCol(2, pageFormat.porteX - 2 * marginLeft);
        tab.setMultiLinea(1, true);
        tab.setMultiLinea(2, true);
        for (int i = 0; i < report.size(); i++) {
            tab.agregarComoFila(new Object[]{
                        report.get(i, 0), report.get(i, 1),
                        report.get(i, 2)
                    });
        }
        TablaDoc tf = new TablaDoc(tab);
        tf.calcPosis(cf.iniX);
        tf.incY = 12;
        cf.setTabla(tf);
        blocks.add(cf);
    }

    /**
     * Shared drawing step for printing and PDF export; it paints page noPage of the paginator in
     * black, starting at marginTop.
     */
    void paintPage(Graphics2D graphics2D, int noPage) {
        graphics2D.setColor(Color.black);
        paginator.dibujar(graphics2D, marginTop, noPage);
    }

    /**
     * Exporta el preview a pdf.
     * @param dest Nombre del archivo pdf a crear.
     * @throws java.lang.Exception Si falla la creacion del archivo.
     */
    public void exportPdf(String dest) throws Exception {
        // definimos el tamaño del documento
        Document d = new Document(new Rectangle(pageFormat.porteX, pageFormat.porteY));
        // obtenemos PdfWriter
        PdfWriter wri = PdfWriter.getInstance(d, new FileOutputStream(dest));
        // abrimos documento
        d.open();
        // Each page is drawn into its own page-sized template through a Graphics2D and placed at
        // 0,0. newPage runs before every page except the first, so the document does not start
        // with an empty page.
        PdfContentByte cb = wri.getDirectContent();
        int pages = getPageCount();
        for (int i = 0; i < pages; i++) {
            if (i != 0) {
                d.newPage();
            }
            PdfTemplate tpl = cb.createTemplate(pageFormat.porteX,
                    pageFormat.porteY);
            Graphics2D g2 = tpl.createGraphics(pageFormat.porteX,
                    pageFormat.porteY,
                    new DefaultFontMapper());
            paintPage(g2, i);
            g2.dispose();
            cb.addTemplate(tpl, 0, 0);
        }
        // cerramos el archivo
        d.close();
    }
}

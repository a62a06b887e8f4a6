/*
 * Lays out and paints a per-client statement of documents from a row set. setReport stores the
 * data and page setup and calls buildPages. buildPages builds the filter, totals and per-client
 * sections plus a date-and-title body, and hands them to ManejadorSeccionesDoc.
 * ManejadorSeccionesDoc splits them into pages and paints each one on request. paintPage is the
 * single drawing path shared by Printable printing, the preview panels and PDF export. setReport
 * must run before any of these, because pageSetup, paginator and pages are filled there.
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
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.ent.Units;
import reutil.EtiqCont;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocTabla;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.PosisImpBasic;
import reutil.ManejadorSeccionesDoc;
import reutil.TextoRico;
import reutil.Informe;
import reutil.TablaDoc;
import reutil.SeccionDocTotal;
import reutil.Util;
import reutil.UtilI;

public class StatementPrinter
implements Printable {

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex)
    throws PrinterException {
        // Si se supera las paginas a imprimir.
        if (pageIndex + 1 > getPageCount())
        {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D) g;
        if (Programa.cargando)
        {
            g2d.scale(0.5, 1.0);
        }
        // Tama\u00f1o de la pagina configurada.
        int iWidth = pageSetup.porteX;
        int iHeight = pageSetup.porteY;

        // Se ignora el PageFormat recibido y se usa un
        // objeto Paper con las dimensiones de la pagina configurada,
        // sin el margen del print driver.
        Paper paper = new Paper();
        // The imageable area starts at 0,0 and covers the whole configured page. The setup's own
        // ajusteX and ajusteY offsets below then position the content instead of the driver's
        // margins.
        paper.setSize((double)iWidth*1d, (double)iHeight*1d);
        paper.setImageableArea(0d, 0d,
            (double)iWidth*1d, (double)iHeight*1d);
        pf.setPaper(paper);

        // Desplazar el origen segun la configuracion de pagina
        // y recortar al tama\u00f1o de la pagina.
        g2d.translate(pageSetup.ajusteX, pageSetup.ajusteY);
        g2d.setClip(0, 0, iWidth, iHeight);

        paintPage(g2d, pageIndex);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Adds, in order, a filter annotation table if filters exist, then a totals table if the
     * totals Informe has rows, then the per-client sections. The collected sections end up in
     * topBlocks for the paginator.
     */
    private void addHeader(Vector cc) {
        // Resumen.
        // Anotaciones.
        if (data.getFiltros().size() != 0) {
            Informe td = new Informe();
            td.inicializarColumnas(2);
            td.setMultiLinea(0, true);
            td.setMultiLinea(1, true);
            // Both filter columns are left-aligned and multi-line, so long labels and contents
            // wrap within widths 110 and 130.
            int[] co = new int[] {Util.IZQUIERDA, Util.IZQUIERDA};
            td.setAlignsCol(co);
            td.setAnchoCol(0, 110);
            td.setAnchoCol(1, 130);
            for (int i = 0; i < data.getFiltros().size(); i++) {
                String nombre = "" + data.getFiltros().get(i).etiqueta;
                String texto = "" + data.getFiltros().get(i).contenido;
                td.agregarComoFila(new Object[] {nombre, texto});
            }
            
            SeccionDocTabla ac = new SeccionDocTabla(marginX, 190);
            ac.setFonts(new Font(pageSetup.tipoLetra, Font.ITALIC, 10),
                new Font(pageSetup.tipoLetra, Font.ITALIC, 8));
            // Agregar um bloque de tabla.
            TablaDoc tabla = new TablaDoc(td);
            tabla.calcPosis(marginX);
            tabla.incY = 13;
            ac.setTabla(tabla);
            cc.add(ac);
        }
        // Totales.
        Informe rd = data.getInfTotales();
        if (rd.size() > 0) {
            Informe td = new Informe();
            td.inicializarColumnas(2);
            td.setMultiLinea(0, true);
            int[] co = new int[] {Util.IZQUIERDA, Util.DERECHA};
            td.setAlignsCol(co);
            for (int i = 0; i < rd.size(); i++) {
                Vector fila = new Vector();
                fila.add(rd.get(i, 0));
                // Integer, Long and BigDecimal totals are all formatted from a long. A BigDecimal
                // keeps only its integer part, so 1234.56 is formatted as 1234. Any other type is
                // passed through unchanged.
                if (rd.get(i, 1) instanceof Integer) {
                    fila.add(Util.getCifraConPuntos(((Integer)rd.get(i, 1)).longValue()));
                }
                else if (rd.get(i, 1) instanceof Long) {
                    fila.add(Util.getCifraConPuntos(((Long)rd.get(i, 1)).longValue()));
                }
                else if (rd.get(i, 1) instanceof BigDecimal) {
                    fila.add(Util.getCifraConPuntos(((BigDecimal)rd.get(i, 1)).longValue()));
                }
                else {
                    fila.add(rd.get(i, 1));
                }
                td.agregarFila(fila);
            }
            td.setAnchoCol(0, 110);
            td.setAnchoCol(1, 70);
            SeccionDocTabla ac = new SeccionDocTabla(marginX, 190);
            ac.setFonts(new Font(pageSetup.tipoLetra, Font.BOLD, 10),
                new Font(pageSetup.tipoLetra, Font.PLAIN, 8));
            // Agregar um bloque de tabla.
            TablaDoc tabla = new TablaDoc(td);
            tabla.calcPosis(marginX);
            tabla.incY = 13;
            ac.setTabla(tabla);
            cc.add(ac);
        }
        // Agregar renglones.
        addDebtSections(cc);
    }

    /**
     * Expects rows of the same client, by the column 0 text, to be adjacent. Each run of equal
     * values becomes one group made of a client header, an optional amounts line, a detail table
     * and a framed subtotal. Rows of one client that are not adjacent produce separate groups.
     */
    private void addDebtSections(Vector cc) {
        // Filas.
        for (int i = 0; i < data.size(); i++) {
            SeccionDocTabla ac = new SeccionDocTabla(marginX, pageSetup.porteX - marginX);
            ac.setElastica(false);
            ac.setFonts(new Font(pageSetup.tipoLetra, Font.PLAIN, 9),
                new Font(pageSetup.tipoLetra, Font.PLAIN, 9));
            // RUT y nombre del cliente.
            String rutCliente = "" + data.get(i, 0);
            String nombre = "" + data.get(i, 1);
            Informe td = new Informe();
            td.inicializarColumnas(4);
            // Widths are first given in this array and then each is replaced below by
            // Units.convert of the stored width.
            int[] anchos = new int[]{14, 25, 20, 125};
            td.setAnchosCol(anchos);
            int[] co = new int[] {Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA};
            td.setAlignsCol(co);
            td.agregarComoFila(new Object[] {"RUT :", rutCliente, "Nombre :", nombre});
            for (int col = 0; col < td.getNCols(); col++) {
                td.setAnchoCol(col, Units.convert(td.getPC(col).ancho));
            }
            td.setMultiLinea(3, true);
            // Agregar el bloque de tabla.
            TablaDoc tabla = new TablaDoc(td);
            tabla.calcPosis(ac.iniX);
            tabla.incY = 12;
            tabla.agregarCeldaEnNegrita(0, 0);
            tabla.agregarCeldaEnNegrita(0, 2);
            ac.setTabla(tabla);
            cc.add(ac);
            // Totales afuera, solo si hay.
            Vector montos = new Vector();
            // The amounts section is added only when column 9 holds something non-zero on a table
            // with at least 10 columns, or column 10 or 11 does on a table with at least 12
            // columns.
            if (data.getNCols() >= 10) {
                if (data.tieneAlgoNoCero(i, 9)) {
                    montos.add("NC a Favor $");
                    montos.add(data.getBigDecimal(i, 9));
                }
            }
            if (data.getNCols() >= 12) {
                if (data.tieneAlgoNoCero(i, 10)) {
                    montos.add("Cheques en Cartera $");
                    montos.add(data.getBigDecimal(i, 10));
                }
                if (data.tieneAlgoNoCero(i, 11)) {
                    montos.add("Gu\u00edas x Facturar $");
                    montos.add(data.getBigDecimal(i, 11));
                }
            }
            if (montos.size() > 0) {

                // Titulos de NC favor, cheques y guias.
                SeccionDocTabla montosCell = new SeccionDocTabla(marginX, pageSetup.porteX - marginX);
                montosCell.setElastica(false);
                montosCell.setFonts(new Font(pageSetup.tipoLetra, Font.PLAIN, 9),
                    new Font(pageSetup.tipoLetra, Font.PLAIN, 9));
                BigDecimal favor = data.getBigDecimal(i, 9);
                // With fewer than 12 columns, cheques and guias are forced to zero, so their label
                // and value columns are removed below.
                BigDecimal guias = (data.getNCols() >= 12) ? data.getBigDecimal(i, 11) : BigDecimal.ZERO;
                BigDecimal cheques = (data.getNCols() >= 12) ? data.getBigDecimal(i, 10) : BigDecimal.ZERO;
                td = new Informe();
                td.inicializarColumnas(6);
                anchos = new int[]{37,25,37,25,34,25};
                td.setAnchosCol(anchos);
                co = new int[] {Util.IZQUIERDA, Util.DERECHA, Util.IZQUIERDA, Util.DERECHA, Util.IZQUIERDA, Util.DERECHA};
                td.setAlignsCol(co);
                td.agregarComoFila(new Object [] {"NC a Favor $", favor,
                    "Cheques en Cartera $", cheques,
                    "Gu\u00edas x Facturar $", guias});
                // Pairs are removed from the highest index down, so the lower indices stay valid.
                // If cheques is zero and the other two are not, columns 3 and 2 go, leaving favor
                // in 0–1 and guias in 2–3.
                if (guias.compareTo(BigDecimal.ZERO) == 0) {
                    td.eliminarColumna(5, true);
                    td.eliminarColumna(4, true);
                }
                if (cheques.compareTo(BigDecimal.ZERO) == 0) {
                    td.eliminarColumna(3, true);
                    td.eliminarColumna(2, true);
                }
                if (favor.compareTo(BigDecimal.ZERO) == 0) {
                    td.eliminarColumna(1, true);
                    td.eliminarColumna(0, true);
                }
                for (int col = 0; col < td.getNCols(); col++) {
                    td.setAnchoCol(col, Units.convert(td.getPC(col).ancho));
                }
                // Agregar el bloque de tabla.
                tabla = new TablaDoc(td);
                tabla.calcPosis(ac.iniX);
                tabla.incY = 12;
                tabla.agregarCeldaEnNegrita(0, 0);
                tabla.agregarCeldaEnNegrita(0, 2);
                tabla.agregarCeldaEnNegrita(0, 4);
                montosCell.setTabla(tabla);
                cc.add(montosCell);
            }

            // Titulos de Columna de detalle.
            ac = new SeccionDocTabla(marginX, pageSetup.porteX - marginX);
            ac.setElastica(false);
            ac.setFonts(new Font(pageSetup.tipoLetra, Font.BOLD, 9),
                new Font(pageSetup.tipoLetra, Font.PLAIN, 9));
            // Contenido de la tabla.
            td = new Informe();
            // Nombres de columna.
            td.setTitulosColumnas(new String[] {"Doc.", "F.Emisi\u00f3n", "F.Venc.", "N\u00famero", "Monto", "Pagado", "Saldo"});
            // Anchos de columna.
            anchos = new int[]{17, 28, 27, 28, 28, 28, 28};
            // Alineacion de columnas.
            co = new int[] {Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA,
                Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA};
            td.setAnchosCol(anchos);
            td.setAlignsCol(co);
            for (int col = 0; col < td.getNCols(); col++) {
                td.setAnchoCol(col, Units.convert(td.getPC(col).ancho));
            }
            // Sub-total.
            BigDecimal subTotal = BigDecimal.ZERO;
            // The inner loop shares i with the outer loop. At the first row with a different value
            // it steps i back by one, so the outer loop's i++ lands on that row. With values A, A,
            // B, i ends at 1 after the A group, and the outer loop resumes at row 2 for B.
            for (; i < data.size(); i++) {
                if (rutCliente.equals("" + data.get(i, 0))) {
                    Vector fila = new Vector();
                    // A\u00f1adir tipo doc.
                    fila.add(data.get(i, 2));
                    // A\u00f1adir fecha emision.
                    fila.add(data.get(i, 3));
                    // A\u00f1adir fecha vencimiento.
                    fila.add(data.get(i, 4));
                    // A\u00f1adir numero de doc.
                    fila.add(data.get(i, 5));
                    // A\u00f1adir monto documento.
                    fila.add(Util.getCifraConPuntos(data.getBigDecimal(i, 6)));
                    // A\u00f1adir pagos.
                    fila.add(Util.getCifraConPuntos(data.getBigDecimal(i, 7)));
                    // A\u00f1adir saldo.
                    fila.add(Util.getCifraConPuntos(data.getBigDecimal(i, 8)));
                    td.agregarFila(fila);
                    // The subtotal adds up column 8 only for the rows of this group.
                    subTotal = subTotal.add(data.getBigDecimal(i, 8));
                }
                else {
                    i--;
                    break;
                }
            }
            // Agregar el bloque de tabla.
            tabla = new TablaDoc(td);
            tabla.calcPosis(ac.iniX);
            tabla.incY = 12;
            ac.setTabla(tabla);
            cc.add(ac);

            // Subtotal.
            SeccionDocTotal subtotal = new SeccionDocTotal(marginX, pageSetup.porteX - marginX);
            subtotal.setTotalEnmarcado(true);
            subtotal.setTexto("Total $");
            subtotal.total = subTotal;
            subtotal.setFuenteTexto(new Font(pageSetup.tipoLetra, Font.BOLD, 9));
            cc.add(subtotal);
        }
    }

    /**
     * Shared by print, the preview panels and exportPdf, so all three draw identical pages from
     * the current paginator.
     */
    void paintPage(Graphics2D g2d, int pageIndex) {
        g2d.setColor(Color.black);

        paginator.dibujar(g2d, marginY, pageIndex);
    }

    public void showPreview(boolean allowPrint) {
        // Abrir ventana de preview.
        JDialog dialog = new JDialog(owner, "Preview impresi\u00f3n.", false);
        JScrollPane scrollPane = new JScrollPane();
        dialog.add(scrollPane);
                    
        // The preview window fits the page plus 31 pixels, capped at 798 by 540, and the scroll
        // pane handles larger pages.
        dialog.setSize(Math.min(this.pageSetup.porteX + 31, 798),
                Math.min(this.pageSetup.porteY + 31, 540));
                    
        PagePreviewPanel scrollPanel = new PagePreviewPanel(this, dialog,
                false, allowPrint);
        // Fijar las dimensiones segun la pagina configurada.
        scrollPanel.setPreferredSize(new Dimension(this.pageSetup.porteX,
                this.pageSetup.porteY));
        // Ubica el componente en el viewport Scroll.
        scrollPane.setViewportView(scrollPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        UtilI.showWindow(dialog);
        dialog.repaint();
    }

    /**
     * Counts the pages computed by the last buildPages, and is 0 before setReport.
     */
    public int getPageCount() {
        return pages.size();
    }

    /**
     * Fija los datos y la configuracion de pagina y genera las paginas.
     */
    public void setReport(Informe data, PosisImpBasic defaultSetup) {
        this.data = data;
        this.pageSetup = defaultSetup;
        this.currentPage = 0;
        // pageSetup refers to the caller's object, so convertir changes that object as well.
        this.pageSetup.convertir();
        buildPages();
    }

    
    /**
     * Genera las paginas a partir de los datos actuales.
     */
    public void buildPages() {
        Vector topBlocks = new Vector();
        addHeader(topBlocks);
        
        SeccionDocTextoRico body = new SeccionDocTextoRico(marginX, pageSetup.porteX - marginX);
        Vector parts = new Vector();
        TextoRico pr = new TextoRico(new Font("Tahoma", Font.PLAIN, 8));
        pr.align = Util.DERECHA;
        // The date line is right-aligned at 8 points above the centered 14-point title, and the
        // paginator aligns this body with Util.ABAJO.
        pr.texto = UtilFechas.getFechaEnPalCorta(new Fecha()) + "//";
        parts.add(pr);
        pr = new TextoRico(new Font("Tahoma", Font.PLAIN, 14));
        pr.align = Util.CENTRO;
        pr.texto = data.getTitulo() + "//";
        parts.add(pr);
        body.setTextos(parts);

        paginator = new ManejadorSeccionesDoc(topBlocks, body, null,
            marginY, pageSetup.porteY - marginY);
        paginator.setAlineacion(Util.ABAJO);
        pages = paginator.getNItemsPorPagina();
        if (previewPanel != null) {
            previewPanel.repaint();
        }
    }

    /**
     * When panel is null, only owner is stored and no embedded preview is created.
     */
    public StatementPrinter(JDialog owner, JPanel panel) {
        this.owner = owner;
        // Si panel es null no se muestra preview.
        if (panel == null) {
            return;
        }
        previewPanel = new PagePreviewPanel(this, owner, true, false);
        panel.add(previewPanel, 0);
        // pack gives the preview panel a real size, and the page proportion below is computed from
        // that size.
        owner.pack();

        // Ajustar el preview a la proporcion de la pagina.
        int infoPanelWidth  = previewPanel.getSize().width;
        int infoPanelHeight = previewPanel.getSize().height;
        // Compares aspect ratios by cross-multiplying. For a 612×792 page in a 300×300 panel,
        // 300·612 = 183600 is not greater than 792·300 = 237600. The height is then limited to 299
        // and the width becomes 299·612/792 = 231.
        if (infoPanelHeight * pageSetup.porteX > pageSetup.porteY * infoPanelWidth) {
            previewWidth = infoPanelWidth - 1;
            previewHeight = (previewWidth * pageSetup.porteY) / pageSetup.porteX;
        }
        else {
            previewHeight = infoPanelHeight - 1;
            previewWidth = (previewHeight * pageSetup.porteX) / pageSetup.porteY;
        }
        previewPanel.setPreferredSize(new Dimension(previewWidth, previewHeight));
        panel.setLayout(new FlowLayout());
        previewPanel.repaint();
    }

    /**
     * Each page gets a PDF page of porteX by porteY, with a new page started before every page but
     * the first. Each page is painted through paintPage into a template placed at the origin.
     */
    public void exportPdf(String path) throws Exception {
        Document document = new Document(new Rectangle(pageSetup.porteX, pageSetup.porteY));
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
        document.open();
        PdfContentByte content = writer.getDirectContent();
        for (int page = 0; page < getPageCount(); page++) {
            if (page != 0) {
                document.newPage();
            }
            // Dibujar cada pagina en una plantilla del PDF.
            PdfTemplate template = content.createTemplate(pageSetup.porteX, pageSetup.porteY);
            Graphics2D g2d = template.createGraphics(pageSetup.porteX, pageSetup.porteY, new DefaultFontMapper());
            paintPage(g2d, page);
            g2d.dispose();
            content.addTemplate(template, 0f, 0f);
        }
        document.close();
    }

    private JDialog owner;
    private JPanel previewPanel;
    int previewWidth, previewHeight;
    Informe data;
    public ManejadorSeccionesDoc paginator;
    /**
     * Paginas generadas por buildPages().
     */
    private Vector pages = new Vector();
    PosisImpBasic pageSetup;
    /**
     * Both margins come from the same PosisImpBasic.get(16) value. marginX bounds the sections
     * horizontally, and marginY bounds the paginated area at the top and bottom.
     */
    public int marginX = PosisImpBasic.get(16);
    public int marginY = PosisImpBasic.get(16);
    int currentPage = 0;
}

/*
 * Lays out one equipment intake as printable pages and renders them for an embedded preview, a
 * full-size preview window, the printer and a PDF file. cargarIngreso must run first. It loads the
 * print format, looks up the names shown in the document, builds the ordered list of blocks and
 * hands them to a paginator that splits them into pages. print, exportarPdf and the preview panels
 * then draw any page index through dibujarPagina, which delegates to that paginator. Before a load
 * there are no pages, so print reports none and export writes none.
 */
package facturacion.cliente;

import java.awt.Window;

import reutil.Util;
import reutil.UtilI;

/**
 * Printable for one equipment intake: header text, a two-column data section, the movement history
 * and a footer, split into pages by reutil.ManejadorSeccionesDoc. Screen preview, printing and PDF export all
 * draw through dibujarPagina.
 */
public class ImpresorIngreso implements java.awt.print.Printable {

    /**
     * Page size, fonts, offsets and flags for the document; loaded in the constructor and again on
     * every cargarIngreso, and read by every layout, print and export step.
     */
    public facturacion.ent.FormatoImpresion formato;

    /**
     * Horizontal margin in page units; full-width blocks span from margen to anchoPagina - margen.
     */
    public int margen = facturacion.ent.Units.convertir(15);
    /**
     * Vertical start passed both to the paginator and to each page draw, so layout and drawing
     * agree.
     */
    public int margenSuperior = facturacion.ent.Units.convertir(15);

    /**
     * When true, the history table drops its comment column and is not elastic; it is read while
     * the blocks are built, so set it before cargarIngreso.
     */
    public boolean soloResumen = false;

    private javax.swing.JDialog ventana;
    private javax.swing.JPanel panelVista;
    /**
     * Size of the embedded preview, computed once in the constructor to fit the panel at the
     * page's proportions.
     */
    int anchoVista;
    int altoVista;

    facturacion.ent.IngresoEquipo ingreso;
    private facturacion.ent.Equipment equipo;
    private String nombreCliente;
    private String marca;
    private String modelo;
    private String estado;
    private String tecnico;
    /**
     * Rebuilt on every cargarDatos from a fresh block list; null until the first load, so
     * dibujarPagina needs a prior load.
     */
    public reutil.ManejadorSeccionesDoc paginador;
    /**
     * One entry per page from the paginator; its size is the page count used by print and
     * exportarPdf.
     */
    private java.util.Vector paginas = new java.util.Vector();

    int paginaActual = 0;

    /**
     * Loads the format and, when a host panel is given, embeds a small preview sized to it; with a
     * null panel only the format is prepared, for printing or export without an embedded view.
     */
    public ImpresorIngreso(javax.swing.JDialog ventana, javax.swing.JPanel panelVista) {
        this.ventana = ventana;
        try {
            formato = facturacion.app.AppContext.CatalogService.cargarFormato(facturacion.app.AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(ventana, e);
        }
        formato.initialize();
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) ventana, "La versión de evaluación no imprime este documento.");
        }
        if (panelVista == null) {
            return;
        }
        // The panel is added and the dialog packed first, so getSize below returns the laid-out
        // size rather than zero.
        this.panelVista = new PagePanel3(this, ventana, true, false);
        panelVista.add(this.panelVista, 0);
        ventana.pack();
        int anchoPanel = this.panelVista.getSize().width;
        int altoPanel = this.panelVista.getSize().height;
        int anchoPagina = formato.anchoPagina;
        int altoPagina = formato.altoPagina;
        // ajusta la vista al panel manteniendo la proporción de la página
        if (altoPanel * anchoPagina > altoPagina * anchoPanel) {
            // Panel proportionally taller than the page: the width fills the panel and the height
            // is scaled to keep the page ratio.
            anchoVista = anchoPanel - 1;
            altoVista = altoPagina * anchoVista / anchoPagina;
        } else {
            // Example: panel 400x300, page 600x800 gives 180000 versus 320000, so this branch
            // runs: altoVista 299, anchoVista 600*299/800 = 224.
            altoVista = altoPanel - 1;
            anchoVista = anchoPagina * altoVista / altoPagina;
        }
        this.panelVista.setPreferredSize(new java.awt.Dimension(anchoVista, altoVista));
        panelVista.setLayout(new java.awt.FlowLayout());
        this.panelVista.repaint();
    }

    /**
     * Opens a non-modal window whose panel is the full page size inside a scroll pane; the window
     * itself is capped at 798x540, so large pages scroll.
     */
    public void mostrarVistaPrevia(boolean porClick) {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) ventana, "La versión de evaluación no imprime este documento.");
            return;
        }
        javax.swing.JDialog vista = new javax.swing.JDialog(ventana, "Preview impresión.", false);
        javax.swing.JScrollPane scroll = new javax.swing.JScrollPane();
        vista.add(scroll);
        vista.setSize(Math.min(formato.anchoPagina + 31, 798), Math.min(formato.altoPagina + 31, 540));
        PagePanel3 panel = new PagePanel3(this, vista, false, porClick);
        panel.setPreferredSize(new java.awt.Dimension(formato.anchoPagina, formato.altoPagina));
        scroll.setViewportView(panel);
        scroll.getVerticalScrollBar().setUnitIncrement(20);
        UtilI.showWindow((Window) vista);
        vista.repaint();
    }

    public int contarPaginas() {
        return paginas.size();
    }

    /**
     * Entry point for a new intake: resets to the first page, reloads the format so edits to it
     * appear, then rebuilds the pages; failures are shown to the user, not thrown.
     */
    public void cargarIngreso(facturacion.ent.IngresoEquipo ingreso) {
        this.ingreso = ingreso;
        paginaActual = 0;
        try {
            formato = facturacion.app.AppContext.CatalogService.cargarFormato(facturacion.app.AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(ventana, e);
        }
        formato.initialize();
        try {
            cargarDatos();
        } catch (Exception e) {
            UtilI.showError(ventana, e);
        }
    }

    /**
     * The lookups run first because armarEncabezado reads nombreCliente, equipo, marca, modelo,
     * estado and tecnico while building the blocks.
     */
    public void cargarDatos() throws Exception {
        nombreCliente = facturacion.app.AppContext.DataAccess.getClientName(facturacion.app.AppContext.Session, ingreso.clientId);
        equipo = facturacion.app.AppContext.DataAccess.getEquipment(facturacion.app.AppContext.Session, ingreso.equipoId);
        marca = facturacion.app.AppContext.DataAccess.nombreMarca(facturacion.app.AppContext.Session, equipo.marcaId);
        modelo = facturacion.app.AppContext.DataAccess.getModelName(facturacion.app.AppContext.Session, equipo.modeloId);
        estado = facturacion.app.AppContext.DataAccess.nombreEstado(facturacion.app.AppContext.Session, ingreso.estadoId);
        tecnico = "";
        // Only ids above 1 are looked up; otherwise the technician row prints blank.
        if (ingreso.tecnicoId > 1) {
            tecnico = facturacion.app.AppContext.DataAccess.nombreTecnico(facturacion.app.AppContext.Session, ingreso.tecnicoId);
        }
        java.util.Vector bloques = new java.util.Vector();
        armarEncabezado(bloques);
        // The paginator receives the blocks, the top margin and the page height left below that
        // margin.
        paginador = new reutil.ManejadorSeccionesDoc(bloques, margenSuperior, (formato.altoPagina - margenSuperior));
        paginas = paginador.getNItemsPorPagina();
        // Refreshes the embedded preview, if any, so it shows the new pages.
        if (panelVista != null) {
            panelVista.repaint();
        }
    }

    /**
     * Sends the document to the printer at the format's page size, with scaling when escalado is
     * 1; returns true only if that call completes without an exception.
     */
    public boolean mostrarFormulario() {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) ventana, "La versión de evaluación no imprime este documento.");
            return false;
        }
        try {
            reutil.Imprimidor.imprime(ventana, "Ingreso de Equipo " + ingreso.number, this, formato.anchoPagina, formato.altoPagina, formato.escalado == 1, null);
        } catch (Exception e) {
            UtilI.showError(ventana, e);
            return false;
        }
        return true;
    }

    public int print(java.awt.Graphics g, java.awt.print.PageFormat pf, int numeroPagina) throws java.awt.print.PrinterException {
        // Page indices start at 0: with 2 pages, index 2 gives 3 > 2 and ends the job.
        if (numeroPagina + 1 > contarPaginas()) {
            return NO_SUCH_PAGE;
        }
        java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
        int anchoHoja = formato.anchoPagina;
        int altoHoja = formato.altoPagina;
        // The paper is set to exactly the format's size with the whole sheet imageable, so the
        // drawing is not shifted by printer-default margins.
        java.awt.print.Paper p = new java.awt.print.Paper();
        p.setSize(anchoHoja * 1d, altoHoja * 1d);
        p.setImageableArea(0, 0, anchoHoja * 1d, altoHoja * 1d);
        pf.setPaper(p);
        // The format's offsets move the whole page before clipping; the clip then limits drawing
        // to one page-sized area from the shifted origin.
        g2.translate(formato.desplazamientoX, formato.desplazamientoY);
        g2.setClip(0, 0, anchoHoja, altoHoja);
        dibujarPagina(g2, numeroPagina);
        return PAGE_EXISTS;
    }

    /**
     * Builds the complete block list in page order: the title text, the two-column data section,
     * the movement history and the footer.
     */
    private void armarEncabezado(java.util.Vector bloques) {
        reutil.SeccionDocTitulo textoSuperior = new reutil.SeccionDocTitulo(margen, formato.anchoPagina - margen);
        textoSuperior.setFuenteArriba(new java.awt.Font(formato.fuente, formato.cursiva == 1 ? java.awt.Font.ITALIC : java.awt.Font.PLAIN, formato.tamanoFuente));
        textoSuperior.setIncArriba(formato.interlineado);
        textoSuperior.setPadding(formato.margenIzquierdoTexto, formato.margenSuperiorTexto);
        textoSuperior.setTextoCentrado(formato.alineacion == Util.CENTRO);
        textoSuperior.setTextoConTitulo(formato.negrita == 1);
        // The logo is drawn only when one is loaded and the format enables it.
        if (facturacion.ent.DocumentTypes.logo != null && formato.mostrarLogo == 1) {
            textoSuperior.setLogo(ventana, facturacion.ent.DocumentTypes.logo);
        }
        textoSuperior.setUnderline(formato.subrayado == 1);
        bloques.add(textoSuperior);
        reutil.SeccionDocAgrupH seccion = new reutil.SeccionDocAgrupH(margen, formato.anchoPagina - margen);
        reutil.Informe datosCliente = new reutil.Informe();
        datosCliente.inicializarColumnas(2);
        datosCliente.setNegritaCol(1, true);
        // The client row appears only when either permission check passes; the other rows always
        // appear.
        if (reutil.Permiso.ok(1402) || reutil.Permiso.ok(1403)) {
            datosCliente.agregarComoFila(new Object[] { "Cliente", nombreCliente });
        }
        datosCliente.agregarComoFila(new Object[] { "N° Serie Equipo", equipo.numeroSerie });
        datosCliente.agregarComoFila(new Object[] { "Marca", marca });
        datosCliente.agregarComoFila(new Object[] { "Modelo", modelo });
        datosCliente.agregarComoFila(new Object[] { "Técnico", tecnico });
        datosCliente.agregarComoFila(new Object[] { "Estado", estado });
        // Splits the usable width 56/44 between the two tables: with margen 50 and page width 600,
        // (50*44 + 550*56)/100 = 330.
        int anchoIzq = (margen * 44 + (formato.anchoPagina - margen) * 56) / 100;
        reutil.TablaDoc tablaIzq = new reutil.TablaDoc(datosCliente);
        // The left table ends 3 units before the split and the right one starts 3 units after it,
        // leaving a gap; each is divided into 40/60 and 49/51 columns.
        tablaIzq.setPosis(Util.splitColumns(margen, anchoIzq - 3, new int[] { 40, 60 }));
        tablaIzq.setFuenteDetalles(new java.awt.Font(formato.fuente, java.awt.Font.PLAIN, 10));
        tablaIzq.incY = 13;
        // Underlines both cells of the first row of each table.
        tablaIzq.agregarCeldaSubrayada(0, 0);
        tablaIzq.agregarCeldaSubrayada(0, 1);
        reutil.SeccionDocTabla celdaIzq = new reutil.SeccionDocTabla(margen, anchoIzq);
        celdaIzq.setFonts(null, new java.awt.Font(formato.fuente, java.awt.Font.PLAIN, 10));
        celdaIzq.setTabla(tablaIzq);
        seccion.agregarSeccion(celdaIzq);
        reutil.Informe datosIngreso = new reutil.Informe();
        datosIngreso.inicializarColumnas(2);
        datosIngreso.setNegritaCol(1, true);
        datosIngreso.setAlignCol(1, Util.DERECHA);
        // An intake number of 0 prints as an empty value.
        String numero = "";
        if (ingreso.number != 0) {
            numero = "" + ingreso.number;
        }
        datosIngreso.agregarComoFila(new Object[] { "N° Ingreso", numero });
        datosIngreso.agregarComoFila(new Object[] { "Fecha Recepción", ingreso.fechaRecepcion.toString() });
        // Receipt and delivery document rows are added only when their folio is nonzero.
        if (ingreso.folioRecepcion != 0) {
            datosIngreso.agregarComoFila(new Object[] { "Doc. recepción", facturacion.ent.DocumentTypes.nombre(ingreso.tipoRecepcion) + " " + ingreso.folioRecepcion });
        }
        if (ingreso.folioEntrega != 0) {
            datosIngreso.agregarComoFila(new Object[] { "Doc. entrega", facturacion.ent.DocumentTypes.nombre(ingreso.tipoEntrega) + " " + ingreso.folioEntrega });
        }
        reutil.TablaDoc tablaDer = new reutil.TablaDoc(datosIngreso);
        tablaDer.setPosis(Util.splitColumns((anchoIzq + 3), formato.anchoPagina - margen, new int[] { 49, 51 }));
        tablaDer.setFuenteDetalles(new java.awt.Font(formato.fuente, java.awt.Font.PLAIN, 10));
        tablaDer.incY = 13;
        tablaDer.agregarCeldaSubrayada(0, 0);
        tablaDer.agregarCeldaSubrayada(0, 1);
        reutil.SeccionDocTabla celdaDer = new reutil.SeccionDocTabla(anchoIzq + 3, formato.anchoPagina - margen);
        celdaDer.setFonts(null, new java.awt.Font(formato.fuente, java.awt.Font.PLAIN, 10));
        celdaDer.setTabla(tablaDer);
        seccion.agregarSeccion(celdaDer);
        bloques.add(seccion);
        armarHistorial(bloques);
        reutil.SeccionDocPiePagina pie = new reutil.SeccionDocPiePagina(margen, formato.anchoPagina - margen);
        pie.setFuente(new java.awt.Font(formato.fuente, java.awt.Font.PLAIN, 9));
        // The format chooses between its own footer text and the default one.
        if (formato.usarTextoPie == 1) pie.setTextoAlPie(formato.textoPie); else pie.setTextoAlPie(formato.textoPieDefecto);
        bloques.add(pie);
    }

    /**
     * Builds the movement table as one full-width block.
     */
    private void armarHistorial(java.util.Vector bloques) {
        reutil.SeccionDocTabla celda = new reutil.SeccionDocTabla(margen, formato.anchoPagina - margen);
        celda.setElastica(!soloResumen);
        celda.setFonts(new java.awt.Font(formato.fuente, java.awt.Font.BOLD, 10), new java.awt.Font(formato.fuente, java.awt.Font.PLAIN, 9));
        reutil.Informe detalle = new reutil.Informe();
        // One row per movement: date, comment and the state's name looked up by id.
        for (int i = 0; i < ingreso.movimientos.size(); i++) {
            facturacion.ent.Movimiento mov = (facturacion.ent.Movimiento) ingreso.movimientos.get(i);
            java.util.Vector fila = new java.util.Vector();
            fila.add(mov.date.toString());
            fila.add(mov.comment);
            String estado;
            try {
                estado = facturacion.app.AppContext.DataAccess.nombreEstado(facturacion.app.AppContext.Session, mov.estadoId);
            } catch (Exception e) {
                UtilI.showError(ventana, e);
                return;
            }
            fila.add(estado);
            detalle.agregarFila(fila);
        }
        String[] titulos = {"Fecha", "Comentario", "Estado"};
        detalle.setTitulosColumnas(titulos);
        detalle.setNegritaCol(1, true);
        detalle.setNegritaCol(2, true);
        // Non-comment widths are converted by Units.convertir in the loop below; the comment
        // column's 1 is only a placeholder that gets replaced.
        detalle.setAnchosCol(new int[] {20, 1, 35});
        detalle.setAlignsCol(new int[] {Util.CENTRO, Util.IZQUIERDA, Util.IZQUIERDA});
        // la columna de comentario ocupa el ancho que dejan libre las demás
        int totalCampos = 0;
        int indiceTexto = 0;
        for (int i = 0; i < detalle.getNCols(); i++) {
            if (detalle.getPC(i).titulo.equals("Comentario")) {
                indiceTexto = i;
                continue;
            }
            int ancho = facturacion.ent.Units.convertir(detalle.getPC(i).ancho);
            detalle.setAnchoCol(i, ancho);
            totalCampos += ancho;
        }
        // The comment column gets the rest of the cell: for a 500-wide cell with converted widths
        // 80 and 140, it gets 280.
        detalle.setAnchoCol(indiceTexto, celda.finX - celda.iniX - totalCampos);
        detalle.getPC(indiceTexto).multiLinea = formato.ajustarTexto == 1;
        // The column is removed after the widths are set, so the remaining columns keep their
        // converted widths.
        if (soloResumen) {
            detalle.eliminarColumna(indiceTexto, true);
        }
        reutil.TablaDoc tabla = new reutil.TablaDoc(detalle);
        tabla.calcPosis(celda.iniX);
        tabla.incY = 11;
        // With no movements the row step is 0, so the empty table takes no extra height.
        if (ingreso.movimientos.size() == 0) {
            tabla.incY = 0;
        }
        celda.setTabla(tabla);
        bloques.add(celda);
    }

    /**
     * Drawing shared by printing, PDF export and the preview panels; the color is reset first
     * because the caller's Graphics may hold another one.
     */
    final void dibujarPagina(java.awt.Graphics2D g2, int numeroPagina) {
        g2.setColor(java.awt.Color.black);
        paginador.dibujar(g2, margenSuperior, numeroPagina);
    }

    /**
     * Writes every page to a PDF of the format's size using iText.
     */
    public void exportarPdf(String archivo) throws Exception {
        com.lowagie.text.Document doc = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(formato.anchoPagina, formato.altoPagina));
        java.io.FileOutputStream salida = new java.io.FileOutputStream(archivo);
        try {
            com.lowagie.text.pdf.PdfWriter writer = com.lowagie.text.pdf.PdfWriter.getInstance(doc, salida);
            doc.open();
            com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();
            int numeroPaginas = contarPaginas();
            for (int pagina = 0; pagina < numeroPaginas; pagina++) {
                // The document opens with a first page already, so a new one is added only before
                // the second page onward.
                if (pagina != 0) {
                    doc.newPage();
                }
                // Each page is drawn through Java2D onto a page-sized template, which is then
                // placed at the page origin.
                com.lowagie.text.pdf.PdfTemplate tp = cb.createTemplate(formato.anchoPagina, formato.altoPagina);
                java.awt.Graphics2D g2 = tp.createGraphics(formato.anchoPagina, formato.altoPagina, new com.lowagie.text.pdf.DefaultFontMapper());
                dibujarPagina(g2, pagina);
                g2.dispose();
                cb.addTemplate(tp, 0f, 0f);
            }
            doc.close();
        } finally {
            salida.close();
        }
    }
}

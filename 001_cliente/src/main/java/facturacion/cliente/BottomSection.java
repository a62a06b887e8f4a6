/*
 * Builds and draws the bottom block of a printed electronic tax document. That block holds a
 * two-column totals table set against the right margin, an optional logo, the electronic stamp
 * caption with the issuer's resolution, a preview marker and, on copies, a CEDIBLE marking with a
 * receipt acknowledgement box. init reads the document held by the ElectronicPrinter, fills a
 * reutil.Informe row by row and wraps it in section objects stored in body. getAlto builds body on
 * its first call and returns the larger of the table height and a fixed minimum. dibujar paints
 * everything from a given top using body, so body must exist before dibujar runs.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.Vector;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.Product2;
import facturacion.ent.TaxLine2;
import reutil.Util;
import reutil.UtilI;

/**
 * Layout section for the foot of the document. The value returned by getParam must be a Boolean,
 * because both dibujar and getAlto cast it and unbox it, so null or any other type fails at that
 * point.
 */
class BottomSection extends reutil.SeccionDocLibre {
    /**
     * When true, init gives the totals table only an outer box. It starts false and nothing in
     * this class sets it.
     */
    boolean borderEnabled = false;
    /**
     * Horizontal offset of aPixeles(64). dibujar centres the stamp caption and the preview marker
     * against it together with its 20-unit start.
     */
    int leftMargin;
    /**
     * Set to aPixeles(27). dibujar lifts the preview marker by half of this above the stamp line.
     */
    int bottomMargin;
    /**
     * Totals group built by init. dibujar uses it without building it, so getAlto or init must run
     * first or dibujar fails on null.
     */
    reutil.SeccionDocAgrupH body;
    /**
     * Printer that owns this section. It supplies the document, its settings and the page margins
     * read throughout.
     */
    final ElectronicPrinter report;

    BottomSection(ElectronicPrinter report, Object dataSource) {
        super(dataSource);
        this.report = report;
        leftMargin = report.settings.aPixeles(64);
        bottomMargin = report.settings.aPixeles(27);
    }

    /**
     * Builds the totals table in display order: an optional breakdown of settlement or adjustment
     * lines, then exempt, net and IVA, then extra taxes, and finally the total. Each row pairs a
     * label ending in the currency symbol with an amount converted and formatted for that
     * currency.
     */
    public void init() {
        int buscHastaDetalle;
        long iVAEspecie;
        long iVACom;
        System.out.println("init SecAbajo");
        reutil.Informe tabla3 = new reutil.Informe();
        tabla3.inicializarColumnas(2);
        tabla3.setAlignCol(0, Util.DERECHA);
        tabla3.setTipoCol(0, reutil.Informe.COL_TEXTO); tabla3.setTipoCol(1, reutil.Informe.COL_TEXTO);
        // The breakdown block appears only when the document has a nonzero discount total, a
        // nonzero surcharge total or adjustment lines. Otherwise the table starts at the exempt or
        // net row.
        if (this.report.documento.totals.discountTotal.compareTo(BigDecimal.ZERO) != 0 || this.report.documento.totals.surchargeTotal.compareTo(BigDecimal.ZERO) != 0 || this.report.documento.hasAdjustments()) {
            if (this.report.documento.isSettlement()) {
                // Species rows are written only for document types that do not show line
                // descriptions.
                if (!facturacion.ent.DocumentTypes.showsLineDescriptions(this.report.documento.documentType)) {
                    // A nonzero species IVA gives a net row plus an IVA row, and a zero one gives
                    // a single exempt row. In both cases a species total row follows.
                    long iVAEspecie2 = this.report.documento.totals.speciesIva(this.report.documento.lines, this.report.documento.ivaMode);
                    if (iVAEspecie2 != 0) {
                        Object[] fila = {"Neto Especies" + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(this.report.documento.subtotal(), this.report.documento.currency))};
                        tabla3.agregarComoFila(fila);
                        Object[] fila2 = {"IVA Especies" + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(new BigDecimal(iVAEspecie2), this.report.documento.currency))};
                        tabla3.agregarComoFila(fila2);
                        iVAEspecie = iVAEspecie2;
                    } else {
                        Object[] fila3 = {"Exento Especies" + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(this.report.documento.subtotal(), this.report.documento.currency))};
                        tabla3.agregarComoFila(fila3);
                        iVAEspecie = iVAEspecie2;
                    }
                    // The total adds the subtotal truncated to a long and the species IVA: a
                    // subtotal of 10000 and an IVA of 1900 give 11900. In the exempt branch the
                    // IVA is 0, so the total equals the truncated subtotal.
                    Object[] fila4 = {"Total Especies" + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(new BigDecimal(this.report.documento.subtotal().longValue() + iVAEspecie), this.report.documento.currency))};
                    tabla3.agregarComoFila(fila4);
                }
                // Each commission line yields two rows, its label and an IVA row. The IVA row is
                // written even when the line's tax type code is not 0, and it then shows 0.
                Vector<DocumentLine> lineasIVA = this.report.documento.commissionLines();
                for (int i = 0; i < lineasIVA.size(); i++) {
                    DocumentLine linea = lineasIVA.get(i);
                    String porciva = "";
                    // A nonzero percentage is shown with no decimals in front of the label, so 10
                    // gives "10% ".
                    if (linea.percentage.compareTo(BigDecimal.ZERO) != 0) {
                        porciva = Util.getCifraConPuntos(linea.percentage, 0) + "% ";
                    }
                    long iVACom2 = 0;
                    if (linea.taxType.code == 0) {
                        iVACom2 = Util.percentOf(linea.amount, this.report.documento.totals.taxRate);
                    }
                    // Types that show descriptions use the line's own text, and the rest use a
                    // fixed commission label.
                    if (facturacion.ent.DocumentTypes.showsLineDescriptions(this.report.documento.documentType)) {
                        Object[] fila5 = {porciva + linea.description + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(linea.amount, this.report.documento.currency))};
                        tabla3.agregarComoFila(fila5);
                        iVACom = iVACom2;
                    } else {
                        Object[] fila6 = {porciva + "Comisión Martillo" + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(linea.amount, this.report.documento.currency))};
                        tabla3.agregarComoFila(fila6);
                        iVACom = iVACom2;
                    }
                    Object[] fila7 = {"IVA Comisión" + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(new BigDecimal(iVACom), this.report.documento.currency))};
                    tabla3.agregarComoFila(fila7);
                }
                long iVAConIndirecto = 0;
                // Kind 3 lines not in display mode 1 are listed here. Their label row is written
                // only when the percentage is zero, while the IVA row follows whenever the tax
                // type code is 0. That IVA is computed from the line amount and the document tax
                // rate.
                for (int i2 = 0; i2 < this.report.documento.lines.size(); i2++) {
                    DocumentLine linea2 = (DocumentLine) this.report.documento.lines.get(i2);
                    if (linea2.lineKind == 3 && linea2.displayMode != 1) {
                        if (linea2.percentage.compareTo(BigDecimal.ZERO) == 0) {
                            Object[] fila8 = {linea2.description + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(linea2.amount, this.report.documento.currency))};
                            tabla3.agregarComoFila(fila8);
                        }
                        if (linea2.taxType.code == 0) {
                            iVAConIndirecto = Util.percentOf(linea2.amount, this.report.documento.totals.taxRate);
                            Object[] fila9 = {"IVA " + linea2.description + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(new BigDecimal(iVAConIndirecto), this.report.documento.currency))};
                            tabla3.agregarComoFila(fila9);
                        }
                    }
                }
            } else {
                // Non-settlement documents start with the subtotal, then list adjustment lines
                // from last to first, skipping informative kinds.
                Object[] fila10 = {"SubTotal " + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(this.report.documento.subtotal(), this.report.documento.currency))};
                tabla3.agregarComoFila(fila10);
                Vector<DocumentLine> lineas = this.report.documento.adjustmentLines();
                for (int i3 = lineas.size() - 1; i3 >= 0; i3--) {
                    DocumentLine linea3 = lineas.get(i3);
                    if (Product2.isInformative(linea3.lineKind)) {
                        continue;
                    } else {
                        // The label starts as the description with the percentage appended when
                        // needed. The 20-character check below runs after that step, so the
                        // appended percentage counts toward the limit.
                        String msgnuevo = linea3.description;
                        if (linea3.percentage.compareTo(BigDecimal.ZERO) > 0) {
                            String porD = Util.getCifraConPuntos(Util.quitarCeros(linea3.percentage)) + "%";
                            // porDF is the same text with commas turned into dots, so the check
                            // below also matches a description that writes the percentage with a
                            // dot.
                            String porDF = porD.replace(",", ".");
                            // the percentage is only appended when the description does not already show it
                            boolean b = msgnuevo.indexOf(porD) != -1 || msgnuevo.indexOf(porDF) != -1;
                            if (!b) {
                                msgnuevo = msgnuevo + " " + porD;
                            }
                        }
                        // Over 20 characters, the label falls back to "Descuento" for kind 2 and
                        // to "Recargo" for any other kind, plus the percentage when it is nonzero.
                        // For example, "Descuento cliente frecuente 5%" has 30 characters and
                        // becomes "Descuento 5%".
                        if (msgnuevo.length() > 20) {
                            msgnuevo = linea3.lineKind == 2 ? "Descuento" : "Recargo";
                            if (linea3.percentage.compareTo(BigDecimal.ZERO) != 0) {
                                msgnuevo = msgnuevo + " " + Util.getCifraConPuntos(Util.quitarCeros(linea3.percentage)) + "%";
                            }
                        }
                        // The neto or exento suffix is added only when the document mixes net and
                        // exempt lines. It comes after the length check, so it can take the label
                        // past 20 characters.
                        if (this.report.documento.hasNetLines() && this.report.documento.hasExemptLines()) {
                            if (linea3.taxType.code == 0) {
                                msgnuevo = msgnuevo + " neto";
                            } else {
                                msgnuevo = msgnuevo + " exento";
                            }
                        }
                        String msgnuevo2 = msgnuevo + " " + Util.getSMoneda(this.report.documento.currency);
                        // The sign depends on the kind. Kind 1 shows the amount as it is, kind 2
                        // puts "-" in front of the formatted text, and any other kind negates the
                        // amount before formatting.
                        if (linea3.lineKind == 1) {
                            Object[] fila11 = {msgnuevo2, Util.getCifraConPuntos(Util.convert(linea3.amount, this.report.documento.currency))};
                            tabla3.agregarComoFila(fila11);
                        } else if (linea3.lineKind == 2) {
                            Object[] fila12 = {msgnuevo2, "-" + Util.getCifraConPuntos(Util.convert(linea3.amount, this.report.documento.currency))};
                            tabla3.agregarComoFila(fila12);
                        } else {
                            Object[] fila13 = {msgnuevo2, Util.getCifraConPuntos(Util.convert(linea3.amount.negate(), this.report.documento.currency))};
                            tabla3.agregarComoFila(fila13);
                        }
                        // Taxed kind 3 lines also get an IVA row, negated to match the negated
                        // amount above.
                        if (linea3.lineKind == 3 && linea3.taxType.code == 0) {
                            long iVAConIndirecto2 = Util.percentOf(linea3.amount, this.report.documento.totals.taxRate);
                            Object[] fila14 = {"IVA " + linea3.description + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(new BigDecimal(-iVAConIndirecto2), this.report.documento.currency))};
                            tabla3.agregarComoFila(fila14);
                        }
                    }
                }
            }
        }
        // The exempt row appears only when the exempt total is nonzero.
        if (this.report.documento.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
            Object[] fila15 = {"Exento " + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(this.report.documento.totals.exempt, this.report.documento.currency))};
            tabla3.agregarComoFila(fila15);
        }
        // Net and IVA rows are skipped for exempt types, and receipts show them only when ivaMode
        // is 0. The IVA label carries the rate with no decimals, for example "19% IVA".
        if (!facturacion.ent.DocumentTypes.isExemptType(this.report.documento.documentType) && (!facturacion.ent.DocumentTypes.isReceipt(this.report.documento.documentType) || this.report.documento.ivaMode == 0)) {
            Object[] fila16 = {"Neto " + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(this.report.documento.totals.net, this.report.documento.currency))};
            tabla3.agregarComoFila(fila16);
            Object[] fila17 = {Util.getCifraConPuntos(this.report.documento.totals.taxRate, 0) + "% IVA " + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(this.report.documento.totals.vat, this.report.documento.currency))};
            tabla3.agregarComoFila(fila17);
        }
        // Extra taxes are computed from the adjustment lines. Each one gives a named row, and when
        // its rate is positive it adds a base row plus a variable row if the variable part is
        // nonzero.
        Vector<TaxLine2> impuestos = TaxLine2.compute(this.report.documento.currency, this.report.documento.adjustmentLines(), this.report.documento.ivaMode, this.report.documento.totals.taxRate);
        for (int i4 = 0; i4 < impuestos.size(); i4++) {
            TaxLine2 tasaimpuesto = impuestos.get(i4);
            Object[] fila18 = {tasaimpuesto.name + " " + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(tasaimpuesto.amount, this.report.documento.currency))};
            tabla3.agregarComoFila(fila18);
            if (tasaimpuesto.rate.compareTo(BigDecimal.ZERO) > 0) {
                // The base is amount times baseRate divided by rate, rounded to a whole number
                // with rounding mode 4 (half up). For example, amount 1500, baseRate 10 and rate
                // 15 give a base of 1000 and a variable part of 500.
                BigDecimal base = tasaimpuesto.amount.multiply(tasaimpuesto.baseRate).divide(tasaimpuesto.rate, 0, 4);
                BigDecimal variable = tasaimpuesto.amount.subtract(base);
                Object[] fila19 = {"(base) " + Util.getSMoneda(this.report.documento.currency), "(" + Util.getCifraConPuntos(Util.convert(base, this.report.documento.currency)) + ")"};
                tabla3.agregarComoFila(fila19);
                if (variable.compareTo(BigDecimal.ZERO) != 0) {
                    Object[] fila20 = {"(variable) " + Util.getSMoneda(this.report.documento.currency), "(" + Util.getCifraConPuntos(Util.convert(variable, this.report.documento.currency)) + ")"};
                    tabla3.agregarComoFila(fila20);
                }
            }
        }
        // The total is always the last row, whatever came before it.
        Object[] fila21 = {"Total " + Util.getSMoneda(this.report.documento.currency), Util.getCifraConPuntos(Util.convert(this.report.documento.totals.total, this.report.documento.currency))};
        tabla3.agregarComoFila(fila21);
        // widest label of the first column
        int maxancho = 0;
        int x = 0;
        while (true) {
            buscHastaDetalle = maxancho;
            if (x >= tabla3.size()) {
                break;
            }
            // Labels are measured in the same plain size-9 font that the table is drawn with
            // below.
            int nuevoAncho = UtilI.textWidth(tabla3.get(x, 0) + "", new Font(this.report.settings.fuente, 0, 9));
            maxancho = nuevoAncho > buscHastaDetalle ? nuevoAncho : buscHastaDetalle;
            x++;
        }
        // The first column is 53 + 12 = 65 wide normally and 80 + 12 = 92 with largerReceipt.
        int anchoFirma = this.report.settings.largerReceipt == 0 ? 53 : 80;
        tabla3.setAnchoCol(0, anchoFirma + 12);
        // The amount column is aPixeles(26) wide. Both column widths plus 2 set how far left of
        // the right margin the table begins.
        tabla3.setAnchoCol(1, this.report.settings.aPixeles(26));
        tabla3.setAlignCol(0, Util.DERECHA);
        // The table spans from the right margin minus both column widths and 2 up to the right
        // margin, so it sits against the right edge. Without largerReceipt it starts 67 +
        // aPixeles(26) to the left of pageWidth - marginLeft.
        reutil.SeccionDocTabla celdaDetalleI = new reutil.SeccionDocTabla((this.report.settings.pageWidth - this.report.marginLeft) - (anchoFirma + 12 + this.report.settings.aPixeles(26) + 2), this.report.settings.pageWidth - this.report.marginLeft);
        celdaDetalleI.setFonts(null, new Font(this.report.settings.fuente, 0, 9));
        reutil.TablaDoc tablaTotal = new reutil.TablaDoc(tabla3);
        // calcPosis gets the same left edge as the section, so the column positions line up with
        // the section bounds.
        tablaTotal.calcPosis((this.report.settings.pageWidth - this.report.marginLeft) - (anchoFirma + 12 + this.report.settings.aPixeles(26) + 2));
        // Rows are drawn 12 apart.
        tablaTotal.incY = 12;
        celdaDetalleI.setTabla(tablaTotal);
        // A horizontal group spanning the full width between the margins holds the table section.
        // This group is what dibujar draws and what getAlto measures.
        reutil.SeccionDocAgrupH secMsgImpuestos = new reutil.SeccionDocAgrupH(this.report.marginLeft, this.report.settings.pageWidth - this.report.marginLeft);
        secMsgImpuestos.agregarSeccion(celdaDetalleI);
        if (this.borderEnabled) {
            tablaTotal.setEstiloRayas(reutil.TablaDoc.ESTILORAYAS_SOLO_RECUADRO);
        }
        this.body = secMsgImpuestos;
        System.out.println("fin secAbajo");
    }

    /**
     * Paints the bottom block starting at top: logo, stamp caption, preview marker, totals table
     * and, for copies, the CEDIBLE marking and the acknowledgement box. It uses body from init
     * without building it.
     */
    public void dibujar(reutil.GraficoTexto g2, int top) {
        int x;
        int x2;
        boolean isCopy = ((Boolean) getParam()).booleanValue();
        // The logo height is capped at settings.bottomImageMaxHeight, fitted within the page width
        // less both margins and 10, and centred. It pushes the table down by its height plus 8.
        // computeHeight reserves the capped height plus 8 for the same step, so change both
        // together.
        if (facturacion.ent.DocumentTypes.dteBottomLogo != null) {
            int alturaimagen = this.report.settings.bottomImageMaxHeight;
            if (facturacion.ent.DocumentTypes.dteBottomLogo.getHeight() < alturaimagen) {
                alturaimagen = facturacion.ent.DocumentTypes.dteBottomLogo.getHeight();
            }
            Dimension tamano = Util.getPorteImgParaRecuadro(facturacion.ent.DocumentTypes.dteBottomLogo, this.report.settings.pageWidth - (2 * this.report.marginLeft) - 10, alturaimagen);
            g2.drawImage(facturacion.ent.DocumentTypes.dteBottomLogo, (this.report.settings.pageWidth / 2) - (tamano.width / 2), top, tamano.width, tamano.height);
            top += tamano.height + 8;
        }
        g2.setColor(Color.black);
        // The stamp caption is centred at (2 * aPixeles(20) + leftMargin) / 2, which is
        // aPixeles(20) plus half of aPixeles(64). This position does not depend on top.
        int xInit = this.report.settings.aPixeles(20);
        int telegWidth = 0 + xInit;
        // The stamp text is anchored to the page bottom. yTimbre lies aPixeles(7) above the bottom
        // margin line, the caption is drawn 10 below that, and the resolution line sits
        // aPixeles(4) further down.
        int letraT = this.report.settings.pageHeight - this.report.marginBottom;
        int yTimbre = letraT - this.report.settings.aPixeles(7);
        String mensaje1 = "Timbre Electrónico SII";
        String timbre = "";
        // Receipts use the receipt resolution and AppContext.verificationSite, and other types use
        // the invoice resolution with a fixed site. When the resolution is null, the second line
        // stays empty and is still drawn.
        if (facturacion.ent.DocumentTypes.isReceipt(this.report.documento.documentType)) {
            if (facturacion.ent.DocumentTypes.issuer.receiptResolution != null) {
                timbre = "Res. " + facturacion.ent.DocumentTypes.issuer.receiptResolutionNumber + " del " + facturacion.ent.DocumentTypes.issuer.receiptResolution + " - Verifique documento en " + AppContext.verificationSite;
            }
        } else if (facturacion.ent.DocumentTypes.issuer.invoiceResolution != null) {
            timbre = "Res. " + facturacion.ent.DocumentTypes.issuer.invoiceResolutionNumber + " del " + facturacion.ent.DocumentTypes.issuer.invoiceResolution + " - Verifique documento en www.sii.cl";
        }
        Font font = new Font("Tahoma", 0, 7);
        g2.setFont(font);
        g2.drawString(mensaje1, ((telegWidth + telegWidth) + this.leftMargin) / 2 - (UtilI.textWidth(mensaje1, g2) / 2), yTimbre + 10);
        g2.drawString(timbre, ((telegWidth + telegWidth) + this.leftMargin) / 2 - (UtilI.textWidth(timbre, g2) / 2), yTimbre + 10 + this.report.settings.aPixeles(4));
        // Without stamp data, a red two-line "VISTA PREVIA" marker is drawn half the bottom margin
        // above the stamp line. The colour is set back to black afterwards.
        if (this.report.documento.datosBarra.length() == 0) {
            String texto2 = "VISTA";
            String texto3 = "PREVIA";
            g2.setColor(Color.red);
            Font fuenteOk = new Font("Tahoma", 0, 11);
            g2.setFont(fuenteOk);
            g2.drawString(texto2, ((telegWidth + telegWidth) + this.leftMargin) / 2 - (UtilI.textWidth(texto2, g2) / 2), yTimbre - (this.bottomMargin / 2));
            g2.drawString(texto3, ((telegWidth + telegWidth) + this.leftMargin) / 2 - (UtilI.textWidth(texto3, g2) / 2), (yTimbre - (this.bottomMargin / 2)) + 13);
        }
        g2.setColor(Color.black);
        if (isCopy && this.report.settings.largerReceipt == 1) {
            this.body.dibujar(g2, top, 0, 0);
        } else {
            this.body.dibujar(g2, top, 0, 0);
        }
        // Copies get the marking at aPixeles(145) for dispatch guides and at aPixeles(178)
        // otherwise. Its baseline is aPixeles(10) + 1 above the page bottom.
        if (isCopy) {
            g2.setColor(Color.black);
            Font fuenteNegrita = new Font("Tahoma", 1, 9);
            g2.setFont(fuenteNegrita);
            if (facturacion.ent.DocumentTypes.isDispatchGuide(this.report.documento.documentType)) {
                x = this.report.settings.aPixeles(145);
                x2 = this.report.settings.pageHeight;
                g2.drawString("CEDIBLE CON SU FACTURA", x, (x2 - this.report.settings.aPixeles(10)) - 1);
            } else {
                x = this.report.settings.aPixeles(178);
                x2 = this.report.settings.pageHeight;
                g2.drawString("CEDIBLE", x, (x2 - this.report.settings.aPixeles(10)) - 1);
            }
            // receipt acknowledgement box
            if (this.report.settings.largerReceipt == 1) {
                x = this.report.settings.aPixeles(87);
                // The box height is aPixeles(15) + aPixeles(8) + aPixeles(3) - 2. getAlto adds
                // this same sum plus aPixeles(1), so the two expressions must stay matched.
                int anchofirma = this.report.settings.aPixeles(15) + this.report.settings.aPixeles(8) + this.report.settings.aPixeles(3) - 2;
                // The box sits on the bottom margin line and runs from aPixeles(87) to pageWidth -
                // marginLeft, because x + xInit2 equals that right edge.
                int letraTfirma = (this.report.settings.pageHeight - this.report.marginBottom) - anchofirma;
                int posIniL = this.report.settings.aPixeles(89);
                int posIniC = this.report.settings.aPixeles(135);
                int posIniR = this.report.settings.aPixeles(164);
                int posIniL2 = this.report.settings.aPixeles(89);
                int posIniC2 = this.report.settings.aPixeles(135);
                // Text rows sit 5, 10 and 15 units below the box top. The fill-in lines end
                // aPixeles(2) short of the box's right edge.
                int letra2 = letraTfirma + this.report.settings.aPixeles(5);
                int letra3 = letraTfirma + this.report.settings.aPixeles(10);
                int letra4 = letraTfirma + this.report.settings.aPixeles(15);
                int xInit2 = (this.report.settings.pageWidth - this.report.marginLeft) - x;
                g2.drawRect(this.report.settings.aPixeles(87), letraTfirma, xInit2, anchofirma);
                Font normal = new Font("Tahoma", 0, 8);
                g2.setFont(normal);
                g2.drawString("NOMBRE :", posIniL, letra2);
                g2.drawString("FECHA :", posIniC, letra2);
                g2.drawString("FIRMA :", posIniR, letra2);
                g2.drawString("RUT :", posIniL2, letra3);
                g2.drawString("RECINTO :", posIniC2, letra3);
                g2.drawLine(posIniL + this.report.settings.aPixeles(14), letra2, posIniC - 6, letra2);
                g2.drawLine(posIniC + this.report.settings.aPixeles(12), letra2, posIniR - 6, letra2);
                int posIniR2 = posIniR + this.report.settings.aPixeles(12);
                g2.drawLine(posIniR2, letra2, (x + xInit2) - this.report.settings.aPixeles(2), letra2);
                g2.drawLine(posIniL2 + this.report.settings.aPixeles(8), letra3, posIniC2 - 6, letra3);
                int posIniC3 = posIniC2 + this.report.settings.aPixeles(15) - 1;
                g2.drawLine(posIniC3, letra3, (x + xInit2) - this.report.settings.aPixeles(2), letra3);
                Font acuse = new Font("Tahoma", 0, 6);
                g2.setFont(acuse);
                g2.drawString("El acuse de recibo que se declara en este acto, de acuerdo a lo dispuesto en la letra b)", posIniL, letra4);
                g2.drawString("del Art. 4° y la letra c) del Art. 5° de la Ley 19.983, acredita que la entrega de ", posIniL, letra4 + this.report.settings.aPixeles(4));
                g2.drawString("mercadería(s) o servicio(s) prestado(s) ha(n) sido recibido(s).", posIniL, letra4 + (this.report.settings.aPixeles(4) * 2));
            } else {
                // Without largerReceipt the box is drawn from top, in the same column as the totals area.
                // computeHeight adds no extra height for it.
                x = this.report.settings.aPixeles(89);
                // Labels start at aPixeles(89), and FECHA shares the RUT row at aPixeles(124).
                // Every fill-in line ends at x + aPixeles(66) - 10.
                x2 = this.report.settings.aPixeles(124);
                g2.setFont(new Font("Tahoma", 0, 8));
                g2.drawString("NOMBRE :", x, top + this.report.settings.aPixeles(5));
                g2.drawString("RUT :", x, top + this.report.settings.aPixeles(10));
                g2.drawString("FECHA :", x2, top + this.report.settings.aPixeles(10));
                g2.drawString("RECINTO :", x, top + this.report.settings.aPixeles(15));
                g2.drawString("FIRMA :", x, top + this.report.settings.aPixeles(21));
                g2.drawLine(x + this.report.settings.aPixeles(15), top + this.report.settings.aPixeles(5), (x + this.report.settings.aPixeles(66)) - 10, top + this.report.settings.aPixeles(5));
                g2.drawLine(x + this.report.settings.aPixeles(9), top + this.report.settings.aPixeles(10), x2 - 7, top + this.report.settings.aPixeles(10));
                g2.drawLine(x2 + this.report.settings.aPixeles(12), top + this.report.settings.aPixeles(10), (x + this.report.settings.aPixeles(66)) - 10, top + this.report.settings.aPixeles(10));
                g2.drawLine(x + this.report.settings.aPixeles(15) + 2, top + this.report.settings.aPixeles(15), (x + this.report.settings.aPixeles(66)) - 10, top + this.report.settings.aPixeles(15));
                g2.drawLine(x + this.report.settings.aPixeles(12), top + this.report.settings.aPixeles(21), (x + this.report.settings.aPixeles(66)) - 10, top + this.report.settings.aPixeles(21));
                // The box is a fixed aPixeles(66) wide and aPixeles(39) high from top. Its rows
                // sit at 5, 10, 15 and 21 units, and the four legal lines start at 26 and step by
                // 4. The last one lands at 38, inside the 39-unit height.
                g2.drawRect(this.report.settings.aPixeles(88) - 2, top, this.report.settings.aPixeles(66), this.report.settings.aPixeles(39));
                Font fuenteFirma = new Font("Tahoma", 0, 6);
                g2.setFont(fuenteFirma);
                int yAcuse = top + this.report.settings.aPixeles(21) + this.report.settings.aPixeles(5);
                g2.drawString("El acuse de recibo que se declara en este acto, de acuerdo a lo", x, yAcuse);
                g2.drawString("dispuesto en la letra b) del Art. 4° y la letra c) del Art. 5° de la", x, yAcuse + this.report.settings.aPixeles(4));
                g2.drawString("Ley 19.983, acredita que la entrega de mercadería(s) o servicio(s)", x, yAcuse + (this.report.settings.aPixeles(4) * 2));
                g2.drawString("prestado(s) ha(n) sido recibido(s).", x, yAcuse + (this.report.settings.aPixeles(4) * 3));
            }
        }
    }

    /**
     * Returns the section height as the larger of two values. One is the table height, plus the
     * acknowledgement box for largerReceipt copies. The other is a minimum of 90 + aPixeles(4),
     * plus the capped logo height and 8. The first call builds body, which also prepares it for
     * dibujar.
     */
    public int getAlto(reutil.GraficoTexto g2, int anchoUtil) {
        int i;
        System.out.println("getAlto parte timbre INI");
        if (this.body == null) {
            init();
        }
        boolean isCopy = ((Boolean) getParam()).booleanValue();
        int evaluado = this.body.getAlto(g2);
        int suma = this.report.settings.aPixeles(4);
        // This minimum reserves room for the stamp text drawn near the page bottom and grows when
        // a logo is present.
        int evaluado2 = 90 + suma;
        if (facturacion.ent.DocumentTypes.dteBottomLogo != null) {
            int alturaimagen = this.report.settings.bottomImageMaxHeight;
            if (facturacion.ent.DocumentTypes.dteBottomLogo.getHeight() < alturaimagen) {
                alturaimagen = facturacion.ent.DocumentTypes.dteBottomLogo.getHeight();
            }
            evaluado2 += alturaimagen + 8;
        }
        // Only largerReceipt copies draw the acknowledgement box below the table, so only they add its
        // height here.
        if (isCopy && this.report.settings.largerReceipt == 1) {
            evaluado += this.report.settings.aPixeles(15) + this.report.settings.aPixeles(8) + this.report.settings.aPixeles(3) - 2 + this.report.settings.aPixeles(1);
        }
        System.out.println("getAlto parte timbre FIN");
        // The result is the larger of the two heights, so a short table still leaves room for the
        // stamp area.
        if (evaluado > evaluado2) {
            i = evaluado;
        } else {
            i = evaluado2;
        }
        return i;
    }
}

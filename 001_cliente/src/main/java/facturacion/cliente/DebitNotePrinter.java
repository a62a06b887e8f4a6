/*
 * Renders a debit note (an Invoice) onto a fixed paper form whose field positions come from a
 * PageLayout2. One drawNote routine serves printer output, PDF export and the on-screen previews.
 * Construction loads the layout and printer setup and, when given a host panel, embeds a scaled
 * PrintPreviewPanel. drawNote reads note throughout, so setNote must come before any drawing.
 * confirmPrint prints through reutil.Imprimidor, print answers the Java print system, and
 * exportPdf draws into an iText template; the static loadDefaults and wrapDefaultLines wrap text
 * without an instance.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Dimension;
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

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.Invoice;
import facturacion.ent.PageLayout2;
import facturacion.ent.Product2;
import facturacion.ent.TaxLine2;
import reutil.Impresora;
import reutil.UtilFechas;
import reutil.Papel;
import reutil.GraficoTexto;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Prints at most one page. PrintPreviewPanel reads the package-visible fields layout, note,
 * pageSetup, scaledWidth and scaledHeight directly.
 */
public class DebitNotePrinter implements Printable {

    PageLayout2 layout;
    private JDialog dialog;
    private JPanel previewPanel;

    /**
     * Pixel size of the embedded preview after the page is fitted into the host panel.
     * PrintPreviewPanel scales by scaledWidth/paperWidth and maps mouse points back with the
     * inverse ratio. Both stay 0 when no host panel was given.
     */
    int scaledWidth;
    int scaledHeight;

    /**
     * Opens a non-modal dialog with a full-size, scrollable preview and returns its panel so the
     * caller can copy state into it. In the evaluation version it shows a message and returns null
     * instead.
     */
    public PrintPreviewPanel showPreview() {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage(dialog, "La versión de evaluación no imprime en notas de débito.");
            return null;
        }
        JDialog previewDialog = new JDialog(dialog, "Preview impresión.", false);
        JScrollPane scrollPane = new JScrollPane();
        previewDialog.add(scrollPane);

        // Adds 31 pixels to each paper dimension and caps the window at 700 by 540, e.g. a 600 by
        // 800 page gives a 631 by 540 dialog that scrolls vertically.
        previewDialog.setSize(Math.min(layout.paperWidth + 31, 700), Math.min(layout.paperHeight + 31, 540));
        PrintPreviewPanel preview = new PrintPreviewPanel(this, previewDialog, false);
        preview.setPreferredSize(new Dimension(layout.paperWidth, layout.paperHeight));
        scrollPane.setViewportView(preview);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        UtilI.showWindow(previewDialog);
        previewDialog.repaint();
        return preview;
    }

    /**
     * The note being rendered; null until setNote, and PrintPreviewPanel skips drawing while it is
     * null.
     */
    Invoice note;

    /**
     * Header text set on the branch wins. Otherwise it is looked up only when the layout prints a
     * header. If the lookup fails, the error is shown and headerText is cleared.
     */
    public void setNote(Invoice n) {
        note = n;
        if (note.branch.headerText.length() > 0) {
            headerText = note.branch.headerText;
        } else if (layout.headerX != 3000) {
            try {
                headerText = AppContext.CatalogService.findHeaderText(AppContext.Session,
                        note.branchId);
            } catch (Exception e) {
                headerText = "";
                UtilI.showError(dialog, e);
            }
        }
        // Only the embedded preview is repainted here; a full-size dialog opened by showPreview is
        // not.
        if (previewPanel != null) {
            previewPanel.repaint();
        }
    }
    /**
     * Encoded and drawn at headerX/headerY, and only when headerX is not 3000.
     */
    private String headerText = "";

    /**
     * Stores pageSetup_.clon() and builds textEncoder from the argument and layout.fontKey, so
     * layout must already be assigned, as initialize ensures.
     */
    public void setPageSetup(Impresora pageSetup_) throws Exception {
        pageSetup = pageSetup_.clon();
        textEncoder = InvoiceHelper.buildSummary(pageSetup_, layout.fontKey);
    }
    /**
     * Supplies the font name and size used for wrapping and the encode step applied to most text
     * before it is drawn.
     */
    private FontSpec textEncoder;
    Impresora pageSetup;

    public DebitNotePrinter(JDialog dialog_, JPanel previewPanel_) {
        initialize(dialog_, previewPanel_, null);
    }

    /**
     * A null pageLayout makes initialize load the layout from the catalog service.
     */
    public DebitNotePrinter(JDialog dialog_, JPanel previewPanel_,
            final PageLayout2 pageLayout) {
        initialize(dialog_, previewPanel_, pageLayout);
    }

    /**
     * In the evaluation version only a message is shown and setup continues; printing is refused
     * later by confirmPrint and showPreview. Errors while loading the layout or printer setup are
     * shown in the dialog, not thrown.
     */
    private void initialize(JDialog dialog_, JPanel previewPanel_,
            final PageLayout2 pageLayout) {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage(dialog_, "La versión de evaluación no imprime en este documento.");
        }

        this.dialog = dialog_;
        layout = pageLayout;
        try {
            if (layout == null) {
                layout = AppContext.CatalogService.getPageLayout(
                        AppContext.Session);
            }
            setPageSetup(DocumentTypes.getPrinter(DocumentTypes.DEBIT_NOTE));
        } catch (Exception e) {
            UtilI.showError(dialog_, e);
        }
        // prepare runs on every layout, passed in or loaded, before its paper dimensions are read
        // below.
        layout.prepare();
        if (previewPanel_ != null) {
            previewPanel = new PrintPreviewPanel(this, dialog_, true);
            previewPanel_.add(previewPanel, 0);

            // pack lays out the dialog so previewPanel has a real size to fit the page into; a
            // component that has not been laid out reports a zero size.
            dialog.pack();
            int windowWidth = previewPanel.getSize().width;
            int windowHeight = previewPanel.getSize().height;
            int paperWidth = layout.paperWidth;
            int paperHeight = layout.paperHeight;
            // fit the page into the panel keeping its aspect ratio
            if (windowHeight * paperWidth > paperHeight * windowWidth) {
                // The test is windowHeight/windowWidth > paperHeight/paperWidth, cross-multiplied,
                // meaning width is the limit. E.g. a 400 by 600 panel with 600 by 800 paper:
                // 360000 > 320000, so scaledWidth is 399 and scaledHeight is 800*399/600 = 532.
                scaledWidth = windowWidth - 1;
                scaledHeight = paperHeight * scaledWidth / paperWidth;
            } else {
                // Height is the limit here: a 400 by 300 panel with the same paper gives
                // scaledHeight 299 and scaledWidth 600*299/800 = 224.
                scaledHeight = windowHeight - 1;
                scaledWidth = paperWidth * scaledHeight / paperHeight;
            }

            previewPanel.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
            // FlowLayout honours the preferred size set just above, so the preview keeps the
            // page's proportions.
            previewPanel_.setLayout(new java.awt.FlowLayout());
            previewPanel.repaint();
        }
    }
    /**
     * Filled only by loadDefaults; wrapDefaultLines reads all three, so loadDefaults has to run
     * first.
     */
    private static PageLayout2 defaultLayout;
    private static FontSpec defaultEncoder;
    private static Font defaultFont;

    public static void loadDefaults() throws Exception {
        defaultLayout = AppContext.CatalogService.getPageLayout(
                AppContext.Session);
        defaultLayout.prepare();
        defaultEncoder = InvoiceHelper.buildSummary(DocumentTypes.getPrinter(DocumentTypes.DEBIT_NOTE),
                defaultLayout.fontKey);
        defaultFont = new Font(defaultEncoder.name, Font.PLAIN, defaultEncoder.size);
    }

    /**
     * Wraps text to the default layout's description column, whose width is descriptionRightX -
     * descriptionX, measured with the default debit-note printer setup.
     */
    public static Vector wrapDefaultLines(String text) {
        return UtilI.getLineas(defaultEncoder.encode(text),
                defaultFont, defaultLayout.descriptionRightX - defaultLayout.descriptionX,
                DocumentTypes.getPrinter(DocumentTypes.DEBIT_NOTE));
    }

    /**
     * Same wrapping as wrapDefaultLines, but with this instance's encoder font, layout and
     * pageSetup. The Font is rebuilt on every call.
     */
    public Vector wrapLines(String text) throws Exception {
        Font font = new Font(textEncoder.name, Font.PLAIN, textEncoder.size);
        return UtilI.getLineas(textEncoder.encode(text),
                font, layout.descriptionRightX - layout.descriptionX,
                pageSetup);
    }

    public boolean confirmPrint() {
        return confirmPrint(null);
    }

    /**
     * Returns true only when imprimeGT returns true and any direct rendering succeeds. The
     * evaluation version, a refusal or any error returns false; errors are shown in the dialog.
     */
    public boolean confirmPrint(String defPrinter) {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage(dialog, "La versión de evaluación no imprime en este documento.");
            return false;
        }
        try {
            Vector printers = AppContext.DataAccess.listPrinters(AppContext.Session);
            // An explicit printer name forces the last imprimeGT argument to true. Otherwise the
            // configured debit-note printer is used, and the flag is true only for type codes
            // listed in directPrintTypes.
            if (defPrinter != null) {
                if (!reutil.Imprimidor.imprimeGT("Nota de Débito", this,
                        printers, pageSetup, new Papel(layout.paperWidth,
                        layout.paperHeight), defPrinter, true)) {
                    return false;
                }
            } else if (!reutil.Imprimidor.imprimeGT("Nota de Débito", this,
                    printers, pageSetup, new Papel(layout.paperWidth,
                    layout.paperHeight), DocumentTypes.getPrinterName(DocumentTypes.DEBIT_NOTE),
                    DocumentTypes.directPrintTypes.contains(note.typeCode))) {
                return false;
            }
        } catch (Exception e) {
            UtilI.showError(dialog, e);
            return false;
        }

        // When modoDriver is 0, the page is drawn with a null Graphics into a fresh GraficoTexto,
        // and go is then called with the setup and paper height. drawNote itself calls go only
        // when it has a Graphics.
        if (pageSetup.modoDriver == 0) {
            GraficoTexto pageWriter = new GraficoTexto(pageSetup);
            drawNote(null, pageWriter);
            try {
                pageWriter.go(pageSetup, layout.paperHeight);
            } catch (Exception e) {
                UtilI.showError(dialog, e);
                return false;
            }
        }
        return true;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex)
            throws PrinterException {

        // Only page index 0 exists, so a note always prints as a single page.
        if (pageIndex > 0) {
            return Printable.NO_SUCH_PAGE;
        }

        Graphics2D g2d = (Graphics2D) g;

        int paperWidth = layout.paperWidth;  // points
        int paperHeight = layout.paperHeight; // points

        // The PageFormat's paper is replaced with one sized to the layout with no margins, so
        // layout coordinates land directly on the page.
        Paper paper = new Paper();
        paper.setSize(paperWidth * 1.0, paperHeight * 1.0);
        paper.setImageableArea(0d, 0d, paperWidth * 1.0,
                paperHeight * 1.0);
        pf.setPaper(paper);

        // ajusteX and ajusteY are scaled by 720/254 = 72/25.4, the points per millimetre, e.g. an
        // adjustment of 10 shifts the drawing by about 28 points. exportPdf and the previews apply
        // no such shift.
        g2d.translate(pageSetup.ajusteX * 720 / 254, pageSetup.ajusteY * 720 / 254);
        g2d.setClip(0, 0, paperWidth, paperHeight);
        drawNote(g2d, new GraficoTexto(pageSetup));
        return Printable.PAGE_EXISTS;
    }

    // a layout position of 3000 means the field is not printed
    final void drawNote(Graphics2D g, GraficoTexto pageWriter) {
        // g is null when called from confirmPrint. Text then only reaches pageWriter, the diagonal
        // lines drawn straight on g are skipped, and go is not called at the end.
        pageWriter.setGraphics(g);

        if (note.annotation != null) {
            pageWriter.drawString(note.annotation, layout.annotationX, layout.annotationY);
        }
        // Works on a copy, so the itemStyle 1 reordering below leaves the note's own line list as
        // it was.
        Vector tempLines = new Vector(note.getLines());
        if (layout.headerX != 3000) {
            pageWriter.drawString(textEncoder.encode(headerText), layout.headerX, layout.headerY);
        }
        pageWriter.drawString("" + note.date, layout.dateX, layout.dateY);
        pageWriter.drawString("" + note.reference, layout.referenceX, layout.referenceY);
        // The day, the month name (UtilFechas.meses indexed by mes), the last digit of the year,
        // the last two characters of the date's text and the full year each have their own slot,
        // so a form uses whichever it needs.
        pageWriter.drawString("" + note.date.dia, layout.dayX, layout.dayY);
        pageWriter.drawString(textEncoder.encode(UtilFechas.meses[note.date.mes]), layout.monthX, layout.monthY);
        pageWriter.drawString("" + (note.date.año % 10), layout.yearDigitX, layout.yearDigitY);
        String yrStr = "" + note.date;
        pageWriter.drawString(yrStr.substring(yrStr.length() - 2), layout.shortYearX, layout.shortYearY);
        pageWriter.drawString("" + note.date.año, layout.yearX, layout.yearY);

        pageWriter.drawString(textEncoder.encode(note.customer.name), layout.customerNameX, layout.customerNameY);
        pageWriter.drawString(textEncoder.encode(note.customer.taxId), layout.taxIdX, layout.taxIdY);
        // When the layout has no district slot, the district is appended to the address after a
        // comma.
        if (layout.districtX != 3000) {
            pageWriter.drawString(textEncoder.encode(note.customer.address), layout.addressX, layout.addressY);
            pageWriter.drawString(textEncoder.encode(note.customer.district), layout.districtX, layout.districtY);
        } else {
            pageWriter.drawString(textEncoder.encode(note.customer.address + ", " + note.customer.district), layout.addressX, layout.addressY);
        }
        pageWriter.drawString(textEncoder.encode(note.customer.city), layout.cityX, layout.cityY);
        pageWriter.drawString(textEncoder.encode(note.customer.businessLine), layout.businessLineX, layout.businessLineY);
        // With a phone, phone and mobile print in their own slots. Without one, the mobile goes to
        // its own slot if the layout has it, or else takes the phone slot.
        if (note.customer.phone.length() > 0) {
            pageWriter.drawString(note.customer.phone, layout.phoneX, layout.phoneY);
            pageWriter.drawString(note.customer.mobile, layout.mobileX, layout.mobileY);
        } else if (layout.mobileX != 3000) {
            pageWriter.drawString(note.customer.mobile, layout.mobileX, layout.mobileY);
        } else {
            pageWriter.drawString(note.customer.mobile, layout.phoneX, layout.phoneY);
        }
        pageWriter.drawString(note.customer.fax, layout.faxX, layout.faxY);
        pageWriter.drawString(textEncoder.encode(note.branch.extraText), layout.branchTextX, layout.branchTextY);
        pageWriter.drawString(note.paymentTerms, layout.paymentTermsX, layout.paymentTermsY);
        pageWriter.drawString(note.purchaseOrder, layout.purchaseOrderX, layout.purchaseOrderY);
        pageWriter.drawString(textEncoder.encode(note.salesperson), layout.salespersonX,
                layout.salespersonY);
        pageWriter.drawString(textEncoder.encode(note.dispatchGuide), layout.dispatchGuideX,
                layout.dispatchGuideY);
        pageWriter.drawString(textEncoder.encode(note.referenceText), layout.referenceTextX,
                layout.referenceTextY);

        // Only the last item line moves, and it ends up after every non-item line. That makes it
        // the final element, which the closing diagonal line below checks with i ==
        // tempLines.size() - 1.
        if (layout.itemStyle == 1) {
            // move the last regular item to the end of the list
            for (int i = tempLines.size() - 1; i >= 0; i--) {
                DocumentLine docLine = (DocumentLine) tempLines.get(i);
                if (Product2.isItem(docLine.lineType)) {
                    tempLines.removeElementAt(i);
                    tempLines.add(docLine);
                    break;
                }
            }
        }

        // lines2 is the printed row index, kept apart from i. A non-item line undoes the loop's
        // increment, and an item whose description wraps to n rows adds n - 1 more, e.g. items
        // wrapping to 2 rows and 1 row start on rows 0 and 2.
        int lines2 = 0;
        for (int i = 0; i < tempLines.size(); i++, lines2++) {
            int curY = lineY(lines2);
            DocumentLine docLine = (DocumentLine) tempLines.get(i);
            if (!Product2.isItem(docLine.lineType)) {
                lines2--;
                continue;
            }

            // (i + 1) counts positions in tempLines, non-item lines included.
            pageWriter.drawString((i + 1) + ".-", layout.itemNumberX, curY);
            pageWriter.drawString(docLine.code, layout.itemCodeX, curY);
            pageWriter.drawString(docLine.unit, layout.itemUnitX, curY);
            String cant = "";
            // Quantities below 10 get a 0 in front of the formatted, rounded value.
            if (docLine.quantity.compareTo(new BigDecimal("10")) < 0) {
                cant = "0" + Util.getCifraConPuntos(Util.round(docLine.quantity,
                        Informe.N_DEC_MIN_VISTOS_CANT));
            } else {
                cant = Util.getCifraConPuntos(Util.round(docLine.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
            }
            pageWriter.drawString(cant,
                    layout.quantityX, curY);
            String pu = Util.getCifraConPuntos(Util.round(docLine.unitPrice,
                    Informe.N_DEC_MIN_VISTOS_PREC));
            // By default the discount is the whole-number percentage with a minus sign.
            // discountMode 1 with a non-zero amount shows the rounded amount with trailing zeros
            // removed instead.
            String discount = "-" + Util.getCifraConPuntos(docLine.discountPercent, 0) + "%";
            if (docLine.discountMode == 1 && docLine.discountAmount.compareTo(
                    BigDecimal.ZERO) != 0) {
                discount = "-" + Util.getCifraConPuntos(Util.quitarCeros(Util.round(docLine.discountAmount,
                        Informe.N_DEC_MIN_VISTOS_PREC)));
            }
            // With no discount column and a non-zero discount, the discount text is appended to
            // the unit price in parentheses. With decimalMode 1, the last two characters of the
            // price are cut off first.
            if (layout.discountRightX == 3000
                    && docLine.discountAmount.compareTo(
                    BigDecimal.ZERO) != 0) {
                if (Util.decimalMode == 1) {
                    pu = pu.substring(0, pu.length() - 2);
                }
                pu += "(" + discount + ")";
            }
            // Amounts are right-aligned by subtracting their measured width from the column's
            // right edge. textWidth receives g, which may be null, together with pageSetup.
            pageWriter.drawString(pu, layout.unitPriceRightX
                    - UtilI.textWidth(pu, g, pageSetup), curY);
            // The discount is drawn for every item line, including lines with no discount and
            // layouts whose discountRightX is 3000.
            pageWriter.drawString(discount, layout.discountRightX
                    - UtilI.textWidth(discount, g, pageSetup), curY);

            Vector lines;
            try {
                // A wrapping failure shows the error and abandons the rest of the page, including
                // the closing go call.
                lines = wrapLines(textEncoder.encode(docLine.description));
            } catch (Exception e) {
                UtilI.showError(dialog, e);
                return;
            }
            for (int j = 0; j < lines.size(); j++) {
                pageWriter.drawString(textEncoder.encode((String) lines.get(j)),
                        layout.descriptionX, lineY(lines2 + j));
            }
            if (layout.itemStyle == 1 && g != null) {
                // fill runs of empty description lines with a diagonal line
                for (int j = 0; j < lines.size(); j++) {
                    if (((String) lines.get(j)).length() == 0) {
                        int start = j;
                        // j advances through the run here, so the outer loop resumes after it. The
                        // line runs from 2 below the row before the run (row -1 when the run
                        // starts the description) to the run's last row.
                        int end = j++;
                        while (j < lines.size() && ((String) lines.get(j)).length() == 0) {
                            end = j++;
                        }
                        g.drawLine(layout.descriptionX, 2 + lineY(lines2 + start - 1),
                                layout.descriptionRightX - 40, lineY(lines2 + end));
                    }
                }
                // For the final element, which is an item line under itemStyle 1, a line runs from
                // below its last description row down to itemsBottomY.
                if (i == tempLines.size() - 1) {
                    g.drawLine(layout.descriptionX, 2 + lineY(lines2 + lines.size() - 1),
                            layout.descriptionRightX - 40, layout.itemsBottomY);
                }
            }
            lines2 += lines.size() - 1;

            // The line total sits on the item's first row, curY, even when its description wraps.
            pageWriter.drawString(Util.getCifraConPuntos(docLine.total),
                    layout.lineTotalRightX - UtilI.textWidth(Util.getCifraConPuntos(docLine.total),
                    g, pageSetup), curY);
        }

        // Drawn at the exempt slots only when non-zero. If exemptAmountRightX is 3000, the block
        // after the tax rows repeats it inside the stacked totals.
        if (note.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
            pageWriter.drawString(textEncoder.encode("Total exento $"),
                    layout.exemptLabelRightX - UtilI.textWidth(textEncoder.encode("Total exento $"), g, pageSetup),
                    layout.exemptLabelY);
            pageWriter.drawString(Util.getCifraConPuntos(note.totals.exempt), layout.exemptAmountRightX
                    - UtilI.textWidth(Util.getCifraConPuntos(note.totals.exempt), g, pageSetup),
                    layout.exemptAmountY);
        }

        // The totals stack starts at totalsStartY and climbs upward, with each row subtracting
        // totalsLineSpacing, e.g. a start of 700 and spacing 12 give rows at 700, 688 and 676.
        // Taxes come first, then exempt, then the non-item lines, then the subtotal.
        int taxLabelX = layout.totalsLabelRightX;
        int taxX = layout.totalsAmountRightX;
        int taxY = layout.totalsStartY;
        // Taxes are computed from the reordered tempLines, the note's currency, whether prices
        // include IVA, and the tax rate.
        Vector docTaxes = TaxLine2.compute(note.currency, tempLines, note.pricesWithIva, note.totals.taxRate);
        for (int i = 0; i < docTaxes.size(); i++) {
            TaxLine2 docTax = (TaxLine2) docTaxes.get(i);
            pageWriter.drawString(textEncoder.encode(docTax.name) + " $", taxLabelX - UtilI.textWidth(textEncoder.encode(docTax.name) + " $", g, pageSetup), taxY);
            pageWriter.drawString(
                    Util.getCifraConPuntos(docTax.amount),
                    taxX - UtilI.textWidth(Util.getCifraConPuntos(docTax.amount), g, pageSetup), taxY);
            taxY -= layout.totalsLineSpacing;
        }
        if (note.totals.exempt.compareTo(BigDecimal.ZERO) != 0
                && layout.exemptAmountRightX == 3000) {
            pageWriter.drawString(textEncoder.encode("Total exento $"), taxLabelX - UtilI.textWidth(textEncoder.encode("Total exento $"), g, pageSetup), taxY);
            pageWriter.drawString(Util.getCifraConPuntos(note.totals.exempt), taxX - UtilI.textWidth(Util.getCifraConPuntos(note.totals.exempt), g, pageSetup), taxY);
            taxY -= layout.totalsLineSpacing;
        }

        if (note.notes.length() != 0) {
            pageWriter.drawString(textEncoder.encode(note.notes), layout.notesX,
                    layout.notesY);
        }

        // Non-item lines are listed from last to first. When the note mixes net and exempt lines,
        // each label says which, with taxClass id 0 meaning net. lineType 1 prints as a positive
        // amount; any other type prints with a leading minus.
        for (int i = tempLines.size() - 1; i >= 0; i--) {
            DocumentLine docLine = (DocumentLine) tempLines.get(i);
            if (Product2.isItem(docLine.lineType)) {
                continue;
            }
            String itemLeft = textEncoder.encode(docLine.description);
            if (note.hasNetLines() && note.hasExemptLines()) {
                if (docLine.taxClass.id == 0) {
                    itemLeft += " (neto)";
                } else {
                    itemLeft += " (exento)";
                }
            }
            itemLeft += " $";
            pageWriter.drawString(itemLeft, taxLabelX - UtilI.textWidth(itemLeft, g, pageSetup), taxY);
                if (docLine.lineType == 1) {
                    pageWriter.drawString(Util.getCifraConPuntos(docLine.total), taxX - UtilI.textWidth(Util.getCifraConPuntos(docLine.total), g, pageSetup), taxY);
                } else {
                    pageWriter.drawString("-" + Util.getCifraConPuntos(docLine.total), taxX - UtilI.textWidth("-" + Util.getCifraConPuntos(docLine.total), g, pageSetup), taxY);
                }
            taxY -= layout.totalsLineSpacing;
        }

        if (note.totals.hasSubtotal()) {
            String itemLeft = textEncoder.encode("SubTotal $");
            pageWriter.drawString(itemLeft, taxLabelX - UtilI.textWidth(itemLeft, g, pageSetup), taxY);
            pageWriter.drawString(Util.getCifraConPuntos(note.getSubtotal()), taxX - UtilI.textWidth(Util.getCifraConPuntos(note.getSubtotal()), g, pageSetup), taxY);
            taxY -= layout.totalsLineSpacing;
        }

        // Subtotal, net, tax, tax rate and total also go to their own fixed slots, independent of
        // the stack above.
        pageWriter.drawString(Util.getCifraConPuntos(note.getSubtotal()), layout.subtotalRightX - UtilI.textWidth(Util.getCifraConPuntos(note.getSubtotal()), g, pageSetup), layout.subtotalY);
        pageWriter.drawString(Util.getCifraConPuntos(note.totals.net), layout.netAmountRightX - UtilI.textWidth(Util.getCifraConPuntos(note.totals.net), g, pageSetup), layout.netAmountY);
        pageWriter.drawString(Util.getCifraConPuntos(note.totals.taxAmount), layout.taxAmountRightX - UtilI.textWidth(Util.getCifraConPuntos(note.totals.taxAmount), g, pageSetup), layout.taxAmountY);
        String taxRate = Util.getCifraConPuntos(note.totals.taxRate, 0) + "%";
        pageWriter.drawString(taxRate, layout.taxRateRightX
                - UtilI.textWidth(taxRate, g, pageSetup), layout.taxRateY);
        pageWriter.drawString(Util.getCifraConPuntos(note.totals.total), layout.totalRightX - UtilI.textWidth(Util.getCifraConPuntos(note.totals.total), g, pageSetup), layout.totalY);
        
        // longValue drops any fraction before the amount is spelled out. The encoded words get "
        // pesos" and ".-", and the "SON: " prefix is added after encoding.
        String totalEnPalabras = textEncoder.encode(Util.amountInWords(note.totals.total.longValue()) + " pesos") + ".-";
        if (layout.prefixAmountInWords == 1) {
            totalEnPalabras = "SON: " + totalEnPalabras;
        }

        if (layout.amountInWordsLine2X != 3000) {
            // split the amount in words over two lines at the last space that fits
            int i;
            boolean onLine = false;
            // Searches from the full length downward for the longest prefix that fits between
            // amountInWordsX and amountInWordsRightX. If the whole text fits, or only the empty
            // prefix does, the text is drawn on one line.
            for (i = totalEnPalabras.length(); i >= 0; i--) {
                String text = totalEnPalabras.substring(0, i);
                int width = UtilI.textWidth(text, g, pageSetup);
                int maxWidth = layout.amountInWordsRightX - layout.amountInWordsX;
                if (width > maxWidth) {
                    continue;
                }
                if (i == totalEnPalabras.length() || i == 0) {
                    pageWriter.drawString(totalEnPalabras, layout.amountInWordsX, layout.amountInWordsY);
                    onLine = true;
                }
                break;
            }
            // Otherwise i is the longest fitting length, and the cut moves back to the last space
            // at or before index i. E.g. if "SON: CIEN PE" fits, charAt(12) is S, so i walks back
            // to the space at 9, giving the lines "SON: CIEN" and "PESOS.-".
            if (!onLine) {
                while (i >= 0 && totalEnPalabras.charAt(i) != ' ') {
                    i--;
                }
                pageWriter.drawString(
                        totalEnPalabras.substring(0, i),
                        layout.amountInWordsX, layout.amountInWordsY);
                pageWriter.drawString(totalEnPalabras.substring(i + 1),
                        layout.amountInWordsLine2X, layout.amountInWordsLine2Y);
            }
        } else {
            pageWriter.drawString(totalEnPalabras, layout.amountInWordsX, layout.amountInWordsY);
        }

        // Output through pageWriter happens only with a Graphics; the null-Graphics path leaves go
        // to confirmPrint.
        if (g != null) {
            pageWriter.go(g);
        }
    }

    private int lineY(int line) {
        return layout.firstItemY + layout.itemLineSpacing
                .multiply(
                new BigDecimal(line)).intValue();
    }

    /**
     * Writes the page to a PDF sized to the paper. It draws through a Graphics2D on an iText
     * template and then places that template at the origin.
     */
    public void exportPdf(String filename) throws Exception {
        Document document = new Document(new Rectangle(layout.paperWidth, layout.paperHeight));
        PdfWriter writer = PdfWriter.getInstance(document,
                new FileOutputStream(filename));
        document.open();
        PdfContentByte cb = writer.getDirectContent();

        // The loop runs exactly once, so newPage is never reached and the PDF has one page.
        for (int i = 0; i < 1; i++) {
            if (i != 0) {
                document.newPage();
            }
            PdfTemplate tp = cb.createTemplate(layout.paperWidth, layout.paperHeight);
            // DefaultFontMapper maps the AWT fonts used by drawNote to PDF fonts.
            Graphics2D g2 = tp.createGraphics(layout.paperWidth, layout.paperHeight,
                    new DefaultFontMapper());

            drawNote(g2, new GraficoTexto(pageSetup));

            g2.dispose();
            cb.addTemplate(tp, 0.0F, 0.0F);
        }
        document.close();
    }
}

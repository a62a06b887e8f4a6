/*
 * Static helpers that the billing client's dialogs share. They load a stored document and hand it
 * to ElectronicPrinter for preview, print or PDF export. They turn a Vector of DocumentLine into
 * Informe rows and push those rows into a JTable with column widths that add up to 100. They route
 * a document-type code to the dialog that shows it, and they copy party, branch, warehouse and
 * address data into Supplier2, DocumentForm and ShippingInfo objects. Lookups go through
 * AppContext.DataAccess or AppContext.CatalogService with the shared AppContext.Session, and the
 * class keeps no state of its own.
 */
package facturacion.cliente;

import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTable;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DeliveryAddress;
import facturacion.ent.DocumentForm;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.Invoice;
import facturacion.ent.LineDetail;
import facturacion.ent.LineSplit;
import facturacion.ent.Mandante;
import facturacion.ent.Product2;
import facturacion.ent.ShippingInfo;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.PdfViewer;
import reutil.Region;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Has no fields and only static methods, so its methods may be called in any order; what they
 * share is the static AppContext.
 */
public class InvoiceHelper {

    /** Apertura de documento escogiendo el modo de impresión. */
    public static void openDocument(JDialog parent, CreditNote head,
                                     boolean hasCopy, boolean allPages)
            throws Exception
    {
        // The copy count is chosen in three steps: no copy gives mode 0, a copy gives 1, and the
        // global flags can raise 1 to 2 or 3. printTwoCopies is checked first and wins when both
        // flags are set. For example, hasCopy true with only printThreeCopies set gives 3, while
        // hasCopy false gives 0 whatever the flags say.
        int selection = hasCopy ? 1 : 0;
        if (selection > 0) {
            if (AppContext.printTwoCopies)
                selection = 2;
            else if (AppContext.printThreeCopies)
                selection = 3;
        }
        // allPages is passed on as openDocumentMode's showCopy argument.
        openDocumentMode(parent, head, selection, allPages);
    }

    /** Apertura de documento con modo de impresión explícito. */
    public static void openDocumentMode(JDialog parent, CreditNote head,
                                         int printMode, boolean showCopy)
            throws Exception
    {
        // The document is loaded afresh from storage on each call, so the preview shows the stored
        // version rather than any unsaved edits the caller holds.
        Invoice inv = AppContext.DataAccess.loadDocument(AppContext.Session, head);
        ElectronicPrinter preview = new ElectronicPrinter(parent, null, head.docType);
        preview.setDocument(inv);
        // A positive mode is passed through unchanged. Zero and any negative mode both reach
        // setPages as 0.
        if (printMode > 0)
            preview.setPages(printMode, showCopy);
        else
            preview.setPages(0, showCopy);
        // saveDefault runs only after the document and page mode are set on the printer, so it
        // acts on the configured preview.
        preview.saveDefault();
    }

    /** Exporta documento a PDF con nombre ({tipo}_{folio}__{sufijo}__rnd{n}.pdf). */
    public static void exportDocumentPdf(JDialog parent, CreditNote head,
                                          boolean selectMode, boolean showCopy)
            throws Exception
    {
        Invoice inv = AppContext.DataAccess.loadDocument(AppContext.Session, head);

        // The random suffix keeps repeated exports of the same folio from reusing one temp file
        // name.
        int rnd = Util.random(10000);
        String fname;
        // The suffix records the mode: "nyc" when both selectMode and showCopy hold, "n" for
        // selectMode alone, and "c" whenever selectMode is false, whatever showCopy says. For
        // example, folio 123 with selectMode true, showCopy false and rnd 42 ends in
        // "_123__n__rnd42.pdf".
        if (selectMode && showCopy) {
            fname = Util.getTempDir() + File.separator +
                    DocumentTypes.shortName(inv.docType) + "_" + inv.folio +
                    "__nyc__rnd" + rnd + ".pdf";
        } else if (selectMode) {
            fname = Util.getTempDir() + File.separator +
                    DocumentTypes.shortName(inv.docType) + "_" + inv.folio +
                    "__n__rnd" + rnd + ".pdf";
        } else {
            fname = Util.getTempDir() + File.separator +
                    DocumentTypes.shortName(inv.docType) + "_" + inv.folio +
                    "__c__rnd" + rnd + ".pdf";
        }

        ElectronicPrinter preview = new ElectronicPrinter(parent, null, head.docType);
        preview.setDocument(inv);
        // This page choice matches the suffix picked above: 1 for selectMode, otherwise 0, with
        // showCopy passed through either way.
        if (selectMode)
            preview.setPages(1, showCopy);
        else
            preview.setPages(0, showCopy);

        // The PDF must be written before the viewer opens, because the viewer is given this same
        // file name.
        ElectronicPrinter.writeSinglePdf(new File(fname), preview);

        // Separators are swapped to '>' so that a doubled separator, for example a temp dir ending
        // in one followed by File.separator, collapses to a single one before the characters are
        // swapped back. For example, "tmp//FAC_5.pdf" becomes "tmp/FAC_5.pdf".
        String fullName = new File(fname).getAbsolutePath()
            .replace(File.separatorChar, '>')
            .replace(">>", ">")
            .replace('>', File.separatorChar);
        // The path is wrapped in double quotes before it goes to PdfViewer.
        new PdfViewer(parent, false, "\"" + fullName + "\"");

        // Runs after the viewer is opened. It passes the client's e-mail, text made of the
        // document type's display name plus " No." and the folio, and an empty third argument.
        UtilI.composeEmail(inv.client.email,
            DocumentTypes.displayName(inv.docType) + " No." + inv.folio, "");
    }

    /**
     * True only for a non-empty line with no comma and no semicolon. For example, "abc" gives
     * true, while "a;b" and "" give false. A null argument throws NullPointerException.
     */
    public static boolean isPlainText(String ln) {
        return ln.length() > 0 &&
               ln.indexOf(",") == -1 &&
               ln.indexOf(";") == -1;
    }

    /** Una orden de compra que irá como referencia del documento (1 a 18 caracteres) requiere su fecha. */
    public static boolean requiereFechaOrden(String oc) {
        // Accepts lengths 1 to 18 inclusive. An empty string or a 19-character reference gives
        // false.
        return oc.length() > 0 && oc.length() <= 18;
    }

    public static void openEditor(JDialog parent, boolean flag, int wrkAr) {
        boolean isSup;
        try {
            // The catalog service decides between the two dialogs. If it throws, the error is
            // shown on parent and no dialog opens.
            isSup = AppContext.CatalogService.isSeller(AppContext.Session, wrkAr);
        } catch (Exception ex) {
            UtilI.showError(parent, ex);
            return;
        }

        // Both dialogs get the same flag and work-area id, with false as the last argument.
        if (isSup) {
            new SellerDialog(parent, flag, wrkAr, false);
        } else {
            new EmployeeDetailDialog(parent, flag, wrkAr, false);
        }
    }

    /** Carga tabla de ítems del documento con descuentos. */
    public static boolean loadItemTable(JDialog parent, JTable itemTabl,
                                         Invoice dte, boolean simplified)
    {
        // Six columns. Their widths below, 10+13+48+10+9+10, add up to 100.
        String[] colNames = {"Cantidad", "Código", "Ítem",
                              "Precio Unit.", "desc", "Total"};

        Informe report = new Informe(colNames);
        // Column 0 (quantity) is typed as text and column 3 as a price, and formatting is applied
        // to columns 0, 3, 4 and 5.
        report.setTipoCol(0, Informe.COL_TEXTO);
        report.setTipoCol(3, Informe.COL_PREC);
        report.formatearCifras(new int[]{0, 3, 4, 5});

        // A null document still gets the headers and widths, giving an empty table, and counts as
        // success.
        if (dte == null) {
            UtilI.fillTable(itemTabl,
                new int[]{10, 13, 48, 10, 9, 10}, report);
            return true;
        }

        Vector tblDat = dte.getLines();

        // The array is sized up front, one row for each line, and each row is filled in place.
        Object[][] miTabla = new Object[tblDat.size()][6];
        for (int j = 0; j < tblDat.size(); j++) {
            DocumentLine det = (DocumentLine) tblDat.get(j);

            // Only product-kind lines show a quantity and unit price. The unit price uses the
            // document's decimals. Other line types get blanks in both cells.
            if (Product2.isProductKind(det.lineType)) {
                miTabla[j][0] = det.quantity;
                miTabla[j][3] = Util.formatPrice(
                    det.unitPrice, dte.decimals, Informe.N_DEC_MIN_VISTOS_PREC);
            } else {
                miTabla[j][0] = miTabla[j][3] = "";
            }

            miTabla[j][1] = det.code;
            miTabla[j][2] = det.description;

            String cod, nmb;
            try {
                // The catalog is queried for every line here, whatever its productId. A failure
                // shows the error, leaves the table untouched and returns false.
                cod = AppContext.CatalogService.getProductCode(AppContext.Session, det.productId);
                nmb = AppContext.CatalogService.getProductName(AppContext.Session, det.productId);
            } catch (Exception ex) {
                UtilI.showError(parent, ex);
                return false;
            }

            // A "(*)" prefix marks a line whose stored code or description no longer matches the
            // current catalog. The stored text is still what is shown after the marker.
            if (!cod.equals(det.code))
                miTabla[j][1] = "(*)" + det.code;
            if (!nmb.equals(det.description))
                miTabla[j][2] = "(*)" + det.description;

            miTabla[j][4] = "";
            // A percentage discount takes precedence over an amount. For example, 15 percent shows
            // "-15%" with no decimals, while an amount uses the document's decimals. With both at
            // zero the cell stays empty.
            if (det.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                miTabla[j][4] = "-"
                    + Util.getCifraConPuntos(det.discountPercent, 0)
                    + "%";
            else if (det.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                miTabla[j][4] = "-"
                    + Util.formatPrice(
                        det.discountAmount, dte.decimals, Informe.N_DEC_MIN_VISTOS_PREC);

            // Line totals use the document's decimal count.
            miTabla[j][5] = Util.getCifraConPuntos(
                det.total, dte.decimals);
        }
        report.setDatos(miTabla);

        // The table is filled only after every row is built, so a catalog failure part-way leaves
        // the JTable as it was.
        UtilI.fillTable(itemTabl,
            new int[]{10, 13, 48, 10, 9, 10}, report);

        return true;
    }

    /** Carga tabla de detalle simple. */
    public static void loadDetailTable(JDialog parent, JTable dtlTabl,
                                        Vector ldeUsr, boolean simp)
    {
        // Uses Informe's minimum visible price decimals as the rounding and reads values from each
        // line itself, not from its splits.
        loadDetailTableRounded(parent, dtlTabl, ldeUsr, simp,
            reutil.Informe.N_DEC_MIN_VISTOS_PREC, false);
    }

    /** Carga tabla de detalle con decimales configurables. */
    public static void loadDetailTableRounded(JDialog parent, JTable dtlTabl,
                                               Vector ldeUsr, boolean simp,
                                               int rbru, boolean exItem)
    {
        // The rows are appended one by one, and the titles, column types and widths are applied
        // after the loop.
        Informe report = new Informe();
        for (int j = 0; ldeUsr != null && j < ldeUsr.size(); j++) { // null (nothing selected in a list): an empty table
            DocumentLine dte = (DocumentLine) ldeUsr.get(j);

            // Cells by index: 0 row number or adjustment label, 1 quantity, 2 code, 3 item, 4 unit
            // price or percent, 5 line discount, 6 total.
            Object[] aFila = new Object[7];
            aFila[0] = (j + 1) + ".-";
            // With exItem set, price and total come from the first LineSplit, so each such line
            // needs at least one split.
            if (Product2.isProductKind(dte.lineType)) {
                aFila[1] = dte.quantity;
                if (!exItem) {
                    aFila[4] = Util.formatPrice(
                        dte.unitPrice, rbru, Informe.N_DEC_MIN_VISTOS_PREC);
                    aFila[6] = Util.getCifraConPuntos(
                        dte.total, rbru);
                } else {
                    aFila[4] = Util.formatPrice(
                        ((LineSplit) dte.splits.get(0)).unitPrice,
                        rbru, Informe.N_DEC_MIN_VISTOS_PREC);
                    aFila[6] = Util.getCifraConPuntos(
                        ((LineSplit) dte.splits.get(0)).total,
                        rbru);
                }
            } else {
                // A non-product line has no quantity, and its price cell is reused for the
                // adjustment percentage.
                aFila[1] = "";
                aFila[4] = "";
                // Type 2 is labelled as a discount and type 1 as a surcharge. Tax type id 1
                // switches the label to "exento" in place of the row number. Any other non-product
                // type keeps its "n.-" number and leaves the total cell null.
                if (dte.lineType == 2) {
                    aFila[0] = "Descuento (neto)";
                    if (dte.taxType.id == 1)
                        aFila[0] = "Descuento (exento)";
                    if (!exItem)
                        aFila[6] = "-" + Util.getCifraConPuntos(
                            dte.total, rbru);
                    else
                        aFila[6] = "-" + Util.getCifraConPuntos(
                            ((LineSplit) dte.splits.get(0)).total,
                            rbru);
                    // The discount percent is shown negative with no decimals, for example 10
                    // gives "-10%". The surcharge branch below shows it without a sign.
                    if (dte.percent.compareTo(BigDecimal.ZERO) != 0)
                        aFila[4] = "-"
                            + Util.getCifraConPuntos(dte.percent, 0)
                            + "%";
                } else if (dte.lineType == 1) {
                    aFila[0] = "Recargo (neto)";
                    if (dte.taxType.id == 1)
                        aFila[0] = "Recargo (exento)";
                    if (!exItem)
                        aFila[6] = Util.getCifraConPuntos(
                            dte.total, rbru);
                    else
                        aFila[6] = Util.getCifraConPuntos(
                            ((LineSplit) dte.splits.get(0)).total,
                            rbru);
                    if (dte.percent.compareTo(BigDecimal.ZERO) != 0)
                        aFila[4] = Util.getCifraConPuntos(
                            dte.percent, 0) + "%";
                }
            }
            aFila[2] = dte.code;
            aFila[3] = dte.description;

            // Only lines linked to a product (productId not 0) are checked against the catalog.
            // The catalog code always replaces the stored code, while a differing name only adds
            // the "(*)" prefix.
            if (dte.productId != 0) {
                String cod, nmb;
                try {
                    cod = AppContext.CatalogService.getProductCode(AppContext.Session, dte.productId);
                    nmb = AppContext.CatalogService.getProductName(AppContext.Session, dte.productId);
                } catch (Exception ex) {
                    // Returning here skips fillTable, so the JTable keeps whatever it showed
                    // before the call.
                    UtilI.showError(parent, ex);
                    return;
                }
                aFila[2] = cod;
                if (!nmb.equals(dte.description))
                    aFila[3] = "(*)" + dte.description;
            }

            aFila[5] = "";
            // Same precedence as the item table: percent first, then amount, and otherwise an
            // empty cell.
            if (dte.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                aFila[5] = "-"
                    + Util.getCifraConPuntos(dte.discountPercent, 0)
                    + "%";
            else if (dte.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                aFila[5] = "-"
                    + Util.formatPrice(
                        dte.discountAmount, rbru, Informe.N_DEC_MIN_VISTOS_PREC);

            report.agregarFila(Util.toVector(aFila));
        }
        // Titles are set after the rows, so the seven titles must stay in the same order as the
        // cell indexes above.
        report.setTitulosColumnas(new String[]{"No.", "Cantidad",
            "Código", "Ítem", "Precio Unit.",
            "desc", "Total"});
        // Column 2 (code) is typed as text and column 4 as a price. Columns 1, 4, 5 and 6 get
        // number formatting.
        report.setTipoCol(2, Informe.COL_TEXTO);
        report.setTipoCol(4, Informe.COL_PREC);
        report.formatearCifras(new int[]{1, 4, 5, 6});

        // Every width set adds up to 100. When any line has an amount discount, the desc column
        // grows from 8 to 11 and the item column shrinks from 41 to 38.
        if (simp) {
            if (DocumentLine.hasAmountDiscounts(ldeUsr)) {
                UtilI.fillTable(dtlTabl,
                    new int[]{6, 11, 12, 38, 11, 11, 11}, report);
            } else {
                UtilI.fillTable(dtlTabl,
                    new int[]{6, 11, 12, 41, 11, 8, 11}, report);
            }
        } else {
            // Dropping the 12-wide code column gives its width to the item column: 38 becomes 50,
            // or 41 becomes 53.
            report.eliminarColumna("Código", true);
            if (DocumentLine.hasAmountDiscounts(ldeUsr)) {
                UtilI.fillTable(dtlTabl,
                    new int[]{6, 11, 50, 11, 11, 11}, report);
            } else {
                UtilI.fillTable(dtlTabl,
                    new int[]{6, 11, 53, 11, 8, 11}, report);
            }
        }
    }

    /** Carga tabla de detalle con origen (documento referenciado). */
    public static void loadDetailTableWithOrigin(JDialog parent, JTable dtlTabl,
                                                  Vector ldeUsr, boolean simp)
    {
        // Same defaults as loadDetailTable: minimum visible price decimals and values read from
        // the line rather than its splits.
        loadDetailTableWithOriginRounded(parent, dtlTabl, ldeUsr, simp,
            reutil.Informe.N_DEC_MIN_VISTOS_PREC, false);
    }

    /** Carga tabla de detalle con origen y redondeo configurable. */
    public static void loadDetailTableWithOriginRounded(JDialog parent, JTable dtlTabl,
                                                         Vector ldeUsr, boolean simp,
                                                         int rbru, boolean exItem)
    {
        Informe report = new Informe();
        for (int j = 0; ldeUsr != null && j < ldeUsr.size(); j++) { // null (nothing selected in a list): an empty table
            DocumentLine dte = (DocumentLine) ldeUsr.get(j);

            // Eight cells: the row number, then the origin text in cell 1, so the remaining
            // indexes are one higher than in loadDetailTableRounded.
            Object[] aFila = new Object[8];
            aFila[0] = (j + 1) + ".-";

            String origen = "";
            for (int i = 0; i < dte.origins.size(); i++) {
                if (origen.length() > 0) origen += ",";
                LineDetail orig = (LineDetail) dte.origins.get(i);
                if (orig.folio > 0)
                    origen += DocumentTypes.shortName(orig.docType)
                        + orig.folio + "-" + orig.lineNumber;
                else
                    origen += DocumentTypes.shortName(orig.refDocType)
                        + orig.refFolio + "-" + orig.refLineNumber;
            }
            aFila[1] = origen;

            // From here on the logic matches loadDetailTableRounded, shifted one cell to the
            // right.
            if (Product2.isProductKind(dte.lineType)) {
                aFila[2] = dte.quantity;
                if (!exItem) {
                    aFila[5] = Util.formatPrice(
                        dte.unitPrice, rbru, Informe.N_DEC_MIN_VISTOS_PREC);
                    aFila[7] = Util.getCifraConPuntos(
                        dte.total, rbru);
                } else {
                    aFila[5] = Util.formatPrice(
                        ((LineSplit) dte.splits.get(0)).unitPrice,
                        rbru, Informe.N_DEC_MIN_VISTOS_PREC);
                    aFila[7] = Util.getCifraConPuntos(
                        ((LineSplit) dte.splits.get(0)).total,
                        rbru);
                }
            } else {
                aFila[2] = "";
                aFila[5] = "";
                if (dte.lineType == 2) {
                    aFila[0] = "Descuento (neto)";
                    if (dte.taxType.id == 1)
                        aFila[0] = "Descuento (exento)";
                    if (!exItem)
                        aFila[7] = "-" + Util.getCifraConPuntos(
                            dte.total, rbru);
                    else
                        aFila[7] = "-" + Util.getCifraConPuntos(
                            ((LineSplit) dte.splits.get(0)).total,
                            rbru);
                    if (dte.percent.compareTo(BigDecimal.ZERO) != 0)
                        aFila[5] = "-"
                            + Util.getCifraConPuntos(dte.percent, 0)
                            + "%";
                } else if (dte.lineType == 1) {
                    aFila[0] = "Recargo (neto)";
                    if (dte.taxType.id == 1)
                        aFila[0] = "Recargo (exento)";
                    if (!exItem)
                        aFila[7] = Util.getCifraConPuntos(
                            dte.total, rbru);
                    else
                        aFila[7] = Util.getCifraConPuntos(
                            ((LineSplit) dte.splits.get(0)).total,
                            rbru);
                    if (dte.percent.compareTo(BigDecimal.ZERO) != 0)
                        aFila[5] = Util.getCifraConPuntos(
                            dte.percent, 0) + "%";
                }
            }
            aFila[3] = dte.code;
            aFila[4] = dte.description;

            // The catalog check and its failure path are the same as in loadDetailTableRounded: on
            // error nothing is filled.
            if (dte.productId != 0) {
                String cod, nmb;
                try {
                    cod = AppContext.CatalogService.getProductCode(AppContext.Session, dte.productId);
                    nmb = AppContext.CatalogService.getProductName(AppContext.Session, dte.productId);
                } catch (Exception ex) {
                    UtilI.showError(parent, ex);
                    return;
                }
                aFila[3] = cod;
                if (!nmb.equals(dte.description))
                    aFila[4] = "(*)" + dte.description;
            }

            aFila[6] = "";
            if (dte.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                aFila[6] = "-"
                    + Util.getCifraConPuntos(dte.discountPercent, 0)
                    + "%";
            else if (dte.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                aFila[6] = "-"
                    + Util.formatPrice(
                        dte.discountAmount, rbru, Informe.N_DEC_MIN_VISTOS_PREC);

            report.agregarFila(Util.toVector(aFila));
        }
        // The eight titles line up with cells 0 to 7 built above, and column 3 (code) is the text
        // column.
        report.setTitulosColumnas(new String[]{"No.",
            "Det.Orig.", "Cantidad", "Código",
            "Ítem", "Precio Unit.", "desc", "Total"});
        report.setTipoCol(3, Informe.COL_TEXTO);
        report.setTipoCol(5, Informe.COL_PREC);
        report.formatearCifras(new int[]{2, 5, 6, 7});

        // Widths add up to 100 in all four cases. The extra origin column is paid for by a
        // narrower item column: 28 or 31 with code, 40 or 43 without.
        if (simp) {
            if (DocumentLine.hasAmountDiscounts(ldeUsr)) {
                UtilI.fillTable(dtlTabl,
                    new int[]{5, 11, 11, 12, 28, 11, 11, 11},
                    report);
            } else {
                UtilI.fillTable(dtlTabl,
                    new int[]{5, 11, 11, 12, 31, 11, 8, 11},
                    report);
            }
        } else {
            report.eliminarColumna("Código", true);
            if (DocumentLine.hasAmountDiscounts(ldeUsr)) {
                UtilI.fillTable(dtlTabl,
                    new int[]{5, 11, 11, 40, 11, 11, 11},
                    report);
            } else {
                UtilI.fillTable(dtlTabl,
                    new int[]{5, 11, 11, 43, 11, 8, 11},
                    report);
            }
        }
    }

    /** Construye modelo de datos de detalle sin cargar tabla. */
    public static Informe buildDetailModel(Vector ldeUsr, boolean simp,
                                               int rbru, boolean exItem)
            throws Exception
    {
        // Builds the same seven-column model as loadDetailTableRounded but touches no JTable and
        // sets no widths. Catalog errors are thrown to the caller instead of being shown.
        Informe report = new Informe();
        // There is no null guard here, unlike the table loaders, so a null Vector throws
        // NullPointerException.
        for (int j = 0; j < ldeUsr.size(); j++) {
            DocumentLine dte = (DocumentLine) ldeUsr.get(j);

            Object[] aFila = new Object[7];
            aFila[0] = (j + 1) + ".-";
            if (Product2.isProductKind(dte.lineType)) {
                aFila[1] = dte.quantity;
                if (!exItem) {
                    aFila[4] = Util.formatPrice(
                        dte.unitPrice, rbru, Informe.N_DEC_MIN_VISTOS_PREC);
                    aFila[6] = Util.getCifraConPuntos(
                        dte.total, rbru);
                } else {
                    aFila[4] = Util.formatPrice(
                        ((LineSplit) dte.splits.get(0)).unitPrice,
                        rbru, Informe.N_DEC_MIN_VISTOS_PREC);
                    aFila[6] = Util.getCifraConPuntos(
                        ((LineSplit) dte.splits.get(0)).total,
                        rbru);
                }
            } else {
                aFila[1] = "";
                aFila[4] = "";
                if (dte.lineType == 2) {
                    aFila[0] = "Descuento (neto)";
                    if (dte.taxType.id == 1)
                        aFila[0] = "Descuento (exento)";
                    if (!exItem)
                        aFila[6] = "-" + Util.getCifraConPuntos(
                            dte.total, rbru);
                    else
                        aFila[6] = "-" + Util.getCifraConPuntos(
                            ((LineSplit) dte.splits.get(0)).total,
                            rbru);
                    if (dte.percent.compareTo(BigDecimal.ZERO) != 0)
                        aFila[4] = "-"
                            + Util.getCifraConPuntos(dte.percent, 0)
                            + "%";
                } else if (dte.lineType == 1) {
                    aFila[0] = "Recargo (neto)";
                    if (dte.taxType.id == 1)
                        aFila[0] = "Recargo (exento)";
                    if (!exItem)
                        aFila[6] = Util.getCifraConPuntos(
                            dte.total, rbru);
                    else
                        aFila[6] = Util.getCifraConPuntos(
                            ((LineSplit) dte.splits.get(0)).total,
                            rbru);
                    if (dte.percent.compareTo(BigDecimal.ZERO) != 0)
                        aFila[4] = Util.getCifraConPuntos(
                            dte.percent, 0) + "%";
                }
            }
            aFila[2] = dte.code;
            aFila[3] = dte.description;

            // Unlike the table loaders, a failing catalog call propagates to the caller.
            if (dte.productId != 0) {
                String cod = AppContext.CatalogService.getProductCode(AppContext.Session, dte.productId);
                String nmb = AppContext.CatalogService.getProductName(AppContext.Session, dte.productId);
                aFila[2] = cod;
                if (!nmb.equals(dte.description))
                    aFila[3] = "(*)" + dte.description;
            }

            aFila[5] = "";
            if (dte.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                aFila[5] = "-"
                    + Util.getCifraConPuntos(dte.discountPercent, 0)
                    + "%";
            else if (dte.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                aFila[5] = "-"
                    + Util.formatPrice(
                        dte.discountAmount, rbru, Informe.N_DEC_MIN_VISTOS_PREC);

            report.agregarFila(Util.toVector(aFila));
        }
        report.setTitulosColumnas(new String[]{"No.", "Cantidad",
            "Código", "Ítem", "Precio Unit.",
            "desc", "Total"});
        report.setTipoCol(2, Informe.COL_TEXTO);
        report.setTipoCol(4, Informe.COL_PREC);
        report.formatearCifras(new int[]{1, 4, 5, 6});

        // In non-simplified mode the code column is removed, so the returned model has six
        // columns.
        if (!simp) report.eliminarColumna("Código", true);

        return report;
    }

    /** Diseño de tabla de ítems con configuración de columnas visibles. */
    public static Informe layoutItemTable(JTable itemTabl, Informe report,
                                              Vector tblDat, boolean simplified)
            throws Exception
    {
        // Uses 0 rounding decimals, reads values from each line rather than its splits, and keeps
        // the extra column (exTot true), then returns the adjusted report.
        return layoutItemTableFull(itemTabl, report, tblDat,
            simplified, 0, false, true);
    }

    /** Diseño de tabla de ítems simplificado (solo tabla, sin retorno). */
    public static void layoutItemTableSimple(JTable itemTabl, Informe report,
                                              Vector tblDat, boolean simplified,
                                              boolean exTot)
            throws Exception
    {
        // Same as layoutItemTable but with the caller's exTot. The adjusted report is not
        // returned.
        layoutItemTableFull(itemTabl, report, tblDat,
            simplified, 0, false, exTot);
    }

    /** Diseño completo de tabla de ítems con todos los parámetros. */
    public static Informe layoutItemTableFull(JTable itemTabl, Informe report,
                                                  Vector tblDat, boolean simplified,
                                                  int roundDec, boolean useSplits,
                                                  boolean exTot)
            throws Exception
    {
        // Rewrites cells of an existing report in place, row j for line j. The report must
        // therefore already hold at least tblDat.size() rows and eight columns. Column 1 is never
        // written here and keeps what the caller put there.
        for (int j = 0; j < tblDat.size(); j++) {
            DocumentLine det = (DocumentLine) tblDat.get(j);

            // Types 10 and 11 only set the description in column 4. Every other cell of those rows
            // is left as the caller built it.
            if (det.lineType == 10) {
                report.set(j, 4, det.description);
            } else if (det.lineType == 11) {
                report.set(j, 4, det.description);
            } else {
                // Cell layout here: 0 label, 2 quantity, 3 code, 4 item, 5 price or percent, 6
                // discount, 7 total.
                if (Product2.isProductKind(det.lineType)) {
                    report.set(j, 2, det.quantity);
                    // useSplits reads price and total from the first LineSplit, so such lines need
                    // at least one split.
                    if (!useSplits) {
                        report.set(j, 5,
                            Util.formatPrice(det.unitPrice,
                                roundDec, Informe.N_DEC_MIN_VISTOS_PREC));
                        report.set(j, 7,
                            Util.getCifraConPuntos(det.total, roundDec));
                    } else {
                        report.set(j, 5,
                            Util.formatPrice(((LineSplit) det.splits.get(0)).unitPrice,
                                roundDec, Informe.N_DEC_MIN_VISTOS_PREC));
                        report.set(j, 7,
                            Util.getCifraConPuntos(((LineSplit) det.splits.get(0)).total,
                                roundDec));
                    }
                } else {
                    report.set(j, 2, "");
                    report.set(j, 5, "");
                    if (det.lineType == 2) {
                        /* Descuento línea (neto) */
                        report.set(j, 0, "Descuento (neto)");
                        if (det.taxType.id == 1)
                            report.set(j, 0, "Descuento (exento)");
                        if (!useSplits)
                            report.set(j, 7, "-" +
                                Util.getCifraConPuntos(det.total, roundDec));
                        else
                            report.set(j, 7, "-" +
                                Util.getCifraConPuntos(((LineSplit) det.splits.get(0)).total,
                                    roundDec));
                        if (det.percent.compareTo(BigDecimal.ZERO) != 0)
                            report.set(j, 5, "-"
                                + Util.getCifraConPuntos(det.percent, 0) + "%");
                    } else if (det.lineType == 1) {
                        /* Recargo línea (neto) */
                        report.set(j, 0, "Recargo (neto)");
                        if (det.taxType.id == 1)
                            report.set(j, 0, "Recargo (exento)");
                        if (!useSplits)
                            report.set(j, 7,
                                Util.getCifraConPuntos(det.total, roundDec));
                        else
                            report.set(j, 7,
                                Util.getCifraConPuntos(((LineSplit) det.splits.get(0)).total,
                                    roundDec));
                        if (det.percent.compareTo(BigDecimal.ZERO) != 0)
                            report.set(j, 5,
                                Util.getCifraConPuntos(det.percent, 0) + "%");
                    }
                }
                // Code and description are written for every line except types 10 and 11, and are
                // then overridden from the catalog when the line has a productId.
                report.set(j, 3, det.code);
                report.set(j, 4, det.description);

                // Catalog failures propagate to the caller, leaving the report partly rewritten
                // and the JTable unfilled.
                if (det.productId != 0) {
                    String cod = AppContext.CatalogService.getProductCode(AppContext.Session, det.productId);
                    String nmb = AppContext.CatalogService.getProductName(AppContext.Session, det.productId);
                    report.set(j, 3, cod);
                    if (!nmb.equals(det.description))
                        report.set(j, 4, "(*)" + det.description);
                }

                // Discount cell precedence: percent, then amount, else empty.
                report.set(j, 6, "");
                if (det.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                    report.set(j, 6, "-"
                        + Util.getCifraConPuntos(det.discountPercent, 0)
                        + "%");
                else if (det.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                    report.set(j, 6, "-"
                        + Util.formatPrice(
                            det.discountAmount, roundDec, Informe.N_DEC_MIN_VISTOS_PREC));
            }
        }
        report.setTipoCol(2, Informe.COL_TEXTO);
        report.setTipoCol(5, Informe.COL_PREC);
        report.formatearCifras(new int[]{2, 5, 6, 7});

        // The starting widths add up to 100. Each adjustment below moves width into or out of the
        // item column (index 4), so the total stays 100.
        int[] wItm = {7, 13, 10, 12, 31, 10, 6, 11};
        // Amount discounts need a wider desc column than percentages: 6 becomes 10, or 8 for
        // percent-only, and the item column pays the difference.
        if (DocumentLine.hasAmountDiscounts(tblDat)) {
            wItm[6] += 4;
            wItm[4] -= 4;
        } else if (DocumentLine.hasPercentDiscounts(tblDat)) {
            wItm[6] += 2;
            wItm[4] -= 2;
        }
        // An empty code or column-1 column gives 3 of its width to the item column instead of
        // being dropped outright.
        if (!report.tieneAlgoEnColumna(3)) {
            wItm[3] -= 3;
            wItm[4] += 3;
        }
        if (!report.tieneAlgoEnColumna(1)) {
            wItm[1] -= 3;
            wItm[4] += 3;
        }

        // The simplified layout without the extra column drops column 1. When simplified is
        // combined with exTot, nothing is removed. Each removed column's width is folded into the
        // item column and zeroed, so the array keeps eight entries.
        if (simplified) {
            if (!exTot) {
                report.eliminarColumna(1, true);
                wItm[4] += wItm[1];
                wItm[1] = 0;
            }
        } else if (!simplified) {
            if (!exTot) {
                // Column 3 is removed before column 1, so index 3 still names the code column when
                // it goes. Worked case: amount discounts, empty code column and exTot false give
                // item width 31-4+3+9+13 = 52, with widths {7,0,10,0,52,10,10,11} = 100.
                report.eliminarColumna(3, true);
                report.eliminarColumna(1, true);
                wItm[4] += wItm[3];
                wItm[4] += wItm[1];
                wItm[1] = 0;
                wItm[3] = 0;
            } else {
                report.eliminarColumna(3, true);
                wItm[4] += wItm[3];
                wItm[3] = 0;
            }
        }

        // The widths are scaled, stored on the report and used to fill the table, so the report
        // and the JTable end up with the same widths.
        wItm = Util.scaleWidths(wItm);
        report.setAnchosCol(wItm);
        UtilI.fillTable(itemTabl, wItm, report);
        return report;
    }

    public static void openDialogForKind(JDialog parent, boolean simpl, int rcId, int pdk) {
        // Kind 0 opens ProductDetailDialog, 4 opens ComplexProductEditor and 1 opens
        // SurchargeDialog3. Every other value, negatives included, opens ComponentSheet.
        if (pdk == 0) {
            new ProductDetailDialog(parent, simpl, rcId);
        } else if (pdk == 4) {
            new ComplexProductEditor(parent, simpl, rcId);
        } else if (pdk == 1) {
            new SurchargeDialog3(parent, simpl, rcId);
        } else {
            new ComponentSheet(parent, simpl, rcId);
        }
    }

    /**
     * Returns a new FontSpec on each call. A null printer throws NullPointerException.
     */
    public static FontSpec buildSummary(Impresora ent, int decim) {
        FontSpec cfg = new FontSpec();
        // A non-null printer code (cod) gives the font name and size in place of the printer's own. Decimals
        // always come from decim.
        if (ent.cod != null) {
            cfg.name = ent.cod.fuente;
            cfg.size = ent.cod.porteLetra;
        } else {
            cfg.name = ent.fuente;
            cfg.size = ent.porteLetra;
        }
        cfg.decimals = decim;
        return cfg;
    }

    public static void openRecordDialog(JDialog parent, boolean vReadOnly, long rknKey, int hdTmp) {
        // Passes -1 as the row index.
        openRecordDialogWithIndex(parent, vReadOnly, rknKey, hdTmp, -1);
    }

    public static void openRecordDialogWithIndex(JDialog parent, boolean vReadOnly, long rknKey, int hdTmp, int rowIndex) {
        // The first matching test wins, so order matters: isInvoice is tested before isInvoiceKind
        // and isInvoiceVariant. A type matching none of the tests opens nothing. rowIndex reaches
        // only RetencionesDetallePanel and DocumentEditDialog.
        if (DocumentTypes.isInvoice(hdTmp)) {
            new InvoiceDetailDialog(parent, vReadOnly, rknKey, hdTmp);
        } else if (DocumentTypes.isWithholding(hdTmp)) {
            new RetencionesDetallePanel(parent, vReadOnly, rknKey, hdTmp, rowIndex);
        } else if (DocumentTypes.isDispatchGuide(hdTmp)) {
            new DetailSelectionPanel(parent, vReadOnly, rknKey, hdTmp);
        } else if (DocumentTypes.isCreditNote(hdTmp)) {
            new CreditNoteDialog(parent, vReadOnly, rknKey, hdTmp);
        } else if (DocumentTypes.isDebitNote(hdTmp)) {
            new DebitNoteDialog(parent, vReadOnly, rknKey, hdTmp);
        } else if (DocumentTypes.isInvoiceKind(hdTmp) || DocumentTypes.isInvoiceVariant(hdTmp)) {
            // Reached only after the invoice, withholding, guide, credit and debit note tests
            // fail, so either of these two tests opens InvoiceDialog only for types those earlier
            // tests reject.
            new InvoiceDialog(parent, vReadOnly, rknKey, hdTmp);
        } else if (DocumentTypes.isReceipt(hdTmp)) {
            new ReceiptViewDialog(parent, vReadOnly, rknKey, hdTmp);
        } else if (DocumentTypes.isQuotation(hdTmp)) {
            // QuotationDialog gets no type code, only the key.
            new QuotationDialog(parent, vReadOnly, rknKey);
        } else if (DocumentTypes.isNote(hdTmp)) {
            new NoteDetailDialog(parent, vReadOnly, rknKey, hdTmp);
        } else if (hdTmp == DocumentTypes.CREDIT_NOTE_REQUEST) {
            new SolicitudNotaCredito(parent, vReadOnly, rknKey, hdTmp);
        } else if (hdTmp == DocumentTypes.WORK_ORDER) {
            // Work and repair orders share WorkOrderDialog, which gets no type code.
            // WORK_ORDER_ALT below opens WorkOrderDialog2 instead.
            new WorkOrderDialog(parent, vReadOnly, rknKey);
        } else if (hdTmp == DocumentTypes.REPAIR_ORDER) {
            new WorkOrderDialog(parent, vReadOnly, rknKey);
        } else if (hdTmp == DocumentTypes.SPECIAL_DOCUMENT) {
            new DocumentEditDialog(parent, vReadOnly, rknKey, rowIndex, hdTmp);
        } else if (hdTmp == DocumentTypes.WORK_ORDER_ALT) {
            new WorkOrderDialog2(parent, vReadOnly, rknKey);
        }
    }

    public static void openSecondaryDialogWithIndex(JDialog parent, boolean simpl, long rknKey, int hdTmp, int rowIndex) {
        // The first matching test wins, and a type matching none opens nothing.
        if (DocumentTypes.isInvoice(hdTmp)) {
            // rowIndex reaches InvoiceDetailDialog2, the dispatch-guide and credit-note queries,
            // SupplierDebitNoteDialog, ReceiptQueryDialog and DocumentEditDialog, but not the
            // withholding, purchase-order, quotation-request or purchase-invoice dialogs.
            new InvoiceDetailDialog2(parent, simpl, rknKey, hdTmp, rowIndex);
        } else if (DocumentTypes.isWithholding(hdTmp)) {
            new RetencionesPanel(parent, simpl, rknKey, hdTmp);
        } else if (DocumentTypes.isDispatchGuide(hdTmp)) {
            new ConsultaGuiaDespacho(parent, simpl, rknKey, hdTmp, rowIndex);
        } else if (DocumentTypes.isCreditNote(hdTmp)) {
            new ConsultaNotaCreditoProveedor(parent, simpl, rknKey, hdTmp, rowIndex);
        } else if (DocumentTypes.isDebitNote(hdTmp)) {
            new SupplierDebitNoteDialog(parent, simpl, rknKey, hdTmp, rowIndex);
        } else if (DocumentTypes.esBoletaHonorarios(hdTmp)) {
            new ReceiptQueryDialog(parent, simpl, rknKey, hdTmp, rowIndex);
        } else if (DocumentTypes.isPurchaseOrder(hdTmp)) {
            new PurchaseOrderDialog(parent, simpl, rknKey, hdTmp);
        } else if (DocumentTypes.isQuotationRequest(hdTmp)) {
            new ConsultaSolicitudCotizacion(parent, simpl, rknKey);
        } else if (DocumentTypes.isPurchaseInvoice(hdTmp)) {
            new InvoiceQueryDialog(parent, simpl, rknKey, hdTmp);
        } else if (hdTmp == DocumentTypes.SPECIAL_PURCHASE_DOCUMENT || hdTmp == DocumentTypes.SPECIAL_DOCUMENT || hdTmp == DocumentTypes.DIN || hdTmp == DocumentTypes.SRF) {
            // Four type constants share DocumentEditDialog.
            new DocumentEditDialog(parent, simpl, rknKey, rowIndex, hdTmp);
        }
    }

    public static void openSecondaryDialog(JDialog parent, boolean simpl, long rknKey, int hdTmp) {
        // Voucher and inventory-count types are matched by equality. Any other type opens nothing,
        // and none of these dialogs receives the type code.
        if (hdTmp == DocumentTypes.ENTRY_VOUCHER) {
            new ValeEntradaDialog(parent, simpl, rknKey);
        } else if (hdTmp == DocumentTypes.EXIT_VOUCHER) {
            new ValeSalidaDialog(parent, simpl, rknKey);
        } else if (hdTmp == DocumentTypes.ADJUSTMENT_VOUCHER) {
            new AdjustmentVoucherDialog(parent, simpl, rknKey);
        } else if (hdTmp == DocumentTypes.TRANSFER_VOUCHER) {
            new TransferVoucherDialog(parent, simpl, rknKey);
        } else if (hdTmp == DocumentTypes.INVENTORY_COUNT) {
            new InventoryCountDialog(parent, simpl, rknKey);
        }
    }

    public static void openDetailById(JDialog parent, boolean flag, int tnKey) {
        CreditNote tn;
        try {
            // Looks up the stored header by id. A lookup error is shown on parent, and a missing
            // record (null) silently opens nothing.
            tn = AppContext.DataAccess.findCreditNote(AppContext.Session, tnKey);
        } catch (Exception ex) {
            UtilI.showError(parent, ex);
            return;
        }

        if (tn == null) {
            return;
        }

        // The record's own type and detailIndex choose and position the dialog through the
        // secondary dispatch.
        openSecondaryDialogWithIndex(parent, flag, tn.key, tn.docType, tn.detailIndex);
    }

    public static void openDocumentById(JDialog parent, boolean vReadOnly, int tnKey) {
        CreditNote tn;
        try {
            tn = AppContext.DataAccess.findCreditNote(AppContext.Session,
                tnKey);
        } catch (Exception ex) {
            UtilI.showError(parent, ex);
            return;
        }

        if (tn == null) {
            return;
        }

        // Unlike openDetailById, this goes through the record dispatch and uses recordIndex rather
        // than detailIndex.
        openRecordDialogWithIndex(parent, vReadOnly, tn.key, tn.docType,
            tn.recordIndex);
    }

    /**
     * Tax id, name and activity always come from the client. Address, city, phone and commune come
     * from the branch when one is given, otherwise from the client.
     */
    public static void fillSnapshotFromEntity(Supplier2 s, Client c, Sucursal b) throws Exception {
        s.taxId = c.taxId;
        s.businessName = c.businessName;
        s.activity = c.activity;

        Comuna cmn;
        // With a branch, city holds the branch commune's name and the branch code and id are
        // copied.
        if (b != null) {
            s.address = b.direccion;
            s.city = AppContext.DataAccess.getCommuneName(AppContext.Session, b.idComuna);
            s.phone = b.fono1;
            s.branchCode = b.codigo;
            s.branchNumber = b.id;

            cmn = AppContext.DataAccess.getComuna(AppContext.Session, b.idComuna);
        } else {
            // Without a branch, branchCode, branchNumber and branchName are left as they were, and
            // only this path sets clientDescription.
            s.address = c.address;
            s.city = c.city;
            s.phone = c.phone;
            s.clientDescription = AppContext.DataAccess.getClientName(AppContext.Session, c.id);

            cmn = AppContext.DataAccess.getComuna(AppContext.Session, c.communeId);
        }

        // Of the fillSnapshot methods, only this one sets communeId. A null result from getComuna
        // would throw here.
        s.comunaName = cmn.nombre;
        s.communeId = cmn.id;
        s.regionName = AppContext.DataAccess.getRegionName(AppContext.Session,
            cmn.idRegion);
    }

    /** Fills an address from the branch, or from the client's own (head office) address when the branch is null. */
    public static void fillAddress(facturacion.ent.Address a, Client c, Sucursal b) throws Exception {
        // Each field takes the branch value when b is not null. For the head office, the phone
        // comes from the client's phone1 and branchId is 0.
        a.address = b != null ? b.direccion : c.address;
        a.communeId = b != null ? b.idComuna : c.communeId;
        a.phone = b != null ? b.fono1 : c.phone1;
        a.branchId = b != null ? b.id : 0;
        // The commune name is looked up after communeId is chosen, so it always matches the stored
        // id.
        a.communeName = AppContext.DataAccess.getCommuneName(AppContext.Session, a.communeId);
    }

    /**
     * Party identity comes from the issuer held in DocumentTypes.issuer. Only the location depends
     * on the branch.
     */
    public static void fillSnapshotFromDocument(Supplier2 s, Sucursal b) throws Exception {
        s.taxId = DocumentTypes.issuer.taxId;
        s.businessName = DocumentTypes.issuer.businessName;
        s.activity = DocumentTypes.issuer.activity;

        Comuna cmn;
        // Branch id 1 is handled exactly like no branch: the issuer's own address is used and the
        // branch code, number and name are cleared to "" and 0.
        if (b==null || b.id == 1) {
            s.address = DocumentTypes.issuer.address;
            s.city = DocumentTypes.issuer.city;
            s.phone = DocumentTypes.issuer.phone;

            s.branchCode = "";
            s.branchNumber = 0;
            s.branchName = "";

            cmn = AppContext.DataAccess.getComuna(AppContext.Session,
                DocumentTypes.issuer.comunaId);
        } else {
            s.address = b.direccion;
            s.city = AppContext.DataAccess.getCommuneName(AppContext.Session, b.idComuna);
            s.phone = b.fono1;
            s.branchCode = b.codigo;
            s.branchNumber = b.id;
            s.branchName = b.nombre;

            cmn = AppContext.DataAccess.getComuna(AppContext.Session, b.idComuna);
        }

        s.comunaName = cmn.nombre;
        // Region and commune names come from the commune chosen above. communeId is not set by
        // this method.
        s.regionName = AppContext.DataAccess.getRegionName(AppContext.Session, cmn.idRegion);
    }

    /**
     * City, phone and branch fields follow the branch rule of fillSnapshotFromDocument, while the
     * street address and commune come from the warehouse when one is given.
     */
    public static void fillSnapshotFromMaster(Supplier2 s, Sucursal b, Warehouse mdl) throws Exception {
        s.taxId = DocumentTypes.issuer.taxId;
        s.businessName = DocumentTypes.issuer.businessName;
        s.activity = DocumentTypes.issuer.activity;

        // Branch id 1 or no branch uses the issuer's city and phone and clears the branch fields.
        if (b==null || b.id == 1) {
            s.city = DocumentTypes.issuer.city;
            s.phone = DocumentTypes.issuer.phone;

            s.branchCode = "";
            s.branchNumber = 0;
            s.branchName = "";
        } else {
            s.city = AppContext.DataAccess.getCommuneName(AppContext.Session, b.idComuna);
            s.phone = b.fono1;
            s.branchCode = b.codigo;
            s.branchNumber = b.id;
            s.branchName = b.nombre;
        }

        Comuna cmn;
        // The address source is independent of the city source. For example, branch 1 plus a
        // warehouse gives the issuer's city with the warehouse address and commune.
        if (mdl != null) {
            s.address = mdl.address;

            cmn = AppContext.DataAccess.getComuna(AppContext.Session, mdl.comunaId);
        } else {
            // With no warehouse this reads b.direccion, so at least one of mdl and b must be
            // non-null.
            s.address = b.direccion;

            cmn = AppContext.DataAccess.getComuna(AppContext.Session, b.idComuna);
        }

        s.regionName = AppContext.DataAccess.getRegionName(AppContext.Session, cmn.idRegion);
        s.comunaName = cmn.nombre;
    }

    /**
     * Like fillSnapshotFromEntity, but the party and fallback address come from another Supplier2.
     * Without a branch, the branch fields and clientDescription are left unchanged.
     */
    public static void fillSnapshotFromLine(Supplier2 s, Supplier2 lin, Sucursal b) throws Exception {
        s.taxId = lin.taxId;
        s.businessName = lin.businessName;
        s.activity = lin.activity;

        Comuna cmn;
        if (b != null) {
            s.address = b.direccion;
            s.city = AppContext.DataAccess.getCommuneName(AppContext.Session, b.idComuna);
            s.phone = b.fono1;
            s.branchCode = b.codigo;
            s.branchNumber = b.id;

            cmn = AppContext.DataAccess.getComuna(AppContext.Session, b.idComuna);
        } else {
            s.address = lin.address;
            s.city = lin.city;
            s.phone = lin.phone;

            cmn = AppContext.DataAccess.getComuna(AppContext.Session, lin.communeId);
        }

        s.comunaName = cmn.nombre;
        s.regionName = AppContext.DataAccess.getRegionName(AppContext.Session,
            cmn.idRegion);
    }

    /** Copies the party fields that the fillSnapshot methods set from one snapshot into another. */
    public static void copySnapshot(Supplier2 s, Supplier2 from) {
        // Copies eleven fields. communeId and clientDescription are not among them and keep their
        // previous values in s.
        s.taxId = from.taxId;
        s.businessName = from.businessName;
        s.activity = from.activity;
        s.address = from.address;
        s.city = from.city;
        s.phone = from.phone;
        s.branchCode = from.branchCode;
        s.branchNumber = from.branchNumber;
        s.branchName = from.branchName;
        s.comunaName = from.comunaName;
        s.regionName = from.regionName;
    }

    public static void fillFormFromEntity(DocumentForm clb, Client c, Sucursal b) throws Exception {
        // An inactive branch (inactiva 1) is dropped, so the client's own address is used instead.
        if (b != null && b.inactiva == 1) {
            b = null;
        }

        // Client id 1 gets a blank form: every field written is "" or 0, and no lookups run. The
        // phone field is not touched.
        if (c!=null && c.id == 1) {
            clb.branchId = 0;
            clb.taxId = "";
            clb.businessName = "";
            clb.activity = "";
            clb.address = "";
            clb.comunaId = 0;
            clb.city = "";
            clb.contact = "";
            clb.email = "";
            clb.comunaName = "";
            clb.regionName = "";

            return;
        }

        // branchId is reset first and set again only when a branch is used.
        clb.branchId = 0;
        clb.taxId = c.taxId;
        clb.businessName = c.businessName;
        clb.activity = c.activity;

        // With a branch, the city is the branch commune's name and contact and e-mail come from
        // the branch. Otherwise all of them come from the client.
        if (b != null) {
            clb.branchId = b.id;
            clb.address = b.direccion;
            clb.comunaId = b.idComuna;
            clb.city = AppContext.DataAccess.getCommuneName(AppContext.Session, b.idComuna);
            clb.contact = b.contacto;
            clb.email = b.email;
        } else {
            clb.address = c.address;
            clb.comunaId = c.communeId;
            clb.city = c.city;
            clb.contact = c.contact;
            clb.email = c.email;
        }

        // Both names are cleared first, so a commune id of 0 leaves them empty instead of keeping
        // stale values.
        clb.regionName = "";
        clb.comunaName = "";
        // The lookups run only for a non-zero commune, each costing one DataAccess call.
        if (clb.comunaId != 0) {
            Comuna cmn = AppContext.DataAccess.getComuna(AppContext.Session,
                clb.comunaId);

            String reg = AppContext.DataAccess.getRegionName(AppContext.Session,
                cmn.idRegion);

            clb.comunaName = cmn.nombre;
            clb.regionName = reg;
        }
    }

    public static void fillFormFromRecord(DocumentForm clb, Mandante mnd, Sucursal b) throws Exception {
        // Same inactive-branch rule and address logic as fillFormFromEntity, but with a Mandante
        // as the party and no special id.
        if (b != null && b.inactiva == 1) {
            b = null;
        }

        clb.branchId = 0;
        clb.taxId = mnd.taxId;
        clb.businessName = mnd.businessName;
        clb.activity = mnd.activity;

        if (b != null) {
            clb.branchId = b.id;
            clb.address = b.direccion;
            clb.comunaId = b.idComuna;
            clb.city = AppContext.DataAccess.getCommuneName(AppContext.Session, b.idComuna);
            clb.contact = b.contacto;
            clb.email = b.email;
        } else {
            clb.address = mnd.address;
            clb.comunaId = mnd.comunaId;
            clb.city = mnd.city;
            clb.contact = mnd.contacto;
            clb.email = mnd.email;
        }

        clb.regionName = "";
        clb.comunaName = "";
        if (clb.comunaId != 0) {
            Comuna cmn = AppContext.DataAccess.getComuna(AppContext.Session,
                clb.comunaId);

            String reg = AppContext.DataAccess.getRegionName(AppContext.Session,
                cmn.idRegion);

            clb.comunaName = cmn.nombre;
            clb.regionName = reg;
        }
    }

    /**
     * comunaId is set to 0 while the names are copied directly from the snapshot, so the form
     * shows the snapshot's names without a commune id. branchId, contact and e-mail are left
     * unchanged.
     */
    public static void fillFormFromSnapshot(DocumentForm f, Supplier2 p) throws Exception {
        f.taxId = p.taxId;
        f.businessName = p.businessName;
        f.activity = p.activity;

        f.address = p.address;
        f.city = p.city;
        f.phone = p.phone;
        f.comunaId = 0;
        f.comunaName = p.comunaName;
        f.regionName = p.regionName;
    }

    /**
     * No inactive-branch check is made here, and branchId is never written, unlike
     * fillFormFromEntity.
     */
    public static void fillFormFromLine(DocumentForm clb, Supplier2 ldc, Sucursal b) throws Exception {
        clb.taxId = ldc.taxId;
        clb.businessName = ldc.businessName;
        clb.activity = ldc.activity;

        // With a branch, the city is its commune's name. Otherwise address, commune, city, contact
        // and e-mail come from the Supplier2.
        if (b != null) {
            clb.address = b.direccion;
            clb.comunaId = b.idComuna;
            clb.city = AppContext.DataAccess.getCommuneName(AppContext.Session, b.idComuna);
            clb.contact = b.contacto;
            clb.email = b.email;
        } else {
            clb.address = ldc.address;
            clb.comunaId = ldc.communeId;
            clb.city = ldc.city;
            clb.contact = ldc.contact;
            clb.email = ldc.email;
        }

        clb.regionName = "";
        clb.comunaName = "";
        if (clb.comunaId != 0) {
            Comuna cmn = AppContext.DataAccess.getComuna(AppContext.Session,
                clb.comunaId);

            String reg = AppContext.DataAccess.getRegionName(AppContext.Session,
                cmn.idRegion);

            clb.comunaName = cmn.nombre;
            clb.regionName = reg;
        }
    }

    /**
     * Fills only the destination fields from the warehouse. The commune and region names need two
     * lookups, and a null commune would throw.
     */
    public static void fillPartyFromMaster(ShippingInfo s, Warehouse mdl) throws Exception {
        s.destinationAddress = mdl.address;

        s.destinationComunaId = mdl.comunaId;

        Comuna cmn = AppContext.DataAccess.getComuna(AppContext.Session,
            mdl.comunaId);

        Region rgn = AppContext.DataAccess.loadRegion(AppContext.Session,
            cmn.idRegion);

        s.destinationComuna = cmn.nombre;
        s.destinationRegion = rgn.nombre;
    }

    /**
     * Same destination fill as fillPartyFromMaster, but the source is a delivery address.
     */
    public static void fillPartyFromRecord(ShippingInfo s, DeliveryAddress dir) throws Exception {
        s.destinationAddress = dir.address;
        s.destinationComunaId = dir.comunaId;

        Comuna cmn = AppContext.DataAccess.getComuna(AppContext.Session,
            dir.comunaId);

        Region rgn = AppContext.DataAccess.loadRegion(AppContext.Session,
            cmn.idRegion);

        s.destinationComuna = cmn.nombre;
        s.destinationRegion = rgn.nombre;
    }

    /**
     * Fills the origin side from plain values. The commune id is stored before the lookup, which
     * reads it back from s.
     */
    public static void fillPartyFromValues(ShippingInfo s, String dir, int cdg, int ctt) throws Exception {
        s.originAddress = dir;
        s.originComunaId = cdg;
        s.originContact = ctt;

        Comuna cmn = AppContext.DataAccess.getComuna(AppContext.Session,
            s.originComunaId);

        Region rgn = AppContext.DataAccess.loadRegion(AppContext.Session,
            cmn.idRegion);

        s.originComuna = cmn.nombre;
        s.originRegion = rgn.nombre;
    }

    /**
     * Origin counterpart of fillPartyFromMaster. The destination fields are not touched.
     */
    public static void fillAltPartyFromMaster(ShippingInfo s, Warehouse mdl) throws Exception {
        s.originAddress = mdl.address;

        s.originComunaId = mdl.comunaId;

        Comuna cmn = AppContext.DataAccess.getComuna(AppContext.Session,
            mdl.comunaId);

        Region rgn = AppContext.DataAccess.loadRegion(AppContext.Session,
            cmn.idRegion);

        s.originComuna = cmn.nombre;
        s.originRegion = rgn.nombre;
    }

    /**
     * Origin counterpart of fillPartyFromRecord. It resolves the delivery address's commune and
     * region names into the origin fields.
     */
    public static void fillAltPartyFromRecord(ShippingInfo s, DeliveryAddress dir) throws Exception {
        s.originAddress = dir.address;
        s.originComunaId = dir.comunaId;

        Comuna cmn = AppContext.DataAccess.getComuna(AppContext.Session,
            dir.comunaId);

        Region rgn = AppContext.DataAccess.loadRegion(AppContext.Session,
            cmn.idRegion);

        s.originComuna = cmn.nombre;
        s.originRegion = rgn.nombre;
    }

}

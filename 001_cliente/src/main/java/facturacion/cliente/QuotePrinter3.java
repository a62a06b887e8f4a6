/*
 * Builds a printable quote from the quote data and `settings`, then draws it for the Swing
 * preview, the printer or a PDF file. `loadQuote` gathers the seller, the signature image, the
 * liquidator and shipping texts, and the product images, taking them from the catalog service
 * first and then the local cache. `buildPages` adds sections in page order: header, client and
 * quote data side by side, intro note, one table per item group, notes beside totals, closing
 * note, signatures, acceptance note, footer and optional product-detail pages.
 * `ManejadorSeccionesDoc` splits those sections into pages, and `paintPage` or `paint` draws them.
 * `loadDraft` lays out only the item tables, with draft-only columns, for the editor. A
 * constructor must set `settings` before anything is built.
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
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.ItemGroup;
import facturacion.ent.Product2;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;
import facturacion.ent.Seller;
import facturacion.ent.TaxLine2;
import facturacion.ent.Units;
import reutil.Impresora;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.SeccionDocPiePagina;
import reutil.SeccionDocImg;
import reutil.ImageKey;
import reutil.Archivo;
import reutil.Papel;
import reutil.ManejadorSeccionesDoc;
import reutil.TextoRico;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.SeccionDocSaltoPagina;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.SeccionDocTitulo;
import reutil.SeccionDocTotal;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements Printable so the print system can ask for pages by index. The state left by
 * `loadQuote` or `loadDraft` (quote, layout, pages, thumbnails) is what the preview, `print` and
 * `exportPdf` later draw from.
 */
public class QuotePrinter3 implements Printable {
	// The defaults (letter) stand when the settings cannot be read.
	public Units settings = new Units();
	/**
	 * Used as both the left and the right margin: every section spans from `marginLeft` to
	 * `pageWidth - marginLeft`.
	 */
	public int marginLeft = Units.toPoints(15);
	/**
	 * Passed to the layout as the top of the usable area and to `dibujar` as the drawing origin;
	 * `buildPages` also uses `pageLength - marginTop` as the bottom limit.
	 */
	public int marginTop = Units.toPoints(15);
	/**
	 * When true, item tables keep every row's amounts, untitled sectors show "Sin título", inline
	 * and detail-page product images are skipped, and tables are not attached to the preceding
	 * section. Only `loadDraft` sets it, and nothing here sets it back to false.
	 */
	public boolean draftMode = false;

	/**
	 * Owner window for error messages and for the zoomed preview dialog; it is whatever the
	 * constructor received.
	 */
	private JDialog dialog;

	/**
	 * Set only when the constructor receives a non-null panel; `buildPages` repaints it after each
	 * rebuild.
	 */
	private JPanel previewPanel;
	/**
	 * Computed in `initPreview` so the embedded preview keeps the page's width-to-height ratio.
	 */
	int previewWidth, previewHeight;

	Quote quote;
	/**
	 * Null when no seller record matches `quote.sellerId`; `productRecord` is then looked up as an
	 * employee with that same id.
	 */
	private Seller salesperson;
	/**
	 * Its name fills the Vendedor row and the first signature line; its role and signature image
	 * id decide whether a signature image is loaded.
	 */
	private Employee productRecord;
	/**
	 * Signature image drawn on the seller's signature block; `loadQuote` resets it to null, so it
	 * stays null when no image applies or the load fails.
	 */
	private BufferedImage logoImage;
	/**
	 * Reset to empty by `loadQuote` and only filled when the quote carries a non-zero id; the
	 * header omits the row while it is empty.
	 */
	private String liquidator;
	private String sparePartsShipping;

	/**
	 * Built by `buildPages` or `loadDraft` and null until one of them runs, which `paint` checks
	 * before drawing.
	 */
	public ManejadorSeccionesDoc layout;
	/**
	 * Page list obtained from the layout; its size is the page count that `print` and `exportPdf`
	 * rely on, and it is empty before any quote is loaded.
	 */
	private Vector pages = new Vector();
	/**
	 * `print` receives its own `pageIndex` parameter, which shadows this field inside that method.
	 */
	int pageIndex = 0; // number of first page to print (0 based)

	/**
	 * One `Archivo` per product code, in the order of `quote.getProductIds()`; slots the service
	 * leaves null are filled from the local image cache when possible.
	 */
	private Vector itemImages;
	/**
	 * Built only when `quote.withImages` is 1, one entry per product code; both inline item cells
	 * and detail pages read it by index.
	 */
	private Vector thumbnails; // por producto: null o el BufferedImage

	boolean flag = false;

	/**
	 * Opens the zoomed preview at the default zoom with no scroll position to restore (-1, -1).
	 */
	public void openPreview(boolean skipFirstPage) {
		openPreviewDialog(skipFirstPage, DocumentTypes.defaultZoom, -1, -1);
	}

	// deja scrollPane en la posición dada
	public void openPreviewDialog(boolean skipFirstPage, int zoom, int scrollX, int scrollY) {
		// Evaluation builds show a message and open no preview.
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime cotizaciones.");
			return;
		}

		// Non-modal preview owned by `dialog`; the title maps zoom to 50 + (zoom − 100) / 2, so
		// zoom 140 reads "70%".
		JDialog v = new JDialog(dialog, "Preview (zoom " + (50 + (zoom-100)/2) + "%)", false);
		JScrollPane p = new JScrollPane();
		v.add(p);
		Dimension tamVentana = Toolkit.getDefaultToolkit().getScreenSize();
		// Width is the zoomed page plus 35 for borders and scrollbar, capped at screen width − 40;
		// height is the zoomed page plus 31, capped at screen height − 85 but never under 540.
		// Example: page width 600 at zoom 150 gives 900 + 35 = 935.
		v.setSize(Math.min(tamVentana.width - 40, 5 + 30 + settings.pageWidth * zoom / 100),
			Math.max(Math.min(tamVentana.height - 85, 1 + 30 + settings.pageHeight * zoom / 100), 540));
		PreviewPanel14 panel = new PreviewPanel14(this, v, false, skipFirstPage, zoom);
		// The panel's preferred size is the full zoomed page, so the scroll pane can scroll over
		// the whole sheet.
		panel.setPreferredSize(new Dimension(
			settings.pageWidth * zoom / 100,
			settings.pageHeight * zoom / 100));
		p.setViewportView(panel);
		// subir la velocidad del scroll
		p.getVerticalScrollBar().setUnitIncrement(
			(zoom-100)*70/100 + 20);
		UtilI.showWindow((Window) v);
		// The key listener is added on the dialog so keys typed in the preview window reach the
		// panel.
		v.addKeyListener(panel);

		// mover el viewport a la posición dada
		if (scrollX != -1 && scrollY != -1) {
			JViewport viewport = p.getViewport();
			int zoomw = zoom;
			// The target is the given position plus the zoom value minus the viewport size.
			// Example: scrollX 800, zoom 150 and viewport width 600 give 350. A negative result is
			// clamped to 0.
			int targetX = scrollX + zoomw - viewport.getWidth();
			int targetY = scrollY + zoomw - viewport.getHeight();

			// no salirse
			targetX = Math.max(0, targetX);
			targetY = Math.max(0, targetY);

			p.getViewport().setViewPosition(new Point(targetX, targetY));
			// The panel keeps the requested coordinates as its offsets, while the viewport uses
			// the clamped target.
			panel.offsetX = scrollX;
			panel.offsetY = scrollY;
		}
		else {
			panel.offsetX = 0;
			panel.offsetY = 0;
		}
	}

	//------------------------------------------------------------------------
	public void setPageIndex(int p) {
		pageIndex = p;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Number of laid-out pages from the last build; 0 before `loadQuote` or `loadDraft` has run.
	 */
	public int getPageCount() {
		return pages.size();
	}

	// instala la cotización en el printer y arma las páginas
	public void loadQuote(Quote q) {
		// The derived strings and the signature image are reset before the lookups, so values from
		// a previously loaded quote do not carry into this one.
		quote = q;

		sparePartsShipping = "";
		liquidator = "";
		logoImage = null;
		try {
			// When `findSeller` returns a seller, its employee record is used; otherwise the same
			// `sellerId` is looked up directly as an employee.
			salesperson = AppContext.CatalogService.findSeller(AppContext.Session, quote.sellerId);
			if (salesperson != null) {
				productRecord = salesperson.employee;
			}
			else {
				productRecord = AppContext.DataAccess.getEmployee(AppContext.Session, quote.sellerId);
			}
			// imagen de firma opcional
			if ((settings.signatureMode == Units.SIGNATURE_FULL || settings.signatureMode == Units.SIGNATURE_LINE) &&
				productRecord.role != 1 && productRecord.signatureImageId > 0 && settings.printSignatureImage == 1)
			{
				// The signature image is fetched only in full or line signature mode, for an
				// employee whose role is not 1, who has a positive image id, and when
				// `printSignatureImage` is 1; a null `Archivo` leaves `logoImage` null.
				Archivo d = AppContext.DataAccess.loadImage(AppContext.Session, productRecord.signatureImageId);
				if (d != null) {
					logoImage = d.getImagen();
				}
			}

			// A zero id means none; the name or address text is fetched only for non-zero ids.
			if (quote.liquidatorId != 0) {
				liquidator = AppContext.DataAccess.getLiquidatorName(AppContext.Session, quote.liquidatorId);
			}
			if (quote.sparePartsShippingId != 0) {
				sparePartsShipping = AppContext.DataAccess.getShippingAddressText(AppContext.Session, quote.sparePartsShippingId);
			}
		} catch (Exception e) {
			// Any failure in these lookups is shown and loading continues, so fields not reached
			// keep their reset values (empty strings, null image).
			UtilI.showError(dialog, e);
		}

		if (quote.withImages == 1) {
			// preparar imágenes de los productos
			thumbnails = new Vector();
			// `keysFor` gives one cache key per product code; the keys are converted for the
			// remote call, and `loadImages` returns one slot per code in the same order.
			Vector productCodes = quote.getProductIds();
			try {
				Vector keys = DocumentTypes.imageCache.keysFor(productCodes);
				Vector remoteKeys = ImageKey.toRemote(keys);
				itemImages = AppContext.CatalogService.loadImages(AppContext.Session, productCodes, remoteKeys);
				// Records which positions came from the service, so they can be written to the
				// local cache after every position has been decoded.
				Vector remainingImageIndices = new Vector();
				for (int j = 0; j < itemImages.size(); j++) {
					if (itemImages.get(j) == null) {
						// conseguir de disco local
						Archivo f = DocumentTypes.imageCache.load(
							(Integer)productCodes.get(j), (ImageKey)keys.get(j));
						// A null entry is still added when neither the service nor the cache has
						// the image, keeping `thumbnails` aligned index by index with
						// `productCodes`.
						if (f == null) {
							thumbnails.add(null);
						}
						else {
							itemImages.set(j, f);
							// `ImageIO.read` returns null for bytes no registered reader
							// recognises, so a thumbnail can be null even when an `Archivo`
							// exists.
							BufferedImage m = ImageIO.read(new ByteArrayInputStream(
								((Archivo)itemImages.get(j)).datos));
							thumbnails.add(m);
						}
					}
					else {
						// convertir almacenado en imagen
						BufferedImage m = ImageIO.read(new ByteArrayInputStream(
							((Archivo)itemImages.get(j)).datos));
						thumbnails.add(m);
						remainingImageIndices.add(j);
					}
				}
				// almacenar localmente las imágenes recibidas
				for (int i = 0; i < remainingImageIndices.size(); i++) {
					int j = (Integer)remainingImageIndices.get(i);
					DocumentTypes.imageCache.store((Integer)productCodes.get(j),
						(Archivo)itemImages.get(j));
				}
			}
			catch (Exception e) {
				// After a failure, `thumbnails` is padded with nulls up to the number of product
				// codes, so later index lookups stay in range and just show no image.
				UtilI.showError(dialog, e);
				while (thumbnails.size() < productCodes.size()) {
					thumbnails.add(null);
				}
			}
		}

		// Printing restarts from the first page whenever a quote is loaded, then the page list is
		// rebuilt.
		pageIndex = 0; // empezar desde el principio...
		buildPages();
	}

	//------------------------------------------------------------------------
	// arma la lista de páginas
	public void buildPages() {
		// `addHeaderPages` appends every section in top-to-bottom order; the layout then splits
		// them between `marginTop` and `pageLength - marginTop`.
		Vector sects = new Vector();
		addHeaderPages(sects);

		int pageLength = settings.pageLength;
		layout = new ManejadorSeccionesDoc(sects, marginTop, pageLength - marginTop);
		pages = layout.getNItemsPorPagina();
		// Writes the page list, joined with commas, to standard output.
		String nDets = Util.getSConComas(pages);
		System.out.println("nDets: " + nDets);

		// A value of zero or less leaves the layout without a page limit.
		if (settings.maxPages > 0) {
			layout.setMaxPages(settings.maxPages);
		}
		// Only the embedded preview created by `initPreview` is repainted; a zoom dialog opened
		// earlier is not refreshed here.
		if (previewPanel != null) {
			previewPanel.repaint();
		}
	}

	//------------------------------------------------------------------------
	public void loadDraft(Quote c) {
		// `draftMode` is set before the sections are built, because `addDetailPages` reads it to
		// choose columns and cell contents.
		quote = c;
		draftMode = true;

		// sólo los bloques de los detalles
		Vector sects = new Vector();
		// No header, totals, signatures or footer: only sector titles, item tables and sector
		// subtotals.
		addDetailPages(sects);

		// The very large page length lets the detail sections run on without being cut at the
		// printed page length.
		layout = new ManejadorSeccionesDoc(sects, marginTop, Units.toPoints(300000));
		// Unlike `buildPages`, this does not repaint the preview panel.
		pages = layout.getNItemsPorPagina();
	}

	//------------------------------------------------------------------------
	private void addHeaderPages(Vector sects
	) {
		// The title block spans the full content width, with font size, text, text position,
		// subtitle, bold, centring and border all taken from `settings`.
		SeccionDocTitulo header = new SeccionDocTitulo(marginLeft, settings.pageWidth - marginLeft);
		header.setFuenteArriba(new Font(settings.fontName, Font.PLAIN, settings.headerFontSize));
		header.setTexto(settings.headerText);
		header.setIniTextoArriba(settings.headerTextX, settings.headerTextY);
		header.agregarTexto(settings.headerSubtitle);
		header.setTextoConTitulo(settings.headerBold == 1 ? true : false);
		header.setTextoCentrado(settings.headerCentered == 1 ? true : false);
		// The logo is added only when a header logo image is loaded and `printHeaderLogo` is 1.
		if (DocumentTypes.headerLogo != null && settings.printHeaderLogo == 1) {
			header.setLogo(dialog, DocumentTypes.headerLogo,
				settings.headerLogoWidth, settings.headerLogoHeight);
		}
		header.setBorder(settings.headerBordered == 1 ? true : false);
		sects.add(header);

		// Section 1
		SeccionDocAgrupH section = new SeccionDocAgrupH(marginLeft, settings.pageWidth - marginLeft);

		// REPORT DATA 1 : datos cliente
		Informe r1 = new Informe();
		// Left-hand table of client data: two columns, where the value column can wrap onto
		// several lines.
		r1.inicializarColumnas(2);
		r1.setMultiLinea(1, true);
		// Purchases label the party "Proveedor"; every other document type uses "Cliente".
		if (! (quote.docType == DocumentTypes.PURCHASE))
			r1.agregarComoFila(new Object[] {"Cliente", quote.client.name});
		else
			r1.agregarComoFila(new Object[] {"Proveedor", quote.client.name});
		r1.agregarComoFila(new Object[] {"RUT", quote.client.rut});
		// Address and commune share one row only when the address is printed, the commune is not
		// printed on its own, and both are non-empty; "Av X" and "Centro" become "Av X, Centro".
		// Otherwise each goes on its own row when enabled and non-empty.
		if (settings.printAddress == 1 && settings.printCommune == 0 && quote.client.address.length() != 0 && quote.client.commune.length() != 0) {
			r1.agregarComoFila(new Object[] {"Dirección", quote.client.address + ", " + quote.client.commune});
		}
		else {
			if (settings.printAddress == 1 && quote.client.address.length() != 0) {
				r1.agregarComoFila(new Object[] {"Dirección", quote.client.address});
			}
			if (settings.printCommune == 1 && quote.client.commune.length() != 0) {
				r1.agregarComoFila(new Object[] {"Comuna", quote.client.commune});
			}
		}
		if (settings.printCity == 1 && quote.client.city.length() != 0) {
			r1.agregarComoFila(new Object[] {"Ciudad", quote.client.city});
		}
		if (quote.client.department.length() != 0) {
			r1.agregarComoFila(new Object[] {"Departamento", quote.client.department});
		}
		if (settings.printPhone == 1 && quote.client.phone.length() != 0) {
			r1.agregarComoFila(new Object[] {"Fono", quote.client.phone});
		}
		if (settings.printFax == 1 && quote.client.fax.length() != 0) {
			r1.agregarComoFila(new Object[] {"Fax", quote.client.fax});
		}
		// A 0 here means "no row": row 0 is always the Cliente/Proveedor row, so Atención can
		// never sit at index 0.
		int rAtencion = 0;
		if (quote.client.attention.length() != 0) {
			r1.agregarComoFila(new Object[] {"Atención", quote.client.attention});
			rAtencion = r1.size() - 1;
		}
		if (quote.client.contactEmail.length() != 0) {
			r1.agregarComoFila(new Object[] {"E-mail Contacto", quote.client.contactEmail});
		}
		if (quote.client.contactPhone.length() != 0) {
			r1.agregarComoFila(new Object[] {"Fono Contacto", quote.client.contactPhone});
		}
		// `rEmail` records the row index of Referencia so both of its cells can be bolded; 0 again
		// means absent.
		int rEmail = 0;
		if (quote.reference.length() != 0) {
			r1.agregarComoFila(new Object[] {"Referencia", quote.reference});
			rEmail = r1.size() - 1;
		}
		// The split point lies 53% of the way from the left margin to the right margin. Example:
		// marginLeft 40 and pageWidth 600 give (1880 + 29680) / 100 = 315.
		int splitAt = (47 * marginLeft + 53 * (settings.pageWidth - marginLeft))/100;
		TablaDoc t = new TablaDoc(r1);
		// The client table ends 3 before `splitAt` and the quote table starts 3 after it, leaving
		// a 6-unit gap; its two columns take 27% and 73% of that width.
		t.setPosis(Util.splitColumns(section.iniX, splitAt - 3, new int[] {27, 73}));
		t.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 10));
		t.incY = 13;
		// poner Cliente, Atención y Referencia en negrita

		t.agregarCeldaEnNegrita(0, 0);
		t.agregarCeldaEnNegrita(0, 1);
		if (rAtencion != 0) {
			t.agregarCeldaEnNegrita(rAtencion, 0);
			t.agregarCeldaEnNegrita(rAtencion, 1);
		}
		if (rEmail != 0) {
			t.agregarCeldaEnNegrita(rEmail, 0);
			t.agregarCeldaEnNegrita(rEmail, 1);
		}

		SeccionDocTabla c1 = new SeccionDocTabla(marginLeft, splitAt);
		c1.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));
		c1.setTabla(t);
		section.agregarSeccion(c1);

		// REPORT DATA 2 : datos cotizacion
		Informe rAdentro = new Informe();
		// Right-hand table of document data, with right-aligned values that can wrap onto several
		// lines.
		rAdentro.inicializarColumnas(2);
		rAdentro.setMultiLinea(1, true);
		rAdentro.setAlignCol(1, Util.DERECHA);
		String docType = "Cotización";
		if (quote.docType == DocumentTypes.PURCHASE) {docType = "COMPRA";}
		// A zero number prints the document label with an empty value.
		if (quote.number != 0) {
			String nCot = "";
			// mostrar 2 dígitos del año
			if (settings.numberWithYear == 1) {
				// rellenamos con 0 el año de dos dígitos
				int sem = quote.issueDate.año % 100;
				// The two-digit year is zero-padded: number 125 with year digits 7 gives "125/07",
				// and with 24 gives "125/24". A prefix "A" makes "A-125/07".
				if (sem < 10) {
					nCot = quote.number + "/0" + sem;
				}
				else {
					nCot = quote.number + "/" + sem;
				}
				if (quote.numberPrefix.length() > 0) {
					nCot = quote.numberPrefix + "-" + nCot;
				}
			}
			else {
				// Without the year, the text is "N° 125", but a prefix replaces the "N°" form
				// entirely: "A-125".
				nCot = "N° " + quote.number + "";
				if (quote.numberPrefix.length() > 0) {
					nCot = quote.numberPrefix + "-" + quote.number;
				}
			}
			rAdentro.agregarComoFila(new Object[] {docType, nCot});
		}
		else {
			rAdentro.agregarComoFila(new Object[] {docType, ""});
		}
		if (quote.revision > 0) {
			rAdentro.agregarComoFila(new Object[] {"N° Revisión", quote.revision});
		}
		rAdentro.agregarComoFila(new Object[] {"Fecha Emisión", UtilFechas.getFechaEnPal(quote.issueDate)});
		// Validity is shown in days between the due and issue dates only when enabled and not a
		// purchase; purchases always show the due date instead.
		if (settings.showValidityDays == 1 && ! (quote.docType == DocumentTypes.PURCHASE)) {
			String ti = UtilFechas.getDiasDif(quote.dueDate, quote.issueDate)
				+ " días";
			rAdentro.agregarComoFila(new Object[] {"Validez de Oferta", ti});
		}
		else {
			// fecha de vencimiento en vez de días
			String ti = UtilFechas.getFechaEnPal(quote.dueDate);
			rAdentro.agregarComoFila(new Object[] {"Fecha Vencimiento", ti});
		}

		if (quote.paymentTerms.length() != 0) {
			rAdentro.agregarComoFila(new Object[] {"Condición de Pago", quote.paymentTerms});
		}

		// A delivery date takes precedence over the immediate-delivery flag; with neither set, no
		// delivery row is added.
		if (quote.deliveryDate != null) {
			rAdentro.agregarComoFila(new Object[]
				{"Fecha de Entrega", UtilFechas.getFechaEnPal(quote.deliveryDate)});
		}
		else if (quote.immediateDelivery == 1) {
			rAdentro.agregarComoFila(new Object[]
				{"Fecha de Entrega", "Inmediata"});
		}
		if (quote.deliveryTerms.length() != 0) {
			rAdentro.agregarComoFila(new Object[] {"Condición Entrega", quote.deliveryTerms});
		}
		if (quote.deliveryPlace.length() != 0) {
			rAdentro.agregarComoFila(new Object[] {"Lugar Entrega", quote.deliveryPlace});
		}
		if (quote.productCondition.length() != 0) {
			rAdentro.agregarComoFila(new Object[] {"Estado Productos", quote.productCondition});
		}
		if (sparePartsShipping.length() != 0) {
			rAdentro.agregarComoFila(new Object[] {"Envío Repuestos", sparePartsShipping});
		}
		if (liquidator.length() != 0) {
			rAdentro.agregarComoFila(new Object[] {"Liquidador", liquidator});
		}
		if (quote.claimNumber.length() != 0) {
			rAdentro.agregarComoFila(new Object[] {"Siniestro N°", "" + quote.claimNumber});
		}

		if (quote.isoCode.length() != 0) {
			rAdentro.agregarComoFila(new Object[] {"Código ISO", quote.isoCode});
		}

		// indicar la moneda si no es pesos
		int uq = -1;
		// Pesos are the default and add no row; any other currency adds a "Moneda" row, whose
		// index `uq` marks it to be bolded across the whole row.
		String currency = "Pesos chilenos";
		if (quote.currency == Util.MONEDA_UF) {
			currency = "UF";
		}
		else if (quote.currency == Util.MONEDA_USD) {
			currency = "USD";
		}
		else if (quote.currency == Util.MONEDA_EUR) {
			currency = "EURO";
		}
		if (quote.currency != Util.MONEDA_PESOS) {
			rAdentro.agregarComoFila(new Object[] {"Moneda", currency});
			uq = rAdentro.size() - 1;
		}

		// The seller's name appears here only when no signature is printed and `sellerId` is not
		// 1, which is the opposite of the signature-block condition further down.
		if (settings.signatureMode == 0 &&
			quote.sellerId != 1
		) {
			rAdentro.agregarComoFila(new Object[] {"Vendedor", productRecord.name});
		}

		TablaDoc t2 = new TablaDoc(rAdentro);
		// The quote table fills from `splitAt + 3` to the group's right edge, split 46% labels and
		// 54% values.
		t2.setPosis(Util.splitColumns(splitAt + 3, section.finX, new int[] {46, 54}));
		t2.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 10));
		t2.incY = 13;
		// Row 0 (document type and number) is bolded. The Vendedor bolding below targets the last
		// row, so Vendedor must stay the last row added to `rAdentro`.
		t2.agregarCeldaEnNegrita(0, 0);
		t2.agregarCeldaEnNegrita(0, 1);
		// poner Vendedor en negrita
		if (settings.signatureMode == 0
			&& quote.sellerId != 1
		)
			t2.agregarCeldaEnNegrita(rAdentro.size() - 1, 0);
		if (uq != -1) {
			t2.agregarFilaEnNegrita(uq);
		}

		SeccionDocTabla c2 = new SeccionDocTabla(splitAt + 3, settings.pageWidth - marginLeft);
		c2.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));
		c2.setTabla(t2);
		section.agregarSeccion(c2);

		// Both tables go into one horizontal group, so they sit side by side on the same band of
		// the page.
		sects.add(section);

		// nota inicial si no es compra
		if (quote.docType != DocumentTypes.PURCHASE) {
			// The intro note is indented 5 units on each side and is omitted for purchases.
			SeccionDocTextoSimple para = new SeccionDocTextoSimple(marginLeft + 5, settings.pageWidth - marginLeft - 5);
			para.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10));
			para.agregarTexto(settings.introNote);
			sects.add(para);
		}

		// Muestra de productos
		addDetailPages(sects);

		// SECCION TOTALES
		// REPORT DATA 4 : totales
		Informe r4 = new Informe();
		// Totals table: labels and amounts are both right-aligned, and the label column can wrap.
		r4.inicializarColumnas(2);
		r4.setMultiLinea(0, true);
		r4.setAlignsCol(new int[] {Util.DERECHA, Util.DERECHA});
		// The subtotal and its surcharge and discount rows appear only when the quote has a
		// non-zero surcharge or discount.
		if (quote.totals.surcharge.compareTo(BigDecimal.ZERO) != 0 ||
			quote.totals.discount.compareTo(BigDecimal.ZERO) != 0
		) {
			r4.agregarComoFila(new Object[] {"SubTotal " + Util.getSMoneda(quote.currency),
				Util.getCifraConPuntos(Util.convert(quote.getSubtotal(), quote.currency))});

			// detalle de recargos y descuentos
			Vector dets = ((ItemGroup)((QuoteGroup)quote.sections.get(0)).tables.get(0)).lines;
			// Walks the first table of section 0 from its last line to its first, adding each
			// non-item line. `lineType` 1 is shown as a positive amount; any other non-item type
			// is shown with a leading "-".
			for (int i = dets.size() - 1; i >= 0; i--) {
				DocumentLine r = (DocumentLine)dets.get(i);
				if (! Product2.isItem(r.lineType)) {
					String d = r.description;
					// indicar si es exento o neto
					if (quote.hasTaxedLines() && quote.hasExemptLines()) {
						if (r.taxCategory.code == 0) {
							d += " (neto)";
						}
						else {
							d += " (exento)";
						}
					}
					d += " " + Util.getSMoneda(quote.currency);
					if (r.lineType == 1) {
						r4.agregarComoFila(new Object[] {d, Util.getCifraConPuntos(Util.convert(r.total, quote.currency))});
					}
					else {
						r4.agregarComoFila(new Object[] {d, "-" + Util.getCifraConPuntos(Util.convert(r.total, quote.currency))});
					}
				}
			}
		}

		// Exento appears only when non-zero, while Neto, IVA and Total are always listed.
		if (quote.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
			r4.agregarComoFila(new Object[] {"Exento " + Util.getSMoneda(quote.currency),
				Util.getCifraConPuntos(Util.convert(quote.totals.exempt, quote.currency))});
		}

		r4.agregarComoFila(new Object[] {"Neto " + Util.getSMoneda(quote.currency),
			Util.getCifraConPuntos(Util.convert(quote.totals.net, quote.currency))});

		// The tax rate is printed with zero decimals in the IVA label.
		String tasa = Util.getCifraConPuntos(quote.totals.taxRate, 0);
		r4.agregarComoFila(new Object[] {tasa + "% IVA " + Util.getSMoneda(quote.currency),
			Util.getCifraConPuntos(Util.convert(quote.totals.vat, quote.currency))});

		// Extra taxes are computed from all quote lines, and each one adds its own labelled row
		// before the total.
		Vector taxes = TaxLine2.compute(
			quote.currency, quote.getLines(), quote.taxIncluded, quote.totals.taxRate);
		for (int i = 0; i < taxes.size(); i++) {
			TaxLine2 tax = (TaxLine2)taxes.get(i);
			r4.agregarComoFila(new Object[] {tax.name + " " + Util.getSMoneda(quote.currency),
				Util.getCifraConPuntos(Util.convert(tax.amount, quote.currency))});
		}

		r4.agregarComoFila(new Object[] {"Total " + Util.getSMoneda(quote.currency),
			Util.getCifraConPuntos(Util.convert(quote.totals.total, quote.currency))});

		// ancho de la columna de etiquetas según el texto más largo
		int anchoMaxCampo = 0;
		// The label column is sized to the widest label measured in the 10-point font, plus 12.
		for (int i = 0; i < r4.size(); i++) {
			int d = UtilI.textWidth("" + r4.get(i, 0),
				new Font(settings.fontName, Font.PLAIN, 10));
			if (d > anchoMaxCampo) {
				anchoMaxCampo = d;
			}
		}
		r4.setAnchoCol(0, anchoMaxCampo + 12);
		r4.setAnchoCol(1, Units.toPoints(26));
		// `tx` is the width left for the notes box. Example: pageWidth 600, marginLeft 40, widest
		// label 100 and value column 74 give 600 − 80 − 112 − 74 − 5 = 329. Notes then span 40–369
		// and totals start at 374.
		int tx = settings.pageWidth - 2*marginLeft - (anchoMaxCampo + 12) - Units.toPoints(26) - 5;

		SeccionDocTabla c4 = new SeccionDocTabla(marginLeft + tx + 5, settings.pageWidth - marginLeft);
		c4.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));

		TablaDoc t4 = new TablaDoc(r4);
		t4.calcPosis(marginLeft + tx + 5);
		t4.incY = 13;
		c4.setTabla(t4);

		// The notes box fills the space to the left of the totals.
		SeccionDocCuadroTexto cAguanteApa = new SeccionDocCuadroTexto(marginLeft, marginLeft + tx,
			quote.notes);
		cAguanteApa.setFuente(new Font(settings.fontName, Font.PLAIN, 10));

		// The box's minimum height is the height of all totals rows, so it is at least as tall as
		// the totals beside it.
		cAguanteApa.setAltoMin(c4.getAlto(0, 0, c4.getNItems() - 1));
		cAguanteApa.setBold(quote.highlightNotes == 1 ? true : false);

		// Notes and totals are grouped horizontally so they share a band of the page.
		SeccionDocAgrupH s = new SeccionDocAgrupH(marginLeft, settings.pageWidth - marginLeft);
		s.agregarSeccion(cAguanteApa);
		s.agregarSeccion(c4);
		sects.add(s);

		// nota de cierre
		if (quote.docType != DocumentTypes.PURCHASE) {
			// The closing note is omitted for purchases, like the intro note.
			SeccionDocTextoSimple para = new SeccionDocTextoSimple(marginLeft + 5,
				settings.pageWidth - marginLeft - 5);
			para.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10));
			para.agregarTexto(settings.closingNote);
			sects.add(para);
		}

		// Firmas
		Vector firmas = new Vector();
		// Signature mode 0, or `sellerId` 1, means no seller signature; in that case only the
		// acceptance signature can appear.
		if (settings.signatureMode == 0 || quote.sellerId == 1)
		{
			// sin firma del vendedor
		}
		else {
			// Line and full modes draw a signature line; greeting and full modes add
			// "Atentamente:" above it.
			boolean lineaDeFirmas =
				settings.signatureMode == Units.SIGNATURE_LINE
				|| settings.signatureMode == Units.SIGNATURE_FULL;
			String intro = "";
			if (settings.signatureMode == Units.SIGNATURE_GREETING
				|| settings.signatureMode == Units.SIGNATURE_FULL)
			{
				intro = "Atentamente:";
			}
			Vector pies = new Vector();
			// The first footer line is the employee's name. The second is the seller's title when
			// one exists, otherwise the configured signature title, otherwise nothing.
			pies.add(productRecord.name);

			// segunda línea opcional
			if (salesperson != null && salesperson.title.length() > 0) {
				pies.add(salesperson.title);
			}
			else if (settings.signatureTitle.length() > 0) {
				pies.add(settings.signatureTitle);
			}

			FirmaDoc sig = new FirmaDoc(intro,
				lineaDeFirmas, pies);

			// The seller signature sits at the left margin or 150 units in from the right one; the
			// acceptance block below takes the opposite side (140 in from the right, or the left
			// margin).
			if (settings.signatureLeft == 1) {
				sig.setX(marginLeft + 5);
			}
			else {
				sig.setX(settings.pageWidth - marginLeft - 150);
			}
			// imagen de firma
			if (logoImage != null) {
				sig.setImagen(logoImage);
			}
			firmas.add(sig);
		}

		if (settings.printAcceptance == 1) {
			Vector pies2 = new Vector();
			pies2.add("Nombre:");
			pies2.add("RUT:");
			FirmaDoc sig2
				= new FirmaDoc("Aceptación del Cliente:", true, pies2);
			if (settings.signatureLeft == 1) {
				sig2.setX(settings.pageWidth - marginLeft - 140);
			}
			else {
				sig2.setX(marginLeft + 5);
			}
			firmas.add(sig2);
		}

		// The signatures section is added only when at least one signature was created.
		if (firmas.size() != 0) {
			SeccionDocFirmas signatures = new SeccionDocFirmas(marginLeft + 5,
				settings.pageWidth - marginLeft - 5);
			signatures.setFuente(new Font(settings.fontName, Font.PLAIN, 9));
			for (FirmaDoc s2 : (Vector<FirmaDoc>)firmas) {
				signatures.agregarFirma(s2);
			}
			sects.add(signatures);
		}

		// The acceptance note needs both acceptance printing and non-empty text.
		if (settings.printAcceptance == 1 && settings.acceptanceNote.length() != 0) {
			SeccionDocTextoSimple para = new SeccionDocTextoSimple(marginLeft + 5,
				settings.pageWidth - marginLeft - 5);
			para.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 8));
			para.agregarTexto(settings.acceptanceNote);
			sects.add(para);
		}

		// pie de página
		SeccionDocPiePagina i = new SeccionDocPiePagina(marginLeft, settings.pageWidth - marginLeft);
		// The footer has the two global lines, followed by either the custom footer or the default
		// one.
		i.setFuente(new Font(settings.fontName, Font.PLAIN, 9));
		i.addLine(DocumentTypes.footerLine1);
		i.addLine(DocumentTypes.footerLine2);
		if (settings.useCustomFooter == 1) {
			i.addLine(settings.customFooter);
		}
		else {
			i.addLine(settings.defaultFooter);
		}
		sects.add(i);

		// The product-detail pages come after the footer section, so they are the last sections in
		// the layout.
		if (quote.withImages == 1 && settings.imagesOnDetailPages == 1 && !draftMode)
			addProductDetailPages(quote, sects);
	}

	// páginas con detalle de productos (imagen y comentario)
	private void addProductDetailPages(Quote q, Vector sects) {
		// cantidad de productos con imagen o comentario
		int nDets = 0;
		// Counts the leading item lines that have a thumbnail or a comment, stopping at the first
		// non-item line. The count only decides whether the pages are added and whether the title
		// is singular or plural.
		if (q.withImages == 1 && !draftMode) {
			for (int i = 0; i < q.getLines().size(); i++) {
				DocumentLine r = (DocumentLine)q.getLines().get(i);
				// Here thumbnails is indexed by the line's position in q.getLines().
				if (! Product2.isItem(r.lineType)) {
					break;
				}
				else if (thumbnails.get(i) != null ||
					r.comment.length() != 0
				) {
					nDets++;
				}
			}
		}

		// A page-break section comes first, so the detail block starts on a new page.
		if (nDets > 0) {
			// separador
			SeccionDocSaltoPagina sep = new SeccionDocSaltoPagina(marginLeft,
				settings.pageWidth - marginLeft);
			sects.add(sep);

			SeccionDocTextoSimple t = new SeccionDocTextoSimple(marginLeft,
				settings.pageWidth - marginLeft);
			if (nDets == 1)
				t.setTitulo("MÁS DETALLE DEL PRODUCTO");
			else
				t.setTitulo("MÁS DETALLE DE LOS PRODUCTOS");
			t.setFuenteTitulo(new Font(settings.fontName, Font.BOLD, 12));
			t.setEstiloTitulo(true, Util.CENTRO);
			sects.add(t);

			// Like the count, this loop ends at the first non-item line, and only lines of
			// `lineType` 0 produce a block.
			for (int i = 0; i < q.getLines().size(); i++) {
				DocumentLine r = (DocumentLine)q.getLines().get(i);
				if (! Product2.isItem(r.lineType)) {
					return;
				}
				else if (r.lineType == 0) {
					if (thumbnails.get(i) != null ||
						r.comment.length() != 0
					) {
						SeccionDocTabla c = new SeccionDocTabla(marginLeft,
							settings.pageWidth - marginLeft);
						c.setFonts(new Font(settings.fontName, Font.BOLD, 8),
							new Font(settings.fontName, Font.PLAIN, 8));

						// Each block is a two-column table: item number, code, then the image (or
						// a blank) beside the rich-text description.
						Informe rw = new Informe();
						rw.inicializarColumnas(2);

						// The item number is the line's 1-based position in `q.getLines()`.
						rw.agregarComoFila(new Object[]
							{"Nro. Ítem", "" + (i + 1)});
						rw.agregarComoFila(new Object[]
							{"Código", r.code});

						// The text starts past the image column: its 37-pixel width, plus 5, plus
						// 5 more.
						SeccionDocTextoRico dryIbd = new SeccionDocTextoRico(
							marginLeft + Util.toPixels(37) + 5 + 5,
							settings.pageWidth - marginLeft - 2);
						Vector pi = new Vector();
						TextoRico p = new TextoRico();
						p.tipoLetra = settings.fontName;
						p.porteLetra = 9;
						// The description is bold. "//" is appended to each part that is followed
						// by a comment or a datasheet link.
						p.texto = r.description;
						// mensaje o url o ambos
						if (r.comment.length() != 0 || r.datasheetUrl.length() != 0)
						{
							p.texto += "//";
						}
						p.negrita = 1;
						pi.add(p);
						if (r.comment.length() != 0) {
							// The comment, label and link parts are clones of the description
							// part, so they keep its font and size while turning bold off or
							// underlining.
							TextoRico commentPart = p.clon();
							commentPart.negrita = 0;
							commentPart.texto = r.comment;
							if (r.datasheetUrl.length() != 0)
							{
								commentPart.texto += "//";
							}
							pi.add(commentPart);
						}
						if (r.datasheetUrl.length() != 0) {
							TextoRico label = p.clon();
							label.negrita = 0;
							label.texto = "//ficha técnica en://";
							pi.add(label);
							TextoRico link = p.clon();
							link.texto = r.datasheetUrl;
							link.subrayado = 1;
							link.url = r.datasheetUrl;
							pi.add(link);
						}
						dryIbd.setTextos(pi);
						dryIbd.margenAbajo = 2;

						// With no thumbnail, the first cell is an empty string, but the text keeps
						// its column.
						if (thumbnails.get(i) != null) {
							SeccionDocImg ic = new SeccionDocImg(marginLeft,
								marginLeft + Util.toPixels(37) + 5);
							ic.agregarImagen((BufferedImage)thumbnails.get(i));
							rw.agregarComoFila(new Object[]
								{ic, dryIbd});
						}
						else {
							rw.agregarComoFila(new Object[]
								{"", dryIbd});
						}
						rw.setAlignsCol(new int[] {Util.IZQUIERDA, Util.IZQUIERDA});
						// The first column is the 37-pixel image width plus 5; the second takes
						// the rest of the content width.
						int im = Util.toPixels(37) + 5;
						rw.setAnchosCol(new int[] {im, settings.pageWidth - 2*marginLeft - im});
						rw.setMultiLinea(1, true);
						TablaDoc t0 = new TablaDoc(rw);
						t0.setFuenteCabeceras(new Font(settings.fontName, Font.BOLD, 8));
						t0.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 8));
						t0.incY = 13;
						t0.calcPosis(marginLeft);
						t0.agregarCeldaEnNegrita(0, 0);
						t0.agregarCeldaEnNegrita(1, 0);

						c.setTabla(t0);
						sects.add(c);
					}
				}
			}
			return;
		}
	}

	// una tabla por cada grupo de ítems de cada sector
	private void addDetailPages(Vector sects
	) {
		// `nInSector` is never reset between sectors or tables, so after its increment it is the
		// line's running 0-based position across all printed sectors. It indexes `thumbnails`.
		int nInSector = -1;

		// Section 0 is skipped here; its first table is where the totals block reads surcharge and
		// discount lines.
		for (int i = 1; i < quote.sections.size(); i++) {
			QuoteGroup sector = (QuoteGroup)quote.sections.get(i);
			sector.forPrinting(); // its "subtotal propio" and its lines' sum, under the names read below

			// primero el título del sector, después las tablas
			SeccionDocTextoSimple s = new SeccionDocTextoSimple(marginLeft, settings.pageWidth - marginLeft);
			s.setFuenteTexto(new Font(settings.fontName, Font.BOLD, 10));
			// si en edición es nula, mostramos "Sin título"
			if (draftMode && sector.title.length() == 0) {
				s.agregarTexto("Sin título");
			}
			else {
				s.agregarTexto(sector.title);
			}
			// This keeps the sector title on the same page as the table that follows it.
			s.pegadaASiguiente = true;
			sects.add(s);

			// One table section per item group. `images`, `dryr` and `paragraphCells` are parallel
			// lists of the inline description cells, repositioned once column positions are known.
			for (int j = 0; j < sector.tables.size(); j++) {
				Vector images = new Vector();
				Vector dryr = new Vector();
				Vector paragraphCells = new Vector();
				SeccionDocTabla c = new SeccionDocTabla(marginLeft, settings.pageWidth - marginLeft);
				// Outside draft mode, each table is attached to the section before it.
				c.setPegadaAAnterior(!draftMode);
				c.setFonts(new Font(settings.fontName, Font.BOLD, 10),
					new Font(settings.fontName, Font.PLAIN, settings.detailFontSize));
				ItemGroup d = (ItemGroup)sector.tables.get(j);
				d.forPrinting(); // the window's format, code column and price per area, under the names read below

				Informe r3 = new Informe();
				for (int k = 0; k < d.lines.size(); k++) {
					// Incremented before use, so the first line of the first printed sector reads
					// thumbnail 0.
					nInSector++;
					DocumentLine t = (DocumentLine)d.lines.get(k);
					Vector vec = new Vector();
					// Each row must hold exactly 14 values, in the same order as the headers set
					// below: No., Proveedor, Margen, three codes, Cantidad, Uni., Dimensiones, M2,
					// Descripción, Precio U., desc, Monto. The number is the line's 1-based
					// position in quote.getLines().
					vec.add(quote.getLines().indexOf(t) + 1);
					// en edición: proveedor y margen
					if (this.draftMode && AppContext.showMargins) {
						if (t.providerId != 0) {
							String npr = "";
							// If the supplier lookup fails, the error is shown and
							// `addDetailPages` returns at once, leaving `sects` with only the
							// sections added so far.
							try {
								npr = AppContext.CatalogService.getSupplierName(AppContext.Session, t.providerId);
							} catch (Exception e) {
								UtilI.showError(dialog, e);
								return;
							}
							vec.add(npr);
						}
						else {
							vec.add("");
						}
						if (t.costPrice.compareTo(BigDecimal.ZERO) != 0) {
							// The margin is sale amount minus cost amount, rounded to 0 decimals,
							// and is shown only when the cost price is non-zero. Example: 15000 −
							// 11200 gives 3800.
							String mar = Util.getCifraConPuntos(Util.round(t.saleAmount.subtract(t.costAmount), 0));
							vec.add(mar);
						}
						else {
							vec.add("");
						}
					}
					else {
						vec.add(""); // proveedor
						vec.add(""); // margen
					}

					// codigo interno
					vec.add(t.code);
					vec.add(t.codeB);
					vec.add(t.codeC);
					// si la cantidad es menor a 10, cero adelante
					String prec = "";
					// Quantities below 10 get a leading "0", so a quantity of 5 prints as "0"
					// followed by the formatted 5.
					if (t.quantity.compareTo(new BigDecimal("10")) < 0) {
						prec = "0" + Util.getCifraConPuntos(Util.round(t.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
					}
					else {
						prec = Util.getCifraConPuntos(Util.round(t.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
					}
					vec.add(prec);
					vec.add(t.unit);
					// A zero width prints the free-text dimension and leaves M2 blank. A line with
					// `dimensionMode` 0 prints "W x H" plus its unit and the area. Any other mode
					// prints only the area.
					if (t.width.compareTo(BigDecimal.ZERO) == 0) {
						vec.add(t.dimensionText);
						vec.add("");
					}
					else if (t.dimensionMode == 0) {
						String dimX = Util.formatPlain(t.width)
							+ " x " + Util.formatPlain(t.height);
						// Centimetres print " cms" and millimetres " mm"; any other unit prints "
						// m".
						if (t.dimensionUnit == DocumentLine.DIM_CM) {
							dimX += " cms";
						}
						else if (t.dimensionUnit == DocumentLine.DIM_MM) {
							dimX += " mm";
						}
						else {
							dimX += " m";
						}
						vec.add(dimX);
						String x2 = Util.getCifraConPuntos(Util.round(t.area, 0));
						if (Util.round(t.area, 0).compareTo(new BigDecimal(
							10)) < 0) {
							// Areas that round below 10 are zero-padded, so 7 prints as "07".
							x2 = "0" + x2;
						}
						vec.add(x2);
					}
					else {
						String x2 = Util.getCifraConPuntos(Util.round(t.area, 0));
						if (Util.round(t.area, 0).compareTo(new BigDecimal(
							10)) < 0) {
							x2 = "0" + x2;
						}
						vec.add("");
						vec.add(x2);
					}

					// Inline images replace the plain description only when the quote has images,
					// they are not on separate detail pages, and this is not a draft.
					if (quote.withImages == 1 && settings.imagesOnDetailPages == 0 && !draftMode) {
						// The 0–100 horizontal ranges are placeholders, reset after the column
						// positions are computed.
						SeccionDocTabla imageCellCell = new SeccionDocTabla(0, 100);
						SeccionDocImg n = new SeccionDocImg(0, 100);
						n.agregarImagen((BufferedImage) this.thumbnails.get(nInSector));
						SeccionDocTextoRico dry2 = new SeccionDocTextoRico(0, 100000000);
						Vector pi = new Vector();
						TextoRico p = new TextoRico();
						p.tipoLetra = settings.fontName;
						p.porteLetra = settings.detailFontSize + 1;
						p.texto = t.description;
						// mensaje o url o ambos
						if (t.comment.length() != 0 || t.datasheetUrl.length() != 0)
						{
							p.texto += "//";
						}
						p.negrita = 1;
						pi.add(p);
						if (t.comment.length() != 0) {
							TextoRico commentPart = p.clon();
							commentPart.negrita = 0;
							commentPart.texto = t.comment;
							if (t.datasheetUrl.length() != 0)
							{
								commentPart.texto += "//";
							}
							pi.add(commentPart);
						}
						if (t.datasheetUrl.length() != 0) {
							TextoRico label = p.clon();
							label.negrita = 0;
							label.texto = "//ficha técnica en://";
							pi.add(label);
							TextoRico link = p.clon();
							link.texto = t.datasheetUrl;
							link.subrayado = 1;
							link.url = t.datasheetUrl;
							pi.add(link);
						}
						dry2.setTextos(pi);
						dry2.margenAbajo = 2;

						Informe r6 = new Informe();
						r6.inicializarColumnas(2);
						// With no thumbnail, only the text row is added. `imageBelowText` puts
						// text above the image in two rows; otherwise image and text share one
						// row.
						if (this.thumbnails.get(nInSector) == null) {
							r6.agregarComoFila(new Object[]{dry2});
						}
						else if (settings.imageBelowText == 1) {
							r6.agregarComoFila(new Object[]{dry2});
							r6.agregarComoFila(new Object[]{n});
						}
						else {
							r6.agregarComoFila(new Object[]{n, dry2});
						}
						TablaDoc t2 = new TablaDoc(r6);
						t2.setFuenteCabeceras(new Font(settings.fontName, Font.BOLD, settings.detailFontSize));
						t2.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, settings.detailFontSize));
						t2.incY = settings.detailFontSize + 3;
						t2.calcPosis(marginLeft);
						t2.margenAbajo = 0;
						imageCellCell.setTabla(t2);
						vec.add(imageCellCell);

						// The same index `i1` in these three lists refers to one line's image,
						// text and cell.
						images.add(n);
						dryr.add(dry2);
						paragraphCells.add(imageCellCell);
					}
					else {
						vec.add(t.description);
					}

					// A percentage discount wins over an amount discount; both print with a
					// leading "-", the percentage with 2 decimals.
					vec.add(Util.formatPrice(t.unitPrice, quote.currency, Informe.N_DEC_MIN_VISTOS_PREC));

					if (t.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
						vec.add("-" + Util.getCifraConPuntos(t.discountPercent, 2)
							+ "%");
					}
					else if (t.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
						vec.add("-" + Util.formatPrice(t.discountAmount, quote.currency, Informe.N_DEC_MIN_VISTOS_PREC));
					}
					else {
						vec.add("");
					}
					vec.add(Util.getCifraConPuntos(Util.convert(t.total, quote.currency)));

					r3.agregarFila(vec);
				}
				// si es vacío le ponemos una para que se vea
				if (d.lines.size() == 0) {
					Vector vSat = new Vector();
					for (int i4 = 0; i4 < 14; i4++)
						vSat.add("");
					r3.agregarFila(vSat);
				}

				// These 14 titles must match, in count and order, the values added to each row
				// above.
				r3.setTitulosColumnas(new String[] {"No.", "Proveedor", "Margen", "Código", "Cód(b)", "Cód(c)", "Cantidad", "Uni.",
					"Dimensiones", "M2", "Descripción", "Precio U.", "desc", "Monto"});

				// Indices 3–5 are the three code columns and 10 is Descripción, counted before any
				// column is removed.
				r3.setMultiLinea(3, true);
				r3.setMultiLinea(4, true);
				r3.setMultiLinea(5, true);
				r3.setMultiLinea(10, true);

				// anchos de columna según el tamaño de letra
				if (settings.detailFontSize == 8) {
					r3.setAnchosCol(new int[] {10,32,19,24,24,24,20,15,31,20,1,22,16,22});
				}
				else if (settings.detailFontSize == 9) {
					r3.setAnchosCol(new int[] {10,36,21,27,27,27,21,17,34,22,1,24,16,24});
				}
				else {
					r3.setAnchosCol(new int[] {10,40,24,30,30,30,22,19,37,24,1,25,16,25});
				}

				// When any line has a wide price, Precio U. is given the same width as Monto
				// (index 13).
				if (DocumentLine.hasWidePrices(quote.getLines())) {
					r3.setAnchoCol(11, r3.getPC(13).ancho);
				}

				r3.setAlignsCol(new int[] {Util.CENTRO, Util.IZQUIERDA, Util.DERECHA, Util.CENTRO, Util.CENTRO,
						Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO,
						Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA});

				// Outside drafts, a group that hides amounts drops every amount column. Otherwise,
				// rows whose line has `hidePrices` 1 are blanked; row `i2` matches line `i2`
				// because rows were added in line order.
				if (!this.draftMode) {
					if (d.hidesAmounts()) {
						r3.eliminarColumna("Cantidad", true);
						r3.eliminarColumna("Uni.", true);
						r3.eliminarColumna("Dimensiones", true);
						r3.eliminarColumna("M2", true);
						r3.eliminarColumna("Precio U.", true);
						r3.eliminarColumna("desc", true);
						r3.eliminarColumna("Monto", true);
					}
					// vaciar los montos de las filas ocultas
					else {
						for (int i2 = 0; i2 < d.lines.size(); i2++) {
							DocumentLine r2 = (DocumentLine)d.lines.get(i2);
							if (r2.hidePrices == 1) {
								r3.set(i2, "Cantidad", "");
								r3.set(i2, "Uni.", "");
								r3.set(i2, "Dimensiones", "");
								r3.set(i2, "M2", "");
								r3.set(i2, "Precio U.", "");
								r3.set(i2, "desc", "");
								r3.set(i2, "Monto", "");
							}
						}
					}
				}

				// margen y proveedor sólo en edición
				if (!this.draftMode || !AppContext.showMargins) {
					r3.eliminarColumna("Margen", true);
					r3.eliminarColumna("Proveedor", true);
				}

				if (d.showNumber == 0) {
					r3.eliminarColumna("No.", true);
				}
				// At most one code column stays: Cód(b) when `showCodeB` is 1, else Cód(c) when
				// `showCodeC` is 1, else the main code.
				if (d.showCodes == 0) {
					r3.eliminarColumna("Código", true);
					r3.eliminarColumna("Cód(b)", true);
					r3.eliminarColumna("Cód(c)", true);
				}
				else {
					if (settings.showCodeB == 1) {
						r3.eliminarColumna("Código", true);
						r3.eliminarColumna("Cód(c)", true);
					}
					else if (settings.showCodeC == 1) {
						r3.eliminarColumna("Código", true);
						r3.eliminarColumna("Cód(b)", true);
					}
					else {
						r3.eliminarColumna("Cód(b)", true);
						r3.eliminarColumna("Cód(c)", true);
					}
				}
				if (d.showUnit == 0) {
					r3.eliminarColumna("Uni.", true);
				}
				if (d.showDiscount == 0) {
					r3.eliminarColumna("desc", true);
				}
				// Group `dimensionMode` 0 drops both dimension columns. `totalOnly` also drops the
				// unit price. `dimensionsOnly` and `linear` keep Dimensiones. The area modes may
				// retitle the price and area columns. Any other mode drops quantity, dimensions,
				// area and amount.
				if (d.dimensionMode == 0) {
					r3.eliminarColumna("Dimensiones", true);
					r3.eliminarColumna("M2", true);
				}
				else {
					if (d.dimensionMode == ItemGroup.totalOnly) {
						r3.eliminarColumna("Dimensiones", true);
						r3.eliminarColumna("M2", true);
						r3.eliminarColumna("Precio U.", true);
					}
					else if (d.dimensionMode == ItemGroup.dimensionsOnly) {
						r3.eliminarColumna("M2", true);
					}
					else if (d.dimensionMode == ItemGroup.areaM2) {
						if (d.pricePerArea == 1)
							r3.setTituloCol(
								r3.getNCol("Precio U."), "$ x M2");
					}
					else if (d.dimensionMode == ItemGroup.areaCm2) {
						if (d.pricePerArea == 1)
							r3.setTituloCol(
								r3.getNCol("Precio U."), "$ x CM2");
						r3.setTituloCol(r3.getNCol("M2"), "CM2");
					}
					else if (d.dimensionMode == ItemGroup.linear) {
						r3.eliminarColumna("M2", true);
					}
					else {
						r3.eliminarColumna("Cantidad", true);
						r3.eliminarColumna("Dimensiones", true);
						r3.eliminarColumna("M2", true);
						r3.eliminarColumna("Monto", true);
					}
				}

				// ocultar columnas de código vacías
				if (!this.draftMode) {
					if (! DocumentLine.hasCodes(quote.getLines())) {
						r3.eliminarColumna("Código", true);
					}
					if (! DocumentLine.hasClientCodes(quote.getLines())) {
						r3.eliminarColumna("Cód.cliente", true);
					}
					if (! DocumentLine.hasCodesB(quote.getLines())) {
						r3.eliminarColumna("Cód(b)", true);
					}
				}

				// repartir el ancho restante a la descripción
				Vector linCap = new Vector();
				linCap.add("Descripción");
				r3.expandirAnchosCol(linCap, c.finX - c.iniX);

				// `fQ` is Descripción's index after the removals; it drives multi-line wrapping in
				// drafts and the placement of inline image cells.
				int fQ = r3.getNCol("Descripción");
				if (draftMode) {
					r3.getPC(fQ).multiLinea = true;
					int partner = r3.getNCol("Proveedor");
					if (partner != -1)
						r3.getPC(partner).multiLinea = true;
				}

				// Column positions start at the section's left edge. Row height is the font size
				// plus 3, so size 9 gives 12; an empty group gets 0.
				TablaDoc t = new TablaDoc(r3);
				t.calcPosis(c.iniX);
				t.incY = settings.detailFontSize + 3;
				if (d.lines.size() == 0) {
					t.incY = 0;
				}
				c.setTabla(t);

				// ubicar imágenes y textos según las posiciones de la columna Descripción
				for (int i1 = 0; i1 < paragraphCells.size(); i1++) {
					SeccionDocTabla r = (SeccionDocTabla)paragraphCells.get(i1);
					SeccionDocImg n = (SeccionDocImg)images.get(i1);
					SeccionDocTextoRico dry2 = (SeccionDocTextoRico)dryr.get(i1);
					int[] geometry = t.getPosis();
					int z = geometry[fQ];
					int zR = geometry[fQ + 1];
					r.setMargenesX(z, zR);
					if (settings.imageBelowText == 1) {
						n.setMargenesX(z + 1, z + Util.toPixels(39));
						dry2.setMargenesX(z + 1
							+ Units.toPoints(1), zR);
					}
					else {
						n.setMargenesX(z, z + Util.toPixels(37) + 5);
						dry2.setMargenesX(z + Util.toPixels(37) + 5, zR);
					}
					dry2.setTextos(dry2.getTextos()); // re-init
				}
				sects.add(c);
			}

			// subtotal sector
			if (sector.showSubtotal == 1) {
				SeccionDocTotal tr = new SeccionDocTotal(marginLeft,
					settings.pageWidth - marginLeft);
				tr.setTotalEnmarcado(true);
				tr.setTexto("SubTotal $");
				tr.total = sector.subtotal;
				tr.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 9));
				sects.add(tr);
			}
		}
	}

	//------------------------------------------------------------------------
	public QuotePrinter3(JDialog panel, JPanel p) {
		// If loading the settings fails, the error is shown and `settings` keeps its initial
		// value.
		try {
			settings = AppContext.CatalogService.getUnits(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(panel, e);
		}
		// `applyDefaults` runs on whichever `Units` object ends up in `settings`: the loaded one
		// or the initial one.
		settings.applyDefaults();

		initPreview(panel, p);
	}

	/**
	 * The given `Units` is used as is; `applyDefaults` is not called on this path.
	 */
	public QuotePrinter3(JDialog panel, JPanel p, Units s) {
		settings = s;
		initPreview(panel, p);
	}

	/**
	 * Stores the owner dialog and, when a host panel is given, embeds a preview sized to the page
	 * ratio. In evaluation builds it only shows a warning and goes on.
	 */
	private void initPreview(JDialog panel, JPanel p) {
		dialog = panel;

		// versión de evaluación: no imprime
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime cotizaciones.");
		}

		if (p == null) {
			return;
		}

		// The preview is inserted as the host panel's first component.
		previewPanel = new PreviewPanel14(this, panel, true, false, DocumentTypes.defaultZoom);
		p.add(previewPanel, 0);

		// ajustar el preview a la proporción de la hoja
		panel.pack();
		// The size is measured after `pack`, then one side is fitted to the page ratio. Example: a
		// 400×600 area and a 612×792 page give 367200 > 316800, so width is 399 and height is
		// 399·792/612 = 516.
		int w = previewPanel.getSize().width;
		int h = previewPanel.getSize().height;
		int tSal4Hoja = settings.pageWidth;
		int hSal4Hoja = settings.pageHeight;
		if (h * tSal4Hoja > hSal4Hoja * w) {
			previewWidth = w - 1;
			previewHeight = previewWidth * hSal4Hoja / tSal4Hoja;
		}
		else {
			previewHeight = h - 1;
			previewWidth = previewHeight * tSal4Hoja / hSal4Hoja;
		}
		previewPanel.setPreferredSize(new Dimension(previewWidth, previewHeight));

		// FlowLayout lays components out at their preferred size, so the ratio-fitted size is
		// kept.
		p.setLayout(new FlowLayout());
		previewPanel.repaint();
	}

	/**
	 * Returns false in evaluation builds or when printing throws (after showing the error), and
	 * true otherwise. Document types listed for direct printing go through `imprimeGT` with the
	 * stored printer list; the rest go through `imprime` with the owner dialog.
	 */
	public boolean sendToPrinter() {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime cotizaciones.");
			return false;
		}

		try {
			if (DocumentTypes.directPrintTypes.contains(quote.docType)) {
				Vector records = AppContext.DataAccess.getPrinters(AppContext.Session);
				Impresora assignee = new Impresora();
				Papel para = new Papel(settings.pageWidth, settings.pageHeight,
					settings.landscape == 1);
				Imprimidor.imprimeGT("Cotización "
					+ quote.number, this, records, assignee, para,
					DocumentTypes.getPrinterName(quote.docType), true);
			}
			else {
				Imprimidor.imprime(dialog, "Cotización "
					+ quote.number, this, settings.pageWidth, settings.pageHeight,
					settings.landscape == 1, DocumentTypes.getPrinterName(quote.docType));
			}

			return true;
		} catch (Exception e) {
			UtilI.showError(dialog, e);
			return false;
		}
	}

	/**
	 * `pageIndex` here is the 0-based page the print system asks for. With 3 pages, index 3 fails
	 * the check (3 + 1 > 3) and returns `NO_SUCH_PAGE`.
	 */
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageIndex + 1 > pages.size()) {
			return Printable.NO_SUCH_PAGE;
		}
		final Graphics2D g2d = (Graphics2D) g;
		if (Programa.cargando) {
			g2d.scale(0.5, 1);
		}
		int width = settings.pageWidth;
		int height = settings.pageHeight;
		// The paper is the full page with no imageable margins; drawing is shifted by the
		// configured offsets and clipped to the page size.
		Paper paper = new Paper();
		paper.setSize(width * 1.0, height * 1.0);
		paper.setImageableArea(0, 0, width * 1.0, height * 1.0);
		pageFormat.setPaper(paper);
		g2d.translate(settings.offsetX, settings.offsetY);
		g2d.setClip(0, 0, width, height);

		// Paint Layout
		paintPage(g2d, pageIndex);

		return PAGE_EXISTS;
	}

	/**
	 * The watermark, when one is loaded, is centred on the page and shifted 10 units right; a
	 * 600-wide page and 200-wide image put it at x = 210. The layout then draws the requested page
	 * in black.
	 */
	void paintPage(Graphics2D g2d, int pageIndex) {
		if (DocumentTypes.watermark != null) {
			g2d.drawImage(DocumentTypes.watermark, null,
				(settings.pageWidth - DocumentTypes.watermark.getWidth()) / 2 + 10,
				(settings.pageHeight - DocumentTypes.watermark.getHeight()) / 2);
		}

		g2d.setColor(Color.black);
		layout.dibujar(g2d, marginTop, pageIndex);
	}

	// primera página, sin marca de agua
	public void paint(Graphics2D g2d) {
		// Draws nothing until `loadQuote` or `loadDraft` has built a layout.
		if (layout == null) {return;}
		g2d.setColor(Color.black);
		layout.dibujar(g2d, marginTop, 0);
	}

	// exporta todas las páginas a un PDF
	public void exportPdf(String fil) throws Exception {
		// Each PDF page has the configured page size and gets its own template, drawn by the same
		// `paintPage` used for printing. `newPage` is called before every page except the first.
		Document doc = new Document(new Rectangle(settings.pageWidth, settings.pageHeight));
		PdfWriter writer = PdfWriter.getInstance(doc,
			new FileOutputStream(fil));

		doc.open();
		PdfContentByte canvas = writer.getDirectContent();
		for(int i=0; i < getPageCount(); i++) {
			if (i != 0) {
				doc.newPage();
			}
			PdfTemplate template = canvas.createTemplate(settings.pageWidth, settings.pageHeight);
			Graphics2D g2d = template.createGraphics(settings.pageWidth, settings.pageHeight,
				new DefaultFontMapper());

			// The static fields give the layout the PDF canvas and the page height while this page
			// is drawn, and the canvas is cleared again after the template is placed.
			ManejadorSeccionesDoc.pdfConLinks = canvas;
			ManejadorSeccionesDoc.porteY = settings.pageHeight;

			paintPage(g2d, i);
			g2d.dispose();
			canvas.addTemplate(template, 0, 0);

			ManejadorSeccionesDoc.pdfConLinks = null;
		}
		doc.close();
	}
}

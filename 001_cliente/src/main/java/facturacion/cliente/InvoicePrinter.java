/*
 * Lays out a supplier invoice, or a delivery note turned into one, as a stack of document
 * sections, splits them into pages and draws those pages in a preview window, through the Java
 * print callback or into a PDF file. Loading an invoice resets the settings, picks a logo path
 * when logos are on and the document type is electronic, resolves the supplier data and rebuilds
 * the section list. The section list is split into pages by pageRenderer, which replaces pageList
 * on every build. Printing, preview and PDF export all draw through paintPage, so an invoice must
 * be loaded before any of them runs.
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
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import facturacion.app.AppContext;
import facturacion.ent.Discount;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.OrderPrintConfig;
import facturacion.ent.Retencion;
import facturacion.ent.Supplier2;
import facturacion.ent.Units;

import reutil.Impresora;
import reutil.SeccionDocCuadroTexto;
import reutil.UtilFechas;
import reutil.SeccionDocTitulo;
import reutil.LogoImage;
import reutil.Papel;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.TablaDoc;
import reutil.SeccionDocTabla;
import reutil.SeccionDocTextoSimple;
import reutil.Util;
import reutil.UtilI;

public class InvoicePrinter implements Printable
{
	private JDialog     owner;
	private JPanel      panel;
	/**
	 * Fit-to-panel size of the embedded preview, computed once in initPreview from the panel size
	 * and the page proportions.
	 */
	int                 scaledWidth;
	int                 scaledHeight;

	/**
	 * The invoice being laid out; buildPages and the content builders read it directly, so it must
	 * be set before they run.
	 */
	Invoice             invoice;
	private boolean     withLogo = false;
	private String      logoPath = null;
	private String      purchaseOrder = "";
	/**
	 * Supplier data printed in the header table, taken from the invoice snapshot or from the
	 * catalog by buildPages.
	 */
	private Supplier2    proveedor = null;

	// paginacion
	public ManejadorSeccionesDoc     pageRenderer;
	/**
	 * Holds what pageRenderer returns after a build; its size is the page count that print and
	 * exportPdf loop against.
	 */
	private Vector      pageList = new Vector();
	int                 currentPage = 0;

	/**
	 * Replaced with a fresh default object by setDefaults on every load, so changes made to it
	 * before loading an invoice are discarded.
	 */
	public OrderPrintConfig settings;
	/**
	 * Margins are read while the sections are built, so a change only shows after the next
	 * buildPages.
	 */
	public int leftMargin = Units.toPoints(15);
	public int topMargin  = Units.toPoints(15);

	/**
	 * When true, the items table is not elastic and the description column gets noWrapHTML set.
	 */
	public boolean compact = false;
	private PrinterJob printerJob = null;

	public void openPreview(boolean paginate)
	{
		openPreviewAt(paginate, DocumentTypes.PREVIEW_ZOOM, -1,-1);
	}

	/**
	 * Opens a separate, non-modal preview dialog at the given zoom; x0 and y0 of -1 leave the view
	 * at the top left corner.
	 */
	public void openPreviewAt(boolean paginate, int zoom, int x0, int y0)
	{
		if (UtilI.versionEvaluacion)
		{
			UtilI.showWarning(owner, "La versión de evaluación no imprime este documento.");
			return;
		}

		// The title shows half the zoom above 100, plus 50: zoom 200 gives "zoom 100%" and zoom
		// 100 gives "zoom 50%".
		JDialog dialog    = new JDialog(owner, "Preview (zoom "+(50+(zoom-100)/2)+"%)", false);
		JScrollPane scroll = new JScrollPane();
		dialog.add(scroll);

		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog fits the zoomed page plus room for scroll bars but stays inside the screen;
		// its height is never below 540, e.g. page width 215 at zoom 200 gives width
		// min(screen-40, 465).
		dialog.setSize(Math.min(size.width-40,settings.pageWidth *zoom/100+35),
		               Math.max(Math.min(size.height-85,settings.pageHeight *zoom/100+31),
		                        540));

		PreviewPanel panel = new PreviewPanel(this, dialog, false, paginate, zoom);
		panel.setPreferredSize(new Dimension(settings.pageWidth*zoom/100, settings.pageHeight*zoom/100));
		scroll.setViewportView(panel);
		// Scroll step grows with zoom: zoom 200 gives (100*70/100)+20 = 90 per unit.
		scroll.getVerticalScrollBar().setUnitIncrement((zoom-100)*70/100+20);

		UtilI.showWindow(dialog);
		// The key listener is added after the window is shown, so the panel can handle keys for
		// this dialog.
		dialog.addKeyListener(panel);

		if (x0!=-1 && y0!=-1) // dejar el scroll en la posicion indicada
		{
			JViewport vp = scroll.getViewport();
			int zoom1 = zoom;
			// Shifts the view so that the requested point, pushed out by the zoom value, sits at
			// the viewport's far edge, clamped at 0: x0=500, zoom 200, viewport width 400 gives x
			// = 300.
			int x = Math.max(0,x0+zoom1-vp.getWidth());
			int y = Math.max(0,y0+zoom1-vp.getHeight());
			scroll.getViewport().setViewPosition(new Point(x,y));
			panel.originX = x0;
			panel.originY = y0;
		}
		else
		{
			panel.originX = 0;
			panel.originY = 0;
		}

		dialog.repaint();
	}

	public int getPageCount()
	{
		return pageList.size();
	}

	public void loadInvoice(Invoice inv)
	{
		loadInvoicePage(inv,-1);
	}

	/**
	 * A pageType of -1 or less, or a saved invoice, looks the logo up by number, type and
	 * supplier; otherwise pageType is used as the logo id. A lookup failure shows the error and
	 * stops the load, leaving the previous content in place.
	 */
	public void loadInvoicePage(Invoice inv, int pageType)
	{
		logoPath = null;
		if (withLogo && DocumentTypes.isElectronic(inv.docType))
		{
			try
			{
				if (inv.id>0 || pageType<=0)
				{
					logoPath = AppContext.DataAccess.getLogoPath(AppContext.Session, inv.number, inv.docType, inv.supplierId);
				}
				else
				{
					logoPath = AppContext.DataAccess.getLogoPathById(AppContext.Session, pageType);
				}
			}
			catch (Exception x)
			{
				UtilI.showError(owner,x);
				return;
			}
		}
		loadInvoiceData(inv,logoPath);
	}

	// load but don't use database to retrieve the page
	public void loadInvoiceData(Invoice inv, String localLogoPath)
	{
		invoice  = inv;
		logoPath = localLogoPath;
		currentPage = 0;

		try
		{
			setDefaults();
			buildPages();
		}
		catch (Exception x)
		{
			UtilI.showError(owner,x);
			return;
		}
	}

	/**
	 * A delivery note is converted to an invoice and then follows the same path, including the
	 * logo lookup.
	 */
	public void loadDeliveryNote(DispatchGuide deliveryNote)
	{
		loadInvoice(deliveryNote.toInvoice());
	}

	/**
	 * A non-empty snapshot name means the invoice carries its own supplier copy. Otherwise the
	 * supplier is read from the catalog and its fields are copied into the name, rut, businessLine
	 * and commune fields that buildContent prints.
	 */
	public void buildPages() throws Exception
	{
		// recuperar datos del proveedor
		if (invoice.supplierSnapshot.name.length()>0)
			proveedor = invoice.supplierSnapshot;
		else
		{
			Supplier2 p = AppContext.CatalogService.getSupplier(AppContext.Session, invoice.supplierId);
			proveedor = new Supplier2();
			InvoiceHelper.fillSnapshotFromLine(proveedor,p,null);
			proveedor.name = proveedor.businessName; proveedor.rut = proveedor.taxId; proveedor.businessLine = proveedor.activity; proveedor.commune = proveedor.comunaName; // as read below
		}

		Vector v = new Vector();
		buildContent(v);
		// The section stack is split between topMargin and pageHeight-topMargin; repainting the
		// embedded panel makes a reload show without further calls.
		pageRenderer = new ManejadorSeccionesDoc(v, topMargin, settings.pageHeight -topMargin);
		pageList     = pageRenderer.getNItemsPorPagina();
		if (panel!=null)
			panel.repaint();
	}

	/**
	 * Reads the logo flag from the application context; if reading it throws, the error is shown
	 * and the preview is not set up.
	 */
	public InvoicePrinter(JDialog dialog, JPanel panel)
	{
		boolean useLogo;
		try
		{
			useLogo = AppContext.showDteLogos;
		}
		catch (Exception x)
		{
			UtilI.showError(dialog,x);
			return;
		}

		initPreview(dialog, panel, useLogo);
	}

	public InvoicePrinter(JDialog dialog, JPanel panel, boolean useLogo)
	{
		initPreview(dialog, panel, useLogo);
	}

	/**
	 * Settings are defaulted before the scaling below because it needs the page size. With a null
	 * panel only owner, settings and the logo flag are set, which is enough for printing and PDF
	 * export.
	 */
	private void initPreview(JDialog dialog, JPanel panel, boolean useLogo)
	{
		owner       = dialog;
		setDefaults();

		withLogo    = useLogo;
		if (UtilI.versionEvaluacion)
			UtilI.showWarning(dialog, "La versión de evaluación no imprime este documento.");

		if (panel == null) return;

		this.panel  = new PreviewPanel(this, dialog, true, false, DocumentTypes.PREVIEW_ZOOM);
		panel.add (this.panel, 0);
		// Packing first gives the new preview panel a real size, which the scaling below reads.
		dialog.pack();
		int w = this.panel.getSize().width;
		int h = this.panel.getSize().height;

		int W = settings.pageWidth;
		int H = settings.pageHeight;

		 // el mas grande?
		if (h*W > H*w)
		{
			scaledWidth  = w-1;
			scaledHeight = scaledWidth*H/W;
		}
		else
		{
			scaledHeight = h-1;
			scaledWidth  = scaledHeight*W/H;
		}
		this.panel.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
		panel.setLayout(new FlowLayout());
		this.panel.repaint();
	}

	private void setDefaults()
	{
		// Builds a new settings object each time, so every load starts from these values
		// regardless of earlier edits.
		settings    = new OrderPrintConfig();
		settings.pageWidth  = 215;
		settings.pageHeight = 279;
		settings.fontName = "Tahoma";
		settings.itemFontSize  = 9;
		settings.headerFontSize  =  9;

		settings.headerContent   = facturacion.ent.DocumentTypes.headerText;

		settings.logoWidth   = 15;
		settings.logoHeight  = 19;
		settings.headerSpacing = 4;

		settings.layoutMode   = 1;

		// Turns on every optional field, including item numbers, so the "No." column is kept
		// unless settings are changed after loading.
		settings.showDueDate = settings.showBusinessLine = settings.showAddress = settings.showPhone2 = settings.showPhone = settings.showCommune = settings.showItemNumbers = 1;
		// prepare is called after all fields are set so it sees the final values.
		settings.prepare();
	}

	public boolean printInvoice()
	{
		// evaluation version couldn't print
		if (UtilI.versionEvaluacion)
		{
			UtilI.showWarning(owner, "La versión de evaluación no imprime este documento.");
			return false;
		}

		try
		{
			// When supplier invoices are listed for direct printing, they go to their printer without
			// asking. Otherwise the print dialog is shown.
			if (DocumentTypes.directPrintTypes.contains(DocumentTypes.SUPPLIER_INVOICE))
			{
				Printable docPrinter = this;
				Impresora asignado    = new Impresora();
				Imprimidor.imprimeGT("Factura de Proveedor",
				                                   docPrinter,
				                                   AppContext.DataAccess.getPrinters(AppContext.Session),
				                                   asignado,
				                                   new Papel(settings.pageWidth, settings.pageHeight, settings.landscape==1),
				                                   DocumentTypes.getPrinterName(DocumentTypes.SUPPLIER_INVOICE),
				                                   false);
			}
			else
				Imprimidor.imprime(owner, "Factura de Proveedor", this, settings.pageWidth, settings.pageHeight, settings.landscape==1, DocumentTypes.getPrinterName(DocumentTypes.SUPPLIER_INVOICE));
			return true;
		}
		catch (Exception x)
		{
			UtilI.showError(owner,x);
			return false;
		}
	}


	@Override
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException
	{
		// Page indexes start at 0, so with 2 pages a request for page 2 gives 3 > 2 and ends the
		// job.
		if (page + 1 > getPageCount())
			return NO_SUCH_PAGE;

		Graphics2D g2 = (Graphics2D)g;

		if (Programa.cargando)
			g2.scale(0.5,1);

		int width     = settings.pageWidth;
		int height    = settings.pageHeight;
		// The paper is set to exactly the page size with the whole sheet printable, so the layout
		// coordinates are used without printer margins.
		Paper paper=new Paper();	// get an empty paper object
		paper.setSize(width*1.0, height*1.0);	// size of our print area
		paper.setImageableArea(0,0, width*1.0, height*1.0);
		pf.setPaper(paper);

		// The offsets in settings move the whole page, logo included, for printer alignment.
		g2.translate (settings.offsetX, settings.offsetY);

		// imprimir el logo en la esquina inferior izquierda
		if (withLogo && logoPath!=null)
		{
			final int logoWidth  = 184;
			final int logoHeight = 61;
			// dpi equals baseRes, so the scaling factor on the logo position is 1 and x1 is just
			// mmToPoints(19)+1.
			final int baseRes = 72;
			final int dpi = 72;
			g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));

			if (logoPath!=null)
			{
				int x1 = (settings.mmToPoints(19)+1)*dpi/baseRes;
				int y1 = (settings.pageHeight -topMargin-settings.mmToPoints(7))*dpi/baseRes-logoHeight;
					y1+= (settings.mmToPoints(2));

				try
				{
					LogoImage image = new LogoImage().load(logoPath);
					g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR));
					image.draw(g2, x1, y1, logoWidth, logoHeight);
				}
				catch (Exception x)
				{
					// A logo that fails to load is only logged, so the page still prints without
					// it.
					x.printStackTrace();
				}
			}

			g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
		}

		// Clips to the page so that sections running past its edge are cut off.
		g2.setClip		(0,0,width,height);
		paintPage(g2, page);

		return PAGE_EXISTS;
	}

	// llamado despues de construir los items
	private void buildContent(Vector v)
	{
		// encabezado
		SeccionDocTitulo tb = new SeccionDocTitulo(leftMargin, settings.pageWidth -leftMargin);
		tb.setFuenteArriba(new Font(settings.fontName,0,	settings.headerFontSize));
		tb.setTexto(this.settings.headerContent);
		tb.setLogoSize(this.settings.logoWidth, this.settings.logoHeight);
		tb.setIncArriba(this.settings.headerSpacing);
		tb.setBorder(settings.headerFramed == 1);
		tb.setTextoCentrado(settings.headerCentered == 1);
		v.add(tb);

		// informacion proveedor + datos del documento
		SeccionDocAgrupH section = new SeccionDocAgrupH(leftMargin, settings.pageWidth -leftMargin);
		{
			Informe data   = new Informe();
			data.inicializarColumnas(2);
			data.setMultiLinea(1,true);
			data.agregarComoFila(new Object[] {"Proveedor" 			, proveedor.name});
			data.agregarComoFila(new Object[] {"RUT"     			, proveedor.rut});
			data.agregarComoFila(new Object[] {"Giro"    			, proveedor.businessLine});
			data.agregarComoFila(new Object[] {"Dirección"    	, proveedor.address});
			data.agregarComoFila(new Object[] {"Comuna"    		,  proveedor.commune});
			// Phone rows appear only when enabled and non-empty, so the table height varies from
			// supplier to supplier.
			if (settings.showPhone==1 && proveedor.phone.length()!=0)
				data.agregarComoFila(new Object[] {"Fono"    			, proveedor.phone});
			if (settings.showPhone2==1 && proveedor.phone2.length()!=0)
				data.agregarComoFila(new Object[] {"Fono 2"    		, proveedor.phone2});

			// Split point 56% of the way from the left margin to the right margin: with leftMargin
			// 40 and pageWidth 215 it is (1760+9800)/100 = 115. The supplier table ends 3 before
			// it and the document table starts 3 after it.
			int w = (44*leftMargin+56*(settings.pageWidth -leftMargin))/100;
			TablaDoc table = new TablaDoc(data);
			table.setEstiloRayas(TablaDoc.ESTILORAYAS_SOLO_RECUADRO);
			// Supplier table columns share the width 29/71 between label and value.
			table.setPosis(Util.splitColumns(section.iniX,w-3,new int[] {29,71}));
			table.setFuenteDetalles(new Font(settings.fontName,0,10));
			table.incY = 13;
			table.agregarCeldaEnNegrita(0,0);
			table.agregarCeldaEnNegrita(0,1);

			SeccionDocTabla cell = new SeccionDocTabla(leftMargin, w);
			cell.setFonts(null, new Font(settings.fontName,0,10));
			cell.setTabla(table);
			section.agregarSeccion(cell);
		}
		{
			int w = (44*leftMargin+56*(settings.pageWidth -leftMargin))/100;

			Informe data   = new Informe();
			data.inicializarColumnas(2);
			data.setMultiLinea(1,true);
			data.setAlignCol(1,Util.DERECHA);
			data.agregarComoFila(new Object[] {"Tipo Documento"   , DocumentTypes.typeName(invoice.docType)});
			data.agregarComoFila(new Object[] {"Número"           , Long.valueOf(invoice.number)});
			data.agregarComoFila(new Object[] {"Fecha Emisión"    , UtilFechas.getFechaEnPal(invoice.getIssueDate())});
			if (invoice.quotation.length()!=0)
				data.agregarComoFila(new Object[] {"Cotización"       , invoice.quotation});
			if (invoice.paymentTerms.length()!=0)
				data.agregarComoFila(new Object[] {"Condición de Pago", invoice.paymentTerms});
			if (invoice.dueDate!=null)
				data.agregarComoFila(new Object[] {"Fecha Vencimiento", UtilFechas.getFechaEnPal(invoice.dueDate)});

			if (purchaseOrder.length()>0)
				data.agregarComoFila(new Object[] {"Orden de Compra"  , invoice.purchaseOrderNumber+" ("+invoice.purchaseOrderDetail+")"});

			// si no es pesos, mostrar moneda
			int iMoneda = -1;
			String moneda = "Pesos chilenos";
			if (invoice.currency == Util.MONEDA_UF) moneda = "UF";
			else if (invoice.currency == Util.MONEDA_USD) moneda = "USD";
			else if (invoice.currency == Util.MONEDA_EUR) moneda = "EURO";

			if (invoice.currency != Util.MONEDA_PESOS)
			{
				data.agregarComoFila(new Object[] {"Moneda"	, moneda});
				// The row index is taken right after adding, so the currency row can be made bold
				// further down.
				iMoneda = data.size()-1;
			}

			// The modality label depends on both the document family and the modality code; a code
			// with no match leaves it empty and no row is added.
			String modalidad = "";
			if (DocumentTypes.isCreditNote(invoice.docType))
			{
				if (invoice.modality == Invoice.ANNULMENT)
					modalidad = "ANULACIÓN";
				else if (invoice.modality == Invoice.QUANTITY_CORRECTION)
					modalidad = "CORRECCIÓN de CANTIDAD";
				else if (invoice.modality == Invoice.RETURN)
					modalidad = "DEVOLUCIÓN";
				else if (invoice.modality == Invoice.PRICE_CORRECTION)
					modalidad = "CORRECCIÓN de PRECIO";
				else if (invoice.modality == Invoice.ERRATA)
					modalidad = "FE de ERRATAS";
			}
			else if (DocumentTypes.isDebitNote(invoice.docType))
			{
				if (invoice.modality == Invoice.DEBIT_ANNULMENT)
					modalidad = "ANULACIÓN de N.CRÉD.";
				else if (invoice.modality == Invoice.DEBIT_QUANTITY_CORRECTION)
					modalidad = "CORRECCIÓN de CANTIDAD";
				else if (invoice.modality == Invoice.DEBIT_PRICE_CORRECTION)
					modalidad = "CORRECCIÓN de PRECIO";
			}
			else if (DocumentTypes.isDispatchGuide(invoice.docType))
			{
				if (invoice.modality == DispatchGuide.SALE)
					modalidad = "por VENTA";
				else if (invoice.modality == DispatchGuide.INTERNAL_TRANSFER)
					modalidad = "por TRASLADO INTERNO";
				else if (invoice.modality == DispatchGuide.EXTERNAL_TRANSFER)
					modalidad = "por TRASLADO EXTERNO";
				else if (invoice.modality == DispatchGuide.RETURN)
					modalidad = "por DEVOLUCIÓN";
				else if (invoice.modality == DispatchGuide.CONSIGNMENT)
					modalidad = "por CONSIGNACIÓN";
				else if (invoice.modality == DispatchGuide.PENDING_SALE)
					modalidad = "por VENTA por EFECTUAR";
				else if (invoice.modality == DispatchGuide.EXPORT_SALE)
					modalidad = "por VENTA para EXPORTACIÓN";
				else if (invoice.modality == DispatchGuide.EXPORT_TRANSFER)
					modalidad = "por TRASLADO para EXPORTACIÓN";
				else if (invoice.modality == DispatchGuide.FREE_DELIVERY)
					modalidad = "por ENTREGA GRATUITA";
			}
			else if (DocumentTypes.isInvoice(invoice.docType))
			{
				if (invoice.modality == Invoice.FREE_DELIVERY)
					modalidad = "por ENTREGA GRATUITA";
			}

			if (modalidad.length()>0)
			{
				if (DocumentTypes.isNote(invoice.docType))
				{
					// Notes append their referenced documents, or a "various documents" marker
					// when the list is empty.
					if (invoice.referencedDocuments.size()>0)
						data.agregarComoFila(new Object[] {"Modalidad" , modalidad+" "+invoice.referencedDocuments});
					else
						data.agregarComoFila(new Object[] {"Modalidad" , modalidad+" *VARIOS DOCS*"});
				}
				else
				{
					data.agregarComoFila(new Object[] {"Modalidad" , modalidad});
				}
			}

			TablaDoc table = new TablaDoc(data);
			table.setEstiloRayas(TablaDoc.ESTILORAYAS_SOLO_RECUADRO);
			table.setPosis(Util.splitColumns(w+3, section.finX, new int[] {49,51}));
			table.setFuenteDetalles(new Font(settings.fontName,0,10));
			table.incY = 13;
			table.agregarCeldaEnNegrita(0,1);
			table.agregarCeldaEnNegrita(1,1);
			if (iMoneda != -1)
				table.agregarFilaEnNegrita(iMoneda);

			SeccionDocTabla cell = new SeccionDocTabla(w+3, settings.pageWidth -leftMargin);
			cell.setFonts(null, new Font(settings.fontName,0,10));
			cell.setTabla(table);
			section.agregarSeccion(cell);
		}

		v.add(section);

		// texto adicional
		SeccionDocTextoSimple block = new SeccionDocTextoSimple(leftMargin+5, settings.pageWidth -leftMargin-5);
		block.setFuenteTexto(new Font(settings.fontName,0,10));
		block.agregarTexto(settings.additionalText);
		v.add(block);

		buildItemsTable(v);

		SeccionDocCuadroTexto comments = new SeccionDocCuadroTexto(leftMargin, settings.pageWidth -leftMargin, invoice.comments);
		comments.setFuente(new Font(settings.fontName,0,10));
		v.add(comments);

		Informe head   = new Informe();
		head.inicializarColumnas(2);
		head.setMultiLinea(0,true);
		head.setAlignsCol(new int[] {Util.DERECHA,Util.DERECHA});

		if (invoice.totals.hasAdjustments())
		{
			// Subtotal and adjustment lines are shown only when the totals report adjustments.
			head.agregarComoFila(new Object[] {"SubTotal "+Util.getSMoneda(invoice.currency) , Util.getCifraConPuntos(Util.convert(invoice.getSubtotal(),invoice.currency))});

			Vector detalles = invoice.getLines();
			// Walks the lines backwards and skips item lines, so non-item adjustment lines are
			// listed in reverse order.
			for (int i = detalles.size()-1; i >= 0; i--)
			{
				DocumentLine d = (DocumentLine) detalles.get(i);
				if (Product2.isItem(d.lineType))
					continue;

	    		// con lineas netas y exentas, indicar a cual corresponde
	    		String comment = d.description;
	    		if (invoice.hasNetLines() && invoice.hasExemptLines())
    			{
	    			if (d.tax.type==0)
	    				comment += " (neto)";
	    			else
		    			comment += " (exento)";
    			}

	    		comment += " "+Util.getSMoneda(invoice.currency);

	    		// lineType 1 is printed as a positive amount; any other non-item type is printed
	    		// with a leading minus.
	    		if (d.lineType==1)
		    		head.agregarComoFila(new Object[] {comment, Util.getCifraConPuntos(Util.convert(d.total,invoice.currency))});
	    		else
		    		head.agregarComoFila(new Object[] {comment, "-"+Util.getCifraConPuntos(Util.convert(d.total,invoice.currency))});
			}
		}

		// The exempt row appears for exempt document types or whenever an exempt total exists. The
		// net and IVA rows are left out only when the type is exempt, net and IVA are zero and no
		// net lines exist.
		if (DocumentTypes.isExempt(invoice.docType) || invoice.totals.exempt.compareTo(BigDecimal.ZERO)!=0)
			head.agregarComoFila(new Object[] {"Exento "+Util.getSMoneda(invoice.currency), Util.getCifraConPuntos(Util.convert(invoice.totals.exempt,invoice.currency))});
		if (!DocumentTypes.isExempt(invoice.docType) || invoice.totals.net.compareTo(BigDecimal.ZERO)!=0 || invoice.totals.vat.compareTo(BigDecimal.ZERO)!=0 || invoice.hasNetLines())
		{
			head.agregarComoFila(new Object[] {"Neto "+Util.getSMoneda(invoice.currency), Util.getCifraConPuntos(Util.convert(invoice.totals.net,invoice.currency))});
			// The IVA label shows the tax rate with no decimals, e.g. a rate of 19 gives "19% IVA"
			// followed by the currency symbol.
			String ivatitle = Util.getCifraConPuntos(invoice.totals.taxRate,0)+"% IVA "+Util.getSMoneda(invoice.currency);
			head.agregarComoFila(new Object[] {ivatitle, Util.getCifraConPuntos(Util.convert(invoice.totals.vat,invoice.currency))});
		}
		if (invoice.totals.commonUseIva>0)
		{
			head.agregarComoFila(new Object[] {"IVA uso común $"	,
			            Util.getCifraConPuntos (Util.convert(new BigDecimal(invoice.totals.commonUseIva),invoice.currency))});
		}
		
		for (int i = 0; i < invoice.totals.discounts.size(); i++)
		{
			Discount descuento=(Discount)(invoice.totals.discounts.get(i));
			String desc = descuento.name;
			if (desc.length()==0)
			{
				// A blank discount name is looked up by code. A failed lookup keeps the blank
				// name, and any name found this way is cut to 33 characters.
				try
				{
					desc = AppContext.DataAccess.getDiscountName(AppContext.Session, descuento.code);
				}
				catch (Exception x) {}
				desc = Util.truncate(desc,33);
			}
			// The percentage is shown only for a positive rate; otherwise only code and name label
			// the amount.
			if (descuento.rate.compareTo(BigDecimal.ZERO)>0)
			{
				head.agregarComoFila(new Object[] {"(cod."+descuento.code+","+desc+","
				+Util.getCifraConPuntos(Util.quitarCeros(descuento.rate))+"%)"+Util.getSMoneda(invoice.currency)	, Util.getCifraConPuntos (Util.convert(descuento.amount,invoice.currency))});
			}
			else
			{
				head.agregarComoFila(new Object[] {"(cod."+descuento.code+","+desc+")"+Util.getSMoneda(invoice.currency)	,
					Util.getCifraConPuntos (Util.convert(descuento.amount,invoice.currency))});
			}
		}
		
		for (int i = 0; i < invoice.totals.retentions.size(); i++)
		{
			Retencion retencion=(Retencion)(invoice.totals.retentions.get(i));
			String desc = retencion.name;
			if (desc.length()==0)
			{
				// Same lookup rule as discounts: errors are ignored and the name is cut to 33
				// characters.
				try
				{
					desc = AppContext.CatalogService.getRetencionName(AppContext.Session, retencion.code);
				}
				catch (Exception x) {}
				desc = Util.truncate(desc,33);
			}
			if (retencion.rate.compareTo(BigDecimal.ZERO)>0)
			{
				head.agregarComoFila(new Object[] {"(ret.cod."+retencion.code+","+desc+","
				+Util.getCifraConPuntos(Util.quitarCeros(retencion.rate))+"%)"+Util.getSMoneda(invoice.currency)	, Util.getCifraConPuntos (Util.convert(retencion.amount,invoice.currency))});
			}
			else
			{
				head.agregarComoFila(new Object[] {"(ret.cod."+retencion.code+","+desc+")"+Util.getSMoneda(invoice.currency)	,
					Util.getCifraConPuntos (Util.convert(retencion.amount,invoice.currency))});
			}
		}
		
		
		head.agregarComoFila(new Object[] {"Total "+Util.getSMoneda(invoice.currency),  Util.getCifraConPuntos(Util.convert(invoice.totals.total,invoice.currency))});

		// The label column is as wide as the widest label in the font used plus 12, so no label is
		// cut off.
		int size = 0;
		for (int i = 0; i < head.size(); i++)
		{
			int w = UtilI.textWidth(head.get(i,0)+"", new Font(settings.fontName,0,10));
			if      (w>size) size = w;
		}
		head.setAnchoCol(0,size+12);
		head.setAnchoCol(1,settings.mmToPoints(26));

		// w is what is left for the comments box after both totals columns and a 5-wide gap, so
		// the totals table starts at leftMargin+w+5 and ends exactly at pageWidth-leftMargin.
		int w = settings.pageWidth -2*leftMargin-(size+12);
		w    -= settings.mmToPoints(26);
		w    -= 5;

		SeccionDocTabla totales   = new SeccionDocTabla(leftMargin+w+5, settings.pageWidth -leftMargin);
		totales.setFonts(null, new Font(settings.fontName,0,10));

		TablaDoc totalsTable = new TablaDoc(head);
		totalsTable.setEstiloRayas(TablaDoc.ESTILORAYAS_SOLO_RECUADRO);
		totalsTable.calcPosis(leftMargin+w+5);
		totalsTable.incY = 13;
		totales.setTabla(totalsTable);

		SeccionDocCuadroTexto comentarios = new SeccionDocCuadroTexto(leftMargin, leftMargin+w,
		                            invoice.comments);
		comentarios.setFuente(new Font(settings.fontName,0,10));
		// The comments box is at least as tall as the totals table, so both columns of the group
		// line up.
		comentarios.setAltoMin(totales.getAlto(0, 0, totales.getNItems()-1));

		SeccionDocAgrupH tot = new SeccionDocAgrupH(leftMargin, settings.pageWidth -leftMargin);
		tot.agregarSeccion(comentarios);
		tot.agregarSeccion(totales);

		v.add(tot);

	}

	/**
	 * Builds the items table. It ends at the first non-item line, so only the item lines before
	 * any total-type line are listed.
	 */
	private void buildItemsTable(Vector v)
	{
		// tabla de items
		SeccionDocTabla items = new SeccionDocTabla(leftMargin, settings.pageWidth -leftMargin);
		items.setElastica(!compact);
		items.setFonts(new Font(settings.fontName,1,10), new Font(settings.fontName,0,settings.itemFontSize));

		Informe list   = new Informe();

		for (int i = 0; i < invoice.getLines().size(); i++)
		{
			DocumentLine d = (DocumentLine) invoice.getLines().get(i);

			// no considerar items que despleguen totales
			if (!Product2.isItem(d.lineType))
				break;

			Vector row = new Vector();
			row.add(""+(i+1));
			row.add(d.code);
			row.add(d.supplierCode);

			// Quantities below 10 get a leading zero, e.g. 5 prints as "05"; the area is padded
			// the same way further down.
			String cant  = d.quantity.compareTo(new BigDecimal("10"))<0
						?   "0"+Util.getCifraConPuntos(Util.round(d.quantity, Informe.N_DEC_MIN_VISTOS_CANT))
					 			:   Util.getCifraConPuntos(Util.round(d.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
			row.add(cant);

			// A zero width means no dimensions: the measure fills the dimensions column and the
			// area is left empty.
			if (d.width.compareTo(BigDecimal.ZERO)==0)
			{
				row.add(d.measure);
				row.add("");
			}
			else
			{
				String          dim  = Util.getCifraConPuntos(Util.quitarCeros(d.width)) + " x "
				                                    +Util.getCifraConPuntos(Util.quitarCeros(d.height));
				if (d.dimensionUnit == DocumentLine.CENTIMETERS)
					dim   += " cms";
				else
					dim   += " m";

				String m2   = Util.getCifraConPuntos(Util.round(d.area,0));
				if (Util.round(d.area,0).compareTo(new BigDecimal(10))<0)
					m2 = "0"+m2;
				row.add(dim);
				row.add(m2);
			}
			row.add(d.description);

			row.add(Util.formatPrice(d.unitPrice,invoice.currency,Informe.N_DEC_MIN_VISTOS_PREC));
			if (d.discountPercent.compareTo(BigDecimal.ZERO)!=0)
				row.add("-"+Util.getCifraConPuntos(d.discountPercent,2)+"%");
			else
				row.add("");

			row.add(Util.getCifraConPuntos(Util.convert(d.total,invoice.currency)));
			list.agregarFila(row);
		}

		list.setTitulosColumnas(new String[]{"No.", "Código", "Cód Prov", "Cantidad", "Dimensiones", "M2",  "Descripción",
							 "Precio U.", "% desc", "Total"});
		list.setMultiLinea(6, true);
		// Column widths follow the item font size (8, 9, or anything else); the description starts
		// at width 1 and is widened later to fill the remaining space.
		if (settings.itemFontSize == 8)
			list.setAnchosCol(new int[]{10, 24, 24, 20, 31, 20, 1, 23, 16, 22});
		else if (settings.itemFontSize == 9)
			list.setAnchosCol(new int[]{10, 27, 27, 21, 34, 22, 1, 24, 16, 24});
		else list.setAnchosCol(new int[]{10, 30, 30, 22, 37, 24, 1, 25, 16, 25});

		list.setAlignsCol(new int[]{Util.CENTRO,Util.CENTRO,Util.CENTRO, Util.CENTRO,
					  Util.CENTRO, Util.CENTRO, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA});

		// Code, supplier code, dimensions and area columns are always dropped; the discount column
		// is dropped only when no line has a percent discount. Removal must come before the
		// description is widened so it takes the freed width.
		if (!invoice.tieneDescuentoPorcentual())
			list.eliminarColumna("% desc",true);
		list.eliminarColumna("Código", true);
		list.eliminarColumna("Cód Prov", true);

		if (settings.showItemNumbers==0)
			list.eliminarColumna("No.", true);

		list.eliminarColumna("Dimensiones", true);
		list.eliminarColumna("M2", true);

		// ajustar la columna descripcion al ancho disponible
		Vector v2 = new Vector();
		v2.add("Descripción");
		// Spreads the unused width between the section edges onto the description column.
		list.expandirAnchosCol(v2, items.finX-items.iniX);

		int i    = list.getNCol("Descripción");
		// Whether the description wraps follows the wrapDescription setting, looked up by column
		// name because removals shift the indexes.
		list.getPC(i).multiLinea = settings.wrapDescription==1;
		if (compact)
			list.getPC(i).noWrapHTML = true;

		TablaDoc tb   = new TablaDoc(list);
		tb.setEstiloRayas(TablaDoc.ESTILORAYAS_SOLO_HORIZONTALES);
		tb.calcPosis(items.iniX);
		// incY follows the item font size, e.g. 12 for size 9, and is 0 when the invoice has no
		// lines.
		tb.incY = settings.itemFontSize+3;
		if (invoice.getLines().size()==0)
			tb.incY = 0;

		items.setTabla(tb);
		v.add(items);
	}

	/**
	 * Draws one zero-based page of the current layout, starting at topMargin; buildPages must have
	 * run so that pageRenderer exists.
	 */
	public void paintPage(Graphics2D g, int page)
	{
	  g.setColor(Color.black);
	  pageRenderer.dibujar(g, topMargin, page);
	}

	/**
	 * Writes every page to a PDF file of the page size, and throws any error to the caller instead
	 * of showing it.
	 */
	public void exportPdf(String filename) throws Exception
	{
		// first, build the PDF file by printing over the PDFGraphics2D
        Document doc = new Document(new Rectangle(settings.pageWidth, settings.pageHeight));		// create a new PDF document using iText
    	PdfWriter cb = PdfWriter.getInstance (doc, new FileOutputStream (filename));
        doc.open();
		PdfContentByte cb2 = cb.getDirectContent ();

		// each page is placed in its own template
		for (int page = 0; page < getPageCount(); page++)
		{
			// iText starts each document on a first page, so a new page is opened only from the
			// second one on.
			if (page!=0) doc.newPage();
			PdfTemplate tp = cb2.createTemplate (settings.pageWidth, settings.pageHeight);
			Graphics2D g2 = tp.createGraphics(settings.pageWidth,settings.pageHeight, new DefaultFontMapper());	// IText will use its own TrueType fonts

			// ok, now we can draw normally to g2, the final page is stored in tp
			ManejadorSeccionesDoc.pdfConLinks = cb2;
			ManejadorSeccionesDoc.porteY = settings.pageHeight;

			paintPage(g2, page);

			if (withLogo && logoPath!=null)
			{
				// The logo is drawn straight into the document at fixed millimetre positions and
				// sizes, separate from the template, and is loaded again for each page.
				LogoImage logo = new LogoImage().load(logoPath);
				logo.drawPdf(doc, settings.mmToPoints(20), settings.mmToPoints(22)-settings.mmToPoints(2),
					   settings.mmToPoints(64), settings.mmToPoints(27));
			}

			// don't forget to end the g2 session !!!
			g2.dispose();

			// now we can place our template on the final PDF page
			cb2.addTemplate (tp, 0, 0);
			// The graphics are disposed before the template is placed, so everything drawn is in
			// the template when it lands on the page.
			ManejadorSeccionesDoc.pdfConLinks = null;
		}

		// finished generation
		doc.close();
	}

}

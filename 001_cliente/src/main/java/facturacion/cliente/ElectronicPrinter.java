/*
 * Lays out an invoice, or a dispatch guide turned into one, as stacked document sections and
 * renders them for on-screen preview, Java printing and PDF files. A constructor loads the print
 * settings, and setDocument then stores the invoice and calls buildSections. buildSections
 * resolves the logo path and bar data and builds two ManejadorSeccionesDoc instances from
 * addSections: one for the original pages and one for the copy page, which differ only in the flag
 * given to BottomSection. print (Java printing) and drawPage (PDF) both finish in paintPage, which
 * picks the copy manager once the page index reaches nPaginas. setPrintSettings supplies the
 * Impresora that both rendering paths wrap in a GraficoTexto.
 */
package facturacion.cliente;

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
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import facturacion.app.AppContext;
import facturacion.ent.Anulacion;
import facturacion.ent.ConfigImpresion;
import facturacion.ent.Detalle;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Units;
import reutil.Impresora;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocTabla;
import reutil.LogoImage;
import reutil.GraficoTexto;
import reutil.ManejadorSeccionesDoc;
import reutil.TextoRico;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.Util;
import reutil.UtilI;

public class ElectronicPrinter implements Printable
{
	/**
	 * Page size, fonts and table options; set by a constructor and read by every layout and render
	 * step.
	 */
	public ConfigImpresion settings;
	public int marginLeft = Units.mm(11);
	/**
	 * Used as the lower paging limit, as the gap below pageHeight for the upper limit, and as the
	 * drawing origin passed to dibujar.
	 */
	public int marginBottom = Units.mm(15);

	private JDialog dialog;
	private JPanel panelPrev;

	int anchoPrev, altoPrev;
	Invoice documento;
	String rutaLogo = null;
	String texto = "";
	/**
	 * manej draws the original pages and manejCopia the copy page; both are rebuilt on every
	 * buildSections call.
	 */
	public ManejadorSeccionesDoc manej, manejCopia;
	/**
	 * Number of original pages; the copy page, when enabled, comes after them.
	 */
	private int nPaginas = 1;
	public boolean hayPaginaCopia = false;
	Impresora infoImpresion;
	public boolean modoCompacto = false;
	public boolean modoBorrador = false;
	public int tipoLogo = 1;
	int apuntadorPagina = 0;

	public void setTipoLogo(int tipoLogo)
	{
		this.tipoLogo = tipoLogo;
	}

	/**
	 * getPageCount depends on both values: setPages(2, true) gives 3 pages, where indexes 0 and 1
	 * are originals and index 2 is the copy.
	 */
	public void setPages(int nPaginas, boolean hayCopia)
	{
		this.nPaginas = nPaginas;
		this.hayPaginaCopia = hayCopia;
	}

	//Muestra la vista previa del documento en una ventana aparte
	public void showPreview(boolean paginar)
	{
		showPreviewAt(paginar, DocumentTypes.previewZoom, -1, -1);
	}

	/**
	 * z is a zoom percentage of the page size, shown in the title as 50 + (z - 100)/2. For
	 * example, z=100 shows 50% and z=200 shows 100%. x0 and y0 of -1 mean no scroll target.
	 */
	public void showPreviewAt(boolean paginar, int z, int x0, int y0)
	{
		if(UtilI.versionEvaluacion)
		{
			UtilI.showMessage(dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
			return;
		}

		JDialog d = new JDialog(dialog, "Preview (zoom "+ (50 + (z - 100)/2) + "%)", false);
		JScrollPane sc = new JScrollPane();
		d.add(sc);

		Dimension dim =  Toolkit.getDefaultToolkit().getScreenSize();
		
		// The dialog fits the scaled page plus room for scroll bars, capped by the screen size,
		// and is never shorter than 540.
		d.setSize(
			Math.min(dim.width - 40, settings.pageWidth*z/100 + 35),
			Math.max(Math.min(dim.height - 85, settings.pageHeight*z/100 + 31), 540)
		);

		PreviewPanel15 pp = new PreviewPanel15(this, d, false, paginar, z);
		pp.setPreferredSize(new Dimension(settings.pageWidth*z/100, settings.pageHeight*z/100));
		sc.setViewportView(pp);
		// The scroll step grows with zoom: z=100 gives 20, and z=200 gives 20 + 70 = 90.
		sc.getVerticalScrollBar().setUnitIncrement( 20 + (z -100)*70/100);

		UtilI.showWindow(d);
		d.addKeyListener(pp);

		// Scrolls so the point (x0+z, y0+z) lands at the bottom-right of the viewport, clamped at
		// 0. For example, x0=500, z=150 and a viewport 400 wide give x1 = 650 - 400 = 250.
		if(x0 != -1 && y0 != -1)
		{
			JViewport vp = sc.getViewport();
			int x1 = x0 + z;
			int y1 = y0 + z;
			x1 = Math.max(0, x1 - vp.getWidth());
			y1 = Math.max(0, y1 - vp.getHeight());
			sc.getViewport().setViewPosition(new Point(x1, y1));

			pp.viewX = x0;
			pp.viewY = y0;
		}
		else
		{
			pp.viewX = 0;
			pp.viewY = 0;
		}

		d.repaint();
	}

	public int getPageCount()
	{
		int n = nPaginas;
		if(hayPaginaCopia) n++;
		return n;
	}

	/**
	 * Needs buildSections to have run, since manej is read directly. Returns true when the
	 * per-page item count list has at most one entry.
	 */
	public boolean isSinglePage()
	{
		System.out.println("en solo1Pagina, manej!=null: " + (manej != null));
		return manej.getNItemsPorPagina().size() <=1;
	}

	public Invoice getDocument()
	{
		return documento;
	}

	/**
	 * gre must be non-null because its fields are read before conversion. The guide is shown
	 * through the same invoice path as any other document.
	 */
	public void setGuide(DispatchGuide gre)
	{
		System.out.println("guia!=null: " + (gre != null));
		System.out.println("guia.emisor!=null: " + (gre.emisor != null));
		System.out.println("guia.receptor!=null: " + (gre.receptor != null));
		System.out.println("guia.transporte!=null: " + (gre.transporte != null));
		setDocument(gre.toInvoice());
	}

	public void setDocument(Invoice documento)
	{
		this.documento = documento;
		apuntadorPagina = 0;

		buildSections();
	}

	/**
	 * Call again after changing settings or document fields so that both section managers and the
	 * preview reflect them.
	 */
	public void buildSections()
	{
		try
		{
			// logo
			if(documento.logo.length() > 0)
			{
				rutaLogo = AppContext.DataAccess.getRutaLogo(AppContext.Session, documento.number, documento.type);
			}
			else
			{
				rutaLogo = null;
			}

			// With option 10, sale and note types get datosBarra from the data layer through the
			// same call with argument 3. Other types keep their current datosBarra.
			if(settings.hasOption(10))
			{
				if(DocumentTypes.isVenta(documento.type))
				{
					documento.datosBarra = AppContext.DataAccess.getBarraVenta(AppContext.Session, documento.id, 3);
				}
				else if(DocumentTypes.isNota(documento.type))
				{
					documento.datosBarra = AppContext.DataAccess.getBarraVenta(AppContext.Session, documento.id, 3);
				}
			}

			if(DocumentTypes.isNota(documento.type))
			{
				//sin acción
			}
		}
		catch(Exception ex)
		{
			// If this fails, the logo is dropped and the paginators are still rebuilt for this
			// document.
			UtilI.showError(dialog, ex);
			rutaLogo = null;
		}

		System.out.println("pif.porteY definitivo = " + settings.pageHeight);

		// Each addSections call creates new painter objects, so the original and copy managers
		// share no section instances.
		Vector vSecciones = new Vector();
		addSections(vSecciones, false);
		// Content is paginated between marginBottom and settings.pageHeight - marginBottom.
		manej = new ManejadorSeccionesDoc(vSecciones, marginBottom, settings.pageHeight - marginBottom);

		vSecciones = new Vector();
		addSections(vSecciones, true);
		manejCopia = new ManejadorSeccionesDoc(vSecciones, marginBottom, settings.pageHeight - marginBottom);

		// Alignment is applied to both managers so the original and the copy stay laid out alike.
		if(settings.centrado == 1)
		{
			manej.setAlineacion(Util.CENTRO);
			manejCopia.setAlineacion(Util.CENTRO);
		}

		if(panelPrev != null)panelPrev.repaint();
	}

	//Inicializa con el panel de la ventana donde aparecera la vista previa
	public ElectronicPrinter(JDialog win, JPanel jpVisible, int tipo)
	{
		// Types for which usaConfigSecundaria is true use the secondary configuration and all
		// others use the main one. prepare runs on whichever was loaded.
		try
		{
			if(DocumentTypes.usaConfigSecundaria(tipo))
			{
				settings = AppContext.CatalogService.getConfigSecundaria(AppContext.Session);
			}
			else
			{
				settings = AppContext.CatalogService.getConfigImpresion(AppContext.Session);
			}
		}
		catch(Exception ex)
		{
			UtilI.showError(win, ex);
		}

		settings.prepare();

		setTipoLogo(DocumentTypes.tipoLogoDefault);

		attach(win, jpVisible);
	}

	/**
	 * A supplied config is used as given, without prepare. Only the fallback load for a null
	 * argument is prepared here.
	 */
	public ElectronicPrinter(JDialog win, JPanel jpVisible, ConfigImpresion pif)
	{
		settings = pif;
		if(settings == null)
		{
			try
			{
				settings = AppContext.CatalogService.getConfigImpresion(AppContext.Session);
			}
			catch(Exception ex)
			{
				UtilI.showError(win, ex);
			}
			settings.prepare();
		}

		setTipoLogo(DocumentTypes.tipoLogoDefault);

		attach(win, jpVisible);
	}

	/**
	 * Without a panel, the printer still works for printing and PDF output but has no embedded
	 * preview.
	 */
	private void attach(JDialog win, JPanel jpVisible)
	{
		dialog = win;
		if(UtilI.versionEvaluacion)
		{
			UtilI.showMessage(dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
		}

		if(jpVisible == null) return;

		panelPrev = new PreviewPanel15(this, dialog, true, false, DocumentTypes.previewZoom);

		jpVisible.add(panelPrev, 0);
		// pack gives the panel its real size, which the aspect-ratio fit below reads.
		dialog.pack();

		int ancho = panelPrev.getSize().width;
		int alto = panelPrev.getSize().height;
		int ancho2 = settings.pageWidth;
		int alto2 = settings.pageHeight;

		//ajusta la vista previa manteniendo la proporcion de la pagina
		if(alto*ancho2 > alto2*ancho)
		{
			anchoPrev = ancho - 1;
			altoPrev = (alto2*anchoPrev)/ancho2;
		}
		else
		{
			altoPrev = alto - 1;
			anchoPrev = (ancho2*altoPrev)/alto2;
		}

		panelPrev.setPreferredSize(new Dimension(anchoPrev, altoPrev));
		// FlowLayout honours the preferred size just set, so the panel keeps the page proportions.
		jpVisible.setLayout(new FlowLayout());
		panelPrev.repaint();
	}

	public void setPrintSettings(Impresora infoImpresionJava)
	{
		// print and drawPage build their GraficoTexto from this value, so it must be set before
		// rendering.
		infoImpresion = infoImpresionJava.clon();
		return;
	}

	public boolean saveDefault()
	{
		return saveTo(false, null);
	}

	public boolean saveOptional(boolean askFilename)
	{
		return saveTo(askFilename, null);
	}

	/**
	 * The base name is the type abbreviation, an underscore and the document number. When the
	 * type's printer has a folder, a PDF is written there first and the job is then sent to the
	 * printer. Any exception is shown and turns into false.
	 */
	public boolean saveTo(boolean askFilename, String extraSave)
	{
		if(UtilI.versionEvaluacion)
		{
			UtilI.showMessage(dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
			return false;
		}

		try
		{
			String criterioNombre = DocumentTypes.abreviatura(documento.type) + "_" + documento.number;
			if (DocumentTypes.getPrinter(documento.type).ruta.length() > 0)
				writeSinglePdf(new File(DocumentTypes.getPrinter(documento.type).ruta, criterioNombre + ".pdf"), this);
			Imprimidor.imprime(dialog, criterioNombre, this,
				settings.pageWidth, settings.pageHeight, settings.apaisado == 1, DocumentTypes.getPrinterName(documento.type));

			return true;
		}
		catch(Exception ex)
		{
			UtilI.showError(dialog, ex);
			return false;
		}
	}

	@Override
	public int print(Graphics gr, PageFormat pf, int nPagina) throws PrinterException
	{
		// Follows the Printable contract: 1 (no such page) past the last index and 0 after
		// drawing. With two originals and a copy, indexes 0 to 2 print and index 3 stops the job.
		if(nPagina + 1 > getPageCount())return 1;

		Graphics2D g2 = (Graphics2D)gr;

		if(Programa.cargando)
		{
			g2.scale(0.5, 1);
		}

		int anchura = settings.pageWidth;
		int altura = settings.pageHeight;
		// The paper is set to the full page with no unprintable margin, so section coordinates map
		// straight onto it.
		Paper p = new Paper();
		p.setSize(anchura*1.0, altura*1.0);
		p.setImageableArea(0, 0, anchura*1.0, altura*1.0);
		pf.setPaper(p);

		g2.translate(0, 0);

		// Logo type 0 draws on a 120-per-inch grid: 307x102 at 120 units equals about 184x61 at
		// 72, matching type 1 in size but placed on a finer grid. Any other type draws no logo.
		if(tipoLogo == 0)
		{
			int ppp = 120;
			int ppy = 120;
			g2.scale(72.0/ppp, 72.0/ppy);

			g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY));

			if(rutaLogo != null)
			{
				int width = 307;
				int height = 102;
				// Page offsets are converted into the scaled grid by ppp/72. For example, an
				// offset of 54 becomes 54*120/72 = 90.
				int logoPosX = (settings.aPixeles(19) + 1)*ppp/72;
				// Subtracting the height makes the logo's lower edge end 7 mm before settings.pageHeight -
				// marginBottom.
				int logoPosY = (settings.pageHeight - marginBottom - settings.aPixeles(7))*ppy/72 - height;

				try
				{
					LogoImage img = new LogoImage().load(rutaLogo);

					g2.addRenderingHints(new RenderingHints(
						RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR));

					img.draw(g2, logoPosX, logoPosY, width, height);
				}
				catch(Exception ex)
				{
					// A logo that fails to load is skipped and the page still prints.
					ex.printStackTrace();
				}
			}

			g2.addRenderingHints(new RenderingHints(
				RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));

			// Undoes the 72/120 scale so the sections below draw in page units.
			g2.scale(ppp/72.0, ppy/72.0);
		}
		else if(tipoLogo == 1)
		{
			int ppp = 72;
			int ppy = 72;

			g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY));

			if(rutaLogo != null)
			{
				int width = 184;
				int height = 61;
				int logoPosX = (settings.aPixeles(19) + 1)*ppp/72;
				int logoPosY = (settings.pageHeight - marginBottom - settings.aPixeles(7))*ppy/72 - height;

				try
				{
					LogoImage img = new LogoImage().load(rutaLogo);

					g2.addRenderingHints(new RenderingHints(
						RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR));

					img.draw(g2, logoPosX, logoPosY, width, height);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			g2.addRenderingHints(new RenderingHints(
				RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
		}
		else
		{
			g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY));

			g2.addRenderingHints(new RenderingHints(
				RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
		}

		g2.setClip(0, 0, anchura, altura);

		GraficoTexto dibujador = new GraficoTexto(infoImpresion);
		paintPage(g2, dibujador, nPagina);
		return 0;
	}

	//Prepara las secciones del documento
	private void addSections(Vector vSecciones, boolean copia)
	{
		//Inicializa
		HeaderPainter encabezado = new HeaderPainter(this);
		PriceReportPainter totalesIntro = new PriceReportPainter(this);
		ReferencesPainter referencias = new ReferencesPainter(this);
		ParteTransporte parteTransporte = new ParteTransporte(this);
		BottomSection seccionDos = new BottomSection(this, new Boolean(copia));

		if(settings.descripcionCompleta == 1)
		{
			//sin acción
		}

		//Agrega
		System.out.println("ac\u00e1 agregando secciones");
		vSecciones.add(encabezado);
		vSecciones.add(totalesIntro);
		vSecciones.add(referencias);
		addItemsTable(vSecciones);
		vSecciones.add(parteTransporte);

		// The fixed note is centred between the left and right margins, each moved inwards by
		// aPixeles(1).
		if(settings.fixedObservation.length() > 0)
		{
			int posx1 = marginLeft + settings.aPixeles(1);
			int posx2 = settings.pageWidth - marginLeft - settings.aPixeles(1);
			SeccionDocTextoSimple notas = new SeccionDocTextoSimple(posx1, posx2);
			notas.setFuenteTexto(new Font("Tahoma", Font.PLAIN, settings.observationFontSize));
			notas.agregarTexto(settings.fixedObservation);
			notas.setAlignTexto(Util.CENTRO);
			vSecciones.add(notas);
		}

		// Notes follow totalEnLetrasNota and all other types follow amountInWordsInvoice.
		if((!DocumentTypes.isNota(documento.type) && settings.amountInWordsInvoice == 1)
			|| (DocumentTypes.isNota(documento.type) && settings.totalEnLetrasNota == 1))
		{
			int posx1 = marginLeft + settings.aPixeles(3);
			int posx2 = settings.pageWidth - marginLeft - settings.aPixeles(3);
			SeccionDocTextoRico disenador = new SeccionDocTextoRico(posx1, posx2);

			Vector vTextos = new Vector();
			TextoRico pr1 = new TextoRico("SON: ");
			pr1.negrita = 1;
			pr1.porteLetra = 8;
			pr1.tipoLetra = "Tahoma";
			vTextos.add(pr1);

			// longValue drops the decimals, so a total of 1234.56 is written out as 1234.
			TextoRico pr2 = new TextoRico(Util.amountInWords(documento.totals.total.longValue()) + ".-");
			pr2.porteLetra = 8;
			pr2.tipoLetra = "Tahoma";
			vTextos.add(pr2);

			disenador.setTextos(vTextos);
			vSecciones.add(disenador);
		}

		vSecciones.add(seccionDos);

		System.out.println("agregadas secciones");
	}

	//Aqui es donde se llena la tabla con los conceptos del documento
	private void addItemsTable(Vector vSecciones)
	{
		int ancho = settings.codeWidth; //ancho de la columna de codigo


		//Inicializa
		SeccionDocTabla contenedor = new SeccionDocTabla(marginLeft, settings.pageWidth - marginLeft);
		contenedor.setElastica(true);
		contenedor.setFonts(new Font(settings.fuente, Font.BOLD, 10), new Font(settings.fuente, Font.PLAIN, settings.detailFontSize));

		Informe reporte = new Informe();

		//Prepara la lista de articulos antes
		Vector vDetallesParsed = new Vector();
		
		//HABITACIONES
		//Intercala un subtotal despues de los articulos de cada habitacion
		
		vDetallesParsed.addAll(documento.getDetalles());
		// Consecutive lines whose first detail is a room with the same idHabitacion are summed.
		// After the last line of each run, a lineType 10 subtotal is inserted and skipped. For
		// example, A(room 5, 100), B(room 5, 50), C(room 7, 30) and D(no room) become A, B, [room
		// 5: 150], C, [room 7: 30], D. A non-room line breaks a run, so one room split by other
		// lines gets two subtotals.
		int habitacionAnterior = -1;
		long totalPorHabitacion = 0;
		
		for(int i = 0 ; i < vDetallesParsed.size() ; i++)
		{
			DocumentLine d = (DocumentLine)vDetallesParsed.get(i);
			
			if(d.details.size() > 0 && ((Detalle)d.details.get(0)).tipo == DocumentTypes.DETALLE_HABITACION)
			{
				Detalle dh = (Detalle)d.details.get(0);

				if(dh.idHabitacion != habitacionAnterior)
				{
					totalPorHabitacion = d.total.longValue();
					habitacionAnterior = dh.idHabitacion;
				}
				else
				{
					totalPorHabitacion = totalPorHabitacion + d.total.longValue();
				}
				
				DocumentLine dSiguiente = null;
				if(i != vDetallesParsed.size() - 1)dSiguiente = (DocumentLine)vDetallesParsed.get(i + 1);
				
				if(dSiguiente == null || dSiguiente.details.size() == 0 
					|| ((Detalle)dSiguiente.details.get(0)).tipo != DocumentTypes.DETALLE_HABITACION
					|| ((Detalle)dSiguiente.details.get(0)).idHabitacion != habitacionAnterior )
				{
					//Es el ultimo o es distinto a este
					//se inserta el total en este lugar
					DocumentLine dTotalHabitacion = new DocumentLine();
					dTotalHabitacion.lineType = 10;
					dTotalHabitacion.description = "( Habitaci\u00f3n:      " + dh.habitacion + " )";
					dTotalHabitacion.total = new BigDecimal(totalPorHabitacion);
					
					vDetallesParsed.insertElementAt(dTotalHabitacion, i + 1);
					i++; //se salta el registro recien agregado
					totalPorHabitacion = 0;
				}
			}
			else
			{
				//No es habitacion, no cuenta
				totalPorHabitacion = 0;
				habitacionAnterior = 0;
			}
		}
		
		// An advance-state document with no anticipos shows its glosa as the only leading line. An
		// annulment with no lines shows a line naming the last annulled document.
		if(DocumentTypes.admiteAdelanto(documento.type) && documento.estado == Invoice.ESTADO_ADELANTO && documento.anticipos.size() == 0)
		{
			//agrega la glosa del documento como unico concepto
			DocumentLine d = new DocumentLine();
			d.quantity = BigDecimal.ONE;
			d.description = documento.glosa;
			vDetallesParsed.insertElementAt(d, 0); //este sera el primero
		}
		else if(DocumentTypes.admiteAnulacion(documento.type) && documento.estado == Invoice.ESTADO_ANULA)
		{
			//sin conceptos, se indica el documento anulado
			if(vDetallesParsed.size() == 0)
			{
				DocumentLine d = new DocumentLine();
				d.quantity = BigDecimal.ONE;
				d.description = "ANULA " + DocumentTypes.nombre(((Anulacion)documento.anulaciones.lastElement()).tipo) + " N\u00b0" + ((Anulacion)documento.anulaciones.lastElement()).numero;
				vDetallesParsed.insertElementAt(d, 0); //este sera el primero
			}
		}
		
		//Agrega
		for(int i = 0 ; i < vDetallesParsed.size() ; i++)
		{
			DocumentLine art = (DocumentLine)vDetallesParsed.get(i);

			//Habitaciones
			if(art.lineType == 10)
			{
				reporte.agregarComoFila(new Object[] {"", "", "", "", "", "", art.description, "", "", "", ""});
			}
			else if(Product2.isItem(art.lineType))
			{
				//Inserta el articulo en el reporte
				Vector linea = new Vector();
				// The number is the position in the expanded list, so inserted subtotals use
				// numbers too: C in the room example gets 4, not 3.
				linea.add("" + (vDetallesParsed.indexOf(art) + 1));
				linea.add(art.code);

				String cantidadFmt;
				// Quantities under 10 get a leading zero, so 5 prints as 05.
				if(art.quantity.compareTo(new BigDecimal(10)) < 0)
				{
					cantidadFmt = ("0" + Util.getCifraConPuntos(Util.round(art.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
				}
				else
				{
					cantidadFmt = (Util.getCifraConPuntos(Util.round(art.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
				}

				linea.add(cantidadFmt);

				// The unit is left blank when it is empty or one of the generic unit spellings,
				// compared ignoring case.
				if(art.unit.length() > 0
					&& art.unit.compareToIgnoreCase("un") != 0 && art.unit.compareToIgnoreCase("uni") != 0
					&& art.unit.compareToIgnoreCase("unid") != 0 && art.unit.compareToIgnoreCase("unidad") != 0
					&& art.unit.compareToIgnoreCase("un.") != 0 && art.unit.compareToIgnoreCase("uni.") != 0
					&& art.unit.compareToIgnoreCase("unid.") != 0
				)
				{
					linea.add(art.unit);
				}
				else
				{
					linea.add("");
				}

				String m2fmt;
				// Without a width, the free dimension text is shown. Otherwise "width x length" is
				// shown with a cms or m suffix and the area rounded to whole units.
				// eliminarColumna is called for both of these columns unconditionally further
				// down.
				if(art.ancho.compareTo(BigDecimal.ZERO) == 0)
				{
					linea.add(art.dimensiones);
					linea.add("");
				}
				else
				{
					m2fmt = (Util.getCifraConPuntos(Util.quitarCeros(art.ancho)) + " x " + Util.getCifraConPuntos(Util.quitarCeros(art.largo)));
					if(art.unidadMedida == DocumentLine.CENTIMETROS)
					{
						m2fmt = (m2fmt + " cms");
					}
					else
					{
						m2fmt = (m2fmt + " m");
					}

					String cantidad2fmt = Util.getCifraConPuntos(Util.round(art.metrosCuadrados, 0));
					if(Util.round(art.metrosCuadrados, 0).compareTo(new BigDecimal(10)) < 0)
					{
						cantidad2fmt = ("0" + cantidad2fmt);
					}

					linea.add(m2fmt);
					linea.add(cantidad2fmt);
				}

				linea.add(art.descripcionImpresa(documento.formatoDescripcion));

				// The price, discount value and line total all use the document's decimals and get
				// a "$" prefix when simboloMoneda is 1.
				String precioFormateado = Util.formatPrice(art.unitPrice, documento.decimales, Informe.N_DEC_MIN_VISTOS_PREC);

				if(settings.simboloMoneda == 1)
				{
					precioFormateado = ("$" + precioFormateado);
				}

				linea.add(precioFormateado);

				//% Descuento
				if(art.discountPercent.compareTo(BigDecimal.ZERO) != 0)
				{
					linea.add("-" + Util.getCifraConPuntos(art.discountPercent, 0) + "%");
				}
				else
				{
					linea.add("");
				}

				//Valor Descuento
				if(art.valorDescuento.compareTo(BigDecimal.ZERO) != 0)
				{
					String descValorFmt = Util.formatPrice(art.valorDescuento, documento.decimales, Informe.N_DEC_MIN_VISTOS_PREC);
					if(settings.simboloMoneda == 1)
					{
						descValorFmt = ("$" + descValorFmt);
					}
					linea.add("-" + descValorFmt);
				}
				else
				{
					linea.add("");
				}

				String totalItemFmt = Util.getCifraConPuntos(Util.round(art.total, documento.decimales));

				if(settings.simboloMoneda == 1)
				{
					totalItemFmt = ("$" + totalItemFmt);
				}

				linea.add(totalItemFmt);

				reporte.agregarFila(linea);
			}
			else break;
		}

		// These labels are also the keys used by eliminarColumna and getNCol, so renaming one
		// requires changing those calls to match.
		String[] etiquetasColumnas = new String[ ] {
			"N\u00b0",
			"C\u00f3digo",
			"Cantidad",
			"Unidad",
			"Dimensiones",
			"M2",
			"Descripci\u00f3n",
			"Precio U.",
			"%desc",
			"valor desc",
			"Total" };

		reporte.setTitulosColumnas(etiquetasColumnas); //Agregando las etiquetas de columnas
		reporte.setMultiLinea(1, true);
		reporte.setMultiLinea(6, true);

		//Fijando los anchos de columna
		int ancho2 = ancho;
		if(settings.showCode == 0)ancho2 = 0;

		// Widths grow with the detail font size. Descripción starts at 1 because expandirAnchosCol
		// later gives it the remaining width.
		if(settings.detailFontSize <= 8)
		{
			reporte.setAnchosCol(new int[ ] {8, ancho2, 20, 16, 31, 20, 1, 22, 16, 21, 22});
		}
		else if(settings.detailFontSize == 9)
		{
			reporte.setAnchosCol(new int[ ] {8, ancho2, 21, 17, 34, 22, 1, 24, 16, 23, 24});
		}
		else
		{
			reporte.setAnchosCol(new int[ ] {8, ancho2, 22, 18, 37, 24, 1, 25, 16, 23, 25});
		}

		reporte.setAlignsCol(new int[ ] {
			Util.CENTRO,
			Util.CENTRO,
			Util.CENTRO,
			Util.CENTRO,
			Util.CENTRO,
			Util.CENTRO,
			Util.IZQUIERDA,
			Util.DERECHA,
			Util.DERECHA,
			Util.DERECHA,
			Util.DERECHA});

		if(settings.showItemNumber == 0)
		{
			reporte.eliminarColumna("N\u00b0", true);
		}
		if(settings.showCode == 0 || !documento.tieneCodigos())
		{
			reporte.eliminarColumna("C\u00f3digo", true);
		}
		if(!documento.tieneUnidades())
		{
			reporte.eliminarColumna("Unidad", true);
		}
		if(settings.showDiscount == 0 || !documento.tieneDescuentoPorcentual())
		{
			reporte.eliminarColumna("%desc", true);
		}
		if(!documento.tieneDescuentoValor())
		{
			reporte.eliminarColumna("valor desc", true);
		}

		reporte.eliminarColumna("Dimensiones", true);
		reporte.eliminarColumna("M2", true);

		if(DocumentTypes.ocultaPrecio(documento.type))
		{
			reporte.eliminarColumna("Precio U.", true);
		}

		Vector columnasCombinadas = new Vector();
		columnasCombinadas.add("Descripci\u00f3n");
		// Descripción takes whatever width the container has left after the other kept columns.
		reporte.expandirAnchosCol(columnasCombinadas, contenedor.finX - contenedor.iniX); //ancho disponible en la celda
		// This overrides the earlier setMultiLinea(6, true), so descriptions wrap only when
		// descripcionCompleta is 1.
		reporte.getPC(reporte.getNCol("Descripci\u00f3n")).multiLinea = (settings.descripcionCompleta == 1);

		//Construye componente y lo agrega
		TablaDoc tabla = new TablaDoc(reporte);
		tabla.calcPosis(contenedor.iniX);
		tabla.estiloRayas = settings.lineasTabla;

		//Si no hay articulos no dibuja ninguna linea
		if(vDetallesParsed.size() == 0)
		{
			tabla.estiloRayas = TablaDoc.ESTILORAYAS_NINGUNARAYA;
		}

		// Runs after the empty-table check, so a table border wins even when there are no lines.
		if(settings.bordeTabla == 1)tabla.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
		contenedor.setTabla(tabla);
		
		contenedor.setElastica(true);
		
		vSecciones.add(contenedor);
	}

	//Dibuja la pagina indicada, original o copia
	final void paintPage(Graphics2D g2, GraficoTexto pw, int nPagina)
	{
		if(g2 == null)
		{
			UtilI.showMessage(dialog, "es null, nPagina=" + nPagina);
		}

		//Dibuja todas las secciones
		pw.g = g2;

		if(g2 != null)
		{
			//Imagen que cruza la pagina, cuando esta definida
			if(DocumentTypes.marcaAgua != null)
			{
				int alturaImg = DocumentTypes.marcaAgua.getHeight();
				int y1 = settings.pageHeight - settings.aPixeles(65);
				pw.setColor(Color.black);
				pw.drawLine(0, y1, settings.pageWidth, y1);

				// The watermark is centred and shifted 80 units down. It is then raised if needed
				// so it ends at the line drawn 65 mm before settings.pageHeight.
				int yImagen = (settings.pageHeight/2 - alturaImg/2) + 80;

				if(yImagen + alturaImg > y1)
				{
					//evitar que la imagen pase bajo la linea
					yImagen = y1 - alturaImg;
				}

				pw.drawImage(DocumentTypes.marcaAgua, settings.pageWidth/2 - DocumentTypes.marcaAgua.getWidth()/2, yImagen);
			}
			
			pw.setColor(Color.black);

			// Indexes below nPaginas are originals and any higher index is the copy page.
			if(nPagina < nPaginas)
			{
				manej.dibujar(g2, marginBottom, 0);
			}
			else
			{
				manejCopia.dibujar(g2, marginBottom, 0);
			}
		}
		else
		{
			pw.setGraphics(g2);

			if(nPagina < nPaginas)
			{
				manej.dibujar(g2, marginBottom, 0);
			}
			else
			{
				manejCopia.dibujar(g2, marginBottom, 0);
			}

			if(g2 != null)pw.go(g2);
		}
	}

	/**
	 * Writes every printer's pages into one PDF whose page size comes from the first printer. Each
	 * printer contributes its original pages and then its copy page. An empty vector returns
	 * before any file is opened.
	 */
	public static void writePdfAll(File dest, Vector vPifs) throws Exception
	{
		if(vPifs.size() == 0)return;
		ElectronicPrinter pif0 = (ElectronicPrinter)vPifs.get(0);

		int anchura = pif0.settings.pageWidth;
		int altura = pif0.settings.pageHeight;
		com.lowagie.text.Document doc = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(anchura, altura));

		PdfWriter pdfWriter = PdfWriter.getInstance(doc, new FileOutputStream(dest));
		doc.open();

		PdfContentByte cb = pdfWriter.getDirectContent();

		for(int r = 0 ; r < vPifs.size() ; r++)
		{
			ElectronicPrinter pif = (ElectronicPrinter)vPifs.get(r);
			for(int j = 0 ; j < pif.nPaginas ; j++)
			{
				// Every page except the first in the whole file starts a new PDF page.
				if(r > 0 || j > 0)
				{
					doc.newPage();
				}
				drawPage(pif, doc, cb, false);
			}

			if(pif.hayPaginaCopia)
			{
				if(r > 0 || pif.nPaginas > 0)
				{
					doc.newPage();
				}
				drawPage(pif, doc, cb, true);
			}
		}

		doc.close();
	}

	public static void writeSinglePdf(File dest, ElectronicPrinter pif) throws Exception
	{
		int anchura = pif.settings.pageWidth;
		int altura = pif.settings.pageHeight;
		com.lowagie.text.Document doc = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(anchura, altura));
		FileOutputStream fos = new FileOutputStream(dest);
		// The stream is closed in finally, so a failed write does not leave the file open.
		try
		{
			PdfWriter pdfWriter = PdfWriter.getInstance(doc, fos);
			doc.open();

			PdfContentByte cb = pdfWriter.getDirectContent();

			for(int j = 0 ; j < pif.nPaginas ; j++)
			{
				if(j > 0)doc.newPage();
				drawPage(pif, doc, cb, false);
			}

			if(pif.hayPaginaCopia)
			{
				if(pif.nPaginas > 0)doc.newPage();
				drawPage(pif, doc, cb, true);
			}

			doc.close();
		}
		finally
		{
			fos.close();
		}
	}

	/**
	 * ManejadorSeccionesDoc.pdfConLinks and porteY are static and set for the duration of this
	 * call, so PDF pages must be drawn one at a time. esOriginal true selects index
	 * getPageCount()-1: with one original and a copy, that is 1, so paintPage uses manejCopia.
	 * false always selects index 0.
	 */
	private static void drawPage(ElectronicPrinter pif, com.lowagie.text.Document doc, PdfContentByte cb, boolean esOriginal) throws Exception
	{
		PdfTemplate tp = cb.createTemplate(pif.settings.pageWidth, pif.settings.pageHeight);
		DefaultFontMapper mapper = new DefaultFontMapper();
		Graphics2D g2 = tp.createGraphics(pif.settings.pageWidth, pif.settings.pageHeight, mapper);

		ManejadorSeccionesDoc.pdfConLinks = cb;
		ManejadorSeccionesDoc.porteY = pif.settings.pageHeight;

		int paginaActual = (esOriginal) ? pif.getPageCount() - 1 : 0;

		pif.paintPage(g2, new GraficoTexto(pif.infoImpresion), paginaActual);

		if(pif.rutaLogo != null)
		{
			LogoImage img = new LogoImage().load(pif.rutaLogo);
			// The logo is placed on the PDF document directly rather than in the page template.
			img.drawPdf(doc, pif.settings.aPixeles(20), pif.settings.aPixeles(22), pif.settings.aPixeles(64), pif.settings.aPixeles(27));
		}

		// Disposing the template graphics completes its content before addTemplate places it on
		// the page.
		g2.dispose();

		cb.addTemplate(tp, 0, 0);
		ManejadorSeccionesDoc.pdfConLinks = null;
	}
}

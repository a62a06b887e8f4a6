/*
 * Builds a work-order printout from a catalog-supplied page format and sends it to a printer, a
 * PDF file or an on-screen preview. setWorkOrder stores the order, looks up its seller and calls
 * layoutPages. That turns the header, customer data, item tables, notes, signatures and footer
 * into an ordered list of blocks, which ManejadorSeccionesDoc splits into pages. print, exportPdf
 * and the preview panels all draw through paintPage, so they share the pageLayout and pages state
 * built by the last layout. The constructor must succeed in loading format before any other method
 * is used, and a work order must be set or loaded before anything is drawn.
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
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.DocumentFormat2;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.ItemGroup;
import facturacion.ent.QuoteGroup;
import facturacion.ent.Units;
import facturacion.ent.WorkOrder2;
import reutil.SeccionDocTabla;
import reutil.PropCol;
import reutil.UtilFechas;
import reutil.SeccionDocPiePagina;
import reutil.SeccionDocCuadroTexto;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.SeccionDocFirmas;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.SeccionDocTitulo;
import reutil.Util;
import reutil.UtilI;

public class WorkOrderPrinter2 implements Printable
{
	/**
	 * Page size, fonts and visibility flags come from here, and every block position is computed
	 * from them.
	 */
	public DocumentFormat2 format;
	/**
	 * The left and right inset in points, used as the x-range bounds of almost every block.
	 */
	public int margin=Units.toPoints(15);
	public int topOffset=Units.toPoints(15);
	/**
	 * When true, group titles get a placeholder, description cells always wrap and item tables are
	 * not stretched; loadDraft sets it and nothing shown clears it.
	 */
	public boolean internalView=false;

	private JDialog parentDialog;
    private JPanel previewPanel;

	/**
	 * Fitted size of the embedded preview panel, computed once in the constructor.
	 */
	int scaledWidth;
	int scaledHeight;

	WorkOrder2 workOrder;
	private Employee seller;

	/**
	 * Holds the laid-out blocks; drawing any page goes through it.
	 */
	public ManejadorSeccionesDoc pageLayout;
	/**
	 * One entry per page as returned by getNItemsPorPagina, so its size is the page count used by
	 * print and exportPdf.
	 */
	private Vector pages=new Vector();
	int currentPage=0;
	boolean dirty=false;

	/**
	 * Opens a separate non-modal dialog with an unscaled, scrollable page view; paging is enabled
	 * only when multiPage is true. In the evaluation build it only warns.
	 */
	public void showPreview(boolean multiPage)
	{
		if (UtilI.versionEvaluacion) {
			UtilI.showWarning(parentDialog,"La versión de evaluación no imprime cotizaciones.");
			return;
		}
		
		int pw=800;
		int ph=570;
		
		JDialog dialog = new JDialog(parentDialog,"Preview impresión.",false);
		
		JScrollPane scroller=new JScrollPane();
		dialog.add(scroller);
		// The dialog is the page plus 31 points of room for border and scrollbars, capped at 798
		// by 540.
		dialog.setSize(Math.min(format.pageWidth+31,pw-2),Math.min(format.pageHeight+31,ph-30));
		
		ReportPreviewPanel previewPanel=new ReportPreviewPanel(this,dialog,false,multiPage);
		previewPanel.setPreferredSize(new Dimension(format.pageWidth,format.pageHeight));
		scroller.setViewportView(previewPanel);
		scroller.getVerticalScrollBar().setUnitIncrement(20);
		UtilI.showWindow(dialog);
		dialog.repaint();
	}


	public void setCurrentPage(int a) {this.currentPage=a;}
	public int getCurrentPage() {return this.currentPage;}

	public int getPageCount() {return this.pages.size();}

	/**
	 * A sellerId of 0 means no seller. If the lookup throws, the error is shown and seller stays
	 * null, which later drops the seller row and the seller signature.
	 */
	public void setWorkOrder(WorkOrder2 workOrder)
	{
		this.workOrder=workOrder;

		this.seller=null;
		if (workOrder.sellerId!=0) {
			try {
				seller=AppContext.DataAccess.getEmployee(AppContext.Session,workOrder.sellerId);
			} catch (Exception e) {
				UtilI.showError(parentDialog,e);
			}
		}

		// The page index is reset before relayout because the new order may have fewer pages than
		// the old one.
		currentPage=0;
		layoutPages();
	}

	public void layoutPages()
	{
		Vector blocks=new Vector();
		addFirstPageBlocks(blocks);

		// Blocks are paginated between topOffset and pageHeight minus topOffset, so the same gap
		// is left at the top and bottom of every page.
		pageLayout=new ManejadorSeccionesDoc(blocks,topOffset,format.pageHeight-topOffset);
		pages=pageLayout.getNItemsPorPagina();

		if (previewPanel!=null) previewPanel.repaint();
	}

	/**
	 * Lays out only the item tables, with no header, totals, signatures or footer, in the internal
	 * view. Unlike setWorkOrder it neither resets currentPage nor repaints the preview.
	 */
	public void loadDraft(WorkOrder2 workOrder)
	{
		this.workOrder=workOrder;
		this.internalView=true;

		Vector blocks=new Vector();
		addItemBlocks(blocks);

		pageLayout=new ManejadorSeccionesDoc(blocks,topOffset,format.pageHeight-topOffset);
		pages=pageLayout.getNItemsPorPagina();
	}

	/**
	 * Blocks are appended in top-to-bottom print order. Pagination keeps that order, so moving an
	 * add call moves that section on the page.
	 */
	private void addFirstPageBlocks(Vector blocks)
	{
		//encabezado
		SeccionDocTitulo block;
		block=new SeccionDocTitulo(margin,format.pageWidth-margin);
		block.setFuenteArriba(new Font(format.fontName,0,format.headerFontSize));
		block.setTexto(format.headerTitle);
		block.setLogoSize(format.logoWidth,format.logoHeight);
		block.agregarTexto(format.headerSubtitle);
		block.setBorder(format.headerBordered==1);
		block.setTextoCentrado(format.headerCentered==1);
		// The logo is used only when one is loaded and the format asks for it.
		if (DocumentTypes.companyLogo!=null && format.showLogo==1) {
			block.setLogo(parentDialog,DocumentTypes.companyLogo);
		}
		blocks.add(block);

        arrangeU(blocks);

		//Texto antes de los ítems
		SeccionDocTextoSimple t;
		t=new SeccionDocTextoSimple(margin+5,format.pageWidth-margin-5);
		t.setFuenteTexto(new Font(format.fontName,0,10));
		t.agregarTexto(format.introText);
		blocks.add(t);

		addItemBlocks(blocks);

		//Observaciones y totales
		Informe totals=new Informe();
		totals.inicializarColumnas(2);
		totals.setMultiLinea(0,true);
		totals.setAlignsCol(new int[]{Util.DERECHA,Util.DERECHA});
		int labelWidth=0;
		for (int r=0;r<totals.size();r++) {
			int w=UtilI.textWidth(""+totals.get(r,0),new Font(format.fontName,0,10));
			if (w>labelWidth) labelWidth=w;
		}
		totals.setAnchoCol(0,labelWidth+12);
		totals.setAnchoCol(1,DocumentFormat2.toPoints(26));
		// The notes box takes whatever width is left after both margins, the two totals columns
		// and a 5-point gap. The totals table then starts 5 points to its right.
		int notesWidth=format.pageWidth-2*margin-(labelWidth+12)-DocumentFormat2.toPoints(26)-5;
		SeccionDocTabla totalsCell=new SeccionDocTabla(margin+notesWidth+5,format.pageWidth-margin);
		totalsCell.setFonts(null,new Font(format.fontName,0,10));
		TablaDoc totalsTable=new TablaDoc(totals);
		totalsTable.calcPosis(margin+notesWidth+5);
		totalsTable.incY=13;
		totalsCell.setTabla(totalsTable);
		SeccionDocCuadroTexto notes=new SeccionDocCuadroTexto(margin,margin+notesWidth,workOrder.notes);
		notes.setFuente(new Font(format.fontName,0,10));
		// Giving the notes box at least the totals table's height keeps the two side-by-side boxes
		// level.
		notes.setAltoMin(totalsCell.getAlto(0,0,totalsCell.getNItems()-1));
		notes.setBold(workOrder.notesHighlighted==1);
		SeccionDocAgrupH notesSection=new SeccionDocAgrupH(margin,format.pageWidth-margin);
		notesSection.agregarSeccion(notes);
		notesSection.agregarSeccion(totalsCell);
		// The whole notes-and-totals row is added only when the order has notes text, so empty
		// notes also hide the totals.
		if (workOrder.notes.length()!=0) blocks.add(notesSection);

		//Texto después de los ítems
		t=new SeccionDocTextoSimple(margin+5,format.pageWidth-margin-5);
		t.setFuenteTexto(new Font(format.fontName,0,10));
		t.agregarTexto(format.closingText);
		blocks.add(t);

		//Firma y atentamente
		Vector signs=new Vector();
		// A sellerId of 1 suppresses the seller signature. Otherwise seller.name is read when
		// seller was loaded by setWorkOrder.
		if (format.signatureMode!=0 && workOrder.sellerId!=1 && seller!=null) {
			// A box is drawn for the box modes, and "Atentamente:" is shown for the greeting
			// modes. The combined mode gets both.
			boolean simpleBox = format.signatureMode==DocumentFormat2.SIGNATURE_BOX  || format.signatureMode == DocumentFormat2.SIGNATURE_GREETING_AND_BOX;
			String agreeText = "";
			if (format.signatureMode==DocumentFormat2.SIGNATURE_GREETING || format.signatureMode==DocumentFormat2.SIGNATURE_GREETING_AND_BOX) {
				agreeText="Atentamente:";
			}
			Vector names=new Vector();
			names.add(seller.name);
			names.add("Ejecutivo de Cuentas");
			FirmaDoc sb=new FirmaDoc(agreeText,simpleBox,names);
			// The seller and customer-acceptance signatures go on opposite sides: one at margin
			// plus 5, the other 140 points left of the right margin. sellerSignatureLeft picks
			// which goes where.
			if (format.sellerSignatureLeft==1) sb.setX(margin+5);
			else sb.setX(format.pageWidth-margin-140);
			signs.add(sb);
		}

		if (format.showCustomerAcceptance==1) {
			Vector names=new Vector();
			names.add("Nombre:");
			names.add("RUT:");
			FirmaDoc sb=new FirmaDoc("Aceptación del Cliente:",true,names);
			if (format.sellerSignatureLeft==1) sb.setX(format.pageWidth-margin-140);
			else sb.setX(margin+5);
			signs.add(sb);
		}

        if (signs.size()!=0) {
			SeccionDocFirmas container=new SeccionDocFirmas(margin+5,(format.pageWidth-margin)-5);
			container.setFuente(new Font(format.fontName,0,9));
			Enumeration iter=signs.elements();
			while(iter.hasMoreElements()) container.agregarFirma((FirmaDoc)iter.nextElement());
			blocks.add(container);
		}

		if (format.showCustomerAcceptance==1) {
			if (format.acceptanceNote.length()!=0) {
				SeccionDocTextoSimple obs=new SeccionDocTextoSimple(margin+5,format.pageWidth-margin-5);
				obs.setFuenteTexto(new Font(format.fontName,0,8));
				obs.agregarTexto(format.acceptanceNote);
				blocks.add(obs);
			}
		}

		//pie de página
		SeccionDocPiePagina footer=new SeccionDocPiePagina(margin,format.pageWidth-margin);
		footer.setFuente(new Font(format.fontName,0,9));
		footer.addLine(DocumentTypes.footerData);
		if (format.useCustomFooter==1) footer.addLine(format.customFooter);
		else footer.addLine(format.defaultFooter);
		blocks.add(footer);
	}

    /**
     * Builds the header row as two tables side by side: customer and contact data on the left from
     * margin to u3, and document number, dates and delivery data on the right from u3 plus 3 to
     * the right margin.
     */
    private void arrangeU(Vector blocks)
    {
        SeccionDocAgrupH section = new SeccionDocAgrupH(margin,format.pageWidth - margin);
        Informe reportData=new Informe();
        reportData.inicializarColumnas(2);
        reportData.setMultiLinea(1,true);
        reportData.agregarComoFila(new Object[]{"Cliente",workOrder.customer.name});
        // u holds the row index of "Atención" and u2 that of "Tema". The value 0 can mean absent
        // because row 0 is always the "Cliente" row, which is bolded anyway.
        int u = 0;
        if (!AppContext.minimalCustomerData) {
            reportData.agregarComoFila(new Object[]{"RUT",workOrder.customer.rut});
            // Address and commune share a single "Dirección" row only when the commune is not
            // shown on its own and both are non-empty. Otherwise each gets its own row under its
            // own flag.
            if (format.showAddress==1 && format.showCommune==0 && workOrder.customer.address.length()!=0 && workOrder.customer.commune.length()!=0) {
                reportData.agregarComoFila(new Object[]{"Dirección",workOrder.customer.address+", "+workOrder.customer.commune});
            } else {
                if (format.showAddress==1 && workOrder.customer.address.length()!=0) {
                    reportData.agregarComoFila(new Object[]{"Dirección",workOrder.customer.address});
                }

                if (format.showCommune==1 && workOrder.customer.commune.length()!=0) {
                    reportData.agregarComoFila(new Object[]{"Comuna",workOrder.customer.commune});
                }
            }
            if (format.showCity==1 && workOrder.customer.city.length()!=0) reportData.agregarComoFila(new Object[]{"Ciudad",workOrder.customer.city});

            if (workOrder.customer.department.length()!=0) reportData.agregarComoFila(new Object[]{"Departamento",workOrder.customer.department});
            if (format.showPhone==1 && workOrder.customer.phone.length()!=0) reportData.agregarComoFila(new Object[]{"Fono",workOrder.customer.phone});
            if (format.showFax==1 && workOrder.customer.fax.length()!=0) reportData.agregarComoFila(new Object[]{"Fax",workOrder.customer.fax});
        }
        int u2=0;
        if (workOrder.topic.length()!=0) {
            reportData.agregarComoFila(new Object[]{"Tema",workOrder.topic});
            u2=reportData.size()-1;
        }
        if (workOrder.customer.contactName.length()!=0) {
            reportData.agregarComoFila(new Object[]{"Atención",workOrder.customer.contactName});
            u=reportData.size()-1;
        }
        if (!AppContext.minimalCustomerData) {
            if (workOrder.customer.contactEmail.length()!=0) reportData.agregarComoFila(new Object[]{"E-mail Contacto",workOrder.customer.contactEmail});
            if (workOrder.customer.contactPhone.length()!=0) reportData.agregarComoFila(new Object[]{"Fono Contacto",workOrder.customer.contactPhone});
        }
        // The split point sits 56% of the way across the printable width. For example, margin 40
        // and right edge 560 give (40*44+560*56)/100 = (1760+31360)/100 = 311.
        int u3=(margin*44+(format.pageWidth-margin)*56)/100;
        TablaDoc table=new TablaDoc(reportData);
        table.setPosis(Util.splitColumns(section.iniX,u3-3,new int[]{28,72}));
        table.setFuenteDetalles(new Font(format.fontName,0,10));
        table.incY=13;
        table.agregarCeldaEnNegrita(0,0);
        table.agregarCeldaEnNegrita(0,1);
        if (u!=0) {
            table.agregarCeldaEnNegrita(u,0);
            table.agregarCeldaEnNegrita(u,1);
        }
        if (u2!=0) {
            table.agregarCeldaEnNegrita(u2,0);
            table.agregarCeldaEnNegrita(u2,1);
        }

        SeccionDocTabla c=new SeccionDocTabla(margin,u3);
        c.setFonts(null,new Font(format.fontName,0,10));
        c.setTabla(table);
        section.agregarSeccion(c);

        reportData=new Informe();
        reportData.inicializarColumnas(2);
        reportData.setMultiLinea(1,true);
        reportData.setAlignCol(1, Util.DERECHA);
        if (workOrder.number!=0) {
            String s;
            // Appends the last two digits of the issue year with a leading zero. Year digits 7 on
            // number 123 give "123/07", and 15 gives "123/15".
            if (format.appendYear==1) {
                int year=workOrder.issueDate.año%100;
                if (year<10) s=workOrder.number+"/0"+year;
                else s=workOrder.number+"/"+year;
            } else {
                s=""+workOrder.number;
            }
            reportData.agregarComoFila(new Object[]{"N° de O.Trabajo",s});
        } else {
            reportData.agregarComoFila(new Object[]{"N° de O.Trabajo",""});
        }
        reportData.agregarComoFila(new Object[]{"Fecha Emisión",UtilFechas.getFechaEnPal(workOrder.issueDate)});
        if (workOrder.startDate!=null) reportData.agregarComoFila(new Object[]{"Fecha Inicio",UtilFechas.getFechaEnPal(workOrder.startDate)});
        if (workOrder.startTime!=null) reportData.agregarComoFila(new Object[]{"Hora Inicio",workOrder.startTime.toString()});

        if (workOrder.deliveryDate!=null) reportData.agregarComoFila(new Object[]{"Fecha Entrega",UtilFechas.getFechaEnPal(workOrder.deliveryDate)});
        else if (workOrder.immediateDelivery==1) reportData.agregarComoFila(new Object[]{"Fecha Entrega","Inmediata"});
        if (workOrder.deliveryCondition.length()!=0) reportData.agregarComoFila(new Object[]{"Condición Entrega",workOrder.deliveryCondition});
        if (workOrder.deliveryPlace.length()!=0) reportData.agregarComoFila(new Object[]{"Lugar Entrega",workOrder.deliveryPlace});

        if (workOrder.productState.length()!=0) reportData.agregarComoFila(new Object[]{"Estado Productos",workOrder.productState});

        if (workOrder.purchaseOrder.length()!=0) reportData.agregarComoFila(new Object[]{"Orden de Compra",workOrder.purchaseOrder});

        // The seller is listed here only when no signature block will show the name. It is added
        // last, so its label is the row at size minus 1.
        if (format.signatureMode==0) {
            if (workOrder.sellerId!=1 && seller!=null) reportData.agregarComoFila(new Object[]{"Vendedor",seller.name});
        }

        table=new TablaDoc(reportData);
        table.setPosis(Util.splitColumns(u3+3,section.finX,new int[]{49,51}));
        table.setFuenteDetalles(new Font(format.fontName,0,10));
        table.incY=13;
        table.agregarCeldaEnNegrita(0,0);
        table.agregarCeldaEnNegrita(0,1);
        if (format.signatureMode==0) {
            if (workOrder.sellerId!=1 && seller!=null) table.agregarCeldaEnNegrita(reportData.size()-1,0);
        }

        c=new SeccionDocTabla(u3+3,format.pageWidth-margin);
        c.setFonts(null,new Font(format.fontName,0,10));
        c.setTabla(table);
        section.agregarSeccion(c);
        blocks.add(section);
    }
	private void addItemBlocks(Vector blocks)
	{
		SeccionDocTextoSimple block;
		SeccionDocTabla c2;

		ItemGroup ig;
		QuoteGroup qp;
		TablaDoc table;
		Informe reportData;
		Vector row;

        //Grupos
		for (int jg=1;jg<workOrder.sections.size();jg++) {
			qp=(QuoteGroup)workOrder.sections.get(jg);

            //Titulo Grupo
			block=new SeccionDocTextoSimple(margin,format.pageWidth-margin);
			if (internalView) {
				if (qp.title.length()==0) block.setTitulo("Sin título");
				else block.setTitulo(qp.title);
			} else {
				block.setTitulo(qp.title);
			}
			block.setFuenteTitulo(new Font(format.fontName,Font.BOLD,10));
			// Keeps the group title on the same page as the table that follows it.
			block.pegadaASiguiente=true;
			blocks.add(block);

            //Items
			for (int j=0;j<qp.tables.size();j++) {
				c2=new SeccionDocTabla(margin,format.pageWidth-margin);
				// The table is stretched down the page only in the customer view.
				c2.setElastica(!internalView);
				c2.setFonts(new Font(format.fontName,Font.BOLD,10),new Font(format.fontName,0,8));

				ig=(ItemGroup)qp.tables.get(j);
				reportData=new Informe();
				for(int ji=0;ji<ig.lines.size();ji++) {
					DocumentLine lineI=(DocumentLine)ig.lines.get(ji);
					row=new Vector();
					// The "No." column shows the line's 1-based position in the whole order, not
					// within this group.
					row.add(workOrder.getLines().indexOf(lineI)+1);
					row.add(lineI.code);

					String snro;
					// Quantities below 10 get a leading "0". For example, a quantity of 5 is shown
					// as "0" followed by its formatted value.
					if (lineI.quantity.compareTo(new BigDecimal("10"))<0) snro="0"+Util.getCifraConPuntos(Util.round(lineI.quantity,Informe.N_DEC_MIN_VISTOS_PREC));
					else snro=Util.getCifraConPuntos(Util.round(lineI.quantity,Informe.N_DEC_MIN_VISTOS_PREC));
					row.add(snro);

					row.add(lineI.description);
					row.add(lineI.substrate);

					// A zero width means the size is free text, so the text fills the dimensions
					// cell and the M2 cell is left blank. This keeps each row at 10 cells to match
					// the 10 headers.
					if (lineI.width.compareTo(BigDecimal.ZERO)==0) {
						row.add(lineI.dimensionsText);
						row.add("");
					} else {
						String dims=Util.getCifraConPuntos(lineI.width)+ " x "+Util.getCifraConPuntos(lineI.height);
						if (lineI.dimensionUnit==DocumentLine.UNIT_CM) dims+=" cms";
						else dims+=" m";


						// Area is rounded to whole units, and values under 10 get a leading "0"
						// like quantities.
						String area=Util.getCifraConPuntos(Util.round(lineI.area,0));

						if (Util.round(lineI.area,0).compareTo(new BigDecimal(10))<0)  area="0"+area;

						row.add(dims);
						row.add(area);

                    }

					row.add(lineI.finishing);
					row.add(lineI.file);
					row.add(lineI.responsible);

					reportData.agregarFila(row);
				}
				// An empty group still gets one blank row of 10 cells so the table and its headers
				// can be built; its row step is set to 0 further down.
				if (ig.lines.size()==0) {
					row=new Vector();
					for (int g=0;g<10;g++) row.add("");
					reportData.agregarFila(row);
				}

				//Orden
				String headers[]=new String[]{"No.","Código","Cantidad","Descripción","Sustrato","Dimensiones","M2","Terminación","Archivo","Responsable"};
				reportData.setTitulosColumnas(headers);

				reportData.setMultiLinea(3,true);
				reportData.setMultiLinea(4,true);
				// Widths and alignments are given for all 10 columns before any are removed, so
				// the arrays line up with the headers list.
				reportData.setAnchosCol(new int[]{10,21,22,20,23,31,20,23,23,23});
				reportData.setAlignsCol(new int[]{Util.CENTRO,Util.CENTRO,Util.CENTRO,Util.IZQUIERDA,Util.IZQUIERDA,Util.CENTRO,Util.CENTRO,Util.IZQUIERDA,Util.IZQUIERDA,Util.IZQUIERDA});

				//Ocultar los siguientes
				reportData.eliminarColumna("Terminación",true);
				reportData.eliminarColumna("Archivo",true);
				reportData.eliminarColumna("Responsable",true);
				if (ig.showNumber==0) reportData.eliminarColumna("No.",true);
				if (ig.showCode==0) reportData.eliminarColumna("Código",true);
				if (ig.showSubstrate==0) reportData.eliminarColumna("Sustrato",true);
				if (ig.showDiscount==0) reportData.eliminarColumna("% desc",true);
				// ig.mode selects which quantity and size columns stay. Mode 0 and
				// MODE_NO_DIMENSIONS_PRICE drop dimensions and area, MODE_NO_AREA drops only area,
				// and any other mode except MODE_FULL also drops quantity.
				if (ig.mode==0) {
					reportData.eliminarColumna("Dimensiones",true);
					reportData.eliminarColumna("M2",true);
                } else if (ig.mode == ItemGroup.MODE_NO_DIMENSIONS_PRICE) {
                    reportData.eliminarColumna("Dimensiones",true);
					reportData.eliminarColumna("M2",true);
                    reportData.eliminarColumna("Precio U.",true);
                } else if (ig.mode == ItemGroup.MODE_NO_AREA) {
                    reportData.eliminarColumna("M2",true);
				} else if ((ig.mode != ItemGroup.MODE_FULL)) {
					reportData.eliminarColumna("Cantidad",true);
					reportData.eliminarColumna("Dimensiones",true);
					reportData.eliminarColumna("M2",true);
					reportData.eliminarColumna("Monto",true);
				}

                Vector dups=new Vector();
				dups.add("Descripción");
				dups.add("Sustrato");
				dups.add("Terminación");
				dups.add("Archivo");
				dups.add("Responsable");

				// The named text columns are passed, with the block's full width, to
				// expandirAnchosCol so the widths fit the available space.
				reportData.expandirAnchosCol(dups,c2.finX-c2.iniX);
				PropCol e=reportData.getPC("Descripción");
				// Wrapping follows the format's setting for the customer view and is forced on in
				// the internal view. The substrate column is only looked up when it has not been
				// removed.
				e.multiLinea=format.multilineDescriptions==1;
				if (internalView) e.multiLinea=true;
				if (ig.showSubstrate==1) {
					e=reportData.getPC("Sustrato");
					e.multiLinea=format.multilineDescriptions==1;
					if (internalView) e.multiLinea=true;
				}

				table=new TablaDoc(reportData);
				table.calcPosis(c2.iniX);
                table.incY=11;
				if (ig.lines.size()==0) table.incY=0;

				c2.setTabla(table);
				blocks.add(c2);
			}
		}
	}

    /**
     * If the format cannot be loaded the error is shown and construction stops with format null.
     * The evaluation build only warns here; printing and previewing are blocked later. A null
     * panel skips the embedded preview, for callers that only print or export.
     */
    public WorkOrderPrinter2(JDialog dialog, JPanel panel)
	{
		this.parentDialog=dialog;
		try {
			this.format=AppContext.CatalogService.getWorkOrderFormat(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(dialog,e);
			return;
		}
		System.out.println("comentaro con titulo: "+format.titleComment);
		if (UtilI.versionEvaluacion) {
			UtilI.showWarning(dialog,"La versión de evaluación no imprime este documento.");
		}

		format.prepare();

		if (panel==null) return;

        //Construir preview
		this.previewPanel=new ReportPreviewPanel(this,dialog,true,false);
		panel.add(previewPanel,0);
		// Packing first gives the new panel a real size, which the fit calculation below needs.
		dialog.pack();

		int w=previewPanel.getSize().width;
		int h=previewPanel.getSize().height;

		int w2=format.pageWidth;
		int h2=format.pageHeight;

		// Fits the page's aspect ratio inside the panel, one pixel short of the limiting side. For
		// example, a 300x500 panel and a 600x800 page give 500*600 > 800*300, so the width is 299
		// and the height is 800*299/600 = 398.
		if (h*w2>h2*w) {
			scaledWidth=w-1;
			scaledHeight=(h2*scaledWidth)/w2;
		} else {
			scaledHeight=h-1;
			scaledWidth=(w2*scaledHeight)/h2;
		}

		this.previewPanel.setPreferredSize(new Dimension(scaledWidth,scaledHeight));
		panel.setLayout(new FlowLayout());
		previewPanel.repaint();
	}


    /**
     * Hands this object to Imprimidor as the Printable. Any failure is shown to the user and
     * reported as false rather than thrown.
     */
    public boolean printDocument()
    {
	    if (UtilI.versionEvaluacion) {
		    UtilI.showWarning(parentDialog,"La versión de evaluación no imprime este documento.");
			return false;
	    }
		try {
			Imprimidor.imprime(parentDialog,"Orden de Trabajo "+workOrder.number,this,format.pageWidth,format.pageHeight,format.showPrintDialog==1,null);
			return true;
		} catch (Exception e) {
			UtilI.showError(parentDialog,e);
			return false;
		}
    }

	public int print(Graphics g0, PageFormat pf, int w)
		throws PrinterException
	{
		double width,height;
		Paper paper;

		// Any page index at or past the page count ends the print job.
		if (w+1>this.pages.size()) return Printable.NO_SUCH_PAGE;

		Graphics2D g=(Graphics2D)g0;

		width=format.pageWidth;
		height=format.pageHeight;

		paper=new Paper();
		paper.setSize(width*1.0,height*1.0);
		// The paper is set to the format's size with no margins, so page coordinates map one to
		// one onto the sheet.
		paper.setImageableArea(0,0,width*1.0,height*1.0);
		pf.setPaper(paper);

		// The format's offsets shift the whole page on the printer, and the clip stops drawing
		// from running past the page edge.
		g.translate(format.offsetX,format.offsetY);
		g.setClip(0,0,(int)width,(int)height);	//clipping

		this.paintPage(g,w);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Every output path draws a page through this one call. pageLayout must already exist, and w
	 * is the zero-based page index.
	 */
	final void paintPage(Graphics2D g, int w)
	{
		g.setColor(Color.black);
		pageLayout.dibujar(g,topOffset,w);
	}

	/**
	 * Draws only the first page, and does nothing before any layout has been done.
	 */
	public void paintAll(Graphics2D g0)
	{
        if (pageLayout == null) return;
		g0.setColor(Color.black);
		pageLayout.dibujar(g0,topOffset,0);
	}

	public void exportPdf(String fileName)
		throws Exception
	{
		Document document;
		PdfWriter writer;

		document=new Document(new Rectangle(format.pageWidth,format.pageHeight));
		FileOutputStream out=new FileOutputStream(fileName);
		try {
		writer=PdfWriter.getInstance(document, out);
		document.open();

		PdfContentByte cb=writer.getDirectContent();
		// Each page is drawn into its own full-page template and placed at the origin. A new PDF
		// page is started before every page except the first.
		for (int j=0;j<this.getPageCount();j++) {
			if (j!=0) document.newPage();
			PdfTemplate tp=cb.createTemplate(format.pageWidth,format.pageHeight);
			Graphics2D g=tp.createGraphics(format.pageWidth,format.pageHeight,new DefaultFontMapper());
			this.paintPage(g,j);
			g.dispose();
			cb.addTemplate(tp,0,0);
		}

		document.close();
		} finally {
			out.close();
		}
	}

}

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
import javax.swing.JViewport;

import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.SeccionDocPiePagina;
import reutil.Informe;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.Util;
import reutil.UtilI;

public class PurchaseOrderPrinter implements Printable
{
  public facturacion.ent.OrderPrintConfig config = null;

  public int marginLeft = facturacion.ent.Units.toPoints(15);
  public int marginTop = facturacion.ent.Units.toPoints(15);
  public boolean readOnly = false;
  private JDialog dialog = null;
  private JPanel pageView = null;
  // Las dimensiones en pixeles que utilizara la region de imagen sobre la cual se dibuja la orden de compra...
  int pageWidth = 0;
  int pageHeight = 0;

  // El conjunto de datos que esta siendo exhibido...
  facturacion.ent.PurchaseOrder order = null;
  private String costCenterCode = null;
  private String costCenterName = null;
  private String issuerName = null;
  private String requesterName = null;
  private String approverName = null;
  
  public reutil.ManejadorSeccionesDoc paginator = null;
  private Vector pages = new Vector();
  int pageIndex = 0;

  public void showPreview(boolean sabeFromDialog)

  	{
	  showPreviewDialog(sabeFromDialog, facturacion.ent.DocumentTypes.previewZoom,-1,-1);
	}

  
  public void showPreviewDialog(boolean sabeFromDialog,int zoom, int scrollX,int scrollY)
  {
      
    // Si se trata de la versión de evaluación entonces no se permite imprimir...
    if (UtilI.versionEvaluacion)
    {
      UtilI.showMessage((Window) dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
      return;
    }
    // Crea un diálogo para la previsualizacion...
    JDialog previewDialog = new JDialog(dialog, "Preview" + " (zoom " + (50 + ((zoom-100)/2)) + "%)", false);
    JScrollPane scrollPane = new JScrollPane();
    previewDialog.add(scrollPane);
    // Se definen inicialmente las dimensiones del diálogo en base a las dimensiones de la pantalla...
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Width is the scaled paper plus 35, capped at the screen width minus 40. Height is the scaled
    // paper plus 31, capped at the screen height minus 85, but never below 540, even on a smaller
    // screen.
    previewDialog.setSize(Math.min(screenSize.width-40,35+((config.paperWidth*zoom)/100)),Math.max(Math.min(screenSize.height-85,31+((config.paperHeight*zoom)/100)),540));
    // Crea y agrega el panel de previsualización dentro del diálogo...
    ZoomablePreviewPanel zoomablePanel = new ZoomablePreviewPanel(this,previewDialog,false,sabeFromDialog,zoom);
    // Se establecen inicialmente las dimensiones de impresión...
    zoomablePanel.setPreferredSize(new Dimension((config.paperWidth*zoom)/100,(config.paperHeight*zoom)/100));
    scrollPane.setViewportView(zoomablePanel);
    
    // Se incrementa la cantidad de scroll forward cuando se tiene zoom in...
    scrollPane.getVerticalScrollBar().setUnitIncrement(20+((70*(zoom-100))/100));
    // Se muestra mediante un JDialog...
    UtilI.showWindow((Window) previewDialog);
    // Se agrega el KeyListener que controlará el cierre del documento...
    previewDialog.addKeyListener(zoomablePanel);
    // -1 in both coordinates means no earlier position to restore. This runs after the dialog is
    // shown so the viewport already has a size. The offset is clamped at 0. Example: scrollX 500,
    // zoom 150 and a viewport 400 wide give x 250.
    if (scrollX != -1 && scrollY != -1)
    {
      JViewport vp = scrollPane.getViewport();
      int xPos = Math.max(0,scrollX+zoom-vp.getWidth());
      int yPos = Math.max(0,scrollY+zoom-vp.getHeight());
      scrollPane.getViewport().setViewPosition(new Point(xPos,yPos));
      zoomablePanel.scrollX = scrollX;
      zoomablePanel.scrollY = scrollY;
    }
    else
    {
      zoomablePanel.scrollX = 0;
      zoomablePanel.scrollY = 0;
    }
    previewDialog.repaint();
  }
  
  public void setPageIndex(int pageIndex)
  {
    this.pageIndex = pageIndex;
  }
  
  public int getPageIndex()
  {
    return pageIndex;
  }
  
  public int getPageCount()
  {
    return pages.size();
  }

  public void loadOrder(facturacion.ent.PurchaseOrder order)
  {
    this.order = order;
    order.normalize();
    // The index is reset so it cannot point past the page count of the new order.
    pageIndex = 0;
    try
    {
      // Se obtiene las dimensiones de la orden de compra, así como las de el texto...
      config = facturacion.app.AppContext.CatalogService.getOrderPrintConfig(facturacion.app.AppContext.Session);
      // Empty defaults let fillPage test length() without a null check. The codes are looked up
      // only when the option is on and the order has a cost center.
      costCenterName = "";
      costCenterCode = "";
      requesterName = null;
      if (config.showCostCenter == 1 && order.costCenterId > 0)
      {
        costCenterCode = facturacion.app.AppContext.DataAccess.getCostCenterCode(facturacion.app.AppContext.Session, order.costCenterId);
        costCenterName = facturacion.app.AppContext.DataAccess.getCostCenterName(facturacion.app.AppContext.Session, order.costCenterId);
      }
      if (config.showRequester == 1 && order.requesterId > 1)
      {
        requesterName = facturacion.app.AppContext.DataAccess.getEmployeeName(facturacion.app.AppContext.Session, order.requesterId);
      }
    }
    catch (Exception e)
    {
      UtilI.showError(dialog, e);
    }
    if (config == null)
      return;
    config.prepare();
    // Arma las subunidades de impresión...
    buildPages();
  }
  
  public void buildPages()
  {
    // Obtenemos los nombres de todos los empleados involucrados, salvo el solicitante...
    try
    {
      if (config.showIssuer == 1)
      {
        // Obtiene y asigna el nombre del emisor de la orden...
        issuerName = facturacion.app.AppContext.AuthService.getNombrePorId(facturacion.app.AppContext.Session, order.issuerId);
      }
      if (config.showApprover == 1 && order.approverId != null)
      {
        // Obtiene y asigna el nombre de la persona que aprobo la orden...
        approverName = facturacion.app.AppContext.AuthService.getNombrePorId(facturacion.app.AppContext.Session, order.approverId);
      }
    }
    catch (Exception e)
    {
      UtilI.showError(dialog, e);
    }
    // Debe prepararse el reporte completo de la factura...
    Vector textBlocks = new Vector();
    fillPage(textBlocks);
    // La alineación debe forzarse a comenzar desde cero...
    for(int n=0;n<textBlocks.size();n++)
      ((reutil.SeccionDocImp) textBlocks.get(n)).getAlargues().clear();
    
    // Prepara y corre el pagineador del reporte, utilizando el reporte básico...
    paginator = new reutil.ManejadorSeccionesDoc(textBlocks,marginTop,config.pageBottom-marginTop);
    pages = paginator.getNItemsPorPagina();
    // Se reparte al pie de las últimas páginas...
    if (config.footerSpread > 0)
      paginator.repartirUltimasPaginas(config.footerSpread);

    if (pageView != null)
      pageView.repaint();
  }

  
  public PurchaseOrderPrinter(JDialog dialog, JPanel parentPanel)
  {
    init(dialog,parentPanel,null);
  }
  
  public PurchaseOrderPrinter(JDialog dialog, JPanel parentPanel, facturacion.ent.OrderPrintConfig config)
  {
    init(dialog,parentPanel,config);
  }

  private void init(JDialog dialog, JPanel parentPanel, facturacion.ent.OrderPrintConfig config) 
  {
    this.dialog = dialog;
    this.config = config;
    if (config == null)
    {
      // Se obtiene la configuración...
      try
      {
        config = facturacion.app.AppContext.CatalogService.getOrderPrintConfig(facturacion.app.AppContext.Session);
      }
      catch (Exception e)
      {
        UtilI.showError(dialog, e);
        return;
      }
      config.prepare();
      this.config = config;
    }

    // Si se trata de la versión de evaluación entonces se imprime un mensaje indicando que no se imprimirá...
    if (UtilI.versionEvaluacion)
    {
      UtilI.showMessage((Window) dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime \u00f3rdenes de compra.");
    }

    // Without a parent panel no on-screen view is built. The object can still print and export.
    if (parentPanel == null)
      	return;
    
    // Se crea y muestra el panel de previsualización de la orden de compra...
    pageView = new ZoomablePreviewPanel(this,dialog,true,false,facturacion.ent.DocumentTypes.previewZoom);
    parentPanel.add(pageView,0);

    // Se calcula cual es el tamaño máximo que puede alcanzar el programa...
    dialog.pack();
    // Se almacenaran las dimensiones de la página...
    int pageBoundsWidth = pageView.getSize().width;
    int pageBoundsHeight = pageView.getSize().height;
    int paperWidth = config.paperWidth;
    int paperHeight = config.paperHeight;
    // Comparing cross products instead of dividing keeps the aspect-ratio test in integers. If the
    // panel is relatively taller than the paper, width is the limit. Example: a 400x600 panel and
    // 612x792 paper give 600*612=367200 > 792*400=316800, so the width limits: pageWidth=399 and
    // pageHeight=399*792/612=516, with integer division truncating.
    if (pageBoundsHeight*paperWidth > paperHeight*pageBoundsWidth)
    {
      // Se ocupa todo el ancho posible...
      pageWidth = pageBoundsWidth-1;
      pageHeight = (pageWidth*paperHeight)/paperWidth;
    }
    else
    {
      // Se ocupa todo el alto posible...
      pageHeight = pageBoundsHeight-1;
      pageWidth = (pageHeight*paperWidth)/paperHeight;
    }
    // Se centra la hoja dentro del panel...
    pageView.setPreferredSize(new Dimension(pageWidth,pageHeight));
    // With FlowLayout the panel keeps its preferred size, so the page keeps the paper proportions
    // instead of being stretched.
    parentPanel.setLayout(new FlowLayout());
    pageView.repaint();
  }

  public boolean printOrder()
  {
    // Si se trata de la versión de evaluación entonces no se permite imprimir...
    if (UtilI.versionEvaluacion)
    {
      UtilI.showMessage((Window) dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime \u00f3rdenes de compra.");
      return false;
    }
    try
    {
        // Document types listed for direct printing go straight to their printer with the company
        // data, and all others open the print dialog.
        if (facturacion.ent.DocumentTypes.directPrintTypes.contains(order.tipoDocumento))
          {
  			Vector companyData = facturacion.app.AppContext.DataAccess.getPrinters(facturacion.app.AppContext.Session);
  			reutil.Imprimidor.imprimeGT("Orden de Compra " + order.number,this, companyData, new reutil.Impresora(),
  		            new reutil.Papel(config.paperWidth,config.paperHeight,config.landscape == 1),facturacion.ent.DocumentTypes.getPrinterName(order.tipoDocumento), true);
          }
        else
          reutil.Imprimidor.imprime(dialog, "Orden de Compra " + order.number,this,config.paperWidth,config.paperHeight,config.landscape == 1,facturacion.ent.DocumentTypes.getPrinterName(order.tipoDocumento));
        
      return true;
    }
    catch (Exception e)
    {
      UtilI.showError(dialog, e);
    }
    return false;
  }
  
  // Método utilizado para imprimir la orden de compra...
  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException 
  {
  	// Si se sobrepasa el número esperado de páginas a imprimir, entonces
  	// se da la orden de parar...
	if (pageIndex+1 > getPageCount()){
  	    return NO_SUCH_PAGE;
	}
	
	// Se obtiene un Graphics 2d para poder realizar las rutinas de dibujo...
    Graphics2D g2 = (Graphics2D) g;
    // Compressed printing halves the x scale and leaves y at 1.0. Because this happens before the
    // translate below, the x offset and the clip width are also halved on paper.
    if (Programa.cargando) {
        double escalaX = 2e+0 / 4.0;
        double escalaY = 2e+0 / 2.0;
        escalaX = 1.0 * escalaX;
        escalaY = 1.0 * escalaY;
        g2.scale(escalaX, escalaY);
    }
    
    //Constantes para indicar el tamaño del papel
    int pageWidth = this.config.paperWidth;
    int pageHeight = this.config.paperHeight;

    Paper paper = new Paper();
    // Paper size and imageable area both span the whole configured sheet from 0,0.
    paper.setSize(pageWidth * 1.0, pageHeight * 1.0);
    // Fijamos el tamaño del area imprimible del papel
    // En este caso a 0
    paper.setImageableArea(0.0, 0.0, pageWidth * 1.0, pageHeight * 1.0);
    pageFormat.setPaper(paper);

    /* Se le da el desplazamiento para evitar que se imprima sobre el borde
     * Dejando un margen desechable a la izquierda del papel
     */
    g2.translate(this.config.offsetX, this.config.offsetY);
    //Se define el area imprimible.
    g2.setClip(0, 0, pageWidth, pageHeight);

    paintPage(g2,pageIndex);

    return PAGE_EXISTS;
  }
  
  private void fillPage(Vector textBlocks) 
  {
    // Construyendo el objeto con toda la información cargada para imprimir...
    
    // Se crea el objeto TextBlock con el que partirá la exposición del documento...
    reutil.SeccionDocTitulo title = new reutil.SeccionDocTitulo(marginLeft,config.paperWidth-marginLeft);
    title.setFuenteArriba(new Font(config.fontName,0,config.titleFontSize));
    title.setTexto(config.headerText);
    title.setIniTextoArriba(config.firstLineX,config.firstLineY);
    title.setIncArriba(config.headerSpacing);
    title.setTextoConTitulo((config.headerBold == 1));
    // Se define la alineación...
    title.setTextoCentrado((config.headerCentered == 1));
    if (facturacion.ent.DocumentTypes.logo != null && config.showLogo == 1)
    {
      	title.setLogo(dialog, facturacion.ent.DocumentTypes.logo, config.logoWidth, config.logoHeight);
    }
    
    title.setBorder((config.headerBorder == 1));
    
    textBlocks.add(title);

    // Se crea el objeto Section que contendrá los datos de la orden de compra y del proveedor...
    SeccionDocAgrupH orderData = new SeccionDocAgrupH(marginLeft,(config.paperWidth-marginLeft));
 // Almaceno la información del proveedor...
    Informe supplier = new Informe();
    supplier.inicializarColumnas(2);
    supplier.setMultiLinea(1,true);
    if (order.quotation.length() != 0);
    supplier.agregarComoFila(new Object[] {"Proveedor", order.supplier.name});
    supplier.agregarComoFila(new Object[] {"RUT", order.supplier.rut});
    if (config.showAddress == 1 && config.showCommune == 0 && order.supplier.address.length() != 0 && order.supplier.commune.length() != 0)
      supplier.agregarComoFila(new Object[] {"Direcci\u00f3n", order.supplier.address + ", " + order.supplier.commune});
    else
    {
      if (config.showAddress == 1)
        supplier.agregarComoFila(new Object[] {"Direcci\u00f3n", order.supplier.address});
      if (config.showCommune == 1)
        supplier.agregarComoFila(new Object[] {"Comuna", order.supplier.commune});
    }
    if (config.showCity == 1)
      supplier.agregarComoFila(new Object[] {"Ciudad", order.supplier.city});
    if (config.showPhone == 1 && order.supplier.phone.length() != 0)
      supplier.agregarComoFila(new Object[] {"Fono", order.supplier.phone});
    if (config.showFax == 1 && order.supplier.fax.length() != 0)
      supplier.agregarComoFila(new Object[] {"Fax", order.supplier.fax});
    int k = -1;
    if (order.supplier.contactName.length() != 0)
    {
      supplier.agregarComoFila(new Object[] {"Atenci\u00f3n", order.supplier.contactName});
      // k remembers the contact row so it can be set in italics later. It stays -1 when there is
      // no contact.
      k = supplier.size()-1;
    }
    if (order.supplier.contactEmail.length() != 0)
      supplier.agregarComoFila(new Object[] {"E-mail Contacto", order.supplier.contactEmail});
    if (order.supplier.contactPhone.length() != 0)
      supplier.agregarComoFila(new Object[] {"Fono Contacto", order.supplier.contactPhone});
    if (order.supplier.department.length() != 0)
      supplier.agregarComoFila(new Object[] {"Departamento", order.supplier.department});
    // Se establece la posición que divide las dos columnas...
    int columnRight0 = ((marginLeft*50)+((config.paperWidth-marginLeft)*50))/100;
    // Se crea la tabla...
    TablaDoc supplierTable = new TablaDoc(supplier);
    // The supplier table ends 3 points before the midpoint and the order table starts 3 after it,
    // which leaves a 6-point gap between the two columns.
    supplierTable.setPosis(Util.splitColumns(orderData.iniX,columnRight0-3,new int[] {31,69}));
    supplierTable.setFuenteDetalles(new Font(config.fontName,0,10));
    supplierTable.incY = 13;
    // Se imprime la primera fila en itálica, es decir como una cabecera...
    supplierTable.agregarCeldaEnCursiva(0,0);
    supplierTable.agregarCeldaEnCursiva(0,1);
    // Si existe una fila con la persona de contacto esta deberá quedar marcada en itálica...
    if (k != -1)
      supplierTable.agregarCeldaEnCursiva(k,0);
    SeccionDocTabla supplierData = new SeccionDocTabla(marginLeft,columnRight0);
    supplierData.setFonts(null,new Font(config.fontName,0,10));
    supplierData.setTabla(supplierTable);
    orderData.agregarSeccion(supplierData);

    // Se agrega a la versión para impresión...
    Informe info = new Informe();
    info.inicializarColumnas(2);
    info.setMultiLinea(1,true);
    info.setAlignCol(1,Util.DERECHA);
    String orderText = "";
    if (order.number != 0)
    {
      if (config.fiscalYearNumbering == 1)
      {
        // Conversión a fecha por año fiscal...
        int year = order.issueDate.año%100;
        if (year < 10)
        {
          orderText = order.number+"/0"+year;
        }
        else
        {
          orderText = order.number+"/"+year;
        }
      }
      else
      {
        orderText = "N\u00b0 "+order.number;
      }
    }
    info.agregarComoFila(new Object[] {"Orden de Compra",orderText});
    if (order.revision > 0)
        info.agregarComoFila(new Object[] {"N\u00b0 Revisi\u00f3n",order.revision});
    
    if (order.approved == 0)
        info.agregarComoFila(new Object[] {"Estado de Orden","** NO APROBADA **"});

    info.agregarComoFila(new Object[] {"Fecha Emisi\u00f3n",UtilFechas.getFechaEnPal(order.issueDate)});
    if (order.quotation.length() != 0)
      info.agregarComoFila(new Object[] {"Cotizaci\u00f3n",order.quotation});
    if (order.paymentTerms.length() != 0)
      info.agregarComoFila(new Object[] {"Condici\u00f3n de Pago",order.paymentTerms});
    if (order.deliveryDate != null)
      info.agregarComoFila(new Object[] {"Fecha de Entrega",UtilFechas.getFechaEnPal(order.deliveryDate)});
    else if (order.immediateDelivery == 1)
        info.agregarComoFila(new Object[] {"Fecha de Entrega","Inmediata"});
    if (order.deliveryTerms.length() != 0)
      info.agregarComoFila(new Object[] {"Condici\u00f3n Entrega",order.deliveryTerms});
    if (order.deliveryPlace.length() != 0)
      info.agregarComoFila(new Object[] {"Lugar de Entrega",order.deliveryPlace});
    if (costCenterName.length() != 0)
      info.agregarComoFila(new Object[] {"Centro Costo",costCenterName});
    if (costCenterCode.length() != 0)
      info.agregarComoFila(new Object[] {"C\u00f3d.Centro Costo",costCenterCode});
    if (order.warehouse.length() != 0)
      info.agregarComoFila(new Object[] {"Bodega",order.warehouse});
    if (order.warehouseCode.length() != 0)
      info.agregarComoFila(new Object[] {"C\u00f3digo Bodega",order.warehouseCode});
    if (order.isoCode.length() != 0)
      info.agregarComoFila(new Object[] {"C\u00f3digo ISO",order.isoCode});
    // Si la moneda no es peso se muestra el tipo de ella y se incluyen los datos relevantes...
    int monedaLine = -1;
    String monedaText = "Pesos chilenos";
    if (order.currency == Util.MONEDA_UF)
      monedaText = "UF";
    else if (order.currency == Util.MONEDA_USD)
      monedaText = "USD";
    else if (order.currency == Util.MONEDA_EUR)
      monedaText = "EURO";
    if (order.currency != Util.MONEDA_PESOS)
    {
      info.agregarComoFila(new Object[] {"Moneda",monedaText});
      // The currency row is recorded only for non-peso orders so that it can be highlighted.
      monedaLine = info.size()-1;
    }
    // Se verifica si se deben incluir los empleados involucrados en el proceso...
    if (config.showIssuer == 1 && issuerName != null)
        info.agregarComoFila(new Object[] {"Emisor Orden",issuerName});
    if (config.showRequester == 1 && requesterName != null)
        info.agregarComoFila(new Object[] {"Solicitante",requesterName});
    // issuerName+"" turns a null issuer into the text "null", so the comparison cannot throw. The
    // approver is left out when the name matches the issuer, ignoring case.
    if (config.showApprover == 1 && approverName != null && !approverName.equalsIgnoreCase(issuerName+""))
        info.agregarComoFila(new Object[] {"Quien Aprueba",approverName});
    // Genero la tabla...
    TablaDoc orderTable = new TablaDoc(info);
    orderTable.setPosis(Util.splitColumns(columnRight0+3,orderData.finX,new int[] {43,57}));
    orderTable.setFuenteDetalles(new Font(config.fontName,0,10));
    orderTable.incY = 13;
    orderTable.agregarCeldaEnCursiva(0,0);
    orderTable.agregarCeldaEnCursiva(0,1);
    // Si existe una fila con la información de la moneda esta deberá quedar marcada en itálica...
    if (monedaLine != -1)
        orderTable.agregarFilaEnNegrita(monedaLine);
    
    SeccionDocTabla orderData2 = new SeccionDocTabla(columnRight0+3,config.paperWidth-marginLeft);
    orderData2.setFonts(null,new Font(config.fontName,0,10));
    orderData2.setTabla(orderTable);
    orderData.agregarSeccion(orderData2);
    textBlocks.add(orderData);
    
    // Se almacena la nota...
    SeccionDocTextoSimple note = new SeccionDocTextoSimple(marginLeft+5,config.paperWidth-marginLeft-5);
    note.setFuenteTexto(new Font(config.fontName,0,10));
    note.agregarTexto(config.note);
    textBlocks.add(note);
    // Se agrega el resto de la información de la factura...
    addItemsSection(textBlocks);
    
    // Se agrega la información tributaria de la orden de compra...
    Informe totals = new Informe();
    totals.inicializarColumnas(2);
    totals.setMultiLinea(0,true);
    totals.setAlignsCol(new int[] {Util.DERECHA,Util.DERECHA});
    int width1 = 0;
    // Se verifica si de deberán indicar o no los totales...
    if (order.totals.hasAdjustments())
    {
      totals.agregarComoFila(new Object[] {"SubTotal "+Util.getSMoneda(order.currency),Util.getCifraConPuntos(Util.convert(order.getSubTotal(),order.currency))});
      Vector details = order.getDetails();
      // Se buscan los ítemes de la factura que NO son productos...
      // También se incluyen los ítemes que si son pero poseen descuento...
      for(int n=details.size()-1;n>=0;n--)
      {
        facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) details.get(n);
        if (facturacion.ent.Product2.isProduct(line.lineType))
          continue;
        String descriptionText = line.description;
        // The "(neto)"/"(exento)" suffix is added only when the order has both taxed and exempt
        // lines. A tax status of 0 counts as neto.
        if (order.hasTaxedLines())
        {
          if (order.hasExemptLines())
          {
            if (!line.isExemptLine())
              descriptionText += " (neto)";
            else
              descriptionText += " (exento)";
          }
        }
        descriptionText += " "+Util.getSMoneda(order.currency);
        if (line.lineType == 1)
          totals.agregarComoFila(new Object[] {descriptionText,Util.getCifraConPuntos(Util.convert(line.total,order.currency))});
        else
          totals.agregarComoFila(new Object[] {descriptionText,"-"+Util.getCifraConPuntos(Util.convert(line.total,order.currency))});
      }
    }
    // The exempt row appears only when it is non-zero. Neto, IVA and Total are always shown.
    if (order.totals.exempt.compareTo(BigDecimal.ZERO) != 0)
      totals.agregarComoFila(new Object[] {"Exento "+Util.getSMoneda(order.currency),Util.getCifraConPuntos(Util.convert(order.totals.exempt,order.currency))});
    
    totals.agregarComoFila(new Object[] {"Neto "+Util.getSMoneda(order.currency),Util.getCifraConPuntos(Util.convert(order.totals.net,order.currency))});
    // The rate is formatted with no decimals. Example: 19 gives "19% IVA".
    String headerText = Util.getCifraConPuntos(order.totals.taxRate,0)+"% IVA "+ Util.getSMoneda(order.currency);
    
    totals.agregarComoFila(new Object[] {headerText,Util.getCifraConPuntos(Util.convert(order.totals.vat,order.currency))});
    //se agregan otros impuestos.
    Vector vTax = facturacion.ent.TaxLine2.compute(order.currency,order.getDetails(),order.pricesWithTax,order.totals.taxRate);
    for(int z=0;z<vTax.size();z++)
    {
        facturacion.ent.TaxLine2 tax = (facturacion.ent.TaxLine2) vTax.get(z);
        totals.agregarComoFila(new Object[] {tax.name+" "+Util.getSMoneda(order.currency),Util.getCifraConPuntos(Util.convert(tax.amount,order.currency))});
    }
    
    totals.agregarComoFila(new Object[] {"Total "+Util.getSMoneda(order.currency),Util.getCifraConPuntos(Util.convert(order.totals.total,order.currency))});
    // Se adapta la tabla a las columnas existentes...
    for(int row=0;row<totals.size();row++)
    {
      Object label = totals.get(row,0);
      // The label column is sized to the widest label in the size-10 font, so the text is measured
      // after every row has been added.
      int w = UtilI.textWidth(""+label,new Font(config.fontName,0,10));
      if (w > width1)
        width1 = w;
    }
    totals.setAnchoCol(0,width1+2+10);
    totals.setAnchoCol(1,config.toPoints(26));
    // Se genera el bloque para los totales...
    int width2 = (config.paperWidth-2*marginLeft)-((width1+2+10)+config.toPoints(26)+5);
    
    SeccionDocTabla totalData = new SeccionDocTabla(marginLeft+width2+5,config.paperWidth-marginLeft);
    totalData.setFonts(null,new Font(config.fontName,0,10));
    TablaDoc taxData = new TablaDoc(totals);
    taxData.calcPosis(marginLeft+width2+5);
    taxData.incY = 13;
    totalData.setTabla(taxData);
    SeccionDocCuadroTexto totalLabel = new SeccionDocCuadroTexto(marginLeft,marginLeft+width2,order.dueDates);
    totalLabel.setFuente(new Font(config.fontName,0,10));
    // The due-dates cell is given the full height of the totals block so both sit side by side in
    // the section.
    totalLabel.setAltoMin(totalData.getAlto(0,0,totalData.getNItems()-1));
    SeccionDocAgrupH totalSection = new SeccionDocAgrupH(marginLeft,config.paperWidth-marginLeft);
    if (order.dueDates.length() > 0)
      totalSection.agregarSeccion(totalLabel);
    totalSection.agregarSeccion(totalData);
    textBlocks.add(totalSection);
    // Keeping the section together stops the paginator from splitting the totals across two pages.
    totalSection.setPegadaAAnterior(true);

    // Se almacena la nota del pie de página...
    SeccionDocTextoSimple footNote = new SeccionDocTextoSimple(marginLeft+5,config.paperWidth-marginLeft-5);
    footNote.setFuenteTexto(new Font(config.fontName,0,10));
    footNote.agregarTexto(config.footNote);
    textBlocks.add(footNote);
    // Se generan las Anotaciones...
    Vector vs = new Vector();
    // Se agregan las anotaciones...
    for(int n=0;n<config.annotations.size();n++)
    {
      reutil.EtiqCont ann = (reutil.EtiqCont) config.annotations.get(n);
      Vector label = new Vector();
      if (ann.etiqueta.length() != 0)
        label.add(ann.etiqueta);
      if (ann.contenido.length() != 0)
        label.add(ann.contenido);
      // Se construyen las anotaciones...
      FirmaDoc signature = new FirmaDoc("",true,label);
      // Each annotation is placed 137 points further right, in the order of config.annotations.
      signature.setX(marginLeft+n*137);
      vs.add(signature);
    }
    // Si existen anotaciones entonces se definen...
    if (vs.size() != 0)
    {
      SeccionDocFirmas container = new SeccionDocFirmas(marginLeft,config.paperWidth-marginLeft);
      int width = 0;
      for(int n=0;n < vs.size();n++)
      {
        FirmaDoc signature = (FirmaDoc) vs.get(n);
        container.agregarFirma(signature);
        if (signature.getMaxLength() > width)
          width = signature.getMaxLength();
      }
      // A longest annotation line of up to 28 uses size 9, and longer ones use size 8.
      if (width <= 28)
        container.setFuente(new Font(config.fontName,0,9));
      else
        container.setFuente(new Font(config.fontName,0,8));
      textBlocks.add(container);
    }
    //se agrega el pie de página.
    SeccionDocPiePagina footer = new SeccionDocPiePagina(marginLeft,config.paperWidth-marginLeft);
    footer.setFuente(new Font(config.fontName,0,9));
    
    if (config.useCustomFooter == 1)
    {
      footer.setTextoAlPie(config.customFooter);
    }
    else
    {
    	footer.setTextoAlPie(config.footer);
    }
    textBlocks.add(footer);
  }
  
  private void addItemsSection(Vector textBlocks) 
  {
    // Prepara los ítemes que se imprimirán...
    SeccionDocTabla itemSection = new SeccionDocTabla(marginLeft,config.paperWidth-marginLeft);
    itemSection.setElastica(!readOnly);
    itemSection.setFonts(new Font(config.fontName,0,10),new Font(config.fontName,0,config.itemFontSize));
    Informe items = new Informe();
    for (int row=0;row < order.getDetails().size();row++)
    {
      facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) order.getDetails().get(row);
      if (!facturacion.ent.Product2.isProduct(detail.lineType))
        break;
      
      Vector nextLine = new Vector();
      // The line number is the position in the details plus one, so numbering follows the order of
      // the details.
      nextLine.add(""+(row+1));
      nextLine.add(detail.code);
      nextLine.add(detail.supplierCode);
      String line;
      // Quantities below 10 get a leading zero. Example: 5 becomes "05" followed by whatever
      // formatNumber produces. The area below uses the same rule with no decimals.
      if (detail.quantity.compareTo(new BigDecimal("10")) < 0)
        line = "0"+Util.getCifraConPuntos(Util.round(detail.quantity,reutil.Informe.N_DEC_MIN_VISTOS_CANT));
      else
        line = Util.getCifraConPuntos(Util.round(detail.quantity,reutil.Informe.N_DEC_MIN_VISTOS_CANT));
      
      nextLine.add(line);
      
      if (detail.height.compareTo(BigDecimal.ZERO) == 0)
      {
        nextLine.add(detail.unit);
        nextLine.add("");
      }
      else
      {
        String dimensionLine = Util.getCifraConPuntos(Util.quitarCeros(detail.height))+" x "+Util.getCifraConPuntos(Util.quitarCeros(detail.length));
        if (detail.dimensionUnit == facturacion.ent.DocumentLine.CENTIMETERS)
          dimensionLine += " cms";
        else
          dimensionLine += " m";
        line = Util.getCifraConPuntos(Util.round(detail.area,0));
        if (Util.round(detail.area,0).compareTo(new BigDecimal(10)) < 0)
          line = "0"+line;
        nextLine.add(dimensionLine);
        nextLine.add(line);
      }
      nextLine.add(detail.description);
      nextLine.add(Util.formatPrice(detail.unitPrice,order.currency,reutil.Informe.N_DEC_MIN_VISTOS_PREC));
      if (detail.discountPercent.compareTo(BigDecimal.ZERO) != 0)
        nextLine.add("-"+Util.getCifraConPuntos(detail.discountPercent,2)+"%");
      else if (detail.discountAmount.compareTo(BigDecimal.ZERO) != 0)
        nextLine.add("-"+Util.formatPrice(detail.discountAmount,order.currency,reutil.Informe.N_DEC_MIN_VISTOS_PREC));
      else
        nextLine.add("");
      nextLine.add(Util.getCifraConPuntos(Util.convert(detail.total,order.currency)));
      items.agregarFila(nextLine);
    }
    // Descripción de cada una de las columnas de los ítemes...
    items.setTitulosColumnas(new String[] {"No.","C\u00f3digo","C\u00f3d Prov","Cantidad","Dimensiones","M2","Descripci\u00f3n",
    		"Precio U.","Desc","Total"});
    items.setMultiLinea(1,true);
    items.setMultiLinea(2,true);
    items.setMultiLinea(6,true);
    // Se define el ancho de las columnas...
    if (config.itemFontSize == 8)
    {
      items.setAnchosCol(new int[] {10,24,24,20,31,20,1,23,16,22});
    }
    else
    {
      if (config.itemFontSize == 9)
        items.setAnchosCol(new int[] {10,27,27,21,34,22,1,24,16,24});
      else
        items.setAnchosCol(new int[] {10,30+0,30,22+0,37+0,24+0,1,25,16,25});
    }
    //Si hay cantidades en decimales se agranda la columna.  
    if (facturacion.ent.DocumentLine.hasDecimalQuantities(order.getProducts()))
    {
        items.setAnchoCol(3,items.getPC(7).ancho);
    }
    // Se define la alineación de las columnas...
    items.setAlignsCol(new int[] {Util.CENTRO,Util.CENTRO,Util.CENTRO,Util.CENTRO,Util.CENTRO,Util.CENTRO,Util.IZQUIERDA,Util.DERECHA,Util.DERECHA,Util.DERECHA});
    // Se verifica si la columna de descuentos deberá ser mostrada o no...
    if (!order.hasDiscounts())
      items.eliminarColumna("Desc",true);
    // Se verifica si las columnas de códigos deben ser mostrados o no...
    if (order.showLeftCode == 0)
      items.eliminarColumna("C\u00f3digo",true);
    if (order.showRightCode == 0)
      items.eliminarColumna("C\u00f3d Prov",true);
    if (config.showLineNumbers == 0)
      items.eliminarColumna("No.",true);
    // La columna de las dimensiones deberá ocultarse por el momento...
    items.eliminarColumna("Dimensiones",true);
    items.eliminarColumna("M2",true);
    Vector codes = new Vector();
    codes.add("Descripci\u00f3n");
    items.expandirAnchosCol(codes,itemSection.finX-itemSection.iniX);
    int col = items.getNCol("Descripci\u00f3n");
    
    items.getPC(col).multiLinea = (config.wrapDescription == 1);
    
    
    if (readOnly)
      items.getPC(col).abreviarMultiLinea = true;

    // Se crea la tabla con los ítemes y se define su sangría...
    TablaDoc itemSectionArea = new TablaDoc(items);
    itemSectionArea.calcPosis(itemSection.iniX);
    // The row height follows the item font plus 3. With no details it is set to 0.
    itemSectionArea.incY = config.itemFontSize+3;
    
    if(order.getDetails().size()== 0)
        itemSectionArea.incY = 0;
    
    itemSection.setTabla(itemSectionArea);
    textBlocks.add(itemSection);
  }
  
  // Dibuja la orden de compra en el canvas...
  final void paintPage(Graphics2D g2d,int pageIndex)
  {
    // Se dibuja la imagen de fondo centrada en la hoja...
    if (facturacion.ent.DocumentTypes.watermark != null)
        g2d.drawImage(facturacion.ent.DocumentTypes.watermark,null,((config.paperWidth-facturacion.ent.DocumentTypes.watermark.getWidth())/2)+10,(config.paperHeight-facturacion.ent.DocumentTypes.watermark.getHeight())/2);

    g2d.setColor(Color.black);
    // Hay que dibujar ahora la pagina...
    paginator.dibujar(g2d,marginTop,pageIndex);
  }
  
  // Se genera el PDF asociado a la exposición del objeto en pantalla...
  public void exportPdf(String filename) throws Exception
  {
    // Se genera el objeto que contendrá el documento...
    Document document = new Document(new Rectangle(config.paperWidth,config.paperHeight));
    // Se genera el archivo con el nombre apropiado...
    PdfWriter writer = PdfWriter.getInstance(document,new FileOutputStream(filename));
    document.open();
	PdfContentByte cb = writer.getDirectContent();
	// Se debe generar el PDF de acuerdo al número de páginas...
    for(int pageIndex=0;pageIndex<getPageCount();pageIndex++)
    {
      // Every page after the first needs newPage before it is drawn.
      if (pageIndex != 0)
        document.newPage();
      PdfTemplate tp = cb.createTemplate(config.paperWidth,config.paperHeight);
      Graphics2D g2d = tp.createGraphics(config.paperWidth,config.paperHeight, new DefaultFontMapper());
      // The paginator reads the PDF content and height from static fields during paintPage, so
      // they are set just before drawing each page and cleared afterward.
      reutil.ManejadorSeccionesDoc.pdfConLinks = cb;
      reutil.ManejadorSeccionesDoc.porteY = config.paperHeight;
      paintPage(g2d,pageIndex);
      g2d.dispose();
	  // The template covers the whole page and is placed at the origin.
	  cb.addTemplate(tp,0,0);
	  // Frees the PDF content for its use by other methods...
	  reutil.ManejadorSeccionesDoc.pdfConLinks = null;
    }
    
    // Finally closes the document and flushes the output stream...
  	document.close();
  }
}

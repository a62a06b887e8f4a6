package facturacion.cliente;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.Branch;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Util;
import reutil.UtilI;

    /**
     * GuideDialog
     *
     * Diálogo de boletas, facturas, guias de despacho, etc.
     */
public class GuideDialog extends JDialog
                         implements ActionListener,MouseListener,ComponentListener,WindowListener,KeyListener,MouseMotionListener,ItemListener
{
	/** modo de edición; se entrega a los editores de líneas y textos */
        private int editMode;

        private boolean loaded=false;

        private boolean closing=false;

        /** datos del cliente del documento */
	private facturacion.ent.Client client = new facturacion.ent.Client();

        /** sucursal del cliente seleccionada; null si se usan los datos del cliente */
        private reutil.Sucursal clientData = new reutil.Sucursal();

	/**
         * Datos del documento tributario (factura,guia,etc) a generar
         */
        facturacion.ent.DispatchGuide document;

        private reutil.Sucursal clienteOriginal=null;
        private facturacion.ent.PriceList notaOrigen=null;
        private facturacion.ent.PriceList notaDestino=null;
        private StockAllocator actualizadorStock=null;

	private int contadorNotas=0;

	private int cantidadItems=0;

        /** rutinas para imprimir una guia de despacho */
	private GuiaPrinter detailsPanel;

        private PrintPreview2 documentChecker;

        /** flag que indica si el documento ya ha sido impreso. */
        private boolean printed=false;

        private boolean confirmed=false;

        private facturacion.ent.Quote currentDetail=null;
        private Vector selectedItems = new Vector();
        private facturacion.ent.CreditNote currentPayment=null;
	private int documentKind=0;

        /** datos de configuración */
        private facturacion.ent.Settings2 config;
        private facturacion.ent.Order currentItem=null;
        public PriceAuthDialog printService=null;
        public CreditShortageDialog contenedor=null;

        /**
         *  estado del envío del documento al sii
         */
        private SiiSendMonitor editorMonto = null;


        /**
         *  utilitario para auxiliar en la entrega de un pdf adecuado
         */
        private PdfDocumentTask refreshHelper = null;

	// Variables declaration - do not modify
	private javax.swing.JButton botonRevertir;
	private javax.swing.JButton botonVerificar;
	private javax.swing.JCheckBox checkBox3;
	private javax.swing.JCheckBox checkBox5;
	private javax.swing.JCheckBox applyTaxCheck;
	private javax.swing.JLabel infoLabel42;
	private javax.swing.JLabel infoLabel68;
	private javax.swing.JLabel infoLabel69;
	private javax.swing.JPanel detailPanel;
	private javax.swing.JPanel panel30;
	private javax.swing.JPopupMenu popupMenu;
	private javax.swing.JRadioButton radioButton6;
	private javax.swing.JTable itemTable;
	private javax.swing.JTable table2;
	private javax.swing.JTable table3;
	private javax.swing.JTextField campoCliente;
	private javax.swing.JTextField campoCiudad;
	private javax.swing.JTextField campoNumero;
	private javax.swing.JTextField campoCalle;
	private javax.swing.JTextField detailField;
	private javax.swing.JTextField campoCuotas;
	private javax.swing.JTextField textField27;
	private javax.swing.JTextField textField28;
	private javax.swing.JTextField primaryDocField;
	private javax.swing.JTextField secondaryDocField;
	private javax.swing.JTextField campoFolioGuia;
	private javax.swing.JTextField campoOrdenCompra;
	private javax.swing.JTextField campoMonto;
	// End of variables declaration

    private void importQuote(java.awt.event.ActionEvent evt) {
    String oName = UtilI.askString(this, "Número de Cotización");
    if (oName ==null){
    	return;
    }
    
    if (!reutil.Validador.isValid(oName, 1)){
    	UtilI.showError((Window) this, "Ingrese un número válido");
	return;
    }
    
    int order_id = Integer.parseInt(oName);
    facturacion.ent.Quote order = null;
    try{
        order = facturacion.app.AppContext.DataAccess.getQuote(AppContext.Session, (long)order_id, facturacion.ent.DocumentTypes.QUOTE);
    } catch(Exception e) {
    	UtilI.showException(this, e);
      return;
    }
    
    if (order==null){
    	UtilI.showError((Window) this, "NO EXISTE la cotización N°"+order_id);
	return;
    }
    
    if (order.annulled == 1){
        UtilI.showError((Window) this, "La cotización "+order_id+" está ANULADA");
        return;
    }
    // This if has no braces, so it holds only the confirm. An invoiced quote goes on only if the
    // user accepts, and a declined confirmation returns here.
    if (order.status == facturacion.ent.Quote.INVOICED)
    if (!UtilI.confirm(this, "La cotización "+order_id+" está marcada como ya FACTURADA(o despachada).\nDesea aún así continuar?"))
        return;
    
    if (order.status == facturacion.ent.Quote.REJECTED){
        UtilI.showError((Window) this, "La cotización "+order_id+" está registrada como RECHAZADA");
        return;
    }
    
    if (order.status == facturacion.ent.Quote.NOT_BILLABLE){
      UtilI.showError((Window) this, "La cotización "+order_id+" está registrada como NO FACTURABLE");
      return;
    }
    
    // The document is reset before anything else, so the quote's lines replace whatever the dialog
    // held instead of being appended.
    resetDocument();
    loadClient(order.clientId);
    // An empty campoMonto after loadClient stops the import. In that case nothing from the quote
    // is applied to the reset document.
    if (campoMonto.getText().length()==0){
      return;
    }
    
    this.currentDetail = order;
    document.taxed = order.taxed;
    applyTaxCheck.setSelected(document.taxed==1);
    
    PaymentCondition condicion = new PaymentCondition();
    condicion.name = order.conditionName;
    condicion.code = order.conditionCode;
    condicion.term = order.conditionTerm;
    condicion.detail = order.conditionDetail;
    Branch t = new Branch();
    t.name = order.branchName;
    t.address = order.branchAddress;
    document.setCondition(condicion, t);
    campoNumero.setText(condicion.name);
    
    // agrega las líneas de productos:
    for( DocumentLine d:(Vector<DocumentLine>) (Vector) order.getLines()){
      // Only lines of type 0 are copied from the quote. Lines of any other type are skipped here,
      // and predefined lines are added separately afterwards.
      if (d.lineType != 0){
        continue; // solo líneas comunes
      }
      // A special price of zero means the quote has none, so the line keeps its price. For
      // example, a specialPrice of 1500 replaces the price, while 0 leaves it as it is.
      if (d.specialPrice.compareTo(BigDecimal.ZERO) !=0){
        d.price = d.specialPrice;
      }
      document.addLine(d);
    }
    DocumentLine.addPredefinedLines(document, document.predefinedLines, order.getPredefinedLines());
    
    // ahora determinamos la sucursal:
    if (order.deliveryAddress.branchId > 0){
      // hay una sucursal asociada: se busca entre las sucursales del cliente
      try{
        // Branches are reloaded so the search below sees the current list. showSelectedDetail also
        // walks client.branches.
        client.branches = AppContext.DataAccess.getBranches(AppContext.Session, order.clientId);
      } catch(Exception e){
        UtilI.showException(this, e);
        return;
      }
      
      // almacena la sucursal original:
      boolean encontrado = false;
      for (int i=0; i<client.branches.size(); i++){
          reutil.Sucursal t2 = (reutil.Sucursal) client.branches.get(i);
          if (t2.id == order.deliveryAddress.branchId){
            this.clientData = t2;
            encontrado = true;
            break;
        }
      }
      
      // The quote names a branch the client no longer has, so the client's main address is used.
      if (!encontrado){
        // no encontrado: sin sucursal
        clientData = null;
      }
      showSelectedDetail();
    }
    else{
      try{
        // Without a branch id, the branch is found by matching the quote's address text.
        selectBranchFromQuote(order);
      } catch(Exception e){
        UtilI.showException(this, e);
        return;
      }
    }
    // Prices are recalculated only after the lines and the branch are in place. An exception in
    // the branch or seller steps returns with the quote's lines already loaded.
    recalculatePrices();
    refreshDocument();
    
    document.purchaseOrder = order.purchaseOrder;
    document.installments = order.installments;
    campoOrdenCompra.setText(document.purchaseOrder);
    if (document.installments != null){
        campoCuotas.setText(""+document.installments);
    }
    
    // el vendedor de la cotización puede ser distinto al del documento
    if (document.sellerId != order.sellerId){
      Seller s;
      try{
        s = facturacion.app.AppContext.CatalogService.getSeller(AppContext.Session, order.sellerId);
      } catch(Exception e){
        UtilI.showException(this, e);
        return;
      }
      applyOffice(s);
    }
    updateView();
}

	/**
	 *  vuelve a calcular los totales e impuestos al documento, pero en base al precio de una lista
	 */
	private void recalculatePrices(){
		facturacion.ent.Invoice total = document.getTotals();

		// recalcula subtotales:
		Vector precios = total.getProductCodes(0,false);
		try{
			precios = facturacion.app.AppContext.CatalogService.getListPrices(AppContext.Session,precios);
		}
		catch(Exception e){
			UtilI.showException(this, e);
			return;
		}

		Vector items = total.getProductLines(0, false);
		// almacena precios
		for(int i=0; i<items.size(); i++){
			facturacion.ent.DocumentLine d = (DocumentLine) items.get(i);
			// Each list price is matched to a product line by position. getListPrices must return
			// exactly one price per code, in the same order as getProductCodes(0,false), because
			// both lists come from the same totals with the same arguments.
			d.listPrice = (BigDecimal) precios.get(i);
		}

		// ahora recalcula:
		total.recalculate();
		refreshPriceTable();
	}

	private void showPopupMenu(MouseEvent evt) {
		popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

        private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
			this.printDocument();

        }

	private void selectBranchFromQuote(facturacion.ent.Quote order) throws Exception {
		// verificamos si la dirección de la cotización es distinta a la mostrada:

		if(order.deliveryAddress.street.compareTo(campoCalle.getText())!=0
		|| order.deliveryAddress.commune.compareTo(campoCiudad.getText())!=0){
			// lee la comuna:
			String comuna = facturacion.app.AppContext.DataAccess.getCommuneName(AppContext.Session, client.communeId);
			// When the quote's address equals the client's own street and commune, no branch is
			// needed and clientData becomes null.
			if(order.deliveryAddress.street.compareTo(client.street)==0
			&& order.deliveryAddress.commune.compareTo(comuna)==0){
				// en este caso no es necesario, se deja en el cliente principal
				clientData = null;
				showSelectedDetail();
				return;
			}

			// se busca entre las sucursales
			Vector sucursales = facturacion.app.AppContext.DataAccess.getBranches(AppContext.Session, order.clientId);
			// One commune lookup is made per branch, and the first exact, case-sensitive match on
			// both street and commune name wins. If nothing matches, clientData and the shown
			// address are left as they were.
			for (int i= 0; i<sucursales.size(); i++){
				reutil.Sucursal d = (reutil.Sucursal) sucursales.get(i);
				String comuna2 = facturacion.app.AppContext.DataAccess.getCommuneName(AppContext.Session, d.communeId);
				if (order.deliveryAddress.street.compareTo(d.street)==0 && order.deliveryAddress.commune.compareTo(comuna2)==0 ){
					// lo encontramos. Listo
					clientData = d;
					showSelectedDetail();
					return;
				}
			}
		}
	}

        //////////////////////////////////////////////////////////////////////////////
        // IMPRESION
        //////////////////////////////////////////////////////////////////////////////

/**
 * Verifica que el documento actual sea IMPRIMIBLE.
 *  Un documento electrónico debe estar al menos recibido por el sii.
 *
 *  Sino. Muestra un mensaje de error y vuelve.
 */
        private void checkPrintable()
        {
          if (facturacion.app.AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
          {// es un documento tributario eléctronico
            if (editorMonto.getEstado()==facturacion.ent.EstadoEnvio.FALLIDO
              ||editorMonto.getEstado()==facturacion.ent.EstadoEnvio.RECHAZADO
              ||editorMonto.getEstado()==facturacion.ent.EstadoEnvio.CON_ERROR
            )
            {
              UtilI.showError((Window) this,
                "Hubo envío o documento con problemas. No se puede imprimir.");
              return;
            }
            // This relies on the EstadoEnvio values being ordered, so anything at or above
            // RECIBIDO counts as received. This method only checks and marks printed; it prints
            // nothing.
            if (editorMonto.getEstado() >= facturacion.ent.EstadoEnvio.RECIBIDO) // recibido por el sii.
            {
              printed=true;
            } else {
                UtilI.showError((Window) this,
                  "El documento no es imprimible si no es al menos recibido por el SII.");
            }
          }
          else if (facturacion.app.AppContext.storedPdfEnabled && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
          {      if (this.refreshHelper == null){
              UtilI.showWarning((Window) this, "Favor mandar documento al SII, use botón de más arriba");
              return;
            }
            if (this.refreshHelper.getStatus() != facturacion.ent.EstadoTarea.TERMINADO)
            {
              UtilI.showError((Window) this, "Aún no se ha enviado archivo u ocurrió un error.");
              return;
            }
            // In the PDF branch a cedible PDF is generated, but printed is not set.
            try {           refreshHelper.generateCediblePdf();         } catch(Exception e){           UtilI.showException(this, e);
              return;
            }
          }
        }

        /**
         *  Decide que hacer con el documento según el tipo de documento.
         * (1) Documento electrónico:     Verifica que se haya enviado y esté recibido por el sii. Sino, manda mensaje de error
         * (2) Pdf:                       genera un pdf.
         * (3) Papel:                     imprime en la impresora asignada o encola la impresión.
         */
        private void printDocument()
        {
          if (facturacion.app.AppContext.isDirectPrinting && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
          {// es un documento tributario eléctronico
            if (facturacion.ent.EstadoEnvio.esError(editorMonto.getEstado()))
            {
              UtilI.showError((Window) this,
                "Hubo envío o documento con problemas. No se puede imprimir.");
              return;
            }
            // States below RECIBIDO are printable only if the configuration allows printing before
            // reception.
            if (editorMonto.getEstado() < facturacion.ent.EstadoEnvio.RECIBIDO)
            {// aún no recibido por el sii.
                if (!config.allowPrintBeforeReceived)
                {
                  UtilI.showError((Window) this,
                    "El documento no es imprimible si no es al menos recibido por el SII.");
                  return;
                }
                if (facturacion.ent.DocumentTypes.askBeforePrint==1) // imprimir sin haber recibido aún
                {
                    int op =UtilI.askOption(this,
                      "El documento aún no ha sido recibido por el SII, desea imprimir de todas formas?\n\n(se seguirá intentando, incluso si ud. cierra la ventana.\nDespués puede ver estados en SII->Listar Envíos al SII)\n ",
                      new String[]{"Sí","No","Sí, y no volver a preguntarme"});
                    System.out.println("op="+op);
                    // Option 1 is "No", and -1 is treated the same way. Both leave the document
                    // unprinted.
                    if (op==1 || op==-1)
                    {
                      return;
                    }
                    // The third option turns off the question. A failure to save the setting is
                    // ignored, and the static flag is still cleared for the rest of this run.
                    if (op==2)
                    {
                      try{
                        facturacion.app.AppContext.DataAccess.saveAskBeforePrint(AppContext.Session, 0);
                      } catch(Exception e){
                      }
                      facturacion.ent.DocumentTypes.askBeforePrint = 0;
                    }
                }
            }
            try{
              // The copy is cedible when the document itself is cedible or when its print kind
              // asks for it.
              DtePrinter.print(this, document.getPrintData() ,true,
                      document.isCedible() ||  document.printKind == facturacion.ent.DispatchGuide.PRINT_CEDIBLE);
            } catch(Exception e){UtilI.showException(this, e); return;}
            printed=true;
            return;
          }
          // The PDF path needs a finished upload task. Without refreshHelper or with an unfinished
          // status, nothing is printed.
          if (facturacion.app.AppContext.storedPdfEnabled && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
          {  if (this.refreshHelper == null){
              UtilI.showWarning((Window) this, "Favor mandar documento al SII, use botón de más arriba");
              return;
            }
            if (this.refreshHelper.getStatus() != facturacion.ent.EstadoTarea.TERMINADO)
            {
              UtilI.showError((Window) this, "Aún no se ha enviado archivo u ocurrió un error.");
              return;
            }
            try{
              refreshHelper.generatePdf();
            } catch(Exception e){        UtilI.showException(this, e);
              return;
            }
            printed=true;
            return;
          }
          // =papel
          if (facturacion.app.AppContext.guiaPrinterEnabled)
          {
            // A false result from the printer means the print did not happen, so printed stays
            // false.
            if (!detailsPanel.print())
            {
              return;
            }
          } else
          {
            reutil.CodImp printer = facturacion.ent.DocumentTypes.getPrinter(document.documentType);
            // When the document type has no assigned printer, the user picks one, and cancelling
            // aborts the print.
            if (!facturacion.ent.DocumentTypes.printerSettings.isAssigned(document.documentType))
            {
              PrinterSelectDialog d = new PrinterSelectDialog(this, true);
              if (d.getSelected()==null) return;
              printer = (reutil.CodImp) d.getSelected();
            }
            facturacion.ent.PrintJob job = new facturacion.ent.PrintJob();
            job.documentNumber = document.number;
            job.documentType = document.documentType;
            job.printerId = printer.id;
            Vector impresoras;
            try{
              impresoras = reutil.PrinterLister.listPrinters();
            } catch(Exception e){
              UtilI.showException(this, e);
              return;
            }
            // If the printer is installed on this machine it prints directly. Otherwise the job is
            // queued by printer id to be printed elsewhere, and the job fields are only used in
            // that case.
            if (Util.contains(printer.printerName, impresoras))
            {
              detailsPanel.printTo(printer.printerName);
            } else
            {
              try{
                facturacion.app.AppContext.DataAccess.queuePrintJob(AppContext.Session, job);
              } catch(Exception e){
                UtilI.showException(this, e);
                return;
              }
            }
          }
          // printed is set for a direct print and for a queued job alike.
          printed=true;
          this.botonVerificar.requestFocus();
        }

        //////////////////////////////////////////////////////////////////////////////
        // FIN IMPRESION
        //////////////////////////////////////////////////////////////////////////////

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
                                // If saving fails, the dialog keeps its state and focus does not
                                // move.
                                if (!saveDocument()){
                                        return;
				}
                                updateView();
                                this.botonRevertir.requestFocus();
        }

	private void changeNumber(java.awt.event.ActionEvent evt) {
                String name = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
             if (name==null) return;
             if (!reutil.Validador.isValid(name,1)){
                           UtilI.showWarning((Window) this, "Ingrese un _número_ válido");
                           return;
                       }

                       // parseInt is reached only after the validator accepts the text.
                       int newNumber = Integer.parseInt(name);
                       if (! UtilI.confirm(this,"Está seguro de modificar el número del documento a "+newNumber+"?"))
                           return;

                       // A second confirmation decides whether the old folio is annulled while the
                       // number changes.
                       boolean annulate = UtilI.confirm(this, "Desea al mismo tiempo ANULAR el folio "+document.number+"?");
                       try{
                           facturacion.app.AppContext.DataAccess.changeDocumentNumber(AppContext.Session, document.number, document.documentType, newNumber, annulate, -1);
                       } catch(Exception e){
                    UtilI.showException(this, e);
                           return;
                       }

                      // The field and document.number are updated only after the change succeeds
                      // in the database.
                      this.campoFolioGuia.setText(""+newNumber);
                      document.number = newNumber;

                       repaint();
    }

	private void onSave(java.awt.event.ActionEvent evt) {
            // The save handler ignores its event, so passing null is enough.
            jButton1ActionPerformed((ActionEvent) null);
	}

	private void clearClient(java.awt.event.ActionEvent evt) {
            document.clearCondition();
            campoNumero.setText("");
            updateView();
            if (this.detailPanel.isVisible())
            {
              this.campoCliente.requestFocus();
            }
        }

	private void selectClient(java.awt.event.ActionEvent evt) {
        PaymentTermSearchDialog d = new PaymentTermSearchDialog(this, true);
        if (d.getSelected()==null) return;
        PaymentCondition t = (PaymentCondition) d.getSelected();
        Branch sucursal;
        try {
					sucursal = AppContext.CatalogService.getBranch(AppContext.Session, t.branchId);
				} catch(Exception e) {
					UtilI.showException(this, e);
					return;
				}
				document.setCondition(t,sucursal);

                campoNumero.setText(t.name);
                updateView();
                if (this.detailPanel.isVisible())
                {
                  this.campoCliente.requestFocus();
                }
    }

	private void selectTransport(java.awt.event.ActionEvent evt) {
            SellerSelectionDialog d = new SellerSelectionDialog(this, true);
            if (d.getSelected()==null) return;
            applyOffice( (Seller) d.getSelected() );
	}

	private void selectPaymentMethod(java.awt.event.ActionEvent evt) {
            WarehouseSelectDialog d = new WarehouseSelectDialog(this, true);
            if (d.getSelected()==null) return;
						facturacion.ent.Warehouse warehouse = (facturacion.ent.Warehouse) d.getSelected();
						try{
							actualizadorStock.setWarehouse(warehouse);
						} catch(Exception e){
							UtilI.showException(this, e);
							return;
						}
            document.warehouseId = warehouse.id;
            refreshItems();
            updateView();
	}

	private void clearItems(java.awt.event.ActionEvent evt) {
            // This always removes index 0 and relies on removeAllocation shrinking the list until
            // it is empty.
            while( actualizadorStock.getAllocations().size() != 0){
							actualizadorStock.removeAllocation(0);
						}
            refreshItems();
            updateView();
	}

	private void editItemQuantity(java.awt.event.ActionEvent evt) {
                        int  row = this.table3.getSelectedRow();
                    // The selected table3 row is converted to an allocation index before the entry
                    // is read or changed.
                    int row2 = actualizadorStock.toAllocationIndex(row);
            BigDecimal q = UtilI.askDecimal((Window) this, "Cantidad", (Object) actualizadorStock.getEntry(row2).quantity, 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (q==null) return;
						try {
							actualizadorStock.setQuantity(row2,q);
						} catch(Exception e) {
							UtilI.showException(this, e);
							return;
						}

            refreshItems();
	}

	private void removeItem(java.awt.event.ActionEvent evt) {
                 int row = this.table3.getSelectedRow();
                      actualizadorStock.removeAllocation(row);
            refreshItems();
            updateView();
	}

	private void addProduct(java.awt.event.ActionEvent evt) {
       
            // The quantity is asked first with a default of 1. Cancelling either the quantity or
            // the product search adds nothing.
            BigDecimal q = UtilI.askDecimal(this, "Cantidad", "1",0L,false, DocumentTypes.quantityDecimals);
            if (q==null) return;
            ProductSearchDialog d = new ProductSearchDialog(this,true,true,-1);
            if (d.getProduct()==null) return;
						Product2 product = d.getProduct();
						try{
							actualizadorStock.addProduct(q,product);
						} catch(Exception e){
							UtilI.showException(this, e);
							return;
						}
            refreshItems();
	}

		/**
		 *    muestra las asignaciones de stock
		 */
	private void refreshItems(){
	  	// This can be called before a stock allocator exists, and then it does nothing.
	  	if (this.actualizadorStock==null){
	  		return;
	  	}
            reutil.Informe reporte = actualizadorStock.getReport();
            int[] anchos = new int[]{14,50,20,16};

          UtilI.fillTable(table3, anchos, reporte);
          // infoLabel68 is shown only while there are stock entries.
          infoLabel68.setVisible( actualizadorStock.getEntries().size() !=0);
	}

	final void refreshItemDetail() {
		int detailRow = this.table3.getSelectedRow();
		reutil.Informe reporte;
		try{
		 	reporte = actualizadorStock.getDetailReport(detailRow);
		} catch(Exception e){
			UtilI.showException(this, e);
			return;
		}
		int[] anchos = new int[]{60,40};
		UtilI.fillTable(table2, anchos, reporte);
		updateView();
	}

	private void onTaxedChanged(java.awt.event.ItemEvent evt) {
		if (applyTaxCheck.isSelected()){
			document.taxed = 1;
		}
		else{
			document.taxed = 0;
		}
		// Taxes are recomputed from the new taxed flag (1 or 0) before the view is refreshed.
		document.recalculateTaxes();
		refreshDocument();
		updateView();
	}

	private void selectRefB(java.awt.event.ActionEvent evt) {
		PriceListDialog searchDialog2 = new PriceListDialog(this,true, facturacion.ent.PriceList.DESTINO,false);
		if (searchDialog2.getSelected()==null) return;
		notaDestino = (facturacion.ent.PriceList) searchDialog2.getSelected();
		this.primaryDocField.setText(notaDestino.name);
		updateRefCheck();
		updateView();
	}

	private void updateRefCheck() {
		// Checked only when the destination list is active and the origin list is either unset or
		// active. notaDestino must already be set.
		this.checkBox5.setSelected( notaDestino.active == 1 &&
		(notaOrigen == null || notaOrigen.active == 1));
	}

	private void selectRefA(java.awt.event.ActionEvent evt) {
		PriceListDialog searchDialog2 = new PriceListDialog(this,true,facturacion.ent.PriceList.ORIGEN,false);
		if (searchDialog2.getSelected()==null) return;
		notaOrigen = (facturacion.ent.PriceList) searchDialog2.getSelected();
		this.secondaryDocField.setText(notaOrigen.name);
		updateRefCheck();
		updateView();
	}

	private void clearRefA(java.awt.event.ActionEvent evt) {
		notaOrigen = null;
		this.secondaryDocField.setText("");
		updateRefCheck();
		updateView();
	}

	private void onFreeTextToggled(ItemEvent evt) {
    panel30.setVisible( radioButton6.isSelected());

      // The free text is cleared on every toggle, not only when the panel opens.
      detailField.setText("");
          if (radioButton6.isSelected()){
            detailField.requestFocus();
          }
	}

	private void addFreeLine(java.awt.event.ActionEvent evt) {
            BigDecimal q = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (q==null) return;
            addItemFromDescription((String) null,q);
	}

	private void addLineFromCatalog(java.awt.event.ActionEvent evt) {
            // linea desde catálogo

            BigDecimal q = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (q==null) return;

            Product2 prod=null;
            if (prod==null){
                ProductSearchDialog d = new ProductSearchDialog(this,true);
                if (d.getProduct()==null) return;
                prod = d.getProduct();
            }

            addItemFromProduct( prod, q);
	}

  /** muestra la dirección del cliente o de la sucursal seleccionada */

	private void showSelectedDetail() {
		String comuna;
		// ahora mostramos de donde corresponde:
		if (clientData  ==  null){
			// mostrar del cliente:
			this.campoCalle.setText(client.street);
			try{
			  comuna = facturacion.app.AppContext.DataAccess.getCommuneName(AppContext.Session, client.communeId);
			} catch(Exception e){
			  UtilI.showException(this, e);
			  // If the commune lookup fails, the street is already updated, but the city stays
			  // stale and onBranchChanged is not called.
			  return;
			}
			this.campoCiudad.setText(comuna);

			this.textField27.setText(client.phone);
			this.textField28.setText(client.email);
			infoLabel42.setVisible(true);
			infoLabel69.setVisible(false);
			// checkBox3 starts checked, but it is unchecked when any branch is marked preferred.
			// client.branches must not be null here.
			checkBox3.setSelected(true);

			// verificar si hay alguna sucursal preferida:
			for (int i=0; i<client.branches.size(); i++){
				if(((reutil.Sucursal)client.branches.get(i)).preferred==1){
					this.checkBox3.setSelected(false);
					break;
				}
			}
		}
		else{
			this.campoCalle.setText(clientData.street);
			try{
			  comuna = facturacion.app.AppContext.DataAccess.getCommuneName(AppContext.Session, clientData.communeId);
			} catch(Exception e){
			  UtilI.showException(this, e);
			  return;
			}
			this.campoCiudad.setText(comuna);
			this.textField27.setText(clientData.phone);
			this.textField28.setText(clientData.email);
			infoLabel42.setVisible(false);
			infoLabel69.setVisible(true);
			// For a branch, the check follows that branch's own dispatch flag.
			checkBox3.setSelected(clientData.selectedForDispatch==1);
		}

		this.onBranchChanged();
	}

	private void changeDetailReference(java.awt.event.ActionEvent evt) {
            ClientSelectDialog d = new ClientSelectDialog(this,true,client.id);
            if (d.getSelected()==null) return;
            clientData = d.getSelected();
            try{
                // Branches are reloaded after a pick so the preferred-branch check in
                // showSelectedDetail sees current data.
                client.branches = facturacion.app.AppContext.DataAccess.getBranches(AppContext.Session, client.id);
            } catch(Exception e){
              UtilI.showException(this, e);
              return;
            }
          showSelectedDetail();
	}

	private void clearDetailReference(java.awt.event.ActionEvent evt) {
          clientData = null;
          showSelectedDetail();
	}

	private void editNotes(java.awt.event.ActionEvent evt) {
            new ClientDialog(this,true,client.id,false);
            // ClientDialog is modal, so the client is reloaded only after the user closes it.
            loadClient(client.id, true);
            updateView();
        }

	private void selectDespatch(java.awt.event.ActionEvent evt) {
            ClientNumberDialog d = new ClientNumberDialog(this, true);
            // A client id of -1 means nothing was chosen.
            if (d.getClientId()==-1) return;
            this.loadClient(d.getClientId());
            this.botonVerificar.requestFocus();

        }

	private void selectSeller(java.awt.event.ActionEvent evt) {
        ClientDialog c3 = new ClientDialog(this,true,-1,true);
        if (c3.getSelected()==null) return;

        this.loadClient(((facturacion.ent.Client) c3.getSelected()).id);
        this.botonVerificar.requestFocus();
	}

	private void onTableDoubleClick(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() != 2) return;
        // obtiene elemento:
        int row = this.itemTable.getSelectedRow();
        if (row == -1) return;
	DocumentLine l = (facturacion.ent.DocumentLine) document.getLines().get( row );

    // Type 10 is the initial text and type 11 is the final text. Edits go to the document's text
    // fields, and refreshTextLines rebuilds the lines shown.
    if (l.lineType ==  10){
		reutil.TextEditor parenc = new reutil.TextEditor(this,true,"Texto Inicial",
				l.text,editMode,false);
		if (parenc.getText() == null) return;
		document.initialText  = parenc.getText();
		refreshTextLines();
                updateView();
        return;
    }
    else if (l.lineType == 11){
		reutil.TextEditor parenc = new reutil.TextEditor(this,true,"Texto Final",
				l.text,editMode,false);
		if (parenc.getText() == null) return;
		document.finalText  = parenc.getText();
		refreshTextLines();
                updateView();
        return;
    }
    
    // cualquier otro caso es una línea de producto. Dialogo de edicion normal:
	int detailRow = document.toLineIndex(row);

	boolean setEmphasis = this.radioButton6.isSelected() && reutil.Permiso.has(7010);
	// abre formulario de edicion de atributos
	ProductLineDialog d = new ProductLineDialog(this,true,l,document, editMode, setEmphasis);
	// A null line means the edit was cancelled, and the document is left unchanged.
	if (d.getLine()==null) return;
	l = (facturacion.ent.DocumentLine) d.getLine(); // modificado
	document.setLine(l, detailRow);
	refreshDocument();
	updateView();
   }


}

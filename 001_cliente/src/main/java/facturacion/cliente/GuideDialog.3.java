package facturacion.cliente;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Balance;
import facturacion.ent.Cliente;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.GuiaDespacho;
import facturacion.ent.ItemRef;
import facturacion.ent.NotaVenta;
import facturacion.ent.Order;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Settings2;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Sucursal;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog for building a dispatch guide in steps: loading the client, its notes and price list,
 * editing lines, and showing totals.
 */
public class GuideDialog extends JDialog
    implements ActionListener, MouseListener,KeyListener,MouseMotionListener,
                 ItemListener, ComponentListener, WindowListener
{
    
    private int currentStep = 0;
    private int editMode;
    
    private boolean usedStock = false;

    private Cliente client = new Cliente();    
    private Sucursal clientData = new Sucursal();

    GuiaDespacho document;
    
    private NotaVenta notaOrigen = null;
    private NotaVenta notaDestino = null;

    private StockAllocator actualizadorStock = null;

    private int contadorNotas = 0;

    private int pCantidadItems = 0;

    private GuiaPrinter detailsPanel;
    private PrintPreview2 documentChecker;
    
    private boolean printed = false;


    private Settings2 config;

    private boolean cargando = false;

    private Order currentItem = null;

    
    private Balance totals = new Balance();

    private CreditSituationDialog detailDialog = null;

    long idUltimo = 0;

    public PriceAuthDialog printService = null;

    public CreditShortageDialog contenedor = null;

    private JButton acceptButton;
    private JCheckBox checkBox1;
    private JCheckBox applyTaxCheck;
    private JLabel label58;
    private JPanel detailPanel;
    private JScrollPane itemScroll;
    private JTable itemTable;
    private JTextField referenceField;
    private JTextField extraReferenceField;
    private JTextField detailEntryField;
    private JTextField priceListField;
    private JTextField textField18;
    private JTextArea addressArea;
    private JTextField textField15;
    private JTextField detailField;
    private JTextField guideNumberField;
    private JTextField textField29;
    private JTextField textField30;
    private JTextField textField28;
    private JTextField textField8;
    private JTextField textField32;
    private JTextField campoNumero;
    private JTextField campoCliente;
    private JTextField campoFolioGuia;
    private JTextField textField27;
    private JTextField textField35;
    private JTextField officeField;
    
    private void goBack(ActionEvent e) {
        currentStep--;
        
        refreshControls();

        // Step 3 is only meaningful when there are notes, so going back with contadorNotas at 0
        // skips over it and lands one step earlier. Controls are refreshed at both steps.
        if (currentStep == 3 && contadorNotas == 0)
        {
            currentStep--;
            
            refreshControls();
        }


    }


    /**
     * Returns false when the client cannot be loaded or is left incomplete.
     */
    private boolean loadClient(int id) 
    {
       // Loads the client and also applies its price list and office.
       return loadClient(id,false);
    }
    private boolean loadClient(int id,boolean inventory) 
    {
        Balance balance ;                               
        
        try {
            balance = AppContext.DataAccess.loadClientBalance( AppContext.Session, id, 
            				document.companyId, document.branchId);
        } catch (Exception ex) {
            UtilI.showError( this, ex);
            return false;
        }

        // A null balance clears the input fields, and the method reports failure without touching
        // the document.
        if (balance == null) {
            clearInputFields();
            return false;
        }
        
        // clients without a regular RUT get the generic one
        if (balance.client.rutType != 1) {
             balance.client.rut = "55.555.555-5";
        }
        
        if (! balance.client.isComplete()) {
        
        
            UtilI.showInfo( (Window) this, 
            			"El cliente indicado no tiene suficientes datos registrados."
				+ "\nNO le puede faltar RUT, nombre, giro, direcci\u00f3n y comuna."
				+ "\nPor favor complete la informaci\u00f3n a continuaci\u00f3n.");
            ClientDialog clientDialog 
            	= new ClientDialog( this, true, id,false,true);
            
            // Without a client back from the dialog, nothing on the form is changed.
            if (clientDialog.getClient() == null) {
                return false;
            }

            balance.client = (Cliente) clientDialog.getClient();
            
        	
	        // The client returned by the dialog gets the same RUT substitution before being
	        // checked again, so the completeness check sees the value that will be used.
	        if (balance.client.rutType != 1) {
	             balance.client.rut = "55.555.555-5";
	        }		
		
	
			if (! balance.client.isComplete()) {
			    UtilI.showWarning( (Window) this, 
					"A este cliente no se le han registrado datos relevantes."
			    		+"\nDebe hacerse antes de emitirle gu\u00eda despacho.");
			    clearInputFields();
			    return false;
			}        

        }        
        
        this.client = balance.client;
        this.totals = balance;
        textField27.setText(client.rut);
        campoNumero.setText(client.name);
        campoCliente.setText(client.businessLine);
        addressArea.setText(Util.toText(client.address));
        referenceField.setText(client.reference);
        
        document.clientId = client.id;


        
        // clientData stays null when no branch has primary == 1. Only the first primary branch is
        // taken.
        clientData = null;
        for (int i = 0; i < client.branches.size(); i++) {
            Sucursal s = (Sucursal) client.branches.get(i);
            if (s.primary == 1) {
                clientData = s;
                break;
            }
        }
        updateRefCheckbox();


        detailField.setText("");
        extraReferenceField.setText("");

        notaDestino = balance.targetNote;
        notaOrigen = balance.sourceNote;

        textField28.setText(notaDestino.folio);
        textField8.setText("");
        // textField8 is cleared first, so it ends up empty when there is no source note.
        if (notaOrigen != null)
            textField8.setText(notaOrigen.folio);
        
        // With inventory set, the current price list and office are kept. Only the client data and
        // notes are replaced.
        if (inventory == false)
        {
	        document.applyPriceList( balance.priceList, balance.priceItems);        
	
	        priceListField.setText(balance.priceList.name);
	
	        applyOffice( balance.office);
        }
        
        refreshControls();
        acceptButton.requestFocus();

        refreshTotal();


        if (balance.kind == DocumentTypes.CREDIT_REVIEW) {
            detailDialog = new CreditSituationDialog( this, false, document.companyId,client.id);
        }

        // idUltimo is reset before showSelectedDetail so the detail view starts from no previous
        // selection.
        idUltimo = 0;
        showSelectedDetail();

        return true;
    }

    /** 
     * Rebuilds the item table from the document lines; a line whose text
     * spans several printed lines takes a range of line numbers.
     */
    private void refreshItems2() {
        Vector items = document.lines();
        Informe oReportData = new Informe();
        int correlativo=1;

        // Each document line adds exactly one table row, so a table row index is also an index
        // into document.lines(). onDeleteKey relies on this.
        for (int i = 0; i < items.size(); i++) {
            DocumentLine item = (DocumentLine) items.get(i);

            // 10: client comment line, 11: client text line
            if (item.type == 10) {
                String correl=(correlativo)+".-"; 
                Vector cuantos= detailsPanel.splitLines(document.clientComment);
                if (cuantos.size() > 1){
		    	// A text that splits into several printed lines takes a range of numbers. For
		    	// example, a comment of three lines at number 2 shows "2-4.-", and the next row
		    	// starts at 5.
		    	correl= (correlativo)+"-"+(correlativo+cuantos.size()-1)+".-";
			correlativo=correlativo+cuantos.size()-1;
                }		
                oReportData.addRow( new Object[] { correl, "", "", "", document.clientComment, "", "", ""});
            } else if (item.type == 11) {
                String correl=(correlativo)+".-"; 
                Vector cuantos= detailsPanel.splitLines(document.clientText);
                if (cuantos.size() > 1){
		    		correl= (correlativo)+"-"+(correlativo+cuantos.size()-1)+".-";
					correlativo=correlativo+cuantos.size()-1;
                }		
                oReportData.addRow( new Object[] { correl, "", "", "", document.clientText, "", "", ""});

            }
            else{

            Object[] itemCols = new Object[8];
            String referencias="";
            for (int j=0;j<item.refs.size();j++){
                if (referencias.length() > 0)
                    referencias = referencias + ",";

                ItemRef oItemRef = (ItemRef) item.refs.get(j);
                
                referencias = referencias + DocumentTypes.prefix(oItemRef.docType) 
                						+ oItemRef.folio + "-" +oItemRef.line ;


            }
            // The note is shown, marked with "(*)", only when the line has no references.
            // References are joined with commas as prefix, folio, "-" and line.
            if (item.refs.size() == 0 && item.note.length() > 0)
            	referencias = "(*)" +item.note;
                
            itemCols[1] = referencias;

	        if (Product2.hasDescription(item.type))
	        {
                String correl=(correlativo)+".-"; 
                Vector cuantos= detailsPanel.splitLines(item.description);
                
                if (cuantos.size() > 1)
                {
		    		correl = (correlativo)+"-"+(correlativo+cuantos.size()-1)+".-";
					correlativo=correlativo+cuantos.size()-1;
                }		
                itemCols[0] = correl;
	        }

            
            oReportData.addCells(Util.toRow( itemCols));
            }
            // Every line consumes at least one number, including product lines without a
            // description, whose number cell is left empty.
            correlativo++;
        }
        // Column indices match the eight cells of each row: 2 is the quantity, 5 the unit price,
        // and 5 to 7 are money columns.
        oReportData.setHeaders(new String[] { 
                        "L\u00ednea", "Det.NV", "Cantidad", "C\u00f3digo", "\u00cdtem", "Precio Unit.", "desc", "Total"});
        oReportData.setColumnFormat( 2, Informe.QUANTITY);
        oReportData.setColumnFormat( 5, Informe.MONEY);
        oReportData.setNumericColumns( new int[] {2,5, 6,
                                   7});
        
        // If the table layout fails, the error is shown and the columns are not refitted.
        try {
            InvoiceHelper.layoutItemTable( this.itemTable, oReportData, items, this.config.detailedTable == 1);
        } catch (Exception ex) {
            
            UtilI.showError( this, ex);
            return;
        }

        UtilI.fitColumns( this.itemScroll);



    }


    private void fillHeaderFields() {
    
        UtilI.enableAll( this, true);
        // A folio of 0 or a null date leaves the matching field with its previous text.
        if (document.folio != 0L)
            campoFolioGuia.setText("" + document.folio);
        if (document.date != null)
            guideNumberField.setText("" + document.date);
        applyTaxCheck.setSelected( document.applyTax == 1);
        refreshSummary();
        

    }


    /**
     * The summary fields are filled first, then the tax labels, then the item table is rebuilt,
     * and the total is refreshed last.
     */
    private void refreshSummary() {
        textField15.setText("" + document.summary.net);
        textField32.setText("" + document.summary.discount);
        textField30.setText("" + document.summary.exempt);
        textField29.setText("" + document.summary.tax);
        textField35.setText("" + document.summary.total);
        updateTaxLabels();
        refreshItems2();
        refreshTotal();
        
    }
    
    
    private void updateTaxLabels() {
        

        // With a specific tax present, the net and margin figures are not computed. The margin
        // label is cleared.
        if (document.hasSpecificTax()) {

            textField18.setText("hay I.L.");
            label58.setText("");
            return;
        }
        
        
        BigDecimal montoAfecto =  document.taxableAmount();
        BigDecimal montoExento =  document.exemptAmount();
    
        // In price mode "D" with no exempt amount, only the rounded taxable net is shown and the
        // margin reads "n/a".
        if (config.priceMode.equals("D")  &&
                montoExento.compareTo( BigDecimal.ZERO) == 0) {
        
            BigDecimal netoAMostrar = Util.round( montoAfecto,0);
            textField18.setText( Util.format( netoAMostrar));
            label58.setText("m: n/a");
            return;
        }
    
        // In every other case the label shows the margin computed from the exempt and taxable
        // amounts for the configured price mode.
        BigDecimal tasaIVAGuardada 
                    = NotaVenta.margin( montoExento, 
                                              montoAfecto, config.priceMode);
                                
        BigDecimal netoAMostrar = Util.round( montoAfecto,0);
        BigDecimal tasaIVAEnPantalla = Util.roundDecimals( tasaIVAGuardada,1);
        textField18.setText( Util.format( netoAMostrar));
        label58.setText( "m: " + Util.format( tasaIVAEnPantalla)+"%");
    }


    /**
    Handles pressing of "delete" key in JTables */    
    private void onDeleteKey(KeyEvent e) {

            // only while the items are being edited
            if (editMode != 3 &&
                editMode != 4) return;

            if (e.getKeyCode() != KeyEvent.VK_DELETE) return;
            
            int rowNumber = itemTable.getSelectedRow();
            if (rowNumber == -1) return;
        
            // Lines of type 10 and 11 hold the client comment and text. Deleting them empties that
            // text instead of removing a product.
            Vector items = document.lines();            
            DocumentLine item = (DocumentLine) items.get( rowNumber);
            
            if (item.type == 10) {
                document.clientComment = "";
                refreshItems2();
                refreshControls();

                return;
            }

            if (item.type == 11) {
                document.clientText = "";
                refreshItems2();
                refreshControls();

                return;
            }

            // Removal goes through the product id found at the row, not through the row index.
            int productId = document.productIdAt( rowNumber);
            document.removeProduct( productId);


            refreshSummary();
    }
    

    /**
        Choose the guide's date
    */
    private void chooseGuideNumber(ActionEvent e) {


            VObtFecha datePickerDialog 
                = new VObtFecha(this, true, document.date);
            // Without a chosen date, nothing changes.
            if (datePickerDialog.getDate() == null) 
                return;
                
            // Without permission 602, only today's date is accepted.
            if (!Permiso.has(602)
                    && ! UtilFechas.isToday(datePickerDialog.getDate())) 
            {
                UtilI.showInfo( (Window) this, 
                				"No tiene permiso para crear gu\u00edas de otros d\u00edas.");
                return;
            }

            // The rate is fetched before the date is stored, so if the lookup fails, neither the
            // date nor the rate changes.
            if (datePickerDialog.rateNeeded()) {
                try {
                    document.summary.rate 
                            = AppContext.CatalogService.rateFor( AppContext.Session, datePickerDialog.getDate());
                } catch (Exception ex) {
                    UtilI.showError( this, ex);
                    return;
                }
            }
        
            document.date = datePickerDialog.getDate();
            guideNumberField.setText( ""+ datePickerDialog.getDate());
            checkBox1.setSelected( true);
            
            if (detailPanel.isVisible())
                detailEntryField.requestFocus();
                
        
    }

    /**
    Sets the document's office and seller, or the office defaults when none is given.
    */
    private void applyOffice(Seller oficina) {
    
    	// Without an office, office number 1 and placeholder seller values are used so the
    	// document always has an office.
    	if (oficina != null) {
    
    		document.officeNumber = oficina.office.number;
    		document.seller.name = oficina.sellerName;
    		document.seller.code = oficina.office.code;
    		officeField.setText( oficina.office.name);
    	}
    	else {
    		
    		document.officeNumber = 1;	// nro. de oficina de nv
    		document.seller.name = "(oficina)";	// nombre de vendedor
    		document.seller.code = "";	// código de vendedor
    		officeField.setText( "(oficina)");
    	}
    
    }

    
    private void onRefresh(ActionEvent e) {
        
        refresh();
    }

    private void refresh() {
        // A refresh advances the step with both flags false.
        avanzarPaso(false,false);
    }



}

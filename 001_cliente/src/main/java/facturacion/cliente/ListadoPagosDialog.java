/*
 * Lists purchase documents filtered by supplier, issue, due and registration periods and document
 * type, and registers bulk payments for the selected rows against one bank account. Each "..."
 * button opens a picker, stores the chosen value in a field, shows it in a read-only text box and
 * ticks the matching checkbox. Consultar asks the report service for an Informe, kept in listado,
 * and fills both tables from it. Pagar turns the selected rows into DocRef objects read from
 * listado by row index, registers them in one call and reloads the listing. actualizarBotones
 * enables controls from listado and the current selection, and SeleccionTablaListener2 calls it
 * whenever the selection settles.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Bank;
import facturacion.ent.BankAccount;
import facturacion.ent.DocRef;
import facturacion.ent.Supplier2;
import reutil.VObtFecha;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;

public class ListadoPagosDialog extends javax.swing.JDialog
	implements ActionListener,ItemListener,MouseListener
{
	// --------------------- interface ActionListener -----------------
	 public void actionPerformed(ActionEvent e)
	 {
		 // Every control wired with addActionListener(this) in inicializarComponentes is routed
		 // here by identity, so a new action control must be both registered there and added to
		 // this chain.
		 if( e.getSource()==btnProveedor ) elegirProveedor(e);
		 else if( e.getSource()==btnPeriodoEmision ) elegirPeriodoEmision(e);
		 else if( e.getSource()==btnPeriodoVencimiento ) elegirPeriodoVencimiento(e); 
		 else if( e.getSource()==btnConsultar ) consultar(e);
		 else if( e.getSource()==btnExportar ) exportar(e);
		 else if( e.getSource()==btnPeriodoRegistro ) elegirPeriodoRegistro(e);
		 else if( e.getSource()==btnCuenta ) elegirCuenta(e);
		 else if( e.getSource()==btnFecha ) elegirFecha(e);
		 else if( e.getSource()==btnPagar ) pagar(e);
		 else if( e.getSource()==itemDeseleccionar ) deseleccionarCsv(e);
	 }
	 
	 // --------------------- interface ItemListener ----------------------
	 public void itemStateChanged(ItemEvent e)
	 {
		 // Fires on both ticking and unticking; each handler only acts when no value has been
		 // chosen yet, so a filter cannot be switched on empty. The setSelected(false) it may call
		 // raises a second event, which finds the box already clear and changes nothing.
		 if( e.getSource()==chkProveedor ) desmarcarProveedor(e);
		 else if( e.getSource()==chkPeriodoEmision ) desmarcarPeriodoEmision(e);
		 else if( e.getSource()==chkPeriodoVencimiento ) desmarcarPeriodoVencimiento(e);
		 else if( e.getSource()==chkPeriodoRegistro ) desmarcarPeriodoRegistro(e);
	 }	 
	 
	 // ---------------------- interface MouseListener ----------------------------
	 public void mouseClicked(MouseEvent e)
	 {
		 // Only the documents table registers this mouse listener; single clicks just change the
		 // selection, which SeleccionTablaListener2 reacts to.
		 if( e.getSource()==tablaDocumentos ) seleccionarDocumento(e);
	 }

	 public void mouseEntered(MouseEvent e) {
	 }

	 public void mouseExited(MouseEvent e) {
	 }

	 public void mousePressed(MouseEvent e)
	 {
		 // btnMenu has a mouse listener and no action listener, so the popup opens on press rather
		 // than through actionPerformed.
		 if( e.getSource()==btnMenu ) mostrarMenu(e);
	 }

	 public void mouseReleased(MouseEvent e) {
	 }	 
	 
	 // ------------------- otros  ------------------------------------------
	 private void seleccionarDocumento(MouseEvent e)
	 {
		 // Only double clicks open a document; the selection change from the first click is
		 // already handled elsewhere.
		 if(e.getClickCount()!=2) return;
		 
		 int i = tablaDocumentos.getSelectedRow();
		 if( i==-1 ) return;
		 // The table row index is used directly as the listado row, so the table rows must stay in
		 // the order fillTable put them.
		 InvoiceHelper.openSecondaryDialogWithIndex(this, false,
				 listado.getExtraLong(i, "numero"), listado.getExtraInt(i, "Tipo"),listado.getExtraInt(i, "idProveedor"));
 
	 }	 
	 
	 private void exportar(ActionEvent e)
	 {
		 try
		 {
			 // Reached only when listado is set, because actualizarBotones keeps btnExportar
			 // disabled until a query succeeds.
			 listado.exportar(this,"Informe_ListadoDocumentosCompraConPagos.html");
		 } catch (Exception ex) {
			 reutil.UtilI.showError(this, ex);
			 return;
		 }
	 }	 
	 
	 private void desmarcarProveedor(ItemEvent e)
	 {
		 // A checked supplier filter always has a supplier behind it, which cargarListado relies
		 // on when it reads proveedor.id without a null check.
		 if( proveedor==null ) chkProveedor.setSelected(false);
	 }

	 private void desmarcarPeriodoEmision(ItemEvent e)
	 {
		 if( periodoEmision==null ) chkPeriodoEmision.setSelected(false);
	 }
	 private void desmarcarPeriodoVencimiento(ItemEvent e)
	 {
		 if( periodoVencimiento==null ) chkPeriodoVencimiento.setSelected(false);
	 }	 

	 private void elegirPeriodoVencimiento(ActionEvent e)
	 {
		 // The picker opens on the current period; a null result means the user cancelled, and the
		 // previous period and checkbox state are left untouched.
		 VObtPeriodo dlg = new VObtPeriodo(this,null,periodoVencimiento);
		 if( dlg.get()==null ) return;
		 periodoVencimiento = dlg.get();
		 txtPeriodoVencimiento.setText(""+periodoVencimiento);
		 // Choosing a period switches its filter on at once, so a new period takes effect on the
		 // next query without a separate tick.
		 chkPeriodoVencimiento.setSelected(true);
	 } 	 
	 
	 private void elegirPeriodoEmision(ActionEvent e)
	 {
		 VObtPeriodo dlg = new VObtPeriodo(this,null,periodoEmision);
		 if( dlg.get()==null ) return;
		 periodoEmision = dlg.get();
		 txtPeriodoEmision.setText(""+periodoEmision);
		 chkPeriodoEmision.setSelected(true);
	 }
	 
	 private void consultar(ActionEvent e)
	 {
		 cargarListado();
	 }	 

	 
	 private void cargarListado()
	 {
		 // These are the values sent when a filter is off: -1 for the supplier and null for each
		 // period. A stored period stays in its field while its box is clear and is sent again
		 // once the box is ticked.
		 int idProveedor = -1;
		 Periodo rangoEmision = null;
		 Periodo rangoVenc = null;
		 Periodo rangoRegistro = null;
		 if( this.chkProveedor.isSelected() ) idProveedor = proveedor.id;
		 if( this.chkPeriodoEmision.isSelected() ) rangoEmision = this.periodoEmision;
		 if( this.chkPeriodoVencimiento.isSelected() ) rangoVenc = this.periodoVencimiento;
		 if( this.chkPeriodoRegistro.isSelected() ) rangoRegistro = this.periodoRegistro;		 
		 try 
		  {
			  // The combo index is passed as the sort code, so the order of its entries fixes what
			  // the service receives; the four type checkboxes go in the order invoices, credit
			  // notes, debit notes, fee receipts.
			  listado = AppContext.ReportService.listPurchaseDocuments(AppContext.Session,
					  comboOrdenamiento.getSelectedIndex(),
					  idProveedor,
					  rangoEmision,
					  rangoVenc,
					  rangoRegistro,
					  chkFacturas.isSelected(),
					  chkNotaCredito.isSelected(),
					  chkNotaDebito.isSelected(),
					  chkBoletas.isSelected(),false);			  
		  } catch (Exception ex) {
			  // On failure listado is not reassigned, so the tables and buttons keep showing the
			  // previous result.
			  reutil.UtilI.showError(this, ex);
			  return;
		  }
          // One width per report column, nine in all; changing the report's columns needs a
          // matching array.
          int[] anchoColumnas = new int[] { 6,10,10,9,11,20,9,9,16};
          reutil.UtilI.fillTable( tablaDocumentos, anchoColumnas, listado);
          
          // llenado de la tabla de totales.
          int[] totalesAC = new int[] { 60,40 };
          // The totals come from the same Informe, shown as a two-column table.
          reutil.UtilI.fillTable( tablaTotales, totalesAC, listado.getInfTotales() );
          // Exportar and the menu button become enabled now that listado is set.
          actualizarBotones();
	 }	 
	 
	 private void elegirProveedor(ActionEvent e)
	 {
		 SupplierSelectDialog dlg = new SupplierSelectDialog(this,true);
		 // A null selection means the picker was cancelled and the current supplier is kept.
		 if( dlg.getSelected()==null ) return;
		 this.proveedor = (Supplier2)dlg.getSelected();
		 txtProveedor.setText(proveedor.name);
		 chkProveedor.setSelected(true);
	 }
	 
	 private void elegirFecha(ActionEvent e)
	 {
		 // The picker is seeded from the date already shown; txtFecha is read-only, so its text
		 // only comes from a Fecha's string form written here or in the constructor.
		 VObtFecha dlg = new VObtFecha(this,true, 
				 new Fecha( txtFecha.getText() ) );
		 if( dlg.get()==null ) return;
		 txtFecha.setText(""+dlg.get()); // actualiza la fecha.
		 // Focus moves to the observation, the one field pagar requires that has no default.
		 txtObservacion.requestFocus();
	 }	 
	 
	 private void pagar(ActionEvent e)
	 {
		 // Pending edits are committed first so the observation text read below is the one on
		 // screen.
		 reutil.UtilI.commitEdits(this);
		 
		 // Checks run account first, then observation, and each failure moves focus to the field
		 // that is missing so the user can fill it and press Pagar again.
		 if( cuenta==null )
		 {
			 reutil.UtilI.showWarning(this, "Por favor indique la cuenta.");
			 btnCuenta.requestFocus();
			 return;
		 }
		 
		 if( txtObservacion.getText().length()==0 )
		 {
			 reutil.UtilI.showWarning(this, "Por favor indique una observación.");
			 txtObservacion.requestFocus();
			 return;
		 }
		 
		 // Every selected row becomes one DocRef; btnPagar is only enabled while a row is
		 // selected, so there is normally at least one.
		 int[] rows = tablaDocumentos.getSelectedRows();
		 Vector v = new Vector();
		 for( int n=0;n<rows.length;n++ )
		 {
			 int i = rows[n];
			 long num = listado.getExtraLong(i, "numero");
			 int tipo = (Integer) listado.getExtra(i,"tipo");
			 DocRef ref = new DocRef( num,tipo );
			 // Each reference carries the document number, its type and the supplier id, all read
			 // from listado's hidden values for that row.
			 ref.supplierId = listado.getExtraInt(i,"idProveedor");
			 v.add(ref);
		 }
		 
		 try
		 {
			 // All documents are registered in a single call with the same observation, the date
			 // parsed from txtFecha and the chosen account id.
			 AppContext.CatalogService.registerPayments(AppContext.Session,
					 v, txtObservacion.getText(), new Fecha( txtFecha.getText()),
					 this.cuenta.id);
		 }
		 catch(Exception ex)
		 {
			 // On failure the listing is not reloaded and the selection stays, so the user can
			 // correct the input and retry.
			 reutil.UtilI.showError(this, ex);
			 return;
		 }
		 // After success the listing is reloaded with the filters currently ticked, which may
		 // differ from those used for the shown result.
		 reutil.UtilI.showMessage(this, "Listo.");
		 
		 // recargar el listado para reflejar que se han pagado los documentos.
		 this.cargarListado();
	 }	 
	 
	 private void elegirCuenta(ActionEvent e)
	 {
		 // The account picker is opened with BankAccount.TIPO_PREDETERMINADO; a null result leaves
		 // the current account as it was.
		 AccountSelectDialog dlg = new AccountSelectDialog(this,true,BankAccount.TIPO_PREDETERMINADO);
		 if( dlg.getResult()==null ) return;
		 this.cuenta = (BankAccount)dlg.getResult();
		 try
		 {
		   // The bank is looked up only to build the "bank - number" label; if that fails the
		   // account is cleared too, so pagar will ask for one instead of using an account that
		   // was never shown.
		   Bank b = AppContext.DataAccess.getBank(AppContext.Session,cuenta.bankId);
		   txtCuenta.setText(b.name+" - "+cuenta.number);
		 } catch(Exception ex) {
			 reutil.UtilI.showError(this, ex);
			 cuenta = null; txtCuenta.setText("");
		 }
	 }	 
	 
	 private void desmarcarPeriodoRegistro(ItemEvent e)
	 {
		 // Same rule as the other filters: the registration-period box cannot stay ticked before a
		 // period is chosen.
		 if( periodoRegistro==null ) chkPeriodoRegistro.setSelected(false); 
	 } 
	 
	 private void elegirPeriodoRegistro(ActionEvent e)
	 {
		 VObtPeriodo dlg = new VObtPeriodo(this,true,periodoRegistro);
		 if( dlg.get()==null ) return;
		 periodoRegistro = dlg.get();
		 txtPeriodoRegistro.setText(""+periodoRegistro);
		 chkPeriodoRegistro.setSelected(true);		 
	 }	 
	 
	 private void mostrarMenu(MouseEvent e)
	 {
		 // The popup opens at the press point, relative to btnMenu.
		 menuContextual.show(e.getComponent(), e.getX(),e.getY());
	 }
	 
	 private void deseleccionarCsv(ActionEvent e)
	 {
		 // The file is read as tab-separated text even though the chooser filters on .csv.
		 java.io.File f = reutil.UtilI.chooseFile(this,"Archivo csv? (texto separado por TABULACIONES)",
				 ".csv");
		 if( f==null ) return;
		 
		 // número de columna, a partir de 1.
		 int col = reutil.UtilI.askInt(this,"N°de columna que contiene los números?", (Object)null,1);
		 // The user gives a 1-based column; zero or a negative value ends here, and for example 3
		 // becomes index 2.
		 if( col<=0 ) return;
		 col--; // para partir en 0
		 
		 Vector v_numeros;
		 try
		 {
			 // Any read error, such as a column beyond the line width, ends with a warning and
			 // leaves the selection as it was.
			 v_numeros = reutil.LectorArchTab.leerColumna(f,col,true);
		 } catch(Exception e2) {
			 reutil.UtilI.showWarning(this,"No se pudo leer correctamente. Favor verifique archivo y nro de columna.");
			 return;
		 }
		 
		 if( v_numeros.size()==0 ) {
			 reutil.UtilI.showMessage(this,"No se han encontrado elementos");
			 return;
		 }
		 
		 // The values are cast to Long, so the column must hold whole numbers; the dialog shows
		 // the count, first and last so the user can check the right column was read.
		 if( !reutil.UtilI.confirm(this, "Se han encontrado "+v_numeros.size()+" números en dicha columna."
				   +" El primero es "+((Long)v_numeros.get(0)).longValue()
				   +" y el último es "+((Long)v_numeros.lastElement()).longValue()+"\n\nContinuar?") ) 
			 return;
		 
		 // Only rows that are already selected are looked at; those whose number appears in the
		 // file are deselected and the rest stay selected. The index array is taken before the
		 // loop, so removing selections while iterating does not shift it.
		 int[] idx = this.tablaDocumentos.getSelectedRows();
		 for( int n=0;n<idx.length;n++ )
		 {
			 int i = idx[n];
			 long num = this.listado.getExtraLong(i, "numero");
			 if( reutil.Util.estaAqui(num, v_numeros) ) tablaDocumentos.removeRowSelectionInterval(i,i);
		 }
	 }
	 
	// ----------------------------------- constructor ------------------------------------------------	
    /** Creates new form ListadoPagosDialog */
    public ListadoPagosDialog(JFrame parent, boolean modal) {
        // Order matters: controls must exist before actualizarBotones and the listener use them,
        // and the window is shown only after date and account are set.
        super(parent, modal);
        inicializarComponentes();
        
        // With no listado and no selection, this starts Exportar, the menu button, Pagar and the
        // menu item disabled.
        actualizarBotones();
		tablaDocumentos.getSelectionModel().addListSelectionListener( new SeleccionTablaListener2(this) );
		
		// Today's date is the default payment date.
		this.txtFecha.setText(""+new Fecha()); // fecha actual.
		
		// indicar cuenta inicial.
		try
		{
			// A null default account leaves txtCuenta empty; pagar then asks the user to pick one.
			cuenta = AppContext.DataAccess.getDefaultAccount(AppContext.Session);
			if( cuenta!=null ) 
			{
				Bank b = AppContext.DataAccess.getBank(AppContext.Session,cuenta.bankId);
				txtCuenta.setText(b.name+" - "+cuenta.number);
			}
		} catch(Exception e) {
			// Any failure here disposes the dialog and returns before showWindow, so it never
			// appears.
			reutil.UtilI.showError(this,e); dispose(); return;
		}

		reutil.UtilI.showWindow(this);	
    }
    
    final void actualizarBotones()
    {
    	// Exportar and the menu button depend only on a listing being loaded, Pagar and the CSV
    	// item only on a table selection; called from the constructor, after each query and on
    	// every settled selection change.
    	btnExportar.setEnabled( listado!=null );
    	btnMenu.setEnabled(listado!=null);
    	int i = tablaDocumentos.getSelectedRow();	 
    	btnPagar.setEnabled( i !=-1 );    	
    	this.itemDeseleccionar.setEnabled( i!=-1 );
    }      

    // ----------------------------------- datos y objetos  --------------------------	
    private facturacion.ent.Supplier2 proveedor;
    /**
     * Last chosen periods; they survive unticking their checkbox and are reused when it is ticked
     * again.
     */
    private reutil.Periodo periodoEmision;
    private reutil.Periodo periodoVencimiento;
    private reutil.Periodo periodoRegistro;
    /**
     * Last successful report; table rows are read from it by index, so it must always be the
     * Informe the table was filled from.
     */
    private reutil.Informe listado;
    /**
     * Account used by pagar; null until a default is loaded or one is chosen, and reset to null if
     * its bank lookup fails.
     */
    private facturacion.ent.BankAccount cuenta;
    
    // ----------------------------------- declaración de controles  -----------------------
    private javax.swing.JButton btnProveedor;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnCuenta;
    private javax.swing.JButton btnPeriodoEmision;
    private javax.swing.JButton btnFecha;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnMenu;
    private javax.swing.JButton btnPagar;
    private javax.swing.JButton btnPeriodoRegistro;
    private javax.swing.JButton btnPeriodoVencimiento;
    /**
     * Its selected index is sent as the sort code in cargarListado.
     */
    private javax.swing.JComboBox comboOrdenamiento;
    private javax.swing.JCheckBox chkProveedor;
    private javax.swing.JCheckBox chkBoletas;
    private javax.swing.JCheckBox chkFacturas;
    private javax.swing.JCheckBox chkNotaCredito;
    private javax.swing.JCheckBox chkNotaDebito;
    private javax.swing.JCheckBox chkPeriodoEmision;
    private javax.swing.JCheckBox chkPeriodoRegistro;
    private javax.swing.JCheckBox chkPeriodoVencimiento;
    private javax.swing.JLabel lblCuenta;
    private javax.swing.JLabel lblObservacion;
    private javax.swing.JLabel lblOrdenamiento;
    private javax.swing.JLabel lblFecha;
    private javax.swing.JLabel lblIncluir;
    private javax.swing.JLabel lblNota;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelDocumentos;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelPie;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelTipos;
    private javax.swing.JScrollPane scrollTotales;
    private javax.swing.JMenuItem itemDeseleccionar;
    private javax.swing.JPopupMenu menuContextual;
    private javax.swing.JScrollPane scrollDocumentos;
    /**
     * Rows map one to one to listado rows; multiple selection feeds pagar and the CSV deselection.
     */
    private javax.swing.JTable tablaDocumentos;
    private javax.swing.JTable tablaTotales;
    private javax.swing.JTextField txtProveedor;
    private javax.swing.JTextField txtCuenta;
    private javax.swing.JTextField txtFecha;
    private javax.swing.JTextField txtObservacion;
    private javax.swing.JTextField txtPeriodoEmision;
    private javax.swing.JTextField txtPeriodoRegistro;
    private javax.swing.JTextField txtPeriodoVencimiento;    

    /**
     * Builds the whole layout; each interactive control registers this dialog as its listener, and
     * the handlers above tell them apart by source, so field names must match the ones tested
     * there.
     */
    private void inicializarComponentes() {
        menuContextual = new javax.swing.JPopupMenu();
        itemDeseleccionar = new javax.swing.JMenuItem();
        panelPrincipal = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        scrollTotales = new javax.swing.JScrollPane();
        tablaTotales = new javax.swing.JTable();
        panelFiltros = new javax.swing.JPanel();
        btnProveedor = new javax.swing.JButton();
        txtProveedor = new javax.swing.JTextField();
        btnPeriodoEmision = new javax.swing.JButton();
        btnPeriodoVencimiento = new javax.swing.JButton();
        txtPeriodoVencimiento = new javax.swing.JTextField();
        txtPeriodoEmision = new javax.swing.JTextField();
        comboOrdenamiento = new javax.swing.JComboBox();
        lblOrdenamiento = new javax.swing.JLabel();
        chkProveedor = new javax.swing.JCheckBox();
        chkPeriodoEmision = new javax.swing.JCheckBox();
        chkPeriodoVencimiento = new javax.swing.JCheckBox();
        panelBotones = new javax.swing.JPanel();
        btnConsultar = new javax.swing.JButton();
        btnExportar = new javax.swing.JButton();
        btnMenu = new javax.swing.JButton();
        chkPeriodoRegistro = new javax.swing.JCheckBox();
        txtPeriodoRegistro = new javax.swing.JTextField();
        btnPeriodoRegistro = new javax.swing.JButton();
        panelTipos = new javax.swing.JPanel();
        chkFacturas = new javax.swing.JCheckBox();
        chkNotaCredito = new javax.swing.JCheckBox();
        chkNotaDebito = new javax.swing.JCheckBox();
        chkBoletas = new javax.swing.JCheckBox();
        lblIncluir = new javax.swing.JLabel();
        lblNota = new javax.swing.JLabel();
        panelDocumentos = new javax.swing.JPanel();
        scrollDocumentos = new javax.swing.JScrollPane();
        tablaDocumentos = new javax.swing.JTable();
        panelPie = new javax.swing.JPanel();
        lblCuenta = new javax.swing.JLabel();
        txtCuenta = new javax.swing.JTextField();
        btnCuenta = new javax.swing.JButton();
        lblFecha = new javax.swing.JLabel();
        txtFecha = new javax.swing.JTextField();
        btnFecha = new javax.swing.JButton();
        lblObservacion = new javax.swing.JLabel();
        txtObservacion = new javax.swing.JTextField();
        btnPagar = new javax.swing.JButton();

        // Reached through the btnMenu popup; enabled only while some row is selected.
        itemDeseleccionar.setText("DEseleccionar los documentos ya seleccionados cuyos números están en archivo CSV...");
        itemDeseleccionar.addActionListener(this);

        menuContextual.add(itemDeseleccionar);

        // Closing disposes the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas y otros, para registrar Pago Masivo");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(790, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(484, 256));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollTotales.setPreferredSize(new java.awt.Dimension(234, 402));
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

        // Filter controls use fixed pixel positions, so moving one means editing its
        // AbsoluteConstraints.
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnProveedor.setText("...");
        btnProveedor.addActionListener(this);

        panelFiltros.add(btnProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        // Read-only: the supplier text is written only after a choice in SupplierSelectDialog.
        txtProveedor.setEditable(false);
        panelFiltros.add(txtProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 279, -1));

        btnPeriodoEmision.setText("...");
        btnPeriodoEmision.addActionListener(this);

        panelFiltros.add(btnPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        btnPeriodoVencimiento.setText("...");
        btnPeriodoVencimiento.addActionListener(this);

        panelFiltros.add(btnPeriodoVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        txtPeriodoVencimiento.setEditable(false);
        panelFiltros.add(txtPeriodoVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        txtPeriodoEmision.setEditable(false);
        panelFiltros.add(txtPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        // The position of each entry is the sort code passed to listPurchaseDocuments, so
        // inserting or reordering entries changes the sort requested.
        comboOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Fecha->Proveedor->Tipo doc->Número", "Proveedor->Tipo doc->Número", "Proveedor->Fecha->Tipo doc->Número", "Proveedor->Fecha Venc->Tipo doc->Número", "Fecha Vencimiento->Proveedor->Tipo doc->Número", "Tipo doc->Número->Proveedor", "Monto->Fecha" }));
        panelFiltros.add(comboOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 279, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        chkProveedor.setText("Proveedor");
        chkProveedor.addItemListener(this);

        panelFiltros.add(chkProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodoEmision.setText("Período Emisión");
        chkPeriodoEmision.addItemListener(this);

        panelFiltros.add(chkPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        chkPeriodoVencimiento.setText("Período Vencimiento");
        chkPeriodoVencimiento.addItemListener(this);

        panelFiltros.add(chkPeriodoVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);

        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);

        panelBotones.add(btnExportar);

        btnMenu.setText("...");
        // A mouse listener instead of an action listener lets mousePressed place the popup at the
        // click point.
        btnMenu.addMouseListener(this);

        panelBotones.add(btnMenu);

        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 198, 288, 27));

        chkPeriodoRegistro.setText("Período Registro");
        chkPeriodoRegistro.addItemListener(this);

        panelFiltros.add(chkPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        txtPeriodoRegistro.setEditable(false);
        panelFiltros.add(txtPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 171, -1));

        btnPeriodoRegistro.setText("...");
        btnPeriodoRegistro.addActionListener(this);

        panelFiltros.add(btnPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 117, -1, -1));

        panelTipos.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 3, 5));

        // Invoices are the only type included by default.
        chkFacturas.setSelected(true);
        chkFacturas.setText("Facturas");
        panelTipos.add(chkFacturas);

        chkNotaCredito.setText("N.Crédito(*)");
        panelTipos.add(chkNotaCredito);

        chkNotaDebito.setText("N.Débito");
        panelTipos.add(chkNotaDebito);

        chkBoletas.setText("Boletas Hon.");
        panelTipos.add(chkBoletas);

        panelFiltros.add(panelTipos, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 139, 396, 54));

        lblIncluir.setText("Incluir:");
        panelFiltros.add(lblIncluir, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 148, -1, -1));

        // Credit notes included in a payment are marked as already applied, as this label states.
        lblNota.setText("(*) Se marcarán como ya aplicadas");
        panelFiltros.add(lblNota, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 207, -1, -1));

        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelDocumentos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Listado de Documentos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelDocumentos.setLayout(new java.awt.BorderLayout());

        tablaDocumentos.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Lets mouseClicked catch double clicks on a row.
        tablaDocumentos.addMouseListener(this);

        scrollDocumentos.setViewportView(tablaDocumentos);

        panelDocumentos.add(scrollDocumentos, java.awt.BorderLayout.CENTER);

        panelPie.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 3, 5));

        lblCuenta.setText("Cuenta");
        panelPie.add(lblCuenta);

        txtCuenta.setEditable(false);
        txtCuenta.setPreferredSize(new java.awt.Dimension(140, 20));
        panelPie.add(txtCuenta);

        btnCuenta.setText("...");
        btnCuenta.addActionListener(this);

        panelPie.add(btnCuenta);

        lblFecha.setText("  Fecha");
        panelPie.add(lblFecha);

        // Read-only, so the date only changes through VObtFecha and always parses back into a
        // Fecha in pagar.
        txtFecha.setEditable(false);
        txtFecha.setPreferredSize(new java.awt.Dimension(85, 20));
        panelPie.add(txtFecha);

        btnFecha.setText("...");
        btnFecha.addActionListener(this);

        panelPie.add(btnFecha);

        lblObservacion.setText("  Obs:");
        panelPie.add(lblObservacion);

        // The only free-text field; pagar refuses to proceed while it is empty.
        txtObservacion.setPreferredSize(new java.awt.Dimension(170, 20));
        panelPie.add(txtObservacion);

        btnPagar.setText("Pagar");
        btnPagar.addActionListener(this);

        panelPie.add(btnPagar);

        panelDocumentos.add(panelPie, java.awt.BorderLayout.PAGE_END);

        panelPrincipal.add(panelDocumentos, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from preferred sizes, chiefly panelPrincipal's 790 by 510.
        pack();
    }

}

/*
 * Shows a dialog that lists debit notes filtered by branch, issue period, due period, customer,
 * seller and modality, with a totals table and a detail table for the selected note. Each filter
 * has a checkbox, a read-only text field and a "..." picker; a picker stores the chosen object in
 * a field and ticks its box, and a box can't stay ticked while its object is null. search() turns
 * the ticked filters into arguments, asks AppContext.ReportService for an Informe, and fills the
 * notes and totals tables from it. Selecting a row by key or click loads that note through
 * AppContext.DataAccess into the detail table, and a double-click opens it in DebitNoteDialog if
 * permissions allow.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * 
 * Diálogo que muestra un listado de notas de débito
 * 
 */

public class DebitNoteListDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{

	/**
	 * Export is the only control gated here: it is usable only once a search has produced an
	 * Informe, which also keeps exportReport from running on a null report.
	 */
	private void actualizarPermisos()
	{
		this.exportButton.setEnabled(this.informe != null);
	}
	
	/**
	 * generarGUI must run before actualizarPermisos because exportButton is created there; with
	 * informe still null the export button starts disabled.
	 */
	public DebitNoteListDialog2(JFrame padre, boolean modal)
	{
		super(padre,modal);
		this.generarGUI();
		this.actualizarPermisos();
		UtilI.showWindow(this);
	}
	
	/**
	 * The chosen filter values; a checkbox ticked means its value here is non-null, and unticking
	 * a box leaves the value in place so ticking it again reuses it.
	 */
	private Client cliente;
	private Periodo periodoEmision, periodoVencimiento;
	private Sucursal sucursal;
	private Employee vendedor;
	
	/**
	 * The result of the last successful search; null until then, and a failed search leaves the
	 * previous result in place.
	 */
	private Informe informe;
	/**
	 * The note shown in the detail table, cached so that re-selecting the same row does not fetch
	 * it again; null when no row is selected or the fetch failed.
	 */
	private Invoice notaDebito;
	/**
	 * Makes the four modality radio buttons mutually exclusive.
	 */
	private javax.swing.ButtonGroup buttonGroup1;

    /**
     * Builds every component and registers this dialog as the listener for each button, checkbox
     * and the notes table, so all user events arrive at the dispatch methods below.
     */
    private void generarGUI() 
    {
    	this.buttonGroup1 = new javax.swing.ButtonGroup();
        
    	
        this.contentPanel = new javax.swing.JPanel();
        
        this.optionsPanel = new javax.swing.JPanel();
      
        this.totalsScroll = new javax.swing.JScrollPane();
       
        this.totalsTable = new javax.swing.JTable();
        
        this.filterPanel = new javax.swing.JPanel();
     
        this.customerButton = new javax.swing.JButton();
        this.customerField = new javax.swing.JTextField();
       
        this.emisionPeriodButton = new javax.swing.JButton();
        this.vencimientoButton = new javax.swing.JButton();
       
        this.vencimientoField = new javax.swing.JTextField();
        this.emisionField = new javax.swing.JTextField();
       
        this.vencimientoCheck = new javax.swing.JCheckBox();
        this.emisionCheck = new javax.swing.JCheckBox();
        this.customerCheck = new javax.swing.JCheckBox();
       
        this.buttonPanel = new javax.swing.JPanel();
        this.searchButton = new javax.swing.JButton();
        this.exportButton = new javax.swing.JButton();
       
        this.branchCheck = new javax.swing.JCheckBox();
        this.branchField = new javax.swing.JTextField();
        this.branchButton = new javax.swing.JButton();
       
        this.sellerCheck = new javax.swing.JCheckBox();
        this.sellerField = new javax.swing.JTextField();
        this.sellerButton = new javax.swing.JButton();
       
        this.modalityLabel = new javax.swing.JLabel();
       
        this.modalityPanel = new javax.swing.JPanel();
        this.anulledNcRadio = new javax.swing.JRadioButton();
        this.correctedQtyRadio = new javax.swing.JRadioButton();
        this.correctedPriceRadio = new javax.swing.JRadioButton();
        this.bothRadio = new javax.swing.JRadioButton();
       
        this.notesPanel = new javax.swing.JPanel();
        this.notesScroll = new javax.swing.JScrollPane();
       
        this.notesTable = new javax.swing.JTable();
       
        this.detailPanel = new javax.swing.JPanel();
        this.detailScroll = new javax.swing.JScrollPane();
       
        this.detailTable = new javax.swing.JTable();
       

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Listado de Notas de Débito");
        this.contentPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        this.contentPanel.setLayout(new java.awt.BorderLayout());

        this.optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        this.optionsPanel.setPreferredSize(new java.awt.Dimension(493, 235));
        this.optionsPanel.setLayout(new java.awt.BorderLayout());

        this.totalsScroll.setPreferredSize(new java.awt.Dimension(225, 402));
        this.totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        this.totalsScroll.setViewportView(totalsTable);

        this.optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        // Each filter row places its checkbox at x 9, its field at x 144 and its "..." button just
        // after the field, with rows stepping down by 27 pixels from y 9.
        this.filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        this.customerButton.setText("...");
        this.customerButton.addActionListener(this);
        this.filterPanel.add(customerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 90, -1, -1));

        // The filter fields are display only; their text is set solely by the picker methods,
        // which keeps field text and the stored filter object in step.
        this.customerField.setEditable(false);
        this.filterPanel.add(customerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 288, -1));

        this.emisionPeriodButton.setText("...");
        this.emisionPeriodButton.addActionListener(this);
        this.filterPanel.add(emisionPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

        this.vencimientoButton.setText("...");
        this.vencimientoButton.addActionListener(this);
        this.filterPanel.add(vencimientoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        this.vencimientoField.setEditable(false);
        this.filterPanel.add(vencimientoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        this.emisionField.setEditable(false);
        this.filterPanel.add(emisionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));

        this.vencimientoCheck.setText("Período Vencimiento");
        this.vencimientoCheck.addItemListener(this);
        this.filterPanel.add(vencimientoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        this.emisionCheck.setText("Período Emisión");
        this.emisionCheck.addItemListener(this);
        this.filterPanel.add(emisionCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        this.customerCheck.setText("Cliente");
        this.customerCheck.addItemListener(this);
        this.filterPanel.add(customerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        this.buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        this.searchButton.setText("Consultar");
        this.searchButton.addActionListener(this);
        this.buttonPanel.add(searchButton);

        this.exportButton.setText("Exportar");
        this.exportButton.addActionListener(this);
        this.buttonPanel.add(exportButton);

        this.filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 297, 27));

        this.branchCheck.setText("Sucursal");
        this.branchCheck.addItemListener(this);
        this.filterPanel.add(branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        this.branchField.setEditable(false);
        this.filterPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 171, -1));

        this.branchButton.setText("...");
        this.branchButton.addActionListener(this);
        this.filterPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 9, -1, -1));

        this.sellerCheck.setText("Vendedor");
        this.sellerCheck.addItemListener(this);
        this.filterPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        this.sellerField.setEditable(false);
        this.filterPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 288, -1));

        this.sellerButton.setText("...");
        this.sellerButton.addActionListener(this);
        this.filterPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 117, -1, -1));

        this.modalityLabel.setText("Modalidad:");
        this.filterPanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 147, -1, -1));

        this.modalityPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

        this.buttonGroup1.add(anulledNcRadio);
        this.anulledNcRadio.setText("anu.nc");
        this.modalityPanel.add(anulledNcRadio);

        this.buttonGroup1.add(correctedQtyRadio);
        this.correctedQtyRadio.setText("corr.cantidad");
        this.modalityPanel.add(correctedQtyRadio);

        this.buttonGroup1.add(correctedPriceRadio);
        this.correctedPriceRadio.setText("corr.precio");
        this.modalityPanel.add(correctedPriceRadio);

        this.buttonGroup1.add(bothRadio);
        // With "ambas" selected by default, search sends modality -1 unless another radio is
        // chosen.
        this.bothRadio.setSelected(true);
        this.bothRadio.setText("ambas");
        this.modalityPanel.add(bothRadio);

        this.filterPanel.add(modalityPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 396, 27));

        this.optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);
        this.contentPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);
      

        this.notesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Notas de Débito", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        this.notesPanel.setLayout(new java.awt.BorderLayout());
   
        this.notesTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        // Mouse clicks and key releases on the notes table both lead to loadSelectedNote, so the
        // detail follows selection made either way.
        this.notesTable.addMouseListener(this);
        this.notesTable.addKeyListener(this);
        this.notesScroll.setViewportView(notesTable);

        this.notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        this.contentPanel.add(notesPanel, java.awt.BorderLayout.CENTER);

        this.detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalle de la Nota", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        this.detailPanel.setPreferredSize(new java.awt.Dimension(468, 130));
        this.detailPanel.setLayout(new java.awt.BorderLayout());

        this.detailTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        this.detailScroll.setViewportView(detailTable);

        this.detailPanel.add(detailScroll, java.awt.BorderLayout.CENTER);

        this.contentPanel.add(detailPanel, java.awt.BorderLayout.SOUTH);

        this.getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        this.pack();
    }
  
    // Code for dispatching events from components to event handlers.

    public void actionPerformed(java.awt.event.ActionEvent evt) 
    {
        // Sources are matched by object identity against the fields created in generarGUI; an
        // event from any other source is ignored.
        if (evt.getSource() == this.customerButton)
        {
            this.pickCustomer(evt);
        }
        else if (evt.getSource() == this.emisionPeriodButton)
        {
            this.pickEmision(evt);
        }
        else if (evt.getSource() == this.vencimientoButton)
        {
            this.pickVencimiento(evt);
        }
        else if (evt.getSource() == this.searchButton)
        {
            this.search(evt);
        }
        else if (evt.getSource() == this.exportButton)
        {
            this.exportReport(evt);
        }
        else if (evt.getSource() == this.branchButton)
        {
            this.pickBranch(evt);
        }
        else if (evt.getSource() == this.sellerButton)
        {
            this.pickSeller(evt);
        }
    }

    /**
     * Fires on both ticking and unticking; the handlers only act when the stored value is null.
     */
    public void itemStateChanged(java.awt.event.ItemEvent evt) 
    {
        if (evt.getSource() == this.vencimientoCheck)
        {
            this.onVencimientoToggled(evt);
        }
        else if (evt.getSource() == this.emisionCheck)
        {
            this.onEmisionToggled(evt);
        }
        else if (evt.getSource() == this.customerCheck)
        {
            this.onCustomerToggled(evt);
        }
        else if (evt.getSource() == this.branchCheck)
        {
            this.onBranchToggled(evt);
        }
        else if (evt.getSource() == this.sellerCheck)
        {
            this.onSellerToggled(evt);
        }
    }

    public void keyPressed(java.awt.event.KeyEvent evt) 
    {
    }

    public void keyReleased(java.awt.event.KeyEvent evt) 
    {
        // Uses key release rather than press so the table has already moved its selection, for
        // example after an arrow key, before the detail is reloaded.
        if (evt.getSource() == this.notesTable)
        {
            this.onNoteKeySelected(evt);
        }
    }

    public void keyTyped(java.awt.event.KeyEvent evt) 
    {
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) 
    {
        // Called for every click, so a single click refreshes the detail and a double-click also
        // opens the note.
        if (evt.getSource() == this.notesTable)
        {
            this.openNoteOnDoubleClick(evt);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent evt) 
    {
    }

    public void mouseExited(java.awt.event.MouseEvent evt) 
    {
    }

    public void mousePressed(java.awt.event.MouseEvent evt) 
    {
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) 
    {
    }

    // End of event handling code

	private void loadSelectedNote()
	{
		// With no report or no selected row (-1) the cache is cleared and the detail table
		// refreshed to match.
		int row = this.notesTable.getSelectedRow();
		if (this.informe == null || row == -1)
		{
			this.notaDebito = null;
			this.refreshDetail();
			return;
		}
		// The note is identified by the value in column 2 of the report row plus the row's extra
		// "tipo" value; both must match the cached note to skip the fetch.
		int id = this.informe.getInt(row, 2);
		int tipo = this.informe.getExtraInt(row, "tipo");
		// Example: clicking row 3 twice fetches its note once; moving to a row with the same
		// number but another tipo fetches again.
		if (this.notaDebito == null || this.notaDebito.number != id || this.notaDebito.type != tipo)
		{
			try
			{
				this.notaDebito = AppContext.DataAccess.getInvoice(AppContext.Session, id, tipo);
			}
			catch(Exception e)
			{
				// On a fetch error the detail is cleared before the error is shown, so the table
				// never shows a note that no longer matches the selection.
				this.notaDebito = null;
				this.refreshDetail();
				UtilI.showError(this,e);
				return;
			}
			this.refreshDetail();
		}
	}
	
	private void refreshDetail()
	{
		// notaDebito may be null here, since loadSelectedNote calls this after clearing the cache.
		InvoiceHelper.loadItemTable(this, this.detailTable,this.notaDebito,true);
	}
	
	private void openNoteOnDoubleClick(MouseEvent evt)
	{
		// Loading first makes notaDebito match the clicked row before the click count is checked.
		this.loadSelectedNote();
		// If neither permission 930 nor 920 is granted, the note opens only with permission 921
		// and when UtilFechas.esHoy accepts the note's date; otherwise the double-click does
		// nothing.
		if (evt.getClickCount() == 2 && notaDebito != null)
		{
			// sin los permisos 930 o 920, el 921 solo vale para las notas que admite DateFormats
			if (!Permiso.ok(930) &&
				!Permiso.ok(920))
			{
				if (!Permiso.ok(921))
					return;
				if (!UtilFechas.esHoy(notaDebito.date))
					return;
			}			
			// Opened non-modal, passing the number and type of the cached note.
			new DebitNoteDialog(this, false,  notaDebito.number,  notaDebito.type);
		}
	}
	
	private void onNoteKeySelected(KeyEvent evt)
	{
		this.loadSelectedNote();
		// Refreshes the export button state after the detail reload, as the key path can run
		// before any search.
		this.actualizarPermisos();
	}
	
	private void exportReport(ActionEvent evt)
	{
		try {
			// Only reachable once informe is non-null, because actualizarPermisos disables the
			// button until then; export errors are shown, not thrown.
			this.informe.exportar(this,"Informe_ListadoNotasDebitoVenta.html");
		} catch (Exception e) {
			UtilI.showError(this,e);
		}
	}

	private void onCustomerToggled(ItemEvent evt)
	{
		// Ticking with no customer picked is undone at once, which keeps search from reading code
		// from a null customer; setSelected(false) on a box already unticking raises no further
		// change.
		if (this.cliente == null)
			this.customerCheck.setSelected(false);
	}
	
	private void onEmisionToggled(ItemEvent evt)
	{
		if (this.periodoEmision == null)
			this.emisionCheck.setSelected(false);
	}
	
	private void onVencimientoToggled(ItemEvent evt)
	{
		if (this.periodoVencimiento == null)
			this.vencimientoCheck.setSelected(false);
	}
		
	private void pickVencimiento(ActionEvent evt)
	{
		// A null result from the period dialog leaves the previous period, field text and checkbox
		// unchanged.
		VObtPeriodo dlg = new VObtPeriodo(this, null, this.periodoVencimiento);
		if (dlg.get() == null)
			return;
		this.periodoVencimiento = dlg.get();
		this.vencimientoField.setText("" + this.periodoVencimiento);
		// The period is stored before ticking the box, so onVencimientoToggled sees a non-null
		// value and leaves the box ticked; reversing these steps would untick it.
		this.vencimientoCheck.setSelected(true);
	}
	
	private void pickEmision(ActionEvent evt)
	{
		VObtPeriodo dlg = new VObtPeriodo(this, null, this.periodoEmision);
		if (dlg.get() == null)
			return;
		this.periodoEmision = dlg.get();
		this.emisionField.setText("" + this.periodoEmision);
		this.emisionCheck.setSelected(true);
	}
	
	private void search(ActionEvent evt)
	{		
		// -1 for an int filter and null for a period mean that filter is not applied.
		int cliente = -1;
		Periodo emision = null, vencimiento = null;
		// Reading code or id here relies on the rule that a ticked box has a non-null object
		// behind it.
		if (this.customerCheck.isSelected())
			cliente = this.cliente.code;
		if (this.emisionCheck.isSelected())
			emision = this.periodoEmision;
		if (this.vencimientoCheck.isSelected())
			vencimiento = this.periodoVencimiento;
		int sucursal = -1;
		if (this.branchCheck.isSelected())
			sucursal = this.sucursal.id;
		int vendedor = -1;
		if (this.sellerCheck.isSelected())
			vendedor = this.vendedor.code;
		int modalidad = -1;
		// Falls through to -1 when "ambas" is selected, meaning every modality.
		if (this.anulledNcRadio.isSelected())
			modalidad = Invoice.ANULACION_NC;
		else if (this.correctedQtyRadio.isSelected())
			modalidad = Invoice.CORRECCION_CANTIDAD;
		else if (this.correctedPriceRadio.isSelected())
			modalidad = Invoice.CORRECCION_PRECIO;
		
		try {
			// The 0 argument is passed unchanged on every call; if the call throws, informe keeps
			// its previous value and the tables are left as they were.
			this.informe = AppContext.ReportService.listDebitNotes(AppContext.Session, 0, cliente, emision, vencimiento, sucursal, vendedor, modalidad);
		} catch (Exception e) {
			UtilI.showError(this,e);
			return;
		}

		// Ten entries for the notes table and two for the totals table, passed to UtilI.fillTable
		// with the report they go with.
		int[] dim = {6, 10, 8, 20, 11, 9, 9, 9, 9, 9};
		UtilI.fillTable(notesTable, dim, this.informe);
		
		// desplaza la vista al final del listado
		this.notesScroll.getViewport().setViewPosition(new Point(0,1000000));
		
		int[] dim2 = {60, 40};
		// The totals table is filled from the totals sub-report of the same Informe.
		UtilI.fillTable(totalsTable, dim2, this.informe.getInfTotales());
		// Enables export now that informe holds a result.
		this.actualizarPermisos();
	}
	
	private void pickCustomer(java.awt.event.ActionEvent evt)
	{
        // A null result means the customer dialog was closed without a choice, and the current
        // customer filter stays as it was.
        ClientSelectDialog dlg = new ClientSelectDialog(this, true);
        if (dlg.getResult() == null)
            return;
        // Stored before the box is ticked so onCustomerToggled finds a customer and keeps the
        // tick.
        this.cliente = (Client)dlg.getResult();
        this.customerField.setText(this.cliente.name);
        this.customerCheck.setSelected(true);
	}

	private void onBranchToggled(ItemEvent evt)
	{
		if (this.sucursal == null)
			this.branchCheck.setSelected(false);
	}
	
	private void pickBranch(ActionEvent evt)
	{
		SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
		if (dlg.obtenerSucursal() == null)
			return;
		// The branch is stored before ticking the box, for the same reason as the other pickers.
		this.sucursal = (Sucursal)dlg.obtenerSucursal();
		this.branchField.setText(this.sucursal.nombre);
		this.branchCheck.setSelected(true);
	}
	
	private void onSellerToggled(ItemEvent evt)
	{
		if (this.vendedor == null)
			this.sellerCheck.setSelected(false);
	}
	
	private void pickSeller(ActionEvent evt)
	{
		EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
		if (dlg.getSelectedEmployee() == null)
			return;
		// A null selection returns early above, so vendedor is non-null once sellerCheck is ticked
		// here.
		this.vendedor = dlg.getSelectedEmployee();
		this.sellerField.setText(this.vendedor.name);
		this.sellerCheck.setSelected(true);
	}
    // Variables declaration

    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel optionsPanel;
   
    private javax.swing.JScrollPane totalsScroll;
   
    private javax.swing.JTable totalsTable;
   
    private javax.swing.JPanel filterPanel;
   
    private javax.swing.JButton customerButton;
    private javax.swing.JTextField customerField;
   
    private javax.swing.JButton emisionPeriodButton;
    private javax.swing.JButton vencimientoButton;
   
    private javax.swing.JTextField vencimientoField;
    private javax.swing.JTextField emisionField;
   
    private javax.swing.JCheckBox vencimientoCheck;
    private javax.swing.JCheckBox emisionCheck;
    private javax.swing.JCheckBox customerCheck;
   
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton exportButton;
   
    private javax.swing.JCheckBox branchCheck;
    private javax.swing.JTextField branchField;
    private javax.swing.JButton branchButton;
   
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JTextField sellerField;
    private javax.swing.JButton sellerButton;
   
    private javax.swing.JLabel modalityLabel;
   
    private javax.swing.JPanel modalityPanel;
    private javax.swing.JRadioButton anulledNcRadio;
    private javax.swing.JRadioButton correctedQtyRadio;
    private javax.swing.JRadioButton correctedPriceRadio;
    private javax.swing.JRadioButton bothRadio;
   
    private javax.swing.JPanel notesPanel;
    private javax.swing.JScrollPane notesScroll;
   
    private javax.swing.JTable notesTable;
   
    private javax.swing.JPanel detailPanel;
    private javax.swing.JScrollPane detailScroll;
   
    private javax.swing.JTable detailTable;
   
    // End of variables declaration

}

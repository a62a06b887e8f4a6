/*
 * Lists received invoices and credit and debit notes with unreconciled totals, filtered by branch,
 * several kinds of period, supplier, document number and minimum difference, in one of three
 * orderings. Each picker stores its choice in a field and ticks the matching box, and the item
 * handlers untick boxes with no value. runQuery turns the ticked boxes into service arguments,
 * using -1 or null for "not filtered", calls getUnreconciledTotals, and fills the documents table
 * and the side totals table. The resulting report is shared by export and by the double-click
 * handler, which opens a document through InvoiceHelper. Pressing Enter in either numeric field
 * runs the same query.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;
import reutil.Validador;

public class UnreconciledTotalsDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener 
{	   
	/**
	 * These filter values are set only by the choose methods and never cleared; each tick box
	 * decides whether its value is sent, so unticking keeps the value for reuse.
	 */
	private Supplier2 supplier;
	private Periodo registrationPeriod;
	private Periodo issuePeriod;
	private AccountingPeriod accountingPeriod;
	private Sucursal branch;
	/**
	 * Null until the first successful query. Export, the side table and double-click all read it,
	 * and a failed query keeps the previous report.
	 */
	private Informe report;
	private JButton searchButton;
	private javax.swing.JButton issuePeriodButton;
	private javax.swing.JButton exportButton;
	private javax.swing.JButton accountingPeriodButton;
	private javax.swing.JButton registrationPeriodButton;
	private javax.swing.JButton supplierButton;
	private javax.swing.JButton branchButton;
	private javax.swing.JComboBox sortCombo;
	private javax.swing.JCheckBox minDiffCheck;
	private javax.swing.JCheckBox invoiceNumberCheck;
	private javax.swing.JCheckBox accountingPeriodCheck;
	private javax.swing.JCheckBox issuePeriodCheck;
	private javax.swing.JCheckBox registrationPeriodCheck;
	private javax.swing.JCheckBox supplierCheck;
	private javax.swing.JCheckBox branchCheck;
	private javax.swing.JLabel sortLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel optionsPanel;
	private javax.swing.JPanel documentsPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel filterPanel;
	private javax.swing.JPanel leftPanel;
	private javax.swing.JPanel buttonsRow;
	private javax.swing.JScrollPane optionsScroll;
	private javax.swing.JScrollPane filterScroll;
	private javax.swing.JScrollPane documentsScroll;
	private JTable documentsTable;
	private JTable optionsTable;
	private javax.swing.JTextField minDiffField;
	private javax.swing.JTextField invoiceNumberField;
	private javax.swing.JTextField accountingPeriodField;
	private javax.swing.JTextField issuePeriodField;
	private javax.swing.JTextField registrationPeriodField;
	private javax.swing.JTextField supplierField;
	private javax.swing.JTextField branchField;

    /**
     * The selection listener can be attached only after initComponents has created documentsTable;
     * updateExportButton then sets the initial disabled state before the dialog is shown.
     */
    public UnreconciledTotalsDialog(JFrame parent, boolean modal) 
	{
        super(parent, modal);
        initComponents();
		documentsTable.getSelectionModel().addListSelectionListener(new TotalsSelectionListener(this));
		updateExportButton();
        
        UtilI.showWindow(this); 
    }
    
	/**
	 * Package-private so TotalsSelectionListener can call it; the result depends only on whether
	 * report is non-null, not on the current selection.
	 */
	final void updateExportButton()
	{
		exportButton.setEnabled(report != null);
	}

    /**
     * Builds the options area, with the scrollable filter panel and buttons on the left and the
     * side totals table on the right, above the documents table; both tables start with empty
     * models.
     */
    private void initComponents() 
    {
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        optionsScroll = new javax.swing.JScrollPane();
        optionsTable = new javax.swing.JTable();
        leftPanel = new javax.swing.JPanel();
        filterScroll = new javax.swing.JScrollPane();
        filterPanel = new javax.swing.JPanel();
        supplierButton = new javax.swing.JButton();
        supplierField = new javax.swing.JTextField();
        issuePeriodButton = new javax.swing.JButton();
        issuePeriodField = new javax.swing.JTextField();
        issuePeriodCheck = new javax.swing.JCheckBox();
        supplierCheck = new javax.swing.JCheckBox();
        sortLabel = new javax.swing.JLabel();
        sortCombo = new javax.swing.JComboBox<>();
        accountingPeriodCheck = new javax.swing.JCheckBox();
        accountingPeriodField = new javax.swing.JTextField();
        accountingPeriodButton = new javax.swing.JButton();
        branchCheck = new javax.swing.JCheckBox();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        invoiceNumberCheck = new javax.swing.JCheckBox();
        invoiceNumberField = new javax.swing.JTextField();
        minDiffCheck = new javax.swing.JCheckBox();
        minDiffField = new javax.swing.JTextField();
        registrationPeriodCheck = new javax.swing.JCheckBox();
        registrationPeriodField = new javax.swing.JTextField();
        registrationPeriodButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        buttonsRow = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        documentsPanel = new javax.swing.JPanel();
        documentsScroll = new javax.swing.JScrollPane();
        documentsTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales Descuadrados en Facturas, Notas de Crédito y Débito recibidas");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        optionsPanel.setMinimumSize(new java.awt.Dimension(516, 175));
        optionsPanel.setPreferredSize(new java.awt.Dimension(493, 279));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        optionsScroll.setPreferredSize(new java.awt.Dimension(240, 402));
        optionsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        optionsScroll.setViewportView(optionsTable);

        optionsPanel.add(optionsScroll, java.awt.BorderLayout.EAST);

        leftPanel.setLayout(new java.awt.BorderLayout());

        filterScroll.setBorder(null);
        filterScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        filterPanel.setPreferredSize(new java.awt.Dimension(515, 201));
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        filterPanel.add(supplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 144, -1, -1));

        supplierField.setEditable(false);
        filterPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 144, 288, -1));

        issuePeriodButton.setText("...");
        issuePeriodButton.addActionListener(this);
        filterPanel.add(issuePeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        issuePeriodField.setEditable(false);
        filterPanel.add(issuePeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        issuePeriodCheck.setText("Período Emisión");
        issuePeriodCheck.addItemListener(this);
        filterPanel.add(issuePeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);
        filterPanel.add(supplierCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        // The service receives the selected index, not the text, so item order is part of the
        // contract: inserting or reordering strings changes which ordering the service applies.
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "F.Hora Registro->Tipo Doc->F.Emisión->Proveedor->N°Doc", "Tipo Doc->F.Emisión->Proveedor->N°Doc", "F.Emisión->Tipo Doc->Proveedor->N°Doc" }));
        filterPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 369, -1));

        accountingPeriodCheck.setText("Período Contable");
        accountingPeriodCheck.addItemListener(this);
        filterPanel.add(accountingPeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        accountingPeriodField.setEditable(false);
        filterPanel.add(accountingPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        accountingPeriodButton.setText("...");
        accountingPeriodButton.addActionListener(this);
        filterPanel.add(accountingPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);
        filterPanel.add(branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        branchField.setEditable(false);
        filterPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        filterPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

        // This box and the minimum-difference box start ticked, but an empty field is still sent
        // as -1.
        invoiceNumberCheck.setSelected(true);
        invoiceNumberCheck.setText("N°Docto");
        invoiceNumberCheck.addItemListener(this);
        filterPanel.add(invoiceNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        // Enter in this field fires an action event that actionPerformed routes to
        // onInvoiceNumberEntered.
        invoiceNumberField.addActionListener(this);
        filterPanel.add(invoiceNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 171, 108, -1));

        minDiffCheck.setSelected(true);
        minDiffCheck.setText("Monto mín.Dif");
        minDiffCheck.addItemListener(this);
        filterPanel.add(minDiffCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

        minDiffField.setText("1");
        minDiffField.addActionListener(this);
        filterPanel.add(minDiffField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 198, 108, -1));

        registrationPeriodCheck.setText("Período Registro");
        registrationPeriodCheck.addItemListener(this);
        filterPanel.add(registrationPeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        registrationPeriodField.setEditable(false);
        filterPanel.add(registrationPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 171, -1));

        registrationPeriodButton.setText("...");
        registrationPeriodButton.addActionListener(this);
        filterPanel.add(registrationPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 117, -1, -1));

        filterScroll.setViewportView(filterPanel);

        leftPanel.add(filterScroll, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.BorderLayout());

        buttonsRow.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 2));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        buttonsRow.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonsRow.add(exportButton);

        buttonPanel.add(buttonsRow, java.awt.BorderLayout.WEST);

        leftPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        optionsPanel.add(leftPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        documentsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Documentos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        documentsPanel.setLayout(new java.awt.BorderLayout());

        documentsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        documentsTable.addMouseListener(this);
        documentsScroll.setViewportView(documentsTable);

        documentsPanel.add(documentsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(documentsPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
	
	/**
	 * Matches the source by identity; besides the buttons, it handles Enter in the two text
	 * fields, which run the query directly.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == supplierButton)
			chooseSupplier(event);
		else if (event.getSource() == issuePeriodButton)
			chooseIssuePeriod(event);		
		else if (event.getSource() == accountingPeriodButton)
			chooseAccountingPeriod(event);
		else if (event.getSource() == branchButton)
			chooseBranch(event);
		else if (event.getSource() == searchButton) 
			runQuery(event);		
		else if (event.getSource() == exportButton) 
			exportReport(event);
		else if (event.getSource() == minDiffField) 
			onMinDiffEntered(event);
		else if (event.getSource() == invoiceNumberField) 
			onInvoiceNumberEntered(event);
		else if (event.getSource() == registrationPeriodButton) 
			chooseRegistrationPeriod(event);		
	}

	/**
	 * Also runs when a choose method ticks a box in code.
	 */
	public void itemStateChanged(ItemEvent event)
	{
		if (event.getSource() == issuePeriodCheck)
			handleIssuePeriodItem(event);
		else if (event.getSource() == supplierCheck)
			handleSupplierItem(event);
		else if (event.getSource() == accountingPeriodCheck)
			handleAccountingPeriodItem(event);
		else if (event.getSource() == branchCheck)
			handleBranchItem(event);
		else if (event.getSource() == invoiceNumberCheck)
			handleInvoiceNumberItem(event);
		else if (event.getSource() == minDiffCheck)
			handleMinDiffItem(event);
		else if (event.getSource() == registrationPeriodCheck)
			handleRegistrationPeriodItem(event);
	}
	
	/**
	 * A null selection leaves everything unchanged. The period is stored before the box is ticked,
	 * so the resulting item event keeps the tick.
	 */
	private void chooseAccountingPeriod(ActionEvent event)
    {
		AccountingPeriodPicker dialog=new AccountingPeriodPicker(this, true);	        
        if (dialog.getSelected() == null)
            return;
		
		accountingPeriod = (AccountingPeriod)dialog.getSelected();
		accountingPeriodField.setText(accountingPeriod+"");
		accountingPeriodCheck.setSelected(true);
    }
	
	/**
	 * Unticks the box if no period was ever chosen; the nested deselect event finds the box
	 * already off and stops.
	 */
	private void handleAccountingPeriodItem(ItemEvent event)
    {
        if (accountingPeriod == null)
            accountingPeriodCheck.setSelected(false);
    }

    /**
     * Acts only on a second click with a row selected. The selected view row is used directly as
     * the report row, so table rows must stay in report order; column 3 gives the long value, and
     * the report's extras give the document type and supplier id.
     */
    private void openDocumentOnDoubleClick(MouseEvent event)
    {
		int row = documentsTable.getSelectedRow();
        if (event.getClickCount() == 2 && row != -1) 
		{
			int documentType = report.getExtraInt(row, "tipoDoc");
			InvoiceHelper.openSecondaryDialogWithIndex(this, false, report.getLong(row, 3), documentType, report.getExtraInt(row, "idProveedor").intValue());
        }		
    }

    /**
     * Reachable only through the export button, which stays disabled while report is null; any
     * failure is shown to the user.
     */
    private void exportReport(ActionEvent event)
    {
		try {
			report.exportar(this, "Informe_TotalesDescuadrados.html");
		}
		catch(Exception e) {
			UtilI.showError(this, e);			
		}
    }
    
    /**
     * Because of this rule, supplier is non-null whenever supplierCheck is ticked, which runQuery
     * relies on when it reads supplier.id.
     */
    private void handleSupplierItem(ItemEvent event)
    {
        if (supplier == null)
            supplierCheck.setSelected(false);
    }

    private void handleIssuePeriodItem(ItemEvent event)
    {
        if (issuePeriod == null)
            issuePeriodCheck.setSelected(false);
    }
	
	/**
	 * The current issue period goes to VObtPeriodo, and a null result keeps the old one; the
	 * period is stored before the box is ticked, as in the other pickers.
	 */
	private void chooseIssuePeriod(ActionEvent event)
    {
		VObtPeriodo dialog=new VObtPeriodo(this, null, issuePeriod);	        
        if (dialog.get() == null)
            return;
		
		issuePeriod = dialog.get();
		issuePeriodField.setText(issuePeriod+"");
		issuePeriodCheck.setSelected(true);
    }

	/**
	 * The button path delegates so that Enter in either text field goes through the same code.
	 */
	private void runQuery(ActionEvent event) 
	{ 
		runQuery();
	}
	
	/**
	 * UtilI.commitEdits runs before any field is read. Each filter starts as not applied and is
	 * replaced only when its box is ticked. The untick handlers ensure a ticked supplier,
	 * accounting-period or branch box always has a non-null value here.
	 */
	private void runQuery() {
		UtilI.commitEdits(this);				
	
		int idProveedor = -1;
		Periodo registration = null;
		Periodo issue = null;
		int accountingPeriodId = -1;
		
		if (supplierCheck.isSelected())
			idProveedor = supplier.id;
		
		if (registrationPeriodCheck.isSelected()) {
            registration = registrationPeriod;
		}
        if (issuePeriodCheck.isSelected()) {
            issue = issuePeriod;
		}
		
		if (accountingPeriodCheck.isSelected())
			accountingPeriodId = accountingPeriod.id;
		
		int branchId = -1;
		if (branchCheck.isSelected())
			branchId = branch.id;
		
		// For example, with the document-number box ticked but its field empty, and the minimum
		// difference at its default "1", the call receives invoiceNumber -1 and minDiff 1.
		long invoiceNumber = -1;
		long minDiff = -1L;

		if (invoiceNumberCheck.isSelected() && invoiceNumberField.getText().length() > 0) 
		{
			// An invalid value shows a message, focuses the field and returns before the service
			// call, so the current report and tables stay as they were.
			if (!Validador.esLong(invoiceNumberField.getText(), 1L)) {
				UtilI.showMessage(this, "Indique un correcto número de documento");
				invoiceNumberField.requestFocus();
				return;
			}
			invoiceNumber = Long.parseLong(invoiceNumberField.getText());
		}

		if (minDiffCheck.isSelected() && minDiffField.getText().length() > 0) 
		{
			if (!Validador.esLong(minDiffField.getText(), 1L) ) {
				UtilI.showMessage(this, "Indique un correcto monto mínimo de diferencia");
				minDiffField.requestFocus();
				return;
			}
			minDiff = Long.parseLong(minDiffField.getText());
		}
		
        // On failure the error is shown and the old report and tables remain.
        try {
			report = AppContext.ReportService.getUnreconciledTotals(AppContext.Session, sortCombo.getSelectedIndex(), idProveedor, invoiceNumber, registration, issue, accountingPeriodId, branchId, minDiff);				
        }
        catch (Exception e) {
            UtilI.showError(this, e);
				return;
        }	

		// The documents table gets nine widths and the side table two, each passed to
		// UtilI.fillTable with its data.
		int[] width={11,6,10,9,25,12,9,9,9};		
		UtilI.fillTable(documentsTable, width, report);
		
		// scroll to the last row
		documentsScroll.getViewport().setViewPosition(new Point(0, 1000000));
		
		int[] optionsWidth={60,40};
		UtilI.fillTable(optionsTable, optionsWidth, report.getInfTotales());

		updateExportButton();
	}

	/**
	 * The selection is cast to Supplier2, and the field shows its name; the supplier is stored
	 * before the box is ticked, so the tick holds.
	 */
	private void chooseSupplier(ActionEvent event)
	{
		SupplierDialog dialog=new SupplierDialog(this, true, -1, true);
        if (dialog.getSelected() == null)
            return;

		supplier = (Supplier2)dialog.getSelected();
		supplierField.setText(supplier.name);
		supplierCheck.setSelected(true);
	}

    private void handleBranchItem(ItemEvent event)
    {
        if (branch == null)
            branchCheck.setSelected(false);
    }

	/**
	 * Unlike the period boxes, ticking this one moves focus to the field; unticking leaves the
	 * text, which runQuery then ignores.
	 */
	private void handleInvoiceNumberItem(ItemEvent event)
    {
        if (invoiceNumberCheck.isSelected()) 
            invoiceNumberField.requestFocus();        
    }
	
	private void handleMinDiffItem(ItemEvent event)
    {
        if (minDiffCheck.isSelected())
            minDiffField.requestFocus();
    }

	/**
	 * Enter here runs the full query, including validation of both numeric fields.
	 */
	private void onMinDiffEntered(ActionEvent event)
    {
        runQuery();
    }

	private void onInvoiceNumberEntered(ActionEvent event)
    {
        runQuery();
    }

	/**
	 * Same untick rule, applied to the registration period.
	 */
	private void handleRegistrationPeriodItem(ItemEvent event)
    {
        if (registrationPeriod == null)
            registrationPeriodCheck.setSelected(false);
    }
	
	/**
	 * Mirrors chooseIssuePeriod, with the same store-then-tick order.
	 */
	private void chooseRegistrationPeriod(ActionEvent event)
    {
		VObtPeriodo dialog=new VObtPeriodo(this, null, registrationPeriod);	        
        if (dialog.get() == null)
            return;
		
		registrationPeriod = dialog.get();
		registrationPeriodField.setText(registrationPeriod+"");
		registrationPeriodCheck.setSelected(true);
    }

	/**
	 * The branch comes from obtenerSucursal, cast to Sucursal, and the field shows its nombre; a
	 * null result changes nothing.
	 */
	private void chooseBranch(ActionEvent event)
	{
		SeleccionSucursalDialog dialog=new SeleccionSucursalDialog(this, true);
        if (dialog.obtenerSucursal() == null)
            return;

		branch=(Sucursal)dialog.obtenerSucursal();
		branchField.setText(branch.nombre);
		branchCheck.setSelected(true);
	}

    /**
     * Only clicks on documentsTable matter; the other mouse callbacks exist only to satisfy
     * MouseListener.
     */
    public void mouseClicked(MouseEvent event)
    {
        if (event.getSource() == documentsTable)
            openDocumentOnDoubleClick(event);
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    public void mouseExited(MouseEvent mouseevent)
    {
    }

    public void mousePressed(MouseEvent mouseevent)
    {
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }
}

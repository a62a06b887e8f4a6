/*
 * Shows a dialog that lists received tax documents matching a set of optional filters, with a
 * totals table, and acts on the rows the user selects. The filter values (supplier, emission and
 * load periods, branch, document types) are chosen through helper dialogs and kept in fields; each
 * checkbox only decides whether its stored value is sent. search gathers the checked filters and
 * radio states, asks AppContext.ReportService for an Informe, and fills both tables from it. Row
 * actions (open, observations, re-verify, print, register) read the ids kept in that same Informe
 * by table row index, so they depend on a search having run first. updateButtonStates runs after
 * searches and selection-driven changes so buttons track the current results, selection and
 * permissions.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.RegistrationResult;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtOpciones;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.VProgreso;
import reutil.TextEditor;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, checkbox, key and mouse source it creates, and
 * each interface method sends the event on by comparing the source with the component fields.
 */
public class ReceivedDocsDialog extends JDialog
	implements ActionListener, ItemListener, KeyListener, MouseListener
{
	/**
	 * Filter values picked through helper dialogs; each stays stored when its checkbox is cleared,
	 * and search reads it only while the box is checked. Null means nothing has been picked yet,
	 * which keeps the box from being checked.
	 */
	private Supplier2 provider;
	private Periodo emissionPeriod, loadPeriod;
	private Sucursal branch;
	/**
	 * Starts empty, so the document-type checkbox cannot be checked until the selection dialog
	 * returns at least one type.
	 */
	private Vector docTypes = new Vector();
	/**
	 * The last search result; null until the first search. Every row action reads ids from it
	 * using the table's row index, so it must match what documentsTable shows.
	 */
	private Informe results;
	
	/** Creates the dialog with its default filters */
	public ReceivedDocsDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		// Components must exist before the listener and visibility calls below touch them.
		initComponents();
		
		documentsTable.getSelectionModel().addListSelectionListener(new TotalsSelectionListener2(this));
		viewResponsesButton.setVisible(false);

		// valores por defecto:
		Fecha today = new Fecha();
		// Setting the day to 1 before going back four months makes the default load period start
		// on the first day of that month; run on any day of the sixth month, it starts on day 1 of
		// the second month.
		today.dia = 1;
		Fecha fmin = UtilFechas.sumarMeses(today, -4);
		// The end of the period is a fresh current date, not the altered one, so it keeps today's
		// day.
		loadPeriod = new Periodo(fmin, new Fecha());
		loadPeriodField.setText("" + loadPeriod);
		// Checking the box here is allowed because loadPeriod is already set; the item listener
		// would otherwise clear it.
		loadPeriodCheck.setSelected(true);
		// No search has run yet, so results is null and every row-based button starts disabled.
		updateButtonStates();
		docNumberField.requestFocus();
		
		UtilI.showWindow(this, 1020, -1);
	}
	
	/**
	 * Recomputes every action button from three inputs: whether a result exists, the current
	 * selection, and the user's permissions. Called after searches and filter changes.
	 */
	final void updateButtonStates() {
		exportButton.setEnabled( results != null );
		// getSelectedRow gives the first selected row or -1, while getSelectedRows lets single-row
		// actions tell one row apart from several.
		int idx = documentsTable.getSelectedRow();
		int[] selRows = documentsTable.getSelectedRows();

		// These actions work with any non-empty selection; register and view-observation below
		// need exactly one row, since they read a single row index.
		viewResponsesButton.setEnabled( idx != -1 );
		reverifyButton.setEnabled( idx != -1 );
		printButton.setEnabled( idx != -1 );
		registerButton.setEnabled( selRows.length == 1 );
		viewObsButton.setEnabled( selRows.length == 1 );
		editObsButton.setEnabled( idx != -1 );

		// verifico permisos
		if( ! Permiso.ok( 668 ) )
			editObsButton.setEnabled( false );
		// The permission checks come after the selection-based enabling so they can only turn a
		// button off; placed earlier, the selection lines would switch buttons back on for users
		// without the permission.
		if( ! Permiso.ok( 667 ) )
			reverifyButton.setEnabled( false );
		if( ! Permiso.ok( 1103 ) )
			printButton.setEnabled( false );
		if( ! Permiso.ok( 694 ) )
			registerButton.setEnabled( false );
	}

    private void initComponents() {
        ackGroup = new javax.swing.ButtonGroup();
        acceptGroup = new javax.swing.ButtonGroup();
        spareGroup = new javax.swing.ButtonGroup();
        rootPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        westPanel = new javax.swing.JPanel();
        optionsScroll = new javax.swing.JScrollPane();
        filterPanel = new javax.swing.JPanel();
        providerButton = new javax.swing.JButton();
        providerField = new javax.swing.JTextField();
        emissionPeriodButton = new javax.swing.JButton();
        emissionPeriodField = new javax.swing.JTextField();
        emissionPeriodCheck = new javax.swing.JCheckBox();
        providerCheck = new javax.swing.JCheckBox();
        orderLabel = new javax.swing.JLabel();
        orderCombo = new javax.swing.JComboBox();
        branchCheck = new javax.swing.JCheckBox();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        docTypesCheck = new javax.swing.JCheckBox();
        docTypesField = new javax.swing.JTextField();
        docTypesButton = new javax.swing.JButton();
        ackLabel = new javax.swing.JLabel();
        withAckRadio = new javax.swing.JRadioButton();
        withoutAckRadio = new javax.swing.JRadioButton();
        allAckRadio = new javax.swing.JRadioButton();
        acceptLabel = new javax.swing.JLabel();
        okRadio = new javax.swing.JRadioButton();
        rejectedRadio = new javax.swing.JRadioButton();
        allAcceptRadio = new javax.swing.JRadioButton();
        noteLabel = new javax.swing.JLabel();
        pendingRadio = new javax.swing.JRadioButton();
        loadPeriodCheck = new javax.swing.JCheckBox();
        loadPeriodField = new javax.swing.JTextField();
        loadPeriodButton = new javax.swing.JButton();
        docNumberCheck = new javax.swing.JCheckBox();
        docNumberField = new javax.swing.JTextField();
        docNumberLabel = new javax.swing.JLabel();
        helpButton = new javax.swing.JButton();
        verifyErrorCheck = new javax.swing.JCheckBox();
        unregisteredCheck = new javax.swing.JCheckBox();
        consultPanel = new javax.swing.JPanel();
        consultButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        documentsPanel = new javax.swing.JPanel();
        documentsScroll = new javax.swing.JScrollPane();
        documentsTable = new javax.swing.JTable();
        actionPanel = new javax.swing.JPanel();
        viewResponsesButton = new javax.swing.JButton();
        viewObsButton = new javax.swing.JButton();
        editObsButton = new javax.swing.JButton();
        reverifyButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        registerButton = new javax.swing.JButton();

        // Closing disposes the dialog rather than hiding it, so a new instance is needed each time
        // it is opened.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Documentos Tributarios Recibidos y Respuestas enviadas");
        rootPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        rootPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setMinimumSize(new java.awt.Dimension(516, 175));
        optionsPanel.setPreferredSize(new java.awt.Dimension(493, 275));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(240, 402));
        // Both tables start with empty models; search replaces their contents through
        // UtilI.fillTable.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        westPanel.setLayout(new java.awt.BorderLayout());

        optionsScroll.setBorder(null);
        optionsScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        filterPanel.setPreferredSize(new java.awt.Dimension(515, 202));
        // Absolute layout positions each filter control by fixed x, y coordinates, so moving one
        // control means changing its constraints by hand.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        providerButton.setText("...");
        providerButton.addActionListener(this);

        filterPanel.add(providerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 117, -1, -1));

        providerField.setEditable(false);
        filterPanel.add(providerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 288, -1));

        emissionPeriodButton.setText("...");
        emissionPeriodButton.addActionListener(this);

        filterPanel.add(emissionPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        emissionPeriodField.setEditable(false);
        filterPanel.add(emissionPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        emissionPeriodCheck.setText("Per\u00edodo Emisi\u00f3n");
        emissionPeriodCheck.addItemListener(this);

        filterPanel.add(emissionPeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        providerCheck.setText("Proveedor");
        providerCheck.addItemListener(this);

        filterPanel.add(providerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        // The position of each entry is what search passes as the ordering argument, so reordering
        // or inserting entries changes the ordering sent to the report service.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Orden de Carga", "Fecha Doc->Tipo Doc.->N\u00b0Doc", "Tipo Doc.->N\u00b0Doc", "Proveedor->Tipo Doc->N\u00b0Doc", "Proveedor->Fecha Doc->Tipo Doc->N\u00b0Doc" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 261, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);

        filterPanel.add(branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        branchField.setEditable(false);
        filterPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        filterPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

        docTypesCheck.setText("Tipos Doc");
        docTypesCheck.addItemListener(this);

        filterPanel.add(docTypesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        docTypesField.setEditable(false);
        filterPanel.add(docTypesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 144, 288, -1));

        docTypesButton.setText("...");
        docTypesButton.addActionListener(this);

        filterPanel.add(docTypesButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 144, -1, -1));

        ackLabel.setText("Acuse recibo 19.983");
        filterPanel.add(ackLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 202, -1, -1));

        ackGroup.add(withAckRadio);
        withAckRadio.setText("Con");
        filterPanel.add(withAckRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, -1, -1));

        ackGroup.add(withoutAckRadio);
        withoutAckRadio.setText("Sin");
        filterPanel.add(withoutAckRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 198, -1, -1));

        ackGroup.add(allAckRadio);
        allAckRadio.setSelected(true);
        allAckRadio.setText("todos");
        filterPanel.add(allAckRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 198, -1, -1));

        acceptLabel.setText("Aceptaci\u00f3n comercial");
        filterPanel.add(acceptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 230, -1, -1));

        acceptGroup.add(okRadio);
        okRadio.setText("OK");
        filterPanel.add(okRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 225, -1, -1));

        acceptGroup.add(rejectedRadio);
        rejectedRadio.setText("Rechazado");
        filterPanel.add(rejectedRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 225, -1, -1));

        acceptGroup.add(allAcceptRadio);
        allAcceptRadio.setSelected(true);
        allAcceptRadio.setText("todos");
        filterPanel.add(allAcceptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 225, -1, -1));

        noteLabel.setText("<-<- (recibo de mercader\u00edas)");
        filterPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 203, -1, -1));

        acceptGroup.add(pendingRadio);
        pendingRadio.setText("pendiente");
        filterPanel.add(pendingRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 225, -1, -1));

        loadPeriodCheck.setText("Per\u00edodo Carga");
        loadPeriodCheck.addItemListener(this);

        filterPanel.add(loadPeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        loadPeriodField.setEditable(false);
        filterPanel.add(loadPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        loadPeriodButton.setText("...");
        loadPeriodButton.addActionListener(this);

        filterPanel.add(loadPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        // The document-number filter starts checked, yet it is ignored while the field is empty.
        docNumberCheck.setSelected(true);
        docNumberCheck.setText("N\u00b0Documento");
        docNumberCheck.addItemListener(this);

        filterPanel.add(docNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        // Enter in this field fires an action event, which runs a search; the key listener adds
        // arrow-key navigation into the table.
        docNumberField.addActionListener(this);
        docNumberField.addKeyListener(this);

        filterPanel.add(docNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 171, 108, -1));

        filterPanel.add(docNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 171, -1, -1));

        helpButton.setText("?");
        helpButton.addActionListener(this);

        filterPanel.add(helpButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        verifyErrorCheck.setText("verificaci\u00f3n c/error");
        filterPanel.add(verifyErrorCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 36, -1, -1));

        unregisteredCheck.setText("no registrados");
        filterPanel.add(unregisteredCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 63, -1, -1));

        optionsScroll.setViewportView(filterPanel);

        westPanel.add(optionsScroll, java.awt.BorderLayout.CENTER);

        consultPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);

        consultPanel.add(consultButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        consultPanel.add(exportButton);

        westPanel.add(consultPanel, java.awt.BorderLayout.SOUTH);

        optionsPanel.add(westPanel, java.awt.BorderLayout.WEST);

        rootPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        documentsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Documentos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        documentsPanel.setLayout(new java.awt.BorderLayout());

        documentsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Multiple selection lets observation editing, re-verification and printing act on several
        // rows at once.
        documentsTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Double-click and Enter on the table both open the selected document.
        documentsTable.addMouseListener(this);
        documentsTable.addKeyListener(this);

        documentsScroll.setViewportView(documentsTable);

        documentsPanel.add(documentsScroll, java.awt.BorderLayout.CENTER);

        actionPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

        viewResponsesButton.setText("ver Respuestas Enviadas");
        viewResponsesButton.addActionListener(this);

        actionPanel.add(viewResponsesButton);

        viewObsButton.setText("Ver Obs");
        viewObsButton.addActionListener(this);

        actionPanel.add(viewObsButton);

        editObsButton.setText("Modif.Obs");
        editObsButton.addActionListener(this);

        actionPanel.add(editObsButton);

        reverifyButton.setText("(re)verificar en SII");
        reverifyButton.addActionListener(this);

        actionPanel.add(reverifyButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);

        actionPanel.add(printButton);

        registerButton.setText("Registrar");
        registerButton.addActionListener(this);

        actionPanel.add(registerButton);

        documentsPanel.add(actionPanel, java.awt.BorderLayout.SOUTH);

        rootPanel.add(documentsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(rootPanel, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes set above before it is shown.
        pack();
    }

    // Variables declaration
    private javax.swing.ButtonGroup acceptGroup;
    private javax.swing.JLabel acceptLabel;
    private javax.swing.JButton branchButton;
    private javax.swing.JTextField branchField;
    private javax.swing.JRadioButton allAckRadio;
    private javax.swing.JLabel ackLabel;
    private javax.swing.ButtonGroup ackGroup;
    private javax.swing.JRadioButton allAcceptRadio;
    private javax.swing.JPanel actionPanel;
    private javax.swing.JButton consultButton;

    private javax.swing.ButtonGroup spareGroup;
    private javax.swing.JPanel documentsPanel;

    private javax.swing.JButton editObsButton;
    private javax.swing.JCheckBox docNumberCheck;
    private javax.swing.JButton providerButton;
    private javax.swing.JRadioButton pendingRadio;

    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JButton docTypesButton;
    private javax.swing.JPanel consultPanel;

    private javax.swing.JComboBox orderCombo;
    private javax.swing.JLabel docNumberLabel;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JButton loadPeriodButton;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JCheckBox branchCheck;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton reverifyButton;
    private javax.swing.JCheckBox loadPeriodCheck;
    private javax.swing.JRadioButton okRadio;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JTextField docNumberField;
    private javax.swing.JTextField docTypesField;
    private javax.swing.JTextField loadPeriodField;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField providerField;
    private javax.swing.JButton emissionPeriodButton;
    private javax.swing.JTextField emissionPeriodField;
    private javax.swing.JButton printButton;
    private javax.swing.JButton viewResponsesButton;
    private javax.swing.JCheckBox providerCheck;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton viewObsButton;
    private javax.swing.JCheckBox unregisteredCheck;
    private javax.swing.JCheckBox emissionPeriodCheck;
    private javax.swing.JButton registerButton;
    private javax.swing.JCheckBox verifyErrorCheck;
    private javax.swing.JCheckBox docTypesCheck;
    private javax.swing.JRadioButton rejectedRadio;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel westPanel;
    private javax.swing.JRadioButton withAckRadio;
    private javax.swing.JRadioButton withoutAckRadio;
    private javax.swing.JScrollPane documentsScroll;
    private javax.swing.JTable documentsTable;
    // End of variables declaration

    public void actionPerformed( ActionEvent ev ) {
	    // Sources are matched by identity; an event from a component not listed here is ignored.
	    if( ev.getSource() == providerButton )
	    	providerButtonActionPerformed(ev);
		else if( ev.getSource() == emissionPeriodButton )
			emissionPeriodButtonActionPerformed(ev);
		else if( ev.getSource() == branchButton )
			branchButtonActionPerformed(ev);
		else if( ev.getSource() == docTypesButton )
			docTypesButtonActionPerformed(ev);
		else if( ev.getSource() == loadPeriodButton )
			loadPeriodButtonActionPerformed(ev);
		else if( ev.getSource() == docNumberField )
			docNumberFieldActionPerformed(ev);
		else if( ev.getSource() == helpButton )
			helpButtonActionPerformed(ev);
		else if( ev.getSource() == consultButton )
			consultButtonActionPerformed(ev);
		else if( ev.getSource() == exportButton )
			exportButtonActionPerformed(ev);
		else if( ev.getSource() == reverifyButton )
			reverifyButtonActionPerformed(ev);
		else if( ev.getSource() == this.viewResponsesButton )
			viewResponsesButtonActionPerformed(ev);
		else if( ev.getSource() == this.printButton )
			printButtonActionPerformed(ev);
		else if( ev.getSource() == this.viewObsButton )
			viewObsButtonActionPerformed(ev);
		else if( ev.getSource() == this.editObsButton )
			editObsButtonActionPerformed(ev);
		else if( ev.getSource() == this.registerButton )
			registerButtonActionPerformed(ev);
	}
	/**
	 * Each checkbox handler only undoes a check when its stored value is missing; it never clears
	 * a stored value.
	 */
	public void itemStateChanged( ItemEvent ev ) {
        if( ev.getSource() == this.emissionPeriodCheck )
        	emissionPeriodCheckItemStateChanged(ev);
        else if( ev.getSource() == this.providerCheck )
        	providerCheckItemStateChanged(ev);
        else if( ev.getSource() == this.branchCheck )
        	branchCheckItemStateChanged(ev);
        else if( ev.getSource() == this.docTypesCheck )
        	docTypesCheckItemStateChanged(ev);
        else if( ev.getSource() == this.loadPeriodCheck )
        	loadPeriodCheckItemStateChanged(ev);
        else if( ev.getSource() == this.docNumberCheck )
        	docNumberCheckItemStateChanged(ev);
	}
	/**
	 * Arrow keys are only handled while the number field has focus, and Enter only while the table
	 * has focus.
	 */
	public void keyPressed( KeyEvent ev ) {
        if( ev.getSource() == this.docNumberField )
	        docNumberFieldKeyPressed(ev);
        else if( ev.getSource() == this.documentsTable )
	        documentsTableKeyPressed(ev);
	}
	public void keyReleased( KeyEvent ev ) {}
	public void keyTyped( KeyEvent ev ) {}
	public void mouseClicked( MouseEvent ev ) {
	    if( ev.getSource() == this.documentsTable )
	    	documentsTableMouseClicked(ev);
	}
	public void mouseEntered( MouseEvent ev ) {}
	public void mouseExited( MouseEvent ev ) {}
	public void mousePressed( MouseEvent ev ) {}
	public void mouseReleased( MouseEvent ev ) {}

	// Handlers
	private void documentsTableMouseClicked(MouseEvent ev) {
	    // Single clicks only change the selection; a double click opens the document.
	    if( ev.getClickCount() != 2 )
			return;
		openSelectedDocument();
	}
	/**
	 * Opens the first selected row: reads the shipment and document ids kept as extras in results,
	 * loads the document through DataAccess, and shows it in a ReceivedDteDialog. A load error is
	 * reported and no dialog opens.
	 */
	private void openSelectedDocument() {
		int idx = documentsTable.getSelectedRow();
		if( idx == -1 )
			return;
		// The table row index is used directly as the index into results, which holds because the
		// table is filled from results in the same order.
		int idEnvio = results.getExtraInt(idx, "idEnvio");
		int idCasiDTE = results.getExtraInt(idx, "idCasiDTE");
		Invoice afdte = null;
		try {
			afdte = AppContext.DataAccess.loadReceivedDte( AppContext.Session, idCasiDTE );
		} catch( Exception ex ) { UtilI.showError(this, ex); return; }
		new ReceivedDteDialog(this, false, idEnvio, idCasiDTE, afdte);
	}

	private void exportButtonActionPerformed(ActionEvent ev) {
		try {
			// Only reachable after a search, since the export button is enabled only while results
			// is non-null.
			results.exportar(this, "Informe_ListadoDTEsRecibidos.html");
		} catch( Exception ex ) { UtilI.showError(this, ex); return; }
	}

	/**
	 * Checking the box before a supplier has been picked unchecks it at once, so search never
	 * reads provider.id from a null provider.
	 */
	private void providerCheckItemStateChanged(ItemEvent ev) {
		if( provider==null )
			providerCheck.setSelected(false);
	}
	private void emissionPeriodCheckItemStateChanged(ItemEvent ev) {
		if( emissionPeriod==null )
			emissionPeriodCheck.setSelected(false);
	}
	/**
	 * A null from the period dialog means it was cancelled, which leaves the stored period and
	 * checkbox as they were; a picked period is stored, shown and checked.
	 */
	private void emissionPeriodButtonActionPerformed(ActionEvent ev) {
		VObtPeriodo dlg = new VObtPeriodo(this, null, emissionPeriod);
		if( dlg.get()==null )
			return;
		emissionPeriod = dlg.get();
		emissionPeriodField.setText(""+emissionPeriod);
		emissionPeriodCheck.setSelected(true);
	}
	private void consultButtonActionPerformed(ActionEvent ev) {
		runSearch();
	}
	/**
	 * A user-started search also scrolls the table back to the top; refreshes after an edit call
	 * search(false) to keep the view where it was.
	 */
	private void runSearch() {
		search(true);
	}
	private void search( boolean doResize ) {
		// Pending edits in the dialog's fields are committed first so the text read below is
		// current.
		UtilI.commitEdits(this);

		// -1 for an id and null for a period or type list are what is sent when that filter is
		// off.
		int providerId = -1;
		Periodo emissionPeriod = null;
		Periodo loadPeriod = null;
		if( providerCheck.isSelected() )
			providerId = provider.id;
		if( this.emissionPeriodCheck.isSelected() )
			emissionPeriod = this.emissionPeriod;
		if( this.loadPeriodCheck.isSelected() )
			loadPeriod = this.loadPeriod;

		int branchId = -1;
		if( branchCheck.isSelected() )
			branchId = branch.id;
		Vector docTypes = null;
		if( this.docTypesCheck.isSelected() )
			docTypes = this.docTypes;

		int prov = -1;
		int cli = -1;
		long from=-1;
		// A checked box with an empty field still searches without a number; only non-empty text
		// is validated.
		if( this.docNumberCheck.isSelected() && docNumberField.getText().length() > 0 ) {
			// Text that fails the Validador.esLong check stops the search with a message and
			// returns focus to the field, leaving the previous results shown.
			if( ! Validador.esLong(docNumberField.getText(), 1L) ) {
				UtilI.showMessage(this, "Favor indicar un número de documento correcto.");
				docNumberField.requestFocus();
				return;
			}
			from = Long.parseLong(docNumberField.getText());
		}
		try {
			results = AppContext.ReportService.listReceivedDtes( AppContext.Session, orderCombo.getSelectedIndex(), providerId, emissionPeriod, loadPeriod, branchId, 
				docTypes, from, unregisteredCheck.isSelected(), true, false, withAckRadio.isSelected(), false, withoutAckRadio.isSelected(),
				okRadio.isSelected(), rejectedRadio.isSelected(), pendingRadio.isSelected(), verifyErrorCheck.isSelected() );
		} catch( Exception ex ) { UtilI.showError(this, ex); return; }
		// Columns are removed from the highest index down, so a removal never shifts a column that
		// is still waiting to be removed.
		results.eliminarColumna(16, true);
		results.eliminarColumna(15, true);
		results.eliminarColumna(14, true);
		results.eliminarColumna(11, true);
		// One width per remaining column, fourteen in all; changing the removals above means
		// changing this array too.
		int[] cols = { 7, 15, 10, 10, 8, 10, 9, 3, 18, 11, 9, 8, 8, 20 };
		UtilI.fillTable(documentsTable, cols, results, 740);
		// Rows are coloured from the verifSII extra: -1 marks the row as an error, while 0 or a
		// status in column 0 ending in "-FC" marks it as a warning. For example, a status "DOK-FC"
		// gets a warning even when verifSII is neither 0 nor -1.
		for(int i=0; i<results.size(); i++) {
			int result = results.getExtraInt(i, "verifSII");
			if( result == -1 )
				UtilI.markRowError(results, documentsTable, i, 0);
			else if( result == 0 || (""+results.get(i, 0)).endsWith("-FC") )
				UtilI.markRowWarning(results, documentsTable, i, 0);
		}
		// Scrolling back is skipped on refreshes so the user keeps their place after editing or
		// re-verifying.
		if( doResize )
			UtilI.scrollToTop(documentsScroll);
		int[] cols2 = { 60, 40 };
		// The totals table is refilled from the same result, so it always describes the current
		// listing.
		UtilI.fillTable(totalsTable, cols2, results.getInfTotales() );
		// Button states are recomputed last, after results has been replaced.
		updateButtonStates();
		docNumberField.requestFocus();
	}
	/**
	 * Cancelling the supplier dialog leaves the previous supplier in place; picking one stores it,
	 * shows its name and checks the filter.
	 */
	private void providerButtonActionPerformed(ActionEvent ev) {
		SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
		if( dlg.getSelected()==null )
			return;
		provider = (Supplier2) dlg.getSelected();
		providerField.setText(provider.name);
		this.providerCheck.setSelected(true);
	}
	/**
	 * Same guard as the supplier box: a branch must be picked before the filter can be checked.
	 */
	private void branchCheckItemStateChanged(ItemEvent ev) {
		if( branch==null )
			branchCheck.setSelected(false);
	}
	/**
	 * A cancelled branch dialog keeps the previous branch; a picked branch is stored, shown by
	 * name and checked.
	 */
	private void branchButtonActionPerformed(ActionEvent ev) {
		SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
		if( dlg.obtenerSucursal()==null )
			return;
		branch = (Sucursal) dlg.obtenerSucursal();
		branchField.setText(branch.nombre);
		branchCheck.setSelected(true);
	}
	/**
	 * Guards against both an unset and an empty type list, so search never sends an empty list as
	 * an active filter.
	 */
	private void docTypesCheckItemStateChanged(ItemEvent ev) {
		if( docTypes==null || docTypes.size()==0 )
			docTypesCheck.setSelected(false);
	}
	private void docTypesButtonActionPerformed(ActionEvent ev) {
		// The six document types offered for selection; the dialog works with positions in this
		// array, not with type codes.
		int[] rejectedList = {
			DocumentTypes.INVOICE,
			DocumentTypes.EXEMPT_INVOICE,
			DocumentTypes.CREDIT_NOTE,
			DocumentTypes.DEBIT_NOTE,
			DocumentTypes.PURCHASE_INVOICE,
			DocumentTypes.SETTLEMENT_INVOICE
		};
		// The positions of the currently chosen types become the dialog's starting selection; for
		// example, a list holding CREDIT_NOTE and DEBIT_NOTE gives positions 2 and 3.
		Vector defaultStatus = Util.indexesOf(docTypes, rejectedList);
		// With nothing chosen yet, all six positions start selected.
		if( defaultStatus.size()==0 )
			defaultStatus = Util.toVector( new int[]{0,1,2, 3,4,5} );
		VObtOpciones dlg = new VObtOpciones(this, true, "Seleccione documentos a incluir",
			DocumentTypes.namesOf(rejectedList), DocumentTypes.descriptionsOf(rejectedList), defaultStatus);
		Vector stats = dlg.getISels();
		// An empty selection from the dialog leaves docTypes, its text and its checkbox unchanged.
		if( stats.size()==0 )
			return;
		// Selected positions are mapped back to type codes from the same array, so both steps must
		// use the same list in the same order.
		docTypes = Util.selectValues(rejectedList, stats);
		docTypesField.setText(dlg.getRepS());
		docTypesCheck.setSelected(true);
		updateButtonStates();
	}
	/**
	 * Normally already set by the constructor; the guard applies if loadPeriod is ever null.
	 */
	private void loadPeriodCheckItemStateChanged(ItemEvent ev) {
		if( loadPeriod==null )
			loadPeriodCheck.setSelected(false);
	}
	/**
	 * Works like the emission period button: a cancelled dialog leaves everything unchanged.
	 */
	private void loadPeriodButtonActionPerformed(ActionEvent ev) {
		VObtPeriodo dlg = new VObtPeriodo(this, true, loadPeriod);
		if( dlg.get()==null )
			return;
		loadPeriod = dlg.get();
		loadPeriodField.setText(""+loadPeriod);
		loadPeriodCheck.setSelected(true);
	}
	private void docNumberFieldActionPerformed(ActionEvent ev) {
		runSearch();
	}
	/**
	 * Checking the box moves the cursor to the number field so a number can be typed at once.
	 */
	private void docNumberCheckItemStateChanged(ItemEvent ev) {
		if( docNumberCheck.isSelected() )
			docNumberField.requestFocus();
	}
	private void viewResponsesButtonActionPerformed(ActionEvent ev) {
	}
	/**
	 * Shows the text of the last column of the first selected row, which is the column
	 * editObsButtonActionPerformed also reads and writes.
	 */
	private void viewObsButtonActionPerformed(ActionEvent ev) {
	    int idx = documentsTable.getSelectedRow();
		String obsPrevia = ""+results.get(idx, results.getNCols()-1);
		TextEditor dlg = new TextEditor(this, true, "Observación?", obsPrevia, 2, true);
	}
	private void editObsButtonActionPerformed(ActionEvent ev) {
		// The observation is taken to be the last column of the result.
		int idxCol = results.getNCols()-1;
		int[] rows = UtilI.getSelectedRows(documentsTable);
		// The editor is pre-filled only when every selected row has the same observation, compared
		// ignoring case; for example, "ok" and "OK" keep "ok", while "ok" and "late" give an empty
		// text.
		String obs = ""+results.get(rows[0], idxCol);
		for(int i=1; i<rows.length; i++)
			if( (""+results.get(rows[i], idxCol)).compareToIgnoreCase(obs)!=0 ) {
				obs = "";
				break;
			}
		TextEditor dlg = new TextEditor(this, true, "Observación?", obs, 4, true);
    	obs = dlg.getText();
		// A null text means the editor was cancelled, so nothing is saved.
		if( obs==null )
			return;

		// The same text is written to every selected document in one call.
		Vector idsCasiDTE = getSelectedIds();
		try {
			AppContext.DataAccess.updateObservation( AppContext.Session, idsCasiDTE, obs );
		} catch( Exception ex ) { UtilI.showError(this, ex); return; }
		
		// updating table
		search(false);
		updateButtonStates();
	}
	/**
	 * Explains the verification status codes shown in the listing, including the "-FC" suffix that
	 * search marks as a warning.
	 */
	private void helpButtonActionPerformed(ActionEvent ev) {
		UtilI.showMessage(this,
			"Se verifica en cada DTE que el emisor haya enviado la misma información al SII."
		+ "\n\nSe revisa especialmente: RUT emisor, RUT receptor, Tipo Documento, Número, Fecha emisión y Monto,"
		+ "\ny el resto se comprueba validando la Firma."
		+ "\n\nLos estados de verificación posibles son los siguientes:"
		+ "\n\nDOK = Documento Recibido por el SII. Datos Coinciden con los Registrados"
		+ "\n\nTMD = Existe Nota de Debito que Modifica el Texto Documento (además de lo anterior)"
		+ "\nTMC = Existe Nota de Crédito que Modifica el Texto Documento"
		+ "\nMMD = Existe Nota de Debito que Modifica Montos Documento"
		+ "\nMMC = Existe Nota de Crédito que Modifica Montos Documento"
		+ "\nAND = Existe Nota de Debito que anula Documento"
		+ "\nANC = Existe Nota de Crédito que anula Documento"
		+ "\n\nFAU = Documento No Recibido por el SII (este estado puede ser temporal)"
		+ "\n\nDNK = Documento Recibido por el SII pero Datos NO Coinciden con los registrados"
		+ "\nFNA = Documento o Folio No Autorizado"
		+ "\nFAN = Folio Anulado"
		+ "\nEMP = Empresa No Autorizada a Emitir Documentos Tributarios Electrónicos"
		+ "\n\np = pendiente de verificar"
		+ "\n\nHay otros estados que se forman con un estado de los de más arriba (de DOK hasta ANC),"
		+ "\ny tienen el sufijo '-FC', por ejemplo, 'DOK-FC', y en estos casos"
		+ "\nlos datos principales están confirmados en el SII (RUT emisor, RUT receptor, Tipo Documento,"
		+ "\nFecha emisión y Monto), pero hay un problema con la firma (la firma del DTE recibido no es"
		+ "\nla misma del DTE enviado al SII y pueden haber más diferencias)."
		+ "\nSe recomienda:"
		+ "\n-Contar con el ejemplar recibido por el proveedor por otro medio,"
		+ "\n-Fijarse bien que el contenido del DTE mostrado en pantalla corresponda a la realidad,"
		+ "\n-O pedir anulación, y emisión de otro documento."
		+ "\n\nLos estados de mayor cuidado se muestran en rojo o amarillo en el informe(FAU hacia abajo)."
		+ "\n\nLa verificación se efectúa pronto una vez cargado el DTE."
		+ "\nSi desea volver a verificar, use el botón '(re)verificar en SII'"
			);
	}
	/**
	 * Re-verification runs as a task inside a modal progress dialog; the listing is refreshed only
	 * when the task finishes successfully.
	 */
	private void reverifyButtonActionPerformed(ActionEvent ev) {
		try {
			// The ids are taken from the current selection before the progress dialog opens.
			DteVerificationTask task = new DteVerificationTask( this, AppContext.Session, getSelectedIds() );
			VProgreso disclosureDTETask = new VProgreso( this, true, task );
			// A failed or cancelled task returns without refreshing, so the table keeps its old
			// statuses.
			boolean OK = disclosureDTETask.terminoOk();
			if( ! OK )
				return;
			// The refresh keeps the scroll position so the re-verified rows stay in view.
			search(false);
		} catch( Exception ex ) { UtilI.showError(this, ex); return; }
	}
	/**
	 * Lets the user move from the number field into the table with the arrow keys; nothing happens
	 * while there are no results.
	 */
	private void docNumberFieldKeyPressed(KeyEvent ev) {
		if( results==null || results.size()<=0 )
			return;

		// keys for moving around the table
		if( ev.getKeyCode() == KeyEvent.VK_DOWN ) {
			int idx = documentsTable.getSelectedRow();
			// With no selection, Down selects the first row; otherwise it moves one row down and
			// stops at the last row, and focus always moves to the table.
			if( idx==-1 ) {
	    		if( results.size()>0 )
					documentsTable.setRowSelectionInterval(0, 0);
			}
			else if( idx < results.size()-1 )
				documentsTable.setRowSelectionInterval(idx+1, idx+1);
			documentsTable.requestFocus();
		}
		else if( ev.getKeyCode() == KeyEvent.VK_UP ) {
			int idx = documentsTable.getSelectedRow();
			// Up only acts when a row above exists, so on the first row or with no selection focus
			// stays in the number field.
			if( idx > 0 ) {
				documentsTable.setRowSelectionInterval(idx-1, idx-1);
				documentsTable.requestFocus();
			}
		}
	}
	private void documentsTableKeyPressed(KeyEvent ev) {
	    // Enter opens the selected row, the same action as a double click.
	    if( ev.getKeyCode()==KeyEvent.VK_ENTER
	    ) {
			int idx = documentsTable.getSelectedRow();
			if( idx != -1 )
				openSelectedDocument();
			return;
	    }
	}
	/**
	 * Loads the selected received documents, then prints them with SupplierInvoicePrinter; any
	 * load error is reported and nothing is printed.
	 */
	private void printButtonActionPerformed(ActionEvent ev) {
		Vector idsCasiDTE = getSelectedIds();
		Vector dtes=null;
		try {
	    	dtes = AppContext.DataAccess.loadReceivedDtes(
			    AppContext.Session, idsCasiDTE );
		} catch( Exception ex ) { UtilI.showError(this, ex); return; }

		SupplierInvoicePrinter prn = new SupplierInvoicePrinter(this);
		// Detailed mode needs a second load of document data for the same ids before the items are
		// set.
		if( prn.detailedMode ) {
			Vector docsData = null;
			try {
				docsData = AppContext.DataAccess.loadDocumentData(
					AppContext.Session, idsCasiDTE );
			} catch( Exception ex ) { UtilI.showError(this, ex); return; }
			prn.setItemsWithDescriptions(dtes, docsData);
		} else
			prn.setItems(dtes);
		prn.printInvoice();
	}
	private void registerButtonActionPerformed(ActionEvent ev) {
		// Registration needs explicit confirmation since it marks the document as validated
		// internally.
		if( ! UtilI.confirm(this, "El documento seleccionado, se registrará oficialmente en el programa."
			+"\n\nEs decir, se dará por validado internamente. Aunque sin enviar acuse de recibo legal."
			+"\n\nDesea continuar?") )
			return;

		// Only one row can be selected here, as updateButtonStates enables this button only for a
		// single selected row.
		int idx = documentsTable.getSelectedRow();
		int idCasiDTE = results.getExtraInt(idx, "idCasiDTE");
		RegistrationResult rdte = null;
		try {
			rdte = AppContext.DataAccess.registerReceivedDte( AppContext.Session, idCasiDTE );
		} catch( Exception ex ) { UtilI.showError(this, ex); return; }
		// Statuses 1, 2 and 3 update column 1 of that row in place without a new search; 4 and 5
		// only warn about data that does not match; 0 asks the user to repeat; any other status
		// shows nothing.
		if( rdte.status==1 ) {
			UtilI.showMessage(this, "Listo.");
			String startStr = "";
			// The prefix comes from the returned period: exactly 1000000 gives "(-) ", any other
			// positive value indexes UtilFechas.meses with its last two digits, and zero or a
			// negative value gives no prefix. For example, a period of 202403 uses meses[3].
			if( rdte.period==1000000 )
				startStr = "(-) ";
			else if( rdte.period>0 )
				startStr = "("+UtilFechas.meses[rdte.period%100]+") ";
			documentsTable.getModel().setValueAt(startStr+"reg.normal", idx, 1);
			documentsTable.repaint();
		}
		else if( rdte.status==2 ) {
			UtilI.showMessage(this, "El documento ya había sido registrado vía XML. Se han enlazado los registros.");
			String startStr = "";
			if( rdte.period==1000000 )
				startStr = "(-) ";
			else if( rdte.period>0 )
				startStr = "("+UtilFechas.meses[rdte.period%100]+") ";
			documentsTable.getModel().setValueAt(startStr+"reg.normal", idx, 1);
			documentsTable.repaint();
		}
		else if( rdte.status==3 ) {
			// Status 3 writes "reg.manual ok" instead of "reg.normal" to tell a link to a manual
			// registration apart.
			UtilI.showMessage(this, "El documento ya había sido registrado MANUALMENTE. Se han enlazado los registros.");
			String startStr = "";
			if( rdte.period==1000000 )
				startStr = "(-) ";
			else if( rdte.period>0 )
				startStr = "("+UtilFechas.meses[rdte.period%100]+") ";
			documentsTable.getModel().setValueAt(startStr+"reg.manual ok", idx, 1);
			documentsTable.repaint();
		}
		else if( rdte.status==5 )
			UtilI.showWarning(this, "El documento ya había sido registrado MANUALMENTE."
				+"\nY sucede que hay datos que NO concuerdan."
				+"\n\n(se registró mal, datos importantes distintos a lo que dice el XML recibido del proveedor)");
		else if( rdte.status==4 )
			UtilI.showWarning(this, "El documento ya había sido registrado vía XML."
				+"\nY sucede que hay datos que NO concuerdan."
				+"\n\n(favor contactar a soporte. Esta situación no debería suceder)");
		else if( rdte.status==0 )
			UtilI.showWarning(this, "Ha ocurrido un error, favor repita operación desde el principio." );
	}
	// ------------ Tools --------------
	/** returns the idCasiDTE's of the selected row/s */
	private Vector getSelectedIds() {
		// Builds the id list in selection order from the idCasiDTE extra kept in results.
		Vector idsCasiDTE = new Vector();
		int[] rows = UtilI.getSelectedRows(documentsTable);
		for(int i=0; i<rows.length; i++) {
			int idx = rows[i];
			// Each table row index is used directly as the row index into results.
			idsCasiDTE.add( results.getExtraInt(idx, "idCasiDTE") );
		}
		return idsCasiDTE;
	}
}

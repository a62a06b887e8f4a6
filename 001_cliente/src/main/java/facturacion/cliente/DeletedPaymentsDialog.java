/*
 * Shows payments that have been deleted and lets the user filter, export, inspect and permanently
 * purge them. The check boxes, picker buttons and format radios feed doSearch, which asks
 * AppContext.ReportService for a report. It keeps that report in results and loads it into the
 * payments and totals tables. Row selection, through SelectionHandler3, calls onSelectionChanged,
 * which fetches the chosen payment into payment and lists its lines in the detail table. Most
 * row-based actions read the "id" extra value from results, so they only act after a successful
 * search has set it.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment2;
import facturacion.ent.PaymentLine;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Usuario2;
import reutil.UtilI;

/**
 * One instance listens to its own buttons, check boxes, text field and table, and each handler
 * routes the event by comparing its source against the component fields.
 */
public class DeletedPaymentsDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {
	/**
	 * Last supplier picked. It stays set when supplierCheck is unticked and is only read by
	 * doSearch while the box is ticked.
	 */
	private Supplier2		supplier = null;
	/**
	 * Last emission period picked. It is only applied as a filter while emissionPeriodCheck is
	 * ticked.
	 */
	private Periodo		emissionPeriod = null;
	/**
	 * Last deletion period picked. It is only applied as a filter while deletionPeriodCheck is
	 * ticked.
	 */
	private Periodo		deletionPeriod = null;
	/**
	 * Last user picked as the deleting user. doSearch sends its nick when userCheck is ticked.
	 */
	private Usuario2		userFilter = null;
	/**
	 * Report from the last successful search. It is null until then and is kept unchanged when a
	 * later search fails.
	 */
	private Informe	results = null;
	/**
	 * Payment whose lines the detail table shows. onSelectionChanged compares its id to skip a
	 * fetch when the same row is reselected.
	 */
	private Payment2		payment = null;
	
    public DeletedPaymentsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
		setup();
    }

	/**
	 * Components must exist before the selection listener is attached and before updateButtons
	 * reads them, so initComponents runs first.
	 */
	private void setup() {
		initComponents();
		// SelectionHandler3 ignores adjusting events and then calls onSelectionChanged followed by
		// updateButtons.
		paymentsTable.getSelectionModel().addListSelectionListener(new SelectionHandler3(this));
		updateButtons();
		UtilI.showWindow(this);
	}

	/**
	 * habilita  los botones
	 */
	final void updateButtons() {
		// Export has nothing to write until a search has produced results.
		exportButton.setEnabled(results != null);

		int row = paymentsTable.getSelectedRow();
		// getSelectedRow returns -1 when no row is selected, which disables deletion.
		deleteButton.setEnabled(row != -1);
	
		// Without permission code 725 the button is hidden rather than disabled. Nothing here
		// makes it visible again, so it stays hidden for the life of the dialog.
		if (!Permiso.ok(725))
			deleteButton.setVisible(false);
	}

	/**
	 * Se ejecuta cada vez que cambia la fila seleccionada
	 */
	final void onSelectionChanged() {
		int row = paymentsTable.getSelectedRow();
		
		deleteButton.setEnabled(row != -1);
	
		// With no report or no selected row, the detail table is reset to its headers only.
		if (results == null || row == -1) {
			payment = null;
			fillDetailTable();
			return;
		}

		// Entonces hay una fila seleccionada

		// si la fila seleccionada es la misma que se carg,o salir
		int session = results.getExtraInt(row, "id");
		// Selection events can repeat for the same row, and this check avoids a second service
		// call when that payment is already loaded.
		if (payment != null && payment.id == session)
			return;

		// Si la fila seleccionada no es la misma, obtener datos y llenar tabla 
		
		// obtener los datos de la fila seleccionada
		try {
			// If this call throws, the error is shown and payment and the detail table keep their
			// previous contents.
			payment = AppContext.CatalogService.getDeletedPayment(AppContext.Session, session);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		fillDetailTable();
	}

	/**
	 * fillDetailTable: carga los datos en la tabla de detalles
	 */
	private void fillDetailTable() {
		final String cols[] = { "Doc.", "Número", "Fecha emisión", "Monto", "Pago" };
		// Five equal widths, one for each entry in cols.
		final int widths[] = { 20,20,20,20,20 };
		Informe data = new Informe(cols);
		// Indexes 1, 3 and 4 are the Número, Monto and Pago columns, which get numeric formatting.
		int numerics[] = { 1, 3, 4 };
		data.formatearCifras(numerics);

		// Calling fillTable with the empty report still replaces whatever rows the table held
		// before.
		if (payment == null) {
			UtilI.fillTable(detailTable, widths, data);
			return;
		}
		
		// llenar ReportData con datos de factura
		for (int i = 0; i < payment.lines.size(); ++i) {
			PaymentLine line = (PaymentLine) payment.lines.get(i);
			data.agregarComoFila(new Object [] { 
				DocumentTypes.getShortName(line.documentType), 
				Long.valueOf(line.number),
				line.issueDate, 
				line.amount,			// amount
				line.paidAmount
			});
		}
		// cargar la tabla
		UtilI.fillTable(detailTable, widths, data);
	}

	/**
	 * Builds the layout, with the filter controls placed at fixed coordinates in an AbsoluteLayout
	 * on the options panel. This dialog instance is registered as the listener on every
	 * interactive control.
	 */
	private void initComponents() {
        formatGroup = new ButtonGroup();
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filterPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        emissionPeriodButton = new JButton();
        emissionPeriodField = new JTextField();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        supplierCheck = new JCheckBox();
        emissionPeriodCheck = new JCheckBox();
        userField = new JTextField();
        userButton = new JButton();
        docNumberCheck = new JCheckBox();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        deletionPeriodCheck = new JCheckBox();
        deletionPeriodField = new JTextField();
        deletionPeriodButton = new JButton();
        docNumberField = new JTextField();
        userCheck = new JCheckBox();
        formatLabel = new JLabel();
        shortRadio = new JRadioButton();
        longRadio = new JRadioButton();
        noteButton = new JButton();
        eliminatedPanel = new JPanel();
        listScroll = new JScrollPane();
        paymentsTable = new JTable();
        actionPanel = new JPanel();
        deleteButton = new JButton();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        // Closing releases the dialog instead of only hiding it.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Listado de Pagos Emitidos Eliminados");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 235));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        // Filter rows sit at fixed y positions, for example 36 for emission period and 63 for
        // deletion period, with the field column starting at x 135.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        filterPanel.add(supplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        // The supplier, period and user fields are display-only and are filled by the "..." picker
        // buttons.
        supplierField.setEditable(false);
        filterPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        emissionPeriodButton.setText("...");
        emissionPeriodButton.addActionListener(this);
        filterPanel.add(emissionPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        emissionPeriodField.setEditable(false);
        filterPanel.add(emissionPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

        // The index of the chosen entry (0, 1 or 2) is what doSearch sends as the sort order.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Fecha elim.->Hora elim.", "ID Pago", "Monto" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);
        filterPanel.add(supplierCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        emissionPeriodCheck.setText("Período Emisión");
        emissionPeriodCheck.addItemListener(this);
        filterPanel.add(emissionPeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        userField.setEditable(false);
        filterPanel.add(userField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 171, -1));

        userButton.setText("...");
        userButton.addActionListener(this);
        filterPanel.add(userButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 144, -1, -1));

        // The document number filter starts ticked, so any number typed in the field is applied
        // without further steps.
        docNumberCheck.setSelected(true);
        docNumberCheck.setText("N°Documento");
        docNumberCheck.addItemListener(this);
        filterPanel.add(docNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 207, 27));

        deletionPeriodCheck.setText("Período Eliminación");
        deletionPeriodCheck.addItemListener(this);
        filterPanel.add(deletionPeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        deletionPeriodField.setEditable(false);
        filterPanel.add(deletionPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        deletionPeriodButton.setText("...");
        deletionPeriodButton.addActionListener(this);
        filterPanel.add(deletionPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        // Pressing Enter in the number field runs the search through onSearchEntered.
        docNumberField.addActionListener(this);
        filterPanel.add(docNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 81, -1));

        userCheck.setText("Usuario eliminador");
        userCheck.addItemListener(this);
        filterPanel.add(userCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        formatLabel.setText("formato:");
        filterPanel.add(formatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 184, -1, -1));

        // Both radios share one group, and the short format is the default report layout.
        formatGroup.add(shortRadio);
        shortRadio.setSelected(true);
        shortRadio.setText("corto");
        filterPanel.add(shortRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 180, -1, -1));

        formatGroup.add(longRadio);
        longRadio.setText("largo");
        filterPanel.add(longRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 180, -1, -1));

        noteButton.setText("*");
        noteButton.addActionListener(this);
        filterPanel.add(noteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 144, -1, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        eliminatedPanel.setBorder(BorderFactory.createTitledBorder(null, "Pagos Eliminados", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        eliminatedPanel.setLayout(new java.awt.BorderLayout());

        paymentsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key release and click events on the table drive button state and the double-click detail
        // view.
        paymentsTable.addKeyListener(this);
        paymentsTable.addMouseListener(this);
        listScroll.setViewportView(paymentsTable);

        eliminatedPanel.add(listScroll, BorderLayout.CENTER);

        actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        actionPanel.add(deleteButton);

        eliminatedPanel.add(actionPanel, BorderLayout.SOUTH);

        mainPanel.add(eliminatedPanel, BorderLayout.CENTER);

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles del Pago seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        detailPanel.setAlignmentX(0.0F);
        detailPanel.setAlignmentY(0.0F);
        detailPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 155));
        detailPanel.setMinimumSize(new java.awt.Dimension(35, 155));
        detailPanel.setPreferredSize(new java.awt.Dimension(464, 105));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        mainPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // The preferred sizes set above determine the packed size of the dialog.
        pack();
    }

    /**
     * Identity comparison against each component picks the handler, so a new control needs both a
     * listener registration and a branch here.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == supplierButton)
            pickSupplier(event);
        else if (event.getSource() == emissionPeriodButton)
            pickEmissionPeriod(event);
        else if (event.getSource() == userButton)
            pickUser(event);
        else if (event.getSource() == queryButton)
            onSearchClicked(event);
        else if (event.getSource() == exportButton)
            exportReport(event);
        else if (event.getSource() == deletionPeriodButton)
            pickDeletionPeriod(event);
        else if (event.getSource() == docNumberField)
            onSearchEntered(event);
        else if (event.getSource() == noteButton)
            showNote(event);
        else if (event.getSource() == deleteButton)
            deleteSelected(event);
    }

    /**
     * This fires on both ticking and unticking. The toggle handlers only act to force a box off
     * when its value was never picked.
     */
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == supplierCheck)
            onSupplierToggled(event);
        else if (event.getSource() == emissionPeriodCheck)
            onEmissionToggled(event);
        else if (event.getSource() == docNumberCheck)
            onDocNumberToggled(event);
        else if (event.getSource() == deletionPeriodCheck)
            onDeletionToggled(event);
        else if (event.getSource() == userCheck)
            onUserToggled(event);
    }

    public void keyPressed(KeyEvent event) {
    }

    /**
     * Arrow-key moves in the table refresh the button states.
     */
    public void keyReleased(KeyEvent event) {
        if (event.getSource() == paymentsTable)
            onKeyReleasedTable(event);
    }

    public void keyTyped(KeyEvent event) {
    }

    /**
     * Only clicks on the payments table are handled, and openDetailOnDoubleClick filters for
     * double clicks.
     */
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == paymentsTable)
            openDetailOnDoubleClick(event);
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Ticking the box moves focus into the number field so the number can be typed at once.
     */
    private void onDocNumberToggled(ItemEvent event) {//GEN-FIRST:event_docNumberCheckItemStateChanged
        if (docNumberCheck.isSelected())
            docNumberField.requestFocus();
    }//GEN-LAST:event_docNumberCheckItemStateChanged

    private void pickUser(ActionEvent event) {//GEN-FIRST:event_userButtonActionPerformed
        // select user
        UsuarioSelectionDialog d = new UsuarioSelectionDialog(this, true);
        // A null selection means the picker was dismissed, and the previous user filter stays in
        // place.
        if (d.getSelectedUser() == null)
            return;
			
        // userFilter is set before the box is ticked because ticking calls onUserToggled, which
        // would untick it while userFilter is still null.
        userFilter = d.getSelectedUser();

        // set fields and ids
        userField.setText(userFilter.nombre);
        userCheck.setSelected(true);
    }//GEN-LAST:event_userButtonActionPerformed

    private void openDetailOnDoubleClick(MouseEvent event) {//GEN-FIRST:event_paymentsTableMouseClicked
     	// Single clicks and clicks before any search are ignored.
     	if (event.getClickCount() != 2 || results == null)
    		return;
    	
    	// if there is no selected row, do nothing
    	int selectedRow = paymentsTable.getSelectedRow();
    	if (selectedRow == -1) 
    		return;
    	
    	// get row id; show dialog on double-click
    	int paymentId = results.getExtraInt(selectedRow, "id");
    	// Opens the payment detail window for the row's id, passing false as its second argument.
    	new PagoProveedorDialog(this, false, paymentId);
    }//GEN-LAST:event_paymentsTableMouseClicked

    private void onKeyReleasedTable(KeyEvent event) {//GEN-FIRST:event_paymentsTableKeyReleased
    	updateButtons();
     }//GEN-LAST:event_paymentsTableKeyReleased

    /**
     * results is non-null here because updateButtons only enables this button once a search has
     * produced a report.
     */
    private void exportReport(ActionEvent event) {//GEN-FIRST:event_exportButtonActionPerformed
        String fileName = "Informe_ListadoPagosCEliminados.html";
        try {
			// The report is written under a fixed file name, and any failure is shown in an error
			// dialog.
			results.exportar(this, fileName);
		} catch (Exception e) {
			UtilI.showError(this, e);
		}
    }//GEN-LAST:event_exportButtonActionPerformed

    private void onSupplierToggled(ItemEvent event) {//GEN-FIRST:event_supplierCheckItemStateChanged
    	// Ticking the box without a picked supplier is undone at once, so a ticked box always
    	// means supplier is set. doSearch relies on this.
    	if (supplier == null) 
    		supplierCheck.setSelected(false);
    }//GEN-LAST:event_supplierCheckItemStateChanged

    private void onEmissionToggled(ItemEvent event) {//GEN-FIRST:event_emissionPeriodCheckItemStateChanged
    	// Keeps the box ticked only when a period has been picked.
    	if (emissionPeriod == null) 
    		emissionPeriodCheck.setSelected(false);
    }//GEN-LAST:event_emissionPeriodCheckItemStateChanged

    private void pickEmissionPeriod(ActionEvent event) {//GEN-FIRST:event_emissionPeriodButtonActionPerformed
    	// The picker opens with the current period as its starting value.
    	VObtPeriodo p = new VObtPeriodo(this, null, emissionPeriod);
    	if (p.get() == null)
    		return;
    	
    	// The period is stored before the box is ticked so that onEmissionToggled keeps the tick.
    	emissionPeriod = p.get();					// get period
    	emissionPeriodField.setText("" + emissionPeriod);		// update textfield
    	emissionPeriodCheck.setSelected(true);			// select checkbox
    }//GEN-LAST:event_emissionPeriodButtonActionPerformed

    private void onSearchClicked(ActionEvent event) {//GEN-FIRST:event_queryButtonActionPerformed
    	// realizar consulta
    	doSearch();
    }//GEN-LAST:event_queryButtonActionPerformed

    /**
     * Gathers the ticked criteria, queries the report service, and refills the payments and totals
     * tables. Any failure shows an error and leaves the previous report in place.
     */
    private void doSearch() {
        // Pending edits in the dialog are committed first so the criteria read below reflect what
        // is on screen.
        UtilI.commitEdits(this);
		
    	// declarar vairbales de criterio
    	int supplierId = -1;
    	// The criteria start as -1 or null and keep those values whenever the matching box is
    	// unticked.
    	Periodo emissionPeriodFilter = null;
    	Periodo deletionPeriodFilter = null;
    	int documentNumber = -1;
    	String authorId = null;
		
        // set values in search variables
        if (supplierCheck.isSelected())
            supplierId = supplier.id;
		
        if (emissionPeriodCheck.isSelected())
            emissionPeriodFilter = emissionPeriod;
		
        if (deletionPeriodCheck.isSelected())
            deletionPeriodFilter = deletionPeriod;
		
        // An empty field means no number filter, even while the box is ticked.
        if (docNumberCheck.isSelected() && docNumberField.getText().length() != 0) {
            // An invalid number stops the search before the service is called, keeping the old
            // results on screen.
            if (!Validador.esInt(docNumberField.getText(), 1)) {
                UtilI.showWarning(this, "Ingrese un N° Documento válido");
                docNumberField.requestFocus();
                return;
            }
            // The text has passed Validador.esInt, so it is parsed as a plain int.
            documentNumber = Integer.parseInt(docNumberField.getText());
        }
		
        if (userCheck.isSelected())
            authorId = userFilter.nick;
		
        try {
			// The arguments are positional. The sort index and the filters sit between fixed -1,
			// null and false values, and shortRadio.isSelected() selects the short report layout.
			results = AppContext.ReportService.listDeletedPayments(AppContext.Session, 
                orderCombo.getSelectedIndex(), 
                -1, 
                supplierId,
                emissionPeriodFilter,
				-1, 
                null,
				documentNumber, 
                false, 
                false, 
                false, 
                false, 
                shortRadio.isSelected(),
				deletionPeriodFilter,
				authorId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
        // load payments list table
		if (shortRadio.isSelected()) {
	        // Ten widths for the short layout's columns.
	        int columnWidths[] = { 13, 7, 10, 5, 4, 19, 5, 10, 19, 8 };
	        UtilI.fillTable(paymentsTable, columnWidths, results);
		}
		else {
	        // The long layout adds four more columns, so there are fourteen widths plus an extra
	        // 740 argument to fillTable.
	        int columnWidths[] = { 13, 7, 10, 5, 4, 19, 5, 10, 19, 8, 10, 11, 13, 23 };
	        UtilI.fillTable(paymentsTable, columnWidths, results, 740);
		}

        // move to last row
        listScroll.getViewport().setViewPosition(new Point(0, 1000000));
			
		// load totals table
        int totalsColumnWidths[] = { 60, 40 };
		// Totals come from the same report and go into a two-column table.
		UtilI.fillTable(totalsTable, totalsColumnWidths, results.getInfTotales());
		
        // Export becomes available now that results is set, and delete follows the current
        // selection.
        updateButtons();
    }

    private void pickSupplier(ActionEvent event) {//GEN-FIRST:event_supplierButtonActionPerformed
        // select supplier
        SupplierSelectDialog a = new SupplierSelectDialog(this, true);
        // A null selection means the picker was dismissed, and the previous supplier is kept.
        if (a.getSelected() == null)
            return;
			
        // Assigned before ticking the box so that onSupplierToggled does not untick it.
        supplier = (Supplier2)a.getSelected();

        // set fields and ids
        supplierField.setText(supplier.name);
        supplierCheck.setSelected(true);
    }//GEN-LAST:event_supplierButtonActionPerformed

    private void onDeletionToggled(ItemEvent event) {//GEN-FIRST:event_deletionPeriodCheckItemStateChanged
        // If period is not defined any more, deselect checkbox
        if (deletionPeriod == null) 
            deletionPeriodCheck.setSelected(false);
    }//GEN-LAST:event_deletionPeriodCheckItemStateChanged

    private void pickDeletionPeriod(ActionEvent event) {//GEN-FIRST:event_deletionPeriodButtonActionPerformed
        // Select period
        VObtPeriodo p = new VObtPeriodo(this, null, deletionPeriod);
        if (p.get() == null)
            return;
			
        // get period and enable checkbox
        deletionPeriod = p.get();						// get period
        // The field shows the period's string form.
        deletionPeriodField.setText("" + deletionPeriod);	// update textfield
        deletionPeriodCheck.setSelected(true);				// select checkbox
    }//GEN-LAST:event_deletionPeriodButtonActionPerformed

    private void onSearchEntered(ActionEvent event) {//GEN-FIRST:event_docNumberFieldActionPerformed
    	// realizar consulta
    	doSearch();
    }//GEN-LAST:event_docNumberFieldActionPerformed

    private void onUserToggled(ItemEvent event) {//GEN-FIRST:event_userCheckItemStateChanged
        // If user is not defined any more, deselect checkbox
        if (userFilter == null) 
            userCheck.setSelected(false);
    }//GEN-LAST:event_userCheckItemStateChanged

    private void showNote(ActionEvent event) {//GEN-FIRST:event_noteButtonActionPerformed
        UtilI.showMessage(this, "Note que parte de la información relacionada se conserva tal y como se encontraba al momento de eliminar el pago,\n" +
            "y puede que no coincida con información actual, que puede haberse cambiado o corregido.\n\n" +
            "Esto incluye los datos de facturas y notas de crédito relacionadas.\n\n" +
            "Además, tanto un Pago como un Gasto se pueden borrar y crear otro con la misma ID.");
    }//GEN-LAST:event_noteButtonActionPerformed

    /**
     * Purges every selected row, not just the first, after a confirmation. It then searches again
     * with the current filters so the purged rows disappear from the list.
     */
    private void deleteSelected(ActionEvent event) {//GEN-FIRST:event_deleteButtonActionPerformed
        // obtener ids a borrar
    	Vector c = selectedIds();
        
        // Declining the confirmation leaves everything unchanged. The ids collected above are
        // simply discarded.
        if (!UtilI.confirm(this, "Está SEGURO de eliminar definitivamente todos los registros seleccionados?")) 
            return;
        
        // ejecutar comando
        try {
        	// A failure shows the error and skips the new search, so the list still shows the rows
        	// it held before.
        	AppContext.CatalogService.purgeDeletedPayments(AppContext.Session, c);
        } catch (Exception e) {
        	UtilI.showError(this, e);
        	return;
        }

        // realizar la búsqueda nuevamente para visualizar cambios
        doSearch();
    }//GEN-LAST:event_deleteButtonActionPerformed

    /**
     * Collects the "id" extra value of each selected row in selection order. For example, with
     * rows 0 and 3 selected the vector holds the ids of those two report rows as Integer objects.
     */
    private Vector selectedIds() {
    	Vector c = new Vector();

    	// add ids on selected rows
        int[] rows = paymentsTable.getSelectedRows();
        for (int i = 0; i < rows.length; ++i) {
        	int row = rows[i];
        	int paymentId = results.getExtraInt(row, "id");
        	c.add(paymentId);
        }
        return c;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup formatGroup;
    private JButton noteButton;
    private JButton queryButton;
    private JButton deleteButton;
    private JButton exportButton;
    private JButton deletionPeriodButton;
    private JButton emissionPeriodButton;
    private JButton supplierButton;
    private JButton userButton;
    /**
     * Holds the sort options. Only its selected index is read.
     */
    private JComboBox orderCombo;
    private JCheckBox docNumberCheck;
    private JCheckBox deletionPeriodCheck;
    private JCheckBox emissionPeriodCheck;
    private JCheckBox supplierCheck;
    private JCheckBox userCheck;
    private JLabel formatLabel;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel eliminatedPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JPanel detailPanel;
    private JPanel actionPanel;
    private JScrollPane totalsScroll;
    private JScrollPane detailScroll;
    /**
     * Shared with doSearch, which reads it both for the query and to choose the column widths.
     */
    private JRadioButton shortRadio;
    private JRadioButton longRadio;
    private JScrollPane listScroll;
    private JTable detailTable;
    /**
     * Lists the report rows. Its selection drives the detail table and the delete button.
     */
    private JTable paymentsTable;
    private JTable totalsTable;
    /**
     * Typed number used as the document number filter, which is also the field where pressing
     * Enter runs the search.
     */
    private JTextField docNumberField;
    private JTextField deletionPeriodField;
    private JTextField emissionPeriodField;
    private JTextField supplierField;
    private JTextField userField;
    // End of variables declaration//GEN-END:variables
}

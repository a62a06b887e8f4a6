/*
 * Shows the sales-document options read from the catalog service, lets the user switch to editing,
 * then validates and sends them back or discards them. The constructor builds the widgets, hooks
 * the table selection listener and calls loadSettings, which fills the widgets and the per-row
 * time table and enters viewing state 2. Modificar sets state 4, Guardar saves and returns to 2,
 * and Cancelar reloads everything from the service. All enabling and editability is derived in
 * updateButtons from state and table selection, so it must run after every state change. The
 * time-edit actions and saveSettings share lineItems, and refreshTable redraws it after each
 * change.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JFrame;

import reutil.UtilI;

public class SalesDocOptionsDialog extends JDialog implements ActionListener,ItemListener {

	// 2 = viewing saved settings, 4 = editing
	private int state;
	/**
	 * Rows loaded from "infConfFecha": column 1 holds each row's time (or null), and the extra int
	 * "idSucursal" identifies the row for saving; assignTimes and removeTimes edit column 1 in
	 * place.
	 */
	private reutil.Informe lineItems;

	/**
	 * initComponents must run before the listener is attached, because it creates the table; if
	 * loading fails the dialog is disposed without ever being shown.
	 */
	public SalesDocOptionsDialog(JFrame frame, boolean modal) {
		super(frame, modal);
		state = 1;
		initComponents();
		table.getSelectionModel().addListSelectionListener(new TableSelectionListener9(this));
		if (!loadSettings()) {
			dispose();
			return;
		}
		UtilI.showWindow(this);
	}

	/**
	 * Every value is read inside the try, so a failure leaves the widgets untouched and returns
	 * false for the caller to dispose. Integer flags mean on only when equal to 1. A zero minimum
	 * margin means no minimum: 0 clears the checkbox and leaves the field as it was, while 15.5
	 * checks it and shows 15.5. cancelEdit calls this again to discard edits, which also resets
	 * state to 2.
	 */
	private boolean loadSettings() {
		int ulp,subdinBoton,vendInEsReg,colCod;
		BigDecimal minMarg;
		try {
			reutil.Valores ci=facturacion.app.AppContext.CatalogService.getSalesDocOptions(facturacion.app.AppContext.Session);
			ulp=ci.getInt("usarUltimoPrecio");
			minMarg=ci.getBigDecimal("minimoMargenVentas");
			subdinBoton=ci.getInt("subdividirBotonDescuento");
			vendInEsReg=ci.getInt("vendedorEsQuienRegistra");
			colCod=ci.getInt("colCodigoEnPantalla");
			lineItems=ci.getInf("infConfFecha");
			facturacion.app.Catalogs.completeTable(facturacion.app.AppContext.Session, lineItems);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}
		useLastPriceCheck.setSelected(ulp==1);
		showCodeColumn.setSelected(colCod==1);
		// compareTo instead of equals, so a zero with a different scale, such as 0.00, still
		// counts as no minimum.
		if (minMarg.compareTo(BigDecimal.ZERO)!=0) {
			minMarginCheck.setSelected(true);
			UtilI.setDecimal(marginField, minMarg, true);
		} else {
			minMarginCheck.setSelected(false);
		}
		splitDiscountCheck.setSelected(subdinBoton==1);
		if (vendInEsReg==1) {
			registeringUserRadio.setSelected(true);
		} else {
			assignedToClientRadio.setSelected(true);
		}
		refreshTable();
		state = 2;
		updateButtons();
		return true;
	}

	private void refreshTable() {
		// One width per displayed column, passed on to fillTable.
		int widths[]={78,22};
		UtilI.fillTable(table, widths, lineItems);
	}

	/**
	 * Package-private so TableSelectionListener9 can call it. Option controls and Guardar/Cancelar
	 * work only in state 4, and Modificar only in state 2. The time buttons also need a selected
	 * row, so in state 4 with no selection both stay disabled.
	 */
	final void updateButtons() {
		useLastPriceCheck.setEnabled(state == 4);
		minMarginCheck.setEnabled(state == 4);
		// Uses setEditable rather than setEnabled, and also requires the checkbox, so unchecking
		// the minimum locks the field even while editing.
		marginField.setEditable(state == 4 && minMarginCheck.isSelected());
		splitDiscountCheck.setEnabled(state == 4);
		assignedToClientRadio.setEnabled(state == 4);
		registeringUserRadio.setEnabled(state == 4);
		showCodeColumn.setEnabled(state == 4);
		int row = table.getSelectedRow();
		assignTimeButton.setEnabled(state == 4 && row != -1);
		removeTimeButton.setEnabled(state == 4 && row != -1);
		modifyButton.setEnabled(state == 2 );
		saveButton.setEnabled(state == 4 );
		cancelButton.setEnabled(state == 4);
	}

	/**
	 * Builds three tabs (options, seller choice, date-confirmation times) and a bottom button row,
	 * all placed with absolute coordinates. Every button reports to this dialog's actionPerformed,
	 * and minMarginCheck is the only item listener.
	 */
	private void initComponents() {
		sellerGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		tabbedPane = new javax.swing.JTabbedPane();
		optionsPanel = new javax.swing.JPanel();
		useLastPriceCheck = new javax.swing.JCheckBox();
		minMarginCheck = new javax.swing.JCheckBox();
		marginField = new javax.swing.JTextField();
		percentLabel = new javax.swing.JLabel();
		splitDiscountCheck = new javax.swing.JCheckBox();
		showCodeColumn = new javax.swing.JCheckBox();
		documentTypesLabel = new javax.swing.JLabel();
		sellerPanel = new javax.swing.JPanel();
		sellerLabel = new javax.swing.JLabel();
		assignedToClientRadio = new javax.swing.JRadioButton();
		registeringUserRadio = new javax.swing.JRadioButton();
		noteLabel1 = new javax.swing.JLabel();
		noteLabel2 = new javax.swing.JLabel();
		confirmationPanel = new javax.swing.JPanel();
		timeLabel1 = new javax.swing.JLabel();
		timeLabel2 = new javax.swing.JLabel();
		tablePanel = new javax.swing.JPanel();
		scrollPane = new javax.swing.JScrollPane();
		table = new javax.swing.JTable();
		timeButtonPanel = new javax.swing.JPanel();
		removeTimeButton = new javax.swing.JButton();
		assignTimeButton = new javax.swing.JButton();
		buttonPanel = new javax.swing.JPanel();
		modifyButton = new javax.swing.JButton();
		saveButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Opciones sobre Documentos de Venta");
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		optionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		useLastPriceCheck.setText("Al agregar ítems, priorizar último precio dado al cliente.");
		optionsPanel.add(useLastPriceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 45, -1, -1));

		minMarginCheck.setText("Exigir un mínimo margen de venta : (por producto)");
                minMarginCheck.addItemListener(this);
		optionsPanel.add(minMarginCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 72, -1, -1));

		marginField.setHorizontalAlignment(4);
		optionsPanel.add(marginField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 108, 54, -1));

		percentLabel.setText("%");
		optionsPanel.add(percentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 108, -1, -1));

		splitDiscountCheck.setText("Subdividir botón de descuento en % y $");
		optionsPanel.add(splitDiscountCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 135, -1, -1));

		showCodeColumn.setText("Mostrar Columna Código en Detalles en Pantalla");
		optionsPanel.add(showCodeColumn, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 162, -1, -1));

		documentTypesLabel.setText("(facturas, boletas, notas de venta, n.crédito y débito)");
		optionsPanel.add(documentTypesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 189, -1, -1));

		tabbedPane.addTab("Opciones", optionsPanel);

		sellerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		sellerLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
		sellerLabel.setText("Que vendedor asignar a una venta (por defecto):");
		sellerPanel.add(sellerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, -1, -1));

		sellerGroup.add(assignedToClientRadio);
		assignedToClientRadio.setText("el asignado al cliente en la ficha del cliente");
		sellerPanel.add(assignedToClientRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 72, -1, -1));

		sellerGroup.add(registeringUserRadio);
		registeringUserRadio.setText("el usuario que registra (si es que figura como vendedor)");
		sellerPanel.add(registeringUserRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 99, -1, -1));

		noteLabel1.setText("Nótese que cuando un usuario registra un cliente nuevo,");
		sellerPanel.add(noteLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

		noteLabel2.setText("éste se asigna a él (sólo si está registrado como vendedor)");
		sellerPanel.add(noteLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 162, -1, -1));

		tabbedPane.addTab("Vendedor", sellerPanel);

		confirmationPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		timeLabel1.setText("Se puede indicar que a partir de cierta hora, se pida confirmar");
		confirmationPanel.add(timeLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

		timeLabel2.setText("la fecha de emisión al emitir facturas y otros doc.tributarios.");
		confirmationPanel.add(timeLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

		tablePanel.setLayout(new java.awt.BorderLayout());

		// This four-column placeholder model is replaced as soon as refreshTable fills the table
		// from lineItems.
		table.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null}
			},
			new String [] {
				"Title 1", "Title 2", "Title 3", "Title 4"
			}
		));
		scrollPane.setViewportView(table);

		tablePanel.add(scrollPane, java.awt.BorderLayout.CENTER);

		timeButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

		removeTimeButton.setText("Quitar Hora");
		removeTimeButton.addActionListener(this);
		timeButtonPanel.add(removeTimeButton);

		assignTimeButton.setText("Asignar Hora..");
		assignTimeButton.addActionListener(this);
		timeButtonPanel.add(assignTimeButton);

		tablePanel.add(timeButtonPanel, java.awt.BorderLayout.SOUTH);

		confirmationPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, 342, 189));

		tabbedPane.addTab("Confirmación Fecha", confirmationPanel);

		mainPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 396, 288));

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 1));

		modifyButton.setText("Modificar");
		modifyButton.addActionListener(this);
		buttonPanel.add(modifyButton);

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 306, 396, 36));

		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 396, -1));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource()==removeTimeButton) {
			removeTimes(ev);
		} else if (ev.getSource()==assignTimeButton) {
			assignTimes(ev);
		} else if (ev.getSource()==modifyButton) {
			startEditing(ev);
		} else if (ev.getSource()==saveButton) {
			saveSettings(ev);
		} else if (ev.getSource()==cancelButton) {
			cancelEdit(ev);
		}
	}

        @Override
        public void itemStateChanged(ItemEvent ev) {
            if (ev.getSource()==minMarginCheck) {
                onMinMarginToggle(ev);
            }
        }

	/**
	 * Reloading replaces lineItems and every widget value, which throws away unsaved time edits
	 * too; if the reload fails the dialog is closed.
	 */
	private void cancelEdit(ActionEvent ev) {
		if (!loadSettings()) {
			setVisible(false);
			dispose();
			return;
		}
	}

	/**
	 * Edits are committed before any widget is read. An unchecked minimum is sent as zero,
	 * matching loadSettings' reading of zero as none. Any validation or service failure returns
	 * early with state still 4, so the user can correct the input and retry.
	 */
	private void saveSettings(ActionEvent ev) {
		UtilI.commitEdits(this);
		int useLastPrice=0;
		if (useLastPriceCheck.isSelected()) useLastPrice=1;
		BigDecimal minMarg=BigDecimal.ZERO;
		if (minMarginCheck.isSelected()) {
			// The format check is delegated to Validador.esBD; the upper bound is checked
			// separately below, so 100 is rejected and 99.99 passes.
			if (!reutil.Validador.esBD(marginField.getText(), 0L, false, 2)) {
				UtilI.showMessage(this,"Ingrese un margen válido. Máximo 2 decimales. Mayor a 0 y menor que 100.");
				return;
			}
			minMarg=UtilI.getDecimal(marginField);
			if (minMarg.compareTo(new BigDecimal(100))>=0) {
				UtilI.showMessage(this,"Ingrese un margen válido. Máximo 2 decimales. Mayor a 0 y menor que 100.");
				return;
			}
		}
		int splitDiscount=0;
		if (splitDiscountCheck.isSelected()) splitDiscount=1;
		int sellToUsers=0;
		// Sent as 1 only for the registering-user choice, mirroring how loadSettings maps 1 back
		// to that radio button.
		if (registeringUserRadio.isSelected()) sellToUsers=1;
		int showColCod=0;
		if (showCodeColumn.isSelected()) showColCod=1;
		// One BranchTime per row in table order, including rows whose time was removed (null).
		java.util.Vector data=new java.util.Vector();
		for (int i=0; i<lineItems.size(); i++) {
			data.add(new reutil.BranchTime(lineItems.getExtraInt(i, "idSucursal"), lineItems.getHora(i,1)));
		}
                try {
			facturacion.app.AppContext.CatalogService.saveSettings(facturacion.app.AppContext.Session, useLastPrice, minMarg, splitDiscount, sellToUsers, showColCod, data);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// The dialog returns to viewing only after the service call succeeds.
		state = 2;
		updateButtons();
	}

	private void startEditing(ActionEvent ev) {
		state = 4;
		updateButtons();
	}

	/**
	 * Runs on both check and uncheck; updateButtons toggles the field's editability, and focus
	 * moves to it only when the minimum is turned on.
	 */
	private void onMinMarginToggle(ItemEvent ev) {
            updateButtons();
            if (minMarginCheck.isSelected()) {
                marginField.requestFocus();
            }
	}

        /**
         * Clears column 1 of each selected row; with no selection nothing changes, though the
         * table is still redrawn.
         */
        private void removeTimes(ActionEvent ev) {
		int rows[]=UtilI.getSelectedRows(table);
		for (int i=0; i<rows.length; i++) {
			int row=rows[i];
			lineItems.set(row, 1, null);
		}
		refreshTable();
	}

	/**
	 * The picker is constructed modal; a null time ends the action with no change. Otherwise the
	 * same time goes into column 1 of every selected row.
	 */
	private void assignTimes(ActionEvent ev) {
		reutil.TimePicker dialog=new reutil.TimePicker(this, true);
		if (dialog.getTime()==null) return;
		reutil.Hora time=dialog.getTime();
		int rows[]=UtilI.getSelectedRows(table);
		for (int i=0; i<rows.length; i++) {
			int row=rows[i];
			lineItems.set(row,1,time);
		}
		refreshTable();
	}

	private javax.swing.JButton assignTimeButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.ButtonGroup sellerGroup;
	private javax.swing.JButton saveButton;
	private javax.swing.JButton modifyButton;
	private javax.swing.JButton removeTimeButton;
	private javax.swing.JCheckBox showCodeColumn;
	private javax.swing.JCheckBox minMarginCheck;
	private javax.swing.JCheckBox splitDiscountCheck;
	private javax.swing.JCheckBox useLastPriceCheck;
	private javax.swing.JLabel sellerLabel;
	private javax.swing.JLabel documentTypesLabel;
	private javax.swing.JLabel noteLabel1;
	private javax.swing.JLabel noteLabel2;
	private javax.swing.JLabel timeLabel1;
	private javax.swing.JLabel timeLabel2;
	private javax.swing.JPanel optionsPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel sellerPanel;
	private javax.swing.JPanel confirmationPanel;
	private javax.swing.JPanel tablePanel;
	private javax.swing.JPanel timeButtonPanel;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JTabbedPane tabbedPane;
	private javax.swing.JLabel percentLabel;
	private javax.swing.JRadioButton assignedToClientRadio;
	private javax.swing.JRadioButton registeringUserRadio;
	private javax.swing.JTable table;
	private javax.swing.JTextField marginField;

}

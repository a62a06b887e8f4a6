/*
 * Edits one payment-withdrawal record of a given client through four modes held in mode: no data,
 * viewing, adding and modifying. The constructor either loads an existing record by id and enters
 * viewing, or starts a blank record in adding. After each mode change, updateEnabledState sets
 * which buttons and fields are active. The date pickers write straight into the withdrawal object,
 * while save copies the text fields and status radios into it before asking the catalog service to
 * add or update it. The last record saved successfully is exposed through getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.FollowUpStatus;
import reutil.VObtFecha;
import reutil.Util;
import reutil.UtilI;

/**
 * Listens to its own buttons and window events. Closing the window never saves.
 */
public class WithdrawalDialog extends JDialog implements
		java.awt.event.ActionListener, java.awt.event.WindowListener {

	/**
	 * Loaded records whose client id differs from this client's are refused, and each new record
	 * gets this client's id.
	 */
	private Client client = null;
	/**
	 * Transitions: Add goes to 3 from 1 or 2, Modify goes to 4 from 2, a successful save goes to
	 * 2, Cancel goes to 2 or 1, and Delete goes to 1.
	 */
	private int mode = 1; // 1: sin datos, 2: viendo, 3: agregando 4: modificando
	/**
	 * Set by loadWithdrawal before any mode is chosen; updateEnabledState and every handler read
	 * it.
	 */
	private FollowUpStatus withdrawal;
	/**
	 * When true, the dialog survives only while adding; in any other mode updateEnabledState
	 * disposes it.
	 */
	private boolean readOnly;

	/**
	 * Stays null until a save succeeds.
	 */
	private Object result;

	/**
	 * gestAbon is the id of the record to show, or -1 to start adding a new one.
	 */
	public WithdrawalDialog(JDialog owner, boolean modal, Client client, int gestAbon,
			boolean readOnly) {
		super(owner, modal);
		initialize(client, gestAbon, readOnly);
	}

	private void initialize(Client client, int gestAbon, boolean readOnly) {

		initComponents();

		this.client = client;
		this.readOnly = readOnly;

		clientField.setText(client.name);

		if (gestAbon != -1) {
			// Disposing and returning here skips updateEnabledState and showWindow, both of which
			// need a record loaded for this client.
			if (loadWithdrawal(gestAbon) == false) {
				UtilI.showMessage(this, "YA NO EXISTE el retiro de pago");
				dispose();
				return;
			}
			mode = 2;

		} else {
			// onAdd ignores its event argument, so null is passed.
			onAdd(null);
		}

		updateEnabledState();

		// For example, readOnly with an existing id reaches mode 2, and updateEnabledState has
		// already disposed the dialog, so it is not shown. readOnly with -1 reaches mode 3 and is
		// shown.
		if (!readOnly || mode == 3)
			UtilI.showWindow(this);
	}

	// Forma las acciones de acuerdo al modo

	private void updateEnabledState() {

		// This is checked first, so a read-only dialog is disposed before any control is changed.
		if (readOnly && mode != 3) {
			setVisible(false);
			dispose();
			return;
		}

		// Add is available while nothing is being edited, Save and Cancel only while editing, and
		// Modify and Delete only for a record on view.
		addButton.setEnabled(mode == 2 || mode == 1);
		cancelButton.setEnabled(mode == 3 || mode == 4);
		modifyButton.setEnabled(mode == 2);
		saveButton.setEnabled(mode == 3 || mode == 4);
		deleteButton.setEnabled(mode == 2);

		pickAvailableDateButton.setEnabled(mode == 3 || mode == 4);
		pickWithdrawalDateButton.setEnabled(mode == 3 || mode == 4);
		// The clear button needs both editing and a set withdrawal date, which is why picking or
		// clearing that date calls this method again.
		clearWithdrawalDateButton.setEnabled((mode == 3 || mode == 4)
				&& withdrawal.withdrawalDate != null);

		detailField.setEditable(mode == 3 || mode == 4);
		// The extra observations area is disabled outside editing, while the other observations
		// area is only made non-editable.
		extraObservationsArea.setEnabled(mode == 3 || mode == 4);
		otherObservationsArea.setEditable(mode == 3 || mode == 4);

		pendingRadio.setEnabled(mode == 3 || mode == 4);
		effectedRadio.setEnabled(mode == 3 || mode == 4);
		canceledRadio.setEnabled(mode == 3 || mode == 4);

	}

	/**
	 * Returns true only when a record with this id exists and belongs to client, and each such
	 * false path shows a message. With -1 it resets to an empty record and also returns false, a
	 * result that onAdd and onDelete ignore.
	 */
	private boolean loadWithdrawal(int id) {

		if (id == -1) {
			withdrawal = new FollowUpStatus();

			// The screen is cleared, and then the client name is written back so it stays visible
			// in every mode.
			UtilI.clearFields(this, true);

			clientField.setText(client.name);

			return false;
		}

		try {
			withdrawal = AppContext.CatalogService.getWithdrawal(AppContext.Session, id);

			// A null result means the server no longer has the record.
			if (withdrawal == null) {
				UtilI.showMessage(this, "YA NO EXISTE el retiro de pago indicado");
				return false;
			}
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}

		// entra aqui si el retiro pertenece a otro cliente

		if (withdrawal.clientId != client.id) {
			// A record belonging to another client is reported as missing. Callers then either
			// dispose the dialog or reset to an empty record.
			UtilI.showMessage(this, "YA NO EXISTE el futuro contacto de cobranza indicado");
			return false;
		}

		// VOLCANDO LOS DATOS

		availableDateField.setText(withdrawal.availableDate + "");
		detailField.setText(withdrawal.detail);
		extraObservationsArea.setText(Util.toDisplayText(withdrawal.extraObservation));
		otherObservationsArea.setText(Util.toDisplayText(withdrawal.otherObservation));

		withdrawalDateField.setText("");
		// The withdrawal date is optional, so the field stays blank when it is null.
		if (withdrawal.withdrawalDate != null) {
			withdrawalDateField.setText(withdrawal.withdrawalDate + "");
		}

		// Any status other than PENDING or EFFECTED is shown as Cancelado.
		if (withdrawal.status == FollowUpStatus.PENDING) {
			pendingRadio.setSelected(true);
		} else if (withdrawal.status == FollowUpStatus.EFFECTED) {
			effectedRadio.setSelected(true);
		} else
			canceledRadio.setSelected(true);

		// Registration date and user appear read-only on the second tab, and save never writes
		// them.
		registrationDateField.setText(withdrawal.registrationDate + "");
		userField.setText(withdrawal.user);

		return true;
	}

    /**
     * Both date fields are non-editable, so dates enter only through the "..." picker buttons. The
     * status radios share statusGroup, with Pendiente selected first.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        dataPanel = new javax.swing.JPanel();
        clientLabel = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        otherObservationsScroll = new javax.swing.JScrollPane();
        otherObservationsArea = new javax.swing.JTextArea();
        otherObservationsLabel = new javax.swing.JLabel();
        withdrawalDateLabel = new javax.swing.JLabel();
        detailLabel = new javax.swing.JLabel();
        availableDateLabel = new javax.swing.JLabel();
        availableDateField = new javax.swing.JTextField();
        pickAvailableDateButton = new javax.swing.JButton();
        detailField = new javax.swing.JTextField();
        withdrawalDateField = new javax.swing.JTextField();
        pickWithdrawalDateButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        statusPanel = new javax.swing.JPanel();
        pendingRadio = new javax.swing.JRadioButton();
        canceledRadio = new javax.swing.JRadioButton();
        effectedRadio = new javax.swing.JRadioButton();
        extraObservationLabel = new javax.swing.JLabel();
        clearWithdrawalDateButton = new javax.swing.JButton();
        viewDataButton = new javax.swing.JButton();
        extraObservationsScroll = new javax.swing.JScrollPane();
        extraObservationsArea = new javax.swing.JTextArea();
        moreDataPanel = new javax.swing.JPanel();
        registrationDateLabel = new javax.swing.JLabel();
        userLabel = new javax.swing.JLabel();
        userField = new javax.swing.JTextField();
        registrationDateField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // The close event also reaches onWindowClose, which hides and disposes the dialog without
        // saving.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Retiro de Pago");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        dataPanel.setLayout(new AbsoluteLayout());

        clientLabel.setText("Cliente");
        dataPanel.add(clientLabel, new AbsoluteConstraints(18, 27, -1, -1));

        clientField.setEditable(false);
        dataPanel.add(clientField, new AbsoluteConstraints(144, 27, 261, -1));

        otherObservationsArea.setColumns(20);
        otherObservationsArea.setFont(new java.awt.Font("Monospaced", 0, 12));
        otherObservationsArea.setLineWrap(true);
        otherObservationsArea.setRows(5);
        otherObservationsScroll.setViewportView(otherObservationsArea);

        dataPanel.add(otherObservationsScroll, new AbsoluteConstraints(144, 252, 351, 72));

        otherObservationsLabel.setText("Otras Observaciones");
        dataPanel.add(otherObservationsLabel, new AbsoluteConstraints(18, 252, -1, -1));

        withdrawalDateLabel.setText("Fecha Retiro");
        dataPanel.add(withdrawalDateLabel, new AbsoluteConstraints(18, 189, -1, -1));

        detailLabel.setText("Detalle del Pago");
        dataPanel.add(detailLabel, new AbsoluteConstraints(18, 81, -1, -1));

        availableDateLabel.setText("Fecha Disponibilidad");
        dataPanel.add(availableDateLabel, new AbsoluteConstraints(18, 54, -1, -1));

        availableDateField.setEditable(false);
        dataPanel.add(availableDateField, new AbsoluteConstraints(144, 54, 90, -1));

        pickAvailableDateButton.setText("...");
        pickAvailableDateButton.addActionListener(this);
        dataPanel.add(pickAvailableDateButton, new AbsoluteConstraints(234, 54, -1, -1));

        dataPanel.add(detailField, new AbsoluteConstraints(144, 81, 351, -1));

        withdrawalDateField.setEditable(false);
        dataPanel.add(withdrawalDateField, new AbsoluteConstraints(144, 189, 90, -1));

        pickWithdrawalDateButton.setText("...");
        pickWithdrawalDateButton.addActionListener(this);
        dataPanel.add(pickWithdrawalDateButton, new AbsoluteConstraints(234, 189, -1, -1));

        statusLabel.setText("Estado del Retiro");
        dataPanel.add(statusLabel, new AbsoluteConstraints(18, 216, -1, -1));

        statusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        // The ButtonGroup keeps at most one of the three status radios selected at a time.
        statusGroup.add(pendingRadio);
        pendingRadio.setSelected(true);
        pendingRadio.setText("Pendiente");
        statusPanel.add(pendingRadio);

        statusGroup.add(canceledRadio);
        canceledRadio.setText("Cancelado");
        statusPanel.add(canceledRadio);

        statusGroup.add(effectedRadio);
        effectedRadio.setText("Efectuado");
        statusPanel.add(effectedRadio);

        dataPanel.add(statusPanel, new AbsoluteConstraints(135, 216, 360, 27));

        extraObservationLabel.setText("Obs Extra para Retiro");
        dataPanel.add(extraObservationLabel, new AbsoluteConstraints(18, 108, -1, -1));

        clearWithdrawalDateButton.setText("x");
        clearWithdrawalDateButton.addActionListener(this);
        dataPanel.add(clearWithdrawalDateButton, new AbsoluteConstraints(288, 189, -1, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        dataPanel.add(viewDataButton, new AbsoluteConstraints(405, 27, -1, -1));

        extraObservationsArea.setColumns(20);
        extraObservationsArea.setRows(5);
        extraObservationsScroll.setViewportView(extraObservationsArea);

        dataPanel.add(extraObservationsScroll, new AbsoluteConstraints(144, 108, 351, 72));

        tabbedPane.addTab("Datos", dataPanel);

        moreDataPanel.setLayout(new AbsoluteLayout());

        registrationDateLabel.setText("Fecha Registro");
        moreDataPanel.add(registrationDateLabel, new AbsoluteConstraints(63, 135, -1, -1));

        userLabel.setText("Usuario(AG)");
        moreDataPanel.add(userLabel, new AbsoluteConstraints(63, 162, -1, -1));

        userField.setEditable(false);
        moreDataPanel.add(userField, new AbsoluteConstraints(180, 162, 180, -1));

        registrationDateField.setEditable(false);
        moreDataPanel.add(registrationDateField, new AbsoluteConstraints(180, 135, 90, -1));

        tabbedPane.addTab("Más Datos", moreDataPanel);

        mainPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 531, 396));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 8, 5));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 405, 531, 36));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 531, 450));

        pack();
    }//GEN-END:initComponents

	// Metodos de las interfaces de escucha.
	// ----------------------------------

	public void actionPerformed(java.awt.event.ActionEvent evt) {
		// Each button is matched by identity with the event source, and any other source is
		// ignored.
		if (evt.getSource() == pickAvailableDateButton)
			onPickAvailableDate(evt);
		else if (evt.getSource() == pickWithdrawalDateButton)
			onPickWithdrawalDate(evt);
		else if (evt.getSource() == clearWithdrawalDateButton)
			onClearWithdrawalDate(evt);
		else if (evt.getSource() == deleteButton)
			onDelete(evt);
		else if (evt.getSource() == addButton)
			onAdd(evt);
		else if (evt.getSource() == modifyButton)
			onModify(evt);
		else if (evt.getSource() == saveButton)
			onSave(evt);
		else if (evt.getSource() == cancelButton)
			onCancel(evt);
		else if (evt.getSource() == viewDataButton)
			onViewData(evt);

	}

	public void windowActivated(java.awt.event.WindowEvent evt) {

	}

	public void windowClosed(java.awt.event.WindowEvent evt) {

	}

	public void windowClosing(java.awt.event.WindowEvent evt) {
		// Only close events from this dialog itself are handled.
		if (evt.getSource() == this)
			onWindowClose(evt);
	}

	public void windowDeactivated(java.awt.event.WindowEvent evt) {

	}

	public void windowDeiconified(java.awt.event.WindowEvent evt) {

	}

	public void windowIconified(java.awt.event.WindowEvent evt) {

	}

	public void windowOpened(java.awt.event.WindowEvent evt) {

	}

	// **********************************************************************************************************************************************************************//
	// ********************************************************************** METODOS QUE IMPLEMENTA LA CLASE //
	// *********************************************************************************************************************************************************//

	private void onPickWithdrawalDate(java.awt.event.ActionEvent evt) {
		// The modal picker opens on the current withdrawal date. A null result means no date was
		// chosen, and the record is left unchanged.
		VObtFecha dpd = new VObtFecha(this, true,
				withdrawal.withdrawalDate);

		if (dpd.get() == null)
			return;

		withdrawal.withdrawalDate = dpd.get();

		withdrawalDateField.setText(withdrawal.withdrawalDate + "");

		// This refresh enables the clear button now that a date is set.
		updateEnabledState();
		otherObservationsArea.requestFocus();
	}

	/**
	 * No refresh is needed after this pick, since no control depends on the available date.
	 */
	private void onPickAvailableDate(java.awt.event.ActionEvent evt) {
		VObtFecha dpd = new VObtFecha(this, true,
				withdrawal.availableDate);

		if (dpd.get() == null)
			return;

		withdrawal.availableDate = dpd.get();

		availableDateField.setText(withdrawal.availableDate + "");

		detailField.requestFocus();
	}

	/**
	 * Reached from the Agregar button, or from initialize with a null event.
	 */
	private void onAdd(java.awt.event.ActionEvent evt) {
		loadWithdrawal(-1);

		// Setting the client id here means the record sent to addWithdrawal carries this client's
		// id.
		withdrawal.clientId = client.id;
		// Pendiente is forced as the starting status of every new record.
		pendingRadio.setSelected(true);

		mode = 3;
		updateEnabledState();
	}

	private void onModify(java.awt.event.ActionEvent evt) {
		mode = 4;
		updateEnabledState();
	}

	/**
	 * Delete is enabled only in mode 2, so withdrawal.id refers to a stored record.
	 */
	private void onDelete(java.awt.event.ActionEvent evt) {
		if (!UtilI.confirm(this,
				"Está seguro de eliminarlo?")) {
			return;
		}

		try {
			// On failure, the record and the mode stay as they were.
			AppContext.CatalogService.deleteWithdrawal(AppContext.Session, withdrawal.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// Una vez borrado se limpia la pantalla
		loadWithdrawal(-1);
		mode = 1;
		updateEnabledState();
	}

	private void onCancel(java.awt.event.ActionEvent evt) {

		// Reloading from the server discards unsaved changes. For example, after editing the
		// detail in mode 4, Cancel shows the stored values again in mode 2.
		if (mode == 4 && loadWithdrawal(withdrawal.id)) {
			mode = 2;
		} else {
			// Cancelling an add, or a modification whose record could not be reloaded, clears
			// the screen.
			loadWithdrawal(-1);
			mode = 1;
		}

		updateEnabledState();
	}

	// El usuario da SAVE

	private void onSave(java.awt.event.ActionEvent evt) {
		save();
	}

	// Grabo los datos del retiro de pago

	private void save() {

		// si no esta habilitado no hago nada...
		if (saveButton.isEnabled() == false) {
			// Because of this guard, save does nothing outside modes 3 and 4.
			return;
		}

		// Pending edits are committed before any field is read.
		UtilI.commitEdits(this);

		// Only the available date is required. It is checked on the object because the picker
		// writes there, while the withdrawal date may stay null.
		if (withdrawal.availableDate == null) {
			UtilI.showWarning(this,
					"Debe indicar la FECHA de DISPONIBILIDAD");
			return;

		}

		// Lo cargo con los datos capturados...

		withdrawal.detail = detailField.getText();
		withdrawal.extraObservation = Util.formatear(extraObservationsArea.getText());

		// The status defaults to PENDING and is overridden by the selected radio; for example,
		// Efectuado selected gives EFFECTED.
		withdrawal.status = FollowUpStatus.PENDING;
		if (effectedRadio.isSelected()) {
			withdrawal.status = FollowUpStatus.EFFECTED;
		} else if (canceledRadio.isSelected()) {
			withdrawal.status = FollowUpStatus.CANCELED;
		}

		withdrawal.otherObservation = Util.formatear(otherObservationsArea.getText());

		try {
			// In mode 3, the id returned by the add is kept, so a later Modificar or Eliminar
			// targets the new record. In mode 4, the update uses the existing id.
			if (mode == 3)
				// Agregando
				withdrawal.id = AppContext.CatalogService.addWithdrawal(AppContext.Session, withdrawal);
			else
				// Modificando...
				AppContext.CatalogService.updateWithdrawal(AppContext.Session, withdrawal);

		} catch (Exception e) {
			// On error the mode and result stay unchanged and editing continues.
			UtilI.showError(this, e);
			return;
		}

		// result is the same object as withdrawal, so date picks made during a later modification
		// show in it before saving. loadWithdrawal replaces withdrawal with another object, after
		// which result keeps the old one.
		result = withdrawal;

		// Paso a modo viendo porque ya se almaceno

		mode = 2;
		updateEnabledState();

	}

	/**
	 * Returns null if nothing was saved while the dialog was open.
	 */
	public Object getResult() {
		return result;
	}

	// Al cerrar la ventana

	private void onWindowClose(java.awt.event.WindowEvent evt) {

		// Any unsaved edits are dropped, and result keeps the last saved record.
		setVisible(false);
		dispose();
	}

	// AQUI LIMPIO LA FECHA DE RETIRO

	private void onClearWithdrawalDate(ActionEvent evt) {
		// Clearing the date and then refreshing disables the clear button again.
		withdrawal.withdrawalDate = null;
		withdrawalDateField.setText("");
		updateEnabledState();
	}

	// Levanta la pantalla de Datos del cliente

	private void onViewData(java.awt.event.ActionEvent evt) {
		// This opens the client data dialog non-modal for this client; nothing from it is read
		// back.
		new ClientDialog(this, false, client.id, false);
	}

    // Declaracion de Variables
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton pickAvailableDateButton;
    private javax.swing.JButton pickWithdrawalDateButton;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JButton modifyButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton clearWithdrawalDateButton;
    private javax.swing.JButton viewDataButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel otherObservationsLabel;
    private javax.swing.JLabel availableDateLabel;
    private javax.swing.JLabel detailLabel;
    private javax.swing.JLabel withdrawalDateLabel;
    private javax.swing.JLabel registrationDateLabel;
    private javax.swing.JLabel userLabel;
    private javax.swing.JLabel extraObservationLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel moreDataPanel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JScrollPane otherObservationsScroll;
    private javax.swing.JScrollPane extraObservationsScroll;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JRadioButton canceledRadio;
    private javax.swing.JRadioButton effectedRadio;
    private javax.swing.JRadioButton pendingRadio;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField detailField;
    private javax.swing.JTextField availableDateField;
    private javax.swing.JTextField registrationDateField;
    /**
     * These date fields only mirror the dates held in withdrawal, and save never reads them.
     */
    private javax.swing.JTextField withdrawalDateField;
    private javax.swing.JTextArea otherObservationsArea;
    private javax.swing.JTextArea extraObservationsArea;
    private javax.swing.JTextField userField;

}

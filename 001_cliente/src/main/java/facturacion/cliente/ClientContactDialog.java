package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Contact;
import reutil.Validador;
import reutil.Permiso;
import reutil.UtilI;

/**
 * Permite realizar el mantenimiento de los contactos de un cliente.
 * Si se abre con addOnOpen agrega un contacto y se cierra al guardarlo;
 * el contacto guardado se obtiene con getResult().
 */
public class ClientContactDialog extends JDialog implements ActionListener {
	// 1: vacio, 2: encontrado, 3: agregando, 4: modificando
	private int                  mode         = 1;
	/**
	 * Loaded once in the constructor. If that load fails it stays null, and the dialog is disposed
	 * before it is shown.
	 */
	private Client               client;
	/**
	 * The contact on screen. It is replaced by a new empty contact whenever the form is cleared.
	 */
	private Contact              contact      = new Contact();
	/**
	 * Set only for a sales-only user holding permission 767. It relaxes the permission 102 check
	 * in refreshState.
	 */
	private boolean              restricted   = false;
	private boolean              addOnOpen    = false;
	/**
	 * Holds the contact only after a successful insert or update. It stays null on cancel or when
	 * nothing was saved.
	 */
	private Object               result       = null;
	private JButton              addButton;
	private JButton              searchButton;
	private JButton              cancelButton;
	private JButton              deleteButton;
	private JButton              saveButton;
	private JButton              editButton;
	private JLabel               nameLabel;
	private JLabel               clientLabel;
	private JLabel               emailLabel;
	private JLabel               phoneLabel;
	private JLabel               mobileLabel;
	private JLabel               positionLabel;
	private JLabel               notesLabel;
	private JPanel               buttonPanel;
	private JPanel               formPanel;
	private JTextField           positionField;
	private JTextField           mobileField;
	private JTextField           clientField;
	private JTextField           emailField;
	private JTextField           phoneField;
	private JTextField           nameField;
	private JTextField           notesField;

	/**
	 * Crea el dialogo de contacto de clientes.
	 * @param parent Ventana padre.
	 * @param modal true si es modal.
	 * @param clientId Id del cliente.
	 * @param contactId Id del contacto.
	 * @param addOnOpen Si es true entonces agrega un nuevo contacto y cierra el dialogo.
	 */
	public ClientContactDialog(JDialog  parent, boolean modal, int clientId, int contactId, boolean addOnOpen) {
		super(parent, modal);
		initComponents();
		// Modo restringido si solo es vendedor y tiene el permiso 767
		if(AppContext.secondaryPermissionEnabled && Permiso.ok(767))
			this.restricted = true;
		// Carga el cliente
		try {
			// On failure the dialog is disposed without being shown, and nothing after this runs.
			client = AppContext.DataAccess.getClient(AppContext.Session, clientId);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			dispose();
			return;
		}
		clientField.setText(client.name);
		// Entra a modo agregar o filtra
		this.addOnOpen = addOnOpen;
		// onAdd sets mode 3, so refreshState keeps the dialog open until a save or cancel leaves
		// that mode.
		if(addOnOpen) {
			onAdd(null);
		} else {
			loadContact(contactId);
			// -1 means no contact, so the dialog starts empty. Any other id starts in found mode.
			mode = contactId==-1 ? 1 : 2;
			refreshState();
		}
		UtilI.showWindow(this);
	}

	/**
	 * Actualiza el estado de los controles.
	 */
	private void refreshState() {
		// Cierra cuando corresponde
		if(addOnOpen && mode!=3) {
			// With addOnOpen, any mode other than adding ends the dialog. A save (mode 2) leaves
			// the contact in result, and a cancel (mode 1) leaves result null.
			setVisible(false);
			dispose();
			return;
		}
		// Actualiza el estado
		searchButton.setEnabled(mode==1 || mode==2);
		// Modes 1 and 2 browse and modes 3 and 4 edit. The permission check below runs afterwards
		// and can only disable buttons.
		addButton.setEnabled(mode==1 || mode==2);
		editButton.setEnabled(mode==2);
		deleteButton.setEnabled(mode==2);
		saveButton.setEnabled(mode==3 || mode==4);
		cancelButton.setEnabled(mode==3 || mode==4);
		nameField.setEditable(mode==3 || mode==4);
		positionField.setEditable(mode==3 || mode==4);
		emailField.setEditable(mode==3 || mode==4);
		phoneField.setEditable(mode==3 || mode==4);
		mobileField.setEditable(mode==3 || mode==4);
		notesField.setEditable(mode==3 || mode==4);
		// Desactiva botones al no tener permiso
		if(!Permiso.ok(102)) {
			// En modo restringido solo se modifican clientes propios sin saldo pendiente
			if(!restricted || client.salespersonId!=AppContext.Session.idEmpleado || client.pendingBalance!=0) {
				// Without permission 102, add, edit and delete stay enabled only in restricted
				// mode, for the user's own client, with a pending balance of exactly zero.
				addButton.setEnabled(false);
				editButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
		}
	}

	/** Carga un contacto de acuerdo al contactId dado. */
	private void loadContact(int contactId) {
		// -1 clears the form instead of loading a contact.
		if(contactId == -1) {
			contact = new Contact();
			UtilI.clearFields(this, true);
			// Puts the client name back after the form fields are cleared.
			clientField.setText(client.name);
			return;
		}
		try {
			// On failure the previous contact and the fields stay as they were.
			contact = AppContext.DataAccess.findContact(AppContext.Session, contactId);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		fillFields();
	}

	/** Llena los campos en base al contacto. */
	private void fillFields() {
		nameField.setText(contact.name);
		positionField.setText(contact.position);
		emailField.setText(contact.email);
		phoneField.setText(contact.phone);
		mobileField.setText(contact.mobile);
		notesField.setText(contact.notes);
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		formPanel = new JPanel();
		searchButton = new JButton();
		nameLabel = new JLabel();
		nameField = new JTextField();
		clientLabel = new JLabel();
		clientField = new JTextField();
		emailLabel = new JLabel();
		phoneLabel = new JLabel();
		mobileLabel = new JLabel();
		positionLabel = new JLabel();
		buttonPanel = new JPanel();
		deleteButton = new JButton();
		addButton = new JButton();
		editButton = new JButton();
		saveButton = new JButton();
		cancelButton = new JButton();
		notesLabel = new JLabel();
		positionField = new JTextField();
		notesField = new JTextField();
		emailField = new JTextField();
		phoneField = new JTextField();
		mobileField = new JTextField();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Contactos");
		getContentPane().setLayout(new AbsoluteLayout());

		formPanel.setLayout(new AbsoluteLayout());

		searchButton.setText("Buscar");
		searchButton.addActionListener(this);

		formPanel.add(searchButton, new AbsoluteConstraints(378, 9, -1, -1));

		nameLabel.setText("Nombre");
		formPanel.add(nameLabel, new AbsoluteConstraints(27, 63, -1, -1));

		// Enter in the name field saves, the same as the save button.
		nameField.addActionListener(this);

		formPanel.add(nameField, new AbsoluteConstraints(108, 63, 306, -1));

		clientLabel.setText("Cliente");
		formPanel.add(clientLabel, new AbsoluteConstraints(27, 36, -1, -1));

		clientField.setEditable(false);
		formPanel.add(clientField, new AbsoluteConstraints(108, 36, 306, -1));

		emailLabel.setText("E-mail");
		formPanel.add(emailLabel, new AbsoluteConstraints(27, 117, -1, -1));

		phoneLabel.setText("Fono");
		formPanel.add(phoneLabel, new AbsoluteConstraints(27, 144, -1, -1));

		mobileLabel.setText("Celular");
		formPanel.add(mobileLabel, new AbsoluteConstraints(27, 171, -1, -1));

		positionLabel.setText("Cargo");
		formPanel.add(positionLabel, new AbsoluteConstraints(27, 90, -1, -1));

		deleteButton.setText("Eliminar");
		deleteButton.addActionListener(this);

		buttonPanel.add(deleteButton);

		addButton.setText("Agregar");
		addButton.addActionListener(this);

		buttonPanel.add(addButton);

		editButton.setText("Modificar");
		editButton.addActionListener(this);

		buttonPanel.add(editButton);

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);

		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		buttonPanel.add(cancelButton);

		formPanel.add(buttonPanel, new AbsoluteConstraints(0, 243, 459, 36));

		notesLabel.setText("Obs");
		formPanel.add(notesLabel, new AbsoluteConstraints(27, 198, -1, -1));

		formPanel.add(positionField, new AbsoluteConstraints(108, 90, 162, -1));

		formPanel.add(notesField, new AbsoluteConstraints(108, 198, 306, -1));

		formPanel.add(emailField, new AbsoluteConstraints(108, 117, 162, -1));

		formPanel.add(phoneField, new AbsoluteConstraints(108, 144, 162, -1));

		formPanel.add(mobileField, new AbsoluteConstraints(108, 171, 162, -1));

		getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 460, 279));

		pack();
	}//GEN-END:initComponents

	/**
	 * Atrapa los eventos generados por los componentes.
	 * @param event Evento del panel.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == searchButton) onSearch(event);
		else if(event.getSource() == nameField) onNameEnter(event);
		else if(event.getSource() == deleteButton) onDelete(event);
		else if(event.getSource() == addButton) onAdd(event);
		else if(event.getSource() == editButton) onEdit(event);
		else if(event.getSource() == saveButton) onSave(event);
		else if(event.getSource() == cancelButton) onCancel(event);
	}

	private void onSearch(ActionEvent event) {
		// Modal selector filtered by this client's id. A null result means nothing was chosen, and
		// the form is left untouched.
		ClientContactSelectDialog contactDialog = new ClientContactSelectDialog(this, true, client.id);
		if(contactDialog.getResult() == null) return;
		contact = (Contact) contactDialog.getResult();
		fillFields();
		mode = 2;
		refreshState();
	}

	/** Atrapa el evento de editar. */
	private void onEdit(ActionEvent event) {
		mode = 4;
		refreshState();
	}

	/** Atrapa el evento de cancelar. */
	private void onCancel(ActionEvent event) {
		// Cancelling an add clears the form. Cancelling an edit reloads the contact by id, which
		// also undoes values a failed update already copied into it.
		if(mode == 3) {
			loadContact(-1);
			mode = 1;
		} else {
			loadContact(contact.id);
			mode = 2;
		}
		refreshState();
	}

	/** Elimina el contacto seleccionado. */
	private void onDelete(ActionEvent event) {
		if(!UtilI.confirm(this, "Está seguro de eliminarlo?"))
			return;
		try {
			AppContext.DataAccess.deleteContact(AppContext.Session, contact.id);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// The deleted contact is dropped along with the form, so no later action can target its
		// id.
		loadContact(-1);
		mode = 1;
		refreshState();
	}

	/** Atrapa el evento de salvar. */
	private void onSave(ActionEvent event) {
		save();
	}

	/** Pone el formulario en modo agregar. */
	private void onAdd(ActionEvent event) {
		loadContact(-1);
		mode = 3;
		refreshState();
		// Focus goes to the name field so that Enter saves directly.
		nameField.requestFocus();
	}

	/** Atrapa el evento de ingreso de nombre. */
	private void onNameEnter(ActionEvent event) {
		save();
	}

	/** Verifica los datos ingresados y llama a insertar o modificar. */
	private void save() {
		// Enter in the name field reaches here in every mode. The save button is enabled only in
		// modes 3 and 4.
		if(!saveButton.isEnabled()) return;
		// Valida que este todo bien
		UtilI.commitEdits(this);
		// Validation reads the text after normalizeFields. An empty name stops the save.
		if(nameField.getText().length() == 0) {
			UtilI.showWarning(this, "Debe indicar el NOMBRE");
			return;
		}
		// The e-mail is optional, and only a non-empty value is validated.
		if(emailField.getText().length() != 0 && !Validador.esEmail(emailField.getText())) {
			UtilI.showWarning(this, "El E-MAIL indicado NO es correcto");
			return;
		}
		// Copia informacion de pantalla
		contact.name = nameField.getText();
		// These fields and the name are copied before the store call, so a failed call still
		// leaves the screen values in the contact.
		contact.position = positionField.getText();
		contact.email = emailField.getText();
		contact.phone = phoneField.getText();
		contact.mobile = mobileField.getText();
		contact.notes = notesField.getText();
		// Inserta o actualiza segun el modo
		if(mode == 3) {
			// The owning client is set only on insert. An update keeps the value already in the
			// contact.
			contact.clientId = client.id;
			try {
				// Keeping the generated id lets later edit, cancel and delete act on the new row.
				contact.id = AppContext.DataAccess.insertContact(AppContext.Session, contact);
			} catch(Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
		} else { // UPDATE
			try {
				AppContext.DataAccess.updateContact(AppContext.Session, contact);
			} catch(Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
		}
		// Reached only after a successful store. With addOnOpen, mode 2 makes refreshState close
		// the dialog.
		result = contact;
		mode = 2;
		refreshState();
	}

	/** Retorna el contacto guardado. */
	public Object getResult() { return result; }

}

/*
 * Edits the contacts of one supplier in a Swing dialog whose behaviour is driven by the integer
 * mode; every handler sets mode and then calls refreshState, which turns it into enabled buttons
 * and editable fields. The constructor loads the supplier and then either goes straight into add
 * mode or loads the given contact. save validates the form, copies it into the current contact,
 * inserts or updates it through AppContext.DataAccess and exposes it through getResult. When
 * opened with addOnOpen, leaving add mode by a successful save or by cancelling closes the dialog.
 */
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
import facturacion.ent.Supplier2;
import facturacion.ent.SupplierContact;
import reutil.Validador;
import reutil.Permiso;
import reutil.UtilI;

public class SupplierContactDialog extends JDialog implements ActionListener {
	// 1: vacio, 2: encontrado, 3: agregando, 4: modificando
	private int       mode = 1;
	/**
	 * Loaded once in the constructor; its name refills supplierField after each clear, and its id
	 * is used for searching and for new contacts.
	 */
	private Supplier2 supplier;
	private SupplierContact contact = new SupplierContact();
	/**
	 * When true, refreshState disposes the dialog as soon as mode leaves 3.
	 */
	private boolean   addOnOpen = false;
	/**
	 * Stays null until a save succeeds, then holds the last saved contact.
	 */
	private Object    result = null;

	private JButton    addButton;
	private JButton    searchButton;
	private JButton    cancelButton;
	private JButton    deleteButton;
	private JButton    saveButton;
	private JButton    editButton;
	private JLabel     nameLabel;
	private JLabel     supplierLabel;
	private JLabel     emailLabel;
	private JLabel     phoneLabel;
	private JLabel     mobileLabel;
	private JLabel     positionLabel;
	private JLabel     notesLabel;
	private JPanel     buttonPanel;
	private JPanel     formPanel;
	private JTextField positionField;
	private JTextField mobileField;
	private JTextField emailField;
	private JTextField phoneField;
	private JTextField nameField;
	private JTextField notesField;
	private JTextField supplierField;

	/**
	 * A contactId of -1 opens an empty form; any other value is loaded and shown in mode 2. With
	 * addOnOpen the contactId is ignored.
	 */
	public SupplierContactDialog(JDialog  parent, boolean modal, int supplierId, int contactId, boolean addOnOpen) {
		super(parent, modal);
		initComponents();
		// Carga el supplier
		try {
			// If loading fails the dialog is disposed and the constructor returns before
			// showWindow, so the dialog is never shown and result stays null.
			supplier = AppContext.CatalogService.getSupplier(AppContext.Session, supplierId);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			dispose();
			return;
		}
		supplierField.setText(supplier.name);
		// Entra a modo agregar o filtra
		this.addOnOpen = addOnOpen;
		if(addOnOpen) {
			// onAdd sets mode 3 itself, so the refreshState call in the else branch is not needed
			// here.
			onAdd(null);
		} else {
			loadContact(contactId);
			// The mode is chosen from the id alone. For example, 42 gives mode 2 even if
			// loadContact reported an error and kept the previous contact.
			mode = contactId==-1 ? 1 : 2;
			refreshState();
		}
		UtilI.showWindow(this);
	}

	/** Actualiza el estado de los controles. */
	private void refreshState() {
		// Cierra cuando corresponde
		if(addOnOpen && mode!=3) {
			// This runs before any control is touched, so a closing dialog does not update buttons
			// it is about to drop.
			setVisible(false);
			dispose();
			return;
		}
		// Actualiza el estado
		searchButton.setEnabled(mode==1 || mode==2);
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
		if(!Permiso.ok(1102)) {
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	/** Carga un contacto de acuerdo al contactId dado. */
	private void loadContact(int contactId) {
		// -1 is the marker for no contact. It resets the entity and clears the form, then puts the
		// supplier name back because it is cleared along with the rest.
		if(contactId == -1) {
			contact = new SupplierContact();
			UtilI.clearFields(this, true);
			supplierField.setText(supplier.name);
			return;
		}
		try {
			// On failure the previous contact and the field contents are left as they were.
			contact = AppContext.DataAccess.findSupplierContact(AppContext.Session, contactId);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		fillFields();
	}

	/** Llena los campos en base al contacto. */
	private void fillFields() {
		// supplierField is not touched here; it always shows the loaded supplier.
		nameField.setText(contact.name);
		positionField.setText(contact.position);
		emailField.setText(contact.email);
		phoneField.setText(contact.phone);
		mobileField.setText(contact.mobile);
		notesField.setText(contact.notes);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		formPanel = new JPanel();
		searchButton = new JButton();
		nameLabel = new JLabel();
		nameField = new JTextField();
		supplierLabel = new JLabel();
		supplierField = new JTextField();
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

		nameField.addActionListener(this);

		formPanel.add(nameField, new AbsoluteConstraints(108, 63, 306, -1));

		supplierLabel.setText("Proveedor");
		formPanel.add(supplierLabel, new AbsoluteConstraints(27, 36, -1, -1));

		supplierField.setEditable(false);
		formPanel.add(supplierField, new AbsoluteConstraints(108, 36, 306, -1));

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

	/** Atrapa los eventos generados por los componentes. */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Dispatches by component identity. Enter in nameField is routed to the same save path as
		// the Guardar button.
		if(event.getSource() == searchButton) onSearch(event);
		else if(event.getSource() == nameField) onNameEnter(event);
		else if(event.getSource() == deleteButton) onDelete(event);
		else if(event.getSource() == addButton) onAdd(event);
		else if(event.getSource() == editButton) onEdit(event);
		else if(event.getSource() == saveButton) onSave(event);
		else if(event.getSource() == cancelButton) onCancel(event);
	}

	private void onSearch(ActionEvent event) {
		// The dialog is filtered by the supplier id. A null selection leaves the form and the mode
		// unchanged.
		ClientSelectDialog3 contactDialog = new ClientSelectDialog3(this, true, supplier.id);
		if(contactDialog.getSelectedClient() == null) return;
		contact = (SupplierContact) contactDialog.getSelectedClient();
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
		// In add mode the typed values are dropped and the form is emptied. In edit mode the
		// contact is read again by id, which discards unsaved edits.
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
		// Nothing is deleted unless the user confirms. If deletion fails, the contact stays shown
		// in mode 2.
		if(!UtilI.confirm(this, "Está seguro de eliminarlo?"))
			return;
		try {
			AppContext.DataAccess.deleteSupplierContact(AppContext.Session, contact.id);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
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
		// The form is cleared before mode 3 is set, so the fields become editable already empty.
		loadContact(-1);
		mode = 3;
		refreshState();
		nameField.requestFocus();
	}

	/** Atrapa el evento de ingreso de nombre. */
	private void onNameEnter(ActionEvent event) {
		save();
	}

	/** Verifica los datos ingresados y llama a insertar o modificar. */
	private void save() {
		// Because Enter in the name field also reaches this method, this guard limits saving to
		// modes 3 and 4, the only modes in which saveButton is enabled.
		if(!saveButton.isEnabled()) return;
		// Valida que este todo bien
		UtilI.commitEdits(this);
		// Only an empty name is rejected. A name of two spaces has length 2 and passes.
		if(nameField.getText().length() == 0) {
			UtilI.showWarning(this, "Debe indicar el NOMBRE");
			return;
		}
		// The e-mail is optional and is validated only when something was typed.
		if(emailField.getText().length() != 0 && !Validador.esEmail(emailField.getText())) {
			UtilI.showWarning(this, "El E-MAIL indicado NO es correcto");
			return;
		}
		// Copia informacion de pantalla
		contact.name = nameField.getText();
		contact.position = positionField.getText();
		contact.email = emailField.getText();
		contact.phone = phoneField.getText();
		contact.mobile = mobileField.getText();
		contact.notes = notesField.getText();
		// Inserta o actualiza segun el modo
		if(mode == 3) {
			// The supplier id is written into the contact's clientId field.
			contact.clientId = supplier.id;
			try {
				contact.id = AppContext.DataAccess.insertSupplierContact(AppContext.Session, contact);
			} catch(Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
		} else { // UPDATE
			try {
				AppContext.DataAccess.updateSupplierContact(AppContext.Session, contact);
			} catch(Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
		}
		// This is reached only after a successful write, because each failure returns earlier and
		// leaves result and mode unchanged. Setting mode 2 then closes the dialog when addOnOpen
		// is set.
		result = contact;
		mode = 2;
		refreshState();
	}

	/** Retorna el contacto guardado. */
	public Object getResult() { return result; }

}

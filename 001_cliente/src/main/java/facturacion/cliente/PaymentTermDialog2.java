/*
 * Edits one payment term with a code, a description and a default flag through CatalogService,
 * following the four states BROWSE, EDIT_AVAILABLE, ADDING and EDITING. actionPerformed routes
 * each button, and Enter in the description field, to a handler. Each handler sets branch and
 * state and then calls updateControls, which decides what is enabled. loadRecord either replaces
 * branch with a blank term for id -1 or fetches it by id, and saveRecord writes the controls back
 * into branch before adding or updating it. The default checkbox can be changed only on a term
 * whose flag is 0.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

/**
 * Maintenance dialog for a facturacion.ent.PaymentTerm record (code, description and default flag)
 * under the four-state browse, add and edit scheme.
 */
public class PaymentTermDialog2 extends JDialog
implements ActionListener, WindowListener {


// Identificación de Estados	

	/**
	* Estado BROWSE (listando registros sin hacer modificaciones)
	*/
	private final static int BROWSE = 1; 
	
	/**
	* Estado EDIT_AVAILABLE (opción para editar)
	*/
	private final static int EDIT_AVAILABLE = 2;

	/**
	* Estado ADDING (carga de un registro nuevo)
	*/
	private final static int ADDING = 3;

	/**
	* Estado EDITING (carga campos editables)
	*/
	private final static int EDITING = 4;
	
	/**
	* Estado actual
	*/	
	private int state;

	/**
	* Objeto que representa al registro cargado
	*/
	private facturacion.ent.PaymentTerm branch;
	
   /**
    * Sí está en true, invoca al doble del form para la adición de nuevos registros (opción Agregar).
	 */
	private boolean closeOnDone = false;


	
	/**
	 * Opens with a blank term in BROWSE; this is the only constructor, and it passes id -1.
	 */
	public PaymentTermDialog2(javax.swing.JFrame parentForm, boolean modal) {
		super(parentForm,modal);	
		initialize(-1);		
	}	
	
	

	/**
	* Variable que contendrá el resultado para ser consumido por el form que lo invocó.
	*/
	private Object result = null;	
		
	/**
	* Inicialización del form
	*/
	private void initialize(int id){
	
		// cargar el ui y el registro
	
		buildUI();
		// loadRecord must run after buildUI because it writes into the controls that buildUI
		// creates.
		loadRecord(id);
		
		if(id != -1)
			state = EDIT_AVAILABLE;
		else{
			state = BROWSE;
			
			if(closeOnDone == true){
				// add inmediato
				beginAdd(null);
         }
		}
			
		// Must run after state is set, since every enabled flag depends on it.
		updateControls();
		
		// posicionar al centro
		
		UtilI.showWindow(this);
	}

	/**
	* Actualiza el estado de los controles
	*/
	private void updateControls(){
	  
	    // With closeOnDone, any state other than ADDING hides and disposes the dialog.
	    if(closeOnDone == true && state != ADDING){
	        setVisible(false);
	        dispose();
	        return;
	    }
	  
		// acciones de estado
		
		searchButton.setEnabled(state == EDIT_AVAILABLE || state == BROWSE);
		addButton.setEnabled(state == EDIT_AVAILABLE || state == BROWSE);
		cancelButton.setEnabled(state == ADDING || state == EDITING);
		editButton.setEnabled(state == EDIT_AVAILABLE);
		saveButton.setEnabled(state == ADDING || state == EDITING);			
		deleteButton.setEnabled(state == EDIT_AVAILABLE);
		
		
		
		// habilitación de campos
		
		defaultBox.setEnabled((state == ADDING || state == EDITING) && branch.defaultFlag == 0);
		// Code and description are editable only in ADDING and EDITING; the default box just above
		// is also locked once branch.defaultFlag is 1, so a term saved as default stays checked
		// through later edits.
		codeField.setEditable(state == ADDING || state == EDITING);		
		descriptionField.setEditable(state == ADDING || state == EDITING);
		
	
	}

	/**
	* Carga de datos de un registro
	*/
	private void loadRecord(int id){

		// id -1 replaces branch with a new PaymentTerm and clears all three controls without a
		// service call.
		if(id == -1){
			branch = new facturacion.ent.PaymentTerm();
			defaultBox.setSelected(false);
			codeField.setText("");
			descriptionField.setText("");
			return;
		}
	
		// obtiene el registro		
	
		try { branch = AppContext.CatalogService.loadPaymentTerm(AppContext.Session,id); }
		catch (Exception e) {
			// A failed fetch leaves branch as the same object; cancelEdit relies on that identity
			// to detect the failure.
			UtilI.showError(this,e);
			return;
		}
		
		// carga el GUI
	
		defaultBox.setSelected(branch.defaultFlag == 1);
		codeField.setText(branch.code);
		descriptionField.setText(branch.description);
	}


	private JButton addButton;
	private JButton searchButton;
	private JButton cancelButton;
	private JButton deleteButton;
	private JButton saveButton;
	private JButton editButton;
	private JCheckBox defaultBox;
	private JLabel descriptionLabel;
	private JLabel codeLabel;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JTextField codeField;
	private JTextField descriptionField;
	/**
	 * Builds and places every control and registers this dialog as ActionListener on the
	 * description field and the six buttons; the code field has no listener, so Enter there does
	 * nothing.
	 */
	private void buildUI(){
		mainPanel = new JPanel();
		descriptionLabel = new JLabel();
		descriptionField = new JTextField();
		codeLabel = new JLabel();
		codeField = new JTextField();
		buttonPanel = new JPanel();
		searchButton = new JButton();
		deleteButton = new JButton();
		addButton = new JButton();
		editButton = new JButton();
		saveButton = new JButton();
		cancelButton = new JButton();
		defaultBox = new JCheckBox();

		getContentPane().setLayout(new AbsoluteLayout());

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Mantención de Términos de un Pago");
		addWindowListener(this);
		mainPanel.setLayout(new AbsoluteLayout());

		descriptionLabel.setText("Descripción");
		mainPanel.add(descriptionLabel, new AbsoluteConstraints(27, 54, -1, -1));

		descriptionField.addActionListener(this);
		mainPanel.add(descriptionField, new AbsoluteConstraints(108, 54, 351, -1));

		codeLabel.setText("Código");
		mainPanel.add(codeLabel, new AbsoluteConstraints(27, 27, -1, -1));

		codeField.setToolTipText("No es cualquier código, los bancos tienen un código.");
		mainPanel.add(codeField, new AbsoluteConstraints(108, 27, 90, -1));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 5));

		searchButton.setText("Buscar");
		searchButton.addActionListener(this);
		buttonPanel.add(searchButton);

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

		mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 99, 513, 36));

		defaultBox.setText("Es el por defecto.");
		defaultBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		defaultBox.setMargin(new Insets(0, 0, 0, 0));
		mainPanel.add(defaultBox, new AbsoluteConstraints(387, 9, -1, -1));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 144));

		pack();
	}

	/**
	 * Routes by event source identity; Enter in the description field is the only field action
	 * handled.
	 */
	public void actionPerformed(ActionEvent actionEvent){
		if(actionEvent.getSource() == descriptionField)
			onDescriptionEnter(actionEvent);
		else if(actionEvent.getSource() == searchButton)
			search(actionEvent);
		else if(actionEvent.getSource() == deleteButton)
			deleteRecord(actionEvent);
		else if(actionEvent.getSource() == addButton)
			beginAdd(actionEvent);
		else if(actionEvent.getSource() == editButton)
			beginEdit(actionEvent);
		else if(actionEvent.getSource() == saveButton)
			saveRecord(actionEvent);
		else if(actionEvent.getSource() == cancelButton)
			cancelEdit(actionEvent);
   }


	public void windowActivated(WindowEvent windowEvent){
	}

	public void windowClosed(WindowEvent windowEvent){
	}

	/**
	 * Only closing reacts, by hiding and disposing; the other window callbacks do nothing.
	 */
	public void windowClosing(WindowEvent windowEvent){
		if(windowEvent.getSource() == this)
			closeDialog(windowEvent);
		
	}

	public void windowDeactivated(WindowEvent windowEvent){
	}

	public void windowDeiconified(WindowEvent windowEvent){
	}

	public void windowIconified(WindowEvent windowEvent){
	}

	public void windowOpened(WindowEvent windowEvent){
	}

	private void onDescriptionEnter(ActionEvent actionEvent){
		// Enter saves only while Save is enabled, so it has no effect in BROWSE or EDIT_AVAILABLE.
		if(saveButton.isEnabled()) saveRecord(null);
	}
	
	private void search(ActionEvent actionEvent){	
	
		// Opened modal; a null selection returns with branch, fields and state unchanged.
		PaymentTermsDialog dlg = new PaymentTermsDialog(this, true);
	
		// si se cancela la selección retornar

        if(dlg.getSelected() == null)
            return;

		// volver a cargar el registro
		
		branch = (facturacion.ent.PaymentTerm) dlg.getSelected();
		defaultBox.setSelected(branch.defaultFlag == 1);
		codeField.setText(branch.code);
		descriptionField.setText(branch.description);
		// The selected object is replaced by a fresh copy fetched by its id. If that fetch fails,
		// branch stays the selected object and the fields show its values.
		loadRecord(branch.id);
		
		// Whether or not the reload worked, the dialog moves to EDIT_AVAILABLE with Edit and
		// Delete enabled for the chosen term.
		state = EDIT_AVAILABLE;
		updateControls();	
	}
	
	private void beginAdd(ActionEvent actionEvent){
		// Clearing first makes the add in saveRecord work on a fresh object rather than on the
		// term last shown.
		loadRecord(-1);
		state = ADDING;
		updateControls();
		// Focus goes to the code field, the first field of a new term.
		codeField.requestFocus();
	}

	private void beginEdit(ActionEvent actionEvent){
		state = EDITING;
		updateControls();
	}

	private void deleteRecord(ActionEvent actionEvent){
		// Returns without change unless the user confirms.
		if(UtilI.confirm(this,"Está seguro de eliminarlo?") == false)
			return;		
		
		// On a service error, branch, the fields and the state are kept.
		try { AppContext.CatalogService.deletePaymentTerm(AppContext.Session,branch.id); }
		catch (Exception e) {
			UtilI.showError(this,e);
			return;
		}
		
		// A successful delete leaves a blank term in BROWSE.
		loadRecord(-1);
		state = BROWSE;
		updateControls();
	}

	private void cancelEdit(ActionEvent actionEvent){
		if(state == EDITING){
			// loadRecord replaces branch only when the fetch succeeds, so the identity test
			// detects a failed reload; in that case the method returns still in EDITING with the
			// unsaved text in the fields. For example, if loadPaymentTerm throws, the error is
			// shown and Save and Cancel stay enabled.
			facturacion.ent.PaymentTerm edited = branch;
			loadRecord(branch.id);
			if(branch == edited)
				return;
			state = EDIT_AVAILABLE;
		}
		else{
			// Cancelling an add discards the new term and returns to a blank BROWSE.
			loadRecord(-1);
			state = BROWSE;
		}
		updateControls();
	}

	private void saveRecord(ActionEvent actionEvent){

	
		// quitar etiquetas de ERROR
		UtilI.commitEdits(this);

		// validación de la descripción
	
		if(descriptionField.getText().length() == 0){
			// An empty description stops the save with an error and puts focus on that field.
			UtilI.showError(this,"Debe indicar la descripción");
			descriptionField.requestFocus();
			return;			
		}

		// The code is copied without any check, so an empty code is sent as it is.
		branch.description = descriptionField.getText();
		branch.code = codeField.getText();
		// The flag is reset and then set to 1 only if the box is checked, so after this it is
		// always 0 or 1.
		branch.defaultFlag = 0;
		
		if(defaultBox.isSelected())
			branch.defaultFlag = 1;

		try {
			// ADDING stores the returned id into branch so that later edit, delete and cancel
			// target the new row; otherwise the term is updated in place.
			if(state == ADDING)
				branch.id = AppContext.CatalogService.addPaymentTerm(AppContext.Session,branch);
			else
				AppContext.CatalogService.updatePaymentTerm(AppContext.Session,branch);
		}
		catch (Exception e) {
			// On error the state stays ADDING or EDITING, so the user can retry.
			UtilI.showError(this,e);
			return;
		}
		
		
	
		// los cambios fueron aplicados con éxito
		
		result = branch;
		// After a successful save, branch is kept in result and the dialog moves to
		// EDIT_AVAILABLE; a term saved with the default box checked now has flag 1, which locks
		// that box.
		state = EDIT_AVAILABLE;		
		updateControls();
   }	

	/**
	 * Hides and then disposes the dialog.
	 */
	private void closeDialog(WindowEvent windowEvent){
		this.setVisible(false);	
		this.dispose();		
	}

} // end class

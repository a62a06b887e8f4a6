/*
 * Edits one bank account type record through CatalogService, using a state field (BROWSE,
 * EDIT_AVAILABLE, ADDING, EDITING) to decide which buttons and fields are enabled. Every user
 * action goes through actionPerformed to a handler that changes record and state and then calls
 * updateControls, which must follow any state change. loadRecord fills the name and Activo
 * controls from a fetched record, or blanks them for id -1. saveRecord copies the controls back
 * into record before calling the add or update service. With closeOnDone set, leaving ADDING
 * closes the dialog, so a caller can open it straight into adding and then read the saved record
 * through getResult.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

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

public class BankAccountTypeDialog extends JDialog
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
    * Sí está en true, invoca al doble del form para la adición de nuevos registros (opción Agregar).
	 */
	private boolean closeOnDone = false;

	/**
	* Objeto que representa al registro cargado
	*/
	private facturacion.ent.BankAccountTypeRecord record;
	
	
	/**
	 * Opens on the record with the given id, or blank when id is -1; closeOnDone must be stored
	 * before initialize runs because initialize and updateControls read it.
	 */
	public BankAccountTypeDialog(javax.swing.JDialog padre, boolean modal
			,int id,boolean pcloseOnDone){
			super(padre,modal);	
			closeOnDone=pcloseOnDone;
			initialize(id);		
	}
	
	/**
	 * Opens blank in BROWSE with closeOnDone left false.
	 */
	public BankAccountTypeDialog(javax.swing.JFrame parentForm, boolean modal) {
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
	
		// cargar el ui
	
		buildUI();
		
		// cargar el registro
	
		loadRecord(id);
		
		// A given id starts in EDIT_AVAILABLE; combined with closeOnDone true, this makes the
		// updateControls call below hide and dispose the dialog, because only ADDING keeps it
		// open.
		if(id != -1)
			state = EDIT_AVAILABLE;
		else{
			state = BROWSE;
			
			// With closeOnDone and no id, beginAdd switches to ADDING before the dialog is shown,
			// so the user lands directly on a new record.
			if(closeOnDone == true){
				// add inmediato
				beginAdd(null);
			}
		}
							
		updateControls();
		
		// posicionar al centro
		
		UtilI.showWindow(this);
	}

	/**
	* Actualiza el estado de los controles
	*/
	private void updateControls(){
	  
		// In closeOnDone mode only ADDING keeps the dialog alive: a successful save
		// (EDIT_AVAILABLE) or a cancel (BROWSE) ends here by hiding and disposing it, so the modal
		// caller resumes and can read getResult.
		if(closeOnDone == true && state != ADDING){
			setVisible(false);
			dispose();
			return;
		}
	  
		// acciones de estado
		
		searchButton.setEnabled(state == EDIT_AVAILABLE || state == BROWSE);
		addButton.setEnabled(state == EDIT_AVAILABLE || state == BROWSE);
		cancelButton.setEnabled(state == ADDING || state == EDITING);
		// Edit and Delete stay disabled for the record whose id is 1, whatever the state; record
		// must be set before this runs because its id is read here.
		editButton.setEnabled(state == EDIT_AVAILABLE && record.id != 1);
		saveButton.setEnabled(state == ADDING || state == EDITING);			
		deleteButton.setEnabled(state == EDIT_AVAILABLE && record.id != 1);
		
		
		// habilitación de campos
	
		activeBox.setEnabled(state == ADDING || state == EDITING);
		// Outside ADDING and EDITING the name is made read-only rather than disabled, so its text
		// stays readable.
		nameField.setEditable(state == ADDING || state == EDITING);	
		
	
	}

	/**
	* Carga de datos de un registro
	*/
	private void loadRecord(int id){

		// id -1 means a new empty record: a fresh BankAccountTypeRecord replaces the current one
		// and both controls are cleared, with no service call.
		if(id == -1){
			record = new facturacion.ent.BankAccountTypeRecord();
			activeBox.setSelected(false);
			nameField.setText("");
			return;
		}
	
		// obtiene el registro		
	
		try { record = AppContext.CatalogService.getBankAccountType(AppContext.Session,id); }
		catch (Exception e) {
			// On a failed fetch, record and the controls keep their previous contents; the caller
			// still sets its own state afterwards.
			UtilI.showError(this,e);
			return;
		}
		
		// carga el GUI
	
		activeBox.setSelected(record.inactive == 0);
		nameField.setText(record.name);
	}


	private JButton addButton;
	private JButton searchButton;
	private JButton cancelButton;
	private JButton deleteButton;
	private JButton saveButton;
	private JButton editButton;
	private JCheckBox activeBox;
	private JLabel nameLabel;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JTextField nameField;
	/**
	 * Creates every control and registers this dialog as the single ActionListener for the name
	 * field and all six buttons; these fields must exist before loadRecord and updateControls
	 * touch them.
	 */
	private void buildUI(){
		mainPanel = new JPanel();
		nameLabel = new JLabel();
		nameField = new JTextField();
		buttonPanel = new JPanel();
		searchButton = new JButton();
		deleteButton = new JButton();
		addButton = new JButton();
		editButton = new JButton();
		saveButton = new JButton();
		cancelButton = new JButton();
		activeBox = new JCheckBox();

		// Closing the window disposes the dialog; windowClosing also calls closeDialog.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Mantención de Tipos de Abono en Cuenta");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		nameLabel.setText("Nombre");
		mainPanel.add(nameLabel, new AbsoluteConstraints(27, 36, -1, -1));

		nameField.addActionListener(this);
		mainPanel.add(nameField, new AbsoluteConstraints(108, 36, 351, -1));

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

		mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 81, 513, 36));

		activeBox.setText("Activo");
		mainPanel.add(activeBox, new AbsoluteConstraints(441, 9, -1, -1));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 126));

		pack();
	}

	/**
	 * Dispatches by comparing the event source by identity against the name field and the six
	 * buttons, the only registered sources.
	 */
	public void actionPerformed(ActionEvent actionEvent){
		if(actionEvent.getSource() == nameField)
			onNameEnter(actionEvent);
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
	 * Only the closing event acts; the other window callbacks are empty.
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

	private void onNameEnter(ActionEvent actionEvent){
		// Enter saves only while Save is enabled, that is in ADDING or EDITING; otherwise it does
		// nothing.
		if(saveButton.isEnabled()) saveRecord(null);
	}
	
	private void search(ActionEvent actionEvent){	
	
		// Constructed with modal true; a null selection leaves record and state untouched.
		CreditTypeDialog dlg = new CreditTypeDialog(this, true);
	
		// si se cancela la selección retornar

      if(dlg.getSelected() == null)
         return;

		// volver a cargar el registro
		
		record = (facturacion.ent.BankAccountTypeRecord) dlg.getSelected();
		// The selected object is fetched again by its id so the controls show the stored values;
		// if that fetch fails, record stays the selected object while the controls keep their
		// previous text.
		loadRecord(record.id);
		
		state = EDIT_AVAILABLE;
		updateControls();	
	}
	
	private void beginAdd(ActionEvent actionEvent){
		loadRecord(-1);
		// loadRecord(-1) unchecks Activo, so it is checked again here to make new records default
		// to active.
		activeBox.setSelected(true);
		state = ADDING;
		updateControls();
		nameField.requestFocus();	
	}

	private void beginEdit(ActionEvent actionEvent){
		state = EDITING;
		updateControls();
	}

	private void deleteRecord(ActionEvent actionEvent){
		// Nothing happens unless the user confirms.
		if(UtilI.confirm(this,"Está seguro de eliminarlo?") == false)
			return;		
		
		// On a delete error the record, the fields and the EDIT_AVAILABLE state are kept.
		try { AppContext.CatalogService.deleteBankAccountType(AppContext.Session,record.id); }
		catch (Exception e) {
			UtilI.showError(this,e);
			return;
		}
		
		// After deletion the dialog returns to a blank record in BROWSE.
		loadRecord(-1);
		state = BROWSE;
		updateControls();
	}

	private void cancelEdit(ActionEvent actionEvent){
		// EDITING discards the edits by fetching the same id again; ADDING discards the new record
		// and returns to a blank BROWSE.
		if(state == EDITING){
			loadRecord(record.id);
			state = EDIT_AVAILABLE;
		}
		else{
			loadRecord(-1);
			state = BROWSE;
		}
		
		updateControls();
	}

	private void saveRecord(ActionEvent actionEvent){
	
		// quitar etiquetas de ERROR
		UtilI.commitEdits(this);

		// validación del nombre
	
		if(UtilI.warnIfEmpty(this,nameField,"Debe indicar un nombre"))
			return;			
		
		// asignar propiedades del registro

		record.name = nameField.getText();
		// Activo checked stores inactive 0; unchecked stores 1.
		record.inactive = 0;
	
      if(activeBox.isSelected()==false)
        record.inactive = 1;
		
		// salvar el registro
	
		try {
			// In ADDING the service returns the new id, which is written into record so that later
			// edits, deletes and cancels address the stored row; any other state updates by id.
			if(state == ADDING)
				record.id = AppContext.CatalogService.addBankAccountType(AppContext.Session,record);				
			else
				AppContext.CatalogService.updateBankAccountType(AppContext.Session,record);
		}
		catch (Exception e) {
			// On failure the state stays ADDING or EDITING, so the user can correct the input and
			// retry.
			UtilI.showError(this,e);
			return;
		}
		
		
	
		// los cambios fueron aplicados con éxito
		
		result = record;
		// result is set only after a successful save; EDIT_AVAILABLE then lets the user edit or
		// delete what was saved, and in closeOnDone mode updateControls closes the dialog here.
		state = EDIT_AVAILABLE;		
		updateControls();
   }

   /**
    * Returns the last successfully saved record, or null if nothing was saved while the dialog was
    * open.
    */
   public Object getResult(){
		return result;
   }

	/**
	 * Hides and then disposes, the same exit updateControls takes in closeOnDone mode.
	 */
	private void closeDialog(WindowEvent windowEvent){
		this.setVisible(false);	
		this.dispose();		
	}

} // end class

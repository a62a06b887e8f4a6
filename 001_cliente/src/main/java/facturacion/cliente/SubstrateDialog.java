/*
 * Edits one substrate option through CatalogService: a name, an active flag and an optional stock
 * equivalence made of a product and a quantity per square metre. It follows the states BROWSE,
 * EDIT_AVAILABLE, ADDING and EDITING, and every handler reached from actionPerformed changes
 * option or state before calling updateControls. updateControls enables controls by state and then
 * disables add, edit and delete when Permiso.ok(435) is false. loadRecord fills the controls and
 * fetches the product name when option.productId is not 0, while browseProduct and clearProduct
 * set or clear the product on option directly. saveRecord requires a name and accepts the product
 * and the quantity only together before adding or updating.
 */
package facturacion.cliente;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class SubstrateDialog extends JDialog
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
	private int state = BROWSE;

	/**
	* Objeto que representa al registro cargado
	*/
	private facturacion.ent.SubstrateOption option;
	
	/**
	* Sí está en true, invoca al doble del form para la adición de nuevos registros (opción Agregar).
	*/
	private boolean closeOnDone = false;	
	/**
	 * Opens with a blank option; closeOnDone stays false.
	 */
	public SubstrateDialog(javax.swing.JFrame padre, boolean modal){
		super(padre,modal);	
		initialize(-1);		
	}
	/**
	 * Opens on the option with this id, or blank for -1; closeOnDone is stored before initialize
	 * so the first updateControls sees it.
	 */
	public SubstrateDialog(javax.swing.JDialog padre, boolean modal
		,int id,boolean pcloseOnDone){
		super(padre,modal);	
		closeOnDone=pcloseOnDone;
		initialize(id);		
	}	
	
	/**
	* Variable que contendrá el resultado para ser consumido por el form que lo invocó.
	*/
	private Object result;	
		
	/**
	* Inicialización del form
	*/
	private void initialize(int id){
	
		// cargar el ui
	
		buildUI();
		
		// ocultar area de conjuntos
		
		equivalencePanel.setVisible(false);
		
		// cargar el registro
		
		loadRecord(id);		
		
		// The starting state comes from the loaded name rather than from the id: a non-empty name
		// means EDIT_AVAILABLE, otherwise state keeps its initial BROWSE.
		if(nameField.getText().length() != 0)
			state = EDIT_AVAILABLE;
		else
			if(closeOnDone == true){
				// saltear de inmediato a add
				ActionEvent foo = null;
				// beginAdd ignores its event argument, so null is passed; it moves to ADDING so
				// the dialog opens straight onto a new record.
				beginAdd(foo);
			}
		
		updateControls();
		
		// GUI de salida
		
		UtilI.showWindow(this);
}

	/**
	* Actualiza el estado de los controles
	*/
	private void updateControls(){
	  
	    // With closeOnDone, leaving ADDING ends the dialog: a save (EDIT_AVAILABLE) or a cancel
	    // (BROWSE) hides and disposes it.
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
		deleteButton.setEnabled(state == EDIT_AVAILABLE);
		saveButton.setEnabled(state == ADDING || state == EDITING);			
		
		// habilitación de campos
		
		activeBox.setEnabled(state == ADDING || state == EDITING);
		nameField.setEditable(state == ADDING || state == EDITING);
		// Browsing for a product is possible only while adding or editing.
		browseButton.setEnabled(state == ADDING || state == EDITING);
		// The clear button needs both an editing state and a chosen product, that is
		// option.productId other than 0.
		clearButton.setEnabled((state == ADDING || state == EDITING) && option.productId != 0);
		quantityField.setEditable(state == ADDING || state == EDITING);	
		
		// sin permiso no se permite modificar
		if(Permiso.ok(435) == false)
		{
			// This override runs after the state-based enabling, so without that permission add,
			// edit and delete stay disabled in every state, while search, save and cancel keep
			// their state rules.
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	/**
	* Carga de datos de un registro
	*/
	private void loadRecord(int id){

		// id -1 gives a new option and clears all four controls, with no service call.
		if(id == -1){
			option = new facturacion.ent.SubstrateOption();
			activeBox.setSelected(false);
			nameField.setText("");
			productField.setText("");
			quantityField.setText("");
			return;
		}
	
		// obtiene el registro		
	
		try { option = AppContext.CatalogService.getSubstrate(AppContext.Session,id); }
		catch (Exception e) {
			// If the fetch fails, option and the controls keep their earlier contents.
			UtilI.showError(this,e);
			return;
		}
		
		// carga el GUI
	
		activeBox.setSelected(option.inactive == 0);
		nameField.setText(option.name);
	
		// Product and quantity are cleared first, so an option without a product shows both empty
		// instead of the previous record's values.
		productField.setText("");
		quantityField.setText("");
	
		// productId 0 means no equivalence; otherwise the product name is fetched, and if that
		// fails the quantity stays blank while the name and active flag are already loaded.
		if(option.productId != 0){
			String productName;
			
			// obtener nombre del producto
			
			try { productName = AppContext.CatalogService.getProductName(AppContext.Session,option.productId); }
			catch (Exception e) {
				UtilI.showError(this,e);
				return;
			}
			
			productField.setText(productName);
			// The quantity is shown only together with a product name.
			quantityField.setText(Util.formatPlain(option.quantity));
		}
	
	}


	private JButton addButton;
	private JButton searchButton;
	private JButton cancelButton;
	private JButton deleteButton;
	private JButton saveButton;
	private JButton editButton;
	private JButton browseButton;
	private JButton clearButton;
	private ButtonGroup buttonGroup;
	private JCheckBox activeBox;
	private JLabel nameLabel;
	private JLabel equivalenceLabel;
	private JLabel productLabel;
	private JLabel quantityLabel;
	private JLabel noteLabel;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JPanel equivalencePanel;
	private JTextField quantityField;
	private JTextField nameField;
	private JTextField productField;
	/**
	 * Creates all controls; the equivalence panel with product, quantity, browse and clear is
	 * built here but hidden by initialize, while its fields are still filled by loadRecord and
	 * read by saveRecord.
	 */
	private void buildUI(){
		buttonGroup = new ButtonGroup();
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
		equivalencePanel = new JPanel();
		equivalenceLabel = new JLabel();
		clearButton = new JButton();
		browseButton = new JButton();
		noteLabel = new JLabel();
		productField = new JTextField();
		quantityField = new JTextField();
		quantityLabel = new JLabel();
		productLabel = new JLabel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Registro de Sustratos");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		nameLabel.setText("Nombre");
		mainPanel.add(nameLabel, new AbsoluteConstraints(72, 36, -1, -1));

		nameField.addActionListener(this);
		mainPanel.add(nameField, new AbsoluteConstraints(153, 36, 280, -1));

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

		mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 99, 558, 36));

		activeBox.setText("Activo");
		activeBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		activeBox.setMargin(new Insets(0, 0, 0, 0));
		mainPanel.add(activeBox, new AbsoluteConstraints(495, 9, -1, -1));

		equivalencePanel.setLayout(new AbsoluteLayout());

		equivalenceLabel.setFont(new Font("Tahoma", 1, 11));
		equivalenceLabel.setText("Equivalencia en Stock:");
		equivalencePanel.add(equivalenceLabel, new AbsoluteConstraints(9, 9, -1, -1));

		// The "x" button triggers clearProduct; the "..." button triggers browseProduct.
		clearButton.setText("x");
		clearButton.addActionListener(this);
		equivalencePanel.add(clearButton, new AbsoluteConstraints(477, 36, -1, -1));

		browseButton.setText("...");
		browseButton.addActionListener(this);
		equivalencePanel.add(browseButton, new AbsoluteConstraints(423, 36, -1, -1));

		noteLabel.setText("(metros lineales de producto, por c/M2 de sustrato)");
		equivalencePanel.add(noteLabel, new AbsoluteConstraints(216, 63, -1, -1));

		// The product field is never editable; it changes only through browseProduct, clearProduct
		// and loadRecord.
		productField.setEditable(false);
		equivalencePanel.add(productField, new AbsoluteConstraints(144, 36, 279, -1));
		equivalencePanel.add(quantityField, new AbsoluteConstraints(144, 63, 72, -1));

		quantityLabel.setText("Cantidad");
		equivalencePanel.add(quantityLabel, new AbsoluteConstraints(63, 63, -1, -1));

		productLabel.setText("Producto");
		equivalencePanel.add(productLabel, new AbsoluteConstraints(63, 36, -1, -1));

		mainPanel.add(equivalencePanel, new AbsoluteConstraints(9, 72, 531, 27));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 558, 144));

		pack();
	}

	/**
	 * Routes by source identity to nine handlers: Enter in the name field, the six record buttons
	 * and the two product buttons.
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
			onSave(actionEvent);
		else if(actionEvent.getSource() == cancelButton)
			cancelEdit(actionEvent);
		else if (actionEvent.getSource() == clearButton)
			clearProduct(actionEvent);
		else if (actionEvent.getSource() == browseButton)
			browseProduct(actionEvent);
		
	}

	public void windowActivated(WindowEvent windowEvent){
	}

	public void windowClosed(WindowEvent windowEvent){
	}

	/**
	 * Closing hides and disposes the dialog; the other window callbacks are empty.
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
		saveRecord();
	}

	private void search(ActionEvent actionEvent){	
	
		// Opened modal; cancelling leaves option and state as they were.
		SubstrateSearchDialog dlg = new SubstrateSearchDialog(this, true);
	
		// si se cancela la selección retornar

      if(dlg.getSelected() == null)
         return;

		// volver a cargar el registro
		
		loadRecord(((facturacion.ent.SubstrateOption) dlg.getSelected()).id);
		// As in initialize, the state comes from the loaded name; a failed reload from a blank
		// dialog leaves it in BROWSE.
		if(nameField.getText().length() != 0)
			state = EDIT_AVAILABLE;
		updateControls();	
	}
	
	private void beginAdd(ActionEvent actionEvent){
		// loadRecord(-1) clears the controls and replaces option, then ADDING enables them; Activo
		// is checked afterwards so a new substrate defaults to active.
		loadRecord(-1);
		state = ADDING;
		updateControls();
		activeBox.setSelected(true);
		nameField.requestFocus();
	}

	private void beginEdit(ActionEvent actionEvent){
		state = EDITING;
		updateControls();
	}

	private void deleteRecord(ActionEvent actionEvent){
		// Returns untouched unless the user confirms.
		if(UtilI.confirm(this,"Está seguro de eliminarlo?") == false)
			return;		
		
		// On error, option, the fields and EDIT_AVAILABLE are kept.
		try { AppContext.CatalogService.deleteSubstrate(AppContext.Session,option.id); }
		catch (Exception e) {
			UtilI.showError(this,e);
			return;
		}
		
		// A successful delete leaves a blank option in BROWSE.
		loadRecord(-1);
		state = BROWSE;
		updateControls();
	}

	private void cancelEdit(ActionEvent actionEvent){
		// EDITING reloads the stored option by id, discarding edits including any product change;
		// ADDING discards the new option and returns to a blank BROWSE.
		if(state == EDITING){
			loadRecord(option.id);
			state = EDIT_AVAILABLE;
		}
		else{
			loadRecord(-1);
			state = BROWSE;
		}
		
		updateControls();
	}

	private void onSave(ActionEvent actionEvent){
		saveRecord();
	}

	private void saveRecord(){
	
		// quitar etiquetas de ERROR
		UtilI.commitEdits(this);

		// An empty name stops the save and puts focus on that field.
		if(nameField.getText().length() == 0){
			UtilI.showError(this,"Debe indicar un nombre.");
			nameField.requestFocus();
			return;			
		}

		option.name = nameField.getText();
		// Activo checked stores inactive 0; otherwise 1.
		option.inactive = 0;
	
      if(activeBox.isSelected()==false)
        option.inactive = 1;
						
		// carga de las equivalencias

		option.quantity = BigDecimal.ZERO;

		// Quantity and product must be given together, and quantity stays ZERO when neither is
		// given. Text with productId 0 warns and focuses browse; a product with empty text warns
		// and focuses quantity. Example: a chosen product with quantity "2.5" stores 2.5, while
		// "2.5" with no product is rejected.
		if(quantityField.getText().length() != 0){
		
			// The format check runs before the product check, so a malformed number is reported
			// even when no product is chosen.
			if(Validador.esBD(quantityField.getText(),0,false,6) == false){
				UtilI.showWarning(this,"Indique una correcta CANTIDAD. Máximo 6 decimales.");
				quantityField.requestFocus();
				return;			
			}		

			if(option.productId == 0){
				UtilI.showWarning(this,"Debe indicar producto y cantidad equivalente conjuntamente.");
				browseButton.requestFocus();
				return;			
			}
			
			// The value is read from the field with UtilI.getDecimal only after both checks pass.
			option.quantity = UtilI.getDecimal(quantityField);
		}
		else{		
			if(option.productId != 0){
				UtilI.showWarning(this,"Debe indicar cantidad de producto a la que equivale cada M2 de sustrato.");
				quantityField.requestFocus();
				return;			
			}
		}		
	
		try {
			// ADDING writes the returned id into option so that later edit, delete and cancel
			// target the new row; other states update by id.
			if(state == ADDING)
				option.id = AppContext.CatalogService.addSubstrate(AppContext.Session,option);				
			else
				AppContext.CatalogService.updateSubstrate(AppContext.Session,option);
		}
		catch (Exception e) {
			// On error the state stays as it was, so the user can retry.
			UtilI.showError(this,e);
			return;
		}		
		
		// los cambios fueron aplicados con éxito
		
		result = option;
		// result holds the saved option; EDIT_AVAILABLE then closes a closeOnDone dialog through
		// updateControls.
		state = EDIT_AVAILABLE;		
		updateControls();
   }


   /**
    * Returns the last successfully saved option, or null if none was saved.
    */
   public Object getResult(){
		return result;
   }

	private void closeDialog(WindowEvent windowEvent){
		this.setVisible(false);	
		this.dispose();		
	}

	/**
	 * Removes the product from option and empties both equivalence fields; the change reaches the
	 * service only when saved, and updateControls disables the clear button because productId is
	 * now 0.
	 */
	private void clearProduct(ActionEvent actionEvent){
		option.productId = 0;
		productField.setText("");
		quantityField.setText("");
		updateControls();
	}

	private void browseProduct(ActionEvent actionEvent){
	
		// Opened modal; a null product leaves option unchanged.
		ProductSearchDialog dlg = new ProductSearchDialog(this,true);
		
		// retornar si se canceló	
		
		if(dlg.getSelectedProduct() == null)
			return;

			
		// registrar el producto
	
		facturacion.ent.Product2 product = dlg.getSelectedProduct();
		
		// Only the product id and name are taken; the quantity is left for the user, and
		// updateControls now enables the clear button.
		option.productId = product.id;
		productField.setText(product.name);
		updateControls();

		// dar foco a la quantity
		
		quantityField.requestFocus();		
	}			

} // end class

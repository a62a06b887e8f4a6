/*
 * Lets a user view, add, modify and delete the branches of one supplier, with the integer state
 * field (1 empty, 2 loaded, 3 adding, 4 modifying) deciding which buttons are enabled and which
 * fields can be edited. Each action handler replaces the branch object or changes state and then
 * calls refreshState, so the controls always follow the state. Branch data goes through
 * AppContext.CatalogService for listing, inserting, updating and deleting, and commune names come
 * from AppContext.DataAccess. In pick-only mode the dialog opens already adding and closes itself
 * as soon as it leaves the adding state; the caller then reads getResult.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.Permiso;
import reutil.UtilI;

/**
 * Dialogo para administrar la informacion de las sucursales
 */
public class SupplierBranchDialog extends JDialog implements ActionListener
{
	// estado: 1 sin sucursal, 2 sucursal cargada, 3 agregando, 4 modificando
	private int     state      = 1, supplierId;
	/**
	 * Branch shown or being edited: null in state 1, a new object from onAdd in state 3, and
	 * otherwise the object loaded from the service, which the handlers change in place.
	 */
	private Sucursal  branch;
	private boolean pickOnly   = false;
	/**
	 * Set only after a successful insert, so it stays null after a cancel, an update or a failed
	 * save.
	 */
	private Object  result     = null;

	/**
	 * Crea un nuevo dialogo
	 * @param parent padre
	 * @param modal modal
	 * @param supplier identificacion del proveedor
	 * @param pickOnly indica si solo se agrega una sucursal y luego se cierra
	 */
	public SupplierBranchDialog(JDialog parent,boolean modal,int supplier,boolean pickOnly)
	{
		super(parent,modal);
		initComponents();
		supplierId         = supplier;
		this.pickOnly      = pickOnly;

		// Pick-only mode skips the empty state and starts adding at once; otherwise the form is
		// cleared and state becomes 1.
		if (pickOnly)
			onAdd(null);
		else
			showBranch(null);

		refreshState();
		UtilI.showWindow(this);
	}

	/**
	 * Actualiza el estado en que se encuentran los controles
	 */
	private void refreshState()
	{
		// In pick-only mode any state other than adding closes the dialog: a successful save moves
		// to 2 and a cancel moves to 1, and either one disposes it. A failed save keeps state 3,
		// so the dialog stays open.
		if (pickOnly && state != 3)
		{
			this.setVisible(false);
			this.dispose();
			return;
		}

		// Search and Add work only while nothing is being edited, Modify and Delete need a loaded
		// branch, and Save, Cancel and the edit fields are active only while adding or modifying.
		btnSearch.setEnabled(  state == 1 ||
			                     state == 2    );
		btnAdd.setEnabled(     state == 1 ||
			                     state == 2    );
		btnModify.setEnabled(  state == 2  );
		btnDelete.setEnabled(  state == 2  );
		btnSave.setEnabled(    state == 3     ||
			                     state == 4   );
		btnCancel.setEnabled(  state == 3     ||
		                       state == 4   );

		btnCommune.setEnabled(  state == 3     ||
			                      state == 4   );
		defaultCheck.setEnabled( state == 3     ||
			                       state == 4   );

		addressField.setEditable( state == 3     ||
		                          state == 4   );
		phone2Field.setEditable( state == 3     ||
			                       state == 4   );

		phone1Field.setEditable( state == 3     ||
			                       state == 4   );
		faxField.setEditable(    state == 3     ||
			                       state == 4   );

		cellField.setEditable(   state == 3     ||
			                       state == 4   );

		commentField.setEditable( state == 3     ||
			                        state == 4   );

		// Without permission 1102, Add, Modify and Delete stay disabled in every state, while Save
		// and Cancel still follow the state.
		if (!Permiso.ok(1102))
		{
			btnAdd.setEnabled(false);
			btnModify.setEnabled(false);
			btnDelete.setEnabled(false);
		}
	}

	/**
	 * Carga una sucursal en el dialogo
	 * @param branchId identificacion de la sucursal
	 */
	private void loadBranch(int branchId)
	{
		Vector branches;

		// The service has no lookup by id, so all branches of the supplier are fetched and
		// scanned. If the id is not found, or the call fails, the form and state are left as they
		// were.
		try
		{
			branches = AppContext.CatalogService.listBranches(AppContext.Session,
			                                                  supplierId          );
		}
		catch (Exception ex)
		{
			UtilI.showError(this,ex);
			return;
		}

		for (int i = 0;i < branches.size(); i++)
		{
			Sucursal b = (Sucursal)branches.get(i);

			if (b.id == branchId)
			{
				showBranch(b);
				return;
			}
		}
	}

	/**
	 * Muestra la sucursal en el formulario
	 * @param br sucursal a mostrar, o null para limpiar el formulario
	 */
	private void showBranch(Sucursal br)
	{
		String communeName;
		branch = br;

		// A null branch clears every field and returns to the empty state.
		if (branch == null)
		{
			addressField.setText("");
			communeField.setText("");
			phone2Field.setText("");
			phone1Field.setText("");
			faxField.setText("");
			cellField.setText("");
			commentField.setText("");
			defaultCheck.setSelected(false);
			state = 1;
			refreshState();
			return;
		}

		addressField.setText(branch.direccion);

		// If this lookup fails, branch has already been replaced and the address is shown, but the
		// other fields keep their previous text and state does not change.
		try
		{
			communeName = AppContext.DataAccess.getCommuneName(
			              AppContext.Session,branch.idComuna);
		}
		catch (Exception ex)
		{
			UtilI.showError(this,ex);
			return;
		}

		communeField.setText(     communeName      );
		phone1Field.setText(      branch.fono1   );
		phone2Field.setText(      branch.fono2   );
		faxField.setText(         branch.fax  );
		cellField.setText(        branch.celular   );
		commentField.setText(     branch.comentario);
		// Only the value 1 checks the box; any other value leaves it unchecked.
		defaultCheck.setSelected( branch.compraAqui == 1);
		state = 2;
		refreshState();
	}

	// <editor-fold defaultstate="collapsed" desc="Codigo Generado - No modificar">
	private void initComponents()//GEN-BEGIN:initComponents
	{
		formPanel = new JPanel();
		cellLabel = new JLabel();
		cellField = new JTextField();
		faxLabel = new JLabel();
		faxField = new JTextField();
		phone2Field = new JTextField();
		phone2Label = new JLabel();
		phone1Field = new JTextField();
		phone1Label = new JLabel();
		communeLabel = new JLabel();
		communeField = new JTextField();
		btnCommune = new JButton();
		addressLabel = new JLabel();
		addressField = new JTextField();
		defaultCheck = new JCheckBox();
		btnSearch = new JButton();
		buttonPanel = new JPanel();
		btnDelete = new JButton();
		btnAdd = new JButton();
		btnModify = new JButton();
		btnSave = new JButton();
		btnCancel = new JButton();
		commentLabel = new JLabel();
		commentField = new JTextField();

		getContentPane().setLayout(new AbsoluteLayout());

		// Closing the window disposes the dialog, so result and the branch are then reachable only
		// through the object reference the caller holds.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Sucursales del Proveedor");
		formPanel.setLayout(new AbsoluteLayout());

		cellLabel.setText("Celular");
		formPanel.add(cellLabel, new AbsoluteConstraints(27, 180, -1, -1));

		formPanel.add(cellField, new AbsoluteConstraints(108, 180, 100, -1));

		faxLabel.setText("Fax");
		formPanel.add(faxLabel, new AbsoluteConstraints(27, 153, -1, -1));

		formPanel.add(faxField, new AbsoluteConstraints(108, 153, 100, -1));

		formPanel.add(phone2Field, new AbsoluteConstraints(108, 126, 100, -1));

		phone2Label.setText("Fono 2");
		formPanel.add(phone2Label, new AbsoluteConstraints(27, 126, -1, -1));

		formPanel.add(phone1Field, new AbsoluteConstraints(108, 99, 100, -1));

		phone1Label.setText("Fono 1");
		formPanel.add(phone1Label, new AbsoluteConstraints(27, 99, -1, -1));

		communeLabel.setText("Comuna");
		formPanel.add(communeLabel, new AbsoluteConstraints(27, 72, -1, -1));

		communeField.setEditable(false);
		formPanel.add(communeField, new AbsoluteConstraints(108, 72, 180, -1));

		btnCommune.setText("...");
		btnCommune.addActionListener(this);

		formPanel.add(btnCommune, new AbsoluteConstraints(288, 72, -1, -1));

		addressLabel.setText("Dirección");
		formPanel.add(addressLabel, new AbsoluteConstraints(27, 45, -1, -1));

		addressField.addActionListener(this);

		formPanel.add(addressField, new AbsoluteConstraints(108, 45, 324, -1));

		defaultCheck.setText("Sucursal por defecto para Compras");
		formPanel.add(defaultCheck, new AbsoluteConstraints(90, 243, -1, -1));

		btnSearch.setText("Buscar");
		btnSearch.addActionListener(this);

		formPanel.add(btnSearch, new AbsoluteConstraints(370, 10, -1, -1));

		buttonPanel.setLayout(new FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

		btnDelete.setText("Eliminar");
		btnDelete.addActionListener(this);

		buttonPanel.add(btnDelete);

		btnAdd.setText("Agregar");
		btnAdd.addActionListener(this);

		buttonPanel.add(btnAdd);

		btnModify.setText("Modificar");
		btnModify.addActionListener(this);

		buttonPanel.add(btnModify);

		btnSave.setText("Guardar");
		btnSave.addActionListener(this);

		buttonPanel.add(btnSave);

		btnCancel.setText("Cancelar");
		btnCancel.addActionListener(this);

		buttonPanel.add(btnCancel);

		formPanel.add(buttonPanel, new AbsoluteConstraints(0, 297, 459, 36));

		commentLabel.setText("Comentario");
		formPanel.add(commentLabel, new AbsoluteConstraints(27, 207, -1, -1));

		formPanel.add(commentField, new AbsoluteConstraints(108, 207, 324, -1));

		getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 460, 342));

		pack();
	}
	// </editor-fold>//GEN-END:initComponents

	/**
	 * (No-Javadoc)
	 * Patron de delegacion
	 * @param evt evento 
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// A single listener serves every button and the address field, and the event source picks
		// the handler.
		if (evt.getSource() == btnCommune)
			onChooseCommune(evt);
		else if (evt.getSource() == addressField)
			onAddressAction(evt);
		else if (evt.getSource() == btnSearch)
			onSearch(evt);
		else if (evt.getSource() == btnDelete)
			onDelete(evt);
        else if (evt.getSource() == btnAdd)
			onAdd(evt);
		else if (evt.getSource() == btnModify)
			onModify(evt);
		else if (evt.getSource() == btnSave)
			onSave(evt);
        else if (evt.getSource() == btnCancel)
			onCancel(evt);
	}

	private void onSearch(ActionEvent evt)
	{
		BranchListDialog dlg = new BranchListDialog(this,true,supplierId);

		// A null selection means the list dialog was closed without a choice, so the current
		// branch stays.
		if (dlg.getSelected() == null) return;

		showBranch((Sucursal)dlg.getSelected());
		refreshState();
	}
	private void onModify(ActionEvent evt)
	{
		// Modifying edits the loaded branch object in place; onCancel undoes the changes by
		// reloading the branch from the service.
		state = 4;
		refreshState();
		addressField.requestFocus();
	}
	private void onAddressAction(ActionEvent evt)
	{
		// Pressing Enter in the address field opens the commune picker, but only while the form is
		// editable.
		if (btnCommune.isEnabled())
			onChooseCommune(evt);
	}
	private void onChooseCommune(ActionEvent evt)
	{
		CommuneSelectDialog dlg = new CommuneSelectDialog(this,true);

		if (dlg.getSelected() == null) return;

		Comuna c = (Comuna)dlg.getSelected();

		communeField.setText(c.nombre);
		// The commune id is written straight into branch, not into a form field, so onSave
		// validates it from there and a cancel during modify discards it only by reloading.
		branch.idComuna = c.id;
		phone1Field.requestFocus();
	}
	private void onCancel(ActionEvent evt)
	{
		// Cancelling an add drops the new object and clears the form. Cancelling a modify reloads
		// the stored copy by id, which replaces branch and undoes every unsaved change.
		if (state == 3)
			showBranch(null);
		else
			loadBranch(branch.id);
	}
	private void onDelete(ActionEvent evt)
	{
		if (!UtilI.confirm(this,"Está seguro de eliminarla?"))
			return;

		try
		{
			AppContext.CatalogService.deleteBranch(AppContext.Session,
			                                      branch.id);
		}
		catch (Exception ex)
		{
			UtilI.showError(this,ex);
			return;
		}

		showBranch(null);
	}
	private void onSave(ActionEvent evt)
	{
		// Pending edits are committed first so the getText calls below read the values the user
		// typed.
		UtilI.commitEdits(this);

		if (addressField.getText().length() == 0)
		{
			UtilI.showWarning(this,"Debe indicar la direccion");
			return;
		}

		// A commune id of 0 means none was picked; for example, a branch added without using the
		// commune button is rejected here.
		if (branch.idComuna == 0)
		{
			UtilI.showWarning(this,"Debe indicar la comuna");
			return;
		}

		branch.direccion    = addressField.getText();
		branch.fono1   = phone1Field.getText();
		branch.fono2   = phone2Field.getText();
		branch.fax  = faxField.getText();
		branch.celular   = cellField.getText();
		branch.comentario = commentField.getText();
		// The flag is reset to 0 first, so unchecking the box clears a flag that was 1 before.
		branch.compraAqui = 0;

		if (defaultCheck.isSelected())
			branch.compraAqui = 1;

		// State 3 inserts the branch, and the id the service returns is stored on branch so that
		// later modify, delete or cancel calls target the new record. Any other state updates the
		// existing record.
		if (state == 3)
		{
			branch.idPersona = supplierId;

			try
			{
				branch.id = AppContext.CatalogService.insertBranch(
				           AppContext.Session,branch);
			}
			catch (Exception ex)
			{
				UtilI.showError(this,ex);
				return;
			}

			result = branch;
		}
		else
		{
			try
			{
				AppContext.CatalogService.updateBranch(
				AppContext.Session,branch);
			}
			catch (Exception ex)
			{
				UtilI.showError(this,ex);
				return;
			}
		}

		// After a save the branch counts as loaded; in pick-only mode refreshState then closes the
		// dialog.
		state = 2;
		refreshState();
	}

	private void onAdd(ActionEvent evt)
	{
		// A new Sucursal, already tied to the supplier, replaces the current branch, so cancelling
		// the add cannot return to the branch shown before.
		branch = new Sucursal();
		branch.idPersona = supplierId;
		addressField.setText("");
		communeField.setText("");
		phone1Field.setText("");
		phone2Field.setText("");
		faxField.setText("");
		cellField.setText("");
		commentField.setText("");
		defaultCheck.setSelected(false);
		state = 3;
		refreshState();
		addressField.requestFocus();
	}

	/**
	 * Entrega la sucursal agregada
	 * @return Branch agregada, o null si no se agrego ninguna
	 */
	public Object getResult()
	{
		// Returns the inserted Sucursal typed as Object, so callers must cast it; it is null when
		// nothing was inserted.
		return result;
	}

	// <editor-fold defaultstate="collapsed" desc="Codigo Generado - No modificar">
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton btnAdd;
	private JButton btnSearch;
	private JButton btnCancel;
	private JButton btnCommune;
	private JButton btnDelete;
	private JButton btnSave;
	private JButton btnModify;
	private JCheckBox defaultCheck;
	private JLabel commentLabel;
	private JLabel phone1Label;
	private JLabel phone2Label;
	private JLabel cellLabel;
	private JLabel addressLabel;
	private JLabel communeLabel;
	private JLabel faxLabel;
	private JPanel buttonPanel;
	private JPanel formPanel;
	private JTextField cellField;
	private JTextField commentField;
	private JTextField communeField;
	private JTextField addressField;
	private JTextField faxField;
	private JTextField phone1Field;
	private JTextField phone2Field;
	// End of variables declaration//GEN-END:variables

}

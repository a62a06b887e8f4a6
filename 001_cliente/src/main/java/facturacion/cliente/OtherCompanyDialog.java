/*
 * Maintains company records of type OtraEmpresa, each with a RUT and a name, through four states
 * held in state: empty, showing, adding and editing. Each button handler first changes entity and
 * state and then calls refreshButtons, which sets every button and field from that pair, so state
 * must be set before that call. Records are read, inserted, updated and deleted through
 * AppContext.CatalogService with AppContext.Session. In select mode the dialog opens directly in
 * adding and closes itself once it leaves that state. The saved record is then left in result for
 * getResult.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Permiso;
import reutil.OtraEmpresa;
import reutil.Util;
import reutil.UtilI;

public class OtherCompanyDialog extends JDialog implements ActionListener, WindowListener {
   // 1 = empty, 2 = showing a record, 3 = adding, 4 = editing
   private int state;
   /**
    * Record behind the form. loadEntity replaces it, save fills it from the fields, and edit,
    * delete and cancel read its id.
    */
   private OtraEmpresa entity;
   // opened only to add one record; the dialog closes once it leaves the adding state
   private boolean selectMode;
   /**
    * Holds the record from the last successful save and stays null until one succeeds. A cancelled
    * or failed save leaves it unchanged.
    */
   private Object result;
   private JButton btnAdd;
   private JButton btnSearch;
   private JButton btnCancel;
   private JButton btnDelete;
   private JButton btnSave;
   private JButton btnEdit;
   private ButtonGroup buttonGroup;
   private JLabel nameLabel;
   private JLabel rutLabel;
   private JPanel mainPanel;
   private JPanel buttonPanel;
   private JTextField nameField;
   private JTextField rutField;

   /**
    * An entity id of -1 means there is no record to load, so this constructor opens an empty form
    * in normal mode.
    */
   public OtherCompanyDialog(JFrame owner, boolean modal) {
      super(owner, modal);
      this.initialize(-1, false);
   }

   public OtherCompanyDialog(JDialog owner, boolean modal, int entityId, boolean selectMode) {
      super(owner, modal);
      this.initialize(entityId, selectMode);
   }

   /**
    * buildUi must run first because loadEntity writes into the text fields. A failed fetch shows
    * an error and leaves entity null, and the else branch then starts over with a blank record.
    * Example: id 7 that loads gives state 2, while id -1 or a failed fetch gives state 1.
    */
   private void initialize(int entityId, boolean selectMode) {
      this.buildUi();
      this.selectMode = selectMode;
      this.loadEntity(entityId);
      if (entityId != -1 && this.entity != null) {
         this.state = 2;
      } else {
         this.loadEntity(-1);
         this.state = 1;
      }

      // Entering adding before refreshButtons runs keeps a select-mode dialog open, since
      // refreshButtons closes it in any other state.
      if (selectMode) {
         this.onAdd((ActionEvent)null);
      }

      this.refreshButtons();
      UtilI.showWindow(this);
   }

   /**
    * Every control is derived from state alone. Example: state 2 with id 12 enables Buscar,
    * Agregar, Modificar and Eliminar and locks both fields, while state 3 enables only Guardar and
    * Cancelar and unlocks the fields. In select mode any state except adding disposes the dialog
    * instead.
    */
   private void refreshButtons() {
      if (this.selectMode && this.state != 3) {
         this.setVisible(false);
         this.dispose();
      } else {
         this.btnSearch.setEnabled(this.state == 2 || this.state == 1);
         this.btnAdd.setEnabled(this.state == 2 || this.state == 1);
         this.btnCancel.setEnabled(this.state == 3 || this.state == 4);
         // Editing and deleting require state 2 and a non-zero entity id.
         this.btnEdit.setEnabled(this.state == 2 && this.entity.id != 0);
         this.btnSave.setEnabled(this.state == 3 || this.state == 4);
         this.btnDelete.setEnabled(this.state == 2 && this.entity.id != 0);
         this.nameField.setEditable(this.state == 3 || this.state == 4);
         this.rutField.setEditable(this.state == 3 || this.state == 4);
         // When Permiso.ok(4) returns false, Agregar, Modificar and Eliminar stay disabled
         // whatever the state, and the other buttons keep their computed values.
         if (!Permiso.ok(4)) {
            this.btnAdd.setEnabled(false);
            this.btnEdit.setEnabled(false);
            this.btnDelete.setEnabled(false);
         }

      }
   }

   /**
    * An id of -1 creates a blank record and clears both fields, and any other id is fetched and
    * copied into the fields. If the fetch fails, the error is shown and entity and the fields keep
    * their previous values.
    */
   private void loadEntity(int entityId) {
      if (entityId == -1) {
         this.entity = new OtraEmpresa();
         this.nameField.setText("");
         this.rutField.setText("");
      } else {
         try {
            this.entity = AppContext.CatalogService.findPriceListAccess(AppContext.Session, entityId);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }

         this.nameField.setText(this.entity.nombre);
         this.rutField.setText(this.entity.rut);
      }

   }

   private void buildUi() {
      this.buttonGroup = new ButtonGroup();
      this.mainPanel = new JPanel();
      this.nameLabel = new JLabel();
      this.nameField = new JTextField();
      this.buttonPanel = new JPanel();
      this.btnSearch = new JButton();
      this.btnDelete = new JButton();
      this.btnAdd = new JButton();
      this.btnEdit = new JButton();
      this.btnSave = new JButton();
      this.btnCancel = new JButton();
      this.rutLabel = new JLabel();
      this.rutField = new JTextField();
      // The value 2 is DISPOSE_ON_CLOSE, so closing the window releases it.
      this.setDefaultCloseOperation(2);
      this.setTitle("Mantención de Otras Empresas");
      this.addWindowListener(this);
      this.getContentPane().setLayout(new AbsoluteLayout());
      this.mainPanel.setLayout(new AbsoluteLayout());
      this.nameLabel.setText("Nombre");
      // AbsoluteConstraints takes x, y, width and height, and -1 keeps the component's preferred
      // size.
      this.mainPanel.add(this.nameLabel, new AbsoluteConstraints(27, 54, -1, -1));
      this.nameField.addActionListener(this);
      this.mainPanel.add(this.nameField, new AbsoluteConstraints(117, 54, 297, -1));
      // Lays the buttons out as a centred flow with a horizontal gap of 3 and a vertical gap of 5.
      this.buttonPanel.setLayout(new FlowLayout(1, 3, 5));
      this.btnSearch.setText("Buscar");
      this.btnSearch.addActionListener(this);
      this.buttonPanel.add(this.btnSearch);
      this.btnDelete.setText("Eliminar");
      this.btnDelete.addActionListener(this);
      this.buttonPanel.add(this.btnDelete);
      this.btnAdd.setText("Agregar");
      this.btnAdd.addActionListener(this);
      this.buttonPanel.add(this.btnAdd);
      this.btnEdit.setText("Modificar");
      this.btnEdit.addActionListener(this);
      this.buttonPanel.add(this.btnEdit);
      this.btnSave.setText("Guardar");
      this.btnSave.addActionListener(this);
      this.buttonPanel.add(this.btnSave);
      this.btnCancel.setText("Cancelar");
      this.btnCancel.addActionListener(this);
      this.buttonPanel.add(this.btnCancel);
      this.mainPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 108, 522, 36));
      this.rutLabel.setText("RUT");
      this.mainPanel.add(this.rutLabel, new AbsoluteConstraints(27, 27, -1, -1));
      this.rutField.addActionListener(this);
      this.mainPanel.add(this.rutField, new AbsoluteConstraints(117, 27, 99, -1));
      this.getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 522, 153));
      this.pack();
   }

   /**
    * A single listener serves all six buttons and both text fields, and it dispatches by event
    * source.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.nameField) {
         this.onNameAction(event);
      } else if (event.getSource() == this.btnSearch) {
         this.onSearch(event);
      } else if (event.getSource() == this.btnDelete) {
         this.onDelete(event);
      } else if (event.getSource() == this.btnAdd) {
         this.onAdd(event);
      } else if (event.getSource() == this.btnEdit) {
         this.onEdit(event);
      } else if (event.getSource() == this.btnSave) {
         this.onSave(event);
      } else if (event.getSource() == this.btnCancel) {
         this.onCancel(event);
      } else if (event.getSource() == this.rutField) {
         this.onRutAction(event);
      }

   }

   @Override
   public void windowActivated(WindowEvent event) {
   }

   @Override
   public void windowClosed(WindowEvent event) {
   }

   /**
    * Only the closing of this dialog itself runs closeDialog, and result is kept for the caller.
    */
   @Override
   public void windowClosing(WindowEvent event) {
      if (event.getSource() == this) {
         this.closeDialog(event);
      }

   }

   @Override
   public void windowDeactivated(WindowEvent event) {
   }

   @Override
   public void windowDeiconified(WindowEvent event) {
   }

   @Override
   public void windowIconified(WindowEvent event) {
   }

   @Override
   public void windowOpened(WindowEvent event) {
   }

   /**
    * Pressing Enter in the name field saves only while Guardar is enabled, that is while adding or
    * editing.
    */
   private void onNameAction(ActionEvent event) {
      if (this.btnSave.isEnabled()) {
         this.save();
      }

   }

   /**
    * The choice is read from the selector once its constructor returns. A null choice leaves the
    * form and state untouched.
    */
   private void onSearch(ActionEvent event) {
      CompanySelectDialog2 selector = new CompanySelectDialog2(this, true);
      if (selector.getSelectedCompany() != null) {
         this.loadEntity(((OtraEmpresa)selector.getSelectedCompany()).id);
         this.state = 2;
         this.refreshButtons();
      }

   }

   /**
    * Clears the form to a blank record and switches to adding. Focus goes to RUT, the first field
    * save checks.
    */
   private void onAdd(ActionEvent event) {
      this.loadEntity(-1);
      this.state = 3;
      this.refreshButtons();
      this.rutField.requestFocus();
   }

   private void onEdit(ActionEvent event) {
      this.state = 4;
      this.refreshButtons();
   }

   /**
    * After confirmation the record is deleted by its current id. On error the record stays shown,
    * and on success the form clears to the empty state.
    */
   private void onDelete(ActionEvent event) {
      if (UtilI.confirm(this, "Está seguro de eliminarla?")) {
         try {
            AppContext.CatalogService.deletePriceListAccess(AppContext.Session, this.entity.id);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }

         this.loadEntity(-1);
         this.state = 1;
         this.refreshButtons();
      }

   }

   /**
    * Cancelling an edit refetches the stored record by id, which discards any typed changes, and
    * returns to showing it. Cancelling an add clears the form to empty, which closes a select-mode
    * dialog.
    */
   private void onCancel(ActionEvent event) {
      if (this.state == 4) {
         this.loadEntity(this.entity.id);
         this.state = 2;
      } else {
         this.loadEntity(-1);
         this.state = 1;
      }

      this.refreshButtons();
   }

   private void onSave(ActionEvent event) {
      this.save();
   }

   /**
    * Commits pending edits and then requires a non-empty RUT followed by a non-empty name. Text
    * made only of spaces passes both checks. In state 3 the record is inserted and the returned id
    * is kept so later edits and deletes use it, while state 4 updates it. A service error returns
    * with state and result unchanged.
    */
   private void save() {
      UtilI.commitEdits(this);
      if (this.rutField.getText().length() == 0) {
         UtilI.showWarning(this, "Debe indicar el RUT.");
      } else {
         // The RUT is formatted by Util.formatRut and written back before the name is checked. So
         // if the name is missing, the warning appears but the field already shows the formatted
         // RUT.
         this.rutField.setText(Util.formatRut(this.rutField.getText()));
         if (this.nameField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el NOMBRE.");
         } else {
            this.entity.nombre = this.nameField.getText();
            this.entity.rut = this.rutField.getText();

            try {
               if (this.state == 3) {
                  this.entity.id = AppContext.CatalogService.insertPriceListAccess(AppContext.Session, this.entity);
               } else {
                  AppContext.CatalogService.updatePriceListAccess(AppContext.Session, this.entity);
               }
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }

            // Moving to state 2 here also closes a select-mode dialog through refreshButtons.
            this.result = this.entity;
            this.state = 2;
            this.refreshButtons();
         }
      }

   }

   /**
    * Returns the last saved record as Object, or null if no save has succeeded. Callers must cast
    * it.
    */
   public Object getResult() {
      return this.result;
   }

   /**
    * Hides and disposes the dialog without touching result.
    */
   private void closeDialog(WindowEvent event) {
      this.setVisible(false);
      this.dispose();
   }

   /**
    * Pressing Enter in the RUT field follows the same rule as the name field: it saves only while
    * Guardar is enabled.
    */
   private void onRutAction(ActionEvent event) {
      if (this.btnSave.isEnabled()) {
         this.save();
      }

   }
}

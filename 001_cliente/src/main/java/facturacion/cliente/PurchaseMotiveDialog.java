/*
 * Maintains purchase reasons of type PurchaseReason, each with a name, an observation, an active
 * flag and a default flag. Four states, held in state, drive the dialog: empty, showing, adding
 * and editing. Each handler sets motive and state and then calls refreshButtons, which sets every
 * control from them. Reads and writes go through AppContext.DataAccess with AppContext.Session. In
 * select mode the dialog starts in adding and closes once it leaves that state, and the saved
 * reason is left for getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.PurchaseReason;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class PurchaseMotiveDialog extends JDialog implements ActionListener, WindowListener {
   // 1 = empty, 2 = showing a record, 3 = adding, 4 = editing
   private int state;
   /**
    * Current reason. loadMotive replaces it and save fills it from the controls.
    */
   private PurchaseReason motive;
   // opened only to add one record; the dialog closes once it leaves the adding state
   private boolean selectMode;
   /**
    * Holds the last saved reason and stays null until a save succeeds.
    */
   private Object result;
   private JButton btnAdd;
   private JButton btnSearch;
   private JButton btnCancel;
   private JButton btnDelete;
   private JButton btnSave;
   private JButton btnEdit;
   private ButtonGroup buttonGroup;
   private JCheckBox activeBox;
   private JCheckBox defaultBox;
   private JLabel nameLabel;
   private JLabel observationLabel;
   private JPanel mainPanel;
   private JPanel buttonPanel;
   private JTextField nameField;
   private JTextField observationField;

   /**
    * Opens in normal mode with nothing loaded, since -1 means no record.
    */
   public PurchaseMotiveDialog(JFrame owner, boolean modal) {
      super(owner, modal);
      this.initialize(-1, false);
   }

   /**
    * The motiveId is loaded if it is not -1. A true selectMode turns the dialog into a one-shot
    * add form.
    */
   public PurchaseMotiveDialog(JDialog owner, boolean modal, int motiveId, boolean selectMode) {
      super(owner, modal);
      this.initialize(motiveId, selectMode);
   }

   /**
    * buildUi must run first because loadMotive writes into the controls. When the fetch fails,
    * motive stays null and the else branch reloads a blank reason. Example: id 5 that loads gives
    * state 2, while id -1 or a failed fetch gives state 1.
    */
   private void initialize(int motiveId, boolean selectMode) {
      this.buildUi();
      this.selectMode = selectMode;
      this.loadMotive(motiveId);
      if (motiveId != -1 && this.motive != null) {
         this.state = 2;
      } else {
         this.loadMotive(-1);
         this.state = 1;
      }

      // Starting in adding keeps a select-mode window open through the refreshButtons call below.
      if (selectMode) {
         this.onAdd((ActionEvent)null);
      }

      this.refreshButtons();
      UtilI.showWindow(this);
   }

   /**
    * Edit and delete need state 2 and a non-zero id, and the checkboxes and text fields can be
    * changed only in states 3 and 4. Example: state 4 enables only Guardar and Cancelar. In select
    * mode any state except 3 disposes the dialog.
    */
   private void refreshButtons() {
      if (this.selectMode && this.state != 3) {
         this.setVisible(false);
         this.dispose();
      } else {
         this.btnSearch.setEnabled(this.state == 2 || this.state == 1);
         this.btnAdd.setEnabled(this.state == 2 || this.state == 1);
         this.btnCancel.setEnabled(this.state == 3 || this.state == 4);
         this.btnEdit.setEnabled(this.state == 2 && this.motive.id != 0);
         this.btnSave.setEnabled(this.state == 3 || this.state == 4);
         this.btnDelete.setEnabled(this.state == 2 && this.motive.id != 0);
         this.activeBox.setEnabled(this.state == 3 || this.state == 4);
         this.nameField.setEditable(this.state == 3 || this.state == 4);
         this.observationField.setEditable(this.state == 3 || this.state == 4);
         this.defaultBox.setEnabled(this.state == 3 || this.state == 4);
      }

   }

   /**
    * An id of -1 gives a blank reason with cleared controls. Otherwise the record is fetched:
    * Activo is ticked when inactive is 0, and por defecto is ticked when isDefault is 1. A fetch
    * error shows the message and keeps the previous reason and controls.
    */
   private void loadMotive(int motiveId) {
      if (motiveId == -1) {
         this.motive = new PurchaseReason();
         this.activeBox.setSelected(false);
         this.nameField.setText("");
         this.observationField.setText("");
         this.defaultBox.setSelected(false);
      } else {
         try {
            this.motive = AppContext.DataAccess.findPurchaseReason(AppContext.Session, motiveId);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }

         this.activeBox.setSelected(this.motive.inactive == 0);
         this.nameField.setText(this.motive.name);
         this.observationField.setText(this.motive.observation);
         this.defaultBox.setSelected(this.motive.isDefault == 1);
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
      this.activeBox = new JCheckBox();
      this.observationLabel = new JLabel();
      this.observationField = new JTextField();
      this.defaultBox = new JCheckBox();
      // The value 2 is DISPOSE_ON_CLOSE, so closing the window frees it.
      this.setDefaultCloseOperation(2);
      this.setTitle("Mantención de Motivos de Compra");
      this.addWindowListener(this);
      this.getContentPane().setLayout(new AbsoluteLayout());
      this.mainPanel.setLayout(new AbsoluteLayout());
      this.nameLabel.setText("Nombre");
      // The constraints are x, y, width and height, and -1 keeps the preferred size.
      this.mainPanel.add(this.nameLabel, new AbsoluteConstraints(36, 45, -1, -1));
      this.nameField.addActionListener(this);
      this.mainPanel.add(this.nameField, new AbsoluteConstraints(117, 45, 189, -1));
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
      this.mainPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 144, 504, 36));
      this.activeBox.setText("Activo");
      this.mainPanel.add(this.activeBox, new AbsoluteConstraints(432, 9, -1, -1));
      this.observationLabel.setText("Observación");
      this.mainPanel.add(this.observationLabel, new AbsoluteConstraints(36, 72, -1, -1));
      this.observationField.addActionListener(this);
      this.mainPanel.add(this.observationField, new AbsoluteConstraints(117, 72, 324, -1));
      this.defaultBox.setText("por defecto");
      this.mainPanel.add(this.defaultBox, new AbsoluteConstraints(108, 99, -1, -1));
      this.getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 504, 189));
      this.pack();
   }

   /**
    * Pressing Enter in the name or observation field leads to save. The checkboxes have no
    * listener and are only read when saving.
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
      } else if (event.getSource() == this.observationField) {
         this.onObservationAction(event);
      }

   }

   @Override
   public void windowActivated(WindowEvent event) {
   }

   @Override
   public void windowClosed(WindowEvent event) {
   }

   /**
    * Closing the dialog keeps any result already saved.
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
    * Calls save directly, and save itself checks that Guardar is enabled.
    */
   private void onNameAction(ActionEvent event) {
      this.save();
   }

   /**
    * The choice is read after the selector's constructor returns, and a null choice leaves the
    * form as it was.
    */
   private void onSearch(ActionEvent event) {
      PurchaseReasonDialog selector = new PurchaseReasonDialog(this, true);
      if (selector.getSelected() != null) {
         this.loadMotive(((PurchaseReason)selector.getSelected()).id);
         this.state = 2;
         this.refreshButtons();
      }
   }

   /**
    * Activo is re-ticked after the blank load unticks it, so new reasons default to active. Focus
    * goes to the name field, the only required field.
    */
   private void onAdd(ActionEvent event) {
      this.loadMotive(-1);
      this.activeBox.setSelected(true);
      this.state = 3;
      this.refreshButtons();
      this.nameField.requestFocus();
   }

   private void onEdit(ActionEvent event) {
      this.state = 4;
      this.refreshButtons();
   }

   /**
    * After confirmation the reason is deleted by its current id. On error it stays shown, and on
    * success the form clears to the empty state.
    */
   private void onDelete(ActionEvent event) {
      if (UtilI.confirm(this, "Está seguro de eliminarlo?")) {
         try {
            AppContext.DataAccess.deletePurchaseReason(AppContext.Session, this.motive.id);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }

         this.loadMotive(-1);
         this.state = 1;
         this.refreshButtons();
      }

   }

   /**
    * Cancelling an edit refetches the reason by id, which discards any changes. Cancelling an add
    * clears the form to empty, which closes a select-mode dialog.
    */
   private void onCancel(ActionEvent event) {
      if (this.state == 4) {
         this.loadMotive(this.motive.id);
         this.state = 2;
      } else {
         this.loadMotive(-1);
         this.state = 1;
      }

      this.refreshButtons();
   }

   private void onSave(ActionEvent event) {
      this.save();
   }

   /**
    * Outside adding and editing, Guardar is disabled and this does nothing. A blank name shows a
    * warning and refocuses the field, though text made only of spaces passes. In state 3 the
    * reason is inserted and its new id is stored, while state 4 updates it. A service error
    * returns with state and result unchanged.
    */
   private void save() {
      if (this.btnSave.isEnabled()) {
         UtilI.commitEdits(this);
         if (this.nameField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar un NOMBRE.");
            this.nameField.requestFocus();
         } else {
            // Each flag is set to 0 first and raised to 1 by its box. For example, an unticked
            // Activo with a ticked por defecto stores inactive 1 and isDefault 1.
            this.motive.inactive = 0;
            if (!this.activeBox.isSelected()) {
               this.motive.inactive = 1;
            }

            this.motive.name = this.nameField.getText();
            this.motive.observation = this.observationField.getText();
            this.motive.isDefault = 0;
            if (this.defaultBox.isSelected()) {
               this.motive.isDefault = 1;
            }

            try {
               if (this.state == 3) {
                  this.motive.id = AppContext.DataAccess.insertPurchaseReason(AppContext.Session, this.motive);
               } else {
                  AppContext.DataAccess.updatePurchaseReason(AppContext.Session, this.motive);
               }
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }

            // Entering state 2 here also closes a select-mode dialog through refreshButtons.
            this.result = this.motive;
            this.state = 2;
            this.refreshButtons();
         }
      }

   }

   /**
    * Returns the last saved reason as Object, or null if none was saved.
    */
   public Object getResult() {
      return this.result;
   }

   /**
    * Hides and disposes the dialog without changing result.
    */
   private void closeDialog(WindowEvent event) {
      this.setVisible(false);
      this.dispose();
   }

   /**
    * Pressing Enter in the observation field saves under the same Guardar check.
    */
   private void onObservationAction(ActionEvent event) {
      this.save();
   }
}

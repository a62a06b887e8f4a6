/*
 * Swing dialog for looking up, creating, changing and deleting payment conditions, held in a
 * PaymentCondition in term and stored through AppContext.DataAccess with AppContext.Session. A
 * mode field drives the form: each action (search, add, edit, save, cancel, delete) fills or
 * clears the form with loadTerm, sets the mode, then calls refreshButtons, which works out every
 * button's and field's enabled or editable state from that mode and from term. Form values are
 * checked and copied into term only in saveTermData, which inserts or updates depending on the
 * mode and exposes the saved term through getResult. In read-only use the dialog opens straight
 * into add mode and disposes itself once refreshButtons sees any other mode.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.MedioPago;
import facturacion.ent.PaymentCondition;
import reutil.Validador;
import reutil.Permiso;
import reutil.UtilI;

/**
 * Acts as its own listener for every button, the radio buttons, the description field and window
 * events; the handlers below dispatch on the event source.
 */
public class PaymentTermDialog extends JDialog implements ActionListener, ItemListener, WindowListener {

   /** Estados del formulario. */
   private static final class Mode {
      /**
       * Form states. notLoaded shows a blank form; loaded shows a stored term with inputs
       * disabled; editingNew and editingND make the fields editable, and saveTermData inserts for
       * editingNew and updates otherwise. Before initialize assigns it, mode holds 0, which
       * matches none of these.
       */
      static final int notLoaded = 1;
      static final int loaded = 2;
      static final int editingNew = 3;
      static final int editingND = 4;
   }

   private int mode;
   /**
    * The condition being shown or edited. loadTerm replaces it with a new object or a fetched one,
    * while pickMethod, clearMethod and saveTermData change its fields in place.
    */
   private PaymentCondition term;
   /**
    * When true, refreshButtons closes the dialog whenever the mode is anything other than
    * editingNew.
    */
   private boolean readOnly;
   /**
    * Set only after a successful insert or update; stays null if nothing was saved.
    */
   private Object result;

   /**
    * Opens with a blank form (id -1) and full editing rights.
    */
   public PaymentTermDialog(JFrame owner, boolean modal) {
      super(owner, modal);
      initialize(-1, false);
   }

   /** Crea un nuevo diálogo */
   public PaymentTermDialog(JDialog owner, boolean modal, int id, boolean ro) {
      super(owner, modal);
      initialize(id, ro);
   }

   /**
    * Shared setup: build the widgets, load the requested term, choose the starting mode, then show
    * the window. chkCheque is hidden but is still filled by loadTerm and read by saveTermData, so
    * a stored chequeOnDelivery value passes unchanged through an edit.
    */
   private void initialize(int id, boolean ro) {
      buildUi();
      chkCheque.setVisible(false);
      readOnly = ro;
      loadTerm(id);
      // Loaded mode needs both a real id and a non-null term; if the fetch in loadTerm failed,
      // term was never assigned and is still null here, so the form starts as notLoaded.
      if (id != -1 && term != null) {
         mode = Mode.loaded;
      } else {
         mode = Mode.notLoaded;
      }
      // Read-only callers go straight to a blank editingNew form; refreshButtons keeps the dialog
      // open only while that mode lasts, so a save (mode becomes loaded) or a cancel (notLoaded)
      // closes it.
      if (readOnly) {
         addTerm(null);
      }
      refreshButtons();
      // Shown last, after the mode and widget states are settled.
      UtilI.showWindow(this);
   }

   /**
    * Every action calls this after changing the mode. Example: loaded enables Search, Add, Edit
    * and Delete and disables Save, Cancel and all inputs; editingNew enables Save, Cancel and the
    * inputs and disables Search, Add, Edit and Delete.
    */
   private void refreshButtons() {
      if (readOnly && mode != Mode.editingNew) {
         setVisible(false);
         dispose();
         return;
      }

      btnSearch.setEnabled(mode == Mode.loaded
            || mode == Mode.notLoaded);
      btnAdd.setEnabled(mode == Mode.loaded
            || mode == Mode.notLoaded);

      btnCancel.setEnabled(mode == Mode.editingND
            || mode == Mode.editingNew);

      btnEdit.setEnabled(mode == Mode.loaded);
      btnDelete.setEnabled(mode == Mode.loaded);
      btnSave.setEnabled(mode == Mode.editingND
            || mode == Mode.editingNew);
      radioCash.setEnabled(mode == Mode.editingND
            || mode == Mode.editingNew);
      radioCredit.setEnabled(mode == Mode.editingND
            || mode == Mode.editingNew);
      radioNoCost.setEnabled(mode == Mode.editingND
            || mode == Mode.editingNew);
      btnPickMethod.setEnabled(mode == Mode.editingND
            || mode == Mode.editingNew);
      // The clear button needs a chosen method; the mode test comes first, so term is only
      // dereferenced while editing.
      btnClearMethod.setEnabled(
            (mode == Mode.editingND || mode == Mode.editingNew)
            && term.paymentMethodCode.length() != 0);
      // Days can be typed only for credit terms; the radio listeners call back here, so this
      // follows the current selection.
      txtDays.setEditable((mode == Mode.editingND || mode == Mode.editingNew)
            && radioCredit.isSelected());
      txtDescription.setEditable(
            mode == Mode.editingND || mode == Mode.editingNew);

      // A default flag already at 1 on term locks its checkbox while editing, so a stored default
      // cannot be unticked here and saveTermData writes 1 again. Example: a term loaded with
      // defaultForBoletas 1 keeps chkBoletas checked and disabled.
      chkOtherDocs.setEnabled((mode == Mode.editingND || mode == Mode.editingNew)
            && term.defaultForOtherDocs == 0);
      chkBoletas.setEnabled((mode == Mode.editingND || mode == Mode.editingNew)
            && term.defaultForBoletas == 0);
      chkNewSuppliers.setEnabled((mode == Mode.editingND || mode == Mode.editingNew)
            && term.defaultForNewSuppliers == 0);
      chkCheque.setEnabled(mode == Mode.editingND
            || mode == Mode.editingNew);

      // When Permiso.ok(413) is false, Add, Edit and Delete stay disabled in every mode; Search is
      // not affected.
      if (!Permiso.ok(413)) {
         btnAdd.setEnabled(false);
         btnEdit.setEnabled(false);
         btnDelete.setEnabled(false);
      }
   }

   /**
    * For id -1 term becomes a new PaymentCondition and every field is blanked. For any other id
    * the term is fetched; on a fetch error the error is shown and both term and the form stay as
    * they were.
    */
   private void loadTerm(int id) {
      // Asume que el usuario tiene el formulario en blanco y quiere agregar uno.
      if (id == -1) {
         this.term = new PaymentCondition();
         this.typeGroup.clearSelection();
         this.chkCheque.setSelected(false);
         this.chkOtherDocs.setSelected(false);
         this.chkBoletas.setSelected(false);
         this.chkNewSuppliers.setSelected(false);
         this.txtDays.setText("");
         this.txtDescription.setText("");
         this.txtPaymentMethod.setText("");
         return;
      }

      try {
         term = AppContext.DataAccess.getPaymentCondition(AppContext.Session, id);
      } catch (Exception e) {
         UtilI.showError(this, e);
         return;
      }

      // Selecting a radio here fires itemStateChanged, so refreshButtons also runs during loading
      // with whatever mode is current then. A type equal to none of the three constants leaves no
      // radio selected.
      if (term.type == PaymentCondition.CASH) {
         radioCash.setSelected(true);
      } else if (term.type == PaymentCondition.CREDIT) {
         radioCredit.setSelected(true);
      } else if (term.type == PaymentCondition.NO_COST) {
         radioNoCost.setSelected(true);
      } else {
         this.typeGroup.clearSelection();
      }

      this.txtPaymentMethod.setText("");
      // An empty code means no payment method; otherwise the text shown is the description from
      // MedioPago.findByCode, and the code itself is kept only in term.
      if (term.paymentMethodCode.length() > 0) {
         MedioPago mp = MedioPago.findByCode(term.paymentMethodCode);
         this.txtPaymentMethod.setText(mp.description);
      }

      // Flags are stored as ints; only the value 1 ticks a box.
      this.chkCheque.setSelected(term.chequeOnDelivery == 1);
      this.chkOtherDocs.setSelected(term.defaultForOtherDocs == 1);
      this.chkBoletas.setSelected(term.defaultForBoletas == 1);
      this.chkNewSuppliers.setSelected(term.defaultForNewSuppliers == 1);
      this.txtDays.setText("" + term.days);
      this.txtDescription.setText(term.description);
   }

   /**
    * Creates the widgets, places them with absolute coordinates inside a 549x315 panel and
    * registers this dialog as listener; no data is read here.
    */
   private void buildUi() {
      typeGroup = new javax.swing.ButtonGroup();
      mainPanel = new javax.swing.JPanel();
      buttonPanel = new javax.swing.JPanel();
      btnSearch = new javax.swing.JButton();
      btnDelete = new javax.swing.JButton();
      btnAdd = new javax.swing.JButton();
      btnEdit = new javax.swing.JButton();
      btnSave = new javax.swing.JButton();
      btnCancel = new javax.swing.JButton();
      lblDays = new javax.swing.JLabel();
      txtDays = new javax.swing.JTextField();
      chkBoletas = new javax.swing.JCheckBox();
      lblDescription = new javax.swing.JLabel();
      txtDescription = new javax.swing.JTextField();
      chkNewSuppliers = new javax.swing.JCheckBox();
      lblDefault = new javax.swing.JLabel();
      chkOtherDocs = new javax.swing.JCheckBox();
      lblType = new javax.swing.JLabel();
      typePanel = new javax.swing.JPanel();
      radioCash = new javax.swing.JRadioButton();
      radioCredit = new javax.swing.JRadioButton();
      radioNoCost = new javax.swing.JRadioButton();
      lblPaymentMethod = new javax.swing.JLabel();
      txtPaymentMethod = new javax.swing.JTextField();
      lblOptional = new javax.swing.JLabel();
      btnPickMethod = new javax.swing.JButton();
      btnClearMethod = new javax.swing.JButton();
      chkCheque = new javax.swing.JCheckBox();
      lblStar = new javax.swing.JLabel();
      lblNote = new javax.swing.JLabel();
      lblDueDate = new javax.swing.JLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Definici\u00f3n de Condiciones de Pago");
      addWindowListener(this);
      getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      btnSearch.setText("Buscar");
      btnSearch.addActionListener(this);
      buttonPanel.add(btnSearch);

      btnDelete.setText("Eliminar");
      btnDelete.addActionListener(this);
      buttonPanel.add(btnDelete);

      btnAdd.setText("Agregar");
      btnAdd.addActionListener(this);
      buttonPanel.add(btnAdd);

      btnEdit.setText("Modificar");
      btnEdit.addActionListener(this);
      buttonPanel.add(btnEdit);

      btnSave.setText("Guardar");
      btnSave.addActionListener(this);
      buttonPanel.add(btnSave);

      btnCancel.setText("Cancelar");
      btnCancel.addActionListener(this);
      buttonPanel.add(btnCancel);

      mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 270, 549, 36));

      lblDays.setText("D\u00edas plazo");
      mainPanel.add(lblDays, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, -1, -1));

      mainPanel.add(txtDays, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 45, 54, -1));

      chkBoletas.setText("En Boletas de Venta");
      chkBoletas.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      chkBoletas.setMargin(new java.awt.Insets(0, 0, 0, 0));
      mainPanel.add(chkBoletas, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 153, -1, -1));

      lblDescription.setText("Descripci\u00f3n");
      mainPanel.add(lblDescription, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 72, -1, -1));

      // A text field's action event fires on Enter; onDescriptionAction uses it to open the
      // payment method picker.
      txtDescription.addActionListener(this);
      mainPanel.add(txtDescription, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 72, 261, -1));

      chkNewSuppliers.setText("Para Proveedores nuevos");
      chkNewSuppliers.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      chkNewSuppliers.setMargin(new java.awt.Insets(0, 0, 0, 0));
      mainPanel.add(chkNewSuppliers, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 126, -1, -1));

      lblDefault.setText("Es la por defecto?");
      mainPanel.add(lblDefault, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 126, -1, -1));

      chkOtherDocs.setText("En otros doc. de venta para clientes nuevos");
      chkOtherDocs.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      chkOtherDocs.setMargin(new java.awt.Insets(0, 0, 0, 0));
      mainPanel.add(chkOtherDocs, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 180, -1, -1));

      lblType.setText("Tipo");
      mainPanel.add(lblType, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

      typePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

      // The group allows at most one type to be selected; clearSelection is how loadTerm shows
      // that no type is set.
      typeGroup.add(radioCash);
      radioCash.setText("Contado");
      radioCash.addItemListener(this);
      typePanel.add(radioCash);

      typeGroup.add(radioCredit);
      radioCredit.setText("Cr\u00e9dito");
      radioCredit.addItemListener(this);
      typePanel.add(radioCredit);

      typeGroup.add(radioNoCost);
      radioNoCost.setText("SIN costo");
      radioNoCost.addItemListener(this);
      typePanel.add(radioNoCost);

      mainPanel.add(typePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 315, 34));

      lblPaymentMethod.setText("Medio de Pago");
      mainPanel.add(lblPaymentMethod, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 99, -1, -1));

      // Not editable: the method is set or cleared only through the two buttons next to it.
      txtPaymentMethod.setEditable(false);
      mainPanel.add(txtPaymentMethod, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 99, 171, -1));

      lblOptional.setText("(opcional)");
      mainPanel.add(lblOptional, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 103, -1, -1));

      btnPickMethod.setText("...");
      btnPickMethod.addActionListener(this);
      mainPanel.add(btnPickMethod, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 99, -1, -1));

      btnClearMethod.setText("x");
      btnClearMethod.addActionListener(this);
      mainPanel.add(btnClearMethod, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 99, -1, -1));

      chkCheque.setText("es con Cheque contra Entrega");
      mainPanel.add(chkCheque, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 198, -1, -1));

      lblStar.setText("(*)");
      mainPanel.add(lblStar, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 72, -1, -1));

      lblNote.setText("(*) Se imprime la descripci\u00f3n. Incluya aqu\u00ed de nuevo la cantidad de d\u00edas si es a cr\u00e9dito.");
      mainPanel.add(lblNote, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

      lblDueDate.setText("(para calcular fecha vencimiento)");
      mainPanel.add(lblDueDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 45, -1, -1));

      getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 549, 315));

      pack();
   }

   /**
    * Sources not listed here are ignored.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == btnSearch) {
         searchTerm(e);
      } else if (e.getSource() == btnDelete) {
         deleteTerm(e);
      } else if (e.getSource() == btnAdd) {
         addTerm(e);
      } else if (e.getSource() == btnEdit) {
         editTerm(e);
      } else if (e.getSource() == btnSave) {
         saveTerm(e);
      } else if (e.getSource() == btnCancel) {
         cancelEdit(e);
      } else if (e.getSource() == txtDescription) {
         onDescriptionAction(e);
      } else if (e.getSource() == btnPickMethod) {
         pickMethod(e);
      } else if (e.getSource() == btnClearMethod) {
         clearMethod(e);
      }
   }

   /**
    * Each handler acts only when its radio becomes selected, not on the deselection of the radio
    * it replaces.
    */
   @Override
   public void itemStateChanged(ItemEvent e) {
      if (e.getSource() == radioCash) {
         onCashSelected(e);
      } else if (e.getSource() == radioCredit) {
         onCreditSelected(e);
      } else if (e.getSource() == radioNoCost) {
         onNoCostSelected(e);
      }
   }

   @Override
   public void windowActivated(WindowEvent e) {
   }

   @Override
   public void windowClosed(WindowEvent e) {
   }

   /**
    * Only the close request is handled; the other window callbacks do nothing.
    */
   @Override
   public void windowClosing(WindowEvent e) {
      if (e.getSource() == this) {
         closeDialog(e);
      }
   }

   @Override
   public void windowDeactivated(WindowEvent e) {
   }

   @Override
   public void windowDeiconified(WindowEvent e) {
   }

   @Override
   public void windowIconified(WindowEvent e) {
   }

   @Override
   public void windowOpened(WindowEvent e) {
   }

   /**
    * Opens the modal search dialog; a null result leaves the form untouched. Otherwise only the id
    * of the chosen term is used, and loadTerm fetches it again before the form switches to loaded.
    */
   private void searchTerm(ActionEvent e) {
      PaymentTermSearchDialog dialog = new PaymentTermSearchDialog(this, true);
      if (dialog.getResult() == null) {
         return;
      }

      PaymentCondition tmp = (PaymentCondition) dialog.getResult();
      loadTerm(tmp.id);
      mode = Mode.loaded;
      refreshButtons();
   }

   /**
    * Also called from initialize with a null event for read-only use. Blanks the form, enters
    * editingNew and puts focus on the days field.
    */
   private void addTerm(ActionEvent e) {
      loadTerm(-1);
      mode = Mode.editingNew;
      refreshButtons();
      txtDays.requestFocus();
   }

   /**
    * Keeps the loaded term and its values; only the widget states change.
    */
   private void editTerm(ActionEvent e) {
      mode = Mode.editingND;
      refreshButtons();
   }

   /**
    * After confirmation deletes term.id; on an error the form and mode stay as they were,
    * otherwise the form is blanked.
    */
   private void deleteTerm(ActionEvent e) {
      if (!UtilI.confirm(this, "Est\u00e1 seguro de eliminarla?")) {
         return;
      }

      try {
         AppContext.DataAccess.deletePaymentCondition(AppContext.Session, term.id);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }

      loadTerm(-1);
      mode = Mode.notLoaded;
      refreshButtons();

   }

   /**
    * editingND fetches the stored term again by id, dropping typed values and any method picked
    * into term; editingNew just blanks the form.
    */
   private void cancelEdit(ActionEvent e) {
      if (mode == Mode.editingND) {
         loadTerm(term.id);
         mode = Mode.loaded;
      } else {
         loadTerm(-1);
         mode = Mode.notLoaded;
      }

      refreshButtons();
   }

   private void saveTerm(ActionEvent e) {
      saveTermData();
   }

   /**
    * Checks run in this order: type, days, description, then credit with 0 days. The first failure
    * shows a message and returns with the mode unchanged, so the user can correct the form and
    * save again. Example: credit with "30" saves days 30; cash with "15" typed saves days 0.
    */
   private void saveTermData() {
      UtilI.commitEdits(this);

      // Tipo
      if (radioCash.isSelected()) {
         term.type = PaymentCondition.CASH;
      } else if (radioCredit.isSelected()) {
         term.type = PaymentCondition.CREDIT;
      } else if (radioNoCost.isSelected()) {
         term.type = PaymentCondition.NO_COST;
      } else {
         UtilI.showMessage(this, "Indique el TIPO de pago (contado, cr\u00e9dito o sin costo)");
         return;
      }

      // Días de plazo
      if (!radioCredit.isSelected()) {
         // Non-credit types always store 0 days; the field itself is overwritten so the parse
         // further down reads "0".
         txtDays.setText("0"); // (si no es a crédito)
      } else {
         if (txtDays.getText().length() == 0) {
            UtilI.showMessage(this, "Favor indique la cantidad de d\u00edas de plazo");
            txtDays.requestFocus();
            return;
         } else if (!Validador.esInt(txtDays.getText(), 0, 999)) {
            UtilI.showMessage(this, "Indique una cantidad v\u00e1lida de d\u00edas de plazo, cantidad entera de m\u00e1ximo 3 d\u00edgitos");
            return;
         }
      }

      // Descripcion
      if (txtDescription.getText().length() == 0) {
         UtilI.showMessage(this, "Indique una descripci\u00f3n.");
         txtDescription.requestFocus();
         return;
      }

      // The text here is either "0" or text accepted by Validador.esInt.
      term.days = Integer.parseInt(txtDays.getText());

      // Valida el tipo segun los dias de plazo
      if (radioCredit.isSelected() && term.days == 0) {
         UtilI.showMessage(this, "Seleccione tipo de pago y d\u00edas de plazo que concuerden.");
         return;
      }

      // Valores por defecto
      term.chequeOnDelivery = chkCheque.isSelected() ? 1 : 0;
      // All three flags are reset first, so an unticked box saves 0.
      term.defaultForOtherDocs = term.defaultForBoletas = term.defaultForNewSuppliers = 0;
      if (chkOtherDocs.isSelected()) {
         term.defaultForOtherDocs = 1;
      }
      if (chkBoletas.isSelected()) {
         term.defaultForBoletas = 1;
      }
      if (chkNewSuppliers.isSelected()) {
         term.defaultForNewSuppliers = 1;
      }

      term.description = txtDescription.getText();

      try {
         // The value returned by the insert becomes term.id, so a later Edit, Cancel or Delete
         // uses the stored record.
         if (mode == Mode.editingNew) {
            term.id = AppContext.DataAccess.insertPaymentCondition(AppContext.Session, term);
         } else {
            AppContext.DataAccess.updatePaymentCondition(AppContext.Session, term);
         }
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }

      // The saved term is then shown in loaded mode, which in read-only use closes the dialog.
      result = term;
      mode = Mode.loaded;
      refreshButtons();
   }

   /**
    * Returns the last successfully saved term, or null when nothing was saved.
    */
   public Object getResult() {
      return result;
   }

   /**
    * Reached from windowClosing; hides the dialog and releases its window.
    */
   private void closeDialog(WindowEvent e) {
      setVisible(false);
      dispose();
   }

   /**
    * Opens the modal payment method chooser; a null selection changes nothing. The chosen code
    * goes into term at once, before any save, and refreshButtons then enables the clear button.
    */
   private void pickMethod(ActionEvent e) {
      MedioPagoDialog dialog = new MedioPagoDialog(this, true);
      if (dialog.getSeleccionado() == null) {
         return;
      }

      MedioPago mp = dialog.getSeleccionado();
      term.paymentMethodCode = mp.code;
      txtPaymentMethod.setText(mp.description);
      refreshButtons();
   }

   private void clearMethod(ActionEvent e) {
      // An empty code is how loadTerm and refreshButtons recognise that no method is set.
      term.paymentMethodCode = "";
      txtPaymentMethod.setText("");
      refreshButtons();
   }

   /**
    * Cash uses no days, so focus moves to the description.
    */
   private void onCashSelected(ItemEvent e) {
      if (radioCash.isSelected()) {
         refreshButtons();
         txtDescription.requestFocus();
      }
   }

   /**
    * Credit needs days, so the field is made editable and focused.
    */
   private void onCreditSelected(ItemEvent e) {
      if (radioCredit.isSelected()) {
         refreshButtons();
         txtDays.requestFocus();
      }
   }

   /**
    * Like cash, no days are used, so focus goes to the description.
    */
   private void onNoCostSelected(ItemEvent e) {
      if (radioNoCost.isSelected()) {
         refreshButtons();
         txtDescription.requestFocus();
      }
   }

   /**
    * Enter in the description opens the method picker only while editing; pickMethod does not use
    * its event argument, so null is passed.
    */
   private void onDescriptionAction(ActionEvent e) {
      if (mode == Mode.editingND || mode == Mode.editingNew) {
         pickMethod(null);
      }
   }
   /**
    * Widgets created in buildUi; after construction their enabled and editable states are set only
    * by refreshButtons.
    */
   private javax.swing.JButton btnAdd;
   private javax.swing.JButton btnSearch;
   private javax.swing.JButton btnCancel;
   private javax.swing.JButton btnDelete;
   private javax.swing.ButtonGroup typeGroup;
   private javax.swing.JButton btnSave;
   private javax.swing.JButton btnPickMethod;
   private javax.swing.JButton btnEdit;
   private javax.swing.JButton btnClearMethod;
   private javax.swing.JCheckBox chkCheque;
   private javax.swing.JCheckBox chkBoletas;
   private javax.swing.JCheckBox chkNewSuppliers;
   private javax.swing.JCheckBox chkOtherDocs;
   private javax.swing.JLabel lblDescription;
   private javax.swing.JLabel lblDefault;
   private javax.swing.JLabel lblType;
   private javax.swing.JLabel lblDays;
   private javax.swing.JLabel lblPaymentMethod;
   private javax.swing.JLabel lblOptional;
   private javax.swing.JLabel lblStar;
   private javax.swing.JLabel lblNote;
   private javax.swing.JLabel lblDueDate;
   private javax.swing.JPanel mainPanel;
   private javax.swing.JPanel buttonPanel;
   private javax.swing.JPanel typePanel;
   private javax.swing.JRadioButton radioCash;
   private javax.swing.JRadioButton radioCredit;
   private javax.swing.JRadioButton radioNoCost;
   private javax.swing.JTextField txtDescription;
   private javax.swing.JTextField txtDays;
   private javax.swing.JTextField txtPaymentMethod;
   // End of variables declaration//GEN-END:variables
}

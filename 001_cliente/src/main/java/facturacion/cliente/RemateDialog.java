/*
 * Edits Remate records through a Swing dialog, reading them from and writing them back to
 * AppContext.CatalogService with AppContext.Session. A mode number drives the screen: idle (1),
 * record loaded (2), adding (3) and modifying (4), and updateButtons turns the current mode into
 * enabled buttons and editable fields after every transition. The remate field holds the record on
 * screen: loadRemate replaces it and copies it into the components, and saveRemate copies the
 * components back, validates them and inserts or updates. Item handlers keep the stage checkboxes
 * consistent with one another, and the dialog itself receives every action, focus, item and window
 * event and routes each one by its source.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Remate;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog for adding, finding, modifying and deleting Remate records through
 * AppContext.CatalogService. The dialog is its own listener for every component and dispatches on the
 * event source.
 */
public class RemateDialog extends javax.swing.JDialog implements ActionListener, FocusListener, ItemListener, WindowListener{
 
 
// 1 = idle, 2 = record loaded, 3 = adding, 4 = modifying
private int mode;

/**
 * Record currently on screen. It is never null after initialize, because loadRemate(-1) creates an
 * empty one and updateButtons reads its date. pickDate and clearDate change its date directly, and
 * saveRemate writes the rest of the form into it before inserting or updating.
 */
private Remate remate;
/**
 * Clone taken when modifying starts. cancelEdit uses only its id, to reload the stored record and
 * drop whatever was changed on remate in the meantime.
 */
private Remate original;
    
    /**
     * Builds the components, clears the form and shows the dialog inside the constructor, so
     * everything is wired before UtilI.showWindow is reached.
     */
    public RemateDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        initialize();
    }
    
    /**
     * Order matters: the components must exist before loadRemate writes into them, and
     * loadRemate(-1) must run before updateButtons, because updateButtons reads remate.date.
     */
    private void initialize() {
        buildComponents();       
        loadRemate(-1);
        mode = 1;
        updateButtons();
        UtilI.showWindow(this);
    }

    
    /**
     * Derives every enabled or editable flag from mode alone. Search and Add work when idle or
     * loaded, Modify and Delete only with a record loaded, and Save, Cancel, the date picker and
     * all inputs only while adding or modifying. Call it after each change of mode or of
     * remate.date so the components keep up.
     */
    private void updateButtons() {
        buttonSearch.setEnabled( mode == 2 || mode == 1);                                     
        buttonAdd.setEnabled( mode == 2 || mode == 1);  
        buttonCancel.setEnabled( mode == 3 || mode == 4);            
        buttonModify.setEnabled( mode == 2);
        buttonSave.setEnabled (mode == 3 || mode == 4); 
        buttonDelete.setEnabled( mode == 2);  
        buttonDate.setEnabled( mode == 3 || mode == 4); 
        // The clear-date button needs both an editing mode and an existing date. For example, when
        // adding with no date picked it stays disabled until pickDate stores one.
        buttonClearDate.setEnabled(buttonDate.isEnabled() && remate.date != null);
        fieldCode.setEditable( mode == 3 || mode == 4);    
        fieldActaTitle.setEditable( mode == 3 || mode == 4);            
        fieldComment.setEditable( mode == 3 || mode == 4);  
        fieldGuarantee.setEditable ( mode == 3 || mode == 4 ); 
        checkActive.setEnabled( mode == 3 || mode == 4);            
        checkDefault.setEnabled( mode == 3 || mode == 4);          
        checkSpeciesSelection.setEnabled( mode == 3 || mode == 4);              
        checkLotting.setEnabled( mode == 3 || mode == 4);                            
        checkAdjudications.setEnabled( mode == 3 || mode == 4);            
        checkBilling.setEnabled( mode == 3 || mode == 4);              
        checkSettlement.setEnabled( mode == 3 || mode == 4);    
        checkNotApplicable.setEnabled( mode == 3 || mode == 4);  
    }
    
   
    /**
     * With id -1 it replaces remate with a new empty record and blanks every field and checkbox.
     * Otherwise it fetches the record by id and fills the form from it. If the service call
     * throws, it shows the error and returns early, so both remate and the form stay as they were;
     * searchRemate detects that case by comparing object identity.
     */
    private void loadRemate(int id) {
        if ( id == -1) {
             remate = new Remate();
             fieldCode.setText("");
             fieldDate.setText("");
             fieldActaTitle.setText("");
             fieldComment.setText("");
             fieldGuarantee.setText("");   
             checkSpeciesSelection.setSelected(false);
             checkLotting.setSelected( false );             
             checkAdjudications.setSelected(false);
             checkBilling.setSelected(false);
             checkSettlement.setSelected(false);
             checkNotApplicable.setSelected( false );
             checkActive.setSelected(false);
             checkDefault.setSelected(false);
             return;
        }
        try {                    
             remate = AppContext.CatalogService.getRemate(AppContext.Session,id);                      
        }
        catch( Exception e ) {
            UtilI.showError(this,e);
            return;
        }
           
        fieldCode.setText( remate.code );

        // A missing date shows as empty text; otherwise the field shows the date's string form.
        if (remate.date == null)
            fieldDate.setText ("");
        else
            fieldDate.setText (remate.date+"");            
        fieldActaTitle.setText( remate.actaTitle );
        fieldComment.setText( remate.comment );  
        // The guarantee percentage is formatted by Util.getCifraConPuntos with 2 as its second
        // argument.
        fieldGuarantee.setText ( "" + Util.getCifraConPuntos(remate.guaranteePercent,2));
        // Stage flags are stored as ints, and only the value 1 shows as checked.
        checkSpeciesSelection.setSelected( remate.speciesSelection == 1);
        checkLotting.setSelected( remate.lotting == 1 );                     
        checkAdjudications.setSelected( remate.adjudication == 1);
        checkBilling.setSelected( remate.billing == 1);
        checkSettlement.setSelected( remate.settlement == 1);         
        // N/A is checked exactly when all five stage flags are 0. For example, flags 0,0,0,0,0
        // check it, while a single 1 anywhere leaves it unchecked.
        checkNotApplicable.setSelected( (remate.speciesSelection + remate.lotting + remate.adjudication + remate.billing + remate.settlement) == 0 );           
        checkDefault.setSelected( remate.isDefault == 1 );
        // Activo shows the inverse of the stored inactive flag: inactive 0 appears checked.
        checkActive.setSelected( remate.inactive == 0 );        
    }
    
    
    /**
     * Creates the components, places them at absolute coordinates and registers this dialog as
     * their listener. Activo has no listener. Por defecto uses an ActionListener, which fires on
     * user clicks but not on setSelected, so loading a record never triggers
     * enableActiveIfDefault.
     */
    private void buildComponents() {
        
         stageGroup = new ButtonGroup();
         stageGroupAlt = new ButtonGroup();        
        
        panelMain = new javax.swing.JPanel();
        panelActions = new javax.swing.JPanel();
        buttonSearch = new javax.swing.JButton();
        buttonDelete = new javax.swing.JButton();
        buttonAdd = new javax.swing.JButton();
        buttonModify = new javax.swing.JButton();
        buttonSave = new javax.swing.JButton();
        buttonCancel = new javax.swing.JButton();
        panelData = new javax.swing.JPanel();
        labelCode = new javax.swing.JLabel();
        fieldCode = new javax.swing.JTextField();
        labelDate = new javax.swing.JLabel();
        labelComment = new javax.swing.JLabel();
        fieldDate = new javax.swing.JTextField();
        fieldComment = new javax.swing.JTextField();
        buttonDate = new javax.swing.JButton();
        labelGuarantees = new javax.swing.JLabel();
        fieldGuarantee = new javax.swing.JTextField();
        labelPercent = new javax.swing.JLabel();
        labelStage = new javax.swing.JLabel();
        checkSpeciesSelection = new javax.swing.JCheckBox();
        checkLotting = new javax.swing.JCheckBox();
        checkAdjudications = new javax.swing.JCheckBox();
        checkBilling = new javax.swing.JCheckBox();
        checkSettlement = new javax.swing.JCheckBox();
        checkNotApplicable = new javax.swing.JCheckBox();
        buttonClearDate = new javax.swing.JButton();
        checkActive = new javax.swing.JCheckBox();
        checkDefault = new javax.swing.JCheckBox();
        labelActaTitle = new javax.swing.JLabel();
        fieldActaTitle = new javax.swing.JTextField();

        // Closing the window disposes the dialog; windowClosing also routes to closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Definición de Remates");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panelMain.setLayout(new AbsoluteLayout());

        panelActions.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Seleccione acción", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelActions.setLayout(new java.awt.FlowLayout(1, 5, 0));

        buttonSearch.setText("Buscar");
        buttonSearch.addActionListener(this);
        panelActions.add(buttonSearch);

        buttonDelete.setText("Eliminar");
        buttonDelete.addActionListener(this);
        panelActions.add(buttonDelete);

        buttonAdd.setText("Agregar");
        buttonAdd.addActionListener(this);
        panelActions.add(buttonAdd);

        buttonModify.setText("Modificar");
        buttonModify.addActionListener(this);
        panelActions.add(buttonModify);

        buttonSave.setText("Guardar");
        buttonSave.addActionListener(this);
        panelActions.add(buttonSave);

        buttonCancel.setText("Cancelar");
        buttonCancel.addActionListener(this);
        panelActions.add(buttonCancel);

        panelMain.add(panelActions, new AbsoluteConstraints(0, 369, 558, 50));

        panelData.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos Remate", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelData.setLayout(new AbsoluteLayout());

        labelCode.setText("Código");
        panelData.add(labelCode, new AbsoluteConstraints(18, 36, -1, -1));

        fieldCode.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Pressing Enter in the code field fires an action that is routed to onDateButton, which
        // opens the date picker while editing.
        fieldCode.addActionListener(this);
        panelData.add(fieldCode, new AbsoluteConstraints(99, 36, 54, -1));

        labelDate.setText("Fecha");
        panelData.add(labelDate, new AbsoluteConstraints(18, 63, -1, -1));

        labelComment.setText("Comentario");
        panelData.add(labelComment, new AbsoluteConstraints(18, 144, -1, -1));

        // The date text is read-only in every mode: a date enters only through pickDate and leaves
        // only through clearDate.
        fieldDate.setEditable(false);
        panelData.add(fieldDate, new AbsoluteConstraints(99, 63, 90, -1));
        panelData.add(fieldComment, new AbsoluteConstraints(99, 144, 360, -1));

        buttonDate.setText("...");
        buttonDate.addActionListener(this);
        panelData.add(buttonDate, new AbsoluteConstraints(189, 63, -1, -1));

        labelGuarantees.setText("Garantías");
        panelData.add(labelGuarantees, new AbsoluteConstraints(18, 90, -1, -1));

        fieldGuarantee.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldGuarantee.setToolTipText("El % de garantías a pagar or adjudicatarios");
        panelData.add(fieldGuarantee, new AbsoluteConstraints(99, 90, 54, -1));

        labelPercent.setText("%");
        panelData.add(labelPercent, new AbsoluteConstraints(153, 90, -1, -1));

        labelStage.setText("Etapa :");
        panelData.add(labelStage, new AbsoluteConstraints(18, 180, -1, -1));

        checkSpeciesSelection.setText("Selección de especies");
        checkSpeciesSelection.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkSpeciesSelection.setMargin(new java.awt.Insets(0, 0, 0, 0));
        checkSpeciesSelection.addItemListener(this);
        panelData.add(checkSpeciesSelection, new AbsoluteConstraints(99, 180, -1, -1));

        checkLotting.setText("Loteo de especies");
        checkLotting.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkLotting.setMargin(new java.awt.Insets(0, 0, 0, 0));
        checkLotting.addItemListener(this);
        panelData.add(checkLotting, new AbsoluteConstraints(144, 207, -1, -1));

        checkAdjudications.setText("Adjudicaciones");
        checkAdjudications.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkAdjudications.setMargin(new java.awt.Insets(0, 0, 0, 0));
        checkAdjudications.addItemListener(this);
        panelData.add(checkAdjudications, new AbsoluteConstraints(189, 234, -1, -1));

        checkBilling.setText("Facturación");
        checkBilling.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkBilling.setMargin(new java.awt.Insets(0, 0, 0, 0));
        checkBilling.addItemListener(this);
        panelData.add(checkBilling, new AbsoluteConstraints(234, 261, -1, -1));

        checkSettlement.setText("Liquidación");
        checkSettlement.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkSettlement.setMargin(new java.awt.Insets(0, 0, 0, 0));
        checkSettlement.addItemListener(this);
        panelData.add(checkSettlement, new AbsoluteConstraints(279, 288, -1, -1));

        checkNotApplicable.setText("N / A");
        checkNotApplicable.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkNotApplicable.setMargin(new java.awt.Insets(0, 0, 0, 0));
        checkNotApplicable.addItemListener(this);
        panelData.add(checkNotApplicable, new AbsoluteConstraints(324, 315, -1, -1));

        buttonClearDate.setText("x");
        buttonClearDate.addActionListener(this);
        panelData.add(buttonClearDate, new AbsoluteConstraints(243, 63, -1, -1));

        checkActive.setText("Activo");
        checkActive.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkActive.setMargin(new java.awt.Insets(0, 0, 0, 0));
        panelData.add(checkActive, new AbsoluteConstraints(369, 18, -1, -1));

        checkDefault.setText("Por defecto");
        checkDefault.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkDefault.setMargin(new java.awt.Insets(0, 0, 0, 0));
        checkDefault.addActionListener(this);
        panelData.add(checkDefault, new AbsoluteConstraints(432, 18, -1, -1));

        labelActaTitle.setText("Título Acta");
        panelData.add(labelActaTitle, new AbsoluteConstraints(18, 117, -1, -1));

        // The focus listener fills in a default acta title when the user enters an empty title
        // field.
        fieldActaTitle.addFocusListener(this);
        panelData.add(fieldActaTitle, new AbsoluteConstraints(99, 117, 360, -1));

        panelMain.add(panelData, new AbsoluteConstraints(9, 9, 540, 351));

        getContentPane().add(panelMain, new AbsoluteConstraints(0, 0, 558, 432));

        pack();
    }

    /**
     * Routes each ActionEvent by the identity of its source to one handler; sources not listed
     * here are ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if ( evt.getSource() == this.buttonSearch )
             searchRemate(evt);
        else if ( evt.getSource() == this.buttonDelete )
             deleteRemate(evt);
        else if ( evt.getSource() == this.buttonAdd )
             addRemate(evt);
        else if ( evt.getSource() == this.buttonModify )
             modifyRemate(evt);
        else if ( evt.getSource() == this.buttonSave )
             saveRemate(evt);
        else if ( evt.getSource() == this.buttonCancel )
             cancelEdit(evt);
        else if ( evt.getSource() == this.fieldCode )
             onDateButton(evt);
        else if ( evt.getSource() == this.buttonDate )
             pickDate(evt);
        else if ( evt.getSource() == this.buttonClearDate )
             clearDate(evt);
        else if ( evt.getSource() == this.checkDefault )
             enableActiveIfDefault(evt);
    }
    
    /**
     * Only the acta title field reacts to focus; focusLost does nothing.
     */
    public void focusGained(java.awt.event.FocusEvent evt) {
        if ( evt.getSource() == this.fieldActaTitle )
             fillActaTitle(evt);
    }
    
    public void focusLost(java.awt.event.FocusEvent evt) {
    }
    
    /**
     * Item events fire on selection and on deselection, including from setSelected calls in code.
     * So the stage handlers run again when another handler unchecks a box. Each handler acts only
     * when its own box is now selected, which stops that chain after one level.
     */
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        if ( evt.getSource() == this.checkSpeciesSelection )
             onSpeciesChanged(evt);
        else if ( evt.getSource() == this.checkLotting )
             onLottingChanged(evt);
        else if ( evt.getSource() == this.checkAdjudications )
             onAdjudicationChanged(evt);
        else if ( evt.getSource() == this.checkBilling )
             onBillingChanged(evt);
        else if ( evt.getSource() == this.checkSettlement )
             onSettlementChanged(evt);
        else if ( evt.getSource() == this.checkNotApplicable )
             onNotApplicableChanged(evt);
    }
    
    public void windowActivated(java.awt.event.WindowEvent evt) {
    }
    
    public void windowClosed(java.awt.event.WindowEvent evt) {
    }
    
    /**
     * Only events from this dialog close it; the other window callbacks are empty.
     */
    public void windowClosing(java.awt.event.WindowEvent evt) {
        if ( evt.getSource() == this )
             closeDialog(evt);
    }
    
    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }
    
    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }
    
    public void windowIconified(java.awt.event.WindowEvent evt) {
    }
    
    public void windowOpened(java.awt.event.WindowEvent evt) {
    }

    /**
     * Checking Por defecto forces Activo on, in line with saveRemate's rule that a record cannot
     * be both inactive and default. Unchecking it leaves Activo as it is.
     */
    private void enableActiveIfDefault(final java.awt.event.ActionEvent evt) {
        if (this.checkDefault.isSelected())
            this.checkActive.setSelected(true);
    }

    /**
     * Clears the date on the record itself as well as the text, then refreshes so the clear button
     * disables again.
     */
    private void clearDate(final java.awt.event.ActionEvent evt) {
        this.remate.date = null;
        this.fieldDate.setText("");
        this.updateButtons();
    }

    /**
     * Settlement, billing and adjudication form one group that excludes species selection, lotting
     * and N/A. Checking any of the three clears those, while the other boxes in its own group
     * stay. For example, with species and lotting checked, checking Liquidación leaves only
     * Liquidación.
     */
    private void onSettlementChanged(final java.awt.event.ItemEvent evt) {
        if (this.checkSettlement.isSelected()) {
            this.checkSpeciesSelection.setSelected(false);
            this.checkLotting.setSelected(false);
            this.checkNotApplicable.setSelected(false);
        }
        this.updateButtons();
    }

    /**
     * N/A excludes every stage, so checking it clears all five stage boxes. Each of those
     * deselections fires its own handler, which then only refreshes the buttons.
     */
    private void onNotApplicableChanged(final java.awt.event.ItemEvent evt) {
        if (this.checkNotApplicable.isSelected()) {
            this.checkSpeciesSelection.setSelected(false);
            this.checkLotting.setSelected(false);
            this.checkAdjudications.setSelected(false);
            this.checkBilling.setSelected(false);
            this.checkSettlement.setSelected(false);
        }
        this.updateButtons();
    }

    /**
     * Same rule as settlement: billing coexists with adjudication and settlement but clears
     * species selection, lotting and N/A.
     */
    private void onBillingChanged(final java.awt.event.ItemEvent evt) {
        if (this.checkBilling.isSelected()) {
            this.checkSpeciesSelection.setSelected(false);
            this.checkLotting.setSelected(false);
            this.checkNotApplicable.setSelected(false);
        }
        this.updateButtons();
    }

    /**
     * Adjudication follows the same group rule, clearing species selection, lotting and N/A.
     */
    private void onAdjudicationChanged(final java.awt.event.ItemEvent evt) {
        if (this.checkAdjudications.isSelected()) {
            this.checkSpeciesSelection.setSelected(false);
            this.checkLotting.setSelected(false);
            this.checkNotApplicable.setSelected(false);
        }
        this.updateButtons();
    }

    /**
     * Lotting and species selection form the other group: checking lotting clears adjudication,
     * billing, settlement and N/A but keeps species selection.
     */
    private void onLottingChanged(final java.awt.event.ItemEvent evt) {
        if (this.checkLotting.isSelected()) {
            this.checkAdjudications.setSelected(false);
            this.checkBilling.setSelected(false);
            this.checkSettlement.setSelected(false);
            this.checkNotApplicable.setSelected(false);
        }
        this.updateButtons();
    }

    /**
     * Species selection mirrors lotting: it clears the later-stage boxes and N/A and keeps
     * lotting.
     */
    private void onSpeciesChanged(final java.awt.event.ItemEvent evt) {
        if (this.checkSpeciesSelection.isSelected()) {
            this.checkAdjudications.setSelected(false);
            this.checkBilling.setSelected(false);
            this.checkSettlement.setSelected(false);
            this.checkNotApplicable.setSelected(false);
        }
        this.updateButtons();
    }

    /**
     * Reached from Enter in the code field. Opening the picker only when the date button is
     * enabled keeps the date locked outside adding and modifying.
     */
    private void onDateButton(final java.awt.event.ActionEvent evt) {
        if (this.buttonDate.isEnabled())
            pickDate(null);
    }

    /**
     * Opens VObtFecha starting from the current date. A null result counts as cancelled and leaves
     * everything unchanged. Otherwise the date is stored on remate and shown, the clear button is
     * re-enabled through updateButtons, and focus moves on to the guarantee field.
     */
    private void pickDate(final java.awt.event.ActionEvent evt) {
        final VObtFecha datePicker = new VObtFecha(this, true, "Ingrese la Fecha del Remate", this.remate.date);
        if (datePicker.get() == null) return;
        this.remate.date = datePicker.get();
        this.fieldDate.setText(datePicker.get() +"");
        this.updateButtons();
        this.fieldGuarantee.requestFocus();
    }

    /**
     * Returns with nothing changed when no row is selected. After loadRemate, an unchanged object
     * reference means the load failed and the previous record is still shown, so only a successful
     * load switches to mode 2.
     */
    private void searchRemate(final java.awt.event.ActionEvent evt) {
        SeleccionRemateDialog selectDialog = new SeleccionRemateDialog(this,true);
        if ( selectDialog.getSelectedValue() == null )
             return;
        Remate previous = this.remate;
        loadRemate(((Remate) selectDialog.getSelectedValue()).id);
        if ( this.remate == previous )
             return;
        mode = 2;
        updateButtons();
    
    }

    /**
     * Starts from a blank record, then checks species selection, lotting and Activo for the new
     * entry. Setting the two stage boxes runs their item handlers, which clear the other group,
     * already empty here.
     */
    private void addRemate(final java.awt.event.ActionEvent evt) {
        loadRemate(-1);
        this.checkSpeciesSelection.setSelected(true);
        this.checkLotting.setSelected(true);
        this.checkActive.setSelected(true);
        mode = 3;
        updateButtons();
        this.fieldCode.requestFocus();
    
    }

    /**
     * Takes a snapshot of the record with clone before editing. If cloning throws, the error is
     * shown and the mode stays at 2.
     */
    private void modifyRemate(final java.awt.event.ActionEvent evt) {
        try {
            this.original = (Remate) this.remate.clone();
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        mode = 4;
        updateButtons();
    
    }

    /**
     * Asks for confirmation, deletes by the loaded id, then resets to a blank record and idle
     * mode. If the service throws, the record and mode stay as they were.
     */
    private void deleteRemate(final java.awt.event.ActionEvent evt) {
        if (! UtilI.confirm(this, "Está seguro de eliminarlo?"))
              return;
        try {
             AppContext.CatalogService.deleteRemate(AppContext.Session, remate.id);
        }
        catch( Exception e ) {
             UtilI.showError(this,e);
             return;
        }
        loadRemate(-1);
        mode = 1;
        updateButtons();
    
    }

    /**
     * In mode 4 it reloads the stored record through the snapshot's id, because edits such as
     * pickDate have already changed remate itself, and returns to mode 2. When adding, it drops to
     * a blank record and idle mode 1. If the reload fails, loadRemate shows the error and the form
     * keeps the unsaved values while mode still becomes 2.
     */
    private void cancelEdit(final java.awt.event.ActionEvent evt) {
        if ( mode == 4 ) {
             loadRemate(original.id);
             mode = 2;
        }
        else {
             loadRemate(-1);
             mode = 1;
        }
        updateButtons();
    
    }

    /**
     * Validates the form and copies it into remate in a single pass, returning at the first failed
     * check with the mode unchanged so the user can correct the form and save again. Values copied
     * before a failed check stay on remate until Cancel reloads or discards them.
     */
    private void saveRemate(final java.awt.event.ActionEvent evt) {
        UtilI.commitEdits(this);

        if ( fieldCode.getText().length() == 0 ) {
             UtilI.showWarning(this,"Debe indicar un Número/Código/Centro de Costo");
             fieldCode.requestFocus();
             return;
        }
        // An empty guarantee means zero. A comma is turned into a dot before checking, so "20,5"
        // becomes "20.5" and, once Validador.esPorcentaje accepts it, is parsed as the BigDecimal
        // 20.5 and passed through Util.quitarCeros. The message asks for at most two decimals.
        if ( fieldGuarantee.getText().length() != 0 ) {
	    String valor =  fieldGuarantee.getText().replace(',','.');
            if (! Validador.esPorcentaje(valor,2,false,false)) {
                UtilI.showMessage(this,"Ingrese un porcentaje correcto de garantías (por ejemplo: 20,5). Máximo 2 decimales.");
                return;
            }
            remate.guaranteePercent = new BigDecimal( valor);
            remate.guaranteePercent = Util.quitarCeros(remate.guaranteePercent);
        }    
        else
            remate.guaranteePercent = BigDecimal.ZERO;
 
        if ( fieldActaTitle.getText().length() == 0 ) {
             UtilI.showWarning(this,"Debe indicar un Título para el Acta del Remate");
             fieldActaTitle.requestFocus();
             return;
        }
        remate.code = fieldCode.getText();
        if ( fieldCode.getText().length() == 0 ) {
             UtilI.showWarning(this,"Ingrese un correcto código de remate.");
             fieldCode.requestFocus();
             return;
        }   
       
        remate.actaTitle = fieldActaTitle.getText();  
        remate.comment = fieldComment.getText();  
        // The flags are reset to 0 first, so a box unchecked since the last load is stored as 0.
        // N/A has no flag of its own and is represented by all five being 0.
        remate.speciesSelection = 0; remate.lotting = 0; remate.adjudication = 0; remate.billing = 0; remate.settlement = 0;   
        if ( this.checkSpeciesSelection.isSelected() )
             remate.speciesSelection = 1;
        if ( this.checkLotting.isSelected() )
             remate.lotting = 1;
        if ( this.checkAdjudications.isSelected() )
             remate.adjudication = 1;
        if ( this.checkBilling.isSelected() )
             remate.billing = 1;
        if ( this.checkSettlement.isSelected() )
             remate.settlement = 1;
             
        // The inactive and default flags are rebuilt from their checkboxes in the same way.
        remate.inactive = 0;
        remate.isDefault = 0;
        if ( ! this.checkActive.isSelected() )
             remate.inactive = 1;
        if ( this.checkDefault.isSelected() )
             remate.isDefault = 1;
             
        // At least one stage box, N/A included, must be checked before saving.
        if ( ! this.checkSpeciesSelection.isSelected() &&
             ! this.checkLotting.isSelected() &&
             ! this.checkAdjudications.isSelected() &&
             ! this.checkBilling.isSelected() &&
             ! this.checkSettlement.isSelected() &&
             ! this.checkNotApplicable.isSelected() ) {
             UtilI.showMessage(this,"Debe indicar la etapa del remate");
             return;
        }  
                
        // An inactive record may not be the default and may not have any stage flag set. Together
        // with the check above, an inactive record must have only N/A checked. For example, Activo
        // unchecked with Liquidación checked gives a flag sum of 1 and is rejected.
        if (! this.checkActive.isSelected()) {
            if (this.checkDefault.isSelected()) {
                UtilI.showMessage(this,"No puede dejar el remate como inactivo y por defecto a la vez.");
                return;
            }   
            if ( remate.speciesSelection + remate.lotting + remate.adjudication + remate.billing + remate.settlement != 0) {
                UtilI.showMessage(this,"No puede dejar el remate como inactivo si se encuentra en alguna etapa.");
                return;
            } 
        }
             
        try {
            // Mode 3 inserts and stores the returned id on remate, so a later Modify, Delete or
            // Cancel uses it; mode 4 updates the existing record. A failure shows the error and
            // stays in the editing mode.
            if ( mode == 3 )
                remate.id = AppContext.CatalogService.insertRemate(AppContext.Session,remate);
            else
                AppContext.CatalogService.updateRemate(AppContext.Session,remate);
        }
        catch( Exception e ) {
            UtilI.showError(this,e);
            return;
        }
        mode = 2;
        updateButtons();
    
    }

    /**
     * Hides the dialog and releases its window resources.
     */
    private void closeDialog(final java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }
     
    /**
     * Fills the field only when it is empty, so a typed title is never overwritten. With code 15
     * and no date it gives "ACTA REMATE     Cod 15"; with a date set, "DEL DÍA " and the date are
     * inserted after "ACTA REMATE ".
     */
    private void fillActaTitle(final java.awt.event.FocusEvent evt) {
        if ( this.fieldActaTitle.getText().length() != 0 )
             return;
        String acta = ("ACTA REMATE ");
        if ( this.remate.date != null )
             acta = acta + ("DEL DÍA ") + this.remate.date;
        String title = acta + "    Cod " + this.fieldCode.getText();
        this.fieldActaTitle.setText(title);
    }

    private javax.swing.JButton buttonAdd;
    private javax.swing.JButton buttonCancel;
    private javax.swing.JButton buttonClearDate;
    private javax.swing.JButton buttonDate;
    private javax.swing.JButton buttonDelete;
    private javax.swing.JButton buttonModify;
    private javax.swing.JButton buttonSave;
    private javax.swing.JButton buttonSearch;
    private javax.swing.JCheckBox checkActive;
    private javax.swing.JCheckBox checkAdjudications;
    private javax.swing.JCheckBox checkBilling;
    private javax.swing.JCheckBox checkDefault;
    private javax.swing.JCheckBox checkLotting;
    private javax.swing.JCheckBox checkNotApplicable;
    private javax.swing.JCheckBox checkSettlement;
    private javax.swing.JCheckBox checkSpeciesSelection;
    private javax.swing.JLabel labelActaTitle;
    private javax.swing.JLabel labelCode;
    private javax.swing.JLabel labelComment;
    private javax.swing.JLabel labelDate;
    private javax.swing.JLabel labelGuarantees;
    private javax.swing.JLabel labelPercent;
    private javax.swing.JLabel labelStage;
    private javax.swing.JPanel panelActions;
    private javax.swing.JPanel panelData;
    private javax.swing.JPanel panelMain;
    private javax.swing.JTextField fieldCode;
    private javax.swing.JTextField fieldComment;
    private javax.swing.JTextField fieldDate;
    private javax.swing.JTextField fieldGuarantee;
    private javax.swing.JTextField fieldActaTitle;
   
   
    private javax.swing.ButtonGroup stageGroup;
    private javax.swing.ButtonGroup stageGroupAlt;
  
}

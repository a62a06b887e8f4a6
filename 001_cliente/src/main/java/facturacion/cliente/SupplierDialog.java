/*
 * Shows one supplier record in a Swing dialog and lets the user create, edit and delete it, along
 * with its contacts, payment data, electronic-invoicing settings and a purchase-detail report. An
 * integer mode drives the form. loadSupplier fills it from the server, or blanks it for id -1.
 * Handlers such as newSupplier, modify, saveSupplier and cancelEdit move mode between 1, 2, 3 and
 * 4, and refreshState then recomputes which controls are enabled or editable from mode, the loaded
 * Supplier2 and permission checks. The dialog implements every listener interface itself, and each
 * callback dispatches on the event source to one private handler. Server calls go through
 * AppContext.DataAccess or AppContext.ReportService with AppContext.Session, and a failing call is
 * shown with UtilI.showError before the handler returns.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Country;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PriceMode;
import facturacion.ent.Product2;
import facturacion.ent.SaveResult2;
import facturacion.ent.Supplier2;
import reutil.Comuna;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.PosisImpBasic;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Each listener callback compares the event source with specific components, so a component wired
 * to this listener without a matching branch has its events ignored.
 */
public class SupplierDialog extends javax.swing.JDialog implements ActionListener,FocusListener,ItemListener,MouseListener,WindowListener {
    
/**
 * Form state: 1 is a blank form, 2 shows a loaded supplier read-only, 3 is entry of a new supplier
 * (saveSupplier creates it), and 4 is editing of the loaded one (saveSupplier updates it). Every
 * handler that changes it calls refreshState afterwards so the controls match.
 */
private int mode;
/**
 * Supplier being shown or edited. loadSupplier replaces it, the pickers write ids into it at once,
 * and saveSupplier copies the form into it before sending it. refreshState reads its
 * electronicType, so it must be set before refreshState runs.
 */
private Supplier2 isup;
/**
 * Contacts report of the loaded supplier. Table row indexes map one to one onto its rows, which
 * editContact and deleteContact rely on to read each row's id.
 */
private Informe contacts;
/**
 * Stays null unless a save succeeds or a typed RUT matches an existing supplier; it then holds
 * that Supplier2. Callers read it through getSelected after a modal run.
 */
private Object result;
/**
 * When set, the dialog opens straight into entry (mode 3) and closes itself as soon as mode leaves
 * 3, whether by saving, cancelling or a RUT match.
 */
private boolean quickMode=false;
/**
 * Lets lookupRut search by RUT while modifying (mode 4) as well as while creating; it also makes
 * setup demand permission 1102.
 */
private boolean lockedEdit=false;


    /** Creates new form SupplierDialog */
    public SupplierDialog(JDialog father,boolean modal,int id,boolean quickMode) {
        super(father,modal);
        // An id of 0 is treated as no supplier, so setup opens a blank form instead of requesting
        // record 0.
        if (id==0) id=-1;
        this.quickMode=quickMode;
        // If setup fails (no permission, or a server error while loading), the dialog is disposed
        // without being shown and result stays null.
        if (setup(id)==false) { dispose(); return; }
        UtilI.showWindow(this);
    }
    
    /**
     * Same as the constructor above, but it also sets lockedEdit before setup runs, because
     * setup's permission test reads it.
     */
    public SupplierDialog(JDialog father,boolean modal,int id,boolean quickMode,boolean lockedEdit) {
        super(father,modal);
        if (id==0) id=-1;
        this.quickMode=quickMode;
        this.lockedEdit=lockedEdit;
        if (setup(id)==false) { dispose(); return; }
        UtilI.showWindow(this);
    }
    
    /** Creates new form SupplierDialog 
     * @param father parent JFrame*/
    public SupplierDialog(JFrame father,boolean modal) {
        super(father,modal);
        // Opens on a blank form with quickMode and lockedEdit left false.
        if (setup(-1)==false) { dispose(); return; }
        UtilI.showWindow(this);
    }

    /**
     * Returns the saved or RUT-matched supplier, or null if the user cancelled or closed. For a
     * modal dialog it can be read once the constructor has returned.
     */
    public Object getSelected() {
        return result;
    }
    
/**
 * Builds the UI, prunes tabs and loads the initial record. It returns false when the caller should
 * dispose the dialog instead of showing it. Tabs are removed before any record loads; their
 * components still exist, so refreshState can keep setting them.
 */
private boolean setup(int id) {
    buildComponents();
    // The electronic-invoicing tab stays only when that feature is on for the application.
    if (AppContext.electronicInvoicing==false) tabs.remove(electronicTab);
    // Viewing needs permission 1102 or 1104; with neither, the dialog refuses to open.
    if (reutil.Permiso.ok(1102)==false && reutil.Permiso.ok(1104)==false) {
        UtilI.showMessage(this,"No tiene permiso para ver datos de proveedores");
        return false;
    }
    // Since && binds tighter than ||, this passes for a plain open (neither flag set), or, with
    // quickMode or lockedEdit set, only when permission 1102 is granted.
    if (quickMode==false && lockedEdit==false || reutil.Permiso.ok(1102)) {
        // The products tab is removed on every setup that reaches this branch.
        tabs.remove(productsTab);
        // The listener is added once here. loadSupplier swaps the detail table's model, and
        // JTable.setModel keeps the existing selection model, so the listener stays attached.
        detailTable.getSelectionModel().addListSelectionListener(new LineSelectionRelay(this));
        // The purchase-detail tab needs permission 153.
        if (reutil.Permiso.ok(153)==false) tabs.remove(detailTab);
        // A failed load makes setup return false, so the constructor disposes the dialog.
        if (loadSupplier(id)==false) return false;
        // Quick mode skips the view state and enters mode 3 through newSupplier, which also calls
        // refreshState.
        if (quickMode) newSupplier(null);
        else {
            // An existing id opens read-only in mode 2; otherwise the form opens blank in mode 1.
            if (id!=-1) mode=2; else mode=1;
            refreshState();
        }
        return true;
    } else {
        UtilI.showMessage(this,"No tiene permiso para registrar proveedores.");
        return false;
    }
}

/**
 * Recomputes the enabled and editable state of the controls from mode, current selections, isup
 * and permissions; call it after any change to those. Most input fields follow one rule: editable
 * only in mode 3 or 4. The permission checks run last so they override the mode rules; running
 * them earlier would let the mode rules re-enable buttons the user may not use.
 */
final void refreshState() {
    // In quick mode any state other than entry means the work is done, so the dialog hides and
    // disposes. If a save or RUT match caused the change, result was already set.
    if (quickMode && mode!=3) {
        setVisible(false); dispose(); return;
    }
    activeCheck.setEnabled(mode==3 || mode==4);
    searchButton.setEnabled(mode==2 || mode==1);
    addButton.setEnabled(mode==2 || mode==1);
    cancelButton.setEnabled(mode==3 || mode==4);
    modifyButton.setEnabled(mode==2);
    saveButton.setEnabled(mode==3 || mode==4);
    deleteButton.setEnabled(mode==2);
    countryButton.setEnabled(mode==3 || mode==4);
    communeButton.setEnabled(mode==3 || mode==4);
    rutField.setEditable(mode==3 || mode==4);
    nameField.setEditable(mode==3 || mode==4);
    shortNameField.setEditable(mode==3 || mode==4);
    addressField.setEditable(mode==3 || mode==4);
    phone1Field.setEditable(mode==3 || mode==4);
    phone2Field.setEditable(mode==3 || mode==4);
    faxField.setEditable( mode==3 || mode==4);
    cellField.setEditable( mode==3 || mode==4);
    contactField.setEditable( mode==3 || mode==4);
    emailField.setEditable( mode==3 || mode==4);
    phoneField.setEditable(mode==3 || mode==4);
    businessField.setEditable(mode==3 || mode==4);
    notesArea.setEditable( mode==3 || mode==4);
    // otros
    portalSiiRadio.setEnabled(isup.electronicType==2);
    electronicMarketRadio.setEnabled(isup.electronicType==1);
    noElectronicRadio.setEnabled(isup.electronicType==0);
    // The XML exchange address is never user-editable. It is filled from the loaded record, or
    // from the server's reply to a create.
    xmlEmailField.setEditable(false);
    pdfEmailField.setEditable( mode==3 || mode==4);
    branchesButton.setEnabled(mode==2);
    debtButton.setEnabled(mode==2);
    // Deleting a contact needs both a saved supplier (mode 2) and a selected contact row.
    int r=contactsTable.getSelectedRow();
    addContactButton.setEnabled(mode==2);
    deleteContactButton.setEnabled(mode==2 && r!=-1);
    // pago
    paymentCondButton.setEnabled(mode==3 || mode==4);
    // Viewing the payment condition's details is allowed in every mode except the blank form,
    // including while editing.
    paymentDataButton.setEnabled(mode!=1);
    sameChequeRadio.setEnabled(mode==3 || mode==4);
    otherChequeRadio.setEnabled(mode==3 || mode==4);
    // The cheque payee fields open only while editing with the alternative-payee radio chosen. The
    // radios' item handlers rerun this method when the choice flips.
    chequeNameField.setEditable( (mode==3 || mode==4) && otherChequeRadio.isSelected());
    chequeRutField.setEditable(  (mode==3 || mode==4) && otherChequeRadio.isSelected());
    paymentNotesArea.setEditable( mode==3 || mode==4);
    // detalle
    menuButton.setEnabled(mode==2);
    consultButton.setEnabled(mode==2);
    // Export needs a report from a consult. loadSupplier resets documents to null, which disables
    // export again.
    exportButton.setEnabled(mode==2 && documents!=null);
    r=detailTable.getSelectedRow();
    // These buttons follow the detail table's selection at the moment this runs, regardless of
    // mode.
    viewProductButton.setEnabled(r!=-1);
    viewDocButton.setEnabled(r!=-1);
    // permisos
    if (reutil.Permiso.ok(1102)==false && reutil.Permiso.ok(1104)==false) searchButton.setEnabled(false);
    // Without 1102, supplier and contact changes are all disabled.
    if (reutil.Permiso.ok(1102)==false) {
        addButton.setEnabled(false);
        modifyButton.setEnabled(false);
        deleteButton.setEnabled(false);
        addContactButton.setEnabled(false);
        deleteContactButton.setEnabled(false);
    }
    // The debt view needs 1203; printing and PDF output need 4006.
    if (reutil.Permiso.ok(1203)==false) debtButton.setEnabled(false);
    if (reutil.Permiso.ok(4006)==false) {
        pdfItem.setEnabled(false);
        printItem.setEnabled(false);
    }
}

/**
 * Loads supplier id into isup and the form, or for -1 replaces isup with a new Supplier2 and
 * blanks the form. It returns false after showing an error if a server call fails. Every call also
 * clears the detail table and drops documents, so an old report never sits under another supplier.
 * Mode is left unchanged; callers set it and call refreshState.
 */
private boolean loadSupplier(int id) {
	String[] colsLinea={" "};
	// A single blank column stands in until the next consult fills the table.
	detailTable.setModel(new javax.swing.table.DefaultTableModel(colsLinea,0));
	documents=null;
	if (id==-1) { // create
        isup=new Supplier2();
        UtilI.clearFields(this,true); // blanquear
        activeCheck.setSelected(false);
        // The last-documents table gets the three headers in colsLast and no rows.
        lastDocsTable.setModel(new javax.swing.table.DefaultTableModel(colsLast,0));
        return true;
	}
	// ir al server
	Supplier2 srec;
	// isup is replaced only after the record arrives, so a failure here leaves the previous
	// supplier in place.
	try { srec=AppContext.DataAccess.getSupplierRecord(AppContext.Session,id); }
	catch (Exception e) { UtilI.showError(this,e); return false; }
	// From here on isup holds the new record, so a later failure returns false with the form only
	// partly filled.
	isup=srec;
    // Status 0 means active; saveSupplier writes 1 when the box is cleared.
    activeCheck.setSelected(isup.status==0);
    rutField.setText(isup.rut);
    nameField.setText(isup.name);
    shortNameField.setText(isup.shortName);
    addressField.setText(isup.address);
    try {
    	// The record carries only ids for commune, country and payment condition; their names come
    	// from separate server lookups.
    	String txt=AppContext.DataAccess.getCommuneName(AppContext.Session,isup.communeId); // comuna
    	communeField.setText(txt);
    	txt=AppContext.DataAccess.getCountryName(AppContext.Session,isup.countryId); // pais
    	countryField.setText(txt);
    }
    catch (Exception e) { UtilI.showError(this,e); return false; }
    phone1Field.setText(isup.phone1);
    phone2Field.setText(isup.phone2);
    faxField.setText(isup.fax);
    cellField.setText(isup.cell);
    contactField.setText(isup.contact);
    emailField.setText(isup.email);
    phoneField.setText(isup.phone);
    businessField.setText(isup.business);
    notesArea.setText(Util.toDisplayText(isup.notes));
    // pago
    String s;
    try { s=AppContext.DataAccess.getPaymentConditionName(AppContext.Session,isup.paymentConditionId); }
    catch (Exception e) { UtilI.showError(this,e); return false; }
    paymentCondField.setText(s); // condicion de pago
    // A non-empty cheque name marks an alternative payee. saveSupplier stores an empty name and
    // RUT for the same-data choice, which keeps this test consistent.
    if (isup.chequeName.length()!=0) otherChequeRadio.setSelected(true); else sameChequeRadio.setSelected(true);
    chequeNameField.setText(isup.chequeName); // nombre para girar cheque
    chequeRutField.setText(isup.chequeRut); // rut para girar cheque
    paymentNotesArea.setText(Util.toDisplayText(isup.paymentNotes)); // notas de pago
    // contactos
    contacts=srec.contacts;
    // Column width shares, totalling 100.
    int widthsC[]={23,15,22,12,12,16};
    UtilI.fillTable(contactsTable,widthsC,contacts);
    // otros
    if (isup.electronicType==1) electronicMarketRadio.setSelected(true);
    else if (isup.electronicType==2) portalSiiRadio.setSelected(true);
    else noElectronicRadio.setSelected(true);
    xmlEmailField.setText(isup.xmlEmail);
    pdfEmailField.setText(isup.pdfEmail);
    // ultimos documentos
    latestDocs=srec.lastDocs;
    // Widths total 100.
    int[] lastW={30,35,35};
    UtilI.fillTable(lastDocsTable,lastW,latestDocs);
    return true;
}

/**
 * Creates and lays out every component with absolute positions and registers this dialog as
 * listener. It is called once, from setup, before any field is read or written.
 */
private void buildComponents() {

    // The print and PDF items are reachable only through this popup, which opens from menuButton.
    contextMenu = new JPopupMenu();
    printItem = new JMenuItem();
    pdfItem = new JMenuItem();
    cheqGroup = new ButtonGroup();
    elecGroup = new ButtonGroup();
    mainPanel = new JPanel();
    toolbarPanel = new JPanel();
    searchButton = new JButton();
    deleteButton = new JButton();
    addButton = new JButton();
    modifyButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    menuButton = new JButton();
    tabs = new JTabbedPane();
    dataTab = new JPanel();
    lastDocsPanel = new JPanel();
    jScrollPane5 = new JScrollPane();
    lastDocsTable = new JTable();
    debtPanel = new JPanel();
    debtButton = new JButton();
    debtLabel = new JLabel();
    branchesLabel = new JLabel();
    branchesButton = new JButton();
    dataFormPanel = new JPanel();
    nameLabel = new JLabel();
    nameField = new JTextField();
    rutLabel = new JLabel();
    businessLabel = new JLabel();
    businessField = new JTextField();
    rutField = new JTextField();
    notesLabel = new JLabel();
    addressLabel = new JLabel();
    addressField = new JTextField();
    communeField = new JTextField();
    communeButton = new JButton();
    communeLabel = new JLabel();
    phone1Label = new JLabel();
    phone1Field = new JTextField();
    phone2Field = new JTextField();
    faxLabel = new JLabel();
    faxField = new JTextField();
    cellLabel = new JLabel();
    cellField = new JTextField();
    emailLabel = new JLabel();
    emailField = new JTextField();
    contactLabel = new JLabel();
    contactField = new JTextField();
    shortNameLabel = new JLabel();
    shortNameField = new JTextField();
    jScrollPane8 = new JScrollPane();
    notesArea = new JTextArea();
    phone2Label = new JLabel();
    phoneLabel1 = new JLabel();
    phoneField = new JTextField();
    activeCheck = new JCheckBox();
    countryField = new JTextField();
    countryButton = new JButton();
    countryLabel = new JLabel();
    contactsTab = new JPanel();
    jScrollPane3 = new JScrollPane();
    contactsTable = new JTable();
    contactsLabel = new JLabel();
    jPanel18 = new JPanel();
    addContactButton = new JButton();
    deleteContactButton = new JButton();
    electronicTab = new JPanel();
    jPanel5 = new JPanel();
    portalSiiRadio = new JRadioButton();
    electronicMarketRadio = new JRadioButton();
    noElectronicRadio = new JRadioButton();
    jLabel22 = new JLabel();
    xmlEmailLabel = new JLabel();
    xmlEmailField = new JTextField();
    pdfEmailField = new JTextField();
    pdfEmailLabel = new JLabel();
    noteLabel1 = new JLabel();
    noteLabel2 = new JLabel();
    noteLabel3 = new JLabel();
    jPanel7 = new JPanel();
    jScrollPane10 = new JScrollPane();
    xmlNoteArea = new JTextArea();
    noteLabel4 = new JLabel();
    paymentTab = new JPanel();
    chequePanel = new JPanel();
    chequeNameLabel = new JLabel();
    chequeRutLabel = new JLabel();
    chequeRutField = new JTextField();
    chequeNameField = new JTextField();
    sameChequeRadio = new JRadioButton();
    otherChequeRadio = new JRadioButton();
    optionalLabel = new JLabel();
    jLabel47 = new JLabel();
    jScrollPane13 = new JScrollPane();
    paymentNotesArea = new JTextArea();
    paymentPanel = new JPanel();
    paymentCondLabel = new JLabel();
    paymentCondField = new JTextField();
    paymentCondButton = new JButton();
    defaultPaymentLabel = new JLabel();
    paymentDataButton = new JButton();
    productsTab = new JPanel();
    categoriesPanel = new JPanel();
    categoriesScroll = new JScrollPane();
    categoriesTable = new JTable();
    categoryAddPanel = new JPanel();
    labelAdd = new JLabel();
    addCategoryButton = new JButton();
    addTextButton = new JButton();
    categoriesLabel = new JLabel();
    categoryNotesPanel = new JPanel();
    jScrollPane2 = new JScrollPane();
    categoryNotesArea = new JTextArea();
    productNotesLabel = new JLabel();
    goToListButton = new JButton();
    detailTab = new JPanel();
    detailScroll = new JScrollPane();
    detailTable = new JTable();
    orderLabel = new JLabel();
    orderCombo = new JComboBox<>();
    productCheck = new JCheckBox();
    productField = new JTextField();
    productButton = new JButton();
    periodCheck = new JCheckBox();
    periodField = new JTextField();
    periodButton = new JButton();
    priceViewLabel = new JLabel();
    jPanel2 = new JPanel();
    consultButton = new JButton();
    exportButton = new JButton();
    justBaseRadio = new JRadioButton();
    noIvaRadio = new JRadioButton();
    ivaRadio = new JRadioButton();
    dnFoliosCheck = new JCheckBox();
    jPanel4 = new JPanel();
    viewProductButton = new JButton();
    viewDocButton = new JButton();
    dDocFilterField = new JTextField();
    codeCheck = new JCheckBox();

    printItem.setText("Imprimir Datos");
    printItem.addActionListener(this);
    contextMenu.add(printItem);

    pdfItem.setText("Generar PDF con Datos");
    pdfItem.addActionListener(this);
    contextMenu.add(pdfItem);

    // Closing through the window frame disposes the dialog; windowClosing hides and disposes it
    // too, leaving result unchanged.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Datos de Proveedores");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    searchButton.setText("Buscar");
    searchButton.addActionListener(this);
    toolbarPanel.add(searchButton);

    deleteButton.setText("Eliminar");
    deleteButton.addActionListener(this);
    toolbarPanel.add(deleteButton);

    addButton.setText("Agregar");
    addButton.addActionListener(this);
    toolbarPanel.add(addButton);

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    toolbarPanel.add(modifyButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    toolbarPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    toolbarPanel.add(cancelButton);

    menuButton.setText("...");
    // menuButton uses a mouse listener instead of an action listener so the popup can open at the
    // pressed point.
    menuButton.addMouseListener(this);
    toolbarPanel.add(menuButton);

    mainPanel.add(toolbarPanel, new AbsoluteConstraints(9, 432, 747, 36));

    dataTab.setBorder(BorderFactory.createTitledBorder(""));
    dataTab.setLayout(new AbsoluteLayout());

    lastDocsPanel.setBorder(BorderFactory.createTitledBorder(null, "\u00daltimos documentos tributarios", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
    lastDocsPanel.setLayout(new BorderLayout());

    // Placeholder model. loadSupplier replaces it with either an empty three-column model or the
    // server's last-documents report.
    lastDocsTable.setModel(new DefaultTableModel(
        new Object [][] {},
        new String [] {
            "Fecha", "N\u00famero"
        }
    ));
    // A double click on a row opens that document.
    lastDocsTable.addMouseListener(this);
    jScrollPane5.setViewportView(lastDocsTable);

    lastDocsPanel.add(jScrollPane5, BorderLayout.CENTER);

    dataTab.add(lastDocsPanel, new AbsoluteConstraints(477, 45, 270, 243));

    debtPanel.setBorder(BorderFactory.createTitledBorder(""));
    debtPanel.setLayout(new AbsoluteLayout());

    debtButton.setText("...");
    debtButton.addActionListener(this);
    debtPanel.add(debtButton, new AbsoluteConstraints(27, 45, -1, -1));

    debtLabel.setText("Ver Deuda con Proveedor");
    debtPanel.add(debtLabel, new AbsoluteConstraints(81, 45, -1, -1));

    branchesLabel.setText("Ver/Definir Sucursales");
    debtPanel.add(branchesLabel, new AbsoluteConstraints(81, 18, -1, -1));

    branchesButton.setText("...");
    branchesButton.addActionListener(this);
    debtPanel.add(branchesButton, new AbsoluteConstraints(27, 18, -1, -1));

    dataTab.add(debtPanel, new AbsoluteConstraints(477, 306, 270, 81));

    dataFormPanel.setLayout(new AbsoluteLayout());

    nameLabel.setText("Nombre");
    dataFormPanel.add(nameLabel, new AbsoluteConstraints(27, 45, -1, -1));

    nameField.setToolTipText("Ingrese el nombre del proveedor, tal como aparece en facturas.");
    dataFormPanel.add(nameField, new AbsoluteConstraints(108, 45, 315, -1));

    rutLabel.setText("RUT");
    dataFormPanel.add(rutLabel, new AbsoluteConstraints(27, 18, -1, -1));

    businessLabel.setText("Giro");
    dataFormPanel.add(businessLabel, new AbsoluteConstraints(27, 99, -1, -1));

    dataFormPanel.add(businessField, new AbsoluteConstraints(108, 99, 315, -1));

    rutField.setToolTipText("Ingrese el RUT completo.");
    // The RUT lookup runs both on Enter here and when the field loses focus.
    rutField.addActionListener(this);
    rutField.addFocusListener(this);
    dataFormPanel.add(rutField, new AbsoluteConstraints(108, 18, 100, -1));

    notesLabel.setText("Observaciones");
    dataFormPanel.add(notesLabel, new AbsoluteConstraints(27, 315, -1, -1));

    addressLabel.setText("Direccion");
    dataFormPanel.add(addressLabel, new AbsoluteConstraints(27, 126, -1, -1));

    // Enter in the address field opens the commune picker, but only while editing is allowed.
    addressField.addActionListener(this);
    dataFormPanel.add(addressField, new AbsoluteConstraints(108, 126, 315, -1));

    // The commune can only be set through the picker, which also stores its id in isup.
    communeField.setEditable(false);
    communeField.setFocusable(false);
    dataFormPanel.add(communeField, new AbsoluteConstraints(108, 153, 153, -1));

    communeButton.setText("...");
    communeButton.addActionListener(this);
    dataFormPanel.add(communeButton, new AbsoluteConstraints(261, 153, -1, -1));

    communeLabel.setText("Comuna");
    dataFormPanel.add(communeLabel, new AbsoluteConstraints(27, 153, -1, -1));

    phone1Label.setText("Fono 1");
    dataFormPanel.add(phone1Label, new AbsoluteConstraints(27, 180, -1, -1));

    dataFormPanel.add(phone1Field, new AbsoluteConstraints(108, 180, 90, -1));

    dataFormPanel.add(phone2Field, new AbsoluteConstraints(279, 180, 90, -1));

    faxLabel.setText("Fax");
    dataFormPanel.add(faxLabel, new AbsoluteConstraints(27, 207, -1, -1));

    dataFormPanel.add(faxField, new AbsoluteConstraints(108, 207, 90, -1));

    cellLabel.setText("Celular");
    dataFormPanel.add(cellLabel, new AbsoluteConstraints(225, 207, -1, -1));

    dataFormPanel.add(cellField, new AbsoluteConstraints(279, 207, 90, -1));

    emailLabel.setText("E-mail");
    dataFormPanel.add(emailLabel, new AbsoluteConstraints(45, 261, -1, -1));

    dataFormPanel.add(emailField, new AbsoluteConstraints(108, 261, 315, -1));

    contactLabel.setText("Contacto");
    dataFormPanel.add(contactLabel, new AbsoluteConstraints(27, 234, -1, -1));

    dataFormPanel.add(contactField, new AbsoluteConstraints(108, 234, 315, -1));

    shortNameLabel.setText("Nombre corto");
    dataFormPanel.add(shortNameLabel, new AbsoluteConstraints(27, 72, -1, -1));

    dataFormPanel.add(shortNameField, new AbsoluteConstraints(108, 72, 150, -1));

    notesArea.setLineWrap(true);
    jScrollPane8.setViewportView(notesArea);

    dataFormPanel.add(jScrollPane8, new AbsoluteConstraints(108, 315, 315, 63));

    phone2Label.setText("Fono 2");
    dataFormPanel.add(phone2Label, new AbsoluteConstraints(225, 180, -1, -1));

    phoneLabel1.setText("Fono");
    dataFormPanel.add(phoneLabel1, new AbsoluteConstraints(45, 288, -1, -1));

    dataFormPanel.add(phoneField, new AbsoluteConstraints(108, 288, 315, -1));

    activeCheck.setText("Activo");
    activeCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    activeCheck.setFocusable(false);
    activeCheck.setMargin(new Insets(0, 0, 0, 0));
    dataFormPanel.add(activeCheck, new AbsoluteConstraints(387, 9, -1, -1));

    dataTab.add(dataFormPanel, new AbsoluteConstraints(0, 0, 450, 387));

    countryField.setEditable(false);
    dataTab.add(countryField, new AbsoluteConstraints(522, 9, 171, -1));

    countryButton.setText("...");
    countryButton.addActionListener(this);
    dataTab.add(countryButton, new AbsoluteConstraints(693, 9, -1, -1));

    countryLabel.setText("Pa\u00eds");
    dataTab.add(countryLabel, new AbsoluteConstraints(468, 9, -1, -1));

    tabs.addTab("Datos", dataTab);

    contactsTab.setLayout(new AbsoluteLayout());

    // Placeholder with four empty rows and no columns until loadSupplier or reloadContacts fills
    // it.
    contactsTable.setModel(new DefaultTableModel(
        new Object [][] {
            {},
            {},
            {},
            {}
        },
        new String [] {

        }
    ));
    // Single clicks refresh the contact delete button; double clicks open the contact.
    contactsTable.addMouseListener(this);
    jScrollPane3.setViewportView(contactsTable);

    contactsTab.add(jScrollPane3, new AbsoluteConstraints(18, 90, 720, 189));

    contactsLabel.setText("Contactos:");
    contactsTab.add(contactsLabel, new AbsoluteConstraints(18, 72, -1, -1));

    jPanel18.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 5));

    addContactButton.setText("Agregar");
    addContactButton.addActionListener(this);
    jPanel18.add(addContactButton);

    deleteContactButton.setText("Eliminar");
    deleteContactButton.addActionListener(this);
    jPanel18.add(deleteContactButton);

    contactsTab.add(jPanel18, new AbsoluteConstraints(351, 279, 387, 36));

    tabs.addTab("M\u00e1s Contactos", contactsTab);

    electronicTab.setLayout(new AbsoluteLayout());

    jPanel5.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

    elecGroup.add(portalSiiRadio);
    portalSiiRadio.setText("S\u00ed (portal SII)");
    jPanel5.add(portalSiiRadio);

    elecGroup.add(electronicMarketRadio);
    electronicMarketRadio.setText("S\u00ed (de mercado)");
    jPanel5.add(electronicMarketRadio);

    elecGroup.add(noElectronicRadio);
    noElectronicRadio.setText("No");
    jPanel5.add(noElectronicRadio);

    electronicTab.add(jPanel5, new AbsoluteConstraints(45, 45, 351, 32));

    jLabel22.setText("Es Facturador Electr\u00f3nico?");
    electronicTab.add(jLabel22, new AbsoluteConstraints(27, 27, -1, -1));

    xmlEmailLabel.setText("E-mail intercambio XML");
    electronicTab.add(xmlEmailLabel, new AbsoluteConstraints(27, 81, -1, -1));

    electronicTab.add(xmlEmailField, new AbsoluteConstraints(180, 81, 225, -1));

    electronicTab.add(pdfEmailField, new AbsoluteConstraints(180, 108, 225, -1));

    pdfEmailLabel.setText("E-mail para env\u00edo de PDFs");
    electronicTab.add(pdfEmailLabel, new AbsoluteConstraints(27, 108, -1, -1));

    noteLabel1.setText("Al tratarse de un proveedor y no de un cliente,");
    electronicTab.add(noteLabel1, new AbsoluteConstraints(27, 171, -1, -1));

    noteLabel2.setText("El e-mail de intercambio XML recibe env\u00edos de DTE, sin embargo,");
    electronicTab.add(noteLabel2, new AbsoluteConstraints(27, 216, -1, -1));

    noteLabel3.setText("el e-mail remitente que hace los env\u00edos de DTEs puede ser otro.");
    electronicTab.add(noteLabel3, new AbsoluteConstraints(27, 234, -1, -1));

    jPanel7.setLayout(new BorderLayout());

    xmlNoteArea.setColumns(20);
    xmlNoteArea.setEditable(false);
    xmlNoteArea.setFont(new Font("Monospaced", 0, 12)); // NOI18N
    xmlNoteArea.setLineWrap(true);
    xmlNoteArea.setRows(5);
    xmlNoteArea.setText("Un facturador electr\u00f3nico debe contar con un \"e-mail de intercambio\" para recibir Documentos Electr\u00f3nicos. A este e-mail se le env\u00edan nuestras facturas electr\u00f3nicas, gu\u00edas de despacho y otros, en el formato definido por el SII (archivo XML). Esto es en parte para que el software respectivo que ellos usan pueda procesarlos.\n\nUn receptor manual podr\u00eda autorizarlo a usted a enviarle los Documentos Electr\u00f3nicos por e-mail tambi\u00e9n(incluso reemplazando el env\u00edo f\u00edsico). En este caso de forma que se visualice la factura como en su representaci\u00f3n impresa, y se suele hacer en formato PDF.\n\nUn facturador electr\u00f3nico tambi\u00e9n podr\u00eda pedir los archivos PDF, como adicional para su propia gesti\u00f3n.\n\nSi bien parece \"correcto\" enviar siempre los pdf, considere que enviarlos a un facturador electr\u00f3nico es un poco redundante, y que suelen ser archivos m\u00e1s pesados y las casillas de correo tanto de emisor como receptor se llenar\u00e1n m\u00e1s r\u00e1pido.");
    jScrollPane10.setViewportView(xmlNoteArea);

    jPanel7.add(jScrollPane10, BorderLayout.CENTER);

    electronicTab.add(jPanel7, new AbsoluteConstraints(441, 18, 297, 216));

    noteLabel4.setText("esta informaci\u00f3n podr\u00eda ser de menos importancia.");
    electronicTab.add(noteLabel4, new AbsoluteConstraints(27, 189, -1, -1));

    tabs.addTab("Fact.Elec.", electronicTab);

    paymentTab.setLayout(new AbsoluteLayout());

    chequePanel.setBorder(BorderFactory.createTitledBorder(null, "A quien se giran los cheques", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
    chequePanel.setLayout(new AbsoluteLayout());

    chequeNameLabel.setText("Nombre");
    chequePanel.add(chequeNameLabel, new AbsoluteConstraints(54, 90, -1, -1));

    chequeRutLabel.setText("RUT");
    chequePanel.add(chequeRutLabel, new AbsoluteConstraints(54, 117, -1, -1));

    chequePanel.add(chequeRutField, new AbsoluteConstraints(126, 117, 108, -1));

    chequePanel.add(chequeNameField, new AbsoluteConstraints(126, 90, 270, -1));

    cheqGroup.add(sameChequeRadio);
    // A blank form starts with the same-data payee choice.
    sameChequeRadio.setSelected(true);
    sameChequeRadio.setText("Mismos datos del Proveedor");
    // Item listeners on both radios let refreshState open or lock the payee fields.
    sameChequeRadio.addItemListener(this);
    chequePanel.add(sameChequeRadio, new AbsoluteConstraints(27, 27, -1, -1));

    cheqGroup.add(otherChequeRadio);
    otherChequeRadio.setText("Siguientes datos:");
    otherChequeRadio.addItemListener(this);
    chequePanel.add(otherChequeRadio, new AbsoluteConstraints(27, 54, -1, -1));

    optionalLabel.setText("(opcional)");
    chequePanel.add(optionalLabel, new AbsoluteConstraints(234, 117, -1, -1));

    paymentTab.add(chequePanel, new AbsoluteConstraints(171, 99, 414, 153));

    jLabel47.setText("Observaciones de pago");
    paymentTab.add(jLabel47, new AbsoluteConstraints(180, 261, -1, -1));

    paymentNotesArea.setLineWrap(true);
    jScrollPane13.setViewportView(paymentNotesArea);

    paymentTab.add(jScrollPane13, new AbsoluteConstraints(180, 279, 405, 99));

    paymentPanel.setBorder(BorderFactory.createTitledBorder(null, "Forma de pago por defecto", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
    paymentPanel.setLayout(new AbsoluteLayout());

    paymentCondLabel.setText("Cond. de Pago");
    paymentPanel.add(paymentCondLabel, new AbsoluteConstraints(27, 27, -1, -1));

    paymentCondField.setEditable(false);
    paymentPanel.add(paymentCondField, new AbsoluteConstraints(126, 27, 162, -1));

    paymentCondButton.setText("...");
    paymentCondButton.addActionListener(this);
    paymentPanel.add(paymentCondButton, new AbsoluteConstraints(288, 27, -1, -1));

    defaultPaymentLabel.setText("Cuando se emitan documentos, por defecto se usar\u00e1 esta condici\u00f3n.");
    paymentPanel.add(defaultPaymentLabel, new AbsoluteConstraints(27, 54, -1, -1));

    paymentDataButton.setText("ver datos");
    paymentDataButton.addActionListener(this);
    paymentPanel.add(paymentDataButton, new AbsoluteConstraints(342, 27, -1, -1));

    paymentTab.add(paymentPanel, new AbsoluteConstraints(153, 9, 441, 81));

    tabs.addTab("Datos de Pago", paymentTab);

    productsTab.setLayout(new AbsoluteLayout());

    categoriesPanel.setLayout(new BorderLayout());

    categoriesTable.setModel(new DefaultTableModel(
        new Object [][] {
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        },
        new String [] {
            "Title 1", "Title 2", "Title 3", "Title 4"
        }
    ));
    categoriesScroll.setViewportView(categoriesTable);

    categoriesPanel.add(categoriesScroll, BorderLayout.CENTER);

    categoryAddPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

    labelAdd.setText("Agregar:  ");
    categoryAddPanel.add(labelAdd);

    addCategoryButton.setText("Categor\u00eda");
    categoryAddPanel.add(addCategoryButton);

    addTextButton.setText("Texto Libre");
    categoryAddPanel.add(addTextButton);

    categoriesPanel.add(categoryAddPanel, BorderLayout.SOUTH);

    productsTab.add(categoriesPanel, new AbsoluteConstraints(27, 36, 666, 198));

    categoriesLabel.setText("Categor\u00edas de productos que vende:");
    productsTab.add(categoriesLabel, new AbsoluteConstraints(27, 18, -1, -1));

    categoryNotesPanel.setLayout(new BorderLayout());

    categoryNotesArea.setColumns(20);
    categoryNotesArea.setRows(5);
    jScrollPane2.setViewportView(categoryNotesArea);

    categoryNotesPanel.add(jScrollPane2, BorderLayout.CENTER);

    productsTab.add(categoryNotesPanel, new AbsoluteConstraints(27, 261, 369, 117));

    productNotesLabel.setText("Observaciones");
    productsTab.add(productNotesLabel, new AbsoluteConstraints(27, 243, -1, -1));

    goToListButton.setText("Ir a ver Lista de Proveedor");
    goToListButton.addActionListener(this);
    productsTab.add(goToListButton, new AbsoluteConstraints(513, 306, -1, -1));

    tabs.addTab("Productos", productsTab);

    detailTab.setLayout(new AbsoluteLayout());

    detailTable.setModel(new javax.swing.table.DefaultTableModel(
        new Object [][] {
            {},
            {},
            {},
            {}
        },
        new String [] {

        }
    ));
    detailScroll.setViewportView(detailTable);

    detailTab.add(detailScroll, new AbsoluteConstraints(18, 216, 720, 144));

    orderLabel.setText("Ordenamiento");
    detailTab.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

    // The selected index, 0 to 2, is passed straight to the report as its ordering, so the order
    // of these entries matters.
    orderCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Fecha->Tipo Doc.->N\u00famero", "Fecha->\u00cdtem", "\u00cdtem->Tipo Doc.->N\u00famero" }));
    detailTab.add(orderCombo, new AbsoluteConstraints(135, 9, 216, -1));

    productCheck.setText("Producto");
    // The checkbox unchecks itself until a product has been picked.
    productCheck.addItemListener(this);
    detailTab.add(productCheck, new AbsoluteConstraints(9, 36, -1, -1));

    productField.setEditable(false);
    detailTab.add(productField, new AbsoluteConstraints(135, 36, 288, -1));

    productButton.setText("...");
    productButton.addActionListener(this);
    detailTab.add(productButton, new AbsoluteConstraints(423, 36, -1, -1));

    periodCheck.setText("Per\u00edodo");
    periodCheck.addItemListener(this);
    detailTab.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

    periodField.setEditable(false);
    detailTab.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));

    periodButton.setText("...");
    periodButton.addActionListener(this);
    detailTab.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));

    priceViewLabel.setText("Vista de Precios");
    detailTab.add(priceViewLabel, new AbsoluteConstraints(27, 121, -1, -1));

    jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

    consultButton.setText("Consultar");
    consultButton.addActionListener(this);
    jPanel2.add(consultButton);

    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    jPanel2.add(exportButton);

    detailTab.add(jPanel2, new AbsoluteConstraints(9, 180, 360, 27));

    // Default price view; searchDocuments maps the three radios to PriceMode constants.
    justBaseRadio.setSelected(true);
    justBaseRadio.setText("tal cual son");
    detailTab.add(justBaseRadio, new AbsoluteConstraints(135, 117, -1, -1));
    ButtonGroup viewGroup = new ButtonGroup(); // one view at a time, as the product card's
    viewGroup.add(justBaseRadio);
    viewGroup.add(noIvaRadio);
    viewGroup.add(ivaRadio);

    noIvaRadio.setText("sin iva");
    detailTab.add(noIvaRadio, new AbsoluteConstraints(225, 117, -1, -1));

    ivaRadio.setText("con iva");
    detailTab.add(ivaRadio, new AbsoluteConstraints(297, 117, -1, -1));

    dnFoliosCheck.setText("Incluir Gu\u00edas");
    detailTab.add(dnFoliosCheck, new AbsoluteConstraints(9, 144, -1, -1));

    jPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

    viewProductButton.setText("Ver ficha producto");
    viewProductButton.addActionListener(this);
    jPanel4.add(viewProductButton);

    viewDocButton.setText("Ver documento");
    viewDocButton.addActionListener(this);
    jPanel4.add(viewDocButton);

    detailTab.add(jPanel4, new AbsoluteConstraints(387, 360, 360, 27));

    // Enter in the filter field reruns the consult.
    dDocFilterField.addActionListener(this);
    detailTab.add(dDocFilterField, new AbsoluteConstraints(135, 90, 117, -1));

    // Checked by default, so text in the filter field is applied unless this box is cleared.
    codeCheck.setSelected(true);
    codeCheck.setText("C\u00f3digo / desc.");
    codeCheck.addItemListener(this);
    detailTab.add(codeCheck, new AbsoluteConstraints(9, 90, -1, -1));

    tabs.addTab("Detalle Compras", detailTab);

    mainPanel.add(tabs, new AbsoluteConstraints(0, 0, 765, 423));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 765, 468));

    pack();
}





/**
 * Routes each action to one handler. Comparing by identity works because every source is a
 * component field of this dialog.
 */
@Override
public void actionPerformed(ActionEvent e) {
	if (e.getSource()==searchButton) searchSupplier(e);
	else if (e.getSource()==deleteButton) deleteSupplier(e);
    else if (e.getSource()==addButton) newSupplier(e);
    else if (e.getSource()==modifyButton) modify(e);
    else if (e.getSource()==saveButton) saveSupplier(e);
    else if (e.getSource()==cancelButton) cancelEdit(e);
    else if (e.getSource()==debtButton) openDebt(e);
	else if (e.getSource()==branchesButton) openBranches(e);
	else if (e.getSource()==rutField) onRutEntered(e);
	else if (e.getSource()==addressField) onAddressEntered(e);
    else if (e.getSource()==communeButton) pickCommune(e);
    else if (e.getSource()==countryButton) pickCountry(e);
    else if (e.getSource()==addContactButton) addContact(e);
    else if (e.getSource()==deleteContactButton) deleteContact(e);
    else if (e.getSource()==paymentCondButton) pickPaymentCondition(e);
    else if (e.getSource()==paymentDataButton) viewPaymentData(e);
    else if (e.getSource()==goToListButton) openSupplierList(e);
    else if (e.getSource()==productButton) pickProduct(e);
    else if (e.getSource()==periodButton) pickPeriod(e);
    else if (e.getSource()==consultButton) searchDocuments(e);
    else if (e.getSource()==exportButton) exportDocuments(e);
    else if (e.getSource()==viewProductButton) openProductCard(e);
    else if (e.getSource()==viewDocButton) viewDocument(e);
    else if (e.getSource()==dDocFilterField) filterDetail(e);
    else if (e.getSource()==printItem) printSupplier(e);
    else if (e.getSource()==pdfItem) exportSupplierPdf(e);
}
@Override
public void focusGained(FocusEvent e) {
}
/**
 * Only the RUT field reacts to losing focus.
 */
@Override
public void focusLost(FocusEvent e) { 
	if (e.getSource()==rutField) onRutFocusLost(e);
}
/**
 * Item events fire on both selection and deselection; handlers that must act only once check
 * isSelected themselves.
 */
@Override
public void itemStateChanged(ItemEvent e) {
    if (e.getSource()==sameChequeRadio) sameChequeSelected(e);
    else if (e.getSource()==otherChequeRadio) otherChequeSelected(e);
    else if (e.getSource()==productCheck) productToggled(e);
    else if (e.getSource()==periodCheck) periodToggled(e);
    else if (e.getSource()==codeCheck) codeToggled(e);
}
/**
 * Last-document clicks go to openLastDoc, which ignores anything but a double click. Contact
 * clicks go to editContact whatever the count.
 */
@Override
public void mouseClicked(MouseEvent e) {
    if (e.getSource()==lastDocsTable) openLastDoc(e);
    else if (e.getSource()==contactsTable) editContact(e);
}
@Override
public void mouseEntered(MouseEvent e) { }
@Override
public void mouseExited(MouseEvent e) { }
/**
 * The popup opens on press, not on release.
 */
@Override
public void mousePressed(MouseEvent e) {
    if (e.getSource()==menuButton) showContextMenu(e);
}
@Override
public void mouseReleased(MouseEvent e) { }
@Override
public void windowActivated(WindowEvent e) { }
@Override
public void windowClosed(WindowEvent e) { }
/**
 * Closing through the window frame hides and disposes the dialog.
 */
@Override
public void windowClosing(WindowEvent e) {
    if (e.getSource()==this) closeDialog(e);
}
@Override
public void windowDeactivated(WindowEvent e) { }
@Override
public void windowDeiconified(WindowEvent e) { }
@Override
public void windowIconified(WindowEvent e) { }
@Override
public void windowOpened(WindowEvent e) { }

// manejo de eventos

private void openBranches(ActionEvent e) {
	// Opens the modal branches editor for the loaded supplier. Its button is enabled only in mode
	// 2, so isup.id is a saved record.
	new SupplierBranchDialog(this,true,isup.id,false);
}

/**
 * Same lookup as on focus loss.
 */
private void onRutEntered(ActionEvent e) {
	lookupRut();
}

/**
 * Acts only on a double click over a selected row. The document number and type come from the
 * report's values for that row.
 */
private void openLastDoc(MouseEvent e) {
	if (e.getClickCount()!=2) return;
	int row=lastDocsTable.getSelectedRow();
	if (row==-1) return;
	long numero=latestDocs.getExtraLong(row,"numero").longValue();
	int tipo=latestDocs.getExtraInt(row,"tipo").intValue();
	InvoiceHelper.openSecondaryDialogWithIndex(this,false,numero,tipo,isup.id);
}

/**
 * The debt view opens modeless, so the supplier dialog stays usable.
 */
private void openDebt(ActionEvent e) {
	new DebtDialog(this,false,isup.id);
}

/**
 * Same lookup as on Enter.
 */
private void onRutFocusLost(FocusEvent fe) {
	lookupRut();
}

/**
 * Normalizes the RUT text in every mode, with country 1 getting formatRut and others formatear.
 * Then, only while creating or while modifying with lockedEdit, it looks for an existing supplier
 * with that RUT. On a match it loads that supplier in place of the entry, stores it in result and
 * switches to view mode. In quick mode that switch closes the dialog and hands back the existing
 * supplier.
 */
private void lookupRut() {
	// normalizar rut
	if (isup!=null && isup.countryId==1) rutField.setText(Util.formatRut(rutField.getText()));
	else rutField.setText(Util.formatear(rutField.getText()));
	// An empty field stops here, before any server call.
	if (rutField.getText().length()==0) return;
	// Trace of the guard: mode 3 goes on, mode 4 goes on only with lockedEdit, and modes 1 and 2
	// return.
	if (mode!=3 && (mode!=4 || lockedEdit==false)) return;
	Supplier2 sup;
	try { sup=AppContext.DataAccess.findSupplierByRut(AppContext.Session,rutField.getText()); }
	catch (Exception e) { UtilI.showError(this,e); return; }
	// With no match the typed entry stays untouched.
	if (sup==null) return;
	// cargarlo desde el servidor
	if (loadSupplier(sup.id)==false) return;
	// Only the match's id was used; loadSupplier fetched the full record. A failed load returned
	// earlier, leaving result and mode as they were.
	result=isup;
	mode=2;
	refreshState();
}

/**
 * Opens the commune picker only when its button is enabled (modes 3 and 4), so Enter on a
 * read-only form does nothing.
 */
private void onAddressEntered(ActionEvent e) {
	if (communeButton.isEnabled()) pickCommune(null);
}

/**
 * Modal supplier picker; an id of -1 means nothing was chosen, and the form stays as it was.
 */
private void searchSupplier(ActionEvent e) {
    SupplierSelectDialog dlg;
    dlg=new SupplierSelectDialog(this,true);
    if (dlg.getSelectedId()==-1) return;
    loadSupplier(dlg.getSelectedId());
    mode=2;
    refreshState();
}

/**
 * Writes the chosen commune's id into isup at once, not at save time; saveSupplier rejects a
 * communeId of 0. A cancelled picker gives null and changes nothing.
 */
private void pickCommune(ActionEvent e) {
    CommuneSelectDialog dlg=new CommuneSelectDialog(this,true);
    if (dlg.getSelected()==null) return;
    Comuna c=(Comuna)dlg.getSelected();
    isup.communeId=c.id;
    communeField.setText(c.nombre);
    phone1Field.requestFocus();
}

/**
 * Blanks the form for a new supplier with country 1 and the server's default payment condition,
 * then enters mode 3. If fetching the default condition fails, mode stays as it was, so the form
 * is blank while the previous mode's buttons remain.
 */
private void newSupplier(ActionEvent e) {
    PaymentCondition pc;
    // ir a buscar condicion de pago por defecto
    loadSupplier(-1);
    // Country 1 picks the RUT formatting and validation path in lookupRut and saveSupplier; its
    // name is set here directly, without a server lookup.
    isup.countryId=1; // pais
    countryField.setText("Chile");
    try {
        pc=AppContext.DataAccess.getDefaultPaymentCondition(AppContext.Session);
        isup.paymentConditionId=pc.id;
        paymentCondField.setText(pc.name);
    }
    catch (Exception ex) { UtilI.showError(this,ex); return; }
    mode=3; refreshState();
    // New suppliers start active. loadSupplier(-1) had cleared the box, and refreshState only
    // enables it.
    activeCheck.setSelected(true);
    rutField.requestFocus();
}

/**
 * Editing starts from the values already on screen; isup is not reloaded.
 */
private void modify(ActionEvent e) {
    mode=4;
    refreshState();
}

/**
 * Deletes the loaded supplier after confirmation, then shows a blank form. On a server error the
 * form and mode stay as they were.
 */
private void deleteSupplier(ActionEvent e) {
    if (UtilI.confirm(this,"Est\u00e1 seguro de eliminarlo?")==false) return;
    try { AppContext.DataAccess.deleteSupplier(AppContext.Session,isup.id); }
    catch (Exception ex) { UtilI.showError(this,ex); return; }
    loadSupplier(-1);
    mode=1; refreshState();
}

/**
 * In mode 4, edits are discarded by reloading the supplier from the server. Otherwise a new entry
 * is dropped for a blank form. In quick mode both paths leave mode 3, so refreshState closes the
 * dialog.
 */
private void cancelEdit(ActionEvent e) {
    if (mode==4) {
        loadSupplier(isup.id);
        mode=2;
    } else {
        loadSupplier(-1);
        mode=1;
    }
    refreshState();
}

/**
 * Validates the form, copies it into isup, then creates (mode 3) or updates the record on the
 * server. A failed check shows a message, often moves focus to the field, and returns with mode
 * unchanged. On success result holds isup and the dialog moves to mode 2.
 */
private void saveSupplier(ActionEvent e) {
    UtilI.commitEdits(this);
    // validar rut
    if (isup.countryId==1) {
        // RUT checks apply only to country 1. Text of at least 7 characters is reformatted before
        // esRutConPuntos checks it; shorter non-empty text is checked as typed.
        if (rutField.getText().length()>=7) rutField.setText(Util.formatRut(rutField.getText()));
        if (rutField.getText().length()!=0) {
            if (Validador.esRutConPuntos(rutField.getText())==false) { 
				UtilI.showError(this,"El RUT no es correcto");
				return;
			}
        } else {
            // An empty RUT is refused when the application requires one, and otherwise allowed
            // after the user confirms.
            if (AppContext.rutRequired) {
				UtilI.showMessage(this,"Por favor indique el RUT");
				rutField.requestFocus();
				return;
			} else {
	            if (UtilI.confirm(this,"No ha indicado RUT, est\u00e1 seguro de guardar sin RUT?")==false) return;
			}
        }
    }
    // formatear rut para cheque
    chequeRutField.setText(Util.formatRut(chequeRutField.getText()));
    // validar nombre
    if (nameField.getText().length()==0) {
		UtilI.showError(this,"Debe indicar el NOMBRE");
		return;
	}
    // validar direccion
    if (addressField.getText().length()==0) {
		UtilI.showError(this,"Debe indicar la DIRECCI\u00d3N");
		return;
	}
    // validar comuna
    if (isup.communeId==0) {
		UtilI.showError(this,"Debe indicar la COMUNA");
		return;
	}
    // validar emails
    Vector v;
    if (emailField.getText().length()!=0) {
	    if (Validador.esEmail(emailField.getText())==false) { // si no es uno solo
	        v=Util.getPartesString(emailField.getText(),",");
	        for (int i=0; i<v.size(); i++) {
	            String s=(String)v.get(i); s=s.trim();
	            if (Validador.esEmail(s)==false) {
					UtilI.showError(this,"El e-mail no es correcto ("+s+")");
					emailField.requestFocus();
					return;
				}
	        }
	    }
    }
    // The PDF address must be one valid address; a list is not accepted here.
    if (pdfEmailField.getText().length()>0) {
	    if (Validador.esEmail(pdfEmailField.getText())==false) {
			UtilI.showMessage(this,"Indique un correcto E-mail para env\u00edo de PDFs");
			pdfEmailField.requestFocus();
			return;
		}
    }
	// guardar
    isup.status=0;
    // From here isup is overwritten with form values, so a later failed cheque check returns with
    // isup already changed. A following save copies the form again, and cancelling in mode 4
    // reloads from the server.
    if (activeCheck.isSelected()==false) isup.status=1;
    isup.rut=rutField.getText();
    isup.name=nameField.getText();
    isup.shortName=shortNameField.getText();
    isup.address=addressField.getText();
    isup.phone1=phone1Field.getText();
    isup.phone2=phone2Field.getText();
    isup.fax=faxField.getText();
    isup.cell=cellField.getText();
    isup.contact=contactField.getText();
    isup.email=emailField.getText();
    isup.phone=phoneField.getText();
    isup.business=businessField.getText();
    isup.notes=Util.formatear(notesArea.getText());
    // Reads the type back from the radios. Only the current type's radio is enabled, so this
    // normally keeps the stored value.
    isup.electronicType=0;	
    if (electronicMarketRadio.isSelected()) isup.electronicType=1;
    else if (portalSiiRadio.isSelected()) isup.electronicType=2;
    isup.xmlEmail=xmlEmailField.getText();
    isup.pdfEmail=pdfEmailField.getText();
    isup.paymentNotes=Util.formatear(paymentNotesArea.getText());
    // validar nombre para cheques
    isup.chequeRut=isup.chequeName="";
    // Both cheque values were reset to empty just above. With the same-data choice they stay empty
    // and the fields are cleared to match. With an alternative payee the name is required, and the
    // RUT is optional but validated when present.
    if (otherChequeRadio.isSelected()==false) {
        chequeNameField.setText("");
        chequeRutField.setText("");
    } else {
        if (chequeNameField.getText().length()==0) {
			UtilI.showError(this,"El NOMBRE indicado de la persona a quien se gira (pesta\u00f1a DATOS DE PAGO) no es correcto");
			chequeNameField.requestFocus();
			return;
		}
        isup.chequeName=chequeNameField.getText();
        if (chequeRutField.getText().length()!=0) {
            if (Validador.esRutConPuntos(chequeRutField.getText())==false) {
				UtilI.showError(this,"El RUT indicado de la persona a quien se gira (pesta\u00f1a DATOS DE PAGO) no es correcto");
				chequeRutField.requestFocus();
				return;
			}
            isup.chequeRut=chequeRutField.getText();
        } 
    }
    // ir al servidor
    try {
		// The local SaveResult2 named result shadows the field only inside this block; the field
		// is assigned below. On create the server sets the id, electronic type and XML address,
		// which are copied back into isup and the form.
		if (mode==3) {
			SaveResult2 result=AppContext.DataAccess.createSupplier(AppContext.Session,isup);
			isup.id=result.id;
			isup.electronicType=result.electronicType;
			isup.xmlEmail=result.xmlEmail;
			xmlEmailField.setText(isup.xmlEmail);
			if (isup.electronicType==1) electronicMarketRadio.setSelected(true);
			else if (isup.electronicType==2) portalSiiRadio.setSelected(true);
			else noElectronicRadio.setSelected(true);
		} else {
			AppContext.DataAccess.updateSupplier(AppContext.Session,isup);
		}
	}
    catch (Exception ex) { UtilI.showError(this,ex); return; }
    // Reached only after the server call succeeded.
    result=isup;
    mode=2;
    refreshState();
}

/**
 * Hides and disposes without touching result.
 */
private void closeDialog(WindowEvent e) {
    setVisible(false);
    dispose();
}

/**
 * Unchecks the product filter whenever no product has been picked, so a checked productCheck
 * implies product is non-null, as searchDocuments requires.
 */
private void productToggled(ItemEvent e) {
    if (product==null) productCheck.setSelected(false);
}

/**
 * Modal product search. A pick turns the filter on, and the product stays until another pick
 * replaces it.
 */
private void pickProduct(ActionEvent e) {
    ProductSearchDialog dlg=new ProductSearchDialog(this,true);
    if (dlg.getSelectedProduct()==null) return;
    product=dlg.getSelectedProduct();
    productField.setText(product.description);
    productCheck.setSelected(true);
}

/**
 * Same guard as productToggled, for the period held in categoryFilter.
 */
private void periodToggled(ItemEvent e) {
    if (categoryFilter==null) periodCheck.setSelected(false);
}

/**
 * A null from get() keeps the previous period and checkbox state. Otherwise the period is shown in
 * its string form and the filter is switched on.
 */
private void pickPeriod(ActionEvent e) {
    VObtPeriodo dlg=new VObtPeriodo(this,null,categoryFilter);
    if (dlg.get()==null) return;
    categoryFilter=dlg.get();
    periodField.setText(""+categoryFilter);
    periodCheck.setSelected(true);
}

/**
 * Runs the purchase-detail report for the loaded supplier with each filter whose checkbox is set,
 * then replaces documents and the table, and re-enables export through refreshState. On a server
 * error documents keeps its previous value.
 */
private void searchDocuments(ActionEvent e) {
    UtilI.commitEdits(this);
    // These two ids and the trailing arguments are fixed. Only ordering, supplier, period,
    // product, text filter, price mode and the guides checkbox vary.
    int firstId=-1;
    int secondId=-1;
    int productId=-1;
    Periodo period=null;
    int priceMode=PriceMode.PRICES_AS_IS;
    // product is non-null whenever the box is checked, as productToggled ensures.
    if (productCheck.isSelected()) productId=product.id;
    String filter=null;
    // The text filter applies only with its checkbox on and non-empty text; otherwise null means
    // no filter.
    if (codeCheck.isSelected() && dDocFilterField.getText().length()!=0) filter=dDocFilterField.getText();
    if (periodCheck.isSelected()) period=categoryFilter;
    // PRICES_AS_IS stays when the first radio is chosen.
    if (noIvaRadio.isSelected()) priceMode=PriceMode.PRICES_NET;
    else if (ivaRadio.isSelected()) priceMode=PriceMode.PRICES_GROSS;
    try {
        documents=AppContext.ReportService.getPurchaseDetail(AppContext.Session,orderCombo.getSelectedIndex(),isup.id,period,firstId,secondId,productId,filter,false,priceMode,
                dnFoliosCheck.isSelected(),null,-1,-1,-1,-1,false,false,false);
    }
    catch (Exception ex) { UtilI.showError(this,ex); return; }
    // Column 3 is removed before display, so later column indexes, such as column 2 in
    // viewDocument, refer to the reduced report.
    documents.eliminarColumna(3,true);
    // Both width sets total 100: nine entries with a product filter, ten without.
    if (productId!=-1) {
        int[] widths={10,6,9,10,35,9,8,9,4};
        UtilI.fillTable(detailTable,widths,documents);
    } else {
        int[] widths={10,6,9,10,17,18,9,8,9,4};
        UtilI.fillTable(detailTable,widths,documents);
    }
    refreshState();
}

/**
 * Exports the last consulted report; the button is enabled only while documents is non-null.
 */
private void exportDocuments(ActionEvent e) {
    try { documents.exportar(this,"Informe_DetallesDeCompras.html"); }
    catch (Exception ex) { UtilI.showError(this,ex); return; }
}

/**
 * Keeps the menu closed whenever refreshState has disabled menuButton, which is every mode but 2.
 */
private void showContextMenu(MouseEvent e) {
    if (menuButton.isEnabled()==false) return;
    contextMenu.show(e.getComponent(),e.getX(),e.getY());
}

/**
 * Prints the sheet of the loaded supplier. The printer takes a list of ids, here with one entry,
 * and fixed Tahoma font and page values 215 by 278.
 */
private void printSupplier(ActionEvent e) {
    Vector v=new Vector<>();
    v.add(Integer.valueOf(isup.id));
    PosisImpBasic ps=new PosisImpBasic();
    ps.tipoLetra="Tahoma";
    ps.porteX=215;
    ps.porteY=278;
    SupplierSheetPrinter printer=new SupplierSheetPrinter(this,null,ps);
    printer.setSupplierIds(v);
    printer.printAll();
}

/**
 * Produces the same sheet as printSupplier, written to ficha_proveedor.pdf in the work directory
 * over any earlier file, then opened. Nothing opens if the export fails.
 */
private void exportSupplierPdf(ActionEvent e) {
    Vector v=new Vector<>();
    v.add(Integer.valueOf(isup.id));
    PosisImpBasic ps=new PosisImpBasic();
    ps.tipoLetra="Tahoma";
    ps.porteX=215;
    ps.porteY=278;
    SupplierSheetPrinter printer=new SupplierSheetPrinter(this,null,ps);
    printer.setSupplierIds(v);
    try { printer.exportPdf(Util.getWorkDir()+File.separator+"ficha_proveedor.pdf"); }
    catch (Exception ex) { UtilI.showError(this,ex); return; }
    UtilI.openFile(Util.getWorkDir()+File.separator+"ficha_proveedor.pdf");
}

/**
 * Opens the product behind the selected detail row from the report's product id and kind. Rows map
 * one to one onto report rows because the table has no sorter.
 */
private void openProductCard(ActionEvent e) {
    int row=detailTable.getSelectedRow();
    InvoiceHelper.openDialogForKind(this,false,documents.getExtraInt(row,"idProducto").intValue(),documents.getExtraInt(row,"tipoProducto").intValue());
}

/**
 * Column 2 of the reduced report is read as the document number; the type comes from the row's
 * values.
 */
private void viewDocument(ActionEvent e) {
    int row=detailTable.getSelectedRow();
    InvoiceHelper.openSecondaryDialogWithIndex(this,false,documents.getLong(row,2),documents.getExtraInt(row,"tipoDoc").intValue(),isup.id);
}

/**
 * Reruns the consult with the current settings.
 */
private void filterDetail(ActionEvent e) {
    searchDocuments(null);
}

/**
 * Refreshes state, then puts the cursor in the filter field when the filter is turned on.
 */
private void codeToggled(ItemEvent e) {
    refreshState();
    if (codeCheck.isSelected()) dDocFilterField.requestFocus();
}

/**
 * Modeless price-list window for the supplier object as currently held.
 */
private void openSupplierList(ActionEvent e) {
    new SupplierPriceListDialog(this,false,isup);
}

/**
 * Acts only on selection, because the other radio's deselection events arrive here too.
 */
private void sameChequeSelected(ItemEvent e) {
    if (sameChequeRadio.isSelected()) refreshState();
}

/**
 * refreshState makes the payee fields editable before focus moves to the name field.
 */
private void otherChequeSelected(ItemEvent e) {
    if (otherChequeRadio.isSelected()) {
        refreshState();
        chequeNameField.requestFocus();
    }
}

/**
 * Writes the chosen condition id into isup at once; a null result means cancelled.
 */
private void pickPaymentCondition(ActionEvent e) {
    PaymentTermSearchDialog dlg=new PaymentTermSearchDialog(this,true);
    if (dlg.getResult()==null) return;
    PaymentCondition pc=(PaymentCondition)dlg.getResult();
    isup.paymentConditionId=pc.id;
    paymentCondField.setText(pc.name);
}

/**
 * Shows the condition held by isup, which may be an unsaved pick while editing.
 */
private void viewPaymentData(ActionEvent e) {
    new PaymentTermDialog(this,false,isup.paymentConditionId,false);
}

/**
 * A double click on a row opens that contact modally for this supplier, then reloads the list and
 * refreshes, since the contact dialog may have changed it.
 */
private void editContact(MouseEvent e) {
    int row=contactsTable.getSelectedRow();
    refreshState(); // Eliminar follows the contact the click selected
    if (row!=-1 && e.getClickCount()==2) {
        // The contact id is a value of the report row; rows map directly because the table is
        // unsorted.
        int id=contacts.getExtraInt(row,"id");
        new SupplierContactDialog(this,true,isup.id,id,false);
        reloadContacts();
        refreshState();
        return;
    }
}

/**
 * Opens the contact dialog for a new contact (id -1) of this saved supplier, then reloads. Only
 * reachable in mode 2.
 */
private void addContact(ActionEvent e) {
    new SupplierContactDialog(this,true,isup.id,-1,true);
    reloadContacts();
    refreshState();
}

/**
 * Confirmation comes before the selection is read. The button is enabled only when refreshState
 * last saw a selected row.
 */
private void deleteContact(ActionEvent e) {
    if (UtilI.confirm(this,"Est\u00e1 seguro de eliminar el contacto?")==false) return;
    int row=contactsTable.getSelectedRow();
    int id=contacts.getExtraInt(row,"id");
    try { AppContext.DataAccess.deleteSupplierContact(AppContext.Session,id); }
    catch (Exception ex) { UtilI.showError(this,ex); return; }
    reloadContacts();
    refreshState();
}

/**
 * Writes the chosen country into isup at once and refreshes. The country decides whether RUT
 * checks apply, so focus returns to the RUT field.
 */
private void pickCountry(ActionEvent e) {
    CountryDialog2 dlg=new CountryDialog2(this,true);
    if (dlg.getResult()==null) return;
    Country c=(Country)dlg.getResult();
    isup.countryId=c.id;
    countryField.setText(c.name);
    refreshState();
    rutField.requestFocus();
}

/**
 * Refetches the contacts after an add, edit or delete; on failure the old table and contacts
 * remain.
 */
private void reloadContacts() {
    try { contacts=AppContext.DataAccess.getSupplierContacts(AppContext.Session,isup.id); }
    catch (Exception ex) { UtilI.showError(this,ex); return; }
    int widthsC[]={23,15,22,12,12,16};
    UtilI.fillTable(contactsTable,widthsC,contacts);
}

/**
 * Returns the same value as getSelected.
 */
public Object getResult() {
    return result;
}

		

//~ Variables declaration

private ButtonGroup cheqGroup;
/**
 * Keeps the three electronic-type radios mutually exclusive.
 */
private ButtonGroup elecGroup;

private javax.swing.JButton addButton;
private javax.swing.JButton addCategoryButton;
private javax.swing.JButton addContactButton;
private javax.swing.JButton addTextButton;
private javax.swing.JCheckBox activeCheck;
private javax.swing.JLabel addressLabel;
private javax.swing.JTextField addressField;
private javax.swing.JLabel branchesLabel;
private javax.swing.JButton branchesButton;
private javax.swing.JLabel businessLabel;
private javax.swing.JTextField businessField;
private javax.swing.JButton cancelButton;
private javax.swing.JLabel cellLabel;
private javax.swing.JTextField cellField;
private javax.swing.JLabel chequeNameLabel;
private javax.swing.JTextField chequeNameField;
private javax.swing.JLabel chequeRutLabel;
private javax.swing.JTextField chequeRutField;
private javax.swing.JLabel communeLabel;
private javax.swing.JTextField communeField;
private javax.swing.JButton communeButton;
private javax.swing.JLabel contactLabel;
private javax.swing.JTextField contactField;
private javax.swing.JLabel contactsLabel;
private javax.swing.JTable contactsTable;
private javax.swing.JLabel countryLabel;
private javax.swing.JLabel debtLabel;
private javax.swing.JButton debtButton;
private javax.swing.JLabel defaultPaymentLabel;
private javax.swing.JButton deleteButton;
private javax.swing.JButton deleteContactButton;
private javax.swing.JButton exportButton;
private javax.swing.JPanel dataFormPanel;
private javax.swing.JButton countryButton;
private javax.swing.JPanel contactsTab;
private javax.swing.JPanel chequePanel;
private javax.swing.JCheckBox dnFoliosCheck;
private javax.swing.JPanel dataTab;
private javax.swing.JPanel detailTab;
private javax.swing.JPanel categoriesPanel;
private javax.swing.JPanel categoryAddPanel;
private javax.swing.JPanel categoryNotesPanel;
private javax.swing.JPanel debtPanel;
private javax.swing.JPopupMenu contextMenu;
private javax.swing.JPanel paymentPanel;
private javax.swing.JTextField countryField;
private javax.swing.JPanel jPanel7;
private javax.swing.JScrollPane jScrollPane3;
private javax.swing.JScrollPane jScrollPane5;
private javax.swing.JScrollPane jScrollPane10;
private javax.swing.JScrollPane jScrollPane13;
private javax.swing.JLabel emailLabel;
private javax.swing.JTextField emailField;
private javax.swing.JLabel xmlEmailLabel;
private javax.swing.JTextField xmlEmailField;
private javax.swing.JLabel faxLabel;
private javax.swing.JTextField faxField;
private javax.swing.JPanel jPanel18;
private javax.swing.JLabel priceViewLabel;
private javax.swing.JButton goToListButton;
private javax.swing.JButton consultButton;
private javax.swing.JLabel jLabel22;
private javax.swing.JPanel jPanel4;
private javax.swing.JPanel jPanel5;
private javax.swing.JTabbedPane tabs;
private javax.swing.JLabel jLabel47;
private javax.swing.JScrollPane detailScroll;
private javax.swing.JLabel labelAdd;
private javax.swing.JPanel lastDocsPanel;
private javax.swing.JTable lastDocsTable;
private javax.swing.JMenuItem printItem;
private javax.swing.JMenuItem pdfItem;
private javax.swing.JPanel mainPanel;
private javax.swing.JButton menuButton;
private javax.swing.JButton modifyButton;
private javax.swing.JLabel nameLabel;
private javax.swing.JTextField nameField;
private javax.swing.JTextArea notesArea;
private javax.swing.JLabel notesLabel;
private javax.swing.JTextArea categoryNotesArea;
private javax.swing.JLabel orderLabel;
private javax.swing.JComboBox<String> orderCombo;
private javax.swing.JRadioButton otherChequeRadio;
private javax.swing.JLabel paymentCondLabel;
private javax.swing.JTextField paymentCondField;
private javax.swing.JTextArea paymentNotesArea;
private javax.swing.JPanel paymentTab;
private javax.swing.JLabel phone1Label;
private javax.swing.JTextField phone1Field;
private javax.swing.JLabel phone2Label;
private javax.swing.JTextField phone2Field;
private javax.swing.JLabel phoneLabel1;
private javax.swing.JTextField phoneField;
private javax.swing.JPanel electronicTab;
private javax.swing.JRadioButton electronicMarketRadio;
private javax.swing.JRadioButton portalSiiRadio;
private javax.swing.JTextField pdfEmailField;
private javax.swing.JLabel pdfEmailLabel;
private javax.swing.JButton paymentDataButton;
private javax.swing.JButton paymentCondButton;
private javax.swing.JButton periodButton;
private javax.swing.JTextField periodField;
private javax.swing.JCheckBox periodCheck;
private javax.swing.JCheckBox productCheck;
private javax.swing.JTextField productField;
private javax.swing.JButton productButton;
private javax.swing.JLabel productNotesLabel;
private javax.swing.JPanel productsTab;
private javax.swing.JScrollPane categoriesScroll;
private javax.swing.JTextArea xmlNoteArea;
private javax.swing.JRadioButton ivaRadio;
private javax.swing.JLabel rutLabel;
private javax.swing.JTextField rutField;
private javax.swing.JButton saveButton;
private javax.swing.JRadioButton sameChequeRadio;
private javax.swing.JTextField dDocFilterField;
private javax.swing.JCheckBox codeCheck;
private javax.swing.JButton searchButton;
private javax.swing.JLabel shortNameLabel;
private javax.swing.JTextField shortNameField;
private javax.swing.JTable categoriesTable;
private javax.swing.JLabel categoriesLabel;
private javax.swing.JButton viewDocButton;
private javax.swing.JButton viewProductButton;
private javax.swing.JLabel optionalLabel;
private javax.swing.JPanel jPanel2;
private javax.swing.JRadioButton justBaseRadio;
private javax.swing.JRadioButton noElectronicRadio;
private javax.swing.JRadioButton noIvaRadio;
private javax.swing.JLabel noteLabel1;
private javax.swing.JLabel noteLabel2;
private javax.swing.JLabel noteLabel3;
private javax.swing.JLabel noteLabel4;
private javax.swing.JScrollPane jScrollPane2;
private javax.swing.JScrollPane jScrollPane8;
private javax.swing.JTable detailTable;
private javax.swing.JPanel toolbarPanel;

/**
 * Headers of the empty last-documents table on a blank form.
 */
private static String[] colsLast=new String[] { "Fecha","Tipo","N\u00famero" };

/**
 * Last purchase-detail report; null until a consult succeeds, and reset by every loadSupplier.
 */
private Informe documents;
/**
 * Period chosen for the detail filter; null until one is picked.
 */
private Periodo categoryFilter;
/**
 * Product chosen for the detail filter; null until one is picked.
 */
private Product2 product;
/**
 * Last-documents report of the loaded record; openLastDoc reads per-row values from it.
 */
private Informe latestDocs;

}

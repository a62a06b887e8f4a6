/*
 * Lets a user look up one purchase order by number, view it, edit its header data and lines, void,
 * delete, approve, renumber, print or email it, and link despatch guides and invoices to it. The
 * constructors call initialize, which builds the widgets in initComponents and then either asks
 * for an order number or loads the given one. loadOrder and loadRevision fetch from
 * AppContext.CatalogService, apply the permission checks, set the shared order field and call
 * showOrder to fill the screen. After almost every action a handler sets the shared state field
 * and calls updateControls, which enables widgets from that state, from the order's flags and from
 * Permiso. All widget events reach the handlers through actionPerformed, itemStateChanged and the
 * mouse callbacks.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.PaymentStatus;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Registers itself as the single action, item and mouse listener for its own widgets, so every
 * event is routed by comparing its source against the widget fields.
 */
public class PurchaseOrderDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{
	private int state;
              // state=1: new
              //      =2: read existing document
              //      =4: edit existing

      // see if events are being suppressed
  private boolean suppressEvents=false;

  /**
   * The order currently shown. It is replaced wholesale by loadOrder, loadRevision and
   * deleteOrder, and edited in place by the handlers. updateControls reads it without a null
   * check, so it must be set before that method runs.
   */
  private PurchaseOrder order;

  /**
   * Model of the despatch-documents table, rebuilt by fillDespatchTable. Its rows match the
   * despatchTable rows by index, and openDespatchItem reads the document number and the "tipo"
   * extra from it.
   */
  private Informe detailsModel;


  private JButton searchButton, deleteButton, saveButton, modifyButton, cancelButton, previewButton,
              guideButton, deliveryDateButton, clearDeliveryButton, printButton, costCenterButton, removeGuideButton,
              approveButton, issueDateButton, annulButton, viewDataButton, clearRequesterButton, requesterButton,
              moreButton, warehouseButton, clearWarehouseButton, invoiceButton;

  private JCheckBox mainCodeBox, supplierCodeBox, immediateBox;

  private JLabel numberLabel, notesLabel, exemptLabel, extraTaxLabel, globalChargeLabel,
                 issueDateLabel, approvalLabel, guidesLabel, addGuideLabel, netLabel, vatLabel, totalLabel;

  private JPanel mainPanel, codesPanel, totalsPanel, contentPanel, detailsPanel,
                 notesPanel, despatchPanel;

  private JScrollPane notesScroll, despatchScroll, observationsScroll;

  private JTabbedPane mainTabs, innerTabs;

  private JLabel attentionLabel, deliveryDateLabel,
    costCenterLabel, warehouseLabel,
    requesterLabel, paymentTermsLabel, deliveryTermsLabel, quotationLabel,
    deliveryPlaceLabel, contactEmailLabel, contactPhoneLabel, departmentLabel,
    globalDiscountLabel,
                   currencyLabel,
                 supplierLabel;

  private JMenuItem sendEmailClientItem, sendEmailItem, fixNumberItem, showAddressItem, otherRevisionItem;
  private JPanel approvalPanel, attentionPanel, warehousePanel, costCenterPanel, requesterPanel, deliveryTermsPanel, 
   paymentPanel, quotationPanel, departmentPanel, guidesPanel, contactEmailPanel, 
   deliveryDatePanel, issueDatePanel, contactPhonePanel, deliveryPlacePanel, moreDataPanel, 
   moreDataContainer;
  private JPopupMenu popupMenu;

	private ButtonGroup buttonGroup;
  private JScrollPane detailsScroll;
  private JTable detailsTable;

  private JTable despatchTable;

private JTextField approvalField
   , attentionField
   , warehouseField
   , costCenterField
    ;
private JTextArea notesArea;

  private JTextField deliveryTermsField,
      paymentField, quotationField, departmentField,
       globalDiscountField,
    contactEmailField, exemptField,
    issueDateField, deliveryDateField,
    contactPhoneField, extraTaxField,
                 vatField, deliveryPlaceField,
                   currencyField, netField,
                 numberField;

  private JTextArea observationsArea;

  private JTextField supplierField,
                   globalChargeField,
                   requesterField, totalField;

  /**
   * Without an order number, initialize starts with an empty order and immediately prompts for
   * one.
   */
  public PurchaseOrderDialog(final JFrame parentFrame, final boolean modal)
	{  super(parentFrame, modal);
     initialize(-1,-1);
  }


 /**
   *   Si cuenta con permiso de consulta de orden de compra
   */
  public PurchaseOrderDialog(JDialog parentDialog, boolean modal, long numeroOrden, int docType){
    // The parent dialog must be passed to super before anything else, so the permission check can
    // only come after it.
    super(parentDialog,modal);

    // Viewing is allowed when the user holds at least one of these four permission codes.
    // Otherwise the method returns before initialize, so the components are never built and the
    // dialog is never shown.
    if (!Permiso.ok(1150) &&
        !Permiso.ok(1151) &&
        !Permiso.ok(1152) &&
        !Permiso.ok(1155)
        ){

        UtilI.showError(this,
              "No tiene permiso para consultar Órdenes de Compra.");
        return;
      }

    // docType is passed through to the catalog service together with the number to identify the
    // document.
    initialize(numeroOrden, docType);
  }

  /**
   * Shared setup for both constructors. Widgets are built first, because every later step touches
   * them.
   */
  private void initialize(final long purchaseOrderNumber, final int docType){
    initComponents();

     // The plain-email menu item is built and wired like the others but is hidden here, so only
     // the local-client email entry shows in the popup.
     sendEmailItem.setVisible(false);sendEmailItem.setText("Enviar por E-mail");

    // removeGuideButton is enabled in updateControls only while a despatch row is selected, so
    // selection changes on that table are reported through this listener.
    despatchTable.getSelectionModel().addListSelectionListener(new SelectionRefresher4(this));

    // moreDataContainer has a null layout, so its panel needs explicit placement after
    // initComponents has given it bounds.
    UtilI.centerPanel(moreDataPanel, moreDataContainer);

// without a number we start with an empty order and ask for one
    if (purchaseOrderNumber==-1){
      // The empty order is assigned before updateControls, which dereferences order fields such as
      // voided, revision and deliveryDate.
      order = new PurchaseOrder();
      state=1;
      updateControls();
      // Passing null is acceptable because openOrderByNumber never reads its event argument.
      openOrderByNumber(null);
    } else {
// we'll try to load the existing Purchase Order
      if(loadOrder(purchaseOrderNumber, docType))
        state=2;
      else
        state=1;
      // State 2 opens the loaded order read-only; state 1 leaves the dialog waiting for a search.
      updateControls();
    }

    // Called last, after the data is in place.
    UtilI.showWindow(this);

  }

  /**
   * Applies the rules in layers: first the base enabling by state and order flags, then a series
   * of blocks that can only disable. A later block can therefore never re-enable something an
   * earlier rule turned off. For example, a voided order in state 2 first gets modifyButton
   * enabled by state, then the voided block turns it off.
   */
  final void updateControls(){
// state=1: new   state=2: read   state=4: edit

   cancelButton.setEnabled(state==4);
   searchButton.setEnabled(state==2||state==1);
   previewButton.setEnabled(state==2);
   printButton.setEnabled(state==2);
   modifyButton.setEnabled(state==2);
    saveButton.setEnabled(state==4);
  deleteButton.setEnabled(state==2);
   annulButton.setEnabled(  state==2);
issueDateButton.setEnabled(state==4);
 // Approval can only be changed on a loaded order that is not voided. The approval permission
 // check further down can disable it again.
 approveButton.setEnabled(state==2&&order.voided==0);
// The approval box is shown only for the latest revision. Older revisions loaded through
// loadRevision have revision below lastRevision.
approvalPanel.setVisible(state==2 &&
  (order
  .revision==
  order
  .lastRevision));
  mainCodeBox.setEnabled(state==4);

  supplierCodeBox.setEnabled(state==4);
  moreButton.setEnabled(state==2);
  fixNumberItem.setEnabled(state==2);
  showAddressItem.setEnabled(state==2 && order.voided==0);
  sendEmailClientItem.setEnabled(state==2 && order.voided==0);
  // lastRevision 0 means there is no other revision to switch to.
  otherRevisionItem.setEnabled(state==2 && order.lastRevision!=0);
  viewDataButton.setEnabled(state==2 && order.supplierId!=0);

  costCenterButton.setEnabled(state==4);
  deliveryDateButton.setEnabled(state==4);
  clearDeliveryButton.setEnabled(state==4 && order.deliveryDate!=null);

  immediateBox.setEnabled(state==4);

  requesterButton.setEnabled(state==4);
  // Requester ids of 1 or less are treated as "no requester". clearRequester resets the id to 1
  // for this reason.
  clearRequesterButton.setEnabled(state==4 && order.requesterId>1);
  attentionField.setEditable(state==4);
  contactEmailField.setEditable(state==4);
  contactPhoneField.setEditable(state==4);
  
  warehouseButton.setEnabled(state==4);
  clearWarehouseButton.setEnabled(state==4 && order.bodegaId!=0);
  notesArea.setEditable(state==4);
  deliveryTermsField.setEditable(state==4);
     paymentField.setEditable(state==4);
   quotationField.setEditable(state==4);
  departmentField.setEditable(state==4);
  deliveryPlaceField.setEditable(state==4);
  guideButton.setEnabled(state==2&&order.voided==0); 
  invoiceButton.setEnabled(state==2&&order.voided==0); 
  // Removing a despatch link needs a selected row, because removeDespatch reads the selected index
  // without checking it.
  removeGuideButton.setEnabled(state==2&&despatchTable.getSelectedRow()!=-1);
  observationsArea.setEditable(state==4);

// ver si es nula la orden de compra
  if(order!=null && order.voided==1){
    modifyButton.setEnabled(false);
    previewButton.setEnabled(false);
    printButton.setEnabled(false);
      annulButton.setEnabled(false);
  }

  // Without this permission the user cannot approve, and cannot modify an order that is already
  // approved.
  if (!Permiso.ok(1157) ){
    approveButton.setEnabled(false);
// Si ya esta aprobada, no se puede modificar
    if(order!=null && order.approved==1){
        modifyButton.setEnabled(false);      
    }
  }


  // Loaded orders get extra limits. Without permission 1150, modify, delete and renumber need 1152
  // and an issue date in the current month, and voiding needs 1151 under the same date rule.
  if (state==2){
    if (!Permiso.ok(1150) &&
      !(Permiso.ok(1152) && UtilFechas.esMesActual(order.issueDate))
      ){
      modifyButton.setEnabled(false);
      deleteButton.setEnabled(false);  
      fixNumberItem.setEnabled(false);
     if( !(Permiso.ok(1151) && 
        UtilFechas.esMesActual(order.issueDate))
      )  
      annulButton.setEnabled(false);
    }
  }
   
  // Older revisions are read-only snapshots, so every action that changes, prints or sends the
  // document is turned off.
  if(order.revision<order.lastRevision){
    modifyButton.setEnabled(false);
      deleteButton.setEnabled(false); 
    annulButton.setEnabled(false);
    deleteButton.setEnabled(false);
    annulButton.setEnabled(false);
    previewButton.setEnabled(false);
    printButton.setEnabled(false);
    approveButton.setEnabled(false);
    fixNumberItem.setEnabled(false);
    sendEmailClientItem.setEnabled(false);
  }

   // Linking and unlinking despatch guides and invoices needs its own permission, checked last so
   // it overrides the earlier rules.
   if(!Permiso.ok(1159)){
    guideButton.setEnabled(false); 
    invoiceButton.setEnabled(false);
    removeGuideButton.setEnabled(false);
  }

  }
  /**
   * Creates every widget and places it with AbsoluteLayout at fixed pixel coordinates. Layout
   * changes mean editing these constraint numbers. The tables start with placeholder models that
   * fillDetailsTable and fillDespatchTable replace later.
   */
  private void initComponents(){
    popupMenu = new JPopupMenu();
    showAddressItem = new JMenuItem();
  fixNumberItem = new JMenuItem();
  sendEmailClientItem = new JMenuItem();
  sendEmailItem = new JMenuItem();
    otherRevisionItem = new JMenuItem();
    buttonGroup = new ButtonGroup();
    contentPanel = new JPanel();
    mainTabs = new JTabbedPane();
    mainPanel = new JPanel();
   numberLabel = new JLabel();
    numberField = new JTextField();
    supplierLabel = new JLabel();
    supplierField = new JTextField();
    issueDatePanel = new JPanel();
    issueDateLabel = new JLabel();
    issueDateField = new JTextField();
    issueDateButton = new JButton();
    totalsPanel = new JPanel();
  netLabel = new JLabel();
    vatLabel = new JLabel();
    totalLabel = new JLabel();
    netField = new JTextField();
    vatField = new JTextField();
    totalField = new JTextField();
    exemptLabel = new JLabel();
    exemptField = new JTextField();
    extraTaxLabel = new JLabel();
    extraTaxField = new JTextField();
    globalDiscountLabel = new JLabel();
    globalDiscountField = new JTextField();
    globalChargeLabel = new JLabel();
    globalChargeField = new JTextField();
    currencyField = new JTextField();
    currencyLabel = new JLabel();
    viewDataButton = new JButton();
    innerTabs = new JTabbedPane();
    detailsPanel = new JPanel();
    detailsScroll = new JScrollPane();
    detailsTable = new JTable();
    notesPanel = new JPanel();
  notesScroll = new JScrollPane();
  notesArea = new JTextArea();
    codesPanel = new JPanel();
    mainCodeBox = new JCheckBox();
    supplierCodeBox = new JCheckBox();
    approvalPanel = new JPanel();
    approvalLabel = new JLabel();
    approvalField = new JTextField();
    approveButton = new JButton();
    moreDataContainer = new JPanel();
    moreDataPanel = new JPanel();
    attentionPanel = new JPanel();
    attentionLabel = new JLabel();
    attentionField = new JTextField();
    contactEmailPanel = new JPanel();
    contactEmailLabel = new JLabel();
    contactEmailField = new JTextField();
    contactPhonePanel = new JPanel();
    contactPhoneLabel = new JLabel();
    contactPhoneField = new JTextField();
    warehousePanel = new JPanel();
    warehouseLabel = new JLabel();
    warehouseField = new JTextField();
    warehouseButton = new JButton();
    clearWarehouseButton = new JButton();
    costCenterPanel = new JPanel();
    costCenterLabel = new JLabel();
    costCenterField = new JTextField();
    costCenterButton = new JButton();
    deliveryTermsPanel = new JPanel();
    deliveryTermsLabel = new JLabel();
    deliveryTermsField = new JTextField();
    paymentPanel = new JPanel();
    paymentTermsLabel = new JLabel();
    paymentField = new JTextField();
    quotationPanel = new JPanel();
    quotationLabel = new JLabel();
    quotationField = new JTextField();
    departmentPanel = new JPanel();
    departmentLabel = new JLabel();
    departmentField = new JTextField();
    deliveryDatePanel = new JPanel();
    deliveryDateLabel = new JLabel();
    deliveryDateField = new JTextField();
    deliveryDateButton = new JButton();
    clearDeliveryButton = new JButton();
  immediateBox = new JCheckBox();
    deliveryPlacePanel = new JPanel();
    deliveryPlaceLabel = new JLabel();
    deliveryPlaceField = new JTextField();
    requesterPanel = new JPanel();
    requesterLabel = new JLabel();
    requesterField = new JTextField();
    requesterButton = new JButton();
    clearRequesterButton = new JButton();
    guidesPanel = new JPanel();
    despatchScroll = new JScrollPane();
    despatchTable = new JTable();
    despatchPanel = new JPanel();
    addGuideLabel = new JLabel();
    guideButton = new JButton();
    invoiceButton = new JButton();
    removeGuideButton = new JButton();
    guidesLabel = new JLabel();
    notesLabel = new JLabel();
    observationsScroll = new JScrollPane();
    observationsArea = new JTextArea();
    deleteButton = new JButton();
    searchButton = new JButton();
    modifyButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    annulButton = new JButton();
    previewButton = new JButton();
    printButton = new JButton();
    moreButton = new JButton();

  // The popup holds secondary actions. It opens from moreButton's mousePressed rather than through
  // an action event.
  showAddressItem.setText("Ver la dirección en el documento");
  showAddressItem.addActionListener(this);
  popupMenu.add(showAddressItem);

  fixNumberItem.setText("Corregir el número del documento");
  fixNumberItem.addActionListener(this);
  popupMenu.add(fixNumberItem);

  sendEmailClientItem.setText("Enviar por E-mail (cliente correo local)");
  sendEmailClientItem.addActionListener(this);
  popupMenu.add(sendEmailClientItem);

  sendEmailItem.setText("Enviar por E-mail (sin cliente correo)");
  sendEmailItem.addActionListener(this);
  popupMenu.add(sendEmailItem);
    otherRevisionItem.setText("Ver otra Revisión");
    otherRevisionItem.addActionListener(this);
    popupMenu.add(otherRevisionItem);
// DISPOSE_ON_CLOSE releases the dialog when the window is closed, with no confirmation about
// unsaved edits.
setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
setTitle("Consulta de Orden de Compra");
getContentPane().setLayout(new AbsoluteLayout());

    contentPanel.setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());
    numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    numberLabel.setText("Número");
    mainPanel.add(numberLabel, new AbsoluteConstraints(18, 9, -1, -1));
    numberField.setEditable(false);
    mainPanel.add(numberField, new AbsoluteConstraints(18, 27, 81, -1));

    supplierLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    supplierLabel.setText("Proveedor");
    mainPanel.add(supplierLabel, new AbsoluteConstraints(117, 9, -1, -1));

    supplierField.setEditable(false);
    mainPanel.add(supplierField, new AbsoluteConstraints(117, 27, 297, -1));

    issueDatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fecha de Emisión", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    issueDatePanel.setLayout(new AbsoluteLayout());

    issueDateLabel.setText("Emisión");
    issueDatePanel.add(issueDateLabel, new AbsoluteConstraints(27, 27, -1, -1));

    issueDateField.setEditable(false);
    issueDatePanel.add(issueDateField, new AbsoluteConstraints(108, 27, 90, -1));

    issueDateButton.setText("...");
  issueDateButton.addActionListener(this);
    issueDatePanel.add(issueDateButton, new AbsoluteConstraints(198, 27, -1, -1));

    mainPanel.add(issueDatePanel, new AbsoluteConstraints(18, 54, 279, 63));

    totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    totalsPanel.setLayout(new AbsoluteLayout());

  netLabel.setText("Neto");
    totalsPanel.add(netLabel, new AbsoluteConstraints(210, 50, -1, -1));

    vatLabel.setText("IVA");
    totalsPanel.add(vatLabel, new AbsoluteConstraints(210, 70, -1, -1));

    totalLabel.setText("Total");
    totalsPanel.add(totalLabel, new AbsoluteConstraints(210, 110, -1, -1));

  netField.setEditable(false);
    netField.setHorizontalAlignment(SwingConstants.RIGHT);
    totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 80, -1));

    vatField.setEditable(false);
    vatField.setHorizontalAlignment(SwingConstants.RIGHT);
    totalsPanel.add(vatField, new AbsoluteConstraints(270, 70, 80, -1));

    totalField.setEditable(false);
    totalField.setHorizontalAlignment(SwingConstants.RIGHT);
    totalsPanel.add(totalField, new AbsoluteConstraints(270, 110, 80, -1));

    exemptLabel.setText("Exento");
    totalsPanel.add(exemptLabel, new AbsoluteConstraints(210, 30, -1, -1));

  exemptField.setEditable(false);
  exemptField.setHorizontalAlignment(SwingConstants.RIGHT);
    totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 80, -1));
  extraTaxLabel.setText("+ IMP.");
  totalsPanel.add(extraTaxLabel, new AbsoluteConstraints(210, 90, -1, -1));
  extraTaxField.setEditable(false);
    extraTaxField.setHorizontalAlignment(SwingConstants.RIGHT);
  totalsPanel.add(extraTaxField, new AbsoluteConstraints(270, 90, 80, -1));

  globalDiscountLabel.setText("Dcto global");
    totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(30, 30, -1, -1));

  globalDiscountField.setEditable(false);
    globalDiscountField.setHorizontalAlignment(SwingConstants.RIGHT);
  totalsPanel.add(globalDiscountField, new AbsoluteConstraints(100, 30, 80, -1));

  globalChargeLabel.setText("Rcgo global");
    totalsPanel.add(globalChargeLabel, new AbsoluteConstraints(30, 50, -1, -1));

  globalChargeField.setEditable(false);
    globalChargeField.setHorizontalAlignment(SwingConstants.RIGHT);
  totalsPanel.add(globalChargeField, new AbsoluteConstraints(100, 50, 80, -1));

  currencyField.setEditable(false);
  totalsPanel.add(currencyField, new AbsoluteConstraints(99, 117, 81, -1));

  currencyLabel.setText("Moneda");
  totalsPanel.add(currencyLabel, new AbsoluteConstraints(36, 117, -1, -1));

    mainPanel.add(totalsPanel, new AbsoluteConstraints(324, 54, 387, 153));

    viewDataButton.setText("ver datos");
    viewDataButton.addActionListener(this);
    mainPanel.add(viewDataButton, new AbsoluteConstraints(414, 27, -1, -1));

    detailsPanel.setLayout(new java.awt.BorderLayout());


    // Empty placeholder. fillDetailsTable installs the real columns through UtilI.fillTable.
    detailsTable.setModel(new DefaultTableModel (
        new Object [][] {
        },
        new String []
        { }));
    // Double clicks on detail rows open the line editor through mouseClicked.
    detailsTable.addMouseListener(this);
    detailsScroll.setViewportView(detailsTable);

    detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

    innerTabs.addTab("Detalles", detailsPanel);

    notesPanel.setLayout(new java.awt.BorderLayout());

    notesArea.setFont(new java.awt.Font("Courier", 0, 12));
    notesScroll.setViewportView(notesArea);

    notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

    innerTabs.addTab("Notas", notesPanel);

    mainPanel.add(innerTabs, new AbsoluteConstraints(18, 216, 693, 207));

    codesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Códigos a mostrar"));
    codesPanel.setLayout(new AbsoluteLayout());

    mainCodeBox.setText("Principal");
  mainCodeBox.addItemListener(this);
    codesPanel.add(mainCodeBox, new AbsoluteConstraints(63, 18, -1, -1));

  supplierCodeBox.setText("de Proveedor");
  supplierCodeBox.addItemListener(this);
    codesPanel.add(supplierCodeBox, new AbsoluteConstraints(144, 18, -1, -1));

    mainPanel.add(codesPanel, new AbsoluteConstraints(18, 126, 279, 45));

    approvalPanel.setLayout(new AbsoluteLayout());

    approvalLabel.setText("Aprobación (sí/no, fecha, usuario)");
    approvalPanel.add(approvalLabel, new AbsoluteConstraints(9, 9, -1, -1));

    approvalField.setEditable(false);
    approvalField.setHorizontalAlignment(SwingConstants.LEFT);
    approvalPanel.add(approvalField, new AbsoluteConstraints(9, 27, 135, -1));

    approveButton.setText("Modif.");
    approveButton.addActionListener(this);
    approvalPanel.add(approveButton, new AbsoluteConstraints(144, 27, -1, -1));

    mainPanel.add(approvalPanel, new AbsoluteConstraints(504, 0, 225, 54));

    mainTabs.addTab("Datos Principales", mainPanel);

    // The null layout lets moreDataPanel keep the bounds set below, and initialize later centers
    // it inside this container.
    moreDataContainer.setLayout(null);

    moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    // The vertical BoxLayout stacks one sub-panel per field, in the order they are added below.
    moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

    attentionPanel.setLayout(new AbsoluteLayout());

    attentionLabel.setText("Atención");
    attentionPanel.add(attentionLabel, new AbsoluteConstraints(18, 9, -1, -1));
    attentionPanel.add(attentionField, new AbsoluteConstraints(153, 9, 315, -1));

    moreDataPanel.add(attentionPanel);

    contactEmailPanel.setLayout(new AbsoluteLayout());

    contactEmailLabel.setText("E-mail Contacto");
    contactEmailPanel.add(contactEmailLabel, new AbsoluteConstraints(36, 6, -1, -1));
    contactEmailPanel.add(contactEmailField, new AbsoluteConstraints(153, 6, 315, -1));

    moreDataPanel.add(contactEmailPanel);

    contactPhonePanel.setLayout(new AbsoluteLayout());

    contactPhoneLabel.setText("Fono Contacto");
    contactPhonePanel.add(contactPhoneLabel, new AbsoluteConstraints(36, 6, -1, -1));
    contactPhonePanel.add(contactPhoneField, new AbsoluteConstraints(153, 6, 315, -1));

    moreDataPanel.add(contactPhonePanel);

    warehousePanel.setLayout(new AbsoluteLayout());

    warehouseLabel.setText("Bodega");
    warehousePanel.add(warehouseLabel, new AbsoluteConstraints(18, 9, -1, -1));

    warehouseField.setEditable(false);
    warehousePanel.add(warehouseField, new AbsoluteConstraints(153, 9, 270, -1));

    warehouseButton.setText("...");
  warehouseButton.addActionListener(this);
    warehousePanel.add(warehouseButton, new AbsoluteConstraints(423, 9, -1, -1));

    clearWarehouseButton.setText("x");
  clearWarehouseButton.addActionListener(this);
    warehousePanel.add(clearWarehouseButton, new AbsoluteConstraints(477, 9, -1, -1));

    moreDataPanel.add(warehousePanel);

    costCenterPanel.setLayout(new AbsoluteLayout());

    costCenterLabel.setText("Centro de Costo");
    costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));

    costCenterField.setEditable(false);
    costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 270, -1));

    costCenterButton.setText("...");
  costCenterButton.addActionListener(this);
    costCenterPanel.add(costCenterButton, new AbsoluteConstraints(423, 9, -1, -1));

    moreDataPanel.add(costCenterPanel);

    deliveryTermsPanel.setLayout(new AbsoluteLayout());

    deliveryTermsLabel.setText("Cond. de Entrega");
    deliveryTermsPanel.add(deliveryTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));
    deliveryTermsPanel.add(deliveryTermsField, new AbsoluteConstraints(153, 9, 315, -1));

    moreDataPanel.add(deliveryTermsPanel);

    paymentPanel.setLayout(new AbsoluteLayout());

    paymentTermsLabel.setText("Cond. de Pago");
    paymentPanel.add(paymentTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));
    paymentPanel.add(paymentField, new AbsoluteConstraints(153, 9, 315, -1));

    moreDataPanel.add(paymentPanel);

    quotationPanel.setLayout(new AbsoluteLayout());

    quotationLabel.setText("Cotización");
    quotationPanel.add(quotationLabel, new AbsoluteConstraints(18, 9, -1, -1));
    quotationPanel.add(quotationField, new AbsoluteConstraints(153, 9, 110, -1));

    moreDataPanel.add(quotationPanel);

    departmentPanel.setLayout(new AbsoluteLayout());

    departmentLabel.setText("Departamento");
    departmentPanel.add(departmentLabel, new AbsoluteConstraints(18, 9, -1, -1));
    departmentPanel.add(departmentField, new AbsoluteConstraints(153, 9, 315, -1));

    moreDataPanel.add(departmentPanel);

    deliveryDatePanel.setLayout(new AbsoluteLayout());

    deliveryDateLabel.setText("Fecha de Entrega");
    deliveryDatePanel.add(deliveryDateLabel, new AbsoluteConstraints(18, 9, -1, -1));

    deliveryDateField.setEditable(false);
    deliveryDatePanel.add(deliveryDateField, new AbsoluteConstraints(153, 9, 108, -1));

    deliveryDateButton.setText("...");
  deliveryDateButton.addActionListener(this);
    deliveryDatePanel.add(deliveryDateButton, new AbsoluteConstraints(261, 9, -1, -1));

    clearDeliveryButton.setText("x");
  clearDeliveryButton.addActionListener(this);
    deliveryDatePanel.add(clearDeliveryButton, new AbsoluteConstraints(315, 9, -1, -1));

    immediateBox.setText("INMEDIATA");
    // The empty border and zero margin keep the checkbox aligned with the neighbouring text fields
    // in the fixed layout.
    immediateBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    immediateBox.setMargin(new Insets(0, 0, 0, 0));
  immediateBox.addItemListener(this);
    deliveryDatePanel.add(immediateBox, new AbsoluteConstraints(369, 11, -1, -1));

    moreDataPanel.add(deliveryDatePanel);

    deliveryPlacePanel.setLayout(new AbsoluteLayout());

    deliveryPlaceLabel.setText("Lugar de Entrega");
    deliveryPlacePanel.add(deliveryPlaceLabel, new AbsoluteConstraints(18, 9, -1, -1));
    deliveryPlacePanel.add(deliveryPlaceField, new AbsoluteConstraints(153, 9, 315, -1));

    moreDataPanel.add(deliveryPlacePanel);

    requesterPanel.setLayout(new AbsoluteLayout());

    requesterLabel.setText("Solicitante");
    requesterPanel.add(requesterLabel, new AbsoluteConstraints(18, 9, -1, -1));

    requesterField.setEditable(false);
    requesterPanel.add(requesterField, new AbsoluteConstraints(153, 9, 270, -1));

    requesterButton.setText("...");
    requesterButton.addActionListener(this);
    requesterPanel.add(requesterButton, new AbsoluteConstraints(423, 9, -1, -1));

    clearRequesterButton.setText("x");
    clearRequesterButton.addActionListener(this);
    requesterPanel.add(clearRequesterButton, new AbsoluteConstraints(477, 9, -1, -1));

    moreDataPanel.add(requesterPanel);

    moreDataContainer.add(moreDataPanel);
    moreDataPanel.setBounds(108, 30, 528, 387);

    mainTabs.addTab("Más Datos", moreDataContainer);

    guidesPanel.setLayout(new AbsoluteLayout());

    // Four-by-four placeholder, replaced by the three-column model from fillDespatchTable as soon
    // as an order is shown.
    despatchTable.setModel(new DefaultTableModel(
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
    // Double clicks on despatch rows open the linked document through mouseClicked.
    despatchTable.addMouseListener(this);
    despatchScroll.setViewportView(despatchTable);

    guidesPanel.add(despatchScroll, new AbsoluteConstraints(225, 81, 261, 117));

    despatchPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 1));

    addGuideLabel.setText("AGREGAR:");
    despatchPanel.add(addGuideLabel);

    guideButton.setText("Guía");
    guideButton.addActionListener(this);
    despatchPanel.add(guideButton);

    invoiceButton.setText("Factura");
    invoiceButton.addActionListener(this);
    despatchPanel.add(invoiceButton);

    removeGuideButton.setText("Quitar");
    removeGuideButton.addActionListener(this);
    despatchPanel.add(removeGuideButton);

    guidesPanel.add(despatchPanel, new AbsoluteConstraints(225, 198, 351, 27));

    guidesLabel.setText("Guías y Facturas asociadas :");
    guidesPanel.add(guidesLabel, new AbsoluteConstraints(225, 63, -1, -1));

    notesLabel.setText("Observaciones :");
    guidesPanel.add(notesLabel, new AbsoluteConstraints(72, 252, -1, -1));

    observationsArea.setColumns(20);
    observationsArea.setRows(5);
    observationsScroll.setViewportView(observationsArea);

    guidesPanel.add(observationsScroll, new AbsoluteConstraints(72, 270, 585, 108));

    mainTabs.addTab("Despacho y Facturación por Proveedor", guidesPanel);

    contentPanel.add(mainTabs, new AbsoluteConstraints(5, 5, 740, 470));

    deleteButton.setText("Eliminar");
    deleteButton.addActionListener(this);
    contentPanel.add(deleteButton, new AbsoluteConstraints(100, 480, -1, -1));

    searchButton.setText("Buscar");
    searchButton.addActionListener(this);
    contentPanel.add(searchButton, new AbsoluteConstraints(20, 480, -1, -1));

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    contentPanel.add(modifyButton, new AbsoluteConstraints(260, 480, -1, -1));

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    contentPanel.add(saveButton, new AbsoluteConstraints(350, 480, -1, -1));

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    contentPanel.add(cancelButton, new AbsoluteConstraints(440, 480, -1, -1));



    annulButton.setText("Anular");
    annulButton.addActionListener(this);
    contentPanel.add(annulButton, new AbsoluteConstraints(180, 480, -1, -1));

    previewButton.setText("Preview");
    previewButton.addActionListener(this);
    contentPanel.add(previewButton, new AbsoluteConstraints(530, 480, -1, -1));

    printButton.setText("Imprimir");
  printButton.addActionListener(this);
    contentPanel.add(printButton, new AbsoluteConstraints(610, 480, -1, -1));

    moreButton.setText("...");
  // A mouse listener is used instead of an action listener so the popup can open at the press
  // coordinates.
  moreButton.addMouseListener(this);
    contentPanel.add(moreButton, new AbsoluteConstraints(690, 480, -1, -1));

    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 510));

    // pack sizes the dialog from the absolute constraints, mainly the 750 by 510 content panel.
    pack();
  }

  /**
   * Matches the event source by identity against each widget. The chain of else branches means
   * exactly one handler runs per event, and sources that match nothing are ignored.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {

    if ( event.getSource() == issueDateButton) 
      chooseIssueDate(event);
    else
    if ( event.getSource() == viewDataButton) 
      viewData(event);
    else
    if ( event.getSource() == approveButton) 
      toggleApproval(event);
    else
      if ( event.getSource() == warehouseButton) 
      chooseWarehouse(event);
    else
      if ( event.getSource() == clearWarehouseButton) 
      clearWarehouse(event);
    else
      if ( event.getSource() == costCenterButton) 
      chooseCostCenter(event);
    else
      if ( event.getSource() == deliveryDateButton) 
      chooseDelivery(event);
    else
      if ( event.getSource() == clearDeliveryButton) 
      clearDelivery(event);
    else
      if ( event.getSource() == requesterButton) 
      chooseRequester(event);
    else
      if ( event.getSource() == clearRequesterButton) 
      clearRequester(event);
      else
      if ( event.getSource() == guideButton) 
      addGuide(event);
      else
      if ( event.getSource() == invoiceButton) 
      addInvoice(event);
      else
      if ( event.getSource() == removeGuideButton) 
      removeDespatch(event);
      else
      if ( event.getSource() == deleteButton) 
      deleteOrder(event);
      else
      if ( event.getSource() == searchButton) 
      openOrderByNumber(event);
      else
      if ( event.getSource() == modifyButton) 
      enterModify(event);
      else


      if ( event.getSource() == saveButton) 
      saveOrder(event);
      else
      if ( event.getSource() == cancelButton) 
      reloadOrder(event);
      else

    
      if ( event.getSource() == annulButton) 
      annul(event);
      else
      if ( event.getSource() == previewButton) 
      previewPdf(event);
      else     
      if ( event.getSource() == printButton) 
      printOrder(event);
      else
  if ( event.getSource() == showAddressItem)
      showChanges(event);
      else
  if ( event.getSource() == fixNumberItem)
      changeNumber(event);
      else
  if ( event.getSource() == sendEmailClientItem)
      sendEmail(event);
      else  
  if ( event.getSource() == sendEmailItem)
      sendEmailPlain(event);
      else 
  if ( event.getSource() == otherRevisionItem)
      reviseOrder(event);




  }

  /**
   * Item events from the three checkboxes. The code boxes and the immediate-delivery box each
   * guard themselves against changes made outside editing.
   */
  @Override
  public void itemStateChanged(ItemEvent event){

    if ( event.getSource() == mainCodeBox)
        mainCodeChanged(event);
    else 
    if ( event.getSource() == supplierCodeBox)
        supplierCodeChanged(event);
  else
    if ( event.getSource() == immediateBox)
        immediateDeliveryChanged(event);
  }

    /**
     * Clicks on either table are handled here. Each handler ignores anything but a double click.
     */
    @Override
  public void mouseClicked(MouseEvent event){
    if ( event.getSource() == detailsTable)
        editSelectedDetail(event);
    else
    if ( event.getSource() == despatchTable)
        openDespatchItem(event);
  }

  @Override
  public void mouseEntered(MouseEvent event){
    
  }

  @Override
  public void mouseExited(MouseEvent event){
    
  }

  /**
   * Press rather than click, so the popup appears as soon as the button goes down.
   */
  @Override
  public void mousePressed(MouseEvent event){
    if ( event.getSource() == moreButton){
      showPopup(event);
    }
  }

  @Override
  public void mouseReleased(MouseEvent event){
    
  }  




  /**
   * Clearing the warehouse resets the id to 0, the value updateControls checks when deciding
   * whether the clear button stays enabled.
   */
  private void clearWarehouse(ActionEvent event){
    order.bodegaId=0;
    order.warehouseName="";
    order.warehouseCode="";
    warehouseField.setText("");
    updateControls();
  }

  /**
   * The selection dialog is modal, so getResult is read only after the user has closed it. A null
   * result means nothing was chosen, and the order is left unchanged.
   */
  private void chooseWarehouse(ActionEvent event){

    WarehouseSelectDialog msd = new WarehouseSelectDialog(this, true);

    if(msd.getResult() == null)return;

    Warehouse warehouse = (Warehouse) msd.getResult();

    warehouseField.setText( warehouse.name );
    order.bodegaId=warehouse.id;
    order.warehouseName=warehouse.name;
    order.warehouseCode=warehouse.code;

    updateControls();
  }

// if the immediate delivery is selected, no need for delivery date
  private void immediateDeliveryChanged(ItemEvent event){
    // resetView raises suppressEvents while it unticks the box, so a reset never clears a delivery
    // date held by the order.
    if(suppressEvents)return;
    // Unticking the box does not restore a date. A new one must be chosen with chooseDelivery.
    if(immediateBox.isSelected()){
      order.deliveryDate=null;
      deliveryDateField.setText("");
    }
    updateControls();
  }

// the print format decides which printer writes the PDF
  private void sendEmail(ActionEvent event){

    // If the format call fails, the method stops before any PDF is written.
    int deviceType=1;
    try{
      deviceType=AppContext.CatalogService.getPrintFormat(AppContext.Session);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }

    if (deviceType==1){
      PurchaseOrderPrinter op = new PurchaseOrderPrinter(this, null);
      op.loadOrder(order);

      try{

        // The file goes to the temp directory and is named after the order number, so sending the
        // same order twice overwrites the earlier file.
        op.exportPdf(Util.getTempDir() + File.separator + "orden_compra_" + order.number + ".pdf");

      }catch(Exception e){
        UtilI.showError(this,e);
        return;
      }
    }else{
      PurchaseOrderPrinter dnd = new PurchaseOrderPrinter(this, null);
      dnd.loadOrder(order);

      try{

        dnd.exportPdf(Util.getTempDir() + File.separator + "orden_compra_" + order.number + ".pdf");

      }catch(Exception e){
        UtilI.showError(this,e);
        return;
      }
    }

    // Rebuilds the same temp path as an absolute path for the viewer.
    String path=new File(Util.getTempDir() + File.separator + "orden_compra_" + order.number + ".pdf").getAbsolutePath();

    // Swapping separators for '>' lets a doubled separator be collapsed and then restored. For
    // example "/tmp//orden_compra_7.pdf" becomes "/tmp/orden_compra_7.pdf".
    path=path.replace(File.separatorChar, '>');
    path=path.replace(">>", ">");
    path=path.replace('>', File.separatorChar);

    // Quoted so that a path with spaces reaches the viewer as one argument.
    new PdfViewer(this,false,"\"" + path + "\"");

    //direccion,asunto,mensaje
    UtilI.composeEmail(order.contact.email, "Orden de Compra, N°" + order.number, "");

    updateControls();
  }

  /**
   * Opens a modal dialog on the current order. Nothing on this screen is refreshed afterwards.
   */
  private void showChanges(ActionEvent event){
    new AddressDialog(this, true, order);
  }

  private void clearDelivery(ActionEvent event){
    order.deliveryDate = null;
    deliveryDateField.setText("");
    updateControls();
  }

  private void chooseDelivery(ActionEvent event){
    // The picker opens at the issue date. A null result means cancel.
    VObtFecha dpd = new VObtFecha(this,true,order.issueDate);
    if ( dpd.get() == null) return;
    order.deliveryDate = dpd.get();
    deliveryDateField.setText( "" + order.deliveryDate );
    // A concrete delivery date and immediate delivery exclude each other, so choosing a date
    // unticks the box and clears the flag.
    order.immediateDelivery = 0;
    immediateBox.setSelected( false );
    updateControls();
  }

  private void viewData(ActionEvent event){

    // Non-modal, so the supplier data can stay open beside the order.
    new SupplierDialog(this, false, order.supplierId ,false);
  }

  /**
   * Renumbers the stored order on the server first. The local number and field change only after
   * that call succeeds, so a failure leaves the screen showing the old number.
   */
  private void changeNumber(ActionEvent event){

    String newDocNumberString = JOptionPane.showInputDialog(this, "Nuevo número para la orden de compra:");
    if (newDocNumberString==null)return;

    // Rejects non-numeric input before parseInt would throw.
    if (!Validador.esInt(newDocNumberString, 0)){
      UtilI.showWarning(this, "Ingrese un _número_ para la orden de compra");
      return;
    }
    int purchaseOrderNumber = Integer.parseInt(newDocNumberString);

    if (!UtilI.confirm(this, "Está seguro de modificar el número de la orden de compra a " + purchaseOrderNumber + "?"))
      return;

    try{
      // The server call takes the current number and docType to find the document and the new
      // number to assign.
      AppContext.CatalogService.changePurchaseOrderNumber(AppContext.Session, order.number, order.docType, purchaseOrderNumber);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }

    order.number=purchaseOrderNumber;
    numberField.setText( order.getNumberText() );

  }

  private void showPopup(MouseEvent event){
    popupMenu.show(event.getComponent(),event.getX(),event.getY());
  }

  /**
   * Sets the order's cost center from a modal picker. There is no updateControls call, because no
   * control's enabling depends on the cost center.
   */
  private void chooseCostCenter(ActionEvent event){

    CostCenterDialog2 ccd = new CostCenterDialog2(this, true);

    if(ccd.getResult() == null)return;

    CostCenter costCenter = (CostCenter) ccd.getResult();

    // The id must be set before refreshCostCenterText, which reads the ids back from the order.
    order.costCenterId = costCenter.id;
    refreshCostCenterText();

    // Code and description are blanked first and filled only when the chosen center has usesBudget
    // equal to 1.
    order.costCenterCode = "";
    order.costCenterDescription = "";

    if (costCenter.usesBudget == 1){
      order.costCenterCode = costCenter.code;
      order.costCenterDescription = costCenter.description;
    }
  }

/**
 * Builds the cost-center label from every id the order reports, joined with "; ". Each entry shows
 * code and name, or only the name when the code is empty. For ids whose codes are "A1" and "B2",
 * the label reads "A1 name1; B2 name2". A lookup failure stops the method early and leaves the
 * field's old text.
 */
private void refreshCostCenterText(){
    Vector vec = order.getCostCenterIds();
    String labeltext = "";

    for (int i=0; i<vec.size(); i++){
      int ID = ((Integer)vec.get(i)).intValue();
      String nroCajon, nombreCajon;
      try{
        nroCajon = AppContext.DataAccess.getCostCenterCode(AppContext.Session, ID);
        nombreCajon = AppContext.DataAccess.getCostCenterName(AppContext.Session, ID);
      }catch(Exception e){
        UtilI.showError(this, e);
        return;
      }

      if (i>0) labeltext += "; ";
      if (nroCajon.length()>0)
        labeltext +=  nroCajon + " " + nombreCajon;
      else
        labeltext +=  nombreCajon;
    }

    costCenterField.setText(labeltext);
  }

  /**
   * Opens a modal print preview of the current order. A failure to read the print format cancels
   * the preview.
   */
  private void previewPdf(ActionEvent event){

    int deviceType=1;
    try{
      deviceType=AppContext.CatalogService.getPrintFormat(AppContext.Session);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }

    if (deviceType==1){
      PurchaseOrderPrinter op = new PurchaseOrderPrinter(this, null);
      op.loadOrder(order);
      op.showPreview(true);
    }else{
      PurchaseOrderPrinter dnd = new PurchaseOrderPrinter(this, null);
      dnd.loadOrder(order);
      dnd.showPreview(true);
    }
  }

  /**
   * Checks payments before voiding. A payment shared with other documents blocks the void, and the
   * order's own payments only add a warning that they will be deleted too.
   */
  private void annul(ActionEvent event){

    int paymentStatus;
    try{
      paymentStatus=AppContext.CatalogService.getPaymentStatus(AppContext.Session, order.documentId);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }

    if (paymentStatus==PaymentStatus.SHARED_PAYMENT){
      UtilI.showError(this,
        "No se puede anular la orden de compra porque registra un PAGO que también abarca otros documentos.");
      return;
    }

    if (paymentStatus==PaymentStatus.HAS_PAYMENTS){
      if (!UtilI.confirm(this,
          "Está seguro de ANULAR esta orden de compra?\n\nLa orden de compra registra PAGOS y éstos también se eliminarán."))
        return;
    }else
    if (!UtilI.confirm(this, "Está seguro de ANULAR esta orden de compra?"))
      return;

    try{
      // Voiding happens on the server. The order is then refetched so the screen shows the voided
      // state and updateControls sees voided set to 1.
      AppContext.CatalogService.voidPurchaseOrder(AppContext.Session, order.number, order.docType);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }

    // If the refetch fails, the dialog drops to state 1 so no action runs on data that may be
    // stale.
    if (!loadOrder(order.number, order.docType)){
      UtilI.showError(this, "La orden se anuló, pero no se pudo volver a recuperar.");
      state=1;
      updateControls();
      return;
    }
    state=2;
    updateControls();
  }

/**
 * Opens the editor for a double-clicked line. Product lines, with lineType 0, use
 * ProductLineDialog; every other type uses the charge dialog. The current state is passed in so
 * the editors know whether editing is allowed.
 */
private void editSelectedDetail(MouseEvent event){
  if ( event.getClickCount() != 2 )return;
  int index = detailsTable.getSelectedRow();
  if (index == -1)return;


  DocumentLine documentToStand=null;

  // The table row index is used directly as the index into order.lines.
  DocumentLine documentLine = (DocumentLine)order.lines.get(index);

    if (documentLine.lineType==0){
        ProductLineDialog eld = new ProductLineDialog(this, true, documentLine, order, state);
    if ( eld.getResult() == null) return;
    documentToStand  =  (DocumentLine)eld.getResult();
    }else{
      DocumentChargeDialog ecd = new DocumentChargeDialog(this, true, documentLine, state);
      if (ecd.getResult() == null) return;
      documentToStand = ecd.getResult();
    }
  
  // In state 2 the edited line is thrown away. Otherwise it replaces the original at the same
  // index, and showTotals recomputes the display, including this table.
  if(state != 2){
    order.setLine(documentToStand, index);
    showTotals();
  }
  updateControls();
}

// fills the details table
private void fillDetailsTable(){
  // Builds one row for each detail line. Items are numbered, with quantity and unit price.
  // Discount and charge lines show a label, a sign and an optional percentage instead.
  Vector vec = order.getDetailLines();

  String[] titulos={" ","Cantidad","Cod","Ítem","Precio Unit.","% desc","Total"};
  Object[][] table = new Object[vec.size()][7];
  // Non-item lines decrement the counter and the loop end increments it, so their net effect is
  // zero. For item, discount, item the labels are "1.-", then none, then "2.-".
  int itemNumber=1;

  for (int i=0; i<vec.size(); i++){
    DocumentLine documentToStand=(DocumentLine)vec.get(i);
    if ( (Product2.isItem(documentToStand.lineType)) ){
      table[i][0] = itemNumber + ".-";
      table[i][1] = documentToStand.quantity;
      table[i][4] = Util.formatPrice(documentToStand.unitPrice, order.currency, Informe.N_DEC_MIN_VISTOS_PREC);
      table[i][6] = Util.getSValorTotalPantalla(documentToStand.total, order.currency);
    }else
    {
      table[i][1] = "";
      table[i][4] = "";

      if (documentToStand.lineType==2)
      {
        table[i][0] = "Descuento (neto)";
        if (documentToStand.taxType.exempt==1)
          table[i][0] = "Descuento (exento)";
        // Discounts are shown with a leading minus. Their percentage, if not zero, is shown as a
        // negative with no decimals.
        table[i][6] = "-" + Util.getSValorTotalPantalla(documentToStand.total, order.currency);
        if (documentToStand.percent.compareTo(new BigDecimal("0"))!=0)
          table[i][4] = "-" + Util.getCifraConPuntos(documentToStand.percent, 0) + "%";
      }
      else
      if (documentToStand.lineType==1)
      {
        table[i][0] = "Recargo (neto)";
        if (documentToStand.taxType.exempt==1)
          table[i][0] = "Recargo (exento)";
        table[i][6] = Util.getSValorTotalPantalla(documentToStand.total, order.currency);
        if (documentToStand.percent.compareTo(new BigDecimal("0"))!=0)
          table[i][4] = Util.getCifraConPuntos(documentToStand.percent, 0) + "%";
      }

      // charges and discounts do not take an item number
      itemNumber--;
    }

// let's see if names are different
    String itemCode="",itemName="";
    // The current catalog code and name are fetched per line to spot lines whose text differs from
    // the product. An error here aborts the whole fill and leaves the table as it was.
    try{
      itemCode = AppContext.CatalogService.getProductCode(AppContext.Session, documentToStand.productId);
      itemName = AppContext.CatalogService.getProductName(AppContext.Session, documentToStand.productId);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }


    table[i][2] = documentToStand.code;
    table[i][3] = documentToStand.description;

    // A "(*)" prefix marks a code or description on the document that no longer matches the
    // catalog.
    if (!(itemCode.equals(documentToStand.code)))
      table[i][2] = "(*)" + documentToStand.code;

    if (!(itemName.equals(documentToStand.description)))
      table[i][3] = "(*)" + documentToStand.description;

    table[i][5] = "";
    // A zero discount leaves the column blank rather than showing "0%".
    if (documentToStand.discountPercent.compareTo(new BigDecimal("0"))!=0)
      table[i][5] = Util.getCifraConPuntos(documentToStand.discountPercent, 0) + "%";

    itemNumber++;
  }// for

  Informe prd = new Informe(titulos);
  // Columns 1 and 4 get the quantity and price types before the data is set, and formatearCifras
  // then formats the numeric columns 1, 4, 5 and 6.
  prd.setTipoCol(1, Informe.COL_CANT);
  prd.setTipoCol(4, Informe.COL_PREC);
  prd.setDatos(table);
  prd.formatearCifras(new int[]{1,4,5,6});
  // The seven widths add up to 100.
  int[] colw = {7,11,13,39,11,8,11};

  UtilI.fillTable(detailsTable, colw, prd);
}

  /**
   * Fetches an order and shows it. It returns false, with an error already shown, when the fetch
   * fails, the order does not exist or the user may not see it. In all three cases the previously
   * shown order stays in place.
   */
  private boolean loadOrder(final long purchaseOrderNumber, final int docType){

    PurchaseOrder purchaseOrder=null;
    try{purchaseOrder = AppContext.CatalogService.getPurchaseOrder(AppContext.Session, purchaseOrderNumber, docType);}
    catch(Exception e)
    {
      UtilI.showError(this, e);
      return false;
    }
  
    if (purchaseOrder==null){
      UtilI.showError(this, "NO EXISTE orden de compra número " +
        purchaseOrderNumber);
      return false;
    }

    // The check runs after the fetch because it depends on the order's issue date. Access needs
    // 1150 or 1155, or else 1151 or 1152 together with an issue date in the current month.
    if(
    !Permiso.ok(1150)&&!
      Permiso.ok(1155)&&!
        ((Permiso.ok(1151) || Permiso.ok(1152)) &&
         UtilFechas.esMesActual(purchaseOrder.issueDate))){
        UtilI.showError(this, "No tiene permiso para consultar esta orden de compra");
        return false;
    }   

    // The field is replaced only once every check has passed.
    order = purchaseOrder;
    
    showOrder();
    return true;
  }



  /**
   * Same flow as loadOrder, except a specific revision is fetched. The result has revision below
   * lastRevision unless the last revision is requested, and updateControls makes such a snapshot
   * read-only.
   */
  private boolean loadRevision(final long purchaseOrderNumber, final int docType, int revision){

    PurchaseOrder purchaseOrder=null;
    try{purchaseOrder = AppContext.CatalogService.getPurchaseOrderRevision(AppContext.Session, purchaseOrderNumber, docType, revision);}
    catch(Exception e)
    {
      UtilI.showError(this, e);
      return false;
    }

    if (purchaseOrder==null){
      UtilI.showError(this, "NO EXISTE orden de compra número " + purchaseOrderNumber + ", revisión " + revision);
      return false;
    }

      if(
    !Permiso.ok(1150)&&!
      Permiso.ok(1155)&&!
        ((Permiso.ok(1151) || Permiso.ok(1152)) &&
         UtilFechas.esMesActual(purchaseOrder.issueDate))){
        UtilI.showError(this, "No tiene permiso para consultar la revisión");
        return false;
    }

    order = purchaseOrder;

    showOrder();
    return true;
  }



  /**
   * Clears every field and then refills both tables from the current order. After deleteOrder
   * assigns a fresh order, this empties the tables too.
   */
  private void resetView(){
    // The flag keeps immediateDeliveryChanged from touching the order while the box is unticked
    // here.
    suppressEvents=true;
    immediateBox.setSelected(false);
    suppressEvents=false;

    UtilI.clearFields(this, true);

    fillDetailsTable();
    fillDespatchTable();

  }

  /**
   * Puts the current order on screen. An order with number 0 is a new or deleted placeholder, so
   * the view stays empty. A voided order shows only its number, issue date and a banner in the
   * supplier field.
   */
  private void showOrder(){
    resetView();

    if (order.number==0)return;

    numberField.setText( order.getNumberText() );

    issueDateField.setText("" + order.issueDate);

    if(order.voided==1){
      supplierField.setText("***  N U L A  ***");
      return;
    }

    // Approval text is shown before the supplier lookup, so it appears even if that lookup fails
    // and the method returns early.
    showApproval();

    String creditNotesString;
    try{
      String supplierName = AppContext.CatalogService.getSupplierName(AppContext.Session, order.supplierId);
      supplierField.setText(supplierName);
      creditNotesString = "";
    }catch(Exception e){
      UtilI.showError(this,e);
      return;
    }

    for (int i=0; i<order.creditNotes.size(); i++){
      CreditNote creditNote = (CreditNote)order.creditNotes.get(i);
      creditNotesString += creditNote.number + ", ";
    }

    if (order.creditNotes.size()!=0)
      creditNotesString.substring(0, creditNotesString.length() - 2);


    showTotals();

    mainCodeBox.setSelected( order.showMainCode==1 );

    supplierCodeBox.setSelected( order.showSupplierCode==1 );

    notesArea.setText(Util.toDisplayText(order.notes));


    // One try covers both lookups, so a failure on the cost center also skips the requester name
    // and every field set below.
    try
    {
      String costCenterName = AppContext.DataAccess.getCostCenterName(AppContext.Session, order.costCenterId);
      costCenterField.setText( costCenterName );


    // Requester ids of 1 or less mean no requester, and the field is left blank.
    if (order.requesterId>1){
      String requesterString = AppContext.DataAccess.getEmployeeName(AppContext.Session, order.requesterId);
      requesterField.setText(requesterString);
    }
    }
    catch(Exception e){
      UtilI.showError(this, e);
      return;
    }

    if (order.deliveryDate != null)
      deliveryDateField.setText("" + order.deliveryDate);
    immediateBox.setSelected(order.immediateDelivery==1);

    attentionField.setText(order.contact.attention);
    contactEmailField.setText( order.contact.email);
    contactPhoneField.setText( order.contact.phone);
    warehouseField.setText(order.warehouseName);
    deliveryTermsField.setText(order.deliveryTerms);
    paymentField.setText(order.paymentTerms);
       quotationField.setText(order.quotation);
    departmentField.setText(order.contact.department);
    deliveryPlaceField.setText(order.deliveryPlace);

    observationsArea.setText(Util.toDisplayText(order.observations));
  }

  /**
   * Shows each total in the order's currency and then rebuilds the details table. The edit paths
   * rely on this call to refresh the lines as well.
   */
  private void showTotals(){
    globalDiscountField.setText(Util.getSValorTotalPantalla(order.totals.globalDiscount, order.currency));
      globalChargeField.setText (Util.getSValorTotalPantalla(order.totals.globalCharge, order.currency));
           exemptField.setText  (Util.getSValorTotalPantalla(order.totals.exempt, order.currency));
              netField.setText  (Util.getSValorTotalPantalla(order.totals.net, order.currency));
              vatField.setText  (Util.getSValorTotalPantalla(order.totals.vat, order.currency));
         extraTaxField.setText  (Util.getSValorTotalPantalla(order.totals.additionalTaxes, order.currency));
            totalField.setText  (Util.getSValorTotalPantalla(order.totals.total, order.currency));
           currencyField.setText(Util.currencyName(order.currency));
    fillDetailsTable();
  }


  /**
   * Deletes on the server after confirmation. Locally the order is replaced with an empty one, and
   * showOrder with number 0 clears the screen before the dialog returns to state 1.
   */
  private void deleteOrder(ActionEvent event){

    if ( !UtilI.confirm(this, "Está seguro de ELIMINAR esta orden de compra?") )
      return;

    try{
      AppContext.CatalogService.deletePurchaseOrder(AppContext.Session, order.number, order.docType);
    }catch(Exception e){
      UtilI.showError(this,e);
      return;
    }

    order = new PurchaseOrder();
    showOrder();
    state=1;
    updateControls();
  }


  /**
   * Changes only the local issue date. Nothing is stored until saveOrder, and issueDateButton is
   * enabled only in state 4.
   */
  private void chooseIssueDate(ActionEvent event){
  VObtFecha datePickerDialog = new VObtFecha(this,true,order.issueDate);

  if(datePickerDialog.get() == null)
    return;

  order.issueDate = datePickerDialog.get();

  issueDateField.setText( "" + order.issueDate );

}

  /**
   * Copies the editable fields into the order and sends it to the server. On a failed save the
   * dialog stays in state 4 with the edits kept, so the user can fix them and try again.
   */
  private void saveOrder(ActionEvent event){
  // Pending edits are committed before any field is read, so the last value typed is not lost.
  UtilI.commitEdits(this);

  // Saving an order with no detail lines is refused before anything is copied.
  if (order.getDetailLines().size()==0){
    UtilI.showError(this, "Debe agregar algún Detalle.");
    return;
  }
  
  order.notes= Util.formatear(notesArea.getText());


 
  order.contact.attention = attentionField.getText();
  order.contact.email = contactEmailField.getText();
  order.contact.phone = contactPhoneField.getText();


  order.deliveryTerms = deliveryTermsField.getText();
  order.paymentTerms = paymentField.getText();
  order.quotation = quotationField.getText();
  order.contact.department = departmentField.getText();

  order.deliveryPlace = deliveryPlaceField.getText();

  order.immediateDelivery=0;
  if (immediateBox.isSelected())
    order.immediateDelivery=1;

  // Both code flags are reset and then set from the boxes, so the saved value follows the boxes
  // even if an item event was missed.
  order.showSupplierCode=order.showMainCode=0;

    if(mainCodeBox.isSelected())
  order.showMainCode=1;
  if(supplierCodeBox.isSelected())
    order.showSupplierCode=1;


  try{
    AppContext.CatalogService.savePurchaseOrder(AppContext.Session, order);
  }catch(Exception e){
    UtilI.showError(this,e);
    return;
  }

  state=2;
  updateControls();
}


  /**
   * Cancels an edit by refetching the stored order, which throws away every local change, and
   * returns to read mode.
   */
  private void reloadOrder(ActionEvent event){
    loadOrder(order.number, order.docType);
    state=2;
    updateControls();
  }


  /**
   * Only switches the mode. The fields become editable through updateControls, and nothing is
   * copied until saveOrder.
   */
  private void enterModify(ActionEvent event){
    state=4;
    updateControls();
  }

  /**
   * Sends the current order to the printer in the format read from the catalog service. If that
   * read fails, nothing is printed.
   */
  private void printOrder(ActionEvent event){

    int deviceType=1;
    try{
      deviceType=AppContext.CatalogService.getPrintFormat(AppContext.Session);
  }catch(Exception e)
  {
      UtilI.showError(this, e);
    return;
  }

    if (deviceType==1){

      PurchaseOrderPrinter op = new PurchaseOrderPrinter(this, null);
      op.loadOrder(order);
      op.printOrder();
    }else{
      PurchaseOrderPrinter dnd = new PurchaseOrderPrinter(this, null);
    dnd.loadOrder(order);
      dnd.printOrder();
    }
  }

  /**
   * Prompts for a number and loads that order, always as DocumentTypes.PURCHASE_ORDER. Cancel or
   * bad input leaves the current order and state untouched.
   */
  private void openOrderByNumber(ActionEvent event){
    // In the evaluation build this lookup is blocked before any prompt appears.
    if(UtilI.versionEvaluacion){
      UtilI.showWarning(this, "En versión de evaluación no puede revisar orden de compra");
      return;
    }

    String orderNumberString = JOptionPane.showInputDialog( this,
        "Ingrese el número de orden de compra:");

    if (orderNumberString == null )
      return;

    if ( !Validador.esInt( orderNumberString, 1) ){
      UtilI.showError(this, "Ingrese un número correcto.");
      return;
    }
    
    // A failed load has already shown its error, so the method only returns.
    if(!loadOrder(Integer.parseInt(orderNumberString), DocumentTypes.PURCHASE_ORDER)){
      return;
    }
    state=2;
    updateControls();
  }

  /**
   * Opens the document linked in a double-clicked despatch row. The document number comes from
   * column 2 of detailsModel and the type from its "tipo" extra, both put there by
   * fillDespatchTable. The row index therefore has to match the model's order.
   */
  private void openDespatchItem(MouseEvent event){
  if(event.getClickCount() != 2)return;

  int index = despatchTable.getSelectedRow();
  if(index == -1)return;

  InvoiceHelper.openSecondaryDialogWithIndex(this, false, detailsModel.getLong(index,2),
    ((Integer)detailsModel.getExtra(index, "tipo")).intValue(), order.supplierId);

  }

  /**
   * The link is made on the server by the order's number and type and the guide's id. The list is
   * then refetched rather than updated locally.
   */
  private void addGuide(ActionEvent event){
    GuiaSearchDialog gs = new GuiaSearchDialog(this,true);
    if(gs.getResult()==null)return;

    CreditNote creditNote = gs.getResult();
    
    try{
      AppContext.CatalogService.addDespatchDocument(AppContext.Session, order.number, order.docType, creditNote.id);
    }catch(Exception e){
      
      UtilI.showError(this, e);
      return;
    }
    reloadDespatch();
    updateControls();
  }

  private void addInvoice(ActionEvent event){
    InvoiceSearchDialog is = new InvoiceSearchDialog(this, true);
    // An internal id of -1 means the search was cancelled.
    if(is.getInternalId()==-1)return;

    long internalId = is.getInternalId();

    try{
      // The long id is narrowed to int for the service call.
      AppContext.CatalogService.addDespatchDocument(AppContext.Session, order.number, order.docType, (int) internalId);
    }catch(Exception e){

      UtilI.showError(this, e);
      return;
    }
    reloadDespatch();
    updateControls();
  }

  /**
   * Refetches the linked documents from the server and redraws the table. On error the old list
   * and table stay as they were.
   */
  private void reloadDespatch(){
    try{
      order.despatchDocuments = AppContext.CatalogService.getDespatchDocuments(AppContext.Session, order.number, order.docType);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }
    fillDespatchTable();
  }

/**
 * Unlinks the selected despatch document. The selected row index is used directly as the list
 * index, which is why updateControls enables this button only while a row is selected.
 */
private void removeDespatch(ActionEvent event){
    int index = despatchTable.getSelectedRow();
    CreditNote creditNote = (CreditNote)order.despatchDocuments.get(index);

    if(!UtilI.confirm(this, "Está seguro?"))return;

    try{
      AppContext.CatalogService.removeDespatchDocument(AppContext.Session, order.number, order.docType, creditNote.id);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }

    reloadDespatch();
    updateControls();

  }


  /**
   * Approves or removes approval depending on the current flag, on the server first. The local
   * fields are updated by hand afterwards instead of reloading the order.
   */
  private void toggleApproval(ActionEvent event){

// if not approved
    if (order.approved==0){
      
      try{
        AppContext.CatalogService.approvePurchaseOrder(AppContext.Session, order.number, order.docType);
      }catch(Exception e){

        UtilI.showError(this, e);
        return;
      }
      // Approver and date are filled locally with the session user and the current date, so the
      // display matches without a refetch.
      order.approved=1;
      order.approvedBy=AppContext.Session.nick;
      order.approvalDate=new Fecha();

      showApproval();

// already approved: remove the approval
    }else{

      if(!UtilI.confirm(this, "Está seguro de eliminar la aprobación previa?"))return;

      try{
        AppContext.CatalogService.removeApproval(AppContext.Session, order.number, order.docType);
      }catch(Exception e){

        UtilI.showError(this, e);
        return;
      }
      // approvalDate keeps its old value, but showApproval prints "NO" whenever approved is 0, so
      // it is not shown.
      order.approved=0;
      order.approvedBy=null;
      showApproval();
    }
  }

  /**
   * Formats the approval box: "SÍ, date, user" when a date is known, "SÍ, user" when only the
   * approver is known, plain "SÍ" otherwise, and "NO" when the order is not approved.
   */
  private void showApproval(){
      if (order.approved==1){
      if (order.approvalDate!=null){
        approvalField.setText("SÍ, " + order.approvalDate + ", " +
          order.approvedBy);
      }else
      if (order.approvedBy!=null){
        approvalField.setText("SÍ, " + order.approvedBy);
      }else
        approvalField.setText("SÍ");
    }else
      approvalField.setText("NO");
  }

private void mainCodeChanged(ItemEvent event){
  // Outside edit mode, showOrder also ticks this box, so the guard stops programmatic changes from
  // writing back to the order.
  if (state!=4)return;

  if(mainCodeBox.isSelected())
    order.showMainCode = 1;
  else
    order.showMainCode=0;
}

private void supplierCodeChanged(ItemEvent event){
  if(state!=4)return;

  if(supplierCodeBox.isSelected())
    order.showSupplierCode = 1;
  else
    order.showSupplierCode=0;
}

/**
 * Switches to another revision of the same order. Negative order numbers are turned back into a
 * base number first. For example -12305 gives 12305/100 = 123 by integer division.
 */
private void reviseOrder(ActionEvent event){

  long number = order.number;
  if (order.number<0)
    number = -order.number/100;

  int revision;
  String revisionNumberString="";

  // With exactly one later revision there are only revisions 0 and 1, so 1 - revision toggles:
  // from 0 it loads 1, from 1 it loads 0.
  if (order.lastRevision==1){
    revision = 1-order.revision;
  }else{
    revisionNumberString = JOptionPane.showInputDialog( this,
        "Ingrese el número de revisión (0 para versión original):");

    if (revisionNumberString == null )
      return;

    if ( !Validador.esInt( revisionNumberString, 0) ){
      UtilI.showError(this, "Ingrese un número correcto.");
      return;
    }
    revision = Integer.parseInt(revisionNumberString);
  }

  // The latest revision is fetched through loadOrder and any older one through loadRevision, so
  // updateControls can tell them apart by revision against lastRevision.
  if (order.lastRevision==revision){
    if(!loadOrder(number, order.docType)) return;
  }else
  if(!loadRevision(number, order.docType, revision)) return;

  state=2;
  updateControls();
}

  private void chooseRequester(ActionEvent event){
    EmployeeSelectDialog esd = new EmployeeSelectDialog(this, true);

    if(esd.getSelectedEmployee() == null)return;

    Employee employee = esd.getSelectedEmployee();
    order.requesterId = employee.id;
    requesterField.setText( employee.name );
    updateControls();
  }

  /**
   * Resets the requester to 1, the value treated as "none". The button is disabled directly here
   * instead of through updateControls.
   */
  private void clearRequester(ActionEvent event){
    order.requesterId = 1;
    requesterField.setText("");
    clearRequesterButton.setEnabled(false);
  }

 /**
  * Writes the PDF to the temp path and passes the file, the document title and the contact email
  * to EnvioOrdenCorreo, so no local mail client is needed. Any export failure stops before the
  * email dialog opens.
  */
 private void sendEmailPlain(ActionEvent event){


    String path = Util.getTempDir() + File.separator + "orden_compra_" + order.number + ".pdf";
    int deviceType=1;
    try{
      deviceType=AppContext.CatalogService.getPrintFormat(AppContext.Session);
  }catch(Exception e)
  {
      UtilI.showError(this, e);
    return;
  }

    if (deviceType==1){

      PurchaseOrderPrinter op = new PurchaseOrderPrinter(this, null);
      op.loadOrder(order);
      try{
      op.exportPdf(path);

    }catch(Exception e)
  {
      UtilI.showError(this, e);
    return;
  }

    }else{
      PurchaseOrderPrinter dnd = new PurchaseOrderPrinter(this, null);
    dnd.loadOrder(order);
      try{
        dnd.exportPdf(path);
      }catch(Exception e)
      {
        UtilI.showError(this, e);
        return;
      }
    }

    File file = new File(path);

    new EnvioOrdenCorreo(this, false, order.getDocumentTitle(), file, order.contact.email );
  }

  /**
   * Rebuilds detailsModel with one row per linked document, showing type name, date and number.
   * Each row also gets the numeric type as a fourth value.
   */
  private void fillDespatchTable(){
      detailsModel = new Informe(new String[]{"Doc.","Fecha","Número"});
      for (int i=0; i<order.despatchDocuments.size(); i++){

        CreditNote creditNote = (CreditNote)order.despatchDocuments.get(i);
        String docTypeName = DocumentTypes.nameOf(creditNote.docType);
        detailsModel.agregarComoFila(new Object[]{docTypeName, creditNote.date, Long.valueOf(creditNote.number), Integer.valueOf(creditNote.docType)});
      }
    // The fourth column, the numeric type, is moved into the "tipo" extra, so it stays off screen
    // but openDespatchItem can still read it.
    detailsModel.pasarAExtra(3, "tipo");

    // The three widths add up to 100.
    int[] colw = {24,38,38};

    UtilI.fillTable(despatchTable, colw, detailsModel);
  }

}

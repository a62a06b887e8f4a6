/*
 * Drives a four-tab wizard that builds one settlement document (an Invoice held in `settlement`)
 * and then saves and prints it. Tab 0 selects the client, billing address and document type. Tab 1
 * collects dates, the auction, lines and totals. Tab 2 collects attention, accounting period,
 * issuer branch and references, and tab 3 saves, corrects the number and prints. The `step` index,
 * together with the `saved`, `printed`, `folioFetched` and `remoteError` flags, is the shared
 * state that `advance` validates and moves forward, and that `refreshState` turns into enabled and
 * visible controls after every handler. Saving follows one of two paths: electronic documents get
 * their number from the server and start a background send monitor, while other documents use the
 * number typed in the field.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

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
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Anulacion;
import facturacion.ent.DocumentTypes;
import facturacion.ent.EstadoEnvio;
import facturacion.ent.Invoice;
import facturacion.ent.PrintRequest;
import facturacion.ent.SaveResult;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

/**
 * One instance listens to every button, the number field, the details table, the "more" button and
 * the popup item. The three listener methods route each event by comparing its source with the
 * component fields.
 */
public class SettlementDialog extends JDialog implements ActionListener,KeyListener,MouseListener
{

/**
 * Index of the current wizard tab, from 0 to 3. `advance` raises it by one after its checks pass,
 * the back button lowers it, and `resetForm` puts it back to 0. `refreshState` enables only the
 * tab at this index.
 */
private int step=0;
/**
 * Set when an electronic save fails with a RemoteException and cleared by a successful save or by
 * `resetForm`. While it is set, `refreshState` disables navigation, cancel, done and number
 * editing.
 */
private boolean remoteError=false;
/**
 * Passed to the species and charge dialogs. The Delete key removes lines only when this is 3 or 4,
 * and `resetForm` sets it to 3.
 */
private int documentKind;
/**
 * Client record currently selected. `getClient` replaces it and `clearClientFields` resets it to
 * an empty record. `advance` compares its rut with the company rut.
 */
private facturacion.ent.Mandante client=new facturacion.ent.Mandante();
/**
 * Client branch used as the billing address. Null means the client's own head-office address.
 */
private reutil.Sucursal receptorBranch;
/**
 * Document being built. `resetForm` replaces it with a new Invoice, and every handler edits this
 * object in place.
 */
private facturacion.ent.Invoice settlement;
/**
 * `resetForm` does not clear this, so once it is picked or derived it is copied into each later
 * document until the user picks another one.
 */
private facturacion.ent.AccountingPeriod accountingPeriod=null;
/**
 * Branch the document is issued from. `resetForm` resets it to the default branch, and steps 1 and
 * 2 copy it into `settlement.issuerData`.
 */
private reutil.Sucursal issuerBranch=null;
private InvoicePrinter2 printer;
/**
 * True after a successful save. It blocks further saving, the back and cancel buttons, and enables
 * printing.
 */
private boolean saved=false;
/**
 * Recorded by `printButton_actionPerformed`. Finishing at step 3 asks for confirmation when this
 * is still false.
 */
private boolean printed=false;
/**
 * Document type from the loaded configuration. It is used only to choose which document-type radio
 * starts selected.
 */
private int documentCode;
private int mode;
private ElectronicPrinter electronicPrinter=null;
/**
 * Configuration loaded in `initialize`. It supplies the document type, print format, current
 * accounting period and whether printing before SII receipt is allowed.
 */
private facturacion.ent.SavedDocument settlementRecord;
/**
 * Makes the next folio be requested only once per document. Going back to step 2 and advancing
 * again does not overwrite a number already shown or typed.
 */
private boolean folioFetched=false;
/**
 * Tracks the SII send of the last electronic save. `printButton_actionPerformed` reads its state,
 * and `resetForm` cancels it.
 */
private SiiSendMonitor sendMonitor=null;
/**
 * When true, the user can type the number of an electronic document, the legacy label is shown,
 * and the same-company check, the receiver-delivery label and the send monitor are skipped.
 */
private boolean unrestricted=false;

private JProgressBar progressBar;
private JButton hammerFeeButton;
private JButton craneFeeButton;
private JButton advertisingFeeButton;
private JButton otherChargeButton;
private JButton backButton;
private JButton searchButton;
private JButton cancelButton;
private JButton headOfficeButton;
private JButton viewDataButton;
private JButton correctButton;
private JButton billExpensesButton;
private JButton issueDateButton;
private JButton dueDateButton;
private ButtonGroup spareGroup;
/**
 * Holds the four modality radios and the hidden `noneRadio`, so at most one modality is selected
 * at a time.
 */
private ButtonGroup modalityGroup;
/**
 * Holds the three document-type radios that step 0 turns into `settlement.documentType`.
 */
private ButtonGroup documentTypeGroup;
private JButton saveButton;
private JButton printButton;
private JButton doneButton;
private JButton moreButton;
private JButton newButton;
private JButton otherRefsButton;
private JButton periodButton;
private JButton clearRefsButton;
private JButton remateButton;
private JButton nextButton;
private JButton branchButton;
private JButton branchOfficeButton;
private JButton speciesButton;
private JCheckBox defaultBillingCheck;
private JLabel selectClientLabel;
private JLabel periodLabel;
private JLabel documentTypeLabel;
private JLabel vatChargeLabel;
private JLabel branchLabel;
private JLabel billingAddressLabel;
private JLabel addLabel;
private JLabel speciesLabel;
private JLabel exemptChargeLabel;
private JLabel rutLabel;
private JLabel nameLabel;
private JLabel shortNameLabel;
private JLabel issueDateLabel;
private JLabel notesLabel;
private JLabel attentionLabel;
private JLabel dueDateLabel;
private JLabel exemptLabel;
private JLabel plusTaxLabel;
private JLabel testLabel;
private JLabel chargesLabel;
private JLabel netChargeLabel;
private JPanel settlementTab;
private JPanel moreDataTab;
private JPanel moreDataPanel;
private JPanel detailsPanel;
private JPanel totalsPanel;
private JPanel mainPanel;
private JPanel addPanel;
private JPanel modalityTab;
private JPanel printTab;
private JPanel addressPanel;
private JPanel mandantePanel;
private JPanel buttonPanel;
private JScrollPane observationsScroll;
private JLabel commentLabel;
private JLabel arrowLabel;
private JLabel communeLabel;
private JLabel paymentLabel;
private JLabel addressLabel;
private JLabel legacyLabel;
private JLabel modalityLabel;
private JLabel phonesLabel;
private JLabel otherRefsLabel;
private JLabel ivaLabel;
private JLabel modalityStatusLabel;
private JLabel netLabel;
private JLabel sentStatusLabel;
private JLabel step1Label;
private JLabel step2Label;
private JLabel step3Label;
private JLabel step4Label;
private JLabel remateLabel;
private JLabel arrowLabel2;
private JLabel totalLabel;
private JMenuItem cancelOtherItem;
private JPanel testPanel;
private JPanel sentPanel;
private JPanel sentInnerPanel;
private JPanel datesPanel;
private JPanel refsPanel;
private JPanel previewPanel;
private JPanel electronicPreviewPanel;
private JPanel normalPreviewPanel;
private JTabbedPane tabs;
private JPopupMenu popupMenu;
private JRadioButton exemptRadio;
private JRadioButton vatRadio;
private JRadioButton withheldVatRadio;
private JRadioButton invoiceRegisterRadio;
private JRadioButton electronicInvoiceRadio;
private JRadioButton settlementRegisterRadio;
private JRadioButton exemptOrVatRadio;
private JRadioButton noneRadio;
private JScrollPane detailsScroll;
private JTable detailsTable;
private JTextField attentionField;
private JTextField testField;
private JTextField commentField;
private JTextField communeField;
private JTextField paymentField;
private JTextArea observationsArea;
private JTextField addressField;
private JTextField exemptTotalField;
private JTextField exemptChargeField;
private JTextField issueDateField;
private JTextField dueDateField;
private JTextField phoneField1;
private JTextField phoneField2;
private JTextField plusTaxField;
private JTextField ivaTotalField;
private JTextField ivaChargeField;
private JTextField chargesField;
private JTextField netTotalField;
private JTextField netChargeField;
private JTextField nameField;
private JTextField shortNameField;
private JTextField numberField;
private JTextField refsField;
private JTextField periodField;
private JTextField remateField;
private JTextField rutField;
private JTextField branchField;
private JTextField totalField;
private JTextField speciesField;

/**
 * Builds and shows the dialog through `initialize`. If the configuration cannot be loaded, the
 * dialog is disposed before it is shown.
 */
public SettlementDialog(JFrame parent,boolean modal)
{
  super(parent,modal);
  initialize();
}

/**
 * Order matters here. Components must exist before they are hidden, the configuration must load
 * before the printers that need it, and `resetForm` must build the first settlement before any
 * state refresh reads it.
 */
private void initialize()
{
  createComponents();

  // The modality radios stay hidden. `resetForm` selects `exemptOrVatRadio`, so step 0 normally
  // takes the free-mode branch ("modo libre").
  vatRadio.setVisible(false);
  withheldVatRadio.setVisible(false);
  exemptRadio.setVisible(false);
  exemptOrVatRadio.setVisible(false);
  modalityStatusLabel.setVisible(false);
  modalityLabel.setVisible(false);
  legacyLabel.setVisible(unrestricted);
  noneRadio.setVisible(false);

  // The references row is hidden when references are disabled globally, but its handlers stay
  // wired.
  if(!AppContext.referencesEnabled)
    refsPanel.setVisible(false);

  // The send-status panel with the progress bar is shown only when electronic invoicing is on.
  this.sentPanel.setVisible(AppContext.electronicInvoicing);
  testPanel.setVisible(false);
  if(!AppContext.electronicInvoicing)
  {
  }

  try
  {
    // Loads the document configuration for the default branch.
    settlementRecord=AppContext.DataAccess.getDocumentConfig(AppContext.Session,facturacion.ent.DocumentTypes.defaultBranch.id);
    // Writes the configured code into the static `DocumentTypes.settlementCode`, so any other code
    // that reads that field sees this configuration.
    facturacion.ent.DocumentTypes.settlementCode=settlementRecord.code;
    documentCode=settlementRecord.documentType;
    mode=1;
  }
  catch(Exception ex)
  {
    UtilI.showError(this,ex);
    dispose();
    return;
  }

  // Both printers draw into the preview cards built by `createComponents` and take their format
  // from the loaded configuration.
  printer=new InvoicePrinter2(this,normalPreviewPanel,settlementRecord);
  electronicPrinter=new ElectronicPrinter(this,electronicPreviewPanel,settlementRecord.printFormat);
  resetForm();
  // Starts with the radio that matches the configured type. Any code other than SETTLEMENT or
  // SETTLEMENT_INVOICE selects the electronic radio.
  if(documentCode==facturacion.ent.DocumentTypes.SETTLEMENT)
    settlementRegisterRadio.setSelected(true);
  else if(documentCode==facturacion.ent.DocumentTypes.SETTLEMENT_INVOICE)
    invoiceRegisterRadio.setSelected(true);
  else
    electronicInvoiceRadio.setSelected(true);

  UtilI.showWindow(this);
}//initialize()

/**
 * Recomputes enabled, visible and editable states from `step`, `saved`, `remoteError`, the rut
 * field and the document type. Every handler that changes any of these calls it afterwards.
 */
private void refreshState()
{
  exemptRadio.setEnabled(false);
  vatRadio.setEnabled(false);
  withheldVatRadio.setEnabled(false);
  // Going back needs a step above 0 and an unsaved document, so a saved document can no longer be
  // edited through the earlier tabs.
  backButton.setEnabled(step>=1 && !saved);
  viewDataButton.setEnabled(rutField.getText().length()!=0);
  headOfficeButton.setEnabled(rutField.getText().length()!=0);
  branchOfficeButton.setEnabled(rutField.getText().length()!=0);
  // At steps 0 and 1 Next needs a client rut. For example, at step 1 with an empty rut it is
  // disabled, while at step 2 it is enabled regardless.
  nextButton.setEnabled((step>1 || rutField.getText().length()!=0));
  cancelButton.setEnabled(!saved);
  doneButton.setEnabled(step>=1 && !saved);
  clearRefsButton.setEnabled(refsField.getText().length()>0);

  // All four tabs are disabled and only the current one is re-enabled and selected, so the user
  // moves between tabs only with the wizard buttons.
  for(int i=0;i<=3;i++)
    tabs.setEnabledAt(i,false);
  tabs.setEnabledAt(step,true);
  tabs.setSelectedIndex(step);

  // The four charge buttons are hidden for the plain SETTLEMENT type and shown for every other
  // type, including the default type set by `resetForm`.
  hammerFeeButton.setVisible(settlement.documentType!=facturacion.ent.DocumentTypes.SETTLEMENT);
  advertisingFeeButton.setVisible(settlement.documentType!=facturacion.ent.DocumentTypes.SETTLEMENT);
  craneFeeButton.setVisible(settlement.documentType!=facturacion.ent.DocumentTypes.SETTLEMENT);
  otherChargeButton.setVisible(settlement.documentType!=facturacion.ent.DocumentTypes.SETTLEMENT);
  // The number can be typed only before saving and when the document is not electronic under
  // electronic invoicing, unless `unrestricted` is set. Electronic numbers come back from the
  // server in `saveDocument`.
  numberField.setEditable(!saved && (unrestricted || !AppContext.electronicInvoicing ||
    !facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,settlement.documentType)));
  // The correct button uses the same type condition as the number field but applies only after
  // saving, when the number can no longer be typed.
  correctButton.setVisible(saved && (unrestricted || !AppContext.electronicInvoicing ||
    !facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,settlement.documentType)));

  // The note about delivery to the receiver appears only after saving, for types with receiver
  // delivery, when sending to clients is on and `unrestricted` is off.
  sentStatusLabel.setVisible(saved && facturacion.ent.DocumentTypes.hasReceiverDelivery(settlement.documentType)
    && AppContext.sendsToClients && !unrestricted);

  // The step-4 label and the bill-expenses button are hidden on every refresh, so the enabled
  // state set just below is not visible.
  step4Label.setVisible(false);
  billExpensesButton.setVisible(false);

  saveButton.setEnabled(!saved);
  printButton.setEnabled(saved);
  billExpensesButton.setEnabled(saved && this.settlement!=null
    && settlement.documentType==facturacion.ent.DocumentTypes.SETTLEMENT);

  // At the last tab the Next button becomes "Terminar" and stays enabled only once the document is
  // saved.
  if(step<3)
    nextButton.setText("Siguiente >");
  else
  {
    nextButton.setText("Terminar");
    nextButton.setEnabled(saved);
  }

  // Applied last so that none of the settings above can re-enable navigation after a remote save
  // failure.
  if(remoteError)
  {
    backButton.setEnabled(false);
    nextButton.setEnabled(false);
    cancelButton.setEnabled(false);
    doneButton.setEnabled(false);
    numberField.setEditable(false);
  }

}//refreshState

/**
 * Starts a fresh document at step 0. It keeps only the previous issue date, the accounting period
 * and the cached configuration, and resets the issuer branch to the default.
 */
private void resetForm()
{
  step=0;
  remoteError=false;
  exemptRadio.setEnabled(true);
  vatRadio.setEnabled(true);
  withheldVatRadio.setEnabled(true);
  exemptOrVatRadio.setEnabled(true);
  exemptOrVatRadio.setSelected(true);
  modalityStatusLabel.setText("");
  // Stops the previous document's monitor so it no longer drives the progress bar for the new
  // document.
  if(sendMonitor!=null)
    sendMonitor.cancel();

  progressBar.setVisible(false);
  Fecha d;
  // Carries the previous issue date over. For example, if the last document was issued yesterday
  // the next one starts on yesterday, and on the first call (`settlement` is still null) it starts
  // on today.
  if(settlement!=null && settlement.issueDate!=null)
    d=settlement.issueDate;
  else
    d=new Fecha();
  this.settlement=new facturacion.ent.Invoice();
  // Provisional type that step 0 of `advance` replaces with the chosen radio. Until then it
  // controls which charge buttons `refreshState` shows.
  this.settlement.documentType=facturacion.ent.DocumentTypes.SETTLEMENT_INVOICE;
  this.settlement.issueDate=d;
  // The due date starts equal to the issue date, so `issueDateButton_actionPerformed` will move it
  // together with the issue date.
  this.settlement.dueDate=d;
  // Clears the header, client and total fields, including the payment field, so the payment
  // default has to be set after this call.
  showSettlementHeader();

  // Applies the retained accounting period to the new document. If none is set yet, step 1 of
  // `advance` derives one.
  if(accountingPeriod!=null)
  {
    settlement.periodId=accountingPeriod.id;
    periodField.setText(""+accountingPeriod);
  }
  issuerBranch=DocumentTypes.defaultBranch;
  settlement.branchId=issuerBranch.id;
  branchField.setText(issuerBranch.nombre);

  // Only users for whom `Permiso.ok(3)` is true may change the issuer branch.
  branchButton.setEnabled(reutil.Permiso.ok(3));
  // Default payment terms. Step 1 copies this field into `settlement.paymentTerms`.
  paymentField.setText("contado");
  printed=false;
  saved=false;
  folioFetched=false;
  // Restores the line-edit mode that also allows deleting lines with the Delete key.
  documentKind=3;
  refreshState();
  // Runs after the first refresh and refreshes again once the rut is empty, which leaves Next
  // disabled until a client is chosen.
  clearClientFields();
}//resetForm

/**
 * Drops the selected client and its billing address, then refreshes. The empty rut disables Next
 * and the client buttons.
 */
private void clearClientFields()
{
  client=new facturacion.ent.Mandante();
  this.rutField.setText("");
  this.nameField.setText("");
  this.shortNameField.setText("");
  this.observationsArea.setText("");
  receptorBranch=null;
  this.addressField.setText("");
  this.communeField.setText("");
  this.phoneField1.setText("");
  this.phoneField2.setText("");
  arrowLabel.setVisible(false);
  arrowLabel2.setVisible(false);
  defaultBillingCheck.setSelected(false);
  refreshState();
}


/**
 * Builds every widget with absolute positions. The tabs are added in the order client (0),
 * settlement (1), more data (2), print (3), and `step` and `refreshState` depend on that order and
 * on there being exactly four tabs.
 */
private void createComponents()
{
	spareGroup=new javax.swing.ButtonGroup();
	modalityGroup=new javax.swing.ButtonGroup();
  documentTypeGroup=new javax.swing.ButtonGroup();
  popupMenu=new javax.swing.JPopupMenu();
  cancelOtherItem=new javax.swing.JMenuItem();
  mainPanel=new javax.swing.JPanel();
  tabs=new javax.swing.JTabbedPane();
  modalityTab=new javax.swing.JPanel();
  modalityLabel=new javax.swing.JLabel();
  exemptRadio=new javax.swing.JRadioButton();
  vatRadio=new javax.swing.JRadioButton();
  withheldVatRadio=new javax.swing.JRadioButton();
  mandantePanel=new javax.swing.JPanel();
  rutField=new javax.swing.JTextField();
  nameField=new javax.swing.JTextField();
  rutLabel=new javax.swing.JLabel();
  nameLabel=new javax.swing.JLabel();
  notesLabel=new javax.swing.JLabel();
  shortNameLabel=new javax.swing.JLabel();
  shortNameField=new javax.swing.JTextField();
  observationsScroll=new javax.swing.JScrollPane();
  observationsArea=new javax.swing.JTextArea();
  viewDataButton=new javax.swing.JButton();
  selectClientLabel=new javax.swing.JLabel();
  newButton=new javax.swing.JButton();
  searchButton=new javax.swing.JButton();
  addressPanel=new javax.swing.JPanel();
  addressLabel=new javax.swing.JLabel();
  addressField=new javax.swing.JTextField();
  communeField=new javax.swing.JTextField();
  communeLabel=new javax.swing.JLabel();
  phonesLabel=new javax.swing.JLabel();
  phoneField1=new javax.swing.JTextField();
  phoneField2=new javax.swing.JTextField();
  arrowLabel=new javax.swing.JLabel();
  branchOfficeButton=new javax.swing.JButton();
  headOfficeButton=new javax.swing.JButton();
  arrowLabel2=new javax.swing.JLabel();
  defaultBillingCheck=new javax.swing.JCheckBox();
  billingAddressLabel=new javax.swing.JLabel();
  noneRadio=new javax.swing.JRadioButton();
  documentTypeLabel=new javax.swing.JLabel();
  invoiceRegisterRadio=new javax.swing.JRadioButton();
  exemptOrVatRadio = new javax.swing.JRadioButton();
  electronicInvoiceRadio=new javax.swing.JRadioButton();
  settlementRegisterRadio=new javax.swing.JRadioButton();
  settlementTab = new javax.swing.JPanel();
  datesPanel=new javax.swing.JPanel();
  issueDateLabel=new javax.swing.JLabel();
  dueDateLabel=new javax.swing.JLabel();
  issueDateField=new javax.swing.JTextField();
  issueDateButton=new javax.swing.JButton();
  dueDateField=new javax.swing.JTextField();
  dueDateButton=new javax.swing.JButton();
  paymentLabel=new javax.swing.JLabel();
  paymentField=new javax.swing.JTextField();
  remateLabel=new javax.swing.JLabel();
  remateField=new javax.swing.JTextField();
  remateButton=new javax.swing.JButton();
  totalsPanel=new javax.swing.JPanel();
  netLabel=new javax.swing.JLabel();
  ivaLabel=new javax.swing.JLabel();
  totalLabel=new javax.swing.JLabel();
  netTotalField=new javax.swing.JTextField();
  ivaTotalField=new javax.swing.JTextField();
  totalField=new javax.swing.JTextField();
  exemptLabel=new javax.swing.JLabel();
  exemptTotalField=new javax.swing.JTextField();
  plusTaxLabel=new javax.swing.JLabel();
  plusTaxField=new javax.swing.JTextField();
  chargesField=new javax.swing.JTextField();
  chargesLabel=new javax.swing.JLabel();
  netChargeLabel=new javax.swing.JLabel();
  vatChargeLabel=new javax.swing.JLabel();
  netChargeField=new javax.swing.JTextField();
  ivaChargeField=new javax.swing.JTextField();
  speciesLabel=new javax.swing.JLabel();
  speciesField=new javax.swing.JTextField();
  exemptChargeLabel=new javax.swing.JLabel();
  exemptChargeField=new javax.swing.JTextField();
  addPanel=new javax.swing.JPanel();
  addLabel=new javax.swing.JLabel();
  speciesButton=new javax.swing.JButton();
  hammerFeeButton=new javax.swing.JButton();
  advertisingFeeButton=new javax.swing.JButton();
  craneFeeButton=new javax.swing.JButton();
  otherChargeButton=new javax.swing.JButton();
  moreButton=new javax.swing.JButton();
  commentField=new javax.swing.JTextField();
  commentLabel=new javax.swing.JLabel();
  detailsPanel=new javax.swing.JPanel();
  detailsScroll=new javax.swing.JScrollPane();
  detailsTable=new javax.swing.JTable();
  moreDataTab=new javax.swing.JPanel();
  moreDataPanel=new javax.swing.JPanel();
  attentionLabel=new javax.swing.JLabel();
  attentionField=new javax.swing.JTextField();
  periodLabel=new javax.swing.JLabel();
  periodField=new javax.swing.JTextField();
  periodButton=new javax.swing.JButton();
  branchLabel=new javax.swing.JLabel();
  branchField=new javax.swing.JTextField();
  branchButton=new javax.swing.JButton();
  refsPanel=new javax.swing.JPanel();
  otherRefsLabel=new javax.swing.JLabel();
  refsField=new javax.swing.JTextField();
  otherRefsButton=new javax.swing.JButton();
  clearRefsButton=new javax.swing.JButton();
  printTab=new javax.swing.JPanel();
  numberField=new javax.swing.JTextField();
  printButton=new javax.swing.JButton();
  step3Label=new javax.swing.JLabel();
  step1Label=new javax.swing.JLabel();
  previewPanel=new javax.swing.JPanel();
  normalPreviewPanel=new javax.swing.JPanel();
  electronicPreviewPanel=new javax.swing.JPanel();
  step2Label=new javax.swing.JLabel();
  correctButton=new javax.swing.JButton();
  saveButton=new javax.swing.JButton();
  step4Label=new javax.swing.JLabel();
  billExpensesButton=new javax.swing.JButton();
  legacyLabel=new javax.swing.JLabel();
  testPanel=new javax.swing.JPanel();
  testField=new javax.swing.JTextField();
  testLabel=new javax.swing.JLabel();
  sentPanel=new javax.swing.JPanel();
  sentInnerPanel=new javax.swing.JPanel();
  progressBar=new javax.swing.JProgressBar();
  sentStatusLabel=new javax.swing.JLabel();
  modalityStatusLabel=new javax.swing.JLabel();
  buttonPanel=new javax.swing.JPanel();
  doneButton=new javax.swing.JButton();
  backButton=new javax.swing.JButton();
  nextButton=new javax.swing.JButton();
  cancelButton=new javax.swing.JButton();

  // The popup item loads another settlement's lines with their signs reversed. See
  // `cancelOtherItem_actionPerformed`.
  cancelOtherItem.setText("otra Liquidación para Anular");
  cancelOtherItem.addActionListener(this);
  popupMenu.add(cancelOtherItem);
  // Closing the window disposes it directly, with no check on whether the document was saved or
  // printed.
  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setTitle("Liquidación");
  getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  modalityTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  modalityLabel.setForeground(new java.awt.Color(0, 0, 255));
  modalityLabel.setText("4.- SELECCIONE MODALIDAD :");
  modalityTab.add(modalityLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 306, -1, -1));
  modalityGroup.add(exemptRadio);
  exemptRadio.setText("Especies Exentas");
  modalityTab.add(exemptRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 333, -1, -1));
  modalityGroup.add(vatRadio);
  vatRadio.setText("Especies con IVA");
  modalityTab.add(vatRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 360, -1, -1));
  modalityGroup.add(withheldVatRadio);
  withheldVatRadio.setText("CON IVA RETENIDO");
  modalityTab.add(withheldVatRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 414, -1, -1));
  mandantePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Mandante Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),new java.awt.Color(0, 0, 255)));
  mandantePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  rutField.setEditable(false);
  mandantePanel.add(rutField,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 30, 110, -1));
  nameField.setEditable(false);
  mandantePanel.add(nameField,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 60, 290, -1));
  rutLabel.setText("RUT");
  mandantePanel.add(rutLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, -1, -1));
  nameLabel.setText("Nombre");
  mandantePanel.add(nameLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 60, -1, -1));
  notesLabel.setText("Observaciones");
  mandantePanel.add(notesLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 120, -1, -1));
  shortNameLabel.setText("Nombre corto");
  mandantePanel.add(shortNameLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 90, -1, -1));
  shortNameField.setEditable(false);
  mandantePanel.add(shortNameField,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 90, 130, -1));
  observationsArea.setEditable(false);
  observationsArea.setLineWrap(true);
  observationsScroll.setViewportView(observationsArea);
  mandantePanel.add(observationsScroll,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 120, 290, 70));
  viewDataButton.setText("ver datos");
  viewDataButton.addActionListener(this);
  mandantePanel.add(viewDataButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 20, -1, -1));
  modalityTab.add(mandantePanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 10, 420, 210));
  selectClientLabel.setForeground(new java.awt.Color(0, 0, 255));
  selectClientLabel.setText("1.- SELECCIONE MANDANTE");
  modalityTab.add(selectClientLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 63, -1, -1));
  newButton.setText("NUEVO");
  newButton.addActionListener(this);
  modalityTab.add(newButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 108, -1, -1));
  searchButton.setText("BUSCAR");
  searchButton.addActionListener(this);
  modalityTab.add(searchButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(612, 108, -1, -1));
  addressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Dirección para Facturación", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),new java.awt.Color(0, 0, 255)));
  addressPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  addressLabel.setText("Dirección");
  addressPanel.add(addressLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));
  addressField.setEditable(false);
  addressPanel.add(addressField,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 80, 280, -1));
  communeField.setEditable(false);
  addressPanel.add(communeField,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 110, 160, -1));
  communeLabel.setText("Comuna");
  addressPanel.add(communeLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));
  phonesLabel.setText("Fonos");
  addressPanel.add(phonesLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));
  phoneField1.setEditable(false);
  addressPanel.add(phoneField1,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 140, 110, -1));
  phoneField2.setEditable(false);
  addressPanel.add(phoneField2,new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 140, 110, -1));
  arrowLabel.setText("->");
  addressPanel.add(arrowLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, -1, -1));
  branchOfficeButton.setText("SUCURSAL");
  branchOfficeButton.addActionListener(this);
  addressPanel.add(branchOfficeButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 40, -1, -1));
  headOfficeButton.setText("CASA MATRIZ");
  headOfficeButton.addActionListener(this);
  addressPanel.add(headOfficeButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, -1, -1));
  arrowLabel2.setText("->");
  addressPanel.add(arrowLabel2,new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1, -1));
  defaultBillingCheck.setText("Facturación por defecto es aquí");
  defaultBillingCheck.setEnabled(false);
  addressPanel.add(defaultBillingCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 170, -1, -1));
  modalityTab.add(addressPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 230, 420, 210));
  billingAddressLabel.setForeground(new java.awt.Color(0, 0, 255));
  billingAddressLabel.setText("2.- VERIFIQUE DIRECCIÓN DE FACTURACIÓN");
  modalityTab.add(billingAddressLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 162, -1, -1));
  // Starts as the selected modality, but `resetForm` selects `exemptOrVatRadio` afterwards.
  modalityGroup.add(noneRadio);
  noneRadio.setSelected(true);
  noneRadio.setText("ninguna");
  modalityTab.add(noneRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 18, -1, -1));
  documentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
  documentTypeLabel.setText("3.- INDIQUE TIPO DOCUMENTO :");
  modalityTab.add(documentTypeLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 189, -1, -1));
  documentTypeGroup.add(invoiceRegisterRadio);
  invoiceRegisterRadio.setText("LIQUIDACIÓN-FACTURA(registro)");
  modalityTab.add(invoiceRegisterRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 216, -1, -1));
  modalityGroup.add(exemptOrVatRadio);
  exemptOrVatRadio.setText("Especies Exentas o con IVA");
  modalityTab.add(exemptOrVatRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 387, -1, -1));
  documentTypeGroup.add(electronicInvoiceRadio);
  electronicInvoiceRadio.setText("LIQUIDACIÓN-FACTURA ELECTRÓNICA");
  modalityTab.add(electronicInvoiceRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 243, -1, -1));
  documentTypeGroup.add(settlementRegisterRadio);
  settlementRegisterRadio.setText("LIQUIDACIÓN(registro)");
  modalityTab.add(settlementRegisterRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 270, -1, -1));
  tabs.addTab("Datos Mandante", modalityTab);
  settlementTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  datesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas, Cond. de Pago y Remate", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),new java.awt.Color(0, 0, 255)));
  datesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  issueDateLabel.setText("Emisión");
  datesPanel.add(issueDateLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));
  dueDateLabel.setText("Vencimiento");
  datesPanel.add(dueDateLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));
  issueDateField.setEditable(false);
  datesPanel.add(issueDateField,new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));
  issueDateButton.setText("...");
  issueDateButton.addActionListener(this);
  datesPanel.add(issueDateButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));
  dueDateField.setEditable(false);
  datesPanel.add(dueDateField,new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 90, -1));
  dueDateButton.setText("...");
  dueDateButton.addActionListener(this);
  datesPanel.add(dueDateButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 54, -1, -1));
  paymentLabel.setText("Cond. de Pago");
  datesPanel.add(paymentLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));
  datesPanel.add(paymentField,new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 108, 135, -1));
  remateLabel.setText("Remate");
  datesPanel.add(remateLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));
  remateField.setEditable(false);
  datesPanel.add(remateField,new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 90, -1));
  remateButton.setText("...");
  remateButton.addActionListener(this);
  datesPanel.add(remateButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 81, -1, -1));
  settlementTab.add(datesPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 10, 270, 144));
  totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),new java.awt.Color(0, 0, 255)));
  totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
  netLabel.setText("Neto");
  totalsPanel.add(netLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 50, -1, -1));
  ivaLabel.setText("IVA");
  totalsPanel.add(ivaLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 70, -1, -1));
  totalLabel.setText("Total");
  totalsPanel.add(totalLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 130, -1, -1));
  netTotalField.setEditable(false);
  netTotalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(netTotalField,new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 50, 80, -1));
  ivaTotalField.setEditable(false);
  ivaTotalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(ivaTotalField,new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 70, 80, -1));
  totalField.setEditable(false);
  totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(totalField,new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 130, 80, -1));
  exemptLabel.setText("Exento");
  totalsPanel.add(exemptLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 30, -1, -1));
  exemptTotalField.setEditable(false);
  exemptTotalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(exemptTotalField,new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 30, 80, -1));
  plusTaxLabel.setText("+ IMP.");
  totalsPanel.add(plusTaxLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 90, -1, -1));
  plusTaxField.setEditable(false);
  plusTaxField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(plusTaxField,new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 90, 80, -1));
  chargesField.setEditable(false);
  chargesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(chargesField,new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 110, 80, -1));
  chargesLabel.setText("Cargos");
  totalsPanel.add(chargesLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));
  netChargeLabel.setText("Neto C.");
  totalsPanel.add(netChargeLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 50, -1, -1));
  vatChargeLabel.setText("IVA C.");
  totalsPanel.add(vatChargeLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 70, -1, -1));
  netChargeField.setEditable(false);
  netChargeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(netChargeField,new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 50, 80, -1));
  ivaChargeField.setEditable(false);
  ivaChargeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(ivaChargeField,new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 70, 80, -1));
  speciesLabel.setText("Especies");
  totalsPanel.add(speciesLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 110, -1, -1));
  speciesField.setEditable(false);
  speciesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(speciesField,new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 110, 80, -1));
  exemptChargeLabel.setText("Exento C.");
  totalsPanel.add(exemptChargeLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, -1, -1));
  exemptChargeField.setEditable(false);
  exemptChargeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
  totalsPanel.add(exemptChargeField,new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 30, 80, -1));
  settlementTab.add(totalsPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 9, 351, 170));
  addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
  addLabel.setText("AGREGAR :  ");
  addPanel.add(addLabel);
  speciesButton.setText("Especie(s)");
  speciesButton.addActionListener(this);
  addPanel.add(speciesButton);
  hammerFeeButton.setText("Comisión Martillo");
  hammerFeeButton.addActionListener(this);
  addPanel.add(hammerFeeButton);
  advertisingFeeButton.setText("Gasto Publicidad");
  advertisingFeeButton.addActionListener(this);
  addPanel.add(advertisingFeeButton);
  craneFeeButton.setText("Gasto Grúa");
  craneFeeButton.addActionListener(this);
  addPanel.add(craneFeeButton);
  otherChargeButton.setText("Otro Cargo");
  otherChargeButton.addActionListener(this);
  addPanel.add(otherChargeButton);
  moreButton.setText("...");
  // This button uses a mouse listener instead of an action listener, so the popup can open at the
  // pointer position given by the mouse event.
  moreButton.addMouseListener(this);
  addPanel.add(moreButton);
  settlementTab.add(addPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(15, 380, 729, 30));
  settlementTab.add(commentField,new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 423, 612, -1));
  commentLabel.setText("Comentario");
  settlementTab.add(commentLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, -1, -1));
  detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),new java.awt.Color(0, 0, 255)));
  detailsPanel.setLayout(new java.awt.BorderLayout());
  // Starts with an empty model. `showDetails` replaces the contents through `UtilI.fillTable` each
  // time the totals change.
  detailsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [0][],
      new String [0]
      ));
      // The key listener deletes lines and the mouse listener opens the edit dialog on a double
      // click.
      detailsTable.addKeyListener(this);
      detailsTable.addMouseListener(this);
      detailsScroll.setViewportView(detailsTable);
      detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);
      settlementTab.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 180, 729, 198));
      tabs.addTab("Datos Liquidación-Factura", settlementTab);
      moreDataTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
      moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),new java.awt.Color(0, 0, 255)));
      moreDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
      attentionLabel.setText("Atención");
      moreDataPanel.add(attentionLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));
      moreDataPanel.add(attentionField,new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 36, 234, -1));
      periodLabel.setText("Período Contable");
      moreDataPanel.add(periodLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));
      periodField.setEditable(false);
      moreDataPanel.add(periodField,new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 90, 144, -1));
      periodButton.setText("...");
      periodButton.addActionListener(this);
      moreDataPanel.add(periodButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));
      branchLabel.setText("Sucursal");
      moreDataPanel.add(branchLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));
      branchField.setEditable(false);
      moreDataPanel.add(branchField,new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 117, 144, -1));
      branchButton.setText("...");
      branchButton.addActionListener(this);
      moreDataPanel.add(branchButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 117, -1, -1));
      refsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
      otherRefsLabel.setText("Otros Doc.Referidos");
      refsPanel.add(otherRefsLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 0, -1, -1));
      refsField.setEditable(false);
      refsPanel.add(refsField,new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 0, 315, -1));
      otherRefsButton.setText("...");
      otherRefsButton.addActionListener(this);
      refsPanel.add(otherRefsButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 0, -1, -1));
      clearRefsButton.setText("x");
      clearRefsButton.addActionListener(this);
      refsPanel.add(clearRefsButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 0, -1, -1));
      moreDataPanel.add(refsPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, 576, 27));
      moreDataTab.add(moreDataPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 108, 594, 162));
      tabs.addTab("Más Datos", moreDataTab);
      printTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
      numberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      // Pressing Enter in the number field triggers a save while saving is still allowed.
      numberField.addActionListener(this);
      printTab.add(numberField,new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 90, 72, -1));
      printButton.setText("Imprimir");
      printButton.addActionListener(this);
      printTab.add(printButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 297, -1, -1));
      step3Label.setForeground(new java.awt.Color(0, 0, 255));
      step3Label.setText("PASO 3: IMPRIMIR");
      printTab.add(step3Label,new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 261, -1, -1));
      step1Label.setForeground(new java.awt.Color(0, 0, 255));
      step1Label.setText("PASO 1: Ingresar el NÚMERO del documento");
      printTab.add(step1Label,new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 45, -1, -1));
      previewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),new java.awt.Color(0, 0, 255)));
      // Two preview cards, "normal" and "elec". Step 0 of `advance` shows the one that matches the
      // document type.
      previewPanel.setLayout(new java.awt.CardLayout());
      normalPreviewPanel.setLayout(new java.awt.BorderLayout());
      previewPanel.add(normalPreviewPanel, "normal");
      electronicPreviewPanel.setLayout(new java.awt.BorderLayout());
      previewPanel.add(electronicPreviewPanel, "elec");
      printTab.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 440));
      step2Label.setForeground(new java.awt.Color(0, 0, 255));
      step2Label.setText("PASO 2: GUARDAR");
      printTab.add(step2Label,new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 144, -1, -1));
      correctButton.setText("Corregir...");
      correctButton.addActionListener(this);
      printTab.add(correctButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 90, -1, -1));
      saveButton.setText("Guardar");
      saveButton.addActionListener(this);
      printTab.add(saveButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 180, -1, -1));
      step4Label.setForeground(new java.awt.Color(0, 0, 255));
      step4Label.setText("PASO 4: GENERAR FACTURA CON GASTOS");
      printTab.add(step4Label,new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 351, -1, -1));
      billExpensesButton.setText("Facturar Gastos");
      billExpensesButton.addActionListener(this);
      printTab.add(billExpensesButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 396, -1, -1));
      legacyLabel.setForeground(new java.awt.Color(255, 0, 0));
      legacyLabel.setText("DOCUMENTO SISTEMA ANTERIOR, NO SE ENVIARÁ AL SII");
      printTab.add(legacyLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 9, -1, -1));
      testPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
      testPanel.add(testField,new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 9, 81, -1));
      testLabel.setText("caso pruebas");
      testPanel.add(testLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
      printTab.add(testPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 117, 180, 36));
      // A card layout with one card, "feReal", that holds the progress bar and the delivery status
      // label.
      sentPanel.setLayout(new java.awt.CardLayout());
      sentInnerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
      progressBar.setFont(new java.awt.Font("Tahoma", 1, 11));
      progressBar.setPreferredSize(new java.awt.Dimension(146, 18));
      progressBar.setStringPainted(true);
      sentInnerPanel.add(progressBar,new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, 216, -1));
      sentStatusLabel.setText("xml enviado a cliente. pdf enviado a cliente.");
      sentInnerPanel.add(sentStatusLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, -1, -1));
      sentPanel.add(sentInnerPanel, "feReal");
      printTab.add(sentPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 204, 297, 45));
      tabs.addTab("Impresión", printTab);
      mainPanel.add(tabs,new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 756, 480));
      modalityStatusLabel.setText("Modalidad...");
      mainPanel.add(modalityStatusLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 490, -1, -1));
      buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
      doneButton.setText("Listo!");
      doneButton.addActionListener(this);
      buttonPanel.add(doneButton);
      backButton.setText("< Atrás");
      backButton.addActionListener(this);
      buttonPanel.add(backButton);
      nextButton.setText("Siguiente >");
      nextButton.addActionListener(this);
      buttonPanel.add(nextButton);
      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);
      buttonPanel.add(cancelButton);
      mainPanel.add(buttonPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(365, 477, 360, 30));
      getContentPane().add(mainPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 765, 520));
      pack();
    }//createComponents

  /**
   * Routes each action to its handler by comparing the event source with each registered
   * component. A source that matches none is ignored.
   */
  public void actionPerformed(ActionEvent e)
  {
   if(e.getSource()==this.viewDataButton)
		viewDataButton_actionPerformed(e);
	 else if(e.getSource()==this.newButton)
		newButton_actionPerformed(e);
	 else if(e.getSource()==this.searchButton)
		searchButton_actionPerformed(e);
	 else if(e.getSource()==this.branchOfficeButton)
     branchOfficeButton_actionPerformed(e);
	 else if(e.getSource()==this.headOfficeButton)
     headOfficeButton_actionPerformed(e);
	 else if(e.getSource()==this.issueDateButton)
		issueDateButton_actionPerformed(e);
	 else if(e.getSource()==this.dueDateButton)
		dueDateButton_actionPerformed(e);
	 else if(e.getSource()==this.remateButton)
		remateButton_actionPerformed(e);
	 else if (e.getSource()==this.speciesButton)
		speciesButton_actionPerformed(e);
	 else if (e.getSource()==this.hammerFeeButton)
		hammerFeeButton_actionPerformed(e);
	 else if(e.getSource()==this.advertisingFeeButton)
		 advertisingFeeButton_actionPerformed(e);
	 else if(e.getSource()==this.craneFeeButton)
		craneFeeButton_actionPerformed(e);
	 else if(e.getSource()==this.otherChargeButton)
		otherChargeButton_actionPerformed(e);
	 else if(e.getSource()==this.periodButton)
		periodButton_actionPerformed(e);
	 else if(e.getSource()==this.branchButton)
		branchButton_actionPerformed(e);
	 else if(e.getSource()==this.otherRefsButton)
		otherRefsButton_actionPerformed(e);
	 else if(e.getSource()==this.clearRefsButton)
		clearRefsButton_actionPerformed(e);
	 else if(e.getSource()==this.numberField)
		numberField_actionPerformed(e);
	 else if(e.getSource()==this.printButton)
		printButton_actionPerformed(e);
	 else if(e.getSource()==this.correctButton)
		 correctButton_actionPerformed(e);
	 else if(e.getSource()==this.saveButton)
		 saveButton_actionPerformed(e);
	 else if(e.getSource()==this.billExpensesButton)
		 billExpensesButton_actionPerformed(e);
     else if(e.getSource()==this.doneButton)
		 doneButton_actionPerformed(e);
	 else if(e.getSource()==this.backButton)
		 backButton_actionPerformed(e);
	 else if(e.getSource()==this.nextButton)
		 nextButton_actionPerformed(e);
	 else if(e.getSource()==this.cancelButton)
		 cancelButton_actionPerformed(e);
	 else if(e.getSource() == this.cancelOtherItem)
		 cancelOtherItem_actionPerformed(e);
  }//actionPerformed

  /**
   * Only the details table reacts to keys, where Delete removes the selected line.
   */
  public void keyPressed(KeyEvent e)
  {
    if(e.getSource()==this.detailsTable)
      detailsTable_keyPressed(e);
	}

  public void keyReleased(KeyEvent e)
  {}

  public void keyTyped(KeyEvent e)
  {}

  /**
   * Only the details table reacts to clicks, where a double click edits the selected line.
   */
  public void mouseClicked(MouseEvent e)
  {
    if(e.getSource()==this.detailsTable)
      detailsTable_mouseClicked(e);
  }

  public void mouseEntered(MouseEvent e)
  {}

  public void mouseExited(MouseEvent e)
  {}

  /**
   * Uses the press event so the popup opens as soon as the "more" button is pressed, at the
   * pointer.
   */
  public void mousePressed(MouseEvent e)
  {
    if(e.getSource()==this.moreButton)
      moreButton_mousePressed(e);
  }

  public void mouseReleased(MouseEvent e)
  {}



    /**
     * Opens the auction picker modally. A null selection means the user cancelled, and the
     * document stays unchanged.
     */
    private void remateButton_actionPerformed(ActionEvent e)
    {
      SeleccionRemateDialog di=new SeleccionRemateDialog(this,true,16);
      if(di.getSelectedValue()==null)
          return;
      facturacion.ent.Remate r=(facturacion.ent.Remate)di.getSelectedValue();
      // Only the auction id goes into the document. Step 1 of `advance` requires it to be
      // positive.
      settlement.remateId=r.id;
      remateField.setText(r.name);
      refreshState();
    }//remateButton_actionPerformed

    /**
     * Lets the user describe one species line in a modal dialog. A null result means cancel, and
     * otherwise the line is appended.
     */
    private void speciesButton_actionPerformed(ActionEvent e)
    {
        facturacion.ent.DocumentLine d=new facturacion.ent.DocumentLine();
        // When the exempt modality is chosen, the new line starts with tax code 1.
        if(exemptRadio.isSelected())
            d.tax.code=1;//exento
        SpeciesDialog j=new SpeciesDialog(this,true,settlement.modality,d,documentKind);
        if(j.getResult()==null)
            return;
        d=j.getResult();
        // `showTotals` reads `settlement.totals` and rebuilds the table, so it runs after the line
        // has been added.
        settlement.addLine(d );
        showTotals();
        refreshState();
    }

    /**
     * Appends a one-unit line copied from the commission product the user picks. Cancelling the
     * picker adds nothing.
     */
    private void hammerFeeButton_actionPerformed(ActionEvent e)
    {
      CommissionSelectDialog hammerFeeDialog = new CommissionSelectDialog(this,true);
      if(hammerFeeDialog.getSelectedValue()==null)
          return;
      facturacion.ent.Product2 p=hammerFeeDialog.getSelectedValue();
      facturacion.ent.DocumentLine d2 = new facturacion.ent.DocumentLine();
      d2.quantity= BigDecimal.ONE;
      d2.lineNumber = settlement.getLines().size() + 1;
      d2.description=p.description;
      d2.productId=p.id;
      d2.unitPrice=p.price;
      d2.percent=p.percent;
      d2.tax =new facturacion.ent.Impuesto(p.taxCode);
      d2.lineType=p.kind;
      d2.category=p.category;
      d2.accountCode=p.accountCode;
      // Unlike the advertising and crane buttons, which copy `expense` from the product, this
      // always marks the line with 1.
      d2.expense=1;      // indica que es gasto
      settlement.addLine(d2);
      showTotals();
      refreshState();
    }//hammerFeeButton_actionPerformed

    /**
     * Same line building as the commission button, but the product comes from the expense picker
     * and its own `expense` value is kept.
     */
    private void advertisingFeeButton_actionPerformed(ActionEvent e)
    {
      ExpenseSelectorDialog advertisingFeeDialog = new ExpenseSelectorDialog(this,true);
      if(advertisingFeeDialog.getSelected()==null)
          return;
      facturacion.ent.Product2 p=advertisingFeeDialog.getSelected();
      facturacion.ent.DocumentLine d2 = new facturacion.ent.DocumentLine();
      d2.quantity= BigDecimal.ONE;
      d2.lineNumber = settlement.getLines().size() + 1;
      d2.description=p.description;
      d2.productId=p.id;
      d2.unitPrice=p.price;
      d2.percent=p.percent;
      d2.tax =new facturacion.ent.Impuesto(p.taxCode);
      d2.lineType=p.kind;
      d2.category=p.category;
      d2.accountCode=p.accountCode;
      d2.expense=p.expense;
      settlement.addLine(d2);
      showTotals();
      refreshState();
    }//advertisingFeeButton_actionPerformed

    /**
     * Same as the advertising handler, with the product taken from the crane-expense picker.
     */
    private void craneFeeButton_actionPerformed(ActionEvent e)
    {
      CraneExpenseSelectDialog craneFeeDialog = new CraneExpenseSelectDialog(this,true);
      if(craneFeeDialog.getSelectedValue()==null)
          return;
      facturacion.ent.Product2 p=craneFeeDialog.getSelectedValue();
      facturacion.ent.DocumentLine d2 = new facturacion.ent.DocumentLine();
      d2.quantity= BigDecimal.ONE;
      d2.lineNumber = settlement.getLines().size() + 1;
      d2.description=p.description;
      d2.productId=p.id;
      d2.unitPrice=p.price;
      d2.percent=p.percent;
      d2.tax =new facturacion.ent.Impuesto(p.taxCode);
      d2.lineType=p.kind;
      d2.category=p.category;
      d2.accountCode=p.accountCode;
      d2.expense=p.expense;
      settlement.addLine(d2);
      showTotals();
      refreshState();
    }//craneFeeButton_actionPerformed

    /**
     * Fills the billing-address panel from the head office when `receptorBranch` is null, or from
     * that branch otherwise. The arrow labels mark which of the two buttons is in effect.
     */
    private void showClient()
    {
        if(this.receptorBranch==null)
        {
          addressField.setText(client.address);
          Comuna c=null;
          // If the comuna lookup fails, the method returns with the address field already updated
          // but the comuna and phone fields still showing the old values.
          try{c=AppContext.DataAccess.getComuna(AppContext.Session,client.comunaId);}
          catch(Exception ex)
          {UtilI.showError(this,ex);return;}
          this.communeField.setText(c.nombre);
          this.phoneField1.setText(client.phone1);
          this.phoneField2.setText(client.phone2);
          arrowLabel.setVisible(true);
          arrowLabel2.setVisible(false);
          // The head office counts as the default billing address only if no branch has
          // `facturacionAqui == 1`. For example, branches with flags 0 and 1 leave the box
          // unchecked.
          defaultBillingCheck.setSelected(true);
          for(int i=0;i<client.branches.size();i++)
            if(((reutil.Sucursal)client.branches.get(i)).facturacionAqui==1)
            {
              this.defaultBillingCheck.setSelected(false);
              break;
            }
        }
        else
        {
          this.addressField.setText(receptorBranch.direccion);
          Comuna c=null;
          try{c=AppContext.DataAccess.getComuna(AppContext.Session,receptorBranch.idComuna);}
          catch(Exception ex)
          {UtilI.showError(this,ex);return;}
          this.communeField.setText(c.nombre);
          this.phoneField1.setText(receptorBranch.fono1);
          this.phoneField2.setText(receptorBranch.fono2);
          arrowLabel.setVisible(false);
          arrowLabel2.setVisible(true);
          // In branch mode the box mirrors that branch's own flag.
          this.defaultBillingCheck.setSelected(receptorBranch.facturacionAqui==1);
        }
    }

    /**
     * Lets the user pick one of the client's branches as the billing address, then reloads the
     * client's branch list before showing the address.
     */
    private void branchOfficeButton_actionPerformed(ActionEvent e)
    {
        SeleccionClienteDialog s=new SeleccionClienteDialog(this,true,client.id);
        if(s.obtenerSucursal()==null)
                return;
        // The branch is stored before the reload, so a failed reload keeps the new branch without
        // refreshing the panel.
        this.receptorBranch=s.obtenerSucursal();
        try{client.branches=AppContext.DataAccess.getBranches(AppContext.Session, client.id);}
        catch(Exception ex){UtilI.showError(this,ex);return;}
        showClient();
    }

    /**
     * Switches the billing address back to the client's own head-office data.
     */
    private void headOfficeButton_actionPerformed(ActionEvent e)
    {
        this.receptorBranch=null;
        showClient();
    }

    /**
     * Opens the client record for viewing and then reloads it by rut. `getClient` resets the
     * billing address to the client's default billing branch.
     */
    private void viewDataButton_actionPerformed(ActionEvent e)
    {
      new MandanteDialog(this,true,client.id,false);
      getClient();
      refreshState();
    }

    /**
     * Only the rut of the picked client is used. `getClient` fetches the full record by that rut.
     */
    private void searchButton_actionPerformed(ActionEvent e)
    {
        MandanteSelectDialog  c=new MandanteSelectDialog(this,true);
        if(c.getResult()==null)
          return;
        facturacion.ent.Mandante m=(facturacion.ent.Mandante)c.getResult();
        rutField.setText(m.rut);
        getClient();
        nextButton.requestFocus();
		}

    /**
     * Creates a new client through the client dialog and then loads it by rut, as a search would.
     */
    private void newButton_actionPerformed(ActionEvent e)
    {
        MandanteDialog c=new MandanteDialog(this,true,-1,true);        //new
        if(c.getResult()==null)
          return;
        facturacion.ent.Mandante m=(facturacion.ent.Mandante)c.getResult();
        this.rutField.setText(m.rut);
        getClient();
        nextButton.requestFocus();
    }

    /**
     * Lets Enter save the document while the save button is still enabled. The event itself is not
     * used.
     */
    private void numberField_actionPerformed(ActionEvent e)
    {
        if(this.saveButton.isEnabled())
            saveButton_actionPerformed(null);
    }

    /**
     * On a double click, edits the line under the selected row. Table rows map one-to-one onto
     * `settlement.lines` because `showDetails` builds one row per line in order.
     */
    private void detailsTable_mouseClicked(MouseEvent e)
    {
        if(e.getClickCount()!=2)
          return;
        int j=detailsTable.getSelectedRow();
        if(j==-1)
          return;

        facturacion.ent.DocumentLine d=(facturacion.ent.DocumentLine)settlement.lines.get(j);
          //dialogito de modificación.
        if(d.lineType==0)
        {
          SpeciesDialog dd=new SpeciesDialog(this,true,settlement.modality,d,documentKind);
          if(dd.getResult()==null)
              return;
          d=dd.getResult();

        }
        else
        {
          LiquidationChargeDialog dd=new LiquidationChargeDialog(this,true,d,documentKind);
          if(dd.getResult()==null)
              return;
          d=(facturacion.ent.DocumentLine)dd.getResult();
        }
        // Puts the edited line back at the same index it was read from.
        settlement.setLine(d, j);
        showTotals();
		    refreshState();
    }

	/**
	 * Removes the selected line when Delete is pressed, but only in line-edit modes 3 and 4 and
	 * only when a row is selected.
	 */
	private void detailsTable_keyPressed(KeyEvent e)
	{
    if(documentKind!=3 && documentKind!=4)
      return;
		if(e.getKeyCode()!=KeyEvent.VK_DELETE)
			return;
		 int j=detailsTable.getSelectedRow();
		 if(j==-1)
		 	return;
		 settlement.removeLine(j);
		 showTotals();
		 refreshState();
	}



    /**
     * Asks for a due date and rejects one earlier than the issue date. A due date equal to the
     * issue date is accepted, because only a negative comparison is refused.
     */
    private void dueDateButton_actionPerformed(ActionEvent e)
    {
        VObtFecha d=new  VObtFecha(this,true,"Fecha de Vencimiento:",
            this.settlement.dueDate);
        if(d.get()==null)
            return;
        if(d.get().compareTo(this.settlement.issueDate)<0)
        {
            UtilI.showWarning(this,"La fecha de vencimiento no puede ser anterior a la de emisión");
            return;
        }
        this.dueDateField.setText(""+d.get());
        this.settlement.dueDate=d.get();
    }

    /**
     * Asks for an issue date. Without `Permiso.ok(800)`, only today's date is accepted.
     */
    private void issueDateButton_actionPerformed(ActionEvent e)
    {
      VObtFecha d=new  VObtFecha(this,true,"Fecha de Emisión:",
          this.settlement.issueDate);
      if(d.get()==null)
          return;
      if(!Permiso.ok(800) && !UtilFechas.esHoy(d.get()))
      {
        UtilI.showWarning(this,"No tiene permiso para crear liquidaciones-factura de días anteriores.");
        return;
      }
      // The due date follows the issue date only if both fields showed the same text before the
      // change. For example, both on the 5th and a new issue date of the 7th moves both to the
      // 7th, while a due date of the 10th stays where it is.
      boolean f2=issueDateField.getText().equals(dueDateField.getText());
      issueDateField.setText(""+d.get());
      settlement.issueDate=d.get();
      if(f2)
      {
        dueDateField.setText(""+d.get());
        settlement.dueDate=settlement.issueDate;
      }
    }


    /**
     * Next and Done both go through `advance`, so they apply the same checks.
     */
    private void nextButton_actionPerformed(ActionEvent e)
    {
        advance();
    }

    /**
     * Loads the client whose rut is in the rut field. If no client has that rut, all client fields
     * are cleared. If the lookup throws, the previous client stays.
     */
    private void getClient()
    {
        facturacion.ent.Mandante mandante0;
        try{mandante0=AppContext.DataAccess.getMandanteByRut(AppContext.Session,this.rutField.getText());
            if(mandante0==null)
            {clearClientFields();return;}}
        catch(Exception ex){UtilI.showError(this,ex);return;}

        this.client=mandante0;
        this.rutField.setText(this.client.rut);
        this.nameField.setText(this.client.name);
        this.shortNameField.setText(this.client.shortName);
        this.observationsArea.setText(Util.toDisplayText(this.client.notes));
        // Links the document to the client right away. Step 1 of `advance` sets the same id again
        // before saving.
        settlement.mandanteId=this.client.id;

        this.receptorBranch=null;
        // The first branch with `facturacionAqui == 1` becomes the billing address. If there is
        // none, `receptorBranch` stays null and the head office is used.
        for(int i=0;i<this.client.branches.size();i++)
        {
            Sucursal b=(Sucursal)client.branches.get(i);
            if(b.facturacionAqui==1)
            {
              this.receptorBranch=b;
              break;
            }
        }
        showClient();
        refreshState();
    }

    /**
     * Rebuilds the table from `settlement.getLines()` with five columns: line number, quantity,
     * item, unit price and total. Any lookup failure shows an error and leaves the table as it
     * was.
     */
    private void showDetails()
	{
      // The print templates for the current document type are loaded before any description is
      // wrapped below.
      try{InvoicePrinter2.loadTemplates(this.settlement.documentType);}
      catch(Exception e)
      {UtilI.showError(this,e);return;}

		Vector v= settlement.getLines();
		String[] titles=new String[]{"Línea","Cantidad","Ítem","Precio Unit.","Total"};
		Informe dd=new Informe("",titles);
		dd.setTipoCol(1,Informe.COL_CANT);
		dd.setTipoCol(3,Informe.COL_PREC);
		dd.formatearCifras(new int[]{1,3,4});
		Object[][] data=new Object[v.size()][5];
		// Only type-0 lines use up printed line numbers, as many as their wrapped description has.
		// For example, a species wrapping to three lines shows "1-3.-", a following charge shows
		// "CARGO", and the next single-line species shows "4.-".
		int lineNo=1;
		for(int i=0;i<v.size();i++)
		{
			facturacion.ent.DocumentLine d=(facturacion.ent.DocumentLine)v.get(i);
			if(d.lineType==0)
			{
				Vector vt;
				try{vt=InvoicePrinter2.wrapTextDefault(d.description);}
				catch(Exception e)
				{UtilI.showError(this,e);e.printStackTrace();return;}

				// a description spanning several printed lines takes a range of line numbers
				if(vt.size()>1)
				{
					data[i][0]=lineNo+"-"+(lineNo+vt.size()-1)+".-";
          // Moves the counter to the last printed line of this description. The increment at the
          // end of the loop then points it at the next free number.
          lineNo=lineNo+vt.size()-1;
				}
				else
					data[i][0]=lineNo+".-";
				data[i][1]=d.quantity;
				data[i][3]=d.unitPrice;
				data[i][4]=d.total;
			}
			else
			{
				data[i][1]="";
				data[i][3]="";

        // Type-3 charges show their total negated and, when they have a nonzero percent, show it
        // as a negative percentage, such as "-10%" for 10. Other non-species types leave those
        // cells empty.
        if(d.lineType==3)
        {
          data[i][0]="CARGO";
          data[i][4]=d.total.negate();
          if(d.percent.compareTo(new BigDecimal("0"))!=0)
          data[i][3]="-"+Util.getCifraConPuntos(d.percent,0)+"%";
        }
				// Cancels the increment at the end of the loop, so rows that are not species do
				// not use up a line number.
				lineNo--;
			}
			data[i][2]=d.description;
			// Each line tied to a product costs one server lookup. A description that differs from
			// the product's description is marked with "(*)".
			if(d.productId!=0)
			{
				facturacion.ent.Product2 p;
				try{p=AppContext.DataAccess.getProduct(AppContext.Session,d.productId);}
				catch(Exception ex){UtilI.showError(this,ex);return;}
				if(!p.description.equals(d.description))
					data[i][2]="(*)"+d.description;
			}

			lineNo++;
		}//for
		dd.setDatos(data);
    // Relative widths for the five columns, passed to `UtilI.fillTable`.
    int ww[]={7,12,57,12,12};
		UtilI.fillTable(detailsTable,ww,dd);
	}//showDetails

    /**
     * Copies `settlement.totals` into the total fields and then rebuilds the details table. Every
     * change to the lines goes through here.
     */
    private void showTotals()
    {
        exemptTotalField.setText(settlement.totals.exempt+"");
        netTotalField.setText(""+settlement.totals.net);
        ivaTotalField.setText(""+settlement.totals.vat);
        plusTaxField.setText(""+settlement.totals.additionalTaxes);
        // The species amount is the total plus charges when no VAT is retained, for example 1000 +
        // 200 = 1200. When VAT is retained it is the net plus the retained charges instead.
        if(settlement.totals.retainedIva==0)
        {
            speciesField.setText(""+settlement.totals.total.add(
                new BigDecimal(settlement.totals.charges)));
        }
        else
            speciesField.setText(settlement.totals.net.add(
               new BigDecimal(settlement.totals.retainedCharges))+"");

        exemptChargeField.setText(""+settlement.totals.exemptCharges);
        netChargeField.setText(""+settlement.totals.netCharges);
        ivaChargeField.setText(""+settlement.totals.vatCharges);
        chargesField.setText(""+settlement.totals.charges);
        totalField.setText(""+settlement.totals.total);
        showDetails();
    }

    /**
     * Shows the number and dates of `settlement` and resets the client, total, auction, payment,
     * comment and attention fields to blank or zero.
     */
    private void showSettlementHeader()
    {
        // A number of 0 means none has been assigned yet, so the field is left empty.
        if(settlement.number==0)
            numberField.setText("");
        else
            numberField.setText(""+settlement.number);

        if(settlement.issueDate!=null)
            issueDateField.setText(""+settlement.issueDate);
        else
            issueDateField.setText("");

        if(settlement.dueDate!=null)
            dueDateField.setText(""+settlement.dueDate);
        else
            dueDateField.setText("");

        this.rutField.setText("");
        this.nameField.setText("");
        this.shortNameField.setText("");
        this.observationsArea.setText("");
        exemptTotalField.setText("0");
        netTotalField.setText("0");
        ivaTotalField.setText("0");
        plusTaxField.setText("0");
        speciesField.setText("0");
        exemptChargeField.setText("0");
        netChargeField.setText("0");
        ivaChargeField.setText("0");
        chargesField.setText("0");
        totalField.setText("0");
        remateField.setText("");
        paymentField.setText("");
        commentField.setText("");
        attentionField.setText("");
        showDetails();
    }

    /**
     * No lower bound is checked here. `refreshState` enables this button only from step 1 on and
     * while the document is unsaved.
     */
    private void backButton_actionPerformed(ActionEvent e)
    {
        step--;
        refreshState();
    }


    /**
     * Checks and applies the data of the current tab, then moves to the next one. Every failed
     * check returns before `step++`, and `doneButton_actionPerformed` relies on that to notice a
     * failure.
     */
    private void advance()
    {
        // `UtilI.commitEdits` runs before any field of the dialog is read.
        UtilI.commitEdits(this);
        if(step==0)
        {
          // Cleared first so that returning to step 0 and choosing another modality does not keep
          // an old retained-VAT flag.
          settlement.totals.retainedIva=0;
          // If no document-type radio is selected, the type stays as it was before.
          if(settlementRegisterRadio.isSelected())
            settlement.documentType=facturacion.ent.DocumentTypes.SETTLEMENT;
          else if(invoiceRegisterRadio.isSelected())
            settlement.documentType=facturacion.ent.DocumentTypes.SETTLEMENT_INVOICE;
          else if(electronicInvoiceRadio.isSelected())
            settlement.documentType=facturacion.ent.DocumentTypes.ELECTRONIC_SETTLEMENT_INVOICE;

            // Maps the chosen modality to `settlement.modality` and to the status label: exempt is
            // 1, VAT is 2, retained VAT is 3 and free mode is 5. Only retained VAT sets
            // `totals.retainedIva`.
            if(this.exemptRadio.isSelected())
            {
                settlement.modality=1;
                this.modalityStatusLabel.setText(DocumentTypes.getName(settlement.documentType)+" EXENTA");
            }
            else if(this.vatRadio.isSelected())
            {
                settlement.modality=2;
                this.modalityStatusLabel.setText(DocumentTypes.getName(settlement.documentType)+" CON IVA");
            }
            else if(this.withheldVatRadio.isSelected())
            {
                settlement.modality=3;
                settlement.totals.retainedIva=1;
                this.modalityStatusLabel.setText(DocumentTypes.getName(settlement.documentType)+" CON IVA RETENIDO");
            }
            else if(this.exemptOrVatRadio.isSelected())
            {
                settlement.modality=5;
                settlement.totals.retainedIva=0;
                this.modalityStatusLabel.setText(DocumentTypes.getName(settlement.documentType)+" modo libre");
            }

            // An empty label means none of the modality radios matched, so the user must choose
            // one.
            if(modalityStatusLabel.getText().length()==0)
            {
              UtilI.showWarning(this,"Debe indicar la MODALIDAD");return;}

            // Billing the company's own rut is refused unless `unrestricted` is set.
            if(!unrestricted && this.client.rut.equals(AppContext.Company.rut))
            {
              UtilI.showMessage(this,"No puede facturar a la misma empresa.");
              return;
            }

            // Once step 0 passes, the modality can no longer be changed.
            exemptRadio.setEnabled(false);
            vatRadio.setEnabled(false);
            withheldVatRadio.setEnabled(false);
            exemptOrVatRadio.setEnabled(false);

            // Copies the client and, if set, the billing branch into `settlement.receptor`, the
            // receptor data that is saved and printed.
            try{InvoiceHelper.fillFormFromRecord(this.settlement.receptor,
                    this.client,this.receptorBranch);}
            catch(Exception e)
            {UtilI.showError(this,e);return;}
            // Writes the receptor data just filled in to standard output.
            System.out.println("mandante.rut="+client.rut);
            System.out.println("sucursalrec es null?="+(this.receptorBranch==null));
            if(this.receptorBranch!=null)
              System.out.println("sucursalReceptor.dir="+this.receptorBranch.direccion);
            System.out.println("doc.receptor.rut="+settlement.receptor.taxId);
            System.out.println("doc.receptor.nombre="+settlement.receptor.businessName);
            System.out.println("doc.receptor.giro="+settlement.receptor.activity);

            //ajustes según el tipo de documento
            if(facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,this.settlement.documentType))
                UtilI.showCard(previewPanel,"elec");
            else
                UtilI.showCard(previewPanel,"normal");
        }
        else if(step==1)
        {
          // Step 1 requires an auction and at least one line.
          if(settlement.remateId<=0)
          {
            UtilI.showMessage(this,"Debe indicar el remate");return;}

          if(settlement.lines.size()==0)
          {
            UtilI.showMessage(this,"Debe indicar algún detalle.");
            return;
          }
          settlement.mandanteId=this.client.id;
          // Checks that the lines fit the modality. Retained VAT needs only lines subject to VAT
          // and no additional tax, the VAT modality forbids exempt lines, the exempt modality
          // forbids net lines, and free mode checks nothing.
          if(settlement.totals.retainedIva==1)
          {
            if(settlement.hasExemptLines()
              || settlement.totals.additionalTaxes.compareTo(BigDecimal.ZERO)!=0)
            {
              UtilI.showMessage(this,
                "En Liquidación CON IVA RETENIDO sólo debe indicar detalles afectos al IVA y sin impuesto adicional.");
              return;
            }
          }
          else if(vatRadio.isSelected())
          {
            if(settlement.hasExemptLines())
            {
              UtilI.showMessage(this,"En Liquidación CON IVA sólo debe indicar detalles NO EXENTOS.");
              return;
            }
          }
          else if(exemptRadio.isSelected())
          {
            if(settlement.hasNetLines())
            {
              UtilI.showMessage(this,"En Liquidación EXENTA sólo debe indicar detalles de productos EXENTOS.");
              return;
            }
          }

          // Payment terms and comment are copied only when leaving this step, so later edits take
          // effect only on the next pass through it.
          settlement.paymentTerms=this.paymentField.getText();
          settlement.comment=this.commentField.getText();

          // Derives the period only when none is set. An issue date equal to today uses the
          // configuration's current period, and any other date asks the server for the period that
          // contains it.
          if(accountingPeriod==null)
          {
            if(this.settlement.issueDate.compareTo(new reutil.Fecha())==0)
              accountingPeriod=settlementRecord.currentPeriod;
            else
            {
              try{accountingPeriod=AppContext.CatalogService.getPeriodForDate(AppContext.Session,
                this.settlement.issueDate);}
              catch(Exception ex)
              {UtilI.showError(this,ex);return;}
            }

            settlement.periodId=accountingPeriod.id;
            periodField.setText(""+accountingPeriod);
          }

          // Fills the issuer data from `issuerBranch`. Step 2 fills it again because the branch
          // can still be changed on the "Más Datos" tab.
          try{InvoiceHelper.fillSnapshotFromDocument(this.settlement.issuerData,this.issuerBranch);}
          catch(Exception e)
          {UtilI.showError(this,e);return;}

          // Under electronic invoicing the electronic document has to fit on one page, and a
          // failed check keeps the user on the lines tab.
          if(facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,this.settlement.documentType))
          {
            this.electronicPrinter.setDocument(settlement);
            if(AppContext.electronicInvoicing)
              if(!electronicPrinter.isSinglePage())
              {
                UtilI.showMessage(this,"La liquidación-factura electrónica no puede ocupar más de una página. Por favor incluya menos detalles.");
                return;
              }
          }
        }
        else if(step==2)
        {
          // Attention is copied only here, when leaving the "Más Datos" tab.
          settlement.attention=this.attentionField.getText();
          // The printer (InvoicePrinter2) prints the issue date as date.
          settlement.date=settlement.issueDate;
          // Hands the document to the printer before the print tab becomes active.
          this.printer.setDocument(settlement);
          // The next folio is shown as a suggestion. Electronic saves ignore it unless
          // `unrestricted` is set, because the server assigns the number then.
          if(!folioFetched)
          {
            long f=-1;
            try{f=AppContext.DataAccess.getNextFolio(AppContext.Session,settlement.documentType);}
            catch(Exception e){UtilI.showError(this, e);return;}
            numberField.setText(""+f);
            folioFetched=true;
          }
          if(facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,this.settlement.documentType))
          {
            this.electronicPrinter.setDocument(settlement);
            if(AppContext.electronicInvoicing)
              if(!electronicPrinter.isSinglePage())
              {
                UtilI.showMessage(this,"La liquidación-factura electrónica no puede ocupar más de una página. Por favor incluya menos detalles.");
                return;
              }
          }
          // For electronic documents handled by the server, the step labels are renumbered because
          // no number is typed. Otherwise the original three-step wording is restored.
          if(AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,settlement.documentType) && !unrestricted)
          {
            step1Label.setText("NÚMERO del documento");
            step2Label.setText("PASO 1: GUARDAR");
            step3Label.setText("PASO 2: IMPRIMIR");
            step4Label.setText("PASO 4: GENERAR FACTURA CON GASTOS");
          }
          else
          {
            step1Label.setText("PASO 1: Ingresar el NÚMERO del documento");
            step2Label.setText("PASO 2: GUARDAR");
            step3Label.setText("PASO 3: IMPRIMIR");
            step4Label.setText("PASO 4: GENERAR FACTURA CON GASTOS");
          }
          // Fills the issuer snapshot again, so a branch changed on this tab is included.
          try{InvoiceHelper.fillSnapshotFromDocument(this.settlement.issuerData,this.issuerBranch);}
          catch(Exception e)
          { UtilI.showError(this,e);return;}
        }
        else
        {
          // Finishing at step 3 asks for confirmation if nothing was printed, then starts a new
          // document. It returns directly because `resetForm` has already set `step` to 0.
          if(!printed && !UtilI.confirm(this,"No ha impreso, desea aún así terminar?"))
            return;
          resetForm();
          return;
        }

        step++;
        refreshState();
    }

    /**
     * Throws away the document in progress. `refreshState` disables this button once the document
     * is saved.
     */
    private void cancelButton_actionPerformed(ActionEvent e)
    {
        resetForm();
    }

    /**
     * Prints the saved document. Electronic documents under electronic invoicing go through the
     * SII send state and are opened by key. Other documents print directly, on a local printer, or
     * through a server print request.
     */
    private void printButton_actionPerformed(ActionEvent e)
    {
        if(AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,settlement.documentType))
        {
          // Printing is refused while the send state reports an error. Below RECEIVED, the
          // configuration decides whether printing is allowed at all.
          if(EstadoEnvio.esError(sendMonitor.getEstado()))
          {
            UtilI.showMessage(this,"Hubo envío o documento con problemas. No se puede imprimir.");
            return;
          }
          if(sendMonitor.getEstado()<EstadoEnvio.RECEIVED)
          {
            if(!this.settlementRecord.printableBeforeReceipt)
            {
              UtilI.showMessage(this,"El documento no es imprimible si no es al menos recibido por el SII.");
              return;
            }
            // Option 0 prints, option 1 or a closed dialog (-1) cancels, and option 2 prints and
            // stops asking.
            if(facturacion.ent.DocumentTypes.askBeforePrint == 1)
            {
              int op=UtilI.askOption(this,
                  "El documento aún no ha sido recibido por el SII, desea imprimir de todas formas?\n\n"+
                      "(se seguirá intentando, incluso si ud. cierra la ventana.\n"+
                      "Después puede ver estados en SII->Listar Envíos al SII)\n ",
                      new String[]{"Sí","No","Sí, y no volver a preguntarme"});
              System.out.println("op="+op);
              if(op==1 || op==-1)
                  return;
              if(op==2)
              {
                // Failure to store the preference on the server is ignored, and the static flag
                // still turns the question off for this session.
                try
                {AppContext.DataAccess.setAskBeforePrint(AppContext.Session,0);}
                catch(Exception ex){}
                facturacion.ent.DocumentTypes.askBeforePrint=0;
              }
            }
          }


          // Opens the stored document by its key. Only a successful open marks it as printed.
          try{InvoiceHelper.openDocument(this,settlement.getKey(),true,true);}
          catch(Exception ex)
          {
            UtilI.showMessage(this,"Error en 1: "+ex.getMessage());
            return;
          }
          printed=true;
          return;
        }

        // With direct printing, the output is generated at once. A false result aborts without
        // marking the document as printed.
        if(AppContext.directPrinting)
        {
          if(AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,settlement.documentType))
          {
            if(!electronicPrinter.saveDefault())
              return;
          }
          else
            if(!printer.generateOutput())
              return;
        }
        else
        {
          // The printer configured for the type is used unless the type has no printer name, in
          // which case the user must pick one or cancel.
          Impresora a=facturacion.ent.DocumentTypes.getPrinter(settlement.documentType);

          if(facturacion.ent.DocumentTypes.getPrinterName(settlement.documentType)==null)
          {
            ClientSelectDialog4 p=new ClientSelectDialog4(this,true);
            if(p.getSelectedClient()==null)
              return;
            a=(Impresora)p.getSelectedClient();
          }

          // Describes the print job for the server path. Number and type identify the document,
          // and `assigneeId` is the chosen printer's id.
          PrintRequest r=new PrintRequest();
          r.number=settlement.number;
          r.documentType=settlement.documentType;
          r.assigneeId=a.id;
          // Copy mode 1 makes electronicPrinter.hayPaginaCopia false below.
          r.copyMode=1;

          // Compares the chosen printer with the printers installed on this machine.
          Vector printerNames;
          try{printerNames=Imprimidor.getNombresImpCualquiera();}
          catch(Exception ex)
          {UtilI.showError(this,ex);return;}
          // a printer installed here prints locally, otherwise the request goes to the server
          if(Util.estaAqui(a.nombreCompleto,printerNames))
          {
            if(AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,settlement.documentType))
            {
              electronicPrinter.hayPaginaCopia=r.copyMode==0;
              electronicPrinter.saveTo(r.headOffice==1,a.nombreCompleto);
            }
            else
              if(!printer.generateOutput())
                return;
          }
          else
            try{AppContext.DataAccess.sendPrintRequest(AppContext.Session,r);}
            catch(Exception ex)
            {UtilI.showError(this,ex);return;}
        }

        // Focus moves to the next sensible action: billing expenses if that button is visible,
        // otherwise finishing.
        printed=true;
        if(this.billExpensesButton.isVisible())
          this.billExpensesButton.requestFocus();
        else
          this.nextButton.requestFocus();
    }

    /**
     * Runs every remaining step in one click. It calls `advance` until step 3 is reached or a step
     * fails to move, then saves and, if the save succeeded, prints.
     */
    private void doneButton_actionPerformed(ActionEvent e)
    {
      while(true)
      {
        if(step==3)
        {
          // `saveButton_actionPerformed` returns nothing, so success is read from the `saved`
          // flag.
          saveButton_actionPerformed(null);
          if(!saved)
            return;
            boolean printed=true;
            if(printed)
              printButton_actionPerformed(null);
          return;
        }//step==3

        // Keeps the step from before `advance`. If `step` did not grow, a check failed and its
        // message has already been shown, so the loop stops.
        int j=step;
        advance();
        if(j>=step)
          return;
      }//while
    }//doneButton_actionPerformed

    /**
     * Gives a saved document a new number on the server, optionally voiding the old folio. The
     * local number changes only after the server call succeeds.
     */
    private void correctButton_actionPerformed(ActionEvent e)
    {
      String number=JOptionPane.showInputDialog(this,"Nuevo número para el documento:");
      if(number==null)
        return;
      // Rejects input that `Validador.esInt(number,1)` does not accept, before asking for any
      // confirmation.
      if(!Validador.esInt(number,1))
      {
        UtilI.showWarning(this,"Ingrese un _número_ válido");
        return;
      }
      int i=Integer.parseInt(number);
      if(!UtilI.confirm(this,"Está seguro de modificar el número del documento a "+i+"?"))
        return;
      // The second question decides the final argument of `changeDocumentNumber`: whether the old
      // folio is voided at the same time.
      boolean b=UtilI.confirm(this,"Desea al mismo tiempo ANULAR el folio "+settlement.number+"?");
      try
      {
        AppContext.DataAccess.changeDocumentNumber(AppContext.Session, settlement.number,settlement.documentType,i,b);
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
        return;
      }
      this.numberField.setText(""+i);
      settlement.number=i;
      this.repaint();
    }//correctButton_actionPerformed

    /**
     * The boolean result of `saveDocument` is not used here. Callers read the `saved` flag
     * instead.
     */
    private void saveButton_actionPerformed(ActionEvent e)
    {
      saveDocument();
    }

    /**
     * Opens expense billing as a non-modal dialog on the same settlement object.
     */
    private void billExpensesButton_actionPerformed(ActionEvent e)
    {
      new ExpenseBillingDialog(this,false,settlement);
    }//billExpensesButton_actionPerformed

    /**
     * Changes the issuer branch of this document only. `resetForm` sets the default branch back
     * for the next document.
     */
    private void branchButton_actionPerformed(ActionEvent e)
    {
        SeleccionSucursalDialog r=new SeleccionSucursalDialog(this,true);
        if(r.obtenerSucursal()==null)
          return;
        issuerBranch=(reutil.Sucursal)r.obtenerSucursal();
        settlement.branchId=issuerBranch.id;
        branchField.setText(issuerBranch.nombre);
    }

    /**
     * A period picked here replaces the derived one and, since `resetForm` keeps it, also applies
     * to later documents.
     */
    private void periodButton_actionPerformed(ActionEvent e)
    {
      AccountingPeriodPicker p=new AccountingPeriodPicker(this,true);
      if(p.getSelected()==null)
        return;
      accountingPeriod=(AccountingPeriod)p.getSelected();
      settlement.periodId=accountingPeriod.id;
      periodField.setText(""+accountingPeriod);
    }//periodButton_actionPerformed

    /**
     * Adds a free-text discount line of type 3. The user can cancel at the description, the amount
     * or the yes/no question.
     */
    private void otherChargeButton_actionPerformed(ActionEvent e)
    {
        String glosa=UtilI.askText(this,"Descripción?");
        if(glosa==null)
          return;
        BigDecimal i=UtilI.askDecimal(this,"Monto del descuento?"
            ,null,0L,false,Util.AMOUNT_FORMAT);
        if(i==null)
          return;

        int op=UtilI.askYesNo(this,"Es comisión martillo de liquidación-factura recibida?");
        if(op==-1)      //cancela
          return;
        facturacion.ent.DocumentLine d2 = new facturacion.ent.DocumentLine();
        d2.quantity= BigDecimal.ONE;
        d2.description=glosa;
        // The amount is stored as a negative unit price. For example, an amount of 500 becomes
        // -500 on one unit.
        d2.unitPrice = i.negate();
        d2.lineType=3;
        if(op==1)           //comisión martillo
          d2.expense=1;
        settlement.addLine(d2);
        showTotals();
        refreshState();
      }//otherChargeButton_actionPerformed

    /**
     * Opens the popup at the point where the "more" button was pressed.
     */
    private void moreButton_mousePressed(MouseEvent e)
    {
      popupMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    /**
     * Replaces the current lines with the lines of another settlement, with signs reversed. The
     * user picks that settlement by number and type.
     */
    private void cancelOtherItem_actionPerformed(ActionEvent e)
    {
      // Asks for confirmation only when there are lines to lose.
      if(settlement.lines.size()>0)
        if(!UtilI.confirm(this,"Los detalles ya agregados se quitarán. Desea continuar?"))
            return;

      LiquidationInvoiceDialog d=new LiquidationInvoiceDialog(this,true);
      if(d.getNumber()==-1)
        return;
      Invoice settlement2;
      try{settlement2=AppContext.DataAccess.getInvoice(AppContext.Session,d.getNumber(), d.getDocumentType());}
      catch(Exception ex)
      {
        UtilI.showError(this, ex);
        return;
      }
      // The types are compared before anything is cleared, so a mismatch leaves the current lines
      // untouched.
      if(settlement2.documentType!=settlement.documentType)
      {
        UtilI.showMessage(this,"El tipo de documento debe coincidir con el que ha seleccionado para este documento");
        return;
      }
      settlement.lines.clear();
      // The loaded line objects are negated in place and added. For example, a total of 1000 at a
      // unit price of 500 becomes -1000 at -500.
      for(int i=0;i<settlement2.lines.size();i++)
      {
        facturacion.ent.DocumentLine j=(facturacion.ent.DocumentLine)settlement2.lines.get(i);
        j.total=j.total.negate();
        j.unitPrice=j.unitPrice.negate();
        settlement.addLine(j);
      }
      // Recalculates once after all the lines have been copied, then updates the fields and the
      // table.
      settlement.recalculate();
      showTotals();
      refreshState();
    }

    /**
     * Appends one reference chosen in the reference dialog and shows all references as text.
     * Cancelling adds nothing.
     */
    private void otherRefsButton_actionPerformed(ActionEvent e)
    {
      ReferenceDocDialog x=new ReferenceDocDialog(this,true);
      if(x.getResult()==null)
        return;
      Anulacion a2=x.getResult();
      settlement.references.add(a2);
      this.showOtherRefs();
      refreshState();
    }//otherRefsButton_actionPerformed

    private void showOtherRefs()
    {
      String s=DocumentTypes.describeReferences(settlement.references);
      refsField.setText(s);
    }

    /**
     * Removes every reference whose code is not numeric or is "803", and keeps the other numeric
     * ones. For example, codes ["5","803","ABC"] leave only "5".
     */
    private void clearRefsButton_actionPerformed(ActionEvent e)
    {
      for(int i=0;i<settlement.references.size();i++)
      {
        Anulacion a=(Anulacion)settlement.references.get(i);
        if(Validador.esLong(a.documentCode) && !a.documentCode.equals("803"))
          continue;

        settlement.references.removeElementAt(i);
        // Stays on the same index after a removal, because the next element has shifted into it.
        i--;
      }
      this.showOtherRefs();
      refreshState();
    }//clearRefsButton_actionPerformed

    /**
     * Saves the document and returns whether the save worked. Electronic documents under
     * electronic invoicing get their number and signing data from the server and start send
     * tracking, while other documents are saved under the number typed.
     */
    private boolean saveDocument()
    {
      if(AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(AppContext.Session,settlement.documentType))
      {
        electronicPrinter.setDocument(settlement);
        if(!electronicPrinter.isSinglePage())
        {
          UtilI.showMessage(this,"El documento electrónico no puede ocupar más de una página. Por favor incluya menos detalles.");
          return false;
        }
        // The number is set to 0 so the server assigns it. Only `unrestricted` mode sends a typed
        // number.
        settlement.number=0;
        sentStatusLabel.setText("");
        sentStatusLabel.setToolTipText("");
        if(unrestricted)
        {
          numberField.setText(Util.cleanNumber(numberField.getText()));
          if(!Validador.esInt(numberField.getText(),1))
          {
            UtilI.showMessage(this,"Ingrese un número válido para la factura");
            return false;
          }
          settlement.number=Integer.parseInt(numberField.getText());
        }
        // A request id is generated only when none is set yet, so saving again after a failure
        // sends the same id. `resetForm` starts each new document with a new Invoice.
        if(settlement.requestId==0)
          settlement.requestId=Util.uniqueId();
        SaveResult sr;
        try
        {
          sr=AppContext.DataAccess.saveInvoice(AppContext.Session,settlement);
          remoteError=false;
        }
        catch(Exception ex)
        {
          // Only a RemoteException sets `remoteError` and locks the wizard. Any other error just
          // shows a message and allows another try.
          if(ex instanceof RemoteException)
          {
            remoteError=true;
            refreshState();
          }

          UtilI.showError(this,ex);
          return false;
        }
        if(!unrestricted)
        {
          // Describes what the server will also send: a PDF by e-mail when there is a receiver
          // e-mail, plus the XML when the receiver is electronic, or only the XML when there is no
          // e-mail.
          if(sr.receiverEmail.length()>0)
          {
            sentStatusLabel.setToolTipText("pdf a e-mail "+sr.receiverEmail);
            if(sr.electronicReceiver>0)
              sentStatusLabel.setText("también se enviará PDF y XML a receptor electrónico");
            else
              sentStatusLabel.setText("también se enviará PDF a receptor");
          }
          else if(sr.electronicReceiver>0)
              sentStatusLabel.setText("también se enviará DTE(xml) a receptor electrónico");
        }
        // Copies the number, ids, save date, XML id, signature, send id and the server's list of
        // references from the result into the document before it is shown or printed.
        this.settlement.number=sr.number;
        this.settlement.internalId=sr.internalId;
        this.settlement.internalCode=sr.internalCode;
        this.settlement.saveDate=sr.saveDate;
        settlement.xmlId=sr.xmlId;
        settlement.signature=sr.signature;
        settlement.sendId=sr.sendId;
        settlement.references=sr.references;

        numberField.setText(""+settlement.number);
        saved=true;
        // The electronic printer's sections are built only after the server fields have been
        // copied in.
        electronicPrinter.buildSections();
        refreshState();
        if(!unrestricted)
        {
          // Monitors the send of the saved document in its own thread, with the progress bar
          // showing indeterminate progress. `resetForm` cancels it.
          progressBar.setVisible(true);
          progressBar.setIndeterminate(true);
          sendMonitor=new SiiSendMonitor(this.settlement.sendId,settlement.getKey(),progressBar);
          refreshState();
          new Thread(sendMonitor).start();
        }
        return true;
      }

      // For all other documents the typed number is cleaned and checked, then used as the document
      // number.
      numberField.setText(Util.cleanNumber(numberField.getText()));
      if(!Validador.esInt(numberField.getText(),1))
      {
        UtilI.showMessage(this,"Ingrese un número válido para el documento");
        return false;
      }
      settlement.number=Integer.parseInt(numberField.getText());
      try
      {
        // Only the internal id, internal code and save date are copied back on this path, and the
        // number stays the one typed.
        SaveResult r=AppContext.DataAccess.saveInvoice(AppContext.Session,settlement);
        settlement.internalId=r.internalId;
        settlement.internalCode=r.internalCode;
        settlement.saveDate=r.saveDate;
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
        return false;
      }

      saved=true;
      refreshState();
      printButton.requestFocus();
      return true;
    }//saveDocument

}//class

/*
 * Looks up one dispatch guide, shows it across three tabs, and lets the user change, save, annul,
 * delete, print, preview, email or send it. The tabs are main data with lines and totals, shipping
 * and other data, and related documents with observations. The shared state is `mode`,
 * `currentGuide` and the related-documents rows. Loading runs loadGuide into showGuide, which
 * calls clearView, fillDetails, showRelatedDocs and showTotals. Every handler reads or writes
 * `currentGuide` and then calls updateButtons, which rebuilds the enabled and editable state of
 * every control from the mode, the guide, the AppContext flags and Permiso checks. Server work
 * goes through AppContext.DataAccess or AppContext.CatalogService with AppContext.Session; the
 * server is changed first, and only on success is the in-memory guide updated.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.BotellonesMovimiento;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DispensadorMovimiento;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.GuideConfig;
import facturacion.ent.GuideResult;
import facturacion.ent.Product2;
import facturacion.ent.NoteLineRef;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentTerm;
import facturacion.ent.PrintRequest;
import facturacion.ent.ReceiverInfo;
import facturacion.ent.Seller;
import facturacion.ent.ShippingInfo;
import facturacion.ent.SourceDocument;
import facturacion.ent.CompanyEntry;
import facturacion.ent.Vehicle;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.UtilFechas;
import reutil.VObtEmail;
import reutil.Archivo;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Impresora;
import reutil.Informe;
import reutil.TextEditor;
import reutil.Util;
import reutil.UtilI;

public class DetailSelectionPanel extends JDialog implements ActionListener, ItemListener, MouseListener {

    // 1 = no guide loaded, 2 = viewing, 4 = editing
    private int mode;
    /**
     * Set by edit from the server lock check; when true, updateButtons turns off the header
     * fields, and detailsClicked opens line and text editors in view mode 2 even while the dialog
     * is in mode 4.
     */
    private boolean readOnly = false;
    /**
     * Guide being shown; edits in mode 4 are written straight into this object and save sends it
     * as a whole, so Cancelar must reload it from the server to undo them.
     */
    private DispatchGuide currentGuide;
    /**
     * Loaded once in initialize; fillDetails reads its report settings for text wrapping and its
     * priceMode to choose how prices are laid out.
     */
    private GuideConfig documentConfig;
    /**
     * Rows for the related-documents table; each row carries an extra value under "idDoc", which
     * double-click and Quitar read by selected row index, so the table must always be filled from
     * this same object.
     */
    private Informe relatedDocsModel;
    private JButton btnAddQuote;
    private JButton btnAddInvoice;
    private JButton btnAddSalesNote;
    private JButton btnAnnul;
    private JButton btnSearch;
    private JButton btnCancel;
    private JButton btnPickDriver;
    private JButton btnPickCondition;
    private JButton btnPickShipTo;
    private JButton btnDelete;
    private JButton btnPickTransport;
    private JButton btnPickDate;
    private JButton btnPickOrderDate;
    private JButton btnPickReceiptDate;
    private JButton btnSave;
    private JButton btnPrint;
    private JButton btnMore;
    private JButton btnEdit;
    private JButton btnToggleInvoiced;
    private JButton btnPreview;
    private JButton btnClearDriver;
    private JButton btnClearCondition;
    private JButton btnCopyAddress;
    private JButton btnRemoveDoc;
    private JButton btnClearTransport;
    private JButton btnClearOrder;
    private JButton btnClearReceiptDate;
    private JButton btnClearVehicle;
    private JButton btnPickReceiver;
    private JButton btnPickBranch;
    private JButton btnPickVehicle;
    private JButton btnPickSeller;
    private JButton btnViewClient;
    private JCheckBox chkShipTo;
    private JLabel lblNumber;
    private JLabel lblObservations;
    private JLabel lblAdd;
    private JLabel lblOrderDate;
    private JLabel lblBottlesSent;
    private JLabel lblFixedRent;
    private JLabel lblBottles;
    private JLabel lblDispensersSent;
    private JLabel lblComment;
    private JLabel lblDispensersReturned;
    private JLabel lblVariableRent;
    private JLabel lblLoan;
    private JLabel lblDispensers;
    private JLabel lblDate;
    private JLabel lblReturnedGood;
    private JLabel lblReturnedBad;
    private JLabel lblDocType;
    private JLabel lblExempt;
    private JLabel lblOtherTax;
    private JLabel lblFullyInvoiced;
    private JLabel lblNet;
    private JLabel lblVat;
    private JLabel lblTotal;
    private JPanel mainPanel;
    private JPanel relatedPanel;
    private JPanel dispenserPanel;
    private JPanel totalsPanel;
    private JPanel contentPanel;
    private JPanel detailsPanel;
    private JPanel bottlesPanel;
    private JPanel relatedTablePanel;
    private JPanel addButtonsPanel;
    private JScrollPane observationsScroll;
    private JScrollPane relatedScroll;
    private JPopupMenu.Separator popupSeparator;
    private JTabbedPane mainTabs;
    private JLabel annulledLabel;
    private JLabel lblAttention;
    private JLabel lblBranch;
    private JLabel lblReceiverName;
    private JLabel lblReceiverRut;
    private JLabel lblReceiptDate;
    private JLabel lblDispatchCost;
    private JLabel lblClaim;
    private JLabel lblTransport;
    private JLabel lblTicket;
    private JLabel lblPackages;
    private JLabel lblVehicle;
    private JLabel lblDriver;
    private JLabel invoicedYesLabel;
    private JLabel lblOtherDocs;
    private JLabel lblModality;
    private JLabel modalityLabel;
    private JLabel orderWarningLabel;
    private JLabel lblObs;
    private JLabel lblPurchaseOrder;
    private JLabel lblEmail;
    private JLabel lblPaymentCondition;
    private JLabel lblReceiver;
    private JLabel lblRelatedDocs;
    private JLabel lblSeller;
    private JMenuItem menuAssignPdf;
    private JMenuItem menuAssignPdfCedible;
    private JMenuItem menuFixClient;
    private JMenuItem menuEmailPdf;
    private JMenuItem menuEmailPdfCedible;
    private JMenuItem menuEmailXml;
    private JMenuItem menuPrintCedible;
    private JMenuItem menuPrintNormal;
    private JMenuItem menuPrintBoth;
    private JMenuItem menuPrintCedibleCopy;
    private JMenuItem menuSendSii;
    private JMenuItem menuEditQuantity;
    private JMenuItem menuFixNumber;
    private JMenuItem menuFixType;
    private JMenuItem menuRevertAnnul;
    private JMenuItem menuViewAddress;
    private JPanel attentionRow;
    private JPanel bottlesTab;
    private JPanel driverRow;
    private JPanel commentPanel;
    private JPanel dispatchCostRow;
    private JPanel shipToRow;
    private JPanel emailRow;
    private JPanel invoicedPanel;
    private JPanel receiptDateRow;
    private JPanel issuePanel;
    private JPanel moreDataPanel;
    private JPanel transportRow;
    private JPanel relatedSouthPanel;
    private JPanel ticketRow;
    private JPanel packagesRow;
    private JPanel claimRow;
    private JPanel receiverNameRow;
    private JPanel orderRow;
    private JPanel otherDocsRow;
    private JPanel moreDataTab;
    private JPanel receiverRutRow;
    private JPanel branchRow;
    private JPanel vehicleRow;
    private JPanel sellerRow;
    private JPopupMenu morePopup;
    private JPopupMenu printPopup;
    private JScrollPane detailsScroll;
    private JPopupMenu.Separator sendSeparator;
    private JTabbedPane detailTabs;
    private JTable detailsTable;
    private JTable relatedDocsTable;
    private JTextField attentionField;
    private JTextField sentBottles;
    private JTextField returnedGoodBottles;
    private JTextField returnedBadBottles;
    private JTextField dispRentFixedSent;
    private JTextField dispRentVariableSent;
    private JTextField dispLoanSent;
    private JTextField dispRentReturned;
    private JTextField dispVariableReturned;
    private JTextField dispLoanReturned;
    private JTextField driverField;
    private JTextField clientNameField;
    private JTextField commentField;
    private JTextField paymentConditionField;
    private JTextField dispatchCostField;
    private JTextField shipToAddressField;
    private JTextField emailField;
    private JTextField exemptField;
    private JTextField dateField;
    private JTextField orderDateField;
    private JTextField receiptDateField;
    private JTextField taxField;
    private JTextField vatField;
    private JTextField transportField;
    private JTextField ticketField;
    private JTextField packagesField;
    private JTextField claimField;
    private JTextField netField;
    private JTextField receiverNameField;
    private JTextField numberField;
    private JTextArea observationsArea;
    private JTextField packagesObsField;
    private JTextField orderNumberField;
    private JTextField relatedDocsField;
    private JTextField receiverRutField;
    private JTextField branchField;
    private JTextField docTypeField;
    private JTextField totalField;
    private JTextField vehicleField;
    private JTextField sellerField;

    /**
     * Passing -1 makes initialize start with an empty guide and open the guide-number search at
     * once.
     */
    public DetailSelectionPanel(JFrame frame, boolean modal) {
        super(frame, modal);
        initialize(-1L, -1);
    }

    /**
     * Opens straight onto the given guide number and type, in view mode if the load succeeds.
     */
    public DetailSelectionPanel(JDialog dialog, boolean modal, long number, int docType) {
        super(dialog, modal);
        initialize(number, docType);
    }

    /**
     * Builds the window, trims rows and menu items by configuration, loads the document
     * configuration, then either searches or loads, and only then shows the dialog. Every later
     * step needs buildComponents to have run first, because all component fields are null until
     * then.
     */
    private void initialize(long number, int docType) {
        buildComponents();
        // Selecting a detail row changes whether the delivered-quantity menu item may be enabled,
        // so the selection listener sends each settled change back to updateButtons.
        detailsTable.getSelectionModel().addListSelectionListener(new OwnerSelectionListener2(this));
        // The e-mail row is taken out of the panel, but emailField still exists; showGuide still
        // fills it and save still copies it into the receiver's DTE e-mail.
        moreDataPanel.remove(emailRow);
        lblObs.setVisible(false);
        packagesObsField.setVisible(false);
        if (AppContext.isExternalDte) {
            menuFixType.setVisible(false);
        }
        // These items are hidden here and never shown again in this dialog; updateButtons still
        // computes their enabled state, and their handlers stay reachable only through
        // actionPerformed.
        sendSeparator.setVisible(false);
        menuSendSii.setVisible(false);
        menuAssignPdf.setVisible(false);
        menuAssignPdfCedible.setVisible(false);
        menuPrintCedibleCopy.setVisible(false);
        if (!AppContext.emailDteEnabled) {
            menuEmailXml.setVisible(false);
            menuEmailPdfCedible.setVisible(false);
        }
        if (!AppContext.storedPdfEnabled) {
            menuPrintCedibleCopy.setVisible(false);
        }
        // The bottles and dispensers tab is removed from view, but save still reads all nine count
        // fields, and showGuide still fills them from the first movement of each list.
        detailTabs.remove(bottlesTab);
        try {
            // Without the configuration fillDetails cannot lay out the lines, so a failure here
            // disposes the dialog and returns before it is ever shown.
            documentConfig = AppContext.DataAccess.getDocumentConfig(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        relatedDocsTable.getSelectionModel().addListSelectionListener(new OwnerSelectionListener2(this));
        if (AppContext.hideDriverVehicle) {
            moreDataPanel.remove(driverRow);
            moreDataPanel.remove(vehicleRow);
        }
        if (!AppContext.claimsEnabled) {
            moreDataPanel.remove(claimRow);
        }
        // Recentering runs after the optional rows are removed, so the box-stacked panel is placed
        // by its final height.
        UtilI.centerPanel(moreDataPanel, moreDataTab);
        // With no number given, an empty DispatchGuide is installed before updateButtons, because
        // updateButtons reads guide fields. If the user cancels the search, the dialog stays in
        // mode 1 with only Buscar enabled.
        if (number == -1L) {
            currentGuide = new DispatchGuide();
            mode = 1;
            updateButtons();
            search((ActionEvent) null);
        } else {
            // A failed load, whether missing, lacking permission or an error, leaves mode 1;
            // loadGuide has already shown the reason.
            if (loadGuide(number, docType)) {
                mode = 2;
            } else {
                mode = 1;
            }
            updateButtons();
        }
        // Shown last so the first frame already has correct button states and data.
        UtilI.showWindow(this);
    }

    /**
     * Recomputes every control's enabled or editable state from scratch. The first block derives
     * each state from mode and guide flags, and each later block only turns things off: voided
     * guides, a locked guide (readOnly), and the Permiso gates. Order matters, because a later
     * block overrides an earlier enable; any new rule that enables a control must sit above those
     * blocks. For example, a guide with voidStatus 1 in mode 2 gets Preview enabled by the first
     * block and disabled again in the voided block.
     */
    final void updateButtons() {
        // The client-change item is always hidden, while its enabled flag below is still tracked
        // and finally tied to Modificar.
        menuFixClient.setVisible(false);
        // The "Modalidad:" caption follows the modality text, which clearView empties and
        // showGuide fills only for the five known modalities.
        lblModality.setVisible(modalityLabel.getText().length() > 0);
        btnCancel.setEnabled(mode == 4);
        btnSearch.setEnabled(mode == 2 || mode == 1);
        btnPreview.setEnabled(mode == 2);
        btnPrint.setEnabled(mode == 2);
        btnEdit.setEnabled(mode == 2);
        btnSave.setEnabled(mode == 4);
        btnDelete.setEnabled(mode == 2);
        btnAnnul.setEnabled(mode == 2);
        btnPickDate.setEnabled(mode == 4);
        // Only sale guides let the payment condition be picked; clearing is allowed whenever the
        // condition field has text.
        btnPickCondition.setEnabled(mode == 4 && currentGuide.isSale());
        btnClearCondition.setEnabled(mode == 4 && paymentConditionField.getText().length() != 0);
        btnMore.setEnabled(mode == 2);
        menuFixNumber.setEnabled(mode == 2);
        menuFixType.setEnabled(mode == 2);
        // View address uses voidStatus == 0, while most rules below use isVoided(); these are
        // different checks on the guide and are kept as separate tests.
        menuViewAddress.setEnabled(mode == 2 && currentGuide.voidStatus == 0);
        menuEmailPdf.setEnabled(mode == 2 && !currentGuide.isVoided());
        menuEmailPdfCedible.setEnabled(mode == 2 && !currentGuide.isVoided() && currentGuide.isSale()
                && AppContext.emailDteEnabled && DocumentTypes.isElectronic(currentGuide.docType));
        // Sending the XML needs an electronic type and either a registered client (clientId above
        // 1) or a receiver id above 0, the same two sources emailXml reads the default address
        // from.
        menuEmailXml.setEnabled(mode == 2 && !currentGuide.isVoided() && DocumentTypes.isElectronic(currentGuide.docType)
                && (currentGuide.clientId > 1 || currentGuide.receiverId > 0));
        menuFixClient.setEnabled(mode == 2 && !currentGuide.isVoided());
        btnViewClient.setEnabled(mode == 2 && currentGuide.voidStatus == 0
                && (currentGuide.clientId > 1 || currentGuide.receiverId != 0));
        // The selected row indexes getDisplayDetails(), the same list fillDetails renders row by
        // row, so the cast reads the line under the cursor. Only line type 0 allows the
        // delivered-quantity change.
        int selectedRow = detailsTable.getSelectedRow();
        menuEditQuantity.setEnabled(mode == 2 && selectedRow != -1
                && ((DocumentLine) currentGuide.getDisplayDetails().get(selectedRow)).lineType == 0 && !currentGuide.isVoided());
        menuSendSii.setEnabled(mode == 2 && DocumentTypes.isElectronic(currentGuide.docType) && !currentGuide.isVoided());
        menuAssignPdf.setEnabled(mode == 2 && DocumentTypes.isElectronic(currentGuide.docType) && !currentGuide.isVoided());
        menuAssignPdfCedible.setEnabled(mode == 2 && DocumentTypes.isElectronic(currentGuide.docType)
                && !currentGuide.isVoided());
        // The cedible copy options need an electronic, non-voided guide that is either a sale or a
        // consignment.
        menuPrintCedibleCopy.setEnabled(mode == 2 && DocumentTypes.isElectronic(currentGuide.docType)
                && !currentGuide.isVoided()
                && (currentGuide.isSale() || currentGuide.modalidad == DispatchGuide.MODALITY_CONSIGNMENT));
        menuPrintNormal.setEnabled(mode == 2 && DocumentTypes.isElectronic(currentGuide.docType)
                && currentGuide.voidStatus == 0 && AppContext.electronicInvoicing);
        menuPrintCedible.setEnabled(mode == 2 && DocumentTypes.isElectronic(currentGuide.docType)
                && !currentGuide.isVoided() && AppContext.electronicInvoicing
                && (currentGuide.isSale() || currentGuide.modalidad == DispatchGuide.MODALITY_CONSIGNMENT));
        menuPrintBoth.setEnabled(mode == 2 && DocumentTypes.isElectronic(currentGuide.docType)
                && !currentGuide.isVoided() && AppContext.electronicInvoicing
                && (currentGuide.isSale() || currentGuide.modalidad == DispatchGuide.MODALITY_CONSIGNMENT));
        // Mode 3 is also accepted for these two fields; for the rest, only mode 4 makes fields
        // editable.
        packagesObsField.setEditable(mode == 3 || mode == 4);
        emailField.setEditable(mode == 3 || mode == 4);
        attentionField.setEditable(mode == 4);
        commentField.setEditable(mode == 4);
        chkShipTo.setEnabled(mode == 4);
        btnPickShipTo.setEnabled(mode == 4 && chkShipTo.isSelected());
        btnCopyAddress.setEnabled(mode == 4 && chkShipTo.isSelected());
        orderNumberField.setEditable(mode == 4);
        btnPickOrderDate.setEnabled(mode == 4);
        btnClearOrder.setEnabled(mode == 4 && currentGuide.purchaseOrderDate != null);
        vehicleField.setEditable(mode == 4);
        driverField.setEditable(mode == 4);
        btnPickSeller.setEnabled(mode == 4);
        // Besides edit mode, the branch picker needs Permiso 3.
        btnPickBranch.setEnabled(mode == 4 && Permiso.ok(3));
        // The red star shows whenever a guide is loaded and the guide reports its purchase order
        // as changed from the original; updateOrderTooltip explains the change.
        orderWarningLabel.setVisible(mode != 1 && currentGuide.isPurchaseOrderModified());
        sentBottles.setEditable(mode == 4);
        returnedGoodBottles.setEditable(mode == 4);
        returnedBadBottles.setEditable(mode == 4);
        dispRentFixedSent.setEditable(mode == 4);
        dispLoanSent.setEditable(mode == 4);
        dispRentVariableSent.setEditable(mode == 4);
        dispRentReturned.setEditable(mode == 4);
        dispLoanReturned.setEditable(mode == 4);
        dispVariableReturned.setEditable(mode == 4);
        btnPickDriver.setEnabled(mode == 4);
        btnPickVehicle.setEnabled(mode == 4);
        // Driver id 1 is what clearDriver stores, so the clear button only enables for ids above
        // 1. A vehicle id of 0 likewise means none.
        btnClearDriver.setEnabled(mode == 4 && currentGuide.shipping.driverId > 1);
        btnClearVehicle.setEnabled(mode == 4 && currentGuide.vehicleId > 0);
        btnPickTransport.setEnabled(mode == 4);
        btnClearTransport.setEnabled(mode == 4 && currentGuide.shipping.transportId != 0);
        ticketField.setEditable(mode == 4);
        packagesField.setEditable(mode == 4);
        dispatchCostField.setEditable(mode == 4);
        btnPickReceiptDate.setEnabled(mode == 4);
        btnClearReceiptDate.setEnabled(mode == 4 && currentGuide.receptionDate != null);
        // A receiver can be picked only when the guide has a client or a receiver id to search
        // under.
        btnPickReceiver.setEnabled(mode == 4 && (currentGuide.clientId != 0 || currentGuide.receiverId != 0));
        receiverNameField.setEditable(mode == 4);
        receiverRutField.setEditable(mode == 4);
        claimField.setEditable(mode == 4);
        // The "fully invoiced" box only appears for non-voided sale guides, in view or edit mode;
        // toggling and adding related documents are allowed only in view mode.
        invoicedPanel.setVisible((mode == 2 || mode == 4) && currentGuide.voidStatus == 0 && currentGuide.isSale());
        btnToggleInvoiced.setEnabled(mode == 2 && currentGuide.voidStatus == 0 && currentGuide.isSale());
        int selectedRelatedRow = relatedDocsTable.getSelectedRow();
        btnRemoveDoc.setEnabled(mode == 2 && selectedRelatedRow != -1);
        btnAddQuote.setEnabled(mode == 2 && currentGuide.voidStatus == 0 && currentGuide.isSale());
        btnAddSalesNote.setEnabled(mode == 2 && currentGuide.voidStatus == 0 && currentGuide.isSale());
        btnAddInvoice.setEnabled(mode == 2 && currentGuide.voidStatus == 0 && currentGuide.isSale());
        observationsArea.setEditable(mode == 4);
        // A voided guide loses editing, annulling and the cedible prints. When voidStatus is
        // exactly 1, the preview and print buttons and the normal print item are also turned off.
        if (currentGuide != null && currentGuide.isVoided()) {
            btnEdit.setEnabled(false);
            menuPrintCedible.setEnabled(false);
            menuPrintBoth.setEnabled(false);
            btnAnnul.setEnabled(false);
            if (currentGuide.voidStatus == 1) {
                btnPreview.setEnabled(false);
                btnPrint.setEnabled(false);
                menuPrintNormal.setEnabled(false);
            }
        }
        // A locked guide in edit mode can still change shipping, bottle and receiver fields, but
        // not the date, payment condition, attention, comment or ship-to address.
        if (readOnly) {
            btnPickDate.setEnabled(false);
            btnPickCondition.setEnabled(false);
            btnClearCondition.setEnabled(false);
            attentionField.setEditable(false);
            commentField.setEditable(false);
            shipToAddressField.setEditable(false);
            btnPickShipTo.setEnabled(false);
            btnCopyAddress.setEnabled(false);
        }
        // Without Permiso 602, modifying actions stay only for holders of 603 and only when the
        // date field's text equals today's Fecha as text. For example, a 603-only user keeps
        // Modificar on a guide dated today, but on one dated yesterday loses Modificar, Eliminar,
        // Anular, the number and type changes, and the related-document buttons. The check reads
        // dateField, so showGuide must have filled it first.
        if (!Permiso.ok(602) && (!Permiso.ok(603) || !dateField.getText().equals("" + new Fecha()))) {
            btnEdit.setEnabled(false);
            btnDelete.setEnabled(false);
            btnAnnul.setEnabled(false);
            menuFixNumber.setEnabled(false);
            menuFixType.setEnabled(false);
            btnRemoveDoc.setEnabled(false);
            btnAddQuote.setEnabled(false);
            btnAddSalesNote.setEnabled(false);
            btnAddInvoice.setEnabled(false);
        }
        // These three permission codes remove actions when granted: 7005 annul and delete, 7001
        // printing, and 7007 the payment-condition picker.
        if (Permiso.ok(7005)) {
            btnAnnul.setEnabled(false);
            btnDelete.setEnabled(false);
        }
        if (Permiso.ok(7001)) {
            btnPrint.setEnabled(false);
            menuPrintNormal.setEnabled(false);
            menuPrintCedible.setEnabled(false);
            menuPrintBoth.setEnabled(false);
        }
        if (Permiso.ok(7007)) {
            btnPickCondition.setEnabled(false);
        }
        // Tying the client-change item to Modificar's final state means every rule above that
        // blocks editing also blocks changing the client.
        if (!btnEdit.isEnabled()) {
            menuFixClient.setEnabled(false);
        }
    }

    /**
     * Picks the tooltip for the red star from the original and current purchase order. No original
     * number gives the "none registered" text. A different number, compared without case (for
     * example original "OC-7" against "OC-9"), shows the original number and date. The same number
     * with an original date shows that date. Otherwise the tooltip says no order date was
     * registered. Nothing is changed when the order is reported unmodified.
     */
    private void updateOrderTooltip() {
        if (currentGuide.isPurchaseOrderModified()) {
            if (currentGuide.originalPurchaseOrder.length() == 0) {
                orderWarningLabel.setToolTipText("no hab\u00eda Orden de Compra registrada originalmente");
            } else if (currentGuide.originalPurchaseOrder.compareToIgnoreCase(currentGuide.purchaseOrder) != 0) {
                String original = currentGuide.originalPurchaseOrder + " (" + currentGuide.originalPurchaseOrderDate + ")";
                orderWarningLabel.setToolTipText("Orden de Compra registrada originalmente es: " + original);
            } else if (currentGuide.originalPurchaseOrderDate != null) {
                orderWarningLabel.setToolTipText("Fecha Orden registrada originalmente es: "
                        + currentGuide.originalPurchaseOrderDate);
            } else {
                orderWarningLabel.setToolTipText("no hab\u00eda Fecha de Orden registrada originalmente");
            }
        }
    }

    /**
     * Creates every component, then places each at fixed pixel positions with AbsoluteLayout and
     * registers this dialog as its listener. Any new control needs both a field here and a branch
     * in the matching listener method.
     */
    private void buildComponents() {
        morePopup = new JPopupMenu();
        menuViewAddress = new JMenuItem();
        menuFixNumber = new JMenuItem();
        menuFixType = new JMenuItem();
        menuEmailXml = new JMenuItem();
        menuEmailPdf = new JMenuItem();
        menuEmailPdfCedible = new JMenuItem();
        menuFixClient = new JMenuItem();
        sendSeparator = new JPopupMenu.Separator();
        menuSendSii = new JMenuItem();
        menuAssignPdf = new JMenuItem();
        menuAssignPdfCedible = new JMenuItem();
        menuPrintCedibleCopy = new JMenuItem();
        popupSeparator = new JPopupMenu.Separator();
        menuEditQuantity = new JMenuItem();
        menuRevertAnnul = new JMenuItem();
        printPopup = new JPopupMenu();
        menuPrintNormal = new JMenuItem();
        menuPrintCedible = new JMenuItem();
        menuPrintBoth = new JMenuItem();
        contentPanel = new JPanel();
        mainTabs = new JTabbedPane();
        mainPanel = new JPanel();
        lblNumber = new JLabel();
        numberField = new JTextField();
        clientNameField = new JTextField();
        issuePanel = new JPanel();
        lblDate = new JLabel();
        dateField = new JTextField();
        btnPickDate = new JButton();
        lblPaymentCondition = new JLabel();
        paymentConditionField = new JTextField();
        btnPickCondition = new JButton();
        btnClearCondition = new JButton();
        lblReceiver = new JLabel();
        btnViewClient = new JButton();
        commentPanel = new JPanel();
        lblComment = new JLabel();
        commentField = new JTextField();
        totalsPanel = new JPanel();
        lblNet = new JLabel();
        lblVat = new JLabel();
        lblTotal = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        lblExempt = new JLabel();
        exemptField = new JTextField();
        lblOtherTax = new JLabel();
        taxField = new JTextField();
        lblDocType = new JLabel();
        docTypeField = new JTextField();
        lblModality = new JLabel();
        modalityLabel = new JLabel();
        detailTabs = new JTabbedPane();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();
        bottlesTab = new JPanel();
        dispenserPanel = new JPanel();
        dispVariableReturned = new JTextField();
        dispRentVariableSent = new JTextField();
        dispLoanSent = new JTextField();
        dispLoanReturned = new JTextField();
        dispRentReturned = new JTextField();
        dispRentFixedSent = new JTextField();
        lblDispensersSent = new JLabel();
        lblDispensersReturned = new JLabel();
        lblDispensers = new JLabel();
        lblFixedRent = new JLabel();
        lblVariableRent = new JLabel();
        lblLoan = new JLabel();
        bottlesPanel = new JPanel();
        returnedBadBottles = new JTextField();
        lblReturnedBad = new JLabel();
        lblReturnedGood = new JLabel();
        returnedGoodBottles = new JTextField();
        sentBottles = new JTextField();
        lblBottlesSent = new JLabel();
        lblBottles = new JLabel();
        annulledLabel = new JLabel();
        moreDataTab = new JPanel();
        moreDataPanel = new JPanel();
        attentionRow = new JPanel();
        lblAttention = new JLabel();
        attentionField = new JTextField();
        shipToRow = new JPanel();
        shipToAddressField = new JTextField();
        btnCopyAddress = new JButton();
        btnPickShipTo = new JButton();
        chkShipTo = new JCheckBox();
        driverRow = new JPanel();
        lblDriver = new JLabel();
        driverField = new JTextField();
        btnPickDriver = new JButton();
        btnClearDriver = new JButton();
        vehicleRow = new JPanel();
        lblVehicle = new JLabel();
        vehicleField = new JTextField();
        btnPickVehicle = new JButton();
        btnClearVehicle = new JButton();
        emailRow = new JPanel();
        lblEmail = new JLabel();
        emailField = new JTextField();
        transportRow = new JPanel();
        lblTransport = new JLabel();
        transportField = new JTextField();
        btnPickTransport = new JButton();
        btnClearTransport = new JButton();
        ticketRow = new JPanel();
        lblTicket = new JLabel();
        ticketField = new JTextField();
        packagesRow = new JPanel();
        lblPackages = new JLabel();
        packagesField = new JTextField();
        packagesObsField = new JTextField();
        lblObs = new JLabel();
        dispatchCostRow = new JPanel();
        lblDispatchCost = new JLabel();
        dispatchCostField = new JTextField();
        receiptDateRow = new JPanel();
        lblReceiptDate = new JLabel();
        receiptDateField = new JTextField();
        btnPickReceiptDate = new JButton();
        btnClearReceiptDate = new JButton();
        receiverNameRow = new JPanel();
        lblReceiverName = new JLabel();
        receiverNameField = new JTextField();
        btnPickReceiver = new JButton();
        receiverRutRow = new JPanel();
        lblReceiverRut = new JLabel();
        receiverRutField = new JTextField();
        orderRow = new JPanel();
        lblPurchaseOrder = new JLabel();
        orderNumberField = new JTextField();
        lblOrderDate = new JLabel();
        orderDateField = new JTextField();
        btnPickOrderDate = new JButton();
        btnClearOrder = new JButton();
        orderWarningLabel = new JLabel();
        otherDocsRow = new JPanel();
        lblOtherDocs = new JLabel();
        relatedDocsField = new JTextField();
        claimRow = new JPanel();
        lblClaim = new JLabel();
        claimField = new JTextField();
        branchRow = new JPanel();
        lblBranch = new JLabel();
        branchField = new JTextField();
        btnPickBranch = new JButton();
        sellerRow = new JPanel();
        lblSeller = new JLabel();
        btnPickSeller = new JButton();
        sellerField = new JTextField();
        relatedPanel = new JPanel();
        lblRelatedDocs = new JLabel();
        lblObservations = new JLabel();
        observationsScroll = new JScrollPane();
        observationsArea = new JTextArea();
        invoicedPanel = new JPanel();
        lblFullyInvoiced = new JLabel();
        invoicedYesLabel = new JLabel();
        btnToggleInvoiced = new JButton();
        relatedTablePanel = new JPanel();
        relatedScroll = new JScrollPane();
        relatedDocsTable = new JTable();
        relatedSouthPanel = new JPanel();
        addButtonsPanel = new JPanel();
        lblAdd = new JLabel();
        btnAddQuote = new JButton();
        btnAddSalesNote = new JButton();
        btnAddInvoice = new JButton();
        btnRemoveDoc = new JButton();
        btnSearch = new JButton();
        btnDelete = new JButton();
        btnEdit = new JButton();
        btnPrint = new JButton();
        btnSave = new JButton();
        btnCancel = new JButton();
        btnAnnul = new JButton();
        btnPreview = new JButton();
        btnMore = new JButton();
        menuViewAddress.setText("Ver la direcci\u00f3n en el documento");
        menuViewAddress.addActionListener(this);
        morePopup.add(menuViewAddress);
        menuFixNumber.setText("Corregir el N\u00famero del documento");
        menuFixNumber.addActionListener(this);
        morePopup.add(menuFixNumber);
        menuFixType.setText("Corregir el Tipo del Documento");
        menuFixType.addActionListener(this);
        morePopup.add(menuFixType);
        menuEmailXml.setText("Enviar por E-mail (XML) a receptor electr\u00f3nico");
        menuEmailXml.addActionListener(this);
        morePopup.add(menuEmailXml);
        menuEmailPdf.setText("Enviar por E-mail (PDF) (copia normal)");
        menuEmailPdf.addActionListener(this);
        morePopup.add(menuEmailPdf);
        menuEmailPdfCedible.setText("Enviar por E-mail (PDF) (copia normal y cedible)");
        menuEmailPdfCedible.addActionListener(this);
        morePopup.add(menuEmailPdfCedible);
        menuFixClient.setText("Corregir el Cliente...");
        menuFixClient.addActionListener(this);
        morePopup.add(menuFixClient);
        morePopup.add(sendSeparator);
        menuSendSii.setText("Mandar al SII");
        menuSendSii.addActionListener(this);
        morePopup.add(menuSendSii);
        menuAssignPdf.setText("Asignar PDF...(copia normal)");
        menuAssignPdf.addActionListener(this);
        morePopup.add(menuAssignPdf);
        menuAssignPdfCedible.setText("Asignar PDF...(copia cedible)");
        menuAssignPdfCedible.addActionListener(this);
        morePopup.add(menuAssignPdfCedible);
        menuPrintCedibleCopy.setText("Imprimir Copia Cedible");
        menuPrintCedibleCopy.addActionListener(this);
        morePopup.add(menuPrintCedibleCopy);
        morePopup.add(popupSeparator);
        menuEditQuantity.setText("Modificar Cantidad Entregada del detalle");
        menuEditQuantity.addActionListener(this);
        morePopup.add(menuEditQuantity);
        menuRevertAnnul.setText("Revertir Anulaci\u00f3n");
        menuRevertAnnul.addActionListener(this);
        morePopup.add(menuRevertAnnul);
        menuPrintNormal.setText("imprimir copia normal");
        menuPrintNormal.addActionListener(this);
        printPopup.add(menuPrintNormal);
        menuPrintCedible.setText("imprimir copia cedible");
        menuPrintCedible.addActionListener(this);
        printPopup.add(menuPrintCedible);
        menuPrintBoth.setText("imprimir copia normal y cedible");
        menuPrintBoth.addActionListener(this);
        printPopup.add(menuPrintBoth);
        // Value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window releases it rather
        // than just hiding it.
        setDefaultCloseOperation(2);
        setTitle("Consulta de Gu\u00eda de Despacho");
        getContentPane().setLayout(new AbsoluteLayout());
        contentPanel.setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        // Font style 1 is Font.BOLD.
        lblNumber.setFont(new Font("Tahoma", 1, 12));
        lblNumber.setText("N\u00famero");
        mainPanel.add(lblNumber, new AbsoluteConstraints(216, 9, -1, -1));
        numberField.setEditable(false);
        mainPanel.add(numberField, new AbsoluteConstraints(216, 27, 70, -1));
        clientNameField.setEditable(false);
        mainPanel.add(clientNameField, new AbsoluteConstraints(306, 27, 324, -1));
        issuePanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha Emisi\u00f3n", 0, 0, null, new Color(0, 0, 255)));
        issuePanel.setLayout(new AbsoluteLayout());
        lblDate.setText("Fecha");
        issuePanel.add(lblDate, new AbsoluteConstraints(18, 27, -1, -1));
        dateField.setEditable(false);
        issuePanel.add(dateField, new AbsoluteConstraints(99, 27, 99, -1));
        btnPickDate.setText("...");
        btnPickDate.addActionListener(this);
        issuePanel.add(btnPickDate, new AbsoluteConstraints(198, 27, -1, -1));
        lblPaymentCondition.setText("Cond. Pago");
        issuePanel.add(lblPaymentCondition, new AbsoluteConstraints(18, 54, -1, -1));
        paymentConditionField.setEditable(false);
        paymentConditionField.setToolTipText("En d\u00edas. Cada vez que lo modifica, la condici\u00f3n de pago de la factura es modificada autom\u00e1ticamente.");
        issuePanel.add(paymentConditionField, new AbsoluteConstraints(99, 54, 99, -1));
        btnPickCondition.setText("...");
        btnPickCondition.addActionListener(this);
        issuePanel.add(btnPickCondition, new AbsoluteConstraints(198, 54, -1, -1));
        btnClearCondition.setText("x");
        btnClearCondition.addActionListener(this);
        issuePanel.add(btnClearCondition, new AbsoluteConstraints(252, 54, -1, -1));
        mainPanel.add(issuePanel, new AbsoluteConstraints(18, 63, 306, 90));
        lblReceiver.setFont(new Font("Tahoma", 1, 12));
        lblReceiver.setText("Receptor");
        mainPanel.add(lblReceiver, new AbsoluteConstraints(306, 9, -1, -1));
        btnViewClient.setText("ver datos");
        btnViewClient.addActionListener(this);
        mainPanel.add(btnViewClient, new AbsoluteConstraints(630, 27, -1, -1));
        commentPanel.setLayout(new BorderLayout());
        lblComment.setText("Comentario   ");
        commentPanel.add(lblComment, "West");
        commentField.setPreferredSize(new Dimension(350, 19));
        commentPanel.add(commentField, "Center");
        mainPanel.add(commentPanel, new AbsoluteConstraints(18, 414, 711, -1));
        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());
        lblNet.setText("Neto");
        totalsPanel.add(lblNet, new AbsoluteConstraints(180, 50, -1, -1));
        lblVat.setText("IVA");
        totalsPanel.add(lblVat, new AbsoluteConstraints(180, 70, -1, -1));
        lblTotal.setText("Total");
        totalsPanel.add(lblTotal, new AbsoluteConstraints(180, 110, -1, -1));
        netField.setEditable(false);
        // Alignment 4 is SwingConstants.RIGHT, so amounts line up on their last digit.
        netField.setHorizontalAlignment(4);
        totalsPanel.add(netField, new AbsoluteConstraints(240, 50, 80, -1));
        vatField.setEditable(false);
        vatField.setHorizontalAlignment(4);
        totalsPanel.add(vatField, new AbsoluteConstraints(240, 70, 80, -1));
        totalField.setEditable(false);
        totalField.setHorizontalAlignment(4);
        totalsPanel.add(totalField, new AbsoluteConstraints(240, 110, 80, -1));
        lblExempt.setText("Exento");
        totalsPanel.add(lblExempt, new AbsoluteConstraints(180, 30, -1, -1));
        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(4);
        totalsPanel.add(exemptField, new AbsoluteConstraints(240, 30, 80, -1));
        lblOtherTax.setText("+ IMP.");
        totalsPanel.add(lblOtherTax, new AbsoluteConstraints(180, 90, -1, -1));
        taxField.setEditable(false);
        taxField.setHorizontalAlignment(4);
        totalsPanel.add(taxField, new AbsoluteConstraints(240, 90, 80, -1));
        mainPanel.add(totalsPanel, new AbsoluteConstraints(369, 63, 360, 150));
        lblDocType.setFont(new Font("Tahoma", 1, 12));
        lblDocType.setText("Tipo Documento");
        mainPanel.add(lblDocType, new AbsoluteConstraints(27, 9, -1, -1));
        docTypeField.setEditable(false);
        mainPanel.add(docTypeField, new AbsoluteConstraints(27, 27, 171, -1));
        lblModality.setText("Modalidad:");
        mainPanel.add(lblModality, new AbsoluteConstraints(36, 162, -1, -1));
        modalityLabel.setFont(new Font("Tahoma", 1, 11));
        modalityLabel.setText("mod...");
        mainPanel.add(modalityLabel, new AbsoluteConstraints(117, 162, -1, -1));
        detailsPanel.setLayout(new BorderLayout());
        // Starts with an empty model; fillDetails replaces the contents through
        // InvoiceHelper.layoutItemTable and UtilI.fillTable.
        detailsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);
        detailsPanel.add(detailsScroll, "Center");
        detailTabs.addTab("Detalles", detailsPanel);
        bottlesTab.setLayout(new AbsoluteLayout());
        dispenserPanel.setLayout(new AbsoluteLayout());
        dispVariableReturned.setHorizontalAlignment(4);
        dispenserPanel.add(dispVariableReturned, new AbsoluteConstraints(189, 72, 54, -1));
        dispRentVariableSent.setHorizontalAlignment(4);
        dispenserPanel.add(dispRentVariableSent, new AbsoluteConstraints(189, 45, 54, -1));
        dispLoanSent.setHorizontalAlignment(4);
        dispenserPanel.add(dispLoanSent, new AbsoluteConstraints(270, 45, 54, -1));
        dispLoanReturned.setHorizontalAlignment(4);
        dispenserPanel.add(dispLoanReturned, new AbsoluteConstraints(270, 72, 54, -1));
        dispRentReturned.setHorizontalAlignment(4);
        dispenserPanel.add(dispRentReturned, new AbsoluteConstraints(117, 72, 54, -1));
        dispRentFixedSent.setHorizontalAlignment(4);
        dispenserPanel.add(dispRentFixedSent, new AbsoluteConstraints(117, 45, 54, -1));
        lblDispensersSent.setText("Enviados");
        dispenserPanel.add(lblDispensersSent, new AbsoluteConstraints(45, 45, -1, -1));
        lblDispensersReturned.setText("Retirados");
        dispenserPanel.add(lblDispensersReturned, new AbsoluteConstraints(45, 72, -1, -1));
        lblDispensers.setForeground(new Color(0, 0, 255));
        lblDispensers.setText("DISPENSADORES:");
        dispenserPanel.add(lblDispensers, new AbsoluteConstraints(0, 9, -1, -1));
        lblFixedRent.setText("Arr.FIJO");
        dispenserPanel.add(lblFixedRent, new AbsoluteConstraints(117, 27, -1, -1));
        lblVariableRent.setText("Arr.VARIABLE");
        dispenserPanel.add(lblVariableRent, new AbsoluteConstraints(189, 27, -1, -1));
        lblLoan.setText("Comodato");
        dispenserPanel.add(lblLoan, new AbsoluteConstraints(270, 27, -1, -1));
        bottlesTab.add(dispenserPanel, new AbsoluteConstraints(225, 18, 360, 99));
        bottlesPanel.setLayout(new AbsoluteLayout());
        returnedBadBottles.setHorizontalAlignment(4);
        bottlesPanel.add(returnedBadBottles, new AbsoluteConstraints(108, 99, 54, -1));
        lblReturnedBad.setText("Ret.Malos");
        bottlesPanel.add(lblReturnedBad, new AbsoluteConstraints(27, 99, -1, -1));
        lblReturnedGood.setText("Ret.Buenos");
        bottlesPanel.add(lblReturnedGood, new AbsoluteConstraints(27, 72, -1, -1));
        returnedGoodBottles.setHorizontalAlignment(4);
        bottlesPanel.add(returnedGoodBottles, new AbsoluteConstraints(108, 72, 54, -1));
        sentBottles.setHorizontalAlignment(4);
        sentBottles.setPreferredSize(new Dimension(36, 20));
        bottlesPanel.add(sentBottles, new AbsoluteConstraints(108, 45, 54, -1));
        lblBottlesSent.setText("Enviados");
        bottlesPanel.add(lblBottlesSent, new AbsoluteConstraints(27, 45, -1, -1));
        lblBottles.setForeground(new Color(0, 0, 255));
        lblBottles.setText("BOTELLONES:");
        bottlesPanel.add(lblBottles, new AbsoluteConstraints(0, 9, -1, -1));
        bottlesTab.add(bottlesPanel, new AbsoluteConstraints(27, 18, 180, 126));
        detailTabs.addTab("Botellones y Dispensadores", bottlesTab);
        mainPanel.add(detailTabs, new AbsoluteConstraints(18, 216, 711, 189));
        annulledLabel.setFont(new Font("Tahoma", 1, 12));
        annulledLabel.setForeground(new Color(255, 0, 0));
        annulledLabel.setText("A N U L A D A");
        // Placed over the main panel and hidden by clearView; showGuide shows it only when the
        // guide's annulled flag is 1.
        mainPanel.add(annulledLabel, new AbsoluteConstraints(99, 189, -1, -1));
        mainTabs.addTab("Datos Principales", mainPanel);
        // With a null layout, moreDataPanel is positioned by setBounds below and later re-centred
        // by UtilI.centerPanel in initialize.
        moreDataTab.setLayout(null);
        moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, null, new Color(0, 0, 255)));
        // Axis 1 is BoxLayout.Y_AXIS, so rows stack top to bottom, and removing a row in
        // initialize closes its gap.
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, 1));
        attentionRow.setLayout(new AbsoluteLayout());
        lblAttention.setText("Atenci\u00f3n");
        attentionRow.add(lblAttention, new AbsoluteConstraints(18, 4, -1, -1));
        attentionRow.add(attentionField, new AbsoluteConstraints(153, 4, 315, -1));
        moreDataPanel.add(attentionRow);
        shipToRow.setLayout(new AbsoluteLayout());
        shipToAddressField.setEditable(false);
        shipToRow.add(shipToAddressField, new AbsoluteConstraints(153, 4, 315, -1));
        btnCopyAddress.setText("=");
        btnCopyAddress.addActionListener(this);
        shipToRow.add(btnCopyAddress, new AbsoluteConstraints(522, 4, -1, -1));
        btnPickShipTo.setText("...");
        btnPickShipTo.addActionListener(this);
        shipToRow.add(btnPickShipTo, new AbsoluteConstraints(468, 4, -1, -1));
        // Starts checked, and its item listener runs applyShipTo on every change; showGuide
        // detaches the listener while setting it from a loaded guide.
        chkShipTo.setSelected(true);
        chkShipTo.setText("Despachamos A:");
        chkShipTo.setMargin(new Insets(2, 0, 2, 2));
        chkShipTo.addItemListener(this);
        shipToRow.add(chkShipTo, new AbsoluteConstraints(0, 2, -1, -1));
        moreDataPanel.add(shipToRow);
        driverRow.setLayout(new AbsoluteLayout());
        lblDriver.setText("Chofer");
        driverRow.add(lblDriver, new AbsoluteConstraints(18, 4, -1, -1));
        driverRow.add(driverField, new AbsoluteConstraints(153, 4, 315, -1));
        btnPickDriver.setText("...");
        btnPickDriver.addActionListener(this);
        driverRow.add(btnPickDriver, new AbsoluteConstraints(468, 4, -1, -1));
        btnClearDriver.setText("x");
        btnClearDriver.addActionListener(this);
        driverRow.add(btnClearDriver, new AbsoluteConstraints(522, 4, -1, -1));
        moreDataPanel.add(driverRow);
        vehicleRow.setLayout(new AbsoluteLayout());
        lblVehicle.setText("Veh\u00edculo");
        vehicleRow.add(lblVehicle, new AbsoluteConstraints(18, 4, -1, -1));
        vehicleRow.add(vehicleField, new AbsoluteConstraints(153, 4, 315, -1));
        btnPickVehicle.setText("...");
        btnPickVehicle.addActionListener(this);
        vehicleRow.add(btnPickVehicle, new AbsoluteConstraints(468, 4, -1, -1));
        btnClearVehicle.setText("x");
        btnClearVehicle.addActionListener(this);
        vehicleRow.add(btnClearVehicle, new AbsoluteConstraints(522, 4, -1, -1));
        moreDataPanel.add(vehicleRow);
        emailRow.setLayout(new AbsoluteLayout());
        lblEmail.setText("E.mail F.E.");
        emailRow.add(lblEmail, new AbsoluteConstraints(18, 4, -1, -1));
        emailRow.add(emailField, new AbsoluteConstraints(153, 4, 315, -1));
        moreDataPanel.add(emailRow);
        transportRow.setLayout(new AbsoluteLayout());
        lblTransport.setText("Medio Transporte");
        transportRow.add(lblTransport, new AbsoluteConstraints(18, 4, -1, -1));
        transportField.setEditable(false);
        transportRow.add(transportField, new AbsoluteConstraints(153, 4, 315, -1));
        btnPickTransport.setText("...");
        btnPickTransport.addActionListener(this);
        transportRow.add(btnPickTransport, new AbsoluteConstraints(468, 4, -1, -1));
        btnClearTransport.setText("x");
        btnClearTransport.addActionListener(this);
        transportRow.add(btnClearTransport, new AbsoluteConstraints(522, 4, -1, -1));
        moreDataPanel.add(transportRow);
        ticketRow.setLayout(new AbsoluteLayout());
        lblTicket.setText("     N\u00b0 Boleto");
        ticketRow.add(lblTicket, new AbsoluteConstraints(18, 4, -1, -1));
        ticketRow.add(ticketField, new AbsoluteConstraints(153, 4, 108, -1));
        moreDataPanel.add(ticketRow);
        packagesRow.setLayout(new AbsoluteLayout());
        lblPackages.setText("     N\u00b0 Bultos");
        packagesRow.add(lblPackages, new AbsoluteConstraints(18, 4, -1, -1));
        packagesRow.add(packagesField, new AbsoluteConstraints(153, 4, 108, -1));
        packagesRow.add(packagesObsField, new AbsoluteConstraints(324, 4, 144, -1));
        lblObs.setText("Obs");
        packagesRow.add(lblObs, new AbsoluteConstraints(279, 4, -1, -1));
        moreDataPanel.add(packagesRow);
        dispatchCostRow.setLayout(new AbsoluteLayout());
        lblDispatchCost.setText("     Costo Despacho");
        dispatchCostRow.add(lblDispatchCost, new AbsoluteConstraints(18, 4, -1, -1));
        dispatchCostRow.add(dispatchCostField, new AbsoluteConstraints(153, 4, 108, -1));
        moreDataPanel.add(dispatchCostRow);
        receiptDateRow.setLayout(new AbsoluteLayout());
        lblReceiptDate.setText("Fecha Recepci\u00f3n");
        receiptDateRow.add(lblReceiptDate, new AbsoluteConstraints(18, 4, -1, -1));
        receiptDateField.setEditable(false);
        receiptDateRow.add(receiptDateField, new AbsoluteConstraints(153, 4, 108, -1));
        btnPickReceiptDate.setText("...");
        btnPickReceiptDate.addActionListener(this);
        receiptDateRow.add(btnPickReceiptDate, new AbsoluteConstraints(261, 4, -1, -1));
        btnClearReceiptDate.setText("x");
        btnClearReceiptDate.addActionListener(this);
        receiptDateRow.add(btnClearReceiptDate, new AbsoluteConstraints(315, 4, -1, -1));
        moreDataPanel.add(receiptDateRow);
        receiverNameRow.setLayout(new AbsoluteLayout());
        lblReceiverName.setText("     Nombre Recibidor");
        receiverNameRow.add(lblReceiverName, new AbsoluteConstraints(18, 4, -1, -1));
        receiverNameRow.add(receiverNameField, new AbsoluteConstraints(153, 4, 315, -1));
        btnPickReceiver.setText("...");
        btnPickReceiver.addActionListener(this);
        receiverNameRow.add(btnPickReceiver, new AbsoluteConstraints(468, 4, -1, -1));
        moreDataPanel.add(receiverNameRow);
        receiverRutRow.setLayout(new AbsoluteLayout());
        lblReceiverRut.setText("     RUT Recibidor");
        receiverRutRow.add(lblReceiverRut, new AbsoluteConstraints(18, 4, -1, -1));
        receiverRutRow.add(receiverRutField, new AbsoluteConstraints(153, 4, 108, -1));
        moreDataPanel.add(receiverRutRow);
        orderRow.setLayout(new AbsoluteLayout());
        lblPurchaseOrder.setText("Orden de Compra");
        orderRow.add(lblPurchaseOrder, new AbsoluteConstraints(18, 4, -1, -1));
        orderRow.add(orderNumberField, new AbsoluteConstraints(153, 4, 108, -1));
        lblOrderDate.setText("Fecha Orden");
        orderRow.add(lblOrderDate, new AbsoluteConstraints(288, 4, -1, -1));
        orderDateField.setEditable(false);
        orderRow.add(orderDateField, new AbsoluteConstraints(369, 4, 99, -1));
        btnPickOrderDate.setText("...");
        btnPickOrderDate.addActionListener(this);
        orderRow.add(btnPickOrderDate, new AbsoluteConstraints(468, 4, -1, -1));
        btnClearOrder.setText("x");
        btnClearOrder.addActionListener(this);
        orderRow.add(btnClearOrder, new AbsoluteConstraints(522, 4, -1, -1));
        orderWarningLabel.setFont(new Font("Tahoma", 1, 12));
        orderWarningLabel.setForeground(new Color(255, 0, 0));
        orderWarningLabel.setText("*");
        // The red star sits just left of the order number field; visibility and tooltip are set in
        // updateButtons and updateOrderTooltip.
        orderRow.add(orderWarningLabel, new AbsoluteConstraints(135, 4, -1, -1));
        moreDataPanel.add(orderRow);
        otherDocsRow.setLayout(new AbsoluteLayout());
        lblOtherDocs.setText("Otros Doc.Referidos");
        otherDocsRow.add(lblOtherDocs, new AbsoluteConstraints(18, 4, -1, -1));
        relatedDocsField.setEditable(false);
        otherDocsRow.add(relatedDocsField, new AbsoluteConstraints(153, 4, 315, -1));
        moreDataPanel.add(otherDocsRow);
        claimRow.setLayout(new AbsoluteLayout());
        lblClaim.setText("Siniestro N\u00b0");
        claimRow.add(lblClaim, new AbsoluteConstraints(18, 4, -1, -1));
        claimRow.add(claimField, new AbsoluteConstraints(153, 4, 108, -1));
        moreDataPanel.add(claimRow);
        branchRow.setLayout(new AbsoluteLayout());
        lblBranch.setText("Sucursal");
        branchRow.add(lblBranch, new AbsoluteConstraints(18, 4, -1, -1));
        branchField.setEditable(false);
        branchRow.add(branchField, new AbsoluteConstraints(153, 4, 144, -1));
        btnPickBranch.setText("...");
        btnPickBranch.addActionListener(this);
        branchRow.add(btnPickBranch, new AbsoluteConstraints(297, 4, 45, -1));
        moreDataPanel.add(branchRow);
        sellerRow.setLayout(new AbsoluteLayout());
        lblSeller.setText("Vendedor");
        sellerRow.add(lblSeller, new AbsoluteConstraints(18, 4, -1, -1));
        btnPickSeller.setText("...");
        btnPickSeller.addActionListener(this);
        sellerRow.add(btnPickSeller, new AbsoluteConstraints(468, 4, -1, -1));
        sellerField.setEditable(false);
        sellerRow.add(sellerField, new AbsoluteConstraints(153, 4, 315, -1));
        moreDataPanel.add(sellerRow);
        moreDataTab.add(moreDataPanel);
        moreDataPanel.setBounds(81, 0, 585, 441);
        mainTabs.addTab("M\u00e1s Datos", moreDataTab);
        relatedPanel.setLayout(new AbsoluteLayout());
        lblRelatedDocs.setText("Documentos relacionados : (directamente)");
        relatedPanel.add(lblRelatedDocs, new AbsoluteConstraints(135, 90, -1, -1));
        lblObservations.setText("Observaciones :");
        relatedPanel.add(lblObservations, new AbsoluteConstraints(18, 297, -1, -1));
        observationsArea.setColumns(20);
        observationsArea.setRows(5);
        observationsScroll.setViewportView(observationsArea);
        relatedPanel.add(observationsScroll, new AbsoluteConstraints(18, 315, 675, 99));
        invoicedPanel.setLayout(new AbsoluteLayout());
        lblFullyInvoiced.setText("Facturada Totalmente?");
        invoicedPanel.add(lblFullyInvoiced, new AbsoluteConstraints(45, 9, -1, -1));
        invoicedYesLabel.setFont(new Font("Tahoma", 1, 14));
        invoicedYesLabel.setText("S\u00cd");
        invoicedPanel.add(invoicedYesLabel, new AbsoluteConstraints(90, 27, -1, -1));
        btnToggleInvoiced.setText("Modificar");
        btnToggleInvoiced.addActionListener(this);
        invoicedPanel.add(btnToggleInvoiced, new AbsoluteConstraints(63, 54, -1, -1));
        relatedPanel.add(invoicedPanel, new AbsoluteConstraints(504, 9, 198, 90));
        relatedTablePanel.setLayout(new BorderLayout());
        // Starts with three column headings and no rows; showRelatedDocs refills it from the
        // server rows or from an empty set with its own headings.
        relatedDocsTable.setModel(new RelatedDocsTableModel(this, new Object[0][],
                new String[]{"N\u00famero", "Observaci\u00f3n", "Queda facturada?"}));
        relatedDocsTable.addMouseListener(this);
        relatedScroll.setViewportView(relatedDocsTable);
        relatedTablePanel.add(relatedScroll, "Center");
        relatedSouthPanel.setLayout(new BorderLayout());
        // FlowLayout(1, 1, 2) is centred alignment with a 1-pixel horizontal gap and a 2-pixel
        // vertical gap.
        addButtonsPanel.setLayout(new FlowLayout(1, 1, 2));
        lblAdd.setText("Agregar");
        addButtonsPanel.add(lblAdd);
        btnAddQuote.setText("Cotizaci\u00f3n");
        btnAddQuote.addActionListener(this);
        addButtonsPanel.add(btnAddQuote);
        btnAddSalesNote.setText("Nota Venta");
        btnAddSalesNote.addActionListener(this);
        addButtonsPanel.add(btnAddSalesNote);
        btnAddInvoice.setText("Factura");
        btnAddInvoice.addActionListener(this);
        addButtonsPanel.add(btnAddInvoice);
        btnRemoveDoc.setText("Quitar");
        btnRemoveDoc.addActionListener(this);
        addButtonsPanel.add(btnRemoveDoc);
        relatedSouthPanel.add(addButtonsPanel, "East");
        relatedTablePanel.add(relatedSouthPanel, "South");
        relatedPanel.add(relatedTablePanel, new AbsoluteConstraints(135, 108, 396, 144));
        mainTabs.addTab("Documentos relacionados y Observaciones", relatedPanel);
        contentPanel.add(mainTabs, new AbsoluteConstraints(0, 0, 756, 470));
        btnSearch.setText("Buscar");
        btnSearch.addActionListener(this);
        contentPanel.add(btnSearch, new AbsoluteConstraints(20, 480, -1, -1));
        btnDelete.setText("Eliminar");
        btnDelete.addActionListener(this);
        contentPanel.add(btnDelete, new AbsoluteConstraints(100, 480, -1, -1));
        btnEdit.setText("Modificar");
        btnEdit.addActionListener(this);
        contentPanel.add(btnEdit, new AbsoluteConstraints(260, 480, -1, -1));
        btnPrint.setText("Imprimir");
        // Print gets both listeners. A press opens the electronic print popup through
        // showPrintMenu, and the click's action runs print, which returns at once for that same
        // electronic case, so only the popup acts there.
        btnPrint.addMouseListener(this);
        btnPrint.addActionListener(this);
        contentPanel.add(btnPrint, new AbsoluteConstraints(600, 480, -1, -1));
        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        contentPanel.add(btnSave, new AbsoluteConstraints(350, 480, -1, -1));
        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        contentPanel.add(btnCancel, new AbsoluteConstraints(430, 480, -1, -1));
        btnAnnul.setText("Anular");
        btnAnnul.addActionListener(this);
        contentPanel.add(btnAnnul, new AbsoluteConstraints(180, 480, -1, -1));
        btnPreview.setText("Preview");
        btnPreview.addActionListener(this);
        contentPanel.add(btnPreview, new AbsoluteConstraints(520, 480, -1, -1));
        btnMore.setText("...");
        // The "..." button has only a mouse listener, so its popup opens on press and no action
        // event is handled for it.
        btnMore.addMouseListener(this);
        contentPanel.add(btnMore, new AbsoluteConstraints(680, 480, -1, -1));
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 3, 756, 510));
        // Sizes the dialog to the absolute constraints above; the content panel is 756 by 510
        // pixels.
        pack();
    }

    /**
     * Dispatches by source identity, one handler per control; components that never registered
     * this listener never reach here.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == btnPickDate) {
            pickDate(event);
        } else if (event.getSource() == btnPickCondition) {
            pickPaymentCondition(event);
        } else if (event.getSource() == btnClearCondition) {
            clearPaymentCondition(event);
        } else if (event.getSource() == btnViewClient) {
            viewClient(event);
        } else if (event.getSource() == btnCopyAddress) {
            copyAddress(event);
        } else if (event.getSource() == btnPickShipTo) {
            pickShipTo(event);
        } else if (event.getSource() == btnPickDriver) {
            pickDriver(event);
        } else if (event.getSource() == btnClearDriver) {
            clearDriver(event);
        } else if (event.getSource() == btnPickVehicle) {
            pickVehicle(event);
        } else if (event.getSource() == btnClearVehicle) {
            clearVehicle(event);
        } else if (event.getSource() == btnPickTransport) {
            pickTransport(event);
        } else if (event.getSource() == btnClearTransport) {
            clearTransport(event);
        } else if (event.getSource() == btnPickReceiptDate) {
            pickReceiptDate(event);
        } else if (event.getSource() == btnClearReceiptDate) {
            clearReceiptDate(event);
        } else if (event.getSource() == btnPickReceiver) {
            pickReceiver(event);
        } else if (event.getSource() == btnPickOrderDate) {
            pickOrderDate(event);
        } else if (event.getSource() == btnClearOrder) {
            clearOrderDate(event);
        } else if (event.getSource() == btnPickBranch) {
            pickBranch(event);
        } else if (event.getSource() == btnPickSeller) {
            pickSeller(event);
        } else if (event.getSource() == btnToggleInvoiced) {
            toggleInvoiced(event);
        } else if (event.getSource() == btnAddQuote) {
            addQuote(event);
        } else if (event.getSource() == btnAddSalesNote) {
            addSalesNote(event);
        } else if (event.getSource() == btnAddInvoice) {
            addInvoice(event);
        } else if (event.getSource() == btnRemoveDoc) {
            removeRelatedDoc(event);
        } else if (event.getSource() == btnSearch) {
            search(event);
        } else if (event.getSource() == btnDelete) {
            delete(event);
        } else if (event.getSource() == btnEdit) {
            edit(event);
        } else if (event.getSource() == btnPrint) {
            print(event);
        } else if (event.getSource() == btnSave) {
            save(event);
        } else if (event.getSource() == btnCancel) {
            cancel(event);
        } else if (event.getSource() == btnAnnul) {
            annul(event);
        } else if (event.getSource() == btnPreview) {
            preview(event);
        } else if (event.getSource() == menuViewAddress) {
            viewAddress(event);
        } else if (event.getSource() == menuFixNumber) {
            fixNumber(event);
        } else if (event.getSource() == menuFixType) {
            fixType(event);
        } else if (event.getSource() == menuEmailXml) {
            emailXml(event);
        } else if (event.getSource() == menuEmailPdf) {
            emailPdf(event);
        } else if (event.getSource() == menuEmailPdfCedible) {
            emailPdfCedible(event);
        } else if (event.getSource() == menuFixClient) {
            fixClient(event);
        } else if (event.getSource() == menuSendSii) {
            sendToSii(event);
        } else if (event.getSource() == menuAssignPdf) {
            assignPdf(event);
        } else if (event.getSource() == menuAssignPdfCedible) {
            assignPdfCedible(event);
        } else if (event.getSource() == menuPrintCedibleCopy) {
            printCedibleCopy(event);
        } else if (event.getSource() == menuEditQuantity) {
            editDeliveredQuantity(event);
        } else if (event.getSource() == menuRevertAnnul) {
            revertAnnul(event);
        } else if (event.getSource() == menuPrintNormal) {
            printNormal(event);
        } else if (event.getSource() == menuPrintCedible) {
            printCedible(event);
        } else if (event.getSource() == menuPrintBoth) {
            printBoth(event);
        }
    }

    /**
     * Only the ship-to check box is an item source; showGuide removes this listener while loading,
     * so those programmatic changes never arrive.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == chkShipTo) {
            shipToToggled(event);
        }
    }

    /**
     * Both tables react to clicks here; the handlers themselves ignore anything but double clicks.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == detailsTable) {
            detailsClicked(event);
        } else if (event.getSource() == relatedDocsTable) {
            relatedDocClicked(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {}

    @Override
    public void mouseExited(MouseEvent event) {}

    /**
     * Popups open on press rather than click so they appear at the press point of the button's own
     * coordinates.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        if (event.getSource() == btnPrint) {
            showPrintMenu(event);
        } else if (event.getSource() == btnMore) {
            showMoreMenu(event);
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {}

    /**
     * Flips the invoiced flag on the server first, then in memory, and redraws. The local flip
     * uses 1 - invoiced, so 1 becomes 0 and 0 becomes 1. A declined confirmation or a server error
     * leaves both the server and the guide unchanged.
     */
    private void toggleInvoiced(ActionEvent event) {
        if (currentGuide.invoiced == 1) {
            if (!UtilI.confirm(this, "Est\u00e1 seguro de dejarla como NO Facturada?")) {
                return;
            }
            try {
                AppContext.DataAccess.setInvoiced(AppContext.Session, currentGuide.number, currentGuide.docType, 0);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        } else {
            if (!UtilI.confirm(this, "Est\u00e1 seguro de dejarla como FACTURADA?")) {
                return;
            }
            try {
                AppContext.DataAccess.setInvoiced(AppContext.Session, currentGuide.number, currentGuide.docType, 1);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
        currentGuide.invoiced = 1 - currentGuide.invoiced;
        // showGuide goes through clearView, which sets the SÍ/NO label from the new flag value.
        showGuide();
    }

    /**
     * Copies the chosen seller's employee id, code and category into the guide in memory only;
     * they reach the server when save runs.
     */
    private void pickSeller(ActionEvent event) {
        SellerSelectionDialog picker = new SellerSelectionDialog(this, true);
        if (picker.getSelected() == null) {
            return;
        }
        Seller seller = (Seller) picker.getSelected();
        currentGuide.sellerId = seller.employee.id;
        currentGuide.salesData.sellerCode = seller.code;
        currentGuide.salesData.sellerCategory = seller.employee.categoryId;
        sellerField.setText(seller.employee.name);
    }

    /**
     * Clears the condition on the guide and the field, then updates buttons so the clear button
     * disables now that the field is empty.
     */
    private void clearPaymentCondition(ActionEvent event) {
        currentGuide.clearPaymentCondition();
        paymentConditionField.setText("");
        updateButtons();
    }

    /**
     * Looks up the full payment term for the chosen condition before changing the guide, so a
     * lookup failure leaves the old condition in place.
     */
    private void pickPaymentCondition(ActionEvent event) {
        PaymentTermSearchDialog picker = new PaymentTermSearchDialog(this, true);
        if (picker.getResult() == null) {
            return;
        }
        PaymentCondition condition = (PaymentCondition) picker.getResult();
        PaymentTerm term;
        try {
            term = AppContext.CatalogService.loadPaymentTerm(AppContext.Session, condition.termId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        currentGuide.setPaymentCondition(condition, term);
        paymentConditionField.setText(condition.description);
    }

    /**
     * Opens a non-modal client view only when the guide has a nonzero client id; with only a
     * receiver id the click opens nothing.
     */
    private void viewClient(ActionEvent event) {
        if (currentGuide.clientId != 0) {
            new ClientDialog(this, false, currentGuide.clientId, false);
        }
    }

    private void viewAddress(ActionEvent event) {
        new AddressDialog(this, true, currentGuide);
    }

    private void showMoreMenu(MouseEvent event) {
        morePopup.show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Asks for a new number, checks it with Validador.esInt, confirms, and renumbers on the
     * server. Only after success are the number field and currentGuide.number changed, so later
     * server calls use the new key; the guide is not reloaded.
     */
    private void fixNumber(ActionEvent event) {
        String input = JOptionPane.showInputDialog(this, "Nuevo n\u00famero para la gu\u00eda:");
        if (input == null) {
            return;
        }
        if (!Validador.esInt(input, 0)) {
            UtilI.showMessage(this, "Ingrese un _n\u00famero_ para la gu\u00eda");
            return;
        }
        int newNumber = Integer.parseInt(input);
        if (!UtilI.confirm(this, "Est\u00e1 seguro de modificar el n\u00famero de la gu\u00eda a " + newNumber + "?")) {
            return;
        }
        try {
            AppContext.DataAccess.changeGuideNumber(AppContext.Session, currentGuide.number, currentGuide.docType, newNumber);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        numberField.setText("" + newNumber);
        currentGuide.number = newNumber;
    }

    /**
     * The picked issue date stays in memory until save. Without Permiso 602 only today's date is
     * accepted; any other date is refused with a message and the guide keeps its old date.
     */
    private void pickDate(ActionEvent event) {
        VObtFecha picker = new VObtFecha(this, true, currentGuide.issueDate);
        if (picker.get() == null) {
            return;
        }
        if (!Permiso.ok(602) && !UtilFechas.esHoy(picker.get())) {
            UtilI.showMessage(this, "No tiene permiso para crear gu\u00edas de otros d\u00edas.");
            return;
        }
        currentGuide.issueDate = picker.get();
        dateField.setText("" + currentGuide.issueDate);
    }

    /**
     * Electronic guides preview through ElectronicPrinter with one page. Other guides first label
     * each line whose first source is a staff clothing document, then render through
     * DocumentPrinter. A source with no staff found is labelled "Ropa de Personal" plus its short
     * type and number, for example "... N°15" for source number 15.
     */
    private void preview(ActionEvent event) {
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(currentGuide.docType)) {
            ElectronicPrinter electronicPreview = new ElectronicPrinter(this, null, currentGuide.docType);
            electronicPreview.setGuide(currentGuide);
            electronicPreview.setPages(1, false);
            electronicPreview.showPreview(true);
            return;
        }
        for (int index = 0; index < currentGuide.lines.size(); index++) {
            DocumentLine line = (DocumentLine) currentGuide.lines.get(index);
            // Only the first source of each line is examined; later sources on the same line are
            // left unlabelled.
            if (line.sources.size() > 0
                    && ((SourceDocument) line.sources.get(0)).docType == DocumentTypes.STAFF_CLOTHING) {
                SourceDocument source = (SourceDocument) line.sources.get(0);
                try {
                    source.staffId = AppContext.DataAccess.findStaffId(AppContext.Session, source.number, source.docType);
                    source.label = "Ropa de Personal";
                    if (source.staffId > 0) {
                        source.label = AppContext.DataAccess.getStaffName(AppContext.Session, source.staffId);
                    }
                    source.label = source.label + " (" + DocumentTypes.getShortName(source.docType) + " N\u00b0"
                            + source.number + ")";
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
        }
        DocumentPrinter report = new DocumentPrinter(this, null);
        report.loadDocument(currentGuide);
        report.showPreview(true);
    }

    /**
     * Annuls on the server, passing -1 as the last argument, then reloads the guide so the
     * annulled state and buttons come from the server. If the reload fails the user is warned and
     * the dialog drops to mode 1.
     */
    private void annul(ActionEvent event) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de ANULAR esta gu\u00eda?")) {
            return;
        }
        try {
            AppContext.DataAccess.annulGuide(AppContext.Session, currentGuide.number, currentGuide.docType, -1);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (!loadGuide(currentGuide.number, currentGuide.docType)) {
            UtilI.showWarning(this, "La gu\u00eda se anul\u00f3, pero no se pudo volver a recuperar.");
            mode = 1;
            updateButtons();
            return;
        }
        mode = 2;
        updateButtons();
    }

    /**
     * Double clicks only. Line type 10 opens the initial text, type 11 the final text, and any
     * other line the product line editor. A locked guide forces view mode 2 in every editor. Text
     * changes are kept only when the editor ran in mode 4; line changes are written back whenever
     * the editor did not run in mode 2.
     */
    private void detailsClicked(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }
        int selectedRow = detailsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        DocumentLine line = (DocumentLine) currentGuide.getDisplayDetails().get(selectedRow);
        if (line.lineType == 10) {
            int editMode = mode;
            if (readOnly) {
                editMode = 2;
            }
            TextEditor editor = new TextEditor(this, true, "Texto Inicial", line.description, editMode, false);
            if (editor.getText() == null) {
                return;
            }
            if (editMode == 4) {
                currentGuide.initialText = editor.getText();
                fillDetails();
            }
            updateButtons();
            return;
        }
        if (line.lineType == 11) {
            int editMode = mode;
            if (readOnly) {
                editMode = 2;
            }
            TextEditor editor = new TextEditor(this, true, "Texto Final", line.description, editMode, false);
            if (editor.getText() == null) {
                return;
            }
            if (editMode == 4) {
                currentGuide.finalText = editor.getText();
                fillDetails();
            }
            updateButtons();
            return;
        }
        // Converts the displayed row, which counts the text rows, into the index setDetail expects
        // within the guide's own line list.
        int detailIndex = currentGuide.lineIndexOf(selectedRow);
        int editMode = mode;
        if (readOnly) {
            editMode = 2;
        }
        ProductLineDialog editor = new ProductLineDialog(this, true, line, currentGuide, editMode);
        if (editor.getResult() == null) {
            return;
        }
        DocumentLine edited = (DocumentLine) editor.getResult();
        if (editMode != 2) {
            currentGuide.setDetail(edited, detailIndex);
            // showTotals redisplays the guide's totals and redraws the lines through fillDetails.
            showTotals();
        }
        updateButtons();
    }

    /**
     * Turns the guide's display lines into table rows. Text lines put their text in the Ítem
     * column (index 4). Other lines get a running item number, and product lines also get the
     * origin references column. Every display line yields exactly one row, which later steps rely
     * on when they address rows by line index.
     */
    private void fillDetails() {
        try {
            // Applied first so the wrapText calls below run with this document configuration's
            // report settings; on failure the table is left as it was.
            DispatchSheet.setDefaults(documentConfig.reportSettings);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        Vector lines = currentGuide.getDisplayDetails();
        Informe rows = new Informe();
        int counter = 0;
        for (int index = 0; index < lines.size(); index++) {
            DocumentLine line = (DocumentLine) lines.get(index);
            if (line.lineType == 10) {
                rows.agregarComoFila(new Object[]{"", "", "", "", currentGuide.initialText, "", "", ""});
            } else if (line.lineType == 11) {
                rows.agregarComoFila(new Object[]{"", "", "", "", currentGuide.finalText, "", "", ""});
            } else {
                counter++;
                Object[] values = new Object[8];
                values[0] = counter + ".-";
                // Only product-type lines fill the Det.NV column; other lines keep just their
                // number in the first column.
                if (facturacion.ent.Product2.isProductType(line.lineType)) {
                    Vector textLines = DispatchSheet.wrapText(line.description);
                    if (textLines.size() > 1) {
                        // A description that wraps onto several printed lines takes that many item
                        // numbers. For example, with counter already at 4 and two wrapped lines,
                        // the label is "4-5.-" and counter becomes 5, so the next line is "6.-".
                        values[0] = counter + "-" + (counter + textLines.size() - 1) + ".-";
                        counter = counter + textLines.size() - 1;
                    } else {
                        values[0] = counter + ".-";
                    }
                    String origins = "";
                    // Joins the note-line references as prefix, document number, dash and line
                    // number, separated by commas, for example "<prefix>120-3,<prefix>121-1".
                    for (int refIndex = 0; refIndex < line.noteLines.size(); refIndex++) {
                        if (origins.length() > 0) {
                            origins = origins + ",";
                        }
                        NoteLineRef ref = (NoteLineRef) line.noteLines.get(refIndex);
                        origins = origins + DocumentTypes.getPrefix(ref.docType) + ref.number + "-" + ref.lineNumber;
                    }
                    // With no note or quote references, the free origin text is shown, marked with
                    // "(*)".
                    if (line.noteLines.size() == 0 && line.quoteLines.size() == 0 && line.originText.length() > 0) {
                        origins = "(*)" + line.originText;
                    }
                    values[1] = origins;
                }
                // Only the first two columns are set here; InvoiceHelper.layoutItemTable below
                // receives both these rows and the guide lines.
                rows.agregarFila(Util.toVector(values));
            }
        }
        rows.setTitulosColumnas(new String[]{"", "Det.NV", "Cantidad", "C\u00f3digo", "\u00cdtem", "Precio Unit", "desc", "Total"});
        try {
            // priceMode 1 is passed as a true flag to the item table layout.
            InvoiceHelper.layoutItemTable(detailsTable, rows, lines, documentConfig.priceMode == 1);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // When any delivered quantity differs, a "Cant.Corr" column is inserted at index 3 and
        // filled only where delivered differs from ordered. Text rows and matching rows stay
        // blank. Both quantity columns are set to 9 and Ítem is narrowed by 8, then the table is
        // redrawn. Row index equals line index here because each line produced one row.
        if (currentGuide.hasCorrectedQuantities()) {
            rows.insertarCol(3, "Cant.Corr");
            rows.getPC(3).formatearCifra = true;
            for (int index = 0; index < lines.size(); index++) {
                DocumentLine line = (DocumentLine) lines.get(index);
                rows.set(index, 3, "");
                if (line.lineType != 10 && line.lineType != 11
                        && line.deliveredQuantity.compareTo(line.quantity) != 0) {
                    rows.set(index, 3, line.deliveredQuantity);
                }
            }
            int[] widths = rows.getAnchosCol();
            widths[2] = 9;
            widths[3] = 9;
            widths[rows.getNCol("\u00cdtem")] -= 8;
            UtilI.fillTable(detailsTable, widths, rows);
        }
    }

    /**
     * Fetches a guide with its related-document rows and checks that the user may see it. It
     * returns false on an error, an unknown number, no permission, or a guide not dated today for
     * a user holding only 603 (without 601 and 602). Only on true are currentGuide and the related
     * rows replaced and redrawn, so after a false the previous guide is still shown. Callers set
     * the mode from the result.
     */
    private boolean loadGuide(long number, int docType) {
        GuideResult result;
        try {
            result = AppContext.DataAccess.loadGuide(AppContext.Session, number, docType);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (result == null) {
            UtilI.showWarning(this, "NO EXISTE " + DocumentTypes.getName(docType) + " N\u00b0 " + number);
            return false;
        }
        if (!Permiso.ok(601) && !Permiso.ok(602)) {
            if (!Permiso.ok(603)) {
                UtilI.showWarning(this, "No tiene permiso para consultar gu\u00edas de despacho");
                return false;
            }
            if (!UtilFechas.esHoy(result.guide.issueDate)) {
                UtilI.showWarning(this, "No tiene permiso para consultar gu\u00edas de despacho de fecha no actual");
                return false;
            }
        }
        currentGuide = result.guide;
        this.relatedDocsModel = result.relatedDocs;
        showGuide();
        return true;
    }

    /**
     * Empties every field through UtilI.clearFields and resets labels, then redraws the details
     * and related tables from currentGuide, so an empty guide also shows empty tables.
     */
    private void clearView() {
        UtilI.clearFields(this, true);
        modalityLabel.setText("");
        annulledLabel.setVisible(false);
        lblReceiver.setText("Receptor");
        if (currentGuide.invoiced == 1) {
            invoicedYesLabel.setText("S\u00cd");
        } else {
            invoicedYesLabel.setText("NO");
        }
        fillDetails();
        showRelatedDocs();
    }

    /**
     * Fills every field from currentGuide. A guide number of 0 means nothing is loaded, so the
     * view stays cleared. A guide with voidStatus 1 shows only type, number, date and branch, with
     * the name replaced by a void marker. Any lookup error stops the filling at that point and
     * leaves the remaining fields empty.
     */
    private void showGuide() {
        clearView();
        if (currentGuide.number == 0L) {
            return;
        }
        docTypeField.setText(DocumentTypes.getName(currentGuide.docType));
        numberField.setText("" + currentGuide.number);
        dateField.setText("" + currentGuide.issueDate);
        try {
            String branchName = AppContext.CatalogService.getBranchName(AppContext.Session, currentGuide.branchId);
            branchField.setText(branchName);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (currentGuide.voidStatus == 1) {
            clientNameField.setText("***  N U L A  ***");
            return;
        }
        showReferencedDocs();
        if (currentGuide.annulled == 1) {
            annulledLabel.setVisible(true);
        }
        if (currentGuide.modalidad == DispatchGuide.MODALITY_SALE) {
            modalityLabel.setText("por VENTA");
        } else if (currentGuide.modalidad == DispatchGuide.MODALITY_INTERNAL_TRANSFER) {
            modalityLabel.setText("por TRASLADO INTERNO");
        } else if (currentGuide.modalidad == DispatchGuide.MODALITY_EXTERNAL_TRANSFER) {
            modalityLabel.setText("por TRASLADO EXTERNO");
        } else if (currentGuide.modalidad == DispatchGuide.MODALITY_RETURN) {
            modalityLabel.setText("por DEVOLUCI\u00d3N");
        } else if (currentGuide.modalidad == DispatchGuide.MODALITY_CONSIGNMENT) {
            modalityLabel.setText("por CONSIGNACI\u00d3N");
        }
        // Client ids above 1 show the registered client's name fetched from the server; otherwise
        // the receiver's own name stored on the guide is shown and the caption reads "Receptor".
        if (currentGuide.clientId > 1) {
            lblReceiver.setText("Cliente");
            try {
                String clientName = AppContext.DataAccess.getClientName(AppContext.Session, currentGuide.clientId);
                clientNameField.setText(clientName);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        } else {
            lblReceiver.setText("Receptor");
            clientNameField.setText(currentGuide.receiver.name);
        }
        attentionField.setText(currentGuide.attention);
        commentField.setText(currentGuide.comment);
        paymentConditionField.setText(currentGuide.paymentConditionText);
        // The item listener is detached while the check is set from the loaded guide, so
        // applyShipTo does not clear the loaded ship-to data. The stored shipToText is shown next.
        chkShipTo.removeItemListener(this);
        chkShipTo.setSelected(currentGuide.shipping.shipToOther == 1);
        chkShipTo.addItemListener(this);
        // The stored ship-to text is shown whatever the check box state is.
        shipToAddressField.setText(currentGuide.shipToText);
        orderNumberField.setText(currentGuide.purchaseOrder);
        if (currentGuide.purchaseOrderDate != null) {
            orderDateField.setText("" + currentGuide.purchaseOrderDate);
        }
        vehicleField.setText(currentGuide.shipping.vehicleText);
        driverField.setText(currentGuide.shipping.driverText);
        updateOrderTooltip();
        // Only the first bottle and dispenser movement is shown, and zero counts stay blank; save
        // reads a blank field as no value and builds fresh movements from these fields.
        if (currentGuide.bottleMovements.size() > 0) {
            BotellonesMovimiento bottles = (BotellonesMovimiento) currentGuide.bottleMovements.get(0);
            if (bottles.sent != 0) {
                sentBottles.setText("" + bottles.sent);
            }
            if (bottles.returnedGood != 0) {
                returnedGoodBottles.setText("" + bottles.returnedGood);
            }
            if (bottles.returnedBad != 0) {
                returnedBadBottles.setText("" + bottles.returnedBad);
            }
        }
        if (currentGuide.dispenserMovements.size() > 0) {
            DispensadorMovimiento dispensers = (DispensadorMovimiento) currentGuide.dispenserMovements.get(0);
            if (dispensers.fixedRentSent != 0) {
                dispRentFixedSent.setText("" + dispensers.fixedRentSent);
            }
            if (dispensers.loanSent != 0) {
                dispLoanSent.setText("" + dispensers.loanSent);
            }
            if (dispensers.variableRentSent != 0) {
                dispRentVariableSent.setText("" + dispensers.variableRentSent);
            }
            if (dispensers.fixedRentReturned != 0) {
                dispRentReturned.setText("" + dispensers.fixedRentReturned);
            }
            if (dispensers.loanReturned != 0) {
                dispLoanReturned.setText("" + dispensers.loanReturned);
            }
            if (dispensers.variableRentReturned != 0) {
                dispVariableReturned.setText("" + dispensers.variableRentReturned);
            }
        }
        // Driver and vehicle names looked up by id replace the free texts set just above; when no
        // id is set, or the lookup returns nothing, the stored texts remain.
        String driverName = "";
        String vehicleName = "";
        try {
            if (currentGuide.shipping.driverId > 1) {
                driverName = AppContext.DataAccess.getEmployeeName(AppContext.Session, currentGuide.shipping.driverId);
            }
            if (currentGuide.vehicleId > 0) {
                facturacion.ent.Vehicle2 vehicle = AppContext.CatalogService.findVehicle(AppContext.Session, currentGuide.vehicleId);
                vehicleName = vehicle.plate + " " + vehicle.description;
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (driverName.length() > 0) {
            driverField.setText(driverName);
        }
        if (vehicleName.length() > 0) {
            vehicleField.setText(vehicleName);
        }
        transportField.setText(currentGuide.shipping.transportName);
        if (currentGuide.shipping.ticketNumber != 0) {
            ticketField.setText("" + currentGuide.shipping.ticketNumber);
        }
        if (currentGuide.shipping.packages != 0) {
            packagesField.setText("" + currentGuide.shipping.packages);
        }
        packagesObsField.setText(currentGuide.shipping.packagesObs);
        emailField.setText(currentGuide.receiver.dteEmail);
        if (currentGuide.shipping.dispatchCost != 0L) {
            dispatchCostField.setText("" + currentGuide.shipping.dispatchCost);
        }
        if (currentGuide.receptionDate != null) {
            receiptDateField.setText("" + currentGuide.receptionDate);
        }
        receiverNameField.setText(currentGuide.receiverName);
        receiverRutField.setText(currentGuide.receiverRut);
        claimField.setText(currentGuide.claimNumber);
        if (currentGuide.sellerId != 0) {
            try {
                String sellerName = AppContext.DataAccess.getEmployeeName(AppContext.Session, currentGuide.sellerId);
                sellerField.setText(sellerName);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
        observationsArea.setText(Util.toDisplayText(currentGuide.observations));
        // Totals come last because showTotals also redraws the line table.
        showTotals();
    }

    /**
     * Shows the totals held on the guide without recomputing them, then redraws the lines so any
     * corrected quantities and edits appear.
     */
    private void showTotals() {
        exemptField.setText("" + currentGuide.totals.exempt);
        netField.setText("" + currentGuide.totals.net);
        vatField.setText("" + currentGuide.totals.vat);
        taxField.setText("" + currentGuide.totals.otherTaxes);
        totalField.setText("" + currentGuide.totals.total);
        fillDetails();
    }

    /**
     * Fills the read-only "other referenced documents" field with the text DocumentTypes builds
     * from the guide's reference list.
     */
    private void showReferencedDocs() {
        String description = DocumentTypes.describe(currentGuide.referencedDocs);
        relatedDocsField.setText(description);
    }

    /**
     * Deletes on the server after confirmation, then installs an empty guide, clears the view and
     * returns to mode 1; on a server error the guide stays shown unchanged.
     */
    private void delete(ActionEvent event) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de ELIMINAR esta gu\u00eda de despacho?")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteGuide(AppContext.Session, currentGuide.number, currentGuide.docType);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        currentGuide = new DispatchGuide();
        showGuide();
        mode = 1;
        updateButtons();
    }

    /**
     * Copies every editable field into currentGuide, validates, and sends the whole guide. Ticket,
     * packages and dispatch cost are reset to zero before parsing, so an emptied field saves as
     * zero. A validation stop keeps mode 4 and leaves the values copied so far in currentGuide;
     * Cancelar reloads from the server to drop them.
     */
    private void save(ActionEvent event) {
        // Commits pending edits in the dialog's fields before any getText call, so a value still
        // being typed is included.
        UtilI.commitEdits(this);
        currentGuide.receiver.dteEmail = emailField.getText();
        currentGuide.shipping.packagesObs = packagesObsField.getText();
        ShippingInfo shipping = currentGuide.shipping;
        currentGuide.shipping.packages = 0;
        shipping.ticketNumber = 0;
        currentGuide.shipping.dispatchCost = 0L;
        currentGuide.claimNumber = claimField.getText();
        // A non-empty ticket number must pass Validador.esInt with 1 as its second argument, or
        // saving stops with a warning.
        if (ticketField.getText().length() != 0) {
            if (!Validador.esInt(ticketField.getText(), 1)) {
                UtilI.showWarning(this, "Indique un correcto N\u00b0 Boleto Transporte");
                return;
            }
            currentGuide.shipping.ticketNumber = UtilI.getInt(ticketField);
        }
        if (packagesField.getText().length() != 0) {
            if (!Validador.esInt(packagesField.getText(), 1)) {
                UtilI.showWarning(this, "Indique un correcto N\u00b0 Bultos");
                return;
            }
            currentGuide.shipping.packages = UtilI.getInt(packagesField);
        }
        if (dispatchCostField.getText().length() != 0) {
            if (!Validador.esLong(dispatchCostField.getText(), 1L)) {
                UtilI.showWarning(this, "Indique un correcto Costo de Despacho");
                return;
            }
            currentGuide.shipping.dispatchCost = UtilI.getLong(dispatchCostField);
        }
        currentGuide.attention = attentionField.getText();
        currentGuide.comment = commentField.getText();
        currentGuide.paymentConditionText = paymentConditionField.getText();
        currentGuide.shipToText = shipToAddressField.getText();
        currentGuide.purchaseOrder = orderNumberField.getText();
        // A purchase order number without an order date stops the save; the date can only come
        // from the date picker.
        if (currentGuide.purchaseOrder.length() > 0 && currentGuide.purchaseOrderDate == null) {
            UtilI.showWarning(this, "Indique Fecha de la Orden de Compra");
            return;
        }
        currentGuide.shipping.vehicleText = vehicleField.getText();
        currentGuide.shipping.driverText = driverField.getText();
        currentGuide.shipping.transportName = transportField.getText();
        currentGuide.receiverName = receiverNameField.getText();
        currentGuide.receiverRut = receiverRutField.getText();
        currentGuide.observations = Util.formatear(observationsArea.getText());
        // Movement lists are rebuilt from the fields each time, and a movement is added only when
        // hasData reports counts, so an all-blank tab saves no movement.
        currentGuide.bottleMovements.clear();
        currentGuide.dispenserMovements.clear();
        BotellonesMovimiento bottles = new BotellonesMovimiento();
        DispensadorMovimiento dispensers = new DispensadorMovimiento();
        // Each count must pass Validador.esInt with 0 as its second argument before parsing; a
        // failing field gets focus and the save stops.
        if (sentBottles.getText().length() > 0) {
            if (!Validador.esInt(sentBottles.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de botellones enviados");
                sentBottles.requestFocus();
                return;
            }
            bottles.sent = Integer.parseInt(sentBottles.getText());
        }
        if (returnedGoodBottles.getText().length() > 0) {
            if (!Validador.esInt(returnedGoodBottles.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de botellones retirados buenos");
                returnedGoodBottles.requestFocus();
                return;
            }
            bottles.returnedGood = Integer.parseInt(returnedGoodBottles.getText());
        }
        if (returnedBadBottles.getText().length() > 0) {
            if (!Validador.esInt(returnedBadBottles.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de botellones retirados malos");
                returnedBadBottles.requestFocus();
                return;
            }
            bottles.returnedBad = Integer.parseInt(returnedBadBottles.getText());
        }
        if (dispRentFixedSent.getText().length() > 0) {
            if (!Validador.esInt(dispRentFixedSent.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de dispensadores enviados en arriendo fijo");
                dispRentFixedSent.requestFocus();
                return;
            }
            dispensers.fixedRentSent = Integer.parseInt(dispRentFixedSent.getText());
        }
        if (dispLoanSent.getText().length() > 0) {
            if (!Validador.esInt(dispLoanSent.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de dispensadores enviados en comodato");
                dispLoanSent.requestFocus();
                return;
            }
            dispensers.loanSent = Integer.parseInt(dispLoanSent.getText());
        }
        if (dispRentVariableSent.getText().length() > 0) {
            if (!Validador.esInt(dispRentVariableSent.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de dispensadores enviados en arriendo variable");
                dispRentVariableSent.requestFocus();
                return;
            }
            dispensers.variableRentSent = Integer.parseInt(dispRentVariableSent.getText());
        }
        if (dispRentReturned.getText().length() > 0) {
            if (!Validador.esInt(dispRentReturned.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de dispensadores retirados en arriendo");
                dispRentReturned.requestFocus();
                return;
            }
            dispensers.fixedRentReturned = Integer.parseInt(dispRentReturned.getText());
        }
        if (dispLoanReturned.getText().length() > 0) {
            if (!Validador.esInt(dispLoanReturned.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de dispensadores retirados en comodato");
                dispLoanReturned.requestFocus();
                return;
            }
            dispensers.loanReturned = Integer.parseInt(dispLoanReturned.getText());
        }
        if (dispVariableReturned.getText().length() > 0) {
            if (!Validador.esInt(dispVariableReturned.getText(), 0)) {
                UtilI.showWarning(this, "Indique correcta cantidad de dispensadores retirados en modalidad variable");
                dispVariableReturned.requestFocus();
                return;
            }
            dispensers.variableRentReturned = Integer.parseInt(dispVariableReturned.getText());
        }
        if (bottles.hasData()) {
            currentGuide.bottleMovements.add(bottles);
        }
        if (dispensers.hasData()) {
            currentGuide.dispenserMovements.add(dispensers);
        }
        // On success the guide is not reloaded, so the view keeps what was typed; only the order
        // tooltip, the mode and the buttons are refreshed.
        try {
            AppContext.DataAccess.saveGuide(AppContext.Session, currentGuide);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        updateOrderTooltip();
        mode = 2;
        updateButtons();
    }

    /**
     * Reloads the stored guide to drop every in-memory edit, then returns to view mode even if the
     * reload failed.
     */
    private void cancel(ActionEvent event) {
        loadGuide(currentGuide.number, currentGuide.docType);
        mode = 2;
        updateButtons();
    }

    /**
     * Asks the server whether the guide is locked before entering mode 4; a locked guide enters
     * edit mode with readOnly set, which limits the header fields in updateButtons. A server error
     * keeps view mode.
     */
    private void edit(ActionEvent event) {
        int unused = 0;
        boolean locked;
        try {
            locked = AppContext.DataAccess.isLocked(AppContext.Session, currentGuide.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        mode = 4;
        readOnly = locked;
        updateButtons();
    }

    /**
     * Prints by one of four routes. Electronic guides with electronic invoicing do nothing here,
     * because the print popup handles them. With stored PDFs, electronic guides open the saved
     * normal copy from a temp file. With direct printing, staff clothing labels are filled and
     * DocumentPrinter prints. Otherwise a print request is queued on the server.
     */
    private void print(ActionEvent event) {
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(currentGuide.docType)) {
            return;
        }
        if (AppContext.storedPdfEnabled && DocumentTypes.isElectronic(currentGuide.docType)) {
            Archivo pdf;
            try {
                pdf = AppContext.DataAccess.getStoredPdf(AppContext.Session, 1, currentGuide.id);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (pdf == null) {
                UtilI.showWarning(this,
                        "No se encuentra archivo PDF. Use intermediario para obtener PDF.\n\nConsidere asignar PDF a esta "
                        + DocumentTypes.nombre(currentGuide.docType) + " con la opci\u00f3n \"Asignar PDF\"");
                return;
            }
            // The temp name is the type name with spaces turned to underscores plus the number,
            // for example "<type_name>_152.pdf" for guide 152.
            File file = new File(Util.getTempDir() + File.separator
                    + DocumentTypes.getName(currentGuide.docType).replace(" ", "_") + "_" + currentGuide.number
                    + ".pdf");
            try {
                pdf.guardarComo(file);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            UtilI.openFile(file);
            return;
        }
        if (AppContext.directPrinting) {
            for (int index = 0; index < currentGuide.lines.size(); index++) {
                DocumentLine line = (DocumentLine) currentGuide.lines.get(index);
                if (line.sources.size() > 0
                        && ((SourceDocument) line.sources.get(0)).docType == DocumentTypes.STAFF_CLOTHING) {
                    SourceDocument source = (SourceDocument) line.sources.get(0);
                    try {
                        source.staffId = AppContext.DataAccess.findStaffId(AppContext.Session, source.number, source.docType);
                        source.label = "Ropa de Personal";
                        if (source.staffId > 0) {
                            source.label = AppContext.DataAccess.getStaffName(AppContext.Session, source.staffId);
                        }
                    } catch (Exception e) {
                        UtilI.showError(this, e);
                        return;
                    }
                }
            }
            DocumentPrinter report = new DocumentPrinter(this, null);
            report.loadDocument(currentGuide);
            report.printDocument();
        } else {
            // Fixed-format types use DocumentTypes' own printer format; other types ask the user
            // to choose one, and cancelling that choice prints nothing.
            Impresora format = DocumentTypes.getPrinter(currentGuide.docType);
            if (!DocumentTypes.FIXED_FORMAT_TYPES.contains(currentGuide.docType)) {
                ClientSelectDialog4 picker = new ClientSelectDialog4(this, true);
                if (picker.getSelectedClient() == null) {
                    return;
                }
                format = (Impresora) picker.getSelectedClient();
            }
            PrintRequest request = new PrintRequest();
            request.number = currentGuide.number;
            request.docType = currentGuide.docType;
            request.formatId = format.id;
            try {
                AppContext.DataAccess.queuePrint(AppContext.Session, request);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
    }

    /**
     * Asks for a guide number and type; a number of 0 or less means cancelled. A failed load keeps
     * the current mode and guide.
     */
    private void search(ActionEvent event) {
        GuideNumberDialog guideSearch = new GuideNumberDialog(this, true);
        if (guideSearch.getGuideNumber() <= 0L) {
            return;
        }
        if (!loadGuide(guideSearch.getGuideNumber(), guideSearch.getGuideType())) {
            return;
        }
        mode = 2;
        updateButtons();
    }

    /**
     * Has three routes. External DTE electronic guides export their PDF through InvoiceHelper.
     * Stored-PDF electronic guides save the normal copy to a temp file and open it in PdfViewer.
     * All other guides render through DocumentPrinter to "guia_<number>.pdf", open it, and start a
     * mail to the receiver's e-mail.
     */
    private void emailPdf(ActionEvent event) {
        if (AppContext.isExternalDte && DocumentTypes.isElectronic(currentGuide.docType)) {
            try {
                InvoiceHelper.exportDocumentPdf(this, currentGuide.getKey(), true, false);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            updateButtons();
            return;
        }
        if (AppContext.storedPdfEnabled && DocumentTypes.isElectronic(currentGuide.docType)) {
            Archivo pdf;
            try {
                pdf = AppContext.DataAccess.getStoredPdf(AppContext.Session, 1, currentGuide.getKey().id);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (pdf == null) {
                UtilI.showWarning(this,
                        "No se encuentra archivo PDF. Use intermediario para obtener PDF.\n\nConsidere asignar PDF a esta "
                        + DocumentTypes.nombre(currentGuide.docType) + " con la opci\u00f3n \"Asignar PDF\"");
                return;
            }
            String path = Util.getTempDir() + File.separator + DocumentTypes.getName(currentGuide.docType) + "_"
                    + currentGuide.number + ".pdf";
            try {
                pdf.guardarComo(new File(path));
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            new PdfViewer(this, false, "\"" + path + "\"");
            return;
        }
        DocumentPrinter report = new DocumentPrinter(this, null);
        report.loadDocument(currentGuide);
        try {
            report.exportPdf(Util.getTempDir() + File.separator + "guia_" + currentGuide.number + ".pdf");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // Collapses a doubled separator from the temp directory join, so a path like
        // "C:\tmp\\guia_7.pdf" becomes "C:\tmp\guia_7.pdf". The result is passed wrapped in
        // quotes, like the other PdfViewer path.
        String path = new File(Util.getTempDir() + File.separator + "guia_" + currentGuide.number + ".pdf")
                .getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">")
                .replace('>', File.separatorChar);
        new PdfViewer(this, false, "\"" + path + "\"");
        UtilI.composeEmail(currentGuide.receiver.email, "Gu\u00eda despacho, No." + currentGuide.number, "");
        updateButtons();
    }

    /**
     * Double clicking a related document opens it by the "idDoc" extra stored with that row, in a
     * non-modal window.
     */
    private void relatedDocClicked(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }
        int selectedRow = relatedDocsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        InvoiceHelper.openDocumentById(this, false, ((Integer) relatedDocsModel.getExtra(selectedRow, "idDoc")).intValue());
    }

    /**
     * The quote picker returns -1 when cancelled; otherwise its code is linked to this guide on
     * the server, and the table is reloaded from the server.
     */
    private void addQuote(ActionEvent event) {
        CotizacionDialog picker = new CotizacionDialog(this, true);
        if (picker.getCodigo() == -1) {
            return;
        }
        int quoteId = picker.getCodigo();
        try {
            AppContext.DataAccess.addRelatedDoc(AppContext.Session, currentGuide.number, currentGuide.docType, quoteId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadRelatedDocs();
        updateButtons();
    }

    /**
     * Cancellation is detected by an invoice number of -1, while the link uses the invoice's
     * record id.
     */
    private void addInvoice(ActionEvent event) {
        SalesInvoiceDialog picker = new SalesInvoiceDialog(this, true);
        if (picker.getInvoiceNumber() == -1) {
            return;
        }
        int invoiceId = picker.getRecordId();
        try {
            AppContext.DataAccess.addRelatedDoc(AppContext.Session, currentGuide.number, currentGuide.docType, invoiceId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadRelatedDocs();
        updateButtons();
    }

    /**
     * Reads the selected row after confirmation; the button is enabled only while a row is
     * selected, so the index is valid when the handler is reached from it.
     */
    private void removeRelatedDoc(ActionEvent event) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de dejar de relacionar el documento?")) {
            return;
        }
        int selectedRow = relatedDocsTable.getSelectedRow();
        int docId = (Integer) this.relatedDocsModel.getExtra(selectedRow, "idDoc");
        try {
            AppContext.DataAccess.removeRelatedDoc(AppContext.Session, currentGuide.number, currentGuide.docType, docId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadRelatedDocs();
        updateButtons();
    }

    /**
     * A sales note is chosen by number and type, so its document id is looked up before the link
     * is added; both calls share one error path.
     */
    private void addSalesNote(ActionEvent event) {
        SalesNoteSelectDialog picker = new SalesNoteSelectDialog(this, true);
        if (picker.getSelectedNota() == null) {
            return;
        }
        try {
            int salesNoteId = AppContext.DataAccess.findDocumentId(AppContext.Session, (int) picker.getSelectedNota().number, picker.getSelectedNota().documentType);
            AppContext.DataAccess.addRelatedDoc(AppContext.Session, currentGuide.number, currentGuide.docType, salesNoteId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadRelatedDocs();
        updateButtons();
    }

    /**
     * Sets the reception date in memory; it is sent by save, and updateButtons enables its clear
     * button.
     */
    private void pickReceiptDate(ActionEvent event) {
        VObtFecha picker = new VObtFecha(this, true, currentGuide.receptionDate);
        if (picker.get() == null) {
            return;
        }
        currentGuide.receptionDate = picker.get();
        receiptDateField.setText("" + currentGuide.receptionDate);
        updateButtons();
    }

    /**
     * A null reception date leaves the field empty and disables the clear button.
     */
    private void clearReceiptDate(ActionEvent event) {
        currentGuide.receptionDate = null;
        receiptDateField.setText("");
        updateButtons();
    }

    /**
     * Fills only the receiver name and RUT fields; save copies them into the guide.
     */
    private void pickReceiver(ActionEvent event) {
        SeleccionRecibidorDialog picker = new SeleccionRecibidorDialog(this, true, currentGuide.clientId);
        if (picker.getResult() == null) {
            return;
        }
        ReceiverInfo recipient = (ReceiverInfo) picker.getResult();
        receiverNameField.setText(recipient.name);
        receiverRutField.setText(recipient.rut);
    }

    /**
     * Stores both the transport company id and name on the shipping data; a nonzero id enables the
     * clear button.
     */
    private void pickTransport(ActionEvent event) {
        CompanySelectDialog picker = new CompanySelectDialog(this, true);
        if (picker.getSelected() == null) {
            return;
        }
        CompanyEntry medium = (CompanyEntry) picker.getSelected();
        currentGuide.shipping.transportId = medium.id;
        currentGuide.shipping.transportName = medium.name;
        transportField.setText(medium.name);
        updateButtons();
    }

    /**
     * Id 0 and an empty name mean no transport, which disables the clear button.
     */
    private void clearTransport(ActionEvent event) {
        currentGuide.shipping.transportId = 0;
        currentGuide.shipping.transportName = "";
        transportField.setText("");
        updateButtons();
    }

    /**
     * Changes the branch only in memory until save; the picker is reachable only with Permiso 3.
     */
    private void pickBranch(ActionEvent event) {
        SeleccionSucursalDialog picker = new SeleccionSucursalDialog(this, true);
        if (picker.obtenerSucursal() == null) {
            return;
        }
        Sucursal branch = (Sucursal) picker.obtenerSucursal();
        currentGuide.branchId = branch.id;
        branchField.setText(branch.nombre);
    }

    /**
     * Offers only the paper and electronic dispatch guide types; after a confirmed server change,
     * the type field and currentGuide.docType are updated so later calls use the new type.
     */
    private void fixType(ActionEvent event) {
        int[] types = {DocumentTypes.DISPATCH_GUIDE, DocumentTypes.ELECTRONIC_DISPATCH_GUIDE};
        DocumentTypeChooser picker = new DocumentTypeChooser(this, true, types);
        if (picker.getSelectedId() == -1) {
            return;
        }
        int newType = picker.getSelectedId();
        if (!UtilI.confirm(this, "Est\u00e1 seguro de modificar el tipo del documento a\n"
                + DocumentTypes.getName(newType) + "?")) {
            return;
        }
        try {
            AppContext.DataAccess.changeDocType(AppContext.Session, currentGuide.number, currentGuide.docType, newType);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        docTypeField.setText(DocumentTypes.getName(newType));
        currentGuide.docType = newType;
    }

    /**
     * Clears any chosen ship-to place and shows the receiver's own address and commune instead;
     * shipToOther is left as it is.
     */
    private void copyAddress(ActionEvent event) {
        currentGuide.shipping.clearShipTo();
        shipToAddressField.setText(currentGuide.receiver.address + ", " + currentGuide.receiver.commune);
        updateButtons();
    }

    /**
     * Resolves the chosen place's commune and city before touching the guide, so a lookup failure
     * changes nothing. The guide then gets address, commune code, commune name and city. placeKind
     * is 0 for an existing place whose kind is not 1, and 1 for a new address or a place of kind
     * 1.
     */
    private void pickShipTo(ActionEvent event) {
        AddressSelectDialog picker = new AddressSelectDialog(this, true, currentGuide.clientId);
        DeliveryPlace place = (DeliveryPlace) picker.getSelectedAddress();
        if (place == null) {
            return;
        }
        Comuna comuna;
        String cityName;
        try {
            comuna = AppContext.DataAccess.getComuna(AppContext.Session, place.communeCode);
            cityName = AppContext.DataAccess.getCityName(AppContext.Session, comuna.idCiudad);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        shipToAddressField.setText(place.address + ", " + comuna.nombre);
        currentGuide.shipping.shipAddress = place.address;
        currentGuide.shipping.shipCommuneCode = place.communeCode;
        currentGuide.shipping.shipCommune = comuna.nombre;
        currentGuide.shipping.shipCity = cityName;
        if (!picker.isNewAddress() && place.kind != 1) {
            currentGuide.shipping.placeKind = 0;
        } else {
            currentGuide.shipping.placeKind = 1;
        }
        updateButtons();
    }

    /**
     * Runs on every check change, except the one made by showGuide loading a guide.
     */
    private void shipToToggled(ItemEvent event) {
        applyShipTo();
        updateButtons();
    }

    /**
     * Stores only the employee id; the driver's name is shown now, and showGuide later fetches it
     * again by id.
     */
    private void pickDriver(ActionEvent event) {
        EmployeeSelectDialog picker = new EmployeeSelectDialog(this, true);
        if (picker.getSelectedEmployee() == null) {
            return;
        }
        Employee driver = picker.getSelectedEmployee();
        currentGuide.shipping.driverId = driver.id;
        driverField.setText(driver.name);
        updateButtons();
    }

    /**
     * Driver id 1 is the "no driver" value that showGuide and updateButtons test with "> 1".
     */
    private void clearDriver(ActionEvent event) {
        currentGuide.shipping.driverId = 1;
        driverField.setText("");
        updateButtons();
    }

    /**
     * The vehicle field shows the Vehicle object's string form, while showGuide later builds the
     * name from plate and description.
     */
    private void pickVehicle(ActionEvent event) {
        VehicleSelectDialog picker = new VehicleSelectDialog(this, true);
        if (picker.getSelectedVehicle() == null) {
            return;
        }
        Vehicle vehicle = (Vehicle) picker.getSelectedVehicle();
        currentGuide.vehicleId = vehicle.id;
        vehicleField.setText("" + vehicle);
        updateButtons();
    }

    private void clearVehicle(ActionEvent event) {
        currentGuide.vehicleId = 0;
        vehicleField.setText("");
        updateButtons();
    }

    /**
     * Fetches the new client's name first, so a lookup error leaves both the server and the guide
     * untouched. Only after the server change succeeds are the guide's client id, receiver name
     * and name field updated.
     */
    private void fixClient(ActionEvent event) {
        ClientSelectDialog picker = new ClientSelectDialog(this, true);
        if (picker.getSelectedId() == -1) {
            return;
        }
        String clientName;
        try {
            clientName = AppContext.DataAccess.getClientName(AppContext.Session, picker.getSelectedId());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        try {
            AppContext.DataAccess.changeGuideClient(AppContext.Session, currentGuide.number, currentGuide.docType,
                    picker.getSelectedId());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        currentGuide.clientId = picker.getSelectedId();
        currentGuide.receiver.name = clientName;
        clientNameField.setText(clientName);
    }

    /**
     * Uploads a chosen PDF into stored slot 1, the same slot print and emailPdf read for the
     * normal copy.
     */
    private void assignPdf(ActionEvent event) {
        File file = UtilI.chooseFile(this, "PDF del documento electr\u00f3nico?", "pdf");
        if (file == null) {
            return;
        }
        Archivo pdf = new Archivo();
        try {
            pdf.cargar(file);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        try {
            AppContext.DataAccess.storePdf(AppContext.Session, 1, currentGuide.id, pdf);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo.");
    }

    /**
     * Sends the guide to the SII through the server; a send error stops here and no monitor is
     * started.
     */
    private void sendToSii(ActionEvent event) {
        try {
            AppContext.DataAccess.sendToSii(AppContext.Session, currentGuide);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // After the server accepts the send, SiiSendMonitor runs on its own thread so the dialog stays
        // responsive.
        SiiSendMonitor sender = new SiiSendMonitor(currentGuide.envioId, currentGuide.getKey(), null);
        new Thread(sender).start();
    }

    /**
     * Stores the cedible copy in slot 2, the slot printCedibleCopy reads.
     */
    private void assignPdfCedible(ActionEvent event) {
        File file = UtilI.chooseFile(this, "PDF del documento electr\u00f3nico? (la copia CEDIBLE)", "pdf");
        if (file == null) {
            return;
        }
        Archivo pdf = new Archivo();
        try {
            pdf.cargar(file);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        try {
            AppContext.DataAccess.storePdf(AppContext.Session, 2, currentGuide.id, pdf);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo.");
    }

    /**
     * Acts only with stored PDFs enabled and an electronic guide. It saves slot 2 to a temp file
     * ending in "_cedible.pdf" and opens it; otherwise the menu choice does nothing.
     */
    private void printCedibleCopy(ActionEvent event) {
        if (AppContext.storedPdfEnabled && DocumentTypes.isElectronic(currentGuide.docType)) {
            Archivo pdf;
            try {
                pdf = AppContext.DataAccess.getStoredPdf(AppContext.Session, 2, currentGuide.id);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (pdf == null) {
                UtilI.showWarning(this,
                        "No se encuentra archivo PDF. Use intermediario para obtener PDF.\n\nConsidere asignar PDF a esta "
                        + DocumentTypes.nombre(currentGuide.docType)
                        + " con la opci\u00f3n \"Asignar PDF...(copia cedible)\"");
                return;
            }
            File file = new File(Util.getTempDir() + File.separator
                    + DocumentTypes.getName(currentGuide.docType).replace(" ", "_") + "_" + currentGuide.number
                    + "_cedible.pdf");
            try {
                pdf.guardarComo(file);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            UtilI.openFile(file);
            return;
        }
    }

    /**
     * Offers the client's DTE e-mail (for client ids above 1) or the contact e-mail (for receiver
     * ids above 0) as the default. Unchanged input is sent as a null override, so the server uses
     * its own address; a different address is sent as the override. Nothing runs unless electronic
     * invoicing is on and the type is electronic.
     */
    private void emailXml(ActionEvent event) {
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(currentGuide.docType)) {
            String defaultEmail = "";
            try {
                if (currentGuide.clientId > 1) {
                    defaultEmail = AppContext.DataAccess.getClientDteEmail(AppContext.Session, currentGuide.clientId);
                } else if (currentGuide.receiverId > 0) {
                    defaultEmail = AppContext.CatalogService.getContactEmail(AppContext.Session, currentGuide.receiverId);
                }
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            VObtEmail dialog = new VObtEmail(this, true, "E-mail del receptor electr\u00f3nico(XML)?", defaultEmail);
            if (dialog.get() == null) {
                return;
            }
            String entered = dialog.get();
            String overrideEmail;
            if (entered.compareTo(defaultEmail) != 0) {
                overrideEmail = entered;
            } else {
                overrideEmail = null;
            }
            try {
                AppContext.DataAccess.sendXmlMail(AppContext.Session, currentGuide.getKey(), overrideEmail);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            UtilI.showMessage(this, "De acuerdo, se enviar\u00e1 el XML del documento dentro de pocos segundos.");
            return;
        }
    }

    /**
     * Without a copies setting, opens the normal copy once. With printTwoCopies or
     * printThreeCopies, asks for a count defaulting to 2 or 3; printTwoCopies wins when both are
     * set. A count of 0 or less cancels.
     */
    private void printNormal(ActionEvent event) {
        try {
            if (!AppContext.printTwoCopies && !AppContext.printThreeCopies) {
                InvoiceHelper.openDocument(this, currentGuide.getKey(), true, false);
            } else {
                int copies;
                if (AppContext.printTwoCopies) {
                    copies = UtilI.askInt(this, "Cuantas Copias?", Integer.valueOf(2), 1);
                } else {
                    copies = UtilI.askInt(this, "Cuantas Copias?", Integer.valueOf(3), 1);
                }
                if (copies <= 0) {
                    return;
                }
                InvoiceHelper.openDocumentMode(this, currentGuide.getKey(), copies, false);
            }
            return;
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
    }

    /**
     * Opens only the cedible copy.
     */
    private void printCedible(ActionEvent event) {
        try {
            InvoiceHelper.openDocument(this, currentGuide.getKey(), false, true);
            return;
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
    }

    /**
     * Same copy-count rules as printNormal, with the cedible copy printed in addition to the
     * normal copies chosen.
     */
    private void printBoth(ActionEvent event) {
        try {
            if (!AppContext.printTwoCopies && !AppContext.printThreeCopies) {
                InvoiceHelper.openDocument(this, currentGuide.getKey(), true, true);
            } else {
                int copies;
                if (AppContext.printTwoCopies) {
                    copies = UtilI.askInt(this, "Cuantas Copias normales? (aparte de la cedible)", Integer.valueOf(2), 1);
                } else {
                    copies = UtilI.askInt(this, "Cuantas Copias normales? (aparte de la cedible)", Integer.valueOf(3), 1);
                }
                if (copies <= 0) {
                    return;
                }
                InvoiceHelper.openDocumentMode(this, currentGuide.getKey(), copies, true);
            }
            return;
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
    }

    /**
     * The print popup opens only in view mode for electronic guides with electronic invoicing on,
     * the same case in which print does nothing.
     */
    private void showPrintMenu(MouseEvent event) {
        if (mode == 2 && AppContext.electronicInvoicing && DocumentTypes.isElectronic(currentGuide.docType)) {
            printPopup.show(event.getComponent(), event.getX(), event.getY());
        }
    }

    /**
     * Picking an order date enables the clear button and satisfies save's rule that an order
     * number needs a date.
     */
    private void pickOrderDate(ActionEvent event) {
        VObtFecha picker = new VObtFecha(this, true, currentGuide.purchaseOrderDate);
        if (picker.get() == null) {
            return;
        }
        currentGuide.purchaseOrderDate = picker.get();
        orderDateField.setText("" + currentGuide.purchaseOrderDate);
        updateButtons();
    }

    /**
     * Only the external DTE route exists here; in every other case the menu choice does nothing.
     */
    private void emailPdfCedible(ActionEvent event) {
        if (AppContext.isExternalDte && DocumentTypes.isElectronic(currentGuide.docType)) {
            try {
                InvoiceHelper.exportDocumentPdf(this, currentGuide.getKey(), true, true);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            updateButtons();
            return;
        }
    }

    private void editDeliveredQuantity(ActionEvent event) {
        int selectedRow = detailsTable.getSelectedRow();
        if (currentGuide.initialText.length() > 0) {
            selectedRow--;
        }
        DocumentLine line = (DocumentLine) currentGuide.lines.get(selectedRow);
        BigDecimal quantity = UtilI.askDecimal(this,
                "Cantidad entregada de " + Util.truncate(line.description, 40) + "?",
                Util.quitarCeros(line.deliveredQuantity), 0L, true, 6);
        if (quantity == null) {
            return;
        }
        if (quantity.compareTo(line.quantity) > 0) {
            UtilI.showWarning(this, "La cantidad no puede superar a la del detalle");
            return;
        }
        try {
            AppContext.DataAccess.setDeliveredQuantity(AppContext.Session, currentGuide.number, currentGuide.docType,
                    line.lineId, quantity);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // The stored value has its trailing zeros removed, and fillDetails then adds or updates
        // the Cant.Corr column.
        line.deliveredQuantity = Util.quitarCeros(quantity);
        fillDetails();
        updateButtons();
    }

    /**
     * Needs two confirmations, the second warning that document links are not restored while stock
     * goes back to its pre-annulment state. If the guide cannot be reloaded after the reversal,
     * the dialog closes instead of showing stale data.
     */
    private void revertAnnul(ActionEvent event) {
        if (!UtilI.confirm(this, "Est\u00e1 SEGURO de revertir la anulaci\u00f3n de esta gu\u00eda de despacho?")) {
            return;
        }
        if (!UtilI.confirmWarning(this,
                "La relaci\u00f3n interna con alguna nota de venta o cotizaci\u00f3n o cualquier otro documento NO se repondr\u00e1.\nEmpero el movimiento de stock volver\u00e1 a ser el que correspond\u00eda antes de la anulaci\u00f3n de la gu\u00eda.\n\nDesea continuar?")) {
            return;
        }
        try {
            AppContext.DataAccess.revertAnnulment(AppContext.Session, currentGuide.number, currentGuide.docType);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (!loadGuide(currentGuide.number, currentGuide.docType)) {
            UtilI.showTextDialog(this, true,
                    "La reversi\u00f3n se llev\u00f3 a cabo pero no se pudo volver a recuperar la gu\u00eda de despacho para visualizar.");
            setVisible(false);
            dispose();
            return;
        }
        mode = 2;
        updateButtons();
    }

    /**
     * Clearing the date while an order number remains makes the next save stop until a date is
     * picked again.
     */
    private void clearOrderDate(ActionEvent event) {
        currentGuide.purchaseOrderDate = null;
        orderDateField.setText("");
        updateButtons();
    }

    /**
     * Both states first clear any chosen ship-to place. Checked sets shipToOther to 1 and shows
     * the receiver's address; unchecked sets 0 and empties the field.
     */
    private void applyShipTo() {
        if (chkShipTo.isSelected()) {
            currentGuide.shipping.shipToOther = 1;
            currentGuide.shipping.clearShipTo();
            shipToAddressField.setText(currentGuide.receiver.address + ", " + currentGuide.receiver.commune);
        } else {
            currentGuide.shipping.shipToOther = 0;
            currentGuide.shipping.clearShipTo();
            shipToAddressField.setText("");
        }
        updateButtons();
    }

    /**
     * Fetches the related-document rows by guide id, not by number and type; on error the old rows
     * stay.
     */
    private void reloadRelatedDocs() {
        try {
            this.relatedDocsModel = AppContext.DataAccess.findRelatedDocuments(AppContext.Session, currentGuide.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        showRelatedDocs();
    }

    /**
     * Fills the related table with fixed widths of 36, 31 and 33; with no rows loaded, an empty
     * set headed Fecha, Doc. and Número is shown. Buttons are refreshed because a refill can drop
     * the selection Quitar depends on.
     */
    private void showRelatedDocs() {
        int[] widths = {36, 31, 33};
        if (relatedDocsModel != null) {
            UtilI.fillTable(relatedDocsTable, widths, relatedDocsModel);
        } else {
            Informe emptyData = new Informe();
            emptyData.setTitulosColumnas(new String[]{"Fecha", "Doc.", "N\u00famero"});
            UtilI.fillTable(relatedDocsTable, widths, emptyData);
        }
        updateButtons();
    }

    /**
     * Relays selection changes of the details and related-documents tables to the dialog so it
     * can refresh its buttons.
     */
    static class OwnerSelectionListener2 implements javax.swing.event.ListSelectionListener {
        /**
         * Dialog whose updateButtons runs on each settled selection change.
         */
        final DetailSelectionPanel owner;

        OwnerSelectionListener2(DetailSelectionPanel detailSelectionPanel) {
            owner = detailSelectionPanel;
        }

        /**
         * Ignores intermediate events while a selection is still being dragged, so buttons are
         * recomputed once the selection settles.
         */
        public void valueChanged(javax.swing.event.ListSelectionEvent event) {
            if (event.getValueIsAdjusting()) {
                return;
            }
            owner.updateButtons();
        }
    }
}

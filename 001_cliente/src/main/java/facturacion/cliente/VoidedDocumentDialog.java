package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.Util;
import reutil.UtilI;

/**
 * Read-only view of a voided or deleted sales document. It can open the client or supplier, open
 * an item's record, and delete the stored record permanently.
 */
public class VoidedDocumentDialog extends JDialog implements ActionListener,
        MouseListener {

    /**
     * Button state. 2 means a document is loaded.
     */
    private int state;

    private facturacion.ent.SalesDocument document;
    private JTextArea messageArea = new JTextArea();

    /**
     * The dialog opens itself: the caller does not need to show it.
     */
    public VoidedDocumentDialog(JDialog parent, boolean modal, int documentID) {
        super(parent, modal);
        open(documentID);
    }

    private void open(int documentID) {
        buildUi();

        messageArea.setLineWrap(true);
        messageArea.setEditable(false);
        // These panels are always taken out of the "Más Datos" box, so their fields are never
        // shown in this dialog. The box stacks rows vertically, so removing one closes its gap.
        moreDataPanel.remove(attentionPanel);
        moreDataPanel.remove(receptionPanel);
        moreDataPanel.remove(receiverNamePanel);
        moreDataPanel.remove(receiverRutPanel);
        moreDataPanel.remove(purchaseOrderPanel);
        moreDataPanel.remove(periodPanel);
        moreDataPanel.remove(claimPanel);
        if (AppContext.simplifiedMode) {
        }
        if (AppContext.hideReceptionData) {
            moreDataPanel.remove(receptionPanel);
            moreDataPanel.remove(receiverNamePanel);
            moreDataPanel.remove(receiverRutPanel);
        }
        if (!AppContext.claimsEnabled) {
            moreDataPanel.remove(claimPanel);
        }
        // Runs after all removals, so it only works on the rows that are left.
        UtilI.centerPanel(moreDataPanel, moreDataTab);

        // Fields are filled only when the document loads. Otherwise the dialog is disposed without
        // ever being shown, and the constructor still returns that disposed instance.
        if (loadDocument(documentID)) {
            state = 2;
            updateButtons();
            UtilI.showWindow(this);
        } else {
            dispose();
        }
    }

    private void updateButtons() {
        // state 2 means a document is loaded, and it is the only value ever assigned. Before that
        // the field is 0 and both buttons stay disabled.
        deleteButton.setEnabled(state == 2);
        // Matches openParty, which does nothing when both the client and supplier ids are zero.
        viewDataButton.setEnabled(state == 2
                && (document.clientId != 0 || document.supplierId != 0));
        // Checked after the state rule so that a missing permission 721 always wins over it.
        if (!reutil.Permiso.ok(721)) {
            deleteButton.setEnabled(false);
        }
    }

    private JPanel rootPanel;
    private JTabbedPane tabs;
    private JPanel mainPanel;
    private JLabel numberLabel;
    private JTextField numberField;
    private JLabel partyLabel;
    private JTextField partyField;
    private JPanel datesPanel;
    private JLabel issueLabel;
    private JTextField issueDateField;
    private JTextField paymentTermsField;
    private JTextField dueDateField;
    private JLabel paymentTermsLabel;
    private JLabel dueDateLabel;
    private JPanel totalsPanel;
    private JLabel netLabel;
    private JLabel vatLabel;
    private JLabel totalLabel;
    private JTextField netField;
    private JTextField vatField;
    private JTextField totalField;
    private JLabel exemptLabel;
    private JTextField exemptField;
    private JLabel taxLabel;
    private JTextField taxField;
    private JLabel globalDiscountLabel;
    private JTextField globalDiscountField;
    private JLabel surchargeLabel;
    private JTextField surchargeField;
    private JButton viewDataButton;
    private JPanel controlTabPanel;
    private JPanel controlPanel;
    private JLabel registerUserLabel;
    private JLabel registerDateLabel;
    private JLabel registerTimeLabel;
    private JLabel deleteUserLabel;
    private JLabel deleteDateLabel;
    private JLabel deleteTimeLabel;
    private JTextField registerUserField;
    private JTextField registerDateField;
    private JTextField registerTimeField;
    private JTextField deleteUserField;
    private JTextField deleteDateField;
    private JTextField deleteTimeField;
    private JButton deleteButton;
    private JLabel docTypeLabel;
    private JTextField docTypeField;
    private JPanel detailsPanel;
    private JScrollPane detailsScroll;
    private JTable itemsTable;
    private JLabel statusLabel;
    private JPanel moreDataPanel;
    private JPanel moreDataTab;
    private JPanel attentionPanel;
    private JLabel attentionLabel2;
    private JTextField attentionField;
    private JPanel costCenterPanel;
    private JLabel costCenterLabel;
    private JTextField costCenterField;
    private JPanel quotePanel;
    private JLabel quoteLabel;
    private JTextField quoteField;
    private JPanel dispatchPanel;
    private JLabel dispatchLabel;
    private JTextField dispatchField;
    private JPanel receptionPanel;
    private JLabel receptionDateLabel;
    private JTextField receptionDateField;
    private JPanel receiverNamePanel;
    private JLabel receiverNameLabel;
    private JTextField receiverNameField;
    private JPanel receiverRutPanel;
    private JLabel receiverRutLabel;
    private JTextField receiverRutField;
    private JPanel guidesPanel;
    private JLabel guidesLabel;
    private JTextField guidesField;
    private JPanel purchaseOrderPanel;
    private JLabel purchaseOrderLabel;
    private JTextField purchaseOrderField;
    private JPanel periodPanel;
    private JLabel periodLabel;
    private JTextField periodField;
    private JPanel claimPanel;
    private JLabel claimLabel;
    private JTextField claimField;
    private JPanel branchPanel;
    private JLabel branchLabel;
    private JTextField branchField;
    private JPanel sellerPanel;
    private JLabel sellerLabel;
    private JTextField sellerField;

    private void buildUi() {
        rootPanel = new JPanel();
        tabs = new JTabbedPane();
        mainPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        partyLabel = new JLabel();
        partyField = new JTextField();
        datesPanel = new JPanel();
        issueLabel = new JLabel();
        issueDateField = new JTextField();
        paymentTermsField = new JTextField();
        paymentTermsLabel = new JLabel();
        dueDateLabel = new JLabel();
        dueDateField = new JTextField();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        vatLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        taxLabel = new JLabel();
        taxField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        surchargeLabel = new JLabel();
        surchargeField = new JTextField();
        viewDataButton = new JButton();
        docTypeLabel = new JLabel();
        docTypeField = new JTextField();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        itemsTable = new JTable();
        statusLabel = new JLabel();
        moreDataPanel = new JPanel();
        moreDataTab = new JPanel();
        attentionPanel = new JPanel();
        attentionLabel2 = new JLabel();
        attentionField = new JTextField();
        costCenterPanel = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        quotePanel = new JPanel();
        quoteLabel = new JLabel();
        quoteField = new JTextField();
        dispatchPanel = new JPanel();
        dispatchLabel = new JLabel();
        dispatchField = new JTextField();
        receptionPanel = new JPanel();
        receptionDateLabel = new JLabel();
        receptionDateField = new JTextField();
        receiverNamePanel = new JPanel();
        receiverNameLabel = new JLabel();
        receiverNameField = new JTextField();
        receiverRutPanel = new JPanel();
        receiverRutLabel = new JLabel();
        receiverRutField = new JTextField();
        guidesPanel = new JPanel();
        guidesLabel = new JLabel();
        guidesField = new JTextField();
        purchaseOrderPanel = new JPanel();
        purchaseOrderLabel = new JLabel();
        purchaseOrderField = new JTextField();
        periodPanel = new JPanel();
        periodLabel = new JLabel();
        periodField = new JTextField();
        claimPanel = new JPanel();
        claimLabel = new JLabel();
        claimField = new JTextField();
        branchPanel = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        sellerPanel = new JPanel();
        sellerLabel = new JLabel();
        sellerField = new JTextField();
        controlTabPanel = new JPanel();
        controlPanel = new JPanel();
        registerUserLabel = new JLabel();
        registerDateLabel = new JLabel();
        registerTimeLabel = new JLabel();
        deleteUserLabel = new JLabel();
        deleteDateLabel = new JLabel();
        deleteTimeLabel = new JLabel();
        deleteTimeField = new JTextField();
        deleteDateField = new JTextField();
        deleteUserField = new JTextField();
        registerTimeField = new JTextField();
        registerDateField = new JTextField();
        registerUserField = new JTextField();
        deleteButton = new JButton();

        // Closing the window disposes the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Documento Anulado/Eliminado");
        getContentPane().setLayout(new AbsoluteLayout());

        rootPanel.setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // Font style 1 is bold. Style 0, used in the titled borders, is plain.
        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        // In AbsoluteConstraints a width or height of -1 means the component's preferred size is
        // used.
        mainPanel.add(numberLabel, new AbsoluteConstraints(234, 9, -1, -1));

        numberField.setEditable(false);
        mainPanel.add(numberField, new AbsoluteConstraints(234, 27, 70, -1));

        partyLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        partyLabel.setText("Cliente");
        mainPanel.add(partyLabel, new AbsoluteConstraints(324, 9, -1, -1));

        partyField.setEditable(false);
        mainPanel.add(partyField, new AbsoluteConstraints(324, 27, 288, -1));

        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());

        issueLabel.setText("Emisión");
        datesPanel.add(issueLabel, new AbsoluteConstraints(27, 27, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(108, 27, 99, -1));

        paymentTermsField.setEditable(false);
        datesPanel.add(paymentTermsField, new AbsoluteConstraints(108, 54, 99, -1));

        paymentTermsLabel.setText("Cond. Pago");
        datesPanel.add(paymentTermsLabel, new AbsoluteConstraints(27, 54, -1, -1));

        dueDateLabel.setText("Vencimiento");
        datesPanel.add(dueDateLabel, new AbsoluteConstraints(27, 81, -1, -1));

        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new AbsoluteConstraints(108, 81, 99, -1));

        mainPanel.add(datesPanel, new AbsoluteConstraints(27, 63, 243, 117));

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));

        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));

        netField.setEditable(false);
        // 4 is SwingConstants.RIGHT, so amounts line up on the right edge.
        netField.setHorizontalAlignment(4);
        totalsPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

        vatField.setEditable(false);
        vatField.setHorizontalAlignment(4);
        totalsPanel.add(vatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(4);
        totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(4);
        totalsPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));

        taxField.setEditable(false);
        taxField.setHorizontalAlignment(4);
        totalsPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 30, -1, -1));

        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(4);
        totalsPanel.add(globalDiscountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 30, 80, -1));

        surchargeLabel.setText("Rcgo global");
        totalsPanel.add(surchargeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 50, -1, -1));

        surchargeField.setEditable(false);
        surchargeField.setHorizontalAlignment(4);
        totalsPanel.add(surchargeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 50, 80, -1));


        mainPanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, 390, 150));

        viewDataButton.setText("ver datos");
        // Both buttons share this dialog as listener, and actionPerformed tells them apart by
        // event source.
        viewDataButton.addActionListener(this);
        mainPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(612, 27, -1, -1));

        docTypeLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        docTypeLabel.setText("Tipo Documento");
        mainPanel.add(docTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1, -1));

        docTypeField.setEditable(false);
        mainPanel.add(docTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, 180, -1));

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailsPanel.setLayout(new BorderLayout());

        // Starts with no columns. fillItems installs the real columns and rows.
        itemsTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {
        }));
        // The dialog itself handles table clicks. Only mouseClicked does any work.
        itemsTable.addMouseListener(this);
        detailsScroll.setViewportView(itemsTable);

        detailsPanel.add(detailsScroll, BorderLayout.CENTER);

        mainPanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 216, 711, 216));

        // Placeholder text. showDocument replaces it according to removalType.
        statusLabel.setText("Fue: ANULACIÓN");
        mainPanel.add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 189, -1, -1));

        tabs.addTab("Datos Principales", mainPanel);

        // With a null layout, moreDataPanel shows only because of the explicit setBounds below.
        // Without it the panel would have zero size.
        moreDataTab.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        // Rows stack top to bottom in the order they are added below.
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        attentionPanel.setLayout(new AbsoluteLayout());

        attentionLabel2.setText("Atención");
        attentionPanel.add(attentionLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        attentionField.setEditable(false);
        attentionPanel.add(attentionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(attentionPanel);

        costCenterPanel.setLayout(new AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(costCenterPanel);

        quotePanel.setLayout(new AbsoluteLayout());

        quoteLabel.setText("Cotización");
        quotePanel.add(quoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        quoteField.setEditable(false);
        quotePanel.add(quoteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(quotePanel);

        dispatchPanel.setLayout(new AbsoluteLayout());

        dispatchLabel.setText("Despacho a");
        dispatchPanel.add(dispatchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        dispatchField.setEditable(false);
        dispatchPanel.add(dispatchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(dispatchPanel);

        receptionPanel.setLayout(new AbsoluteLayout());

        receptionDateLabel.setText("Fecha Recepción");
        receptionPanel.add(receptionDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        receptionDateField.setEditable(false);
        receptionPanel.add(receptionDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 108, -1));

        moreDataPanel.add(receptionPanel);

        receiverNamePanel.setLayout(new AbsoluteLayout());

        receiverNameLabel.setText("     Nombre Recibidor");
        receiverNamePanel.add(receiverNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        receiverNameField.setEditable(false);
        receiverNamePanel.add(receiverNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(receiverNamePanel);

        receiverRutPanel.setLayout(new AbsoluteLayout());

        receiverRutLabel.setText("     RUT Recibidor");
        receiverRutPanel.add(receiverRutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        receiverRutField.setEditable(false);
        receiverRutPanel.add(receiverRutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 108, -1));

        moreDataPanel.add(receiverRutPanel);

        guidesPanel.setLayout(new AbsoluteLayout());

        guidesLabel.setText("Guías");
        guidesPanel.add(guidesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        guidesField.setEditable(false);
        guidesPanel.add(guidesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(guidesPanel);

        purchaseOrderPanel.setLayout(new AbsoluteLayout());

        purchaseOrderLabel.setText("Orden de Compra");
        purchaseOrderPanel.add(purchaseOrderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        purchaseOrderField.setEditable(false);
        purchaseOrderPanel.add(purchaseOrderField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(purchaseOrderPanel);

        periodPanel.setLayout(new AbsoluteLayout());

        periodLabel.setText("Período Contable");
        periodPanel.add(periodLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        periodField.setEditable(false);
        periodPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

        moreDataPanel.add(periodPanel);

        claimPanel.setLayout(new AbsoluteLayout());

        claimLabel.setText("Siniestro N°");
        claimPanel.add(claimLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        claimField.setEditable(false);
        claimPanel.add(claimField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(claimPanel);

        branchPanel.setLayout(new AbsoluteLayout());

        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        branchField.setEditable(false);
        branchPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

        moreDataPanel.add(branchPanel);

        sellerPanel.setLayout(new AbsoluteLayout());

        sellerLabel.setText("Vendedor");
        sellerPanel.add(sellerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        sellerField.setEditable(false);
        sellerPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(sellerPanel);

        moreDataTab.add(moreDataPanel);
        // Required by the null layout of moreDataTab.
        moreDataPanel.setBounds(117, 9, 480, 423);

        tabs.addTab("Más Datos", moreDataTab);

        controlTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        controlPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        registerUserLabel.setText("Usuario que lo registró");
        controlPanel.add(registerUserLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        registerDateLabel.setText("Fecha registro");
        controlPanel.add(registerDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        registerTimeLabel.setText("Hora registro");
        controlPanel.add(registerTimeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        deleteUserLabel.setText("Usuario que lo eliminó");
        controlPanel.add(deleteUserLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

        deleteDateLabel.setText("Fecha eliminación");
        controlPanel.add(deleteDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

        deleteTimeLabel.setText("Hora eliminación");
        controlPanel.add(deleteTimeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

        deleteTimeField.setEditable(false);
        controlPanel.add(deleteTimeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 189, 90, -1));

        deleteDateField.setEditable(false);
        controlPanel.add(deleteDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 162, 90, -1));

        deleteUserField.setEditable(false);
        controlPanel.add(deleteUserField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 135, 225, -1));

        registerTimeField.setEditable(false);
        controlPanel.add(registerTimeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 81, 90, -1));

        registerDateField.setEditable(false);
        controlPanel.add(registerDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 54, 90, -1));

        registerUserField.setEditable(false);
        controlPanel.add(registerUserField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 27, 225, -1));

        controlTabPanel.add(controlPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 81, 414, 225));

        tabs.addTab("Más Datos Control", controlTabPanel);

        rootPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 470));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        rootPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 477, -1, -1));

        // The root panel's fixed size decides the dialog size that pack computes.
        getContentPane().add(rootPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 510));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on source because one listener serves both buttons.
        if (e.getSource() == viewDataButton) {
            openParty(e);
        } else if (e.getSource() == deleteButton) {
            deleteDocument(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the item table is registered, but the source is still checked.
        if (e.getSource() == itemsTable) {
            openItemDetail(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Opens the party of the document without blocking this dialog.
     */
    private void openParty(ActionEvent e) {
        // When both ids are set the client is shown, not the supplier.
        if (document.clientId != 0) {
            new ClientDetailDialog(this, false, document.clientId, false);
        } else if (document.supplierId != 0) {
            new SupplierDialog2(this, false, document.supplierId, false);
        }
    }

    /**
     * Opens the product record of a double-clicked line, or shows the description of a free item.
     */
    private void openItemDetail(MouseEvent e) {
        // Only double clicks open a detail. Single clicks just select.
        if (e.getClickCount() != 2) {
            return;
        }
        int row = itemsTable.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected.
        if (row == -1) {
            return;
        }
        // Row i of the table was built from document.lines element i in fillItems, so the selected
        // row indexes the lines directly. This holds only while the table keeps that order.
        facturacion.ent.DocumentLine item = (facturacion.ent.DocumentLine) document.lines.get(row);
        // A product id of 0 marks a free item with no catalogue record, so its description is
        // shown instead of opening a record dialog.
        if (item.productId == 0) {
            UtilI.showTextDialog(this, "Ítem libre", item.description);
            return;
        }
        InvoiceHelper.openRecordDialog(this, false, item.productId,
                item.lineType);
    }

    /**
     * Rebuilds the item table from document.lines, one row per line and numbered from 1. With no
     * document it installs only the column headers.
     */
    private void fillItems() {
        String colNames[] = { "No.", "Cantidad", "Código", "Descripción",
                               "Precio Unit.", "desc", "Total" };
        // One width per column in colNames. Together they add up to 100: 5+9+13+49+9+6+9.
        int colWidths[] = { 5, 9, 13, 49, 9, 6, 9 };
        reutil.Informe data = new reutil.Informe(colNames);
        data.setTipoCol(1, reutil.Informe.COL_CANT);
        data.setColumnFormat(5, reutil.Informe.DISCOUNT_FORMAT);
        // Indexes refer to colNames: 1 quantity, 4 unit price, 5 discount, 6 total.
        data.formatearCifras(new int[] { 1, 4, 5, 6 });
        // No lines to show: only the headers are installed.
        if (document == null) {
            UtilI.fillTable(itemsTable, colWidths, data);
            return;
        }
        Vector it = document.lines;
        Object[][] values = new Object[it.size()][7];
        for (int i = 0; i < it.size(); i++) {
            values[i][0] = i+1;
            facturacion.ent.DocumentLine item = (facturacion.ent.DocumentLine) it.get(i);
            // Products without a quantity show blank quantity and unit price cells, though the
            // total is still filled.
            if (facturacion.ent.Product2.hasQuantity(item.lineType)) {
                values[i][1] = item.quantity;
                values[i][4] = item.unitPrice;
            } else {
                values[i][4] = values[i][1] = "";
            }
            String code;
            String descr;
            try {
                code = AppContext.CatalogService.getProductCode(AppContext.Session,
                        item.productId);
                descr = AppContext.CatalogService.getProductDescription(AppContext.Session,
                        item.productId);
            } catch (Exception ex) {
                // Failing on any line abandons the whole table. setRows is never reached, so the
                // table keeps the model it already had.
                UtilI.showError(this, ex);
                return;
            }
            values[i][2] = code;
            values[i][3] = item.description;
            // Marks lines whose description was edited away from the catalogue one. The match
            // ignores case, so "Tornillo" and "TORNILLO" are not marked. descr must not be null.
            if (!descr.equalsIgnoreCase(item.description)) {
                values[i][3] = "(*)" + item.description;
            }
            values[i][5] = "";
            // A percentage discount takes precedence over an amount discount. When both are zero
            // the column stays blank.
            if (item.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                values[i][5] = "-" + reutil.Util.getCifraConPuntos(item.discountPercent, 0) + "%";
            } else if (item.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                values[i][5] = "-" + reutil.Util.getCifraConPuntos(reutil.Util.round(item.discountAmount, 0));
            }
            values[i][6] = item.total;
        }
        data.setDatos(values);
        UtilI.fillTable(itemsTable, colWidths, data);
    }

    /**
     * Fetches the voided document and fills the dialog. Returns false if the fetch fails or the
     * record is gone, and in both cases a message has already been shown.
     */
    private boolean loadDocument(int documentID) {
        facturacion.ent.SalesDocument d;
        try {
            d = AppContext.DataAccess
                    .getVoidedDocument(AppContext.Session, documentID);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // A null result means the record no longer exists. The caller then disposes the dialog.
        if (d == null) {
            UtilI.showMessage(this, "YA NO EXISTE el registro");
            return false;
        }
        document = d;
        // a document with free text shows the text instead of the item table
        if (document.freeText.length() != 0) {
            detailsScroll.setViewportView(messageArea);
            totalsPanel.setVisible(false);
            paymentTermsLabel.setVisible(false);
            paymentTermsField.setVisible(false);
            dueDateLabel.setVisible(false);
            dueDateField.setVisible(false);
        }
        // The viewport and visibility may have just changed, so the layout is refreshed and the
        // dialog re-packed before the fields are filled.
        detailsScroll.revalidate();
        pack();
        repaint();
        showDocument();
        return true;
    }

    private void setBusy() {
        UtilI.enableComponents(this, true);
    }

    /**
     * Copies the loaded document into every field, looking up the branch, party, cost center and
     * seller names through the services.
     */
    private void showDocument() {
        // Each lookup below returns early on failure, leaving the fields after it unfilled. The
        // items table is filled last, through showTotals, so any earlier failure leaves it empty.
        setBusy();
        docTypeField.setText(facturacion.ent.DocumentTypes.getName(document.docType));
        numberField.setText("" + document.number);
        issueDateField.setText("" + document.issueDate);

        String text;
        try {
            text = AppContext.CatalogService
                    .getBranchName(AppContext.Session, document.branchId);
            branchField.setText(text);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // removalType 1 is shown as an annulment. Every other value is shown as a deletion from
        // the software.
        if (document.removalType == 1)
            statusLabel.setText("Fue: ANULACIÓN");
        else
            statusLabel.setText("Fue: ELIMINACIÓN del Software");

        // With no creation date, the three register fields are left blank.
        if (document.createdDate != null) {
            registerUserField.setText(document.createdBy);
            registerDateField.setText("" + document.createdDate);
            registerTimeField.setText("" + document.createdTime);
        }

        deleteUserField.setText(document.deletedBy);
        deleteDateField.setText("" + document.deletedDate);
        deleteTimeField.setText("" + document.deletedTime);

        // Set before the party lookup below, which overwrites both the label and the text when
        // either id is nonzero. "** NULO **" stays only when both ids are zero, and then the label
        // is reset to "Cliente".
        if (document.nullified == 1) {
            partyLabel.setText("Cliente/Proveedor");
            partyField.setText("** NULO **");
        }

        // With no due date, the field is left blank.
        if (document.dueDate != null)
            dueDateField.setText("" + document.dueDate);

        if (document.clientId != 0) {
            partyLabel.setText("Cliente");
            try {
                text = AppContext.DataAccess.getClientName(AppContext.Session,
                        document.clientId);
                partyField.setText(text);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        } else if (document.supplierId != 0) {
            partyLabel.setText("Proveedor");
            try {
                text = AppContext.CatalogService.getSupplierName(AppContext.Session,
                        document.supplierId);
                partyField.setText(text);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        } else {
            // With neither party id set, the label goes back to "Cliente" but partyField keeps any
            // text set above.
            partyLabel.setText("Cliente");
        }

        globalDiscountField.setText("" + document.totals.globalDiscount);
        surchargeField.setText("" + document.totals.globalSurcharge);

        exemptField.setText("" + document.totals.exempt);
        netField.setText("" + document.totals.net);
        vatField.setText("" + document.totals.vat);
        taxField.setText("" + document.totals.otherTaxes);
        totalField.setText("" + document.totals.total);

        // Set even when the text area is not in the viewport. It is only visible for free-text
        // documents.
        messageArea.setText(Util.toDisplayText(document.freeText));
        try {
            text = AppContext.DataAccess
                    .getCostCenterName(AppContext.Session, document.costCenterId);
            costCenterField.setText(text);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        paymentTermsField.setText(document.paymentTerms);
        quoteField.setText(document.quotation);
        dispatchField.setText(document.dispatchTo);
        guidesField.setText(document.guides);
        try {
            text = AppContext.DataAccess
                    .getSellerName(AppContext.Session, document.sellerId);
            sellerField.setText(text);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Writes the totals again, then fills the item table.
        showTotals();
    }

    /**
     * Also fills the item table, so it must run after document is set.
     */
    private void showTotals() {
        globalDiscountField.setText("" + document.totals.globalDiscount);
        surchargeField.setText("" + document.totals.globalSurcharge);

        exemptField.setText("" + document.totals.exempt);
        netField.setText("" + document.totals.net);
        vatField.setText("" + document.totals.vat);
        taxField.setText("" + document.totals.otherTaxes);
        totalField.setText("" + document.totals.total);

        fillItems();
    }

    /**
     * Permanently removes the voided record after confirmation.
     */
    private void deleteDocument(ActionEvent e) {
        // Nothing is deleted unless the user confirms.
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR este registro?")) {
            return;
        }
        try {
            AppContext.DataAccess
                    .deleteVoidedDocument(AppContext.Session, document.id);
        } catch (Exception ex) {
            // On failure the dialog stays open with the record still shown.
            UtilI.showError(this, ex);
            return;
        }
        // The dialog is closed only after the service call succeeds.
        setVisible(false);
        dispose();
    }
}

/*
 * A modal or modeless Swing dialog for looking up one settlement invoice by number and type and
 * showing it: header fields, the Totales panel and a line table. It also lets the user edit a few
 * header fields, save, cancel, annul, delete, renumber, preview, print copies and email PDF or
 * XML. The `document` field holds the loaded Invoice that every handler reads. The `state` field
 * records the mode, and every handler that changes it calls updateButtons afterwards so the
 * enabled controls match. The constructor first loads the document types into the static
 * DocumentTypes.types, then loads the document or opens the search, and only then shows the
 * window.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.VObtEmail;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One instance acts as the action, key and mouse listener for its own widgets, and the handler
 * methods tell the event sources apart by identity.
 */
public class InvoiceDialog extends JDialog implements ActionListener, KeyListener, MouseListener {
    private JButton annulButton;
    private JMenuItem changeNumberItem;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton expenseInvoiceButton;
    private JButton issueDateButton;
    private JButton dueDateButton;
    private JButton saveButton;
    private JPanel contentPanel;
    private JPanel expensePanel;
    private JPanel datesPanel;
    private JPanel moreDataPanel;
    private JTabbedPane tabbedPane;
    private JLabel auctionLabel;
    private JLabel attentionLabel;
    private JLabel periodLabel;
    private JLabel documentLabel;
    private JLabel issueLabel;
    private JLabel dueLabel;
    private JLabel paymentTermsLabel;
    private JPanel extraTabPanel;
    private JPanel mainPanel;
    private JButton modifyButton;
    private JScrollPane tableScroll;
    private JTable detailTable;
    private JMenuItem printNormalItem;
    private JMenuItem printCedibleItem;
    private JMenuItem printBothItem;
    private JMenuItem sendXmlItem;
    private JMenuItem sendPdfItem;
    private JMenuItem sendPdfCedibleItem;

    private JButton previewButton;
    private JButton printButton;
    private JTextField commentField;
    private JTextField issueDateField;
    private JTextField dueDateField;
    private JTextField paymentTermsField;
    private JTextField periodField;
    private JTextField documentField;
    private JLabel netChargeLabel;
    private JPopupMenu documentPopup;
    private JPopupMenu printPopup;
    /**
     * The Invoice currently shown. fetchDocument replaces it only after a successful, permitted
     * load, and deleteDocument resets it to an empty Invoice. The constructor also starts it as an
     * empty Invoice, so updateButtons can read `type` and `status` before any search.
     */
    private Invoice document;
    // 1: no document, 2: viewing, 4: editing
    private int state;
    /**
     * Only startEdit assigns this, from the server's lock check. While it is true, editDetailRow
     * opens line dialogs in view mode (state 2) even during editing, so their results are not
     * written back. It keeps the last lock result until the next edit starts.
     */
    private boolean readOnly = false;
    private JButton menuButton;

    /**
     * A `code` of -1 opens an empty dialog and immediately runs the search. Any other value is
     * loaded as the document number of the given `type`.
     */
    public InvoiceDialog(JFrame parent, boolean modal, long code, int type) {
        super(parent, modal);
        initComponents(code, type);
    }
    public InvoiceDialog(JDialog parent, boolean modal, long code, int type) {
        super(parent, modal);
        initComponents(code, type);
    }
    /**
     * Builds every widget with absolute coordinates and wires the listeners. It then loads
     * document types and picks the initial state. The order matters: updateButtons and
     * fetchDocument call DocumentTypes helpers, so the type list must already be loaded.
     */
    private void initComponents(long code, int type) {

        // Two popups are built. The menu button shows documentPopup, which holds renumbering and
        // the email actions. printPopup holds the three print-copy items.
        documentPopup = new JPopupMenu();
        changeNumberItem = new JMenuItem();
        sendXmlItem = new JMenuItem();
        sendPdfItem = new JMenuItem();
        sendPdfCedibleItem=new JMenuItem();
        printPopup = new JPopupMenu();

        printNormalItem = new JMenuItem();
        printCedibleItem=new JMenuItem();
        printBothItem=new JMenuItem();

        contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        mainPanel = new JPanel();
        documentLabel = new JLabel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        documentField = new JTextField();
        datesPanel = new JPanel();
        issueLabel = new JLabel();
        dueLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        dueDateField = new JTextField();
        dueDateButton = new JButton();
        paymentTermsLabel = new JLabel();
        paymentTermsField = new JTextField();
        auctionLabel = new JLabel();

        auctionField = new JTextField();
        principalLabel = new JLabel();
        principalField = new JTextField();
        tableScroll = new JScrollPane();
        detailTable = new JTable();
        expensePanel = new JPanel();
        expenseInvoiceButton = new JButton();
        commentField = new JTextField();
        commentLabel = new JLabel();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        ivaTotalLabel = new JLabel();
        totalLabel = new JLabel();
        netTotalField = new JTextField();
        ivaTotalField = new JTextField();
        totalField = new JTextField();
        exemptTotalLabel = new JLabel();
        exemptTotalField = new JTextField();
        taxLabel = new JLabel();
        taxTotalField = new JTextField();
        chargesField = new JTextField();
        chargesLabel = new JLabel();
        netChargeLabel = new JLabel();
        ivaChargeLabel = new JLabel();
        netChargeField = new JTextField();
        ivaChargeField = new JTextField();
        speciesLabel = new JLabel();
        speciesField = new JTextField();
        exemptChargeLabel = new JLabel();
        exemptChargeField = new JTextField();
        viewDataButton = new JButton();
        extraTabPanel = new JPanel();
        moreDataPanel = new JPanel();
        attentionLabel = new JLabel();
        attentionField = new JTextField();
        periodLabel = new JLabel();
        periodField = new JTextField();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchButton = new JButton();
        searchButton = new JButton();
        deleteButton = new JButton();
        modifyButton = new JButton();
        printButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        annulButton = new JButton();
        previewButton = new JButton();
        menuButton = new JButton();

        // The menu items listen through this dialog's actionPerformed, like the buttons do, so
        // each new item also needs a branch there.
        changeNumberItem.setText("Modificar el número del documento");
        changeNumberItem.addActionListener(this);
        documentPopup.add(changeNumberItem);

        sendXmlItem.setText("Enviar por E-mail (XML) a receptor electrónico");
        sendXmlItem.addActionListener(this);
        documentPopup.add(sendXmlItem);

        sendPdfItem.setText("Enviar por E-mail (PDF) (copia normal)");
        sendPdfItem.addActionListener(this);
        documentPopup.add(sendPdfItem);

        sendPdfCedibleItem.setText("Enviar por E-mail (PDF) (copia normal y cedible)");
        sendPdfCedibleItem.addActionListener(this);
        documentPopup.add(sendPdfCedibleItem);


        printNormalItem.setText("imprimir copia normal");
        printNormalItem.addActionListener(this);
        printPopup.add(printNormalItem);

        printCedibleItem.setText("imprimir copia cedible");
        printCedibleItem.addActionListener(this);
        printPopup.add(printCedibleItem);

        printBothItem.setText("imprimir copia normal y cedible");
        printBothItem.addActionListener(this);
        printPopup.add(printBothItem);

        // Closing the window disposes the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Liquidación");
        // AbsoluteLayout places each child at the fixed x, y, width and height in its
        // AbsoluteConstraints. A width or height of -1 means the component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // Font style 1 is Font.BOLD; the plain labels later use style 0.
        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainPanel.add(numberLabel, new AbsoluteConstraints(225, 9, -1, -1));

        numberField.setEditable(false);
        mainPanel.add(numberField, new AbsoluteConstraints(225, 27, 70, -1));

        principalLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        principalLabel.setText("Mandante");
        mainPanel.add(principalLabel, new AbsoluteConstraints(315, 9, -1, -1));

        principalField.setEditable(false);
        mainPanel.add(principalField, new AbsoluteConstraints(315, 27, 306, -1));

        // Group panels get a titled border drawn in plain 11-point Tahoma with blue text.
        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());

        issueLabel.setText("Emisión");
        datesPanel.add(issueLabel, new AbsoluteConstraints(18, 27, -1, -1));

        dueLabel.setText("Vencimiento");
        datesPanel.add(dueLabel, new AbsoluteConstraints(18, 54, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(108, 27, 90, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new AbsoluteConstraints(198, 27, -1, -1));

        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new AbsoluteConstraints(108, 54, 90, -1));

        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton, new AbsoluteConstraints(198, 54, -1, -1));

        paymentTermsLabel.setText("Cond. de Pago");
        datesPanel.add(paymentTermsLabel, new AbsoluteConstraints(18, 108, -1, -1));

        datesPanel.add(paymentTermsField, new AbsoluteConstraints(108, 108, 135, -1));

        auctionLabel.setText("Remate");
        datesPanel.add(auctionLabel, new AbsoluteConstraints(18, 81, -1, -1));

        auctionField.setEditable(false);
        datesPanel.add(auctionField, new AbsoluteConstraints(108, 81, 90, -1));

        mainPanel.add(datesPanel, new AbsoluteConstraints(20, 60, 280, 144));

        // The table starts with no rows or columns. fillDetailTable later replaces its content
        // through UtilI.fillTable, with six columns in a fixed order.
        detailTable.setModel(new DefaultTableModel(
                new Object[][] {},
                new String [] {

                }
        ));
        // Key presses on the table go to handleKey, and clicks go to editDetailRow, which acts
        // only on double clicks.
        detailTable.addKeyListener(this);
        detailTable.addMouseListener(this);
        tableScroll.setViewportView(detailTable);

        mainPanel.add(tableScroll, new AbsoluteConstraints(20, 240, 700, 144));

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new AbsoluteConstraints(200, 50, -1, -1));

        ivaTotalLabel.setText("IVA");
        totalsPanel.add(ivaTotalLabel, new AbsoluteConstraints(200, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new AbsoluteConstraints(200, 130, -1, -1));

        netTotalField.setEditable(false);
        // Alignment 4 is SwingConstants.RIGHT, so the amounts in every totals field line up on the
        // right.
        netTotalField.setHorizontalAlignment(4);
        totalsPanel.add(netTotalField, new AbsoluteConstraints(260, 50, 80, -1));

        ivaTotalField.setEditable(false);
        ivaTotalField.setHorizontalAlignment(4);
        totalsPanel.add(ivaTotalField, new AbsoluteConstraints(260, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(4);
        totalsPanel.add(totalField, new AbsoluteConstraints(260, 130, 80, -1));

        exemptTotalLabel.setText("Exento");
        totalsPanel.add(exemptTotalLabel, new AbsoluteConstraints(200, 30, -1, -1));

        exemptTotalField.setEditable(false);
        exemptTotalField.setHorizontalAlignment(4);
        totalsPanel.add(exemptTotalField, new AbsoluteConstraints(260, 30, 80, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new AbsoluteConstraints(200, 90, -1, -1));

        taxTotalField.setEditable(false);
        taxTotalField.setHorizontalAlignment(4);
        totalsPanel.add(taxTotalField, new AbsoluteConstraints(260, 90, 80, -1));

        chargesField.setEditable(false);
        chargesField.setHorizontalAlignment(4);
        totalsPanel.add(chargesField, new AbsoluteConstraints(90, 110, 80, -1));

        chargesLabel.setText("Cargos");
        totalsPanel.add(chargesLabel, new AbsoluteConstraints(30, 110, -1, -1));

        netChargeLabel.setText("Neto C.");
        totalsPanel.add(netChargeLabel, new AbsoluteConstraints(30, 50, -1, -1));

        ivaChargeLabel.setText("IVA C.");
        totalsPanel.add(ivaChargeLabel, new AbsoluteConstraints(30, 70, -1, -1));

        netChargeField.setEditable(false);
        netChargeField.setHorizontalAlignment(4);
        totalsPanel.add(netChargeField, new AbsoluteConstraints(90, 50, 80, -1));

        ivaChargeField.setEditable(false);
        ivaChargeField.setHorizontalAlignment(4);
        totalsPanel.add(ivaChargeField, new AbsoluteConstraints(90, 70, 80, -1));

        speciesLabel.setText("Especies");
        totalsPanel.add(speciesLabel, new AbsoluteConstraints(200, 110, -1, -1));

        speciesField.setEditable(false);
        speciesField.setHorizontalAlignment(4);
        totalsPanel.add(speciesField, new AbsoluteConstraints(260, 110, 80, -1));

        exemptChargeLabel.setText("Exento C.");
        totalsPanel.add(exemptChargeLabel, new AbsoluteConstraints(30, 30, -1, -1));

        exemptChargeField.setEditable(false);
        exemptChargeField.setHorizontalAlignment(4);
        totalsPanel.add(exemptChargeField, new AbsoluteConstraints(90, 30, 80, -1));



        mainPanel.add(totalsPanel, new AbsoluteConstraints(350, 60, 370, 170));



        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        mainPanel.add(viewDataButton, new AbsoluteConstraints(621, 27, -1, -1));

        mainPanel.add(commentField, new AbsoluteConstraints(99, 414, 621, -1));

        commentLabel.setText("Comentario");
        mainPanel.add(commentLabel, new AbsoluteConstraints(18, 414, -1, -1));

        documentLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        documentLabel.setText("Documento");
        mainPanel.add(documentLabel, new AbsoluteConstraints(27, 9, -1, -1));

        documentField.setEditable(false);
        mainPanel.add(documentField, new AbsoluteConstraints(27, 27, 180, -1));

        // FlowLayout(2, 5, 0) is right-aligned with a horizontal gap of 5 and no vertical gap, so
        // the expense button sits at the right edge of its strip.
        expensePanel.setLayout(new FlowLayout(2, 5, 0));

        expenseInvoiceButton.setText("Generar Factura con Gastos");
        expenseInvoiceButton.addActionListener(this);
        expensePanel.add(expenseInvoiceButton);

        mainPanel.add(expensePanel, new AbsoluteConstraints(477, 387, 243, 27));

        // The first tab holds the number, client, dates, totals, line table and comment; the
        // second holds attention, accounting period and branch.
        tabbedPane.addTab("Datos Principales", mainPanel);

        extraTabPanel.setLayout(new AbsoluteLayout());

        moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        moreDataPanel.setLayout(new AbsoluteLayout());

        attentionLabel.setText("Atención");
        moreDataPanel.add(attentionLabel, new AbsoluteConstraints(27, 36, -1, -1));

        moreDataPanel.add(attentionField, new AbsoluteConstraints(135, 36, 234, -1));

        periodLabel.setText("Período Contable");
        moreDataPanel.add(periodLabel, new AbsoluteConstraints(27, 63, -1, -1));

        periodField.setEditable(false);
        moreDataPanel.add(periodField, new AbsoluteConstraints(135, 63, 144, -1));

        branchLabel.setText("Sucursal");
        moreDataPanel.add(branchLabel, new AbsoluteConstraints(27, 90, -1, -1));

        branchField.setEditable(false);
        moreDataPanel.add(branchField, new AbsoluteConstraints(135, 90, 144, -1));

        // The branch picker opens SeleccionSucursalDialog. updateButtons enables it only in edit
        // mode (state 4).
        branchButton.setText("...");
        branchButton.addActionListener(this);

        moreDataPanel.add(branchButton, new AbsoluteConstraints(279, 90, -1, -1));

        extraTabPanel.add(moreDataPanel, new AbsoluteConstraints(171, 144, 396, 135));

        tabbedPane.addTab("Más Datos", extraTabPanel);

        contentPanel.add(tabbedPane, new AbsoluteConstraints(5, 5, 740, 470));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        contentPanel.add(searchButton, new AbsoluteConstraints(20, 480, -1, -1));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        contentPanel.add(deleteButton, new AbsoluteConstraints(100, 480, -1, -1));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        contentPanel.add(modifyButton, new AbsoluteConstraints(260, 480, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        contentPanel.add(printButton, new AbsoluteConstraints(610, 480, -1, -1));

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

        // The "..." button uses a mouse listener instead of an action listener, so mousePressed
        // can open documentPopup at the pointer position.
        menuButton.setText("...");
        menuButton.addMouseListener(this);
        contentPanel.add(menuButton, new AbsoluteConstraints(690, 480, -1, -1));



        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 510));

        // Sizes the dialog to the fixed-size content panel before some controls are hidden.
        pack();

        // This button is hidden here and nothing in this class shows it again, although
        // updateButtons still toggles its enabled flag.
        expenseInvoiceButton.setVisible(false);
        // Without electronic invoicing, the XML email item and the PDF email item that includes
        // the cedible copy are hidden from the popup.
        if (!AppContext.electronicInvoicing) {
            sendXmlItem.setVisible(false);
            sendPdfCedibleItem.setVisible(false);
        }

        // The loaded list is stored in the static DocumentTypes.types, so it is shared with every
        // other user of DocumentTypes.
        try {
            DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
        }
        catch (Exception e) {
            // On failure the constructor returns before choosing a state or calling showWindow, so
            // the dialog is never shown and `state` keeps its default of 0.
            UtilI.showError(this,e);
            return;
        }

        // -1 means the caller did not name a document.
        if (code == -1) {
            // The empty placeholder keeps `document` non-null, because updateButtons reads its
            // fields right away.
            document = new Invoice(); //empty document
            state = 1;
            updateButtons();
            // Runs after updateButtons has put the dialog in state 1. If the user picks a document
            // and it loads, searchDocument moves to state 2.
            searchDocument(null);
        }
        else {
            // If the load fails or is refused, fetchDocument has already shown a message, and the
            // dialog opens empty in state 1.
            if (fetchDocument(code, type)) {
                state = 2;
            }
            else {
                state = 1;
            }
            updateButtons();
        }
        // The dialog is shown only after its state and controls are settled.
        UtilI.showWindow(this);
    }
    /**
     * Recomputes every control from `state`, `document` and the user's permissions. The first
     * block enables controls by mode. The later blocks only disable: annulled documents first,
     * then permission codes. Adding a new enable rule after those blocks would bypass them.
     */
    private void updateButtons() {
        cancelButton.setEnabled(state == 4);

        searchButton.setEnabled(state == 2 || state == 1);

        previewButton.setEnabled(state == 2);
        printButton.setEnabled(state == 2);
        modifyButton.setEnabled(state == 2);
        saveButton.setEnabled(state == 4);

        deleteButton.setEnabled(state == 2);
        annulButton.setEnabled(state == 2);

        // For document types that DocumentTypes.isSupportedOnline reports true, the dates and the
        // attention field stay locked even in edit mode. Only payment terms, comment and branch
        // remain editable.
        issueDateButton.setEnabled(state == 4 && !DocumentTypes.isSupportedOnline(AppContext.Session, document.type));
        dueDateButton.setEnabled(state == 4 && !DocumentTypes.isSupportedOnline(AppContext.Session, document.type));
        attentionField.setEditable(state == 4 && !DocumentTypes.isSupportedOnline(AppContext.Session, document.type));

        paymentTermsField.setEditable(state == 4);
        commentField.setEditable(state == 4);
        branchButton.setEnabled(state == 4);

        // Email items need a shown document with status 0. The cedible and XML items also need an
        // electronic type, and the cedible item also needs electronic invoicing turned on.
        sendPdfItem.setEnabled(state == 2 && document.status == 0);
        sendPdfCedibleItem.setEnabled(state==2&& document.status==0 && AppContext.electronicInvoicing&&DocumentTypes.isElectronic(document.type));
        sendXmlItem.setEnabled(state == 2 && document.status == 0 && DocumentTypes.isElectronic(document.type));

        // The three print-copy items share one rule: view mode, electronic type, status 0 and
        // electronic invoicing on.
        printNormalItem.setEnabled(state == 2 && DocumentTypes.isElectronic(document.type) && document.status == 0 && AppContext.electronicInvoicing);
        printCedibleItem.setEnabled(state==2&& DocumentTypes.isElectronic(document.type) && document.status==0&&AppContext.electronicInvoicing);
        printBothItem.setEnabled(state==2&& DocumentTypes.isElectronic(document.type) && document.status==0&&AppContext.electronicInvoicing);
        menuButton.setEnabled(state == 2);
        changeNumberItem.setVisible(state == 2 && !DocumentTypes.isSupportedOnline(AppContext.Session, document.type));

        // Viewing the client's data needs a real client id. For example, an empty Invoice with
        // clientId 0 keeps the button disabled.
        viewDataButton.setEnabled(state == 2 && document.clientId > 0);
        expenseInvoiceButton.setEnabled(state == 2);
        // Status 1 is shown elsewhere as a void document ("N U L A"), so its modify, preview,
        // print and annul controls are turned off whatever the mode.
        if (document != null && document.status == 1) {
            modifyButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            annulButton.setEnabled(false);
        }
        if(state==4)
        {
        }
        // Viewing client data also requires permission 1804 or 1802.
        boolean clientEditPermission=(Permiso.ok(1804)||Permiso.ok(1802));
        if(!clientEditPermission){
            viewDataButton.setEnabled(false);
        }
        // Without permission 1800, permission 1801 still allows the editing actions, but only when
        // the shown issue date text equals today's Fecha as a string. For example, a document
        // issued on an earlier day shows a different string, so modify, renumber, delete and annul
        // are disabled. With neither permission they are always disabled.
        if (!Permiso.ok(1800)) {
            if (!Permiso.ok(1801)) {
                modifyButton.setEnabled(false);
                changeNumberItem.setEnabled(false);
                deleteButton.setEnabled(false);
                annulButton.setEnabled(false);
            } else if (!issueDateField.getText().equals("" + new Fecha())) {
                // An empty issue date field, as when no document is loaded, never matches today's
                // date, so this branch also disables these controls.
                modifyButton.setEnabled(false);
                changeNumberItem.setEnabled(false);
                deleteButton.setEnabled(false);
                annulButton.setEnabled(false);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Routes each event to its handler by source. Note that the "Imprimir" button goes to
        // openDetailsEditor and the "Preview" button to openDetails.
        if (e.getSource() == issueDateButton)
            changeIssueDate(e);
        else if (e.getSource() == dueDateButton)
            changeDueDate(e);
        else if (e.getSource() == viewDataButton)
            openRelated(e);
        else if (e.getSource() == expenseInvoiceButton)
            generateWithExpenses(e);
        else if (e.getSource() == searchButton)
            searchDocument(e);
        else if (e.getSource() == deleteButton)
            deleteDocument(e);
        else if (e.getSource() == modifyButton)
            startEdit(e);
        else if (e.getSource() == printButton)
            openDetailsEditor(e);
        else if (e.getSource() == saveButton)
            saveDocument(e);
        else if (e.getSource() == cancelButton)
            cancelEdit(e);
        else if (e.getSource() == annulButton)
            annul(e);
        else if (e.getSource() == previewButton)
            openDetails(e);
        else if (e.getSource() == changeNumberItem)
            changeNumber(e);
        else if (e.getSource() == sendXmlItem)
            sendXmlEmail(e);
        else if (e.getSource() == sendPdfItem)
            sendPdfEmail(e);
        else if (e.getSource() == sendPdfCedibleItem)
            sendPdfCedibleEmail(e);
        else if(e.getSource()==printNormalItem)
            printCopies(e);
        else if(e.getSource()==printCedibleItem)
            printCedible(e);
        else if(e.getSource()==printBothItem)
            printCopiesAndCedible(e);
        else if(e.getSource()==branchButton)
            selectBranch(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Only the detail table registered this listener. handleKey does nothing with the event.
        if (e.getSource() == detailTable)
            handleKey(e);
    }
    @Override
    public void keyReleased(KeyEvent e) {
    }
    @Override
    public void keyTyped(KeyEvent e) {
    }
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == detailTable)
            editDetailRow(e);
    }
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    @Override
    public void mouseExited(MouseEvent e) {
    }
    @Override
    public void mousePressed(MouseEvent e) {
        // Only menuButton needs the press. The popup opens on press rather than on click so it
        // appears immediately.
        if (e.getSource() == menuButton)
            showPopup(e);
    }
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    private void showPopup(MouseEvent e) {
        // Shows the popup at the press point, in the pressed component's coordinates.
        documentPopup.show(e.getComponent(), e.getX(), e.getY());
    }
    /**
     * Renumbers the shown document on the server and then updates the field and the in-memory
     * number. The old number and type identify the record in the update, so document.number must
     * not change before that call succeeds. For example, renumbering document 120 to 125 sends
     * (120, type, 125) and, on success, shows 125.
     */
    private void changeNumber(ActionEvent e) {
        String newNumber = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
        // A null answer means the input dialog was cancelled.
        if (newNumber == null)
            return;
        else if (!Validador.esInt(newNumber, 0)) {
            UtilI.showMessage(this, "Ingrese un _número_ para el documento");
            return;
        }
        int num = Integer.parseInt(newNumber);
        if (!UtilI.confirm(this, "Está seguro de modificar el número del documento a " + num + "?"))
            return;
        try {
            // If the server call fails, the error is shown and both the field and document.number
            // keep the old value.
            AppContext.DataAccess.updateNumber(AppContext.Session, document.number, document.type, num);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        numberField.setText("" + num);
        document.number = num;
    }
    /**
     * Opens the client's dialog for document.clientId as a modeless window. updateButtons allows
     * this only for clientId > 0 with client permissions.
     */
    private void openRelated(ActionEvent e) {
        MandanteDialog md=new MandanteDialog(this,false,this.document.clientId,false);
    }
    private void openDetails(ActionEvent e) {
        // Electronic documents, when electronic invoicing is on, preview through ElectronicPrinter
        // for the document type; every other case uses InvoicePrinter2's preview.
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(document.type)) {
            ElectronicPrinter pp = new ElectronicPrinter(this, null, document.type);
            pp.setDocument(document);
            pp.setPages(1, false);
            pp.showPreview(true);
        } else {
            InvoicePrinter2 ip = new InvoicePrinter2(this, null);
            ip.setDocument(document);
            ip.openPreview();
        }
    }
    /**
     * Voids the shown document on the server, then reloads it so the new status is displayed and
     * updateButtons can disable the annul-related controls. For electronic types, when
     * AppContext.canAnnul is set, the server must first report the document as rejected; otherwise
     * the message explains why and nothing is changed.
     */
    private void annul(ActionEvent e) {

        if(DocumentTypes.isElectronic(document.type)&& AppContext.canAnnul ){
            boolean esRechazado;
            try{
                // A failed rejection check aborts the annulment before the confirmation prompt.
                esRechazado=AppContext.DataAccess.isRejected(AppContext.Session,document.id);
            }catch (Exception ex){
                UtilI.showError(this,ex);
                return;
            }
            if(!esRechazado){
                UtilI.showMessage(this, "No se puede anular este documento directamente.\n\n" +
                        "El documento no ha sido rechazado por el SII.\n" +
                        "Recuerde que no se puede eliminar ni anular directamente un documento electrónico válidamente emitido,\n" +
                        "tampoco si la respuesta de aceptación del SII está pendiente.");
                return;
            }
        }

        if (!UtilI.confirm(this, "Está seguro de ANULAR este documento?"))
            return;
        try {
            // The document is identified by its number and type; the last argument is passed as 0.
            AppContext.DataAccess.voidDocument(AppContext.Session, document.number, document.type, 0);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // If the reload fails, the void has already happened on the server, so the dialog warns
        // and drops to state 1 instead of showing stale data.
        if (!fetchDocument(document.number, document.type)) {
            UtilI.showWarning(this, "El documento se anuló, pero no se pudo volver a recuperar.");
            state = 1;
            updateButtons();
            return;
        }
        state = 2;
        updateButtons();
    }
    private void editDetailRow(MouseEvent e) {
        // Single clicks only select rows; a double click opens the line dialog.
        if (e.getClickCount() != 2)
            return;
        int row = detailTable.getSelectedRow();
        // The table is built with one row per entry of document.lines, in order, so the selected
        // row index addresses the line directly.
        DocumentLine line = (DocumentLine) document.lines.get(row);
        // Line type 0 is opened in SpeciesDialog with the document's modality; every other type
        // uses LiquidationChargeDialog.
        if (line.lineType == 0) {
            // The local `state` shadows the field so readOnly can force view mode (2) for the
            // dialog without changing the dialog's own mode.
            int state = this.state;
            if (readOnly) {
                state = 2;
            }
            SpeciesDialog cd = new SpeciesDialog(this, true, document.modality, line, state);
            // A null result means the user closed the species dialog without a result, so the line
            // is left alone.
            if (cd.getResult() == null) {
                return;
            }
            // Only in edit mode is the result written back and the totals and table refreshed. In
            // view mode the dialog's result is discarded.
            if (state != 2) {
                document.replaceLine(cd.getResult(), row);
                showTotals();
            }
        } else {
            int state = this.state;
            if (readOnly) {
                state = 2;
            }
            LiquidationChargeDialog cd = new LiquidationChargeDialog(this, true, line, state);
            // The same line object passed to the dialog is written back at its row, and then the
            // totals and table are refreshed.
            if (state != 2) {
                document.replaceLine(line, row);
                showTotals();
            }
        }
        // Restores the control states for the current mode after the dialog closes.
        updateButtons();
    }
    /**
     * Rebuilds the line table from document.getLines(). It first loads the print templates for the
     * document type; if that fails, the table keeps its previous content. Line numbers count
     * wrapped description lines, so they match the printed layout.
     */
    private void fillDetailTable() {
        try {
            InvoicePrinter2.loadTemplates(document.type);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // `num` is the next printed line number; every row reads and advances it.
        Vector d = document.getLines();
        int num = 1;
        String[] colNames = new String[] {
                          "Línea",
                          "Lote",
                          "Cantidad",
                          "Ítem",
                          "Precio U.",
                          "Total"
        };
        // One row per document line, with six columns matching colNames.
        Object[][] data = new Object[d.size()] [6];
        for (int i = 0; i < d.size(); i++) {
            DocumentLine line = (DocumentLine) d.get(i);
            if (line.lineType == 0) {
                // A species description that wraps into k printed lines takes k numbers. For
                // example, with num 1 and 3 wrapped lines the label is "1-3.-". num becomes 3 here
                // and 4 after the increment at the end of the loop.
                Vector processedLines = InvoicePrinter2.wrapTextDefault(line.description);
                if (processedLines.size() > 1) {
                    data[i] [0] = num + "-" + (num +
                                               processedLines.size() - 1) +
                            ".-";
                    num = num + processedLines.size() - 1;
                } else {
                    data[i] [0] = num + ".-";
                }
                // The lot column stays blank unless getLot returns a positive value.
                data[i] [1] = "";
                int lot = line.getLot();

                if (lot > 0) {
                    data[i] [1] = lot;
                }
                data[i] [2] = line.quantity;
                data[i] [4] = line.unitPrice;
                data[i] [5] = line.total;

            } else {
                // Non-species lines leave the lot, quantity and price columns blank.
                data[i] [1] = "";
                data[i] [2] = "";
                data[i] [4] = "";
                if (line.lineType == 3) {
                    data[i] [0] = "CARGO";
                    // Charge lines (type 3) are labelled CARGO and show their total negated. For
                    // example, a stored total of 5000 appears as -5000.
                    data[i] [5] = line.total.negate();
                // A non-zero discount percent is shown in the price column, formatted by
                // Util.getCifraConPuntos and wrapped as "-…%".
                if(line.discountPercent.compareTo(BigDecimal.ZERO)!=0)
                data[i] [4]="-"+Util.getCifraConPuntos(line.discountPercent,0)+"%";
                }
                // Combined with the increment at the end of the loop, this keeps `num` unchanged,
                // so non-species lines do not use up a line number.
                num--;
            }
            data[i] [3] = line.description;
            // Lines tied to a catalog item are checked against the item's current catalog name. A
            // description that differs from that name gets a "(*)" prefix in the table.
            if (line.itemId != 0) {
                String itemName;
                try {
                    itemName = AppContext.CatalogService.getItemName(AppContext.Session,
                            line.itemId);
                }
                catch (Exception e) {
                    // A failed name lookup aborts the whole rebuild, and the table is not
                    // refilled.
                    UtilI.showError(this, e);
                    return;
                }
                if (!itemName.equals(line.description)) {
                    data[i] [3] = "(*)" + line.description;
                }
            }
            // Moves to the next printed number after this row.
            num++;
        }
        Informe rd = new Informe(colNames);
        rd.setAlignCol(2, Util.DERECHA);
        rd.setAlignCol(4, Util.CENTRO);
        // Columns 2, 4 and 5 (quantity, price and total) are formatted as figures by Informe.
        rd.formatearCifras(new int[] {
             2,
             4,
             5});
        rd.setDatos(data);
        // Column widths in colNames order; the six values add up to 100 and give the description
        // column 52.
        int[] w = new int[] {
              7,
              8,
              11,
              52,
              11,
              11};
        UtilI.fillTable(detailTable, w, rd);

    }
    /**
     * Loads a document by number and type and displays it. It returns true only when the record
     * exists, the user may view it and it has been shown. On any false return, a message has been
     * shown and `document` is unchanged.
     */
    private boolean fetchDocument(long number, int type) {
        Invoice invoice;
        try {
            invoice = AppContext.DataAccess.findDocument(AppContext.Session, number, type);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (invoice == null) {
            UtilI.showWarning(this, "No existe " + DocumentTypes.typeName(type) + " número " + number);
            return false;
        }
        // Users without permission 1810 or 1800 may view only documents whose issue date falls in
        // the current month, as UtilFechas.esMesActual checks.
        if (!Permiso.ok(1810) &&
            !Permiso.ok(1800) &&
            !UtilFechas.esMesActual(invoice.issueDate)) {
            UtilI.showWarning(this,
                    "No tiene permiso para consultar " + DocumentTypes.typeName(type) +
                    " de fecha no actual");
            return false;
        }
        // `document` is assigned only after all checks pass, so a refused load never replaces the
        // document already shown.
        document = invoice;
        showDocument();
        return true;
    }
    private void refreshDetails() {
        // Clears the dialog's fields through UtilI.clearFields (with `true`) before the table is
        // rebuilt, so no value from the previous document remains.
        UtilI.clearFields(this, true);
        fillDetailTable();
    }
    /**
     * Fills the header, second tab and totals from `document`, in order. Each catalog or client
     * lookup that fails shows its error and stops filling the remaining fields, leaving them blank
     * from the earlier clear.
     */
    private void showDocument() {
        refreshDetails();
        // An unsaved or just-deleted placeholder has number 0, so the form is left cleared.
        if(document.number==0)return;
        numberField.setText("" + document.number);
        issueDateField.setText("" + document.issueDate);
        documentField.setText(DocumentTypes.typeName(document.type));
        // For a void document, only the number, issue date, type and the void marker are shown.
        // The lookups and the totals are skipped.
        if (document.status == 1) {
            principalField.setText("***  N U L A  ***");
            return;
        }
        // The due date may be null, in which case its field stays blank.
        if (document.dueDate != null) {
            dueDateField.setText("" + document.dueDate);
        }
        try {
            String custName = AppContext.DataAccess.getClientName(AppContext.Session,
                    document.clientId);
            principalField.setText("" + custName);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        try {
            String branchName = AppContext.CatalogService.getBranchName(AppContext.Session,
                    document.branchId);
            branchField.setText("" + branchName);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // An auction id of 0 means none, so no lookup is made and the field stays blank.
        if (document.auctionId != 0) {
            try {
                String auctionName = AppContext.CatalogService.getAuctionName(AppContext.Session,
                        document.auctionId);
                auctionField.setText("" + auctionName);
            }
            catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
        paymentTermsField.setText(document.paymentTerms);
        attentionField.setText(document.attention);
        commentField.setText(document.comment);
        try {
            AccountingPeriod ap = AppContext.CatalogService.getAccountingPeriod(AppContext.Session,
                    document.accountingPeriodId);
            periodField.setText("" + ap);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        showTotals();
    }
    private void showTotals() {
        // Copies each total into its read-only field as its string form, then rebuilds the table.
        exemptTotalField.setText("" + document.totals.exempt);
        netTotalField.setText("" + document.totals.net);
        ivaTotalField.setText("" + document.totals.vat);
        taxTotalField.setText("" + document.totals.additionalTaxes);
        // When retainedIva is 0, species is total plus charges, as in SettlementDialog. Otherwise
        // it is net plus retainedAdjustment. Charges and the adjustment are wrapped in new
        // BigDecimal because they are not BigDecimal fields.
        if (document.totals.retainedIva == 0) {
            // For example, a total of 119000 with charges of 5000 shows 124000 as species.
            speciesField.setText("" +
                    document.totals.total.add(new BigDecimal(document.totals.charges)));
        } else {
            speciesField.setText("" +
                    document.totals.net.add(new BigDecimal(document.totals.retainedAdjustment)));
        }
        exemptChargeField.setText("" + document.totals.exemptCharges);
        netChargeField.setText("" + document.totals.netCharges);
        ivaChargeField.setText("" + document.totals.ivaCharges);
        chargesField.setText("" + document.totals.charges);
        totalField.setText("" + document.totals.total);
        // The table is rebuilt here too, so a line edit in editDetailRow refreshes both the totals
        // and the rows.
        fillDetailTable();
    }
    /**
     * Deletes the shown document on the server after confirmation, then clears the form and drops
     * to state 1. If the server call fails, the document, form and state are left as they were.
     */
    private void deleteDocument(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminar el documento?"))
            return;
        try {
            // The same delete call runs for any status.
            if (document.status == 0) {
                AppContext.DataAccess.deleteDocument(AppContext.Session, document.number, document.type);
            }
            else {
                AppContext.DataAccess.deleteDocument(AppContext.Session, document.number, document.type);
            }
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // A fresh Invoice has number 0, so showDocument only clears the fields.
        document = new Invoice();
        showDocument();
        this.state = 1;
        updateButtons();
    }
    private void handleKey(KeyEvent e) {
    }
    /**
     * Lets the user pick a new due date in VObtFecha, seeded with the current one. The new date is
     * written to the field and the document but saved only by saveDocument. A due date equal to
     * the issue date is accepted; only an earlier one is refused.
     */
    private void changeDueDate(ActionEvent e) {
        VObtFecha dd = new VObtFecha(this, true,
                "Fecha de Vencimiento:", document.dueDate);
        // A null from VObtFecha means the picker was cancelled.
        if (dd.get() == null) {
            return;
        }
        else if (dd.get().compareTo(document.issueDate) < 0) {
            UtilI.showMessage(this,
                    "La fecha de vencimiento no puede ser anterior a la de emisión");
            return;
        }
        dueDateField.setText("" + dd.get());
        document.dueDate = dd.get();
    }
    /**
     * Lets the user pick a new issue date. Without permission 800, the chosen date must be in the
     * current month.
     */
    private void changeIssueDate(ActionEvent e) {
        VObtFecha dd = new VObtFecha(this, true,
                "Fecha de Emisión:", document.issueDate);
        if (dd.get() == null) {
            return;
        }
        else if (!Permiso.ok(800) &&
                 !UtilFechas.esMesActual(dd.get())) {
            UtilI.showMessage(this,
                    "No tiene permiso para crear " + DocumentTypes.typeName(document.type) +
                    " de días anteriores.");
            return;
        }
        // Compared before the issue field changes. If both fields showed the same text, the due
        // date follows the new issue date; otherwise the due date is kept.
        boolean modifyDueDate = issueDateField.getText().equals(dueDateField.getText());
        issueDateField.setText("" + dd.get());
        document.issueDate = dd.get();
        if (modifyDueDate) {
            dueDateField.setText("" + dd.get());
            document.dueDate = document.issueDate;
        }
    }
    /**
     * Validates and saves the document being edited, then returns to view mode. On a validation or
     * server failure, the dialog stays in edit mode with the user's changes intact.
     */
    private void saveDocument(ActionEvent e) {
        // Pushes pending edits in the dialog's text fields through UtilI.commitEdits before the
        // checks read the document.
        UtilI.commitEdits(this);
        // A document with no lines cannot be saved.
        if(document.getLines().size()==0)
        {
            UtilI.showWarning(this,"Debe agregar algún Detalle.");
            return ;
        } else{
            // With retainedIva set to 1, every line must have an ivaType other than 1 and no
            // additional taxes. The first line that breaks this rule stops the save.
            if(document.totals.retainedIva==1){
                for(int i=0;i<document.lines.size();i++){
                    DocumentLine currentLine=(DocumentLine)  document.lines.get(i);
                    if(currentLine.tax.ivaType==1 ||currentLine.tax.additionalTaxes.size()!=0)
                    {
                        UtilI.showWarning(this,"Cuando hay IVA Retenido sólo debe indicar detalles afectos al IVA y sin impuesto adicional.");
                        return;
                    }
                }
            }
        }
        // Only these three free-text fields are copied here. Dates, branch and lines were already
        // written into `document` by their own handlers.
        document.attention = attentionField.getText();
        document.paymentTerms = paymentTermsField.getText();
        document.comment = commentField.getText();
        try {
            AppContext.DataAccess.saveDocument(AppContext.Session, document);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After a successful save, the dialog shows the saved values in view mode without
        // reloading.
        state = 2;
        updateButtons();
    }
    private void cancelEdit(ActionEvent e) {
        // Reloading from the server discards in-memory changes made through the date, branch and
        // line dialogs.
        fetchDocument(document.number, document.type);
        state = 2;
        updateButtons();
    }
    /**
     * Enters edit mode after asking the server whether the document is locked. The answer goes
     * into readOnly, which makes line dialogs open read-only. If the check itself fails, the
     * dialog stays in view mode.
     */
    private void startEdit(ActionEvent e) {
        int step = 0;
        boolean ro;
        try {
            ro = AppContext.DataAccess.isLocked(AppContext.Session, document.id);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        state = 4;
        readOnly = ro;
        updateButtons();
    }
    /**
     * Bound to the "Imprimir" button. It builds an ElectronicPrinter for the document type, gives
     * it the document and calls saveDefault, whatever the type or electronic-invoicing setting.
     */
    private void openDetailsEditor(ActionEvent e) {
        ElectronicPrinter pp = new ElectronicPrinter(this, null, document.type);
        pp.setDocument(document);
        pp.saveDefault();
    }
    /**
     * Opens the modal search dialog. A number of -1 means nothing was chosen. If the chosen
     * document cannot be loaded, the state and the document already shown are left as they were.
     */
    private void searchDocument(ActionEvent e) {
        LiquidationInvoiceDialog dp = new LiquidationInvoiceDialog(this, true);
        if (dp.getNumber() == -1) {
            return;
        }
        if (!fetchDocument(dp.getNumber(), dp.getDocumentType())) {
            return;
        }
        state = 2;
        updateButtons();
    }
    private void generateWithExpenses(ActionEvent e) {
    }
    /**
     * Prints normal copies through InvoiceHelper. When neither copy-count flag is set, it prints
     * one normal copy without the cedible copy. Otherwise it asks for a count and passes it to
     * openDocumentMode.
     */
    private void printCopies(ActionEvent e){
        try {
            if (!AppContext.printTwoCopies && !AppContext.printThreeCopies) {
                InvoiceHelper.openDocument(this, document.getKey(), true, false);
            } else {
                int copies;
                // printTwoCopies is checked first, so when both flags are set the prompt receives
                // 2 rather than 3.
                if (AppContext.printTwoCopies)
                    copies = UtilI.askInteger(this, "Cuantas Copias?", 2, 1);
                else
                    copies = UtilI.askInteger(this, "Cuantas Copias?", 3, 1);
                // A count of zero or less cancels printing.
                if (copies <= 0) return;
                InvoiceHelper.openDocumentMode(this, document.getKey(), copies, false);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }
    /**
     * Prints only the cedible copy: normal is false and cedible is true.
     */
    private void printCedible(ActionEvent e){
        try {
            InvoiceHelper.openDocument(this, document.getKey(), false, true);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

    }
    /**
     * Same flow as printCopies, except that the cedible copy is always added on top of the
     * requested normal copies.
     */
    private void printCopiesAndCedible(ActionEvent e){
        try {
            if (!AppContext.printTwoCopies && !AppContext.printThreeCopies) {
                InvoiceHelper.openDocument(this, document.getKey(), true, true);
            } else {
                int copies;
                if (AppContext.printTwoCopies)
                    copies = UtilI.askInteger(this, "Cuantas Copias normales? (aparte de la cedible)", 2, 1);
                else
                    copies = UtilI.askInteger(this, "Cuantas Copias normales? (aparte de la cedible)", 3, 1);
                if (copies <= 0) return;
                InvoiceHelper.openDocumentMode(this, document.getKey(), copies, true);
            }
        }catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }
    /**
     * Asks the server to email the document's XML to the client's electronic receiver address. It
     * does nothing for non-electronic documents or when electronic invoicing is off.
     */
    private void sendXmlEmail(ActionEvent e){
        if(AppContext.electronicInvoicing && DocumentTypes.isElectronic(document.type)){
            String emailActual;
            try{
                emailActual=AppContext.DataAccess.getReceiverEmail(AppContext.Session,document.clientId);
            }catch (Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            VObtEmail d = new VObtEmail(this, true,
                    "E-mail del receptor electrónico(XML)?", emailActual);
            // A null address from VObtEmail means the prompt was cancelled.
            if (d.get() == null)
                return;
            String newEmail = d.get();
            String finalEmail;
            // An unchanged address is sent as null, and an edited one is sent as given. For
            // example, if the user accepts the current address, the call receives null.
            if (newEmail.compareTo(emailActual) != 0) finalEmail = newEmail;
            else finalEmail = null;
            try {
                AppContext.DataAccess.sendXmlMail(AppContext.Session,document.getKey(),finalEmail);
            }catch (Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            UtilI.showMessage(this,"De acuerdo, se enviará el XML del documento dentro de pocos segundos.");
        }
    }
    /**
     * Electronic documents export their normal-copy PDF through InvoiceHelper. Other documents are
     * exported by InvoicePrinter6 to "liq-factura_<number>.pdf" in the work directory, opened in
     * PdfViewer, and an email draft to the customer is started.
     */
    private void sendPdfEmail(ActionEvent e){
        if(AppContext.electronicInvoicing && DocumentTypes.isElectronic(document.type)){
            try{
                InvoiceHelper.exportDocumentPdf(this,document.getKey(),true,false);
            }catch (Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            updateButtons();
        }
        else{
            InvoicePrinter6 ip=new InvoicePrinter6(this, null);
            ip.setInvoice(document);
            try{
                // The file name depends only on the document number, so a later export of the same
                // number writes to the same path.
                ip.exportPdf(Util.getWorkDir() + File.separator +
                    "liq-factura_" + document.number + ".pdf");
            }catch (Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            String file = new File(Util.getWorkDir() + File.separator +
                    "liq-factura_" + document.number + ".pdf").getAbsolutePath();
            // The three replacements turn each pair of separators into one. For example, a work
            // directory ending in a separator would otherwise produce "dir//liq-factura_7.pdf"; it
            // becomes "dir/liq-factura_7.pdf".
            file = file.replace(File.separatorChar, '>');
            file = file.replace(">>", ">");
            file = file.replace('>', File.separatorChar);
            // The path is wrapped in double quotes before it is passed to PdfViewer.
            PdfViewer pv = new PdfViewer(this, false, "\"" + file + "\"");
            // The draft is addressed to the customer's email with the document number in the
            // subject and an empty body.
            UtilI.composeEmail(document.customer.email, "Liquidacion-Factura No."+document.number, "");
            updateButtons();
        }
    }
    /**
     * Exports the PDF with both the normal and the cedible copy, only for electronic documents
     * with electronic invoicing on. In any other case it does nothing.
     */
    private void sendPdfCedibleEmail(ActionEvent e){
    if(AppContext.electronicInvoicing && DocumentTypes.isElectronic(document.type)){
        try{
            InvoiceHelper.exportDocumentPdf(this,document.getKey(),true,true);
        }catch (Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        updateButtons();
    }
    }
    /**
     * Picks a branch in the modal SeleccionSucursalDialog and stores its id in the document and
     * its name in the field. The change reaches the server only through saveDocument.
     */
    private void selectBranch(ActionEvent e){
        SeleccionSucursalDialog ssd=new SeleccionSucursalDialog(this,true);
        // A null selection means the picker was closed without a choice.
        if(ssd.obtenerSucursal()==null)
            return;
        Sucursal b=(Sucursal)ssd.obtenerSucursal();
        document.branchId=b.id;
        branchField.setText(b.nombre);
    }

    /**
     * Widgets declared here are created and placed by initComponents, like the fields at the top
     * of the class.
     */
    private JLabel netLabel;
    private JLabel ivaTotalLabel;
    private JLabel totalLabel;
    private JTextField netTotalField;
    private JTextField ivaTotalField;
    private JTextField totalField;
    private JLabel exemptTotalLabel;
    private JTextField exemptTotalField;
    private JLabel taxLabel;
    private JTextField taxTotalField;
    private JTextField chargesField;
    private JLabel chargesLabel;
    private JLabel ivaChargeLabel;
    private JTextField netChargeField;
    private JTextField ivaChargeField;
    private JLabel speciesLabel;
    private JTextField speciesField;
    private JLabel exemptChargeLabel;
    private JTextField exemptChargeField;
    private JPanel totalsPanel;
    private JButton viewDataButton;
    private JLabel commentLabel;
    private JLabel branchLabel;
    private JTextField branchField;
    private JButton branchButton;
    private JTextField attentionField;
    private JLabel numberLabel;
    private JTextField numberField;
    private JTextField auctionField;
    private JLabel principalLabel;
    private JTextField principalField;
}

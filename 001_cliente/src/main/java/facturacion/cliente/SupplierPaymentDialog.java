/*
 * Records a payment to a supplier. The user picks a date and a supplier, whose open debts fill the
 * debt table. They then choose a payment type with one of the type buttons, optionally add source
 * accounts, select the debts to cover and save. State is shared through `payment`, the `debts`
 * vector and the `debtData` report behind the debt table, whose rows share indices with `debts`,
 * so every reorder rebuilds the table. Each type handler runs updatePaymentType, which ends in
 * refreshToPay, and then usually autoSelectDebts and updateControls, so allocations, selection and
 * buttons follow each change. save rebuilds the allocations, checks them against payment.amount,
 * stores the payment and then reloads the debts into a fresh Payment.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.ent.AccountPayment;
import facturacion.ent.BankAccount;
import facturacion.ent.ClientSettings;
import facturacion.ent.CreditNote;
import facturacion.ent.DebtItem;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.PaymentDetail;
import facturacion.ent.Supplier2;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every component it builds. Each dispatcher below compares the
 * event source against the component fields, and the first match handles the event.
 */
public class SupplierPaymentDialog extends javax.swing.JDialog implements
        ActionListener, ItemListener, KeyListener, MouseListener,
        WindowListener {

    /**
     * Only the values 1 and 2 are ever assigned. It becomes 2 once a supplier is loaded, either
     * from the constructor argument or from chooseSupplier, and only mode 2 enables the history
     * and data buttons.
     */
    private int mode = 1; // 1=escogiendo proveedor; 2=tabulando un proveedor.
    /**
     * Set before loadDebts runs, because loadDebts, viewData and viewHistory read supplier.id.
     * While mode is 1 it is still null.
     */
    private Supplier2 supplier;
    private ClientSettings settings = null;
    /**
     * Raw Vector of DebtItem filled by getSupplierDebts. Index i is row i of debtData and of
     * selectedList, so any change to its order has to be followed by fillDebtTable.
     */
    private Vector debts = new Vector();
    /**
     * Rebuilt by fillDebtTable. Column 6 holds the remaining debt clamped at zero and column 7 the
     * amount shown to pay. save, distributePayment and autoSelectDebts read column 6 by row index.
     */
    private Informe debtData = new Informe();
    /**
     * The payment being composed. loadDebts replaces it with a new instance each time debts are
     * loaded, which includes right after a successful save.
     */
    private Payment payment = new Payment();
    /**
     * Holds the last Payment object passed to savePayment. It stays referenced after loadDebts
     * swaps `payment`, and it is what printPayment prints.
     */
    private Payment savedPayment = null; // pago retornado.
    /**
     * True only while refreshToPay rewrites the debt table. It is package-private, so other code
     * in this package can read it.
     */
    boolean refreshing = false;
    /**
     * Set in save and never cleared. Together with an empty type code on the fresh payment, it
     * shows statusLabel.
     */
    private boolean savedOnce = false; // si se ha guardado al menos un pago tras qeu abrio la ventana.

    /**
     * initComponents has to run first because init writes into the fields and table it creates. A
     * supplierId of -1 opens the dialog with no supplier, in mode 1.
     */
    public SupplierPaymentDialog(JFrame parent, boolean modal, int supplierId) {
        super(parent, modal);
        initComponents();
        init(supplierId);
    }

    /**
     * If loading the purchase document types or the supplier fails, the error is shown and the
     * dialog is disposed before it is ever displayed. updateControls later reads
     * settings.printEnabled, so settings must be set before that call.
     */
    private void init(int supplierId) {
        try {
            DocumentTypes.loadPurchases();
            settings = DocumentTypes.settings;
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }

        // Defaults the date to a new Fecha. loadDebts copies this date into every replacement
        // Payment, so a date chosen with chooseDate survives supplier and filter changes.
        payment.date = new Fecha();
        dueDate.setText("" + payment.date);

        if (supplierId != -1) {
            try {
                supplier = facturacion.app.AppContext.CatalogService.getSupplier(facturacion.app.AppContext.Session, supplierId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                dispose();
                return;
            }
            cField.setText(supplier.name);
            // loadDebts needs `supplier` to be set, so the supplier fetch must succeed first. mode
            // is set to 2 only after the debts are loaded.
            loadDebts();
            mode = 2;
        }

        // The selection listener is attached after the first loadDebts, so the initial table fill
        // runs without it. From here on, every row selection change in the debt table reaches a
        // GuardedSelectionRefresher built with this dialog.
        selectedList.getSelectionModel().addListSelectionListener(
                new GuardedSelectionRefresher(this));
        updateControls();
        UtilI.showWindow(this);
    }

    /**
     * Recomputes enabled and visible states from mode, payment, the selection, the loaded debts
     * and permissions. Nearly every handler calls it last. The permission checks come at the end
     * so that they override the enabling done above them.
     */
    final void updateControls() {
        // Right after a save, loadDebts has given `payment` a new instance. The label stays
        // visible only while that instance has an empty type code, so it hides as soon as a new
        // type is chosen.
        statusLabel.setVisible(savedOnce && payment.typeCode.length() == 0);
        // mode only ever holds 1 or 2, so this always enables the supplier chooser.
        chooseSupplierButton.setEnabled(mode == 2 || mode == 1);
        viewHistoryButton.setEnabled(mode == 2);
        viewDataButton.setEnabled(mode == 2);
        // Saving needs a non-zero payment amount and at least one selected debt row. Both are
        // checked again inside save.
        saveButton.setEnabled(payment.amount.compareTo(BigDecimal.ZERO) != 0 && selectedList.getSelectedRow() != -1);
        // With printing on, the print button takes the save button's place after a save: it shows
        // while statusLabel is visible and saving is disabled, and save hides whenever print
        // shows. With printing off, only the print button is touched.
        if (settings.printEnabled) {
            printButton.setVisible(statusLabel.isVisible() && !saveButton.isEnabled());
            saveButton.setVisible(!printButton.isVisible());
        } else {
            printButton.setVisible(false);
        }
        // With rows in ascending order, top and up are enabled unless the selection is already a
        // block at the top. For sel {0,1}, 1 > 1 is false, so they are disabled; for {0,2}, 2 > 1
        // enables them. Down is the mirror case: with 5 debts and sel {3,4}, 3 < 3 is false.
        int sel[] = UtilI.getSelectedRows(selectedList);
        moveTopButton.setEnabled(sel.length != 0 && sel[sel.length - 1] > sel.length - 1);
        moveUpButton.setEnabled(sel.length != 0 && sel[sel.length - 1] > sel.length - 1);
        moveDownButton.setEnabled(sel.length != 0 && sel[0] < debts.size() - sel.length);
        assignAmountMenuItem.setEnabled(sel.length > 0);
        // Every payment type button requires a loaded, non-empty debt list.
        cashButton.setEnabled(debts.size() != 0);
        chequeButton.setEnabled(debts.size() != 0);
        valeVistaButton.setEnabled(debts.size() != 0);
        discountAltButton.setEnabled(debts.size() != 0);
        creditCardButton.setEnabled(debts.size() != 0);
        debitCardButton.setEnabled(debts.size() != 0);
        transferButton.setEnabled(debts.size() != 0);
        depositButton.setEnabled(debts.size() != 0);
        otherButton.setEnabled(debts.size() != 0);
        // The comment field opens only once a type code is set, so Enter in it (which can save) is
        // unavailable until then.
        remarkField.setEditable(debts.size() != 0 && payment.typeCode.length() != 0);

        chooseCliButton.setEnabled(debts.size() != 0);

        // The source account panel depends on both the global accounts switch and the current
        // payment's showsOriginAccount.
        accountListPanel.setVisible(facturacion.app.AppContext.accountsEnabled && payment.showsOriginAccount());

        // Either of the two permissions keeps the data button enabled.
        if (!Permiso.ok(1102) && !Permiso.ok(1104)) {
            viewDataButton.setEnabled(false);
        }

        if (!Permiso.ok(1226)) {
            otherButton.setEnabled(false);
        }
    }

    /**
     * Builds the form on AbsoluteLayout at fixed pixel positions and registers this dialog as the
     * listener for each interactive component. The labels numbered 1 to 6 spell out the expected
     * order of input for the user.
     */
    private void initComponents() {
        buttonGroup2 = new javax.swing.ButtonGroup();
        jAditionalAmountMenu = new javax.swing.JPopupMenu();
        assignAmountMenuItem = new javax.swing.JMenuItem();
        jPanel7_par = new javax.swing.JPanel();
        cField = new javax.swing.JTextField();
        selectedListScroll = new javax.swing.JScrollPane();
        selectedList = new javax.swing.JTable();
        viewHistoryButton = new javax.swing.JButton();
        label14 = new javax.swing.JLabel();
        chooseSupplierButton = new javax.swing.JButton();
        selectSupplierLabel = new javax.swing.JLabel();
        viewDataButton = new javax.swing.JButton();
        label11 = new javax.swing.JLabel();
        dueDate = new javax.swing.JTextField();
        chooseDateButton = new javax.swing.JButton();
        hiddenAmountField = new javax.swing.JTextField();
        hiddenAmountPanel = new javax.swing.JPanel();
        hiddenAmountScroll = new javax.swing.JScrollPane();
        hiddenAmountTable = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        label3 = new javax.swing.JLabel();
        remarkField = new javax.swing.JTextField();
        displayAmountField = new javax.swing.JTextField();
        jPanel9 = new javax.swing.JPanel();
        cashButton = new javax.swing.JButton();
        chequeButton = new javax.swing.JButton();
        valeVistaButton = new javax.swing.JButton();
        creditCardButton = new javax.swing.JButton();
        debitCardButton = new javax.swing.JButton();
        transferButton = new javax.swing.JButton();
        depositButton = new javax.swing.JButton();
        discountAltButton = new javax.swing.JButton();
        otherButton = new javax.swing.JButton();
        jPanel10 = new javax.swing.JPanel();
        moveTopButton = new javax.swing.JButton();
        moveUpButton = new javax.swing.JButton();
        moveDownButton = new javax.swing.JButton();
        aditionalAmountField = new javax.swing.JTextField();
        label13 = new javax.swing.JLabel();
        label6_3 = new javax.swing.JLabel();
        label12 = new javax.swing.JLabel();
        label4 = new javax.swing.JLabel();
        label10 = new javax.swing.JLabel();
        label5 = new javax.swing.JLabel();
        accountListPanel = new javax.swing.JPanel();
        accountListScroll = new javax.swing.JScrollPane();
        accountList = new javax.swing.JTable();
        label14_2 = new javax.swing.JLabel();
        chooseCliButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        label15 = new javax.swing.JLabel();
        normalRadioButton = new javax.swing.JRadioButton();
        secundaryRadioButton = new javax.swing.JRadioButton();
        pureOrderRadioButton = new javax.swing.JRadioButton();
        jLabel12 = new javax.swing.JLabel();
        jViewPopupMenuButton = new javax.swing.JButton();

        // Popup item for a manual per-debt amount. The popup is not bound to the table: it opens
        // from jViewPopupMenuButton in showAmountMenu, and the item acts on the debt table's
        // selected row.
        assignAmountMenuItem.setText("asignar monto parcial arbitrario..");
        assignAmountMenuItem.addActionListener(this);
        jAditionalAmountMenu.add(assignAmountMenuItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Pagos a Proveedores");
        // windowClosing routes through closeWindow, on top of the DISPOSE_ON_CLOSE set just above.
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel7_par.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cField.setEditable(false);
        jPanel7_par.add(cField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 36, 387, -1));

        selectedList.setToolTipText("Seleccione y presione las flechitas para cambiar el orden.");
        // mouseClicked sends clicks here to openDebt, which reacts only to double clicks.
        selectedList.addMouseListener(this);
        selectedListScroll.setViewportView(selectedList);

        jPanel7_par.add(selectedListScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, 756, 117));

        viewHistoryButton.setText("ver historial");
        viewHistoryButton.addActionListener(this);
        jPanel7_par.add(viewHistoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));

        label14.setForeground(new java.awt.Color(0, 0, 255));
        label14.setText("DEUDA CON PROVEEDOR :");
        jPanel7_par.add(label14, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

        chooseSupplierButton.setText("...");
        chooseSupplierButton.addActionListener(this);
        jPanel7_par.add(chooseSupplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(612, 36, -1, -1));

        selectSupplierLabel.setForeground(new java.awt.Color(0, 0, 255));
        selectSupplierLabel.setText("2.- SELECCIONE PROVEEDOR");
        jPanel7_par.add(selectSupplierLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 18, -1, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        jPanel7_par.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 9, -1, -1));

        label11.setForeground(new java.awt.Color(0, 0, 250));
        label11.setText("1.- INDIQUE FECHA DE EMISIÓN");
        jPanel7_par.add(label11, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        dueDate.setEditable(false);
        jPanel7_par.add(dueDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 99, -1));

        chooseDateButton.setText("...");
        chooseDateButton.addActionListener(this);
        jPanel7_par.add(chooseDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, -1, -1));

        // Shows the total remaining debt of all loaded rows, next to the "Total Deuda" label.
        // fillDebtTable writes it.
        hiddenAmountField.setEditable(false);
        hiddenAmountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jPanel7_par.add(hiddenAmountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 387, 90, -1));

        // updatePaymentType retitles this panel for each payment type and hides its scroll pane
        // for types that have no detail row.
        hiddenAmountPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos del Cheque/Vale Vista", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        hiddenAmountPanel.setLayout(new java.awt.BorderLayout());

        hiddenAmountTable.setToolTipText("puede hacer doble click para corregir dato.");
        // A double click here goes to editPaymentDetail, which reopens the dialog for the current
        // type.
        hiddenAmountTable.addMouseListener(this);
        hiddenAmountScroll.setViewportView(hiddenAmountTable);

        hiddenAmountPanel.add(hiddenAmountScroll, java.awt.BorderLayout.CENTER);

        jPanel7_par.add(hiddenAmountPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, 756, 80));

        jLabel1.setForeground(new java.awt.Color(0, 0, 255));
        jLabel1.setText("3.- ¿TIPO DE PAGO?");
        jPanel7_par.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        label3.setForeground(new java.awt.Color(25, 25, 255));
        label3.setText("4.- COMENTARIO");
        jPanel7_par.add(label3, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 126, -1, -1));

        remarkField.setEditable(false);
        // Enter in the comment field calls saveIfEnabled, so it saves under the same conditions as
        // the save button.
        remarkField.addActionListener(this);
        jPanel7_par.add(remarkField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 126, 585, -1));

        // Shows the remaining debt of the selected rows, next to "Total Selecionado". Only
        // updateSelectedTotal writes it.
        displayAmountField.setEditable(false);
        displayAmountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jPanel7_par.add(displayAmountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 441, 90, -1));

        jPanel9.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        cashButton.setText("EFECTIVO");
        cashButton.addActionListener(this);
        jPanel9.add(cashButton);

        chequeButton.setText("CHEQUE");
        chequeButton.addActionListener(this);
        jPanel9.add(chequeButton);

        valeVistaButton.setText("VALE VISTA");
        valeVistaButton.setToolTipText("Vale Vista");
        valeVistaButton.addActionListener(this);
        jPanel9.add(valeVistaButton);

        creditCardButton.setText("TARJ.CRÉDITO");
        creditCardButton.addActionListener(this);
        jPanel9.add(creditCardButton);

        debitCardButton.setText("TARJ.DÉBITO");
        debitCardButton.addActionListener(this);
        jPanel9.add(debitCardButton);

        transferButton.setText("TRANSFERENCIA");
        transferButton.setToolTipText("Transferencia");
        transferButton.addActionListener(this);
        jPanel9.add(transferButton);

        depositButton.setText("DEPÓSITO EFECTIVO");
        depositButton.setToolTipText("Depósito Efectivo");
        depositButton.addActionListener(this);
        jPanel9.add(depositButton);

        discountAltButton.setText("DESCUENTO/NC");
        discountAltButton.addActionListener(this);
        jPanel9.add(discountAltButton);

        otherButton.setText("OTRO");
        otherButton.addActionListener(this);
        jPanel9.add(otherButton);

        jPanel7_par.add(jPanel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 72, 612, 54));

        jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        moveTopButton.setText("<-<-");
        moveTopButton.addActionListener(this);
        jPanel10.add(moveTopButton);

        moveUpButton.setText("<-");
        moveUpButton.addActionListener(this);
        jPanel10.add(moveUpButton);

        moveDownButton.setText("->");
        moveDownButton.addActionListener(this);
        jPanel10.add(moveDownButton);

        jPanel7_par.add(jPanel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 387, 270, 27));

        // Shows payment.amount, next to "Total Pago". refreshToPay writes it on every refresh.
        aditionalAmountField.setEditable(false);
        aditionalAmountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        aditionalAmountField.setPreferredSize(new java.awt.Dimension(100, 19));
        jPanel7_par.add(aditionalAmountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 414, 90, -1));

        label13.setForeground(new java.awt.Color(0, 0, 255));
        label13.setText("5.- SELECCIONE LO QUE SE VA A PAGAR,");
        jPanel7_par.add(label13, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

        label6_3.setForeground(new java.awt.Color(0, 0, 255));
        label6_3.setText("Si quiere use las flechitas para ordenar.");
        jPanel7_par.add(label6_3, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 405, -1, -1));

        label12.setForeground(new java.awt.Color(0, 0, 255));
        label12.setText("Y GUARDAR     ->    - >");
        jPanel7_par.add(label12, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 486, -1, -1));

        label4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        label4.setText("Total Selecionado :   $");
        jPanel7_par.add(label4, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 441, 135, -1));

        label10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        label10.setText("Total Pago :   $");
        jPanel7_par.add(label10, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 414, 135, -1));

        label5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        label5.setText("Total Deuda :   $");
        jPanel7_par.add(label5, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 387, 135, -1));

        accountListPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Placeholder model. fillAccountTable replaces it with one row per entry of
        // payment.accountPayments, in the same order.
        accountList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    "Banco cuenta", "Número cuenta", "Monto"
                }));
        // keyPressed sends key presses here to accountListKeyPressed, which removes account rows.
        accountList.addKeyListener(this);
        accountListScroll.setViewportView(accountList);

        accountListPanel.add(accountListScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 306, 63));

        label14_2.setForeground(new java.awt.Color(0, 0, 255));
        label14_2.setText("6.- ¿CUENTA DE ORIGEN?");
        accountListPanel.add(label14_2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));

        chooseCliButton.setText("Agregar...");
        chooseCliButton.addActionListener(this);
        accountListPanel.add(chooseCliButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 18, -1, -1));

        jPanel7_par.add(accountListPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 432, 423, 90));

        statusLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        statusLabel.setForeground(new java.awt.Color(0, 199, 0));
        // save overwrites this text with the new payment id. updateControls alone decides when the
        // label is visible.
        statusLabel.setText("Guardado con ID ..");
        jPanel7_par.add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(621, 468, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        jPanel2.add(saveButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        jPanel2.add(printButton);

        jPanel7_par.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(657, 486, 135, 36));

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

        label15.setText("ver docs:    ");
        jPanel3.add(label15);

        buttonGroup2.add(normalRadioButton);
        normalRadioButton.setSelected(true);
        normalRadioButton.setText("normales");
        // This button uses an ActionListener while the other two use ItemListeners, so its reload
        // goes through actionPerformed and theirs through itemStateChanged.
        normalRadioButton.addActionListener(this);
        jPanel3.add(normalRadioButton);

        buttonGroup2.add(secundaryRadioButton);
        secundaryRadioButton.setText("órdenes");
        secundaryRadioButton.addItemListener(this);
        jPanel3.add(secundaryRadioButton);

        buttonGroup2.add(pureOrderRadioButton);
        pureOrderRadioButton.setText("todo");
        pureOrderRadioButton.addItemListener(this);
        jPanel3.add(pureOrderRadioButton);

        jLabel12.setText("   ");
        jPanel3.add(jLabel12);

        jViewPopupMenuButton.setText("...");
        // A mouse listener rather than an action listener, so showAmountMenu gets the click
        // coordinates to place the popup.
        jViewPopupMenuButton.addMouseListener(this);
        jPanel3.add(jViewPopupMenuButton);

        jPanel7_par.add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 234, 450, 27));

        getContentPane().add(jPanel7_par, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 522));

        pack();
    }

    /**
     * Routes each action by source identity. The comment field's Enter and the save button end in
     * the same save path.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == viewHistoryButton) {
            viewHistory(evt);
        } else if (evt.getSource() == chooseSupplierButton) {
            chooseSupplier(evt);
        } else if (evt.getSource() == viewDataButton) {
            viewData(evt);
        } else if (evt.getSource() == chooseDateButton) {
            chooseDate(evt);
        } else if (evt.getSource() == remarkField) {
            saveIfEnabled(evt);
        } else if (evt.getSource() == cashButton) {
            chooseCash(evt);
        } else if (evt.getSource() == chequeButton) {
            chooseCheque(evt);
        } else if (evt.getSource() == valeVistaButton) {
            chooseValeVista(evt);
        } else if (evt.getSource() == creditCardButton) {
            chooseCreditCard(evt);
        } else if (evt.getSource() == debitCardButton) {
            chooseDebitCard(evt);
        } else if (evt.getSource() == transferButton) {
            chooseTransfer(evt);
        } else if (evt.getSource() == depositButton) {
            chooseDeposit(evt);
        } else if (evt.getSource() == discountAltButton) {
            chooseDiscount(evt);
        } else if (evt.getSource() == otherButton) {
            chooseSource(evt);
        } else if (evt.getSource() == moveTopButton) {
            moveTop(evt);
        } else if (evt.getSource() == moveUpButton) {
            moveUp(evt);
        } else if (evt.getSource() == moveDownButton) {
            moveDown(evt);
        } else if (evt.getSource() == chooseCliButton) {
            addAccount(evt);
        } else if (evt.getSource() == saveButton) {
            saveAction(evt);
        } else if (evt.getSource() == printButton) {
            printPayment(evt);
        } else if (evt.getSource() == normalRadioButton) {
            onNormalSelected(evt);
        } else if (evt.getSource() == assignAmountMenuItem) {
            assignAmount(evt);
        }
    }

    /**
     * Item events fire on both select and deselect. The handlers check isSelected, so only the
     * newly selected button reloads the debts.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == secundaryRadioButton) {
            onOrdersSelected(evt);
        } else if (evt.getSource() == pureOrderRadioButton) {
            onAllSelected(evt);
        }
    }

    /**
     * Only the account table is listened to. Its handler removes the selected account entry on key
     * code 127.
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == accountList) {
            accountListKeyPressed(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Clicks of any count arrive here. openDebt and editPaymentDetail each filter for double
     * clicks, while the popup button reacts to any click.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == selectedList) {
            openDebt(evt);
        } else if (evt.getSource() == hiddenAmountTable) {
            editPaymentDetail(evt);
        } else if (evt.getSource() == jViewPopupMenuButton) {
            showAmountMenu(evt);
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

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * Closing the window hides and disposes it, whether or not the payment being composed was
     * saved.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            closeWindow(e);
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
     * Sums DebtItem.remaining() over the selected rows. For example, selected debts of 1000 and
     * 2500 show 3.500 in the selected total field, and no selection shows "0.-". It runs after
     * assignAmount.
     */
    final void updateSelectedTotal() {
        int[] rows = selectedList.getSelectedRows();
        if (rows.length == 0) {
            displayAmountField.setText("0.-");
            return;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (int row : rows) {
            sum = sum.add(((DebtItem) debts.get(row)).remaining());
        }
        displayAmountField.setText(Util.getCifraConPuntos(sum));
    }

    /**
     * On a double click, reopens the dialog for the current type with the existing payment.account
     * and a false flag, so the stored detail can be corrected. Cancelling any dialog returns
     * without change. For type codes with no branch below, no dialog opens, but the detail table
     * and controls are still refreshed.
     */
    private void editPaymentDetail(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }

        if (payment.typeCode.equals("CH")) {
            facturacion.cliente.ChequeAccountDialog dialog = new ChequeAccountDialog(this, true, payment.account, false);
            if (dialog.getResult() == null) {
                return;
            }
            payment.setCheque(dialog.getResult());
        } else if (payment.typeCode.equals("VV")) {
            facturacion.cliente.AccountDraftDialog dialog = new AccountDraftDialog(
                    this, true, payment.account, false);
            if (dialog.getResult() == null) {
                return;
            }
            payment.setValeVista(dialog.getResult());
        } else if (payment.typeCode.equals("TR")) {
            facturacion.cliente.TransferDialog2 dialog = new TransferDialog2(this, true, payment.account, false);
            if (dialog.getResult() == null) {
                return;
            }
            payment.setTransfer(dialog.getResult());
        } else if (payment.typeCode.equals("TD")) {
            facturacion.cliente.DebitSourceDialog dialog = new DebitSourceDialog(this,
                    payment.account, false);
            if (dialog.getResult() == null) {
                return;
            }
            payment.setCard(dialog.getResult());
        } else if (payment.typeCode.equals("DE")) {
            // Opened with the whole payment and the value 3, the same call chooseDiscount makes.
            DiscountAltDialog dialog = new DiscountAltDialog(this, true, payment, 3);
            if (dialog.getDocumento() == null) {
                return;
            }
            // Unlike chooseDiscount, this does not clear the allocations. updatePaymentType's
            // refreshToPay rebuilds them anyway.
            payment.setDiscount(dialog.getDocumento());
        }
        
        // updatePaymentType rewrites the detail table from payment.account and runs refreshToPay.
        // updateControls then reflects the new amount.
        updatePaymentType();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * save repeats this check, so the two guards agree.
     */
    private void saveIfEnabled(ActionEvent evt) {
        if (saveButton.isEnabled()) {
            save();
        }
    }

    /**
     * Handler of the OTRO button. It takes a plain amount from AmountInputDialog and stores it
     * with setChequeDetail. It is reachable only with permission 1226, because updateControls
     * disables the button otherwise.
     */
    private void chooseSource(ActionEvent evt) {
        AmountInputDialog dialog = new AmountInputDialog(this);
        if (dialog.getMonto() == null) {
            return;
        }
        payment.setChequeDetail(dialog.getMonto());
        
        // autoSelectDebts runs before updateControls so that the save button sees the new
        // selection.
        updatePaymentType();
        fillAccountTable();
        autoSelectDebts();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * A null result from AccountDraftDialog means the user cancelled, and the payment is left as
     * it was.
     */
    private void chooseValeVista(ActionEvent evt) {
        PaymentDetail detail = new AccountDraftDialog(this, true).getResult();
        if (detail == null) {
            return;
        }
        payment.setValeVista(detail);
        
        updatePaymentType();
        autoSelectDebts();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * Moves each selected row, in order, to position i. Trace with [A,B,C,D] and sel {1,3}: B goes
     * to 0 giving [B,A,C,D], then D goes to 1 giving [B,D,A,C]. Each move only shifts items at or
     * above position i, so the later sel indices still point at their items.
     */
    private void moveTop(ActionEvent evt) {
        int sel[] = UtilI.getSelectedRows(selectedList);
        for (int i = 0; i < sel.length; i++) {
            DebtItem tmp = (DebtItem) debts.get(sel[i]);
            debts.remove(sel[i]);
            debts.add(i, tmp);
        }
        fillDebtTable();
        // Reselects the block now at the top. The button is enabled only when rows are selected,
        // which this interval needs.
        selectedList.setRowSelectionInterval(0, sel.length - 1);
        updateControls();
    }

    /**
     * Asks for the discount or credit note through DiscountAltDialog. A null document means the
     * dialog was cancelled.
     */
    private void chooseDiscount(ActionEvent evt) {
        DiscountAltDialog dialog = new DiscountAltDialog(this, true, payment, 3);
        if (dialog.getDocumento() == null) {
            return;
        }
        Payment discount = dialog.getDocumento();
        payment.setDiscount(discount);
        // Clears earlier allocations before the refresh and auto-selection below.
        payment.clearAllocations();
        
        updatePaymentType();
        autoSelectDebts();
        fillAccountTable();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * VObtFecha returns null on cancel. Only payment.date and the date field change; debts are not
     * reloaded.
     */
    private void chooseDate(ActionEvent evt) {
        VObtFecha dd = new VObtFecha(this, true, "Ingrese la fecha", payment.date);
        if (dd.get() == null) {
            return;
        }
        payment.date = dd.get();
        dueDate.setText("" + payment.date);
    }

    /**
     * Non-modal, so the payment dialog stays usable while supplier data is shown.
     */
    private void viewData(ActionEvent evt) {
        new SupplierDialog(this, false, supplier.id, false);
    }

    /**
     * Walks the selection from the last row to the first. A row moves down one place unless it,
     * and every selected row after it, is already packed at the bottom, which is what size -
     * (length - i) tests. Trace with [A,B,C,D,E] and sel {2,4}: E stays, and C moves from 2 to 3,
     * giving [A,B,D,C,E].
     */
    private void moveDown(ActionEvent evt) {
        int sel[] = UtilI.getSelectedRows(selectedList);
        for (int i = sel.length - 1; i >= 0; i--) {
            if (sel[i] != debts.size() - (sel.length - i)) { // si es movible, proceda..
                DebtItem tmp = (DebtItem) debts.get(sel[i]);
                debts.remove(sel[i]);
                debts.add(sel[i] + 1, tmp);
            }
        }
        // fillDebtTable rebuilds the table, so the selection is rebuilt row by row. Packed rows
        // keep their index and moved rows take index + 1; in the trace above, rows 3 and 4 end up
        // selected.
        fillDebtTable();
        for (int i = 0; i < sel.length; i++) {
            if (sel[i] == debts.size() - (sel.length - i)) { // si no es movible, simular que se selecciono.
                selectedList.addRowSelectionInterval(sel[i], sel[i]);
            } else // caso normal.
            {
                selectedList.addRowSelectionInterval(sel[i] + 1, sel[i] + 1);
            }
        }
        updateControls();
    }

    /**
     * The forward mirror of moveDown. A row moves up one place unless it and all selected rows
     * before it sit at the top, which happens when sel[i] == i. Trace with [A,B,C,D,E] and sel
     * {0,2}: A stays, and C moves to 1, giving [A,C,B,D,E], and rows 0 and 1 are reselected.
     */
    private void moveUp(ActionEvent evt) {
        int sel[] = UtilI.getSelectedRows(selectedList);
        for (int i = 0; i < sel.length; i++) {
            if (sel[i] != i) // si es movible, proceda..
            {
                DebtItem tmp = (DebtItem) debts.get(sel[i]);
                debts.remove(sel[i]);
                debts.add(sel[i] - 1, tmp);
            }
        }
        fillDebtTable();
        for (int i = 0; i < sel.length; i++) {
            if (sel[i] == i) // si no es movible, simular que se selecciono.
            {
                selectedList.addRowSelectionInterval(sel[i], sel[i]);
            } else // caso <- normal.
            {
                selectedList.addRowSelectionInterval(sel[i] - 1, sel[i] - 1);
            }
        }
        updateControls();
    }

    /**
     * Thin wrapper so the button and the Enter key in the comment field share save.
     */
    private void saveAction(ActionEvent evt) {
        save();
    }

    // save.
    private void save() {
        // Callers can reach save while saving is disabled, for example through the comment field,
        // so the button state is the gate.
        if (!saveButton.isEnabled()) {
            return;
        }
        // Pending edits are committed before any field or table value is read.
        UtilI.commitEdits(this);
        // Allocations are rebuilt so that nothing left by an earlier attempt is counted twice.
        distributePayment();
        int rows[] = UtilI.getSelectedRows(selectedList);
        // Guards the case of no selection, even though the save button already requires one.
        if (rows.length == 0) {
            UtilI.showMessage(this, "Debe seleccionar deudas a pagar");
            return;
        }
        // The comment is mandatory only for payment types whose requiresComment is true. Focus
        // returns to the comment field.
        if (remarkField.getText().length() == 0 && payment.requiresComment()) {
            UtilI.showWarning(this, "Para el tipo de pago indicado, debe indicar un "
                    + "comentario para especificar mejor.");
            remarkField.requestFocus();
            return;
        }

        // igual recorremos, para ver si todas las deudas seleccionadas
        // tienen monto a pagar, y a su vez ver que ellas no superen
        // al monto del pago, al sumarse.
        BigDecimal tb = BigDecimal.ZERO;
        // tp collects, over the selected rows, what distributePayment allocated to each debt.
        BigDecimal tp = BigDecimal.ZERO;
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            BigDecimal lT = debtData.getBigDecimal(row, 6);
            BigDecimal toPay = debtPaidFor(row);
            // A selected row with no allocation means the money ran out before that row, or the
            // debt was zero. Example: a payment of 1000 over selected debts of 800, 500 and 300
            // allocates 800 and 200, leaves the third row at zero and triggers this message.
            if (toPay.compareTo(BigDecimal.ZERO) == 0) {
                UtilI.showMessage(this, "Ha seleccionado deudas en exceso, "
                        + "fíjese bien primero.");
                return;
            }
            tb = tb.add(lT);
            tp = tp.add(toPay);
        }
        // This can only happen through manual amounts, which distributePayment takes whole. A
        // payment of 1000 with a manual 1200 on the first row gives tp 1200, so the save is
        // refused.
        if (tp.compareTo(payment.amount) > 0) {
            UtilI.showMessage(this, "Montos a pagar seleccionados SUPERAN monto "
                    + "del pago, fíjese bien primero.");
            return;
        }
        // All selected debts are fully covered and money is left over. After confirmation, the
        // difference goes to the debt key returned by getSurplusDebtKey. Example: a payment of
        // 5000 over 3000 of selected debts adds an allocation of 2000.
        if (payment.amount.compareTo(tp) > 0) {
            if (!UtilI.confirm(this, "Está intentando pagar MÁS (monto del pago "
                    + "es $" + Util.getCifraConPuntos(payment.amount)
                    + ") que el total a cubrir (monto seleccionado es $" + Util.getCifraConPuntos(tp) + ").\n"
                    + "FÍJESE BIEN.\n"
                    + "Desea guardar el pago así nomás de todas maneras?")) {
                return;
            }
            PaymentAllocation toPay = new PaymentAllocation();
            toPay.amount = payment.amount.subtract(tp);
            try {
                toPay.debtKey = facturacion.app.AppContext.CatalogService.getSurplusDebtKey(facturacion.app.AppContext.Session, supplier.id);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            payment.allocations.add(toPay);
        }
        // For payment types that need a single account, any account entries already present are
        // replaced by one entry on payment.account for the whole amount, with kind 1.
        if (payment.needsSingleAccount()) {
            payment.accountPayments.clear();
            AccountPayment cp = new AccountPayment();
            cp.accountId = payment.account.accountId;
            cp.amount = payment.amount;
            cp.kind = 1;
            payment.accountPayments.add(cp);
        }
        // The sum of the account entries may not exceed the payment. This check also covers
        // entries added by hand through addAccount.
        BigDecimal saccounts = payment.getAccountsTotal();
        if (saccounts.compareTo(payment.amount) > 0) {
            UtilI.showMessage(this, "El monto sacado de cuentas es MAYOR al monto "
                    + "del pago.");
            return;
        }
        // A positive sum that falls short of the payment needs confirmation, unless the type
        // allows partial amounts. Because of short-circuit evaluation, the confirm dialog opens
        // only when all earlier conditions hold.
        if (saccounts.compareTo(BigDecimal.ZERO) > 0
                && saccounts.compareTo(payment.amount) < 0 // si hay cuentas y monto del pago no coincide con cuentas..
                && !payment.allowsPartial()
                && !UtilI.confirm(this, "El monto sacado de cuentas es MENOR al monto "
                        + "del pago.\n"
                        + "Desea aún así guardar?")) {
            return;
        }
        // The comment is copied from the field only now, so it is never stored while a save is
        // still being checked.
        payment.comment = remarkField.getText();
        try {
            // If savePayment throws, payment keeps its id and the dialog stays as it was. The
            // surplus allocation added above is cleared again by distributePayment on the next
            // attempt.
            payment.id = facturacion.app.AppContext.CatalogService.savePayment(facturacion.app.AppContext.Session, payment);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // The reference is kept before loadDebts swaps `payment`, so the print button prints this
        // saved object.
        savedPayment = payment;
        statusLabel.setText("Guardado con ID "
                + Util.getCifraConPuntos((long) payment.id));
        savedOnce = true;
        // Reloads the debts, which now reflect the saved payment, and starts a fresh Payment with
        // the same date. updateControls then shows the status label and, with printing on, the
        // print button.
        loadDebts();
        updateControls();
    }

    /**
     * Reads the amount from AmountInputDialog; null means cancelled. When the settings define a
     * cash account, an entry for the whole amount is appended to the existing account entries.
     */
    private void chooseCash(ActionEvent evt) {
        AmountInputDialog ad = new AmountInputDialog(this);
        if (ad.getMonto() == null) {
            return;
        }
        payment.setCash(ad.getMonto());
        if (settings.cashAccount != null) {
            AccountPayment cp = new AccountPayment();
            cp.accountId = settings.cashAccount.id;
            cp.amount = payment.amount;
            payment.accountPayments.add(cp);
        }
        
        updatePaymentType();
        fillAccountTable();
        autoSelectDebts();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * Rebuilds payment.allocations over the selected rows in table order. A manual toPay is taken
     * as is, and allocation stops once the remaining money reaches zero or below. Otherwise a debt
     * that covers what is left takes the rest and allocation stops, and a smaller non-zero debt is
     * taken whole. Example: a payment of 1000 over debts of 400, 0 and 900 gives 400, skips the
     * zero and gives 600.
     */
    private void distributePayment() {
        payment.allocations.clear();
        // A zero amount leaves the allocations empty, so debtPaidFor returns 0 for every row.
        if (payment.amount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        BigDecimal acc = payment.amount;
        int rows[] = UtilI.getSelectedRows(selectedList);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            BigDecimal lT = debtData.getBigDecimal(row, 6);
            // A non-zero toPay is treated as a manual amount. Setting it back to zero through
            // assignAmount returns the row to automatic allocation.
            if (((DebtItem) debts.get(row)).toPay.compareTo(BigDecimal.ZERO) != 0) { // monto asignado a mano por el usuario.
                PaymentAllocation toPay = new PaymentAllocation();
                toPay.amount = (((DebtItem) debts.get(row)).toPay);
                toPay.debtKey = ((DebtItem) debts.get(row)).key;
                payment.allocations.add(toPay);
                acc = acc.subtract(toPay.amount);
                if (acc.compareTo(BigDecimal.ZERO) <= 0) { // se acabo el monto.
                    return;
                }
            } else if (lT.compareTo(acc) >= 0) {
                // si la deuda cubre lo que resta del pago..
                PaymentAllocation toPay = new PaymentAllocation();
                toPay.amount = acc;
                toPay.debtKey = ((DebtItem) debts.get(row)).key;
                payment.allocations.add(toPay);
                return; // no hay que mirar a los demás.
            } else if (lT.compareTo(BigDecimal.ZERO) != 0) { // ignorar deudas en cero.
                PaymentAllocation toPay = new PaymentAllocation();
                toPay.amount = lT;
                toPay.debtKey = ((DebtItem) debts.get(row)).key;
                payment.allocations.add(toPay);
                acc = acc.subtract(lT);
            }
        }
    }

    /**
     * Sums every allocation whose debtKey matches the row's key. Returns zero when the row has
     * none, which save uses to detect selected rows left unpaid.
     */
    private BigDecimal debtPaidFor(int row) {
        DebtItem liq = (DebtItem) debts.get(row);
        BigDecimal toPay = BigDecimal.ZERO;
        for (int i = 0; i < payment.allocations.size(); i++) {
            PaymentAllocation pa = (PaymentAllocation) payment.allocations.get(i);
            if (pa.debtKey == liq.key) {
                toPay = toPay.add(pa.amount);
            }
        }
        return toPay;
    }

    /**
     * Redistributes the payment and rewrites column 7 for every row. Manual amounts show as "-> x"
     * on selected rows and "(-> x)" on unselected ones, which distributePayment ignores. Selected
     * automatic rows show what they were allocated, and all others show 0. `refreshing` is true
     * throughout.
     */
    final void refreshToPay() {
        refreshing = true;
        aditionalAmountField.setText(Util.getCifraConPuntos(payment.amount));
        distributePayment();
        for (int i = 0; i < debts.size(); i++) {
            DebtItem debt = (DebtItem) debts.get(i);
            if (debt.toPay.compareTo(BigDecimal.ZERO) != 0) { // asignado por el usuario.
                if (selectedList.isRowSelected(i)) { // para identificar la seleccionada.
                    debtData.set(i, 7, "-> " + Util.getCifraConPuntos(debt.toPay));
                } else {
                    debtData.set(i, 7, "(-> " + Util.getCifraConPuntos(debt.toPay) + ")");
                }
            } else if (selectedList.isRowSelected(i)) { // automatico; se recorre y se saca hasta acabar asignado..
                debtData.set(i, 7, debtPaidFor(i));
            } else {
                debtData.set(i, 7, 0);
            }
        }
        UtilI.refreshTable(selectedList, debtData);
        refreshing = false;
    }

    /**
     * A cancelled selector returns null and leaves the current supplier and debts in place.
     */
    private void chooseSupplier(ActionEvent evt) {
        SupplierSelectDialog csd = new SupplierSelectDialog(this, true);
        if (csd.getSelected() == null) {
            return;
        }
        supplier = (Supplier2) csd.getSelected();
        cField.setText(supplier.name);
        loadDebts();
        mode = 2;
        updateControls();
    }

    /**
     * Fetches the debts with the two filter flags. On failure, the error is shown and the previous
     * debts and payment are kept. On success, the comment is cleared, the table is rebuilt, and a
     * new Payment for this supplier takes over the previous date.
     */
    private void loadDebts() {
        try {
            debts = facturacion.app.AppContext.CatalogService.getSupplierDebts(
                    facturacion.app.AppContext.Session, supplier.id, normalRadioButton.isSelected(), secundaryRadioButton.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        remarkField.setText("");
        // fillDebtTable's refreshToPay still uses the previous payment. updatePaymentType below
        // runs refreshToPay again for the new one.
        fillDebtTable(); // mostrar-ver segun criterio usuario.
        Fecha dd = payment.date;
        payment = new Payment();
        payment.supplierId = supplier.id;
        // Falls back to a new Fecha when the previous payment had no date.
        if (dd == null) {
            dd = new Fecha();
        }
        payment.date = dd;
        dueDate.setText("" + payment.date);
        updatePaymentType();
        fillAccountTable();
        updateControls();
    }

    /**
     * Builds one row per debt: type name, number, dates, total, paid, remaining and the amount to
     * pay, which starts at 0 and is filled by refreshToPay. The remaining debt is total minus paid
     * clamped at zero, so a debt of 1000 with 1200 paid shows 0 and adds 0 to the total debt
     * field.
     */
    private void fillDebtTable() {
        BigDecimal acu = BigDecimal.ZERO;

        String[] headers = new String[]{"Tipo Doc.",
            "Número",
            "Fecha Emisión",
            "Fecha Vcto",
            "Monto",
            "Pagado",
            "Deuda",
            "A pagar",};
        debtData = new Informe(headers);
        for (int i = 0; i < debts.size(); i++) {
            DebtItem id = (DebtItem) debts.get(i);
            Vector<Object> vec = new Vector<Object>();
            BigDecimal toPay = id.paid;
            BigDecimal sub = id.total.subtract(toPay);
            if (sub.compareTo(BigDecimal.ZERO) < 0) {
                sub = BigDecimal.ZERO;
            }
            acu = acu.add(sub);

            vec.add(DocumentTypes.docTypeName(id.docType));
            // When the document number is 0, the document id is shown instead.
            if (id.docNumber != 0) {
                vec.add(id.docNumber);
            } else {
                vec.add(id.docId);
            }
            vec.add(id.issueDate);
            vec.add(id.dueDate);
            vec.add(id.total);
            vec.add(toPay);
            vec.add(sub);
            vec.add(0);
            debtData.agregarFila(vec);
        }
        hiddenAmountField.setText(Util.getCifraConPuntos(acu));
        debtData.formatearCifras(new int[]{1, 4, 5, 6, 7});
        // The two date columns are typed as text.
        debtData.setTipoCol(2, Informe.COL_TEXTO);
        debtData.setTipoCol(3, Informe.COL_TEXTO);
        int[] w = new int[]{12, 12, 12, 12, 13, 13, 13, 13};
        UtilI.fillTable(selectedList, w, debtData);
        // Column 7 gets its values only here. Callers that reorder rows therefore get fresh
        // amounts too.
        refreshToPay();
    }

    /**
     * ChequeAccountDialog returns null on cancel. The cheque detail becomes payment.account, which
     * updatePaymentType reads for the bank lookup.
     */
    private void chooseCheque(ActionEvent evt) {
        PaymentDetail cue = new ChequeAccountDialog(
                this, true).getResult();
        if (cue == null) {
            return;
        }
        payment.setCheque(cue);
        
        updatePaymentType();
        autoSelectDebts();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * First resets all type buttons to black and marks the current type in red: EF cash, CH
     * cheque, VV vale vista, DEF deposit, DE discount, TC credit card, TD debit card, TR transfer,
     * OT other. It then fills the detail table for CH, VV, TR, TD and DE, hides it for other
     * types, and ends with refreshToPay.
     */
    private void updatePaymentType() {
        cashButton.setForeground(new Color(0, 0, 0));
        chequeButton.setForeground(new Color(0, 0, 0));
        valeVistaButton.setForeground(new Color(0, 0, 0));
        depositButton.setForeground(new Color(0, 0, 0));
        discountAltButton.setForeground(new Color(0, 0, 0));
        creditCardButton.setForeground(new Color(0, 0, 0));
        debitCardButton.setForeground(new Color(0, 0, 0));
        transferButton.setForeground(new Color(0, 0, 0));

        otherButton.setForeground(new Color(0, 0, 0));

        if (payment.typeCode.equals("EF")) {
            cashButton.setForeground(new Color(255, 40, 40));
        } else if (payment.typeCode.equals("CH")) {
            chequeButton.setForeground(new Color(255, 40, 40));
        } else if (payment.typeCode.equals("VV")) {
            valeVistaButton.setForeground(new Color(255, 40, 40));
        } else if (payment.typeCode.equals("DEF")) {
            depositButton.setForeground(new Color(255, 40, 40));
        } else if (payment.typeCode.equals("DE")) {
            discountAltButton.setForeground(new Color(255, 40, 40));
        } else if (payment.typeCode.equals("TC")) {
            creditCardButton.setForeground(new Color(255, 40, 40));
        } else if (payment.typeCode.equals("TD")) {
            debitCardButton.setForeground(new Color(255, 40, 40));
        } else if (payment.typeCode.equals("TR")) {
            transferButton.setForeground(new Color(255, 40, 40));
        } else if (payment.typeCode.equals("OT")) {
            otherButton.setForeground(new Color(255, 40, 40));
        }
        // A new Informe on each call, so no rows from a previous type remain.
        Informe data = new Informe();
        hiddenAmountScroll.setVisible(true);

        // The cheque row shows the cheque number, the account number and bank name looked up from
        // payment.account.accountId, and the date. A failed lookup shows the error and returns
        // before both the table fill and refreshToPay.
        if (payment.typeCode.equals("CH")) {
            UtilI.setBorderTitle(hiddenAmountPanel, "Datos del Cheque");
            Vector<Object> v = new Vector<Object>();
            BankAccount ba;
            String ban;
            try {
                ba = facturacion.app.AppContext.DataAccess.getBankAccount(facturacion.app.AppContext.Session, payment.account.accountId);
                ban = facturacion.app.AppContext.DataAccess.getBankName(
                        facturacion.app.AppContext.Session, ba.bankId);
            } catch (Exception e1) {
                UtilI.showError(this, e1);
                return;
            }

            v.add(payment.account.number);
            v.add(ba.number);
            v.add(ban);
            v.add(payment.account.date);
            data.agregarFila(v);
            data.setTitulosColumnas(new String[]{
                        "N°Cheque",
                        "N°Cuenta",
                        "Banco",
                        "Fecha",
                    });
            int[] w = new int[]{20, 20, 40, 20};
            UtilI.fillTable(hiddenAmountTable, w, data);
        } else if (payment.typeCode.equals("VV")) {
            UtilI.setBorderTitle(hiddenAmountPanel, "Datos del Vale Vista");
            Vector<Object> v = new Vector<Object>();
            BankAccount ba;
            String ban;
            try {
                ba = facturacion.app.AppContext.DataAccess.getBankAccount(facturacion.app.AppContext.Session, payment.account.accountId);
                ban = facturacion.app.AppContext.DataAccess.getBankName(
                        facturacion.app.AppContext.Session, ba.bankId);
            } catch (Exception e1) {
                UtilI.showError(this, e1);
                return;
            }

            v.add(payment.account.number);
            v.add(ba.number);
            v.add(ban);
            data.agregarFila(v);
            data.setTitulosColumnas(new String[]{
                        "N°Cheque",
                        "N°Cuenta",
                        "Banco",});
            int[] w = new int[]{20, 20, 60};
            UtilI.fillTable(hiddenAmountTable, w, data);
        } else if (payment.typeCode.equals("TR")) {
            UtilI.setBorderTitle(hiddenAmountPanel, "Datos de Transferencia");
            Vector<Object> v = new Vector<Object>();
            BankAccount ba;
            String ban;
            try {
                ba = facturacion.app.AppContext.DataAccess.getBankAccount(facturacion.app.AppContext.Session, payment.account.accountId);
                ban = facturacion.app.AppContext.DataAccess.getBankName(
                        facturacion.app.AppContext.Session, ba.bankId);
            } catch (Exception e1) {
                UtilI.showError(this, e1);
                return;
            }

            v.add(payment.account.number);
            v.add(ba.number);
            v.add(ban);
            data.agregarFila(v);
            data.setTitulosColumnas(new String[]{
                        "Número",
                        "N°Cuenta Origen",
                        "Banco",});
            int[] w = new int[]{20, 30, 50};
            UtilI.fillTable(hiddenAmountTable, w, data);
        } else if (payment.typeCode.equals("TD")) {
            UtilI.setBorderTitle(hiddenAmountPanel, "Datos de Tarjeta Débito");
            Vector<Object> v = new Vector<Object>();
            BankAccount ba;
            String ban;
            try {
                ba = facturacion.app.AppContext.DataAccess.getBankAccount(facturacion.app.AppContext.Session, payment.account.accountId);
                ban = facturacion.app.AppContext.DataAccess.getBankName(
                        facturacion.app.AppContext.Session, ba.bankId);
            } catch (Exception e1) {
                UtilI.showError(this, e1);
                return;
            }

            v.add(payment.account.number);
            v.add(ba.number);
            v.add(ban);
            data.agregarFila(v);
            data.setTitulosColumnas(new String[]{
                        "N°Oper.",
                        "N°Cuenta Origen",
                        "Banco",});
            int[] w = new int[]{20, 30, 50};
            UtilI.fillTable(hiddenAmountTable, w, data);
        } else if (payment.typeCode.equals("DE")) {
            Vector<Object> v = new Vector<Object>();
            // A creditNoteId of 0 means a plain discount with no credit note, shown as the single
            // cell "No hay".
            if (payment.creditNoteId != 0) {
                CreditNote nc;
                UtilI.setBorderTitle(hiddenAmountPanel, "Datos de la Nota de Crédito");
                try {
                    // A failed credit note fetch returns before refreshToPay, like the bank
                    // lookups.
                    nc = facturacion.app.AppContext.DataAccess.getCreditNote(facturacion.app.AppContext.Session, payment.creditNoteId);
                } catch (Exception e1) {
                    UtilI.showError(this, e1);
                    return;
                }

                v.add(DocumentTypes.docTypeName(nc.docType));
                v.add(nc.issueDate);
                v.add(nc.number);
                v.add(nc.amount);
                data.agregarFila(v);
                data.setTitulosColumnas(new String[]{"Tipo Doc.",
                            "Fecha Emisión",
                            "Número N.Crédito",
                            "Monto N.Crédito",});
                data.formatearCifras(new int[]{2, 3}); // decimales.
                int[] w = new int[]{30, 24, 23, 23};
                UtilI.fillTable(hiddenAmountTable, w, data);
            } else {
                UtilI.setBorderTitle(hiddenAmountPanel, "Datos del Descuento");
                v.add("No hay");
                data.agregarFila(v);
                data.setTitulosColumnas(new String[]{"Nota de Crédito",});
                int[] w = new int[]{100};
                UtilI.fillTable(hiddenAmountTable, w, data);
            }
        } else {
            hiddenAmountScroll.setVisible(false);
        }
        refreshToPay();
    }

    /**
     * Non-modal history of this supplier's payments. It needs a loaded supplier, which mode 2
     * ensures.
     */
    private void viewHistory(ActionEvent evt) {
        new PaymentListDialog2(this, false, supplier.id);
    }

    private void closeWindow(WindowEvent evt) {
        this.setVisible(false);
        dispose();
    }

    /**
     * With debts loaded and a row selected, key code 127 removes the matching entry from
     * payment.accountPayments. This relies on fillAccountTable writing one row per entry in list
     * order.
     */
    private void accountListKeyPressed(KeyEvent evt) {
        if (debts.size() == 0) {
            return;
        }
        if (evt.getKeyCode() != 127) {
            return;
        }
        int row = accountList.getSelectedRow();
        if (row == -1) {
            return;
        }
        payment.accountPayments.remove(row);
        fillAccountTable();
        updateControls();
    }

    /**
     * The account types offered depend on the payment: bank and caja allowed gives ALL_TYPES, bank
     * only TRANSFER_TYPES, caja only DEPOSIT_TYPES. With neither, nothing opens. The amount prompt
     * suggests the whole payment and uses the chosen account's decimals.
     */
    private void addAccount(ActionEvent evt) {
        AccountSelectDialog dialog;
        if (payment.allowsBank()) {
            if (payment.allowsCaja()) {
                dialog = new AccountSelectDialog(this, true, BankAccount.ALL_TYPES);
            } else {
                dialog = new AccountSelectDialog(this, true, BankAccount.TRANSFER_TYPES);
            }
        } else if (payment.allowsCaja()) {
            dialog = new AccountSelectDialog(this, true, BankAccount.DEPOSIT_TYPES);
        } else {
            return;
        }
        if (dialog.getResult() == null) {
            return;
        }
        BankAccount bankAccount = (BankAccount) dialog.getResult();

        BigDecimal suggestion = payment.amount;
        BigDecimal maxAmount = UtilI.askDecimal(this, "Monto?", suggestion, 0L, false, bankAccount.decimals);
        // A null answer means the prompt was cancelled, and no entry is added.
        if (maxAmount == null) {
            return;
        }
        // Taking exactly the whole payment from this account clears the allocations, which are
        // then shared out again over the selected debts.
        if (maxAmount.compareTo(payment.amount) == 0) {
            payment.clearAllocations();
            refreshToPay();
        }
        // The entry is appended, so several accounts can share the payment. save later checks
        // their sum against the amount.
        AccountPayment cppc = new AccountPayment();
        cppc.accountId = bankAccount.id;
        cppc.amount = maxAmount;
        payment.accountPayments.add(cppc);
        fillAccountTable();
        updateControls();
    }

    /**
     * TransferDialog2 returns null on cancel. Its detail is stored with setTransfer.
     */
    private void chooseTransfer(ActionEvent evt) {
        PaymentDetail detail = new TransferDialog2(this, true).getResult();
        if (detail == null) {
            return;
        }
        payment.setTransfer(detail);
        
        updatePaymentType();
        autoSelectDebts();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * Same flow as chooseCash but stored with setDeposit. When the settings have a cash account,
     * an entry for the whole amount is appended.
     */
    private void chooseDeposit(ActionEvent evt) {
        AmountInputDialog ad = new AmountInputDialog(this);
        if (ad.getMonto() == null) {
            return;
        }
        payment.setDeposit(ad.getMonto());
        if (settings.cashAccount != null) {
            AccountPayment cp = new AccountPayment();
            cp.accountId = settings.cashAccount.id;
            cp.amount = payment.amount;
            payment.accountPayments.add(cp);
        }
        updatePaymentType();
        fillAccountTable();
        autoSelectDebts();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * Takes only an amount from AmountDialog and uses the BigDecimal form of setCard. No debts are
     * auto-selected here, so the user has to select them.
     */
    private void chooseCreditCard(ActionEvent evt) {
        AmountDialog dialog = new AmountDialog(this, true);
        if (dialog.getAmount() == null) {
            return;
        }
        BigDecimal detail = dialog.getAmount();
        payment.setCard(detail);
        updatePaymentType();
        updateControls();
        remarkField.requestFocus();
    }

    private void chooseDebitCard(ActionEvent evt) {
        // DebitSourceDialog returns the debit card detail, stored with the PaymentDetail form of
        // setCard.
        PaymentDetail detail = new DebitSourceDialog(this).getResult();
        if (detail == null) {
            return;
        }
        payment.setCard(detail);
        
        updatePaymentType();
        autoSelectDebts();
        updateControls();
        remarkField.requestFocus();
    }

    /**
     * On a double click over a selected row, opens that debt's document through InvoiceHelper with
     * its docId, docType and the payment's supplier id.
     */
    private void openDebt(MouseEvent evt) {
        int row;
        if (evt.getClickCount() != 2
                || // solo si fuera doble click.
                (row = selectedList.getSelectedRow()) == -1) {
            return;
        }
        InvoiceHelper.openSecondaryDialogWithIndex(this, false, ((DebtItem) debts.get(row)).docId,
                ((DebtItem) debts.get(row)).docType, payment.supplierId);
    }

    /**
     * Runs only when this button is now selected and a supplier name is shown. Reloading replaces
     * the payment being composed.
     */
    private void onNormalSelected(ActionEvent evt) {
        if (!normalRadioButton.isSelected()
                || cField.getText().length() == 0) {
            return;
        }
        loadDebts();
        mode = 2;
        updateControls();
    }

    /**
     * Same guard as onNormalSelected. Called from item events, so deselection events are ignored.
     */
    private void onOrdersSelected(ItemEvent evt) {
        if (!secundaryRadioButton.isSelected()
                || cField.getText().length() == 0) {
            return;
        }
        loadDebts();
        mode = 2;
        updateControls();
    }

    private void onAllSelected(ItemEvent evt) {
        if (!pureOrderRadioButton.isSelected()
                || cField.getText().length() == 0) {
            return;
        }
        loadDebts();
        mode = 2;
        updateControls();
    }

    /**
     * Prints savedPayment, the object kept by the last save. The print button is shown only after
     * a save, so savedPayment is set by then.
     */
    private void printPayment(ActionEvent evt) {
        PaymentPrinter ppp = new PaymentPrinter(this, null);
        try {
            ppp.setPayment(savedPayment);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        ppp.printPayment();
    }

    /**
     * Shows the popup at the click position inside the button that received the click.
     */
    private void showAmountMenu(MouseEvent evt) {
        jAditionalAmountMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Acts on the first selected row; the menu item is enabled only with a selection. An existing
     * manual amount is offered as the default. An amount above the row's remaining debt is
     * refused: with 800 remaining, 900 shows the message. Entering 0 returns the row to automatic
     * allocation.
     */
    private void assignAmount(ActionEvent evt) {
        int sel = selectedList.getSelectedRow();
        DebtItem dt = (DebtItem) debts.get(sel);
        BigDecimal oldAmount = dt.toPay.compareTo(BigDecimal.ZERO) != 0
                ? dt.toPay
                : null;
        BigDecimal am = UtilI.askDecimal(this, "Monto a Rebajar?", oldAmount, 0L,
                oldAmount != null, 6);
        if (am == null) {
            return;
        }
        if (am.compareTo(dt.remaining()) > 0) {
            UtilI.showMessage(this, "Ha indicado un monto SUPERIOR ($" + Util.getCifraConPuntos(am) + ") al saldo de la deuda seleccionada "
                    + "($" + Util.getCifraConPuntos(dt.remaining()) + ")");
            return;
        }

        // The amount is stored on the DebtItem itself, so it survives reordering. It is lost when
        // loadDebts fetches new items.
        dt.toPay = am;
        refreshToPay();
        updateSelectedTotal();
        updateControls();
    }

    /**
     * Builds one row per account entry. Kind 1 shows "CAJA" and kind 2 "CAJA CHICA", both without
     * a number; other kinds show the bank name and account number. The bank name is looked up only
     * for a non-zero bankId. A failed lookup shows the error and leaves the table unfilled.
     */
    private void fillAccountTable() {
        String[] headers = new String[]{"Banco cuenta",
            "Número cuenta",
            "Monto"};
        Informe data = new Informe(headers);
        data.formatearCifras(new int[]{2});
        for (int i = 0; i < payment.accountPayments.size(); i++) {
            AccountPayment cp = (AccountPayment) payment.accountPayments.get(i);
            String ban = "";
            BankAccount account;
            try {
                account = facturacion.app.AppContext.DataAccess.getBankAccount(facturacion.app.AppContext.Session, cp.accountId);
                if (account.bankId != 0) {
                    ban = facturacion.app.AppContext.DataAccess.getBankName(
                            facturacion.app.AppContext.Session, account.bankId);
                }
            } catch (Exception e1) {
                UtilI.showError(this, e1);
                return;
            }
            Vector<Object> v = new Vector<Object>();
            if (account.kind == 1) {
                v.add("CAJA");
                v.add("n/a");
            } else if (account.kind == 2) {
                v.add("CAJA CHICA");
                v.add("n/a");
            } else {
                v.add(ban);
                v.add(account.number);
            }
            v.add(cp.amount);
            data.agregarFila(v);
        }
        int[] w = new int[]{35, 35, 30};
        UtilI.fillTable(accountList, w, data);
    }

    // sin seleccion, selecciona desde la primera deuda hasta cubrir el monto del pago.
    private void autoSelectDebts() {
        // An existing selection is always kept, so choosing a second payment type never overrides
        // the user's choice.
        if (selectedList.getSelectedRow() != -1) {
            return;
        }

        // Accumulates column 6 from the top and selects rows 0 to i as soon as the sum reaches the
        // amount, or at the last row if it never does. With debts of 300, 500 and 400 and a
        // payment of 700, rows 0 and 1 are selected. With no rows, nothing is selected.
        BigDecimal acc = BigDecimal.ZERO;
        for (int i = 0; i < debtData.size(); i++) {
            acc = acc.add(debtData.getBigDecimal(i, 6));
            if (acc.compareTo(payment.amount) >= 0
                    || i == debtData.size() - 1) { // aseptico, por desborde (permitido).
                selectedList.setRowSelectionInterval(0, i);
                break;
            }
        }
    }
    /**
     * Component fields created in initComponents. Handlers and dispatchers compare event sources
     * against them by identity.
     */
    private ButtonGroup buttonGroup2;
    private JMenuItem assignAmountMenuItem;
    private JPanel jPanel7_par;
    private JTextField cField;
    private JScrollPane selectedListScroll;
    private JTable selectedList;
    private JButton viewHistoryButton;
    private JLabel label14;
    private JLabel selectSupplierLabel;
    private JButton viewDataButton;
    private JLabel label11;
    private JTextField dueDate;
    private JButton chooseDateButton;
    private JTextField hiddenAmountField;
    private JPanel hiddenAmountPanel;
    private JScrollPane hiddenAmountScroll;
    private JTable hiddenAmountTable;
    private JLabel jLabel1;
    private JLabel label3;
    private JTextField remarkField;
    private JTextField displayAmountField;
    private JPanel jPanel9;
    private JButton cashButton;
    private JButton chequeButton;
    private JButton valeVistaButton;
    private JButton creditCardButton;
    private JButton debitCardButton;
    private JButton transferButton;
    private JButton depositButton;
    private JButton discountAltButton;
    private JButton otherButton;
    private JPanel jPanel10;
    private JButton moveTopButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JTextField aditionalAmountField;
    private JLabel label13;
    private JLabel label6_3;
    private JLabel label12;
    private JLabel label4;
    private JLabel label10;
    private JLabel label5;
    private JPanel accountListPanel;
    private JScrollPane accountListScroll;
    private JTable accountList;
    private JLabel label14_2;
    private JButton chooseCliButton;
    private JButton chooseSupplierButton;
    private JLabel statusLabel;
    private JPanel jPanel2;
    private JButton saveButton;
    private JButton printButton;
    private JPanel jPanel3;
    private JLabel label15;
    private JRadioButton normalRadioButton;
    private JRadioButton secundaryRadioButton;
    private JRadioButton pureOrderRadioButton;
    private JLabel jLabel12;
    private JButton jViewPopupMenuButton;
    private JPopupMenu jAditionalAmountMenu;
}

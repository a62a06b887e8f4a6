/*
 * Swing dialog for looking up, entering, modifying, deleting and printing expenses, each with its
 * payment and its branch allocations. Every constructor runs initialize, which loads the
 * configuration, optionally loads an expense by id and may then switch to a blank or prefilled new
 * expense. All later state changes go through the mode field (VIEW, BROWSE, NEW, MODIFY) and
 * updateButtonStates, which enables or hides controls based on that mode, the shown expense and
 * permission codes. The expense and payment fields hold the record on screen: chooser dialogs
 * write selected ids into them, loadExpense fills them from data access, and saveExpense validates
 * the form, rebuilds the payment's account entries and inserts or updates both records. A
 * standalone dialog disposes itself as soon as its mode leaves NEW, so it closes after a single
 * save or cancel.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.CardLayout;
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountPayment;
import facturacion.ent.BranchAllocation;
import facturacion.ent.Config;
import facturacion.ent.Employee;
import facturacion.ent.Expense;
import facturacion.ent.Payment;
import facturacion.ent.PaymentDetail;
import reutil.Sucursal;
import reutil.Validador;
import reutil.UtilI;

/**
 * Dialogo para buscar, ingresar y modificar gastos.
 */
public class ExpenseDialog extends javax.swing.JDialog
        implements ActionListener, ItemListener,
        MouseListener, WindowListener {

    /**
     * Opens on an empty new expense, not standalone; this constructor performs no permission check
     * of its own.
     */
    public ExpenseDialog(JFrame parent, boolean modal) {
        super(parent, modal);

        // initialize returns false only when the configuration cannot be loaded; the dialog is
        // then disposed before it is ever shown.
        if (!initialize(-1, false)) {
            dispose();
            return;
        }

        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Opens the expense with the given id, or a new one for -1. With standalone true it switches
     * at once to a new expense that starts from the loaded one's authorizer, date, cost center and
     * expense type.
     */
    public ExpenseDialog(JDialog parent, boolean modal, int id, boolean standalone) {
        super(parent, modal);

        // Tiene permisos?
        if (!reutil.Permiso.ok(2000) && !reutil.Permiso.ok(2001)) {
            // Opening requires permission 2000 or 2001; without either, the dialog shows a message
            // and disposes itself before initialize runs, so nothing is loaded.
            UtilI.showMessage(this, "No tiene permiso para ver gastos");
            dispose();
            return;
        }

        if (!initialize(id, standalone)) {
            dispose();
            return;
        }

        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Opens a new expense bound to the given settlement, standalone and with closeAfterSave set,
     * so a successful save closes the dialog. The settlement id and name are applied after
     * initialize because newExpense, called inside it, replaces the expense object.
     */
    public ExpenseDialog(JDialog parent, boolean modal,
            facturacion.ent.Rendicion rend, int tipo) {
        super(parent, modal);
        closeAfterSave = true;

        if (!initialize(-1, true)) {
            dispose();
            return;
        }

        expense.settlementId = rend.id;
        settlementField.setText(rend.name);

        // Any tipo other than receipt or voucher selects Otro. Selecting a radio fires
        // itemStateChanged, which moves focus to the document number field.
        if (tipo == facturacion.ent.DocumentTypes.TYPE_RECEIPT) {
            receiptRadio.setSelected(true);
        } else if (tipo == facturacion.ent.DocumentTypes.TYPE_VOUCHER) {
            voucherTypeRadio.setSelected(true);
        } else {
            otherTypeRadio.setSelected(true);
        }

        // By now settlementId holds rend.id, so when that id is not 0 this refresh hides the
        // payment type, payment buttons and detail panel.
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Builds the components, loads the configuration and sets the starting mode; the only false
     * return is a failed configuration load.
     */
    private boolean initialize(int id, boolean standalone) {
        initComponents();
        // The OTRO payment button is shown only to users holding permission 1226.
        otherButton.setVisible(reutil.Permiso.ok(1226));

        try {
            // The config must come first: later steps read printEnabled, the default cost center,
            // expense type, authorizer and cash box, and the required-field flags used by
            // saveExpense.
            config = AppContext.DataAccess.loadConfig(
                    AppContext.Session);
            // Publishes the configured document type id in a static field on DocumentTypes, where
            // it is visible beyond this dialog.
            facturacion.ent.DocumentTypes.currentDocumentTypeId = config.documentTypeId;
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        // With printing disabled both print actions are hidden; updateButtonStates only toggles
        // their enabled state later, so they stay hidden.
        if (!config.printEnabled) {
            previewButton.setVisible(false);
            printButton.setVisible(false);
        }

        // Must be stored before newExpense runs, because the updateButtonStates call inside it
        // reads this flag.
        this.standalone = standalone;

        if (!AppContext.settlementEnabled) {
            settlementLabel.setVisible(false);
            settlementField.setVisible(false);
        }

        // Cargar gasto?
        if (!loadExpense(id) && expense == null) {
            // Nothing was loaded, so the dialog opens on a new expense instead.
            id = -1;
        }

        // Mode becomes BROWSE for any given id that left an expense loaded, even if a later lookup
        // in loadExpense failed. Only a failed config load makes initialize return false.
        if (id != -1) {
            mode = MODE_BROWSE;
        }

        // A standalone dialog always ends on a new expense. When an id loaded, newExpense runs in
        // BROWSE mode and carries over the loaded expense's authorizer, date, cost center and
        // expense type.
        if (standalone || id == -1) {
            newExpense((ActionEvent) null);
        }

        updateButtonStates();
        return true;
    }

    /**
     * Habilita/deshabilita botones, segun objeto cargado y permiso.
     */
    private void updateButtonStates() {

        // A standalone dialog exists to enter one expense. As soon as the mode is anything but
        // NEW, for example BROWSE after a save or VIEW after a cancel, it hides and disposes
        // itself and no control is updated.
        if (standalone && mode != MODE_NEW) {
            setVisible(false);
            dispose();
            return;
        }

        // Searching and starting a new expense are allowed only while no edit is in progress, that
        // is, in BROWSE or VIEW.
        searchButton.setEnabled((mode == MODE_BROWSE) || (mode == MODE_VIEW));
        addButton.setEnabled((mode == MODE_BROWSE) || (mode == MODE_VIEW));

        // Save and cancel belong to an edit (NEW or MODIFY). Modify, delete, preview and print
        // need a stored expense on screen, which is what BROWSE means here.
        cancelButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        modifyButton.setEnabled(mode == MODE_BROWSE);
        saveButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        deleteButton.setEnabled(mode == MODE_BROWSE);

        previewButton.setEnabled(mode == MODE_BROWSE);
        printButton.setEnabled(mode == MODE_BROWSE);

        // The popup's re-register item works only on a stored expense in BROWSE mode.
        resetMenuItem.setEnabled(mode == MODE_BROWSE);

        // Datos
        branchButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        // The >1 checkbox is shown only while editing. Its state decides whether the branch button
        // picks one branch or opens the per-branch amount dialog.
        multiBranchCheck.setVisible(mode == MODE_NEW || mode == MODE_MODIFY);

        receiptRadio.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        voucherTypeRadio.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        otherTypeRadio.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        // The amount can be typed only for a new expense. In MODIFY it stays read-only, as do the
        // payment buttons below, so a modification cannot change the amount or the payment.
        amountField.setEditable(mode == MODE_NEW);
        docNumberField.setEditable(mode == MODE_NEW || mode == MODE_MODIFY);
        providerField.setEditable(mode == MODE_NEW || mode == MODE_MODIFY);
        conceptButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        dateButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        accountButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        authorizerButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        costCenterButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);
        expenseTypeButton.setEnabled(mode == MODE_NEW || mode == MODE_MODIFY);

        // The clear button is enabled only while the authorizer differs from id 1, the office
        // default that clearAuthorizer restores.
        clearAuthorizerButton.setEnabled((mode == MODE_NEW || mode == MODE_MODIFY)
                && expense.authorizerId != 1);

        descriptionField.setEditable(mode == MODE_NEW || mode == MODE_MODIFY);

        // This setting is overridden a few lines below by the one that also requires settlementId
        // to be 0.
        cashCardPanel.setVisible(payment != null && payment.typeCode.equals("EF"));
        // The cash source radios, all payment-type buttons and the payment detail field are
        // editable only for a new expense.
        boxRadio.setEnabled(mode == MODE_NEW);
        smallBoxRadio.setEnabled(mode == MODE_NEW);

        chequeButton.setEnabled(mode == MODE_NEW);
        cashButton.setEnabled(mode == MODE_NEW);
        voucherButton.setEnabled(mode == MODE_NEW);
        transferButton.setEnabled(mode == MODE_NEW);
        creditCardButton.setEnabled(mode == MODE_NEW);
        debitCardButton.setEnabled(mode == MODE_NEW);
        otherButton.setEnabled(mode == MODE_NEW);

        paymentDetailField.setEditable(mode == MODE_NEW);

        /** Rendicion?
         * Si es un gasto de rendicion, no mostrara datos
         * del pago, y cuenta origen.
         */
        paymentTypeLabel.setVisible(expense.settlementId == 0);
        // For a settlement expense (settlementId not 0) the payment controls are hidden.
        // saveExpense checks the visibility of paymentTypeLabel to decide whether a payment is
        // required.
        paymentPanel.setVisible(expense.settlementId == 0);
        detailPanel.setVisible(expense.settlementId == 0);

        // The cash source panel shows only for a cash (EF) payment outside a settlement. payment
        // can be null after loading an expense without one, hence the null check.
        cashCardPanel.setVisible(payment != null
                && payment.typeCode.equals("EF")
                && expense.settlementId == 0);

        // Permission checks run last, so they can only disable what the mode enabled. Holders of
        // 2001 keep everything. Otherwise a user lacking both 2004 and 2005 loses modify, delete
        // and re-register, and one who also lacks 2006 loses add as well.
        if (!reutil.Permiso.ok(2001)) {

            if (!reutil.Permiso.ok(2004)
                    && !reutil.Permiso.ok(2005))
            {
                modifyButton.setEnabled(false);
                deleteButton.setEnabled(false);
                resetMenuItem.setEnabled(false);

                if (!reutil.Permiso.ok(2006)) {
                    addButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Carga el gasto de id indicado y lo muestra, junto con su pago.
     * <p> Si id es -1, deja un gasto vacio.
     */
    private boolean loadExpense(int id) {
        // Returns true when the form shows the requested state. For id -1 it replaces expense and
        // payment with fresh objects and blanks the fields. Otherwise the lookups below fill both
        // objects and the fields, and any failure shows a message and returns false.
        Expense g;
        String centrosc, conceptoc, tipog, cta, eln;

        // Crear gasto
        if (id == -1) {
            // A new Payment object rather than null: the payment-button handlers call its setters
            // without a null check, so they work on a new expense.
            expense = new Expense();
            payment = new facturacion.ent.Payment();

            branchField.setText("");
            multiBranchCheck.setSelected(false);
            // Selecting the receipt radio fires itemStateChanged, which moves focus to the
            // document number field.
            receiptRadio.setSelected(true);

            idField.setText("");
            docNumberField.setText("");
            conceptField.setText("");
            accountField.setText("");
            costCenterField.setText("");
            authorizerField.setText("");
            amountField.setText("");
            dateField.setText("");
            expenseTypeField.setText("");

            descriptionField.setText("");
            providerField.setText("");
            settlementField.setText("");
            paymentDetailField.setText("");

            // Returns early, because the display section below reads the values of a stored
            // expense.
            return true;

        } else {
            // Cargar gasto
            try {
                g = AppContext.DataAccess.findExpense(
                        AppContext.Session, id);

                // A missing id leaves expense and payment as they were and returns false, so
                // callers such as searchExpense keep their current mode.
                if (g == null) {
                    UtilI.showMessage(this, "NO EXISTE gasto de id " + id);
                    return false;
                }

                // expense is replaced before the name lookups below. If one of them throws, the
                // method returns false with the new expense already assigned but the form only
                // partly filled, which is why initialize checks expense for null.
                expense = g;
                // The payment is fetched by the expense id and may be null. In that case the cash
                // source panel is left untouched and refreshPaymentDetails hides the detail table.
                payment = AppContext.CatalogService.getPayment(
                        AppContext.Session, g.id);

                // More than one branch allocation marks the expense as multi-branch, so the branch
                // button then opens the per-branch amount dialog instead of a single-branch
                // picker.
                multiBranchCheck.setSelected(g.branchAllocations.size() > 1);
                // updateBranchText reports its own lookup errors and leaves the branch field
                // unchanged; its errors do not make this load fail.
                updateBranchText();
                centrosc = AppContext.DataAccess.getCostCenterName(
                        AppContext.Session, g.costCenterId);

                conceptoc = AppContext.DataAccess.getConceptName(
                        AppContext.Session, g.conceptId);

                tipog = AppContext.CatalogService.getExpenseTypeName(AppContext.Session,
                        g.expenseTypeId);

                cta = AppContext.DataAccess.getAccountName(AppContext.Session, g.accountId);
                eln = AppContext.DataAccess.getEmployeeName(AppContext.Session,
                        g.authorizerId);

                authorizerField.setText(eln);
                accountField.setText(cta);
                costCenterField.setText(centrosc);
                conceptField.setText(conceptoc);
                expenseTypeField.setText(tipog);

                if (payment != null) {
                    loadCashSources();
                }
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }

        // Mostrar gasto                                        
        idField.setText("" + expense.id);

        if (expense.documentType == facturacion.ent.DocumentTypes.TYPE_RECEIPT) {
            receiptRadio.setSelected(true);
        } else if (expense.documentType == facturacion.ent.DocumentTypes.TYPE_VOUCHER) {
            voucherTypeRadio.setSelected(true);
        } else {
            otherTypeRadio.setSelected(true);
        }

        // Document number 0 means none and shows as an empty field. saveExpense stores 0 for an
        // empty field, so the two agree.
        docNumberField.setText("");

        if (expense.documentNumber != 0) {
            docNumberField.setText("" + expense.documentNumber);
        }

        // The amount and date are shown through string concatenation, so their text is whatever
        // their toString gives.
        providerField.setText(expense.provider);
        amountField.setText("" + expense.amount);
        dateField.setText("" + expense.date);

        descriptionField.setText(expense.description);

        // Si pertenece a rendicion, buscar
        if (expense.settlementId != 0) {
            // An expense linked to a settlement shows the settlement's name. Failing to fetch it
            // fails the whole load, even though the rest of the form is already filled.
            facturacion.ent.Rendicion r;

            try {
                r = AppContext.CatalogService.getRendition(AppContext.Session,
                        expense.settlementId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }

            settlementField.setText(r.name);
        }

        // Runs last, so the payment area reflects the payment that was just loaded.
        refreshPaymentDetails();
        return true;
    }

    /**
     * Muestra el pago pagado; el tipo, lo indica con rojo y cargar
     * el detalle.
     */
    private void refreshPaymentDetails() {
        // Marks the button for the current payment type in red and fills detailTable with one row
        // of bank details for cheque, vale vista, transfer and debit payments. Every other case
        // clears the panel title and hides the table.
        reutil.Informe table;
        java.util.Vector datos;
        facturacion.ent.BankAccount b;
        String banco;
        int[] anchos;

        if (payment == null) {
            UtilI.setBorderTitle(detailPanel, "");
            detailScroll.setVisible(false);
            return;
        }

        // All seven buttons go back to black first, so switching the payment type never leaves two
        // buttons red.
        cashButton.setForeground(new java.awt.Color(0, 0, 0));
        chequeButton.setForeground(new java.awt.Color(0, 0, 0));
        voucherButton.setForeground(new java.awt.Color(0, 0, 0));
        creditCardButton.setForeground(new java.awt.Color(0, 0, 0));
        debitCardButton.setForeground(new java.awt.Color(0, 0, 0));
        transferButton.setForeground(new java.awt.Color(0, 0, 0));
        otherButton.setForeground(new java.awt.Color(0, 0, 0));

        // Codes map to buttons as follows: EF cash, CH cheque, VV vale vista, TC credit card, TD
        // debit card, TR transfer and OT other. An unknown code leaves every button black.
        if (payment.typeCode.equals("EF")) {
            cashButton.setForeground(new java.awt.Color(255, 40, 40));
        } else if (payment.typeCode.equals("CH")) {
            chequeButton.setForeground(new java.awt.Color(255, 40, 40));
        } else if (payment.typeCode.equals("VV")) {
            voucherButton.setForeground(new java.awt.Color(255, 40, 40));
        } else if (payment.typeCode.equals("TC")) {
            creditCardButton.setForeground(new java.awt.Color(255, 40, 40));
        } else if (payment.typeCode.equals("TD")) {
            debitCardButton.setForeground(new java.awt.Color(255, 40, 40));
        } else if (payment.typeCode.equals("TR")) {
            transferButton.setForeground(new java.awt.Color(255, 40, 40));
        } else if (payment.typeCode.equals("OT")) {
            otherButton.setForeground(new java.awt.Color(255, 40, 40));
        }

        table = new reutil.Informe();

        detailScroll.setVisible(true);

        // A cheque row has four columns: number, account number, bank name and date. The bank name
        // needs a second lookup through the account's bankId.
        if (payment.typeCode.equals("CH")) {
            UtilI.setBorderTitle(detailPanel, "Datos del Cheque");
            datos = new Vector();

            try {
                b = AppContext.DataAccess.getBankAccount(AppContext.Session,
                        payment.detail.bankAccountId);

                banco = AppContext.DataAccess.getBankName(AppContext.Session,
                        b.bankId);
            } catch (Exception e) {
                // An error stops the refresh here, after the panel title has been set and before
                // the table is filled.
                UtilI.showError(this, e);
                return;
            }

            datos.add(payment.detail.number);
            datos.add(b.accountNumber);
            datos.add(banco);
            datos.add(payment.detail.date);
            table.setDatos(datos);
            table.setTitulosColumnas(new String[]{
                        "N°Cheque", "N°Cuenta", "Banco", "Fecha"
                    });

            // The column widths add up to 100 in every branch: 20+20+40+20 here, then 20+20+60 and
            // 20+30+50 below.
            anchos = new int[]{
                20, 20, 40, 20
            };
            UtilI.fillTable(detailTable, anchos, table);

        } else if (payment.typeCode.equals("VV")) {
            // Vale vista shows the same values as a cheque without the date, under the same
            // number, account and bank headers.
            UtilI.setBorderTitle(detailPanel, "Datos del Vale Vista");
            datos = new Vector();

            try {
                b = AppContext.DataAccess.getBankAccount(AppContext.Session,
                        payment.detail.bankAccountId);

                banco = AppContext.DataAccess.getBankName(AppContext.Session,
                        b.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            datos.add(payment.detail.number);
            datos.add(b.accountNumber);
            datos.add(banco);

            table.setDatos(datos);
            table.setTitulosColumnas(new String[]{
                        "N°Cheque", "N°Cuenta", "Banco"
                    });

            anchos = new int[]{
                20, 20, 60
            };
            UtilI.fillTable(detailTable, anchos, table);
        } else if (payment.typeCode.equals("TR")) { // Transferencia
            // A transfer shows its number and the origin account with its bank.
            UtilI.setBorderTitle(detailPanel, "Datos de Transferencia");
            datos = new Vector();

            try {
                b = AppContext.DataAccess.getBankAccount(AppContext.Session,
                        payment.detail.bankAccountId);

                banco = AppContext.DataAccess.getBankName(AppContext.Session,
                        b.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            datos.add(payment.detail.number);
            datos.add(b.accountNumber);
            datos.add(banco);

            table.setDatos(datos);
            table.setTitulosColumnas(new String[]{
                        "Número", "N°Cuenta Origen", "Banco"
                    });

            anchos = new int[]{
                20, 30, 50
            };

            UtilI.fillTable(detailTable, anchos, table);
        } else if (payment.typeCode.equals("TD")) { // Debito
            // For debit payments the detail number is shown as an operation number.
            UtilI.setBorderTitle(detailPanel, "Datos de Tarjeta Débito");
            datos = new Vector();

            try {
                b = AppContext.DataAccess.getBankAccount(AppContext.Session,
                        payment.detail.bankAccountId);

                banco = AppContext.DataAccess.getBankName(AppContext.Session,
                        b.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            datos.add(payment.detail.number);
            datos.add(b.accountNumber);
            datos.add(banco);

            table.setDatos(datos);
            table.setTitulosColumnas(new String[]{
                        "N°Oper.", "N°Cuenta Origen", "Banco"
                    });

            anchos = new int[]{
                20, 30, 50
            };

            UtilI.fillTable(detailTable, anchos, table);

        } else {
            // Cash, credit card, other and any unknown code have no bank detail to show.
            UtilI.setBorderTitle(detailPanel, "");
            detailScroll.setVisible(false);
        }
    }

    /**
     * Indica las cuentas origen del efectivo.
     * Una sola se marca en los radio buttons; varias se muestran en un grid.
     */
    private void loadCashSources() {
        // Called only when payment is not null, from loadExpense and voidExpense.
        reutil.Informe table;
        AccountPayment fac;
        int[] anchos;

        // Exactly one account entry uses the radio card, where cashBoxType 1 selects Caja and any
        // other value selects Caja Chica. Zero entries or several use the table card, so an empty
        // list shows a table with headers only.
        if (payment.accountPayments.size() == 1) {
            UtilI.showCard(cashCardPanel, "card1Caja");
            fac = (AccountPayment) payment.accountPayments.get(0);

            if (fac.cashBoxType == 1) {
                boxRadio.setSelected(true);
            } else {
                smallBoxRadio.setSelected(true);
            }
        } else {
            UtilI.showCard(cashCardPanel, "card2Cajas");
            table = new reutil.Informe();

            table.setTitulosColumnas(new String[]{
                        "Cuenta", "Monto"
                    });

            // Each entry becomes one row, labelled CAJA for cashBoxType 1 and CAJA CHICA
            // otherwise, together with its amount. For example, entries (1, 500) and (2, 200) give
            // the rows CAJA 500 and CAJA CHICA 200.
            for (int i = 0; i < payment.accountPayments.size(); i++) {
                fac = (AccountPayment) payment.accountPayments.get(i);

                if (fac.cashBoxType == 1) {
                    table.agregarComoFila(new Object[]{
                                "CAJA", fac.amount
                            });
                } else {
                    table.agregarComoFila(new Object[]{
                                "CAJA CHICA", fac.amount
                            });
                }
            }

            // Column 1, the amount, is formatted as figures, and the widths 56 and 44 add up to
            // 100.
            table.formatearCifras(new int[]{1});
            anchos = new int[]{
                56, 44
            };

            UtilI.fillTable(cashTable, anchos, table);
        }
    }

    /**
     * Creates every widget, registers this dialog as the single action, item, mouse and window
     * listener, and places everything at absolute coordinates. No data or mode logic lives here.
     */
    private void initComponents() {
        typeGroup = new ButtonGroup();
        cashBoxGroup = new ButtonGroup();
        popupMenu = new JPopupMenu();
        resetMenuItem = new JMenuItem();
        mainPanel = new JPanel();
        dateField = new JTextField();
        dateLabel = new JLabel();
        amountField = new JTextField();
        expenseTypeField = new JTextField();
        descriptionLabel = new JLabel();
        currencyLabel = new JLabel();
        descriptionField = new JTextField();
        dateButton = new JButton();
        amountLabel = new JLabel();
        expenseTypeLabel = new JLabel();
        expenseTypeButton = new JButton();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        previewButton = new JButton();
        printButton = new JButton();
        popupButton = new JButton();
        settlementLabel = new JLabel();
        settlementField = new JTextField();
        docTypeLabel = new JLabel();
        docNumberLabel = new JLabel();
        docNumberField = new JTextField();
        accountLabel = new JLabel();
        accountField = new JTextField();
        accountButton = new JButton();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        paymentTypeLabel = new JLabel();
        paymentPanel = new JPanel();
        chequeButton = new JButton();
        cashButton = new JButton();
        voucherButton = new JButton();
        creditCardButton = new JButton();
        debitCardButton = new JButton();
        transferButton = new JButton();
        otherButton = new JButton();
        paymentDetailField = new JTextField();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        providerLabel = new JLabel();
        authorizerLabel = new JLabel();
        authorizerField = new JTextField();
        authorizerButton = new JButton();
        providerField = new JTextField();
        clearAuthorizerButton = new JButton();
        idLabel = new JLabel();
        idField = new JTextField();
        branchLabel = new JLabel();
        typePanel = new JPanel();
        receiptRadio = new JRadioButton();
        voucherTypeRadio = new JRadioButton();
        otherTypeRadio = new JRadioButton();
        branchField = new JTextField();
        branchButton = new JButton();
        multiBranchCheck = new JCheckBox();
        cashCardPanel = new JPanel();
        singleCashPanel = new JPanel();
        smallBoxRadio = new JRadioButton();
        boxRadio = new JRadioButton();
        multiCashPanel = new JPanel();
        cashScroll = new JScrollPane();
        cashTable = new JTable();
        conceptLabel = new JLabel();
        conceptField = new JTextField();
        conceptButton = new JButton();

        // The re-register item can be reached only through this popup, which mousePressed opens
        // over the ... button.
        resetMenuItem.setText("volver a registrar");
        resetMenuItem.addActionListener(this);
        popupMenu.add(resetMenuItem);

        // Closing the window disposes the dialog; windowClosing also hides and disposes it through
        // closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Gasto");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // The date field is read-only. Dates change only through the picker behind dateButton,
        // which also updates expense.date.
        dateField.setEditable(false);
        mainPanel.add(dateField, new AbsoluteConstraints(135, 45, 90, -1));

        dateLabel.setText("Fecha");
        mainPanel.add(dateLabel, new AbsoluteConstraints(18, 45, -1, -1));

        // amountField gets no editability setting here; updateButtonStates makes it editable only
        // in NEW mode.
        mainPanel.add(amountField, new AbsoluteConstraints(135, 126, 90, -1));

        expenseTypeField.setEditable(false);
        expenseTypeField.setFocusable(false);
        mainPanel.add(expenseTypeField, new AbsoluteConstraints(135, 315, 261, -1));

        descriptionLabel.setText("Descripción");
        mainPanel.add(descriptionLabel, new AbsoluteConstraints(18, 153, -1, -1));

        currencyLabel.setText("$");
        mainPanel.add(currencyLabel, new AbsoluteConstraints(126, 126, -1, -1));

        // Pressing Enter in the description field goes to handleEnter, which opens the cost center
        // chooser or saves.
        descriptionField.addActionListener(this);
        mainPanel.add(descriptionField, new AbsoluteConstraints(135, 153, 315, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        mainPanel.add(dateButton, new AbsoluteConstraints(225, 45, -1, -1));

        amountLabel.setText("Monto");
        mainPanel.add(amountLabel, new AbsoluteConstraints(18, 126, -1, -1));

        expenseTypeLabel.setText("Tipo de Gasto");
        mainPanel.add(expenseTypeLabel, new AbsoluteConstraints(18, 315, -1, -1));

        expenseTypeButton.setText("...");
        expenseTypeButton.addActionListener(this);
        mainPanel.add(expenseTypeButton, new AbsoluteConstraints(396, 315, -1, -1));

        // FlowLayout alignment 1 is FlowLayout.CENTER, with a 3 pixel horizontal gap and no
        // vertical gap.
        buttonPanel.setLayout(new FlowLayout(1, 3, 0));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        buttonPanel.add(previewButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        buttonPanel.add(printButton);

        popupButton.setText("...");
        // The ... button uses a mouse listener rather than an action listener, so the popup can
        // open on press at the pointer position.
        popupButton.addMouseListener(this);
        buttonPanel.add(popupButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 477, 756, 27));

        settlementLabel.setText("Rendición");
        mainPanel.add(settlementLabel, new AbsoluteConstraints(504, 45, -1, -1));

        settlementField.setEditable(false);
        mainPanel.add(settlementField, new AbsoluteConstraints(576, 45, 90, -1));

        docTypeLabel.setText("Tipo Doc.");
        mainPanel.add(docTypeLabel, new AbsoluteConstraints(18, 72, -1, -1));

        docNumberLabel.setText("N° Doc.");
        mainPanel.add(docNumberLabel, new AbsoluteConstraints(18, 99, -1, -1));

        mainPanel.add(docNumberField, new AbsoluteConstraints(135, 99, 90, -1));

        accountLabel.setText("Cuenta Contable");
        mainPanel.add(accountLabel, new AbsoluteConstraints(18, 288, -1, -1));

        accountField.setEditable(false);
        accountField.setFocusable(false);
        mainPanel.add(accountField, new AbsoluteConstraints(135, 288, 261, -1));

        accountButton.setText("...");
        accountButton.addActionListener(this);
        mainPanel.add(accountButton, new AbsoluteConstraints(396, 288, -1, -1));

        detailPanel.setBorder(BorderFactory.createTitledBorder("Datos"));
        detailPanel.setLayout(new BorderLayout());

        // Double-clicking the detail table lets the payment detail of a new expense be edited,
        // through editDetail.
        detailTable.setToolTipText("puede hacer doble click para corregir dato.");
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        mainPanel.add(detailPanel, new AbsoluteConstraints(9, 396, 738, 72));

        paymentTypeLabel.setText("Tipo de Pago");
        mainPanel.add(paymentTypeLabel, new AbsoluteConstraints(18, 342, -1, -1));

        paymentPanel.setLayout(new AbsoluteLayout());

        chequeButton.setText("CHEQUE");
        chequeButton.addActionListener(this);
        paymentPanel.add(chequeButton, new AbsoluteConstraints(5, 0, -1, -1));

        cashButton.setText("EFECTIVO");
        cashButton.addActionListener(this);
        paymentPanel.add(cashButton, new AbsoluteConstraints(83, 0, -1, -1));

        voucherButton.setText("VALE VISTA");
        voucherButton.addActionListener(this);
        paymentPanel.add(voucherButton, new AbsoluteConstraints(169, 0, -1, -1));

        creditCardButton.setText("TARJ.CRÉDITO");
        creditCardButton.addActionListener(this);
        paymentPanel.add(creditCardButton, new AbsoluteConstraints(263, 0, -1, -1));

        debitCardButton.setText("TARJ.DÉBITO");
        debitCardButton.addActionListener(this);
        paymentPanel.add(debitCardButton, new AbsoluteConstraints(375, 0, -1, -1));

        transferButton.setText("TRANSFERENCIA");
        transferButton.setToolTipText("Transferencia");
        transferButton.addActionListener(this);
        paymentPanel.add(transferButton, new AbsoluteConstraints(5, 23, -1, -1));

        otherButton.setText("OTRO");
        otherButton.addActionListener(this);
        paymentPanel.add(otherButton, new AbsoluteConstraints(125, 23, -1, -1));

        paymentDetailField.setPreferredSize(new Dimension(200, 20));
        paymentPanel.add(paymentDetailField, new AbsoluteConstraints(191, 24, -1, -1));

        mainPanel.add(paymentPanel, new AbsoluteConstraints(126, 342, 558, 54));

        costCenterLabel.setText("Centro de Costo");
        mainPanel.add(costCenterLabel, new AbsoluteConstraints(18, 234, -1, -1));

        costCenterField.setEditable(false);
        costCenterField.setFocusable(false);
        mainPanel.add(costCenterField, new AbsoluteConstraints(135, 234, 261, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        mainPanel.add(costCenterButton, new AbsoluteConstraints(396, 234, -1, -1));

        providerLabel.setText("Prestador");
        mainPanel.add(providerLabel, new AbsoluteConstraints(18, 180, -1, -1));

        authorizerLabel.setText("Quien Autoriza");
        mainPanel.add(authorizerLabel, new AbsoluteConstraints(18, 207, -1, -1));

        authorizerField.setEditable(false);
        authorizerField.setFocusable(false);
        mainPanel.add(authorizerField, new AbsoluteConstraints(135, 207, 261, -1));

        authorizerButton.setText("...");
        authorizerButton.addActionListener(this);
        mainPanel.add(authorizerButton, new AbsoluteConstraints(396, 207, -1, -1));

        // Enter in the provider field opens the authorizer chooser through onAuthorizerEntered.
        providerField.addActionListener(this);
        mainPanel.add(providerField, new AbsoluteConstraints(135, 180, 261, -1));

        clearAuthorizerButton.setText("x");
        clearAuthorizerButton.addActionListener(this);
        mainPanel.add(clearAuthorizerButton, new AbsoluteConstraints(450, 207, -1, -1));

        idLabel.setText("ID");
        mainPanel.add(idLabel, new AbsoluteConstraints(504, 18, -1, -1));

        idField.setEditable(false);
        mainPanel.add(idField, new AbsoluteConstraints(576, 18, 90, -1));

        branchLabel.setText("Sucursal");
        mainPanel.add(branchLabel, new AbsoluteConstraints(18, 18, -1, -1));

        // FlowLayout alignment 0 is FlowLayout.LEFT.
        typePanel.setLayout(new FlowLayout(0, 15, 1));

        // typeGroup keeps the three document type radios mutually exclusive, with receiptRadio
        // selected at start. Each radio notifies itemStateChanged.
        typeGroup.add(receiptRadio);
        receiptRadio.setSelected(true);
        receiptRadio.setText("Boleta");
        receiptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        receiptRadio.setMargin(new Insets(0, 0, 0, 0));
        receiptRadio.addItemListener(this);
        typePanel.add(receiptRadio);

        typeGroup.add(voucherTypeRadio);
        voucherTypeRadio.setText("Vale");
        voucherTypeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        voucherTypeRadio.setMargin(new Insets(0, 0, 0, 0));
        voucherTypeRadio.addItemListener(this);
        typePanel.add(voucherTypeRadio);

        typeGroup.add(otherTypeRadio);
        otherTypeRadio.setText("Otro");
        otherTypeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        otherTypeRadio.setMargin(new Insets(0, 0, 0, 0));
        otherTypeRadio.addItemListener(this);
        typePanel.add(otherTypeRadio);

        mainPanel.add(typePanel, new AbsoluteConstraints(117, 72, 288, 27));

        branchField.setEditable(false);
        branchField.setPreferredSize(new Dimension(180, 20));
        // branchField reacts to double clicks through editBranches.
        branchField.addMouseListener(this);
        mainPanel.add(branchField, new AbsoluteConstraints(135, 18, 216, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        mainPanel.add(branchButton, new AbsoluteConstraints(351, 18, -1, -1));

        multiBranchCheck.setText(">1");
        mainPanel.add(multiBranchCheck, new AbsoluteConstraints(396, 18, -1, -1));

        // Font style 0 is plain, and the title is drawn in blue.
        cashCardPanel.setBorder(BorderFactory.createTitledBorder(null, "Cuenta Origen:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        // The CardLayout shows one of two cards: card1Caja holds the Caja and Caja Chica radios
        // for a single cash source, and card2Cajas holds a table for several. loadCashSources
        // picks the card by these names.
        cashCardPanel.setLayout(new CardLayout());

        singleCashPanel.setLayout(new AbsoluteLayout());

        // cashBoxGroup keeps the two cash radios exclusive; newExpense may clear it so that
        // neither is selected.
        cashBoxGroup.add(smallBoxRadio);
        smallBoxRadio.setText("Caja Chica");
        singleCashPanel.add(smallBoxRadio, new AbsoluteConstraints(36, 36, -1, -1));

        cashBoxGroup.add(boxRadio);
        boxRadio.setText("Caja");
        singleCashPanel.add(boxRadio, new AbsoluteConstraints(36, 9, -1, -1));

        cashCardPanel.add(singleCashPanel, "card1Caja");

        multiCashPanel.setLayout(new BorderLayout());

        // A placeholder four-column model; the table's real contents come from loadCashSources.
        cashTable.setModel(new DefaultTableModel(new Object[][]{
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        }, new String[]{
            "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        cashScroll.setViewportView(cashTable);

        multiCashPanel.add(cashScroll, BorderLayout.CENTER);

        cashCardPanel.add(multiCashPanel, "card2Cajas");

        mainPanel.add(cashCardPanel, new AbsoluteConstraints(567, 207, 162, 99));

        conceptLabel.setText("Concepto Contable");
        mainPanel.add(conceptLabel, new AbsoluteConstraints(18, 261, -1, -1));

        conceptField.setEditable(false);
        mainPanel.add(conceptField, new AbsoluteConstraints(135, 261, 261, -1));

        conceptButton.setText("...");
        conceptButton.addActionListener(this);
        mainPanel.add(conceptButton, new AbsoluteConstraints(396, 261, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 756, 513));

        // pack sizes the dialog to the 756 by 513 main panel.
        pack();
    }

    /**
     * Dispatches every registered action by comparing the event source with each component in
     * turn; a source not listed is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == descriptionField) {
            handleEnter(e);
        } else if (e.getSource() == dateButton) {
            chooseDate(e);
        } else if (e.getSource() == expenseTypeButton) {
            chooseExpenseType(e);
        } else if (e.getSource() == searchButton) {
            searchExpense(e);
        } else if (e.getSource() == deleteButton) {
            deleteExpense(e);
        } else if (e.getSource() == addButton) {
            newExpense(e);
        } else if (e.getSource() == modifyButton) {
            editExpense(e);
        } else if (e.getSource() == saveButton) {
            onSaveClicked(e);
        } else if (e.getSource() == cancelButton) {
            cancelEdit(e);
        } else if (e.getSource() == previewButton) {
            previewExpense(e);
        } else if (e.getSource() == printButton) {
            printExpense(e);
        } else if (e.getSource() == accountButton) {
            chooseAccount(e);
        } else if (e.getSource() == chequeButton) {
            chooseCheque(e);
        } else if (e.getSource() == cashButton) {
            choosePaymentAmount(e);
        } else if (e.getSource() == voucherButton) {
            chooseVoucher(e);
        } else if (e.getSource() == creditCardButton) {
            chooseCreditCard(e);
        } else if (e.getSource() == debitCardButton) {
            chooseDebitCard(e);
        } else if (e.getSource() == transferButton) {
            chooseTransfer(e);
        } else if (e.getSource() == otherButton) {
            chooseOtherPayment(e);
        } else if (e.getSource() == costCenterButton) {
            chooseCostCenter(e);
        } else if (e.getSource() == authorizerButton) {
            chooseAuthorizer(e);
        } else if (e.getSource() == providerField) {
            // Enter in the provider field is routed to the authorizer chooser.
            onAuthorizerEntered(e);
        } else if (e.getSource() == clearAuthorizerButton) {
            clearAuthorizer(e);
        } else if (e.getSource() == branchButton) {
            chooseBranches(e);
        } else if (e.getSource() == resetMenuItem) {
            voidExpense(e);
        } else if (e.getSource() == conceptButton) {
            chooseConcept(e);
        }

    }

    /**
     * Called for both selection and deselection; each handler checks isSelected, so only the newly
     * selected radio moves focus. Programmatic setSelected calls, such as those in loadExpense,
     * trigger it as well.
     */
    @Override
    /**
     * Cambios en los radio buttons.
     */
    public void itemStateChanged(ItemEvent e) {

        if (e.getSource() == receiptRadio) {
            handleReceiptType(e);
        } else if (e.getSource() == voucherTypeRadio) {
            onVoucherTypeSelected(e);
        } else if (e.getSource() == otherTypeRadio) {
            onOtherTypeSelected(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        if (e.getSource() == popupButton) {
            handleMouseClick(e);
        } else if (e.getSource() == detailTable) {
            editDetail(e);
        } else if (e.getSource() == branchField) {
            editBranches(e);
        }                
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * The popup opens on mouse press rather than on click, at the press position relative to the
     * button.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        if (e.getSource() == popupButton) {
            showPopup(e);
        }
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
     * Only the closing event of this dialog itself closes it.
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
     * Moving focus to the document number after a type is chosen lets the user type the number
     * straight away; the same applies to the two handlers below.
     */
    private void onOtherTypeSelected(ItemEvent e) {

        if (otherTypeRadio.isSelected()) {
            docNumberField.requestFocus();
        }
    }                                           

    private void onVoucherTypeSelected(ItemEvent e) {

        if (voucherTypeRadio.isSelected()) {
            docNumberField.requestFocus();
        }
    } 

    private void handleReceiptType(ItemEvent e) {

        if (receiptRadio.isSelected()) {
            docNumberField.requestFocus();
        }
    }    

    /**
     * Enter in the description first offers the cost center chooser while its button is visible
     * and enabled. When it is not, and saving is allowed, Enter saves. The chooser itself moves
     * focus to the save button.
     */
    private void handleEnter(ActionEvent e) {

        if (costCenterButton.isVisible() && costCenterButton.isEnabled()) {
            chooseCostCenter((ActionEvent) null);
        } else if (saveButton.isEnabled()) {
            saveExpense();
        }
    }

    /**
     * The chosen expense type's id goes into the expense and its name into the read-only field; a
     * null result leaves both unchanged.
     */
    private void chooseExpenseType(ActionEvent e) {
        ExpenseTypeDialog2 a;
        facturacion.ent.ExpenseType tg;

        a = new ExpenseTypeDialog2(this, true);

        if (a.getResult() == null) {
            return;
        }

        tg = (facturacion.ent.ExpenseType) a.getResult();
        expense.expenseTypeId = tg.id;
        expenseTypeField.setText(tg.name);
    }     

    /**
     * The picker starts at the expense's current date. After a choice, focus moves to the amount
     * field, the next one to fill.
     */
    private void chooseDate(ActionEvent e) {
        reutil.VObtFecha a;

        a = new reutil.VObtFecha(this, true, expense.date);
        
        if (a.get()==null) {
            return;
        }
        
        expense.date = a.get();
        dateField.setText(""+expense.date);
        amountField.requestFocus();
    }                                          

    /**
     * Prepares a blank expense and switches to NEW. From VIEW it starts from defaults. From any
     * other mode it keeps the previous expense's authorizer, date, cost center and expense type,
     * so a run of similar expenses can be entered quickly.
     */
    private void newExpense(ActionEvent e) {
        Expense antiguo;
        String costco, tipo, eln;

        if (mode == MODE_VIEW) {
            // Read before loadExpense(-1) clears the amount field. The config defaults below are
            // applied only when the amount was empty beforehand.
            boolean todoVacio = (amountField.getText().length()==0);
            loadExpense(-1);
            expense.date = new reutil.Fecha();
            // Authorizer 1 is the office, shown as (oficina); clearAuthorizer restores the same
            // value.
            expense.authorizerId = 1; // Oficina
            
            // One allocation to the default branch with amount zero. With a single allocation,
            // saveExpense overwrites that amount with the full expense amount.
            facturacion.ent.BranchAllocation a = new facturacion.ent.BranchAllocation(
                    facturacion.ent.DocumentTypes.defaultBranch.id, BigDecimal.ZERO);
            expense.branchAllocations.add(a);                
            branchField.setText(facturacion.ent.DocumentTypes.defaultBranch.nombre);

            dateField.setText(""+expense.date);
            authorizerField.setText("(oficina)");
            costCenterField.setText("* no clasificado *");
            accountField.setText("* no clasificado *");
            expenseTypeField.setText("* no clasificado *");
            
            // Each default is used only when its configured id is greater than 0, and its display
            // name is then looked up.
            if (todoVacio){
                try {
                    // Centro de costo sugerido?                        
                    if (config.defaultCostCenterId>0) {
                        expense.costCenterId = config.defaultCostCenterId;
                        costCenterField.setText(AppContext.DataAccess.getCostCenterName(
                                AppContext.Session, expense.costCenterId));
                    }

                    // Tipo de gasto sugerido?
                    if (config.defaultExpenseTypeId>0) {
                        expense.expenseTypeId = config.defaultExpenseTypeId;
                        expenseTypeField.setText(
                                AppContext.CatalogService.getExpenseTypeName(
                                AppContext.Session, expense.expenseTypeId));
                    }

                    // Autorizador default?
                    if (config.defaultAuthorizerId>0) {
                        expense.authorizerId = config.defaultAuthorizerId;
                        authorizerField.setText(
                                AppContext.DataAccess.getEmployeeName(
                                AppContext.Session, expense.authorizerId));  
                    }
                } catch (Exception x) {
                    // A lookup failure stops here, leaving the form cleared but the mode
                    // unchanged.
                    UtilI.showError(this, x);
                    return;
                }                
            }

        } else {
            // Conservar datos del gasto anterior.
            antiguo = expense;                
            // The display texts are captured before loadExpense(-1) blanks the fields, so the
            // carried-over ids and their names stay in step without new lookups.
            costco = costCenterField.getText();
            tipo = expenseTypeField.getText();
            eln = authorizerField.getText();

            loadExpense(-1);
            facturacion.ent.BranchAllocation a = new facturacion.ent.BranchAllocation(
                    facturacion.ent.DocumentTypes.defaultBranch.id, BigDecimal.ZERO);
            expense.branchAllocations.add(a);                
            branchField.setText(facturacion.ent.DocumentTypes.defaultBranch.nombre);

            // Only the authorizer, date, cost center and expense type carry over. The concept,
            // account, amount, document, description, provider and payment start over.
            expense.authorizerId = antiguo.authorizerId;
            authorizerField.setText(eln);
            expense.date = antiguo.date;
            expense.costCenterId = antiguo.costCenterId;
            expense.expenseTypeId = antiguo.expenseTypeId;                
            
            dateField.setText("" + antiguo.date);
            costCenterField.setText(costco);
            expenseTypeField.setText(tipo);
            accountField.setText("* no clasificado *");
        }

        // The configured default cash box preselects a radio: type 2 selects Caja Chica and type 1
        // selects Caja, while any other type leaves the current selection. Without a default,
        // neither radio is selected.
        if (config.defaultCashBox != null) {
            if (config.defaultCashBox.type == 2) {
                smallBoxRadio.setSelected(true);
            } else if (config.defaultCashBox.type == 1) {
                boxRadio.setSelected(true);
            }
        } else {
            cashBoxGroup.clearSelection();
        }

        // The mode is set before updateButtonStates, so a standalone dialog is not disposed and
        // the edit controls become enabled.
        mode = MODE_NEW;
        updateButtonStates();
        docNumberField.requestFocus();
    }                                      

    private void editExpense(ActionEvent e) {
        // MODIFY keeps the amount and payment read-only, as set in updateButtonStates.
        mode = MODE_MODIFY;
        updateButtonStates();
    } 

    /**
     * Deletes the shown expense after confirmation and clears the form to VIEW; a failed delete
     * keeps both the expense and the mode.
     */
    private void deleteExpense(ActionEvent e) {

        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }

        try {
            AppContext.DataAccess.deleteExpense(
                    AppContext.Session, expense.id);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        loadExpense(-1);
        mode = MODE_VIEW;
        updateButtonStates();
    } 

    /**
     * Cancelling a modification reloads the stored expense, discarding unsaved edits, and returns
     * to BROWSE even if that reload fails. Cancelling anything else clears the form to VIEW, which
     * also disposes a standalone dialog.
     */
    private void cancelEdit(ActionEvent e) {

        if (mode == MODE_MODIFY) {
            loadExpense(expense.id);
            mode = MODE_BROWSE;
        } else {
            // mode NEW o algun otro caso.
            loadExpense(-1);
            mode = MODE_VIEW;
        }

        updateButtonStates();
    }                                        

    private void onSaveClicked(ActionEvent e) {
        saveExpense();
    }                                        

    /**
     * Validates the form in order, stopping at the first problem with a message. It then copies
     * the fields into expense, checks the branch allocations, rebuilds the payment's account
     * entries, and inserts (NEW) or updates (any other mode) through DataAccess.
     */
    private void saveExpense() {

        // Validar.
        UtilI.commitEdits(this);

        // Reset first, so an empty number field stores 0, the value that loadExpense shows as
        // blank.
        expense.documentNumber = 0;

        if (docNumberField.getText().length() != 0) {

            if (!Validador.esInt(docNumberField.getText(), 1)) {
                UtilI.showMessage(this, "Ingrese un NÚMERO de documento correcto");
                docNumberField.requestFocus();
                return;
            }

            expense.documentNumber = Integer.parseInt(docNumberField.getText());
        }

        // An amount that fails the long check stops the save, with focus returned to the amount
        // field.
        if (!Validador.esLong(amountField.getText(), 1L)) {
            UtilI.showWarning(this, "Debe indicar un MONTO");
            amountField.requestFocus();
            return;
        }

        if (expense.date == null) {
            UtilI.showWarning(this, "Debe indicar una FECHA");
            return;
        }

        if (UtilI.warnIfEmpty(this, descriptionField, "Debe indicar una DESCRIPCIÓN")) {
            return;
        }

        // Cost center and expense type are required only when the config says so; 0 means none was
        // chosen.
        if (config.requiresCostCenter) {

            if (expense.costCenterId == 0) {
                UtilI.showWarning(this, "Debe indicar el CENTRO de COSTO");
                return;
            }
        }

        if (config.requiresExpenseType) {

            if (expense.expenseTypeId == 0) {
                UtilI.showWarning(this, "Debe indicar el TIPO de Gasto");
                return;
            }
        }

        // A payment is required only while its label is visible, which updateButtonStates ties to
        // settlementId being 0. Settlement expenses can therefore be saved without one.
        if (paymentTypeLabel.isVisible()) {

            if (payment == null || payment.typeCode.length() == 0) {
                UtilI.showMessage(this, "Indique los datos del PAGO");
                return;
            }
        }

        // Obtener datos.
        if (receiptRadio.isSelected()) {
            expense.documentType = facturacion.ent.DocumentTypes.TYPE_RECEIPT;
        } else if (voucherTypeRadio.isSelected()) {
            expense.documentType = facturacion.ent.DocumentTypes.TYPE_VOUCHER;
        } else {
            expense.documentType = facturacion.ent.DocumentTypes.TYPE_OTHER;
        }

        expense.description = descriptionField.getText();
        // Read as a BigDecimal through UtilI.getDecimal, after the text passed the check above.
        expense.amount = UtilI.getDecimal(amountField);
        expense.provider = providerField.getText();
        
        // Asignaciones a sucursal
        
        if (expense.branchAllocations.size()==1) {
            ((BranchAllocation) expense.branchAllocations.get(0)).amount = expense.amount;
        } else {
            // With several allocations, their amounts must add up exactly to the expense amount.
            // compareTo ignores scale, so 100 and 100.00 match. For example, amount 1000 with
            // allocations 600 and 300 totals 900, so the message shows $900 and nothing is saved.
            BigDecimal total = BigDecimal.ZERO;
            for (BranchAllocation a : (Vector<BranchAllocation>) expense.branchAllocations) {
                total = total.add(a.amount);
            }
            
            if (expense.amount.compareTo(total)!=0) {
                UtilI.showMessage(this, "El monto que ud asignó a sucursales($"+total + ") no coincide con el monto del gasto");
                return;
            }
            
        }

        if (payment != null && payment.typeCode.length() > 0) {
            // The account entries are rebuilt from scratch on every save, so entries from an
            // earlier load or save never pile up.
            payment.accountPayments.clear();

            // For a payment that needs a single account, the one entry stores the detail's
            // bankAccountId in its cashBoxType field, together with the whole payment amount and
            // type 1.
            if (payment.needsSingleAccount()) {
                AccountPayment cp = new AccountPayment();
                cp.cashBoxType = payment.detail.bankAccountId;
                cp.amount = payment.amount;
                cp.type = 1;
                payment.accountPayments.add(cp);
            } else if (payment.typeCode.equals("EF")) { // En efectivo?
                // Cash goes to the cash account or the petty cash account, whichever radio is
                // selected. With neither selected, the save stops and asks for the source. Any
                // other payment type ends with an empty entry list.
                AccountPayment cp = new AccountPayment();

                try {
                    if (boxRadio.isSelected()) {
                        cp.cashBoxType = AppContext.DataAccess.findCashAccount(
                                AppContext.Session).id;
                    } else if (smallBoxRadio.isSelected()) {
                        cp.cashBoxType = AppContext.DataAccess.findPettyCashAccount(
                                AppContext.Session).id;
                    } else {
                        UtilI.showMessage(this, "Indique CAJA ORIGEN por favor");
                        return;
                    }
                } catch (Exception x) {
                    UtilI.showError(this, x);
                    return;
                }

                cp.amount = payment.amount;
                payment.accountPayments.add(cp);
            }
        }

        // Actualizar / Insertar.
        try {
            if (mode == MODE_NEW) {
                // insertExpense returns a Vector whose element 0 is the new expense id and element
                // 1 is the new payment id. Both are written back, so later updates and printing
                // use them.
                Vector v = AppContext.DataAccess.insertExpense(
                        AppContext.Session, expense, payment);

                expense.id = (Integer)v.get(0);
                
                if (payment != null) {
                    payment.paymentId = (Integer)v.get(1);
                }
                
                // Actualizar id
                idField.setText("" + expense.id);

            } else {
                // Actualizar
                AppContext.DataAccess.updateExpense(
                        AppContext.Session, expense, payment);
            }
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        // result holds the last expense saved by this dialog.
        result = expense;

        // Cerrar?
        if (closeAfterSave) {
            // A dialog opened for a settlement, or one re-registering a settlement expense, closes
            // after saving. Otherwise it stays open in BROWSE, and a standalone dialog then
            // disposes itself through updateButtonStates.
            setVisible(false);
            dispose();
        } else {
            mode = MODE_BROWSE;
            updateButtonStates();
        }
    }

    /**
     * Hides, then disposes, which releases the window.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Cambia la cuenta contable del gasto.
     */
    private void chooseAccount(ActionEvent e) {
        // Stores the selected account's id in the expense and its name in the read-only field; a
        // null selection leaves both unchanged.
        ChartAccountDialog a;
        facturacion.ent.Account cta;

        a = new ChartAccountDialog(this, true);

        if (a.getSelectedAccount() == null) {
            return;
        }

        cta = a.getSelectedAccount();
        expense.accountId = cta.id;
        accountField.setText(cta.name);
    }

    /**
     * En efectivo.
     * Abre el dialogo para el monto.
     */
    private void choosePaymentAmount(ActionEvent e) {
        // Prefills the amount dialog with the expense amount when amountField holds a valid
        // number. A confirmed amount turns the payment into cash, after which the refresh below
        // shows the cash source panel.
        AmountInputDialog a;

        if (Validador.esLong(amountField.getText(), 1L)) {
            a = new AmountInputDialog(this, true, UtilI.getDecimal(amountField));
        } else {
            a = new AmountInputDialog(this);
        }

        if (a.getMonto() == null) {
            return;
        }

        payment.setCash(a.getMonto());

        refreshPaymentDetails();
        updateButtonStates();
        paymentDetailField.requestFocus();
    }

    /**
     * Cheque
     * Obtiene la cuenta y datos del cheque.
     */
    private void chooseCheque(ActionEvent e) {
        // no holds the expense amount used to prefill the cheque dialog. It stays zero when the
        // field is invalid, and the dialog then opens without an amount.
        ChequeAccountDialog a;
        PaymentDetail paymentDetail;
        BigDecimal no = BigDecimal.ZERO;

        if (Validador.esLong(amountField.getText(), 1L)) {
            no = UtilI.getDecimal(amountField);
        }

        if (no.compareTo(BigDecimal.ZERO) != 0) {
            a = new ChequeAccountDialog(this, true, no);
        } else {
            a = new ChequeAccountDialog(this, true);
        }

        paymentDetail = a.getResult();

        if (paymentDetail == null) {
            return;
        }

        payment.setChequeDetail(paymentDetail);

        refreshPaymentDetails();
        updateButtonStates();
        paymentDetailField.requestFocus();
    }

    /**
     * Vale Vista de cuenta.
     */
    private void chooseVoucher(ActionEvent e) {
        // The chosen vale vista detail is applied through setVoucher, then the payment area and
        // buttons are redrawn.
        AccountDraftDialog a = null;
        facturacion.ent.PaymentDetail t;

        a = new AccountDraftDialog(this, true);

        t = a.getResult();

        if (t == null) {
            return;
        }

        payment.setVoucher(t);

        refreshPaymentDetails();
        updateButtonStates();
        paymentDetailField.requestFocus();
    }

    /**
     * Otro tipo de pago no definido.
     */
    private void chooseOtherPayment(ActionEvent event) {
        // Asks only for an amount; there is no bank detail to pick for this type.
        AmountInputDialog a = new AmountInputDialog(this);

        if (a.getMonto() == null) {
            return;
        }

        payment.setChequeDetail(a.getMonto());

        refreshPaymentDetails();
        updateButtonStates();
        paymentDetailField.requestFocus();
    }

    /**
     * Cambia el centro de costo del gasto.
     */
    private void chooseCostCenter(ActionEvent e) {
        // Stores the chosen cost center's id and name; a null result changes nothing.
        CostCenterDialog2 a;
        facturacion.ent.CostCenter cc;

        a = new CostCenterDialog2(this, true);

        if (a.getResult() == null) {
            return;
        }

        cc = (facturacion.ent.CostCenter) a.getResult();
        expense.costCenterId = cc.id;
        costCenterField.setText(cc.name);
        
        // Focus moves to the save button, the step that follows the cost center prompt in
        // handleEnter.
        saveButton.requestFocus();
    }     

    /**
     * Cambia empleado autorizador.
     */
    private void chooseAuthorizer(ActionEvent event) {
        EmployeeSelectDialog a;
        Employee eln;

        a = new EmployeeSelectDialog(this, true);

        if (a.getSelectedEmployee() == null) {
            return;
        }

        eln = a.getSelectedEmployee();
        expense.authorizerId = eln.id;
        authorizerField.setText(eln.name);
        // Refreshing the buttons enables the clear button once the authorizer differs from the
        // office id 1.
        updateButtonStates();
    }

    /**
     * Opens the chooser only while the authorizer button is enabled, which updateButtonStates
     * allows in NEW and MODIFY.
     */
    private void onAuthorizerEntered(ActionEvent event) {
        if (authorizerButton.isEnabled()) {
            chooseAuthorizer((ActionEvent) null);
        }
    }    

    /**
     * Regresa al autorizador por defecto (oficina)
     */
    private void clearAuthorizer(ActionEvent event) {
        // Resets to the office authorizer, id 1; the refresh then disables the clear button again.
        expense.authorizerId = 1;
        authorizerField.setText("(oficina)");
        updateButtonStates();
    }                                              

    /**
     * Muestra la boleta que se imprime
     */
    private void previewExpense(ActionEvent e) {
        // The printer receives the expense and payment as they are shown. Preview and print are
        // enabled only in BROWSE, so the expense has been saved or loaded.
        ExpenseReceiptPrinter a;

        a = new ExpenseReceiptPrinter(this, null);
        a.setData(expense, payment);
        a.showPreview(false);
    }
    
    /**
     * Tarjeta de crédito
     */
    private void chooseCreditCard(ActionEvent event) {
        // A credit card payment records only an amount, through setCard.
        AmountDialog a;

        a = new AmountDialog(this, true);

        if (a.getAmount() == null) {
            return;
        }

        payment.setCard(a.getAmount());

        refreshPaymentDetails();
        updateButtonStates();
        paymentDetailField.requestFocus();
    }

    /**
     * Tarjeta de débito
     */
    private void chooseDebitCard(ActionEvent event) {
        // A debit card payment carries a detail with a bank account, applied through the setCard
        // overload that takes a PaymentDetail, so it appears in the detail table.
        DebitSourceDialog a;
        facturacion.ent.PaymentDetail t;

        a = new DebitSourceDialog(this);

        t = a.getResult();

        if (t == null) {
            return;
        }

        payment.setCard(t);

        refreshPaymentDetails();
        updateButtonStates();
        paymentDetailField.requestFocus();
    }

    /**
     * Transferencia
     */
    private void chooseTransfer(ActionEvent event) {
        // The chosen transfer detail is applied through setTransfer, then the payment area and
        // buttons are redrawn.
        TransferDialog2 a;
        facturacion.ent.PaymentDetail t;

        a = new TransferDialog2(this, true);

        t = a.getResult();

        if (t == null) {
            return;
        }

        payment.setTransfer(t);
        refreshPaymentDetails();
        updateButtonStates();
        paymentDetailField.requestFocus();
    }
    
    /**
     * Selecciona sucursales
     */
    private void chooseBranches(ActionEvent e) {
        // Without the >1 box, the one chosen branch replaces all allocations, with a zero amount
        // that saveExpense fills with the full expense amount.
        if (!multiBranchCheck.isSelected()) {
            SeleccionSucursalDialog dlg = new SeleccionSucursalDialog( this, true );
            if (dlg.obtenerSucursal()==null) return;
            Sucursal b = (Sucursal)dlg.obtenerSucursal();
            expense.branchAllocations.clear();
            BranchAllocation a = new BranchAllocation(b.id, BigDecimal.ZERO);
            expense.branchAllocations.add(a);

        } else {
            // With the box ticked, the amount must be valid first because the per-branch dialog
            // splits it; commitEdits runs before the field is read.
            UtilI.commitEdits(this);
            if (!Validador.esLong(amountField.getText(), 1L)) {
                UtilI.showWarning(this, "Indique un correcto monto primero.");
                amountField.requestFocus();
                return;
            }           
            BigDecimal amount = UtilI.getDecimal(amountField);

            BranchAmountDialog a = new BranchAmountDialog(this, true, amount, 
                    expense.branchAllocations, this.mode);            

            // A null result keeps the previous allocations; otherwise the dialog's list replaces
            // them.
            if (a.getAssignments()==null) return;
            expense.branchAllocations = a.getAssignments();       
        }

        updateBranchText();
        updateButtonStates();
    }
    
    /**
     * Reacts only to a double click in BROWSE mode, opening the per-branch amount dialog with the
     * stored amount, allocations and current mode.
     */
    private void editBranches(MouseEvent evt) {
        if (evt.getClickCount() != 2) return;
        if (mode!=MODE_BROWSE) return;        
        BranchAmountDialog a = new BranchAmountDialog(this, true, expense.amount, 
                expense.branchAllocations, this.mode);          
    }

    /**
     * Buscar un gasto.
     */
    private void searchExpense(ActionEvent e) {
        // A valid id switches to BROWSE. A missing id, or one that fails to load, keeps the
        // current mode.
        Integer n;

        n = UtilI.askInteger(this, "ID del gasto?", (Object) null, 1);

        if (n == null) {
            return;
        }

        if (loadExpense(n)) {
            mode = MODE_BROWSE;
            updateButtonStates();
        }
    }                                        

    /**
     * Imprime la boleta.
     */
    private void printExpense(ActionEvent e) {
        ExpenseReceiptPrinter a;

        a = new ExpenseReceiptPrinter(this, null);
        a.setData(expense, payment);
        a.printReport();
    } 

    /**
     * Recibe click en el icono del menu popup
     * @param evt 
     */
    private void handleMouseClick(MouseEvent evt) {
    }

    /**
     * Muestra el menu popup del icono
     * @param evt 
     */
    private void showPopup(MouseEvent evt) {
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Borra el gasto y lo deja listo para ser ingresado
     * nuevamente.
     */
    private void voidExpense(ActionEvent event) {
        // Deletes the stored record but keeps the expense and payment in memory and on screen,
        // then switches to NEW so the next save inserts them again as a new record with a new id.
        if (!UtilI.confirm(this, "Se ELIMINARÁ el gasto y luego ud podrá volver a ingresarlo. Desea continuar?")) {
            return;
        }
        
        try {
            AppContext.DataAccess.deleteExpense(AppContext.Session, expense.id);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        
        // A settlement expense makes the dialog close after it is saved again, as a dialog opened
        // from a settlement does; others stay open.
        closeAfterSave = expense.settlementId>0;
        // Redraws the cash source panel from the payment's account entries.
        if (payment != null) {
            loadCashSources();
        }
        mode = MODE_NEW;
        updateButtonStates();        
    }

    /**
     * Clasificar el Concepto.
     */
    private void chooseConcept(ActionEvent event) {
        // Stores the selected concept's id and name; a null selection changes nothing.
        ConceptSelectDialog a;
        facturacion.ent.Concept concepto;

        a = new ConceptSelectDialog(this, true);

        if (a.getSelectedConcept() == null) {
            return;
        }

        concepto = a.getSelectedConcept();
        expense.conceptId = concepto.id;
        conceptField.setText(concepto.name);
    }                                             

    /**
     * Edita el detalle del pago (cuenta, número,etc)
     * @param evt 
     */
    private void editDetail(MouseEvent evt) {
        
        // Editing needs a double click in NEW mode. The current detail prefills the dialog for the
        // payment's type, and a null result keeps it.
        if (evt.getClickCount()!=2) {
            return;
        }
        
        if (mode!=MODE_NEW) {
            return;
        }
        
        if (payment.typeCode.equals("CH")) {  // Cheque?
            ChequeAccountDialog a = new ChequeAccountDialog(this, true, payment.detail, false);
            if (a.getResult()==null) return;
            payment.setChequeDetail(a.getResult());
            
        } else if (payment.typeCode.equals("VV")) { // Vale Vista?
            AccountDraftDialog a = new AccountDraftDialog(this, true, 
                    payment.detail, false);        
            if (a.getResult()==null) return;
            payment.setVoucher(a.getResult());
        } else if (payment.typeCode.equals("TR")) { // Transferencia?
            TransferDialog2 a = new TransferDialog2(this, true, payment.detail, false);
            if (a.getResult()==null) return;
            payment.setTransfer(a.getResult());
        } else { // Tarjeta débito
            // The table is visible only for CH, VV, TR and TD payments, so this branch handles
            // debit card details.
            DebitSourceDialog a = new DebitSourceDialog(this, payment.detail, false);
            if (a.getResult()==null) return;
            payment.setCard(a.getResult());
        }         
        
        refreshPaymentDetails();
        updateButtonStates();
        paymentDetailField.requestFocus();        
    }
    
    /**
     * Muestra la sucursal del gasto
     */
    private void updateBranchText() { 
        // Joins each allocation's branch name with "; " in list order, so two allocations give "A;
        // B". A lookup failure shows the error and leaves the field's previous text.
        String texto = "";
        for(int i=0; i<expense.branchAllocations.size(); i++) {
            BranchAllocation a = (BranchAllocation) expense.branchAllocations.get(i);

            String nombre;
            try {
                nombre = AppContext.CatalogService.getBranchName( 
                        AppContext.Session, a.branchId);                
            } catch(Exception x) {
                UtilI.showError(this, x);
                return;
            }
            if (i!=0) texto += "; ";
            texto += nombre;
        }
        
        branchField.setText(texto);
    }

    /**
     * Widgets created in initComponents; updateButtonStates decides which of them are enabled or
     * visible in each mode.
     */
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton costCenterButton;
    private JButton chequeButton;
    private JButton conceptButton;
    private JButton accountButton;
    private JButton cashButton;
    private JButton deleteButton;
    private JButton dateButton;
    private ButtonGroup cashBoxGroup;
    private ButtonGroup typeGroup;
    private JButton saveButton;
    private JButton printButton;
    private JButton popupButton;
    private JButton modifyButton;
    private JButton otherButton;
    private JButton previewButton;
    private JButton authorizerButton;
    private JButton clearAuthorizerButton;
    private JButton branchButton;
    private JButton creditCardButton;
    private JButton debitCardButton;
    private JButton expenseTypeButton;
    private JButton transferButton;
    private JButton voucherButton;
    private JCheckBox multiBranchCheck;
    private JLabel descriptionLabel;
    private JLabel idLabel;
    private JLabel branchLabel;
    private JLabel amountLabel;
    private JLabel dateLabel;
    private JLabel currencyLabel;
    private JLabel docTypeLabel;
    private JLabel docNumberLabel;
    private JLabel conceptLabel;
    private JLabel providerLabel;
    private JLabel authorizerLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel typePanel;
    private JScrollPane cashScroll;
    private JLabel costCenterLabel;
    private JLabel settlementLabel;
    private JLabel expenseTypeLabel;
    private JLabel accountLabel;
    private JLabel paymentTypeLabel;
    private JMenuItem resetMenuItem;
    private JPanel cashCardPanel;
    private JPanel detailPanel;
    private JPanel multiCashPanel;
    private JPanel paymentPanel;
    private JPanel singleCashPanel;
    private JPopupMenu popupMenu;
    private JRadioButton receiptRadio;
    private JRadioButton boxRadio;
    private JRadioButton smallBoxRadio;
    private JRadioButton otherTypeRadio;
    private JRadioButton voucherTypeRadio;
    private JScrollPane detailScroll;
    private JTable cashTable;
    private JTable detailTable;
    private JTextField costCenterField;
    private JTextField paymentDetailField;
    private JTextField conceptField;
    private JTextField accountField;
    private JTextField descriptionField;
    private JTextField dateField;
    private JTextField idField;
    private JTextField amountField;
    private JTextField docNumberField;
    private JTextField providerField;
    private JTextField authorizerField;
    private JTextField settlementField;
    private JTextField branchField;
    private JTextField expenseTypeField;


    /**
     * VIEW is an empty form, BROWSE a stored expense on screen, NEW the entry of a new expense and
     * MODIFY the editing of a stored one. The numbers matter only in equality checks.
     */
    private final int MODE_NEW = 3;
    private final int MODE_VIEW = 1;
    private final int MODE_BROWSE = 2;
    private final int MODE_MODIFY = 4;
    /**
     * Starts as VIEW, so the first newExpense call takes the defaults path.
     */
    private int mode = MODE_VIEW; // VIEW

    // Gasto que se ve en pantalla.
    private Expense expense;
    /**
     * Payment of the shown expense: a fresh object for a new expense, and possibly null for a
     * loaded expense without a payment.
     */
    private Payment payment;
    /**
     * When true, updateButtonStates disposes the dialog as soon as the mode is not NEW.
     */
    private boolean standalone;
    private Object result;

    /**
     * Si es falso, el dialogo no se cerrará luego de guardar;
     * permitirá ingresar gastos siguientes.
     */
    private boolean closeAfterSave = false;
    /**
     * Loaded once in initialize and read for printing, the new-expense defaults and the
     * required-field checks.
     */
    private Config config = null;

}

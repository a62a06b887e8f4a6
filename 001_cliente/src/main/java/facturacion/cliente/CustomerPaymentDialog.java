/*
 * Shows one customer payment fetched by its ID in a Swing dialog. An authorized user can change
 * its receipt date, comment, payment instrument and destination accounts and save them, or delete,
 * renumber, preview, print or reassign the payment. initialize loads the document settings and
 * checks the coarse permissions, then loadPayment fetches a PaymentInfo, applies the per-payment
 * access rule, resolves the client and bank names and picks the destination card; showPayment then
 * fills the document, instrument and account tables. The fields mode, payment and deposit are
 * shared state read by updateButtonStates, so every change of mode, payment or allocations is
 * followed by a call to it. The dialog is the listener for its own components, and the dispatch
 * methods at the end route each event to a private handler by comparing the event source.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.AccountAllocation;
import facturacion.ent.BankAccount;
import facturacion.ent.ClientSettings;
import facturacion.ent.CreditNote;
import facturacion.ent.Deposit;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentInfo;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The class implements all four listener interfaces itself: each interactive component registers
 * this instance, and actionPerformed, keyPressed, mousePressed, mouseClicked and windowClosing
 * decide what to do from the event source, so a new control needs both its registration in
 * initComponents and a branch in the matching dispatch method.
 */
public class CustomerPaymentDialog extends JDialog implements ActionListener,
        KeyListener, MouseListener, WindowListener {

    /**
     * Only the values 1, 2 and 4 appear: 1 before any payment is loaded (only Buscar can be on), 2
     * while a loaded payment is shown read-only, and 4 while it is being edited. enterEditMode
     * sets 4, and a successful save, a successful cancel and every successful load set 2.
     */
    private int mode = 1;
    /**
     * The payment on screen, replaced only after a successful loadPayment. In mode 4 the editing
     * handlers change this object in place, savePayment sends it as it stands, and cancelEdit
     * throws the edits away by loading it again from the server.
     */
    private Payment payment;
    /**
     * Set only for cheque ("CH") and bank draft ("VV") payments that have a recorded deposit, and
     * cleared on every load. A non-null value enables the deposit button and gives viewDeposit the
     * ID to open.
     */
    private Deposit deposit;
    /**
     * Rows of the paid-documents table for payments with a client. openDocument reads the extra
     * value "tipoDoc" and column 1 of the clicked row from it, so the rows must stay in the same
     * order as the table.
     */
    private Informe documentModel = null;
    /**
     * Rebuilt from scratch by each fillInstrumentTable call, including each call made after an
     * instrument edit.
     */
    private Informe instrumentModel = null;
    /**
     * Settings that DocumentTypes.load() leaves in DocumentTypes.settings; this dialog reads only
     * printEnabled from them.
     */
    private ClientSettings config = null;

    /** Creates the form and asks for the payment ID */
    public CustomerPaymentDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // -1 tells initialize to ask the user for a payment ID instead of loading one directly.
        initialize(-1);
    }

    /** Creates the form showing the given payment */
    public CustomerPaymentDialog(JDialog owner, boolean modal, int paymentId) {
        super(owner, modal);
        // The given ID is loaded straight away; if it fails to load, initialize disposes the
        // dialog before it is ever shown.
        initialize(paymentId);
    }

    /**
     * The steps run in a fixed order. The components are built first because later steps change
     * their visibility. Then settings load, the general permission check runs, and the payment
     * loads. Every failure disposes and returns before UtilI.showWindow, so a refused or empty
     * dialog never appears.
     */
    private void initialize(int paymentId) {
        initComponents();
        try {
            // DocumentTypes.load() has to run before DocumentTypes.settings is read here, and
            // before DocumentTypes.nameOf and the ADVANCE/SURPLUS constants are used later; if it
            // throws, the dialog is closed.
            DocumentTypes.load();
            config = DocumentTypes.settings;
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();

            return;
        }
        // The destination-account area appears only when accounts are enabled for the application.
        // updateButtonStates later narrows accountPanel further to payments whose
        // allowsDestinationAccounts() is true.
        destinationAccountLabel.setVisible(AppContext.accountsEnabled);
        accountPanel.setVisible(AppContext.accountsEnabled);

        // The buttons are hidden here once; updateButtonStates still switches their enabled state
        // but never makes them visible again.
        if (!config.printEnabled) {
            this.previewButton.setVisible(false);
            this.printButton.setVisible(false);
        }

        // permisos que permiten consultar pagos
        if (!Permiso.ok(200) &&
                !Permiso.ok(201) &&
                !Permiso.ok(219) &&
                !Permiso.ok(220) &&
                !Permiso.ok(221) &&
                !Permiso.ok(222) &&
                !Permiso.ok(223)) {
            // A user holding none of the seven codes is turned away before any ID is asked for.
            // Holding any one of them is enough to reach the lookup, where loadPayment applies the
            // finer rule for each payment.
            UtilI.showError(this,
                "No tiene permiso para consultar pagos recibidos");
            dispose();

            return;
        }

        // Only the first constructor passes -1. promptPaymentId fills idField only through a
        // successful load (showPayment writes it), so an empty idField here means the prompt was
        // cancelled or the load failed, and the dialog closes.
        if (paymentId == -1) {
            promptPaymentId();
            if (this.idField.getText().length() == 0) {
                dispose();

                return;
            }
        } else {
            if (!loadPayment(paymentId)) {
                dispose();

                return;
            }
        }

        // Reached only after a payment was loaded by one of the two paths above, so payment is
        // non-null for updateButtonStates.
        mode = 2;
        updateButtonStates();

        UtilI.showWindow(this);
    }

    /**
     * Returns true once a payment is loaded and shown, and false with a message shown when a fetch
     * fails, the ID does not exist or access is refused. Every lookup that can fail runs before
     * this.payment or any field is changed, so a false return leaves the previous payment on
     * screen untouched. cancelEdit, promptPaymentId and both reassignment handlers depend on that.
     */
    private boolean loadPayment(int paymentId) {
        PaymentInfo paymentInfo;
        try {
            paymentInfo = AppContext.DataAccess.getPaymentInfo(AppContext.Session,
                    paymentId);
        } catch (Exception e) {
            UtilI.showError(this, e);

            return false;
        }
        // The data layer returns null for an ID with no payment, which this dialog reports rather
        // than treats as an error.
        if (paymentInfo == null) {
            UtilI.showError(this,
                    "El pago indicado (ya) NO EXISTE");

            return false;
        }

        // check ownership and permission
        Payment pay = paymentInfo.payment;
        // Holders of 200, 201 or 221 can see any payment. Anyone else needs at least one of the
        // three rules below to pass. For example, a user holding only 219 is refused a "TR"
        // payment but admitted to a "CH" one whatever its date, and a user holding only 222 is
        // admitted to any kind received on paymentInfo.currentDate.
        if (!Permiso.ok(200) &&
                !Permiso.ok(201) &&
                !Permiso.ok(221)) {
            boolean havePermissionBasedAccess = false;
            // The reference date comes with the fetched PaymentInfo and is not the client clock;
            // compareTo returning 0 means the receipt date equals it.
            Fecha paymentDate = paymentInfo.currentDate;

            if (Permiso.ok(222) ||
                    Permiso.ok(223)) {
                if (pay.receiptDate.compareTo(paymentDate) == 0) {
                    havePermissionBasedAccess = true;
                }
            }
            // Code 220 adds a condition to the same-date rule: the payment's createdBy must equal
            // the session nick, with case ignored.
            if (Permiso.ok(220)) {
                if (pay.receiptDate.compareTo(paymentDate) == 0 &&
                        AppContext.Session.nick.equalsIgnoreCase(pay.createdBy)) {
                    havePermissionBasedAccess = true;
                }
            }
            // Code 219 admits cheque and bank draft payments whatever their date or creator.
            if (Permiso.ok(219)) {
                if (pay.kind.equals("CH") || pay.kind.equals("VV")) {
                    havePermissionBasedAccess = true;
                }
            }
            if (!havePermissionBasedAccess) {
                UtilI.showError(this,
                        "No tiene permiso para consultar el pago.");

                return false;
            }
        }

        // Seteo el cliente
        String clientName = "N/A";
        // A clientId of 0 means the payment has no client; the field then shows "N/A" and no
        // lookup is made.
        if (pay.clientId != 0) {
            try {
                clientName = AppContext.DataAccess.getClientName(AppContext.Session, pay.clientId);
            } catch (Exception e) {
                UtilI.showError(this, e);

                return false;
            }
        }

        // The bank name of a recorded deposit is also fetched before this.payment is replaced.
        String bankName = "";
        if ((pay.kind.equals("CH") || pay.kind.equals("VV")) &&
                paymentInfo.deposit != null) {
            try {
                // A bankId of 0 leaves bankName empty, so the destination field reads " - "
                // followed by the account number.
                if (paymentInfo.destinationAccount.bankId != 0) {
                    bankName = AppContext.DataAccess.getBankName(AppContext.Session,
                            paymentInfo.destinationAccount.bankId);
                }
            } catch (Exception e) {
                UtilI.showError(this, e);

                return false;
            }
        }

        // escribo los datos del pago
        payment = paymentInfo.payment;
        this.deposit = null;
        this.customerField.setText(clientName);

        // Only cheque and bank draft payments show the destination box. It has three cards, chosen
        // as follows: the deposit or allocation details ("cardDestinoSi"), the factoring notice
        // ("cardDestinoFactoring"), or the not-yet-cashed notice ("cardDestinoNo").
        if (pay.kind.equals("CH") ||
                pay.kind.equals("VV")) {
            this.destinationPanel.setVisible(true);

            Deposit dep = paymentInfo.deposit;
            this.deposit = dep;
            // With a recorded deposit, the date and account come from the deposit and its
            // destination account.
            if (dep != null) {
                this.dateField.setText("" + dep.date);
                BankAccount account = paymentInfo.destinationAccount;
                destAccountField.setText(
                    bankName + " - " + account.number);

                ((java.awt.CardLayout) this.destinationPanel.getLayout()).
                    show(this.destinationPanel, "cardDestinoSi");
            } else {
                // With no deposit but with allocations, the date comes from the instrument's
                // depositDate. An account of kind 1 shows "CAJA" and kind 2 shows "CAJA CHICA";
                // any other kind writes nothing, so the field keeps its earlier text.
                if (pay.allocations.size() > 0) {
                    this.dateField.setText("" +
                            pay.instrument.depositDate);
                    BankAccount account = paymentInfo.destinationAccount;
                    if (account.kind == 1) {
                        this.destAccountField.setText("CAJA");
                    } else if (account.kind == 2) {
                        this.destAccountField.setText("CAJA CHICA");
                    }

                    ((java.awt.CardLayout) this.destinationPanel.getLayout()).
                        show(this.destinationPanel, "cardDestinoSi");
                } else {
                    // With neither a deposit nor allocations, a nonzero factoringId shows the
                    // factoring card with that ID, which viewFactoringNotes later opens; otherwise
                    // the "SIN COBRAR/DEPOSITAR" card is shown.
                    if (pay.factoringId != 0) {
                        ((java.awt.CardLayout) this.destinationPanel.getLayout()).
                                show(this.destinationPanel, "cardDestinoFactoring");
                        this.factoringIdLabel.setText(
                                "FACTORING DE ID " + pay.factoringId );
                    } else {
                        ((java.awt.CardLayout) this.destinationPanel.getLayout()).
                                show(this.destinationPanel, "cardDestinoNo");
                    }
                }
            }
        } else {
            this.destinationPanel.setVisible(false);
        }
        // The control tab (registration date, time and user) is filled for every payment kind.
        this.registerDateField.setText("" + pay.registerDate);
        this.registerTimeField.setText("" + pay.registerTime);
        this.userField.setText(pay.createdBy);

        // showPayment runs last because it reads this.payment, which was only replaced above.
        showPayment();
        return true;
    }

    /**
     * Called only from loadPayment, after this.payment has been replaced. It fills the header
     * fields, picks the document card, sets the type label and instrument table, and rebuilds the
     * account table. Payment kinds are mapped to labels, for example "CH" to CHEQUE, "VV" to VALE
     * VISTA and "DE" to DESCUENTO.
     */
    private void showPayment() {

        // Escribo los datos del pago
        idField.setText(Util.getCifraConPuntos((long) payment.id));
        advanceField.setText("" +
            payment.receiptDate);
        amountField.setText(Util.getSValorTotalPantalla(payment.amount,
            payment.currency));
        commentField.setText(payment.comment);

        // A payment with a client lists the documents it paid, taken from CatalogService. A
        // payment without a client shows the factoring card instead, with the notice picked by
        // which factoring ID is nonzero; if both are 0 the label keeps the text it got in
        // initComponents.
        if (payment.clientId != 0) {
            ((java.awt.CardLayout) debtCardPanel.getLayout()).show(debtCardPanel, "cardDeudas");

            // Escribo la tabla de documentos que pagó
            try {
                this.documentModel = AppContext.CatalogService.getPaymentDocuments(AppContext.Session, payment.id);
            } catch (Exception e) {
                UtilI.showError(this, e);

                // Returning here also skips the instrument and account tables, so they keep
                // whatever they showed before.
                return;
            }

            // Column widths across this dialog are given as proportions that add up to 100, here
            // five equal columns.
            int[] columnProp = { 20, 20, 20, 20, 20 };

            UtilI.fillTable(debtTable, columnProp, this.documentModel);

        } else {
            ((java.awt.CardLayout) debtCardPanel.getLayout()).show(debtCardPanel, "cardFF");
            if (payment.invoiceFactoringId != 0 ) {
                factoringNoticeLabel.setText("El pago se recibió por una operación de FACTORING de FACTURAS");
            } else if( payment.chequeFactoringId != 0 ) {
                factoringNoticeLabel.setText("El pago se recibió por una operación de FACTORING de CHEQUES");
            }
        }
        // A payment with an instrument object always shows the instrument table. A discount ("DE")
        // has no instrument but still gets a table built from its credit note. Cash ("EF") and
        // other ("OT") payments hide it. A kind that matches no branch keeps the previous label
        // text.
        if( payment.instrument != null ) {
            this.instrumentScroll.setVisible(true);

            if (payment.kind.equals("CH")) {
                this.paymentTypeLabel.setText("TIPO DE PAGO: CHEQUE");
            } else if (payment.kind.equals("VV")) {
                this.paymentTypeLabel.setText("TIPO DE PAGO: VALE VISTA");
            } else if (payment.kind.equals("TR")) {
                this.paymentTypeLabel.setText("TIPO DE PAGO: TRANSFERENCIA");
            } else if (payment.kind.equals("DEF")) {
                this.paymentTypeLabel.setText("TIPO DE PAGO: DEPÓSITO EFECTIVO");
            } else if (payment.kind.equals("TC")) {
                this.paymentTypeLabel.setText("TIPO DE PAGO: TARJETA CRÉDITO");
            } else if (payment.kind.equals("TD")) {
                this.paymentTypeLabel.setText("TIPO DE PAGO: TARJETA DÉBITO");
            }

            fillInstrumentTable();

        } else if (payment.kind.equals("DE")) {
            this.instrumentScroll.setVisible(true);

            this.paymentTypeLabel.setText("TIPO DE PAGO: DESCUENTO");
            fillInstrumentTable();
        } else {
            this.instrumentScroll.setVisible(false);

            if (this.payment.kind.equals("EF")) {
                this.paymentTypeLabel.setText("TIPO DE PAGO: EFECTIVO");
            }
            if (this.payment.kind.equals("OT")) {
                this.paymentTypeLabel.setText("TIPO DE PAGO: OTRO");
            }
        }
        // Escribo la tabla de cuentas
        refreshAccountTable();
    }

    /**
     * Builds a one-row Informe describing the instrument for the current kind and puts it into
     * instrumentTable. It is called on load and again after each instrument edit. If a bank,
     * account or credit-note lookup fails, an error is shown and the table keeps its previous
     * content. For a kind that matches no branch, nothing is written to the table.
     */
    private void fillInstrumentTable() {

        instrumentModel = new Informe();
        Vector row = new Vector();

        // Cheque row: account, number, cheque date, bank name looked up from the instrument's
        // bankId, and place, in the same order as the column titles below.
        if (payment.kind.equals("CH")) {
            row.add(payment.instrument.account);
            row.add(payment.instrument.number);
            row.add(payment.instrument.chequeDate);
            String bank;
            try {
                bank = AppContext.DataAccess.getBankName(AppContext.Session,
                    payment.instrument.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);

                return;
            }
            row.add(bank);
            row.add(payment.instrument.place);
            instrumentModel.agregarFila(row);
            String[] columns = {
                    "Cuenta", "Número", "Fecha Cheque", "Banco", "Plaza"};
            instrumentModel.setTitulosColumnas(columns);
            int[] columnProp = { 12, 12, 12, 44, 20};
            UtilI.fillTable(instrumentTable, columnProp, instrumentModel);
        } else if (payment.kind.equals("VV")) {
            // Bank draft row: the same as a cheque without the cheque date, so four columns whose
            // widths add up to 100.
            row.add(payment.instrument.account);
            row.add(payment.instrument.number);
            String bank;
            try {
                bank = AppContext.DataAccess.getBankName(AppContext.Session,
                        payment.instrument.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);

                return;
            }
            row.add(bank);
            row.add(payment.instrument.place);
            instrumentModel.agregarFila(row);
            String[] columns = { "Cuenta", "Número", "Banco", "Plaza" };
            instrumentModel.setTitulosColumnas(columns);
            int[] columnProp = { 12, 12, 56, 20 };
            UtilI.fillTable(instrumentTable, columnProp, instrumentModel);

        } else if (payment.kind.equals("TR")) {
            // Transfer, cash deposit, credit card and debit card rows are built the same way. The
            // instrument's accountId is resolved to a bank account and its bank, giving the
            // instrument number, the destination account number and the bank name; only the first
            // column title differs.
            BankAccount account;
            String bank;
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session,
                        payment.instrument.accountId);
                bank = AppContext.DataAccess.getBankName(AppContext.Session,
                        account.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);

                return;
            }
            row.add(payment.instrument.number);
            row.add(account.number);
            row.add(bank);
            instrumentModel.agregarFila(row);
            String[] columns = { "N°Transferencia", "N°Cuenta Destino", "Banco" };
            instrumentModel.setTitulosColumnas(columns);
            int[] columnProp = { 30, 30, 40 };
            UtilI.fillTable(instrumentTable, columnProp, instrumentModel);

        } else if (payment.kind.equals("DEF")) {
            BankAccount account;
            String bank;
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session,
                        payment.instrument.accountId);
                bank = AppContext.DataAccess.getBankName(AppContext.Session,
                        account.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);

                return;
            }
            row.add(payment.instrument.number);
            row.add(account.number);
            row.add(bank);
            instrumentModel.agregarFila(row);
            String[] columns = { "Número", "N°Cuenta Destino", "Banco" };
            instrumentModel.setTitulosColumnas(columns);
            int[] columnProp = { 30, 30, 40 };
            UtilI.fillTable(instrumentTable, columnProp, instrumentModel);
            
        } else if (payment.kind.equals("TC")) {
            BankAccount account;
            String bank;
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session,
                        payment.instrument.accountId);
                bank = AppContext.DataAccess.getBankName(AppContext.Session,
                        account.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);

                return;
            }
            row.add(payment.instrument.number);
            row.add(account.number);
            row.add(bank);
            instrumentModel.agregarFila(row);
            String[] columns = { "N°Operación", "N°Cuenta Destino", "Banco" };
            instrumentModel.setTitulosColumnas(columns);
            int[] columnProp = { 30, 30, 40 };
            UtilI.fillTable(instrumentTable, columnProp, instrumentModel);
            
        } else if (payment.kind.equals("TD")) {
            BankAccount account;
            String bank;
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session,
                        payment.instrument.accountId);
                bank = AppContext.DataAccess.getBankName(AppContext.Session,
                        account.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);

                return;
            }
            row.add(payment.instrument.number);
            row.add(account.number);
            row.add(bank);
            instrumentModel.agregarFila(row);
            String[] columns = { "N°Operación", "N°Cuenta Destino", "Banco" };
            instrumentModel.setTitulosColumnas(columns);
            int[] columnProp = { 30, 30, 40 };
            UtilI.fillTable(instrumentTable, columnProp, instrumentModel);
            
        } else if (payment.kind.equals("DE")) {
            // A discount with a credit note shows that note's document type name, issue date,
            // number and amount. A creditNoteId of 0 gives a single "No hay" cell instead.
            if (payment.creditNoteId != 0) {

                CreditNote creditNote;
                try {
                    creditNote = AppContext.DataAccess.getCreditNote(AppContext.Session,
                            payment.creditNoteId);
                } catch (Exception e) {
                    UtilI.showError(this, e);

                    return;
                }
                row.add(DocumentTypes.nameOf(creditNote.docType));
                row.add(creditNote.issueDate);
                row.add(creditNote.number);
                row.add(creditNote.amount);
                instrumentModel.agregarFila(row);
                String[] columns = { "Tipo Doc.", "Fecha Emisión",
                        "Número N.Crédito", "Monto N.Crédito" };
                instrumentModel.setTitulosColumnas(columns);
                // Indexes are zero-based, so 2 and 3 are the note number and amount columns;
                // refreshAccountTable uses the same convention for its amount column.
                int[] numericColumns = { 2, 3 };
                instrumentModel.formatearCifras(numericColumns);
                int[] columnProp = { 30, 24, 23, 23 };
                UtilI.fillTable(instrumentTable, columnProp, instrumentModel);

            } else {
                row.add("No hay");
                instrumentModel.agregarFila(row);
                String[] columns = { "Nota de Crédito" };
                instrumentModel.setTitulosColumnas(columns);
                int[] columnProp = { 100 };
                UtilI.fillTable(instrumentTable, columnProp, instrumentModel);

            }
        }
    }

    /**
     * Derives every control's enabled or visible state from mode, payment, deposit and the user's
     * permissions. The permission checks come last and can only turn things off. It must run after
     * any change to those values, and since several conditions read payment it is called only once
     * a payment is loaded.
     */
    private void updateButtonStates() {
        this.viewCustomerButton.setEnabled(
                ( mode == 2 ) &&
                    payment.clientId != 0 );
        this.searchButton.setEnabled(mode == 2 ||
                mode == 1);
        this.saveButton.setEnabled(mode == 4);
        this.cancelButton.setEnabled(mode == 4);
        this.modifyButton.setEnabled(mode == 2);
        this.deleteButton.setEnabled(mode == 2);
        this.previewButton.setEnabled(mode == 2);
        this.printButton.setEnabled(mode == 2);

        this.editIdButton.setEnabled(mode == 2);
        // The "..." button next to the receipt date (wired to editAmount) and the comment are
        // editable only in mode 4 and not for a discount tied to invoice factoring. For example,
        // "DE" with invoiceFactoringId 7 gives false, while "TR" with 7, or "DE" with 0, gives
        // true.
        this.editAmountButton.setEnabled(mode == 4 &&
                (payment.invoiceFactoringId == 0 ||
                 !payment.kind.equals("DE")) );
        this.viewFactoringButton.setEnabled(mode == 2);
        this.commentField.setEditable(mode == 4 &&
                (payment.invoiceFactoringId == 0 ||
                    !payment.kind.equals("DE")) );
        // The double-click hint appears only while editing a payment that has an instrument
        // object.
        this.hintLabel.setVisible(
                mode == 4 &&
                payment.instrument != null);
        this.viewDepositButton.setEnabled(
                mode == 2 &&
                this.deposit != null);
        // Visibility follows the enabled state, so the deposit button disappears instead of
        // greying out; the check for 459 below can still hide it when it is enabled.
        this.viewDepositButton.setVisible(
                this.viewDepositButton.isEnabled());
        // The advance and surplus assignments are offered only in view mode and only while the
        // payment is not fully assigned.
        this.surplusMenuItem.setEnabled(
                mode == 2 &&
                !payment.isFullyAssigned());
        this.advanceMenuItem.setEnabled(mode == 2 &&
                                        !payment.isFullyAssigned());

        // In edit mode, accounts can be added by hand for every kind except discounts.
        this.addAccountButton.setEnabled(
                mode == 4 &&
                payment.kind.compareTo("DE") != 0);
        // Recomputed on every call, so the panel follows the payment kind as well as the
        // application-wide switch set in initialize.
        this.accountPanel.setVisible(AppContext.accountsEnabled && payment.allowsDestinationAccounts());

        // revisar que tenga permiso
        if (!Permiso.ok(201) &&
                ( !Permiso.ok(223) ||
                    mode != 2 ||
                    !payment.receiptDate.esHoy() ) ) {
            // Without 201, modifying, deleting and reassigning need code 223, view mode and a
            // receipt date of today. For example, a user holding 223 who is viewing a payment
            // received yesterday has all four switched off; for today's payment the states set
            // above stay as they are.
            this.modifyButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.surplusMenuItem.setEnabled(false);
            this.advanceMenuItem.setEnabled(false);
        }
        // Renumbering a payment needs code 230 in addition to view mode.
        if (!Permiso.ok(230)) {
            this.editIdButton.setEnabled(false);
        }
        // Showing the deposit button needs code 459 in addition to a recorded deposit.
        if (!Permiso.ok(459)) {
            this.viewDepositButton.setVisible(false);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        // Every component is created before any is configured, because the configuration below
        // adds components to one another. Each interactive control registers this dialog as its
        // listener, so its handler is reached only through the dispatch methods at the end of the
        // class.
        popupMenu = new javax.swing.JPopupMenu();
        advanceMenuItem = new javax.swing.JMenuItem();
        surplusMenuItem = new javax.swing.JMenuItem();
        rootPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        previewButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        moreButton = new javax.swing.JButton();
        tabs = new javax.swing.JTabbedPane();
        mainPanel = new javax.swing.JPanel();
        customerField = new javax.swing.JTextField();
        customerLabel = new javax.swing.JLabel();
        viewCustomerButton = new javax.swing.JButton();
        receiptDateLabel = new javax.swing.JLabel();
        advanceField = new javax.swing.JTextField();
        editAmountButton = new javax.swing.JButton();
        amountLabel = new javax.swing.JLabel();
        currencyLabel = new javax.swing.JLabel();
        amountField = new javax.swing.JTextField();
        paymentTypeLabel = new javax.swing.JLabel();
        instrumentScroll = new javax.swing.JScrollPane();
        instrumentTable = new javax.swing.JTable();
        commentField = new javax.swing.JTextField();
        commentLabel = new javax.swing.JLabel();
        accountPanel = new javax.swing.JPanel();
        destinationAccountLabel = new javax.swing.JLabel();
        accountScroll = new javax.swing.JScrollPane();
        accountTable = new javax.swing.JTable();
        accountButtonPanel = new javax.swing.JPanel();
        addAccountButton = new javax.swing.JButton();
        hintPanel = new javax.swing.JPanel();
        hintLabel = new javax.swing.JLabel();
        idLabel = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        debtCardPanel = new javax.swing.JPanel();
        debtScroll = new javax.swing.JScrollPane();
        debtTable = new javax.swing.JTable();
        factoringCardPanel = new javax.swing.JPanel();
        factoringNoticeLabel = new javax.swing.JLabel();
        viewFactoringButton = new javax.swing.JButton();
        editIdButton = new javax.swing.JButton();
        destinationPanel = new javax.swing.JPanel();
        destDetailPanel = new javax.swing.JPanel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        destAccountField = new javax.swing.JTextField();
        destAccountLabel = new javax.swing.JLabel();
        depositPanel = new javax.swing.JPanel();
        viewDepositButton = new javax.swing.JButton();
        noChargePanel = new javax.swing.JPanel();
        noChargeLabel = new javax.swing.JLabel();
        factoringDestPanel = new javax.swing.JPanel();
        factoringPanel = new javax.swing.JPanel();
        factoringIdLabel = new javax.swing.JLabel();
        viewFactoringNotesButton = new javax.swing.JButton();
        controlPanel = new javax.swing.JPanel();
        controlDataPanel = new javax.swing.JPanel();
        registerDateLabel = new javax.swing.JLabel();
        registeredByLabel = new javax.swing.JLabel();
        registerTimeLabel = new javax.swing.JLabel();
        userField = new javax.swing.JTextField();
        registerTimeField = new javax.swing.JTextField();
        registerDateField = new javax.swing.JTextField();

        advanceMenuItem.setText("asignar el adelanto...");
        // Both menu items live in popupMenu, which opens only from the "..." button;
        // updateButtonStates enables them.
        advanceMenuItem.addActionListener(this);

        popupMenu.add(advanceMenuItem);

        surplusMenuItem.setText("asignar el sobrante...");
        surplusMenuItem.addActionListener(this);

        popupMenu.add(surplusMenuItem);

        // Closing by the window frame disposes the dialog through this setting, and windowClosing
        // also disposes it explicitly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Pago de Cliente");
        addWindowListener(this);

        // NetBeans AbsoluteLayout places each component at the fixed x, y, width and height given
        // in its AbsoluteConstraints, where -1 keeps the component's preferred size, so moving a
        // control means editing these numbers.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rootPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 6));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);

        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);

        buttonPanel.add(deleteButton);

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

        moreButton.setText("...");
        // This button registers a mouse listener instead of an action listener, so the popup opens
        // on mouse press at the pointer position (mousePressed, then showPopup).
        moreButton.addMouseListener(this);

        buttonPanel.add(moreButton);

        rootPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 468, 720, 36));

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        customerField.setEditable(false);
        mainPanel.add(customerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 27, 270, -1));

        customerLabel.setBackground(new java.awt.Color(255, 0, 102));
        customerLabel.setForeground(new java.awt.Color(0, 0, 255));
        customerLabel.setText("CLIENTE");
        mainPanel.add(customerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, -1, -1));

        viewCustomerButton.setText("ver datos");
        viewCustomerButton.addActionListener(this);

        mainPanel.add(viewCustomerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 27, -1, -1));

        receiptDateLabel.setForeground(new java.awt.Color(0, 0, 250));
        receiptDateLabel.setText("FECHA DE RECIBO");
        mainPanel.add(receiptDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));

        advanceField.setEditable(false);
        mainPanel.add(advanceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 27, 90, -1));

        editAmountButton.setText("...");
        editAmountButton.addActionListener(this);

        mainPanel.add(editAmountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(612, 27, -1, -1));

        amountLabel.setForeground(new java.awt.Color(0, 0, 255));
        amountLabel.setText("MONTO");
        mainPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 9, -1, -1));

        currencyLabel.setText("$");
        mainPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 27, -1, -1));

        amountField.setEditable(false);
        amountField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 27, 90, -1));

        paymentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
        paymentTypeLabel.setText("TIPO DE PAGO :");
        mainPanel.add(paymentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

        // Both tables report clicks to mouseClicked; the handlers act only on double clicks, and
        // editInstrument acts only in edit mode.
        instrumentTable.addMouseListener(this);

        instrumentScroll.setViewportView(instrumentTable);

        mainPanel.add(instrumentScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, 756, 45));

        mainPanel.add(commentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 216, 657, -1));

        commentLabel.setForeground(new java.awt.Color(0, 0, 255));
        commentLabel.setText("COMENTARIO :");
        mainPanel.add(commentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, -1, -1));

        accountPanel.setLayout(new java.awt.BorderLayout());

        destinationAccountLabel.setForeground(new java.awt.Color(0, 0, 255));
        destinationAccountLabel.setText("CUENTA DE DESTINO :");
        accountPanel.add(destinationAccountLabel, java.awt.BorderLayout.NORTH);

        // These four empty rows show only until refreshAccountTable fills the table for a payment
        // whose allowsDestinationAccounts() is true.
        accountTable.setModel(new javax.swing.table.DefaultTableModel(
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
        // Key presses go to keyPressed, where the Delete key removes the selected allocation in
        // edit mode.
        accountTable.addKeyListener(this);
        accountScroll.setViewportView(accountTable);

        accountPanel.add(accountScroll, java.awt.BorderLayout.CENTER);

        accountButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        addAccountButton.setText("Agregar...");
        addAccountButton.addActionListener(this);

        accountButtonPanel.add(addAccountButton);

        accountPanel.add(accountButtonPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(accountPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, 261, 108));

        hintPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        hintLabel.setText("(DOBLE CLICK PARA MODIFICAR)");
        hintPanel.add(hintLabel);

        mainPanel.add(hintPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 306, 234, 18));

        idLabel.setForeground(new java.awt.Color(0, 0, 255));
        idLabel.setText("ID");
        mainPanel.add(idLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        idField.setEditable(false);
        mainPanel.add(idField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 72, -1));

        // The card names "cardDeudas" and "cardFF" given below are the strings showPayment passes
        // to CardLayout.show, so renaming one needs the same change there.
        debtCardPanel.setLayout(new java.awt.CardLayout());

        debtScroll.setBorder(javax.swing.BorderFactory.createTitledBorder("DOCUMENTOS AFECTOS :"));
        debtTable.addMouseListener(this);

        debtScroll.setViewportView(debtTable);

        debtCardPanel.add(debtScroll, "cardDeudas");

        factoringCardPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        factoringNoticeLabel.setText("El pago se recibió por una operación de FACTORING de Facturas");
        factoringCardPanel.add(factoringNoticeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 36, -1, -1));

        viewFactoringButton.setText("ver datos");
        viewFactoringButton.addActionListener(this);

        factoringCardPanel.add(viewFactoringButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 54, -1, -1));

        debtCardPanel.add(factoringCardPanel, "cardFF");

        mainPanel.add(debtCardPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, 756, 144));

        editIdButton.setText("...");
        editIdButton.addActionListener(this);

        mainPanel.add(editIdButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, -1, -1));

        destinationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "DESTINO del documento:", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        // The card names "cardDestinoSi", "cardDestinoNo" and "cardDestinoFactoring" added below
        // must match the strings loadPayment passes to CardLayout.show.
        destinationPanel.setLayout(new java.awt.CardLayout());

        destDetailPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dateLabel.setText("Fecha");
        destDetailPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        dateField.setEditable(false);
        destDetailPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 9, 90, -1));

        destAccountField.setEditable(false);
        destDetailPanel.add(destAccountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 243, -1));

        destAccountLabel.setText("Cuenta Destino");
        destDetailPanel.add(destAccountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        depositPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 5));

        // The button sits on the deposit-details card, so it can only be reached when loadPayment
        // chose that card.
        viewDepositButton.setText("ver depósito");
        viewDepositButton.addActionListener(this);

        depositPanel.add(viewDepositButton);

        destDetailPanel.add(depositPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 0, 144, 36));

        destinationPanel.add(destDetailPanel, "cardDestinoSi");

        noChargePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        noChargeLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        noChargeLabel.setText("SIN COBRAR/DEPOSITAR");
        noChargePanel.add(noChargeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, -1, -1));

        destinationPanel.add(noChargePanel, "cardDestinoNo");

        factoringDestPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        factoringIdLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        factoringIdLabel.setText("EN FACTORING DE ID..");
        factoringPanel.add(factoringIdLabel);

        viewFactoringNotesButton.setText("ver");
        viewFactoringNotesButton.addActionListener(this);

        factoringPanel.add(viewFactoringNotesButton);

        factoringDestPanel.add(factoringPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, 315, 36));

        destinationPanel.add(factoringDestPanel, "cardDestinoFactoring");

        mainPanel.add(destinationPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 324, 378, 90));

        tabs.addTab("Datos Pago", mainPanel);

        controlPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        controlDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos de Control", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        controlDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        registerDateLabel.setText("Fecha Registro");
        controlDataPanel.add(registerDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        // Labels are paired with fields by position: the label at y 63 ("Hora Registro") sits
        // beside registerTimeField, and the one at y 90 ("Usuario registrador") sits beside
        // userField.
        registeredByLabel.setText("Hora Registro");
        controlDataPanel.add(registeredByLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        registerTimeLabel.setText("Usuario registrador");
        controlDataPanel.add(registerTimeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        userField.setEditable(false);
        controlDataPanel.add(userField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 153, -1));

        registerTimeField.setEditable(false);
        controlDataPanel.add(registerTimeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 81, -1));

        registerDateField.setEditable(false);
        controlDataPanel.add(registerDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 81, -1));

        controlPanel.add(controlDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 126, 324, 135));

        tabs.addTab("Datos Control", controlPanel);

        rootPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 801, 468));

        getContentPane().add(rootPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 801, 504));

        // pack sizes the dialog from the absolute constraints of rootPanel, 801 by 504.
        pack();
    }//GEN-END:initComponents

    /**
     * A double click on a document row opens that document's record dialog, not modal, using the
     * row's "tipoDoc" extra as its kind and column 1 as its number. Advance and surplus rows are
     * skipped because they are returned before any dialog opens.
     */
    private void openDocument(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_openDocument

        if (evt.getClickCount() != 2) {
            return;
        }
        int row = this.debtTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        
        int documentKind = this.documentModel.getExtraInt(row, "tipoDoc");
        if (documentKind == DocumentTypes.ADVANCE ||
            documentKind == DocumentTypes.SURPLUS) {
            return;
        }
        InvoiceHelper.openRecordDialog((JDialog) this,
            false,
            (long) this.documentModel.getInt(row, 1),
            documentKind);

    }//GEN-LAST:event_openDocument

    /**
     * In edit mode, a double click on the instrument table opens the editor for the payment kind,
     * modal and seeded with the current instrument. A null result means the editor was cancelled.
     * Otherwise the result replaces the instrument on the in-memory payment and the table is
     * rebuilt. Nothing reaches the server until savePayment.
     */
    private void editInstrument(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_editInstrument
        if (evt.getClickCount() != 2) {
            return;
        }

        if (mode != 4) {
            return;
        }

        if (payment.kind.equals("CH")) {
            ChequeDialog dlg = new ChequeDialog(this, true,
                this.payment.instrument, true);
            if (dlg.getCheque() == null) {
                return;
            }
            payment.setCheque(dlg.getCheque());
            fillInstrumentTable();
        } else if (payment.kind.equals("VV")) {
            BankDraftDialog dlg = new BankDraftDialog(this, true,
                this.payment.instrument, true);
            if (dlg.getResult() == null) {
                return;
            }
            payment.setBankDraft(dlg.getResult());
            fillInstrumentTable();
        } else if (payment.kind.equals("TR")) {
            TransferDialog dlg = new TransferDialog(this, true,
                this.payment.instrument, true);
            if (dlg.getResult() == null) {
                return;
            }
            payment.setTransfer(dlg.getResult());
            fillInstrumentTable();
        } else if (payment.kind.equals("DEF")) {
            DepositDialog dlg = new DepositDialog(this, true,
                this.payment.instrument, true);
            if (dlg.getResult() == null) {
                return;
            }
            payment.setCashDeposit(dlg.getResult());
            fillInstrumentTable();
            
        } else if (payment.kind.equals("TC")) {
            CardPaymentDialog dlg = new CardPaymentDialog(this, true,
                this.payment.instrument, true);
            if (dlg.getPayment() == null) {
                return;
            }
            payment.setCreditCard(dlg.getPayment());
            fillInstrumentTable();
            
        } else if (payment.kind.equals("TD")) {
            DebitPaymentDialog dlg = new DebitPaymentDialog(this, true,
                this.payment.instrument, true);
            if (dlg.getResult() == null) {
                return;
            }
            payment.setDebitCard(dlg.getResult());
            fillInstrumentTable();
            
        } else if (payment.kind.equals("DE")) {
            // The discount editor receives the whole payment and the current mode instead of just
            // the instrument, and its result goes to setDiscount.
            DiscountDialog dlg = new DiscountDialog(this, true,
                payment, mode);
            if (dlg.getDocumento() == null) {
                return;
            }
            payment.setDiscount( dlg.getDocumento() );
            fillInstrumentTable();
        }

    }//GEN-LAST:event_editInstrument

    /**
     * Edits are made in place on this.payment, so cancelling reloads it from the server. If the
     * reload fails, the dialog stays in mode 4 with the edited object still in place.
     */
    private void cancelEdit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelEdit
        if (!loadPayment(payment.id)) {
            return;
        }
        mode = 2;
        updateButtonStates();
    }//GEN-LAST:event_cancelEdit

    /**
     * No copy of the payment is kept on entering edit mode; cancelEdit relies on reloading from
     * the server instead.
     */
    private void enterEditMode(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enterEditMode
        mode = 4;
        updateButtonStates();
    }//GEN-LAST:event_enterEditMode

    /**
     * After confirmation the payment is deleted on the server and the dialog closes; if the delete
     * fails, the dialog stays open on the same payment.
     */
    private void deletePayment(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deletePayment
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }
        try {
            AppContext.CatalogService.deletePayment(AppContext.Session,
                payment.id);
        } catch (Exception e) {
            UtilI.showError(this, e);

            return;
        }
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_deletePayment

    /**
     * Edits the receipt date, not the amount: VObtFecha is seeded with the current receipt date,
     * and a null result means cancelled. The new date is kept only on the in-memory payment and
     * shown in advanceField until savePayment sends it.
     */
    private void editAmount(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editAmount
        VObtFecha dlg = new VObtFecha(this, true, payment.receiptDate);
        if (dlg.get() == null) {
            return;
        }
        payment.receiptDate = dlg.get();

        this.advanceField.setText("" + payment.receiptDate);
    }//GEN-LAST:event_editAmount

    private void viewCustomerData(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewCustomerData
        // Opens the client's data non-modally; the button is enabled only in view mode for
        // payments with a client.
        new ClientDialog(this, false, payment.clientId, false);
    }//GEN-LAST:event_viewCustomerData

    /**
     * Validates in this order: comment, destination date, then the account total. Each refusal
     * returns in mode 4 with the edits kept, so the user can correct them and save again.
     */
    private void savePayment(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_savePayment
        // verifico el comentario
        commentField.setText(Util.formatear(commentField.getText()));
        payment.comment = commentField.getText();
        if( payment.comment.length() == 0 && payment.requiresComment() ) {
            UtilI.showWarning(this,
                "Para este tipo de pago, debe indicar un comentario para"
                + " especificar mejor.");
            this.commentField.requestFocus();

            return;
        }

        // SI se reasigna, fecha destinado es obligatoria
        if (payment.destinationId != 0 &&
                payment.destinationDate == null) {
            // A nonzero destinationId requires a destination date.
            UtilI.showWarning(this,
                    "Ingrese la fecha de destinamiento.");

            return;
        }
        
        // For a payment with a single account, other than cash, the allocations are replaced by
        // one allocation of kind 1 for the full amount to the instrument's account, and any rows
        // added by hand are dropped. For example, a transfer of 150000 into account 12 is saved
        // with one row: account 12, 150000.
        if( this.payment.hasSingleAccount() &&
                !payment.kind.equals("EF") ) {
            this.payment.allocations.clear();
            
            AccountAllocation acct = new AccountAllocation();
            acct.accountId = payment.instrument.accountId;
            acct.amount = payment.amount;
            acct.kind = 1;
            this.payment.allocations.add(acct);
        }

        // The destination total is checked against the payment amount. For an amount of 100000,
        // allocations of 120000 are refused, 60000 asks for confirmation, and 0 or exactly 100000
        // saves without asking.
        BigDecimal destinado = payment.getAccountsTotal();

        if (destinado.compareTo(payment.amount ) > 0) {
            UtilI.showError(this,
                    "El monto enviado a cuentas es MAYOR al monto del pago.");

            return;
        }
        if (destinado.compareTo(BigDecimal.ZERO) > 0 &&
                destinado.compareTo(payment.amount) < 0) {
            if (!UtilI.confirm(this,
                    "El monto enviado a cuentas es MENOR al monto del pago."
                            + "\nDesea aún así guardar?")) {
                return;
            }
        }

        // grabo
        try {
            // If the save fails, the dialog stays in mode 4 with the edits in place.
            AppContext.CatalogService.savePayment(AppContext.Session,
                payment);
        } catch (Exception e) {
            UtilI.showError(this, e);

            return;
        }

        // actualizo la interfaz
        mode = 2;
        // Back in view mode, the dialog shows the in-memory payment as saved; it does not reload
        // from the server.
        updateButtonStates();
    }//GEN-LAST:event_savePayment

    private void closeWindow(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeWindow
        // Explicit hide and dispose on the window's closing event, alongside DISPOSE_ON_CLOSE.
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_closeWindow

    /**
     * Delete removes the selected allocation only in edit mode. The table row index equals the
     * allocation index because refreshAccountTable adds one row per allocation, in list order.
     */
    private void removeAccountRow(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_removeAccountRow
        if (mode != 4) {
            return;
        }

        // chequeo si presionó DEL
        if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        int row = this.accountTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        // borro
        this.payment.allocations.remove(row);
        refreshAccountTable();
        updateButtonStates();
    }//GEN-LAST:event_removeAccountRow

    private void addAccount(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addAccount
        // Any account kind can be chosen. The amount prompt starts at the full payment amount and
        // uses the chosen account's currency, and a cancelled prompt adds nothing.
        AccountSelectDialog dlg = new AccountSelectDialog(
            this, true, BankAccount.ANY_KIND);
        if (dlg.getResult() == null) {
            return;
        }
        BankAccount account = (BankAccount) dlg.getResult();

        BigDecimal monto = UtilI.askDecimal(this,
                "Monto?",
                this.payment.amount,
                0L, false, account.currency);
        if (monto == null) {
            return;
        }
        
        // agrego
        AccountAllocation allocation = new AccountAllocation();
        allocation.accountId = account.id;
        allocation.amount = monto;
        // The new allocation is appended without a kind; savePayment checks the total against the
        // amount.
        payment.allocations.add(allocation);

        refreshAccountTable();
        updateButtonStates();
    }//GEN-LAST:event_addAccount

    private void openPreview(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openPreview

        // Preview and print both hand the in-memory payment to a PaymentPrinter; they are enabled
        // only in view mode.
        PaymentPrinter dlg = new PaymentPrinter( this, null);
        dlg.setPayment(payment);
        dlg.showPreview(true);

    }//GEN-LAST:event_openPreview

    private void printPayment(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printPayment
        PaymentPrinter dlg = new PaymentPrinter( this, null );
        dlg.setPayment(payment);
        dlg.printPayment();
    }//GEN-LAST:event_printPayment

    private void viewFactoringDetails(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewFactoringDetails
        // A nonzero invoice factoring ID opens the invoice factoring dialog; otherwise the cheque
        // factoring ID is used. The button is on the card showPayment uses for payments without a
        // client.
        if( payment.invoiceFactoringId != 0) {
            new FactoringDialog(this, false, payment.invoiceFactoringId );
        } else {
            new FactoringDialog2( this, false, payment.chequeFactoringId );
        }
    }//GEN-LAST:event_viewFactoringDetails

    /**
     * The prompt starts at the current ID. After confirmation the server renumbers the payment,
     * and only then does the local ID change, so later reloads and saves use the new number. A
     * failure leaves the old ID in place.
     */
    private void editId(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editId
        Integer n = UtilI.askInteger(this,
            "Nuevo ID?",
            "" + payment.id,
            1 );
        if( n == null  ) {
            return;
        }
        int newId = n.intValue();
        if (!UtilI.confirm(this, "Está seguro de modificar el ID a "
                + newId + " ?")) {
            return;
        }

        // grabo
        try {
        	AppContext.CatalogService.changePaymentId(
                AppContext.Session,
                payment.id,
                newId);
        } catch (Exception e) {
        	UtilI.showError(this,
                e);

            return;
        }
        this.payment.id = newId;
        this.idField.setText(Util.getCifraConPuntos((long) payment.id));
    }//GEN-LAST:event_editId

    private void searchPayment(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_searchPayment
        // Searching reuses the prompt: a cancel or a failed load keeps the current payment and
        // mode.
        promptPaymentId();
    }//GEN-LAST:event_searchPayment

    private void showPopup(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_showPopup
        this.popupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    }//GEN-LAST:event_showPopup

    /**
     * The reassignment dialog gets a freshly fetched payment (see documentPayment). After it
     * closes, the payment is reloaded and the buttons are refreshed, so the document list and
     * isFullyAssigned come from the server.
     */
    private void assignSurplus(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_assignSurplus
        Payment docPayment = documentPayment();
        if (docPayment == null) {
            return;
        }
        new PaymentReassignDialog( this, true, docPayment );
        loadPayment( payment.id );
        updateButtonStates();
    }//GEN-LAST:event_assignSurplus

    private void viewDeposit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewDeposit
        // Enabled only when loadPayment found a recorded deposit, so this.deposit is non-null
        // here.
        new DepositDialog2( this, false, this.deposit.id );
    }//GEN-LAST:event_viewDeposit

    /**
     * The shown payment as the surplus and advance dialogs read it: with what it paid to each
     * document in allocations, where this window keeps its destination accounts.
     */
    private Payment documentPayment() {
        // On a failed fetch the error is shown and null returned, and both callers stop without
        // opening a dialog.
        try {
            return AppContext.CatalogService.getPayment(AppContext.Session, payment.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return null;
        }
    }

    /**
     * Same sequence as assignSurplus, but it opens the advance assignment dialog.
     */
    private void assignAdvance(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_assignAdvance
        Payment docPayment = documentPayment();
        if (docPayment == null) {
            return;
        }
        new AsignacionAdelantoDialog( this, true, docPayment );
        loadPayment( payment.id );
        updateButtonStates();
    }//GEN-LAST:event_assignAdvance

    private void viewFactoringNotes(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewFactoringNotes
        // Uses the factoring ID of the destination card, not the invoice or cheque factoring IDs
        // that viewFactoringDetails reads.
        new FactoringDialog2( this, false, payment.factoringId );
    }//GEN-LAST:event_viewFactoringNotes

    /**
     * A cancelled prompt returns null and changes nothing. A failed load also keeps the previous
     * payment and mode, because loadPayment changes nothing before its last lookup succeeds.
     */
    private void promptPaymentId() {
        // Prompt para el ID del pago
        Integer n = UtilI.askInteger(this,
                "ID del Pago?", null, 1);
        if (n == null) {
            return;
        }

        if (!loadPayment(n.intValue())) {
            return;
        }
        
        mode = 2;
        updateButtonStates();
    }
    
    /**
     * Rebuilds the destination-account table with one row per allocation, in list order, which
     * removeAccountRow relies on. It does nothing when no payment is loaded or the payment takes
     * no destination accounts. It looks up the account and bank for each row; a failed lookup
     * shows an error and leaves the table as it was.
     */
    private void refreshAccountTable() {
        if( payment == null ||
            !payment.allowsDestinationAccounts() ) {
            return;
        }
        
        // creo el modelo
        String[] columns = new String[] {
            "Banco cuenta",
            "Número cuenta",
            "Monto"
        };
        Informe model = new Informe(columns);
        int[] numericColumns = new int[] {2};
        model.formatearCifras(numericColumns);

        for (int i = 0; i < payment.allocations.size(); i++) {
            AccountAllocation allocation = (AccountAllocation) payment.allocations.get(i);
            String bankName = "";
            BankAccount bankAccount;
            try {
                bankAccount = AppContext.DataAccess.getBankAccount(
                    AppContext.Session,
                    allocation.accountId);
                // A bankId of 0 leaves the bank name empty rather than failing.
                if (bankAccount.bankId != 0) {
                    bankName = AppContext.DataAccess.getBankName(
                        AppContext.Session,
                        bankAccount.bankId);
                }
            } catch (Exception e) {
                UtilI.showError(this, e);

                return;
            }

            Vector values = new Vector();
            // Kind 1 and kind 2 accounts show "CAJA" and "CAJA CHICA" with "n/a" for the number;
            // any other kind shows its bank name and account number.
            if (bankAccount.kind == 1) {
                values.add("CAJA");
                values.add("n/a");
            } else if (bankAccount.kind == 2) {
                values.add("CAJA CHICA");
                values.add("n/a");
            } else {
                values.add(bankName);
                values.add(bankAccount.number);
            }
            values.add(allocation.amount);
            model.agregarFila(values);
        }
        int[] columnProps = new int[] {35, 35, 30};
        UtilI.fillTable(accountTable, columnProps, model);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem advanceMenuItem;
    /**
     * Despite its name, this field holds the receipt date, written by showPayment and by
     * editAmount.
     */
    private javax.swing.JTextField advanceField;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JTextField amountField;
    private javax.swing.JButton editAmountButton;
    private javax.swing.JPanel factoringCardPanel;
    private javax.swing.JLabel factoringNoticeLabel;
    private javax.swing.JButton viewFactoringButton;
    private javax.swing.JLabel receiptDateLabel;
    private javax.swing.JTextField userField;
    private javax.swing.JTextField registerDateField;
    private javax.swing.JPanel controlDataPanel;
    private javax.swing.JLabel registerDateLabel;
    private javax.swing.JPanel factoringPanel;
    private javax.swing.JPanel depositPanel;
    private javax.swing.JButton viewDepositButton;
    private javax.swing.JMenuItem surplusMenuItem;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JScrollPane instrumentScroll;
    private javax.swing.JTable instrumentTable;
    private javax.swing.JLabel idLabel;
    private javax.swing.JTextField idField;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton previewButton;
    private javax.swing.JButton moreButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JTextField dateField;
    private javax.swing.JPanel destDetailPanel;
    private javax.swing.JLabel destAccountLabel;
    private javax.swing.JTextField destAccountField;
    private javax.swing.JTextField commentField;
    private javax.swing.JLabel commentLabel;
    private javax.swing.JTextField registerTimeField;
    private javax.swing.JButton addAccountButton;
    private javax.swing.JLabel registeredByLabel;
    private javax.swing.JLabel registerTimeLabel;
    private javax.swing.JLabel destinationAccountLabel;
    private javax.swing.JButton viewFactoringNotesButton;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JScrollPane debtScroll;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JPanel debtCardPanel;
    private javax.swing.JPanel destinationPanel;
    private javax.swing.JPanel hintPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JPanel accountPanel;
    private javax.swing.JScrollPane accountScroll;
    private javax.swing.JPanel factoringDestPanel;
    private javax.swing.JTable debtTable;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel accountButtonPanel;
    private javax.swing.JTable accountTable;
    private javax.swing.JButton editIdButton;
    private javax.swing.JPanel noChargePanel;
    private javax.swing.JLabel noChargeLabel;
    private javax.swing.JLabel factoringIdLabel;
    private javax.swing.JLabel customerLabel;
    private javax.swing.JTextField customerField;
    private javax.swing.JButton viewCustomerButton;
    private javax.swing.JLabel paymentTypeLabel;
    private javax.swing.JLabel currencyLabel;
    // End of variables declaration//GEN-END:variables

    public void actionPerformed(ActionEvent e) {
        // Each source maps to exactly one handler, matched by identity; events from any other
        // source are ignored.
        if( e.getSource() == searchButton ) {
            searchPayment( e );
        } else if( e.getSource() == deleteButton ) {
            deletePayment( e );
        } else if( e.getSource() == modifyButton ) {
            enterEditMode( e );
        } else if( e.getSource() == saveButton ) {
            savePayment( e );
        } else if( e.getSource() == cancelButton ) {
            cancelEdit( e );
        } else if( e.getSource() == previewButton ) {
            openPreview( e );
        } else if( e.getSource() == printButton ) {
            printPayment( e );
        } else if( e.getSource() == viewCustomerButton ) {
            viewCustomerData( e );
        } else if( e.getSource() == editAmountButton ) {
            editAmount( e );
        } else if( e.getSource() == addAccountButton ) {
            addAccount( e );
        } else if( e.getSource() == viewFactoringButton ) {
            viewFactoringDetails( e );
        } else if( e.getSource() == editIdButton ) {
            editId( e );
        } else if( e.getSource() == viewDepositButton ) {
            viewDeposit( e );
        } else if( e.getSource() == advanceMenuItem ) {
            assignAdvance( e );
        } else if( e.getSource() == surplusMenuItem ) {
            assignSurplus( e );
        } else if( e.getSource() == viewFactoringNotesButton ) {
            viewFactoringNotes( e );
        }
    }

    public void keyTyped(KeyEvent evt) {}
    public void keyReleased(KeyEvent evt) {}
    /**
     * Only the account table reports key presses; removeAccountRow then checks for the Delete key
     * and edit mode.
     */
    public void keyPressed(KeyEvent e) {
        if( e.getSource() == this.accountTable ) {
            removeAccountRow( e );
        }
    }

    public void mouseReleased(MouseEvent evt) {}
    /**
     * The popup opens on press, not click, which is why moreButton uses a mouse listener.
     */
    public void mousePressed(MouseEvent evt) {
        if( evt.getSource() == this.moreButton ) {
            showPopup( evt );
        }
    }
    public void mouseExited(MouseEvent evt) {}
    public void mouseEntered(MouseEvent evt) {}
    /**
     * Single clicks also arrive here; the click-count check inside each handler keeps them from
     * doing anything.
     */
    public void mouseClicked(MouseEvent e) {
        if( e.getSource() == this.instrumentTable ) {
            editInstrument( e );
        } else if( e.getSource() == this.debtTable ) {
            openDocument( e );
        }
    }

    /**
     * Only this dialog's own closing event is handled.
     */
    public void windowClosing(WindowEvent e) {
        if( e.getSource() == this ) {
            closeWindow( e );
        }
    }
    public void windowOpened(WindowEvent evt) {}
    public void windowIconified(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}
    public void windowDeactivated(WindowEvent evt) {}
    public void windowClosed(WindowEvent evt) {}
    public void windowActivated(WindowEvent evt) {}

}

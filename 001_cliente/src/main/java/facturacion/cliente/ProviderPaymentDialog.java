/*
 * Shows a single supplier or expense payment in a Swing dialog and lets users with the required
 * permissions change its date, comment, detail and source accounts, then save, delete, renumber,
 * preview or print it. The constructor loads the purchase settings, checks the general
 * permissions, and then loads the given ID or prompts for one. Any failure disposes the dialog
 * before it is shown. The loaded payment lives in one field. showPayment fills the documents or
 * expense card, the detail table and the source-accounts table from it. Edits change that object
 * in place until Save sends it to CatalogService or Cancel fetches it again. The mode field
 * switches between view (2) and edit (4), and updateButtonStates must run after every change to
 * mode or payment.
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

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.AccountPayment;
import facturacion.ent.BankAccount;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, table, key and window event, and dispatches by
 * comparing the event source with each component field.
 */
public class ProviderPaymentDialog extends JDialog
implements ActionListener, KeyListener, MouseListener, WindowListener
{
    /**
     * 1 only until a payment is loaded. After that it is 2 (view) or 4 (edit), and
     * updateButtonStates and the edit handlers read these values.
     */
    private int mode= 1;
    /**
     * Payment currently shown and edited in place. It is null until loadPaymentById succeeds, and
     * updateButtonStates and every handler assume it is set.
     */
    private facturacion.ent.Payment payment;
    /**
     * Row data behind docsTable, kept so openDocument can read the document number and the
     * "tipoDoc" extra for the clicked row. Row indexes must match the table.
     */
    private reutil.Informe docsModel= null;
    /**
     * Model last built by buildDetailTable. It is assigned only when that method reaches its end.
     */
    private reutil.Informe detailModel= null;
    /**
     * Purchase settings taken from DocumentTypes once loadPurchases has run. Here it only decides
     * whether Preview and Print are visible.
     */
    private facturacion.ent.ClientSettings session= null;

    /** Crea el diálogo y muestra el pago indicado; con -1 pide el ID. */
    public ProviderPaymentDialog(JDialog parent, boolean modal, int paymentId) {
        super(parent, modal);
        // All setup, loading and showing happen inside the constructor, so the dialog is already
        // shown or disposed by the time it returns.
        loadPayment(paymentId);
    }
    /**
     * Components must exist before any failure path, because showError and dispose run on this
     * dialog. The order is: settings, visibility, general permission, payment load, view mode,
     * show.
     */
    private void loadPayment(int paymentId) {
        initComponents();
        try {
            // loadPurchases must run first, because it is what fills DocumentTypes.settings. If it
            // throws, the dialog is disposed without ever being shown.
            facturacion.ent.DocumentTypes.loadPurchases();
            session= facturacion.ent.DocumentTypes.settings;
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            this.dispose();
            return;
        }
        // The source-account widgets are hidden whenever accounts are disabled app-wide.
        // updateButtonStates applies the same flag again once a payment is known.
        this.originAccountLabel.setVisible(AppContext.accountsEnabled);
        this.accountsPanel.setVisible(AppContext.accountsEnabled);
        if (!session.showPrintOptions) {
            previewButton.setVisible(false);
            printButton.setVisible(false);
        }

        // Valida permiso
        if (!reutil.Permiso.ok(1200) &&
            !reutil.Permiso.ok(1201) &&
            !reutil.Permiso.ok(1219) &&
            !reutil.Permiso.ok(1220) &&
            !reutil.Permiso.ok(1221) &&
            !reutil.Permiso.ok(1222) &&
            !reutil.Permiso.ok(1223))
        {
            // The user needs at least one of the seven listed permissions just to open the dialog.
            // loadPaymentById applies the finer, per-payment check.
            UtilI.showError(this, "No tiene permiso para consultar pagos emitidos");
            this.dispose();
            return;
        }
        
        // Obtiene el Payment a mostrar
        if (paymentId == -1) {
            // idField is filled only by showPayment, which runs only after a successful load. An
            // empty idField therefore means the user cancelled the prompt or the load failed, and
            // the dialog closes.
            promptLoadById();
            if (idField.getText().length() == 0) {
                this.dispose();
                return;
            }
        }else {
            // A known ID that fails to load (error, missing payment or no permission) closes the
            // dialog. The error has already been shown inside loadPaymentById.
            if (!loadPaymentById(paymentId)) {
                this.dispose();
                return;
            }
        }
        // The -1 path already sets view mode inside promptLoadById. Both paths end here in mode 2
        // with the buttons synced before the window is shown.
        mode= 2;
        updateButtonStates();
        
        // Final
        UtilI.showWindow(this);
    }
    /**
     * Fetches the payment, applies the per-payment permission rules, resolves the supplier name
     * and only then replaces the payment field and shows it. Returns false on any failure, so a
     * failed search leaves the previously shown payment untouched.
     */
    private boolean loadPaymentById(int paymentId) {
        facturacion.ent.Payment tmpPayment;
        try {
            tmpPayment= AppContext.CatalogService.getPayment(
                AppContext.Session, paymentId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // A null result is treated as a payment that does not exist, for example one deleted after
        // its ID was listed.
        if (tmpPayment == null) {
            UtilI.showError(this, "El pago indicado (ya) NO EXISTE");
            return false;
        }
        
        // Valida permiso
        if (!(reutil.Permiso.ok(1200) ||
            reutil.Permiso.ok(1201) ||
            reutil.Permiso.ok(1221))) {
            // Reached only without 1200, 1201 or 1221. Each rule below can grant access, and
            // access is refused only if none does. Example: with only 1220, a payment dated today
            // and registered under the same nick (case-insensitive) is shown, but one dated
            // yesterday is refused.
            boolean hasPermission= false;
            Fecha today;
            try {
                // Today's date comes from DataAccess rather than the local clock, and the same-day
                // rules compare against it.
                today= AppContext.DataAccess.getCurrentDate(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
            // 1222 or 1223 allow only payments whose date compares equal to today.
            if (reutil.Permiso.ok(1222) ||
                reutil.Permiso.ok(1223)) {
                if (tmpPayment.date.compareTo(today) == 0) {
                    hasPermission= true;
                }
            }
            // 1220 needs both the same-day date and that the logged-in nick registered the
            // payment.
            if (reutil.Permiso.ok(1220))
            {
                if (tmpPayment.date.compareTo(today) == 0 &&
                    AppContext.Session.nick.equalsIgnoreCase(
                        tmpPayment.registerUser))
                {
                    hasPermission= true;
                }
            }
            // 1219 grants access to cheque ("CH") and "VV" payments on any date.
            if (reutil.Permiso.ok(1219))
            {
                if (tmpPayment.paymentType.equals("CH") ||
                    tmpPayment.paymentType.equals("VV")) {
                    hasPermission= true;
                }
            }
            if (!hasPermission) {
                UtilI.showError(this, "No tiene permiso para consultar el pago.");
                return false;
            }
        }
        
        // Obtiene Proveedor
        String supplierName= "Gasto";
        // A supplierId of 0 marks an expense payment. It keeps the "Gasto" label and skips the
        // name lookup.
        if (tmpPayment.supplierId != 0) {
            try {
                supplierName= AppContext.CatalogService.getSupplierName(AppContext.Session,
                    tmpPayment.supplierId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }

        // Muestra
        payment= tmpPayment;
        // The supplier and registration fields are set only here. showPayment (also used by
        // reloadPayment) does not touch them.
        providerField.setText(supplierName);
        regDateField.setText(""+tmpPayment.regDate);
        regTimeField.setText(""+tmpPayment.regTime);
        regUserField.setText(tmpPayment.registerUser);
        showPayment();
        return true;
    }
    private void showPayment() {
        // Fills the header fields, switches the card between documents and expense, picks the
        // payment-type label and detail table, and rebuilds the source-accounts table. If the
        // documents fetch fails, it returns before the type label and the accounts table are
        // updated.
        idField.setText(reutil.Util.getCifraConPuntos((long)payment.id));
        // amountField holds the payment date (shown under "FECHA DE EMISIÓN"); amountTextField
        // holds the amount.
        amountField.setText(""+payment.date);
        amountTextField.setText(reutil.Util.getCifraConPuntos(payment.amount));
        commentField.setText(payment.comment);

        // Documentos afectos, solo para Proveedor
        // Es posible que sea Gasto
        if (payment.supplierId != 0) {
            ((java.awt.CardLayout)cardPanel.getLayout()).show(cardPanel,"cardDocs");
            try {
                docsModel= AppContext.CatalogService.getPaymentDocuments(AppContext.Session,
                                payment.id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // Five columns of equal width for the affected-documents table returned by
            // getPaymentDocuments.
            int[] columnsSize= new int[] { 20, 20, 20, 20, 20 };
            UtilI.fillTable(docsTable, columnsSize, docsModel);
        }else {
            ((java.awt.CardLayout)cardPanel.getLayout()).show(cardPanel,"cardGasto");
        }

        
        // Muestra el pago
        if (payment.detail != null) {
            // A non-null detail means a cheque, "VV", transfer or debit-card payment. Its single
            // detail row comes from buildDetailTable.
            detailScroll.setVisible(true);
            if (payment.paymentType.equals("CH")) {
                paymentTypeLabel.setText("TIPO DE PAGO: CHEQUE");
            }else if (payment.paymentType.equals("VV")) {
                paymentTypeLabel.setText("TIPO DE PAGO: VALE VISTA");
            }else if (payment.paymentType.equals("TR")) {
                paymentTypeLabel.setText("TIPO DE PAGO: TRANSFERENCIA");
            }else if (payment.paymentType.equals("TD")) {
                paymentTypeLabel.setText("TIPO DE PAGO: TARJETA DÉBITO");
            }
            buildDetailTable();
        }
        else if (payment.paymentType.equals("DE")) {
            // A discount ("DE") has no detail object but still gets a one-row table from its
            // credit note, or a "No hay" row when it has none.
            detailScroll.setVisible(true);
            paymentTypeLabel.setText("TIPO DE PAGO: DESCUENTO");
            buildDetailTable();
        }
        else {
            // The remaining types have no detail table. The label is set only for the listed
            // codes, so an unlisted code keeps whatever text the label had before.
            detailScroll.setVisible(false);
            if (payment.paymentType.equals("EF")) {
                paymentTypeLabel.setText("TIPO DE PAGO: EFECTIVO");
            }
            if (payment.paymentType.equals("DEF")) {
                paymentTypeLabel.setText("TIPO DE PAGO: DEPÓSITO EFECTIVO");
            }
            if (payment.paymentType.equals("TC")) {
                paymentTypeLabel.setText("TIPO DE PAGO: TARJETA CRÉDITO");
            }
            else if (payment.paymentType.equals("OT")) {
                paymentTypeLabel.setText("TIPO DE PAGO: OTRO");
            }
        }
        // Runs for every payment type, so the accounts table always reflects payment.accounts
        // after a show or reload.
        refreshAccountsTable();
    }
    /**
     * Construye la tabla del detalle del pago.
     * Asigna valor a detailModel.
     * Un Cheque, Vale Vista, Transferencia o Tarjeta Débito incluye 1 sola
     * fila y columnas: datos del Cheque, Vale Vista, Transferencia o Tarjeta Débito.
     * Un Descuento incluye 1 sola fila: tipo, fecha, número y monto de la
     * Nota de Crédito cuando la tenga.
     */
    private void buildDetailTable() {
        // Each branch builds a one-row model and fills detailTable. A failed lookup returns early,
        // which leaves detailTable and detailModel as they were.
        reutil.Informe model= new reutil.Informe();
        java.util.Vector row= new java.util.Vector();
        facturacion.ent.BankAccount account;
        // Cheque, "VV", transfer and debit card all read the source account from
        // detail.bankAccountId and then that account's bank name. A failure in either lookup
        // aborts the table.
        if (payment.paymentType.equals("CH")) {
            String bankName;
            try {
                account= AppContext.DataAccess.getBankAccount(
                    AppContext.Session, payment.detail.bankAccountId);
                bankName= AppContext.DataAccess.getBankName(
                    AppContext.Session, account.bankId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            row.add(payment.detail.number);
            row.add(account.number);
            row.add(bankName);
            row.add(payment.detail.date);
            model.agregarFila(row);
            model.setTitulosColumnas(new String[] {
                "N°Cheque", "N°Cuenta", "Banco", "Fecha"
            });
            int[] columnsSize= new int[] { 20, 20, 40, 20 };
            UtilI.fillTable(detailTable, columnsSize, model);
        }
        else if (payment.paymentType.equals("VV")) {
            String bankName;
            try {
                account= AppContext.DataAccess.getBankAccount(
                    AppContext.Session, payment.detail.bankAccountId);
                bankName= AppContext.DataAccess.getBankName(
                    AppContext.Session, account.bankId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            row.add(payment.detail.number);
            row.add(account.number);
            row.add(bankName);
            model.agregarFila(row);
            model.setTitulosColumnas(new String[] {
                "N°Vale Vista", "N°Cuenta", "Banco"
            });
            int[] columnsSize= new int[] { 20, 20, 60 };
            UtilI.fillTable(detailTable, columnsSize, model);
        }
        else if (payment.paymentType.equals("TR")) {
            String destBankName;
            String bankName;
            try {
                account= AppContext.DataAccess.getBankAccount(
                    AppContext.Session, payment.detail.bankAccountId);
                bankName= AppContext.DataAccess.getBankName(
                    AppContext.Session, account.bankId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            row.add(payment.detail.number);
            row.add(account.number);
            row.add(bankName);
            
            destBankName= "";
            // The destination bank is optional. With no id above 0, an empty cell is added anyway
            // so the row keeps four values to match the four titles.
            if (payment.detail.destBankId > 0) {
                try {
                    destBankName= AppContext.DataAccess.getBankName(
                        AppContext.Session, payment.detail.destBankId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            }
            row.add(destBankName);

            model.agregarFila(row);
            model.setTitulosColumnas(new String[]{
                    "N°Transferencia", "N°Cuenta Origen", "Banco", "Banco Destino"
            });
            int[] columnsSize= new int[] { 25, 25, 25, 25 };
            UtilI.fillTable(detailTable, columnsSize, model);
        }
        else if (payment.paymentType.equals("TD")) {
            String bankName;
            try {
                account= AppContext.DataAccess.getBankAccount(
                    AppContext.Session, payment.detail.bankAccountId);
                bankName= AppContext.DataAccess.getBankName(
                    AppContext.Session, account.bankId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            row.add(payment.detail.number);
            row.add(account.number);
            row.add(bankName);
            model.agregarFila(row);
            model.setTitulosColumnas(new String[] {
                "N°Oper.", "N°Cuenta Origen", "Banco"
            });
            int[] columnsSize= new int[] { 30, 30, 40 };
            UtilI.fillTable(detailTable, columnsSize, model);
        }
        else if (payment.paymentType.equals("DE")) {
            // A creditNoteId of 0 means the discount has no credit note and selects the single "No
            // hay" column below.
            if (payment.creditNoteId != 0) {
                facturacion.ent.CreditNote creditNote;
                try {
                    creditNote= AppContext.DataAccess.getCreditNote(
                        AppContext.Session, payment.creditNoteId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                row.add(facturacion.ent.DocumentTypes.describe(creditNote.docType));
                row.add(creditNote.issueDate);
                row.add(creditNote.number);
                row.add(creditNote.amount);
                model.agregarFila(row);
                model.setTitulosColumnas(new String[] {
                    "Tipo Doc.", "Fecha Emisión", "Número N.Crédito",
                    "Monto N.Crédito"
                });
                // Indexes 2 and 3 are the credit-note number and amount columns.
                model.formatearCifras(new int[] { 2, 3 });
                int[] columnsSize= new int[] { 30, 24, 23, 23 };
                UtilI.fillTable(detailTable, columnsSize, model);
            }else {
                row.add("No hay");
                model.agregarFila(row);
                model.setTitulosColumnas(new String[] {
                    "Nota de Crédito"
                });
                int[] columnsSize= new int[] { 100 };
                UtilI.fillTable(detailTable, columnsSize, model);
            }
        }
        // Reached only when no lookup failed. For a type with no branch, an empty model is stored
        // and the table is not refilled.
        detailModel= model;
    }
    /**
     * Habilita los botones según el modo (2: consulta, 4: edición) y los permisos.
     * Al editarse, el comentario es editable y la fecha se puede modificar.
     * Se puede agregar cuentas origen.
     * Se puede borrar cuentas origen (sólo del Table respectivo)
     * Se puede editar desde el Table de Cheques, Vales Vistas,
     * Transferencias, Tarjetas de Débito y Descuentos.
     * El botón agregar se habilita sólo cuando se está editando.
     */
    private void updateButtonStates() {
        // Each button is first derived from mode alone, and the permission rules below can then
        // only disable, never enable. Provider data is offered only for supplier payments, not
        // expenses.
        viewProviderButton.setEnabled(mode==2 &&
                payment.supplierId != 0);
        saveButton.setEnabled(mode==4);
        cancelButton.setEnabled(mode==4);
        editButton.setEnabled(mode==2);
        deleteButton.setEnabled(mode==2);
        previewButton.setEnabled(mode==2);
        printButton.setEnabled(mode==2);
        editIdButton.setEnabled(mode==2);
        editAmountButton.setEnabled(mode==4);
        viewGastoButton.setEnabled(mode==2);
        commentField.setEditable(mode==4);
        // The hint shows only when the payment has a detail object. A discount (no detail) can
        // still be double-clicked in edit mode without the hint.
        dblClickHintLabel.setVisible(mode==4 && payment.detail!=null);
        addAccountButton.setEnabled(mode==4);
        // Requires a loaded payment. The accounts panel also depends on the payment's own
        // showsOriginAccount rule.
        accountsPanel.setVisible(AppContext.accountsEnabled && payment.showsOriginAccount());
        
        // Valida permisos
        // Si puede modificar todo, entonces nada nuevo cambia
        
        // Valida DELETE/EDIT
        if (!reutil.Permiso.ok(1201)) {
            // Without 1201, Edit and Delete stay enabled only with 1223, in view mode, and when
            // the payment date is today according to esHoy. In edit mode they are already off.
            if (!(reutil.Permiso.ok(1223) &&
                mode==2 && payment.date.esHoy()))
            {
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
        }
        // Renumbering needs 1230 regardless of any other permission.
        if (!reutil.Permiso.ok(1230)) {
            editIdButton.setEnabled(false);
        }
    }

    /** Crea y dispone los componentes del formulario. */
    private void initComponents() {

        // Builds every component before any data is loaded. Positions use absolute pixel
        // constraints, so moving one widget means changing its coordinates here.
        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        mainPanel = new javax.swing.JPanel();
        providerField = new javax.swing.JTextField();
        providerLabel = new javax.swing.JLabel();
        viewProviderButton = new javax.swing.JButton();
        dateLabel = new javax.swing.JLabel();
        amountField = new javax.swing.JTextField();
        editAmountButton = new javax.swing.JButton();
        amountLabel = new javax.swing.JLabel();
        dollarLabel = new javax.swing.JLabel();
        amountTextField = new javax.swing.JTextField();
        paymentTypeLabel = new javax.swing.JLabel();
        detailScroll = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        commentLabel = new javax.swing.JLabel();
        commentField = new javax.swing.JTextField();
        accountsPanel = new javax.swing.JPanel();
        accountsScroll = new javax.swing.JScrollPane();
        accountsTable = new javax.swing.JTable();
        addPanel = new javax.swing.JPanel();
        addAccountButton = new javax.swing.JButton();
        originAccountLabel = new javax.swing.JLabel();
        idLabel = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        hintPanel = new javax.swing.JPanel();
        dblClickHintLabel = new javax.swing.JLabel();
        cardPanel = new javax.swing.JPanel();
        docsScroll = new javax.swing.JScrollPane();
        docsTable = new javax.swing.JTable();
        gastoPanel = new javax.swing.JPanel();
        viewGastoButton = new javax.swing.JButton();
        gastoLabel = new javax.swing.JLabel();
        actionsPanel = new javax.swing.JPanel();
        editIdButton = new javax.swing.JButton();
        controlTabPanel = new javax.swing.JPanel();
        controlPanel = new javax.swing.JPanel();
        regDateLabel = new javax.swing.JLabel();
        regTimeLabel = new javax.swing.JLabel();
        regUserLabel = new javax.swing.JLabel();
        regUserField = new javax.swing.JTextField();
        regTimeField = new javax.swing.JTextField();
        regDateField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        previewButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();

        // Closing is also handled in windowClosing through closeWindow, which hides and disposes
        // the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Pago a Proveedor");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        providerField.setEditable(false);
        mainPanel.add(providerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 27, 270, -1));

        providerLabel.setBackground(new java.awt.Color(255, 0, 102));
        providerLabel.setForeground(new java.awt.Color(0, 0, 255));
        providerLabel.setText("PROVEEDOR");
        mainPanel.add(providerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, -1, -1));

        viewProviderButton.setText("ver datos");
        viewProviderButton.addActionListener(this);
        mainPanel.add(viewProviderButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 27, -1, -1));

        dateLabel.setForeground(new java.awt.Color(0, 0, 250));
        dateLabel.setText("FECHA DE EMISIÓN");
        mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));

        amountField.setEditable(false);
        mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 27, 90, -1));

        editAmountButton.setText("...");
        editAmountButton.addActionListener(this);
        mainPanel.add(editAmountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(612, 27, -1, -1));

        amountLabel.setForeground(new java.awt.Color(0, 0, 255));
        amountLabel.setText("MONTO");
        mainPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 9, -1, -1));

        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 27, -1, -1));

        amountTextField.setEditable(false);
        amountTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(amountTextField, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 27, 90, -1));

        paymentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
        paymentTypeLabel.setText("TIPO DE PAGO :");
        mainPanel.add(paymentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));

        // The dialog itself receives clicks on detailTable and routes them to editDetailRow.
        detailTable.addMouseListener(this);

        detailScroll.setViewportView(detailTable);

        mainPanel.add(detailScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, 756, 45));

        commentLabel.setForeground(new java.awt.Color(0, 0, 255));
        commentLabel.setText("COMENTARIO :");
        mainPanel.add(commentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, -1, -1));
        mainPanel.add(commentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 225, 666, -1));

        accountsPanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model only. refreshAccountsTable replaces it on every show.
        accountsTable.setModel(new javax.swing.table.DefaultTableModel(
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
        // The Delete key on the accounts table is routed to removeAccountRow.
        accountsTable.addKeyListener(this);

        accountsScroll.setViewportView(accountsTable);

        accountsPanel.add(accountsScroll, java.awt.BorderLayout.CENTER);

        addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        addAccountButton.setText("Agregar...");
        addAccountButton.addActionListener(this);
        addPanel.add(addAccountButton);

        accountsPanel.add(addPanel, java.awt.BorderLayout.SOUTH);

        originAccountLabel.setForeground(new java.awt.Color(0, 0, 255));
        originAccountLabel.setText("CUENTA DE ORIGEN :");
        accountsPanel.add(originAccountLabel, java.awt.BorderLayout.NORTH);

        mainPanel.add(accountsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, 300, 117));

        idLabel.setForeground(new java.awt.Color(0, 0, 255));
        idLabel.setText("ID");
        mainPanel.add(idLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        idField.setEditable(false);
        mainPanel.add(idField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 72, -1));

        hintPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        dblClickHintLabel.setText("(DOBLE CLICK PARA MODIFICAR)");
        hintPanel.add(dblClickHintLabel);

        mainPanel.add(hintPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 315, 225, 27));

        // The card names "cardDocs" and "cardGasto" must match the strings that showPayment passes
        // to CardLayout.show.
        cardPanel.setLayout(new java.awt.CardLayout());

        docsScroll.setBorder(javax.swing.BorderFactory.createTitledBorder("DOCUMENTOS AFECTOS :"));
        docsTable.addMouseListener(this);

        docsScroll.setViewportView(docsTable);

        cardPanel.add(docsScroll, "cardDocs");

        gastoPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        viewGastoButton.setText("ver datos");
        viewGastoButton.addActionListener(this);
        gastoPanel.add(viewGastoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 54, -1, -1));

        gastoLabel.setText("El pago corresponde a un GASTO");
        gastoPanel.add(gastoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 36, -1, -1));

        cardPanel.add(gastoPanel, "cardGasto");

        mainPanel.add(cardPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, 756, 153));

        actionsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        mainPanel.add(actionsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 360, 252, 36));

        editIdButton.setText("...");
        editIdButton.addActionListener(this);
        mainPanel.add(editIdButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, -1, -1));

        tabs.addTab("Datos Pago", mainPanel);

        controlTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        controlPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos de Control", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        controlPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        regDateLabel.setText("Fecha Registro");
        controlPanel.add(regDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        regTimeLabel.setText("Hora Registro");
        controlPanel.add(regTimeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        regUserLabel.setText("Usuario registrador");
        controlPanel.add(regUserLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        regUserField.setEditable(false);
        controlPanel.add(regUserField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 153, -1));

        regTimeField.setEditable(false);
        controlPanel.add(regTimeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 81, -1));

        regDateField.setEditable(false);
        controlPanel.add(regDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 81, -1));

        controlTabPanel.add(controlPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 126, 324, 135));

        tabs.addTab("Datos Control", controlTabPanel);

        contentPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 477));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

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

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 477, 720, 36));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 513));

        pack();
    }

    /**
     * A single handler for all buttons. Each source maps to exactly one private method, and
     * unknown sources are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == viewProviderButton) {
            openProviderData(ae);
        }else if (ae.getSource() == editAmountButton) {
            editAmount(ae);
        }else if (ae.getSource() == addAccountButton) {
            addAccount(ae);
        }else if (ae.getSource() == searchButton) {
            promptSearch(ae);
        }else if (ae.getSource() == deleteButton) {
            deletePayment(ae);
        }else if (ae.getSource() == editButton) {
            enterEditMode(ae);
        }else if (ae.getSource() == saveButton) {
            savePayment(ae);
        }else if (ae.getSource() == cancelButton) {
            reloadPayment(ae);
        }else if (ae.getSource() == viewGastoButton) {
            openGastoData(ae);
        }else if (ae.getSource() == previewButton) {
            previewPayment(ae);
        }else if (ae.getSource() == printButton) {
            printPayment(ae);
        }else if (ae.getSource() == editIdButton) {
            editId(ae);
        }
    }
    @Override
    public void keyPressed(KeyEvent ke) {
        // Only key presses on the accounts table matter. removeAccountRow filters the key and mode
        // itself.
        if (ke.getSource() == accountsTable) {
            removeAccountRow(ke);
        }
    }
    @Override
    public void keyReleased(KeyEvent ke) {
    }
    @Override
    public void keyTyped(KeyEvent ke) {
    }
    @Override
    public void mouseClicked(MouseEvent me) {
        // Double-click detection and mode checks live in the target methods, not here.
        if (me.getSource() == detailTable) {
            editDetailRow(me);
        }else if (me.getSource() == docsTable) {
            openDocument(me);
        }
    }
    @Override
    public void mouseEntered(MouseEvent me) {
    }
    @Override
    public void mouseExited(MouseEvent me) {
    }
    @Override
    public void mousePressed(MouseEvent me) {
    }
    @Override
    public void mouseReleased(MouseEvent me) {
    }

    @Override
    public void windowActivated(WindowEvent we) {
    }
    @Override
    public void windowClosed(WindowEvent we) {
    }
    @Override
    public void windowClosing(WindowEvent we) {
        // Delegates only this dialog's own closing event.
        if (we.getSource() == this) {
            closeWindow(we);
        }
    }
    @Override
    public void windowDeactivated(WindowEvent we) {
    }
    @Override
    public void windowDeiconified(WindowEvent we) {
    }
    @Override
    public void windowIconified(WindowEvent we) {
    }
    @Override
    public void windowOpened(WindowEvent we) {
    }

    /**
     * Con doble click en modo edición, muestra un Dialog con los datos del
     * detalle del pago y los actualiza.
     */
    private void editDetailRow(MouseEvent me) {
        // Only double clicks in edit mode act. Each type opens its own editor, and a null result
        // (cancelled) leaves the payment unchanged. Changes stay in memory until Save.
        if (me.getClickCount()==2 && mode==4) {
            if (payment.paymentType.equals("CH")) {
                ChequeAccountDialog dialog= new ChequeAccountDialog(this,
                    true, payment.detail, true);
                if (dialog.getResult() == null) {
                    return;
                }
                payment.setCheque(dialog.getResult());
            }else if (payment.paymentType.equals("VV")) {
                AccountDraftDialog dialog= new AccountDraftDialog(this,
                    true, payment.detail, true);
                if (dialog.getResult() == null) {
                    return;
                }
                payment.setVoucher(dialog.getResult());
            }else if (payment.paymentType.equals("TR")) {
                TransferDialog2 dialog= new TransferDialog2(this,
                    true, payment.detail, true);
                if (dialog.getResult() == null) {
                    return;
                }
                payment.setTransfer(dialog.getResult());
            }else if (payment.paymentType.equals("TD")) {
                DebitSourceDialog dialog= new DebitSourceDialog(this,
                    payment.detail, true);
                if (dialog.getResult() == null) {
                    return;
                }
                payment.setDebitCard(dialog.getResult());
            }else if (payment.paymentType.equals("DE")) {
                DiscountAltDialog dialog= new DiscountAltDialog(this, true,
                    payment, mode);
                if (dialog.getDocumento() == null) {
                    return;
                }
                payment.setDiscount(dialog.getDocumento());
            }
            // Only the detail table is rebuilt. The source accounts are recomputed from the detail
            // at save time when needsSingleAccount applies.
            buildDetailTable();
            return;
        }
    }
    /**
     * Recarga los datos del pago.
     * Modo se pone en View
     */
    private void reloadPayment(ActionEvent ae) {
        // Cancel discards in-memory edits by fetching the payment again. If that fails or the
        // payment no longer exists, the dialog stays in edit mode with the edits intact.
        facturacion.ent.Payment tmpPayment;
        try {
            tmpPayment= AppContext.CatalogService.getPayment(
                    AppContext.Session,payment.id);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (tmpPayment == null) {
            UtilI.showError(this, "El pago indicado (ya) NO EXISTE");
            return;
        }
        payment= tmpPayment;
        showPayment();
        mode= 2;
        updateButtonStates();
    }
    /**
     * Pasa a modo Edit.
     */
    private void enterEditMode(ActionEvent ae) {
        // Enabling the editable fields and buttons is entirely done by updateButtonStates.
        mode= 4;
        updateButtonStates();
    }
    /**
     * Elimina el pago, previa confirmación, y cierra el diálogo.
     */
    private void deletePayment(ActionEvent ae) {
        // Nothing is sent unless the user confirms. A failed delete keeps the dialog open.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")){
            return;
        }
        try {
            AppContext.CatalogService.deletePayment(AppContext.Session, payment.id);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.setVisible(false);
        this.dispose();
    }
    /**
     * Muestra un DatePicker y cambia la fecha del pago.
     */
    private void editAmount(ActionEvent ae) {
        // Despite its name, this edits the payment date: the picker starts at the current date,
        // and a null result means cancelled.
        VObtFecha dialog= new VObtFecha(this, true, payment.date);
        if (dialog.get() == null) {
            return;
        }
        // Only the in-memory payment and the date field change. Save persists it, and Cancel
        // reverts it by refetching.
        payment.date= dialog.get();
        amountField.setText(""+payment.date);
    }
    /**
     * Abre datos del proveedor
     */
    private void openProviderData(ActionEvent ae) {
        // Opens a non-modal supplier dialog. The button is enabled only for supplier payments in
        // view mode.
        new SupplierDialog(this,false,payment.supplierId, false);
    }
    private void openDocument(MouseEvent me) {
        if (me.getClickCount() != 2) {
            return;
        }
        // The selected row index is used directly on docsModel, which relies on fillTable keeping
        // the model's row order.
        int row= docsTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // Column 1 supplies the document number, and the "tipoDoc" extra the document type.
        InvoiceHelper.openSecondaryDialogWithIndex(this, false,
                docsModel.getLong(row, 1),
                docsModel.getExtraInt(row, "tipoDoc").intValue(),
                payment.supplierId);
    }
    /**
     * Guarda el pago. Exige comentario cuando el tipo de pago lo requiere;
     * si corresponde, la única cuenta origen es la del detalle del pago.
     * Si el total de cuentas supera el monto del pago, muestra error.
     * Invoca a CatalogService.save(session, payment).
     */
    private void savePayment(ActionEvent ae) {
        // Steps run in a fixed order: commit and validate the comment, rebuild the single account,
        // check totals, then save and return to view mode. Any failure returns while still in edit
        // mode.
        AccountPayment ap;
        
        // Pending cell or field edits are committed first, so the comment text and table values
        // are current.
        UtilI.commitEdits(this);
        payment.comment= commentField.getText();
        // An empty comment is rejected only for types whose requiresComment is true.
        if (payment.comment.length()==0 && payment.requiresComment()) {
            UtilI.showMessage(this, "Para este tipo de pago, debe indicar un comentario para especificar mejor.");
            commentField.requestFocus();
            return;
        }
        
        // Copia cuenta si corresponde
        if (payment.needsSingleAccount()) {
            // Any accounts the user added are discarded. Exactly one entry of kind 1 is built from
            // the detail's bank account and the full payment amount.
            payment.accounts.clear();
            ap= new AccountPayment();
            ap.accountId= payment.detail.bankAccountId;
            ap.amount= payment.amount;
            ap.kind= 1;
            payment.accounts.add(ap);
        }
        
        // Si el total de cuentas es mayor al monto, muestra error y sale
        if (payment.getAccountsTotal().compareTo(payment.amount) > 0) {
            UtilI.showError(this, "El monto sacado de cuentas es MAYOR al monto del pago.");
            return;
        }

        try {
            AppContext.CatalogService.save(AppContext.Session,payment);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After a save, the in-memory payment is not refetched. It is kept as sent.
        mode= 2;
        updateButtonStates();
    }
    /**
     * Cierra el diálogo.
     */
    private void closeWindow(WindowEvent we) {
        this.setVisible(false);
        this.dispose();
    }
    /**
     * Elimina la cuenta origen seleccionada con la tecla Supr, sólo en modo edición.
     */
    private void removeAccountRow(KeyEvent ke) {
        // Deletion works only in edit mode and only with the Delete key.
        if (mode != 4) {
            return;
        }
        if (ke.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        int row= accountsTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table row index equals the list index, because refreshAccountsTable adds one row per
        // account in list order.
        payment.accounts.remove(row);
        refreshAccountsTable();
        updateButtonStates();
    }
    /**
     * Agrega una cuenta origen.
     */
    private void addAccount(ActionEvent ae) {
        AccountSelectDialog asd;
        // The account picker is filtered to what the payment type accepts: banks, cash, or both.
        // If it accepts neither, the button does nothing.
        if (payment.allowsBank()) {
            if (payment.allowsCaja()) {
                asd= new AccountSelectDialog(this, true, facturacion.ent.BankAccount.FILTER_BANK_AND_CASH);
            }else {
                asd= new AccountSelectDialog(this, true, facturacion.ent.BankAccount.FILTER_BANK);
            }
        }else {
            if (payment.allowsCaja()) {
                asd= new AccountSelectDialog(this, true, facturacion.ent.BankAccount.FILTER_CASH);
            }else {
                return;
            }
        }
        if (asd.getResult() == null) {
            return;
        }
        BankAccount account= (BankAccount) asd.getResult();
        // The amount prompt receives the payment amount and the chosen account's maxAmount. A null
        // result means cancelled and nothing is added.
        BigDecimal amount= UtilI.askDecimal(this,"Monto?",
                payment.amount, 0L, false, account.maxAmount);
        if (amount == null) {
            return;
        }
        // The new entry is only added to the in-memory list. Nothing is persisted until Save, and
        // the totals check happens only there.
        AccountPayment ap= new AccountPayment();
        ap.accountId= account.id;
        ap.amount= amount;
        payment.accounts.add(ap);
        refreshAccountsTable();
        updateButtonStates();
    }
    private void previewPayment(ActionEvent ae) {
        // An expenseId above 0 selects the expense receipt, which needs the expense fetched first.
        // Otherwise the supplier payment printer uses the payment as held in memory.
        if (payment.expenseId > 0) {
            ExpenseReceiptPrinter erp= new ExpenseReceiptPrinter(this, null);
            try {
                erp.setData(AppContext.DataAccess.findExpense(
                        AppContext.Session, payment.expenseId), payment);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            erp.showPreview(true);
        }else { // Pago a Proveedor
            PaymentPrinter pp= new PaymentPrinter(this, null);
            pp.setPayment(payment);
            pp.showPreview(true);
        }
    }
    private void printPayment(ActionEvent ae) {
        // Same choice as previewPayment, but it sends the report to the printer instead of showing
        // it.
        if (payment.expenseId > 0) {
            ExpenseReceiptPrinter erp= new ExpenseReceiptPrinter(this, null);
            try {
                erp.setData(AppContext.DataAccess.findExpense(
                        AppContext.Session, payment.expenseId), payment);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            erp.printReport();
        }else { // Pago a proveedor
            PaymentPrinter pp= new PaymentPrinter(this, null);
            pp.setPayment(payment);
            pp.printPayment();
        }        
    }
    private void openGastoData(ActionEvent ae) {
        // Opens a non-modal expense dialog for the payment's expenseId.
        new ExpenseDialog(this, false, payment.expenseId, false);
    }
    private void editId(ActionEvent ae) {
        // The prompt is pre-filled with the current ID. A null result means cancelled.
        Integer id= UtilI.askInteger(this, "Nuevo ID?", (""+payment.id), 1);
        if (id == null) {
            return;
        }
        int newId= id.intValue();
        if (!UtilI.confirm(this, "Está seguro de modificar el ID a "+newId+" ?")) {
            return;
        }
        try {
            // The ID is changed on the server first. The local id and idField are updated only if
            // that call succeeds.
            AppContext.CatalogService.changePaymentId(AppContext.Session, payment.id, newId);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        payment.id= newId;
        this.idField.setText(Util.getCifraConPuntos((long)payment.id));
    }
    private void promptSearch(ActionEvent ae) {
        promptLoadById();
    }
    /**
     * Pide ID de pago, lo carga y lo muestra.
     */
    private void promptLoadById() {
        // Shared by the initial load with -1 and by the Search button. A cancel or failed load
        // leaves the current payment and mode untouched.
        Integer id= UtilI.askInteger(this, "ID del Pago?", (Object) null, 1);
        if (id == null){
            return;
        }
        if (!loadPaymentById(id.intValue())) {
            return;
        }
        mode= 2;
        updateButtonStates();
    }
    /**
     * Construye el modelo de datos de las cuentas origen y las muestra
     * en el JTable.
     */
    private void refreshAccountsTable() {
        String bankName;
        // Three columns: bank name, account number and amount. Cash accounts show fixed text
        // instead of bank data.
        String[] columnNames= new String[] {
            "Banco cuenta",
            "Número cuenta",
            "Monto"
        };
        BankAccount account;
        Informe model= new Informe(columnNames);
        // Index 2 is the amount column.
        model.formatearCifras(new int[] { 2 });

        // Crea
        for (int i=0; i < payment.accounts.size(); i++) {
            AccountPayment ap= (AccountPayment)payment.accounts.get(i);
            // Reset for every account, so a bankless account does not inherit the previous row's
            // bank name.
            bankName= "";
            
            // Obtiene cuenta y banco
            try {
                account= AppContext.DataAccess.getBankAccount(
                    AppContext.Session, ap.accountId);
                
                // Sólo busca el banco cuando la cuenta tiene uno
                if (account.bankId != 0) {
                    bankName= AppContext.DataAccess.getBankName(
                        AppContext.Session, account.bankId);
                }
            }catch(Exception ex) {
                UtilI.showError(this, ex);
                // A failed lookup aborts before fillTable, so the table keeps its previous rows.
                return;
            }

            java.util.Vector row= new java.util.Vector();
            // Type 1 and type 2 accounts have no bank data to show and get fixed labels with "n/a"
            // as the number.
            if (account.type == 1) {
                row.add("CAJA");
                row.add("n/a");
            }else if (account.type == 2)
            {
                row.add("CAJA CHICA");
                row.add("n/a");
            }else {
                row.add(bankName);
                row.add(account.number);
            }
            row.add(ap.amount);
            model.agregarFila(row);
        }
        // The table is filled once, after all rows are built. With no accounts it is filled with
        // an empty model.
        int[] columnSizes= new int[] { 35, 35, 30 };
        UtilI.fillTable(accountsTable, columnSizes, model);
    }
    
    private javax.swing.JButton addAccountButton;
    private javax.swing.JPanel addPanel;
    private javax.swing.JTextField amountField;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JTextField amountTextField;
    private javax.swing.JPanel accountsPanel;
    private javax.swing.JScrollPane accountsScroll;
    /**
     * Rows mirror payment.accounts by index, and removeAccountRow depends on that.
     */
    private javax.swing.JTable accountsTable;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel cardPanel;
    private javax.swing.JLabel commentLabel;
    private javax.swing.JTextField commentField;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane detailScroll;
    /**
     * Holds the single detail row from buildDetailTable. Double-clicking it in edit mode opens the
     * type's editor.
     */
    private javax.swing.JTable detailTable;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel dblClickHintLabel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JLabel dollarLabel;
    private javax.swing.JButton editAmountButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton editIdButton;
    private javax.swing.JPanel actionsPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JPanel controlTabPanel;
    private javax.swing.JLabel gastoLabel;
    private javax.swing.JPanel gastoPanel;
    private javax.swing.JPanel hintPanel;
    /**
     * Empty until a payment is shown. loadPayment uses that to tell whether the initial prompt
     * loaded anything.
     */
    private javax.swing.JTextField idField;
    private javax.swing.JLabel idLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane docsScroll;
    /**
     * Backed by docsModel. Double-clicking a row opens that document.
     */
    private javax.swing.JTable docsTable;
    private javax.swing.JLabel originAccountLabel;
    private javax.swing.JLabel paymentTypeLabel;
    private javax.swing.JButton previewButton;
    private javax.swing.JButton printButton;
    private javax.swing.JTextField providerField;
    private javax.swing.JLabel providerLabel;
    private javax.swing.JTextField regDateField;
    private javax.swing.JLabel regDateLabel;
    private javax.swing.JTextField regTimeField;
    private javax.swing.JLabel regTimeLabel;
    private javax.swing.JTextField regUserField;
    private javax.swing.JLabel regUserLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JButton viewGastoButton;
    private javax.swing.JButton viewProviderButton;
    
}

/*
 * Finds one sales document and reports its number, type, record id and state through getters once
 * the dialog is dismissed. The user either types an invoice number and picks one of six type
 * radios, or leaves that number empty and fills exactly one of a quotation, purchase-order or
 * sale-note field. searchFromFields chooses the route from what is filled, while Enter in any one
 * of those fields goes straight to that field's search. Every search resolves to a
 * facturacion.ent.CreditNote, and a pick list appears when a quotation, purchase order or sale
 * note maps to several invoices. The four result fields start at -1 and are written together only
 * on success, after which the dialog hides and disposes itself.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SalesInvoiceDialog extends JDialog implements ActionListener, ItemListener,
        WindowListener {

    /**
     * These are the results, and all of them stay at -1 until a search succeeds. state copies the
     * chosen record's state, and the checks below treat a state of 0 as voided, matching their
     * ANULADA warning.
     */
    private long invoiceNumber;
    private int docType;
    private int recordId;

    private int state;

    // Permite elegir facturas anuladas
    private boolean allowVoided = true;

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JLabel invoiceHintLabel;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JLabel invoiceLabel;
    private javax.swing.JLabel quotationLabel;
    private javax.swing.JLabel purchaseOrderLabel;
    private javax.swing.JLabel saleNoteLabel;
    private javax.swing.JLabel arrowLeftLabel;
    private javax.swing.JLabel arrowRightLabel;
    private javax.swing.JSeparator separator;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JRadioButton conIvaElectronicaRadio;
    private javax.swing.JRadioButton conIvaRadio;
    private javax.swing.JRadioButton exentaRadio;
    private javax.swing.JRadioButton exentaElectronicaRadio;
    private javax.swing.JRadioButton exportacionRadio;
    private javax.swing.JRadioButton exportacionElectronicaRadio;
    private javax.swing.JTextField quotationField;
    private javax.swing.JTextField saleNoteField;
    private javax.swing.JTextField purchaseOrderField;
    private javax.swing.JTextField invoiceField;

    /**
     * The two constructors differ only in the type of owner. If initSelection fails, the dialog is
     * disposed without being shown and every getter returns -1.
     */
    public SalesInvoiceDialog(JFrame parent, boolean modal) {
        super(parent, modal);

        invoiceNumber = -1;
        docType = -1;
        recordId = -1;
        state = -1;

        if (!initSelection()) {
            dispose();
            return;
        }

        reutil.UtilI.showWindow(this);
    }

    /**
     * This constructor follows the same flow as the frame-owned one, for callers that open it from
     * another dialog.
     */
    public SalesInvoiceDialog(JDialog parent, boolean modal) {
        super(parent, modal);

        invoiceNumber = -1;
        docType = -1;
        recordId = -1;
        state = -1;

        if (!initSelection()) {
            dispose();
            return;
        }

        reutil.UtilI.showWindow(this);
    }

    /**
     * Construye la ventana y marca el tipo de factura por defecto.
     *
     * @return false si no se pudo obtener el tipo por defecto
     */
    private boolean initSelection() {
        // The components must exist before the export radios can be hidden or the default radio
        // selected below.
        initComponents();

        // With exporting disabled, the two export radios are hidden but stay in the button group.
        if (!facturacion.app.AppContext.exportEnabled) {
            exportacionRadio.setVisible(false);
            exportacionElectronicaRadio.setVisible(false);
        }

        try {
            // The default type comes from CatalogService. A value that matches none of the
            // branches, including the plain INVOICE type, leaves conIvaRadio selected as
            // initComponents set it. Any exception makes this method return false, and the
            // constructor then disposes the dialog.
            int tipoFacturaXDefecto = facturacion.app.AppContext.CatalogService.getDefaultInvoiceType(facturacion.app.AppContext.Session);
            if (tipoFacturaXDefecto == facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE) {
                conIvaElectronicaRadio.setSelected(true);
            } else if (tipoFacturaXDefecto == facturacion.ent.DocumentTypes.EXEMPT_INVOICE) {
                exentaRadio.setSelected(true);
            } else if (tipoFacturaXDefecto == facturacion.ent.DocumentTypes.ELECTRONIC_EXEMPT_INVOICE) {
                exentaElectronicaRadio.setSelected(true);
            } else if (tipoFacturaXDefecto == facturacion.ent.DocumentTypes.EXPORT_INVOICE) {
                exportacionRadio.setSelected(true);
            } else if (tipoFacturaXDefecto == facturacion.ent.DocumentTypes.ELECTRONIC_EXPORT_INVOICE) {
                exportacionElectronicaRadio.setSelected(true);
            }
        } catch (Exception e) {
            return false;
        }
        
        invoiceField.requestFocus();
        return true;
    }

    private void initComponents()
    {
        typeGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        typeLabel = new javax.swing.JLabel();
        acceptButton = new javax.swing.JButton();
        invoiceLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        conIvaRadio = new javax.swing.JRadioButton();
        exentaRadio = new javax.swing.JRadioButton();
        invoiceField = new javax.swing.JTextField();
        conIvaElectronicaRadio = new javax.swing.JRadioButton();
        exentaElectronicaRadio = new javax.swing.JRadioButton();
        invoiceHintLabel = new javax.swing.JLabel();
        quotationLabel = new javax.swing.JLabel();
        purchaseOrderLabel = new javax.swing.JLabel();
        quotationField = new javax.swing.JTextField();
        purchaseOrderField = new javax.swing.JTextField();
        separator = new javax.swing.JSeparator();
        saleNoteLabel = new javax.swing.JLabel();
        saleNoteField = new javax.swing.JTextField();
        arrowLeftLabel = new javax.swing.JLabel();
        arrowRightLabel = new javax.swing.JLabel();
        exportacionElectronicaRadio = new javax.swing.JRadioButton();
        exportacionRadio = new javax.swing.JRadioButton();

        // Closing the window disposes it, and windowClosing also routes to close. Neither path
        // writes any result.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese N° de Factura");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setPreferredSize(new java.awt.Dimension(180, 200));
        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        typeLabel.setText("TIPO de documento :");
        typeLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        typeLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        contentPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 342, -1, -1));

        invoiceLabel.setText("Número Factura :");
        contentPanel.add(invoiceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 162, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 342, -1, -1));

        typeGroup.add(conIvaRadio);
        // con IVA starts selected, and searchInvoiceNumber maps it to DocumentTypes.INVOICE.
        conIvaRadio.setSelected(true);
        conIvaRadio.setText("con IVA");
        conIvaRadio.addItemListener(this);
        contentPanel.add(conIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 63, -1, -1));

        typeGroup.add(exentaRadio);
        exentaRadio.setText("Exenta");
        exentaRadio.addItemListener(this);
        contentPanel.add(exentaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 90, -1, -1));

        invoiceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Enter here runs the full searchFromFields, where a non-empty invoice number wins over
        // the other three fields.
        invoiceField.addActionListener(this);
        contentPanel.add(invoiceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 162, 81, -1));

        typeGroup.add(conIvaElectronicaRadio);
        conIvaElectronicaRadio.setText("con IVA Electrónica");
        conIvaElectronicaRadio.addItemListener(this);
        contentPanel.add(conIvaElectronicaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, -1, -1));

        typeGroup.add(exentaElectronicaRadio);
        exentaElectronicaRadio.setText("Exenta Electrónica");
        exentaElectronicaRadio.addItemListener(this);
        contentPanel.add(exentaElectronicaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, -1, -1));

        invoiceHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        invoiceHintLabel.setText("Indique N° FACTURA:");
        contentPanel.add(invoiceHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        quotationLabel.setForeground(new java.awt.Color(0, 0, 255));
        quotationLabel.setText("o N° COTIZACIÓN:");
        contentPanel.add(quotationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 225, -1, -1));

        purchaseOrderLabel.setForeground(new java.awt.Color(0, 0, 255));
        purchaseOrderLabel.setText("o N° ORDEN DE COMPRA:");
        contentPanel.add(purchaseOrderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 252, -1, -1));

        quotationField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Enter in this field, and in the two fields below, runs that field's own search directly.
        // This skips the rule in searchFromFields that exactly one alternative field be filled.
        quotationField.addActionListener(this);
        contentPanel.add(quotationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 225, 81, -1));

        purchaseOrderField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        purchaseOrderField.addActionListener(this);
        contentPanel.add(purchaseOrderField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 252, 81, -1));

        contentPanel.add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, 297, 9));

        saleNoteLabel.setForeground(new java.awt.Color(0, 0, 255));
        saleNoteLabel.setText("o N° NOTA VENTA:");
        contentPanel.add(saleNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 279, -1, -1));

        saleNoteField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        saleNoteField.addActionListener(this);
        contentPanel.add(saleNoteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 279, 81, -1));

        arrowLeftLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        arrowLeftLabel.setText("<-");
        contentPanel.add(arrowLeftLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 162, -1, -1));

        arrowRightLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        arrowRightLabel.setText("->");
        contentPanel.add(arrowRightLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 162, -1, -1));

        typeGroup.add(exportacionElectronicaRadio);
        exportacionElectronicaRadio.setText("Exportación Electrónica");
        exportacionElectronicaRadio.addItemListener(this);
        contentPanel.add(exportacionElectronicaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, -1, -1));

        typeGroup.add(exportacionRadio);
        exportacionRadio.setText("Exportación");
        exportacionRadio.addItemListener(this);
        contentPanel.add(exportacionRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 117, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 324, 387));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == acceptButton) {
            searchFromFields(e);
        } else if (e.getSource() == cancelButton) {
            cancel(e);
        } else if (e.getSource() == invoiceField) {
            confirmInvoiceNumber(e);
        } else if (e.getSource() == quotationField) {
            onQuotationEntered(e);
        } else if (e.getSource() == purchaseOrderField) {
            onPurchaseOrderEntered(e);
        } else if (e.getSource() == saleNoteField) {
            onSaleNoteEntered(e);
        }
    }

    /**
     * Item events fire for the radio losing selection as well as the one gaining it. Each handler
     * checks isSelected before moving focus to the invoice field.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == conIvaRadio) {
            focusInvoiceIfConIva(e);
        } else if (e.getSource() == exentaRadio) {
            focusInvoiceIfExenta(e);
        } else if (e.getSource() == conIvaElectronicaRadio) {
            focusInvoiceIfConIvaElectronica(e);
        } else if (e.getSource() == exentaElectronicaRadio) {
            focusInvoiceIfExentaElectronica(e);
        } else if (e.getSource() == exportacionRadio) {
            focusInvoiceIfExportacion(e);
        } else if (e.getSource() == exportacionElectronicaRadio) {
            focusInvoiceIfExportacionElectronica(e);
        }
    }

    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            close(e);
        }
    }

    public void windowDeactivated(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}

    private void focusInvoiceIfConIva(ItemEvent e) {
        if (conIvaRadio.isSelected()) {
            invoiceField.requestFocus();
        }
    }

    private void focusInvoiceIfExenta(ItemEvent e) {
        if (exentaRadio.isSelected()) {
            invoiceField.requestFocus();
        }
    }

    private void confirmInvoiceNumber(ActionEvent e) {
        // searchFromFields does not read its event argument, so null is passed.
        searchFromFields((ActionEvent) null);
    }

    /**
     * Busca por número de factura; si está vacío, por el único otro criterio ingresado.
     *
     * @param  e  evento de la acción
     */
    private void searchFromFields(ActionEvent e) {
        // commitEdits is called before any field text is read to choose the route.
        reutil.UtilI.commitEdits(this);

        // Routing by example: invoice "45" wins whatever the other fields hold. An empty invoice
        // with only quotation "12" goes to searchQuotation. An empty invoice with both quotation
        // "12" and sale note "3" matches no single-field branch, so it falls to
        // searchInvoiceNumber, which then validates the empty invoice field.
        if (invoiceField.getText().length() != 0) {
            searchInvoiceNumber();
        } else if (quotationField.getText().length() != 0 && purchaseOrderField.getText().length() == 0 && saleNoteField.getText().length() == 0) {
            searchQuotation();
        } else if (quotationField.getText().length() == 0 && purchaseOrderField.getText().length() != 0 && saleNoteField.getText().length() == 0) {
            searchPurchaseOrder();
        } else if (quotationField.getText().length() == 0 && purchaseOrderField.getText().length() == 0 && saleNoteField.getText().length() != 0) {
            searchSaleNote();
        } else {
            searchInvoiceNumber();
        }
    }

    private void searchInvoiceNumber() {
        // A rejected number shows a warning and keeps the dialog open, with focus back on the
        // invoice field.
        if (!reutil.Validador.esInt(invoiceField.getText(), 1)) {
            reutil.UtilI.showWarning(this, "Ingrese un número");
            invoiceField.requestFocus();
            return;
        }

        int invoiceNumber = Integer.parseInt(invoiceField.getText());

        // INVOICE is the starting value and is kept for conIvaRadio, the one radio with no branch
        // of its own.
        int invoiceType = facturacion.ent.DocumentTypes.INVOICE;

        if (exentaRadio.isSelected()) {
            invoiceType = facturacion.ent.DocumentTypes.EXEMPT_INVOICE;
        } else if (conIvaElectronicaRadio.isSelected()) {
            invoiceType = facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE;
        } else if (exentaElectronicaRadio.isSelected()) {
            invoiceType = facturacion.ent.DocumentTypes.ELECTRONIC_EXEMPT_INVOICE;
        } else if (exportacionRadio.isSelected()) {
            invoiceType = facturacion.ent.DocumentTypes.EXPORT_INVOICE;
        } else if (exportacionElectronicaRadio.isSelected()) {
            invoiceType = facturacion.ent.DocumentTypes.ELECTRONIC_EXPORT_INVOICE;
        }

        facturacion.ent.CreditNote creditNote;
        try {
            // findCreditNote yields a single record or null. An exception is shown to the user and
            // leaves the dialog open.
            creditNote = facturacion.app.AppContext.DataAccess.findCreditNote(facturacion.app.AppContext.Session, invoiceNumber,
                    invoiceType);
        } catch (Exception ex) {
            reutil.UtilI.showError(this,ex);
            return;
        }

        if (creditNote == null) {
            reutil.UtilI.showWarning(this, "NO EXISTE " + facturacion.ent.DocumentTypes.getName(invoiceType) + " N°" + invoiceNumber);
            return;
        }

        // A state of 0 is refused only when allowVoided is false.
        if (!allowVoided && creditNote.state == 0) {
            reutil.UtilI.showWarning(this, "La " + facturacion.ent.DocumentTypes.getName(invoiceType) + " N°" + invoiceNumber
                + " está ANULADA");
            return;
        }

        // All four results are written together right before closing, so a caller never sees a
        // partly filled result.
        this.invoiceNumber = invoiceNumber;
        this.docType = invoiceType;
        this.recordId = creditNote.id;
        this.state = creditNote.state;

        setVisible(false);
        dispose();
    }

    /**
     * The quotation's existence is checked before looking up the invoices linked to it. That way a
     * missing quotation and a quotation without invoices get different messages.
     */
    private void searchQuotation() {
        if (!reutil.Validador.esInt(quotationField.getText(), 1)) {
            reutil.UtilI.showWarning(this, "Ingrese un número");
            return;
        }

        int quotationNumber = Integer.parseInt(quotationField.getText());

        boolean bExists;
        try {
            bExists = facturacion.app.AppContext.DataAccess.existsDocument(facturacion.app.AppContext.Session, quotationNumber, facturacion.ent.DocumentTypes.QUOTATION);
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
            return;
        }

        if (!bExists) {
            reutil.UtilI.showWarning(this, "La cotización indicada no existe");
            return;
        }

        Vector invoices;
        try {
            invoices = facturacion.app.AppContext.DataAccess.findInvoicesByQuotation(facturacion.app.AppContext.Session, quotationNumber);
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
            return;
        }

        // Zero invoices shows a message and stays open. Exactly one is taken without asking. More
        // than one goes to a pick list.
        if (invoices.size() == 0) {
            reutil.UtilI.showMessage(this, "No existe factura relacionada");
            return;
        } else if (invoices.size() == 1) {
            // The type and number come from the found record rather than from the radios, so the
            // result can be any invoice type.
            this.invoiceNumber = ((facturacion.ent.CreditNote) invoices.get(0)).number;
            this.docType = ((facturacion.ent.CreditNote) invoices.get(0)).docType;
            this.recordId = ((facturacion.ent.CreditNote) invoices.get(0)).id;
            this.state = ((facturacion.ent.CreditNote) invoices.get(0)).state;

            setVisible(false);
            dispose();
            return;
        }

        // A null from fac.get() leaves the dialog open. Otherwise the chosen object is cast to
        // CreditNote, like the elements of invoices.
        reutil.VObtCualquierCosa fac = new reutil.VObtCualquierCosa(this, true, "Seleccione factura", invoices);

        if (fac.get() == null) {
            return;
        }

        facturacion.ent.CreditNote creditNote = (facturacion.ent.CreditNote) fac.get();
        if (!allowVoided && creditNote.state == 0) {
            reutil.UtilI.showWarning(this, "La " + facturacion.ent.DocumentTypes.getName(docType) + " N°" + invoiceNumber + " está ANULADA");
            return;
        }

        // The results come from the record the user picked, not from the fields typed into the
        // dialog.
        this.invoiceNumber = creditNote.number;
        this.docType = creditNote.docType;
        this.recordId = creditNote.id;
        this.state = creditNote.state;

        setVisible(false);
        dispose();
    }

    private void searchSaleNote() {
        // commitEdits runs again here because Enter in the sale-note field reaches this method
        // without passing through searchFromFields.
        reutil.UtilI.commitEdits(this);

        // The empty check comes first, so an empty field gets its own message instead of the
        // invalid-number one.
        if (saleNoteField.getText().length() == 0) {
            reutil.UtilI.showWarning(this, "Ingrese N° de Nota de Venta");
            return;
        }

        if (!reutil.Validador.esInt(saleNoteField.getText(), 1)) {
            reutil.UtilI.showWarning(this, "Ingrese correcto Número de Nota de Venta");
            return;
        }

        int saleNoteNumber = Integer.parseInt(saleNoteField.getText());

        // Unlike the quotation search, there is no existence check on the sale note. A missing
        // note and a note with no invoices therefore show the same message.
        Vector invoices;
        try {
            invoices = facturacion.app.AppContext.DataAccess.findInvoicesBySaleNote(facturacion.app.AppContext.Session, saleNoteNumber);
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
            return;
        }

        if (invoices.size() == 0) {
            reutil.UtilI.showMessage(this, "No existe factura relacionada");
            return;
        } else if (invoices.size() == 1) {
            // A single linked invoice is taken directly, with its own number, type, id and state.
            this.invoiceNumber = ((facturacion.ent.CreditNote) invoices.get(0)).number;
            this.docType = ((facturacion.ent.CreditNote) invoices.get(0)).docType;
            this.recordId = ((facturacion.ent.CreditNote) invoices.get(0)).id;
            this.state = ((facturacion.ent.CreditNote) invoices.get(0)).state;

            setVisible(false);
            dispose();
            return;
        }

        reutil.VObtCualquierCosa fac = new reutil.VObtCualquierCosa(this, true, "Seleccione factura", invoices);

        if (fac.get() == null) {
            return;
        }

        facturacion.ent.CreditNote creditNote = (facturacion.ent.CreditNote) fac.get();
        if (!allowVoided && creditNote.state == 0) {
            reutil.UtilI.showWarning(this, "La " + facturacion.ent.DocumentTypes.getName(docType) + " N°" + invoiceNumber + " está ANULADA");
            return;
        }

        this.invoiceNumber = creditNote.number;
        this.docType = creditNote.docType;
        this.recordId = creditNote.id;
        this.state = creditNote.state;

        setVisible(false);
        dispose();
    }

    private void searchPurchaseOrder() {
        // This call is repeated for the same reason as in searchSaleNote, since Enter in the
        // purchase-order field calls this method directly.
        reutil.UtilI.commitEdits(this);

        if (purchaseOrderField.getText().length() == 0) {
            reutil.UtilI.showWarning(this, "Ingrese orden de compra");
            return;
        }

        // The purchase order is passed on as raw text with no numeric check, unlike the quotation
        // and sale-note numbers.
        String purchaseOrderNumber = purchaseOrderField.getText();

        Vector invoices;
        try {
            invoices = facturacion.app.AppContext.DataAccess.findInvoicesByPurchaseOrder(facturacion.app.AppContext.Session, purchaseOrderNumber);
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
            return;
        }

        // Zero, one and several matches are handled as in the other two searches, including the
        // same pick list when there are several.
        if (invoices.size() == 0) {
            reutil.UtilI.showMessage(this, "No existe factura relacionada");
            return;
        } else if (invoices.size() == 1) {
            this.invoiceNumber = ((facturacion.ent.CreditNote) invoices.get(0)).number;
            this.docType = ((facturacion.ent.CreditNote) invoices.get(0)).docType;
            this.recordId = ((facturacion.ent.CreditNote) invoices.get(0)).id;
            this.state = ((facturacion.ent.CreditNote) invoices.get(0)).state;

            setVisible(false);
            dispose();
            return;
        }

        reutil.VObtCualquierCosa fac = new reutil.VObtCualquierCosa(this, true, "Seleccione factura", invoices);

        if (fac.get() == null) {
            return;
        }

        facturacion.ent.CreditNote creditNote = (facturacion.ent.CreditNote) fac.get();
        if (!allowVoided && creditNote.state == 0) {
            reutil.UtilI.showWarning(this, "La " + facturacion.ent.DocumentTypes.getName(docType) + " N°" + invoiceNumber + " está ANULADA");
            return;
        }

        this.invoiceNumber = creditNote.number;
        this.docType = creditNote.docType;
        this.recordId = creditNote.id;
        this.state = creditNote.state;

        setVisible(false);
        dispose();
    }

    /**
     * Cancel only hides and disposes, leaving all four results at -1.
     */
    private void cancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Read these only after the dialog has closed. A value of -1 from getInvoiceNumber, getDocType
     * or getRecordId means nothing was chosen.
     */
    public long getInvoiceNumber() {
        return invoiceNumber;
    }

    public int getDocType() {
        return docType;
    }

    public int getRecordId() {
        return recordId;
    }

    /**
     * state is -1 when there is no result, and otherwise holds the chosen record's state, where 0
     * is voided.
     */
    public int getState() {
        return state;
    }

    /**
     * Reached from windowClosing, this behaves the same as cancel.
     */
    private void close(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    private void focusInvoiceIfConIvaElectronica(ItemEvent e) {
        if (conIvaElectronicaRadio.isSelected()) {
            invoiceField.requestFocus();
        }
    }

    private void focusInvoiceIfExentaElectronica(ItemEvent e) {
        if (exentaElectronicaRadio.isSelected()) {
            invoiceField.requestFocus();
        }
    }

    /**
     * Each of these Enter handlers calls its search directly and bypasses the routing in
     * searchFromFields.
     */
    private void onQuotationEntered(ActionEvent e) {
        searchQuotation();
    }

    private void onPurchaseOrderEntered(ActionEvent e) {
        searchPurchaseOrder();
    }

    private void onSaleNoteEntered(ActionEvent e) {
        searchSaleNote();
    }

    /**
     * The export radios follow the same focus rule as the other four radios.
     */
    private void focusInvoiceIfExportacion(ItemEvent e) {
        if (exportacionRadio.isSelected()) {
            invoiceField.requestFocus();
        }
    }

    private void focusInvoiceIfExportacionElectronica(ItemEvent e) {
        if (exportacionElectronicaRadio.isSelected()) {
            invoiceField.requestFocus();
        }
    }
}

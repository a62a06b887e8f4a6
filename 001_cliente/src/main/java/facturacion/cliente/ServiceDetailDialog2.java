/*
 * A modal dialog that edits one document line that refers to a service. The constructor copies the
 * given line and fills quantity, price, discount, description and the tax radios from it. It then
 * sets which controls are enabled by mode and by permission codes, and shows itself.
 * actionPerformed routes button clicks and Enter in the numeric fields to handlers. Accepting, or
 * pressing Enter in a numeric field, runs validateAndSave, which writes the fields back into the
 * copy, stores it as the result and closes. In mode 2 the service-correction path changes the
 * service through the data layer, updates the copy and sets the result while the dialog stays
 * open. Callers read getResult afterwards.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseOrder;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener: it handles clicks on its buttons, Enter in the quantity, price
 * and discount fields, and key presses in the description area.
 */
public class ServiceDetailDialog2 extends JDialog implements ActionListener, KeyListener {

    /**
     * Mode 2, 3 or 4 as described in the comment below. It decides which controls updateControls
     * enables, which correction controls are visible and where focus starts.
     */
    private int mode;
    /**
     * The working copy of the line. Every edit and correction is written here, never to the object
     * passed to the constructor.
     */
    private DocumentLine line;

    /**
     * The document that owns the line. The code reads only its class (Invoice, DispatchGuide or
     * PurchaseOrder) and, for an Invoice, its document type and approval state.
     */
    private Object owner;
    /**
     * Stays null until validateAndSave or a successful correction sets it to the working copy. If
     * the window is closed any other way, it remains null.
     */
    private Object result = null;
    /**
     * Modo:
     * 3 = edicion.
     * 4 = agregar.
     * 2 = corregir el servicio referenciado en el detalle.
     *
     * Se edita una copia del DocumentLine recibido. Si se acepta, getResult
     * entrega esa copia. En el modo 2, al corregir el servicio se cambia el
     * servicio de la copia, y sino, se mantiene sin cambios.
     */

    
    public ServiceDetailDialog2(JDialog parent, boolean modal, DocumentLine line,
            Object owner, int mode) {

        // initComponents must run before any field is touched, because every component field is
        // null until it creates it.
        super(parent, modal);
        initComponents();
        
        // The rest of the constructor reads the parameter line rather than this copy when filling
        // the fields.
        this.line = line.copy();
        this.owner = owner;
        this.mode = mode;

        // The correction button and its label exist only for mode 2. In other modes they are
        // hidden, not merely disabled.
        fixServiceButton.setVisible(mode == 2);
        fixServiceLabel.setVisible(mode == 2);

        // The price is filled in only when the owner is an Invoice; for any other owner the price
        // field starts empty. For invoice types where hidesZeroPrice holds, a zero price leaves
        // the field blank. For example, 0 shows nothing, while 1500 is rounded to
        // Informe.N_DEC_MIN_VISTOS_PREC decimals and shown.
        if (owner instanceof Invoice) {
            if (DocumentTypes.hidesZeroPrice(((Invoice) owner).documentType)) {
                if (line.unitPrice.compareTo(new BigDecimal("0")) != 0) {
                    priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
                }
            } else {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        }

        
        descriptionArea.setText( Util.toDisplayText(line.description) );
        // A zero quantity leaves the field blank, so that mode 3 can put "1" there below. The
        // discount is shown rounded to 0 decimals.
        if (line.quantity.compareTo(new BigDecimal("0")) != 0) {
            quantityField.setText(Util.formatPlain(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
        }
        if (line.discountPercent.compareTo(new BigDecimal("0")) != 0) {
            discountField.setText(Util.formatPlain(Util.round(line.discountPercent, 0)));
        }

        // 1 = exento
        if (line.tax.type == 1) {
            // Any tax type other than 1 selects the net radio, so exactly one of the two radios
            // starts selected.
            exemptRadio.setSelected(true);
        } else {
            netRadio.setSelected(true);
        }

        // Called after the fields are filled and before focus is requested, so that focus goes to
        // a control whose editability is already set.
        updateControls();

        // In mode 3 a blank quantity is filled with "1" and selected for overwriting; otherwise
        // the cursor starts in the price field. Mode 4 starts in the description. Mode 2 requests
        // no focus.
        if (mode == 3) {
            if (line.quantity.compareTo(new BigDecimal("0")) == 0) {
                quantityField.setText("1");
                quantityField.requestFocus();
                quantityField.selectAll();
            } else {
                priceField.requestFocus();
                priceField.selectAll();
            }
        } else if (mode == 4) {
            descriptionArea.requestFocus();
        }

        // A serviceId of 0 means no service is linked. The load-description and view-service
        // actions both look up line.serviceId, so their controls are hidden.
        if (line.serviceId == 0) {
            loadDescButton.setVisible(false);
            defaultDescLabel.setVisible(false);
            viewServiceButton.setVisible(false);
            viewServiceLabel.setVisible(false);
        }


        // The dialog is shown last, after every field, control state and focus request has been
        // set.
        UtilI.showWindow(this);
    }

    /**
     * Sets the base state by mode first: modes 3 and 4 may edit quantity, price, discount and tax,
     * and mode 2 leaves only the correction and view buttons usable. The later checks can only
     * disable controls, so they always override the base state. Invoices whose type both hides
     * zero prices and has a fixed tax lock the tax radios. In mode 3 on a service line, the
     * description needs permission 425 or 431. In mode 4 it needs 423. The correction button needs
     * 2200.
     */
    private void updateControls() {

        quantityField.setEditable(mode == 3 || mode == 4);
        descriptionArea.setEditable(mode != 2);
        priceField.setEditable(mode == 3 || mode == 4);
        discountField.setEditable(mode == 3 || mode == 4);

        acceptButton.setEnabled(mode != 2);
        cancelButton.setEnabled(mode != 2);
        loadDescButton.setEnabled(mode != 2);

        exemptRadio.setEnabled(mode == 3 || mode == 4);
        netRadio.setEnabled(mode == 3 || mode == 4);

        if (owner instanceof Invoice) {
            if (DocumentTypes.hidesZeroPrice(((Invoice) owner).documentType)) {
                if (DocumentTypes.hasFixedTax(((Invoice) owner).documentType)) {
                        exemptRadio.setEnabled(false);
                        netRadio.setEnabled(false);
                }
            }
        }
        
        if (mode == 3 && line.serviceId != 0) {
            if (!Permiso.ok(425)
                    && !Permiso.ok(431)) {
                descriptionArea.setEditable(false);
                loadDescButton.setEnabled(false);
            }
        }

        if (mode == 4) {
            if (!Permiso.ok(423)) {
                descriptionArea.setEditable(false);
                loadDescButton.setEnabled(false);
            }
        }

        if (!Permiso.ok(2200)) {
            fixServiceButton.setEnabled(false);
        }
    }


        /**
         * Builds every component with absolute positions. It registers this dialog as the action
         * listener for the five buttons and the three numeric fields, and as the key listener for
         * the description area only.
         */
        private void initComponents()
    {
                taxGroup = new javax.swing.ButtonGroup();
                contentPanel = new javax.swing.JPanel();
                viewServiceButton = new javax.swing.JButton();
                viewServiceLabel = new javax.swing.JLabel();
                loadDescButton = new javax.swing.JButton();
                defaultDescLabel = new javax.swing.JLabel();
                fixServiceButton = new javax.swing.JButton();
                fixServiceLabel = new javax.swing.JLabel();
                cancelButton = new javax.swing.JButton();
                acceptButton = new javax.swing.JButton();
                descriptionScroll = new javax.swing.JScrollPane();
                descriptionArea = new javax.swing.JTextArea();
                netRadio = new javax.swing.JRadioButton();
                exemptRadio = new javax.swing.JRadioButton();
                taxLabel = new javax.swing.JLabel();
                discountField = new javax.swing.JTextField();
                discountLabel = new javax.swing.JLabel();
                priceField = new javax.swing.JTextField();
                priceLabel = new javax.swing.JLabel();
                currencyLabel = new javax.swing.JLabel();
                quantityField = new javax.swing.JTextField();
                quantityLabel = new javax.swing.JLabel();
                descriptionLabel = new javax.swing.JLabel();

                getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                // Closing with the window's close box disposes the dialog without setting result.
                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setTitle("Detalle del Servicio en el Documento");
                contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                viewServiceButton.setText("...");
        viewServiceButton.addActionListener(this);
        contentPanel.add(viewServiceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, -1, -1));

        viewServiceLabel.setText("Ver datos del servicio");
        contentPanel.add(viewServiceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 261, -1, -1));

        loadDescButton.setText("...");
        loadDescButton.addActionListener(this);
        contentPanel.add(loadDescButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, -1, -1));

        defaultDescLabel.setText("Usar descripci\u00f3n por defecto del servicio");
        contentPanel.add(defaultDescLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 234, -1, -1));

        fixServiceButton.setText("...");
        fixServiceButton.addActionListener(this);
        contentPanel.add(fixServiceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 288, -1, -1));

        fixServiceLabel.setText("Corregir el servicio referenciado en el detalle");
        contentPanel.add(fixServiceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 288, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 288, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 288, -1, -1));

        descriptionArea.setFont(new java.awt.Font("Monospaced", 0, 12));
        // The description uses a monospaced font with line wrap.
        descriptionArea.setLineWrap(true);
        descriptionArea.addKeyListener(this);
        descriptionScroll.setViewportView(descriptionArea);

        contentPanel.add(descriptionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 459, 150));

        // Both tax radios share one ButtonGroup, so selecting one clears the other.
        taxGroup.add(netRadio);
        netRadio.setText("neto");
        contentPanel.add(netRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 135, -1, -1));

        taxGroup.add(exemptRadio);
        exemptRadio.setText("exento");
        contentPanel.add(exemptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 162, -1, -1));

        taxLabel.setText("\u00bfIVA?");
        contentPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 115, -1, -1));

        discountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        discountField.addActionListener(this);
        contentPanel.add(discountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 81, 81, -1));

        discountLabel.setText("% Descto");
        contentPanel.add(discountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 63, -1, -1));

        priceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        priceField.addActionListener(this);
        contentPanel.add(priceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 36, 80, -1));

        priceLabel.setText("Precio U.");
        contentPanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 18, -1, -1));

        currencyLabel.setText("$");
        contentPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 36, -1, -1));

        quantityField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        quantityField.addActionListener(this);
        contentPanel.add(quantityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 70, -1));

        quantityLabel.setText("Cantidad");
        contentPanel.add(quantityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        descriptionLabel.setText("Descripci\u00f3n");
        contentPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 693, 324));

        pack();
    }

        @Override
        public void actionPerformed(ActionEvent e) {

                if (e.getSource() == viewServiceButton) {
            openServiceInfo(e);
        } else if (e.getSource() == loadDescButton) {
            loadDefaultDescription(e);
        } else if (e.getSource() == fixServiceButton) {
            applyModification(e);
        } else if (e.getSource() == cancelButton) {
            onCancel(e);
        } else if (e.getSource() == acceptButton) {
            onAccept(e);
        } else if (e.getSource() == discountField) {
            onDiscountAction(e);
        } else if (e.getSource() == priceField) {
            onPriceAction(e);
        } else if (e.getSource() == quantityField) {
            onQuantityAction(e);
        }

        }

        @Override
        public void keyPressed(KeyEvent e) {
                if (e.getSource() == descriptionArea) {
            onDescriptionKey(e);
        }
        }

        @Override
        public void keyReleased(KeyEvent e) { }

        @Override
        public void keyTyped(KeyEvent e) { }


    
    /**
     * F1 in an editable description opens CommentChooser. The chosen template's text is appended
     * to the existing text, not substituted for it. A read-only description ignores F1, so the
     * permission checks in updateControls also block templates. Closing the chooser without a
     * choice changes nothing.
     */
    private void onDescriptionKey(KeyEvent e) {

        if (!descriptionArea.isEditable()) {
            return;
        }

        if (e.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }

        CommentChooser cc = new CommentChooser(this, true);
        if (cc.getSelection() == null) {
            return;
        }

        DescriptionTemplate dt = (DescriptionTemplate) cc.getSelection();
        descriptionArea.setText(descriptionArea.getText() + Util.toDisplayText(dt.text));
        descriptionArea.requestFocus();
    }

    /**
     * First a product is picked, then ProductCorrectionDialog asks how to apply it. A choice of -1
     * aborts, 0 also replaces the description, and any other value keeps the description. For an
     * Invoice, DispatchGuide or PurchaseOrder owner, the correction is sent to the data layer
     * before the copy is touched. On an exception the error is shown and the copy is left as it
     * was.
     */
    private void applyModification(ActionEvent e) {

        ProductSearchDialog prsd =
                new ProductSearchDialog(this, true);
        if (prsd.getSelectedProduct() == null) {
            return;
        }
        Product2 p = prsd.getSelectedProduct();
        boolean cambiarDescripcion = false;

        ProductCorrectionDialog pcd =
                new ProductCorrectionDialog(this, true);
        if (pcd.getChoice() == -1) {
            return;
        }

        if (pcd.getChoice() == 0) {
            cambiarDescripcion = true;
        }

        if (owner instanceof Invoice) {
            Invoice iva = (Invoice) owner;
            if (iva.isApproved()) {
                try {
                    AppContext.DataAccess.correctServiceInInvoice(AppContext.Session,
                            line, p.id,
                            cambiarDescripcion);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            } else if (DocumentTypes.usesAlternateCorrection(iva.documentType)) {
                try {
                    AppContext.DataAccess.correctServiceInInvoice(AppContext.Session,
                            line, p.id,
                            cambiarDescripcion);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            } else {
                try {
                    AppContext.DataAccess.correctServiceInInvoice(AppContext.Session,
                            line, p.id,
                            cambiarDescripcion);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            }
        } else if (owner instanceof DispatchGuide) {
            try {
                AppContext.DataAccess.correctServiceInInvoice(AppContext.Session,
                        line, p.id,
                        cambiarDescripcion);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        } else if (owner instanceof PurchaseOrder) {
            try {
                AppContext.DataAccess.correctServiceInInvoice(AppContext.Session,
                        line, p.id,
                        cambiarDescripcion);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }

        // This runs only after the data layer call succeeded or was not made. The copy takes the
        // new service id, and the description changes only when choice 0 was made.
        line.serviceId = p.id;
        if (cambiarDescripcion) {
            line.description = p.description;
            descriptionArea.setText(Util.toDisplayText(p.description));
        }

        UtilI.showMessage(this, "Modificaci\u00f3n ha sido realizada.");
        // Setting result here, without closing, lets the caller see the correction even though
        // mode 2 disables Aceptar and Cancelar.
        result = line;
    }

    /**
     * Replaces the description text with the catalog name for line.serviceId. Only the text area
     * changes; the copy gets the new text when validateAndSave reads it. On a lookup error the
     * text is left unchanged.
     */
    private void loadDefaultDescription(ActionEvent e) {

        String desc = null;
        try {
            desc = AppContext.CatalogService.getProductName(AppContext.Session, line.serviceId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        descriptionArea.setText(Util.toDisplayText(desc));
    }

    /**
     * Opens the service editor for line.serviceId as a modal child. Nothing is read back from it.
     */
    private void openServiceInfo(ActionEvent e) {

        ComplexProductEditor rsd =
                new ComplexProductEditor(this, true, line.serviceId);
    }
    

        private void onDiscountAction(ActionEvent e) {
                validateAndSave();
        }

        private void onQuantityAction(ActionEvent e) {
                validateAndSave();
        }

        private void onPriceAction(ActionEvent e) {
                validateAndSave();
        }

        /**
         * Closes without touching result, so a correction applied earlier in this dialog still
         * stays in result.
         */
        private void onCancel(ActionEvent e) {
                setVisible(false);
                dispose();
        }

        private void onAccept(ActionEvent e) {
                validateAndSave();
        }
    
        /**
         * commitEdits runs first so that getText sees any pending edits. The checks run in order:
         * quantity, price, optional discount, then description. The first failure shows a message
         * and returns with the dialog still open and the copy unchanged. Only when all checks pass
         * is anything written, so the copy is never left half updated.
         */
        private void validateAndSave() {

        UtilI.commitEdits(this);

        if (!Validador.esBD(quantityField.getText(), 0L, false, DocumentTypes.quantityDecimals)) {
            UtilI.showMessage(this, "Ingrese la cantidad. M\u00e1ximo "
                    + DocumentTypes.quantityDecimals + " decimales.");
            return;
        }
        if (!Validador.esBD(priceField.getText(), 0L, true, DocumentTypes.priceDecimals)) {
            UtilI.showMessage(this, "Ingrese el precio unitario. M\u00e1ximo "
                    + DocumentTypes.priceDecimals + " decimales.");
            return;
        }
        // An empty discount skips validation. Any text present must be a percentage with at most 2
        // decimals.
        if (discountField.getText().length() != 0) {
            if (!Validador.esPorcentaje(discountField.getText(), 2, true, true)) {
                UtilI.showMessage(this, "Ingrese un correcto porcentaje de descuento. M\u00e1ximo 2 decimales.");
                return;
            }
        }
        // The description is normalised by Util.formatear before the emptiness check, so the check
        // and the stored value use the same normalised text.
        String descripcion = Util.formatear(descriptionArea.getText());
        if (descripcion.length() == 0) {
            UtilI.showMessage(this, "Debe ingresar una descripci\u00f3n");
            return;
        }

        line.quantity = Util.toBigDecimal(quantityField.getText());
        line.description = descripcion;
        line.unitPrice = Util.toBigDecimal(priceField.getText());
        // The discount is reset to zero first, so clearing the field removes an earlier discount
        // instead of keeping it. For example, an old 10 with an empty field is saved as 0.
        line.discountPercent = BigDecimal.ZERO;
        if (discountField.getText().length() != 0) {
            line.discountPercent = Util.toBigDecimal(discountField.getText());
        }
        // 0 = neto, 1 = exento
        line.tax.type = 0;
        if (exemptRadio.isSelected()) {
            line.tax.type = 1;
        }
        result = line;
        setVisible(false);
        dispose();
    }

    /**
     * @return the result
     */
    public Object getResult() {
        return result;
    }

        /**
         * Every component field is assigned only in initComponents, which the constructor calls
         * before anything else.
         */
        private javax.swing.JButton acceptButton;
        private javax.swing.JButton cancelButton;
        private javax.swing.JPanel contentPanel;
        private javax.swing.JLabel currencyLabel;
        private javax.swing.JLabel defaultDescLabel;
        private javax.swing.JTextArea descriptionArea;
        private javax.swing.JLabel descriptionLabel;
        private javax.swing.JScrollPane descriptionScroll;
        private javax.swing.JTextField discountField;
        private javax.swing.JLabel discountLabel;
        private javax.swing.JRadioButton exemptRadio;
        private javax.swing.JButton fixServiceButton;
        private javax.swing.JLabel fixServiceLabel;
        private javax.swing.JButton loadDescButton;
        private javax.swing.JRadioButton netRadio;
        private javax.swing.JTextField priceField;
        private javax.swing.JLabel priceLabel;
        private javax.swing.JTextField quantityField;
        private javax.swing.JLabel quantityLabel;
        private javax.swing.JLabel taxLabel;
        private javax.swing.ButtonGroup taxGroup;
        private javax.swing.JButton viewServiceButton;
        private javax.swing.JLabel viewServiceLabel;

}

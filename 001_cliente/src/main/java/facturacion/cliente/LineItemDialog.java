/*
 * Edits one line of a sales or procurement document in a Swing dialog: quantity, description, unit
 * price, discount percentage, exempt or net VAT treatment, and one additional tax. The constructor
 * copies the given line, fills the form from it, adapts labels and visible controls to the parent
 * document's runtime type, and sets editability through updateEnabledState according to the mode
 * and permission checks. Every component event enters through the three listener methods, which
 * route by event source to the private handlers. Handlers that change the additional tax call
 * refreshTaxLabel and then updateEnabledState, so the summary text and button states follow the
 * copy. save validates the fields, writes them into the copy, stores it as the result and closes
 * the dialog; getResult stays null when the dialog is closed before any save or completed product
 * correction.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import facturacion.ent.Quote;
import facturacion.ent.Tax;
import facturacion.ent.TaxLine;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Line item detail dialog used across sales and procurement documents.
 */
public class LineItemDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener {

    /**
     * Creates the dialog for editing a document line.
     *
     * @param parent owner dialog
     * @param modal whether the dialog is modal
     * @param currentLine line to edit; a copy of it is edited
     * @param parentDocument document the line belongs to
     * @param mode 2 = read only, 3 = full editing, 4 = description only
     */
    public LineItemDialog(JDialog parent, boolean modal, DocumentLine currentLine, Object parentDocument, int mode) {
        super(parent, modal);
        // initComponents must run first: every component field used below is null until it creates
        // them. It also registers this dialog as listener, so the setSelected calls further down
        // already reach itemStateChanged.
        initComponents();

        // All edits and the stored result go to this copy, so a cancelled dialog leaves the
        // caller's line as it was; the form is filled from currentLine, which holds the same
        // values at this point.
        this.line = currentLine.copy();
        this.item = parentDocument;
        this.mode = mode;

        // Only the read-only mode offers correcting the referenced product
        fixProductButton.setVisible(mode == 2);
        fixProductLabel.setVisible(mode == 2);


        {
            // Show the name of the additional tax, if any
            if (currentLine.taxes.additionalTaxes.size() > 0) {
                // Only the first additional tax is shown, and chooseItem replaces the whole list
                // with a single entry. A stored description is shown as it is; otherwise the name
                // is fetched by the tax code.
                TaxLine taxLine = (TaxLine) currentLine.taxes.additionalTaxes.get(0);
                if (taxLine.description.length() > 0) {
                    taxField.setText(taxLine.description);
                } else {
                    String description;
                    try {
                        // If the tax name cannot be looked up, the error is shown, the dialog is
                        // disposed and the constructor returns at once. The rest of the form is
                        // left unset and getResult stays null.
                        description = AppContext.DataAccess.findDescription(AppContext.Session, taxLine.code);
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        dispose();
                        return;
                    }
                    taxField.setText(description);
                }
                // Fills the summary field under the tax name from the first tax line's rate or
                // amount.
                refreshTaxLabel();
            }
        }

        // Labels and the price display depend on the parent document's runtime type; any other
        // type keeps the default label "Precio U." and an empty price field. For each of the four
        // types, priceMode 1 switches the label to the C/IVA variant.
        if (item instanceof DispatchGuide) {
            // Invoices and dispatch guides hide the previous-purchase-price action; purchase
            // orders and quotes keep it, and pickPrice reads the price list from those two types.
            usePrevPriceLabel.setVisible(false);
            usePrevPriceButton.setVisible(false);
            DispatchGuide dispatchGuide = (DispatchGuide) item;
            priceLabel.setText("Precio U. NETO");
            if (dispatchGuide.priceMode == 1) {
                priceLabel.setText("Precio U. C/IVA");
            }
            // A dispatch guide of any kind other than the default hides all pricing, discount, VAT
            // and additional-tax controls, yet the price field is still filled from the line
            // below.
            if (dispatchGuide.kind != DispatchGuide.DEFAULT_KIND) {
                priceLabel.setVisible(false);
                currencyLabel.setVisible(false);
                priceField.setVisible(false);
                discountLabel.setVisible(false);
                discountField.setVisible(false);
                vatLabel.setVisible(false);
                netRadio.setVisible(false);
                exemptRadio.setVisible(false);
                taxPanel.setVisible(false);
            }
            // Dispatch guides show the price even when it is zero, rounded with
            // Informe.N_DEC_MIN_VISTOS_PREC.
            priceField.setText(Util.formatPlain(Util.round(currentLine.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
        } else if (item instanceof Invoice) {
            Invoice invoice = (Invoice) item;
            priceLabel.setText("Precio U. NETO");
            if (((Invoice) item).priceMode == 1) {
                priceLabel.setText("Precio U. C/IVA");
            }
            usePrevPriceLabel.setVisible(false);
            usePrevPriceButton.setVisible(false);
            // For invoice types where DocumentTypes.hidesZeroPrice holds, a zero unit price leaves
            // the field blank instead of showing 0; other invoice types always show the price.
            if (DocumentTypes.hidesZeroPrice(invoice.documentType)) {
                if (currentLine.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                    priceField.setText(Util.formatPlain(Util.round(currentLine.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
                }
            } else {
                priceField.setText(Util.formatPlain(Util.round(currentLine.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        } else if (item instanceof PurchaseOrder) {
            priceLabel.setText("Precio U. NETO");
            if (((PurchaseOrder) item).priceMode == 1) {
                priceLabel.setText("Precio U. C/IVA");
            }
            // Purchase orders and quotes also leave a zero price blank, which save accepts for
            // these two types and stores as zero.
            if (currentLine.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                priceField.setText(Util.formatPlain(Util.round(currentLine.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        } else if (item instanceof Quote) {
            priceLabel.setText("Precio U. NETO");
            if (((Quote) item).priceMode == 1) {
                priceLabel.setText("Precio U. C/IVA");
            }
            if (currentLine.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                priceField.setText(Util.formatPlain(Util.round(currentLine.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        }

        descriptionArea.setText(Util.toDisplayText(currentLine.description));
        // A zero quantity or a zero discount leaves its field blank. The quantity goes through
        // Util.quitarCeros with Informe.N_DEC_MIN_VISTOS_CANT, while the discount is rounded to
        // two decimals.
        if (currentLine.quantity.compareTo(BigDecimal.ZERO) != 0) {
            quantityField.setText(Util.formatPlain(Util.quitarCeros(currentLine.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
        }
        if (currentLine.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
            discountField.setText(Util.formatPlain(Util.round(currentLine.discountPercent, 2)));
        }

        // An exemptFlag of 1 selects the exempt radio and any other value selects net. Both radios
        // share typeGroup, so exactly one ends up selected, and its item listener already calls
        // updateEnabledState.
        if (currentLine.taxes.exemptFlag == 1) {
            exemptRadio.setSelected(true);
        } else {
            netRadio.setSelected(true);
        }

        // Called again explicitly after the radios are set, so the tax edit button reflects the
        // final radio choice.
        updateEnabledState();


        // Initial focus in full editing: a line with zero quantity gets quantity 1, selected for
        // overtyping. A line that has a description goes to the price when the price is visible;
        // otherwise focus goes to the description. Mode 4 always focuses the description, and mode
        // 2 sets no focus.
        if (mode == 3) {
            if (currentLine.quantity.compareTo(BigDecimal.ZERO) == 0) {
                quantityField.setText("1");
                quantityField.requestFocus();
                quantityField.selectAll();
            } else if (priceLabel.isVisible() && descriptionArea.getText().length() != 0) {
                priceField.requestFocus();
                priceField.selectAll();
            } else {
                descriptionArea.requestFocus();
            }
        } else if (mode == 4) {
            descriptionArea.requestFocus();
        }
        System.out.println("otramoneda.size()=" + currentLine.otherCurrencies.size());

        {
            // A line with product id 0 hides every product-related action, overriding the
            // correction-button visibility set earlier for read-only mode.
            if (currentLine.productId == 0) {
                usePrevPriceButton.setVisible(false);
                usePrevPriceLabel.setVisible(false);
                defaultDescButton.setVisible(false);
                defaultDescLabel.setVisible(false);
                viewProductButton.setVisible(false);
                viewProductLabel.setVisible(false);
                fixProductButton.setVisible(false);
                fixProductLabel.setVisible(false);
            }
        }
        UtilI.showWindow(this);
    }

    /**
     * Recomputes editability from the mode, the radios and the copy's additional tax, and is rerun
     * after every change to these. Mode 2 makes everything read-only and also disables accept and
     * cancel, leaving only the window frame to close it. Mode 4 leaves only the description, its
     * default-description action and accept/cancel. Example: in mode 3 with one AMOUNT-kind tax of
     * amount 0, edit-amount and clear-tax are enabled but clear-amount is not.
     */
    private void updateEnabledState() {
        quantityField.setEditable(mode == 3);
        descriptionArea.setEditable(mode != 2);
        priceField.setEditable(mode == 3);
        discountField.setEditable(mode == 3);
        acceptButton.setEnabled(mode != 2);
        cancelButton.setEnabled(mode != 2);
        usePrevPriceButton.setEnabled(mode == 3);
        defaultDescButton.setEnabled(mode != 2);
        exemptRadio.setEnabled(mode == 3);
        netRadio.setEnabled(mode == 3);
        // The additional tax can be chosen only while net is selected, matching save's rule that
        // an exempt line cannot carry one.
        editTaxButton.setEnabled(mode == 3 && netRadio.isSelected());
        clearTaxButton.setEnabled(mode == 3 && line.taxes.additionalTaxes.size() != 0);
        editAmountButton.setEnabled(mode == 3 && line.taxes.additionalTaxes.size() != 0);
        clearAmountButton.setEnabled(mode == 3 && line.taxes.additionalTaxes.size() != 0
                && ((TaxLine) line.taxes.additionalTaxes.get(0)).kind == Tax.AMOUNT
                && ((TaxLine) line.taxes.additionalTaxes.get(0)).amount.compareTo(BigDecimal.ZERO) != 0);
        // Invoice types that both hide zero prices and have a fixed tax lock the VAT choice and
        // the tax selection. These checks run after the mode-based settings, so they override
        // them.
        if (item instanceof Invoice) {
            if (DocumentTypes.hidesZeroPrice(((Invoice) item).documentType)) {
                if (DocumentTypes.hasFixedTax(((Invoice) item).documentType)) {
                    exemptRadio.setEnabled(false);
                    netRadio.setEnabled(false);
                    editTaxButton.setEnabled(false);
                }
            }
        }
        // Changing the description of a catalogue product needs permission
        if (mode == 3 && line.productId != 0) {
            // Either of the two permissions is enough to keep the description editable.
            if (!Permiso.ok(425)
                    && !Permiso.ok(431)) {
                descriptionArea.setEditable(false);
                defaultDescButton.setEnabled(false);
            }
        }
        if (mode == 4) {
            // In description-only mode, a separate permission check decides whether the
            // description can be changed at all.
            if (!Permiso.ok(423)) {
                descriptionArea.setEditable(false);
                defaultDescButton.setEnabled(false);
            }
        }

        // Without this permission, the product-correction button stays visible in read-only mode
        // but is disabled.
        if (!Permiso.ok(2200)) {
            this.fixProductButton.setEnabled(false);
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        // Builds the fixed-position layout. Each interactive component registers this dialog as
        // its listener, and the dispatch methods below tell the components apart by event source.
        typeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        quantityField = new javax.swing.JTextField();
        quantityLabel = new javax.swing.JLabel();
        priceField = new javax.swing.JTextField();
        currencyLabel = new javax.swing.JLabel();
        priceLabel = new javax.swing.JLabel();
        discountLabel = new javax.swing.JLabel();
        discountField = new javax.swing.JTextField();
        descriptionScroll = new javax.swing.JScrollPane();
        descriptionArea = new javax.swing.JTextArea();
        descriptionLabel = new javax.swing.JLabel();
        exemptRadio = new javax.swing.JRadioButton();
        netRadio = new javax.swing.JRadioButton();
        vatLabel = new javax.swing.JLabel();
        taxPanel = new javax.swing.JPanel();
        taxField = new javax.swing.JTextField();
        editTaxButton = new javax.swing.JButton();
        clearTaxButton = new javax.swing.JButton();
        taxResultField = new javax.swing.JTextField();
        editAmountButton = new javax.swing.JButton();
        clearAmountButton = new javax.swing.JButton();
        equalsLabel = new javax.swing.JLabel();
        actionPanel = new javax.swing.JPanel();
        usePrevPriceLabel = new javax.swing.JLabel();
        defaultDescLabel = new javax.swing.JLabel();
        viewProductLabel = new javax.swing.JLabel();
        fixProductLabel = new javax.swing.JLabel();
        fixProductButton = new javax.swing.JButton();
        viewProductButton = new javax.swing.JButton();
        defaultDescButton = new javax.swing.JButton();
        usePrevPriceButton = new javax.swing.JButton();

        // Closing the window frame disposes the dialog without calling save, so result keeps
        // whatever value it had.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Detalle del Producto en el Documento"); // NOI18N
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        acceptButton.setText("Aceptar"); // NOI18N
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 288, -1, -1));

        cancelButton.setText("Cancelar"); // NOI18N
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 288, -1, -1));

        quantityField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        quantityField.addActionListener(this);
        mainPanel.add(quantityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 70, -1));

        quantityLabel.setText("Cantidad"); // NOI18N
        mainPanel.add(quantityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        priceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        priceField.addActionListener(this);
        mainPanel.add(priceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 36, 80, -1));

        currencyLabel.setText("$"); // NOI18N
        mainPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 36, -1, -1));

        priceLabel.setText("Precio U."); // NOI18N
        mainPanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 18, -1, -1));

        discountLabel.setText("% Descto"); // NOI18N
        mainPanel.add(discountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 63, -1, -1));

        discountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        discountField.addActionListener(this);
        mainPanel.add(discountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 81, 81, -1));

        // The description starts read-only, and updateEnabledState decides its final editability.
        // Its key listener drives F1 template insertion.
        descriptionArea.setEditable(false);
        descriptionArea.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        descriptionArea.setLineWrap(true);
        descriptionArea.addKeyListener(this);
        descriptionScroll.setViewportView(descriptionArea);

        mainPanel.add(descriptionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 460, 144));

        descriptionLabel.setText("Descripci\u00f3n"); // NOI18N
        mainPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, -1, -1));

        // Both radios join one ButtonGroup, so selecting one deselects the other, and each radio
        // fires its own item event.
        typeGroup.add(exemptRadio);
        exemptRadio.setText("exento"); // NOI18N
        exemptRadio.addItemListener(this);
        mainPanel.add(exemptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 162, -1, -1));

        typeGroup.add(netRadio);
        netRadio.setText("neto"); // NOI18N
        netRadio.addItemListener(this);
        mainPanel.add(netRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 135, -1, -1));

        vatLabel.setText("\u00bfIVA?"); // NOI18N
        mainPanel.add(vatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 115, -1, -1));

        taxPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Impuesto adicional")); // NOI18N
        taxPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        taxField.setEditable(false);
        taxField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        taxField.setPreferredSize(new java.awt.Dimension(110, 20));
        taxPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 126, -1));

        editTaxButton.setText("..."); // NOI18N
        editTaxButton.addActionListener(this);
        taxPanel.add(editTaxButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 27, -1, -1));

        clearTaxButton.setText("x"); // NOI18N
        clearTaxButton.addActionListener(this);
        taxPanel.add(clearTaxButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

        taxResultField.setEditable(false);
        taxResultField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        taxPanel.add(taxResultField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 126, -1));

        editAmountButton.setText("..."); // NOI18N
        editAmountButton.addActionListener(this);
        taxPanel.add(editAmountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 54, -1, -1));

        clearAmountButton.setText("x"); // NOI18N
        clearAmountButton.addActionListener(this);
        taxPanel.add(clearAmountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 54, -1, -1));

        equalsLabel.setText("="); // NOI18N
        taxPanel.add(equalsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 54, -1, -1));

        mainPanel.add(taxPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 189, 252, 90));

        actionPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        usePrevPriceLabel.setText("Usar precio de compras anteriores al proveedor"); // NOI18N
        actionPanel.add(usePrevPriceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 9, -1, -1));

        defaultDescLabel.setText("Usar descripci\u00f3n por defecto del producto"); // NOI18N
        actionPanel.add(defaultDescLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 36, -1, -1));

        viewProductLabel.setText("Ver datos del producto"); // NOI18N
        actionPanel.add(viewProductLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 63, -1, -1));

        fixProductLabel.setText("Corregir el producto referenciado en el detalle"); // NOI18N
        actionPanel.add(fixProductLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 90, -1, -1));

        fixProductButton.setText("..."); // NOI18N
        fixProductButton.addActionListener(this);
        actionPanel.add(fixProductButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        viewProductButton.setText("..."); // NOI18N
        viewProductButton.addActionListener(this);
        actionPanel.add(viewProductButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        defaultDescButton.setText("..."); // NOI18N
        defaultDescButton.addActionListener(this);
        actionPanel.add(defaultDescButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        usePrevPriceButton.setText("..."); // NOI18N
        usePrevPriceButton.addActionListener(this);
        actionPanel.add(usePrevPriceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        mainPanel.add(actionPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 198, 378, 126));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 693, 324));

        pack();
    }

    // Code for dispatching events from components to event handlers.
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Pressing Enter in the quantity, price or discount field fires an action event. That
        // event is routed to a handler that calls save, exactly as the accept button does.
        if (evt.getSource() == acceptButton) {
            onAcceptClick(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancelClick(evt);
        } else if (evt.getSource() == quantityField) {
            onQuantityEnter(evt);
        } else if (evt.getSource() == priceField) {
            onPriceEnter(evt);
        } else if (evt.getSource() == discountField) {
            onDiscountEnter(evt);
        } else if (evt.getSource() == editTaxButton) {
            chooseItem(evt);
        } else if (evt.getSource() == clearTaxButton) {
            clearItem(evt);
        } else if (evt.getSource() == editAmountButton) {
            editAmount(evt);
        } else if (evt.getSource() == clearAmountButton) {
            clearAmount(evt);
        } else if (evt.getSource() == fixProductButton) {
            changeProduct(evt);
        } else if (evt.getSource() == viewProductButton) {
            openProductView(evt);
        } else if (evt.getSource() == defaultDescButton) {
            reloadDescription(evt);
        } else if (evt.getSource() == usePrevPriceButton) {
            pickPrice(evt);
        }
    }

    /**
     * Each radio switch fires a deselection event for one radio and a selection event for the
     * other; the handlers act only on the one that is now selected.
     */
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getSource() == exemptRadio) {
            onTypeChanged(evt);
        } else if (evt.getSource() == netRadio) {
            onNetSelected(evt);
        }
    }

    /**
     * Only key presses in the description area are handled, and insertDescription itself filters
     * for F1.
     */
    public void keyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getSource() == descriptionArea) {
            insertDescription(evt);
        }
    }

    /**
     * Required by KeyListener; key releases and typed characters need no handling.
     */
    public void keyReleased(java.awt.event.KeyEvent evt) {
    }

    public void keyTyped(java.awt.event.KeyEvent evt) {
    }

    // End of code for dispatching events from components to event handlers.

    private void changeProduct(ActionEvent evt) {
        // Product correction differs by document type. Purchase orders and quotes ask whether to
        // take the new product's description, editable invoice types always take it, and every
        // other case goes through ReferredProductFixDialog. Cancelling any chooser returns with
        // nothing changed.
        if (item instanceof PurchaseOrder) {
            ProductSearchDialog dlg = new ProductSearchDialog(this, true);
            if (dlg.getSelectedProduct() == null) {
                return;
            }
            Product2 nuevo = dlg.getSelectedProduct();
            boolean actualdesc = false;
            {
                // -1 cancels, 0 also takes the product's description
                ProductCorrectionDialog dialog = new ProductCorrectionDialog(this, true);
                if (dialog.getChoice() == -1) {
                    return;
                }
                if (dialog.getChoice() == 0) {
                    actualdesc = true;
                }
            }
            try {
                // The change is first stored through the data layer, and the local copy is updated
                // only when that call succeeds, so a failure leaves both line and form unchanged.
                AppContext.DataAccess.assignInvoiceProduct(AppContext.Session, this.line, nuevo.id, actualdesc);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            line.productId = nuevo.id;
            // Taking the description also takes the product's tax name. The description area is
            // refreshed as well, because save copies the area text back into line.description and
            // would otherwise restore the old text.
            if (actualdesc) {
                line.taxName = nuevo.taxName;
                line.description = nuevo.description;
                descriptionArea.setText(Util.toDisplayText(nuevo.description));
            }
            UtilI.showMessage(this, "Modificación ha sido realizada.");
        } else if (item instanceof Invoice && DocumentTypes.isEditable(((Invoice) item).documentType)) {
            // Invoice types that allow correcting the product always take its description
            ProductSearchDialog dlg = new ProductSearchDialog(this, true);
            if (dlg.getSelectedProduct() == null) {
                return;
            }
            Product2 nuevo = dlg.getSelectedProduct();
            boolean getdesc = true;
            try {
                AppContext.DataAccess.assignInvoiceProduct(AppContext.Session, this.line, nuevo.id, getdesc);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            line.productId = nuevo.id;
            if (getdesc) {
                line.taxName = nuevo.taxName;
                line.description = nuevo.description;
                descriptionArea.setText(Util.toDisplayText(nuevo.description));
            }
            UtilI.showMessage(this, "Modificación ha sido realizada.");
        } else if (item instanceof Quote) {
            // Change product
            ProductSearchDialog dlg = new ProductSearchDialog(this, true);
            if (dlg.getSelectedProduct() == null) {
                return;
            }
            Product2 nuevo = dlg.getSelectedProduct();
            boolean actualdesc = false;
            {
                ProductCorrectionDialog dialog = new ProductCorrectionDialog(this, true);
                if (dialog.getChoice() == -1) {
                    return;
                }
                if (dialog.getChoice() == 0) {
                    actualdesc = true;
                }
            }
            try {
                AppContext.DataAccess.assignInvoiceProduct(AppContext.Session, this.line, nuevo.id, actualdesc);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            line.productId = nuevo.id;
            if (actualdesc) {
                line.taxName = nuevo.taxName;
                line.description = nuevo.description;
                descriptionArea.setText(Util.toDisplayText(nuevo.description));
            }
            UtilI.showMessage(this, "Modificación ha sido realizada.");
        } else {
            // ERROR CORRECTION FOR WRONGLY ASSIGNED PRODUCT
            ReferredProductFixDialog dlg = new ReferredProductFixDialog(this, true, line);
            if (!dlg.isDone()) {
                return;
            }
            Product2 nuevo = dlg.getSelectedProduct();
            // This branch makes no data-layer call. It copies only the product id and, when
            // isModifyDescription is true, the description; the tax name stays as it was.
            line.productId = nuevo.id;
            if (dlg.isModifyDescription()) {
                line.description = nuevo.description;
                descriptionArea.setText(Util.toDisplayText(nuevo.description));
            }
        }
        // Reached only after a completed correction, since the early returns leave result
        // untouched. onCancelClick does not clear result, so getResult returns this corrected copy
        // even if the dialog is then closed with Cancel.
        result = line;
    }

    /**
     * Fills price and discount from an earlier purchase chosen in PriceSelectionDialog2 for this
     * product and the document's price list. The values go only into the fields and reach the line
     * when save runs.
     */
    private void pickPrice(ActionEvent evt) {
        // Price detail obtained from last purchase docs
        BigDecimal price = BigDecimal.ZERO, discount = BigDecimal.ZERO;
        int listId;

        // The action is hidden for invoices and dispatch guides, so every document that is not a
        // purchase order is read as a Quote here.
        if (item instanceof PurchaseOrder) {
            listId = ((PurchaseOrder) item).listId;
        } else {
            listId = ((Quote) item).listId;
        }

        PriceSelectionDialog2 dlg = new PriceSelectionDialog2(this, true, line.productId, listId);
        price = dlg.getSelectedPrice();
        // A null price means the chooser closed without a selection, and both fields keep their
        // text.
        if (price == null) {
            return;
        }
        discount = dlg.getSelectedAmount();
        priceField.setText(Util.formatPlain(Util.round(price, Informe.N_DEC_MIN_VISTOS_PREC)));

        // The discount is shown with two decimals here, as the constructor does for a stored
        // discount. save() accepts up to two decimals.
        discountField.setText(Util.formatPlain(Util.round(discount, 2)));
        // Focus moves to the accept button, ready to confirm the picked values.
        acceptButton.requestFocus();
    }

    /**
     * Opens CommentChooser on F1 and appends the chosen template text to the end of the
     * description, not at the caret. Nothing happens when the area is read-only, so the permission
     * checks in updateEnabledState also block this path.
     */
    private void insertDescription(KeyEvent evt) {
        if (!descriptionArea.isEditable()) {
            return;
        }
        if (evt.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }

        CommentChooser dlg = new CommentChooser(this, true);
        if (dlg.getSelection() == null) {
            return;
        }

        DescriptionTemplate selection = (DescriptionTemplate) dlg.getSelection();
        descriptionArea.setText(descriptionArea.getText() + Util.toDisplayText(selection.text));
        descriptionArea.requestFocus();
    }

    /**
     * Replaces the area text with the product's catalogue description, and line.description
     * changes only when save copies the area back. On a lookup error, the text is left as it is.
     */
    private void reloadDescription(ActionEvent evt) {
        String description;
        try {
            description = AppContext.CatalogService.loadDescription(AppContext.Session, line.productId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        descriptionArea.setText(Util.toDisplayText(description));
    }

    /**
     * Opens the product detail dialog for the line's product id; the button is hidden when that id
     * is 0.
     */
    private void openProductView(ActionEvent evt) {
        new ProductDetailDialog(this, true, line.productId);
    }

    /**
     * Enter in the discount field submits the whole form.
     */
    private void onDiscountEnter(ActionEvent evt) {
        save();
    }

    /**
     * Enter in the quantity field submits the whole form.
     */
    private void onQuantityEnter(ActionEvent evt) {
        save();
    }

    /**
     * Enter in the price field submits the whole form.
     */
    private void onPriceEnter(ActionEvent evt) {
        save();
    }

    /**
     * Closes without touching result, so it stays null unless a product correction already set it.
     */
    private void onCancelClick(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void onAcceptClick(ActionEvent evt) {
        save();
    }

    /**
     * Replaces any existing additional taxes with a single new TaxLine built from the chosen tax,
     * then refreshes the summary and the button states. Returning without a selection leaves the
     * list unchanged.
     */
    private void chooseItem(ActionEvent evt) {
        TaxSelectDialog2 dlg = new TaxSelectDialog2(this, true);
        if (dlg.getSelectedTax() == null) {
            return;
        }
        Tax selectedItem = dlg.getSelectedTax();
        TaxLine newItem = new TaxLine(selectedItem);
        line.taxes.additionalTaxes.clear();
        line.taxes.additionalTaxes.add(newItem);
        taxField.setText(selectedItem.description);
        refreshTaxLabel();
        updateEnabledState();
    }

    /**
     * Emptying the list clears the summary, and through updateEnabledState it also disables the
     * edit-amount and clear buttons.
     */
    private void clearItem(ActionEvent evt) {
        line.taxes.additionalTaxes.clear();
        taxField.setText("");
        refreshTaxLabel();
        updateEnabledState();
    }

    /**
     * Acts only on the exempt radio's selection event and ignores its deselection, so the state is
     * recomputed once per switch.
     */
    private void onTypeChanged(java.awt.event.ItemEvent evt) {
        if (exemptRadio.isSelected()) {
            updateEnabledState();
        }
    }

    /**
     * Selecting net lets updateEnabledState enable the tax edit button in mode 3.
     */
    private void onNetSelected(ItemEvent evt) {
        if (netRadio.isSelected()) {
            updateEnabledState();
        }
    }

    /**
     * Commits pending edits, then edits the first additional tax, which exists whenever the button
     * is enabled. A PERCENT-kind tax asks for a new rate with up to two decimals, prefilled with
     * the current one. Any other kind asks for a fixed amount, sets amountMode 1 and zeroes the
     * rate. Cancelling either prompt leaves the tax unchanged.
     */
    private void editAmount(ActionEvent evt) {
        UtilI.commitEdits(this);
        BigDecimal amount;
        TaxLine tl = (TaxLine) line.taxes.additionalTaxes.get(0);
        if (tl.kind == Tax.PERCENT) {
            amount = UtilI.askDecimal(this, "Tasa(%)", Util.formatPlain(Util.quitarCeros(tl.percent)), 0L, false, 2);
            if (amount == null) {
                return;
            }
            tl.percent = amount;
            refreshTaxLabel();
            updateEnabledState();
        } else {
            amount = UtilI.askDecimal(this, "Valor? $", null, 0L, false, Util.AMOUNT_FORMAT);
            if (amount == null) {
                return;
            }

            // A fixed amount replaces the rate
            tl.percent = BigDecimal.ZERO;
            tl.amountMode = 1;
            tl.amount = amount;
            refreshTaxLabel();
            updateEnabledState();
        }
    }

    private void clearAmount(ActionEvent evt) {
        ((TaxLine) line.taxes.additionalTaxes.get(0)).reset();
        // Clear-amount is enabled only for an AMOUNT-kind first tax with a non-zero amount. After
        // TaxLine.reset, the summary and button states are recomputed from whatever values reset
        // leaves.
        refreshTaxLabel();
        updateEnabledState();
    }

    /**
     * Builds the summary for the first additional tax; an empty list, or a rate and an amount that
     * are both zero, blanks it. With amountMode 1 the amount leads after "$ ", followed by a
     * positive rate in brackets. Otherwise the rate leads with "%", followed by a positive amount
     * as " ($…)". Example: after editAmount stores amount 1500, the rate is zero, so only "$ " and
     * the formatted 1500 appear.
     */
    private void refreshTaxLabel() {
        if (line.taxes.additionalTaxes.size() != 0) {
            if (((TaxLine) line.taxes.additionalTaxes.get(0)).percent.compareTo(BigDecimal.ZERO) != 0
                    || ((TaxLine) line.taxes.additionalTaxes.get(0)).amount.compareTo(BigDecimal.ZERO) != 0) {
                String result;
                TaxLine tl = (TaxLine) line.taxes.additionalTaxes.get(0);
                if (tl.amountMode == 1) {
                    result = "$ " + Util.getCifraConPuntos(tl.amount);
                    if (tl.percent.compareTo(BigDecimal.ZERO) > 0) {
                        result += "(" + Util.getCifraConPuntos(tl.percent) + "%)";
                    }
                } else {
                    result = Util.getCifraConPuntos(tl.percent) + "%";
                    if (tl.amount.compareTo(BigDecimal.ZERO) > 0) {
                        result += " ($" + Util.getCifraConPuntos(tl.amount) + ")";
                    }
                }
                taxResultField.setText(result);
            } else {
                taxResultField.setText("");
            }
        } else {
            taxResultField.setText("");
        }
    }

    /**
     * Validate user input, rejecting invalid numbers or empty text, or any
     * other consistency violations. When valid, save results and close dialog.
     */
    private void save() {
        // Commits pending edits first, so the field texts read below are current. The checks run
        // in order: quantity, price, discount, description, then exempt versus tax. The first
        // failure shows a message and returns, leaving the dialog open and the line unwritten.
        UtilI.commitEdits(this);

        if (!Validador.esBD(quantityField.getText(), 0L, false, DocumentTypes.QUANTITY_DECIMALS)) {
            UtilI.showMessage(this, "Ingrese la cantidad. Máximo " + DocumentTypes.QUANTITY_DECIMALS + " decimales.");
            return;
        }
        if (priceField.getText().length() != 0) {
            // A non-empty price must be a valid decimal within DocumentTypes.PRICE_DECIMALS. An
            // empty one is allowed only for the two types named below and is stored as zero.
            if (!Validador.esBD(priceField.getText(), 0L, true, DocumentTypes.PRICE_DECIMALS)) {
                UtilI.showMessage(this, "Ingrese el precio unitario. Máximo " + DocumentTypes.PRICE_DECIMALS + " decimales.");
                return;
            }
        } else if (!(this.item instanceof Quote) && !(this.item instanceof PurchaseOrder)) {
            // Only quotes and purchase orders may leave the price empty
            UtilI.showWarning(this, "Indique PRECIO");
            priceField.requestFocus();
            return;
        }
        if (discountField.getText().length() != 0) {
            if (!Validador.esPorcentaje(discountField.getText(), 2, true, true)) {
                UtilI.showMessage(this, "Ingrese un correcto porcentaje de descuento. Máximo 2 decimales.");
                return;
            }
        }
        // Util.formatear runs before the emptiness check, so its output decides whether the
        // description counts as empty.
        String description = Util.formatear(descriptionArea.getText());
        if (description.length() == 0) {
            UtilI.showMessage(this, "Debe ingresar una descripción");
            return;
        }

        // Rejects an exempt line that carries an additional tax. Choosing a tax is blocked while
        // exempt is selected, but a tax chosen under net remains when the user switches to exempt.
        if (exemptRadio.isSelected() && line.taxes.additionalTaxes.size() != 0) {
            UtilI.showWarning(this, "Si el producto es EXENTO, no puede indicarle impuesto adicional.");
            return;
        }

        // All checks have passed, and the fields are written into the copy. An empty price or
        // discount becomes zero, and the discount amount is always reset to zero, so only the
        // percentage carries a discount out of this dialog.
        line.quantity = Util.toBigDecimal(quantityField.getText());
        line.description = description;
        line.unitPrice = BigDecimal.ZERO;
        if (priceField.getText().length() != 0) {
            line.unitPrice = Util.toBigDecimal(priceField.getText());
        }
        line.discountPercent = BigDecimal.ZERO;
        line.discountAmount = BigDecimal.ZERO;
        if (discountField.getText().length() != 0) {
            line.discountPercent = Util.toBigDecimal(discountField.getText());
        }
        line.taxes.exemptFlag = 0;
        if (exemptRadio.isSelected()) {
            line.taxes.exemptFlag = 1;
        }
        line.taxes.exempt = line.taxes.exemptFlag; // as the document counts it (DocumentLine.isExemptLine), where taxes is the line's tax

        // Setting result before closing is what makes getResult return the edited line.
        this.result = line;
        setVisible(false);
        dispose();
    }

    /**
     * Typed as Object. It holds the edited DocumentLine copy after a save or a completed product
     * correction, and null otherwise.
     */
    public Object getResult() {
        return this.result;
    }

    // Variables declaration
    private javax.swing.JPanel actionPanel;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton clearAmountButton;
    private javax.swing.JButton clearTaxButton;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JLabel defaultDescLabel;
    private javax.swing.JButton defaultDescButton;
    private javax.swing.JTextArea descriptionArea;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JScrollPane descriptionScroll;
    private javax.swing.JTextField discountField;
    private javax.swing.JLabel discountLabel;
    private javax.swing.JButton editAmountButton;
    private javax.swing.JButton editTaxButton;
    private javax.swing.JLabel equalsLabel;
    private javax.swing.JRadioButton exemptRadio;
    private javax.swing.JButton fixProductButton;
    private javax.swing.JLabel fixProductLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton netRadio;
    private javax.swing.JTextField priceField;
    private javax.swing.JLabel priceLabel;
    private javax.swing.JTextField quantityField;
    private javax.swing.JLabel quantityLabel;
    private javax.swing.JPanel taxPanel;
    private javax.swing.JTextField taxField;
    private javax.swing.JTextField taxResultField;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JButton usePrevPriceButton;
    private javax.swing.JLabel usePrevPriceLabel;
    private javax.swing.JLabel vatLabel;
    private javax.swing.JButton viewProductButton;
    private javax.swing.JLabel viewProductLabel;
    // End of variables declaration
    private int mode;
    /**
     * Working copy of the caller's line; every handler edits this object, and save fills it from
     * the form.
     */
    private DocumentLine line;
    /**
     * Parent document, tested with instanceof against DispatchGuide, Invoice, PurchaseOrder and
     * Quote to choose labels, price validation and the product-correction path.
     */
    private Object item;
    /**
     * Stays null until save or a completed product correction sets it, and is read through
     * getResult.
     */
    private Object result = null;
}

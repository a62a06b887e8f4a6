/*
 * Shows a modal Swing dialog for editing one line of a sales document: an Invoice, NotaVenta,
 * Quote, WorkOrder5 or DispatchGuide. The constructor works on the object returned by
 * `line.copy()`, not on the caller's line. It fills the fields from that object, with labels and
 * visible controls chosen by the document's class and the price kind. `setupMaskControls` then
 * decides which controls are editable, from the mode, the service reference and user permissions,
 * and the window is shown. Every widget reports to this same object, which routes each event to a
 * handler. `saveLine` validates the fields, writes them into the copy, stores it as the result and
 * closes the dialog, and `getResult` hands that copy to the caller.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.ItemGroup;
import facturacion.ent.NotaVenta;
import facturacion.ent.Price;
import facturacion.ent.Product2;
import facturacion.ent.Quote;
import facturacion.ent.WorkOrder5;

import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, key and mouse listener: every widget registers `this`, and each
 * callback tells the widgets apart by comparing `getSource()` by identity.
 */
public class DocumentLineDialog extends javax.swing.JDialog implements ActionListener,
                                                                KeyListener,
                                                                MouseListener {

    //modo en que se edita una linea del documento:
    // 2 corrige el servicio referenciado, 3 edita cantidad, precio y descuento,
    // 4 edita la descripcion
    private int mode;
    /**
     * The object returned by `line.copy()` in the constructor; handlers and `saveLine` change only
     * this object, never the one the caller passed in.
     */
    private DocumentLine line;
    /**
     * The document that owns the line; its runtime class selects the price label, how the price is
     * shown, where `pickPrice` reads price and tax types, and how `editReference` stores a service
     * correction.
     */
    private Object target;
    /**
     * Stays null until `saveLine` or a completed `editReference` sets it to the edited copy, so a
     * dialog closed any other way yields null.
     */
    private Object result = null;
    //tipo de precio del item (ItemGroup)
    private int kind = 0;

    /**
     * Builds and shows the dialog for a line whose item group has price kind `kind`; `mode`
     * follows the codes described on the field above.
     */
    public DocumentLineDialog( JDialog dialog,
                                boolean modal,
                                DocumentLine line,
                                int kind,
                                Object target,
                                int mode) {
        super(dialog, modal);
        this.kind = kind;
        this.mode = mode;
        this.line = line.copy();
        this.target = target;
        // Must run before any widget is touched, because every component field is created inside
        // `initComponents` and is null until then.
        initComponents();

        // The unit controls are hidden, but the field still receives `line.unit` and `saveLine`
        // writes its text back, so the unit survives the round trip unchanged.
        unitLabel.setVisible(false);
        unitField.setVisible(false);

        // The correct-service controls start visible only in mode 2; later branches can hide them
        // again but never show them.
        fixServiceButton.setVisible(this.mode == 2 ? true : false);
        fixServiceLabel.setVisible(this.mode == 2 ? true : false);

        unitField.setText(line.unit);

        if(target instanceof Invoice) {
            Invoice i = (Invoice) target;

            // For delivery-type invoices with `priceType` 0, the service correction and price
            // history controls are hidden.
            if ( DocumentTypes.isDeliveryType(i.documentType)) {
                if ( ((Invoice) target).priceType == 0 ) {
                    fixServiceButton.setVisible(false);
                    fixServiceLabel.setVisible(false);
                    priceHistoryButton.setVisible(false);
                    priceHistoryLabel.setVisible(false);
                }
                // `compareTo` ignores scale, so 0, 0.00 and 0.000 all count as zero and leave the
                // price field empty, while a non-delivery invoice (the else branch) shows even a
                // zero price.
                if(line.unitPrice.compareTo(new BigDecimal("0.00")) != 0)
                    priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            } else {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        } else
            if(target instanceof NotaVenta) {
                // NotaVenta targets hide the price history option when `priceType` is 0, and leave
                // the price empty when it is zero.
                if ( ((NotaVenta) target).priceType == 0 ) {
                    priceHistoryButton.setVisible(false);
                    priceHistoryLabel.setVisible(false);
                }
                if(line.unitPrice.compareTo(BigDecimal.ZERO) != 0)
                    priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            } else
                if(target instanceof Quote) {
                    // The unit price is written first for every quote; the TOTAL_PRICE branch
                    // below then replaces it with the line total.
                    priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));

                    // With TOTAL_PRICE the single price field holds the whole line amount,
                    // converted through the document's amount format, and all discount controls
                    // are hidden. Because `discountLabel` is then invisible, the discount block
                    // further down is skipped for this case.
                    if (this.kind == ItemGroup.TOTAL_PRICE ) {
                        priceLabel.setText("Total");
                        if (line.totalPrice.compareTo(BigDecimal.ZERO) != 0)
                            priceField.setText(
                                    Util.formatPlain(Util.convert(line.totalPrice, DocumentTypes.amountFormatOf(target))));
                        else
                            priceField.setText("");

                        discountLabel.setVisible(false);
                        percentLabel.setVisible(false);
                        dollarLabel.setVisible(false);

                        discountField.setVisible(false);
                    } else if (this.kind == ItemGroup.PRICE_ONLY) {
                        quantityLabel.setVisible(false);
                        quantityField.setVisible(false);
                        priceLabel.setText("Precio");
                    }
                } else
                    if(target instanceof WorkOrder5) {
                        // Work orders label the price as net or tax-inclusive according to
                        // `taxType`; 1 selects the tax-inclusive label.
                        priceLabel.setText("Precio U. NETO");
                        if (((WorkOrder5) target).taxType == 1 )
                            priceLabel.setText("Precio U. C/IVA");
                        if(line.unitPrice.compareTo(BigDecimal.ZERO) != 0)
                            priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));

                    }


                // The steps from here on run for every target type, after the type-specific price
                // setup above.
                descriptionArea.setText(Util.toDisplayText(line.description));
                if(line.quantity.compareTo(BigDecimal.ZERO) != 0)
                    quantityField.setText(Util.formatPlain(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));

                // The stored discount is shown rounded to zero decimals, whichever mode the line
                // uses; the block below may overwrite it with the amount.
                if (line.discount.compareTo(BigDecimal.ZERO)!=0)
                        discountField.setText(
                                        Util.formatPlain(Util.round(line.discount, 0)));


                // discountType 0: descuento en porcentaje, 1: descuento en monto
                if (discountLabel.isVisible()) {
                    if (line.discountMode == 0) {
                        dollarLabel.setVisible(false);
                        if (line.discount.compareTo(BigDecimal.ZERO)!=0)
                                discountField.setText(
                                        Util.formatPlain(Util.round(line.discount, 0)));

                    } else if (line.discountMode == 1) {
                        if ( line.discountAmount.compareTo(BigDecimal.ZERO)!=0 ) {
                            percentLabel.setVisible(false);
                            discountField.setText(
                                        Util.formatPlain(Util.round(line.discountAmount, 0)));

                        }
                    }
                }



                // Tax type 1 selects the exempt radio; any other value selects net.
                if(line.tax.type == 1)
                    exemptRadio.setSelected(true);
                else
                    netRadio.setSelected(true);

        // Runs after the fields are filled, because it reads `line.serviceId` and the target, and
        // it may reset editability set by earlier steps.
        setupMaskControls();
        // In quantity/price mode a line with zero quantity gets a default of 1 and the cursor
        // lands on quantity. A line that already has a quantity puts the cursor on the price
        // instead.
        if ( this.mode == 3 ) {
            if(line.quantity.compareTo(new BigDecimal("0")) == 0) {
                quantityField.setText("1");
                quantityField.requestFocus();
                quantityField.selectAll();
            } else {
                priceField.requestFocus();
                priceField.selectAll();
            }
        } else
            if ( this.mode == 4 ) {
            descriptionArea.requestFocus();
        }

        // A `serviceId` of 0 marks a line with no catalog service, so the history, default
        // description and view-service options are hidden. These calls change only visibility;
        // `setupMaskControls` has already set their enabled state.
        if(line.serviceId == 0) {
            priceHistoryButton.setVisible(false);
            priceHistoryLabel.setVisible(false);
            defaultDescriptionButton.setVisible(false);
            defaultDescriptionLabel.setVisible(false);
            viewServiceButton.setVisible(false);
            viewServiceLabel.setVisible(false);
        }
        // Showing the window is the last step, so every label, field value and permission rule is
        // in place before the user sees the dialog.
        UtilI.showWindow(this);
    }

    /**
     * Variant without a price kind: `kind` keeps its initializer value 0, and the fields are
     * assigned only after `initComponents` has run.
     */
    public DocumentLineDialog(
            JDialog jd,
            boolean modal,
            DocumentLine line,
            Object target,
            int mode) {
        super(jd, modal);
        initComponents();
        unitLabel.setVisible(false);
        unitField.setVisible(false);

        this.line = line.copy();
        this.target = target;
        this.mode = mode;
        // The visibility rules for the service correction controls repeat those of the first
        // constructor, driven here by the `mode` parameter directly.
        fixServiceButton.setVisible(mode == 2 ? true : false);
        fixServiceLabel.setVisible(mode == 2 ? true : false);
        unitField.setText(line.unit);
        if(target instanceof Invoice) {
            Invoice i = (Invoice) target;
            if (DocumentTypes.isDeliveryType(i.documentType)) {
                if (((Invoice) target).priceType == 0) {
                    fixServiceButton.setVisible(false);
                    fixServiceLabel.setVisible(false);
                    priceHistoryButton.setVisible(false);
                    priceHistoryLabel.setVisible(false);
                }
                if (line.unitPrice.compareTo(new BigDecimal("0.00")) != 0) {
                    priceField.setText(Util.formatPlain(Util.round(line.unitPrice, reutil.Informe.N_DEC_MIN_VISTOS_PREC)));
                }
            } else {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, reutil.Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        } else{
            if(target instanceof NotaVenta) {
                if(((NotaVenta)target).priceType == 0) {
                    priceHistoryButton.setVisible(false);
                    priceHistoryLabel.setVisible(false);
            }
            if  (line.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        } else {
            if(target instanceof Quote) {
                priceField.setText(
                        Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));

                if ( kind == ItemGroup.TOTAL_PRICE) {
                    priceLabel.setText("Total");
                    if (line.totalPrice.compareTo(BigDecimal.ZERO) != 0) {
                        priceField.setText(
                                Util.formatPlain(Util.convert(line.totalPrice, DocumentTypes.amountFormatOf(target))));
                    } else {
                        priceField.setText("");
                    }
                    discountLabel.setVisible(false);
                    percentLabel.setVisible(false);
                    dollarLabel.setVisible(false);
                    discountField.setVisible(false);
                } else if ( kind == ItemGroup.PRICE_ONLY) {
                    quantityLabel.setVisible(false);
                    quantityField.setVisible(false);
                    priceLabel.setText("Precio");
                }
            } else {
                if(target instanceof WorkOrder5) {
                    priceLabel.setText("Precio U. NETO");
                    if( ((WorkOrder5) target).taxType == 1 )
                        priceLabel.setText("Precio U. C/IVA");
                    if(line.unitPrice.compareTo(BigDecimal.ZERO) != 0)
                        priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
                }
            }
        }
    }

    descriptionArea.setText(Util.toDisplayText(line.description));
    if (line.quantity.compareTo(BigDecimal.ZERO)!=0)
        quantityField.setText(Util.formatPlain(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));

    if (line.discount.compareTo(BigDecimal.ZERO)!=0)
        discountField.setText(Util.formatPlain(Util.round(line.discount, 0)));

        // discountType 0: descuento en porcentaje, 1: descuento en monto
        if (discountLabel.isVisible()) {
        if(line.discountMode == 0 ) {
            dollarLabel.setVisible(false);
            if(line.discount.compareTo(BigDecimal.ZERO)!=0)
                discountField.setText(Util.formatPlain(Util.round(line.discount, 0)));
        } else if(line.discountMode == 1 ) {
            if(line.discountAmount.compareTo(BigDecimal.ZERO)!=0) {
                percentLabel.setVisible(false);
                discountField.setText(Util.formatPlain(Util.round(line.discountAmount, 0)));
            }
        }
    }

        if(line.tax.type == 1)
            exemptRadio.setSelected(true);
        else
            netRadio.setSelected(true);

        setupMaskControls();

        if ( mode == 3) {
            if(line.quantity.compareTo(new BigDecimal("0")) == 0) {
                quantityField.setText("1");
                quantityField.requestFocus();
                quantityField.selectAll();
            } else {
                priceField.requestFocus();
                priceField.selectAll();
            }
        } else
            if(mode == 4) {
                descriptionArea.requestFocus();
        }

        if(line.serviceId==0) {
            priceHistoryButton.setVisible(false);
            priceHistoryLabel.setVisible(false);
            defaultDescriptionButton.setVisible(false);
            defaultDescriptionLabel.setVisible(false);
            viewServiceButton.setVisible(false);
            viewServiceLabel.setVisible(false);
        }

        UtilI.showWindow(this);
    }

    /**
     * Decides what the user may change, in layers: first flags from `mode` alone, then permission
     * checks that mostly switch controls off. One quote case switches price editing back on, so
     * the order of these blocks matters. Example: a quote in mode 3 without permission 853 first
     * gets an editable price, and the second block then makes it read-only.
     */
    private void setupMaskControls(){
        quantityField.setEditable(mode==3?true:false);
        descriptionArea.setEditable(mode==2?false:true);
        priceField.setEditable(mode==3?true:false);
        discountField.setEditable(mode==3?true:false);
        acceptButton.setEnabled(mode==2?false:true);
        cancelButton.setEnabled(mode==2?false:true);
        priceHistoryButton.setEnabled(mode==3?true:false);
        defaultDescriptionButton.setEnabled(mode==2?false:true);
        // The tax radios can change only in mode 3 and only for lines without a catalog service.
        exemptRadio.setEnabled(mode==3?(line.serviceId==0?true:false):false);
        netRadio.setEnabled(mode==3?(line.serviceId==0?true:false):false);
        if ( mode == 3) {
            // Invoices whose document type allows free pricing skip the price and discount
            // permission checks entirely.
            if( ( target instanceof Invoice) && DocumentTypes.hasFreePricing(((Invoice)target).documentType)) {
            } else {
                if(!Permiso.ok(853))
                    priceField.setEditable(false);
                if(!Permiso.ok(854))
                    discountField.setEditable(false);
            }
        }
        // Entered when the user lacks permission 853, or whenever the target is a quote.
        if(!Permiso.ok(853) || target instanceof Quote) {
            // Delivery invoices whose document type has a fixed tax lock both tax radios, whatever
            // the mode.
            if( (target instanceof Invoice) && DocumentTypes.isDeliveryType(((Invoice)target).documentType)) {
                if(DocumentTypes.hasFixedTax(((Invoice)target).documentType)) {
                    exemptRadio.setEnabled(false);
                    netRadio.setEnabled(false);
                }
            } else if (target instanceof Quote) {
                // A quote in mode 4 normally has a read-only price. With permissions 750 and 855,
                // its price becomes editable and the price history button is enabled.
                if (mode == 4 &&
                    Permiso.ok(750) &&
                    Permiso.ok(855)) {

                    priceField.setEditable(Permiso.ok(750));
                    priceHistoryButton.setEnabled(true);
                }
            }
        }

        // In mode 3 the description of a service line stays editable only with permission 424 or
        // 430.
        if ( mode == 3 &&
            line.serviceId != 0 &&
            !Permiso.ok(424) &&
            !Permiso.ok(430)) {
            descriptionArea.setEditable(false);
            defaultDescriptionButton.setEnabled(false);
        }


        // In mode 4 editing the description requires permission 422; without it the description
        // and its default-loading button are locked.
        if ((mode == 4 ) &&
             ! Permiso.ok(422)) {
            descriptionArea.setEditable(false);
            defaultDescriptionButton.setEnabled(false);

        }
        // Without permission 2200 the correct-service button stays visible in mode 2 but cannot be
        // pressed.
        if ( ! Permiso.ok(2200))
            fixServiceButton.setEnabled(false);
    }

    /**
     * Creates every widget, places it by absolute coordinates and registers this dialog as
     * listener. Registration covers buttons and text fields for actions, the description for keys,
     * and the currency and percent signs for mouse clicks.
     */
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        priceHistoryButton = new javax.swing.JButton();
        priceHistoryLabel = new javax.swing.JLabel();
        viewServiceButton = new javax.swing.JButton();
        viewServiceLabel = new javax.swing.JLabel();
        defaultDescriptionButton = new javax.swing.JButton();
        defaultDescriptionLabel = new javax.swing.JLabel();
        fixServiceButton = new javax.swing.JButton();
        fixServiceLabel = new javax.swing.JLabel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        descriptionScroll = new javax.swing.JScrollPane();
        descriptionArea = new javax.swing.JTextArea();
        netRadio = new javax.swing.JRadioButton();
        priceLabel = new javax.swing.JLabel();
        exemptRadio = new javax.swing.JRadioButton();
        taxLabel = new javax.swing.JLabel();
        discountField = new javax.swing.JTextField();
        discountLabel = new javax.swing.JLabel();
        priceField = new javax.swing.JTextField();
        dollarSignLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        quantityLabel = new javax.swing.JLabel();
        quantityField = new javax.swing.JTextField();
        dollarLabel = new javax.swing.JLabel();
        percentLabel = new javax.swing.JLabel();
        unitLabel = new javax.swing.JLabel();
        unitField = new javax.swing.JTextField();
        // Closing through the window frame only disposes the dialog, so `result` keeps whatever
        // value it had at that moment.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Detalle del Servicio en el Documento");

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        priceHistoryButton.setText("...");
        priceHistoryButton.addActionListener(this);

        contentPanel.add(priceHistoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 207, -1, -1));

        priceHistoryLabel.setText("Usar precio de ventas anteriores al cliente");
        contentPanel.add(priceHistoryLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 207, -1, -1));

        viewServiceButton.setText("...");
        viewServiceButton.addActionListener(this);

        contentPanel.add(viewServiceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, -1, -1));

        viewServiceLabel.setText("Ver datos del servicio");
        contentPanel.add(viewServiceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 261, -1, -1));

        defaultDescriptionButton.setText("...");
        defaultDescriptionButton.addActionListener(this);

        contentPanel.add(defaultDescriptionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, -1, -1));

        defaultDescriptionLabel.setText("Usar descripción por defecto del servicio");
        contentPanel.add(defaultDescriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 234, -1, -1));

        fixServiceButton.setText("...");
        fixServiceButton.addActionListener(this);

        contentPanel.add(fixServiceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 288, -1, -1));

        fixServiceLabel.setText("Corregir el servicio referenciado en el detalle");
        contentPanel.add(fixServiceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 288, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 288, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 288, -1, -1));

        descriptionArea.setFont(new java.awt.Font("Monospaced", 0, 12));
        descriptionArea.setLineWrap(true);
        descriptionArea.addKeyListener(this);

        descriptionScroll.setViewportView(descriptionArea);

        contentPanel.add(descriptionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 459, 150));

        // The button group makes the net and exempt radios mutually exclusive, so `saveLine` can
        // read the tax type from `exemptRadio` alone.
        buttonGroup.add(netRadio);
        netRadio.setText("neto");
        contentPanel.add(netRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 135, -1, -1));

        priceLabel.setText("Precio U.");
        contentPanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 18, -1, -1));

        buttonGroup.add(exemptRadio);
        exemptRadio.setText("exento");
        contentPanel.add(exemptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 162, -1, -1));

        taxLabel.setText("¿IVA?");
        contentPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 117, -1, -1));

        discountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Pressing Enter in this field, as in the price, quantity and unit fields, fires an action
        // event that `saveLine` handles like Accept.
        discountField.addActionListener(this);

        contentPanel.add(discountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 81, 81, -1));

        discountLabel.setText("Descto");
        contentPanel.add(discountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 63, -1, -1));

        priceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        priceField.addActionListener(this);

        contentPanel.add(priceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 36, 80, -1));

        dollarSignLabel.setText("$");
        contentPanel.add(dollarSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 36, -1, -1));

        descriptionLabel.setText("Descripción");
        contentPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, -1, -1));

        quantityLabel.setText("Cantidad");
        contentPanel.add(quantityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        quantityField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        quantityField.addActionListener(this);

        contentPanel.add(quantityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 70, -1));

        dollarLabel.setText("$");
        // The currency and percent signs act as a toggle for the discount mode through
        // double-clicks handled in `mouseClicked`.
        dollarLabel.addMouseListener(this);

        contentPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 81, -1, -1));

        percentLabel.setText("%");
        percentLabel.addMouseListener(this);

        contentPanel.add(percentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 81, -1, -1));

        unitLabel.setText("Unidad");
        contentPanel.add(unitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        unitField.addActionListener(this);

        contentPanel.add(unitField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 72, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 693, 324));

        // `pack` sizes the window to the 693x324 content panel placed above.
        pack();
    }

    /**
     * Routes each action to its handler by identity of the source; events from any other source
     * are ignored.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() ==priceHistoryButton) {
            pickPrice(e);
        } else if (e.getSource() ==viewServiceButton) {
            showServiceData(e);
        } else if (e.getSource() ==defaultDescriptionButton) {
            loadDefaultDescription(e);
        } else if (e.getSource() ==fixServiceButton) {
            editReference(e);
        } else if (e.getSource() ==acceptButton) {
            onAcceptClick(e);
        } else if (e.getSource() ==cancelButton) {
            onCancelClick(e);
        } else if (e.getSource() ==discountField) {
            onDiscountEnter(e);
        } else if (e.getSource() ==priceField) {
            onPriceEnter(e);
        } else if (e.getSource() ==quantityField) {
            onQuantityEnter(e);
        } else if (e.getSource() ==unitField) {
            onUnitEnter(e);
        }
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent e) {
        // Only key presses in the description are handled; release and typed events are ignored.
        if (e.getSource()==descriptionArea) onDescriptionKey(e);
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e){}

    @Override
    public void keyTyped(java.awt.event.KeyEvent e){}

    /**
     * Only the two discount signs produce mouse handling; each handler then checks for a
     * double-click.
     */
    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (e.getSource() == dollarLabel) {
            onDollarDoubleClick(e);
        } else if (e.getSource() == percentLabel) {
            onPercentDoubleClick(e);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e){}

    @Override
    public void mouseExited(java.awt.event.MouseEvent e){}

    @Override
    public void mousePressed(java.awt.event.MouseEvent e){}

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e){}

    /**
     * F1 in an editable description opens a template chooser and appends the chosen text to the
     * current description. A read-only description, any other key, or an empty selection leaves
     * the text untouched.
     */
    private void onDescriptionKey(KeyEvent e) {
        if (!descriptionArea.isEditable()) {
            return;
        }
        if (e.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }

        // The chooser is built modal, so its selection is read once the user has closed it.
        CommentChooser cc = new CommentChooser(this, true);

        if (cc.getSelection() == null) return;
        DescriptionTemplate dt = (DescriptionTemplate)cc.getSelection();
        descriptionArea.setText(
               descriptionArea.getText() + Util.toDisplayText(dt.text));

        descriptionArea.requestFocus();
    }

    /**
     * Replaces the catalog service referenced by the line, optionally taking over its description.
     * Invoices use a correction dialog and change only the copy. Other targets pick a service by
     * search, then a `ProductCorrectionDialog` choice: -1 aborts, 0 also updates the description,
     * any other value keeps it. In every completed path `result` is set but the dialog stays open.
     */
    private void editReference(ActionEvent e) {
        if ( target instanceof Invoice) {
            ServiceCorrectionDialog scd =
                        new ServiceCorrectionDialog(this, true, line);

            if (!scd.isConfirmed()) {
                return;
            }
            Product2 product = scd.getNewService();
            line.serviceId = product.id;
            if (scd.isAlsoModifyDescription()) {
                line.description = product.description;
                descriptionArea.setText(Util.toDisplayText(product.description));
            }
            // The correction counts as a result at once, so closing the window afterwards still
            // returns the corrected line to the caller.
            result = line;

            UtilI.showMessage(this,
                    "Modificación ha sido realizada.");
            return;
        }

        ServiceSearchDialog ssd = new ServiceSearchDialog(this, true);
        if (ssd.getResult() == null) return;
        Product2 product = ssd.getResult();
        boolean updateDescription = false;

        ProductCorrectionDialog pcd = new ProductCorrectionDialog(this, true);
        if (pcd.getChoice() == -1) {
            return;
        } else if (pcd.getChoice() == 0) {
            updateDescription = true;
        }

        // Quotes and NotaVenta targets store the correction through the data-access layer before
        // the copy changes. Other non-invoice targets, such as work orders, only change the copy.
        if ( !( target instanceof Invoice)) {
            if (target instanceof Quote) {
                try {
                    AppContext.DataAccess.correctServiceInInvoice(AppContext.Session, line, product.id, updateDescription);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            } else if (target instanceof NotaVenta) {
                try {
                    AppContext.DataAccess.correctServiceInInvoice(AppContext.Session, line, product.id, updateDescription);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            }
        }


        // The copy is updated only after any store call succeeded, because a failed call shows the
        // error and returns first.
        line.serviceId = product.id;
        if (updateDescription) {
            line.description = product.description;
            descriptionArea.setText(Util.toDisplayText(product.description));
        }
        UtilI.showMessage(this, "Modificación ha sido realizada.");
        result = line;
    }

    /**
     * Fetches the service's default description and puts it in the text area only. The line itself
     * changes when `saveLine` reads the area, and on an error the area keeps its current text.
     */
    private void loadDefaultDescription(ActionEvent e) {
        String defaultDescription = "";
        try {
            defaultDescription = AppContext.CatalogService.getDefaultDescription(AppContext.Session, line.serviceId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        descriptionArea.setText(Util.toDisplayText(defaultDescription));
    }

    /**
     * Opens the service editor for the line's service; nothing is read back from it.
     */
    private void showServiceData(ActionEvent e) {
        ComplexProductEditor sd = new ComplexProductEditor(this, true, line.serviceId);

    }

    /**
     * Lets the user reuse an earlier price for this client and service. It reads the document's
     * price and tax types, with the final branch reading them as a Quote. The chosen price and
     * discount go into the fields only; `saveLine` still has to store them.
     */
    private void pickPrice(ActionEvent e) {
        int priceType =0, taxType = 0;
        if ( target instanceof Invoice) {
            priceType = ((Invoice)target).priceType;
            taxType = ((Invoice)target).taxType;
        } else if ( target instanceof DispatchGuide) {
            priceType = ((DispatchGuide)target).priceType;
            taxType = ((DispatchGuide)target).taxType;
        } else if ( target instanceof WorkOrder5) {
            priceType = ((WorkOrder5)target).tipoPrecio;
            taxType = ((WorkOrder5)target).taxType;
        } else if ( target instanceof NotaVenta) {
            priceType = ((NotaVenta)target).priceType;
            taxType = ((NotaVenta)target).taxType;
        } else {
            priceType = ((Quote)target).priceType;
            taxType = ((Quote)target).taxType;
        }

        SeleccionPrecioDialog spd =
                    new SeleccionPrecioDialog(this,
                                                true,
                                                priceType,
                                                line.serviceId,
                                                taxType,
                                                line.clientId);

        // A null selection means the user picked nothing, and the fields are left as they were.
        Price p = spd.getSeleccion();

        if ( p == null ) return;

        priceField.setText(
                Util.formatPlain(Util.round(p.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));

        // A percent discount takes precedence over an amount. For example, a price with percent 5
        // and amount 100 fills the field with 5 and switches the line to percent mode.
        if( p.percentDiscount.compareTo(BigDecimal.ZERO) != 0) {
            discountField.setText(
                    Util.formatPlain(p.percentDiscount));
            line.discountMode = 0;
            percentLabel.setVisible(true);
            dollarLabel.setVisible(false);
        } else if (p.amountDiscount.compareTo(BigDecimal.ZERO) != 0) {
            discountField.setText(
                    Util.formatPlain(p.amountDiscount));
            line.discountMode = 1;
            dollarLabel.setVisible(true);
            percentLabel.setVisible(false);
        } else {
            // With neither discount set the field is cleared, and `discountMode` keeps its
            // previous value.
            discountField.setText("");
        }


        // Moves the focus to Accept so the user can confirm the picked price next.
        acceptButton.requestFocus();
    }


    private void onDiscountEnter(ActionEvent e) {
        saveLine();
    }


    private void onQuantityEnter(ActionEvent e) {
        saveLine();
    }


    private void onPriceEnter(ActionEvent e) {
        saveLine();
    }


    /**
     * Closes without touching `result`, so the caller gets null unless a service correction
     * already set it.
     */
    private void onCancelClick(ActionEvent e) {
        setVisible(false);
        dispose();

    }




    private void onAcceptClick(ActionEvent e) {
        saveLine();
    }


    /**
     * A double-click on the currency sign in mode 3 switches to percent mode. The field text is
     * not converted: a discount of 10 entered as an amount is read as 10 percent after the switch.
     */
    private void onDollarDoubleClick(MouseEvent e) {
        if ( mode == 3)
            if (e.getClickCount()==2){
                line.discountMode = 0;
                dollarLabel.setVisible(false);
                percentLabel.setVisible(true);
                discountField.requestFocus();
                return;
            }
    }


    /**
     * The reverse toggle: a double-click on the percent sign in mode 3 makes the same number an
     * amount discount.
     */
    private void onPercentDoubleClick(MouseEvent e) {
        if ( mode == 3)
            if (e.getClickCount()==2){
                line.discountMode = 1;
                dollarLabel.setVisible(true);
                percentLabel.setVisible(false);
                discountField.requestFocus();
                return;
            }

    }

    private void onUnitEnter(ActionEvent e) {
        saveLine();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JButton defaultDescriptionButton;
    private javax.swing.JLabel defaultDescriptionLabel;
    private javax.swing.JTextArea descriptionArea;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JScrollPane descriptionScroll;
    private javax.swing.JLabel dollarLabel;
    private javax.swing.JLabel dollarSignLabel;
    private javax.swing.JTextField discountField;
    private javax.swing.JLabel discountLabel;
    private javax.swing.JRadioButton exemptRadio;
    private javax.swing.JButton fixServiceButton;
    private javax.swing.JLabel fixServiceLabel;
    private javax.swing.JRadioButton netRadio;
    private javax.swing.JLabel percentLabel;
    private javax.swing.JButton priceHistoryButton;
    private javax.swing.JLabel priceHistoryLabel;
    private javax.swing.JLabel priceLabel;
    private javax.swing.JTextField priceField;
    private javax.swing.JTextField quantityField;
    private javax.swing.JLabel quantityLabel;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JLabel unitLabel;
    private javax.swing.JTextField unitField;
    private javax.swing.JButton viewServiceButton;
    private javax.swing.JLabel viewServiceLabel;
    // End of variables declaration

    private void saveLine(){
        // Pending field edits are committed first, so the text read below is what the user sees.
        UtilI.commitEdits(this);

        if(!Validador.esBD(quantityField.getText(), 0L, false, DocumentTypes.MAX_QUANTITY_DECIMALS)) {
            UtilI.showMessage(this,"Ingrese la cantidad. Máximo " + DocumentTypes.MAX_QUANTITY_DECIMALS + " decimales.");
            return;
        }

        // A total price is checked against the document's amount format. Every other kind is
        // checked as a unit price with at most `MAX_PRICE_DECIMALS` decimals.
        if ( kind == ItemGroup.TOTAL_PRICE ) {
            if (!Validador.esMontoTotalValido(DocumentTypes.amountFormatOf(target), priceField.getText(), 1)) {
                UtilI.showMessage(this,"Ingrese el precio total. Sin decimales.");
                return;
            }
        } else
            if(!Validador.esBD(priceField.getText(), 0L, true, DocumentTypes.MAX_PRICE_DECIMALS)) {
            UtilI.showMessage(this,"Ingrese el precio unitario. Máximo " + DocumentTypes.MAX_PRICE_DECIMALS + " decimales.");
            return;
        }

        // An empty discount is allowed and saved as zero. Any text must pass the percent check
        // with at most 2 decimals, or the amount check when discountMode is 1.
        if(discountField.getText().length() != 0)
            if(line.discountMode == 1) {
                if(!Validador.esBD(discountField.getText(), 0L, true, DocumentTypes.MAX_PRICE_DECIMALS)) {
                    UtilI.showMessage(this,"Ingrese un correcto monto de descuento. Máximo " + DocumentTypes.MAX_PRICE_DECIMALS + " decimales.");
                    return;
                }
            } else
            if(!Validador.esPorcentaje(discountField.getText(), 2, true, true)) {
            UtilI.showMessage(this,"Ingrese un correcto porcentaje de descuento. Máximo 2 decimales.");
            return;
        }

        // The description is normalised by `Util.formatear` before the emptiness check.
        String description = Util.formatear(descriptionArea.getText());

        // A description that is empty after normalising is rejected.
        if(description.length()==0) {
            UtilI.showMessage(this,"Debe ingresar una descripción");
            return;
        }

        line.quantity = Util.toBigDecimal(quantityField.getText());
        line.unit = unitField.getText();
        line.description = description;
        // Both prices are reset and only the one matching the kind is filled. A TOTAL_PRICE line
        // stores its total, read through `UtilI.getDecimal`, with unit price 0; other kinds store
        // the unit price with total 0.
        line.unitPrice = BigDecimal.ZERO;
        line.totalPrice = BigDecimal.ZERO;

        if ( kind == ItemGroup.TOTAL_PRICE )
            line.totalPrice = UtilI.getDecimal(priceField);
        else
            line.unitPrice = Util.toBigDecimal(priceField.getText());

        // Example: amount mode with text 500 gives discount 500, percent 0 and amount 500; an
        // empty field gives 0 for all three.
        line.discount = BigDecimal.ZERO;
        if(discountField.getText().length() != 0)
            line.discount = Util.toBigDecimal(discountField.getText());
        // The line counts (DocumentLine.computeTotal) the discount as a percent or, with discountMode 1, as an amount.
        line.discountPercent = line.discountMode == 1 ? BigDecimal.ZERO : line.discount;
        line.discountAmount = line.discountMode == 1 ? line.discount : BigDecimal.ZERO;

        // Exempt gives tax type 1, net gives 0, since the button group allows only one radio to be
        // selected.
        line.tax.type = 0;
        if(exemptRadio.isSelected())
                line.tax.type = 1;
        line.tax.exempt = line.tax.type; // as the document counts it (DocumentLine.isExemptLine)
        // Stores the edited copy as the result before the dialog closes.
        result = line;

        setVisible(false);
        dispose();
    }


    /**
     * Returns the edited line as an Object, or null if the user cancelled or closed the dialog
     * before any save or service correction.
     */
    public Object getResult() {
        return result;
    }
}

/*
 * Swing dialog for editing one product's active cost, margin, extra value and net and gross sale
 * prices on a single price list, keeping the figures consistent with each other. The constructor
 * loads the list and the product's line on it, may hand off to PriceDeltaDialog instead, and reads
 * the rounding rules, currency code, scale and price-entry mode that every recalculation helper
 * later reads. Enter in a numeric field and the radio buttons are routed through actionPerformed
 * and itemStateChanged into helpers that either derive both prices from cost and margin or derive
 * the margin from a typed price. Saving validates the fields, recalculates once more, writes the
 * cost if it changed and then stores either the margin or the prices.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemLine;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.Tax;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.CException;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for button and field actions, radio item changes and window
 * events; each callback dispatches on the event source.
 */
public class CostMarginDialog extends JDialog implements ActionListener, ItemListener, WindowListener {
    private Product2 product = null;
    private PriceList priceList = null;
    /**
     * Holds the rounding rules passed to PriceList.priceFromMargin; it stays an empty Vector
     * unless the list has a rounding flag set.
     */
    private Vector taxes = new Vector();
    private String currencyCode = null;
    /**
     * Default of 6 decimals, replaced in the constructor by the catalog scale before any division
     * that uses it.
     */
    private int scale = 6;
    /**
     * Replaced by the catalog's price-entry mode; it decides which price field is typed in and
     * which one is derived.
     */
    private int pricingMode = DocumentTypes.NET_BASE;
    private JButton saveButton;
    private JButton cancelButton;
    private javax.swing.ButtonGroup modeGroup;
    private JLabel netPriceHintLabel;
    private JLabel codeLabel;
    private JLabel priceListLabel;
    private JLabel descriptionLabel;
    private JLabel instructionLabel;
    private JLabel costLabel;
    private JLabel marginLabel;
    private JLabel percentLabel;
    private JLabel grossPriceHintLabel;
    private JLabel costHintLabel;
    private JLabel saleLabel;
    private JPanel buttonPanel;
    private JLabel extraValueHintLabel;
    private JLabel extraValueLabel;
    private JPanel mainPanel;
    private JRadioButton marginRadio;
    private JRadioButton priceRadio;
    private JTextField codeField;
    private JTextField costField;
    private JTextField descriptionField;
    private JTextField priceListField;
    private JTextField marginField;
    private JTextField grossPriceField;
    private JTextField netPriceField;
    private JTextField extraValueField;
    
    /**
     * Any failure while loading, including a missing list or line, shows the error and disposes
     * the dialog before the fields are filled.
     */
    public CostMarginDialog(JDialog owner, boolean modal, Product2 product, int priceListId) {
        super(owner, modal);
        this.initComponents();
        // With the extra-value feature off, its label, field and hint are hidden; applyPermissions
        // also makes the field read-only.
        if (!AppContext.extraValueEnabled) {
            extraValueLabel.setVisible(false);
            extraValueField.setVisible(false);
            extraValueHintLabel.setVisible(false);
        }
        this.product = product;
        this.codeField.setText(product.code);
        this.descriptionField.setText(product.description);
        ItemLine itemLine;
        try {
            priceList = AppContext.DataAccess.getPriceList(AppContext.Session, priceListId, false);
            itemLine = AppContext.DataAccess.getItemLine(AppContext.Session, priceListId, product.productId);
            if (priceList == null || itemLine == null) {
                throw new CException("YA NO EXISTE la lista de precios seleccionada o el detalle seleccionado.");
            }
            // Lists with linked items whose line is not margin-driven are edited in another dialog
            if (priceList.linkedItems > 0 && itemLine.priceListType != PriceList.MARGIN_MODE) {
                // The replacement dialog is opened modal, so this call returns only after it
                // closes; this dialog is then disposed without ever being shown.
                new PriceDeltaDialog(this, true, product, priceListId);
                this.dispose();
                return;
            }
            // The rounding rules load only when either rounding flag is set; otherwise priceFromMargin
            // receives the empty Vector.
            if (priceList.roundNet == 1 || priceList.roundGross == 1) {
                taxes = AppContext.CatalogService.obtenerRedondeos(AppContext.Session);
            }
            currencyCode = AppContext.CatalogService.getCurrencyCode(AppContext.Session);
            scale = AppContext.CatalogService.getScale(AppContext.Session);
            pricingMode = AppContext.CatalogService.getPriceEntryMode(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            this.dispose();
            return;
        }
        this.priceListField.setText(priceList.description);
        // Whichever price the mode derives is made read-only and is skipped by focus traversal. In
        // NET_BASE the gross field is locked, so the user types the net price and gross is
        // computed.
        if (pricingMode == DocumentTypes.NET_BASE) {
            grossPriceField.setEditable(false);
            grossPriceField.setFocusable(false);
        } else if (pricingMode == DocumentTypes.GROSS_BASE) {
            netPriceField.setEditable(false);
            netPriceField.setFocusable(false);
        }
        // Cost, margin and extra value go through quitarCeros, while both prices are rounded to
        // Informe.N_DEC_MIN_VISTOS_CANT decimals for display.
        UtilI.setDecimal(costField, Util.quitarCeros(product.cost));
        UtilI.setDecimal(marginField, Util.quitarCeros(itemLine.margin));
        UtilI.setDecimal(extraValueField, Util.quitarCeros(itemLine.extraValue));
        UtilI.setFieldText(netPriceField, Util.formatPlain(Util.round(itemLine.netPrice, Informe.N_DEC_MIN_VISTOS_CANT)));
        UtilI.setFieldText(grossPriceField, Util.formatPlain(Util.round(itemLine.grossPrice, Informe.N_DEC_MIN_VISTOS_CANT)));
        // Selecting a radio fires itemStateChanged, which moves focus to the margin field or to
        // the editable price field.
        if (itemLine.priceListType == PriceList.MARGIN_MODE) {
            marginRadio.setSelected(true);
        } else {
            priceRadio.setSelected(true);
        }
        // Permissions are applied after the fields are filled and before the window is shown.
        applyPermissions();
        UtilI.showWindow(this);
    }
    
    /**
     * Cost stays editable if either permission 730 or 731 is granted. save checks
     * costField.isEditable(), so without both permissions the cost is never written.
     */
    private void applyPermissions() {
        this.extraValueField.setEditable(AppContext.extraValueEnabled);
        if (!Permiso.ok(730) && !Permiso.ok(731)) {
            this.costField.setEditable(false);
        }
    }

    /**
     * Fixed-position layout. The two radios share modeGroup, so only one can be selected. Only
     * cost, margin and the two price fields get action listeners, so Enter in the extra-value
     * field triggers no recalculation.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        modeGroup = new javax.swing.ButtonGroup();
        mainPanel = new JPanel();
        instructionLabel = new JLabel();
        marginRadio = new JRadioButton();
        priceRadio = new JRadioButton();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        descriptionField = new JTextField();
        costLabel = new JLabel();
        costField = new JTextField();
        marginField = new JTextField();
        netPriceField = new JTextField();
        grossPriceField = new JTextField();
        marginLabel = new JLabel();
        percentLabel = new JLabel();
        netPriceHintLabel = new JLabel();
        grossPriceHintLabel = new JLabel();
        costHintLabel = new JLabel();
        saleLabel = new JLabel();
        codeLabel = new JLabel();
        priceListLabel = new JLabel();
        priceListField = new JTextField();
        descriptionLabel = new JLabel();
        codeField = new JTextField();
        extraValueLabel = new JLabel();
        extraValueField = new JTextField();
        extraValueHintLabel = new JLabel();
        // Closing the window both fires windowClosing, which calls onClose, and disposes through
        // DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Modificación de Costo, Margen y Precio");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setPreferredSize(new Dimension(180, 200));
        mainPanel.setLayout(new AbsoluteLayout());
        instructionLabel.setText("Indique QUÉ MANDARÁ (margen o precio)");
        mainPanel.add(instructionLabel, new AbsoluteConstraints(18, 279, -1, -1));
        modeGroup.add(marginRadio);
        marginRadio.setText("El MARGEN");
        marginRadio.addItemListener(this);
        mainPanel.add(marginRadio, new AbsoluteConstraints(90, 306, -1, -1));
        modeGroup.add(priceRadio);
        priceRadio.setText("El PRECIO");
        priceRadio.addItemListener(this);
        mainPanel.add(priceRadio, new AbsoluteConstraints(90, 333, -1, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(207, 378, 225, 36));
        descriptionField.setEditable(false);
        mainPanel.add(descriptionField, new AbsoluteConstraints(90, 81, 324, -1));
        costLabel.setText("Costo activo");
        mainPanel.add(costLabel, new AbsoluteConstraints(18, 135, -1, -1));
        costField.setHorizontalAlignment(SwingConstants.RIGHT);
        costField.addActionListener(this);
        mainPanel.add(costField, new AbsoluteConstraints(90, 135, 72, -1));
        marginField.setHorizontalAlignment(SwingConstants.RIGHT);
        marginField.addActionListener(this);
        mainPanel.add(marginField, new AbsoluteConstraints(90, 162, 72, -1));
        netPriceField.setHorizontalAlignment(SwingConstants.RIGHT);
        netPriceField.addActionListener(this);
        mainPanel.add(netPriceField, new AbsoluteConstraints(90, 216, 72, -1));
        grossPriceField.setHorizontalAlignment(SwingConstants.RIGHT);
        grossPriceField.addActionListener(this);
        mainPanel.add(grossPriceField, new AbsoluteConstraints(90, 243, 72, -1));
        marginLabel.setText("Margen");
        mainPanel.add(marginLabel, new AbsoluteConstraints(18, 162, -1, -1));
        percentLabel.setText("%");
        mainPanel.add(percentLabel, new AbsoluteConstraints(162, 162, -1, -1));
        netPriceHintLabel.setText("(neto)");
        mainPanel.add(netPriceHintLabel, new AbsoluteConstraints(162, 216, -1, -1));
        grossPriceHintLabel.setText("(bruto)");
        mainPanel.add(grossPriceHintLabel, new AbsoluteConstraints(162, 243, -1, -1));
        costHintLabel.setText("(neto)");
        mainPanel.add(costHintLabel, new AbsoluteConstraints(162, 135, -1, -1));
        saleLabel.setText("$ Venta");
        mainPanel.add(saleLabel, new AbsoluteConstraints(18, 216, -1, -1));
        codeLabel.setText("Código");
        mainPanel.add(codeLabel, new AbsoluteConstraints(18, 54, -1, -1));
        priceListLabel.setText("Lista Precios");
        mainPanel.add(priceListLabel, new AbsoluteConstraints(18, 27, -1, -1));
        priceListField.setEditable(false);
        mainPanel.add(priceListField, new AbsoluteConstraints(90, 27, 144, -1));
        descriptionLabel.setText("Descripción");
        mainPanel.add(descriptionLabel, new AbsoluteConstraints(18, 81, -1, -1));
        codeField.setEditable(false);
        mainPanel.add(codeField, new AbsoluteConstraints(90, 54, 144, -1));
        extraValueLabel.setText("Valor adic.");
        mainPanel.add(extraValueLabel, new AbsoluteConstraints(18, 189, -1, -1));
        extraValueField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(extraValueField, new AbsoluteConstraints(90, 189, 72, -1));
        extraValueHintLabel.setText("(neto)");
        mainPanel.add(extraValueHintLabel, new AbsoluteConstraints(162, 189, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 432, 414));
        pack();
    }//GEN-END:initComponents

    /**
     * Field sources fire on Enter. Each one starts a different recalculation path: cost leads to
     * recalcAll, margin to recalcFromMargin, and each price derives the other price and then the
     * margin.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton)
            this.onSave(e);
        else if (e.getSource() == cancelButton)
            this.onCancel(e);
        else if (e.getSource() == costField)
            this.onCostChanged(e);
        else if (e.getSource() == marginField)
            this.onMarginChanged(e);
        else if (e.getSource() == netPriceField)
            this.onNetPriceChanged(e);
        else if (e.getSource() == grossPriceField)
            this.onGrossPriceEntered(e);
    }
    
    /**
     * Item events arrive for both selection and deselection; the handlers act only on the radio
     * that is now selected.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == marginRadio)
            this.onMarginSelected(e);
        else if (e.getSource() == priceRadio)
            this.onPriceSelected(e);
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this)
            this.onClose(e);
    }

    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    
    
    private void onSave(ActionEvent e) {
        this.save();
    }
    
    /**
     * Validation stops at the first bad field and leaves the dialog open. Recalculation and
     * persistence run only once every field the chosen mode needs is valid.
     */
    private void save() {
        UtilI.commitEdits(this);
        // The cost must be at least 0.1 with at most 6 decimals, the same rule used by every cost
        // check in the dialog.
        if (! Validador.esBD(costField.getText(), new BigDecimal("0.1"), true, 6)) {
            UtilI.showWarning(this, "Indique Costo mayor o igual a 0.1. Máximo 6 decimales.");
            return;
        }
        if (marginRadio.isSelected()) {
            if (! Validador.esBD(marginField.getText(), 0, true, 6)) {
                UtilI.showError(this, "Indique un correcto margen, máximo 6 decimales.");
                return;
            }
        } else {
            // In price mode only the price field the mode lets the user type is validated. The
            // derived one is rebuilt by recalcAll just below.
            if (pricingMode != DocumentTypes.GROSS_BASE 
                    && ! Validador.esBD(netPriceField.getText(), 0, false, 6)) {
                UtilI.showError(this, "Indique un correcto Precio Neto, máximo 6 decimales.");
                netPriceField.requestFocus();
                return;
            }
            if (pricingMode != DocumentTypes.NET_BASE 
                    && ! Validador.esBD(grossPriceField.getText(), 0, false, 6)) {
                UtilI.showError(this, "Indique un correcto Precio Bruto, máximo 6 decimales.");
                grossPriceField.requestFocus();
                return;
            }
        }
        // Recalculation runs before the fields are read, so the saved margin and both prices come
        // from one consistent computation rather than from whatever was last typed.
        this.recalcAll();
        int priceListType = PriceList.MARGIN_MODE;
        BigDecimal margin = null;
        BigDecimal grossPrice = null;
        BigDecimal netPrice = null;
        BigDecimal newCost = null;
        newCost = Util.toBigDecimal(costField.getText());
        margin = Util.toBigDecimal(marginField.getText());
        netPrice = Util.toBigDecimal(netPriceField.getText());
        grossPrice = Util.toBigDecimal(grossPriceField.getText());
        // The constructor always selects one radio and the ButtonGroup keeps one selected, so the
        // -1 branch is reached only if neither is selected.
        if (marginRadio.isSelected())
            priceListType = PriceList.MARGIN_MODE;
        else if (priceRadio.isSelected())
            priceListType = PriceList.PRICE_MODE;
        else
            priceListType = -1;
        try {
            // compareTo ignores scale, so a cost of 10.5 against 10.50 counts as unchanged and no
            // update is sent.
            if (costField.isEditable() && product.cost.compareTo(newCost) != 0) {
                AppContext.CatalogService.updateCost(AppContext.Session, product.productId, newCost);
            }
            // Margin mode persists only the margin. Price mode persists both the net and gross
            // prices. Both calls take a one-element product id Vector and the chosen list type.
            if (priceListType == PriceList.MARGIN_MODE)
                AppContext.DataAccess.saveMargin(AppContext.Session, Util.vector(product.productId), priceList.id, margin, priceListType);
            else
                AppContext.DataAccess.savePrices(AppContext.Session, Util.vector(product.productId), priceList.id, netPrice, grossPrice, priceListType);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.setVisible(false);
        this.dispose();
    }

    private void onCancel(ActionEvent e) {
        this.setVisible(false);
        this.dispose();
    }

    private void onClose(WindowEvent e) {
        this.setVisible(false);
        this.dispose();
    }
    
    private void onMarginSelected(ItemEvent e) {
        if (marginRadio.isSelected())
            marginField.requestFocus();
    }

    /**
     * In price mode focus goes to the net field unless the list is entered gross-based.
     */
    private void onPriceSelected(ItemEvent e) {
        if (priceRadio.isSelected())
            if (pricingMode != DocumentTypes.GROSS_BASE)
                netPriceField.requestFocus();
            else
                grossPriceField.requestFocus();
    }
    
    /**
     * Edits are committed first so the validation sees the text just typed.
     */
    private void onCostChanged(ActionEvent e) {
        UtilI.commitEdits(this);
        if (! Validador.esBD(costField.getText(), new BigDecimal("0.1"), true, 6)) {
            UtilI.showWarning(this, "Indique Costo mayor o igual a 0.1. Máximo 6 decimales.");
            return;
        }
        this.recalcAll();
    }
    
    /**
     * After validation the gross price is rebuilt from the typed net price and the margin from the
     * net price. recalcAll then applies the mode's own rule, so in margin mode it recomputes both
     * prices from the margin that was just derived.
     */
    private void onNetPriceChanged(ActionEvent e) {
        if (! Validador.esBD(netPriceField.getText(), 0, false, 6)) {
            UtilI.showError(this, "Indique un correcto precio neto, máximo 6 decimales.");
            return;
        }
        this.updateGrossFromNet();
        this.updateMarginFromPrice();
        this.recalcAll();
    }

    /**
     * Mirrors onNetPriceChanged, starting from the gross price.
     */
    private void onGrossPriceEntered(ActionEvent e) {
        if (! Validador.esBD(grossPriceField.getText(), 0, false, 6)) {
            UtilI.showError(this, "Indique un correcto precio bruto, máximo 6 decimales.");
            return;
        }
        this.updateNetFromGross();
        this.updateMarginFromPrice();
        this.recalcAll();
    }
    
    private void onMarginChanged(ActionEvent e) {
        this.recalcFromMargin();
    }
    
    /**
     * Focus returns to the cost field only when the cost is invalid; an invalid margin just shows
     * the error.
     */
    private void recalcFromMargin() {
        UtilI.commitEdits(this);
        if (! Validador.esBD(costField.getText(), new BigDecimal("0.1"), true, 6)) {
            UtilI.showWarning(this, "Indique Costo mayor o igual a 0.1. Máximo 6 decimales.");
            costField.requestFocus();
            return;
        }
        if (! Validador.esBD(marginField.getText(), 0, true, 6)) {
            UtilI.showError(this, "Indique un correcto margen, máximo 6 decimales.");
            return;
        }
        this.updatePricesFromMargin();
    }
    
    // Returns the net cost and the cost with VAT added when the product's tax mode is 0
    private Vector computePricePair() {
        // Returns null on an invalid cost, so callers must check before reading the pair.
        if (! Validador.esBD(costField.getText(), new BigDecimal("0.1"), true, 6)) {
            return null;
        }
        BigDecimal netCost = Util.toBigDecimal(costField.getText());
        BigDecimal netPrice = netCost;
        // Example: with a cost of 10 and an ivaRate of 21 the second value is 10 × 121 / 100 =
        // 12.100000, which becomes 12.1 after quitarCeros. Only ivaRate is added here.
        if (product.taxInfo.taxMode == 0)
            netPrice = Util.quitarCeros(netCost.multiply(new BigDecimal(100).add(DocumentTypes.ivaRate)).divide(new BigDecimal(100), 6, BigDecimal.ROUND_HALF_UP));
        // Element 0 is the net cost and element 1 is the cost used for the gross price.
        return Util.toVector(new Object[] {netCost, netPrice});
    }
    
    /**
     * Central recalculation, driven by the selected radio. In margin mode it rebuilds both prices.
     * In price mode it derives the other price from the one the entry mode lets the user type,
     * then the margin from the net price. An invalid driving field makes it return without
     * changing anything.
     */
    private void recalcAll() {
        UtilI.commitEdits(this);
        if (marginRadio.isSelected()) {
            if (! Validador.esBD(marginField.getText(), BigDecimal.ZERO, true, 6))
                return;
            this.updatePricesFromMargin();
        } else { // PRICE
            // For an entry mode that is neither GROSS_BASE nor NET_BASE, no price conversion
            // happens and only the margin is recomputed.
            if (pricingMode == DocumentTypes.GROSS_BASE) {
                if (! Validador.esBD(grossPriceField.getText(), 0, false, 6))
                    return;
                this.updateNetFromGross();
            } else if (pricingMode == DocumentTypes.NET_BASE) {
                if (! Validador.esBD(netPriceField.getText(), 0, false, 6))
                    return;
                this.updateGrossFromNet();
            }
            this.updateMarginFromPrice();
        }
    }
        
    /**
     * The margin is always derived from the net price field, with zero passed in the same argument
     * position where priceFromMargin also gets zero and the extra value subtracted through
     * marginFromPrice. An invalid cost leaves the margin untouched.
     */
    private void updateMarginFromPrice() {
        if (! Validador.esBD(costField.getText(), new BigDecimal("0.1"), true, 6))
            return;
        BigDecimal cost = Util.toBigDecimal(costField.getText());
        BigDecimal price = Util.toBigDecimal(netPriceField.getText());
        BigDecimal extraValue = Util.toBigDecimal(extraValueField.getText());
        BigDecimal margin = PriceList.marginFromPrice(price, cost, currencyCode, BigDecimal.ZERO, extraValue, scale);
        UtilI.setDecimal(marginField, margin);
    }
    
    /**
     * Callers validate the margin and extra value beforehand; here only the cost is rechecked,
     * through computePricePair.
     */
    private void updatePricesFromMargin() {
        Vector costs = this.computePricePair();
        if (costs == null)
            return;
        BigDecimal netCost = (BigDecimal) costs.get(0);
        BigDecimal grossCost = (BigDecimal) costs.get(1);
        BigDecimal margin = UtilI.getDecimal(marginField);
        BigDecimal extraValue = UtilI.getDecimal(extraValueField);
        // Both prices share the same margin and extra value; net starts from the net cost under
        // the list's roundNet flag, gross from the VAT-added cost under its roundGross flag.
        BigDecimal netPrice = PriceList.priceFromMargin(
                netCost, margin, currencyCode, BigDecimal.ZERO, extraValue, scale, taxes, priceList.roundNet == 1
        );
        BigDecimal grossPrice = PriceList.priceFromMargin(
            grossCost, margin, currencyCode, BigDecimal.ZERO, extraValue, scale, taxes, priceList.roundGross == 1
        );
        // Trailing zeros are stripped before display so the fields show, for example, 12.1 rather
        // than 12.100000.
        netPrice = Util.quitarCeros(netPrice);
        grossPrice = Util.quitarCeros(grossPrice);
        UtilI.setDecimal(netPriceField, netPrice);
        UtilI.setDecimal(grossPriceField, grossPrice);
    }
    
    /**
     * In GROSS_BASE the net price is always rebuilt from gross. In other modes it is only filled
     * when the net field is empty.
     */
    private void updateNetFromGross() {
        if (netPriceField.getText().length() != 0 && pricingMode != DocumentTypes.GROSS_BASE)
            return;
        if (! Validador.esBD(grossPriceField.getText(), 0, false, DocumentTypes.PRICE_DECIMALS))
            return;
        // Tax mode 1 copies the gross text unchanged into the net field.
        if (product.taxInfo.taxMode == 1) {
            netPriceField.setText(grossPriceField.getText());
            return;
        }
        // Example: a gross price of 121 with an ivaRate of 21 and no extra tax gives 12100 / 121 =
        // 100.000000. If the first extra tax were 5, the divisor would be 126 and the result
        // 96.031746 before the display rounding with 0.
        BigDecimal grossPrice = Util.toBigDecimal(grossPriceField.getText());
        BigDecimal product2 = grossPrice.multiply(new BigDecimal(100));
        BigDecimal divisor = DocumentTypes.ivaRate.add(new BigDecimal(100));
        // Only the first entry of the product's tax list is added, and only when extra taxes are
        // enabled application-wide.
        if (AppContext.useExtraTaxes && product.taxInfo.taxes.size() > 0)
            divisor = divisor.add(((Tax) product.taxInfo.taxes.get(0)).rate);
        BigDecimal netPrice = product2.divide(divisor, scale, BigDecimal.ROUND_HALF_UP);
        netPriceField.setText(Util.formatPlain(Util.round(netPrice, 0)));
    }
    
    /**
     * Gross is recomputed whenever the mode is NET_BASE or the gross field is locked or empty. An
     * existing value in an editable gross field under another mode is kept.
     */
    private void updateGrossFromNet() {
        if (grossPriceField.getText().length() != 0 && pricingMode != DocumentTypes.NET_BASE && grossPriceField.isEditable())
            return;
        if (! Validador.esBD(netPriceField.getText(), 0, false, DocumentTypes.PRICE_DECIMALS))
            return;
        // Tax mode 1 copies the net text unchanged, mirroring updateNetFromGross.
        if (product.taxInfo.taxMode == 1) {
            grossPriceField.setText(netPriceField.getText());
            return;
        }
        BigDecimal netPrice = Util.toBigDecimal(netPriceField.getText());
        BigDecimal divisor = DocumentTypes.ivaRate.add(new BigDecimal(100));
        if (AppContext.useExtraTaxes && product.taxInfo.taxes.size() > 0)
            divisor = divisor.add(((Tax) product.taxInfo.taxes.get(0)).rate);
        // Example: a net price of 100 with an ivaRate of 21 gives 100 × 121 / 100 = 121.000000.
        // Adding a first extra tax of 5 gives 126.000000.
        BigDecimal grossPrice = (netPrice.multiply(divisor)).divide(new BigDecimal(100), scale, BigDecimal.ROUND_HALF_UP);
        grossPriceField.setText(Util.formatPlain(Util.round(grossPrice, 0)));
    }
    
    
}

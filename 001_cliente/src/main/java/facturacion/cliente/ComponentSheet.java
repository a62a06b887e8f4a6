/*
 * Swing dialog for viewing, adding, modifying, deleting and searching discount records of type
 * Product2 through AppContext.CatalogService. A constructor picks the starting discount, checks
 * permissions, reads the price entry mode and decimal count, loads the record and sets the int
 * mode. After that, updateButtons enables widgets from mode, the % or $ choice and the price entry
 * mode. Button clicks and Enter in the value fields reach actionPerformed, and radio changes reach
 * itemStateChanged; both route to the on* handlers. save copies the widgets into the shared
 * discount object, inserts or updates it, and exposes it through getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * Listens to its own widgets and window. The mode field holds the screen state: 1 means nothing is
 * loaded, 2 a stored discount is shown, 3 a new one is being added, and 4 the shown one is being
 * edited.
 */
public class ComponentSheet extends JDialog
        implements ActionListener, ItemListener,
        WindowListener
{

    /**
     * Opens the sheet blank, with no preset discount, no item and no view-only flag.
     */
    public ComponentSheet(JFrame parent, boolean modal)
    {
        super(parent, modal);
        init(-1, -1, -1, false);
    }

    /**
     * Opens the sheet on the discount with the given id; -1 opens it blank.
     */
    public ComponentSheet(JDialog parent, boolean modal, int discountId)
    {
        super(parent, modal);

        init(discountId, -1, -1, false);
    }

    /**
     * Opens straight into adding a discount tied to itemId and currencyId. Because it is
     * view-only, it closes itself once mode leaves 3, for example after a save or a cancel.
     */
    public ComponentSheet(JDialog parent, boolean modal, int itemId, int currencyId)
    {
        super(parent, modal);

        init(-1, itemId, currencyId, true);
    }

    /**
     * Shared setup, where every early exit disposes the dialog before it is shown. Widgets must
     * exist before loadDiscount fills them, and taxMode must be read before updateButtons decides
     * which price field is editable.
     */
    private void init(int discountId, int itemId, int currencyId, boolean viewOnly)
    {
        initComponents();

        // Id 1 is refused with a message, and no sheet is built.
        if (discountId == 1)
        {
            UtilI.showMessage(this, "Se ha asignado un descuento genérico. No tiene ficha.");
            dispose();
            return;
        }

        this.itemId = itemId;
        // The constructor's currencyId is kept in lineId and is only used later as the last
        // argument of insertDiscount.
        this.lineId = currencyId;

        // The sheet opens only if at least one of these four permission codes passes.
        if ( !Permiso.ok(103) &&
             !Permiso.ok(111) &&
             !Permiso.ok(120) &&
             !Permiso.ok(180))
        {
            UtilI.showError(this, "No tiene permiso para ver detalles del ítem.");
            this.dispose();
            return;
        }
        this.viewOnly = viewOnly;

        try
        {
            // Both settings come from the service; if either read fails, the error is shown and
            // the dialog is closed.
            taxMode = AppContext.CatalogService.getPriceEntryMode(AppContext.Session);
            decimals = AppContext.CatalogService.getPriceDecimals(AppContext.Session);
        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
            dispose();
            return;
        }

        // decimals is the scale of the tax division in computeNetPrice and computeGrossPrice,
        // capped at 2 to agree with the two-decimal checks in save.
        if (decimals > 2)
        {
            decimals = 2;
        }

        loadDiscount(discountId);

        // loadDiscount leaves discount unchanged when the fetch fails, so a null here falls back
        // to the blank mode 1.
        if (discountId != -1 && discount != null)
        {
            mode = 2;
        } else
        {
            mode = 1;
        }

        // With an item id or the view-only flag, the sheet starts directly in add mode 3; onAdd
        // ignores its event, so null is passed.
        if (itemId != -1 || viewOnly == true)
        {
            onAdd(null);
        }

        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Derives every widget's enabled or editable state from mode, the value radios and taxMode, so
     * it must be re-run after any of these change. In view-only use, any mode other than 3 closes
     * the dialog instead.
     */
    private void updateButtons()
    {
        if (viewOnly == true && mode != 3)
        {
            setVisible(false);
            dispose();
            return;
        }

        addButton.setEnabled((mode == 2 || mode == 1));
        cancelButton.setEnabled((mode == 3 || mode == 4));
        modifyButton.setEnabled((mode == 2));
        saveButton.setEnabled((mode == 3 || mode == 4));
        deleteButton.setEnabled((mode == 2));
        searchButton.setEnabled((mode == 2 || mode == 1));

        activeCheckBox.setEnabled((mode == 3 || mode == 4));
        defaultCheckBox.setEnabled((mode == 3 || mode == 4));
        descriptionField.setEditable((mode == 3 || mode == 4));

        percentRadio.setEnabled((mode == 3 || mode == 4));
        dollarRadio.setEnabled((mode == 3 || mode == 4));

        // Price fields are editable only in $ mode. PRICE_MODE_GROSS locks the net field and
        // PRICE_MODE_NET locks the gross field, leaving the locked one to be filled by
        // computeNetPrice or computeGrossPrice.
        netField.setEditable((dollarRadio.isEnabled() && dollarRadio.isSelected() && taxMode != DocumentTypes.PRICE_MODE_GROSS));
        grossField.setEditable((dollarRadio.isEnabled() && dollarRadio.isSelected() && taxMode != DocumentTypes.PRICE_MODE_NET));
        percentField.setEditable((percentRadio.isEnabled() && percentRadio.isSelected()));

        confirmCheckBox.setEnabled((mode == 3 || mode == 4));

        exemptRadio.setEnabled((mode == 3 || mode == 4));
        netRadio.setEnabled((mode == 3 || mode == 4));

        // % pairs with netOrExemptRadio and the base radios, and $ pairs with netOnlyRadio,
        // matching the checks in save.
        netOrExemptRadio.setEnabled((mode == 3 || mode == 4) && percentRadio.isSelected());
        netOnlyRadio.setEnabled((mode == 3 || mode == 4) && dollarRadio.isSelected());

        originalRadio.setEnabled((mode == 3 || mode == 4) && percentRadio.isSelected());
        alreadyDiscountedRadio.setEnabled((mode == 3 || mode == 4) && percentRadio.isSelected());

        // sin permiso 103 no se modifica ni elimina; agregar sólo con permiso 180
        if (Permiso.ok(103) != true)
        {
            if ( !Permiso.ok(180))
            {
                addButton.setEnabled(false);
            }
            modifyButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Fills discount and the widgets. -1 builds a new, unsaved Product2 with blank fields and
     * default radios; any other id fetches the record. A failed fetch shows the error and leaves
     * both discount and the widgets as they were.
     */
    private void loadDiscount(int discountId)
    {
        if (discountId == -1)
        {
            discount = new Product2();
            discount.itemType = 2;

            activeCheckBox.setSelected(false);
            defaultCheckBox.setSelected(false);

            percentRadio.setSelected(true);

            netOrExemptRadio.setSelected(true);
            alreadyDiscountedRadio.setSelected(true);

            confirmCheckBox.setSelected(false);

            descriptionField.setText("");

            netField.setText("");
            grossField.setText("");
            percentField.setText("");

            return;
        } else
        {
            try
            {
                discount = AppContext.CatalogService.getDiscount(AppContext.Session, discountId);
            } catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }

        // Stored codes are the reverse of the mapping in save: status 0 is active, and isDefault
        // and confirmValue use 1 for checked.
        activeCheckBox.setSelected(discount.status == 0);
        defaultCheckBox.setSelected(discount.isDefault == 1);

        // appliesTo values 0 to 2 select their own radio; any other value shows as exempt, which
        // save writes back as 3.
        if (discount.appliesTo == 0)
        {
            netOrExemptRadio.setSelected(true);
        } else if (discount.appliesTo == 1)
        {
            netOnlyRadio.setSelected(true);
        } else if (discount.appliesTo == 2)
        {
            netRadio.setSelected(true);
        } else
        {
            exemptRadio.setSelected(true);
        }

        confirmCheckBox.setSelected(discount.confirmValue == 1);

        descriptionField.setText(discount.description);

        // A nonzero net amount marks a $ discount, because save zeroes all amounts except those of
        // the chosen kind. This branch leaves the base radios as they were.
        if (discount.netAmount.compareTo(BigDecimal.ZERO) != 0)
        {
            dollarRadio.setSelected(true);

            // Amounts pass through Util.round with 0 and then Util.formatPlain before display.
            netField.setText(Util.formatPlain(Util.round(discount.netAmount, 0)));
            grossField.setText(Util.formatPlain(Util.round(discount.grossAmount, 0)));

            percentField.setText("");
        } else
        {
            percentRadio.setSelected(true);

            netField.setText("");
            grossField.setText("");

            percentField.setText(Util.formatPlain(Util.round(discount.percent, 0)));

            if (discount.discountBase == 0)
            {
                originalRadio.setSelected(true);
            } else
            {
                alreadyDiscountedRadio.setSelected(true);
            }
        }
    }

    /**
     * Builds the widgets with absolute positions and wires them to this dialog's listeners.
     * netRadio and exemptRadio get no item listener, so choosing them does not rerun
     * updateButtons.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        affectGroup = new javax.swing.ButtonGroup();
        valueGroup = new javax.swing.ButtonGroup();
        baseGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        netField = new javax.swing.JTextField();
        percentField = new javax.swing.JTextField();
        percentSignLabel = new javax.swing.JLabel();
        dollarLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        descriptionField = new javax.swing.JTextField();
        affectLabel = new javax.swing.JLabel();
        netRadio = new javax.swing.JRadioButton();
        exemptRadio = new javax.swing.JRadioButton();
        netOrExemptRadio = new javax.swing.JRadioButton();
        netOnlyRadio = new javax.swing.JRadioButton();
        activeCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        valueLabel = new javax.swing.JLabel();
        dollarRadio = new javax.swing.JRadioButton();
        percentRadio = new javax.swing.JRadioButton();
        netLabel = new javax.swing.JLabel();
        grossField = new javax.swing.JTextField();
        taxNoteLabel = new javax.swing.JLabel();
        taxNoteLabel2 = new javax.swing.JLabel();
        basePanel = new javax.swing.JPanel();
        baseLabel = new javax.swing.JLabel();
        originalRadio = new javax.swing.JRadioButton();
        alreadyDiscountedRadio = new javax.swing.JRadioButton();
        confirmCheckBox = new javax.swing.JCheckBox();
        defaultCheckBox = new javax.swing.JCheckBox();
        helpButton = new javax.swing.JButton();

        // Closing from the window frame disposes the dialog, and windowClosing also routes it to
        // onClose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ficha de Descuentos");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        netField.addActionListener(this);

        mainPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 90, 72, -1));

        percentField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        percentField.addActionListener(this);

        mainPanel.add(percentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 90, 45, -1));

        percentSignLabel.setText("%");
        mainPanel.add(percentSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 90, -1, -1));

        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 90, -1, -1));

        descriptionLabel.setText("Descripción");
        mainPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        mainPanel.add(descriptionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 207, -1));

        affectLabel.setText("Afecta el monto :");
        mainPanel.add(affectLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 189, -1, -1));

        // Each of the three ButtonGroups allows at most one selected option for affect, value kind
        // and base.
        affectGroup.add(netRadio);
        netRadio.setText("NETO");
        mainPanel.add(netRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 189, -1, -1));

        affectGroup.add(exemptRadio);
        exemptRadio.setText("EXENTO");
        mainPanel.add(exemptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 216, -1, -1));

        affectGroup.add(netOrExemptRadio);
        netOrExemptRadio.setSelected(true);
        netOrExemptRadio.setText("NETO y/o EXENTO (coincidente con lo que haya en el documento)");
        netOrExemptRadio.addItemListener(this);

        mainPanel.add(netOrExemptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 243, -1, -1));

        affectGroup.add(netOnlyRadio);
        netOnlyRadio.setText("NETO Ó EXENTO (sólo aplicará cuando hay SÓLO NETO o SÓLO EXENTO)");
        netOnlyRadio.addItemListener(this);

        mainPanel.add(netOnlyRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 270, -1, -1));

        activeCheckBox.setText("Activo");
        mainPanel.add(activeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 9, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(1, 8, 5));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 396, 585, 36));

        valueLabel.setText("Valor en % o $");
        mainPanel.add(valueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        valueGroup.add(percentRadio);
        percentRadio.setText("En %");
        percentRadio.setFocusable(false);
        percentRadio.addItemListener(this);

        mainPanel.add(percentRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, -1, -1));

        valueGroup.add(dollarRadio);
        dollarRadio.setText("En $");
        dollarRadio.setFocusable(false);
        dollarRadio.addItemListener(this);

        mainPanel.add(dollarRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 54, -1, -1));

        netLabel.setText("$");
        mainPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 117, -1, -1));

        grossField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        grossField.addActionListener(this);

        mainPanel.add(grossField, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 117, 72, -1));

        taxNoteLabel.setText("(c/iva)");
        mainPanel.add(taxNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 117, -1, -1));

        taxNoteLabel2.setText("(s/iva)");
        mainPanel.add(taxNoteLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 90, -1, -1));

        basePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        baseLabel.setText("Si antes hay más descuentos o recargos, este descuento aplica sobre el monto:");
        basePanel.add(baseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        baseGroup.add(originalRadio);
        originalRadio.setText("original");
        basePanel.add(originalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, -1, -1));

        baseGroup.add(alreadyDiscountedRadio);
        alreadyDiscountedRadio.setText("ya descontado/recargado");
        basePanel.add(alreadyDiscountedRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 36, -1, -1));

        mainPanel.add(basePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 297, 531, 72));

        confirmCheckBox.setText("Pedir a usuario confirmar valor");
        mainPanel.add(confirmCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, -1, -1));

        defaultCheckBox.setText("Por defecto");
        mainPanel.add(defaultCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 36, -1, -1));

        helpButton.setText("?");
        helpButton.addActionListener(this);

        mainPanel.add(helpButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 63, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 576, 441));

        pack();
    }//GEN-END:initComponents

    /**
     * Routes by event source. For the three value fields the event is Enter, which recomputes and
     * saves the whole record.
     */
    public void actionPerformed(ActionEvent e)
    {

        if (e.getSource() == netField)
        {
            onNetChanged(e);
        } else if (e.getSource() == percentField)
        {
            onPercentChanged(e);
        } else if (e.getSource() == searchButton)
        {
            onSearch(e);
        } else if (e.getSource() == deleteButton)
        {
            onDelete(e);
        } else if (e.getSource() == addButton)
        {
            onAdd(e);
        } else if (e.getSource() == modifyButton)
        {
            onModify(e);
        } else if (e.getSource() == saveButton)
        {
            onSave(e);
        } else if (e.getSource() == cancelButton)
        {
            onCancel(e);
        } else if (e.getSource() == grossField)
        {
            onGrossChanged(e);
        } else if (e.getSource() == helpButton)
        {
            onHelp(e);
        }
    }

    /**
     * ItemEvents arrive on both selection and deselection, so the handlers behind this either
     * ignore deselection or only refresh widget state.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == netOrExemptRadio)
        {
            onAffectChanged(e);
        } else if (e.getSource() == netOnlyRadio)
        {
            onTypeChanged(e);
        } else if (e.getSource() == percentRadio)
        {
            onPercentSelected(e);
        } else if (e.getSource() == dollarRadio)
        {
            onDollarSelected(e);
        }
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    /**
     * Only closing is handled; the other window callbacks are empty.
     */
    public void windowClosing(WindowEvent e)
    {
        if (e.getSource() == this)
        {
            onClose(e);
        }
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    /**
     * Switching to $ turns a netOrExempt choice into netOnly, since save refuses netOrExempt with
     * $. It clears the percent and focuses whichever price field updateButtons left editable,
     * which is why updateButtons runs first.
     */
    private void onDollarSelected(ItemEvent e)
    {
        if (!dollarRadio.isSelected())
        {
            return;
        }

        updateButtons();

        if (netOrExemptRadio.isSelected())
        {
            netOnlyRadio.setSelected(true);
        }

        percentField.setText("");

        if (netField.isEditable())
        {
            netField.requestFocus();
        } else
        {
            grossField.requestFocus();
        }
    }

    /**
     * Mirror of onDollarSelected: netOnly becomes netOrExempt, which save requires with %, and
     * both amounts are cleared.
     */
    private void onPercentSelected(ItemEvent e)
    {
        if (!percentRadio.isSelected())
        {
            return;
        }

        updateButtons();

        if (netOnlyRadio.isSelected())
        {
            netOrExemptRadio.setSelected(true);
        }

        netField.setText("");
        grossField.setText("");

        percentField.requestFocus();
    }

    /**
     * Fills netField from grossField using the service's tax percent. In PRICE_MODE_GROSS it
     * recomputes even over an existing value; otherwise it only fills an empty net field. It does
     * nothing if the gross text fails the AMOUNT_DECIMALS check, and copies gross unchanged for
     * exempt discounts.
     */
    private void computeNetPrice()
    {
        if (netField.getText().length() != 0 && taxMode != DocumentTypes.PRICE_MODE_GROSS)
        {
            return;
        }

        if (!Validador.esBD(grossField.getText(), 0L, false, DocumentTypes.AMOUNT_DECIMALS))
        {
            return;
        }

        if (this.exemptRadio.isSelected())
        {
            netField.setText(grossField.getText());
            return;
        }

        BigDecimal taxPercent = null;

        try
        {
            taxPercent = AppContext.CatalogService.getTaxPercent(AppContext.Session);
        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // neto = ( total * 100 ) / (100 + porciva)

        BigDecimal v = Util.toBigDecimal(grossField.getText()).
                multiply(new BigDecimal(100)).
                divide(taxPercent.add(new BigDecimal(100)),
                decimals, BigDecimal.ROUND_HALF_UP);

        // Example: gross 119 with a tax percent of 19 gives 11900 / 119 = 100 at scale decimals,
        // rounded half up, before Util.round with 0.
        netField.setText(Util.formatPlain(Util.round(v, 0)));
    }

    /**
     * Fills grossField from netField the same way. An existing gross value is kept only when
     * taxMode is not PRICE_MODE_NET and the field is editable; otherwise, for instance when the
     * gross field is locked, it is recomputed.
     */
    private void computeGrossPrice()
    {
        if (grossField.getText().length() != 0 && taxMode != DocumentTypes.PRICE_MODE_NET && grossField.isEditable())
        {
            return;
        }

        if (!Validador.esBD(netField.getText(), 0L, false, DocumentTypes.AMOUNT_DECIMALS))
        {
            return;
        }

        if (this.exemptRadio.isSelected())
        {
            grossField.setText(netField.getText());
            return;
        }

        BigDecimal taxPercent = null;

        try
        {
            taxPercent = AppContext.CatalogService.getTaxPercent(AppContext.Session);
        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // total = neto + ( (neto * porciva) / 100 )

        BigDecimal v = Util.toBigDecimal(netField.getText()).
                multiply(taxPercent.add(new BigDecimal(100))).
                divide(new BigDecimal(100), decimals, BigDecimal.ROUND_HALF_UP);

        // Example: net 100 with a tax percent of 19 gives 100 * 119 / 100 = 119 at scale decimals.
        grossField.setText(Util.formatPlain(Util.round(v, 0)));
    }

    /**
     * Enter in an editable gross field derives the net price and saves immediately.
     */
    private void onGrossChanged(ActionEvent e)
    {
        if (grossField.isEditable())
        {
            computeNetPrice();
            save();
        }
    }

    /**
     * Only refreshes widget state through updateButtons.
     */
    private void onTypeChanged(ItemEvent e)
    {
        updateButtons();
    }

    private void onAffectChanged(ItemEvent e)
    {
        updateButtons();
    }

    /**
     * Opens SelectDiscountDialog and reads its selection once the constructor returns; a null
     * selection leaves the sheet unchanged. A chosen record is reloaded by id from the service
     * rather than taken from the list object.
     */
    private void onSearch(ActionEvent e)
    {
        SelectDiscountDialog dlg = new SelectDiscountDialog(this, true);
        if (dlg.getSelection() == null)
        {
            return;
        }

        loadDiscount(((Product2) dlg.getSelection()).id);
        mode = 2;
        updateButtons();
    }

    /**
     * Enter in an editable net field derives the gross price and saves.
     */
    private void onNetChanged(ActionEvent e)
    {
        if (netField.isEditable())
        {
            computeGrossPrice();
            save();
        }
    }

    /**
     * Enter in the percent field saves directly, since no derived price is involved.
     */
    private void onPercentChanged(ActionEvent e)
    {
        if (percentField.isEditable())
        {
            save();
        }
    }

    /**
     * Starts a new record with blank fields and Active checked, in mode 3 so that save inserts it.
     */
    private void onAdd(ActionEvent e)
    {
        loadDiscount(-1);
        activeCheckBox.setSelected(true);
        mode = 3;
        updateButtons();

        descriptionField.requestFocus();
    }

    /**
     * Edits the shown discount in place; save will then update it by its id.
     */
    private void onModify(ActionEvent e)
    {
        mode = 4;
        updateButtons();
    }

    /**
     * Deletes by the shown discount's id after confirmation. On failure, the record and mode stay
     * as they were; on success, the sheet goes blank in mode 1.
     */
    private void onDelete(ActionEvent e)
    {
        if (UtilI.confirm(this, "Está SEGURO de eliminarlo?") == false)
        {
            return;
        }

        try
        {
            AppContext.CatalogService.deleteDiscount(AppContext.Session, discount.id);
        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        loadDiscount(-1);
        mode = 1;

        updateButtons();
    }

    /**
     * Mode 4 discards edits by reloading the stored record. The only other mode with Cancel
     * enabled is 3, which returns to a blank sheet.
     */
    private void onCancel(ActionEvent e)
    {
        if (mode == 4)
        {
            loadDiscount(discount.id);
            mode = 2;
        } else
        {
            loadDiscount(-1);
            mode = 1;
        }

        updateButtons();
    }

    private void onSave(ActionEvent e)
    {
        save();
    }

    /**
     * Validates the widgets, copies them into discount and stores it; each failed check shows a
     * message and returns without calling the service. It runs from the Save button and from Enter
     * in the value fields, and mode chooses between insert and update.
     */
    private void save()
    {
        UtilI.commitEdits(this);

        if (descriptionField.getText().length() == 0)
        {
            UtilI.showMessage(this, "Debe indicar una descripción");
            return;
        }

        // In $ mode both prices are derived before checking, so typing one amount is enough; each
        // price must then pass a two-decimal amount check.
        if (dollarRadio.isSelected())
        {
            if (netOrExemptRadio.isSelected())
            {
                UtilI.showError(this, "No puede afectar dicho monto si el valor está en $.");
                return;
            }

            computeNetPrice();
            computeGrossPrice();

            if (!Validador.esBD(netField.getText(), 0L, false, 2))
            {
                UtilI.showMessage(this, "Debe indicar un precio. Máximo 2 decimales.");
                return;
            }

            if (!Validador.esBD(grossField.getText(), 0L, false, 2))
            {
                UtilI.showMessage(this, "Debe indicar un precio. Máximo 2 decimales.");
                return;
            }
        } else
        {
            if (netOnlyRadio.isSelected())
            {
                UtilI.showError(this, "No puede afectar dicho monto si valor está en %.");
                return;
            }

            // A percentage must be present and pass Validador.esPorcentaje with two decimals.
            if (percentField.getText().length() == 0 ||
                    Validador.esPorcentaje(percentField.getText(), 2, false, true) == false)
            {
                UtilI.showMessage(this, "Ingrese un porcentaje de descuento mayor a cero. Máximo 2 decimales.");
                return;
            }
        }

        // Radio-to-code mapping mirrored in loadDiscount: 0 is netOrExempt, 1 netOnly, 2 net and 3
        // exempt.
        if (netOrExemptRadio.isSelected())
        {
            discount.appliesTo = 0;
        } else if (netOnlyRadio.isSelected())
        {
            discount.appliesTo = 1;
        } else if (netRadio.isSelected())
        {
            discount.appliesTo = 2;
        } else
        {
            discount.appliesTo = 3;
        }
        
        if (originalRadio.isSelected())
        {
            discount.discountBase = 0; //ORIGINAL;
        } else
        {
            discount.discountBase = 1; //ALREADY_DISCOUNTED;
        }

        discount.status = 0; //ACTIVE;
        if (activeCheckBox.isSelected() == false)
        {
            discount.status = 1; //INACTIVE;
        }

        discount.isDefault = (defaultCheckBox.isSelected() ? 1 : 0); //DEFAULT:1, NO_DEFAULT:0
        discount.confirmValue = (confirmCheckBox.isSelected() ? 1 : 0); //REQUIRE_CONFIRMATION : 1

        discount.description = descriptionField.getText();

        // All three amounts are zeroed and only the chosen kind is set, which is how loadDiscount
        // later tells a $ discount from a % one.
        discount.percent = BigDecimal.ZERO;
        discount.netAmount = BigDecimal.ZERO;
        discount.grossAmount = BigDecimal.ZERO;

        if (percentRadio.isSelected())
        {
            discount.percent = Util.toBigDecimal(percentField.getText());
        } else
        {
            discount.netAmount = Util.toBigDecimal(netField.getText());
            discount.grossAmount = Util.toBigDecimal(grossField.getText());
        }

        try
        {
            // Mode 3 inserts and keeps the returned id, so a later modify updates the same record;
            // any other mode updates.
            if (mode == 3)
            {
                discount.id = AppContext.CatalogService.insertDiscount(AppContext.Session, discount, itemId, lineId);
            } else
            {
                AppContext.CatalogService.updateDiscount(AppContext.Session, discount);
            }

        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // result is set only after a successful store. Mode 2 then shows the saved record, and in
        // view-only use updateButtons closes the dialog.
        this.result = discount;
        mode = 2;
        updateButtons();
    }

    /**
     * Returns the last saved discount, or null if nothing was stored while the dialog was open.
     */
    public Object getResult()
    {
        return result;
    }

    private void onClose(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }

    private void onHelp(ActionEvent e)
    {
        UtilI.showMessage(this, "El ser por defecto significa que al estar vendiendo, al apretar botón descuento, se coloca sólo este descuento\n" +
                "(no se pregunta cual descuento agregar entre los registrados.)\n" +
                "Sólo funciona cuando también se subdivide el botón descuento en % y en $ (eso se puede hacer en opciones de venta),\n" +
                "y sólo pueden haber dos, uno en % y otro en $");
    }

    /** Modos en que se encuentra la ventana.
     * addition: La ficha está recién abierta
     * modification: Está editando/modificando un registro nuevo o preexistente.
     * view: Lo está viendo, visto para abrir cuando está en modo addition o 
     * seleccionando un nuevo registro en la ficha. */
    private int mode;
    /**
     * The record shown and edited; loadDiscount replaces it and save writes it.
     */
    private Product2 discount;
    /**
     * -1 unless given; a real id makes init start in add mode, and it is passed to insertDiscount.
     */
    private int itemId;
    /**
     * Holds the constructor's currencyId, passed to insertDiscount after itemId.
     */
    private int lineId;
    /**
     * When true, the dialog stays open only while mode is 3.
     */
    private boolean viewOnly = false;
    private Object result = null;
    /**
     * Price entry mode from the service; it decides which price field is typed and which is
     * derived.
     */
    private int taxMode = DocumentTypes.PRICE_MODE_NET;
    /**
     * Scale of the tax division, at most 2 after init.
     */
    private int decimals = 0;
    private javax.swing.JButton addButton;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.ButtonGroup affectGroup;
    private javax.swing.ButtonGroup valueGroup;
    private javax.swing.ButtonGroup baseGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JCheckBox activeCheckBox;
    private javax.swing.JCheckBox confirmCheckBox;
    private javax.swing.JCheckBox defaultCheckBox;
    private javax.swing.JLabel netLabel;
    private javax.swing.JLabel dollarLabel;
    private javax.swing.JLabel percentSignLabel;
    private javax.swing.JLabel affectLabel;
    private javax.swing.JLabel taxNoteLabel;
    private javax.swing.JLabel taxNoteLabel2;
    private javax.swing.JLabel baseLabel;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel valueLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel basePanel;
    private javax.swing.JRadioButton dollarRadio;
    private javax.swing.JRadioButton percentRadio;
    private javax.swing.JRadioButton exemptRadio;
    private javax.swing.JRadioButton alreadyDiscountedRadio;
    private javax.swing.JRadioButton originalRadio;
    private javax.swing.JRadioButton netRadio;
    private javax.swing.JRadioButton netOnlyRadio;
    private javax.swing.JRadioButton netOrExemptRadio;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JTextField percentField;
    private javax.swing.JTextField grossField;
    private javax.swing.JTextField netField;

}

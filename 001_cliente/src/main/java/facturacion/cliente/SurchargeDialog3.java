/*
 * Maintains surcharge records (Product2 objects with itemType 1) through
 * AppContext.CatalogService. The user can view, search, add, edit, delete and save them, and can
 * add one tied to a document line when the dialog is opened with a document and line id. setup
 * builds the form, checks permissions, reads the price mode and decimal count, loads a record and
 * sets the integer mode. refreshEnabled turns that mode into which buttons and inputs are active:
 * 1 nothing loaded, 2 a stored record shown, 3 adding, 4 editing. Button, Enter-key and radio
 * events all arrive at the dialog's own listener methods, and save copies the form into the
 * surcharge object and stores it.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class SurchargeDialog3 extends JDialog implements ActionListener,
        ItemListener, WindowListener {

    /**
     * Current state, read by refreshEnabled and save: 1 empty form, 2 stored record shown, 3
     * adding a new record, 4 editing the shown record.
     */
    private int mode;
    /**
     * Working record. loadSurcharge replaces it, and save fills it from the form before sending it
     * to the service.
     */
    private Product2 surcharge;
    /**
     * These stay -1 unless the third constructor is used. They are passed to addSurcharge so that
     * a new surcharge can be tied to that document line.
     */
    private int documentId, lineId;
    /**
     * When true, the dialog exists only while adding. refreshEnabled disposes it as soon as the
     * mode is anything other than 3.
     */
    private boolean readOnly;
    /**
     * Null until a save succeeds, then the saved surcharge, which getResult returns.
     */
    private Object result;
    /**
     * Price mode from the catalog service. It decides which of the net and gross fields the user
     * may type into and which one is derived.
     */
    private int valueType = DocumentTypes.PRICES_NET;
    /**
     * Decimal places used when deriving the net amount from gross; setup caps it at 2.
     */
    private int decimals = 0;
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private ButtonGroup typeGroup;
    private ButtonGroup valueGroup;
    private JButton saveButton;
    private JButton editButton;
    private JCheckBox activeCheckBox;
    private JCheckBox hammerCheckBox;
    private JLabel netSuffixLabel;
    private JLabel dollarLabel;
    private JLabel affectsLabel;
    private JLabel grossSuffixLabel;
    private JLabel percentLabel;
    private JLabel baseLabel;
    private JLabel valueLabel;
    private JLabel descriptionLabel;
    private JLabel grossDollarLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel basePanel;
    private JRadioButton valueInDollar;
    private JRadioButton valueInPercent;
    private JRadioButton exempt;
    private JRadioButton alreadyAdjusted;
    private JRadioButton onOriginal;
    private JRadioButton net;
    private JRadioButton netOrExemptOnly;
    private JRadioButton netOrExemptMatching;
    private JTextField descriptionField;
    private JTextField percentField;
    private JTextField grossField;
    private JTextField netField;

    /**
     * Opens with nothing loaded, so the dialog starts in mode 1.
     */
    public SurchargeDialog3(JFrame caller, boolean modal) {
        super(caller, modal);
        setup(-1, -1, -1, false);
    }

    /**
     * Opens showing the stored surcharge with the given id, in mode 2 if it can be fetched.
     */
    public SurchargeDialog3(JDialog caller, boolean modal, int surchargeId) {
        super(caller, modal);
        setup(surchargeId, -1, -1, false);
    }

    /**
     * Opens read-only and tied to a document line. setup goes straight into adding, and the dialog
     * disposes itself once the new surcharge is saved or the add is cancelled.
     */
    public SurchargeDialog3(JDialog caller, boolean modal, int documentId,
            int lineId) {
        super(caller, modal);
        setup(-1, documentId, lineId, true);
    }

    private void setup(int surchargeId, int documentId, int lineId,
            boolean readOnly) {
        // The components are built before any check, because the following steps show messages
        // over this dialog and set component state. Each early exit below disposes the dialog.
        this.buildUi();
        // el recargo genérico no tiene ficha
        if (surchargeId == 2) {
            UtilI
                    .showWarning(
                            this,
                            "Se ha asignado un recargo genérico. No tiene ficha.");
            this.dispose();
            return;
        }
        this.documentId = documentId;
        this.lineId = lineId;
        // verificar permisos.
        if (!Permiso
                .ok(103)
                && !Permiso
                        .ok(111)
                && !Permiso
                        .ok(120)
                && !Permiso
                        .ok(180)) {
            // Reached only when none of the four permission codes is granted. refreshEnabled
            // checks two of these codes again to limit editing.
            UtilI.showError(this,
                    "No tiene permiso para ver detalles del ítem.");
            this.dispose();
            return;
        }
        this.readOnly = readOnly;
        // obtener tipo de valores y cantidad de decimales
        try {
            // Both values are fetched with the session. If either call fails, the error is shown
            // and the dialog closes.
            this.valueType = AppContext.CatalogService
                    .getPriceMode(AppContext.Session);
            this.decimals = AppContext.CatalogService
                    .getAmountDecimals(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            this.dispose();
            return;
        }
        // Capped at 2 because save rejects net or gross amounts with more than 2 decimals, so a
        // net derived with more decimals could never be saved.
        if (decimals > 2) {
            decimals = 2;
        }
        // el checkbox de martillo no se muestra
        hammerCheckBox.setVisible(false);
        // cargar recargo
        this.loadSurcharge(surchargeId);
        // fijar el modo según si hay recargo cargado
        if (surchargeId != -1 && surcharge != null) {
            // Only an id other than -1 whose record was fetched counts as a loaded record.
            this.mode = 2;
        } else {
            this.mode = 1;
        }
        // con documento o en modo lectura se inicia agregando uno nuevo
        if (documentId != -1 || readOnly) {
            // onAdd clears the form and sets mode 3. In read-only mode this has to happen before
            // refreshEnabled, which would otherwise dispose the dialog immediately.
            this.onAdd(null);
        }
        this.refreshEnabled();
        UtilI.showWindow(this);
    }

    /**
     * Sets every control's state from mode, readOnly, the chosen value kind and the price mode.
     * Inputs are usable only in modes 3 and 4, and search and add only in modes 1 and 2. Net is
     * editable only when prices are not gross, and gross only when prices are not net. For
     * example, in mode 3 with En $ selected and net prices, netField is editable while grossField
     * and percentField are not. The two NETO/EXENTO combination choices and the original or
     * adjusted base choices are enabled only for the value kind that save accepts with them.
     */
    private void refreshEnabled() {
        if (this.readOnly && this.mode != 3) {
            this.setVisible(false);
            this.dispose();
            return;
        }
        addButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2);
        searchButton.setEnabled(mode == 2 || mode == 1);
        activeCheckBox.setEnabled(mode == 3 || mode == 4);
        descriptionField.setEditable(mode == 3 || mode == 4);
        valueInPercent.setEnabled(mode == 3 || mode == 4);
        valueInDollar.setEnabled(mode == 3 || mode == 4);
        netField.setEditable(valueInDollar.isEnabled()
                && valueInDollar.isSelected() && valueType != DocumentTypes.PRICES_GROSS);
        grossField.setEditable(valueInDollar.isEnabled()
                && valueInDollar.isSelected() && valueType != DocumentTypes.PRICES_NET);
        percentField.setEditable(valueInPercent.isEnabled()
                && valueInPercent.isSelected());
        exempt.setEnabled(mode == 3 || mode == 4);
        net.setEnabled(mode == 3 || mode == 4);
        netOrExemptMatching.setEnabled((mode == 3 || mode == 4)
                && valueInPercent.isSelected());
        netOrExemptOnly.setEnabled((mode == 3 || mode == 4)
                && valueInDollar.isSelected());
        onOriginal.setEnabled((mode == 3 || mode == 4)
                && valueInPercent.isSelected());
        alreadyAdjusted.setEnabled((mode == 3 || mode == 4)
                && valueInPercent.isSelected());
        hammerCheckBox.setEnabled(mode == 3 || mode == 4);
        // limitar permisos
        if (!Permiso
                .ok(103)) {
            // Without code 103, editing and deleting are turned off, and adding stays allowed only
            // with code 180.
            if (!Permiso
                    .ok(180)) {
                addButton.setEnabled(false);
            }
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * With -1, creates a fresh Product2 of itemType 1 and resets the form to defaults: percent
     * value, NETO, on the original amount, and Activo unticked (onAdd ticks it afterwards).
     * Otherwise the record is fetched. If the fetch fails, the error is shown and both the
     * previous surcharge and the form are left as they were.
     */
    private void loadSurcharge(int surchargeId) {
        if (surchargeId == -1) {
            surcharge = new Product2();
            surcharge.itemType = 1;
            activeCheckBox.setSelected(false);
            valueInPercent.setSelected(true);
            net.setSelected(true);
            onOriginal.setSelected(true);
            descriptionField.setText("");
            netField.setText("");
            grossField.setText("");
            percentField.setText("");
            hammerCheckBox.setSelected(false);
            return;
        }
        try {
            surcharge = AppContext.CatalogService
                    .getSurcharge(AppContext.Session, surchargeId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        activeCheckBox.setSelected(surcharge.inactive == 0);
        // appliesTo codes 0, 1 and 2 select the matching, only and NETO choices, and any other
        // value shows EXENTO. save writes the same codes back.
        if (surcharge.appliesTo == 0) {
            netOrExemptMatching.setSelected(true);
        } else if (surcharge.appliesTo == 1) {
            netOrExemptOnly.setSelected(true);
        } else if (surcharge.appliesTo == 2) {
            net.setSelected(true);
        } else {
            exempt.setSelected(true);
        }
        descriptionField.setText(surcharge.description);
        // save zeroes the amounts of the unused kind, so a non-zero net price marks a dollar
        // surcharge and anything else a percent one. Amounts are shown rounded to whole units and
        // the percent to 2 decimals.
        if (surcharge.netPrice.compareTo(BigDecimal.ZERO) != 0) {
            valueInDollar.setSelected(true);
            netField.setText(Util.formatPlain(Util.round(surcharge.netPrice, 0)));
            grossField.setText(Util.formatPlain(Util.round(surcharge.grossPrice, 0)));
            percentField.setText("");
        } else {
            valueInPercent.setSelected(true);
            netField.setText("");
            grossField.setText("");
            percentField.setText(Util.formatPlain(Util.round(surcharge.percent, 2)));
            // radiobuttons entre original y ya descontado/recargado
            if (surcharge.baseMode == 0) {
                onOriginal.setSelected(true);
            } else {
                alreadyAdjusted.setSelected(true);
            }
        }
        // The hammer checkbox is hidden, but its state is still loaded here and written back by
        // save, so a stored value survives an edit.
        hammerCheckBox.setSelected(surcharge.hammerCommission == 1);
    }

    /**
     * Creates and places every control by absolute pixel position. typeGroup makes the four
     * choices under "Afecta el monto" exclusive, and valueGroup does the same for the $ and %
     * choices.
     */
    private void buildUi() {

        typeGroup = new ButtonGroup();
        valueGroup = new ButtonGroup();
        mainPanel = new JPanel();
        netField = new JTextField();
        percentField = new JTextField();
        percentLabel = new JLabel();
        dollarLabel = new JLabel();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        affectsLabel = new JLabel();
        net = new JRadioButton();
        exempt = new JRadioButton();
        netOrExemptMatching = new JRadioButton();
        netOrExemptOnly = new JRadioButton();
        hammerCheckBox = new JCheckBox();
        activeCheckBox = new JCheckBox();
        netSuffixLabel = new JLabel();
        grossSuffixLabel = new JLabel();
        grossField = new JTextField();
        grossDollarLabel = new JLabel();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        valueInDollar = new JRadioButton();
        valueInPercent = new JRadioButton();
        valueLabel = new JLabel();
        basePanel = new JPanel();
        baseLabel = new JLabel();
        onOriginal = new JRadioButton();
        alreadyAdjusted = new JRadioButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Ficha de Recargos");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        netField.setHorizontalAlignment(JTextField.RIGHT);
        // Pressing Enter in a value field fires an action event. actionPerformed routes it to the
        // matching handler, which derives the other amount where needed and tries to save.
        netField.addActionListener(this);
        mainPanel.add(netField, new AbsoluteConstraints(297, 90, 72, -1));

        percentField.setHorizontalAlignment(JTextField.RIGHT);
        percentField.addActionListener(this);
        mainPanel
                .add(percentField, new AbsoluteConstraints(171, 90, 45, -1));

        percentLabel.setText("%");
        mainPanel.add(percentLabel, new AbsoluteConstraints(216, 90, -1, -1));

        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new AbsoluteConstraints(288, 90, -1, -1));

        descriptionLabel.setText("Descripción");
        mainPanel
                .add(descriptionLabel, new AbsoluteConstraints(27, 27, -1, -1));
        mainPanel
                .add(descriptionField, new AbsoluteConstraints(135, 27, 207, -1));

        affectsLabel.setText("Afecta el monto :");
        mainPanel.add(affectsLabel, new AbsoluteConstraints(27, 144, -1, -1));

        typeGroup.add(net);
        net.setSelected(true);
        net.setText("NETO");
        mainPanel.add(net, new AbsoluteConstraints(126, 144, -1, -1));

        typeGroup.add(exempt);
        exempt.setText("EXENTO");
        mainPanel.add(exempt, new AbsoluteConstraints(126, 171, -1, -1));

        typeGroup.add(netOrExemptMatching);
        netOrExemptMatching
                .setText("NETO y/o EXENTO (coincidente con lo que haya en el documento)");
        // The item listeners on these choices re-run refreshEnabled so that the dependent controls
        // follow the selection.
        netOrExemptMatching.addItemListener(this);
        mainPanel.add(netOrExemptMatching, new AbsoluteConstraints(126, 198,
                -1, -1));

        typeGroup.add(netOrExemptOnly);
        netOrExemptOnly
                .setText("NETO Ó EXENTO (sólo aplicará cuando hay SÓLO NETO o SÓLO EXENTO)");
        netOrExemptOnly.addItemListener(this);
        mainPanel
                .add(netOrExemptOnly, new AbsoluteConstraints(126, 225, -1, -1));

        hammerCheckBox.setText("ES COMISIÓN MARTILLO");
        mainPanel.add(hammerCheckBox, new AbsoluteConstraints(396, 54, -1, -1));

        activeCheckBox.setText("Activo");
        mainPanel.add(activeCheckBox, new AbsoluteConstraints(486, 9, -1, -1));

        netSuffixLabel.setText("(s/iva)");
        mainPanel.add(netSuffixLabel, new AbsoluteConstraints(369, 90, -1, -1));

        grossSuffixLabel.setText("(c/iva)");
        mainPanel
                .add(grossSuffixLabel, new AbsoluteConstraints(369, 117, -1, -1));

        grossField.setHorizontalAlignment(JTextField.RIGHT);
        grossField.addActionListener(this);
        mainPanel.add(grossField, new AbsoluteConstraints(297, 117, 72, -1));

        grossDollarLabel.setText("$");
        mainPanel
                .add(grossDollarLabel, new AbsoluteConstraints(288, 117, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 342, 558, 36));

        valueGroup.add(valueInDollar);
        valueInDollar.setText("En $");
        // setFocusable(false) keeps the $ and % buttons out of keyboard focus traversal.
        valueInDollar.setFocusable(false);
        valueInDollar.addItemListener(this);
        mainPanel.add(valueInDollar, new AbsoluteConstraints(243, 54, -1, -1));

        valueGroup.add(valueInPercent);
        valueInPercent.setText("En %");
        valueInPercent.setFocusable(false);
        valueInPercent.addItemListener(this);
        mainPanel
                .add(valueInPercent, new AbsoluteConstraints(135, 54, -1, -1));

        valueLabel.setText("Valor en % o $");
        mainPanel.add(valueLabel, new AbsoluteConstraints(27, 54, -1, -1));

        basePanel.setLayout(new AbsoluteLayout());

        baseLabel
                .setText("Si antes hay más descuentos o recargos, este recargo aplica sobre el monto:");
        basePanel.add(baseLabel, new AbsoluteConstraints(18, 9, -1, -1));

        onOriginal.setText("original");
        basePanel.add(onOriginal, new AbsoluteConstraints(117, 36, -1, -1));

        alreadyAdjusted.setText("ya descontado/recargado");
        basePanel.add(alreadyAdjusted, new AbsoluteConstraints(207, 36, -1, -1));

        mainPanel.add(basePanel, new AbsoluteConstraints(9, 252, 531, 72));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 558, 387));

        this.pack();
    }

    /**
     * The dialog is the single listener for all buttons and value fields, so each event is
     * dispatched by comparing its source with each component.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == netField) {
            onNetChanged(evt);
        } else if (evt.getSource() == percentField) {
            onPercentChanged(evt);
        } else if (evt.getSource() == grossField) {
            onGrossChanged(evt);
        } else if (evt.getSource() == searchButton) {
            searchSurcharge(evt);
        } else if (evt.getSource() == deleteButton) {
            onDelete(evt);
        } else if (evt.getSource() == addButton) {
            onAdd(evt);
        } else if (evt.getSource() == editButton) {
            onEdit(evt);
        } else if (evt.getSource() == saveButton) {
            onSave(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        }
    }

    /**
     * A radio change fires one event for the button being deselected and another for the one being
     * selected. The $ and % handlers ignore the deselection event.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == netOrExemptMatching) {
            onNetToggled(evt);
        } else if (evt.getSource() == netOrExemptOnly) {
            onExemptToggled(evt);
        } else if (evt.getSource() == valueInDollar) {
            onDollarSelected(evt);
        } else if (evt.getSource() == valueInPercent) {
            onPercentSelected(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * Closing from the window frame hides and disposes the dialog without saving. result keeps
     * whatever the last successful save set.
     */
    @Override
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            close(evt);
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
     * Switching to $ clears the percent and moves focus to whichever amount field refreshEnabled
     * made editable, trying net first.
     */
    private void onDollarSelected(ItemEvent evt) {
        if (!valueInDollar.isSelected()) {
            return;
        }
        this.refreshEnabled();
        percentField.setText("");
        if (netField.isEditable()) {
            netField.requestFocus();
        } else {
            grossField.requestFocus();
        }
    }

    /**
     * Switching to % clears both amounts and moves focus to the percent field.
     */
    private void onPercentSelected(ItemEvent evt) {
        if (!valueInPercent.isSelected()) {
            return;
        }
        this.refreshEnabled();
        netField.setText("");
        grossField.setText("");
        percentField.requestFocus();
    }

    /**
     * Derives net as gross × 100 / (100 + tax rate), rounded half up to decimals places. For
     * example, gross 119 with rate 19 and decimals 0 gives 11900 / 119 = 100. A non-empty net is
     * left alone unless prices are gross, and gross text that fails Validador.esBD is skipped. For
     * EXENTO, gross is copied to net unchanged.
     */
    private void computeNetFromGross() {
        if ((netField.getText().length() != 0)
                && (valueType != DocumentTypes.PRICES_GROSS)) {
            return;
        }
        if (!Validador.esBD(grossField
                .getText(), 0L, false, DocumentTypes.PRICE_DECIMALS)) {
            return;
        }
        if (exempt.isSelected()) {
            netField.setText(grossField.getText());
            return;
        }
        // obtener y calcular impuesto
        BigDecimal tax;
        try {
            tax = AppContext.CatalogService
                    .getTaxRate(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        BigDecimal net;
        net = Util
                .toBigDecimal(grossField.getText()).multiply(new BigDecimal(100))
                .divide(tax.add(new BigDecimal(100)), decimals, BigDecimal.ROUND_HALF_UP);
        netField.setText(Util.formatPlain(Util.round(net, decimals)));
    }

    /**
     * Derives gross as net × (100 + tax rate) / 100, rounded half up and then shown rounded to
     * whole units. For example, net 100 with rate 19 gives 119. An existing gross is kept only
     * when it is non-empty, prices are not net and the field is editable. For EXENTO, net is
     * copied to gross unchanged.
     */
    private void computeGrossFromNet() {
        if ((grossField.getText().length() != 0)
                && (valueType != DocumentTypes.PRICES_NET)
                && grossField.isEditable()) {
            return;
        }
        if (!Validador.esBD(netField
                .getText(), 0L, false, DocumentTypes.PRICE_DECIMALS)) {
            return;
        }
        if (exempt.isSelected()) {
            grossField.setText(netField.getText());
            return;
        }
        // obtener y calcular impuesto
        BigDecimal tax;
        try {
            tax = AppContext.CatalogService
                    .getTaxRate(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        BigDecimal gross;
        gross = Util
                .toBigDecimal(netField.getText()).multiply(
                        (tax.add(new BigDecimal(100))))
                .divide(new BigDecimal(100), decimals,BigDecimal.ROUND_HALF_UP);
        grossField.setText(Util.formatPlain(Util.round(gross, 0)));
    }

    /**
     * Enter in the gross field derives net and then tries a save. The key is ignored while the
     * field is read-only, which rules out modes 1 and 2.
     */
    private void onGrossChanged(ActionEvent evt) {
        if (grossField.isEditable()) {
            this.computeNetFromGross();
            this.save();
        }
    }

    private void onExemptToggled(ItemEvent evt) {
        this.refreshEnabled();
    }

    private void onNetToggled(ItemEvent evt) {
        this.refreshEnabled();
    }

    /**
     * Opens the search dialog as a modal child of this one. With no result nothing changes.
     * Otherwise the chosen record is reloaded by its id and shown in mode 2.
     */
    private void searchSurcharge(ActionEvent evt) {
        SurchargeDialog dlg;
        dlg = new SurchargeDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        this.loadSurcharge(((Product2) dlg.getResult()).id);
        mode = 2;
        this.refreshEnabled();
    }

    private void onNetChanged(ActionEvent evt) {
        if (netField.isEditable()) {
            this.computeGrossFromNet();
            this.save();
        }
    }

    private void onPercentChanged(ActionEvent evt) {
        if (percentField.isEditable()) {
            this.save();
        }
    }

    /**
     * Resets the form to a new record, turns Activo on and enters mode 3, so the next save calls
     * addSurcharge.
     */
    private void onAdd(ActionEvent evt) {
        this.loadSurcharge(-1);
        activeCheckBox.setSelected(true);
        mode = 3;
        this.refreshEnabled();
        descriptionField.requestFocus();
    }

    /**
     * Mode 4 keeps the shown record, and save then calls updateSurcharge with that record's id.
     */
    private void onEdit(ActionEvent evt) {
        mode = 4;
        this.refreshEnabled();
    }

    /**
     * Asks for confirmation, then deletes by the shown record's id. If deletion fails, the record
     * stays shown in mode 2. If it succeeds, the form is cleared and the mode returns to 1.
     */
    private void onDelete(ActionEvent evt) {
        if (!UtilI
                .confirm(this, "Está SEGURO de eliminarlo?")) {
            return;
        }
        try {
            AppContext.CatalogService.deleteSurcharge(AppContext.Session, surcharge.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        this.loadSurcharge(-1);
        mode = 1;
        this.refreshEnabled();
    }

    /**
     * While editing, cancel reloads the stored record from the service and discards the changes.
     * While adding, it clears the form. In read-only mode neither path leaves mode 3, so
     * refreshEnabled then closes the dialog.
     */
    private void onCancel(ActionEvent evt) {
        if (mode == 4) {
            this.loadSurcharge(surcharge.id);
            mode = 2;
        } else {
            this.loadSurcharge(-1);
            mode = 1;
        }
        this.refreshEnabled();
    }

    private void onSave(ActionEvent evt) {
        this.save();
    }

    /**
     * Validates the form, copies it into surcharge, and then adds or updates the record. Each
     * failed check shows a message and returns with the mode unchanged and nothing stored.
     */
    private void save() {
        UtilI.commitEdits(this);
        // verificar datos
        if (descriptionField.getText().length() == 0) {
            UtilI.showError(this, "Debe indicar una descripción");
            return;
        }
        // si valor está en $, se deben computar NETO y BRUTO y verificar
        // que estén correctos
        if (valueInDollar.isSelected()) {
            // validar que no se esté indicando si aplicar a exento o neto
            if (netOrExemptMatching.isSelected()) {
                UtilI
                        .showError(
                                this,
                                "No puede afectar dicho monto si el valor está en $.");
                return;
            }
            // computar montos y verificar
            this.computeNetFromGross();
            this.computeGrossFromNet();
            if (!Validador.esBD(netField
                    .getText(), 0L, false, 2)) {
                UtilI
                        .showWarning(this,
                                "Debe indicar un precio. Máximo 2 decimales.");
                return;
            }
            if (!Validador.esBD(grossField
                    .getText(), 0L, false, 2)) {
                UtilI
                        .showWarning(this,
                                "Debe indicar un precio. Máximo 2 decimales.");
                return;
            }
        } else {
            // validar que no se está indicando si se afecta exento o neto
            if (netOrExemptOnly.isSelected()) {
                UtilI
                        .showError(
                                this,
                                "No puede afectar dicho monto si valor está en %.");
                return;
            }
            if ((percentField.getText().length() == 0)
                    || !Validador
                            .esPorcentaje(percentField.getText(), 2, false, true)) {
                UtilI
                        .showWarning(this,
                                "Ingrese un porcentaje de descuento mayor a cero. Máximo 2 decimales.");
                return;
            }
        }
        // registrar afecta a neto, exento o ambos
        if (netOrExemptMatching.isSelected()) {
            surcharge.appliesTo = 0;
        } else if (netOrExemptOnly.isSelected()) {
            surcharge.appliesTo = 1;
        } else if (net.isSelected()) {
            surcharge.appliesTo = 2;
        } else {
            surcharge.appliesTo = 3;
        }
        // registrar si se aplica sobre el valor original o sobre el que ya ha
        // sido modificado
        if (onOriginal.isSelected()) {
            surcharge.baseMode = 0;
        } else {
            surcharge.baseMode = 1;
        }
        // registrar activo o no
        surcharge.inactive = 0;
        if (!activeCheckBox.isSelected()) {
            surcharge.inactive = 1;
        }
        // capturar todos los datos restantes
        surcharge.description = descriptionField.getText();
        // registrar a nivel de porcentaje o valor en pesos
        surcharge.percent = BigDecimal.ZERO;
        // Together with the percent reset just above, this zeroes all three amounts, so only the
        // chosen kind is stored. loadSurcharge relies on this to tell a $ surcharge from a % one.
        surcharge.netPrice = BigDecimal.ZERO;
        surcharge.grossPrice = BigDecimal.ZERO;
        // si es recargo en % se añaden solo los datos de %
        if (valueInPercent.isSelected()) {
            surcharge.percent = Util.toBigDecimal(percentField.getText());
        } else {
            surcharge.netPrice = Util.toBigDecimal(netField
                    .getText());
            surcharge.grossPrice = Util.toBigDecimal(grossField
                    .getText());
        }
        // registrar si es comisión de martillo
        surcharge.hammerCommission = 0;
        if (hammerCheckBox.isSelected()) {
            surcharge.hammerCommission = 1;
        }
        try {
            // In mode 3 the new id returned by addSurcharge is kept, so a later edit updates this
            // record instead of adding another.
            if (mode == 3) {
                surcharge.id = AppContext.CatalogService
                        .addSurcharge(AppContext.Session, surcharge, documentId, lineId);
            } else {
                AppContext.CatalogService.updateSurcharge(AppContext.Session, surcharge);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After a successful save, the dialog shows the saved record in mode 2. In read-only mode,
        // refreshEnabled then disposes the dialog.
        result = surcharge;
        mode = 2;
        this.refreshEnabled();
    }

    /**
     * Returns null when no save has succeeded. Otherwise it returns the Product2 from the last
     * successful save.
     */
    public Object getResult() {
        return result;
    }

    /**
     * Hides the window first and then disposes it. It is called only from windowClosing.
     */
    private void close(WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }
}

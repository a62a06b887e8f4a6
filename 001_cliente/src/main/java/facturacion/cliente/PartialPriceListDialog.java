/*
 * A Swing dialog for browsing, creating, editing and deleting partial price lists
 * (PriceList.TYPE_PARTIAL) through AppContext.DataAccess. A single PriceList held in priceList is
 * the record on screen: loadPriceList and searchPriceList replace it, fillFields copies it into
 * the controls, and savePriceList copies the controls back before inserting or updating it. The
 * mode field records whether the form is empty, showing a list, adding or modifying, and each
 * change of mode is followed by a call to updateEnabledState, which decides which buttons and
 * inputs are usable. A list either has its own margins (baseListId 0, shown on the "margen" card)
 * or derives from a base list by percentage differences stored as multiplying factors (the
 * "factor" card).
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.PriceList;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own ActionListener: initComponents registers this object on the buttons and on three
 * text fields, and actionPerformed routes each event by its source.
 */
public class PartialPriceListDialog extends JDialog implements ActionListener {

    /** Dialog states. */
    private interface Mode {
        /**
         * VIEW means nothing is loaded, SELECT means a stored list is shown, and ADD and MODIFY
         * mean a new or loaded list is being edited; only equality of these values is ever tested.
         */
        int VIEW = 1;
        int SELECT = 2;
        int ADD = 3;
        int MODIFY = 4;
    }

    /**
     * Read by updateEnabledState and cancelEdit, and by savePriceList, where ADD inserts and any
     * other mode updates.
     */
    private int mode = Mode.VIEW;

    /**
     * The record behind the form: baseListId 0 marks a list with its own margins, a positive value
     * is the id of the list it derives from. Load, search and clear replace it; chooseBaseList and
     * savePriceList change it in place.
     */
    private PriceList priceList = new PriceList();

    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    /**
     * Groups marginRadio and priceRadio, so selecting one deselects the other.
     */
    private ButtonGroup baseTypeGroup;
    /**
     * Groups hiddenRadio and alwaysShownRadio.
     */
    private ButtonGroup visibilityGroup;
    private ButtonGroup extraButtonGroup;
    private JButton saveButton;
    private JButton browseButton;
    private JButton modifyButton;
    private JCheckBox weightedPricesCheck;
    private JCheckBox grossPricesCheck;
    private JCheckBox netPricesCheck;
    private JLabel nameLabel;
    private JLabel productMarkLabel;
    private JLabel priorityLabel;
    private JLabel productPercentLabel;
    private JLabel deltaNoteLabel;
    private JLabel productDiffLabel;
    private JLabel productBaseNoteLabel;
    private JLabel serviceDiffLabel;
    private JLabel serviceBaseNoteLabel;
    private JLabel serviceMarkLabel;
    private JLabel visibilityLabel;
    private JLabel percentNoteLabel;
    private JLabel exampleLabel;
    private JLabel positiveNoteLabel;
    private JLabel maxDiscountLabel;
    private JLabel initialPercentLabel;
    private JLabel serviceMarginLabel;
    private JLabel servicePercentLabel;
    private JLabel roundingNoteLabel;
    private JPanel buttonPanel;
    private JPanel dataPanel;
    private JPanel mainPanel;
    private JPanel roundingOptionsPanel;
    private JPanel roundingPanel;
    private JTabbedPane tabbedPane;
    private JLabel productMarginLabel;
    private JLabel baseListLabel;
    private JPanel differencePanel;
    /**
     * CardLayout holder of marginPanel ("margen") and differencePanel ("factor"); those names must
     * match the strings passed to UtilI.showCard.
     */
    private JPanel cardPanel;
    private JPanel marginPanel;
    private JRadioButton marginRadio;
    private JRadioButton priceRadio;
    private JRadioButton hiddenRadio;
    private JRadioButton alwaysShownRadio;
    private JTextField productDiffField;
    private JTextField serviceDiffField;
    private JTextField baseListField;
    private JTextField productMarginField;
    private JTextField serviceMarginField;
    private JTextField nameField;
    private JTextField maxDiscountField;

    /** Creates new form PartialPriceListDialog */
    public PartialPriceListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // -1 is the sentinel that makes loadPriceList clear the form instead of reading from the
        // store.
        loadPriceList(-1);
        mode = Mode.VIEW;

        updateEnabledState();

        // Called last, after the components exist and are set to their VIEW state.
        UtilI.showWindow(this);
    }

    /**
     * Derives every control's state from mode. With nothing loaded (VIEW) only search and add
     * work; SELECT adds modify and delete; ADD and MODIFY turn those four off and enable save,
     * cancel and the data inputs.
     */
    private void updateEnabledState() {
        searchButton.setEnabled(mode == Mode.VIEW || mode == Mode.SELECT);
        addButton.setEnabled(mode == Mode.VIEW || mode == Mode.SELECT);
        modifyButton.setEnabled(mode == Mode.SELECT);
        deleteButton.setEnabled(mode == Mode.SELECT);
        saveButton.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
        cancelButton.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
        // The base list can be picked only while adding, so in MODIFY a derived list keeps its
        // base.
        browseButton.setEnabled(mode == Mode.ADD);
        // Differences become editable only once a base list is set, so on a new derived list they
        // stay locked until chooseBaseList stores a positive baseListId and calls this method
        // again.
        productDiffField.setEditable((priceList.baseListId > 0) && (mode == Mode.ADD || mode == Mode.MODIFY));
        serviceDiffField.setEditable((priceList.baseListId > 0) && (mode == Mode.ADD || mode == Mode.MODIFY));
        nameField.setEditable(mode == Mode.ADD || mode == Mode.MODIFY);
        productMarginField.setEditable(mode == Mode.ADD || mode == Mode.MODIFY);
        serviceMarginField.setEditable(mode == Mode.ADD || mode == Mode.MODIFY);
        maxDiscountField.setEditable(mode == Mode.ADD || mode == Mode.MODIFY);
        marginRadio.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
        priceRadio.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
        alwaysShownRadio.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
        hiddenRadio.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
        netPricesCheck.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
        grossPricesCheck.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
        weightedPricesCheck.setEnabled(mode == Mode.ADD || mode == Mode.MODIFY);
    }

    /**
     * Shows the stored list with the given id in SELECT mode, or clears the form to VIEW when
     * given -1.
     */
    private void loadPriceList(int priceListId) {
        if (priceListId == -1) {
            // A fresh PriceList drops the earlier id and baseListId, so a later add or base choice
            // starts from nothing.
            priceList = new PriceList();
            UtilI.clearFields(this, true);
            mode = Mode.VIEW;
            updateEnabledState();
            return;
        }

        try {
            priceList = AppContext.DataAccess.getPriceList(AppContext.Session, priceListId, false);
        } catch (Exception ex) {
            // On a read failure the error is shown and the previous priceList, controls and mode
            // are left as they were.
            UtilI.showError(this, ex);
            return;
        }

        fillFields();

        mode = Mode.SELECT;
        updateEnabledState();
    }

    /**
     * Copies priceList into the controls: chooses the card from baseListId, fills the base-list
     * name and differences only for derived lists, and always fills the margins, maximum discount,
     * radios and check boxes.
     */
    private void fillFields() {
        if (priceList.baseListId == 0) {
            UtilI.showCard(cardPanel, "margen");
            // Blanking this field matters: savePriceList treats non-empty text here together with
            // baseListId 0 as a derived list that still lacks its base.
            baseListField.setText("");
        }
        else {
            UtilI.showCard(cardPanel, "factor");
        }
        nameField.setText(priceList.name);

        if (priceList.baseListId > 0) {
            String name;
            try {
                // Only the name of the base list is fetched, for display.
                name = AppContext.DataAccess.getPriceListName(AppContext.Session, priceList.baseListId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                // If the base name cannot be read, the base list field is left blank and the
                // other fields are still filled.
                name = "";
            }
            baseListField.setText(name);

            // factors are stored as multipliers, shown as percentage differences
            UtilI.setDecimal(productDiffField, Util.quitarCeros(priceList.productFactor.subtract(BigDecimal.ONE).multiply(new BigDecimal(100))));
            UtilI.setDecimal(serviceDiffField, Util.quitarCeros(priceList.serviceFactor.subtract(BigDecimal.ONE).multiply(new BigDecimal(100))));
        }

        UtilI.setDecimal(productMarginField, Util.quitarCeros(priceList.productMargin));
        UtilI.setDecimal(serviceMarginField, Util.quitarCeros(priceList.serviceMargin));
        UtilI.setDecimal(maxDiscountField, Util.quitarCeros(priceList.maxDiscount));

        // Any priority other than PRIORITY_MARGIN selects priceRadio, including the
        // PRIORITY_FACTOR that savePriceList stores for derived lists.
        if (priceList.priority == PriceList.PRIORITY_MARGIN) {
            marginRadio.setSelected(true);
        }
        else {
            priceRadio.setSelected(true);
        }

        // Stored flags are ints; only exactly 1 selects alwaysShownRadio, and any other value
        // selects hiddenRadio.
        if (priceList.showInItems == 1) {
            alwaysShownRadio.setSelected(true);
        }
        else {
            hiddenRadio.setSelected(true);
        }

        // Each check box is ticked only when its flag equals 1, the value savePriceList writes for
        // a ticked box.
        netPricesCheck.setSelected(priceList.roundNetPrices == 1);
        grossPricesCheck.setSelected(priceList.roundGrossPrices == 1);
        weightedPricesCheck.setSelected(priceList.weightedPrices == 1);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the two-tab form with absolute positioning, wires the listeners and sets initial
        // selections; the constructor runs it before any other method touches a control.
        visibilityGroup = new javax.swing.ButtonGroup();
        baseTypeGroup = new javax.swing.ButtonGroup();
        extraButtonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        dataPanel = new javax.swing.JPanel();
        visibilityLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        alwaysShownRadio = new javax.swing.JRadioButton();
        hiddenRadio = new javax.swing.JRadioButton();
        priorityLabel = new javax.swing.JLabel();
        marginRadio = new javax.swing.JRadioButton();
        priceRadio = new javax.swing.JRadioButton();
        weightedPricesCheck = new javax.swing.JCheckBox();
        cardPanel = new javax.swing.JPanel();
        marginPanel = new javax.swing.JPanel();
        productMarginLabel = new javax.swing.JLabel();
        productMarginField = new javax.swing.JTextField();
        productPercentLabel = new javax.swing.JLabel();
        servicePercentLabel = new javax.swing.JLabel();
        serviceMarginField = new javax.swing.JTextField();
        serviceMarginLabel = new javax.swing.JLabel();
        maxDiscountLabel = new javax.swing.JLabel();
        maxDiscountField = new javax.swing.JTextField();
        initialPercentLabel = new javax.swing.JLabel();
        differencePanel = new javax.swing.JPanel();
        productDiffLabel = new javax.swing.JLabel();
        serviceDiffLabel = new javax.swing.JLabel();
        serviceDiffField = new javax.swing.JTextField();
        serviceBaseNoteLabel = new javax.swing.JLabel();
        serviceMarkLabel = new javax.swing.JLabel();
        productBaseNoteLabel = new javax.swing.JLabel();
        productMarkLabel = new javax.swing.JLabel();
        productDiffField = new javax.swing.JTextField();
        percentNoteLabel = new javax.swing.JLabel();
        exampleLabel = new javax.swing.JLabel();
        baseListLabel = new javax.swing.JLabel();
        baseListField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        deltaNoteLabel = new javax.swing.JLabel();
        positiveNoteLabel = new javax.swing.JLabel();
        roundingPanel = new javax.swing.JPanel();
        roundingOptionsPanel = new javax.swing.JPanel();
        netPricesCheck = new javax.swing.JCheckBox();
        grossPricesCheck = new javax.swing.JCheckBox();
        roundingNoteLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Definición de Listas de Precios PARCIALES");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        visibilityLabel.setText("Visibilidad de los precios de la lista en fichas de productos y servicios :");
        dataPanel.add(visibilityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 297, -1, -1));

        nameLabel.setText("Nombre");
        dataPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        // Enter in the name field reaches actionPerformed, which may open the base-list chooser.
        nameField.addActionListener(this);
        dataPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 189, -1));

        visibilityGroup.add(alwaysShownRadio);
        alwaysShownRadio.setSelected(true);
        alwaysShownRadio.setText("Siempre se muestra en fichas de ítems incluidos");
        dataPanel.add(alwaysShownRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 324, -1, -1));

        visibilityGroup.add(hiddenRadio);
        hiddenRadio.setText("No se muestra");
        dataPanel.add(hiddenRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 324, -1, -1));

        priorityLabel.setText("Al agregar producto nuevo, quedará teniendo prioridad su:   (QM)");
        dataPanel.add(priorityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

        baseTypeGroup.add(marginRadio);
        marginRadio.setSelected(true);
        marginRadio.setText("Margen");
        dataPanel.add(marginRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 261, -1, -1));

        baseTypeGroup.add(priceRadio);
        priceRadio.setText("Precio");
        dataPanel.add(priceRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 261, -1, -1));

        weightedPricesCheck.setText("Permite ponderamiento de precios según cantidad");
        dataPanel.add(weightedPricesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 360, -1, -1));

        // CardLayout shows the first card added, so marginPanel is visible until showCard switches
        // to the other one.
        cardPanel.setLayout(new java.awt.CardLayout());

        marginPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        productMarginLabel.setText("Margen(P)");
        marginPanel.add(productMarginLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 0, -1, -1));

        marginPanel.add(productMarginField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 0, 45, -1));

        productPercentLabel.setText("% (por defecto, para PRODUCTOS, c/r al costo)");
        marginPanel.add(productPercentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 0, -1, -1));

        servicePercentLabel.setText("% (por defecto, para SERVICIOS, c/r a precio venta en ficha)");
        marginPanel.add(servicePercentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 27, -1, -1));

        marginPanel.add(serviceMarginField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 45, -1));

        serviceMarginLabel.setText("Margen(S)");
        marginPanel.add(serviceMarginLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        maxDiscountLabel.setText("Máx.Descto.");
        marginPanel.add(maxDiscountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        marginPanel.add(maxDiscountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 45, -1));

        initialPercentLabel.setText("% (inicial)");
        marginPanel.add(initialPercentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 54, -1, -1));

        cardPanel.add(marginPanel, "margen");

        differencePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        productDiffLabel.setText("Diferencia(P)");
        differencePanel.add(productDiffLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        serviceDiffLabel.setText("Diferencia(S)");
        differencePanel.add(serviceDiffLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        // Enter in this field, as in productDiffField, is routed to savePriceList.
        serviceDiffField.addActionListener(this);
        differencePanel.add(serviceDiffField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 45, -1));

        serviceBaseNoteLabel.setText("(por defecto, para SERVICIOS, c/r a precio en Lista Base)");
        differencePanel.add(serviceBaseNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 54, -1, -1));

        serviceMarkLabel.setForeground(new java.awt.Color(255, 0, 0));
        serviceMarkLabel.setText("(*)");
        differencePanel.add(serviceMarkLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 54, -1, -1));

        productBaseNoteLabel.setText("(por defecto, para PRODUCTOS, c/r a precio en Lista Base)");
        differencePanel.add(productBaseNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 27, -1, -1));

        productMarkLabel.setForeground(new java.awt.Color(255, 0, 0));
        productMarkLabel.setText("(*)");
        differencePanel.add(productMarkLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 27, -1, -1));

        productDiffField.addActionListener(this);
        differencePanel.add(productDiffField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 45, -1));

        percentNoteLabel.setText("Valores porcentuales indicando la diferencia de precios c/respecto a la lista base.");
        differencePanel.add(percentNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        exampleLabel.setText("Por ejemplo, un \"-10\" significa que los precios serán un 10% más baratos.");
        differencePanel.add(exampleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        baseListLabel.setText("Lista Base ?");
        differencePanel.add(baseListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 0, -1, -1));

        // Read-only: the base list is set only by chooseBaseList, which also stores its id.
        baseListField.setEditable(false);
        differencePanel.add(baseListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 0, 189, -1));

        browseButton.setText("...");
        browseButton.addActionListener(this);
        differencePanel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 0, -1, -1));

        deltaNoteLabel.setText("En otras pantallas, para abreviar, también se le llama 'Delta'.");
        differencePanel.add(deltaNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

        positiveNoteLabel.setText("Un valor positivo significa un recargo.");
        differencePanel.add(positiveNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        // The card names given here are the ones fillFields and addPriceList pass to
        // UtilI.showCard.
        cardPanel.add(differencePanel, "factor");

        dataPanel.add(cardPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 54, 495, 153));

        tabbedPane.addTab("Datos", dataPanel);

        roundingPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The rounding boxes sit in a panel with JPanel's default FlowLayout, so they line up side
        // by side without coordinates.
        netPricesCheck.setText("Precios Netos");
        roundingOptionsPanel.add(netPricesCheck);

        grossPricesCheck.setText("Precios Brutos");
        roundingOptionsPanel.add(grossPricesCheck);

        roundingPanel.add(roundingOptionsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 162, 369, 36));

        roundingNoteLabel.setText("Los precios dados mediante un MARGEN, se redondearán para:");
        roundingPanel.add(roundingNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));

        tabbedPane.addTab("Redondeo", roundingPanel);

        mainPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 423));

        // The button row is centred with 4-pixel horizontal gaps inside the absolutely placed main
        // panel.
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 4, 5));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 432, 513, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 468));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        // Compares the event source by identity with each registered component; exactly one branch
        // runs per event.
        if (e.getSource() == searchButton) {
            searchPriceList(e);
        }

        else if (e.getSource() == deleteButton) {
            deletePriceList(e);
        }

        else if (e.getSource() == addButton) {
            addPriceList(e);
        }

        else if (e.getSource() == modifyButton) {
            modifyPriceList(e);
        }

        else if (e.getSource() == saveButton) {
            saveFromButton(e);
        }

        else if (e.getSource() == cancelButton) {
            cancelEdit(e);
        }

        else if (e.getSource() == productDiffField) {
            saveFromDiffField(e);
        }

        else if (e.getSource() == browseButton) {
            chooseBaseList(e);
        }

        else if (e.getSource() == nameField) {
            chooseBaseListIfVisible(e);
        }

        else if (e.getSource() == serviceDiffField) {
            saveFromServiceField(e);
        }
    }

    /**
     * Opens the chooser limited to partial lists; a null result means it was closed without a
     * choice and nothing changes. The returned object becomes priceList directly, with no
     * getPriceList call here.
     */
    private void searchPriceList(ActionEvent e) {
        // buscar.
        PriceListDialog priceListDialog = new PriceListDialog(this, true, PriceList.TYPE_PARTIAL, false);

        if (priceListDialog.getResult() == null) {
            return;
        }

        priceList = (PriceList) priceListDialog.getResult();

        fillFields();

        mode = Mode.SELECT;
        updateEnabledState();
    }

    /**
     * Only switches mode: the controls already hold the selected list, and cancelEdit can restore
     * them from the store.
     */
    private void modifyPriceList(ActionEvent e) {
        mode = Mode.MODIFY;
        updateEnabledState();
    }

    /**
     * In ADD there is no stored record, so the form is cleared; otherwise the list is read again
     * by id, discarding unsaved edits, including values savePriceList wrote into priceList before
     * a failed check.
     */
    private void cancelEdit(ActionEvent e) {
        if (mode == Mode.ADD) {
            loadPriceList(-1);
        }
        else {
            loadPriceList(priceList.id);
        }
    }

    /**
     * Deletes only after confirmation. On failure the list stays selected; on success the form is
     * cleared.
     */
    private void deletePriceList(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminarla?")) return;

        try {
            AppContext.DataAccess.deletePriceList(AppContext.Session, priceList.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadPriceList(-1);
    }

    private void saveFromButton(ActionEvent e) {
        savePriceList();
    }

    /**
     * Asks whether the new list is a base or a derived one, then opens a blank form in ADD mode
     * with defaults, on the card that matches the answer.
     */
    private void addPriceList(ActionEvent e) {
        String options[] = new String[]{"Lista BASE","Lista DERIVADA (sus precios pueden ser iguales a los de otra lista, más un descuento o recargo)"};
        reutil.VObtCualquierCosa choiceDialog = new reutil.VObtCualquierCosa(this, true, "Lista Base o Derivada?", options);

        // Null means the question was cancelled, and the current record stays untouched.
        if (choiceDialog.get() == null) return;

        // Clearing sets mode to VIEW, which is why ADD is assigned only afterwards.
        loadPriceList(-1);

        mode = Mode.ADD;

        // Defaults are set after clearing so that clearing does not wipe them: zero discount and
        // service margin, margin priority, both rounding boxes on, weighting off.
        maxDiscountField.setText("0");
        serviceMarginField.setText("0");
        marginRadio.setSelected(true);
        netPricesCheck.setSelected(true);
        grossPricesCheck.setSelected(true);
        weightedPricesCheck.setSelected(false);

        updateEnabledState();

        // Index 0 is the first option, a base list.
        if (choiceDialog.getISel() == 0) {
            UtilI.showCard(cardPanel, "margen");
        }
        else {
            UtilI.showCard(cardPanel, "factor");
            // The "?" placeholder makes the field non-empty, so savePriceList refuses to save
            // until chooseBaseList replaces it and sets baseListId.
            baseListField.setText("?");
        }

        nameField.requestFocus();
    }

    private void saveFromDiffField(ActionEvent e) {
        savePriceList();
    }

    /**
     * Shared by the browse button and Enter in the name field. Accepts only lists whose own
     * baseListId is 0, so a derived list cannot be based on another derived list.
     */
    private void chooseBaseList(ActionEvent e) {
        PriceListDialog priceListDialog = new PriceListDialog(this, true, PriceList.TYPE_PARTIAL, false);

        if (priceListDialog.getResult() == null) return;

        PriceList selectedPriceList = (PriceList) priceListDialog.getResult();

        if (selectedPriceList.baseListId > 0) {
            UtilI.showMessage(this, "No puede seleccionar una lista global como lista base de esta lista parcial");
            return;
        }

        // Only the id is kept; the factors come from the difference fields at save time.
        priceList.baseListId = selectedPriceList.id;

        baseListField.setText(selectedPriceList.name);

        // With baseListId now positive, this call makes the difference fields editable.
        updateEnabledState();

        productDiffField.requestFocus();
    }

    private void chooseBaseListIfVisible(ActionEvent e) {
        // CardLayout hides the cards that are not showing, so Enter in the name field opens the
        // base-list chooser only on the derived ("factor") card, and only while browsing is enabled.
        if (differencePanel.isVisible() && browseButton.isEnabled()) {
            chooseBaseList(null);
        }
    }

    private void saveFromServiceField(ActionEvent e) {
        savePriceList();
    }

    /**
     * Shared save path for the button and the two difference fields: validates the form, copies it
     * into priceList, then inserts or updates according to mode. A failed check shows a message
     * and returns before anything is stored.
     */
    private void savePriceList() {
        // Enter in a difference field while in VIEW or SELECT would otherwise save; the save
        // button's enabled state is the gate.
        if (!saveButton.isEnabled()) return;

        // Called before any field text is read.
        UtilI.commitEdits(this);

        if (nameField.getText().length() == 0) {
            UtilI.showError(this, "Debe indicar el NOMBRE");
            return;
        }

        // A derived list is recognised by text left in the base-list field ("?" after add) while
        // no base id has been chosen yet.
        if (baseListField.getText().length() > 0 && priceList.baseListId == 0) {
            UtilI.showMessage(this, "Ya que indicó que esta es una lista derivada, debe indicar cual es su lista base");
            return;
        }

        // Derived list: the margin fields and the priority radios are ignored in this branch.
        if (priceList.baseListId > 0) {
            // -100 is passed here, the difference at which the factor computed below would reach
            // 0.
            if (!Validador.esBD( productDiffField.getText(), new BigDecimal(-100), false, 2)) {
                UtilI.showMessage(this, "Debe indicar una Diferencia correcta para productos. Máximo 2 decimales.");
                return;
            }
            if (!Validador.esBD( serviceDiffField.getText(), new BigDecimal(-100), false, 2)) {
                UtilI.showMessage(this, "Debe indicar una Diferencia correcta para servicios. Máximo 2 decimales.");
                return;
            }

            // Worked example: a difference of -10 gives -10 / 100 = -0.1000 at scale 4 (rounding
            // mode 4 is BigDecimal.ROUND_HALF_UP), and adding 1 gives 0.9000; a difference of 15
            // gives 1.1500.
            priceList.productFactor = UtilI.getDecimal(productDiffField).divide(new BigDecimal(100),4,4).add(BigDecimal.ONE);
            priceList.serviceFactor = UtilI.getDecimal(serviceDiffField).divide(new BigDecimal(100),4,4).add(BigDecimal.ONE);

            priceList.productFactor = Util.quitarCeros(priceList.productFactor);
            priceList.serviceFactor = Util.quitarCeros(priceList.serviceFactor);

            // Derived lists always store PRIORITY_FACTOR, whichever priority radio is selected.
            priceList.priority = PriceList.PRIORITY_FACTOR;
        }
        else {
            if (!Validador.esBD(productMarginField.getText(), 0, true, 2)) {
                UtilI.showMessage(this, "Debe indicar un margen correcto");
                return;
            }
            if (!Validador.esBD(serviceMarginField.getText(), -100, true, 2)) {
                UtilI.showMessage(this, "Debe indicar un margen para servicios correcto. Máximo 2 decimales.");
                return;
            }
            // The margins are written only after both margin checks pass.
            priceList.productMargin = UtilI.getDecimal(productMarginField);
            priceList.serviceMargin = UtilI.getDecimal(serviceMarginField);

            // Margin priority unless priceRadio is selected.
            priceList.priority = PriceList.PRIORITY_MARGIN;
            if (priceRadio.isSelected()) {
                priceList.priority = PriceList.PRIORITY_PRICE;
            }
        }

        // Checked after the branch above, so a failure here leaves the new factors or margins
        // already written into priceList; cancelling in MODIFY reloads them from the store.
        if (!Validador.esBD(maxDiscountField.getText(), 0, true, 2)) {
            UtilI.showMessage(this, "Debe indicar un margen correcto. Máximo 2 decimales.");
            return;
        }

        priceList.name = nameField.getText();
        priceList.maxDiscount = UtilI.getDecimal(maxDiscountField);
        // Always saved as a partial list, whatever type the loaded object carried.
        priceList.type = PriceList.TYPE_PARTIAL;

        // Flags are written as 0 or 1, the values fillFields reads back.
        priceList.showInItems = 0;
        if (alwaysShownRadio.isSelected()) {
            priceList.showInItems = 1;
        }

        priceList.roundNetPrices = 0;
        if (netPricesCheck.isSelected()) {
            priceList.roundNetPrices = 1;
        }

        priceList.roundGrossPrices = 0;
        if (grossPricesCheck.isSelected()) {
            priceList.roundGrossPrices = 1;
        }

        priceList.weightedPrices = weightedPricesCheck.isSelected() ? 1 : 0;

        if (mode == Mode.ADD) {
            try {
                // The returned id is kept so that later modify, cancel and delete act on the new
                // record.
                priceList.id = AppContext.DataAccess.insertPriceList(AppContext.Session, priceList);
            } catch (Exception ex) {
                // On a failed write the mode stays ADD or MODIFY and the form keeps its values for
                // another try.
                UtilI.showError(this, ex);
                return;
            }
        }
        else {
            try {
                AppContext.DataAccess.updatePriceList(AppContext.Session, priceList);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }

        // After a successful write the saved list stays shown in SELECT mode.
        mode = Mode.SELECT;
        updateEnabledState();
    }

}

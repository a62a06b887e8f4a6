/*
 * Builds a Swing dialog that lists dispatch-guide lines next to the facturas or boletas they are
 * related to, lets the user filter and sort that list, and edits those relations. Filter values
 * picked in sub-dialogs are kept in fields and count only while their checkbox is ticked.
 * reloadData gathers the filters, asks the report service for an Informe, stores it in reportData
 * and refills the detail and totals tables. Each editing action reads keys from the selected rows
 * of reportData, calls one data-access method and then reloads. updateButtonStates runs after
 * every reload and enables actions from the selection, the row's flags and a permission check.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Category;
import facturacion.ent.Subcategory;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.ItemRef;
import facturacion.ent.DocumentLine;
import facturacion.ent.DetailKey;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener. Each interface method passes the event to
 * a private handler, chosen by comparing the event source with a component field. A new control
 * therefore needs both a listener registration in initComponents and a branch in the matching
 * dispatcher, or its events are silently ignored.
 */
public class DispatchVersusBillingDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Filter values last chosen in their selection dialogs. They stay set when the matching
     * checkbox is unticked, so ticking it again reuses them. reloadData reads them only while that
     * checkbox is ticked, and each checkbox handler refuses to stay ticked while its value is
     * null, which keeps those reads from meeting null.
     */
    private Client client;
    private Periodo period;
    /**
     * After a category pick exactly one of customer and customerAlt is non-null: a category node
     * sets customer and clears customerAlt, and any other node does the reverse. reloadData sends
     * the unset one as -1.
     */
    private Category customer;
    private Subcategory customerAlt;
    private Product2 item;
    private Seller seller;
    /**
     * reloadData sets this to the item id filter of the last successful query, or -1 when there
     * was no item filter. It fixes the column positions. With -1 the report has two extra columns,
     * so the editable flag, the status text and the quantity sit at 16, 15 and 14 instead of 14,
     * 13 and 12.
     */
    private int viewMode = -1; // no particular viewMode (all items shown)
    /**
     * Result of the last successful query, null until the first one; that null keeps exportButton
     * disabled. Handlers pass detailTable's selected row indexes straight to this object, so table
     * rows and report rows must stay in the same order.
     */
    private Informe reportData;
    private JButton addRelationButton;
    private JButton categoryButton;
    private JButton clientButton;
    private JButton queryButton;
    private JButton removeRelationButton;
    private JButton periodButton;
    private JButton exportButton;
    private javax.swing.ButtonGroup formatGroup; // formato corto/largo
    private javax.swing.ButtonGroup descriptionGroup;
    private javax.swing.ButtonGroup taxGroup;
    private JButton popupButton;
    private JButton editQuantityButton;
    private JButton itemButton;
    private JButton sellerButton;
    private JComboBox sortCombo; // criterio de ordenamiento
    private JCheckBox categoryCheck;
    private JCheckBox clientCheck;
    private JCheckBox codeCheck;
    private JCheckBox saleNoteCheck;
    private JCheckBox invoiceCheck;
    private JCheckBox guideNumberCheck;
    private JCheckBox periodCheck;
    private JCheckBox itemCheck;
    private JCheckBox onlyPendingCheck;
    private JCheckBox sellerCheck;
    private JLabel sortLabel;
    private JLabel selectedLabel;
    private JLabel formatLabel;
    private JPanel mainPanel;
    private JPanel detailPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel queryPanel;
    private JPanel detailButtonsPanel;
    private JPanel formatPanel;
    private JPanel taxPanel;
    private JScrollPane totalScrollPane;
    private JLabel priceViewLabel;
    private JMenuItem undoForcedItem;
    private JMenuItem boletaItem;
    private JMenuItem facturaItem;
    private JMenuItem forceSoldPartialItem;
    private JMenuItem forceSoldAllItem;
    private JPopupMenu detailPopupMenu;
    private JPopupMenu forcedPopupMenu;
    private JRadioButton descDocRadio;
    private JRadioButton descOfficialRadio;
    private JRadioButton shortFormatRadio;
    private JRadioButton longFormatRadio;
    private JRadioButton withTaxRadio;
    private JRadioButton noTaxRadio;
    private JRadioButton asIsRadio;
    private JScrollPane detailScroll;
    private JTable detailTable; // listado principal
    private JTable totalsTable; // listado de totales
    private JTextField categoryField;
    private JTextField clientField;
    private JTextField codeField;
    private JTextField saleNoteField;
    private JTextField invoiceField;
    private JTextField guideField;
    private JTextField periodField;
    private JTextField itemField;
    private JTextField sellerField;

    /** Creates new form DispatchVersusBillingDialog */
    public DispatchVersusBillingDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        detailTable.getSelectionModel().addListSelectionListener(new ItemSelectionRefresher(this));
        detailTable.getSelectionModel().addListSelectionListener(new ListSelectionRefresher3(this));
        // Nothing is loaded and no row is selected yet. This call only disables export and the row
        // actions, and reads reportData no further than its null check.
        updateButtonStates();

        // Ticking fires codeCheckItemStateChanged, which recomputes button states and asks for
        // focus on the code field, so the first query filters by code unless the user unticks it.
        codeCheck.setSelected(true);
        UtilI.showWindow(this, true);
    }

    /**
     * Recomputes which actions are enabled. Every row action needs a selected row. Editing the
     * quantity and removing a relation also need the row's editable flag and a status text that
     * does not start with "Vendi"; undoing a forced sale needs that status. Example: viewMode -1,
     * a selected row with column 16 true and a column 15 text not starting with "Vendi" gives edit
     * and remove enabled, and undo disabled.
     */
    final void updateButtonStates() {
        exportButton.setEnabled(reportData != null);
        int row = detailTable.getSelectedRow();
        boolean editable = false;
        boolean yaVendido = false;
        // getSelectedRow returns -1 with no selection, and in that case no cell of reportData is
        // read.
        if (row != -1) {
            if (viewMode == -1) {
                editable = reportData.getBoolean(row, 16);
                // Concatenating with "" turns a null cell into the text "null", so a missing
                // status counts as not sold instead of throwing.
                yaVendido = ("" + reportData.get(row, 15)).startsWith("Vendi");
            } else {
                editable = reportData.getBoolean(row, 14);
                yaVendido = ("" + reportData.get(row, 13)).startsWith("Vendi");
            }
        }

        editQuantityButton.setEnabled(row != -1 && editable && !yaVendido);
        removeRelationButton.setEnabled(row != -1 && editable && !yaVendido);
        // Creating a relation and forcing a sale only need some selected row, whatever its flags,
        // so they stay available on rows that are already sold.
        facturaItem.setEnabled(row != -1);
        boletaItem.setEnabled(row != -1);
        addRelationButton.setEnabled(row != -1);
        forceSoldAllItem.setEnabled(row != -1);
        forceSoldPartialItem.setEnabled(row != -1);
        undoForcedItem.setEnabled(row != -1 && yaVendido);

        //  Algunos botones sólo si el usuario está autorizado
        if (!Permiso.ok(626)) {
            editQuantityButton.setEnabled(false);
            removeRelationButton.setEnabled(false);
            facturaItem.setEnabled(false);
            boletaItem.setEnabled(false);
            forceSoldAllItem.setEnabled(false);
            forceSoldPartialItem.setEnabled(false);
            undoForcedItem.setEnabled(false);
        }
    }

    /**
     * Creates and lays out every control and registers this dialog as the listener of each
     * interactive one. The filter panel uses absolute coordinates, so moving or adding a filter
     * means editing those numbers by hand. The defaults set here (only-pending, invoice, guide and
     * sale-note numbers ticked, short format, prices as-is, description in document) are what the
     * first query uses.
     */
    private void initComponents() {
        taxGroup = new javax.swing.ButtonGroup();
        descriptionGroup = new javax.swing.ButtonGroup();
        detailPopupMenu = new javax.swing.JPopupMenu();
        facturaItem = new javax.swing.JMenuItem();
        boletaItem = new javax.swing.JMenuItem();
        formatGroup = new javax.swing.ButtonGroup();
        forcedPopupMenu = new javax.swing.JPopupMenu();
        forceSoldAllItem = new javax.swing.JMenuItem();
        forceSoldPartialItem = new javax.swing.JMenuItem();
        undoForcedItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        detailPanel = new javax.swing.JPanel();
        detailScroll = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        detailButtonsPanel = new javax.swing.JPanel();
        selectedLabel = new javax.swing.JLabel();
        addRelationButton = new javax.swing.JButton();
        editQuantityButton = new javax.swing.JButton();
        removeRelationButton = new javax.swing.JButton();
        popupButton = new javax.swing.JButton();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        clientButton = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        periodCheck = new javax.swing.JCheckBox();
        clientCheck = new javax.swing.JCheckBox();
        itemButton = new javax.swing.JButton();
        itemField = new javax.swing.JTextField();
        itemCheck = new javax.swing.JCheckBox();
        sortLabel = new javax.swing.JLabel();
        priceViewLabel = new javax.swing.JLabel();
        categoryCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        queryPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        sellerCheck = new javax.swing.JCheckBox();
        sellerField = new javax.swing.JTextField();
        sellerButton = new javax.swing.JButton();
        codeCheck = new javax.swing.JCheckBox();
        codeField = new javax.swing.JTextField();
        descDocRadio = new javax.swing.JRadioButton();
        descOfficialRadio = new javax.swing.JRadioButton();
        sortCombo = new javax.swing.JComboBox();
        onlyPendingCheck = new javax.swing.JCheckBox();
        formatPanel = new javax.swing.JPanel();
        formatLabel = new javax.swing.JLabel();
        shortFormatRadio = new javax.swing.JRadioButton();
        longFormatRadio = new javax.swing.JRadioButton();
        invoiceCheck = new javax.swing.JCheckBox();
        invoiceField = new javax.swing.JTextField();
        taxPanel = new javax.swing.JPanel();
        asIsRadio = new javax.swing.JRadioButton();
        noTaxRadio = new javax.swing.JRadioButton();
        withTaxRadio = new javax.swing.JRadioButton();
        guideNumberCheck = new javax.swing.JCheckBox();
        guideField = new javax.swing.JTextField();
        saleNoteCheck = new javax.swing.JCheckBox();
        saleNoteField = new javax.swing.JTextField();
        totalScrollPane = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();

        // The add-relation button opens this menu. It has one entry for each kind of sales
        // document a guide line can be related to, and each entry runs the whole pick-and-relate
        // flow.
        facturaItem.setText("Factura...");
        facturaItem.addActionListener(this);

        detailPopupMenu.add(facturaItem);

        boletaItem.setText("Boleta...");
        boletaItem.addActionListener(this);

        detailPopupMenu.add(boletaItem);

        // The "..." button opens this menu. forceSoldAllItem and undoForcedItem act on every
        // selected row; forceSoldPartialItem acts only on the first selected row.
        forceSoldAllItem.setText("marcar a la fuerza como ya vendido todo(s) el(los) saldo(s)");
        forceSoldAllItem.addActionListener(this);

        forcedPopupMenu.add(forceSoldAllItem);

        forceSoldPartialItem.setText("marcar a la fuerza como vendido sólo una cantidad específica");
        forceSoldPartialItem.addActionListener(this);

        forcedPopupMenu.add(forceSoldPartialItem);

        undoForcedItem.setText("deshacer marcado a la fuerza de ya vendido");
        undoForcedItem.addActionListener(this);

        forcedPopupMenu.add(undoForcedItem);

        // Closing disposes the dialog. Nothing is written on close, since every change is saved by
        // its own action.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Guías de Despacho versus Facturación");
        mainPanel.setPreferredSize(new java.awt.Dimension(794, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de Guías de Despacho", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailPanel.setLayout(new java.awt.BorderLayout());

        // Starts with no rows and no columns; reloadData fills it through UtilI.fillTable after
        // each query.
        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks on the table are handled in mouseClicked, which reacts to double clicks
        // only.
        detailTable.addMouseListener(this);

        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, java.awt.BorderLayout.CENTER);

        detailButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        selectedLabel.setText("Sobre detalle de Guía seleccionado :");
        detailButtonsPanel.add(selectedLabel);

        // The button listens for mouse presses, which open the document-type menu at the pointer,
        // and for actions. The relation itself is created by the menu entries.
        addRelationButton.setText("Agregar relación c/Factura/Boleta");
        addRelationButton.addMouseListener(this);
        addRelationButton.addActionListener(this);
        detailButtonsPanel.add(addRelationButton);

        editQuantityButton.setText("Modificar cantidad relacionada");
        editQuantityButton.addActionListener(this);
        detailButtonsPanel.add(editQuantityButton);

        removeRelationButton.setText("Eliminar relación");
        removeRelationButton.addActionListener(this);
        detailButtonsPanel.add(removeRelationButton);

        // This button has no action listener; a mouse press opens the forced-sale menu at the
        // pointer.
        popupButton.setText("...");
        popupButton.addMouseListener(this);
        detailButtonsPanel.add(popupButton);

        detailPanel.add(detailButtonsPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(detailPanel, java.awt.BorderLayout.CENTER);

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 292));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);
        filterPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        // The client, period, category, item and seller fields are read-only. They show the value
        // picked through the "..." button next to them and are not read back when querying.
        clientField.setEditable(false);
        filterPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        filterPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        itemButton.setText("...");
        itemButton.addActionListener(this);
        filterPanel.add(itemButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 117, -1, -1));

        itemField.setEditable(false);
        filterPanel.add(itemField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 288, -1));

        itemCheck.setText("Ítem");
        itemCheck.addItemListener(this);
        filterPanel.add(itemCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        priceViewLabel.setText("Vista de Precios");
        filterPanel.add(priceViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 202, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filterPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        queryPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryPanel.add(exportButton);

        filterPanel.add(queryPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 234, 216, 27));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filterPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        sellerField.setEditable(false);
        filterPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 288, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filterPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 144, -1, -1));

        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);
        filterPanel.add(codeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        // Pressing Enter in the code field runs the query with the jump to the last rows. The
        // invoice, guide and sale-note number fields do the same.
        codeField.addActionListener(this);
        filterPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 117, -1));

        // Which description the code filter matches is sent as descOfficialRadio.isSelected(), so
        // only the two states of this group matter to the query.
        descriptionGroup.add(descDocRadio);
        descDocRadio.setSelected(true);
        descDocRadio.setText("desc.en doc.");
        descDocRadio.addItemListener(this);
        filterPanel.add(descDocRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 171, -1, -1));

        descriptionGroup.add(descOfficialRadio);
        descOfficialRadio.setText("desc.oficial");
        descOfficialRadio.addItemListener(this);
        filterPanel.add(descOfficialRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 171, -1, -1));

        // The selected index goes to the report service as the sort criterion. reloadData also
        // jumps to the end only for the first three entries, so reordering these strings changes
        // both behaviours.
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "N°Guía Despacho", "Fecha->Número", "Fecha->Producto(desc.oficial)", "Fecha->Producto(desc.en doc.)", "Producto(desc.oficial)->Número", "Producto(desc.en doc.)->Número", "Cliente->Número" }));
        filterPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 288, -1));

        // Read only when a query runs; changing it does not reload by itself.
        onlyPendingCheck.setSelected(true);
        onlyPendingCheck.setText("sólo Pendientes");
        filterPanel.add(onlyPendingCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 189, -1, -1));

        formatPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        formatLabel.setText("formato:  ");
        formatPanel.add(formatLabel);

        formatGroup.add(shortFormatRadio);
        shortFormatRadio.setSelected(true);
        shortFormatRadio.setText("corto");
        formatPanel.add(shortFormatRadio);

        formatGroup.add(longFormatRadio);
        longFormatRadio.setText("largo");
        formatPanel.add(longFormatRadio);

        filterPanel.add(formatPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 234, 216, 27));

        // Ticked by default with an empty field, which adds no number filter until text is typed.
        // The guide and sale-note checkboxes below work the same way.
        invoiceCheck.setSelected(true);
        invoiceCheck.setText("N°Factura/B:");
        invoiceCheck.addItemListener(this);
        filterPanel.add(invoiceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 216, -1, -1));

        invoiceField.addActionListener(this);
        filterPanel.add(invoiceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 243, 81, -1));

        taxPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        taxGroup.add(asIsRadio);
        asIsRadio.setSelected(true);
        asIsRadio.setText("tal cual");
        taxPanel.add(asIsRadio);

        taxGroup.add(noTaxRadio);
        noTaxRadio.setText("sin iva");
        taxPanel.add(noTaxRadio);

        taxGroup.add(withTaxRadio);
        withTaxRadio.setText("con iva");
        taxPanel.add(withTaxRadio);

        filterPanel.add(taxPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 198, 252, 27));

        guideNumberCheck.setSelected(true);
        guideNumberCheck.setText("N°Guía Despacho");
        guideNumberCheck.addItemListener(this);
        filterPanel.add(guideNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(567, 216, -1, -1));

        guideField.addActionListener(this);
        filterPanel.add(guideField, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 243, 81, -1));

        // Unlike the invoice and guide checkboxes, this one has no item listener, so ticking it
        // does not move focus to its field.
        saleNoteCheck.setSelected(true);
        saleNoteCheck.setText("N°Nota Venta");
        filterPanel.add(saleNoteCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(567, 162, -1, -1));

        saleNoteField.addActionListener(this);
        filterPanel.add(saleNoteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 189, 81, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        totalScrollPane.setPreferredSize(new java.awt.Dimension(228, 402));
        // Starts with no columns. reloadData fills it from the report's totals with two column
        // widths.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalScrollPane.setViewportView(totalsTable);

        optionsPanel.add(totalScrollPane, java.awt.BorderLayout.EAST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Routes each event by the identity of its source. The edit, remove and menu handlers read the
     * selected row without checking it, and rely on updateButtonStates keeping them disabled while
     * no row is selected.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addRelationButton) {
            addRelationButtonActionPerformed(e);
        } else if (e.getSource() == editQuantityButton) { // modificar cantidad relacionada de un detalle de guía con un detalle de doc.Venta
            editQuantityButtonActionPerformed(e);
        } else if (e.getSource() == removeRelationButton) { // eliminar relación del detalle de guía con doc.Venta
            removeRelationButtonActionPerformed(e);
        } else if (e.getSource() == clientButton) {
            clientButtonActionPerformed(e);
        } else if (e.getSource() == periodButton) {
            periodButtonActionPerformed(e);
        } else if (e.getSource() == itemButton) {
            itemButtonActionPerformed(e);
        } else if (e.getSource() == categoryButton) {
            categoryButtonActionPerformed(e);
        } else if (e.getSource() == queryButton) {
            queryButtonActionPerformed(e);
        } else if (e.getSource() == exportButton) {
            exportButtonActionPerformed(e);
        } else if (e.getSource() == sellerButton) {
            sellerButtonActionPerformed(e);
        } else if (e.getSource() == codeField) {
            codeFieldActionPerformed(e);
        } else if (e.getSource() == invoiceField) {
            invoiceFieldActionPerformed(e);
        } else if (e.getSource() == guideField) {
            guideFieldActionPerformed(e);
        } else if (e.getSource() == saleNoteField) {
            saleNoteFieldActionPerformed(e);
        } else if (e.getSource() == facturaItem) {
            facturaItemActionPerformed(e);
        } else if (e.getSource() == boletaItem) {
            boletaItemActionPerformed(e);
        } else if (e.getSource() == forceSoldAllItem) {
            forceSoldAllItemActionPerformed(e);
        } else if (e.getSource() == forceSoldPartialItem) {
            forceSoldPartialItemActionPerformed(e);
        } else if (e.getSource() == undoForcedItem) {
            undoForcedItemActionPerformed(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == periodCheck) {
            periodCheckItemStateChanged(e);
        } else if (e.getSource() == clientCheck) {
            clientCheckItemStateChanged(e);
        } else if (e.getSource() == itemCheck) {
            itemCheckItemStateChanged(e);
        } else if (e.getSource() == categoryCheck) {
            categoryCheckItemStateChanged(e);
        } else if (e.getSource() == sellerCheck) {
            sellerCheckItemStateChanged(e);
        } else if (e.getSource() == codeCheck) {
            codeCheckItemStateChanged(e);
        } else if (e.getSource() == descDocRadio) {
            descDocRadioItemStateChanged(e);
        } else if (e.getSource() == descOfficialRadio) {
            descOfficialRadioItemStateChanged(e);
        } else if (e.getSource() == invoiceCheck) {
            invoiceCheckItemStateChanged(e);
        } else if (e.getSource() == guideNumberCheck) {
            guideNumberCheckItemStateChanged(e);
        }
    }

    /**
     * Only the detail table reports clicks here. The two menu buttons use mousePressed so the menu
     * appears as soon as the button is pressed.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == detailTable) {
            detailTableMouseClicked(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Both sources open a popup menu at the press position, relative to the pressed component.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getSource() == addRelationButton) { // agregar relación c/Factura/Boleta
            addRelationButtonMousePressed(e);
        } else if (e.getSource() == popupButton) {
            popupButtonMousePressed(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Opens the seller picker and reads its selection once the constructor returns. Null means
     * nothing was picked, and the previous seller and field text stay. Otherwise the method stores
     * the seller, shows its person's name and ticks the checkbox.
     */
    private void sellerButtonActionPerformed(ActionEvent evt) {
        SellerSelectionDialog sellerDialog = new SellerSelectionDialog(this, true);
        if (sellerDialog.getSelected() == null) {
            return;
        }
        seller = (Seller) sellerDialog.getSelected();
        sellerField.setText(seller.person.name);
        // Must come after seller is assigned: the checkbox's item handler would untick it again
        // while seller is still null.
        sellerCheck.setSelected(true);
    }

    /**
     * Guard run on every change of the checkbox: ticking it with no seller chosen is undone at
     * once. Unticking does nothing here, and the stored seller is kept for later.
     */
    private void sellerCheckItemStateChanged(ItemEvent evt) {
        if (seller == null) {
            sellerCheck.setSelected(false);
        }
    }

    /**
     * Opens the category tree; a null selection leaves the filter unchanged. A category node is
     * stored in customer and any other node in customerAlt, and the other field is cleared so
     * reloadData sends only one id.
     */
    private void categoryButtonActionPerformed(ActionEvent evt) {
        CategoryTreeDialog categoryDialog = new CategoryTreeDialog(this, true);
        if (categoryDialog.getSelected() == null) {
            return;
        }
        if (categoryDialog.isCategoryNode()) {
            customer = (Category) categoryDialog.getSelected();
            customerAlt = null;
        } else {
            customerAlt = (Subcategory) categoryDialog.getSelected();
            customer = null;
        }
        categoryField.setText(categoryDialog.getSelectedText());
        categoryCheck.setSelected(true);
    }

    /**
     * Accepts a tick only when either a category or a subcategory is stored.
     */
    private void categoryCheckItemStateChanged(ItemEvent evt) {
        if (customer == null && customerAlt == null) {
            categoryCheck.setSelected(false);
        }
    }

    /**
     * Stores the picked item and shows its string form. The item's id becomes both the query
     * filter and viewMode on the next reload.
     */
    private void itemButtonActionPerformed(ActionEvent evt) {
        SelectItemDialog itemDialog = new SelectItemDialog(this, true);
        if (itemDialog.getSelection() == null) {
            return;
        }
        item = itemDialog.getSelection();
        itemField.setText("" + item);
        itemCheck.setSelected(true);
    }

    private void itemCheckItemStateChanged(ItemEvent evt) {
        if (item == null) {
            itemCheck.setSelected(false);
        }
    }

    /**
     * As with the other guards, unticking keeps the stored period, so a later tick reuses it.
     */
    private void periodCheckItemStateChanged(ItemEvent evt) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    private void clientCheckItemStateChanged(ItemEvent evt) {
        if (client == null) {
            clientCheck.setSelected(false);
        }
    }

    /**
     * Reachable only with a loaded report, because exportButton is enabled only while reportData
     * is non-null. The report is exported under a fixed file name, and any exception is shown to
     * the user with nothing else changed.
     */
    private void exportButtonActionPerformed(ActionEvent e) {
        try {
            reportData.exportar(this, "Informe_DetallesGuiasVersusF.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void periodButtonActionPerformed(ActionEvent evt) {
        // The current period is passed in, so a previous choice is offered again. A null result
        // leaves the filter as it was.
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, period);
        if (periodDialog.get() == null) {
            return;
        }
        period = periodDialog.get();
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    private void clientButtonActionPerformed(ActionEvent evt) {
        // A null result means no client was picked, and the current client and field text stay.
        ClientSelectDialog clientDialog = new ClientSelectDialog(this, true, true);
        if (clientDialog.getResult() == null) {
            return;
        }
        client = (Client) clientDialog.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }

    /**
     * On a double click, opens the document detail view for the selected row's guide. Single
     * clicks, and double clicks with no selected row, are ignored.
     */
    private void detailTableMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return; // ******* salir si clic no es de 2 *******
        }
        int row = detailTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // Column 2 holds the guide number and the row's extra value "tipoDoc" its document type,
        // as in every other handler of this dialog.
        long documentNo = reportData.getLong(row, 2);
        int docType = reportData.getExtraInt(row, "tipoDoc");

        new DetailSelectionPanel(this, false, documentNo, docType);
    }

    /**
     * An explicit query, so the reload may jump to the last rows.
     */
    private void queryButtonActionPerformed(ActionEvent evt) {
        reloadReport();
    }

    /**
     * Recomputes button states, then moves focus to the code field when the filter is ticked so
     * the user can type the text straight away.
     */
    private void codeCheckItemStateChanged(ItemEvent evt) {
        updateButtonStates();
        if (codeCheck.isSelected()) {
            codeField.requestFocus();
        }
    }

    private void codeFieldActionPerformed(ActionEvent evt) {
        reloadReport();
    }

    /**
     * Switching the description kind only moves focus to the code field; the choice takes effect
     * at the next query.
     */
    private void descOfficialRadioItemStateChanged(ItemEvent evt) {
        if (descOfficialRadio.isSelected()) {
            codeField.requestFocus();
        }
    }

    private void descDocRadioItemStateChanged(ItemEvent evt) {
        if (descDocRadio.isSelected()) {
            codeField.requestFocus();
        }
    }

    private void removeRelationButtonActionPerformed(ActionEvent evt) {
        // permitir eliminar relaciones hechas sobre dos o más detalles de guías con el mismo documento relacionado
        // o permitir borrar relaciones de dos o más detalles de guías con UN detalle de doc.venta
        int[] rows = detailTable.getSelectedRows();
        boolean allTheSameGuide = true; // suponemos que todas las filas son de la misma guía
        boolean allTheSameRelation = true;
        Vector details = new Vector();  // vector con ItemRef de cada una de las filas
        for (int t = 0; t < rows.length; t++) {
            int row = rows[t];
            ItemRef detailItemRef; // ItemRef de la fila de detalle de la guía seleccionada
            detailItemRef = new ItemRef();
            // Guide side of the key: number from column 2, line from column 4, type from the row's
            // extra value "tipoDoc".
            detailItemRef.guideNo = reportData.getLong(row, 2);
            detailItemRef.guideType = reportData.getExtraInt(row, "tipoDoc");
            detailItemRef.guideLineNo = reportData.getInt(row, 4);
            // An empty column 16 means the row has no related document. One such row aborts the
            // whole removal before anything is sent.
            if (("" + reportData.get(row, 16)).length() == 0) {
                UtilI.showWarning(this, "Ha seleccionado una o más filas de detalles de guías, sin documento relacionado.\n"
                        + "Por favor seleccione con claridad sólo detalles que estén relacionados a boleta o factura.");
                return;
            }
            // Related side of the key: document number from column 16, line from column 17, type
            // from the extra value "tipoDocRel".
            detailItemRef.relatedNo = reportData.getLong(row, 16);
            detailItemRef.relatedType = reportData.getExtraInt(row, "tipoDocRel");
            detailItemRef.relatedLineNo = reportData.getInt(row, 17);
            details.add(detailItemRef);
            // Each later row is compared only with the first row. A flag stays true only if every
            // row matches the first one on that key.
            if (t > 0) {
                if (!CreditNote.sameKey(detailItemRef.guideKey(), ((ItemRef) details.get(0)).guideKey())) {
                    allTheSameGuide = false;
                }
                if (!CreditNote.sameKey(detailItemRef.relatedKey(), ((ItemRef) details.get(0)).relatedKey())) {
                    allTheSameRelation = false;
                }
            }
        }
        // Refused only when both flags are false. If either holds, the selection is treated as one
        // coherent group.
        if (allTheSameGuide == false && allTheSameRelation == false) {
            UtilI.showWarning(this, "Por favor seleccione filas de la misma guía de despacho o del mismo documento relacionado (para prevenir errores).");
            return;
        }
        // validar que el usuario esté seguro de querer eliminar relación
        if (details.size() == 1) {
            ItemRef detailItemRef = (ItemRef) details.get(0);
            if (!UtilI.confirm(this, "Está SEGURO de dejar de relacionar el detalle de guía seleccionado\n"
                    + "con el detalle N°" + detailItemRef.relatedLineNo + " de la " + DocumentTypes.getName(detailItemRef.relatedType) + " N°" + detailItemRef.relatedNo + "?\n\n"
                    + "(la relación indicada en la pura fila)")) {
                return;
            }
        } else if (!UtilI.confirm(this, "Está SEGURO de dejar de relacionar los " + details.size() + " detalles de guía seleccionados\n"
                + "con los detalles de documentos relacionados seleccionados?\n\n(las relaciones indicadas en las filas seleccionadas)")) {
            return;
        }
        try {
            // On failure the error is shown and the table is not reloaded, so it still shows the
            // state before the attempt.
            AppContext.DataAccess.removeRelations(AppContext.Session, details);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // false skips the jump to the last rows, so a successful removal reloads without moving
        // the view to the end.
        reloadData(false);
    }

    /**
     * Opens the menu with the factura and boleta entries at the press position.
     */
    private void addRelationButtonMousePressed(MouseEvent evt) {
        detailPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Relates the first selected guide row to a line of a boleta. The guide key is read before any
     * dialog. The boleta number and type then come from BoletaDialog, the line from
     * DetailSelectDialog, and the quantity from a prompt prefilled with that line's quantity.
     * Cancelling at any step returns without writing anything.
     */
    private void boletaItemActionPerformed(ActionEvent evt) { // relación c/Boleta
        int row = detailTable.getSelectedRow();
        long guideNo = reportData.getLong(row, 2);
        int guideType = reportData.getExtraInt(row, "tipoDoc");
        int guideLineNo = reportData.getInt(row, 4);
        BoletaDialog boletaDialog = new BoletaDialog(this, true);
        // A number of -1 is how the boleta picker reports that it was cancelled.
        if (boletaDialog.getNumero() == -1) { // cancelar frame
            return;
        }
        long boletaNo = boletaDialog.getNumero();
        int boletaType = boletaDialog.getTipo();
        DetailSelectDialog detailSelectDialog = new DetailSelectDialog(this, true, boletaNo, boletaType);
        if (detailSelectDialog.getSelectedDetail() == null) { // cancelar frame de selección de detalles
            return;
        }
        // pedir confirmación de la cantidad
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad?", Util.formatPlain(detailSelectDialog.getSelectedDetail().quantity), 0, false, 6);
        if (quantity == null) {
            return;
        }
        // todo ok: agregar relación
        try {
            // The guide side is a DetailKey built from the row; the document side is the item the
            // line selector returns.
            AppContext.DataAccess.addRelation(AppContext.Session,
                    new DetailKey(guideNo, guideType, guideLineNo),
                    detailSelectDialog.getSelectedItem(),
                    quantity);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Reloads without the jump to the end, so a successful relation is shown without moving
        // the view to the last rows.
        reloadData(false);
    }

    /**
     * Updates the quantity of the existing relation shown in the first selected row. The guide key
     * comes from columns 2 and 4, the related key from columns 16 and 17, and the prompt is
     * prefilled with the quantity in column 18. updateButtonStates enables this only for editable
     * rows whose status does not start with "Vendi".
     */
    private void editQuantityButtonActionPerformed(ActionEvent evt) { // modificar cantidad relacionada con un detalle de doc.venta (sólo si el detalle de doc.venta no está vendido todo)
        // obtener DetailKeys (detalle de guía y detalle de doc.venta relacionado), obtener
        // 'CANTIDAD EN DOC.VENTA' del detalle de guía.
        // pedir cantidad nueva para la relación
        // mostrar mensaje: "está segura?"
        // hacer la actualización en BD y recargar
        int row = detailTable.getSelectedRow();
        long guideNo = reportData.getLong(row, 2);
        int guideType = reportData.getExtraInt(row, "tipoDoc");
        int guideLineNo = reportData.getInt(row, 4);
        long relationalDocNo = reportData.getLong(row, 16);
        int relationalDocType = reportData.getExtraInt(row, "tipoDocRel");
        int relationalDocLineNo = reportData.getInt(row, 17);
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad en doc.venta?", Util.formatPlain(reportData.getBigDecimal(row, 18)), 0, false, 6);
        if (quantity == null) {
            return;
        }
        // The new quantity is shown with thousands separators in the confirmation, and declining
        // leaves the relation unchanged.
        if (!UtilI.confirm(this, "Está SEGURO de modificar la cantidad asignada a " + Util.getCifraConPuntos(quantity) + "?")) {
            return;
        }
        try {
            AppContext.DataAccess.updateRelationQuantity(AppContext.Session,
                    new DetailKey(guideNo, guideType, guideLineNo),
                    new DetailKey(relationalDocNo, relationalDocType, relationalDocLineNo),
                    quantity);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadData(false);
    }

    private void facturaItemActionPerformed(ActionEvent evt) { // relación c/Factura
        int row = detailTable.getSelectedRow();
        long detailNo = reportData.getLong(row, 2);
        int detailType = reportData.getExtraInt(row, "tipoDoc");
        int lineNo = reportData.getInt(row, 4);
        SalesInvoiceDialog salesInvoiceDialog = new SalesInvoiceDialog(this, true);
        // A number of -1 is how the invoice picker reports that it was cancelled.
        if (salesInvoiceDialog.getInvoiceNumber() == -1) { // cancelar frame
            return;
        }
        long invoiceNo = salesInvoiceDialog.getInvoiceNumber();
        int invoiceType = salesInvoiceDialog.getDocType();
        DetailSelectDialog detailSelectDialog = new DetailSelectDialog(this, true, invoiceNo, invoiceType);
        if (detailSelectDialog.getSelectedDetail() == null) { // cancelar frame de selección de detalles
            return;
        }
        // pedir confirmación de la cantidad
        DocumentLine invoiceDetail = detailSelectDialog.getSelectedDetail();
        BigDecimal quantity = null;
        // The prompt names the document type and number, so the user can check which document the
        // quantity goes to.
        if (DocumentTypes.isInvoice(invoiceType) || DocumentTypes.isBillable(invoiceType)) {
            quantity = UtilI.askDecimal(this,
                    "Cantidad del detalle de Guía que se facturó ahí? "
                    + "(en " + DocumentTypes.getName(invoiceType) + " N°" + invoiceNo + ")",
                    Util.formatPlain(invoiceDetail.quantity),
                    0, false, 6);
        }
        if (quantity == null) {
            return;
        }
        // todo ok: agregar relación
        try {
            AppContext.DataAccess.addRelation(AppContext.Session,
                    new DetailKey(detailNo, detailType, lineNo),
                    detailSelectDialog.getSelectedItem(),
                    quantity);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        reloadData(false);

    }

    private void addRelationButtonActionPerformed(ActionEvent evt) { // relación c/Factura/Boleta
    }

    /**
     * Works on the first selected row only. The prompt is prefilled from the quantity column,
     * whose index follows viewMode, and the answer is sent as the total quantity to mark as sold
     * for that guide line.
     */
    private void forceSoldPartialItemActionPerformed(ActionEvent evt) { // marcar a la fuerza como vendido sólo una cantidad específica
        int row = detailTable.getSelectedRow();
        long documentNo = reportData.getLong(row, 2);
        int docType = reportData.getExtraInt(row, "tipoDoc");
        int lineNo = reportData.getInt(row, 4);
        // Example: after an unfiltered query the default comes from column 14; after a query
        // filtered by an item it comes from column 12.
        BigDecimal forcedQuantity = UtilI.askDecimal(this, "Cantidad total del detalle a terminar a la Fuerza?",
                Util.formatPlain(reportData.getBigDecimal(row, quantityColumnIndex())), 0, false, 6);
        if (forcedQuantity == null) {
            return;
        }
        try {
            AppContext.DataAccess.forceSoldQuantity(AppContext.Session,
                    new DetailKey(documentNo, docType, lineNo),
                    forcedQuantity);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadData(false);
    }

    /**
     * Builds a key for every selected row before asking once. Confirming sends all keys in a
     * single call; declining changes nothing.
     */
    private void forceSoldAllItemActionPerformed(ActionEvent evt) { // marcar a la fuerza como ya vendido todo el saldo
        Vector detailKeys = new Vector();
        // Every selected row is taken, unlike the partial variant, which uses only the first one.
        int[] rows = UtilI.getSelectedRows(detailTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            long documentNo = reportData.getLong(row, 2);
            int docType = reportData.getExtraInt(row, "tipoDoc");
            int lineNo = reportData.getInt(row, 4);
            detailKeys.add(new DetailKey(documentNo, docType, lineNo));
        }
        if (!UtilI.confirm(this, "Todos los detalles seleccionados se marcarán a la fuerza como ya vendidos. Está SEGURO?")) {
            return;
        }
        try {
            // The whole batch goes in one call. If it fails, the error is shown and the table is
            // not reloaded.
            AppContext.DataAccess.forceSold(AppContext.Session, detailKeys);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadData(false);
    }

    /**
     * Mirror of forceSoldAllItemActionPerformed: one key per selected row, one confirmation and
     * one call that removes the forced-sale mark. The menu entry is enabled only when the first
     * selected row's status starts with "Vendi", but every selected row is sent.
     */
    private void undoForcedItemActionPerformed(ActionEvent evt) { // quitar marca de vendido a la fuerza
        Vector detailKeys = new Vector();
        int[] rows = UtilI.getSelectedRows(detailTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            long documentNo = reportData.getLong(row, 2);
            int docType = reportData.getExtraInt(row, "tipoDoc");
            int lineNo = reportData.getInt(row, 4);
            detailKeys.add(new DetailKey(documentNo, docType, lineNo));
        }
        if (!UtilI.confirm(this, "A todos los detalles seleccionados se les quitará la marca de vendido a la fuerza. Está SEGURO?")) {
            return;
        }
        try {
            AppContext.DataAccess.undoForceSold(AppContext.Session, detailKeys);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadData(false);
    }

    /**
     * Opens the forced-sale menu at the press position.
     */
    private void popupButtonMousePressed(MouseEvent evt) {
        forcedPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private void invoiceFieldActionPerformed(ActionEvent evt) {
        reloadReport();
    }

    private void guideFieldActionPerformed(ActionEvent evt) {
        reloadReport();
    }

    private void invoiceCheckItemStateChanged(ItemEvent evt) {
        if (invoiceCheck.isSelected()) {
            invoiceField.requestFocus();
        }
    }

    private void guideNumberCheckItemStateChanged(ItemEvent evt) {
        if (guideNumberCheck.isSelected()) {
            guideField.requestFocus();
        }
    }

    private void saleNoteFieldActionPerformed(ActionEvent evt) {
        reloadReport();
    }

    /**
     * Position of the quantity column in reportData. Example: after a query filtered by item 42,
     * viewMode is 42 and the index is 12; after an unfiltered query viewMode is -1 and the index
     * is 14.
     */
    private int quantityColumnIndex() {
        return viewMode == -1 ? 14 : 12; // if -1 then not filtered row style (show all items)
    }

    /**
     * Used by the query button and by Enter in the text fields; reloads with the jump to the last
     * rows allowed.
     */
    private void reloadReport() {
        reloadData(true);
    }

    /**
     * Builds the query from the ticked filters, runs it and refills both tables. Unticked filters
     * go as -1 for ids and numbers, and as null for the period and the code text. scrollDown is
     * true for explicit queries and false for reloads after an edit.
     */
    private void reloadData(boolean scrollDown) {
        UtilI.showWindow(this);
        int customerId = -1;
        int customerAltId = -1;
        // customer is checked first; when it is null the subcategory id is used. This relies on a
        // category pick having set exactly one of the two, which the checkbox guard enforces
        // before the box can stay ticked.
        if (categoryCheck.isSelected()) {
            if (customer != null) {
                customerId = customer.id;
            } else {
                customerAltId = customerAlt.id;
            }
        }
        int clientId = -1;
        Periodo dateRangeP = null;
        int itemId = -1;
        String filterCode = null;
        int sellerId = -1;
        int taxViewMode = DocumentTypes.PRICES_AS_IS;
        if (clientCheck.isSelected()) {
            // clientId, itemId and sellerId come from the stored objects, which the checkbox
            // guards keep non-null while the boxes are ticked. The seller filter uses its person's
            // id.
            clientId = client.id;
        }
        if (periodCheck.isSelected()) {
            dateRangeP = period;
        }
        if (itemCheck.isSelected()) {
            itemId = item.id;
        }
        if (codeCheck.isSelected()) {
            // The code text is sent as typed, empty text included, whenever the box is ticked.
            filterCode = codeField.getText();
        }
        if (sellerCheck.isSelected()) {
            sellerId = seller.person.id;
        }
        // Prices stay as-is unless one of the other two tax radios is selected.
        if (noTaxRadio.isSelected()) {
            taxViewMode = DocumentTypes.PRICES_WITHOUT_TAX;
        } else if (withTaxRadio.isSelected()) {
            taxViewMode = DocumentTypes.PRICES_WITH_TAX;
        }
        long invoiceNo = -1;
        // A ticked box with an empty field adds no filter and -1 is sent. Non-empty text that
        // Validador.esInt rejects stops the reload before any query, so the previous report stays
        // on screen.
        if (invoiceCheck.isSelected() && invoiceField.getText().length() > 0) {
            if (!Validador.esInt(invoiceField.getText(), 1)) {
                UtilI.showMessage(this, "Indique un correcto N° de Factura o Boleta relacionado");
                invoiceField.requestFocus();
                return;
            } else {
                invoiceNo = Long.parseLong(invoiceField.getText());
            }
        }
        long guideNo = -1;
        if (guideNumberCheck.isSelected() && guideField.getText().length() > 0) {
            if (!Validador.esInt(guideField.getText(), 1)) {
                UtilI.showMessage(this, "Indique un correcto N° de Guía");
                guideField.requestFocus();
                return;
            } else {
                guideNo = Long.parseLong(guideField.getText());
            }
        }
        long saleNoteNo = -1;
        // Same rule for the sale-note number: text is used only when the box is ticked and the
        // field is not empty.
        if (saleNoteCheck.isSelected() && saleNoteField.getText().length() > 0) {
            if (!Validador.esInt(saleNoteField.getText(), 1)) {
                UtilI.showMessage(this, "Indique un correcto N° de Guía");
                saleNoteField.requestFocus();
                return;
            } else {
                saleNoteNo = Long.parseLong(saleNoteField.getText());
            }
        }
        try {
            // The sort criterion is the combo's index, and the last argument selects the short
            // format. Argument order must match the service method's parameters exactly, because
            // several of them are plain ints or longs.
            reportData = AppContext.ReportService.queryDispatchDetails(AppContext.Session,
                    sortCombo.getSelectedIndex(),
                    clientId,
                    dateRangeP,
                    customerId,
                    customerAltId,
                    itemId,
                    filterCode,
                    descOfficialRadio.isSelected(),
                    sellerId,
                    taxViewMode,
                    onlyPendingCheck.isSelected(),
                    invoiceNo,
                    guideNo,
                    saleNoteNo,
                    shortFormatRadio.isSelected());            // formato corto?
        } catch (Exception ex) {
            // On failure reportData, viewMode and both tables keep their previous content.
            UtilI.showError(this, ex);
            return;
        }
        // viewMode changes only after a successful query, so the column positions the handlers use
        // always match the report held in reportData.
        viewMode = itemId;
        // Each width array must have one entry per report column. With an item filter the short
        // format has 17 columns and the long one 31; without it, 19 and 33. Each long array is its
        // short array followed by the same 14 widths.
        int[] widths = null;
        if (shortFormatRadio.isSelected()) {
            if (itemId != -1) {
                widths = new int[]{
                    5, 9, 9, 18, 7, 9, 20, 4, 9, 7, 9, 4, 9, 8, 9, 8, 9
                };
                UtilI.fillTable(detailTable, widths, reportData, 740);
            } else {
                widths = new int[]{
                    5, 9, 8, 14, 7, 9, 13, 12, 17, 4, 8, 6, 9, 4, 9, 8, 9, 8, 9
                };
                UtilI.fillTable(detailTable, widths, reportData, 740);
            }
        } else { // formato largo
            if (itemId != -1) {
                widths = new int[]{
                    5, 9, 9, 18, 7, 9, 20, 4, 9, 7, 9, 4, 9, 8, 9, 8, 9,
                    14, 9, 9, 10, 17, 9, 8, 11, 9, 13, 11, 10, 15, 15
                };
                UtilI.fillTable(detailTable, widths, reportData, 740);
            } else {
                widths = new int[]{
                    5, 9, 8, 14, 7, 9, 13, 12, 17, 4, 8, 6, 9, 4, 9, 8, 9, 8, 9,
                    14, 9, 9, 10, 17, 9, 8, 11, 9, 13, 11, 10, 15, 15
                };
                UtilI.fillTable(detailTable, widths, reportData, 740);
            }
        }
        // Runs only for explicit queries sorted by guide number or by date first (indexes 0 to 2).
        // The very large y position moves the view toward the last rows; reloads after an edit
        // skip this jump.
        if (scrollDown && sortCombo.getSelectedIndex() <= 2) {
            detailScroll.getViewport().setViewPosition(new Point(0, 1000000));
        }
        // A row whose flag column is true is highlighted. The flag sits in column 12 with an item
        // filter and in column 14 without one, the same two-column shift as the other indexes.
        for (int t = 0; t < reportData.size(); t++) {
            if (itemId != -1 && reportData.getBoolean(t, 12)) {
                UtilI.highlightRow(reportData, detailTable, t, 12);
            } else if (itemId == -1 && reportData.getBoolean(t, 14)) {
                UtilI.highlightRow(reportData, detailTable, t, 14);
            }
        }
        // The totals table gets two columns, sized 62 and 38, filled from the report's totals.
        widths = new int[]{62, 38};
        UtilI.fillTable(totalsTable, widths, reportData.getInfTotales());
        // Runs last so the enabled actions reflect the new report's flags for whatever row is now
        // selected, and export becomes available once a report exists.
        updateButtonStates();
    }
}

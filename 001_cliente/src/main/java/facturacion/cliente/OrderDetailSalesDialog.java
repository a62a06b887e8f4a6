/*
 * Shows a report of work-order detail lines set against sales documents, and lets the user edit
 * the links between them. Each chooser button opens a modal selection dialog. The dialog stores
 * the chosen entity in a field and ticks the matching check box, and the item listeners untick any
 * box whose entity is still null. refreshTable turns the ticked filters into arguments for
 * AppContext.ReportService, keeps the result in reportData, fills the detail and totals tables,
 * and then recomputes which buttons are enabled. The row actions read document keys from
 * reportData at the table's selected row, call AppContext.DataAccess, and query again on success.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.DetailKey;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for buttons, menu items, text fields, check boxes and the table; each
 * interface callback checks the event source and passes the event to one private handler.
 */
public class OrderDetailSalesDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Entities picked through the chooser dialogs. Each stays null until its chooser returns a
     * result, and the item listeners only let the matching check box stay ticked while it is
     * non-null.
     */
    private Client selectedClient;
    private Periodo periodRange;
    /**
     * After a tree pick at most one of category and product is non-null, because
     * chooseCategoryOrProduct clears the other; refreshTable relies on this to decide which id to
     * send.
     */
    private Category category;
    private Subcategory product;
    private Product2 item;
    private Employee employee;
    /**
     * Result of the last successful query, null before the first one. Row handlers read it at
     * detailTable's selected index, so they depend on table rows and report rows being in the same
     * order.
     */
    private Informe reportData;

    /**
     * Builds the widgets, then hides the format radios and their label, so the short format
     * preselected in initComponents is used for every query; two selection listeners built with
     * this dialog are attached to the table.
     */
    public OrderDetailSalesDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        shortFormatRadio.setVisible(false);
        longFormatRadio.setVisible(false);
        formatLabel.setVisible(false);
        detailTable.getSelectionModel().addListSelectionListener(new SelectionAdjustListener(this));
        detailTable.getSelectionModel().addListSelectionListener(new ResumenSelectionListener(this));
        // Runs while reportData is still null and no row is selected, so export and every relation
        // or force action start disabled.
        refreshButtons();
        // codeCheck starts unselected and already has this dialog as item listener, so ticking it
        // here fires onCodeToggled, which refreshes the buttons again and moves focus to
        // codeField.
        codeCheck.setSelected(true);
        UtilI.showWindow(this, true);
    }

    /**
     * Recomputes enablement from the selection and reportData. Editing or removing a relation
     * needs a selected row whose column 15 flag is true. Adding a relation or forcing a sale needs
     * only a selected row. Undo also needs column 14's text to start with "Vendi". For example, a
     * selected row with column 15 false and a column 14 text without that prefix enables only the
     * add and force actions.
     */
    final void refreshButtons() {
        boolean validRow, secondaryRelation, internalOrderConverted;
        exportButton.setEnabled(reportData != null);
        int row = detailTable.getSelectedRow();
        validRow = row != -1;
        secondaryRelation = false;
        internalOrderConverted = false;
        if (row != -1) {
            // getSelectedRow gives the first selected index, so with several rows selected these
            // flags come from the topmost one only.
            secondaryRelation = reportData.getBoolean(row, 15);
            // String concatenation turns a null cell into the text "null", so the prefix test just
            // fails instead of throwing.
            internalOrderConverted = (reportData.get(row, 14) + "").startsWith("Vendi");
        }
        modifyQuantityButton.setEnabled(validRow && secondaryRelation);
        removeRelationButton.setEnabled(validRow && secondaryRelation);
        invoiceMenuItem.setEnabled(validRow);
        receiptMenuItem.setEnabled(validRow);
        addRelationButton.setEnabled(validRow);
        forceAllMenuItem.setEnabled(validRow);
        forceQuantityMenuItem.setEnabled(validRow);
        undoForceMenuItem.setEnabled(validRow && internalOrderConverted);
        // Permission gate: when Permiso.ok grants it, the states computed above stand; otherwise
        // every relation and force control is switched off whatever the selection, and only export
        // still follows reportData.
        if (Permiso.ok(827)) {
            return;
        }
        modifyQuantityButton.setEnabled(false);
        removeRelationButton.setEnabled(false);
        invoiceMenuItem.setEnabled(false);
        receiptMenuItem.setEnabled(false);
        addRelationButton.setEnabled(false);
        forceAllMenuItem.setEnabled(false);
        forceQuantityMenuItem.setEnabled(false);
        undoForceMenuItem.setEnabled(false);
    }

    private ButtonGroup formatGroup;
    private ButtonGroup descriptionGroup;
    private ButtonGroup priceViewGroup;
    private JButton addRelationButton;
    private JButton categoryButton;
    private JButton clientButton;
    private JButton queryButton;
    private JButton removeRelationButton;
    private JButton periodButton;
    private JButton employeeButton;
    private JButton exportButton;
    private JButton moreButton;
    private JButton modifyQuantityButton;
    private JButton itemButton;
    /**
     * Its selected index, not its text, is sent to the report service, so the order of the six
     * entries built in initComponents matters.
     */
    private JComboBox sortCombo;
    private JCheckBox categoryCheck;
    private JCheckBox clientCheck;
    private JCheckBox codeCheck;
    private JCheckBox employeeCheck;
    /**
     * Starts ticked and has no listener. At query time the invoice filter applies only when this
     * box is ticked and invoiceField holds text.
     */
    private JCheckBox invoiceCheck;
    private JCheckBox periodCheck;
    private JCheckBox itemCheck;
    /**
     * Read only when a query runs; toggling it does not refresh the table by itself.
     */
    private JCheckBox onlyPendingCheck;
    private JLabel sortLabel;
    private JLabel selectionLabel;
    private JPanel mainPanel;
    private JPanel detailPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel queryButtonPanel;
    private JScrollPane totalsScroll;
    private JLabel formatLabel;
    private JLabel priceViewLabel;
    private JMenuItem undoForceMenuItem;
    private JMenuItem receiptMenuItem;
    private JMenuItem invoiceMenuItem;
    private JMenuItem forceQuantityMenuItem;
    private JMenuItem forceAllMenuItem;
    private JPanel relationPanel;
    private JPopupMenu rowPopup;
    private JPopupMenu forcePopup;
    private JRadioButton docDescRadio;
    private JRadioButton officialDescRadio;
    /**
     * Preselected in initComponents and hidden by the constructor, so the user cannot switch
     * refreshTable to the long column layouts.
     */
    private JRadioButton shortFormatRadio;
    private JRadioButton longFormatRadio;
    private JRadioButton withTaxRadio;
    private JRadioButton withoutTaxRadio;
    private JRadioButton asIsRadio;
    private JScrollPane detailScroll;
    private JTable detailTable;
    private JTable totalsTable;
    private JTextField categoryField;
    private JTextField clientField;
    private JTextField codeField;
    private JTextField employeeField;
    private JTextField invoiceField;
    private JTextField periodField;
    private JTextField itemField;

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == addRelationButton) {
            this.onAddRelationClicked(evt);
        } else if (evt.getSource() == modifyQuantityButton) {
            this.modifyRelatedQuantity(evt);
        } else if (evt.getSource() == removeRelationButton) {
            this.removeRelation(evt);
        } else if (evt.getSource() == clientButton) {
            this.chooseClient(evt);
        } else if (evt.getSource() == periodButton) {
            this.choosePeriod(evt);
        } else if (evt.getSource() == itemButton) {
            this.chooseItem(evt);
        } else if (evt.getSource() == categoryButton) {
            this.chooseCategoryOrProduct(evt);
        } else if (evt.getSource() == this.queryButton) {
            this.onQueryClicked(evt);
        } else if (evt.getSource() == this.exportButton) {
            this.exportReport(evt);
        } else if (evt.getSource() == this.employeeButton) {
            this.chooseEmployee(evt);
        } else if (evt.getSource() == codeField) {
            this.onCodeFieldAction(evt);
        } else if (evt.getSource() == receiptMenuItem) {
            this.addRelationFromOrder(evt);
        } else if (evt.getSource() == invoiceMenuItem) {
            this.addRelationWithQuantity(evt);
        } else if (evt.getSource() == forceAllMenuItem) {
            this.forceSellAll(evt);
        } else if (evt.getSource() == forceQuantityMenuItem) {
            this.forceSellQuantity(evt);
        } else if (evt.getSource() == undoForceMenuItem) {
            this.undoForceSell(evt);
        } else if (evt.getSource() == invoiceField) {
            this.onInvoiceFieldAction(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == periodCheck) {
            this.onPeriodToggled(evt);
        } else if (evt.getSource() == clientCheck) {
            this.onClientToggled(evt);
        } else if (evt.getSource() == itemCheck) {
            this.onItemToggled(evt);
        } else if (evt.getSource() == categoryCheck) {
            this.onCategoryToggled(evt);
        } else if (evt.getSource() == employeeCheck) {
            this.onEmployeeToggled(evt);
        } else if (evt.getSource() == codeCheck) {
            this.onCodeToggled(evt);
        } else if (evt.getSource() == docDescRadio) {
            this.onDocDescToggled(evt);
        } else if (evt.getSource() == officialDescRadio) {
            this.onOfficialDescToggled(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == detailTable) {
            this.openRelatedDetail(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == addRelationButton) {
            this.showRowPopup(evt);
        } else if (evt.getSource() == moreButton) {
            this.showForcePopup(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Opens the modal employee chooser and reads its result; a null result leaves the previous
     * employee, text and check state untouched.
     */
    private void chooseEmployee(ActionEvent evt) {
        EmployeeSelectDialog selectDialog = new EmployeeSelectDialog(this, true);
        if (selectDialog.getSelectedEmployee() == null) {
            return;
        }
        // The field is assigned before the box is ticked because setSelected fires
        // onEmployeeToggled, which would untick the box again while employee was still null.
        employee = selectDialog.getSelectedEmployee();
        employeeField.setText(employee.name);
        employeeCheck.setSelected(true);
    }

    /**
     * Refuses a tick while no employee is chosen. The setSelected(false) call raises a second
     * event, which finds the box already clear and changes nothing.
     */
    private void onEmployeeToggled(ItemEvent evt) {
        if (employee == null) {
            employeeCheck.setSelected(false);
        }
    }

    /**
     * The tree chooser can return a category node or a product node, and the other field is nulled
     * so refreshTable sends exactly one id. For instance, picking a product after a category
     * leaves category null, and the next query sends categoryId -1 with the product's id.
     */
    private void chooseCategoryOrProduct(ActionEvent evt) {
        CategoryTreeDialog selectDialog = new CategoryTreeDialog(this, true);
        if (selectDialog.getSelected() == null) {
            return;
        }
        if (selectDialog.isCategoryNode()) {
            category = (Category) selectDialog.getSelected();
            product = null;
        } else {
            product = (Subcategory) selectDialog.getSelected();
            category = null;
        }
        categoryField.setText(selectDialog.getSelectedText());
        categoryCheck.setSelected(true);
    }

    /**
     * Keeps the category box ticked only while a category or a product is stored.
     */
    private void onCategoryToggled(ItemEvent evt) {
        if (category != null || product != null) {
            return;
        }
        categoryCheck.setSelected(false);
    }

    /**
     * Same pattern as the other choosers: store the item, show its toString text, then tick the
     * box, so the listener already sees a non-null item.
     */
    private void chooseItem(ActionEvent evt) {
        SelectItemDialog selectDialog = new SelectItemDialog(this, true);
        if (selectDialog.getSelection() == null) {
            return;
        }
        item = selectDialog.getSelection();
        itemField.setText(item + "");
        itemCheck.setSelected(true);
    }

    /**
     * Unticks the item box when no item has been chosen.
     */
    private void onItemToggled(ItemEvent evt) {
        if (item == null) {
            itemCheck.setSelected(false);
        }
    }

    /**
     * Keeps the period box ticked only once a range has been chosen.
     */
    private void onPeriodToggled(ItemEvent event) {
        if (periodRange != null) {
            return;
        }
        periodCheck.setSelected(false);
    }

    /**
     * Keeps the client box ticked only once a client has been chosen.
     */
    private void onClientToggled(ItemEvent event) {
        if (selectedClient != null) {
            return;
        }
        clientCheck.setSelected(false);
    }

    /**
     * Reachable only after a successful query, because refreshButtons enables the export button
     * just when reportData is non-null; any export failure is shown in an error dialog.
     */
    private void exportReport(ActionEvent event) {
        try {
            reportData.exportar(this, "Informe_DetallesOTTA.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void choosePeriod(ActionEvent event) {
        // Passes the current range to VObtPeriodo; a null result keeps the previous range and
        // check state.
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, periodRange);
        if (periodDialog.get() == null) {
            return;
        }
        periodRange = periodDialog.get();
        periodField.setText(periodRange + "");
        periodCheck.setSelected(true);
    }

    private void chooseClient(ActionEvent event) {
        ClientSelectDialog selectDialog = new ClientSelectDialog(this, true, true);
        if (selectDialog.getResult() == null) {
            return;
        }
        // The chooser result is cast to Client, so any other type returned here would throw
        // ClassCastException.
        selectedClient = (Client) selectDialog.getResult();
        clientField.setText(selectedClient.name);
        clientCheck.setSelected(true);
    }

    /**
     * On a double click, opens a non-modal work-order editor for the row, using the document
     * number from column 2 and the type kept in the row's extra "tipoDoc" value. Single clicks,
     * and clicks with no selected row, do nothing.
     */
    private void openRelatedDetail(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        int row = detailTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        long docNumber = reportData.getLong(row, 2);
        int docType = reportData.getExtraInt(row, "tipoDoc");
        new WorkOrderEditor(this, false, docNumber, docType);
    }

    private void onQueryClicked(ActionEvent event) {
        this.refreshTable();
    }

    /**
     * Refreshes button states whenever the box changes and, when it becomes ticked, moves focus to
     * the text field so the filter can be typed at once.
     */
    private void onCodeToggled(ItemEvent evt) {
        this.refreshButtons();
        if (codeCheck.isSelected()) {
            codeField.requestFocus();
        }
    }

    private void onCodeFieldAction(ActionEvent evt) {
        this.refreshTable();
    }

    /**
     * Both description radios only move focus back to codeField; the chosen description kind is
     * used at the next query via officialDescRadio.isSelected.
     */
    private void onOfficialDescToggled(ItemEvent evt) {
        if (officialDescRadio.isSelected()) {
            codeField.requestFocus();
        }
    }

    private void onDocDescToggled(ItemEvent evt) {
        if (docDescRadio.isSelected()) {
            codeField.requestFocus();
        }
    }

    /**
     * Builds both keys of the relation from the selected row. The work-order detail comes from
     * column 2, extra "tipoDoc" and column 4; the related sales detail comes from column 15, extra
     * "tipoDocRel" and column 16. After confirmation only that pairing is deleted. A failure shows
     * the error and skips the reload.
     */
    private void removeRelation(ActionEvent evt) {
        int row = detailTable.getSelectedRow();
        long docNumber = reportData.getLong(row, 2);
        int docType = reportData.getExtraInt(row, "tipoDoc");
        int order = reportData.getInt(row, 4);
        long secondaryDocNumber = reportData.getLong(row, 15);
        int secondaryDocType = reportData.getExtraInt(row, "tipoDocRel");
        int secondaryOrder = reportData.getInt(row, 16);
        if (!UtilI.confirm(this, "Está SEGURO de dejar de relacionar el detalle de OT seleccionado\n" + "con el detalle N°" + secondaryOrder + " de la " + DocumentTypes.getName(secondaryDocType)
                + " N°" + secondaryDocNumber + "?\n\n" + "(la relación indicada en la pura fila)")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteRelation(AppContext.Session, docNumber, docType, order, secondaryDocNumber, secondaryDocType, secondaryOrder);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.refreshTable();
    }

    private void showRowPopup(MouseEvent evt) {
        rowPopup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Triggered by the menu item labelled "Boleta...". The user picks a document in BoletaDialog,
     * where -1 means none, then one of its detail lines, then a quantity that defaults to that
     * line's quantity. Cancelling any step returns without changes; otherwise the relation is
     * stored and the table is reloaded.
     */
    private void addRelationWithQuantity(ActionEvent event) {
        int row = detailTable.getSelectedRow();
        long workDocNumber = reportData.getLong(row, 2);
        int workDocType = reportData.getExtraInt(row, "tipoDoc");
        int workOrderNumber = reportData.getInt(row, 4);
        BoletaDialog docDialog = new BoletaDialog(this, true);
        if (docDialog.getNumero() == -1) {
            return;
        }
        long docNumber = docDialog.getNumero();
        int docType = docDialog.getTipo();
        DetailSelectDialog detailDialog = new DetailSelectDialog(this, true, docNumber, docType);
        if (detailDialog.getSelectedDetail() == null) {
            return;
        }
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad?", Util.formatPlain(detailDialog.getSelectedDetail().quantity), 0, false, 6);
        if (quantity == null) {
            return;
        }
        try {
            // The target of the relation comes from getSelectedItem, while the default quantity
            // came from getSelectedDetail; both are read from the same chooser.
            AppContext.DataAccess.addRelation(AppContext.Session, new DetailKey(workDocNumber, workDocType, workOrderNumber), detailDialog.getSelectedItem(), quantity);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.refreshTable();
    }

    /**
     * Reads both relation keys from the selected row, as removeRelation does, and offers the
     * related quantity in column 17 as the default. updateRelationQuantity runs only after a
     * non-null answer and a confirmation that shows the value through Util.getCifraConPuntos.
     */
    private void modifyRelatedQuantity(ActionEvent evt) {
        int row = detailTable.getSelectedRow();
        long workDocNumber = reportData.getLong(row, 2);
        int workDocType = reportData.getExtraInt(row, "tipoDoc");
        int workOrderNumber = reportData.getInt(row, 4);
        long docNumber = reportData.getLong(row, 15);
        int docType = reportData.getExtraInt(row, "tipoDocRel");
        int order = reportData.getInt(row, 16);
        BigDecimal qtyBig = reportData.getBigDecimal(row, 17);
        qtyBig = UtilI.askDecimal(this, "Cantidad en doc.venta?", Util.formatPlain(qtyBig), 0, false, 6);
        if (qtyBig == null) {
            return;
        }
        if (!UtilI.confirm(this, "Está SEGURO de modificar la cantidad asignada a " + Util.getCifraConPuntos(qtyBig) + "?")) {
            return;
        }
        try {
            AppContext.DataAccess.updateRelationQuantity(AppContext.Session, new DetailKey(workDocNumber, workDocType, workOrderNumber), new DetailKey(docNumber, docType, order), qtyBig);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.refreshTable();
    }

    /**
     * Triggered by the menu item labelled "Factura...". Follows the same three-step flow as
     * addRelationWithQuantity, but the document comes from SalesInvoiceDialog and the quantity
     * prompt names the chosen document type and number.
     */
    private void addRelationFromOrder(ActionEvent evt) {
        int row = detailTable.getSelectedRow();
        long workDocNumber = reportData.getLong(row, 2);
        int workDocType = reportData.getExtraInt(row, "tipoDoc");
        int workOrderNumber = reportData.getInt(row, 4);
        SalesInvoiceDialog docDialog = new SalesInvoiceDialog(this, true);
        if (docDialog.getInvoiceNumber() == -1) {
            return;
        }
        long docNumber = docDialog.getInvoiceNumber();
        int docType = docDialog.getDocType();
        DetailSelectDialog detailDialog = new DetailSelectDialog(this, true, docNumber, docType);
        if (detailDialog.getSelectedDetail() == null) {
            return;
        }
        DocumentLine line = detailDialog.getSelectedDetail();
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad del detalle de OT que se vendió ahí? (en " + DocumentTypes.getName(docType) + " N°" + docNumber + ")", Util.formatPlain(line.quantity), 0, false, 6);
        if (quantity == null) {
            return;
        }
        try {
            AppContext.DataAccess.addRelation(AppContext.Session, new DetailKey(workDocNumber, workDocType, workOrderNumber), detailDialog.getSelectedItem(), quantity);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.refreshTable();
    }

    private void onAddRelationClicked(ActionEvent evt) {
    }

    private void showForcePopup(MouseEvent evt) {
        forcePopup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Collects one key per selected row, so several work-order details are forced in one call. The
     * keys are built before the confirmation and simply dropped if the user declines. Example:
     * with rows 2 and 5 selected, two keys go to forceSold together, and the table is then
     * reloaded.
     */
    private void forceSellAll(ActionEvent event) {
        Vector keys = new Vector();
        int[] selectedRows = UtilI.getSelectedRows(detailTable);
        for (int i = 0; i < selectedRows.length; ++i) {
            int row = selectedRows[i];
            long workDocNumber = reportData.getLong(row, 2);
            int workDocType = reportData.getExtraInt(row, "tipoDoc");
            int workOrderNumber = reportData.getInt(row, 4);
            keys.add(new DetailKey(workDocNumber, workDocType, workOrderNumber));
        }
        if (!UtilI.confirm(this, "Todos los detalles seleccionados se marcarán a la fuerza como ya vendidos. Está SEGURO?")) {
            return;
        }
        try {
            AppContext.DataAccess.forceSold(AppContext.Session, keys);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.refreshTable();
    }

    /**
     * Works on the first selected row only and offers its column 13 value as the default total. A
     * null answer cancels, and no confirmation follows the prompt.
     */
    private void forceSellQuantity(ActionEvent event) {
        int row = detailTable.getSelectedRow();
        long workDocNumber = reportData.getLong(row, 2);
        int workDocType = reportData.getExtraInt(row, "tipoDoc");
        int workOrderNumber = reportData.getInt(row, 4);
        BigDecimal qtyBig = reportData.getBigDecimal(row, 13);
        qtyBig = UtilI.askDecimal(this, "Cantidad total del detalle a terminar a la Fuerza?", Util.formatPlain(qtyBig), 0, false, 6);
        if (qtyBig == null) {
            return;
        }
        try {
            AppContext.DataAccess.forceSoldQuantity(AppContext.Session, new DetailKey(workDocNumber, workDocType, workOrderNumber), qtyBig);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.refreshTable();
    }

    /**
     * Mirror of forceSellAll that calls undoForceSold. The menu item is enabled from the first
     * selected row's column 14, while the keys cover every selected row.
     */
    private void undoForceSell(ActionEvent event) {
        Vector keys = new Vector();
        int[] selectedRows = UtilI.getSelectedRows(detailTable);
        for (int i = 0; i < selectedRows.length; ++i) {
            int row = selectedRows[i];
            long workDocNumber = reportData.getLong(row, 2);
            int workDocType = reportData.getExtraInt(row, "tipoDoc");
            int workOrderNumber = reportData.getInt(row, 4);
            keys.add(new DetailKey(workDocNumber, workDocType, workOrderNumber));
        }
        if (!UtilI.confirm(this, "A todos los detalles seleccionados se les quitará la marca de vendido a la fuerza. Está SEGURO?")) {
            return;
        }
        try {
            AppContext.DataAccess.undoForceSold(AppContext.Session, keys);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.refreshTable();
    }

    private void onInvoiceFieldAction(ActionEvent event) {
        this.refreshTable();
    }

    /**
     * Turns the filter widgets into service arguments: -1 for an id, null for period or code, and
     * -1 for the invoice number all mean "no filter". Then it replaces reportData, redraws both
     * tables and recomputes button states.
     */
    private void refreshTable() {
        long invoiceNumber;
        UtilI.commitEdits(this);
        int categoryId = -1;
        int productId = -1;
        // A ticked category box implies that category or product is set, because onCategoryToggled
        // unticks it otherwise and the chooser clears the other field.
        if (categoryCheck.isSelected()) {
            if (category != null) {
                categoryId = category.id;
            } else {
                productId = product.id;
            }
        }
        int clientId = -1;
        Periodo period = null;
        int itemId = -1;
        String code = null;
        int employeeId = -1;
        // Starts from the as-is view; the radio group allows at most one of the two overrides
        // below to match.
        int priceView = DocumentTypes.PRICE_AS_IS;
        if (clientCheck.isSelected()) {
            clientId = selectedClient.id;
        }
        if (periodCheck.isSelected()) {
            period = periodRange;
        }
        if (itemCheck.isSelected()) {
            itemId = item.id;
        }
        if (codeCheck.isSelected()) {
            code = codeField.getText();
        }
        if (employeeCheck.isSelected()) {
            employeeId = employee.id;
        }
        if (withoutTaxRadio.isSelected()) {
            priceView = DocumentTypes.PRICE_WITHOUT_TAX;
        } else if (withTaxRadio.isSelected()) {
            priceView = DocumentTypes.PRICE_WITH_TAX;
        }
        // Invalid text shows a message, focuses the field and returns before the service call, so
        // the previous report stays on screen. An empty field with the box ticked means no invoice
        // filter.
        if (invoiceCheck.isSelected() && invoiceField.getText().length() > 0) {
            if (!Validador.esLong(invoiceField.getText(), 1L)) {
                UtilI.showMessage(this, "Indque un correcto N° de Factura o Boleta relacionado");
                invoiceField.requestFocus();
                return;
            }
            invoiceNumber = Long.parseLong(invoiceField.getText());
        } else {
            invoiceNumber = -1L;
        }
        try {
            // The sort index, description choice, pending flag and format flag are read straight
            // from the widgets. If the call throws, reportData keeps its previous value and button
            // states are not recomputed.
            reportData = AppContext.ReportService.getOrderDetailSalesReport(AppContext.Session, sortCombo.getSelectedIndex(), clientId, period, categoryId, productId, itemId, code, officialDescRadio.isSelected(), employeeId, priceView, onlyPendingCheck.isSelected(), invoiceNumber, shortFormatRadio.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Four width layouts are chosen by format and item filter. The item-filtered ones hold one
        // width fewer: 18 versus 19 in the short layout and 30 versus 31 in the long one.
        if (shortFormatRadio.isSelected()) {
            if (itemId != -1) {
                int[] colWidths = new int[]{5, 9, 9, 18, 7, 9, 20, 4, 9, 7, 9, 4, 9, 8, 9, 8, 9, 17};
                UtilI.fillTable(detailTable, colWidths, reportData, 740);
            } else {
                int[] colWidths = new int[]{5, 9, 8, 14, 7, 9, 12, 17, 4, 8, 6, 9, 4, 9, 8, 9, 8, 9, 17};
                UtilI.fillTable(detailTable, colWidths, reportData, 740);
            }
        } else if (itemId != -1) {
            int[] colWidths = new int[]{5, 9, 9, 18, 7, 9, 20, 4, 9, 7, 9, 4, 9, 8, 9, 8, 9, 14, 9, 10, 10, 15, 16, 9, 7, 11, 10, 9, 13, 11};
            UtilI.fillTable(detailTable, colWidths, reportData, 740);
        } else {
            int[] colWidths = new int[]{5, 9, 8, 14, 7, 9, 12, 17, 4, 8, 6, 9, 4, 9, 8, 9, 8, 9, 14, 9, 10, 10, 15, 16, 9, 7, 11, 10, 9, 13, 11};
            UtilI.fillTable(detailTable, colWidths, reportData, 740);
        }
        // the first three orderings start by date: scroll to the latest rows
        if (sortCombo.getSelectedIndex() <= 2) {
            detailScroll.getViewport().setViewPosition(new Point(0, 1000000));
        }
        // The highlight flag column depends on the item filter. With an item filter, column 12
        // decides; without one, column 13 does. For example, with no item filter a row whose
        // column 13 is true is highlighted on column 13; with an item filter, a row whose column
        // 12 is false is skipped and column 13 is never checked.
        for (int row = 0; row < reportData.size(); ++row) {
            if (itemId != -1 && reportData.getBoolean(row, 12)) {
                UtilI.highlightRow(reportData, detailTable, row, 12);
                continue;
            }
            if (itemId != -1 || !reportData.getBoolean(row, 13)) {
                continue;
            }
            UtilI.highlightRow(reportData, detailTable, row, 13);
        }
        // The totals table always uses the same two-column layout, filled from the report's
        // totals.
        int[] colWidths = new int[]{60, 40};
        UtilI.fillTable(totalsTable, colWidths, reportData.getInfTotales());
        // Called last, so button states reflect the newly loaded reportData.
        this.refreshButtons();
    }

    /**
     * Creates every widget, registers this dialog as listener, places the filter controls at
     * absolute coordinates and sets the defaults: as-is prices, description in document, only
     * pending, short format and invoice box ticked. Whether a default fires an item event depends
     * on whether its listener was added before or after setSelected.
     */
    private void initComponents() {
        formatGroup = new ButtonGroup();
        descriptionGroup = new ButtonGroup();
        rowPopup = new JPopupMenu();
        invoiceMenuItem = new JMenuItem();
        receiptMenuItem = new JMenuItem();
        priceViewGroup = new ButtonGroup();
        forcePopup = new JPopupMenu();
        forceAllMenuItem = new JMenuItem();
        forceQuantityMenuItem = new JMenuItem();
        undoForceMenuItem = new JMenuItem();
        mainPanel = new JPanel();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        relationPanel = new JPanel();
        selectionLabel = new JLabel();
        addRelationButton = new JButton();
        modifyQuantityButton = new JButton();
        removeRelationButton = new JButton();
        moreButton = new JButton();
        optionsPanel = new JPanel();
        filterPanel = new JPanel();
        clientButton = new JButton();
        clientField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        itemCheck = new JCheckBox();
        clientCheck = new JCheckBox();
        itemButton = new JButton();
        itemField = new JTextField();
        periodCheck = new JCheckBox();
        sortLabel = new JLabel();
        priceViewLabel = new JLabel();
        asIsRadio = new JRadioButton();
        withoutTaxRadio = new JRadioButton();
        withTaxRadio = new JRadioButton();
        categoryCheck = new JCheckBox();
        categoryField = new JTextField();
        categoryButton = new JButton();
        queryButtonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        employeeCheck = new JCheckBox();
        employeeField = new JTextField();
        employeeButton = new JButton();
        codeCheck = new JCheckBox();
        codeField = new JTextField();
        docDescRadio = new JRadioButton();
        officialDescRadio = new JRadioButton();
        sortCombo = new JComboBox();
        onlyPendingCheck = new JCheckBox();
        formatLabel = new JLabel();
        shortFormatRadio = new JRadioButton();
        longFormatRadio = new JRadioButton();
        invoiceCheck = new JCheckBox();
        invoiceField = new JTextField();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        // receiptMenuItem carries the "Factura..." label and starts addRelationFromOrder;
        // invoiceMenuItem carries "Boleta..." and starts addRelationWithQuantity, as routed in
        // actionPerformed.
        receiptMenuItem.setText("Factura...");
        receiptMenuItem.addActionListener(this);
        rowPopup.add(receiptMenuItem);
        invoiceMenuItem.setText("Boleta...");
        invoiceMenuItem.addActionListener(this);
        rowPopup.add(invoiceMenuItem);
        forceAllMenuItem.setText("marcar a la fuerza como ya vendido todo(s) el(los) saldo(s)");
        forceAllMenuItem.addActionListener(this);
        forcePopup.add(forceAllMenuItem);
        forceQuantityMenuItem.setText("marcar a la fuerza como vendido sólo una cantidad específica");
        forceQuantityMenuItem.addActionListener(this);
        forcePopup.add(forceQuantityMenuItem);
        undoForceMenuItem.setText("deshacer marcado a la fuerza de ya vendido");
        undoForceMenuItem.addActionListener(this);
        forcePopup.add(undoForceMenuItem);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Órdenes de Trabajo versus Ventas");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());
        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de OT", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailPanel.setLayout(new BorderLayout());
        detailTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);
        detailPanel.add(detailScroll, BorderLayout.CENTER);
        relationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        selectionLabel.setText("Sobre detalle de OT seleccionado :");
        relationPanel.add(selectionLabel);
        addRelationButton.setText("Agregar relación c/Factura/Boleta");
        // Pressing this button opens rowPopup, whose two items start the actual add flows.
        addRelationButton.addMouseListener(this);
        addRelationButton.addActionListener(this);
        relationPanel.add(addRelationButton);
        modifyQuantityButton.setText("Modificar cantidad relacionada");
        modifyQuantityButton.addActionListener(this);
        relationPanel.add(modifyQuantityButton);
        removeRelationButton.setText("Eliminar relación");
        removeRelationButton.addActionListener(this);
        relationPanel.add(removeRelationButton);
        moreButton.setText("...");
        // Has only a mouse listener; pressing it opens forcePopup with the three force actions.
        moreButton.addMouseListener(this);
        relationPanel.add(moreButton);
        detailPanel.add(relationPanel, BorderLayout.SOUTH);
        mainPanel.add(detailPanel, BorderLayout.CENTER);
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(673, 292));
        optionsPanel.setLayout(new BorderLayout());
        filterPanel.setLayout(new AbsoluteLayout());
        clientButton.setText("...");
        clientButton.addActionListener(this);
        filterPanel.add(clientButton, new AbsoluteConstraints(423, 36, -1, -1));
        clientField.setEditable(false);
        filterPanel.add(clientField, new AbsoluteConstraints(135, 36, 288, -1));
        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));
        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));
        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));
        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        filterPanel.add(clientCheck, new AbsoluteConstraints(9, 36, -1, -1));
        itemButton.setText("...");
        itemButton.addActionListener(this);
        filterPanel.add(itemButton, new AbsoluteConstraints(423, 117, -1, -1));
        itemField.setEditable(false);
        filterPanel.add(itemField, new AbsoluteConstraints(135, 117, 288, -1));
        itemCheck.setText("Ítem");
        itemCheck.addItemListener(this);
        filterPanel.add(itemCheck, new AbsoluteConstraints(9, 117, -1, -1));
        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));
        priceViewLabel.setText("Vista de Precios");
        filterPanel.add(priceViewLabel, new AbsoluteConstraints(27, 202, -1, -1));
        priceViewGroup.add(asIsRadio);
        asIsRadio.setSelected(true);
        asIsRadio.setText("tal cual");
        filterPanel.add(asIsRadio, new AbsoluteConstraints(135, 198, -1, -1));
        priceViewGroup.add(withoutTaxRadio);
        withoutTaxRadio.setText("sin iva");
        filterPanel.add(withoutTaxRadio, new AbsoluteConstraints(207, 198, -1, -1));
        priceViewGroup.add(withTaxRadio);
        withTaxRadio.setText("con iva");
        filterPanel.add(withTaxRadio, new AbsoluteConstraints(279, 198, -1, -1));
        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new AbsoluteConstraints(9, 90, -1, -1));
        categoryField.setEditable(false);
        filterPanel.add(categoryField, new AbsoluteConstraints(135, 90, 288, -1));
        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filterPanel.add(categoryButton, new AbsoluteConstraints(423, 90, -1, -1));
        queryButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryButtonPanel.add(queryButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryButtonPanel.add(exportButton);
        filterPanel.add(queryButtonPanel, new AbsoluteConstraints(0, 234, 207, 27));
        employeeCheck.setText("Encargado");
        employeeCheck.addItemListener(this);
        filterPanel.add(employeeCheck, new AbsoluteConstraints(9, 144, -1, -1));
        employeeField.setEditable(false);
        filterPanel.add(employeeField, new AbsoluteConstraints(135, 144, 288, -1));
        employeeButton.setText("...");
        employeeButton.addActionListener(this);
        filterPanel.add(employeeButton, new AbsoluteConstraints(423, 144, -1, -1));
        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);
        filterPanel.add(codeCheck, new AbsoluteConstraints(9, 171, -1, -1));
        codeField.addActionListener(this);
        filterPanel.add(codeField, new AbsoluteConstraints(135, 171, 117, -1));
        descriptionGroup.add(docDescRadio);
        // Selected before its listener is added, so this default does not fire onDocDescToggled.
        docDescRadio.setSelected(true);
        docDescRadio.setText("desc.en doc.");
        docDescRadio.addItemListener(this);
        filterPanel.add(docDescRadio, new AbsoluteConstraints(342, 171, -1, -1));
        descriptionGroup.add(officialDescRadio);
        officialDescRadio.setText("desc.oficial");
        officialDescRadio.addItemListener(this);
        filterPanel.add(officialDescRadio, new AbsoluteConstraints(252, 171, -1, -1));
        // The entry order must stay in step with the service, since the index is what gets sent;
        // indices 0 to 2 are the ones refreshTable's scroll check treats as date-first.
        sortCombo.setModel(new DefaultComboBoxModel(new String[]{"Fecha->Tipo Doc.->Número", "Fecha->Producto(desc.oficial)", "Fecha->Producto(desc.en doc.)", "Producto(desc.oficial)->Tipo Doc.->Número", "Producto(desc.en doc.)->Tipo Doc.->Número", "Cliente->Tipo Doc.->Número"}));
        filterPanel.add(sortCombo, new AbsoluteConstraints(135, 9, 288, -1));
        // Selected without any listener; its state only matters when refreshTable runs.
        onlyPendingCheck.setSelected(true);
        onlyPendingCheck.setText("sólo por facturar");
        filterPanel.add(onlyPendingCheck, new AbsoluteConstraints(441, 189, -1, -1));
        formatLabel.setText("formato:");
        filterPanel.add(formatLabel, new AbsoluteConstraints(225, 237, -1, -1));
        formatGroup.add(shortFormatRadio);
        shortFormatRadio.setSelected(true);
        shortFormatRadio.setText("corto");
        filterPanel.add(shortFormatRadio, new AbsoluteConstraints(288, 234, -1, -1));
        formatGroup.add(longFormatRadio);
        longFormatRadio.setText("largo");
        filterPanel.add(longFormatRadio, new AbsoluteConstraints(351, 234, -1, -1));
        invoiceCheck.setSelected(true);
        invoiceCheck.setText("N°Factura/Bol:");
        filterPanel.add(invoiceCheck, new AbsoluteConstraints(441, 216, -1, -1));
        invoiceField.addActionListener(this);
        filterPanel.add(invoiceField, new AbsoluteConstraints(459, 243, 81, -1));
        optionsPanel.add(filterPanel, BorderLayout.WEST);
        totalsScroll.setPreferredSize(new Dimension(225, 402));
        totalsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        totalsScroll.setViewportView(totalsTable);
        optionsPanel.add(totalsScroll, BorderLayout.EAST);
        mainPanel.add(optionsPanel, BorderLayout.NORTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // pack sizes the dialog from the preferred sizes set above, including the 770 by 510 main
        // panel.
        pack();
    }
}

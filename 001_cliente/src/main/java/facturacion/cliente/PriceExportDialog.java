/*
 * Edits the export settings for a web page. One part is the price lists to export, each with an
 * external code and a yes/no flag for sending the discount percentage. The other part is the
 * "internet" warehouse groups that map to real warehouses. loadData fetches both through
 * AppContext.DataAccess into priceModel and groups. Changes are made only in memory after
 * Modificar switches to edit mode, and Guardar sends the whole set through
 * AppContext.CatalogService.saveExportOptions. Each change rebuilds the affected table from the
 * in-memory data and calls updateButtons, which both selection handlers also call so row-dependent
 * buttons follow the selection.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import facturacion.ent.Warehouse;
import facturacion.ent.WarehouseGroup;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.VObtCualquierCosa;
import reutil.PriceListEntry;
import reutil.Informe;
import reutil.UtilI;

public class PriceExportDialog extends javax.swing.JDialog implements ActionListener, KeyListener {

    // 1 = inicial, 2 = consulta, 4 = edición
    private int mode = 1;
    /**
     * Price-list rows as displayed: list name, external code, and "sí" or "no" for the discount
     * flag. Each row also holds a hidden "id" value that saveChanges reads back.
     */
    private Informe priceModel;
    /**
     * WarehouseGroup objects, edited in place until saved. refreshGroupTable lists them in vector
     * order, so a table row index is also their index here.
     */
    private Vector groups;

    /** Creates new form PriceExportDialog */
    public PriceExportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // The components must exist before the selection listeners are attached and before
        // loadData fills the tables.
        initComponents();
        priceTable.getSelectionModel().addListSelectionListener(new PriceListSelectionHandler(this));
        warehouseTable.getSelectionModel().addListSelectionListener(new WarehouseSelectionHandler(this));
        loadData();
        UtilI.showWindow(this);
    }

    private void loadData() {
        try {
            priceModel = AppContext.DataAccess.getExportPriceLists(AppContext.Session);
            groups = AppContext.DataAccess.getWarehouseGroups(AppContext.Session, true);
        } catch (Exception ex) {
            // On a failed load the mode is left unchanged (1 when the dialog opens), so
            // updateButtons turns off edit, save and cancel.
            UtilI.showError(this, ex);
            updateButtons();
            return;
        }
        bindPriceTable();
        refreshGroupTable();
        // Consult mode is entered only after both fetches succeed and both tables are filled.
        mode = 2;
        updateButtons();
    }

    /**
     * Package-visible so that the selection handlers can call it. Every button's enabled state is
     * derived from mode and the current selections. A selected row of -1 means nothing is
     * selected, so the row-specific actions stay off.
     */
    final void updateButtons() {
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 4);
        cancelButton.setEnabled(mode == 4);

        // determinar si debe habilitar ciertos botones
        int priceRow = priceTable.getSelectedRow();
        int groupRow = warehouseTable.getSelectedRow();
        addPriceButton.setEnabled(mode == 4);
        editCodeButton.setEnabled(mode == 4 && priceRow != -1);
        discountButton.setEnabled(mode == 4 && priceRow != -1);
        addGroupButton.setEnabled(mode == 4);
        renameButton.setEnabled(mode == 4 && groupRow != -1);
        reassignButton.setEnabled(mode == 4 && groupRow != -1);
    }

    private void bindPriceTable() {
        int colwidths[] = {46, 27, 27};
        UtilI.fillTable(priceTable, colwidths, priceModel);
    }

    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        priceTab = new javax.swing.JPanel();
        pricePanel = new javax.swing.JPanel();
        priceScroll = new javax.swing.JScrollPane();
        priceTable = new javax.swing.JTable();
        priceButtonPanel = new javax.swing.JPanel();
        addPriceButton = new javax.swing.JButton();
        changeLabel = new javax.swing.JLabel();
        editCodeButton = new javax.swing.JButton();
        discountButton = new javax.swing.JButton();
        warehouseTab = new javax.swing.JPanel();
        infoLine1 = new javax.swing.JLabel();
        infoLine2 = new javax.swing.JLabel();
        infoLine3 = new javax.swing.JLabel();
        warehousePanel = new javax.swing.JPanel();
        warehouseScroll = new javax.swing.JScrollPane();
        warehouseTable = new javax.swing.JTable();
        warehouseButtonPanel = new javax.swing.JPanel();
        addGroupButton = new javax.swing.JButton();
        renameButton = new javax.swing.JButton();
        reassignButton = new javax.swing.JButton();
        warehouseNoteLabel = new javax.swing.JLabel();
        bottomButtonPanel = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones de Exportación a Pág.Web");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        priceTab.setLayout(new AbsoluteLayout());

        pricePanel.setBorder(new javax.swing.border.TitledBorder(null, "Listas de Precio a exportar", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        pricePanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model; bindPriceTable replaces the contents with priceModel once data is
        // loaded.
        priceTable.setModel(new javax.swing.table.DefaultTableModel(
        new Object [][] {
            {null, null, null},
            {null, null, null},
            {null, null, null},
            {null, null, null}
        },
        new String [] {
            "Lista Precios", "Código externo", "Obs"
        }
    ));
// Key presses on either table go to keyPressed, which removes the selected row on Delete.
priceTable.addKeyListener(this);

priceScroll.setViewportView(priceTable);

pricePanel.add(priceScroll, java.awt.BorderLayout.CENTER);

priceButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

addPriceButton.setText("Agregar");
addPriceButton.addActionListener(this);

priceButtonPanel.add(addPriceButton);

changeLabel.setText("cambiar:");
priceButtonPanel.add(changeLabel);

editCodeButton.setText("Código");
editCodeButton.addActionListener(this);

priceButtonPanel.add(editCodeButton);

discountButton.setText("mostrar % desc");
discountButton.addActionListener(this);

priceButtonPanel.add(discountButton);

pricePanel.add(priceButtonPanel, java.awt.BorderLayout.SOUTH);

priceTab.add(pricePanel, new AbsoluteConstraints(18, 63, 396, 189));

tabs.addTab("Lista(s) de Precio", priceTab);

warehouseTab.setLayout(new AbsoluteLayout());

infoLine1.setText("Puede definir las bodegas \"internet\" cuyo stock publicar.");
warehouseTab.add(infoLine1, new AbsoluteConstraints(27, 18, -1, -1));

infoLine2.setText("Estas pueden coincidir o no con las bodegas reales registradas.");
warehouseTab.add(infoLine2, new AbsoluteConstraints(27, 36, -1, -1));

infoLine3.setText("Una bodega internet puede agrupar una o más bodegas reales.");
warehouseTab.add(infoLine3, new AbsoluteConstraints(27, 54, -1, -1));

warehousePanel.setBorder(new javax.swing.border.TitledBorder(null, "Bodegas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
warehousePanel.setLayout(new java.awt.BorderLayout());

// Placeholder columns; refreshGroupTable sets the real titles and rows.
warehouseTable.setModel(new javax.swing.table.DefaultTableModel(
        new Object [][] {
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        },
        new String [] {
            "Title 1", "Title 2", "Title 3", "Title 4"
        }
    ));
warehouseTable.addKeyListener(this);

warehouseScroll.setViewportView(warehouseTable);

warehousePanel.add(warehouseScroll, java.awt.BorderLayout.CENTER);

warehouseButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

addGroupButton.setText("Agregar");
addGroupButton.addActionListener(this);

warehouseButtonPanel.add(addGroupButton);

renameButton.setText("Renombrar");
renameButton.addActionListener(this);

warehouseButtonPanel.add(renameButton);

reassignButton.setText("Reasignar");
reassignButton.addActionListener(this);

warehouseButtonPanel.add(reassignButton);

warehousePanel.add(warehouseButtonPanel, java.awt.BorderLayout.SOUTH);

warehouseTab.add(warehousePanel, new AbsoluteConstraints(18, 99, 396, 198));

warehouseNoteLabel.setText("Si no define ninguna, entonces se usa el stock total.");
warehouseTab.add(warehouseNoteLabel, new AbsoluteConstraints(27, 72, -1, -1));

tabs.addTab("Bodega", warehouseTab);

mainPanel.add(tabs, new AbsoluteConstraints(0, 0, 441, 342));

editButton.setText("Modificar");
editButton.addActionListener(this);

bottomButtonPanel.add(editButton);

saveButton.setText("Guardar");
saveButton.addActionListener(this);

bottomButtonPanel.add(saveButton);

cancelButton.setText("Cancelar");
cancelButton.addActionListener(this);

bottomButtonPanel.add(cancelButton);

mainPanel.add(bottomButtonPanel, new AbsoluteConstraints(9, 351, 423, 36));

getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 441, 387));

pack();
    }

@Override
public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        // Each button registers this dialog as its listener in initComponents, so the handler is
        // chosen by comparing the event source.
        if (actionEvent.getSource() == addPriceButton) {
            addPriceList(actionEvent);
        } else if (actionEvent.getSource() == editCodeButton) {
            editCode(actionEvent);
        } else if (actionEvent.getSource() == addGroupButton) {
            addGroup(actionEvent);
        } else if (actionEvent.getSource() == renameButton) {
            renameGroup(actionEvent);
        } else if (actionEvent.getSource() == reassignButton) {
            reassignGroup(actionEvent);
        } else if (actionEvent.getSource() == editButton) {
            enterEditMode(actionEvent);
        } else if (actionEvent.getSource() == saveButton) {
            saveChanges(actionEvent);
        } else if (actionEvent.getSource() == cancelButton) {
            cancelEdit(actionEvent);
        } else if (actionEvent.getSource() == discountButton) {
            toggleDiscount(actionEvent);
        }
    }
    
    @Override
    public void keyPressed(KeyEvent keyEvent) {
        // Only the Delete key acts, and the row removed depends on which table had the key event.
        if (keyEvent.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        if (keyEvent.getSource() == priceTable) {
            removePriceRow(keyEvent);
        } else if (keyEvent.getSource() == warehouseTable) {
            removeGroup(keyEvent);
        }
    }
    
    @Override
    public void keyReleased(java.awt.event.KeyEvent keyEvent) {
    }
    
    @Override
    public void keyTyped(java.awt.event.KeyEvent keyEvent) {
    }
    
    
    
    private void addPriceList(java.awt.event.ActionEvent actionEvent) {
        // pedir lista de precios
        PriceList list =
                (PriceList) new PriceListDialog(this, true, -1, false).getResult();
        // Cancelling any of the three prompts leaves the table unchanged.
        if (list == null) {
            return;
        }
        // pedir código externo
        String code = UtilI.askText(this, "Código Externo?");
        if (code == null) {
            return;
        }
        int opt = UtilI.askYesNo(this, "Exportar % descuento?");
        // -1 means the question was cancelled. 1 is stored as "sí" and any other answer as "no".
        if (opt == -1) {
            return;
        }
        // agregar a tabla
        if (opt == 1) {
            priceModel.agregarComoFila(new Object[]{list.name, code, "sí"});
        } else {
            priceModel.agregarComoFila(new Object[]{list.name, code, "no"});
        }
        // guardar id de la lista
        priceModel.agregarAColExtra("id", Integer.valueOf(list.id));
        
        bindPriceTable();
        updateButtons();
    }

    private void editCode(java.awt.event.ActionEvent actionEvent) {
        int row = priceTable.getSelectedRow();
        // The button is enabled only with a selected row, so row is a valid index. The prompt
        // starts from the current code.
        String code = UtilI.askText(this, "Código Externo?",
                String.valueOf(priceModel.get(row, 1)));
        if (code == null) {
            return;
        }
        priceModel.set(row, 1, code);
        bindPriceTable();
        updateButtons();
    }

    private void enterEditMode(java.awt.event.ActionEvent actionEvent) {
        mode = 4;
        updateButtons();
    }

    private void cancelEdit(java.awt.event.ActionEvent actionEvent) {
        // Discards in-memory edits by fetching again. The mode becomes 2 afterwards whether or not
        // the reload reported an error.
        loadData();
        mode = 2;
        updateButtons();
    }

    private void saveChanges(java.awt.event.ActionEvent actionEvent) {
        
        // preparar información a guardar
        Vector info = new Vector();
        // Builds one PriceListEntry per table row, in row order.
        for (int r = 0; r < priceModel.size(); r++) {
            int id = priceModel.getExtraInt(r, "id");
            String code = String.valueOf(priceModel.get(r, 1));
            // The flag comes from the displayed text: "sí" starts with "s" and gives 1, while "no"
            // gives 0.
            int sendDiscount = String.valueOf(priceModel.get(r, 2)).startsWith("s") ? 1 : 0;
            info.add(new PriceListEntry(id, code, sendDiscount));
        }
        
        try {
            // The edited vector is sent as it stands, so a group deleted from the table is simply
            // absent from it.
            AppContext.CatalogService.saveExportOptions(AppContext.Session, info, groups);
        } catch (Exception ex) {
            // On failure the dialog stays in edit mode, so the user can retry or cancel.
            UtilI.showError(this, ex);
            return;
        }
        mode = 2;
        updateButtons();

    }

    private void removePriceRow(KeyEvent keyEvent) {
        int row = priceTable.getSelectedRow();
        // Delete does nothing outside edit mode or when no row is selected.
        if (row == -1 || mode != 4) {
            return;
        }
        priceModel.eliminarFila(row);
        bindPriceTable();
    }

    private void addGroup(java.awt.event.ActionEvent actionEvent) {
        String name = UtilI.askText(this, "Nombre?");
        // An empty name aborts just like cancelling.
        if (name == null || name.length() == 0) {
            return;
        }
        // listar bodegas disponibles
        Vector warehouses;
        try {            
            warehouses = AppContext.DataAccess.listWarehouses(AppContext.Session, DocumentTypes.WAREHOUSE_FILTER);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // hacer elegir bodegas correspondientes
        VObtCualquierCosa dialog = new VObtCualquierCosa(this, true,
                "Seleccione bodega(s)", warehouses);
        // Indexes into the warehouses vector as shown in the selection dialog; null means the
        // dialog was cancelled.
        int[] selected = dialog.getISels();
        if (selected == null) {
            return;
        }
        WarehouseGroup group = new WarehouseGroup();
        group.name = name;
        for (int i = 0; i < selected.length; i++) {
            int row = selected[i];
            group.warehouseIds.add(Integer.valueOf(
                    ((Warehouse) warehouses.get(row)).id));
        }
        // The new group is held only in memory until saveChanges sends it.
        groups.add(group);
        refreshGroupTable();
        updateButtons();
    }
    
    private void renameGroup(java.awt.event.ActionEvent actionEvent) {
        int row = warehouseTable.getSelectedRow();        
        // The button is enabled only with a selected row, and that row matches this vector index.
        WarehouseGroup group = (WarehouseGroup) groups.get(row);
        String name = UtilI.askText(this, "Nombre?", group.name);
        if (name == null || name.length() == 0) {
            return;
        }
        group.name = name;
        refreshGroupTable();
        updateButtons();        
    }
    
    private void reassignGroup(java.awt.event.ActionEvent actionEvent) {
        int row = warehouseTable.getSelectedRow();        
        WarehouseGroup group = (WarehouseGroup) groups.get(row);        
        // listar bodegas disponibles
        Vector warehouses;
        try {
            warehouses = AppContext.DataAccess.listWarehouses(AppContext.Session, DocumentTypes.WAREHOUSE_FILTER);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // hacer elegir bodegas correspondientes
        VObtCualquierCosa dialog = new VObtCualquierCosa(this, true,
                "Seleccione bodega(s) correspondiente a " + group.name, warehouses);
        int[] selected = dialog.getISels();
        if (selected == null) {
            return;
        }        
        // The old assignment is replaced entirely, not merged. Cancelling the selection above
        // keeps the old one.
        group.warehouseIds.clear();
        for (int i = 0; i < selected.length; i++) {
            int r = selected[i];
            group.warehouseIds.add(Integer.valueOf(
                    ((Warehouse) warehouses.get(r)).id));
        }        
        refreshGroupTable();
        updateButtons();
    }

    private void removeGroup(KeyEvent keyEvent) {
        int row = warehouseTable.getSelectedRow();
        if (row == -1 || mode != 4) {
            return;
        }
        // Removing by the table row works because rows follow the vector order.
        groups.removeElementAt(row);
        refreshGroupTable();
        updateButtons();
    }

    private void toggleDiscount(java.awt.event.ActionEvent actionEvent) {
        // Enabled only with a selected row, and uses the same yes/no convention as addPriceList.
        int row = priceTable.getSelectedRow();
        int opt = UtilI.askYesNo(this, "Exportar % descuento?");
        if (opt == -1) {
            return;
        }
        // actualizar tabla
        if (opt == 1) {
            priceModel.set(row, 2, "sí");
        } else {
            priceModel.set(row, 2, "no");
        }
        bindPriceTable();
        updateButtons();
    }

    /**
     * Rebuilds the group table from scratch, one row per group with its name and the names of its
     * warehouses joined by commas. Each name is looked up by id; for example, ids 3 and 7 named
     * "Centro" and "Norte" give "Centro,Norte". A group with no ids shows an empty string.
     */
    private void refreshGroupTable() {
        Informe data = new Informe();
        for (int i = 0; i < groups.size(); i++) {
            WarehouseGroup group = (WarehouseGroup) groups.get(i);
            // generar lista bodegas como string
            String list = "";
            for (int b = 0; b < group.warehouseIds.size(); b++) {
                int id = (Integer) group.warehouseIds.get(b);
                String name;
                if (b > 0) {
                    list += ",";
                }
                try {
                    name = AppContext.DataAccess.getWarehouseName(AppContext.Session, id);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    // A failed name lookup stops the rebuild before fillTable, so the table keeps
                    // its previous rows.
                    return;
                }
                list += name;
            }
            data.agregarComoFila(new Object[]{group.name, list});
        }
        data.setTitulosColumnas(new String[]{"Bodega Internet", "Corresponde a bodega(s):"});
        int[] apr = {30, 70};
        UtilI.fillTable(warehouseTable, apr, data);
    }

    // Variables declaration
    private javax.swing.JButton addGroupButton;
    private javax.swing.JButton addPriceButton;
    private javax.swing.JButton editCodeButton;
    private javax.swing.JButton discountButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton reassignButton;
    private javax.swing.JButton renameButton;
    private javax.swing.JLabel warehouseNoteLabel;
    private javax.swing.JLabel infoLine1;
    private javax.swing.JLabel infoLine2;
    private javax.swing.JLabel infoLine3;
    private javax.swing.JLabel changeLabel;
    private javax.swing.JPanel priceTab;
    private javax.swing.JPanel priceButtonPanel;
    private javax.swing.JPanel pricePanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel warehouseTab;
    private javax.swing.JPanel bottomButtonPanel;
    private javax.swing.JPanel warehousePanel;
    private javax.swing.JPanel warehouseButtonPanel;
    private javax.swing.JScrollPane priceScroll;
    private javax.swing.JScrollPane warehouseScroll;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JTable warehouseTable;
    private javax.swing.JTable priceTable;
    // End of variables declaration

}

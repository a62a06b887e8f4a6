/*
 * A dialog for listing which price list each client is assigned to, and for changing those
 * assignments on the selected rows. Optional filters for client, price list and client type come
 * from picker dialogs. Each filter has a checkbox that can only stay ticked once a value has been
 * picked. loadResults passes the active filters and the chosen ordering to
 * AppContext.ReportService.buildReport, keeps the returned Informe in resultSet and fills the
 * table from it. The assign and unassign actions map the selected rows to client ids through
 * resultSet, call AppContext.DataAccess, and then reload. updateButtons is shared with
 * ClientSelectionListener and keeps the buttons in step with the selection, the current report and
 * the permission check.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.PriceList;
import reutil.Informe;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class ClientAssignDialog extends JDialog implements ActionListener,
        ItemListener, KeyListener, MouseListener {

    /**
     * Set only by pickClient. While it is null, clearClientIfNone unticks clientCheck, so
     * loadResults reads its id only after a client has been picked.
     */
    private Client selectedClient;
    private PriceList selectedPriceList;
    private CustomerType selectedClientType;
    /**
     * Last report built by loadResults; null until the first query succeeds. Table row indexes are
     * used directly as row indexes into it when reading the hidden id values.
     */
    private Informe resultSet;
    private JButton assignGlobalButton, assignPartialButton, clientPickButton,
            priceListPickButton, queryButton, unassignPartialButton, exportButton,
            clientTypePickButton;
    private JComboBox orderCombo;
    private JCheckBox clientCheck, defaultListCheck, priceListCheck,
            clientTypeCheck;
    private JLabel orderLabel, assignLabel;
    private JPanel topPanel, optionsPanel, assignPanel,
            optionsContainerPanel, buttonPanel, 
            assignButtonPanel;
    private JScrollPane scrollPane;
    private JTable table;
    private JTextField clientField, priceListField, clientTypeField;

    /**
     * Called by the constructor, after every load, on key release in the table and from
     * ClientSelectionListener. The permission check runs last so that it overrides the
     * selection-based enabling: without permission 779 all three assignment buttons stay disabled
     * even with rows selected.
     */
    final void updateButtons() {
        exportButton.setEnabled(resultSet != null);
        int row = table.getSelectedRow();

        assignGlobalButton.setEnabled(row != -1);
        assignPartialButton.setEnabled(row != -1);
        unassignPartialButton.setEnabled(row != -1);

        if (!Permiso.ok(779)) {
            assignGlobalButton.setEnabled(false);
            assignPartialButton.setEnabled(false);
            unassignPartialButton.setEnabled(false);
        }
    }

    /** Creates new form ClientAssignDialog */
    public ClientAssignDialog(JFrame parent, boolean modal) {
        // initComponents must run before the selection listener is attached because it creates the
        // table. updateButtons runs before the window is shown, so with no report and no selection
        // only the query controls start enabled.
        super(parent, modal);

        initComponents();
        table.getSelectionModel().addListSelectionListener(new ClientSelectionListener(this));
        updateButtons();
        UtilI.showWindow(this);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        topPanel = new JPanel();
        assignPanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        assignButtonPanel = new JPanel();
        unassignPartialButton = new JButton();
        assignLabel = new JLabel();
        assignGlobalButton = new JButton();
        assignPartialButton = new JButton();
        optionsContainerPanel = new JPanel();
        optionsPanel = new JPanel();
        clientPickButton = new JButton();
        clientField = new JTextField();
        priceListField = new JTextField();
        priceListPickButton = new JButton();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        clientCheck = new JCheckBox();
        priceListCheck = new JCheckBox();
        defaultListCheck = new JCheckBox();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        clientTypeCheck = new JCheckBox();
        clientTypeField = new JTextField();
        clientTypePickButton = new JButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Asignaciones Cliente - Lista de Precios");
        topPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        topPanel.setLayout(new BorderLayout());
        assignPanel.setBorder(BorderFactory.createTitledBorder(null, "Asignaciones", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        assignPanel.setLayout(new BorderLayout());
        // The model starts empty and UtilI.fillTable replaces its contents on each query, so no
        // row can be selected until a report has been loaded.
        table.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);
        assignPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
        assignButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        unassignPartialButton.setText("desasignar Lista Parcial");
        unassignPartialButton.addActionListener(this);
        assignButtonPanel.add(unassignPartialButton);
        assignLabel.setText("                    Asignar Lista :");
        assignButtonPanel.add(assignLabel);
        assignGlobalButton.setText("Global");
        assignGlobalButton.addActionListener(this);
        assignButtonPanel.add(assignGlobalButton);
        assignPartialButton.setText("Parcial");
        assignPartialButton.addActionListener(this);
        assignButtonPanel.add(assignPartialButton);
        assignPanel.add(assignButtonPanel, java.awt.BorderLayout.SOUTH);
        topPanel.add(assignPanel, java.awt.BorderLayout.CENTER);
        optionsContainerPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsContainerPanel.setPreferredSize(new java.awt.Dimension(484, 210));
        optionsContainerPanel.setLayout(new BorderLayout());
        optionsPanel.setLayout(new AbsoluteLayout());
        clientPickButton.setText("...");
        clientPickButton.addActionListener(this);
        optionsPanel.add(clientPickButton, new AbsoluteConstraints(423, 36, -1, -1));
        clientField.setEditable(false);
        optionsPanel.add(clientField, new AbsoluteConstraints(135, 36, 288, -1));
        priceListField.setEditable(false);
        optionsPanel.add(priceListField, new AbsoluteConstraints(135, 63, 171, -1));
        priceListPickButton.setText("...");
        priceListPickButton.addActionListener(this);
        optionsPanel.add(priceListPickButton, new AbsoluteConstraints(306, 63, -1, -1));
        // The selected index, not the text, is sent to buildReport as the ordering, so reordering
        // these entries changes what each index requests (index 0 is "Cliente(Nombre)").
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Cliente(Nombre)", "Cliente(RUT)", "Tipo Cliente->Cliente(Nombre)->Lista de Precios", "Lista de Precios->Cliente(Nombre)", "Lista de Precios->Cliente(RUT)"}));
        optionsPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 288, -1));
        orderLabel.setText("Ordenamiento");
        optionsPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        optionsPanel.add(clientCheck, new AbsoluteConstraints(9, 36, -1, -1));
        priceListCheck.setText("Lista de Precios");
        priceListCheck.addItemListener(this);
        optionsPanel.add(priceListCheck, new AbsoluteConstraints(9, 63, -1, -1));
        // Starts ticked; its state is passed as the last buildReport argument on every query.
        defaultListCheck.setSelected(true);
        defaultListCheck.setText("Incluir la Lista por defecto");
        optionsPanel.add(defaultListCheck, new AbsoluteConstraints(9, 117, -1, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);
        optionsPanel.add(buttonPanel, new AbsoluteConstraints(0, 153, 378, 27));
        clientTypeCheck.setText("Tipo Cliente");
        clientTypeCheck.addItemListener(this);
        optionsPanel.add(clientTypeCheck, new AbsoluteConstraints(9, 90, -1, -1));
        clientTypeField.setEditable(false);
        optionsPanel.add(clientTypeField, new AbsoluteConstraints(135, 90, 171, -1));
        clientTypePickButton.setText("...");
        clientTypePickButton.addActionListener(this);
        optionsPanel.add(clientTypePickButton, new AbsoluteConstraints(306, 90, -1, -1));
        optionsContainerPanel.add(optionsPanel, java.awt.BorderLayout.CENTER);
        topPanel.add(optionsContainerPanel, java.awt.BorderLayout.NORTH);
        getContentPane().add(topPanel, java.awt.BorderLayout.CENTER);
        pack();
    }//GEN-END:initComponents

    /**
     * Routes each event by comparing its source with the components registered in initComponents;
     * a new button needs both a registration and a branch here.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == assignGlobalButton) {
            assignGlobal(e);
        } else if (e.getSource() == assignPartialButton) {
            assignPartial(e);
        } else if (e.getSource() == clientPickButton) {
            pickClient(e);
        } else if (e.getSource() == priceListPickButton) {
            pickPriceList(e);
        } else if (e.getSource() == queryButton) {
            search(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == clientTypePickButton) {
            pickClientType(e);
        } else if (e.getSource() == unassignPartialButton) {
            unassignPartial(e);
        }
    }

    /**
     * Fires on both ticking and unticking; the helpers only undo a tick when no value has been
     * picked for that filter.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == clientCheck) {
            clearClientIfNone(e);
        } else if (e.getSource() == priceListCheck) {
            clearPriceListIfNone(e);
        } else if (e.getSource() == clientTypeCheck) {
            clearClientTypeIfNone(e);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        if (e.getSource() == table) {
            onTableKeyReleased(e);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == table) {
            onTableDoubleClick(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Only a second click opens anything. Because the table is empty until fillTable runs, a
     * selected row implies resultSet is set; the row's "IdCliente" value opens a non-modal
     * ClientDialog for that client.
     */
    private void onTableDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }

        int row = table.getSelectedRow();

        if (row == -1) {
            return;
        }

        int clientId = (Integer) resultSet.getExtra(row, "IdCliente");

        new ClientDialog(this, false, clientId, false);
    }

    /**
     * Keyboard moves change the selection, so the assignment buttons are re-evaluated on each key
     * release.
     */
    private void onTableKeyReleased(KeyEvent e) {
        updateButtons();
    }

    /**
     * Reached only while exportButton is enabled, that is, once resultSet is non-null. Any failure
     * is shown in an error dialog and the dialog stays open.
     */
    private void exportReport(ActionEvent e) {
        try {
            resultSet.exportar(this, "Informe_ListadoAsigClienteLP.html");
        } catch (Exception ex) {
            UtilI.showError(this,ex);
        }
    }

    /**
     * Unticking here raises another item event, but by then the box is already clear and
     * selectedClient is still null, so that second call changes nothing.
     */
    private void clearClientIfNone(ItemEvent e) {
        if (selectedClient == null) {
            clientCheck.setSelected(false);
        }
    }

    private void clearPriceListIfNone(ItemEvent e) {
        if (selectedPriceList == null) {
            priceListCheck.setSelected(false);
        }
    }

    /**
     * The result is read right after the modal dialog is constructed. A null result leaves the
     * previous price list, its field and its checkbox as they were. The type argument is -1 here,
     * unlike the GLOBAL or PARTIAL values used by the assign actions.
     */
    private void pickPriceList(ActionEvent e) {
        PriceListDialog d = new PriceListDialog(this, true, -1, false);

        if (d.getResult() == null) {
            return;
        }

        selectedPriceList = (PriceList) d.getResult();
        priceListField.setText(selectedPriceList.name);
        // Ticking after a pick makes the filter apply on the next query without a separate click.
        priceListCheck.setSelected(true);
    }

    private void pickClient(ActionEvent e) {
        ClientSelectDialog d = new ClientSelectDialog(this, true);
        if (d.getResult() == null) {
            return;
        }

        selectedClient = (Client) d.getResult();
        clientField.setText(selectedClient.name);
        clientCheck.setSelected(true);
    }

    /**
     * Client types are picked through ClientSearchDialog's getSelectedItem, cast to CustomerType;
     * cancelling keeps the previous type.
     */
    private void pickClientType(ActionEvent e) {
        ClientSearchDialog d = new ClientSearchDialog(this, true);

        if (d.getSelectedItem() == null) {
            return;
        }

        selectedClientType = (CustomerType) d.getSelectedItem();
        clientTypeField.setText(selectedClientType.name);
        clientTypeCheck.setSelected(true);
    }

    private void clearClientTypeIfNone(ItemEvent e) {
        if (selectedClientType == null) {
            clientTypeCheck.setSelected(false);
        }
    }

    /**
     * Selected client ids are read before the picker opens, and the picker is limited with
     * PriceList.GLOBAL. A cancel or a failed assignment returns without reloading; on success the
     * report is rebuilt so the table shows the new assignment.
     */
    private void assignGlobal(ActionEvent e) {
        Vector clientIds = getSelectedClientIds();

        PriceListDialog d = new PriceListDialog(this, true,
                PriceList.GLOBAL, false);

        if (d.getResult() == null) {
            return;
        }

        PriceList pl = (PriceList) d.getResult();

        try {
            AppContext.DataAccess.assignPriceList(AppContext.Session,
                    pl.id, clientIds);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        loadResults();
    }

    /**
     * Maps each selected table row to the "idCliente" value stored with that row of resultSet. For
     * example, with rows 0 and 3 selected, the vector holds those two rows' client ids. The vector
     * is passed through Util.normalize before it is returned.
     */
    private Vector getSelectedClientIds() {
        Vector clientIds = new Vector();
        int[] rows = table.getSelectedRows();

        for (int i = 0; i < rows.length; i++) {
            int j = rows[i];
            int clientId;

            // getExtraInt returns an Integer; its int value is boxed again when it is added to the
            // raw Vector.
            clientId = resultSet.getExtraInt(j, "idCliente").intValue();
            clientIds.add(clientId);
        }

        Util.normalize(clientIds);
        return clientIds;
    }

    /**
     * Same flow as assignGlobal, but the picker is limited to PriceList.PARTIAL.
     */
    private void assignPartial(ActionEvent e) {
        Vector clientIds = getSelectedClientIds();

        PriceListDialog d = new PriceListDialog(this, true,
                PriceList.PARTIAL, false);

        if (d.getResult() == null) {
            return;
        }



        PriceList pl = (PriceList) d.getResult();

        try {
            AppContext.DataAccess.assignPriceList(AppContext.Session,
                    pl.id, clientIds);

        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        loadResults();
    }

    /**
     * Confirmation comes first, so a refusal leaves both the data and the selection untouched.
     * Only the selected rows' client ids are sent.
     */
    private void unassignPartial(ActionEvent e) {
        if (!UtilI.confirm(this,
                "Está SEGURO de desasignar a todos los clientes seleccionados la lista PARCIAL que tengan asignada?")) {
            return;
        }

        Vector clientIds = getSelectedClientIds();

        try {
            AppContext.DataAccess.unassignPartialPriceList(AppContext.Session,
                    clientIds);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        loadResults();
    }

    private void search(ActionEvent e) {
        loadResults();
    }

    /**
     * -1 means "no filter" for each id. For example, with only priceListCheck ticked and a picked
     * list whose id is 7, the call is buildReport(session, order, 7, -1, -1, includeDefault). Note
     * that the price list id comes before the client id.
     */
    private void loadResults() {
        int clientId = -1;
        int pricelistId = -1;
        int clientTypeId = -1;

        if (clientCheck.isSelected()) {
            clientId = selectedClient.id;
        }

        if (priceListCheck.isSelected()) {
            pricelistId = selectedPriceList.id;
        }

        if (clientTypeCheck.isSelected()) {
            clientTypeId = selectedClientType.id;
        }

        try {
            // If this throws, the error is shown and resultSet and the table keep their previous
            // contents.
            resultSet = AppContext.ReportService.buildReport(
                    AppContext.Session,
                    orderCombo.getSelectedIndex(),
                    pricelistId,
                    clientId,
                    clientTypeId,
                    defaultListCheck.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        // One width per report column, five in all, in the same order as the columns fillTable
        // receives.
        int[] widths = new int[]{16, 39, 11, 25, 9};

        UtilI.fillTable(table, widths, resultSet);
        // Runs after fillTable so that export becomes enabled for the new report and the
        // assignment buttons reflect whatever selection remains.
        updateButtons();
    }
}

/*
 * A dialog for listing which dispatch sector each comuna is assigned to, and for moving the
 * selected comunas to another sector. A picked sector and a picked comuna can each be used as an
 * exact filter. Two free-text filters can also be applied, and pressing Enter in either of their
 * fields runs the query. loadResults sends the filters and the ordering index to
 * AppContext.ReportService.buildReport, keeps the Informe in resultSet and fills the table from
 * it. assignComunas reads comuna ids from the selected rows through resultSet, calls
 * AppContext.CatalogService.assignComunas and reloads. updateButtons is shared with
 * SectorComunaSelectionListener.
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
import facturacion.ent.DispatchSector;
import reutil.Comuna;
import reutil.Informe;
import reutil.Permiso;
import reutil.UtilI;

public class SectorComunaAssignDialog extends JDialog implements ActionListener, ItemListener,
        KeyListener, MouseListener {

    /**
     * Set only by pickSector; clearSectorIfNone keeps sectorCheck unticked while it is null, so
     * loadResults reads its id only after a pick.
     */
    private DispatchSector selectedSector;
    private Comuna selectedComuna;
    /**
     * Null until the first query succeeds, which keeps export disabled; table row indexes index
     * into it directly.
     */
    private Informe resultSet;
    private JButton assignButton, comunaPickButton, queryButton, exportButton, sectorPickButton;
    private JComboBox orderCombo;
    private JCheckBox comunaCheck, comunaFilterCheck, sectorFilterCheck, sectorCheck;
    private JLabel orderLabel;
    private JPanel topPanel, optionsPanel, assignPanel,
            optionsContainerPanel, buttonPanel,
            assignButtonPanel;
    private JScrollPane scrollPane;
    private JTable table;
    private JTextField comunaField, comunaFilterField, sectorFilterField, sectorField;

    /**
     * Enables the single assign button only when a row is selected and permission 9554 is granted.
     * The permission check comes last so that it overrides the selection.
     */
    final void updateButtons() {
        exportButton.setEnabled(resultSet != null);
        int row = table.getSelectedRow();

        assignButton.setEnabled(row != -1);

        if (!Permiso.ok(9554)) {
            assignButton.setEnabled(false);
        }
    }

    public SectorComunaAssignDialog(JFrame parent, boolean modal) {
        // The table must exist before the selection listener is attached. The buttons are set
        // before the window is shown.
        super(parent, modal);

        initComponents();
        table.getSelectionModel().addListSelectionListener(new SectorComunaSelectionListener(this));
        updateButtons();
        UtilI.showWindow(this);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        topPanel = new JPanel();
        assignPanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        assignButtonPanel = new JPanel();
        assignButton = new JButton();
        optionsContainerPanel = new JPanel();
        optionsPanel = new JPanel();
        sectorPickButton = new JButton();
        sectorField = new JTextField();
        comunaField = new JTextField();
        comunaPickButton = new JButton();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        sectorCheck = new JCheckBox();
        comunaCheck = new JCheckBox();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        comunaFilterCheck = new JCheckBox();
        comunaFilterField = new JTextField();
        sectorFilterCheck = new JCheckBox();
        sectorFilterField = new JTextField();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Asignaciones Sector de Despacho - Comunas");
        topPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        topPanel.setLayout(new BorderLayout());
        assignPanel.setBorder(BorderFactory.createTitledBorder(null, "Asignaciones", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        assignPanel.setLayout(new BorderLayout());
        table.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);
        assignPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
        assignButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        assignButton.setText("asignar comunas seleccionadas a...");
        assignButton.addActionListener(this);
        assignButtonPanel.add(assignButton);
        assignPanel.add(assignButtonPanel, java.awt.BorderLayout.SOUTH);
        topPanel.add(assignPanel, java.awt.BorderLayout.CENTER);
        optionsContainerPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsContainerPanel.setPreferredSize(new java.awt.Dimension(484, 210));
        optionsContainerPanel.setLayout(new BorderLayout());
        optionsPanel.setLayout(new AbsoluteLayout());
        sectorPickButton.setText("...");
        sectorPickButton.addActionListener(this);
        optionsPanel.add(sectorPickButton, new AbsoluteConstraints(306, 36, -1, -1));
        sectorField.setEditable(false);
        optionsPanel.add(sectorField, new AbsoluteConstraints(135, 36, 171, -1));
        comunaField.setEditable(false);
        optionsPanel.add(comunaField, new AbsoluteConstraints(135, 63, 171, -1));
        comunaPickButton.setText("...");
        comunaPickButton.addActionListener(this);
        optionsPanel.add(comunaPickButton, new AbsoluteConstraints(306, 63, -1, -1));
        // The index is sent as the ordering: 0 orders by comuna, and 1 orders by dispatch sector
        // and then comuna.
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Comuna", "Sector Despacho->Comuna"}));
        optionsPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 216, -1));
        orderLabel.setText("Ordenamiento");
        optionsPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
        sectorCheck.setText("Sector Despacho");
        sectorCheck.addItemListener(this);
        optionsPanel.add(sectorCheck, new AbsoluteConstraints(9, 36, -1, -1));
        comunaCheck.setText("Comuna");
        comunaCheck.addItemListener(this);
        optionsPanel.add(comunaCheck, new AbsoluteConstraints(9, 63, -1, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);
        optionsPanel.add(buttonPanel, new AbsoluteConstraints(0, 153, 378, 27));
        // Both text filters start ticked, so typed text applies without ticking anything. An empty
        // field still counts as no filter in loadResults.
        comunaFilterCheck.setSelected(true);
        comunaFilterCheck.setText("Comuna");
        comunaFilterCheck.addItemListener(this);
        optionsPanel.add(comunaFilterCheck, new AbsoluteConstraints(9, 117, -1, -1));
        // A JTextField fires an action event when Enter is pressed, which actionPerformed turns
        // into a query.
        comunaFilterField.addActionListener(this);
        optionsPanel.add(comunaFilterField, new AbsoluteConstraints(135, 117, 171, -1));
        sectorFilterCheck.setSelected(true);
        sectorFilterCheck.setText("Sector Despacho");
        sectorFilterCheck.addItemListener(this);
        optionsPanel.add(sectorFilterCheck, new AbsoluteConstraints(9, 90, -1, -1));
        sectorFilterField.addActionListener(this);
        optionsPanel.add(sectorFilterField, new AbsoluteConstraints(135, 90, 171, -1));
        optionsContainerPanel.add(optionsPanel, java.awt.BorderLayout.CENTER);
        topPanel.add(optionsContainerPanel, java.awt.BorderLayout.NORTH);
        getContentPane().add(topPanel, java.awt.BorderLayout.CENTER);
        pack();
    }//GEN-END:initComponents

    /**
     * Dispatches by comparing the event source with each registered component, including the two
     * filter text fields.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == assignButton) {
            assignComunas(e);
        } else if (e.getSource() == sectorPickButton) {
            pickSector(e);
        } else if (e.getSource() == comunaPickButton) {
            pickComuna(e);
        } else if (e.getSource() == queryButton) {
            search(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == comunaFilterField) {
            onComunaFilterAction(e);
        } else if (e.getSource() == sectorFilterField) {
            onSectorFilterAction(e);
        }
    }

    /**
     * The sector and comuna checkboxes undo a tick that has no picked value. The filter checkboxes
     * only move focus to their field.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == sectorCheck) {
            clearSectorIfNone(e);
        } else if (e.getSource() == comunaCheck) {
            clearComunaIfNone(e);
        } else if (e.getSource() == comunaFilterCheck) {
            focusComunaFilter(e);
        } else if (e.getSource() == sectorFilterCheck) {
            focusSectorFilter(e);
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
     * Acts only on a double click with a row selected. It reads the row's "IdCliente" value and
     * opens a non-modal ClientDialog with it.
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

    private void onTableKeyReleased(KeyEvent e) {
        updateButtons();
    }

    /**
     * Reached only while exportButton is enabled, that is, with a non-null resultSet. Errors are
     * shown in a dialog.
     */
    private void exportReport(ActionEvent e) {
        try {
            resultSet.exportar(this, "Informe_ListadoAsigClienteLP.html");
        } catch (Exception ex) {
            UtilI.showError(this,ex);
        }
    }

    private void clearSectorIfNone(ItemEvent e) {
        if (selectedSector == null) {
            sectorCheck.setSelected(false);
        }
    }

    /**
     * Unticking fires a second item event, which finds the box already clear and changes nothing.
     */
    private void clearComunaIfNone(ItemEvent e) {
        if (selectedComuna == null) {
            comunaCheck.setSelected(false);
        }
    }

    /**
     * A null selection, meaning the picker was cancelled, keeps the previous comuna and checkbox
     * state. A pick ticks comunaCheck so the filter applies on the next query.
     */
    private void pickComuna(ActionEvent e) {
        CommuneSelectDialog d = new CommuneSelectDialog(this, true);

        if (d.getSelected() == null) {
            return;
        }

        selectedComuna = (Comuna) d.getSelected();
        comunaField.setText(selectedComuna.nombre);
        comunaCheck.setSelected(true);
    }

    private void search(ActionEvent e) {
        loadResults();
    }

    /**
     * getSelectedEntity already returns a DispatchSector, so no cast is needed, unlike the comuna
     * picker.
     */
    private void pickSector(ActionEvent e) {
        SectorSelectDialog d = new SectorSelectDialog(this, true);

        if (d.getSelectedEntity() == null) {
            return;
        }

        selectedSector = d.getSelectedEntity();
        sectorField.setText(selectedSector.name);
        sectorCheck.setSelected(true);
    }

    /**
     * Focus moves only when the box becomes ticked; unticking leaves focus where it is.
     */
    private void focusComunaFilter(ItemEvent e) {
        if (comunaFilterCheck.isSelected()) {
            comunaFilterField.requestFocus();
        }
    }

    /**
     * Rows come from UtilI.getSelectedRows. Each row's "idComuna" value arrives as a Long and is
     * narrowed to int before being boxed into the vector. No normalising step is applied, unlike
     * the client dialog.
     */
    private Vector getSelectedComunaIds() {
        Vector v = new Vector();
        int[] ix = UtilI.getSelectedRows(table);

        for (int i = 0; i < ix.length; i++) {
            int j = ix[i];
            int comunaId;

            comunaId = resultSet.getExtraLong(j, "idComuna").intValue();
            v.add(comunaId);
        }

        return v;
    }

    /**
     * The target sector is picked first so that the confirmation can name it. Ids are read only
     * after confirmation, and cancelling at either step changes nothing. A failed call returns
     * without reloading.
     */
    private void assignComunas(ActionEvent e) {
        SectorSelectDialog d = new SectorSelectDialog(this, true);

        if (d.getSelectedEntity() == null) {
            return;
        }

        DispatchSector sector = d.getSelectedEntity();

        if (!UtilI.confirm(this, "Está SEGURO de asignar las comunas seleccionadas al sector " + sector.name + "?")) {
            return;
        }

        Vector comunaIds = getSelectedComunaIds();

        try {
            AppContext.CatalogService.assignComunas(AppContext.Session,
                    comunaIds, sector.id);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        loadResults();
    }

    private void onComunaFilterAction(ActionEvent e) {
        loadResults();
    }

    private void onSectorFilterAction(ActionEvent e) {
        loadResults();
    }

    private void focusSectorFilter(ItemEvent e) {
        if (sectorFilterCheck.isSelected()) {
            sectorFilterField.requestFocus();
        }
    }

    private void loadResults() {
        // Runs before any field text is read, so the text filters below see the values the user
        // has just typed.
        UtilI.commitEdits(this);

        int sectorId = -1;
        int comunaId = -1;
        String sectorFilter = null;
        String comunaFilter = null;

        if (sectorCheck.isSelected()) {
            sectorId = selectedSector.id;
        }

        if (comunaCheck.isSelected()) {
            comunaId = selectedComuna.id;
        }

        // An unticked box and an empty field both give null. For example, ticked with "" sends
        // null, and ticked with "nor" sends "nor".
        if (sectorFilterCheck.isSelected() && sectorFilterField.getText().length() > 0) {
            sectorFilter = sectorFilterField.getText();
        }

        if (comunaFilterCheck.isSelected() && comunaFilterField.getText().length() > 0) {
            comunaFilter = comunaFilterField.getText();
        }

        try {
            // -1 means no filter for each id. On failure the error is shown and the previous
            // resultSet and table are kept.
            resultSet = AppContext.ReportService.buildReport(
                    AppContext.Session,
                    orderCombo.getSelectedIndex(),
                    sectorId,
                    comunaId,
                    sectorFilter,
                    comunaFilter);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        // One width for each of the report's four columns, in column order.
        int[] widths = new int[]{25, 25, 25, 25};

        UtilI.fillTable(table, widths, resultSet);
        updateButtons();
    }
}

/*
 * Builds a dialog that queries a factoring listing from the report service, filtered by an
 * optional client, supplier and factoring period. It shows the returned rows and their totals in
 * two tables, exports that result, and opens a detail window when a row is double-clicked. Each
 * "..." button opens a selector, stores the chosen entity in a field and ticks its checkbox. The
 * item handlers untick a box when nothing has been chosen for it. Consultar turns the ticked boxes
 * into arguments, keeps the returned Informe in resultado and refills both tables, and Exportar
 * and the double-click both read that stored result.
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
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class FactoringListDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{
    /**
     * Last entities picked through the selector buttons. Unticking a filter box does not clear
     * them, so ticking the box again reuses the earlier choice and the name still shown in its
     * field.
     */
    private Client selectedCliente;
    private Supplier2 selectedProveedor;
    private Periodo selectedPeriodo;
    /**
     * Result of the last successful query, null until one succeeds. Export and row detail read
     * from it, and the table row indices match its rows.
     */
    private Informe resultado;
    
    /**
     * Components must exist before updateExportButton runs. Since resultado is still null here,
     * Exportar starts disabled until a query succeeds.
     */
    public FactoringListDialog(JFrame owner, boolean modal)
    {
        super(owner, modal);
        initComponents();
        updateExportButton();
        
        UtilI.showWindow(this);
    }
    
    /**
     * Called at startup and after each successful query, so the button is enabled only while there
     * is a result to export.
     */
    private void updateExportButton()
    {
        this.exportarButton.setEnabled(this.resultado != null);
    }

    /**
     * Builds the layout. Options and totals go at the top, with absolutely positioned filters on
     * the west and the totals table on the east, and the factoring list fills the rest. This
     * dialog is the single listener for every button, filter checkbox and the list table.
     */
    private void initComponents()
    {
        this.mainPanel = new JPanel();
        this.optionsPanel = new JPanel();
        this.totalsScroll = new JScrollPane();
        this.totalsTable = new JTable();
        this.filtersPanel = new JPanel();
        this.clienteButton = new JButton();
        this.clienteField = new JTextField();
        this.periodoButton = new JButton();
        this.periodoField = new JTextField();
        this.ordenamientoCombo = new JComboBox();
        this.ordenamientoLabel = new JLabel();
        this.clienteCheck = new JCheckBox();
        this.periodoCheck = new JCheckBox();
        this.pagosPendientesCheck = new JCheckBox();
        this.buttonsPanel = new JPanel();
        this.consultarButton = new JButton();
        this.exportarButton = new JButton();
        this.proveedorCheck = new JCheckBox();
        this.proveedorField = new JTextField();
        this.proveedorButton = new JButton();
        this.deudaClientesCheck = new JCheckBox();
        this.factoringsPanel = new JPanel();
        this.factoringsScroll = new JScrollPane();
        this.factoringsTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Factorings");
        this.mainPanel.setPreferredSize(new Dimension(760, 510));
        
//use BorderLayout
        mainPanel.setLayout(new BorderLayout());

        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.optionsPanel.setAlignmentX(0.0F);
        this.optionsPanel.setAlignmentY(0.0F);
        this.optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 245));
        this.optionsPanel.setMinimumSize(new Dimension(493, 245));
        this.optionsPanel.setPreferredSize(new Dimension(493, 238));
        
//use BorderLayout
        optionsPanel.setLayout(new BorderLayout());

        this.totalsScroll.setPreferredSize(new Dimension(230, 140));
        
        // Starts with no rows or columns; runQuery replaces the content through UtilI.fillTable.
        this.totalsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[0]));
        this.totalsScroll.setViewportView(this.totalsTable);

        this.optionsPanel.add(this.totalsScroll, "East");

        this.filtersPanel.setLayout(new AbsoluteLayout());

        this.clienteButton.setText("...");
        this.clienteButton.addActionListener(this);
        this.filtersPanel.add(this.clienteButton, new AbsoluteConstraints(432, 36, -1, -1));

        this.clienteField.setEditable(false);
        this.filtersPanel.add(this.clienteField, new AbsoluteConstraints(144, 36, 288, -1));

        this.periodoButton.setText("...");
        this.periodoButton.addActionListener(this);
        this.filtersPanel.add(this.periodoButton, new AbsoluteConstraints(315, 90, -1, -1));

        this.periodoField.setEditable(false);
        this.filtersPanel.add(this.periodoField, new AbsoluteConstraints(144, 90, 171, -1));

        // The selected index, not the text, is sent to the report service. With this order, 0 is
        // Fecha, 1 is Código Interno and 2 is Id, so reordering or inserting entries changes the
        // ordering the service receives.
        this.ordenamientoCombo.setModel(new DefaultComboBoxModel(new String[]{"Fecha", "Código Interno", "Id"}));
        this.filtersPanel.add(this.ordenamientoCombo, new AbsoluteConstraints(144, 9, 171, -1));

        this.ordenamientoLabel.setText("Ordenamiento");
        this.filtersPanel.add(this.ordenamientoLabel, new AbsoluteConstraints(27, 9, -1, -1));

        this.clienteCheck.setText("Cliente");
        this.clienteCheck.addItemListener(this);
        this.filtersPanel.add(this.clienteCheck, new AbsoluteConstraints(9, 36, -1, -1));

        this.periodoCheck.setText("Período Factoring");
        this.periodoCheck.addItemListener(this);
        this.filtersPanel.add(this.periodoCheck, new AbsoluteConstraints(9, 90, -1, -1));

        this.pagosPendientesCheck.setText("Sólo c/pagos pendientes del factoring");
        this.filtersPanel.add(this.pagosPendientesCheck, new AbsoluteConstraints(9, 117, -1, -1));

        // Alignment 0 is FlowLayout.LEFT, with a 5-pixel horizontal gap and no vertical gap.
        this.buttonsPanel.setLayout(new FlowLayout(0, 5, 0));

        this.consultarButton.setText("Consultar");
        this.consultarButton.addActionListener(this);
        this.buttonsPanel.add(this.consultarButton);

        this.exportarButton.setText("Exportar");
        this.exportarButton.addActionListener(this);
        this.buttonsPanel.add(this.exportarButton);

        this.filtersPanel.add(this.buttonsPanel, new AbsoluteConstraints(0, 180, 387, 27));

        this.proveedorCheck.setText("Proveedor");
        this.proveedorCheck.addItemListener(this);
        this.filtersPanel.add(this.proveedorCheck, new AbsoluteConstraints(9, 63, -1, -1));

        this.proveedorField.setEditable(false);
        this.filtersPanel.add(this.proveedorField, new AbsoluteConstraints(144, 63, 288, -1));

        this.proveedorButton.setText("...");
        this.proveedorButton.addActionListener(this);
        this.filtersPanel.add(this.proveedorButton, new AbsoluteConstraints(432, 63, -1, -1));

        this.deudaClientesCheck.setText("Sólo c/deuda de clientes");
        this.filtersPanel.add(this.deudaClientesCheck, new AbsoluteConstraints(9, 144, -1, -1));

        this.optionsPanel.add(this.filtersPanel, "West");

        
        mainPanel.add(this.optionsPanel, BorderLayout.NORTH);

        this.factoringsPanel.setBorder(BorderFactory.createTitledBorder(null, "Factorings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.factoringsPanel.setAlignmentX(0.0F);
        this.factoringsPanel.setAlignmentY(0.0F);
        
//use BorderLayout
        factoringsPanel.setLayout(new BorderLayout());

        this.factoringsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[0]));
        this.factoringsTable.addMouseListener(this);
        this.factoringsScroll.setViewportView(this.factoringsTable);
        factoringsPanel.add(this.factoringsScroll, BorderLayout.CENTER);

        
        this.mainPanel.add(this.factoringsPanel, BorderLayout.CENTER);        

        getContentPane().add(this.mainPanel, BorderLayout.CENTER);
        
        pack();
    }

    /**
     * All buttons share this listener, so the source component's identity picks the handler; a
     * button not listed here does nothing.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == this.clienteButton)
            chooseCliente(evt);
        else if (evt.getSource() == this.periodoButton)
            choosePeriodo(evt);
        else if (evt.getSource() == this.consultarButton)
            runQuery(evt);
        else if (evt.getSource() == this.exportarButton)
            exportReport(evt);
        else if (evt.getSource() == this.proveedorButton)
            chooseProveedor(evt);
    }

    /**
     * Fires both when a box is ticked and when it is unticked. Only the tick case matters, because
     * each handler just blocks a tick that has no chosen entity behind it.
     */
    public void itemStateChanged(ItemEvent evt)
    {
        if (evt.getSource() == this.clienteCheck)
            resetClienteCheck(evt);
        else if (evt.getSource() == this.periodoCheck)
            resetPeriodoCheck(evt);
        else if (evt.getSource() == this.proveedorCheck)
            resetProveedorCheck(evt);
    }

    public void mouseClicked(MouseEvent evt)
    {
        if (evt.getSource() == this.factoringsTable)
            openFactoringDetail(evt);
    }

    /**
     * The remaining MouseListener methods are required by the interface; only clicks on the list
     * table are handled.
     */
    public void mouseEntered(MouseEvent evt)
    {
    }

    public void mouseExited(MouseEvent evt)
    {
    }

    public void mousePressed(MouseEvent evt)
    {
    }

    public void mouseReleased(MouseEvent evt)
    {
    }

    private void openFactoringDetail(MouseEvent evt)
    {
        // Single clicks only select the row; only a double click opens the detail.
        if (evt.getClickCount() != 2) 
            return;
        
        // The selected view row is used directly as the report row index. This lines up because
        // the table is filled straight from resultado and no sorter is installed.
        int selectedRow = this.factoringsTable.getSelectedRow();
        if (selectedRow == -1)
            return;
        
        // Column 0 of the report holds the factoring id passed to the detail window, which is
        // opened without blocking this dialog.
        int factoringId = resultado.getInt(selectedRow, 0);
        new FactoringDialog(this, false, factoringId);        
    }

    private void exportReport(ActionEvent evt)
    {
        try
        {
            // The export is handed the dialog as parent plus a default file name; any failure is
            // reported in an error dialog and the stored result is left as it was.
            this.resultado.exportar(this, "Informe_ListadoFactorings.html");
        }
        catch (Exception exc)
        {
            UtilI.showError(this, exc);
        }
    }

    private void resetClienteCheck(ItemEvent evt)
    {
        // A user tick with no client chosen is undone at once. When chooseCliente ticks the box,
        // selectedCliente is already set, so the tick stays.
        if (this.selectedCliente == null)
            this.clienteCheck.setSelected(false);
    }

    private void resetPeriodoCheck(ItemEvent evt)
    {
        if (this.selectedPeriodo == null)
            this.periodoCheck.setSelected(false);
    }

    private void choosePeriodo(ActionEvent evt)
    {
        // The current period is passed in as the starting value. A null result means no period was
        // picked, and the previous choice and field text are kept.
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, this.selectedPeriodo);

        if (periodDialog.get() == null)
            return;

        this.selectedPeriodo = periodDialog.get();
        // The field shows the Periodo's string form, and the tick comes last so resetPeriodoCheck
        // sees a non-null period.
        this.periodoField.setText("" + this.selectedPeriodo);
        this.periodoCheck.setSelected(true);
    }

    private void runQuery(ActionEvent evt)
    {
        // -1 and null are what the service receives for an unticked filter. A box can only stay
        // ticked with an entity behind it, so dereferencing the selection below relies on that
        // rule.
        int clientId = -1;
        int proveedorId = -1;
        Periodo factoringPeriod = null;
        
        boolean onlyPagosPendientes = this.pagosPendientesCheck.isSelected();
        boolean onlyWithDebt = this.deudaClientesCheck.isSelected();
        
        if (this.clienteCheck.isSelected())
            clientId = this.selectedCliente.id;
        if (this.proveedorCheck.isSelected())
            proveedorId = this.selectedProveedor.id;
        if (this.periodoCheck.isSelected())
            factoringPeriod = this.selectedPeriodo;

        try
        {
            // Checkboxes are read at click time, so a box unticked after choosing leaves the
            // stored entity unused. For example, with only Proveedor ticked the call gets clientId
            // -1, the supplier's id and a null period.
            this.resultado = 
                AppContext.ReportService.listFactorings(
                    AppContext.Session, 
                    this.ordenamientoCombo.getSelectedIndex(), 
                    clientId, 
                    proveedorId,
                    factoringPeriod, 
                    onlyPagosPendientes,
                    onlyWithDebt);
        }
        catch (Exception exc)
        {
            // On failure the earlier resultado and both tables stay unchanged, and the method
            // returns before any table is refilled.
            UtilI.showError(this, exc);
            return;
        }

        // Relative widths for the ten listing columns, handed to UtilI.fillTable with the report.
        // The totals table gets a 60/40 split between its two columns.
        int[] columnWidths = 
        {
            7,9,9,9,21,9,9,9,9,9
        };
        UtilI.fillTable(this.factoringsTable, columnWidths, this.resultado);
        // A very large vertical offset moves the view toward the last rows of the new listing.
        this.factoringsScroll.getViewport().setViewPosition(new Point(0, 1000000));

        int[] totalsColumns = 
        {
            60,40
        };
        UtilI.fillTable(this.totalsTable, totalsColumns, this.resultado.getInfTotales());
        
        // Runs only after a successful query, enabling Exportar for the new result.
        updateExportButton();
    }

    private void chooseCliente(ActionEvent evt)
    {
        // The selection is read right after construction, so the selector must be finished by the
        // time its constructor returns. A null result leaves the earlier client in place.
        ClientSelectDialog clienteDialog = new ClientSelectDialog(this, true);
        
        if (clienteDialog.getResult() == null)
            return;
        
        // The entity is stored before the box is ticked; reversed, resetClienteCheck would see
        // null and undo the tick.
        this.selectedCliente = (Client)clienteDialog.getResult();
        this.clienteField.setText(this.selectedCliente.name);
        this.clienteCheck.setSelected(true);
    }

    private void resetProveedorCheck(ItemEvent evt)
    {
        // Same rule as the client box: a tick with no supplier behind it is reverted.
        if (this.selectedProveedor == null)
            this.proveedorCheck.setSelected(false);
    }

    private void chooseProveedor(ActionEvent evt)
    {
        SupplierSelectDialog proveedorDialog = new SupplierSelectDialog(this, true);
        
        if (proveedorDialog.getSelected()== null)
            return;
        
        // As with the client, the supplier is stored before the tick so the item handler keeps the
        // box selected.
        this.selectedProveedor = (Supplier2)proveedorDialog.getSelected();
        this.proveedorField.setText(this.selectedProveedor.name);
        this.proveedorCheck.setSelected(true);
    }

    private JButton clienteButton;
    private JButton consultarButton;
    private JButton periodoButton;
    private JButton exportarButton;
    private JButton proveedorButton;
    private JComboBox ordenamientoCombo;
    private JCheckBox clienteCheck;
    private JCheckBox deudaClientesCheck;
    private JCheckBox pagosPendientesCheck;
    private JCheckBox periodoCheck;
    private JCheckBox proveedorCheck;
    private JLabel ordenamientoLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel factoringsPanel;
    private JPanel filtersPanel;
    private JPanel buttonsPanel;
    private JScrollPane totalsScroll;
    private JScrollPane factoringsScroll;
    private JTable factoringsTable;
    private JTable totalsTable;
    private JTextField clienteField;
    private JTextField periodoField;
    private JTextField proveedorField;    
}

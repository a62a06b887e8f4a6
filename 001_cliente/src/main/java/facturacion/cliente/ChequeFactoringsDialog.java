/*
 * Builds and shows a report of cheque factorings from AppContext.ReportService, filtered by an
 * optional client, supplier and factoring period plus two flag boxes, with the report's totals in
 * a side table. Each entity filter pairs a checkbox with a read-only field and a "..." picker
 * button. The picker stores the chosen entity and ticks the box, while the box handler clears any
 * tick made before an entity exists. Consultar runs search, which keeps the resulting report in a
 * field. That stored report feeds both tables, the HTML export and the double-click lookup that
 * opens FactoringDialog2 for the clicked row.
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
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, checkbox and the table, so each handler below
 * dispatches on the identity of the event source.
 */
public class ChequeFactoringsDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
    
    /**
     * Set only by chooseClient; it is kept when the checkbox is cleared, so ticking the box again
     * reuses the same client.
     */
    private facturacion.ent.Client client;
    /**
     * Set only by chooseSupplier; search sends its id, not its code.
     */
    private facturacion.ent.Supplier2 supplier;
    /**
     * Set only by choosePeriod and handed back to VObtPeriodo as the starting value on the next
     * pick.
     */
    private reutil.Periodo factoringPeriod;
    /**
     * Last report built by search, null until the first successful query; export, the detail
     * lookup and both tables all read from this one object.
     */
    private reutil.Informe report;
    private JButton clientButton;
    private JButton searchButton;
    private JButton periodButton;
    private JButton exportButton;
    private JButton supplierButton;
    /**
     * The selected index, not the text, goes to the report service: 0 Fecha, 1 Código Interno, 2
     * Id, so reordering the items changes what is requested.
     */
    private JComboBox orderCombo;
    private JCheckBox clientCheckBox;
    /**
     * These two flags have no listener and need no picked entity; search reads them as plain
     * booleans.
     */
    private JCheckBox uncashedCheckBox;
    private JCheckBox pendingPaymentsCheckBox;
    private JCheckBox periodCheckBox;
    private JCheckBox supplierCheckBox;
    private JLabel orderLabel;
    private JPanel contentPanel;
    private JPanel optionsPanel;
    private JPanel factoringsPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JScrollPane totalsScroll;
    private JScrollPane factoringsScroll;
    private JTable factoringsTable;
    private JTable totalsTable;
    private JTextField clientField;
    private JTextField periodField;
    private JTextField supplierField;
    
    /**
     * Crea una nueva instancia de ChequeFactoringsDialog
     */
    public ChequeFactoringsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // Components must exist before updateButtons touches exportButton, and both run before
        // showWindow so the dialog first appears with Exportar disabled.
        initComponents();
        updateButtons();
        UtilI.showWindow(this);
    }
    
    private void updateButtons() {
        // Keeping Exportar disabled while report is null is what guarantees exportReport never
        // dereferences a null report.
        exportButton.setEnabled(report != null);
    }
    
    private void initComponents() {
        contentPanel = new JPanel();
        optionsPanel = new JPanel();
        factoringsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        periodField = new JTextField();
        filterPanel = new JPanel();
        clientButton = new JButton();
        clientField = new JTextField();
        periodButton = new JButton();
        supplierField = new JTextField();
        orderCombo = new JComboBox();
        orderLabel = new JLabel();
        clientCheckBox = new JCheckBox();
        periodCheckBox = new JCheckBox();
        pendingPaymentsCheckBox = new JCheckBox();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();
        supplierCheckBox = new JCheckBox();
        supplierButton = new JButton();
        uncashedCheckBox = new JCheckBox();
        factoringsScroll = new JScrollPane();
        factoringsTable = new JTable();
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Listado de Factorings de Cheques");
        contentPanel.setPreferredSize(new Dimension(760, 510));
        contentPanel.setLayout(new BorderLayout());
        
        // Font style 0 is Font.PLAIN, and the border title is drawn in pure blue.
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 245));
        optionsPanel.setMinimumSize(new Dimension(493, 245));
        optionsPanel.setPreferredSize(new Dimension(493, 238));
        optionsPanel.setLayout(new BorderLayout());
        
        totalsScroll.setPreferredSize(new Dimension(230, 140));
        
        // Both tables start with no rows and no columns; search fills them from the report.
        totalsTable.setModel(new DefaultTableModel(new Object [][] {
            
        }, new String [] {
            
        }));
        totalsScroll.setViewportView(totalsTable);
        
        optionsPanel.add(totalsScroll, BorderLayout.EAST);
        
        filterPanel.setLayout(new AbsoluteLayout());
        
        clientButton.setText("...");
        clientButton.addActionListener(this);
        // In AbsoluteConstraints, x and y are pixel offsets within filterPanel, and -1 for width
        // or height means the component's preferred size.
        filterPanel.add(clientButton, new AbsoluteConstraints(432, 36, -1, -1));
        
        // The field is read-only, so the client button is the only way to set it and its text
        // always matches the stored client.
        clientField.setEditable(false);
        filterPanel.add(clientField, new AbsoluteConstraints(144, 36, 288, -1));
        
        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(315, 90, -1, -1));
        
        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(144, 90, 171, -1));
        
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Fecha", "Código Interno", "Id" }));
        filterPanel.add(orderCombo, new AbsoluteConstraints(144, 9, 171, -1));
        
        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
        
        clientCheckBox.setText("Cliente");
        clientCheckBox.addItemListener(this);
        filterPanel.add(clientCheckBox, new AbsoluteConstraints(9, 36, -1, -1));
        
        periodCheckBox.setText("Período Factoring");
        periodCheckBox.addItemListener(this);
        filterPanel.add(periodCheckBox, new AbsoluteConstraints(9, 90, -1, -1));
        
        pendingPaymentsCheckBox.setText("Sólo c/pagos pendientes del factoring");
        filterPanel.add(pendingPaymentsCheckBox, new AbsoluteConstraints(9, 117, -1, -1));
        
        // Alignment 0 is FlowLayout.LEFT, with a 5-pixel horizontal gap and no vertical gap.
        buttonPanel.setLayout(new FlowLayout(0, 5, 0));
        
        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);
        
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);
        
        filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 180, 387, 27));
        
        supplierCheckBox.setText("Proveedor");
        supplierCheckBox.addItemListener(this);
        filterPanel.add(supplierCheckBox, new AbsoluteConstraints(9, 63, -1, -1));
        
        supplierField.setEditable(false);
        filterPanel.add(supplierField, new AbsoluteConstraints(144, 63, 288, -1));
        
        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        filterPanel.add(supplierButton, new AbsoluteConstraints(432, 63, -1, -1));
        
        uncashedCheckBox.setText("Sólo c/cheque sin cobrar");
        filterPanel.add(uncashedCheckBox, new AbsoluteConstraints(9, 144, -1, -1));
        
        optionsPanel.add(filterPanel, BorderLayout.WEST);
        
        contentPanel.add(optionsPanel, BorderLayout.NORTH);
        
        factoringsPanel.setBorder(BorderFactory.createTitledBorder(null, "Factorings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        factoringsPanel.setAlignmentX(0.0F);
        factoringsPanel.setAlignmentY(0.0F);
        factoringsPanel.setLayout(new BorderLayout());
        
        factoringsTable.setModel(new DefaultTableModel(new Object [][] {
            
        }, new String [] {
            
        }));
        factoringsTable.addMouseListener(this);
        factoringsScroll.setViewportView(factoringsTable);
        
        factoringsPanel.add(factoringsScroll, BorderLayout.CENTER);
        
        contentPanel.add(factoringsPanel, BorderLayout.CENTER);
        
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        
        // pack sizes the dialog from the preferred sizes, chiefly contentPanel's 760 by 510.
        pack();
    }
    
    /** Manejo de los eventos de los componentes */
    @Override
    public void actionPerformed(ActionEvent event) {
        // A new button needs both addActionListener(this) in initComponents and a branch here, or
        // its clicks are ignored.
        if (event.getSource() == clientButton) {
            this.chooseClient(event);
        } else if (event.getSource() == this.periodButton) {
            this.choosePeriod(event);
        } else if (event.getSource() == this.searchButton) {
            this.search(event);
        } else if (event.getSource() == this.exportButton) {
            this.exportReport(event);
        } else if (event.getSource() == this.supplierButton) {
            this.chooseSupplier(event);
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent event) {
        // Item events arrive for both ticking and unticking, including ticks made in code through
        // setSelected.
        if (event.getSource() == this.clientCheckBox) {
            this.clientToggled(event);
        } else if (event.getSource() == this.periodCheckBox) {
            this.periodToggled(event);
        } else if (event.getSource() == this.supplierCheckBox) {
            this.supplierToggled(event);
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == this.factoringsTable) {
            this.openFactoringDetail(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }
    
    /**
     * despliega un <code>Dialog</code> con los detalles del factoring seleccionado
     */
    private void openFactoringDetail(MouseEvent event) {
        
        // Only double clicks open a detail, since a single click just moves the table selection.
        if (event.getClickCount() != 2) {
            return;
        }
        int row = this.factoringsTable.getSelectedRow();
        
        // getSelectedRow gives -1 with no selection. Before any search the table has no rows, so
        // report is never read while still null.
        if (row == -1) {
            return;
        }
        // The table row index is used directly as the report row index, and column 0 of that row
        // supplies the factoring id.
        int id = this.report.getInt(row, 0);
        // Passing false opens the detail non-modally, so the list stays usable.
        new FactoringDialog2(this, false, id);
    }
    
    private void exportReport(ActionEvent event) {
        try {
            // Any export failure is shown in a message from showError instead of escaping to the
            // event thread.
            this.report.exportar(this, "Informe_ListadoFactoringsCheques.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }
    
    private void clientToggled(ItemEvent event) {
        // Ticking with no client picked is undone at once. That setSelected(false) fires one more
        // event, which finds the box already clear and stops.
        if (this.client == null) {
            this.clientCheckBox.setSelected(false);
        }
    }
    
    private void periodToggled(ItemEvent event) {
        if (this.factoringPeriod == null) {
            this.periodCheckBox.setSelected(false);
        }
    }
    
    private void choosePeriod(ActionEvent event) {
        reutil.VObtPeriodo periodDialog = new reutil.VObtPeriodo(this, null, this.factoringPeriod);
        // A null result means the picker returned nothing, so the previous period and checkbox
        // state stay as they were.
        if (periodDialog.get() == null) {
            return;
        }
        // The period must be stored before the box is ticked, because ticking fires periodToggled,
        // which would untick it if the period were still null.
        this.factoringPeriod = periodDialog.get();
        this.periodField.setText(this.factoringPeriod + "");
        this.periodCheckBox.setSelected(true);
    }
    
    private void search(ActionEvent event) {
        // -1 for the ids and null for the period are what the report service receives for any
        // filter whose box is not ticked.
        int id = -1, noId = -1;
        reutil.Periodo period = null;
        boolean pending = this.pendingPaymentsCheckBox.isSelected();
        boolean uncashed = this.uncashedCheckBox.isSelected();
        
        if (this.clientCheckBox.isSelected()) {
            // The client filter sends the client's code, while the supplier filter below sends the
            // supplier's id. Each goes in its own argument, id and noId.
            id = this.client.code;
        }
        
        if (this.supplierCheckBox.isSelected()) {
            noId = this.supplier.id;
        }
        
        if (this.periodCheckBox.isSelected()) {
            period = this.factoringPeriod;
        }
        try {
            // If the call throws, report is not reassigned and the method returns early, so the
            // tables and Exportar keep the previous results.
            this.report = AppContext.ReportService.buildFactoringReport(AppContext.Session, this.orderCombo.getSelectedIndex(), id, noId, period, pending, uncashed);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // Ten width values go with the factoring table and two with the totals table below.
        int[] widths = {7, 9, 9, 9, 21, 9, 9, 9, 9, 9};
        UtilI.fillTable(this.factoringsTable, widths, this.report);
        // A y of 1000000 lies far beyond any expected table height and scrolls the list toward its
        // last rows.
        this.factoringsScroll.getViewport().setViewPosition(new Point(0, 1000000));
        int[] widths2 = {60, 40};
        UtilI.fillTable(this.totalsTable, widths2, this.report.getInfTotales());
        this.updateButtons();
    }
    
    private void chooseClient(ActionEvent event) {
        // A null result from getResult is taken as no client chosen, and the current filter is
        // left unchanged.
        ClientDialog clientDialog = new ClientDialog(this, true);
        if (clientDialog.getResult() == null) {
            return;
        }
        // As in choosePeriod, the client is stored before the box is ticked so clientToggled
        // accepts the tick.
        this.client = (facturacion.ent.Client) clientDialog.getResult();
        this.clientField.setText(this.client.name);
        this.clientCheckBox.setSelected(true);
    }
    
    private void supplierToggled(ItemEvent event) {
        if (this.supplier == null) {
            this.supplierCheckBox.setSelected(false);
        }
    }
    
    private void chooseSupplier(ActionEvent event) {
        SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this, true);
        if (supplierDialog.getSelected() == null) {
            return;
        }
        // Stored before ticking supplierCheckBox, for the same reason as in chooseClient.
        this.supplier = (facturacion.ent.Supplier2) supplierDialog.getSelected();
        this.supplierField.setText(this.supplier.name);
        this.supplierCheckBox.setSelected(true);
    }
    
}

/*
 * Lists the void ("nulos") tax documents returned by AppContext.ReportService.buildNullReport,
 * with that report's totals in a side table. Filters are an optional period, accounting period and
 * branch, plus an include-guides flag that starts ticked. Each filter box refuses a tick until its
 * value has been picked through the matching "..." button, and the picker ticks the box itself.
 * search reads only the ticked filters, builds the report and keeps it in a field. That stored
 * report then drives both tables, the HTML export and the double-click handler, which opens a
 * record dialog for the clicked document through InvoiceHelper.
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
 * The dialog listens to its own buttons, checkboxes and document table, and routes each event by
 * comparing the event source against the component fields.
 */
public class NullDocumentsDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
    
    /**
     * Despite its name, this holds the generic reutil.Periodo chosen with the "Período" button and
     * checkbox, not the accounting period.
     */
    private reutil.Periodo accountingPeriod;
    /**
     * The accounting-period entity from AccountingPeriodPicker, tied to the "Período Contable"
     * box; search sends only its id.
     */
    private facturacion.ent.AccountingPeriod accountingPeriod2;
    /**
     * Branch picked through SeleccionSucursalDialog; its id is sent and its nombre is shown.
     */
    private reutil.Sucursal branch;
    /**
     * Last successful report, null until the first query; it backs export, the detail lookup and
     * both tables.
     */
    private reutil.Informe report;
    
    private JButton consultButton;
    private JButton periodButton;
    private JButton exportButton;
    private JButton accountingPeriodButton;
    private JButton branchButton;
    /**
     * The selected index goes to the report service: 0 orders by document type then number, 1 by
     * date first.
     */
    private JComboBox orderCombo;
    
    /**
     * Starts ticked in initComponents and has no listener; search reads its state directly.
     */
    private JCheckBox includeGuidesCheckBox;
    private JCheckBox accountingPeriodCheckBox;
    private JCheckBox periodCheckBox;
    private JCheckBox branchCheckBox;

    private JLabel orderLabel;

    private JPanel contentPanel;
    private JPanel documentsPanel;
    private JPanel buttonPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    
    private JScrollPane totalsScroll;
    private JScrollPane documentsScroll;
    
    private JTable documentsTable;
    private JTable totalsTable;
    
    private JTextField accountingPeriodField;
    private JTextField periodField;
    private JTextField branchField;
    
    /**
     * Crea una nueva instancia de NullDocumentsDialog
     */
    public NullDocumentsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // Widgets must exist before updateButtons reads exportButton, and both come before
        // showWindow so the dialog opens with Exportar disabled.
        initComponents();
        updateButtons();
        UtilI.showWindow(this);
    }

    private void updateButtons() {
        // With Exportar disabled until a report exists, exportReport cannot run against a null
        // report.
        exportButton.setEnabled(this.report != null);
    }

    private void initComponents() {
        this.contentPanel = new JPanel();
        this.optionsPanel = new JPanel();
        this.documentsPanel = new JPanel();
        this.totalsScroll = new JScrollPane();
        this.totalsTable = new JTable();
        this.filterPanel = new JPanel();
        this.periodCheckBox = new JCheckBox();
        this.periodButton = new JButton();
        this.periodField = new JTextField();
        this.orderCombo = new JComboBox<>();
        this.orderLabel = new JLabel();
        this.accountingPeriodCheckBox = new JCheckBox();
        this.accountingPeriodField = new JTextField();
        this.accountingPeriodButton = new JButton();
        this.buttonPanel = new JPanel();
        this.consultButton = new JButton();
        this.exportButton = new JButton();
        this.branchCheckBox = new JCheckBox();
        this.includeGuidesCheckBox = new JCheckBox();
        this.documentsScroll = new JScrollPane();
        this.documentsTable = new JTable();
        
        this.branchField = new JTextField();
        this.branchButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Listado de Documentos Tributarios Nulos");
        this.contentPanel.setPreferredSize(new Dimension(640, 505));
        this.contentPanel.setLayout(new BorderLayout());

        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.optionsPanel.setAlignmentX(0.0F);
        this.optionsPanel.setAlignmentY(0.0F);
        // The maximum height given here is below the minimum and preferred heights set next.
        this.optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
        this.optionsPanel.setMinimumSize(new Dimension(738, 155));
        this.optionsPanel.setPreferredSize(new Dimension(738, 208));
        this.optionsPanel.setLayout(new BorderLayout());

        this.filterPanel.setLayout(new AbsoluteLayout());

        this.periodCheckBox.setText("Período");
        this.periodCheckBox.addItemListener(this);
        this.filterPanel.add(this.periodCheckBox, new AbsoluteConstraints(9, 36, -1, -1));

        this.periodButton.setText("...");
        this.periodButton.addActionListener(this);
        this.filterPanel.add(this.periodButton, new AbsoluteConstraints(315, 36, -1, -1));

        this.periodField.setEditable(false);
        this.filterPanel.add(this.periodField, new AbsoluteConstraints(144, 36, 171, -1));

        this.orderLabel.setText("Ordenamiento");
        this.filterPanel.add(this.orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        // Item order matters because only the selected index is passed to buildNullReport.
        this.orderCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Tipo Doc.->Número", "Fecha->Tipo Doc.->Número" }));
        this.filterPanel.add(this.orderCombo, new AbsoluteConstraints(144, 9, 216, -1));

        this.accountingPeriodCheckBox.setText("Período Contable");
        this.accountingPeriodCheckBox.addItemListener(this);
        this.filterPanel.add(this.accountingPeriodCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

        this.accountingPeriodField.setEditable(false);
        this.filterPanel.add(this.accountingPeriodField, new AbsoluteConstraints(144, 63, 171, -1));

        this.accountingPeriodButton.setText("...");
        this.accountingPeriodButton.addActionListener(this);
        this.filterPanel.add(this.accountingPeriodButton, new AbsoluteConstraints(315, 63, -1, -1));

        // Alignment 0 is FlowLayout.LEFT, with a 5-pixel horizontal gap and no vertical gap.
        this.buttonPanel.setLayout(new FlowLayout(0, 5, 0));

        this.consultButton.setText("Consultar");
        this.consultButton.addActionListener(this);
        this.buttonPanel.add(this.consultButton);

        this.exportButton.setText("Exportar");
        this.exportButton.addActionListener(this);
        this.buttonPanel.add(this.exportButton);

        this.filterPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 153, 333, 27));
        
        this.branchCheckBox.setText("Sucursal");
        this.branchCheckBox.addItemListener(this);
        this.filterPanel.add(this.branchCheckBox, new AbsoluteConstraints(9, 90, -1, -1));

        this.branchField.setEditable(false);
        this.filterPanel.add(this.branchField, new AbsoluteConstraints(144, 90, 171, -1));

        this.branchButton.setText("...");
        this.branchButton.addActionListener(this);
        this.filterPanel.add(this.branchButton, new AbsoluteConstraints(315, 90, -1, -1));

        // Guides are included by default, so a search with no changes sends true.
        this.includeGuidesCheckBox.setSelected(true);
        this.includeGuidesCheckBox.setText("incluir Guías");
        this.filterPanel.add(this.includeGuidesCheckBox, new AbsoluteConstraints(9, 117, -1, -1));
        
        this.optionsPanel.add(this.filterPanel, BorderLayout.WEST);

        this.totalsScroll.setPreferredSize(new Dimension(240, 402));

        // The tables start with empty models, and search replaces their contents through
        // UtilI.fillTable.
        this.totalsTable.setModel(new DefaultTableModel(new Object [][] {

                }, new String [] {

                }));
        this.totalsScroll.setViewportView(totalsTable);
        this.optionsPanel.add(this.totalsScroll, BorderLayout.EAST);
        
        this.contentPanel.add(this.optionsPanel, BorderLayout.NORTH);

        this.documentsPanel.setBorder(BorderFactory.createTitledBorder(null, "Documentos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.documentsPanel.setAlignmentX(0.0F);
        this.documentsPanel.setAlignmentY(0.0F);
        this.documentsPanel.setLayout(new BorderLayout());

        this.documentsTable.setModel(new DefaultTableModel(new Object [][] {

                }, new String [] {

                }));
        // Needed for the double-click detail; without it openDocumentDetail is never reached.
        this.documentsTable.addMouseListener(this);
        this.documentsScroll.setViewportView(this.documentsTable);

        this.documentsPanel.add(this.documentsScroll, BorderLayout.CENTER);

        this.contentPanel.add(this.documentsPanel, BorderLayout.CENTER);

        getContentPane().add(this.contentPanel, BorderLayout.CENTER);

        // pack sizes the window from the preferred sizes, mainly contentPanel's 640 by 505.
        pack();
    }
    
    /** Manejo de los eventos de los componentes */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Any new button needs a branch here in addition to addActionListener(this), or its clicks
        // do nothing.
        if (event.getSource() == this.periodButton) {
            this.choosePeriod(event);
        } else if (event.getSource() == this.accountingPeriodButton) {
            this.chooseAccountingPeriod(event);
        } else if (event.getSource() == this.consultButton) {
            this.search(event);
        } else if (event.getSource() == this.exportButton) {
            this.exportReport(event);
        } else if (event.getSource() == this.branchButton) {
            this.chooseBranch(event);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Item events fire on both tick and untick, including ticks made in code by the chooser
        // methods.
        if (event.getSource() == this.periodCheckBox) {
            this.periodToggled(event);
        } else if (event.getSource() == this.accountingPeriodCheckBox) {
            this.accountingPeriodToggled(event);
        } else if (event.getSource() == this.branchCheckBox) {
            this.branchToggled(event);
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Only clicks on the documents table are handled; the other mouse callbacks are empty.
        if (event.getSource() == this.documentsTable) {
            this.openDocumentDetail(event);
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
     * selecciona el período contable a filtrar
     */
    private void chooseAccountingPeriod(ActionEvent event) {
        // A null getSelected result is taken as no accounting period chosen, and the current
        // filter stays as it was.
        AccountingPeriodPicker accountingPeriodDialog = new AccountingPeriodPicker(this, true);
        if (accountingPeriodDialog.getSelected() == null) {
            return;
        }
        // The entity is stored before the box is ticked, because the tick fires
        // accountingPeriodToggled, which clears the box while accountingPeriod2 is null.
        this.accountingPeriod2 = (facturacion.ent.AccountingPeriod) accountingPeriodDialog.getSelected();
        // Concatenating with an empty string shows the entity through its toString.
        this.accountingPeriodField.setText(this.accountingPeriod2 + "");
        this.accountingPeriodCheckBox.setSelected(true);
    }
    
    private void accountingPeriodToggled(ItemEvent event) {
        // A tick made with no accounting period picked is undone. The resulting untick event finds
        // the box already clear, so it does not loop.
        if (this.accountingPeriod2 == null) {
            this.accountingPeriodCheckBox.setSelected(false);
        }
    }
    
    private void openDocumentDetail(MouseEvent event) {
        // Before any search the table has no rows, so row is -1 and report, still null, is never
        // touched.
        int row = this.documentsTable.getSelectedRow();
        if (event.getClickCount() == 2 && row != -1) {
            // Beyond its visible cells, each report row carries an extra "tipo" value, read here
            // as an Integer and passed on as the document type.
            int type = (Integer) this.report.getExtra(row, "tipo");
            // Column 2 of the same report row is read as an Integer and widened to long, so 1234
            // is passed as 1234L. The dialog opens non-modally.
            InvoiceHelper.openRecordDialog((JDialog) this, false, (long) ((Integer) this.report.get(row, 2)).intValue(), type);
        }
    }

    private void periodToggled(ItemEvent event) {
        // Checks the field accountingPeriod, the Periodo picked by choosePeriod, so the "Período"
        // box cannot stay ticked before a period is chosen.
        if (this.accountingPeriod == null) {
            this.periodCheckBox.setSelected(false);
        }
    }
    
    /**
     * exporta el reporte mostrado en formato HTML
     */
    private void exportReport(ActionEvent event) {
        try {
            // Export failures are shown with showError instead of escaping to the event thread.
            this.report.exportar(this, "Informe_ListadoDocTribsNulos.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }
    
    private void branchToggled(ItemEvent event) {
        // Ticking with no branch picked is undone. Unticking keeps the branch, so ticking again
        // reuses it.
        if (this.branch == null) {
            this.branchCheckBox.setSelected(false);
        }
    }
    
    private void choosePeriod(ActionEvent event) {
        // The current period is passed in as the dialog's starting value, and a null result from
        // get() leaves everything unchanged.
        reutil.VObtPeriodo periodDialog = new reutil.VObtPeriodo(this, null, this.accountingPeriod);
        if (periodDialog.get() == null) {
            return;
        }
        // The period is stored before periodCheckBox is ticked so periodToggled sees a value and
        // keeps the tick.
        this.accountingPeriod = periodDialog.get();
        this.periodField.setText(this.accountingPeriod + "");
        this.periodCheckBox.setSelected(true);
    }
    
    /**
     * consulta los detalles de acuerdo a los parametros establecidos
     */
    private void search(ActionEvent event) {
        // These locals share names with the fields, so the reads below must keep their explicit
        // this. to reach the stored values.
        reutil.Periodo accountingPeriod = null;
        // -1 for the ids and null for the period are what buildNullReport receives for any filter
        // that is not ticked.
        int accountingPeriod2 = -1;
        
        if (this.periodCheckBox.isSelected()) {
            accountingPeriod = this.accountingPeriod;
        }
        
        if (this.accountingPeriodCheckBox.isSelected()) {
            accountingPeriod2 = this.accountingPeriod2.id;
        }
        
        int branchId = -1;
        if (this.branchCheckBox.isSelected()) {
            branchId = this.branch.id;
        }
        try {
            // If this throws, report keeps its previous value and the method returns, so the
            // tables and Exportar still reflect the last successful query.
            this.report = AppContext.ReportService.buildNullReport(AppContext.Session, this.orderCombo.getSelectedIndex(), accountingPeriod, accountingPeriod2, branchId, this.includeGuidesCheckBox.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // Five width values for the documents table; the totals table below gets two.
        int[] widths = {9, 15, 13, 43, 20};
        UtilI.fillTable(this.documentsTable, widths, this.report);
        // A y of 1000000 is far past any expected table height and scrolls the document list
        // toward its end.
        this.documentsScroll.getViewport().setViewPosition(new Point(0, 1000000));
        int[] widths2 = {60, 40};
        // The totals table is filled from the report's own getInfTotales, so both tables always
        // come from the same query.
        UtilI.fillTable(this.totalsTable, widths2, this.report.getInfTotales());
        // Called after the new report is stored, which enables Exportar.
        this.updateButtons();
    }

    private void chooseBranch(ActionEvent event) {
        SeleccionSucursalDialog branchPickerDialog = new SeleccionSucursalDialog(this, true);
        // A null obtenerSucursal result means no branch was picked, so the filter stays as it was.
        if (branchPickerDialog.obtenerSucursal() == null) {
            return;
        }
        // The branch is stored before branchCheckBox is ticked so branchToggled accepts the tick.
        this.branch = (reutil.Sucursal) branchPickerDialog.obtenerSucursal();
        this.branchField.setText(this.branch.nombre);
        this.branchCheckBox.setSelected(true);
    }
    
}

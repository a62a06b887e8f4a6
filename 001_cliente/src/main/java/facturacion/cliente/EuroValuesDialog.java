package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
* Diálogo para manejar valores de euro.
*/
public class EuroValuesDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * The chosen period, null until one is picked. It filters the query only while the check box
     * is ticked.
     */
    private Periodo date;
    /**
     * Result of the last successful query. It stays null until the first query, which keeps Export
     * disabled.
     */
    private Informe report;

    public EuroValuesDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        initComponents();

        // Keeps Edit and Delete in step with the row selection.
        valuesTable.getSelectionModel().addListSelectionListener(new EuroSelectionListener(this));

        // No report is loaded and no row is selected yet, so Export, Edit and Delete all start
        // disabled.
        updateEnabled();

        UtilI.initWindow(this);
    }

    /**
     * Package visible so EuroSelectionListener can call it. Edit and Delete need a selected row
     * (-1 means none), and Export needs a loaded report.
     */
    final void updateEnabled() {
        exportButton.setEnabled(report != null);

        int row = valuesTable.getSelectedRow();
        editButton.setEnabled(row != -1);
        deleteButton.setEnabled(row != -1);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        periodPanel = new JPanel();
        periodControlsPanel = new JPanel();
        browseButton = new JButton();
        periodField = new JTextField();
        periodCheckBox = new JCheckBox();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        valuesPanel = new JPanel();
        this.scrollPane = new JScrollPane();
        valuesTable = new JTable();
        actionPanel = new JPanel();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Valores de Euro");
        mainPanel.setPreferredSize(new Dimension(484, 444));
        mainPanel.setLayout(new BorderLayout());

        periodPanel.setBorder(BorderFactory.createTitledBorder(null, "Período", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        periodPanel.setPreferredSize(new Dimension(484, 130));
        periodPanel.setLayout(new BorderLayout());

        periodControlsPanel.setLayout(new AbsoluteLayout());

        browseButton.setText("...");
        browseButton.addActionListener(this);
        periodControlsPanel.add(browseButton, new AbsoluteConstraints(306, 18, -1, -1));

        // Read-only; the text changes only through the period picker.
        periodField.setEditable(false);
        periodControlsPanel.add(periodField, new AbsoluteConstraints(135, 18, 171, -1));

        periodCheckBox.setText("Período");
        periodCheckBox.addItemListener(this);
        periodControlsPanel.add(periodCheckBox, new AbsoluteConstraints(9, 18, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 4));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        periodControlsPanel.add(buttonPanel, new AbsoluteConstraints(0, 63, 378, 27));

        periodPanel.add(periodControlsPanel, BorderLayout.WEST);

        mainPanel.add(periodPanel, BorderLayout.NORTH);

        valuesPanel.setBorder(BorderFactory.createTitledBorder(null, "Valores x Día", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        valuesPanel.setLayout(new BorderLayout());

        // The model starts with no rows or columns; loadValues fills it from the report.
        valuesTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        valuesTable.addKeyListener(this);
        valuesTable.addMouseListener(this);
        scrollPane.setViewportView(valuesTable);

        valuesPanel.add(scrollPane, BorderLayout.CENTER);

        mainPanel.add(valuesPanel, BorderLayout.CENTER);

        actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        actionPanel.add(addButton);

        editButton.setText("Modificar Valor");
        editButton.addActionListener(this);
        actionPanel.add(editButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        actionPanel.add(deleteButton);

        mainPanel.add(actionPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            choosePeriod(e);
        } else if (e.getSource() == queryButton) {
            query(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == addButton) {
            addValue(e);
        } else if (e.getSource() == editButton) {
            editValue(e);
        } else if (e.getSource() == deleteButton) {
            deleteValue(e);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == periodCheckBox) {
            onPeriodToggled(e);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Key releases also refresh the buttons, alongside the selection listener.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getSource() == valuesTable) {
            onTableKeyReleased(e);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == valuesTable) {
            onTableMouse(e);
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

    private void onTableMouse(MouseEvent e) {
    }

    private void onTableKeyReleased(KeyEvent e) {
        updateEnabled();
    }

    /**
     * Reached only through Export, which updateEnabled enables only once a report is loaded.
     */
    private void exportReport(ActionEvent e) {
        try {
            report.exportar(this, "Informe_ValoresEuro.html");
        } catch (Exception ex) {
            UtilI.showException(this, ex);
        }
    }

    /**
     * The box cannot be ticked before a period has been chosen. Unticking is always allowed.
     */
    private void onPeriodToggled(ItemEvent e) {
        if (date == null) {
            periodCheckBox.setSelected(false);
        }
    }

    /**
     * Cancelling keeps the previous period and tick state. A new period ticks the box, so the next
     * query filters by it.
     */
    private void choosePeriod(ActionEvent e) {
        VObtPeriodo dlg = new VObtPeriodo(this, null, date);
        if (dlg.get() == null) {
            return;
        }

        date = dlg.get();
        periodField.setText(""+date);

        periodCheckBox.setSelected(true);

        updateEnabled();
    }

    private void query(ActionEvent e) {
        loadValues();
    }

    /**
     * Passes a null period when the box is unticked, even if a period was chosen earlier.
     */
    private void loadValues() {
        Periodo per = null;
        if (periodCheckBox.isSelected()) {
            per = date;
        }

        try {
            report = AppContext.CatalogService.queryEuroValues(AppContext.Session, per);
        } catch (Exception ex) {
            UtilI.showException(this, ex);
            return;
        }

        // One width per report column: the date in column 0 and the value in column 1, as the add,
        // edit and delete actions read them.
        int cols[] = {
            50,
            50
        };

        UtilI.fillTable(valuesTable, cols, report);

        updateEnabled();
    }

    /**
     * With rows loaded, the picker suggests the last row's date advanced by nextDate with step 1.
     * With no report or no rows, it opens with no date.
     */
    private void addValue(ActionEvent e) {
        Fecha fec = null;
        if (report != null && report.size() != 0) {
            fec = UtilFechas.sumarDias(report.getFecha(report.size() - 1, 0), 1);
        }

        VObtFecha dlg = new VObtFecha(this, true, fec);
        if (dlg.get() == null) {
            return;
        }
        fec = dlg.get();

        // A null answer ends the action without saving anything.
        BigDecimal valor = UtilI.askDecimal(this, "Valor?", null, 0, false, 2);
        if (valor == null) {
            return;
        }

        try {
            AppContext.CatalogService.addEuroValue(AppContext.Session, fec, valor);
        } catch (Exception ex) {
            UtilI.showException(this, ex);
            return;
        }

        // Reload so the new row shows, and the next Add suggests a date from the new last row.
        loadValues();
    }

    /**
     * The selected row's date identifies which value is replaced.
     */
    private void editValue(ActionEvent e) {
        Fecha fec = report.getFecha(valuesTable.getSelectedRow(), 0);
        report.getLong(valuesTable.getSelectedRow(), 1);

        BigDecimal valor = UtilI.askDecimal(this, "Valor?", null, 0, false, 2);
        if (valor == null) {
            return;
        }

        try {
            AppContext.CatalogService.setEuroValue(AppContext.Session, fec, valor);
        } catch (Exception ex) {
            UtilI.showException(this, ex);
            return;
        }

        loadValues();
    }

    /**
     * Deleting sends a null value for the selected row's date through setEuroValue; there is no
     * separate delete call.
     */
    private void deleteValue(ActionEvent e) {
        Fecha fec = report.getFecha(valuesTable.getSelectedRow(), 0);

        try {
            AppContext.CatalogService.setEuroValue(AppContext.Session, fec, null);
        } catch (Exception ex) {
            UtilI.showException(this, ex);
            return;
        }

        loadValues();
    }

    private JButton addButton;
    private JButton queryButton;
    private JButton deleteButton;
    private JButton browseButton;
    private JButton exportButton;
    private JButton editButton;
    private JCheckBox periodCheckBox;
    private JPanel mainPanel;
    private JPanel periodPanel;
    private JPanel valuesPanel;
    private JPanel periodControlsPanel;
    private JPanel buttonPanel;
    private JPanel actionPanel;
    private JScrollPane scrollPane;
    private JTable valuesTable;
    private JTextField periodField;
}

package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
import facturacion.ent.DocumentTypes;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Dialog that queries purchases per supplier, with optional supplier, period and category or
 * subcategory filters and a without or with VAT price view. Double-clicking a row opens that
 * supplier.
 */
public class ComprasPorProveedorReport extends JDialog implements ActionListener, ItemListener, MouseListener {

    public ComprasPorProveedorReport(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // No report exists yet, so export starts disabled until the first successful query.
        updateExportButton();
        UtilI.initWindow(this);
    }

    /**
     * Export is enabled only while a report is loaded, so exportar never runs with a null informe.
     */
    private void updateExportButton() {
        exportarButton.setEnabled(informe != null);
    }

    private void initComponents() {
        priceGroup = new ButtonGroup();
        mainPanel = new JPanel();
        totalsPanel = new JPanel();
        resultScrollPane = new JScrollPane();
        proveedorTable = new JTable();
        optionsPanel = new JPanel();
        formPanel = new JPanel();
        consultarButton = new JButton();
        categoriaButton = new JButton();
        proveedorButton = new JButton();
        proveedorField = new JTextField();
        periodoButton = new JButton();
        periodoField = new JTextField();
        categoriaField = new JTextField();
        exportarButton = new JButton();
        categoriaCheckBox = new JCheckBox();
        periodoCheckBox = new JCheckBox();
        proveedorCheckBox = new JCheckBox();
        ordenCombo = new JComboBox();
        ordenLabel = new JLabel();
        priceLabel = new JLabel();
        sinIvaRadio = new JRadioButton();
        conIvaRadio = new JRadioButton();
        leftScrollPane = new JScrollPane();
        resultTable = new JTable();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Compras por Proveedor");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());
        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Compras por Proveedor", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        totalsPanel.setLayout(new BorderLayout());
        // Both tables start empty until loadReport fills them.
        proveedorTable.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                }));
        proveedorTable.addMouseListener(this);
        resultScrollPane.setViewportView(proveedorTable);
        totalsPanel.add(resultScrollPane, BorderLayout.CENTER);
        mainPanel.add(totalsPanel, BorderLayout.CENTER);
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(673, 208));
        optionsPanel.setLayout(new BorderLayout());
        formPanel.setLayout(new AbsoluteLayout());
        consultarButton.setText("Consultar");
        consultarButton.addActionListener(this);
        formPanel.add(consultarButton, new AbsoluteConstraints(9, 153, -1, -1));
        categoriaButton.setText("...");
        categoriaButton.addActionListener(this);
        formPanel.add(categoriaButton, new AbsoluteConstraints(414, 90, -1, -1));
        proveedorButton.setText("...");
        proveedorButton.addActionListener(this);
        formPanel.add(proveedorButton, new AbsoluteConstraints(414, 36, -1, -1));
        proveedorField.setEditable(false);
        formPanel.add(proveedorField, new AbsoluteConstraints(135, 36, 279, -1));
        periodoButton.setText("...");
        periodoButton.addActionListener(this);
        formPanel.add(periodoButton, new AbsoluteConstraints(306, 63, -1, -1));
        periodoField.setEditable(false);
        formPanel.add(periodoField, new AbsoluteConstraints(135, 63, 171, -1));
        categoriaField.setEditable(false);
        formPanel.add(categoriaField, new AbsoluteConstraints(135, 90, 279, -1));
        exportarButton.setText("Exportar");
        exportarButton.addActionListener(this);
        formPanel.add(exportarButton, new AbsoluteConstraints(99, 153, -1, -1));
        categoriaCheckBox.setText("Categoría");
        categoriaCheckBox.addItemListener(this);
        formPanel.add(categoriaCheckBox, new AbsoluteConstraints(9, 90, -1, -1));
        periodoCheckBox.setText("Período");
        periodoCheckBox.addItemListener(this);
        formPanel.add(periodoCheckBox, new AbsoluteConstraints(9, 63, -1, -1));
        proveedorCheckBox.setText("Proveedor");
        proveedorCheckBox.addItemListener(this);
        formPanel.add(proveedorCheckBox, new AbsoluteConstraints(9, 36, -1, -1));
        // The service receives the selected index. Here 0 is "Monto" and 1 is "Proveedor", the
        // reverse of the purchase-reason report, so the indexes do not mean the same in both
        // dialogs.
        ordenCombo.setModel(new DefaultComboBoxModel(new String[]{"Monto", "Proveedor"}));
        formPanel.add(ordenCombo, new AbsoluteConstraints(135, 9, 170, -1));
        ordenLabel.setText("Ordenamiento");
        formPanel.add(ordenLabel, new AbsoluteConstraints(27, 9, -1, -1));
        priceLabel.setText("Vista de Precios");
        formPanel.add(priceLabel, new AbsoluteConstraints(27, 120, -1, -1));
        // "sin iva" is preselected in a shared group, so one price view is always selected.
        priceGroup.add(sinIvaRadio);
        sinIvaRadio.setSelected(true);
        sinIvaRadio.setText("sin iva");
        formPanel.add(sinIvaRadio, new AbsoluteConstraints(135, 117, -1, -1));
        priceGroup.add(conIvaRadio);
        conIvaRadio.setText("con iva");
        formPanel.add(conIvaRadio, new AbsoluteConstraints(207, 117, -1, -1));
        optionsPanel.add(formPanel, BorderLayout.WEST);
        leftScrollPane.setPreferredSize(new Dimension(225, 402));
        resultTable.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                }));
        leftScrollPane.setViewportView(resultTable);
        optionsPanel.add(leftScrollPane, BorderLayout.EAST);
        mainPanel.add(optionsPanel, BorderLayout.NORTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource() == consultarButton) {
            loadReport(evt);
        } else if (evt.getSource() == categoriaButton) {
            chooseCategoria(evt);
        } else if (evt.getSource() == proveedorButton) {
            chooseProveedor(evt);
        } else if (evt.getSource() == periodoButton) {
            choosePeriodo(evt);
        } else if (evt.getSource() == exportarButton) {
            exportar(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == categoriaCheckBox) {
            onCategoriaToggled(evt);
        } else if (evt.getSource() == periodoCheckBox) {
            onPeriodoToggled(evt);
        } else if (evt.getSource() == proveedorCheckBox) {
            onProveedorToggled(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == proveedorTable) {
            openProveedorDetail(evt);
        }
    }

    /**
     * The remaining mouse callbacks are required by MouseListener and do nothing here.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    // a filter stays unchecked until a value for it has been chosen
    private void onCategoriaToggled(ItemEvent evt) {
        // Either a category or a subcategory satisfies this filter, since chooseCategoria stores
        // exactly one of them.
        if (categoria == null && subcategoria == null) {
            categoriaCheckBox.setSelected(false);
        }
    }

    private void onPeriodoToggled(ItemEvent evt) {
        // Swing raises no event when the box is already unchecked, so unchecking here does not
        // loop.
        if (periodo == null) {
            periodoCheckBox.setSelected(false);
        }
    }

    private void onProveedorToggled(ItemEvent evt) {
        if (proveedor == null) {
            proveedorCheckBox.setSelected(false);
        }
    }

    private void exportar(ActionEvent evt) {
        try {
            informe.exportar(this, "Informe_ComprasPorProveedor.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void chooseCategoria(ActionEvent evt) {
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);

        // A null selection leaves the earlier category or subcategory, its text and the checkbox
        // as they were.
        if (dialog.getSelected() == null) {
            return;
        }
        // The other field is cleared so that at most one of categoria and subcategoria is
        // non-null. loadReport relies on this to send only one of the two ids.
        if (dialog.isCategoryNode()) {
            categoria = (Category) dialog.getSelected();
            subcategoria = null;
        } else {
            subcategoria = (Subcategory) dialog.getSelected();
            categoria = null;
        }
        categoriaField.setText(dialog.getSelectedText());
        // Checking comes after storing the selection, otherwise onCategoriaToggled would uncheck
        // the box again.
        categoriaCheckBox.setSelected(true);
    }

    private void choosePeriodo(ActionEvent evt) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, periodo);

        if (dialog.get() == null) {
            return;
        }
        periodo = dialog.get();

        periodoField.setText("" + periodo);
        // The period is stored before this line, so onPeriodoToggled keeps the box checked.
        periodoCheckBox.setSelected(true);
    }

    private void chooseProveedor(ActionEvent evt) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);

        if (dialog.getSelected() == null) {
            return;
        }
        proveedor = (Supplier2) dialog.getSelected();

        proveedorField.setText(proveedor.name);
        // The supplier is stored before this line, so onProveedorToggled keeps the box checked.
        proveedorCheckBox.setSelected(true);
    }

    private void openProveedorDetail(MouseEvent evt) {
        // mouseClicked fires on every click. Only the second click of a double click opens the
        // detail.
        if (evt.getClickCount() != 2) {
            return;
        }
        // getSelectedRow returns -1 when no row is selected, for example after a double click on
        // empty space.
        int fila = proveedorTable.getSelectedRow();

        if (fila == -1) {
            return;
        }
        // The supplier id is read from the report's "IdProveedor" column at the selected row, not
        // from the visible cells.
        int idProveedor = (Integer) informe.getExtra(fila, "IdProveedor");
        SupplierDialog dialog = new SupplierDialog(this, false, idProveedor, false);
    }

    private void loadReport(ActionEvent evt) {
        // -1 means that filter is not applied. With the box checked, exactly one of these two gets
        // a real id, because chooseCategoria keeps the other selection null.
        int idCategoria = -1;
        int idSubrubro = -1;

        if (categoriaCheckBox.isSelected()) {
            if (categoria != null) {
                idCategoria = categoria.id;
            } else {
                idSubrubro = subcategoria.id;
            }
        }

        // The local periodo shadows the field, so a period chosen earlier is not sent while its
        // box is unchecked.
        Periodo periodo = null;

        if (periodoCheckBox.isSelected()) {
            periodo = this.periodo;
        }

        int idProveedor = -1;

        if (proveedorCheckBox.isSelected()) {
            // A checked box implies proveedor is non-null, because the toggle handler unchecks the
            // box otherwise.
            idProveedor = proveedor.id;
        }

        int tipoPrecio = DocumentTypes.PRECIO_SIN_IVA;

        if (conIvaRadio.isSelected()) {
            tipoPrecio = DocumentTypes.PRECIO_CON_IVA;
        }
        try {
            // The argument order here is period before supplier id, unlike comprasPorMotivo.
            informe = AppContext.ReportService.comprasPorProveedor(AppContext.Session, ordenCombo.getSelectedIndex(), periodo, idProveedor, idCategoria, idSubrubro, tipoPrecio);
        } catch (Exception ex) {
            // On failure the previous report, both tables and the export button state stay
            // unchanged.
            UtilI.showError(this, ex);
            return;
        }
        // The widths add up to 100: 5 + 11 + 73 + 11 here and 60 + 40 for the totals table.
        int[] TAMS = {5, 11, 73, 11};
        UtilI.fillTable(proveedorTable, TAMS, informe);

        int[] TAMS2 = {60, 40};
        UtilI.fillTable(resultTable, TAMS2, informe.getInfTotales());
        updateExportButton();
    }
    private Supplier2 proveedor;
    private Periodo periodo;
    private Category categoria;
    private Subcategory subcategoria;
    private Informe informe;
    private JButton categoriaButton;
    private JButton proveedorButton;
    private JButton consultarButton;
    private JButton periodoButton;
    private JButton exportarButton;
    private ButtonGroup priceGroup;
    private JComboBox ordenCombo;
    private JCheckBox categoriaCheckBox;
    private JCheckBox proveedorCheckBox;
    private JCheckBox periodoCheckBox;
    private JLabel ordenLabel;
    private JLabel priceLabel;
    private JPanel mainPanel;
    private JPanel totalsPanel;
    private JPanel optionsPanel;
    private JPanel formPanel;
    private JScrollPane leftScrollPane;
    private JRadioButton conIvaRadio;
    private JRadioButton sinIvaRadio;
    private JScrollPane resultScrollPane;
    private JTable proveedorTable;
    private JTable resultTable;
    private JTextField categoriaField;
    private JTextField proveedorField;
    private JTextField periodoField;
}

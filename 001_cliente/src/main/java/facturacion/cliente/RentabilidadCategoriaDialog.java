/*
 * Shows a dialog that asks the report service for profitability grouped by the categories of one
 * classification, then fills a detail table and a totals table from the returned Informe. Optional
 * filters cover branch, period and seller, along with item type, price view and exclusion of
 * voided documents. The constructor builds the widgets, adapts the VAT view to the global price
 * setting, loads classification 1 and shows the window. Branch, period and seller each pair a
 * picker that stores an object and ticks its box with a handler that unticks the box while that
 * object is null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * A single instance listens to its own buttons, check boxes and table, and each handler branches
 * on the event source.
 */
public class RentabilidadCategoriaDialog extends JDialog implements ActionListener,
        ItemListener, MouseListener {

    /**
     * When AppContext.PricesWithVat is set, c/IVA starts selected. Otherwise the whole VAT panel
     * is hidden, which leaves s/IVA, selected in initComponents, as the only view a query can use.
     * A failing classification lookup disposes the dialog before it is shown.
     */
    public RentabilidadCategoriaDialog(JFrame frame, boolean modal) {
        super(frame, modal);
        initComponents();
        if (AppContext.PricesWithVat) {
            conIvaRadio.setSelected(true);
        } else {
            vistaPanel.setVisible(false);
        }
        try {
            clasificacion = AppContext.DataAccess.getClassification(AppContext.Session, 1);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        clasificacionField.setText(clasificacion.name);
        actualizarEstado();
        UtilI.showWindow(this);
    }

    /**
     * Only Exportar depends on state here, and it stays disabled until resultado holds a
     * successful report.
     */
    private void actualizarEstado() {
        exportarButton.setEnabled(resultado != null);
    }

    /**
     * Creates and lays out the widgets using pixel AbsoluteConstraints (x, y, width, height, where
     * -1 means preferred size). Two separate button groups keep the VAT choice and the item-type
     * choice independent of each other.
     */
    private void initComponents() {
        grupoIva = new javax.swing.ButtonGroup();
        grupoTipoItem = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        rentabilidadPanel = new javax.swing.JPanel();
        rentabilidadScroll = new javax.swing.JScrollPane();
        rentabilidadTable = new javax.swing.JTable();
        opcionesPanel = new javax.swing.JPanel();
        controlesPanel = new javax.swing.JPanel();
        buscarPeriodoButton = new javax.swing.JButton();
        periodoField = new javax.swing.JTextField();
        ordenamientoCombo = new javax.swing.JComboBox<>();
        ordenamientoLabel = new javax.swing.JLabel();
        vendedorField = new javax.swing.JTextField();
        buscarVendedorButton = new javax.swing.JButton();
        botonesPanel = new javax.swing.JPanel();
        consultarButton = new javax.swing.JButton();
        exportarButton = new javax.swing.JButton();
        vistaPanel = new javax.swing.JPanel();
        vistaVentaLabel = new javax.swing.JLabel();
        sinIvaRadio = new javax.swing.JRadioButton();
        conIvaRadio = new javax.swing.JRadioButton();
        clasificacionLabel = new javax.swing.JLabel();
        clasificacionField = new javax.swing.JTextField();
        buscarClasificacionButton = new javax.swing.JButton();
        sucursalCheckBox = new javax.swing.JCheckBox();
        sucursalField = new javax.swing.JTextField();
        buscarSucursalButton = new javax.swing.JButton();
        periodoCheckBox = new javax.swing.JCheckBox();
        vendedorCheckBox = new javax.swing.JCheckBox();
        tipoItemLabel = new javax.swing.JLabel();
        tipoItemPanel = new javax.swing.JPanel();
        productosRadio = new javax.swing.JRadioButton();
        serviciosRadio = new javax.swing.JRadioButton();
        ambosRadio = new javax.swing.JRadioButton();
        excluirAnuladasCheckBox = new javax.swing.JCheckBox();
        totalesScroll = new javax.swing.JScrollPane();
        totalesTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe Rentabilidad por Categor\u00eda de Productos");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        rentabilidadPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                null, "Rentabilidad",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        rentabilidadPanel.setLayout(new java.awt.BorderLayout());

        rentabilidadTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{}));
        rentabilidadTable.addMouseListener(this);
        rentabilidadScroll.setViewportView(rentabilidadTable);

        rentabilidadPanel.add(rentabilidadScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(rentabilidadPanel, java.awt.BorderLayout.CENTER);

        opcionesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                null, "Opciones y Total",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        opcionesPanel.setPreferredSize(new java.awt.Dimension(673, 264));
        opcionesPanel.setLayout(new java.awt.BorderLayout());

        controlesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        buscarPeriodoButton.setText("...");
        buscarPeriodoButton.addActionListener(this);
        controlesPanel.add(buscarPeriodoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                297, 90, -1, -1));

        periodoField.setEditable(false);
        controlesPanel.add(periodoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135,
                90, 162, -1));

        // The order of these items matters: consultar sends the selected index, so 0 means
        // Categoría and 1 means % Rentabilidad. Reordering these strings changes what the service
        // receives.
        ordenamientoCombo.setModel(new javax.swing.DefaultComboBoxModel<>(
                new String[]{"Categor\u00eda", "% Rentabilidad"}));
        controlesPanel.add(ordenamientoCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                135, 9, 162, -1));

        ordenamientoLabel.setText("Ordenamiento");
        controlesPanel.add(ordenamientoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                27, 9, -1, -1));

        vendedorField.setEditable(false);
        controlesPanel.add(vendedorField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135,
                117, 279, -1));

        buscarVendedorButton.setText("...");
        buscarVendedorButton.addActionListener(this);
        controlesPanel.add(buscarVendedorButton,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

        // Consultar and Exportar sit in a left-aligned flow row, 10 pixels apart, placed as one
        // block at y 207.
        botonesPanel.setLayout(new java.awt.FlowLayout(
                java.awt.FlowLayout.LEFT, 10, 0));

        consultarButton.setText("Consultar");
        consultarButton.addActionListener(this);
        botonesPanel.add(consultarButton);

        exportarButton.setText("Exportar");
        exportarButton.addActionListener(this);
        botonesPanel.add(exportarButton);

        controlesPanel.add(botonesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 207,
                432, 27));

        // The VAT controls get their own panel so the constructor can hide them as a unit when
        // prices without VAT are the only view.
        vistaPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        vistaVentaLabel.setText("Vista $ Venta");
        vistaPanel.add(vistaVentaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 4,
                -1, -1));

        grupoIva.add(sinIvaRadio);
        sinIvaRadio.setSelected(true);
        sinIvaRadio.setText("s/IVA");
        vistaPanel.add(sinIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 0, -1,
                -1));

        grupoIva.add(conIvaRadio);
        conIvaRadio.setText("c/IVA");
        vistaPanel.add(conIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 0, -1,
                -1));

        controlesPanel.add(vistaPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 171,
                315, 27));

        clasificacionLabel.setText("Clasificaci\u00f3n");
        controlesPanel.add(clasificacionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                27, 36, -1, -1));

        clasificacionField.setEditable(false);
        controlesPanel.add(clasificacionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                135, 36, 162, -1));

        buscarClasificacionButton.setText("...");
        buscarClasificacionButton.addActionListener(this);
        controlesPanel.add(buscarClasificacionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                297, 36, -1, -1));

        sucursalCheckBox.setText("Sucursal");
        sucursalCheckBox.addItemListener(this);
        controlesPanel.add(sucursalCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9,
                63, -1, -1));

        sucursalField.setEditable(false);
        controlesPanel.add(sucursalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135,
                63, 162, -1));

        buscarSucursalButton.setText("...");
        buscarSucursalButton.addActionListener(this);
        controlesPanel.add(buscarSucursalButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                297, 63, -1, -1));

        periodoCheckBox.setText("Per\u00edodo");
        periodoCheckBox.addItemListener(this);
        controlesPanel.add(periodoCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9,
                90, -1, -1));

        vendedorCheckBox.setText("Vendedor");
        vendedorCheckBox.addItemListener(this);
        controlesPanel.add(vendedorCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9,
                117, -1, -1));

        tipoItemLabel.setText("Tipo \u00edtem");
        controlesPanel.add(tipoItemLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                149, -1, -1));

        tipoItemPanel.setLayout(new java.awt.FlowLayout(
                java.awt.FlowLayout.LEADING, 5, 1));

        // Item type has three choices but only two flags are sent: productos and servicios each
        // pass their own selection state. With ambos selected, both flags are false.
        grupoTipoItem.add(productosRadio);
        productosRadio.setSelected(true);
        productosRadio.setText("productos");
        tipoItemPanel.add(productosRadio);

        grupoTipoItem.add(serviciosRadio);
        serviciosRadio.setText("servicios");
        tipoItemPanel.add(serviciosRadio);

        grupoTipoItem.add(ambosRadio);
        ambosRadio.setText("ambos");
        tipoItemPanel.add(ambosRadio);

        controlesPanel.add(tipoItemPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126,
                144, 324, 27));

        // Voided documents are excluded by default; the box state is passed directly to the query.
        excluirAnuladasCheckBox.setSelected(true);
        excluirAnuladasCheckBox.setText("Excluir anuladas");
        controlesPanel.add(excluirAnuladasCheckBox,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 171, -1, -1));

        opcionesPanel.add(controlesPanel, java.awt.BorderLayout.WEST);

        totalesScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        totalesTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{}));
        totalesScroll.setViewportView(totalesTable);

        opcionesPanel.add(totalesScroll, java.awt.BorderLayout.EAST);

        mainPanel.add(opcionesPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // Routes each button to its handler by comparing the event source.
        if (e.getSource() == buscarPeriodoButton) {
            seleccionarPeriodo(e);
        } else if (e.getSource() == buscarVendedorButton) {
            seleccionarVendedor(e);
        } else if (e.getSource() == consultarButton) {
            consultar(e);
        } else if (e.getSource() == exportarButton) {
            exportar(e);
        } else if (e.getSource() == buscarClasificacionButton) {
            seleccionarClasificacion(e);
        } else if (e.getSource() == buscarSucursalButton) {
            seleccionarSucursal(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Each filter box has a toggle handler that refuses the tick while its object is still
        // null.
        if (e.getSource() == sucursalCheckBox) {
            onSucursalToggled(e);
        } else if (e.getSource() == periodoCheckBox) {
            onPeriodoToggled(e);
        } else if (e.getSource() == vendedorCheckBox) {
            onVendedorToggled(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == rentabilidadTable) {
            onTablaClic(e);
        }
    }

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

    /**
     * A null choice keeps the current seller. The selection is cast to Seller; the field shows the
     * person's name, while consultar later sends the person's id. vendedor is assigned before the
     * box is ticked so that onVendedorToggled sees a seller and keeps the tick.
     */
    private void seleccionarVendedor(ActionEvent e) {
        SellerSelectionDialog selector = new SellerSelectionDialog(this, true);
        if (selector.getSelected() == null) {
            return;
        }
        vendedor = (Seller) selector.getSelected();
        vendedorField.setText(vendedor.person.name);
        vendedorCheckBox.setSelected(true);
    }
    /**
     * Writes the last result, offering the given file name, and shows any error. It can only be
     * reached after a successful query, because Exportar stays disabled until then.
     */
    private void exportar(ActionEvent e) {
        try {
            resultado.exportar(RentabilidadCategoriaDialog.this, "Informe_Rentab_Cat_Prod.html");
        } catch (Exception ex) {
            UtilI.showError(RentabilidadCategoriaDialog.this, ex);
        }
    }
    /**
     * Opens the period picker seeded with the current period. periodo is set before the box is
     * ticked so that onPeriodoToggled does not immediately untick it.
     */
    private void seleccionarPeriodo(ActionEvent e) {
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, periodo);
        if (periodDialog.get() == null) {
            return;
        }
        periodo = periodDialog.get();
        periodoField.setText(periodo + "");
        periodoCheckBox.setSelected(true);
    }

    private void onTablaClic(MouseEvent e) {

    }
    /**
     * Builds the filter arguments, using -1 for an unticked branch or seller and null for an
     * unticked period. The toggle handlers untick any box whose object is null, so the sucursal.id
     * and vendedor.person.id reads here only run once that object has been chosen.
     */
    private void consultar(ActionEvent e) {
        int sucursalId = -1;
        if (sucursalCheckBox.isSelected()) {
            sucursalId = sucursal.id;
        }
        Periodo periodoFiltro = null;
        if (periodoCheckBox.isSelected()) {
            periodoFiltro = periodo;
        }
        int vendedorId = -1;
        if (vendedorCheckBox.isSelected()) {
            vendedorId = vendedor.person.id;
        }
        // Price view defaults to without VAT. When the VAT panel is hidden, c/IVA can never be
        // selected, so this default is always used.
        int tipoVista = DocumentTypes.PRICES_WITHOUT_VAT;
        if (conIvaRadio.isSelected()) {
            tipoVista = DocumentTypes.PRICES_WITH_VAT;
        }
        try {
            // The arguments are positional: ordering index, branch, period, classification,
            // seller, productos flag, servicios flag, view, exclude-voided. For example, ambos
            // with c/IVA and the other defaults sends index 0, -1, null, the classification id,
            // -1, false, false, PRICES_WITH_VAT, true. If the call throws, the previous resultado
            // and tables remain.
            resultado = AppContext.ReportService.profitabilityByCategory(AppContext.Session, ordenamientoCombo.getSelectedIndex(), sucursalId,
                    periodoFiltro, clasificacion.id, vendedorId, productosRadio.isSelected(), serviciosRadio.isSelected(), tipoVista, excluirAnuladasCheckBox.isSelected());
        } catch (Exception ex) {
            UtilI.showError(RentabilidadCategoriaDialog.this, ex);
            return;
        }
        // anchos de columna en porcentaje
        int[] anchos = {48, 11, 10, 11, 10, 10};
        // The six column percentages add up to 100. For example, in an 800-pixel-wide table the
        // first column gets 48%, about 384 pixels.
        UtilI.fillTable(rentabilidadTable, anchos, resultado);
        int[] anchosTotales = {60, 40};
        // The totals table takes two columns split 60/40 from the same report's totals.
        UtilI.fillTable(totalesTable, anchosTotales, resultado.getInfTotales());
        actualizarEstado();
    }
    /**
     * A null result from the chooser leaves the classification that consultar will send unchanged.
     */
    private void seleccionarClasificacion(ActionEvent e) {
        ClassificationListDialog chooser = new ClassificationListDialog(this, true);
        if (chooser.getSelectedValue() == null) {
            return;
        }
        clasificacion = chooser.getSelectedValue();
        clasificacionField.setText(clasificacion.name);
    }
    /**
     * Refuses the Sucursal tick until a branch has been chosen through the picker.
     */
    private void onSucursalToggled(ItemEvent e) {
        if (sucursal == null) {
            sucursalCheckBox.setSelected(false);
        }
    }
    /**
     * A null result means nothing was chosen. The result is cast to Sucursal, its nombre is shown,
     * and the box is ticked only after sucursal is stored, so the veto in onSucursalToggled keeps
     * the tick.
     */
    private void seleccionarSucursal(ActionEvent e) {
        SeleccionSucursalDialog selector = new SeleccionSucursalDialog(this, true);
        if (selector.obtenerSucursal() == null) {
            return;
        }
        sucursal = (Sucursal) selector.obtenerSucursal();
        sucursalField.setText(sucursal.nombre);
        sucursalCheckBox.setSelected(true);
    }
    /**
     * Refuses the Período tick while no period has been chosen.
     */
    private void onPeriodoToggled(ItemEvent e) {
        if (periodo == null) {
            periodoCheckBox.setSelected(false);
        }
    }
    /**
     * Refuses the Vendedor tick while no seller has been chosen.
     */
    private void onVendedorToggled(ItemEvent e) {
        if (vendedor == null) {
            vendedorCheckBox.setSelected(false);
        }
    }

    private javax.swing.JButton buscarClasificacionButton;
    private javax.swing.JButton buscarSucursalButton;
    private javax.swing.JButton buscarVendedorButton;
    private javax.swing.JButton consultarButton;
    private javax.swing.JButton buscarPeriodoButton;
    private javax.swing.JButton exportarButton;
    private javax.swing.ButtonGroup grupoIva;
    private javax.swing.ButtonGroup grupoTipoItem;
    private javax.swing.JComboBox ordenamientoCombo;
    private javax.swing.JCheckBox periodoCheckBox;
    private javax.swing.JCheckBox sucursalCheckBox;
    private javax.swing.JCheckBox vendedorCheckBox;
    private javax.swing.JLabel ordenamientoLabel;
    private javax.swing.JLabel vistaVentaLabel;
    private javax.swing.JLabel tipoItemLabel;
    private javax.swing.JLabel clasificacionLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel rentabilidadPanel;
    private javax.swing.JPanel opcionesPanel;
    private javax.swing.JPanel controlesPanel;
    private javax.swing.JPanel botonesPanel;
    private javax.swing.JPanel tipoItemPanel;
    private javax.swing.JRadioButton ambosRadio;
    private javax.swing.JScrollPane totalesScroll;
    private javax.swing.JPanel vistaPanel;
    private javax.swing.JRadioButton conIvaRadio;
    private javax.swing.JRadioButton sinIvaRadio;
    private javax.swing.JRadioButton productosRadio;
    private javax.swing.JRadioButton serviciosRadio;
    private javax.swing.JScrollPane rentabilidadScroll;
    private javax.swing.JTable rentabilidadTable;
    private javax.swing.JTable totalesTable;
    private javax.swing.JTextField clasificacionField;
    private javax.swing.JTextField periodoField;
    private javax.swing.JTextField sucursalField;
    private javax.swing.JTextField vendedorField;
    private javax.swing.JCheckBox excluirAnuladasCheckBox;
    /**
     * Null until a branch is picked and never set back to null afterwards. Its id is read only
     * while the Sucursal box is ticked.
     */
    private Sucursal sucursal;
    /**
     * Loaded in the constructor and replaced only by a non-null choice, so consultar can always
     * read its id.
     */
    private Classification clasificacion;
    private Periodo periodo;
    /**
     * Holds the chosen seller; consultar sends its person id, not the seller object.
     */
    private Seller vendedor;
    /**
     * Holds the last successful report and controls whether Exportar is enabled.
     */
    private Informe resultado;
}

/*
 * Shows a dialog that asks the report service for a ranking of clients within the categories of
 * one classification. It fills a ranking table and a totals table from the returned Informe, and
 * lets the user export the result or double-click a row to open that client. The constructor
 * builds the widgets, loads classification 1 as the default and only then shows the window. Every
 * control event goes through one actionPerformed, itemStateChanged or mouseClicked handler, which
 * compares the event source. The fields periodo, clasificacion and resultado hold the state shared
 * between handlers, and actualizarEstado rebuilds the controls' enabled state from them after each
 * change.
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
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog registers itself as the listener for its buttons, check boxes and the ranking table,
 * so each shared handler below must branch on e.getSource() before acting.
 */
public class RankingClientesDialog extends JDialog implements ActionListener,
        ItemListener, MouseListener {

    /**
     * The widgets are built first, then classification 1 is loaded before the window is shown. If
     * that lookup throws, the error is reported and the dialog is disposed without ever being
     * shown. actualizarEstado runs before showWindow so Exportar starts disabled while resultado
     * is still null.
     */
    public RankingClientesDialog(JFrame frame, boolean modal) {
        super(frame, modal);
        initComponents();
        try {
            clasificacion = AppContext.DataAccess.getClassification(AppContext.Session, 1);
            clasificacionField.setText(clasificacion.name);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        actualizarEstado();
        UtilI.showWindow(this);
    }

    /**
     * Rebuilds control state from the fields. Exportar stays disabled until a query has succeeded
     * and stored resultado, and the count field accepts typing only while TOP is ticked. It is
     * called at start-up, whenever TOP changes and after each successful query.
     */
    private void actualizarEstado() {
        exportarButton.setEnabled(resultado != null);
        topCantidadField.setEditable(topCheckBox.isSelected());
    }

    /**
     * Creates and lays out every widget and points each listener registration at this dialog.
     * AbsoluteConstraints take x, y, width and height in pixels, where -1 keeps the component's
     * preferred size, so positions here are fixed coordinates rather than computed by a layout.
     */
    private void initComponents() {
        grupoPrecios = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        rankingPanel = new javax.swing.JPanel();
        rankingScroll = new javax.swing.JScrollPane();
        rankingTable = new javax.swing.JTable();
        opcionesPanel = new javax.swing.JPanel();
        controlesPanel = new javax.swing.JPanel();
        consultarButton = new javax.swing.JButton();
        buscarPeriodoButton = new javax.swing.JButton();
        periodoField = new javax.swing.JTextField();
        exportarButton = new javax.swing.JButton();
        periodoCheckBox = new javax.swing.JCheckBox();
        clasificacionLabel = new javax.swing.JLabel();
        clasificacionField = new javax.swing.JTextField();
        buscarClasificacionButton = new javax.swing.JButton();
        topCantidadField = new javax.swing.JTextField();
        topCheckBox = new javax.swing.JCheckBox();
        vistaPreciosLabel = new javax.swing.JLabel();
        sinIvaRadio = new javax.swing.JRadioButton();
        conIvaRadio = new javax.swing.JRadioButton();
        totalesScroll = new javax.swing.JScrollPane();
        totalesTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de R\u00e1nking de Clientes por Categor\u00eda");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        rankingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                null, "R\u00e1nking de Clientes",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        rankingPanel.setLayout(new java.awt.BorderLayout());

        // The table starts with no columns or rows; they appear only after consultar passes it to
        // UtilI.fillTable.
        rankingTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{}));
        // Mouse clicks on the ranking rows reach mouseClicked, which opens the client on a double
        // click.
        rankingTable.addMouseListener(this);
        rankingScroll.setViewportView(rankingTable);

        rankingPanel.add(rankingScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(rankingPanel, java.awt.BorderLayout.CENTER);

        opcionesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                null, "Opciones y Total",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        opcionesPanel.setPreferredSize(new java.awt.Dimension(673, 185));
        opcionesPanel.setLayout(new java.awt.BorderLayout());

        controlesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        consultarButton.setText("Consultar");
        consultarButton.addActionListener(this);
        controlesPanel.add(consultarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9,
                126, -1, -1));

        buscarPeriodoButton.setText("...");
        buscarPeriodoButton.addActionListener(this);
        controlesPanel.add(buscarPeriodoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                324, 9, -1, -1));

        // The field is read-only: the period text changes only through the "..." picker, so the
        // text always matches periodo.
        periodoField.setEditable(false);
        controlesPanel.add(periodoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9,
                171, -1));

        exportarButton.setText("Exportar");
        exportarButton.addActionListener(this);
        controlesPanel.add(exportarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(99,
                126, -1, -1));

        periodoCheckBox.setText("Per\u00edodo");
        periodoCheckBox.addItemListener(this);
        controlesPanel.add(periodoCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9,
                9, -1, -1));

        clasificacionLabel.setText("Clasificaci\u00f3n");
        controlesPanel.add(clasificacionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                27, 36, -1, -1));

        clasificacionField.setEditable(false);
        clasificacionField.addActionListener(this);
        controlesPanel.add(clasificacionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                153, 36, 216, -1));

        buscarClasificacionButton.setText("...");
        buscarClasificacionButton.addActionListener(this);
        controlesPanel.add(buscarClasificacionButton,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 36, -1, -1));

        // The count field stays read-only until TOP is ticked; actualizarEstado switches that.
        // Alignment 4 is SwingConstants.RIGHT, so the number is right-aligned.
        topCantidadField.setEditable(false);
        topCantidadField.setHorizontalAlignment(4);
        controlesPanel.add(topCantidadField, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                153, 63, 60, -1));

        topCheckBox.setText("TOP ? por Categor\u00eda");
        topCheckBox.addItemListener(this);
        controlesPanel.add(topCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63,
                -1, -1));

        vistaPreciosLabel.setText("Vista de Precios");
        controlesPanel.add(vistaPreciosLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                27, 90, -1, -1));

        // The button group keeps exactly one of sin iva and con iva selected. Sin iva is the
        // default, so a query run without touching them uses prices without VAT.
        grupoPrecios.add(sinIvaRadio);
        sinIvaRadio.setSelected(true);
        sinIvaRadio.setText("sin iva");
        controlesPanel.add(sinIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 90,
                -1, -1));

        grupoPrecios.add(conIvaRadio);
        conIvaRadio.setText("con iva");
        controlesPanel.add(conIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 90,
                -1, -1));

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
        if (e.getSource() == consultarButton) {
            consultar(e);
        } else if (e.getSource() == buscarPeriodoButton) {
            seleccionarPeriodo(e);
        } else if (e.getSource() == exportarButton) {
            exportar(e);
        } else if (e.getSource() == clasificacionField) {
            onClasificacionEnter(e);
        } else if (e.getSource() == buscarClasificacionButton) {
            seleccionarClasificacion(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == periodoCheckBox) {
            onPeriodoToggled(e);
        } else if (e.getSource() == topCheckBox) {
            onTopToggled(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == rankingTable) {
            abrirDetalleCliente(e);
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
     * Editability is refreshed first, so the count field can take focus and accept typing as soon
     * as TOP is ticked.
     */
    private void onTopToggled(ItemEvent e) {
        actualizarEstado();
        if (topCheckBox.isSelected()) {
            topCantidadField.requestFocus();
        }
    }
    /**
     * The chooser's result is read right after it is created with modal set to true. A null result
     * leaves the current classification and its field text unchanged.
     */
    private void seleccionarClasificacion(ActionEvent e) {
        ClassificationListDialog chooser = new ClassificationListDialog(this, true);
        if (chooser.getSelectedValue() == null) {
            return;
        }
        clasificacion = chooser.getSelectedValue();
        clasificacionField.setText(clasificacion.name);
    }

    private void onClasificacionEnter(ActionEvent e) {

    }
    /**
     * Ticking Período is refused while no period has been chosen: with periodo null, the box is
     * unticked again. Once a period exists, the box toggles freely and only decides whether
     * consultar sends that period.
     */
    private void onPeriodoToggled(ItemEvent e) {
        if (periodo == null) {
            periodoCheckBox.setSelected(false);
        }
    }
    /**
     * Writes the last result, offering the given file name, and shows any error instead of
     * throwing it. It can only be reached after a successful query, because Exportar stays
     * disabled until resultado is set.
     */
    private void exportar(ActionEvent e) {
        try {
            resultado.exportar(this, "Informe_RankingDeClientesPorCategoria.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }
    /**
     * Opens the period picker seeded with the current period; a null result means nothing was
     * chosen. periodo is assigned before the box is ticked, because ticking fires
     * onPeriodoToggled, which would untick the box again if periodo were still null.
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
    /**
     * Only double clicks act, and a click with no row selected is ignored. The client id comes
     * from the result's extra data for the selected row, not from a visible cell. The client
     * dialog opens non-modal, so the ranking stays usable.
     */
    private void abrirDetalleCliente(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int selectedRow = rankingTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        int idCliente = (int) resultado.getExtra(selectedRow, "idCliente");
        new ClientDialog(this, false, idCliente, false);
    }
    /**
     * UtilI.commitEdits runs first so that text still being edited is counted. A topCantidad of -1
     * and a null period are the values sent when those filters are unticked.
     */
    private void consultar(ActionEvent e) {
        UtilI.commitEdits(this);
        int topCantidad = -1;
        Periodo periodoFiltro = null;
        if (periodoCheckBox.isSelected()) {
            periodoFiltro = periodo;
        }
        // The count is checked only when TOP is ticked, so stale text in the field is otherwise
        // ignored. If Validador rejects the text, a warning is shown and no query runs, so
        // parseInt only ever sees accepted text.
        if (topCheckBox.isSelected()) {
            if (!Validador.esInt(topCantidadField.getText(), 1)) {
                UtilI.showWarning(this,
                        "Ingrese una cantidad correcta para cu\u00e1ntos clientes mostrar por categor\u00eda.");
                return;
            }
            topCantidad = Integer.parseInt(topCantidadField.getText());
        }
        int tipoVista = DocumentTypes.PRICES_WITHOUT_VAT;
        if (conIvaRadio.isSelected()) {
            tipoVista = DocumentTypes.PRICES_WITH_VAT;
        }
        try {
            // resultado is replaced only on success, so when a new query throws, the previous
            // report stays in the tables and can still be exported.
            resultado = AppContext.ReportService.clientRankingByCategory(AppContext.Session, 0, clasificacion.id, periodoFiltro, topCantidad, tipoVista);

        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // anchos de columna en porcentaje
        int[] anchos = {26, 4, 11, 48, 11};
        // The five column percentages add up to 100. For example, in a 700-pixel-wide table the
        // fourth column gets 48%, about 336 pixels.
        UtilI.fillTable(rankingTable, anchos, resultado);
        int[] anchosTotales = {60, 40};
        // The totals table takes its rows from the same result's totals, with two columns split
        // 60/40.
        UtilI.fillTable(totalesTable, anchosTotales, resultado.getInfTotales());
        // Enables Exportar now that resultado holds a report.
        actualizarEstado();
    }
    private javax.swing.JButton buscarClasificacionButton;
    private javax.swing.JButton consultarButton;
    private javax.swing.JButton buscarPeriodoButton;
    private javax.swing.JButton exportarButton;
    private javax.swing.ButtonGroup grupoPrecios;
    private javax.swing.JCheckBox topCheckBox;
    private javax.swing.JCheckBox periodoCheckBox;
    private javax.swing.JLabel clasificacionLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel rankingPanel;
    private javax.swing.JPanel opcionesPanel;
    private javax.swing.JPanel controlesPanel;
    private javax.swing.JScrollPane totalesScroll;
    private javax.swing.JLabel vistaPreciosLabel;
    private javax.swing.JRadioButton conIvaRadio;
    private javax.swing.JRadioButton sinIvaRadio;
    private javax.swing.JScrollPane rankingScroll;
    private javax.swing.JTable rankingTable;
    private javax.swing.JTable totalesTable;
    private javax.swing.JTextField topCantidadField;
    private javax.swing.JTextField clasificacionField;
    private javax.swing.JTextField periodoField;
    /**
     * Null until a period is picked; no code here sets it back to null afterwards.
     */
    private Periodo periodo;
    /**
     * Set in the constructor and replaced only by a non-null choice, so consultar can read its id.
     */
    private Classification clasificacion;
    /**
     * Holds the last successful report. It is null until the first query succeeds, and it controls
     * Exportar and the client lookup on double click.
     */
    private Informe resultado;
}

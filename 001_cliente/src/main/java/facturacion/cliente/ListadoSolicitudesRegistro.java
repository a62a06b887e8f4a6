/*
 * Runs a filtered query for invoice registration requests and shows the result in a listing table
 * plus a totals table. The user picks filter values through picker dialogs and ticks the matching
 * checkboxes; consultar turns each ticked box into a query argument. The result is kept in
 * listado, which both tables, export and the double-click detail view read from. Export stays
 * disabled until a query has stored a result. Only the Período and Cliente filter rows stay
 * visible; the other filter controls are hidden at construction.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Client;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtOpciones;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener, so every button, checkbox and table click
 * ends up in one dispatcher that compares the event source by identity.
 */
public class ListadoSolicitudesRegistro extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Hides the branch, cost centre, accounting period and document type rows, along with the
     * mostrar CC box. It then attaches the selection listener and sets the export state before
     * UtilI.showWindow runs, so Exportar starts disabled because listado is still null.
     */
    public ListadoSolicitudesRegistro(JFrame jframe, boolean flag) {
        super(jframe, flag);
        initComponents();
        chkSucursal.setVisible(false);
        txtSucursal.setVisible(false);
        btnSucursal.setVisible(false);
        chkCentroCosto.setVisible(false);
        txtCentroCosto.setVisible(false);
        btnCentroCosto.setVisible(false);
        chkPeriodoContable.setVisible(false);
        txtPeriodoContable.setVisible(false);
        btnPeriodoContable.setVisible(false);
        chkMostrarCC.setVisible(false);
        chkTiposDoc.setVisible(false);
        txtTiposDoc.setVisible(false);
        btnTiposDoc.setVisible(false);
        tablaListado.getSelectionModel().addListSelectionListener(new SeleccionListener2(this));
        updateExportEnabled();
        UtilI.showWindow(this);
    }

    /**
     * Called after construction, after each query, after picking document types and on every
     * completed table selection change, so the button tracks whether a query result exists.
     */
    final void updateExportEnabled() {
        btnExportar.setEnabled(listado != null);
    }

    /**
     * Builds an options panel at the top, with the filter fields on an absolute layout on the left
     * and the totals table on the right, and the listing below it. Both tables start with empty
     * models, so they have no rows until consultar fills them.
     */
    private void initComponents() {
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelBotones = new JPanel();
        panelFiltros = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        scrollFiltros = new JScrollPane();
        panelCampos = new JPanel();
        btnCentroCosto = new JButton();
        btnCliente = new JButton();
        txtCentroCosto = new JTextField();
        txtCliente = new JTextField();
        txtPeriodoContable = new JTextField();
        txtPeriodo = new JTextField();
        txtSucursal = new JTextField();
        chkCentroCosto = new JCheckBox();
        chkCliente = new JCheckBox();
        chkPeriodoContable = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkSucursal = new JCheckBox();
        btnPeriodoContable = new JButton();
        btnPeriodo = new JButton();
        btnSucursal = new JButton();
        chkMostrarCC = new JCheckBox();
        chkTiposDoc = new JCheckBox();
        txtTiposDoc = new JTextField();
        btnTiposDoc = new JButton();
        panelListado = new JPanel();
        scrollListado = new JScrollPane();
        tablaListado = new JTable();
        // Closing the window disposes the dialog rather than only hiding it.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Listado de Solicitudes-de-Registro-de-Factura");
        panelPrincipal.setPreferredSize(new Dimension(770, 510));
        panelPrincipal.setLayout(new BorderLayout());
        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(493, 135));
        panelOpciones.setLayout(new BorderLayout());
        scrollTotales.setPreferredSize(new Dimension(225, 402));
        tablaTotales.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        scrollTotales.setViewportView(tablaTotales);
        panelOpciones.add(scrollTotales, BorderLayout.EAST);
        panelBotones.setLayout(new BorderLayout());
        // FlowLayout alignment 0 is FlowLayout.LEFT, so Consultar and Exportar sit left-aligned.
        panelFiltros.setLayout(new FlowLayout(0, 5, 1));
        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelFiltros.add(btnConsultar);
        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelFiltros.add(btnExportar);
        panelBotones.add(panelFiltros, BorderLayout.SOUTH);
        scrollFiltros.setBorder(null);
        // Policy 31 is HORIZONTAL_SCROLLBAR_NEVER, so the filter area only ever scrolls
        // vertically.
        scrollFiltros.setHorizontalScrollBarPolicy(31);
        panelCampos.setPreferredSize(new Dimension(518, 180));
        panelCampos.setLayout(new AbsoluteLayout());
        btnCentroCosto.setText("...");
        btnCentroCosto.addActionListener(this);
        panelCampos.add(btnCentroCosto, new AbsoluteConstraints(432, 117, -1, -1));
        btnCliente.setText("...");
        btnCliente.addActionListener(this);
        panelCampos.add(btnCliente, new AbsoluteConstraints(432, 36, -1, -1));
        // Every filter text field is read-only, so a value can only come from its "..." picker
        // button.
        txtCentroCosto.setEditable(false);
        panelCampos.add(txtCentroCosto, new AbsoluteConstraints(144, 117, 288, -1));
        txtCliente.setEditable(false);
        panelCampos.add(txtCliente, new AbsoluteConstraints(144, 36, 288, -1));
        txtPeriodoContable.setEditable(false);
        panelCampos.add(txtPeriodoContable, new AbsoluteConstraints(144, 171, 171, -1));
        txtPeriodo.setEditable(false);
        panelCampos.add(txtPeriodo, new AbsoluteConstraints(144, 9, 171, -1));
        txtSucursal.setEditable(false);
        panelCampos.add(txtSucursal, new AbsoluteConstraints(144, 198, 171, -1));
        chkCentroCosto.setText("Centro Costo");
        chkCentroCosto.addItemListener(this);
        panelCampos.add(chkCentroCosto, new AbsoluteConstraints(9, 117, -1, -1));
        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelCampos.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));
        chkPeriodoContable.setText("Período Contable");
        chkPeriodoContable.addItemListener(this);
        panelCampos.add(chkPeriodoContable, new AbsoluteConstraints(9, 171, -1, -1));
        chkPeriodo.setText("Período");
        chkPeriodo.addItemListener(this);
        panelCampos.add(chkPeriodo, new AbsoluteConstraints(9, 9, -1, -1));
        chkSucursal.setText("Sucursal");
        chkSucursal.addItemListener(this);
        panelCampos.add(chkSucursal, new AbsoluteConstraints(9, 198, -1, -1));
        btnPeriodoContable.setText("...");
        btnPeriodoContable.addActionListener(this);
        panelCampos.add(btnPeriodoContable, new AbsoluteConstraints(315, 171, -1, -1));
        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelCampos.add(btnPeriodo, new AbsoluteConstraints(315, 9, -1, -1));
        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);
        panelCampos.add(btnSucursal, new AbsoluteConstraints(315, 198, -1, -1));
        // This checkbox gets no item listener, and nothing in this class reads its state.
        chkMostrarCC.setText("mostrar CC");
        panelCampos.add(chkMostrarCC, new AbsoluteConstraints(396, 189, -1, -1));
        chkTiposDoc.setText("Tipos Doc");
        chkTiposDoc.addItemListener(this);
        panelCampos.add(chkTiposDoc, new AbsoluteConstraints(9, 144, -1, -1));
        txtTiposDoc.setEditable(false);
        panelCampos.add(txtTiposDoc, new AbsoluteConstraints(144, 144, 288, -1));
        btnTiposDoc.setText("...");
        btnTiposDoc.addActionListener(this);
        panelCampos.add(btnTiposDoc, new AbsoluteConstraints(432, 144, -1, -1));
        scrollFiltros.setViewportView(panelCampos);
        panelBotones.add(scrollFiltros, BorderLayout.CENTER);
        panelOpciones.add(panelBotones, BorderLayout.WEST);
        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);
        panelListado.setBorder(BorderFactory.createTitledBorder(null, "Listado de SRF", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelListado.setLayout(new BorderLayout());
        tablaListado.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        tablaListado.addMouseListener(this);
        scrollListado.setViewportView(tablaListado);
        panelListado.add(scrollListado, BorderLayout.CENTER);
        panelPrincipal.add(panelListado, BorderLayout.CENTER);
        getContentPane().add(panelPrincipal, BorderLayout.CENTER);
        pack();
    }

    /**
     * Any source not listed here is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        if (actionevent.getSource() == btnConsultar) {
            consultar(actionevent);
        } else if (actionevent.getSource() == btnExportar) {
            exportReport(actionevent);
        } else if (actionevent.getSource() == btnCentroCosto) {
            pickCentroCosto(actionevent);
        } else if (actionevent.getSource() == btnCliente) {
            pickCliente(actionevent);
        } else if (actionevent.getSource() == btnPeriodoContable) {
            pickPeriodoContable(actionevent);
        } else if (actionevent.getSource() == btnPeriodo) {
            pickPeriodo(actionevent);
        } else if (actionevent.getSource() == btnSucursal) {
            pickSucursal(actionevent);
        } else if (actionevent.getSource() == btnTiposDoc) {
            pickTiposDoc(actionevent);
        }
    }

    /**
     * Item events fire on both ticking and unticking. Each reset handler only acts when the box
     * has no stored value, so the user cannot tick a filter that has nothing picked.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        if (itemevent.getSource() == chkCentroCosto) {
            resetCentroCosto(itemevent);
        } else if (itemevent.getSource() == chkCliente) {
            resetCliente(itemevent);
        } else if (itemevent.getSource() == chkPeriodoContable) {
            resetPeriodoContable(itemevent);
        } else if (itemevent.getSource() == chkPeriodo) {
            resetPeriodo(itemevent);
        } else if (itemevent.getSource() == chkSucursal) {
            resetSucursal(itemevent);
        } else if (itemevent.getSource() == chkTiposDoc) {
            resetTiposDoc(itemevent);
        }
    }

    /**
     * Only clicks are handled; the other four MouseListener methods are empty because the
     * interface requires them.
     */
    @Override
    public void mouseClicked(MouseEvent mouseevent) {
        if (mouseevent.getSource() == tablaListado) {
            openDetail(mouseevent);
        }
    }

    @Override
    public void mousePressed(MouseEvent mouseevent) {
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent) {
    }

    @Override
    public void mouseEntered(MouseEvent mouseevent) {
    }

    @Override
    public void mouseExited(MouseEvent mouseevent) {
    }

    /**
     * Needs a double-click with a selected row. The view row index is used directly as the listado
     * row, which holds because no sorter is installed here. Column 2 supplies the request id, and
     * the "tipo" and "idCliente" extras come from the same row.
     */
    private void openDetail(MouseEvent mouseevent) {
        int i = tablaListado.getSelectedRow();
        if (mouseevent.getClickCount() == 2 && i != -1) {
            long l = listado.getLong(i, 2);
            int tipo = listado.getExtraInt(i, "tipo");
            int j = listado.getExtraInt(i, "idCliente");
            new DialogoDetalleSolicitud(this, false, l, tipo, j);
        }
    }

    /**
     * The button is only enabled once listado is non-null. Any failure while writing the file is
     * shown to the user instead of being thrown.
     */
    private void exportReport(ActionEvent actionevent) {
        try {
            listado.exportar(this, "Informe_ListadoSRF_Ventas.html");
        } catch (java.lang.Exception exception) {
            UtilI.showError(this, exception);
        }
    }

    /**
     * Unticks the box when no client has been picked yet. Unticking fires another item event, but
     * the box is then already unselected, so the setSelected call does not loop. The other reset
     * methods follow the same pattern.
     */
    private void resetCliente(ItemEvent itemevent) {
        if (cliente == null) {
            chkCliente.setSelected(false);
        }
    }

    private void resetPeriodo(ItemEvent itemevent) {
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    private void resetPeriodoContable(ItemEvent itemevent) {
        if (periodoContable == null) {
            chkPeriodoContable.setSelected(false);
        }
    }

    /**
     * A cancelled picker returns null, which leaves the previous value and the checkbox unchanged.
     * The value must be stored before setSelected(true), because ticking fires
     * resetPeriodoContable, which would untick the box if the field were still null.
     */
    private void pickPeriodoContable(ActionEvent actionevent) {
        AccountingPeriodPicker aperiod = new AccountingPeriodPicker(this, true);
        if (aperiod.getSelected() == null) {
            return;
        }
        periodoContable = (AccountingPeriod) aperiod.getSelected();
        txtPeriodoContable.setText(periodoContable+ "");
        chkPeriodoContable.setSelected(true);
    }

    private void pickPeriodo(ActionEvent actionevent) {
        // The current periodo is passed to the dialog, which can be null before the first pick.
        reutil.VObtPeriodo dperiod = new reutil.VObtPeriodo(this, null, periodo);
        if (dperiod.get() == null) {
            return;
        }
        periodo = dperiod.get();
        txtPeriodo.setText(periodo+ "");
        chkPeriodo.setSelected(true);
    }

    /**
     * An unticked box leaves its argument at -1 (or null for the period and document types),
     * meaning that filter is off. Because the reset handlers keep a box unticked while its field
     * is null, reading cliente.id and the other ids cannot hit an unset field. For example,
     * ticking Cliente with id 17 and leaving the rest unticked sends k=17, a null date range, and
     * -1 for the accounting period and the branch.
     */
    private void consultar(ActionEvent actionevent) {
        int k = -1;
        Periodo daterange = null;
        int periodoId = -1;
        if (chkCliente.isSelected()) {
            k = cliente.id;
        }
        if (chkPeriodo.isSelected()) {
            daterange = periodo;
        }
        if (chkPeriodoContable.isSelected()) {
            periodoId = periodoContable.id;
        }
        int l = -1;
        if (chkSucursal.isSelected()) {
            l = sucursal.id;
        }
        int i1 = -1;
        if (chkCentroCosto.isSelected()) {
            i1 = centroCosto.id;
        }
        Vector vector = null;
        if (chkTiposDoc.isSelected()) {
            vector = tiposDoc;
        }

        try {
            // On failure the method returns before touching the tables. listado then keeps its
            // earlier result, or stays null, so export availability does not change.
            listado = AppContext.ReportService.listSolicitudesRegistro(AppContext.Session, 0, k, daterange, periodoId, l, vector);
        } catch (java.lang.Exception exception) {
            UtilI.showError(this, exception);
            return;
        }
        // Passes twelve per-column values for the listing and two for the totals table to
        // UtilI.fillTable.
        int[] ai = {5, 10, 12, 21, 11, 8, 9, 8, 7, 7, 7, 9};
        UtilI.fillTable(tablaListado, ai, listado, 740);
        scrollListado.getViewport().setViewPosition(new Point(0, 0x000f4240));
        int[] ai1 = {60, 40};
        UtilI.fillTable(tablaTotales, ai1, listado.getInfTotales());
        // Re-evaluated here because listado has just been assigned.
        updateExportEnabled();
    }

    /**
     * Same flow as the other pickers: a null result means cancel, otherwise the client is stored,
     * its name is shown and the box is ticked after the field is set.
     */
    private void pickCliente(ActionEvent actionevent) {
        ClientSelectDialog dcliente = new ClientSelectDialog(this, true);
        if (dcliente.getResult() == null) {
            return;
        }
        cliente = (Client) dcliente.getResult();
        txtCliente.setText(cliente.name);
        chkCliente.setSelected(true);
    }

    private void resetSucursal(ItemEvent itemevent) {
        if (sucursal == null) {
            chkSucursal.setSelected(false);
        }
    }

    /**
     * Only the branch name is displayed, but consultar reads its id.
     */
    private void pickSucursal(ActionEvent actionevent) {
        SeleccionSucursalDialog dsucursal = new SeleccionSucursalDialog(this, true);
        if (dsucursal.obtenerSucursal() == null) {
            return;
        }
        sucursal = (Sucursal) dsucursal.obtenerSucursal();
        txtSucursal.setText(sucursal.nombre);
        chkSucursal.setSelected(true);
    }

    private void resetCentroCosto(ItemEvent itemevent) {
        if (centroCosto == null) {
            chkCentroCosto.setSelected(false);
        }
    }

    private void pickCentroCosto(ActionEvent actionevent) {
        CostCenterDialog2 ccosto = new CostCenterDialog2(this, true);
        if (ccosto.getResult() == null) {
            return;
        }
        centroCosto = (CostCenter) ccosto.getResult();
        txtCentroCosto.setText(centroCosto.name);
        chkCentroCosto.setSelected(true);
    }

    /**
     * Offers six fixed document type codes. The indices chosen in VObtOpciones are passed with the
     * same ai array to Util.selectValues to produce tiposDoc, so ai must keep the order of the
     * names and descriptions shown. An empty selection returns early and keeps any earlier choice.
     */
    private void pickTiposDoc(ActionEvent actionevent) {
        int[] ai = {DocumentTypes.FACTURA, DocumentTypes.FACTURA_ELECTRONICA, DocumentTypes.NOTA_CREDITO, DocumentTypes.NOTA_CREDITO_ELECTRONICA, DocumentTypes.NOTA_DEBITO_ELECTRONICA, DocumentTypes.NOTA_DEBITO};
        VObtOpciones dtipos = new VObtOpciones(this, true, "Seleccione documentos a incluir", DocumentTypes.getNames(ai), DocumentTypes.getDescriptions(ai));
        Vector vector = dtipos.getISels();
        if (vector.size() == 0) {
            return;
        }
        tiposDoc = Util.selectValues(ai, vector);
        // getRepS supplies the summary text shown for the chosen options.
        txtTiposDoc.setText(dtipos.getRepS());
        chkTiposDoc.setSelected(true);
        updateExportEnabled();
    }

    /**
     * Unlike the other resets, an empty vector also counts as no value, not only null.
     */
    private void resetTiposDoc(ItemEvent itemevent) {
        if (tiposDoc == null || tiposDoc.size() == 0) {
            chkTiposDoc.setSelected(false);
        }
    }

    /**
     * The selection listener calls this before updateExportEnabled; it only delegates to
     * onRefresh.
     */
    final void refresh() {
        onRefresh();
    }

    /**
     * The body is empty, so a selection change currently has no effect beyond the export check.
     */
    private void onRefresh() {
    }

    private javax.swing.JButton btnCentroCosto;
    private javax.swing.JButton btnCliente;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnPeriodo;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnPeriodoContable;
    private javax.swing.JButton btnSucursal;
    private javax.swing.JButton btnTiposDoc;
    private javax.swing.JCheckBox chkCentroCosto;
    private javax.swing.JCheckBox chkCliente;
    private javax.swing.JCheckBox chkMostrarCC;
    private javax.swing.JCheckBox chkPeriodoContable;
    private javax.swing.JCheckBox chkPeriodo;
    private javax.swing.JCheckBox chkSucursal;
    private javax.swing.JCheckBox chkTiposDoc;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelListado;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelCampos;
    private javax.swing.JScrollPane scrollTotales;
    private javax.swing.JScrollPane scrollFiltros;
    private javax.swing.JScrollPane scrollListado;
    private javax.swing.JTable tablaListado;
    private javax.swing.JTable tablaTotales;
    private javax.swing.JTextField txtCentroCosto;
    private javax.swing.JTextField txtCliente;
    private javax.swing.JTextField txtPeriodoContable;
    private javax.swing.JTextField txtPeriodo;
    private javax.swing.JTextField txtSucursal;
    private javax.swing.JTextField txtTiposDoc;
    /**
     * The picked filter values stay null until chosen and are never cleared by unticking, so
     * ticking a box again reuses the last picked value.
     */
    private Client cliente;
    private Periodo periodo;
    private AccountingPeriod periodoContable;
    private Sucursal sucursal;
    private CostCenter centroCosto;
    private Vector tiposDoc;
    /**
     * Stays null until the first successful query and is replaced by each later one. The tables,
     * export and detail lookups all read from it.
     */
    private reutil.Informe listado;
}

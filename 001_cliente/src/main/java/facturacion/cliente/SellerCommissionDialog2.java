/*
 * A dialog that loads a seller's commission detail report and lets the user assign, remove or
 * recalculate commissions on selected rows. The report can be filtered by period and customer
 * type, ordered, and shown in short or long format. Consultar reads the widgets, loads an Informe
 * through AppContext.ReportService, fills the detail and totals tables, and stores the query
 * parameters in fields. Every edit action builds DetailKey values from the selected rows and calls
 * AppContext.DataAccess. It then calls recargar, which reruns the stored query so the table shows
 * the changed data. Button enablement follows the detail table's selection through
 * SellerCommissionSelectionRefresher, which calls actualizarBotones.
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CustomerType;
import facturacion.ent.DetailKey;
import facturacion.ent.Employee;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class SellerCommissionDialog2 extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Period picked with the period button; it is used in a query only while checkPeriodo is
     * ticked.
     */
    private Periodo periodo;
    /**
     * Customer type picked with its button; its id is used only while checkTipoCliente is ticked.
     */
    private CustomerType tipoCliente;
    /**
     * Required before consultar runs; it is either picked in the dialog or fixed in the
     * constructor to the seller found for the session employee.
     */
    private Employee vendedor;

    // para recuperar ultimo report
    private int orden = -1;
    /**
     * These fields are written only by consultar after a successful load. Recargar reuses them, so
     * editing the filter widgets after a query does not change what a reload shows.
     */
    private Periodo periodoInforme = null;
    private int idVendedor = -1;
    /**
     * -1 means no customer-type filter, the same value consultar sends when the type box is
     * unticked.
     */
    private int idTipoCliente = -1;
    private boolean formatoCorto = false;
    private boolean excluirAnuladas = true;

    /**
     * The last loaded report, which is null until the first successful consultar; that is why
     * botonExportar starts disabled. Row indexes of tablaDetalle are used directly as row indexes
     * into this report.
     */
    private Informe informe;

    /**
     * Builds the widgets, wires selection changes to button updates, and shows the dialog. When
     * Permiso.ok(117) is false, the seller is fixed to the session employee's seller and its
     * picker button is disabled.
     */
    public SellerCommissionDialog2(final JFrame frame, final boolean modal) {
        super(frame, modal);
        initComponents();
        tablaDetalle.getSelectionModel().addListSelectionListener(
                new SellerCommissionSelectionRefresher(this));

        if (!Permiso.ok(117)) {
            Seller slr;
            try {
                // If the lookup fails or finds no seller, the dialog is disposed and the early
                // return skips showWindow, so it never appears.
                slr = AppContext.CatalogService.findSeller(AppContext.Session, AppContext.Session.idEmpleado);
            } catch (final Exception e) {
                UtilI.showError(this, e);
                dispose();
                return;
            }
            if (slr == null) {
                UtilI.showMessage(this, "No tiene permiso.");
                dispose();
                return;
            }
            this.vendedor = slr.employee;
            campoVendedor.setText(slr.employee.name);
            botonVendedor.setEnabled(false);
        }

        // Sets the starting state: there is no report and no selected row yet, so export and all
        // per-row actions are disabled.
        actualizarBotones();

        UtilI.showWindow(this);
    }

    /**
     * Export needs a loaded report, and every per-row action, including both popup items, needs a
     * selected detail row. This guarantees that the get(0) calls in the action methods find an
     * element. Package-private so the selection listener can call it.
     */
    final void actualizarBotones() {
        botonExportar.setEnabled(informe != null);
        final int i = tablaDetalle.getSelectedRow();
        botonComisionPorcentaje.setEnabled(i != -1);
        botonComisionDolar.setEnabled(i != -1);
        botonQuitar.setEnabled(i != -1);
        itemMargen.setEnabled(i != -1);
        itemDescuento.setEnabled(i != -1);
        botonObservacion.setEnabled(i != -1);

        // The spacer label is only ever hidden here and never shown again, so once the check fails
        // it stays hidden.
        if (!Permiso.ok(133))
            etiquetaEspacio.setVisible(false);
    }

    /**
     * This method is called from within the constructor to initialize the
     * dialog's components.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        menuPopup = new JPopupMenu();
        itemMargen = new JMenuItem();
        itemDescuento = new JMenuItem();
        grupoFormato = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        campoVendedor = new JTextField();
        botonPeriodo = new JButton();
        campoPeriodo = new JTextField();
        botonVendedor = new JButton();
        etiquetaOrdenamiento = new JLabel();
        comboOrden = new JComboBox();
        etiquetaFormato = new JLabel();
        etiquetaVendedor = new JLabel();
        panelConsulta = new JPanel();
        botonConsultar = new JButton();
        botonExportar = new JButton();
        radioCorto = new JRadioButton();
        radioLargo = new JRadioButton();
        botonNotas = new JButton();
        checkTipoCliente = new JCheckBox();
        checkPeriodo = new JCheckBox();
        campoTipoCliente = new JTextField();
        botonTipoCliente = new JButton();
        checkExcluirAnuladas = new JCheckBox();
        scrollOpciones = new JScrollPane();
        tablaResumen = new JTable();
        panelTotales = new JPanel();
        scrollDetalle = new JScrollPane();
        tablaDetalle = new JTable();
        panelAsignacion = new JPanel();
        etiquetaAsignacion = new JLabel();
        botonComisionPorcentaje = new JButton();
        botonComisionDolar = new JButton();
        botonQuitar = new JButton();
        etiquetaEspacio = new JLabel();
        botonObservacion = new JButton();
        botonMenu = new JButton();

        itemMargen.setText("Recalcular comisiones seg\u00FAn Margen"); // NOI18N
        itemMargen.addActionListener(this);
        menuPopup.add(itemMargen);

        itemDescuento.setText("Recalcular comisiones seg\u00FAn Descuento");
        itemDescuento.addActionListener(this);
        menuPopup.add(itemDescuento);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalle de Comisiones de Vendedor (forma 2, usando comisi\u00F3n seg\u00FAn rango de descuento/margen)");

        panelPrincipal.setPreferredSize(new Dimension(790, 521));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        panelOpciones.setAlignmentX(0.0F);
        panelOpciones.setAlignmentY(0.0F);
        panelOpciones.setMaximumSize(new Dimension(2147483647, 150));
        panelOpciones.setMinimumSize(new Dimension(738, 155));
        panelOpciones.setPreferredSize(new Dimension(738, 235));
        panelOpciones.setLayout(new BorderLayout());

        panelFiltros.setLayout(new AbsoluteLayout());

        campoVendedor.setEditable(false);
        panelFiltros.add(campoVendedor, new AbsoluteConstraints(144, 90, 288, -1));

        botonPeriodo.setText("..."); // NOI18N
        botonPeriodo.addActionListener(this);
        panelFiltros.add(botonPeriodo, new AbsoluteConstraints(306, 36, -1, -1));

        campoPeriodo.setEditable(false);
        panelFiltros.add(campoPeriodo, new AbsoluteConstraints(144, 36, 162, -1));

        botonVendedor.setText("..."); // NOI18N
        botonVendedor.addActionListener(this);
        panelFiltros.add(botonVendedor, new AbsoluteConstraints(432, 90, -1, -1));

        etiquetaOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(etiquetaOrdenamiento, new AbsoluteConstraints(36, 9, -1, -1));

        // The selected index of this list is passed as the order code to loadReport: 0 orders by
        // date, 1 by product, 2 by customer.
        comboOrden.setModel(new DefaultComboBoxModel(new String[] { "Fecha->Tipo doc->N\u00B0 doc", "Producto->Tipo doc->N\u00B0 doc", "Cliente->Tipo doc->N\u00B0 doc" }));
        panelFiltros.add(comboOrden, new AbsoluteConstraints(144, 9, 207, -1));

        etiquetaFormato.setText("formato:");
        panelFiltros.add(etiquetaFormato, new AbsoluteConstraints(36, 120, -1, -1));

        etiquetaVendedor.setText("Vendedor");
        panelFiltros.add(etiquetaVendedor, new AbsoluteConstraints(36, 90, -1, -1));

        panelConsulta.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);
        panelConsulta.add(botonConsultar);

        botonExportar.setText("Exportar");
        botonExportar.addActionListener(this);
        panelConsulta.add(botonExportar);

        panelFiltros.add(panelConsulta, new AbsoluteConstraints(0, 180, 297, 27));

        grupoFormato.add(radioCorto);
        // Short format is the default, so a first query loads the 10-column layout unless the user
        // chooses long.
        radioCorto.setSelected(true);
        radioCorto.setText("corto");
        panelFiltros.add(radioCorto, new AbsoluteConstraints(144, 117, -1, -1));

        grupoFormato.add(radioLargo);
        radioLargo.setText("largo");
        panelFiltros.add(radioLargo, new AbsoluteConstraints(207, 117, -1, -1));

        botonNotas.setText("(*)");
        botonNotas.addActionListener(this);
        panelFiltros.add(botonNotas, new AbsoluteConstraints(396, 144, -1, -1));

        checkTipoCliente.setText("Tipo Cliente");
        // The item listeners on both filter boxes untick them again when no value has been picked
        // yet.
        checkTipoCliente.addItemListener(this);
        panelFiltros.add(checkTipoCliente, new AbsoluteConstraints(18, 63, -1, -1));

        checkPeriodo.setText("Per\u00EDodo");
        checkPeriodo.addItemListener(this);
        panelFiltros.add(checkPeriodo, new AbsoluteConstraints(18, 36, -1, -1));

        campoTipoCliente.setEditable(false);
        panelFiltros.add(campoTipoCliente, new AbsoluteConstraints(144, 63, 162, -1));

        botonTipoCliente.setText("..."); // NOI18N
        botonTipoCliente.addActionListener(this);
        panelFiltros.add(botonTipoCliente, new AbsoluteConstraints(306, 63, -1, -1));

        // Ticked by default, matching the excluirAnuladas field's initial true.
        checkExcluirAnuladas.setSelected(true);
        checkExcluirAnuladas.setText("excluir anuladas");
        panelFiltros.add(checkExcluirAnuladas, new AbsoluteConstraints(18, 144, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        scrollOpciones.setPreferredSize(new Dimension(230, 402));

        tablaResumen.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        scrollOpciones.setViewportView(tablaResumen);

        panelOpciones.add(scrollOpciones, BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0 , 11), new Color(0, 0, 255))); // NOI18N
        panelTotales.setAlignmentX(0.0F);
        panelTotales.setAlignmentY(0.0F);
        panelTotales.setLayout(new BorderLayout());

        tablaDetalle.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        // The dialog listens for clicks on the detail table so that a double click opens the row's
        // product.
        tablaDetalle.addMouseListener(this);
        scrollDetalle.setViewportView(tablaDetalle);

        panelTotales.add(scrollDetalle, BorderLayout.CENTER);

        panelAsignacion.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        etiquetaAsignacion.setText("Asignaci\u00F3n manual de Comisi\u00F3n:");
        panelAsignacion.add(etiquetaAsignacion);

        botonComisionPorcentaje.setText("Comisi\u00F3n en %...");
        botonComisionPorcentaje.addActionListener(this);
        panelAsignacion.add(botonComisionPorcentaje);

        botonComisionDolar.setText("Comisi\u00F3n en $...");
        botonComisionDolar.addActionListener(this);
        panelAsignacion.add(botonComisionDolar);

        botonQuitar.setText("Quitar");
        botonQuitar.addActionListener(this);
        panelAsignacion.add(botonQuitar);

        etiquetaEspacio.setText("       ");
        panelAsignacion.add(etiquetaEspacio);

        botonObservacion.setText("Poner Observaci\u00F3n...");
        botonObservacion.addActionListener(this);
        panelAsignacion.add(botonObservacion);

        botonMenu.setText("...");
        // Registered as a mouse listener rather than an action listener, so mousePressed can show
        // the popup at the point that was pressed.
        botonMenu.addMouseListener(this);
        panelAsignacion.add(botonMenu);

        panelTotales.add(panelAsignacion, BorderLayout.SOUTH);

        panelPrincipal.add(panelTotales, BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Dispatches by event source. botonExportar goes to mostrarAyuda, which exports the loaded
        // report, and the two popup menu items go to the recalculation methods.
        if (e.getSource() == botonPeriodo)
            seleccionarPeriodo(e);
        else if (e.getSource() == botonVendedor)
            seleccionarVendedor(e);
        else if (e.getSource() == botonConsultar)
            consultar(e);
        else if (e.getSource() == botonExportar)
            mostrarAyuda(e);
        else if (e.getSource() == botonNotas)
            mostrarAvisoNotas(e);
        else if (e.getSource() == botonTipoCliente)
            seleccionarTipoCliente(e);
        else if (e.getSource() == botonComisionPorcentaje)
            asignarComisionPorcentaje(e);
        else if (e.getSource() == botonComisionDolar)
            asignarComisionDolar(e);
        else if (e.getSource() == botonQuitar)
            quitarComision(e);
        else if (e.getSource() == botonObservacion)
            ponerObservacion(e);
        else if (e.getSource() == itemMargen)
            recalcularSegunMargen(e);
        else if (e.getSource() == itemDescuento)
            recalcularSegunDescuento(e);
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        // Both checkboxes are handled here so a tick without a chosen value can be undone.
        if (e.getSource() == checkTipoCliente)
            alCambiarTipoCliente(e);
        else if (e.getSource() == checkPeriodo)
            alCambiarPeriodo(e);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        if (e.getSource() == tablaDetalle)
            abrirDetalleProducto(e);
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
    }

    @Override
    public void mouseExited(final MouseEvent e) {
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // The popup opens on press, not on click.
        if (e.getSource() == botonMenu)
            mostrarMenu(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
    }

    /**
     * Modal picker; a cancelled pick returns null and leaves the previous seller unchanged.
     */
    private void seleccionarVendedor(final ActionEvent e) {
        final EmployeeSelectDialog ip = new EmployeeSelectDialog(this, true, true);
        if (ip.getSelectedEmployee() == null)
            return;
        this.vendedor = ip.getSelectedEmployee();
        campoVendedor.setText(this.vendedor.name);
    }

    private void abrirDetalleProducto(final MouseEvent e) {
        // Needs a double click on a selected row. Informe is non-null here because the table only
        // has rows after a report was loaded.
        if (e.getClickCount() != 2 || tablaDetalle.getSelectedRow() == -1)
            return;

        // The product id comes from the row's extra data, not from a visible column, and is
        // unboxed from Integer.
        final int idProducto = (Integer) informe.getExtra(tablaDetalle.getSelectedRow(), "IdProducto");

        // Opened non-modal, so the report dialog stays usable alongside it.
        new ProductDetailDialog(this, false, idProducto);
    }

    /**
     * Exports the loaded report to an HTML file through Informe.exportar and shows any error
     * instead of throwing it. It is reachable only while informe is non-null, because the button
     * is disabled otherwise.
     */
    private void mostrarAyuda(final ActionEvent e) {
        try {
            informe.exportar(this, "Informe_DetalleComisionesVendedor.html");
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * The current period is passed in as the starting value. Picking one also ticks the period
     * box, and its listener keeps it ticked because periodo is now non-null.
     */
    private void seleccionarPeriodo(final ActionEvent e) {
        final VObtPeriodo p = new VObtPeriodo(this, null, this.periodo);
        if (p.get() == null)
            return;
        this.periodo = p.get();
        campoPeriodo.setText("" + this.periodo);
        checkPeriodo.setSelected(true);
    }

    private void consultar(final ActionEvent e) {
        // No query runs without a seller; the message is shown and nothing is loaded.
        if (vendedor == null) {
            UtilI.showMessage(this, "Seleccione vendedor");
            return;
        }
        final int idVend = vendedor.id;
        int idTipoCl = -1;
        Periodo per = null;

        // Unticked boxes send a null period and -1 customer type. A ticked type box always has
        // tipoCliente set, because alCambiarTipoCliente unticks it whenever tipoCliente is null.
        if (checkPeriodo.isSelected())
            per = periodo;
        if (checkTipoCliente.isSelected())
            idTipoCl = tipoCliente.id;

        try {
            informe = AppContext.ReportService.loadReport(AppContext.Session, comboOrden.getSelectedIndex(), idVend, idTipoCl, per, radioCorto.isSelected(), checkExcluirAnuladas.isSelected());
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The column layout follows the radio button at the moment of querying.
        actualizarTabla(radioCorto.isSelected());

        // Asks the viewport to show the far end of the table, toward its last rows.
        scrollDetalle.getViewport().setViewPosition(new Point(0, 1000000));

        // recuerdo ultima consulta para poder refrescar mas tarde
        orden = comboOrden.getSelectedIndex();
        this.idVendedor = idVend;
        this.idTipoCliente = idTipoCl;
        this.periodoInforme = per;
        // The stored format is what later decides the table layout in recargar and the observation
        // prefill in ponerObservacion.
        formatoCorto = radioCorto.isSelected();
        excluirAnuladas = checkExcluirAnuladas.isSelected();
    }


    /**
     * Acts only on the first selected row, even when several are selected. The button is enabled
     * only with a selection, so get(0) always has an element.
     */
    private void quitarComision(final ActionEvent e) {
        final Vector<DetailKey> detalles = obtenerDetallesSeleccionados();
        final long idDoc = detalles.get(0).documentId;
        final int tipoDoc = detalles.get(0).docType;
        final int nItem = detalles.get(0).itemNumber;

        if (!UtilI.confirm(this, "Está seguro de borrar la comisión manual al detalle seleccionado?"))
            return;

        try {
            // The document id, document type and item number together identify the single detail
            // line whose manual commission is deleted.
            AppContext.DataAccess.deleteManualCommission(AppContext.Session, idDoc, tipoDoc, nItem);
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Reloads with the stored query so the removed commission no longer appears in the table.
        recargar();
    }

    /**
     * Applies one percentage to every selected detail in a single call.
     */
    private void asignarComisionPorcentaje(final ActionEvent e) {
        final Vector<DetailKey> detalles = obtenerDetallesSeleccionados();

        final BigDecimal pcComision = UtilI.askDecimal(this,
                "Indique % de Comisión para los detalles seleccionados", (Object) null, 0L,
                true, 2);
        // A null result means the dialog was cancelled, so nothing is sent.
        if (pcComision == null)
            return;

        try {
            AppContext.DataAccess.setCommissionPercent(AppContext.Session, detalles, pcComision);
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        recargar();
    }

    /**
     * Sets a whole-number amount on the first selected detail only, using the same key fields as
     * quitarComision.
     */
    private void asignarComisionDolar(final ActionEvent e) {
        final Vector<DetailKey> detalles = obtenerDetallesSeleccionados();
        final long idDoc = detalles.get(0).documentId;
        final int tipoDoc = detalles.get(0).docType;
        final int nItem = detalles.get(0).itemNumber;

        final Long precio = UtilI.askLong(this,
                "Indique $ de Comisión para el detalle seleccionado", null, 0L);
        if (precio == null)
            return;

        try {
            AppContext.DataAccess.setCommissionDollar(AppContext.Session, idDoc, tipoDoc, nItem, precio);
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        recargar();
    }

    /**
     * Sends every selected detail after confirmation; the confirmation text says only commissions
     * set by margin rules are recalculated.
     */
    private void recalcularSegunMargen(final ActionEvent e) {
        final Vector<DetailKey> detalles = obtenerDetallesSeleccionados();

        if (!UtilI.confirm(this, "Se recalcularán las comisiones que estén dadas por reglas según margen.\nEstá seguro?"))
            return;

        try {
            AppContext.DataAccess.recalcByMargin(AppContext.Session, detalles);
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        recargar();
    }

    private void mostrarMenu(final MouseEvent e) {
        // Coordinates are relative to the pressed component, so the menu opens at the press point
        // on botonMenu.
        menuPopup.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * The observation text is prefilled only when exactly one row is selected and the loaded
     * report is in long format. Column 16 exists only in the 17-column long layout; the short
     * layout has 10 widths, so indexes stop at 9.
     */
    private void ponerObservacion(final ActionEvent e) {
        final Vector<DetailKey> detalles = obtenerDetallesSeleccionados();
        String obs = null;
        // This uses the stored formatoCorto, the format of the loaded report, rather than the
        // current radio button, which may have changed since the query.
        if (detalles.size() == 1 && !formatoCorto)
            if (informe.tieneAlgo(tablaDetalle.getSelectedRow(), 16))
                obs = informe.get(tablaDetalle.getSelectedRow(), 16) + "";

        // A null result means the dialog was cancelled. Otherwise the same text is written to
        // every selected detail.
        obs = UtilI.askText(this, "Observación", obs);
        if (obs == null)
            return;

        try {
            AppContext.DataAccess.setObservation(AppContext.Session, detalles, obs);
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        recargar();
    }

    /**
     * Works like recalcularSegunMargen but calls recalcByDiscount for the selected details.
     */
    private void recalcularSegunDescuento(final ActionEvent e) {
        final Vector<DetailKey> detalles = obtenerDetallesSeleccionados();

        if (!UtilI.confirm(this, "Se recalcularán las comisiones que estén dadas por reglas según descuentos dados sobre precio normal.\nEstá seguro?"))
            return;

        try {
            AppContext.DataAccess.recalcByDiscount(AppContext.Session, detalles);
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        recargar();
    }

    /**
     * Shown by the (*) button; it only informs the user and changes no data.
     */
    private void mostrarAvisoNotas(final ActionEvent e) {
       UtilI.showMessage(this,
               "Este informe no considera Notas de Crédito/Débito. Favor corregir comisión manualmente para ventas afectadas.");
    }

    /**
     * Fires on both ticking and unticking. The box can stay ticked only after a period has been
     * chosen.
     */
    private void alCambiarPeriodo(final ItemEvent e) {
        if (this.periodo == null)
            checkPeriodo.setSelected(false);
    }

    private void seleccionarTipoCliente(final ActionEvent e) {
        // The picked item is cast to CustomerType. A null pick leaves the previous type and the
        // box state unchanged.
        final ClientSearchDialog cp = new ClientSearchDialog(this, true);
        if (cp.getSelectedItem() == null)
            return;
        tipoCliente = (CustomerType) cp.getSelectedItem();
        campoTipoCliente.setText("" + tipoCliente);
        checkTipoCliente.setSelected(true);
    }

    private void alCambiarTipoCliente(final ItemEvent e) {
        if (tipoCliente == null)
            checkTipoCliente.setSelected(false);
    }

    /**
     * Reruns the last successful query with the stored parameters. It is reached only from edit
     * actions, which need a selected row and therefore a loaded report, so orden is no longer -1
     * here. Unlike consultar, it does not move the scroll position.
     */
    private void recargar() {
        try {
            informe = AppContext.ReportService.loadReport(AppContext.Session, this.orden, this.idVendedor, this.idTipoCliente, this.periodoInforme, this.formatoCorto, this.excluirAnuladas);
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        actualizarTabla(this.formatoCorto);
    }

    /**
     * The short layout gets 10 column widths; the long layout gets 17 widths plus 740 passed to
     * fillTable. The totals table is filled from informe.getInfTotales() with widths 60 and 40.
     * Buttons are refreshed last so they match the freshly filled tables.
     */
    private void actualizarTabla(final boolean corto) {
        if (corto) {
            final int[] anches = { 6, 10, 8, 14, 8, 13, 18, 9, 6, 8 };
            UtilI.fillTable(tablaDetalle, anches, informe);
        }
        else {
            final int[] anch = { 6, 10, 8, 14, 8, 13, 18, 9, 6, 7, 6, 5, 9, 9, 9, 9, 14 };
            UtilI.fillTable(tablaDetalle, anch, informe, 740);
        }
        final int si[] = { 60, 40 };
        UtilI.fillTable(tablaResumen, si, informe.getInfTotales());
        actualizarBotones();
    }

    /**
     * Builds one key per selected row, in the order returned by UtilI.getSelectedRows.
     */
    private Vector<DetailKey> obtenerDetallesSeleccionados() {
        final Vector<DetailKey> detalles = new Vector<DetailKey>();
        // With no selection this loop does not run and an empty vector is returned.
        final int[] ids = UtilI.getSelectedRows(tablaDetalle);
        for (int i = 0; i < ids.length; i++) {
            final int r = ids[i];
            final DetailKey dk = new DetailKey();
            // Column 2 of the report row holds the document id. The document type and item number
            // come from the row's extras, and the three fields form the key the DataAccess calls
            // take.
            dk.documentId = informe.getLong(r, 2);
            dk.docType = informe.getExtraInt(r, "tipoDoc");
            dk.itemNumber = informe.getExtraInt(r, "nItem");
            detalles.add(dk);
        }
        return detalles;
    }

    private JButton botonComisionDolar;
    private JButton botonComisionPorcentaje;
    private JButton botonConsultar;
    private JButton botonPeriodo;
    private JButton botonExportar;
    private ButtonGroup grupoFormato;
    private JButton botonMenu;
    private JButton botonObservacion;
    private JButton botonQuitar;
    private JButton botonTipoCliente;
    private JButton botonVendedor;
    private JComboBox comboOrden;
    private JCheckBox checkExcluirAnuladas;
    private JCheckBox checkPeriodo;
    private JCheckBox checkTipoCliente;
    private JButton botonNotas;
    private JLabel etiquetaOrdenamiento;
    private JLabel etiquetaAsignacion;
    private JLabel etiquetaVendedor;
    private JLabel etiquetaFormato;
    private JPanel panelPrincipal;
    private JPanel panelTotales;
    private JPanel panelConsulta;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelAsignacion;
    private JScrollPane scrollOpciones;
    private JMenuItem itemDescuento;
    private JMenuItem itemMargen;
    private JLabel etiquetaEspacio;
    private JPopupMenu menuPopup;
    private JRadioButton radioCorto;
    private JRadioButton radioLargo;
    private JScrollPane scrollDetalle;
    private JTable tablaDetalle;
    private JTable tablaResumen;
    private JTextField campoPeriodo;
    private JTextField campoTipoCliente;
    private JTextField campoVendedor;
}

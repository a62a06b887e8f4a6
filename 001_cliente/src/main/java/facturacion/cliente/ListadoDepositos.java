/*
 * Builds a dialog that lists deposits from AppContext.ReportService under optional filters, shows
 * the rows and their totals in two tables, exports the result, and corrects the date or account of
 * selected deposits. Each filter pairs a checkbox with a typed field or a chosen value.
 * cargarDatos reads only the checked filters, turns unchecked ones into -1 or null, and stores the
 * report in datos. datos then maps table rows to deposit ids for export, the double-click detail
 * dialogs and the corrections, which reload it afterwards. actualizarBotones recomputes button
 * states at startup, after each query, and when SelectionRefresher9 reports a settled selection.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.Deposit;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Lista de depositos.
 */
public class ListadoDepositos extends javax.swing.JDialog implements ActionListener,
    ItemListener, MouseListener {
    ////////////////////////////////////////////////////////////////////////////
    // CAMPOS
    private Periodo periodo;
    /**
     * Account chosen through the Cuenta Destino picker; it is null until a pick succeeds.
     * chkCuentaDestino will not stay checked while this is null, so cargarDatos can read its id
     * whenever that box is checked.
     */
    private BankAccount cuentaDestino;
    /**
     * Deposit type code taken from Deposit.TIPOS. -1 means no type has been chosen yet, and the
     * report call receives the same -1 when the type filter is off.
     */
    private int tipo = -1; // filtro
    /**
     * Registration period picked through btnPeriodoRegistro. While it is null, chkPeriodoRegistro
     * stays unchecked, and null is also sent when that filter is off.
     */
    private Periodo periodoRegistro = null; // filtro
    /**
     * Last successful report; it is null until the first query succeeds, which is why export
     * starts disabled. Its extra values are looked up by table row number, so row indices from
     * tablaListado must refer to this same result.
     */
    private Informe datos;

    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR

    /** Creates new form ListadoDepositos */
    public ListadoDepositos(JFrame parent, boolean modal) {
        super(parent, modal);
        // Components must exist before inicializar touches the table, the buttons and the focus.
        initComponents();
        inicializar();
    }

    private void inicializar() {
        btnEliminar.setVisible(false);

        // Poner minimalista listener para manejar el refresco usando actualizarBotones()
        tablaListado.getSelectionModel().addListSelectionListener(new SelectionRefresher9(this));

        // Runs once before any query, so export and both correction buttons start disabled: datos
        // is null and no row is selected.
        actualizarBotones();

        txtIdPago.requestFocus();

        // Showing comes last, so the dialog appears with its selection listener and initial button
        // states already in place.
        UtilI.showWindow(this);
    }

    /**
     * Recomputes button states from current state. Export needs a loaded report. Fecha and Cuenta
     * need a selected row plus at least one of the two correction permissions; with neither
     * permission they stay disabled even when a row is selected. It is package-visible so
     * SelectionRefresher9 can call it, as do inicializar and the end of cargarDatos.
     */
    final void actualizarBotones() {
        btnExportar.setEnabled(datos != null);

        // getSelectedRow returns -1 when nothing is selected, for example before the first query.
        int fila = tablaListado.getSelectedRow();
        btnFecha.setEnabled(fila != -1);
        btnCuenta.setEnabled(fila != -1);
        // Sin ninguno de los dos permisos de correccion no se puede corregir
        if (!Permiso.ok(466) &&
            !Permiso.ok(465)) {
            btnFecha.setEnabled(false);
            btnCuenta.setEnabled(false);
        }

    }

    //////////////////////////////////////////////////////////////////////////////////
    // CONSTRUIR GUI
    //////////////////////////////////////////////////////////////////////////////////

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        grupo = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        scrollTotales = new javax.swing.JScrollPane();
        tablaTotales = new javax.swing.JTable();
        panelCentroOpciones = new javax.swing.JPanel();
        panelBotonesOpciones = new javax.swing.JPanel();
        btnConsultar = new javax.swing.JButton();
        btnExportar = new javax.swing.JButton();
        scrollFiltros = new javax.swing.JScrollPane();
        panelFiltros = new javax.swing.JPanel();
        btnPeriodo = new javax.swing.JButton();
        txtPeriodo = new javax.swing.JTextField();
        chkPeriodo = new javax.swing.JCheckBox();
        chkCuentaDestino = new javax.swing.JCheckBox();
        txtCuentaDestino = new javax.swing.JTextField();
        btnCuentaDestino = new javax.swing.JButton();
        chkTipo = new javax.swing.JCheckBox();
        txtTipo = new javax.swing.JTextField();
        btnTipo = new javax.swing.JButton();
        chkIdPago = new javax.swing.JCheckBox();
        chkNumeroBoleta = new javax.swing.JCheckBox();
        txtIdPago = new javax.swing.JTextField();
        txtNumeroBoleta = new javax.swing.JTextField();
        lblIncluirOtros = new javax.swing.JLabel();
        radioSi = new javax.swing.JRadioButton();
        radioNo = new javax.swing.JRadioButton();
        chkMonto = new javax.swing.JCheckBox();
        txtMonto = new javax.swing.JTextField();
        ordenamiento = new javax.swing.JComboBox<>();
        lblOrdenamiento = new javax.swing.JLabel();
        chkPeriodoRegistro = new javax.swing.JCheckBox();
        txtPeriodoRegistro = new javax.swing.JTextField();
        btnPeriodoRegistro = new javax.swing.JButton();
        panelListado = new javax.swing.JPanel();
        scrollListado = new javax.swing.JScrollPane();
        tablaListado = new javax.swing.JTable();
        panelBotonesListado = new javax.swing.JPanel();
        btnEliminar = new javax.swing.JButton();
        lblCorregir = new javax.swing.JLabel();
        btnFecha = new javax.swing.JButton();
        btnCuenta = new javax.swing.JButton();

        // Closing disposes the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Depósitos");

        panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelOpciones.setMinimumSize(new java.awt.Dimension(493, 220));
        panelOpciones.setPreferredSize(new java.awt.Dimension(493, 257));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollTotales.setPreferredSize(new java.awt.Dimension(225, 402));

        // Both tables start with no columns or rows until the first query fills them.
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

        panelCentroOpciones.setLayout(new java.awt.BorderLayout());

        panelBotonesOpciones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 3));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotonesOpciones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotonesOpciones.add(btnExportar);

        panelCentroOpciones.add(panelBotonesOpciones, java.awt.BorderLayout.SOUTH);

        scrollFiltros.setBorder(null);

        // AbsoluteLayout places every filter control at fixed pixel coordinates, with rows 27
        // pixels apart (45, 72, 99, 126, 153, 180, 207). Moving a control means editing its
        // constraints by hand.
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 45, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, 180, -1));

        chkPeriodo.setText("Período");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 45, -1, -1));

        chkCuentaDestino.setText("Cuenta Destino");
        chkCuentaDestino.addItemListener(this);
        panelFiltros.add(chkCuentaDestino, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 72, -1, -1));

        txtCuentaDestino.setEditable(false);
        panelFiltros.add(txtCuentaDestino, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, 180, -1));

        btnCuentaDestino.setText("...");
        btnCuentaDestino.addActionListener(this);
        panelFiltros.add(btnCuentaDestino, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 72, -1, -1));

        chkTipo.setText("Tipo");
        chkTipo.addItemListener(this);
        panelFiltros.add(chkTipo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 99, -1, -1));

        txtTipo.setEditable(false);
        panelFiltros.add(txtTipo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 99, 180, -1));

        btnTipo.setText("...");
        btnTipo.addActionListener(this);
        panelFiltros.add(btnTipo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 99, -1, -1));

        // ID Pago, N°Boleta and Monto start checked because their values are typed directly. An
        // empty field still applies no filter, because cargarDatos only uses non-empty text.
        chkIdPago.setSelected(true);
        chkIdPago.setText("ID Pago");
        chkIdPago.addItemListener(this);
        panelFiltros.add(chkIdPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, -1, -1));

        chkNumeroBoleta.setSelected(true);
        chkNumeroBoleta.setText("N°Boleta");
        chkNumeroBoleta.addItemListener(this);
        panelFiltros.add(chkNumeroBoleta, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 153, -1, -1));

        // Pressing Enter in this field, or in the boleta or monto field, runs the query through
        // consultar.
        txtIdPago.addActionListener(this);
        panelFiltros.add(txtIdPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 126, 90, -1));

        txtNumeroBoleta.addActionListener(this);
        panelFiltros.add(txtNumeroBoleta, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 153, 90, -1));

        lblIncluirOtros.setText("¿Incluir otros Pagos a Banco?");
        panelFiltros.add(lblIncluirOtros, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 153, -1, -1));

        grupo.add(radioSi);
        radioSi.setText("Sí");
        panelFiltros.add(radioSi, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 171, -1, -1));

        grupo.add(radioNo);
        // No is preselected, so queries start with controlcruzado false and use the narrower first
        // column.
        radioNo.setSelected(true);
        radioNo.setText("No");
        panelFiltros.add(radioNo, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 171, -1, -1));

        chkMonto.setSelected(true);
        chkMonto.setText("Monto");
        chkMonto.addItemListener(this);
        panelFiltros.add(chkMonto, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 180, -1, -1));

        txtMonto.addActionListener(this);
        panelFiltros.add(txtMonto, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 180, 90, -1));

        // The report service receives the selected index, not the text, as the ordering.
        // Reordering these entries therefore changes which sort each label requests.
        ordenamiento.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Fecha->Correlativo interno", "Fecha->Monto", "Correlativo interno", "Monto" }));
        panelFiltros.add(ordenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 18, 180, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        chkPeriodoRegistro.setText("Peródo Registro");
        chkPeriodoRegistro.addItemListener(this);
        panelFiltros.add(chkPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 207, -1, -1));

        txtPeriodoRegistro.setEditable(false);
        panelFiltros.add(txtPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 207, 180, -1));

        btnPeriodoRegistro.setText("...");
        btnPeriodoRegistro.addActionListener(this);
        panelFiltros.add(btnPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 207, -1, -1));

        scrollFiltros.setViewportView(panelFiltros);

        panelCentroOpciones.add(scrollFiltros, java.awt.BorderLayout.CENTER);

        panelOpciones.add(panelCentroOpciones, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelListado.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Listado de Depósitos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelListado.setLayout(new java.awt.BorderLayout());

        tablaListado.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Clicks come back through mouseClicked, which forwards only those from this table.
        tablaListado.addMouseListener(this);
        scrollListado.setViewportView(tablaListado);

        panelListado.add(scrollListado, java.awt.BorderLayout.CENTER);

        panelBotonesListado.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(this);
        panelBotonesListado.add(btnEliminar);

        lblCorregir.setText("Corregir:");
        panelBotonesListado.add(lblCorregir);

        btnFecha.setText("Fecha...");
        btnFecha.addActionListener(this);
        panelBotonesListado.add(btnFecha);

        btnCuenta.setText("Cuenta...");
        btnCuenta.addActionListener(this);
        panelBotonesListado.add(btnCuenta);

        panelListado.add(panelBotonesListado, java.awt.BorderLayout.SOUTH);

        panelPrincipal.add(panelListado, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    ////////////////////////////////////////////////////////////////////////////
    // IMPLEMENTACION ActionListener

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Dispatches on source identity to the handler for each control; events from any control
        // not listed here are ignored.
        if (evt.getSource() == btnPeriodo) {
            btnPeriodoActionPerformed(evt);
        } else if (evt.getSource() == btnConsultar) {
            btnConsultarActionPerformed(evt);
        } else if (evt.getSource() == btnExportar) {
            btnExportarActionPerformed(evt);
        } else if (evt.getSource() == btnCuentaDestino) {
            btnCuentaDestinoActionPerformed(evt);
        } else if (evt.getSource() == btnTipo) {
            btnTipoActionPerformed(evt);
        } else if (evt.getSource() == txtIdPago) {
            txtIdPagoActionPerformed(evt);
        } else if (evt.getSource() == txtNumeroBoleta) {
            txtNumeroBoletaActionPerformed(evt);
        } else if (evt.getSource() == txtMonto) {
            txtMontoActionPerformed(evt);
        } else if (evt.getSource() == btnEliminar) {
            btnEliminarActionPerformed(evt);
        } else if (evt.getSource() == btnFecha) {
            btnFechaActionPerformed(evt);
        } else if (evt.getSource() == btnCuenta) {
            btnCuentaActionPerformed(evt);
        } else if (evt.getSource() == btnPeriodoRegistro) {
            btnPeriodoRegistroActionPerformed(evt);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // IMPLEMENTACION ItemListener

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Same identity dispatch for the filter checkboxes; each handler either enforces that a
        // value exists or moves focus to the field.
        if (evt.getSource() == chkPeriodo) {
            chkPeriodoItemStateChanged(evt);
        } else if (evt.getSource() == chkCuentaDestino) {
            chkCuentaDestinoItemStateChanged(evt);
        } else if (evt.getSource() == chkTipo) {
            chkTipoItemStateChanged(evt);
        } else if (evt.getSource() == chkIdPago) {
            chkIdPagoItemStateChanged(evt);
        } else if (evt.getSource() == chkNumeroBoleta) {
            chkNumeroBoletaItemStateChanged(evt);
        } else if (evt.getSource() == chkMonto) {
            chkMontoItemStateChanged(evt);
        } else if (evt.getSource() == chkPeriodoRegistro) {
            chkPeriodoRegistroItemStateChanged(evt);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // IMPLEMENTACION MouseListener

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == tablaListado) {
            tablaListadoMouseClicked(evt);
        }
    }

    /**
     * The remaining MouseListener methods are required by the interface and need no action.
     */
    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    //////////////////////////////////////////////////////////////////////////////////
    // MANEJADORES
    //////////////////////////////////////////////////////////////////////////////////

    //  emisor={MouseListener} fuente={tablaListado}
    private void tablaListadoMouseClicked(MouseEvent evt) {
        // Only a double click on a selected row opens a detail dialog. Types 1 (cash) and 2
        // (cheques) have their own non-modal dialog, and any other type opens the bank credit
        // (abono) with the same Id.
        int fila = tablaListado.getSelectedRow();
        if (fila != -1 && evt.getClickCount() == 2) {
            // Rows exist only after cargarDatos has filled the table from datos, so datos is set
            // whenever a row can be selected here.
            int id = datos.getExtraInt(fila, "Id");
            int tipo = datos.getExtraInt(fila, "tipo");
            if (tipo == 1) {
                new DepositDialog2(this, false, id);
            } else if (tipo == 2) {
                new DialogoDeposito(this, false, id, false, new Vector<Integer>());
            } else {
                new BankDepositDialog(this, false, id, false);
            }
            return;
        }
    }

//  emisor={ActionListener} fuente={btnExportar} 
    private void btnExportarActionPerformed(ActionEvent evt) {
        try {
            // Export stays disabled until datos is set, so this runs only after a successful
            // query; any failure is shown in a dialog instead of being propagated.
            datos.exportar(this, "Informe_ListadoDepositos.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

//  emisor=ItemListener fuente=chkPeriodo
    private void chkPeriodoItemStateChanged(ItemEvent evt) {
        // Checking the box without a chosen period is undone at once. This keeps the rule that a
        // checked Período filter always has a value.
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

//  emisor={ActionListener} fuente={btnPeriodo}
    private void btnPeriodoActionPerformed(ActionEvent evt) {
        // Opens the period picker seeded with the current period. Cancelling leaves both the
        // period and the checkbox unchanged.
        VObtPeriodo dialogo = new VObtPeriodo(this, null, periodo);
        if (dialogo.get() == null) {
            return;
        }
        // The value is stored before the box is checked, so the check passes
        // chkPeriodoItemStateChanged instead of being undone.
        periodo = dialogo.get();
        txtPeriodo.setText("" + periodo);
        chkPeriodo.setSelected(true);
    }

//  emisor={ActionListener} fuente={btnConsultar}
    private void btnConsultarActionPerformed(ActionEvent evt) {
        // Consultar and the Enter-key path through consultar both ask for the scroll to the last
        // row.
        cargarDatos(true);
    }

//  emisor={ActionListener} fuentes={txtIdPago, txtNumeroBoleta, txtMonto}
    private void consultar() {
        cargarDatos(true);
    }

    /**
     * Collects the checked filters, calls the report service, fills both tables and refreshes the
     * buttons. An unchecked or empty filter becomes -1 for numbers and null for periods. An
     * invalid number stops before the service call, with a warning and focus on that field. A
     * service failure leaves datos and the tables as they were. The flag is true from Consultar
     * and Enter, and false after corrections.
     */
    private void cargarDatos(boolean documentoUltimoAlActualizar) {
        // Pending edits in the dialog's fields are committed first, so the text read below is
        // current.
        UtilI.commitEdits(this);

        // Recolectar informacion de filtros:
        Periodo unPeriodo = null;
        int unaCuentaDestino = -1;
        // Checkbox state alone decides each filter. The item handlers uncheck any box whose value
        // is unset, so cuentaDestino is non-null whenever this box is checked.
        if (chkCuentaDestino.isSelected()) {
            unaCuentaDestino = cuentaDestino.id;
        }
        if (chkPeriodo.isSelected()) {
            unPeriodo = periodo;
        }
        int unTipo = -1;
        if (chkTipo.isSelected()) {
            unTipo = tipo;
        }
        int idPago = -1;
        long numeroBoleta = -1;
        // Example: box checked with the text "42" sends idPago 42; box checked with an empty field
        // sends -1, the same as an unchecked box.
        if (chkIdPago.isSelected() && txtIdPago.getText().length() != 0) {
            if (!Validador.esInt(txtIdPago.getText(), 1)) {
                UtilI.showWarning(this, "Indique un ID correcto de pago");
                txtIdPago.requestFocus();
                return;
            }
            // The payment id is parsed as an int, while the boleta and monto below are read as
            // long.
            idPago = Integer.parseInt(txtIdPago.getText());
        }
        if (chkNumeroBoleta.isSelected() && txtNumeroBoleta.getText().length() != 0) {
            if (!Validador.esInt(txtNumeroBoleta.getText(), 1)) {
                UtilI.showWarning(this, "Indique un N°Boleta correcto");
                txtNumeroBoleta.requestFocus();
                return;
            }
            numeroBoleta = Util.getLong(txtNumeroBoleta.getText());
        }
        long monto = -1;
        if (chkMonto.isSelected() && txtMonto.getText().length() != 0) {
            if (!Validador.esInt(txtMonto.getText(), 1)) {
                UtilI.showWarning(this, "Indique un Monto correcto");
                txtMonto.requestFocus();
                return;
            }
            monto = Util.getLong(txtMonto.getText());
        }
        Periodo unPeriodoRegistro = null;
        if (chkPeriodoRegistro.isSelected()) {
            unPeriodoRegistro = periodoRegistro;
        }
        // Consultar:
        boolean controlcruzado = radioSi.isSelected();
        try {
            // Arguments are the ordering (combo index 0 to 3) followed by the filters. On failure,
            // the previous datos stays assigned.
            datos = AppContext.ReportService.listadoDepositos(AppContext.Session, ordenamiento.getSelectedIndex(), unaCuentaDestino, unPeriodo, unTipo, idPago, numeroBoleta, controlcruzado, monto, unPeriodoRegistro);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        if (controlcruzado) {
            // Both width arrays have eight columns that sum to 100. Cross-check mode moves 4 from
            // the seventh column to the first: 10 becomes 14 and 21 becomes 17.
            UtilI.fillTable(tablaListado, new int[]{14, 9, 6, 15, 12, 10, 17, 17}, datos);
        } else {
            UtilI.fillTable(tablaListado, new int[]{10, 9, 6, 15, 12, 10, 21, 17}, datos);
        }
        if (documentoUltimoAlActualizar) {
            // The very large y value asks the viewport to show the end of the list, where the last
            // document is.
            scrollListado.getViewport().setViewPosition(new java.awt.Point(0, 1000000));
        }

        // Totales:
        UtilI.fillTable(tablaTotales, new int[]{60, 40}, datos.getInfTotales());

        // Refreshing last enables export now that datos is set.
        actualizarBotones();
    }


//  emisor={ActionListener} fuente={btnCuentaDestino}
    private void btnCuentaDestinoActionPerformed(ActionEvent evt) {
        // Modal account picker; a null result means the user cancelled, and nothing changes.
        AccountSelectDialog dialogo = new AccountSelectDialog(this, true, BankAccount.CATALOGO);
        if (dialogo.getResult() == null) {
            return;
        }
        BankAccount cuentaDestinoNueva = (BankAccount) dialogo.getResult();
        String desc;
        // The bank name is fetched before any field changes, so a failed lookup keeps the previous
        // account and text.
        try {
            desc = AppContext.DataAccess.getBankName(AppContext.Session, cuentaDestinoNueva.bankId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        cuentaDestino = cuentaDestinoNueva;
        // Displayed as the bank name, a dash and the account number.
        txtCuentaDestino.setText(desc + " - " + cuentaDestinoNueva.numeroCuenta);
        chkCuentaDestino.setSelected(true);
    }

//  emisor=ItemListener fuente=chkCuentaDestino
    private void chkCuentaDestinoItemStateChanged(ItemEvent evt) {
        // An unchosen account undoes the check, as with the period filter.
        if (cuentaDestino == null) {
            chkCuentaDestino.setSelected(false);
        }
    }

//  emisor=ItemListener fuente=chkTipo
    private void chkTipoItemStateChanged(ItemEvent evt) {
        // A tipo of -1 means no type has been chosen, so the box cannot stay checked.
        if (tipo == -1) {
            chkTipo.setSelected(false);
        }
    }

//  emisor={ActionListener} fuente={btnTipo}
    private void btnTipoActionPerformed(ActionEvent evt) {
        // The picker lists Deposit.NOMBRES_TIPOS, and the selected index is mapped into
        // Deposit.TIPOS, so both arrays must list the types in the same order.
        VObtCualquierCosa dialogo = new VObtCualquierCosa(this, true, "Seleccione TIPO",
            Deposit.NOMBRES_TIPOS);
        if (dialogo.get() == null) {
            return;
        }
        tipo = Deposit.TIPOS[dialogo.getISel()];
        txtTipo.setText("" + dialogo.get());
        chkTipo.setSelected(true);
    }

//  emisor=ItemListener fuente=chkIdPago
    private void chkIdPagoItemStateChanged(ItemEvent evt) {
        // Checking the box moves focus to its field so the value can be typed at once. Unchecking
        // keeps the text, and cargarDatos then ignores it.
        if (chkIdPago.isSelected()) {
            txtIdPago.requestFocus();
        }
    }

//  emisor=ItemListener fuente=chkNumeroBoleta
    private void chkNumeroBoletaItemStateChanged(ItemEvent evt) {
        // Same focus behaviour for the boleta field.
        if (chkNumeroBoleta.isSelected()) {
            txtNumeroBoleta.requestFocus();
        }
    }

//  emisor={ActionListener} fuente={txtIdPago}
    private void txtIdPagoActionPerformed(ActionEvent evt) {
        // Enter runs the query with every current filter, not only this one.
        consultar();
    }

//  emisor={ActionListener} fuente={txtNumeroBoleta}
    private void txtNumeroBoletaActionPerformed(ActionEvent evt) {
        consultar();
    }

//  emisor={ActionListener} fuente={btnEliminar} 
    private void btnEliminarActionPerformed(ActionEvent evt) {
        // Deletes the selected rows one at a time by their Id. The first failure shows the error
        // and stops, so later rows are not attempted. The list is not reloaded afterwards.
        int[] filas = UtilI.getSelectedRows(tablaListado);
        for (int i = 0; i < filas.length; i++) {
            int fila = filas[i];
            int idDeposito;
            idDeposito = datos.getExtraInt(fila, "Id");
            try {
                AppContext.DataAccess.eliminarDeposito(AppContext.Session, idDeposito);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
    }

//  emisor=ItemListener fuente=chkMonto
    private void chkMontoItemStateChanged(ItemEvent evt) {
        // Same focus behaviour for the amount field.
        if (chkMonto.isSelected()) {
            txtMonto.requestFocus();
        }
    }

//  emisor={ActionListener} fuente={txtMonto}
    private void txtMontoActionPerformed(ActionEvent evt) {
        consultar();
    }

//  emisor={ActionListener} fuente={btnFecha} 
    private void btnFechaActionPerformed(ActionEvent evt) {
        // Only rows of type 1 or 2 are collected. Other selected rows are left out and do not
        // count toward the limit.
        Vector idDepositos = obtenerIdsSeleccionados();
        // 100 or more ids are refused, so one action changes at most 99 deposits.
        if (idDepositos.size() >= 100) {
            UtilI.showMessage(this, "Favor seleccione menos de 100 filas. Es por si se equivoca, el error no sea tan grande.");
            return;
        }

        // Modal date prompt; null means the user cancelled.
        VObtFecha dialogo = new VObtFecha(this, true, "Fecha Depósito?", null);
        if (dialogo.get() == null) {
            return;
        }
        Fecha fecha = dialogo.get();
        String desc = "Está SEGURO de cambiar la fecha del depósito seleccionado a "
            + fecha + "?";
        // More than one id switches to the plural wording. An empty list, for example when only
        // rows of other types are selected, still gets the singular prompt and is sent to the
        // service.
        if (idDepositos.size() > 1) {
            desc = "Está SEGURO de cambiar las fechas de los depósitos seleccionados a "
                + fecha + "?";
        }
        if (!UtilI.confirm(this, desc)) {
            return;
        }

        try {
            // All collected ids are sent in one call together with the new date.
            AppContext.DataAccess.cambiarFechaDepositos(AppContext.Session, idDepositos, fecha);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo");

        // Reloads without the scroll so the rows show the new date, and the reload ends by
        // recomputing the buttons.
        cargarDatos(false);
    }

//  emisor={ActionListener} fuente={btnCuenta} 
    private void btnCuentaActionPerformed(ActionEvent evt) {
        // Same collection rule and 100-row limit as the date correction.
        Vector idDepositos = obtenerIdsSeleccionados();
        if (idDepositos.size() >= 100) {
            UtilI.showMessage(this, "Favor seleccione menos de 100 filas. Es por si se equivoca, el error no sea tan grande.");
            return;
        }

        // Same modal account picker as the filter, but the chosen account is applied to the
        // deposits and is not stored in cuentaDestino.
        AccountSelectDialog dialogo2 = new AccountSelectDialog(this, true, BankAccount.CATALOGO);
        if (dialogo2.getResult() == null) {
            return;
        }
        BankAccount cuentaDestinoNueva = (BankAccount) dialogo2.getResult();
        // The prompt shows the account's own string form, unlike the bank-and-number text in the
        // filter field.
        String desc2 = "Está SEGURO de cambiar la cuenta del depósito seleccionado a "
            + cuentaDestinoNueva + "?";
        if (idDepositos.size() > 1) {
            desc2 = "Está SEGURO de cambiar las cuentas de los depósitos seleccionados a "
                + cuentaDestinoNueva + "?";
        }
        if (!UtilI.confirm(this, desc2)) {
            return;
        }

        try {
            // Only the chosen account's id is sent.
            AppContext.DataAccess.cambiarCuentaDepositos(AppContext.Session, idDepositos, cuentaDestinoNueva.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo");

        // Reloads without scrolling so the new accounts appear in the list.
        cargarDatos(false);
    }

// emisor={ItemListener} fuente={chkPeriodoRegistro} 
    private void chkPeriodoRegistroItemStateChanged(ItemEvent evt) {
        // Same guard as the other value-based filters: no chosen period means the box cannot stay
        // checked.
        if (periodoRegistro == null) {
            chkPeriodoRegistro.setSelected(false);
        }
    }

//  emisor={ActionListener} fuente={btnPeriodoRegistro} 
    private void btnPeriodoRegistroActionPerformed(ActionEvent evt) {
        // Same pattern as the Período picker: cancelling changes nothing, and a choice stores the
        // value, fills the text and checks the box.
        VObtPeriodo dialogo = new VObtPeriodo(this, true, periodoRegistro);
        if (dialogo.get() == null) {
            return;
        }
        periodoRegistro = dialogo.get();
        txtPeriodoRegistro.setText("" + periodoRegistro);
        chkPeriodoRegistro.setSelected(true);
    }

    // Ids de las filas seleccionadas cuyo tipo es 1 o 2
    private Vector obtenerIdsSeleccionados() {
        // Example: three selected rows of types 1, 3 and 2 give two ids, in selection order. Each
        // id is read from the "id" extra in datos for that row.
        int[] filas = UtilI.getSelectedRows(tablaListado);
        java.util.Vector idDepositos = new java.util.Vector();
        for (int i = 0; i < filas.length; i++) {
            int fila = filas[i];
            int idDeposito = datos.getExtraInt(fila, "id");
            int tipo = datos.getExtraInt(fila, "tipo");
            if (tipo == 2 || tipo == 1) {
                idDepositos.add(idDeposito);
            }
        }
        return idDepositos;
    }

    ////////////////////////////////////////////////////////////////////////////
    // CAMPOS VARIABLES GUI

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnCuenta;
    private javax.swing.JButton btnFecha;
    private javax.swing.JButton btnCuentaDestino;
    private javax.swing.JButton btnEliminar;
    private javax.swing.JButton btnPeriodo;
    private javax.swing.JButton btnExportar;
    private javax.swing.ButtonGroup grupo;
    private javax.swing.JButton btnPeriodoRegistro;
    private javax.swing.JButton btnTipo;
    private javax.swing.JComboBox ordenamiento;
    private javax.swing.JCheckBox chkCuentaDestino;
    private javax.swing.JCheckBox chkIdPago;
    private javax.swing.JCheckBox chkMonto;
    private javax.swing.JCheckBox chkNumeroBoleta;
    private javax.swing.JCheckBox chkPeriodo;
    private javax.swing.JCheckBox chkPeriodoRegistro;
    private javax.swing.JCheckBox chkTipo;
    private javax.swing.JLabel lblIncluirOtros;
    private javax.swing.JLabel lblOrdenamiento;
    private javax.swing.JLabel lblCorregir;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelListado;
    private javax.swing.JPanel panelBotonesListado;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelBotonesOpciones;
    private javax.swing.JPanel panelCentroOpciones;
    private javax.swing.JScrollPane scrollTotales;
    private javax.swing.JScrollPane scrollFiltros;
    private javax.swing.JRadioButton radioNo;
    private javax.swing.JRadioButton radioSi;
    private javax.swing.JScrollPane scrollListado;
    private javax.swing.JTable tablaListado;
    private javax.swing.JTable tablaTotales;
    private javax.swing.JTextField txtCuentaDestino;
    private javax.swing.JTextField txtIdPago;
    private javax.swing.JTextField txtMonto;
    private javax.swing.JTextField txtNumeroBoleta;
    private javax.swing.JTextField txtPeriodo;
    private javax.swing.JTextField txtPeriodoRegistro;
    private javax.swing.JTextField txtTipo;
    // End of variables declaration//GEN-END:variables
}

/*
 * Swing dialog that lists the responses other taxpayers returned for sent documents, plus a totals
 * table, all fetched through AppContext.ReportService.queryResponses. Opened from a frame, it
 * shows the filter panel with a default period; opened from a dialog with a CreditNote, it hides
 * that panel, queries at once for that document and disposes itself if the query fails. Filter
 * widgets report to this class, whose handlers keep the period, client and supplier checkboxes
 * from staying checked without a chosen value, and consultar folds the checked filters into one
 * call. The Informe result is shared state read by export, row detail and actualizarBotones, which
 * reruns after each query and each settled selection.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Supplier2;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class ConsultaRespuestasDialogo extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Free-query mode: cargarDocumento with null always returns true, so its result is ignored,
     * and the buttons are set while no result exists yet, which leaves export and both row buttons
     * disabled.
     */
    public ConsultaRespuestasDialogo(JFrame parent, boolean modal) {
        super(parent, modal);

        cargarDocumento((CreditNote) null);

        actualizarBotones();
        txtNumeroDoc.requestFocus();

        UtilI.showWindow(this);
    }

    /**
     * Document mode: cargarDocumento has already run the query, and if it left no result the
     * dialog is disposed before UtilI.showWindow is reached.
     */
    public ConsultaRespuestasDialogo(JDialog parent, boolean modal, CreditNote documento) {
        super(parent, modal);

        if (!cargarDocumento(documento)) {
            dispose();
            return;
        }

        actualizarBotones();
        txtNumeroDoc.requestFocus();

        UtilI.showWindow(this);
    }

    /**
     * Must run before any other use of the components, since crearComponentes creates them all; it
     * returns false only when the document query left resultados null.
     */
    private boolean cargarDocumento(CreditNote documento) {

        crearComponentes();

        // Selection changes in the responses table come back to actualizarBotones through
        // ListenerSeleccionTabla.
        tablaRespuestas.getSelectionModel().addListSelectionListener(new ListenerSeleccionTabla(this));
        // The supplier and document filter widgets are hidden in both modes.
        chkProveedor.setVisible(false);
        txtProveedor.setVisible(false);
        btnProveedor.setVisible(false);
        chkDocumento.setVisible(false);
        txtDocumento.setVisible(false);
        btnDocumento.setVisible(false);

        if (documento == null) {
            // The default period starts four months back and then has dia forced to 1, so for a
            // day-15 date in month M the range runs from day 1 of month M-4 up to today.
            Fecha desde = UtilFechas.sumarMeses(new Fecha(), -4);
            desde.dia = 1;
            periodo = new Periodo(desde, new Fecha());
            txtPeriodo.setText("" + periodo);
            // periodo is assigned before the box is selected because selecting it fires
            // limpiarPeriodo, which would uncheck it again while periodo is still null.
            chkPeriodo.setSelected(true);

            return true;
        }

        // cargar documento
        this.documento = documento;
        chkDocumento.setSelected(true);

        // ajustar componentes visuales
        pnlOpciones.setVisible(false);
        setTitle("Respuestas a Envío de " + DocumentTypes.getName(documento.docType) + " N°" + documento.number);
        // With the options panel hidden, the height drops to 300 while the width stays the same,
        // and pack resizes the window to match.
        pnlPrincipal.setPreferredSize(new Dimension(pnlPrincipal.getPreferredSize().width, 300));
        pack();

        // The query runs with the hidden panel's defaults: no period, client or number, and both
        // rejection checkboxes in their initial selected state, narrowed by documento.
        consultar();

        // resultados is assigned only inside consultar's try block, so null here means the query
        // threw.
        return resultados != null;
    }

    /**
     * Package-private so ListenerSeleccionTabla can call it. Export needs a result, the two row
     * buttons need a selected row, and contact info also needs that row's hayInfoContacto extra to
     * be true.
     */
    final void actualizarBotones() {

        btnExportar.setEnabled(resultados != null);
        // The selected row index is used directly as the resultados row, here and in every row
        // handler.
        int filaTabla = tablaRespuestas.getSelectedRow();

        btnInfoContacto.setEnabled(filaTabla != -1);
        btnVerMensaje.setEnabled(filaTabla != -1);

        if (filaTabla != -1) {
            if (!(boolean) resultados.getExtra(filaTabla, "hayInfoContacto")) {
                btnInfoContacto.setEnabled(false);
            }
        }
    }

    /**
     * Builds the widget tree and registers this dialog as listener on the interactive widgets.
     * cmbOrdenamiento, the two rejection checkboxes and the document widgets get no listener, so
     * their state matters only when consultar reads it.
     */
    @SuppressWarnings("unchecked")
    private void crearComponentes() {

        pnlPrincipal = new javax.swing.JPanel();
        pnlOpciones = new javax.swing.JPanel();
        pnlFiltros = new javax.swing.JPanel();
        pnlBotones = new javax.swing.JPanel();
        btnConsultar = new javax.swing.JButton();
        btnExportar = new javax.swing.JButton();
        txtNumeroDoc = new javax.swing.JTextField();
        chkProveedor = new javax.swing.JCheckBox();
        txtProveedor = new javax.swing.JTextField();
        btnProveedor = new javax.swing.JButton();
        chkNumeroDoc = new javax.swing.JCheckBox();
        chkCliente = new javax.swing.JCheckBox();
        txtCliente = new javax.swing.JTextField();
        btnCliente = new javax.swing.JButton();
        chkDocumento = new javax.swing.JCheckBox();
        txtDocumento = new javax.swing.JTextField();
        btnDocumento = new javax.swing.JButton();
        lblOrdenamiento = new javax.swing.JLabel();
        cmbOrdenamiento = new javax.swing.JComboBox<>();
        chkPeriodo = new javax.swing.JCheckBox();
        txtPeriodo = new javax.swing.JTextField();
        btnPeriodo = new javax.swing.JButton();
        chkSoloRechazos = new javax.swing.JCheckBox();
        btnAyuda = new javax.swing.JButton();
        chkOcultarRechazos = new javax.swing.JCheckBox();
        scrollOpciones = new javax.swing.JScrollPane();
        tablaResumen = new javax.swing.JTable();
        pnlRespuestas = new javax.swing.JPanel();
        scrollRespuestas = new javax.swing.JScrollPane();
        tablaRespuestas = new javax.swing.JTable();
        pnlAcciones = new javax.swing.JPanel();
        lblVer = new javax.swing.JLabel();
        btnInfoContacto = new javax.swing.JButton();
        btnVerMensaje = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Respuestas de Otros Contribuyentes a Envíos");

        pnlPrincipal.setPreferredSize(new java.awt.Dimension(794, 470));
        pnlPrincipal.setLayout(new java.awt.BorderLayout());

        pnlOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        pnlOpciones.setAlignmentX(0.0F);
        pnlOpciones.setAlignmentY(0.0F);
        pnlOpciones.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
        pnlOpciones.setMinimumSize(new java.awt.Dimension(738, 155));
        pnlOpciones.setPreferredSize(new java.awt.Dimension(738, 207));
        pnlOpciones.setLayout(new java.awt.BorderLayout());

        // Filter widgets sit at fixed pixel coordinates under AbsoluteLayout, so adding or moving
        // one means editing its AbsoluteConstraints.
        pnlFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        pnlBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        pnlBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        pnlBotones.add(btnExportar);

        pnlFiltros.add(pnlBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 153, 252, 27));

        // Pressing Enter in the number field runs the query, the same as btnConsultar.
        txtNumeroDoc.addActionListener(this);
        pnlFiltros.add(txtNumeroDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 90, 117, -1));

        chkProveedor.setText("Proveedor");
        chkProveedor.addItemListener(this);
        pnlFiltros.add(chkProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 9, -1, -1));

        txtProveedor.setEditable(false);
        pnlFiltros.add(txtProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 9, 36, -1));

        btnProveedor.setText("...");
        btnProveedor.addActionListener(this);
        pnlFiltros.add(btnProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 63, -1, -1));

        // The number filter starts checked but applies only once the field has text, since
        // consultar skips it when the field is empty.
        chkNumeroDoc.setSelected(true);
        chkNumeroDoc.setText("N°Doc");
        chkNumeroDoc.addItemListener(this);
        pnlFiltros.add(chkNumeroDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        pnlFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        txtCliente.setEditable(false);
        pnlFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 252, -1));

        btnCliente.setText("...");
        btnCliente.addActionListener(this);
        pnlFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 63, -1, -1));

        chkDocumento.setText("Doc");
        pnlFiltros.add(chkDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 36, -1, -1));

        txtDocumento.setEditable(false);
        pnlFiltros.add(txtDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, 36, -1));

        btnDocumento.setText("...");
        pnlFiltros.add(btnDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 36, -1, -1));

        lblOrdenamiento.setText("Ordenamiento");
        pnlFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        // consultar passes the selected index, not the text, as the ordering, so these entries
        // must keep their positions.
        cmbOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Fecha Carga->Tipo Acuse", "Tipo Acuse->Orden de Carga", "Fecha Doc->Tipo Doc->N°Doc" }));
        pnlFiltros.add(cmbOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 9, 216, -1));

        chkPeriodo.setText("Período Carga");
        chkPeriodo.addItemListener(this);
        pnlFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        txtPeriodo.setEditable(false);
        pnlFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 180, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        pnlFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));

        chkSoloRechazos.setSelected(true);
        chkSoloRechazos.setText("ver sólo rechazos,");
        pnlFiltros.add(chkSoloRechazos, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        btnAyuda.setText("?");
        btnAyuda.addActionListener(this);
        pnlFiltros.add(btnAyuda, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        chkOcultarRechazos.setSelected(true);
        chkOcultarRechazos.setText("ocultar rechazos por \"dte repetido\"");
        pnlFiltros.add(chkOcultarRechazos, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, -1, -1));

        pnlOpciones.add(pnlFiltros, java.awt.BorderLayout.WEST);

        scrollOpciones.setPreferredSize(new java.awt.Dimension(230, 402));

        // Both tables start with empty models; consultar fills them from resultados and its
        // totals.
        tablaResumen.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollOpciones.setViewportView(tablaResumen);

        pnlOpciones.add(scrollOpciones, java.awt.BorderLayout.EAST);

        pnlPrincipal.add(pnlOpciones, java.awt.BorderLayout.NORTH);

        pnlRespuestas.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Respuestas e Envíos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        pnlRespuestas.setAlignmentX(0.0F);
        pnlRespuestas.setAlignmentY(0.0F);
        pnlRespuestas.setLayout(new java.awt.BorderLayout());

        tablaRespuestas.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double-clicks on a row open the underlying document through verDocumento.
        tablaRespuestas.addMouseListener(this);
        scrollRespuestas.setViewportView(tablaRespuestas);

        pnlRespuestas.add(scrollRespuestas, java.awt.BorderLayout.CENTER);

        pnlAcciones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        lblVer.setText("ver:");
        pnlAcciones.add(lblVer);

        btnInfoContacto.setText("info contacto en el mensaje");
        btnInfoContacto.addActionListener(this);
        pnlAcciones.add(btnInfoContacto);

        btnVerMensaje.setText("ver mensaje");
        btnVerMensaje.addActionListener(this);
        pnlAcciones.add(btnVerMensaje);

        pnlRespuestas.add(pnlAcciones, java.awt.BorderLayout.SOUTH);

        pnlPrincipal.add(pnlRespuestas, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Dispatches on the identity of the event source; events from any other source are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == btnConsultar) {
            consultarPorBoton(e);
        } else if (e.getSource() == btnExportar) {
            exportar(e);
        } else if (e.getSource() == txtNumeroDoc) {
            consultarPorCampo(e);
        } else if (e.getSource() == btnProveedor) {
            seleccionarProveedor(e);
        } else if (e.getSource() == btnCliente) {
            seleccionarCliente(e);
        } else if (e.getSource() == btnPeriodo) {
            seleccionarPeriodo(e);
        } else if (e.getSource() == btnAyuda) {
            mostrarObservacion(e);
        } else if (e.getSource() == btnInfoContacto) {
            verInfoContacto(e);
        } else if (e.getSource() == btnVerMensaje) {
            verMensaje(e);
        }
    }

    /**
     * Fires on both checking and unchecking; the limpiar handlers undo a check made before a value
     * was picked, and enfocarNumeroDoc only moves focus.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkProveedor) {
            limpiarProveedor(e);
        } else if (e.getSource() == chkNumeroDoc) {
            enfocarNumeroDoc(e);
        } else if (e.getSource() == chkCliente) {
            limpiarCliente(e);
        } else if (e.getSource() == chkPeriodo) {
            limpiarPeriodo(e);
        }
    }

    /**
     * Only the responses table registers this listener; the other four MouseListener methods are
     * empty because the interface requires them.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaRespuestas) {
            verDocumento(e);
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
     * Acts only on a double click with a row selected, then opens the record identified by the
     * row's column 3 value and its tipoDoc extra.
     */
    private void verDocumento(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }

        int filaTabla = tablaRespuestas.getSelectedRow();
        if (filaTabla == -1) {
            return;
        }

        InvoiceHelper.openRecordDialog(this, false,
                resultados.getLong(filaTabla, 3),
                resultados.getExtraInt(filaTabla, "tipoDoc").intValue());
    }

    /**
     * Reachable only while resultados is set, since actualizarBotones disables the button
     * otherwise; any exception from Informe.exportar is shown as an error instead of propagating.
     */
    private void exportar(ActionEvent event) {
        try {
            resultados.exportar(this, "Informe_RespuestasAEnvios.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    /**
     * Both triggers share consultar, so the button and the Enter key apply the same filters.
     */
    private void consultarPorBoton(ActionEvent evt) {
        consultar();
    }

    private void consultarPorCampo(ActionEvent evt) {
        consultar();
    }

    /**
     * Checking the box with no supplier chosen is reverted. The revert fires one more event, which
     * finds the box already unchecked and stops there.
     */
    private void limpiarProveedor(ItemEvent evt) {
        if (proveedor == null) {
            chkProveedor.setSelected(false);
        }
    }

    /**
     * A null selection means the picker was dismissed, leaving any earlier supplier in place;
     * proveedor is set before the box is checked so limpiarProveedor keeps the check.
     */
    private void seleccionarProveedor(ActionEvent evt) {
        SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }

        proveedor = (Supplier2) dlg.getSelected();
        txtProveedor.setText(proveedor.code);
        chkProveedor.setSelected(true);
    }

    /**
     * Same rule as limpiarProveedor: the client box cannot stay checked while cliente is null,
     * which lets consultar read cliente.id without a null check.
     */
    private void limpiarCliente(ItemEvent evt) {
        if (cliente == null) {
            chkCliente.setSelected(false);
        }
    }

    /**
     * Once periodo is set it is never cleared, so this revert only happens before any period
     * exists.
     */
    private void limpiarPeriodo(ItemEvent evt) {
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * The picker opens on the current period, and a null result leaves everything unchanged.
     */
    private void seleccionarPeriodo(ActionEvent evt) {
        VObtPeriodo dlg = new VObtPeriodo(this, null, periodo);
        if (dlg.get() == null) {
            return;
        }

        periodo = dlg.get();
        txtPeriodo.setText("" + periodo);
        chkPeriodo.setSelected(true);

        actualizarBotones();
    }

    /**
     * Precondition: a row is selected and its hayInfoContacto extra is true, because
     * actualizarBotones enables the button only then; the lookup uses the row's id extra and the
     * column 6 value as text.
     */
    private void verInfoContacto(ActionEvent evt) {

        int filaTabla = tablaRespuestas.getSelectedRow();
        int idAcuse = resultados.getExtraInt(filaTabla, "id");
        String rutResponde = "" + resultados.get(filaTabla, 6);

        Vector<String> infoContacto;
        try {
            infoContacto = AppContext.DataAccess.getContactInfo(AppContext.Session, idAcuse, rutResponde);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Entries 0, 1 and 2 of the returned vector are name, phone and e-mail, each added as a
        // labelled line only when non-empty, so a row with only a phone yields a single "Fono
        // contacto" line.
        String otraInfo = "";
        if (infoContacto.get(0).length() > 0) {
            otraInfo += "Nombre contacto: " + infoContacto.get(0) + "\n";
        }
        if (infoContacto.get(1).length() > 0) {
            otraInfo += "Fono contacto: " + infoContacto.get(1) + "\n";
        }
        if (infoContacto.get(2).length() > 0) {
            otraInfo += "E-mail contacto: " + infoContacto.get(2) + "\n";
        }

        // When all three entries are empty, otraInfo stays empty and the user gets "No tiene"
        // instead of a blank dialog.
        if (otraInfo.length() == 0) {
            UtilI.showMessage(this, "No tiene");
            return;
        }

        UtilI.showTextDialog(this, false, "Info Contacto",
                otraInfo, 500, 300);
    }

    /**
     * Fixed help text on the acknowledgement types, reached through the "?" button.
     */
    private void mostrarObservacion(ActionEvent evt) {
        UtilI.showTextDialog(this, false, "Observación",
                "Tipos de acuse:\n"
                + "\n"
                + "XML  : que han recibido el archivo con documento. Lo normal es que este acuse sea automático y lo entregue el software del receptor.\n"
                + "19983: equivale al recibo de mercadería y/o servicios prestados.\n"
                + "COM  : aceptación o rechazo comercial, por ej. 'Se rechaza por no indicar Orden de Compra'.\n"
                + "\n"
                + "Nótese que un rechazo debido a 'DTE repetido' casi nunca es de preocupación. Pueden llegar porque el mismo archivo se les ha enviado dos veces, o bien sólo por que el receptor ya ha registrado el documento manualmente o algo similar.",
                550, 300);
    }

    /**
     * Mirrors seleccionarProveedor: a null result keeps the earlier client, and cliente is set
     * before the box is checked so limpiarCliente does not revert it.
     */
    private void seleccionarCliente(ActionEvent evt) {
        ClientSelectDialog dlg = new ClientSelectDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }

        cliente = (Client) dlg.getResult();
        txtCliente.setText(cliente.name);
        chkCliente.setSelected(true);
    }

    /**
     * Only checking moves focus; unchecking leaves the text in place, and consultar then ignores
     * it.
     */
    private void enfocarNumeroDoc(ItemEvent evt) {
        if (chkNumeroDoc.isSelected()) {
            txtNumeroDoc.requestFocus();
        }
    }

    /**
     * Runs only with a row selected, since the button is enabled only then; column 8 holds the
     * message, and an empty value shows "No tiene".
     */
    private void verMensaje(ActionEvent evt) {

        int filaTabla = tablaRespuestas.getSelectedRow();
        String mensaje = "" + resultados.get(filaTabla, 8);
        if (mensaje.length() == 0) {
            UtilI.showMessage(this, "No tiene");
            return;
        }

        UtilI.showTextDialog(this, false, "Mensaje", mensaje, 750, 300);
    }

    /**
     * Collects the checked filters, with null or -1 meaning unfiltered, runs one query, then
     * refreshes both tables and the buttons; a validation failure or query error returns early and
     * leaves the previous results on screen.
     */
    private void consultar() {

        // Pending edits are committed first so the text fields read below hold what the user
        // typed.
        UtilI.commitEdits(this);

        Periodo prdConsulta = null;
        if (chkPeriodo.isSelected()) {
            prdConsulta = periodo;
        }

        int idCliente = -1;
        if (chkCliente.isSelected()) {
            // cliente is non-null whenever its box is checked, because limpiarCliente reverts a
            // check made without one; the same holds for proveedor.
            idCliente = cliente.id;
        }

        int idProveedor = -1;
        if (chkProveedor.isSelected()) {
            idProveedor = proveedor.id;
        }

        // An empty number field means no number filter even when its box is checked; non-empty
        // text must pass Validador.esLong, or the query is aborted with focus back on the field.
        long numeSII = -1;
        if (chkNumeroDoc.isSelected() && txtNumeroDoc.getText().length() > 0) {
            if (!Validador.esLong(txtNumeroDoc.getText(), 1L)) {
                UtilI.showMessage(this, "Indique correcto número");
                txtNumeroDoc.requestFocus();
                return;
            }
            numeSII = UtilI.getLong(txtNumeroDoc);
        }

        try {
            // documento is null in free mode and the fixed CreditNote in document mode; if the
            // call throws, resultados keeps its previous value.
            resultados = AppContext.ReportService.queryResponses(AppContext.Session, cmbOrdenamiento.getSelectedIndex(),
                    prdConsulta, -1, idCliente, idProveedor, numeSII, documento,
                    chkSoloRechazos.isSelected(), chkOcultarRechazos.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Nine widths cover result columns 0 through 8, and 8 is the highest index the row
        // handlers read; they sum to 100, as do the summary's 60 and 40.
        int[] anchosResultados = new int[]{10, 10, 6, 8, 9, 23, 5, 6, 23};
        UtilI.fillTable(tablaRespuestas, anchosResultados, resultados);
        // A y far beyond any table height points the viewport at the end of the rows instead of
        // the top.
        scrollRespuestas.getViewport().setViewPosition(new Point(0, 1000000));

        int[] anchosResumen = new int[]{60, 40};
        UtilI.fillTable(tablaResumen, anchosResumen, resultados.getInfTotales());

        // Export becomes enabled now that resultados is set, and the row buttons follow whatever
        // selection the refilled table has.
        actualizarBotones();
    }

    private javax.swing.JButton btnAyuda;
    private javax.swing.JButton btnCliente;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnDocumento;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnInfoContacto;
    private javax.swing.JButton btnPeriodo;
    private javax.swing.JButton btnProveedor;
    private javax.swing.JButton btnVerMensaje;
    private javax.swing.JComboBox cmbOrdenamiento;
    private javax.swing.JCheckBox chkCliente;
    private javax.swing.JCheckBox chkDocumento;
    private javax.swing.JCheckBox chkOcultarRechazos;
    private javax.swing.JCheckBox chkNumeroDoc;
    private javax.swing.JCheckBox chkPeriodo;
    private javax.swing.JCheckBox chkProveedor;
    private javax.swing.JCheckBox chkSoloRechazos;
    private javax.swing.JLabel lblOrdenamiento;
    private javax.swing.JLabel lblVer;
    private javax.swing.JPanel pnlAcciones;
    private javax.swing.JPanel pnlRespuestas;
    private javax.swing.JPanel pnlBotones;
    private javax.swing.JPanel pnlFiltros;
    private javax.swing.JScrollPane scrollOpciones;
    private javax.swing.JPanel pnlOpciones;
    private javax.swing.JPanel pnlPrincipal;
    private javax.swing.JScrollPane scrollRespuestas;
    private javax.swing.JTable tablaRespuestas;
    private javax.swing.JTable tablaResumen;
    private javax.swing.JTextField txtCliente;
    private javax.swing.JTextField txtDocumento;
    private javax.swing.JTextField txtNumeroDoc;
    private javax.swing.JTextField txtPeriodo;
    private javax.swing.JTextField txtProveedor;
    /**
     * Null until the first successful query; each later query replaces it whole, and a failed
     * query keeps the old one.
     */
    private Informe resultados;

    // Variables de filtros
    private Periodo periodo = null;
    /**
     * Chosen filter values, periodo included, survive unchecking their box, so rechecking restores
     * the filter. The explicit null initializers run before the constructor body, so they cannot
     * wipe what cargarDocumento sets.
     */
    private Client cliente = null;
    private Supplier2 proveedor = null;
    /**
     * Set only in document mode and passed unchanged to every query.
     */
    private CreditNote documento = null;
}

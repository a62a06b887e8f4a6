/*
 * Lets the user filter sales documents by client, issue, due and registration periods, document
 * kinds and sort order, query them through AppContext.ReportService, and register one payment for
 * the selected rows through AppContext.CatalogService. The dialog is itself the listener for its
 * buttons, checkboxes, context menu item and table mouse events, and routes each event by its
 * source to a private handler. Chosen filter values are kept in fields and are sent to the query
 * only while their checkbox is checked. The query result stays in documentos, which the tables,
 * export, opening, paying and CSV deselection all read by table row index. Selection changes reach
 * actualizarBotones through RowSelectionHandler4, so paying and deselecting follow the current
 * selection.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Bank;
import facturacion.ent.BankAccount;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import reutil.VObtFecha;
import reutil.Periodo;
import reutil.LectorArchTab;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Listado de facturas y otros documentos para registrar un pago masivo.
 */
public class MassPaymentDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * initComponents runs first because every later step reads the components it creates. The
     * constructor then sets button states, hooks selection tracking, writes today's date and loads
     * the default bank account. If loading the account or its bank throws, the error is shown and
     * the dialog is disposed before showWindow, so it never appears.
     */
    public MassPaymentDialog(JFrame parent, boolean modal) {
        super(parent, modal);

        initComponents();


        // documentos is still null and no row is selected, so this leaves Exportar, the menu
        // button, Liquidar and the deselect item disabled until a query runs and a row is picked.
        actualizarBotones();
        // Each settled selection change calls actualizarBotones, so Liquidar and the deselect item
        // follow the table's selection.
        tablaDocumentos.getSelectionModel().addListSelectionListener(new RowSelectionHandler4(this));
        // The date field is not editable. Its text is replaced only by elegirFecha and is parsed
        // back into a Fecha when paying, so it has to stay in the form Fecha prints.
        txtFecha.setText(new reutil.Fecha()+"");

        try {
            cuenta = AppContext.DataAccess.getDefaultAccount(AppContext.Session);
            // With no default account, the field stays empty and cuenta stays null, so liquidar
            // will ask for an account before doing anything.
            if (cuenta != null) {

                Bank banco = AppContext.DataAccess.getBank(AppContext.Session,cuenta.bankId);
                txtCuenta.setText(banco.name + " - " + cuenta.number);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /** habilita botones según haya documentos consultados y filas seleccionadas */
    final void actualizarBotones() {

        // documentos is null only until the first successful query. A failed query keeps the
        // previous result, so these stay enabled once any query has worked.
        btnExportar.setEnabled(documentos != null);
        btnMenu.setEnabled(documentos != null);

        // getSelectedRow returns -1 when nothing is selected, which is the only case that disables
        // paying and CSV deselection.
        int fila = tablaDocumentos.getSelectedRow();
        btnLiquidar.setEnabled(fila != -1);
        itemDeseleccionar.setEnabled(fila !=-1);
    }

    /**
     * Set only by elegirCliente. cargarDocumentos reads its id only while chkCliente is checked,
     * and desmarcarCliente keeps that box unchecked while this is null.
     */
    private Client cliente;
    /**
     * Each period field holds the last value chosen in its period dialog. Unchecking the box keeps
     * the value, so checking it again reuses the stored period.
     */
    private Periodo periodoEmision;
    private Periodo periodoVencimiento;
    private Periodo periodoRegistro;
    /**
     * Result of the last successful query. Table row indices are used directly as row indices
     * here: column 3 holds the document number, and the row extras hold the type and idDoc.
     */
    private Informe documentos;
    //para uso de diálogo liquidar:
    private BankAccount cuenta;
    // <editor-fold defaultstate="collapsed" desc=" Variables generadas ">
    private javax.swing.JButton btnCliente;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnCuenta;
    private javax.swing.JButton btnPeriodoEmision;
    private javax.swing.JButton btnFecha;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnMenu;
    private javax.swing.JButton btnLiquidar;
    private javax.swing.JButton btnPeriodoRegistro;
    private javax.swing.JButton btnPeriodoVencimiento;
    private javax.swing.JComboBox ordenamiento;
    private javax.swing.JCheckBox chkCliente;
    private javax.swing.JCheckBox chkBoletas;
    private javax.swing.JCheckBox chkFDeCpa;
    private javax.swing.JCheckBox chkFacturas;
    private javax.swing.JCheckBox chkNotaCredito;
    private javax.swing.JCheckBox chkNotaDebito;
    private javax.swing.JCheckBox chkPeriodoEmision;
    private javax.swing.JCheckBox chkPeriodoRegistro;
    private javax.swing.JCheckBox chkPeriodoVencimiento;
    private javax.swing.JLabel lblCuenta;
    private javax.swing.JLabel lblObs;
    private javax.swing.JLabel lblOrdenamiento;
    private javax.swing.JLabel lblFecha;
    private javax.swing.JLabel lblIncluir;
    private javax.swing.JLabel lblNota;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelDocumentos;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelPie;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelIncluir;
    private javax.swing.JScrollPane scrollTotales;
    private javax.swing.JMenuItem itemDeseleccionar;
    private javax.swing.JPopupMenu menuContextual;
    private javax.swing.JScrollPane scrollDocumentos;
    private javax.swing.JTable tablaDocumentos;
    private javax.swing.JTable tablaTotales;
    private javax.swing.JTextField txtCliente;
    private javax.swing.JTextField txtCuenta;
    private javax.swing.JTextField txtFecha;
    private javax.swing.JTextField txtObservacion;
    private javax.swing.JTextField txtPeriodoEmision;
    private javax.swing.JTextField txtPeriodoRegistro;
    private javax.swing.JTextField txtPeriodoVencimiento;
    // </editor-fold>

    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        menuContextual = new javax.swing.JPopupMenu();
        itemDeseleccionar = new javax.swing.JMenuItem();
        panelPrincipal = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        scrollTotales = new javax.swing.JScrollPane();
        tablaTotales = new javax.swing.JTable();
        panelFiltros = new javax.swing.JPanel();
        btnCliente = new javax.swing.JButton();
        txtCliente = new javax.swing.JTextField();
        btnPeriodoEmision = new javax.swing.JButton();
        txtPeriodoEmision = new javax.swing.JTextField();
        btnPeriodoVencimiento = new javax.swing.JButton();
        txtPeriodoVencimiento = new javax.swing.JTextField();
        ordenamiento = new javax.swing.JComboBox();
        lblOrdenamiento = new javax.swing.JLabel();
        chkCliente = new javax.swing.JCheckBox();
        chkPeriodoEmision = new javax.swing.JCheckBox();
        chkPeriodoVencimiento = new javax.swing.JCheckBox();
        panelBotones = new javax.swing.JPanel();
        btnConsultar = new javax.swing.JButton();
        btnExportar = new javax.swing.JButton();
        btnMenu = new javax.swing.JButton();
        chkPeriodoRegistro = new javax.swing.JCheckBox();
        txtPeriodoRegistro = new javax.swing.JTextField();
        btnPeriodoRegistro = new javax.swing.JButton();
        lblIncluir = new javax.swing.JLabel();
        panelIncluir = new javax.swing.JPanel();
        chkFacturas = new javax.swing.JCheckBox();
        chkBoletas = new javax.swing.JCheckBox();
        chkNotaCredito = new javax.swing.JCheckBox();
        chkNotaDebito = new javax.swing.JCheckBox();
        chkFDeCpa = new javax.swing.JCheckBox();
        lblNota = new javax.swing.JLabel();
        panelDocumentos = new javax.swing.JPanel();
        scrollDocumentos = new javax.swing.JScrollPane();
        tablaDocumentos = new javax.swing.JTable();
        panelPie = new javax.swing.JPanel();
        lblCuenta = new javax.swing.JLabel();
        txtCuenta = new javax.swing.JTextField();
        btnCuenta = new javax.swing.JButton();
        lblFecha = new javax.swing.JLabel();
        txtFecha = new javax.swing.JTextField();
        btnFecha = new javax.swing.JButton();
        lblObs = new javax.swing.JLabel();
        txtObservacion = new javax.swing.JTextField();
        btnLiquidar = new javax.swing.JButton();

        // The item lives in menuContextual, which btnMenu opens, and actionPerformed routes it to
        // deseleccionarDesdeCsv.
        itemDeseleccionar.setText("DEseleccionar los documentos ya seleccionados cuyos números están en archivo CSV...");
        itemDeseleccionar.addActionListener(this);

        menuContextual.add(itemDeseleccionar);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas y otros, para registrar Pago Masivo");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(792, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelOpciones.setAlignmentX(0.0F);
        panelOpciones.setAlignmentY(0.0F);
        panelOpciones.setMaximumSize(new java.awt.Dimension(2147483647, 245));
        panelOpciones.setMinimumSize(new java.awt.Dimension(493, 245));
        panelOpciones.setPreferredSize(new java.awt.Dimension(493, 256));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollTotales.setPreferredSize(new java.awt.Dimension(230, 140));
        // Both tables start with empty models. cargarDocumentos refills them through
        // UtilI.fillTable after each successful query.
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnCliente.setText("...");
        btnCliente.addActionListener(this);

        panelFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, -1, -1));

        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 288, -1));

        btnPeriodoEmision.setText("...");
        btnPeriodoEmision.addActionListener(this);

        panelFiltros.add(btnPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        txtPeriodoEmision.setEditable(false);
        panelFiltros.add(txtPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        btnPeriodoVencimiento.setText("...");
        btnPeriodoVencimiento.addActionListener(this);

        panelFiltros.add(btnPeriodoVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        txtPeriodoVencimiento.setEditable(false);
        panelFiltros.add(txtPeriodoVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        // The selected index, not the text, is sent to listarDocumentos as the ordering.
        // Reordering or inserting entries therefore changes which ordering each choice requests.
        ordenamiento.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Tipo Doc.->Número", "Cliente->Fecha Venc.", "Monto", "Fecha Venc.->Tipo Doc.->Número" }));
        panelFiltros.add(ordenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 207, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);

        panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodoEmision.setText("Período Emisión");
        chkPeriodoEmision.addItemListener(this);

        panelFiltros.add(chkPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        chkPeriodoVencimiento.setText("Período Vencimiento");
        chkPeriodoVencimiento.addItemListener(this);

        panelFiltros.add(chkPeriodoVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);

        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);

        panelBotones.add(btnExportar);

        btnMenu.setText("...");
        // A mouse listener is used instead of an action listener because mostrarMenu needs the
        // press coordinates to place the popup.
        btnMenu.addMouseListener(this);

        panelBotones.add(btnMenu);

        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 198, 288, 27));

        chkPeriodoRegistro.setText("Período Registro");
        chkPeriodoRegistro.addItemListener(this);

        panelFiltros.add(chkPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        txtPeriodoRegistro.setEditable(false);
        panelFiltros.add(txtPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 171, -1));

        btnPeriodoRegistro.setText("...");
        btnPeriodoRegistro.addActionListener(this);

        panelFiltros.add(btnPeriodoRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 117, -1, -1));

        lblIncluir.setText("Incluir:");
        panelFiltros.add(lblIncluir, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 148, -1, -1));

        panelIncluir.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 3, 5));

        // Invoices are the only kind checked at start, so a first query with nothing else changed
        // lists only invoices.
        chkFacturas.setSelected(true);
        chkFacturas.setText("Facturas");
        panelIncluir.add(chkFacturas);

        chkBoletas.setText("Boletas");
        panelIncluir.add(chkBoletas);

        chkNotaCredito.setText("N.Crédito(*)");
        panelIncluir.add(chkNotaCredito);

        chkNotaDebito.setText("N.Débito");
        panelIncluir.add(chkNotaDebito);

        chkFDeCpa.setText("F-de-Cpa");
        panelIncluir.add(chkFDeCpa);

        panelFiltros.add(panelIncluir, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 139, 405, 54));

        lblNota.setText("(*) Se marcarán como ya aplicadas");
        panelFiltros.add(lblNota, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 207, -1, -1));

        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelDocumentos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Documentos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelDocumentos.setAlignmentX(0.0F);
        panelDocumentos.setAlignmentY(0.0F);
        panelDocumentos.setLayout(new java.awt.BorderLayout());

        tablaDocumentos.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Row double clicks reach abrirDocumento through mouseClicked.
        tablaDocumentos.addMouseListener(this);

        scrollDocumentos.setViewportView(tablaDocumentos);

        panelDocumentos.add(scrollDocumentos, java.awt.BorderLayout.CENTER);

        panelPie.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 5));

        lblCuenta.setText("Cuenta");
        panelPie.add(lblCuenta);

        txtCuenta.setEditable(false);
        txtCuenta.setPreferredSize(new java.awt.Dimension(130, 20));
        panelPie.add(txtCuenta);

        btnCuenta.setText("...");
        btnCuenta.addActionListener(this);

        panelPie.add(btnCuenta);

        lblFecha.setText("  Fecha");
        panelPie.add(lblFecha);

        txtFecha.setEditable(false);
        txtFecha.setPreferredSize(new java.awt.Dimension(85, 20));
        panelPie.add(txtFecha);

        btnFecha.setText("...");
        btnFecha.addActionListener(this);

        panelPie.add(btnFecha);

        lblObs.setText("  Obs:");
        panelPie.add(lblObs);

        txtObservacion.setPreferredSize(new java.awt.Dimension(130, 20));
        panelPie.add(txtObservacion);

        btnLiquidar.setText("Liquidar");
        btnLiquidar.addActionListener(this);

        panelPie.add(btnLiquidar);

        panelDocumentos.add(panelPie, java.awt.BorderLayout.PAGE_END);

        panelPrincipal.add(panelDocumentos, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        pack();
        // </editor-fold>//GEN-END:initComponents
    }

    /**
     * One listener serves every button and the menu item, so each event's source is compared by
     * identity against the components and passed to the matching handler. A source that matches
     * none is ignored.
     */
    public void actionPerformed(ActionEvent evento) {

        if (evento.getSource() == btnCliente) {

            elegirCliente(evento);

        }
        else if (evento.getSource() == btnPeriodoEmision) {

            elegirPeriodoEmision(evento);

        }
        else if (evento.getSource() == btnPeriodoVencimiento) {

            elegirPeriodoVencimiento(evento);

        }
        else if (evento.getSource() == btnConsultar) {

            consultar(evento);

        }
        else if (evento.getSource() == btnExportar) {

            imprimirInforme(evento);

        }
        else if (evento.getSource() == btnPeriodoRegistro) {

            elegirPeriodoRegistro(evento);

        }
        else if (evento.getSource() == btnCuenta) {

            elegirCuenta(evento);

        }
        else if (evento.getSource() == btnFecha) {

            elegirFecha(evento);

        }
        else if (evento.getSource() == btnLiquidar) {

            liquidar(evento);

        }
        else if(evento.getSource()==itemDeseleccionar){

            deseleccionarDesdeCsv(evento);

        }
    }

    /**
     * Fires both on user clicks and on the setSelected calls in the elegir and desmarcar methods.
     * The desmarcar handlers only uncheck a box whose filter value is still null.
     */
    public void itemStateChanged(ItemEvent evento) {
        if (evento.getSource() == chkCliente) {

            desmarcarCliente(evento);

        }
        else if (evento.getSource() == chkPeriodoEmision) {

            desmarcarPeriodoEmision(evento);

        }
        else if (evento.getSource() == chkPeriodoVencimiento) {

            desmarcarPeriodoVencimiento(evento);

        }
        else if (evento.getSource() == chkPeriodoRegistro) {

            desmarcarPeriodoRegistro(evento);

        }
    }

    /**
     * Only table clicks are handled here. btnMenu also delivers clicks to this listener, but it
     * reacts on press instead.
     */
    public void mouseClicked(MouseEvent evento) {

        if (evento.getSource() == tablaDocumentos) {

            abrirDocumento(evento);

        }
    }

    public void mouseEntered(MouseEvent mouseEvent) {
    }

    public void mouseExited(MouseEvent mouseEvent) {
    }

    /**
     * Handling the press rather than the click makes the popup appear as soon as the mouse button
     * goes down on btnMenu.
     */
    public void mousePressed(MouseEvent evento) {

        if (evento.getSource() == btnMenu) {

            mostrarMenu(evento);

        }
    }

    public void mouseReleased(MouseEvent mouseEvent) {
    }

    // para tablaDocumentos
    // <editor-fold defaultstate="collapsed" desc=" mouseClicked (tablaDocumentos) ">
    /** muestra el documento clickeado (doble clic) */
    private void abrirDocumento(MouseEvent evento) {
        // The first click of a double click only selects the row; the document opens on the
        // second.
        if (evento.getClickCount() != 2) {
            return;
        }
        int fila = tablaDocumentos.getSelectedRow();
        if (fila == -1) {
            return;
        }
        // Column 3 holds the document number as an Integer, widened to long for openRecordDialog.
        // The document type comes from the row's "Tipo" extra.
        long numero = ((Integer) documentos.get(fila, 3)).intValue();
        int tipoDoc = (Integer) documentos.getExtra(fila, "Tipo");
        InvoiceHelper.openRecordDialog(this, false, numero, tipoDoc);
    }
    // </editor-fold>

    //  <editor-fold defaultstate="collapsed" desc=" actionPerformed ">

    //para btnLiquidar
    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnLiquidar) ">
    private void liquidar(ActionEvent evento) {
        UtilI.commitEdits(this);

        // Both checks stop before any server call: a missing account or an empty observation only
        // shows a warning and returns.
        if (cuenta == null) {
            UtilI.showWarning(this, "Por favor indique la cuenta.");
            return;
        }
        if (txtObservacion.getText().length() == 0) {
            UtilI.showWarning(this, "Por favor indique una observación.");
            return;
        }

        // 1) Se averigua los docnumbers clickeados:
        int[] filas = tablaDocumentos.getSelectedRows();

        // Each selected row becomes one CreditNote, and the whole vector goes to registerPayments
        // in a single call together with the observation, the date parsed from txtFecha and the
        // account id.
        Vector notasCredito = new Vector();

        // 2) Con el docnumber y el tipo se arma cada documento, con su 'idDoc':
        for (int i = 0; i < filas.length; i++) {
            int fila=filas[i];
            // The number comes from column 3 and the type from the "tipo" extra. idDoc is turned
            // into a String by concatenation, so a null extra becomes the text "null".
            int docnumber = documentos.getInt(fila, 3);
            int tipo = (Integer) documentos.getExtra(fila, "tipo");
            CreditNote nc = new CreditNote(docnumber, tipo);
            nc.idDoc = "" + documentos.getExtra(fila, "idDoc");
            notasCredito.add(nc);
        }
        try {
            AppContext.CatalogService.registerPayments(AppContext.Session, notasCredito, txtObservacion.getText(),
                    new reutil.Fecha(txtFecha.getText()), cuenta.id);
        } catch (Exception e) {
            // On failure the error is shown and nothing is reloaded, so the table and its
            // selection stay as they were for another attempt.
            UtilI.showError(this, e);
            return;
        }

        // Only after a successful registration is the list queried again with the current filters,
        // so it reflects the new payment.
        UtilI.showMessage(this, "Listo.");
        //permite registrar otro pago para otros documentos:
        cargarDocumentos();
    }

    // </editor-fold>
    // para btnFecha
    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnFecha) ">
    private void elegirFecha(ActionEvent evento) {
        // The picker opens on the date currently shown. A null result means the user cancelled,
        // and the date stays unchanged.
        VObtFecha frmFecha = new VObtFecha(this,true,new reutil.Fecha(txtFecha.getText()));
        if(frmFecha.get()==null){
            return;
        }
        txtFecha.setText(""+frmFecha.get());
        // Focus moves to the observation, the other value liquidar requires before paying.
        txtObservacion.requestFocus();
    }
    // </editor-fold>
    // para btnCuenta

    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnCuenta) ">
    private void elegirCuenta(ActionEvent evento) {
        // Only accounts of type TIPO_PREDETERMINADO are offered. A null result means cancelled,
        // and the current account stays.
        AccountSelectDialog frmCuenta = new AccountSelectDialog(this,true,BankAccount.TIPO_PREDETERMINADO);
        if (frmCuenta.getResult() == null) {
            return;
        }
        cuenta = (BankAccount) frmCuenta.getResult();
        try{
            // The bank name is needed for the display text. If that lookup fails, the account is
            // cleared as well, so the field and cuenta agree and liquidar will ask for an account
            // again.
            Bank banco = AppContext.DataAccess.getBank(AppContext.Session,cuenta.bankId);
            txtCuenta.setText(banco.name+" - "+cuenta.number);
        }
        catch(Exception e){
            UtilI.showError(this,e);
            cuenta=null;
            txtCuenta.setText("");
        }
    }
    // </editor-fold>
    // para chkPeriodoRegistro
    // <editor-fold defaultstate="collapsed" desc=" itemStateChanged (chkPeriodoRegistro) ">
    private void desmarcarPeriodoRegistro(ItemEvent evento) {
        // Runs on every state change of the box. While no period was ever chosen, a user check is
        // undone at once, and the change event this causes finds the box already unchecked and
        // does nothing more.
        if (periodoRegistro == null) {
            chkPeriodoRegistro.setSelected(false);
        }
    }
    // </editor-fold>
    // para btnPeriodoRegistro
    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnPeriodoRegistro) ">
    private void elegirPeriodoRegistro(ActionEvent evento) {
        // The period dialog opens on the previously chosen period, if any. A null result means
        // cancelled and leaves both the period and the box unchanged.
        VObtPeriodo frm = new VObtPeriodo(this,true,periodoRegistro);
        if (frm.get() == null) {
            return;
        }
        periodoRegistro = frm.get();
        txtPeriodoRegistro.setText(""+periodoRegistro);
        // This has to come after the assignment: setSelected fires itemStateChanged, and
        // desmarcarPeriodoRegistro would uncheck the box again if periodoRegistro were still null.
        chkPeriodoRegistro.setSelected(true);
    }
    // </editor-fold>
    // para btnConsultar
    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnConsultar) ">
    private void consultar(ActionEvent evento) {
        // Only re-runs the query; the filters are read inside cargarDocumentos.
        cargarDocumentos();//consulta la bd
    }

    /** crea vector(documentos) actualiza el tablas(tablaDocumentos,tablaTotales) */
    private void cargarDocumentos() {
        //idCliente de -1 con todos los clientes:
        int idCliente = -1;
        // idCuenta is always -1 and positivosYNegativos is always true here. Only the client, the
        // periods, the order and the document kinds come from the dialog.
        int idCuenta = -1;
        // These locals shadow the fields and stay null unless their box is checked, so a stored
        // but unchecked period is not sent.
        Periodo periodoEmision = null;
        Periodo periodoVencimiento=null;
        Periodo periodoRegistro=null;
        boolean positivosYNegativos = true;             

        // A checked chkCliente implies cliente is set, because desmarcarCliente unchecks the box
        // whenever it is checked with no client chosen.
        if (chkCliente.isSelected()) {
            idCliente = cliente.id;
        }
        if (chkPeriodoEmision.isSelected()) {
            periodoEmision = this.periodoEmision;
        }
        if (chkPeriodoVencimiento.isSelected()){
            periodoVencimiento= this.periodoVencimiento;
        }
        if (chkPeriodoRegistro.isSelected()){
            periodoRegistro=this.periodoRegistro;
        }
        //consultar con parametros:
        try {
            // Example: with chkCliente and chkPeriodoEmision checked and the other filters
            // unchecked, the call receives the client's id, the emission period, null for the due
            // and registration periods, and the five kind flags as currently ticked.
            documentos = AppContext.ReportService.listarDocumentos(AppContext.Session, ordenamiento.getSelectedIndex(),
                    idCliente, periodoEmision, periodoVencimiento, periodoRegistro,
                    idCuenta, positivosYNegativos, false,
                    false, false, -1,
                    chkFacturas.isSelected() /*facturas*/, chkBoletas.isSelected() /*boletas*/,
                    chkNotaCredito.isSelected() /* notas de Crédito*/,
                    chkNotaDebito.isSelected() /*incluirND*/,
                    chkFDeCpa.isSelected()); /* facturas de compra*/

        } catch (Exception e) {
            // On error, documentos keeps the previous result and neither the tables nor the
            // buttons are updated.
            UtilI.showError(this, e);
            return;
        }
        //introducir datos para la tabla:
        int[] anchos = new int[]{6, 10, 10, 9, 25, 11, 9, 9, 20};
        // The documents table is filled from the same Informe that later serves export, opening,
        // paying and CSV deselection by row index.
        UtilI.fillTable(tablaDocumentos, anchos, documentos);

        // introducir totales en tablaTotales

        int[] anchos2 = new int[]{60, 40};
        // The totals table is filled from the totals of this same query.
        UtilI.fillTable(tablaTotales, anchos2, documentos.getInfTotales());
        // Called last so that Exportar and the menu button turn on once documentos holds a result.
        actualizarBotones();
    }
    // </editor-fold>
    // para btnCliente

    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnCliente) ">
    private void elegirCliente(ActionEvent evento) {
        // A null result means cancelled, and the previous client and box state stay.
        ClientSelectDialog frmCliente = new ClientSelectDialog(this,true);
        if (frmCliente.getResult() == null) {
            return;
        }
        cliente = (Client) frmCliente.getResult();
        txtCliente.setText(cliente.name);
        // This comes after cliente is set, so the desmarcarCliente call triggered here finds a
        // client and leaves the box checked.
        chkCliente.setSelected(true);
    }
    // </editor-fold>
    /// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" itemStateChanged ">
    // para chkCliente
    // <editor-fold defaultstate="collapsed" desc=" itemStateChanged (chkCliente) ">
    // desmarcar si cliente es null
    private void desmarcarCliente(ItemEvent evento) {
        // Undoes a user check of chkCliente while no client has been chosen.
        if (cliente == null) {
            chkCliente.setSelected(false);
        }
    }
    // </editor-fold>
    // para chkPeriodoEmision
    // <editor-fold defaultstate="collapsed" desc=" itemStateChanged (chkPeriodoEmision) ">
    private void desmarcarPeriodoEmision(ItemEvent evento) {
        // Same rule for the emission period: the box cannot stay checked without a chosen period.
        if (periodoEmision == null) {
            chkPeriodoEmision.setSelected(false);
        }
    }
    // </editor-fold>
    // para chkPeriodoVencimiento
    // <editor-fold defaultstate="collapsed" desc=" itemStateChanged (chkPeriodoVencimiento) ">
    private void desmarcarPeriodoVencimiento(ItemEvent evento) {
        // Same rule for the due period.
        if (periodoVencimiento == null) {
            chkPeriodoVencimiento.setSelected(false);
        }
    }
    // </editor-fold>
    // para btnPeriodoVencimiento
    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnPeriodoVencimiento) ">
    private void elegirPeriodoVencimiento(ActionEvent evento) {
        // The dialog opens on the previously chosen due period. Cancelling keeps it unchanged.
        VObtPeriodo frm = new VObtPeriodo(this,null,periodoVencimiento);
        if (frm.get() == null) {
            return;
        }
        periodoVencimiento = frm.get();
        txtPeriodoVencimiento.setText(""+periodoVencimiento);
        // Follows the assignment so the triggered desmarcarPeriodoVencimiento finds a period and
        // keeps the box checked.
        chkPeriodoVencimiento.setSelected(true);
    }
    // </editor-fold>

    // para btnPeriodoEmision
    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnPeriodoEmision) ">
    private void elegirPeriodoEmision(ActionEvent evento) {
        // The dialog opens on the previously chosen emission period. Cancelling keeps it
        // unchanged.
        VObtPeriodo frm = new VObtPeriodo(this,null,periodoEmision);
        if (frm.get() == null) {
            return;
        }
        periodoEmision = frm.get();
        txtPeriodoEmision.setText(""+periodoEmision);
        // Follows the assignment for the same reason as in the other elegir methods.
        chkPeriodoEmision.setSelected(true);
    }
    // </editor-fold>
    /// </editor-fold>

    // para  btnExportar

    // <editor-fold defaultstate="collapsed" desc=" actionPerformed (btnExportar) ">
    private void imprimirInforme(ActionEvent evento) {

        try{
            // Exports the last query's result with this default file name. Errors are only shown,
            // and the button is enabled only once documentos is set.
            documentos.exportar(this,"Informe_ListadoFacturasVentaConPagos.html");
        }
        catch(Exception e){
            UtilI.showError(this,e);
        }
    }
    // </editor-fold>

    //MenuItem deseleccionarCsv
    // <editor-fold defaultstate="collapsed" desc=" Deseleccionar documentos ya seleccionados cuyos números están en archivo CSV ">
    private void deseleccionarDesdeCsv(ActionEvent evento){

        // Each step returns on a cancel or a bad value: no file chosen, a column number of zero or
        // less, an unreadable file (warning), an empty column (message), or a declined
        // confirmation.
        File arch = UtilI.chooseFile(this,"Archivo csv? (texto separado por TABLUACIONES)",".csv");
        if(arch==null){
            return;
        }
        // The prompt starts at 1 and takes a 1-based column, so entering 2 becomes index 1 after
        // the decrement below.
        int nroColumna = UtilI.askInt(this,"N°de columna que contiene los números?",(Object)null,1);
        if(nroColumna<=0){
            return;
        }
        nroColumna--; //porque la primera será 0
        //leer columna en un vector:
        Vector numeros;
        try{
            // The elements are read as Long just below, to show the first and last values in the
            // confirmation text.
            numeros=LectorArchTab.leerColumna(arch,nroColumna,true);
        }
        catch(Exception e){
            UtilI.showWarning(this,"No se pudo leer correctamente. Favor verifique archivo y nro de columna.");
            return;
        }
        if(numeros.size()==0){
            UtilI.showMessage(this,"No se han encontrado elementos");
            return;
        }
        String mensaje = "Se han encontrado "+numeros.size()+" números en dicha columna. El primero es "
                +((Long)numeros.get(0)).longValue()+" y el último es "+((Long)numeros.lastElement()).longValue()
                +"\n\nContinuar?";
        if(!UtilI.confirm(this,mensaje)){
            return;
        }

        //obtener nros de documentos tablaDocumentos-seleccionados
        int[] rows = tablaDocumentos.getSelectedRows();

        // The selected rows are taken before the loop, so removing rows from the selection does
        // not change which rows are visited. Rows are not removed from the table, so their indices
        // into documentos stay valid.
        for(int i=0;i<rows.length;i++){
            int fila=rows[i];
            // The document number in column 3 is compared with the file's numbers through
            // Util.estaAqui. Example: rows numbered 101, 102 and 105 are selected and the file
            // lists 102 and 105, so only 101 remains selected.
            long nroDoc= documentos.getLong(fila,3);


            //buscar coincidencias en vector de numeros leidos desde el archivo csv:
            boolean encontrado= Util.estaAqui(nroDoc,numeros);

            // Each removal is a selection change that reaches RowSelectionHandler4. Removing every
            // selected row therefore disables Liquidar and the deselect item.
            if(encontrado){ //significa que esta en lista de números
                //para 'deseleccionar':
                tablaDocumentos.removeRowSelectionInterval(fila,fila);
            }

        }

    }
    // </editor-fold>

    // para menu contextual
    // <editor-fold defaultstate="collapsed" desc=" mostrarMenu (menuContextual) ">
    private void mostrarMenu(MouseEvent evento) {
        // The popup opens at the press point, relative to the pressed component, which is btnMenu.
        menuContextual.show(evento.getComponent(), evento.getX(), evento.getY());
    }
    // </editor-fold>
}

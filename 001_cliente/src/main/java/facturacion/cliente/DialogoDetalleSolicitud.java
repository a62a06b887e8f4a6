/*
 * Dialog to create, view, edit and delete one invoice header: number, issue date, accounting
 * period, document type, client and five amounts, with no item lines. The integer field modo
 * drives the four-state machine in the table above. Every action handler changes modo and then
 * calls actualizarEstado, which enables the buttons and makes the fields editable for that state.
 * The shared Invoice in factura is the working record: pickers write straight into it, while the
 * number and amount fields are read from their text only in guardar. Data access and catalog
 * lookups go through AppContext with the current session, and errors are reported with
 * UtilI.showError.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Util;
import reutil.UtilI;

/*
 * MODO:
 *  1: Sin selección
 *  2: Registro cargado
 *  3: Agregar
 *  4: Modificar
 *
 *  Acciones:
 *  Agregar: 1/2  => 3
 *  Modificar: 2  => 4
 *  Guardar: 3/4  => 2
 *  Cancelar: 3 => 1, 4 => 2
 *  Eliminar: 2  => 1
 */

public class DialogoDetalleSolicitud extends JDialog implements ActionListener
{
    // Datos de la factura
    private Invoice factura = new Invoice(); // La cargamos para editarla.

    // Modo actual de la ventana (ver tabla arriba)
    private int modo = 1;
    private JButton btnAgregar;
    
    private JButton btnCancelar;
    private JButton btnBuscarCliente;
    private JButton btnEliminar;
    private JButton btnBuscarFecha;
    private JButton btnGuardar;
    private JButton btnModificar;
    private JButton btnBuscarPeriodo;
    private JButton btnBuscarTipoDoc;

    private JLabel lblNumero;
    private JLabel lblSignoNeto;
    private JLabel lblSignoIva;
    private JLabel lblSignoTotal;
    private JLabel lblPerContable;
    private JLabel lblImpLey;
    private JLabel lblSignoImpLey;
    private JLabel lblFecha;
    private JLabel lblTipoDoc;
    private JLabel lblCliente;
    private JLabel lblExento;
    private JLabel lblNeto;
    private JLabel lblIva;
    private JLabel lblTotal;
    private JLabel lblSignoExento;

    private JPanel panelPrincipal;
    private JPanel panelBotones;

    private JTextField txtCliente;
    private JTextField txtExento;
    private JTextField txtFecha;
    private JTextField txtImpLey;
    private JTextField txtIva;
    private JTextField txtNeto;
    private JTextField txtNumero;
    private JTextField txtPerContable;
    private JTextField txtTipoDoc;
    private JTextField txtTotal;

    
    /** Creates new form DialogoDetalleSolicitud */
    public DialogoDetalleSolicitud(JFrame padre, boolean modal, int tipoDoc)
    {
        super(padre, modal);
        construirInterfaz();

        // construirInterfaz must run first because actualizarEstado and agregar use the components
        // it creates. When tipoDoc is 3 the dialog opens directly in add mode with a cleared form.
        // Any other value leaves mode 1, where Agregar is the only action button enabled.
        if ( tipoDoc == 3 )
            agregar(null);
        else
            actualizarEstado();

        UtilI.showWindow(this); // centrar
    }

    /**
     * CONSTRUCTOR
     * Busca un folio existente para la empresa, tipo y periodo indicados
     * y, si lo encuentra, lo carga para editarlo.
     */
    public DialogoDetalleSolicitud(JDialog padre, boolean modal, 
               long idEmpresa, int tipoDoc, int mesPeriodo)
    {
        super(padre, modal);
        construirInterfaz();

        try {
            // buscarFolio returns an id greater than zero when a previous document exists for the
            // company, type and month. Otherwise the dialog stays in mode 1 with an empty form.
            int idFactura = AppContext.DataAccess.buscarFolio(
                    AppContext.Session, idEmpresa, tipoDoc, mesPeriodo);
            if ( idFactura > 0 )  // Si se encontró algún folio anterior...
            {
                // If loading fails, the dialog is disposed and returns before showWindow, so it
                // never appears. An exception has already been reported inside cargarFactura,
                // while a null invoice closes the dialog without a message.
                if ( !cargarFactura(idFactura) )
                {
                    dispose();
                    return;
                }
                else
                    modo = 2;
            }
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        actualizarEstado();
        UtilI.showWindow(this); // centrar
    }

    /** Actualiza la GUI de acuerdo al modo activo.
     *
     *  Acciones:
     *  Agregar: 1/2  => 3
     *  Modificar: 2  => 4
     *  Guardar: 3/4  => 2
     *  Cancelar: 3 => 1, 4 => 2
     *  Eliminar: 2  => 1
     */
    private void actualizarEstado() 
    {
        // Mode 2 is the only state that allows delete and modify, since both act on the loaded
        // factura.id. In mode 4 only the date and the five amounts stay editable, so the number,
        // type, client and period of a saved invoice cannot be changed here. The date, type,
        // client and period text fields are never editable and change only through their pickers.
        btnEliminar.setEnabled(modo == 2);

        btnAgregar.setEnabled(modo == 2 || modo == 1);
        btnModificar.setEnabled(modo == 2);
        btnGuardar.setEnabled(modo == 3 || modo == 4);
        btnCancelar.setEnabled(modo == 3 || modo == 4);

        btnBuscarTipoDoc.setEnabled(modo == 3);
        txtNumero.setEditable(modo == 3);
        btnBuscarFecha.setEnabled(modo == 3 || modo == 4);
        btnBuscarCliente.setEnabled(modo == 3);

        btnBuscarPeriodo.setEnabled(modo == 3);
        
        txtExento.setEditable(modo == 3 || modo == 4);
        txtNeto.setEditable(modo == 3 || modo == 4);
        txtIva.setEditable(modo == 3 || modo == 4);
        txtImpLey.setEditable(modo == 3 || modo == 4);
        txtTotal.setEditable(modo == 3 || modo == 4);
        
    }

    /** Carga los datos del folio solo (no de sus items), desde la BD.
     */
    private boolean cargarFactura(int idFactura) 
    {
        // The value -1 means a blank form: a new Invoice replaces the working record and
        // UtilI.clearFields is called on the dialog, without any database access.
        if ( idFactura == -1 ) // Formulario vacío.
        {
            factura = new Invoice();
            UtilI.clearFields(this, true);
            return true;
        }
        // The local factura shadows the field, so the working record is replaced only after a
        // successful, non-null read. On an exception or a null result the field keeps its previous
        // invoice and false is returned.
        Invoice factura;
        String nCliente = "";
        try {
            factura = AppContext.DataAccess.getFactura(
                        AppContext.Session, idFactura);
            if ( factura != null )
            {
                nCliente = AppContext.DataAccess.getClientName(
                                    AppContext.Session, factura.clientId);

                AccountingPeriod mes = AppContext.CatalogService.getPeriodo(
                                    AppContext.Session, factura.periodId);
                // The period text is filled here, inside the try, from the period's string form
                // before the other fields are set.
                txtPerContable.setText( "" + mes );
            }
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if ( factura != null )
            this.factura = factura;
        else
            return false;
        txtNumero.setText("" + factura.number);
        txtTipoDoc.setText(DocumentTypes.nombre(factura.docType));
        txtFecha.setText("" + factura.fechaEmision);
        txtCliente.setText(nCliente);
        // Amounts are shown as whole numbers through longValue, so a fractional part is dropped;
        // for example, 1190.75 is shown as 1190.
        txtExento.setText(""+factura.totals.exempt.longValue());
        txtNeto.setText(""+factura.totals.net.longValue());
        txtIva.setText(""+factura.totals.vat.longValue());
        txtImpLey.setText(""+factura.totals.impuestoLey.longValue());
        txtTotal.setText(""+factura.totals.total.longValue());
        
        return true;
    }

    /** Construye la interfaz Swing.
     */
    private void construirInterfaz()
    {
        panelPrincipal = new JPanel();
        lblNumero = new JLabel();
        txtNumero = new JTextField();
        lblFecha = new JLabel();
        txtFecha = new JTextField();
        btnBuscarFecha = new JButton();
        lblTipoDoc = new JLabel();
        txtTipoDoc = new JTextField();
        btnBuscarTipoDoc = new JButton();
        lblCliente = new JLabel();
        txtCliente = new JTextField();
        btnBuscarCliente = new JButton();
        lblExento = new JLabel();
        txtExento = new JTextField();
        txtNeto = new JTextField();
        txtIva = new JTextField();
        txtTotal = new JTextField();
        lblNeto = new JLabel();
        lblIva = new JLabel();
        lblTotal = new JLabel();
        panelBotones = new JPanel();
        btnEliminar = new JButton();
        btnAgregar = new JButton();
        btnModificar = new JButton();
        btnGuardar = new JButton();
        btnCancelar = new JButton();
        lblSignoExento = new JLabel();
        lblSignoNeto = new JLabel();
        lblSignoIva = new JLabel();
        lblSignoTotal = new JLabel();
        lblPerContable = new JLabel();
        txtPerContable = new JTextField();
        btnBuscarPeriodo = new JButton();
        lblImpLey = new JLabel();
        lblSignoImpLey = new JLabel();
        txtImpLey = new JTextField();

        // Components are placed with absolute constraints (x, y, width, height, where -1 means
        // preferred size), so moving a field means editing its coordinates by hand.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("SRF (Solicitud registro Factura)");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblNumero.setText("Número");
        panelPrincipal.add(lblNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        txtNumero.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Pressing Enter in the number field fires an action that opens the date picker through
        // onNumeroAction.
        txtNumero.addActionListener(this);
        panelPrincipal.add(txtNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 90, -1));

        lblFecha.setText("Fecha Emisión");
        panelPrincipal.add(lblFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        txtFecha.setEditable(false);
        txtFecha.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, 90, -1));

        btnBuscarFecha.setText("...");
        btnBuscarFecha.addActionListener(this);
        panelPrincipal.add(btnBuscarFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, -1, -1));

        lblTipoDoc.setText("Tipo Doc");
        panelPrincipal.add(lblTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

        txtTipoDoc.setEditable(false);
        panelPrincipal.add(txtTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 108, 252, -1));

        btnBuscarTipoDoc.setText("...");
        btnBuscarTipoDoc.addActionListener(this);
        panelPrincipal.add(btnBuscarTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 108, -1, -1));

        lblCliente.setText("Cliente");
        panelPrincipal.add(lblCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

        txtCliente.setEditable(false);
        panelPrincipal.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 135, 252, -1));

        btnBuscarCliente.setText("...");
        btnBuscarCliente.addActionListener(this);
        panelPrincipal.add(btnBuscarCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 135, -1, -1));

        lblExento.setText("Exento");
        panelPrincipal.add(lblExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

        txtExento.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 162, 81, -1));

        txtNeto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 189, 81, -1));

        txtIva.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 216, 81, -1));

        txtTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 270, 81, -1));

        lblNeto.setText("Neto");
        panelPrincipal.add(lblNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

        lblIva.setText("IVA");
        panelPrincipal.add(lblIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, -1, -1));

        lblTotal.setText("Total");
        panelPrincipal.add(lblTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, -1, -1));

        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(this);
        panelBotones.add(btnEliminar);

        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);
        panelBotones.add(btnAgregar);

        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);
        panelBotones.add(btnModificar);

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);
        panelBotones.add(btnGuardar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 324, 468, 36));

        lblSignoExento.setText("$");
        panelPrincipal.add(lblSignoExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 162, -1, -1));

        lblSignoNeto.setText("$");
        panelPrincipal.add(lblSignoNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 189, -1, -1));

        lblSignoIva.setText("$");
        panelPrincipal.add(lblSignoIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 216, -1, -1));

        lblSignoTotal.setText("$");
        panelPrincipal.add(lblSignoTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 270, -1, -1));

        lblPerContable.setText("Per.Contable");
        panelPrincipal.add(lblPerContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        txtPerContable.setEditable(false);
        panelPrincipal.add(txtPerContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, 252, -1));

        btnBuscarPeriodo.setText("...");
        btnBuscarPeriodo.addActionListener(this);
        panelPrincipal.add(btnBuscarPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 81, -1, -1));

        lblImpLey.setText("Imp.ley 18.211");
        panelPrincipal.add(lblImpLey, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

        lblSignoImpLey.setText("$");
        panelPrincipal.add(lblSignoImpLey, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 243, -1, -1));

        txtImpLey.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtImpLey.addActionListener(this);
        panelPrincipal.add(txtImpLey, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 243, 81, -1));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 468, 369));

        pack();
    }


    /** Reacciona a los eventos en GUI */
    @Override
    public void actionPerformed(ActionEvent ev) 
    {
        // Dispatches on the event source by reference identity; each button and text field
        // registered in construirInterfaz maps to one handler.
        if ( ev.getSource() == txtNumero )
            onNumeroAction(ev);
        else if ( ev.getSource() == btnBuscarFecha )
            seleccionarFecha(ev);
        else if ( ev.getSource() == btnBuscarTipoDoc )
            seleccionarTipoDoc(ev);
        else if ( ev.getSource() == btnBuscarCliente )
            seleccionarCliente(ev);
        else if ( ev.getSource() == btnEliminar )
            eliminar(ev);
        else if ( ev.getSource() == btnAgregar )
            agregar(ev);
        else if ( ev.getSource() == btnModificar )
            modificar(ev);
        else if ( ev.getSource() == btnGuardar )
            guardar(ev);
        else if ( ev.getSource() == btnCancelar )
            cancelar(ev);
        else if ( ev.getSource() == btnBuscarPeriodo )
            seleccionarPeriodo(ev);
        else if ( ev.getSource() == txtImpLey )
            onImpLeyAction(ev);
    }

    private void onNumeroAction(ActionEvent ev) 
    {
        seleccionarFecha(null);  // No le pasamos evento porque simula 
                                 // botón de "seleccionar Fecha".
    }

    private void onImpLeyAction(ActionEvent ev)
    {
    }

    private void seleccionarFecha(ActionEvent ev) 
    {
        // The picker opens preset with the current issue date. A null from get() means no date was
        // chosen, and factura is left unchanged.
        reutil.VObtFecha selFecha = new reutil.VObtFecha(
                this, true, factura.fechaEmision);
        if ( selFecha.get() == null )
            return;

        factura.fechaEmision = selFecha.get();
        txtFecha.setText("" + factura.fechaEmision);

        // Asignamos periodo contable si aún no se ha seleccionado un periodo.
        if ( factura.periodId == 0 ) {
            try {
                // A periodId of 0 marks that no period is set yet, and the period containing the
                // new date is looked up. If none is found the id stays 0. Once a period is set,
                // later date changes leave it alone; for example, moving the date from March to
                // April keeps the March period.
                AccountingPeriod mes = AppContext.CatalogService.findPeriod(
                                AppContext.Session, factura.fechaEmision);
                if ( mes != null ) {
                    factura.periodId = mes.id;
                    txtPerContable.setText(""+mes);
                }
            } catch(Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
    }

    private void guardar(ActionEvent ev) 
    {        
        // Pending edits are committed first so that getText reads what the user typed. The checks
        // run in this order: number, date, type, client. The first failure shows a warning and
        // stops without saving. The number and the total are checked with 1L, the other amounts
        // with 0L.
        UtilI.commitEdits(this);
        if ( !reutil.Validador.esLong(txtNumero.getText(), 1L) ) {
            UtilI.showWarning(this, "Ingrese un número de documento.");
            return;
        }
        if ( factura.fechaEmision == null ) {
            UtilI.showWarning(this, "Ingrese la FECHA de EMISIÓN.");
            return;
        }
        if ( factura.docType == 0 ) {
            UtilI.showWarning(this, "Indique el TIPO de documento.");
            return;
        }
        if ( factura.clientId == 0 ) {
            UtilI.showWarning(this, "Indique el cliente.");
            return;
        }
        
        try {
            // A value outside int range makes parseInt throw, and the same warning as for a
            // missing number is shown.
            factura.number = Integer.parseInt(txtNumero.getText());
        } catch(NumberFormatException ex) {
            UtilI.showWarning(this, "Ingrese un número de documento.");
            return;
        }
        // The totals are zeroed before the amount checks. If any check below stops the save, the
        // in-memory totals stay zero while the text fields keep what was typed.
        factura.totals.total = factura.totals.impuestoLey = factura.totals.vat 
                        = factura.totals.net = factura.totals.exempt = BigDecimal.ZERO;

        if (!reutil.Validador.esLong(txtExento.getText(),0L))
        {
            UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total exento");
            return; 
        }
        if (!reutil.Validador.esLong(txtNeto.getText(),0L))
        {
            UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total neto");
            return; 
        }
        
        if (!reutil.Validador.esLong(txtIva.getText(),0L))
        {
            UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total de IVA");
            return; 
        }
        
        if (!reutil.Validador.esLong(txtImpLey.getText(),0L))
        {
            UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total de impuesto Ley 18.211");
            return; 
        }
        
        if (!reutil.Validador.esLong(txtTotal.getText(),1L))
        {
            UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total de la factura");
            return; 
        }

        factura.totals.exempt = new BigDecimal( Util.cleanNumber(txtExento.getText()) );
        factura.totals.net = new BigDecimal( Util.cleanNumber(txtNeto.getText()) );
        factura.totals.vat = new BigDecimal( Util.cleanNumber(txtIva.getText()) );
        factura.totals.impuestoLey = new BigDecimal( Util.cleanNumber(txtImpLey.getText()) );
        factura.totals.total = new BigDecimal( Util.cleanNumber(txtTotal.getText()) );

        try {
            // In add mode, the id returned by agregarFactura is kept so that later Modificar,
            // Cancelar and Eliminar act on the stored row. Mode 4 updates the existing row
            // instead. On failure modo is unchanged, so the user can correct the data and retry.
            if ( modo == 3 ) // Agregar nueva factura
                factura.id = AppContext.DataAccess.agregarFactura(
                                    AppContext.Session, factura);
            else
                AppContext.DataAccess.modificarFactura(
                                    AppContext.Session, factura);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Only a successful store reaches this point and moves the dialog to the loaded state.
        modo = 2;
        actualizarEstado();
    }

    /**
     * Called both by the Agregar button and by the constructor with null. The form is reset
     * through cargarFactura(-1), the type is fixed to SRF, and the five amounts start at "0" so
     * none of those fields is blank.
     */
    private void agregar(ActionEvent ev) 
    {
        // Recargar el folio limpio.
        cargarFactura(-1);
        factura.docType = DocumentTypes.SRF;
        txtTipoDoc.setText(DocumentTypes.nombre(factura.docType));
        
        // Inicializar campos de montos.
        txtExento.setText("0");
        txtNeto.setText("0");
        txtIva.setText("0");
        txtImpLey.setText("0");
        txtTotal.setText("0");
        
        // Actualizamos el modo
        modo = 3;

        actualizarEstado();
        // Focus goes to the number field, which is the only typed identity field in add mode.
        txtNumero.requestFocus();
    }


    private void seleccionarCliente(ActionEvent ev) 
    {
        // A null result means the picker closed without a choice and nothing changes. Otherwise
        // the client id goes into factura and the client name goes into the read-only client
        // field.
        ClientSelectDialog selCliente =
            new ClientSelectDialog(this, true);
        if ( selCliente.getResult() == null )
            return;
        facturacion.ent.Client clienteSeleccionado =
                (facturacion.ent.Client)selCliente.getResult();

        // Asignamos el cliente seleccionado.
        factura.clientId = clienteSeleccionado.id;
        txtCliente.setText(clienteSeleccionado.name);

        actualizarEstado();
    }

    private void seleccionarTipoDoc(ActionEvent ev) 
    {
        // Solo se ofrece un tipo de documento.
        DocumentTypeChooser selTipoDoc = new DocumentTypeChooser(
                    this, true, new int[]{
                        DocumentTypes.SRF
                    } );
        if ( selTipoDoc.getSelectedId() == -1 )
            return;

        factura.docType = selTipoDoc.getSelectedId();
        txtTipoDoc.setText(DocumentTypes.nombre(factura.docType));

        actualizarEstado();
    }

    private void modificar(ActionEvent ev) 
    {
        // Only switches to mode 4; nothing is read here. Cancelar later reloads the stored invoice
        // to discard any edits.
        modo = 4;
        actualizarEstado();
    }

    private void cancelar(ActionEvent ev)
    {
        // In mode 3 nothing was stored, so the form is blanked and the mode returns to 1. In mode
        // 4 the invoice is read again by its id, discarding unsaved changes made to factura by
        // pickers or typing.
        if ( modo == 3 ) {
            // Se descarta el folio nuevo y se limpia el formulario.
            cargarFactura(-1);
            modo = 1;
        } else {
            cargarFactura( factura.id );
            modo = 2;
        }
        actualizarEstado();
    }


    private void seleccionarPeriodo(ActionEvent ev) 
    {
        // Unlike the automatic lookup in seleccionarFecha, a period chosen here always overwrites
        // the current one.
        AccountingPeriodPicker selPeriodo =
            new AccountingPeriodPicker(this, true);
        if ( selPeriodo.getSelected() == null )
            return;
        facturacion.ent.AccountingPeriod periodoSel =
                (facturacion.ent.AccountingPeriod)selPeriodo.getSelected();
        factura.periodId = periodoSel.id;
        txtPerContable.setText(""+periodoSel);
    }

    private void eliminar(ActionEvent ev) 
    {
        // Deletes by factura.id after confirmation. On error the record stays loaded in mode 2. On
        // success the form is blanked and the mode goes to 1, leaving Agregar as the only action
        // button enabled.
        if ( !UtilI.confirm(this, "Está seguro de eliminar?") )
            return;
        try {
            AppContext.DataAccess.deleteDocument(
                    AppContext.Session, factura.id);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Limpia el formulario (ya no hay folio cargado).
        cargarFactura(-1);
        modo = 1;
        actualizarEstado();
    }

}

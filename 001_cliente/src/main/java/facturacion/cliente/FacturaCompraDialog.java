/*
 * Modal Swing dialog that records, edits and deletes one purchase-type invoice through
 * AppContext.DataAccess. The modo field (MODO_VER, MODO_VIENDO, MODO_AGREGANDO, MODO_MODIFICANDO)
 * drives actualizarEstado, which enables the buttons and editable fields; each action handler
 * changes modo and then calls actualizarEstado. The shared factura object collects the values
 * picked through sub-dialogs: issue date, accounting period, client, document type and
 * withholdings. The amounts stay as text until guardar validates them and copies them into
 * factura.totals. cargarFactura fills the form from a stored invoice, or resets it when given -1.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

public class FacturaCompraDialog extends JDialog implements
        ActionListener,
        MouseListener {

    /**
     * Invoice shown or being edited. cargarFactura replaces it, and the pickers and guardar change
     * it in place, so its key fields (number, documentType, clientId) are what cancelar and
     * eliminar use.
     */
    private facturacion.ent.Invoice factura = new facturacion.ent.Invoice();

    /**
     * Starts in MODO_VER, where no invoice is loaded and Agregar is the only enabled action
     * button.
     */
    private int modo = MODO_VER;

    // ============= botones eliminar agregar modificar cancelar
    private final static int MODO_VER = 1;
    /**
     * Set after a successful save or a cancelled modify; a stored invoice is shown and Eliminar,
     * Agregar and Modificar are enabled.
     */
    private final static int MODO_VIENDO = 2;
    /**
     * Set by agregar; only in this mode can the number, client, accounting period and document
     * type be chosen.
     */
    private final static int MODO_AGREGANDO = 3;
    /**
     * Set by modificar; the key fields (number, type, client) stay locked, so cancelar can reload
     * the record with the same key.
     */
    private final static int MODO_MODIFICANDO = 4;
    private JButton btnAgregar;
    private JButton btnCancelar;
    private JButton btnBuscarCliente;
    private JButton btnEliminar;
    private JButton btnBuscarFecha;
    private JButton btnGuardar;
    private JButton btnMontoIva;
    private JButton btnModificar;
    private JButton btnBuscarPerContable;
    private JButton btnBuscarTipoDoc;
    private JLabel lblNumero;
    private JLabel lblMonedaNeto;
    private JLabel lblMonedaIva;
    private JLabel lblMonedaTotal;
    private JLabel lblPerContable;
    private JLabel lblMonedaIvaRetenido;
    private JLabel lblTipoDoc;
    private JLabel lblFechaEmision;
    private JLabel lblIvaRetenido;
    private JLabel lblCliente;
    private JLabel lblExento;
    private JLabel lblNeto;
    private JLabel lblIva;
    private JLabel lblTotal;
    private JLabel lblMonedaExento;

    private JPanel panelDatos;
    private JPanel panelBotones;
    private JLabel lblVerRetenciones;
    private JTextField txtCliente;
    private JTextField txtExento;
    private JTextField txtFecha;
    private JTextField txtIva;
    private JTextField txtRetencion;
    private JTextField txtNeto;
    private JTextField txtNumero;
    private JTextField txtPerContable;
    private JTextField txtTipoDoc;
    private JTextField txtTotal;

    /**
     * Any modoInicial other than MODO_AGREGANDO leaves modo at its initial MODO_VER, because modo
     * is not assigned here.
     */
    public FacturaCompraDialog(JFrame parent, boolean modal,
            int modoInicial) {
        super(parent, modal);
        inicializarComponentes();
        // In MODO_AGREGANDO the form is cleared and defaulted before the window is shown;
        // otherwise the controls are set for the current mode.
        if (modoInicial == MODO_AGREGANDO) {
            agregar(null);
        } else {
            actualizarEstado();
        }

        UtilI.showWindow(this);
    }

    /**
     * Turns the current mode into enabled or editable state for every control; it must run after
     * each change of modo or of fields that affect it. Example: in MODO_MODIFICANDO, Guardar,
     * Cancelar, the date picker, Exento, Neto, the IVA button and Total are enabled, while the
     * number field and the client, period and document-type pickers are locked. txtIva is never
     * made editable here, so IVA changes only through btnMontoIva.
     */
    private void actualizarEstado() {
        btnEliminar.setEnabled(modo == MODO_VIENDO);
        btnAgregar.setEnabled(modo == MODO_VIENDO || modo == MODO_VER);
        btnModificar.setEnabled(modo == MODO_VIENDO);
        btnGuardar.setEnabled(modo == MODO_AGREGANDO
                || modo == MODO_MODIFICANDO);
        btnCancelar.setEnabled(modo == MODO_AGREGANDO
                || modo == MODO_MODIFICANDO);

        // The number is part of the key used to find and delete the invoice, so it can be typed
        // only when adding.
        txtNumero.setEditable(modo == MODO_AGREGANDO);

        btnBuscarFecha.setEnabled(modo == MODO_AGREGANDO
                || modo == MODO_MODIFICANDO);
        btnBuscarCliente.setEnabled(modo == MODO_AGREGANDO);
        btnBuscarPerContable.setEnabled(modo == MODO_AGREGANDO);
        btnBuscarTipoDoc.setEnabled(modo == MODO_AGREGANDO);
        txtExento.setEditable(modo == MODO_AGREGANDO
                || modo == MODO_MODIFICANDO);
        txtNeto.setEditable(modo == MODO_AGREGANDO
                || modo == MODO_MODIFICANDO);
        btnMontoIva.setEnabled(modo == MODO_AGREGANDO
                || modo == MODO_MODIFICANDO);
        txtTotal.setEditable(modo == MODO_AGREGANDO
                || modo == MODO_MODIFICANDO);

    }

    /**
     * Given numero -1, resets factura to a new Invoice and returns true. Otherwise it looks the
     * invoice up by number, type and client. It returns false after showing the error if a lookup
     * throws, and also false when nothing is found, leaving factura and the amount fields as they
     * were. On success the amounts are shown through longValue, so any fractional part is dropped
     * from the display.
     */
    private boolean cargarFactura(long numero, int tipoDoc,
            int codigoCliente) {
        if (numero == -1) {
            factura = new facturacion.ent.Invoice();
            UtilI.clearFields(this, true);
            return true;
        }
        String nombreCliente = "";
        facturacion.ent.Invoice f;
        try {
            f = AppContext.DataAccess.findInvoice(AppContext.Session, numero, tipoDoc, codigoCliente);
            if (f != null) {
                nombreCliente = AppContext.DataAccess.getClientName(AppContext.Session, f.clientId);
                facturacion.ent.AccountingPeriod p = AppContext.CatalogService.getAccountingPeriod(AppContext.Session, f.accountingPeriodId);
                // The client name and period are fetched before factura is replaced, so a failure
                // in either lookup returns false with the old invoice still current.
                txtPerContable.setText(p + "");
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if (f == null) {
            return false;
        }
        factura = f;
        txtNumero.setText(f.number + "");
        txtTipoDoc.setText(facturacion.ent.DocumentTypes.getName(f.documentType));
        txtFecha.setText(f.issueDate + "");
        txtCliente.setText(nombreCliente);
        txtExento.setText(f.totals.exempt.longValue() + "");
        txtNeto.setText(f.totals.net.longValue() + "");
        txtIva.setText(f.totals.vat.longValue() + "");
        txtRetencion.setText(f.totals.withheldVat.longValue() + "");
        txtTotal.setText(f.totals.total.longValue() + "");
        return true;
    }

    /**
     * Creates and places every control at fixed coordinates in panelDatos. Every button and
     * txtNumero report to actionPerformed, and the "ver" label reports to mouseClicked. The date,
     * client, period, type, IVA and retention fields are read-only and are filled only through
     * their pickers or by code.
     */
    private void inicializarComponentes() {
        panelDatos = new JPanel();
        lblNumero = new JLabel();
        txtNumero = new JTextField();
        lblFechaEmision = new JLabel();
        txtFecha = new JTextField();
        btnBuscarFecha = new JButton();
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
        lblMonedaExento = new JLabel();
        lblMonedaNeto = new JLabel();
        lblMonedaIva = new JLabel();
        lblMonedaTotal = new JLabel();
        lblPerContable = new JLabel();
        txtPerContable = new JTextField();
        btnBuscarPerContable = new JButton();
        lblIvaRetenido = new JLabel();
        lblMonedaIvaRetenido = new JLabel();
        txtRetencion = new JTextField();
        btnMontoIva = new JButton();
        lblVerRetenciones = new JLabel();
        lblTipoDoc = new JLabel();
        txtTipoDoc = new JTextField();
        btnBuscarTipoDoc = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Venta con Factura-de-Compra recibida");
        getContentPane().setLayout(new AbsoluteLayout());

        panelDatos.setLayout(new AbsoluteLayout());

        lblNumero.setText("Número");
        panelDatos.add(lblNumero, new AbsoluteConstraints(18, 27, -1, -1));

        txtNumero.setHorizontalAlignment(SwingConstants.RIGHT);
        // Pressing Enter in the number field reaches actionPerformed and then onNumeroAction,
        // which opens the date picker.
        txtNumero.addActionListener(this);

        panelDatos.add(txtNumero, new AbsoluteConstraints(117, 27, 90, -1));

        lblFechaEmision.setText("Fecha Emisión");
        panelDatos.add(lblFechaEmision, new AbsoluteConstraints(18, 54, -1, -1));

        txtFecha.setEditable(false);
        txtFecha.setHorizontalAlignment(SwingConstants.RIGHT);
        panelDatos.add(txtFecha, new AbsoluteConstraints(117, 54, 90, -1));

        btnBuscarFecha.setText("...");
        btnBuscarFecha.addActionListener(this);
        panelDatos.add(btnBuscarFecha, new AbsoluteConstraints(207, 54, -1, -1));

        lblCliente.setText("Cliente");
        panelDatos.add(lblCliente, new AbsoluteConstraints(18, 135, -1, -1));

        txtCliente.setEditable(false);
        panelDatos.add(txtCliente, new AbsoluteConstraints(117, 135, 252, -1));

        btnBuscarCliente.setText("...");
        btnBuscarCliente.addActionListener(this);
        panelDatos.add(btnBuscarCliente, new AbsoluteConstraints(369, 135, -1, -1));

        lblExento.setText("Exento");
        panelDatos.add(lblExento, new AbsoluteConstraints(18, 162, -1, -1));

        txtExento.setHorizontalAlignment(SwingConstants.RIGHT);
        panelDatos.add(txtExento, new AbsoluteConstraints(117, 162, 81, -1));

        txtNeto.setHorizontalAlignment(SwingConstants.RIGHT);
        panelDatos.add(txtNeto, new AbsoluteConstraints(117, 189, 81, -1));

        txtIva.setEditable(false);
        txtIva.setHorizontalAlignment(SwingConstants.RIGHT);
        panelDatos.add(txtIva, new AbsoluteConstraints(117, 216, 81, -1));

        txtTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        panelDatos.add(txtTotal, new AbsoluteConstraints(117, 270, 81, -1));

        lblNeto.setText("Neto");
        panelDatos.add(lblNeto, new AbsoluteConstraints(18, 189, -1, -1));

        lblIva.setText("IVA");
        panelDatos.add(lblIva, new AbsoluteConstraints(18, 216, -1, -1));

        lblTotal.setText("Total");
        panelDatos.add(lblTotal, new AbsoluteConstraints(18, 270, -1, -1));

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

        panelDatos.add(panelBotones, new AbsoluteConstraints(0, 333, 468, 36));

        lblMonedaExento.setText("$");
        panelDatos.add(lblMonedaExento, new AbsoluteConstraints(108, 162, -1, -1));

        lblMonedaNeto.setText("$");
        panelDatos.add(lblMonedaNeto, new AbsoluteConstraints(108, 189, -1, -1));

        lblMonedaIva.setText("$");
        panelDatos.add(lblMonedaIva, new AbsoluteConstraints(108, 216, -1, -1));

        lblMonedaTotal.setText("$");
        panelDatos.add(lblMonedaTotal, new AbsoluteConstraints(108, 270, -1, -1));

        lblPerContable.setText("Per.Contable");
        panelDatos.add(lblPerContable, new AbsoluteConstraints(18, 81, -1, -1));

        txtPerContable.setEditable(false);
        panelDatos.add(txtPerContable, new AbsoluteConstraints(117, 81, 252, -1));

        btnBuscarPerContable.setText("...");
        btnBuscarPerContable.addActionListener(this);
        panelDatos.add(btnBuscarPerContable, new AbsoluteConstraints(369, 81, -1, -1));

        lblIvaRetenido.setText("IVA retenido");
        panelDatos.add(lblIvaRetenido, new AbsoluteConstraints(18, 243, -1, -1));

        lblMonedaIvaRetenido.setText("$");
        panelDatos.add(lblMonedaIvaRetenido, new AbsoluteConstraints(108, 243, -1, -1));

        txtRetencion.setEditable(false);
        txtRetencion.setHorizontalAlignment(SwingConstants.RIGHT);
        panelDatos.add(txtRetencion, new AbsoluteConstraints(117, 243, 81, -1));

        btnMontoIva.setText("...");
        btnMontoIva.addActionListener(this);
        panelDatos.add(btnMontoIva, new AbsoluteConstraints(198, 216, -1, -1));

        // This HTML label acts as a link; a click opens the withholdings dialog through
        // verRetenciones.
        lblVerRetenciones.setText("<html><b>-><u>ver</u></b></html>");
        lblVerRetenciones.addMouseListener(this);
        panelDatos.add(lblVerRetenciones, new AbsoluteConstraints(198, 243, -1, -1));

        lblTipoDoc.setText("Tipo Doc");
        panelDatos.add(lblTipoDoc, new AbsoluteConstraints(18, 108, -1, -1));

        txtTipoDoc.setEditable(false);
        panelDatos.add(txtTipoDoc, new AbsoluteConstraints(117, 108, 252, -1));

        btnBuscarTipoDoc.setText("...");
        btnBuscarTipoDoc.addActionListener(this);
        panelDatos.add(btnBuscarTipoDoc, new AbsoluteConstraints(369, 108, -1, -1));

        getContentPane().add(panelDatos, new AbsoluteConstraints(0, 0, 468, 378));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == txtNumero) {
            onNumeroAction(e);
        } else if (e.getSource() == btnBuscarFecha) {
            seleccionarFecha(e);
        } else if (e.getSource() == btnBuscarCliente) {
            seleccionarCliente(e);
        } else if (e.getSource() == btnEliminar) {
            eliminar(e);
        } else if (e.getSource() == btnAgregar) {
            agregar(e);
        } else if (e.getSource() == btnModificar) {
            modificar(e);
        } else if (e.getSource() == btnGuardar) {
            guardar(e);
        } else if (e.getSource() == btnCancelar) {
            cancelar(e);
        } else if (e.getSource() == btnBuscarPerContable) {
            seleccionarPerContable(e);
        } else if (e.getSource() == btnBuscarTipoDoc) {
            seleccionarTipoDoc(e);
        } else if (e.getSource() == btnMontoIva) {
            ingresarMontoIva(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == lblVerRetenciones) {
            verRetenciones(e);
        }
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing.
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

    /**
     * Lets the user move from typing the number straight to choosing the date.
     */
    private void onNumeroAction(ActionEvent e) {
        seleccionarFecha(null);
    }

    /**
     * Opens the date picker seeded with the current issue date; a null result leaves everything
     * unchanged.
     */
    private void seleccionarFecha(ActionEvent e) {
        reutil.VObtFecha dlg = new reutil.VObtFecha(this,
                true, factura.issueDate);
        if (dlg.get() == null) {
            return;
        }
        factura.issueDate = dlg.get();
        txtFecha.setText(factura.issueDate + "");

        // The period is filled in from the date only while none is set (id 0). A later date change
        // keeps the period already chosen, and only seleccionarPerContable can replace it.
        if (factura.accountingPeriodId == 0) {
            try {
                facturacion.ent.AccountingPeriod per;
                per = AppContext.CatalogService.findAccountingPeriod(AppContext.Session,
                        factura.issueDate);
                if (per != null) {
                    factura.accountingPeriodId = per.id;
                    txtPerContable.setText(per + "");
                }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a message: number,
     * date, type, client, the amounts, the withholdings, then total. It saves with the three-list
     * form of saveInvoice when adding and the short form otherwise. Any save error is shown and
     * the mode is kept.
     */
    private void guardar(ActionEvent e) {
        UtilI.commitEdits(this);
        // numero no vacio
        if (!reutil.Validador.esLong(txtNumero.getText(), 1L)) {
            UtilI.showMessage(this, "Ingrese un número de documento.");
            return;
        }
        // fecha emision
        if (factura.issueDate == null) {
            UtilI.showMessage(this, "Ingrese la FECHA de EMISIÓN.");
            return;
        }
        // tipo de doc
        if (factura.documentType == 0) {
            UtilI.showMessage(this, "Indique el TIPO de documento.");
            return;
        }
        // cliente
        if (factura.clientId == 0) {
            UtilI.showMessage(this, "Indique el cliente.");
            return;
        }
        try {
            factura.number = Integer.parseInt(txtNumero.getText());
        } catch (NumberFormatException ex) {
            UtilI.showMessage(this, "Ingrese un número de documento.");
            return;
        }
        // The totals are set to zero before the amount checks, so a check that fails below leaves
        // factura.totals at zero until a later save passes every check.
        factura.totals.exempt
                = factura.totals.net
                = factura.totals.vat
                = factura.totals.otherAmount
                = factura.totals.total
                = BigDecimal.ZERO;

        // Exempt, net and IVA accept 0 as the lowest value, while the number and total need at
        // least 1.
        if (!Validador.esLong(txtExento.getText(), 0L)) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total exento");
            return;
        }

        if (!Validador.esLong(txtNeto.getText(), 0L)) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total neto");
            return;
        }

        if (!Validador.esLong(txtIva.getText(), 0L)) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total de IVA");
            return;
        }

        // At least one withholding must have been chosen through the "ver" link, which is the only
        // code here that fills factura.totals.withholdings.
        if (factura.totals.withholdings.size() == 0) {
            UtilI.showWarning(this, "Ingrese la retención");
            return;
        }

        if (!Validador.esLong(txtTotal.getText(), 1L)) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total de la factura");
            return;
        }

        factura.totals.exempt = new BigDecimal(Util.getLong(
                txtExento.getText()));
        factura.totals.net = new BigDecimal(Util.getLong(
                txtNeto.getText()));

        factura.totals.vat = new BigDecimal(Util.getLong(
                txtIva.getText()));
        // The retention text is not checked here; it is "0" from agregar or the sum that
        // verRetenciones wrote.
        factura.totals.withheldVat = new BigDecimal(Util.getLong(txtRetencion.getText()));

        factura.totals.total = new BigDecimal(Util.getLong(txtTotal.getText()));

        try {
            if (modo == MODO_AGREGANDO) {
                // A new invoice is due on its issue date and gets the default status; the
                // empty vectors are passed as the extra lists that saveInvoice takes.
                factura.dueDate = factura.issueDate;
                factura.status = facturacion.ent.Invoice.S_ISSUED;
                AppContext.DataAccess.saveInvoice(AppContext.Session, factura, new Vector(),
                        new Vector(),
                        new Vector());
            } else {
                AppContext.DataAccess.saveInvoice(AppContext.Session, factura);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After a successful add or modify the dialog shows the saved invoice, so Eliminar and
        // Modificar become available.
        modo = MODO_VIENDO;
        actualizarEstado();
    }

    /**
     * Clears the form, sets the document type to PURCHASE_INVOICE and every amount to "0", then
     * enters MODO_AGREGANDO with focus on the number. The constructor calls it with a null event,
     * which is never read.
     */
    private void agregar(ActionEvent e) {
        cargarFactura(-1, -1, -1);
        factura.documentType = facturacion.ent.DocumentTypes.PURCHASE_INVOICE;
        txtTipoDoc.setText(facturacion.ent.DocumentTypes.getName(
                factura.documentType));
        txtExento.setText("0");
        txtNeto.setText("0");
        txtIva.setText("0");
        txtRetencion.setText("0");
        txtTotal.setText("0");
        modo = MODO_AGREGANDO;
        actualizarEstado();
        txtNumero.requestFocus();
    }

    /**
     * A null result means the client picker closed without a choice, and the current client is
     * kept.
     */
    private void seleccionarCliente(ActionEvent e) {
        ClientSelectDialog dlg = new ClientSelectDialog(this,
                true);
        if (dlg.getResult() == null) {
            return;
        }
        facturacion.ent.Client c
                = (facturacion.ent.Client) dlg.getResult();
        factura.clientId = c.id;
        txtCliente.setText(c.name);
        actualizarEstado();
    }

    /**
     * Only changes the mode; the loaded values stay in the fields to be edited.
     */
    private void modificar(ActionEvent e) {
        modo = MODO_MODIFICANDO;
        actualizarEstado();
    }

    /**
     * When adding, the input is discarded and the dialog returns to an empty MODO_VER. Otherwise
     * the stored invoice is reloaded by factura's number, type and client to drop unsaved edits,
     * and the mode goes back to MODO_VIENDO.
     */
    private void cancelar(ActionEvent e) {
        if (modo == MODO_AGREGANDO) {
            cargarFactura(-1, -1, -1);
            modo = MODO_VER;
        } else {
            cargarFactura(factura.number, factura.documentType, factura.clientId);
            modo = MODO_VIENDO;
        }
        actualizarEstado();
    }

    /**
     * Lets the user replace the period that seleccionarFecha may have filled in; a null selection
     * keeps the current one.
     */
    private void seleccionarPerContable(ActionEvent e) {
        AccountingPeriodPicker dlg = new AccountingPeriodPicker(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        facturacion.ent.AccountingPeriod per = (facturacion.ent.AccountingPeriod) dlg.getSelected();
        factura.accountingPeriodId = per.id;
        txtPerContable.setText(per + "");
    }

    /**
     * Asks for confirmation and then deletes by the invoice key. If the delete throws, the error
     * is shown and the form and mode stay as they were. On success the form is cleared and the
     * mode goes back to MODO_VER.
     */
    private void eliminar(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminar?")) {
            return;
        }

        try {
            AppContext.DataAccess.deleteInvoice(AppContext.Session, factura.number, factura.documentType, factura.clientId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        cargarFactura(-1, -1, -1);
        modo = MODO_VER;
        actualizarEstado();
    }

    /**
     * Needs some IVA text before the withholdings dialog opens. That dialog receives factura and
     * modo, and its result is applied only when adding or modifying. In that case the withholding
     * amounts are summed into the retention field and Total is recalculated from the typed net and
     * IVA.
     */
    private void verRetenciones(MouseEvent e) {
        if (txtIva.getText().length() == 0) {
            UtilI.showMessage(this, "Favor primero indique IVA");
            txtIva.requestFocus();
            return;
        }
        RetencionesDialog ret = new RetencionesDialog(this,
                true, factura, modo);
        // dejamos en factura.totals.withholdings las retenciones elegidas
        if (ret.getResultado() == null) {
            return;
        }
        // In MODO_VER or MODO_VIENDO a result is ignored, so the invoice's withholdings and totals
        // stay untouched.
        if (modo != MODO_MODIFICANDO && modo != MODO_AGREGANDO) {
            return;
        }

        factura.totals.withholdings = ret.getResultado();
        long tret = 0;
        // Each element is cast to TaxWithholding, and its amount is truncated to whole units by
        // longValue before it is added.
        for (int i = 0; i < factura.totals.withholdings.size(); i++) {
            tret += ((facturacion.ent.TaxWithholding) factura.totals.withholdings.get(i)).amount.longValue();
        }
        txtRetencion.setText(tret + "");

        // Total is net plus IVA minus the retentions, using the typed amounts. For example,
        // net 1000, IVA 190 and retention 190 give 1000.
        txtTotal.setText(Util.formatPlain(new BigDecimal(Util.getLong(txtNeto.getText())).
                add(new BigDecimal(Util.getLong(txtIva.getText()))).
                subtract(new BigDecimal(tret))));

        actualizarEstado();
    }

    /**
     * Offers only the paper and electronic purchase-invoice types; an id of -1 means no choice was
     * made.
     */
    private void seleccionarTipoDoc(ActionEvent e) {
        DocumentTypeChooser dlg = new DocumentTypeChooser(this,
                true, new int[]{
                    facturacion.ent.DocumentTypes.PURCHASE_INVOICE,
                    facturacion.ent.DocumentTypes.ELECTRONIC_PURCHASE_INVOICE
                });
        if (dlg.getSelectedId() == -1) {
            return;
        }
        factura.documentType = dlg.getSelectedId();
        txtTipoDoc.setText(facturacion.ent.DocumentTypes.getName(factura.documentType));
        actualizarEstado();
    }

    /**
     * Asks for the IVA amount with the current text as the default, with 1 as the lowest value.
     * Any result of 0 or less leaves the field unchanged.
     */
    private void ingresarMontoIva(ActionEvent e) {
        long monto = UtilI.askLong(this, "monto IVA?", txtIva.getText(),
                1L);
        if (monto <= 0) {
            return;
        }
        txtIva.setText(monto + "");
    }
}

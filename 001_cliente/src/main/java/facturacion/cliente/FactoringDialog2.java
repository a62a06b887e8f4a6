/*
 * Shows and edits one factoring operation: a supplier, the cheques handed over, the amounts and
 * the payments received back. The field modo steers everything. loadFactoring fills the fields and
 * both tables from the server, and updateButtons enables controls for the current mode and then
 * removes what permissions forbid. Each handler either edits the factoring in memory (for a new
 * record) or calls the server and reloads (for a saved one). factoring.items and itemsPagos are
 * parallel vectors indexed by table row, so every add, delete or move changes both at the same
 * index. Changes to a new record reach the server only through guardar.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.Factoring;
import facturacion.ent.FactoringDatos;
import facturacion.ent.FactoringItem;
import facturacion.ent.Lista;
import facturacion.ent.Payment;
import facturacion.ent.Payment2;
import facturacion.ent.Supplier2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for action, key, mouse and window events. Each handler compares the
 * event source with a field to pick the target method, so a new control must be registered with
 * this dialog and also added to the matching if-chain.
 */
public class FactoringDialog2 extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {

    /**
     * Replaced rather than changed in place by loadFactoring, so any reference taken before a
     * reload still points to the old object.
     */
    private Factoring factoring = new Factoring();
    /**
     * Entry i is the Payment, or a Payment2 for a discarded cheque, behind row i of the cheques
     * table and item i of factoring.items. fillChequesTable reads both vectors at the same index,
     * so they must keep the same length and order.
     */
    private Vector itemsPagos = new Vector();
    /**
     * Payments received for this factoring, one per row of tablaPagos; an empty vector keeps the
     * SÍ button of the receipt row disabled.
     */
    private Vector pagosRecibidos = new Vector();
    /**
     * Model last built for tablaCheques, kept so that a double click can read the payment id from
     * column 0 of the clicked row.
     */
    private Informe modeloCheques;
    /**
     * Mode read by updateButtons: 1 is a cleared form, 2 a saved factoring with locked fields, 3 a
     * new unsaved one, 4 a saved one being edited. nuevoFactoring sets 3, a successful load in
     * init sets 2, onModificar sets 4, guardar sets 2, and onCancelar and eliminarFactoring set 1
     * or 2.
     */
    private int modo = 1;

    /*----- componentes del form ------*/
    private javax.swing.JButton btnAgregar;
    private javax.swing.JButton btnAgregarCheque;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnDevuelto;
    private javax.swing.JButton btnEliminar;
    private javax.swing.JButton btnBuscarFecha;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnMenuCheques;
    private javax.swing.JButton btnModificar;
    private javax.swing.JButton btnNoDevuelto;
    private javax.swing.JButton btnNoCobrado;
    private javax.swing.JButton btnCobrado;
    private javax.swing.JButton btnNoRecibo;
    private javax.swing.JButton btnSiRecibo;
    private javax.swing.JButton btnBuscarProveedor;
    private javax.swing.JButton btnRegistrarPago;
    private javax.swing.JButton btnVerDatos;
    private javax.swing.JLabel lblMontoDoctos;
    private javax.swing.JLabel lblNroOperacion;
    private javax.swing.JLabel lblCodigoInterno;
    private javax.swing.JLabel lblMontoCobrar;
    private javax.swing.JLabel lblDolarCobrar;
    private javax.swing.JLabel lblId;
    private javax.swing.JLabel lblProveedor;
    private javax.swing.JLabel lblDolarDoctos;
    private javax.swing.JLabel lblMarcarComo;
    private javax.swing.JLabel lblRecibo;
    private javax.swing.JLabel lblGastos;
    private javax.swing.JLabel lblPagos;
    private javax.swing.JLabel lblDolarGastos;
    private javax.swing.JPanel pnlDatos;
    private javax.swing.JPanel pnlCheques;
    private javax.swing.JPanel pnlRecibo;
    private javax.swing.JPanel pnlReciboFila;
    private javax.swing.JPanel pnlBotonesCheques;
    private javax.swing.JPanel pnlTablaCheques;
    private javax.swing.JPanel pnlBotonesPie;
    private javax.swing.JPanel pnlMarcar;
    private javax.swing.JPanel pnlPrincipal;
    private javax.swing.JPanel pnlBotonPago;
    private javax.swing.JPanel pnlPagos;
    private javax.swing.JPanel observacionesPanel;
    private javax.swing.JScrollPane scrObservaciones;
    private javax.swing.JScrollPane scrPagos;
    private javax.swing.JPopupMenu.Separator sepMenu1;
    private javax.swing.JPopupMenu.Separator sepMenu2;
    private javax.swing.JTabbedPane tabPrincipal;
    private javax.swing.JTabbedPane tabDetalle;
    private javax.swing.JLabel lblFecha;
    private javax.swing.JMenuItem menuAgregarCheque;
    private javax.swing.JMenuItem menuAgregarLista;
    private javax.swing.JMenuItem menuBajar;
    private javax.swing.JMenuItem menuQuitar;
    private javax.swing.JMenuItem menuSubir;
    private javax.swing.JPopupMenu menuPopup;
    private javax.swing.JScrollPane scrCheques;
    private javax.swing.JTable tablaCheques;
    private javax.swing.JTable tablaPagos;
    private javax.swing.JTextField txtCodigoInterno;
    private javax.swing.JTextField txtFecha;
    private javax.swing.JTextField txtGastos;
    private javax.swing.JTextField txtId;
    private javax.swing.JTextField txtMontoCobrar;
    private javax.swing.JTextField txtMontoDoctos;
    private javax.swing.JTextField txtNroOperacion;
    private javax.swing.JTextArea txtObservaciones;
    private javax.swing.JTextField txtProveedor;

    /**
     * Opens on an empty form ready for a new factoring; -1 is the id that init and loadFactoring
     * treat as "none".
     */
    public FactoringDialog2(JFrame parent, boolean modal) {
        super(parent, modal);
        init(-1);
    }

    /**
     * Opens on the saved factoring with the given id; if it cannot be loaded, the dialog is
     * disposed before it is ever shown.
     */
    public FactoringDialog2(JDialog parent, boolean modal, int factoringId) {
        super(parent, modal);
        init(factoringId);
    }

    /**
     * Builds the components, hooks up the table selection listeners, checks permissions and loads
     * the data before showing the window. A refused permission or a failed load disposes the
     * dialog and returns early, so showWindow is never reached.
     */
    private void init(int factoringId) {
        buildUI();
        // Listeners are attached only after buildUI, because the tables do not exist before it.
        tablaCheques.getSelectionModel().addListSelectionListener(new SecondTableSelectionListener(this));
        tablaPagos.getSelectionModel().addListSelectionListener(new ThirdTableSelectionListener(this));

        // The dialog opens only with permission 310 or 313; without 310, updateButtons also turns
        // off the actions that change a saved factoring.
        if (!Permiso.ok(310) && !Permiso.ok(313)) {
            UtilI.showMessage(this, "No tiene permiso para ver factorings de cheques.");
            dispose();
            return;
        }

        // A new factoring leaves modo at 3 through nuevoFactoring; an existing one moves to mode 2
        // only after a successful load.
        if (factoringId == -1) {
            nuevoFactoring();
        } else {
            if (!loadFactoring(factoringId)) {
                dispose();
                return;
            }

            modo = 2;
            updateButtons();
        }

        UtilI.showWindow(this);
    }

    /**
     * Recomputes the enabled and editable state of the controls from modo, the selected cheque
     * row, the received payments and the receipt flag. Permission checks are applied last, so they
     * override whatever the mode allowed. Call it after any change to modo, the selection or the
     * data. Example: in mode 2, a selected cheque that is cobrado but not devuelto enables No
     * Cobrado and Devuelto and disables Cobrado and No Devuelto.
     */
    final void updateButtons() {
        btnEliminar.setEnabled(modo == 2);
        // Agregar is offered both on a cleared form and on a saved factoring.
        btnAgregar.setEnabled(modo == 2 || modo == 1);
        btnModificar.setEnabled(modo == 2);
        // Saving and cancelling exist only in the two edit modes, 3 and 4.
        btnGuardar.setEnabled(modo == 3 || modo == 4);
        btnCancelar.setEnabled(modo == 3 || modo == 4);
        btnBuscarFecha.setEnabled(modo == 3 || modo == 4);

        btnBuscarProveedor.setEnabled(modo == 3 || modo == 4);

        // A supplier must be chosen; proveedorId 0 means none, which guardar also rejects.
        btnVerDatos.setEnabled(modo != 1 && factoring.proveedorId != 0);

        // Adding cheques locally is offered only for a new factoring; a saved one uses the popup
        // entry, which goes through the server.
        btnAgregarCheque.setEnabled(modo == 3);
        menuAgregarLista.setEnabled(modo == 3);

        txtNroOperacion.setEditable(modo == 3 || modo == 4);
        txtCodigoInterno.setEditable(modo == 3 || modo == 4);
        txtMontoCobrar.setEditable(modo == 3 || modo == 4);
        txtGastos.setEditable(modo == 3 || modo == 4);

        // SÍ needs at least one received payment; NO stays available in mode 2 either way.
        btnSiRecibo.setEnabled(modo == 2 && pagosRecibidos.size() != 0);
        btnNoRecibo.setEnabled(modo == 2);

        // SOLO SE PUEDEN REGISTRAR TODOS LOS PAGOS HASTA NO MARCAR EL RECIBO COMO COMPLETADO
        btnRegistrarPago.setEnabled(modo == 2 && factoring.reciboTerminado == 0);

        tablaPagos.getSelectedRow();

        txtObservaciones.setEditable(modo == 3 || modo == 4);

        // The table row is used directly as an index into factoring.items, which works because
        // fillChequesTable adds rows in item order. -1 means no selection and leaves both flags
        // false.
        int item = tablaCheques.getSelectedRow();
        boolean cobrado = false;
        boolean devuelto = false;
        if (item != -1) {
            cobrado = ((FactoringItem) factoring.items.get(item)).cobrado == 1;
            devuelto = ((FactoringItem) factoring.items.get(item)).devuelto == 1;
        }

        // Adding from the popup works on the server, so it is offered only for a saved factoring.
        menuAgregarCheque.setEnabled(modo == 2);
        // Cheques already marked cobrado or devuelto cannot be removed.
        menuQuitar.setEnabled(modo == 2 && item != -1 && !cobrado && !devuelto);
        // Moving down needs a row below the selection and moving up needs a row above it, so
        // bajarCheque and subirCheque can use item+1 and item-1 without checking bounds.
        menuBajar.setEnabled((modo == 3 || modo == 2) && item != -1 && item < factoring.items.size() - 1);
        menuSubir.setEnabled((modo == 3 || modo == 2) && item != -1 && item > 0);

        btnCobrado.setEnabled(modo == 2 && item != -1 && !cobrado);
        btnNoCobrado.setEnabled(modo == 2 && item != -1 && cobrado);
        btnDevuelto.setEnabled(modo == 2 && item != -1 && !devuelto);
        btnNoDevuelto.setEnabled(modo == 2 && item != -1 && devuelto);

        // Without permission 310, the record actions, the marking and receipt buttons, payment
        // registration and the popup cheque actions are all turned off, whatever the mode allowed.
        if (!Permiso.ok(310)) {
            btnEliminar.setEnabled(false);
            btnAgregar.setEnabled(false);
            btnModificar.setEnabled(false);

            btnCobrado.setEnabled(false);
            btnNoCobrado.setEnabled(false);
            btnDevuelto.setEnabled(false);
            btnNoDevuelto.setEnabled(false);
            btnSiRecibo.setEnabled(false);
            btnNoRecibo.setEnabled(false);
            btnRegistrarPago.setEnabled(false);

            menuAgregarCheque.setEnabled(false);
            menuQuitar.setEnabled(false);
            menuBajar.setEnabled(false);
            menuSubir.setEnabled(false);
        }

        // Registering a payment also requires permission 201.
        if (!Permiso.ok(201)) {
            btnRegistrarPago.setEnabled(false);
        }

        // Adding from a list requires permission 227 or 228 on top of the mode check.
        if (!Permiso.ok(227) && !Permiso.ok(228)) {
            menuAgregarLista.setEnabled(false);
        }
    }

    /**
     * With -1, resets to an empty factoring and clears the form. Otherwise fetches the factoring,
     * its cheque payments and its received payments in one call, then fills every field and both
     * tables and refreshes the buttons. Returns false on a failed fetch, a missing id or a failed
     * supplier lookup. Only init acts on the result; the other callers ignore it.
     */
    private boolean loadFactoring(int id) {
        // Leaves modo alone; nuevoFactoring, onCancelar and eliminarFactoring set it themselves
        // after the reset.
        if (id == -1) {
            factoring = new Factoring();
            itemsPagos = new Vector();
            pagosRecibidos = new Vector();

            UtilI.clearFields(this, true);

            fillChequesTable();
            fillPagosTable();
            actualizarColores();

            updateButtons();

            return true;
        }

        FactoringDatos datos;
        try {
            // A server error shows the message and returns false before the form is cleared, so
            // the previous contents stay.
            datos = AppContext.DataAccess.getFactoringDatos(AppContext.Session, id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // A missing record is reported before anything is cleared, so the form keeps its previous
        // data.
        if (datos == null) {
            UtilI.showMessage(this, "NO EXISTE");
            return false;
        }

        UtilI.clearFields(this, true);

        // The three vectors come from the same fetch, so items and pagos line up index by index.
        factoring = datos.factoring;
        itemsPagos = datos.pagos;
        pagosRecibidos = datos.pagosRecibidos;

        txtId.setText("" + id);

        txtFecha.setText("" + factoring.fecha);

        try {
            // The factoring stores only proveedorId, so the name is fetched separately. A failure
            // here comes after the fields were cleared and the new data assigned, leaving the form
            // partly filled.
            String nombre = AppContext.CatalogService.getSupplierName(AppContext.Session, factoring.proveedorId);
            txtProveedor.setText(nombre);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // Zero values are left blank instead of showing 0. guardar turns a blank field back into
        // 0, so loading and then saving keeps them unchanged.
        if (factoring.nroOperacion != 0) {
            txtNroOperacion.setText("" + factoring.nroOperacion);
        }
        txtCodigoInterno.setText(factoring.codigoInterno);
        // fillChequesTable overwrites this a few steps later with the figure formatted with dots.
        txtMontoDoctos.setText("" + factoring.montoDoctos);
        if (factoring.montoCobrar != 0) {
            txtMontoCobrar.setText("" + factoring.montoCobrar);
        }

        if (factoring.gastos != 0) {
            txtGastos.setText("" + factoring.gastos);
        }

        txtObservaciones.setText(Util.toDisplayText(factoring.observaciones));

        fillChequesTable();
        fillPagosTable();
        actualizarColores();

        updateButtons();

        return true;
    }

    /**
     * Builds one row per factoring item from the matching entry in itemsPagos, fetching the bank,
     * client or supplier name from the server for each row. A Payment is a live cheque; a Payment2
     * is a discarded one and shows "Desechado" in the last column. The first failed lookup shows
     * the error and returns, leaving tablaCheques, modeloCheques and the amount field as they
     * were.
     */
    private void fillChequesTable() {
        Informe cheques = new Informe();
        cheques.setTitulosColumnas(new String[]{
                "ID",
                "Banco",
                "N\u00b0Cheque",
                " ",
                "Cliente",
                "Monto",
                "Fecha ch.",
                "Cobrado?",
                "Devuelto por Factoring?",
                "Elim/Desech?"});
        // Columns 0 (ID) and 5 (Monto) are formatted as figures.
        cheques.formatearCifras(new int[]{0, 5});


        for (int item = 0; item < factoring.items.size(); item++) {
            Vector row = new Vector();

            FactoringItem dataItem = (FactoringItem) factoring.items.get(item);

            // Both branches build the same cells; they differ only in the class the entry is cast
            // to.
            if (itemsPagos.get(item) instanceof Payment) {
                Payment payment = (Payment) itemsPagos.get(item);

                row.add(payment.id);

                String descripcion;
                try {
                    descripcion = AppContext.DataAccess.getBancoNombre(AppContext.Session, payment.documento.bankId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                row.add(descripcion);
                row.add(payment.documento.numero);

                // The type column gets C when the cheque came from a client, which is checked
                // first, and otherwise P when it came from a supplier.
                if (payment.clientId > 0) {
                    try {
                        descripcion = AppContext.DataAccess.getClientName(AppContext.Session, payment.clientId);
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return;
                    }
                    row.add("C");
                    row.add(descripcion);
                } else {
                    if (payment.supplierId > 0) {
                        try {
                            descripcion = AppContext.CatalogService.getSupplierName(AppContext.Session, payment.supplierId);
                        } catch (Exception ex) {
                            UtilI.showError(this, ex);
                            return;
                        }
                        row.add("P");
                        row.add(descripcion);
                    }
                }

                row.add(payment.amount);
                row.add(payment.documento.date);
            } else {
                // cheque eliminado/desechado
                Payment2 payment = (Payment2) itemsPagos.get(item);

                row.add(payment.id);

                String descripcion;
                try {
                    descripcion = AppContext.DataAccess.getBancoNombre(AppContext.Session, payment.documento.bankId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                row.add(descripcion);
                row.add(payment.documento.numero);

                if (payment.clientId > 0) {
                    try {
                        descripcion = AppContext.DataAccess.getClientName(AppContext.Session, payment.clientId);
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return;
                    }
                    row.add("C");
                    row.add(descripcion);
                } else {
                    if (payment.supplierId > 0) {
                        try {
                            descripcion = AppContext.CatalogService.getSupplierName(AppContext.Session, payment.supplierId);
                        } catch (Exception ex) {
                            UtilI.showError(this, ex);
                            return;
                        }
                        row.add("P");
                        row.add(descripcion);
                    }
                }

                row.add(payment.amount);
                row.add(payment.documento.date);
            }

            // A flag value of 1 shows SÍ; any other value shows NO.
            if (dataItem.cobrado == 1) {
                row.add("SÍ");
            } else {
                row.add("NO");
            }

            if (dataItem.devuelto == 1) {
                row.add("SÍ");
            } else {
                row.add("NO");
            }

            if (itemsPagos.get(item) instanceof Payment) {
                row.add("");
            } else {
                row.add("Desechado");
            }

            cheques.agregarFila(row);
        }

        // The discard column is kept only when some item is discarded; otherwise it is removed,
        // and the widths array drops from ten to nine entries to match. Each widths array has one
        // entry per remaining column.
        if (factoring.tieneDesechados()) {
            int[] widths = new int[]{8, 15, 10, 3, 29, 9, 10, 9, 9, 8};
            UtilI.fillTable(tablaCheques, widths, cheques, 740);
        } else {
            cheques.eliminarColumna("Elim/Desech?", true);

            int[] widths = new int[]{8, 15, 10, 3, 27, 9, 10, 9, 9};
            UtilI.fillTable(tablaCheques, widths, cheques);
        }

        // Stored only after the table is filled, so a lookup failure above leaves the earlier
        // model in place for the double-click handler.
        modeloCheques = cheques;

        // The total is not summed here; it comes from montoDoctos in the factoring object.
        txtMontoDoctos.setText(Util.getCifraConPuntos(factoring.montoDoctos));
    }

    /**
     * Builds one row of eight cells per received payment: id, type, detalle, bank text, account,
     * document number, date and amount. A payment without a documento gets four blank strings in
     * place of the document cells, so its row still has eight cells. As with the cheques table,
     * the first failed lookup returns without refilling tablaPagos.
     */
    private void fillPagosTable() {
        Informe pagos = new Informe();
        pagos.setTitulosColumnas(new String[]{
                "Id",
                "Tipo",
                "Banco(o Cta destino)",
                "Plaza",
                "Cuenta",
                "N\u00b0Doc.(o N\u00b0Oper.)",
                "Fecha Doc.",
                "Monto"});
        pagos.formatearCifras(new int[]{0, 7});

        for (int item = 0; item < pagosRecibidos.size(); item++) {
            Payment payment = (Payment) pagosRecibidos.get(item);

            Vector row = new Vector();

            row.add(payment.id);
            row.add(payment.type);
            row.add(payment.detalle);

            if (payment.documento != null) {
                // Payments of type TC, TD or TR show the bank name of the destination account,
                // then " - " and the account number. Other types show the name of the bank on the
                // document.
                if (payment.type.equals("TC") || payment.type.equals("TD") || payment.type.equals("TR")) {
                    BankAccount cuenta;
                    String nombre;
                    try {
                        cuenta = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.documento.cuentaDestinoId);
                        nombre = AppContext.DataAccess.getBancoNombre(AppContext.Session, cuenta.bankId);
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return;
                    }

                    row.add(nombre + " - " + cuenta.numero);
                } else {
                    String descripcion;
                    try {
                        descripcion = AppContext.DataAccess.getBancoNombre(AppContext.Session, payment.documento.bankId);
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return;
                    }

                    row.add(descripcion);
                }

                row.add(payment.documento.account);

                row.add(payment.documento.numero);

                // A missing date becomes an empty cell instead of null.
                if (payment.documento.date != null) {
                    row.add(payment.documento.date);
                } else {
                    row.add("");
                }
            } else {
                row.add("");
                row.add("");
                row.add("");
                row.add("");
            }

            row.add(payment.amount);

            pagos.agregarFila(row);
        }

        int[] widths = new int[]{7, 6, 10, 25, 13, 16, 13, 10};
        UtilI.fillTable(tablaPagos, widths, pagos);
    }

    /**
     * Clears the form through loadFactoring(-1), gives the factoring a newly constructed Fecha and
     * shows it, then enters mode 3. The cheques and supplier start empty, so guardar refuses to
     * save until both are filled.
     */
    private void nuevoFactoring() {
        loadFactoring(-1);

        factoring.fecha = new Fecha();
        txtFecha.setText("" + factoring.fecha);

        modo = 3;

        updateButtons();
    }

    /**
     * Creates every component, places it at fixed pixel coordinates, registers this dialog as its
     * listener and fills the popup menu of cheque actions. Because the positions are absolute,
     * resizing one control means moving its neighbours by hand.
     */
    private void buildUI() {
        menuPopup = new JPopupMenu();
        menuAgregarCheque = new JMenuItem();
        menuQuitar = new JMenuItem();
        sepMenu2 = new JPopupMenu.Separator();
        menuAgregarLista = new JMenuItem();
        sepMenu1 = new JPopupMenu.Separator();
        menuSubir = new JMenuItem();
        menuBajar = new JMenuItem();
        pnlPrincipal = new JPanel();
        tabPrincipal = new JTabbedPane();
        pnlDatos = new JPanel();
        txtFecha = new JTextField();
        lblFecha = new JLabel();
        lblMontoDoctos = new JLabel();
        txtMontoDoctos = new JTextField();
        lblDolarDoctos = new JLabel();
        btnBuscarFecha = new JButton();
        lblId = new JLabel();
        txtId = new JTextField();
        lblProveedor = new JLabel();
        txtProveedor = new JTextField();
        btnVerDatos = new JButton();
        lblGastos = new JLabel();
        lblDolarGastos = new JLabel();
        txtGastos = new JTextField();
        lblNroOperacion = new JLabel();
        lblCodigoInterno = new JLabel();
        txtNroOperacion = new JTextField();
        txtCodigoInterno = new JTextField();
        lblMontoCobrar = new JLabel();
        lblDolarCobrar = new JLabel();
        txtMontoCobrar = new JTextField();
        btnBuscarProveedor = new JButton();
        tabDetalle = new JTabbedPane();
        pnlCheques = new JPanel();
        pnlBotonesCheques = new JPanel();
        btnAgregarCheque = new JButton();
        btnMenuCheques = new JButton();
        pnlMarcar = new JPanel();
        lblMarcarComo = new JLabel();
        btnCobrado = new JButton();
        btnNoCobrado = new JButton();
        btnDevuelto = new JButton();
        btnNoDevuelto = new JButton();
        pnlTablaCheques = new JPanel();
        scrCheques = new JScrollPane();
        tablaCheques = new JTable();
        pnlPagos = new JPanel();
        scrPagos = new JScrollPane();
        tablaPagos = new JTable();
        pnlBotonPago = new JPanel();
        btnRegistrarPago = new JButton();
        pnlRecibo = new JPanel();
        pnlReciboFila = new JPanel();
        lblRecibo = new JLabel();
        btnSiRecibo = new JButton();
        btnNoRecibo = new JButton();
        lblPagos = new JLabel();
        observacionesPanel = new JPanel();
        scrObservaciones = new JScrollPane();
        txtObservaciones = new JTextArea();
        pnlBotonesPie = new JPanel();
        btnEliminar = new JButton();
        btnAgregar = new JButton();
        btnModificar = new JButton();
        btnGuardar = new JButton();
        btnCancelar = new JButton();
        menuAgregarCheque.setText("Agregar otro Cheque");
        menuAgregarCheque.addActionListener(this);
        menuPopup.add(menuAgregarCheque);
        menuQuitar.setText("ELIMINAR del Factoring");
        menuQuitar.addActionListener(this);
        menuPopup.add(menuQuitar);
        menuPopup.add(sepMenu2);
        menuAgregarLista.setText("Agregar cheques de lista");
        menuAgregarLista.addActionListener(this);
        menuPopup.add(menuAgregarLista);
        menuPopup.add(sepMenu1);
        menuSubir.setText("<- subir");
        menuSubir.addActionListener(this);
        menuPopup.add(menuSubir);
        menuBajar.setText("bajar ->");
        menuBajar.addActionListener(this);
        menuPopup.add(menuBajar);
        // Closing the window also reaches windowClosing through the listener added next, which
        // hides and disposes the dialog explicitly.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Factoring de Cheques");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        pnlPrincipal.setLayout(new AbsoluteLayout());
        pnlDatos.setLayout(new AbsoluteLayout());
        txtFecha.setEditable(false);
        pnlDatos.add(txtFecha, new AbsoluteConstraints(90, 27, 90, -1));
        lblFecha.setFont(new Font("Tahoma", 1, 12));
        lblFecha.setText("Fecha");
        pnlDatos.add(lblFecha, new AbsoluteConstraints(90, 9, -1, -1));
        lblMontoDoctos.setText("Monto Doctos.");
        pnlDatos.add(lblMontoDoctos, new AbsoluteConstraints(306, 72, -1, -1));
        txtMontoDoctos.setEditable(false);
        txtMontoDoctos.setHorizontalAlignment(SwingConstants.RIGHT);
        pnlDatos.add(txtMontoDoctos, new AbsoluteConstraints(405, 72, 81, -1));
        lblDolarDoctos.setText("$");
        pnlDatos.add(lblDolarDoctos, new AbsoluteConstraints(396, 72, -1, -1));
        btnBuscarFecha.setText("...");
        btnBuscarFecha.addActionListener(this);
        pnlDatos.add(btnBuscarFecha, new AbsoluteConstraints(180, 27, -1, -1));
        lblId.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblId.setText("ID");
        pnlDatos.add(lblId, new AbsoluteConstraints(18, 9, -1, -1));
        txtId.setEditable(false);
        pnlDatos.add(txtId, new AbsoluteConstraints(18, 27, 54, -1));
        lblProveedor.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblProveedor.setText("Proveedor");
        pnlDatos.add(lblProveedor, new AbsoluteConstraints(243, 9, -1, -1));
        txtProveedor.setEditable(false);
        pnlDatos.add(txtProveedor, new AbsoluteConstraints(243, 27, 315, -1));
        btnVerDatos.setText("ver datos");
        btnVerDatos.addActionListener(this);
        pnlDatos.add(btnVerDatos, new AbsoluteConstraints(612, 27, -1, -1));
        lblGastos.setText("Gastos");
        pnlDatos.add(lblGastos, new AbsoluteConstraints(513, 99, -1, -1));
        lblDolarGastos.setText("$");
        pnlDatos.add(lblDolarGastos, new AbsoluteConstraints(603, 99, -1, -1));
        txtGastos.setHorizontalAlignment(SwingConstants.RIGHT);
        pnlDatos.add(txtGastos, new AbsoluteConstraints(612, 99, 81, -1));
        lblNroOperacion.setText("N° Operación");
        pnlDatos.add(lblNroOperacion, new AbsoluteConstraints(18, 72, -1, -1));
        lblCodigoInterno.setText("Código Interno");
        pnlDatos.add(lblCodigoInterno, new AbsoluteConstraints(18, 99, -1, -1));
        pnlDatos.add(txtNroOperacion, new AbsoluteConstraints(108, 72, 72, -1));
        pnlDatos.add(txtCodigoInterno, new AbsoluteConstraints(108, 99, 72, -1));
        lblMontoCobrar.setText("Monto a Cobrar");
        pnlDatos.add(lblMontoCobrar, new AbsoluteConstraints(513, 72, -1, -1));
        lblDolarCobrar.setText("$");
        pnlDatos.add(lblDolarCobrar, new AbsoluteConstraints(603, 72, -1, -1));
        txtMontoCobrar.setHorizontalAlignment(SwingConstants.RIGHT);
        pnlDatos.add(txtMontoCobrar, new AbsoluteConstraints(612, 72, 81, -1));
        btnBuscarProveedor.setText("...");
        btnBuscarProveedor.addActionListener(this);
        pnlDatos.add(btnBuscarProveedor, new AbsoluteConstraints(558, 27, -1, -1));
        pnlCheques.setLayout(new AbsoluteLayout());
        pnlBotonesCheques.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        btnAgregarCheque.setText("Agregar Cheque");
        btnAgregarCheque.addActionListener(this);
        pnlBotonesCheques.add(btnAgregarCheque);
        btnMenuCheques.setText("...");
        // This button uses a mouse listener instead of an action listener, because mostrarMenu
        // needs the press coordinates to place the popup.
        btnMenuCheques.addMouseListener(this);
        pnlBotonesCheques.add(btnMenuCheques);
        pnlCheques.add(pnlBotonesCheques, new AbsoluteConstraints(252, 180, 504, -1));
        pnlMarcar.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        lblMarcarComo.setText("Marcar como:");
        pnlMarcar.add(lblMarcarComo);
        btnCobrado.setText("Cobrado");
        btnCobrado.addActionListener(this);
        pnlMarcar.add(btnCobrado);
        btnNoCobrado.setText("No Cobrado");
        btnNoCobrado.addActionListener(this);
        pnlMarcar.add(btnNoCobrado);
        btnDevuelto.setText("Devuelto de Factoring");
        btnDevuelto.addActionListener(this);
        pnlMarcar.add(btnDevuelto);
        btnNoDevuelto.setText("No Devuelto");
        btnNoDevuelto.addActionListener(this);
        pnlMarcar.add(btnNoDevuelto);
        pnlCheques.add(pnlMarcar, new AbsoluteConstraints(45, 216, 711, 27));
        pnlTablaCheques.setBorder(BorderFactory.createTitledBorder(null, "Cheques a Factoring", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        pnlTablaCheques.setLayout(new BorderLayout());
        // Placeholder model; the real rows come from fillChequesTable, which init runs before the
        // dialog is shown.
        tablaCheques.setModel(new DefaultTableModel(
                new Object [][] {
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                },
                new String [] {
                        "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        // Key events drive Delete-to-remove in mode 3; mouse events drive the double click that
        // opens the payment.
        tablaCheques.addKeyListener(this);
        tablaCheques.addMouseListener(this);
        scrCheques.setViewportView(tablaCheques);
        pnlTablaCheques.add(scrCheques, BorderLayout.CENTER);
        pnlCheques.add(pnlTablaCheques, new AbsoluteConstraints(0, 0, 756, 180));
        tabDetalle.addTab("Cheques", pnlCheques);
        pnlPagos.setLayout(new AbsoluteLayout());
        tablaPagos.setModel(new DefaultTableModel(
                new Object [][] {
                        {},
                        {},
                        {},
                        {}
                },
                new String [] {

                }
        ));
        // Only a mouse listener is needed here, for the double click that opens a received
        // payment.
        tablaPagos.addMouseListener(this);
        scrPagos.setViewportView(tablaPagos);
        pnlPagos.add(scrPagos, new AbsoluteConstraints(8, 29, 744, 81));
        pnlBotonPago.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        btnRegistrarPago.setText("Registrar Pago");
        btnRegistrarPago.addActionListener(this);
        pnlBotonPago.add(btnRegistrarPago);
        pnlPagos.add(pnlBotonPago, new AbsoluteConstraints(441, 108, 315, -1));
        pnlRecibo.setLayout(new BorderLayout());
        pnlReciboFila.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        lblRecibo.setText("Recibo de Pagos del Factoring terminado?");
        pnlReciboFila.add(lblRecibo);
        btnSiRecibo.setFont(new Font("Tahoma", 1, 11));
        btnSiRecibo.setText("SÍ");
        btnSiRecibo.addActionListener(this);
        pnlReciboFila.add(btnSiRecibo);
        btnNoRecibo.setFont(new Font("Tahoma", 1, 11));
        btnNoRecibo.setText("NO");
        btnNoRecibo.addActionListener(this);
        pnlReciboFila.add(btnNoRecibo);
        pnlRecibo.add(pnlReciboFila, BorderLayout.CENTER);
        pnlPagos.add(pnlRecibo, new AbsoluteConstraints(275, 2, 477, 27));
        lblPagos.setForeground(new Color(0, 0, 255));
        lblPagos.setText("PAGOS :");
        pnlPagos.add(lblPagos, new AbsoluteConstraints(9, 9, -1, -1));
        tabDetalle.addTab("Pago(s) del Factoring a nosotros", pnlPagos);
        observacionesPanel.setBorder(BorderFactory.createTitledBorder(null, "Observaciones", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        observacionesPanel.setLayout(new BorderLayout());
        txtObservaciones.setColumns(20);
        txtObservaciones.setLineWrap(true);
        txtObservaciones.setRows(5);
        scrObservaciones.setViewportView(txtObservaciones);
        observacionesPanel.add(scrObservaciones, BorderLayout.CENTER);
        tabDetalle.addTab("Observaciones", observacionesPanel);
        pnlDatos.add(tabDetalle, new AbsoluteConstraints(9, 135, 765, 279));
        tabPrincipal.addTab("Datos", pnlDatos);
        pnlPrincipal.add(tabPrincipal, new AbsoluteConstraints(0, 0, 792, 450));
        pnlBotonesPie.setLayout(new FlowLayout(FlowLayout.CENTER, 9, 5));
        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(this);
        pnlBotonesPie.add(btnEliminar);
        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);
        pnlBotonesPie.add(btnAgregar);
        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);
        pnlBotonesPie.add(btnModificar);
        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);
        pnlBotonesPie.add(btnGuardar);
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        pnlBotonesPie.add(btnCancelar);
        pnlPrincipal.add(pnlBotonesPie, new AbsoluteConstraints(0, 459, 792, 36));
        getContentPane().add(pnlPrincipal, new AbsoluteConstraints(0, 0, 792, 495));
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnBuscarFecha) {
            selectFecha(e);
        } else if (e.getSource() == btnVerDatos) {
            verDatosProveedor(e);
        } else if (e.getSource() == btnBuscarProveedor) {
            seleccionarProveedor(e);
        } else if (e.getSource() == btnAgregarCheque) {
            onAgregarCheque(e);
        } else if (e.getSource() == btnCobrado) {
            marcarCobrado(e);
        } else if (e.getSource() == btnNoCobrado) {
            marcarNoCobrado(e);
        } else if (e.getSource() == btnDevuelto) {
            marcarDevuelto(e);
        } else if (e.getSource() == btnNoDevuelto) {
            marcarNoDevuelto(e);
        } else if (e.getSource() == btnRegistrarPago) {
            onRegistrarPago(e);
        } else if (e.getSource() == btnSiRecibo) {
            marcarSiRecibo(e);
        } else if (e.getSource() == btnNoRecibo) {
            marcarNoRecibo(e);
        } else if (e.getSource() == btnEliminar) {
            eliminarFactoring(e);
        } else if (e.getSource() == btnAgregar) {
            onNuevo(e);
        } else if (e.getSource() == btnModificar) {
            onModificar(e);
        } else if (e.getSource() == btnGuardar) {
            guardar(e);
        } else if (e.getSource() == btnCancelar) {
            onCancelar(e);
        } else if (e.getSource() == menuAgregarCheque) {
            agregarPagoPorId(e);
        } else if (e.getSource() == menuQuitar) {
            quitarCheque(e);
        } else if (e.getSource() == menuSubir) {
            subirCheque(e);
        } else if (e.getSource() == menuBajar) {
            bajarCheque(e);
        } else if (e.getSource() == menuAgregarLista) {
            agregarDeLista(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == tablaCheques) {
            onTablaChequesKey(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Both tables send every click here; the handlers check for a double click themselves.
        if (e.getSource() == tablaCheques) {
            onTablaChequesDoubleClick(e);
        } else if (e.getSource() == tablaPagos) {
            onTablaPagosDoubleClick(e);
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
        if (e.getSource() == btnMenuCheques) {
            mostrarMenu(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Only window events from this dialog reach onCerrar.
        if (e.getSource() == this) {
            onCerrar(e);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Opens the date picker at the factoring's current date. A null result leaves the date
     * unchanged. A new date is kept only in memory until guardar saves it.
     */
    private void selectFecha(ActionEvent evt) {
        VObtFecha dlg = new VObtFecha(this, true, factoring.fecha);

        if (dlg.get() == null) {
            return;
        }

        factoring.fecha = dlg.get();
        txtFecha.setText("" + factoring.fecha);
    }

    /**
     * The selected row maps to the same row of modeloCheques, whose column 0 holds the payment id.
     * The payment dialog opens non-modal, so this dialog is not refreshed afterwards.
     */
    private void onTablaChequesDoubleClick(MouseEvent e) {
        int item = tablaCheques.getSelectedRow();
        if (e.getClickCount() != 2 || item == -1) {
            return;
        }

        int pagoId = modeloCheques.getInt(item, 0);
        new CustomerPaymentDialog(this, false, pagoId);
    }

    /**
     * Validates the form, copies it into factoring, then inserts or updates on the server
     * depending on modo. The checks run in order: cheques, supplier, operation number, amount to
     * collect, expenses. The first failure shows a message and returns with modo unchanged, so the
     * user can correct it and press Guardar again.
     */
    private void guardar(ActionEvent evt) {
        // Commits pending text edits so the reads below see what the user typed.
        UtilI.commitEdits(this);

        if (factoring.items.size() == 0) {
            UtilI.showMessage(this, "Indique los CHEQUES correspondientes");
            return;
        }

        if (factoring.proveedorId == 0) {
            UtilI.showMessage(this, "Indique el PROVEEDOR");
            return;
        }

        factoring.codigoInterno = txtCodigoInterno.getText();

        // Reset before parsing, so a cleared field saves as 0 instead of keeping the previous
        // value.
        factoring.nroOperacion = 0;
        if (txtNroOperacion.getText().length() != 0) {
            if (!Validador.esInt(txtNroOperacion.getText(), 1)) {
                UtilI.showMessage(this, "Ingrese un correcto n° de operación");
                return;
            }

            factoring.nroOperacion = UtilI.getInt(txtNroOperacion);
        }

        factoring.montoCobrar = 0;
        if (txtMontoCobrar.getText().length() != 0) {
            if (!Validador.esLong(txtMontoCobrar.getText(), 1L)) {
                UtilI.showMessage(this, "Ingrese un correcto monto a cobrar");
                txtMontoCobrar.requestFocus();
                return;
            }

            factoring.montoCobrar = UtilI.getLong(txtMontoCobrar);
        }

        factoring.gastos = 0;
        if (txtGastos.getText().length() != 0) {
            if (!Validador.esLong(txtGastos.getText(), 0L)) {
                UtilI.showMessage(this, "Ingrese un correcto monto de gasto");
                return;
            }

            factoring.gastos = UtilI.getLong(txtGastos);
        }

        // Observaciones pass through Util.formatear when saved and through Util.toDisplayText when
        // loadFactoring shows them.
        factoring.observaciones = Util.formatear(txtObservaciones.getText());

        try {
            // Mode 3 inserts, takes the generated id and reloads so the items get their server ids.
            // Mode 4 updates the existing row and does not reload.
            if (modo == 3) {
                // guardar
                factoring.id = AppContext.DataAccess.insertFactoring(AppContext.Session, factoring);
                txtId.setText("" + factoring.id);
                loadFactoring(factoring.id);
            } else if (modo == 4) {
                // actualizar
                AppContext.DataAccess.updateFactoring(AppContext.Session, factoring);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Reached only when the server call succeeded. In mode 3 the reload above already ran
        // while modo was still 3, so updateButtons runs again here for mode 2.
        modo = 2;
        updateButtons();
    }

    /**
     * Delete removes the selected row from both parallel vectors at the same index, only in
     * memory. It works only in mode 3, a factoring not yet saved.
     */
    private void onTablaChequesKey(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE && modo == 3) {
            int item = tablaCheques.getSelectedRow();

            if (item == -1) {
                return;
            }

            factoring.removeItem(item);
            itemsPagos.remove(item);

            fillChequesTable();
            updateButtons();
        }
    }

    /**
     * Asks for a payment id and adds it only if it exists, is of type CH, has factoringId 0 and is
     * not already in this list. A cancelled prompt returns null and does nothing.
     */
    private void onAgregarCheque(ActionEvent evt) {
        Integer id = UtilI.askInteger(this, "ID Pago?", null, 1);
        if (id == null) {
            return;
        }

        Payment pago;
        try {
            pago = AppContext.CatalogService.getPago(AppContext.Session, id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        if (pago == null) {
            UtilI.showMessage(this, "NO EXISTE Pago de ID " + id);
            return;
        }

        if (!pago.type.equals("CH")) {
            UtilI.showMessage(this, "El Pago de ID " + pago.id + " NO es un CHEQUE");
            return;
        }

        if (pago.factoringId != 0) {
            UtilI.showMessage(this, "El Cheque de ID " + pago.id + " YA ESTÁ en un FACTORING");
            return;
        }

        // findItem searches by payment id; a non-null result means this cheque is already a row.
        if (factoring.findItem(pago.id) != null) {
            UtilI.showMessage(this, "El Cheque de ID " + pago.id + " YA ESTÁ agregado");
            return;
        }

        agregarCheque(pago);
    }

    /**
     * Appends to the factoring in memory and to itemsPagos together, so the two stay aligned;
     * nothing reaches the server until guardar. The item's monto is copied from the payment amount
     * at the moment it is added.
     */
    private void agregarCheque(Payment pago) {
        FactoringItem item = new FactoringItem();
        item.pagoId = pago.id;
        item.monto = pago.amount;

        factoring.addItem(item);
        itemsPagos.add(pago);

        fillChequesTable();

        // Scrolls so the newly appended last row is visible.
        UtilI.scrollToEnd(scrCheques);
        updateButtons();
    }

    private void onCerrar(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Collects the payment ids of all selected rows and sends them in one call. If any selected
     * row is a discarded cheque (desechoId > 0), the whole action stops before the server is
     * called. Example: rows 0 and 2 selected, with row 2 having desechoId 5, gives a warning and
     * marks nothing. After success the factoring is reloaded, so the table shows the new flags.
     */
    private void marcarCobrado(ActionEvent evt) {
        int[] items = tablaCheques.getSelectedRows();
        Vector pagoIds = new Vector();

        for (int x = 0; x < items.length; x++) {
            int linea = items[x];

            FactoringItem item = (FactoringItem) factoring.items.get(linea);
            if (item.desechoId > 0) {
                UtilI.showWarning(this, "Ha seleccionado un cheque eliminado/desechado, favor corregir selección");
                return;
            }

            pagoIds.add(item.pagoId);
        }

        try {
            AppContext.DataAccess.marcarCobrados(AppContext.Session, factoring.id, pagoIds);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadFactoring(factoring.id);
        updateButtons();
    }

    /**
     * Same selection rule as marcarCobrado, with the ids sent to marcarNoCobrados.
     */
    private void marcarNoCobrado(ActionEvent evt) {
        int[] items = tablaCheques.getSelectedRows();
        Vector pagoIds = new Vector();

        for (int x = 0; x < items.length; x++) {
            int linea = items[x];

            FactoringItem item = (FactoringItem) factoring.items.get(linea);
            if (item.desechoId > 0) {
                UtilI.showWarning(this, "Ha seleccionado un cheque eliminado/desechado, favor corregir selección");
                return;
            }

            pagoIds.add(item.pagoId);
        }

        try {
            AppContext.DataAccess.marcarNoCobrados(AppContext.Session, factoring.id, pagoIds);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadFactoring(factoring.id);
        updateButtons();
    }

    /**
     * Same selection rule as marcarCobrado, with the ids sent to marcarDevueltos.
     */
    private void marcarDevuelto(ActionEvent evt) {
        int[] items = tablaCheques.getSelectedRows();
        Vector pagoIds = new Vector();

        for (int x = 0; x < items.length; x++) {
            int linea = items[x];

            FactoringItem item = (FactoringItem) factoring.items.get(linea);
            if (item.desechoId > 0) {
                UtilI.showWarning(this, "Ha seleccionado un cheque eliminado/desechado, favor corregir selección");
                return;
            }

            pagoIds.add(item.pagoId);
        }

        try {
            AppContext.DataAccess.marcarDevueltos(AppContext.Session, factoring.id, pagoIds);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadFactoring(factoring.id);
        updateButtons();
    }

    /**
     * Same selection rule as marcarCobrado, with the ids sent to marcarNoDevueltos.
     */
    private void marcarNoDevuelto(ActionEvent evt) {
        int[] items = tablaCheques.getSelectedRows();
        Vector pagoIds = new Vector();

        for (int x = 0; x < items.length; x++) {
            int linea = items[x];

            FactoringItem item = (FactoringItem) factoring.items.get(linea);
            if (item.desechoId > 0) {
                UtilI.showWarning(this, "Ha seleccionado un cheque eliminado/desechado, favor corregir selección");
                return;
            }

            pagoIds.add(item.pagoId);
        }

        try {
            AppContext.DataAccess.marcarNoDevueltos(AppContext.Session, factoring.id, pagoIds);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadFactoring(factoring.id);
        updateButtons();
    }

    /**
     * Sets the supplier id and name only in memory; guardar saves the choice with the factoring. A
     * null selection changes nothing. updateButtons runs so that "ver datos" reflects the new
     * proveedorId.
     */
    private void seleccionarProveedor(ActionEvent evt) {
        SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }

        Supplier2 dato = (Supplier2) dlg.getSelected();

        factoring.proveedorId = dato.id;
        txtProveedor.setText(dato.name);

        updateButtons();
    }

    /**
     * Opens the supplier dialog non-modal for the current proveedorId.
     */
    private void verDatosProveedor(ActionEvent evt) {
        new SupplierDialog(this, false, factoring.proveedorId, false);
    }

    private void onNuevo(ActionEvent evt) {
        nuevoFactoring();
    }

    /**
     * Only unlocks the fields; nothing is reloaded, so editing starts from what is on screen.
     */
    private void onModificar(ActionEvent evt) {
        modo = 4;
        updateButtons();
    }

    /**
     * In mode 3, drops the unsaved factoring and returns to a cleared form in mode 1. Otherwise
     * (mode 4, since the button is enabled only in 3 and 4), reloads the saved record from the
     * server and returns to mode 2. The reload also undoes a date or supplier change, because
     * those were written straight into the replaced factoring object.
     */
    private void onCancelar(ActionEvent evt) {
        if (modo == 3) {
            loadFactoring(-1);
            modo = 1;
        } else {
            loadFactoring(factoring.id);
            modo = 2;
        }

        updateButtons();
    }

    /**
     * Opens the payment dialog as modal with -1 and this factoring's id. Once its constructor
     * returns, only the received payments are fetched again; the cheques are not reloaded.
     */
    private void onRegistrarPago(ActionEvent evt) {
        new PaymentRecordDialog(this, true, -1, factoring.id);

        recargarPagos();
        updateButtons();
    }

    /**
     * After confirmation, deletes the factoring on the server and resets to a cleared form in mode
     * 1. A failed delete leaves the record and the mode untouched.
     */
    private void eliminarFactoring(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminar toda esta operación de factoring?")) {
            return;
        }

        try {
            AppContext.DataAccess.deleteFactoring(AppContext.Session, factoring.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadFactoring(-1);
        modo = 1;
        updateButtons();
    }

    /**
     * The row index maps straight into pagosRecibidos. After the modal payment dialog returns, the
     * received payments are fetched again and the cheque table is rebuilt from the vectors already
     * in memory.
     */
    private void onTablaPagosDoubleClick(MouseEvent e) {
        int item = tablaPagos.getSelectedRow();
        if (item == -1 || e.getClickCount() != 2) {
            return;
        }

        int pagoId = ((Payment) pagosRecibidos.get(item)).id;
        new CustomerPaymentDialog(this, true, pagoId);

        recargarPagos();
        fillChequesTable();
        updateButtons();
    }

    /**
     * Writes to the server first and changes the local flag only on success, so the local value
     * never gets ahead of the server. Reopening the receipt enables Registrar Pago again through
     * updateButtons.
     */
    private void marcarNoRecibo(ActionEvent evt) {
        try {
            AppContext.DataAccess.setReciboTerminado(AppContext.Session, factoring.id, false);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        factoring.reciboTerminado = 0;
        actualizarColores();
        updateButtons();
    }

    /**
     * Marking the receipt finished disables Registrar Pago through updateButtons;
     * actualizarColores shows which state is current.
     */
    private void marcarSiRecibo(ActionEvent evt) {
        try {
            AppContext.DataAccess.setReciboTerminado(AppContext.Session, factoring.id, true);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        factoring.reciboTerminado = 1;
        actualizarColores();
        updateButtons();
    }

    /**
     * Asks for confirmation, then removes the selected cheque from the saved factoring on the
     * server, passing both its pagoId and its desechoId, and reloads. The popup enables this only
     * with a selected row that is neither cobrado nor devuelto.
     */
    private void quitarCheque(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está SEGURO de quitarlo? (se va a borrar la fila)")) {
            return;
        }

        int item = tablaCheques.getSelectedRow();
        FactoringItem dato = (FactoringItem) factoring.items.get(item);

        try {
            AppContext.DataAccess.quitarCheque(AppContext.Session, factoring.id, dato.pagoId, dato.desechoId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadFactoring(factoring.id);
        updateButtons();
    }

    /**
     * Shows the popup at the press point, relative to the button.
     */
    private void mostrarMenu(MouseEvent evt) {
        menuPopup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Sends the id straight to the server and reloads the whole factoring, so the new row comes
     * back with its server data. Scrolling happens after the reload, so the new last row is
     * visible.
     */
    private void agregarPagoPorId(ActionEvent evt) {
        Integer id = UtilI.askInteger(this, "ID Pago?", null, 1);
        if (id == null) {
            return;
        }

        int pagoId = id.intValue();

        try {
            AppContext.DataAccess.agregarCheque(AppContext.Session, factoring.id, pagoId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadFactoring(factoring.id);
        UtilI.scrollToEnd(scrCheques);
        updateButtons();
    }

    /**
     * Moves the selected cheque down one row. In mode 3 only the local vectors change. In mode 2
     * the server first moves the item by its id, and the same move is then repeated locally
     * without a reload. Example: items A,B,C with B selected (row 1); removing gives A,C,
     * inserting at 2 gives A,C,B, and row 2 is selected again so the move can be repeated.
     */
    private void bajarCheque(ActionEvent evt) {
        int item = tablaCheques.getSelectedRow();
        FactoringItem dato = (FactoringItem) factoring.items.get(item);

        if (modo == 3) {
            factoring.items.remove(item);
            factoring.items.add(item + 1, dato);
            // itemsPagos is moved the same way in one expression: remove returns the entry, which
            // is then inserted at the new index.
            itemsPagos.add(item + 1, itemsPagos.remove(item));

            fillChequesTable();
            updateButtons();
            tablaCheques.addRowSelectionInterval(item + 1, item + 1);
        } else if (modo == 2) {
            try {
                AppContext.DataAccess.bajarItem(AppContext.Session, factoring.id, dato.id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            factoring.items.remove(item);
            factoring.items.add(item + 1, dato);
            itemsPagos.add(item + 1, itemsPagos.remove(item));

            fillChequesTable();
            updateButtons();
            tablaCheques.addRowSelectionInterval(item + 1, item + 1);
        }
    }

    /**
     * Mirror of bajarCheque, moving up. With A,B,C and C selected (row 2), the result is A,C,B
     * with row 1 selected. The popup enables this only when a row above exists.
     */
    private void subirCheque(ActionEvent evt) {
        int item = tablaCheques.getSelectedRow();
        FactoringItem dato = (FactoringItem) factoring.items.get(item);

        if (modo == 3) {
            factoring.items.remove(item);
            factoring.items.add(item - 1, dato);
            itemsPagos.add(item - 1, itemsPagos.remove(item));

            fillChequesTable();
            updateButtons();
            tablaCheques.addRowSelectionInterval(item - 1, item - 1);
        } else if (modo == 2) {
            try {
                AppContext.DataAccess.subirItem(AppContext.Session, factoring.id, dato.id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            factoring.items.remove(item);
            factoring.items.add(item - 1, dato);
            itemsPagos.add(item - 1, itemsPagos.remove(item));

            fillChequesTable();
            updateButtons();
            tablaCheques.addRowSelectionInterval(item - 1, item - 1);
        }
    }

    /**
     * Asks for a list id, with -1 from the prompt meaning cancelled. Fetches the list's payments
     * and adds each one that passes the same three tests as onAgregarCheque; the others are
     * skipped without a message. A payment that appears twice is added once, because findItem sees
     * the copy added earlier in the loop. Each accepted cheque refills the table through
     * agregarCheque.
     */
    private void agregarDeLista(ActionEvent evt) {
        int listaId = UtilI.askInt(this, "ID de Lista?", null, 1);
        if (listaId == -1) {
            return;
        }

        Lista lista;
        Vector pagos;
        try {
            lista = AppContext.DataAccess.getLista(AppContext.Session, listaId);
            if (lista == null) {
                UtilI.showMessage(this, "(YA) NO EXISTE Lista de ID " + listaId);
                return;
            }

            pagos = AppContext.CatalogService.getListPayments(AppContext.Session, lista.paymentIds());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        for (int x = 0; x < pagos.size(); x++) {
            Payment pago = (Payment) pagos.get(x);
            if (pago.type.equals("CH") && pago.factoringId == 0 && factoring.findItem(pago.id) == null) {
                agregarCheque(pago);
            }
        }
    }

    /**
     * Resets both buttons to black first, so only one shows a colour: SÍ in green when
     * reciboTerminado is 1, NO in red otherwise.
     */
    private void actualizarColores() {
        btnNoRecibo.setForeground(new Color(0, 0, 0));
        btnSiRecibo.setForeground(new Color(0, 0, 0));

        if (factoring.reciboTerminado == 1) {
            btnSiRecibo.setForeground(new Color(30, 255, 30));
        } else {
            btnNoRecibo.setForeground(new Color(255, 30, 30));
        }
    }

    /**
     * Fetches only the received payments again and rebuilds their table; on failure the previous
     * list and table stay as they were.
     */
    private void recargarPagos() {
        try {
            pagosRecibidos = AppContext.CatalogService.getPagosFactoring(AppContext.Session, factoring.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        fillPagosTable();
    }
}

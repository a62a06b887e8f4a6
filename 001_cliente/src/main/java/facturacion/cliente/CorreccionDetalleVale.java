/*
 * Shows the detail lines of one exit voucher revision by revision, and lets the user build and
 * save a new revision. The constructor does all the work through inicializar. It builds the
 * widgets, may fix the user to one warehouse by permission, and then either starts a new revision
 * (mode 3) or loads the latest one for viewing (mode 2). Every handler changes the in-memory
 * revision or mode, reloads the table, and then calls actualizarEstado, which sets which buttons
 * and menu items are enabled. guardarRevision sends the revision to CatalogService, and
 * cancelarCambios throws the edits away by reloading the latest revision from the server.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.ValeSalida;
import facturacion.ent.VoucherDetail;
import facturacion.ent.VoucherRevision;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class CorreccionDetalleVale extends JDialog implements ActionListener, KeyListener, MouseListener {

    /**
     * actualizarEstado and the Delete-key handler treat 3 and 4 alike as edit modes, and
     * editarDetalle treats any mode other than 2 as editing.
     */
    private int mode; // 2=consulta, 3=nueva revision
    /**
     * When true, the dialog exists only for one new revision: actualizarEstado closes it as soon
     * as mode is no longer 3, for example after a save or cancel.
     */
    private boolean esNuevo = false;
    private ValeSalida vale;
    private VoucherRevision revision;
    private Warehouse bodega;
    /**
     * Rebuilt from revision.details each time cargarDetalles runs.
     */
    private Informe tablaModelo;
    /**
     * Set when permission 7022 holds. Rows whose warehouse differs from bodega can then not be
     * deleted or moved to another warehouse, and they open in mode 2 when double-clicked.
     */
    private boolean limitadoBodega = false;

    /**
     * Construction builds the widgets, loads data and shows the dialog; a load failure leaves it
     * unshown.
     */
    public CorreccionDetalleVale(JDialog panel, boolean modal, ValeSalida valeSalida, boolean nuevo) {
        super(panel, modal);
        vale = valeSalida;
        esNuevo = nuevo;
        inicializar();
    }

    private void inicializar() {
        crearComponentes();

        // The fixed warehouse comes from findWarehouse with -1; if that lookup fails the error is
        // shown and the dialog is never displayed.
        if (Permiso.ok(7022)) {
            try {
                bodega = AppContext.DataAccess.findWarehouse(AppContext.Session, -1);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            txtBodega.setText(bodega.name);
            limitadoBodega = true;
        }

        // The listener calls actualizarEstado while mode is still 0; it only reads revision.number
        // when mode is 2, so a null revision is not touched before loading.
        tablaDetalles.getSelectionModel().addListSelectionListener(new SeleccionDetalleListener(this));
        txtNumeroVale.setText("" + vale.numero);
        if (esNuevo) {
            iniciarNuevaRevision();
        } else {
            // If the latest revision can't be fetched, the method returns before showWindow, so
            // the dialog is not displayed.
            if (!cargarUltimaRevision()) {
                return;
            }
            mode = 2;
            actualizarEstado();
        }
        UtilI.showWindow(this);
    }

    /**
     * Recomputes every enabled flag from mode, voucher state, current revision and table
     * selection. Example: in mode 2, viewing revision 1 of a voucher whose ultimaRevision is 3,
     * both < and > are enabled; at revision 3 only < is.
     */
    final void actualizarEstado() {
        if (esNuevo && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }
        // A new revision can be started only while viewing, with voucher estado 0 and no bloqueo
        // text.
        btnAgregar.setEnabled(mode == 2 && vale.estado == 0 && vale.bloqueo.length() == 0);
        btnCancelar.setEnabled(mode == 3 || mode == 4);
        btnGuardar.setEnabled(mode == 3 || mode == 4);
        panelBodega.setVisible(mode == 3 || mode == 4);
        btnAnterior.setEnabled(mode == 2 && revision.number > 0);
        btnSiguiente.setEnabled(mode == 2 && revision.number < vale.ultimaRevision);
        int fila = tablaDetalles.getSelectedRow();
        menuCorregirBodega.setEnabled((mode == 3 || mode == 4) && fila != -1);
        // Without permission 590, adding is allowed only with permission 591 and only on the
        // voucher's own date.
        if (mode == 2 && !Permiso.ok(590)) {
            if (!Permiso.ok(591) || !UtilFechas.esHoy(vale.date)) {
                btnAgregar.setEnabled(false);
            }
        }
        // A user fixed to a warehouse can never pick another source warehouse.
        if (limitadoBodega) {
            btnBuscarBodega.setEnabled(false);
        }
    }

    /**
     * Places every widget at fixed coordinates. The table starts with an empty model that
     * cargarDetalles replaces, and the correction popup is shown from btnMenu.
     */
    private void crearComponentes() {

        menuPopup = new JPopupMenu();
        menuCorregirBodega = new JMenuItem();
        panelPrincipal = new JPanel();
        lblNumeroVale = new JLabel();
        txtNumeroVale = new JTextField();
        panelDetalles = new JPanel();
        scrollDetalles = new JScrollPane();
        tablaDetalles = new JTable();
        panelBodega = new JPanel();
        lblBodega = new JLabel();
        txtBodega = new JTextField();
        btnBuscarBodega = new JButton();
        lblAgregar = new JLabel();
        btnProducto = new JButton();
        lblRevision = new JLabel();
        txtRevision = new JTextField();
        panelBotones = new JPanel();
        btnAgregar = new JButton();
        btnGuardar = new JButton();
        btnCancelar = new JButton();
        btnMenu = new JButton();
        lblUsuario = new JLabel();
        txtUsuario = new JTextField();
        lblFecha = new JLabel();
        txtFecha = new JTextField();
        btnAnterior = new JButton();
        btnSiguiente = new JButton();
        lblTipoVale = new JLabel();
        txtTipoVale = new JTextField();

        menuCorregirBodega.setText("corregir bodega...");
        menuCorregirBodega.addActionListener(this);
        menuPopup.add(menuCorregirBodega);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Correcci\u00f3n Detalles Vale de Salida");
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        lblNumeroVale.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblNumeroVale.setText("N\u00b0 Vale");
        panelPrincipal.add(lblNumeroVale, new AbsoluteConstraints(144, 9, -1, -1));

        txtNumeroVale.setEditable(false);
        panelPrincipal.add(txtNumeroVale, new AbsoluteConstraints(144, 27, 72, -1));

        panelDetalles.setBorder(BorderFactory.createTitledBorder(null, "Detalles", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelDetalles.setLayout(new BorderLayout());

        tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        // Keys drive row deletion (Delete) and mouse clicks drive row editing (double-click).
        tablaDetalles.addKeyListener(this);
        tablaDetalles.addMouseListener(this);
        scrollDetalles.setViewportView(tablaDetalles);

        panelDetalles.add(scrollDetalles, BorderLayout.CENTER);

        panelBodega.setLayout(new FlowLayout(FlowLayout.RIGHT));

        lblBodega.setText("DE LA BODEGA :    ");
        panelBodega.add(lblBodega);

        txtBodega.setEditable(false);
        txtBodega.setPreferredSize(new Dimension(190, 20));
        panelBodega.add(txtBodega);

        btnBuscarBodega.setText("...");
        btnBuscarBodega.addActionListener(this);
        panelBodega.add(btnBuscarBodega);

        lblAgregar.setText("     AGREGAR :  ");
        panelBodega.add(lblAgregar);

        btnProducto.setText("Producto");
        btnProducto.addActionListener(this);
        panelBodega.add(btnProducto);

        panelDetalles.add(panelBodega, BorderLayout.SOUTH);

        panelPrincipal.add(panelDetalles, new AbsoluteConstraints(9, 63, 648, 207));

        lblRevision.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblRevision.setText("N\u00b0 Revisi\u00f3n");
        panelPrincipal.add(lblRevision, new AbsoluteConstraints(234, 9, -1, -1));

        txtRevision.setEditable(false);
        panelPrincipal.add(txtRevision, new AbsoluteConstraints(234, 27, 72, -1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);
        panelBotones.add(btnAgregar);

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);
        panelBotones.add(btnGuardar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        btnMenu.setText("...");
        // A mouse listener rather than an action listener, so the popup can open at the press
        // point.
        btnMenu.addMouseListener(this);
        panelBotones.add(btnMenu);

        panelPrincipal.add(panelBotones, new AbsoluteConstraints(108, 333, 486, 27));

        lblUsuario.setText("Usuario");
        panelPrincipal.add(lblUsuario, new AbsoluteConstraints(27, 288, -1, -1));

        txtUsuario.setEditable(false);
        panelPrincipal.add(txtUsuario, new AbsoluteConstraints(99, 288, 99, -1));

        lblFecha.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblFecha.setText("Fecha");
        panelPrincipal.add(lblFecha, new AbsoluteConstraints(324, 9, -1, -1));

        txtFecha.setEditable(false);
        panelPrincipal.add(txtFecha, new AbsoluteConstraints(324, 27, 90, -1));

        btnAnterior.setText("<");
        btnAnterior.addActionListener(this);
        panelPrincipal.add(btnAnterior, new AbsoluteConstraints(567, 27, -1, -1));

        btnSiguiente.setText(">");
        btnSiguiente.addActionListener(this);
        panelPrincipal.add(btnSiguiente, new AbsoluteConstraints(612, 27, -1, -1));

        lblTipoVale.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblTipoVale.setText("Tipo Vale");
        panelPrincipal.add(lblTipoVale, new AbsoluteConstraints(18, 9, -1, -1));

        txtTipoVale.setEditable(false);
        panelPrincipal.add(txtTipoVale, new AbsoluteConstraints(18, 27, 108, -1));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 666, 369));

        pack();
    }

    /**
     * Routes each button or menu event to its handler by comparing the event source.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == btnBuscarBodega) {
            seleccionarBodega(event);
        } else if (event.getSource() == btnProducto) {
            agregarProducto(event);
        } else if (event.getSource() == btnAgregar) {
            agregarRevision(event);
        } else if (event.getSource() == btnGuardar) {
            guardarRevision(event);
        } else if (event.getSource() == btnCancelar) {
            cancelarCambios(event);
        } else if (event.getSource() == btnAnterior) {
            revisionAnterior(event);
        } else if (event.getSource() == btnSiguiente) {
            revisionSiguiente(event);
        } else if (event.getSource() == menuCorregirBodega) {
            corregirBodega(event);
        }
    }

    public void keyPressed(KeyEvent event) {
        if (event.getSource() == tablaDetalles) {
            eliminarDetalleTecla(event);
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == tablaDetalles) {
            editarDetalle(event);
        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    /**
     * The popup opens on press, at the cursor position inside btnMenu.
     */
    public void mousePressed(MouseEvent event) {
        if (event.getSource() == btnMenu) {
            mostrarMenu(event);
        }
    }

    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Builds one row per detail: ordinal such as "1.-", warehouse name, quantity, product code and
     * product name, with column 2 formatted as a quantity. Each row needs a warehouse lookup and
     * two catalog lookups. If any lookup fails, the error is shown and the method returns before
     * fillTable, so the table keeps its previous contents.
     */
    private void cargarDetalles() {
        String[] cabeceras = new String[]{" ", "Bodega", "Movimiento", "C\u00f3digo", "\u00cdtem"};
        tablaModelo = new Informe(cabeceras);
        tablaModelo.setTipoCol(2, Informe.COL_CANT);
        tablaModelo.formatearCifras(new int[]{2});
        int[] anchos = new int[]{6, 17, 11, 15, 51};
        for (int i = 0; i < revision.details.size(); i++) {
            Vector fila = new Vector();
            VoucherDetail detalle = (VoucherDetail) revision.details.get(i);
            fila.add((i + 1) + ".-");
            String bod;
            try {
                bod = AppContext.DataAccess.getWarehouseName(AppContext.Session, detalle.warehouseId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            fila.add(bod);
            fila.add(detalle.quantity);
            try {
                // Overwrites the detail's code and description with catalog values, so the
                // description set in agregarProducto is replaced here.
                detalle.code = AppContext.CatalogService.getProductCode(AppContext.Session, detalle.productId);
                detalle.description = AppContext.CatalogService.getProductName(AppContext.Session, detalle.productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            fila.add(detalle.code);
            fila.add(detalle.description);
            tablaModelo.agregarFila(fila);
        }
        UtilI.fillTable(tablaDetalles, anchos, tablaModelo);
    }

    /**
     * Replaces revision with the server's latest one, calling preparar before use. It also raises
     * vale.ultimaRevision so the > button's upper bound matches the server. Returns false, leaving
     * revision unchanged, if the fetch fails.
     */
    private boolean cargarUltimaRevision() {
        VoucherRevision revisionTmp;
        try {
            revisionTmp = AppContext.CatalogService.getLastRevision(AppContext.Session, vale.numero);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        revisionTmp.preparar();
        revision = revisionTmp;
        vale.ultimaRevision = revisionTmp.number;
        mostrarRevision();
        return true;
    }

    /**
     * Loads a specific revision number. A missing revision shows a message and returns false with
     * the current revision kept.
     */
    private boolean cargarRevision(int numero) {
        VoucherRevision revisionTmp;
        try {
            revisionTmp = AppContext.CatalogService.getRevision(AppContext.Session, vale.numero, numero);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if (revisionTmp == null) {
            UtilI.showMessage(this, "NO EXISTE Revisi\u00f3n N\u00b0" + numero);
            return false;
        }
        revisionTmp.preparar();
        revision = revisionTmp;
        mostrarRevision();
        return true;
    }

    private void iniciarCarga() {
        UtilI.enableComponents(this, true);
        cargarDetalles();
    }

    /**
     * Enables the components and loads the table. If revision.id is 0 it stops there and leaves
     * the header fields as they were; otherwise it fills the header and reloads the table again.
     */
    private void mostrarRevision() {
        iniciarCarga();
        if (revision.id == 0) {
            return;
        }
        txtTipoVale.setText("Vale de Salida");
        txtNumeroVale.setText("" + vale.numero);
        txtFecha.setText("" + revision.date);
        // Revision number 0 is displayed as N/A.
        txtRevision.setText("N/A");
        if (revision.number > 0) {
            txtRevision.setText("" + revision.number);
        }
        if (revision.user != null) {
            txtUsuario.setText(revision.user);
        }
        recargarDetalles();
    }

    private void recargarDetalles() {
        cargarDetalles();
    }

    /**
     * commitEdits runs first so pending cell edits reach the revision before it is sent. The
     * returned number becomes both the revision number and the voucher's last revision. On failure
     * the dialog stays in edit mode with the edits intact.
     */
    private void guardarRevision(ActionEvent event) {
        UtilI.commitEdits(this);
        try {
            revision.number = AppContext.CatalogService.saveRevision(AppContext.Session, revision);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (revision.number > 0) {
            txtRevision.setText("" + revision.number);
        }
        vale.ultimaRevision = revision.number;
        mode = 2;
        actualizarEstado();
    }

    /**
     * Discards all unsaved changes by reloading the latest stored revision, then returns to
     * viewing; when esNuevo, this closes the dialog.
     */
    private void cancelarCambios(ActionEvent event) {
        cargarUltimaRevision();
        mode = 2;
        actualizarEstado();
    }

    /**
     * Deletes the selected row from the in-memory revision when Delete (key code 127) is pressed
     * in an edit mode.
     */
    private void eliminarDetalleTecla(KeyEvent event) {
        if (mode != 3 && mode != 4) {
            return;
        }
        if (event.getKeyCode() != 127) {
            return;
        }
        int fila = tablaDetalles.getSelectedRow();
        if (fila == -1) {
            return;
        }
        // A user fixed to a warehouse may delete only rows of that warehouse.
        if (limitadoBodega && ((VoucherDetail) revision.details.get(fila)).warehouseId != bodega.id) {
            UtilI.showWarning(this, "No se puede eliminar detalle pues ud est\u00e1 limitado detalles de vales de stock de su bodega");
            return;
        }
        revision.eliminarDetalle(fila);
        cargarDetalles();
        actualizarEstado();
    }

    /**
     * Handles a double-click. In mode 2 it opens a non-modal product view; otherwise a modal
     * detail dialog opens, and a null result means cancel, so nothing changes.
     */
    private void editarDetalle(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }
        int fila = tablaDetalles.getSelectedRow();
        if (fila == -1) {
            return;
        }
        VoucherDetail detalle = (VoucherDetail) revision.details.get(fila);
        if (mode == 2) { // consulta
            new ProductDetailDialog(this, false, detalle.productId);
        } else {
            // Example: in mode 3 with the user fixed to warehouse 4, a row from warehouse 5 is
            // passed with mode 2 instead of 3.
            int modo = mode;
            // validar bodega
            if (limitadoBodega && detalle.warehouseId != bodega.id) {
                modo = 2;
            }
            VoucherDetailDialog dialog = new VoucherDetailDialog(this, true, DocumentTypes.VALE_SALIDA, detalle, modo);
            if (dialog.getResultado() == null) {
                return;
            }
            detalle = dialog.getResultado();
            revision.replaceDetail(detalle, fila);
            recargarDetalles();
            actualizarEstado();
        }
    }

    /**
     * The chosen warehouse applies only to products added afterwards; existing rows keep theirs.
     */
    private void seleccionarBodega(ActionEvent event) {
        WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        bodega = (Warehouse) dialog.getResult();
        txtBodega.setText(bodega.name);
    }

    /**
     * Adds a line in three steps: warehouse required, then quantity (default "1"), then product.
     * Cancelling any step adds nothing.
     */
    private void agregarProducto(ActionEvent event) {
        if (bodega == null) {
            UtilI.showWarning(this, "Indique la BODEGA primero");
            btnBuscarBodega.requestFocus();
            return;
        }
        BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.FORMATO_CANTIDAD);
        if (cantidad == null) {
            return;
        }
        VoucherDetail detalle = new VoucherDetail();
        detalle.quantity = cantidad;
        detalle.warehouseId = bodega.id;
        // se muestra lista para que selecciones un producto
        ProductSearchDialog listaProductos = new ProductSearchDialog(this, true);
        if (listaProductos.getSelectedProduct() == null) {
            return;
        }
        Product2 p = listaProductos.getSelectedProduct();
        detalle.description = p.description;
        detalle.productId = p.id;
        revision.agregarDetalle(detalle);
        recargarDetalles();
        actualizarEstado();
    }

    private void agregarRevision(ActionEvent event) {
        iniciarNuevaRevision();
    }

    /**
     * Example: viewing revision 3 loads revision 2. If the load fails the current revision stays,
     * but mode is still set to 2.
     */
    private void revisionAnterior(ActionEvent event) {
        cargarRevision(revision.number - 1);
        mode = 2;
        actualizarEstado();
    }

    private void revisionSiguiente(ActionEvent event) {
        cargarRevision(revision.number + 1);
        mode = 2;
        actualizarEstado();
    }

    private void mostrarMenu(MouseEvent event) {
        menuPopup.show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Moves every selected row to one chosen warehouse. All rows are checked before any change, so
     * a single row from another warehouse aborts the whole correction.
     */
    private void corregirBodega(ActionEvent event) {
        WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        Warehouse bodega_x = (Warehouse) dialog.getResult();
        int[] filas = tablaDetalles.getSelectedRows();
        // A user fixed to a warehouse may correct only rows of that warehouse.
        for (int i = 0; i < filas.length; i++) {
            if (limitadoBodega && ((VoucherDetail) revision.details.get(filas[i])).warehouseId != bodega.id) {
                UtilI.showWarning(this, "No se puede corregir bodega pues ud est\u00e1 limitado detalles de vales de stock de su bodega");
                return;
            }
        }
        revision.setWarehouse(filas, bodega_x.id);
        cargarDetalles();
        actualizarEstado();
    }

    /**
     * Starts from a fresh copy of the latest stored revision and raises its number locally.
     * Example: latest revision 2 becomes 3 until saved. Users not fixed to a warehouse get the
     * default one, and the session nick is shown as the user.
     */
    private boolean iniciarNuevaRevision() {
        if (!cargarUltimaRevision()) {
            return false;
        }
        revision.number += 1;
        txtRevision.setText("" + revision.number);
        if (!limitadoBodega) {
            bodega = DocumentTypes.defaultWarehouse;
            txtBodega.setText(bodega.name);
        }
        txtUsuario.setText(AppContext.Session.nick);
        mode = 3;
        actualizarEstado();
        return true;
    }

    // declaracion de variables
    private JButton btnAgregar;
    private JButton btnBuscarBodega;
    private JButton btnCancelar;
    private JButton btnSiguiente;
    private JButton btnGuardar;
    private JButton btnAnterior;
    private JButton btnMenu;
    private JButton btnProducto;
    private JLabel lblNumeroVale;
    private JLabel lblAgregar;
    private JLabel lblUsuario;
    private JLabel lblBodega;
    private JLabel lblFecha;
    private JLabel lblTipoVale;
    private JLabel lblRevision;
    private JPanel panelPrincipal;
    private JPanel panelBotones;
    private JPanel panelDetalles;
    private JMenuItem menuCorregirBodega;
    private JPanel panelBodega;
    private JPopupMenu menuPopup;
    private JScrollPane scrollDetalles;
    /**
     * Handlers index revision.details by the selected row number, so table rows must stay in
     * details order.
     */
    private JTable tablaDetalles;
    private JTextField txtBodega;
    private JTextField txtFecha;
    private JTextField txtRevision;
    private JTextField txtNumeroVale;
    private JTextField txtTipoVale;
    private JTextField txtUsuario;
}

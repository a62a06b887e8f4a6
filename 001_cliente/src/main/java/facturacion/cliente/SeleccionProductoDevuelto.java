/*
 * Lets the user pick a line from an earlier sales document, or build one by hand, to record as
 * returned, and hands it back as a line with negative quantity. The user picks a document type,
 * types a number and searches; buscarDocumento loads the document and fills the table from its
 * positive-quantity lines, keeping each row's line number and already-returned quantity as hidden
 * extras. A double click or Enter on a row runs devolverItem, which asks for a quantity, checks it
 * against what is still unreturned, rewrites that document line in place and closes the dialog.
 * The dialog listens to all its own components and routes each event by its source. After closing,
 * getItemSeleccionado gives the chosen line, or null if none was confirmed.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialogo para seleccionar item de un documento para producto devuelto.
 */
public class SeleccionProductoDevuelto
        extends JDialog
        implements ActionListener, KeyListener, MouseListener, WindowListener {

    private int tipoDocumento = 1;
    private int tipoDocumentoCodigo;
    /**
     * Row model of the table, rebuilt on each successful search; null until the first one, which
     * moverSeleccion checks before moving into the table.
     */
    private Informe tablaDetalles;
    /**
     * Last document found; devolverItem edits one of its lines directly rather than a copy made
     * here.
     */
    private Invoice documento;
    /**
     * Result read by the caller; set only by devolverItem or agregarItemManual, so closing by
     * Cancel or the window button leaves it null.
     */
    private DocumentLine itemSeleccionado = null;
    /**
     * Only the manual entry prompt reads this; lines taken from a document get their price from
     * whether that document has discounts.
     */
    private int modoPrecio = 0; //1: muestra bruto, 0: muestra neto
    private JButton btnBuscar;
    private JButton btnCancelar;
    private JButton btnIndicarDatos;
    private JButton btnTipoDocumento;
    private ButtonGroup grupoBotones;
    private JLabel lblFechaDoc;
    private JLabel lblTipoDoc;
    private JLabel lblNumeroDoc;
    private JPanel panelPrincipal;
    private JPanel panelBotones;
    private JPanel panelIndicarDatos;
    private JScrollPane scrollTabla;
    private JLabel lblDetalles;
    private JPanel panelTabla;
    private JTable tablaDetalle;
    private JTextField txtFechaDoc;
    private JTextField txtNumeroDoc;
    private JTextField txtTipoDoc;

    /**
     * Constructor
     */
    public SeleccionProductoDevuelto(JDialog parent, boolean modal, int _tipoDocumento,
            int _modoPrecio) {
        super(parent, modal);

        configurar(_tipoDocumento, _modoPrecio);

    }

    /**
     * Configura el formulario
     */
    private void configurar(int _tipoDocumento, int _modoPrecio) {
        construirComponentes();

        tipoDocumentoCodigo = _tipoDocumento;
        modoPrecio = _modoPrecio;
        // The type may be changed later through seleccionarTipo, which updates both this code and
        // the field.
        txtTipoDoc.setText(DocumentTypes.getNombre(tipoDocumentoCodigo));

        //Permisos
        if (Permiso.ok(1362) == false) {
            btnIndicarDatos.setEnabled(false);
        }

        //Foco en el numero de documento
        txtNumeroDoc.requestFocus();

        //Centrar formulario
        UtilI.showWindow(this);

    }

    /**
     * Busca el documento seleccionado
     */
    private void buscarDocumento() {


        // Runs before the number field's text is read, so validation sees what the user last
        // typed.
        UtilI.commitEdits(this);

        //Valida el numero de documento
        if (Validador.esLong(txtNumeroDoc.getText(), 1L) == false) {
            UtilI.showMessage(this, "Ingrese correcto N\u00b0 de documento");
            txtNumeroDoc.requestFocus();

            return;
        }

        long numeroDocumento = Long.parseLong(txtNumeroDoc.getText());
        // Kept so a search that finds nothing leaves the previous document as the one devolverItem
        // works on.
        Invoice documentoAnterior = documento;

        try {
            if (DocumentTypes.esElectronico(tipoDocumentoCodigo)) {
                documento = facturacion.app.AppContext.DataAccess.findDocument(
                        facturacion.app.AppContext.Session, numeroDocumento, tipoDocumentoCodigo);
            } else {
                documento = facturacion.app.AppContext.DataAccess.findDocument(
                        facturacion.app.AppContext.Session, numeroDocumento, tipoDocumentoCodigo);
            }
        } catch (Exception e) {
            // The assignment never happened, so documento still holds the earlier document and the
            // table is left as it was.
            UtilI.showError(this, e);

            return;
        }

        if (documento == null) {
            // The date field and table still show the previous document, which matches the
            // restored value.
            documento = documentoAnterior;
            UtilI.showMessage(this, "No se encuentra " + DocumentTypes.getNombre(tipoDocumentoCodigo) + " N\u00b0 " +
                    numeroDocumento);
            txtNumeroDoc.requestFocus();

            return;
        }

        txtFechaDoc.setText(documento.date + "");
        tablaDetalles = new Informe();


        // Lines with zero or negative quantity are left out, so a table row index is not the same
        // as a line position; the hidden nItem extra maps a row back to its line.
        for (int pos = 0; pos < documento.getDetalles().size(); pos++) {
            DocumentLine item = (DocumentLine) documento.getDetalles().get(pos);

            //Solo items con cantidad positiva
            if (item.quantity.compareTo(BigDecimal.ZERO) > 0) {
                // Nine values per row: line number, already-returned quantity, quantity, code,
                // description, unit price, discount, line total and amount.
                tablaDetalles.agregarComoFila(new Object[]{new Integer(item.numeroItem),
                    item.cantidadDevuelta,
                    item.quantity,
                    item.code,
                    item.description,
                    item.unitPrice,
                    item.discount,
                    item.totalPrice,
                    item.totalAmount});
            }
        }

        //Cantidad ya devuelta
        tablaDetalles.pasarAExtra(1, "cantidadYaDevuelta");
        // The already-returned column at index 1 is moved out first; moving index 0 first would
        // shift it to index 0 and the wrong column would be taken. Afterwards the sold quantity
        // sits in column 0, which devolverItem reads.
        tablaDetalles.pasarAExtra(0, "nItem");
        Informe.fundirColsDescuento(tablaDetalles, 4, 5);

        // Six titles, matching the six widths below and the columns left after the extras are
        // removed and the discount columns are merged.
        String[] columnas = {"Cantidad", "Código", "Descripción", "Precio U.",
                "desc.", "Precio Total"};
        tablaDetalles.setTitulosColumnas(columnas);

        //Alinear numeros a la derecha
        int[] columnasAderechar = {0, 3, 4, 5};
        // Indexes refer to the six visible columns: quantity, unit price, discount and total.
        tablaDetalles.formatearCifras(columnasAderechar);

        int[] anchos = {11, 14, 43, 12, 8, 12};
        // Replaces the placeholder model set up in construirComponentes.
        UtilI.fillTable(tablaDetalle, anchos, tablaDetalles);

    }

    private void limpiarDetalle() {

    }

    /**
     * Construye los componentes del Formulario
     */
    private void construirComponentes() {


        // Every listener added below is this dialog itself, so each handler must compare the event
        // source before acting.
        grupoBotones = new ButtonGroup();
        panelPrincipal = new JPanel();
        lblDetalles = new JLabel();
        txtTipoDoc = new JTextField();
        btnTipoDocumento = new JButton();
        lblNumeroDoc = new JLabel();
        lblTipoDoc = new JLabel();
        txtNumeroDoc = new JTextField();
        panelBotones = new JPanel();
        btnCancelar = new JButton();
        panelTabla = new JPanel();
        scrollTabla = new JScrollPane();
        tablaDetalle = new JTable();
        lblFechaDoc = new JLabel();
        txtFechaDoc = new JTextField();
        btnBuscar = new JButton();
        panelIndicarDatos = new JPanel();
        btnIndicarDatos = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Selecci\u00f3n de Producto Devuelto");
        addWindowListener(this);
        // Absolute layout: every component is placed with fixed x, y, width and height
        // constraints, so moving one means editing its numbers by hand.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblDetalles.setText("Detalles del Documento: (haga doble click en detalle y confirme cantidad)");
        panelPrincipal.add(lblDetalles, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

        txtTipoDoc.setEditable(false);
        panelPrincipal.add(txtTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 198, -1));

        btnTipoDocumento.setText("...");
        btnTipoDocumento.addActionListener(this);
        panelPrincipal.add(btnTipoDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 27, -1, -1));

        lblNumeroDoc.setText("N\u00b0 Doc");
        panelPrincipal.add(lblNumeroDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        lblTipoDoc.setText("Tipo Doc");
        panelPrincipal.add(lblTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        txtNumeroDoc.addActionListener(this);
        txtNumeroDoc.addKeyListener(this);
        panelPrincipal.add(txtNumeroDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, 90, -1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 360, 603, 36));

        panelTabla.setLayout(new BorderLayout());

        // Four empty rows with no columns stand in until the first search fills the table.
        tablaDetalle.setModel(new DefaultTableModel(new Object[][]{
                    {},
                    {},
                    {},
                    {}
                }, new String[]{

                }));
        // The table gets both mouse and key listeners so a row can be confirmed by double click or
        // by Enter.
        tablaDetalle.addMouseListener(this);
        tablaDetalle.addKeyListener(this);
        scrollTabla.setViewportView(tablaDetalle);

        panelTabla.add(scrollTabla, BorderLayout.CENTER);

        panelPrincipal.add(panelTabla, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 126, 576, 216));

        lblFechaDoc.setText("Fecha Doc");
        panelPrincipal.add(lblFechaDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        txtFechaDoc.setEditable(false);
        panelPrincipal.add(txtFechaDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, 90, -1));

        btnBuscar.setText("Buscar");
        btnBuscar.addActionListener(this);
        panelPrincipal.add(btnBuscar, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, -1, -1));

        panelIndicarDatos.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnIndicarDatos.setText("Indicar Datos Directamente");
        btnIndicarDatos.addActionListener(this);
        panelIndicarDatos.add(btnIndicarDatos);

        panelPrincipal.add(panelIndicarDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 18, 216, 45));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 621, 396));

        // Sizes the dialog from the constraint of the main panel, 621 by 396.
        pack();
    }

    /**
     * An ActionEvent from txtNumeroDoc comes from pressing Enter in that field, so Enter there and
     * the Buscar button both run the same search.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource() == btnTipoDocumento) {
            seleccionarTipo(evt);
        } else if (evt.getSource() == txtNumeroDoc) {
            alBuscarNumero(evt);
        } else if (evt.getSource() == btnCancelar) {
            cerrarDialogo(evt);
        } else if (evt.getSource() == btnBuscar) {
            alBuscar(evt);
        } else if (evt.getSource() == btnIndicarDatos) {
            agregarItemManual(evt);
        }


    }

    /**
     * Down arrow in the number field hands focus to the table, and Enter in the table confirms the
     * selected row.
     */
    @Override
    public void keyPressed(KeyEvent evt) {


        if (evt.getSource() == txtNumeroDoc) {
            moverSeleccion(evt);
        } else if (evt.getSource() == tablaDetalle) {
            confirmarConEnter(evt);
        }


    }

    @Override
    public void keyReleased(KeyEvent evt) {


    }

    @Override
    public void keyTyped(KeyEvent evt) {


    }

    /**
     * Single clicks reach here too; confirmarConDobleClic filters on the click count.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {


        if (evt.getSource() == tablaDetalle) {
            confirmarConDobleClic(evt);
        }


    }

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

    @Override
    public void windowActivated(WindowEvent evt) {


    }

    @Override
    public void windowClosed(WindowEvent evt) {


    }

    /**
     * Closing from the title bar only disposes the dialog, leaving itemSeleccionado untouched.
     */
    @Override
    public void windowClosing(WindowEvent evt) {


        if (evt.getSource() == this) {
            cerrarVentana(evt);
        }

    }

    @Override
    public void windowDeactivated(WindowEvent evt) {


    }

    @Override
    public void windowDeiconified(WindowEvent evt) {


    }

    @Override
    public void windowIconified(WindowEvent evt) {


    }

    @Override
    public void windowOpened(WindowEvent evt) {


    }

    /**
     * Cancel leaves itemSeleccionado as it is, so the caller sees null unless a line was already
     * chosen.
     */
    private void cerrarDialogo(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Offers five document types; the chosen code replaces tipoDocumentoCodigo for the next
     * search.
     */
    private void seleccionarTipo(ActionEvent evt) {
        int[] documentTypes = {DocumentTypes.FACTURA,
            DocumentTypes.FACTURA_ELECTRONICA,
            DocumentTypes.BOLETA,
            DocumentTypes.BOLETA_ELECTRONICA,
            DocumentTypes.GUIA};
        DocumentTypeChooser dialog = new DocumentTypeChooser(this, true, documentTypes);

        // A nonpositive id means the chooser closed without a choice, and the current type is
        // kept.
        if (dialog.getSelectedId() <= 0) {
            return;
        }

        tipoDocumentoCodigo = dialog.getSelectedId();
        txtTipoDoc.setText(DocumentTypes.getNombre(tipoDocumentoCodigo));


        limpiarDetalle();
        txtNumeroDoc.requestFocus();
    }

    private void cerrarVentana(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Key codes are compared as raw ints; any key other than Enter is ignored.
     */
    private void confirmarConEnter(KeyEvent evt) {

        //Enter
        if (evt.getKeyCode() != 10) {
            return;
        }

        if (tablaDetalle.getSelectedRow() == -1) {
            return;
        }

        devolverItem();
    }

    private void alBuscarNumero(ActionEvent evt) {
        buscarDocumento();
    }

    private void alBuscar(ActionEvent evt) {
        buscarDocumento();
    }

    private void confirmarConDobleClic(MouseEvent evt) {
        //Si no hay nada seleccionado
        if (tablaDetalle.getSelectedRow() == -1) {
            return;
        }

        //Solo si es doble click
        if (evt.getClickCount() != 2) {
            return;
        }

        devolverItem();
    }

    /**
     * Shared by Enter and double click; the row is read again here so both paths check for no
     * selection.
     */
    private void devolverItem() {
        int item = tablaDetalle.getSelectedRow();
        if (item == -1) {
            return;
        }
        //Valida cantidad
        //Cantidad original
        BigDecimal cantidadOriginal = tablaDetalles.getBigDecimal(item, 0);

        //Cantidad ya devuelta
        BigDecimal cantidadYaDevuelta = (BigDecimal) tablaDetalles.getExtra(item, "cantidadYaDevuelta");

        // Example: sold 10 and 3 already returned gives 7; that 7 is offered as the default
        // quantity, an answer of 8 is rejected below and an answer of 5 sets the line quantity to
        // -5.
        BigDecimal cantidadNoDevuelta = cantidadOriginal.subtract(cantidadYaDevuelta);


        //Cantidad a devolver
        BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad?",
                Util.quitarCeros(cantidadNoDevuelta), 0L, false, 6);

        // A null answer means the prompt was cancelled; nothing changes and the dialog stays open.
        if (cantidad == null) {
            return;
        }

        //No puede superar la cantidad no devuelta
        if (cantidad.compareTo(cantidadNoDevuelta) > 0) {
            // Only an excess is rejected here; a quantity equal to what is still unreturned is
            // allowed.
            UtilI.showMessage(this, "Cantidad no puede ser superior a la cantidad original no devuelta.");

            return;
        }

        //Item original
        int nItem = tablaDetalles.getExtraInt(item, "nItem");
        itemSeleccionado = (DocumentLine) documento.getItems().get(nItem - 1);

        //Modifica la cantidad
        itemSeleccionado.quantity = cantidad.negate();

        //Precio segun si el documento tiene descuentos
        if (documento.getDescuentos().size() > 0) {
            // With document-level discounts, the net unit price carries the discount and the line
            // discount is zeroed so it is not applied twice; otherwise the gross price is used and
            // the line discount stays.
            itemSeleccionado.unitPrice = itemSeleccionado.precioUnitarioNeto;
            itemSeleccionado.discount = BigDecimal.ZERO;
        } else {
            itemSeleccionado.unitPrice = itemSeleccionado.precioUnitarioBruto;
        }

        //Referencia al documento original
        if (DocumentTypes.esElectronico(itemSeleccionado.documentType)) {
            // Electronic and non-electronic documents keep their reference to the source line in
            // separate fields; both take the line's own document code, number and line number.
            itemSeleccionado.tipoDocumentoRefElectronico = itemSeleccionado.codigoDocumento;
            itemSeleccionado.numeroDocumentoRefElectronico = itemSeleccionado.numeroDocumento;
            itemSeleccionado.numeroItemRefElectronico = itemSeleccionado.numeroItem;
        } else {
            itemSeleccionado.tipoDocumentoRef = itemSeleccionado.codigoDocumento;
            itemSeleccionado.numeroDocumentoRef = itemSeleccionado.numeroDocumento;
            itemSeleccionado.numeroItemRef = itemSeleccionado.numeroItem;
        }

        // The edited line is now the result; closing here returns control to the caller with it
        // set.
        setVisible(false);
        dispose();
    }

    /**
     * Does nothing before the first search. Down arrow selects row 0 if nothing is selected and
     * the table has rows, or the next row unless the last is selected, then moves focus into the
     * table.
     */
    private void moverSeleccion(KeyEvent evt) {
        //Si no hay nada
        if (tablaDetalles == null) {
            return;
        }

        //Solo con flecha abajo
        if (evt.getKeyCode() != 40) {
            return;
        }

        int selectedRow = tablaDetalle.getSelectedRow();

        //Si no hay nada seleccionado
        if (selectedRow == -1) {
            if (tablaDetalles.size() > 0) {
                tablaDetalle.setRowSelectionInterval(0, 0);
            }
        } //Si es la ultima no hace nada
        else if (selectedRow < (tablaDetalles.size() - 1)) {
            tablaDetalle.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
        }

        tablaDetalle.requestFocus();
    }

    /**
     * Builds a line from a product search when the document cannot be found or used; it is enabled
     * only when the permission check in configurar passes. Three prompts run in order, and
     * cancelling any of them leaves the dialog open.
     */
    private void agregarItemManual(ActionEvent evt) {
        //cantidad
        BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad?",
                BigDecimal.ONE, 0L, false, 6);

        if (cantidad == null) {
            return;
        }

        //Mostrar dialogo para seleccionar los productos
        ProductSearchDialog dialog = new ProductSearchDialog(this, true);

        if (dialog.getSelectedProduct() == null) {
            return;
        }

        Product2 product = dialog.getSelectedProduct();

        //Precio unitneto o bruto?
        String tipo = "Precio U. Neto?(si hubo descuento, apl\u00edquelo)";
        // The prompt text only tells the user which price to type; the value is stored in
        // unitPrice either way.
        if (modoPrecio == 1) {
            tipo = "Precio U. Bruto?(si hubo descuento, apl\u00edquelo)";
        }

        BigDecimal precio = UtilI.askDecimal(this, tipo,
                null, 0L, false, 6);

        if (precio == null) {
            return;
        }

        //Crea el item
        DocumentLine item = new DocumentLine();
        // As with a document line, the quantity is negated; no source-document reference is set on
        // a line built by hand.
        item.quantity = cantidad.negate();
        item.productId = product.id;
        item.tax = new Impuesto(product.codigoImpuesto);
        item.unitPrice = precio;
        item.code = product.code;
        item.description = product.description;

        // Replaces any earlier result, since only one line is returned per dialog.
        itemSeleccionado = item;

        setVisible(false);
        dispose();
    }

    /**
     * Read after the dialog has closed; null means no line was confirmed or built.
     */
    public DocumentLine getItemSeleccionado() {
        return itemSeleccionado;
    }
}

/*
 * Builds a dialog that queries quotation detail lines from AppContext.ReportService and shows them
 * in a detail table and a totals table. Each filter pairs a checkbox with a display field and
 * usually a picker button: the picker stores the chosen object in a field and ticks the checkbox,
 * while the checkbox listener unticks itself when nothing has been picked. Pressing Consultar, or
 * Enter in the code field, runs generarInforme, which turns the ticked filters into arguments,
 * fetches an Informe into resultado and fills both tables. Export and double-click on a detail row
 * both read from resultado, which stays null until a query succeeds.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.PriceView;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own listener for buttons, checkboxes, radios and the detail table; the three
 * dispatch methods below route each event by comparing its source with the component fields.
 */
public class DetallesCotizacionesReport extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Last client chosen through the picker; it is kept when chkCliente is unticked, so ticking
     * the box again reuses this value.
     */
    private Client cliente;
    /**
     * Period returned by VObtPeriodo, also handed back to that dialog as its starting value on the
     * next pick.
     */
    private Periodo periodo;
    /**
     * After a pick in the category tree only one of categoria and producto is non-null;
     * generarInforme uses producto whenever categoria is null.
     */
    private Category categoria;
    private Subcategory producto;
    private Product2 item;
    /**
     * Seller whose person id filters the report; set in the constructor for users without the
     * permission, otherwise by the seller picker.
     */
    private Seller vendedor;
    /**
     * Result of the last successful query, null before the first one; a failed query leaves the
     * previous value and both tables untouched.
     */
    private Informe resultado;

    public DetallesCotizacionesReport(JFrame frame, boolean modal) {
        // configurarComponentes must run first because every step below uses the components it
        // creates.
        super(frame, modal);
        configurarComponentes();

        //--- sin el permiso solo puede ver sus propias cotizaciones
        if (!Permiso.ok(753)) {
            try {
                // Looks up the seller linked to the session's employee id.
                vendedor = AppContext.CatalogService.getSellerForUser(AppContext.Session, AppContext.Session.idEmpleado);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                // On failure the constructor returns here, so the selection listener, the initial
                // state and showWindow below are all skipped and the dialog is never displayed.
                return;
            }

            campoVendedor.setText(vendedor.person.name);
            // Disabling both the picker and the checkbox locks the seller filter to the user's own
            // seller for every query.
            botonVendedor.setEnabled(false);
            // vendedor is assigned above before this tick, so chkVendedorItemStateChanged sees a
            // value and keeps the box selected.
            chkVendedor.setSelected(true);
            chkVendedor.setEnabled(false);
        }

        // Registers RowSelectionHandler5 so that actualizarEstado reruns whenever the detail
        // table's row selection settles.
        tablaDetalle.getSelectionModel().addListSelectionListener(new RowSelectionHandler5(this));

        actualizarEstado();

        // Ticking this box fires chkCodigoDescItemStateChanged, which also moves focus into
        // campoCodigo before the window is shown.
        chkCodigoDesc.setSelected(true);
        UtilI.showWindow(this);
    }

    /**
     * Enables Exportar only once a report exists; called after construction, after each query,
     * when the code filter changes and on each settled row selection.
     */
    final void actualizarEstado() {
        botonExportar.setEnabled(resultado != null);
        int fila = tablaDetalle.getSelectedRow();

    }

    /**
     * Creates and lays out every component; panelFiltros uses absolute coordinates, so moving a
     * control means editing its AbsoluteConstraints, and each interactive control is registered
     * with this dialog as listener.
     */
    private void configurarComponentes() {
        // <editor-fold defaultstate="collapsed" desc="Initialization">
        grupoPrecios = new ButtonGroup();
        grupoDescuento = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelDetalle = new JPanel();
        scrollDetalle = new JScrollPane();
        tablaDetalle = new JTable();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        botonCliente = new JButton();
        campoCliente = new JTextField();
        botonPeriodo = new JButton();
        campoPeriodo = new JTextField();
        chkPeriodo = new JCheckBox();
        chkCliente = new JCheckBox();
        botonItem = new JButton();
        campoItem = new JTextField();
        chkItem = new JCheckBox();
        etiquetaOrdenamiento = new JLabel();
        etiquetaVistaPrecios = new JLabel();
        radioTalCual = new JRadioButton();
        radioSinIva = new JRadioButton();
        radioConIva = new JRadioButton();
        chkCategoria = new JCheckBox();
        campoCategoria = new JTextField();
        botonCategoria = new JButton();
        panelBotones = new JPanel();
        botonConsultar = new JButton();
        botonExportar = new JButton();
        chkVendedor = new JCheckBox();
        campoVendedor = new JTextField();
        botonVendedor = new JButton();
        chkCodigoDesc = new JCheckBox();
        campoCodigo = new JTextField();
        radioDescEnDoc = new JRadioButton();
        radioDescOficial = new JRadioButton();
        ordenamiento = new JComboBox<>();
        chkIL = new JCheckBox();
        scrollResumen = new JScrollPane();
        tablaResumen = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Cotizaciones");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        panelPrincipal.setLayout(new BorderLayout());

        panelDetalle.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Cotizaciones", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelDetalle.setLayout(new BorderLayout());

        // Starts with no rows and no columns; UtilI.fillTable supplies both after a query.
        tablaDetalle.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{

                }
        ));
        // Only the detail table gets a mouse listener, so mouseClicked has a single source to
        // forward.
        tablaDetalle.addMouseListener(this);
        scrollDetalle.setViewportView(tablaDetalle);

        panelDetalle.add(scrollDetalle, BorderLayout.CENTER);

        panelPrincipal.add(panelDetalle, BorderLayout.CENTER);

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(673, 292));
        panelOpciones.setLayout(new BorderLayout());

        panelFiltros.setLayout(new AbsoluteLayout());

        botonCliente.setText("...");
        botonCliente.addActionListener(this);
        panelFiltros.add(botonCliente, new AbsoluteConstraints(423, 36, -1, -1));

        campoCliente.setEditable(false);
        panelFiltros.add(campoCliente, new AbsoluteConstraints(135, 36, 288, -1));

        botonPeriodo.setText("...");
        botonPeriodo.addActionListener(this);
        panelFiltros.add(botonPeriodo, new AbsoluteConstraints(306, 63, -1, -1));

        campoPeriodo.setEditable(false);
        panelFiltros.add(campoPeriodo, new AbsoluteConstraints(135, 63, 171, -1));

        chkPeriodo.setText("Período");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 63, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));

        botonItem.setText("...");
        botonItem.addActionListener(this);
        panelFiltros.add(botonItem, new AbsoluteConstraints(423, 117, -1, -1));

        campoItem.setEditable(false);
        panelFiltros.add(campoItem, new AbsoluteConstraints(135, 117, 288, -1));

        chkItem.setText("Ítem");
        chkItem.addItemListener(this);
        panelFiltros.add(chkItem, new AbsoluteConstraints(9, 117, -1, -1));

        etiquetaOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(etiquetaOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

        etiquetaVistaPrecios.setText("Vista de Precios");
        panelFiltros.add(etiquetaVistaPrecios, new AbsoluteConstraints(27, 202, -1, -1));

        // radioTalCual is preselected, matching the PriceView.AS_IS default that generarInforme
        // uses when neither VAT radio is chosen.
        grupoPrecios.add(radioTalCual);
        radioTalCual.setSelected(true);
        radioTalCual.setText("tal cual son");
        panelFiltros.add(radioTalCual, new AbsoluteConstraints(135, 198, -1, -1));

        grupoPrecios.add(radioSinIva);
        radioSinIva.setText("sin iva");
        panelFiltros.add(radioSinIva, new AbsoluteConstraints(225, 198, -1, -1));

        grupoPrecios.add(radioConIva);
        radioConIva.setText("con iva");
        panelFiltros.add(radioConIva, new AbsoluteConstraints(297, 198, -1, -1));

        chkCategoria.setText("Categoría");
        chkCategoria.addItemListener(this);
        panelFiltros.add(chkCategoria, new AbsoluteConstraints(9, 90, -1, -1));

        campoCategoria.setEditable(false);
        panelFiltros.add(campoCategoria, new AbsoluteConstraints(135, 90, 288, -1));

        botonCategoria.setText("...");
        botonCategoria.addActionListener(this);
        panelFiltros.add(botonCategoria, new AbsoluteConstraints(423, 90, -1, -1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);
        panelBotones.add(botonConsultar);

        botonExportar.setText("Exportar");
        botonExportar.addActionListener(this);
        panelBotones.add(botonExportar);

        // The button row sits inside the filter panel, below the price-view radios.
        panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 234, 360, 27));

        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new AbsoluteConstraints(9, 144, -1, -1));

        campoVendedor.setEditable(false);
        panelFiltros.add(campoVendedor, new AbsoluteConstraints(135, 144, 288, -1));

        botonVendedor.setText("...");
        botonVendedor.addActionListener(this);
        panelFiltros.add(botonVendedor, new AbsoluteConstraints(423, 144, -1, -1));

        chkCodigoDesc.setText("Código / desc.");
        chkCodigoDesc.addItemListener(this);
        panelFiltros.add(chkCodigoDesc, new AbsoluteConstraints(9, 171, -1, -1));

        // Pressing Enter in the code field runs the query just as Consultar does.
        campoCodigo.addActionListener(this);
        panelFiltros.add(campoCodigo, new AbsoluteConstraints(135, 171, 117, -1));

        // radioDescEnDoc is preselected; generarInforme sends radioDescOficial.isSelected(), so by
        // default false is sent.
        grupoDescuento.add(radioDescEnDoc);
        radioDescEnDoc.setSelected(true);
        radioDescEnDoc.setText("desc.en doc.");
        radioDescEnDoc.addItemListener(this);
        panelFiltros.add(radioDescEnDoc, new AbsoluteConstraints(342, 171, -1, -1));

        grupoDescuento.add(radioDescOficial);
        radioDescOficial.setText("desc.oficial");
        radioDescOficial.addItemListener(this);
        panelFiltros.add(radioDescOficial, new AbsoluteConstraints(252, 171, -1, -1));

        // The selected index, not the text, is sent to the report service, so the order of these
        // entries must match what the service expects; indices 0 to 3 also make generarInforme
        // scroll to the bottom.
        ordenamiento.setModel(new DefaultComboBoxModel<>(new String[]{"N°Cotización", "Fecha->Número", "Fecha->Producto(desc.oficial)", "Fecha->Producto(desc.en doc.)", "Producto(desc.oficial)->Número", "Producto(desc.en doc.)->Número", "Cliente->Número"}));
        panelFiltros.add(ordenamiento, new AbsoluteConstraints(135, 9, 288, -1));

        // chkIL and chkItem exclude each other through their item listeners.
        chkIL.setText("I.L.");
        chkIL.addItemListener(this);
        panelFiltros.add(chkIL, new AbsoluteConstraints(477, 117, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        scrollResumen.setPreferredSize(new java.awt.Dimension(225, 402));

        tablaResumen.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{

                }
        ));
        scrollResumen.setViewportView(tablaResumen);

        panelOpciones.add(scrollResumen, BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes, including panelPrincipal's 770 by 510.
        pack();
    }// </editor-fold>

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Identity comparison against each component; events from any other source are ignored.
        if (evt.getSource() == botonCliente) {
            botonClienteActionPerformed(evt);
        } else if (evt.getSource() == botonPeriodo) {
            botonPeriodoActionPerformed(evt);
        } else if (evt.getSource() == botonItem) {
            botonItemActionPerformed(evt);
        } else if (evt.getSource() == botonCategoria) {
            botonCategoriaActionPerformed(evt);
        } else if (evt.getSource() == botonConsultar) {
            botonConsultarActionPerformed(evt);
        } else if (evt.getSource() == botonExportar) {
            botonExportarActionPerformed(evt);
        } else if (evt.getSource() == botonVendedor) {
            botonVendedorActionPerformed(evt);
        } else if (evt.getSource() == campoCodigo) {
            campoCodigoActionPerformed(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Same identity-based routing for checkbox and radio state changes.
        if (evt.getSource() == chkPeriodo) {
            chkPeriodoItemStateChanged(evt);
        } else if (evt.getSource() == chkCliente) {
            chkClienteItemStateChanged(evt);
        } else if (evt.getSource() == chkItem) {
            chkItemItemStateChanged(evt);
        } else if (evt.getSource() == chkCategoria) {
            chkCategoriaItemStateChanged(evt);
        } else if (evt.getSource() == chkVendedor) {
            chkVendedorItemStateChanged(evt);
        } else if (evt.getSource() == chkCodigoDesc) {
            chkCodigoDescItemStateChanged(evt);
        } else if (evt.getSource() == radioDescEnDoc) {
            radioDescEnDocItemStateChanged(evt);
        } else if (evt.getSource() == radioDescOficial) {
            radioDescOficialItemStateChanged(evt);
        } else if (evt.getSource() == chkIL) {
            chkILItemStateChanged(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Only the detail table is registered, so this check always matches for events reaching
        // here.
        if (evt.getSource() == tablaDetalle) {
            tablaDetalleMouseClicked(evt);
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

    private void botonVendedorActionPerformed(ActionEvent evt) {
        // The picker is created modal and its selection read right after; null means nothing was
        // chosen and the current seller and checkbox stay as they were.
        SellerSelectionDialog dlg = new SellerSelectionDialog(this, true);
        if ((dlg.getSelected()) == null) {
            return;
        }
        vendedor = (Seller) dlg.getSelected();
        campoVendedor.setText(vendedor.person.name);
        chkVendedor.setSelected(true);
    }

    private void chkVendedorItemStateChanged(ItemEvent evt) {
        // Unticks again when no seller has been picked, so the seller filter is never on without a
        // value.
        if (vendedor == null) {
            chkVendedor.setSelected(false);
        }
    }

    private void botonCategoriaActionPerformed(ActionEvent evt) {
        // Same modal pick pattern; a cancelled pick keeps the current category or subcategory.
        CategoryTreeDialog dlg = new CategoryTreeDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }

        // The node type decides which field is filled; the other is cleared so generarInforme
        // sends exactly one of the two ids.
        if (dlg.isCategoryNode()) {
            categoria = (Category) dlg.getSelected();
            producto = null;
        } else {
            producto = (Subcategory) dlg.getSelected();
            categoria = null;
        }

        campoCategoria.setText(dlg.getSelectedText());
        chkCategoria.setSelected(true);
    }

    private void chkCategoriaItemStateChanged(ItemEvent evt) {
        // The filter may stay ticked when either a category or a subcategory has been picked.
        if (categoria == null && producto == null) {
            chkCategoria.setSelected(false);
        }
    }

    private void botonItemActionPerformed(ActionEvent evt) {
        ProductSearchDialog dlg = new ProductSearchDialog(this, true);
        if (dlg.getSelectedProduct() == null) {
            return;
        }
        item = dlg.getSelectedProduct();
        // Shows the product through its string conversion.
        campoItem.setText(item + "");
        chkItem.setSelected(true);
    }

    private void chkItemItemStateChanged(ItemEvent evt) {
        if (item == null) {
            chkItem.setSelected(false);
        } else if (chkItem.isSelected()) {
            chkIL.setSelected(false);
        }
    }

    private void chkPeriodoItemStateChanged(ItemEvent evt) {
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    private void chkClienteItemStateChanged(ItemEvent evt) {
        if (cliente == null) {
            chkCliente.setSelected(false);
        }
    }

    private void botonExportarActionPerformed(ActionEvent evt) {
        try {
            // Reached only while Exportar is enabled, which actualizarEstado allows only with a
            // non-null resultado.
            resultado.exportar(this, "Informe_DetallesDeCotizaciones.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void botonPeriodoActionPerformed(ActionEvent evt) {
        // The current period, possibly null, is passed as the dialog's starting value.
        VObtPeriodo dlg = new VObtPeriodo(this, null, periodo);
        if (dlg.get() == null) {
            return;
        }
        periodo = dlg.get();
        campoPeriodo.setText(periodo + "");
        chkPeriodo.setSelected(true);
    }

    private void botonClienteActionPerformed(ActionEvent evt) {
        // A null result keeps the current client and checkbox state.
        ClientSelectDialog dlg = new ClientSelectDialog(this, true, true);
        if (dlg.getResult() == null) {
            return;
        }
        cliente = (Client) dlg.getResult();
        campoCliente.setText(cliente.name);
        chkCliente.setSelected(true);
    }

    private void tablaDetalleMouseClicked(MouseEvent evt) {
        // Single clicks only change the selection; a double-click opens the row.
        if (evt.getClickCount() != 2) {
            return;
        }

        int fila = tablaDetalle.getSelectedRow();
        if (fila == -1) {
            return;
        }
        // Reads column 1 of the selected row from resultado and opens QuotationDialog non-modal
        // with that id, so several can stay open beside the report.
        long id = resultado.getLong(fila, 1);
        new QuotationDialog(this, false, id);
    }

    private void botonConsultarActionPerformed(ActionEvent evt) {
        generarInforme();
    }

    private void chkCodigoDescItemStateChanged(ItemEvent evt) {
        // Refreshes the export state; unticking leaves campoCodigo editable, but generarInforme
        // then ignores its text.
        actualizarEstado();
        if (chkCodigoDesc.isSelected()) {
            campoCodigo.requestFocus();
        }
    }

    private void campoCodigoActionPerformed(ActionEvent evt) {
        generarInforme();
    }

    private void radioDescOficialItemStateChanged(ItemEvent evt) {
        // Moving focus back to the code field lets Enter rerun the query right after switching
        // discount mode.
        if (radioDescOficial.isSelected()) {
            campoCodigo.requestFocus();
        }
    }

    private void radioDescEnDocItemStateChanged(ItemEvent evt) {
        if (radioDescEnDoc.isSelected()) {
            campoCodigo.requestFocus();
        }
    }

    private void chkILItemStateChanged(ItemEvent evt) {
        // Unticking chkItem fires its listener, which does nothing further because it only acts on
        // chkIL when chkItem is selected.
        if (chkIL.isSelected()) {
            chkItem.setSelected(false);
        }
    }

    private void generarInforme() {
        // Called before any field value is read.
        UtilI.commitEdits(this);
        // -1 marks a filter as off; each id stays -1 unless its checkbox is ticked.
        int categoriaId = -1, productoId = -1;

        if (chkCategoria.isSelected()) {
            // The checkbox listener lets this box stay ticked only when one of the two is set, so
            // when categoria is null producto holds the pick.
            if (categoria != null) {
                categoriaId = categoria.id;
            } else {
                productoId = producto.id;
            }
        }

        int clienteId = -1;
        // This local shadows the field and stays null unless the period filter is ticked.
        Periodo periodo = null;
        int itemId = -1;
        String codigo = null;
        int vendedorId = -1;
        int vistaPrecios = PriceView.AS_IS;
        if (this.chkCliente.isSelected()) {
            clienteId = cliente.id;
        }
        if (chkPeriodo.isSelected()) {
            periodo = this.periodo;
        }
        // The item filter wins over I.L.; with only chkIL ticked, 0 is sent as the item id instead
        // of -1.
        if (chkItem.isSelected()) {
            itemId = item.id;
        } else if (chkIL.isSelected()) {
            itemId = 0;
        }
        if (chkCodigoDesc.isSelected()) {
            // The text is sent as typed, possibly empty; with the filter off null is sent.
            codigo = campoCodigo.getText();
        }
        if (chkVendedor.isSelected()) {
            // Sends the seller's person id, not a seller id.
            vendedorId = vendedor.person.id;
        }
        if (radioSinIva.isSelected()) {
            vistaPrecios = PriceView.WITHOUT_VAT;
        } else if (radioConIva.isSelected()) {
            vistaPrecios = PriceView.WITH_VAT;
        }
        try {
            // On an exception the error is shown and the method returns before the tables or
            // resultado change.
            resultado = AppContext.ReportService.getQuotationDetails(AppContext.Session, ordenamiento.getSelectedIndex(), clienteId, periodo, categoriaId, productoId, itemId, codigo, radioDescOficial.isSelected(), vendedorId, vistaPrecios, -1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        int[] anchoColumnas;
        // Any item filter, including I.L. with id 0, selects the 12-width layout; with no item
        // filter the 14-width layout is used. Example: only chkIL ticked gives itemId 0, so 12
        // widths.
        if (itemId != -1) {
            int[] anchos = {9, 7, 19, 9, 20, 5, 9, 6, 9, 4, 6, 12};
            anchoColumnas = anchos;
        } else {
            int[] anchos = {9, 7, 13, 9, 13, 12, 17, 5, 9, 6, 9, 4, 6, 12};
            anchoColumnas = anchos;
        }
        UtilI.fillTable(tablaDetalle, anchoColumnas, resultado, 740);

        //--- con los primeros cuatro ordenamientos se desplaza al final de la tabla
        if (ordenamiento.getSelectedIndex() <= 3) {
            // A vertical offset well beyond the table height moves the view to the last rows; for
            // example index 1 (Fecha->Número) scrolls, while index 4
            // (Producto(desc.oficial)->Número) stays at the top.
            scrollDetalle.getViewport().setViewPosition(new Point(0, 1000000));
        }

        // tabla de resumen
        int[] anchoGrupos = {60, 40};
        // The totals table gets two column widths and its data from resultado.getInfTotales().
        UtilI.fillTable(tablaResumen, anchoGrupos, resultado.getInfTotales());
        // resultado is now set, so Exportar becomes enabled.
        actualizarEstado();
    }

    // <editor-fold defaultstate="collapsed" desc="Variables">
    private JButton botonCategoria;
    private JButton botonCliente;
    private JButton botonConsultar;
    private JButton botonPeriodo;
    private JButton botonExportar;
    private ButtonGroup grupoDescuento;
    private ButtonGroup grupoPrecios;
    private JButton botonItem;
    private JButton botonVendedor;
    /**
     * Raw type; only getSelectedIndex is read from it.
     */
    private JComboBox ordenamiento;
    private JCheckBox chkCategoria;
    private JCheckBox chkCliente;
    private JCheckBox chkCodigoDesc;
    private JCheckBox chkIL;
    private JCheckBox chkPeriodo;
    private JCheckBox chkItem;
    private JCheckBox chkVendedor;
    private JLabel etiquetaOrdenamiento;
    private JPanel panelPrincipal;
    private JPanel panelDetalle;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JScrollPane scrollResumen;
    private JLabel etiquetaVistaPrecios;
    private JRadioButton radioDescEnDoc;
    private JRadioButton radioDescOficial;
    private JRadioButton radioConIva;
    private JRadioButton radioSinIva;
    private JRadioButton radioTalCual;
    private JScrollPane scrollDetalle;
    private JTable tablaDetalle;
    private JTable tablaResumen;
    private JTextField campoCategoria;
    private JTextField campoCliente;
    private JTextField campoCodigo;
    private JTextField campoPeriodo;
    private JTextField campoItem;
    private JTextField campoVendedor;
    // </editor-fold>
}

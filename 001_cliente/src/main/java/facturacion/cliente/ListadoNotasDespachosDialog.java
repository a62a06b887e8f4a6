/*
 * Builds the sales-notes-versus-dispatches report dialog. Filter checkboxes and pickers feed
 * consultar, which asks AppContext.ReportService for an Informe and shows it in the notes table
 * and a totals table. Selecting a row triggers SelectionRefreshListener8, which calls
 * cargarNotaSeleccionada to fetch that row's sales note and dispatches and fill the lower detail
 * table, then actualizarBotones. The informe and nota fields are the shared state: export and
 * e-mail stay disabled until a query sets informe, and nota caches the loaded note so that
 * reselecting it skips the fetch. A double click on the notes table opens the loaded nota in its
 * own dialog.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.NotaVenta;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.IntString;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Informe Notas Venta vs Despachos
 */
public class ListadoNotasDespachosDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Last client picked through the selector. It stays set when chkCliente is cleared, so
     * checking the box again reuses it. The same holds for periodo, vendedor and estado below.
     */
    private Client cliente;
    private Periodo periodo;
    private Seller vendedor;
    private IntString estado;
    /**
     * Result of the last successful query. It is null until then, which keeps export and e-mail
     * disabled and makes any row selection show an empty detail table.
     */
    private Informe informe;
    /**
     * Sales note shown in the detail table, with its dispatches attached. It is compared by number
     * and type to skip reloading the same note, and it is what a double click opens.
     */
    private NotaVenta nota;

    /** Crea una nueva instancia de ListadoNotasDespachosDialog */
    public ListadoNotasDespachosDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize();
    }

    /**
     * Components must exist before the selection listener can be attached to tablaNotas. Selecting
     * chkSiniestro here fires itemStateChanged, because crearComponentes already registered this
     * dialog, so the claim field gets focus. With informe still null, actualizarBotones disables
     * export and e-mail.
     */
    private void initialize() {
        crearComponentes();

        tablaNotas.getSelectionModel().addListSelectionListener(new SelectionRefreshListener8(this));
        actualizarBotones();
        chkSiniestro.setSelected(true);

        UtilI.showWindow(this);
    }

    /**
     * Actualiza el estado de los Botones según lo seleccionado
     */
    final void actualizarBotones() {
        btnExportar.setEnabled(informe != null);
        btnEnviarEmail.setEnabled(informe != null);
    }

    /**
     * Loads the sales note behind the selected row. The row maps to a note number through the
     * report's hidden nDocNV value, and the type is always NOTA_VENTA. On success the three-column
     * summary table is filled. With no report or no selection, the detail table is reset to an
     * empty six-column layout.
     */
    final void cargarNotaSeleccionada() {
        int row = tablaNotas.getSelectedRow();

        if (informe == null || row < 0) {
            nota = null;
            llenarDetalles();
            return;
        }

        int numero = -1, tipo;
        tipo = DocumentTypes.NOTA_VENTA;

        if(row>=0)
            numero = informe.getExtraInt(row,"nDocNV");

        // Si es la nota que ya está cargada
        if (nota != null && nota.number == numero && nota.tipo == tipo) {
            return;
        }

        try {
            // Dispatches are fetched separately and attached to the note. If either call throws,
            // nota is reset so the next selection retries, and the detail table keeps its previous
            // content.
            nota = AppContext.DataAccess.getNotaVenta(AppContext.Session, numero, tipo);

            if (nota != null) {
                nota.dispatches=AppContext.DataAccess.getDispatches(AppContext.Session, nota.number, nota.tipo);
            }
        } catch (Exception e) {
            nota = null;
            UtilI.showError(this, e);
            return;
        }

        llenarDetallesResumidos();
    }

    /**
     * Fills the six-column detail table (quantity, code, description, unit price, discount, total)
     * from nota's lines. Each product's code and catalog description are looked up through
     * CatalogService. With nota null it lays out only the empty columns. The width array sums to
     * 100, as does every width array in this dialog.
     */
    private void llenarDetalles() {
        Informe tabla;
        String arrCol[]={"Cantidad","Codigo","Descripción","Precio U.","desc","Total"};

        tabla=new Informe(arrCol);

        tabla.setTipoCol(0,Informe.COL_CANT);
        tabla.setTipoCol(3,Informe.COL_PREC);


        // Columns 0, 3, 4 and 5 are formatted as figures. Only 0 and 3 also get a column type,
        // quantity and price respectively.
        tabla.formatearCifras(new int[]{0,3,4,5});

        if(nota==null) {

            int arrTamaño[]={10,14,49,10,7,10};
            UtilI.fillTable(tablaDetalles,arrTamaño, tabla);
            return;

        }
        // De otro modo

        Vector lineas=nota.getLines();

        // One row per document line, so table rows match the note's line order one to one.
        Object arrFila[][]=new Object[lineas.size()][6];

        for (int i = 0; i < lineas.size(); i++) {

            DocumentLine linea = (DocumentLine) lineas.get(i);
            // Lines whose type carries no quantity show blanks in both quantity and unit price, so
            // those cells are not left null.
            if (Product2.hasQuantity(linea.lineType)) {

                arrFila[i][0] = linea.quantity;

                arrFila[i][3] = linea.unitPrice;
            }
            else {
                arrFila[i][3] = arrFila[i][0] = "";

            }

            String codigoProd = "", descProd;
            //cargar el codigo del producto correspondiente

            try {
                codigoProd = AppContext.CatalogService.getProductCode(AppContext.Session, linea.productId);
                //cargar la descripcion original del producto

                descProd = AppContext.CatalogService.getProductDescription(AppContext.Session, linea.productId);
            } catch (Exception e) {
                // A failed lookup leaves the loop before setDatos, so the table keeps whatever it
                // showed before.
                UtilI.showError(this, e);
                return;
            }

            arrFila[i][1] = codigoProd;

            arrFila[i][2] = linea.description;
            // A case-insensitive mismatch with the catalog description marks the line with a (*)
            // prefix. For example, a line reading Tornillo 5mm against catalog text TORNILLO 5MM
            // stays unmarked.
            if (!descProd.equalsIgnoreCase(linea.description)) {

                arrFila[i][2] = "(*)" + linea.description;

            }

            arrFila[i][4] = "";

            // A non-zero percentage wins over an amount. A line with percent 10 and amount 500
            // takes this branch and shows a minus, the formatted percent and a %. Only a zero
            // percent lets the amount, rounded to 0 decimals, show. If both are zero the cell
            // stays empty.
            if (linea.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                arrFila[i][4] = "-" + Util.getCifraConPuntos(linea.discountPercent, 0) + "%";

            }
            else if (linea.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                arrFila[i][4] = "-" + Util.getCifraConPuntos(Util.round(linea.discountAmount, 0));

            }

            arrFila[i][5] = (linea.total);

        }

        tabla.setDatos(arrFila);

        int arrTamaño[]={10,14,49,10,7,10};

        UtilI.fillTable(tablaDetalles,arrTamaño,tabla);

    }

    /**
     * Same walk over nota's lines as llenarDetalles, but with only quantity, code and description
     * columns. This is the version cargarNotaSeleccionada uses once a note is loaded.
     */
    private void llenarDetallesResumidos() {

       
        String arrCol[]={"Cantidad","Codigo","Descripción"};

        Informe tabla=new Informe(arrCol);

        tabla.setTipoCol(0,Informe.COL_CANT);


        tabla.formatearCifras(new int[]{0});
        if(nota==null) {

            
            int arrTamaño[]={10,14,76};

            UtilI.fillTable(tablaDetalles,arrTamaño, tabla);
            return;
        }

        Vector lineas=nota.getLines();
        Object arrFila[][]=new Object[lineas.size()][3];

        for (int i = 0; i < lineas.size(); i++) {

            DocumentLine linea = (DocumentLine) lineas.get(i);
            if (Product2.hasQuantity(linea.lineType)) {

                arrFila[i][0] = linea.quantity;
            }
            else {
                arrFila[i][0] = "";

            }

            String codigoProd = "", descProd;
            //cargar el codigo del producto correspondiente

            try {
                codigoProd = AppContext.CatalogService.getProductCode(AppContext.Session, linea.productId);
                //cargar la descripcion original del producto

                descProd = AppContext.CatalogService.getProductDescription(AppContext.Session, linea.productId);
            } catch (Exception e) {
                // Clearing nota here defeats the already-loaded check in cargarNotaSeleccionada,
                // so selecting the row again retries the lookups instead of leaving a partial
                // table.
                nota = null;
                UtilI.showError(this, e);
                return;
            }

            arrFila[i][1] = codigoProd;

            arrFila[i][2] = linea.description;
            if (!descProd.equalsIgnoreCase(linea.description)) {

                arrFila[i][2] = "(*)" + linea.description;

            }

        }

        tabla.setDatos(arrFila);

        int arrTamaño[]={10,14,76};

        UtilI.fillTable(tablaDetalles,arrTamaño,tabla);
    }

    /**
     * Builds and lays out all widgets and registers this dialog as the action, item, key and mouse
     * listener. Every event then comes back through the dispatch methods below, which compare the
     * event source.
     */
    private void crearComponentes() {

        grupoFormato = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        scrollTotales = new javax.swing.JScrollPane();
        tablaTotales = new javax.swing.JTable();
        panelFiltros = new javax.swing.JPanel();
        btnBuscarVendedor = new javax.swing.JButton();
        btnBuscarCliente = new javax.swing.JButton();
        txtCliente = new javax.swing.JTextField();
        btnBuscarPeriodo = new javax.swing.JButton();
        txtPeriodo = new javax.swing.JTextField();
        txtVendedor = new javax.swing.JTextField();
        cmbOrdenamiento = new javax.swing.JComboBox<>();
        lblOrdenamiento = new javax.swing.JLabel();
        chkCliente = new javax.swing.JCheckBox();
        chkPeriodo = new javax.swing.JCheckBox();
        chkVendedor = new javax.swing.JCheckBox();
        panelBotones = new javax.swing.JPanel();
        btnConsultar = new javax.swing.JButton();
        btnExportar = new javax.swing.JButton();
        btnEnviarEmail = new javax.swing.JButton();
        chkEstado = new javax.swing.JCheckBox();
        txtEstado = new javax.swing.JTextField();
        btnBuscarEstado = new javax.swing.JButton();
        chkSiniestro = new javax.swing.JCheckBox();
        txtSiniestro = new javax.swing.JTextField();
        panelFormato = new javax.swing.JPanel();
        lblFormato = new javax.swing.JLabel();
        rbCorto = new javax.swing.JRadioButton();
        rbLargo = new javax.swing.JRadioButton();
        panelNotas = new javax.swing.JPanel();
        scrollNotas = new javax.swing.JScrollPane();
        tablaNotas = new javax.swing.JTable();
        panelDetalles = new javax.swing.JPanel();
        scrollDetalles = new javax.swing.JScrollPane();
        tablaDetalles = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Notas de Venta versus Despachos");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(1018, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(484, 237));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollTotales.setPreferredSize(new java.awt.Dimension(235, 402));

        // Tables start with empty models. consultar and the detail fillers later load their
        // contents through UtilI.fillTable.
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {

            },
            new String [] {

            }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnBuscarVendedor.setText("...");
        btnBuscarVendedor.addActionListener(this);
        panelFiltros.add(btnBuscarVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        btnBuscarCliente.setText("...");
        btnBuscarCliente.addActionListener(this);
        panelFiltros.add(btnBuscarCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        btnBuscarPeriodo.setText("...");
        btnBuscarPeriodo.addActionListener(this);
        panelFiltros.add(btnBuscarPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        txtVendedor.setEditable(false);
        panelFiltros.add(txtVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        // The selected index, 0 to 3 in this order, is passed as the ordering argument of the
        // report query.
        cmbOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Nota Venta", "Cliente->Nota Venta", "Vendedor->Nota Venta", "Siniestro" }));
        panelFiltros.add(cmbOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodo.setText("Período Emisión");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotones.add(btnExportar);

        btnEnviarEmail.setText("Enviar por E-mail");
        btnEnviarEmail.addActionListener(this);
        panelBotones.add(btnEnviarEmail);

        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 675, 27));

        chkEstado.setText("Estado");
        chkEstado.addItemListener(this);
        panelFiltros.add(chkEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        txtEstado.setEditable(false);
        panelFiltros.add(txtEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 171, -1));

        btnBuscarEstado.setText("...");
        btnBuscarEstado.addActionListener(this);
        panelFiltros.add(btnBuscarEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 117, -1, -1));

        chkSiniestro.setText("N° Siniestro");
        chkSiniestro.addItemListener(this);
        panelFiltros.add(chkSiniestro, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        // Pressing Enter in the claim field runs the query directly, through onSiniestroEnter.
        txtSiniestro.addActionListener(this);
        panelFiltros.add(txtSiniestro, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 171, -1));

        lblFormato.setText("fomato:");
        panelFormato.add(lblFormato);

        // rbCorto starts selected, so the first query uses the short format unless rbLargo is
        // picked.
        grupoFormato.add(rbCorto);
        rbCorto.setSelected(true);
        rbCorto.setText("corto");
        panelFormato.add(rbCorto);

        grupoFormato.add(rbLargo);
        rbLargo.setText("largo");
        panelFormato.add(rbLargo);

        panelFiltros.add(panelFormato, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 144, 207, 27));

        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelNotas.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Notas de Venta y Despachos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelNotas.setLayout(new java.awt.BorderLayout());

        tablaNotas.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {

            },
            new String [] {

            }
        ));
        tablaNotas.addKeyListener(this);
        tablaNotas.addMouseListener(this);
        scrollNotas.setViewportView(tablaNotas);

        panelNotas.add(scrollNotas, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelNotas, java.awt.BorderLayout.CENTER);

        // tablaDetalles starts with four empty rows and no columns until a detail fill runs.
        panelDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder("Detalles Pendientes"));
        panelDetalles.setPreferredSize(new java.awt.Dimension(100, 100));
        panelDetalles.setLayout(new java.awt.BorderLayout());

        tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {
            {},
            {},
            {},
            {}
            },
            new String [] {

            }
        ));
        scrollDetalles.setViewportView(tablaDetalles);

        panelDetalles.add(scrollDetalles, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelDetalles, java.awt.BorderLayout.SOUTH);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == btnBuscarVendedor) {
            seleccionarVendedor(e);
        } else if (e.getSource() == btnBuscarCliente) {
            seleccionarCliente(e);
        } else if (e.getSource() == btnBuscarPeriodo) {
            seleccionarPeriodo(e);
        } else if (e.getSource() == btnConsultar) {
            onConsultar(e);
        } else if (e.getSource() == btnExportar) {
            exportar(e);
        } else if (e.getSource() == btnEnviarEmail) {
            enviarEmail(e);
        } else if (e.getSource() == btnBuscarEstado) {
            seleccionarEstado(e);
        } else if (e.getSource() == txtSiniestro) {
            onSiniestroEnter(e);
        }

    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent e) {

        if (e.getSource() == this.chkCliente) {
            onClienteToggledOff(e);
        } else if (e.getSource() == this.chkPeriodo) {
            onPeriodoToggled(e);
        } else if (e.getSource() == this.chkVendedor) {
            onVendedorToggled(e);
        } else if (e.getSource() == this.chkEstado) {
            onEstadoToggled(e);
        } else if (e.getSource() == this.chkSiniestro) {
            onSiniestroToggled(e);
        }

    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent e) {

    }

    /**
     * Keyboard navigation in the notes table refreshes the button state on key release.
     */
    @Override
    public void keyReleased(java.awt.event.KeyEvent e) {

        if (e.getSource() == tablaNotas) {
            onNotaKeyReleased(e);
        }

    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent e) {

    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {

        if (e.getSource() == tablaNotas) {
            abrirDetalle(e);
        }

    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {

    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {

    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {

    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {

    }





    /**
     * Unchecking from inside the item event fires a second event. That event finds vendedor still
     * null and leaves the box cleared, so the box stays on only once a seller has been chosen.
     */
    private void onVendedorToggled(java.awt.event.ItemEvent e) {

        if (vendedor == null) {
            chkVendedor.setSelected(false);
        }

    }

    /**
     * The picker is constructed modal and read straight away. A null selection leaves the previous
     * seller and checkbox untouched. Setting vendedor before checking the box lets the toggle
     * guard accept the check.
     */
    private void seleccionarVendedor(java.awt.event.ActionEvent e) {

        SellerSelectionDialog dlg;
        dlg = new SellerSelectionDialog(this, true);

        if (dlg.getSelected() == null) {
            return;
        }

        vendedor = (Seller) dlg.getSelected();
        txtVendedor.setText(vendedor.person.name);

        chkVendedor.setSelected(true);

    }

    /**
     * Only a double click opens a note. It opens the note already loaded by the selection listener
     * rather than reading the clicked row, and the note dialog is non-modal.
     */
    private void abrirDetalle(java.awt.event.MouseEvent e) {

        if (e.getClickCount() == 2) {

            if (nota != null) {

                new SalesNoteDialog(this, false, nota.number, nota.tipo);

            }

        }

    }

    private void onNotaKeyReleased(java.awt.event.KeyEvent e) {

        actualizarBotones();

    }


    /**
     * Needs informe from a previous query, which the button's enabled state tracks. Errors are
     * shown in a dialog.
     */
    private void exportar(java.awt.event.ActionEvent e) {

        try {
            informe.exportar(this, "Informe_ListadoNotasVentaVersusDespachos.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }


    }

    private void onClienteToggledOff(java.awt.event.ItemEvent e) {

        if (cliente == null) {
            this.chkCliente.setSelected(false);
        }

    }

    private void onPeriodoToggled(java.awt.event.ItemEvent e) {

        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * The current period is passed as the picker's starting value. A null result keeps the old
     * period.
     */
    private void seleccionarPeriodo(java.awt.event.ActionEvent e) {

        VObtPeriodo dlg;
        dlg = new VObtPeriodo(this, null, periodo);
        if (dlg.get() == null) {
            return;
        }

        periodo = dlg.get();
        txtPeriodo.setText("" + periodo);

        chkPeriodo.setSelected(true);

    }

    private void onConsultar(java.awt.event.ActionEvent e) {

        consultar();

    }

    /**
     * Collects the checked filters, using -1 for unused ids and null for an unused range or claim
     * number, then queries ReportService. The toggle guards ensure that a checked client, seller
     * or state box has a non-null value behind it. Example: with only Vendedor checked and the
     * short format, the query gets idCliente -1, idVendedor from the seller's person, rango null
     * and formato 1.
     */
    private void consultar() {

        UtilI.commitEdits(this);

        int idCliente = -1, idVendedor = -1;
        Periodo rango = null;
        int idEstado = -1;
        String siniestro = null;

        if (chkCliente.isSelected()) {
            idCliente = cliente.id;
        }

        if (chkPeriodo.isSelected()) {
            rango = periodo;
        }

        if (chkVendedor.isSelected()) {
            idVendedor = vendedor.person.id;
        }

        if (chkEstado.isSelected()) {
            idEstado = estado.id;
        }

        // chkSiniestro starts checked, so the claim number filters only when the field also has
        // text. An empty field sends null.
        if (chkSiniestro.isSelected() && txtSiniestro.getText().length() != 0) {
            siniestro = txtSiniestro.getText();
        }

        // Format code sent to the service: 1 for the short layout, 0 for the long one.
        int formato = 0;

        if (rbCorto.isSelected()) {
            formato = 1;
        }
        try {
            // The sixth argument is always -1 here. On failure the previous report, tables and
            // buttons stay as they were.
            informe=AppContext.ReportService.getNotasVentaVsDespachos(AppContext.Session,cmbOrdenamiento.getSelectedIndex(),idVendedor, idCliente, rango,-1, idEstado,siniestro,formato);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // The long format is laid out as 23 columns and the short format as 15. Each width list
        // sums to 100.
        if(formato==0) {
            int arrTam[]={5,5,5,5,5,5,5,5,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4};
            UtilI.fillTable(tablaNotas,arrTam,informe);
        }
        else {
            int arrTam2[]={7,7,6,7,7,8,8,7,5,7,6,6,7,6,6};
            UtilI.fillTable(tablaNotas,arrTam2,informe);

        }
        
        // Sets the view position to a very large y so the end of the notes list is shown.
        scrollNotas.getViewport().setViewPosition(new Point(0, 1000000));

        int arrTamTot[]={60,40};
        // The totals come from the report's own totals table, shown in two columns.
        UtilI.fillTable(tablaTotales,arrTamTot,informe.getInfTotales());
        actualizarBotones();


    }

    private void seleccionarCliente(java.awt.event.ActionEvent e) {

        ClientSelectDialog dlg;
        dlg = new ClientSelectDialog(this, true);

        if (dlg.getResult() == null) {
            return;
        }

        // The client picker is read through getResult. Setting cliente before checking the box
        // lets onClienteToggledOff keep the check.
        cliente = (Client) dlg.getResult();
        txtCliente.setText(cliente.name);

        chkCliente.setSelected(true);

    }

    private void onEstadoToggled(java.awt.event.ItemEvent e) {

        if (estado == null) {
            chkEstado.setSelected(false);
        }

    }

    /**
     * The state list comes from NotaVenta.getStates. The choice is kept as an IntString whose id
     * goes to the query and whose valor is displayed.
     */
    private void seleccionarEstado(java.awt.event.ActionEvent e) {

        Vector tabla = NotaVenta.getStates();
        VObtCualquierCosa dlg;
        
        dlg = new VObtCualquierCosa(this, true, "Seleccione Estado", tabla);
        
        if (dlg.get() == null) return;

        estado = (IntString) dlg.get();
        
        txtEstado.setText(estado.valor);

        chkEstado.setSelected(true);

    }

    /**
     * Checking the claim box only moves focus to the claim field. Unlike the other boxes, it needs
     * no picked value.
     */
    private void onSiniestroToggled(java.awt.event.ItemEvent e) {

        if (chkSiniestro.isSelected()) {
            txtSiniestro.requestFocus();
        }

    }

    private void onSiniestroEnter(java.awt.event.ActionEvent e) {

        consultar();

    }

    /**
     * Sends the current report by e-mail with a %20-encoded subject and an attachment name. Like
     * exportar, it needs a report from consultar.
     */
    private void enviarEmail(java.awt.event.ActionEvent e) {

     
        try {
            informe.enviarXLSPorEmail(this, "Listado%20Notas%20Venta%20versus%20Despachos",
                  "ListadoNotasVentaVersusDespachos.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }


    }

    private javax.swing.JButton btnBuscarCliente;
    private javax.swing.JButton btnBuscarEstado;
    private javax.swing.JButton btnBuscarPeriodo;
    private javax.swing.JButton btnBuscarVendedor;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnEnviarEmail;
    private javax.swing.JButton btnExportar;
    private javax.swing.ButtonGroup grupoFormato;
    private javax.swing.JComboBox<String> cmbOrdenamiento;
    private javax.swing.JCheckBox chkCliente;
    private javax.swing.JCheckBox chkEstado;
    private javax.swing.JCheckBox chkSiniestro;
    private javax.swing.JCheckBox chkPeriodo;
    private javax.swing.JCheckBox chkVendedor;
    private javax.swing.JLabel lblFormato;
    private javax.swing.JLabel lblOrdenamiento;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelNotas;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelDetalles;
    private javax.swing.JPanel panelFormato;
    private javax.swing.JScrollPane scrollTotales;
    private javax.swing.JScrollPane scrollDetalles;
    private javax.swing.JRadioButton rbCorto;
    private javax.swing.JRadioButton rbLargo;
    private javax.swing.JScrollPane scrollNotas;
    private javax.swing.JTable tablaDetalles;
    private javax.swing.JTable tablaNotas;
    private javax.swing.JTable tablaTotales;
    private javax.swing.JTextField txtCliente;
    private javax.swing.JTextField txtEstado;
    private javax.swing.JTextField txtSiniestro;
    private javax.swing.JTextField txtPeriodo;
    private javax.swing.JTextField txtVendedor;
    // End of variables declaration

}

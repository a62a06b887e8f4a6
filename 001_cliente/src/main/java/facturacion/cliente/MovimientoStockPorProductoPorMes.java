/*
 * Dialog that builds a stock movement report for one year, broken down by product and month, and
 * shows it in two tables. The user picks a classification, and optionally a warehouse, a category
 * or subcategory, and a product, through selector dialogs. Each pick is stored in a field and its
 * checkbox is ticked, and ticking a checkbox with nothing stored is undone. Consultar, or Enter in
 * the year field, runs generarInforme. That method turns the ticked filters into ids, with -1
 * meaning no filter, calls the report service, and fills the movements and totals tables from the
 * returned Informe. Export and double-clicking a row reuse that Informe.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;
import reutil.Fecha;
import reutil.Validador;
import reutil.Informe;
import reutil.UtilI;

/**
 * Informe de stock-producto-mes (movimiento total de stock por producto por mes).
 */
public class MovimientoStockPorProductoPorMes extends JDialog implements ActionListener, ItemListener, MouseListener {
    
    /**
     * Loaded from classification id 1 in the constructor and replaced only by a non-null pick from
     * the classification dialog. generarInforme reads its id without a null check.
     */
    private Classification clasificacion;
    /**
     * Null until a warehouse is picked. While it is null, alCambiarBodega unticks chkBodega, so
     * generarInforme never reads it.
     */
    private Warehouse bodega;
    /**
     * After seleccionarCategoria at most one of categoria and subcategoria is non-null, because it
     * clears the other one.
     */
    private Category categoria;
    private Subcategory subcategoria;
    /**
     * Null until a product is picked. alCambiarProducto keeps chkProducto unticked while it is
     * null.
     */
    private Product2 producto;
    /**
     * Last report returned by the service, null until the first successful query. It decides
     * whether Export is enabled and supplies the hidden product id for double-clicked rows. A
     * failed query leaves the previous report in place.
     */
    private Informe informe;
    private JButton botonSiguiente;
    private JButton botonAnterior;
    private JButton botonBodega;
    private JButton botonCategoria;
    private JButton botonClasificacion;
    private JButton botonConsultar;
    private JButton botonExportar;
    private ButtonGroup grupoOpciones;
    private JButton botonProducto;
    private JComboBox ordenamiento;
    private JCheckBox chkBodega;
    private JCheckBox chkCategoria;
    private JCheckBox chkProducto;
    private JLabel etiquetaOrdenamiento;
    private JLabel etiquetaClasificacion;
    private JLabel etiquetaAnio;
    private JLabel etiquetaAdvertencia;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelMovimientos;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JPanel panelAviso;
    private JScrollPane scrollResumen;
    private JScrollPane scrollMovimientos;
    private JTable tablaMovimientos;
    private JTable tablaResumen;
    private JTextField campoAnio;
    private JTextField campoBodega;
    private JTextField campoCategoria;
    private JTextField campoClasificacion;
    private JTextField campoProducto;
    
    public MovimientoStockPorProductoPorMes(JFrame parent, boolean modal) {
        super(parent, modal);
        inicializarComponentes();

        // With warehouses disabled, the warehouse controls are hidden and no control shown here
        // can tick chkBodega. In that case every query is sent with warehouse id -1.
        if (!AppContext.warehousesEnabled) {
            chkBodega.setVisible(false);
            campoBodega.setVisible(false);
            botonBodega.setVisible(false);
        }

        // The default classification is id 1. If it cannot be loaded, the error is shown and the
        // dialog is disposed before it is ever displayed.
        try {
            clasificacion = AppContext.DataAccess.getClassification(AppContext.Session, 1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        campoClasificacion.setText(clasificacion.name);
        // The year field starts at the current year as given by Fecha.
        campoAnio.setText("" + new Fecha().año);
        // No report exists yet at this point, so this leaves Export disabled.
        habilitarExportar();
        
        UtilI.showWindow(this);
        
    }
    
    /**
     * Export is possible only once a report has been generated. This is called after each
     * successful query and after a warehouse pick.
     */
    private void habilitarExportar() {
        botonExportar.setEnabled(informe != null);
    }
    
    /**
     * Builds the layout: filters at fixed positions on the left, the totals table on the right,
     * the movements table in the centre and a warning label at the bottom. The buttons, the year
     * field, the checkboxes and the movements table all send their events to this dialog's own
     * listener methods.
     */
    private void inicializarComponentes() {
//GEN-BEGIN:initComponents
        grupoOpciones = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        botonCategoria = new JButton();
        campoCategoria = new JTextField();
        botonBodega = new JButton();
        campoBodega = new JTextField();
        campoProducto = new JTextField();
        botonProducto = new JButton();
        etiquetaOrdenamiento = new JLabel();
        chkBodega = new JCheckBox();
        chkCategoria = new JCheckBox();
        chkProducto = new JCheckBox();
        ordenamiento = new JComboBox<>();
        panelBotones = new JPanel();
        botonConsultar = new JButton();
        botonExportar = new JButton();
        etiquetaClasificacion = new JLabel();
        campoClasificacion = new JTextField();
        botonClasificacion = new JButton();
        etiquetaAnio = new JLabel();
        campoAnio = new JTextField();
        botonAnterior = new JButton();
        botonSiguiente = new JButton();
        scrollResumen = new JScrollPane();
        tablaResumen = new JTable();
        panelMovimientos = new JPanel();
        scrollMovimientos = new JScrollPane();
        tablaMovimientos = new JTable();
        panelAviso = new JPanel();
        etiquetaAdvertencia = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Movimiento Total de Stock por Producto por Mes");
        panelPrincipal.setPreferredSize(new Dimension(790, 494));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(678, 238));
        panelOpciones.setLayout(new BorderLayout());

        panelFiltros.setLayout(new AbsoluteLayout());

        botonCategoria.setText("...");
        botonCategoria.addActionListener(this);
        panelFiltros.add(botonCategoria, new AbsoluteConstraints(405, 90, -1, -1));

        campoCategoria.setEditable(false);
        panelFiltros.add(campoCategoria, new AbsoluteConstraints(126, 90, 279, -1));

        botonBodega.setText("...");
        botonBodega.addActionListener(this);
        panelFiltros.add(botonBodega, new AbsoluteConstraints(297, 63, -1, -1));

        campoBodega.setEditable(false);
        panelFiltros.add(campoBodega, new AbsoluteConstraints(126, 63, 171, -1));

        campoProducto.setEditable(false);
        panelFiltros.add(campoProducto, new AbsoluteConstraints(126, 117, 279, -1));

        botonProducto.setText("...");
        botonProducto.addActionListener(this);
        panelFiltros.add(botonProducto, new AbsoluteConstraints(405, 117, -1, -1));

        etiquetaOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(etiquetaOrdenamiento, new AbsoluteConstraints(36, 9, -1, -1));

        chkBodega.setText("Bodega");
        chkBodega.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkBodega.setMargin(new Insets(0, 0, 0, 0));
        chkBodega.addItemListener(this);
        panelFiltros.add(chkBodega, new AbsoluteConstraints(18, 63, -1, -1));

        chkCategoria.setText("Categoría");
        chkCategoria.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCategoria.setMargin(new Insets(0, 0, 0, 0));
        chkCategoria.addItemListener(this);
        panelFiltros.add(chkCategoria, new AbsoluteConstraints(18, 90, -1, -1));

        chkProducto.setText("Producto");
        chkProducto.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkProducto.setMargin(new Insets(0, 0, 0, 0));
        chkProducto.addItemListener(this);
        panelFiltros.add(chkProducto, new AbsoluteConstraints(18, 117, -1, -1));

        // The service receives the selected index, not the text. Reordering these four entries
        // therefore changes which sort order each label requests.
        ordenamiento.setModel(new DefaultComboBoxModel<>(new String[]{"Producto (nombre)", "Producto (código)", "Categoría->SubCategoría->Producto(nombre)", "Categoría->SubCategoría->Producto(código)"}));
        panelFiltros.add(ordenamiento, new AbsoluteConstraints(126, 9, 279, -1));

        panelBotones.setLayout(new FlowLayout(0, 5, 1));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);
        panelBotones.add(botonConsultar);

        botonExportar.setText("Exportar");
        botonExportar.addActionListener(this);
        panelBotones.add(botonExportar);

        panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 180, 387, 27));

        etiquetaClasificacion.setText("Clasificación");
        panelFiltros.add(etiquetaClasificacion, new AbsoluteConstraints(36, 36, -1, -1));

        campoClasificacion.setEditable(false);
        panelFiltros.add(campoClasificacion, new AbsoluteConstraints(126, 36, 171, -1));

        botonClasificacion.setText("...");
        botonClasificacion.addActionListener(this);
        panelFiltros.add(botonClasificacion, new AbsoluteConstraints(297, 36, -1, -1));

        etiquetaAnio.setText("Año");
        panelFiltros.add(etiquetaAnio, new AbsoluteConstraints(36, 144, -1, -1));

        // Pressing Enter in the year field fires an action event, which regenerates the report
        // through alConfirmarAnio.
        campoAnio.addActionListener(this);
        panelFiltros.add(campoAnio, new AbsoluteConstraints(126, 144, 54, -1));

        botonAnterior.setText("<");
        botonAnterior.addActionListener(this);
        panelFiltros.add(botonAnterior, new AbsoluteConstraints(180, 144, -1, -1));

        botonSiguiente.setText(">");
        botonSiguiente.addActionListener(this);
        panelFiltros.add(botonSiguiente, new AbsoluteConstraints(225, 144, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        scrollResumen.setPreferredSize(new Dimension(235, 402));

        // Starts with an empty model. generarInforme fills it with the report totals.
        tablaResumen.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        scrollResumen.setViewportView(tablaResumen);

        panelOpciones.add(scrollResumen, BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelMovimientos.setBorder(BorderFactory.createTitledBorder(null, "Movimientos por Producto", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelMovimientos.setLayout(new BorderLayout());

        // Starts with an empty model. After each query it is filled with one row per report line.
        tablaMovimientos.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // The mouse listener is used for double clicks that open the detail of the product in a
        // row.
        tablaMovimientos.addMouseListener(this);
        scrollMovimientos.setViewportView(tablaMovimientos);

        panelMovimientos.add(scrollMovimientos, BorderLayout.CENTER);

        panelPrincipal.add(panelMovimientos, BorderLayout.CENTER);

        panelAviso.setLayout(new FlowLayout(2, 5, 1));

        etiquetaAdvertencia.setFont(new Font("Tahoma", 1, 11));
        etiquetaAdvertencia.setForeground(new Color(255, 0, 0));
        etiquetaAdvertencia.setText("ADVERTENCIA: este informe puede tardar en generarse, e interrumpir a otros usuarios varios segundos. Use filtros!");
        panelAviso.add(etiquetaAdvertencia);

        panelPrincipal.add(panelAviso, BorderLayout.SOUTH);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
    
    /**
     * Routes each action event by its source component to the matching handler. Sources that match
     * none of these are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent evento) {
        if (evento.getSource() == botonCategoria) {
            seleccionarCategoria(evento);
        } else if (evento.getSource() == botonBodega) {
            seleccionarBodega(evento);
        } else if (evento.getSource() == botonProducto) {
            seleccionarProducto(evento);
        } else if (evento.getSource() == botonConsultar) {
            consultar(evento);
        } else if (evento.getSource() == botonExportar) {
            exportar(evento);
        } else if (evento.getSource() == botonClasificacion) {
            seleccionarClasificacion(evento);
        } else if (evento.getSource() == campoAnio) {
            alConfirmarAnio(evento);
        } else if (evento.getSource() == botonAnterior) {
            anioAnterior(evento);
        } else if (evento.getSource() == botonSiguiente) {
            anioSiguiente(evento);
        }
    }
    
    /**
     * Checkbox changes are checked against the stored selections, so a filter cannot stay ticked
     * without a value behind it.
     */
    @Override
    public void itemStateChanged(ItemEvent evento) {
        if (evento.getSource() == chkBodega) {
            alCambiarBodega(evento);
        } else if (evento.getSource() == chkCategoria) {
            alCambiarCategoria(evento);
        } else if (evento.getSource() == chkProducto) {
            alCambiarProducto(evento);
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent evento) {
        if (evento.getSource() == tablaMovimientos) {
            alHacerClicFila(evento);
        }
    }
    
    @Override
    public void mouseEntered(MouseEvent evento) { }
    
    @Override
    public void mouseExited(MouseEvent evento) { }
    
    @Override
    public void mousePressed(MouseEvent evento) { }
    
    @Override
    public void mouseReleased(MouseEvent evento) { }
    
    /**
     * Undoes a tick when no product has been chosen. setSelected(false) fires a nested item event,
     * which finds the box already unticked and sets false again. That does not change the state,
     * so the nesting stops there.
     */
    private void alCambiarProducto(ItemEvent evento) {
        if (producto == null) {
            chkProducto.setSelected(false);
        }
    }
    
    /**
     * The category filter counts as set when either a category or a subcategory is stored.
     */
    private void alCambiarCategoria(ItemEvent evento) {
        if (categoria == null && subcategoria == null) {
            chkCategoria.setSelected(false);
        }
    }
    
    /**
     * Same guard as for the product: without a stored warehouse, the box is unticked again.
     */
    private void alCambiarBodega(ItemEvent evento) {
        if (bodega == null) {
            chkBodega.setSelected(false);
        }
    }
    
    /**
     * The selector's result is read as soon as its constructor returns. A null result leaves the
     * current product and checkbox untouched. A pick also unticks the category filter, so the next
     * query uses the product instead. The stored category remains and can be ticked again.
     */
    private void seleccionarProducto(ActionEvent evento) {
        ProductSearchDialog selector = new ProductSearchDialog(this, true);
        if (selector.getSelectedProduct() == null) {
            return;
        }
        producto = selector.getSelectedProduct();
        campoProducto.setText("" + producto);
        chkProducto.setSelected(true);
        chkCategoria.setSelected(false);
        
    }
    
    /**
     * Same pattern as the product pick. A null result keeps the previous warehouse. Otherwise the
     * result is cast to Warehouse, shown and ticked.
     */
    private void seleccionarBodega(ActionEvent evento) {
        WarehouseSelectDialog selector = new WarehouseSelectDialog(this, true);
        if (selector.getResult() == null) {
            return;
        }
        bodega = (Warehouse)selector.getResult();
        campoBodega.setText(bodega.name);
        chkBodega.setSelected(true);
        habilitarExportar();
    }
    
    /**
     * Only a double click with a row selected does anything. The view row index is used directly
     * to read the hidden IdProducto value from informe. That lookup lines up only while the table
     * keeps the report's row order.
     */
    private void alHacerClicFila(MouseEvent evento) {
        if (evento.getClickCount() != 2) {
            return;
        }
        int selectedRow = tablaMovimientos.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        int idProducto = (Integer)informe.getExtra(selectedRow, "IdProducto");
        // Opened as a non-modal dialog, so detail windows can stay open next to the report.
        new ProductDetailDialog(
            this, false, idProducto
        );
    }
    
    /**
     * Writes the current report under a fixed file name. Errors are shown to the user instead of
     * being thrown. The button is only enabled once informe exists.
     */
    private void exportar(ActionEvent evento) {
        try {
            informe.exportar(this, "Informe_MovimientoStockXProductoXMes.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }
    
    /**
     * The tree can return either a category node or a subcategory node. isCategoryNode decides the
     * cast, and the other field is cleared, so generarInforme later sends only one of the two ids.
     */
    private void seleccionarCategoria(ActionEvent evento) {
        CategoryTreeDialog selector = new CategoryTreeDialog(this, true);
        if (selector.getSelected() == null) {
            return;
        }
        if (selector.isCategoryNode()) {
            categoria = (Category)selector.getSelected();
            subcategoria = null;
        } else {
            subcategoria = (Subcategory)selector.getSelected();
            categoria = null;
        }
        campoCategoria.setText(selector.getSelectedText());
        chkCategoria.setSelected(true);
    }
    
    private void consultar(ActionEvent evento) {
        generarInforme();
    }
    
    /**
     * Commits pending edits first so the year text is current. Each ticked filter then becomes its
     * id, and each unticked one stays -1. For example, with only the category box ticked and a
     * subcategory picked, the service gets warehouse -1, category -1, the subcategory's id and
     * product -1.
     */
    private void generarInforme() {
        UtilI.commitEdits(this);
        int idBodega = -1;
        Integer idBodegaOpcional = null;
        int idCategoria = -1;
        int idSubcategoria = -1;
        int idProducto = -1;
        if (chkBodega.isSelected()) {
            idBodega = bodega.id;
        }
        // If categoria is null here, subcategoria is the one set, because the box stays ticked
        // only while one of them is stored.
        if (chkCategoria.isSelected()) {
            if (categoria != null) {
                idCategoria = categoria.id;
            } else {
                idSubcategoria = subcategoria.id;
            }
        }
        if (chkProducto.isSelected()) {
            idProducto = producto.id;
        }
        // The year must pass Validador.esInt with bounds 2000 and 9999. Otherwise no query runs
        // and focus goes back to the year field. The filters are read before this check, but
        // nothing is sent until it passes.
        if (!Validador.esInt(campoAnio.getText(), 2000, 9999)) {
            UtilI.showMessage(this, "Indique un correcto AÑO");
            campoAnio.requestFocus();
            return;
        }
        int estado = -1;
        int anio = Integer.parseInt(campoAnio.getText());
        try {
            // The sort index and the classification id are always sent, while the other ids may be
            // -1. If the call fails, informe and both tables keep their previous contents.
            informe = AppContext.ReportService.SearchMovimientoStockPorProductoPorMes(
                AppContext.Session, ordenamiento.getSelectedIndex(),
                clasificacion.id, idBodega, anio, idCategoria, idSubcategoria,
                idProducto
            );
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Column widths for the movements table: four leading values followed by 38 values of 9,
        // 42 in all. They are passed with 740 to UtilI.fillTable.
        int anchoColumnas[] = {
           11,9,13,27,   9,9,9,9,9,9,   9,9,9,9,9,9,   9,9,9,9,9,9,   
            9,9,9,9,9,9,   9,9,9,9,9,9,   9,9,9,9,9,9,   9,9
        };
        UtilI.fillTable(tablaMovimientos, anchoColumnas, informe, 740);
        
        // resumen:
        int anchoColumnasR[] = { 60, 40 };
        // The totals table is filled from the report's totals using two column widths. Then Export
        // is refreshed, now that informe is set.
        UtilI.fillTable(tablaResumen, anchoColumnasR, informe.getInfTotales());
        habilitarExportar();
        
    }
    
    /**
     * A null result keeps the current classification. A new pick is only stored and displayed; the
     * tables keep the old result until the next query.
     */
    private void seleccionarClasificacion(ActionEvent evento) {
        ClassificationListDialog selector = new ClassificationListDialog(this, true);
        if (selector.getSelectedValue() == null) {
            return;
        }
        clasificacion = selector.getSelectedValue();
        campoClasificacion.setText(clasificacion.name);
    }
    
    /**
     * Enter in the year field runs the same query as Consultar.
     */
    private void alConfirmarAnio(ActionEvent evento) {
        generarInforme();
    }
    
    /**
     * Lowers the year by one without running a query. Text that fails Validador.esInt with 1901 is
     * left unchanged.
     */
    private void anioAnterior(ActionEvent evento) {
        UtilI.commitEdits(this);
        if (!Validador.esInt(campoAnio.getText(), 1901)) {
            return;
        }
        int anio = Integer.parseInt(campoAnio.getText());
        campoAnio.setText("" + (anio - 1));
    }
    
    /**
     * Raises the year by one, also without running a query. Validation here uses 0, so a value
     * that passes can still fall outside the 2000 to 9999 range the query accepts.
     */
    private void anioSiguiente(ActionEvent evento) {
        UtilI.commitEdits(this);
        if (!Validador.esInt(campoAnio.getText(), 0)) {
            return;
        }
        int anio = Integer.parseInt(campoAnio.getText());
        campoAnio.setText("" + (anio + 1));
    }
 
}

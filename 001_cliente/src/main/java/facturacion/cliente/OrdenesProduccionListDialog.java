/*
 * Shows a dialog for listing production orders filtered by period, three kinds of warehouse and
 * order state. The user fills each filter through a modal selector, and the matching checkbox
 * decides whether that filter is sent. consultar passes the checked filters to the report service
 * and keeps the returned Informe in listado. That Informe feeds both tables, enables the HTML
 * export, and maps a double-clicked row back to an order id. One instance is the listener for all
 * of its own widgets and dispatches each event by comparing its source against the component
 * fields.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.ProductionOrder;
import facturacion.ent.Warehouse;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class OrdenesProduccionListDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Null until a period is chosen; nothing shown here sets it back to null, so unchecking
     * chkPeriodo only leaves it out of the query while keeping the last choice.
     */
    private Periodo periodo;
    /**
     * Like periodo, each warehouse field stays null until its selector returns a result, then
     * keeps the last choice, which is sent only while its checkbox is ticked.
     */
    private Warehouse bodegaTrabajo;
    private Warehouse bodegaMateriasPrimas;
    private Warehouse bodegaProduccion;
    /**
     * -1 means no state chosen. Any other value indexes ProductionOrder.STATUS_NAMES.
     */
    private int estadoIndex = -1;
    /**
     * Null until the first successful consultar; a later failing query leaves the previous report
     * in place, so printing and row lookups keep using the last good result.
     */
    private Informe listado;
    
    private JButton botonBodegaMateriasPrimas;
    private JButton botonBodegaProduccion;
    private JButton botonBodegaTrabajo;
    private JButton botonConsultar;
    private JButton botonPeriodo;
    private JButton botonEstado;
    private JButton botonImprimir;
    private JCheckBox chkBodegaMateriasPrimas;
    private JCheckBox chkBodegaProduccion;
    private JCheckBox chkBodegaTrabajo;
    private JCheckBox chkEstado;
    private JCheckBox chkPeriodo;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelCotizaciones;
    private JPanel panelFiltros;
    private JScrollPane scrollTotales;
    private JScrollPane scrollTabla;
    private JTable tablaOrdenes;
    private JTable tablaTotales;
    private JTextField campoBodegaMateriasPrimas;
    private JTextField campoBodegaProduccion;
    private JTextField campoBodegaTrabajo;
    private JTextField campoEstado;
    private JTextField campoPeriodo;

    /**
     * The boolean goes straight to JDialog as the modal flag; the whole dialog is built and shown
     * before the constructor returns.
     */
    public OrdenesProduccionListDialog(JFrame aThis, boolean b) {
        super(aThis, b);
        inicializar();
    }
    
    /**
     * crearComponentes must run first because actualizarBotones dereferences botonImprimir; the
     * window is shown last, with the print button already disabled since listado is still null.
     */
    private void inicializar() {
        crearComponentes();
        actualizarBotones();
        UtilI.showWindow(this);
    }
    
    /**
     * Printing is allowed only once a report exists, which also keeps imprimir from running with a
     * null listado.
     */
    private void actualizarBotones() {
        botonImprimir.setEnabled(listado != null);
    }

    /**
     * Builds the layout: a filter panel on the West and the totals table on the East inside a top
     * "Opciones y Totales" panel, with the orders table filling the centre.
     */
    private void crearComponentes() {
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelFiltros = new JPanel();
        botonPeriodo = new JButton();
        campoPeriodo = new JTextField();
        botonConsultar = new JButton();
        botonImprimir = new JButton();
        campoEstado = new JTextField();
        botonEstado = new JButton();
        chkBodegaTrabajo = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkBodegaMateriasPrimas = new JCheckBox();
        chkBodegaProduccion = new JCheckBox();
        chkEstado = new JCheckBox();
        campoBodegaTrabajo = new JTextField();
        botonBodegaTrabajo = new JButton();
        campoBodegaMateriasPrimas = new JTextField();
        campoBodegaProduccion = new JTextField();
        botonBodegaMateriasPrimas = new JButton();
        botonBodegaProduccion = new JButton();
        panelCotizaciones = new JPanel();
        scrollTabla = new JScrollPane();
        tablaOrdenes = new JTable();

        // Closing disposes the dialog rather than hiding it, so a new instance is needed to list
        // again.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Listado de Órdenes de Producción");
        panelPrincipal.setLayout(new BorderLayout());

        panelPrincipal.setPreferredSize(new Dimension(770, 510));
        panelOpciones.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(484, 228));
        scrollTotales.setPreferredSize(new Dimension(235, 402));
        // Both tables start with no rows or columns; UtilI.fillTable later gives them their real
        // columns from the report.
        tablaTotales.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {
                
            }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, "East");

        // The filter widgets use fixed pixel positions: each row sits 27 pixels below the last
        // (18, 45, 72, 99, 126), with label checkboxes at x 18, fields at x 144 and "..." buttons
        // right after the field width.
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        botonPeriodo.setText("...");
        botonPeriodo.addActionListener(this);

        panelFiltros.add(botonPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 18, -1, -1));

        campoPeriodo.setEditable(false);
        panelFiltros.add(campoPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 18, 171, -1));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);

        panelFiltros.add(botonConsultar, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        botonImprimir.setText("Generar Página para Impresión");
        botonImprimir.addActionListener(this);

        panelFiltros.add(botonImprimir, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 171, -1, -1));

        campoEstado.setEditable(false);
        panelFiltros.add(campoEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 126, 171, -1));

        botonEstado.setText("...");
        botonEstado.addActionListener(this);

        panelFiltros.add(botonEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 126, -1, -1));

        chkBodegaTrabajo.setText("Bodega Trabajo");
        chkBodegaTrabajo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkBodegaTrabajo.setMargin(new Insets(0, 0, 0, 0));
        chkBodegaTrabajo.addItemListener(this);

        panelFiltros.add(chkBodegaTrabajo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        chkPeriodo.setText("Período");
        chkPeriodo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkPeriodo.setMargin(new Insets(0, 0, 0, 0));
        chkPeriodo.addItemListener(this);

        panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        chkBodegaMateriasPrimas.setText("Bodega Mat.Primas");
        chkBodegaMateriasPrimas.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkBodegaMateriasPrimas.setMargin(new Insets(0, 0, 0, 0));
        chkBodegaMateriasPrimas.addItemListener(this);

        panelFiltros.add(chkBodegaMateriasPrimas, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        chkBodegaProduccion.setText("Bodega Producción");
        chkBodegaProduccion.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkBodegaProduccion.setMargin(new Insets(0, 0, 0, 0));
        chkBodegaProduccion.addItemListener(this);

        panelFiltros.add(chkBodegaProduccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        chkEstado.setText("Estado");
        chkEstado.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEstado.setMargin(new Insets(0, 0, 0, 0));
        chkEstado.addItemListener(this);

        panelFiltros.add(chkEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

        campoBodegaTrabajo.setEditable(false);
        panelFiltros.add(campoBodegaTrabajo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 45, 216, -1));

        botonBodegaTrabajo.setText("...");
        botonBodegaTrabajo.addActionListener(this);

        panelFiltros.add(botonBodegaTrabajo, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 45, -1, -1));

        campoBodegaMateriasPrimas.setEditable(false);
        panelFiltros.add(campoBodegaMateriasPrimas, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 72, 216, -1));

        campoBodegaProduccion.setEditable(false);
        panelFiltros.add(campoBodegaProduccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 99, 216, -1));

        botonBodegaMateriasPrimas.setText("...");
        botonBodegaMateriasPrimas.addActionListener(this);

        panelFiltros.add(botonBodegaMateriasPrimas, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 72, -1, -1));

        botonBodegaProduccion.setText("...");
        botonBodegaProduccion.addActionListener(this);

        panelFiltros.add(botonBodegaProduccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 99, -1, -1));

        panelOpciones.add(panelFiltros, "West");

        panelPrincipal.add(panelOpciones, "North");

        panelCotizaciones.setLayout(new BorderLayout());

        panelCotizaciones.setBorder(BorderFactory.createTitledBorder(null, "Cotizaciones", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablaOrdenes.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {
                
            }
        ));
        // Key and mouse events on the orders table drive button refresh and opening an order on
        // double click.
        tablaOrdenes.addKeyListener(this);
        tablaOrdenes.addMouseListener(this);

        scrollTabla.setViewportView(tablaOrdenes);

        panelCotizaciones.add(scrollTabla, "Center");

        panelPrincipal.add(panelCotizaciones, "Center");

        getContentPane().add(panelPrincipal, "Center");

        // pack sizes the dialog from the 770 by 510 preferred size of panelPrincipal.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the seven buttons registered in crearComponentes reach this method; an event from
        // any other source is ignored.
        if (e.getSource() == botonPeriodo) {
            seleccionarPeriodo(e);
        
        } else if (e.getSource() == botonConsultar) {
            consultar(e);
        
        } else if (e.getSource() == botonImprimir) {
            imprimir(e);
        
        } else if (e.getSource() == botonEstado) {
            seleccionarEstado(e);
        
        } else if (e.getSource() == botonBodegaTrabajo) {
            seleccionarBodegaTrabajo(e);
        
        } else if (e.getSource() == botonBodegaMateriasPrimas) {
            seleccionarBodegaMateriasPrimas(e);
        
        } else if (e.getSource() == botonBodegaProduccion) {
            seleccionarBodegaProduccion(e);
        
        } 
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Fires on both ticking and unticking; each handler only acts when its filter has no
        // value, so a box cannot stay ticked with nothing behind it.
        if (e.getSource() == chkPeriodo) {
            quitarPeriodo(e);
        
        } else if (e.getSource() == chkBodegaTrabajo) {
            quitarBodegaTrabajo(e);
        
        } else if (e.getSource() == chkBodegaMateriasPrimas) {
            quitarBodegaMateriasPrimas(e);
        
        } else if (e.getSource() == chkBodegaProduccion) {
            quitarBodegaProduccion(e);
        
        } else if (e.getSource() == chkEstado) {
            quitarEstado(e);
        
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Any key released on the table re-evaluates the print button; it does not depend on which
        // key was pressed.
        if (e.getSource() == tablaOrdenes) {
            actualizarBotonesPorTecla(e);
        
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Every click reaches abrirOrden, which itself filters for double clicks.
        if (e.getSource() == tablaOrdenes) {
            abrirOrden(e);
        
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
     * The selector's result is read straight after construction; a null result means nothing was
     * chosen and leaves the previous warehouse, text and checkbox as they were.
     */
    private void seleccionarBodegaProduccion(ActionEvent evt) {
        WarehouseSelectDialog selector = new WarehouseSelectDialog(this, true);
        if (selector.getResult() == null) {
            return;
        }
        bodegaProduccion = (Warehouse)selector.getResult();
        campoBodegaProduccion.setText(bodegaProduccion.name);
        // Ticking the box fires itemStateChanged, but quitarBodegaProduccion now sees a non-null
        // warehouse and leaves it ticked; the same holds for the other two warehouse selectors.
        chkBodegaProduccion.setSelected(true);
    }

    private void seleccionarBodegaMateriasPrimas(ActionEvent evt) {
        WarehouseSelectDialog selector = new WarehouseSelectDialog(this, true);
        if (selector.getResult() == null) {
            return;
        }
        bodegaMateriasPrimas = (Warehouse)selector.getResult();
        campoBodegaMateriasPrimas.setText(bodegaMateriasPrimas.name);
        chkBodegaMateriasPrimas.setSelected(true);
    }

    private void seleccionarBodegaTrabajo(ActionEvent evt) {
        WarehouseSelectDialog selector = new WarehouseSelectDialog(this, true);
        if (selector.getResult() == null) {
            return;
        }
        bodegaTrabajo = (Warehouse)selector.getResult();
        campoBodegaTrabajo.setText(bodegaTrabajo.name);
        chkBodegaTrabajo.setSelected(true);
    }

    /**
     * Undoes a tick made before any state was chosen. The setSelected(false) fires a second item
     * event, but by then the box is already clear, so the call changes nothing and no loop
     * follows. The other quitar methods work the same way.
     */
    private void quitarEstado(ItemEvent evt) {
        if (estadoIndex == -1) {
            chkEstado.setSelected(false);
        }
    }

    private void quitarBodegaProduccion(ItemEvent evt) {
        if (bodegaProduccion == null) {
            chkBodegaProduccion.setSelected(false);
        }
    }

    private void quitarBodegaMateriasPrimas(ItemEvent evt) {
        if (bodegaMateriasPrimas == null) {
            chkBodegaMateriasPrimas.setSelected(false);
        }
    }

    private void quitarBodegaTrabajo(ItemEvent evt) {
        if (bodegaTrabajo == null) {
            chkBodegaTrabajo.setSelected(false);
        }
    }

    private void quitarPeriodo(ItemEvent evt) {
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * A result of -1 means no state was picked, matching the field's own "none" value, so the
     * previous state stays.
     */
    private void seleccionarEstado(ActionEvent evt) {
        EstadoOpSelectDialog selector = new EstadoOpSelectDialog(this, true);
        if (selector.getSelectedIndex() == -1) {
            return;
        }
        estadoIndex = selector.getSelectedIndex();
        // The chosen index is used directly as the position in ProductionOrder.STATUS_NAMES, so
        // the selector's indices must follow that array's order.
        campoEstado.setText(ProductionOrder.STATUS_NAMES[estadoIndex]);
        chkEstado.setSelected(true);
    }

    /**
     * Opens the clicked order in its own dialog on a double click only; single clicks just select
     * the row.
     */
    private void abrirOrden(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        
        int hilera = tablaOrdenes.getSelectedRow();
        // -1 means no row is selected; the table only has rows after a successful consultar, so
        // listado is non-null whenever this check passes.
        if (hilera == -1) {
            return;
        }
        
        // Column 1 of the report row holds the order id as an Integer. The view row index is used
        // as the report row index, which matches while the table lists rows in report order.
        int id = (Integer)listado.get(hilera, 1);
        
        // Passing false for the modal flag lets several orders stay open beside this list.
        new ProductionOrderDialog(this, false, id);
    }

    /**
     * Re-evaluates the print button only; it does not depend on the key pressed.
     */
    private void actualizarBotonesPorTecla(KeyEvent evt) {
        actualizarBotones();
    }

    /**
     * The report is exported under the fixed name "Informe_ListadoOrdenesProduccion.html". Any
     * exception is shown to the user instead of being propagated, and the dialog stays open.
     */
    private void imprimir(ActionEvent evt) {
        try {
            listado.exportar(this, "Informe_ListadoOrdenesProduccion.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * The current period is passed in as the starting value, so reopening the selector shows the
     * last choice; a null result keeps it unchanged.
     */
    private void seleccionarPeriodo(ActionEvent evt) {
        VObtPeriodo selector = new VObtPeriodo(this, null, periodo);
        if (selector.get() == null) {
            return;
        }
        periodo = selector.get();
        // String concatenation shows the period through its toString, and also gives "null" text
        // safely should it ever be null.
        campoPeriodo.setText("" + periodo);
        chkPeriodo.setSelected(true);
    }

    /**
     * Builds the query from the ticked filters only, runs it, and refreshes both tables and the
     * print button from the result.
     */
    private void consultar(ActionEvent evt) {
        Periodo selectedPeriod;
        selectedPeriod = null;
        // -1 stands for "no filter" for each warehouse id and for the state, the same value
        // estadoIndex uses for no state.
        int trabajoId = -1;
        int materiasId = -1;
        int produccionId = -1;
        int estado = -1;
        // A ticked box always has a non-null value behind it because of the quitar handlers. For
        // example, ticking only Estado with index 2 sends a null period, three -1 ids and state 2.
        if (chkPeriodo.isSelected()) { selectedPeriod = periodo; }
        if (chkBodegaTrabajo.isSelected()) { trabajoId = bodegaTrabajo.id; }
        if (chkBodegaMateriasPrimas.isSelected()) { materiasId = bodegaMateriasPrimas.id; }
        if (chkBodegaProduccion.isSelected()) { produccionId = bodegaProduccion.id; }
        if (chkEstado.isSelected()) { estado = estadoIndex; }
        try {
            // On failure the error is shown and the method returns before touching the tables, so
            // the previous listing and totals stay visible.
            listado = AppContext.ReportService.listarOrdenesProduccion(AppContext.Session, 0, selectedPeriod, trabajoId, materiasId, produccionId, estado);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Seven widths for the orders table and two for the totals table; each set sums to 100
        // (9+9+19+19+19+17+8 and 60+40).
        int[] widthsOrders = new int[]{9, 9, 19, 19, 19, 17, 8};
        UtilI.fillTable(tablaOrdenes, widthsOrders, listado);
        // Desplaza la tabla hasta la última fila
        scrollTabla.getViewport().setViewPosition(new Point(0, 1000000));
        int[] widthsTotals = new int[]{60, 40};
        // The totals come from the same report through getInfTotales, so the two tables always
        // reflect the same query.
        UtilI.fillTable(tablaTotales, widthsTotals, listado.getInfTotales());
        // Called after listado is assigned so the print button turns on after the first successful
        // query.
        actualizarBotones();
    }
}

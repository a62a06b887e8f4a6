/*
 * A dialog that lists cover letters, optionally filtered by client, period and seller, and shows a
 * totals table and an HTML export. Each filter pairs a field holding the last chosen value with a
 * checkbox, and the item listeners keep a checkbox from staying ticked while its field is still
 * null. Consultar reads only the ticked filters, asks the report service for an Informe, fills
 * both tables from it and then enables export. Double-clicking a row opens that letter using the
 * code held in the stored report, so export and opening depend on a query having succeeded first.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Seller;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener. Each handler tells components apart by
 * comparing the event source by identity with the fields.
 */
public class ListadoCartasPresentacion extends JDialog implements ActionListener, ItemListener, MouseListener
{
    /**
     * Last client picked through the selector. It stays set when its checkbox is unticked, and
     * consultar reads it only while the checkbox is ticked.
     */
    private Client cliente;

    private Periodo periodo;

    private Seller vendedor;

    /**
     * Report from the last successful query. It is null until then, which keeps the export button
     * disabled.
     */
    private Informe listado;

    private JButton botonCliente;
    private JButton botonConsultar;
    private JButton botonPeriodo;
    private JButton botonExportar;
    private JButton botonVendedor;

    private JCheckBox chkCliente;
    private JCheckBox chkPeriodo;
    private JCheckBox chkVendedor;

    private JPanel panelPrincipal;
    private JPanel panelCartas;
    private JPanel panelOpciones;
    private JPanel panelFiltros;

    private JScrollPane scrollTotales;
    private JScrollPane scrollCartas;

    private JTable tablaCartas;
    private JTable tablaTotales;

    private JTextField txtCliente;
    private JTextField txtPeriodo;
    private JTextField txtVendedor;

    public ListadoCartasPresentacion(JFrame parent, boolean modal)
    {
        super(parent, modal);

        inicializarComponentes();

        // Without permission 832 the listing is restricted to the current user's seller
        if (!Permiso.ok(832))
        {
            try
            {
                // If this lookup throws, the error is shown and the constructor returns early, so
                // actualizarEstado and UtilI.showWindow are skipped.
                vendedor = AppContext.CatalogService.getSellerForUser(AppContext.Session, AppContext.Session.nick);
            }
            catch (Exception e)
            {
                UtilI.showError(this, e); return;
            }

            txtVendedor.setText(vendedor.employee.name);
            // The checkbox is ticked only after vendedor is assigned, so onVendedorChanged keeps
            // it ticked. Disabling it and the selector button stops the user from dropping or
            // changing the seller filter.
            chkVendedor.setSelected(true);
            chkVendedor.setEnabled(false);
            botonVendedor.setEnabled(false);
        }

        // Runs before the window is shown so that export starts disabled while listado is still
        // null.
        actualizarEstado();

        UtilI.showWindow(this);
    }

    private void actualizarEstado()
    {
        botonExportar.setEnabled(listado != null);
    }

    private void inicializarComponentes()
    {
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        botonExportar = new JButton();
        botonConsultar = new JButton();
        txtVendedor = new JTextField();
        chkVendedor = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkCliente = new JCheckBox();
        txtCliente = new JTextField();
        botonCliente = new JButton();
        botonPeriodo = new JButton();
        txtPeriodo = new JTextField();
        botonVendedor = new JButton();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelCartas = new JPanel();
        scrollCartas = new JScrollPane();
        tablaCartas = new JTable();

        // Form

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Cartas de Presentación");

        // Principal

        panelPrincipal.setPreferredSize(new Dimension(766, 521));
        panelPrincipal.setLayout(new BorderLayout());

        // Opciones

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setAlignmentX(0.0F);
        panelOpciones.setAlignmentY(0.0F);
        panelOpciones.setMaximumSize(new Dimension(2147483647, 150));
        panelOpciones.setMinimumSize(new Dimension(738, 155));
        panelOpciones.setPreferredSize(new Dimension(738, 155));
        panelOpciones.setLayout(new BorderLayout());

        // Filtros

        panelFiltros.setLayout(new AbsoluteLayout());

        botonExportar.setText("Exportar");
        botonExportar.addActionListener(this);
        panelFiltros.add(botonExportar, new AbsoluteConstraints(99, 99, -1, -1));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);
        panelFiltros.add(botonConsultar, new AbsoluteConstraints(9, 99, -1, -1));

        txtVendedor.setEditable(false);
        panelFiltros.add(txtVendedor, new AbsoluteConstraints(144, 63, 288, -1));

        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new AbsoluteConstraints(18, 63, -1, -1));

        chkPeriodo.setText("Período");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(18, 36, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new AbsoluteConstraints(18, 9, -1, -1));

        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new AbsoluteConstraints(144, 9, 288, -1));

        botonCliente.setText("...");
        botonCliente.addActionListener(this);
        panelFiltros.add(botonCliente, new AbsoluteConstraints(432, 9, -1, -1));

        botonPeriodo.setText("...");
        botonPeriodo.addActionListener(this);
        panelFiltros.add(botonPeriodo, new AbsoluteConstraints(306, 36, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new AbsoluteConstraints(144, 36, 162, -1));

        botonVendedor.setText("...");
        botonVendedor.addActionListener(this);
        panelFiltros.add(botonVendedor, new AbsoluteConstraints(432, 63, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        // Totales

        scrollTotales.setPreferredSize(new Dimension(230, 402));
        // The model starts with no rows and no columns, and UtilI.fillTable sets them when a query
        // runs.
        tablaTotales.setModel(new DefaultTableModel(
            new Object [][]
                {

                },
            new String []
                {

                }
        ));
        scrollTotales.setViewportView(tablaTotales);
        panelOpciones.add(scrollTotales, BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        // Cartas

        panelCartas.setBorder(BorderFactory.createTitledBorder(null, "Cartas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelCartas.setAlignmentX(0.0F);
        panelCartas.setAlignmentY(0.0F);
        panelCartas.setLayout(new BorderLayout());

        tablaCartas.setModel(new DefaultTableModel(
            new Object [][]
                {

                },
            new String []
                {

                }
        ));
        // The listener is needed for the double-click handled in abrirCarta.
        tablaCartas.addMouseListener(this);
        scrollCartas.setViewportView(tablaCartas);
        panelCartas.add(scrollCartas, BorderLayout.CENTER);

        panelPrincipal.add(panelCartas, BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only one branch runs, chosen by which button fired the event. Events from any other
        // source are ignored.
        if (e.getSource() == botonExportar)
            exportar(e);

        else

        if (e.getSource() == botonConsultar)
            consultar(e);

        else

        if (e.getSource() == botonCliente)
            seleccionarCliente(e);

        else

        if (e.getSource() == botonPeriodo)
            seleccionarPeriodo(e);

        else

        if (e.getSource() == botonVendedor)
            seleccionarVendedor(e);
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == chkVendedor)
            onVendedorChanged(e);

        else

        if (e.getSource() == chkPeriodo)
            onPeriodoChanged(e);

        else

        if (e.getSource() == chkCliente)
            onClienteChanged(e);
    }

    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == tablaCartas)
            abrirCarta(e);
    }

    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) { }

    public void mousePressed(MouseEvent e) { }

    public void mouseReleased(MouseEvent e) { }

    private void onVendedorChanged(ItemEvent e)
    {
        // This runs on both ticking and unticking. If no seller has been chosen yet, the tick is
        // undone, so the checkbox is ticked only when vendedor holds a value.
        if (vendedor == null)
            chkVendedor.setSelected(false);
    }

    private void seleccionarVendedor(ActionEvent e)
    {
        SellerSelectionDialog dialogo = new SellerSelectionDialog(this, true);

        // A null result means the selector was closed without a choice, so the previous seller and
        // checkbox state are kept.
        if (dialogo.getSelected() == null)
            return;

        vendedor = (Seller) dialogo.getSelected();

        txtVendedor.setText(vendedor.employee.name);

        // The tick is set after vendedor is assigned, so onVendedorChanged lets it stand.
        chkVendedor.setSelected(true);
    }

    private void abrirCarta(MouseEvent e)
    {
        // Single clicks are ignored, and only a double-click opens a letter.
        if (e.getClickCount() != 2)
            return;

        int fila = tablaCartas.getSelectedRow();

        // getSelectedRow returns -1 when no row is selected, for example on a double-click over
        // the empty area of the table.
        if (fila == -1)
            return;

        // The table row index is used directly as the report row, so this relies on the table rows
        // being in report order. Column 1 holds the letter code, which is cast to Integer.
        int codigo = (Integer) listado.get(fila, 1);

        // The letter dialog is opened non-modal, so the listing stays usable while it is open.
        new ConsultaCartaDialog(this, false, codigo);
    }

    private void exportar(ActionEvent event)
    {
        try
        {
            // Reachable only after a successful query, because the button is enabled only when
            // listado is non-null. The second argument is the suggested file name.
            listado.exportar(this, "Informe_ListadoCartasPres.html");
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
        }
    }

    private void onClienteChanged(ItemEvent e)
    {
        if (cliente == null)
            chkCliente.setSelected(false);
    }

    private void onPeriodoChanged(ItemEvent e)
    {
        if (periodo == null)
            chkPeriodo.setSelected(false);
    }

    private void seleccionarPeriodo(ActionEvent e)
    {
        // The current period, possibly null, is passed as the dialog's starting value.
        VObtPeriodo dialogo = new VObtPeriodo(this, null, periodo);

        if (dialogo.get() == null)
            return;

        periodo = dialogo.get();

        // The displayed text comes from Periodo's toString.
        txtPeriodo.setText("" + periodo);

        chkPeriodo.setSelected(true);
    }

    private void consultar(ActionEvent e)
    {
        // The value -1 for client and seller, and null for the period, mean that filter is not
        // applied. These locals shadow the fields, which is why the fields are read through this.
        int cliente = -1;

        int vendedor = -1;

        Periodo periodo = null;

        if (chkCliente.isSelected())
            cliente = this.cliente.id;

        if (chkPeriodo.isSelected())
            periodo = this.periodo;

        // The seller filter sends the id of the seller's employee, not an id of the Seller itself.
        if (chkVendedor.isSelected())
            vendedor = this.vendedor.employee.id;

        try
        {
            listado = AppContext.ReportService.listCoverLetters(AppContext.Session, 0, cliente, periodo, vendedor);
        }
        catch (Exception x)
        {
            // When the query fails, the previous listado and both tables stay as they were, and
            // export keeps its current state.
            UtilI.showError(this, x); return;
        }

        // There is one width per column of the letters table, five in all, passed to
        // UtilI.fillTable together with the report.
        int[] anchos = {11, 11, 40, 11, 37};

        UtilI.fillTable(tablaCartas, anchos, listado);

        // Scroll to the last rows
        scrollCartas.getViewport().setViewPosition(new Point(0, 1000000));

        int[] anchos_totales = {60, 40};

        // The totals table is filled from the same report, through getInfTotales, so it always
        // matches the listed letters.
        UtilI.fillTable(tablaTotales, anchos_totales, listado.getInfTotales());

        // After the first successful query this enables export, and it stays enabled for later
        // queries.
        actualizarEstado();
    }

    private void seleccionarCliente(ActionEvent e)
    {
        ClientSelectDialog dialogo = new ClientSelectDialog(this, true);

        // If the dialog is cancelled and returns null, the previous client and its checkbox state
        // remain.
        if (dialogo.getResult() == null)
           return;

        this.cliente = (Client) dialogo.getResult();

        txtCliente.setText(cliente.name);

        // The checkbox is ticked after cliente is set, so onClienteChanged accepts it.
        chkCliente.setSelected(true);
    }
}

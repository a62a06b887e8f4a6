/*
 * Shows a filtered report of customer contacts in a dialog. The filters are client, contact
 * period, next-contact period, contact mode and seller, and each pairs a stored value with a
 * checkbox; the item listeners uncheck any box whose value is still null. Construction builds the
 * widgets, presets or locks the seller and period filters from Permiso checks and the report type,
 * may load the report at once, and then shows the window. cargarTablas sends the checked filters,
 * the ordering index and the observation flag to AppContext.ReportService, keeps the resulting
 * Informe in datos and fills both tables from it. Rows of the contacts table index into datos when
 * a contact is opened or added, and actualizarEstado refreshes the buttons after each load and
 * each settled selection change.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.ClientSummary;
import facturacion.ent.Seller;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Permiso;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Report of customer contacts (contacto con clientes) with filters.
 */ 
public class ContactosClientesDialog extends JDialog implements ActionListener, ItemListener,
    MouseListener
{
  /**
   * Client picked for the client filter; null until chosen, and read by cargarTablas only while
   * checkCliente is selected, which alCambiarCliente prevents while this is null.
   */
  private Client cliente;
  /**
   * Contact-date period filter; set by seleccionarPeriodo, or forced by init for users lacking all
   * of Permiso 805, 806, 807 and 819.
   */
  private Periodo periodoGestion;
  /**
   * Next-contact period filter; init presets it when the report type is positive.
   */
  private Periodo periodoProxGestion;
  /**
   * Contact mode chosen in ContactSelectionDialog; its id is sent as the mode filter.
   */
  private ClientSummary modoGestion;
  /**
   * Seller filter: the session employee's seller, a placeholder with user id 1 built for report
   * type 3, or a seller picked by the user; its user id is sent as the seller filter.
   */
  private Seller vendedor;
  
  /**
   * Last report loaded; null until the first successful query, which keeps botonExportar disabled
   * until then. Its rows back tablaGestiones and carry the extras id and idCliente.
   */
  private Informe datos;

  /**
   * Passes -1 as the report type, so there is no office placeholder and no initial load.
   */
  public ContactosClientesDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    
    init(-1);
  }

  /**
   * tipoReporte 2 forces the session's own seller, 3 presets the office placeholder for users
   * allowed to pick sellers, and any positive value loads the report at once with the next-contact
   * period preset.
   */
  public ContactosClientesDialog(JFrame parent, boolean modal, int tipoReporte) {
    super(parent, modal);
        
    init(tipoReporte);
  }
    
  private void init(int tipoReporte) {
    initComponents();
    // Selection changes in the contacts table call back actualizarEstado through
    // ReportSelectionListener2.
    tablaGestiones.getSelectionModel().addListSelectionListener(new ReportSelectionListener2(this));
    // Users holding any of Permiso 806, 807 or 818 may filter by any seller, unless report type 2
    // asks for their own; everyone else gets the seller filter fixed to the session employee in
    // the else branch.
    if(tipoReporte != 2 &&
      (Permiso.ok(806) ||
      Permiso.ok(807) ||
      Permiso.ok(818)))
    {
      // Report type 3 preselects a placeholder seller with user id 1 and name (oficina) instead of
      // loading one.
      if(tipoReporte == 3) {
        vendedor = new Seller();
        vendedor.user.id = 1;
        vendedor.user.name = "(oficina)";
        vendedor.abreviatura = "(ofic)";
        
        campoVendedor.setText("(oficina)");
        checkVendedor.setSelected(true);
      }
    }
    else {
      // If the session employee's seller can't be loaded or comes back null, the dialog is
      // disposed before it is ever shown, because the return skips showWindow.
      try {
        vendedor = AppContext.CatalogService.getSeller(AppContext.Session, AppContext.Session.idEmpleado);
      }
      catch(Exception e) {
        UtilI.showError(this, e);
        dispose();
        return;
      }
      if(vendedor == null) {
        dispose();
        return;
      }
      campoVendedor.setText(vendedor.user.name);
      checkVendedor.setSelected(true);
      
      // With report type 2, a user holding one of these permissions keeps the seller controls
      // enabled; only users lacking all three are locked to their own seller.
      if(!Permiso.ok(806) &&
        !Permiso.ok(807) &&
        !Permiso.ok(818))
      {
        botonVendedor.setEnabled(false);
        checkVendedor.setEnabled(false);
      }
    }
    // Runs before any load, so with datos still null the export button starts disabled.
    actualizarEstado();
    if(tipoReporte > 0) {
      // Presets the next-contact filter from a new Fecha and queries at once. The contact-period
      // lock further down is not applied yet, so this first load runs without that filter.
      periodoProxGestion = new Periodo(new Fecha());
      campoPeriodoProx.setText("" + periodoProxGestion);
      checkPeriodoProx.setSelected(true);
      
      cargarTablas();
      // An empty result closes the dialog without showing it. A refused or failed query leaves
      // datos null, so in that case the dialog still opens.
      if(datos != null && datos.size() == 0) {
        dispose();
        return;
      }
    }
    
    // Users lacking all four permissions are held to a contact period from a new Fecha, with the
    // picker and checkbox disabled so the filter can't be changed or cleared.
    if(!Permiso.ok(805) &&
      !Permiso.ok(806) &&
      !Permiso.ok(807) &&
      !Permiso.ok(819))
    {
      periodoGestion = new Periodo(new Fecha());
      campoPeriodo.setText(""+periodoGestion);
      checkPeriodo.setSelected(true);
      
      botonPeriodo.setEnabled(false);
      checkPeriodo.setEnabled(false);
    }
    UtilI.showWindow(this);
  }
  
  /**
   * Called after each load and on each settled selection change in the contacts table. Export is
   * enabled exactly when a report is held. The add button is disabled unless contacts are enabled
   * in AppContext and the user has Permiso 805 or 809, or the user has 806 or 818; this method
   * only ever disables it.
   */
  final void actualizarEstado()
  {
    botonExportar.setEnabled(datos != null);
    int indice = tablaGestiones.getSelectedRow();
    
    if((AppContext.contactosHabilitados && (Permiso.ok(805) || Permiso.ok(809))) ||
      Permiso.ok(806) ||
      Permiso.ok(818))
    {
    }
    else
      botonAgregar.setEnabled(false);
  }
    
  /**
   * Builds the widgets and lays out the filter panel with absolute positions; the buttons, the
   * filter checkboxes and the contacts table all report to this dialog as listener.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {
    grupoBotonesB = new javax.swing.ButtonGroup();
    grupoBotonesA = new javax.swing.ButtonGroup();
    panelPrincipal = new javax.swing.JPanel();
    panelGestiones = new javax.swing.JPanel();
    scrollGestiones = new javax.swing.JScrollPane();
    tablaGestiones = new javax.swing.JTable();
    panelAgregar = new javax.swing.JPanel();
    botonAgregar = new javax.swing.JButton();
    panelOpciones = new javax.swing.JPanel();
    panelFiltros = new javax.swing.JPanel();
    botonCliente = new javax.swing.JButton();
    campoCliente = new javax.swing.JTextField();
    botonPeriodo = new javax.swing.JButton();
    campoPeriodo = new javax.swing.JTextField();
    checkPeriodo = new javax.swing.JCheckBox();
    checkCliente = new javax.swing.JCheckBox();
    botonModo = new javax.swing.JButton();
    campoModo = new javax.swing.JTextField();
    checkModo = new javax.swing.JCheckBox();
    etiquetaOrdenamiento = new javax.swing.JLabel();
    checkPeriodoProx = new javax.swing.JCheckBox();
    campoPeriodoProx = new javax.swing.JTextField();
    botonPeriodoProx = new javax.swing.JButton();
    panelBotones = new javax.swing.JPanel();
    botonConsultar = new javax.swing.JButton();
    botonExportar = new javax.swing.JButton();
    checkVendedor = new javax.swing.JCheckBox();
    campoVendedor = new javax.swing.JTextField();
    botonVendedor = new javax.swing.JButton();
    comboOrdenamiento = new javax.swing.JComboBox<String>();
    checkVerMasObs = new javax.swing.JCheckBox();
    scrollResumen = new javax.swing.JScrollPane();
    tablaResumen = new javax.swing.JTable();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Informe de Contactos c/Clientes");
    panelPrincipal.setPreferredSize(new java.awt.Dimension(792, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelGestiones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Gestiones", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelGestiones.setLayout(new java.awt.BorderLayout());

        // Both tables start with empty models; UtilI.fillTable supplies columns and rows after a
        // load.
        tablaGestiones.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        tablaGestiones.addMouseListener(this);
        
        scrollGestiones.setViewportView(tablaGestiones);

        panelGestiones.add(scrollGestiones, java.awt.BorderLayout.CENTER);

        panelAgregar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        botonAgregar.setText("Agregar");
        botonAgregar.addActionListener(this);
        panelAgregar.add(botonAgregar);

        panelGestiones.add(panelAgregar, java.awt.BorderLayout.SOUTH);

        panelPrincipal.add(panelGestiones, java.awt.BorderLayout.CENTER);

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(673, 245));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        botonCliente.setText("...");
        botonCliente.addActionListener(this);
        panelFiltros.add(botonCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, -1, -1));

        campoCliente.setEditable(false);
        panelFiltros.add(campoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 288, -1));

        botonPeriodo.setText("...");
        botonPeriodo.addActionListener(this);
        panelFiltros.add(botonPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        campoPeriodo.setEditable(false);
        panelFiltros.add(campoPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        checkPeriodo.setText("Período Gestión");
        checkPeriodo.addItemListener(this);
        panelFiltros.add(checkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        checkCliente.setText("Cliente");
        checkCliente.addItemListener(this);
        panelFiltros.add(checkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        botonModo.setText("...");
        botonModo.addActionListener(this);
        panelFiltros.add(botonModo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 117, -1, -1));

        campoModo.setEditable(false);
        panelFiltros.add(campoModo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 171, -1));

        checkModo.setText("Modo Gestión");
        checkModo.addItemListener(this);
        // checkModo is registered for both action and item events; the item event is the one that
        // keeps it unchecked while no mode is chosen.
        checkModo.addActionListener(this);
        panelFiltros.add(checkModo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        etiquetaOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(etiquetaOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        checkPeriodoProx.setText("Período prox.Gestión");
        checkPeriodoProx.addItemListener(this);
        panelFiltros.add(checkPeriodoProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        campoPeriodoProx.setEditable(false);
        panelFiltros.add(campoPeriodoProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        botonPeriodoProx.setText("...");
        botonPeriodoProx.addActionListener(this);
        panelFiltros.add(botonPeriodoProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);
        panelBotones.add(botonConsultar);

        botonExportar.setText("Exportar");
        botonExportar.addActionListener(this);
        panelBotones.add(botonExportar);

        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 189, 234, 27));

        checkVendedor.setText("Vendedor");
        checkVendedor.addItemListener(this);
        panelFiltros.add(checkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        campoVendedor.setEditable(false);
        panelFiltros.add(campoVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 144, 288, -1));

        botonVendedor.setText("...");
        botonVendedor.addActionListener(this);
        panelFiltros.add(botonVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 144, -1, -1));

        // The selected index, not the text, is passed to informeContactos as the ordering, so
        // reordering these entries changes which ordering each label requests.
        comboOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Fecha Gestión->Cliente", "Cliente->Fecha Gestión", "Fecha prox.Gestión->Cliente", "Cliente->Fecha prox.Gestión" }));
        panelFiltros.add(comboOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 288, -1));

        // Checked by default; its state is passed to informeContactos as the last argument.
        checkVerMasObs.setSelected(true);
        checkVerMasObs.setText("Poder ver +1 línea de obs");
        panelFiltros.add(checkVerMasObs, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 180, -1, -1));

        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

        scrollResumen.setPreferredSize(new java.awt.Dimension(225, 402));

        tablaResumen.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollResumen.setViewportView(tablaResumen);

        panelOpciones.add(scrollResumen, java.awt.BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
  
  /**
   * Listens to buttons.
   */
  public void actionPerformed(ActionEvent event) {
    // Routes each event to its handler by source; any other source is ignored.
    if(event.getSource() == botonAgregar) {
      agregarGestion(event);
    }
    else if(event.getSource() == botonCliente) {
      seleccionarCliente(event);
    }
    else if(event.getSource() == botonPeriodo) {
      seleccionarPeriodo(event);
    }
    else if(event.getSource() == botonModo) {
      seleccionarModo(event);
    }
    else if(event.getSource() == checkModo)
      accionModo(event);
    else if(event.getSource() == botonPeriodoProx)
      seleccionarPeriodoProx(event);
    else if(event.getSource() == botonConsultar)
      consultar(event);
    else if(event.getSource() == botonExportar)
      exportar(event);
    else if(event.getSource() == botonVendedor)
      seleccionarVendedor(event);
  }
  
  /**
   * Checkboxes events listener.
   */
  public void itemStateChanged(ItemEvent event) {
    // The item handlers only uncheck a box, and only while its filter value is null. This lets
    // cargarTablas read the value of any checked filter without a null check.
    if(event.getSource() == checkPeriodo)
      alCambiarPeriodo(event);
    else if(event.getSource() == checkCliente)
      alCambiarCliente(event);
    else if(event.getSource() == checkModo)
      alCambiarModo(event);
    else if(event.getSource() == checkPeriodoProx)
      alCambiarPeriodoProx(event);
    else if(event.getSource() == checkVendedor)
      alCambiarVendedor(event);
  }

  /**
   * Opens the selected contact on double click.
   */
  public void mouseClicked(MouseEvent event) {
    // Only clicks on the contacts table are handled; abrirGestion then ignores anything but a
    // double click.
    if(event.getSource() == tablaGestiones)
      abrirGestion(event);
  }

  public void mouseEntered(MouseEvent event) {
  }

  public void mouseExited(MouseEvent event) {
  }

  public void mousePressed(MouseEvent event){
  }

  public void mouseReleased(MouseEvent event) {
  }

  private javax.swing.JButton botonAgregar;
  private javax.swing.JButton botonCliente;
  private javax.swing.JButton botonConsultar;
  private javax.swing.JButton botonExportar;
  private javax.swing.ButtonGroup grupoBotonesA;
  private javax.swing.ButtonGroup grupoBotonesB;
  private javax.swing.JButton botonModo;
  private javax.swing.JButton botonPeriodo;
  private javax.swing.JButton botonPeriodoProx;
  private javax.swing.JButton botonVendedor;
  private javax.swing.JComboBox<String> comboOrdenamiento;
  
  private javax.swing.JCheckBox checkCliente;
  private javax.swing.JCheckBox checkVerMasObs;
  private javax.swing.JCheckBox checkModo;
  private javax.swing.JCheckBox checkPeriodo;
  private javax.swing.JCheckBox checkPeriodoProx;
  private javax.swing.JCheckBox checkVendedor;
  
  private javax.swing.JLabel etiquetaOrdenamiento;
  
  private javax.swing.JPanel panelPrincipal;
  private javax.swing.JPanel panelGestiones;
  private javax.swing.JPanel panelOpciones;
  private javax.swing.JPanel panelFiltros;
  private javax.swing.JPanel panelBotones;
  private javax.swing.JPanel panelAgregar;
  
  private javax.swing.JScrollPane scrollResumen;
  private javax.swing.JScrollPane scrollGestiones;
  
  private javax.swing.JTable tablaGestiones;
  private javax.swing.JTable tablaResumen;
  
  private javax.swing.JTextField campoCliente;
  private javax.swing.JTextField campoModo;
  private javax.swing.JTextField campoPeriodo;
  private javax.swing.JTextField campoPeriodoProx;
  private javax.swing.JTextField campoVendedor;
  
  private void seleccionarVendedor(ActionEvent evento) {
    // getSelected is read right after construction; null leaves the current seller filter as it
    // was.
    SellerSelectionDialog seleccionador = new SellerSelectionDialog(this, true);
    
    if(seleccionador.getSelected() == null) {
      return;
    }
    vendedor = (Seller)seleccionador.getSelected();
    campoVendedor.setText(vendedor.user.name);
    // The value is assigned before the box is checked because alCambiarVendedor would uncheck it
    // again while vendedor was still null.
    checkVendedor.setSelected(true);
 }

  private void alCambiarVendedor(ItemEvent evento) {
    if(vendedor == null) {
      checkVendedor.setSelected(false);
    }
  }

  private void seleccionarPeriodoProx(ActionEvent evento) {
    // Same pattern as seleccionarVendedor, with the current next-contact period passed to
    // VObtPeriodo.
    VObtPeriodo seleccionador = new VObtPeriodo(this, true, periodoProxGestion);
    
    if(seleccionador.get() == null) {
      return;
    }
    periodoProxGestion = seleccionador.get();
    campoPeriodoProx.setText(""+periodoProxGestion);
    checkPeriodoProx.setSelected(true);
  }

  private void alCambiarPeriodoProx(ItemEvent evento) {
    // Keeps checkPeriodoProx unchecked until a next-contact period exists.
    if(periodoProxGestion == null) {
      checkPeriodoProx.setSelected(false);
    }
  }

  private void alCambiarPeriodo(ItemEvent evento) {
    if(periodoGestion == null) {
      checkPeriodo.setSelected(false);
    }
  }

  private void alCambiarCliente(ItemEvent evento) {
    if(cliente == null) {
      checkCliente.setSelected(false);
    }
  }

  private void exportar(ActionEvent evento) {
    try {
      // Exports datos through Informe.exportar under the name Informe_gestionesCC.html; any
      // exception is shown to the user instead of propagating.
      datos.exportar(this, "Informe_gestionesCC.html");
    }
    catch(Exception excepcion)
    {
      UtilI.showError(this, excepcion);
    }
  }

  private void seleccionarPeriodo(ActionEvent evento) {
    // Stores the period returned by VObtPeriodo and checks the filter; null keeps the previous
    // period.
    VObtPeriodo seleccionador = new VObtPeriodo(this, null, periodoGestion);
    
    if(seleccionador.get() == null) {
      return;
    }
    periodoGestion = seleccionador.get();
    campoPeriodo.setText(""+periodoGestion);
    checkPeriodo.setSelected(true);
  }

  private void seleccionarCliente(ActionEvent evento) {
    ClientSelectDialog seleccionador = new ClientSelectDialog(this, true, true);

    // Null from getResult leaves the client filter unchanged; otherwise the client's name is shown
    // and the filter is checked.
    if(seleccionador.getResult() == null) {
      return;
    }
    cliente = (Client)seleccionador.getResult();
    campoCliente.setText(cliente.name);
    checkCliente.setSelected(true);
  }
  
  private void abrirGestion(MouseEvent evento)
  {
    if(evento.getClickCount() != 2)
      return;
    
    // The view row index is used directly as the row in datos, so table rows must stay in the
    // order fillTable put them.
    int indice = tablaGestiones.getSelectedRow();
    if(indice == -1)
      return;
    
    int id = datos.getExtraInt(indice, "id");
    // Opens ContactoClienteDialog for the row's id; unlike agregarGestion, nothing is reloaded
    // afterwards.
    new ContactoClienteDialog(this, false, id, false, -1);
  }
  
  private void consultar(ActionEvent evento) {
    cargarTablas();
  }
  
  private void agregarGestion(ActionEvent evento) {
    // The client for the new contact comes from the selected row if there is one, otherwise from
    // the client filter, otherwise -1. For example, with filter client 12 and a selected row whose
    // idCliente is 30, 30 is used.
    int idCliente = -1;
    if(cliente != null)
      idCliente = cliente.id;
    int indice = tablaGestiones.getSelectedRow();
    if(indice != -1)
      idCliente = datos.getExtraInt(indice, "idCliente");
    
    ContactoClienteDialog dc = new ContactoClienteDialog(this, true, -1, true, idCliente);
    
    // Only a non-null result from the dialog triggers a reload of both tables.
    if(dc.getResultado() == null)
      return;
    
    cargarTablas();
  }
  
  private void seleccionarModo(ActionEvent evento) {
    ContactSelectionDialog seleccionador = new ContactSelectionDialog(this, true);
        
    if(seleccionador.getSelected() == null) {
      return;
    }
    
    // The chosen item is cast to ClientSummary; its id becomes the mode filter and its string form
    // fills the field.
    modoGestion = (ClientSummary)seleccionador.getSelected();
    campoModo.setText(""+modoGestion);
    checkModo.setSelected(true);
  }

  private void accionModo(ActionEvent evento) {
  }

  private void alCambiarModo(ItemEvent evento) {
    if(modoGestion == null) {
      checkModo.setSelected(false);
    }
  }

  /**
   * Reads only the filters whose boxes are checked; an unchecked filter becomes null for periods
   * and -1 for ids.
   */
  private void cargarTablas() {
    UtilI.commitEdits(this);
    
    Periodo dPeriodoGest = null;
    Periodo dPeriodoProxGest = null;
    
    if(checkPeriodo.isSelected()) {
      dPeriodoGest = periodoGestion;
    }
    if(checkPeriodoProx.isSelected())
      dPeriodoProxGest = periodoProxGestion;
    
    int idCliente = -1;
    int idVendedor = -1;
    int idModo = -1;
    
    if(checkCliente.isSelected()) {
      idCliente = cliente.id;
    }
    if(checkModo.isSelected())
      idModo = modoGestion.id;
    if(checkVendedor.isSelected())
      idVendedor = vendedor.user.id;
    
    // The query is refused when the seller filter is not the session user, dPeriodoGest is not
    // esAcotado, and the user has neither 806 nor 807.
    if((idVendedor != AppContext.Session.idEmpleado) &&
      !UtilFechas.esAcotado(dPeriodoGest) && (!Permiso.ok(806) &&
      !Permiso.ok(807)))
    {
      // Example: a user without 806 or 807 who unchecks the seller filter sends idVendedor -1,
      // which differs from their employee id, so the query is refused unless the contact period
      // passes esAcotado.
      UtilI.showMessage(this, "No tiene permiso para listar todos los contactos con clientes.");
      return;
    }
    
    try {
      // datos is replaced only on success; after an exception the previous report and both tables
      // stay as they were.
      datos = AppContext.ReportService.informeContactos(AppContext.Session,
        comboOrdenamiento.getSelectedIndex(), idCliente, idVendedor, dPeriodoGest,
        dPeriodoProxGest, idModo, checkVerMasObs.isSelected());
    }
    catch(Exception excepcion) {
      UtilI.showError(this, excepcion);
      return;
    }
    
    // Seven widths are given for the contacts table and two for the totals table filled from
    // getInfTotales.
    int anchos[] = { 10, 19, 16, 8, 28, 11, 8 };
    UtilI.fillTable(tablaGestiones, anchos, datos);
    int anchosResumen[] = { 60, 40 };
    UtilI.fillTable(tablaResumen, anchosResumen, datos.getInfTotales());
        
    // Enables export now that datos holds a report.
    actualizarEstado();
  }
  
}

/*
 * Swing dialog that looks up a quote request by number and shows it, and lets the user edit, save,
 * annul, delete, preview, print or email it through AppContext.CatalogService. A number from the
 * constructor or from search goes through loadSolicitud, which checks permissions, stores the
 * result in the shared solicitud field and has fillFields copy it into the widgets. The estado
 * field selects the mode, and updateButtonStates must run after every change of estado or
 * solicitud so that buttons, editable fields and the totals panel match. In edit mode the handlers
 * write straight into solicitud; save sends it to the service and cancel discards edits by
 * reloading.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.SolicitudCotizacion;
import facturacion.ent.Warehouse;
import reutil.VObtFecha;
import reutil.UtilFechas;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Listens to its own widgets: buttons and menu items through actionPerformed, the three checkboxes
 * through itemStateChanged, and the detail table and the popup button through mouse events; each
 * handler dispatches on the event source.
 */
public class ConsultaSolicitudCotizacion extends JDialog implements ActionListener, ItemListener, MouseListener{

 // 1: sin documento, 2: consulta, 4: edición
private int estado;
 /**
  * Document on screen, replaced as a whole by loadSolicitud and delete. In edit mode the selection
  * handlers and save write straight into this object, so cancel can only undo edits by fetching it
  * again.
  */
 private SolicitudCotizacion solicitud;

 /**
  * Set while fields are reset in code, so the checkbox listeners ignore the resulting item events.
  */
 private boolean actualizando= false;
 /**
  * Widgets created and placed in buildComponents; whether they are enabled or editable is
  * recomputed by updateButtonStates.
  */
 private JButton btnAnular;
 private JButton btnBuscarBodega;
 private JButton btnBuscar;
 private JButton btnCancelar;
 private JButton btnBuscarCentroCosto;
 private JButton btnEliminar;
 private JButton btnBuscarFechaEmision;
 private JButton btnBuscarFechaEntrega;
 private JButton btnGuardar;
 private JButton btnImprimir;
 private JButton btnMenuLugar;
 private JButton btnModificar;
 private JButton btnPreview;
 private JButton btnLimpiarBodega;
 private JButton btnLimpiarFechaEntrega;
 private JButton btnVerDatos;
 private JCheckBox chkInterno;
 private JCheckBox chkProveedor;
 private JCheckBox chkInmediata;
 private JLabel lblNumero;
 private JLabel lblExento;
 private JLabel lblImpuesto;
 private JLabel lblRecargo;
 private JLabel lblEmision;
 private JLabel lblNeto;
 private JLabel lblIva;
 private JLabel lblTotal;
 private JPanel pnlDatos;
 private JPanel pnlCodigos;
 private JPanel pnlPrincipal;
 private JPanel pnlDetalles;
 private JPanel pnlNotas;
 private JScrollPane scrNotas;
 private JTabbedPane tabPrincipal;
 private JTabbedPane tabDetalle;
 private JLabel lblAtencion;
 private JLabel lblFechaEntrega;
 private JLabel lblCentroCosto;
 private JLabel lblBodega;
 private JLabel lblCondPago;
 private JLabel lblCondEntrega;
 private JLabel lblLugarEntrega;
 private JLabel lblDepartamento;
 private JLabel lblDescuento;
 private JLabel lblMoneda;
 private JLabel lblProveedor;
 private JMenuItem mniEnviarEmail;
 private JMenuItem mniCorregirNumero;
 private JMenuItem mniVerDireccion;
 private JPanel pnlAtencion;
 private JPanel pnlBodega;
 private JPanel pnlCentroCosto;
 private JPanel pnlCondEntrega;
 private JPanel pnlCondPago;
 private JPanel pnlDepartamento;
 private JPanel pnlFechaEntrega;
 private JPanel pnlFechaEmision;
 private JPanel pnlLugarEntrega;
 private JPanel pnlMasDatos;
 private JPanel pnlMasDatosTab;
 private JPanel pnlTotales;
 private JPopupMenu menuPopup;
 private ButtonGroup grupoBotones;
 private JScrollPane scrDetalle;
 private JTable tblDetalle;
 private JTextField txtAtencion;
 private JTextField txtBodega;
 private JTextField txtCentroCosto;
 private JTextArea txtNotas;
 private JTextField txtCondEntrega;
 private JTextField txtCondPago;
 private JTextField txtDepartamento;
 private JTextField txtDescuento;
 private JTextField txtExento;
 private JTextField txtFechaEmision;
 private JTextField txtFechaEntrega;
 private JTextField txtImpuesto;
 private JTextField txtIva;
 private JTextField txtLugarEntrega;
 private JTextField txtMoneda;
 private JTextField txtNeto;
 private JTextField txtNumero;
 private JTextField txtProveedor;
 private JTextField txtRecargo;
 private JTextField txtTotal;

/**
 * Opens with an empty document in no-document mode and at once asks for a number through search.
 */
public ConsultaSolicitudCotizacion(JFrame parent, boolean modal)
  {
    super(parent, modal);
    initialize(-1);
  }

  /**
   * Opens directly on document number numero, falling back to no-document mode when it cannot be
   * loaded or viewed.
   */
  public ConsultaSolicitudCotizacion(JDialog parent, boolean modal, long numero)
  {
    super(parent, modal);
    initialize(numero);
  }

  /**
   * Shared setup for both constructors; numero -1 means no document was requested. buildComponents
   * runs first because updateButtonStates and fillFields need the widgets to exist.
   */
  private void initialize(long numero)
  {
    buildComponents();

    // pnlMasDatos already sits inside pnlMasDatosTab, whose null layout leaves its position to
    // explicit bounds rather than a layout manager.
    UtilI.centerPanel(pnlMasDatos, this.pnlMasDatosTab);

    try
    {
      // Loads the document types into the static DocumentTypes.types before any document is shown.
      // If this fails the error is reported and initialize returns, so showWindow is not reached.
      DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    if (numero == -1)
    {
      solicitud = new SolicitudCotizacion();
      estado = 1;
      updateButtonStates();
      // search(null) asks for a number before showWindow runs; if the user cancels or types an
      // invalid number, the dialog still opens blank in mode 1.
      search(null);
    }
    else
    {
      // A failed load (service error, unknown number or missing permission) has already shown its
      // own message, so only the mode is decided here.
      if (loadSolicitud(numero))
        estado = 2;
      else
        estado = 1;

      updateButtonStates();
    }

    UtilI.showWindow(this);
  }

  /**
   * Derives the enabled and editable state of the action widgets from estado and the loaded
   * solicitud. Base rules come first; the two blocks after them only ever disable: an annulled
   * document blocks modify, preview, print and annul, and the permission checks block modify,
   * delete, renumbering and annul.
   */
  private void updateButtonStates()
  {
    btnCancelar.setEnabled(estado == 4);
    btnBuscar.setEnabled((estado == 2) || (estado == 1));
    btnPreview.setEnabled(estado == 2);
    btnImprimir.setEnabled(estado == 2);
    btnModificar.setEnabled(estado == 2);
    btnGuardar.setEnabled(estado == 4);
    btnEliminar.setEnabled(estado == 2);
    btnAnular.setEnabled(estado == 2);
    btnBuscarFechaEmision.setEnabled(estado == 4);
    chkInterno.setEnabled(estado == 4);
    chkProveedor.setEnabled(estado == 4);
    btnMenuLugar.setEnabled(estado == 2);
    mniCorregirNumero.setEnabled(estado == 2);
    // Viewing the address and emailing are offered only for a document with anulada 0, and
    // supplier details only when a supplier id is set.
    mniVerDireccion.setEnabled((estado == 2) && (solicitud.anulada == 0));
    mniEnviarEmail.setEnabled((estado == 2) && (solicitud.anulada == 0));
    btnVerDatos.setEnabled((estado == 2) && (solicitud.proveedor != 0L));

    btnBuscarCentroCosto.setEnabled(estado == 4);
    btnBuscarFechaEntrega.setEnabled(estado == 4);
    // The two clear buttons are enabled only when there is something to clear, which is why the
    // warehouse and delivery-date handlers call this method again after changing those fields.
    btnLimpiarFechaEntrega.setEnabled((estado == 4) && (solicitud.fechaEntrega != null));
    chkInmediata.setEnabled(estado == 4);

    txtAtencion.setEditable(estado == 4);
    btnBuscarBodega.setEnabled(estado == 4);
    btnLimpiarBodega.setEnabled((estado == 4) && (solicitud.bodega != 0L));
    txtNotas.setEditable(estado == 4);

    txtCondEntrega.setEditable(estado == 4);
    txtCondPago.setEditable(estado == 4);
    txtDepartamento.setEditable(estado == 4);
    txtLugarEntrega.setEditable(estado == 4);

    // Totals are hidden in mode 1 and for documents whose tieneTotales() is false.
    pnlTotales.setVisible((estado != 1) && (solicitud.tieneTotales()));

    if ((solicitud != null) && (solicitud.anulada == 1))
    {
      btnModificar.setEnabled(false);
      btnPreview.setEnabled(false);
      btnImprimir.setEnabled(false);
      btnAnular.setEnabled(false);
    }

    // Permission 1150 lifts this restriction outright; without it, 1152 is needed together with an
    // emission date of today. Example: a user holding only 1152 can modify a document issued
    // today, but one issued earlier loses Modify, Delete and the renumber item.
    if ((estado == 2) && (!Permiso.ok(1150)) && ((!Permiso.ok(1152)) || (!UtilFechas.esHoy(solicitud.fechaEmision))))
    {
      btnModificar.setEnabled(false);
      btnEliminar.setEnabled(false);
      mniCorregirNumero.setEnabled(false);
    }

    // Same pattern for annulling, with 1151 in place of 1152; it runs after the annulled check, so
    // either rule can switch Anular off.
    if ((estado == 2) && (!Permiso.ok(1150)) && ((!Permiso.ok(1151)) || (!UtilFechas.esHoy(solicitud.fechaEmision))))
      btnAnular.setEnabled(false);
  }

  /**
   * Creates every widget, registers this dialog as their listener and places them at absolute
   * pixel coordinates; no document data is set here, fillFields supplies it later.
   */
  private void buildComponents()
  {
    this.menuPopup = new JPopupMenu();
    this.mniVerDireccion = new JMenuItem();
    this.mniCorregirNumero = new JMenuItem();
    this.mniEnviarEmail = new JMenuItem();
    this.grupoBotones = new ButtonGroup();
    this.pnlPrincipal = new JPanel();
    this.tabPrincipal = new JTabbedPane();
    this.pnlDatos = new JPanel();
    this.lblNumero = new JLabel();
    this.txtNumero = new JTextField();
    this.lblProveedor = new JLabel();
    this.txtProveedor = new JTextField();
    this.pnlFechaEmision = new JPanel();
    this.lblEmision = new JLabel();
    this.txtFechaEmision = new JTextField();
    this.btnBuscarFechaEmision = new JButton();
    this.pnlTotales = new JPanel();
    this.lblNeto = new JLabel();
    this.lblIva = new JLabel();
    this.lblTotal = new JLabel();
    this.txtNeto = new JTextField();
    this.txtIva = new JTextField();
    this.txtTotal = new JTextField();
    this.lblExento = new JLabel();
    this.txtExento = new JTextField();
    this.lblImpuesto = new JLabel();
    this.txtImpuesto = new JTextField();
    this.lblDescuento = new JLabel();
    this.txtDescuento = new JTextField();
    this.lblRecargo = new JLabel();
    this.txtRecargo = new JTextField();
    this.lblMoneda = new JLabel();
    this.txtMoneda = new JTextField();
    this.btnVerDatos = new JButton();
    this.tabDetalle = new JTabbedPane();
    this.pnlDetalles = new JPanel();
    this.scrDetalle = new JScrollPane();
    this.tblDetalle = new JTable();
    this.pnlNotas = new JPanel();
    this.scrNotas = new JScrollPane();
    this.txtNotas = new JTextArea();
    this.pnlCodigos = new JPanel();
    this.chkInterno = new JCheckBox();
    this.chkProveedor = new JCheckBox();
    this.pnlMasDatosTab = new JPanel();
    this.pnlMasDatos = new JPanel();
    this.pnlAtencion = new JPanel();
    this.lblAtencion = new JLabel();
    this.txtAtencion = new JTextField();
    this.pnlBodega = new JPanel();
    this.lblBodega = new JLabel();
    this.txtBodega = new JTextField();
    this.btnBuscarBodega = new JButton();
    this.btnLimpiarBodega = new JButton();
    this.pnlCentroCosto = new JPanel();
    this.lblCentroCosto = new JLabel();
    this.txtCentroCosto = new JTextField();
    this.btnBuscarCentroCosto = new JButton();
    this.pnlCondEntrega = new JPanel();
    this.lblCondEntrega = new JLabel();
    this.txtCondEntrega = new JTextField();
    this.pnlCondPago = new JPanel();
    this.lblCondPago = new JLabel();
    this.txtCondPago = new JTextField();
    this.pnlDepartamento = new JPanel();
    this.lblDepartamento = new JLabel();
    this.txtDepartamento = new JTextField();
    this.pnlFechaEntrega = new JPanel();
    this.lblFechaEntrega = new JLabel();
    this.txtFechaEntrega = new JTextField();
    this.btnBuscarFechaEntrega = new JButton();
    this.btnLimpiarFechaEntrega = new JButton();
    this.chkInmediata = new JCheckBox();
    this.pnlLugarEntrega = new JPanel();
    this.lblLugarEntrega = new JLabel();
    this.txtLugarEntrega = new JTextField();
    this.btnEliminar = new JButton();
    this.btnBuscar = new JButton();
    this.btnModificar = new JButton();
    this.btnGuardar = new JButton();
    this.btnCancelar = new JButton();
    this.btnAnular = new JButton();
    this.btnPreview = new JButton();
    this.btnImprimir = new JButton();
    this.btnMenuLugar = new JButton();

    // These three items make up the popup opened from btnMenuLugar; their clicks still arrive
    // through actionPerformed.
    this.mniVerDireccion.setText("Ver la dirección en el documento");
    this.mniVerDireccion.addActionListener(this);
    this.menuPopup.add(this.mniVerDireccion);

    this.mniCorregirNumero.setText("Corregir el número del documento");
    this.mniCorregirNumero.addActionListener(this);
    this.menuPopup.add(this.mniCorregirNumero);

    this.mniEnviarEmail.setText("Enviar por E-mail");
    this.mniEnviarEmail.addActionListener(this);
    this.menuPopup.add(this.mniEnviarEmail);

    // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
    setDefaultCloseOperation(2);
    setTitle("Consulta de Solicitud de Cotización");
    getContentPane().setLayout(new AbsoluteLayout());

    this.pnlPrincipal.setLayout(new AbsoluteLayout());

    this.pnlDatos.setLayout(new AbsoluteLayout());

    // Font style 1 is Font.BOLD; the 0 used elsewhere is Font.PLAIN.
    this.lblNumero.setFont(new Font("Tahoma", 1, 12));
    this.lblNumero.setText("Número");
    this.pnlDatos.add(this.lblNumero, new AbsoluteConstraints(18, 9, -1, -1));

    this.txtNumero.setEditable(false);
    this.pnlDatos.add(this.txtNumero, new AbsoluteConstraints(18, 27, 70, -1));

    this.lblProveedor.setFont(new Font("Tahoma", 1, 12));
    this.lblProveedor.setText("Proveedor");
    this.pnlDatos.add(this.lblProveedor, new AbsoluteConstraints(108, 9, -1, -1));

    this.txtProveedor.setEditable(false);
    this.pnlDatos.add(this.txtProveedor, new AbsoluteConstraints(108, 27, 315, -1));

    // The two zeros are the default title justification and position; the title is drawn in blue.
    this.pnlFechaEmision.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisión", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    this.pnlFechaEmision.setLayout(new AbsoluteLayout());

    this.lblEmision.setText("Emisión");
    this.pnlFechaEmision.add(this.lblEmision, new AbsoluteConstraints(27, 27, -1, -1));

    this.txtFechaEmision.setEditable(false);
    this.pnlFechaEmision.add(this.txtFechaEmision, new AbsoluteConstraints(108, 27, 90, -1));

    this.btnBuscarFechaEmision.setText("...");
    this.btnBuscarFechaEmision.addActionListener(this);
    this.pnlFechaEmision.add(this.btnBuscarFechaEmision, new AbsoluteConstraints(198, 27, -1, -1));

    this.pnlDatos.add(this.pnlFechaEmision, new AbsoluteConstraints(18, 54, 279, 63));

    this.pnlTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    this.pnlTotales.setLayout(new AbsoluteLayout());

    this.lblNeto.setText("Neto");
    this.pnlTotales.add(this.lblNeto, new AbsoluteConstraints(210, 50, -1, -1));

    this.lblIva.setText("IVA");
    this.pnlTotales.add(this.lblIva, new AbsoluteConstraints(210, 70, -1, -1));

    this.lblTotal.setText("Total");
    this.pnlTotales.add(this.lblTotal, new AbsoluteConstraints(210, 110, -1, -1));

    this.txtNeto.setEditable(false);
    // 4 is SwingConstants.RIGHT, so the amounts in this panel line up on the right.
    this.txtNeto.setHorizontalAlignment(4);
    this.pnlTotales.add(this.txtNeto, new AbsoluteConstraints(270, 50, 80, -1));

    this.txtIva.setEditable(false);
    this.txtIva.setHorizontalAlignment(4);
    this.pnlTotales.add(this.txtIva, new AbsoluteConstraints(270, 70, 80, -1));

    this.txtTotal.setEditable(false);
    this.txtTotal.setHorizontalAlignment(4);
    this.pnlTotales.add(this.txtTotal, new AbsoluteConstraints(270, 110, 80, -1));

    this.lblExento.setText("Exento");
    this.pnlTotales.add(this.lblExento, new AbsoluteConstraints(210, 30, -1, -1));

    this.txtExento.setEditable(false);
    this.txtExento.setHorizontalAlignment(4);
    this.pnlTotales.add(this.txtExento, new AbsoluteConstraints(270, 30, 80, -1));

    this.lblImpuesto.setText("+ IMP.");
    this.pnlTotales.add(this.lblImpuesto, new AbsoluteConstraints(210, 90, -1, -1));

    this.txtImpuesto.setEditable(false);
    this.txtImpuesto.setHorizontalAlignment(4);
    this.pnlTotales.add(this.txtImpuesto, new AbsoluteConstraints(270, 90, 80, -1));

    this.lblDescuento.setText("Dcto global");
    this.pnlTotales.add(this.lblDescuento, new AbsoluteConstraints(30, 30, -1, -1));

    this.txtDescuento.setEditable(false);
    this.txtDescuento.setHorizontalAlignment(4);
    this.pnlTotales.add(this.txtDescuento, new AbsoluteConstraints(100, 30, 80, -1));

    this.lblRecargo.setText("Rcgo global");
    this.pnlTotales.add(this.lblRecargo, new AbsoluteConstraints(30, 50, -1, -1));

    this.txtRecargo.setEditable(false);
    this.txtRecargo.setHorizontalAlignment(4);
    this.pnlTotales.add(this.txtRecargo, new AbsoluteConstraints(100, 50, 80, -1));

    this.lblMoneda.setText("Moneda");
    this.pnlTotales.add(this.lblMoneda, new AbsoluteConstraints(36, 117, -1, -1));

    this.txtMoneda.setEditable(false);
    this.pnlTotales.add(this.txtMoneda, new AbsoluteConstraints(99, 117, 81, -1));

    // updateButtonStates shows or hides this whole totals panel.
    this.pnlDatos.add(this.pnlTotales, new AbsoluteConstraints(324, 54, 387, 153));

    this.btnVerDatos.setText("ver datos");
    this.btnVerDatos.addActionListener(this);
    this.pnlDatos.add(this.btnVerDatos, new AbsoluteConstraints(423, 27, -1, -1));

    this.pnlDetalles.setLayout(new BorderLayout());

    // The table starts with no rows or columns; fillDetailTable replaces its contents whenever the
    // lines change.
    this.tblDetalle.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    // Clicks on the table reach mouseClicked, which opens the line dialog on a double click.
    this.tblDetalle.addMouseListener(this);
    this.scrDetalle.setViewportView(this.tblDetalle);

    this.pnlDetalles.add(this.scrDetalle, "Center");

    this.tabDetalle.addTab("Detalles", this.pnlDetalles);

    this.pnlNotas.setLayout(new BorderLayout());

    this.txtNotas.setFont(new Font("Courier", 0, 12));
    this.scrNotas.setViewportView(this.txtNotas);

    this.pnlNotas.add(this.scrNotas, "Center");

    this.tabDetalle.addTab("Notas", this.pnlNotas);

    this.pnlDatos.add(this.tabDetalle, new AbsoluteConstraints(18, 207, 693, 216));

    this.pnlCodigos.setBorder(BorderFactory.createTitledBorder("Códigos a mostrar"));
    this.pnlCodigos.setLayout(new AbsoluteLayout());

    this.chkInterno.setText("Interno");
    this.chkInterno.addItemListener(this);
    this.pnlCodigos.add(this.chkInterno, new AbsoluteConstraints(63, 18, -1, -1));

    this.chkProveedor.setText("de Proveedor");
    this.chkProveedor.addItemListener(this);
    this.pnlCodigos.add(this.chkProveedor, new AbsoluteConstraints(144, 18, -1, -1));

    this.pnlDatos.add(this.pnlCodigos, new AbsoluteConstraints(18, 126, 279, 45));

    this.tabPrincipal.addTab("Datos Principales", this.pnlDatos);

    // With a null layout, pnlMasDatos is positioned by the setBounds call further down.
    this.pnlMasDatosTab.setLayout(null);

    this.pnlMasDatos.setBorder(BorderFactory.createTitledBorder("Más Datos"));
    // 1 is BoxLayout.Y_AXIS, stacking the field rows below one under another.
    this.pnlMasDatos.setLayout(new BoxLayout(this.pnlMasDatos, 1));

    this.pnlAtencion.setLayout(new AbsoluteLayout());

    this.lblAtencion.setText("Atención");
    this.pnlAtencion.add(this.lblAtencion, new AbsoluteConstraints(18, 9, -1, -1));
    this.pnlAtencion.add(this.txtAtencion, new AbsoluteConstraints(153, 9, 315, -1));

    this.pnlMasDatos.add(this.pnlAtencion);

    this.pnlBodega.setLayout(new AbsoluteLayout());

    this.lblBodega.setText("Bodega");
    this.pnlBodega.add(this.lblBodega, new AbsoluteConstraints(18, 9, -1, -1));

    this.txtBodega.setEditable(false);
    this.pnlBodega.add(this.txtBodega, new AbsoluteConstraints(153, 9, 270, -1));

    this.btnBuscarBodega.setText("...");
    this.btnBuscarBodega.addActionListener(this);
    this.pnlBodega.add(this.btnBuscarBodega, new AbsoluteConstraints(423, 9, -1, -1));

    this.btnLimpiarBodega.setText("x");
    this.btnLimpiarBodega.addActionListener(this);
    this.pnlBodega.add(this.btnLimpiarBodega, new AbsoluteConstraints(477, 9, -1, -1));

    this.pnlMasDatos.add(this.pnlBodega);

    this.pnlCentroCosto.setLayout(new AbsoluteLayout());

    this.lblCentroCosto.setText("Centro de Costo");
    this.pnlCentroCosto.add(this.lblCentroCosto, new AbsoluteConstraints(18, 9, -1, -1));

    this.txtCentroCosto.setEditable(false);
    this.pnlCentroCosto.add(this.txtCentroCosto, new AbsoluteConstraints(153, 9, 270, -1));

    this.btnBuscarCentroCosto.setText("...");
    this.btnBuscarCentroCosto.addActionListener(this);
    this.pnlCentroCosto.add(this.btnBuscarCentroCosto, new AbsoluteConstraints(423, 9, -1, -1));

    this.pnlMasDatos.add(this.pnlCentroCosto);

    this.pnlCondEntrega.setLayout(new AbsoluteLayout());

    this.lblCondEntrega.setText("Cond. de Entrega");
    this.pnlCondEntrega.add(this.lblCondEntrega, new AbsoluteConstraints(18, 9, -1, -1));
    this.pnlCondEntrega.add(this.txtCondEntrega, new AbsoluteConstraints(153, 9, 315, -1));

    this.pnlMasDatos.add(this.pnlCondEntrega);

    this.pnlCondPago.setLayout(new AbsoluteLayout());

    this.lblCondPago.setText("Cond. de Pago");
    this.pnlCondPago.add(this.lblCondPago, new AbsoluteConstraints(18, 9, -1, -1));
    this.pnlCondPago.add(this.txtCondPago, new AbsoluteConstraints(153, 9, 110, -1));

    this.pnlMasDatos.add(this.pnlCondPago);

    this.pnlDepartamento.setLayout(new AbsoluteLayout());

    this.lblDepartamento.setText("Departamento");
    this.pnlDepartamento.add(this.lblDepartamento, new AbsoluteConstraints(18, 9, -1, -1));
    this.pnlDepartamento.add(this.txtDepartamento, new AbsoluteConstraints(153, 9, 315, -1));

    this.pnlMasDatos.add(this.pnlDepartamento);

    this.pnlFechaEntrega.setLayout(new AbsoluteLayout());

    this.lblFechaEntrega.setText("Fecha de Entrega");
    this.pnlFechaEntrega.add(this.lblFechaEntrega, new AbsoluteConstraints(18, 9, -1, -1));

    this.txtFechaEntrega.setEditable(false);
    this.pnlFechaEntrega.add(this.txtFechaEntrega, new AbsoluteConstraints(153, 9, 108, -1));

    this.btnBuscarFechaEntrega.setText("...");
    this.btnBuscarFechaEntrega.addActionListener(this);
    this.pnlFechaEntrega.add(this.btnBuscarFechaEntrega, new AbsoluteConstraints(261, 9, -1, -1));

    this.btnLimpiarFechaEntrega.setText("x");
    this.btnLimpiarFechaEntrega.addActionListener(this);
    this.pnlFechaEntrega.add(this.btnLimpiarFechaEntrega, new AbsoluteConstraints(315, 9, -1, -1));

    this.chkInmediata.setText("INMEDIATA");
    this.chkInmediata.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.chkInmediata.setMargin(new Insets(0, 0, 0, 0));
    this.chkInmediata.addItemListener(this);
    this.pnlFechaEntrega.add(this.chkInmediata, new AbsoluteConstraints(369, 11, -1, -1));

    this.pnlMasDatos.add(this.pnlFechaEntrega);

    this.pnlLugarEntrega.setLayout(new AbsoluteLayout());

    this.lblLugarEntrega.setText("Lugar de Entrega");
    this.pnlLugarEntrega.add(this.lblLugarEntrega, new AbsoluteConstraints(18, 9, -1, -1));
    this.pnlLugarEntrega.add(this.txtLugarEntrega, new AbsoluteConstraints(153, 9, 315, -1));

    this.pnlMasDatos.add(this.pnlLugarEntrega);

    this.pnlMasDatosTab.add(this.pnlMasDatos);
    this.pnlMasDatos.setBounds(108, 66, 528, 297);

    this.tabPrincipal.addTab("Más Datos", this.pnlMasDatosTab);

    this.pnlPrincipal.add(this.tabPrincipal, new AbsoluteConstraints(5, 5, 740, 470));

    this.btnEliminar.setText("Eliminar");
    this.btnEliminar.addActionListener(this);
    this.pnlPrincipal.add(this.btnEliminar, new AbsoluteConstraints(100, 480, -1, -1));

    this.btnBuscar.setText("Buscar");
    this.btnBuscar.addActionListener(this);
    this.pnlPrincipal.add(this.btnBuscar, new AbsoluteConstraints(20, 480, -1, -1));

    this.btnModificar.setText("Modificar");
    this.btnModificar.addActionListener(this);
    this.pnlPrincipal.add(this.btnModificar, new AbsoluteConstraints(260, 480, -1, -1));

    this.btnGuardar.setText("Guardar");
    this.btnGuardar.addActionListener(this);
    this.pnlPrincipal.add(this.btnGuardar, new AbsoluteConstraints(350, 480, -1, -1));

    this.btnCancelar.setText("Cancelar");
    this.btnCancelar.addActionListener(this);
    this.pnlPrincipal.add(this.btnCancelar, new AbsoluteConstraints(440, 480, -1, -1));

    this.btnAnular.setText("Anular");
    this.btnAnular.addActionListener(this);
    this.pnlPrincipal.add(this.btnAnular, new AbsoluteConstraints(180, 480, -1, -1));

    this.btnPreview.setText("Preview");
    this.btnPreview.addActionListener(this);
    this.pnlPrincipal.add(this.btnPreview, new AbsoluteConstraints(530, 480, -1, -1));

    this.btnImprimir.setText("Imprimir");
    this.btnImprimir.addActionListener(this);
    this.pnlPrincipal.add(this.btnImprimir, new AbsoluteConstraints(610, 480, -1, -1));

    this.btnMenuLugar.setText("...");
    // This button takes a mouse listener instead of an action listener so the popup can open at
    // the pointer position; see mousePressed.
    this.btnMenuLugar.addMouseListener(this);
    this.pnlPrincipal.add(this.btnMenuLugar, new AbsoluteConstraints(690, 480, -1, -1));

    getContentPane().add(this.pnlPrincipal, new AbsoluteConstraints(0, 0, 750, 510));

    pack();
  }

  /**
   * Dispatches by comparing the event source with each widget by identity; a source not listed
   * falls through and nothing happens.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.btnBuscarFechaEmision)
      selectFechaEmision(e);
    else if (e.getSource() == this.btnVerDatos)
      showDetails(e);
    else if (e.getSource() == this.btnBuscarBodega)
      selectBodega(e);
    else if (e.getSource() == this.btnLimpiarBodega)
      clearBodega(e);
    else if (e.getSource() == this.btnBuscarCentroCosto)
      selectCentroCosto(e);
    else if (e.getSource() == this.btnBuscarFechaEntrega)
      selectFechaEntrega(e);
    else if (e.getSource() == this.btnLimpiarFechaEntrega)
      clearFechaEntrega(e);
    else if (e.getSource() == this.btnEliminar)
      delete(e);
    else if (e.getSource() == this.btnBuscar)
      search(e);
    else if (e.getSource() == this.btnModificar)
      modify(e);
    else if (e.getSource() == this.btnGuardar)
      save(e);
    else if (e.getSource() == this.btnCancelar)
      cancel(e);
    else if (e.getSource() == this.btnAnular)
      annul(e);
    else if (e.getSource() == this.btnPreview)
      preview(e);
    else if (e.getSource() == this.btnImprimir)
      printDocument(e);
    else if (e.getSource() == this.mniVerDireccion)
      viewAddress(e);
    else if (e.getSource() == this.mniCorregirNumero)
      correctDocumentNumber(e);
    else if (e.getSource() == this.mniEnviarEmail)
      sendByEmail(e);
  }

  /**
   * Checkbox changes from the user and from setSelected calls in code both arrive here; the
   * handlers filter them with actualizando, and the two code checkboxes also with estado.
   */
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    if (e.getSource() == this.chkInterno)
      onInternoChanged(e);
    else if (e.getSource() == this.chkProveedor)
      onProveedorChanged(e);
    else if (e.getSource() == this.chkInmediata)
      onInmediataChanged(e);
  }

  /**
   * Only clicks on the detail table are handled; the empty mouse methods below exist because
   * MouseListener requires them.
   */
  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (e.getSource() == this.tblDetalle)
      onDetalleDoubleClick(e);
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * The popup opens on press, as soon as the button goes down, rather than on a completed click.
   */
  @Override
  public void mousePressed(MouseEvent e)
  {
    if (e.getSource() == this.btnMenuLugar)
      showPopupMenu(e);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * Resets the document's warehouse to none (id 0, empty name and code); updateButtonStates then
   * disables this button because bodega is 0.
   */
  private void clearBodega(ActionEvent e)
  {
    solicitud.bodega = 0L;
    solicitud.bodegaNombre = "";
    solicitud.bodegaCodigo = "";
    this.txtBodega.setText("");
    updateButtonStates();
  }

  /**
   * The modal selection dialog gives null when nothing was chosen, which leaves the current
   * warehouse untouched. Otherwise id, name and code are all copied together so they stay
   * consistent on the document.
   */
  private void selectBodega(ActionEvent e)
  {
    WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);

    if (dialog.getResult() == null)
      return;

    Warehouse returnVal = (Warehouse)dialog.getResult();
    this.txtBodega.setText(returnVal.name);

    solicitud.bodega = returnVal.id;
    solicitud.bodegaNombre = returnVal.name;
    solicitud.bodegaCodigo = returnVal.code;
    updateButtonStates();
  }

  /**
   * Checking INMEDIATA drops any delivery date; unchecking leaves the date empty. Because
   * fillFields selects this checkbox without the actualizando guard, loading a document with
   * entregaInmediata 1 also runs this and sets its fechaEntrega to null in memory.
   */
  private void onInmediataChanged(ItemEvent e)
  {
    if (this.actualizando)
      return;

    if (this.chkInmediata.isSelected())
    {
      solicitud.fechaEntrega = null;
      this.txtFechaEntrega.setText("");
    }

    // Refreshing the states disables the clear-date button now that the date is gone.
    updateButtonStates();
  }

  /**
   * Exports the document as a PDF named solicitud_cotizacion_<numero>.pdf in the temporary
   * directory, opens it in PdfViewer, then starts an email to the contact's address. A failed
   * export stops before the viewer and the email.
   */
  private void sendByEmail(ActionEvent e)
  {
    QuotePrinter2 printer = new QuotePrinter2(this, null);
    printer.setQuote(solicitud);

    try
    {
      printer.exportPdf(Util.getTempDir() + File.separator + "solicitud_cotizacion_" + solicitud.numero + ".pdf");
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    // collapse doubled separators in the absolute path
    String ruta = new File(Util.getTempDir() + File.separator + "solicitud_cotizacion_" + solicitud.numero + ".pdf").getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
    // The viewer receives the exported file's absolute path wrapped in double quotes.
    new PdfViewer(this, false, "\"" + ruta + "\"");
    // The subject carries the current number, so number 15 gives "Solicitud de Cotización, No.15";
    // the body is empty.
    UtilI.composeEmail(solicitud.contacto.email, "Solicitud de Cotización, No." + solicitud.numero, "");
    updateButtonStates();
  }

  /**
   * Modal dialog on the loaded document, reachable from the popup only when the document is not
   * annulled.
   */
  private void viewAddress(ActionEvent e)
  {
    new AddressDialog(this, true, solicitud);
  }

  /**
   * Removes the delivery date only; the INMEDIATA checkbox is left as it is.
   */
  private void clearFechaEntrega(ActionEvent e)
  {
    solicitud.fechaEntrega = null;
    this.txtFechaEntrega.setText("");
    updateButtonStates();
  }

  /**
   * The picker starts from the emission date, not from the current delivery date. A chosen date
   * turns immediate delivery off on the document and on the checkbox; the date is stored first,
   * and the item event from unchecking clears dates only when the box is checked, so the new date
   * survives.
   */
  private void selectFechaEntrega(ActionEvent e)
  {
    VObtFecha dialog = new VObtFecha(this, true, solicitud.fechaEmision);

    if (dialog.get() == null)
      return;

    solicitud.fechaEntrega = dialog.get();
    this.txtFechaEntrega.setText("" + solicitud.fechaEntrega);
    solicitud.entregaInmediata = 0;
    this.chkInmediata.setSelected(false);
    updateButtonStates();
  }

  /**
   * Non-modal supplier window for solicitud.proveedor; its button is enabled only when that id is
   * non-zero.
   */
  private void showDetails(ActionEvent e)
  {
    new SupplierDialog(this, false, solicitud.proveedor, false);
  }

  /**
   * Renumbers the stored document. The input must pass Validador.esInt before parseInt runs, and
   * the user must confirm. solicitud.numero changes only after the service call succeeds, so later
   * delete, annul, cancel and email calls use the new number.
   */
  private void correctDocumentNumber(ActionEvent e)
  {
    String input = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");

    if (input == null)
      return;

    if (!Validador.esInt(input, 1))
    {
      UtilI.showWarning(this, "Ingrese un número válido para el documento");
      return;
    }

    int numeroNuevo = Integer.parseInt(input);

    if (!UtilI.confirm(this, "Está seguro de modificar el número del documento a " + numeroNuevo + "?"))
      return;

    try
    {
      AppContext.CatalogService.changeQuoteRequestNumber(AppContext.Session, solicitud.numero, numeroNuevo);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    this.txtNumero.setText("" + numeroNuevo);
    solicitud.numero = numeroNuevo;
  }

  /**
   * Shows the popup at the press point, in the coordinates of the pressed component.
   */
  private void showPopupMenu(MouseEvent e)
  {
    this.menuPopup.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * A null result from the dialog changes nothing. The id is always taken, but name and code are
   * copied onto the document only when the cost center's showInDocument is 1, otherwise they are
   * blanked. The text field shows the name either way, as does fillFields, which looks it up by
   * id.
   */
  private void selectCentroCosto(ActionEvent e)
  {
    CostCenterDialog2 dialog = new CostCenterDialog2(this, true);

    if (dialog.getResult() == null)
      return;

    CostCenter returnVal = (CostCenter)dialog.getResult();
    solicitud.centroCosto = returnVal.id;
    this.txtCentroCosto.setText(returnVal.name);
    solicitud.centroCostoNombre = "";
    solicitud.centroCostoCodigo = "";

    if (returnVal.showInDocument == 1)
    {
      solicitud.centroCostoNombre = returnVal.name;
      solicitud.centroCostoCodigo = returnVal.code;
    }
  }

  /**
   * Previews the printed form of the document in its current in-memory state.
   */
  private void preview(ActionEvent e)
  {
    QuotePrinter2 printer = new QuotePrinter2(this, null);
    printer.setQuote(solicitud);
    printer.showPreview(true);
  }

  /**
   * Annuls through the service after confirmation, then reloads so the screen and the button rules
   * reflect what is stored. If the reload fails the annulment has still happened, and the dialog
   * falls back to mode 1.
   */
  private void annul(ActionEvent e)
  {
    if (!UtilI.confirm(this, "Está seguro de ANULAR este documento?"))
      return;

    try
    {
      AppContext.CatalogService.voidQuoteRequest(AppContext.Session, solicitud.numero);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    if (!loadSolicitud(solicitud.numero))
    {
      UtilI.showMessage(this, "El documento se anuló, pero no se pudo volver a recuperar.");
      estado = 1;
      updateButtonStates();
      return;
    }

    estado = 2;
    updateButtonStates();
  }

  /**
   * Opens the line dialog for the double-clicked row. The selected row index is used directly as
   * an index into solicitud.lines, which relies on fillDetailTable producing one row per line in
   * the same order. In consult mode the result is discarded; otherwise the returned line replaces
   * the old one and totals and table are redrawn.
   */
  private void onDetalleDoubleClick(MouseEvent e)
  {
    if (e.getClickCount() != 2)
      return;

    int selRow = this.tblDetalle.getSelectedRow();

    if (selRow == -1)
      return;

    DocumentLine oldDetalle = (DocumentLine)solicitud.lines.get(selRow);

    LineItemDialog dialog = new LineItemDialog(this, true, oldDetalle, solicitud, estado);

    if (dialog.getResult() == null)
      return;

    DocumentLine returnVal = (DocumentLine)dialog.getResult();

    if (estado != 2)
    {
      solicitud.setLinea(returnVal, selRow);
      refreshTotals();
    }

    updateButtonStates();
  }

  /**
   * Rebuilds the detail table from the document's lines, one row per line in order. Item lines get
   * a running number, price and total; discount (lineType 2) and surcharge (lineType 1) lines get
   * a label, a percentage and a total, with discounts shown negative. Each line costs one
   * getItemName call to the service.
   */
  private void fillDetailTable()
  {
    Vector detalle = solicitud.getLineas();
    String[] header = { "Ítem", "Cantidad", "Ítem", "Precio Unit.", "% desc", "Total" };
    Object[][] data = new Object[detalle.size()][6];
    // j numbers only the item lines; discount and surcharge lines are not counted
    int i = 0; for (int j = 1; i < detalle.size(); i++)
    {
      DocumentLine l = (DocumentLine)detalle.get(i);

      if (Product2.isItem(l.lineType))
      {
        data[i][0] = (j + ".-");
        data[i][1] = l.quantity;

        // A zero unit price leaves both price and total blank instead of showing zeros.
        if (l.unitPrice.compareTo(BigDecimal.ZERO) != 0)
        {
          data[i][3] = Util.formatPrice(l.unitPrice, solicitud.moneda, Informe.N_DEC_MIN_VISTOS_PREC);
          data[i][5] = Util.getSValorTotalPantalla(l.total, solicitud.moneda);
        }
        else
        {
          data[i][3] = "";
          data[i][5] = "";
        }
      }
      else {
        data[i][1] = "";
        data[i][3] = "";

        // A taxType code of 1 switches the label to the exempt wording; a non-item lineType other
        // than 1 or 2 leaves the label and total columns null.
        if (l.lineType == 2)
        {
          data[i][0] = "Descuento (neto)";

          if (l.taxType.code == 1)
            data[i][0] = "Descuento (exento)";

          data[i][5] = ("-" + Util.getSValorTotalPantalla(l.total, solicitud.moneda));

          // The percentage goes into the price column with no decimals; a zero percentage leaves
          // that cell blank.
          if (l.percentage.compareTo(new BigDecimal("0")) != 0)
            data[i][3] = ("-" + Util.getCifraConPuntos(l.percentage, 0) + "%");
        }
        else if (l.lineType == 1)
        {
          data[i][0] = "Recargo (neto)";

          if (l.taxType.code == 1)
            data[i][0] = "Recargo (exento)";

          data[i][5] = Util.getSValorTotalPantalla(l.total, solicitud.moneda);

          if (l.percentage.compareTo(new BigDecimal("0")) != 0)
            data[i][3] = (Util.getCifraConPuntos(l.percentage, 0) + "%");
        }

        // This cancels the increment at the end of the loop, so j stays put for non-item lines.
        // Example: item, item, discount, item are shown as 1.-, 2.-, Descuento (neto), 3.-.
        j--;
      }

      data[i][2] = l.itemName;

      // If the lookup fails the method returns after the error, so the table keeps what it showed
      // before and later lines are not processed.
      String codItem = "";
      try
      {
        codItem = AppContext.CatalogService.getItemName(AppContext.Session, l.itemId);
      }
      catch (Exception ex)
      {
        UtilI.showError(this, ex);
        return;
      }

      // mark lines whose description differs from the current item name
      if (!codItem.equals(l.itemName))
        data[i][2] = ("(*)" + l.itemName);

      // Column 4 holds the line's own discount percent, blank when zero, for item and non-item
      // rows alike.
      data[i][4] = "";

      if (l.discountPercent.compareTo(BigDecimal.ZERO) != 0)
        data[i][4] = (Util.getCifraConPuntos(l.discountPercent, 0) + "%");

      j++;
    }

    // Columns 1 and 3 are typed as quantity and price, and columns 1, 3, 4 and 5 are formatted as
    // figures. The six widths add up to 100.
    Informe report = new Informe(header);
    report.setTipoCol(1, Informe.COL_CANT);
    report.setTipoCol(3, Informe.COL_PREC);

    report.setDatos(data);
    report.formatearCifras(new int[] { 1, 3, 4, 5 });
    int[] widths = { 7, 11, 52, 11, 8, 11 };

    UtilI.fillTable(this.tblDetalle, widths, report);
  }

  /**
   * Fetches document numero and returns true only when it exists and the user may see it:
   * permission 5700 or 5702, or 5701 with an emission date of today. On any failure a message has
   * been shown and the previous solicitud and screen stay as they were; the caller sets estado.
   */
  private boolean loadSolicitud(long numero)
  {
    SolicitudCotizacion sol = null;

    try
    {
      sol = AppContext.CatalogService.getQuoteRequest(AppContext.Session, numero);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return false;
    }

    if (sol == null)
    {
      UtilI.showMessage(this, "No existe solicitud de cotización número " + numero);
      return false;
    }

    if ((!Permiso.ok(5700)) && (!Permiso.ok(5702)) && ((!Permiso.ok(5701)) || (!UtilFechas.esHoy(sol.fechaEmision))))
    {
      UtilI.showMessage(this, "No tiene permiso para consultar esta solicitud");
      return false;
    }

    solicitud = sol;
    fillFields();
    return true;
  }

  /**
   * Blanks every text field and unchecks the checkboxes, then redraws the table from the current
   * solicitud, so the caller has to assign solicitud first.
   */
  private void clearFields()
  {
    // The guard keeps the checkbox listeners from reacting to this reset.
    this.actualizando = true;
    this.chkInmediata.setSelected(false);
    this.chkInterno.setSelected(false);
    this.chkProveedor.setSelected(false);
    this.actualizando = false;
    this.txtNumero.setText("");
    this.txtProveedor.setText("");
    this.txtFechaEmision.setText("");
    this.txtDescuento.setText("");
    this.txtRecargo.setText("");
    this.txtExento.setText("");
    this.txtNeto.setText("");
    this.txtIva.setText("");
    this.txtImpuesto.setText("");
    this.txtTotal.setText("");
    this.txtAtencion.setText("");
    this.txtBodega.setText("");
    this.txtCentroCosto.setText("");
    this.txtCondEntrega.setText("");
    this.txtCondPago.setText("");
    this.txtDepartamento.setText("");
    this.txtFechaEntrega.setText("");
    this.txtLugarEntrega.setText("");
    this.txtNotas.setText("");
    this.txtMoneda.setText("");
    fillDetailTable();
  }

  /**
   * Copies solicitud into the widgets, starting from a blank form. A numero of 0 stops after
   * clearing, which is how an empty document is shown. An annulled document shows only number,
   * emission date and a NULA marker, though its lines were already drawn by clearFields. A failed
   * supplier or cost-center lookup stops filling there, leaving the rest blank.
   */
  private void fillFields()
  {
    clearFields();

    if (solicitud.numero == 0L)
      return;

    this.txtNumero.setText("" + solicitud.numero);
    this.txtFechaEmision.setText("" + solicitud.fechaEmision);

    if (solicitud.anulada == 1)
    {
      this.txtProveedor.setText("***  N U L A  ***");
      return;
    }

    try
    {
      String name = AppContext.CatalogService.getSupplierName(AppContext.Session, solicitud.proveedor);
      this.txtProveedor.setText(name);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    // These totals use plain string conversion, while refreshTotals formats them for the
    // document's currency.
    this.txtDescuento.setText("" + solicitud.totals.discount);
    this.txtRecargo.setText("" + solicitud.totals.surcharge);
    this.txtExento.setText("" + solicitud.totals.exempt);
    this.txtNeto.setText("" + solicitud.totals.net);
    this.txtIva.setText("" + solicitud.totals.vat);
    this.txtImpuesto.setText("" + solicitud.totals.impuestos);
    this.txtTotal.setText("" + solicitud.totals.total);
    this.txtMoneda.setText(Util.currencyName(solicitud.moneda));

    // These setSelected calls are not wrapped in actualizando; their item events are ignored
    // outside edit mode, and in edit mode they only copy the same value back onto the document.
    this.chkInterno.setSelected(solicitud.codigoInterno == 1);
    this.chkProveedor.setSelected(solicitud.codigoProveedor == 1);
    this.txtNotas.setText(Util.toDisplayText(solicitud.notes));

    try
    {
      String centroCosto = AppContext.DataAccess.getCostCenterName(AppContext.Session, solicitud.centroCosto);
      this.txtCentroCosto.setText(centroCosto);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    if (solicitud.fechaEntrega != null)
      this.txtFechaEntrega.setText("" + solicitud.fechaEntrega);

    this.chkInmediata.setSelected(solicitud.entregaInmediata == 1);

    this.txtAtencion.setText(solicitud.contacto.atencion);
    this.txtBodega.setText(solicitud.bodegaNombre);
    this.txtCondEntrega.setText(solicitud.condicionEntrega);
    this.txtCondPago.setText(solicitud.paymentCondition);
    this.txtDepartamento.setText(solicitud.contacto.departamento);
    this.txtLugarEntrega.setText(solicitud.lugarEntrega);

    fillDetailTable();
  }

  /**
   * Redisplays solicitud.totals formatted for its currency, along with the currency name and the
   * table; called after a line is replaced in edit mode.
   */
  private void refreshTotals()
  {
    this.txtDescuento.setText(Util.getSValorTotalPantalla(solicitud.totals.discount, solicitud.moneda));
    this.txtRecargo.setText(Util.getSValorTotalPantalla(solicitud.totals.surcharge, solicitud.moneda));
    this.txtExento.setText(Util.getSValorTotalPantalla(solicitud.totals.exempt, solicitud.moneda));
    this.txtNeto.setText(Util.getSValorTotalPantalla(solicitud.totals.net, solicitud.moneda));
    this.txtIva.setText(Util.getSValorTotalPantalla(solicitud.totals.vat, solicitud.moneda));
    this.txtImpuesto.setText(Util.getSValorTotalPantalla(solicitud.totals.impuestos, solicitud.moneda));
    this.txtTotal.setText(Util.getSValorTotalPantalla(solicitud.totals.total, solicitud.moneda));
    this.txtMoneda.setText(Util.currencyName(solicitud.moneda));
    fillDetailTable();
  }

  /**
   * After a confirmed, successful delete the dialog shows a fresh empty document in mode 1;
   * fillFields clears everything and stops because its numero is 0. A failed delete leaves
   * document and mode unchanged.
   */
  private void delete(ActionEvent e)
  {
    if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta solicitud?"))
      return;

    try
    {
      AppContext.CatalogService.deleteQuoteRequest(AppContext.Session, solicitud.numero);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    this.solicitud = new SolicitudCotizacion();
    fillFields();
    this.estado = 1;
    updateButtonStates();
  }

  /**
   * Changes the emission date only in memory, where save picks it up; the button is enabled only
   * in edit mode.
   */
  private void selectFechaEmision(ActionEvent e)
  {
    VObtFecha dialog = new VObtFecha(this, true, solicitud.fechaEmision);

    if (dialog.get() == null)
      return;

    solicitud.fechaEmision = dialog.get();
    this.txtFechaEmision.setText("" + solicitud.fechaEmision);
  }

  /**
   * Persists the edits; at least one line is required. Free-text fields and the three checkboxes
   * are copied into solicitud here, while warehouse, cost center and dates were already written by
   * their handlers. If the service fails the dialog stays in edit mode to retry or cancel; on
   * success it returns to consult mode without reloading.
   */
  private void save(ActionEvent e)
  {
    UtilI.commitEdits(this);

    if (solicitud.getLineas().size() == 0)
    {
      UtilI.showMessage(this, "Debe agregar algún Detalle.");
      return;
    }

    solicitud.notes = Util.formatear(this.txtNotas.getText());

    solicitud.contacto.atencion = this.txtAtencion.getText();
    solicitud.condicionEntrega = this.txtCondEntrega.getText();
    solicitud.paymentCondition = this.txtCondPago.getText();
    solicitud.contacto.departamento = this.txtDepartamento.getText();
    solicitud.lugarEntrega = this.txtLugarEntrega.getText();
    solicitud.entregaInmediata = 0;

    if (this.chkInmediata.isSelected())
      solicitud.entregaInmediata = 1;

    solicitud.codigoInterno = (this.chkInterno.isSelected() == true ? 1 : 0);
    solicitud.codigoProveedor = (this.chkProveedor.isSelected() == true ? 1 : 0);

    try
    {
      AppContext.CatalogService.saveQuoteRequest(AppContext.Session, solicitud);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    this.estado = 2;
    updateButtonStates();
  }

  /**
   * Undoes edits by fetching the stored document again, since the handlers changed solicitud
   * directly. If the reload fails, the dialog stays in edit mode with the edited values.
   */
  private void cancel(ActionEvent e)
  {
    if (!loadSolicitud(solicitud.numero))
      return;

    this.estado = 2;
    updateButtonStates();
  }

  /**
   * Entering edit mode keeps no copy of the document; cancel relies on reloading it.
   */
  private void modify(ActionEvent e)
  {
    this.estado = 4;
    updateButtonStates();
  }

  /**
   * Same printer setup as preview and email, but the document is sent with sendQuote.
   */
  private void printDocument(ActionEvent e)
  {
    QuotePrinter2 printer = new QuotePrinter2(this, null);
    printer.setQuote(solicitud);
    printer.sendQuote();
  }

  /**
   * Asks for a number; cancelling keeps the current document and mode. A value rejected by
   * Validador.esInt shows a message without asking again. The event argument is unused, which lets
   * initialize pass null.
   */
  private void search(ActionEvent e)
  {
    String numeroStr = JOptionPane.showInputDialog(this, "Ingrese el número de solicitud:");

    if (numeroStr == null)
      return;

    if (!Validador.esInt(numeroStr, 1))
    {
      UtilI.showMessage(this, "Ingrese un número correcto.");
      return;
    }

    if (!loadSolicitud(Integer.parseInt(numeroStr)))
      return;

    estado = 2;
    updateButtonStates();
  }

  /**
   * Mirrors the checkbox into codigoInterno as 1 or 0, only in edit mode and not during the reset
   * in clearFields; save copies the same value again from the checkbox.
   */
  private void onInternoChanged(ItemEvent e)
  {
    if ((estado != 4) || this.actualizando)
      return;

    if (this.chkInterno.isSelected())
      solicitud.codigoInterno = 1;
    else
      solicitud.codigoInterno = 0;
  }

  /**
   * Same rule as onInternoChanged, applied to codigoProveedor.
   */
  private void onProveedorChanged(ItemEvent e)
  {
    if ((estado != 4) || this.actualizando)
      return;

    if (this.chkProveedor.isSelected())
      solicitud.codigoProveedor = 1;
    else
      solicitud.codigoProveedor = 0;
  }
}

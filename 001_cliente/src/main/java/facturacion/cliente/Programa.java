package facturacion.cliente;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.rmi.Naming;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentTypes;
import reutil.Archivo;
import reutil.ConectorCliente;
import reutil.Empresa;
import reutil.Periodo;
import reutil.ReConectorCliente;
import reutil.Usuario;
import reutil.UsuarioI;
import reutil.UtilI;
import reutil.VObtPeriodo;
import reutil.VOpcionesRespaldo;
import reutil.VProgreso;

/**
 * Ventana principal del cliente. Al abrirse pide la conexión (ConectorCliente: empresa, usuario y
 * contraseña, con el servidor de config_rmi.txt), luego StartupLoader se conecta a los servicios y
 * carga los cachés, y recién entonces se habilitan los menús, que abren cada ventana.
 */
public class Programa extends JFrame implements ActionListener, WindowListener {

  /** true si la carga falló: StartupLoader cierra el programa en vez de habilitar la ventana. */
  static boolean loaded = false;
  /** Impresión comprimida: los documentos se imprimen a medio ancho (escala horizontal 0,5). */
  static boolean cargando = false;

  /** Ventana dueña de los diálogos que abre la carga. */
  final Programa parent = this;
  facturacion.app.Catalogs catalogs;
  /** Si al terminar la carga se abre el listado de guías de despacho por facturar. */
  boolean closing = false;
  /** Solicitudes de venta: su hilo las consulta y paintMessageStatus muestra cuántas hay. */
  SolicitudesVentaDialog configDialog;
  private AlarmaStockBajoDialog alarmaStock;
  private SolicitudesPreciosBajosDialog preciosBajos;

  /** Lo que deja la conexión (ConectorCliente o ReConectorCliente) y que connect() usa. */
  private String urlRMI;
  private Usuario usuario;
  private Empresa empresa;

  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }
    EventQueue.invokeLater(new Launcher());
  }

  public Programa() {
    initComponents();
    setLocationRelativeTo(null);
    setVisible(true);
    ConectorCliente conector = new ConectorCliente(this, false);
    if (!conector.conexionOK) {
      dispose();
      System.exit(0);
    }
    urlRMI = conector.getUrlRMI();
    usuario = conector.getUsuario();
    empresa = conector.getEmpresa();
    new StartupLoader(this).start();
  }

  /**
   * Busca los servicios en el servidor al que se conectó el usuario y llena AppContext; luego lee
   * las opciones de la empresa.
   */
  void connect() throws Exception {
    String url = "rmi://" + urlRMI + "/";
    AppContext.Session = usuario;
    AppContext.Company = empresa;
    AppContext.AuthService = (UsuarioI) Naming.lookup(url + "Usuario");
    AppContext.DataAccess = (DataAccessI) Naming.lookup(url + "DataAccess");
    AppContext.CatalogService = (CatalogServiceI) Naming.lookup(url + "CatalogService");
    AppContext.ReportService = (ReportServiceI) Naming.lookup(url + "ReportService");
    AppContext.loadSettings();
  }

  /**
   * La sucursal del usuario y los logos de la empresa. Una falla sólo se imprime: la carga sigue
   * con una sucursal vacía.
   */
  static void initCaches() {
    DocumentTypes.currentBranch = new facturacion.ent.Branch();
    DocumentTypes.branch = null;
    try {
      reutil.Sucursal s = AppContext.CatalogService.getUserBranch(AppContext.Session, false);
      DocumentTypes.defaultBranch = s;
      if (s != null && s.id != 0) {
        DocumentTypes.currentBranch = AppContext.CatalogService.getBranch(AppContext.Session, s.id);
        DocumentTypes.branch = DocumentTypes.currentBranch;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    reloadLogos();
  }

  // -- LOGOS: archivos datos/emp_RUT/logos/NOMBRE.jpg, .jpeg o .png de este computador

  private static File carpetaLogos() {
    return new File("datos" + File.separator + "emp_" + AppContext.Session.idEmpresa + File.separator + "logos");
  }

  private static BufferedImage leerLogo(String nombre) {
    for (String ext : new String[] {"jpg", "jpeg", "png"}) {
      File f = new File(carpetaLogos(), nombre + "." + ext);
      try {
        if (f.exists())
          return ImageIO.read(f);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /** Guarda el logo con el nombre dado, en el formato del archivo del que se cargó. */
  private static void guardarLogo(Archivo logo, String nombre) throws Exception {
    carpetaLogos().mkdirs();
    for (String ext : new String[] {"jpg", "jpeg", "png"})
      new File(carpetaLogos(), nombre + "." + ext).delete();
    logo.guardarComo(new File(carpetaLogos(), nombre + "." + logo.getExtension()));
  }

  /** Vuelve a leer los logos de la empresa desde sus archivos. */
  static void reloadLogos() {
    DocumentTypes.mainLogo = leerLogo("logo");
    DocumentTypes.quoteTopLogo = leerLogo("logo_docs_arriba");
    DocumentTypes.quoteCenterLogo = leerLogo("logo_docs_centro");
    DocumentTypes.quoteBottomLogo = leerLogo("logo_cot_abajo");
    DocumentTypes.dteTopLogo = leerLogo("logo_dtes");
    DocumentTypes.dteCenterLogo = leerLogo("logo_dtes_centro");
    DocumentTypes.dteBottomLogo = leerLogo("logo_dtes_provs");
    DocumentTypes.reportLogo = leerLogo("logo_informes");
    Vector<BufferedImage> proveedores = new Vector<BufferedImage>();
    for (BufferedImage im; (im = leerLogo("logo_proveedor_" + (proveedores.size() + 1))) != null; )
      proveedores.add(im);
    DocumentTypes.supplierLogos = proveedores.toArray(new BufferedImage[0]);
  }

  static void setMainLogo(Archivo logo) throws Exception { guardarLogo(logo, "logo"); }
  static void setQuoteTopLogo(Archivo logo) throws Exception { guardarLogo(logo, "logo_docs_arriba"); }
  static void setQuoteCenterLogo(Archivo logo) throws Exception { guardarLogo(logo, "logo_docs_centro"); }
  static void setQuoteBottomLogo(Archivo logo) throws Exception { guardarLogo(logo, "logo_cot_abajo"); }
  static void setDteTopLogo(Archivo logo) throws Exception { guardarLogo(logo, "logo_dtes"); }
  static void setDteCenterLogo(Archivo logo) throws Exception { guardarLogo(logo, "logo_dtes_centro"); }
  static void setDteBottomLogo(Archivo logo) throws Exception { guardarLogo(logo, "logo_dtes_provs"); }

  // -- ESTADO DE LA VENTANA

  /** Empresa y usuario de la sesión, en el título y en la barra de estado. */
  void refreshCompanyLabel() {
    companyLabel.setText(AppContext.Company.rut + "   usuario: " + AppContext.Session.nick);
    setTitle("Facturación - " + AppContext.Company.nombre);
  }

  /** Los botones de emisión: sólo sin el modo de sólo lectura. */
  void updateSendButtons() {
    boletaButton.setEnabled(!AppContext.readOnly);
    buttonRefrescar.setEnabled(!AppContext.readOnly);
  }

  /** Oculta los submenús que las opciones de la empresa esconden. */
  void updateMenuVisibility() {
    miDispatchGuides.setVisible(!AppContext.hideDispatch);
    miPriceLists.setVisible(!AppContext.hidePriceLists);
    miReports.setVisible(!AppContext.limitedReportAccess);
  }

  /** Cuántas solicitudes de venta hay; parpadea en rojo cuando llega una nueva. */
  void paintMessageStatus() {
    int n = configDialog == null ? 0 : configDialog.getCount();
    btnSolicitudes.setText("Solicitudes de venta: " + n);
    btnSolicitudes.setForeground(n > 0 && configDialog.isBlinking() ? Color.RED : Color.BLACK);
  }

  void updateAlertIndicator() {
    btnAlarma.setForeground(alarmaStock != null && alarmaStock.isAlarmActive() ? Color.RED : Color.BLACK);
  }

  void updateSecondaryIndicator() {
    int n = preciosBajos == null ? 0 : preciosBajos.getCount();
    btnPreciosBajos.setText("Precios bajos: " + n);
    btnPreciosBajos.setForeground(n > 0 ? Color.RED : Color.BLACK);
  }

  /** Color de fondo de la ventana principal: tres Integer (rojo, verde, azul). */
  void aplicarColoresFondo(Vector rgb) {
    if (rgb == null || rgb.size() < 3)
      return;
    getContentPane().setBackground(new Color(((Integer) rgb.get(0)).intValue(),
        ((Integer) rgb.get(1)).intValue(), ((Integer) rgb.get(2)).intValue()));
  }

  // -- RESPALDOS

  /** Respaldo de los datos de las empresas elegidas en un archivo de este computador. */
  private void respaldarEmpresas() {
    Vector<Empresa> empresas;
    try {
      empresas = AppContext.AuthService.getEmpresas();
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    VOpcionesRespaldo opciones = new VOpcionesRespaldo(this, true, empresas);
    if (!opciones.acepto())
      return;
    File f = UtilI.chooseSaveFile(this, "Guardar respaldo", "respaldo.zip");
    if (f == null)
      return;
    String clave = opciones.getPassword();
    BackupWriteTask tarea = new BackupWriteTask(this, opciones.getEmpresasARespaldar(),
        opciones.getTipo() == VOpcionesRespaldo.NORMAL, f, clave == null ? null : clave.toCharArray());
    new VProgreso(this, true, tarea);
    if (tarea.getTermino())
      UtilI.showMessage(this, "Respaldo guardado en " + f.getAbsolutePath());
  }

  /** Trae del servidor un respaldo de un período o de un libro y lo guarda en un archivo. */
  private void traerRespaldo(Object fuente) {
    Periodo periodo = null;
    facturacion.ent.Libro libro = null;
    if (fuente == miRespaldoLibro || fuente == miRespaldoLibroRemoto) {
      int id = UtilI.askInt(this, "N° del libro a respaldar:", "", 1);
      if (id == -1)
        return;
      libro = new facturacion.ent.Libro();
      libro.id = id;
    } else {
      periodo = new VObtPeriodo(this, true).get();
      if (periodo == null)
        return;
    }
    Archivo a;
    if (fuente == miRespaldoPeriodo) {
      FetchBackupTask t = new FetchBackupTask(this, periodo);
      new VProgreso(this, true, t);
      a = t.getResult();
    } else if (fuente == miRespaldoPeriodoAlt) {
      FetchBackupAltTask t = new FetchBackupAltTask(this, periodo);
      new VProgreso(this, true, t);
      a = t.getResult();
    } else if (fuente == miRespaldoPeriodoRemoto) {
      FetchRemoteBackupTask t = new FetchRemoteBackupTask(this, periodo);
      new VProgreso(this, true, t);
      a = t.getResult();
    } else if (fuente == miRespaldoLibro) {
      FetchEntityBackupTask t = new FetchEntityBackupTask(this, libro);
      new VProgreso(this, true, t);
      a = t.getResult();
    } else {
      FetchEntityRemoteBackupTask t = new FetchEntityRemoteBackupTask(this, libro);
      new VProgreso(this, true, t);
      a = t.getResult();
    }
    if (a == null)
      return;
    File f = UtilI.chooseSaveFile(this, "Guardar respaldo", a.nombre == null ? "respaldo" : a.nombre);
    if (f == null)
      return;
    try {
      a.guardarComo(f);
    } catch (Exception e) {
      UtilI.showError(this, e);
    }
  }

  /** Vuelve a conectarse con el mismo usuario y empresa, y vuelve a buscar los servicios. */
  private void reconectar() {
    ReConectorCliente r = new ReConectorCliente(this, AppContext.Session.nick, AppContext.Company.rut, AppContext.Company.nombre);
    if (!r.conexionOK)
      return;
    urlRMI = r.getUrlRMI();
    usuario = r.getUsuario();
    try {
      connect();
    } catch (Exception e) {
      UtilI.showError(this, e);
    }
  }

  // -- MENÚS

  private JMenuItem item(JMenu menu, String texto) {
    JMenuItem mi = new JMenuItem(texto);
    mi.addActionListener(this);
    menu.add(mi);
    return mi;
  }

  /** Una ventana de los menús: abrir(clase) la crea. */
  private void agregar(JMenu menu, String titulo, String clase) {
    item(menu, titulo).setActionCommand(clase);
  }

  /** Abre la ventana de la clase dada, con esta ventana como dueña. */
  private void abrir(String clase) {
    switch (clase) {
    case "PasswordChangeDialog": new PasswordChangeDialog(this, true).setVisible(true); break;
    case "LogoSettingsDialog": new LogoSettingsDialog(this, true).setVisible(true); break;
    // Ventanas de los menús: un caso por ventana, agregada en initComponents con agregar().
    case "BankAccountTypeDialog": new BankAccountTypeDialog(this, true).setVisible(true); break;
    case "CargoTypeDialog": new CargoTypeDialog(this, true).setVisible(true); break;
    case "ElectronicBillerListDialog": new ElectronicBillerListDialog(this, true).setVisible(true); break;
    case "PrintConfigDialog8": new PrintConfigDialog8(this, true).setVisible(true); break;
    case "ValePrintConfigDialog": new ValePrintConfigDialog(this, true).setVisible(true); break;
    case "PrintConfigDialog7": new PrintConfigDialog7(this, true).setVisible(true); break;
    case "ValeTraspasoPrintDialog": new ValeTraspasoPrintDialog(this, true).setVisible(true); break;
    case "DebitNoteNumberDialog": new DebitNoteNumberDialog((javax.swing.JDialog) null, true).setVisible(true); break;
    case "RegistroCartaNulaDialog": new RegistroCartaNulaDialog(this, true).setVisible(true); break;
    case "QuoteRequestVoidDialog": new QuoteRequestVoidDialog(this, true); break;
    case "SalesNoteNumberDialog": new SalesNoteNumberDialog((javax.swing.JDialog) null, true).setVisible(true); break;
    case "ListadoOrdenesDialog": new ListadoOrdenesDialog(this, true).setVisible(true); break;
    case "RegistroIngresoNulo": new RegistroIngresoNulo(this, true).setVisible(true); break;
    case "ProductionOrderVoidDialog": new ProductionOrderVoidDialog(this, true); break;
    case "NullWorkOrderDialog2": new NullWorkOrderDialog2(this, true).setVisible(true); break;
    case "CompraDialog": new CompraDialog((javax.swing.JDialog) null, true).setVisible(true); break;
    case "PurchaseOrderVoidDialog": new PurchaseOrderVoidDialog(this, true); break;
    case "PriceSelectionDialog2": new PriceSelectionDialog2((javax.swing.JDialog) null, true, 0, 0).setVisible(true); break;
    case "RegistroValeNulo": new RegistroValeNulo(this, true).setVisible(true); break;
    case "VoucherNullDialog": new VoucherNullDialog(this, true).setVisible(true); break;
    case "PaymentTermDialog2": new PaymentTermDialog2(this, true).setVisible(true); break;
    case "PaymentsByPurchaseMonthDialog": new PaymentsByPurchaseMonthDialog(this, true).setVisible(true); break;
    case "PaymentsByDueMonthDialog": new PaymentsByDueMonthDialog(this, true).setVisible(true); break;
    case "CobrosPorMesDialog": new CobrosPorMesDialog(this, true).setVisible(true); break;
    case "CollectionTotalsDialog": new CollectionTotalsDialog(this, true).setVisible(true); break;
    case "SalesByCustomerTypeDialog": new SalesByCustomerTypeDialog(this, true).setVisible(true); break;
    case "InformeVentaDiariaDialog": new InformeVentaDiariaDialog(this, true).setVisible(true); break;
    case "SalesBookPrintDialog": new SalesBookPrintDialog(this, true).setVisible(true); break;
    case "PurchaseBookPrintDialog": new PurchaseBookPrintDialog(this, true).setVisible(true); break;
    case "LocalizationDialog": new LocalizationDialog(this, true).setVisible(true); break;
    case "CashBoxOptionsDialog": new CashBoxOptionsDialog(this, true); break;
    case "InvoiceOptionsDialog": new InvoiceOptionsDialog(this, true).setVisible(true); break;
    case "OpcionesSolicCotizacion": new OpcionesSolicCotizacion(this, true).setVisible(true); break;
    case "ReceiptOptionsDialog": new ReceiptOptionsDialog(this, true); break;
    case "CostCenterOptionsDialog": new CostCenterOptionsDialog(this, true); break;
    case "CostOptionsDialog": new CostOptionsDialog(this, true).setVisible(true); break;
    case "QuotationOptionsDialog": new QuotationOptionsDialog(this, true).setVisible(true); break;
    case "PurchaseDocOptionsDialog": new PurchaseDocOptionsDialog(this, true).setVisible(true); break;
    case "ElectronicBillingOptionsDialog": new ElectronicBillingOptionsDialog(this, true).setVisible(true); break;
    case "CustomerOptionsDialog": new CustomerOptionsDialog(this, true).setVisible(true); break;
    case "ProductOptionsDialog": new ProductOptionsDialog(this, true).setVisible(true); break;
    case "ExpenseOptionsDialog": new ExpenseOptionsDialog(this, true); break;
    case "PurchasePaymentOptionsDialog": new PurchasePaymentOptionsDialog(this, true).setVisible(true); break;
    case "SalePaymentOptionsDialog": new SalePaymentOptionsDialog(this, true).setVisible(true); break;
    case "FolioStartDialog": new FolioStartDialog(this, true).setVisible(true); break;
    case "WorkOrderFormatDialog": new WorkOrderFormatDialog(this, true).setVisible(true); break;
    case "WorkOrderNumberingDialog": new WorkOrderNumberingDialog(this, true).setVisible(true); break;
    case "WorkOrderOptionsDialog": new WorkOrderOptionsDialog(this, true).setVisible(true); break;
    case "CoverLetterPrintDialog": new CoverLetterPrintDialog(this, true).setVisible(true); break;
    case "PrintConfigDialog": new PrintConfigDialog(this, true).setVisible(true); break;
    case "ExpensePrintSettingsDialog": new ExpensePrintSettingsDialog(this, true).setVisible(true); break;
    case "PrintSettingsDialog3": new PrintSettingsDialog3(this, true).setVisible(true); break;
    case "SalesNotePrintDialog": new SalesNotePrintDialog(this, true).setVisible(true); break;
    case "OfferPrintConfigDialog": new OfferPrintConfigDialog(this, true).setVisible(true); break;
    case "PrintConfigDialog6": new PrintConfigDialog6(this, true).setVisible(true); break;
    case "ValeConfigDialog": new ValeConfigDialog(this, true).setVisible(true); break;
    case "ReturnVoucherConfigDialog": new ReturnVoucherConfigDialog(this, true).setVisible(true); break;
    case "PrintConfigDialog4": new PrintConfigDialog4(this, true).setVisible(true); break;
    case "PrintConfigDialog5": new PrintConfigDialog5(this, true).setVisible(true); break;
    case "PrintSettingsDialog2": new PrintSettingsDialog2(this, true).setVisible(true); break;
    case "PrintOptionsDialog": new PrintOptionsDialog((javax.swing.JDialog) null, true).setVisible(true); break;
    case "OtherSettingsDialog": new OtherSettingsDialog(this, true).setVisible(true); break;
    case "LocalListDialog": new LocalListDialog((javax.swing.JDialog) null, true, 0).setVisible(true); break;
    case "UserPermissionsDialog": new UserPermissionsDialog(this, true).setVisible(true); break;
    case "TaxRateDialog": new TaxRateDialog(this, true); break;
    case "ImageImportDialog": new ImageImportDialog(this, true); break;
    case "AboutDialog": new AboutDialog(this, true).setVisible(true); break;
    }
  }

  public void actionPerformed(ActionEvent evt) {
    Object o = evt.getSource();
    if (o == miReconectar) reconectar();
    else if (o == miSalir) windowClosing(null);
    else if (o == miRespaldoEmpresas) respaldarEmpresas();
    else if (o == miRespaldoPeriodo || o == miRespaldoPeriodoAlt || o == miRespaldoPeriodoRemoto
        || o == miRespaldoLibro || o == miRespaldoLibroRemoto) traerRespaldo(o);
    else if (o == miImpresionComprimida) cargando = miImpresionComprimida.isSelected();
    else if (o == btnSolicitudes) { if (configDialog != null) configDialog.setVisible(true); }
    else if (o == btnAlarma) {
      if (alarmaStock == null) alarmaStock = new AlarmaStockBajoDialog(this, false);
      alarmaStock.reloadAndCenter();
    } else if (o == btnPreciosBajos) {
      if (preciosBajos == null) preciosBajos = new SolicitudesPreciosBajosDialog(this, false);
      preciosBajos.centerDialog();
    } else if (o == buttonRefrescar) {
      try {
        catalogs = new facturacion.app.Catalogs();
      } catch (Exception e) {
        UtilI.showError(this, e);
      }
    } else if (evt.getActionCommand() != null) abrir(evt.getActionCommand());
  }

  public void windowClosing(WindowEvent evt) {
    setVisible(false);
    dispose();
    System.exit(0);
  }
  public void windowOpened(WindowEvent evt) { }
  public void windowClosed(WindowEvent evt) { }
  public void windowIconified(WindowEvent evt) { }
  public void windowDeiconified(WindowEvent evt) { }
  public void windowActivated(WindowEvent evt) { }
  public void windowDeactivated(WindowEvent evt) { }

  private void initComponents() {
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Facturación");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.setVisible(false);
    boletaButton = new JButton("Boleta");
    buttonRefrescar = new JButton("Refrescar");
    btnSolicitudes = new JButton("Solicitudes de venta: 0");
    btnAlarma = new JButton("Alarma de stock");
    btnPreciosBajos = new JButton("Precios bajos: 0");
    checkBoxEstadoA = new JCheckBox("Estado A", true);
    checkBoxEstadoB = new JCheckBox("Estado B", true);
    cbPaid = new JCheckBox("Pagados");
    cbActive = new JCheckBox("Activos", true);
    cbVisible = new JCheckBox("Visibles");
    boletaButton.setActionCommand("ReceiptDialog");
    for (JButton b : new JButton[] {boletaButton, buttonRefrescar, btnSolicitudes, btnAlarma, btnPreciosBajos}) {
      b.addActionListener(this);
      toolBar.add(b);
    }
    toolBar.add(checkBoxEstadoA);
    toolBar.add(checkBoxEstadoB);
    for (JCheckBox c : new JCheckBox[] {cbPaid, cbActive, cbVisible}) {
      c.setEnabled(false);
      toolBar.add(c);
    }
    getContentPane().add(toolBar, new AbsoluteConstraints(0, 0, 1000, -1));

    JPanel estado = new JPanel(new AbsoluteLayout());
    companyLabel = new JLabel();
    companyLabel2 = new JLabel();
    companyLabel3 = new JLabel();
    lblSubtotal = new JLabel();
    lblDiscount = new JLabel();
    estado.add(companyLabel2, new AbsoluteConstraints(10, 5, 300, -1));
    estado.add(companyLabel, new AbsoluteConstraints(320, 5, 300, -1));
    estado.add(companyLabel3, new AbsoluteConstraints(10, 25, 300, -1));
    estado.add(lblSubtotal, new AbsoluteConstraints(320, 25, 300, -1));
    estado.add(lblDiscount, new AbsoluteConstraints(630, 5, 260, -1));
    getContentPane().add(estado, new AbsoluteConstraints(0, 560, 1000, 50));

    JMenuBar barra = new JMenuBar();
    JMenu mnuArchivo = new JMenu("Archivo");
    JMenu mnuVentas = new JMenu("Ventas");
    JMenu mnuCompras = new JMenu("Compras");
    JMenu mnuFichas = new JMenu("Fichas");
    JMenu mnuInventario = new JMenu("Inventario");
    JMenu mnuTesoreria = new JMenu("Tesorería");
    JMenu mnuInformes = new JMenu("Informes");
    JMenu mnuElectronica = new JMenu("Facturación Electrónica");
    JMenu mnuConfiguracion = new JMenu("Configuración");
    JMenu mnuAyuda = new JMenu("Ayuda");
    for (JMenu m : new JMenu[] {mnuArchivo, mnuVentas, mnuCompras, mnuFichas, mnuInventario, mnuTesoreria,
        mnuInformes, mnuElectronica, mnuConfiguracion, mnuAyuda})
      barra.add(m);
    setJMenuBar(barra);

    // Submenús que se habilitan al terminar la carga (StartupLoader).
    miInvoices = new JMenu("Facturas y Boletas");
    miCreditNotes = new JMenu("Notas de Crédito");
    miDebitNotes = new JMenu("Notas de Débito");
    miDispatchGuides = new JMenu("Guías de Despacho");
    miQuotes = new JMenu("Cotizaciones");
    miSalesOrders = new JMenu("Notas de Venta y Órdenes de Trabajo");
    miPurchases = new JMenu("Compras");
    miCustomers = new JMenu("Clientes");
    miSuppliers = new JMenu("Proveedores");
    miProducts = new JMenu("Productos");
    miPriceLists = new JMenu("Listas de Precios");
    miStock = new JMenu("Stock");
    miStockTransfers = new JMenu("Vales y Traspasos");
    miWarehouses = new JMenu("Bodegas");
    miBranches = new JMenu("Sucursales");
    miUsers = new JMenu("Usuarios");
    miReports = new JMenu("Informes");
    miSalesBook = new JMenu("Libro de Ventas");
    miPurchaseBook = new JMenu("Libro de Compras");
    miFolios = new JMenu("Folios");
    miCertificates = new JMenu("DTEs y Certificados");
    miBackup = new JMenu("Respaldos");
    miRestore = new JMenu("Recuperar Respaldos");
    miPayments = new JMenu("Pagos");
    miCollections = new JMenu("Cobranza");
    miCashRegister = new JMenu("Caja y Bancos");
    miSettings = new JMenu("Opciones");
    miCompany = new JMenu("Empresa");
    miTaxes = new JMenu("Impuestos");
    miExport = new JMenu("Exportar");
    miImport = new JMenu("Importar");
    JMenu[][] grupos = {
      {mnuArchivo, miBackup, miRestore, miExport, miImport},
      {mnuVentas, miInvoices, miCreditNotes, miDebitNotes, miDispatchGuides, miQuotes, miSalesOrders},
      {mnuCompras, miPurchases},
      {mnuFichas, miCustomers, miSuppliers, miProducts, miPriceLists},
      {mnuInventario, miStock, miStockTransfers, miWarehouses},
      {mnuTesoreria, miPayments, miCollections, miCashRegister},
      {mnuInformes, miReports, miSalesBook, miPurchaseBook},
      {mnuElectronica, miFolios, miCertificates},
      {mnuConfiguracion, miSettings, miCompany, miBranches, miUsers, miTaxes},
    };
    agregar(mnuArchivo, "Cambiar Contraseña...", "PasswordChangeDialog");
    miReconectar = item(mnuArchivo, "Reconectar...");
    mnuArchivo.addSeparator();
    for (JMenu[] g : grupos)
      for (int i = 1; i < g.length; i++) {
        g[i].setEnabled(false);
        g[0].add(g[i]);
      }
    mnuArchivo.addSeparator();
    miSalir = item(mnuArchivo, "Salir");
    miRespaldoEmpresas = item(miBackup, "Respaldo de Datos de Empresas...");
    miRespaldoPeriodo = item(miRestore, "Respaldo de un Período...");
    miRespaldoPeriodoAlt = item(miRestore, "Respaldo alternativo de un Período...");
    miRespaldoPeriodoRemoto = item(miRestore, "Respaldo remoto de un Período...");
    miRespaldoLibro = item(miRestore, "Respaldo de un Libro...");
    miRespaldoLibroRemoto = item(miRestore, "Respaldo remoto de un Libro...");
    agregar(miCompany, "Logos...", "LogoSettingsDialog");
    JMenu mnuImpresion = new JMenu("Configuración de Impresión");
    mnuConfiguracion.add(mnuImpresion);
    miImpresionComprimida = new JCheckBoxMenuItem("Impresión comprimida (medio ancho)");
    miImpresionComprimida.addActionListener(this);
    mnuConfiguracion.add(miImpresionComprimida);
    // Ventanas de los menús: agregar(submenú, título, clase) y su caso en abrir().
    agregar(miCashRegister, "Mantención de Tipos de Abono en Cuenta...", "BankAccountTypeDialog");
    agregar(miCashRegister, "Mantención de Tipos de Cargos en Cuenta...", "CargoTypeDialog");
    agregar(miCertificates, "Carga de Archivo de Listado de Facturadores Electrónicos...", "ElectronicBillerListDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Ajuste...", "PrintConfigDialog8");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Salida...", "ValePrintConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Tomas de Inventario...", "PrintConfigDialog7");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Traspaso...", "ValeTraspasoPrintDialog");
    agregar(miDebitNotes, "Ingrese N° de Nota de Débito...", "DebitNoteNumberDialog");
    agregar(miQuotes, "Registro de Carta Nula...", "RegistroCartaNulaDialog");
    agregar(miQuotes, "Registro de Solicitud de Cotización Nula...", "QuoteRequestVoidDialog");
    agregar(miSalesOrders, "Ingrese N° de Nota Venta...", "SalesNoteNumberDialog");
    agregar(miSalesOrders, "Listado de Órdenes de Trabajo...", "ListadoOrdenesDialog");
    agregar(miSalesOrders, "Registro de Ingreso de Equipo Nulo...", "RegistroIngresoNulo");
    agregar(miSalesOrders, "Registro de Orden de Producción Nula...", "ProductionOrderVoidDialog");
    agregar(miSalesOrders, "Registro de Orden Trabajo Nula...", "NullWorkOrderDialog2");
    agregar(miPurchases, "Ingrese N° de la Factura-de-Compra...", "CompraDialog");
    agregar(miPurchases, "Registro de Orden de Compra Nula...", "PurchaseOrderVoidDialog");
    agregar(miPriceLists, "Selección de Precio...", "PriceSelectionDialog2");
    agregar(miStock, "Registro de Vale de Consumo Nulo...", "RegistroValeNulo");
    agregar(miStockTransfers, "Registro de Vale de Devolución Nulo...", "VoucherNullDialog");
    agregar(miPayments, "Mantención de Términos de un Pago...", "PaymentTermDialog2");
    agregar(miPayments, "Totales de Pagos por Mes de Compra...", "PaymentsByPurchaseMonthDialog");
    agregar(miPayments, "Totales de Pagos por Mes de Vencimiento...", "PaymentsByDueMonthDialog");
    agregar(miCollections, "Totales de Cobros por Mes de Vencimiento...", "CobrosPorMesDialog");
    agregar(miCollections, "Totales de Cobros por Mes de Venta...", "CollectionTotalsDialog");
    agregar(miReports, "Informe de Ventas por Tipo de Cliente...", "SalesByCustomerTypeDialog");
    agregar(miReports, "Informe Venta Diaria por Sucursal...", "InformeVentaDiariaDialog");
    agregar(miSalesBook, "Config. Impresión de Esbozo Libro de Ventas...", "SalesBookPrintDialog");
    agregar(miPurchaseBook, "Config. Impresión de Esbozo de Libro de Compra...", "PurchaseBookPrintDialog");
    agregar(miSettings, "Localización...", "LocalizationDialog");
    agregar(miSettings, "Opciones...", "CashBoxOptionsDialog");
    agregar(miSettings, "Opciones de Facturas de Venta, y Notas de Crédito/Débito...", "InvoiceOptionsDialog");
    agregar(miSettings, "Opciones de Solic. de Cotizaciones...", "OpcionesSolicCotizacion");
    agregar(miSettings, "Opciones sobre Boletas de Venta...", "ReceiptOptionsDialog");
    agregar(miSettings, "Opciones sobre Centros de Costo...", "CostCenterOptionsDialog");
    agregar(miSettings, "Opciones sobre Costos...", "CostOptionsDialog");
    agregar(miSettings, "Opciones sobre Cotizaciones...", "QuotationOptionsDialog");
    agregar(miSettings, "Opciones sobre Documentos de Compra...", "PurchaseDocOptionsDialog");
    agregar(miSettings, "Opciones sobre Facturación electrónica...", "ElectronicBillingOptionsDialog");
    agregar(miSettings, "Opciones sobre Ficha Clientes...", "CustomerOptionsDialog");
    agregar(miSettings, "Opciones sobre Ficha Productos...", "ProductOptionsDialog");
    agregar(miSettings, "Opciones sobre Gastos...", "ExpenseOptionsDialog");
    agregar(miSettings, "Opciones sobre Pagos de Compra...", "PurchasePaymentOptionsDialog");
    agregar(miSettings, "Opciones sobre Pagos de Venta...", "SalePaymentOptionsDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo...", "FolioStartDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo...", "WorkOrderFormatDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo...", "WorkOrderNumberingDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo...", "WorkOrderOptionsDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Cartas de Presentación...", "CoverLetterPrintDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Comprobantes de Egreso...", "PrintConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Comprobantes de Gasto...", "ExpensePrintSettingsDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Comprobantes de Pagos emitidos...", "PrintSettingsDialog3");
    agregar(mnuImpresion, "Configuración de Impresión de Notas de Venta...", "SalesNotePrintDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Ofertas Técnicas...", "OfferPrintConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Pagos recibidos...", "PrintConfigDialog6");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Consumo...", "ValeConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Devolución...", "ReturnVoucherConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Órdenes de Compra...", "PrintConfigDialog4");
    agregar(mnuImpresion, "Configuración de Impresión de Órdenes de Producción...", "PrintConfigDialog5");
    agregar(mnuImpresion, "Configuración de Impresión de Órdenes de Trabajo...", "PrintSettingsDialog2");
    agregar(mnuImpresion, "Impresión de factura...", "PrintOptionsDialog");
    agregar(mnuImpresion, "Otros aspectos en impresión...", "OtherSettingsDialog");
    agregar(miBranches, "Seleccione Local...", "LocalListDialog");
    agregar(miUsers, "Opciones de Permisos de Usuario...", "UserPermissionsDialog");
    agregar(miTaxes, "Actualización de Impuestos...", "TaxRateDialog");
    agregar(miImport, "Importación de Imágenes de Productos...", "ImageImportDialog");
    agregar(mnuAyuda, "Acerca de...", "AboutDialog");

    setSize(1000, 660);
  }

  JToolBar toolBar;
  JButton boletaButton, buttonRefrescar;
  private JButton btnSolicitudes, btnAlarma, btnPreciosBajos;
  JCheckBox checkBoxEstadoA, checkBoxEstadoB, cbPaid, cbActive, cbVisible;
  JLabel companyLabel, companyLabel2, companyLabel3, lblSubtotal, lblDiscount;
  JMenu miInvoices, miCreditNotes, miDebitNotes, miDispatchGuides, miQuotes, miSalesOrders, miPurchases,
      miCustomers, miSuppliers, miProducts, miPriceLists, miStock, miStockTransfers, miWarehouses, miBranches,
      miUsers, miReports, miSalesBook, miPurchaseBook, miFolios, miCertificates, miBackup, miRestore,
      miPayments, miCollections, miCashRegister, miSettings, miCompany, miTaxes, miExport, miImport;
  private JMenuItem miReconectar, miSalir, miRespaldoEmpresas, miRespaldoPeriodo, miRespaldoPeriodoAlt,
      miRespaldoPeriodoRemoto, miRespaldoLibro, miRespaldoLibroRemoto;
  private JCheckBoxMenuItem miImpresionComprimida;
}

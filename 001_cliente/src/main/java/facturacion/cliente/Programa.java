/*
 * Runs the client's main window. main queues a Launcher on the event thread. The constructor
 * builds every menu, shows the window and asks ConectorCliente for server, user and company, exits
 * when that fails, then starts a StartupLoader. connect() turns the stored server address into RMI
 * lookups that fill AppContext; initCaches and reloadLogos then use those services and local logo
 * files to fill DocumentTypes, so they depend on connect having run. Each menu entry made with
 * agregar carries a class name as its action command; actionPerformed handles the controls it
 * knows by identity and passes any other command to abrir, whose switch creates the matching
 * window.
 */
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
  /**
   * Replaced by a new facturacion.app.Catalogs each time Refrescar is pressed; if that constructor
   * throws, the error is shown and the previous instance stays in place.
   */
  facturacion.app.Catalogs catalogs;
  /** Si al terminar la carga se abre el listado de guías de despacho por facturar. */
  boolean closing = false;
  /** Solicitudes de venta: su hilo las consulta y paintMessageStatus muestra cuántas hay. */
  SolicitudesVentaDialog configDialog;
  /**
   * Created on the first press of the stock alarm button and reused afterwards;
   * updateAlertIndicator paints the button black while it is still null.
   */
  private AlarmaStockBajoDialog alarmaStock;
  /**
   * One shared instance, made by whichever comes first: the Precios bajos button or the
   * SolicitudesPreciosBajosDialog menu command. Both then show the same window, and
   * updateSecondaryIndicator counts 0 while it is null.
   */
  SolicitudesPreciosBajosDialog preciosBajos;

  /** Lo que deja la conexión (ConectorCliente o ReConectorCliente) y que connect() usa. */
  private String urlRMI;
  /**
   * Set by the constructor and replaced by reconectar; connect() copies it into
   * AppContext.Session.
   */
  private Usuario usuario;
  /**
   * Set only in the constructor. reconectar passes the current company to ReConectorCliente but
   * keeps this value, so connect() reinstalls the same company after a reconnection.
   */
  private Empresa empresa;

  public static void main(String[] args) {
    // The look and feel is set before any Swing component exists, so every window uses the system
    // one; if it cannot be set, the stack trace is printed and Swing's default stays.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The rest happens later, inside the Launcher handed to EventQueue.invokeLater, on the event
    // dispatch thread.
    EventQueue.invokeLater(new Launcher());
  }

  public Programa() {
    // Menus and controls are built and the window is shown first, so the connection dialog below
    // has a visible owner.
    initComponents();
    setLocationRelativeTo(null);
    setVisible(true);
    ConectorCliente conector = new ConectorCliente(this, false);
    // If the connection is not accepted, the window is disposed and the JVM stops, so nothing
    // after this check runs in that case.
    if (!conector.conexionOK) {
      dispose();
      System.exit(0);
    }
    // The server address, user and company are stored before the loader starts, because connect()
    // builds everything from these three fields.
    urlRMI = conector.getUrlRMI();
    usuario = conector.getUsuario();
    empresa = conector.getEmpresa();
    // Loading continues in a StartupLoader given this window, started as the constructor's last
    // step.
    new StartupLoader(this).start();
  }

  /**
   * Busca los servicios en el servidor al que se conectó el usuario y llena AppContext; luego lee
   * las opciones de la empresa.
   */
  void connect() throws Exception {
    String url = "rmi://" + urlRMI + "/";
    // Session and company go into AppContext before any lookup, so they are replaced even if a
    // lookup below throws.
    AppContext.Session = usuario;
    AppContext.Company = empresa;
    // Naming.lookup throws when the name is not bound or the server cannot be reached. The
    // exception leaves connect(), and the services after the failing one keep their earlier
    // values.
    AppContext.AuthService = (UsuarioI) Naming.lookup(url + "Usuario");
    AppContext.DataAccess = (DataAccessI) Naming.lookup(url + "DataAccess");
    AppContext.CatalogService = (CatalogServiceI) Naming.lookup(url + "CatalogService");
    AppContext.ReportService = (ReportServiceI) Naming.lookup(url + "ReportService");
    // Permissions come from the user service just looked up, for the session set above, and are
    // stored in the static reutil.Permiso.permisos.
    reutil.Permiso.permisos = AppContext.AuthService.getPermisos(AppContext.Session);
    // Settings load last, once all four services are in AppContext.
    AppContext.loadSettings();
  }

  /**
   * La sucursal del usuario, su ficha de bodeguero (null si no es empleado), la bodega por defecto y
   * los logos de la empresa. Una falla sólo se imprime: la carga sigue con una sucursal vacía.
   */
  static void initCaches() {
    // The three branch fields are reset before any server call. Any failure below therefore leaves
    // an empty Branch, a null branch and an empty default Sucursal, not values from an earlier
    // session.
    DocumentTypes.currentBranch = new facturacion.ent.Branch();
    DocumentTypes.branch = null;
    DocumentTypes.defaultBranch = new reutil.Sucursal();
    try {
      // A null result keeps the empty default. A branch with id 0 becomes the default, but no
      // Branch record is fetched for it, so currentBranch stays empty and branch stays null.
      reutil.Sucursal s = AppContext.CatalogService.getUserBranch(AppContext.Session, false);
      if (s != null) DocumentTypes.defaultBranch = s;
      if (s != null && s.id != 0) {
        // currentBranch and branch then refer to the same object.
        DocumentTypes.currentBranch = AppContext.CatalogService.getBranch(AppContext.Session, s.id);
        DocumentTypes.branch = DocumentTypes.currentBranch;
      }
      // These two fields are not reset above, so if an earlier call throws they keep whatever they
      // held; the first exception skips every later call in the block.
      AppContext.currentUser = AppContext.DataAccess.getStorekeeper(AppContext.Session, AppContext.Session.idEmpleado);
      DocumentTypes.defaultWarehouse = AppContext.DataAccess.findWarehouse(AppContext.Session, -1);
    } catch (Exception e) {
      // Errors are only printed. initCaches never throws, and reloadLogos still runs after a
      // failure.
      e.printStackTrace();
    }
    // Logos are read again at the end of each initCaches, after the session is in place, since
    // their folder depends on AppContext.Session.
    reloadLogos();
  }

  // -- LOGOS: archivos datos/emp_RUT/logos/NOMBRE.jpg, .jpeg o .png de este computador

  private static File carpetaLogos() {
    // Relative to the working directory and keyed by the session's idEmpresa: for idEmpresa 7 it
    // is datos/emp_7/logos, with the platform separator. Needs AppContext.Session set.
    return new File("datos" + File.separator + "emp_" + AppContext.Session.idEmpresa + File.separator + "logos");
  }

  private static BufferedImage leerLogo(String nombre) {
    // Extensions are tried in this order and the first existing file wins, so when logo.jpg and
    // logo.png are both present, the jpg is read.
    for (String ext : new String[] {"jpg", "jpeg", "png"}) {
      File f = new File(carpetaLogos(), nombre + "." + ext);
      try {
        // ImageIO.read returns null when no installed reader accepts the file, and that null is
        // returned at once without trying the other extensions. A read exception is printed
        // instead, and the next extension is tried.
        if (f.exists())
          return ImageIO.read(f);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Reached when no file exists under any of the three extensions, or every existing one failed
    // to read.
    return null;
  }

  /** Guarda el logo con el nombre dado, en el formato del archivo del que se cargó. */
  private static void guardarLogo(Archivo logo, String nombre) throws Exception {
    // mkdirs creates the folder for a company's first logo and does nothing when the folder
    // already exists.
    carpetaLogos().mkdirs();
    // All three extensions are deleted first because leerLogo reads the first one it finds; saving
    // a png over an older logo.jpg would otherwise keep showing the jpg. A failed delete is not
    // reported, since File.delete only returns false.
    for (String ext : new String[] {"jpg", "jpeg", "png"})
      new File(carpetaLogos(), nombre + "." + ext).delete();
    // The saved file keeps the extension of the file it was loaded from. The images in
    // DocumentTypes are not touched here; reloadLogos must run before the new logo is used.
    logo.guardarComo(new File(carpetaLogos(), nombre + "." + logo.getExtension()));
  }

  /** Vuelve a leer los logos de la empresa desde sus archivos. */
  static void reloadLogos() {
    // Los impresores leen el logo principal como logo, companyLogo, letterhead (cartas) o workOrderLogo, el de arriba de los
    // documentos como headerLogo, y los transparentes del centro como watermark (cotizaciones y otros) y marcaAgua (DTE).
    DocumentTypes.mainLogo = DocumentTypes.logo = DocumentTypes.companyLogo = DocumentTypes.letterhead = DocumentTypes.workOrderLogo = leerLogo("logo");
    // Each file is read once, and the same image object goes into every field of its chain; a
    // missing file sets all of them to null.
    DocumentTypes.quoteTopLogo = DocumentTypes.headerLogo = leerLogo("logo_docs_arriba");
    DocumentTypes.quoteCenterLogo = DocumentTypes.watermark = leerLogo("logo_docs_centro");
    // The remaining fields take one file each, and a missing file leaves that field null.
    DocumentTypes.quoteBottomLogo = leerLogo("logo_cot_abajo");
    DocumentTypes.dteTopLogo = leerLogo("logo_dtes");
    DocumentTypes.dteCenterLogo = DocumentTypes.marcaAgua = leerLogo("logo_dtes_centro");
    DocumentTypes.dteBottomLogo = leerLogo("logo_dtes_provs");
    DocumentTypes.reportLogo = leerLogo("logo_informes");
    // Supplier logos are numbered from 1 and read until the first missing number. With
    // logo_proveedor_1, _2 and _4 present, the array holds two images and _4 is never read.
    Vector<BufferedImage> proveedores = new Vector<BufferedImage>();
    for (BufferedImage im; (im = leerLogo("logo_proveedor_" + (proveedores.size() + 1))) != null; )
      proveedores.add(im);
    // With no supplier files the array is empty, not null.
    DocumentTypes.supplierLogos = proveedores.toArray(new BufferedImage[0]);
  }

  /**
   * Each setter only writes its file under a fixed name through guardarLogo, and none reloads, so
   * DocumentTypes keeps the old images until reloadLogos runs. The names here must match the ones
   * reloadLogos reads.
   */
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
    // Needs AppContext.Company and AppContext.Session set, as after connect(). The company's rut
    // and the user's nick go to companyLabel, and the company name goes to the window title.
    companyLabel.setText(AppContext.Company.rut + "   usuario: " + AppContext.Session.nick);
    setTitle("Facturación - " + AppContext.Company.nombre);
  }

  /** Los botones de emisión: sólo sin el modo de sólo lectura. */
  void updateSendButtons() {
    // Both buttons follow AppContext.readOnly, so this has to run again whenever that flag
    // changes; Refrescar is disabled together with the emission button.
    boletaButton.setEnabled(!AppContext.readOnly);
    buttonRefrescar.setEnabled(!AppContext.readOnly);
  }

  /** Oculta los submenús que las opciones de la empresa esconden. */
  void updateMenuVisibility() {
    // setVisible removes these submenus from their menus instead of greying them out. The flags
    // come from AppContext, so this belongs after AppContext.loadSettings.
    miDispatchGuides.setVisible(!AppContext.hideDispatch);
    miPriceLists.setVisible(!AppContext.hidePriceLists);
    miReports.setVisible(!AppContext.limitedReportAccess);
  }

  /** Cuántas solicitudes de venta hay; parpadea en rojo cuando llega una nueva. */
  void paintMessageStatus() {
    // With no configDialog the count is 0. Because n > 0 is tested first, isBlinking is called
    // only when configDialog exists.
    int n = configDialog == null ? 0 : configDialog.getCount();
    btnSolicitudes.setText("Solicitudes de venta: " + n);
    btnSolicitudes.setForeground(n > 0 && configDialog.isBlinking() ? Color.RED : Color.BLACK);
  }

  void updateAlertIndicator() {
    // Red while the alarm window exists and reports an active alarm; black before the first press
    // of the button.
    btnAlarma.setForeground(alarmaStock != null && alarmaStock.isAlarmActive() ? Color.RED : Color.BLACK);
  }

  void updateSecondaryIndicator() {
    // There is no blinking test as in paintMessageStatus: any count above 0 shows in red.
    int n = preciosBajos == null ? 0 : preciosBajos.getCount();
    btnPreciosBajos.setText("Precios bajos: " + n);
    btnPreciosBajos.setForeground(n > 0 ? Color.RED : Color.BLACK);
  }

  /** Color de fondo de la ventana principal: tres Integer (rojo, verde, azul). */
  void aplicarColoresFondo(Vector rgb) {
    // A null vector or one with fewer than three entries leaves the background unchanged; entries
    // after the third are ignored.
    if (rgb == null || rgb.size() < 3)
      return;
    // Each entry must be an Integer, or the cast throws ClassCastException. The Color constructor
    // throws IllegalArgumentException for values outside 0 to 255; {255, 240, 200} gives red 255,
    // green 240, blue 200.
    getContentPane().setBackground(new Color(((Integer) rgb.get(0)).intValue(),
        ((Integer) rgb.get(1)).intValue(), ((Integer) rgb.get(2)).intValue()));
  }

  // -- RESPALDOS

  /** Respaldo de los datos de las empresas elegidas en un archivo de este computador. */
  private void respaldarEmpresas() {
    Vector<Empresa> empresas;
    try {
      // The company list comes from the user service; if it cannot be fetched, the error is shown
      // and nothing else happens.
      empresas = AppContext.AuthService.getEmpresas();
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    // The options window offers the companies returned by the server. Cancelling it, or the file
    // chooser below, ends the method without a message.
    VOpcionesRespaldo opciones = new VOpcionesRespaldo(this, true, empresas);
    if (!opciones.acepto())
      return;
    File f = UtilI.chooseSaveFile(this, "Guardar respaldo", "respaldo.zip");
    if (f == null)
      return;
    // A null password stays null; any other password is passed to the task as a char array.
    String clave = opciones.getPassword();
    // The boolean argument is true only when the chosen type is VOpcionesRespaldo.NORMAL.
    BackupWriteTask tarea = new BackupWriteTask(this, opciones.getEmpresasARespaldar(),
        opciones.getTipo() == VOpcionesRespaldo.NORMAL, f, clave == null ? null : clave.toCharArray());
    // The progress window is given the task. The confirmation afterwards depends only on
    // tarea.getTermino(), so a backup that did not finish shows no message from this method.
    new VProgreso(this, true, tarea);
    if (tarea.getTermino())
      UtilI.showMessage(this, "Respaldo guardado en " + f.getAbsolutePath());
  }

  /** Trae del servidor un respaldo de un período o de un libro y lo guarda en un archivo. */
  private void traerRespaldo(Object fuente) {
    // Exactly one of periodo and libro gets filled: the two book items ask for a book, the three
    // period items ask for a period, and cancelling either picker returns.
    Periodo periodo = null;
    facturacion.ent.Libro libro = null;
    if (fuente == miRespaldoLibro || fuente == miRespaldoLibroRemoto) {
      // the book is picked from the list of books (Seleccione Libro de Venta), which gives it with its id
      libro = (facturacion.ent.Libro) new SeleccionLibroVenta(this, true).getResultado();
      if (libro == null)
        return;
    } else {
      periodo = new VObtPeriodo(this, true).get();
      if (periodo == null)
        return;
    }
    Archivo a;
    // The same source then picks the task. The final else serves miRespaldoLibroRemoto, the only
    // source left, so a new source needs its own branch here and in actionPerformed.
    if (fuente == miRespaldoPeriodo) {
      FetchBackupTask t = new FetchBackupTask(this, periodo);
      // Each task runs behind a VProgreso window, and its result is read only after that window
      // returns.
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
    // A null result means there is nothing to save, and the method ends here with no message of
    // its own.
    if (a == null)
      return;
    // The suggested file name is the backup's own name, or respaldo when it has none; a save
    // failure is shown as an error.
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
    // The reconnection dialog gets the current nick, rut and company name, so it reconnects as the
    // same user and company. When it fails, urlRMI and usuario stay as they were.
    ReConectorCliente r = new ReConectorCliente(this, AppContext.Session.nick, AppContext.Company.rut, AppContext.Company.nombre);
    if (!r.conexionOK)
      return;
    urlRMI = r.getUrlRMI();
    usuario = r.getUsuario();
    try {
      // connect() repeats the lookups, permissions and settings. Branch caches, logos, labels and
      // menu visibility are not reloaded here.
      connect();
    } catch (Exception e) {
      UtilI.showError(this, e);
    }
  }

  // -- MENÚS

  private JMenuItem item(JMenu menu, String texto) {
    // Every item gets this window as its listener and is appended to the menu, so the order of
    // calls is the order in the menu.
    JMenuItem mi = new JMenuItem(texto);
    mi.addActionListener(this);
    menu.add(mi);
    return mi;
  }

  /** Una ventana de los menús: abrir(clase) la crea. */
  private void agregar(JMenu menu, String titulo, String clase) {
    // The class name becomes the action command that actionPerformed hands to abrir. It must equal
    // a case label there exactly, or the click does nothing.
    item(menu, titulo).setActionCommand(clase);
  }

  /** Abre la ventana de la clase dada, con esta ventana como dueña. */
  private void abrir(String clase) {
    // A string switch with no default, so an unknown command opens nothing. Most cases pass this
    // frame as owner; the ones passing (javax.swing.JDialog) null open with no owner.
    switch (clase) {
    case "PasswordChangeDialog": new PasswordChangeDialog(this, true); break;
    case "LogoSettingsDialog": new LogoSettingsDialog(this, true); break;
    // Ventanas de los menús: un caso por ventana, agregada en initComponents con agregar().
    case "AccountMovementsDialog": new AccountMovementsDialog(this, true); break;
    case "FundReportListDialog": new FundReportListDialog(this, true); break;
    case "ExpenseListDialog": new ExpenseListDialog(this, true); break;
    case "InvoicePaymentDialog": new InvoicePaymentDialog(this, true); break;
    case "SettlementDialog": new SettlementDialog(this, true); break;
    case "PriceListDialog5": new PriceListDialog5(this, true); break;
    case "WorkOrderDialog6": new WorkOrderDialog6(this, true); break;
    case "OrderListDialog": new OrderListDialog(this, true); break;
    case "EmisionOrdenTrabajo": new EmisionOrdenTrabajo(this, true); break;
    case "QuotationDialog2": new QuotationDialog2(this, true); break;
    case "RequestFilterDialog": new RequestFilterDialog(this, true); break;
    case "DebitNotePrinter4": new DebitNotePrinter4(this, true); break;
    case "CreditNoteRequestDialog": new CreditNoteRequestDialog(this, true); break;
    case "TicketLookupDialog": new TicketLookupDialog(this, true); break;
    // The plain Emisión de Boleta command, shared with the Boleta toolbar button. Unlike most
    // cases, it passes false as its second argument.
    case "ReceiptDialog": new ReceiptDialog(this, false); break;
    case "WorkOrderDialog5": new WorkOrderDialog5(this, true); break;
    case "UserPermissionsDialog2": new UserPermissionsDialog2(this, true); break;
    // Opened with no owner and a null third argument, outside any document being edited.
    case "DocumentAddressDialog": new DocumentAddressDialog((javax.swing.JDialog) null, true, null); break;
    case "ReferenceDocDialog": new ReferenceDocDialog((javax.swing.JDialog) null, true); break;
    // Como en SettlementDialog: un detalle nuevo.
    case "SpeciesDialog": new SpeciesDialog((javax.swing.JDialog) null, true, 0, new facturacion.ent.DocumentLine(), 0); break;
    // Se abre desde la liquidación (SettlementDialog), con la liquidación cargada allí.
    case "ExpenseBillingDialog": new SettlementDialog(this, true); break;
    // The number dialog returns -1 from getDocumentId when nothing was chosen; otherwise the
    // receipt opens by the number and type the dialog returned.
    case "DocumentNumberDialog": {
      DocumentNumberDialog d = new DocumentNumberDialog((javax.swing.JDialog) null, true);
      if (d.getDocumentId() != -1) new ReceiptViewDialog((javax.swing.JDialog) null, true, d.getDocumentNumber(), d.getDocumentType());
      break;
    }
    case "DebtBoletaListDialog": new DebtBoletaListDialog(this, true); break;
    case "NullDocumentsDialog": new NullDocumentsDialog(this, true); break;
    case "InvoiceListDialog6": new InvoiceListDialog6(this, true); break;
    case "InvoiceListDialog7": new InvoiceListDialog7(this, true); break;
    case "FacturasListadoDialog": new FacturasListadoDialog(this, true); break;
    case "VoidReceiptDialog": new VoidReceiptDialog(this, true); break;
    case "NullInvoiceDialog": new NullInvoiceDialog(this, true); break;
    case "FacturaCompraDialog": new FacturaCompraDialog(this, true, 0); break;
    case "CreditNoteListDialog2": new CreditNoteListDialog2(this, true); break;
    case "CreditNoteVoidDialog": new CreditNoteVoidDialog(this, true); break;
    case "CreditNoteNullDialog": new CreditNoteNullDialog(this, true); break;
    // Same pattern for debit notes: -1 from getSelectedNumber means cancelled, and any other
    // number opens the note with its type.
    case "DebitNoteNumberDialog": {
      DebitNoteNumberDialog d = new DebitNoteNumberDialog((javax.swing.JDialog) null, true);
      if (d.getSelectedNumber() != -1) new DebitNoteDialog((javax.swing.JDialog) null, true, d.getSelectedNumber(), d.getSelectedType());
      break;
    }
    case "DebitNoteListDialog2": new DebitNoteListDialog2(this, true); break;
    case "DebitNoteVoidDialog": new DebitNoteVoidDialog(this, true); break;
    case "DispatchSectorDialog": new DispatchSectorDialog(this, true); break;
    case "InformeDespachosPorItem": new InformeDespachosPorItem(this, true); break;
    case "GuidesDetailReportDialog": new GuidesDetailReportDialog(this, true); break;
    case "ReceivedGuideReport": new ReceivedGuideReport(this, true); break;
    case "DriverTotalsDialog": new DriverTotalsDialog(this, true); break;
    case "DocumentosChoferDialog": new DocumentosChoferDialog(this, true); break;
    case "ClientTotalsDialog": new ClientTotalsDialog(this, true); break;
    case "DispatchedTotalsDialog": new DispatchedTotalsDialog(this, true); break;
    case "NullDispatchGuideDialog": new NullDispatchGuideDialog(this, true); break;
    case "AnularOrdenDespachoDialog": new AnularOrdenDespachoDialog(this, true); break;
    case "CoverLetterDialog": new CoverLetterDialog(this, true); break;
    case "ListadoCartasPresentacion": new ListadoCartasPresentacion(this, true); break;
    case "RegistroCartaNulaDialog": new RegistroCartaNulaDialog(this, true); break;
    case "CancelQuoteDialog": new CancelQuoteDialog(this, true); break;
    case "QuoteRequestVoidDialog": new QuoteRequestVoidDialog(this, true); break;
    case "SolicitudCotizacionDialog": new SolicitudCotizacionDialog(this, true); break;
    case "PendingProductsDialog": new PendingProductsDialog(this, true); break;
    case "ProductionOrderDetailDialog": new ProductionOrderDetailDialog(this, true); break;
    case "SalesNoteNumberDialog": {
      SalesNoteNumberDialog elegir = new SalesNoteNumberDialog((javax.swing.JDialog) null, true);
      // The type is fixed to DocumentTypes.NOTA_VENTA; only the number comes from the picker.
      if (elegir.getSelectedNumber() != -1) new NoteDetailDialog((javax.swing.JDialog) null, true, elegir.getSelectedNumber(), DocumentTypes.NOTA_VENTA);
      break;
    }
    case "IngresoEquiposListDialog": new IngresoEquiposListDialog(this, true); break;
    case "OrdenesProduccionListDialog": new OrdenesProduccionListDialog(this, true); break;
    case "ListadoOrdenesDialog": new ListadoOrdenesDialog(this, true); break;
    case "ProductionOrderDialog2": new ProductionOrderDialog2(this, true); break;
    case "RegistroIngresoNulo": new RegistroIngresoNulo(this, true); break;
    case "AnularNotaVentaDialog": new AnularNotaVentaDialog(this, true); break;
    case "ProductionOrderVoidDialog": new ProductionOrderVoidDialog(this, true); break;
    case "NullWorkOrderDialog2": new NullWorkOrderDialog2(this, true); break;
    case "DocumentEditDialog": new DocumentEditDialog(this, true, 0); break;
    case "CategoryPurchasesDialog": new CategoryPurchasesDialog(this, true); break;
    case "ComprasPorMotivoReport": new ComprasPorMotivoReport(this, true); break;
    case "DetailReportDialog": new DetailReportDialog(this, true); break;
    case "PurchaseOrderDetailDialog": new PurchaseOrderDetailDialog(this, true); break;
    case "PurchaseProfitDialog": new PurchaseProfitDialog(this, true); break;
    // La factura-de-compra elegida por su número y tipo, en su consulta (InvoiceDetailDialog2, con el proveedor al que se emitió).
    case "CompraDialog": {
      CompraDialog elegir = new CompraDialog((javax.swing.JDialog) null, true);
      // A cancelled picker ends the case before any server call.
      if (elegir.getNumero() == -1) break;
      facturacion.ent.Invoice fc;
      // A failed fetch shows the error and breaks, so no detail window opens; a null document
      // passes supplier id 0 to the detail window.
      try { fc = AppContext.DataAccess.getPurchaseDocument(AppContext.Session, elegir.getNumero(), elegir.getTipo()); }
      catch (Exception e) { UtilI.showError(this, e); break; }
      new InvoiceDetailDialog2((javax.swing.JDialog) null, true, elegir.getNumero(), elegir.getTipo(), fc == null ? 0 : fc.supplierId);
      break;
    }
    case "ListadoBoletasHonorarios": new ListadoBoletasHonorarios(this, true); break;
    case "PurchaseOrderVoidDialog": new PurchaseOrderVoidDialog(this, true); break;
    case "ClientMergeDialog": new ClientMergeDialog(this, true); break;
    case "HojaVidaDialog": new HojaVidaDialog(this, true); break;
    case "ContactsDialog": new ContactsDialog(this, true); break;
    case "CityDialog": new CityDialog(this, true); break;
    case "ContactModeDialog": new ContactModeDialog(this, true); break;
    case "ClientTypeDialog": new ClientTypeDialog(this, true); break;
    case "ObservationTypeDialog": new ObservationTypeDialog(this, true); break;
    case "ComprasPorProveedorReport": new ComprasPorProveedorReport(this, true); break;
    case "SupplierAccountStatementDialog": new SupplierAccountStatementDialog(this, true); break;
    case "ProductMergeDialog": new ProductMergeDialog(this, true); break;
    case "ModelMaintenanceDialog": new ModelMaintenanceDialog(this, true); break;
    case "UnitDialog": new UnitDialog(this, true); break;
    case "SubstrateDialog": new SubstrateDialog(this, true); break;
    case "PriceListDialog2": new PriceListDialog2(this, true, -1); break;
    case "PartialPriceListDialog": new PartialPriceListDialog(this, true); break;
    case "RemateDialog": new RemateDialog(this, true); break;
    case "PriceListByQuantityDialog": new PriceListByQuantityDialog(this, true); break;
    // Se abre desde la ficha del producto (ProductDetailDialog), con el producto y la lista de precios elegidos allí.
    case "CostMarginDialog": new ProductDetailDialog(this, true); break;
    // Los últimos precios de compra de un producto a un proveedor, que se piden primero.
    case "PriceSelectionDialog2": {
      // Two pickers in turn, product first and then supplier. Each must return an id other than
      // -1, and cancelling either opens nothing.
      ProductSearchDialog producto = new ProductSearchDialog((javax.swing.JDialog) null, true);
      if (producto.getSelectedId() == -1) break;
      SupplierSelectDialog proveedor = new SupplierSelectDialog((javax.swing.JDialog) null, true);
      if (proveedor.getSelectedId() == -1) break;
      new PriceSelectionDialog2((javax.swing.JDialog) null, true, producto.getSelectedId(), proveedor.getSelectedId());
      break;
    }
    // Reuses the same window as the Precios bajos button, creating it only if neither path has
    // done so yet, then centers it.
    case "SolicitudesPreciosBajosDialog": if (preciosBajos == null) preciosBajos = new SolicitudesPreciosBajosDialog(this, false); preciosBajos.centerDialog(); break;
    case "ConsumoMaterialesDialog": new ConsumoMaterialesDialog(this, true); break;
    case "ConsumoMaterialesDialog2": new ConsumoMaterialesDialog2(this, true); break;
    case "MaterialReturnDialog": new MaterialReturnDialog(this, true); break;
    case "TomaInventarioDialog": new TomaInventarioDialog(this, true); break;
    case "ListadoValesAjuste": new ListadoValesAjuste(this, true); break;
    case "ConsumptionVoucherListDialog": new ConsumptionVoucherListDialog(this, true); break;
    case "StockMovementDialog": new StockMovementDialog(this, true); break;
    case "MovimientoStockPorProductoPorMes": new MovimientoStockPorProductoPorMes(this, true); break;
    case "RegistroValeNulo": new RegistroValeNulo(this, true); break;
    case "StockReportDialog": new StockReportDialog(this, true); break;
    case "StockByCategoryDialog": new StockByCategoryDialog(this, true); break;
    case "StockHistoricoDialog": new StockHistoricoDialog(this, true); break;
    case "ExitVoucherDialog": new ExitVoucherDialog(this, true); break;
    case "TransferVoucherDialog2": new TransferVoucherDialog2(this, true); break;
    case "ReturnVoucherListDialog": new ReturnVoucherListDialog(this, true); break;
    case "EntryVoucherListDialog": new EntryVoucherListDialog(this, true); break;
    case "ExitVoucherListDialog": new ExitVoucherListDialog(this, true); break;
    case "ListadoValesTraspasoDialog": new ListadoValesTraspasoDialog(this, true); break;
    case "VoucherNullDialog": new VoucherNullDialog(this, true); break;
    case "ListadoBodegueros": new ListadoBodegueros(this, true); break;
    case "PaymentsByCategoryDialog": new PaymentsByCategoryDialog(this, true); break;
    case "ProductPaymentTotalsDialog": new ProductPaymentTotalsDialog(this, true); break;
    case "PaymentTermDialog2": new PaymentTermDialog2(this, true); break;
    case "VoidSettlementDialog": new VoidSettlementDialog(this, true); break;
    case "PaymentsByPurchaseMonthDialog": new PaymentsByPurchaseMonthDialog(this, true); break;
    case "PaymentsByDueMonthDialog": new PaymentsByDueMonthDialog(this, true); break;
    // Como en GestionCobranzaDialog: se elige el cliente y se le agrega un contacto.
    case "ContactoCobranzaDialog": case "ContactoDialog": {
      ClientSelectDialog elegir = new ClientSelectDialog(this, true);
      if (elegir.getResult() == null) break;
      if (clase.equals("ContactoDialog")) new ContactoDialog((javax.swing.JDialog) null, true, (facturacion.ent.Client) elegir.getResult(), -1, true);
      else new ContactoCobranzaDialog((javax.swing.JDialog) null, true, (facturacion.ent.Client) elegir.getResult(), -1, true);
      break;
    }
    case "PaymentStatusDialog": new PaymentStatusDialog(this, true); break;
    case "GestionCobranzaDialog": new GestionCobranzaDialog(this, true); break;
    case "DebtByClientDialog": new DebtByClientDialog(this, true); break;
    case "AverageDaysLateReportDialog": new AverageDaysLateReportDialog(this, true); break;
    case "PaymentsBySellerReportDialog": new PaymentsBySellerReportDialog(this, true); break;
    case "ChequesFactorizadosDialog": new ChequesFactorizadosDialog(this, true); break;
    case "FactoringListDialog": new FactoringListDialog(this, true); break;
    case "ChequeFactoringsDialog": new ChequeFactoringsDialog(this, true); break;
    case "FactoredInvoiceListDialog": new FactoredInvoiceListDialog(this, true); break;
    case "CobrosPorMesDialog": new CobrosPorMesDialog(this, true); break;
    case "CollectionTotalsDialog": new CollectionTotalsDialog(this, true); break;
    case "BankDepositDialog": new BankDepositDialog(this, true); break;
    case "BalanceCorrectionDialog": new BalanceCorrectionDialog(this, true); break;
    case "FundRequestListDialog": new FundRequestListDialog(this, true); break;
    case "BankAccountTypeDialog": new BankAccountTypeDialog(this, true); break;
    case "CargoTypeDialog": new CargoTypeDialog(this, true); break;
    case "TotalGastosPorTipoMesDialog": new TotalGastosPorTipoMesDialog(this, true); break;
    case "CostCenterTotalsDialog": new CostCenterTotalsDialog(this, true); break;
    case "AccountTotalsDialog": new AccountTotalsDialog(this, true); break;
    case "TypeTotalsDialog": new TypeTotalsDialog(this, true); break;
    case "CashBankTotalsDialog": new CashBankTotalsDialog(this, true); break;
    case "SalesByMonthClientDialog": new SalesByMonthClientDialog(this, true); break;
    case "ProductMonthlySalesDialog": new ProductMonthlySalesDialog(this, true); break;
    case "CumplimientoMetasDialog": new CumplimientoMetasDialog(this, true); break;
    case "InformeBotellonesCliente": new InformeBotellonesCliente(this, true); break;
    case "InformeBotellonesSucursal": new InformeBotellonesSucursal(this, true); break;
    case "SalesDetailReport2": new SalesDetailReport2(this, true); break;
    case "RankingClientesDialog": new RankingClientesDialog(this, true); break;
    case "SellerTotalsReportDialog": new SellerTotalsReportDialog(this, true); break;
    case "VentasCanalDialog": new VentasCanalDialog(this, true); break;
    case "VentasCategoriaDialog": new VentasCategoriaDialog(this, true); break;
    case "SalesByClientDialog": new SalesByClientDialog(this, true); break;
    case "SalesByPaymentConditionDialog": new SalesByPaymentConditionDialog(this, true); break;
    case "SalesByRegionDialog": new SalesByRegionDialog(this, true); break;
    case "SalesByCustomerTypeDialog": new SalesByCustomerTypeDialog(this, true); break;
    case "InformeDispensadoresArriendoDialog": new InformeDispensadoresArriendoDialog(this, true); break;
    case "RentabilidadCategoriaDialog": new RentabilidadCategoriaDialog(this, true); break;
    case "ProductProfitDialog": new ProductProfitDialog(this, true); break;
    case "InformeVentaDiariaDialog": new InformeVentaDiariaDialog(this, true); break;
    case "CustomerMarginsDialog": new CustomerMarginsDialog(this, true); break;
    case "ReceiptSummaryDialog": new ReceiptSummaryDialog(this, true); break;
    case "VentasComprasIvaDialog": new VentasComprasIvaDialog(this, true); break;
    case "TotalsByPeriodDialog": new TotalsByPeriodDialog(this, true); break;
    case "MonthlySellerTotalsDialog": new MonthlySellerTotalsDialog(this, true); break;
    case "ClientOrderTotalsDialog": new ClientOrderTotalsDialog(this, true); break;
    case "ProductOrderTotalsDialog": new ProductOrderTotalsDialog(this, true); break;
    case "SalesByCategoryMonthDialog": new SalesByCategoryMonthDialog(this, true); break;
    case "SalesByClientMonthDialog": new SalesByClientMonthDialog(this, true); break;
    case "SalesByClientTypeDialog": new SalesByClientTypeDialog(this, true); break;
    case "SalesBookPrintDialog": new SalesBookPrintDialog(this, true); break;
    case "PurchaseDocSearchDialog": new PurchaseDocSearchDialog((javax.swing.JDialog) null, true, -1); break;
    case "PurchaseBookPrintDialog": new PurchaseBookPrintDialog(this, true); break;
    // Sobre una factura recibida de un proveedor, que se pide por su tipo y número (PurchaseInvoiceDialog).
    case "ReceiptAcknowledgementDialog": case "RechazoComercialDialog": {
      // The picker is preset with the electronic and paper invoice types and a prompt; -1 from
      // getRecordId means cancelled.
      PurchaseInvoiceDialog elegir = new PurchaseInvoiceDialog((javax.swing.JDialog) null, true, DocumentTypes.ELECTRONIC_INVOICE, DocumentTypes.INVOICE, "Ingrese N° de la Factura recibida");
      if (elegir.getRecordId() == -1) break;
      facturacion.ent.Invoice factura;
      // The invoice is loaded by record id before either window opens; a load error is shown and
      // nothing opens.
      try { factura = AppContext.DataAccess.getFactura(AppContext.Session, elegir.getRecordId()); }
      catch (Exception e) { UtilI.showError(this, e); break; }
      // The rejection window gets 0, 0 and the invoice. The acknowledgement window gets the
      // default branch id that initCaches sets, plus the document type the picker returned.
      if (clase.equals("RechazoComercialDialog")) new RechazoComercialDialog((javax.swing.JDialog) null, true, 0, 0, factura);
      else new ReceiptAcknowledgementDialog((javax.swing.JDialog) null, true, DocumentTypes.defaultBranch.id, elegir.getDocType(), factura);
      break;
    }
    case "ElectronicBillerListDialog": new ElectronicBillerListDialog(this, true); break;
    case "ReceivedDteCheckDialog": new ReceivedDteCheckDialog(this, true); break;
    case "DialogoDetalleSolicitud": new DialogoDetalleSolicitud(this, true, 0); break;
    case "LocalizationDialog": new LocalizationDialog(this, true); break;
    case "CashBoxOptionsDialog": new CashBoxOptionsDialog(this, true); break;
    case "InvoiceOptionsDialog": new InvoiceOptionsDialog(this, true); break;
    case "DespatchGuideOptionsDialog": new DespatchGuideOptionsDialog(this, true); break;
    case "OpcionesSolicCotizacion": new OpcionesSolicCotizacion(this, true); break;
    case "OpcionesStock": new OpcionesStock(this, true); break;
    case "ReceiptOptionsDialog": new ReceiptOptionsDialog(this, true); break;
    case "CostCenterOptionsDialog": new CostCenterOptionsDialog(this, true); break;
    case "CostOptionsDialog": new CostOptionsDialog(this, true); break;
    case "QuotationOptionsDialog": new QuotationOptionsDialog(this, true); break;
    case "PurchaseDocOptionsDialog": new PurchaseDocOptionsDialog(this, true); break;
    case "ElectronicBillingOptionsDialog": new ElectronicBillingOptionsDialog(this, true); break;
    case "CustomerOptionsDialog": new CustomerOptionsDialog(this, true); break;
    case "ProductOptionsDialog": new ProductOptionsDialog(this, true); break;
    case "ExpenseOptionsDialog": new ExpenseOptionsDialog(this, true); break;
    case "PrintGuideOptionsDialog": new PrintGuideOptionsDialog(this, true); break;
    case "OpcionesInformesRentabilidad": new OpcionesInformesRentabilidad(this, true); break;
    case "SalesNoteOptionsDialog": new SalesNoteOptionsDialog(this, true); break;
    case "PurchasePaymentOptionsDialog": new PurchasePaymentOptionsDialog(this, true); break;
    case "SalePaymentOptionsDialog": new SalePaymentOptionsDialog(this, true); break;
    case "PriceOptionsDialog": new PriceOptionsDialog(this, true); break;
    case "PurchaseOrderOptionsDialog": new PurchaseOrderOptionsDialog(this, true); break;
    case "FolioStartDialog": new FolioStartDialog(this, true); break;
    case "WorkOrderFormatDialog": new WorkOrderFormatDialog(this, true); break;
    case "WorkOrderNumberingDialog": new WorkOrderNumberingDialog(this, true); break;
    case "WorkOrderOptionsDialog": new WorkOrderOptionsDialog(this, true); break;
    case "CoverLetterPrintDialog": new CoverLetterPrintDialog(this, true); break;
    case "PrintConfigDialog": new PrintConfigDialog(this, true); break;
    case "ExpensePrintSettingsDialog": new ExpensePrintSettingsDialog(this, true); break;
    case "PrintSettingsDialog3": new PrintSettingsDialog3(this, true); break;
    case "QuotePrintSettingsDialog": new QuotePrintSettingsDialog(this, true); break;
    case "SalesNotePrintDialog": new SalesNotePrintDialog(this, true); break;
    case "OfferPrintConfigDialog": new OfferPrintConfigDialog(this, true); break;
    case "PrintConfigDialog6": new PrintConfigDialog6(this, true); break;
    case "PrintSettingsDialog4": new PrintSettingsDialog4(this, true); break;
    case "PrintConfigDialog8": new PrintConfigDialog8(this, true); break;
    case "ValeConfigDialog": new ValeConfigDialog(this, true); break;
    case "ReturnVoucherConfigDialog": new ReturnVoucherConfigDialog(this, true); break;
    case "EntryVoucherPrintDialog": new EntryVoucherPrintDialog(this, true); break;
    case "ValePrintConfigDialog": new ValePrintConfigDialog(this, true); break;
    case "PrintConfigDialog7": new PrintConfigDialog7(this, true); break;
    case "ValeTraspasoPrintDialog": new ValeTraspasoPrintDialog(this, true); break;
    case "PrintConfigDialog4": new PrintConfigDialog4(this, true); break;
    case "PrintConfigDialog5": new PrintConfigDialog5(this, true); break;
    case "PrintSettingsDialog2": new PrintSettingsDialog2(this, true); break;
    case "LabelSheetDialog": new LabelSheetDialog(this, true); break;
    case "DotMatrixCodesDialog": new DotMatrixCodesDialog(this, true); break;
    case "PrintOptionsDialog": new PrintOptionsDialog((javax.swing.JDialog) null, true); break;
    case "OtherSettingsDialog": new OtherSettingsDialog(this, true); break;
    case "ExceptionDialog": new ExceptionDialog((javax.swing.JDialog) null, true, -1); break; // -1: una excepción nueva
    case "SignatureDialog": new SignatureDialog(this, true); break;
    case "TotalesHorasAsistenciaDialog": new TotalesHorasAsistenciaDialog(this, true); break;
    case "EmployeeTotalsReportDialog": new EmployeeTotalsReportDialog(this, true); break;
    case "EmployeeListDialog": new EmployeeListDialog(this, true); break;
    case "SellerListDialog": new SellerListDialog(this, true); break;
    case "NotificationsDialog": new NotificationsDialog(this, true); break;
    case "NotificacionesEmailDialog": new NotificacionesEmailDialog(this, true); break;
    case "EstheticOptionsDialog": new EstheticOptionsDialog(this, true); break;
    case "HolidayDialog": new HolidayDialog(this, true); break;
    case "LocalListDialog": new LocalListDialog((javax.swing.JDialog) null, true, 0); break;
    case "UserPermissionsDialog": new UserPermissionsDialog(this, true); break;
    case "UserOptionsDialog": new UserOptionsDialog(this, true); break;
    case "TaxRateDialog": new TaxRateDialog(this, true); break;
    case "EmailImportDialog": new EmailImportDialog(this, true); break;
    case "ImageImportDialog": new ImageImportDialog(this, true); break;
    case "ReceiptViewDialog": new ReceiptViewDialog(this, true); break;
    // Opens the invoice detail only when a record was chosen, using the invoice number and type
    // from the picker.
    case "SalesInvoiceDialog": {
      SalesInvoiceDialog elegir = new SalesInvoiceDialog(this, true);
      if (elegir.getRecordId() != -1) new InvoiceDetailDialog((javax.swing.JDialog) null, true, elegir.getInvoiceNumber(), elegir.getDocType());
      break;
    }
    // "Clase/modo": la misma ventana abierta en otro modo de su constructor (2 consulta, 3 nuevo documento).
    case "ReceiptDialog/cotizacion": new ReceiptDialog(this, false, DocumentTypes.COTIZACION); break;
    case "ReceiptDialog/notaVenta": new ReceiptDialog(this, false, DocumentTypes.NOTA_VENTA); break;
    case "ReceiptDialog/ordenTrabajo": new ReceiptDialog(this, false, DocumentTypes.ORDEN_TRABAJO); break;
    case "PurchaseInvoiceDialog4": new PurchaseInvoiceDialog4(this, true); break;
    case "BulkInvoiceDialog": new BulkInvoiceDialog(this, true); break;
    case "BoletaListDialog": new BoletaListDialog(this, true); break;
    case "ListadoDocumentosVendedorDialog": new ListadoDocumentosVendedorDialog(this, true); break;
    case "DeletedDocumentsDialog": new DeletedDocumentsDialog(this, true); break;
    // One window, different constructor arguments: InvoiceListDialog6 takes (false, true) for the
    // cliente command and (true) for the vencidas one.
    case "InvoiceListDialog6/cliente": new InvoiceListDialog6(this, true, false, true); break;
    case "InvoiceListDialog6/vencidas": new InvoiceListDialog6(this, true, true); break;
    case "InvoiceListDialog4": new InvoiceListDialog4(this, true); break;
    case "InvoiceCostListDialog": new InvoiceCostListDialog(this, true); break;
    case "InvoiceListDialog5": new InvoiceListDialog5(this, true); break;
    // Each suffix maps to one of InvoiceListDialog7's own mode constants.
    case "InvoiceListDialog7/cliente": new InvoiceListDialog7(this, true, InvoiceListDialog7.MODE_CLIENT); break;
    case "InvoiceListDialog7/impagas": new InvoiceListDialog7(this, true, InvoiceListDialog7.MODE_UNPAID); break;
    case "InvoiceListDialog7/vencidas": new InvoiceListDialog7(this, true, InvoiceListDialog7.MODE_OVERDUE); break;
    case "SalesListingDialog": new SalesListingDialog(this, true); break;
    case "InvoiceListDialog3": new InvoiceListDialog3(this, true); break;
    case "CreditNoteDialog": new CreditNoteDialog(this, true); break;
    case "ConsultaNotaCreditoProveedor": new ConsultaNotaCreditoProveedor(this, true); break;
    case "SolicitudNotaCredito": new SolicitudNotaCredito(this, true); break;
    case "CreditNoteListDialog3": new CreditNoteListDialog3(this, true); break;
    case "CreditNotePurchaseListDialog": new CreditNotePurchaseListDialog(this, true); break;
    case "CreditNoteListDialog4": new CreditNoteListDialog4(this, true); break;
    case "CreditNoteListDialog": new CreditNoteListDialog(this, true); break;
    case "CreditNoteDialog3": new CreditNoteDialog3(this, true); break;
    case "DebitNoteDialog": new DebitNoteDialog(this, true); break;
    case "SupplierDebitNoteDialog": new SupplierDebitNoteDialog(this, true); break;
    case "DebitNotePrinter4/manual": new DebitNotePrinter4(this, true, true); break;
    case "DebitNoteListDialog": new DebitNoteListDialog(this, true); break;
    case "DebitNoteDialog3": new DebitNoteDialog3(this, false); break;
    case "DetailSelectionPanel": new DetailSelectionPanel(this, true); break;
    case "ConsultaGuiaDespacho": new ConsultaGuiaDespacho(this, true); break;
    // ReceivingGuideDialog, DispatchOrderDialog and EquipmentIntakeDialog pass 2 for their
    // consulta commands and 3 for their plain emission commands, which appear later in the switch.
    case "ReceivingGuideDialog/consulta": new ReceivingGuideDialog(this, true, 2); break;
    case "DispatchOrderDialog/consulta": new DispatchOrderDialog(this, true, 2); break;
    case "DocumentDialog": new DocumentDialog(this, true); break;
    case "DespachoDialog": new DespachoDialog(this, true); break;
    case "GuideDialog2": new GuideDialog2(this, true); break;
    case "DeliveryDetailsDialog": new DeliveryDetailsDialog(this, true); break;
    case "ReceivingGuideDialog": new ReceivingGuideDialog(this, true, 3); break;
    case "InternalGuideDialog": new InternalGuideDialog(this, true); break;
    case "DispatchOrderDialog": new DispatchOrderDialog(this, true, 3); break;
    case "DeliveryScheduleDialog": new DeliveryScheduleDialog(this, true); break;
    case "VehicleEditDialog": new VehicleEditDialog(this, true); break;
    case "VehicleBasicDialog": new VehicleBasicDialog(this, true); break;
    case "DispatchNoteDialog": new DispatchNoteDialog(this, true); break;
    case "DispatchVersusBillingDialog": new DispatchVersusBillingDialog(this, true); break;
    case "SectorComunaAssignDialog": new SectorComunaAssignDialog(this, true); break;
    case "ScheduledDeliveriesDialog": new ScheduledDeliveriesDialog(this, true); break;
    case "GuiaDespachoListDialog": new GuiaDespachoListDialog(this, true); break;
    case "DispatchGuideListDialog": new DispatchGuideListDialog(this, true); break;
    case "ListadoGuiasRecibidas": new ListadoGuiasRecibidas(this, true); break;
    case "ListadoGuiasRecepcion": new ListadoGuiasRecepcion(this, true); break;
    case "InternalGuideListDialog": new InternalGuideListDialog(this, true); break;
    case "DispatchOrderListDialog": new DispatchOrderListDialog(this, true); break;
    case "ListadoVehiculosDialog": new ListadoVehiculosDialog(this, true); break;
    case "SpecialDispatchAddressDialog": new SpecialDispatchAddressDialog(this, true); break;
    case "EmpresaTransporteDialog": new EmpresaTransporteDialog(this, true); break;
    case "DeliveryPlaceTypeDialog": new DeliveryPlaceTypeDialog(this, true); break;
    case "ConsultaCartaDialog": new ConsultaCartaDialog(this, true); break;
    case "QuotationDialog": new QuotationDialog(this, true); break;
    case "ConsultaSolicitudCotizacion": new ConsultaSolicitudCotizacion(this, true); break;
    case "QuoteDialog": new QuoteDialog(this, true); break;
    case "EstadoCotizacionDialog": new EstadoCotizacionDialog(this, true); break;
    case "CardPrintDialog": new CardPrintDialog(this, true); break;
    case "DetallesCotizacionesReport": new DetallesCotizacionesReport(this, true); break;
    case "QuotationListDialog": new QuotationListDialog(this, true); break;
    case "RequestListDialog": new RequestListDialog(this, true); break;
    case "QuoteCategoryDialog": new QuoteCategoryDialog(this, true); break;
    case "NoteDetailDialog": new NoteDetailDialog(this, true); break;
    case "WorkOrderDialog": new WorkOrderDialog(this, true); break;
    case "WorkOrderDialog4": new WorkOrderDialog4(this, true); break;
    // WorkOrderDialog3 and WorkOrderDialog2 take false for their consulta commands and true for
    // the plain ones further down.
    case "WorkOrderDialog3/consulta": new WorkOrderDialog3(this, true, false); break;
    case "WorkOrderDialog2/consulta": new WorkOrderDialog2(this, true, false); break;
    case "SalesNoteDialog": new SalesNoteDialog(this, true); break;
    case "WorkOrderDialog3": new WorkOrderDialog3(this, true, true); break;
    case "WorkOrderDialog2": new WorkOrderDialog2(this, true, true); break;
    case "SaleDetailPurchaseReportDialog": new SaleDetailPurchaseReportDialog(this, true); break;
    case "NotaVentaVersusVentaDialog": new NotaVentaVersusVentaDialog(this, true); break;
    case "OrderDetailSalesDialog": new OrderDetailSalesDialog(this, true); break;
    case "ListadoNotasVenta": new ListadoNotasVenta(this, true); break;
    case "SalesNoteCostDialog": new SalesNoteCostDialog(this, true); break;
    case "SalesDispatchListDialog": new SalesDispatchListDialog(this, true); break;
    case "ListadoNotasDespachosDialog": new ListadoNotasDespachosDialog(this, true); break;
    case "WorkOrderListDialog2": new WorkOrderListDialog2(this, true); break;
    case "ListadoOrdenesFacturarDialog": new ListadoOrdenesFacturarDialog(this, true); break;
    case "WorkOrderListDialog": new WorkOrderListDialog(this, true); break;
    case "ListadoOrdenesDialog2": new ListadoOrdenesDialog2(this, true); break;
    case "PendingOrdersDialog": new PendingOrdersDialog(this, true); break;
    case "SalesRequestEmailDialog": new SalesRequestEmailDialog(this, true); break;
    case "EquipmentIntakeDialog/consulta": new EquipmentIntakeDialog(this, true, 2); break;
    case "ProductionOrderDialog": new ProductionOrderDialog(this, true); break;
    case "EquipmentIntakeDialog": new EquipmentIntakeDialog(this, true, 3); break;
    case "EquipmentDialog": new EquipmentDialog(this, true); break;
    case "WorkstationDialog": new WorkstationDialog(this, true); break;
    case "EstadoEquipoDialog": new EstadoEquipoDialog(this, true); break;
    case "ToolMaintenanceDialog": new ToolMaintenanceDialog(this, true); break;
    case "PressDialog": new PressDialog(this, true); break;
    case "ToolTypeDialog": new ToolTypeDialog(this, true); break;
    case "DieTypeDialog": new DieTypeDialog(this, true); break;
    case "CylinderDialog": new CylinderDialog(this, true); break;
    case "ReceiptQueryDialog": new ReceiptQueryDialog(this, true); break;
    case "InvoiceQueryDialog": new InvoiceQueryDialog(this, true); break;
    case "PurchaseOrderDialog": new PurchaseOrderDialog(this, true); break;
    case "PurchaseInvoiceDialog3": new PurchaseInvoiceDialog3(this, false); break;
    case "OrdenCompraDialog": new OrdenCompraDialog(this, true); break;
    case "ItemPurchasesDialog": new ItemPurchasesDialog(this, true); break;
    case "InvoiceDetailDialog3": new InvoiceDetailDialog3(this, true); break;
    case "BulkPurchaseImportDialog": new BulkPurchaseImportDialog(this, true); break;
    case "DinListingDialog": new DinListingDialog(this, true); break;
    case "PurchaseDocumentsDialog": new PurchaseDocumentsDialog(this, true); break;
    case "InvoiceListDialog": new InvoiceListDialog(this, true); break;
    case "InvoiceListDialog2": new InvoiceListDialog2(this, true); break;
    case "PurchaseInvoiceListDialog": new PurchaseInvoiceListDialog(this, true); break;
    case "InvoiceListDialog8": new InvoiceListDialog8(this, true); break;
    case "OrderListDialog2": new OrderListDialog2(this, true); break;
    case "PurchaseOrderListDialog": new PurchaseOrderListDialog(this, true); break;
    case "PurchaseMotiveDialog": new PurchaseMotiveDialog(this, true); break;
    case "RegistroBoletaHonorarios": new RegistroBoletaHonorarios(this, false); break;
    case "PurchaseInvoiceDialog2": new PurchaseInvoiceDialog2(this, false); break;
    case "RegistroFactura": new RegistroFactura(this, true); break;
    case "UnreconciledTotalsDialog": new UnreconciledTotalsDialog(this, true); break;
    case "RegionCityCommuneDialog": new RegionCityCommuneDialog(this, true); break;
    case "ContactoClienteDialog": new ContactoClienteDialog(this, true); break;
    case "ContactDialog": new ContactDialog(this, true); break;
    case "GrupoClientesForm": new GrupoClientesForm(this, true); break;
    case "ContactosClientesDialog": new ContactosClientesDialog(this, true); break;
    case "ClientAccountStatementDialog": new ClientAccountStatementDialog(this, true); break;
    case "CustomerListDialog": new CustomerListDialog(this, true); break;
    case "ClienteListDialog": new ClienteListDialog(this, true); break;
    case "ListadoClientesDialog": new ListadoClientesDialog(this, true); break;
    case "ChannelMaintenanceDialog": new ChannelMaintenanceDialog(this, true); break;
    case "CommuneDialog": new CommuneDialog(this, true); break;
    // The room window is tied to the chosen client's id; a cancelled picker opens nothing.
    case "RoomDialog": {
      ClientSelectDialog elegir = new ClientSelectDialog(this, true);
      if (elegir.getResult() != null) new RoomDialog(this, true, ((facturacion.ent.Client) elegir.getResult()).id);
      break;
    }
    case "ObservationDialog": new ObservationDialog(this, true); break;
    case "CountryDialog": new CountryDialog(this, true); break;
    case "SaleInsuranceDialog": new SaleInsuranceDialog(this, true); break;
    case "DebtDialog": new DebtDialog(this, true); break;
    case "SupplierDialog": new SupplierDialog(this, true); break;
    case "SupplierListDialog": new SupplierListDialog(this, true); break;
    case "SupplierListDialog2": new SupplierListDialog2(this, true); break;
    case "CharacteristicDialog": new CharacteristicDialog(this, true); break;
    case "ProductClassificationDialog": new ProductClassificationDialog(this, true); break;
    case "ProductClassificationDialog2": new ProductClassificationDialog2(this, true); break;
    // The consulta command uses the two-argument constructor, and the plain command adds true.
    case "CostCorrectionDialog/consulta": new CostCorrectionDialog(this, true); break;
    case "CostCorrectionDialog": new CostCorrectionDialog(this, true, true); break;
    case "ComponentSheet": new ComponentSheet(this, true); break;
    case "SurchargeDialog3": new SurchargeDialog3(this, true); break;
    case "ComplexProductEditor": new ComplexProductEditor(this, true); break;
    case "BarcodePrintDialog": new BarcodePrintDialog(this, true); break;
    case "ClientProductCodeDialog": new ClientProductCodeDialog(this, true); break;
    case "CostChangesReportDialog": new CostChangesReportDialog(this, true); break;
    case "ProductListDialog2": new ProductListDialog2(this, true); break;
    case "ProductCostDialog": new ProductCostDialog(this, true); break;
    case "ProductListDialog": new ProductListDialog(this, true); break;
    case "SurchargeConceptDialog": new SurchargeConceptDialog(this, true); break;
    case "BrandDialog": new BrandDialog(this, true); break;
    case "TemplateDialog": new TemplateDialog(this, true); break;
    case "RedondeoPreciosDialog": new RedondeoPreciosDialog(this, true); break;
    case "FormulaRangosDialog": new FormulaRangosDialog(this, true); break;
    case "PriceListDialog4": new PriceListDialog4(this, true); break;
    case "PriceListViewDialog": new PriceListViewDialog(this, true); break;
    case "PriceListEditorDialog": new PriceListEditorDialog(this, true); break;
    case "SpecialPriceListDialog": new SpecialPriceListDialog(this, true); break;
    case "ClientAssignDialog": new ClientAssignDialog(this, true); break;
    case "LowPriceReportDialog": new LowPriceReportDialog(this, true); break;
    case "PurchasePriceListDialog": new PurchasePriceListDialog(this, true); break;
    case "PriceListsFromCompaniesDialog": new PriceListsFromCompaniesDialog(this, true); break;
    case "PriceFactorDialog": new PriceFactorDialog(this, true); break;
    case "InventoryCountDialog": new InventoryCountDialog(this, true); break;
    case "AdjustmentVoucherDialog": new AdjustmentVoucherDialog(this, true); break;
    case "ConsumptionVoucherDialog": new ConsumptionVoucherDialog(this, true); break;
    case "AdjustmentVoucherDialog2": new AdjustmentVoucherDialog2(this, true); break;
    case "StockHistoryDialog": new StockHistoryDialog(this, true); break;
    case "StockMovementDialog2": new StockMovementDialog2(this, true); break;
    case "DetalleVentasDialog": new DetalleVentasDialog(this, true); break;
    case "ListadoTomasInventario": new ListadoTomasInventario(this, true); break;
    // The faltantes command adds true to the StockReportDialog constructor used by the plain
    // command.
    case "StockReportDialog/faltantes": new StockReportDialog(this, true, true); break;
    case "StockReportDialog2": new StockReportDialog2(this, true); break;
    case "StockFromCompaniesDialog": new StockFromCompaniesDialog(this, true); break;
    case "ReturnVoucherDialog": new ReturnVoucherDialog(this, true); break;
    case "ValeEntradaDialog": new ValeEntradaDialog(this, true); break;
    case "ValeSalidaDialog": new ValeSalidaDialog(this, true); break;
    case "TransferVoucherDialog": new TransferVoucherDialog(this, true); break;
    case "ValeEntradaDialogo": new ValeEntradaDialogo(this, true); break;
    case "BodegueroDialog": new BodegueroDialog(this, true); break;
    case "WarehouseDialog": new WarehouseDialog(this, true); break;
    // Consulta de Liquidación lands here, opening InvoiceDialog with -1 for both extra arguments.
    case "InvoiceDialog": new InvoiceDialog(this, true, -1, -1); break;
    case "MandanteDialog": new MandanteDialog(this, true); break;
    case "PaymentTermDialog": new PaymentTermDialog(this, true); break;
    case "PaymentDetailDialog": new PaymentDetailDialog(this, true); break;
    case "ChequesEmitidosDialog": new ChequesEmitidosDialog(this, true); break;
    case "ListadoPagosDialog": new ListadoPagosDialog(this, true); break;
    case "LiquidacionesDialog": new LiquidacionesDialog(this, true); break;
    case "PaymentListDialog2": new PaymentListDialog2(this, true, -1); break;
    case "DeletedPaymentsDialog": new DeletedPaymentsDialog(this, true); break;
    // The chosen purchase invoice is loaded, and its number, type and supplier id go to the
    // payment window; a load error ends the case.
    case "PaymentDialog2": {
      PurchaseInvoiceDialog elegir = new PurchaseInvoiceDialog((javax.swing.JDialog) null, true);
      if (elegir.getRecordId() == -1) break;
      facturacion.ent.Invoice factura;
      try { factura = AppContext.DataAccess.getFactura(AppContext.Session, elegir.getRecordId()); }
      catch (Exception e) { UtilI.showError(this, e); break; }
      new PaymentDialog2(this, true, factura.number, factura.documentType, factura.supplierId);
      break;
    }
    case "SupplierPaymentDialog": new SupplierPaymentDialog(this, true, -1); break;
    case "PaymentTransferDialog": new PaymentTransferDialog(this, true); break;
    case "DeudaClienteDialog": new DeudaClienteDialog(this, true); break;
    case "PaymentDetailDialog2": new PaymentDetailDialog2(this, true); break;
    case "FactoringDialog2": new FactoringDialog2(this, true); break;
    case "FactoringDialog": new FactoringDialog(this, true); break;
    case "ReceivedCheckListDialog": new ReceivedCheckListDialog(this, true); break;
    case "MassPaymentDialog": new MassPaymentDialog(this, true); break;
    case "ListadoPagos": new ListadoPagos(this, true, -1); break;
    case "DeletedPaymentsDialog2": new DeletedPaymentsDialog2(this, true); break;
    case "CustomerPaymentDialog": new CustomerPaymentDialog(this, true); break;
    // The sales version: the sales invoice picker, then the invoice's number, type and client id,
    // with null as the last argument.
    case "PaymentDialog3": {
      SalesInvoiceDialog elegir = new SalesInvoiceDialog(this, true);
      if (elegir.getRecordId() == -1) break;
      facturacion.ent.Invoice factura;
      try { factura = AppContext.DataAccess.getFactura(AppContext.Session, elegir.getRecordId()); }
      catch (Exception e) { UtilI.showError(this, e); break; }
      new PaymentDialog3(this, true, factura.number, factura.documentType, factura.clientId, null);
      break;
    }
    case "PaymentDialog": new PaymentDialog(this, true, -1); break;
    case "CajaDiariaDialog": new CajaDiariaDialog(this, true); break;
    case "BankChargeDialog": new BankChargeDialog(this, true); break;
    case "CuadreRendiciones": new CuadreRendiciones(this, true); break;
    case "BankAccountDialog": new BankAccountDialog(this, true); break;
    case "DepositDialog2": new DepositDialog2(this, true); break;
    case "ExpenseDialog": new ExpenseDialog(this, true); break;
    case "ListadoDepositos": new ListadoDepositos(this, true); break;
    case "RemittanceListDialog": new RemittanceListDialog(this, true); break;
    case "BankDialog": new BankDialog(this, true); break;
    case "FundsDeliveryMethodDialog": new FundsDeliveryMethodDialog(this, true); break;
    case "ExpenseTypeDialog": new ExpenseTypeDialog(this, true); break;
    case "FondosRendicionDialog": new FondosRendicionDialog(this, true); break;
    case "FundRequestDialog": new FundRequestDialog(this, true); break;
    // One window for both directions: argument 1 for the plain command and 2 for the cajaChica
    // one.
    case "CashTransferDialog": new CashTransferDialog(this, true, 1); break;
    case "CashTransferDialog/cajaChica": new CashTransferDialog(this, true, 2); break;
    case "TransferDialog3": new TransferDialog3(this, true); break;
    case "CostCenterDialog": new CostCenterDialog(this, true); break;
    case "CostCenterTotalsDialog2": new CostCenterTotalsDialog2(this, true); break;
    case "AccountConceptTotalsDialog": new AccountConceptTotalsDialog(this, true); break;
    case "ConceptDialog": new ConceptDialog(this, true); break;
    case "AccountMaintenanceDialog": new AccountMaintenanceDialog(this, true); break;
    case "PeriodoContableDialog": new PeriodoContableDialog(this, true); break;
    case "SellerCommissionDialog": new SellerCommissionDialog(this, true); break;
    case "SellerCommissionDialog2": new SellerCommissionDialog2(this, true); break;
    case "SalesDetailReport": new SalesDetailReport(this, true); break;
    case "SalesDetailReportDialog": new SalesDetailReportDialog(this, true); break;
    case "ItemSalesReport": new ItemSalesReport(this, true); break;
    case "SalesByDayDialog": new SalesByDayDialog(this, true); break;
    case "LibroVentaDialog": new LibroVentaDialog(this, true); break;
    case "BoletaBookDialog": new BoletaBookDialog(this, true); break;
    case "BookListDialog": new BookListDialog(this, true); break;
    case "LibroGuiasDialog": new LibroGuiasDialog(this, true); break;
    case "FolioAssignmentDialog": new FolioAssignmentDialog(this, true); break;
    case "FolioRangoDialog": new FolioRangoDialog(this, true); break;
    case "EnviosOtrosContribuyentesDialog": new EnviosOtrosContribuyentesDialog(this, true); break;
    case "ReceivedDocsDialog": new ReceivedDocsDialog(this, true); break;
    case "ListadoEnviosSII": new ListadoEnviosSII(this, true); break;
    case "ListadoSolicitudesRegistro": new ListadoSolicitudesRegistro(this, true); break;
    case "ConsultaRespuestasDialogo": new ConsultaRespuestasDialogo(this, true); break;
    case "ReferenceDocTypeDialog": new ReferenceDocTypeDialog(this, true); break;
    case "FolioOptionsDialog": new FolioOptionsDialog(this, true); break;
    case "CreditOptionsDialog": new CreditOptionsDialog(this, true); break;
    case "SalesDocOptionsDialog": new SalesDocOptionsDialog(this, true); break;
    case "WorkOrderRulesDialog": new WorkOrderRulesDialog(this, true); break;
    case "AsistenciasDialog": new AsistenciasDialog(this, true); break;
    case "PeriodClosingDialog": new PeriodClosingDialog(this, true); break;
    case "CommissionDiscountDialog": new CommissionDiscountDialog(this, true); break;
    case "CommissionMarginDialog": new CommissionMarginDialog(this, true); break;
    case "EmployeeDetailDialog": new EmployeeDetailDialog(this, true); break;
    case "CompanyDataDialog": new CompanyDataDialog(this, true); break;
    case "SellerDialog": new SellerDialog(this, true); break;
    case "AreaDialog": new AreaDialog(this, true); break;
    case "CargoDialog": new CargoDialog(this, true); break;
    case "CommissionListDialog": new CommissionListDialog(this, true); break;
    case "ProductCommissionListDialog": new ProductCommissionListDialog(this, true); break;
    case "MessageListDialog": new MessageListDialog(this, true); break;
    case "EmailAccountDialog": new EmailAccountDialog(this, true); break;
    case "GerenciaForm": new GerenciaForm(this, true); break;
    case "OtherCompanyDialog": new OtherCompanyDialog(this, true); break;
    case "PeriodDialog": new PeriodDialog(this, true); break;
    case "SalesGoalsDialog": new SalesGoalsDialog(this, true); break;
    // The only case built with just the owner.
    case "LogoComposerDialog": new LogoComposerDialog(this); break;
    case "TaxDialog": new TaxDialog(this, true); break;
    case "FormulaImpuestoEspecificoDialog": new FormulaImpuestoEspecificoDialog(this, true); break;
    case "RetentionDialog": new RetentionDialog(this, true); break;
    case "DollarValuesDialog": new DollarValuesDialog(this, true); break;
    case "EuroValuesDialog": new EuroValuesDialog(this, true); break;
    case "UfValuesDialog": new UfValuesDialog(this, true); break;
    case "UtmValuesDialog": new UtmValuesDialog(this, true); break;
    case "PrintConfigDialog2": new PrintConfigDialog2(this, true); break;
    case "PrintConfigDialog3": new PrintConfigDialog3(this, true); break;
    case "PrintSettingsDialog": new PrintSettingsDialog(this, true); break;
    case "PrinterConfigDialog": new PrinterConfigDialog(this, true); break;
    case "PrintProfileDialog": new PrintProfileDialog(this, true); break;
    case "ClientImportDialog": new ClientImportDialog(this, true); break;
    case "ProductImportDialog": new ProductImportDialog(this, true); break;
    case "ProveedorImportDialog": new ProveedorImportDialog(this, true); break;
    case "PriceExportDialog": new PriceExportDialog(this, true); break;
    case "AboutDialog": new AboutDialog(this, true); break;
    }
  }

  public void actionPerformed(ActionEvent evt) {
    // Controls are matched by identity before the command fallback. Items made with item() but not
    // agregar(), and buttons without a set command, carry their label as action command by Swing's
    // default; that label matches no case in abrir, so they are handled here by identity.
    Object o = evt.getSource();
    // Salir goes through windowClosing(null), the same path as the close box. The five restore
    // items share traerRespaldo, which tells them apart by source, and the compressed-print item
    // copies its selection into the static cargando.
    if (o == miReconectar) reconectar();
    else if (o == miSalir) windowClosing(null);
    else if (o == miRespaldoEmpresas) respaldarEmpresas();
    else if (o == miRespaldoPeriodo || o == miRespaldoPeriodoAlt || o == miRespaldoPeriodoRemoto
        || o == miRespaldoLibro || o == miRespaldoLibroRemoto) traerRespaldo(o);
    else if (o == miImpresionComprimida) cargando = miImpresionComprimida.isSelected();
    else if (o == btnSolicitudes) { if (configDialog != null) configDialog.setVisible(true); }
    else if (o == btnAlarma) {
      // Made on the first press and kept; reloadAndCenter runs on every press, not only the first.
      if (alarmaStock == null) alarmaStock = new AlarmaStockBajoDialog(this, false);
      alarmaStock.reloadAndCenter();
    } else if (o == btnPreciosBajos) {
      // The same lazy creation as the SolicitudesPreciosBajosDialog command in abrir, so both
      // reach one window.
      if (preciosBajos == null) preciosBajos = new SolicitudesPreciosBajosDialog(this, false);
      preciosBajos.centerDialog();
    } else if (o == buttonRefrescar) {
      try {
        // A new Catalogs replaces the field only if construction succeeds.
        catalogs = new facturacion.app.Catalogs();
      } catch (Exception e) {
        UtilI.showError(this, e);
      }
    } else if (evt.getActionCommand() != null) abrir(evt.getActionCommand());
  }

  public void windowClosing(WindowEvent evt) {
    // The frame uses DO_NOTHING_ON_CLOSE, so this listener is the only way the close box ends the
    // program, and System.exit also ends every other window and thread. evt may be null when Salir
    // calls this, and it is not read.
    setVisible(false);
    dispose();
    System.exit(0);
  }
  /**
   * The remaining WindowListener methods are required by the interface and do nothing.
   */
  public void windowOpened(WindowEvent evt) { }
  public void windowClosed(WindowEvent evt) { }
  public void windowIconified(WindowEvent evt) { }
  public void windowDeiconified(WindowEvent evt) { }
  public void windowActivated(WindowEvent evt) { }
  public void windowDeactivated(WindowEvent evt) { }

  private void initComponents() {
    // The close box is left to windowClosing, which is registered two lines below.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Facturación");
    addWindowListener(this);
    // AbsoluteLayout puts the toolbar at the top and the status panel at y 560, each 1000 wide to
    // match setSize(1000, 660) at the end.
    getContentPane().setLayout(new AbsoluteLayout());

    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    // The toolbar is built hidden, but its buttons are wired the same as if it were shown.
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
    // The Boleta button shares the ReceiptDialog command with the Emisión de Boleta menu item, so
    // both open the same window through abrir.
    boletaButton.setActionCommand("ReceiptDialog");
    // All five buttons report to actionPerformed. Only boletaButton relies on its command; the
    // other four are matched by identity.
    for (JButton b : new JButton[] {boletaButton, buttonRefrescar, btnSolicitudes, btnAlarma, btnPreciosBajos}) {
      b.addActionListener(this);
      toolBar.add(b);
    }
    // The two state checkboxes start selected and enabled, and no listener is added to them here.
    toolBar.add(checkBoxEstadoA);
    toolBar.add(checkBoxEstadoB);
    // Pagados, Activos and Visibles are added disabled, with only Activos selected.
    for (JCheckBox c : new JCheckBox[] {cbPaid, cbActive, cbVisible}) {
      c.setEnabled(false);
      toolBar.add(c);
    }
    getContentPane().add(toolBar, new AbsoluteConstraints(0, 0, 1000, -1));

    // The status area below the content: companyLabel is filled by refreshCompanyLabel, and the
    // other four labels start empty.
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

    // Top menus in bar order. Ayuda is not in grupos and holds only Acerca de.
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
    // updateMenuVisibility hides this submenu when AppContext.hideDispatch is set.
    miDispatchGuides = new JMenu("Guías de Despacho");
    miQuotes = new JMenu("Cotizaciones");
    miSalesOrders = new JMenu("Notas de Venta y Órdenes de Trabajo");
    miPurchases = new JMenu("Compras");
    miCustomers = new JMenu("Clientes");
    miSuppliers = new JMenu("Proveedores");
    miProducts = new JMenu("Productos");
    // Hidden by updateMenuVisibility when AppContext.hidePriceLists is set.
    miPriceLists = new JMenu("Listas de Precios");
    miStock = new JMenu("Stock");
    miStockTransfers = new JMenu("Vales y Traspasos");
    miWarehouses = new JMenu("Bodegas");
    miBranches = new JMenu("Sucursales");
    miUsers = new JMenu("Usuarios");
    // Hidden by updateMenuVisibility when AppContext.limitedReportAccess is set.
    miReports = new JMenu("Informes");
    miSalesBook = new JMenu("Libro de Ventas");
    miPurchaseBook = new JMenu("Libro de Compras");
    miFolios = new JMenu("Folios");
    miCertificates = new JMenu("DTEs y Certificados");
    // Respaldos and Recuperar Respaldos hold items matched by identity in actionPerformed, not
    // abrir commands.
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
    // Each row lists a top menu, then the submenus it holds. The loop below adds the submenus in
    // row order and disables them, so no window inside them can be reached until they are enabled
    // again.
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
    // Added before the loop, so Cambiar Contraseña and Reconectar head the Archivo menu; being
    // outside the submenus, they are usable from the start.
    agregar(mnuArchivo, "Cambiar Contraseña...", "PasswordChangeDialog");
    miReconectar = item(mnuArchivo, "Reconectar...");
    mnuArchivo.addSeparator();
    // Archivo ends up as Cambiar Contraseña, Reconectar, separator, Respaldos, Recuperar
    // Respaldos, Exportar, Importar, separator, Salir.
    for (JMenu[] g : grupos)
      for (int i = 1; i < g.length; i++) {
        g[i].setEnabled(false);
        g[0].add(g[i]);
      }
    mnuArchivo.addSeparator();
    miSalir = item(mnuArchivo, "Salir");
    // The backup items go into submenus already placed in Archivo, and each is matched by identity
    // in actionPerformed.
    miRespaldoEmpresas = item(miBackup, "Respaldo de Datos de Empresas...");
    miRespaldoPeriodo = item(miRestore, "Respaldo de un Período...");
    miRespaldoPeriodoAlt = item(miRestore, "Respaldo alternativo de un Período...");
    miRespaldoPeriodoRemoto = item(miRestore, "Respaldo remoto de un Período...");
    miRespaldoLibro = item(miRestore, "Respaldo de un Libro...");
    miRespaldoLibroRemoto = item(miRestore, "Respaldo remoto de un Libro...");
    // Logos becomes the first entry of Empresa, ahead of the company items added further down.
    agregar(miCompany, "Logos...", "LogoSettingsDialog");
    // Added to miSalesOrders before any of its items, so it is the first entry there; it can be
    // reached only once miSalesOrders is enabled.
    JMenu mnuProduccion = new JMenu("Órdenes de Producción y Equipos");
    miSalesOrders.add(mnuProduccion);
    // Configuración de Impresión and the compressed-print checkbox are added after the loop, so
    // they follow Opciones, Empresa, Sucursales, Usuarios and Impuestos; since they are not in
    // grupos, they are enabled from the start.
    JMenu mnuImpresion = new JMenu("Configuración de Impresión");
    mnuConfiguracion.add(mnuImpresion);
    // Its state is copied into the static cargando on each click.
    miImpresionComprimida = new JCheckBoxMenuItem("Impresión comprimida (medio ancho)");
    miImpresionComprimida.addActionListener(this);
    mnuConfiguracion.add(miImpresionComprimida);
    // Ventanas de los menús: agregar(submenú, título, clase) y su caso en abrir().
    agregar(miInvoices, "Datos de Dirección en Documento...", "DocumentAddressDialog");
    agregar(miInvoices, "Datos del Documento Referido...", "ReferenceDocDialog");
    agregar(miInvoices, "Detalle en el Documento...", "SpeciesDialog");
    // The command is ExpenseBillingDialog, but abrir opens SettlementDialog for it.
    agregar(miInvoices, "Facturación de especies no loteadas (no hay REMATE en facturación)...", "ExpenseBillingDialog");
    agregar(miInvoices, "Ingrese N° de la Boleta...", "DocumentNumberDialog");
    agregar(miInvoices, "Listado de Boletas, vista c/Pagos...", "DebtBoletaListDialog");
    agregar(miInvoices, "Listado de Documentos Tributarios Nulos...", "NullDocumentsDialog");
    agregar(miInvoices, "Listado de Facturas...", "InvoiceListDialog6");
    agregar(miInvoices, "Listado de Facturas y Notas de Crédito y Débito...", "InvoiceListDialog7");
    agregar(miInvoices, "Registro de Boleta Nula...", "VoidReceiptDialog");
    agregar(miInvoices, "Registro de Factura Nula...", "NullInvoiceDialog");
    agregar(miInvoices, "Venta con Factura-de-Compra recibida...", "FacturaCompraDialog");
    // The same command as the Boleta toolbar button.
    agregar(miInvoices, "Emisión de Boleta...", "ReceiptDialog");
    agregar(miInvoices, "Ingrese N° de Ticket...", "TicketLookupDialog");
    agregar(miInvoices, "Consulta de Boleta...", "ReceiptViewDialog");
    agregar(miInvoices, "Consulta de Factura...", "SalesInvoiceDialog");
    // The three suffixed commands open ReceiptDialog with a document type: COTIZACION, NOTA_VENTA
    // or ORDEN_TRABAJO.
    agregar(miInvoices, "Emisión de Boleta desde Cotización...", "ReceiptDialog/cotizacion");
    agregar(miInvoices, "Emisión de Boleta desde Nota de Venta...", "ReceiptDialog/notaVenta");
    agregar(miInvoices, "Emisión de Boleta desde Orden de Trabajo...", "ReceiptDialog/ordenTrabajo");
    agregar(miInvoices, "Factura de Compra (emitida por cliente)...", "PurchaseInvoiceDialog4");
    agregar(miInvoices, "Ingreso Masivo Facturas de VENTA...", "BulkInvoiceDialog");
    agregar(miInvoices, "Listado de Boletas...", "BoletaListDialog");
    agregar(miInvoices, "Listado de Documentos con Vendedor asociado...", "ListadoDocumentosVendedorDialog");
    agregar(miInvoices, "Listado de Documentos Tributarios Anulados y Eliminados...", "DeletedDocumentsDialog");
    agregar(miInvoices, "Listado de Facturas de un Cliente...", "InvoiceListDialog6/cliente");
    agregar(miInvoices, "Listado de Facturas Vencidas...", "InvoiceListDialog6/vencidas");
    agregar(miInvoices, "Listado de Facturas, vista c/Ruta y Sector de Despacho...", "InvoiceListDialog4");
    agregar(miInvoices, "Listado de Facturas y Boletas, vista con Costos...", "InvoiceCostListDialog");
    agregar(miInvoices, "Listado de Facturas y Notas de Crédito/Débito, c/PDFs y Período Contable...", "InvoiceListDialog5");
    agregar(miInvoices, "Listado de Facturas y Notas de Crédito y Débito de un Cliente...", "InvoiceListDialog7/cliente");
    agregar(miInvoices, "Listado de Facturas y Notas de Crédito y Débito Impagas...", "InvoiceListDialog7/impagas");
    agregar(miInvoices, "Listado de Facturas y Notas de Crédito y Débito Vencidas...", "InvoiceListDialog7/vencidas");
    agregar(miInvoices, "Listado de Facturas, Notas Crédito y Débito emitidas, y Facturas-de-Compra recibidas...", "SalesListingDialog");
    agregar(miInvoices, "Listado de Facturas-de-Compra recibidas de Clientes...", "InvoiceListDialog3");
    agregar(miCreditNotes, "Listado de Notas de Crédito recibidas...", "CreditNoteListDialog2");
    agregar(miCreditNotes, "Registro de Nota de Crédito Nula...", "CreditNoteVoidDialog");
    agregar(miCreditNotes, "Registro de Solicitud de N.C. Nula...", "CreditNoteNullDialog");
    agregar(miCreditNotes, "Registro de Solicitud de Nota de Crédito...", "CreditNoteRequestDialog");
    agregar(miCreditNotes, "Consulta de Nota de Crédito emitida...", "CreditNoteDialog");
    agregar(miCreditNotes, "Consulta de Nota de Crédito recibida...", "ConsultaNotaCreditoProveedor");
    agregar(miCreditNotes, "Consulta de Solicitud de Nota de Crédito...", "SolicitudNotaCredito");
    agregar(miCreditNotes, "Listado de Notas de Crédito emitidas...", "CreditNoteListDialog3");
    agregar(miCreditNotes, "Listado de Notas de Crédito de Compras, vista c/info de pagos...", "CreditNotePurchaseListDialog");
    agregar(miCreditNotes, "Listado de Notas de Crédito de Ventas, vista c/info de pagos...", "CreditNoteListDialog4");
    agregar(miCreditNotes, "Listado de Solicitudes de Notas de Crédito...", "CreditNoteListDialog");
    agregar(miCreditNotes, "Registro de Nota de Crédito recibida...", "CreditNoteDialog3");
    agregar(miDebitNotes, "Ingrese N° de Nota de Débito...", "DebitNoteNumberDialog");
    agregar(miDebitNotes, "Listado de Notas de Débito...", "DebitNoteListDialog2");
    agregar(miDebitNotes, "Registro de Nota de Débito Nula...", "DebitNoteVoidDialog");
    // The manual-number variant further down passes true as a third argument to the same class.
    agregar(miDebitNotes, "Emisión de Nota de Débito...", "DebitNotePrinter4");
    agregar(miDebitNotes, "Consulta de Nota de Débito emitida...", "DebitNoteDialog");
    agregar(miDebitNotes, "Consulta de Nota de Débito recibida...", "SupplierDebitNoteDialog");
    agregar(miDebitNotes, "Emisión de Nota de Débito con N° manual...", "DebitNotePrinter4/manual");
    agregar(miDebitNotes, "Listado de Notas de Débito recibidas...", "DebitNoteListDialog");
    agregar(miDebitNotes, "Registro de Nota de Débito recibida...", "DebitNoteDialog3");
    agregar(miDispatchGuides, "Definición de Sectores de Despacho...", "DispatchSectorDialog");
    agregar(miDispatchGuides, "Informe de Despachos por Ítem...", "InformeDespachosPorItem");
    agregar(miDispatchGuides, "Informe de Detalles de Guías emitidas...", "GuidesDetailReportDialog");
    agregar(miDispatchGuides, "Informe de Detalles de Guías recibidas...", "ReceivedGuideReport");
    agregar(miDispatchGuides, "Informe de Totales Despachados por Chofer...", "DriverTotalsDialog");
    agregar(miDispatchGuides, "Listado de Documentos con Chofer asociado...", "DocumentosChoferDialog");
    agregar(miDispatchGuides, "Informe de Totales Despachados por Cliente...", "ClientTotalsDialog");
    agregar(miDispatchGuides, "Informe de Totales Despachados por Vehículo...", "DispatchedTotalsDialog");
    agregar(miDispatchGuides, "Registro de Guía de Despacho Nula...", "NullDispatchGuideDialog");
    agregar(miDispatchGuides, "Registro de Orden de Despacho Nula...", "AnularOrdenDespachoDialog");
    // The command here is DetailSelectionPanel; the label and the class differ, so renaming either
    // needs the matching case in abrir.
    agregar(miDispatchGuides, "Consulta de Guía de Despacho emitida...", "DetailSelectionPanel");
    agregar(miDispatchGuides, "Consulta de Guía de Despacho recibida...", "ConsultaGuiaDespacho");
    agregar(miDispatchGuides, "Consulta de Guía de Recepción...", "ReceivingGuideDialog/consulta");
    agregar(miDispatchGuides, "Consulta de Orden de Despacho...", "DispatchOrderDialog/consulta");
    agregar(miDispatchGuides, "Despacho a Cliente...", "DocumentDialog");
    agregar(miDispatchGuides, "Despacho a Proveedor...", "DespachoDialog");
    agregar(miDispatchGuides, "Despacho por Traslado entre Bodegas...", "GuideDialog2");
    agregar(miDispatchGuides, "Detalles de Entregas Programadas...", "DeliveryDetailsDialog");
    agregar(miDispatchGuides, "Emisión de Guía de Recepción...", "ReceivingGuideDialog");
    agregar(miDispatchGuides, "Emisión de Guía Interna...", "InternalGuideDialog");
    agregar(miDispatchGuides, "Emisión de Orden de Despacho...", "DispatchOrderDialog");
    agregar(miDispatchGuides, "Entrega Programada...", "DeliveryScheduleDialog");
    agregar(miDispatchGuides, "Ficha Vehículo (completa, c/Cliente)...", "VehicleEditDialog");
    agregar(miDispatchGuides, "Ficha Vehículo (Patente y Modelo)...", "VehicleBasicDialog");
    agregar(miDispatchGuides, "Guía de Despacho recibida...", "DispatchNoteDialog");
    agregar(miDispatchGuides, "Informe de Detalles de Guías de Despacho versus Facturación...", "DispatchVersusBillingDialog");
    agregar(miDispatchGuides, "Listado de Asignaciones Sector de Despacho - Comunas...", "SectorComunaAssignDialog");
    agregar(miDispatchGuides, "Listado de Entregas Programadas...", "ScheduledDeliveriesDialog");
    agregar(miDispatchGuides, "Listado de Guías de Despacho...", "GuiaDespachoListDialog");
    agregar(miDispatchGuides, "Listado de Guías de Despacho, vista c/cantidades de Botellones y Dispensadores...", "DispatchGuideListDialog");
    agregar(miDispatchGuides, "Listado de Guías de Despacho recibidas...", "ListadoGuiasRecibidas");
    agregar(miDispatchGuides, "Listado de Guías de Recepción...", "ListadoGuiasRecepcion");
    agregar(miDispatchGuides, "Listado de Guías Internas...", "InternalGuideListDialog");
    agregar(miDispatchGuides, "Listado de Órdenes de Despacho...", "DispatchOrderListDialog");
    agregar(miDispatchGuides, "Listado de Vehículos...", "ListadoVehiculosDialog");
    agregar(miDispatchGuides, "Mantención de Direcciones de Despacho Especiales...", "SpecialDispatchAddressDialog");
    agregar(miDispatchGuides, "Mantención de Empresas de Transporte...", "EmpresaTransporteDialog");
    agregar(miDispatchGuides, "Mantención de Tipos de Lugares de Entrega a Cliente...", "DeliveryPlaceTypeDialog");
    agregar(miQuotes, "Emisión de Carta de Presentación...", "CoverLetterDialog");
    agregar(miQuotes, "Listado de Cartas de Presentación...", "ListadoCartasPresentacion");
    agregar(miQuotes, "Registro de Carta Nula...", "RegistroCartaNulaDialog");
    agregar(miQuotes, "Registro de Cotización Nula...", "CancelQuoteDialog");
    agregar(miQuotes, "Registro de Solicitud de Cotización Nula...", "QuoteRequestVoidDialog");
    agregar(miQuotes, "Solicitud de Cotización a Proveedor...", "SolicitudCotizacionDialog");
    agregar(miQuotes, "Listado de Solicitudes de Cotización...", "RequestFilterDialog");
    agregar(miQuotes, "Solicitud de Cotización, c/Centro de Costo y Bodega...", "QuotationDialog2");
    agregar(miQuotes, "Consulta de Carta de Presentación...", "ConsultaCartaDialog");
    agregar(miQuotes, "Consulta de Cotización...", "QuotationDialog");
    agregar(miQuotes, "Consulta de Solicitud de Cotización...", "ConsultaSolicitudCotizacion");
    agregar(miQuotes, "Emisión de Cotización...", "QuoteDialog");
    agregar(miQuotes, "Estados de Cotización...", "EstadoCotizacionDialog");
    agregar(miQuotes, "Impresión de Carta u Otro...", "CardPrintDialog");
    agregar(miQuotes, "Informe de Detalles de Cotizaciones...", "DetallesCotizacionesReport");
    agregar(miQuotes, "Listado de Cotizaciones...", "QuotationListDialog");
    agregar(miQuotes, "Listado de Solicitudes de Cotización, para emitir Orden de Compra...", "RequestListDialog");
    agregar(miQuotes, "Mantención de Categorías de Cotizaciones...", "QuoteCategoryDialog");
    agregar(miSalesOrders, "Consolidado Productos Pendientes de Venta...", "PendingProductsDialog");
    agregar(mnuProduccion, "Informe de Detalles de Órdenes de Producción...", "ProductionOrderDetailDialog");
    agregar(miSalesOrders, "Ingrese N° de Nota Venta...", "SalesNoteNumberDialog");
    agregar(mnuProduccion, "Listado de Ingresos de Equipos...", "IngresoEquiposListDialog");
    agregar(mnuProduccion, "Listado de Órdenes de Producción...", "OrdenesProduccionListDialog");
    agregar(mnuProduccion, "Orden de Producción...", "ProductionOrderDialog2");
    agregar(mnuProduccion, "Registro de Ingreso de Equipo Nulo...", "RegistroIngresoNulo");
    agregar(miSalesOrders, "Registro de Nota de Venta Nula...", "AnularNotaVentaDialog");
    agregar(mnuProduccion, "Registro de Orden de Producción Nula...", "ProductionOrderVoidDialog");
    agregar(mnuProduccion, "Consulta de Ingreso de Equipo...", "EquipmentIntakeDialog/consulta");
    agregar(mnuProduccion, "Consulta de Orden de Producción...", "ProductionOrderDialog");
    agregar(mnuProduccion, "Ingreso de Equipo...", "EquipmentIntakeDialog");
    agregar(mnuProduccion, "Mantención de Equipos...", "EquipmentDialog");
    agregar(mnuProduccion, "Mantención de Estaciones de Trabajo...", "WorkstationDialog");
    agregar(mnuProduccion, "Mantención de Estados de Equipos...", "EstadoEquipoDialog");
    agregar(mnuProduccion, "Mantención de Herramientas...", "ToolMaintenanceDialog");
    agregar(mnuProduccion, "Mantención de Prensas...", "PressDialog");
    agregar(mnuProduccion, "Mantención de Tipos de Herramientas...", "ToolTypeDialog");
    agregar(mnuProduccion, "Mantención de Tipos de Troquel...", "DieTypeDialog");
    agregar(mnuProduccion, "Mantención de Z Cilindros...", "CylinderDialog");
    agregar(miSalesOrders, "Registro de Orden Trabajo Nula...", "NullWorkOrderDialog2");
    agregar(miSalesOrders, "Emisión de Orden de Trabajo de Vehículo...", "EmisionOrdenTrabajo");
    agregar(miSalesOrders, "Listado de Órdenes de Trabajo...", "OrderListDialog");
    agregar(miSalesOrders, "Orden de Trabajo desde Presupuesto...", "WorkOrderDialog5");
    agregar(miSalesOrders, "Emisión de Orden de Trabajo c/Kilos y Totales...", "WorkOrderDialog6");
    agregar(miSalesOrders, "Consulta de Nota de Venta...", "NoteDetailDialog");
    agregar(miSalesOrders, "Consulta de Orden de Trabajo...", "WorkOrderDialog");
    agregar(miSalesOrders, "Consulta de Orden de Trabajo c/Kilos y Totales...", "WorkOrderDialog4");
    agregar(miSalesOrders, "Consulta de Orden de Trabajo de Etiquetas...", "WorkOrderDialog3/consulta");
    agregar(miSalesOrders, "Consulta de Orden de Trabajo por Horas...", "WorkOrderDialog2/consulta");
    agregar(miSalesOrders, "Emisión de Nota de Venta...", "SalesNoteDialog");
    agregar(miSalesOrders, "Emisión de Orden de Trabajo de Etiquetas...", "WorkOrderDialog3");
    agregar(miSalesOrders, "Emisión de Orden de Trabajo por Horas...", "WorkOrderDialog2");
    agregar(miSalesOrders, "Informe de Detalles de Notas de Venta versus Órdenes de Compra...", "SaleDetailPurchaseReportDialog");
    agregar(miSalesOrders, "Informe de Detalles de Notas de Venta versus Ventas...", "NotaVentaVersusVentaDialog");
    agregar(miSalesOrders, "Informe de Detalles de Órdenes de Trabajo versus Ventas...", "OrderDetailSalesDialog");
    agregar(miSalesOrders, "Listado de Notas de Venta...", "ListadoNotasVenta");
    agregar(miSalesOrders, "Listado de Notas de Venta, vista con Costos...", "SalesNoteCostDialog");
    agregar(miSalesOrders, "Listado de Notas de Venta, vista Despachos...", "SalesDispatchListDialog");
    agregar(miSalesOrders, "Listado de Notas de Venta versus Despachos...", "ListadoNotasDespachosDialog");
    agregar(miSalesOrders, "Listado de Órdenes de Trabajo de Vehículos...", "WorkOrderListDialog2");
    agregar(miSalesOrders, "Listado de Órdenes de Trabajo por Facturar...", "ListadoOrdenesFacturarDialog");
    agregar(miSalesOrders, "Listado de Órdenes de Trabajo por Vendedor...", "WorkOrderListDialog");
    agregar(miSalesOrders, "Listado de Órdenes de Trabajo, vista c/N° Cotización...", "ListadoOrdenesDialog2");
    agregar(miSalesOrders, "Órdenes de Trabajo Pendientes...", "PendingOrdersDialog");
    agregar(miSalesOrders, "Solicitudes en Línea para Ventas Especiales, por E-mail...", "SalesRequestEmailDialog");
    agregar(miPurchases, "Documentos especiales de compra (DIN y SRF)...", "DocumentEditDialog");
    agregar(miPurchases, "Informe de Compras por Categoría...", "CategoryPurchasesDialog");
    agregar(miPurchases, "Informe de Compras por Motivo...", "ComprasPorMotivoReport");
    agregar(miPurchases, "Informe de Detalles de Compras...", "DetailReportDialog");
    agregar(miPurchases, "Informe de Detalles de Órdenes de Compra...", "PurchaseOrderDetailDialog");
    agregar(miPurchases, "Informe Rentabilidad por Detalle de Compra...", "PurchaseProfitDialog");
    agregar(miPurchases, "Consulta de Factura-de-Compra...", "CompraDialog");
    agregar(miPurchases, "Listado de Boletas de Honorarios recibidas...", "ListadoBoletasHonorarios");
    agregar(miPurchases, "Listado de Facturas, Notas de Crédito/Débito y Boletas de Honorarios recibidas...", "FacturasListadoDialog");
    agregar(miPurchases, "Registro de Orden de Compra Nula...", "PurchaseOrderVoidDialog");
    agregar(miPurchases, "Consulta de Boleta de Honorarios recibida...", "ReceiptQueryDialog");
    agregar(miPurchases, "Consulta de Invoice...", "InvoiceQueryDialog");
    agregar(miPurchases, "Consulta de Orden de Compra...", "PurchaseOrderDialog");
    agregar(miPurchases, "Emisión de Factura-de-Compra...", "PurchaseInvoiceDialog3");
    agregar(miPurchases, "Emisión de Orden de Compra...", "OrdenCompraDialog");
    agregar(miPurchases, "Informe de Compras por Ítem...", "ItemPurchasesDialog");
    agregar(miPurchases, "Informe de Detalles de Invoices...", "InvoiceDetailDialog3");
    agregar(miPurchases, "Ingreso Masivo Facturas de COMPRA...", "BulkPurchaseImportDialog");
    agregar(miPurchases, "Listado de Declaraciones de Ingreso...", "DinListingDialog");
    agregar(miPurchases, "Listado de Facturas, Notas de Crédito/Débito y Boletas de Honorarios recibidas, vista c/Pagos...", "PurchaseDocumentsDialog");
    agregar(miPurchases, "Listado de Facturas recibidas, vista c/Centro de Costo y Cuenta Contable...", "InvoiceListDialog");
    agregar(miPurchases, "Listado de Facturas recibidas, vista c/Retención de Pago...", "InvoiceListDialog2");
    agregar(miPurchases, "Listado de Facturas-de-Compra emitidas...", "PurchaseInvoiceListDialog");
    agregar(miPurchases, "Listado de Invoices...", "InvoiceListDialog8");
    agregar(miPurchases, "Listado de Órdenes de Compra...", "OrderListDialog2");
    agregar(miPurchases, "Listado de Órdenes de Compra, vista c/Obs. de Pago...", "PurchaseOrderListDialog");
    agregar(miPurchases, "Mantención de Motivos de Compra...", "PurchaseMotiveDialog");
    agregar(miPurchases, "Registro de Boleta de Honorarios recibida...", "RegistroBoletaHonorarios");
    agregar(miPurchases, "Registro de Factura recibida...", "PurchaseInvoiceDialog2");
    agregar(miPurchases, "Registro de Invoice...", "RegistroFactura");
    agregar(miPurchases, "Totales Descuadrados en Facturas, Notas de Crédito y Débito recibidas...", "UnreconciledTotalsDialog");
    agregar(miCustomers, "Eliminar y Fundir Clientes...", "ClientMergeDialog");
    agregar(miCustomers, "Hoja de Vida...", "HojaVidaDialog");
    agregar(miCustomers, "Listado de Contactos...", "ContactsDialog");
    agregar(miCustomers, "Mantención de Ciudades...", "CityDialog");
    agregar(miCustomers, "Mantención de Modos de Contacto con Clientes...", "ContactModeDialog");
    agregar(miCustomers, "Mantención de Tipos de Cliente...", "ClientTypeDialog");
    agregar(miCustomers, "Mantención de Tipos de Observación en Hoja de Vida...", "ObservationTypeDialog");
    agregar(miCustomers, "Comunas, Ciudades y Regiones...", "RegionCityCommuneDialog");
    agregar(miCustomers, "Contacto con Cliente...", "ContactoClienteDialog");
    agregar(miCustomers, "Datos de Contactos...", "ContactDialog");
    agregar(miCustomers, "Grupos de Clientes...", "GrupoClientesForm");
    agregar(miCustomers, "Informe de Contactos c/Clientes...", "ContactosClientesDialog");
    agregar(miCustomers, "Informe de Estado de Cuentas de Clientes...", "ClientAccountStatementDialog");
    agregar(miCustomers, "Listado de Clientes...", "CustomerListDialog");
    agregar(miCustomers, "Listado de Clientes, vista c/Crédito y Aseguramiento...", "ClienteListDialog");
    agregar(miCustomers, "Listado de Clientes, vista c/info de Fact.Electrónica...", "ListadoClientesDialog");
    agregar(miCustomers, "Mantención de Canales de Venta...", "ChannelMaintenanceDialog");
    agregar(miCustomers, "Mantención de Comunas...", "CommuneDialog");
    agregar(miCustomers, "Mantención de Habitaciones...", "RoomDialog");
    agregar(miCustomers, "Mantención de Observaciones de Hoja de Vida...", "ObservationDialog");
    agregar(miCustomers, "Mantención de Países...", "CountryDialog");
    agregar(miCustomers, "Mantención de Seguros de Venta...", "SaleInsuranceDialog");
    agregar(miSuppliers, "Informe de Compras por Proveedor...", "ComprasPorProveedorReport");
    agregar(miSuppliers, "Informe de Estado de Cuentas con Proveedores...", "SupplierAccountStatementDialog");
    agregar(miSuppliers, "Consulta de Deuda con Proveedor...", "DebtDialog");
    agregar(miSuppliers, "Datos de Proveedores...", "SupplierDialog");
    agregar(miSuppliers, "Listado de Proveedores...", "SupplierListDialog");
    agregar(miSuppliers, "Listado de Proveedores, vista c/info de Fact.Electrónica...", "SupplierListDialog2");
    agregar(miProducts, "Eliminar y Fundir Productos...", "ProductMergeDialog");
    agregar(miProducts, "Mantención de Modelos...", "ModelMaintenanceDialog");
    agregar(miProducts, "Mantención de Unidades...", "UnitDialog");
    agregar(miProducts, "Registro de Sustratos...", "SubstrateDialog");
    agregar(miProducts, "Características Posibles con que pueden contar Productos...", "CharacteristicDialog");
    agregar(miProducts, "Clasificación de Productos y Otros...", "ProductClassificationDialog");
    agregar(miProducts, "Clasificación de Productos y Otros, c/Características...", "ProductClassificationDialog2");
    agregar(miProducts, "Consulta de Corrección de Costos...", "CostCorrectionDialog/consulta");
    agregar(miProducts, "Corrección de Costos...", "CostCorrectionDialog");
    agregar(miProducts, "Ficha de Descuentos...", "ComponentSheet");
    agregar(miProducts, "Ficha de Recargos...", "SurchargeDialog3");
    agregar(miProducts, "Ficha de Servicios...", "ComplexProductEditor");
    agregar(miProducts, "Impresión de Códigos de Barra...", "BarcodePrintDialog");
    agregar(miProducts, "Lista de Productos, vista c/Códigos dados por Cliente...", "ClientProductCodeDialog");
    agregar(miProducts, "Listado de Correcciones de Costos...", "CostChangesReportDialog");
    agregar(miProducts, "Listado de Productos...", "ProductListDialog2");
    agregar(miProducts, "Listado de Productos, vista c/Costos...", "ProductCostDialog");
    agregar(miProducts, "Listado de Productos, vista c/Materias Primas...", "ProductListDialog");
    agregar(miProducts, "Mantención de Conceptos de Recargos Internos...", "SurchargeConceptDialog");
    agregar(miProducts, "Mantención de Marcas...", "BrandDialog");
    agregar(miProducts, "Plantillas de Descripciones...", "TemplateDialog");
    agregar(miPriceLists, "Definición de Listas de Precios GLOBALES...", "PriceListDialog2");
    agregar(miPriceLists, "Definición de Listas de Precios PARCIALES...", "PartialPriceListDialog");
    agregar(miPriceLists, "Definición de Remates...", "RemateDialog");
    agregar(miPriceLists, "Listas de Precios según Cantidad...", "PriceListByQuantityDialog");
    // abrir opens ProductDetailDialog for this command, not a class of the same name.
    agregar(miPriceLists, "Modificación de Costo, Margen y Precio...", "CostMarginDialog");
    agregar(miPriceLists, "Selección de Precio...", "PriceSelectionDialog2");
    // Shares one window with the Precios bajos toolbar button.
    agregar(miPriceLists, "Solicitudes de Precios Bajos...", "SolicitudesPreciosBajosDialog");
    agregar(miPriceLists, "Lista de Precios de otra Empresa...", "PriceListDialog5");
    agregar(miPriceLists, "Fórmula de Redondeo de Precios...", "RedondeoPreciosDialog");
    agregar(miPriceLists, "Fórmulas para Valor Arriendo Fijo y Cero...", "FormulaRangosDialog");
    agregar(miPriceLists, "Lista de Precios, para Emitir Boleta, Cotización o Factura...", "PriceListDialog4");
    agregar(miPriceLists, "Lista de Precios, para Generar PDF...", "PriceListViewDialog");
    agregar(miPriceLists, "Lista de Precios (modificación)...", "PriceListEditorDialog");
    agregar(miPriceLists, "Lista de Precios Especiales para Clientes...", "SpecialPriceListDialog");
    agregar(miPriceLists, "Listado de Asignaciones Cliente - Lista de Precios...", "ClientAssignDialog");
    agregar(miPriceLists, "Listado de Precios dados muy Bajos...", "LowPriceReportDialog");
    agregar(miPriceLists, "Listas de Precios de Compra...", "PurchasePriceListDialog");
    agregar(miPriceLists, "Listas de Precios vistas desde otras Empresas...", "PriceListsFromCompaniesDialog");
    agregar(miPriceLists, "Ponderamientos de Precio según Cantidad...", "PriceFactorDialog");
    agregar(miStock, "Consumo de Materiales, Emisión de Vale...", "ConsumoMaterialesDialog");
    agregar(miStock, "Informe de Consumo de Materiales...", "ConsumoMaterialesDialog2");
    agregar(miStock, "Devolución de Materiales a Bodega...", "MaterialReturnDialog");
    agregar(miStock, "Emisión de Vale de Toma de Inventario...", "TomaInventarioDialog");
    agregar(miStock, "Listado de Vales de Ajuste...", "ListadoValesAjuste");
    agregar(miStock, "Listado de Vales de Consumo...", "ConsumptionVoucherListDialog");
    agregar(miStock, "Movimiento Total de Stock por Producto...", "StockMovementDialog");
    agregar(miStock, "Movimiento Total de Stock por Producto por Mes...", "MovimientoStockPorProductoPorMes");
    agregar(miStock, "Registro de Vale de Consumo Nulo...", "RegistroValeNulo");
    agregar(miStock, "Stock de Productos...", "StockReportDialog");
    agregar(miStock, "Stock de Productos por Categoría...", "StockByCategoryDialog");
    agregar(miStock, "Stock Histórico de Productos...", "StockHistoricoDialog");
    agregar(miStock, "Consulta de Toma de Inventario...", "InventoryCountDialog");
    agregar(miStock, "Consulta de Vale de Ajuste...", "AdjustmentVoucherDialog");
    agregar(miStock, "Consulta de Vale de Consumo...", "ConsumptionVoucherDialog");
    agregar(miStock, "Emisión de Vale de Ajuste...", "AdjustmentVoucherDialog2");
    agregar(miStock, "Historial de Movimientos de Stock (al detalle)...", "StockHistoryDialog");
    agregar(miStock, "Historial de Movimientos de Stock (lista vales)...", "StockMovementDialog2");
    agregar(miStock, "Informe de Detalle Entradas y Salidas para Ministerio...", "DetalleVentasDialog");
    agregar(miStock, "Listado de Tomas de Inventario...", "ListadoTomasInventario");
    agregar(miStock, "Stock de Productos Faltantes...", "StockReportDialog/faltantes");
    agregar(miStock, "Stock de Productos de otra Empresa...", "StockReportDialog2");
    agregar(miStock, "Stock visto desde otras Empresas...", "StockFromCompaniesDialog");
    agregar(miStockTransfers, "Emisión de Vale de Salida...", "ExitVoucherDialog");
    agregar(miStockTransfers, "Emisión de Vale de Traspaso entre Bodegas...", "TransferVoucherDialog2");
    agregar(miStockTransfers, "Listado de Vales de Devolución...", "ReturnVoucherListDialog");
    agregar(miStockTransfers, "Listado de Vales de Entrada...", "EntryVoucherListDialog");
    agregar(miStockTransfers, "Listado de Vales de Salida...", "ExitVoucherListDialog");
    agregar(miStockTransfers, "Listado de Vales de Traspaso...", "ListadoValesTraspasoDialog");
    agregar(miStockTransfers, "Registro de Vale de Devolución Nulo...", "VoucherNullDialog");
    agregar(miStockTransfers, "Consulta de Vale de Devolución...", "ReturnVoucherDialog");
    agregar(miStockTransfers, "Consulta de Vale de Entrada...", "ValeEntradaDialog");
    agregar(miStockTransfers, "Consulta de Vale de Salida...", "ValeSalidaDialog");
    agregar(miStockTransfers, "Consulta de Vale de Traspaso entre Bodegas...", "TransferVoucherDialog");
    agregar(miStockTransfers, "Emisión de Vale de Entrada...", "ValeEntradaDialogo");
    agregar(miWarehouses, "Listado de Bodegueros...", "ListadoBodegueros");
    agregar(miWarehouses, "Datos de Bodegueros...", "BodegueroDialog");
    agregar(miWarehouses, "Mantención de Bodegas...", "WarehouseDialog");
    agregar(miPayments, "Informe de Total de Pagos por Categoría...", "PaymentsByCategoryDialog");
    agregar(miPayments, "Informe de Total de Pagos por Producto...", "ProductPaymentTotalsDialog");
    agregar(miPayments, "Mantención de Términos de un Pago...", "PaymentTermDialog2");
    agregar(miPayments, "Registro de Liquidación Nula...", "VoidSettlementDialog");
    agregar(miPayments, "Totales de Pagos por Mes de Compra...", "PaymentsByPurchaseMonthDialog");
    agregar(miPayments, "Totales de Pagos por Mes de Vencimiento...", "PaymentsByDueMonthDialog");
    agregar(miPayments, "Liquidación...", "SettlementDialog");
    agregar(miPayments, "Estado de Pago de Factura de Proveedor...", "InvoicePaymentDialog");
    // Consulta de Liquidación opens InvoiceDialog with -1, -1.
    agregar(miPayments, "Consulta de Liquidación...", "InvoiceDialog");
    agregar(miPayments, "Datos de Mandantes...", "MandanteDialog");
    agregar(miPayments, "Definición de Condiciones de Pago...", "PaymentTermDialog");
    agregar(miPayments, "Detalle de Pagos Efectuados...", "PaymentDetailDialog");
    agregar(miPayments, "Listado de Cheques Emitidos...", "ChequesEmitidosDialog");
    agregar(miPayments, "Listado de Facturas y otros de Proveedores, para registrar Pago Masivo...", "ListadoPagosDialog");
    agregar(miPayments, "Listado de Liquidaciones...", "LiquidacionesDialog");
    agregar(miPayments, "Listado de Pagos a Proveedores...", "PaymentListDialog2");
    agregar(miPayments, "Listado de Pagos Emitidos Eliminados...", "DeletedPaymentsDialog");
    agregar(miPayments, "Registro de Pago sobre Factura-de-Compra...", "PaymentDialog2");
    agregar(miPayments, "Registro de Pagos a Proveedores...", "SupplierPaymentDialog");
    agregar(miPayments, "Traspaso Pagos de Orden de Compra...", "PaymentTransferDialog");
    // Contacto de Cobranza and Futuro Contacto de Cobranza share one case: a client is picked
    // first, then the window named by the command opens.
    agregar(miCollections, "Contacto de Cobranza...", "ContactoCobranzaDialog");
    agregar(miCollections, "Estado de Pago de Factura de Venta...", "PaymentStatusDialog");
    agregar(miCollections, "Futuro Contacto de Cobranza...", "ContactoDialog");
    agregar(miCollections, "Gestiones de Cobranza...", "GestionCobranzaDialog");
    agregar(miCollections, "Informe de Deudas por Cliente...", "DebtByClientDialog");
    agregar(miCollections, "Informe de Promedio Días de Atraso por Cliente...", "AverageDaysLateReportDialog");
    agregar(miCollections, "Informe de Total de Pagos Recibidos por Vendedor asignado a Ventas...", "PaymentsBySellerReportDialog");
    agregar(miCollections, "Listado de Cheques Factorizados...", "ChequesFactorizadosDialog");
    agregar(miCollections, "Listado de Factorings...", "FactoringListDialog");
    agregar(miCollections, "Listado de Factorings de Cheques...", "ChequeFactoringsDialog");
    agregar(miCollections, "Listado de Facturas Factorizadas...", "FactoredInvoiceListDialog");
    agregar(miCollections, "Totales de Cobros por Mes de Vencimiento...", "CobrosPorMesDialog");
    agregar(miCollections, "Totales de Cobros por Mes de Venta...", "CollectionTotalsDialog");
    agregar(miCollections, "Consulta de Deuda de Cliente...", "DeudaClienteDialog");
    agregar(miCollections, "Detalle de Pagos Recibidos...", "PaymentDetailDialog2");
    agregar(miCollections, "Factoring de Cheques...", "FactoringDialog2");
    agregar(miCollections, "Factoring de Facturas...", "FactoringDialog");
    agregar(miCollections, "Listado de Cheques y Vales Vista Recibidos...", "ReceivedCheckListDialog");
    agregar(miCollections, "Listado de Facturas y otros de Clientes, para registrar Pago Masivo...", "MassPaymentDialog");
    agregar(miCollections, "Listado de Pagos de Clientes...", "ListadoPagos");
    agregar(miCollections, "Listado de Pagos Recibidos Eliminados...", "DeletedPaymentsDialog2");
    agregar(miCollections, "Pago de Cliente...", "CustomerPaymentDialog");
    agregar(miCollections, "Registro de Pago sobre Factura de Venta...", "PaymentDialog3");
    agregar(miCollections, "Registro de Pagos de Clientes...", "PaymentDialog");
    agregar(miCashRegister, "Abono en Cuenta Bancaria...", "BankDepositDialog");
    agregar(miCashRegister, "Correcciones de Saldos...", "BalanceCorrectionDialog");
    agregar(miCashRegister, "Listado de Solicitudes de Fondos...", "FundRequestListDialog");
    agregar(miCashRegister, "Mantención de Tipos de Abono en Cuenta...", "BankAccountTypeDialog");
    agregar(miCashRegister, "Mantención de Tipos de Cargos en Cuenta...", "CargoTypeDialog");
    agregar(miCashRegister, "Total de Gastos por Tipo por Mes...", "TotalGastosPorTipoMesDialog");
    agregar(miCashRegister, "Totales de Gastos por Centro de Costo...", "CostCenterTotalsDialog");
    agregar(miCashRegister, "Totales de Gastos por Cuenta Contable...", "AccountTotalsDialog");
    agregar(miCashRegister, "Totales de Gastos por Tipo...", "TypeTotalsDialog");
    agregar(miCashRegister, "Totales en Caja, Bancos y Otros...", "CashBankTotalsDialog");
    agregar(miCashRegister, "Listado de Gastos...", "ExpenseListDialog");
    agregar(miCashRegister, "Listado de Rendiciones de Fondos...", "FundReportListDialog");
    agregar(miCashRegister, "Movimientos en Cuenta...", "AccountMovementsDialog");
    agregar(miCashRegister, "Caja Diaria...", "CajaDiariaDialog");
    agregar(miCashRegister, "Cargo en Cuenta Bancaria...", "BankChargeDialog");
    agregar(miCashRegister, "Cuadre de Rendiciones...", "CuadreRendiciones");
    agregar(miCashRegister, "Definición de Cuentas Bancarias Propias...", "BankAccountDialog");
    agregar(miCashRegister, "Depósito en Efectivo...", "DepositDialog2");
    agregar(miCashRegister, "Gasto...", "ExpenseDialog");
    agregar(miCashRegister, "Listado de Depósitos...", "ListadoDepositos");
    agregar(miCashRegister, "Listado de Giros...", "RemittanceListDialog");
    agregar(miCashRegister, "Mantención de Bancos...", "BankDialog");
    agregar(miCashRegister, "Mantención de Formas de Entrega de Fondos...", "FundsDeliveryMethodDialog");
    agregar(miCashRegister, "Mantención de Tipos de Gastos...", "ExpenseTypeDialog");
    agregar(miCashRegister, "Rendición de Fondos...", "FondosRendicionDialog");
    agregar(miCashRegister, "Solicitud de Fondos...", "FundRequestDialog");
    // Both transfer directions are one CashTransferDialog, with argument 1 or 2.
    agregar(miCashRegister, "Transferencia de Caja a Caja Chica...", "CashTransferDialog");
    agregar(miCashRegister, "Transferencia de Caja Chica a Caja...", "CashTransferDialog/cajaChica");
    agregar(miCashRegister, "Transferencia interna entre Bancos...", "TransferDialog3");
    agregar(miCashRegister, "Definición de Centros de Costo...", "CostCenterDialog");
    agregar(miCashRegister, "Informe de Totales por Centro de Costo...", "CostCenterTotalsDialog2");
    agregar(miCashRegister, "Informe de Totales por Concepto Contable...", "AccountConceptTotalsDialog");
    agregar(miCashRegister, "Mantención de Conceptos Contables...", "ConceptDialog");
    agregar(miCashRegister, "Mantención de Cuentas Contables...", "AccountMaintenanceDialog");
    agregar(miReports, "Cantidades Vendidas por Mes por Cliente...", "SalesByMonthClientDialog");
    agregar(miReports, "Cantidades Vendidas por Mes por Producto...", "ProductMonthlySalesDialog");
    agregar(miReports, "Cumplimiento de Metas por Vendedor...", "CumplimientoMetasDialog");
    agregar(miReports, "Informe de Botellones y Dispensadores por Cliente...", "InformeBotellonesCliente");
    agregar(miReports, "Informe de Botellones y Dispensadores por Sucursal Cliente...", "InformeBotellonesSucursal");
    agregar(miReports, "Informe de Detalles de Ventas, vista c/Costos...", "SalesDetailReport2");
    agregar(miReports, "Informe de Ránking de Clientes por Categoría...", "RankingClientesDialog");
    agregar(miReports, "Informe de Totales por Vendedor...", "SellerTotalsReportDialog");
    agregar(miReports, "Informe de Ventas por Canal de Venta...", "VentasCanalDialog");
    agregar(miReports, "Informe de Ventas por Categoría...", "VentasCategoriaDialog");
    agregar(miReports, "Informe de Ventas por Cliente...", "SalesByClientDialog");
    agregar(miReports, "Informe de Ventas por Condición de Pago...", "SalesByPaymentConditionDialog");
    agregar(miReports, "Informe de Ventas por Región o Comuna...", "SalesByRegionDialog");
    agregar(miReports, "Informe de Ventas por Tipo de Cliente...", "SalesByCustomerTypeDialog");
    agregar(miReports, "Informe para Facturación de Dispensadores en Arriendo Variable...", "InformeDispensadoresArriendoDialog");
    agregar(miReports, "Informe Rentabilidad por Categoría de Productos...", "RentabilidadCategoriaDialog");
    agregar(miReports, "Informe Rentabilidad por Producto...", "ProductProfitDialog");
    agregar(miReports, "Informe Venta Diaria por Sucursal...", "InformeVentaDiariaDialog");
    agregar(miReports, "Márgenes por Cliente...", "CustomerMarginsDialog");
    agregar(miReports, "Resumen de Boletas...", "ReceiptSummaryDialog");
    agregar(miReports, "Totales de Ventas, Compras, IVAs y Gastos por Período Contable...", "VentasComprasIvaDialog");
    agregar(miReports, "Totales de Ventas, Costos y Gastos por período...", "TotalsByPeriodDialog");
    agregar(miReports, "Totales Mensuales por Vendedor...", "MonthlySellerTotalsDialog");
    agregar(miReports, "Totales Pedidos por Cliente...", "ClientOrderTotalsDialog");
    agregar(miReports, "Totales Pedidos por Producto...", "ProductOrderTotalsDialog");
    agregar(miReports, "Ventas por Categoría por Mes...", "SalesByCategoryMonthDialog");
    agregar(miReports, "Ventas por Cliente por Mes...", "SalesByClientMonthDialog");
    agregar(miReports, "Ventas por Tipo de Cliente por Mes...", "SalesByClientTypeDialog");
    agregar(miReports, "Informe de Detalle de Comisiones de Vendedor (forma 1)...", "SellerCommissionDialog");
    agregar(miReports, "Informe de Detalle de Comisiones de Vendedor (forma 2, usando comisión según rango de descuento/margen)...", "SellerCommissionDialog2");
    agregar(miReports, "Informe de Detalles de Ventas...", "SalesDetailReport");
    agregar(miReports, "Informe de Detalles de Ventas a Precios Modificados...", "SalesDetailReportDialog");
    agregar(miReports, "Informe de Ventas por Ítem...", "ItemSalesReport");
    agregar(miReports, "Total Ventas x Día y Tipo Documento...", "SalesByDayDialog");
    agregar(miSalesBook, "Config. Impresión de Esbozo Libro de Ventas...", "SalesBookPrintDialog");
    agregar(miSalesBook, "Documentos en Libro de Venta...", "LibroVentaDialog");
    agregar(miSalesBook, "Listado de Libros de Boletas...", "BoletaBookDialog");
    agregar(miSalesBook, "Listado de Libros de Compra y Venta...", "BookListDialog");
    agregar(miSalesBook, "Listado de Libros de Guía de Despacho...", "LibroGuiasDialog");
    agregar(miPurchaseBook, "Búsqueda de Documento en Libro de Compra...", "PurchaseDocSearchDialog");
    agregar(miPurchaseBook, "Config. Impresión de Esbozo de Libro de Compra...", "PurchaseBookPrintDialog");
    // Acuse de Recibo and Rechazo Comercial share the invoice picker case in abrir.
    agregar(miCertificates, "Acuse de Recibo según Ley 19.983...", "ReceiptAcknowledgementDialog");
    agregar(miCertificates, "Carga de Archivo de Listado de Facturadores Electrónicos...", "ElectronicBillerListDialog");
    agregar(miCertificates, "Cotejo de DTEs recibidos en sistema v/s DTEs recibidos en SII...", "ReceivedDteCheckDialog");
    agregar(miCertificates, "Rechazo Comercial...", "RechazoComercialDialog");
    agregar(miCertificates, "SRF (Solicitud registro Factura)...", "DialogoDetalleSolicitud");
    agregar(miCertificates, "Documentos Tributarios Enviados a Otros Contribuyentes y Respuestas obtenidas...", "EnviosOtrosContribuyentesDialog");
    agregar(miCertificates, "Documentos Tributarios Recibidos y Respuestas enviadas...", "ReceivedDocsDialog");
    agregar(miCertificates, "Listado de Envíos al SII...", "ListadoEnviosSII");
    agregar(miCertificates, "Listado de Solicitudes-de-Registro-de-Factura...", "ListadoSolicitudesRegistro");
    agregar(miCertificates, "Respuestas de Otros Contribuyentes a Envíos...", "ConsultaRespuestasDialogo");
    agregar(miSettings, "Localización...", "LocalizationDialog");
    agregar(miSettings, "Opciones...", "CashBoxOptionsDialog");
    agregar(miSettings, "Opciones de Facturas de Venta, y Notas de Crédito/Débito...", "InvoiceOptionsDialog");
    agregar(miSettings, "Opciones de Guías de Despacho...", "DespatchGuideOptionsDialog");
    agregar(miSettings, "Opciones de Solic. de Cotizaciones...", "OpcionesSolicCotizacion");
    agregar(miSettings, "Opciones de Stock...", "OpcionesStock");
    agregar(miSettings, "Opciones sobre Boletas de Venta...", "ReceiptOptionsDialog");
    agregar(miSettings, "Opciones sobre Centros de Costo...", "CostCenterOptionsDialog");
    agregar(miSettings, "Opciones sobre Costos...", "CostOptionsDialog");
    agregar(miSettings, "Opciones sobre Cotizaciones...", "QuotationOptionsDialog");
    agregar(miSettings, "Opciones sobre Documentos de Compra...", "PurchaseDocOptionsDialog");
    agregar(miSettings, "Opciones sobre Facturación electrónica...", "ElectronicBillingOptionsDialog");
    agregar(miSettings, "Opciones sobre Ficha Clientes...", "CustomerOptionsDialog");
    agregar(miSettings, "Opciones sobre Ficha Productos...", "ProductOptionsDialog");
    agregar(miSettings, "Opciones sobre Gastos...", "ExpenseOptionsDialog");
    agregar(miSettings, "Opciones sobre Guía de Movimientos por Factura recibida...", "PrintGuideOptionsDialog");
    agregar(miSettings, "Opciones sobre Informes de Rentabilidad...", "OpcionesInformesRentabilidad");
    agregar(miSettings, "Opciones sobre Notas de Venta...", "SalesNoteOptionsDialog");
    agregar(miSettings, "Opciones sobre Pagos de Compra...", "PurchasePaymentOptionsDialog");
    agregar(miSettings, "Opciones sobre Pagos de Venta...", "SalePaymentOptionsDialog");
    agregar(miSettings, "Opciones sobre Precios...", "PriceOptionsDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Compra...", "PurchaseOrderOptionsDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo: Truncado de Folio...", "FolioStartDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo: Formato por defecto...", "WorkOrderFormatDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo: Numeración y Validez...", "WorkOrderNumberingDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo: Impresión y Detalles...", "WorkOrderOptionsDialog");
    agregar(miSettings, "Mantención de Tipos de Documento especiales para referencia...", "ReferenceDocTypeDialog");
    agregar(miSettings, "Opciones sobre Cartas de Presentación...", "FolioOptionsDialog");
    agregar(miSettings, "Opciones sobre Crédito...", "CreditOptionsDialog");
    agregar(miSettings, "Opciones sobre Documentos de Venta...", "SalesDocOptionsDialog");
    agregar(miSettings, "Opciones sobre Órdenes de Trabajo: Reglas y Recargos...", "WorkOrderRulesDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Cartas de Presentación...", "CoverLetterPrintDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Comprobantes de Egreso...", "PrintConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Comprobantes de Gasto...", "ExpensePrintSettingsDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Comprobantes de Pagos emitidos...", "PrintSettingsDialog3");
    agregar(mnuImpresion, "Configuración de Impresión de Cotizaciones...", "QuotePrintSettingsDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Notas de Venta...", "SalesNotePrintDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Ofertas Técnicas...", "OfferPrintConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Pagos recibidos...", "PrintConfigDialog6");
    agregar(mnuImpresion, "Configuración de Impresión de Solicitudes de Cotización...", "PrintSettingsDialog4");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Ajuste...", "PrintConfigDialog8");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Consumo...", "ValeConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Devolución...", "ReturnVoucherConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Entrada...", "EntryVoucherPrintDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Salida...", "ValePrintConfigDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Tomas de Inventario...", "PrintConfigDialog7");
    agregar(mnuImpresion, "Configuración de Impresión de Vales de Traspaso...", "ValeTraspasoPrintDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Órdenes de Compra...", "PrintConfigDialog4");
    agregar(mnuImpresion, "Configuración de Impresión de Órdenes de Producción...", "PrintConfigDialog5");
    agregar(mnuImpresion, "Configuración de Impresión de Órdenes de Trabajo...", "PrintSettingsDialog2");
    // This print-configuration entry carries the command ListadoOrdenesDialog.
    agregar(mnuImpresion, "Configuración de Impresión de Listados de Órdenes de Trabajo...", "ListadoOrdenesDialog");
    agregar(mnuImpresion, "Configuración de Impresión en Papel para Códigos de Barras...", "LabelSheetDialog");
    agregar(mnuImpresion, "Códigos para soportar Impresoras de Matriz de Puntos...", "DotMatrixCodesDialog");
    // PrintOptionsDialog opens with no owner.
    agregar(mnuImpresion, "Impresión de factura...", "PrintOptionsDialog");
    agregar(mnuImpresion, "Otros aspectos en impresión...", "OtherSettingsDialog");
    agregar(mnuImpresion, "Configuración de Impresión de Cartas u otros Documentos especiales...", "PrintConfigDialog2");
    agregar(mnuImpresion, "Configuración de Impresión de Facturas Electrónicas...", "PrintConfigDialog3");
    agregar(mnuImpresion, "Configuración de Impresión de Órdenes de Trabajo por Horas...", "PrintSettingsDialog");
    agregar(mnuImpresion, "Impresoras para documentos tributarios...", "PrinterConfigDialog");
    agregar(mnuImpresion, "Mantención de Perfiles de Impresión...", "PrintProfileDialog");
    agregar(miCompany, "Excepción de Bloqueo de Fechas...", "ExceptionDialog");
    agregar(miCompany, "Firmas de Empleados...", "SignatureDialog");
    agregar(miCompany, "Informe de Totales Horas Asistencia por Empleado...", "TotalesHorasAsistenciaDialog");
    agregar(miCompany, "Informe de Totales Solicitados por Empleado...", "EmployeeTotalsReportDialog");
    agregar(miCompany, "Listado de Empleados...", "EmployeeListDialog");
    agregar(miCompany, "Listado de Vendedores...", "SellerListDialog");
    agregar(miCompany, "Notificaciones y Mensajes...", "NotificationsDialog");
    agregar(miCompany, "Opciones de Notificaciones E-mail...", "NotificacionesEmailDialog");
    agregar(miCompany, "Opciones Estéticas...", "EstheticOptionsDialog");
    agregar(miCompany, "Registro de Feriados...", "HolidayDialog");
    agregar(miCompany, "Mantención de Períodos Contables...", "PeriodoContableDialog");
    agregar(miCompany, "Asistencias...", "AsistenciasDialog");
    agregar(miCompany, "Cierres y Reaperturas diarias...", "PeriodClosingDialog");
    agregar(miCompany, "Comisiones según rango de Descuento...", "CommissionDiscountDialog");
    agregar(miCompany, "Comisiones según rango de Margen...", "CommissionMarginDialog");
    agregar(miCompany, "Datos de Empleados...", "EmployeeDetailDialog");
    agregar(miCompany, "Datos de la Empresa...", "CompanyDataDialog");
    agregar(miCompany, "Datos de Vendedores...", "SellerDialog");
    agregar(miCompany, "Definición de Áreas...", "AreaDialog");
    agregar(miCompany, "Definición de Cargos...", "CargoDialog");
    agregar(miCompany, "Definición de Listas de Comisiones...", "CommissionListDialog");
    agregar(miCompany, "Lista de Comisiones según producto (modificación)...", "ProductCommissionListDialog");
    agregar(miCompany, "Listado de Mensajes...", "MessageListDialog");
    agregar(miCompany, "Mantención de Cuentas de E-mail...", "EmailAccountDialog");
    agregar(miCompany, "Mantención de Gerencias...", "GerenciaForm");
    agregar(miCompany, "Mantención de Otras Empresas...", "OtherCompanyDialog");
    agregar(miCompany, "Mantención de Períodos Semanales...", "PeriodDialog");
    agregar(miCompany, "Metas Mensuales para Vendedores...", "SalesGoalsDialog");
    agregar(miCompany, "Utilidad para unir varios logos en una sola imagen...", "LogoComposerDialog");
    // The local list opens with no owner and 0.
    agregar(miBranches, "Seleccione Local...", "LocalListDialog");
    agregar(miUsers, "Usuarios y Permisos...", "UserPermissionsDialog2");
    agregar(miUsers, "Opciones de Permisos de Usuario...", "UserPermissionsDialog");
    agregar(miUsers, "Opciones de Usuario...", "UserOptionsDialog");
    agregar(miTaxes, "Actualización de Impuestos...", "TaxRateDialog");
    agregar(miTaxes, "Impuestos Adicionales y Específicos...", "TaxDialog");
    agregar(miTaxes, "Mantención de Fórmula Impuesto Específico...", "FormulaImpuestoEspecificoDialog");
    agregar(miTaxes, "Retenciones de IVA...", "RetentionDialog");
    agregar(miTaxes, "Valores de Dólar...", "DollarValuesDialog");
    agregar(miTaxes, "Valores de Euro...", "EuroValuesDialog");
    agregar(miTaxes, "Valores de U.F....", "UfValuesDialog");
    agregar(miTaxes, "Valores de UTM...", "UtmValuesDialog");
    agregar(miImport, "Importación de DTEs y respuestas a Envíos, desde E-mail...", "EmailImportDialog");
    agregar(miImport, "Importación de Imágenes de Productos...", "ImageImportDialog");
    agregar(miImport, "Ingreso de Clientes por Archivo...", "ClientImportDialog");
    agregar(miImport, "Ingreso de Productos por Archivo...", "ProductImportDialog");
    agregar(miImport, "Ingreso de Proveedores por Archivo...", "ProveedorImportDialog");
    agregar(miExport, "Opciones de Exportación a Pág.Web...", "PriceExportDialog");
    agregar(miFolios, "Asignación de Folios...", "FolioAssignmentDialog");
    agregar(miFolios, "Carga de Rangos de Folios...", "FolioRangoDialog");
    // Ayuda is not in grupos, so this entry is enabled from the start.
    agregar(mnuAyuda, "Acerca de......", "AboutDialog");

    // The window size is set last, after every component is added; the constructor then centers
    // the window with setLocationRelativeTo(null).
    setSize(1000, 660);
  }

  /**
   * All these fields are assigned in initComponents; the package-private ones can be reached by
   * other classes of facturacion.cliente.
   */
  JToolBar toolBar;
  JButton boletaButton, buttonRefrescar;
  /**
   * Used only by actionPerformed, matched by identity, and by the paint methods above, which
   * change their text and color.
   */
  private JButton btnSolicitudes, btnAlarma, btnPreciosBajos;
  JCheckBox checkBoxEstadoA, checkBoxEstadoB, cbPaid, cbActive, cbVisible;
  JLabel companyLabel, companyLabel2, companyLabel3, lblSubtotal, lblDiscount;
  /**
   * The submenus disabled by initComponents. They are package-private so classes in this package
   * can enable or hide them, as updateMenuVisibility does here with three of them.
   */
  JMenu miInvoices, miCreditNotes, miDebitNotes, miDispatchGuides, miQuotes, miSalesOrders, miPurchases,
      miCustomers, miSuppliers, miProducts, miPriceLists, miStock, miStockTransfers, miWarehouses, miBranches,
      miUsers, miReports, miSalesBook, miPurchaseBook, miFolios, miCertificates, miBackup, miRestore,
      miPayments, miCollections, miCashRegister, miSettings, miCompany, miTaxes, miExport, miImport;
  /**
   * Items without a window command; actionPerformed compares the event source against each of
   * them.
   */
  private JMenuItem miReconectar, miSalir, miRespaldoEmpresas, miRespaldoPeriodo, miRespaldoPeriodoAlt,
      miRespaldoPeriodoRemoto, miRespaldoLibro, miRespaldoLibroRemoto;
  /**
   * Source of the static cargando flag, which changes only when this item is clicked.
   */
  private JCheckBoxMenuItem miImpresionComprimida;
}

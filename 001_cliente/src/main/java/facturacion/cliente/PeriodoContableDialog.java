/*
 * Swing dialog for maintaining accounting periods (month, year, whether the period is open to
 * sales and to purchases, and four VAT surcharge amounts), and for building, previewing, printing
 * and exporting the purchase and sales books of the loaded period. Every button goes through
 * actionPerformed to a handler that loads or saves the period through AppContext.DataAccess,
 * changes the modo field, and then calls actualizarEstado. That method recomputes which controls
 * are enabled from modo and from whether each book object exists. The shared state is periodo (the
 * record on screen), the two chosen printers and the two generated books; each book is reset to
 * null whenever the period or its printer changes. In auto-add mode the dialog closes itself as
 * soon as it leaves adding mode, and the saved period is then available from getResultado.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.DocumentTypes;
import reutil.Impresora;
import reutil.Fecha;
import reutil.Validador;
import reutil.UtilI;

/**
 * Acts as its own ActionListener and WindowListener, so every handler below identifies its
 * component by comparing event.getSource() with the fields.
 */
public class PeriodoContableDialog
  extends JDialog implements ActionListener, WindowListener
{
  // 1 = sin período, 2 = período cargado, 3 = agregando, 4 = modificando
  private int modo;
  /**
   * The period shown on screen. It is a fresh AccountingPeriod when the form is blank, otherwise
   * the record read from the database, and it is the object that guardarPeriodo fills and sends to
   * insert or update.
   */
  private AccountingPeriod periodo;
  /**
   * When true the dialog exists only to add one period: actualizarEstado disposes it as soon as
   * modo leaves 3, whether by saving (mode 2) or cancelling (mode 1).
   */
  private boolean autoAdd;
  /**
   * Set only after a successful insert or update, to the saved period. It stays null if the user
   * never saves, which is how a caller of getResultado tells a cancel apart.
   */
  private Object resultado;
  /**
   * Printers used to build and print each book. They start as the defaults held in DocumentTypes
   * and are replaced by the selector dialogs.
   */
  private Impresora impresoraCompras;
  private Impresora impresoraVentas;
  /**
   * Generated books, where null means not generated; actualizarEstado uses that to disable
   * preview, PDF and print and to set the status label. Both are cleared whenever a period is
   * loaded or the printer changes, because their content depends on both.
   */
  private SalesBookPrinter libroVentas;
  private PurchaseLedgerReport libroCompras;
  private JButton btnAgregar;
  private JButton btnBuscar;
  private JButton btnCancelar;
  private JButton btnEliminar;
  private JButton btnGenerarCompras;
  private JButton btnGenerarElectronicoCompras;
  private JButton btnGenerarVentas;
  private JButton btnGenerarElectronicoVentas;
  private ButtonGroup grupoAbiertoCompras;
  private ButtonGroup grupoAbiertoVentas;
  private JButton btnGuardar;
  private JButton btnImprimirPaginaCompras;
  private JButton btnImprimirPaginaVentas;
  private JButton btnImprimirTodoCompras;
  private JButton btnImprimirTodoVentas;
  private JButton btnImpresoraCompras;
  private JButton btnImpresoraVentas;
  private JButton btnPaginaSiguienteCompras;
  private JButton btnPaginaSiguienteVentas;
  private JButton btnPaginaAnteriorCompras;
  private JButton btnPaginaAnteriorVentas;
  private JButton btnModificar;
  private JButton btnPdfCompras;
  private JButton btnPdfVentas;
  private JButton btnPreviewCompras;
  private JButton btnPreviewVentas;
  private JComboBox comboMes;
  private JLabel labelMes;
  private JLabel labelSeleccionImpresoraVentas;
  private JLabel labelSaldoAnterior;
  private JLabel labelRecargos;
  private JLabel labelImputaciones;
  private JLabel labelRemanente;
  private JLabel labelSignoSaldo;
  private JLabel labelSignoRecargos;
  private JLabel labelSignoImputaciones;
  private JLabel labelAnio;
  private JLabel labelSignoRemanente;
  private JLabel labelAbiertoVentas;
  private JLabel labelAbiertoCompras;
  private JLabel labelPasoImpresoraCompras;
  private JLabel labelPasoGenerarCompras;
  private JLabel labelPasoGenerarVentas;
  private JLabel labelPasoRevisarCompras;
  private JLabel labelPasoRevisarVentas;
  private JPanel panelPrincipal;
  private JPanel panelBotonesPeriodo;
  private JPanel panelMasDatos;
  private JPanel panelRecargosIva;
  private JPanel panelPeriodo;
  private JPanel panelPreviewCompras;
  private JPanel panelImprimirCompras;
  private JPanel panelPreviewVentas;
  private JPanel panelImprimirVentas;
  private JLabel labelEstadoCompras;
  private JLabel labelEstadoVentas;
  private JPanel panelAbierto;
  private JPanel panelLibroCompras;
  private JPanel panelLibroVentas;
  private JRadioButton radioComprasNo;
  private JRadioButton radioComprasSi;
  private JRadioButton radioVentasNo;
  private JRadioButton radioVentasSi;
  private JTabbedPane tabs;
  private JTextField txtAnio;
  private JTextField txtImpresoraCompras;
  private JTextField txtImpresoraVentas;
  private JTextField txtImputaciones;
  private JTextField txtPaginaCompras;
  private JTextField txtPaginaVentas;
  private JTextField txtRecargos;
  private JTextField txtRemanente;
  private JTextField txtSaldoAnterior;

  /**
   * Opens with a blank form in mode 1, with no period loaded and no auto-add.
   */
  public PeriodoContableDialog(JFrame owner, boolean modal)
  {
    super(owner, modal);
    inicializar(-1, false);
  }

  /**
   * Opens the period with the given id, or a blank form when periodoId is -1. With autoAgregar
   * true it goes straight to adding and closes itself once that add is saved or cancelled.
   */
  public PeriodoContableDialog(JDialog owner, boolean modal, int periodoId, boolean autoAgregar)
  {
    super(owner, modal);
    inicializar(periodoId, autoAgregar);
  }

  /**
   * Shared setup for both constructors. The components must be created first because every later
   * step reads or writes them.
   */
  private void inicializar(int periodoId, boolean autoAgregar)
  {
    crearComponentes();
    // When books are disabled the two book tabs are removed, leaving only indices 0 and 1.
    // actualizarEstado checks the same flag before touching tabs 2 and 3, so it never addresses a
    // missing tab.
    if (!AppContext.booksEnabled)
    {
      this.tabs.remove(this.panelLibroCompras);
      this.tabs.remove(this.panelLibroVentas);
    }
    this.btnGenerarElectronicoCompras.setVisible(false);
    this.btnGenerarElectronicoVentas.setVisible(false);
    this.autoAdd = autoAgregar;
    // The default printers are set before the first actualizarEstado call, which reads codLibros
    // on both of them.
    this.impresoraCompras = DocumentTypes.purchasesPrinter;
    this.impresoraVentas = DocumentTypes.salesPrinter;
    this.txtImpresoraCompras.setText(DocumentTypes.purchasesPrinter.nombre);
    this.txtImpresoraVentas.setText(DocumentTypes.salesPrinter.nombre);
    cargarPeriodo(periodoId);
    // modo is set after loading: a real id means a loaded period (2), and -1 means a blank form
    // (1).
    if (periodoId != -1) this.modo = 2; else
      this.modo = 1;
    // Runs after modo is set so that agregarPeriodo overrides it with 3; actualizarEstado then
    // sees mode 3 and does not dispose the auto-add dialog.
    if (autoAgregar) agregarPeriodo(null);
    actualizarEstado();
    UtilI.showWindow(this);
  }

  /**
   * Single place that maps state to the UI, and every handler that changes modo, periodo or a book
   * calls it last. For example, mode 2 enables Buscar, Agregar, Modificar, Eliminar and the book
   * tabs, while modes 3 and 4 enable only Guardar, Cancelar and the editable fields.
   */
  private void actualizarEstado()
  {
    // In auto-add mode any state other than adding means the single add has ended, so the dialog
    // hides and disposes instead of refreshing its controls.
    if ((this.autoAdd) && (this.modo != 3))
    {
      setVisible(false);
      dispose();
      return;
    }

    // Search and add are allowed only when no edit is in progress (modes 1 and 2); save and cancel
    // are allowed only during one (modes 3 and 4).
    this.btnBuscar.setEnabled((this.modo == 2) || (this.modo == 1));
    this.btnAgregar.setEnabled((this.modo == 2) || (this.modo == 1));
    this.btnCancelar.setEnabled((this.modo == 3) || (this.modo == 4));
    this.btnModificar.setEnabled(this.modo == 2);
    this.btnGuardar.setEnabled((this.modo == 3) || (this.modo == 4));
    this.btnEliminar.setEnabled(this.modo == 2);
    this.txtSaldoAnterior.setEditable((this.modo == 3) || (this.modo == 4));
    this.txtRecargos.setEditable((this.modo == 3) || (this.modo == 4));
    this.txtImputaciones.setEditable((this.modo == 3) || (this.modo == 4));
    this.txtRemanente.setEditable((this.modo == 3) || (this.modo == 4));
    if (AppContext.booksEnabled)
    {
      // The book tabs work on periodo.id, so they are enabled only for a loaded, saved period
      // (mode 2), not while adding or editing.
      this.tabs.setEnabledAt(2, this.modo == 2);
      this.tabs.setEnabledAt(3, this.modo == 2);
    }
    // The book buttons depend only on whether a book object exists, not on the mode, which is why
    // every path that invalidates a book sets it to null.
    this.btnPreviewCompras.setEnabled(this.libroCompras != null);
    this.btnPdfCompras.setEnabled(this.libroCompras != null);
    this.btnImprimirPaginaCompras.setEnabled(this.libroCompras != null);
    // Printing the whole book is allowed only when the chosen printer's codLibros is null.
    // Page-by-page printing stays available either way.
    this.btnImprimirTodoCompras.setEnabled((this.libroCompras != null) && (this.impresoraCompras.codLibros == null));
    this.btnPaginaSiguienteCompras.setEnabled(this.libroCompras != null);
    this.btnPaginaAnteriorCompras.setEnabled(this.libroCompras != null);
    // The status text uses the plural only above one page: a 3-page book shows "3 páginas", and
    // any other count shows "1 página".
    if (this.libroCompras != null)
      if (this.libroCompras.getPageCount() > 1) this.labelEstadoCompras.setText("Estado: Generado. " + this.libroCompras.getPageCount() + " p\u00e1ginas.");
      else
        this.labelEstadoCompras.setText("Estado: Generado. 1 p\u00e1gina.");
    else {
      this.labelEstadoCompras.setText("Estado: No Generado");
    }
    this.btnPreviewVentas.setEnabled(this.libroVentas != null);
    this.btnPdfVentas.setEnabled(this.libroVentas != null);
    this.btnImprimirPaginaVentas.setEnabled(this.libroVentas != null);
    this.btnImprimirTodoVentas.setEnabled((this.libroVentas != null) && (this.impresoraVentas.codLibros == null));
    this.btnPaginaSiguienteVentas.setEnabled(this.libroVentas != null);
    this.btnPaginaAnteriorVentas.setEnabled(this.libroVentas != null);
    if (this.libroVentas != null)
      if (this.libroVentas.pageCount() > 1) this.labelEstadoVentas.setText("Estado: Generado. " + this.libroVentas.pageCount() + " p\u00e1ginas.");
      else
        this.labelEstadoVentas.setText("Estado: Generado. 1 p\u00e1gina.");
    else {
      this.labelEstadoVentas.setText("Estado: No Generado");
    }
    // Month and year are editable only while adding (mode 3). In mode 4 they stay locked, so
    // modifying an existing period cannot change which month it covers.
    this.comboMes.setEnabled(this.modo == 3);
    this.txtAnio.setEditable(this.modo == 3);
    this.radioVentasSi.setEnabled((this.modo == 3) || (this.modo == 4));
    this.radioVentasNo.setEnabled((this.modo == 3) || (this.modo == 4));
    this.radioComprasSi.setEnabled((this.modo == 3) || (this.modo == 4));
    this.radioComprasNo.setEnabled((this.modo == 3) || (this.modo == 4));
  }

  /**
   * Fills the form from a period. An id of -1 gives a blank new period with zero amounts and both
   * flags open; any other id reads the record from the database. In both cases the generated books
   * are dropped and the page numbers reset to 1, since they belonged to the previous period.
   */
  private void cargarPeriodo(int periodoId)
  {
    if (periodoId == -1) {
      this.periodo = new AccountingPeriod();
      this.comboMes.setSelectedIndex(0);
      this.txtAnio.setText("");
      this.radioVentasSi.setSelected(true);
      this.radioComprasSi.setSelected(true);
      this.txtSaldoAnterior.setText("0");
      this.txtRecargos.setText("0");
      this.txtImputaciones.setText("0");
      this.txtRemanente.setText("0");
      this.libroCompras = null;
      this.txtPaginaCompras.setText("1");
      this.libroVentas = null;
      this.txtPaginaVentas.setText("1");
      return;
    }
    try
    {
      this.periodo = AppContext.DataAccess.getAccountingPeriod(AppContext.Session, periodoId);
    } catch (Exception ex) {
      UtilI.showError(this, ex); return;
    }
    // The combo index is the month minus one: month 1 selects index 0 and month 12 selects index
    // 11.
    this.comboMes.setSelectedIndex(this.periodo.month - 1);
    this.txtAnio.setText("" + this.periodo.year);
    // A closed flag of 0 means open and selects "SÍ" for the "Abierto a ...?" question, while 1
    // selects "NO". Each ButtonGroup makes its two radios mutually exclusive.
    this.radioVentasSi.setSelected(this.periodo.salesClosed == 0);
    this.radioVentasNo.setSelected(this.periodo.salesClosed == 1);
    this.radioComprasSi.setSelected(this.periodo.purchasesClosed == 0);
    this.radioComprasNo.setSelected(this.periodo.purchasesClosed == 1);
    this.txtSaldoAnterior.setText("" + this.periodo.previousBalance);
    this.txtRecargos.setText("" + this.periodo.periodSurcharges);
    this.txtImputaciones.setText("" + this.periodo.periodImputations);
    this.txtRemanente.setText("" + this.periodo.nextMonthRemainder);

    // Books are cleared even after a successful reload, because a book generated for the earlier
    // state of the period must not be printed for this one.
    this.libroCompras = null;
    this.txtPaginaCompras.setText("1");
    this.libroVentas = null;
    this.txtPaginaVentas.setText("1");
  }

  /**
   * Builds all components with absolute positioning. The tabbed pane holds the period tab, the
   * "Más Datos" surcharge tab, and one tab per book laid out as three labelled steps (choose
   * printer, generate, review/print). Every button and the year field register this dialog as
   * their listener.
   */
  private void crearComponentes()
  {
    this.grupoAbiertoCompras = new ButtonGroup();
    this.grupoAbiertoVentas = new ButtonGroup();
    this.panelPrincipal = new JPanel();
    this.tabs = new JTabbedPane();
    this.panelPeriodo = new JPanel();
    this.labelMes = new JLabel();
    this.comboMes = new JComboBox();
    this.txtAnio = new JTextField();
    this.labelAnio = new JLabel();
    this.panelBotonesPeriodo = new JPanel();
    this.btnBuscar = new JButton();
    this.btnEliminar = new JButton();
    this.btnAgregar = new JButton();
    this.btnModificar = new JButton();
    this.btnGuardar = new JButton();
    this.btnCancelar = new JButton();
    this.panelAbierto = new JPanel();
    this.radioComprasSi = new JRadioButton();
    this.radioVentasNo = new JRadioButton();
    this.radioVentasSi = new JRadioButton();
    this.radioComprasNo = new JRadioButton();
    this.labelAbiertoCompras = new JLabel();
    this.labelAbiertoVentas = new JLabel();
    this.panelMasDatos = new JPanel();
    this.panelRecargosIva = new JPanel();
    this.txtRemanente = new JTextField();
    this.labelRemanente = new JLabel();
    this.labelImputaciones = new JLabel();
    this.txtImputaciones = new JTextField();
    this.txtRecargos = new JTextField();
    this.labelRecargos = new JLabel();
    this.labelSaldoAnterior = new JLabel();
    this.txtSaldoAnterior = new JTextField();
    this.labelSignoSaldo = new JLabel();
    this.labelSignoRecargos = new JLabel();
    this.labelSignoImputaciones = new JLabel();
    this.labelSignoRemanente = new JLabel();
    this.panelLibroCompras = new JPanel();
    this.labelPasoImpresoraCompras = new JLabel();
    this.labelPasoGenerarCompras = new JLabel();
    this.labelEstadoCompras = new JLabel();
    this.labelPasoRevisarCompras = new JLabel();
    this.txtImpresoraCompras = new JTextField();
    this.btnImpresoraCompras = new JButton();
    this.btnGenerarCompras = new JButton();
    this.panelPreviewCompras = new JPanel();
    this.btnPreviewCompras = new JButton();
    this.btnPdfCompras = new JButton();
    this.panelImprimirCompras = new JPanel();
    this.btnImprimirTodoCompras = new JButton();
    this.btnImprimirPaginaCompras = new JButton();
    this.txtPaginaCompras = new JTextField();
    this.btnPaginaAnteriorCompras = new JButton();
    this.btnPaginaSiguienteCompras = new JButton();
    this.btnGenerarElectronicoCompras = new JButton();
    this.panelLibroVentas = new JPanel();
    this.labelPasoRevisarVentas = new JLabel();
    this.labelEstadoVentas = new JLabel();
    this.btnGenerarVentas = new JButton();
    this.labelPasoGenerarVentas = new JLabel();
    this.txtImpresoraVentas = new JTextField();
    this.labelSeleccionImpresoraVentas = new JLabel();
    this.btnImpresoraVentas = new JButton();
    this.panelPreviewVentas = new JPanel();
    this.btnPreviewVentas = new JButton();
    this.btnPdfVentas = new JButton();
    this.panelImprimirVentas = new JPanel();
    this.btnImprimirTodoVentas = new JButton();
    this.btnImprimirPaginaVentas = new JButton();
    this.txtPaginaVentas = new JTextField();
    this.btnPaginaAnteriorVentas = new JButton();
    this.btnPaginaSiguienteVentas = new JButton();
    this.btnGenerarElectronicoVentas = new JButton();

    // Value 2 is WindowConstants.DISPOSE_ON_CLOSE; windowClosing below also hides and disposes
    // explicitly.
    setDefaultCloseOperation(2);
    setTitle("Mantenci\u00f3n de Per\u00edodos Contables");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    this.panelPrincipal.setLayout(new AbsoluteLayout());

    this.panelPeriodo.setLayout(new AbsoluteLayout());

    this.labelMes.setText("Mes");
    this.panelPeriodo.add(this.labelMes, new AbsoluteConstraints(153, 45, -1, -1));

    this.comboMes.setMaximumRowCount(12);
    // Twelve entries in month order, so the selected index plus one is the month number used by
    // cargarPeriodo and guardarPeriodo.
    this.comboMes.setModel(new DefaultComboBoxModel(new String[] { "1 - Enero", "2 - Febrero", "3 - Marzo", "4 - Abril", "5 - Mayo", "6 - Junio", "7 - Julio", "8 - Agosto", "9 - Septiembre", "o - Octubre", "n - Noviembre", "d - Diciembre" }));

    this.panelPeriodo.add(this.comboMes, new AbsoluteConstraints(207, 45, 153, -1));

    // Pressing Enter in the year field fires an action, which onAnioAction turns into a save
    // attempt.
    this.txtAnio.addActionListener(this);

    this.panelPeriodo.add(this.txtAnio, new AbsoluteConstraints(207, 72, 63, -1));

    this.labelAnio.setText("A\u00f1o");
    this.panelPeriodo.add(this.labelAnio, new AbsoluteConstraints(153, 72, -1, -1));

    // FlowLayout alignment 1 is CENTER, with 3 px horizontal and 5 px vertical gaps.
    this.panelBotonesPeriodo.setLayout(new FlowLayout(1, 3, 5));

    this.btnBuscar.setText("Buscar");
    this.btnBuscar.addActionListener(this);

    this.panelBotonesPeriodo.add(this.btnBuscar);

    this.btnEliminar.setText("Eliminar");
    this.btnEliminar.addActionListener(this);

    this.panelBotonesPeriodo.add(this.btnEliminar);

    this.btnAgregar.setText("Agregar");
    this.btnAgregar.addActionListener(this);

    this.panelBotonesPeriodo.add(this.btnAgregar);

    this.btnModificar.setText("Modificar");
    this.btnModificar.addActionListener(this);

    this.panelBotonesPeriodo.add(this.btnModificar);

    this.btnGuardar.setText("Guardar");
    this.btnGuardar.addActionListener(this);

    this.panelBotonesPeriodo.add(this.btnGuardar);

    this.btnCancelar.setText("Cancelar");
    this.btnCancelar.addActionListener(this);

    this.panelBotonesPeriodo.add(this.btnCancelar);

    this.panelPeriodo.add(this.panelBotonesPeriodo, new AbsoluteConstraints(0, 189, 504, 36));

    this.panelAbierto.setLayout(new AbsoluteLayout());

    // Each ButtonGroup pairs the SÍ and NO radios of one flag, so selecting one clears the other.
    this.grupoAbiertoCompras.add(this.radioComprasNo);
    this.radioComprasNo.setText("NO");
    this.panelAbierto.add(this.radioComprasNo, new AbsoluteConstraints(171, 36, -1, -1));

    this.grupoAbiertoVentas.add(this.radioVentasNo);
    this.radioVentasNo.setText("NO");
    this.panelAbierto.add(this.radioVentasNo, new AbsoluteConstraints(171, 9, -1, -1));

    this.grupoAbiertoVentas.add(this.radioVentasSi);
    this.radioVentasSi.setText("S\u00cd");
    this.panelAbierto.add(this.radioVentasSi, new AbsoluteConstraints(126, 9, -1, -1));

    this.grupoAbiertoCompras.add(this.radioComprasSi);
    this.radioComprasSi.setText("S\u00cd");
    this.panelAbierto.add(this.radioComprasSi, new AbsoluteConstraints(126, 36, -1, -1));

    this.labelAbiertoCompras.setText("Abierto a Compras?");
    this.panelAbierto.add(this.labelAbiertoCompras, new AbsoluteConstraints(9, 36, -1, -1));

    this.labelAbiertoVentas.setText("Abierto a Ventas?");
    this.panelAbierto.add(this.labelAbiertoVentas, new AbsoluteConstraints(18, 9, -1, -1));

    this.panelPeriodo.add(this.panelAbierto, new AbsoluteConstraints(90, 90, 252, 63));

    this.tabs.addTab("Per\u00edodo Contable", this.panelPeriodo);

    this.panelMasDatos.setLayout(new AbsoluteLayout());

    // Justification and position 0 are the TitledBorder defaults, and font style 0 is plain.
    this.panelRecargosIva.setBorder(BorderFactory.createTitledBorder(null, "Control Recargos de IVA", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));

    this.panelRecargosIva.setLayout(new AbsoluteLayout());

    // Alignment 4 is SwingConstants.RIGHT, so the amounts are right-aligned.
    this.txtRemanente.setHorizontalAlignment(4);
    this.panelRecargosIva.add(this.txtRemanente, new AbsoluteConstraints(189, 117, 72, -1));

    this.labelRemanente.setText("Remanente Mes Siguiente");
    this.panelRecargosIva.add(this.labelRemanente, new AbsoluteConstraints(27, 117, -1, -1));

    this.labelImputaciones.setText("Imputaciones del Per\u00edodo");
    this.panelRecargosIva.add(this.labelImputaciones, new AbsoluteConstraints(27, 90, -1, -1));

    this.txtImputaciones.setHorizontalAlignment(4);
    this.panelRecargosIva.add(this.txtImputaciones, new AbsoluteConstraints(189, 90, 72, -1));

    this.txtRecargos.setHorizontalAlignment(4);
    this.panelRecargosIva.add(this.txtRecargos, new AbsoluteConstraints(189, 63, 72, -1));

    this.labelRecargos.setText("Recargos del Per\u00edodo");
    this.panelRecargosIva.add(this.labelRecargos, new AbsoluteConstraints(27, 63, -1, -1));

    this.labelSaldoAnterior.setText("Saldo Anterior Reajustado");
    this.panelRecargosIva.add(this.labelSaldoAnterior, new AbsoluteConstraints(27, 36, -1, -1));

    this.txtSaldoAnterior.setHorizontalAlignment(4);
    this.panelRecargosIva.add(this.txtSaldoAnterior, new AbsoluteConstraints(189, 36, 72, -1));

    this.labelSignoSaldo.setText("$");
    this.panelRecargosIva.add(this.labelSignoSaldo, new AbsoluteConstraints(180, 36, -1, -1));

    this.labelSignoRecargos.setText("$");
    this.panelRecargosIva.add(this.labelSignoRecargos, new AbsoluteConstraints(180, 63, -1, -1));

    this.labelSignoImputaciones.setText("$");
    this.panelRecargosIva.add(this.labelSignoImputaciones, new AbsoluteConstraints(180, 90, -1, -1));

    this.labelSignoRemanente.setText("$");
    this.panelRecargosIva.add(this.labelSignoRemanente, new AbsoluteConstraints(180, 117, -1, -1));

    this.panelMasDatos.add(this.panelRecargosIva, new AbsoluteConstraints(108, 27, 288, 162));

    this.tabs.addTab("M\u00e1s Datos", this.panelMasDatos);

    this.panelLibroCompras.setLayout(new AbsoluteLayout());

    this.labelPasoImpresoraCompras.setForeground(new Color(0, 0, 255));
    this.labelPasoImpresoraCompras.setText("1.- SELECCIONE LA IMPRESORA");
    this.panelLibroCompras.add(this.labelPasoImpresoraCompras, new AbsoluteConstraints(18, 18, -1, -1));

    this.labelPasoGenerarCompras.setForeground(new Color(0, 0, 255));
    this.labelPasoGenerarCompras.setText("2.- GENERAR INFORME");
    this.panelLibroCompras.add(this.labelPasoGenerarCompras, new AbsoluteConstraints(18, 81, -1, -1));

    this.labelEstadoCompras.setText("Estado:");
    this.panelLibroCompras.add(this.labelEstadoCompras, new AbsoluteConstraints(126, 126, -1, -1));

    this.labelPasoRevisarCompras.setForeground(new Color(0, 0, 255));
    this.labelPasoRevisarCompras.setText("3.- REVISAR / IMPRIMIR");
    this.panelLibroCompras.add(this.labelPasoRevisarCompras, new AbsoluteConstraints(18, 153, -1, -1));

    this.txtImpresoraCompras.setEditable(false);
    this.panelLibroCompras.add(this.txtImpresoraCompras, new AbsoluteConstraints(90, 45, 216, -1));

    this.btnImpresoraCompras.setText("...");
    this.btnImpresoraCompras.addActionListener(this);
    this.panelLibroCompras.add(this.btnImpresoraCompras, new AbsoluteConstraints(306, 45, -1, -1));

    this.btnGenerarCompras.setText("Generar");
    this.btnGenerarCompras.addActionListener(this);
    this.panelLibroCompras.add(this.btnGenerarCompras, new AbsoluteConstraints(180, 99, -1, -1));

    // FlowLayout alignment 2 is RIGHT, with 5 px horizontal and 1 px vertical gaps.
    this.panelPreviewCompras.setLayout(new FlowLayout(2, 5, 1));

    this.btnPreviewCompras.setText("Preview");
    this.btnPreviewCompras.addActionListener(this);
    this.panelPreviewCompras.add(this.btnPreviewCompras);

    this.btnPdfCompras.setText("PDF");
    this.btnPdfCompras.addActionListener(this);
    this.panelPreviewCompras.add(this.btnPdfCompras);

    this.panelLibroCompras.add(this.panelPreviewCompras, new AbsoluteConstraints(171, 162, 261, 27));

    this.panelImprimirCompras.setLayout(new FlowLayout(2, 5, 1));

    this.btnImprimirTodoCompras.setText("Imprimir Todo");
    this.btnImprimirTodoCompras.addActionListener(this);
    this.panelImprimirCompras.add(this.btnImprimirTodoCompras);

    this.btnImprimirPaginaCompras.setText("Imprimir P\u00e1gina N\u00b0");
    this.btnImprimirPaginaCompras.addActionListener(this);

    this.panelImprimirCompras.add(this.btnImprimirPaginaCompras);

    // The page field starts at 1. It holds a one-based page number that the print handler converts
    // to a zero-based index.
    this.txtPaginaCompras.setHorizontalAlignment(4);
    this.txtPaginaCompras.setText("1");
    this.txtPaginaCompras.setPreferredSize(new Dimension(32, 20));

    this.panelImprimirCompras.add(this.txtPaginaCompras);

    this.btnPaginaAnteriorCompras.setText("<");
    this.btnPaginaAnteriorCompras.addActionListener(this);
    this.panelImprimirCompras.add(this.btnPaginaAnteriorCompras);

    this.btnPaginaSiguienteCompras.setText(">");
    this.btnPaginaSiguienteCompras.addActionListener(this);
    this.panelImprimirCompras.add(this.btnPaginaSiguienteCompras);

    this.panelLibroCompras.add(this.panelImprimirCompras, new AbsoluteConstraints(18, 189, 414, 36));

    // Created and wired like the other buttons, but inicializar hides both electronic book buttons
    // right after construction.
    this.btnGenerarElectronicoCompras.setText("Generar Libro ELECTR\u00d3NICO");
    this.btnGenerarElectronicoCompras.addActionListener(this);
    this.panelLibroCompras.add(this.btnGenerarElectronicoCompras, new AbsoluteConstraints(306, 99, -1, -1));

    this.tabs.addTab("Esbozo Libro COMPRAS", this.panelLibroCompras);

    this.panelLibroVentas.setLayout(new AbsoluteLayout());

    this.labelPasoRevisarVentas.setForeground(new Color(0, 0, 255));
    this.labelPasoRevisarVentas.setText("3.- REVISAR / IMPRIMIR");
    this.panelLibroVentas.add(this.labelPasoRevisarVentas, new AbsoluteConstraints(18, 153, -1, -1));

    this.labelEstadoVentas.setText("Estado:");
    this.panelLibroVentas.add(this.labelEstadoVentas, new AbsoluteConstraints(126, 126, -1, -1));

    this.btnGenerarVentas.setText("Generar");
    this.btnGenerarVentas.addActionListener(this);
    this.panelLibroVentas.add(this.btnGenerarVentas, new AbsoluteConstraints(180, 99, -1, -1));

    this.labelPasoGenerarVentas.setForeground(new Color(0, 0, 255));
    this.labelPasoGenerarVentas.setText("2.- GENERAR INFORME");
    this.panelLibroVentas.add(this.labelPasoGenerarVentas, new AbsoluteConstraints(18, 81, -1, -1));

    this.txtImpresoraVentas.setEditable(false);
    this.panelLibroVentas.add(this.txtImpresoraVentas, new AbsoluteConstraints(90, 45, 216, -1));

    this.labelSeleccionImpresoraVentas.setForeground(new Color(0, 0, 255));
    this.labelSeleccionImpresoraVentas.setText("1.- SELECCIONE LA IMPRESORA");
    this.panelLibroVentas.add(this.labelSeleccionImpresoraVentas, new AbsoluteConstraints(18, 18, -1, -1));

    this.btnImpresoraVentas.setText("...");
    this.btnImpresoraVentas.addActionListener(this);
    this.panelLibroVentas.add(this.btnImpresoraVentas, new AbsoluteConstraints(306, 45, -1, -1));

    this.panelPreviewVentas.setLayout(new FlowLayout(2, 5, 1));

    this.btnPreviewVentas.setText("Preview");
    this.btnPreviewVentas.addActionListener(this);
    this.panelPreviewVentas.add(this.btnPreviewVentas);

    this.btnPdfVentas.setText("PDF");
    this.btnPdfVentas.addActionListener(this);
    this.panelPreviewVentas.add(this.btnPdfVentas);

    this.panelLibroVentas.add(this.panelPreviewVentas, new AbsoluteConstraints(261, 162, 171, 27));

    this.panelImprimirVentas.setLayout(new FlowLayout(2, 5, 1));

    this.btnImprimirTodoVentas.setText("Imprimir Todo");
    this.btnImprimirTodoVentas.addActionListener(this);
    this.panelImprimirVentas.add(this.btnImprimirTodoVentas);

    this.btnImprimirPaginaVentas.setText("Imprimir P\u00e1gina N\u00b0");
    this.btnImprimirPaginaVentas.addActionListener(this);

    this.panelImprimirVentas.add(this.btnImprimirPaginaVentas);

    this.txtPaginaVentas.setHorizontalAlignment(4);
    this.txtPaginaVentas.setText("1");
    this.txtPaginaVentas.setPreferredSize(new Dimension(32, 20));

    this.panelImprimirVentas.add(this.txtPaginaVentas);

    this.btnPaginaAnteriorVentas.setText("<");
    this.btnPaginaAnteriorVentas.addActionListener(this);
    this.panelImprimirVentas.add(this.btnPaginaAnteriorVentas);

    this.btnPaginaSiguienteVentas.setText(">");
    this.btnPaginaSiguienteVentas.addActionListener(this);
    this.panelImprimirVentas.add(this.btnPaginaSiguienteVentas);

    this.panelLibroVentas.add(this.panelImprimirVentas, new AbsoluteConstraints(36, 189, 396, 27));

    this.btnGenerarElectronicoVentas.setText("Generar Libro ELECTR\u00d3NICO");
    this.btnGenerarElectronicoVentas.addActionListener(this);
    this.panelLibroVentas.add(this.btnGenerarElectronicoVentas, new AbsoluteConstraints(306, 99, -1, -1));

    this.tabs.addTab("Esbozo Libro VENTAS", this.panelLibroVentas);

    this.panelPrincipal.add(this.tabs, new AbsoluteConstraints(0, 0, 513, 261));

    getContentPane().add(this.panelPrincipal, new AbsoluteConstraints(0, 0, 513, 261));

    pack();
  }

  /**
   * Dispatches on the identity of the event source to one handler per component. A source not
   * listed here is ignored.
   */
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == this.txtAnio)
      onAnioAction(event);
    else if (event.getSource() == this.btnBuscar)
      buscarPeriodo(event);
    else if (event.getSource() == this.btnEliminar)
      eliminarPeriodo(event);
    else if (event.getSource() == this.btnAgregar)
      agregarPeriodo(event);
    else if (event.getSource() == this.btnModificar)
      modificar(event);
    else if (event.getSource() == this.btnGuardar)
      guardar(event);
    else if (event.getSource() == this.btnCancelar)
      cancelar(event);
    else if (event.getSource() == this.btnImpresoraCompras)
      seleccionarImpresoraCompras(event);
    else if (event.getSource() == this.btnGenerarCompras)
      generarLibroCompras(event);
    else if (event.getSource() == this.btnPreviewCompras)
      previewCompras(event);
    else if (event.getSource() == this.btnPdfCompras)
      pdfCompras(event);
    else if (event.getSource() == this.btnImprimirTodoCompras)
      imprimirTodoCompras(event);
    else if (event.getSource() == this.btnImprimirPaginaCompras)
      imprimirPaginaCompras(event);
    else if (event.getSource() == this.btnPaginaAnteriorCompras)
      paginaAnteriorCompras(event);
    else if (event.getSource() == this.btnPaginaSiguienteCompras)
      paginaSiguienteCompras(event);
    else if (event.getSource() == this.btnImpresoraVentas)
      seleccionarImpresoraVentas(event);
    else if (event.getSource() == this.btnGenerarVentas)
      generarLibroVentas(event);
    else if (event.getSource() == this.btnPreviewVentas)
      previewVentas(event);
    else if (event.getSource() == this.btnPdfVentas)
      pdfVentas(event);
    else if (event.getSource() == this.btnImprimirTodoVentas)
      imprimirTodoVentas(event);
    else if (event.getSource() == this.btnImprimirPaginaVentas)
      imprimirPaginaVentas(event);
    else if (event.getSource() == this.btnPaginaAnteriorVentas)
      paginaAnteriorVentas(event);
    else if (event.getSource() == this.btnPaginaSiguienteVentas)
      paginaSiguienteVentas(event);
    else if (event.getSource() == this.btnGenerarElectronicoCompras)
      generarLibroElectronicoCompras(event);
    else if (event.getSource() == this.btnGenerarElectronicoVentas)
      generarLibroElectronicoVentas(event);
  }

  public void windowActivated(WindowEvent event)
  {
  }

  public void windowClosed(WindowEvent event)
  {
  }

  /**
   * Closing through the title bar hides and disposes the dialog without touching the period.
   * Unsaved edits are discarded, and resultado keeps whatever the last save set.
   */
  public void windowClosing(WindowEvent event)
  {
    if (event.getSource() == this)
      cerrarVentana(event);
  }

  public void windowDeactivated(WindowEvent event)
  {
  }

  public void windowDeiconified(WindowEvent event)
  {
  }

  public void windowIconified(WindowEvent event)
  {
  }

  public void windowOpened(WindowEvent event)
  {
  }

  /**
   * Same path as the Guardar button; guardarPeriodo itself ignores the request unless saving is
   * currently enabled.
   */
  private void onAnioAction(ActionEvent event)
  {
    guardarPeriodo();
  }

  /**
   * Opens the period picker modally; a null selection means the user cancelled, and the form is
   * left as it was. Otherwise the chosen period is reloaded from the database by its id rather
   * than taken from the picker's object.
   */
  private void buscarPeriodo(ActionEvent event)
  {
    AccountingPeriodPicker selector = new AccountingPeriodPicker(this, true, false);
    if (selector.getSelected() == null) return;
    cargarPeriodo(((AccountingPeriod)selector.getSelected()).id);
    this.modo = 2;
    actualizarEstado();
  }

  /**
   * Starts a new period: clears the form, preselects today's month and year (a date in July
   * selects index 6) and enters mode 3, where month and year become editable.
   */
  private void agregarPeriodo(ActionEvent event)
  {
    cargarPeriodo(-1);
    this.comboMes.setSelectedIndex(new Fecha().mes - 1);
    this.txtAnio.setText("" + new Fecha().año);
    this.modo = 3;
    actualizarEstado();
    this.comboMes.requestFocus();
  }

  /**
   * Deletes the loaded period after confirmation. On a database error the period stays loaded and
   * the mode does not change; on success the form is cleared to mode 1.
   */
  private void eliminarPeriodo(ActionEvent event)
  {
    if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
    try {
      AppContext.DataAccess.deleteAccountingPeriod(AppContext.Session, this.periodo.id);
    } catch (Exception ex) {
      UtilI.showError(this, ex); return;
    }
    cargarPeriodo(-1);
    this.modo = 1;
    actualizarEstado();
  }

  /**
   * From mode 4 the edits are discarded by re-reading the same id from the database and returning
   * to mode 2. From mode 3 nothing is stored to return to, so the form is cleared to mode 1. In
   * auto-add mode this change of mode closes the dialog.
   */
  private void cancelar(ActionEvent event)
  {
    if (this.modo == 4) {
      cargarPeriodo(this.periodo.id);
      this.modo = 2;
    } else {
      cargarPeriodo(-1);
      this.modo = 1;
    }
    actualizarEstado();
  }

  private void guardar(ActionEvent event)
  {
    guardarPeriodo();
  }

  /**
   * Validates the form, copies it into periodo, and inserts (mode 3) or updates (mode 4), then
   * switches to mode 2. Checks run in order, and the first failure shows a message and returns;
   * fields already copied stay changed in periodo, but nothing is written to the database.
   */
  private void guardarPeriodo()
  {
    // Guards the Enter-in-year path: when Guardar is disabled (modes 1 and 2) nothing happens.
    if (!this.btnGuardar.isEnabled()) return;
    // Pushes any pending edits in the text fields into their values before they are read below.
    UtilI.commitEdits(this);
    if (!Validador.esInt(this.txtAnio.getText(), 2000)) {
      UtilI.showError(this, "Indique el año.");
      return;
    }
    this.periodo.month = (this.comboMes.getSelectedIndex() + 1);
    this.periodo.year = UtilI.getInt(this.txtAnio);
    // Both flags are reset to 0 (open), then set to 1 only for the flag whose NO radio is
    // selected.
    this.periodo.purchasesClosed = (this.periodo.salesClosed = 0);
    if (this.radioVentasNo.isSelected()) this.periodo.salesClosed = 1;
    if (this.radioComprasNo.isSelected()) this.periodo.purchasesClosed = 1;
    // Only the previous balance goes through Validador, with its own message and focus. The other
    // three amounts rely on Long.parseLong, so text such as "12a" or an empty field aborts with
    // one shared message.
    if (!Validador.esLong(this.txtSaldoAnterior.getText(), 0L)) {
      UtilI.showWarning(this, "Indique un correcto valor de saldo anterior reajustado");
      this.txtSaldoAnterior.requestFocus();
      return;
    }
    this.periodo.previousBalance = Long.parseLong(this.txtSaldoAnterior.getText());
    try {
      this.periodo.periodSurcharges = Long.parseLong(this.txtRecargos.getText());
      this.periodo.periodImputations = Long.parseLong(this.txtImputaciones.getText());
      this.periodo.nextMonthRemainder = Long.parseLong(this.txtRemanente.getText());
    } catch (NumberFormatException ex) {
      UtilI.showWarning(this, "Indique valores num\u00e9ricos correctos en recargos, imputaciones y remanente");
      return;
    }
    try
    {
      // An insert returns the new id, which is stored in periodo so that a later update, delete or
      // book generation refers to the saved row.
      if (this.modo == 3) this.periodo.id = AppContext.DataAccess.insertAccountingPeriod(AppContext.Session, this.periodo); else
        AppContext.DataAccess.updateAccountingPeriod(AppContext.Session, this.periodo);
    } catch (Exception ex) {
      UtilI.showError(this, ex); return;
    }
    this.resultado = this.periodo;
    this.modo = 2;
    actualizarEstado();
  }

  /**
   * Returns the last successfully saved period, or null if nothing was saved in this dialog.
   */
  public Object getResultado()
  {
    return this.resultado;
  }

  private void cerrarVentana(WindowEvent event)
  {
    setVisible(false);
    dispose();
  }

  /**
   * Reachable only while libroCompras exists, because actualizarEstado disables this button while
   * it is null.
   */
  private void previewCompras(ActionEvent event) {
    this.libroCompras.showPreview(true);
  }

  private void previewVentas(ActionEvent event) {
    this.libroVentas.showPreview(true);
  }

  /**
   * The field holds a one-based page, and printReport gets it minus one, so typing 3 prints index
   * 2. When printing reports success the field advances to 4, so repeated clicks print consecutive
   * pages; a false result leaves the number in place for a retry.
   */
  private void imprimirPaginaCompras(ActionEvent event)
  {
    if (!Validador.esInt(this.txtPaginaCompras.getText(), 1)) {
      UtilI.showError(this, "Indique N° de Página");
      return;
    }
    int pagina = Integer.parseInt(this.txtPaginaCompras.getText());
    if (!this.libroCompras.printReport(this.impresoraCompras.nombre, pagina - 1)) return;
    this.txtPaginaCompras.setText("" + (pagina + 1));
  }

  private void imprimirPaginaVentas(ActionEvent event)
  {
    if (!Validador.esInt(this.txtPaginaVentas.getText(), 1)) {
      UtilI.showError(this, "Indique N° de Página");
      return;
    }
    int pagina = Integer.parseInt(this.txtPaginaVentas.getText());
    if (!this.libroVentas.printPage(this.impresoraVentas.nombre, pagina - 1)) return;
    this.txtPaginaVentas.setText("" + (pagina + 1));
  }

  /**
   * Decrements the page only when Validador accepts the text with 2 passed, whereas
   * paginaSiguiente passes 1. Text it rejects leaves the field untouched.
   */
  private void paginaAnteriorCompras(ActionEvent event)
  {
    UtilI.commitEdits(this);
    if (Validador.esInt(this.txtPaginaCompras.getText(), 2))
      this.txtPaginaCompras.setText("" + (Integer.parseInt(this.txtPaginaCompras.getText()) - 1));
  }

  private void paginaAnteriorVentas(ActionEvent event)
  {
    UtilI.commitEdits(this);
    if (Validador.esInt(this.txtPaginaVentas.getText(), 2))
      this.txtPaginaVentas.setText("" + (Integer.parseInt(this.txtPaginaVentas.getText()) - 1));
  }

  private void paginaSiguienteCompras(ActionEvent event)
  {
    UtilI.commitEdits(this);
    if (Validador.esInt(this.txtPaginaCompras.getText(), 1))
      this.txtPaginaCompras.setText("" + (Integer.parseInt(this.txtPaginaCompras.getText()) + 1));
  }

  private void paginaSiguienteVentas(ActionEvent event)
  {
    UtilI.commitEdits(this);
    if (Validador.esInt(this.txtPaginaVentas.getText(), 1))
      this.txtPaginaVentas.setText("" + (Integer.parseInt(this.txtPaginaVentas.getText()) + 1));
  }

  /**
   * The selector returns an Impresora, and a null selection means cancel. Changing the printer
   * drops the generated book because load takes the printer, so the book must be generated again
   * before it can be previewed or printed.
   */
  private void seleccionarImpresoraCompras(ActionEvent event) {
    ClientSelectDialog4 selector = new ClientSelectDialog4(this, true);
    if (selector.getSelectedClient() == null) return;
    this.impresoraCompras = ((Impresora)selector.getSelectedClient());
    this.txtImpresoraCompras.setText(this.impresoraCompras.nombre);

    this.libroCompras = null;
    actualizarEstado();
  }

  private void seleccionarImpresoraVentas(ActionEvent event) {
    ClientSelectDialog4 selector = new ClientSelectDialog4(this, true);
    if (selector.getSelectedClient() == null) return;
    this.impresoraVentas = ((Impresora)selector.getSelectedClient());
    this.txtImpresoraVentas.setText(this.impresoraVentas.nombre);

    this.libroVentas = null;
    actualizarEstado();
  }

  /**
   * A failed load resets libroVentas to null, so a half-loaded book is never kept for preview or
   * printing.
   */
  private void generarLibroVentas(ActionEvent event) {
    this.libroVentas = new SalesBookPrinter(this, null);
    try {
      this.libroVentas.load(this.periodo, this.impresoraVentas);
    } catch (Exception ex) {
      this.libroVentas = null;
      UtilI.showError(this, ex); return;
    }
    actualizarEstado();
  }

  /**
   * The correlative gap check runs first. It only warns, so generation continues whether a gap is
   * found or the check itself fails.
   */
  private void generarLibroCompras(ActionEvent event)
  {
    verificarCorrelativo();
    this.libroCompras = new PurchaseLedgerReport(this, null);
    try {
      this.libroCompras.load(this.periodo, this.impresoraCompras);
    } catch (Exception ex) {
      this.libroCompras = null;
      UtilI.showError(this, ex); return;
    }
    actualizarEstado();
  }

  /**
   * Exports to the fixed relative name libroC.pdf, overwriting any earlier export, and opens the
   * file only when the export did not throw.
   */
  private void pdfCompras(ActionEvent event)
  {
    try {
      this.libroCompras.exportPdf("libroC.pdf");
    } catch (Exception ex) {
      UtilI.showError(this, ex); return;
    }
    UtilI.openFile("libroC.pdf");
  }

  /**
   * Same flow as pdfCompras, using the file name libroV.pdf.
   */
  private void pdfVentas(ActionEvent event)
  {
    try {
      this.libroVentas.exportPdf("libroV.pdf");
    } catch (Exception ex) {
      UtilI.showError(this, ex); return;
    }
    UtilI.openFile("libroV.pdf");
  }

  /**
   * Enters mode 4 without reloading: the current periodo is edited in place, and Cancel re-reads
   * it by id.
   */
  private void modificar(ActionEvent event)
  {
    this.modo = 4;
    actualizarEstado();
  }

  /**
   * Sends the whole sales book to the chosen printer by name. The button is enabled only for a
   * generated book and a printer whose codLibros is null.
   */
  private void imprimirTodoVentas(ActionEvent event) {
    this.libroVentas.printBook(this.impresoraVentas.nombre);
  }

  private void imprimirTodoCompras(ActionEvent event) {
    this.libroCompras.printReport(this.impresoraCompras.nombre);
  }

  /**
   * Shows a warning when the company's resolution number, resolution date or legal representative
   * RUT is missing, then carries on. It checks correlatives, loads the purchase book as
   * generarLibroCompras does, and writes it as XML; the review instructions appear only if both
   * steps succeed.
   */
  private void generarLibroElectronicoCompras(ActionEvent event) {
    if ((DocumentTypes.company.resolutionNumber == 0L) || (DocumentTypes.company.resolutionDate == null) || (DocumentTypes.company.legalRepRut.length() == 0)) {
      UtilI.showWarning(this, "Debe indicar el nro y fecha de resolución, en que su empresa fue aprobada como emisora de documentos electrónicos,\ny el RUT del representante legal.\n\nEsto es en menú Opciones->pre-definir->datos de la empresa");
    }

    verificarCorrelativo();
    this.libroCompras = new PurchaseLedgerReport(this, null);
    try {
      this.libroCompras.load(this.periodo, this.impresoraCompras);
    } catch (Exception ex) {
      this.libroCompras = null;
      UtilI.showError(this, ex); return;
    }
    try {
      this.libroCompras.exportXml();
    } catch (Exception ex) {
      UtilI.showError(this, ex); return;
    }
    UtilI.showWarning(this, "Por favor REVISE, COMPARE el libro generado con la realidad,\npues la asignación de facturas a período contable podría estar incorrecta por ejemplo, o no estar incluidas todas las facturas recibidas.\n\nPor si acaso, este archivo sólo debe contener facturas MANUALES (no electrónicas)\n\nUna vez chequeado, puede enviarse a declaración colocando el archivo en la carpeta:\n\nc:\\dte\\proceso\n\nQue se encuentra en el computador que tiene el programa DTEPlanoWS");
  }

  /**
   * Same company data warning for sales, but without the correlative check. actualizarEstado runs
   * before saveXml, so the status label already reflects the loaded book.
   */
  private void generarLibroElectronicoVentas(ActionEvent event) {
    if ((DocumentTypes.company.resolutionNumber == 0L) || (DocumentTypes.company.resolutionDate == null) || (DocumentTypes.company.legalRepRut.length() == 0)) {
      UtilI.showWarning(this, "Debe indicar el nro y fecha de resolución, en que su empresa fue aprobada como emisora de documentos electrónicos,\ny el RUT del representante legal.\n\nEsto es en menú Opciones->pre-definir->datos de la empresa");
    }

    this.libroVentas = new SalesBookPrinter(this, null);
    try {
      this.libroVentas.load(this.periodo, this.impresoraVentas);
    } catch (Exception ex) {
      this.libroVentas = null;
      UtilI.showError(this, ex); return;
    }
    actualizarEstado();
    this.libroVentas.saveXml();
    UtilI.showWarning(this, "Por favor REVISE, COMPARE el libro generado con la realidad, pues la asignación a período contable puede estar incorrecta por ejemplo.\n\nCompare con la información que sale en el portal de DESIS.\n\nUna vez chequeado, puede enviarse a declaración colocando el archivo en la carpeta:\n\nc:\\dte\\proceso\n\nQue se encuentra en el computador que tiene el programa DTEPlanoWS");
  }

  /**
   * Asks the data layer for a gap in the document numbering of the loaded period. A result of -1
   * means no gap, and any other value is shown in a warning. A lookup error is shown and ends the
   * check without stopping the caller.
   */
  private void verificarCorrelativo()
  {
    int hueco;
    try
    {
      hueco = AppContext.DataAccess.findCorrelativeGap(AppContext.Session, this.periodo.id);
    } catch (Exception ex) {
      UtilI.showError(this, ex); return;
    }
    if (hueco == -1) return;
    UtilI.showWarning(this, "El correlativo tiene al menos un hueco en N°" + hueco);
  }
}

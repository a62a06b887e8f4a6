/*
 * Runs a modal, four-tab Swing wizard that registers a supplier invoice: pick a supplier and
 * reference number, build the detail lines and currency, fill extra shipping and payment data,
 * then add observations and save. A single Invoice held in factura is the state that every handler
 * changes. After each change the handler calls recalcularTotales, which refreshes the totals
 * fields and the detail table, and actualizarBotones, which works out enabled buttons and tabs
 * from paso, guardado and the invoice. paso goes up only inside validarYAvanzar, which checks the
 * current tab and copies its fields into the invoice first. Popup-menu loaders rebuild the invoice
 * from a quote request, quote, sales note, purchase order or an earlier invoice, and each one
 * starts by calling reiniciarFactura. All reads and the final save go through the static
 * AppContext services with AppContext.Session.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.ArrivalPort;
import facturacion.ent.Bank;
import facturacion.ent.Contexto;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.ItemRef;
import facturacion.ent.NotaVenta;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Quote;
import facturacion.ent.SolicitudCotizacion;
import facturacion.ent.Supplier2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.VObtTipoMoneda;
import reutil.Util;
import reutil.UtilI;

/**
 * Diálogo principal de registro de Facturas de Compra.
 * Permite registrar manualmente (con ítems libres o desde productos)
 * o cargar datos desde documentos existentes vía "Registrar a partir de...".
 */
public class RegistroFactura extends javax.swing.JDialog implements ActionListener,ItemListener,KeyListener,MouseListener
{

   //--------------------------------------------------------------------

   /** Paso actual del asistente (0-3). */
   private int paso = 0;

   /** Modo pasado a los diálogos de edición de líneas. */
   private int modo;

   /** Proveedor seleccionado para la Factura. */
   private Supplier2 proveedor = new Supplier2();

   /** Factura en edición. */
   private Invoice factura;

   private boolean datosCambiados = false;

   private boolean pagoRegistrado = false;

   private boolean impreso = false;

   /** Indica si ya se guardó esta Factura. */
   private boolean guardado = false;

   /** Solicitudes de cotización cargadas para esta Factura. */
   private Vector solicitudes = new Vector();

   /** Condición de pago por defecto. */
   private PaymentCondition sucursal;

   private boolean cotizacionCargada = false;

   private boolean reiniciado = false;

   /** Contexto de la aplicación con datos de configuración. */
   private Contexto contexto;

   // Variables declaration - do not modify//GEN-BEGIN:variables
   
   private JButton botonAtras;
   private JButton botonBanco;
   private JButton botonBuscar;
   private JButton botonCancelar;
   private JButton botonCentroCosto;
   private JButton botonVerDatos;
   private JButton botonDescuento;
   private JButton botonFechaArribo;
   private JButton botonFechaEmbarque;
   private JButton botonFechaEmision;
   private ButtonGroup grupoOculto1;
   private ButtonGroup grupoOculto2;
   private ButtonGroup grupoMoneda;
   private JButton botonGuardar;
   private JButton botonImprimir;
   private JButton botonListo;
   private JButton botonRegistrarDesde;
   private JButton botonAgregarMas;
   private JButton botonSeleccionarTc;
   private JButton botonNuevo;
   private JButton botonProducto;
   private JButton botonPuerto;
   private JButton botonQuitarBanco;
   private JButton botonQuitarArribo;
   private JButton botonQuitarEmbarque;
   private JButton botonQuitarPuerto;
   private JButton botonRecargo;
   private JButton botonRegistrarPago;
   private JButton botonSiguiente;
   private JButton botonItemLibre;
   private JButton botonTipoCambio;
   /**
    * Ticked by seleccionarMoneda and by the purchase-order loader, and unticked by
    * reiniciarFactura. While it is visible and unticked, validarYAvanzar will not leave the detail
    * step, so the user must confirm the currency before moving on.
    */
   private JCheckBox checkMonedaConfirmada;
   private JLabel etiquetaPaso1;
   private JLabel etiquetaAgregar;
   private JLabel etiquetaObservaciones;
   private JLabel etiquetaPasoFinal;
   private JLabel etiquetaPaso2;
   private JLabel etiquetaRut;
   private JLabel etiquetaNombre;
   private JLabel etiquetaNombreCorto;
   private JLabel etiquetaEmision;
   private JLabel etiquetaRecargoGlobal;
   private JLabel etiquetaRegistrarDesde;
   private JLabel etiquetaObservacionesProv;
   private JLabel etiquetaExento;
   private JLabel etiquetaImpuesto;
   private JLabel etiquetaNeto;
   private JLabel etiquetaIva;
   private JLabel etiquetaTotal;
   private JPanel panelDatosFactura;
   private JPanel panelNotas;
   private JPanel panelDetalles;
   private JPanel panelObservaciones;
   private JPanel panelRegistrarDesde;
   private JPanel panelTotales;
   private JPanel panelPrincipal;
   private JPanel panelDatosProveedor;
   private JPanel panelProveedor;
   private JPanel panelBotones;
   private JScrollPane scrollObservacionesProv;
   private JScrollPane scrollNotas;
   private JScrollPane scrollObservaciones;
   private JPopupMenu.Separator separadorMenu;
   /**
    * Holds the Detalles and Notas sub-tabs inside step 1. The Notas text is copied into
    * factura.notes only when step 1 is validated.
    */
   private JTabbedPane pestanasDetalle;
   private JLabel etiquetaAtencion;
   private JLabel etiquetaFechaArribo;
   private JLabel etiquetaRi;
   private JLabel etiquetaCentroCosto;
   private JLabel etiquetaCondPago;
   private JLabel etiquetaCondEntrega;
   private JLabel etiquetaCotizacion;
   private JLabel etiquetaNroCarta;
   private JLabel etiquetaBanco;
   private JLabel etiquetaBl;
   private JLabel etiquetaBarco;
   private JLabel etiquetaNroDecIngreso;
   private JLabel etiquetaPuertoArribo;
   private JLabel etiquetaFechaEmbarque;
   private JLabel etiquetaDescuentoGlobal;
   private JLabel etiquetaImprimir;
   private JLabel etiquetaMonedaOrig;
   private JLabel etiquetaRegistrarPago;
   private JLabel etiquetaTc;
   private JLabel etiquetaVerEn;
   private JMenuItem itemCotizacionPropia;
   private JMenuItem itemNotaVentaPropia;
   private JMenuItem itemOrdenCompra;
   private JMenuItem itemFacturaNueva;
   private JMenuItem itemFacturaModificar;
   private JMenuItem itemSolicitudCotizacion;
   private JMenuItem itemMoverAbajo;
   private JMenuItem itemMoverArriba;
   private JMenuItem itemRecargosInternos;
   private JPopupMenu menuEncabezado;
   private JPanel panelAgregar;
   private JPanel panelAtencion;
   private JPanel panelCentroCosto;
   private JPanel panelCondEntrega;
   private JPanel panelBl;
   private JPanel panelBarco;
   private JPanel panelCondPago;
   private JPanel panelCotizacion;
   private JPanel panelNroCarta;
   private JPanel panelBanco;
   private JPanel panelFechaEmbarque;
   private JPanel panelFechaArribo;
   private JPanel panelFechaEmision;
   private JPanel panelPuertoArribo;
   private JPanel panelMasDatos;
   private JPanel panelNroDecIngreso;
   private JPanel panelContenedor;
   /**
    * The tab index is the step number: 0 Datos Proveedor, 1 Datos Invoice, 2 Más Datos, 3
    * Observaciones. actualizarBotones enables only the tab matching paso, so tabs cannot be
    * clicked to skip a step's checks.
    */
   private JTabbedPane pestanasPasos;
   private JPopupMenu menuDetalle;
   private ButtonGroup grupoOculto3;
   /**
    * Selecting this button makes recalcularTotales show foreign-currency totals, but only when the
    * invoice also has a rate. When a currency is chosen its label is replaced with that currency's
    * symbol.
    */
   private JRadioButton radioDolar;
   private JRadioButton radioPesos;
   private JScrollPane scrollDetalle;
   /**
    * Rows are rebuilt from factura's lines on every totals refresh. The edit, delete and move
    * handlers use a row index directly as an index into factura.lines, so the table order must
    * match the invoice order.
    */
   private JTable tablaDetalle;
   private JTextField campoAtencion;
   private JTextField campoBanco;
   private JTextField campoBarco;
   private JTextField campoCentroCosto;
   private JTextArea areaNotas;
   private JTextField campoCondEntrega;
   private JTextField campoCondPago;
   private JTextField campoCotizacion;
   private JTextField campoDescuentoGlobal;
   private JTextArea areaNotasProveedor;
   private JTextField campoExento;
   private JTextField campoFechaArribo;
   private JTextField campoFechaEmbarque;
   private JTextField campoFechaEmision;
   private JTextField campoImpuesto;
   private JTextField campoIva;
   private JTextField campoTipoCambio;
   private JTextField campoBl;
   private JTextField campoNroCarta;
   private JTextField campoNroDecIngreso;
   private JTextField campoNeto;
   private JTextField campoNombreProveedor;
   private JTextField campoNombreCorto;
   /**
    * The supplier's reference number for this invoice. Pressing Enter here tries to advance, and
    * step 0 validation copies the text into factura.referenceNumber and checks it for duplicates.
    */
   private JTextField campoReferencia;
   private JTextArea areaObservaciones;
   private JTextField campoPuertoArribo;
   private JTextField campoRecargoGlobal;
   private JTextField campoRut;
   /**
    * Shows the exchange rate with thousands separators when the invoice has a foreign rate.
    * recalcularTotales clears it on every run before filling it again.
    */
   private JTextField campoMonedaTc;
   private JTextField campoTotal;

   // End of variables declaration//GEN-END:variables

   //--------------------------------------------------------------------

   /** Crea el diálogo de registro de Facturas. */
   public RegistroFactura(JFrame padre,boolean modal)
   {
      // Builds the dialog for the given parent frame. The modal flag decides whether showing it
      // blocks the caller.
      super(padre,modal);
      // inicializar returns false when the purchase context cannot be loaded or a preloaded
      // request fails to load. In that case the dialog is disposed and construction ends.
      boolean ok = inicializar();
      if(!ok)
      {
         dispose();
         return;
      }
   }

   //--------------------------------------------------------------------

   /** Inicializa el diálogo de registro. */
   private boolean inicializar()
   {
      // Passing an empty list of quote request numbers skips the preload branch of
      // inicializarConSolicitudes, leaving a blank invoice at step 0.
      return inicializarConSolicitudes(new Vector());
   }

   //--------------------------------------------------------------------

   /** Inicializa el diálogo con solicitudes de cotización pre-cargadas. */
   private boolean inicializarConSolicitudes(Vector nrosSol)
   {
      // Every component must exist before anything below touches it. reiniciarFactura and
      // actualizarBotones, called further down, read many of these fields.
      construirComponentes();
      // The print, cost-centre and payment controls are hidden here, and no method in this class
      // calls setVisible(true) on them again.
      etiquetaImprimir.setVisible(false);
      botonImprimir.setVisible(false);
      panelCentroCosto.setVisible(false);
      etiquetaRegistrarPago.setVisible(false);
      botonRegistrarPago.setVisible(false);

      // Registers a listener built with this dialog on the table's selection model.
      // actualizarBotones is final with package access, so a helper in the same package can call
      // it.
      tablaDetalle.getSelectionModel().addListSelectionListener(new ListSelectionRefresher2(this));
      // panelContenedor has a null layout with panelMasDatos placed by setBounds.
      // UtilI.centerPanel is asked to center the inner panel in that container.
      UtilI.centerPanel(panelMasDatos,panelContenedor);

      try
      {
         // The purchase context is the first server read. If it throws, the error is shown, the
         // dialog is disposed and false is returned, so the wizard never opens.
         contexto = AppContext.DataAccess.loadPurchaseContext(AppContext.Session);
      }
      catch(Exception e)
      {
        UtilI.showError(this,e);
         dispose();
         return false;
      }

      // The context's payment condition becomes the default that every reset writes into the new
      // invoice, both its id and its text.
      sucursal = contexto.paymentCondition;
      // Writes a static field on DocumentTypes, so this value is visible to every other user of
      // that class. The quote, sales note and purchase order loaders read it when they price
      // copied lines.
      DocumentTypes.priceDocumentType = contexto.priceDocumentType;
      // Must come after contexto and sucursal are set. The reset reads sucursal.id, and its table
      // refresh reads contexto.exemptMode.
      reiniciarFactura();

      // When quote request numbers are preloaded, they are loaded before the window is shown. Any
      // failure disposes the dialog and returns false.
      if(nrosSol.size() > 0)
      {
         // Hides the option that deletes and re-enters an earlier invoice, but only when the
         // dialog starts from quote requests.
         itemFacturaModificar.setVisible(false);
         boolean ok = cargarDesdeSolicitudes(nrosSol);
         if(!ok)
         {
            dispose();
            return false;
         }
      }

      // Shown only after initialization and any preload have succeeded.
      UtilI.showWindow(this);
      return true;
   }

   //--------------------------------------------------------------------

   final void actualizarBotones()
   {
      // Back needs a previous step (paso at least 1) and is locked once the invoice has been
      // saved.
      botonAtras.setEnabled(paso >= 1 && !guardado);
      // Cancel and "ver datos" both require a supplier shown in the name field. Cancel is also
      // locked after saving.
      botonCancelar.setEnabled(campoNombreProveedor.getText().length() != 0 && !guardado);
      botonVerDatos.setEnabled(campoNombreProveedor.getText().length() != 0);
      // From step 2 on, Next does not depend on the supplier. At steps 0 and 1 it needs a
      // non-empty supplier name. For example, paso 0 with an empty name leaves Next disabled.
      botonSiguiente.setEnabled(paso > 1 || campoNombreProveedor.getText().length() != 0);
      // Listo runs the remaining validations and then saves, so it is offered from step 1 on and
      // only while unsaved.
      botonListo.setEnabled(paso >= 1 && !guardado);
      for(int t=0;t<=3;t++)
         pestanasPasos.setEnabledAt(t,false);
      pestanasPasos.setEnabledAt(paso,true);
      pestanasPasos.setSelectedIndex(paso);

      // On the last step Next turns into TERMINAR and is enabled only once the invoice is saved.
      // Guardar is enabled before the save and Imprimir after it.
      if(paso < 3)
         botonSiguiente.setText("Siguiente >");
      else
      {
         botonGuardar.setEnabled(!guardado);
         botonImprimir.setEnabled(guardado);
         botonSiguiente.setText("TERMINAR");
         botonSiguiente.setEnabled(guardado);
      }
      // The bold RI label appears when the invoice reports internal surcharges, for example after
      // agregarRecargosInternos.
      etiquetaRi.setVisible(factura!=null && factura.hasInternalSurcharges());
      // The view switch, rate field and rate button appear only when the invoice's foreign
      // currency differs from Util.MONEDA_PESOS.
      etiquetaVerEn.setVisible(factura.foreignCurrency != Util.MONEDA_PESOS);
      radioPesos.setVisible(factura.foreignCurrency != Util.MONEDA_PESOS);
      radioDolar.setVisible(factura.foreignCurrency != Util.MONEDA_PESOS);
      etiquetaTc.setVisible(factura.foreignCurrency != Util.MONEDA_PESOS);
      campoMonedaTc.setVisible(factura.foreignCurrency != Util.MONEDA_PESOS);
      botonTipoCambio.setVisible(factura.foreignCurrency != Util.MONEDA_PESOS);
      
	  // Each remove button is enabled only when its value is set: a positive bank or port id, or a
	  // non-null shipment or arrival date. The remove handlers reset these to 0 or null.
	  botonQuitarBanco.setEnabled(factura!=null && factura.bankId>0);
      botonQuitarEmbarque.setEnabled(factura!=null && factura.shipmentDate!=null);
      botonQuitarArribo.setEnabled(factura!=null && factura.arrivalDate!=null);
      
      botonQuitarPuerto.setEnabled(factura!=null && factura.arrivalPortId>0);

      // getSelectedRow gives -1 with no selection. Up needs a row above; down needs a selected row
      // that is not the last. With three lines and row 2 selected, 2 < 2 fails, so down is
      // disabled.
      int fila = tablaDetalle.getSelectedRow();
      itemMoverArriba.setEnabled(fila>0);
      itemMoverAbajo.setEnabled(fila!=-1 && fila<factura.lines.size()-1);

      // After saving, observations become read-only. The other tabs stay editable, but their
      // navigation is locked.
      areaObservaciones.setEditable(!guardado);

      // The permission checks run last, so they override the enable states set earlier in this
      // method.
      if(!Permiso.ok(2205)) // agregar ítems libres
         botonItemLibre.setEnabled(false);

      if(!Permiso.ok(1122) && !Permiso.ok(1123) )
       	itemRecargosInternos.setEnabled(false);
   }

   //--------------------------------------------------------------------

   private void reiniciarFactura()
   {
      // A reset returns to step 0 and drops any quote requests that were loaded.
      paso = 0;
      cotizacionCargada = false;
      solicitudes.clear();

      // The issue date carries over between invoices. If the previous invoice had one, the new
      // invoice keeps it; otherwise a new Fecha is created.
      Fecha fecha;
      if(factura != null && factura.issueDate != null)
         fecha = factura.issueDate;
      else
         fecha = new Fecha();
      // A new Invoice replaces the old one, so lines, totals, currency, bank, dates and port from
      // the previous invoice are all discarded.
      factura = new Invoice();
      factura.documentType = DocumentTypes.INVOICE;
      factura.issueDate = fecha;

      // Selecting pesos before the refresh makes the totals and table use the pesos branch. If the
      // button was not already selected, this also fires itemStateChanged, which recalculates
      // against the new invoice.
      radioPesos.setSelected(true);
      refrescarEncabezado();

      // The default payment condition from the context is applied to every new invoice, both its
      // id and the text shown.
      factura.paymentConditionId = sucursal.id;
      campoCondPago.setText(sucursal.text);

      // The currency must be confirmed again for each invoice. The other flags are cleared, and
      // modo 3 is the value later passed to the line dialogs.
      checkMonedaConfirmada.setSelected(false);
      datosCambiados = false;
      pagoRegistrado = false;
      guardado = false;
      reiniciado = false;
      modo = 3;
      actualizarBotones();
      // Only the supplier display is cleared here. The reference, notes and Más Datos text fields
      // keep their text, and step validation copies it into the next invoice.
      limpiarProveedor();
   }

   //--------------------------------------------------------------------

   private void limpiarProveedor()
   {
      // Replaces the supplier with an empty Supplier2 and clears its display. Next and Cancel
      // depend on the name field being non-empty, so actualizarBotones then disables them at step
      // 0.
      proveedor = new Supplier2();
      campoRut.setText("");
      campoNombreProveedor.setText("");
      campoNombreCorto.setText("");
      areaNotasProveedor.setText("");
      actualizarBotones();
   }

   //--------------------------------------------------------------------

   private void construirComponentes()
   {//GEN-BEGIN:initComponents
      // Creates every widget and registers this dialog as the single listener for them. The
      // handlers below tell events apart by comparing the event source.
      grupoOculto1 = new javax.swing.ButtonGroup();
      grupoOculto2 = new javax.swing.ButtonGroup();
      grupoOculto3 = new javax.swing.ButtonGroup();
      menuEncabezado = new javax.swing.JPopupMenu();
      itemSolicitudCotizacion = new javax.swing.JMenuItem();
      itemCotizacionPropia = new javax.swing.JMenuItem();
      itemNotaVentaPropia = new javax.swing.JMenuItem();
      itemOrdenCompra = new javax.swing.JMenuItem();
      itemFacturaNueva = new javax.swing.JMenuItem();
      itemFacturaModificar = new javax.swing.JMenuItem();
      menuDetalle = new javax.swing.JPopupMenu();
      itemMoverAbajo = new javax.swing.JMenuItem();
      itemMoverArriba = new javax.swing.JMenuItem();
      separadorMenu = new javax.swing.JPopupMenu.Separator();
      itemRecargosInternos = new javax.swing.JMenuItem();
      grupoMoneda = new javax.swing.ButtonGroup();
      panelPrincipal = new javax.swing.JPanel();
      pestanasPasos = new javax.swing.JTabbedPane();
      panelDatosProveedor = new javax.swing.JPanel();
      panelProveedor = new javax.swing.JPanel();
      campoRut = new javax.swing.JTextField();
      campoNombreProveedor = new javax.swing.JTextField();
      etiquetaRut = new javax.swing.JLabel();
      etiquetaNombre = new javax.swing.JLabel();
      etiquetaObservacionesProv = new javax.swing.JLabel();
      etiquetaNombreCorto = new javax.swing.JLabel();
      campoNombreCorto = new javax.swing.JTextField();
      botonVerDatos = new javax.swing.JButton();
      scrollObservacionesProv = new javax.swing.JScrollPane();
      areaNotasProveedor = new javax.swing.JTextArea();
      etiquetaPaso1 = new javax.swing.JLabel();
      botonNuevo = new javax.swing.JButton();
      botonBuscar = new javax.swing.JButton();
      panelRegistrarDesde = new javax.swing.JPanel();
      etiquetaRegistrarDesde = new javax.swing.JLabel();
      botonRegistrarDesde = new javax.swing.JButton();
      etiquetaPaso2 = new javax.swing.JLabel();
      campoReferencia = new javax.swing.JTextField();
      panelDatosFactura = new javax.swing.JPanel();
      panelFechaEmision = new javax.swing.JPanel();
      etiquetaEmision = new javax.swing.JLabel();
      campoFechaEmision = new javax.swing.JTextField();
      botonFechaEmision = new javax.swing.JButton();
      panelTotales = new javax.swing.JPanel();
      etiquetaNeto = new javax.swing.JLabel();
      etiquetaIva = new javax.swing.JLabel();
      etiquetaTotal = new javax.swing.JLabel();
      campoNeto = new javax.swing.JTextField();
      campoIva = new javax.swing.JTextField();
      campoTotal = new javax.swing.JTextField();
      etiquetaExento = new javax.swing.JLabel();
      campoExento = new javax.swing.JTextField();
      etiquetaImpuesto = new javax.swing.JLabel();
      campoImpuesto = new javax.swing.JTextField();
      etiquetaDescuentoGlobal = new javax.swing.JLabel();
      campoDescuentoGlobal = new javax.swing.JTextField();
      campoRecargoGlobal = new javax.swing.JTextField();
      etiquetaRecargoGlobal = new javax.swing.JLabel();
      botonSeleccionarTc = new javax.swing.JButton();
      campoTipoCambio = new javax.swing.JTextField();
      checkMonedaConfirmada = new javax.swing.JCheckBox();
      etiquetaTc = new javax.swing.JLabel();
      campoMonedaTc = new javax.swing.JTextField();
      botonTipoCambio = new javax.swing.JButton();
      etiquetaVerEn = new javax.swing.JLabel();
      radioPesos = new javax.swing.JRadioButton();
      radioDolar = new javax.swing.JRadioButton();
      etiquetaMonedaOrig = new javax.swing.JLabel();
      etiquetaRi = new javax.swing.JLabel();
      panelAgregar = new javax.swing.JPanel();
      etiquetaAgregar = new javax.swing.JLabel();
      botonProducto = new javax.swing.JButton();
      botonItemLibre = new javax.swing.JButton();
      botonDescuento = new javax.swing.JButton();
      botonRecargo = new javax.swing.JButton();
      botonAgregarMas = new javax.swing.JButton();
      pestanasDetalle = new javax.swing.JTabbedPane();
      panelDetalles = new javax.swing.JPanel();
      scrollDetalle = new javax.swing.JScrollPane();
      tablaDetalle = new javax.swing.JTable();
      panelNotas = new javax.swing.JPanel();
      scrollNotas = new javax.swing.JScrollPane();
      areaNotas = new javax.swing.JTextArea();
      panelContenedor = new javax.swing.JPanel();
      panelMasDatos = new javax.swing.JPanel();
      panelAtencion = new javax.swing.JPanel();
      etiquetaAtencion = new javax.swing.JLabel();
      campoAtencion = new javax.swing.JTextField();
      panelBanco = new javax.swing.JPanel();
      etiquetaBanco = new javax.swing.JLabel();
      campoBanco = new javax.swing.JTextField();
      botonBanco = new javax.swing.JButton();
      botonQuitarBanco = new javax.swing.JButton();
      panelNroCarta = new javax.swing.JPanel();
      etiquetaNroCarta = new javax.swing.JLabel();
      campoNroCarta = new javax.swing.JTextField();
      panelNroDecIngreso = new javax.swing.JPanel();
      etiquetaNroDecIngreso = new javax.swing.JLabel();
      campoNroDecIngreso = new javax.swing.JTextField();
      panelCentroCosto = new javax.swing.JPanel();
      etiquetaCentroCosto = new javax.swing.JLabel();
      campoCentroCosto = new javax.swing.JTextField();
      botonCentroCosto = new javax.swing.JButton();
      panelCondEntrega = new javax.swing.JPanel();
      etiquetaCondEntrega = new javax.swing.JLabel();
      campoCondEntrega = new javax.swing.JTextField();
      panelCondPago = new javax.swing.JPanel();
      etiquetaCondPago = new javax.swing.JLabel();
      campoCondPago = new javax.swing.JTextField();
      panelCotizacion = new javax.swing.JPanel();
      etiquetaCotizacion = new javax.swing.JLabel();
      campoCotizacion = new javax.swing.JTextField();
      panelBarco = new javax.swing.JPanel();
      etiquetaBarco = new javax.swing.JLabel();
      campoBarco = new javax.swing.JTextField();
      panelBl = new javax.swing.JPanel();
      etiquetaBl = new javax.swing.JLabel();
      campoBl = new javax.swing.JTextField();
      panelFechaEmbarque = new javax.swing.JPanel();
      etiquetaFechaEmbarque = new javax.swing.JLabel();
      campoFechaEmbarque = new javax.swing.JTextField();
      botonFechaEmbarque = new javax.swing.JButton();
      botonQuitarEmbarque = new javax.swing.JButton();
      panelFechaArribo = new javax.swing.JPanel();
      etiquetaFechaArribo = new javax.swing.JLabel();
      botonFechaArribo = new javax.swing.JButton();
      botonQuitarArribo = new javax.swing.JButton();
      campoFechaArribo = new javax.swing.JTextField();
      panelPuertoArribo = new javax.swing.JPanel();
      etiquetaPuertoArribo = new javax.swing.JLabel();
      botonPuerto = new javax.swing.JButton();
      botonQuitarPuerto = new javax.swing.JButton();
      campoPuertoArribo = new javax.swing.JTextField();
      panelObservaciones = new javax.swing.JPanel();
      etiquetaObservaciones = new javax.swing.JLabel();
      scrollObservaciones = new javax.swing.JScrollPane();
      areaObservaciones = new javax.swing.JTextArea();
      etiquetaPasoFinal = new javax.swing.JLabel();
      botonGuardar = new javax.swing.JButton();
      etiquetaImprimir = new javax.swing.JLabel();
      botonImprimir = new javax.swing.JButton();
      etiquetaRegistrarPago = new javax.swing.JLabel();
      botonRegistrarPago = new javax.swing.JButton();
      panelBotones = new javax.swing.JPanel();
      botonListo = new javax.swing.JButton();
      botonAtras = new javax.swing.JButton();
      botonSiguiente = new javax.swing.JButton();
      botonCancelar = new javax.swing.JButton();

      // These items make up the "Registrar a partir de..." popup. Each item is routed in
      // actionPerformed to a loader that rebuilds the invoice.
      itemSolicitudCotizacion.setText("Solicitud de Cotización");
      itemSolicitudCotizacion.addActionListener(this);
      menuEncabezado.add(itemSolicitudCotizacion);

      itemCotizacionPropia.setText("Cotización nuestra");
      itemCotizacionPropia.addActionListener(this);
      menuEncabezado.add(itemCotizacionPropia);

      itemNotaVentaPropia.setText("Nota de Venta nuestra");
      itemNotaVentaPropia.addActionListener(this);
      menuEncabezado.add(itemNotaVentaPropia);

      itemOrdenCompra.setText("Orden de Compra");
      itemOrdenCompra.addActionListener(this);
      menuEncabezado.add(itemOrdenCompra);

      itemFacturaNueva.setText("otra Invoice (hacer nueva)");
      itemFacturaNueva.addActionListener(this);
      menuEncabezado.add(itemFacturaNueva);

      itemFacturaModificar.setText("otra Invoice (para modificar)");
      itemFacturaModificar.addActionListener(this);
      menuEncabezado.add(itemFacturaModificar);

      // Items of the detail popup that move the selected line one position, or open the internal
      // surcharges dialog.
      itemMoverAbajo.setText("-> mover detalle hacia abajo");
      itemMoverAbajo.addActionListener(this);
      menuDetalle.add(itemMoverAbajo);

      itemMoverArriba.setText("<- mover detalle hacia arriba");
      itemMoverArriba.addActionListener(this);
      menuDetalle.add(itemMoverArriba);
      menuDetalle.add(separadorMenu);

      itemRecargosInternos.setText("agregar recargos internos...");
      itemRecargosInternos.addActionListener(this);
      menuDetalle.add(itemRecargosInternos);

      // Closing the window disposes the dialog without asking, and discards an unsaved invoice.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Registro de Invoice");
      // AbsoluteLayout places every component at fixed pixel coordinates, so moving a field means
      // changing its constraints numbers.
      getContentPane().setLayout(new AbsoluteLayout());

      panelPrincipal.setLayout(new AbsoluteLayout());

      panelDatosProveedor.setLayout(new AbsoluteLayout());

      panelProveedor.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      panelProveedor.setLayout(new AbsoluteLayout());

      // The supplier fields are read-only. Only cargarProveedor and limpiarProveedor change their
      // text.
      campoRut.setEditable(false);
      panelProveedor.add(campoRut, new AbsoluteConstraints(108, 36, 108, -1));

      campoNombreProveedor.setEditable(false);
      panelProveedor.add(campoNombreProveedor, new AbsoluteConstraints(108, 63, 288, -1));

      etiquetaRut.setText("RUT");
      panelProveedor.add(etiquetaRut, new AbsoluteConstraints(18, 36, -1, -1));

      etiquetaNombre.setText("Nombre");
      panelProveedor.add(etiquetaNombre, new AbsoluteConstraints(18, 63, -1, -1));

      etiquetaObservacionesProv.setText("Observaciones");
      panelProveedor.add(etiquetaObservacionesProv, new AbsoluteConstraints(18, 117, -1, -1));

      etiquetaNombreCorto.setText("Nombre corto");
      panelProveedor.add(etiquetaNombreCorto, new AbsoluteConstraints(18, 90, -1, -1));

      campoNombreCorto.setEditable(false);
      panelProveedor.add(campoNombreCorto, new AbsoluteConstraints(108, 90, 135, -1));

      botonVerDatos.setText("ver datos");
      botonVerDatos.addActionListener(this);
      panelProveedor.add(botonVerDatos, new AbsoluteConstraints(315, 18, -1, -1));

      areaNotasProveedor.setEditable(false);
      areaNotasProveedor.setLineWrap(true);
      scrollObservacionesProv.setViewportView(areaNotasProveedor);

      panelProveedor.add(scrollObservacionesProv, new AbsoluteConstraints(108, 117, 288, 72));

      panelDatosProveedor.add(panelProveedor, new AbsoluteConstraints(18, 126, 414, 207));

      etiquetaPaso1.setForeground(new java.awt.Color(0, 0, 255));
      etiquetaPaso1.setText("1.- SELECCIONE PROVEEDOR");
      panelDatosProveedor.add(etiquetaPaso1, new AbsoluteConstraints(450, 153, -1, -1));

      botonNuevo.setText("NUEVO");
      botonNuevo.addActionListener(this);
      panelDatosProveedor.add(botonNuevo, new AbsoluteConstraints(504, 198, -1, -1));

      botonBuscar.setText("BUSCAR");
      botonBuscar.addActionListener(this);
      panelDatosProveedor.add(botonBuscar, new AbsoluteConstraints(603, 198, -1, -1));

      panelRegistrarDesde.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

      etiquetaRegistrarDesde.setFont(new java.awt.Font("Arial", 3, 12));
      etiquetaRegistrarDesde.setText("Registrar a partir de...");
      panelRegistrarDesde.add(etiquetaRegistrarDesde);

      botonRegistrarDesde.setText("...");
      // This button opens a popup at the mouse position, so it uses a mouse listener and is
      // handled in mousePressed instead of actionPerformed.
      botonRegistrarDesde.addMouseListener(this);
      panelRegistrarDesde.add(botonRegistrarDesde);

      panelDatosProveedor.add(panelRegistrarDesde, new AbsoluteConstraints(441, 27, 261, 27));

      etiquetaPaso2.setForeground(new java.awt.Color(0, 0, 255));
      etiquetaPaso2.setText("2.- INGRESE NÚMERO  de REFERENCIA :");
      panelDatosProveedor.add(etiquetaPaso2, new AbsoluteConstraints(450, 261, -1, -1));

      campoReferencia.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      // An ActionListener on a text field fires on Enter, which referenciaIngresada uses to
      // advance the wizard.
      campoReferencia.addActionListener(this);
      panelDatosProveedor.add(campoReferencia, new AbsoluteConstraints(540, 297, 99, -1));

      // Tabs are added in step order, so the index of each tab equals the value of paso that shows
      // it.
      pestanasPasos.addTab("Datos Proveedor", panelDatosProveedor);

      panelDatosFactura.setLayout(new AbsoluteLayout());

      panelFechaEmision.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fecha de Emisión", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      panelFechaEmision.setLayout(new AbsoluteLayout());

      etiquetaEmision.setText("Emisión");
      panelFechaEmision.add(etiquetaEmision, new AbsoluteConstraints(27, 27, -1, -1));

      // The issue date cannot be typed. It changes only through the date dialog opened by the
      // button next to it.
      campoFechaEmision.setEditable(false);
      panelFechaEmision.add(campoFechaEmision, new AbsoluteConstraints(108, 27, 90, -1));

      botonFechaEmision.setText("...");
      botonFechaEmision.addActionListener(this);
      panelFechaEmision.add(botonFechaEmision, new AbsoluteConstraints(207, 27, -1, -1));

      panelDatosFactura.add(panelFechaEmision, new AbsoluteConstraints(9, 9, 279, 63));

      panelTotales.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      panelTotales.setLayout(new AbsoluteLayout());

      etiquetaNeto.setText("Neto");
      panelTotales.add(etiquetaNeto, new AbsoluteConstraints(210, 50, -1, -1));

      etiquetaIva.setText("IVA");
      panelTotales.add(etiquetaIva, new AbsoluteConstraints(210, 70, -1, -1));

      etiquetaTotal.setText("Total");
      panelTotales.add(etiquetaTotal, new AbsoluteConstraints(210, 110, -1, -1));

      // All totals fields are read-only. recalcularTotales writes them from the invoice's totals
      // in pesos or in the foreign currency.
      campoNeto.setEditable(false);
      campoNeto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      panelTotales.add(campoNeto, new AbsoluteConstraints(270, 50, 80, -1));

      campoIva.setEditable(false);
      campoIva.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      panelTotales.add(campoIva, new AbsoluteConstraints(270, 70, 80, -1));

      campoTotal.setEditable(false);
      campoTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      panelTotales.add(campoTotal, new AbsoluteConstraints(270, 110, 80, -1));

      etiquetaExento.setText("Exento");
      panelTotales.add(etiquetaExento, new AbsoluteConstraints(210, 30, -1, -1));

      campoExento.setEditable(false);
      campoExento.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      panelTotales.add(campoExento, new AbsoluteConstraints(270, 30, 80, -1));

      etiquetaImpuesto.setText("+ IMP.");
      panelTotales.add(etiquetaImpuesto, new AbsoluteConstraints(210, 90, -1, -1));

      campoImpuesto.setEditable(false);
      campoImpuesto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      panelTotales.add(campoImpuesto, new AbsoluteConstraints(270, 90, 80, -1));

      etiquetaDescuentoGlobal.setText("Dcto global");
      panelTotales.add(etiquetaDescuentoGlobal, new AbsoluteConstraints(30, 30, -1, -1));

      campoDescuentoGlobal.setEditable(false);
      campoDescuentoGlobal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      panelTotales.add(campoDescuentoGlobal, new AbsoluteConstraints(100, 30, 80, -1));

      campoRecargoGlobal.setEditable(false);
      campoRecargoGlobal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      panelTotales.add(campoRecargoGlobal, new AbsoluteConstraints(100, 50, 80, -1));

      etiquetaRecargoGlobal.setText("Rcgo global");
      panelTotales.add(etiquetaRecargoGlobal, new AbsoluteConstraints(30, 50, -1, -1));

      botonSeleccionarTc.setText("...");
      botonSeleccionarTc.addActionListener(this);
      panelTotales.add(botonSeleccionarTc, new AbsoluteConstraints(126, 108, -1, -1));

      campoTipoCambio.setEditable(false);
      panelTotales.add(campoTipoCambio, new AbsoluteConstraints(72, 108, 54, -1));

      // The confirmation checkbox has no text of its own. Step 1 validation tests it while it is
      // visible.
      checkMonedaConfirmada.setForeground(new java.awt.Color(0, 0, 255));
      panelTotales.add(checkMonedaConfirmada, new AbsoluteConstraints(173, 108, -1, -1));

      etiquetaTc.setText("=>TC");
      panelTotales.add(etiquetaTc, new AbsoluteConstraints(18, 135, -1, -1));

      campoMonedaTc.setEditable(false);
      panelTotales.add(campoMonedaTc, new AbsoluteConstraints(72, 135, 72, -1));

      botonTipoCambio.setText("...");
      botonTipoCambio.addActionListener(this);
      panelTotales.add(botonTipoCambio, new AbsoluteConstraints(144, 135, -1, -1));

      etiquetaVerEn.setText("ver en:");
      panelTotales.add(etiquetaVerEn, new AbsoluteConstraints(216, 144, -1, -1));

      // Both currency buttons share grupoMoneda, so selecting one deselects the other. That fires
      // two item events, which the handlers filter by isSelected.
      grupoMoneda.add(radioPesos);
      radioPesos.setSelected(true);
      radioPesos.setText("$");
      radioPesos.addItemListener(this);
      panelTotales.add(radioPesos, new AbsoluteConstraints(270, 140, -1, -1));

      grupoMoneda.add(radioDolar);
      radioDolar.setText("US$");
      radioDolar.addItemListener(this);
      panelTotales.add(radioDolar, new AbsoluteConstraints(315, 140, -1, -1));

      etiquetaMonedaOrig.setText("Mon.Orig.");
      panelTotales.add(etiquetaMonedaOrig, new AbsoluteConstraints(9, 108, -1, -1));

      etiquetaRi.setFont(new java.awt.Font("Tahoma", 1, 11));
      etiquetaRi.setText("RI");
      panelTotales.add(etiquetaRi, new AbsoluteConstraints(360, 9, -1, -1));

      panelDatosFactura.add(panelTotales, new AbsoluteConstraints(315, 9, 387, 171));

      panelAgregar.setLayout(new FlowLayout(FlowLayout.RIGHT));

      etiquetaAgregar.setText("AGREGAR :  ");
      panelAgregar.add(etiquetaAgregar);

      botonProducto.setText("Producto");
      botonProducto.addActionListener(this);
      panelAgregar.add(botonProducto);

      botonItemLibre.setText("Ítem libre");
      botonItemLibre.addActionListener(this);
      panelAgregar.add(botonItemLibre);

      botonDescuento.setText("Descuento");
      botonDescuento.addActionListener(this);
      panelAgregar.add(botonDescuento);

      botonRecargo.setText("Recargo");
      botonRecargo.addActionListener(this);
      panelAgregar.add(botonRecargo);

      botonAgregarMas.setText("...");
      // Like botonRegistrarDesde, this opens a popup on mouse press. mostrarMenuDetalle ignores
      // the press while the button is disabled.
      botonAgregarMas.addMouseListener(this);
      panelAgregar.add(botonAgregarMas);

      panelDatosFactura.add(panelAgregar, new AbsoluteConstraints(108, 414, 594, 36));

      panelDetalles.setPreferredSize(new java.awt.Dimension(468, 432));
      panelDetalles.setLayout(new java.awt.BorderLayout());

      // The table starts with an empty model and no columns. Its contents are produced when
      // cargarTablaDetalle hands the table to InvoiceHelper.
      tablaDetalle.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {

         },
         new String [] {

         }
      ));
      // A double click edits the selected line, and the Delete key removes every selected line.
      tablaDetalle.addMouseListener(this);
      tablaDetalle.addKeyListener(this);
      scrollDetalle.setViewportView(tablaDetalle);

      panelDetalles.add(scrollDetalle, java.awt.BorderLayout.CENTER);

      pestanasDetalle.addTab("Detalles", panelDetalles);

      panelNotas.setLayout(new java.awt.BorderLayout());

      areaNotas.setFont(new java.awt.Font("Courier", 0, 12));
      scrollNotas.setViewportView(areaNotas);

      panelNotas.add(scrollNotas, java.awt.BorderLayout.CENTER);

      pestanasDetalle.addTab("Notas", panelNotas);

      panelDatosFactura.add(pestanasDetalle, new AbsoluteConstraints(9, 189, 693, 216));

      pestanasPasos.addTab("Datos Invoice", panelDatosFactura);

      // A null layout lets panelMasDatos be placed with setBounds below, and then centered by
      // UtilI.centerPanel during initialization.
      panelContenedor.setLayout(null);

      panelMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      // BoxLayout on the Y axis stacks the Más Datos rows vertically in the order they are added.
      panelMasDatos.setLayout(new javax.swing.BoxLayout(panelMasDatos, javax.swing.BoxLayout.Y_AXIS));

      panelAtencion.setLayout(new AbsoluteLayout());

      etiquetaAtencion.setText("Atención (contacto)");
      panelAtencion.add(etiquetaAtencion, new AbsoluteConstraints(18, 9, -1, -1));

      panelAtencion.add(campoAtencion, new AbsoluteConstraints(153, 9, 315, -1));

      panelMasDatos.add(panelAtencion);

      panelBanco.setLayout(new AbsoluteLayout());

      etiquetaBanco.setText("Banco Carta Crédito");
      panelBanco.add(etiquetaBanco, new AbsoluteConstraints(18, 9, -1, -1));

      campoBanco.setEditable(false);
      panelBanco.add(campoBanco, new AbsoluteConstraints(153, 9, 270, -1));

      botonBanco.setText("...");
      botonBanco.addActionListener(this);
      panelBanco.add(botonBanco, new AbsoluteConstraints(423, 9, -1, -1));

      botonQuitarBanco.setText("x");
      botonQuitarBanco.addActionListener(this);
      panelBanco.add(botonQuitarBanco, new AbsoluteConstraints(477, 9, -1, -1));

      panelMasDatos.add(panelBanco);

      panelNroCarta.setLayout(new AbsoluteLayout());

      etiquetaNroCarta.setText("N°Carta Crédito");
      panelNroCarta.add(etiquetaNroCarta, new AbsoluteConstraints(18, 9, -1, -1));

      panelNroCarta.add(campoNroCarta, new AbsoluteConstraints(153, 9, 153, -1));

      panelMasDatos.add(panelNroCarta);

      panelNroDecIngreso.setLayout(new AbsoluteLayout());

      etiquetaNroDecIngreso.setText("N° Dec. Ingreso");
      panelNroDecIngreso.add(etiquetaNroDecIngreso, new AbsoluteConstraints(18, 9, -1, -1));

      // Pressing Enter in the import declaration number opens the cost-centre selector.
      campoNroDecIngreso.addActionListener(this);
      panelNroDecIngreso.add(campoNroDecIngreso, new AbsoluteConstraints(153, 9, 153, -1));

      panelMasDatos.add(panelNroDecIngreso);

      panelCentroCosto.setLayout(new AbsoluteLayout());

      etiquetaCentroCosto.setText("Centro de Costo");
      panelCentroCosto.add(etiquetaCentroCosto, new AbsoluteConstraints(18, 9, -1, -1));

      campoCentroCosto.setEditable(false);
      panelCentroCosto.add(campoCentroCosto, new AbsoluteConstraints(153, 9, 270, -1));

      botonCentroCosto.setText("...");
      botonCentroCosto.addActionListener(this);
      panelCentroCosto.add(botonCentroCosto, new AbsoluteConstraints(423, 9, -1, -1));

      panelMasDatos.add(panelCentroCosto);

      panelCondEntrega.setLayout(new AbsoluteLayout());

      etiquetaCondEntrega.setText("Cond. de Entrega");
      panelCondEntrega.add(etiquetaCondEntrega, new AbsoluteConstraints(18, 9, -1, -1));

      panelCondEntrega.add(campoCondEntrega, new AbsoluteConstraints(153, 9, 315, -1));

      panelMasDatos.add(panelCondEntrega);

      panelCondPago.setLayout(new AbsoluteLayout());

      etiquetaCondPago.setText("Cond. de Pago");
      panelCondPago.add(etiquetaCondPago, new AbsoluteConstraints(18, 9, -1, -1));

      panelCondPago.add(campoCondPago, new AbsoluteConstraints(153, 9, 315, -1));

      panelMasDatos.add(panelCondPago);

      panelCotizacion.setLayout(new AbsoluteLayout());

      etiquetaCotizacion.setText("Cotización");
      panelCotizacion.add(etiquetaCotizacion, new AbsoluteConstraints(18, 9, -1, -1));

      panelCotizacion.add(campoCotizacion, new AbsoluteConstraints(153, 9, 110, -1));

      panelMasDatos.add(panelCotizacion);

      panelBarco.setLayout(new AbsoluteLayout());

      etiquetaBarco.setText("Barco");
      panelBarco.add(etiquetaBarco, new AbsoluteConstraints(18, 9, -1, -1));

      panelBarco.add(campoBarco, new AbsoluteConstraints(153, 9, 108, -1));

      panelMasDatos.add(panelBarco);

      panelBl.setLayout(new AbsoluteLayout());

      etiquetaBl.setText("Bill of Loading N°");
      panelBl.add(etiquetaBl, new AbsoluteConstraints(18, 9, -1, -1));

      // Pressing Enter in the bill of lading number opens the shipment date picker.
      campoBl.addActionListener(this);
      panelBl.add(campoBl, new AbsoluteConstraints(153, 9, 108, -1));

      panelMasDatos.add(panelBl);

      panelFechaEmbarque.setLayout(new AbsoluteLayout());

      etiquetaFechaEmbarque.setText("Fecha de Embarque");
      panelFechaEmbarque.add(etiquetaFechaEmbarque, new AbsoluteConstraints(18, 9, -1, -1));

      campoFechaEmbarque.setEditable(false);
      panelFechaEmbarque.add(campoFechaEmbarque, new AbsoluteConstraints(153, 9, 108, -1));

      botonFechaEmbarque.setText("...");
      botonFechaEmbarque.addActionListener(this);
      panelFechaEmbarque.add(botonFechaEmbarque, new AbsoluteConstraints(261, 9, -1, -1));

      botonQuitarEmbarque.setText("x");
      botonQuitarEmbarque.addActionListener(this);
      panelFechaEmbarque.add(botonQuitarEmbarque, new AbsoluteConstraints(315, 9, -1, -1));

      panelMasDatos.add(panelFechaEmbarque);

      panelFechaArribo.setLayout(new AbsoluteLayout());

      etiquetaFechaArribo.setText("Fecha de Arribo");
      panelFechaArribo.add(etiquetaFechaArribo, new AbsoluteConstraints(18, 9, -1, -1));

      botonFechaArribo.setText("...");
      botonFechaArribo.addActionListener(this);
      panelFechaArribo.add(botonFechaArribo, new AbsoluteConstraints(261, 9, -1, -1));

      botonQuitarArribo.setText("x");
      botonQuitarArribo.addActionListener(this);
      panelFechaArribo.add(botonQuitarArribo, new AbsoluteConstraints(315, 9, -1, -1));

      campoFechaArribo.setEditable(false);
      panelFechaArribo.add(campoFechaArribo, new AbsoluteConstraints(153, 9, 108, -1));

      panelMasDatos.add(panelFechaArribo);

      panelPuertoArribo.setLayout(new AbsoluteLayout());

      etiquetaPuertoArribo.setText("Puerto de Arribo");
      panelPuertoArribo.add(etiquetaPuertoArribo, new AbsoluteConstraints(18, 9, -1, -1));

      botonPuerto.setText("...");
      botonPuerto.addActionListener(this);
      panelPuertoArribo.add(botonPuerto, new AbsoluteConstraints(423, 9, -1, -1));

      botonQuitarPuerto.setText("x");
      botonQuitarPuerto.addActionListener(this);
      panelPuertoArribo.add(botonQuitarPuerto, new AbsoluteConstraints(477, 9, -1, -1));

      campoPuertoArribo.setEditable(false);
      panelPuertoArribo.add(campoPuertoArribo, new AbsoluteConstraints(153, 9, 270, -1));

      panelMasDatos.add(panelPuertoArribo);

      panelContenedor.add(panelMasDatos);
      panelMasDatos.setBounds(90, 9, 540, 432);

      pestanasPasos.addTab("Más Datos", panelContenedor);

      panelObservaciones.setLayout(new AbsoluteLayout());

      etiquetaObservaciones.setText("Observaciones :");
      panelObservaciones.add(etiquetaObservaciones, new AbsoluteConstraints(18, 54, -1, -1));

      areaObservaciones.setColumns(20);
      areaObservaciones.setRows(5);
      scrollObservaciones.setViewportView(areaObservaciones);

      panelObservaciones.add(scrollObservaciones, new AbsoluteConstraints(18, 72, 576, 162));

      etiquetaPasoFinal.setFont(new java.awt.Font("Tahoma", 1, 11));
      etiquetaPasoFinal.setForeground(new java.awt.Color(0, 0, 255));
      etiquetaPasoFinal.setText("PASO FINAL : Guardar");
      panelObservaciones.add(etiquetaPasoFinal, new AbsoluteConstraints(468, 261, -1, -1));

      botonGuardar.setText("Guardar");
      botonGuardar.addActionListener(this);
      panelObservaciones.add(botonGuardar, new AbsoluteConstraints(522, 288, -1, -1));

      etiquetaImprimir.setForeground(new java.awt.Color(0, 0, 255));
      etiquetaImprimir.setText("Imprimir?");
      panelObservaciones.add(etiquetaImprimir, new AbsoluteConstraints(468, 324, -1, -1));

      botonImprimir.setText("Imprimir");
      botonImprimir.addActionListener(this);
      panelObservaciones.add(botonImprimir, new AbsoluteConstraints(522, 351, -1, -1));

      etiquetaRegistrarPago.setForeground(new java.awt.Color(0, 0, 255));
      etiquetaRegistrarPago.setText("Registrar Pago si hay?");
      panelObservaciones.add(etiquetaRegistrarPago, new AbsoluteConstraints(468, 387, -1, -1));

      botonRegistrarPago.setText("Registrar Pago");
      botonRegistrarPago.addActionListener(this);
      panelObservaciones.add(botonRegistrarPago, new AbsoluteConstraints(522, 414, -1, -1));

      pestanasPasos.addTab("Observaciones", panelObservaciones);

      // The step tabs and the navigation buttons share panelPrincipal, which is then added to the
      // content pane at its fixed size.
      panelPrincipal.add(pestanasPasos, new AbsoluteConstraints(5, -1, 720, 480));

      panelBotones.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

      botonListo.setText("Listo!");
      botonListo.addActionListener(this);
      panelBotones.add(botonListo);

      botonAtras.setText("< Atrás");
      botonAtras.addActionListener(this);
      panelBotones.add(botonAtras);

      botonSiguiente.setText("Siguiente >");
      botonSiguiente.addActionListener(this);
      panelBotones.add(botonSiguiente);

      botonCancelar.setText("Cancelar");
      botonCancelar.addActionListener(this);
      panelBotones.add(botonCancelar);

      panelPrincipal.add(panelBotones, new AbsoluteConstraints(248, 477, 468, 30));

      getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 729, 513));

      // pack sizes the dialog from the absolute constraints of its content.
      pack();
   }//GEN-END:initComponents

   //--------------------------------------------------------------------

   public void actionPerformed(ActionEvent e)
   {
      // Each source is matched by reference against one component, and each component maps to
      // exactly one handler. A source with no match falls through and nothing happens.
      if(e.getSource()==botonVerDatos)
         verDatosProveedor(e);
      else if(e.getSource()==botonNuevo)
         nuevoProveedor(e);
      else if(e.getSource()==botonBuscar)
         buscarProveedor(e);
      else if(e.getSource()==campoReferencia)
         referenciaIngresada(e);
      else if(e.getSource()==botonFechaEmision)
         elegirFechaEmision(e);
      else if(e.getSource() == botonSeleccionarTc)
         seleccionarMoneda(e);
      else if(e.getSource() == botonTipoCambio)
         cambiarTipoCambio(e);
      else if(e.getSource()==botonProducto)
         agregarProducto(e);
      else if(e.getSource()==botonItemLibre)
         agregarItemLibre(e);
      else if(e.getSource()==botonDescuento)
         agregarDescuento(e);
      else if(e.getSource()==botonRecargo)
         agregarRecargo(e);
      else if(e.getSource()==botonBanco)
         seleccionarBanco(e);
      else if(e.getSource()==botonQuitarBanco)
         quitarBanco(e);
      else if(e.getSource()==campoNroDecIngreso)
         decIngresoIngresada(e);
      else if(e.getSource()==botonCentroCosto)
         seleccionarCentroCosto(e);
      else if(e.getSource()==campoBl)
         blIngresado(e);
      else if(e.getSource()==botonFechaEmbarque)
         editarFechaEmbarque(e);
      else if(e.getSource()==botonQuitarEmbarque)
         quitarFechaEmbarque(e);
      else if(e.getSource() == botonFechaArribo)
         elegirFechaArribo(e);
      else if(e.getSource() == botonQuitarArribo)
         quitarFechaArribo(e);
      else if(e.getSource()==botonPuerto)
      seleccionarPuerto(e);
      else if(e.getSource()==botonQuitarPuerto)
      quitarPuerto(e);
      else if(e.getSource()==botonGuardar)
         guardar(e);
      else if(e.getSource()==botonImprimir)
         imprimir(e);
      else if(e.getSource()==botonRegistrarPago)
         registrarPago(e);
      else if(e.getSource()==botonListo)
         listo(e);
      else if(e.getSource() == botonAtras)
         retroceder(e);
      else if(e.getSource() == botonSiguiente)
         siguiente(e);
      else if(e.getSource() == botonCancelar)
         cancelar(e);
      else if(e.getSource()==itemSolicitudCotizacion)
         desdeSolicitudCotizacion(e);
      else if(e.getSource()==itemCotizacionPropia)
         desdeCotizacion(e);
      else if(e.getSource()==itemNotaVentaPropia)
         desdeNotaVenta(e);
      else if(e.getSource()==itemFacturaNueva)
         desdeFacturaNueva(e);
      else if(e.getSource()==itemFacturaModificar)
         desdeFacturaModificar(e);
      else if(e.getSource()==itemMoverAbajo)
         moverDetalleAbajo(e);
      else if(e.getSource()==itemMoverArriba)
         moverDetalleArriba(e);
      else if(e.getSource()==itemRecargosInternos)
         agregarRecargosInternos(e);
      else if(e.getSource() == itemOrdenCompra)
         desdeOrdenCompra(e);


    }

   //--------------------------------------------------------------------

   public void itemStateChanged(ItemEvent e)
   {
      // Item events arrive for both selection and deselection. Each handler acts only when its own
      // button is selected, so switching currency recalculates once.
      if(e.getSource() == radioPesos)
         pesosSeleccionado(e);
      else if(e.getSource() == radioDolar)
         dolarSeleccionado(e);
   }

   //--------------------------------------------------------------------

   public void keyPressed(KeyEvent e)
   {
      // Only key presses on the detail table are handled. Release and typed events have empty
      // bodies.
      if(e.getSource() == tablaDetalle)
         teclaEnTabla(e);
   }
   public void keyReleased(KeyEvent e)
   {
     
    }
   public void keyTyped(KeyEvent e)
   {
      
    }

   //--------------------------------------------------------------------

   public void mouseClicked(MouseEvent e)
   {
      // Only clicks on the detail table matter. clickEnTabla then ignores everything but double
      // clicks.
      if(e.getSource()==tablaDetalle)
         clickEnTabla(e);
   }
   public void mouseEntered(MouseEvent e)
   {
     
    }
   public void mouseExited(MouseEvent e)
   {
      
    }

   //--------------------------------------------------------------------

   public void mousePressed(MouseEvent e)
   {
      // Popups open on mouse press at the point clicked, relative to whichever button was pressed.
      if(e.getSource()==botonRegistrarDesde)
         mostrarMenuEncabezado(e);
      else if(e.getSource()==botonAgregarMas)
         mostrarMenuDetalle(e);
    }
   public void mouseReleased(MouseEvent e)
   {
    }

   //--------------------------------------------------------------------

   private void agregarItemLibre(ActionEvent e)
   {
      // The line dialog starts from an empty line, with the invoice and modo passed in. A null
      // result means the user cancelled and the invoice is left unchanged.
      DocumentLine dline = new DocumentLine();
      ProductLineDialog dialogo = new ProductLineDialog(this,true,dline,factura,modo);
      if(dialogo.getResult() == null)
         return;
      dline = (DocumentLine)dialogo.getResult();
      factura.addLine(dline);
      recalcularTotales();
      // The new line is appended at the end, so the scroll pane is moved to the bottom to show it.
      UtilI.scrollToEnd(scrollDetalle);
      actualizarBotones();
   }

   //--------------------------------------------------------------------

   private void quitarFechaArribo(ActionEvent e)
   {
      // null means no arrival date. actualizarBotones then disables the remove button.
      factura.arrivalDate = null;
      campoFechaArribo.setText("");
      actualizarBotones();
   }

   //--------------------------------------------------------------------

   private void elegirFechaArribo(ActionEvent e)
   {
      // The picker opens on the current arrival date, which may be null. A null result leaves the
      // stored date and the field unchanged.
      VObtFecha dp = new VObtFecha(this,true,factura.arrivalDate);
      if(dp.get() == null)
         return;
      factura.arrivalDate = dp.get();
      campoFechaArribo.setText(""+factura.arrivalDate);
      actualizarBotones();

   }

 //---------------------------------------------------------------------------------
   
   private void guardarFactura()
   {
    // Observations are read only at save time, not during step validation, so text typed on the
    // last tab is always included.
    factura.observations = Util.formatear(areaObservaciones.getText());
    
    Vector errores= new Vector();
    
    try
    {
      // saveInvoice reports validation problems by adding messages to errores, and reports other
      // failures by throwing. After an exception guardado stays false and Guardar stays enabled.
      AppContext.DataAccess.saveInvoice(AppContext.Session,factura,new Vector(),new Vector(),errores);
    }
    catch(Exception e)
    {
      UtilI.showError(this,e);
      return;
    }

    // Messages are joined one per line into a single dialog. For example, two messages A and B
    // show as "A\nB\n". The invoice is then not treated as saved.
    if(errores.size() > 0)
    {
      String msg = "";
      for(int t=0;t<errores.size();t++)
        msg = msg+errores.get(t)+"\n";
      UtilI.showMessage(this,msg);
      return;
    }

    // Marking the invoice saved locks the wizard: Back, Listo and Cancel disable, observations
    // turn read-only, and Imprimir and TERMINAR enable on the last step.
    guardado = true;
    actualizarBotones();
  }

 //---------------------------------------------------------------------------------
 

   private void agregarRecargo(ActionEvent e)
   {
      // A null result from the surcharge picker means the user cancelled.
      SurchargeDialog dialogo = new SurchargeDialog(this,true);
      if(dialogo.getResult() == null)
         return;
      Product2 recargo = (Product2)dialogo.getResult();

      // Línea a partir del recargo seleccionado
      DocumentLine dline = new DocumentLine();
      // A surcharge line starts as one unit at the product's price. Its lineNumber is the next
      // position, so with four existing lines it becomes 5.
      dline.quantity = new BigDecimal("1");
      dline.lineNumber = factura.getLines().size()+1;
      dline.code = recargo.code;
      dline.productId = recargo.id;
      dline.lineType = recargo.kind;
      dline.unitPrice = recargo.price;
      dline.tax = new Impuesto(recargo.taxCode);

      // Cargar precio(s) o si no tiene
      Vector lineas;
      try
      {
         // buildLines can turn the template into several lines, and all of them are appended. If
         // it throws, the error is shown and nothing is added.
         lineas = factura.buildLines(dline,recargo);
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
         return;
      }

      for(Enumeration e1=lineas.elements() ; e1.hasMoreElements() ;)
         factura.addLine((DocumentLine)e1.nextElement());

      recalcularTotales();
      UtilI.scrollToEnd(scrollDetalle);
      actualizarBotones();
      // Exactly one resulting line with a zero unit price and a factor of one or less needs a
      // price. The last table row is selected and opened in the editor, because recalcularTotales
      // has just reloaded the table with the new line at the end.
      if(lineas.size()==1 &&
         ((DocumentLine)lineas.get(0)).unitPrice.compareTo(BigDecimal.ZERO)==0 &&
         ((DocumentLine)lineas.get(0)).factor.compareTo(BigDecimal.ONE)<=0)
      {
         // El precio del recargo fue CERO, hay que CAMBIARLO.
         tablaDetalle.setRowSelectionInterval(tablaDetalle.getModel().getRowCount()-1,tablaDetalle.getModel().getRowCount()-1);
         editarLineaSeleccionada();
      }
   }

   //--------------------------------------------------------------------

   private void agregarDescuento(ActionEvent e)
   {
      // Works like agregarRecargo, but the line comes from a discount product chosen in
      // SelectDiscountDialog. Here buildLines is called with no try block around it.
      SelectDiscountDialog dialogo = new SelectDiscountDialog(this,true);
      if(dialogo.getSelection() == null)
         return;
      Product2 pr = (Product2)dialogo.getSelection();

      // Línea a partir del descuento seleccionado
      DocumentLine dline = new DocumentLine();
      dline.quantity = new BigDecimal("1");
      dline.lineNumber = factura.getLines().size()+1;
      dline.code = pr.code;
      dline.productId = pr.id;
      dline.lineType = pr.kind;
      dline.unitPrice = pr.price;
      dline.tax = new Impuesto(pr.taxCode);

      // Cargar precio o si no tiene
      Vector lineas = factura.buildLines(dline,pr);

      for(Enumeration e1=lineas.elements() ; e1.hasMoreElements() ;)
         factura.addLine((DocumentLine)e1.nextElement());

      recalcularTotales();
      UtilI.scrollToEnd(scrollDetalle);
      actualizarBotones();
      // The same zero-price rule as for surcharges: a single line with a zero price and a factor
      // of at most one is opened for editing right away.
      if(lineas.size()==1 &&
         ((DocumentLine)lineas.get(0)).unitPrice.compareTo(BigDecimal.ZERO)==0 &&
         ((DocumentLine)lineas.get(0)).factor.compareTo(BigDecimal.ONE)<=0)
      {
         // El precio fue CERO, hay que CAMBIARLO.
         tablaDetalle.setRowSelectionInterval(tablaDetalle.getModel().getRowCount()-1,tablaDetalle.getModel().getRowCount()-1);
         editarLineaSeleccionada();
      }
   }

   //--------------------------------------------------------------------

   private void agregarProducto(ActionEvent e)
   {
      // Pedir CANTIDAD
      BigDecimal cant = UtilI.askDecimal(this,"Cantidad","1",0L,false,DocumentTypes.QUANTITY_DECIMALS);
      // The quantity is asked first, with "1" as the default. Cancelling returns null and stops
      // before the product search opens.
      if(cant == null)
         return;

      // Seleccionar PRODUCTO
      DocumentLine dline = new DocumentLine();
      dline.quantity = cant;
      ProductSearchDialog dialogo = new ProductSearchDialog(this,true);
      if(dialogo.getSelectedProduct() == null)
         return;
      Product2 pr = dialogo.getSelectedProduct();
      dline.code = pr.code;
      dline.productId = pr.id;
      dline.description = pr.description;
      try
      {
         // The supplier's own code for the product depends on factura.supplierId, which
         // cargarProveedor set during step 0. A lookup failure shows the error and abandons the
         // line.
         dline.supplierCode = AppContext.CatalogService.supplierProductCode(AppContext.Session,pr.id,factura.supplierId);
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
         return;
      }
      dline.unit = pr.unit.name;
      dline.tax = new Impuesto(pr.taxCode);

      // Cargar precio(s) del PRODUCTO
      try
      {
         // The purchase price is looked up by product, the invoice's price type and its supplier,
         // then applied to the line before the user reviews it.
         dline.applyPurchasePrice(AppContext.CatalogService.loadSupplierPrice(AppContext.Session,pr.id,0,factura.totals.priceType,factura.supplierId));
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
         return;
      }

      // The prepared line goes through the line dialog so quantity, price or description can be
      // adjusted. Cancelling there discards it.
      ProductLineDialog dialogo2 = new ProductLineDialog(this,true,dline,factura,modo);
      if(dialogo2.getResult() == null)
         return;
      dline = (DocumentLine)dialogo2.getResult();
      factura.addLine(dline);
      recalcularTotales();
      UtilI.scrollToEnd(scrollDetalle);
      actualizarBotones();
   }

   //--------------------------------------------------------------------

   private void buscarProveedor(ActionEvent e)
   {
      // -1 means no supplier was chosen. If the supplier then fails to load, focus stays where it
      // was.
      SupplierSelectDialog dialogo = new SupplierSelectDialog(this,true);
      if(dialogo.getSelectedId()==-1)
         return;
      if(!cargarProveedor(dialogo.getSelectedId()))
         return;
      campoReferencia.requestFocus();
   }

   //--------------------------------------------------------------------

   private void nuevoProveedor(ActionEvent e)
   {
      // The id of the supplier returned by the dialog is reloaded through cargarProveedor, so the
      // fields show the stored record rather than the returned object.
      SupplierDialog nuevo = new SupplierDialog(this,true,-1,true);
      if(nuevo.getResult()==null)
         return;
      if(!cargarProveedor(((Supplier2)nuevo.getResult()).id))
         return;
      botonSiguiente.requestFocus();
   }

   //--------------------------------------------------------------------

   private void verDatosProveedor(ActionEvent e)
   {
      // After the record dialog closes, the supplier is reloaded by id so edits made there appear
      // here. If the reload finds nothing, the supplier fields are cleared.
      SupplierDialog ficha = new SupplierDialog(this,true,proveedor.id,false);
      cargarProveedor(proveedor.id);
      actualizarBotones();
   }

   //--------------------------------------------------------------------

   private void seleccionarCentroCosto(ActionEvent e)
   {
      // A null result means no cost centre was chosen and nothing changes.
      CostCenterDialog2 dc = new CostCenterDialog2(this,true);
      if(dc.getResult()==null)
         return;
      CostCenter cc = (CostCenter)dc.getResult();
      factura.costCenterId = cc.id;
      // The display text is rebuilt from factura.getCostCenterIds rather than from the single
      // centre just picked.
      actualizarCentrosCosto();
      campoCondEntrega.requestFocus();
   }

   //--------------------------------------------------------------------

   /** Muestra los Centros de Costo de esta Invoice. */
   private void actualizarCentrosCosto()
   {
      // Each id is looked up for its code and name. Entries are joined with "; ", with the code
      // placed before the name when present. For example, two ids with codes "A1" and "" and names
      // X and Y give "A1 X; Y".
      Vector ids = factura.getCostCenterIds();
      String res = "";
      for(int t=0;t<ids.size();t++)
      {
         int cc = ((Integer)ids.get(t)).intValue();
         String cod, nom;
         try
         {
            cod = AppContext.DataAccess.getCostCenterCode(AppContext.Session,cc);
            nom = AppContext.DataAccess.getCostCenterName(AppContext.Session,cc);
         }
         catch(Exception ex)
         {
           // If a lookup fails, the method returns before setText, so the field keeps its previous
           // text.
           UtilI.showError(this,ex);
            return;
         }
         if(t>0)
            res = res+"; ";
         if(cod.length()>0)
            res = res+cod+" "+nom;
         else
            res = res+nom;
      }
      campoCentroCosto.setText(res);
   }

   //--------------------------------------------------------------------

   private void clickEnTabla(MouseEvent e)
   {
      // Single clicks only change the selection. A double click opens the selected line for
      // editing.
      if(e.getClickCount()!=2)
      return;

      editarLineaSeleccionada();
   }

   /// ---------------------------------------------------------------------------------------------------
   private void editarLineaSeleccionada()
   {
      // Needs a selected row. The row index is used directly as an index into factura.lines.
      int i = tablaDetalle.getSelectedRow();
      // Works on a copy, so cancelling any of the dialogs below leaves the stored line untouched.
      DocumentLine charge = ((DocumentLine)factura.lines.get(i)).copy();
      if(factura.foreignCurrency>0) // CUIDADO antes de editar, convertir hasta la PRECISION de presentación

       charge.roundToDisplay();

      DocumentLine charge2;
      // The dialog depends on lineType: 0 uses the product line dialog, 4 the document line
      // dialog, and every other type the charge dialog. Only the first two are given the invoice.
      if(charge.lineType==0)
      {
         ProductLineDialog dialogo = new ProductLineDialog(this,true,charge,factura,modo);
         if(dialogo.getResult() == null)
            return;
         charge2 = (DocumentLine)dialogo.getResult();
      }
      else if(charge.lineType==4)
      {
         DocumentLineDialog dialogo = new DocumentLineDialog(this,true,charge,factura,modo);
         if(dialogo.getResult() == null)
            return;
         charge2 = (DocumentLine)dialogo.getResult();
      }
      else
      {
         DocumentChargeDialog dialogo = new DocumentChargeDialog(this,true,charge,modo);
         if(dialogo.getResult() == null)
            return;
         charge2 = dialogo.getResult();
      }

      // dejar registrada la MODIFICACION
      if(factura.foreignCurrency>0)
         factura.setLine(charge2,i);
      else
         factura.setLine(charge2,i);
      // setLine has put the edited copy back at position i, so totals and the table are rebuilt
      // from the updated lines.
      recalcularTotales();
      actualizarBotones();
   }

   /// ---------------------------------------------------------------------------------------------------
   
   private void retroceder(ActionEvent e)
    {
      // Going back runs no checks. Values already copied into the invoice by earlier validation
      // stay there.
      paso--;
      actualizarBotones();
    }

   //--------------------------------------------------------------------------------------------------------

   private boolean cargarProveedor(int supplierId)
   {
      Supplier2 supplier;
      try
      {
         // If the catalog returns null, the display is cleared and false is returned without a
         // message. An exception shows the error and leaves the display unchanged.
         supplier = AppContext.CatalogService.getSupplier(AppContext.Session,supplierId);
         if(supplier == null)
         {
           
            limpiarProveedor();
            return false;
         }
      }
      catch(Exception e)
      {
        UtilI.showError(this,e);
         return false;
      }
      // Only after a successful load does the supplier replace proveedor and its id go into the
      // invoice. Callers handle focus themselves.
      proveedor = supplier;
      campoRut.setText(supplier.rut);
      campoNombreProveedor.setText(supplier.name);
      campoNombreCorto.setText(supplier.shortName);
      // Notes pass through Util.toDisplayText before being placed in the read-only text area.
      areaNotasProveedor.setText(Util.toDisplayText(supplier.notes));
      factura.supplierId = supplier.id;
      actualizarBotones();
      return true;
   }

   //--------------------------------------------------------------------

   private void cargarTablaDetalle()
   {//Cargar la tabla Detalle
      // In pesos the lines are loaded as stored. Otherwise the rounding loader gets the foreign
      // currency so amounts show in it. The exempt flag passed is true only when
      // contexto.exemptMode is 1.
      if(radioPesos.isSelected())
      {
         Vector detalle = factura.getLines();
         InvoiceHelper.loadDetailTable(this,tablaDetalle,detalle,contexto.exemptMode==1);
      }
      else
      {
         Vector detalle = factura.getLines();
         InvoiceHelper.loadDetailTableRounded(this,tablaDetalle,detalle,
                  contexto.exemptMode==1,factura.foreignCurrency,true);
      }
      // The cost-centre text is rebuilt on every table reload, since the ids come from the
      // invoice's lines and header.
      actualizarCentrosCosto();
   }

    //--------------------------------------------------------------------

   private void refrescarEncabezado()
   {
      // Re-enables every component of the dialog, then shows the issue date if one is set.
      UtilI.enableComponents(this,true);
      if(factura.issueDate!=null)
         campoFechaEmision.setText(""+factura.issueDate);
      // recalcularTotales already ends by reloading the table, so this path loads the table twice.
      recalcularTotales();
      cargarTablaDetalle();
   }

   //--------------------------------------------------------------------

   private void recalcularTotales()
   {
      // The rate field is cleared first and filled again below only when the invoice has a rate.
      campoMonedaTc.setText("");

      // Mostrar TOTALES según MONEDA
      if(factura.foreignTotals.hasRate() && radioDolar.isSelected())
      {
         // Foreign totals are shown only when a rate exists and the foreign button is selected.
         // Each amount is formatted for the invoice's foreign currency.
         campoDescuentoGlobal.setText(Util.getSValorTotalPantalla(factura.foreignTotals.globalDiscount,factura.foreignCurrency));
         campoRecargoGlobal.setText(Util.getSValorTotalPantalla(factura.foreignTotals.globalSurcharge,factura.foreignCurrency));
         campoExento.setText(Util.getSValorTotalPantalla(factura.foreignTotals.exempt,factura.foreignCurrency));
         campoNeto.setText(Util.getSValorTotalPantalla(factura.foreignTotals.net,factura.foreignCurrency));
         campoIva.setText(Util.getSValorTotalPantalla(factura.foreignTotals.vat,factura.foreignCurrency));
         campoImpuesto.setText(Util.getSValorTotalPantalla(factura.foreignTotals.additionalTaxes,factura.foreignCurrency));
         campoTotal.setText(Util.getSValorTotalPantalla(factura.foreignTotals.total,factura.foreignCurrency));
         campoTipoCambio.setText(Util.getSMoneda(factura.foreignCurrency));
         campoMonedaTc.setText(Util.getCifraConPuntos(Util.quitarCeros(factura.foreignTotals.rate)));
      }
      else // en pesos
      {
         // Pesos totals are shown by plain string conversion of each stored value.
         campoDescuentoGlobal.setText(""+factura.totals.globalDiscount);
         campoRecargoGlobal.setText(""+factura.totals.globalSurcharge);
         campoExento.setText(""+factura.totals.exempt);
         campoNeto.setText(""+factura.totals.net);
         campoIva.setText(""+factura.totals.vat);
         campoImpuesto.setText(""+factura.totals.additionalTaxes);
         campoTotal.setText(""+factura.totals.total);

         // With a rate set, the pesos view still shows the foreign currency symbol and rate.
         // Without one, the invoice's own currency symbol is shown.
         if(factura.foreignTotals.hasRate())
         {
            campoTipoCambio.setText(Util.getSMoneda(factura.foreignCurrency));
            campoMonedaTc.setText(Util.getCifraConPuntos(Util.quitarCeros(factura.foreignTotals.rate)));
         }
         else
         {
            campoTipoCambio.setText(Util.getSMoneda(factura.currency));
         }
      }

      // Detalle por MONEDA
      cargarTablaDetalle();
   }

    //--------------------------------------------------------------------

   private void teclaEnTabla(KeyEvent e)
   {
      // Only the Delete key removes lines. Every other key is ignored.
      if(e.getKeyCode()!=KeyEvent.VK_DELETE)
         return;

      // Quitar los ítems seleccionados
      int[] filas = UtilI.getSelectedRows(tablaDetalle);
      if(filas.length==0)
         return;

      // Rows are removed from the highest index down, so earlier removals do not shift the indexes
      // still to be removed. For example, selected rows 1 and 3 remove 3 first, then 1.
      for(int t=filas.length-1;t>=0;t--)
      {
         int fi = filas[t];
         factura.removeLine(fi);
      }

      recalcularTotales();
      actualizarBotones();
	}

   //--------------------------------------------------------------------

   private void elegirFechaEmision(ActionEvent e)
   {
      // A null result keeps the current date. No button depends on the issue date, so
      // actualizarBotones is not called.
      VObtFecha dp = new VObtFecha(this,true,factura.issueDate);
      if(dp.get() == null)
         return;
      factura.issueDate = dp.get();
      campoFechaEmision.setText(""+factura.issueDate);
   }

   //--------------------------------------------------------------------

   private void siguiente(ActionEvent e)
   {
      // Next and TERMINAR both go through the same validation. On the last step it resets to a new
      // invoice instead of advancing.
      this.validarYAvanzar();
   }

   //--------------------------------------------------------------------

   private void validarYAvanzar()
   {
      // Commits any edits still pending in text fields before their values are read below.
      UtilI.commitEdits(this);

      if(paso==0) // Proveedor
      {
         // When the invoice has no cost centre, the field shows a placeholder so step 2 does not
         // appear blank.
         if(factura.costCenterId == 0)
            campoCentroCosto.setText("* no clasificado *");
         // A reference number is required. When it is missing, focus returns to the field and paso
         // stays at 0.
         if(campoReferencia.getText().length()==0)
         {
            UtilI.showMessage(this,"Ingrese Número de Referencia");
            campoReferencia.requestFocus();
            return;
         }
         factura.referenceNumber = campoReferencia.getText();
         try
         {
            // The duplicate check uses the reference, document type and supplier. Any match blocks
            // advancing, and so does a server error.
            if(AppContext.DataAccess.invoiceExists(AppContext.Session,factura.referenceNumber,factura.documentType,factura.supplierId))
            {
               UtilI.showMessage(this,"YA EXISTE Invoice registrada del proveedor con ese Número de Referencia");
               return;
            }
         }
         catch(Exception e)
         {
           UtilI.showError(this,e);
            return;
         }

         // Guardar datos del proveedor
         try
         {
            // Copies the selected supplier's data into the invoice's own supplier snapshot. A
            // failure keeps the wizard on step 0.
            InvoiceHelper.fillSnapshotFromLine(factura.supplierData,proveedor,null);
         }
         catch(Exception ex)
         {
           UtilI.showError(this,ex);
            return;
         }
      }
      else if(paso==1) // Detalle
      {
         // Leaving the detail step needs at least one line, no negative total, and a confirmed
         // currency while the checkbox is visible.
         if(factura.getLines().size()==0)
         {
            UtilI.showMessage(this,"Debe agregar algún Detalle.");
            return;
         }
         if(factura.hasNegativeTotal())
         {
            UtilI.showMessage(this,"Hay un total negativo, eso no es admisible.");
            return;
         }
         if(checkMonedaConfirmada.isVisible() && !checkMonedaConfirmada.isSelected())
         {
            UtilI.showWarning(this,"Indique o confirme la MONEDA en que están los valores.");
            return;
         }

         // Notes are copied from the Notas sub-tab only when step 1 passes.
         factura.notes = Util.formatear(areaNotas.getText());
      }
      else if(paso==2) // Mas Datos
      {
         // Step 2 copies the free-text fields into the invoice. Bank, dates and port were already
         // written to it when they were selected.
         factura.supplierData.atencion = campoAtencion.getText();
         factura.deliveryTerms = campoCondEntrega.getText();
         factura.paymentTerms = campoCondPago.getText();
         factura.quotation = campoCotizacion.getText();
         factura.creditLetterNumber = campoNroCarta.getText();
         factura.importDeclarationNumber = campoNroDecIngreso.getText();
         factura.vessel = campoBarco.getText();
         factura.billOfLading = campoBl.getText();
      }
      else // termina el asistente
      {
         // Reached when paso is 3, through TERMINAR. The wizard starts over with a fresh invoice
         // instead of advancing past the last tab.
         reiniciarFactura();
         return;
      }

      // Only a step that passed its checks gets here. Every early return leaves paso unchanged,
      // which is how listo detects a failed step.
      paso++;
      actualizarBotones();
   }

    //---------------------------------------------------------------------------------
    
   private void cancelar(ActionEvent e)
   {
      // Discards the in-memory invoice and returns to step 0 without any server call.
      reiniciarFactura();
   }

    //---------------------------------------------------------------------------------

   private void mostrarMenuEncabezado(MouseEvent e)
   {
     // Shows the loader menu at the press point on the button.
     menuEncabezado.show(e.getComponent(),e.getX(),e.getY());
   }

    //---------------------------------------------------------------------------------
    
   private void desdeSolicitudCotizacion(ActionEvent e)
   {
      // A null answer means the prompt was cancelled.
      String nroS = UtilI.askText(this,"Número de Solicitud de Cotización");
      if(nroS == null)
         return;
      // Text rejected by Validador.esInt is not parsed. A message is shown instead.
      if(!Validador.esInt(nroS,1))
      {
         UtilI.showMessage(this,"Ingrese un número válido");
         return;
      }
      int nro = Integer.parseInt(nroS);
      // The loader takes a list, so a single request number is wrapped in one.
      Vector nros = new Vector();
      nros.add(Integer.valueOf(nro));
      boolean ok = cargarDesdeSolicitudes(nros);
      if(!ok)
         return;
   }

    //---------------------------------------------------------------------------------
    
   private void desdeFacturaNueva(ActionEvent e)
   {
      // Copies an earlier invoice into a new one and leaves the original as it is. -1 from the
      // search dialog means no invoice was chosen.
      InvoiceSearchDialog dialogo = new InvoiceSearchDialog(this,true);
      if(dialogo.getInternalId()==-1)
         return;
      long nro = dialogo.getInternalId();
      int tipo = dialogo.getDocumentType();
      Invoice anter;
      try
      {
         anter = dialogo.loadInvoice();
      }
      catch(Exception e1)
      {
        UtilI.showError(this,e1);
         return;
      }
      // A null load means no record exists for that document type and number. The message names
      // both.
      if(anter == null)
      {
         UtilI.showMessage(this,"NO HAY REGISTRO de "+DocumentTypes.name(tipo)+" N°"+nro);
         return;
      }
      // Status 1 marks a cancelled invoice. The message says it has nothing to recover, so nothing
      // is copied.
      if(anter.status == 1)
      {
         UtilI.showMessage(this,"La Invoice indicada ESTÁ ANULADA, no tiene datos que rescatar.");
         return;
      }
      // Resets, then loads the earlier invoice's supplier. An empty name field afterwards means
      // that load failed, and copying stops.
      reiniciarFactura();
      cargarProveedor(anter.supplierId);
      if(campoNombreProveedor.getText().length()==0)
         return;

      // copiar ENCABEZADO
      factura.documentType = anter.documentType;
      // The earlier reference is put in the field and step 0 validation runs on it. Its outcome is
      // not checked, so the copying below happens whether or not paso advanced.
      campoReferencia.setText(""+anter.referenceNumber);
      validarYAvanzar();
      // Branch, warehouse and price list are copied directly onto the invoice.
      factura.branchId = anter.branchId;
      factura.warehouseId = anter.warehouseId;
      factura.priceList = anter.priceList;

      // rescatar detalle
      for(Enumeration e1=anter.getLines().elements() ; e1.hasMoreElements() ;)
      {
         // Each detail line of the earlier invoice is appended in its original order.
         DocumentLine dl1 = (DocumentLine)e1.nextElement();
         factura.addLine(dl1);
      }
      // These values go into text fields and reach the invoice only when step 2 is validated. This
      // path copies neither the import declaration number nor the issue date.
      campoAtencion.setText(anter.attention);
      campoBarco.setText(anter.vessel);
      areaNotas.setText(anter.notes);
      campoCotizacion.setText(anter.quotation);
      campoNroCarta.setText(anter.creditLetterNumber);
      campoCondEntrega.setText(anter.deliveryTerms );
      campoCondPago.setText(anter.paymentTerms);

      campoBl.setText(anter.billOfLading );

      // Bank, dates and port are written straight to the invoice. Their text fields are filled
      // only for values that are present.
      factura.bankId = anter.bankId;
      factura.shipmentDate = anter.shipmentDate;
      factura.arrivalDate = anter.arrivalDate;
      factura.arrivalPortId = anter.arrivalPortId;
      if(factura.shipmentDate != null)
         campoFechaEmbarque.setText(""+factura.shipmentDate);
      if(factura.arrivalDate != null)
         campoFechaArribo.setText(""+factura.arrivalDate);

      // Display names are looked up only for non-zero ids. A failed lookup shows the error and
      // skips the final refresh.
      try
      {
         if(factura.bankId  != 0)
            campoBanco.setText(AppContext.DataAccess.getBancoNombre(AppContext.Session,factura.bankId ));
         if(factura.arrivalPortId !=0)
            campoPuertoArribo.setText(AppContext.CatalogService.portName(AppContext.Session,factura.arrivalPortId));
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
         return;
      }
      actualizarCentrosCosto();
      recalcularTotales();
      actualizarBotones();
   }

    //---------------------------------------------------------------------------------
    
   private void desdeFacturaModificar(ActionEvent e)
   {
      // ELIMINA la Invoice anterior y COPIA los datos....
      InvoiceSearchDialog dialogo = new InvoiceSearchDialog(this,true);
      // -1 means nothing was chosen. The checks below match desdeFacturaNueva until the delete.
      if(dialogo.getInternalId()==-1)
         return;
      long nro = dialogo.getInternalId();
      int tipo = dialogo.getDocumentType();
      Invoice anter;
      try
      {
         anter = dialogo.loadInvoice();
      }
      catch(Exception e1)
      {
        UtilI.showError(this,e1);
         return;
      }
      if(anter == null)
      {
         UtilI.showMessage(this,"NO HAY REGISTRO de "+DocumentTypes.name(tipo)+" N°"+nro);
         return;
      }
      if(anter.status == 1)
      {
         UtilI.showMessage(this,"La Invoice indicada ESTÁ ANULADA, no tiene datos que rescatar.");
         return;
      }
      // Deleting the earlier invoice needs its own permission and an explicit confirmation before
      // anything is removed.
      if(!Permiso.ok(1130))
      {
         UtilI.showMessage(this,"No tiene permiso para eliminar la Invoice anterior");
         return;
      }
	  if(!UtilI.confirm(this,"La Invoice original se ELIMINARÁ, y a continuación podrá modificar datos para guardar nuevamente.\n" +
        "Desea continuar?"))
		  return;

      try
      {
         // Confirms that the supplier still exists before the delete, so the original is not
         // removed when its supplier could not be reloaded afterwards.
         if(AppContext.CatalogService.getSupplier(AppContext.Session,anter.supplierId) == null)
         {
            UtilI.showMessage(this,"No se puede cargar el proveedor de la Invoice indicada.");
            return;
         }
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
         return;
      }

      try
      {
         // The original is deleted on the server before the copy is built. From here on, its data
         // exists only in this dialog until it is saved again.
         AppContext.DataAccess.deleteInvoice(AppContext.Session,anter.internalId,anter.documentType);
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
         return;
      }

      // The same reset and supplier load as in the new-invoice path. An empty name stops the copy,
      // after the delete has already happened.
      reiniciarFactura();
      cargarProveedor(anter.supplierId);
      if(campoNombreProveedor.getText().length()==0)
         return;


      // copiar ENCABEZADO
      factura.documentType = anter.documentType;
      campoReferencia.setText(""+anter.referenceNumber);
      validarYAvanzar();
      factura.branchId = anter.branchId;
      factura.warehouseId = anter.warehouseId;
      factura.priceList = anter.priceList;

      // rescatar detalle
      for(Enumeration e1=anter.getLines().elements() ; e1.hasMoreElements() ;)
      {
         DocumentLine dl1 = (DocumentLine)e1.nextElement();
         factura.addLine(dl1);
      }
      campoAtencion.setText(anter.attention);
      campoBarco.setText(anter.vessel);
      areaNotas.setText(anter.notes);
      campoCotizacion.setText(anter.quotation);
      campoNroCarta.setText(anter.creditLetterNumber);
      // Unlike the new-invoice copy, this path also restores the import declaration number and the
      // original issue date.
      campoNroDecIngreso.setText(anter.importDeclarationNumber);
      campoCondEntrega.setText(anter.deliveryTerms );
      campoCondPago.setText(anter.paymentTerms);

      campoBl.setText(anter.billOfLading );

      factura.issueDate = anter.issueDate;

      factura.bankId = anter.bankId;
      factura.shipmentDate = anter.shipmentDate;
      factura.arrivalDate = anter.arrivalDate;
      factura.arrivalPortId = anter.arrivalPortId;

      // The issue date field is set directly because this method replaced the date kept by the
      // reset.
      campoFechaEmision.setText(""+factura.issueDate);
      if(factura.shipmentDate != null)
         campoFechaEmbarque.setText(""+factura.shipmentDate);
      if(factura.arrivalDate != null)
         campoFechaArribo.setText(""+factura.arrivalDate);

      try
      {
         if(factura.bankId  != 0)
            campoBanco.setText(AppContext.DataAccess.getBancoNombre(AppContext.Session,factura.bankId ));
         if(factura.arrivalPortId !=0)
            campoPuertoArribo.setText(AppContext.CatalogService.portName(AppContext.Session,factura.arrivalPortId));
      }
      catch(Exception ex)
      {
        UtilI.showError(this,ex);
         return;
      }

      actualizarCentrosCosto();
      recalcularTotales();
      actualizarBotones();
   }

    //---------------------------------------------------------------------------------
    
   private void desdeCotizacion(ActionEvent e)
   {
      // Reading quotes requires at least one of two permissions. Without both, the prompt is not
      // shown.
      if(!Permiso.ok(750) &&
         !Permiso.ok(754))
      {
         UtilI.showMessage(this,"No tiene permiso para leer cotizaciones.");
         return;
      }
      String nroS = UtilI.askText(this,"Número de Cotización");
      if(nroS == null)
         return;
      if(!Validador.esInt(nroS,1))
      {
         UtilI.showMessage(this,"Ingrese un número válido");
         return;
      }
      int nro = Integer.parseInt(nroS);
      Vector nros = new Vector();
      nros.add(Integer.valueOf(nro));
      // The number is wrapped in a list for cargarDesdeCotizaciones. A false result needs no
      // further action here.
      boolean ok = cargarDesdeCotizaciones(nros);
      if(!ok)
         return;
   }

   //--------------------------------------------------------------------

   private void desdeNotaVenta(ActionEvent e)
   {
      // Any one of three permissions allows reading sales notes.
      if(!Permiso.ok(810) &&
         !Permiso.ok(811) &&
         !Permiso.ok(814))
      {
         UtilI.showMessage(this,"No tiene permiso para leer notas de venta.");
         return;
      }
      String nroS = UtilI.askText(this,"Número de Nota de Venta");
      if(nroS == null)
         return;
      if(!Validador.esInt(nroS,1))
      {
         UtilI.showMessage(this,"Ingrese un número válido");
         return;
      }
      int nro = Integer.parseInt(nroS);
      Vector nros = new Vector();
      nros.add(Integer.valueOf(nro));
      // The sales note loader also takes a list, so the single number is wrapped.
      boolean ok = cargarDesdeNotasVenta(nros);
      if(!ok)
         return;
   }

   //--------------------------------------------------------------------

   private void seleccionarMoneda(ActionEvent e)
   {
      // -1 means cancelled. 0 selects pesos. Any other value is a foreign currency code, which
      // needs a rate.
      VObtTipoMoneda dialogo = new VObtTipoMoneda(this,true);
      if(dialogo.get() == -1)
         return;
      if(dialogo.get() != 0)
      {
         // The rate prompt has no default. Cancelling leaves the currency unchanged.
         BigDecimal d = UtilI.askDecimal(this,"Tipo Cambio?",null,0L,false,2);
         if(d == null)
            return;
         // The invoice takes the currency and rate. The foreign button is relabelled with the
         // currency symbol and selected, so totals switch to that currency.
         factura.setForeignCurrency(dialogo.get(),d);
         checkMonedaConfirmada.setSelected(true);
         radioDolar.setText(Util.getSMoneda(factura.foreignCurrency));
         radioDolar.setSelected(true);
         recalcularTotales();
         // The rate text is set after recalcularTotales, because that method clears the field
         // first.
         campoMonedaTc.setText(Util.getCifraConPuntos(Util.quitarCeros(d)));
         actualizarBotones();
      }
      else
      {
         // Es en pesos
         factura.clearForeignCurrency();
         // The pesos path clears the rate, confirms the currency and switches the view back to
         // pesos.
         campoMonedaTc.setText("");
         checkMonedaConfirmada.setSelected(true);
         radioPesos.setSelected(true);
         recalcularTotales();
         actualizarBotones();
      }
   }

   //--------------------------------------------------------------------

   private void listo(ActionEvent e)
   {
      // Runs validation repeatedly until step 3. A failed step leaves paso unchanged, and the loop
      // stops on that tab. For example, from step 0 with valid data it goes 0 to 1 to 2 to 3 and
      // then saves. At step 3 it saves straight away.
      while(paso != 3)
      {
         int pasoAntes = paso;
         this.validarYAvanzar();
         if(paso == pasoAntes)
            return;
      }
      // Terminar
      guardarFactura();
   }

    //---------------------------------------------------------------------------------
   
   private void mostrarMenuDetalle(MouseEvent e)
   {
      // A disabled button still receives mouse presses, so the check keeps the popup closed.
      if(!botonAgregarMas.isEnabled())
         return;

      menuDetalle.show(e.getComponent(),e.getX(),e.getY());
   }

   //--------------------------------------------------------------------

   private void moverDetalleAbajo(ActionEvent e)
   {
      // Removes the selected line, reinserts it one position lower and renumbers. For example,
      // with lines a,b,c and row 0 selected: remove a gives b,c, insert at 1 gives b,a,c, and row
      // 1 is selected.
      int fi = tablaDetalle.getSelectedRow() ;
      DocumentLine dl = (DocumentLine)factura.lines.get(fi);
      factura.lines.remove(dl);
      factura.lines.insertElementAt(dl,fi+1);
      factura.renumberLines();
      cargarTablaDetalle();
      // Reselects the moved line at its new row when it landed there. Otherwise the old row stays
      // selected.
      if(factura.lines.get(fi+1) == dl)
         tablaDetalle.setRowSelectionInterval(fi+1,fi+1);
      else
         tablaDetalle.setRowSelectionInterval(fi,fi);
      actualizarBotones();
   }

    //---------------------------------------------------------------------------------
   
   private void moverDetalleArriba(ActionEvent e)
    {
      // The mirror of moving down. For example, with lines a,b,c and row 2 selected: remove c
      // gives a,b, insert at 1 gives a,c,b, and row 1 is selected.
      int fi = tablaDetalle.getSelectedRow();
      DocumentLine dl = (DocumentLine)factura.lines.get(fi);
      factura.lines.remove(dl);
      factura.lines.insertElementAt(dl,fi-1);
      factura.renumberLines();
      cargarTablaDetalle();
      if(factura.lines.get(fi-1) == dl)
         tablaDetalle.setRowSelectionInterval(fi-1,fi-1);
      else
         tablaDetalle.setRowSelectionInterval(fi,fi);
      actualizarBotones();

    }

    //---------------------------------------------------------------------------------
    
   private void seleccionarPuerto(ActionEvent e)
   {
      // PUERTO DE ARRIBO
      PortSelectDialog dialogo = new PortSelectDialog(this,true);
      // A null selection means no port was chosen, and the current port stays.
      if(dialogo.getSelected() == null)
         return;
      ArrivalPort donde = (ArrivalPort)dialogo.getSelected();
      factura.arrivalPortId = donde.id;
      campoPuertoArribo.setText(donde.name);
      actualizarBotones();
   }

    //---------------------------------------------------------------------------------
   
   private void quitarPuerto(ActionEvent e)
   {
      // A port id of 0 means none. This matches the greater-than-zero check that enables the
      // remove button.
      factura.arrivalPortId= 0 ;
      campoPuertoArribo.setText("");
      actualizarBotones();
   }

 //---------------------------------------------------------------------------------------------------
 
   private void editarFechaEmbarque(ActionEvent e) //Fecha de embarque
   {
      // The picker opens on the current shipment date. A null result keeps it.
      VObtFecha dp = new VObtFecha(this,true,factura.shipmentDate);
      if(dp.get() == null)
         return;
      factura.shipmentDate = dp.get();
      campoFechaEmbarque.setText(""+factura.shipmentDate);  //Campo fecha de embarque
      actualizarBotones();
   }

 //---------------------------------------------------------------------------------------------------

   private void quitarFechaEmbarque(ActionEvent e)
   {
      // A null shipment date means none, and actualizarBotones then disables the remove button.
      factura.shipmentDate = null;
      campoFechaEmbarque.setText("");
      actualizarBotones();
   }

 //---------------------------------------------------------------------------------------------------
 
   private void seleccionarBanco(ActionEvent e)
   {	  
      // A null result keeps the current bank. After a choice, focus moves to the letter of credit
      // number field.
      BankSelectDialog dialogo = new BankSelectDialog(this,true);
      if(dialogo.getResult() == null)
         return;
      Bank banco = dialogo.getResult();
      factura.bankId = banco.id;
      campoBanco.setText(banco.name);
      actualizarBotones();
      campoNroCarta.requestFocus();
   }

 //---------------------------------------------------------------------------------------------------
 
   private void quitarBanco(ActionEvent e)
   {
      // A bank id of 0 means none. This matches both the enable check and the non-zero name lookup
      // in the copy loaders.
      factura.bankId = 0;
      campoBanco.setText("");
      actualizarBotones();
   }

 //---------------------------------------------------------------------------------------------------
 
   private void blIngresado(ActionEvent e)
   {
      // Enter in the bill of lading field opens the shipment date picker. A null event is passed
      // because the handler does not use it.
      this.editarFechaEmbarque(null);
   }

 //---------------------------------------------------------------------------------------------------
 
   private void guardar(ActionEvent e)
   {
      // The Guardar button saves directly without running the step validations. listo runs them
      // first.
      guardarFactura();
   }

 //---------------------------------------------------------------------------------------------------
 
   private void imprimir(ActionEvent e)
   {
    // Prints from the invoice held in memory. The button is enabled only after a save, but it
    // stays hidden since initialization.
    InvoicePrinter fp = new InvoicePrinter(this,null);
    fp.loadInvoice(factura);
    fp.printInvoice();
  }

  //---------------------------------------------------------------------------------------------------
  
   private void registrarPago(ActionEvent e)
   {
      // sin acción
  }

    //---------------------------------------------------------------------------------

   private void referenciaIngresada(ActionEvent e)
   {
      // Enter in the reference field advances only when Next is enabled, which at step 0 means a
      // supplier is shown.
      if(botonSiguiente.isEnabled())
         siguiente(null);
   }
            
    //---------------------------------------------------------------------------------
    
   private void cambiarTipoCambio(ActionEvent e)
   {
      // Keeps the current foreign currency and replaces only its rate. Cancelling the prompt
      // changes nothing.
      BigDecimal d = UtilI.askDecimal(this,"Tipo Cambio?",null,0L,false,2);
      if(d == null)
         return;
      
      factura.setForeignCurrency(factura.foreignCurrency,d);
      recalcularTotales();
      // Set after recalcularTotales, which clears the rate field on each run.
      campoMonedaTc.setText(Util.getCifraConPuntos(Util.quitarCeros(d)));
      actualizarBotones();
    }

   //---------------------------------------------------------------------------------

   private void pesosSeleccionado(ItemEvent e)
   {
      // Runs only for the selection event, so the deselection event of the other button does not
      // recalculate twice.
      if(radioPesos.isSelected())
      {
         recalcularTotales();
         actualizarBotones();
      }
   }

   //---------------------------------------------------------------------------------

   private void dolarSeleccionado(ItemEvent e)
   {
      if(radioDolar.isSelected())
      {
         recalcularTotales();
         actualizarBotones();
      }
   }

    //---------------------------------------------------------------------------------
    
   private void decIngresoIngresada(ActionEvent e)
   {
      // Enter in the import declaration number opens the cost-centre selector. A null event is
      // passed.
      seleccionarCentroCosto(null);
   }

   //---------------------------------------------------------------------------------

   private void agregarRecargosInternos(ActionEvent e)
   {
      // Agregar RECARGOS INTERNOS
      SurchargeDialog2 dialogo = new SurchargeDialog2(this,true,factura);
      // The surcharges are taken first. The dialog's updated lines then replace the invoice lines
      // by position: the first updated line replaces line 0, the second replaces line 1, and so
      // on. The order of getDetails must therefore match the invoice's own line order.
      if(dialogo.getGlobalSurcharges() == null)
         return;

      // Agregar la línea del recargo
      factura.globalSurcharges = dialogo.getGlobalSurcharges();
      // Reemplazar los ítems ajustados
      for(int t=0;t<dialogo.getDetails().size();t++)
         {
		 DocumentLine dl = (DocumentLine)dialogo.getDetails().get(t);
         factura.setLine(dl,t);
         }

      // Totals and the table are refreshed after the lines are replaced. The RI label then shows
      // if the invoice reports internal surcharges.
      recalcularTotales();
      actualizarBotones();
      
   }

    //---------------------------------------------------------------------------------

   private void desdeOrdenCompra(ActionEvent e) 
   {
	// A null answer means the prompt was cancelled. Non-numeric text is rejected before parsing.
	String orCo = UtilI.askText(this,  "Número de Orden de Compra");
	if (orCo == null)
		return;
    if(!Validador.esInt(orCo,1))
    {
       UtilI.showMessage(this,"Ingrese un número válido");
       return;
    }
    int nro = Integer.parseInt(orCo);
    
	// The loader shows its own messages. A false result needs no further action here.
	boolean ok = cargarDesdeOrdenCompra(nro);
	if (!ok)
		return;
   }

	// ------------------------------------------------------------------------------------------------------

	   private boolean cargarDesdeOrdenCompra(int nroOC) 
	   {
		 PurchaseOrder oc ;

		try {
			// The order number is widened to long and read with the purchase order document type.
			// A null result means no such order.
			oc = AppContext.CatalogService.getPurchaseOrder(
							AppContext.Session,
							(long) nroOC,
							DocumentTypes.PURCHASE_ORDER
							);
			if (oc == null) {
				UtilI.showMessage(this, "La Orden de Compra " + nroOC + " NO EXISTE");
				return false;
			}
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}

		// Status 1 marks a cancelled order, which cannot be copied.
		if (oc.status == 1) {
			UtilI.showMessage(this, "La Orden de Compra " + nroOC + " ESTÁ ANULADA");
			return false;
		}
		// Without either permission, the order's date must equal the server's today. For example,
		// an order dated the previous day is refused.
		if (!Permiso.ok(1150) && 
		    !Permiso.ok(1155) )

		{
			Fecha hoy;
			try {
				hoy = AppContext.DataAccess.getToday(AppContext.Session);
				} 
			catch (Exception e) {
				UtilI.showError(this, e);
				return false;
			}
			if (oc.fecha.compareTo(hoy) != 0) {
				UtilI.showMessage(this,
						    "No tiene permiso para leer la Orden de Compra");
				return false;
			}
		}

		// Rescatar datos de la orden de compra
		reiniciarFactura();
		// The reset has already happened, so if the order's supplier fails to load the dialog is
		// left with an empty invoice.
		if (!cargarProveedor(oc.supplierId))
			return false;

		// Orders whose state is 1 go through normalize before their lines are read.
		if (oc.state == 1)
			oc.normalize();

		// Copiar las líneas de la orden de compra
		Vector oclineas = new Vector();
		// Each order line is copied field by field into a new line: quantity, description,
		// product, unit, code, type and tax. Prices are not taken from the order.
		for (Enumeration e = oc.lines().elements(); e
				.hasMoreElements();) 
		{
			DocumentLine linea = (DocumentLine) e.nextElement();
			DocumentLine lin2 = new DocumentLine();

			lin2.quantity = linea.quantity;
			lin2.description = linea.description;
			lin2.productId = linea.productId;
			lin2.unit = linea.unit;
			lin2.code = linea.code;
			lin2.lineType = linea.lineType;
			lin2.tax = linea.tax;

			// Product lines get their description and purchase price from the catalog, priced with
			// the shared priceDocumentType and the supplier just loaded. One failed lookup aborts
			// the whole load.
			if (lin2.productId != 0) {
				// Cargar desde producto
				try {
					lin2.description = AppContext.CatalogService
							.getProductDescription(
									AppContext.Session,
									lin2.productId
									);
					lin2.applyPurchasePrice(AppContext.CatalogService
							.loadSupplierPrice(
									AppContext.Session,
									lin2.productId,
									0,
									DocumentTypes.priceDocumentType,
									factura.supplierId
									));
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					return false;
				}
			}
			oclineas.add(lin2);
		}
		// Lines are appended only after every lookup has succeeded, so a failure partway through
		// adds none of the order's lines.
		for (Enumeration e = oclineas.elements(); e.hasMoreElements();)
			factura.addLine((DocumentLine) e.nextElement());
		recalcularTotales();

		// Pedir TIPO CAMBIO
		if (oc.currency != Util.MONEDA_PESOS) {
			// A non-peso order asks for a rate in the order's currency. Cancelling returns false,
			// but the lines already added stay on the invoice.
			BigDecimal d = UtilI.askDecimal(
							this,
							"Tipo Cambio "+
									Util.currencyName(oc.currency)+"?",
							null,
							0,
							false,
							2
							);
			if (d == null)
				return false;
			
			// Sets the order's currency and rate, confirms the currency and switches the view to
			// it, as seleccionarMoneda does.
			factura.setForeignCurrency(oc.currency,d);
			checkMonedaConfirmada.setSelected(true);
			radioDolar.setText(Util.getSMoneda(factura.foreignCurrency));
			radioDolar.setSelected(true);
			recalcularTotales();
			campoMonedaTc.setText(Util.getCifraConPuntos(Util.quitarCeros(d)));
		} 
			else 
		{
			// Es en PESOS
			factura.clearForeignCurrency();
			// For a peso order the foreign currency is cleared and the pesos view is selected.
			campoMonedaTc.setText("");
			checkMonedaConfirmada.setSelected(true);
			radioPesos.setSelected(true);
			recalcularTotales();
		}

		// The delivery and payment terms and the quotation go into the Más Datos fields, and reach
		// the invoice when step 2 is validated.
		campoCondEntrega.setText(oc.deliveryTerms);
		campoCondPago.setText(oc.paymentTerms);

		campoCotizacion.setText(oc.quotation );
		
		actualizarBotones();
		return true;
	}
	   
	   
	 // ------------------------------------------------------------------------------------------------------

   /**
    * Carga productos desde una o más Solicitudes de Cotización.
    */
   private boolean cargarDesdeSolicitudes(Vector nrosSC)
   {
      // Today's date is fetched only when neither permission is held, and it is compared only
      // under the same condition below, so it is never compared while null.
      Fecha hoy = null;
      if(!Permiso.ok(5700) && !Permiso.ok(5702))
      {
         try
         {
            hoy = AppContext.DataAccess.getToday(AppContext.Session);
         }
         catch(Exception e)
         {
           UtilI.showError(this,e);
            return false;
         }
      }

      // Validar e incluir las líneas de DETALLE
      Vector scs = new Vector();
      Vector scLineas = new Vector();
      // This local proveedor shadows the field and holds only a supplier id. All requests must
      // share the first one's supplier. For example, requests from suppliers 5 and 6 fail on the
      // second.
      int proveedor = -1;
      for(int t=0;t<nrosSC.size();t++)
      {
         int nroSC = ((Integer)nrosSC.get(t)).intValue();
         SolicitudCotizacion sc;
         try
         {
            sc = AppContext.CatalogService.getQuoteRequest(AppContext.Session,nroSC);
         }
         catch(Exception e)
         {
           UtilI.showError(this,e);
            return false;
         }
         if(sc == null)
         {
            UtilI.showMessage(this,"La solicitud de cotización "+nroSC+" NO EXISTE");
            return false;
         }
         if(sc.status == 1)
         {
            UtilI.showMessage(this,"La solicitud de cotización "+nroSC+" ESTÁ ANULADA");
            return false;
         }
         if(t==0)
            proveedor = sc.supplierId;
         else if(sc.supplierId != proveedor)
         {
            UtilI.showMessage(this,"Debe seleccionar S.C.s del MISMO Proveedor");
            return false;
         }
         if(!Permiso.ok(5700) && !Permiso.ok(5702))
            if(sc.date.compareTo(hoy) != 0)
            {
               UtilI.showMessage(this,"No tiene permiso para leer S.C.s de fecha no actual");
               return false;
            }
         // The requests and all of their lines are collected first, so any failing request stops
         // the load before the current invoice is reset.
         scs.add(sc);
         scLineas.addAll(sc.lines);
      }

      // Rescatar datos de la primera solicitud de cotización
      reiniciarFactura();
      // A failed supplier load returns false after the reset, which leaves an empty invoice.
      if(!cargarProveedor(proveedor))
         return false;
      solicitudes = scs;
      // Payment terms, requester, cost centre and currency all come from the first request only.
      factura.paymentTerms = ((SolicitudCotizacion)scs.get(0)).paymentTerms;
      campoCondPago.setText(factura.paymentTerms);
      factura.requesterId = ((SolicitudCotizacion)scs.get(0)).requesterId;
      factura.costCenterId = ((SolicitudCotizacion)scs.get(0)).costCenterId;
      String cc;
      try
      {
         // Only the cost centre's code is shown. A failed lookup returns false with the lines not
         // yet added.
         cc = AppContext.DataAccess.getCostCenterCode(AppContext.Session,factura.costCenterId);
      }
      catch(Exception e)
      {
        UtilI.showError(this,e);
         return false;
      }
      campoCentroCosto.setText(cc);
      factura.currency = ((SolicitudCotizacion)scs.get(0)).currency;

      // Cargar detalle
      for(Enumeration e = scLineas.elements() ; e.hasMoreElements() ;)
      {
         // Request lines copy only quantity, description, product id, unit and code. No price,
         // type or tax is set here.
         DocumentLine linea = (DocumentLine)e.nextElement();
         DocumentLine lin2 = new DocumentLine();
         lin2.quantity = linea.quantity;
         lin2.description = linea.description;
         lin2.productId = linea.productId;
         lin2.unit = linea.unit;
         lin2.code = linea.code;
         factura.addLine(lin2);
         }
      recalcularTotales();

      actualizarBotones();
      
      return true;
   }

   //--------------------------------------------------------------------

   /**
    * Carga ítems desde Cotizaciones.
    */
   private boolean cargarDesdeCotizaciones(Vector nrosC)
   {
      // Validar e incluir las líneas de DETALLE
      Vector cots = new Vector();
      // Unlike the other loaders, quotes have no date restriction, because the permission check is
      // done by the caller.
      Vector cLineas = new Vector();
      for(int t=0;t<nrosC.size();t++)
      {
         int nroC = ((Integer)nrosC.get(t)).intValue();
         Quote cot;
         try
         {
            cot = AppContext.DataAccess.getQuote(AppContext.Session,nroC,DocumentTypes.QUOTE);
         }
         catch(Exception e)
         {
           UtilI.showError(this,e);
            return false;
         }
         if(cot == null)
         {
            UtilI.showMessage(this,"La cotización "+nroC+" NO EXISTE");
            return false;
         }
         if(cot.status == 1)
         {
            UtilI.showMessage(this,"La cotización "+nroC+" ESTÁ ANULADA");
            return false;
         }
         cots.add(cot);
         Vector lineas = cot.getLines();
         for(Enumeration e = lineas.elements() ; e.hasMoreElements() ;)
         {
            DocumentLine linea = (DocumentLine)e.nextElement();
            DocumentLine lin2 = new DocumentLine();
            lin2.quantity = linea.quantity;
            lin2.description = linea.description;
            lin2.productId = linea.productId;
            lin2.unit = linea.unit;
            lin2.code = linea.code;
            lin2.lineType = linea.lineType;
            lin2.tax = linea.tax;

            // Product lines are priced with the supplier the invoice had before the reset below,
            // since factura.supplierId has not been replaced yet.
            if(lin2.productId != 0)
            {
               // Cargar desde producto
               try
               {
                  lin2.description = AppContext.CatalogService.getProductDescription(AppContext.Session,lin2.productId);
                  lin2.applyPurchasePrice(AppContext.CatalogService.loadSupplierPrice(AppContext.Session,lin2.productId,0,DocumentTypes.priceDocumentType,factura.supplierId));
               }
               catch(Exception ex)
               {
                 UtilI.showError(this,ex);
                  return false;
               }
            }
            // The lines are gathered across all quotes first, so a failure leaves the current
            // invoice untouched.
            cLineas.add(lin2);
         }
      }

      // Conservar el proveedor previo
      int proveedor = factura.supplierId;
      // The reset wipes the supplier, so its id was saved just before. It is loaded again when
      // positive, and the result is not checked.
      reiniciarFactura();
      if(proveedor > 0)
         cargarProveedor(proveedor);
      // Copied lines are appended in quote order after the supplier is restored.
      for(Enumeration e = cLineas.elements() ; e.hasMoreElements() ;)
         factura.addLine((DocumentLine)e.nextElement());
      recalcularTotales();

      actualizarBotones();
      return true;
   }

   //--------------------------------------------------------------------

   private boolean cargarDesdeNotasVenta(Vector nrosNV)
   {
      // Without either permission, only sales notes dated today can be read. Today's date is
      // fetched only in that case.
      Fecha hoy = null;
      if(!Permiso.ok(810) && !Permiso.ok(814) )
      {
         try
         {
            hoy = AppContext.DataAccess.getToday(AppContext.Session);
         }
         catch(Exception e)
         {
           UtilI.showError(this,e);
            return false;
         }
      }

      // Validar e incluir las líneas de DETALLE
      Vector nvs = new Vector();
      Vector nvLineas = new Vector();
      for(int t=0;t<nrosNV.size();t++)
      {
         // The Integer in the list is widened to long for the sales note lookups.
         long nroNV = ((Integer)nrosNV.get(t)).intValue();
         NotaVenta nv;
         try
         {
            nv = AppContext.DataAccess.getSalesNote(AppContext.Session,nroNV,DocumentTypes.SALES_NOTE);
         }
         catch(Exception e)
         {
           UtilI.showError(this,e);
            return false;
         }
         if(nv == null)
         {
            UtilI.showMessage(this,"La Nota de Venta "+nroNV+" NO EXISTE");
            return false;
         }
         if(nv.status == 1)
         {
            UtilI.showMessage(this,"La Nota de Venta "+nroNV+" ESTÁ ANULADA");
            return false;
         }
         // The same permission pair as above, so hoy is always set whenever this comparison runs.
         if(!Permiso.ok(810) && !Permiso.ok(814) )
            if(nv.date.compareTo(hoy) != 0)
            {
               UtilI.showMessage(this,"No tiene permiso para leer notas de venta de fecha no actual");
               return false;
            }
         try
         {
            // The sales note's complement is loaded separately. A failure aborts the whole load.
            nv.complement = AppContext.DataAccess.loadSalesNoteComplement(AppContext.Session,nroNV,DocumentTypes.SALES_NOTE);
         }
         catch(Exception e)
         {
           UtilI.showError(this,e);
            return false;
         }
         nvs.add(nv);
         Vector lineas = nv.lines();
         for(Enumeration e = lineas.elements() ; e.hasMoreElements() ;)
         {
            DocumentLine linea = (DocumentLine)e.nextElement();
            DocumentLine lin2 = new DocumentLine();
            lin2.quantity = linea.quantity;
            lin2.description = linea.description;
            lin2.productId = linea.productId;
            lin2.unit = linea.unit;
            lin2.code = linea.code;
            lin2.lineType = linea.lineType;
            lin2.tax = linea.tax;

            if(lin2.productId != 0)
            {
               // Cargar desde producto
               try
               {
                  lin2.description = AppContext.CatalogService.getProductDescription(AppContext.Session,lin2.productId);
                  lin2.applyPurchasePrice(AppContext.CatalogService.loadSupplierPrice(AppContext.Session,lin2.productId,0,DocumentTypes.priceDocumentType,factura.supplierId));
               }
               catch(Exception ex)
               {
                  UtilI.showError(this,ex);
                 return false;
               }
            }
            // Referencia a la línea de la nota de venta de origen
            ItemRef ref = new ItemRef();
            // Each copied line keeps a reference to its source: sales note number and type,
            // original line number and quantity.
            ref.documentNumber = nroNV;
            ref.documentType = DocumentTypes.SALES_NOTE;
            ref.lineNumber = linea.lineNumber;
            ref.quantity = linea.quantity;
            lin2.references.add(ref);
            nvLineas.add(lin2);
         }
      }

      // Conservar el proveedor previo
      int proveedor = factura.supplierId;
      // As with quotes, the reset wipes the supplier, so the saved id is loaded again when
      // positive before the lines are appended.
      reiniciarFactura();
      if(proveedor > 0)
         cargarProveedor(proveedor);
      for(Enumeration e = nvLineas.elements() ; e.hasMoreElements() ;)
         factura.addLine((DocumentLine)e.nextElement());
      recalcularTotales();
      actualizarBotones();
      return true;
   }


}

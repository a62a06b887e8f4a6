/*
 * Runs a Swing wizard that builds a work order for a vehicle and its client, then saves, previews,
 * prints, mails or bills it. The field paso is both the wizard step and the index of the one
 * enabled tab: 0 picks the vehicle, 1 edits lines and prices, 2 fills extra data, and 3 saves and
 * outputs. Each handler changes the shared ordenTrabajo and then calls actualizarEstado, which
 * recomputes the usable buttons and tabs from paso, the saved, sent and connection flags, and user
 * permissions. avanzarPaso checks each step and copies its fields into the order before paso
 * grows. reiniciarOrden needs the configuration and printer that cargarOrden loads before it.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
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

import reutil.Util;
import reutil.UtilI;

/**
 * Implements every listener interface itself. Each widget registers this dialog, and the interface
 * methods at the end route each event to a private handler by comparing its source. Order lines
 * live in ordenTrabajo.lines and are shown in tablaDetalles as one row per line, in the same
 * order.
 */
public class EmisionOrdenTrabajo extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {
    /**
     * Ranges from 0 to 3. Only avanzarPaso raises it, after a step passes its checks; pasoAtras
     * lowers it and reiniciarOrden sets it back to 0. actualizarEstado uses it directly as a tab
     * index, so a value outside 0..3 would break setEnabledAt.
     */
    private int paso = 0;
    /**
     * Passed unchanged to the line and discount editor dialogs; reiniciarOrden sets it to 3 for
     * every new order.
     */
    private int modo;
    /**
     * Set when saving fails with a RemoteException, so the server may or may not have stored the
     * order. While it is true, actualizarEstado disables Back, Next, Cancel and Done and shows the
     * red label, which leaves Guardar as the way to retry.
     */
    private boolean conexionInterrumpida = false;
    /**
     * Loaded in cargarOrden only when the user lacks both permission 810 and permission 811. When
     * set, it replaces the client's seller in cargarSeleccion, disables the seller button and
     * supplies the cash or credit margin sent with the step-1 price check.
     */
    private facturacion.ent.Seller vendedorUsuario = null;
    /**
     * Hold the last loaded vehicle and client. limpiarCampos resets the client to an empty one;
     * its id and idVendedor feed last-price lookups and the default seller chosen when leaving
     * step 0.
     */
    private facturacion.ent.Vehicle vehiculo = new facturacion.ent.Vehicle();
    private facturacion.ent.Client cliente = new facturacion.ent.Client();
    /**
     * First client branch whose facturacionAqui is 1, or null when no branch has it; it feeds the
     * recipient snapshot built when leaving step 0.
     */
    private reutil.Sucursal sucursalCliente;
    /**
     * Price lists used to price new product and service lines. The global list is replaced from
     * the client's data on every vehicle load and must be set before any line is priced. The
     * partial list is optional and is sent as id -1 when null.
     */
    private facturacion.ent.PriceList listaParcial = null;
    private facturacion.ent.PriceList listaGlobal = null;
    private facturacion.ent.WorkOrder5 ordenTrabajo;
    /**
     * Becomes true only after cargarOrdenExistente loads an order, and is passed to
     * guardarOrdenTrabajo on save. Together with ordenExistente, it makes a vehicle reload keep
     * the order's seller and payment condition.
     */
    private boolean modificando = false;
    /**
     * Builds the preview inside panelPreview, and prints or exports the order. cargarOrden creates
     * it from the configuration. reiniciarOrden and actualizarEstado both read it, so it must
     * exist before the first reset.
     */
    private WorkOrderPrinter6 paginador;
    /**
     * Set after a successful print. Together with enviado, it decides whether TERMINAR asks for
     * confirmation before starting a new order.
     */
    private boolean preparado = false;
    private boolean enviado = false;
    /**
     * Set once the PDF viewer has been opened; while it is true, the file path field stays hidden
     * even after sending.
     */
    private boolean pdfAbierto = false;
    /**
     * True once the current order is saved. It locks Back, Cancel, Done and Guardar, and unlocks
     * mailing, printing, billing and TERMINAR.
     */
    private boolean guardada = false;
    /**
     * When not null, it locks vehicle search and creation, the quote field and the seller button,
     * and Cancel closes the dialog instead of resetting; reiniciarOrden sets it back to null.
     */
    private facturacion.ent.Quote ordenExistente = null;
    /**
     * Copied from the configuration; when it equals EMISION_CON_IVA, every new order starts with
     * prices that include VAT.
     */
    private int tipoEmision = 0;
    /**
     * Loaded once in cargarOrden. It decides which optional controls are visible, whether an order
     * may have no lines and which discount buttons appear.
     */
    private facturacion.ent.ConfiguracionOrden configuracion;
    /**
     * Tracks whether the detail tabs are stretched over the hidden price-list panel; only
     * alternarPanelDetalle toggles it.
     */
    private boolean panelPlegado = false;
    private JButton botonEmitirDesde;
    private JButton botonAtras;
    private JButton botonBoleta;
    private JButton botonBuscar;
    private JButton botonCancelar;
    private JButton botonCentroCosto;
    private JButton botonCondPago;
    private JButton botonActualizarDatos;
    private JButton botonAtencion;
    private JButton botonDescuento;
    private JButton botonDescuentoMonto;
    private JButton botonDescuentoPorcentaje;
    private JButton botonEncargado;
    private JButton botonFactura;
    private JButton botonEmision;
    private JButton botonFechaEntrega;
    private JButton botonFechaLlegadaOc;
    private JButton botonGuardar;
    private JButton botonEnviarEmail;
    private JButton botonHoraLlegadaOc;
    private JButton botonImprimir;
    private JButton botonLiquidador;
    private JButton botonListaGlobal;
    private JButton botonListaParcial;
    private JButton botonListo;
    private JButton botonEnvioRepuestos;
    private JButton botonPaginaSiguiente;
    private JButton botonPaginaAnterior;
    private JButton botonMoneda;
    private JButton botonNuevo;
    private JButton botonProducto;
    private JButton botonLimpiarFecha;
    private JButton botonLimpiarHoraLlegada;
    private JButton botonLimpiarLiquidador;
    private JButton botonLimpiarLista;
    private JButton botonLimpiarEnvio;
    private JButton botonRecargo;
    private JButton botonServicio;
    private JButton botonSiguiente;
    private JButton botonSucursal;
    private JButton botonItemLibre;
    private JButton botonVendedor;
    private JCheckBox checkConValores;
    private JCheckBox checkInmediata;
    private JCheckBox checkMoneda;
    private JCheckBox checkPxC;
    private JCheckBox checkPreciosIva;
    private JCheckBox checkUltimoPrecio;
    private JLabel etiquetaPaso1Vehiculo;
    private JLabel etiquetaAgregar;
    private JLabel etiquetaModelo;
    private JLabel etiquetaPatente;
    private JLabel etiquetaAnio;
    private JLabel etiquetaGlobal;
    private JLabel etiquetaKilometraje;
    private JLabel etiquetaChasis;
    private JLabel etiquetaMotor;
    private JLabel etiquetaPaso3;
    private JLabel etiquetaFechaLlegadaOc;
    private JLabel etiquetaPaso2;
    private JLabel etiquetaCliente;
    private JLabel etiquetaNombreCorto;
    private JLabel etiquetaEmision;
    private JLabel etiquetaRecargoGlobal;
    private JLabel etiquetaEmitirDesde;
    private JLabel etiquetaObservaciones;
    private JLabel etiquetaHoraLlegadaOc;
    private JLabel etiquetaExento;
    private JLabel etiquetaPaso1Guardar;
    private JLabel etiquetaImpuesto;
    private JLabel etiquetaMarca;
    private JLabel etiquetaPaso2Verifique;
    private JLabel etiquetaNeto;
    private JLabel etiquetaIva;
    private JLabel etiquetaTotal;
    private JPanel panelNotas;
    private JPanel panelPreciosIva;
    private JPanel panelPaginacion;
    private JPanel panelDetalles;
    private JPanel panelPaginacionVacio;
    private JPanel panelEmitirDesde;
    private JPanel panelTotales;
    private JPanel panelPrincipal;
    private JPanel panelEnviarImprimir;
    private JPanel panelVehiculoTab;
    private JPanel panelImpresion;
    private JPanel panelBoletaFactura;
    private JPanel panelVehiculoSeleccionado;
    private JPanel panelBotonesInferiores;
    private JScrollPane scrollNotas;
    private JScrollPane scrollMasDatos;
    private JScrollPane scrollObservaciones;
    private JLabel etiquetaAtencion;
    private JLabel etiquetaLiquidador;
    private JLabel etiquetaFechaEntrega;
    private JLabel etiquetaSucursal;
    private JLabel etiquetaCentroCosto;
    private JLabel etiquetaCondEntrega;
    private JLabel etiquetaSiniestro;
    private JLabel etiquetaEnvioRepuestos;
    private JLabel etiquetaCotizacion;
    private JLabel etiquetaDescuentoGlobal;
    private JLabel etiquetaParcial;
    private JLabel etiquetaLugarEntrega;
    private JLabel etiquetaModalidad;
    private JLabel etiquetaMoneda;
    private JLabel etiquetaPaginaActual;
    private JLabel etiquetaNotaGuardada;
    private JLabel etiquetaConexionInterrumpida;
    private JLabel etiquetaOrdenCompra;
    private JLabel etiquetaCondPago;
    private JLabel etiquetaUbicacionArchivo;
    private JLabel etiquetaVendedor;
    private JLabel etiquetaEncargado;
    private JMenuItem menuCotizacion;
    private JMenuItem menuOrdenNueva;
    private JMenuItem menuOrdenModificar;
    private JPanel panelAgregar;
    private JPanel panelAtencion;
    private JPanel panelCentroCosto;
    private JPanel panelCondEntrega;
    private JPanel panelCotizacion;
    private JPanel panelDatosOrden;
    private JPanel panelEncargado;
    private JPanel panelEnvioRepuestos;
    private JPanel panelFechaEntrega;
    private JPanel panelFechas;
    private JPanel panelLiquidador;
    private JPanel panelListaPrecios;
    private JPanel panelLugarEntrega;
    private JPanel panelMasDatosContenido;
    private JPanel panelSiniestro;
    private JPanel panelOrdenCompra;
    private JPanel panelMasDatos;
    private JPanel panelSucursal;
    private JPanel panelPreview;
    private JTabbedPane pestanasPrincipales;
    private JPanel panelVendedor;
    private JPopupMenu menuContextual;
    private JScrollPane scrollDetalles;
    private JTabbedPane pestanasDetalle;
    private JTable tablaDetalles;
    private JTextField campoAnio;
    private JTextField campoCentroCosto;
    private JTextField campoChasis;
    private JTextField campoCliente;
    private JTextArea areaNotas;
    private JTextField campoCondEntrega;
    private JTextField campoCondPago;
    private JTextField campoAtencion;
    private JTextField campoCotizacion;
    private JTextField campoDescuentoGlobal;
    private JTextArea areaObservaciones;
    private JTextField campoEncargado;
    private JTextField campoEnvioRepuestos;
    private JTextField campoExento;
    private JTextField campoFechaEmision;
    private JTextField campoFechaEntrega;
    private JTextField campoFechaLlegadaOc;
    private JTextField campoHoraLlegadaOc;
    private JTextField campoImpuesto;
    private JTextField campoIva;
    private JTextField campoKilometraje;
    private JTextField campoLiquidador;
    private JTextField campoListaGlobal;
    private JTextField campoListaParcial;
    private JTextField campoLugarEntrega;
    private JTextField campoMarca;
    private JTextField campoModelo;
    private JTextField campoMoneda;
    private JTextField campoMotor;
    private JTextField campoSiniestro;
    private JTextField campoNeto;
    private JTextField campoNombreCorto;
    private JTextField campoOrdenCompra;
    private JTextField campoPatente;
    private JTextField campoRutaArchivo;
    private JTextField campoRecargoGlobal;
    private JTextField campoSucursal;
    private JTextField campoTotal;
    private JTextField campoVendedor;

    /**
     * Passes no product, so agregarItemDesdeCatalogo asks for one in the discount picker with
     * neither the percent nor the amount flag set.
     */
    private void agregarDescuento(ActionEvent evt) {
        agregarItemDesdeCatalogo((facturacion.ent.Product2) null, false, false);
    }

    /**
     * Adds the lines a discount or surcharge product expands to. With a null product, the discount
     * picker chooses one, and cancelling it adds nothing; the two flags only reach that picker.
     * The order's generarDetalles may return several lines, and all of them are appended before
     * the totals and the table refresh.
     */
    private void agregarItemDesdeCatalogo(facturacion.ent.Product2 productoConPrecio, boolean porcentaje, boolean monto) {
        if (productoConPrecio == null) {
            SelectDiscountDialog dialogoDescuentos = new SelectDiscountDialog(this, true, porcentaje, monto);
            if (dialogoDescuentos.getSelection() == null) {
                return;
            }
            productoConPrecio = (facturacion.ent.Product2) dialogoDescuentos.getSelection();
        }
        // The template line always has quantity 1; its description, ids, type, subtype, percent
        // and tax come from the product.
        facturacion.ent.DocumentLine linea = new facturacion.ent.DocumentLine();
        linea.quantity = new BigDecimal("1");
        linea.description = productoConPrecio.description;
        linea.productId = productoConPrecio.id;
        linea.lineType = productoConPrecio.type;
        linea.subtype = productoConPrecio.subtype;
        linea.percent = productoConPrecio.percent;
        linea.tax = new facturacion.ent.Impuesto(productoConPrecio.codigoImpuesto);
        Vector lineas = this.ordenTrabajo.generarDetalles(linea, productoConPrecio);
        for (facturacion.ent.DocumentLine linea2 : (Vector<facturacion.ent.DocumentLine>) lineas) {
            this.ordenTrabajo.agregarDetalle(linea2);
        }
        actualizarTotales();
        UtilI.scrollToEnd(this.scrollDetalles);
        actualizarEstado();
        // Reads as requiereEdicion == 1 OR (percent zero AND total at most 1), because && binds
        // tighter than ||. For example, a single line with percent 0 and total 0 opens the editor
        // at once, while one with percent 10 opens it only when the product requires editing.
        // Because editarDetalle is called with true, cancelling that editor removes the line
        // again.
        if (lineas.size() == 1 && (productoConPrecio.requiereEdicion == 1 || ((facturacion.ent.DocumentLine) lineas.get(0)).percent.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lineas.get(0)).total.compareTo(BigDecimal.ONE) <= 0)) {
            // The new line is the last row because refrescarDetalles lists the order's lines in
            // order, one row each; selecting it is how editarDetalle finds it.
            this.tablaDetalles.setRowSelectionInterval(this.tablaDetalles.getModel().getRowCount() - 1, this.tablaDetalles.getModel().getRowCount() - 1);
            editarDetalle(true);
        }
    }

    /**
     * Adds a line not tied to the catalog: it asks for the quantity first, then lets the product
     * line editor fill in the rest. Cancelling either dialog leaves the order unchanged.
     */
    private void agregarItemLibre(ActionEvent evt) {
        // Offers 1 as the default, with the decimals allowed by DECIMALES_CANTIDAD; a null result
        // ends the action.
        BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.DECIMALES_CANTIDAD);
        if (cantidad == null) {
            return;
        }
        facturacion.ent.DocumentLine documentLine = new facturacion.ent.DocumentLine();
        documentLine.quantity = cantidad;
        ProductLineDialog solicitudItemLibreDialog = new ProductLineDialog(this, true, documentLine, this.ordenTrabajo, this.modo);
        if (solicitudItemLibreDialog.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine lineaFinal = (facturacion.ent.DocumentLine) solicitudItemLibreDialog.getResult();
        this.ordenTrabajo.agregarDetalle(lineaFinal);
        actualizarTotales();
        UtilI.scrollToEnd(this.scrollDetalles);
        actualizarEstado();
    }

    /**
     * Affects only lines priced later, since no existing line is touched. actualizarEstado then
     * disables the clear button, because the partial list is now null.
     */
    private void quitarListaParcial(ActionEvent evt) {
        this.listaParcial = null;
        this.campoListaParcial.setText("");
        actualizarEstado();
    }

    /**
     * Picks a list from the dialog in PARCIAL mode; the choice only affects lines priced
     * afterwards.
     */
    private void seleccionarListaParcial(ActionEvent evt) {
        PriceListDialog listaParcialDialog = new PriceListDialog(this, true, facturacion.ent.PriceList.PARCIAL, false);
        if (listaParcialDialog.getResult() == null) {
            return;
        }
        this.listaParcial = (facturacion.ent.PriceList) listaParcialDialog.getResult();
        this.campoListaParcial.setText(this.listaParcial.name);
        actualizarEstado();
    }

    /**
     * Unlike the partial list, the global list has no clear button, and every vehicle load
     * replaces it from the client data.
     */
    private void seleccionarListaGlobal(ActionEvent evt) {
        PriceListDialog listaGlobalDialog = new PriceListDialog(this, true, facturacion.ent.PriceList.GLOBAL, false);
        if (listaGlobalDialog.getResult() == null) {
            return;
        }
        this.listaGlobal = (facturacion.ent.PriceList) listaGlobalDialog.getResult();
        this.campoListaGlobal.setText(this.listaGlobal.name);
    }

    /**
     * Adds a service line: quantity, then a service from the search dialog, then a price, then the
     * line editor. The price comes from the client's last price when the U.P. box is checked and
     * one exists, otherwise from the price lists. Any cancel or lookup error stops the action with
     * nothing added.
     */
    private void agregarServicio(ActionEvent evt) {
        BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.DECIMALES_CANTIDAD);
        if (cantidad == null) {
            return;
        }
        facturacion.ent.DocumentLine documentLine = new facturacion.ent.DocumentLine();
        // Numbered after the current last line, so the first line gets 1.
        documentLine.lineNumber = this.ordenTrabajo.lines.size() + 1;
        documentLine.quantity = cantidad;

        ServiceSearchDialog servicioSearchDialog = new ServiceSearchDialog(this, true);
        if (servicioSearchDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Product2 producto = servicioSearchDialog.getResult();
        documentLine.description = producto.description;
        documentLine.productId = producto.id;
        documentLine.lineType = producto.type;
        documentLine.code = producto.code;
        if (this.checkUltimoPrecio.isSelected()) {
            reutil.Informe data;
            // Row 0 of the report holds the last unit price in column 0 and the last discount
            // percent in column 1. An empty report leaves unitPrice untouched, so the list lookup
            // below runs if it is still zero.
            try {
                data = facturacion.app.AppContext.DataAccess.obtenerUltimoPrecio(facturacion.app.AppContext.Session, this.cliente.id, producto.id, this.ordenTrabajo.preciosConIva);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (data.size() != 0) {
                documentLine.unitPrice = (BigDecimal) data.get(0, 0);
                // The discount cell may come back as a String instead of a number; in that case,
                // no discount is copied.
                if (!(data.get(0, 1) instanceof String)) {
                    documentLine.discountPercent = (BigDecimal) data.get(0, 1);
                }
            }
        }
        // A zero price means no last price was applied, so the price lists are consulted. A last
        // price of exactly zero also falls through to the lists.
        if (documentLine.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int idListaParcial = -1;
            if (this.listaParcial != null) {
                idListaParcial = this.listaParcial.id;
            }
            facturacion.ent.Price precio;
            try {
                // Services always pass false as the last flag, whereas products pass the PxC box;
                // listaGlobal must already have been set by a vehicle load.
                precio = facturacion.app.AppContext.DataAccess.obtenerPrecio(facturacion.app.AppContext.Session, facturacion.ent.DocumentTypes.currentBranch.id, this.ordenTrabajo.clientId, producto.id, this.listaGlobal.id, idListaParcial, this.ordenTrabajo.preciosConIva, documentLine.quantity, false);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            documentLine.applyPrice(precio);
        }
        // The tax is attached after pricing, from the service's own tax code.
        documentLine.tax = new facturacion.ent.Impuesto(producto.codigoImpuesto);

        // The editor receives the priced line, and only the line it returns is added.
        DocumentLineDialog servicioDialog = new DocumentLineDialog(this, true, documentLine, this.ordenTrabajo, this.modo);
        if (servicioDialog.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine lineaEditada = (facturacion.ent.DocumentLine) servicioDialog.getResult();
        this.ordenTrabajo.agregarDetalle(lineaEditada);
        actualizarTotales();
        UtilI.scrollToEnd(this.scrollDetalles);
        actualizarEstado();
    }

    /**
     * Adds the lines a chosen surcharge product expands to, numbering the template after the last
     * line. It uses the same single-line rule as agregarItemDesdeCatalogo but without
     * requiereEdicion: one line with percent 0 and total at most 1 opens the editor, and
     * cancelling it removes that line.
     */
    private void agregarRecargo(ActionEvent evt) {
        facturacion.ent.Product2 producto;

        SurchargeDialog recargoDialog = new SurchargeDialog(this, true);
        if (recargoDialog.getResult() == null) {
            return;
        }
        producto = (facturacion.ent.Product2) recargoDialog.getResult();
        facturacion.ent.DocumentLine linea = new facturacion.ent.DocumentLine();
        linea.quantity = new BigDecimal("1");
        linea.lineNumber = this.ordenTrabajo.getDetalles().size() + 1;
        linea.description = producto.description;
        linea.productId = producto.id;
        linea.lineType = producto.type;
        linea.subtype = producto.subtype;
        linea.percent = producto.percent;
        linea.tax = new facturacion.ent.Impuesto(producto.codigoImpuesto);
        Vector lineasGeneradas = this.ordenTrabajo.generarDetalles(linea, producto);
        for (facturacion.ent.DocumentLine lineaGenerada : (Vector<facturacion.ent.DocumentLine>) lineasGeneradas) {
            this.ordenTrabajo.agregarDetalle(lineaGenerada);
        }
        actualizarTotales();
        UtilI.scrollToEnd(this.scrollDetalles);
        actualizarEstado();
        if (lineasGeneradas.size() == 1 && ((facturacion.ent.DocumentLine) lineasGeneradas.get(0)).percent.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lineasGeneradas.get(0)).total.compareTo(BigDecimal.ONE) <= 0) {
            this.tablaDetalles.setRowSelectionInterval(this.tablaDetalles.getModel().getRowCount() - 1, this.tablaDetalles.getModel().getRowCount() - 1);
            editarDetalle(true);
        }
    }

    /**
     * Follows the same flow as agregarServicio for stock products. It also copies the unit name,
     * location and part number, and passes the PxC box to the price lookup; its tooltip describes
     * it as quantity-weighted pricing.
     */
    private void agregarProducto(ActionEvent evt) {
        BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.DECIMALES_CANTIDAD);
        if (cantidad == null) {
            return;
        }
        facturacion.ent.DocumentLine documentLine = new facturacion.ent.DocumentLine();
        documentLine.lineNumber = this.ordenTrabajo.lines.size() + 1;
        documentLine.quantity = cantidad;

        ProductSearchDialog productoSearchDialog = new ProductSearchDialog(this, true);
        if (productoSearchDialog.getSelectedProduct() == null) {
            return;
        }
        facturacion.ent.Product2 producto = productoSearchDialog.getSelectedProduct();
        documentLine.description = producto.description;
        documentLine.productId = producto.id;
        documentLine.code = producto.code;
        // producto.unit must not be null here, since its name is read directly.
        documentLine.unit = producto.unit.name;
        documentLine.ubicacion = producto.ubicacion;
        documentLine.tax = documentLine.taxes = new facturacion.ent.Impuesto(producto.codigoImpuesto); // taxes: its exemption as the line editor shows and sets it
        documentLine.numeroParte = producto.numeroParte;
        if (this.checkUltimoPrecio.isSelected()) {
            reutil.Informe data;
            try {
                data = facturacion.app.AppContext.DataAccess.obtenerUltimoPrecio(facturacion.app.AppContext.Session, this.cliente.id, producto.id, this.ordenTrabajo.preciosConIva);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (data.size() != 0) {
                documentLine.unitPrice = (BigDecimal) data.get(0, 0);
                if (!(data.get(0, 1) instanceof String)) {
                    documentLine.discountPercent = (BigDecimal) data.get(0, 1);
                }
            }
        }
        if (documentLine.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int idListaParcial = -1;
            if (this.listaParcial != null) {
                idListaParcial = this.listaParcial.id;
            }
            facturacion.ent.Price precio;
            try {
                precio = facturacion.app.AppContext.DataAccess.obtenerPrecio(facturacion.app.AppContext.Session, facturacion.ent.DocumentTypes.currentBranch.id, this.ordenTrabajo.clientId, producto.id, this.listaGlobal.id, idListaParcial, this.ordenTrabajo.preciosConIva, documentLine.quantity, this.checkPxC.isSelected());
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            documentLine.applyPrice(precio);
        }

        ProductLineDialog productoDialog = new ProductLineDialog(this, true, documentLine, this.ordenTrabajo, this.modo);
        if (productoDialog.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine lineaEditada = (facturacion.ent.DocumentLine) productoDialog.getResult();
        this.ordenTrabajo.agregarDetalle(lineaEditada);
        actualizarTotales();
        UtilI.scrollToEnd(this.scrollDetalles);
        actualizarEstado();
    }

    private void alCargarCliente() {
    }

    /**
     * An id of -1 means the search was closed without a choice. Focus moves to Next only when the
     * vehicle and its client loaded.
     */
    private void buscarVehiculo(ActionEvent evt) {
        VehicleSelectDialog seleccionDialog = new VehicleSelectDialog(this, true);
        if (seleccionDialog.getSelectedId() == -1) {
            return;
        }
        if (seleccionarVehiculo(seleccionDialog.getSelectedId())) {
            this.botonSiguiente.requestFocus();
        }
    }

    /**
     * Opens the vehicle editor with id -1 to create a vehicle, then loads it as if it had been
     * searched; a null result means the editor was cancelled.
     */
    private void nuevoVehiculo(ActionEvent evt) {
        VehicleEditDialog nuevoVehiculoEditDialog = new VehicleEditDialog(this, true, -1, true);
        if (nuevoVehiculoEditDialog.getResult() == null) {
            return;
        }
        if (!seleccionarVehiculo(((facturacion.ent.Vehicle) nuevoVehiculoEditDialog.getResult()).id)) {
            return;
        }
        this.botonSiguiente.requestFocus();
    }

    /**
     * Lets the user edit the current vehicle, then always reloads it, whether or not anything
     * changed. When an order is being modified or was opened as existing, the reload keeps the
     * order's seller and payment condition.
     */
    private void actualizarDatosVehiculo(ActionEvent evt) {
        new VehicleEditDialog(this, true, this.vehiculo.id, false);
        cargarSeleccion(this.vehiculo.id, this.modificando || this.ordenExistente != null);
        actualizarEstado();
    }

    /**
     * Stores the cost center id on the order. If none is chosen, the id stays 0, and leaving step
     * 0 only labels the field as unclassified.
     */
    private void seleccionarCentroCosto(ActionEvent evt) {
        CostCenterDialog2 centroCostoDialog = new CostCenterDialog2(this, true);
        if (centroCostoDialog.getResult() == null) {
            return;
        }
        facturacion.ent.CostCenter costCenter = (facturacion.ent.CostCenter) centroCostoDialog.getResult();
        this.campoCentroCosto.setText(costCenter.name);
        this.ordenTrabajo.idCentroCosto = costCenter.id;
        this.areaNotas.requestFocus();
    }

    /**
     * The order's sellerId receives vendedor.user.id, the same value that cargarSeleccion and
     * avanzarPaso store.
     */
    private void seleccionarVendedor(ActionEvent evt) {
        SellerSelectionDialog vendedorSelectionDialog = new SellerSelectionDialog(this, true);
        if (vendedorSelectionDialog.getSelected() == null) {
            return;
        }
        facturacion.ent.Seller vendedor = (facturacion.ent.Seller) vendedorSelectionDialog.getSelected();
        this.ordenTrabajo.sellerId = vendedor.user.id;
        this.campoVendedor.setText(vendedor.user.name);
    }

    /**
     * A single click only selects; a double click edits the selected line without validating, so
     * cancelling the editor keeps the line.
     */
    private void dobleClickTabla(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        editarDetalle(false);
    }

    /**
     * Opens the editor that matches the selected line's type: 0 gets the product editor, 4 the
     * service editor, and any other type, such as discount 2 or surcharge 1, the discount editor.
     * The result replaces the line at the same index. With validar true, used right after a line
     * is added, cancelling removes the line; with false, cancelling leaves it. Row and line
     * indexes match because refrescarDetalles writes one row per line, in order.
     */
    private void editarDetalle(boolean validar) {
        int indiceSeleccionado = this.tablaDetalles.getSelectedRow();
        if (indiceSeleccionado == -1) {
            return;
        }
        facturacion.ent.DocumentLine documentLine = (facturacion.ent.DocumentLine) this.ordenTrabajo.lines.get(indiceSeleccionado);
        facturacion.ent.DocumentLine itemEditado;
        if (documentLine.lineType == 0) {
            ProductLineDialog productoDialog = new ProductLineDialog(this, true, documentLine, this.ordenTrabajo, this.modo);
            if (productoDialog.getResult() == null) {
                if (validar) {
                    this.ordenTrabajo.quitarDetalle(indiceSeleccionado);
                    actualizarTotales();
                }
                return;
            }
            itemEditado = (facturacion.ent.DocumentLine) productoDialog.getResult();
        } else if (documentLine.lineType == 4) {
            DocumentLineDialog servicioDialog = new DocumentLineDialog(this, true, documentLine, this.ordenTrabajo, this.modo);
            if (servicioDialog.getResult() == null) {
                if (validar) {
                    this.ordenTrabajo.quitarDetalle(indiceSeleccionado);
                    actualizarTotales();
                }
                return;
            }
            itemEditado = (facturacion.ent.DocumentLine) servicioDialog.getResult();
        } else {
            DocumentDiscountDialog descuentoDialog = new DocumentDiscountDialog(this, true, documentLine, this.modo);
            if (descuentoDialog.getResult() == null) {
                if (validar) {
                    this.ordenTrabajo.quitarDetalle(indiceSeleccionado);
                    actualizarTotales();
                }
                return;
            }
            itemEditado = descuentoDialog.getResult();
        }

        this.ordenTrabajo.reemplazarDetalle(itemEditado, indiceSeleccionado);
        actualizarTotales();
        if (validar) {
            UtilI.scrollToEnd(this.scrollDetalles);
        }
        actualizarEstado();
    }

    /**
     * Goes back without any checks and without undoing what the last step copied into the order;
     * actualizarEstado enables Back only from step 1 on and before saving.
     */
    private void pasoAtras(ActionEvent evt) {
        this.paso--;
        actualizarEstado();
    }

    /**
     * Loads a vehicle as a new selection, so the client's seller and payment condition overwrite
     * the order's own.
     */
    private boolean seleccionarVehiculo(int idVehiculo) {
        return cargarSeleccion(idVehiculo, false);
    }

    /**
     * Loads a vehicle, its client, branch, seller and price lists from the server into the order
     * and the step-0 fields, and returns false on any failure. With mantenerCondiciones true, the
     * order keeps its seller and payment condition; the price lists are replaced either way.
     */
    private boolean cargarSeleccion(int idVehiculo, boolean mantenerCondiciones) {
        facturacion.ent.VehicleData result;
        try {
            result = facturacion.app.AppContext.DataAccess.obtenerDatosVehiculo(facturacion.app.AppContext.Session, idVehiculo, facturacion.ent.DocumentTypes.ORDEN_TRABAJO, this.ordenTrabajo.idSucursal);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // A vehicle without a client clears every step-0 field and reports failure. The emptied
        // patent field then keeps Next disabled.
        if (result.datosCliente.client == null) {
            limpiarCampos();
            return false;
        }
        if (!result.datosCliente.client.estaActivo()) {
        }

        this.vehiculo = result.vehiculo;
        this.ordenTrabajo.vehicleId = this.vehiculo.id;

        String modelo = "";
        String marca;
        try {
            marca = facturacion.app.AppContext.DataAccess.nombreMarca(facturacion.app.AppContext.Session, this.vehiculo.brandId);
            // A model id of 0 or less leaves the model field empty and makes no server call.
            if (this.vehiculo.idModelo > 0) {
                modelo = facturacion.app.AppContext.DataAccess.getModelName(facturacion.app.AppContext.Session, this.vehiculo.idModelo);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        this.campoMarca.setText(marca);
        this.campoModelo.setText(modelo);
        this.campoPatente.setText(this.vehiculo.plate);
        this.campoAnio.setText("" + this.vehiculo.year);
        this.campoKilometraje.setText("" + this.vehiculo.kilometraje);
        this.campoChasis.setText(this.vehiculo.chasis);
        this.campoMotor.setText(this.vehiculo.motor);

        this.cliente = result.datosCliente.client;
        this.campoCliente.setText(this.cliente.name);
        this.campoNombreCorto.setText(this.cliente.shortName);
        this.areaObservaciones.setText(Util.toDisplayText(this.cliente.observations));
        this.campoAtencion.setText(this.cliente.attention);
        this.ordenTrabajo.clientId = this.cliente.id;

        this.sucursalCliente = null;
        // Takes the first branch with facturacionAqui == 1; if no branch has it, sucursalCliente
        // stays null.
        for (int i = 0; i < this.cliente.branches.size(); i++) {
            reutil.Sucursal branch = (reutil.Sucursal) this.cliente.branches.get(i);
            if (branch.facturacionAqui == 1) {
                this.sucursalCliente = branch;
                break;
            }
        }
        alCargarCliente();

        facturacion.ent.Seller vendedor;
        // A user bound to a seller always stays the seller; otherwise the client's seller from the
        // same response is used.
        if (this.vendedorUsuario != null) {
            vendedor = this.vendedorUsuario;
        } else {
            try {
                vendedor = result.datosCliente.seller;
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }

        this.listaGlobal = result.datosCliente.globalPriceList;
        this.listaParcial = result.datosCliente.partialPriceList;
        this.campoListaGlobal.setText(this.listaGlobal.name);
        // Cleared first so that a client without a partial list does not keep showing the previous
        // client's list.
        this.campoListaParcial.setText("");
        if (this.listaParcial != null) {
            this.campoListaParcial.setText(this.listaParcial.name);
        }

        // Skipped when reloading an existing order, so its stored seller and payment condition
        // survive.
        if (!mantenerCondiciones) {
            this.ordenTrabajo.sellerId = vendedor.user.id;
            this.campoVendedor.setText(vendedor.user.name);
            this.ordenTrabajo.setCondicionPago(result.datosCliente.paymentCondition, result.datosCliente.paymentDetail);
            this.campoCondPago.setText(this.ordenTrabajo.condicionPago);

            fijarTipoPrecio(this.ordenTrabajo.tipoPrecio);
        }

        actualizarEstado();
        return true;
    }

    /**
     * Users without permission 810 may choose only today; a rejected date leaves the previous one
     * in place.
     */
    private void seleccionarFechaEmision(ActionEvent evt) {
        reutil.VObtFecha selectorFecha = new reutil.VObtFecha(this, true, this.ordenTrabajo.fechaEmision);
        if (selectorFecha.get() == null) {
            return;
        }
        if (!reutil.Permiso.ok(810) && !reutil.UtilFechas.esHoy(selectorFecha.get())) {
            UtilI.showWarning(this, "No tiene permiso para crear notas de venta de otros d\u00edas.");
            return;
        }
        this.ordenTrabajo.fechaEmision = selectorFecha.get();
        this.campoFechaEmision.setText("" + this.ordenTrabajo.fechaEmision);
        fijarTipoPrecio(this.ordenTrabajo.tipoPrecio);
    }

    /**
     * Stores both the payment condition and its instalment detail through setCondicionPago. The
     * detail comes from a second server call keyed by the condition's detailId, and a failure
     * there stores nothing.
     */
    private void seleccionarCondPago(ActionEvent evt) {
        PaymentTermSearchDialog condicionPagoDialog = new PaymentTermSearchDialog(this, true);
        if (condicionPagoDialog.getResult() == null) {
            return;
        }
        facturacion.ent.PaymentCondition condPago = (facturacion.ent.PaymentCondition) condicionPagoDialog.getResult();
        facturacion.ent.PaymentConditionDetail detallePago;
        try {
            detallePago = facturacion.app.AppContext.CatalogService.getPaymentConditionDetail(facturacion.app.AppContext.Session, condPago.detailId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.ordenTrabajo.setCondicionPago(condPago, detallePago);
        this.campoCondPago.setText(condPago.description);
    }

    /**
     * Only stores the price type and focuses the Producto button; no line is repriced here.
     */
    private void fijarTipoPrecio(int tipoPrecio) {
        this.ordenTrabajo.tipoPrecio = tipoPrecio;
        this.botonProducto.requestFocus();
    }

    /**
     * A specific delivery date and immediate delivery exclude each other. Picking a date clears
     * the flag and unchecks the box. The item event this fires reaches alCambiarInmediata, which
     * leaves the date alone because the box is now unchecked.
     */
    private void seleccionarFechaEntrega(ActionEvent evt) {
        reutil.VObtFecha selectorFecha = new reutil.VObtFecha(this, true, this.ordenTrabajo.fechaEntrega);
        if (selectorFecha.get() == null) {
            return;
        }
        this.ordenTrabajo.fechaEntrega = selectorFecha.get();
        this.ordenTrabajo.entregaInmediata = 0;
        this.checkInmediata.setSelected(false);
        this.campoFechaEntrega.setText("" + this.ordenTrabajo.fechaEntrega);
        actualizarEstado();
    }

    /**
     * A result of -1 means cancelled. Changing currency recalculates the order, and checking
     * checkMoneda counts as the currency confirmation that step 1 demands when the box is visible.
     */
    private void seleccionarMoneda(ActionEvent evt) {
        reutil.VObtTipoMoneda selectorMonedaDialog = new reutil.VObtTipoMoneda(this, true);
        if (selectorMonedaDialog.get() == -1) {
            return;
        }
        this.ordenTrabajo.moneda = selectorMonedaDialog.get();
        this.ordenTrabajo.recalcular();
        actualizarTotales();
        this.checkMoneda.setSelected(true);

        actualizarEstado();
    }

    private void siguientePaso(ActionEvent evt) {
        avanzarPaso();
    }

    /**
     * Checks the current step and copies its fields into the order, then raises paso by one. Any
     * failed check returns early and leaves paso as it was, which is how ejecutarListo knows to
     * stop. At step 3 it instead asks for confirmation if nothing was printed or mailed, then
     * starts a new order.
     */
    private void avanzarPaso() {
        UtilI.commitEdits(this);
        // Leaving the vehicle step sets the client's default seller when none is set. It also
        // builds the recipient snapshot from the client and its billing branch, and copies the
        // mileage and engine number.
        if (this.paso == 0) {
            if (this.ordenTrabajo.sellerId == 0) {
                facturacion.ent.Seller vendedor;
                try {
                    vendedor = facturacion.app.AppContext.CatalogService.obtenerVendedor(facturacion.app.AppContext.Session, this.cliente.idVendedor);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                this.ordenTrabajo.sellerId = vendedor.user.id;
                this.campoVendedor.setText(vendedor.user.name);
            }
            if (this.ordenTrabajo.idCentroCosto == 0) {
                this.campoCentroCosto.setText("* no clasificado *");
            }
            try {
                InvoiceHelper.fillSnapshotFromEntity(this.ordenTrabajo.destinatario, this.cliente, this.sucursalCliente);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // cargarSeleccion fills the mileage field from the vehicle's integer mileage, so it
            // parses. An empty or non-numeric text would throw NumberFormatException here.
            this.ordenTrabajo.mileage = Integer.parseInt(this.campoKilometraje.getText());
            this.ordenTrabajo.motor = this.campoMotor.getText();
        } else if (this.paso == 1) {
            // Notes are stored first because the rule below accepts an order without lines only
            // when the configuration allows it, notes are present and the user confirms.
            this.ordenTrabajo.notas = Util.formatear(this.areaNotas.getText());
            if (this.ordenTrabajo.getDetalles().size() == 0) {
                if (this.configuracion.permitirSinDetalles == 0) {
                    UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle.");
                    return;
                }
                if (this.ordenTrabajo.notas.length() == 0) {
                    UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle, o bien indicar observaciones");
                    return;
                }
                if (!UtilI.confirm(this, "No ha indicado detalles, desea continuar as\u00ed?")) {
                    return;
                }
            }
            // Checked before the server price check, so an order with a negative total never
            // reaches it.
            if (this.ordenTrabajo.tieneTotalNegativo()) {
                UtilI.showMessage(this, "Hay un total negativo, eso no es admisible.");
                return;
            }
            // The currency check applies only when the configuration shows checkMoneda; choosing a
            // currency also checks the box.
            if (this.checkMoneda.isVisible() && !this.checkMoneda.isSelected()) {
                UtilI.showWarning(this, "Indique o confirme la MONEDA en que est\u00e1n los valores.");
                return;
            }
            // Each line is wrapped in a DetalleSolicitud for the server price check.
            Vector<facturacion.ent.DetalleSolicitud> detalles = new Vector<>();
            for (int i = 0; i < this.ordenTrabajo.getDetalles().size(); i++) {
                detalles.add(new facturacion.ent.DetalleSolicitud((facturacion.ent.DocumentLine) this.ordenTrabajo.getDetalles().get(i)));
            }
            BigDecimal margen = null;
            // The margin comes from the bound seller: the cash margin for TIPO_CONTADO conditions
            // and the credit margin for any other. Without a bound seller, null is sent.
            if (this.vendedorUsuario != null) {
                margen = this.vendedorUsuario.margenContado;
                if (this.ordenTrabajo.tipoCondicion != facturacion.ent.PaymentCondition.TIPO_CONTADO) {
                    margen = this.vendedorUsuario.margenCredito;
                }
            }
            facturacion.ent.Cobranza result;
            try {
                result = facturacion.app.AppContext.DataAccess.checkPrices(facturacion.app.AppContext.Session, this.ordenTrabajo.documentType, this.ordenTrabajo.idSucursal, detalles, this.ordenTrabajo.clientId, this.ordenTrabajo.preciosConIva, null, margen);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // When prices need authorization, the order is first moved to the current branch, and
            // the step advances only if PriceAuthDialog grants it.
            if (result.requiereAutorizacion()) {
                this.ordenTrabajo.idSucursal = facturacion.ent.DocumentTypes.currentBranch.id;
                if (!new PriceAuthDialog(this, true, this.ordenTrabajo, result).isAuthorized()) {
                    return;
                }
            }
        } else if (this.paso == 2) {
            // Copies every field of the extra-data tab into the order, including the payment
            // condition text, which replaces the description that setCondicionPago stored.
            this.ordenTrabajo.attention = this.campoAtencion.getText();
            this.ordenTrabajo.deliveryCondition = this.campoCondEntrega.getText();
            this.ordenTrabajo.condicionPago = this.campoCondPago.getText();
            this.ordenTrabajo.cotizacion = this.campoCotizacion.getText();
            this.ordenTrabajo.envioRepuestos = this.campoEnvioRepuestos.getText();
            this.ordenTrabajo.entregaInmediata = 0;
            if (this.checkInmediata.isSelected()) {
                this.ordenTrabajo.entregaInmediata = 1;
            }
            this.ordenTrabajo.lugarEntrega = this.campoLugarEntrega.getText();
            this.ordenTrabajo.purchaseOrder = this.campoOrdenCompra.getText();
            this.ordenTrabajo.siniestro = this.campoSiniestro.getText();
            // With a purchase order number and fechaOcRequerida set, the arrival date is
            // mandatory. Without a number, any arrival date is dropped, for example one picked
            // before the number was erased.
            if (this.campoOrdenCompra.getText().length() != 0) {
                if (facturacion.app.AppContext.fechaOcRequerida && this.campoFechaLlegadaOc.getText().length() == 0) {
                    UtilI.showMessage(this, "Indique fecha llegada de Orden de Compra");
                    return;
                }
            } else if (this.campoFechaLlegadaOc.getText().length() != 0) {
                this.ordenTrabajo.fechaLlegadaOc = null;
                this.campoFechaLlegadaOc.setText("");
            }
            // The preview is built here, on entry to step 3, so a later edit appears in it only
            // after passing through this step again.
            this.paginador.loadWorkOrder(this.ordenTrabajo);
            this.etiquetaPaginaActual.setText("P\u00e1gina " + (this.paginador.getCurrentPage() + 1) + " de " + this.paginador.getPageCount());
        } else {
            // TERMINAR asks for confirmation only when the order was neither printed nor mailed.
            // It then starts a new order and returns before paso++, so the reset value 0 stands.
            if (!this.preparado && !this.enviado && !UtilI.confirm(this, "No ha impreso ni enviado por e-mail, desea a\u00fan as\u00ed terminar?")) {
                return;
            }
            reiniciarOrden();
            return;
        }
        this.paso++;

        actualizarEstado();
    }

    /**
     * An order opened as existing closes the dialog. Otherwise, the current work is dropped and a
     * new order starts without confirmation.
     */
    private void cancelar(ActionEvent evt) {
        if (this.ordenExistente != null) {
            setVisible(false);
            dispose();
            return;
        }
        reiniciarOrden();
    }

    /**
     * Saves the order and records the number the server returns. The pages are then rebuilt, so
     * the preview carries the new number.
     */
    private void guardarOrden() {
        // A zero token means none has been created yet. Once set, it stays with this order object
        // and is resent on every retry until reiniciarOrden replaces the order; the
        // interrupted-connection message relies on this when it says the order is never stored
        // twice.
        if (this.ordenTrabajo.tokenGuardado == 0L) {
            this.ordenTrabajo.tokenGuardado = Util.uniqueId();
        }
        try {
            this.ordenTrabajo.number = facturacion.app.AppContext.CatalogService.guardarOrdenTrabajo(facturacion.app.AppContext.Session, this.ordenTrabajo, this.modificando);
        } catch (Exception ex) {
            // Only a RemoteException marks the connection as interrupted; other errors just show
            // the message and keep the previous state.
            if (ex instanceof RemoteException) {
                this.conexionInterrumpida = true;
                actualizarEstado();
            }
            UtilI.showError(this, ex);
            return;
        }
        this.conexionInterrumpida = false;
        this.guardada = true;
        this.etiquetaNotaGuardada.setText("ORDEN DE TRABAJO GUARDADA CON N\u00daMERO " + this.ordenTrabajo.number);

        this.paginador.rebuildPages();
        actualizarEstado();
    }

    /**
     * Exports the preview to orden_trabajo_<number>.pdf in the temp directory, opens it in the
     * viewer and starts a mail whose subject carries the number, with empty recipient and body. If
     * the export fails, the method returns before enviado is set.
     */
    private void enviarPorEmail(ActionEvent evt) {
        try {
            this.paginador.exportPdf(Util.getTempDir() + File.separator + "orden_trabajo_" + this.ordenTrabajo.number + ".pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        File file = new File(Util.getTempDir() + File.separator + "orden_trabajo_" + this.ordenTrabajo.number + ".pdf");
        this.enviado = true;
        // colapsa separadores duplicados en la ruta
        String rutaArchivoPdf = file.getAbsolutePath();
        // Each separator becomes '>' and each '>>' one '>' before converting back. For example,
        // /tmp//orden_trabajo_7.pdf becomes /tmp/orden_trabajo_7.pdf. A run of three separators
        // gives two, because replace works left to right without overlap.
        rutaArchivoPdf = rutaArchivoPdf.replace(File.separatorChar, '>');
        rutaArchivoPdf = rutaArchivoPdf.replace(">>", ">");
        rutaArchivoPdf = rutaArchivoPdf.replace('>', File.separatorChar);
        this.pdfAbierto = true;
        // The path is wrapped in double quotes before it goes to the viewer.
        new reutil.PdfViewer(this, false, "\"" + rutaArchivoPdf + "\"");
        UtilI.composeEmail("", "Orden de Trabajo, No. " + this.ordenTrabajo.number, "");

        actualizarEstado();
    }

    /**
     * preparado is set only when printWorkOrder reports success, so a cancelled print still counts
     * as not printed when finishing.
     */
    private void imprimirOrden(ActionEvent evt) {
        if (!this.paginador.printWorkOrder()) {
            return;
        }
        this.preparado = true;
        this.botonSiguiente.requestFocus();
    }

    /**
     * The menu appears at the point where the button was pressed, because mousePressed routes here
     * instead of an action event.
     */
    private void mostrarMenuContextual(MouseEvent evt) {
        this.menuContextual.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private void desdeCotizacion(ActionEvent evt) {
    }

    /**
     * Starts a new order from an existing one, copying its vehicle, payment condition, VAT mode
     * and lines. A line with a pending quantity keeps only that quantity: a line for 5 with 2
     * pending is copied as 2, while one with 0 pending keeps 5. Missing or annulled orders are
     * refused before anything is reset.
     */
    private void desdeOrdenNueva(ActionEvent evt) {
        String numOrdenTrabajo = UtilI.askText(this, "N\u00famero de Orden de Trabajo?");
        if (numOrdenTrabajo == null) {
            return;
        }
        if (!reutil.Validador.esInt(numOrdenTrabajo, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }
        int numero = Integer.parseInt(numOrdenTrabajo);
        facturacion.ent.WorkOrder5 ordenEncontrada;
        try {
            ordenEncontrada = facturacion.app.AppContext.CatalogService.obtenerOrdenTrabajo(facturacion.app.AppContext.Session, numero, facturacion.ent.DocumentTypes.ORDEN_TRABAJO);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (ordenEncontrada == null) {
            UtilI.showMessage(this, "La orden de trabajo " + numero + " NO EXISTE");
            return;
        }
        if (ordenEncontrada.anulada == 1) {
            UtilI.showMessage(this, "La orden de trabajo " + numero + " EST\u00c1 ANULADA");
            return;
        }
        // The reset comes before the vehicle load. If that load fails, the empty brand field
        // signals it and nothing is copied.
        reiniciarOrden();

        seleccionarVehiculo(ordenEncontrada.vehicleId);
        if (this.campoMarca.getText().length() == 0) {
            return;
        }

        this.ordenTrabajo.preciosConIva = ordenEncontrada.preciosConIva;
        this.checkPreciosIva.setSelected(this.ordenTrabajo.preciosConIva == 1);
        // The condition and its detail are rebuilt from the old order's stored description, price
        // type, days, type and instalment fields rather than fetched from the catalog.
        facturacion.ent.PaymentCondition condPago = new facturacion.ent.PaymentCondition();
        condPago.description = ordenEncontrada.condicionPago;
        condPago.tipoPrecio = ordenEncontrada.tipoPrecio;
        condPago.days = ordenEncontrada.diasPago;
        condPago.type = ordenEncontrada.tipoCondicion;
        facturacion.ent.PaymentConditionDetail detallePago = new facturacion.ent.PaymentConditionDetail();
        detallePago.cantidadCuotas = ordenEncontrada.cantidadCuotas;
        detallePago.diasEntreCuotas = ordenEncontrada.diasEntreCuotas;
        this.ordenTrabajo.setCondicionPago(condPago, detallePago);
        this.campoCondPago.setText(condPago.description);
        fijarTipoPrecio(condPago.tipoPrecio);

        for (facturacion.ent.DocumentLine lineaCopiada : (Vector<facturacion.ent.DocumentLine>) ordenEncontrada.getDetalles()) {
            if (lineaCopiada.pendingQuantity.compareTo(BigDecimal.ZERO) != 0) {
                lineaCopiada.quantity = lineaCopiada.pendingQuantity;
            }
            this.ordenTrabajo.agregarDetalle(lineaCopiada);
        }
        actualizarTotales();

        actualizarEstado();
    }

    /**
     * Opened by clicking the red label shown after a RemoteException during save.
     */
    private void mostrarErrorConexion(MouseEvent evt) {
        UtilI.showTextDialog(this, false, "Se interrumpi\u00f3 la conexi\u00f3n al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardar\u00e1 dos veces.");
    }

    /**
     * Clears both the parts-shipping place and the delivery address derived from it.
     */
    private void limpiarEnvioRepuestos(ActionEvent evt) {
        this.ordenTrabajo.idLugarEntrega = 0;
        this.campoEnvioRepuestos.setText("");
        this.campoLugarEntrega.setText("");

        actualizarEstado();
    }

    /**
     * Offers only the current client's delivery places. The delivery address is written as the
     * place's address, a comma and its commune name: address A in commune B gives "A, B". If the
     * commune lookup fails, the place id and name are already set but the address is not.
     */
    private void seleccionarEnvioRepuestos(ActionEvent evt) {
        SelectDeliveryPlaceDialog sel = new SelectDeliveryPlaceDialog(this, true, this.ordenTrabajo.clientId);
        if (sel.getResult() == null) {
            return;
        }
        facturacion.ent.DeliveryPlace selLugarEnt = (facturacion.ent.DeliveryPlace) sel.getResult();
        this.ordenTrabajo.idLugarEntrega = selLugarEnt.id;
        this.campoEnvioRepuestos.setText(selLugarEnt.name);
        String nombreComuna;
        try {
            nombreComuna = facturacion.app.AppContext.DataAccess.obtenerNombreComuna(facturacion.app.AppContext.Session, selLugarEnt.idComuna);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.campoLugarEntrega.setText(selLugarEnt.address + ", " + nombreComuna);

        actualizarEstado();
    }

    /**
     * Offers only the current client's contacts. An id of 0 means no adjuster, which is also what
     * disables the clear button in actualizarEstado.
     */
    private void seleccionarLiquidador(ActionEvent evt) {
        ClientContactSelectDialog contactSelectDialog = new ClientContactSelectDialog(this, true, this.ordenTrabajo.clientId);
        if (contactSelectDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Contact contacto = (facturacion.ent.Contact) contactSelectDialog.getResult();
        this.ordenTrabajo.idLiquidador = contacto.id;
        this.campoLiquidador.setText(contacto.name);

        actualizarEstado();
    }

    private void limpiarLiquidador(ActionEvent evt) {
        this.ordenTrabajo.idLiquidador = 0;
        this.campoLiquidador.setText("");

        actualizarEstado();
    }

    /**
     * Shows the full, wrapped description of the hovered line over the Ítem or descripción
     * columns, matched case-insensitively. Over any other column, the tooltip is removed. Rows map
     * to lines by index, as everywhere in this table.
     */
    private void mostrarTooltipDetalle(MouseEvent evt) {
        int fila = this.tablaDetalles.rowAtPoint(evt.getPoint());
        int columna = this.tablaDetalles.columnAtPoint(evt.getPoint());
        if (!this.tablaDetalles.getColumnName(columna).equalsIgnoreCase("\u00edtem") && !this.tablaDetalles.getColumnName(columna).equalsIgnoreCase("descripci\u00f3n")) {
            this.tablaDetalles.setToolTipText(null);
            return;
        }
        String textoTooltip = Util.wrapText(((facturacion.ent.DocumentLine) this.ordenTrabajo.lines.get(fila)).description, true);
        this.tablaDetalles.setToolTipText(Util.toDisplayText("<html>" + textoTooltip + "</html>"));
    }

    /**
     * Fills only the text field; the value reaches the order when step 2 is left.
     */
    private void seleccionarAtencion(ActionEvent evt) {
        ClientContactSelectDialog contactSelectDialog = new ClientContactSelectDialog(this, true, this.ordenTrabajo.clientId);
        if (contactSelectDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Contact contactSeleccionado = (facturacion.ent.Contact) contactSelectDialog.getResult();
        this.campoAtencion.setText(contactSeleccionado.name);
    }

    /**
     * Stored on the order directly; avanzarPaso drops it again if no purchase order number is
     * typed by the end of step 2.
     */
    private void seleccionarFechaLlegadaOc(ActionEvent evt) {
        reutil.VObtFecha dl = new reutil.VObtFecha(this, true, this.ordenTrabajo.fechaLlegadaOc);
        if (dl.get() == null) {
            return;
        }
        this.ordenTrabajo.fechaLlegadaOc = dl.get();
        this.campoFechaLlegadaOc.setText("" + this.ordenTrabajo.fechaLlegadaOc);
    }

    /**
     * Only a double click on the tab strip folds or unfolds it; single clicks just switch tabs.
     */
    private void dobleClickDetalle(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            alternarPanelDetalle();
        }
    }

    /**
     * Folding hides the price-list panel and stretches the detail tabs up to its top; unfolding
     * shows it again and moves the tabs 5 pixels below it. Both keep the bottom edge fixed. With
     * the initial layout, tabs at y 243 with height 162 and the list at y 171 fold to y 171 with
     * height 234, then unfold to y 171+63+5 = 239 with height 166, still ending at 405. The tabs
     * are removed and re-added because AbsoluteLayout takes bounds from the constraints given on
     * add.
     */
    private void alternarPanelDetalle() {
        if (!this.panelPlegado) {
            int x1 = this.pestanasDetalle.getX();
            int y1 = this.pestanasDetalle.getY();
            int w1 = this.pestanasDetalle.getWidth();
            int h1 = this.pestanasDetalle.getHeight();
            int y2 = this.panelListaPrecios.getY();
            this.panelPlegado = true;
            this.panelListaPrecios.setVisible(false);
            this.panelDatosOrden.remove(this.pestanasDetalle);
            this.panelDatosOrden.add(this.pestanasDetalle, new AbsoluteConstraints(x1, y2, w1, h1 + (y1 - y2)));
        } else {
            int x2 = this.pestanasDetalle.getX();
            int y3 = this.pestanasDetalle.getY();
            int nuevoY = this.pestanasDetalle.getY() + this.panelListaPrecios.getHeight() + 5;
            int w2 = this.pestanasDetalle.getWidth();
            int h2 = this.pestanasDetalle.getHeight();
            this.panelPlegado = false;
            this.panelListaPrecios.setVisible(true);
            this.panelDatosOrden.remove(this.pestanasDetalle);
            this.panelDatosOrden.add(this.pestanasDetalle, new AbsoluteConstraints(x2, nuevoY, w2, h2 + (y3 - nuevoY)));
        }
    }

    /**
     * Loads an existing order for editing but stays on the current step, unlike the constructor
     * path, which advances. cargarOrdenExistente enforces the refusal of reconciled orders that
     * the prompt warns about.
     */
    private void desdeOrdenModificar(ActionEvent evt) {
        String numOrdenTrabajo = UtilI.askText(this, "N\u00famero de Orden de Trabajo?\n\n(no podr\u00e1 rehacer orden de trabajo que ya est\u00e9 parcial o totalmente cuadrada con compras o ventas)\n\n(recuerde que tambi\u00e9n puede modificar detalles de \u00f3rdenes de trabajo desde el m\u00f3dulo de consulta de Orden de Trabajo)");
        if (numOrdenTrabajo == null) {
            return;
        }
        if (!reutil.Validador.esInt(numOrdenTrabajo, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }
        cargarOrdenExistente(Integer.parseInt(numOrdenTrabajo), facturacion.ent.DocumentTypes.ORDEN_TRABAJO);
    }

    /**
     * Returns early while the printer does not exist yet. Pages are rebuilt only on step 3, where
     * the preview is visible; on earlier steps the flag takes effect when loadWorkOrder builds the
     * preview.
     */
    private void alCambiarConValores(ItemEvent evt) {
        if (this.paginador == null) {
            return;
        }

        this.paginador.setShowPrices(this.checkConValores.isSelected());
        if (this.paso == 3) {
            this.paginador.rebuildPages();
            repaint();
        }
    }

    private void sinAccionHoraLlegada(ActionEvent evt) {
    }

    /**
     * A null time means the picker was cancelled.
     */
    private void seleccionarHoraLlegadaOc(ActionEvent evt) {
        reutil.TimePicker tp = new reutil.TimePicker(this, true);
        if (tp.getTime() == null) {
            return;
        }
        this.ordenTrabajo.horaLlegadaOc = tp.getTime();
        this.campoHoraLlegadaOc.setText("" + this.ordenTrabajo.horaLlegadaOc);

        actualizarEstado();
    }

    private void limpiarHoraLlegadaOc(ActionEvent evt) {
        this.ordenTrabajo.horaLlegadaOc = null;
        this.campoHoraLlegadaOc.setText("");

        actualizarEstado();
    }

    /**
     * Calls avanzarPaso repeatedly until step 3, then saves. Because each pass records paso first,
     * a step whose checks fail leaves paso unchanged and ends the loop. For example, from step 1 a
     * passing price check moves to 2, then to 3, and then the order is saved. Both a failed and a
     * successful save end the action.
     */
    private void ejecutarListo(ActionEvent evt) {
        int pasoViejo;
        // avanza pasos hasta guardar o hasta que un paso no pueda completarse
        do {
            if (this.paso == 3) {
                guardarOrden();
                if (!this.guardada) {
                    return;
                }
                return;
            }
            pasoViejo = this.paso;
            avanzarPaso();
        } while (pasoViejo != this.paso);
    }

    /**
     * The chosen branch is the one sent with the step-1 price check, unless authorization is
     * required, which sets the order back to the current branch. reiniciarOrden enables this
     * button only with permission 3.
     */
    private void seleccionarSucursal(ActionEvent evt) {
        SeleccionSucursalDialog selSucursal = new SeleccionSucursalDialog(this, true);
        if (selSucursal.obtenerSucursal() == null) {
            return;
        }
        reutil.Sucursal sucursal = (reutil.Sucursal) selSucursal.obtenerSucursal();
        this.ordenTrabajo.idSucursal = sucursal.id;
        this.campoSucursal.setText(sucursal.nombre);
    }

    /**
     * Fetches the percent-discount product from the catalog service and adds it directly, so the
     * discount picker is skipped.
     */
    private void aplicarDescuentoPorcentaje(ActionEvent evt) {
        facturacion.ent.Product2 producto;
        try {
            producto = facturacion.app.AppContext.CatalogService.getPercentDiscountProduct(facturacion.app.AppContext.Session, 2);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        agregarItemDesdeCatalogo(producto, true, false);
    }

    /**
     * Fetches the amount-discount product from the catalog service and adds it directly, so the
     * discount picker is skipped.
     */
    private void aplicarDescuentoMonto(ActionEvent evt) {
        facturacion.ent.Product2 producto;
        try {
            producto = facturacion.app.AppContext.CatalogService.getAmountDiscountProduct(facturacion.app.AppContext.Session, 2);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        agregarItemDesdeCatalogo(producto, false, true);
    }

    /**
     * Replaces the value 1 that reiniciarOrden sets as idEncargado on every new order.
     */
    private void seleccionarEncargado(ActionEvent evt) {
        EmployeeSelectDialog selEncargado = new EmployeeSelectDialog(this, true, true);
        if (selEncargado.getSelectedEmployee() == null) {
            return;
        }
        facturacion.ent.Employee encargado = selEncargado.getSelectedEmployee();
        this.ordenTrabajo.idEncargado = encargado.id;
        this.campoEncargado.setText(encargado.name);
        actualizarEstado();
    }

    /**
     * Reached through windowClosing, because the default close operation does nothing. It asks for
     * confirmation only when the order is unsaved and has lines.
     */
    private void cerrarVentana(WindowEvent evt) {
        if (!this.guardada) {
            if (this.ordenTrabajo.lines.size() > 0 && !UtilI.confirm(this, "Est\u00e1 seguro de cerrar la ventana sin guardar?")) {
                return;
            }
        }

        setVisible(false);
        dispose();
    }

    /**
     * Receives the saved order's reference. The button is enabled only after saving and while the
     * parent's boleta button is enabled.
     */
    private void emitirBoleta(ActionEvent evt) {
        new ReceiptDialog(this, false, this.ordenTrabajo.getReferencia());
    }

    /**
     * Receives the saved order's reference. The button is enabled only after saving and while the
     * parent's refresh button is enabled.
     */
    private void emitirFactura(ActionEvent evt) {
        new InvoiceDialog3(this, false, this.ordenTrabajo.getReferencia());
    }

    /**
     * Opens the wizard on a new order; cargarOrden loads an existing one only when esTipoValido
     * accepts the class, which is -1 here.
     */
    public EmisionOrdenTrabajo(JFrame parent, boolean modal) {
        super(parent, modal);
        cargarOrden(-1L, -1);
    }

    /**
     * Opens the order with the given id and document class when esTipoValido accepts the class,
     * and moves straight to step 1. If the load fails, the dialog is disposed before it is shown.
     */
    public EmisionOrdenTrabajo(JDialog parent, boolean modal, long id, int clase) {
        super(parent, modal);
        cargarOrden(id, clase);
    }

    /**
     * Order matters here: components first, then the configuration and the printer, because
     * reiniciarOrden reads both, then the reset, then the optional existing order. A failure
     * loading the configuration or the bound seller disposes the dialog without showing it.
     */
    private void cargarOrden(long id, int clase) {
        construirComponentes();

        this.menuCotizacion.setVisible(false);

        // The attention panel is always removed from the extra-data tab, and the claim,
        // parts-shipping and adjuster panels are removed too unless extendedMode is on.
        this.panelMasDatosContenido.remove(this.panelAtencion);

        if (!facturacion.app.AppContext.extendedMode) {
            this.panelMasDatosContenido.remove(this.panelSiniestro);
            this.panelMasDatosContenido.remove(this.panelEnvioRepuestos);
            this.panelMasDatosContenido.remove(this.panelLiquidador);
        }

        // Centred only after the removals, so the size it works from is the final one.
        UtilI.centerPanel(this.panelMasDatosContenido, this.panelMasDatos);
        try {
            this.configuracion = facturacion.app.AppContext.DataAccess.obtenerConfiguracionOrden(facturacion.app.AppContext.Session);
            // Stored in the static DocumentTypes field, which is shared beyond this dialog.
            facturacion.ent.DocumentTypes.modoConfiguracion = this.configuracion.modoConfiguracion;
            this.tipoEmision = this.configuracion.tipoEmision;
            // The U.P. box starts from usarUltimoPrecio; the user can still toggle it for each
            // line added.
            this.checkUltimoPrecio.setSelected(this.configuracion.usarUltimoPrecio == 1);
            this.paginador = new WorkOrderPrinter6(this, this.panelPreview, this.configuracion);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }

        // Users without permission 810 or 811 are bound to their own seller record, looked up by
        // the session's employee id.
        if (!reutil.Permiso.ok(810) && !reutil.Permiso.ok(811)) {
            try {
                this.vendedorUsuario = facturacion.app.AppContext.CatalogService.obtenerVendedor(facturacion.app.AppContext.Session, facturacion.app.AppContext.Session.idEmpleado);
            } catch (Exception e) {
                UtilI.showError(this, e);
                dispose();
                return;
            }
        }
        reiniciarOrden();

        if (facturacion.ent.DocumentTypes.esTipoValido(clase)) {
            if (!cargarOrdenExistente(id, clase)) {
                dispose();
                return;
            }
            // Advances from step 0, so the loaded order opens on the lines tab after the step-0
            // snapshot and the mileage copy run on its data.
            avanzarPaso();
        }

        UtilI.showWindow(this);
    }

    /**
     * Creates every widget and places it at absolute coordinates. Each widget registers this
     * dialog as its listener, so any new control needs a matching branch in the dispatch methods.
     * The tabs are added in the order Vehículo, Datos Orden de Trabajo, Más Datos, Impresión,
     * which is the index order that paso relies on.
     */
    private void construirComponentes() {
        menuContextual = new JPopupMenu();
        menuCotizacion = new JMenuItem();
        menuOrdenNueva = new JMenuItem();
        menuOrdenModificar = new JMenuItem();
        panelPrincipal = new JPanel();
        pestanasPrincipales = new JTabbedPane();
        panelVehiculoTab = new JPanel();
        panelVehiculoSeleccionado = new JPanel();
        campoCliente = new JTextField();
        etiquetaCliente = new JLabel();
        etiquetaObservaciones = new JLabel();
        etiquetaNombreCorto = new JLabel();
        campoNombreCorto = new JTextField();
        scrollObservaciones = new JScrollPane();
        areaObservaciones = new JTextArea();
        botonActualizarDatos = new JButton();
        etiquetaMarca = new JLabel();
        etiquetaModelo = new JLabel();
        etiquetaPatente = new JLabel();
        campoPatente = new JTextField();
        campoModelo = new JTextField();
        campoMarca = new JTextField();
        etiquetaAnio = new JLabel();
        campoAnio = new JTextField();
        etiquetaKilometraje = new JLabel();
        campoKilometraje = new JTextField();
        etiquetaChasis = new JLabel();
        campoChasis = new JTextField();
        campoMotor = new JTextField();
        etiquetaMotor = new JLabel();
        etiquetaPaso1Vehiculo = new JLabel();
        botonNuevo = new JButton();
        botonBuscar = new JButton();
        etiquetaPaso2Verifique = new JLabel();
        panelEmitirDesde = new JPanel();
        etiquetaEmitirDesde = new JLabel();
        botonEmitirDesde = new JButton();
        panelDatosOrden = new JPanel();
        panelFechas = new JPanel();
        etiquetaEmision = new JLabel();
        campoFechaEmision = new JTextField();
        botonEmision = new JButton();
        botonCondPago = new JButton();
        campoCondPago = new JTextField();
        etiquetaCondPago = new JLabel();
        panelTotales = new JPanel();
        etiquetaNeto = new JLabel();
        etiquetaIva = new JLabel();
        etiquetaTotal = new JLabel();
        campoNeto = new JTextField();
        campoIva = new JTextField();
        campoTotal = new JTextField();
        etiquetaExento = new JLabel();
        campoExento = new JTextField();
        etiquetaImpuesto = new JLabel();
        campoImpuesto = new JTextField();
        etiquetaDescuentoGlobal = new JLabel();
        campoDescuentoGlobal = new JTextField();
        campoRecargoGlobal = new JTextField();
        etiquetaRecargoGlobal = new JLabel();
        etiquetaMoneda = new JLabel();
        campoMoneda = new JTextField();
        botonMoneda = new JButton();
        checkMoneda = new JCheckBox();
        panelAgregar = new JPanel();
        etiquetaAgregar = new JLabel();
        botonProducto = new JButton();
        botonServicio = new JButton();
        botonItemLibre = new JButton();
        botonDescuento = new JButton();
        botonDescuentoPorcentaje = new JButton();
        botonDescuentoMonto = new JButton();
        botonRecargo = new JButton();
        panelListaPrecios = new JPanel();
        etiquetaGlobal = new JLabel();
        campoListaGlobal = new JTextField();
        botonListaGlobal = new JButton();
        botonListaParcial = new JButton();
        campoListaParcial = new JTextField();
        etiquetaParcial = new JLabel();
        botonLimpiarLista = new JButton();
        checkPxC = new JCheckBox();
        checkUltimoPrecio = new JCheckBox();
        pestanasDetalle = new JTabbedPane();
        panelDetalles = new JPanel();
        scrollDetalles = new JScrollPane();
        tablaDetalles = new JTable();
        panelNotas = new JPanel();
        scrollNotas = new JScrollPane();
        areaNotas = new JTextArea();
        panelPreciosIva = new JPanel();
        checkPreciosIva = new JCheckBox();
        scrollMasDatos = new JScrollPane();
        panelMasDatos = new JPanel();
        panelMasDatosContenido = new JPanel();
        panelAtencion = new JPanel();
        etiquetaAtencion = new JLabel();
        campoAtencion = new JTextField();
        botonAtencion = new JButton();
        panelCentroCosto = new JPanel();
        etiquetaCentroCosto = new JLabel();
        campoCentroCosto = new JTextField();
        botonCentroCosto = new JButton();
        panelCondEntrega = new JPanel();
        etiquetaCondEntrega = new JLabel();
        campoCondEntrega = new JTextField();
        panelCotizacion = new JPanel();
        etiquetaCotizacion = new JLabel();
        campoCotizacion = new JTextField();
        panelEnvioRepuestos = new JPanel();
        etiquetaEnvioRepuestos = new JLabel();
        campoEnvioRepuestos = new JTextField();
        botonLimpiarEnvio = new JButton();
        botonEnvioRepuestos = new JButton();
        panelLugarEntrega = new JPanel();
        etiquetaLugarEntrega = new JLabel();
        campoLugarEntrega = new JTextField();
        panelFechaEntrega = new JPanel();
        etiquetaFechaEntrega = new JLabel();
        campoFechaEntrega = new JTextField();
        botonFechaEntrega = new JButton();
        botonLimpiarFecha = new JButton();
        checkInmediata = new JCheckBox();
        panelEncargado = new JPanel();
        etiquetaEncargado = new JLabel();
        campoEncargado = new JTextField();
        botonEncargado = new JButton();
        panelLiquidador = new JPanel();
        etiquetaLiquidador = new JLabel();
        campoLiquidador = new JTextField();
        botonLiquidador = new JButton();
        botonLimpiarLiquidador = new JButton();
        panelOrdenCompra = new JPanel();
        etiquetaOrdenCompra = new JLabel();
        campoOrdenCompra = new JTextField();
        etiquetaFechaLlegadaOc = new JLabel();
        campoFechaLlegadaOc = new JTextField();
        botonFechaLlegadaOc = new JButton();
        panelSiniestro = new JPanel();
        etiquetaSiniestro = new JLabel();
        campoSiniestro = new JTextField();
        etiquetaHoraLlegadaOc = new JLabel();
        campoHoraLlegadaOc = new JTextField();
        botonHoraLlegadaOc = new JButton();
        botonLimpiarHoraLlegada = new JButton();
        panelSucursal = new JPanel();
        etiquetaSucursal = new JLabel();
        campoSucursal = new JTextField();
        botonSucursal = new JButton();
        panelVendedor = new JPanel();
        etiquetaVendedor = new JLabel();
        campoVendedor = new JTextField();
        botonVendedor = new JButton();
        panelImpresion = new JPanel();
        panelPreview = new JPanel();
        etiquetaPaso1Guardar = new JLabel();
        etiquetaNotaGuardada = new JLabel();
        etiquetaUbicacionArchivo = new JLabel();
        campoRutaArchivo = new JTextField();
        botonGuardar = new JButton();
        etiquetaPaso2 = new JLabel();
        panelPaginacion = new JPanel();
        etiquetaPaginaActual = new JLabel();
        panelPaginacionVacio = new JPanel();
        botonPaginaAnterior = new JButton();
        botonPaginaSiguiente = new JButton();
        checkConValores = new JCheckBox();
        panelEnviarImprimir = new JPanel();
        botonEnviarEmail = new JButton();
        botonImprimir = new JButton();
        etiquetaPaso3 = new JLabel();
        panelBoletaFactura = new JPanel();
        botonBoleta = new JButton();
        botonFactura = new JButton();
        etiquetaConexionInterrumpida = new JLabel();
        etiquetaModalidad = new JLabel();
        panelBotonesInferiores = new JPanel();
        botonListo = new JButton();
        botonAtras = new JButton();
        botonSiguiente = new JButton();
        botonCancelar = new JButton();
        menuCotizacion.setText("desde Cotizaci\u00f3n...");
        menuCotizacion.addActionListener(this);
        menuContextual.add(menuCotizacion);
        menuOrdenNueva.setText("desde Orden de Trabajo(hacer nueva)");
        menuOrdenNueva.addActionListener(this);
        menuContextual.add(menuOrdenNueva);
        menuOrdenModificar.setText("desde Orden de Trabajo(para modificar)");
        menuOrdenModificar.addActionListener(this);
        menuContextual.add(menuOrdenModificar);
        // 0 is DO_NOTHING_ON_CLOSE, so closing always goes through windowClosing and
        // cerrarVentana's confirmation.
        setDefaultCloseOperation(0);
        setTitle("Emisi\u00f3n de Orden de Trabajo");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        panelPrincipal.setLayout(new AbsoluteLayout());
        panelVehiculoTab.setLayout(new AbsoluteLayout());
        panelVehiculoSeleccionado.setBorder(BorderFactory.createTitledBorder(null, "Veh\u00edculo Seleccionado", 0, 0, null,
                new Color(0, 0, 255)));
        panelVehiculoSeleccionado.setLayout(new AbsoluteLayout());
        campoCliente.setEditable(false);
        panelVehiculoSeleccionado.add(campoCliente, new AbsoluteConstraints(108, 216, 290, -1));
        etiquetaCliente.setText("Cliente");
        panelVehiculoSeleccionado.add(etiquetaCliente, new AbsoluteConstraints(27, 216, -1, -1));
        etiquetaObservaciones.setText("Observaciones");
        panelVehiculoSeleccionado.add(etiquetaObservaciones, new AbsoluteConstraints(27, 270, -1, -1));
        etiquetaNombreCorto.setText("Nombre corto");
        panelVehiculoSeleccionado.add(etiquetaNombreCorto, new AbsoluteConstraints(27, 243, -1, -1));
        campoNombreCorto.setEditable(false);
        panelVehiculoSeleccionado.add(campoNombreCorto, new AbsoluteConstraints(108, 243, 130, -1));
        areaObservaciones.setEditable(false);
        areaObservaciones.setLineWrap(true);
        scrollObservaciones.setViewportView(areaObservaciones);
        panelVehiculoSeleccionado.add(scrollObservaciones, new AbsoluteConstraints(108, 270, 290, 72));
        botonActualizarDatos.setText("actualizar datos..");
        botonActualizarDatos.addActionListener(this);
        panelVehiculoSeleccionado.add(botonActualizarDatos, new AbsoluteConstraints(297, 18, -1, -1));
        etiquetaMarca.setText("Marca");
        panelVehiculoSeleccionado.add(etiquetaMarca, new AbsoluteConstraints(27, 27, -1, -1));
        etiquetaModelo.setText("Modelo");
        panelVehiculoSeleccionado.add(etiquetaModelo, new AbsoluteConstraints(27, 54, -1, -1));
        etiquetaPatente.setText("Patente");
        panelVehiculoSeleccionado.add(etiquetaPatente, new AbsoluteConstraints(27, 81, -1, -1));
        campoPatente.setEditable(false);
        campoPatente.setFont(new Font("Tahoma", 1, 11));
        panelVehiculoSeleccionado.add(campoPatente, new AbsoluteConstraints(108, 81, 72, -1));
        campoModelo.setEditable(false);
        panelVehiculoSeleccionado.add(campoModelo, new AbsoluteConstraints(108, 54, 153, -1));
        campoMarca.setEditable(false);
        panelVehiculoSeleccionado.add(campoMarca, new AbsoluteConstraints(108, 27, 153, -1));
        etiquetaAnio.setText("A\u00f1o");
        panelVehiculoSeleccionado.add(etiquetaAnio, new AbsoluteConstraints(27, 108, -1, -1));
        campoAnio.setEditable(false);
        panelVehiculoSeleccionado.add(campoAnio, new AbsoluteConstraints(108, 108, 72, -1));
        etiquetaKilometraje.setText("Kilometraje");
        panelVehiculoSeleccionado.add(etiquetaKilometraje, new AbsoluteConstraints(27, 135, -1, -1));
        campoKilometraje.setEditable(false);
        panelVehiculoSeleccionado.add(campoKilometraje, new AbsoluteConstraints(108, 135, 72, -1));
        etiquetaChasis.setText("N\u00b0Chasis");
        panelVehiculoSeleccionado.add(etiquetaChasis, new AbsoluteConstraints(27, 162, -1, -1));
        campoChasis.setEditable(false);
        panelVehiculoSeleccionado.add(campoChasis, new AbsoluteConstraints(108, 162, 153, -1));
        campoMotor.setEditable(false);
        panelVehiculoSeleccionado.add(campoMotor, new AbsoluteConstraints(108, 189, 153, -1));
        etiquetaMotor.setText("N\u00b0Motor");
        panelVehiculoSeleccionado.add(etiquetaMotor, new AbsoluteConstraints(27, 189, -1, -1));
        panelVehiculoTab.add(panelVehiculoSeleccionado, new AbsoluteConstraints(18, 45, 432, 360));
        etiquetaPaso1Vehiculo.setForeground(new Color(0, 0, 255));
        etiquetaPaso1Vehiculo.setText("1.- SELECCIONE VEH\u00cdCULO");
        panelVehiculoTab.add(etiquetaPaso1Vehiculo, new AbsoluteConstraints(459, 162, -1, -1));
        botonNuevo.setText("NUEVO");
        botonNuevo.addActionListener(this);
        panelVehiculoTab.add(botonNuevo, new AbsoluteConstraints(513, 216, -1, -1));
        botonBuscar.setText("BUSCAR");
        botonBuscar.addActionListener(this);
        panelVehiculoTab.add(botonBuscar, new AbsoluteConstraints(612, 216, -1, -1));
        etiquetaPaso2Verifique.setForeground(new Color(0, 0, 255));
        etiquetaPaso2Verifique.setText("2.- VERIFIQUE DATOS SI YA ESTABA REGISTRADO");
        panelVehiculoTab.add(etiquetaPaso2Verifique, new AbsoluteConstraints(459, 288, -1, -1));
        panelEmitirDesde.setLayout(new FlowLayout(2, 5, 0));
        etiquetaEmitirDesde.setFont(new Font("Arial", 3, 12));
        etiquetaEmitirDesde.setText("Emitir a partir de...");
        panelEmitirDesde.add(etiquetaEmitirDesde);
        botonEmitirDesde.setText("...");
        // Uses a mouse listener rather than an action listener, so the popup can open at the press
        // coordinates.
        botonEmitirDesde.addMouseListener(this);
        panelEmitirDesde.add(botonEmitirDesde);
        panelVehiculoTab.add(panelEmitirDesde, new AbsoluteConstraints(450, 27, 252, 27));
        pestanasPrincipales.addTab("Veh\u00edculo", panelVehiculoTab);
        panelDatosOrden.setLayout(new AbsoluteLayout());
        panelFechas.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, null, new Color(0, 0, 255)));
        panelFechas.setLayout(new AbsoluteLayout());
        etiquetaEmision.setText("Emisi\u00f3n");
        panelFechas.add(etiquetaEmision, new AbsoluteConstraints(18, 27, -1, -1));
        campoFechaEmision.setEditable(false);
        panelFechas.add(campoFechaEmision, new AbsoluteConstraints(99, 27, 117, -1));
        botonEmision.setText("...");
        botonEmision.addActionListener(this);
        panelFechas.add(botonEmision, new AbsoluteConstraints(216, 27, -1, -1));
        botonCondPago.setText("...");
        botonCondPago.addActionListener(this);
        panelFechas.add(botonCondPago, new AbsoluteConstraints(216, 54, -1, -1));
        campoCondPago.setEditable(false);
        campoCondPago.setToolTipText("En d\u00edas. Cada vez que lo modifica, la condici\u00f3n de pago de la factura es modificada autom\u00e1ticamente.");
        panelFechas.add(campoCondPago, new AbsoluteConstraints(99, 54, 117, -1));
        etiquetaCondPago.setText("Cond. Pago");
        panelFechas.add(etiquetaCondPago, new AbsoluteConstraints(18, 54, -1, -1));
        panelDatosOrden.add(panelFechas, new AbsoluteConstraints(9, 9, 279, 90));
        panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
        panelTotales.setLayout(new AbsoluteLayout());
        etiquetaNeto.setText("Neto");
        panelTotales.add(etiquetaNeto, new AbsoluteConstraints(210, 50, -1, -1));
        etiquetaIva.setText("IVA");
        panelTotales.add(etiquetaIva, new AbsoluteConstraints(210, 70, -1, -1));
        etiquetaTotal.setText("Total");
        panelTotales.add(etiquetaTotal, new AbsoluteConstraints(210, 110, -1, -1));
        campoNeto.setEditable(false);
        campoNeto.setHorizontalAlignment(4);
        panelTotales.add(campoNeto, new AbsoluteConstraints(270, 50, 80, -1));
        campoIva.setEditable(false);
        campoIva.setHorizontalAlignment(4);
        panelTotales.add(campoIva, new AbsoluteConstraints(270, 70, 80, -1));
        campoTotal.setEditable(false);
        campoTotal.setHorizontalAlignment(4);
        panelTotales.add(campoTotal, new AbsoluteConstraints(270, 110, 80, -1));
        etiquetaExento.setText("Exento");
        panelTotales.add(etiquetaExento, new AbsoluteConstraints(210, 30, -1, -1));
        campoExento.setEditable(false);
        campoExento.setHorizontalAlignment(4);
        panelTotales.add(campoExento, new AbsoluteConstraints(270, 30, 80, -1));
        etiquetaImpuesto.setText("+ IMP.");
        panelTotales.add(etiquetaImpuesto, new AbsoluteConstraints(210, 90, -1, -1));
        campoImpuesto.setEditable(false);
        campoImpuesto.setHorizontalAlignment(4);
        panelTotales.add(campoImpuesto, new AbsoluteConstraints(270, 90, 80, -1));
        etiquetaDescuentoGlobal.setText("Dcto global");
        panelTotales.add(etiquetaDescuentoGlobal, new AbsoluteConstraints(30, 30, -1, -1));
        campoDescuentoGlobal.setEditable(false);
        campoDescuentoGlobal.setHorizontalAlignment(4);
        panelTotales.add(campoDescuentoGlobal, new AbsoluteConstraints(100, 30, 80, -1));
        campoRecargoGlobal.setEditable(false);
        campoRecargoGlobal.setHorizontalAlignment(4);
        panelTotales.add(campoRecargoGlobal, new AbsoluteConstraints(100, 50, 80, -1));
        etiquetaRecargoGlobal.setText("Rcgo global");
        panelTotales.add(etiquetaRecargoGlobal, new AbsoluteConstraints(30, 50, -1, -1));
        etiquetaMoneda.setText("Moneda");
        panelTotales.add(etiquetaMoneda, new AbsoluteConstraints(36, 126, -1, -1));
        campoMoneda.setEditable(false);
        panelTotales.add(campoMoneda, new AbsoluteConstraints(99, 126, 54, -1));
        botonMoneda.setText("...");
        botonMoneda.addActionListener(this);
        panelTotales.add(botonMoneda, new AbsoluteConstraints(153, 126, -1, -1));
        panelTotales.add(checkMoneda, new AbsoluteConstraints(200, 126, -1, -1));
        panelDatosOrden.add(panelTotales, new AbsoluteConstraints(324, 9, 387, 162));
        panelAgregar.setLayout(new FlowLayout(2));
        etiquetaAgregar.setText("AGREGAR :  ");
        panelAgregar.add(etiquetaAgregar);
        botonProducto.setText("Producto");
        botonProducto.addActionListener(this);
        panelAgregar.add(botonProducto);
        botonServicio.setText("Servicio");
        botonServicio.addActionListener(this);
        panelAgregar.add(botonServicio);
        botonItemLibre.setText("\u00cdtem libre");
        botonItemLibre.addActionListener(this);
        panelAgregar.add(botonItemLibre);
        botonDescuento.setText("Descuento");
        botonDescuento.addActionListener(this);
        panelAgregar.add(botonDescuento);
        botonDescuentoPorcentaje.setText("Dcto %");
        botonDescuentoPorcentaje.addActionListener(this);
        panelAgregar.add(botonDescuentoPorcentaje);
        botonDescuentoMonto.setText("Dcto $");
        botonDescuentoMonto.addActionListener(this);
        panelAgregar.add(botonDescuentoMonto);
        botonRecargo.setText("Recargo");
        botonRecargo.addActionListener(this);
        panelAgregar.add(botonRecargo);
        panelDatosOrden.add(panelAgregar, new AbsoluteConstraints(9, 414, 702, 36));
        panelListaPrecios.setBorder(BorderFactory.createTitledBorder(null, "Lista de Precios a Usar", 0, 0, null, new Color(0, 0, 255)));
        panelListaPrecios.setLayout(new AbsoluteLayout());
        etiquetaGlobal.setText("Global");
        panelListaPrecios.add(etiquetaGlobal, new AbsoluteConstraints(18, 27, -1, -1));
        campoListaGlobal.setEditable(false);
        panelListaPrecios.add(campoListaGlobal, new AbsoluteConstraints(81, 27, 144, -1));
        botonListaGlobal.setText("...");
        botonListaGlobal.addActionListener(this);
        panelListaPrecios.add(botonListaGlobal, new AbsoluteConstraints(225, 27, -1, -1));
        botonListaParcial.setText("...");
        botonListaParcial.addActionListener(this);
        panelListaPrecios.add(botonListaParcial, new AbsoluteConstraints(495, 27, -1, -1));
        campoListaParcial.setEditable(false);
        panelListaPrecios.add(campoListaParcial, new AbsoluteConstraints(351, 27, 144, -1));
        etiquetaParcial.setText("Parcial");
        panelListaPrecios.add(etiquetaParcial, new AbsoluteConstraints(297, 27, -1, -1));
        botonLimpiarLista.setText("X");
        botonLimpiarLista.addActionListener(this);
        panelListaPrecios.add(botonLimpiarLista, new AbsoluteConstraints(549, 27, -1, -1));
        checkPxC.setSelected(true);
        checkPxC.setText("PxC");
        checkPxC.setToolTipText("Se refiere al uso autom\u00e1tico de ponderamiento de precios seg\u00fan cantidad");
        panelListaPrecios.add(checkPxC, new AbsoluteConstraints(594, 27, -1, -1));
        checkUltimoPrecio.setText("U.P.");
        checkUltimoPrecio.setToolTipText("Se refiere a que el \u00faltimo precio dado al cliente tiene absoluta prioridad");
        panelListaPrecios.add(checkUltimoPrecio, new AbsoluteConstraints(648, 27, -1, -1));
        panelDatosOrden.add(panelListaPrecios, new AbsoluteConstraints(9, 171, 702, 63));
        pestanasDetalle.addMouseListener(this);
        panelDetalles.setLayout(new BorderLayout());
        // Starts with an empty model; refrescarDetalles replaces the contents on every totals
        // update.
        tablaDetalles.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        tablaDetalles.addMouseListener(this);
        tablaDetalles.addMouseMotionListener(this);
        // Delete-key removal of lines arrives here through keyPressed.
        tablaDetalles.addKeyListener(this);
        scrollDetalles.setViewportView(tablaDetalles);
        panelDetalles.add(scrollDetalles, "Center");
        pestanasDetalle.addTab("Detalles", panelDetalles);
        panelNotas.setLayout(new BorderLayout());
        areaNotas.setColumns(20);
        areaNotas.setRows(5);
        scrollNotas.setViewportView(areaNotas);
        panelNotas.add(scrollNotas, "Center");
        pestanasDetalle.addTab("Notas", panelNotas);
        panelDatosOrden.add(pestanasDetalle, new AbsoluteConstraints(9, 243, 702, 162));
        panelPreciosIva.setBorder(BorderFactory.createTitledBorder("Precios con IVA?"));
        panelPreciosIva.setLayout(new AbsoluteLayout());
        checkPreciosIva.setText("Precios c/IVA");
        checkPreciosIva.addItemListener(this);
        panelPreciosIva.add(checkPreciosIva, new AbsoluteConstraints(99, 18, -1, -1));
        panelDatosOrden.add(panelPreciosIva, new AbsoluteConstraints(9, 126, 279, 45));
        pestanasPrincipales.addTab("Datos Orden de Trabajo", panelDatosOrden);
        // A null layout with a fixed preferred height of 570 lets the scroll pane scroll the
        // extra-data block, whose bounds are set explicitly further down.
        panelMasDatos.setPreferredSize(new Dimension(0, 570));
        panelMasDatos.setLayout(null);
        panelMasDatosContenido.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, null, new Color(0, 0, 255)));
        // Axis 1 stacks the rows vertically, so a row removed in cargarOrden leaves no gap.
        panelMasDatosContenido.setLayout(new BoxLayout(panelMasDatosContenido, 1));
        panelAtencion.setMinimumSize(new Dimension(513, 28));
        panelAtencion.setLayout(new AbsoluteLayout());
        etiquetaAtencion.setText("Atenci\u00f3n (contacto)");
        panelAtencion.add(etiquetaAtencion, new AbsoluteConstraints(18, 6, -1, -1));
        panelAtencion.add(campoAtencion, new AbsoluteConstraints(153, 6, 315, -1));
        botonAtencion.setText("...");
        botonAtencion.addActionListener(this);
        panelAtencion.add(botonAtencion, new AbsoluteConstraints(468, 6, -1, -1));
        panelMasDatosContenido.add(panelAtencion);
        panelCentroCosto.setMinimumSize(new Dimension(513, 28));
        panelCentroCosto.setLayout(new AbsoluteLayout());
        etiquetaCentroCosto.setText("Centro de Costo");
        panelCentroCosto.add(etiquetaCentroCosto, new AbsoluteConstraints(18, 6, -1, -1));
        campoCentroCosto.setEditable(false);
        campoCentroCosto.setFocusable(false);
        panelCentroCosto.add(campoCentroCosto, new AbsoluteConstraints(153, 6, 315, -1));
        botonCentroCosto.setText("...");
        botonCentroCosto.addActionListener(this);
        panelCentroCosto.add(botonCentroCosto, new AbsoluteConstraints(468, 6, -1, -1));
        panelMasDatosContenido.add(panelCentroCosto);
        panelCondEntrega.setMinimumSize(new Dimension(468, 28));
        panelCondEntrega.setLayout(new AbsoluteLayout());
        etiquetaCondEntrega.setText("Cond. de Entrega");
        panelCondEntrega.add(etiquetaCondEntrega, new AbsoluteConstraints(18, 9, -1, -1));
        panelCondEntrega.add(campoCondEntrega, new AbsoluteConstraints(153, 6, 315, -1));
        panelMasDatosContenido.add(panelCondEntrega);
        panelCotizacion.setLayout(new AbsoluteLayout());
        etiquetaCotizacion.setText("Cotizaci\u00f3n");
        panelCotizacion.add(etiquetaCotizacion, new AbsoluteConstraints(18, 6, -1, -1));
        panelCotizacion.add(campoCotizacion, new AbsoluteConstraints(153, 6, 110, -1));
        panelMasDatosContenido.add(panelCotizacion);
        panelEnvioRepuestos.setLayout(new AbsoluteLayout());
        etiquetaEnvioRepuestos.setText("Env\u00edo Repuestos");
        panelEnvioRepuestos.add(etiquetaEnvioRepuestos, new AbsoluteConstraints(18, 6, -1, -1));
        campoEnvioRepuestos.setEditable(false);
        campoEnvioRepuestos.setFocusable(false);
        panelEnvioRepuestos.add(campoEnvioRepuestos, new AbsoluteConstraints(153, 6, 315, -1));
        botonLimpiarEnvio.setText("x");
        botonLimpiarEnvio.setFocusable(false);
        botonLimpiarEnvio.addActionListener(this);
        panelEnvioRepuestos.add(botonLimpiarEnvio, new AbsoluteConstraints(522, 6, -1, -1));
        botonEnvioRepuestos.setText("...");
        botonEnvioRepuestos.addActionListener(this);
        panelEnvioRepuestos.add(botonEnvioRepuestos, new AbsoluteConstraints(468, 6, -1, -1));
        panelMasDatosContenido.add(panelEnvioRepuestos);
        panelLugarEntrega.setLayout(new AbsoluteLayout());
        etiquetaLugarEntrega.setText("Lugar de Entrega");
        panelLugarEntrega.add(etiquetaLugarEntrega, new AbsoluteConstraints(18, 6, -1, -1));
        panelLugarEntrega.add(campoLugarEntrega, new AbsoluteConstraints(153, 6, 315, -1));
        panelMasDatosContenido.add(panelLugarEntrega);
        panelFechaEntrega.setLayout(new AbsoluteLayout());
        etiquetaFechaEntrega.setText("Fecha de Entrega");
        panelFechaEntrega.add(etiquetaFechaEntrega, new AbsoluteConstraints(18, 6, -1, -1));
        campoFechaEntrega.setEditable(false);
        panelFechaEntrega.add(campoFechaEntrega, new AbsoluteConstraints(153, 6, 108, -1));
        botonFechaEntrega.setText("...");
        botonFechaEntrega.addActionListener(this);
        panelFechaEntrega.add(botonFechaEntrega, new AbsoluteConstraints(261, 6, -1, -1));
        botonLimpiarFecha.setText("x");
        botonLimpiarFecha.setFocusable(false);
        botonLimpiarFecha.addActionListener(this);
        panelFechaEntrega.add(botonLimpiarFecha, new AbsoluteConstraints(315, 6, -1, -1));
        checkInmediata.setText("INMEDIATA");
        checkInmediata.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkInmediata.setMargin(new Insets(0, 0, 0, 0));
        checkInmediata.addItemListener(this);
        panelFechaEntrega.add(checkInmediata, new AbsoluteConstraints(369, 10, -1, -1));
        panelMasDatosContenido.add(panelFechaEntrega);
        panelEncargado.setLayout(new AbsoluteLayout());
        etiquetaEncargado.setText("Encargado");
        panelEncargado.add(etiquetaEncargado, new AbsoluteConstraints(18, 6, -1, -1));
        campoEncargado.setEditable(false);
        campoEncargado.setFocusable(false);
        panelEncargado.add(campoEncargado, new AbsoluteConstraints(153, 6, 315, -1));
        botonEncargado.setText("...");
        botonEncargado.addActionListener(this);
        panelEncargado.add(botonEncargado, new AbsoluteConstraints(468, 6, -1, -1));
        panelMasDatosContenido.add(panelEncargado);
        panelLiquidador.setLayout(new AbsoluteLayout());
        etiquetaLiquidador.setText("Liquidador");
        panelLiquidador.add(etiquetaLiquidador, new AbsoluteConstraints(18, 6, -1, -1));
        campoLiquidador.setEditable(false);
        campoLiquidador.setFocusable(false);
        panelLiquidador.add(campoLiquidador, new AbsoluteConstraints(153, 6, 315, -1));
        botonLiquidador.setText("...");
        botonLiquidador.addActionListener(this);
        panelLiquidador.add(botonLiquidador, new AbsoluteConstraints(468, 6, -1, -1));
        botonLimpiarLiquidador.setText("x");
        botonLimpiarLiquidador.setFocusable(false);
        botonLimpiarLiquidador.addActionListener(this);
        panelLiquidador.add(botonLimpiarLiquidador, new AbsoluteConstraints(522, 6, -1, -1));
        panelMasDatosContenido.add(panelLiquidador);
        panelOrdenCompra.setLayout(new AbsoluteLayout());
        etiquetaOrdenCompra.setText("Orden de Compra");
        panelOrdenCompra.add(etiquetaOrdenCompra, new AbsoluteConstraints(18, 6, -1, -1));
        panelOrdenCompra.add(campoOrdenCompra, new AbsoluteConstraints(153, 6, 108, -1));
        etiquetaFechaLlegadaOc.setText("Fecha llegada OC");
        panelOrdenCompra.add(etiquetaFechaLlegadaOc, new AbsoluteConstraints(279, 6, -1, -1));
        campoFechaLlegadaOc.setEditable(false);
        campoFechaLlegadaOc.setFocusable(false);
        panelOrdenCompra.add(campoFechaLlegadaOc, new AbsoluteConstraints(378, 6, 90, -1));
        botonFechaLlegadaOc.setText("...");
        botonFechaLlegadaOc.addActionListener(this);
        panelOrdenCompra.add(botonFechaLlegadaOc, new AbsoluteConstraints(468, 6, -1, -1));
        panelMasDatosContenido.add(panelOrdenCompra);
        panelSiniestro.setLayout(new AbsoluteLayout());
        etiquetaSiniestro.setText("Siniestro N\u00b0");
        panelSiniestro.add(etiquetaSiniestro, new AbsoluteConstraints(18, 6, -1, -1));
        panelSiniestro.add(campoSiniestro, new AbsoluteConstraints(153, 6, 108, -1));
        etiquetaHoraLlegadaOc.setText("Hora llegada OC");
        panelSiniestro.add(etiquetaHoraLlegadaOc, new AbsoluteConstraints(279, 6, -1, -1));
        campoHoraLlegadaOc.setEditable(false);
        campoHoraLlegadaOc.setFocusable(false);
        campoHoraLlegadaOc.addActionListener(this);
        panelSiniestro.add(campoHoraLlegadaOc, new AbsoluteConstraints(378, 6, 90, -1));
        botonHoraLlegadaOc.setText("...");
        botonHoraLlegadaOc.addActionListener(this);
        panelSiniestro.add(botonHoraLlegadaOc, new AbsoluteConstraints(468, 6, -1, -1));
        botonLimpiarHoraLlegada.setText("x");
        botonLimpiarHoraLlegada.setFocusable(false);
        botonLimpiarHoraLlegada.addActionListener(this);
        panelSiniestro.add(botonLimpiarHoraLlegada, new AbsoluteConstraints(522, 6, -1, -1));
        panelMasDatosContenido.add(panelSiniestro);
        panelSucursal.setLayout(new AbsoluteLayout());
        etiquetaSucursal.setText("Sucursal");
        panelSucursal.add(etiquetaSucursal, new AbsoluteConstraints(18, 6, -1, -1));
        campoSucursal.setEditable(false);
        panelSucursal.add(campoSucursal, new AbsoluteConstraints(153, 6, 144, -1));
        botonSucursal.setText("...");
        botonSucursal.addActionListener(this);
        panelSucursal.add(botonSucursal, new AbsoluteConstraints(297, 6, 45, -1));
        panelMasDatosContenido.add(panelSucursal);
        panelVendedor.setLayout(new AbsoluteLayout());
        etiquetaVendedor.setText("Vendedor");
        panelVendedor.add(etiquetaVendedor, new AbsoluteConstraints(18, 6, -1, -1));
        campoVendedor.setEditable(false);
        campoVendedor.setFocusable(false);
        panelVendedor.add(campoVendedor, new AbsoluteConstraints(153, 6, 315, -1));
        botonVendedor.setText("...");
        botonVendedor.addActionListener(this);
        panelVendedor.add(botonVendedor, new AbsoluteConstraints(468, 6, -1, -1));
        panelMasDatosContenido.add(panelVendedor);
        panelMasDatos.add(panelMasDatosContenido);
        panelMasDatosContenido.setBounds(72, 18, 585, 391);
        scrollMasDatos.setViewportView(panelMasDatos);
        pestanasPrincipales.addTab("M\u00e1s Datos", scrollMasDatos);
        panelImpresion.setLayout(new AbsoluteLayout());
        panelPreview.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, null, new Color(0, 0, 255)));
        panelPreview.setLayout(new BorderLayout());
        panelImpresion.add(panelPreview, new AbsoluteConstraints(10, 10, 370, 405));
        etiquetaPaso1Guardar.setForeground(new Color(0, 0, 255));
        etiquetaPaso1Guardar.setText("PASO 1: GUARDAR");
        panelImpresion.add(etiquetaPaso1Guardar, new AbsoluteConstraints(450, 117, -1, -1));
        etiquetaNotaGuardada.setFont(new Font("Tahoma", 1, 11));
        etiquetaNotaGuardada.setForeground(new Color(0, 160, 0));
        etiquetaNotaGuardada.setText("NOTA GUARDADA CON EL N\u00daMERO ...");
        panelImpresion.add(etiquetaNotaGuardada, new AbsoluteConstraints(423, 189, -1, -1));
        etiquetaUbicacionArchivo.setFont(new Font("Tahoma", 1, 11));
        etiquetaUbicacionArchivo.setForeground(new Color(0, 160, 0));
        etiquetaUbicacionArchivo.setText("UBICACI\u00d3N DE ARCHIVO EN PORTAPAPELES");
        panelImpresion.add(etiquetaUbicacionArchivo, new AbsoluteConstraints(423, 315, -1, -1));
        campoRutaArchivo.setEditable(false);
        panelImpresion.add(campoRutaArchivo, new AbsoluteConstraints(396, 333, 306, -1));
        botonGuardar.setText("Guardar");
        botonGuardar.addActionListener(this);
        panelImpresion.add(botonGuardar, new AbsoluteConstraints(522, 162, -1, -1));
        etiquetaPaso2.setForeground(new Color(0, 0, 255));
        etiquetaPaso2.setText("PASO 2: \u00bfEnviar por E-MAIL? \u00bfIMPRIMIR?..");
        panelImpresion.add(etiquetaPaso2, new AbsoluteConstraints(450, 234, -1, -1));
        etiquetaPaginaActual.setText("P\u00e1gina 1 de 1");
        panelPaginacion.add(etiquetaPaginaActual);
        panelPaginacion.add(panelPaginacionVacio);
        botonPaginaAnterior.setText("<");
        botonPaginaAnterior.addActionListener(this);
        panelPaginacion.add(botonPaginaAnterior);
        botonPaginaSiguiente.setText(">");
        botonPaginaSiguiente.addActionListener(this);
        panelPaginacion.add(botonPaginaSiguiente);
        panelImpresion.add(panelPaginacion, new AbsoluteConstraints(36, 414, 342, 36));
        // Selected before its item listener is added, so this initial state fires no event.
        checkConValores.setSelected(true);
        checkConValores.setText("Con Valores");
        checkConValores.addItemListener(this);
        panelImpresion.add(checkConValores, new AbsoluteConstraints(513, 252, -1, -1));
        botonEnviarEmail.setText("Enviar por E-mail");
        botonEnviarEmail.addActionListener(this);
        panelEnviarImprimir.add(botonEnviarEmail);
        botonImprimir.setText("Imprimir");
        botonImprimir.addActionListener(this);
        panelEnviarImprimir.add(botonImprimir);
        panelImpresion.add(panelEnviarImprimir, new AbsoluteConstraints(378, 279, 342, -1));
        etiquetaPaso3.setForeground(new Color(0, 0, 255));
        etiquetaPaso3.setText("PASO 3: Boletear/Facturar de inmediato?");
        panelImpresion.add(etiquetaPaso3, new AbsoluteConstraints(450, 369, -1, -1));
        botonBoleta.setText("Boleta");
        botonBoleta.addActionListener(this);
        panelBoletaFactura.add(botonBoleta);
        botonFactura.setText("Factura");
        botonFactura.addActionListener(this);
        panelBoletaFactura.add(botonFactura);
        panelImpresion.add(panelBoletaFactura, new AbsoluteConstraints(396, 396, 315, 36));
        etiquetaConexionInterrumpida.setFont(new Font("Tahoma", 1, 11));
        etiquetaConexionInterrumpida.setForeground(new Color(255, 0, 0));
        etiquetaConexionInterrumpida.setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
        etiquetaConexionInterrumpida.addMouseListener(this);
        panelImpresion.add(etiquetaConexionInterrumpida, new AbsoluteConstraints(531, 144, -1, -1));
        pestanasPrincipales.addTab("Impresi\u00f3n", panelImpresion);
        panelPrincipal.add(pestanasPrincipales, new AbsoluteConstraints(5, -1, 729, 480));
        etiquetaModalidad.setText("Modalidad...");
        panelPrincipal.add(etiquetaModalidad, new AbsoluteConstraints(30, 490, -1, -1));
        panelBotonesInferiores.setLayout(new FlowLayout(2));
        botonListo.setText("Listo!");
        botonListo.addActionListener(this);
        panelBotonesInferiores.add(botonListo);
        botonAtras.setText("< Atr\u00e1s");
        botonAtras.addActionListener(this);
        panelBotonesInferiores.add(botonAtras);
        botonSiguiente.setText("Siguiente >");
        botonSiguiente.addActionListener(this);
        panelBotonesInferiores.add(botonSiguiente);
        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelBotonesInferiores.add(botonCancelar);
        panelPrincipal.add(panelBotonesInferiores, new AbsoluteConstraints(302, 477, 414, 30));
        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 738, 513));
        pack();
    }

    /**
     * Re-enables every component, shows the order's date and VAT mode, loads the default notes
     * from the printer's configuration and refreshes the totals. setSelected on the VAT box fires
     * alCambiarPreciosIva when the state actually changes, which recalculates the order.
     */
    private void cargarDatosAdicionales() {
        UtilI.enableComponents(this, true);
        if (this.ordenTrabajo.fechaEmision != null) {
            this.campoFechaEmision.setText("" + this.ordenTrabajo.fechaEmision);
        }
        this.checkPreciosIva.setSelected(this.ordenTrabajo.preciosConIva == 1);
        this.areaNotas.setText(Util.toDisplayText(this.paginador.configuracion.notasPorDefecto));
        this.checkInmediata.setSelected(false);

        actualizarTotales();
    }

    /**
     * Writes each total in the order's currency, then rebuilds the table. After any line change,
     * this one call brings both the totals and the rows up to date.
     */
    private void actualizarTotales() {
        this.campoDescuentoGlobal.setText(Util.getSValorTotalPantalla(this.ordenTrabajo.totals.descuentoGlobal, this.ordenTrabajo.moneda));
        this.campoRecargoGlobal.setText(Util.getSValorTotalPantalla(this.ordenTrabajo.totals.recargoGlobal, this.ordenTrabajo.moneda));
        this.campoExento.setText(Util.getSValorTotalPantalla(this.ordenTrabajo.totals.exempt, this.ordenTrabajo.moneda));
        this.campoNeto.setText(Util.getSValorTotalPantalla(this.ordenTrabajo.totals.net, this.ordenTrabajo.moneda));
        this.campoIva.setText(Util.getSValorTotalPantalla(this.ordenTrabajo.totals.vat, this.ordenTrabajo.moneda));
        this.campoImpuesto.setText(Util.getSValorTotalPantalla(this.ordenTrabajo.totals.impuestos, this.ordenTrabajo.moneda));
        this.campoTotal.setText(Util.getSValorTotalPantalla(this.ordenTrabajo.totals.total, this.ordenTrabajo.moneda));
        this.campoMoneda.setText(Util.currencyName(this.ordenTrabajo.moneda));
        refrescarTabla();
    }

    /**
     * Fires from user clicks and from setSelected calls during resets and loads. Either way, it
     * recalculates every total for the new VAT mode.
     */
    private void alCambiarPreciosIva(ItemEvent evt) {
        if (this.checkPreciosIva.isSelected()) {
            this.ordenTrabajo.preciosConIva = 1;
        } else {
            this.ordenTrabajo.preciosConIva = 0;
        }
        this.ordenTrabajo.recalcular();
        actualizarTotales();

        actualizarEstado();
    }

    /**
     * There is no bounds check here: actualizarEstado enables this button only while another page
     * follows. The label is 1-based, so index 0 of 3 pages shows "Página 1 de 3".
     */
    private void paginaSiguiente(ActionEvent evt) {
        this.paginador.setCurrentPage(this.paginador.getCurrentPage() + 1);
        this.etiquetaPaginaActual.setText("P\u00e1gina " + (this.paginador.getCurrentPage() + 1) + " de " + this.paginador.getPageCount());
        repaint();

        actualizarEstado();
    }

    /**
     * Likewise unchecked; the button is enabled only when the current index is above 0.
     */
    private void paginaAnterior(ActionEvent evt) {
        this.paginador.setCurrentPage(this.paginador.getCurrentPage() - 1);
        this.etiquetaPaginaActual.setText("P\u00e1gina " + (this.paginador.getCurrentPage() + 1) + " de " + this.paginador.getPageCount());
        repaint();

        actualizarEstado();
    }

    private void accionGuardar(ActionEvent evt) {
        guardarOrden();
    }

    /**
     * Checking immediate delivery drops any specific date. Unchecking changes nothing in the order
     * until step 2 copies the box into entregaInmediata.
     */
    private void alCambiarInmediata(ItemEvent evt) {
        if (this.checkInmediata.isSelected()) {
            this.ordenTrabajo.fechaEntrega = null;
            this.campoFechaEntrega.setText("");
        }

        actualizarEstado();
    }

    private void limpiarFechaEntrega(ActionEvent evt) {
        this.ordenTrabajo.fechaEntrega = null;
        this.campoFechaEntrega.setText("");

        actualizarEstado();
    }

    /**
     * Starts a fresh order but keeps the previous issue date, so consecutive orders share a date
     * picked once; the very first order gets a new Fecha. It also resets the flags, reapplies
     * visibility from the configuration and clears the vehicle and client fields.
     */
    private void reiniciarOrden() {
        this.paso = 0;
        this.conexionInterrumpida = false;
        this.ordenExistente = null;
        this.modificando = false;

        reutil.Fecha fecha;
        if (this.ordenTrabajo != null && this.ordenTrabajo.fechaEmision != null) {
            fecha = this.ordenTrabajo.fechaEmision;
        } else {
            fecha = new reutil.Fecha();
        }
        this.ordenTrabajo = new facturacion.ent.WorkOrder5();
        this.ordenTrabajo.documentType = facturacion.ent.DocumentTypes.ORDEN_TRABAJO;
        this.ordenTrabajo.fechaEmision = fecha;
        // With EMISION_CON_IVA, every new order starts in prices-with-VAT mode; otherwise
        // preciosConIva keeps the new order's own value.
        if (this.tipoEmision == facturacion.ent.DocumentTypes.EMISION_CON_IVA) {
            this.ordenTrabajo.preciosConIva = 1;
        }
        // Must come after the new order is assigned, because it reads that order's date, VAT mode
        // and totals.
        cargarDatosAdicionales();

        this.ordenTrabajo.idEncargado = 1;
        this.ordenTrabajo.idSucursal = facturacion.ent.DocumentTypes.currentBranch.id;
        this.campoSucursal.setText(facturacion.ent.DocumentTypes.currentBranch.name);
        // Only users with permission 3 may move the order to another branch.
        this.botonSucursal.setEnabled(reutil.Permiso.ok(3));

        fijarTipoPrecio(0);

        this.preparado = false;
        this.enviado = false;
        this.guardada = false;
        this.etiquetaModalidad.setText("");
        this.etiquetaMoneda.setVisible(this.configuracion.multimoneda == 1);
        this.campoMoneda.setVisible(this.configuracion.multimoneda == 1);
        this.botonMoneda.setVisible(this.configuracion.multimoneda == 1);
        this.checkMoneda.setVisible(this.configuracion.confirmarMoneda == 1);
        this.checkMoneda.setSelected(false);
        this.checkConValores.setVisible(this.configuracion.mostrarConValores == 1);
        this.checkConValores.setSelected(true);
        // tipoDescuento 0 shows the single Descuento button, 1 shows the percent and amount
        // buttons, and any other value shows none of them.
        this.botonDescuento.setVisible(this.configuracion.tipoDescuento == 0);
        this.botonDescuentoPorcentaje.setVisible(this.configuracion.tipoDescuento == 1);
        this.botonDescuentoMonto.setVisible(this.configuracion.tipoDescuento == 1);
        this.preparado = false;

        this.modo = 3;

        actualizarEstado();
        // limpiarCampos runs last and calls actualizarEstado again with the patent field now
        // empty, which disables Next on step 0.
        limpiarCampos();
    }

    /**
     * Recomputes the enabled state from scratch and must run after any change to paso, the flags
     * or the order. Later blocks override earlier ones: the interrupted-connection lock and the
     * permission checks come last, so nothing above them can re-enable what they disable.
     */
    private void actualizarEstado() {
        this.botonAtras.setEnabled(this.paso >= 1 && !this.guardada);
        this.botonActualizarDatos.setEnabled(this.campoPatente.getText().length() != 0);
        // Next needs a vehicle, shown by a non-empty patent field, on steps 0 and 1. On step 3 it
        // becomes TERMINAR and is enabled below only once the order is saved.
        this.botonSiguiente.setEnabled(this.paso > 1 || this.campoPatente.getText().length() != 0);
        this.botonCancelar.setEnabled(this.campoCliente.getText().length() != 0 && !this.guardada);
        // Done needs step 1 or later, at least one line and an unsaved order, even though step 1
        // itself can accept an order without lines.
        this.botonListo.setEnabled(this.paso >= 1 && this.ordenTrabajo.lines.size() > 0 && !this.guardada);
        // All four tabs are disabled, then only the one at index paso is enabled and selected, so
        // clicking a tab cannot skip a step.
        for (int i = 0; i <= 3; i++) {
            this.pestanasPrincipales.setEnabledAt(i, false);
        }
        this.pestanasPrincipales.setEnabledAt(this.paso, true);
        this.pestanasPrincipales.setSelectedIndex(this.paso);
        if (this.paso < 3) {
            this.botonSiguiente.setText("Siguiente >");
        } else {
            this.botonGuardar.setEnabled(!this.guardada);
            this.botonEnviarEmail.setEnabled(this.guardada);
            this.botonImprimir.setEnabled(this.guardada);
            this.botonSiguiente.setText("TERMINAR");
            this.botonSiguiente.setEnabled(this.guardada);
        }
        this.botonLimpiarLista.setEnabled(this.listaParcial != null);
        this.campoCotizacion.setEditable(this.ordenExistente == null);
        this.campoSiniestro.setEditable(this.ordenExistente == null || this.ordenExistente.siniestro.length() == 0);
        this.botonBuscar.setEnabled(this.ordenExistente == null);
        this.botonNuevo.setEnabled(this.ordenExistente == null);
        this.botonLimpiarFecha.setEnabled(this.ordenTrabajo.fechaEntrega != null);
        this.botonVendedor.setEnabled(this.vendedorUsuario == null && this.ordenExistente == null);
        this.botonLimpiarLiquidador.setEnabled(this.ordenTrabajo.idLiquidador != 0);
        this.botonLimpiarEnvio.setEnabled(this.ordenTrabajo.idLugarEntrega != 0);
        this.botonLimpiarHoraLlegada.setEnabled(this.ordenTrabajo.horaLlegadaOc != null);
        // With 3 pages, index 0 enables only Next page, index 1 enables both and index 2 enables
        // only Previous page.
        this.botonPaginaSiguiente.setEnabled(this.paginador.getCurrentPage() + 1 < this.paginador.getPageCount());
        this.botonPaginaAnterior.setEnabled(this.paginador.getCurrentPage() + 1 > 1);
        this.etiquetaNotaGuardada.setVisible(this.guardada);
        this.etiquetaUbicacionArchivo.setVisible(this.enviado);
        this.campoRutaArchivo.setVisible(this.enviado && !this.pdfAbierto);
        this.etiquetaConexionInterrumpida.setVisible(this.conexionInterrumpida);
        this.botonBoleta.setEnabled(this.guardada);
        this.botonFactura.setEnabled(this.guardada);
        // The billing buttons also follow the parent's boleta and refresh buttons, so the parent
        // window must be a Programa for this cast to succeed.
        if (!((Programa) getParent()).boletaButton.isEnabled()) {
            this.botonBoleta.setEnabled(false);
        }
        if (!((Programa) getParent()).buttonRefrescar.isEnabled()) {
            this.botonFactura.setEnabled(false);
        }
        if (this.conexionInterrumpida) {
            this.botonAtras.setEnabled(false);
            this.botonSiguiente.setEnabled(false);
            this.botonCancelar.setEnabled(false);
            this.botonListo.setEnabled(false);
        }

        // Without permission 792, the price lists and the PxC box are locked; without 2205, free
        // items cannot be added; holding 7007 locks the payment-condition button.
        if (!reutil.Permiso.ok(792)) {
            this.botonListaGlobal.setEnabled(false);
            this.botonListaParcial.setEnabled(false);
            this.botonLimpiarLista.setEnabled(false);
            this.checkPxC.setEnabled(false);
        }
        if (!reutil.Permiso.ok(2205)) {
            this.botonItemLibre.setEnabled(false);
        }
        if (reutil.Permiso.ok(7007)) {
            this.botonCondPago.setEnabled(false);
        }
    }

    /**
     * Clears the step-0 display and replaces the client with an empty one; the order and the
     * vehicle field are left as they are.
     */
    private void limpiarCampos() {
        this.cliente = new facturacion.ent.Client();
        this.campoPatente.setText("");
        this.campoMarca.setText("");
        this.campoModelo.setText("");
        this.campoAnio.setText("");
        this.campoKilometraje.setText("");
        this.campoChasis.setText("");
        this.campoMotor.setText("");
        this.campoCliente.setText("");
        this.campoNombreCorto.setText("");
        this.areaObservaciones.setText("");

        this.sucursalCliente = null;
        this.campoAtencion.setText("");
        actualizarEstado();
    }

    /**
     * Always scrolls to the end, so the newest line stays visible after every totals update.
     */
    private void refrescarTabla() {
        refrescarDetalles(true);
    }

    /**
     * Rebuilds the whole table from the order's lines, one row per line in order, so a row index
     * can serve as a line index. Item lines are numbered 1.-, 2.-, and so on, while discount and
     * surcharge rows get a label and use no number: product, discount, service shows 1.-,
     * Descuento (neto), 2.-. A failed product-name lookup stops the rebuild and keeps the previous
     * table contents.
     */
    private void refrescarDetalles(boolean relocalizar) {
        Vector detalles = this.ordenTrabajo.getDetalles();
        reutil.Informe data = new reutil.Informe();
        int cont = 1;
        for (int i = 0; i < detalles.size(); i++) {
            facturacion.ent.DocumentLine linea = (facturacion.ent.DocumentLine) detalles.get(i);
            Object[] campos = new Object[6];
            if (facturacion.ent.WorkOrder5.isItem(linea.lineType)) {
                campos[0] = cont + ".-";
                campos[1] = linea.quantity;
                campos[3] = Util.formatPrice(linea.unitPrice, this.ordenTrabajo.moneda, reutil.Informe.N_DEC_MIN_VISTOS_PREC);
                campos[5] = Util.getSValorTotalPantalla(linea.total, this.ordenTrabajo.moneda);
            } else {
                campos[1] = "";
                campos[3] = "";
                // Type 2 rows show the total and percent with a minus sign and type 1 rows show
                // them as they are; the label says exento when the line's tax is exempt.
                if (linea.lineType == 2) {
                    campos[0] = "Descuento (neto)";
                    if (linea.tax.exempt == 1) {
                        campos[0] = "Descuento (exento)";
                    }
                    campos[5] = "-" + Util.getSValorTotalPantalla(linea.total, this.ordenTrabajo.moneda);
                    if (linea.percent.compareTo(new BigDecimal("0")) != 0) {
                        campos[3] = "-" + Util.getCifraConPuntos(linea.percent, 0) + "%";
                    }
                } else if (linea.lineType == 1) {
                    campos[0] = "Recargo (neto)";
                    if (linea.tax.exempt == 1) {
                        campos[0] = "Recargo (exento)";
                    }
                    campos[5] = Util.getSValorTotalPantalla(linea.total, this.ordenTrabajo.moneda);
                    if (linea.percent.compareTo(new BigDecimal("0")) != 0) {
                        campos[3] = Util.getCifraConPuntos(linea.percent, 0) + "%";
                    }
                }
                // Undoes the increment at the end of the loop, so a non-item row leaves the
                // numbering unchanged.
                cont--;
            }
            campos[2] = linea.description;
            if (linea.productId != 0) {
                String nombreProducto;
                // Runs one server lookup for each catalog line on every refresh.
                try {
                    nombreProducto = facturacion.app.AppContext.CatalogService.getProductName(facturacion.app.AppContext.Session, linea.productId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
                // marca las descripciones modificadas respecto del catálogo
                if (!nombreProducto.equals(linea.description)) {
                    campos[2] = "(*)" + linea.description;
                }
            }
            campos[4] = "";
            // A non-zero line discount percent is shown; otherwise a non-zero discount amount,
            // rounded to 0 decimals, is shown. Both carry a minus sign, and a line with neither
            // shows an empty cell.
            if (linea.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                campos[4] = "-" + Util.getCifraConPuntos(linea.discountPercent, 0) + "%";
            } else if (linea.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                campos[4] = "-" + Util.getCifraConPuntos(Util.round(linea.discountAmount, 0));
            }
            data.agregarFila(Util.toVector(campos));
            cont++;
        }
        data.setTitulosColumnas(new String[]{" ", "Cantidad", "\u00cdtem", "Precio Unit.", "desc", "Total"});
        data.setTipoCol(1, reutil.Informe.COL_CANT);
        data.setTipoCol(3, reutil.Informe.COL_PREC);
        data.formatearCifras(new int[]{1, 3, 4, 5});
        // Relative column widths that add up to 100, one for each title above.
        int[] anchos = {7, 11, 52, 11, 8, 11};
        UtilI.fillTable(this.tablaDetalles, anchos, data);
        if (relocalizar) {
            UtilI.scrollToEnd(this.scrollDetalles);
        }
    }

    /**
     * 127 is the Delete key code. Pressing it removes the selected line at once, without
     * confirmation, and refreshes the totals.
     */
    private void borrarDetalleTecla(KeyEvent evt) {
        if (evt.getKeyCode() != 127) {
            return;
        }
        int fila = this.tablaDetalles.getSelectedRow();
        if (fila == -1) {
            return;
        }
        this.ordenTrabajo.quitarDetalle(fila);
        actualizarTotales();

        actualizarEstado();
    }

    private void cargarOrdenAbierta(facturacion.ent.WorkOrder5 ordenTrabajo) throws Exception {
    }

    /**
     * Loads an order for editing. It refuses orders that do not exist, are annulled or are already
     * reconciled with sales or purchases. The reset runs first and clears modificando, so the flag
     * is set only afterwards, and the server's order then replaces the fresh one. Returns false on
     * any refusal or lookup failure, which makes the constructor path dispose the dialog.
     */
    private boolean cargarOrdenExistente(long id, int clase) {
        facturacion.ent.WorkOrder5 ordenDeTrabajo;
        try {
            ordenDeTrabajo = facturacion.app.AppContext.CatalogService.obtenerOrdenTrabajo(facturacion.app.AppContext.Session, id, clase);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if (ordenDeTrabajo == null) {
            UtilI.showMessage(this, "NO EXISTE Orden de Trabajo N\u00b0" + id);
            return false;
        }
        if (ordenDeTrabajo.anulada == 1) {
            UtilI.showMessage(this, "La Orden de Trabajo N\u00b0" + id + " est\u00e1 ANULADA");
            return false;
        }
        if (ordenDeTrabajo.estaCuadrada()) {
            UtilI.showMessage(this, "La Orden de Trabajo N\u00b0" + id + " ya est\u00e1 total o parcialmente cuadrada con ventas o compras.\n" + "Ahora s\u00f3lo puede modificarla desde el m\u00f3dulo de consulta de \u00d3rdenes de Trabajo.");
            return false;
        }
        reiniciarOrden();
        this.modificando = true;
        this.ordenTrabajo = ordenDeTrabajo;

        cargarSeleccion(this.ordenTrabajo.vehicleId, true); // keeps the order's own seller and payment condition, shown below
        try {
            cargarOrdenAbierta(ordenDeTrabajo);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // The remaining fields are filled from the loaded order after the vehicle reload, which
        // wrote only the vehicle, client and price-list fields.
        this.campoFechaEmision.setText("" + this.ordenTrabajo.fechaEmision);
        this.areaNotas.setText(Util.toDisplayText(this.ordenTrabajo.notas));
        this.checkPreciosIva.setSelected(this.ordenTrabajo.preciosConIva == 1);
        actualizarTotales();
        this.campoCondEntrega.setText(this.ordenTrabajo.deliveryCondition);
        // Passes the loaded order's condition and detail back through setCondicionPago before the
        // field shows the condition text.
        this.ordenTrabajo.setCondicionPago(ordenDeTrabajo.getCondicionPago(), ordenDeTrabajo.getDetallePago());
        this.campoCondPago.setText(this.ordenTrabajo.condicionPago);
        try {
            String centroCosto = facturacion.app.AppContext.DataAccess.getCostCenterName(facturacion.app.AppContext.Session, this.ordenTrabajo.idCentroCosto);
            this.campoCentroCosto.setText(centroCosto);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (this.ordenTrabajo.fechaEntrega != null) {
            this.campoFechaEntrega.setText("" + this.ordenTrabajo.fechaEntrega);
        }
        this.checkInmediata.setSelected(this.ordenTrabajo.entregaInmediata == 1);
        // A seller id of 0 means none is stored and skips the name lookup; an adjuster id of 0
        // likewise skips its lookup below.
        if (this.ordenTrabajo.sellerId != 0) {
            try {
                String nombreVendedor = facturacion.app.AppContext.DataAccess.getSellerName(facturacion.app.AppContext.Session, this.ordenTrabajo.sellerId);
                this.campoVendedor.setText(nombreVendedor);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }
        if (this.ordenTrabajo.idLiquidador != 0) {
            try {
                String nombreLiquidador = facturacion.app.AppContext.DataAccess.getContactName(facturacion.app.AppContext.Session, this.ordenTrabajo.idLiquidador);
                this.campoLiquidador.setText(nombreLiquidador);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }
        // Replaces the client's default contact, set during the vehicle reload, with the attention
        // stored on the order's recipient.
        this.campoAtencion.setText(this.ordenTrabajo.destinatario.atencion);
        this.campoCotizacion.setText(this.ordenTrabajo.cotizacion);
        this.campoLugarEntrega.setText(this.ordenTrabajo.lugarEntrega);
        this.campoEnvioRepuestos.setText(this.ordenTrabajo.envioRepuestos);
        this.campoOrdenCompra.setText(this.ordenTrabajo.purchaseOrder);
        if (this.ordenTrabajo.fechaLlegadaOc != null) {
            this.campoFechaLlegadaOc.setText("" + this.ordenTrabajo.fechaLlegadaOc);
        }
        if (this.ordenTrabajo.horaLlegadaOc != null) {
            this.campoHoraLlegadaOc.setText("" + this.ordenTrabajo.horaLlegadaOc);
        }
        this.campoSiniestro.setText(this.ordenTrabajo.siniestro);
        return true;
    }

    /**
     * Routes each action to its handler by comparing the event source with the component fields by
     * identity; a component that registers this listener but has no branch here triggers nothing.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == this.botonActualizarDatos) {
            actualizarDatosVehiculo(evt);
        } else if (evt.getSource() == this.botonNuevo) {
            nuevoVehiculo(evt);
        } else if (evt.getSource() == this.botonBuscar) {
            buscarVehiculo(evt);
        } else if (evt.getSource() == this.botonEmision) {
            seleccionarFechaEmision(evt);
        } else if (evt.getSource() == this.botonCondPago) {
            seleccionarCondPago(evt);
        } else if (evt.getSource() == this.botonMoneda) {
            seleccionarMoneda(evt);
        } else if (evt.getSource() == this.botonProducto) {
            agregarProducto(evt);
        } else if (evt.getSource() == this.botonServicio) {
            agregarServicio(evt);
        } else if (evt.getSource() == this.botonItemLibre) {
            agregarItemLibre(evt);
        } else if (evt.getSource() == this.botonDescuento) {
            agregarDescuento(evt);
        } else if (evt.getSource() == this.botonDescuentoPorcentaje) {
            aplicarDescuentoPorcentaje(evt);
        } else if (evt.getSource() == this.botonDescuentoMonto) {
            aplicarDescuentoMonto(evt);
        } else if (evt.getSource() == this.botonRecargo) {
            agregarRecargo(evt);
        } else if (evt.getSource() == this.botonListaGlobal) {
            seleccionarListaGlobal(evt);
        } else if (evt.getSource() == this.botonListaParcial) {
            seleccionarListaParcial(evt);
        } else if (evt.getSource() == this.botonLimpiarLista) {
            quitarListaParcial(evt);
        } else if (evt.getSource() == this.botonAtencion) {
            seleccionarAtencion(evt);
        } else if (evt.getSource() == this.botonCentroCosto) {
            seleccionarCentroCosto(evt);
        } else if (evt.getSource() == this.botonLimpiarEnvio) {
            limpiarEnvioRepuestos(evt);
        } else if (evt.getSource() == this.botonEnvioRepuestos) {
            seleccionarEnvioRepuestos(evt);
        } else if (evt.getSource() == this.botonFechaEntrega) {
            seleccionarFechaEntrega(evt);
        } else if (evt.getSource() == this.botonLimpiarFecha) {
            limpiarFechaEntrega(evt);
        } else if (evt.getSource() == this.botonEncargado) {
            seleccionarEncargado(evt);
        } else if (evt.getSource() == this.botonLiquidador) {
            seleccionarLiquidador(evt);
        } else if (evt.getSource() == this.botonLimpiarLiquidador) {
            limpiarLiquidador(evt);
        } else if (evt.getSource() == this.botonFechaLlegadaOc) {
            seleccionarFechaLlegadaOc(evt);
        } else if (evt.getSource() == this.campoHoraLlegadaOc) {
            sinAccionHoraLlegada(evt);
        } else if (evt.getSource() == this.botonHoraLlegadaOc) {
            seleccionarHoraLlegadaOc(evt);
        } else if (evt.getSource() == this.botonLimpiarHoraLlegada) {
            limpiarHoraLlegadaOc(evt);
        } else if (evt.getSource() == this.botonSucursal) {
            seleccionarSucursal(evt);
        } else if (evt.getSource() == this.botonVendedor) {
            seleccionarVendedor(evt);
        } else if (evt.getSource() == this.botonGuardar) {
            accionGuardar(evt);
        } else if (evt.getSource() == this.botonPaginaAnterior) {
            paginaAnterior(evt);
        } else if (evt.getSource() == this.botonPaginaSiguiente) {
            paginaSiguiente(evt);
        } else if (evt.getSource() == this.botonEnviarEmail) {
            enviarPorEmail(evt);
        } else if (evt.getSource() == this.botonImprimir) {
            imprimirOrden(evt);
        } else if (evt.getSource() == this.botonBoleta) {
            emitirBoleta(evt);
        } else if (evt.getSource() == this.botonFactura) {
            emitirFactura(evt);
        } else if (evt.getSource() == this.botonListo) {
            ejecutarListo(evt);
        } else if (evt.getSource() == this.botonAtras) {
            pasoAtras(evt);
        } else if (evt.getSource() == this.botonSiguiente) {
            siguientePaso(evt);
        } else if (evt.getSource() == this.botonCancelar) {
            cancelar(evt);
        } else if (evt.getSource() == this.menuCotizacion) {
            desdeCotizacion(evt);
        } else if (evt.getSource() == this.menuOrdenNueva) {
            desdeOrdenNueva(evt);
        } else if (evt.getSource() == this.menuOrdenModificar) {
            desdeOrdenModificar(evt);
        }
    }

    /**
     * Item events fire on both select and deselect, and also when code calls setSelected with a
     * different state, so these handlers run during resets and loads too.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == this.checkPreciosIva) {
            alCambiarPreciosIva(evt);
        } else if (evt.getSource() == this.checkInmediata) {
            alCambiarInmediata(evt);
        } else if (evt.getSource() == this.checkConValores) {
            alCambiarConValores(evt);
        }
    }

    /**
     * Only the detail table is routed, and only for line deletion.
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == this.tablaDetalles) {
            borrarDetalleTecla(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * A click on the detail tab strip goes to the fold toggle, one on the table to line editing,
     * and one on the red label to the interrupted-save explanation; the first two act only on
     * double clicks.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == this.pestanasDetalle) {
            dobleClickDetalle(evt);
        } else if (evt.getSource() == this.tablaDetalles) {
            dobleClickTabla(evt);
        } else if (evt.getSource() == this.etiquetaConexionInterrumpida) {
            mostrarErrorConexion(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Opens the "emit from" menu on press for the button that has no action listener.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == this.botonEmitirDesde) {
            mostrarMenuContextual(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
    }

    /**
     * Runs on every pointer move over the table, refreshing the tooltip for the cell under the
     * pointer.
     */
    @Override
    public void mouseMoved(MouseEvent evt) {
        if (evt.getSource() == this.tablaDetalles) {
            mostrarTooltipDetalle(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent evt) {
    }

    @Override
    public void windowClosed(WindowEvent evt) {
    }

    /**
     * The only way a user close reaches the dialog, because the default close operation is set to
     * do nothing.
     */
    @Override
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            cerrarVentana(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    @Override
    public void windowIconified(WindowEvent evt) {
    }

    @Override
    public void windowOpened(WindowEvent evt) {
    }
}

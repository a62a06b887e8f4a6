/*
 * Shows a dialog for stock options: which issued or received document types update stock, the
 * default-stock and vale settings, and two immediate warehouse actions. The fourteen flags travel
 * as a ConfiguracionStock whose int fields hold 1 for on. cargar copies them into check boxes, and
 * guardar builds a new ConfiguracionStock from the boxes, both through AppContext.CatalogService.
 * The flags follow the Modificar, Guardar and Cancelar cycle driven by estado, with
 * actualizarEstado deciding what is enabled. The Acciones especiales tab works outside that cycle:
 * zeroing a warehouse's stock and choosing the default warehouse each call a service as soon as
 * the user picks a warehouse, whatever estado is.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import facturacion.app.AppContext;
import facturacion.ent.ConfiguracionStock;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Warehouse;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class OpcionesStock extends JDialog implements ActionListener {

    /**
     * Starts at ESTADOINICIAL, where actualizarEstado disables every check box and the three cycle
     * buttons.
     */
    private int estado = ESTADOINICIAL;
    private static final int ESTADOINICIAL = 1;
    private static final int CARGADO = 2;
    private static final int MODIFICADO = 4;

    public OpcionesStock(JFrame parent, boolean modal) {
        super(parent, modal);
        inicializarComponentes();

        // This box is hidden but is still loaded by cargar and read by guardar, so it sends back
        // the value cargar last set on it.
        chkEmitirFacturaCompra.setVisible(false);

        // Applying ESTADOINICIAL before loading locks the widgets, so if cargar fails the user
        // cannot edit boxes that were never loaded.
        actualizarEstado();
        cargar();

        UtilI.showWindow(this);
    }

    /**
     * Both reads must succeed before any widget changes. On failure, the error is shown and estado
     * is left as it was.
     */
    private void cargar() {
        ConfiguracionStock config;
        Warehouse bodega;

        try {
            config = AppContext.CatalogService.obtenerOpcionesStock(AppContext.Session);
            // -1 is passed as the warehouse id; the returned warehouse's name fills the
            // default-warehouse field.
            bodega = AppContext.DataAccess.findWarehouse(AppContext.Session, -1);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Each stored flag maps to one box, and only 1 ticks it; for example, emitirGuia 1 ticks
        // Emitir GUÍA DE DESPACHO, while 0 clears it.
        chkEmitirFactura.setSelected(config.emitirFactura == 1);
        chkRegistrarFacturaCompra.setSelected(config.registrarFacturaCompra == 1);
        chkEmitirGuia.setSelected(config.emitirGuia == 1);
        chkEmitirBoleta.setSelected(config.emitirBoleta == 1);
        chkEmitirNotaCredito.setSelected(config.emitirNotaCredito == 1);
        chkEmitirNotaDebito.setSelected(config.emitirNotaDebito == 1);
        chkRegistrarFactura.setSelected(config.registrarFactura == 1);
        chkEmitirFacturaCompra.setSelected(config.emitirFacturaCompra == 1);
        chkRegistrarGuia.setSelected(config.registrarGuia == 1);
        chkRegistrarNotaCredito.setSelected(config.registrarNotaCredito == 1);
        chkRegistrarNotaDebito.setSelected(config.registrarNotaDebito == 1);
        chkStockPorDefecto.setSelected(config.stockPorDefecto == 1);
        chkFechaFactura.setSelected(config.fechaFactura == 1);
        chkCodigoRapido.setSelected(config.codigoRapido == 1);

        // Only the name is shown; the warehouse's id is not kept by this dialog.
        campoBodega.setText(bodega.name);

        estado = CARGADO;
        actualizarEstado();
    }

    /**
     * Each check box is enabled only in MODIFICADO and Modificar only in CARGADO. botonBodega and
     * botonSeleccionarBodega are not handled here, so they stay usable in every state.
     */
    private void actualizarEstado() {
        chkEmitirFactura.setEnabled(estado == MODIFICADO);
        chkRegistrarFacturaCompra.setEnabled(estado == MODIFICADO);
  	    chkEmitirGuia.setEnabled(estado == MODIFICADO);
  	    chkEmitirBoleta.setEnabled(estado == MODIFICADO);
  	    chkEmitirNotaCredito.setEnabled(estado == MODIFICADO);
  	    chkEmitirNotaDebito.setEnabled(estado == MODIFICADO);
  	    chkRegistrarFactura.setEnabled(estado == MODIFICADO);
  	    chkEmitirFacturaCompra.setEnabled(estado == MODIFICADO);
  	    chkRegistrarGuia.setEnabled(estado == MODIFICADO);
  	    chkRegistrarNotaCredito.setEnabled(estado == MODIFICADO);
  	    chkRegistrarNotaDebito.setEnabled(estado == MODIFICADO);
  	    chkStockPorDefecto.setEnabled(estado == MODIFICADO);
  	    chkFechaFactura.setEnabled(estado == MODIFICADO);
  	    chkCodigoRapido.setEnabled(estado == MODIFICADO);

        botonModificar.setEnabled(estado == CARGADO);
        botonGuardar.setEnabled(estado == MODIFICADO);
        botonCancelar.setEnabled(estado == MODIFICADO);
    }

    private void inicializarComponentes() {
        grupoChecks = new ButtonGroup();
        grupoBotones = new ButtonGroup();
        panelPrincipal = new JPanel();
        pestanasPrincipal = new JTabbedPane();
        panelOpciones = new JPanel();
        panelBotones = new JPanel();
        botonModificar = new JButton();
        botonGuardar = new JButton();
        botonCancelar = new JButton();
        pestanasInterior = new JTabbedPane();
        panelDocumento = new JPanel();
        chkRegistrarNotaDebito = new JCheckBox();
        chkRegistrarNotaCredito = new JCheckBox();
        chkRegistrarGuia = new JCheckBox();
        chkEmitirFacturaCompra = new JCheckBox();
        chkRegistrarFactura = new JCheckBox();
        chkEmitirNotaDebito = new JCheckBox();
        chkEmitirNotaCredito = new JCheckBox();
        chkEmitirBoleta = new JCheckBox();
        chkEmitirGuia = new JCheckBox();
        chkRegistrarFacturaCompra = new JCheckBox();
        chkEmitirFactura = new JCheckBox();
        etiquetaActivarStock = new JLabel();
        panelMasOpciones = new JPanel();
        etiquetaMarqueMayoria = new JLabel();
        chkFechaFactura = new JCheckBox();
        etiquetaVale = new JLabel();
        chkStockPorDefecto = new JCheckBox();
        chkCodigoRapido = new JCheckBox();
        panelAcciones = new JPanel();
        botonBodega = new JButton();
        etiquetaPonerCero = new JLabel();
        etiquetaEstablecerBodega = new JLabel();
        campoBodega = new JTextField();
        botonSeleccionarBodega = new JButton();
        etiquetaBodegaDefecto = new JLabel();
        etiquetaUsoSeleccion = new JLabel();
        etiquetaUsoPrioritario = new JLabel();
        etiquetaNotaSucursal = new JLabel();
        etiquetaNotaCambio = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones de Stock");
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        panelOpciones.setLayout(new AbsoluteLayout());

        panelBotones.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        botonModificar.setText("Modificar");
        botonModificar.addActionListener(this);
        panelBotones.add(botonModificar);

        botonGuardar.setText("Guardar");
        botonGuardar.addActionListener(this);
        panelBotones.add(botonGuardar);

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelBotones.add(botonCancelar);

        // The button bar lives inside the Opciones tab, so Modificar, Guardar and Cancelar are
        // visible only there, not on Acciones especiales.
        panelOpciones.add(panelBotones, new AbsoluteConstraints(0, 333, 378, 27));

        panelDocumento.setLayout(new AbsoluteLayout());

        chkRegistrarNotaDebito.setText("Registrar NOTA DÉBITO recibida");
        // An empty border and a zero margin strip the box's default padding. The boxes sit at
        // 18-pixel steps from y 54 to y 144 and from y 171 to y 243.
        chkRegistrarNotaDebito.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkRegistrarNotaDebito.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkRegistrarNotaDebito, new AbsoluteConstraints(90, 243, -1, -1));

        chkRegistrarNotaCredito.setText("Registrar NOTA CRÉDITO recibida");
        chkRegistrarNotaCredito.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkRegistrarNotaCredito.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkRegistrarNotaCredito, new AbsoluteConstraints(90, 225, -1, -1));

        chkRegistrarGuia.setText("Registrar GUÍA DE DESPACHO recibida");
        chkRegistrarGuia.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkRegistrarGuia.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkRegistrarGuia, new AbsoluteConstraints(90, 207, -1, -1));

        // The constructor hides this box; with fixed positions its row at y 189 stays empty
        // between y 171 and y 207.
        chkEmitirFacturaCompra.setText("Emitir FACTURA-DE-COMPRA");
        chkEmitirFacturaCompra.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEmitirFacturaCompra.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkEmitirFacturaCompra, new AbsoluteConstraints(90, 189, -1, -1));

        chkRegistrarFactura.setText("Registrar FACTURA recibida");
        chkRegistrarFactura.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkRegistrarFactura.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkRegistrarFactura, new AbsoluteConstraints(90, 171, -1, -1));

        chkEmitirNotaDebito.setText("Emitir NOTA DÉBITO");
        chkEmitirNotaDebito.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEmitirNotaDebito.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkEmitirNotaDebito, new AbsoluteConstraints(90, 144, -1, -1));

        chkEmitirNotaCredito.setText("Emitir NOTA CRÉDITO");
        chkEmitirNotaCredito.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEmitirNotaCredito.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkEmitirNotaCredito, new AbsoluteConstraints(90, 126, -1, -1));

        chkEmitirBoleta.setText("Emitir BOLETA");
        chkEmitirBoleta.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEmitirBoleta.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkEmitirBoleta, new AbsoluteConstraints(90, 108, -1, -1));

        chkEmitirGuia.setText("Emitir GUÍA DE DESPACHO");
        chkEmitirGuia.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEmitirGuia.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkEmitirGuia, new AbsoluteConstraints(90, 90, -1, -1));

        chkRegistrarFacturaCompra.setText("Registrar FACTURA-DE-COMPRA recibida");
        chkRegistrarFacturaCompra.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkRegistrarFacturaCompra.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkRegistrarFacturaCompra, new AbsoluteConstraints(90, 72, -1, -1));

        chkEmitirFactura.setText("Emitir FACTURA");
        chkEmitirFactura.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEmitirFactura.setMargin(new Insets(0, 0, 0, 0));
        panelDocumento.add(chkEmitirFactura, new AbsoluteConstraints(90, 54, -1, -1));

        etiquetaActivarStock.setText("Activar actualización de stock al :");
        panelDocumento.add(etiquetaActivarStock, new AbsoluteConstraints(18, 18, -1, -1));

        pestanasInterior.addTab("Actualización con Documento", panelDocumento);

        panelMasOpciones.setLayout(new AbsoluteLayout());

        etiquetaMarqueMayoria.setText("Marque si mayoría de sus productos llevan stock en el sw :");
        panelMasOpciones.add(etiquetaMarqueMayoria, new AbsoluteConstraints(27, 54, -1, -1));

        chkFechaFactura.setText("Tomar fecha de la factura u otro.");
        panelMasOpciones.add(chkFechaFactura, new AbsoluteConstraints(99, 180, -1, -1));

        etiquetaVale.setText("Cuando se genera un vale al registrar factura u otro :");
        panelMasOpciones.add(etiquetaVale, new AbsoluteConstraints(27, 144, -1, -1));

        chkStockPorDefecto.setText("Por defecto productos llevan stock.");
        panelMasOpciones.add(chkStockPorDefecto, new AbsoluteConstraints(99, 90, -1, -1));

        chkCodigoRapido.setText("mostrar campo código rápido al emitir algunos vales");
        panelMasOpciones.add(chkCodigoRapido, new AbsoluteConstraints(27, 225, -1, -1));

        pestanasInterior.addTab("Más Opciones", panelMasOpciones);

        panelOpciones.add(pestanasInterior, new AbsoluteConstraints(0, 5, 378, 315));

        pestanasPrincipal.addTab("Opciones", panelOpciones);

        panelAcciones.setLayout(new AbsoluteLayout());

        botonBodega.setText("Bodega...");
        botonBodega.addActionListener(this);
        // This button opens the zero-stock action; the default-warehouse picker is
        // botonSeleccionarBodega.
        panelAcciones.add(botonBodega, new AbsoluteConstraints(162, 72, -1, -1));

        etiquetaPonerCero.setText("->  Poner TODO el stock de una bodega en CERO.");
        panelAcciones.add(etiquetaPonerCero, new AbsoluteConstraints(18, 36, -1, -1));

        etiquetaEstablecerBodega.setText("->  Establecer BODEGA por defecto :");
        panelAcciones.add(etiquetaEstablecerBodega, new AbsoluteConstraints(18, 126, -1, -1));

        // Read-only, so it changes only through seleccionarBodegaDefecto or a reload in cargar.
        campoBodega.setEditable(false);
        campoBodega.setToolTipText("Esta bodega se usará por defecto en varios lugares");
        panelAcciones.add(campoBodega, new AbsoluteConstraints(99, 162, 153, -1));

        botonSeleccionarBodega.setText("...");
        botonSeleccionarBodega.addActionListener(this);
        panelAcciones.add(botonSeleccionarBodega, new AbsoluteConstraints(252, 162, -1, -1));

        etiquetaBodegaDefecto.setText("La bodega por defecto:");
        panelAcciones.add(etiquetaBodegaDefecto, new AbsoluteConstraints(18, 216, -1, -1));

        etiquetaUsoSeleccion.setText("- se selecciona por defecto en algunas pantallas");
        panelAcciones.add(etiquetaUsoSeleccion, new AbsoluteConstraints(36, 252, -1, -1));

        etiquetaUsoPrioritario.setText("- se usa prioritariamente en actualización de stock con documento");
        panelAcciones.add(etiquetaUsoPrioritario, new AbsoluteConstraints(36, 270, -1, -1));

        etiquetaNotaSucursal.setText("- se carga sólo si no hay sucursal activa seleccionada");
        panelAcciones.add(etiquetaNotaSucursal, new AbsoluteConstraints(36, 288, -1, -1));

        etiquetaNotaCambio.setText("- puede ser, sin embargo, cambiada por los usuarios.");
        panelAcciones.add(etiquetaNotaCambio, new AbsoluteConstraints(36, 306, -1, -1));

        pestanasPrincipal.addTab("Acciones especiales", panelAcciones);

        panelPrincipal.add(pestanasPrincipal, new AbsoluteConstraints(5, 5, 390, 396));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 400, 405));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Picks the handler by comparing the source with each button field. The two warehouse
        // buttons lead to actions that run whatever estado is.
        if (e.getSource() == botonModificar) {
            modificar(e);
        }
        else if (e.getSource() == botonGuardar) {
            guardar(e);
        }
        else if (e.getSource() == botonCancelar) {
            cancelar(e);
        }
        else if (e.getSource() == botonBodega) {
            ponerStockEnCero(e);
        }
        else if (e.getSource() == botonSeleccionarBodega) {
            seleccionarBodegaDefecto(e);
        }
    }

    /**
     * The choice is stored at once, outside the Modificar and Guardar cycle, so Cancelar does not
     * undo it. The field and DocumentTypes.defaultWarehouse change only after the service call
     * succeeds.
     */
    private void seleccionarBodegaDefecto(ActionEvent e) {
        // A null result from the warehouse picker returns before any service call.
        WarehouseSelectDialog dialogo = new WarehouseSelectDialog(this, true);
        if (dialogo.getResult() == null) {
            return;
        }

        Warehouse bodega = (Warehouse)dialogo.getResult();

        try {
            AppContext.DataAccess.establecerBodegaPorDefecto(AppContext.Session, bodega.id);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        campoBodega.setText(bodega.name);

        // DocumentTypes.defaultWarehouse is a static field, so the new default is seen by any code
        // in this process that reads it, with no reload.
        DocumentTypes.defaultWarehouse = bodega;
    }

    /**
     * Picks a warehouse, asks for a confirmation that names it, and then asks the catalog service
     * to set every product's stock there to zero. The dialog's estado and check boxes are
     * untouched. Backing out at the picker or the confirmation makes no service call, and a
     * service error skips the success message.
     */
    private void ponerStockEnCero(ActionEvent e) {
        WarehouseSelectDialog dialogo = new WarehouseSelectDialog(this, true);
        if (dialogo.getResult() == null) {
            return;
        }

        Warehouse bodega = (Warehouse)dialogo.getResult();

        // para asegurarse:
        if (!UtilI.confirm(this, "Esto pondrá el stock de TODOS los productos de la bodega " +
                                        bodega.name +" en CERO. Está seguro?")) {
            return;
        }

        try {
            AppContext.CatalogService.ponerStockEnCero(AppContext.Session, bodega.id);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Reached only when the service call returned without throwing.
        UtilI.showMessage(this, "Los stocks en la bodega " + bodega.name + " están en CERO ahora.");
    }

    /**
     * Reloads the flags and the warehouse name and drops unsaved box changes. If the reload fails,
     * estado stays MODIFICADO and the edited boxes remain.
     */
    private void cancelar(ActionEvent e) {
        cargar();
    }

    /**
     * Builds a fresh ConfiguracionStock instead of editing the loaded one, and sets a field to 1
     * only for ticked boxes. A cleared box leaves its field at the value a new ConfiguracionStock
     * holds. For example, with only Emitir FACTURA and Por defecto productos llevan stock ticked,
     * emitirFactura and stockPorDefecto are 1 and every other field keeps its initial value.
     */
    private void guardar(ActionEvent e) {
        ConfiguracionStock config = new ConfiguracionStock();

        if (chkEmitirFactura.isSelected()) {
            config.emitirFactura = 1;
        }
        if (chkRegistrarFacturaCompra.isSelected()) {
            config.registrarFacturaCompra = 1;
        }
        if (chkEmitirGuia.isSelected()) {
            config.emitirGuia = 1;
      	}
        if (chkEmitirBoleta.isSelected()) {
            config.emitirBoleta = 1;
      	}
        if (chkEmitirNotaCredito.isSelected()) {
            config.emitirNotaCredito = 1;
      	}
        if (chkEmitirNotaDebito.isSelected()) {
            config.emitirNotaDebito = 1;
      	}
        if (chkRegistrarFactura.isSelected()) {
            config.registrarFactura = 1;
      	}
        // The hidden box still counts here, carrying the value cargar set on it.
        if (chkEmitirFacturaCompra.isSelected()) {
            config.emitirFacturaCompra = 1;
      	}
        if (chkRegistrarGuia.isSelected()) {
            config.registrarGuia = 1;
      	}
        if (chkRegistrarNotaCredito.isSelected()) {
            config.registrarNotaCredito = 1;
      	}
        if (chkRegistrarNotaDebito.isSelected()) {
            config.registrarNotaDebito = 1;
      	}
        if (chkStockPorDefecto.isSelected()) {
            config.stockPorDefecto = 1;
      	}
        if (chkFechaFactura.isSelected()) {
            config.fechaFactura = 1;
      	}
        if (chkCodigoRapido.isSelected()) {
            config.codigoRapido = 1;
        }

        // All fourteen flags are saved in one call. On error, estado stays MODIFICADO so the user
        // can retry or cancel.
        try {
            AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, config);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        estado = CARGADO;
        actualizarEstado();
    }

    /**
     * Only unlocks the widgets; nothing is read or stored until Guardar or Cancelar.
     */
    private void modificar(ActionEvent e) {
        estado = MODIFICADO;
        actualizarEstado();
    }

    private JButton botonSeleccionarBodega;
    private JButton botonCancelar;
    private JButton botonGuardar;
    private JButton botonModificar;
    private JButton botonBodega;
    private JCheckBox chkEmitirBoleta;
    private JCheckBox chkRegistrarFactura;
    private JCheckBox chkEmitirFacturaCompra;
    private JCheckBox chkRegistrarFacturaCompra;
    private JCheckBox chkEmitirFactura;
    private JCheckBox chkRegistrarGuia;
    private JCheckBox chkEmitirGuia;
    private JCheckBox chkRegistrarNotaCredito;
    private JCheckBox chkEmitirNotaCredito;
    private JCheckBox chkRegistrarNotaDebito;
    private JCheckBox chkEmitirNotaDebito;
    private JCheckBox chkCodigoRapido;
    private JCheckBox chkStockPorDefecto;
    private JCheckBox chkFechaFactura;
    private JLabel etiquetaNotaSucursal;
    private JLabel etiquetaNotaCambio;
    private JLabel etiquetaActivarStock;
    private JLabel etiquetaEstablecerBodega;
    private JLabel etiquetaVale;
    private JLabel etiquetaPonerCero;
    private JLabel etiquetaMarqueMayoria;
    private JLabel etiquetaBodegaDefecto;
    private JLabel etiquetaUsoSeleccion;
    private JLabel etiquetaUsoPrioritario;
    private JPanel panelOpciones;
    private JPanel panelPrincipal;
    private JPanel panelAcciones;
    private JPanel panelBotones;
    private JPanel panelMasOpciones;
    private JPanel panelDocumento;
    private JTabbedPane pestanasPrincipal;
    private JTabbedPane pestanasInterior;
    private ButtonGroup grupoBotones;
    private ButtonGroup grupoChecks;
    /**
     * Shows the default warehouse name, set by cargar or by seleccionarBodegaDefecto after a
     * successful save.
     */
    private JTextField campoBodega;
}

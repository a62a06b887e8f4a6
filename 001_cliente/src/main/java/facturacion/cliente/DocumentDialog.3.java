package facturacion.cliente;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import reutil.Util;
import reutil.UtilI;

/**
 * Multi-step dialog for building a dispatch guide. avanzarPaso validates the current step and
 * advances only when every check passes; any early return leaves the dialog on the same step.
 */
public class DocumentDialog extends JDialog
        implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener
{

    /**
     * Wizard step: 0 is motive and client, 1 is details, 2 is header and transport data, 3 is save
     * and print. Any higher value ends the dialog.
     */
    private int currentStep = 0;
    private int editMode;
    private boolean loaded = false;
    private facturacion.ent.Client client = new facturacion.ent.Client();
    private reutil.Sucursal clientData = new reutil.Sucursal();
    facturacion.ent.DispatchGuide document;

    private reutil.Sucursal clienteOriginal = null;
    private facturacion.ent.PriceList notaDestino = null;
    private StockAllocator actualizadorStock = null;
    /**
     * Set in step 0 to either cantidadItems or 0 from the stock-decision dialog. Later steps run
     * stock regeneration and checks only while it equals 1.
     */
    private int contadorNotas = 0;
    private int cantidadItems = 0;

    private GuiaPrinter detailsPanel;
    private PrintPreview2 documentChecker;
    private boolean printed = false;

    private facturacion.ent.Quote currentDetail = null;
    private Vector selectedItems = new Vector();

    private facturacion.ent.CreditNote currentPayment = null;
    private int documentKind = 0;

    private facturacion.ent.Settings2 config;

    private boolean busy = false;
    private facturacion.ent.Balance totals = new facturacion.ent.Balance();
    private CreditSituationDialog detailDialog = null;
    /**
     * Second credit threshold: the credit hand-off in step 1 happens only when the total exceeds
     * both this and the client's credit balance.
     */
    long idUltimo = 0;

    /**
     * Set when a user with permission 530 or 532 accepts a stock shortage in step 1. Step 2 then
     * switches the allocator to automatic allocation.
     */
    private boolean locked = false;

    public PriceAuthDialog impresora = null;
    public CreditShortageDialog contenedor = null;

    private JButton botonImprimir;
    private JButton botonCancelar2;
    private JCheckBox checkBox1;
    private JCheckBox checkBox2;
    private JLabel lDocumentDispatchGuide1;
    private JLabel lDocumentDispatchGuide2;
    private JLabel lDocumentDispatchGuide3;
    private JPanel detailPanel;
    private JPanel panel43;
    private JRadioButton radioButton1;
    private JRadioButton radioButton2;
    private JRadioButton cashRadio;
    private JRadioButton creditRadio;
    private JRadioButton radioButton6;
    private JTextField referenceField;
    private JTextField clientField;
    private JTextField campoCliente;
    private JTextField campoBusqueda;
    private JTextField campoCiudad;
    private JTextField campoNumero;
    private JTextField campoDireccionDespacho;
    private JTextField campoCalle;
    private JTextField campoDireccion;
    private JTextField campoCuotas;
    private JTextField campoPatente;
    private JTextField amountField;
    private JTextField campoLugarDespacho;
    private JTextField campoChofer;
    private JTextField campoFolioGuia;
    private JTextField campoGiro;
    private JTextField campoOrdenCompra;
    private JTextField campoRut;
    private JTextField campoRazon;

    /**
     * Returns without advancing on any failed validation, cancelled confirmation or data-access
     * error. Only the end of the method increments currentStep.
     */
    public void avanzarPaso(boolean reload, boolean forceSave)
    {
        UtilI.iniciar(this);
        if (currentStep == 0)
        {
            if (radioButton2.isSelected()) document.tipo = facturacion.ent.DocumentTypes.GUIA_ELECTRONICA;
            else document.tipo = facturacion.ent.DocumentTypes.GUIA_MANUAL;

            // The radio buttons are disabled once step 0 succeeds, so this block rebuilds motive
            // and references only while they are still editable.
            if (creditRadio.isEnabled())
            {
                // References are cleared first so that passing through step 0 again after an early
                // return does not leave duplicate references.
                document.referencias.clear();
                document.cantidadReferencias = 0;

                if (!creditRadio.isSelected() && !radioButton1.isSelected())
                {
                    if (radioButton6.isSelected())
                    {
                        document.motivo = facturacion.ent.DispatchGuide.MOTIVO_VENTA;
                        campoBusqueda.setText("");

                        if (currentPayment == null)
                        {
                            UtilI.aviso((Window) this, "Indique la factura o boleta relacionada");
                            return;
                        }
                        facturacion.ent.Invoice invoice;
                        try
                        {
                            if (facturacion.ent.DocumentTypes.esBoleta(currentPayment.tipo) == true)
                                invoice = facturacion.app.AppContext.DataAccess.buscarBoleta(facturacion.app.AppContext.Session, currentPayment.numero, currentPayment.tipo);
                            else
                                invoice = facturacion.app.AppContext.DataAccess.buscarFactura(facturacion.app.AppContext.Session,
                                        currentPayment.numero, currentPayment.tipo);
                        }
                        catch (Exception e)
                        {
                            UtilI.error(this, e);
                            return;
                        }
                        if (invoice == null)
                        {
                            UtilI.mensaje((Window) this, "NO EXISTE " + facturacion.ent.DocumentTypes.nombre(currentPayment.tipo) + " indicada");
                            return;
                        }

                        // A client id of 0 or 1 on the related document skips the client match.
                        // Only documents with a higher id must belong to this guide's client.
                        if (invoice.idCliente > 1 && invoice.idCliente != document.idCliente)
                        {
                            UtilI.mensaje((Window) this, "La " + facturacion.ent.DocumentTypes.nombre(currentPayment.tipo)
                                    + " indicada no corresponde al cliente indicado.");
                            return;
                        }

                        // The stock decision is offered only when cantidadItems is 1, and the
                        // dialog opens only if the document has a stock movement with rows and its
                        // movement list loaded.
                        if (cantidadItems == 1)
                        {
                            reutil.Informe datosStock = null;
                            reutil.Informe datosNota;
                            try
                            {
                                datosNota = facturacion.app.AppContext.CatalogService.movimientoStock(
                                        facturacion.app.AppContext.Session, invoice.idMovimientoStock);
                                if (datosNota != null && datosNota.size() > 0)
                                {
                                    if (facturacion.ent.DocumentTypes.esBoleta(invoice.tipo) == true)
                                        datosStock = facturacion.app.AppContext.DataAccess.movimientosBoleta(facturacion.app.AppContext.Session, invoice.numero, invoice.tipo);
                                    else
                                        datosStock = facturacion.app.AppContext.DataAccess.movimientosFactura(facturacion.app.AppContext.Session, invoice.numero, invoice.tipo);
                                }
                            }
                            catch (Exception e)
                            {
                                UtilI.error(this, e);
                                return;
                            }
                            if (datosNota != null && datosNota.size() > 0)
                            if (datosStock != null)
                            {
                                int[] tam = {4, 10, 12, 44, 11, 8, 11};
                                int[] tam2 = {14, 10, 13, 22, 10, 10, 10, 10};
                                String tipoFactura = facturacion.ent.DocumentTypes.nombreCorto(invoice.tipo);
                                reutil.StockDecisionDialog dialog =
                                        new reutil.StockDecisionDialog(this, true, "La " + tipoFactura + " YA MOVI\u00d3 STOCK. Qu\u00e9 hacer?",
                                                "Detalles de la " + tipoFactura,
                                                "Movimiento de Stock relacionado a la " + tipoFactura,
                                                "Desea MOVER STOCK CON LA GU\u00cdA?", datosStock, datosNota,
                                                tam, tam2);
                                // MOVER copies cantidadItems (1 here) into contadorNotas so later
                                // steps move stock. NO_MOVER sets 0. Any other choice cancels the
                                // step.
                                if (dialog.getOpcion() == reutil.StockDecisionDialog.MOVER)
                                    contadorNotas = cantidadItems;
                                else if (dialog.getOpcion() == reutil.StockDecisionDialog.NO_MOVER)
                                    contadorNotas = 0;
                                else
                                    return;
                            }
                        }
                        // There is exactly one reference, to the related invoice or boleta,
                        // because the list was cleared above.
                        facturacion.ent.DispatchGuideLine line = new facturacion.ent.DispatchGuideLine(invoice, document.getNumero(), 0);
                        document.referencias.add(line);
                        document.cantidadReferencias = 1;

                        Vector v;
                        try { v = facturacion.app.AppContext.DataAccess.detallesSinGuia(facturacion.app.AppContext.Session, invoice.getClave(), false); }
                        catch (Exception e) { UtilI.error(this, e); return; }
                        // An empty list means every line of the related document is already on
                        // some guide. With permission 7010 this blocks; without it the user may
                        // still continue.
                        if (v.size() == 0)
                        {
                            if (reutil.Permiso.ok(7010))
                            {
                                UtilI.mensaje((Window) this, "TODO el contenido de la " + facturacion.ent.DocumentTypes.nombre(invoice.tipo)
                                        + " ha sido despachado ya con gu\u00edas.\n"
                                        + "No podr\u00e1 continuar.");
                                return;
                            } else
                            if (!UtilI.confirmar(this, "Al parecer TODO el contenido de la " + facturacion.ent.DocumentTypes.nombre(invoice.tipo)
                                    + " ha sido despachado ya con gu\u00edas.\n"
                                    + "Desea a\u00fan as\u00ed continuar?"))
                                return;
                        } else
                        if (reutil.Permiso.ok(7010)
                                || UtilI.confirmar(this, "Desea cargar a la gu\u00eda los detalles de la " + facturacion.ent.DocumentTypes.nombre(invoice.tipo) + "?\n"
                                + "(que no parezcan estar presentes en ninguna otra gu\u00eda)"))
                        {
                            for (int i = 0; i < v.size(); i++)
                            {
                                facturacion.ent.DocumentLine docLine = (facturacion.ent.DocumentLine) v.get(i);
                                if (docLine.idGuia == 0)
                                    document.agregarDetalle(docLine);
                            }
                            facturacion.ent.DocumentLine.ajustarCantidades(document, document.detalles, invoice.getDetalles());
                        }
                        // Called whether or not lines were loaded, so the summary reflects the
                        // reference just added.
                        refreshSummary();

                        // The purchase order and its date are inherited from the related document
                        // and can still be edited in step 2.
                        campoOrdenCompra.setText(invoice.ordenCompra);
                        document.fechaOrdenCompra = invoice.fechaOrdenCompra;
                        if (document.fechaOrdenCompra != null)
                            campoCuotas.setText("" + document.fechaOrdenCompra);
                    } else
                    if (cashRadio.isSelected())
                    {
                        document.motivo = facturacion.ent.DispatchGuide.MOTIVO_TRASLADO;
                        // A transfer defaults the destination to the configured transfer address.
                        // The sale branches clear it.
                        campoBusqueda.setText(config.direccionTraslado);
                    }
                }
                else
                {
                    // Blocked clients cannot be chosen for sale motives.
                    if (totals.ficha.bloqueado == 1)
                    {
                        UtilI.mensaje((Window) this, "El Cliente se encuentra BLOQUEADO.");
                        return;
                    }
                    campoBusqueda.setText("");
                    if (creditRadio.isSelected()) document.motivo = facturacion.ent.DispatchGuide.MOTIVO_VENTA;
                    else document.motivo = facturacion.ent.DispatchGuide.MOTIVO_VENTA_DIRECTA;
                }
                if (clientData == null) {}
            }

            // The seller comes from the related invoice or boleta and determines the office
            // applied to the guide.
            if (radioButton6.isSelected())
            {
                facturacion.ent.Seller vendedor;
                try
                {
                    if (facturacion.ent.DocumentTypes.esBoletaDeVenta(currentPayment.tipo) == true)
                        vendedor = facturacion.app.AppContext.CatalogService.vendedorBoleta(
                                facturacion.app.AppContext.Session, currentPayment.numero, currentPayment.tipo);
                    else
                        vendedor = facturacion.app.AppContext.CatalogService.vendedorFactura(
                                facturacion.app.AppContext.Session, currentPayment.numero, currentPayment.tipo);
                }
                catch (Exception e) { UtilI.error(this, e); return; }
                applyOffice(vendedor);
            }

            // The issuing company's own RUT cannot be the client of a new guide. Loaded documents
            // skip this check.
            if (!loaded && client.rut.equals(facturacion.app.AppContext.Company.rut))
            {
                UtilI.mensaje((Window) this, "No puede marcarse como Cliente. Favor use opci\u00f3n del men\u00fa: Gu\u00edas->Despachar por otros traslados.");
                return;
            }

            try { InvoiceHelper.cargarCliente(document.datosCliente, client, clientData); }
            catch (Exception e) { UtilI.error(this, e); return; }

            // Disabling these locks the motive for the rest of the wizard and makes later passes
            // skip the reference block above.
            creditRadio.setEnabled(false);
            radioButton6.setEnabled(false);
            cashRadio.setEnabled(false);
            radioButton1.setEnabled(false);
            botonCancelar2.setEnabled(false);
            botonImprimir.setEnabled(false);

            if (facturacion.ent.DocumentTypes.esElectronico(document.tipo) == true)
                UtilI.mostrarPanel(panel43, "elec");
            else
                UtilI.mostrarPanel(panel43, "normal");

            // The issue-date confirmation box is shown once the configured limit date has been
            // reached (comparar >= 0). Step 1 recomputes it because its check depends on
            // visibility.
            if (facturacion.ent.DocumentTypes.parametros.fechaLimite != null && new reutil.Fecha().comparar(facturacion.ent.DocumentTypes.parametros.fechaLimite) >= 0)
                checkBox1.setVisible(true);
            else
                checkBox1.setVisible(false);
        }
        else if (currentStep == 1)
        {
            if (facturacion.ent.DocumentTypes.parametros.fechaLimite != null && new reutil.Fecha().comparar(facturacion.ent.DocumentTypes.parametros.fechaLimite) >= 0)
                checkBox1.setVisible(true);
            else
                checkBox1.setVisible(false);

            if (document.getDetallesVisibles().size() == 0)
            {
                UtilI.mensaje((Window) this, "Debe agregar alg\u00fan Detalle.");
                return;
            }
            // When the box is visible, it must be ticked before continuing.
            if (checkBox1.isVisible() && !checkBox1.isSelected())
            {
                UtilI.aviso((Window) this, "Confirme la FECHA de EMISI\u00d3N");
                return;
            }

            // Electronic documents cannot combine gross amounts with additional or specific taxes.
            if (document.montosBrutos == 1 && facturacion.ent.DocumentTypes.esElectronico(document.tipo)
                    && document.totales.impuestosAdicionales.compareTo(BigDecimal.ZERO) > 0)
            {
                UtilI.mensaje((Window) this, facturacion.ent.DocumentTypes.nombre(document.tipo) + " no puede llevar montos brutos y a la vez tener impuestos adicionales o espec\u00edficos");
                return;
            }

            if (radioButton6.isSelected())
            {
                try
                {
                    // Checks that the guide stays within the part of the related document not yet
                    // covered by guides. Permission 7010 turns the warning into a hard stop.
                    if (!facturacion.app.AppContext.DataAccess.dentroDeSaldo(facturacion.app.AppContext.Session,
                            document, currentPayment.numero, currentPayment.tipo))
                    if (reutil.Permiso.ok(7010))
                    {
                        UtilI.mensaje((Window) this, "La presente gu\u00eda sobrepasa el saldo de la\n"
                                + facturacion.ent.DocumentTypes.nombre(currentPayment.tipo) + " N\u00b0" + currentPayment.numero + " que no ha sido registrado en gu\u00edas de despacho.\n\n"
                                + "No podr\u00e1 continuar.");
                        return;
                    }
                    else
                    if (!UtilI.confirmar(this, "La presente gu\u00eda sobrepasa el saldo de la\n"
                            + facturacion.ent.DocumentTypes.nombre(currentPayment.tipo) + " N\u00b0" + currentPayment.numero + " que no ha sido registrado en gu\u00edas de despacho.\n\n"
                            + "Desea a\u00fan asi continuar?"))
                        return;
                }
                catch (Exception e) { UtilI.error(this, e); return; }
            }
            else if ((document.mueveStock() || document.motivo == facturacion.ent.DispatchGuide.MOTIVO_VENTA_DIRECTA)
                    && !radioButton6.isSelected() && !reload)
            {
                Vector detalles = new Vector();
                for (int i = 0; i < document.getDetallesVisibles().size(); i++)
                    detalles.add(new facturacion.ent.DetalleSolicitud((facturacion.ent.DocumentLine) document.getDetallesVisibles().get(i)));
                facturacion.ent.Cobranza verificacionStock;
                try
                {
                    verificacionStock = facturacion.app.AppContext.DataAccess.verificarStock(facturacion.app.AppContext.Session,
                            document.tipo, document.local, detalles, document.idCliente, document.montosBrutos, document.totales.totalNeto);
                }
                catch (Exception e) { UtilI.error(this, e); return; }
                // On shortages the step does not advance here. Control passes to ProcessWaitWorker
                // with the current forceSave flag.
                if (verificacionStock.hayFaltantes())
                {
                    showPreview();
                    new ProcessWaitWorker(this, this, verificacionStock, forceSave).execute();
                    return;
                }
            }

            if (contadorNotas == 1 && !forceSave)
            {
                // The allocator is rebuilt silently when none exists or the user lacks permission
                // 530. Only holders of 530 with an existing allocator are asked.
                if (actualizadorStock == null || !reutil.Permiso.ok(530)
                        || UtilI.confirmar(this, "Desea regenerar autom\u00e1ticamente la actualizaci\u00f3n de stock?"))
                {
                    try
                    {
                        actualizadorStock = new StockAllocator(document.tipo, currentPayment,
                                document.detalles, new Vector(), false, config.idBodega);
                        actualizadorStock.useWarehouse(facturacion.ent.DocumentTypes.bodega);
                        // The guide's warehouse follows the warehouse assigned to the allocator.
                        document.idBodega = facturacion.ent.DocumentTypes.bodega.id;
                    } catch (Exception e) { UtilI.error(this, e); return; }
                    refreshItems();
                }
            }

            if (contadorNotas == 1 && config.controlStock == 1 && !forceSave)
            {
                reutil.Informe d;
                try
                {
                    d = facturacion.app.AppContext.DataAccess.stockFaltante(facturacion.app.AppContext.Session,
                            document.getStockRequerido(), false);
                }
                catch (Exception e) { UtilI.error(this, e); return; }
                // Shortages can be overridden only with permission 530 or 532. Otherwise the table
                // is shown and the step stops.
                if (d.size() > 0)
                {
                    if (reutil.Permiso.ok(530) || reutil.Permiso.ok(532))
                    {
                        StockWarningDialog dialog =
                                new StockWarningDialog(this, true, document.tipo, d, new int[]{12, 49, 13, 13, 13});
                        if (dialog.getRespuesta() == 1)
                            locked = true;
                        else
                            return;
                    } else
                    {
                        reutil.VInfoTabla dialog = new reutil.VInfoTabla(this, true, "Falta Stock",
                                "NO HAY STOCK suficiente registrado en el programa. El detalle de stock faltante es:",
                                "No podr\u00e1 proseguir con este despacho", d, new int[]{12, 49, 13, 13, 13});
                        return;
                    }
                }
            }

            // The destination is copied before the credit check so the worker sees the current
            // text.
            document.destino = campoBusqueda.getText();
            // Only when not forced: a credit sale whose total exceeds both the credit balance and
            // idUltimo is handed to LoadWaitWorker, and the step does not advance.
            if (!forceSave && (creditRadio.isSelected()) &&
                    ((document.totales.total.longValue() > totals.saldoCredito && document.totales.total.longValue() > idUltimo)
                    || 0 != 0))
            {
                showPreview();
                new LoadWaitWorker(this, this, document, reload).execute();
                return;
            }
            else if (creditRadio.isSelected() && document.totales.total.longValue() > totals.saldoCredito)
            {
                // A special-credit client gets the credit situation dialog, and a new one is not
                // opened while one is still visible.
                if (totals.tipoCredito == facturacion.ent.DocumentTypes.CREDITO_ESPECIAL
                        && (detailDialog == null || !detailDialog.isVisible()))
                    detailDialog = new CreditSituationDialog(this, false, document.tipo,
                            client.id);
                else
                if (totals.saldoCredito > 0)
                    UtilI.mostrarTexto(this, false, "Cr\u00e9dito sobrepasado",
                            "El cliente " + client.nombre + "\n"
                            + "no tiene suficiente saldo de cr\u00e9dito.\n\n"
                            + "El monto de la factura es $ " + Util.formatoMiles(document.totales.total) + "\n\n"
                            + "Debiera abonar al menos   $ " + Util.formatoMiles(document.totales.total.longValue() - totals.saldoCredito), 400, 190);
                else
                    UtilI.mostrarTexto(this, false, "Cr\u00e9dito sobrepasado",
                            "El cliente " + client.nombre + "\n"
                            + "no tiene saldo de cr\u00e9dito.\n\n"
                            + "Debe cancelar la factura en su totalidad", 400, 190);
            }

            readBottleQuantities();
        }
        else if (currentStep == 2)
        {
            // The receiver RUT is normalised before it is read below.
            campoRut.setText(Util.formatoRut(campoRut.getText()));

            document.datosCliente.direccion = campoDireccion.getText();
            document.direccionDespacho = campoDireccionDespacho.getText();
            document.transporte.giro = campoGiro.getText();

            // With a selected dispatch address, the free text must equal "calle, ciudad"
            // (case-insensitive) from either the selection fields or the stored transport data.
            // Otherwise the user must select it again.
            if (checkBox2.isSelected())
            {
                if ((campoCalle.getText() + ", " + campoCiudad.getText()).equalsIgnoreCase(document.direccionDespacho))
                    document.transporte.usarDireccionSeleccionada();
                else
                if (!(document.transporte.calle + ", " + document.transporte.ciudad).equalsIgnoreCase(document.direccionDespacho))
                {
                    UtilI.informar(this, true,
                            "Por favor, vuelva a seleccionar la direcci\u00f3n de despacho,\n"
                            + "pues el documento original s\u00f3lo la ten\u00eda escrita como texto libre.");
                    return;
                }
            }

            document.referencia = referenceField.getText();
            document.numeroInterno = campoNumero.getText();
            document.ordenCompra = campoOrdenCompra.getText();
            // Validation order: a purchase order that filters down to nothing is invalid. Some
            // orders require a date, a date requires an order, and credit sales depend on the
            // client's rule: 1 is mandatory, 2 asks for confirmation.
            if (document.ordenCompra.length() > 0 && Util.filtrar(document.ordenCompra).length() == 0)
            {
                UtilI.mensaje((Window) this, "Indique una Orden de Compra v\u00e1lida");
                campoOrdenCompra.requestFocus();
                return;
            } else
            if (InvoiceHelper.requiereFechaOrden(document.ordenCompra) && document.fechaOrdenCompra == null)
            {
                UtilI.mensaje((Window) this, "Indique Fecha de la Orden de Compra");
                return;
            } else
            if (document.fechaOrdenCompra != null && document.ordenCompra.length() == 0)
            {
                UtilI.mensaje((Window) this, "Si indica fecha de la Orden de Compra, favor indique la Orden de Compra");
                campoOrdenCompra.requestFocus();
                return;
            }
            else
            if (document.ordenCompra.length() == 0
                    && creditRadio.isSelected())
            {
                if (client.exigeOrdenCompra == 1)
                {
                    UtilI.mensaje((Window) this, "Indique ORDEN de COMPRA (para este cliente es obligatorio)");
                    campoOrdenCompra.requestFocus();
                    return;
                }
                else
                if (client.exigeOrdenCompra == 2
                        && !UtilI.confirmar(this, "No ha indicado ORDEN de COMPRA. Est\u00e1 seguro de no indicarla?"))
                {
                    campoOrdenCompra.requestFocus();
                    return;
                }
            }
            // Snapshots are taken only after the purchase order has passed validation.
            document.ordenCompraOriginal = document.ordenCompra;
            document.fechaOrdenCompraOriginal = document.fechaOrdenCompra;

            document.transporte.razonSocial = campoRazon.getText();
            document.transporte.contacto = clientField.getText();
            document.transporte.patente = campoPatente.getText();
            // Reset first so that a blank field clears any previous package count.
            document.transporte.bultos = 0;
            if (amountField.getText().length() != 0)
            {
                if (!reutil.Validador.esInt(amountField.getText(), 1))
                {
                    UtilI.mensaje((Window) this, "Indique un correcto N\u00b0 de BULTOS");
                    return;
                }
                document.transporte.bultos = UtilI.entero(amountField);
            }
            document.lugarDespacho = campoLugarDespacho.getText();
            document.chofer = campoChofer.getText();
            // Stored before validation. An empty receiver RUT is allowed.
            document.rutRecibidor = campoRut.getText();
            if (campoRut.getText().length() != 0 && !reutil.Validador.esRut(campoRut.getText()))
            {
                UtilI.aviso((Window) this, "El RUT indicado del recibidor es incorrecto. Rev\u00edselo por favor.");
                campoRut.requestFocus();
                return;
            }

            // Applies the shortage override accepted in step 1.
            if (contadorNotas == 1 && locked)
            {
                try
                {
                    actualizadorStock.setAutoAllocate(true);
                } catch (Exception e) { UtilI.error(this, e); return; }
                refreshItems();
            }

            for (int i = 0; i < document.detalles.size(); i++)
            {
                facturacion.ent.DocumentLine dl = (facturacion.ent.DocumentLine) document.detalles.get(i);
                // Only the first component decides whether a line is staff clothing. Its
                // description falls back to the fixed text when no staff id is found.
                if (dl.componentes.size() > 0 && ((facturacion.ent.Detalle) dl.componentes.get(0)).tipo
                        == facturacion.ent.DocumentTypes.ROPA_PERSONAL)
                {
                    facturacion.ent.Detalle detalle = (facturacion.ent.Detalle) dl.componentes.get(0);
                    try
                    {
                        detalle.idPersonal = facturacion.app.AppContext.DataAccess.idPersonal(facturacion.app.AppContext.Session,
                                detalle.codigo, detalle.tipo);
                        detalle.descripcion = "Ropa de Personal";
                        if (detalle.idPersonal > 0) detalle.descripcion = facturacion.app.AppContext.DataAccess.nombrePersonal(facturacion.app.AppContext.Session, detalle.idPersonal);
                    }
                    catch (Exception e) { UtilI.error(this, e); return; }
                }
            }
            try { InvoiceHelper.cargarClienteOriginal(document.datosClienteOriginal, clienteOriginal); }
            catch (Exception e) { UtilI.error(this, e); return; }
            // Existing type-801 references are removed first so that repeated passes through this
            // step do not accumulate them.
            facturacion.ent.Anulacion.quitarTipo(document.referenciasDocumento, 801);

            // The purchase-order reference is added only for orders of 1 to 18 characters with a
            // date. It is inserted at index 0 so that it comes first.
            if (document.ordenCompra.length() > 0 && document.ordenCompra.length() <= 18 && document.fechaOrdenCompra != null)
            {
                facturacion.ent.Anulacion anulacion = new facturacion.ent.Anulacion();
                anulacion.fecha = document.fechaOrdenCompra;
                anulacion.folio = document.ordenCompra;
                anulacion.tipoReferencia = "" + facturacion.ent.DocumentTypes.ORDEN_COMPRA;
                anulacion.idDocumento = document.id;
                anulacion.tipoDocumento = document.tipo;
                document.referenciasDocumento.insertElementAt(anulacion, 0);
            }

            detailsPanel.setGuia(document);
            documentChecker.setGuide(document);

            // In an electronic session, an electronic guide must fit on a single printed page.
            if (facturacion.app.AppContext.electronicInvoicing
                    && facturacion.ent.DocumentTypes.esElectronico(document.tipo)
                    && !documentChecker.cabeEnUnaPagina())
            {
                UtilI.mensaje((Window) this, "El documento electr\u00f3nico no puede ocupar m\u00e1s de una p\u00e1gina. Por favor incluya menos detalles.");
                return;
            }

            // The next folio is suggested only when no operation is in progress.
            if (!busy)
            {
                long r;
                try { r = facturacion.app.AppContext.DataAccess.siguienteFolio(facturacion.app.AppContext.Session, document.tipo, document.local); }
                catch (Exception e) { UtilI.error(this, e); return; }
                campoFolioGuia.setText("" + r);
            }
        }
        else if (currentStep == 3)
        {
            // checkStock returning true keeps the dialog on this step.
            if (contadorNotas == 1 && checkStock()) return;

            // With automatic online folios the number is assigned on save, so the instructions
            // have two steps instead of three.
            if (facturacion.app.AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.folioAutomatico(facturacion.app.AppContext.Session, document.tipo))
            {
                lDocumentDispatchGuide1.setText("N\u00daMERO de la Gu\u00eda de Despacho.");
                lDocumentDispatchGuide2.setText("PASO 1: GUARDAR");
                lDocumentDispatchGuide3.setText("PASO 2: IMPRIMIR");
            }
            else
            {
                lDocumentDispatchGuide1.setText("PASO 1: Ingresar el N\u00daMERO de la Gu\u00eda.");
                lDocumentDispatchGuide2.setText("PASO 2: GUARDAR");
                lDocumentDispatchGuide3.setText("PASO 3: IMPRIMIR");
            }
        }
        else
        {
            // Past the last step, the dialog is reset instead of advanced. An unprinted guide
            // needs confirmation first.
            if (!printed && !UtilI.confirmar(this, "No ha impreso, desea a\u00fan as\u00ed terminar?"))
                return;
            resetInvoice();
            return;
        }

        currentStep++;
        refreshControls();
        // When entering step 3 without moving stock, a refresh runs right away. When moving stock,
        // it runs only if the user lacks permission 530 and no allocations are pending.
        if (currentStep == 3)
        {
            if (contadorNotas == 0)
                refresh();
            else
            if (!reutil.Permiso.ok(530)
                    && actualizadorStock.getPendientes().size() == 0)
            {
                refresh();
            }
        }

        if (currentStep == 1 && detailPanel.isVisible()) campoCliente.requestFocus();
    }
}

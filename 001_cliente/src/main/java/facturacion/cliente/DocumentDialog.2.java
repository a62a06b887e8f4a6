package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Balance;
import facturacion.ent.BranchDocument;
import facturacion.ent.Client;
import facturacion.ent.ContactInfo;
import facturacion.ent.CreditNote;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.NotaVenta;
import facturacion.ent.Order;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PriceList;
import facturacion.ent.Quote;
import facturacion.ent.Seller;
import facturacion.ent.Settings2;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.PanelLogo;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class DocumentDialog extends JDialog implements ActionListener,
        ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {

    private int editMode;
    private boolean loaded = false;
    private boolean closing = false;
    private Client client = new Client();
    private Sucursal clientData = new Sucursal();
    DispatchGuide document;
    private Sucursal savedBranch = null;
    private PriceList notaOrigen = null;
    private PriceList notaDestino = null;
    private StockAllocator actualizadorStock = null;
    private int contadorNotas = 0;
    private int cantidadItems = 0;
    private GuiaPrinter detailsPanel;
    private PrintPreview2 documentChecker;
    private boolean printed = false;
    private boolean confirmed = false;
    private Quote currentDetail = null;
    private Vector selectedItems = new Vector();
    private CreditNote currentPayment = null;
    private int documentKind = 0;
    private Settings2 config;
    private boolean busy = false;
    private Order currentItem = null;
    private Balance totals = new Balance();
    private CreditSituationDialog detailDialog = null;
    long idUltimo = 0;
    private boolean locked = false;
    private PanelLogo contextoUsuario = null;
    public PriceAuthDialog printService = null;
    public CreditShortageDialog contenedor = null;
    private SiiSendMonitor editorMonto = null;
    private Vector additionalItems = new Vector();
    private int filaSeleccionada = -1;
    private PdfDocumentTask refreshHelper = null;
    private boolean bloqueado = false;
    private JProgressBar progressBar;
    private JProgressBar progressBar2;
    private JButton botonAceptar;
    private JButton botonCancelar;
    private JButton botonImprimir;
    private JMenuItem menuBorrarPrecios;
    private JButton botonBuscarCliente;
    private JButton botonResetStock;
    private JButton botonEliminar;
    private JButton addProductButton;
    private JButton botonEditar;
    private JButton botonLimpiar;
    private JButton botonAgregar;
    private JButton actionButton24;
    private JButton botonSubir;
    private JButton botonBajar;
    private JButton botonTipoCambio;
    private JButton botonDescuento;
    private JButton addRemainderButton;
    private JButton actionButton29;
    private JButton botonValidar;
    private JButton botonCancelar2;
    private JButton actionButton32;
    private JButton actionButton33;
    private JButton actionButton34;
    private ButtonGroup clearReceiverButton;
    private ButtonGroup clearVendorButton;
    private ButtonGroup grupoEntrega;
    private JButton botonImportar;
    private JButton actionButton38;
    private JButton botonVistaPrevia;
    private JButton botonRevertir;
    private JButton botonCopiar;
    private JButton actionButton43;
    private JButton actionButton44;
    private JButton actionButton45;
    private JButton botonRefrescar;
    private JButton botonConsultar;
    private JButton actionButton48;
    private JButton actionButton49;
    private JButton actionButton50;
    private JButton actionButton51;
    private JButton actionButton52;
    private JButton actionButton53;
    private JButton acceptButton;
    private JButton actionButton55;
    private JButton actionButton56;
    private JButton actionButton57;
    private JButton actionButton58;
    private JButton actionButton59;
    private JButton actionButton60;
    private JButton actionButton61;
    private JButton actionButton62;
    private JButton actionButton63;
    private JButton actionButton64;
    private JButton actionButton65;
    private JButton actionButton66;
    private JButton actionButton67;
    private JButton actionButton68;
    private JButton botonVerificar;
    private JButton actionButton70;
    private JButton actionButton71;
    private JButton actionButton72;
    private JButton actionButton73;
    private JCheckBox checkBox2;
    private JCheckBox checkBox5;
    private JCheckBox applyTaxCheck;
    private JPanel panel5;
    private JLabel etiquetaEstado;
    private JLabel etiquetaTotal;
    private JMenuItem menuAgregarFacturaCompra;
    private JMenuItem menuAgregarValeEntrada;
    private JMenuItem menuItem3;
    private JMenuItem menuCliente;
    private JMenuItem menuFecha;
    private JMenuItem menuGuiaRehacer;
    private JMenuItem menuAgregarNotas;
    private JMenuItem menuItem8;
    private JMenuItem menuAyuda;
    private JMenuItem menuExportar;
    private JMenuItem menuImprimir;
    private JMenuItem menuBuscarDetalle;
    private JRadioButton radioButton6;
    private JTabbedPane pestanias;
    private JTable itemTable;
    private JTextField campoCliente;
    private JTextField campoBusqueda;
    private JTextField campoNumero;
    private JTextField campoDireccion;
    private JTextField campoCuotas;
    private JTextField campoLugarDespacho;
    private JTextField campoFolioGuia;
    private JTextField campoOrdenCompra;
    private JTextField campoMonto;

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Sources are matched by identity against the dialog's own fields. An event from any other
        // component falls through every branch and is ignored.
        if (evt.getSource() == botonAgregar) {
            botonAgregarActionPerformed(evt);
        } else if (evt.getSource() == actionButton52) {
            actionButton52ActionPerformed(evt);
        } else if (evt.getSource() == botonBuscarCliente) {
            botonBuscarClienteActionPerformed(evt);
        } else if (evt.getSource() == actionButton71) {
            actionButton71ActionPerformed(evt);
        } else if (evt.getSource() == addProductButton) {
            addProductButtonActionPerformed(evt);
        } else if (evt.getSource() == botonCancelar2) {
            botonCancelar2ActionPerformed(evt);
        } else if (evt.getSource() == botonImprimir) {
            botonImprimirActionPerformed(evt);
        } else if (evt.getSource() == actionButton32) {
            actionButton32ActionPerformed(evt);
        } else if (evt.getSource() == botonLimpiar) {
            botonLimpiarActionPerformed(evt);
        } else if (evt.getSource() == actionButton57) {
            actionButton57ActionPerformed(evt);
        } else if (evt.getSource() == actionButton38) {
            actionButton38ActionPerformed(evt);
        } else if (evt.getSource() == actionButton68) {
            actionButton68ActionPerformed(evt);
        } else if (evt.getSource() == acceptButton) {
            acceptButtonActionPerformed(evt);
        } else if (evt.getSource() == actionButton43) {
            actionButton43ActionPerformed(evt);
        } else if (evt.getSource() == actionButton55) {
            actionButton55ActionPerformed(evt);
        } else if (evt.getSource() == actionButton44) {
            actionButton44ActionPerformed(evt);
        } else if (evt.getSource() == actionButton45) {
            actionButton45ActionPerformed(evt);
        } else if (evt.getSource() == actionButton63) {
            actionButton63ActionPerformed(evt);
        } else if (evt.getSource() == checkBox5) {
            checkBox5ActionPerformed(evt);
        } else if (evt.getSource() == campoCliente) {
            campoClienteActionPerformed(evt);
        } else if (evt.getSource() == actionButton24) {
            actionButton24ActionPerformed(evt);
        } else if (evt.getSource() == botonDescuento) {
            botonDescuentoActionPerformed(evt);
        } else if (evt.getSource() == actionButton58) {
            actionButton58ActionPerformed(evt);
        } else if (evt.getSource() == botonEditar) {
            botonEditarActionPerformed(evt);
        } else if (evt.getSource() == actionButton56) {
            actionButton56ActionPerformed(evt);
        } else if (evt.getSource() == actionButton72) {
            actionButton72ActionPerformed(evt);
        } else if (evt.getSource() == actionButton66) {
            actionButton66ActionPerformed(evt);
        } else if (evt.getSource() == actionButton29) {
            actionButton29ActionPerformed(evt);
        } else if (evt.getSource() == actionButton59) {
            actionButton59ActionPerformed(evt);
        } else if (evt.getSource() == botonTipoCambio) {
            botonTipoCambioActionPerformed(evt);
        } else if (evt.getSource() == botonBajar) {
            botonBajarActionPerformed(evt);
        } else if (evt.getSource() == actionButton34) {
            actionButton34ActionPerformed(evt);
        } else if (evt.getSource() == actionButton61) {
            actionButton61ActionPerformed(evt);
        } else if (evt.getSource() == actionButton67) {
            actionButton67ActionPerformed(evt);
        } else if (evt.getSource() == campoOrdenCompra) {
            campoOrdenCompraActionPerformed(evt);
        } else if (evt.getSource() == actionButton33) {
            actionButton33ActionPerformed(evt);
        } else if (evt.getSource() == actionButton60) {
            actionButton60ActionPerformed(evt);
        } else if (evt.getSource() == actionButton53) {
            actionButton53ActionPerformed(evt);
        } else if (evt.getSource() == actionButton64) {
            actionButton64ActionPerformed(evt);
        } else if (evt.getSource() == actionButton70) {
            actionButton70ActionPerformed(evt);
        } else if (evt.getSource() == actionButton73) {
            actionButton73ActionPerformed(evt);
        } else if (evt.getSource() == botonAceptar) {
            botonAceptarActionPerformed(evt);
        } else if (evt.getSource() == actionButton62) {
            actionButton62ActionPerformed(evt);
        } else if (evt.getSource() == actionButton65) {
            actionButton65ActionPerformed(evt);
        } else if (evt.getSource() == actionButton51) {
            actionButton51ActionPerformed(evt);
        } else if (evt.getSource() == botonResetStock) {
            botonResetStockActionPerformed(evt);
        } else if (evt.getSource() == actionButton50) {
            actionButton50ActionPerformed(evt);
        } else if (evt.getSource() == campoFolioGuia) {
            campoFolioGuiaActionPerformed(evt);
        } else if (evt.getSource() == botonSubir) {
            botonSubirActionPerformed(evt);
        } else if (evt.getSource() == botonImportar) {
            botonImportarActionPerformed(evt);
        } else if (evt.getSource() == botonRevertir) {
            botonRevertirActionPerformed(evt);
        } else if (evt.getSource() == botonCopiar) {
            botonCopiarActionPerformed(evt);
        } else if (evt.getSource() == botonVistaPrevia) {
            botonVistaPreviaActionPerformed(evt);
        } else if (evt.getSource() == botonValidar) {
            botonValidarActionPerformed(evt);
        } else if (evt.getSource() == botonConsultar) {
            botonConsultarActionPerformed(evt);
        } else if (evt.getSource() == addRemainderButton) {
            addRemainderButtonActionPerformed(evt);
        } else if (evt.getSource() == botonRefrescar) {
            botonRefrescarActionPerformed(evt);
        } else if (evt.getSource() == botonCancelar) {
            botonCancelarActionPerformed(evt);
        } else if (evt.getSource() == botonVerificar) {
            botonVerificarActionPerformed(evt);
        } else if (evt.getSource() == botonEliminar) {
            botonEliminarActionPerformed(evt);
        } else if (evt.getSource() == menuCliente) {
            menuClienteActionPerformed(evt);
        } else if (evt.getSource() == menuAgregarNotas) {
            menuAgregarNotasActionPerformed(evt);
        } else if (evt.getSource() == menuFecha) {
            menuFechaActionPerformed(evt);
        } else if (evt.getSource() == menuGuiaRehacer) {
            menuGuiaRehacerActionPerformed(evt);
        } else if (evt.getSource() == menuImprimir) {
            menuImprimirActionPerformed(evt);
        } else if (evt.getSource() == menuExportar) {
            menuExportarActionPerformed(evt);
        } else if (evt.getSource() == menuBorrarPrecios) {
            menuBorrarPreciosActionPerformed(evt);
        } else if (evt.getSource() == menuBuscarDetalle) {
            menuBuscarDetalleActionPerformed(evt);
        } else if (evt.getSource() == menuItem3) {
            menuItem3ActionPerformed(evt);
        } else if (evt.getSource() == menuAgregarValeEntrada) {
            menuAgregarValeEntradaActionPerformed(evt);
        } else if (evt.getSource() == menuAgregarFacturaCompra) {
            menuAgregarFacturaCompraActionPerformed(evt);
        } else if (evt.getSource() == menuItem8) {
            menuItem8ActionPerformed(evt);
        } else if (evt.getSource() == menuAyuda) {
            menuAyudaActionPerformed(evt);
        }
    }

    @Override
    public void componentHidden(ComponentEvent evt) {}

    @Override
    public void componentMoved(ComponentEvent evt) {
        // Only moves of the dialog itself are handled; this listener ignores moves reported by
        // other components.
        if (evt.getSource() == this) {
            formComponentMoved(evt);
        }
    }

    @Override
    public void componentResized(ComponentEvent evt) {}

    @Override
    public void componentShown(ComponentEvent evt) {}

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == radioButton6) {
            radioButton6ItemStateChanged(evt);
        } else if (evt.getSource() == applyTaxCheck) {
            applyTaxCheckItemStateChanged(evt);
        } else if (evt.getSource() == checkBox2) {
            checkBox2ItemStateChanged(evt);
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == campoBusqueda) {
            campoBusquedaKeyPressed(evt);
        } else if (evt.getSource() == itemTable) {
            itemTableKeyPressed(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {}

    @Override
    public void keyTyped(KeyEvent evt) {}

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == panel5) {
            panel5MouseClicked(evt);
        } else if (evt.getSource() == etiquetaEstado) {
            etiquetaEstadoMouseClicked(evt);
        } else if (evt.getSource() == pestanias) {
            pestaniasMouseClicked(evt);
        } else if (evt.getSource() == itemTable) {
            itemTableMouseClicked(evt);
        } else if (evt.getSource() == etiquetaTotal) {
            etiquetaTotalMouseClicked(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {}

    @Override
    public void mouseExited(MouseEvent evt) {}

    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == actionButton48) {
            actionButton48MousePressed(evt);
        } else if (evt.getSource() == actionButton49) {
            actionButton49MousePressed(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {}

    @Override
    public void mouseDragged(MouseEvent evt) {}

    @Override
    public void mouseMoved(MouseEvent evt) {
        if (evt.getSource() == itemTable) {
            itemTableMouseMoved(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent evt) {}

    @Override
    public void windowClosed(WindowEvent evt) {}

    @Override
    public void windowClosing(WindowEvent evt) {
        // Closing is handled only for this dialog's own window events.
        if (evt.getSource() == this) {
            formWindowClosing(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {}

    @Override
    public void windowDeiconified(WindowEvent evt) {}

    @Override
    public void windowIconified(WindowEvent evt) {}

    @Override
    public void windowOpened(WindowEvent evt) {}

    private void menuAgregarNotasActionPerformed(ActionEvent evt) {
        cargarSeleccion();
    }

    /**
     * Lets the user pick sales notes and loads each one into the document.
     * On the first note that cannot be loaded the document is reset and false is returned.
     */
    private boolean cargarSeleccion() {
        Vector notas = new SalesNoteSelectDialog(this, true, true).getSelectedNotas();
        if (notas.size() == 0) {
            return false;
        }

        // The reset happens only after a non-empty pick, so cancelling the note selection keeps
        // whatever the document already held.
        resetInvoice();
        for (int i = 0; i < notas.size(); i++) {
            CreditNote nota = (CreditNote) notas.get(i);
            // While selectedItems is empty, clienteId stays -1, which skips the client and
            // tax-mode checks for that note. Once cargarNotaVenta has appended a note, every later
            // note is checked against the client and tax mode of selectedItems element 0.
            int clienteId = -1;
            if (selectedItems.size() > 0) {
                clienteId = ((NotaVenta) selectedItems.get(0)).clientId;
            }
            // A single false return ends the whole batch. Notes before it were already added to
            // the document, so the reset below discards them too.
            if (!agregarNotaPorNumero(nota.number, nota.type, true, clienteId)) {
                resetInvoice();
                refreshControls();
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up one sales note and loads it. A clienteId of -1 means no earlier note to match; any
     * other value is the client every note in the batch must share.
     */
    private boolean agregarNotaPorNumero(long id, int tipo, boolean confirmar, int clienteId) {
        BranchDocument branch;
        try {
            branch = AppContext.DataAccess.findSalesNote(AppContext.Session, id, tipo, clienteId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // A missing branch and a branch without a note are both reported as a nonexistent note.
        if ((branch == null) || (branch.note == null)) {
            UtilI.showMessage(this, "NO EXISTE Nota de Venta N°" + id);
            return false;
        } else if (branch.note.status == 1) {
            UtilI.showMessage(this, "La nota de venta "
                    + id + " está ANULADA");
            return false;
        }
        if (clienteId != -1) {
            // The tax mode of a later note is forced to match the first loaded note before the
            // client check. Only the 0/1 combinations are converted; any other value is left as it
            // is.
            if ((((NotaVenta) selectedItems.get(0)).taxMode == 0) && (branch.note.taxMode == 1)) {
                branch.note.clearTaxMode();
            } else if ((((NotaVenta) selectedItems.get(0)).taxMode == 1) && (branch.note.taxMode == 0)) {
                branch.note.setTaxMode();
            }
            // A client mismatch rejects the note after its tax mode may already have been changed
            // above. That changed note is not loaded.
            if (clienteId != branch.note.clientId) {
                UtilI.showMessage(this, "El Cliente NO ES EL MISMO en todas las indicadas.");
                return false;
            }
        }
        return cargarNotaVenta(branch.note, branch.lines, confirmar);
    }

    /**
     * Copies one sales note into the document: client, branch, conditions, purchase order, lines,
     * receiver or observations, totals and office. Returns false if the user cancels or a lookup
     * fails at any step.
     */
    private boolean cargarNotaVenta(NotaVenta creditNote, Vector lineas, boolean confirmar) {
        Fecha today;
        try {
            today = AppContext.DataAccess.getCurrentDate(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // The note's date is compared with the date from DataAccess, not the local clock. The
        // permission check only applies when the dates differ.
        if (creditNote.date.compareTo(today) != 0) // no es de hoy
        {
            if (Permiso.isDenied(7004)) {
                UtilI.showMessage(this,
                        "La Nota de Venta tiene fecha " + creditNote.date + " (no es de hoy)\n\n"
                        + "No tiene permiso para facturar Nota de Venta que no sea de hoy.");
                return false;
            }
        }

        // The user may narrow the lines here. A null result means the dialog was cancelled, and
        // nothing has been written to the document yet.
        if (confirmar) {
            IncludeDetailsDialog dialogo = new IncludeDetailsDialog(this, true, creditNote, lineas);
            if (dialogo.getResult() == null) {
                return false;
            }
            lineas = dialogo.getResult();
        }

        // Ver si el documento está en otra moneda
        if (creditNote.currency != Util.localCurrency) {
            // Ingresar el "Tipo de Cambio" en el momento
            try {
                BigDecimal tipoCambioAct = AppContext.CatalogService.exchangeRate(AppContext.Session, new Fecha(), creditNote.currency);
                BigDecimal tipoCambioIng = UtilI.askDecimal(this, "Tipo de Cambio para N.V. N°"
                        + creditNote.number + "? (doc. está en " + Util.currencyName(creditNote.currency) + ")",
                        tipoCambioAct, 0, false, 2);
                if (tipoCambioIng == null) {
                    return false;
                }
                // The same rate goes to the note header and to its lines, so header amounts and
                // line amounts stay in the same currency.
                creditNote.applyExchangeRate(tipoCambioIng);
                DocumentLine.applyExchangeRate(lineas, tipoCambioIng);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }

        // Client and branch data are loaded only for client ids above 1; for other ids the
        // document keeps its current client fields.
        if (creditNote.clientId > 1) {
            loadClient(creditNote.clientId);
            // An empty campoMonto after loadClient is taken to mean the client did not load.
            if (campoMonto.getText().length() == 0) {
                return false;
            }
            try {
                client.branches = AppContext.DataAccess.getClientBranches(AppContext.Session, creditNote.clientId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
            boolean found = false;
            for (int i = 0; i < client.branches.size(); i++) {
                Sucursal sucursal = (Sucursal) client.branches.get(i);
                // The note's branch is matched by id among the client's freshly loaded branches.
                // With no match, clientData becomes null rather than keeping the previous branch.
                if (sucursal.id == creditNote.branch.id) {
                    found = true;
                    clientData = sucursal;
                    break;
                }
            }
            if (!found) {
                clientData = null;
            }
            showSelectedDetail();
        }

        // Agregar los PARAMETROS
        NotaVenta nv = creditNote;
        // Header fields are overwritten by every note loaded, so with several notes the last one's
        // tax mode, conditions and contact remain.
        document.taxMode = nv.taxMode;
        applyTaxCheck.setSelected((document.taxMode == 1));
        PaymentCondition condicionDeVenta = new PaymentCondition();
        condicionDeVenta.name = nv.paymentConditionName;
        condicionDeVenta.term = nv.paymentTerm;
        condicionDeVenta.installments = nv.paymentInstallments;
        condicionDeVenta.interval = nv.paymentInterval;

        ContactInfo contacto = new ContactInfo();
        contacto.name = nv.contactName;
        contacto.phone = nv.contactPhone;

        document.setConditions(condicionDeVenta, contacto);
        campoNumero.setText(condicionDeVenta.name);
        // The purchase order is copied only when this note has one. A blank order on a later note
        // leaves an earlier note's order in place.
        if (nv.purchaseOrder.length() > 0) {
            document.purchaseOrder = (nv.purchaseOrder);
            document.purchaseOrderRef = (nv.purchaseOrderRef);
            campoOrdenCompra.setText(document.purchaseOrder);
            campoCuotas.setText("" + (document.purchaseOrderRef));
        }
        campoLugarDespacho.setText(nv.claimNumber);

        // si NO tiene bloqueo, agregar los detalles
        for (Iterator it = lineas.iterator(); it.hasNext();) {
            DocumentLine linea = (DocumentLine) it.next();
            // Lines with a nonzero blocked flag never reach the document.
            if (linea.blocked != 0) {
                continue;
            }
            document.addLine(linea);
        }
        // The note's adjustment is applied after its lines are added, so it covers the full line
        // list, including lines from earlier notes.
        DocumentLine.adjust(document, document.details, nv.adjustment());
        // datos adicionales para CLIENTE y CONTACTOS

        if (AppContext.observationsEnabled && nv.needsObservations()) {
            armarObservaciones(nv);
        } else if (nv.receiver.length() != 0) {
            checkBox2.setSelected(true);
            try {
                // A failure here returns false with the lines already added. The batch caller
                // resets the document on any false result.
                InvoiceHelper.fillPartyFromValues(document.party, nv.receiverData.name, nv.receiverData.address, nv.receiverData.taxId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return (false);
            }
            campoDireccion.setText(nv.receiver);
        } else if (nv.receiverDetail.length() != 0) {
            checkBox2.setSelected(true);
            campoDireccion.setText(nv.receiverDetail);
        }

        // Totals are recalculated before the note is recorded in selectedItems and the references,
        // so every added note contributes both its lines and one reference.
        recalculateTotals();
        refreshSummary();
        selectedItems.add(nv);
        document.references.add(nv.toReference());

        // oficina (si es distinta hay que aplicarla)
        if (document.officeId != nv.officeId) {
            Seller off;
            try {
                off = AppContext.CatalogService.findSeller(AppContext.Session, nv.officeId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
            applyOffice(off);
        }

        refreshControls();
        return true;
    }

    /**
     * Builds the document observations from the sales note, as "//"-separated entries.
     */
    private void armarObservaciones(NotaVenta nv) {
        // With no entries at all, "//" is trimmed to an empty string.
        document.observations = "//";
        try {
            // A liquidation id of 0 means none, and its name is looked up only for nonzero ids.
            // The delivery place below follows the same rule.
            if (nv.liquidationId != 0) {
                document.observations += "LIQ: " + AppContext.DataAccess.liquidationName(AppContext.Session, nv.liquidationId) + "//";
            }
            if (nv.claimNumber.length() != 0) {
                document.observations += "SIN: " + nv.claimNumber + "//";
            }
            if (nv.plate.length() != 0) {
                document.observations += "PAT: " + nv.plate + "//";
            }
            if (nv.deliveryPlaceId != 0) {
                DeliveryPlace despl = AppContext.DataAccess.findDeliveryPlace(AppContext.Session, nv.deliveryPlaceId);
                document.observations += "DES: " + despl.name + "//";
                // The delivery place contributes two entries: its name, then its address followed
                // by the location name.
                document.observations += "DIR: " + despl.address + ", " + AppContext.DataAccess.getLocationName(AppContext.Session, despl.locationId) + "//";
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Removing the last two characters relies on every path that reaches this line ending in
        // the two-character "//" separator.
        document.observations =
        document.observations.substring(0, document.observations.length() - 2);
    }

}

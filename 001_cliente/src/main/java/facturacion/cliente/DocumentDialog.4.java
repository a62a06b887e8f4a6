package facturacion.cliente;
import java.awt.Color;
import java.awt.Window;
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
import java.io.File;
import java.math.BigDecimal;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Anulacion;
import facturacion.ent.Balance;
import facturacion.ent.Client;
import facturacion.ent.Contact;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.Detalle;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.GuideLine;
import facturacion.ent.Impuesto;
import facturacion.ent.Order;
import facturacion.ent.Price;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.ReceptionGuide;
import facturacion.ent.SendStatus;
import facturacion.ent.Settings2;
import facturacion.ent.Vehicle2;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.VObtFecha;
import reutil.Archivo;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Edits a single document held in targetInvoice. Handlers change that document and then call
 * refreshControls so the buttons match its state.
 */
public class DocumentDialog extends javax.swing.JDialog implements ComponentListener, ItemListener, ActionListener, MouseMotionListener,
        MouseListener, KeyListener, WindowListener {


    private int editMode;
    private boolean loaded = false;
    private boolean closing = false;
    private Client clientRef = new Client();
    private Sucursal subjectRegister = new Sucursal();
    /**
     * The document being edited. Every handler reads or writes it directly.
     */
    DispatchGuide targetInvoice;
    private PriceList notaOrigen = null;
    private PriceList notaDestino = null;
    private GuiaPrinter drawingPanel;
    private boolean printed = false;
    private boolean confirmed = false;
    private Settings2 configSnapshot;
    private boolean busy = false;
    private Order detailTemp = null;
    private Balance totalsSnap = new Balance();

    public PriceAuthDialog popupRef = null;
    public CreditShortageDialog sharedProgress = null;
    private SiiSendMonitor sendOverlay = null;
    private PdfDocumentTask batchWorker = null;
    private boolean gridLocked = false;
    private JProgressBar progressBar2;
    private JButton receptionGuideButton;
    private JButton branchButton;
    private JButton deliveryPlaceButton;
    private JButton addressButton;
    private JButton clientAddressButton;
    private JButton receiverButton;
    private ButtonGroup optionGroup;
    private ButtonGroup choiceGroup;
    private ButtonGroup modeGroup;
    private JButton saveButton;
    private JButton printCheckButton;
    private JButton printButton;
    private JButton dueDateButton;
    private JButton dueDateAltButton;
    private JButton botonRefrescar;
    private JButton addReferenceButton;
    private JButton clearReferencesButton;
    private JButton contactButton;
    private JButton acceptButton;
    private JCheckBox dispatchCheck;
    private JCheckBox checkBox5;
    private JCheckBox batchCheck;
    private JPanel detailPanel;
    private JPanel panel22;
    private JPanel contentPanel2;
    private JPanel panel33;
    private JScrollPane itemScroll;
    private JTabbedPane pestanias;
    private JTable itemTable;
    private JTextField referenceField;
    private JTextField campoCliente;
    private JTextField productCodeField;
    private JTextField campoBusqueda;
    private JTextField campoCiudad;
    private JTextField campoDireccion;
    private JTextField campoCalle;
    private JTextField campoCuotas;
    private JTextField guidesField;
    private JTextField textField46;
    private JTextField campoRazon;


    private void addReceptionGuide(ActionEvent evtActionReportes) {
        ReceptionGuideDialog dialogRecepcion = new ReceptionGuideDialog(this, true);
        // A guide id of -1 from the dialog ends the method without changes.
        if (dialogRecepcion.getGuideId() == -1) {
            return;
        }
        int codigoRecepcion = dialogRecepcion.getGuideType();
        int numeroRecepcion = dialogRecepcion.getGuideNumber();
        ReceptionGuide recepcionCargada = null;
        try {
            recepcionCargada = AppContext.DataAccess.getReceptionGuide(AppContext.Session, numeroRecepcion, codigoRecepcion);
        } catch (Exception excRecepcion) {
            UtilI.showError(this, excRecepcion);
            return;
        }
        // A reception guide of a different client is rejected before any line is built.
        if (recepcionCargada.clientCode != targetInvoice.clientCode) {
            UtilI.showWarning((Window) this, "La guía de recepción indicada (N°" + numeroRecepcion + ") corresponde a OTRO Cliente. No se puede agregar.");
            return;
        }
        // Only guides flagged as worked can be added.
        if (recepcionCargada.worked == 0) {
            UtilI.showWarning((Window) this, "La guía de recepción indicada NO ESTÁ marcada como TRABAJADA.");
            return;
        }
        boolean seAgregaronItems = false;
        // only the quantity still pending on each guide line is added
        for (int s = 0; s < recepcionCargada.lines.size(); s++) {
            GuideLine gdr = (GuideLine) recepcionCargada.lines.get(s);
            DocumentLine overlayHuérfano = new DocumentLine();
            // Pending quantity is the guide quantity minus what was delivered, e.g. 10 - 4 = 6.
            // Lines with zero or negative pending quantity are skipped and do not count as added.
            overlayHuérfano.quantity = gdr.quantity.subtract(gdr.deliveredQuantity);
            if (overlayHuérfano.quantity.compareTo(BigDecimal.ZERO) > 0) {
                seAgregaronItems = true;
                overlayHuérfano.productCode = gdr.productCode;
                Product2 productoOverlay = null;
                try {
                    productoOverlay = AppContext.CatalogService.getProduct(AppContext.Session, overlayHuérfano.productCode);
                } catch (Exception excProductoOverlay) {
                    UtilI.showError(this, excProductoOverlay);
                    // A failed product lookup ends the loop here. Lines added in earlier passes
                    // stay on the document, and the summary and controls are not refreshed.
                    return;
                }
                overlayHuérfano.productName = productoOverlay.name;
                overlayHuérfano.unitName = productoOverlay.unit.name;
                overlayHuérfano.description = productoOverlay.description;

                // A price is looked up only for sale guides that are not reprocess returns, and
                // only when the guide is not staff clothing or the client is charged for it. Other
                // lines are added without any price lookup.
                if (targetInvoice.guideKind == DispatchGuide.KIND_SALE && (recepcionCargada.staffClothing == 0 || clientRef.chargesStaffClothing == 1) && recepcionCargada.reprocessReturn == 0) {
                    if (batchCheck.isSelected()) {
                        Informe batchParent = null;
                        try {
                            batchParent = AppContext.DataAccess.findLastPrice(AppContext.Session, clientRef.code, productoOverlay.code, targetInvoice.issueDate);
                        } catch (Exception excBatchLookup) {
                            UtilI.showError(this, excBatchLookup);
                            return;
                        }
                        // The last price comes from the first row: column 0 is the unit price and
                        // column 1 the discount. A String in column 1 leaves the discount
                        // unchanged.
                        if (batchParent.getRowCount() != 0) {
                            overlayHuérfano.unitPrice = (BigDecimal) batchParent.getValueAt(0, 0);
                            if (batchParent.getValueAt(0, 1) instanceof String) {
                            } else {
                                overlayHuérfano.discount = (BigDecimal) batchParent.getValueAt(0, 1);
                            }
                        }
                    }
                    // The price list is consulted only while the unit price is still zero, so a
                    // last price found above takes precedence. With no origin list, -1 is passed
                    // as the zone.
                    if (overlayHuérfano.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
                        int zonaHint = -1;
                        if (notaOrigen != null) {
                            zonaHint = notaOrigen.id;
                        }
                        Price precioOverlay = null;
                        try {
                            precioOverlay = AppContext.DataAccess.findPrice(AppContext.Session, DocumentTypes.Defaults.companyCode, targetInvoice.clientCode, productoOverlay.code, notaDestino.id, zonaHint, targetInvoice.issueDate, overlayHuérfano.quantity, checkBox5.isSelected());
                        } catch (Exception excPrecioOverlay) {
                            UtilI.showError(this, excPrecioOverlay);
                            return;
                        }
                        if (precioOverlay != null) {
                            overlayHuérfano.applyPrice(precioOverlay);
                        }
                    }
                }
                overlayHuérfano.taxes = new Impuesto(productoOverlay.taxes);
                Detalle infDetalle = new Detalle();
                infDetalle.guideNumber = recepcionCargada.number;
                infDetalle.guideType = recepcionCargada.documentType;
                infDetalle.itemNumber = gdr.itemNumber;
                // The reference keeps the full guide quantity, not the pending one. Example: a
                // guide line of 10 with 4 delivered adds a line of 6 that refers to a quantity of
                // 10.
                infDetalle.quantity = gdr.quantity;
                overlayHuérfano.guideReferences.add(infDetalle);
                targetInvoice.addLine(overlayHuérfano);
            }
        }
        // The default note is written only when the document total is still zero and the notes are
        // empty, so priced lines or existing notes keep the field untouched.
        if (targetInvoice.totals.total.compareTo(BigDecimal.ZERO) == 0 && targetInvoice.notes.length() == 0) {
            if (recepcionCargada.reprocessReturn == 1) {
                campoBusqueda.setText("Guía por traslado, no constituye venta. Lavado ropa devuelta a reproceso.");
            } else if (recepcionCargada.staffClothing == 1) {
                campoBusqueda.setText("Guía por traslado, no constituye venta. Lavado ropa de personal.");
            }
        }
        // The summary is refreshed even when nothing was added. The warning below then ends the
        // method before scrolling and the control refresh.
        refreshSummary();
        if (seAgregaronItems == false) {
            UtilI.showWarning((Window) this, "De la " + DocumentTypes.getName(recepcionCargada.documentType) + " N°" + recepcionCargada.number + " no hay nada que agregar.");
            return;
        }
        UtilI.scrollToEnd(itemScroll);
        if (recepcionCargada.hasReprocessQuantity() || recepcionCargada.hasDeliveredQuantity()) {
            UtilI.showInfo((Window) this, "Se ha agregado la guía pero note que había cantidad en reproceso o ya entregada por lo cual no se agregó todo.");
        }
        refreshControls();
    }



    private void selectPerson(ActionEvent evtActionReportes) {
        SeleccionSucursalDialog dialogSucursal = new SeleccionSucursalDialog(this, true, clientRef.code);
        if (dialogSucursal.obtenerSucursal() == null) {
            return;
        }
        Sucursal sucursalSel = dialogSucursal.obtenerSucursal();
        String dscrCiudad = "";
        try {
            dscrCiudad = AppContext.DataAccess.getCommuneName(AppContext.Session, sucursalSel.comunaCode);
        } catch (Exception excCiudad) {
            UtilI.showError(this, excCiudad);
            return;
        }
        campoDireccion.setText(sucursalSel.address + ", " + dscrCiudad);
    }

    private void selectCustomer(ActionEvent evtActionReportes) {
        SelectDeliveryPlaceDialog dialogReferencias = new SelectDeliveryPlaceDialog(this, true, clientRef.code);
        if (dialogReferencias.getResult() == null) {
            return;
        }
        DeliveryPlace lugarEntrega = (DeliveryPlace) dialogReferencias.getResult();

        String nombreComuna = "";
        try {
            nombreComuna = AppContext.DataAccess.getCommuneName(AppContext.Session, lugarEntrega.comunaCode);
        } catch (Exception excComuna) {
            UtilI.showError(this, excComuna);
            return;
        }
        campoDireccion.setText(lugarEntrega.address + ", " + nombreComuna);
    }

    private void selectDispatchGuide(ActionEvent evtActionReportes) {
        AddressSelectDialog dialogDirecciones = new AddressSelectDialog(this, true, clientRef.code);
        DeliveryPlace addrSel = (DeliveryPlace) dialogDirecciones.getSelectedAddress();
        if (addrSel == null) {
            return;
        }
        Comuna datosComuna = null;
        String nombreCiudad = "";
        try {
            datosComuna = AppContext.DataAccess.getComuna(AppContext.Session, addrSel.comunaCode);
            nombreCiudad = AppContext.DataAccess.getCityName(AppContext.Session, datosComuna.cityCode);
        } catch (Exception excConsultaDir) {
            UtilI.showError(this, excConsultaDir);
            return;
        }
        dispatchCheck.setSelected(true);
        campoDireccion.setText(addrSel.address + ", " + datosComuna.name);
        targetInvoice.dispatch.address = addrSel.address;
        targetInvoice.dispatch.comunaCode = addrSel.comunaCode;
        targetInvoice.dispatch.comunaName = datosComuna.name;
        targetInvoice.dispatch.cityName = nombreCiudad;
        // The address is marked to be saved when the dialog reports it as new or it carries the
        // new flag.
        if (dialogDirecciones.isNewAddress() || addrSel.isNew == 1) {
            targetInvoice.dispatch.saveAddress = 1;
        } else {
            targetInvoice.dispatch.saveAddress = 0;
        }
        refreshControls();
    }

    private void confirmReference(ActionEvent evtActionReportes) {
        dispatchCheck.setSelected(true);
        // Confirming a typed address drops any selected dispatch address and shows the street and
        // city fields instead.
        targetInvoice.dispatch.resetAddress();
        campoDireccion.setText(campoCalle.getText() + ", " + campoCiudad.getText());
        refreshControls();
    }

    private void onCheckChanged(ItemEvent evtItemStateChange) {
        updateDispatchFlag();
        refreshControls();
    }

    private void selectReceiver(ActionEvent evtActionReportes) {
        EmployeeSelectDialog dialogRetiro = new EmployeeSelectDialog(this, true);
        if (dialogRetiro.getSelectedEmployee() == null) {
            return;
        }
        Employee quienRetira = dialogRetiro.getSelectedEmployee();
        targetInvoice.dispatch.setReceiver(quienRetira);
        campoCliente.setText(quienRetira.name);
        refreshControls();
    }

    private void clearReceiver(ActionEvent evtActionReportes) {
        targetInvoice.dispatch.clearReceiver();
        campoCliente.setText("");
        refreshControls();
    }

    private void clearVendor(ActionEvent evtActionReportes) {
        // Vehicle id 0 and an empty transport name mark the document as having no vehicle.
        targetInvoice.vehicleId = 0;
        targetInvoice.dispatch.transportName = "";
        campoRazon.setText("");
        refreshControls();
    }

    private void selectVendor(ActionEvent evtActionReportes) {
        VehicleSelectDialogSimple dialogTransporte = new VehicleSelectDialogSimple(this, true);
        if (dialogTransporte.getSelectedVehicle() == null) {
            return;
        }
        Vehicle2 datosTransporte = (Vehicle2) dialogTransporte.getSelectedVehicle();
        targetInvoice.vehicleId = datosTransporte.id;
        targetInvoice.dispatch.transportName = datosTransporte.name;
        campoRazon.setText(datosTransporte + "");
        refreshControls();
    }

    private void saveDocument(ActionEvent evtActionReportes) {
        try {
            AppContext.DataAccess.saveDocument(AppContext.Session, targetInvoice);
        } catch (Exception excSave) {
            UtilI.showError(this, excSave);
            return;
        }
        // The save has already succeeded at this point. The progress bar is shown and controls
        // refreshed before the worker thread starts, so the controls see the new worker.
        progressBar2.setVisible(true);
        progressBar2.setIndeterminate(true);
        batchWorker = new PdfDocumentTask(targetInvoice.getId(), progressBar2);
        refreshControls();
        new Thread(batchWorker).start();
    }

    private void confirmClose(WindowEvent evtWindowClosing) {
        // A confirmed document under electronic invoicing asks before closing unprinted and
        // cancels any pending send. An unconfirmed document asks only when it has lines. Otherwise
        // the dialog closes directly.
        if (confirmed) {
            if (AppContext.electronicInvoicing) {
                if (printed == false) {
                    if (UtilI.confirm(this, "No ha IMPRESO, desea aún así terminar?") == false) {
                        return;
                    }
                }
                if (sendOverlay != null) {
                    sendOverlay.cancel();
                }
            }
        } else if (targetInvoice.details.size() > 0) {
            if (UtilI.confirm(this, "Está seguro de salir sin guardar?") == false) {
                return;
            }
        }
        setVisible(false);
        dispose();
    }

    private void refreshView(ActionEvent evtActionReportes) {
        checkPrintable();
    }

    private void printDocument(ActionEvent evtActionReportes) {
        // With direct printing, an electronic document is exported to PDF at once. Otherwise
        // electronic invoicing needs a worker whose status is SENT. Non-electronic documents fall
        // through with no action.
        if (AppContext.isDirectPrinting && DocumentTypes.isElectronic(targetInvoice.documentType) == true) {
            try {
                InvoiceHelper.exportDocumentPdf(this, targetInvoice.getId(), true, false);
            } catch (Exception excPrintNormal) {
                UtilI.showError(this, excPrintNormal);
            }
            return;
        } else if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(targetInvoice.documentType) == true) {
            if (batchWorker == null) {
                UtilI.showInfo((Window) this, "Favor mandar documento al SII, use botón de más arriba");
                return;
            }
            if (batchWorker.getStatus() != SendStatus.SENT) {
                UtilI.showWarning((Window) this, "Aún no se ha enviado archivo u ocurrió un error.");
                return;
            }
            Archivo funcSii = null;
            try {
                funcSii = AppContext.DataAccess.loadElectronicDocument(AppContext.Session, targetInvoice.getId());
            } catch (Exception excCargaDte) {
                UtilI.showError(this, excCargaDte);
                return;
            }
            // The temporary PDF is named after the document type and folio, e.g. folio 1234 gives
            // "<type name>_1234.pdf" in the temp directory.
            String archivoTemporal = Util.getTempDirectory() + File.separator + DocumentTypes.getName(targetInvoice.documentType) + "_" + targetInvoice.folio + ".pdf";
            try {
                funcSii.savePdf(new File(archivoTemporal));
            } catch (Exception excAbrirPdf) {
                UtilI.showError(this, excAbrirPdf);
                return;
            }
            // The path is passed wrapped in double quotes.
            new PdfViewer(this, false, "\"" + archivoTemporal + "\"");
            return;
        }
        return;
    }

    private void repositionWindows(ComponentEvent evtComponentResized) {
        if (popupRef != null) {
            try {
                // Popups follow the dialog at an offset of 8 left and 22 down. Positioning errors
                // are ignored, so resizing never fails because of a popup.
                popupRef.setLocation(this.getX() - 8, this.getY() + 22);
            } catch (Exception excPopupPos) {
            }
        }
        if (sharedProgress != null) {
            try {
                sharedProgress.setLocation(this.getX() - 8, this.getY() + 22);
            } catch (Exception excProgressPos) {
            }
        }
    }

    private void onHelpKey(KeyEvent e) {
        // Only F1 opens the note text chooser.
        if (e.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }
        CommentChooser dialogTexts = new CommentChooser(this, true);
        if (dialogTexts.getSelected() == null) {
            return;
        }
        DescriptionTemplate glosaSeleccionada = (DescriptionTemplate) dialogTexts.getSelected();
        campoBusqueda.setText(glosaSeleccionada.text);
        campoBusqueda.requestFocus();
    }

    private void selectReference(ActionEvent evtActionReportes) {
        VObtFecha dialogCalendario = new VObtFecha(this, true, targetInvoice.dueDate);
        if (dialogCalendario.getSelectedDate() == null) {
            return;
        }
        targetInvoice.dueDate = dialogCalendario.getSelectedDate();
        campoCuotas.setText(targetInvoice.dueDate + "");
        refreshControls();
    }

    /**
     * The alternate button opens the same due date picker.
     */
    private void selectReferenceAlt(ActionEvent evtActionReportes) {
        selectReference(null);
    }

    private void clearReference(ActionEvent evtActionReportes) {
        targetInvoice.dueDate = null;
        campoCuotas.setText("");
        refreshControls();
    }

    private void onTogglePanelClick(MouseEvent evtMouseClicked) {
        if (evtMouseClicked.getClickCount() != 2) {
            return;
        }
        // Toggling the panel needs a double click and permission 713.
        if (Permiso.hasPermission(713) == false) {
            return;
        }
        panel22.setVisible(!panel22.isVisible());
    }

    private void onLayoutDoubleClick(MouseEvent evtMouseClicked) {
        if (evtMouseClicked.getClickCount() != 2) {
            return;
        }
        toggleTableLayout();
    }

    private void addLine(ActionEvent evtActionReportes) {
        ReferenceDocumentDialog dialogReferencia = new ReferenceDocumentDialog(this, true);
        if (dialogReferencia.getSelectedReference() == null) {
            return;
        }
        Anulacion nuevaReferencia = dialogReferencia.getSelectedReference();
        targetInvoice.references.add(nuevaReferencia);
        refreshGuideSummary();
        refreshControls();
    }

    private void removeLines(ActionEvent evtActionReportes) {
        // only numeric reference codes other than 803 are kept
        for (int p = 0; p < targetInvoice.references.size(); p++) {
            Anulacion instReferencia = (Anulacion) targetInvoice.references.get(p);
            if (Validador.isNumeric(instReferencia.code)) {
                if (instReferencia.code.equals("803")) {
                } else {
                    continue;
                }
            }
            // Removing shifts the next reference into index p, so p is stepped back to check that
            // reference too.
            targetInvoice.references.removeElementAt(p);
            p--;
        }
        guidesField.setText("");
        refreshControls();
    }

    private void showConnectionWarning(MouseEvent evtMouseClicked) {
        UtilI.showMessage(this, false, "Se interrumpió la conexión al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");
    }

    private void updateItemTooltip(MouseEvent evtMouseMoved) {
        // The tooltip is shown only over the item and description columns, matched by header name
        // without regard to case.
        int entrada = itemTable.rowAtPoint(evtMouseMoved.getPoint());
        int hayEntrada = itemTable.columnAtPoint(evtMouseMoved.getPoint());
        if (itemTable.getColumnName(hayEntrada).equalsIgnoreCase("ítem") || itemTable.getColumnName(hayEntrada).equalsIgnoreCase("descripción")) {
            DocumentLine venta = (DocumentLine) targetInvoice.getLines().get(entrada);
            String leyenda = Util.toHtml(venta.description, true);
            itemTable.setToolTipText(Util.wrapHtml("<html>" + leyenda + "</html>"));
        } else {
            itemTable.setToolTipText(null);
        }
    }

    private void searchProduct(ActionEvent evtActionReportes) {
        ContactSelectDialog dialogProductos = new ContactSelectDialog(this, true, targetInvoice.clientCode);
        if (dialogProductos.getResult() == null) {
            return;
        }
        Contact datosProducto = (Contact) dialogProductos.getResult();
        referenceField.setText(datosProducto.name);
    }

    private void refreshGuideSummary() {
        String resumenGuias = DocumentTypes.describeReferences(targetInvoice.references);
        guidesField.setText(resumenGuias);
    }

    // grows the tabs over the hidden header panel, or shrinks them back below it
    private void toggleTableLayout() {
        if (gridLocked == false) {
            int posicionX = pestanias.getX();
            int posicionY = pestanias.getY();
            int anchoActual = pestanias.getWidth();
            int alturaActual = pestanias.getHeight();
            int posicionInicial = panel33.getY();
            // gridLocked records which layout is active, so each double click switches to the
            // other one.
            gridLocked = true;
            panel33.setVisible(false);
            contentPanel2.remove(pestanias);
            // The new height adds the gap between the tabs' top and the header's top, so the
            // bottom edge stays put. Example: tabs at y 200 with height 300 and the header at y
            // 120 are placed at y 120 with height 380, and the bottom stays at 500.
            contentPanel2.add(pestanias, new org.netbeans.lib.awtextra.AbsoluteConstraints(posicionX, posicionInicial, anchoActual, alturaActual + (posicionY - posicionInicial)));
        } else {
            int posicionX = pestanias.getX();
            int posicionY = pestanias.getY();
            // This is the reverse of the branch above: the tabs move down by the header height
            // plus 5 and shrink by the same amount. Example: tabs at y 120 with height 380 and a
            // header 75 high are placed at y 200 with height 300, and the bottom stays at 500.
            int posicionInicial = pestanias.getY() + panel33.getHeight() + 5;
            int anchoActual = pestanias.getWidth();
            int alturaActual = pestanias.getHeight();
            gridLocked = false;
            panel33.setVisible(true);
            contentPanel2.remove(pestanias);
            contentPanel2.add(pestanias, new org.netbeans.lib.awtextra.AbsoluteConstraints(posicionX, posicionInicial, anchoActual, alturaActual + (posicionY - posicionInicial)));
        }
    }

    private void updateDispatchFlag() {
        if (dispatchCheck.isSelected()) {
            targetInvoice.dispatch.enabled = 1;
            // Both states reset the dispatch address. Checking shows the typed street and city,
            // and unchecking clears the shown address.
            targetInvoice.dispatch.resetAddress();
            campoDireccion.setText(campoCalle.getText() + ", " + campoCiudad.getText());
        } else {
            targetInvoice.dispatch.enabled = 0;
            targetInvoice.dispatch.resetAddress();
            campoDireccion.setText("");
        }
        refreshControls();
    }

    private void addItemFromProduct(Product2 datosProducto, BigDecimal cantidadEntrada) {
        DocumentLine detalle = new DocumentLine();
        detalle.quantity = cantidadEntrada;
        detalle.productCode = datosProducto.code;
        detalle.alternateCode = datosProducto.alternateCode;
        detalle.productName = datosProducto.name;
        detalle.unitName = datosProducto.unit.name;
        detalle.description = datosProducto.description;
        if (batchCheck.isSelected()) {
            Informe infoLote = null;
            try {
                infoLote = AppContext.DataAccess.findLastPrice(AppContext.Session, clientRef.code, datosProducto.code, targetInvoice.issueDate);
            } catch (Exception excLookup) {
                UtilI.showError(this, excLookup);
                return;
            }
            if (infoLote.getRowCount() != 0) {
                detalle.unitPrice = (BigDecimal) infoLote.getValueAt(0, 0);
                if ((infoLote.getValueAt(0, 1) instanceof String)) {
                } else {
                    detalle.discount = (BigDecimal) infoLote.getValueAt(0, 1);
                }
            }
        }
        // The price list is used only when no nonzero last price was found. With no origin list,
        // -1 is passed as the list id.
        if (detalle.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int idLista = -1;
            if (notaOrigen != null) {
                idLista = notaOrigen.id;
            }
            Price precioEncontrado = null;
            try {
                precioEncontrado = AppContext.DataAccess.findPrice(AppContext.Session, DocumentTypes.Defaults.companyCode, targetInvoice.clientCode, datosProducto.code, notaDestino.id, idLista, targetInvoice.issueDate, detalle.quantity, checkBox5.isSelected());
            } catch (Exception excPrecio) {
                UtilI.showError(this, excPrecio);
                return;
            }
            detalle.applyPrice(precioEncontrado);
        }
        // Missing taxes are fetched for the issuer and stored back on the product object, so later
        // calls with the same object skip the lookup.
        if (datosProducto.taxes.isEmpty()) {
            try {
                datosProducto.taxes = AppContext.CatalogService.getProductTaxes(AppContext.Session, datosProducto.code, targetInvoice.issuerCode);
            } catch (Exception excTaxCat) {
                UtilI.showError(this, excTaxCat);
                return;
            }
        }
        detalle.taxes = new Impuesto(datosProducto.taxes);
        ProductLineDialog dialogoDetalle = new ProductLineDialog(this, true, detalle, targetInvoice, editMode);
        // A null line means the line dialog was cancelled, and nothing is added.
        if (dialogoDetalle.getLine() == null) {
            return;
        }
        DocumentLine detalleAgregado = (DocumentLine) dialogoDetalle.getLine();
        targetInvoice.addLine(detalleAgregado);
        refreshSummary();
        UtilI.scrollToEnd(itemScroll);
        refreshControls();
        // Focus returns to the product code field when the detail panel is shown, so entry can
        // continue with the next item.
        if (detailPanel.isVisible()) {
            productCodeField.requestFocus();
        } else {
            acceptButton.requestFocus();
        }
    }

    private void addItemFromDescription(String detalleTexto, BigDecimal cantidadEntrada) {
        DocumentLine detalle = new DocumentLine();
        detalle.quantity = cantidadEntrada;
        if (detalleTexto != null) {
            detalle.description = detalleTexto;
        }
        ProductLineDialog dialogoDetalle = new ProductLineDialog(this, true, detalle, targetInvoice, editMode);
        if (dialogoDetalle.getLine() == null) {
            return;
        }
        DocumentLine detalleAgregado = (DocumentLine) dialogoDetalle.getLine();
        targetInvoice.addLine(detalleAgregado);
        refreshSummary();
        UtilI.scrollToEnd(itemScroll);
        refreshControls();
        if (detailPanel.isVisible()) {
            productCodeField.requestFocus();
        } else {
            botonRefrescar.requestFocus();
        }
    }

    // shows the credit limit, in red when the document total exceeds it
    private void refreshTotal() {
        textField46.setText(Util.formatNumber(totalsSnap.creditLimit));
        // The total is truncated to a whole number before the comparison. Example: with a limit of
        // 1000, a total of 1000.90 compares as 1000 and stays black. Only a total above the limit
        // turns red.
        if (targetInvoice.totals.total.longValue() > totalsSnap.creditLimit) {
            textField46.setForeground(Color.RED);
        } else {
            textField46.setForeground(Color.BLACK);
        }
    }

}

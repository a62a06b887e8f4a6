package facturacion.cliente;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.rmi.RemoteException;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

import facturacion.app.AppContext;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog that builds one dispatch guide in the document field and saves it, either as an
 * electronic document with a number assigned on save, or as a manual one carrying the printed
 * number typed by the user. It also records bottle and dispenser movements and can load or reissue
 * an earlier guide.
 */
public class GuideDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener
{

    private boolean loaded = false;
    private boolean closing = false;

    private facturacion.ent.Client client = new facturacion.ent.Client();
    private reutil.Sucursal clientData = new reutil.Sucursal();
    facturacion.ent.DispatchGuide document;

    private reutil.Sucursal clienteOriginal = null;
    private StockAllocator actualizadorStock = null;
    private int contadorNotas = 0;
    private GuiaPrinter detailsPanel;
    private PrintPreview2 documentChecker;
    private boolean printed = false;
    private boolean confirmed = false;

    private facturacion.ent.Quote currentDetail = null;
    /**
     * Holds facturacion.ent.NotaVenta objects; saveDocument casts each element to that type.
     */
    private Vector selectedItems = new Vector();
    private facturacion.ent.CreditNote currentPayment = null;

    private int documentKind = 0;
    private facturacion.ent.Settings2 config;

    private boolean busy = false;
    private facturacion.ent.Order currentItem = null;
    private CreditSituationDialog detailDialog = null;

    long idUltimo = 0;

    private boolean locked = false;
    private reutil.PanelLogo contextoUsuario = null;
    public PriceAuthDialog printService = null;
    public CreditShortageDialog contenedor = null;
    private SiiSendMonitor editorMonto = null;

    private Vector additionalItems = new Vector();
    private int selectedRow = -1;
    private PdfDocumentTask refreshHelper = null;
    private boolean bloqueado = false;

    private JProgressBar progressBar;
    private JCheckBox applyTaxCheck;
    private JLabel infoLabel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JTabbedPane tabbedPane;
    private JRadioButton cashRadio;
    private JRadioButton creditRadio;
    private JTextField referenceField;
    private JTextField bottlesSentField;
    private JTextField bottlesReturnedGoodField;
    private JTextField bottlesReturnedBadField;
    private JTextField dispensersRentedFixedField;
    private JTextField dispensersRentedVariableField;
    private JTextField dispensersLoanField;
    private JTextField dispensersReturnedFixedField;
    private JTextField dispensersReturnedVariableField;
    private JTextField dispensersReturnedLoanField;
    private JTextField clientField;
    private JTextField campoBusqueda;
    private JTextField campoNumero;
    private JTextField campoDireccion;
    private JTextField addressField;
    private JTextField detailField;
    private JTextField campoCuotas;
    private JTextField dispatchField;
    private JTextField campoPatente;
    private JTextField amountField;
    private JTextField campoLugarDespacho;
    private JTextField communeField;
    private JTextField campoChofer;
    private JTextField campoFolioGuia;
    private JTextField campoGiro;
    private JTextField campoOrdenCompra;
    private JTextField campoRut;
    private JTextField customerNameField;
    private JTextField campoRazon;
    private JTextField officeField;

    /**
     * Returns true only when the guide was stored. On any false return the document stays
     * unconfirmed and the user can retry.
     */
    private boolean saveDocument()
    {
        // Relations are rebuilt from scratch on every save, so a retry does not add the same
        // reference twice. A single currentDetail wins over any selectedItems.
        document.relatedDocuments.clear();
        if(currentDetail != null)
            document.relatedDocuments.add(currentDetail.toReference());
        else if(selectedItems.size() > 0)
        {
            for(int i = 0; i < selectedItems.size(); i++)
            {
                document.relatedDocuments.add(((facturacion.ent.NotaVenta)selectedItems.get(i)).toReference());
            }
        }

        // Precondition: when detailField has text, guideLines must hold at least one line, since
        // the added reference copies its type, number and date from line 0.
        if(detailField.getText().length() != 0)
        {
            facturacion.ent.CreditNote anulada = new facturacion.ent.CreditNote(((facturacion.ent.DispatchGuideLine)document.guideLines.get(0)).documentType, ((facturacion.ent.DispatchGuideLine)document.guideLines.get(0)).number, ((facturacion.ent.DispatchGuideLine)document.guideLines.get(0)).date);
            document.relatedDocuments.add(anulada);
        }

        // save document by type
        if(AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
        {
            documentChecker.setGuide(document);
            // Checked before anything is sent, so an electronic guide longer than one page is
            // never numbered on the server.
            if(!documentChecker.isSinglePage())
            {
                UtilI.showMessage(this, "El documento electr\u00f3nico no puede ocupar m\u00e1s de una p\u00e1gina. Por favor incluya menos detalles.");
                return false;
            }

            Vector vector;
            // Stock updates go to the server only when exactly one note drives the guide; every
            // other count sends an empty vector.
            if(contadorNotas == 1)
                vector = actualizadorStock.copyUpdates();
            else vector = new Vector();

            // Zero lets the server assign the number. The timestamp is kept from the first
            // attempt, so a failed and retried save reuses it.
            document.number = 0;
            if(document.timestamp == 0)
            {
                document.timestamp = Util.currentTime();
            }

            facturacion.ent.SaveResult saveResult;

            try
            {
                saveResult = AppContext.DataAccess.saveGuide(AppContext.Session, document, vector);
            }
            catch(Exception e)
            {
                // The two checks run in this order. A RemoteException sets closing, but a message
                // starting with "YA EXISTE" clears it again, even when the exception is remote.
                if(e instanceof RemoteException)
                {
                    closing = true;
                    refreshControls();
                }
                if(e.getMessage() != null && e.getMessage().startsWith("YA EXISTE"))
                {
                    closing = false;
                    refreshControls();
                }

                UtilI.showError(this, e);
                return false;
            }

            // Everything from here on comes from the server's result and overwrites local values,
            // including the assigned number and the tracking id.
            closing = false;
            document.number = saveResult.number;
            document.issueDate = saveResult.issueDate;
            document.issueTime = saveResult.issueTime;
            document.id = saveResult.id;
            document.xmlData = saveResult.xmlData;
            document.stampData = saveResult.stampData;
            document.trackId = saveResult.trackId;
            document.referenceLines = saveResult.referenceLines;

            infoLabel.setText("");
            infoLabel.setToolTipText("");
            // pdfEmail is read with length(), so the server result must never carry null there.
            if(saveResult.pdfEmail.length() > 0)
            {
                infoLabel.setToolTipText("pdf a e-mail " + saveResult.pdfEmail);
                if(saveResult.electronicRecipients > 0)
                    infoLabel.setText("tambi\u00e9n se enviar\u00e1 PDF y XML a cliente electr\u00f3nico");
                else
                    infoLabel.setText("tambi\u00e9n luego se enviar\u00e1 PDF a cliente");
            }
            else
            {
                if(saveResult.electronicRecipients > 0)
                    infoLabel.setText("tambi\u00e9n se enviar\u00e1 DTE(xml) a cliente electr\u00f3nico");
            }

            campoFolioGuia.setText("" + document.number);
            confirmed = true;

            // Sections are rebuilt after the server fields are copied in, so the printout uses the
            // assigned number and stamp data.
            documentChecker.buildSections();
            refreshControls();
            progressBar.setVisible(true);
            progressBar.setIndeterminate(true);

            // The monitor runs on its own thread and drives the progress bar with the track id
            // just returned. saveDocument returns without waiting for it.
            editorMonto = new SiiSendMonitor(document.trackId, document.getDescription(), progressBar);
            refreshControls();
            new Thread(editorMonto).start();

            return true;
        }
        else
        {
            //documento manual, se debe introducir número del documento impreso
            campoFolioGuia.setText(Util.clean(campoFolioGuia.getText()));
            // Validated before parseInt so that text rejected by the check produces a message
            // instead of a NumberFormatException.
            if(!reutil.Validador.isInteger(campoFolioGuia.getText(), 1))
            {
                UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido para la gu\u00eda");
                return false;
            }
            document.number = Integer.parseInt(campoFolioGuia.getText());

            try
            {
                // For manual guides the typed number is kept; only the date, time and id are taken
                // from the server result.
                facturacion.ent.SaveResult saveResult;
                if(contadorNotas == 1)
                    saveResult = AppContext.DataAccess.saveGuide(AppContext.Session, document, actualizadorStock.copyUpdates());
                else saveResult = AppContext.DataAccess.saveGuide(AppContext.Session, document, new Vector());
                closing = false;
                document.issueDate = saveResult.issueDate;
                document.issueTime = saveResult.issueTime;
                document.id = saveResult.id;
            }
            catch(Exception e)
            {
                if(e instanceof RemoteException)
                {
                    closing = true;
                    refreshControls();
                }
                if(e.getMessage() != null && e.getMessage().startsWith("YA EXISTE"))
                {
                    closing = false;
                    refreshControls();
                }

                UtilI.showError(this, e);
                return false;
            }

            // Set before the dispatch-order link is attempted, so a failed link still leaves the
            // guide confirmed.
            confirmed = true;

            try
            {
                if(currentItem != null)
                {
                    AppContext.CatalogService.linkDispatchOrder(AppContext.Session, currentItem.number, document.id);
                }
            }
            catch(Exception e)
            {
                // The guide stays saved and the method still returns true. A link failure is only
                // reported to the user.
                UtilI.showMessage(this, "La gu\u00eda se guard\u00f3 pero no se pudo relacionar con Orden de Despacho N\u00b0" + currentItem.number + ".\n\n" + e.getMessage());
            }

            return true;
        }
    }

    /**
     * Returns true when the guide must not proceed: either some items are unassigned, or a
     * description lookup failed. Returns false only when nothing is missing.
     */
    private boolean checkStock()
    {
        Vector vector2 = actualizadorStock.getUnassignedUpdates();
        if(vector2.size() == 0)
            return false;

        String message = "Lo siguiente no se encuentra en stock:\n";

        // The message lists at most 10 items, and an ellipsis line marks the rest. With 14 missing
        // items, 10 lines and "..." are shown.
        for(int i = 0; i < vector2.size() && i < 10; i++)
        {
            facturacion.ent.MissingItem updateItem = (facturacion.ent.MissingItem)vector2.get(i);

            String descripcion;
            try
            {
                descripcion = AppContext.CatalogService.getProductDescription(AppContext.Session, updateItem.productId);
            }
            catch(Exception exception)
            {
                UtilI.showError(this, exception);
                return true;
            }

            // Long descriptions are cut to 49 characters plus "...". A 60-character name becomes
            // 52 characters.
            if(descripcion.length() > 50)
            {
                descripcion = descripcion.substring(0, 49) + "...";
            }

            message += "Faltan " + Util.formatNumber(updateItem.quantity, 0) + " " + descripcion + "\n";
        }
        if(vector2.size() > 10)
            message += "...\n";

        UtilI.showMessage(this, message);
        return true;
    }

    /**
     * The snapshot is taken before the panels are hidden, so the image shows the filled form. The
     * image panel then covers the whole content area.
     */
    private void showPreview()
    {
        BufferedImage image = UtilI.captureImage(contentPanel, null);

        tabbedPane.setVisible(false);
        mainPanel.setVisible(false);

        if(contextoUsuario == null)
        {
            contextoUsuario = new reutil.PanelLogo(contentPanel, image);
        }

        contentPanel.add(contextoUsuario, new AbsoluteConstraints(0, 0, contentPanel.getWidth(), contentPanel.getHeight()));
    }

    /**
     * Precondition: showPreview ran first. Nulling the panel makes the next preview build a fresh
     * one from a new snapshot instead of reusing the old image.
     */
    final void hidePreview()
    {
        contentPanel.remove(contextoUsuario);
        contextoUsuario = null;

        tabbedPane.setVisible(true);
        mainPanel.setVisible(true);
    }

    /**
     * Both movement lists are cleared first, so repeated calls never accumulate entries. On a
     * false return they stay empty.
     */
    private boolean readBottleQuantities()
    {
        document.bottleMovements.clear();
        document.dispenserMovements.clear();

        facturacion.ent.BotellonesMovimiento bottlesMovimiento = new facturacion.ent.BotellonesMovimiento();
        facturacion.ent.DispensadorMovimiento dispensadorMovimiento = new facturacion.ent.DispensadorMovimiento();

        // An empty field is skipped and leaves that count unset. A non-empty one must pass the
        // integer check, and the first bad field gets focus and stops the read.
        if(bottlesSentField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(bottlesSentField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones enviados");
                bottlesSentField.requestFocus();
                return false;
            }
            bottlesMovimiento.sent = Integer.parseInt(bottlesSentField.getText());
        }

        if(bottlesReturnedGoodField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(bottlesReturnedGoodField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones retirados buenos");
                bottlesReturnedGoodField.requestFocus();
                return false;
            }
            bottlesMovimiento.returnedGood = Integer.parseInt(bottlesReturnedGoodField.getText());
        }

        if(bottlesReturnedBadField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(bottlesReturnedBadField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones retirados malos");
                bottlesReturnedBadField.requestFocus();
                return false;
            }
            bottlesMovimiento.returnedBad = Integer.parseInt(bottlesReturnedBadField.getText());
        }

        if(dispensersRentedFixedField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(dispensersRentedFixedField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en arriendo fijo");
                dispensersRentedFixedField.requestFocus();
                return false;
            }
            dispensadorMovimiento.fixedRentSent = Integer.parseInt(dispensersRentedFixedField.getText());
        }

        if(dispensersLoanField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(dispensersLoanField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en comodato");
                dispensersLoanField.requestFocus();
                return false;
            }
            dispensadorMovimiento.loanSent = Integer.parseInt(dispensersLoanField.getText());
        }

        if(dispensersRentedVariableField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(dispensersRentedVariableField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en arriendo variable");
                dispensersRentedVariableField.requestFocus();
                return false;
            }
            dispensadorMovimiento.variableRentSent = Integer.parseInt(dispensersRentedVariableField.getText());
        }

        if(dispensersReturnedFixedField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(dispensersReturnedFixedField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en arriendo fijo");
                dispensersReturnedFixedField.requestFocus();
                return false;
            }
            dispensadorMovimiento.fixedRentReturned = Integer.parseInt(dispensersReturnedFixedField.getText());
        }

        if(dispensersReturnedLoanField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(dispensersReturnedLoanField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en comodato");
                dispensersReturnedLoanField.requestFocus();
                return false;
            }
            dispensadorMovimiento.loanReturned = Integer.parseInt(dispensersReturnedLoanField.getText());
        }

        if(dispensersReturnedVariableField.getText().length() > 0)
        {
            if(!reutil.Validador.isInteger(dispensersReturnedVariableField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en arriendo variable");
                dispensersReturnedVariableField.requestFocus();
                return false;
            }
            dispensadorMovimiento.variableRentReturned = Integer.parseInt(dispensersReturnedVariableField.getText());
        }

        // A movement is added only when hasData() reports something, so a guide with all fields
        // empty carries no movement rows.
        if(bottlesMovimiento.hasData())
        {
            document.bottleMovements.add(bottlesMovimiento);
        }
        if(dispensadorMovimiento.hasData())
        {
            document.dispenserMovements.add(dispensadorMovimiento);
        }

        return true;
    }

    private void onClearClient(ActionEvent e)
    {
        resetInvoice();
    }

    private void onSelectDispatch(ActionEvent e)
    {
        // A null date means the picker was cancelled, and the previous dispatch date is kept.
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, document.dispatchDate);
        if(dialog.getDate() == null)
            return;

        document.dispatchDate = dialog.getDate();
        dispatchField.setText("" + document.dispatchDate);
        refreshControls();
    }

    private void onClearDispatch(ActionEvent e)
    {
        document.dispatchDate = null;
        dispatchField.setText("");
        refreshControls();
    }

    private void onSelectTransporter(ActionEvent e)
    {
        SeleccionRecibidorDialog d = new SeleccionRecibidorDialog(this, true, document.customer);
        if(d.getResult() == null)
            return;

        facturacion.ent.ReceiverInfo info = (facturacion.ent.ReceiverInfo)d.getResult();
        campoChofer.setText(info.name);
        campoRut.setText(info.rut);
    }

    private void onSelectPayment(ActionEvent e)
    {
        CompanySelectDialog d = new CompanySelectDialog(this,true);
        if(d.getSelected() == null)
            return;

        facturacion.ent.CompanyEntry info = (facturacion.ent.CompanyEntry)d.getSelected();
        // The chosen company's name is shown in campoPatente; the clear action below resets the id
        // to 0 and the name to empty.
        document.header.companyId = info.id;
        document.header.companyName = info.name;
        campoPatente.setText(info.name);
        refreshControls();
    }

    private void onClearPayment(ActionEvent e)
    {
        document.header.companyId = 0;
        document.header.companyName = "";
        campoPatente.setText("");
        refreshControls();
    }

    private void onResetStock(ActionEvent e)
    {
        try
        {
            // On failure the items and controls are not refreshed, so the view matches whatever
            // state the allocator kept.
            actualizadorStock.toggleManual();
        }
        catch(Exception exception)
        {
            UtilI.showError(this, exception);
            return;
        }
        refreshItems();
        refreshControls();
    }

    private void onSelectCustomer(ActionEvent e)
   {
       SeleccionSucursalDialog d = new SeleccionSucursalDialog(this,true);
       if(d.obtenerSucursal() == null)
           return;

       reutil.Sucursal sucursal = (reutil.Sucursal)d.obtenerSucursal();
       document.branchId = sucursal.id;
       document.branch.name = sucursal.name;
       customerNameField.setText(sucursal.name);
       // Kept as clienteOriginal alongside the ids written into the document.
       clienteOriginal = sucursal;
   }

   private void onLoadDocument(ActionEvent e)
   {
       GuideNumberDialog dialog = new GuideNumberDialog(this, true);
       // A number of zero or less means the dialog was cancelled.
       if(dialog.getGuideNumber() <= 0)
           return;

       long numero = dialog.getGuideNumber();
       int tipo = dialog.getGuideType();

       facturacion.ent.DispatchGuide guiaImpresa;
       try
       {
           guiaImpresa = AppContext.DataAccess.findGuide(AppContext.Session, numero, tipo);
       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }

       if(guiaImpresa == null)
       {
           UtilI.showMessage(this, "NO EXISTE la " + facturacion.ent.DocumentTypes.getName(tipo) + " N\u00b0" + numero);
           return;
       }
       else
       {
           // Voided guides are refused, and nothing in the current form is touched before this
           // point.
           if(guiaImpresa.voided == 1)
           {
               UtilI.showMessage(this, "La " + facturacion.ent.DocumentTypes.getName(tipo) + " N\u00b0" + numero + " est\u00e1 ANULADA");
               return;
           }
       }

       // The form is reset before anything is copied in. If the commune is still empty after
       // armarObservaciones, loading stops and the form stays reset.
       resetInvoice();
       armarObservaciones(guiaImpresa.customer);
       if(communeField.getText().length() == 0)
           return;

       if(!guiaImpresa.isCredit())
           cashRadio.setSelected(true);
       else creditRadio.setSelected(true);

       refresh();

       document.externalNumber = guiaImpresa.externalNumber;
       campoNumero.setText(document.externalNumber);
       applyTaxCheck.setSelected(guiaImpresa.applyTax == 1);

       // copy the lines of the loaded guide
       for(int i = 0; i < guiaImpresa.lines.size(); i++)
       {
           // Lines are appended to the freshly reset document, then totals are recomputed from
           // them.
           document.addLine((facturacion.ent.DocumentLine)guiaImpresa.getLines().get(i));
       }

       recalculateTotals();
       refreshSummary();

       campoBusqueda.setText(guiaImpresa.searchText);
       referenceField.setText(guiaImpresa.referenceText);
       campoDireccion.setText(guiaImpresa.address);

       document.officeId = guiaImpresa.officeId;
       String oficinaNombre;
       try
       {
           oficinaNombre = AppContext.DataAccess.getDescription(AppContext.Session, document.officeId);
       }
       catch(Exception exception)
       {
           // An office lookup failure returns after the lines are already loaded, so the form
           // keeps the partly copied guide.
           UtilI.showError(this, exception);
           return;
       }
       officeField.setText(oficinaNombre);
       refreshControls();
   }

   private void onReissueDocument(ActionEvent e)
   {
       GuideNumberDialog dialog = new GuideNumberDialog(this, true);
       if(dialog.getGuideNumber() <= 0)
           return;

       long numeroGuia = dialog.getGuideNumber();
       int tipoGuia = dialog.getGuideType();

       facturacion.ent.DispatchGuide guiaImpresa;
       try
       {
           guiaImpresa = AppContext.DataAccess.findGuide(AppContext.Session, numeroGuia, tipoGuia);
       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }

       if(guiaImpresa == null)
       {
           UtilI.showMessage(this, "NO EXISTE la " + facturacion.ent.DocumentTypes.getName(tipoGuia) + " N\u00b0" + numeroGuia);
           return;
       }
       else
       {
           if(guiaImpresa.voided == 1)
           {
               UtilI.showMessage(this, "La " + facturacion.ent.DocumentTypes.getName(tipoGuia) + " N\u00b0" + numeroGuia + " est\u00e1 ANULADA y sin datos registrados");
               return;
           }
       }

       // Each relation type asks for its own confirmation. Declining either one aborts before
       // anything on the server is changed.
       if(facturacion.ent.CreditNote.filterByType(document.relatedDocuments, facturacion.ent.DocumentTypes.NOTA_VENTA).size() > 0)
       {
           if(!UtilI.confirm(this, "La Gu\u00eda estaba relacionada a una NOTA DE VENTA.\nAs\u00ed que la sugerencia es volver a emitir gu\u00eda a partir de nota de venta (si corresponde).\nDesea continuar as\u00ed nom\u00e1s de todas formas?"))
               return;
       }
       if(facturacion.ent.CreditNote.filterByType(document.relatedDocuments, facturacion.ent.DocumentTypes.COTIZACION).size() > 0)
       {
           if(!UtilI.confirm(this, "La Gu\u00eda estaba relacionada a una COTIZACI\u00d3N.\nAs\u00ed que la sugerencia es volver a emitir gu\u00eda a partir de cotizaci\u00f3n (si corresponde).\nDesea continuar as\u00ed nom\u00e1s de todas formas?"))
               return;
       }

       reutil.ReissueOptionsDialog dialog2 = new reutil.ReissueOptionsDialog(this, true);
       // Leaving both options unselected aborts with nothing annulled.
       if(!dialog2.isAnnulSelected() && !dialog2.isReplaceSelected())
           return;

       // From here on the original guide is annulled on the server. No later return in this method
       // undoes that, even when loading into the form fails.
       try
       {
           if(dialog2.isAnnulSelected())
           {
               AppContext.DataAccess.annulDocument(AppContext.Session, guiaImpresa.number, guiaImpresa.documentType, -1);
           }
           else
           {
               AppContext.DataAccess.annulKeepingData(AppContext.Session, guiaImpresa.number, guiaImpresa.documentType);
           }
       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }

       resetInvoice();
       armarObservaciones(guiaImpresa.customer);
       if(communeField.getText().length() == 0)
           return;

       if(!guiaImpresa.isCredit())
           cashRadio.setSelected(true);
       else creditRadio.setSelected(true);

       refresh();

       // load document data
       document.relatedDocuments = guiaImpresa.relatedDocuments;
       document.header.paymentTermId = guiaImpresa.header.paymentTermId;
       document.vehicleId = guiaImpresa.vehicleId;
       document.setPaymentTerms(guiaImpresa.getPaymentForm(), guiaImpresa.getPaymentDays());

       campoNumero.setText(document.externalNumber);
       applyTaxCheck.setSelected(guiaImpresa.applyTax == 1);

       // copy the lines of the loaded guide
       for(int i = 0; i < guiaImpresa.lines.size(); i++)
       {
           document.addLine((facturacion.ent.DocumentLine)guiaImpresa.getLines().get(i));
       }

       document.discountRate = guiaImpresa.discountRate;
       document.discountAmount = guiaImpresa.discountAmount;

       recalculateTotals();
       refreshSummary();

       campoBusqueda.setText(guiaImpresa.searchText);

       // load bottles data
       if(guiaImpresa.bottleMovements.size() > 0)
       {
           facturacion.ent.BotellonesMovimiento botellones = (facturacion.ent.BotellonesMovimiento)guiaImpresa.bottleMovements.get(0);
           // Zero counts leave their fields empty, matching readBottleQuantities, where an empty
           // field means no value.
           if(botellones.sent != 0)
               bottlesSentField.setText("" + botellones.sent);
           if(botellones.returnedGood != 0)
               bottlesReturnedGoodField.setText("" + botellones.returnedGood);
           if(botellones.returnedBad != 0)
               bottlesReturnedBadField.setText("" + botellones.returnedBad);
       }

       // load dispensers data
       if(guiaImpresa.dispenserMovements.size() > 0)
       {
           facturacion.ent.DispensadorMovimiento dispensadores = (facturacion.ent.DispensadorMovimiento)guiaImpresa.dispenserMovements.get(0);
           if(dispensadores.fixedRentSent != 0)
               dispensersRentedFixedField.setText("" + dispensadores.fixedRentSent);
           if(dispensadores.loanSent != 0)
               dispensersLoanField.setText("" + dispensadores.loanSent);
           if(dispensadores.variableRentSent != 0)
               dispensersRentedVariableField.setText("" + dispensadores.variableRentSent);
           if(dispensadores.fixedRentReturned != 0)
               dispensersReturnedFixedField.setText("" + dispensadores.fixedRentReturned);
           if(dispensadores.loanReturned != 0)
               dispensersReturnedLoanField.setText("" + dispensadores.loanReturned);
           if(dispensadores.variableRentReturned != 0)
               dispensersReturnedVariableField.setText("" + dispensadores.variableRentReturned);
       }

       // copy references, except those of the excluded document types
       for(int i = 0; i < guiaImpresa.referenceLines.size(); i++)
       {
           facturacion.ent.Anulacion anulacion = (facturacion.ent.Anulacion)guiaImpresa.referenceLines.get(i);
           // Reference types that are not integers are always kept. Integer types are dropped when
           // they are internal, guide or dispatch-order types.
           if(!reutil.Validador.isInteger(anulacion.documentType, 0))
               document.referenceLines.add(anulacion);
           else
           {
               int tipoAnulado = Integer.parseInt(anulacion.documentType);

               if(facturacion.ent.DocumentTypes.isInternalCode(anulacion.documentType)
               || facturacion.ent.DocumentTypes.isInternalType(tipoAnulado)
               || facturacion.ent.DocumentTypes.isGuideType(tipoAnulado)
               || tipoAnulado == facturacion.ent.DocumentTypes.ORDEN_DESPACHO
               )
                   continue;
               else document.referenceLines.add(anulacion);
           }
       }
       refreshGuideSummary();

       referenceField.setText(guiaImpresa.referenceText);
       campoDireccion.setText(guiaImpresa.address);

       // The stored payment-term text and business name are shown first; further down they are
       // replaced by the looked-up term and vehicle description when those are non-empty.
       clientField.setText(guiaImpresa.header.paymentTerm);
       campoRazon.setText(guiaImpresa.header.businessName);

       document.header.companyId = guiaImpresa.header.companyId;
       if(guiaImpresa.header.amount != 0)
            amountField.setText("" + guiaImpresa.header.amount);
       campoGiro.setText(guiaImpresa.header.businessLine);
       addressField.setText(guiaImpresa.deliveryBranch.address);

       // load dispatch data
       document.dispatchDate = guiaImpresa.dispatchDate;
       if(document.dispatchDate != null)
           dispatchField.setText("" + document.dispatchDate);
       campoChofer.setText(guiaImpresa.driverName);
       campoRut.setText(guiaImpresa.driverRut);
       campoLugarDespacho.setText(guiaImpresa.dispatchPlace);

       // load purchase order data
       campoOrdenCompra.setText(guiaImpresa.purchaseOrder);
       document.installments = guiaImpresa.installments;
       if(document.installments != null)
           campoCuotas.setText("" + document.installments);

       document.officeId = guiaImpresa.officeId;

       String oficina = "";
       String pago = "";
       String compania = "";
       String patente = "";
       try
       {
           oficina = AppContext.DataAccess.getDescription(AppContext.Session, document.officeId);
           if(document.header.companyId != 0)
               patente = AppContext.DataAccess.getCompanyName(AppContext.Session, document.header.companyId);
           // Only payment-term ids above 1 are looked up; lower ids keep the stored text.
           if(document.header.paymentTermId > 1)
           {
               pago = AppContext.DataAccess.getDescription(AppContext.Session, document.header.paymentTermId);
           }
           if(document.vehicleId > 0)
           {
               facturacion.ent.Vehicle2 vehiculo = AppContext.CatalogService.getVehicle(AppContext.Session, document.vehicleId);
               compania = vehiculo.brand + " " + vehiculo.model;
           }

       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }

       // place data on boxes
       if(pago.length() > 0)
           clientField.setText(pago);
       if(compania.length() > 0)
           campoRazon.setText(compania);
       campoPatente.setText(patente);
       officeField.setText(oficina);

       // load customer data
       if(reutil.Permiso.hasLevel(3))
       {
           document.branchId = guiaImpresa.branchId;
           String rut;
           try
           {
               rut = AppContext.CatalogService.getBranchName(AppContext.Session, document.branchId);
           }
           catch(Exception exception)
           {
               UtilI.showError(this, exception);
               return;
           }
           customerNameField.setText(rut);
       }

       // load detail
       if(document.deliveryBranch.branchId > 0)
       {
           try
           {
               reutil.Sucursal detalle = AppContext.DataAccess.getBranch(AppContext.Session, document.deliveryBranch.branchId);
               // A branch is shown only when it exists and its status is 0; otherwise the current
               // clientData stays in place.
               if(detalle != null && detalle.status == 0)
               {
                   clientData = detalle;
                   showSelectedDetail();
               }
           }
           catch(Exception exception)
           {
               UtilI.showError(this, exception);
               return;
           }
       }

       // load other data
       document.number = guiaImpresa.number; // reuses number of original
       campoFolioGuia.setText("" + guiaImpresa.number);
       refreshControls();

       // busy is set only for the replace option, not for a plain annulment.
       if(dialog2.isReplaceSelected())
       {
           busy = true;
       }
   }
 }

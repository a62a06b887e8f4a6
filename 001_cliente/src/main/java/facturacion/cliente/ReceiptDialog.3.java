package facturacion.cliente;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import reutil.Util;
import reutil.UtilI;

public class ReceiptDialog
        extends JDialog
        implements ActionListener, ComponentListener,
        ItemListener, KeyListener,
        MouseListener, MouseMotionListener,
        WindowListener {

    /**
     * paso actual de la venta
     */
    private int step = 0;
    private int editMode;
    private boolean loaded = false;
    private facturacion.ent.Client client = new facturacion.ent.Client();
    private reutil.Sucursal dataSource;
    /**
     * lista de precios usada por el cliente (es la asignada al cliente). Si es
     * null se usa la caja
     */
    private facturacion.ent.PriceList client2 = null;
    /**
     * lista de precios usada por la caja
     */
    private facturacion.ent.PriceList caja = null;

    /**
     * El documento que va llenando el usuario, incluyendo las líneas de detalle
     * para cada producto.
     */
    facturacion.ent.Invoice document;
    private StockAllocator cart = null;
    private int mode = 0;
    private Vector items;
    private InvoicePrinter5 clientSection;
    private PrintPreview2 pageFitter;
    private boolean busy = false;
    private boolean cancelled = false;
    private facturacion.ent.Quote charge = null;
    private Vector lines = new Vector<>();
    private facturacion.ent.WorkOrder5 cashierChoice = null;
    private facturacion.ent.AccountingPeriod currentCatalog = null;
    private int clientMode = 1;
    private int indice = 0;
    Vector payments = new Vector<>();
    private BigDecimal change = BigDecimal.ZERO;
    private facturacion.ent.PaymentCondition customer;
    /**
     * Sucursal del documento.
     */
    private facturacion.ent.Branch branch;
    private facturacion.ent.Settings config;
    private facturacion.ent.Balance creditLine = new facturacion.ent.Balance();
    private CreditSituationDialog creditDialog = null;
    long contador = 0L;
    private boolean modoEdicion = false;
    public CallerForm callerForm = null;
    public CallerPanel callerPanel = null;
    private JButton btnFocoObservacion;
    private JButton auxiliaryButton;
    private JButton addButton;
    private JButton btnFocoPago;
    private JButton optionsButton;
    private JCheckBox chargeCheck;
    private JCheckBox applyTaxBox;
    private JCheckBox chkExento;
    private JLabel lblFlechaSucursal;
    private JLabel lblPorcentajeCosto;
    private JLabel amountInWordsLabel;
    private JLabel errorLabel;
    private JPanel customerPanel;
    private JScrollPane scrollDetalle;
    private JTable itemsTable;
    private JTextField channelField;
    private JTextField classificationField;
    private JTextField codeField;
    private JTextField barcodeField;
    private JTextField accountField;
    private JTextField customerField;
    private JTextField taxAmountField;
    private JTextField channelDetailField;
    private JTextField subtotalField;
    private JTextField commentField;
    private JTextArea areaObservaciones;
    private JTextField clientNameField;
    private JTextField dateField;
    private JTextField clientCityField;
    private JTextField clientStateField;
    private JTextField altPriceListField;
    private JTextField priceListField;
    private JTextField bankNameField;
    private JTextField clientZipField;
    private JTextField folioField;
    private JTextField observationField;
    private JTextField salesmanField;
    private JTextField discountTotalField;
    private JTextField cardNumberField;
    private JTextField grandTotalField;
    private JTextField netTotalField;
    private JTextField amountField;

    private void addDocumentItem(ActionEvent evt) {
        SurchargeDialog dlgSurchargeDialog =
                new SurchargeDialog(this, true);
        if (dlgSurchargeDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Product2 product =
                (facturacion.ent.Product2) dlgSurchargeDialog.getResult();
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity =
                new BigDecimal("1");
        // Line numbers are 1-based and are taken before expansion. Every expanded line starts from
        // this value.
        line.lineNumber = document.getLines().size() + 1;
        line.description = product.description;
        line.productId = product.id;
        line.type =
                product.type;
        line.subtype =
                product.subtype;
        line.price = product.price;
        line.tax = new facturacion.ent.Impuesto(product.taxCode);
        // expandLine may return more than one line. They are added in the order returned.
        Vector lines = document.expandLine(line, product);
        for (facturacion.ent.DocumentLine documentLine : (Vector<facturacion.ent.DocumentLine>) lines) {
            document.addLine(documentLine);
        }
        // Totals are refreshed first because this also rebuilds the table that the scroll and the
        // row selection below rely on.
        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
        // si se agregó una sola línea sin precio, se la abre para editarla
        if (lines.size() == 1
                && ((facturacion.ent.DocumentLine) lines.get(0)).price.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lines.get(0)).multiplier.compareTo(BigDecimal.ONE) <= 0) {
            // This assumes the new line is the last displayed row. editSelectedItem works on the
            // table selection, not on the line object. refreshTotals has already rebuilt the
            // table, so the row count includes the new line.
            itemsTable.setRowSelectionInterval(
                    itemsTable.getModel().getRowCount() - 1,
                    itemsTable.getModel().getRowCount() - 1);
            // With true, cancelling the editor removes the line that was just added.
            editSelectedItem(true);
        }
    }

    private void addBlankItem(ActionEvent evt) {
        addItem(null, false, false);
    }

    private void addItem(facturacion.ent.Product2 product, boolean useBarcode, boolean activeOnly) {
        if (product == null) {
            SelectDiscountDialog dlgDiscountDialog =
                    new SelectDiscountDialog(this, true, useBarcode, activeOnly);
            if (dlgDiscountDialog.getResult() == null) {
                return;
            }
            product =
                    (facturacion.ent.Product2) dlgDiscountDialog.getResult();
        }
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity =
                new BigDecimal("1");
        line.lineNumber = document.getLines().size() + 1;
        line.description = product.description;
        line.productId = product.id;
        line.type =
                product.type;
        line.subtype =
                product.subtype;
        line.price = product.price;
        line.tax = new facturacion.ent.Impuesto(product.taxCode);
        Vector lines = document.expandLine(line, product);
        for (facturacion.ent.DocumentLine documentLine : (Vector<facturacion.ent.DocumentLine>) lines) {
            document.addLine(documentLine);
        }
        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
        // Products of kind 1 always open the editor, whatever their price. Other products open it
        // only under the same zero-price rule as addDocumentItem.
        if (lines.size() == 1
                && (product.kind == 1
                || (
                ((facturacion.ent.DocumentLine) lines.get(0)).price.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lines.get(0)).multiplier.compareTo(BigDecimal.ONE) <= 0))) {
            itemsTable.setRowSelectionInterval(
                    itemsTable.getModel().getRowCount() - 1,
                    itemsTable.getModel().getRowCount() - 1);
            editSelectedItem(true);
        }
    }

    private void addProductItem(ActionEvent evt) {
        BigDecimal selectedQuantity = BigDecimal.ZERO;

        facturacion.ent.Product2 product =
                null;

        // -1 means the client has no price list of its own. The cash price list (caja) is then
        // used. caja must be non-null here, because caja.id is read.
        int priceListID = -1;

        if (config.genericProducts
                == 1) {
            if (config.priceByClient
                    == 1) {
                if (client2 != null) {
                    priceListID = client2.id;
                }

                ProductSearchDialog dlgProductSearchDialog =
                        new ProductSearchDialog(this, true, caja.id,
                        priceListID, client.id, document.sucursal,
                        selectedQuantity, chkExento.isSelected(), applyTaxBox.isSelected());
                if (dlgProductSearchDialog.getSelectedProduct() == null) {
                    return;
                }
                product =
                        dlgProductSearchDialog.getSelectedProduct();
            } else {
                ProductSearchDialog dlgProductSearchDialog = new ProductSearchDialog(this, true, true, false);
                if (dlgProductSearchDialog.getSelectedProduct() == null) {
                    return;
                }

                product = dlgProductSearchDialog.getSelectedProduct();
            }
        } else {
            // preguntar primero la cantidad
            selectedQuantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
                    facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
            if (selectedQuantity == null) {
                return;
            }

            if (product == null) {

                if (config.priceByClient
                        == 1) {
                    if (client2 != null) {
                        priceListID = client2.id;
                    }

                    ProductSearchDialog dlgProductSearchDialog =
                            new ProductSearchDialog(this, true, caja.id, priceListID, client.id, document.sucursal,
                            selectedQuantity, chkExento.isSelected(), applyTaxBox.isSelected());
                    if (dlgProductSearchDialog.getSelectedProduct() == null) {
                        return;
                    }
                    product =
                            dlgProductSearchDialog.getSelectedProduct();
                } else {
                    ProductSearchDialog dlgProductSearchDialog = new ProductSearchDialog(this, true, true, false);
                    if (dlgProductSearchDialog.getSelectedProduct() == null) {
                        return;
                    }

                    product = dlgProductSearchDialog.getSelectedProduct();
                }
            }
        }

        insertItem(product, selectedQuantity);

    }

    private void insertItem(facturacion.ent.Product2 product, BigDecimal quantity) {
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity = quantity;
        line.description = product.description;
        line.productId = product.id;
        line.code = product.code;
        line.unit = product.unit.name;
        line.category = product.category;
        line.tax = new facturacion.ent.Impuesto(product.taxCode);
        // A zero quantity marks the line as open. This happens on the generic-products path, where
        // quantity is never asked. editSelectedItem later reopens such lines with the price-list
        // arguments, so the price can be looked up again for the quantity entered.
        line.openQuantity =
                line.quantity.compareTo(BigDecimal.ZERO) == 0;

        // en los documentos anónimos la línea va sin impuesto
        if (facturacion.ent.DocumentTypes.isAnonymous(document.documentType)) {
            line.tax.clear();
        }

        // Buscar el precio según las listas
        int priceListID = -1;
        facturacion.ent.Price price;
        if (client2 != null) {
            priceListID = client2.id;
        }
        try {
            // If the lookup fails, no line is added and no dialog is shown.
            price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session,
                    facturacion.ent.DocumentTypes.defaults.id, document.clientId, product.id,
                    caja.id, priceListID, document.sucursal, line.quantity, applyTaxBox.isSelected(),
                    chkExento.isSelected());
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }

        // The looked-up price is applied before the dialog opens, so the user starts from it.
        line.applyPrice(price);

        ProductLineDialog lineFrame;
        if (config.genericProducts
                == 1) {
            lineFrame = new ProductLineDialog(this, true, line, document, editMode, caja.id,
                    priceListID, document.clientId, document.sucursal, applyTaxBox.isSelected(), chkExento.isSelected());
        } else {
            lineFrame = new ProductLineDialog(this, true, line, document, editMode);
        }

        // Cancelling the line dialog discards the line. The document is left unchanged.
        if (lineFrame.getResult() == null) {
            return;
        }

        line =
                (facturacion.ent.DocumentLine) lineFrame.getResult();
        document.addLine(line);

        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
        // Focus goes back to the code field while the customer panel is visible, so entry can
        // continue from the keyboard.
        if (customerPanel.isVisible()) {
            codeField.requestFocus();
        } else {
            addButton.requestFocus();
        }
    }

    private void addCustomItem(String descripcion, BigDecimal quantity) {
        // crear una línea
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity = quantity;
        if (descripcion != null) {
            line.description = descripcion;
        }

        // en los documentos anónimos la línea va sin impuesto
        if (facturacion.ent.DocumentTypes.isAnonymous(document.documentType)) {
            line.tax.clear();
        }

        ProductLineDialog lineFrame =
                new ProductLineDialog(this, true, line, document, editMode);
        if (lineFrame.getResult() == null) {
            return;
        }

        line =
                (facturacion.ent.DocumentLine) lineFrame.getResult();
        document.addLine(line);

        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
    }


    /**
     * Recalcula los precios de cada línea de producto (las líneas de texto
     * no).
     */
    private void recalculateItemPrices() {

        int priceListID = -1;
        facturacion.ent.Price price;

        if (client2 != null) {
            priceListID = client2.id;
        }

        // Only product lines (type 0 with a positive productId) are repriced. If a lookup fails,
        // the loop stops, so earlier lines keep their new prices and later lines keep their old
        // ones.
        for (int i = 0; i < document.detailLines.size(); i++) {
            facturacion.ent.DocumentLine line =
                    (facturacion.ent.DocumentLine) document.detailLines.
                    get(i);
            // verificar si la línea es un producto (no una descripción)
            if (line.type
                    == 0
                    && line.productId > 0) {
                try {
                    price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session,
                            facturacion.ent.DocumentTypes.defaults.id, document.clientId, line.productId,
                            caja.id, priceListID, document.sucursal, line.quantity, applyTaxBox.isSelected(),
                            chkExento.isSelected());
                } catch (Exception err) {
                    UtilI.showError(this, err);
                    return;
                }

                line.applyPrice(price);
            }
        }
    }

    private void clearClient(ActionEvent evt) {
        dataSource = null;
        refreshClientFields();
    }

    /**
     * Muestra los datos del cliente, o los de la sucursal elegida si la hay.
     */
    private void refreshClientFields() {
        if (dataSource == null) {
            clientNameField.setText(client.name);
            try {
                accountField.setText(facturacion.app.AppContext.DataAccess.getAccountName(
                        facturacion.app.AppContext.Session, client.accountId));
            } catch (Exception err) {
                // If the account name cannot be read, city, state and the checkbox keep their
                // previous values.
                UtilI.showError(this, err);
                return;
            }
            clientCityField.setText(client.city);
            clientStateField.setText(client.state);

            lblFlechaSucursal.setVisible(true);
            errorLabel.setVisible(false);

            // With no branch chosen, the checkbox is selected only when the client has no branch
            // with status 1. The return ends the scan at the first active branch.
            chargeCheck.setSelected(true);
            for (int i = 0;
                    i < client.branches.size();
                    i++) {
                if (((reutil.Sucursal) client.branches.get(i)).status
                        == 1) {
                    chargeCheck.setSelected(false);
                    return;
                }
            }
        } else {
            clientNameField.setText(dataSource.name);
            try {
                accountField.setText(facturacion.app.AppContext.DataAccess.getAccountName(
                        facturacion.app.AppContext.Session, dataSource.accountId));
            } catch (Exception err) {
                UtilI.showError(this, err);
                return;
            }
            clientCityField.setText(dataSource.city);
            clientStateField.setText(dataSource.state);
            lblFlechaSucursal.setVisible(false);
            errorLabel.setVisible(true);
            // With a branch chosen, the checkbox mirrors that branch's status.
            chargeCheck.setSelected(dataSource.status
                    == 1);
        }
    }

    private void loadClientAddresses(ActionEvent evt) {
        SeleccionClienteDialog dlg = new SeleccionClienteDialog(this, true, client.id);
        if (dlg.getResult() == null) {
            return;
        }
        // The branch is kept even if reloading the branches fails below. In that case the fields
        // are not refreshed.
        dataSource =
                dlg.getResult();

        try {
            client.branches =
                    facturacion.app.AppContext.DataAccess.getClientBranches(facturacion.app.AppContext.Session,
                    client.id);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        refreshClientFields();
    }

    /**
     * Elige un cliente por su código y carga sus datos en el documento.
     */
    private void chooseRateCode(ActionEvent evt) {
        ClientSelectDialog dlgCodeRateDialog =
                new ClientSelectDialog(this, true, document.documentType);
        // -1 means nothing was selected.
        if (dlgCodeRateDialog.getSelectedId() == -1) {
            return;
        }


        loadDocument(dlgCodeRateDialog.getSelectedId());

        btnFocoPago.requestFocus();
    }

    /**
     * Elige un cliente de la lista completa de clientes.
     */
    private void selectClientFromList(ActionEvent evt) {

        ClientDialog cd =
                new ClientDialog(this, true, -1, true, document.documentType);
        if (cd.getResult() == null) {
            return;
        }
        loadDocument(((facturacion.ent.Client) cd.getResult()).id);

        btnFocoPago.requestFocus();
    }

    /**
     * Shows the client, in order to modify it if wants to.
     */
    private void reloadClient(ActionEvent evt) {
        new ClientDialog(this, true, client.id, false);
        // The reload passes true so the lines already entered survive editing of the client.
        loadDocumentById(client.id, true);
        refreshControls();
    }

    /**
     * Asigna un centro de costo al documento.
     */
    private void assignAgent(ActionEvent evt) {
        CostCenterDialog2 dlgCostCtrDialog = new CostCenterDialog2(
                this, true);
        if (dlgCostCtrDialog.getResult() == null) {
            return;
        }

        facturacion.ent.CostCenter costCenter =
                (facturacion.ent.CostCenter) dlgCostCtrDialog.getResult();
        document.setCostCenter(costCenter.id);
        refreshAgentName();
        barcodeField.requestFocus();
    }

    private void refreshAgentName() {
        int costCenterID = document.costCenterId;
        String description, costCenterName;
        try {
            description = facturacion.app.AppContext.DataAccess.getCostCenterDescription(
                    facturacion.app.AppContext.Session, costCenterID);
            costCenterName = facturacion.app.AppContext.DataAccess.getCostCenterName(
                    facturacion.app.AppContext.Session, costCenterID);
            // A non-empty description is put in front of the cost-center name, separated by one
            // space.
            if (description.length() > 0) {
                costCenterName = description + " " + costCenterName;
            }
            classificationField.setText(costCenterName);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
    }

    /**
     * Selects a seller
     *
     * @param evt
     */
    private void chooseBranch(ActionEvent evt) {
        SellerSelectionDialog dlgSellerSelectionDialog = new SellerSelectionDialog(
                this, true);
        if (dlgSellerSelectionDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Seller seller = (facturacion.ent.Seller) dlgSellerSelectionDialog.getResult();
        // The document stores the seller's agent id. The field below shows the agent's name, not
        // the display name.
        document.sellerId = seller.agent.id;
        document.details.sellerName = seller.displayName;

        amountField.setText(seller.agent.name);
    }

    /**
     * Edit a line on a double click
     *
     * @param evt MouseEvent
     */
    private void editOnDoubleClick(MouseEvent evt) {
        // Only exactly two clicks edit. Single and triple clicks are ignored.
        if (evt.getClickCount() != 2) {
            return;
        }

        editSelectedItem(false);


        if (codeField.isVisible()) {
            codeField.requestFocus();
        }
    }

    /**
     * Edita la línea seleccionada. Con editRecentlyAdded, si se cancela la
     * edición la línea se quita del documento.
     */
    private void editSelectedItem(boolean editRecentlyAdded) {
        int line = itemsTable.getSelectedRow();
        if (line == -1) {
            return;
        }
        facturacion.ent.DocumentLine documentLine =
                document.getDisplayedLine(line);
        // para las líneas de texto inicial y final mostrar la ventana con el texto para editarlo.
        if (documentLine.type == 10) {
            reutil.TextEditor dlgTextEditor = new reutil.TextEditor(this, true,
                    "Texto Inicial", documentLine.description, editMode, false);
            if (dlgTextEditor.getText() == null) {
                return;
            }
            document.initialText = dlgTextEditor.getText();
            refreshItemsTable();
            refreshControls();
            return;
        }

        if (documentLine.type == 11) {
            reutil.TextEditor dlgTextEditor = new reutil.TextEditor(this, true,
                    "Texto Final", documentLine.description, editMode, false);
            if (dlgTextEditor.getText() == null) {
                return;
            }
            document.finalText = dlgTextEditor.getText();
            refreshItemsTable();
            refreshControls();
            return;
        }

        // las líneas con cantidad negativa no se editan
        if (documentLine.quantity.compareTo(BigDecimal.ZERO) < 0) {
            return;
        }

        // The displayed row is mapped to the document index before any dialog opens. Removal and
        // replacement below both use this index, and displayed rows also include the initial and
        // final text rows.
        int originalPosition = document.getLineIndex(line);

        facturacion.ent.DocumentLine adjustedLine;

        ProductLineDialog productLineFrame;
        // Type 0 lines go to the product dialog, and open-quantity lines also get the price-list
        // arguments. Type 4 lines go to the line dialog. Every other type goes to the discount
        // dialog.
        if (documentLine.type == 0) {
            if (documentLine.openQuantity) {
                int priceListID = -1;
                if (client2 != null) {
                    priceListID = client2.id;
                }
                productLineFrame = new ProductLineDialog(this, true, documentLine, document, editMode, caja.id,
                        priceListID, document.clientId, document.sucursal, applyTaxBox.isSelected(),
                        chkExento.isSelected());
            } else {
                productLineFrame = new ProductLineDialog(this, true, documentLine, document, editMode);
            }
            if (productLineFrame.getResult() == null) {
                // Only a just-added line is dropped on cancel. An existing line stays unchanged.
                if (editRecentlyAdded) {
                    document.removeLine(originalPosition);
                    refreshTotals();
                }
                return;
            } else {
                adjustedLine =
                        (facturacion.ent.DocumentLine) productLineFrame.getResult();
            }
        } // fin if del producto
        else if (documentLine.type == 4) {
            DocumentLineDialog dlgDocumentLineDialog = new DocumentLineDialog(
                    this, true, documentLine, document, editMode);
            if (dlgDocumentLineDialog.getResult() == null) {
                if (editRecentlyAdded) {
                    document.removeLine(originalPosition);
                    refreshTotals();
                }
                return;
            } else {
                adjustedLine =
                        (facturacion.ent.DocumentLine) dlgDocumentLineDialog.getResult();
            }
        } else {

            DocumentDiscountDialog dlgDocumentDiscountDialog = new DocumentDiscountDialog(
                    this, true, documentLine, 3);
            if (dlgDocumentDiscountDialog.getResult() == null) {
                if (editRecentlyAdded) {
                    document.removeLine(originalPosition);
                    refreshTotals();
                }
                return;
            } else {
                adjustedLine =
                        dlgDocumentDiscountDialog.getResult();
            }
        }

        // modificar la línea de ítem seleccionada.
        document.replaceLine(adjustedLine,
                originalPosition);
        refreshTotals();
        refreshControls();
    }

    /**
     * Retrocede un paso.
     */
    private void goBack(ActionEvent evt) {
        stepBack();
    }

    /**
     * This is the same permission set as canEditTotals.
     */
    private boolean canEditPrices() {
        return reutil.Permiso.hasPermission(221)
                || reutil.Permiso.hasPermission(222)
                || reutil.Permiso.hasPermission(223)
                || reutil.Permiso.hasPermission(201)
                || reutil.Permiso.hasPermission(232)
                || reutil.Permiso.hasPermission(233);
    }

    private boolean canEditTotals() {
        return reutil.Permiso.hasPermission(221)
                || reutil.Permiso.hasPermission(222)
                || reutil.Permiso.hasPermission(223)
                || reutil.Permiso.hasPermission(201)
                || reutil.Permiso.hasPermission(232)
                || reutil.Permiso.hasPermission(233);
    }

    /**
     * Steps are skipped recursively. Step 4 is passed over without any price permission, and step
     * 3 when mode is 0. Going back from step 5 with neither therefore ends at step 2.
     */
    private void stepBack() {
        step = step - 1;
        refreshControls();
        if (step == 4 && !canEditPrices()) {
            goBack(null);
        }
        if (step == 3 && mode == 0) {
            goBack(null);
        }
    }

    /**
     * Read a client by his code, with the header fields by default
     *
     * @param auxClient Client
     * @return boolean
     */
    private boolean loadDocument(int auxClient) {
        return loadDocumentById(auxClient, false);
    }

    /**
     * Carga el cliente, sus listas de precios y su situación de crédito.
     */
    private boolean loadDocumentById(int auxClient, boolean doNotReloadLines) {
        facturacion.ent.Balance balance;
        try {
            balance = facturacion.app.AppContext.DataAccess.getBalance(facturacion.app.AppContext.Session,
                    auxClient, document.documentType, document.salesPoint);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return false;
        }

        // A null balance clears the entry fields and leaves client, caja and client2 as they were.
        if (balance == null) {
            clearEntryFields();
            return false;
        }

        client = balance.client;
        creditLine = balance;
        document.clientId = client.id;
        cardNumberField.setText(client.cardNumber);
        bankNameField.setText(
                client.bankName);

        clientZipField.setText(
                client.zipCode);

        areaObservaciones.setText(Util.toText(client.observations));

        channelField.setText(client.channel);

        // The chosen branch is reset, then the first branch with status 1 is taken, if there is
        // one.
        dataSource = null;

        // seleccionar la primera sucursal activa
        for (int i = 0;
                i < client.branches.size();
                i++) {
            reutil.Sucursal branch = (reutil.Sucursal) client.branches.get(
                    i);
            if (branch.status
                    == 1) {
                dataSource = branch;
                break;
            }
        }


        refreshClientFields();

        // caja is read right after this through caja.name, so the balance must carry a cash price
        // list. client2 may be null, which leaves the price-list field empty.
        caja = balance.cashPriceList;

        client2 = balance.clientPriceList;


        // On a reload of the same client, the balance option is not applied, so existing lines are
        // kept.
        if (!doNotReloadLines) {
            applyBalanceOption(balance.option);
        }
        altPriceListField.setText(caja.name);
        priceListField.setText("");
        if (client2 != null) {
            priceListField.setText(client2.name);
        }
        refreshControls();
        actualizarSaldo();

        // The credit-warning dialog is non-modal, so loading continues behind it.
        if (balance.status == facturacion.ent.DocumentTypes.CREDIT_WARNING) {
            creditDialog = new CreditSituationDialog(this, false, document.documentType, client.id);
        }
        // reiniciar contador
        contador = 0L;
        updateTaxCheckbox();

        return true;
    }

    /**
     * Devuelve el formulario al cliente y la caja por defecto.
     */
    private void resetClient() {
        clearEntryFields();
        caja = config.defaultPriceList;
        altPriceListField.setText(caja.name);
        client2 = null;
        priceListField.setText("");
        // The document goes back to client id 1 with the default condition and branch.
        document.clientId = 1;
        document.setDefaults(customer, branch);
        refreshControls();
    }

    /**
     * Carga las líneas del documento en la tabla de ítems.
     */
    private void refreshItemsTable() {
        Vector lineas = document.getDisplayLines();

        reutil.Informe reportData = new reutil.Informe();

        Object[] fila;

        int row = 0;
        int number = 1;
        while (row < lineas.size()) {
            facturacion.ent.DocumentLine line =
                    (facturacion.ent.DocumentLine) lineas.get(row);

            // si es una línea de texto inicial
            if (line.type == 10) {
                // Text rows put the document text in column 4, the item column, and leave the rest
                // blank.
                reportData.addRow(new Object[]{"", "", "", "", document.initialText, "", "", ""});
            } // si es una línea de texto final
            else if (line.type == 11) {
                reportData.addRow(new Object[]{"", "", "", "", document.finalText, "", "", ""});
            } else {
                fila =
                        new Object[8];
                // fila 0: numerar las líneas con los productos
                if (facturacion.ent.Product2.isNumbered(line.type)) {
                    Vector items = Util.splitLines(line.description);

                    if (items.size() > 1) {
                        // A description that splits into several lines takes one number per line.
                        // With number 3 and three lines the cell reads "3-5.-" and number becomes
                        // 5, so the increment below makes the next row 6.
                        fila[0] = number + "-" + (number + items.size() - 1) + ".-";
                        number = number + items.size() - 1;
                    } else {
                        fila[0] = number + ".-";
                    }

                    // fila 1: las referencias de origen separadas por ","
                    String productInfo = "";
                    for (int i = 0; i < line.sourceRefs.size(); i++) {
                        if (productInfo.length() > 0) {
                            productInfo += ",";
                        }
                        facturacion.ent.ItemRef itemRef = (facturacion.ent.ItemRef) line.sourceRefs.get(
                                i);
                        // Each reference reads as the type abbreviation, the point of sale, a dash
                        // and the number. References are joined by commas.
                        productInfo += facturacion.ent.DocumentTypes.abbreviation(itemRef.documentType)
                                + itemRef.pointOfSale
                                + "-" + itemRef.number;
                    }

                    for (int i = 0; i < line.relatedRefs.size(); i++) {
                        if (productInfo.length() > 0) {
                            productInfo += ",";
                        }
                        facturacion.ent.ItemRef itemRef = (facturacion.ent.ItemRef) line.relatedRefs.get(
                                i);
                        productInfo += facturacion.ent.DocumentTypes.abbreviation(itemRef.documentType)
                                + itemRef.pointOfSale
                                + "-" + itemRef.number;
                    }

                    // The free source text is shown, with a "(*)" prefix, only when the line has
                    // no source or related references.
                    if (line.sourceRefs.size() == 0 && line.relatedRefs.size() == 0
                            && line.sourceText.length() > 0) {
                        productInfo = "(*)" + line.sourceText;
                    }

                    fila[1] = productInfo;
                }

                reportData.addDetailRow(Util.toRow(fila));
            }
            row++;
            // The counter advances once for every displayed row. Text rows and rows whose type is
            // not numbered also use up a number.
            number++;
        } // iterar sobre cada línea

        String[] heading = new String[8];
        heading[0] = " ";
        heading[1] = "Det.Orig";
        heading[2] = "Cantidad";
        heading[3] = "C\u00f3digo";
        heading[4] = "\u00cdtem";
        heading[5] = "Precio Unit.";
        heading[6] = "desc";
        heading[7] = "Total";

        reportData.setHeaders(heading);

        try {

            InvoiceHelper.layoutItemTable(itemsTable, reportData, lineas, config.showDetail == 1);

        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        UtilI.scrollToEnd(scrollDetalle);
    } // refreshItemsTable()

    private void clearForm() {
        // A folio of 0 means the document has no number yet, so the field is left blank.
        if (document.folio
                != 0L) {
            folioField.setText(
                    "" + document.folio);

        } else {
            folioField.setText("");
        }

        if (document.date
                != null) {
            dateField.setText(
                    "" + document.date);

        } else {
            dateField.setText("");
        }
        cardNumberField.setText("");
        bankNameField.setText("");
        clientZipField.setText("");
        areaObservaciones.setText("");
        // These zeros are overwritten by refreshTotals from the document totals.
        grandTotalField.setText("0");
        subtotalField.setText("0");
        discountTotalField.setText("0");
        netTotalField.setText("0");
        channelField.setText("");
        classificationField.setText("");
        barcodeField.setText("");
        customerField.setText("");
        channelDetailField.setText("");
        commentField.setText("");
        observationField.setText("");
        salesmanField.setText("");
        amountField.setText("");
        refreshTotals();
    }

    /**
     * Refresh the fields related to the amount (subtotals and total) and the
     * items table.
     */
    private void refreshTotals() {
        // The grand total is net plus additions minus deductions. For example, net 100, additions
        // 10 and deductions 5 give 105.
        grandTotalField.setText("" + document.totals.net.add(document.totals.additions)
                .subtract(document.totals.deductions));
        subtotalField.setText("" + document.totals.additions);
        discountTotalField.setText("" + document.totals.deductions);
        netTotalField.setText("" + document.totals.net);
        // The amount label is built from the net total only, not from the grand total shown above.
        amountInWordsLabel.setText("(son $ " + Util.formatNumber(document.totals.net)
                + ")");
        refreshTaxLabel();
        refreshItemsTable();
        actualizarSaldo();
    }

    /**
     * Actualiza las etiquetas de impuesto y de porcentaje. Llamado por
     * refreshTotals()
     */
    private void refreshTaxLabel() {
        // When the document has I.L., neither the tax amount nor the percentage is computed.
        if (document.hasIL()) {
            taxAmountField.setText("hay I.L.");
            lblPorcentajeCosto.setText("");
        } else {
            BigDecimal amount = document.getTaxTotal();
            // How the percentage relates net and tax depends on config.marginMode.
            BigDecimal tasaImpuesto = facturacion.ent.PriceList.percentage(document.getNetAmount(), amount,
                    config.marginMode);
            // Tax is shown rounded to 0 decimals and the percentage to 1 decimal.
            BigDecimal totalImpuesto = Util.roundAmount(amount, 0);
            BigDecimal porcentajeCosto = Util.roundPercentage(tasaImpuesto, 1);
            taxAmountField.setText(Util.formatNumber(totalImpuesto));
            lblPorcentajeCosto.setText("m: " + Util.formatNumber(porcentajeCosto) + "%");
        }
    }
}

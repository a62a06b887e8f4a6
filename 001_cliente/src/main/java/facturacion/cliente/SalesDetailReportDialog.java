/*
 * Builds a sales-detail report window where the user switches optional filters on and off (client,
 * period, category or subcategory, item, seller, code/description text), picks an ordering and a
 * price view, and asks the report service for the matching rows. Each "..." button opens a
 * selection dialog, stores the chosen entity in a field and ticks the matching checkbox. Each
 * checkbox's item handler unticks it again while its entity is still null, so a filter can only be
 * on once something was chosen. generateReport reads only the ticked filters, keeps the result in
 * report and fills the main and totals tables. refreshState then enables export, and
 * double-clicking a row opens that row's detail through extra report values.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.UtilI;

public class SalesDetailReportDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Entities picked through the selection dialogs; each stays null until its dialog returns a
     * choice, and a null one keeps its checkbox from staying ticked.
     */
    private facturacion.ent.Client client;
    private reutil.Periodo period;
    /**
     * category and product are kept mutually exclusive: openCategoryDialog sets one and nulls the
     * other, so generateReport sends at most one of the two ids.
     */
    private facturacion.ent.Category category;
    private facturacion.ent.Subcategory product;
    private facturacion.ent.Product2 item;
    private facturacion.ent.Seller seller;
    /**
     * Null until the first successful query and replaced by each later one; export and the
     * double-click detail both read from it.
     */
    private reutil.Informe report;
	
	private JButton categoryButton;
    private JButton clientButton;
    private JButton queryButton;
    private JButton periodButton;
    private JButton exportButton;
    private ButtonGroup descriptionGroup;
    private ButtonGroup priceViewGroup;
    private JButton itemButton;
    private JButton sellerButton;
    private JComboBox orderCombo;
    private JCheckBox categoryCheck;
    private JCheckBox clientCheck;
    private JCheckBox codeCheck;
    private JCheckBox differenceCheck;
    private JCheckBox periodCheck;
    private JCheckBox itemCheck;
    private JCheckBox sellerCheck;
    private JLabel orderLabel;
    private JPanel topPanel;
    private JPanel detailPanel;
    private JPanel bottomPanel;
    private JPanel optionsPanel;
    private JPanel buttonPanel;
    private JScrollPane eastScroll;
    private JLabel priceViewLabel;
    private JRadioButton documentPriceRadio;
    private JRadioButton officialPriceRadio;
    private JRadioButton withTaxRadio;
    private JRadioButton withoutTaxRadio;
    private JRadioButton asIsRadio;
    private JScrollPane mainScroll;
    private JTable mainTable;
    private JTable eastTable;
    private JTextField categoryField;
    private JTextField clientField;
    private JTextField codeField;
    private JTextField periodField;
    private JTextField itemField;
    private JTextField sellerField;
	
	/**
	 * initComponents must run first because the selection listener, refreshState and the codeCheck
	 * call all touch its components. Ticking codeCheck here fires itemStateChanged, which runs
	 * onCodeToggled: refreshState again and focus on the code field.
	 */
	public SalesDetailReportDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		mainTable.getSelectionModel().addListSelectionListener(new SalesDetailSelectionRefreshListener(this));
		refreshState();
		codeCheck.setSelected(true);
		UtilI.showWindow(this);
	}
	
	/**
	 * Export is enabled only once a report exists; package-private and final so the selection
	 * listener can call it.
	 */
	final void refreshState() {
		exportButton.setEnabled(report != null);
		mainTable.getSelectedRow();
	}

	/**
	 * The results table sits in the centre of topPanel and the options/totals panel at its top;
	 * inside optionsPanel each filter row puts its checkbox at x 9, its field at x 135 and its
	 * "..." button right after the field, all at fixed pixel positions.
	 */
	private void initComponents() {
        priceViewGroup = new ButtonGroup();
        descriptionGroup = new ButtonGroup();
        topPanel = new JPanel();
        detailPanel = new JPanel();
        mainScroll = new JScrollPane();
        mainTable = new JTable();
        bottomPanel = new JPanel();
        optionsPanel = new JPanel();
        clientButton = new JButton();
        clientField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        periodCheck = new JCheckBox();
        clientCheck = new JCheckBox();
        itemButton = new JButton();
        itemField = new JTextField();
        itemCheck = new JCheckBox();
        orderLabel = new JLabel();
        priceViewLabel = new JLabel();
        asIsRadio = new JRadioButton();
        withoutTaxRadio = new JRadioButton();
        withTaxRadio = new JRadioButton();
        categoryCheck = new JCheckBox();
        categoryField = new JTextField();
        categoryButton = new JButton();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        sellerCheck = new JCheckBox();
        sellerField = new JTextField();
        sellerButton = new JButton();
        codeCheck = new JCheckBox();
        codeField = new JTextField();
        documentPriceRadio = new JRadioButton();
        officialPriceRadio = new JRadioButton();
        orderCombo = new JComboBox();
        differenceCheck = new JCheckBox();
        eastScroll = new JScrollPane();
        eastTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Ventas");
        topPanel.setPreferredSize(new Dimension(770, 510));
        topPanel.setLayout(new BorderLayout());

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Ventas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailPanel.setLayout(new BorderLayout());

        // Starts with no rows and no columns; the first query's fillTable gives it its real
        // columns.
        mainTable.setModel(new DefaultTableModel(new Object[][]{}, new String[0]));
        // Clicks reach mouseClicked, which only acts on double-clicks.
        mainTable.addMouseListener(this);
        mainScroll.setViewportView(mainTable);

        detailPanel.add(mainScroll, "Center");

        topPanel.add(detailPanel, "Center");

        bottomPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        bottomPanel.setPreferredSize(new Dimension(673, 292));
        bottomPanel.setLayout(new BorderLayout());

        optionsPanel.setLayout(new AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);
        optionsPanel.add(clientButton, new AbsoluteConstraints(423, 36, -1, -1));

        // Entity fields are read-only, so only the selection dialogs change their text, keeping
        // the shown text in step with the stored entity.
        clientField.setEditable(false);
        optionsPanel.add(clientField, new AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        optionsPanel.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        optionsPanel.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        optionsPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        optionsPanel.add(clientCheck, new AbsoluteConstraints(9, 36, -1, -1));

        itemButton.setText("...");
        itemButton.addActionListener(this);
        optionsPanel.add(itemButton, new AbsoluteConstraints(423, 117, -1, -1));

        itemField.setEditable(false);
        optionsPanel.add(itemField, new AbsoluteConstraints(135, 117, 288, -1));

        itemCheck.setText("Ítem");
        itemCheck.addItemListener(this);
        optionsPanel.add(itemCheck, new AbsoluteConstraints(9, 117, -1, -1));

        orderLabel.setText("Ordenamiento");
        optionsPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        priceViewLabel.setText("Vista de Precios");
        optionsPanel.add(priceViewLabel, new AbsoluteConstraints(27, 202, -1, -1));

        // Price-view choice; generateReport maps "tal cual son" to AS_IS, "sin iva" to WITHOUT_TAX
        // and "con iva" to WITH_TAX.
        priceViewGroup.add(asIsRadio);
        asIsRadio.setSelected(true);
        asIsRadio.setText("tal cual son");
        optionsPanel.add(asIsRadio, new AbsoluteConstraints(135, 198, -1, -1));

        priceViewGroup.add(withoutTaxRadio);
        withoutTaxRadio.setText("sin iva");
        optionsPanel.add(withoutTaxRadio, new AbsoluteConstraints(225, 198, -1, -1));

        priceViewGroup.add(withTaxRadio);
        withTaxRadio.setText("con iva");
        optionsPanel.add(withTaxRadio, new AbsoluteConstraints(297, 198, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        optionsPanel.add(categoryCheck, new AbsoluteConstraints(9, 90, -1, -1));

        categoryField.setEditable(false);
        optionsPanel.add(categoryField, new AbsoluteConstraints(135, 90, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        optionsPanel.add(categoryButton, new AbsoluteConstraints(423, 90, -1, -1));

        buttonPanel.setLayout(new FlowLayout(0, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        optionsPanel.add(buttonPanel, new AbsoluteConstraints(0, 234, 279, 27));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        optionsPanel.add(sellerCheck, new AbsoluteConstraints(9, 144, -1, -1));

        sellerField.setEditable(false);
        optionsPanel.add(sellerField, new AbsoluteConstraints(135, 144, 288, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        optionsPanel.add(sellerButton, new AbsoluteConstraints(423, 144, -1, -1));

        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);
        optionsPanel.add(codeCheck, new AbsoluteConstraints(9, 171, -1, -1));

        // Pressing Enter in the code field runs the same query as the Consultar button.
        codeField.addActionListener(this);
        optionsPanel.add(codeField, new AbsoluteConstraints(135, 171, 117, -1));

        // Chooses whether the code text is matched against the description in the document or the
        // official one; only officialPriceRadio.isSelected() is sent to the service.
        descriptionGroup.add(documentPriceRadio);
        documentPriceRadio.setSelected(true);
        documentPriceRadio.setText("desc.en doc.");
        documentPriceRadio.addItemListener(this);
        optionsPanel.add(documentPriceRadio, new AbsoluteConstraints(342, 171, -1, -1));

        descriptionGroup.add(officialPriceRadio);
        officialPriceRadio.setText("desc.oficial");
        officialPriceRadio.addItemListener(this);
        optionsPanel.add(officialPriceRadio, new AbsoluteConstraints(252, 171, -1, -1));

        // The selected index is passed straight to the service, and indexes 0 to 2 (the date-first
        // orderings) make generateReport scroll to the bottom, so reordering these entries changes
        // both behaviours.
        orderCombo.setModel(new DefaultComboBoxModel(new String[]{"Fecha->Tipo Doc.->Número", "Fecha->Producto(desc.oficial)", "Fecha->Producto(desc.en doc.)", "Producto(desc.oficial)->Tipo Doc.->Número", "Producto(desc.en doc.)->Tipo Doc.->Número", "Cliente->Tipo Doc.->Número"}));
        optionsPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 288, -1));

        // Starts ticked; its state is sent as the last argument of getSalesDetails.
        differenceCheck.setSelected(true);
        differenceCheck.setText("con diferencia");
        optionsPanel.add(differenceCheck, new AbsoluteConstraints(333, 234, -1, -1));

        bottomPanel.add(optionsPanel, "West");

        eastScroll.setPreferredSize(new Dimension(225, 402));
        eastTable.setModel(new DefaultTableModel(new Object[][]{}, new String[0]));
        eastScroll.setViewportView(eastTable);

        bottomPanel.add(eastScroll, "East");

        topPanel.add(bottomPanel, "North");

        getContentPane().add(topPanel, "Center");

        pack();
    }
	
	/**
	 * The dialog listens to all its buttons and the code field itself, so each action is routed by
	 * comparing the event source.
	 */
	@Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == clientButton) {
            openClientDialog(evt);
        } else if (evt.getSource() == periodButton) {
            openPeriodDialog(evt);
        } else if (evt.getSource() == itemButton) {
            openItemDialog(evt);
        } else if (evt.getSource() == categoryButton) {
            openCategoryDialog(evt);
        } else if (evt.getSource() == queryButton) {
            runQuery(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == sellerButton) {
            openSellerDialog(evt);
        } else if (evt.getSource() == codeField) {
            runQueryFromField(evt);
        }
    }

    /**
     * Fires on both select and deselect, so the handlers inspect the current state rather than
     * assuming a direction.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == periodCheck) {
            onPeriodToggled(evt);
        } else if (evt.getSource() == clientCheck) {
            onClientToggled(evt);
        } else if (evt.getSource() == itemCheck) {
            onItemToggled(evt);
        } else if (evt.getSource() == categoryCheck) {
            onCategoryToggled(evt);
        } else if (evt.getSource() == sellerCheck) {
            onSellerToggled(evt);
        } else if (evt.getSource() == codeCheck) {
            onCodeToggled(evt);
        } else if (evt.getSource() == documentPriceRadio) {
            onDocumentPriceToggled(evt);
        } else if (evt.getSource() == officialPriceRadio) {
            onOfficialPriceToggled(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == mainTable) {
            openDetailDialog(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * The choice is read right after the dialog is constructed; a null choice leaves the previous
     * seller, field text and checkbox as they were. The seller is stored before ticking the box
     * because ticking runs onSellerToggled, which would untick it while seller is still null.
     */
    private void openSellerDialog(ActionEvent evt) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        seller = (facturacion.ent.Seller) dialog.getSelected();
        sellerField.setText(seller.person.name);
        sellerCheck.setSelected(true);
    }

    /**
     * Reverts any attempt to tick the seller filter before a seller has been chosen; unticking is
     * always allowed.
     */
    private void onSellerToggled(ItemEvent evt) {
        if (seller == null) {
            sellerCheck.setSelected(false);
        }
    }

    /**
     * The tree returns either a category node or a subcategory node; isCategoryNode decides which
     * field receives it, and the field text shows the node's text either way.
     */
    private void openCategoryDialog(ActionEvent evt) {
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        if (dialog.isCategoryNode()) {
            category = (facturacion.ent.Category) dialog.getSelected();
            product = null;
        } else {
            product = (facturacion.ent.Subcategory) dialog.getSelected();
            category = null;
        }
        categoryField.setText(dialog.getSelectedText());
        categoryCheck.setSelected(true);
    }

    /**
     * Either a category or a subcategory is enough to keep the filter ticked.
     */
    private void onCategoryToggled(ItemEvent evt) {
        if (category == null && product == null) {
            categoryCheck.setSelected(false);
        }
    }

    private void openItemDialog(ActionEvent evt) {
        ProductSearchDialog dialog = new ProductSearchDialog(this, true);
        if (dialog.getSelectedProduct() == null) {
            return;
        }
        item = dialog.getSelectedProduct();
        // The field shows the product's string form, whatever Product2's toString returns.
        itemField.setText("" + item);
        itemCheck.setSelected(true);
    }

    private void onItemToggled(ItemEvent evt) {
        if (item == null) {
            itemCheck.setSelected(false);
        }
    }

    private void onPeriodToggled(ItemEvent evt) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    private void onClientToggled(ItemEvent evt) {
        if (client == null) {
            clientCheck.setSelected(false);
        }
    }

    /**
     * Runs only when export is enabled, which refreshState allows only with a non-null report; any
     * failure from exportar is shown in an error dialog instead of propagating.
     */
    private void exportReport(ActionEvent evt) {
        try {
            report.exportar(this, "Informe_DetallesDeVentasAPreciosModificados.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    private void openPeriodDialog(ActionEvent evt) {
        // The current period is passed in, so the picker can start from the previous choice; a
        // null result keeps it.
        reutil.VObtPeriodo dialog = new reutil.VObtPeriodo(this, null, period);
        if (dialog.get() == null) {
            return;
        }
        period = dialog.get();
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    private void openClientDialog(ActionEvent evt) {
        // Same pattern as the seller picker: cancel leaves the old client, and the client is
        // stored before the box is ticked so onClientToggled keeps it ticked.
        ClientSelectDialog dialog = new ClientSelectDialog(this, true, true);
        if (dialog.getResult() == null) {
            return;
        }
        client = (facturacion.ent.Client) dialog.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }

    /**
     * Only double-clicks with a selected row open a detail window. The table's row index is used
     * directly as the report row, so the table has to keep the report's row order. The product id
     * and kind come from the report's extra values "IdProducto" and "tipoProducto", cast to
     * Integer.
     */
    private void openDetailDialog(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        int row = mainTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        InvoiceHelper.openDialogForKind(this, false, ((Integer) report.getExtra(row, "IdProducto")).intValue(), ((Integer) report.getExtra(row, "tipoProducto")).intValue());

    }

    private void runQuery(ActionEvent evt) {
        generateReport();
    }

    /**
     * Unlike the entity filters, the code filter needs no chosen entity, so ticking is never
     * reverted; ticking it moves focus to the text field for typing.
     */
    private void onCodeToggled(ItemEvent evt) {
        refreshState();
        if (codeCheck.isSelected()) {
            codeField.requestFocus();
        }
    }

    private void runQueryFromField(ActionEvent evt) {
        generateReport();
    }

    /**
     * Switching the description mode moves focus back to the code field so the search can be
     * retyped and run with Enter.
     */
    private void onOfficialPriceToggled(ItemEvent evt) {
        if (officialPriceRadio.isSelected()) {
            codeField.requestFocus();
        }
    }

    private void onDocumentPriceToggled(ItemEvent evt) {
        if (documentPriceRadio.isSelected()) {
            codeField.requestFocus();
        }
    }

    /**
     * Commits pending edits before reading any input. Filters that are off are sent as -1 for ids
     * or null for the period and text. If the category filter is ticked, the guard in
     * onCategoryToggled ensures category or product is set; when a subcategory was chosen,
     * categoryId stays -1 and subcategoryId becomes product.id.
     */
    private void generateReport() {
        UtilI.commitEdits(this);
        int categoryId = -1;
        int subcategoryId = -1;
        if (categoryCheck.isSelected()) {
            if (category != null) {
                categoryId = category.id;
            } else {
                subcategoryId = product.id;
            }
        }
        int sellerId;
        int docType = facturacion.ent.DocumentTypes.AS_IS;
        reutil.Periodo selectedPeriod = null;
        int clientId = -1;
        String searchText = null;
        int itemId = -1;
        sellerId = -1;

        if (clientCheck.isSelected()) {
            clientId = client.id;
        }
        if (periodCheck.isSelected()) {
            selectedPeriod = period;
        }
        if (itemCheck.isSelected()) {
            itemId = item.id;
        }
        if (codeCheck.isSelected()) {
            searchText = codeField.getText();
        }
        if (sellerCheck.isSelected()) {
            // The seller filter sends the id of the seller's person, not an id of the seller
            // itself.
            sellerId = seller.person.id;
        }
        if (withoutTaxRadio.isSelected()) {
            docType = facturacion.ent.DocumentTypes.WITHOUT_TAX;
        } else if (withTaxRadio.isSelected()) {
            docType = facturacion.ent.DocumentTypes.WITH_TAX;
        }
        // On failure the error is shown and the method returns, so report and both tables keep
        // their previous contents.
        try {
            report = facturacion.app.AppContext.ReportService.getSalesDetails(facturacion.app.AppContext.Session, orderCombo.getSelectedIndex(), clientId,
                    selectedPeriod, categoryId, subcategoryId, itemId, searchText,
                    officialPriceRadio.isSelected(), sellerId, docType, false, differenceCheck.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // With an item filter the table gets 12 width entries instead of 13; whether an item
        // filter was sent is the only thing choosing between the two lists.
        if (itemId != -1) {
            int[] widths = new int[]{5, 9, 9, 19, 9, 20, 9, 9, 9, 9, 9, 4};
            UtilI.fillTable(mainTable, widths, report, 740);
        } else {
            int[] widths = new int[]{5, 9, 8, 13, 9, 12, 17, 9, 9, 9, 9, 9, 4};
            UtilI.fillTable(mainTable, widths, report, 740);
        }
        // Date-based orderings scroll to the end of the list
        if (orderCombo.getSelectedIndex() <= 2) {
            // A y offset far beyond any normal table height moves the view to the last rows.
            mainScroll.getViewport().setViewPosition(new Point(0, 1000000));
        }
        int[] eastWidths = new int[]{60, 40};
        // The totals table gets two columns, weighted 60 and 40.
        UtilI.fillTable(eastTable, eastWidths, report.getInfTotales());
        // Re-enables export now that report holds the new result.
        refreshState();
    }
	
}

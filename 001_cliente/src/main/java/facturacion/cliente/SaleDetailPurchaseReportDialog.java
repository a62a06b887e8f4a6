/*
 * Lists sale-note details against purchase orders, filtered by optional client, period, category,
 * item, seller, code pattern and sale-note number, and lets the user add, re-quantify or remove a
 * link between the selected detail and a purchase-order detail. Choosers store the picked filter
 * values in fields, and each filter check box is switched back off while its value is still unset.
 * loadReport turns the checked filters into report-service arguments, keeps the returned Informe
 * in report and fills both tables. Row actions read keys from report by row and column, call the
 * data layer, then rerun loadReport; updateButtons tracks report, selection and permission.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.DetailKey;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener; each handler below picks the private
 * method to run by comparing the event source with the widget fields.
 */
public class SaleDetailPurchaseReportDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
    private Seller seller;	//opcional
    private Client client;	//opcional
    /**
     * Null until choosePeriod gets a value; loadReport passes it only while periodCheck is
     * selected.
     */
    private Periodo period;
    /**
     * chooseCategory sets exactly one of product and category and nulls the other, so at most one
     * is non-null; loadReport tests product first and uses category only when product is null.
     */
    private Category product;
    private Subcategory category;
    private Product2 item;	//opcional
    /**
     * Null until the first successful loadReport, then replaced on each successful query; a failed
     * query keeps the previous one. Every row action reads its keys from here by the row index of
     * detailTable, so table rows and report rows must stay aligned.
     */
    private Informe report;
    
    public SaleDetailPurchaseReportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        
        // Must run first: the listener registration and updateButtons below dereference
        // detailTable and the buttons that initComponents creates.
        initComponents();
        
        detailTable.getSelectionModel().addListSelectionListener(new ButtonStateListener(this));
        detailTable.getSelectionModel().addListSelectionListener(new ButtonStateListener2(this));
        // No query has run yet, so report is null and no row is selected: export and all three
        // relation buttons start disabled.
        updateButtons();
        
        // initComponents leaves codeCheck unselected, so this change fires itemStateChanged, which
        // reaches onCodeCheck; that refreshes the buttons again and moves focus to codeField.
        codeCheck.setSelected(true);
        UtilI.showWindow(this,true);
    }
    
    /**
     * Recomputes the enabled state of export and the three relation buttons from report, the
     * selected row and the permission check; the selection listeners, onCodeCheck and loadReport
     * call it after any change.
     */
    final void updateButtons() {
        exportButton.setEnabled(report!=null);
        int row = detailTable.getSelectedRow();
        
        boolean relationedToOC = false;
        // Reached only with a selected row, and rows exist only once loadReport has filled the
        // table from a non-null report. Column 15 of that row is the flag that gates editing and
        // removing.
        if (row!=-1)
            relationedToOC = report.getBoolean(row,15);
        
        //botones condicionados a que haya detalle seleccionado
        editQuantityButton.setEnabled(row!=-1 && relationedToOC);
        removeRelationButton.setEnabled(row!=-1 && relationedToOC);
        // Adding a relation needs only a selected row, not an existing relation.
        addRelationButton.setEnabled(row!=-1);
        
        //sin el permiso requerido se deshabilitan los botones de relación
        if (!Permiso.ok(1149)) {
            editQuantityButton.setEnabled(false);
            removeRelationButton.setEnabled(false);
            addRelationButton.setEnabled(false);
        }
    }
    
					/** This method is called from within the constructor to
					 * initialize the form.
					 */
    private void initComponents() {
        priceGroup = new ButtonGroup();
        descriptionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        relationPanel = new JPanel();
        selectedDetailLabel = new JLabel();
        addRelationButton = new JButton();
        editQuantityButton = new JButton();
        removeRelationButton = new JButton();
        optionsPanel = new JPanel();
        filterPanel = new JPanel();
        clientButton = new JButton();
        clientField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        periodCheck = new JCheckBox();
        clientCheck = new JCheckBox();
        itemButton = new JButton();
        itemField = new JTextField();
        itemCheck = new JCheckBox();
        sortLabel = new JLabel();
        priceViewLabel = new JLabel();
        asIsRadio = new JRadioButton();
        withoutTaxRadio = new JRadioButton();
        withTaxRadio = new JRadioButton();
        categoryCheck = new JCheckBox();
        categoryField = new JTextField();
        categoryButton = new JButton();
        actionPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        sellerCheck = new JCheckBox();
        sellerField = new JTextField();
        sellerButton = new JButton();
        codeCheck = new JCheckBox();
        codeField = new JTextField();
        docDescRadio = new JRadioButton();
        officialDescRadio = new JRadioButton();
        sortCombo = new JComboBox<>();
        pendingOnlyCheck = new JCheckBox();
        saleNoteCheck = new JCheckBox();
        saleNoteField = new JTextField();
        totalScroll = new JScrollPane();
        totalTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Notas de Venta versus Órdenes de Compra");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Notas de Venta", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Lets mouseClicked open the note behind a row on double-click.
        detailTable.addMouseListener(this);

        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        relationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        selectedDetailLabel.setText("Sobre detalle de Nota Venta seleccionado :");
        relationPanel.add(selectedDetailLabel);

        addRelationButton.setText("Agregar relación c/Orden de Compra");
        addRelationButton.addActionListener(this);

        relationPanel.add(addRelationButton);

        editQuantityButton.setText("Modificar cant.elacionada");
        editQuantityButton.addActionListener(this);

        relationPanel.add(editQuantityButton);

        removeRelationButton.setText("Eliminar relación");
        removeRelationButton.addActionListener(this);

        relationPanel.add(removeRelationButton);

        detailPanel.add(relationPanel, BorderLayout.SOUTH);

        mainPanel.add(detailPanel, BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 292));
        optionsPanel.setLayout(new BorderLayout());

        // Filter controls sit at fixed pixel positions; with AbsoluteConstraints, -1 for width or
        // height means the component's preferred size.
        filterPanel.setLayout(new AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);

        filterPanel.add(clientButton, new AbsoluteConstraints(423, 36, -1, -1));

        clientField.setEditable(false);
        filterPanel.add(clientField, new AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);

        filterPanel.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);

        filterPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);

        filterPanel.add(clientCheck, new AbsoluteConstraints(9, 36, -1, -1));

        itemButton.setText("...");
        itemButton.addActionListener(this);

        filterPanel.add(itemButton, new AbsoluteConstraints(423, 117, -1, -1));

        itemField.setEditable(false);
        filterPanel.add(itemField, new AbsoluteConstraints(135, 117, 288, -1));

        itemCheck.setText("Ítem");
        itemCheck.addItemListener(this);

        filterPanel.add(itemCheck, new AbsoluteConstraints(9, 117, -1, -1));

        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

        priceViewLabel.setText("Vista de Precios");
        filterPanel.add(priceViewLabel, new AbsoluteConstraints(27, 202, -1, -1));

        // The group makes the three price radios mutually exclusive; asIsRadio is the default and
        // maps to DocumentTypes.PriceViewAsIs in loadReport.
        priceGroup.add(asIsRadio);
        asIsRadio.setSelected(true);
        asIsRadio.setText("tal cual son");
        filterPanel.add(asIsRadio, new AbsoluteConstraints(135, 198, -1, -1));

        priceGroup.add(withoutTaxRadio);
        withoutTaxRadio.setText("sin iva");
        filterPanel.add(withoutTaxRadio, new AbsoluteConstraints(225, 198, -1, -1));

        priceGroup.add(withTaxRadio);
        withTaxRadio.setText("con iva");
        filterPanel.add(withTaxRadio, new AbsoluteConstraints(297, 198, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);

        filterPanel.add(categoryCheck, new AbsoluteConstraints(9, 90, -1, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new AbsoluteConstraints(135, 90, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);

        filterPanel.add(categoryButton, new AbsoluteConstraints(423, 90, -1, -1));

        actionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);

        actionPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        actionPanel.add(exportButton);

        filterPanel.add(actionPanel, new AbsoluteConstraints(0, 234, 243, 27));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);

        filterPanel.add(sellerCheck, new AbsoluteConstraints(9, 144, -1, -1));

        sellerField.setEditable(false);
        filterPanel.add(sellerField, new AbsoluteConstraints(135, 144, 288, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);

        filterPanel.add(sellerButton, new AbsoluteConstraints(423, 144, -1, -1));

        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);

        filterPanel.add(codeCheck, new AbsoluteConstraints(9, 171, -1, -1));

        codeField.addActionListener(this);

        filterPanel.add(codeField, new AbsoluteConstraints(135, 171, 117, -1));

        // docDescRadio starts selected, so officialDescRadio.isSelected() is false and the report
        // uses the document description unless the user switches.
        descriptionGroup.add(docDescRadio);
        docDescRadio.setSelected(true);
        docDescRadio.setText("desc.en doc.");
        docDescRadio.addItemListener(this);

        filterPanel.add(docDescRadio, new AbsoluteConstraints(342, 171, -1, -1));

        descriptionGroup.add(officialDescRadio);
        officialDescRadio.setText("desc.oficial");
        officialDescRadio.addItemListener(this);

        filterPanel.add(officialDescRadio, new AbsoluteConstraints(252, 171, -1, -1));

        // The order of these entries matters: loadReport sends the selected index to the report
        // service as the sort mode, and treats indices 0 to 2, the three date-first options, as
        // date-sorted when scrolling.
        sortCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Fecha->Tipo Doc.->Número", "Fecha->Producto(desc.oficial)", "Fecha->Producto(desc.en doc.)", "Producto(desc.oficial)->Tipo Doc.->Número", "Producto(desc.en doc.)->Tipo Doc.->Número", "Cliente->Tipo Doc.->Número" }));
        filterPanel.add(sortCombo, new AbsoluteConstraints(135, 9, 288, -1));

        // Starts checked, so a first query is limited to pending sale notes unless the user clears
        // it.
        pendingOnlyCheck.setSelected(true);
        pendingOnlyCheck.setText("sólo NV pendientes");
        filterPanel.add(pendingOnlyCheck, new AbsoluteConstraints(279, 234, -1, -1));

        // Checked by default, but loadReport applies a sale-note number only while saleNoteField
        // is non-empty.
        saleNoteCheck.setSelected(true);
        saleNoteCheck.setText("N°Nota Venta");
        saleNoteCheck.addItemListener(this);

        filterPanel.add(saleNoteCheck, new AbsoluteConstraints(441, 207, -1, -1));

        saleNoteField.addActionListener(this);

        filterPanel.add(saleNoteField, new AbsoluteConstraints(459, 234, 81, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        totalScroll.setPreferredSize(new java.awt.Dimension(225, 402));
        totalTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));

        totalScroll.setViewportView(totalTable);

        optionsPanel.add(totalScroll, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==addRelationButton)
            addRelation(e);
        else if (e.getSource()==editQuantityButton)
            editRelationQuantity(e);
        else if (e.getSource()==removeRelationButton)
            removeRelation(e);
        else if (e.getSource()==clientButton)
            chooseClient(e);
        else if (e.getSource()==periodButton)
            choosePeriod(e);
        else if (e.getSource()==itemButton)
            chooseItem(e);
        else if (e.getSource()==categoryButton)
            chooseCategory(e);
        else if (e.getSource()==queryButton)
            onQueryButton(e);
        else if (e.getSource()==exportButton)
            exportReport(e);
        else if (e.getSource()==sellerButton)
            chooseSeller(e);
        else if (e.getSource()==codeField)
            onCodeField(e);
        else if (e.getSource()==saleNoteField)
            onSaleNoteField(e);
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource()==periodCheck)
            clearPeriodIfUnset(e);
        else if (e.getSource()==clientCheck)
            clearClientIfUnset(e);
        else if (e.getSource()==itemCheck)
            clearItemIfUnset(e);
        else if (e.getSource()==categoryCheck)
            clearCategoryIfUnset(e);
        else if (e.getSource()==sellerCheck)
            clearSellerIfUnset(e);
        else if (e.getSource()==codeCheck)
            onCodeCheck(e);
        else if (e.getSource()==docDescRadio)
            onDocDescSelected(e);
        else if (e.getSource()==officialDescRadio)
            onOfficialDescSelected(e);
        else if (e.getSource()==saleNoteCheck)
            onSaleNoteCheck(e);
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only clicks on detailTable are handled; other components do not register this listener.
        if (e.getSource()==detailTable)
            openDetailOnDoubleClick(e);
    }
    
    /**
     * Empty because MouseListener requires all five callbacks; only mouseClicked is used.
     */
    @Override
    public void mouseEntered(MouseEvent e) {}
    @Override
    public void mouseExited(MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}
    @Override
    public void mouseReleased(MouseEvent e) {}
    
    private void chooseSeller(ActionEvent e) {
        SellerSelectionDialog s = new SellerSelectionDialog(this,true);
        // A null selection means the chooser was dismissed; the previous seller and check state
        // stay unchanged.
        if (s.getSelected()==null)
            return;
        this.seller = (Seller)s.getSelected();
        sellerField.setText(seller.person.name);
        // seller is assigned before this call on purpose: setSelected fires clearSellerIfUnset,
        // which would turn the box straight back off while seller is still null.
        sellerCheck.setSelected(true);
    }

    /**
     * Keeps sellerCheck from staying checked without a seller, so loadReport can dereference
     * seller whenever the box is checked. When the box is being cleared, setSelected(false)
     * changes nothing.
     */
    private void clearSellerIfUnset(ItemEvent e) {
        if (seller==null)
            sellerCheck.setSelected(false);
    }

    private void chooseCategory(ActionEvent e) {
        CategoryTreeDialog trr = new CategoryTreeDialog(this,true);
        if (trr.getSelected()==null)
            return;
        // The tree can return either level: a category node fills product, any other node fills
        // category, and the other field is nulled so loadReport does not pick up a stale value.
        if (trr.isCategoryNode()) {
            this.product = (Category)trr.getSelected();
            this.category = null;
        } else {
            this.category = (Subcategory)trr.getSelected();
            this.product = null;
        }
        categoryField.setText(trr.getSelectedText());
        // Set after the fields are filled so that clearCategoryIfUnset, fired by this call, sees a
        // non-null value and keeps the box checked.
        categoryCheck.setSelected(true);
    }

    /**
     * Only when both product and category are null is the box forced off; one of them is enough
     * for loadReport.
     */
    private void clearCategoryIfUnset(ItemEvent e) {
        if (product==null && category==null)
            categoryCheck.setSelected(false);
    }

    private void chooseItem(ActionEvent e) {
        SelectItemDialog p = new SelectItemDialog(this,true);
        if (p.getSelection()==null)
            return;
        this.item = p.getSelection();
        // Shows the item through its string conversion; item cannot be null here because the empty
        // selection returned above.
        itemField.setText(item+"");
        itemCheck.setSelected(true);
    }
    
    private void clearItemIfUnset(ItemEvent e) {
        if (item==null)
            itemCheck.setSelected(false);
    }
    
    private void clearPeriodIfUnset(ItemEvent e) {
        if (period==null)
            periodCheck.setSelected(false);
    }
    
    private JButton addRelationButton;
    private JButton categoryButton;
    private JButton clientButton;
    private JButton queryButton;
    private JButton removeRelationButton;
    private JButton periodButton;
    private JButton exportButton;
    private ButtonGroup descriptionGroup;
    private ButtonGroup priceGroup;
    private JButton editQuantityButton;
    private JButton itemButton;
    private JButton sellerButton;
    private JComboBox sortCombo;
    private JCheckBox categoryCheck;
    private JCheckBox clientCheck;
    private JCheckBox codeCheck;
    private JCheckBox saleNoteCheck;
    private JCheckBox periodCheck;
    private JCheckBox itemCheck;
    private JCheckBox pendingOnlyCheck;
    private JCheckBox sellerCheck;
    private JLabel sortLabel;
    private JLabel selectedDetailLabel;
    private JPanel mainPanel;
    private JPanel detailPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel actionPanel;
    private JPanel relationPanel;
    private JScrollPane totalScroll;
    private JLabel priceViewLabel;
    private JRadioButton docDescRadio;
    private JRadioButton officialDescRadio;
    private JRadioButton withTaxRadio;
    private JRadioButton withoutTaxRadio;
    private JRadioButton asIsRadio;
    private JScrollPane detailScroll;
    private JTable detailTable;
    private JTable totalTable;
    private JTextField categoryField;
    private JTextField clientField;
    private JTextField codeField;
    private JTextField saleNoteField;
    private JTextField periodField;
    private JTextField itemField;
    private JTextField sellerField;
    
    private void clearClientIfUnset(ItemEvent e) {
        if (client==null)
            clientCheck.setSelected(false);
    }
    
    /**
     * Reachable only while report is non-null, since updateButtons disables exportButton until a
     * query succeeds. Any failure during export is shown in an error dialog and the dialog stays
     * open.
     */
    private void exportReport(ActionEvent e) {
        try {
            report.exportar(this, "Informe_DetallesNV_versus_Compras.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }
    
    private void choosePeriod(ActionEvent e) {
        // Passes the current period, null on first use, to the period chooser; a null result
        // leaves the period and its check box as they were.
        VObtPeriodo p = new VObtPeriodo(this, null, period);
        if (p.get()==null)
            return;
        period = p.get();
        periodField.setText(period+"");
        periodCheck.setSelected(true);
    }
    
    private void chooseClient(ActionEvent e) {
        // A null result means no client was chosen; client is assigned before clientCheck is set
        // so clearClientIfUnset keeps the box checked.
        ClientSelectDialog cli = new ClientSelectDialog(this,true,true);
        if (cli.getResult()==null)
            return;
        client = (Client)cli.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }
    
    private void openDetailOnDoubleClick(MouseEvent e) {
        // Single clicks only change the selection; two clicks open the note.
        if (e.getClickCount()!=2)
            return;
        int row = detailTable.getSelectedRow();
        if (row==-1)
            return;
        // Column 2 holds the sale-note id and the extra value "tipoDoc" its document type, the
        // same keys the relation actions use.
        long id = report.getLong(row, 2);
        int ctDocType = report.getExtraInt(row, "tipoDoc");
        // Opened non-modal (false), so several notes can stay open beside this dialog.
        new NoteDetailDialog(this,false,id,ctDocType);
    }
    
    private void onQueryButton(ActionEvent e) {
        loadReport();
    }
    
    /**
     * Refreshes the buttons and, when the box becomes checked, puts the cursor in codeField so a
     * pattern can be typed and submitted with Enter.
     */
    private void onCodeCheck(ItemEvent e) {
        updateButtons();
        if (codeCheck.isSelected())
            codeField.requestFocus();
    }
    
    /**
     * Choosing a description source only matters together with the code pattern, so focus moves to
     * codeField.
     */
    private void onOfficialDescSelected(ItemEvent e) {
        if (officialDescRadio.isSelected())
            codeField.requestFocus();
    }
    
    private void onCodeField(ActionEvent e) {
        loadReport();
    }
    
    private void onDocDescSelected(ItemEvent e) {
        if (docDescRadio.isSelected())
            codeField.requestFocus();
    }
    
    /**
     * The button is enabled only with a selected row whose column 15 flag is true, so row is valid
     * here. Columns 2 and 4 plus extra "tipoDoc" identify the sale-note detail; columns 15 and 17
     * plus extra "tipoDocRel" identify the purchase-order detail, and column 16 is the supplier
     * shown in the prompt.
     */
    private void removeRelation(ActionEvent e) {
        int row = detailTable.getSelectedRow();
        //la relacion indicada...
        long ntVentaId = report.getLong(row, 2);
        int  ntVentaTipoDoc = report.getExtraInt(row, "tipoDoc");
        int  ntVentaNro = report.getInt(row, 4);
        long ordenId = report.getLong(row, 15);
        int  ordenTipoDoc = report.getExtraInt(row, "tipoDocRel");
        String proveedor = report.get(row, 16)+"";
        int  ordenNro = report.getInt(row, 17);

        // Removal runs only after an explicit confirmation; declining returns without touching
        // data.
        if (!UtilI.confirm(this, "Está SEGURO de dejar de relacionar el detalle de nota de venta seleccionado\n" +
                "con el detalle N°"+ordenNro+" de la "+DocumentTypes.getName(ordenTipoDoc)+
                " N°"+ordenId+"\n" +
				"del proveedor "+proveedor+"?\n" +
                "\n" +
				"(la relación indicada en la pura fila)"))
            return;
        
        try {
            // On failure the error is shown and the table is left as it was; only success reloads
            // the report, which refreshes the row's relation flag and the buttons.
            AppContext.DataAccess.deleteRelation(AppContext.Session, ntVentaId, ntVentaTipoDoc, ntVentaNro, ordenId, ordenTipoDoc, ordenNro);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadReport();
    }
    
    /**
     * Builds the same two keys as removeRelation from the selected row, then asks for the new
     * quantity linked between them.
     */
    private void editRelationQuantity(ActionEvent e) {
        int row = detailTable.getSelectedRow();
        long ntVentaId = report.getLong(row, 2);
        int  ntVentaTipoDoc = report.getExtraInt(row, "tipoDoc");
        int  ntVentaNro = report.getInt(row, 4);
        long ordenId = report.getLong(row, 15);
        int  ordenTipoDoc = report.getExtraInt(row, "tipoDocRel");
        int  ordenNro = report.getInt(row, 17);

        // The prompt is prefilled with the current linked quantity from column 18, trailing zeros
        // removed; for example a stored 5.000 appears as 5.
        BigDecimal cant = UtilI.askDecimal(this,
                "Cantidad en doc.compra?",
                Util.formatPlain(Util.quitarCeros(report.getBigDecimal(row, 18))),
                0L,
                false,
                6);
        // Null means the user cancelled the prompt; nothing is changed.
        if (cant==null)
            return;
        if (!UtilI.confirm(this, "Está SEGURO de modificar la cantidad asignada a "
                +Util.getCifraConPuntos(Util.quitarCeros(cant))+"?"))
            return;
        
        try {
            // The sale-note detail key comes first and the purchase-order detail key second; each
            // is built from id, document type and number taken from the row.
            AppContext.DataAccess.updateRelationQuantity(AppContext.Session,
                    new DetailKey(ntVentaId, ntVentaTipoDoc, ntVentaNro),
                    new DetailKey(ordenId, ordenTipoDoc, ordenNro),
                    cant);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadReport();
    }
    
    /**
     * Three steps, each of which can be cancelled: pick an order number, returning -1 on cancel;
     * pick one of that order's details, returning null on cancel; then enter a quantity. Unlike
     * edit and remove, there is no confirmation before saving.
     */
    private void addRelation(ActionEvent e) {
        int row = detailTable.getSelectedRow();
        long ntVentaId = report.getLong(row, 2);
        int  ntVentaTipoDoc = report.getExtraInt(row, "tipoDoc");
        int  ntVentaNro = report.getInt(row, 4);
        PurchaseOrderNumberDialog order = new PurchaseOrderNumberDialog(this, true);
        if (order.getSelectedNumber()==-1)
            return;
        long ordenId = order.getSelectedNumber();
        int  ordenTipoDoc = order.getSelectedType();
        // The order's id and type from the previous step select which document's details are
        // offered.
        DetailSelectByItemDialog det = new DetailSelectByItemDialog(this, true, ordenId, ordenTipoDoc, -1);
        if (det.getSelectedDetail()==null)
            return;
        // Prefilled with the full quantity of the chosen purchase-order detail, so accepting the
        // default links all of it.
        BigDecimal cant = UtilI.askDecimal(this,
                "Cantidad?",
                Util.formatPlain(Util.quitarCeros(det.getSelectedDetail().quantity)),
                0L,
                false,
                6);
        if (cant==null)
            return;
        
        try {
            // The purchase-order side is passed as the detail dialog's selected item rather than
            // as a DetailKey built here.
            AppContext.DataAccess.addRelation(AppContext.Session,
                    new DetailKey(ntVentaId, ntVentaTipoDoc, ntVentaNro)
                    , det.getSelectedItem()
                    , cant);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadReport();
    }
    
    private void onSaleNoteCheck(ItemEvent e) {
        // Moves the cursor to saleNoteField so a number can be typed and submitted with Enter.
        if (saleNoteCheck.isSelected())
            saleNoteField.requestFocus();
    }
    
    private void onSaleNoteField(ActionEvent e) {
        loadReport();
    }
    
    /**
     * Reruns the query from the current filter state. Called by the query button, by Enter in both
     * text fields and after each relation change.
     */
    private void loadReport() {
        UtilI.commitEdits(this);
        // -1 for ids and null for objects mean no filter for that criterion.
        int categoryId = -1;
        int subcategoryId = -1;
        if (categoryCheck.isSelected()) {
            // Safe to dereference because clearCategoryIfUnset keeps categoryCheck off while both
            // product and category are null; the same guard rule covers client, item and seller
            // below.
            if (product!=null)
                categoryId = product.id;
            else
                subcategoryId = category.id;
        }
        
        int clientId = -1;
        Periodo range = null;
        int itemId = -1;
        String codePattern = null;
        int sellerId = -1;
        int priceViewMode = DocumentTypes.PriceViewAsIs;
        if (clientCheck.isSelected())
            clientId = client.id;
        if (periodCheck.isSelected())
            range = period;
        if (itemCheck.isSelected())
            itemId = item.id;
        if (codeCheck.isSelected())
            codePattern = codeField.getText();
        // The seller filter uses the id of the seller's person, not an id of the seller itself.
        if (sellerCheck.isSelected())
            sellerId = seller.person.id;
        if (withoutTaxRadio.isSelected())
            priceViewMode = DocumentTypes.PriceViewWithoutTax;
        else if (withTaxRadio.isSelected())
            priceViewMode = DocumentTypes.PriceViewWithTax;
        
        long saleNoteNumber = -1;
        // An empty field is ignored even with the box checked, leaving saleNoteNumber at -1.
        if (saleNoteCheck.isSelected() && saleNoteField.getText().length()>0) {
            // Invalid input warns, refocuses the field and aborts before any query, so report and
            // both tables keep their previous contents.
            if (!Validador.esInt(saleNoteField.getText(), 1)) {
                UtilI.showWarning(this,"Indique un correcto Número de Nota de Venta");
                saleNoteField.requestFocus();
                return;
            } else {
                saleNoteNumber = Integer.parseInt(saleNoteField.getText());
            }
        }
        
        try {
            // report is replaced only if the service call returns; on an exception the previous
            // report and table stay, which keeps row actions consistent with what is on screen.
            this.report = AppContext.ReportService.saleDetailsVersusPurchases(AppContext.Session,
                    sortCombo.getSelectedIndex(),
                    clientId, //opcional
                    range,	//opcional
                    categoryId, //opcional
                    subcategoryId, //opcional
                    itemId, //opcional
                    codePattern, //opcional
                    officialDescRadio.isSelected(),
                    sellerId, //opcional
                    saleNoteNumber, //opcional
                    priceViewMode,
                    pendingOnlyCheck.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        // With an item filter the report has one column fewer, so its layout uses 18 widths
        // against 19 for the general report.
        if (itemId!=-1) {
            //informe por Item
            int[] widths = new int[] {5,9,9, 18,6,9,20,4, 9,7,9,4,9,7,9, 13,8,9};
            UtilI.fillTable(this.detailTable, widths, report, 740);
        } else {
            int[] widths = new int[] {5,9,8, 14,6,9,12,17, 4,8,6,9,4,9,7,9, 13,8,9};
            UtilI.fillTable(this.detailTable, widths, report, 740);
        }
        // Indices 0 to 2 are the three date-first sort options; a huge y offset pushes the
        // viewport toward the last rows.
        if (sortCombo.getSelectedIndex() <=2) {
            //si esta mas o menos ordenado por fecha, visualizar lo mas reciente
            detailScroll.getViewport().setViewPosition(new Point(0, 1000000));
        }
        
        // The highlight flag moves with the one-column difference: column 12 in the per-item
        // layout, column 13 otherwise. For example, with an item filter, a row whose column 12 is
        // true is highlighted.
        for (int fila = 0; fila<report.size(); fila++) {
            if (itemId!=-1 && report.getBoolean(fila, 12))
                UtilI.highlightRow(report,this.detailTable, fila, 12);
            else if (itemId==-1 && report.getBoolean(fila, 13))
                UtilI.highlightRow(report,this.detailTable, fila, 13);
        }
        
        // Totals come from the same report, filled into the side table with a 60/40 column split.
        UtilI.fillTable(totalTable, new int[]{60,40},report.getInfTotales());
        
        // report is now non-null, so export becomes enabled; the relation buttons follow whatever
        // row is selected in the refilled table.
        updateButtons();
    }
    
}

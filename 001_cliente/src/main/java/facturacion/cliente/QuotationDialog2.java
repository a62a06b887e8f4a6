/*
 * Runs a two-step wizard dialog for entering a quotation request: step 0 collects dates, detail
 * lines and notes, and step 1 collects warehouse, category, cost center, delivery and payment data
 * before saving. One Quotation object is shared by every handler: pickers write straight into it,
 * the table is rebuilt from its details after each line change, and the text fields of step 1 are
 * copied into it only when saving. The single field step selects the enabled tab, and refreshStep
 * must run after each change to keep the tabs, the Next/Save label and the two clear buttons in
 * line with it. After a successful save or a cancel, newQuotation starts a fresh quotation that
 * keeps the previous issue date.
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.table.DefaultTableModel;

import reutil.Util;
import reutil.UtilI;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemProperties;
import facturacion.ent.Product2;
import facturacion.ent.Quotation;
import facturacion.ent.QuotationDetail;
import facturacion.ent.Warehouse;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Acts as the single listener for its own buttons, checkbox and table, so each callback routes
 * events by comparing the event source against the fields.
 */
public class QuotationDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
    
    /**
     * step is the wizard position and the index of the only enabled tab in mainTabs (0 = request
     * data, 1 = more data); mode is passed unchanged to the line editors and is set to 3 by
     * newQuotation.
     */
    private int step = 0, mode;
    /**
     * The quotation being built; it is replaced by newQuotation after each save or cancel, and
     * stays null if loading settings fails in the constructor.
     */
    private Quotation quotation;
            
  // declaración de controles:

    private javax.swing.JButton backButton;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton categoryButton;
    private javax.swing.JButton costCenterButton;
    private javax.swing.JButton closeDateButton;
    private javax.swing.JButton issueDateButton;
    private javax.swing.JButton deliveryDateButton;
    private javax.swing.JButton dueDateButton;
    private javax.swing.ButtonGroup unitGroup;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JButton productButton;
    private javax.swing.JButton clearWarehouseButton;
    private javax.swing.JButton clearDeliveryDateButton;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton freeItemButton;
    private javax.swing.JCheckBox immediateCheckBox;
    private javax.swing.JLabel closeLabel;
    private javax.swing.JLabel addLabel;
    private javax.swing.JLabel issueLabel;
    private javax.swing.JLabel dueLabel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JTabbedPane detailTabs;
    private javax.swing.JLabel deliveryLabel;
    private javax.swing.JLabel costCenterLabel;
    private javax.swing.JLabel warehouseLabel;
    private javax.swing.JLabel categoryLabel;
    private javax.swing.JLabel paymentLabel;
    private javax.swing.JLabel deliveryTermsLabel;
    private javax.swing.JLabel placedInLabel;
    private javax.swing.JPanel addPanel;
    private javax.swing.JPanel warehousePanel;
    private javax.swing.JPanel categoryPanel;
    private javax.swing.JPanel costCenterPanel;
    private javax.swing.JPanel deliveryTermsPanel;
    private javax.swing.JPanel paymentPanel;
    private javax.swing.JPanel deliveryDatePanel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JPanel placedInPanel;
    private javax.swing.JPanel moreDataPanel;
    private javax.swing.JPanel moreDataTab;
    private javax.swing.JTabbedPane mainTabs;
    private javax.swing.ButtonGroup stateGroup;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JTable detailsTable;
    private javax.swing.JTextField warehouseField;
    private javax.swing.JTextField categoryField;
    private javax.swing.JTextField costCenterField;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JTextField deliveryTermsField;
    private javax.swing.JTextField paymentField;
    private javax.swing.JTextField closeDateField;
    private javax.swing.JTextField issueDateField;
    private javax.swing.JTextField deliveryDateField;
    private javax.swing.JTextField dueDateField;
    private javax.swing.JTextField placedInField;




    /** Creates the quotation request dialog. */
    
    public QuotationDialog2(javax.swing.JFrame padre, boolean modal)
    {        
        // Components must exist before centerPanel and newQuotation touch them, so initComponents
        // runs first.
        super(padre, modal);
        initComponents();
        UtilI.centerPanel(moreDataPanel, moreDataTab);
        
        try
        {
            // The settings are stored in a static field of DocumentTypes, so they are shared with
            // every other user of that class and must be loaded before any line is created or
            // formatted.
            DocumentTypes.settings = AppContext.CatalogService.getSettings(AppContext.Session);
        }
        catch(Exception ex)
        {
            // On failure the dialog is neither initialised with a quotation nor shown, so every
            // handler that reads quotation would fail if reached.
            UtilI.showError(this, ex);
            return;
        }
        
        newQuotation();
        UtilI.showWindow(this);
    }



    /**
     * Kept as a separate entry point that every line-changing handler calls; it only delegates to
     * refreshLineTable.
     */
    private void fillTable()
    {
        refreshLineTable();
    }
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        unitGroup = new javax.swing.ButtonGroup();
        typeGroup = new javax.swing.ButtonGroup();
        stateGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        dataPanel = new javax.swing.JPanel();
        addPanel = new javax.swing.JPanel();
        addLabel = new javax.swing.JLabel();
        productButton = new javax.swing.JButton();
        freeItemButton = new javax.swing.JButton();
        detailTabs = new javax.swing.JTabbedPane();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();
        notesPanel = new javax.swing.JPanel();
        notesScroll = new javax.swing.JScrollPane();
        notesArea = new javax.swing.JTextArea();
        datesPanel = new javax.swing.JPanel();
        issueLabel = new javax.swing.JLabel();
        dueLabel = new javax.swing.JLabel();
        issueDateField = new javax.swing.JTextField();
        issueDateButton = new javax.swing.JButton();
        dueDateField = new javax.swing.JTextField();
        dueDateButton = new javax.swing.JButton();
        closeLabel = new javax.swing.JLabel();
        closeDateField = new javax.swing.JTextField();
        closeDateButton = new javax.swing.JButton();
        moreDataTab = new javax.swing.JPanel();
        moreDataPanel = new javax.swing.JPanel();
        warehousePanel = new javax.swing.JPanel();
        warehouseLabel = new javax.swing.JLabel();
        warehouseField = new javax.swing.JTextField();
        warehouseButton = new javax.swing.JButton();
        clearWarehouseButton = new javax.swing.JButton();
        categoryPanel = new javax.swing.JPanel();
        categoryLabel = new javax.swing.JLabel();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        costCenterPanel = new javax.swing.JPanel();
        costCenterLabel = new javax.swing.JLabel();
        costCenterField = new javax.swing.JTextField();
        costCenterButton = new javax.swing.JButton();
        deliveryTermsPanel = new javax.swing.JPanel();
        deliveryTermsLabel = new javax.swing.JLabel();
        deliveryTermsField = new javax.swing.JTextField();
        paymentPanel = new javax.swing.JPanel();
        paymentLabel = new javax.swing.JLabel();
        paymentField = new javax.swing.JTextField();
        deliveryDatePanel = new javax.swing.JPanel();
        deliveryLabel = new javax.swing.JLabel();
        deliveryDateField = new javax.swing.JTextField();
        deliveryDateButton = new javax.swing.JButton();
        clearDeliveryDateButton = new javax.swing.JButton();
        immediateCheckBox = new javax.swing.JCheckBox();
        placedInPanel = new javax.swing.JPanel();
        placedInLabel = new javax.swing.JLabel();
        placedInField = new javax.swing.JTextField();
        buttonsPanel = new javax.swing.JPanel();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog without
        // going through cancel.
        setDefaultCloseOperation(2);
        setTitle("Solicitud de Cotizaci\u00f3n");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        dataPanel.setLayout(new AbsoluteLayout());

        // FlowLayout(2) is FlowLayout.RIGHT, which keeps the add buttons against the right edge.
        addPanel.setLayout(new FlowLayout(2));

        // The leading spaces in the label text are used for spacing inside the flow layout.
        addLabel.setText("              AGREGAR :  ");
        addPanel.add(addLabel);

        productButton.setText("Producto");
        productButton.addActionListener(this);
        addPanel.add(productButton);

        freeItemButton.setText("\u00cdtem Libre");
        freeItemButton.addActionListener(this);
        addPanel.add(freeItemButton);

        dataPanel.add(addPanel, new AbsoluteConstraints(81, 414, 621, 36));

        detailsPanel.setPreferredSize(new Dimension(468, 432));
        detailsPanel.setLayout(new BorderLayout());

        // Starts with an empty model; refreshLineTable replaces the content through
        // UtilI.fillTable each time lines change.
        detailsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Key and mouse listeners on the table drive deletion with the Delete key and editing with
        // a double click.
        detailsTable.addKeyListener(this);
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, "Center");

        detailTabs.addTab("Detalles", detailsPanel);

        notesPanel.setLayout(new BorderLayout());

        // Font style 0 is Font.PLAIN; a fixed-width font keeps manually aligned note text in
        // columns.
        notesArea.setFont(new Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, "Center");

        detailTabs.addTab("Notas", notesPanel);

        dataPanel.add(detailTabs, new AbsoluteConstraints(9, 171, 693, 234));

        // The two zeros are the default justification and title position of TitledBorder.
        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());

        issueLabel.setText("Emisi\u00f3n");
        // In AbsoluteConstraints a width or height of -1 means the component's preferred size is
        // used.
        datesPanel.add(issueLabel, new AbsoluteConstraints(27, 27, -1, -1));

        dueLabel.setText("Vencimiento");
        datesPanel.add(dueLabel, new AbsoluteConstraints(27, 54, -1, -1));

        // The date fields are read-only so dates can only be set through the picker buttons beside
        // them.
        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(108, 27, 90, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new AbsoluteConstraints(207, 27, -1, -1));

        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new AbsoluteConstraints(108, 54, 90, -1));

        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton, new AbsoluteConstraints(207, 54, -1, -1));

        closeLabel.setText("Cierre");
        datesPanel.add(closeLabel, new AbsoluteConstraints(27, 81, -1, -1));

        closeDateField.setEditable(false);
        datesPanel.add(closeDateField, new AbsoluteConstraints(108, 81, 90, -1));

        closeDateButton.setText("...");
        closeDateButton.addActionListener(this);
        datesPanel.add(closeDateButton, new AbsoluteConstraints(207, 81, -1, -1));

        dataPanel.add(datesPanel, new AbsoluteConstraints(9, 9, 270, 117));

        mainTabs.addTab("Datos Solicitud", dataPanel);

        // moreDataTab uses no layout manager, so moreDataPanel needs the explicit setBounds below
        // to become visible.
        moreDataTab.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder("M\u00e1s Datos"));
        // BoxLayout axis 1 is Y_AXIS, stacking the row panels vertically in the order they are
        // added.
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, 1));

        warehousePanel.setLayout(new AbsoluteLayout());

        warehouseLabel.setText("Bodega");
        warehousePanel.add(warehouseLabel, new AbsoluteConstraints(18, 9, -1, -1));

        warehouseField.setEditable(false);
        warehousePanel.add(warehouseField, new AbsoluteConstraints(153, 9, 270, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        warehousePanel.add(warehouseButton, new AbsoluteConstraints(423, 9, -1, -1));

        clearWarehouseButton.setText("x");
        clearWarehouseButton.addActionListener(this);
        warehousePanel.add(clearWarehouseButton, new AbsoluteConstraints(477, 9, -1, -1));

        moreDataPanel.add(warehousePanel);

        categoryPanel.setLayout(new AbsoluteLayout());

        categoryLabel.setText("Categor\u00eda");
        categoryPanel.add(categoryLabel, new AbsoluteConstraints(18, 9, -1, -1));

        categoryField.setEditable(false);
        categoryPanel.add(categoryField, new AbsoluteConstraints(153, 9, 270, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        categoryPanel.add(categoryButton, new AbsoluteConstraints(423, 9, -1, -1));

        moreDataPanel.add(categoryPanel);

        costCenterPanel.setLayout(new AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 270, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton, new AbsoluteConstraints(423, 9, -1, -1));

        moreDataPanel.add(costCenterPanel);

        deliveryTermsPanel.setLayout(new AbsoluteLayout());

        deliveryTermsLabel.setText("Cond. de Entrega");
        deliveryTermsPanel.add(deliveryTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));
        // Delivery terms, payment and placed-in fields are editable and are only read into the
        // quotation when step 1 is saved.
        deliveryTermsPanel.add(deliveryTermsField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(deliveryTermsPanel);

        paymentPanel.setLayout(new AbsoluteLayout());

        paymentLabel.setText("Cond. de Pago");
        paymentPanel.add(paymentLabel, new AbsoluteConstraints(18, 9, -1, -1));
        paymentPanel.add(paymentField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(paymentPanel);

        deliveryDatePanel.setLayout(new AbsoluteLayout());

        deliveryLabel.setText("Fecha de Entrega");
        deliveryDatePanel.add(deliveryLabel, new AbsoluteConstraints(18, 9, -1, -1));

        deliveryDateField.setEditable(false);
        deliveryDatePanel.add(deliveryDateField, new AbsoluteConstraints(153, 9, 108, -1));

        deliveryDateButton.setText("...");
        deliveryDateButton.addActionListener(this);
        deliveryDatePanel.add(deliveryDateButton, new AbsoluteConstraints(261, 9, -1, -1));

        clearDeliveryDateButton.setText("x");
        clearDeliveryDateButton.addActionListener(this);
        deliveryDatePanel.add(clearDeliveryDateButton, new AbsoluteConstraints(315, 9, -1, -1));

        immediateCheckBox.setText("INMEDIATA");
        immediateCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        immediateCheckBox.setMargin(new Insets(0, 0, 0, 0));
        // An ItemListener is used rather than an ActionListener so programmatic setSelected calls
        // also reach immediateChanged when the state changes.
        immediateCheckBox.addItemListener(this);
        deliveryDatePanel.add(immediateCheckBox, new AbsoluteConstraints(369, 11, -1, -1));

        moreDataPanel.add(deliveryDatePanel);

        placedInPanel.setLayout(new AbsoluteLayout());

        placedInLabel.setText("Puesto en");
        placedInPanel.add(placedInLabel, new AbsoluteConstraints(18, 9, -1, -1));
        placedInPanel.add(placedInField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(placedInPanel);

        moreDataTab.add(moreDataPanel);
        moreDataPanel.setBounds(90, 99, 540, 252);

        mainTabs.addTab("M\u00e1s Datos", moreDataTab);

        // The order of addTab calls fixes the tab indices that step refers to: 0 for request data,
        // 1 for more data.
        mainPanel.add(mainTabs, new AbsoluteConstraints(5, -1, 720, 480));

        buttonsPanel.setLayout(new FlowLayout(2));

        backButton.setText("< Atr\u00e1s");
        backButton.addActionListener(this);
        buttonsPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        buttonsPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonsPanel.add(cancelButton);

        // nextButton's text is switched between "Siguiente >" and "Guardar" by refreshStep
        // according to step.
        mainPanel.add(buttonsPanel, new AbsoluteConstraints(396, 477, 320, 30));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 729, 513));

        pack();
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Identity comparison against each field; an unrecognised source does nothing.
        if (e.getSource() == productButton) addProduct(e);
        else if (e.getSource() == freeItemButton) addFreeItem(e);
        else if (e.getSource() == issueDateButton) chooseIssueDate(e);
        else if (e.getSource() == dueDateButton) chooseDueDate(e);
        else if (e.getSource() == closeDateButton) chooseCloseDate(e);
        else if (e.getSource() == warehouseButton) chooseWarehouse(e);
        else if (e.getSource() == clearWarehouseButton) clearWarehouse(e);
        else if (e.getSource() == categoryButton) chooseCategory(e);
        else if (e.getSource() == costCenterButton) chooseCostCenter(e);
        else if (e.getSource() == deliveryDateButton) chooseDeliveryDate(e);
        else if (e.getSource() == clearDeliveryDateButton) clearDeliveryDate(e);
        else if (e.getSource() == backButton) goBack(e);
        else if (e.getSource() == nextButton) nextOrSave(e);
        else if (e.getSource() == cancelButton) cancel(e);
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == immediateCheckBox) immediateChanged(e);
    }    
    
    // <editor-fold defaultstate="collapsed" desc=" Métodos miembro implementados ">

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Any key press on the table reaches deleteSelectedLine, which filters for the Delete key
        // itself.
        if (e.getSource() == detailsTable) deleteSelectedLine(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {}

    @Override
    public void keyTyped(KeyEvent e) {}
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Every click is forwarded; editSelectedLine ignores those that are not double clicks.
        if (e.getSource() == detailsTable) editSelectedLine(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }
    
    // </editor-fold>

    private void chooseCategory(ActionEvent e)
    {
        // The chooser is modal, so getSelected is read only after the user closes it; null means
        // nothing was chosen and the quotation is left as is.
        CategoryTreeDialog chooser = new CategoryTreeDialog(this, true);
        if (chooser.getSelected() == null) return;
        Category category = (Category) chooser.getSelected();
        quotation.categoryCode = category.code;
        categoryField.setText(category.name);
    }

    private void chooseCloseDate(ActionEvent e)
    {
        // A null result from the date dialog leaves the close date and its field unchanged.
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, quotation.closeDate);
        if (dialog.get() == null) return;
        quotation.closeDate = dialog.get();
        closeDateField.setText("" + quotation.closeDate);
    }

    private void chooseDueDate(ActionEvent e)
    {
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, quotation.dueDate);
        if (dialog.get() == null) return;
        quotation.dueDate = dialog.get();
        dueDateField.setText("" + quotation.dueDate);
    }

    private void chooseIssueDate(ActionEvent e)
    {
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, quotation.issueDate);
        if (dialog.get() == null) return;
        quotation.issueDate = dialog.get();
        issueDateField.setText("" + quotation.issueDate);
    }

    private void clearWarehouse(ActionEvent e)
    {
        // A code of 0 marks "no warehouse", which refreshStep uses to disable the clear button.
        quotation.warehouseCode = 0;
        quotation.warehouseName = "";
        quotation.warehouseDescription = "";
        warehouseField.setText("");
        // Called so the clear button is disabled now that no warehouse is set.
        refreshStep();
    }

    private void chooseWarehouse(ActionEvent e)
    {
        WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);
        if (chooser.getResult() == null) return;
        Warehouse warehouse = (Warehouse) chooser.getResult();
        // Unlike cost center, the name and description are copied whatever the warehouse id is.
        warehouseField.setText(warehouse.name);
        quotation.warehouseCode = warehouse.id;
        quotation.warehouseName = warehouse.name;
        quotation.warehouseDescription = warehouse.description;
        refreshStep();
    }

    private void immediateChanged(ItemEvent e)
    {
        // Selecting "immediate" discards any chosen delivery date; unselecting it leaves the date
        // field empty rather than restoring a date. The immediateDelivery flag itself is only
        // written from the checkbox when saving.
        if (immediateCheckBox.isSelected())
        {
            quotation.deliveryDate = null;
            deliveryDateField.setText("");
        }
        refreshStep();
    }

    private void addFreeItem(ActionEvent e)
    {
        // A free item starts as an empty detail with no product, so its productId stays as the new
        // object leaves it and refreshLineTable does no catalog lookup for it.
        QuotationDetail line = new QuotationDetail();
        ProductLineDialog dialog = new ProductLineDialog(this, true, line, quotation, mode);
        // A null result means the editor was cancelled and nothing is added.
        if (dialog.getResult() == null) return;
        quotation.addDetail((QuotationDetail) dialog.getResult());
        fillTable();
        refreshStep();
    }

    private void clearDeliveryDate(ActionEvent e)
    {
        quotation.deliveryDate = null;
        deliveryDateField.setText("");
        refreshStep();
    }

    private void chooseDeliveryDate(ActionEvent e)
    {
        // The current delivery date is passed as the dialog's starting value; it may be null when
        // none is set.
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, quotation.deliveryDate);
        if (dialog.get() == null) return;
        quotation.deliveryDate = dialog.get();
        // A concrete date and immediate delivery exclude each other, so picking a date clears both
        // the flag and the checkbox; the checkbox change triggers immediateChanged, which only
        // refreshes since the box is now unselected.
        quotation.immediateDelivery = 0;
        immediateCheckBox.setSelected(false);
        deliveryDateField.setText("" + quotation.deliveryDate);
        refreshStep();
    }

    private void addProduct(ActionEvent e)
    {
        // The quantity is asked before the product search; cancelling either dialog returns before
        // anything is added to the quotation.
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityFormat);
        if (quantity == null) return;
        QuotationDetail line = new QuotationDetail();
        // Numbering is one-based and follows the current count, e.g. with two lines already
        // present the new line gets number 3.
        line.lineNumber = quotation.lines.size() + 1;
        line.quantity = quantity;
        ProductSearchDialog chooser = new ProductSearchDialog(this, true);
        if (chooser.getSelectedProduct() == null) return;
        Product2 product = chooser.getSelectedProduct();
        line.description = product.name;
        line.productId = product.id;
        line.reference = product.reference;
        // Product fields are copied into the line so the detail keeps its own description,
        // reference, unit and type; the description may later be edited, which refreshLineTable
        // flags with "(*)".
        line.unit = product.unit.name;
        line.type = product.type;
        // The product's properties are wrapped in a new ItemProperties object rather than assigned
        // directly to the line.
        line.properties = new ItemProperties(product.properties);
        // The dialog edits a copy of the line: the copy it returns is the one that gets added; a
        // null result only means the user cancelled.
        ProductLineDialog dialog = new ProductLineDialog(this, true, line, quotation, mode);
        if (dialog.getResult() == null) return;
        quotation.addDetail((QuotationDetail) dialog.getResult());
        fillTable();
        refreshStep();
    }

    private void chooseCostCenter(ActionEvent e)
    {
        // The chosen id is always stored, but the name and description stay blank when that id is
        // 0, while the field still shows the chosen name.
        CostCenterDialog2 chooser = new CostCenterDialog2(this, true);
        if (chooser.getResult() == null) return;
        CostCenter costCenter = (CostCenter) chooser.getResult();
        costCenterField.setText(costCenter.name);
        quotation.costCenterCode = costCenter.id;
        quotation.costCenterName = "";
        quotation.costCenterDescription = "";
        if (costCenter.id != 0)
        {
            quotation.costCenterName = costCenter.name;
            quotation.costCenterDescription = costCenter.description;
        }
    }

    private void editSelectedLine(MouseEvent e)
    {
        // Only double clicks edit; single clicks fall through so normal row selection works.
        if (e.getClickCount() != 2) return;
        int selectedRow = detailsTable.getSelectedRow();
        // -1 means no row is selected.
        if (selectedRow == -1) return;
        // The table row index is used directly as the index into quotation.lines, so the table
        // must list lines in the same order as the quotation holds them.
        QuotationDetail line = (QuotationDetail) quotation.lines.get(selectedRow);
        QuotationDetail edited;
        // the editor depends on the kind of line
        if (line.kind == 0)
        {
            ProductLineDialog dialog = new ProductLineDialog(this, true, line, quotation, mode);
            if (dialog.getResult() == null) return;
            edited = (QuotationDetail) dialog.getResult();
        }
        else if (line.kind == 4)
        {
            ProductLineDialog dialog = new ProductLineDialog(this, true, line, quotation, mode);
            if (dialog.getResult() == null) return;
            edited = (QuotationDetail) dialog.getResult();
        }
        else
        {
            DocumentLineDialog dialog = new DocumentLineDialog(this, true, line, quotation, mode);
            if (dialog.getResult() == null) return;
            edited = (QuotationDetail) dialog.getResult();
        }
        // The edited copy replaces the original at the same position, so line order is kept.
        quotation.setDetail(edited, selectedRow);
        fillTable();
        refreshStep();
    }

    private void showQuotation()
    {
        // Every field except the issue date is cleared, since newQuotation carries the issue date
        // over from the previous quotation.
        if (quotation.issueDate != null) issueDateField.setText("" + quotation.issueDate);
        else issueDateField.setText("");
        dueDateField.setText("");
        closeDateField.setText("");
        deliveryDateField.setText("");
        warehouseField.setText("");
        categoryField.setText("");
        costCenterField.setText("");
        notesArea.setText("");
        deliveryTermsField.setText("");
        paymentField.setText("");
        placedInField.setText("");
        // If the box was checked, this fires immediateChanged, which also calls refreshStep.
        immediateCheckBox.setSelected(false);
        refreshLineTable();
    }

    private void newQuotation()
    {
        step = 0;
        reutil.Fecha date;
        // Reuses the last quotation's issue date so consecutive requests keep the same date; on
        // the first call, or without a date, a new reutil.Fecha is used.
        if (quotation != null && quotation.issueDate != null) date = quotation.issueDate;
        else date = new reutil.Fecha();
            
        quotation = new Quotation();
        quotation.issueDate = date;
        showQuotation();
        // With no cost center code the field shows a placeholder text instead of staying blank.
        if (quotation.costCenterCode == 0)
        {
            costCenterField.setText("* no clasificado *");
        }
        
        // Set after showQuotation, so any refreshStep fired while clearing fields still sees the
        // previous mode.
        mode = 3;
        
        refreshStep();
    }
    
    private void refreshStep()
    {
        // Disables both tabs, then re-enables only the current one, so the user can move between
        // tabs only with the Back and Next buttons; the bound 1 matches the two tabs added in
        // initComponents.
        for(int i = 0; i <= 1; i++)
            mainTabs.setEnabledAt(i, false);
        mainTabs.setEnabledAt(step, true);
        mainTabs.setSelectedIndex(step);
        // Example: step 0 shows "Siguiente >", step 1 shows "Guardar", matching the save branch in
        // nextOrSave.
        if (step < 1) nextButton.setText("Siguiente >");
        else nextButton.setText("Guardar");
        // The null checks cover refreshStep being reached while quotation is not yet assigned.
        clearWarehouseButton.setEnabled(quotation != null && quotation.warehouseCode != 0);
        clearDeliveryDateButton.setEnabled(quotation != null && quotation.deliveryDate != null);
    }
    
    private void refreshLineTable()
    {
        // Rows are rebuilt from scratch on every call, with three columns: position, quantity and
        // description.
        Vector details = quotation.getDetails();
        reutil.Informe table = new reutil.Informe();
        for (int i = 0; i < details.size(); i++)
        {
            QuotationDetail line = (QuotationDetail) details.get(i);
            Object[] row = new Object[3];
            // The first column shows the one-based position, e.g. the third line shows "3.-",
            // regardless of the line's stored lineNumber.
            row[0] = i + 1 + ".-";
            row[1] = line.quantity;
            row[2] = line.description;
            // A productId of 0 means a free item, so no catalog lookup is made for it.
            if (line.productId != 0)
            {
                String name;
                try
                {
                    name = AppContext.CatalogService.getProductName(AppContext.Session, line.productId);
                }
                catch(Exception ex)
                {
                    UtilI.showError(this, ex);
                    // On a lookup failure the method returns before UtilI.fillTable, so the table
                    // keeps showing the previous rows.
                    return;
                }
                // mark lines whose description differs from the catalog name
                if (!name.equals(line.description)) row[2] = "(*)" + line.description;
            }
            table.agregarFila(Util.toVector(row));
        }
        table.setTitulosColumnas(new String[]{" ", "Cantidad", "\u00cdtem"});
        // Marks column 1 as a quantity column so formatearCifras formats it as a figure.
        table.setTipoCol(1, reutil.Informe.COL_CANT);
        table.formatearCifras(new int[]{1});
        // Column widths are given in the same order as the titles: position, quantity and item.
        int[] widths = {7, 11, 82};
        UtilI.fillTable(detailsTable, widths, table);
    }

    private void deleteSelectedLine(KeyEvent e)
    {
        // 127 is KeyEvent.VK_DELETE; every other key is ignored.
        if (e.getKeyCode() != 127) return;
        int selectedRow = detailsTable.getSelectedRow();
        if (selectedRow == -1) return;
        // Lines after the removed one move up by one; the table is rebuilt so positions shown
        // match again.
        quotation.removeDetail(selectedRow);
        fillTable();
        refreshStep();
    }
    
    private void nextOrSave(ActionEvent e)
    {
        // Commits any cell or field edits still in progress before values are read from the form.
        UtilI.commitEdits(this);
        if (step == 0)
        {
            // Step 0 cannot be left without at least one detail line.
            if (quotation.getDetails().size() == 0)
            {
                UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle.");
                return;
            }
            // Notes are copied only when leaving step 0, so edits made after going back need
            // another pass through Next to be saved.
            quotation.notes = Util.formatear(notesArea.getText());
        }
        else if (step == 1)
        {
            quotation.deliveryTerms = deliveryTermsField.getText();
            quotation.paymentTerms = paymentField.getText();
            quotation.placedIn = placedInField.getText();
            // The flag is reset and then set to 1 only if the box is checked, so the saved value
            // always mirrors the checkbox at save time.
            quotation.immediateDelivery = 0;
            if (immediateCheckBox.isSelected()) quotation.immediateDelivery = 1;
            try
            {
                // The service returns the number assigned to the saved quotation, which is then
                // shown to the user.
                quotation.number = AppContext.CatalogService.saveQuotation(AppContext.Session, quotation);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                // On failure the dialog stays on step 1 with all entered data kept, so saving can
                // be retried.
                return;
            }
            UtilI.showMessage(this, "La Solicitud de Cotizaci\u00f3n No." + quotation.number + " ha sido guardada con \u00e9xito.");
            // A successful save resets the wizard to step 0 with a new quotation, keeping the
            // dialog open for the next request; the return skips the step increment below.
            newQuotation();
            return;
        }
        // Only reached from step 0, so step becomes 1.
        step++;
        refreshStep();
    }
    
    private void goBack(ActionEvent e)
    {
        // Already at the first step, so there is nothing to go back to.
        if (step == 0) return;
        step--;
        refreshStep();
    }
    
    private void cancel(ActionEvent e)
    {
        // Cancel discards the current quotation without asking for confirmation and keeps the
        // dialog open with a fresh one.
        newQuotation();
    }
    
    
}

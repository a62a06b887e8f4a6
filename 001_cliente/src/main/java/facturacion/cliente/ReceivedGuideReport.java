/*
 * Builds a received-guides detail report from optional filters (supplier, period, category or
 * subcategory, item, description text), a sort order and a price view, then shows the rows and a
 * totals table and can export them as HTML. Each "..." button opens a picker, stores the chosen
 * value in a field, shows it in a read-only box and ticks the matching checkbox. The supplier,
 * period, item and category checkbox handlers untick their box while no value is stored, so a
 * ticked box among these four means its value exists. queryReport reads only ticked filters,
 * passes -1 or null for the rest, keeps the returned Informe in report and fills both tables;
 * export is enabled only once report is non-null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class ReceivedGuideReport extends javax.swing.JDialog implements ActionListener,ItemListener,MouseListener {
    
    /**
     * Supplier picked in chooseSupplier; null until a pick succeeds, and supplierToggled keeps
     * supplierCheckBox unticked while it is null.
     */
    private Supplier2 supplier;
    /**
     * Period from VObtPeriodo; it is also handed back to that dialog as its starting value on the
     * next pick.
     */
    private Periodo period;    
    /**
     * category and subcategory are mutually exclusive: chooseCategory sets one and nulls the
     * other, so queryReport uses category.id when category is non-null and subcategory.id
     * otherwise.
     */
    private Category category;
    private Subcategory subcategory;
    /**
     * Item picked in chooseItem; null until then, and itemToggled keeps itemCheckBox unticked
     * while it is null.
     */
    private Product2 item;
    /**
     * Result of the last successful query; stays null until one succeeds, which keeps exportButton
     * disabled, and a failed query leaves the previous result here.
     */
    private Informe report;
    
    /**
     * refreshControls runs before any query, so the export button starts disabled and the
     * description box starts read-only.
     */
    public ReceivedGuideReport(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        refreshControls();
        queryButton.requestFocus();
        UtilI.showWindow(this);
    }
    
    /**
     * Called at start-up, after each successful query and after the description checkbox changes,
     * so these two states never lag behind report or the checkbox.
     */
    private void refreshControls() {
        exportButton.setEnabled(report != null);
        descriptionField.setEditable(descriptionCheckBox.isSelected());
    }    
    
    /**
     * Both tables start with empty models; UtilI.fillTable replaces their contents after a query.
     * The dialog itself is registered as listener on every button, every filter checkbox and the
     * detail table, and the dispatch methods below route events by source.
     */
    private void initComponents() {
        priceViewGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        detailsPanel = new javax.swing.JPanel();
        detailScrollPane = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        optionsPanel = new javax.swing.JPanel();
        formPanel = new javax.swing.JPanel();
        supplierButton = new javax.swing.JButton();
        supplierField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        periodCheckBox = new javax.swing.JCheckBox();
        supplierCheckBox = new javax.swing.JCheckBox();
        itemButton = new javax.swing.JButton();
        itemField = new javax.swing.JTextField();
        itemCheckBox = new javax.swing.JCheckBox();
        orderCombo = new javax.swing.JComboBox();
        orderLabel = new javax.swing.JLabel();
        priceLabel = new javax.swing.JLabel();
        asIsRadio = new javax.swing.JRadioButton();
        withTaxRadio = new javax.swing.JRadioButton();
        withoutTaxRadio = new javax.swing.JRadioButton();
        categoryCheckBox = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        descriptionField = new javax.swing.JTextField();
        descriptionCheckBox = new javax.swing.JCheckBox();
        summaryScrollPane = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Guías recibidas");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de Guías", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        detailsPanel.setLayout(new java.awt.BorderLayout());

        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailTable.addMouseListener(this);

        detailScrollPane.setViewportView(detailTable);

        detailsPanel.add(detailScrollPane, java.awt.BorderLayout.CENTER);

        mainPanel.add(detailsPanel, java.awt.BorderLayout.CENTER);

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 270));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        formPanel.add(supplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        supplierField.setEditable(false);
        formPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        formPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        formPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        periodCheckBox.setText("Período");
        periodCheckBox.addItemListener(this);
        formPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        supplierCheckBox.setText("Proveedor");
        supplierCheckBox.addItemListener(this);
        formPanel.add(supplierCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        itemButton.setText("...");
        itemButton.addActionListener(this);
        formPanel.add(itemButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 117, -1, -1));

        itemField.setEditable(false);
        formPanel.add(itemField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 288, -1));

        itemCheckBox.setText("Ítem");
        itemCheckBox.addItemListener(this);
        formPanel.add(itemCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        // queryReport sends getSelectedIndex to the report service, so the position of each of
        // these four entries is what selects the order; reordering them changes the meaning of
        // each choice.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Fecha->Proveedor->Guía", "Fecha->Ítem", "Proveedor->Guía", "Ítem->Proveedor->Guía" }));
        formPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 198, -1));

        orderLabel.setText("Ordenamiento");
        formPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        priceLabel.setText("Vista de Precios");
        formPanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

        // The three radios share one group so exactly one price view is selected; asIsRadio starts
        // selected, which matches the AS_IS default in queryReport.
        priceViewGroup.add(asIsRadio);
        asIsRadio.setSelected(true);
        asIsRadio.setText("tal cual son");
        formPanel.add(asIsRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, -1, -1));

        priceViewGroup.add(withTaxRadio);
        withTaxRadio.setText("con iva");
        formPanel.add(withTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 171, -1, -1));

        priceViewGroup.add(withoutTaxRadio);
        withoutTaxRadio.setText("sin iva");
        formPanel.add(withoutTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 171, -1, -1));

        categoryCheckBox.setText("Categoría");
        categoryCheckBox.addItemListener(this);
        formPanel.add(categoryCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        categoryField.setEditable(false);
        formPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        formPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 207, 378, 27));
        // No editable flag is set here; refreshControls makes the box editable only while
        // descriptionCheckBox is ticked.
        formPanel.add(descriptionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 171, -1));

        descriptionCheckBox.setText("Descripción");
        descriptionCheckBox.addItemListener(this);
        formPanel.add(descriptionCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        optionsPanel.add(formPanel, java.awt.BorderLayout.WEST);

        summaryScrollPane.setPreferredSize(new java.awt.Dimension(225, 402));

        summaryTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        summaryScrollPane.setViewportView(summaryTable);

        optionsPanel.add(summaryScrollPane, java.awt.BorderLayout.EAST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Events from any source not listed are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == supplierButton) {
            chooseSupplier(e);
        } else if (e.getSource() == periodButton) {
            choosePeriod(e);
        } else if (e.getSource() == itemButton) {
            chooseItem(e);
        } else if (e.getSource() == categoryButton) {
            chooseCategory(e);
        } else if (e.getSource() == queryButton) {
            queryReport(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        }
    }

    /**
     * Fires for both ticking and unticking; the toggled handlers do not look at the direction,
     * only at whether a value has been chosen.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == periodCheckBox) {
            periodToggled(e);
        } else if (e.getSource() == supplierCheckBox) {
            supplierToggled(e);
        } else if (e.getSource() == itemCheckBox) {
            itemToggled(e);
        } else if (e.getSource() == categoryCheckBox) {
            categoryToggled(e);
        } else if (e.getSource() == descriptionCheckBox) {
            descriptionToggled(e);
        }
    }

    /**
     * Only clicks on the detail table are forwarded; the remaining MouseListener methods are empty
     * because the interface requires them.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == detailTable) {
            handleTableClick(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
    
    /**
     * The dialog is built as modal and its selection is read as soon as the constructor returns; a
     * null selection means nothing was chosen, and the earlier choice stays.
     */
    private void chooseCategory(ActionEvent e) {
        CategoryTreeDialog dlg = new CategoryTreeDialog(this, true);
        if (dlg.getSelected() == null) {
        	return;
        }
        // isCategoryNode decides which type the selection is cast to and which of the two fields
        // is cleared.
        if (dlg.isCategoryNode()) {
            category = (Category)dlg.getSelected();
        	subcategory = null;
        } else {
        	subcategory = (Subcategory)dlg.getSelected();
        	category = null;
        }
        // The field is assigned before the box is ticked, so categoryToggled, fired by
        // setSelected(true), finds a value and leaves the tick in place.
        categoryField.setText(dlg.getSelectedText());
        categoryCheckBox.setSelected(true);
        queryButton.requestFocus();
    }
    
    /**
     * Unticks the box again when neither a category nor a subcategory has been chosen; with a
     * value present, both tick and untick are kept.
     */
    private void categoryToggled(ItemEvent e) {
        if (category == null && subcategory == null) {
            categoryCheckBox.setSelected(false);
        }
    }

    /**
     * Same pattern as chooseCategory: a null selection returns early and leaves the previous item,
     * and item is stored before the tick so itemToggled keeps it.
     */
    private void chooseItem(ActionEvent e) {
        SelectItemDialog dlg = new SelectItemDialog(this, true);
        if (dlg.getSelection() == null) {
            return;
        }
        item = dlg.getSelection();
        itemField.setText(item + "");
        itemCheckBox.setSelected(true);
        queryButton.requestFocus();
    }
    
    private void itemToggled(ItemEvent e) {
        if (item == null) {
            itemCheckBox.setSelected(false);
        }
    }
    
    /**
     * Unticks the box while no period has been picked, so queryReport never sends a ticked but
     * null period.
     */
    private void periodToggled(ItemEvent e) {
        if (period == null) {
            periodCheckBox.setSelected(false);
        }
    }
    
    private void supplierToggled(ItemEvent e) {
        if (supplier == null) {
            supplierCheckBox.setSelected(false);
        }
    }    
    
    /**
     * Reachable only while exportButton is enabled, that is after a successful query has set
     * report; the file name is passed to Informe.exportar, and any exception is shown to the user.
     */
    private void exportReport(ActionEvent e) {
        try {
            report.exportar(this, "Informe_DetallesDeCompras.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }
    
    /**
     * The current period is passed in as the dialog's starting value; a null result leaves the
     * previous period and the checkbox untouched.
     */
    private void choosePeriod(ActionEvent e) {
        VObtPeriodo dlg = new VObtPeriodo(this, null, period);
        if (dlg.get() == null) {
             return;
        }
        period = dlg.get();
        periodField.setText(period + "");
        periodCheckBox.setSelected(true);
        queryButton.requestFocus();
    }
    
    /**
     * The text box shows the supplier's name; supplier is stored before the tick so
     * supplierToggled keeps it.
     */
    private void chooseSupplier(ActionEvent e) {
        SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        supplier = (Supplier2)dlg.getSelected();
        supplierField.setText(supplier.name);
        supplierCheckBox.setSelected(true);
        queryButton.requestFocus();
    }

    /**
     * Only a double click with a selected row gets past these two checks.
     */
    private void handleTableClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        if (detailTable.getSelectedRow() == -1) {
            return;
        }
    }

    /**
     * Pending edits are committed before any control is read. A filter that is not ticked is sent
     * as -1 (ids) or null (period, description). Example: only the supplier ticked, with id 7, and
     * the default price view gives query(session, selected order index, 7, null, -1, -1, -1, null,
     * AS_IS).
     */
    private void queryReport(ActionEvent e) {
        UtilI.commitEdits(this);
        int categID = -1, subcategID = -1, supplierID = -1;
        // This local shadows the field; the field is read through this.period below.
        Periodo period = null;
        int itemID = -1; String description = null;
        int guideType = DocumentTypes.AS_IS;
        // A ticked category box guarantees one of category or subcategory is set, because
        // chooseCategory sets one of them before ticking and categoryToggled unticks the box while
        // both are null.
        if (categoryCheckBox.isSelected()) {
            if (category != null) {
                categID = category.id;
            } else {
                subcategID = subcategory.id;
            }
         }
         if (supplierCheckBox.isSelected()) {
            supplierID = supplier.id;
         }
         if (periodCheckBox.isSelected()) {
            period = this.period;
         }
         if (itemCheckBox.isSelected()) {
             itemID = item.id;
         }
         // The description box has no guard; when it is ticked, its text is sent as typed, even if
         // empty.
         if (descriptionCheckBox.isSelected()) {
             description = descriptionField.getText();
         }
         // With neither of these radios selected, asIsRadio is the selected one and guideType
         // keeps AS_IS.
         if (withoutTaxRadio.isSelected()) {
             guideType = DocumentTypes.WITHOUT_TAX;
         } else if (withTaxRadio.isSelected()) {
             guideType = DocumentTypes.WITH_TAX;
         }
         // On failure the error is shown and the method returns before touching the tables, so
         // they and report keep the previous result.
         try {
            report = AppContext.ReportService.query(AppContext.Session, orderCombo.getSelectedIndex(), supplierID,
            period, categID, subcategID, itemID, description, guideType);
         } catch (Exception ex) {
             UtilI.showError(this, ex);
             return ;
         }
         // Nine widths for the detail table and two for the totals table built from
         // report.getInfTotales().
         int[] colWidths = {6, 10, 9, 20, 10, 24, 9, 7, 5};
         UtilI.fillTable(detailTable, colWidths, report);
         int[] colWidths2 = {60, 40};
         UtilI.fillTable(summaryTable, colWidths2, report.getInfTotales());
         // Now that report is non-null, this enables exportButton.
         refreshControls();
    }

    /**
     * refreshControls runs first so the box is already editable when it gets focus; unticking
     * makes it read-only and leaves focus where it is.
     */
    private void descriptionToggled(ItemEvent e) {
        refreshControls();
        if (descriptionCheckBox.isSelected()) {
            descriptionField.requestFocus();
        }
    }

    /**
     * Components built in initComponents; the ones read by the methods above are the filter
     * checkboxes, their text boxes, the radios, orderCombo and the two tables.
     */
    private javax.swing.JRadioButton asIsRadio;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton categoryButton;
    private javax.swing.JCheckBox categoryCheckBox;
    private javax.swing.JTextField categoryField;
    private javax.swing.JRadioButton withoutTaxRadio;
    private javax.swing.JRadioButton withTaxRadio;
    private javax.swing.JCheckBox descriptionCheckBox;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JScrollPane detailScrollPane;
    private javax.swing.JTable detailTable;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JButton itemButton;
    private javax.swing.JCheckBox itemCheckBox;
    private javax.swing.JTextField itemField;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton periodButton;
    private javax.swing.JCheckBox periodCheckBox;
    private javax.swing.JTextField periodField;
    private javax.swing.JLabel priceLabel;
    private javax.swing.ButtonGroup priceViewGroup;
    private javax.swing.JButton queryButton;
    private javax.swing.JScrollPane summaryScrollPane;
    private javax.swing.JTable summaryTable;
    private javax.swing.JButton supplierButton;
    private javax.swing.JCheckBox supplierCheckBox;
    private javax.swing.JTextField supplierField;
    
}

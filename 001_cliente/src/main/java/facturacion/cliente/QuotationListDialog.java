/*
 * Shows a filterable list of sales quotations, a totals table, and the line detail of the selected
 * quotation. The customer, period, seller, customer type and both status filters each pair a check
 * box with a chooser dialog. The toggle handlers of those boxes clear the box when no value has
 * been chosen, so reloadQuotations can read the chosen entity whenever its box is selected.
 * reloadQuotations sends the filters to AppContext.ReportService and keeps the returned Informe in
 * quotationModel, which feeds the list, the totals table and the export. A row selection reaches
 * loadSelectedQuotation through QuotationSelectionListener, which fills the detail table; the row
 * buttons then change status in bulk or open a sale note.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Quote;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.IntString;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class QuotationListDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * If init fails, the dialog is disposed before it is ever shown.
     */
    public QuotationListDialog(JFrame parent, boolean modal) {
        super(parent, modal);

        if (!init())
            dispose();
    }

    /**
     * Builds the UI, sets the default filters and applies the permission rules, then shows the
     * window. It returns false only when the session seller cannot be loaded, which makes the
     * constructor dispose the dialog.
     */
    private boolean init() {
        buildUi();

        // The status filter row stays hidden, so only the status index row is offered to the user.
        statusPanel.setVisible(false);

        // Selection changes on the list drive the detail table and the button states through a
        // separate listener.
        quotationsTable.getSelectionModel().addListSelectionListener(new QuotationSelectionListener(this));

        // Default period from Periodo.ultMeses(6). It must be set before periodCheck is selected
        // below, because onPeriodToggled clears the box while dateRange is null.
        dateRange = Periodo.ultMeses(6);

        dateRangeField.setText(dateRange + "");

        periodCheck.setSelected(true);

        // Called before any search, so quotationModel is null and no row is selected: export,
        // change status and sale note all start disabled.
        updateButtons();

        //-- Sin este permiso: no incluir oficina y fijar el vendedor de la sesion

        if ( ! Permiso.ok(752) ) {
            includeOfficeCheck.setSelected(false);
            includeOfficeCheck.setEnabled(false);

            try {
                // Seller of the logged-in employee. It is assigned before sellerCheck is selected
                // so that onSellerToggled keeps the box checked.
                seller = AppContext.CatalogService.getSeller(AppContext.Session, AppContext.Session.idEmpleado);
            } catch (Exception exception) {
                UtilI.showError(this, exception);
                return false;
            }

            sellerField.setText(seller.user.name);
            sellerCheck.setSelected(true);
            // The seller filter is locked on, so every search is limited to this seller.
            sellerCheck.setEnabled(false);
            sellerButton.setEnabled(false);
        }

        UtilI.showWindow(this);

        return true;
    }

    /**
     * Recomputes button states from the current list and selection. Export needs a loaded list;
     * the two row actions need a selected row. Without permission 20002, change status stays
     * disabled even when a row is selected.
     */
    final void updateButtons() {
        exportButton.setEnabled(quotationModel != null);

        int selectedRow = quotationsTable.getSelectedRow();

        changeStatusButton.setEnabled(selectedRow != -1);
        issueSaleNoteButton.setEnabled(selectedRow != -1);

        if ( ! Permiso.ok(20002) )
            changeStatusButton.setEnabled(false);
    }

    /**
     * Loads the quotation of the selected row into selectedQuotation and redraws the detail table.
     * With no list or no selection, it clears the detail instead.
     */
    final void loadSelectedQuotation() {
        int row = quotationsTable.getSelectedRow();

        if (quotationModel == null || row < 0) {
            selectedQuotation = null;

            updateDetailTable();

            return;
        }

        // Column 2 of the list model holds the quotation's document id.
        int documentId = (Integer) quotationModel.get(row, 2);

        // Skips the remote fetch when the row still refers to the quotation already loaded, for
        // example when the selection event repeats for the same row.
        if (selectedQuotation != null && selectedQuotation.number == documentId)
            return;

        try {
            selectedQuotation = AppContext.DataAccess.getDocument(AppContext.Session, (long) documentId, DocumentTypes.QUOTE);
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            // On a failed fetch, selectedQuotation and the detail table keep their previous
            // contents.
            return;
        }

        updateDetailTable();
    }

    /**
     * Rebuilds the detail Informe from selectedQuotation, one row per document line with 8
     * columns. When costs are hidden, the supplier and margin columns are removed and the width
     * array shrinks from 8 to 6 entries. Both width arrays add up to 100.
     */
    private void updateDetailTable() {
        String[] headers = {"No.", "Cantidad", "Proveedor", "Margen", "Descripci\u00f3n", "Precio Unit.", "desc", "Total"};
        Informe reportData = new Informe(headers);

        reportData.setTipoCol(1, Informe.COL_CANT);
        reportData.setTipoCol(5, Informe.COL_PREC);

        // Applies number formatting to quantity, margin, unit price, discount and total.
        reportData.formatearCifras(new int[]{1, 3, 5, 6, 7});

        // With no quotation, only the headers are shown, using the same column layout as a filled
        // table.
        if (selectedQuotation == null) {
            if (AppContext.showCosts) {
                int[] columnWidths = {5, 9, 19, 9, 32, 10, 7, 9};
                UtilI.fillTable(detailTable, columnWidths, reportData);
            } else {
                reportData.eliminarColumna("Proveedor", true);
                reportData.eliminarColumna("Margen", true);
                int[] columnWidths = {5, 9, 60, 10, 7, 9};
                UtilI.fillTable(detailTable, columnWidths, reportData);
            }
            return;
        }

        Vector<DocumentLine> details = new Vector<>();

        // Lines are loaded only when detailMode is 0. Any other mode leaves the vector empty, so
        // the table shows headers only.
        if (selectedQuotation.detailMode == 0)
            details = selectedQuotation.getLines();

        Object[][] rows = new Object[details.size()][8];

        for (int i = 0; i < details.size(); i++) {
            // Row numbers are 1-based for display.
            rows[i][0] = i + 1;

            DocumentLine detail = details.elementAt(i);

            //-- Nombre del proveedor

            if (detail.supplierId != 0) {
                try {
                    rows[i][2] = AppContext.CatalogService.getSupplierName(AppContext.Session, detail.supplierId);
                } catch (Exception exception) {
                    UtilI.showError(this, exception);
                    // Any lookup failure aborts the whole rebuild before setDatos, so the detail
                    // table keeps its previous rows.
                    return;
                }
            } else {
                rows[i][2] = "";
            }

            //-- Margen

            if (detail.cost.compareTo(BigDecimal.ZERO) != 0)  //-- Solo mostrar el margen, si el costo es un dato significativo
                rows[i][3] = Util.getCifraConPuntos(detail.grossMargin.subtract(detail.marginDeduction), 0);
            else
                rows[i][3] = "";

            //-- Cantidad y precio unitario

            if (Product2.isItem(detail.lineType)) {    //-- Mostrar valores normales si el producto es VALORADO
                rows[i][1] = detail.quantity;

                // The unit price is formatted in the quotation's currency with
                // Informe.N_DEC_MIN_VISTOS_PREC as the minimum number of visible decimals.
                rows[i][5] = Util.formatPrice(detail.unitPrice, selectedQuotation.currency, Informe.N_DEC_MIN_VISTOS_PREC);
            } else { //-- Solo mostrar la descripcion
                rows[i][1] = rows[i][5] = "";
            }

            //-- Descripcion

            rows[i][4] = detail.description;

            String currentItemTitle = "";

            try {
                currentItemTitle = AppContext.CatalogService.getItemTitle(AppContext.Session, detail.itemId);
            } catch (Exception exception) {
                UtilI.showError(this, exception);
                return;
            }

            // The comparison ignores case, so "Cable" against "CABLE" is not marked.
            if ( ! currentItemTitle.equalsIgnoreCase(detail.description) )    //-- La descripcion difiere del titulo del item: marcar
                rows[i][4] = "(*)" + detail.description;

            //-- Descuentos

            rows[i][6] = "";    //-- Lo dejo vacio por si no tiene descuentos

            // A percentage discount takes precedence: with 10% and an amount both set, only "-10%"
            // is shown. The amount is shown only when the percentage is zero.
            if (detail.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                rows[i][6] = "-" + Util.getCifraConPuntos(detail.discountPercent, 0) + "%";

            else if (detail.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                rows[i][6] = "-" + Util.formatPrice(detail.discountAmount, selectedQuotation.currency, Informe.N_DEC_MIN_VISTOS_PREC);

            //-- Totales de fila

            rows[i][7] = Util.getSValorTotalPantalla(detail.total, selectedQuotation.currency);
        }

        reportData.setDatos(rows);

        if (AppContext.showCosts) {
            int[] columnWidths = {5, 9, 19, 9, 32, 10, 7, 9};
            UtilI.fillTable(detailTable, columnWidths, reportData);
        } else {
            reportData.eliminarColumna("Proveedor", true);
            reportData.eliminarColumna("Margen", true);
            int[] columnWidths = {5, 9, 60, 10, 7, 9};
            UtilI.fillTable(detailTable, columnWidths, reportData);
        }
    }

    /**
     * Creates and lays out every component. Each component registers this dialog as its listener,
     * and the dispatch methods below route events by source. The filter area uses absolute
     * coordinates, so moving a row means editing its constraints by hand.
     */
    private void buildUi() {
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsContentPanel = new JPanel();
        searchPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();
        filtersScroll = new JScrollPane();
        filtersPanel = new JPanel();
        sellerButton = new JButton();
        customerButton = new JButton();
        customerField = new JTextField();
        periodButton = new JButton();
        dateRangeField = new JTextField();
        sellerField = new JTextField();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        customerCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        sellerCheck = new JCheckBox();
        includeOfficeCheck = new JCheckBox();
        customerTypeCheck = new JCheckBox();
        validityCheck = new JCheckBox();
        validityDaysField = new JTextField();
        customerTypeField = new JTextField();
        customerTypeButton = new JButton();
        overdueCheck = new JCheckBox();
        daysLabel = new JLabel();
        statusPanel = new JPanel();
        statusCheck = new JCheckBox();
        statusField = new JTextField();
        statusButton = new JButton();
        statusIndexPanel = new JPanel();
        statusIndexCheck = new JCheckBox();
        statusIndexField = new JTextField();
        statusIndexButton = new JButton();
        quotationsPanel = new JPanel();
        quotationsScroll = new JScrollPane();
        quotationsTable = new JTable();
        buttonPanel = new JPanel();
        changeStatusButton = new JButton();
        spacerLabel = new JLabel();
        issueSaleNoteButton = new JButton();
        detailsPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        // Closing the dialog disposes it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Cotizaciones");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(484, 221));
        optionsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(235, 402));

        totalsTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, "East");

        optionsContentPanel.setLayout(new BorderLayout());

        searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        searchPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        searchPanel.add(exportButton);

        optionsContentPanel.add(searchPanel, "South");

        filtersScroll.setBorder(null);

        filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        customerButton.setText("...");
        customerButton.addActionListener(this);
        filtersPanel.add(customerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 63, -1, -1));

        customerField.setEditable(false);
        filtersPanel.add(customerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filtersPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        dateRangeField.setEditable(false);
        filtersPanel.add(dateRangeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        orderCombo.setModel(new DefaultComboBoxModel<>(new String[] {"Cotizaci\u00f3n", "Vendedor->Cotizaci\u00f3n", "Cliente->Cotizaci\u00f3n"}));
        filtersPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        customerCheck.setText("Cliente");
        customerCheck.addItemListener(this);
        filtersPanel.add(customerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        periodCheck.setText("Per\u00edodo Emisi\u00f3n");
        periodCheck.addItemListener(this);
        filtersPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        includeOfficeCheck.setSelected(true);
        includeOfficeCheck.setText("Incluir oficina");
        filtersPanel.add(includeOfficeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

        customerTypeCheck.setText("Tipo Cliente");
        customerTypeCheck.addItemListener(this);
        filtersPanel.add(customerTypeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        validityCheck.setSelected(true);
        validityCheck.setText("c/saldo validez hasta");
        validityCheck.addItemListener(this);
        filtersPanel.add(validityCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        validityDaysField.addActionListener(this);
        filtersPanel.add(validityDaysField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 36, -1));

        customerTypeField.setEditable(false);
        filtersPanel.add(customerTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 171, -1));

        customerTypeButton.setText("...");
        customerTypeButton.addActionListener(this);
        filtersPanel.add(customerTypeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 144, -1, -1));

        overdueCheck.setText("vencidas");
        filtersPanel.add(overdueCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 171, -1, -1));

        daysLabel.setText("d\u00edas");
        filtersPanel.add(daysLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(173, 174, -1, -1));

        statusPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        statusCheck.setText("Estado");
        statusCheck.addItemListener(this);
        statusPanel.add(statusCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));

        statusField.setEditable(false);
        statusPanel.add(statusField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 0, 171, -1));

        statusButton.setText("...");
        statusButton.addActionListener(this);
        statusPanel.add(statusButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 0, -1, -1));

        // The status row sits at y 225, below the include-office box at y 198. The status index
        // row sits at y 117, between the seller and customer type rows.
        filtersPanel.add(statusPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 225, 378, 27));

        statusIndexPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        statusIndexCheck.setText("Estado");
        statusIndexCheck.addItemListener(this);
        statusIndexPanel.add(statusIndexCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));

        statusIndexField.setEditable(false);
        statusIndexPanel.add(statusIndexField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 0, 171, -1));

        statusIndexButton.setText("...");
        statusIndexButton.addActionListener(this);
        statusIndexPanel.add(statusIndexButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 0, -1, -1));

        filtersPanel.add(statusIndexPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 378, 27));

        filtersScroll.setViewportView(filtersPanel);

        optionsContentPanel.add(filtersScroll, "Center");

        optionsPanel.add(optionsContentPanel, "Center");

        mainPanel.add(optionsPanel, "North");

        quotationsPanel.setBorder(BorderFactory.createTitledBorder(null, "Cotizaciones", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        quotationsPanel.setLayout(new BorderLayout());

        quotationsTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        // Key and mouse events on the list table are forwarded to onTableKey and
        // onTableDoubleClick.
        quotationsTable.addKeyListener(this);
        quotationsTable.addMouseListener(this);
        quotationsScroll.setViewportView(quotationsTable);

        quotationsPanel.add(quotationsScroll, "Center");

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        changeStatusButton.setText("modificar estado..");
        changeStatusButton.addActionListener(this);
        buttonPanel.add(changeStatusButton);

        spacerLabel.setText("        ");
        buttonPanel.add(spacerLabel);

        issueSaleNoteButton.setText("Emitir Nota Venta");
        issueSaleNoteButton.addActionListener(this);
        buttonPanel.add(issueSaleNoteButton);

        quotationsPanel.add(buttonPanel, "South");

        mainPanel.add(quotationsPanel, "Center");

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de la Cotizaci\u00f3n seleccionada", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailsPanel.setAlignmentX(0.0F);
        detailsPanel.setAlignmentY(0.0F);
        detailsPanel.setMaximumSize(new Dimension(2147483647, 155));
        detailsPanel.setMinimumSize(new Dimension(35, 155));
        detailsPanel.setPreferredSize(new Dimension(464, 110));
        detailsPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        detailScroll.setViewportView(detailTable);

        detailsPanel.add(detailScroll, "Center");

        mainPanel.add(detailsPanel, "South");

        getContentPane().add(mainPanel, "Center");

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == searchButton) {
            search(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == sellerButton) {
            chooseSeller(evt);
        } else if (evt.getSource() == customerButton) {
            chooseCustomer(evt);
        } else if (evt.getSource() == periodButton) {
            choosePeriod(evt);
        } else if (evt.getSource() == validityDaysField) {
            searchOnValidityEnter(evt);
        } else if (evt.getSource() == customerTypeButton) {
            chooseCustomerType(evt);
        } else if (evt.getSource() == statusIndexButton) {
            chooseStatusIndex(evt);
        } else if (evt.getSource() == changeStatusButton) {
            changeStatus(evt);
        } else if (evt.getSource() == issueSaleNoteButton) {
            issueSaleNote(evt);
        } else if (evt.getSource() == this.statusButton) {
            chooseStatus(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == customerCheck) {
            onCustomerToggled(evt);
        } else if (evt.getSource() == periodCheck) {
            onPeriodToggled(evt);
        } else if (evt.getSource() == sellerCheck) {
            onSellerToggled(evt);
        } else if (evt.getSource() == customerTypeCheck) {
            onCustomerTypeToggled(evt);
        } else if (evt.getSource() == validityCheck) {
            onValidityToggled(evt);
        } else if (evt.getSource() == statusIndexCheck) {
            onStatusIndexToggled(evt);
        } else if (evt.getSource() == statusCheck) {
            onStatusToggled(evt);
        }

    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getSource() == quotationsTable) {
            onTableKey(e);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == quotationsTable) {
            onTableDoubleClick(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

//============================================================================================================================== PRIVADO

    private void onStatusIndexToggled(ItemEvent evt) {
        if (statusIndex == -1)
            statusIndexCheck.setSelected(false);
    }

    /**
     * Picks a status index for filtering. When the dialog returns -1, the previous choice is kept.
     * Otherwise the name comes from Quote.STATUS_NAMES and the filter is turned on.
     */
    private void chooseStatusIndex(ActionEvent evt) {
        QuoteStatusDialog dialog = new QuoteStatusDialog(this, true);

        if (dialog.getSelectedId() == -1)
            return;

        statusIndex = dialog.getSelectedId();

        statusIndexField.setText(Quote.STATUS_NAMES[statusIndex]);

        statusIndexCheck.setSelected(true);
    }

    private void onSellerToggled(ItemEvent evt) {
        if (seller == null)
            sellerCheck.setSelected(false);
    }

    /**
     * Stores the chosen seller and turns the filter on. A null result leaves the previous seller
     * untouched.
     */
    private void chooseSeller(ActionEvent evt) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);

        if (dialog.getSelected() == null)
            return;

        seller = (Seller) dialog.getSelected();

        sellerField.setText(seller.user.name);

        sellerCheck.setSelected(true);
    }

    /**
     * A double click opens the quotation of the selected row in a non-modal QuotationDialog, but
     * only with at least one of permissions 750, 754, 760 or 764. Without any of them, the double
     * click does nothing.
     */
    private void onTableDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() != 2 || quotationModel == null)
            return;

        int row = quotationsTable.getSelectedRow();

        if (row == -1)
            return;

        int documentId = (Integer) quotationModel.get(row, 2);

        if ( Permiso.ok(750)
                ||
             Permiso.ok(754)
                ||
             Permiso.ok(760)
                ||
             Permiso.ok(764) )
            new QuotationDialog(this, false, documentId);
    }

    private void onTableKey(KeyEvent evt) {
        updateButtons();
    }

    /**
     * Exports the current list model as HTML. The button is enabled only after a search, so
     * quotationModel is loaded here.
     */
    private void exportReport(ActionEvent evt) {
        try {
            quotationModel.exportar(this, "Informe_ListadoCotizacionesVenta.html");

        } catch (Exception exception) {
            UtilI.showError(this, exception);
        }
    }

    private void onCustomerToggled(ItemEvent evt) {
        if (customer == null)
            customerCheck.setSelected(false);
    }

    private void onPeriodToggled(ItemEvent evt) {
        if (dateRange == null)
            periodCheck.setSelected(false);
    }

    /**
     * Opens the period chooser with the current range. A null result keeps the range, while a new
     * one updates the field and turns the filter on.
     */
    private void choosePeriod(ActionEvent evt) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, dateRange);

        if (dialog.get() == null)
            return;

        dateRange = dialog.get();

        dateRangeField.setText(dateRange + "");

        periodCheck.setSelected(true);
    }

    /**
     * Runs a fresh search and scrolls the list back to the top.
     */
    private void search(ActionEvent evt) {
        reloadQuotations(true);
    }

    /**
     * Collects the filters and reloads the list and totals. Unchecked filters are sent as -1 (null
     * for the period), and the local dateRange hides the field of the same name. When reload is
     * false, as after a status change, the scroll position is kept.
     */
    private void reloadQuotations(boolean reload) {
        // Pending edits in text fields are committed first, so the validity days typed last are
        // the ones read.
        UtilI.commitEdits(this);

        int customerId = -1, sellerId = -1;
        Periodo dateRange = null;
        int iStatusIndex = -1;

        boolean includeOffice = includeOfficeCheck.isSelected();

        if (customerCheck.isSelected())
            customerId = customer.id;

        if (periodCheck.isSelected())
            dateRange = this.dateRange;

        if (sellerCheck.isSelected())
            sellerId = seller.user.id;

        if (statusIndexCheck.isSelected())
            iStatusIndex = statusIndex;

        int iCustomerType = -1;

        if (customerTypeCheck.isSelected())
            iCustomerType = customerType.id;

        int status = -1;

        if (statusCheck.isSelected())
            status = this.status.id;

        int days = -1;

        // An empty days field with the box checked sends -1, just like an unchecked box. Text that
        // Validador.esInt rejects stops the search and leaves the previous list on screen.
        if (validityCheck.isSelected() && validityDaysField.getText().length() > 0) {
            if ( ! Validador.esInt(validityDaysField.getText(), 0) ) {
                UtilI.showMessage(this, "Indique una correcta cantidad de días de saldo de validez");
                validityDaysField.requestFocus();
                return;
            }

            days = Integer.parseInt(validityDaysField.getText());
        }

        try {
            // The combo index (0 to 2) selects the sort order. overdueCheck is passed as it
            // stands, whether or not the validity box is checked.
            quotationModel = AppContext.ReportService.listQuotations(AppContext.Session, orderCombo.getSelectedIndex(), sellerId, customerId, dateRange, iCustomerType, days, overdueCheck.isSelected(), iStatusIndex, status ,includeOffice);

        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }

        if (AppContext.showCosts) {
            int[] columnWidths = {9,9,7,20,11,5,8,8,15,9,7};
            UtilI.fillTable(quotationsTable, columnWidths, quotationModel, 740);
        } else {
            // When costs are hidden, the margin column and the margin rows of the totals are
            // removed before display. This is why this branch has 10 widths instead of 11.
            quotationModel.eliminarColumna("Margen", true);
            quotationModel.getInfTotales().eliminarFilasConRelax("Margen");
            int[] columnWidths = {9,9,8,20,11,5,9,13,9,7};
            UtilI.fillTable(quotationsTable, columnWidths, quotationModel, 740);
        }

        if (reload)
            UtilI.scrollToTop(quotationsScroll);

        int[] columnWidths = {60, 40};
        // The totals come from the same Informe as the list and go to the side table.
        UtilI.fillTable(totalsTable, columnWidths, quotationModel.getInfTotales());

        updateButtons();
    }

    /**
     * Stores the chosen client and turns the customer filter on. A null result keeps the previous
     * client.
     */
    private void chooseCustomer(ActionEvent evt) {
        ClientSelectDialog dialog = new ClientSelectDialog(this, true);

        if (dialog.getResult() == null)
            return;

        customer = (Client) dialog.getResult();

        customerField.setText(customer.name);

        customerCheck.setSelected(true);
    }

    /**
     * Changes the status of every selected quotation to the status picked in the dialog, after
     * confirmation. It then reloads the list with the current filters without scrolling, and
     * refreshes the buttons.
     */
    private void changeStatus(ActionEvent evt) {
        QuoteStatusDialog dialog = new QuoteStatusDialog(this, true);

        if (dialog.getSelectedId() == -1)
            return;

        int toStatus = dialog.getSelectedId();

        if (!UtilI.confirm(this, "Está SEGURO de cambiar el estado de todas las cotizaciones seleccionadas a " + Quote.STATUS_NAMES[toStatus] + "?"))
            return;

        Vector changeStatusList = new Vector<>();

        // Uses all selected rows, not only the lead row that the buttons check.
        int[] selectedRows = UtilI.getSelectedRows(quotationsTable);

        for (int i = 0; i < selectedRows.length; i++) {
            int selRow = selectedRows[i];

            int documentId = quotationModel.getInt(selRow, 2);

            // Each row becomes a CreditNote built from its document id and the QUOTE document
            // type, and the whole list is sent to changeStatus in one call.
            CreditNote li = new CreditNote(documentId, DocumentTypes.QUOTE);

            changeStatusList.add(li);
        }

        try {
            AppContext.DataAccess.changeStatus(AppContext.Session, changeStatusList, toStatus);

        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }

        // If the call fails, this reload is skipped, so the list shows the statuses from before
        // the attempt.
        reloadQuotations(false);
        updateButtons();
    }

    private void onCustomerTypeToggled(ItemEvent evt) {
        if (customerType == null)
            customerTypeCheck.setSelected(false);
    }

    /**
     * Moves the focus to the days field when the validity filter is switched on, so the user can
     * type the value directly.
     */
    private void onValidityToggled(ItemEvent evt) {
        if (validityCheck.isSelected())
            validityDaysField.requestFocus();
    }

    /**
     * The customer type comes from ClientSearchDialog's selected item. A null selection keeps the
     * previous type.
     */
    private void chooseCustomerType(ActionEvent evt) {
        ClientSearchDialog dialog = new ClientSearchDialog(this, true);

        if (dialog.getSelectedItem() == null)
            return;

        customerType = (CustomerType) dialog.getSelectedItem();

        customerTypeField.setText(customerType.name);

        customerTypeCheck.setSelected(true);
    }

    /**
     * Enter in the days field runs a new search, scrolling the list to the top.
     */
    private void searchOnValidityEnter(ActionEvent evt) {
        reloadQuotations(true);
    }

    /**
     * Opens a non-modal SalesNoteDialog for the selected quotation, with the QUOTE document type.
     */
    private void issueSaleNote(ActionEvent evt) {
        // Uses the document id of the selected row, read from column 2 of the list model.
        int documentId = (Integer) quotationModel.get(quotationsTable.getSelectedRow(), 2);
        new SalesNoteDialog(this, false, documentId, DocumentTypes.QUOTE);
    }

    /**
     * The status value comes from ProductLookupDialog. A selected id of -1 keeps the previous
     * value. Otherwise the item's text is shown and the filter is turned on.
     */
    private void chooseStatus(ActionEvent evt) {
        ProductLookupDialog dialog = new ProductLookupDialog(this, true);

        if (dialog.getSelectedId() == -1)
            return;

        status = (IntString) dialog.getSelectedItem();

        statusField.setText(status.valor);

        statusCheck.setSelected(true);
    }

    private void onStatusToggled(ItemEvent evt) {
        if (status == null)
            statusCheck.setSelected(false);
    }

//============================================================================================================================== VARIABLES

    private Client customer;

    /**
     * Period for the issue-date filter. It starts at Periodo.ultMeses(6) and is replaced only
     * through choosePeriod.
     */
    private Periodo dateRange;

    /**
     * Seller for the filter. It is set from the session in init when permission 752 is not
     * granted.
     */
    private Seller seller;

    /**
     * Customer type for the filter, or null until one is chosen.
     */
    private CustomerType customerType;

    /**
     * Status value for the filter. Its id is sent to the report service.
     */
    private IntString status;

    /**
     * Index into Quote.STATUS_NAMES. -1 means none chosen, and in that state onStatusIndexToggled
     * keeps the filter box unchecked.
     */
    private int statusIndex = -1;

    /**
     * Result of the last search, or null before the first one. The list, the totals, the export
     * and the row-to-document-id lookups all read from it.
     */
    private Informe quotationModel;

    /**
     * Quotation shown in the detail table, kept so that reselecting the same row does not fetch it
     * again.
     */
    private Quote selectedQuotation;

    private JButton customerButton;
    private JButton searchButton;
    private JButton periodButton;
    private JButton issueSaleNoteButton;
    private JButton statusIndexButton;
    private JButton statusButton;
    private JButton exportButton;
    private JButton changeStatusButton;
    private JButton customerTypeButton;
    private JButton sellerButton;
    private JComboBox orderCombo;
    private JCheckBox customerCheck;
    private JCheckBox statusIndexCheck;
    private JCheckBox statusCheck;
    private JCheckBox includeOfficeCheck;
    private JCheckBox periodCheck;
    private JCheckBox customerTypeCheck;
    private JCheckBox validityCheck;
    private JCheckBox overdueCheck;
    private JCheckBox sellerCheck;
    private JLabel daysLabel;
    private JLabel spacerLabel;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel quotationsPanel;
    private JPanel searchPanel;
    private JPanel optionsContentPanel;
    private JScrollPane totalsScroll;
    private JScrollPane detailScroll;
    private JScrollPane filtersScroll;
    private JPanel detailsPanel;
    private JPanel statusIndexPanel;
    private JPanel statusPanel;
    private JPanel filtersPanel;
    private JScrollPane quotationsScroll;
    private JTable detailTable;
    private JTable quotationsTable;
    private JTable totalsTable;
    private JTextField customerField;
    private JTextField statusIndexField;
    private JTextField statusField;
    private JTextField dateRangeField;
    private JTextField customerTypeField;
    private JTextField validityDaysField;
    private JTextField sellerField;
    private JPanel buttonPanel;


    // End of variables declaration

}

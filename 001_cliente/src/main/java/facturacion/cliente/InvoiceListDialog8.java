/*
 * Builds a filtered list of invoices and shows the lines of the one the user picks. The user
 * chooses a supplier, a bank and issue, shipment and arrival periods through lookup dialogs, ticks
 * the check boxes of the filters to apply, and picks an arrival status. runSearch then sends these
 * to AppContext.ReportService.listInvoices and fills invoiceTable and totalsTable from the
 * returned Informe, which is kept in results. A row selection, reported through
 * InvoiceSelectionListener5, loads that invoice with AppContext.DataAccess.findInvoiceById and
 * fills detailTable. A double click opens InvoiceQueryDialog, and the export button writes results
 * to a file.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Bank;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class InvoiceListDialog8 extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Supplier picked in chooseProvider. runSearch reads its id only while providerCheckBox is
     * ticked. Unticking the box keeps the value so it can be ticked again later.
     */
    private Supplier2 provider;
    /**
     * Issue period from chooseIssuedPeriod. Once set it never goes back to null, and it is used
     * only while issuedCheckBox is ticked.
     */
    private Periodo issuedPeriod;
    private Periodo shipmentPeriod;
    private Periodo arrivalPeriod;
    /**
     * Bank picked in chooseBank. runSearch reads its id only while bankCheckBox is ticked.
     */
    private Bank bank;
    /**
     * Report from the last successful search. It is null until then, and a failed search leaves
     * the previous report in place. Its row order matches invoiceTable rows, which is how
     * loadSelectedInvoice finds an invoice's id and type, and the export button is enabled only
     * while it is non-null.
     */
    private Informe results;
    /**
     * Full invoice for the selected row. It is cached so that repeated selection events for the
     * same invoice skip the remote lookup.
     */
    private Invoice selectedInvoice;  // Invoice actualmente seleccionada

    public InvoiceListDialog8(JFrame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first, because it creates invoiceTable, which the selection
        // listener is attached to on the next line.
        initComponents();
        invoiceTable.getSelectionModel().addListSelectionListener(new InvoiceSelectionListener5(this));
        // results is still null here, so this leaves the export button disabled until a search
        // succeeds.
        updateExportButton();
        UtilI.showWindow(this, 1020, -1);
    }

    /**
     * Called from the constructor, after each successful search and on every settled selection
     * change. It keeps exportReport from running against a null report.
     */
    void updateExportButton() {
        exportButton.setEnabled(results != null);
    }

    /**
     * The selected view row is used directly as the row index into results. Column 0 holds the
     * invoice id, and the extra value tipoDoc holds the document type. Both are passed to
     * findInvoiceById, so both must match the cached invoice for the lookup to be skipped.
     */
    void loadSelectedInvoice() {
        // carga la invoice seleccionada
        int fila = invoiceTable.getSelectedRow();
        // With no report or no selected row (-1), the cache is cleared and the detail table is
        // reset to headers only.
        if (results == null || fila == -1) {
            selectedInvoice = null;
            updateDetailTable();
            return;
        }

        long id = results.getLong(fila, 0);
        int tipoDoc = results.getExtraInt(fila, "tipoDoc");
        if (selectedInvoice != null && selectedInvoice.id == id && selectedInvoice.docType == tipoDoc) {
            return;  // ya está seleccionada
        }

        try {
            // If this call throws, the error is shown and both selectedInvoice and detailTable
            // keep their previous content.
            selectedInvoice = AppContext.DataAccess.findInvoiceById(AppContext.Session, id, tipoDoc).invoice;
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        updateDetailTable();
    }

    /**
     * Rebuilds detailTable from selectedInvoice with one row per document line and six columns.
     * Columns 0 and 3 are typed as quantity and price, and columns 0, 3, 4 and 5 are passed to
     * formatearCifras.
     */
    private void updateDetailTable() {
        //populate detailTable
        String[] cols = {"Cantidad", "C\u00f3digo", "\u00cdtem", "Precio U.", "% desc", "Total"};
        Informe rd = new Informe(cols);
        rd.setTipoCol(0, Informe.COL_CANT);
        rd.setTipoCol(3, Informe.COL_PREC);
        rd.formatearCifras(new int[]{0, 3, 4, 5});

        // With no invoice, the table gets the same headers and widths but no rows.
        if (selectedInvoice == null) {
            int[] anchos = {10, 13, 50, 10, 7, 10};
            UtilI.fillTable(detailTable, anchos, rd);
            return;
        }
        Vector lineItems = selectedInvoice.getLines();
        Object[][] data = new Object[lineItems.size()][6];
        for (int i = 0; i < lineItems.size(); i++) {
            DocumentLine li = (DocumentLine) lineItems.get(i);

            // Line types without a quantity show blank quantity and unit price cells instead of
            // values.
            if (Product2.hasQuantity(li.lineType)) {
                data[i][0] = li.quantity;
                data[i][3] = li.unitPrice;
            } else {
                data[i][3] = data[i][0] = "";
            }
            data[i][2] = li.description;
            // obtiene el código del producto y marca si hay diferencias
            // con la descripción guardada en la línea
            String codigo;
            String desc;
            try {
                // Each line makes two catalog calls, one for the code and one for the description.
                // If either fails, the error is shown and the method returns before setDatos, so
                // the table keeps its earlier rows.
                codigo = AppContext.CatalogService.getProductCode(AppContext.Session, li.productId);
                desc = AppContext.CatalogService.getProductDescription(AppContext.Session, li.productId);
            } catch (Exception e) {
                 UtilI.showError(this, e);
                return;
            }
            data[i][1] = codigo;
            // The line's stored description is compared case-insensitively with the current
            // catalog description. For example, catalog "Tornillo" against line "tornillo" shows
            // unchanged, but against "Tornillo 5mm" the cell shows "(*)Tornillo 5mm".
            if (!desc.equalsIgnoreCase(li.description)) {
                data[i][2] = "(*)" + li.description;
            }
            // continua el formato
            data[i][4] = "";
            // compareTo is used instead of equals so that a zero with any scale, such as 0.00,
            // counts as no discount and leaves the cell blank. A value of 15 is passed to
            // getCifraConPuntos with 0 as the second argument and gets "%" appended.
            if (li.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                data[i][4] = Util.getCifraConPuntos(li.discountPercent, 0) + "%";
            }
            data[i][5] = li.total;
        }
        rd.setDatos(data);
        // These are the same widths as the empty case, so the columns keep their layout whether or
        // not an invoice is selected.
        int[] anchos = {10, 13, 50, 10, 7, 10};
        UtilI.fillTable(detailTable, anchos, rd);
    }

    //<editor-fold defaultstate="collapsed" desc="Autocodigo">
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Lays out the filter form and the totals table on top, the invoice list in the centre and
        // the selected invoice's lines at the bottom. The dialog itself is registered as the
        // action, item and mouse listener of the controls.
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        optionsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        leftPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        filterScroll = new javax.swing.JScrollPane();
        filterFormPanel = new javax.swing.JPanel();
        providerLookupButton = new javax.swing.JButton();
        providerField = new javax.swing.JTextField();
        issuedField = new javax.swing.JTextField();
        bankField = new javax.swing.JTextField();
        providerCheckBox = new javax.swing.JCheckBox();
        issuedCheckBox = new javax.swing.JCheckBox();
        bankCheckBox = new javax.swing.JCheckBox();
        issuedLookupButton = new javax.swing.JButton();
        bankLookupButton = new javax.swing.JButton();
        arrivalCheckBox = new javax.swing.JCheckBox();
        arrivalField = new javax.swing.JTextField();
        arrivalLookupButton = new javax.swing.JButton();
        shipmentCheckBox = new javax.swing.JCheckBox();
        shipmentField = new javax.swing.JTextField();
        shipmentLookupButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        statusPanel = new javax.swing.JPanel();
        toShipRadio = new javax.swing.JRadioButton();
        inTransitRadio = new javax.swing.JRadioButton();
        arrivedRadio = new javax.swing.JRadioButton();
        notArrivedRadio = new javax.swing.JRadioButton();
        allRadio = new javax.swing.JRadioButton();
        listPanel = new javax.swing.JPanel();
        listScroll = new javax.swing.JScrollPane();
        invoiceTable = new javax.swing.JTable();
        detailPanel = new javax.swing.JPanel();
        detailScroll = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Invoices");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new java.awt.Dimension(493, 233));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        optionsScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        // The empty model is replaced by UtilI.fillTable after each search.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(totalsTable);

        optionsPanel.add(optionsScroll, java.awt.BorderLayout.EAST);

        leftPanel.setLayout(new java.awt.BorderLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        searchButton.setText("Consultar");
        // Every button reports to this dialog, and actionPerformed routes the event by comparing
        // the source with each button.
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        leftPanel.add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        filterScroll.setBorder(null);
        filterScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        filterFormPanel.setPreferredSize(new java.awt.Dimension(518, 180));
        // Absolute coordinates place the filter rows at y 9, 36, 63, 90 and 117: supplier, issue,
        // shipment, arrival and bank, each as check box, read-only text field and "..." button.
        filterFormPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        providerLookupButton.setText("...");
        providerLookupButton.addActionListener(this);
        filterFormPanel.add(providerLookupButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 9, -1, -1));

        // The text fields only display values set by the choose methods and cannot be typed into.
        providerField.setEditable(false);
        filterFormPanel.add(providerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 288, -1));

        issuedField.setEditable(false);
        filterFormPanel.add(issuedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));

        bankField.setEditable(false);
        filterFormPanel.add(bankField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 171, -1));

        providerCheckBox.setText("Proveedor");
        // Item events go to itemStateChanged, which runs the reset handler of the matching filter.
        providerCheckBox.addItemListener(this);
        filterFormPanel.add(providerCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        issuedCheckBox.setText("Per\u00edodo Emisi\u00f3n");
        issuedCheckBox.addItemListener(this);
        filterFormPanel.add(issuedCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        bankCheckBox.setText("Banco C.Cr\u00e9dito");
        bankCheckBox.addItemListener(this);
        filterFormPanel.add(bankCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        issuedLookupButton.setText("...");
        issuedLookupButton.addActionListener(this);
        filterFormPanel.add(issuedLookupButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

        bankLookupButton.setText("...");
        bankLookupButton.addActionListener(this);
        filterFormPanel.add(bankLookupButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 117, -1, -1));

        arrivalCheckBox.setText("Per\u00edodo Arribo");
        arrivalCheckBox.addItemListener(this);
        filterFormPanel.add(arrivalCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        arrivalField.setEditable(false);
        filterFormPanel.add(arrivalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        arrivalLookupButton.setText("...");
        arrivalLookupButton.addActionListener(this);
        filterFormPanel.add(arrivalLookupButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        shipmentCheckBox.setText("Per\u00edodo Embarque");
        shipmentCheckBox.addItemListener(this);
        filterFormPanel.add(shipmentCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        shipmentField.setEditable(false);
        filterFormPanel.add(shipmentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        shipmentLookupButton.setText("...");
        shipmentLookupButton.addActionListener(this);
        filterFormPanel.add(shipmentLookupButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        statusLabel.setText("Estado de arribo");
        filterFormPanel.add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 148, -1, -1));

        statusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 3, 0));

        // The button group allows only one arrival status at a time.
        statusGroup.add(toShipRadio);
        toShipRadio.setText("por embarcar");
        statusPanel.add(toShipRadio);

        statusGroup.add(inTransitRadio);
        inTransitRadio.setText("en tr\u00e1nsito");
        statusPanel.add(inTransitRadio);

        statusGroup.add(arrivedRadio);
        arrivedRadio.setText("lleg\u00f3");
        statusPanel.add(arrivedRadio);

        statusGroup.add(notArrivedRadio);
        notArrivedRadio.setText("sin llegar");
        statusPanel.add(notArrivedRadio);

        statusGroup.add(allRadio);
        // The default "todas" is not passed to the search itself. Choosing it sends all four
        // status flags as false.
        allRadio.setSelected(true);
        allRadio.setText("todas");
        statusPanel.add(allRadio);

        filterFormPanel.add(statusPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 405, 27));

        filterScroll.setViewportView(filterFormPanel);

        leftPanel.add(filterScroll, java.awt.BorderLayout.CENTER);

        optionsPanel.add(leftPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        listPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Listado de Invoices", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        listPanel.setLayout(new java.awt.BorderLayout());

        invoiceTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Only double clicks are handled here. Single-click selection reaches loadSelectedInvoice
        // through the selection listener.
        invoiceTable.addMouseListener(this);
        listScroll.setViewportView(invoiceTable);

        listPanel.add(listScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(listPanel, java.awt.BorderLayout.CENTER);

        detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de la Invoice Seleccionada", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        detailPanel.setPreferredSize(new java.awt.Dimension(468, 120));
        detailPanel.setLayout(new java.awt.BorderLayout());

        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(detailPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent evt) {

        // The sources are compared by identity, so every button needs a branch here or its clicks
        // are ignored.
        if (evt.getSource() == searchButton) {
            onSearch(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == providerLookupButton) {
            chooseProvider(evt);
        } else if (evt.getSource() == issuedLookupButton) {
            chooseIssuedPeriod(evt);
        } else if (evt.getSource() == bankLookupButton) {
            chooseBank(evt);
        } else if (evt.getSource() == arrivalLookupButton) {
            chooseArrivalPeriod(evt);
        } else if (evt.getSource() == shipmentLookupButton) {
            chooseShipmentPeriod(evt);
        }
    }

    /**
     * Item events fire on both tick and untick. A reset that unticks a box fires one more event,
     * which finds the box already unticked and stops there.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {

        if (evt.getSource() == providerCheckBox) {
            resetProvider(evt);
        } else if (evt.getSource() == issuedCheckBox) {
            resetIssuedPeriod(evt);
        } else if (evt.getSource() == bankCheckBox) {
            resetBank(evt);
        } else if (evt.getSource() == arrivalCheckBox) {
            resetArrivalPeriod(evt);
        } else if (evt.getSource() == shipmentCheckBox) {
            resetShipmentPeriod(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {

        // Clicks on other components are ignored.
        if (evt.getSource() == invoiceTable) {
            openInvoiceOnDoubleClick(evt);
        }
    }

    /**
     * Required by MouseListener. Only mouseClicked is used.
     */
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
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton allRadio;
    private javax.swing.JRadioButton arrivedRadio;
    private javax.swing.JCheckBox arrivalCheckBox;
    private javax.swing.JTextField arrivalField;
    private javax.swing.JButton arrivalLookupButton;
    private javax.swing.JCheckBox bankCheckBox;
    private javax.swing.JTextField bankField;
    private javax.swing.JButton bankLookupButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JScrollPane detailScroll;
    private javax.swing.JTable detailTable;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel filterFormPanel;
    private javax.swing.JScrollPane filterScroll;
    private javax.swing.JRadioButton inTransitRadio;
    private javax.swing.JTable invoiceTable;
    private javax.swing.JCheckBox issuedCheckBox;
    private javax.swing.JTextField issuedField;
    private javax.swing.JButton issuedLookupButton;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JPanel listPanel;
    private javax.swing.JScrollPane listScroll;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton notArrivedRadio;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JCheckBox providerCheckBox;
    private javax.swing.JTextField providerField;
    private javax.swing.JButton providerLookupButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JCheckBox shipmentCheckBox;
    private javax.swing.JTextField shipmentField;
    private javax.swing.JButton shipmentLookupButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JRadioButton toShipRadio;
    private javax.swing.JTable totalsTable;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>

    private void openInvoiceOnDoubleClick(MouseEvent evt) {

        // Only an exact click count of 2 opens the query dialog. The first click of the pair has
        // already selected the row and loaded selectedInvoice, and nothing opens if that load
        // failed or no row is selected.
        if (evt.getClickCount() != 2 || selectedInvoice == null) {
            return;
        }
        // Opened as non-modal, so the list stays usable while the invoice is open.
        new InvoiceQueryDialog(this, false, selectedInvoice.id,
                selectedInvoice.docType);
    }

    private void exportReport(ActionEvent evt) {
        try {
            // This relies on the export button being disabled while results is null. The string is
            // the file name handed to exportar.
            results.exportar(this, "Informe_ListadoInvoicesC.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    /**
     * Unticks the box straight away if the user ticks it before any supplier has been chosen. As a
     * result, the box can stay ticked only when provider is non-null, which lets runSearch read
     * provider.id without a null test.
     */
    private void resetProvider(ItemEvent evt) {
        if (provider == null) {
            providerCheckBox.setSelected(false);
        }
    }

    private void resetIssuedPeriod(ItemEvent evt) {
        if (issuedPeriod == null) {
            issuedCheckBox.setSelected(false);
        }
    }



    private void chooseIssuedPeriod(ActionEvent evt) {

        // The current period is passed as the starting value. get returns null when the user
        // cancels, and the stored period is then left unchanged.
        VObtPeriodo dlg = new VObtPeriodo(this,
                null, issuedPeriod);
        // muestra y espera acción del usuario.
         if (dlg.get() == null ) return; //canceló
      // The value has to be stored before the box is ticked. Ticking fires resetIssuedPeriod,
      // which would untick the box again if the period were still null.
      issuedPeriod = dlg.get();
        // Periodo's string form becomes the displayed text.
        issuedField.setText("" + issuedPeriod);
        issuedCheckBox.setSelected(true); // se activa automático al ingresarlo
    }

    private void onSearch(ActionEvent evt) {
        runSearch();
    }

    private void runSearch() {
        // -1 and null mark a filter that is switched off. Each value is replaced only when its
        // check box is ticked.
        int prov = -1;
         Periodo issuedPer = null;
        Periodo shipPer = null;
        Periodo arrivalPer = null;
        int bank = -1;

        if (providerCheckBox.isSelected()) {
            // Not null here, because resetProvider never lets the box stay ticked while provider
            // is null.
            prov = provider.id;
        }
        if (issuedCheckBox.isSelected()) {
            issuedPer = issuedPeriod;
        }
        if (shipmentCheckBox.isSelected()) {
            shipPer = shipmentPeriod;
        }
        if (arrivalCheckBox.isSelected()) {
            arrivalPer = arrivalPeriod;
        }
        if (bankCheckBox.isSelected()) {
            bank = this.bank.id;
        }


        try {
             // The four radio states are passed as separate flags. If the call throws, the error
             // is shown and results, the tables and the export button stay as they were.
             results = AppContext.ReportService.listInvoices(AppContext.Session, 0,
                prov, issuedPer, shipPer, arrivalPer, bank,
                toShipRadio.isSelected(), inTransitRadio.isSelected(),
                arrivedRadio.isSelected(), notArrivedRadio.isSelected());

        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        int[] anchos = {8, 12, 10, 22, 12, 12, 6, 11, 15, 13, 12};
        // The invoice list is filled straight from results, so its row order is the one
        // loadSelectedInvoice relies on.
        UtilI.fillTable(invoiceTable, anchos, results,
                740);

        // -- otros
        UtilI.scrollToTop(listScroll);

        //totales del listado
        int[] ancho = {60, 40};
        // getInfTotales supplies the summary rows shown in the side table.
        UtilI.fillTable(totalsTable, ancho, results.getInfTotales());

        // Enables export now that results holds a report.
        updateExportButton();

    }

    private void chooseProvider(ActionEvent evt) {

        // The supplier dialog opens modal, so getSelected is read only after the user closes it. A
        // null result means the user cancelled.
        SupplierDialog dlg = new SupplierDialog(this, true, -1, true);
        // muestra y espera acción del usuario.
         if (dlg.getSelected() == null ) return; //canceló
        // The name is shown in the field and the filter is ticked. Storing provider before
        // setSelected stops resetProvider from unticking it.
        provider = (Supplier2) dlg.getSelected();

        providerField.setText(provider.name);
        providerCheckBox.setSelected(true);
    }
    
    /**
     * Same rule as resetProvider: a ticked bank filter always has a bank behind it, so runSearch
     * can read this.bank.id without a null check.
     */
    private void resetBank(ItemEvent evt) {
        if (bank == null) {
            bankCheckBox.setSelected(false);
        }
    }

    private void chooseBank(ActionEvent evt) {

        // The bank dialog also opens modal. getResult is null on cancel, and the current bank is
        // then kept.
        BankDialog dlg = new BankDialog(this, true, -1, false);
        // muestra y espera acción del usuario.
         if (dlg.getResult() == null ) return; //canceló
        bank = (Bank) dlg.getResult();
        bankField.setText(bank.name);
        bankCheckBox.setSelected(true);
    }

    /**
     * Unticks the arrival filter when no arrival period has been chosen yet.
     */
    private void resetArrivalPeriod(ItemEvent evt) {
        if (arrivalPeriod == null) {
            arrivalCheckBox.setSelected(false);
        }
    }



    /**
     * The arrival period is stored before the box is ticked, for the same reason as in
     * chooseIssuedPeriod.
     */
    private void chooseArrivalPeriod(ActionEvent evt) {

        VObtPeriodo dlg = new VObtPeriodo(this,
                null, arrivalPeriod);
        // muestra y espera acción del usuario.
         if (dlg.get() == null ) return; //canceló
        arrivalPeriod = dlg.get();
        arrivalField.setText("" + arrivalPeriod);
        arrivalCheckBox.setSelected(true); // se activa automático al ingresarlo
    }

    /**
     * Unticks the shipment filter when no shipment period has been chosen yet.
     */
    private void resetShipmentPeriod(ItemEvent evt) {
        if (shipmentPeriod == null) {
            shipmentCheckBox.setSelected(false);
        }
    }

    /**
     * The shipment period is chosen the same way as the other periods. Cancelling keeps the
     * current value, and a new value ticks the filter.
     */
    private void chooseShipmentPeriod(ActionEvent evt) {

        VObtPeriodo dlg = new VObtPeriodo(this,
                null, shipmentPeriod);
        // muestra y espera acción del usuario.
         if (dlg.get() == null ) return; //canceló
        shipmentPeriod = dlg.get();
        shipmentField.setText("" + shipmentPeriod);
        shipmentCheckBox.setSelected(true); // se activa automático al ingresarlo
    }
}

/*
 * A Swing dialog that lists sales notes against their dispatches. The user picks optional filters
 * (client, issue period, seller, status), an ordering and a short or long format, then queries a
 * report that fills the notes table and a totals table. Selecting a row in the notes table goes
 * through TableSelectionListener20 to loadSelectedNote, which fetches that note with its related
 * documents and lists its lines in the details table. The report field is shared state: it gates
 * both export and detail loading, and it stays null until the first successful query.
 * Double-clicking a loaded note opens a separate detail window.
 */
package facturacion.cliente;

import java.awt.Point;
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

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.NotaVenta;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.IntString;
import reutil.VObtCualquierCosa;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SalesDispatchListDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Filter values chosen through the picker buttons, this and the next three fields. Each stays
     * null until picked, and its check box is unticked again whenever it is ticked while the value
     * is still null.
     */
    private Client client;
    private Periodo period;
    private Seller seller;
    private IntString status;
    /**
     * Result of the last successful query, kept after a failed one. While it is null, export is
     * disabled and no note can be loaded.
     */
    private Informe report;
    /**
     * Note whose lines are shown in the details table. Its number and tipo are compared to skip
     * reloading the same note.
     */
    private NotaVenta selectedNote;

    public SalesDispatchListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        setUp();
    }

    /**
     * The selection listener can only be attached after buildComponents has created notesTable.
     * Export starts disabled because no report exists yet, and the window is shown last, once
     * everything is wired.
     */
    private void setUp() {
        buildComponents();
        notesTable.getSelectionModel().addListSelectionListener(
            new TableSelectionListener20(this));
        updateExportEnabled();
        UtilI.showWindow(this);
    }

    /**
     * Called after selection, key release and each query, so the Exportar button follows whether a
     * report exists.
     */
    final void updateExportEnabled() {
        exportButton.setEnabled(report != null);
    }

    /**
     * Maps the selected notes-table row to a note number through the report, fetches that note
     * unless it is already loaded, and refreshes the details table. With no report or no selected
     * row it clears the note and shows an empty six-column priced layout.
     */
    final void loadSelectedNote() {
        int row = notesTable.getSelectedRow();
        if (report == null || row < 0) {
            selectedNote = null;
            fillDetailsWithPrices();
            return;
        }
        int idseries = -1;
        if (row >= 0) {
            // The note number is not read from a visible cell; it comes from data stored with the
            // report row under the key nDocNV.
            idseries = report.getExtraInt(row, "nDocNV");
        }
        int tipo = DocumentTypes.SALES_NOTE;
        // Reselecting the row of the note already shown, or a repeated selection event, returns
        // here without a second round trip.
        if (selectedNote != null && selectedNote.number == idseries
            && selectedNote.tipo == tipo) {
            return;
        }
        // If either call throws, the error is shown, no note is kept and the details table is
        // cleared.
        try {
            selectedNote = AppContext.DataAccess.getSalesNote(
                AppContext.Session, idseries, tipo);
            if (selectedNote != null) {
                // Related documents come from a separate call keyed by the loaded note's own
                // number and tipo, and are attached to the note object.
                selectedNote.relatedDocuments = AppContext.DataAccess.getRelatedDocuments(
                    AppContext.Session, selectedNote.number, selectedNote.tipo);
            }
        } catch (Exception e) {
            selectedNote = null;
            UtilI.showError(this, e);
            fillDetailsSimple();
            return;
        }
        // After a successful load, lines are shown in the three-column form without prices or
        // discounts.
        fillDetailsSimple();
    }

    /**
     * Builds the six-column details view: quantity, code, description, unit price, discount and
     * total. It looks up each line's code and catalog name through CatalogService. With no
     * selected note it fills only the headers.
     */
    private void fillDetailsWithPrices() {
        String[] titulos = {
            "Cantidad", "Codigo", "Descripción", "Precio U.", "desc", "Total"};
        Informe rawData = new Informe(titulos);
        // Column 0 is typed as a quantity and column 3 as a price, and columns 0, 3, 4 and 5 get
        // figure formatting from Informe.
        rawData.setTipoCol(0, Informe.COL_CANT);
        rawData.setTipoCol(3, Informe.COL_PREC);
        int[] formateables = {0, 3, 4, 5};
        rawData.formatearCifras(formateables);
        if (selectedNote == null) {
            int[] anchuras = {10, 14, 48, 10, 8, 10};
            UtilI.fillTable(detailsTable, anchuras, rawData);
            return;
        }
        Vector renglones = selectedNote.getLines();
        Object[][] data = new Object[renglones.size()][6];
        for (int i = 0; i < renglones.size(); i++) {
            DocumentLine renglon = (DocumentLine) renglones.get(i);
            // Lines whose type carries no quantity show blank quantity and unit price, but still
            // show their total.
            if (Product2.hasQuantity(renglon.lineType)) {
                data[i][0] = renglon.quantity;
                data[i][3] = renglon.unitPrice;
            } else {
                data[i][3] = "";
                data[i][0] = "";
            }
            String codigo = "";
            String catalogName = "";
            // If either lookup throws for any line, the error is shown and the method returns
            // before setDatos and fillTable, so the details table keeps whatever it showed before.
            try {
                codigo = AppContext.CatalogService.getCode(
                    AppContext.Session, renglon.productId);
                catalogName = AppContext.CatalogService.getName(
                    AppContext.Session, renglon.productId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            data[i][1] = codigo;
            data[i][2] = renglon.description;
            // products whose description differs from the catalog are marked
            if (!catalogName.equalsIgnoreCase(renglon.description)) {
                data[i][2] = "(*)" + renglon.description;
            }
            data[i][4] = "";
            // A non-zero percentage wins and is shown as a minus sign, the figure and a percent
            // sign. Only when the percentage is zero is a non-zero amount shown, rounded by
            // Util.round with 0 before formatting. When both are zero the cell stays empty.
            if (renglon.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                data[i][4] = "-"
                    + Util.getCifraConPuntos(renglon.discountPercent, 0) + "%";
            } else {
                if (renglon.discountAmount.compareTo(BigDecimal.ZERO)
                    != 0) {
                    data[i][4] = "-"
                        + Util.getCifraConPuntos(
                            Util.round(renglon.discountAmount, 0));
                }
            }
            data[i][5] = renglon.total;
        }
        rawData.setDatos(data);
        int[] anchuras = {10, 14, 49, 10, 7, 10};
        UtilI.fillTable(detailsTable, anchuras, rawData);
    }

    /**
     * Same per-line logic as fillDetailsWithPrices, limited to quantity, code and description. The
     * description column widens to 76 so the total width stays 100. A catalog lookup failure
     * likewise leaves the previous table contents in place.
     */
    private void fillDetailsSimple() {
        String[] titulos = {"Cantidad", "Codigo", "Descripción"};
        Informe rawData = new Informe(titulos);
        rawData.setTipoCol(0, Informe.COL_CANT);
        int[] formateables = {0};
        rawData.formatearCifras(formateables);
        if (selectedNote == null) {
            int[] anchuras = {10, 14, 76};
            UtilI.fillTable(detailsTable, anchuras, rawData);
            return;
        }
        Vector renglones = selectedNote.getLines();
        Object[][] data = new Object[renglones.size()][3];
        for (int i = 0; i < renglones.size(); i++) {
            DocumentLine renglon = (DocumentLine) renglones.get(i);
            if (Product2.hasQuantity(renglon.lineType)) {
                data[i][0] = renglon.quantity;
            } else {
                data[i][0] = "";
            }
            String codigo = "";
            String catalogName = "";
            try {
                codigo = AppContext.CatalogService.getCode(
                    AppContext.Session, renglon.productId);
                catalogName = AppContext.CatalogService.getName(
                    AppContext.Session, renglon.productId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            data[i][1] = codigo;
            data[i][2] = renglon.description;
            if (!catalogName.equalsIgnoreCase(renglon.description)) {
                data[i][2] = "(*)" + renglon.description;
            }
        }
        rawData.setDatos(data);
        int[] anchuras = {10, 14, 76};
        UtilI.fillTable(detailsTable, anchuras, rawData);
    }

    /**
     * Creates and lays out every component and registers this dialog as the single listener for
     * buttons, check boxes and the notes table. The options area sits on top, the notes table in
     * the center and the details table at the bottom.
     */
    private void buildComponents() {
        formatGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        filtersPanel = new javax.swing.JPanel();
        sellerButton = new javax.swing.JButton();
        clientButton = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        sellerField = new javax.swing.JTextField();
        orderCombo = new javax.swing.JComboBox();
        orderLabel = new javax.swing.JLabel();
        clientCheck = new javax.swing.JCheckBox();
        periodCheck = new javax.swing.JCheckBox();
        sellerCheck = new javax.swing.JCheckBox();
        buttonsPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        statusCheck = new javax.swing.JCheckBox();
        statusField = new javax.swing.JTextField();
        statusButton = new javax.swing.JButton();
        formatPanel = new javax.swing.JPanel();
        shortRadio = new javax.swing.JRadioButton();
        longRadio = new javax.swing.JRadioButton();
        formatLabel = new javax.swing.JLabel();
        notesPanel = new javax.swing.JPanel();
        notesScroll = new javax.swing.JScrollPane();
        notesTable = new javax.swing.JTable();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();

        // Closing the dialog disposes it instead of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Notas de Venta, vista Despachos");
        mainPanel.setPreferredSize(new java.awt.Dimension(790, 494));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
            "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
            javax.swing.border.TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 237));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object[][]{
            },
            new String[]{

            }));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        // Filter rows are placed at fixed pixel coordinates: check boxes at x 9, fields at x 135,
        // and each row 27 pixels below the previous one.
        filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        filtersPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        clientField.setEditable(false);
        filtersPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filtersPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        filtersPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        // The selected index (0, 1 or 2) is passed as the ordering argument of the report query,
        // so the order of these entries matters.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]{
            "Nota Venta", "Cliente->Nota Venta", "Vendedor->Nota Venta"}));
        filtersPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        filtersPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        periodCheck.setText("Período Emisión");
        periodCheck.addItemListener(this);
        filtersPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,
            5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonsPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonsPanel.add(exportButton);

        filtersPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 252, 27));

        statusCheck.setText("Estado");
        statusCheck.addItemListener(this);
        filtersPanel.add(statusCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        statusField.setEditable(false);
        filtersPanel.add(statusField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 171, -1));

        statusButton.setText("...");
        statusButton.addActionListener(this);
        filtersPanel.add(statusButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 117, -1, -1));

        formatPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,
            5, 0));

        formatGroup.add(shortRadio);
        // The short format is the default, which is what queryNotes sends as true on its last
        // argument.
        shortRadio.setSelected(true);
        shortRadio.setText("corto");
        formatPanel.add(shortRadio);

        formatGroup.add(longRadio);
        longRadio.setText("largo");
        formatPanel.add(longRadio);

        filtersPanel.add(formatPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, 207, 27));

        formatLabel.setText("Formato");
        filtersPanel.add(formatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 147, -1, -1));

        optionsPanel.add(filtersPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        notesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
            "Notas de Venta y Despachos",
            javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
            javax.swing.border.TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        notesPanel.setLayout(new java.awt.BorderLayout());

        notesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object[][]{
            },
            new String[]{

            }));
        // Key release refreshes the export button and double-click opens a note. Row selection
        // itself is handled by TableSelectionListener20.
        notesTable.addKeyListener(this);
        notesTable.addMouseListener(this);
        notesScroll.setViewportView(notesTable);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(notesPanel, java.awt.BorderLayout.CENTER);

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
            "Detalles Pendientes",
            javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
            javax.swing.border.TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailsPanel.setPreferredSize(new java.awt.Dimension(100, 100));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        detailsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object[][]{
                {},
                {},
                {},
                {}
            },
            new String[]{

            }));
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(detailsPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Routes each button click to its handler by comparing the event source with the component
     * fields. Unknown sources are ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == sellerButton) {
            sellerButtonPressed(evt);
        } else if (evt.getSource() == clientButton) {
            clientButtonPressed(evt);
        } else if (evt.getSource() == periodButton) {
            periodButtonPressed(evt);
        } else if (evt.getSource() == queryButton) {
            queryButtonPressed(evt);
        } else if (evt.getSource() == exportButton) {
            exportButtonPressed(evt);
        } else if (evt.getSource() == statusButton) {
            statusButtonPressed(evt);
        }
    }

    /**
     * Routes check-box changes. Each handler undoes a tick that has no value picked behind it.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == clientCheck) {
            clientCheckChanged(evt);
        } else if (evt.getSource() == periodCheck) {
            periodCheckChanged(evt);
        } else if (evt.getSource() == sellerCheck) {
            sellerCheckChanged(evt);
        } else if (evt.getSource() == statusCheck) {
            statusCheckChanged(evt);
        }
    }

    public void keyPressed(KeyEvent evt) {
    }

    public void keyReleased(KeyEvent evt) {
        if (evt.getSource() == notesTable) {
            notesTableKeyReleased(evt);
        }
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == notesTable) {
            notesTableMouseClicked(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Unticking inside the item event fires another event. That second event finds seller still
     * null and sets false again with no further change, so it does not loop.
     */
    private void sellerCheckChanged(ItemEvent evt) {
        if (seller == null) {
            sellerCheck.setSelected(false);
        }
    }

    /**
     * The modal picker blocks until closed. A null selection means nothing was chosen, and the
     * previous seller is kept.
     */
    private void sellerButtonPressed(ActionEvent evt) {
        //PICK SELLER
        SellerSelectionDialog dialog = new SellerSelectionDialog(
            this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        seller = (Seller) dialog.getSelected();
        sellerField.setText(seller.person.name);
        // The box is ticked only after seller is set, so the guard in sellerCheckChanged lets the
        // tick stand.
        sellerCheck.setSelected(true);
    }

    private void notesTableMouseClicked(MouseEvent evt) {
        // Only a double-click with a note already loaded opens the detail window. It is non-modal,
        // so the list stays usable.
        if (evt.getClickCount() != 2 || selectedNote == null) {
            return;
        }
        new NoteDetailDialog(
            this, false, selectedNote.number, selectedNote.tipo);

    }

    private void notesTableKeyReleased(KeyEvent evt) {
        updateExportEnabled();
    }

    /**
     * Reached only while the button is enabled, which requires report to be non-null. Export
     * failures are shown, not rethrown.
     */
    private void exportButtonPressed(ActionEvent evt) {
        //EXPORT
        try {
            report.exportar(this,
                "Informe_ListadoNotasVentaVersusDespachos.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void clientCheckChanged(ItemEvent evt) {
        if (client == null) {
            clientCheck.setSelected(false);
        }
    }

    private void periodCheckChanged(ItemEvent evt) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * The picker is prefilled with the current period. A null result keeps the old period and the
     * box state.
     */
    private void periodButtonPressed(ActionEvent evt) {
        //pick date range
        VObtPeriodo dialog = new VObtPeriodo(
            this, null, period);
        if (dialog.get() == null) {
            return;
        }
        period = dialog.get();
        // The field shows the period's string form.
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    private void queryButtonPressed(ActionEvent evt) {
        //query
        queryNotes();
    }
    /**
     * Collects the ticked filters, runs the report query and fills both the notes and totals
     * tables. For each unticked filter it passes -1 or null. On failure it shows the error and
     * leaves the report and tables unchanged.
     */
    private void queryNotes() {
        // Pending edits in the dialog are committed first, so the query sees the current input.
        UtilI.commitEdits(this);
        int idcliente = -1;
        int vendedorid = -1;
        Periodo periodo = null;
        int estado = -1;
        // A ticked box implies its value was picked, because the check handlers untick boxes whose
        // value is null, so client, seller and status are non-null here.
        if (clientCheck.isSelected()) {
            idcliente = client.id;
        }
        if (periodCheck.isSelected()) {
            periodo = period;
        }
        if (sellerCheck.isSelected()) {
            vendedorid = seller.person.id;
        }
        if (statusCheck.isSelected()) {
            estado = status.id;
        }
        try {
            // The last argument is true for the short format. The column count of the returned
            // report depends on it and must match the width arrays below.
            report = AppContext.ReportService.salesNotesVsDispatches(
                AppContext.Session,
                orderCombo.getSelectedIndex(),
                vendedorid,
                idcliente,
                periodo,
                estado, shortRadio.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The long format is laid out as 18 columns and the short one as 12. If the report's
        // columns change, these arrays must change with them.
        if (longRadio.isSelected()) {
            int[] columnWidths = {9, 5, 5, 5, 5, 5, 8, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 8};
            UtilI.fillTable(notesTable,
                columnWidths, report);
        } else {
            int[] columnWidths = {14, 7, 7, 7, 12, 8, 7, 7, 7, 7, 7, 10};
            UtilI.fillTable(notesTable,
                columnWidths, report);
        }
        // scroll to the last rows
        notesScroll.getViewport().setViewPosition(
            new Point(0, 1000000));
        // Totals come from the same report, as a two-column table split 60/40.
        int[] columnWidths = {60, 40};
        UtilI.fillTable(totalsTable,
            columnWidths, report.getInfTotales());
        updateExportEnabled();
    }

    private void clientButtonPressed(ActionEvent evt) {
        //pick customer
        ClientSelectDialog dialog = new ClientSelectDialog(
            this, true, true);
        if (dialog.getResult() == null) {
            return;
        }
        client = (Client) dialog.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }

    private void statusCheckChanged(ItemEvent evt) {
        if (status == null) {
            statusCheck.setSelected(false);
        }
    }

    /**
     * Statuses are IntString pairs: id is sent as the query filter and valor is shown to the user.
     */
    private void statusButtonPressed(ActionEvent evt) {
        //pick status
        Vector estados = NotaVenta.getStates();
        VObtCualquierCosa dialog = new VObtCualquierCosa(
            this, true, "Seleccione Estado", estados);
        if (dialog.get() == null) {
            return;
        }
        status = (IntString) dialog.get();
        statusField.setText(status.valor);
        statusCheck.setSelected(true);
    }

    // Variables declaration
    private javax.swing.JButton clientButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton statusButton;
    private javax.swing.JButton exportButton;
    private javax.swing.ButtonGroup formatGroup;
    private javax.swing.JButton sellerButton;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JCheckBox clientCheck;
    private javax.swing.JCheckBox statusCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JLabel formatLabel;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JPanel filtersPanel;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel formatPanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JRadioButton shortRadio;
    private javax.swing.JRadioButton longRadio;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JTable detailsTable;
    private javax.swing.JTable notesTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField statusField;
    private javax.swing.JTextField periodField;
    private javax.swing.JTextField sellerField;
    // End of variables declaration
}

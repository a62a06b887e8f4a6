/*
 * Shows the documents of one purchase ledger in a Swing dialog, filters them, and runs ledger and
 * document operations through AppContext.DataAccess. A ledger is read by id in init or picked with
 * searchButton, and loadLedger then fetches the document report into allDocuments and re-reads the
 * ledger's state and authorisation code. applyFilter derives shownDocuments from allDocuments and
 * fills both tables, and updateControls enables buttons and menu items from the selected row, the
 * ledger state and the user's permissions. Each button or menu item is sent by actionPerformed to
 * one handler, and most handlers that change data on the server end by calling loadLedger to
 * refresh. Selected table rows are read back from shownDocuments, so the table and that report
 * must stay in step.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Libro;
import facturacion.ent.Tax;
import reutil.InputDialog;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.ImprimidorInforme;
import reutil.UtilI;

/**
 * The dialog is its own listener for buttons, menu items, the filter checkbox and mouse events,
 * and each callback picks the handler by comparing the event source with the component fields.
 */
public class PurchaseBookDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Current ledger, null until init or chooseLedger sets it; loadLedger replaces it with a fresh
     * copy so that state and authCode follow the server.
     */
    private Libro ledger;
    /**
     * Unfiltered report exactly as returned by purchaseBookDocuments; every filter pass starts
     * again from it.
     */
    private reutil.Informe allDocuments;
    /**
     * Either the same object as allDocuments or a filtered copy; its row indexes are the
     * documentsTable row indexes that openSelectedRow, docsSeleccionados and exportDocuments read.
     * It stays null until the first successful load, which keeps exportButton and the ledger
     * buttons disabled.
     */
    private reutil.Informe shownDocuments;
    /**
     * Last text read from searchField by onSearchChanged; while it is empty applyFilter keeps
     * every row.
     */
    private String filterText = "";

    /**
     * When init reports failure the dialog is disposed and never shown; otherwise UtilI.showWindow
     * displays it.
     */
    public PurchaseBookDialog(javax.swing.JDialog parent, boolean modal, int idLibro) {
        super(parent, modal);
        boolean ok = init(idLibro);
        if (!ok) {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    /**
     * Returns false only when reading the ledger throws. An idLibro of -1 opens the dialog with no
     * ledger, and the user then picks one with searchButton.
     */
    private boolean init(int idLibro) {
        initComponents();

        // These two items are hidden from the popup while their handlers stay wired in
        // actionPerformed.
        assignTaxItem.setVisible(false);
        deleteRejectedItem.setVisible(false);

        updateControls();

        // Row-selection changes and edits to the search text are handed to helper listeners that
        // are built around this dialog.
        documentsTable.getSelectionModel().addListSelectionListener(new OwnerRefreshListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        if (idLibro != -1) {
            try {
                // On failure the error is shown and false goes back to the constructor, which then
                // disposes the dialog.
                ledger = AppContext.DataAccess.getLedger(AppContext.Session, idLibro);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
            // The read-only field shows the ledger's string form.
            ledgerNumberField.setText("" + ledger);
            loadLedger();
            // loadLedger already calls updateControls when it succeeds; this call also covers the
            // path where it returns early after an error.
            updateControls();
        }
        searchField.requestFocus();
        return true;
    }

    /**
     * State rules come first. Row actions need a selected row, and the close, reopen and declare
     * buttons need a loaded report and a ledger id other than 1. Close is allowed only in state 1,
     * declare only in state 3, and reopen in states 2, 3 or 5. Example: a ledger in state 3 with a
     * report loaded enables reopen and declare and disables close.
     */
    final void updateControls() {
        exportButton.setEnabled(shownDocuments != null);
        int selectedRow = documentsTable.getSelectedRow();
        printDocumentsItem.setEnabled(selectedRow != -1);
        fixDocumentTypeItem.setEnabled(selectedRow != -1 && ledger.state == 2);
        sendReceiptsItem.setEnabled(selectedRow != -1);
        assignTaxItem.setEnabled(selectedRow != -1 && ledger.state == 1);
        creditFlagItem.setEnabled(selectedRow != -1 && ledger.state == 1);
        closeButton.setEnabled(shownDocuments != null && ledger.id != 1 && ledger.state == 1);
        reopenButton.setEnabled(shownDocuments != null && ledger.id != 1 && (ledger.state == 3 || ledger.state == 2 || ledger.state == 5));
        declareButton.setEnabled(shownDocuments != null && ledger.id != 1 && ledger.state == 3);
        // Ledger id 1 is handled apart: it shows the recent-documents checkbox instead of the
        // state label, never enables the lifecycle buttons, and allows moving documents in any
        // state.
        onlyRecentCheck.setVisible(ledger != null && ledger.id == 1);
        stateLabel.setVisible(ledger != null && ledger.id != 1);
        moveButton.setEnabled(selectedRow != -1 && (ledger.id == 1 || ledger.state == 1));
        // The authorisation label and the two rectification items depend on a non-empty authCode,
        // and the items also require state 1 or 3.
        authLabel.setVisible(ledger != null && ledger.authCode.length() > 0);
        registerItem.setEnabled(selectedRow != -1);
        modifyAuthItem.setEnabled(ledger != null && ledger.authCode.length() > 0
         && (ledger.state == 1 || ledger.state == 3));
        cancelRectificationItem.setEnabled(ledger != null && ledger.authCode.length() > 0
         && (ledger.state == 1 || ledger.state == 3));

        // Permission checks run after the state rules, so they can only disable controls and never
        // enable one. Permission 693 covers close, reopen and move.
        if (!reutil.Permiso.ok(693)) {
            closeButton.setEnabled(false);
            reopenButton.setEnabled(false);
            moveButton.setEnabled(false);
        }
        if (!reutil.Permiso.ok(696)) {
            declareButton.setEnabled(false);
            // Without permission 696, reopening is still possible from state 3 but not from states
            // 2 or 5, which are the states where reopenLedger asks for an authorisation code or
            // sets redeclarar.
            if (ledger != null && (ledger.state == 2 || ledger.state == 5)) {
                reopenButton.setEnabled(false);
            }
            modifyAuthItem.setEnabled(false);
        }
        // Cancelling a rectification is blocked only when both permissions are missing.
        if (!reutil.Permiso.ok(693) && !reutil.Permiso.ok(696)) {
            cancelRectificationItem.setEnabled(false);
        }
        if (!reutil.Permiso.ok(144)) {
            registerItem.setEnabled(false);
        }

    }

    /**
     * Builds every widget and registers this dialog as the listener on each interactive control.
     * The popup items are added in display order, with separators between the groups.
     */
    private void initComponents() {
        popupMenu = new javax.swing.JPopupMenu();
        modifyAuthItem = new javax.swing.JMenuItem();
        printLedgerItem = new javax.swing.JMenuItem();
        deleteRejectedItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        printDocumentsItem = new javax.swing.JMenuItem();
        cancelRectificationItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        compareItem = new javax.swing.JMenuItem();
        registerItem = new javax.swing.JMenuItem();
        assignTaxItem = new javax.swing.JMenuItem();
        creditFlagItem = new javax.swing.JMenuItem();
        fixDocumentTypeItem = new javax.swing.JMenuItem();
        sendReceiptsItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        totalsPanel = new javax.swing.JPanel();
        formPanel = new javax.swing.JPanel();
        consultExportPanel = new javax.swing.JPanel();
        consultButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        ledgerLabel = new javax.swing.JLabel();
        ledgerNumberField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        onlyRecentCheck = new javax.swing.JCheckBox();
        stateLabel = new javax.swing.JLabel();
        authLabel = new javax.swing.JLabel();
        tablePanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        southPanel = new javax.swing.JPanel();
        documentsScroll = new javax.swing.JScrollPane();
        documentsTable = new javax.swing.JTable();
        declareButtonsPanel = new javax.swing.JPanel();
        moveButtonPanel = new javax.swing.JPanel();
        moveButton = new javax.swing.JButton();
        optionsPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
        reopenButton = new javax.swing.JButton();
        declareButton = new javax.swing.JButton();
        menuButton = new javax.swing.JButton();
        searchPanel = new javax.swing.JPanel();
        filterCheck = new javax.swing.JCheckBox();
        searchField = new javax.swing.JTextField();
        hintLabel = new javax.swing.JLabel();

        modifyAuthItem.setText("modificar c\u00f3digo aut.rectificaci\u00f3n");
        modifyAuthItem.addActionListener(this);
        popupMenu.add(modifyAuthItem);

        cancelRectificationItem.setText("cancelar rectificaci\u00f3n");
        cancelRectificationItem.addActionListener(this);
        popupMenu.add(cancelRectificationItem);

        deleteRejectedItem.setText("borrar rechazados (pruebas)");
        deleteRejectedItem.addActionListener(this);
        popupMenu.add(deleteRejectedItem);
        popupMenu.add(jSeparator1);

        printLedgerItem.setText("Imprimir Libro");
        printLedgerItem.addActionListener(this);
        popupMenu.add(printLedgerItem);

        printDocumentsItem.setText("Imprimir Documentos seleccionados");
        printDocumentsItem.addActionListener(this);
        popupMenu.add(printDocumentsItem);
        popupMenu.add(jSeparator2);

        compareItem.setText("comparar con documentos registrados");
        compareItem.addActionListener(this);
        popupMenu.add(compareItem);

        registerItem.setText("registrar documento(s)");
        registerItem.addActionListener(this);
        popupMenu.add(registerItem);

        assignTaxItem.setText("asignar impuesto espec\u00edfico");
        assignTaxItem.addActionListener(this);
        popupMenu.add(assignTaxItem);

        creditFlagItem.setText("Indicar si impuesto da o no cr\u00e9dito fiscal");
        creditFlagItem.addActionListener(this);
        popupMenu.add(creditFlagItem);

        fixDocumentTypeItem.setText("Corregir tipo de documento a electr\u00f3nico (libro importado malo)");
        fixDocumentTypeItem.addActionListener(this);
        popupMenu.add(fixDocumentTypeItem);

        sendReceiptsItem.setText("Mandar Acuses recibo 19983");
        sendReceiptsItem.addActionListener(this);
        popupMenu.add(sendReceiptsItem);

        // Closing the window disposes the dialog instead of hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Documentos en Libro de Compra");

        mainPanel.setPreferredSize(new java.awt.Dimension(792, 500));
        mainPanel.setLayout(new java.awt.BorderLayout());

        totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        totalsPanel.setAlignmentX(0.0F);
        totalsPanel.setAlignmentY(0.0F);
        totalsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
        totalsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        totalsPanel.setPreferredSize(new java.awt.Dimension(738, 140));
        totalsPanel.setLayout(new java.awt.BorderLayout());

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        consultExportPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        consultExportPanel.add(consultButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        consultExportPanel.add(exportButton);

        // The AbsoluteLayout constraints are x, y, width and height, and -1 takes the component's
        // preferred size.
        formPanel.add(consultExportPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 243, 27));

        ledgerLabel.setText("Libro Compras");
        formPanel.add(ledgerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        ledgerNumberField.setEditable(false);
        formPanel.add(ledgerNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 153, -1));

        searchButton.setText("...");
        searchButton.addActionListener(this);
        formPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 27, -1, -1));

        // Checked by default. Its value is read only inside loadLedger, so a change takes effect
        // at the next Consultar.
        onlyRecentCheck.setSelected(true);
        onlyRecentCheck.setText("s\u00f3lo doctos no m\u00e1s antiguos de 5 meses.");
        formPanel.add(onlyRecentCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 54, -1, -1));

        stateLabel.setText("estado");
        formPanel.add(stateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 0, -1, -1));

        authLabel.setText("C\u00f3d.Aut.:");
        formPanel.add(authLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 90, -1, -1));

        totalsPanel.add(formPanel, java.awt.BorderLayout.WEST);

        tablePanel.setPreferredSize(new java.awt.Dimension(350, 100));
        tablePanel.setLayout(new java.awt.BorderLayout());

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Concepto", "Valor"
            }
        ));
        totalsScroll.setViewportView(totalsTable);

        tablePanel.add(totalsScroll, java.awt.BorderLayout.CENTER);

        totalsPanel.add(tablePanel, java.awt.BorderLayout.EAST);

        mainPanel.add(totalsPanel, java.awt.BorderLayout.NORTH);

        southPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Documentos de Compra", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        southPanel.setAlignmentX(0.0F);
        southPanel.setAlignmentY(0.0F);
        southPanel.setLayout(new java.awt.BorderLayout());

        // The table starts with no columns; UtilI.fillTable builds them from the report in
        // applyFilter.
        documentsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // A mouse listener, not a selection listener, so mouseClicked can test for double clicks.
        documentsTable.addMouseListener(this);
        documentsScroll.setViewportView(documentsTable);

        southPanel.add(documentsScroll, java.awt.BorderLayout.CENTER);

        declareButtonsPanel.setLayout(new java.awt.BorderLayout());

        moveButton.setText("Mover Documentos seleccionados a...");
        moveButton.addActionListener(this);
        moveButtonPanel.add(moveButton);

        declareButtonsPanel.add(moveButtonPanel, java.awt.BorderLayout.WEST);

        closeButton.setText("Cerrar Libro");
        closeButton.addActionListener(this);
        optionsPanel.add(closeButton);

        reopenButton.setText("Reabrir Libro");
        reopenButton.addActionListener(this);
        optionsPanel.add(reopenButton);

        declareButton.setText("Declarar Libro");
        declareButton.addActionListener(this);
        optionsPanel.add(declareButton);

        menuButton.setText("...");
        // The menu button uses a mouse listener so that mousePressed supplies the coordinates
        // where the popup opens.
        menuButton.addMouseListener(this);
        optionsPanel.add(menuButton);

        declareButtonsPanel.add(optionsPanel, java.awt.BorderLayout.EAST);

        southPanel.add(declareButtonsPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(southPanel, java.awt.BorderLayout.CENTER);

        searchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // Selected by default. Toggling it re-runs the filter through onFilterToggled.
        filterCheck.setSelected(true);
        filterCheck.setText("filtrar por n\u00famero o proveedor:");
        filterCheck.addItemListener(this);
        searchPanel.add(filterCheck);

        searchField.setPreferredSize(new java.awt.Dimension(100, 20));
        // Pressing Enter in this field triggers openLedgerByNumber, while typing reaches
        // onSearchChanged through the document listener added in init.
        searchField.addActionListener(this);
        searchPanel.add(searchField);

        hintLabel.setText("(tambi\u00e9n puede indicar N\u00b0 y presionar ENTER para buscar en otros libros)");
        searchPanel.add(hintLabel);

        mainPanel.add(searchPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Dispatch compares identities, with one handler per source; an event from any other source is
     * ignored.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == consultButton) {
            consultLedger(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == searchButton) {
            chooseLedger(evt);
        } else if (evt.getSource() == moveButton) {
            moveDocuments(evt);
        } else if (evt.getSource() == closeButton) {
            closeLedger(evt);
        } else if (evt.getSource() == reopenButton) {
            reopenLedger(evt);
        } else if (evt.getSource() == declareButton) {
            declareLedger(evt);
        } else if (evt.getSource() == searchField) {
            openLedgerByNumber(evt);
        } else if (evt.getSource() == modifyAuthItem) {
            modifyAuthCode(evt);
        } else if (evt.getSource() == cancelRectificationItem) {
            cancelRectification(evt);
        } else if (evt.getSource() == deleteRejectedItem) {
            deleteRejected(evt);
        } else if (evt.getSource() == compareItem) {
            compareDocuments(evt);
        } else if (evt.getSource() == registerItem) {
            registerDocuments(evt);
        } else if (evt.getSource() == assignTaxItem) {
            assignTax(evt);
        } else if (evt.getSource() == creditFlagItem) {
            assignTaxWithCredit(evt);
        } else if (evt.getSource() == fixDocumentTypeItem) {
            fixDocumentType(evt);
        } else if (evt.getSource() == sendReceiptsItem) {
            sendReceipts(evt);
        } else if (evt.getSource() == printDocumentsItem) {
            exportDocuments(evt);
        } else if (evt.getSource() == printLedgerItem) {
            printLedger(evt);
        }
    }

    /**
     * Fires on both select and deselect, and each one re-filters the table.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == filterCheck) {
            onFilterToggled(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == documentsTable) {
            openSelectedRow(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {}

    @Override
    public void mouseExited(MouseEvent evt) {}

    /**
     * The popup opens on press, not on click, at the pointer position relative to menuButton.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == menuButton) {
            showPopupMenu(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {}

    /**
     * Only a double click on a selected row acts. A row with an idDoc extra above 0 opens its
     * detail directly. A special-purchase row in a ledger in state 2 or 5 is looked up by number,
     * type, date, ledger and company RUT, and is opened for editing when found. Any other row
     * opens by number and type together with the supplier id resolved from column 4.
     */
    private void openSelectedRow(MouseEvent me) {
        if (me.getClickCount() != 2) {
            return;
        }
        int selectedRow = documentsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        int dea = -1;
        // A row without an idDoc extra makes the lookup throw; the exception is swallowed and dea
        // stays -1, which selects the other routes.
        try {
            dea = shownDocuments.getExtraInt(selectedRow, "idDoc");
        } catch (Exception ex) {}
        if (dea > 0) {
            InvoiceHelper.openDetailById(this, false, dea);
            return;
        }
        // Column 2 is the value that applyFilter matches as the document number.
        long rutDoc = shownDocuments.getLong(selectedRow, 2);
        int tp = shownDocuments.getExtraInt(selectedRow, "tipo");
        if (tp == DocumentTypes.SPECIAL_PURCHASE &&
         (ledger.state == 2 || ledger.state == 5)) {
            Fecha fi = shownDocuments.getFecha(selectedRow, 1);
            long rutEmp = shownDocuments.getLong(selectedRow, 7);
            int idd = -1;
            try {
                idd = AppContext.DataAccess.findSpecialDocument(AppContext.Session, rutDoc, tp, fi, ledger.id, rutEmp);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            // With -1 (not found) control falls through to the supplier-based route below.
            if (idd != -1) {
                // Constructing the dialog is the only step taken here; the reference is not kept.
                DocumentEditDialog sede = new DocumentEditDialog(this, false, idd);
                return;
            }
        }
        // Column 4 is read as an int and turned into text for the supplier lookup;
        // docsSeleccionados builds its rut field the same way.
        String rutS = "" + shownDocuments.getInt(selectedRow, 4);
        int idEmp = -1;
        try {
            idEmp = AppContext.CatalogService.findSupplierId(AppContext.Session, rutS);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        InvoiceHelper.openSecondaryDialogWithIndex(this, false, rutDoc, tp, idEmp);
    }

    /**
     * Exports shownDocuments, so the file holds only the rows that pass the current filter.
     */
    private void exportReport(ActionEvent evt) {
        try {
            shownDocuments.exportar(this, "Informe_DocsEnLibroC.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
    }

    private void consultLedger(ActionEvent evt) {
        loadLedger();
    }

    /**
     * Requires a ledger and warns otherwise. It fetches the report and then re-reads the ledger,
     * because operations such as close, reopen or declare change its state and code on the server.
     * Any exception returns before applyFilter, so the tables keep their previous contents.
     */
    private void loadLedger() {
        if (ledger == null) {
            UtilI.showMessage(this, "Indique libro");
            return;
        }
        try {
            // Only the ledger id and the recent-documents flag vary here; the other arguments are
            // fixed.
            allDocuments = AppContext.ReportService.purchaseBookDocuments(AppContext.Session, 0, -1, null, ledger.id, -1, onlyRecentCheck.isSelected());
            ledger = AppContext.DataAccess.getLedger(AppContext.Session, ledger.id);       //Actualiza estado.
            stateLabel.setText("Estado: " + Libro.stateName(ledger.state));
            authLabel.setText("Cód.Aut.Rec: " + ledger.authCode);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        applyFilter();

        updateControls();
        searchField.requestFocus();
    }

    /**
     * Does nothing before the first load. With the checkbox off or no filter text, shownDocuments
     * is allDocuments itself. Otherwise a new report with the same title, properties and totals
     * keeps the rows whose column 2 starts with the text, or whose column 3 matches it through
     * Util.matches. Example: text "12" keeps number 1234 but not 5120, unless the supplier column
     * matches.
     */
    private void applyFilter() {
        if (allDocuments == null) {
            return;
        }
        shownDocuments = allDocuments;
        if (filterCheck.isSelected() && filterText.length() > 0) {
            shownDocuments = new reutil.Informe(allDocuments.getTitulo());
            shownDocuments.copiarProps(allDocuments);
            // The totals report is taken from the unfiltered report; the loop below only adds
            // rows.
            shownDocuments.setInfTotales(allDocuments.getInfTotales());
            for (int f = 0; f < allDocuments.size(); f++) {
                String st = "" + allDocuments.getInt(f, 2);
                String st2 = "" + allDocuments.get(f, 3);
                if (st.startsWith(filterText) || reutil.Util.matches(filterText, st2)) {
                    shownDocuments.agregarFilaConExtras(allDocuments, f);
                }
            }
        }
        // One width per document column, 19 in all, passed with a total width of 740.
        int[] widthsDoc = new int[]{7, 11, 10, 17, 11, 9, 9, 9, 8, 9, 10, 10, 9, 11, 11, 11, 12,
                                    12, 12};
        UtilI.fillTable(documentsTable, widthsDoc, shownDocuments, 740);

        // Totals (one row per document type) are shown without their columns 3 and 4.
        reutil.Informe totales = shownDocuments.getInfTotales().clon();
        // Column 4 is removed first, because removing 3 first would shift the original column 4
        // into index 3 and the second call would drop the wrong column.
        totales.eliminarColumna(4, true);
        totales.eliminarColumna(3, true);

        int[] widths = new int[]{11, 9, 11, 11, 12, 12, 11, 11, 12, 12, 11, 12, 12, 11, 12, 12,
                                 12};
        UtilI.fillTable(totalsTable, widths, totales, 740);
    }

    /**
     * The local state is set to 3 before reloading, so if the reload fails the controls still
     * follow the closed ledger; a successful reload replaces it with the server's value.
     */
    private void closeLedger(ActionEvent evt) {
        try {
            AppContext.DataAccess.closeLedger(AppContext.Session, ledger.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        ledger.state = 3;
        loadLedger();
    }

    /**
     * The selection dialog returns null when cancelled, and the current ledger is then kept.
     * moveDocuments opens the same dialog with its last flag set to false.
     */
    private void chooseLedger(ActionEvent evt) {
        SeleccionLibroCompra dialog = new SeleccionLibroCompra(this, true, true, true);

        if (dialog.getResultado() == null) {
            return;
        }
        ledger = (Libro) dialog.getResultado();
        ledgerNumberField.setText("" + ledger);
        loadLedger();
    }

    /**
     * The branch depends on the state. State 2 asks for confirmation and an authorisation code,
     * prefilled with the current code and its format, and sends pedirAut with that code. State 5
     * asks for confirmation and sends redeclarar. Any other state, such as 3, sends both flags
     * false with an empty code and no prompt. Cancelling a prompt sends nothing.
     */
    private void reopenLedger(ActionEvent evt) {
        boolean redeclarar = false;
        boolean pedirAut = false;
        String clave = "";
        if (ledger.state == 2) {
            if (!UtilI.confirm(this, "Se reabrirá este libro para hacer las modificaciones que desee y volver a enviar libro."
             + "\n\nRecuerde que deberá pedir un código de autorización en página del SII para poder reenviar el libro."
             + "\n\nDesea continuar?")) {
                return;
            }
            InputDialog dialog = new InputDialog(this, true, "Código de Autorización", "Código de Autorización?", ledger.authCode, false, ledger.getAuthCodeFormat());
            if (dialog.getValue() == null) {
                return;
            }
            clave = dialog.getValue();
            pedirAut = true;
        } else if (ledger.state == 5) {
            if (!UtilI.confirm(this, "Se reabrirá este libro para hacer correcciones y volver a enviar libro."
             + "\nDesea continuar?")) {
                return;
            }
            redeclarar = true;
        }
        try {
            AppContext.DataAccess.reopenLedger(AppContext.Session, ledger.id, pedirAut, clave, redeclarar);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadLedger();
    }

    /**
     * After the server accepts the declaration the ledger is reloaded to show its new state.
     */
    private void declareLedger(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de enviar la declaración?")) {
            return;
        }
        try {
            AppContext.DataAccess.declareLedger(AppContext.Session, ledger.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showTextDialog(this, true, "Ok, el Libro se encuentra en proceso de envío");
        loadLedger();
    }

    /**
     * The idDoc values of the selected rows are collected before the target-ledger dialog opens.
     * After the move, the reload drops the moved rows from this ledger's table.
     */
    private void moveDocuments(ActionEvent evt) {
        java.util.Vector docs = docsSeleccionados2();

        SeleccionLibroCompra dialog = new SeleccionLibroCompra(this, true, true, false);

        if (dialog.getResultado() == null) {
            return;
        }
        Libro l = (Libro) dialog.getResultado();
        try {
            AppContext.DataAccess.moveDocuments(AppContext.Session, docs, l.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadLedger();
    }

    /**
     * A null answer means cancelled. Otherwise the code is saved on the server and then copied
     * into the local ledger and label without a reload; the label uses a shorter prefix than
     * loadLedger until the next load.
     */
    private void modifyAuthCode(ActionEvent evt) {
        String clave = ledger.authCode;
        InputDialog dialog = new InputDialog(this, true, "Código Autorización", "Código Autorización para Rectificación?", clave, false, ledger.getAuthCodeFormat());
        String clave2 = dialog.getValue();
        if (clave2 == null) {
            return;
        }
        try {
            AppContext.DataAccess.setAuthCode(AppContext.Session, ledger.id, clave2);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        ledger.authCode = clave2;
        authLabel.setText("Cód.Aut.: " + ledger.authCode);
        updateControls();
    }

    private void showPopupMenu(MouseEvent evt) {
        popupMenu.show((java.awt.Component) evt.getSource(), evt.getX(), evt.getY());
    }

    private void onFilterToggled(ItemEvent evt) {
        onSearchChanged();
    }

    /**
     * The typed text is normalised with Util.formatear and must pass Validador.esLong; a valid
     * number opens a non-modal search across purchase documents, while an invalid one brings a
     * message and focus back to the field.
     */
    private void openLedgerByNumber(ActionEvent evt) {
        String numero = reutil.Util.formatear(searchField.getText());
        if (!reutil.Validador.esLong(numero, 1L)) {
            UtilI.showTextDialog(this, true, "Indique un número correcto.");
            searchField.requestFocus();
            return;
        }
        PurchaseDocSearchDialog dialog = new PurchaseDocSearchDialog(this, false, Long.parseLong(numero));
    }

    private void deleteRejected(ActionEvent evt) {
        try {
            AppContext.DataAccess.deleteRejected(AppContext.Session, ledger.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadLedger();
    }

    /**
     * The confirmation warns that changes made since the rectification began are undone. The
     * reload then refreshes state, code and controls.
     */
    private void cancelRectification(ActionEvent evt) {
        String msg = "Se cancelará la rectificación.\n\nSi se hicieron cambios al libro después de iniciar la rectificación, éstos se deshacerán.\n\nDesea continuar?";
        if (!UtilI.confirm(this, msg)) {
            return;
        }
        try {
            AppContext.DataAccess.cancelRectification(AppContext.Session, ledger.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadLedger();
        updateControls();
    }

    /**
     * Two try blocks keep a failed server query apart from a failed HTML export; each shows its
     * own error.
     */
    private void compareDocuments(ActionEvent evt) {
        reutil.Informe r;
        try {
            r = AppContext.DataAccess.unregisteredDocumentsReport(AppContext.Session, ledger.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        try {
            r.exportar(this, "infDocumentosEnLibroPeroNoRegistrados.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
    }

    /**
     * The server is told to register the selected documents. No reload follows, so the table is
     * left as it was.
     */
    private void registerDocuments(ActionEvent evt) {
        String msg = "Se registrarán los documentos seleccionados (si no lo estaban)."
         + "\n\nEstá seguro?";
        if (!UtilI.confirm(this, msg)) {
            return;
        }
        java.util.Vector docs = docsSeleccionados();
        try {
            AppContext.DataAccess.registerDocuments(AppContext.Session, ledger.id, docs);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo.");
    }

    /**
     * The user picks a tax, confirms it as the only tax besides IVA, and it is assigned to every
     * selected document with BigDecimal.ZERO as the amount argument, after which the ledger is
     * reloaded.
     */
    private void assignTax(ActionEvent evt) {
        TaxSelectDialog2 taxSelectionDialog = new TaxSelectDialog2(this, true);
        if (taxSelectionDialog.getSelectedTax() == null) {
            return;
        }
        Tax imp = taxSelectionDialog.getSelectedTax();
        if (imp.kind != Tax.SPECIFIC) {
            UtilI.showMessage(this, "Favor indicar un impuesto específico");
        }

        String msg = "Se asignará el impuesto:\n\n" + imp.description
         + "\n(código " + imp.code + ")\n\n"
         + "como el único impuesto (aparte del iva) en los documentos seleccionados."
         + "\n\nEstá seguro?";
        if (!UtilI.confirm(this, msg)) {
            return;
        }
        java.util.Vector docs = docsSeleccionados();
        try {
            AppContext.DataAccess.assignTax(AppContext.Session, docs, imp.id, java.math.BigDecimal.ZERO);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo.");
        loadLedger();
    }

    /**
     * askYesNo returns -1 for cancel; otherwise its answer goes unchanged to setTaxCredit as the
     * credit flag. exportDocuments treats 1 from the same call as yes.
     */
    private void assignTaxWithCredit(ActionEvent evt) {
        int fdc = UtilI.askYesNo(this, "Con crédito Fiscal?\n\n(el impuesto debe estar previamente"
         + " asignado a impuesto registrado, en los documentos seleccionados)");
        if (fdc == -1) {
            return;
        }
        TaxSelectDialog2 taxSelectionDialog = new TaxSelectDialog2(this, true);
        if (taxSelectionDialog.getSelectedTax() == null) {
            return;
        }
        Tax imp = taxSelectionDialog.getSelectedTax();
        java.util.Vector docs = docsSeleccionados();
        try {
            AppContext.DataAccess.setTaxCredit(AppContext.Session, docs, imp.id, fdc);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo.");
        loadLedger();
    }

    /**
     * No reload follows, because the message states that the changes show only after the ledger is
     * reopened.
     */
    private void fixDocumentType(ActionEvent evt) {

        java.util.Vector docs = docsSeleccionados();
        try {
            AppContext.DataAccess.fixDocumentType(AppContext.Session, ledger.id, docs);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo. Cambios se verán al reabrir el libro.");
    }

    /**
     * The selected documents go to sendReceipts as a single list.
     */
    private void sendReceipts(ActionEvent evt) {

        java.util.Vector docs = docsSeleccionados();
        try {
            AppContext.DataAccess.sendReceipts(AppContext.Session, docs);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo.");
    }

    /**
     * The permission check applies only while Informe.verificarPermiso is set. At most 200 rows
     * are accepted. The invoices returned for the selected documents are matched by position with
     * the selection, so docs, invoices and rows share index j. Every document must be an invoice,
     * dispatch guide, credit note or debit note and must be registered, or nothing is written.
     */
    private void exportDocuments(ActionEvent evt) {
        if (reutil.Informe.verificarPermiso &&
         !reutil.Permiso.ok(2206)) {
            UtilI.showWarning(this, "No tiene permiso para exportar informes");
            return;
        }

        int[] rows = UtilI.getSelectedRows(documentsTable);
        if (rows.length > 200) {
            UtilI.showMessage(this, "Por favor reduzca la seleccion a máximo 200 filas (ha seleccionado "
             + rows.length + ")");
            return;
        }


        int i = UtilI.askYesNo(this, "Desea un archivo PDF con todos los documentos? (fácil para imprimir)"
         + "\n\n(de lo contrario, se guardará un archivo por cada documento)");
        if (i == -1) {
            return;
        }
        // A yes (1) writes one combined PDF; a no writes one file per document into a folder
        // chosen next.
        boolean todoJunto = (i == 1 ? true : false); //falso = un archivo por documento.
        File carpeta = null;
        if (!todoJunto) {
            carpeta = UtilI.chooseDirectory(this, "Donde guardar?");
            if (carpeta == null) {
                return;
            }
        }
        Vector docs = docsSeleccionados();
        Vector<Invoice> invoices;
        try {
            invoices = AppContext.DataAccess.getDocuments(AppContext.Session, docs);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        for (int j = 0; j < docs.size(); j++) {
            // docsSeleccionados wraps every selected row in a CreditNote whatever its type, so
            // here it is only a key of number, type, id and rut.
            CreditNote ds = ((CreditNote) docs.get(j));
            int tp = ds.type;
            if (!(DocumentTypes.isInvoice(tp) || DocumentTypes.isDispatchGuide(tp) ||
             DocumentTypes.isCreditNote(tp) || DocumentTypes.isDebitNote(tp))) {
                UtilI.showMessage(this, "Favor seleccionar sólo facturas, guías de despacho, notas"
                 + " de crédito y notas de débito");
                return;
            }
            if (invoices.get(j) == null) {
                UtilI.showWarning(this, "La " + DocumentTypes.name(tp) + " N°" + shownDocuments.getLong(rows[j], 2)
                 + " de RUT " + ds.rut
                 + " seleccionada no se encuentra registrada.");
                return;
            }
            // The id built from the supplier extra is replaced by the registered invoice id before
            // the detail query below uses docs.
            ds.id = invoices.get(j).id;
        }
        SupplierInvoicePrinter exporter = new SupplierInvoicePrinter(this);
        // The printer's detailedMode decides whether item descriptions are fetched and attached to
        // each invoice.
        if (exporter.detailedMode) {
            Vector docDetails;
            try {
                docDetails = AppContext.DataAccess.getDocumentDetails(AppContext.Session, docs);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            exporter.setItemsWithDescriptions(invoices, docDetails);
        } else {
            exporter.setItems(invoices);
        }
        if (todoJunto) {
            // The random suffix below 10000 lets repeated exports into the temp directory get
            // different names; a single invoice is instead named by its short type name and
            // number.
            String file = reutil.Util.getTempDir() + File.separator + "documentos_compra_" + reutil.Util.random(10000)
             + ".pdf";
            if (invoices.size() == 1) {
                file = reutil.Util.getTempDir() + File.separator + DocumentTypes.shortName(invoices.get(0).type) +
                 "_" + invoices.get(0).number + "_" + reutil.Util.random(10000) + ".pdf";
            }
            try {
                exporter.saveAsPdf(file);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            UtilI.openFile(file);
        } else {
            // Each page of the printer becomes its own file named type, date, number and issuer
            // RUT without hyphens, so a RUT of 12345678-9 gives 123456789; when the RUT is empty
            // the invoice id takes its place.
            for (int j = 0; j < invoices.size(); j++) {
                InvoicePrinter pdfWriter = exporter.getPage(j);
                File f;
                Invoice dt = invoices.get(j);
                if (reutil.Validador.isNotEmpty(dt.issuer.rut)) {
                    f = new java.io.File(carpeta.getPath() + File.separator + DocumentTypes.shortName(dt.type) + "_"
                     + dt.date + "_Nro" + dt.number + "_"
                     + dt.issuer.rut.replace("-", "") + ".pdf");
                } else {
                    f = new java.io.File(carpeta.getPath() + File.separator + DocumentTypes.shortName(dt.type) + "_"
                     + dt.date + "_Nro" + dt.number + "_" + dt.id
                     + ".pdf");
                }
                try {
                    // The first write failure stops the loop, and files already written stay in
                    // the folder.
                    pdfWriter.exportPdf(f.getAbsolutePath());
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
            UtilI.showMessage(this, "Listo.");
        }
    }

    /**
     * Behind the same permission gate as exportDocuments, it prints shownDocuments, so the current
     * filter also limits the printout. The copy drops the columns named in the confirmation note,
     * shortens titles and type labels, sets widths and alignments, gives the totals the same
     * treatment, and writes a PDF to the temp directory.
     */
    private void printLedger(ActionEvent evt) {
        if (Informe.verificarPermiso && !Permiso.ok(2206)) {
            UtilI.showWarning(this, "No tiene permiso para exportar informes");
            return;
        }

        String msg = "NOTA:\n\nTemporalmente, por motivos de espacio que ocupa la información en la impresión,"
         + "\nen cuanto a los valores que están en el listado de documentos, sólo se incluirán las siguientes columnas:"
         + "\n\nexento, neto, iva recuperable, impuesto con crédito, total, iva no recuperable, e impuesto sin crédito"
         + "\n\nDesea continuar?";

        if (!UtilI.confirm(this, msg)) {
            return;
        }

        ImprimidorInforme printer = new ImprimidorInforme(this, null,
         AppContext.Company.nombre, null);
        printer.setPorteLetraDetalles(6);
        printer.setTitleFontSize(8);

        String subtitle = shownDocuments.getTitulo() + " " + ledger.getPeriod()
         + " (estado: " + Libro.stateName(ledger.state) + ")";
        // The subtitle joins the report title, the ledger period and the state name.
        reutil.Informe print = new Informe(subtitle);

        print.setInfTotales(shownDocuments.getInfTotales().clon());
        print.copiarProps(shownDocuments);
        print.addRows(shownDocuments);
        print.eliminarColumna("IVA no ret", true);
        print.eliminarColumna("Neto Act.Fijo", true);
        print.eliminarColumna("IVA Act.Fijo", true);
        print.eliminarColumna("Tab.Puros", true);
        print.eliminarColumna("Tab.Cigarrillos", true);
        print.eliminarColumna("Tab.Elaborado", true);
        print.eliminarColumna("Imp.Vehículo", true);
        print.setTituloCol("IVA rec", "IVA r");
        print.setTituloCol("IVA no rec", "IVA nr");
        print.setTituloCol("+Imp(sc)", "+Imp sc");
        print.setTituloCol("+Imp(cc)", "+Imp cc");
        // Column 0 holds the document-type labels; the shorter forms fit its width of 9.
        print.reemplazar(0, "F.EL.", "FEL");
        print.reemplazar(0, "F.EX.EL.", "FEXEL");
        print.reemplazar(0, "F.", "F");
        print.reemplazar(0, "N.C.EL.", "NCEL");
        print.reemplazar(0, "N.D.EL.", "NDEL");
        print.reemplazar(0, "N.C.", "NC");
        print.reemplazar(0, "N.D.", "ND");
        print.reemplazar(0, "G.EL.", "GEL");
        print.reemplazar(0, "G.", "G");
        print.reemplazar(0, "F.C.", "FC");
        print.reemplazar(0, "F.C.EL.", "FCEL");

        // Twelve widths for the columns left after the removals. Column 3 starts at 1 and is
        // passed to expandirAnchosCol with the printable width, which is the page width less both
        // horizontal margins.
        print.setAnchosCol(new int[]{9, 17, 17, 1, 20, 15, 15, 15, 15, 15, 15, 15});
        print.expandirAnchosCol(3, printer.pif.porteX - 2 * printer.MARGEN_H);
        print.setAlignsCol(new int[]{reutil.Util.IZQUIERDA, reutil.Util.CENTRO, reutil.Util.CENTRO, reutil.Util.IZQUIERDA,
                          reutil.Util.DERECHA, reutil.Util.DERECHA, reutil.Util.DERECHA, reutil.Util.DERECHA,
                          reutil.Util.DERECHA, reutil.Util.DERECHA, reutil.Util.DERECHA, reutil.Util.DERECHA});

        reutil.Informe totals = print.getInfTotales();  //cols. de totales a esta altura.

        totals.eliminarColumna("IVA no ret", true);
        totals.eliminarColumna("Neto Act.Fijo", true);
        totals.eliminarColumna("IVA Act.Fijo", true);
        totals.eliminarColumna("Tab.Puros", true);
        totals.eliminarColumna("Tab.Cigarrillos", true);
        totals.eliminarColumna("Tab.Elaborado", true);
        totals.eliminarColumna("Imp.Vehículo", true);
        totals.setTituloCol("IVA rec", "IVA r");
        totals.setTituloCol("IVA no rec", "IVA nr");
        totals.setTituloCol("+Imp(sc)", "+Imp sc");
        totals.setTituloCol("+Imp(cc)", "+Imp cc");
        totals.setTituloCol("Tpo Doc", "Tipo");
        totals.reemplazar(0, "F.EL.", "FEL");
        totals.reemplazar(0, "F.EX.EL.", "FEXEL");
        totals.reemplazar(0, "F.", "F");
        totals.reemplazar(0, "N.C.EL.", "NCEL");
        totals.reemplazar(0, "N.D.EL.", "NDEL");
        totals.reemplazar(0, "N.C.", "NC");
        totals.reemplazar(0, "N.D.", "ND");
        totals.reemplazar(0, "G.EL.", "GEL");
        totals.reemplazar(0, "G.", "G");
        totals.reemplazar(0, "F.C.", "FC");
        totals.reemplazar(0, "F.C.EL.", "FCEL");

        // The totals use their own widths, 18 in place of 17 for columns 1 and 2, and left-align
        // column 1 where the document list centres it.
        totals.setAnchosCol(new int[]{9, 18, 18, 1, 20, 15, 15, 15, 15, 15, 15, 15});
        totals.expandirAnchosCol(3, printer.pif.porteX - 2 * printer.MARGEN_H);
        totals.setAlignsCol(new int[]{reutil.Util.IZQUIERDA, reutil.Util.IZQUIERDA, reutil.Util.CENTRO, reutil.Util.IZQUIERDA,
                          reutil.Util.DERECHA, reutil.Util.DERECHA, reutil.Util.DERECHA, reutil.Util.DERECHA,
                          reutil.Util.DERECHA, reutil.Util.DERECHA, reutil.Util.DERECHA, reutil.Util.DERECHA});

        // The name carries the ledger period and a random suffix below 1000.
        String arch = reutil.Util.getTempDir() + File.separator + "libro_compras_"
         + ledger.period + "_" + reutil.Util.random(1000) + ".pdf";

        try {
            printer.setDatosYGeneraPDF(this, print, arch);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
    }

    /**
     * Reads the whole text of the search field's document and re-filters. If the read throws, the
     * previous filterText stays in force. Focus returns to the field so typing can go on after a
     * checkbox toggle.
     */
    final void onSearchChanged() {
        try {
            filterText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception e) {
        }

        applyFilter();

        searchField.requestFocus();
    }


    /**
     * Builds one key per selected row: number from column 2, type from the tipo extra, id from the
     * idProveedor extra (-1 when the row has none) and rut from column 4. The register, tax,
     * credit, document-type, receipt and export actions all use this list.
     */
    private java.util.Vector docsSeleccionados() {
        java.util.Vector docs = new java.util.Vector();
        int[] rows = UtilI.getSelectedRows(documentsTable);
        for (int j = 0; j < rows.length; j++) {
            int row = rows[j];
            long n = shownDocuments.getLong(row, 2);
            int tp = shownDocuments.getExtraInt(row, "tipo");
            int comp = -1;
            // The extra is checked for null before getExtraInt is called, so rows without a
            // supplier keep -1.
            Object comp2 = shownDocuments.getExtra(row, "idProveedor");
            if (comp2 != null) {
                comp = shownDocuments.getExtraInt(row, "idProveedor");
            }
            CreditNote ds = new CreditNote(n, tp);
            ds.id = comp;
            ds.rut = "" + shownDocuments.getInt(row, 4);
            docs.add(ds);
        }
        return docs;
    }

    /**
     * Returns the idDoc extra of each selected row as an Integer, in selection order;
     * moveDocuments sends this list to the server and expects every selected row to carry that
     * extra.
     */
    private java.util.Vector docsSeleccionados2() {
        java.util.Vector docs = new java.util.Vector();
        int[] rows = UtilI.getSelectedRows(documentsTable);
        for (int j = 0; j < rows.length; j++) {
            int row = rows[j];
            int idDoc = (shownDocuments.getExtraInt(row, "idDoc")).intValue();
            docs.add(idDoc);
        }
        return docs;
    }

    /**
     * Swing components created and laid out in initComponents; the handlers above read and enable
     * them by identity.
     */
    private javax.swing.JMenuItem assignTaxItem;
    private javax.swing.JLabel authLabel;
    private javax.swing.JMenuItem cancelRectificationItem;
    private javax.swing.JButton closeButton;
    private javax.swing.JMenuItem compareItem;
    private javax.swing.JButton consultButton;
    private javax.swing.JPanel consultExportPanel;
    private javax.swing.JMenuItem creditFlagItem;
    private javax.swing.JPanel declareButtonsPanel;
    private javax.swing.JButton declareButton;
    private javax.swing.JMenuItem deleteRejectedItem;
    private javax.swing.JScrollPane documentsScroll;
    private javax.swing.JTable documentsTable;
    private javax.swing.JButton exportButton;
    private javax.swing.JCheckBox filterCheck;
    private javax.swing.JMenuItem fixDocumentTypeItem;
    private javax.swing.JPanel formPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JLabel ledgerLabel;
    private javax.swing.JTextField ledgerNumberField;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton menuButton;
    private javax.swing.JMenuItem modifyAuthItem;
    private javax.swing.JButton moveButton;
    private javax.swing.JPanel moveButtonPanel;
    private javax.swing.JCheckBox onlyRecentCheck;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JMenuItem printDocumentsItem;
    private javax.swing.JMenuItem printLedgerItem;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JButton reopenButton;
    private javax.swing.JMenuItem registerItem;
    private javax.swing.JButton searchButton;
    private javax.swing.JTextField searchField;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JMenuItem sendReceiptsItem;
    private javax.swing.JLabel stateLabel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JPanel southPanel;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JPanel totalsPanel;
}

/*
 * Lists purchase and sales books returned by the report service, filtered by period and type, and
 * lets the user open, create, delete, annotate or export them. Every load goes through
 * loadRecords, which replaces the shared records field and refills the table. The row actions then
 * read each selected row's hidden "id" and "tipo" values from that same records object, so records
 * must match what the table shows. updateEnabled sets the buttons from three things: whether
 * records exists, whether a row is selected and two permissions. It runs after each load and
 * whenever the selection settles, while create, delete and observation edits call the data access
 * layer and then reload.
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

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import reutil.UtilI;

/**
 * Ventana desde donde se muestra un listado con todos los Libros de Compra y Venta
 */
public class BookListDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Result of the last successful load, and null until one succeeds. Besides the visible
     * columns, each row carries the extra values "id" (the book id) and "tipo" ("V" for sales, any
     * other value for purchases), which the row actions read by table row index.
     */
    private reutil.Informe records;

    /**
     * The selection listener is attached before the first load so that later selection changes
     * refresh the buttons. updateEnabled is called again after reload because loadRecords returns
     * early on a failed load without calling it; this way the buttons are set even when records
     * stays null.
     */
    public BookListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        pdfButton.setVisible(false);
        excelButton.setVisible(false);
        table.getSelectionModel().addListSelectionListener(new SelectionRefreshListener9(this));
        reload();
        updateEnabled();
        reutil.UtilI.showWindow(this);
    }

    /**
     * Package-private so that SelectionRefreshListener9 can call it. Export needs loaded records,
     * while XML, delete and observations need a selected row (getSelectedRow gives -1 when there
     * is none). Without either book permission, creating, deleting and observations are turned off
     * whatever the selection.
     */
    final void updateEnabled() {
        exportButton.setEnabled(records != null);
        int row = table.getSelectedRow();
        xmlButton.setEnabled(row != -1);
        pdfButton.setEnabled(row != -1);
        excelButton.setEnabled(row != -1);
        deleteButton.setEnabled(row != -1);
        observationButton.setEnabled(row != -1);
        // 692: libros de venta, 693: libros de compra
        if (!reutil.Permiso.ok(692) && !reutil.Permiso.ok(693)) {
            createButton.setEnabled(false);
            deleteButton.setEnabled(false);
            observationButton.setEnabled(false);
        }

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the whole widget tree and registers this dialog as the listener of the buttons,
        // the year field, the next-year radio and the table. It must run before any other method
        // touches these fields.
        periodGroup = new javax.swing.ButtonGroup();
        typeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        searchPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        typeLabel = new javax.swing.JLabel();
        yearPanel = new javax.swing.JPanel();
        lastSixMonthsRadio = new javax.swing.JRadioButton();
        nextYearRadio = new javax.swing.JRadioButton();
        yearField = new javax.swing.JTextField();
        typePanel = new javax.swing.JPanel();
        purchasesRadio = new javax.swing.JRadioButton();
        salesRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        periodsCheckBox = new javax.swing.JCheckBox();
        tablePanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        southPanel = new javax.swing.JPanel();
        exportPanel = new javax.swing.JPanel();
        viewLabel = new javax.swing.JLabel();
        pdfButton = new javax.swing.JButton();
        excelButton = new javax.swing.JButton();
        xmlButton = new javax.swing.JButton();
        actionPanel = new javax.swing.JPanel();
        createButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        spacerLabel = new javax.swing.JLabel();
        observationButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Libros de Compra y Venta");
        mainPanel.setPreferredSize(new java.awt.Dimension(620, 500));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        optionsPanel.setPreferredSize(new java.awt.Dimension(738, 155));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        searchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        searchPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        searchPanel.add(exportButton);

        // filterPanel uses absolute coordinates, so each child gets a fixed position and size
        // here, and moving one means editing these constraints.
        filterPanel.add(searchPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 90, 360, 27));

        typeLabel.setText("Compras/Ventas:");
        filterPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, -1, -1));

        yearPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        periodGroup.add(lastSixMonthsRadio);
        // Default filters are periods on, last six months and both types, and the constructor's
        // first load uses them.
        lastSixMonthsRadio.setSelected(true);
        lastSixMonthsRadio.setText("últ.6 meses");
        yearPanel.add(lastSixMonthsRadio);

        periodGroup.add(nextYearRadio);
        nextYearRadio.setText("año sgte:");
        // The item listener only moves focus to the year field; the year itself is read when
        // records are loaded.
        nextYearRadio.addItemListener(this);
        yearPanel.add(nextYearRadio);

        yearField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        yearField.setPreferredSize(new java.awt.Dimension(55, 20));
        // Pressing Enter in the year field reloads, the same as the search button.
        yearField.addActionListener(this);
        yearPanel.add(yearField);

        filterPanel.add(yearPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 9, 297, 27));

        typePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        typeGroup.add(purchasesRadio);
        purchasesRadio.setText("compras");
        typePanel.add(purchasesRadio);

        typeGroup.add(salesRadio);
        salesRadio.setText("ventas");
        typePanel.add(salesRadio);

        typeGroup.add(bothRadio);
        // Only the purchases and sales radios are read when loading, so "ambos" sends false for
        // both flags.
        bothRadio.setSelected(true);
        bothRadio.setText("ambos");
        typePanel.add(bothRadio);

        filterPanel.add(typePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 41, 234, 36));

        periodsCheckBox.setSelected(true);
        periodsCheckBox.setText("Períodos");
        filterPanel.add(periodsCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Libros de Compra y Venta", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        tablePanel.setAlignmentX(0.0F);
        tablePanel.setAlignmentY(0.0F);
        tablePanel.setLayout(new java.awt.BorderLayout());

        // Starts with an empty model, and UtilI.fillTable replaces its contents on each load.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Clicks on the table are used only for opening a book on double click.
        table.addMouseListener(this);
        tableScroll.setViewportView(table);

        tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        southPanel.setLayout(new java.awt.BorderLayout());

        viewLabel.setText("Ver:");
        exportPanel.add(viewLabel);

        pdfButton.setText("PDF compacto");
        pdfButton.addActionListener(this);
        exportPanel.add(pdfButton);

        excelButton.setText("Excel detallado");
        exportPanel.add(excelButton);

        xmlButton.setText("XML");
        xmlButton.addActionListener(this);
        exportPanel.add(xmlButton);

        southPanel.add(exportPanel, java.awt.BorderLayout.EAST);

        createButton.setText("crear");
        createButton.addActionListener(this);
        actionPanel.add(createButton);

        deleteButton.setText("eliminar");
        deleteButton.addActionListener(this);
        actionPanel.add(deleteButton);

        spacerLabel.setText("         ");
        actionPanel.add(spacerLabel);

        observationButton.setText("obs..");
        observationButton.addActionListener(this);
        actionPanel.add(observationButton);

        southPanel.add(actionPanel, java.awt.BorderLayout.WEST);

        tablePanel.add(southPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(tablePanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches by event source, because this dialog is the one ActionListener of all its
        // buttons and of the year field.
        if (e.getSource() == searchButton) {
            onSearch(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == yearField) {
            onYearFieldAction(e);
        } else if (e.getSource() == pdfButton) {
            showNotAvailable(e);
        } else if (e.getSource() == xmlButton) {
            exportXml(e);
        } else if (e.getSource() == createButton) {
            createBook(e);
        } else if (e.getSource() == deleteButton) {
            deleteBook(e);
        } else if (e.getSource() == observationButton) {
            editObservations(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == this.nextYearRadio) {
            onNextYearToggled(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == table) {
            openSelectedRecord(e);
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

    private void openSelectedRecord(MouseEvent e) {
        // Only a double click opens a book. The selected row's "tipo" picks the sales dialog for
        // "V" and the purchase dialog for any other value, and both are opened non-modal with the
        // row's id.
        if (e.getClickCount() != 2) {
            return;
        }
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        int idCV = records.getExtraInt(row, "id");
        if (("" + records.getExtra(row, "tipo")).equals("V")) {
            new LibroVentasDialog(this, false, idCV);
        } else {
            new PurchaseBookDialog(this, false, idCV);
        }
    }

    private void exportReport(ActionEvent e) {
        try {
            // Reachable only with records loaded, because updateEnabled disables this button while
            // records is null.
            records.exportar(this, "Informe_ListadoLibrosCV.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void onSearch(ActionEvent e) {
        reload();
    }

    private void reload() {
        // Always scrolls the table back to the top, unlike the refresh after editing observations.
        loadRecords(true);

    }

    private void loadRecords(boolean b) {
        // With the periods box unchecked, the service gets year -1 and lastSixMonths false. With
        // it checked, lastSixMonths follows its radio, and a year is parsed only for the next-year
        // option.
        int year = -1;
        boolean lastSixMonths = false;
        if (periodsCheckBox.isSelected()) {
            lastSixMonths = lastSixMonthsRadio.isSelected();
            if (nextYearRadio.isSelected()) {
                // An invalid year stops before the service call, so records and the table keep the
                // previous result.
                if (!reutil.Validador.esInt(yearField.getText(), 1000)) {
                    UtilI.showMessage(this, "Indique un correcto año");
                    yearField.requestFocus();
                    return;
                }
                year = Integer.parseInt(yearField.getText());
            }
        }
        try {
            // If this throws, records keeps its previous value and the table is not refilled.
            records = AppContext.ReportService.listBooks(AppContext.Session, 0, lastSixMonths, year, purchasesRadio.isSelected(), salesRadio.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // One width per column, five in all, passed to fillTable together with the new records.
        int[] anchos = new int[]{22, 14, 17, 17, 30};
        UtilI.fillTable(table, anchos, records);
        // b is true for normal reloads, which scroll to the top; editObservations passes false so
        // the user's position survives the refresh. updateEnabled runs last so that the buttons
        // match the refilled table and the new records.
        if (b) {
            UtilI.scrollToTop(tableScroll);
        }
        updateEnabled();
    }

    private void onNextYearToggled(ItemEvent e) {
        if (nextYearRadio.isSelected()) {
            yearField.requestFocus();
        }
    }

    private void onYearFieldAction(ActionEvent e) {

        reload();
    }

    private void showNotAvailable(ActionEvent e) {
        UtilI.showMessage(this, "Aún no disponible!");
    }

    private void exportXml(ActionEvent e) {
        // Relies on updateEnabled having disabled this button while no row is selected. The book
        // entity is fetched only for its period, which goes into the file name: a sales book of
        // period P is saved in the temp directory as libroVentas_P.xml, a purchase book as
        // libroCompras_P.xml, and the file is then opened.
        int row = table.getSelectedRow();
        int idCV = records.getExtraInt(row, "id");
        String tipo = "" + records.getExtra(row, "tipo");
        try {
            File temp;
            if (tipo.equals("V")) {
                facturacion.ent.Libro l = AppContext.DataAccess.getSalesBook(AppContext.Session, idCV);
                byte[] data = AppContext.DataAccess.getBookXml(AppContext.Session, idCV);
                // Null XML data means the book has not been declared yet, so nothing is written or
                // opened.
                if (data == null) {
                    UtilI.showMessage(this, "No hay XML disponible hasta que se declare el libro");
                    return;
                }
                reutil.Archivo xml = new reutil.Archivo(data);
                temp = new File(reutil.Util.getTempDir() + File.separator + "libroVentas_" + l.getPeriod() + ".xml");
                xml.guardarComo(temp);
            } else {
                facturacion.ent.Libro l = AppContext.DataAccess.getPurchaseBook(AppContext.Session, idCV);
                byte[] data = AppContext.DataAccess.getBookXml(AppContext.Session, idCV);
                if (data == null) {
                    UtilI.showMessage(this, "No hay XML disponible hasta que se declare el libro");
                    return;
                }
                reutil.Archivo xml = new reutil.Archivo(data);
                temp = new File(reutil.Util.getTempDir() + File.separator + "libroCompras_" + l.getPeriod() + ".xml");
                xml.guardarComo(temp);

            }
            UtilI.openFile(temp);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void createBook(ActionEvent e) {
        // A null result from the period selector means it was cancelled, and nothing is created.
        reutil.VObtPeriodo selector = new reutil.VObtPeriodo(this, true);
        if (selector.get() == null) {
            return;
        }
        reutil.Periodo p = selector.get();
        String saleType = "";
        // With both permissions, the user picks "Compra" or "Venta", and its first letter becomes
        // the type, "C" or "V". With only permission 692 the type is "V"; otherwise it is "C",
        // which, since the button is enabled, means only 693 is held.
        if (reutil.Permiso.ok(692)
                && reutil.Permiso.ok(693)) {
            String[] as = {
                "Compra",
                "Venta"
            };
            reutil.VObtCualquierCosa cd = new reutil.VObtCualquierCosa(this, true, as);
            if (cd.get() == null) {
                return;
            }
            saleType = ("" + cd.get()).substring(0, 1);
        } else if (reutil.Permiso.ok(692)) {
            saleType = "V";
        } else {
            saleType = "C";
        }
        String titulo = saleType.equals("C") ? "Compra" : "Venta";
        // Nothing is created unless the user confirms, and the prompt shows the string form of p.
        if (!UtilI.confirm(this, "Está seguro de crear Libro de " + titulo + " para " + p)) {
            return; //no quiere
        }
        try {
            if (saleType.equals("C")) {
                AppContext.DataAccess.createPurchaseBook(AppContext.Session, p);
            } else {
                AppContext.DataAccess.createSalesBook(AppContext.Session, p);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // reload calls updateEnabled only when the load succeeds, so this extra call covers a
        // failed reload.
        reload();
        updateEnabled();
    }

    private void deleteBook(ActionEvent e) {
        int row = table.getSelectedRow();
        // A "tipo" of "C" deletes a purchase book, and any other value deletes a sales book.
        int idCV = records.getExtraInt(row, "id");
        String tipo = "" + records.getExtra(row, "tipo");
        String titulo = tipo.equals("C") ? "Compra" : "Venta";
        if (!UtilI.confirm(this, "Está seguro de eliminar el Libro de " + titulo + " seleccionado?")) {
            return; //no quiere
        }
        try {
            if (tipo.equals("C")) {
                AppContext.DataAccess.deletePurchaseBook(AppContext.Session, idCV);
            } else {
                AppContext.DataAccess.deleteSalesBook(AppContext.Session, idCV);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reload();
        updateEnabled();
    }

    private void editObservations(ActionEvent e) {
        // Collects the id and type of every selected row and works out the text to offer from
        // column 4, the current observation. Empty observations are ignored, and the first
        // non-empty one becomes the proposal. A later non-empty one that differs ignoring case
        // clears it and sets conflict, which keeps it empty for the rest of the loop. Example:
        // rows "Pend", "", "pend" propose "Pend"; rows "A", "B" propose "".
        int[] lineas = UtilI.getSelectedRows(table);
        Vector ids = new Vector();
        String curr1 = "";
        boolean conflict = false;
        for (int i = 0; i < lineas.length; i++) {
            int line = lineas[i];
            int id = records.getExtraInt(line, "id");
            String tipo = "" + records.getExtra(line, "tipo");
            ids.add(new reutil.IntString(id, tipo));
            String curr2 = "" + records.get(line, 4);
            if (curr1.length() == 0 && !conflict) {
                curr1 = curr2;
            } else if (curr2.length() > 0) {
                if (curr2.compareToIgnoreCase(curr1) != 0) {
                    curr1 = "";
                    conflict = true;
                }
            }
        }
        // A null answer means the user cancelled, so nothing is saved; otherwise the same text
        // goes to every selected book in one call.
        String s1 = UtilI.askText(this, "Observación?", curr1, true);
        if (s1 == null) {
            return;
        }
        try {
            AppContext.DataAccess.updateBookObservations(AppContext.Session, ids, s1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // false keeps the table's scroll position after the edit.
        loadRecords(false);
    }

    /**
     * These widgets are created in initComponents and are null until it runs, which the
     * constructor does first.
     */
    private javax.swing.JPanel actionPanel;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton createButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton excelButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel exportPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton lastSixMonthsRadio;
    private javax.swing.JButton observationButton;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.ButtonGroup periodGroup;
    private javax.swing.JCheckBox periodsCheckBox;
    private javax.swing.JButton pdfButton;
    private javax.swing.JRadioButton purchasesRadio;
    private javax.swing.JRadioButton nextYearRadio;
    private javax.swing.JRadioButton salesRadio;
    private javax.swing.JButton searchButton;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JPanel southPanel;
    private javax.swing.JLabel spacerLabel;
    private javax.swing.JTable table;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JPanel typePanel;
    private javax.swing.JLabel viewLabel;
    private javax.swing.JButton xmlButton;
    private javax.swing.JTextField yearField;
    private javax.swing.JPanel yearPanel;
}

/*
 * Swing dialog that lists received purchase debit notes, filtered by branch, issue period,
 * supplier and correction mode, and shows the lines of the selected note. Each "..." button picks
 * a filter value and ticks its checkbox, and the checkbox handlers untick themselves while no
 * value has been picked, so a ticked box always has a value behind it. "Consultar" fills the notes
 * and totals tables from AppContext.ReportService, and selection changes reported by
 * NoteSelectionListener2 fetch that note and fill the detail table. A double click opens the note
 * in its own dialog, and "Exportar" saves the last list as an HTML file.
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Client view for the list of received purchase debit notes.
 */
public class DebitNoteListDialog extends javax.swing.JDialog implements
        ActionListener, ItemListener, MouseListener {

    /**
     * The last supplier, period and branch picked through the "..." buttons; each stays null until
     * first picked and is kept when its checkbox is unticked, so ticking the box again reuses the
     * same value.
     */
    private Supplier2 supplier;
    private Periodo period;
    private Sucursal branch;

    /**
     * Result of the last successful consult, or null before one; while null the export button
     * stays disabled. Row indexes of notesTable are used directly as row indexes into this model.
     */
    private Informe noteModel;
    /**
     * Note whose lines fill the detail table, or null; loadSelectedNote compares its id, type and
     * supplier id with the selected row to avoid fetching the same note twice in a row.
     */
    private Invoice selectedNote;

    public DebitNoteListDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        // The tables must exist before the selection listener is attached, and refreshState runs
        // before the window is shown so the export button starts disabled.
        buildComponents();
        notesTable.getSelectionModel().addListSelectionListener(
                new NoteSelectionListener2(this));
        refreshState();
        UtilI.showWindow(this);
    }

    /** Enables or disables controls according to the current model state. */
    final void refreshState() {
        exportButton.setEnabled(noteModel != null);
    }

    private void buildComponents() {
        typeGroup = new ButtonGroup();

        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();

        filterPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        exportButton = new JButton();
        consultButton = new JButton();
        periodCheckBox = new JCheckBox();
        supplierCheckBox = new JCheckBox();
        branchCheckBox = new JCheckBox();
        branchField = new JTextField();
        branchButton = new JButton();
        modeLabel = new JLabel();
        modePanel = new JPanel();
        quantityRadio = new JRadioButton();
        priceRadio = new JRadioButton();
        bothRadio = new JRadioButton();

        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesTable = new JTable();

        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Notas de Débito recibidas");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(
                null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(493, 182));
        optionsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(225, 402));
        totalsTable.setModel(new DefaultTableModel(new Object[][]{},
                new String[]{}));
        totalsScroll.setViewportView(totalsTable);
        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        filterPanel.setLayout(new AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        filterPanel.add(supplierButton, new AbsoluteConstraints(432, 63, -1, -1));

        supplierField.setEditable(false);
        filterPanel.add(supplierField, new AbsoluteConstraints(144, 63, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(315, 36, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(144, 36, 171, -1));

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        filterPanel.add(exportButton, new AbsoluteConstraints(99, 126, -1, -1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        filterPanel.add(consultButton, new AbsoluteConstraints(9, 126, -1, -1));

        periodCheckBox.setText("Período Emisión");
        periodCheckBox.addItemListener(this);
        filterPanel.add(periodCheckBox, new AbsoluteConstraints(9, 36, -1, -1));

        supplierCheckBox.setText("Proveedor");
        supplierCheckBox.addItemListener(this);
        filterPanel.add(supplierCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

        branchCheckBox.setText("Sucursal");
        branchCheckBox.addItemListener(this);
        filterPanel.add(branchCheckBox, new AbsoluteConstraints(9, 9, -1, -1));

        branchField.setEditable(false);
        filterPanel.add(branchField, new AbsoluteConstraints(144, 9, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        filterPanel.add(branchButton, new AbsoluteConstraints(315, 9, -1, -1));

        modeLabel.setText("Modalidad:");
        filterPanel.add(modeLabel, new AbsoluteConstraints(27, 93, -1, -1));

        // The three radio buttons share typeGroup, so exactly one is selected; "ambas" starts
        // selected and searchNotes maps it to -1, meaning no mode value is passed.
        modePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        typeGroup.add(quantityRadio);
        quantityRadio.setText("corr.cantidad");
        modePanel.add(quantityRadio);
        typeGroup.add(priceRadio);
        priceRadio.setText("corr.precio");
        modePanel.add(priceRadio);
        typeGroup.add(bothRadio);
        bothRadio.setSelected(true);
        bothRadio.setText("ambas");
        modePanel.add(bothRadio);
        filterPanel.add(modePanel, new AbsoluteConstraints(135, 90, 333, 27));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        notesPanel.setBorder(BorderFactory.createTitledBorder("Listado de Notas"));
        notesPanel.setLayout(new BorderLayout());

        notesTable.setModel(new DefaultTableModel(new Object[][]{},
                new String[]{}));
        // The mouse listener is attached to the notes table only; mouseClicked uses it to open a
        // note on double click.
        notesTable.addMouseListener(this);
        notesScroll.setViewportView(notesTable);
        notesPanel.add(notesScroll, BorderLayout.CENTER);

        mainPanel.add(notesPanel, BorderLayout.CENTER);

        detailPanel.setBorder(BorderFactory.createTitledBorder("Detalle de la Nota"));
        detailPanel.setPreferredSize(new Dimension(468, 130));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(new Object[][]{},
                new String[]{}));
        detailScroll.setViewportView(detailTable);
        detailPanel.add(detailScroll, BorderLayout.CENTER);

        mainPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Routes by event source; every button registered this dialog as its ActionListener in
     * buildComponents.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == supplierButton) {
            chooseSupplier(e);

        } else if (e.getSource() == periodButton) {
            choosePeriod(e);

        } else if (e.getSource() == exportButton) {
            exportReport(e);

        } else if (e.getSource() == consultButton) {
            searchNotes(e);

        } else if (e.getSource() == branchButton) {
            chooseBranch(e);
        }
    }

    /**
     * Runs on both ticking and unticking, including the ticks made in code by the choose methods
     * after a value is picked.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == periodCheckBox) {
            onPeriodToggled(e);

        } else if (e.getSource() == supplierCheckBox) {
            onSupplierToggled(e);

        } else if (e.getSource() == branchCheckBox) {
            onBranchToggled(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == notesTable) {
            openNoteDetail(e);
        }
    }

    /**
     * The remaining MouseListener callbacks have nothing to do here.
     */
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /** Loads the selected note detailed record and fills the detail table. */
    final void loadSelectedNote() {
        int selectedRow = notesTable.getSelectedRow();
        // With no list loaded or no row selected, the cached note is dropped and the detail table
        // keeps only its headers.
        if (noteModel == null || selectedRow == -1) {
            selectedNote = null;
            fillDetailTable();
            return;
        }
        // Column 2 of the list holds the invoice id, while the type and supplier id come from the
        // per-row extras "Tipo" and "IdProveedor"; all three are needed to identify the note for
        // getInvoice.
        int idFactura = (Integer) noteModel.get(selectedRow, 2);
        int tipoDoc = (Integer) noteModel.getExtra(selectedRow, "Tipo");
        int idProveedor = (Integer) noteModel.getExtra(selectedRow, "IdProveedor");
        // If the same note is already loaded, the detail table already shows it and no fetch is
        // made.
        if (selectedNote != null && selectedNote.id == idFactura
                && selectedNote.type == tipoDoc && selectedNote.supplierId == idProveedor) {
            return;
        }
        try {
            // If the fetch fails, selectedNote is cleared and the detail table is emptied.
            selectedNote = AppContext.DataAccess.getInvoice(AppContext.Session, idFactura, tipoDoc, idProveedor);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            selectedNote = null;
            fillDetailTable();
            return;
        }
        fillDetailTable();
    }

    private void fillDetailTable() {
        String[] columns = new String[]{"Cantidad", "Ítem", "Precio Unit.",
            "% desc", "Total"};
        // Five columns, with quantity and unit price typed so Informe formats them; columns 0, 2,
        // 3 and 4 get number formatting.
        Informe reportData = new Informe(columns);
        reportData.setTipoCol(0, Informe.COL_CANT);
        reportData.setTipoCol(2, Informe.COL_PREC);
        reportData.formatearCifras(new int[]{0, 2, 3, 4});
        if (selectedNote == null) {
            // Without a note only the headers are filled, using the same five widths as the filled
            // table below.
            int[] widths = new int[]{11, 60, 11, 7, 11};
            UtilI.fillTable(detailTable, widths, reportData);
            return;
        }
        Vector lines = selectedNote.getLines();
        Object matriz[][] = new Object[lines.size()][columns.length];
        for (int i = 0; i < lines.size(); i++) {
            DocumentLine linea = (DocumentLine) lines.get(i);
            // Lines whose type carries no quantity show blank quantity and unit price cells, but
            // still show description, discount and total.
            if (Product2.hasQuantity(linea.lineType)) {
                matriz[i][0] = linea.quantity;
                matriz[i][2] = linea.unitPrice;
            } else {
                matriz[i][2] = matriz[i][0] = "";
            }
            matriz[i][1] = linea.description;
            String descCat;
            try {
                // The catalog is queried once per line; one failure stops the fill, clears
                // selectedNote and leaves the table with only its empty columns.
                descCat = AppContext.CatalogService.getProductDescription(AppContext.Session, linea.productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                selectedNote = null;
                // The recursive call sees selectedNote as null and takes the early return above,
                // so it runs only once and leaves just the headers.
                fillDetailTable();
                return;
            }
            // Mark lines whose description differs from the catalog one
            if (!descCat.equalsIgnoreCase(linea.description)) {
                // Case is ignored, so "Tornillo" against a catalog "TORNILLO" stays unmarked; only
                // other text differences get the "(*)" prefix.
                matriz[i][1] = "(*)" + linea.description;
            }

            matriz[i][3] = "";
            // compareTo ignores BigDecimal scale, unlike equals, so a stored discount of 0.00 also
            // counts as zero and leaves the cell blank.
            if (linea.discountPercent.compareTo(new BigDecimal("0")) != 0) {
                matriz[i][3] = Util.getCifraConPuntos(linea.discountPercent, 0) + "%";
            }
            matriz[i][4] = linea.total;
        }
        reportData.setDatos(matriz);
        int[] widths = new int[]{11, 60, 11, 7, 11};
        UtilI.fillTable(detailTable, widths, reportData);
    }

    private void openNoteDetail(MouseEvent e) {
        // Only double clicks act. selectedNote comes from the selection listener; when it is null,
        // because no row is selected or the fetch failed, no dialog opens.
        if (e.getClickCount() != 2) {
            return;
        }
        if (selectedNote == null) {
            return;
        }
        new SupplierDebitNoteDialog(this, false, selectedNote.id, selectedNote.type, selectedNote.supplierId);
    }

    private void exportReport(ActionEvent e) {
        try {
            // Reached only after a successful consult, because refreshState keeps this button
            // disabled while noteModel is null; the name given is the file name passed to
            // Informe.exportar.
            noteModel.exportar(this, "Informe_ListadoNotasDebitoCompra.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void onSupplierToggled(ItemEvent e) {
        // Undoes a tick made while no supplier has been picked, which keeps searchNotes from
        // reading supplier.id while supplier is null.
        if (supplier == null) {
            supplierCheckBox.setSelected(false);
        }
    }

    private void onPeriodToggled(ItemEvent e) {
        if (period == null) {
            periodCheckBox.setSelected(false);
        }
    }

    private void choosePeriod(ActionEvent e) {
        // The period dialog opens with the current period; a null result leaves period, the text
        // field and the checkbox as they were. Ticking the box afterwards survives onPeriodToggled
        // because period is now set.
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, period);
        if (periodDialog.get() == null) {
            return;
        }
        period = periodDialog.get();
        periodField.setText("" + period);
        periodCheckBox.setSelected(true);
    }

    private void searchNotes(ActionEvent e) {
        // Unticked filters are passed as -1 (supplier, branch, mode) or null (period). For
        // example, with only the supplier ticked (id 12) and "corr.precio" chosen, the call is
        // listDebitNotes(session, 0, 12, null, null, -1, PRICE_CORRECTION).
        int idProveedor = -1;
        Periodo periodoEmision = null;
        if (supplierCheckBox.isSelected()) {
            idProveedor = supplier.id;
        }
        if (periodCheckBox.isSelected()) {
            periodoEmision = period;
        }
        int idSucursal = -1;
        if (branchCheckBox.isSelected()) {
            idSucursal = branch.id;
        }
        int modalidad = -1;
        if (quantityRadio.isSelected()) {
            modalidad = Invoice.QUANTITY_CORRECTION;

        } else if (priceRadio.isSelected()) {
            modalidad = Invoice.PRICE_CORRECTION;
        }
        try {
            noteModel = AppContext.ReportService.listDebitNotes(AppContext.Session,
                    0, idProveedor, periodoEmision, null, idSucursal, modalidad);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            // On failure the previous noteModel and all three tables stay as they were.
            return;
        }

        // Ten widths for the list columns; the totals table below gets two.
        int[] widths = new int[]{8, 9, 8, 19, 11, 9, 9, 9, 9, 9};
        UtilI.fillTable(notesTable, widths, noteModel);
        // A very large vertical offset moves the view toward the last rows of the list.
        notesScroll.getViewport().setViewPosition(new Point(
                0, 1000000));
        widths = new int[]{60, 40};
        UtilI.fillTable(totalsTable, widths, noteModel.getInfTotales());
        // Enables the export button now that noteModel is set.
        refreshState();
    }

    private void chooseSupplier(ActionEvent e) {
        // The supplier dialog is modal, so getSelected is read after the user closes it; null
        // means nothing was chosen and the current supplier is kept.
        SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this, true);
        if (supplierDialog.getSelected() == null) {
            return;
        }
        supplier = (Supplier2) supplierDialog.getSelected();
        supplierField.setText(supplier.name);
        supplierCheckBox.setSelected(true);
    }

    private void onBranchToggled(ItemEvent e) {
        if (branch == null) {
            branchCheckBox.setSelected(false);
        }
    }

    private void chooseBranch(ActionEvent e) {
        // Works like chooseSupplier: the branch dialog is modal, and a null result keeps the
        // current branch and checkbox state.
        SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this, true);
        if (branchDialog.obtenerSucursal() == null) {
            return;
        }
        branch = (Sucursal) branchDialog.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheckBox.setSelected(true);
    }

    // Variables declaration - do not modify
    private javax.swing.JButton consultButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton exportButton;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JButton supplierButton;
    private javax.swing.JButton branchButton;
    private javax.swing.JCheckBox periodCheckBox;
    private javax.swing.JCheckBox supplierCheckBox;
    private javax.swing.JCheckBox branchCheckBox;
    private javax.swing.JLabel modeLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JPanel modePanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JScrollPane detailScroll;
    private javax.swing.JRadioButton quantityRadio;
    private javax.swing.JRadioButton priceRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JTable detailTable;
    private javax.swing.JTable notesTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField periodField;
    private javax.swing.JTextField supplierField;
    private javax.swing.JTextField branchField;
    // End of variables declaration
}

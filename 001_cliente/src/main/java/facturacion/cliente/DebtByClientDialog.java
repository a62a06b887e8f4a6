/*
 * Collects optional report filters in a Swing dialog, asks AppContext.ReportService for a
 * debts-by-client report, and shows it in a documents table and a totals table. The emission
 * period, due-date period, seller, branch and route values are filled only by their picker
 * dialogs. Each item listener keeps its checkbox unchecked while the matching value is null, so
 * search can read any checked box's value. The last report returned is kept in report. Export, PDF
 * and double-click all read it, and updateButtons enables the first two only after a report
 * exists.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DispatchRoute;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.PosisImpBasic;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * One instance listens to its own buttons, checkboxes and documents table, and dispatches each
 * event by comparing the event source with the fields.
 */
public class DebtByClientDialog extends JDialog
        implements ActionListener, ItemListener, MouseListener {

    /**
     * The filter values stay null until a picker returns a selection, and a picker never sets them
     * back to null.
     */
    private Periodo emissionPeriod;
    private Periodo dueDatePeriod;
    private Seller seller;
    private DispatchRoute dispatchRoute = null;
    private Sucursal branch = null;
    /**
     * Null until the first successful search. A later search that throws leaves the previous
     * report in place.
     */
    private Informe report;

    private JButton consultButton;
    private JButton emissionPeriodButton;
    private JButton exportButton;
    private JButton pdfButton;
    private JButton routeButton;
    private JButton branchButton;
    private JButton dueDatePeriodButton;
    private JButton sellerButton;
    private JCheckBox showCreditNotesOnly;
    private JCheckBox emissionPeriodCheck;
    private JCheckBox dueDatePeriodCheck;
    private JCheckBox routeCheck;
    private JCheckBox branchCheck;
    private JCheckBox sellerCheck;
    private JPanel contentPanel;
    private JPanel optionsPanel;
    private JPanel documentsPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JScrollPane optionsScroll;
    private JScrollPane documentsScroll;
    private JTable documentsTable;
    private JTable totalsTable;
    private JTextField emissionPeriodField;
    private JTextField dueDatePeriodField;
    private JTextField routeField;
    private JTextField branchField;
    private JTextField sellerField;

    /**
     * The three route controls are hidden after they are built, so the screen offers no route
     * filter. updateButtons then disables Export and PDF because no report exists yet.
     */
    public DebtByClientDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        routeCheck.setVisible(false);
        routeField.setVisible(false);
        routeButton.setVisible(false);
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Export and PDF are enabled only while a report is loaded.
     */
    private void updateButtons() {
        exportButton.setEnabled(report != null);
        pdfButton.setEnabled(report != null);
    }

    /**
     * The options panel sits on top, with the filters on its west side and the totals table on its
     * east side, above the documents table. Filter rows use a 27-unit vertical pitch at y 9, 36,
     * 63 and 90, with checkboxes at x 9, fields at x 144 and picker buttons at x 315 or 423.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        optionsPanel = new JPanel();
        optionsScroll = new JScrollPane();
        totalsTable = new JTable();
        filterPanel = new JPanel();
        sellerButton = new JButton();
        emissionPeriodButton = new JButton();
        emissionPeriodField = new JTextField();
        dueDatePeriodButton = new JButton();
        dueDatePeriodField = new JTextField();
        sellerField = new JTextField();
        emissionPeriodCheck = new JCheckBox();
        dueDatePeriodCheck = new JCheckBox();
        sellerCheck = new JCheckBox();
        buttonPanel = new JPanel();
        consultButton = new JButton();
        exportButton = new JButton();
        pdfButton = new JButton();
        branchCheck = new JCheckBox();
        branchField = new JTextField();
        branchButton = new JButton();
        routeCheck = new JCheckBox();
        routeField = new JTextField();
        routeButton = new JButton();
        showCreditNotesOnly = new JCheckBox();
        documentsPanel = new JPanel();
        documentsScroll = new JScrollPane();
        documentsTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Deudas por Cliente");
        contentPanel.setPreferredSize(new Dimension(760, 510));
        contentPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 245));
        optionsPanel.setMinimumSize(new Dimension(493, 245));
        optionsPanel.setPreferredSize(new Dimension(493, 210));
        optionsPanel.setLayout(new BorderLayout());

        optionsScroll.setPreferredSize(new Dimension(230, 140));
        // Both tables start with an empty model, and search replaces their content.
        totalsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        optionsScroll.setViewportView(totalsTable);
        optionsPanel.add(optionsScroll, BorderLayout.EAST);

        filterPanel.setLayout(new AbsoluteLayout());
        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filterPanel.add(sellerButton, new AbsoluteConstraints(423, 63, -1, -1));

        emissionPeriodButton.setText("...");
        emissionPeriodButton.addActionListener(this);
        filterPanel.add(emissionPeriodButton, new AbsoluteConstraints(315, 9, -1, -1));

        // The filter fields are read-only, so only the picker methods change their text.
        emissionPeriodField.setEditable(false);
        filterPanel.add(emissionPeriodField, new AbsoluteConstraints(144, 9, 171, -1));

        dueDatePeriodButton.setText("...");
        dueDatePeriodButton.addActionListener(this);
        filterPanel.add(dueDatePeriodButton, new AbsoluteConstraints(315, 36, -1, -1));

        dueDatePeriodField.setEditable(false);
        filterPanel.add(dueDatePeriodField, new AbsoluteConstraints(144, 36, 171, -1));

        sellerField.setEditable(false);
        filterPanel.add(sellerField, new AbsoluteConstraints(144, 63, 279, -1));

        emissionPeriodCheck.setText("Período Emisión");
        emissionPeriodCheck.addItemListener(this);
        filterPanel.add(emissionPeriodCheck, new AbsoluteConstraints(9, 9, -1, -1));

        dueDatePeriodCheck.setText("Período Vencimiento");
        dueDatePeriodCheck.addItemListener(this);
        filterPanel.add(dueDatePeriodCheck, new AbsoluteConstraints(9, 36, -1, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filterPanel.add(sellerCheck, new AbsoluteConstraints(9, 63, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        buttonPanel.add(consultButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        pdfButton.setText("Generar PDF");
        pdfButton.addActionListener(this);
        buttonPanel.add(pdfButton);

        filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 153, 477, 27));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);
        filterPanel.add(branchCheck, new AbsoluteConstraints(9, 90, -1, -1));

        branchField.setEditable(false);
        filterPanel.add(branchField, new AbsoluteConstraints(144, 90, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        filterPanel.add(branchButton, new AbsoluteConstraints(315, 90, -1, -1));

        routeCheck.setText("Ruta Despacho");
        routeCheck.addItemListener(this);
        filterPanel.add(routeCheck, new AbsoluteConstraints(378, 126, -1, -1));

        routeField.setEditable(false);
        filterPanel.add(routeField, new AbsoluteConstraints(387, 99, 36, -1));

        routeButton.setText("...");
        routeButton.addActionListener(this);
        filterPanel.add(routeButton, new AbsoluteConstraints(423, 99, -1, -1));

        // This checkbox has no listener. Its state is read only when search runs, which passes it
        // to the service and uses it to choose the column layout.
        showCreditNotesOnly.setText("ver ch.en cartera, guías x facturar y clientes sólo con nc a favor");
        filterPanel.add(showCreditNotesOnly, new AbsoluteConstraints(9, 117, -1, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        contentPanel.add(optionsPanel, BorderLayout.NORTH);

        documentsPanel.setBorder(BorderFactory.createTitledBorder(null, "Documentos", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        documentsPanel.setAlignmentX(0.0F);
        documentsPanel.setAlignmentY(0.0F);
        documentsPanel.setLayout(new BorderLayout());

        documentsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // The dialog is its own mouse listener, but only mouseClicked does anything.
        documentsTable.addMouseListener(this);
        documentsScroll.setViewportView(documentsTable);
        documentsPanel.add(documentsScroll, BorderLayout.CENTER);

        contentPanel.add(documentsPanel, BorderLayout.CENTER);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Each picker or action button maps to one handler, and events from any other source are
     * ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == sellerButton) {
            pickSeller(evt);
        } else if (evt.getSource() == emissionPeriodButton) {
            pickEmissionPeriod(evt);
        } else if (evt.getSource() == dueDatePeriodButton) {
            pickDueDatePeriod(evt);
        } else if (evt.getSource() == consultButton) {
            search(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == pdfButton) {
            generatePdf(evt);
        } else if (evt.getSource() == branchButton) {
            pickBranch(evt);
        } else if (evt.getSource() == routeButton) {
            pickRoute(evt);
        }
    }

    /**
     * This fires on both selection and deselection. Each handler forces its box back to unchecked
     * while the matching filter value is null, so a filter cannot be turned on before it has a
     * value.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == emissionPeriodCheck) {
            uncheckEmissionPeriodIfUnset(evt);
        } else if (evt.getSource() == dueDatePeriodCheck) {
            uncheckDueDatePeriodIfUnset(evt);
        } else if (evt.getSource() == sellerCheck) {
            uncheckSellerIfUnset(evt);
        } else if (evt.getSource() == branchCheck) {
            uncheckBranchIfUnset(evt);
        } else if (evt.getSource() == routeCheck) {
            uncheckRouteIfUnset(evt);
        }
    }

    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == documentsTable) {
            openDocumentOnDoubleClick(evt);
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

    private void uncheckSellerIfUnset(ItemEvent evt) {
        if (seller == null) {
            sellerCheck.setSelected(false);
        }
    }

    /**
     * The dialog's selection is read right after the dialog is built, and a null selection leaves
     * the previous seller and checkbox untouched. The seller is stored before the box is checked,
     * because checking fires uncheckSellerIfUnset, which would clear the box again if seller were
     * still null.
     */
    private void pickSeller(ActionEvent evt) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);

        if (dialog.getSelected() == null) {
            return;
        }

        seller = (Seller) dialog.getSelected();
        sellerField.setText(seller.person.name);
        sellerCheck.setSelected(true);
    }

    /**
     * Opens the clicked document in a non-modal viewer. Single clicks, and double clicks with no
     * selected row, do nothing. Column 5 of the report row supplies the document id and the extra
     * value "Tipo" supplies the type. Invoice types open InvoiceDetailDialog and every other type
     * opens DebitNoteDialog.
     */
    private void openDocumentOnDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }

        int row = documentsTable.getSelectedRow();

        if (row == -1) {
            return;
        }

        int documentId = ((Integer) report.get(row, 5));
        int typeId = (Integer) report.getExtra(row, "Tipo");

        if (DocumentTypes.isInvoice(typeId)) {
            new InvoiceDetailDialog(this, false, documentId, typeId);
        } else {
            new DebitNoteDialog(this, false, documentId, typeId);
        }
    }

    /**
     * The report writes itself out, with a default HTML file name offered. Any exception is shown
     * to the user instead of propagating.
     */
    private void exportReport(ActionEvent evt) {
        try {
            report.exportar(this, "Informe_DeudasPorCliente.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void uncheckEmissionPeriodIfUnset(ItemEvent evt) {
        if (emissionPeriod == null) {
            emissionPeriodCheck.setSelected(false);
        }
    }

    private void uncheckDueDatePeriodIfUnset(ItemEvent evt) {
        if (dueDatePeriod == null) {
            dueDatePeriodCheck.setSelected(false);
        }
    }

    /**
     * The current period is passed in as the starting value, and a null result keeps the old
     * period. As in pickSeller, the value is stored before the box is checked so the item listener
     * does not clear it.
     */
    private void pickDueDatePeriod(ActionEvent evt) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, dueDatePeriod);

        if (dialog.get() == null) {
            return;
        }

        dueDatePeriod = dialog.get();
        dueDatePeriodField.setText(dueDatePeriod + "");
        dueDatePeriodCheck.setSelected(true);
    }

    /**
     * This follows the same flow as pickDueDatePeriod, for the emission date.
     */
    private void pickEmissionPeriod(ActionEvent evt) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, emissionPeriod);

        if (dialog.get() == null) {
            return;
        }

        emissionPeriod = dialog.get();
        emissionPeriodField.setText(emissionPeriod + "");
        emissionPeriodCheck.setSelected(true);
    }

    /**
     * Only filters whose box is checked are sent. Unchecked periods go as null and unchecked ids
     * as -1. For example, with only the seller box checked, the service gets null, null, the
     * seller's person id, -1 and -1.
     */
    private void search(ActionEvent evt) {
        int sellerId = (-1);
        Periodo newEmissionPeriod = null;
        Periodo newDueDatePeriod = null;
        int routeId = (-1);
        int branchId = (-1);

        if (emissionPeriodCheck.isSelected()) {
            newEmissionPeriod = emissionPeriod;
        }

        if (dueDatePeriodCheck.isSelected()) {
            newDueDatePeriod = dueDatePeriod;
        }

        if (sellerCheck.isSelected()) {
            sellerId = seller.person.id;
        }

        // The route and branch ids come from the stored objects. The item listeners keep these
        // boxes unchecked while those objects are null.
        if (routeCheck.isSelected()) {
            routeId = dispatchRoute.id;
        }

        if (branchCheck.isSelected()) {
            branchId = branch.id;
        }

        // On an exception the error is shown and the method returns early. The tables, the
        // previous report and the button state stay as they were.
        try {
            report = AppContext.ReportService.getDebtsByClient(
                    AppContext.Session,
                    1,
                    (-1),
                    newEmissionPeriod,
                    newDueDatePeriod,
                    sellerId,
                    routeId,
                    branchId,
                    showCreditNotesOnly.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // With the flag set, the documents table gets twelve column widths, otherwise ten. Both
        // layouts use a total width of 740.
        if (showCreditNotesOnly.isSelected()) {
            int[] columnWidth = new int[]{11, 22, 7, 10, 10, 9, 10, 9, 10, 10, 10, 10};
            UtilI.fillTable(documentsTable, columnWidth, report, 740);
        } else {
            int[] columnWidth = new int[]{11, 22, 7, 10, 10, 9, 10, 9, 10, 10};
            UtilI.fillTable(documentsTable, columnWidth, report, 740);
        }

        // The totals table is filled from the same report's totals, with two column widths.
        int[] columnWidth = new int[]{60, 40};

        UtilI.fillTable(totalsTable, columnWidth, report.getInfTotales());

        // Export and PDF become available now that report is set.
        updateButtons();
    }

    /**
     * Renders the current report to a fixed PDF file name in the working directory, using a Tahoma
     * layout, and then opens that file. If the export throws, the error is shown and the file is
     * not opened.
     */
    private void generatePdf(ActionEvent evt) {
        StatementPrinter printer = new StatementPrinter(this, null);
        PosisImpBasic layout = new PosisImpBasic();

        layout.tipoLetra = "Tahoma";
        layout.porteX = 215;
        layout.porteY = 278;

        printer.setReport(report, layout);

        try {
            printer.exportPdf(Util.getWorkDir() + File.separator + "deudas_por_cliente.pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        UtilI.openFile(Util.getWorkDir() + File.separator + "deudas_por_cliente.pdf");
    }

    private void uncheckBranchIfUnset(ItemEvent evt) {
        if (branch == null) {
            branchCheck.setSelected(false);
        }
    }

    /**
     * The branch picker follows the same pattern as pickSeller. A null result changes nothing, and
     * the branch is stored before its box is checked.
     */
    private void pickBranch(ActionEvent evt) {
        SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);

        if (dialog.obtenerSucursal() == null) {
            return;
        }

        branch = (Sucursal) dialog.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheck.setSelected(true);
    }

    private void uncheckRouteIfUnset(ItemEvent evt) {
        if (dispatchRoute == null) {
            routeCheck.setSelected(false);
        }
    }

    /**
     * The dispatch route picker follows the same pattern as pickBranch, and it also refreshes the
     * Export and PDF buttons.
     */
    private void pickRoute(ActionEvent evt) {
        RutaDespachoDialog dialog = new RutaDespachoDialog(this, true);

        if (dialog.getResult() == null) {
            return;
        }

        dispatchRoute = (DispatchRoute) dialog.getResult();
        routeField.setText(dispatchRoute.name);
        routeCheck.setSelected(true);
        updateButtons();
    }

}

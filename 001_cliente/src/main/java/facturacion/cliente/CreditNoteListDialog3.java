/*
 * Shows a dialog that lists sales credit notes, filtered by optional branch, emission period, due
 * period, client, seller and modality. Each filter has a checkbox and a picker button. Picking a
 * value stores it in a field, shows it in a read-only text field and ticks the box, while ticking
 * a box that has no stored value is undone. The search button builds the query from the ticked
 * filters and the chosen radio button, then fills the notes and totals tables. Selecting a row,
 * reported by a separate listener, loads that note into the detail table, and a double click opens
 * it in another dialog.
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
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Permiso;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class CreditNoteListDialog3 extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Last values chosen with the picker buttons. Each stays null until picked, and search reads
     * it only while its checkbox is ticked.
     */
    private Client selectedClient;
    private Periodo emissionRange;
    private Periodo dueRange;
    private Sucursal selectedBranch;
    private Employee selectedSeller;
    /**
     * Report from the latest successful search, or null before one, which keeps export disabled.
     * Its row indices are used directly as notesTable row indices.
     */
    private Informe creditNotes;
    /**
     * Note now shown in the detail table. It is null when no row is selected, and it keeps its old
     * value when a load fails.
     */
    private Invoice selectedNote;

    private JButton clientButton;
    private JButton searchButton;
    private JButton emissionButton;
    private JButton exportButton;
    private ButtonGroup modalityGroup;
    private JButton branchButton;
    private JButton dueButton;
    private JButton sellerButton;
    private JCheckBox clientCheck;
    private JCheckBox emissionCheck;
    private JCheckBox dueCheck;
    private JCheckBox branchCheck;
    private JCheckBox sellerCheck;
    private JLabel modalityLabel;
    private JPanel contentPanel;
    private JPanel optionsPanel;
    private JPanel filtersPanel;
    private JPanel notesPanel;
    private JPanel detailPanel;
    private JPanel buttonPanel;
    private JPanel modalityPanel;
    private JScrollPane totalsScroll;
    private JScrollPane detailScroll;
    private JRadioButton annulledRadio;
    private JRadioButton quantityRadio;
    private JRadioButton returnRadio;
    private JRadioButton errorDateRadio;
    private JRadioButton priceRadio;
    private JRadioButton allRadio;
    private JScrollPane notesScroll;
    private JTable detailTable;
    private JTable notesTable;
    private JTable totalsTable;
    private JTextField clientField;
    private JTextField emissionField;
    private JTextField dueField;
    private JTextField branchField;
    private JTextField sellerField;

    /**
     * The order matters: notesTable exists only after initComponents, and export must be disabled
     * before the dialog is shown because creditNotes is still null.
     */
    public CreditNoteListDialog3(JFrame parent, boolean modal) {
        super(parent, modal);

        initComponents();
        notesTable.getSelectionModel().addListSelectionListener(new CreditNoteSelectionListener2(this));
        updateExportButton();
        UtilI.showWindow(this);
    }

    /**
     * Called after each search and each selection change, so export becomes available only once a
     * report has been stored.
     */
    final void updateExportButton() {
        exportButton.setEnabled(creditNotes != null);
    }

    /**
     * Puts the options panel at the top, with the absolute-positioned filters on the left and the
     * totals table on the right. The notes table fills the centre and the note detail sits at the
     * bottom. All three tables start with empty models that search and refreshDetail fill later.
     * Buttons and checkboxes report to this dialog's action and item handlers.
     */
    private void initComponents() {

        modalityGroup = new ButtonGroup();
        contentPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filtersPanel = new JPanel();
        clientButton = new JButton();
        clientField = new JTextField();
        emissionButton = new JButton();
        dueButton = new JButton();
        dueField = new JTextField();
        emissionField = new JTextField();
        dueCheck = new JCheckBox();
        emissionCheck = new JCheckBox();
        clientCheck = new JCheckBox();
        branchCheck = new JCheckBox();
        branchField = new JTextField();
        branchButton = new JButton();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();
        sellerField = new JTextField();
        sellerCheck = new JCheckBox();
        sellerButton = new JButton();
        modalityLabel = new JLabel();
        modalityPanel = new JPanel();
        annulledRadio = new JRadioButton();
        quantityRadio = new JRadioButton();
        priceRadio = new JRadioButton();
        returnRadio = new JRadioButton();
        errorDateRadio = new JRadioButton();
        allRadio = new JRadioButton();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesTable = new JTable();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Notas de Crédito");

        contentPanel.setPreferredSize(new Dimension(780, 510));
        contentPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11),
            new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(493, 235));
        optionsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(195, 402));

        // Empty model with no columns; UtilI.fillTable supplies the columns and rows after a
        // search.
        totalsTable.setModel(new DefaultTableModel(
            new Object[][]{

            },
            new String[]{

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        filtersPanel.setLayout(new AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);
        filtersPanel.add(clientButton, new AbsoluteConstraints(432, 90, -1, -1));

        clientField.setEditable(false);
        filtersPanel.add(clientField, new AbsoluteConstraints(144, 90, 288, -1));

        emissionButton.setText("...");
        emissionButton.addActionListener(this);
        filtersPanel.add(emissionButton, new AbsoluteConstraints(315, 36, -1, -1));

        dueButton.setText("...");
        dueButton.addActionListener(this);
        filtersPanel.add(dueButton, new AbsoluteConstraints(315, 63, -1, -1));

        dueField.setEditable(false);
        filtersPanel.add(dueField, new AbsoluteConstraints(144, 63, 171, -1));

        emissionField.setEditable(false);
        filtersPanel.add(emissionField, new AbsoluteConstraints(144, 36, 171, -1));

        dueCheck.setText("Período Vencimiento");
        dueCheck.addItemListener(this);
        filtersPanel.add(dueCheck, new AbsoluteConstraints(9, 63, -1, -1));

        emissionCheck.setText("Período Emisión");
        emissionCheck.addItemListener(this);
        filtersPanel.add(emissionCheck, new AbsoluteConstraints(9, 36, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        filtersPanel.add(clientCheck, new AbsoluteConstraints(9, 90, -1, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);
        filtersPanel.add(branchCheck, new AbsoluteConstraints(9, 9, -1, -1));

        branchField.setEditable(false);
        filtersPanel.add(branchField, new AbsoluteConstraints(144, 9, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        filtersPanel.add(branchButton, new AbsoluteConstraints(315, 9, -1, -1));

        // Alignment 0 is FlowLayout.LEFT, so the two buttons sit at the left edge.
        buttonPanel.setLayout(new FlowLayout(0, 5, 1));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filtersPanel.add(buttonPanel, new AbsoluteConstraints(0, 180, 396, 27));

        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new AbsoluteConstraints(144, 117, 288, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new AbsoluteConstraints(9, 117, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new AbsoluteConstraints(432, 117, -1, -1));

        modalityLabel.setText("Modalidad:");
        filtersPanel.add(modalityLabel, new AbsoluteConstraints(27, 147, -1, -1));

        modalityPanel.setLayout(new FlowLayout(0, 2, 0));

        modalityGroup.add(annulledRadio);
        annulledRadio.setText("anu");
        modalityPanel.add(annulledRadio);

        modalityGroup.add(quantityRadio);
        quantityRadio.setText("cantidad");
        modalityPanel.add(quantityRadio);

        modalityGroup.add(priceRadio);
        priceRadio.setText("precio");
        modalityPanel.add(priceRadio);

        modalityGroup.add(returnRadio);
        returnRadio.setText("devolución");
        modalityPanel.add(returnRadio);

        modalityGroup.add(errorDateRadio);
        errorDateRadio.setText("f.err");
        modalityPanel.add(errorDateRadio);

        // "todas" starts selected, and because search maps no radio to it, modality stays -1,
        // meaning no modality filter.
        modalityGroup.add(allRadio);
        allRadio.setSelected(true);
        allRadio.setText("todas");
        modalityPanel.add(allRadio);

        filtersPanel.add(modalityPanel, new AbsoluteConstraints(135, 144, 432, 27));

        optionsPanel.add(filtersPanel, BorderLayout.WEST);

        contentPanel.add(optionsPanel, BorderLayout.NORTH);

        notesPanel.setBorder(BorderFactory.createTitledBorder(null, "Notas de Crédito", 0, 0, new Font("Tahoma", 0, 11),
            new Color(0, 0, 255)));
        notesPanel.setLayout(new BorderLayout());

        notesTable.setModel(new DefaultTableModel(
            new Object[][]{

            },
            new String[]{

            }
        ));
        // Only double clicks are handled here; single-click selection reaches loadSelectedNote
        // through the selection listener.
        notesTable.addMouseListener(this);
        notesScroll.setViewportView(notesTable);

        notesPanel.add(notesScroll, BorderLayout.CENTER);

        contentPanel.add(notesPanel, BorderLayout.CENTER);

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalle de la Nota", 0, 0, new Font("Tahoma", 0, 11),
            new Color(0, 0, 255)));
        detailPanel.setPreferredSize(new Dimension(468, 130));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(
            new Object[][]{

            },
            new String[]{

            }
        ));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        contentPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Routes each button by the identity of the event source to its handler.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == clientButton) {
            pickClient(e);
        } else if (e.getSource() == emissionButton) {
            pickEmissionRange(e);
        } else if (e.getSource() == dueButton) {
            pickDueRange(e);
        } else if (e.getSource() == branchButton) {
            pickBranch(e);
        } else if (e.getSource() == searchButton) {
            search(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == sellerButton) {
            pickSeller(e);
        }
    }

    /**
     * Routes each filter checkbox toggle to the handler that vetoes a tick when no value has been
     * picked.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == dueCheck) {
            onDueToggled(e);
        } else if (e.getSource() == emissionCheck) {
            onEmissionToggled(e);
        } else if (e.getSource() == clientCheck) {
            onClientToggled(e);
        } else if (e.getSource() == branchCheck) {
            onBranchToggled(e);
        } else if (e.getSource() == sellerCheck) {
            onSellerToggled(e);
        }
    }

    /**
     * Only clicks on the notes table matter; the other mouse callbacks are left empty.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == notesTable) {
            openNoteDetail(e);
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
     * Loads the note for the selected row and redraws the detail table. If no report or no
     * selection exists, it clears the note and empties the detail instead. When the load fails,
     * the error is shown and both the previous note and the detail table stay unchanged.
     */
    final void loadSelectedNote() {
        int selectedRow = notesTable.getSelectedRow();
        if (creditNotes != null && selectedRow != -1) {
            // The note number comes from report column 2, and the type comes from the row's extra
            // value "tipo". This pair identifies the note both for the load and for the same-note
            // check below.
            int noteId = creditNotes.getInt(selectedRow, 2);
            int noteType = creditNotes.getExtraInt(selectedRow, "tipo");
            // Skip reloading when the same note is already shown
            if (selectedNote != null && selectedNote.number == noteId && selectedNote.type == noteType) {
                return;
            }
            try {
                selectedNote = AppContext.DataAccess.loadCreditNote(AppContext.Session, noteId, noteType);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            refreshDetail();
            return;
        }
        selectedNote = null;
        refreshDetail();
    }

    /**
     * selectedNote may be null here, after the selection has been cleared.
     */
    private void refreshDetail() {
        InvoiceHelper.loadItemTable(this, detailTable, selectedNote, true);
    }

    /**
     * Acts on selectedNote, which the selection listener has already loaded for the first click's
     * row, not on the cell under the pointer. Single clicks and a null note are ignored.
     */
    private void openNoteDetail(MouseEvent e) {
        if (e.getClickCount() != 2 || selectedNote == null) return;
        // Opening requires permission 910 or 900, or 901 together with the note's date check
        if (!(Permiso.ok(910) || Permiso.ok(900) || (Permiso.ok(901) && UtilFechas.esHoy(selectedNote.date)))) return;
        // The note dialog opens non-modal with this dialog as owner, so the list stays usable.
        new CreditNoteDialog(this, false, selectedNote.number, selectedNote.type);
    }

    /**
     * Reached only while creditNotes is non-null, because the button is enabled only after a
     * successful search. It suggests a fixed HTML file name, and any failure is shown to the user.
     */
    private void exportReport(ActionEvent e) {
        try {
            creditNotes.exportar(this, "Informe_ListadoNotasCreditoVenta.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }

    /**
     * Allows unticking at any time and keeps the chosen client for a later re-tick. A tick with no
     * client is reversed, and the change it causes finds the box already unticked and does nothing
     * further.
     */
    private void onClientToggled(ItemEvent e) {
        if (selectedClient == null) {
            clientCheck.setSelected(false);
        }
    }

    private void onEmissionToggled(ItemEvent e) {
        if (emissionRange == null) {
            emissionCheck.setSelected(false);
        }
    }

    /**
     * Same veto as the other checkboxes: there is no due filter until a range has been picked.
     */
    private void onDueToggled(ItemEvent e) {
        if (dueRange == null) {
            dueCheck.setSelected(false);
        }
    }

    /**
     * The picker opens with the current range as its starting value, and a null result means
     * cancel, leaving everything unchanged. The range is stored before the box is ticked, so
     * onDueToggled sees a non-null range and keeps the tick.
     */
    private void pickDueRange(ActionEvent e) {
        VObtPeriodo picker;
        picker = new VObtPeriodo(this, null, dueRange);
        if (picker.get() == null) return;
        dueRange = picker.get();
        // Shows the period's string form in the read-only field.
        dueField.setText("" + dueRange);
        dueCheck.setSelected(true);
    }

    /**
     * Same sequence as pickDueRange, applied to the emission period.
     */
    private void pickEmissionRange(ActionEvent e) {
        VObtPeriodo picker;
        picker = new VObtPeriodo(this, null, emissionRange);
        if (picker.get() == null) return;
        emissionRange = picker.get();
        emissionField.setText("" + emissionRange);
        emissionCheck.setSelected(true);
    }

    /**
     * Turns each ticked filter into a query argument, with -1 for ids and modality and null for
     * periods meaning no filter. The toggle handlers ensure a ticked box always has a value, so
     * the id lookups do not hit a null. For example, client 42 ticked with "precio" selected sends
     * clientId 42 and MODALITY_PRICE, with every other filter unset. If the query fails, the error
     * is shown and the previous tables and report stay as they were.
     */
    private void search(ActionEvent e) {
        int clientId = -1;
        Periodo emissionFilter = null;
        Periodo dueFilter = null;
        if (clientCheck.isSelected()) {
            clientId = selectedClient.id;
        }
        if (emissionCheck.isSelected()) {
            emissionFilter = emissionRange;
        }
        if (dueCheck.isSelected()) {
            dueFilter = dueRange;
        }
        int branchId = -1;
        if (branchCheck.isSelected()) {
            branchId = selectedBranch.id;
        }
        int sellerId = -1;
        if (sellerCheck.isSelected()) {
            sellerId = selectedSeller.id;
        }
        // The "todas" radio has no branch here, so it keeps -1.
        int modality = -1;
        if (annulledRadio.isSelected()) {
            modality = Invoice.MODALITY_ANNULLED;
        } else if (quantityRadio.isSelected()) {
            modality = Invoice.MODALITY_QUANTITY;
        } else if (returnRadio.isSelected()) {
            modality = Invoice.MODALITY_RETURN;
        } else if (priceRadio.isSelected()) {
            modality = Invoice.MODALITY_PRICE;
        } else if (errorDateRadio.isSelected()) {
            modality = Invoice.MODALITY_WRONG_DATE;
        }
        try {
            creditNotes = AppContext.ReportService.listCreditNotes(AppContext.Session, 0, clientId, emissionFilter, dueFilter, branchId, sellerId, modality);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Ten relative widths are given for the notes table and two for the totals table.
        int[] columnWidths = new int[]{6, 10, 8, 20, 11, 9, 9, 9, 9, 9};
        UtilI.fillTable(notesTable, columnWidths, creditNotes);
        // Scroll to the last rows
        notesScroll.getViewport().setViewPosition(new Point(0, 1000000));
        columnWidths = new int[]{60, 40};
        // The totals come from the same report's totals sub-report.
        UtilI.fillTable(totalsTable, columnWidths, creditNotes.getInfTotales());
        // Export is enabled now that creditNotes holds the new report.
        updateExportButton();
    }

    /**
     * The result is read right after the picker is created, and null means no client was chosen,
     * which leaves the filter untouched. The client is stored before the tick so that
     * onClientToggled accepts it.
     */
    private void pickClient(ActionEvent e) {
        ClientSelectDialog clientPicker = new ClientSelectDialog(this, true);
        if (clientPicker.getResult() == null) return;
        selectedClient = (Client) clientPicker.getResult();
        clientField.setText(selectedClient.name);
        clientCheck.setSelected(true);
    }

    /**
     * Reverses a tick while no branch has been picked.
     */
    private void onBranchToggled(ItemEvent e) {
        if (selectedBranch == null) {
            branchCheck.setSelected(false);
        }
    }

    /**
     * Same pick-store-tick sequence as the other pickers, using the branch picker's result and its
     * nombre for display.
     */
    private void pickBranch(ActionEvent e) {
        SeleccionSucursalDialog branchPicker;
        branchPicker = new SeleccionSucursalDialog(this, true);
        if (branchPicker.obtenerSucursal() == null) return;
        selectedBranch = (Sucursal) branchPicker.obtenerSucursal();
        branchField.setText(selectedBranch.nombre);
        branchCheck.setSelected(true);
    }

    /**
     * Reverses a tick while no seller has been picked.
     */
    private void onSellerToggled(ItemEvent e) {
        if (selectedSeller == null) {
            sellerCheck.setSelected(false);
        }
    }

    /**
     * Stores the chosen employee before ticking so that the seller toggle accepts it, and does
     * nothing if the picker returns null.
     */
    private void pickSeller(ActionEvent e) {
        EmployeeSelectDialog sellerPicker = new EmployeeSelectDialog(this, true);
        if (sellerPicker.getSelectedEmployee() == null) return;
        selectedSeller = sellerPicker.getSelectedEmployee();
        sellerField.setText(selectedSeller.name);
        sellerCheck.setSelected(true);
    }
}

/*
 * Lets the user search observation types by a fragment of name or description, limited to active,
 * inactive or both, and returns the chosen one as freshly fetched from AppContext.DataAccess.
 * initialize builds the widgets, attaches a ListSelectionRefresher and a SearchDocumentListener,
 * loads the list and shows the dialog through UtilI.showWindow. loadObservations fills
 * allObservations from AppContext.CatalogService, and filterTable rebuilds tableModel from it.
 * Confirming a row runs resolveSelection, which finds the ObservationType by the row's hidden id,
 * then acceptSelection, which replaces it with the record fetched by that id; the add button does
 * the same with an ObservationTypeDialog result.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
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
import facturacion.ent.DocumentTypes;
import facturacion.ent.ObservationType;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ObservationTypeDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * Holds the chosen ObservationType: resolveSelection or onNewClicked set it, then
     * acceptSelection replaces it with the fetched copy. getSelectedItem and acceptSelection cast
     * it, so only ObservationType values belong here.
     */
    private Object selectedItem;

    /**
     * Every observation from the last successful findObservations call, in the order returned; it
     * starts as an empty Vector rather than null, so filterTable can iterate it before any load
     * succeeds.
     */
    private Vector allObservations = new Vector();
    /**
     * Rows shown in the table, rebuilt by each filterTable call; resolveSelection reads the
     * selected row's hidden id from it.
     */
    private Informe tableModel = null;

    private JButton acceptButton;
    private JButton newButton;
    private JButton cancelButton;
    private ButtonGroup statusGroup;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JPanel contentPanel;
    private JScrollPane tableScrollPane;
    private JPanel statusPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable observationTable;
    private JTextField searchField;

    public ObservationTypeDialog2(JDialog parent, boolean modal) {
        super(parent, modal);
        this.initialize();
    }

    private void initialize() {
        this.initComponents();

        // Both helpers receive this dialog; updateButtons and filterTable are package-visible so
        // classes in this package can call them.
        this.observationTable.getSelectionModel().addListSelectionListener(new ListSelectionRefresher(this));
        this.searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        this.loadObservations();
        this.updateButtons();
        this.searchField.requestFocus();

        UtilI.showWindow(this);
    }

    /**
     * Package-visible so it can be called from outside this class. The add button is only ever
     * switched off, when Permiso.ok(1345) is false, while accept tracks whether the table has a
     * selected row.
     */
    final void updateButtons() {
        if (!Permiso.ok(1345))
            this.newButton.setEnabled(false);

        this.acceptButton.setEnabled(this.observationTable.getSelectedRow() != -1);
    }

    private void loadObservations() {
        // ACTIVE is the fallback and matches activeRadio being preselected.
        int type = DocumentTypes.ACTIVE;

        if (this.inactiveRadio.isSelected())
            type = DocumentTypes.INACTIVE;
        else if (this.bothRadio.isSelected())
            type = DocumentTypes.BOTH;

        // A failing lookup shows the error and keeps the previous list and table.
        try {
            this.allObservations = AppContext.CatalogService.findObservations(AppContext.Session, type);

        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;

        }

        this.filterTable();
    }

    /**
     * Builds a fresh Informe titled with the two visible columns on each call, so rows never pile
     * up between searches.
     */
    final void filterTable() {
        Vector row;
        String[] columns = new String[]{"Nombre", "Descripción"};

        this.tableModel = new Informe(columns);

        String filter = "";

        try {
            filter = this.searchField.getDocument().getText(0, this.searchField.getDocument().getLength());

        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;

        }

        // Both sides are normalized before the substring test: the filter goes through
        // Util.formatear then Util.formatearMay, and each name and description through
        // Util.formatearMay then toUpperCase.
        filter = Util.formatearMay(Util.formatear(filter));

        for (Iterator it = this.allObservations.iterator(); it.hasNext(); ) {

            ObservationType observation = (ObservationType)it.next();

            boolean add = false;

            // indexOf != -1 is a substring test, so a filter found anywhere in the name, or
            // failing that in the description, keeps the observation; a fragment found only
            // mid-description still lists the row.
            if (Util.formatearMay(observation.name).toUpperCase().indexOf(filter) != -1)
                add = true;
            else if (Util.formatearMay(observation.description).toUpperCase().indexOf(filter) != -1)
                add = true;

            if (add) {
                // Name and description are the visible columns, and the id goes in column 2.
                row = new Vector();

                row.add(observation.name);
                row.add(observation.description);
                row.add(observation.id);

                this.tableModel.agregarFila(row);

            }

        }

        // Column 2 is handed to pasarAExtra under "id"; resolveSelection reads it back with
        // getExtra and casts it to Integer. The widths 25 and 75 are for the two titled columns.
        this.tableModel.pasarAExtra(2, "id");

        int[] widths = new int[]{25, 75};

        UtilI.fillTable(this.observationTable, widths, this.tableModel);
    }

    private void initComponents() {

        this.statusGroup = new ButtonGroup();
        this.contentPanel = new JPanel();
        this.cancelButton = new JButton();
        this.acceptButton = new JButton();
        this.newButton = new JButton();

        this.listLabel = new JLabel();
        this.searchField = new JTextField();
        this.searchLabel = new JLabel();
        this.tableScrollPane = new JScrollPane();
        this.observationTable = new JTable();
        this.statusPanel = new JPanel();
        this.activeRadio = new JRadioButton();
        this.inactiveRadio = new JRadioButton();
        this.bothRadio = new JRadioButton();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Seleccione Tipo de Observación");
        this.addWindowListener(this);

        this.getContentPane().setLayout(new AbsoluteLayout());

        this.contentPanel.setLayout(new AbsoluteLayout());

        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.contentPanel.add(this.cancelButton, new AbsoluteConstraints(405, 378, -1, -1));

        this.acceptButton.setText("Aceptar");
        this.acceptButton.addActionListener(this);
        this.contentPanel.add(this.acceptButton, new AbsoluteConstraints(324, 378, -1, -1));

        this.newButton.setText("Agregar Nuevo");
        this.newButton.addActionListener(this);
        this.contentPanel.add(this.newButton, new AbsoluteConstraints(18, 378, -1, -1));

        this.listLabel.setText("o seleccione de la lista :");
        this.contentPanel.add(this.listLabel, new AbsoluteConstraints(18, 54, -1, -1));

        this.searchField.addKeyListener(this);
        this.contentPanel.add(this.searchField, new AbsoluteConstraints(18, 27, 110, -1));

        this.searchLabel.setText("Busque por parte de palabras :");
        this.contentPanel.add(this.searchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        this.observationTable.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                        "Código", "Descripción", "Stock"
                }
        ));
        this.observationTable.addKeyListener(this);
        this.observationTable.addMouseListener(this);
        this.tableScrollPane.setViewportView(this.observationTable);

        this.contentPanel.add(this.tableScrollPane, new AbsoluteConstraints(18, 72, 459, 270));

        this.statusPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        this.statusGroup.add(this.activeRadio);
        this.activeRadio.setSelected(true);
        this.activeRadio.setText("Activos");
        this.activeRadio.addItemListener(this);
        this.statusPanel.add(this.activeRadio);

        this.statusGroup.add(this.inactiveRadio);
        this.inactiveRadio.setText("Inactivos");
        this.inactiveRadio.addItemListener(this);
        this.statusPanel.add(this.inactiveRadio);

        this.statusGroup.add(this.bothRadio);
        this.bothRadio.setText("Ambos");
        this.bothRadio.addItemListener(this);
        this.statusPanel.add(this.bothRadio);

        this.contentPanel.add(this.statusPanel, new AbsoluteConstraints(279, 342, -1, -1));

        this.getContentPane().add(this.contentPanel, new AbsoluteConstraints(0, 0, 495, 414));

        this.pack();
    }

    public void actionPerformed(java.awt.event.ActionEvent event) {
        if (event.getSource() == this.cancelButton)
            onCancelClicked(event);
        else if (event.getSource() == this.acceptButton)
            onAcceptClicked(event);
        else if (event.getSource() == this.newButton)
            onNewClicked(event);
    }

    public void itemStateChanged(java.awt.event.ItemEvent event) {
        if (event.getSource() == this.activeRadio)
            onActiveSelected(event);
        else if (event.getSource() == this.inactiveRadio)
            onInactiveSelected(event);
        else if (event.getSource() == this.bothRadio)
            onBothSelected(event);
    }

    public void keyPressed(java.awt.event.KeyEvent event) {
        if (event.getSource() == this.searchField)
            onSearchKey(event);
        else if (event.getSource() == this.observationTable)
            onTableEnter(event);
    }

    public void keyReleased(java.awt.event.KeyEvent event) {
    }

    public void keyTyped(java.awt.event.KeyEvent event) {
    }

    public void mouseClicked(java.awt.event.MouseEvent event) {
        if (event.getSource() == this.observationTable)
            onTableDoubleClick(event);
    }

    public void mouseEntered(java.awt.event.MouseEvent event) {
    }

    public void mouseExited(java.awt.event.MouseEvent event) {
    }

    public void mousePressed(java.awt.event.MouseEvent event) {
    }

    public void mouseReleased(java.awt.event.MouseEvent event) {
    }

    public void windowActivated(java.awt.event.WindowEvent event) {
    }

    public void windowClosed(java.awt.event.WindowEvent event) {
    }

    public void windowClosing(java.awt.event.WindowEvent event) {
        if (event.getSource() == this)
            onClosing(event);
    }

    public void windowDeactivated(java.awt.event.WindowEvent event) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent event) {
    }

    public void windowIconified(java.awt.event.WindowEvent event) {
    }

    public void windowOpened(java.awt.event.WindowEvent event) {
    }

    /**
     * The order matters: acceptSelection takes the id from selectedItem, which resolveSelection
     * must set first.
     */
    private void onTableDoubleClick(java.awt.event.MouseEvent event) {

        if (event.getClickCount() != 2)
            return;

        int index = this.observationTable.getSelectedRow();

        if (index == -1)
            return;

        this.resolveSelection();
        this.acceptSelection();
    }

    /**
     * Maps the selected table row back to its ObservationType: the row's hidden id is matched by a
     * linear scan of allObservations, and the first object with that id becomes selectedItem. If
     * nothing matches, selectedItem keeps its previous value.
     */
    private void resolveSelection() {

        int index = this.observationTable.getSelectedRow();
        // The cast needs the stored id to be an Integer; it is unboxed for the == comparison with
        // observation.id.
        int observationId = (Integer) this.tableModel.getExtra(index, "id");

        for (Iterator it = this.allObservations.iterator(); it.hasNext(); ) {

            ObservationType observation = (ObservationType)it.next();

            if (observation.id == observationId) {
                this.selectedItem = observation;
                return;

            }
        }
    }

    /**
     * Same rule as a double click: Enter acts only with a selected row, resolving before
     * accepting.
     */
    private void onTableEnter(java.awt.event.KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            int index = this.observationTable.getSelectedRow();

            if (index != -1) {
                this.resolveSelection();
                this.acceptSelection();

            }
        }
    }

    /**
     * Each status radio acts only once it is selected; the button losing the selection fires an
     * event too, which this check ignores, so each switch reloads once.
     */
    private void onBothSelected(java.awt.event.ItemEvent event) {

        if (this.bothRadio.isSelected()) {

            this.loadObservations();
            this.updateButtons();
            this.searchField.requestFocus();
        }
    }

    private void onInactiveSelected(java.awt.event.ItemEvent event) {

        if (this.inactiveRadio.isSelected()) {
            this.loadObservations();
            this.updateButtons();
            this.searchField.requestFocus();
        }

    }

    private void onActiveSelected(java.awt.event.ItemEvent event) {

        if (this.activeRadio.isSelected()) {
            this.loadObservations();
            this.updateButtons();
            this.searchField.requestFocus();
        }
    }

    /**
     * Down arrow hands focus from the search field to the table, selecting row 0 when nothing is
     * selected or the next row otherwise, bounded by getRowCount; with 4 rows and row 3 selected,
     * the selection stays on 3.
     */
    private void onSearchKey(java.awt.event.KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.VK_DOWN) {

            int index = this.observationTable.getSelectedRow();

            if (index == -1) {

                if (this.observationTable.getRowCount() > 0)
                    this.observationTable.setRowSelectionInterval(0, 0);
            } else {

                if (index < this.observationTable.getRowCount() - 1)
                    this.observationTable.setRowSelectionInterval(index + 1, index + 1);

            }

            this.observationTable.requestFocus();
        }
    }

    /**
     * Re-reads the observation through AppContext.DataAccess by the id of the current
     * selectedItem, and only then closes; on an exception the error is shown and the dialog stays
     * open. selectedItem must already hold an ObservationType when this runs.
     */
    private void acceptSelection() {
        try {
            this.selectedItem = AppContext.DataAccess.getObservationType(AppContext.Session, ((ObservationType)this.selectedItem).id);

        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }

        this.setVisible(false);
        this.dispose();

    }

    /**
     * Opens ObservationTypeDialog; a null result leaves this dialog as it was. Otherwise the new
     * type is fetched again by its id through acceptSelection before closing, and the cast there
     * means the result has to be an ObservationType.
     */
    private void onNewClicked(java.awt.event.ActionEvent event) {
        ObservationTypeDialog dialog = new ObservationTypeDialog(this, true, -1, true);

        if (dialog.getResult() == null)
            return;

        this.selectedItem = dialog.getResult();

        this.acceptSelection();

    }

    /**
     * Relies on updateButtons enabling accept only while a row is selected, so resolveSelection
     * gets a valid row index.
     */
    private void onAcceptClicked(java.awt.event.ActionEvent event) {
        this.resolveSelection();
        this.acceptSelection();
    }

    /**
     * Closes without touching selectedItem.
     */
    private void onCancelClicked(java.awt.event.ActionEvent event) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Casts on return; null when no confirm path has set selectedItem.
     */
    public ObservationType getSelectedItem() {
        return (ObservationType) this.selectedItem;
    }

    private void onClosing(java.awt.event.WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }

}

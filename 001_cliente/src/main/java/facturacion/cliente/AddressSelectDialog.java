/*
 * Lets the user pick a delivery address for one customer from a filtered table, or add one through
 * a branch dialog or an other-place dialog, and hands the choice out through getSelectedAddress
 * and isNewAddress. The constructor loads the customer, then loads rows for the chosen active,
 * inactive or both filter into queryRows. fillTable narrows those rows by the search text into
 * filteredRows, which backs the table and keeps each row's id as a hidden extra. Every accepting
 * path sets selectedAddress and then disposes the dialog: the Accept button, Enter or a double
 * click on a row, Enter in the search field with exactly one match, or a sub-dialog result. Cancel
 * and window close dispose it with selectedAddress still null. If fetching the customer throws,
 * the dialog is disposed without being shown.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for every control; each interface method compares the event source and
 * dispatches to a private handler.
 */
public class AddressSelectDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener,
    WindowListener {

    private Informe filteredRows = new Informe(); // Datos de la tabla visible
    private Informe queryRows = new Informe(); // Datos obtenidos de la BD según el filtro de vigencia

    private Client customer; // Datos del cliente
    private boolean branchMode = false; // Indica si se opera con varias sucursales y el permiso correspondiente
    /**
     * Stays null until an accepting path succeeds, and is reset to null when fetching a selected
     * row fails.
     */
    private DeliveryPlace selectedAddress = null;
    /**
     * True when the result is built here from the customer's own address or from a branch; false
     * when it comes from ClientPlaceDialog or after a failed fetch.
     */
    private boolean isNewAddress = false;

    /**
     * When loadCustomer reports failure, the dialog is disposed before showWindow, so callers then
     * read a null address.
     */
    public AddressSelectDialog(final JDialog parent, final boolean modal, final int customerId) {
        super(parent, modal);
        if (!loadCustomer(customerId)) {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    private boolean loadCustomer(final int customerId) {
        // Must run first, because every step below reads or wires the components it creates.
        initComponents();

        // branchMode is read only by the button rules further down in this method.
        if (AppContext.secondaryPermissionEnabled && Permiso.ok(767)) {
            this.branchMode = true;
        }
        try {
            this.customer = AppContext.DataAccess.getClient(AppContext.Session, customerId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // Needs customer already set, since the query uses customer.id. Both listeners are
        // attached only after this first fill.
        loadAddresses();
        addressTable.getSelectionModel().addListSelectionListener(new AddressSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        // Nothing is selected after the first fill, so Accept starts disabled.
        updateAcceptState();
        // Without permission 102, the two add buttons stay enabled only in one case: branchMode is
        // on, the customer's branch is the current branch, and access is not restricted. For
        // example, in branch mode with a matching branch and ACCESS_RESTRICTED they are disabled;
        // with any other branch they are disabled whatever the access type is.
        if (!Permiso.ok(102)) {
            if (branchMode && customer.branchId == facturacion.ent.DocumentTypes.currentBranch.id) {
                if (customer.accessType == Client.ACCESS_RESTRICTED) {
                    branchButton.setEnabled(false);
                    otherPlaceButton.setEnabled(false);
                }
            } else {
                branchButton.setEnabled(false);
                otherPlaceButton.setEnabled(false);
            }
        }
        searchField.requestFocus();
        return true;
    }

    final void updateAcceptState() {
        acceptButton.setEnabled(addressTable.getSelectedRow() != -1);
    }

    private void loadAddresses() {
        // ALL is the default and matches the case where bothRadio is the selected button.
        int queryDeliveryPlaceType = DocumentTypes.ALL;
        if (activeRadio.isSelected()) {
            queryDeliveryPlaceType = DocumentTypes.ACTIVE;
        } else if (inactiveRadio.isSelected()) {
            queryDeliveryPlaceType = DocumentTypes.INACTIVE;
        }

        try {
            // If this throws, queryRows keeps its previous rows and the table is not refilled.
            queryRows = AppContext.DataAccess.getDispatchPlaces(AppContext.Session, customer.id, queryDeliveryPlaceType);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        fillTable();
    }

    /**
     * Rebuilds filteredRows from scratch on each call, so the table always reflects queryRows and
     * the current search text. It is package-visible, like updateAcceptState.
     */
    final void fillTable() {
        // Datos que se verán en la tabla
        filteredRows = new Informe();

        // matching
        final Document doc = searchField.getDocument();
        String filter;
        try {
            filter = doc.getText(0, doc.getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        filter = Util.formatear(Util.formatear(filter));
        // filtrar por Nombre, Direccion, Comuna
        for (int row = 0; row < queryRows.size(); row++) {
            String tipo = "" + queryRows.get(row, 0);
            final String direccion = "" + queryRows.get(row, 1);
            final String comuna = "" + queryRows.get(row, 2);
            final String nombre = "" + queryRows.get(row, 4);
            boolean match = false;
            // Only commune, address and name are searched; the contact column (index 3) is shown
            // but never matched.
            if (Util.matches(filter, comuna + " " + direccion + " " + nombre)) {
                match = true;
            }
            if (match) {
                final String contacto = "" + queryRows.get(row, 3);
                // Each row is built as id followed by the five visible values, in the same order
                // as the query columns.
                final int id = (Integer) queryRows.getExtra(row, "id");
                final Vector<Object> r = new Vector<Object>();
                r.add(id);
                r.add(tipo);
                r.add(direccion);
                r.add(comuna);
                r.add(contacto);
                r.add(nombre);
                filteredRows.agregarFila(r);
            }
        }
        // ocultar id
        filteredRows.pasarAExtra(0, "id");

        final String[] columnNames = new String[] {
                "Tipo", "Direcci\u00f3n", "Comuna", "Comentario", "Nombre"
        };
        // Columnas visibles
        filteredRows.setTitulosColumnas(columnNames);

        // One width per title, in the same order; the five values add up to 100.
        final int[] widths = new int[] {
                7, 40, 16, 22, 15
        };
        UtilI.fillTable(addressTable, widths, filteredRows);
    }

    private void initComponents() {

        filterGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tableScroll = new JScrollPane();
        addressTable = new JTable();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        searchLabel = new JLabel();
        searchField = new JTextField();
        listLabel = new JLabel();
        addPanel = new JPanel();
        addLabel = new JLabel();
        branchButton = new JButton();
        otherPlaceButton = new JButton();
        filterContainer = new JPanel();
        filterPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();

        // Closing the window also goes through windowClosing to closeDialog, which hides and
        // disposes explicitly.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Seleccione Direcci\u00f3n");
        this.addWindowListener(this);

        this.getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Empty until fillTable replaces the contents.
        addressTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        addressTable.addKeyListener(this);
        addressTable.addMouseListener(this);

        tableScroll.setViewportView(addressTable);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 74, 738, 315));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 432, 216, 27));

        searchLabel.setText("Busque por parte de la direcci\u00f3n, comuna o nombre :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        // Registered twice on purpose: the ActionListener handles Enter (single-match accept) and
        // the KeyListener handles the Down arrow (move into the table).
        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        addPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        addLabel.setText("Agregar : ");
        addPanel.add(addLabel);

        branchButton.setText("una SUCURSAL");
        branchButton.addActionListener(this);

        addPanel.add(branchButton);

        otherPlaceButton.setText("OTRO LUGAR");
        otherPlaceButton.addActionListener(this);

        addPanel.add(otherPlaceButton);

        mainPanel.add(addPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 432, 468, 27));

        filterContainer.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        filterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        filterGroup.add(activeRadio);
        // The selection is set before the item listener is added, so no reload fires while the
        // customer is still unloaded.
        activeRadio.setSelected(true);
        activeRadio.setText("Activas");
        activeRadio.addItemListener(this);

        filterPanel.add(activeRadio);

        filterGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivas");
        inactiveRadio.addItemListener(this);

        filterPanel.add(inactiveRadio);

        filterGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);

        filterPanel.add(bothRadio);

        filterContainer.add(filterPanel);

        mainPanel.add(filterContainer, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 396, 351, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 774, 468));

        pack();
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        if (evt.getSource() == acceptButton) {
            acceptSelection(evt);
        } else if (evt.getSource() == cancelButton) {
            cancel(evt);
        } else if (evt.getSource() == searchField) {
            selectSingleMatch(evt);
        } else if (evt.getSource() == branchButton) {
            chooseBranch(evt);
        } else if (evt.getSource() == otherPlaceButton) {
            chooseOtherPlace(evt);
        }
    }

    @Override
    public void itemStateChanged(final ItemEvent evt) {
        // Switching radios in the group fires a deselect event for the old button and a select
        // event for the new one. Each handler checks isSelected, so only the new one reloads.
        if (evt.getSource() == activeRadio) {
            onActiveToggled(evt);
        } else if (evt.getSource() == inactiveRadio) {
            onInactiveToggled(evt);
        } else if (evt.getSource() == bothRadio) {
            onBothToggled(evt);
        }
    }

    @Override
    public void keyPressed(final KeyEvent evt) {
        if (evt.getSource() == addressTable) {
            selectOnEnter(evt);
        } else if (evt.getSource() == searchField) {
            moveToTable(evt);
        }
    }

    @Override
    public void keyReleased(final KeyEvent evt) {
    }

    @Override
    public void keyTyped(final KeyEvent evt) {
    }

    @Override
    public void mouseClicked(final MouseEvent evt) {
        if (evt.getSource() == addressTable) {
            selectOnDoubleClick(evt);
        }
    }

    @Override
    public void mouseEntered(final MouseEvent evt) {
    }

    @Override
    public void mouseExited(final MouseEvent evt) {
    }

    @Override
    public void mousePressed(final MouseEvent evt) {
    }

    @Override
    public void mouseReleased(final MouseEvent evt) {
    }

    @Override
    public void windowActivated(final WindowEvent evt) {
    }

    @Override
    public void windowClosed(final WindowEvent evt) {
    }

    @Override
    public void windowClosing(final WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }

    @Override
    public void windowDeactivated(final WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(final WindowEvent evt) {
    }

    @Override
    public void windowIconified(final WindowEvent evt) {
    }

    @Override
    public void windowOpened(final WindowEvent evt) {
    }

    private void selectOnEnter(final KeyEvent evt) {
        // Only Enter with a selected row accepts, which keeps acceptSelectedRow from reading row
        // -1.
        if (evt.getKeyCode() != KeyEvent.VK_ENTER || addressTable.getSelectedRow() == -1) {
            return;
        }
        acceptSelectedRow();
    }

    private void selectOnDoubleClick(final MouseEvent evt) {
        // Only a double click on a selected row accepts, for the same reason.
        if (evt.getClickCount() != 2 || addressTable.getSelectedRow() == -1) {
            return;
        }
        acceptSelectedRow();
    }

    private javax.swing.ButtonGroup filterGroup;

    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable addressTable;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel addPanel;
    private javax.swing.JLabel addLabel;
    private javax.swing.JButton branchButton;
    private javax.swing.JButton otherPlaceButton;
    private javax.swing.JPanel filterContainer;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JRadioButton bothRadio;

    /**
     * A null result leaves this dialog open. Otherwise the branch's id, address and commune id
     * become a new DeliveryPlace.
     */
    private void chooseBranch(final ActionEvent evt) {
        final ClienteSucursalDialog dialog = new ClienteSucursalDialog(this, true, customer.id, true);
        if (dialog.getResultado() == null) {
            return;
        }
        final Sucursal suc = (Sucursal) dialog.getResultado();
        selectedAddress = new DeliveryPlace();
        selectedAddress.branchId = suc.id;
        selectedAddress.address = suc.direccion;
        selectedAddress.comunaId = suc.idComuna;
        isNewAddress = true;

        setVisible(false);
        dispose();
    }

    private void acceptSelection(final ActionEvent evt) {
        acceptSelectedRow();
    }

    private void cancel(final ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    public Object getSelectedAddress() {
        // communeCode, which DetailSelectionPanel looks up, follows comunaId (or the commune's name when there is no id).
        if (selectedAddress != null) selectedAddress.communeCode = selectedAddress.comunaId != 0 ? "" + selectedAddress.comunaId : selectedAddress.commune;
        return selectedAddress;
    }

    private void closeDialog(final WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Enter in the search field accepts only when the filter left exactly one row; with zero or
     * several rows nothing happens.
     */
    private void selectSingleMatch(final ActionEvent evt) {
        if (filteredRows.size() == 1) {
            addressTable.setRowSelectionInterval(0, 0);
            acceptSelectedRow();
        }
    }

    /**
     * Down moves the selection one row at a time and stops at the last row. For example, with 3
     * rows and row 2 selected, the selection stays on row 2. With no selection it picks row 0 when
     * any rows exist. Focus moves to the table in every case.
     */
    private void moveToTable(final KeyEvent evt) {
        if (evt.getKeyCode() != KeyEvent.VK_DOWN) {
            return;
        }
        final int selectedRow = addressTable.getSelectedRow();
        if (selectedRow == -1) {
            if (filteredRows.size() > 0) {
                addressTable.setRowSelectionInterval(0, 0);
            }
        } else {
            if (selectedRow < filteredRows.size() - 1) {
                addressTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
            }
        }
        addressTable.requestFocus();
    }

    /**
     * The sub-dialog's result is taken as a ready DeliveryPlace, so isNewAddress is false.
     */
    private void chooseOtherPlace(final ActionEvent evt) {
        final ClientPlaceDialog dialog = new ClientPlaceDialog(this, true, customer.id, true);

        if (dialog.getResult() == null) {
            return;
        }

        selectedAddress = (DeliveryPlace) dialog.getResult();
        isNewAddress = false;

        setVisible(false);
        dispose();
    }

    /**
     * Reloads from the data source, not only refilters, because the filter type changes the query.
     */
    private void onActiveToggled(final ItemEvent evt) {
        if (activeRadio.isSelected()) {
            loadAddresses();
            updateAcceptState();
        }
    }

    private void onInactiveToggled(final ItemEvent evt) {
        if (inactiveRadio.isSelected()) {
            loadAddresses();
            updateAcceptState();
        }
    }

    private void onBothToggled(final ItemEvent evt) {
        if (bothRadio.isSelected()) {
            loadAddresses();
            updateAcceptState();
        }
    }

    /**
     * Expects a selected row; every caller checks this first, or selects row 0, or is the Accept
     * button, which updateAcceptState enables only while a row is selected.
     */
    private void acceptSelectedRow() {
        final int ix = addressTable.getSelectedRow();
        // Consultar los datos segun el id, el cual es el que está en el BD
        final int id = (Integer) filteredRows.getExtra(ix, "id");

        // Rows with id 0 are built from the customer record itself rather than fetched.
        if (id == 0) {
            // Dirección propia del cliente
            final DeliveryPlace puntoDespacho = new DeliveryPlace();
            puntoDespacho.address = customer.address;
            puntoDespacho.commune = customer.commune;
            puntoDespacho.comunaId = customer.communeId;
            selectedAddress = puntoDespacho;
            isNewAddress = true;
        } else {
            final String tipo = "" + filteredRows.get(ix, 0);
            try {
                // The delivery-place path leaves isNewAddress unchanged from its earlier value.
                if (tipo.startsWith("O")) {
                    // Dirección de despacho
                    selectedAddress = AppContext.DataAccess.findDeliveryPlace(AppContext.Session, id);
                } else {
                    // Convertir los datos de la sucursal en los de un punto de despacho
                    final Sucursal suc = AppContext.DataAccess.obtenerSucursalCliente(AppContext.Session, id);
                    final DeliveryPlace puntoDespacho = new DeliveryPlace();
                    puntoDespacho.branchId = suc.id;
                    puntoDespacho.address = suc.direccion;
                    puntoDespacho.comunaId = suc.idComuna;
                    selectedAddress = puntoDespacho;
                    isNewAddress = true;
                }
            } catch (Exception ex) {
                // On a failed fetch the result is cleared and the dialog stays open, so the user
                // can retry or cancel.
                this.selectedAddress = null;
                this.isNewAddress = false;
                UtilI.showError(this, ex);
                return;
            }
        }
        setVisible(false);
        dispose();
    }

    /**
     * Only meaningful after the dialog has closed with a non-null selected address.
     */
    public boolean isNewAddress() {
        return this.isNewAddress;
    }
}

/*
 * A Swing dialog for finding, creating, editing and deleting equipment records, and for viewing
 * each record's intakes and observation history. Every button and field routes to one listener
 * method, which dispatches to a handler by event source. Each handler changes the shared equipment
 * record and the state field, then calls updateButtons to re-derive which controls are active.
 * Brand, model, client and branch pickers write their ids straight into the in-memory record, and
 * only saveEquipo persists it. In selection mode the dialog starts in ADD and closes itself once
 * the state leaves ADD, leaving the chosen or saved record in result.
 */
package facturacion.cliente;

import static facturacion.app.AppContext.DataAccess;
import static facturacion.app.AppContext.Session;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.ent.Brand;
import facturacion.ent.Client;
import facturacion.ent.Equipment;
import facturacion.ent.Model;
import reutil.Sucursal;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class EquipmentDialog extends JDialog implements ActionListener, FocusListener, MouseListener, WindowListener {

    /**
     * Working record shared by every handler; pickers change its ids in memory, so unsaved choices
     * live here until saveEquipo or a reload replaces it.
     */
    private Equipment equipment;
    private Sucursal branch;
    /**
     * When true, the dialog only serves to create or pick one equipment and closes as soon as the
     * state leaves ADD (see updateButtons).
     */
    private boolean selectOnly = false;
    /**
     * Set only after a successful save or a serial match in lookupSerie; stays null if the user
     * cancels or closes.
     */
    private Object result = null;
    /**
     * Backing reports for the two tables; row indexes from the JTables are read back through them,
     * so each must match what fillTable last showed.
     */
    private Informe ingresosModel = null;
    private Informe historialModel = null;
    /**
     * One of NONE, SELECT, ADD or EDIT; updateButtons derives every control's enabled state from
     * it.
     */
    private int state;

    /**
     * Prefills client and optionally branch on the record that setup loaded (a blank one in
     * selection mode); a branch is only applied when a client id is given.
     */
    public EquipmentDialog(JDialog dialog, boolean b, int equipmentId,
            boolean forSelection, int clientId, int branchId) {
        super(dialog, b);
        selectOnly = forSelection;
        setup(equipmentId);
        // Ids of zero or less mean no prefill.
        if (clientId > 0) {
            equipment.clientId = clientId;
            try {
                String clientName = DataAccess.getClientName(Session, clientId);
                txtCliente.setText(clientName);
                if (branchId > 0) {
                    equipment.branchId = branchId;
                    String branchName = DataAccess.getBranch(Session, branchId).nombre;
                    txtSucursal.setText(branchName);
                }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                this.setVisible(false);
                this.dispose();
                return;
            }
        }
        UtilI.showWindow(this);
    }

    public EquipmentDialog(JDialog dialog, boolean b, int equipmentId,
            boolean forSelection, boolean showHistory) {
        super(dialog, b);
        selectOnly = forSelection;
        setup(equipmentId);
        // Loading history here also makes historialModel non-null, which is why updateButtons is
        // run again to enable Exportar.
        if (showHistory) {
            loadHistorial();
            // Index 1 is the Historial tab, added second in initComponents.
            tabs.setSelectedIndex(1);
            updateButtons();
        }
        UtilI.showWindow(this);
    }

    /**
     * Standalone maintenance mode: no equipment loaded, state NONE, selectOnly left false.
     */
    public EquipmentDialog(JFrame parent, boolean b) {
        super(parent, b);
        setup(-1);
        UtilI.showWindow(this);
    }

    /**
     * In selection mode the given equipmentId is ignored and a blank record is opened for entry;
     * otherwise -1 means nothing loaded (NONE) and any other id is loaded for viewing (SELECT).
     */
    private void setup(int equipmentId) {
        initComponents();
        if (selectOnly) {
            loadEquipo(-1);
            state = ADD;
            txtSerie.requestFocus();
        } else {
            loadEquipo(equipmentId);
            if (equipmentId == -1) {
                state = NONE;
            } else {
                state = SELECT;
            }
        }
        updateButtons();
    }

    /**
     * Fills the intakes table for the current record; an id of 0 is treated as unsaved and gets an
     * empty four-column report instead of a query.
     */
    private void loadIngresos() {
        if (equipment.id != 0) {
            try {
                ingresosModel = DataAccess.getEquipmentIntakes(Session, equipment.id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // Without client permissions the client column is blanked out
            if (!Permiso.ok(1402) && !Permiso.ok(1403)) {
                ingresosModel.reemplazar(ingresosModel.getNCol("Cliente"), null, "");
            }
        } else {
            ingresosModel = new Informe(new String[]{"", "", "", ""});
        }
        // Four widths, one per intake column; this must stay in step with the report's column
        // count.
        int wd[] = {14, 18, 42, 26};
        UtilI.fillTable(tableIngresos, wd, ingresosModel);
    }

    /**
     * Same pattern as loadIngresos, but for unsaved records the empty report still carries the
     * nine real titles so column lookups by name below find their columns.
     */
    private void loadHistorial() {
        if (equipment.id != 0) {
            try {
                historialModel = DataAccess.getEquipmentHistory(Session, equipment.id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        } else {
            historialModel = new Informe();
            historialModel.setTitulosColumnas(new String[]{"Número", "F.Recepción", "Cliente",
                "Fecha Obs", "Observación", "Estado", "Doc.Recep.",
                "Doc.Entrega", "Sucursal Cliente"});
        }
        // Without client permissions the client columns are blanked out
        if (!Permiso.ok(1402) && !Permiso.ok(1403)) {
            historialModel.reemplazar(historialModel.getNCol("Cliente"), null, "");
            historialModel.reemplazar(historialModel.getNCol("Sucursal cliente"), null, "");
        }
        // Nine widths matching the nine history columns; 740 is passed on to fillTable together
        // with them.
        int wd[] = {8, 10, 20, 10, 20, 12, 10, 10, 18};
        UtilI.fillTable(tableHistorial, wd, historialModel, 740);
        // Scroll to the most recent entries
        scrollHistorial.getViewport().setViewPosition(new Point(0, 1000000));
    }

    /**
     * In selection mode any state other than ADD ends the dialog; this is how a save, a serial
     * match or a cancel closes it.
     */
    private void updateButtons() {
        if (selectOnly && state != ADD) {
            this.setVisible(false);
            this.dispose();
            return;
        }
        // NONE allows Buscar and Agregar; SELECT adds Modificar, Eliminar (saved records only) and
        // Consultar; ADD and EDIT enable only the editing controls, Guardar and Cancelar.
        btnBuscar.setEnabled(state == SELECT || state == NONE);
        btnAgregar.setEnabled(state == SELECT || state == NONE);
        btnCancelar.setEnabled(state == ADD || state == EDIT);
        btnModificar.setEnabled(state == SELECT);
        btnGuardar.setEnabled(state == ADD || state == EDIT);
        btnEliminar.setEnabled(state == SELECT && equipment.id != 0);
        btnConsultar.setEnabled(state == SELECT);
        btnExportar.setEnabled(historialModel != null);
        btnCliente.setEnabled(state == ADD || state == EDIT);
        // A branch can only be chosen once a client is set, and a model only once a brand is set,
        // since those pickers are filtered by the parent id.
        btnSucursal.setEnabled((state == ADD || state == EDIT) && equipment.clientId > 0);
        txtSerie.setEditable(state == ADD || state == EDIT);
        btnMarca.setEnabled(state == ADD || state == EDIT);
        btnModelo.setEnabled((state == ADD || state == EDIT) && equipment.brandId != 0);
        // Lacking permission 1406 removes the record-changing and search buttons in every state;
        // Guardar and Cancelar are left to the state rules above.
        if (!Permiso.ok(1406)) {
            btnEliminar.setEnabled(false);
            btnAgregar.setEnabled(false);
            btnModificar.setEnabled(false);
            btnBuscar.setEnabled(false);

        }
    }

    /**
     * With -1 resets to a blank record; otherwise fetches the record and resolves brand, model,
     * client and branch names for display.
     */
    private void loadEquipo(int equipmentId) {
        if (equipmentId == -1) {
            equipment = new Equipment();
            txtSerie.setText("");
            txtMarca.setText("");
            txtModelo.setText("");
            txtCliente.setText("");
            txtSucursal.setText("");
            // The blank record's tables are rebuilt first, then historialModel is dropped so
            // Exportar turns off for an unsaved record.
            loadIngresos();
            loadHistorial();
            historialModel = null;
            return;
        }
        try {
            equipment = DataAccess.getEquipment(Session, equipmentId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            // On a failed fetch the previous record and fields stay as they were.
            return;
        }
        txtSerie.setText(equipment.serial);
        try {
            String brandName = DataAccess.getBrandName(Session, equipment.brandId);
            txtMarca.setText(brandName);
            String modelName = DataAccess.getModelName(Session, equipment.modelId);
            txtModelo.setText(modelName);
            String clientName = DataAccess.getClientName(Session, equipment.clientId);
            txtCliente.setText(clientName);
            // Cleared first so a record without a branch (id 0 or less) does not show the previous
            // record's branch.
            txtSucursal.setText("");
            if (equipment.branchId > 0) {
                txtSucursal.setText(DataAccess.getBranch(Session, equipment.branchId).nombre);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // History is not reloaded here; the Historial tab keeps its earlier contents until
        // Consultar is pressed.
        loadIngresos();
    }


    private void initComponents() {
        panelContenido = new JPanel();
        tabs = new JTabbedPane();
        panelDatos = new JPanel();
        lblMarca = new JLabel();
        txtMarca = new JTextField();
        lblModelo = new JLabel();
        txtModelo = new JTextField();
        txtCliente = new JTextField();
        lblCliente = new JLabel();
        btnCliente = new JButton();
        panelBotones = new JPanel();
        btnBuscar = new JButton();
        btnEliminar = new JButton();
        btnAgregar = new JButton();
        btnModificar = new JButton();
        btnGuardar = new JButton();
        btnCancelar = new JButton();
        lblSerie = new JLabel();
        txtSerie = new JTextField();
        panelIngresos = new JPanel();
        scrollIngresos = new JScrollPane();
        tableIngresos = new JTable();
        btnModelo = new JButton();
        btnMarca = new JButton();
        lblSucursal = new JLabel();
        txtSucursal = new JTextField();
        btnSucursal = new JButton();
        panelHistorial = new JPanel();
        panelHistorialCentro = new JPanel();
        scrollHistorial = new JScrollPane();
        tableHistorial = new JTable();
        btnConsultar = new JButton();
        btnExportar = new JButton();

        // Closing via the window frame also reaches closeDialog through windowClosing, so both
        // paths hide and dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Equipos");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        panelContenido.setLayout(new AbsoluteLayout());

        panelDatos.setLayout(new AbsoluteLayout());

        lblMarca.setText("Marca");
        panelDatos.add(lblMarca, new AbsoluteConstraints(27, 54, -1, -1));

        txtMarca.setEditable(false);
        panelDatos.add(txtMarca, new AbsoluteConstraints(117, 54, 153, -1));

        lblModelo.setText("Modelo");
        panelDatos.add(lblModelo, new AbsoluteConstraints(27, 81, -1, -1));

        txtModelo.setEditable(false);
        panelDatos.add(txtModelo, new AbsoluteConstraints(117, 81, 243, -1));

        txtCliente.setEditable(false);
        panelDatos.add(txtCliente, new AbsoluteConstraints(117, 108, 243, -1));

        lblCliente.setText("Cliente");
        panelDatos.add(lblCliente, new AbsoluteConstraints(27, 108, -1, -1));

        btnCliente.setText("...");
        btnCliente.addActionListener(this);
        panelDatos.add(btnCliente, new AbsoluteConstraints(360, 108, -1, -1));

        btnBuscar.setText("Buscar");
        btnBuscar.addActionListener(this);
        panelBotones.add(btnBuscar);

        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(this);
        panelBotones.add(btnEliminar);

        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);
        panelBotones.add(btnAgregar);

        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);
        panelBotones.add(btnModificar);

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);
        panelBotones.add(btnGuardar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        panelDatos.add(panelBotones, new AbsoluteConstraints(0, 297, 522, 36));

        lblSerie.setText("N° de Serie");
        panelDatos.add(lblSerie, new AbsoluteConstraints(27, 27, -1, -1));

        // Enter and loss of focus on the serial field both run lookupSerie.
        txtSerie.addActionListener(this);
        txtSerie.addFocusListener(this);
        panelDatos.add(txtSerie, new AbsoluteConstraints(117, 27, 99, -1));

        panelIngresos.setBorder(BorderFactory.createTitledBorder("Ingresos"));
        panelIngresos.setLayout(new BorderLayout());

        // Placeholder models; loadIngresos and loadHistorial replace them through UtilI.fillTable.
        tableIngresos.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        tableIngresos.addMouseListener(this);
        scrollIngresos.setViewportView(tableIngresos);

        panelIngresos.add(scrollIngresos, BorderLayout.CENTER);

        panelDatos.add(panelIngresos, new AbsoluteConstraints(18, 171, 495, 108));

        btnModelo.setText("...");
        btnModelo.addActionListener(this);
        panelDatos.add(btnModelo, new AbsoluteConstraints(360, 81, -1, -1));

        btnMarca.setText("...");
        btnMarca.addActionListener(this);
        panelDatos.add(btnMarca, new AbsoluteConstraints(270, 54, -1, -1));

        lblSucursal.setText("Sucursal Cliente");
        panelDatos.add(lblSucursal, new AbsoluteConstraints(27, 135, -1, -1));

        txtSucursal.setEditable(false);
        // The branch field is read-only, so branch changes come only from btnSucursal.
        txtSucursal.addActionListener(this);
        panelDatos.add(txtSucursal, new AbsoluteConstraints(117, 135, 243, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);
        panelDatos.add(btnSucursal, new AbsoluteConstraints(360, 135, -1, -1));

        tabs.addTab("Datos", panelDatos);

        panelHistorial.setLayout(new AbsoluteLayout());

        panelHistorialCentro.setLayout(new BorderLayout());

        tableHistorial.setModel(new DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        tableHistorial.addMouseListener(this);
        scrollHistorial.setViewportView(tableHistorial);

        panelHistorialCentro.add(scrollHistorial, BorderLayout.CENTER);

        panelHistorial.add(panelHistorialCentro, new AbsoluteConstraints(18, 45, 774, 252));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelHistorial.add(btnConsultar, new AbsoluteConstraints(18, 18, -1, -1));

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelHistorial.add(btnExportar, new AbsoluteConstraints(108, 18, -1, -1));

        tabs.addTab("Historial", panelHistorial);

        panelContenido.add(tabs, new AbsoluteConstraints(0, 0, 810, 369));

        getContentPane().add(panelContenido, new AbsoluteConstraints(1, 1, 810, 369));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCliente) {
            selectClient(e);
        } else if (e.getSource() == btnBuscar) {
            searchEquipo(e);
        } else if (e.getSource() == btnEliminar) {
            deleteEquipo(e);
        } else if (e.getSource() == btnAgregar) {
            addEquipo(e);
        } else if (e.getSource() == btnModificar) {
            editEquipo(e);
        } else if (e.getSource() == btnGuardar) {
            saveEquipo(e);
        } else if (e.getSource() == btnCancelar) {
            cancelEdit(e);
        } else if (e.getSource() == txtSerie) {
            onSerieAction(e);
        } else if (e.getSource() == btnModelo) {
            selectModel(e);
        } else if (e.getSource() == btnMarca) {
            selectBrand(e);
        } else if (e.getSource() == txtSucursal) {
            onSucursalAction(e);
        } else if (e.getSource() == btnSucursal) {
            selectBranch(e);
        } else if (e.getSource() == btnConsultar) {
            refreshHistorial(e);
        } else if (e.getSource() == btnExportar) {
            exportHistorial(e);
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e.getSource() == txtSerie) {
            onSerieFocusLost(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tableIngresos) {
            onIngresosClick(e);
        } else if (e.getSource() == tableHistorial) {
            onHistorialClick(e);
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

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == EquipmentDialog.this) {
            closeDialog(e);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * A new client invalidates the old branch, so the branch id and text are cleared and
     * updateButtons re-enables btnSucursal once a client id exists.
     */
    private void selectClient(ActionEvent e) {
        ClientSelectDialog dlg = new ClientSelectDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        Client cliente = (Client) dlg.getResult();
        equipment.clientId = cliente.id;
        txtCliente.setText(cliente.name);
        equipment.branchId = 0;
        txtSucursal.setText("");
        updateButtons();
    }

    /**
     * Only the id of the picked equipment is used; loadEquipo refetches it so names and intakes
     * are filled in.
     */
    private void searchEquipo(ActionEvent e) {
        EquipmentSelectDialog dlg = new EquipmentSelectDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        equipment = dlg.getResult();
        loadEquipo(equipment.id);
        state = SELECT;
        updateButtons();
    }

    /**
     * Starts a fresh record in ADD; serial gets focus so typing it can trigger lookupSerie.
     */
    private void addEquipo(ActionEvent e) {
        loadEquipo(-1);
        state = ADD;
        updateButtons();
        txtSerie.requestFocus();
    }

    /**
     * Edits act on the record already loaded; nothing is fetched until save or cancel.
     */
    private void editEquipo(ActionEvent e) {
        state = EDIT;
        updateButtons();
    }

    /**
     * Only enabled for saved records in SELECT; on failure the record stays loaded and the state
     * is unchanged.
     */
    private void deleteEquipo(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminar?")) {
            return;
        }
        try {
            DataAccess.deleteEquipment(Session, equipment.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadEquipo(-1);
        state = NONE;
        updateButtons();
    }

    /**
     * Cancelling an edit refetches the record by id, discarding brand, model, client or branch
     * changes already made in memory; cancelling an add returns to an empty NONE dialog, which in
     * selection mode closes it with result still null.
     */
    private void cancelEdit(ActionEvent e) {
        if (state == EDIT) {
            loadEquipo(equipment.id);
            state = SELECT;
        } else {
            loadEquipo(-1);
            state = NONE;
        }
        updateButtons();
    }

    /**
     * Validation runs in the order serial, brand, model, client, stopping at the first missing
     * value and focusing its control; the branch is optional.
     */
    private void saveEquipo(ActionEvent e) {
        // Pending text edits are committed first so the checks below read current values.
        UtilI.commitEdits(this);
        if (txtSerie.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el N° SERIE");
            txtSerie.requestFocus();
            return;
        }
        if (equipment.brandId == 0) {
            UtilI.showWarning(this, "Debe indicar la MARCA");
            btnMarca.requestFocus();
            return;
        }
        if (equipment.modelId == 0) {
            UtilI.showWarning(this, "Debe indicar el MODELO");
            btnModelo.requestFocus();
            return;
        }
        if (equipment.clientId == 0) {
            UtilI.showWarning(this, "Debe indicar el CLIENTE");
            btnCliente.requestFocus();
            return;
        }
        equipment.serial = txtSerie.getText();
        try {
            if (state == ADD) {
                // The new id returned by the insert is stored, so the record counts as saved and
                // Eliminar becomes available in SELECT.
                equipment.id = DataAccess.insertEquipment(Session, equipment);
            } else {
                DataAccess.updateEquipment(Session, equipment);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Moving to SELECT makes updateButtons close the dialog in selection mode, returning this
        // record.
        result = equipment;
        state = SELECT;
        updateButtons();
    }

    /**
     * Returns the Equipment set by saveEquipo or lookupSerie, as Object, or null.
     */
    public Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Picking the same brand changes nothing and keeps the current model; a different brand clears
     * the model, since models are chosen per brand.
     */
    private void selectBrand(ActionEvent e) {
        MarcaSelectionDialog dlg = new MarcaSelectionDialog(this, true);
        if (dlg.getSeleccionado() == null) {
            return;
        }
        Brand brand = (Brand) dlg.getSeleccionado();
        if (brand.id == equipment.brandId) {
            return;
        }
        equipment.brandId = brand.id;
        equipment.modelId = 0;
        txtMarca.setText(brand.name);
        txtModelo.setText("");
        updateButtons();
        // The serial lookup is keyed by brand, so a new brand may now match an existing record.
        lookupSerie();
    }

    /**
     * The picker is given the current brand id, which updateButtons guarantees is non-zero when
     * btnModelo is enabled.
     */
    private void selectModel(ActionEvent e) {
        ModelSelectionDialog dlg = new ModelSelectionDialog(this, true, equipment.brandId);
        if (dlg.getSelected() == null) {
            return;
        }
        Model model = (Model) dlg.getSelected();
        equipment.modelId = model.id;
        txtModelo.setText(model.name);
    }

    /**
     * Enter in the serial field checks for an existing record first; the brand picker opens only
     * if no brand is shown, so a match that filled the brand skips it.
     */
    private void onSerieAction(ActionEvent e) {
        lookupSerie();
        if (txtMarca.getText().length() == 0) {
            selectBrand(null);
        }

    }

    private void onSerieFocusLost(FocusEvent e) {
        lookupSerie();
    }

    /**
     * Column 0 of the intakes report is read as the intake id (an Integer) and opened in a
     * non-modal dialog.
     */
    private void onIngresosClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = tableIngresos.getSelectedRow();
        if (row == -1) {
            return;
        }
        int id = (Integer) ingresosModel.get(row, 0);
        new EquipmentIntakeDialog(this, false, id);
    }

    private void refreshHistorial(ActionEvent e) {
        loadHistorial();
        updateButtons();
    }

    /**
     * Same as the intakes table: a double click on a selected row opens the intake whose number is
     * in column 0.
     */
    private void onHistorialClick(MouseEvent e) {
        int row = tableHistorial.getSelectedRow();
        if (row != -1) {
            if (e.getClickCount() == 2) {
                int id = (Integer) historialModel.get(row, 0);
                new EquipmentIntakeDialog(this, false, id);
                return;
            }
        }
    }

    /**
     * Only reachable when historialModel is non-null, as Exportar is disabled otherwise; the
     * report is passed to Informe.exportar with a suggested HTML file name.
     */
    private void exportHistorial(ActionEvent e) {
        try {
            historialModel.exportar(this, "Informe_HistorialEquipo.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * The picker is opened for the current client with its last argument true, and only its chosen
     * branch is read; no updateButtons call is needed since branch id gates no control.
     */
    private void selectBranch(ActionEvent e) {
        SeleccionClienteDialog dlg = new SeleccionClienteDialog(this, true, equipment.clientId, true);
        if (dlg.obtenerSucursal() == null) {
            return;
        }
        branch = dlg.obtenerSucursal();
        equipment.branchId = branch.id;
        txtSucursal.setText(branch.nombre);
    }

    private void onSucursalAction(ActionEvent e) {
    }

    // While adding, an already registered serial for the chosen brand loads that equipment
    private void lookupSerie() {
        // The text is rewritten through Util.formatearMay before both the emptiness check and the
        // query, so the query receives the rewritten text.
        txtSerie.setText(Util.formatearMay(txtSerie.getText()));
        if (state == ADD && txtSerie.getText().length() != 0) {
            if (equipment.brandId != 0) {
                Equipment equipo;
                try {
                    equipo = DataAccess.findEquipmentBySerial(Session, txtSerie.getText(), equipment.brandId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                // No match means a genuinely new serial; the form stays in ADD.
                if (equipo == null) {
                    return;
                }
                try {
                    loadEquipo(equipo.id);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                result = equipo;
                state = SELECT;
                updateButtons();
            }
        }
    }
    private JButton btnAgregar;
    private JButton btnBuscar;
    private JButton btnCancelar;
    private JButton btnCliente;
    private JButton btnConsultar;
    private JButton btnEliminar;
    private JButton btnExportar;
    private JButton btnGuardar;
    private JButton btnMarca;
    private JButton btnModelo;
    private JButton btnModificar;
    private JButton btnSucursal;
    private JLabel lblMarca;
    private JLabel lblModelo;
    private JLabel lblSucursal;
    private JLabel lblCliente;
    private JLabel lblSerie;
    private JPanel panelDatos;
    private JPanel panelBotones;
    private JPanel panelIngresos;
    private JPanel panelContenido;
    private JPanel panelHistorialCentro;
    private JScrollPane scrollIngresos;
    private JPanel panelHistorial;
    private JScrollPane scrollHistorial;
    private JTabbedPane tabs;
    private JTable tableHistorial;
    private JTable tableIngresos;
    private JTextField txtCliente;
    private JTextField txtMarca;
    private JTextField txtModelo;
    private JTextField txtSerie;
    private JTextField txtSucursal;
    // Dialog states: nothing loaded, equipment shown, adding, editing
    private static final int NONE = 1, ADD = 3, SELECT = 2, EDIT = 4;

}

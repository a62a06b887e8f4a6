/*
 * Maintains the expiry-date lots of one product through a four-state mode (NONE, VIEW, ADD, EDIT).
 * Each action handler loads or clears the current lot, sets the mode and then calls updateButtons,
 * which enables the buttons and fields that fit that mode. Lots are read, inserted, updated and
 * deleted through AppContext.DataAccess, while the product code and name come from
 * AppContext.CatalogService. The expiry date is set only through the date picker opened by
 * onEditStock, and code and observation are typed. In select mode the dialog starts in ADD, asks
 * for a date at once, and closes as soon as the mode leaves ADD, so a successful save leaves the
 * stored lot in getResult.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.ProductLot;
import reutil.VObtFecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/*
 * Mantencion de lotes de un producto: fecha de vencimiento, codigo y
 * observacion opcionales. En modo select se cierra al salir del modo agregar.
 */
public class ProductLotDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * Mode values read by updateButtons: VIEW means a stored lot is shown, ADD and EDIT make the
     * typed fields editable, and NONE means nothing is loaded.
     */
    private static final int NONE = 1;
    private static final int VIEW = 2;
    private static final int ADD = 3;
    private static final int EDIT = 4;
    /**
     * Permission id checked with Permiso.ok; without it add, edit and delete stay disabled
     * whatever the mode.
     */
    private static final int PID_LOTES_PRODUCTO = 556;

    private int mode;
    /**
     * Lot being shown or edited; productId is copied into every blank replacement, so new lots
     * stay tied to the product the dialog was opened for.
     */
    private ProductLot lot;
    private boolean selectMode = false;
    /**
     * Assigned only by a successful save, so it stays null if the dialog closes without one.
     */
    private Object result = null;
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton pickButton;
    private JButton saveButton;
    private JButton editButton;
    private JLabel observationLabel;
    private JLabel codeLabel;
    private JLabel expiryLabel;
    private JLabel observationNoteLabel;
    private JLabel codeNoteLabel;
    private JLabel productLabel;
    private JLabel stockLabel;
    private JLabel productCodeLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField codeField;
    private JTextField productCodeField;
    private JTextField expiryField;
    private JTextField observationField;
    private JTextField productField;
    private JTextField stockField;

    /**
     * productId fixes the product for lots created here. In select mode the product code and name
     * are fetched first; if that fails, or the date picker returns no date, the dialog is disposed
     * before UtilI.showWindow is ever reached.
     */
    public ProductLotDialog(JDialog parent, boolean modal, boolean selectMode, int productId) {
        super(parent, modal);

        initComponents();

        this.selectMode = selectMode;

        if (selectMode) {

            String code;
            String name;

            try {
                code = AppContext.CatalogService.getProductCode(AppContext.Session, productId);
                name = AppContext.CatalogService.getProductName(AppContext.Session, productId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                dispose();
                return;
            }

            productCodeField.setText(code);
            productField.setText(name);

            this.mode = ADD;

            this.lot = new ProductLot();
            lot.productId = productId;

            // Runs while mode is ADD, because in select mode any other mode makes updateButtons
            // dispose the dialog.
            updateButtons();

            onEditStock(null);

            // onEditStock assigns expiryDate only when the picker returns a date, so a null here
            // means none was chosen and the dialog closes unshown.
            if (lot.expiryDate == null) {
                dispose();
                return;
            }
        } else {
            this.lot = new ProductLot();
            lot.productId = productId;
            this.mode = NONE;
            updateButtons();
        }

        UtilI.showWindow(this);
    }

    /**
     * In select mode, any mode other than ADD closes the dialog, and after a save this is how the
     * result is handed back. Otherwise search and add work only in VIEW or NONE. Save, cancel, the
     * date picker and the two typed fields work only in ADD or EDIT, and edit and delete only in
     * VIEW. The permission check runs last so it overrides the mode.
     */
    private void updateButtons() {

        if (selectMode && mode != ADD) {
            setVisible(false);
            dispose();
            return;
        }

        searchButton.setEnabled(mode == VIEW || mode == NONE);
        addButton.setEnabled(mode == VIEW || mode == NONE);
        cancelButton.setEnabled(mode == ADD || mode == EDIT);
        editButton.setEnabled(mode == VIEW);
        saveButton.setEnabled(mode == ADD || mode == EDIT);
        deleteButton.setEnabled(mode == VIEW);
        pickButton.setEnabled(mode == ADD || mode == EDIT);
        codeField.setEditable(mode == ADD || mode == EDIT);
        observationField.setEditable(mode == ADD || mode == EDIT);

        if(!Permiso.ok(PID_LOTES_PRODUCTO)){
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }

    }

    /**
     * An id of -1 means clear: a fresh lot keeps only productId and every lot field is blanked.
     * Any other id is fetched and shown. It returns false when fetching or display fails, and if
     * the fetch throws, the previous lot stays in place.
     */
    private boolean loadRecord(int id) {

        if (id == -1) {
            int productId = lot.productId;
            this.lot = new ProductLot();
            lot.productId = productId;
            expiryField.setText("");
            codeField.setText("");
            observationField.setText("");
            stockField.setText("");
            return true;
        }

        try {
            lot = AppContext.DataAccess.getProductLot(AppContext.Session, id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        return populateFields();
    }

    /**
     * Code and name are looked up from the lot's own productId, so a lot taken from the search
     * dialog shows its own product. If the lookup fails, no field is written. Stock is formatted
     * by Util.getCifraConPuntos with Informe.N_DEC_MIN_VISTOS_CANT decimals.
     */
    private boolean populateFields() {

        String code;
        String name;

        try {
            code = AppContext.CatalogService.getProductCode(AppContext.Session, lot.productId);
            name = AppContext.CatalogService.getProductName(AppContext.Session, lot.productId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        productCodeField.setText(code);
        productField.setText(name);

        expiryField.setText("" + lot.expiryDate);
        codeField.setText(lot.code);
        observationField.setText(lot.observation);
        stockField.setText(Util.getCifraConPuntos(lot.stock, Informe.N_DEC_MIN_VISTOS_CANT));

        return true;
    }

    private void initComponents() {
        mainPanel = new JPanel();
        observationLabel = new JLabel();
        observationField = new JTextField();
        expiryLabel = new JLabel();
        expiryField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        pickButton = new JButton();
        codeLabel = new JLabel();
        codeField = new JTextField();
        observationNoteLabel = new JLabel();
        codeNoteLabel = new JLabel();
        productLabel = new JLabel();
        productField = new JTextField();
        stockLabel = new JLabel();
        stockField = new JTextField();
        productCodeLabel = new JLabel();
        productCodeField = new JTextField();

        // The window button disposes the dialog, and windowClosing also hides and disposes it
        // explicitly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Feriados");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        observationLabel.setText("Observación");
        mainPanel.add(observationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));

        // Enter in the observation field saves directly, as does Enter in the code field.
        observationField.addActionListener(this);
        mainPanel.add(observationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 135, 306, -1));

        expiryLabel.setText("Fecha Venc.");
        mainPanel.add(expiryLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        // Read-only; the date changes only through the "..." button, which opens the date picker.
        expiryField.setEditable(false);
        mainPanel.add(expiryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 90, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 5));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 207, 513, 36));

        pickButton.setText("...");
        pickButton.addActionListener(this);
        mainPanel.add(pickButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 81, -1, -1));

        codeLabel.setText("Código");
        mainPanel.add(codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

        codeField.addActionListener(this);
        mainPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 108, 153, -1));

        observationNoteLabel.setText("(opcional)");
        mainPanel.add(observationNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 135, -1, -1));

        codeNoteLabel.setText("(opcional)");
        mainPanel.add(codeNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 108, -1, -1));

        productLabel.setText("Producto");
        mainPanel.add(productLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        productField.setEditable(false);
        mainPanel.add(productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 369, -1));

        stockLabel.setText("Stock:");
        mainPanel.add(stockLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 162, -1, -1));

        stockField.setEditable(false);
        mainPanel.add(stockField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 162, 90, -1));

        productCodeLabel.setText("Código Prod");
        mainPanel.add(productCodeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        productCodeField.setEditable(false);
        mainPanel.add(productCodeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 252));

        pack();
    }

    /**
     * Routes each event by comparing its source with the component fields; searchButton opens the
     * lot search and pickButton opens the date picker.
     */
    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == observationField) {
            onObservationEnter(event);
        } else if (event.getSource() == searchButton) {
            onPickProduct(event);
        } else if (event.getSource() == deleteButton) {
            onDeleteAction(event);
        } else if (event.getSource() == addButton) {
            onAddAction(event);
        } else if (event.getSource() == editButton) {
            onEditAction(event);
        } else if (event.getSource() == saveButton) {
            onSaveAction(event);
        } else if (event.getSource() == cancelButton) {
            onCancelAction(event);
        } else if (event.getSource() == pickButton) {
            onEditStock(event);
        } else if (event.getSource() == codeField) {
            onCodeEnter(event);
        }
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {

        if (event.getSource() == this) {
            onWindowClose(event);
        }
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    private void onObservationEnter(ActionEvent event) {
        save();
    }

    /**
     * Clears to a blank lot for the same product, switches to ADD, then opens the date picker at
     * once; cancelling the picker leaves the date empty but stays in ADD.
     */
    private void onAddAction(ActionEvent event) {

        loadRecord(-1);

        this.mode = ADD;
        updateButtons();

        onEditStock(null);
    }

    private void onEditAction(ActionEvent event) {
        this.mode = EDIT;
        updateButtons();
    }

    /**
     * Deletes the shown lot by id after confirmation; if the delete throws, the lot stays shown
     * and the mode stays VIEW.
     */
    private void onDeleteAction(ActionEvent event) {

        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }

        try {
            AppContext.DataAccess.deleteProductLot(AppContext.Session, lot.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadRecord(-1);
        mode = NONE;
        updateButtons();
    }

    /**
     * EDIT reloads the stored lot by id to drop typed changes and returns to VIEW. ADD has no
     * stored lot, so it clears and returns to NONE.
     */
    private void onCancelAction(ActionEvent event) {

        if (mode == EDIT) {
            loadRecord(lot.id);
            this.mode = VIEW;
        } else {
            loadRecord(-1);
            this.mode = NONE;
        }

        updateButtons();
    }

    private void onSaveAction(ActionEvent event) {
        save();
    }

    /**
     * Shared by the save button and by Enter in the code and observation fields; the isEnabled
     * check makes Enter a no-op unless the mode is ADD or EDIT.
     */
    private void save() {

        if (!saveButton.isEnabled()) {
            return;
        }

        UtilI.commitEdits(this);

        lot.code = codeField.getText();
        lot.observation = observationField.getText();

        try {

            if (mode == ADD) {
                // The id returned by the insert is stored back so that later edit, delete or
                // cancel address this record; a new lot's stock is shown as 0.
                lot.id = AppContext.DataAccess.insertProductLot(AppContext.Session, lot);
                stockField.setText("0");
            } else {
                AppContext.DataAccess.updateProductLot(AppContext.Session, lot);
            }

        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Set before updateButtons, which in select mode closes the dialog.
        result = lot;

        this.mode = VIEW;
        updateButtons();
    }

    public ProductLot getResult() {
        return (ProductLot) result;
    }

    private void onWindowClose(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * Opens BatchExpiryDialog for the current product and shows the lot chosen there in VIEW; when
     * nothing is chosen, the current lot and mode are kept.
     */
    private void onPickProduct(ActionEvent event) {

        BatchExpiryDialog dialog = new BatchExpiryDialog(this, true, lot.productId);

        if (dialog.getResult() == null) {
            return;
        }

        lot = dialog.getResult();

        populateFields();

        this.mode = VIEW;
        updateButtons();
    }

    /**
     * Opens the VObtFecha picker seeded with the current expiry date. A null answer leaves the
     * date and field unchanged. A chosen date updates both and moves focus to the code field for
     * the next entry.
     */
    private void onEditStock(ActionEvent event) {

        VObtFecha dialog = new VObtFecha(this, true, lot.expiryDate);

        if (dialog.get() == null) {
            return;
        }

        this.lot.expiryDate = dialog.get();
        expiryField.setText("" + lot.expiryDate);

        codeField.requestFocus();
    }

    private void onCodeEnter(ActionEvent event) {
        save();
    }
}

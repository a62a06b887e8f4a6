/*
 * Lets the user pick a gerencia from a list filtered by status with three radio buttons (active,
 * inactive, both), or create a new one, and returns it through getResult. The dialog is its own
 * listener for buttons, radios, keys, mouse, window and list selection, and each handler
 * dispatches by event source. Accept, Enter and double click put the selected list item into
 * result. confirmSelection then replaces that item with the full record loaded by id. Cancel,
 * closing the window or a failed load leaves result null.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Gerencia;
import reutil.UtilI;

/**
 * Dialogo de seleccion de gerencia.
 */
public class ManagementPickerDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.ItemListener, java.awt.event.KeyListener, java.awt.event.MouseListener, java.awt.event.WindowListener, javax.swing.event.ListSelectionListener {
    /**
     * Crea un nuevo dialogo de seleccion de Gerencia
     */
    public ManagementPickerDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The list is loaded after the components exist because the status comes from the radio
        // buttons, with Activas selected by default.
        reloadList();
        updateButtons();
        UtilI.showWindow(this);
    }

    private void updateButtons() {
        // Accept follows the list selection; -1 means nothing is selected.
        acceptButton.setEnabled(listBox.getSelectedIndex() != -1);
        // Add New is only switched off, never back on, so once the permission check fails it stays
        // disabled.
        if (!reutil.Permiso.ok(434)) {
            addNewButton.setEnabled(false);
        }
    }

    private void reloadList() {
        // The status follows the selected radio button and defaults to active; for example, with
        // Inactivas selected the inactive status is requested.
        int status = DocumentTypes.active;
        if (inactiveRadio.isSelected()) {
            status = DocumentTypes.inactive;
        } else if (bothRadio.isSelected()) {
            status = DocumentTypes.both;
        }

        java.util.Vector rows;
        try {
            rows = AppContext.DataAccess.listGerencias(
                    AppContext.Session, status);
        } catch (Exception ex) {
            // On failure the list keeps its previous contents.
            UtilI.showError(this, ex);
            return;
        }
        // Setting new data replaces the list model, which also clears the selection, so each
        // caller runs updateButtons afterwards to disable Accept.
        listBox.setListData(rows);
    }

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addNewButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton cancelButton;
    /**
     * El objeto seleccionado
     */
    private Object result;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JList listBox;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane listScroll;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JPanel radioWrapPanel;
    private javax.swing.ButtonGroup statusGroup;

    private void initComponents() {
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        listScroll = new javax.swing.JScrollPane();
        listBox = new javax.swing.JList<>();
        acceptButton = new javax.swing.JButton();
        radioWrapPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        addNewButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Gerencia");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 387, -1, -1));

        listBox.addKeyListener(this);
        // The dialog itself receives selection events through valueChanged.
        listBox.addListSelectionListener(this);
        listBox.addMouseListener(this);
        listScroll.setViewportView(listBox);

        mainPanel.add(listScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 300, 324));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 387, -1, -1));

        radioWrapPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeRadio);
        // Activas is selected before its item listener is attached, so no reload runs here; the
        // constructor loads the list itself.
        activeRadio.setSelected(true);
        activeRadio.setText("Activas");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivas");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambas");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        radioWrapPanel.add(radioPanel);

        mainPanel.add(radioWrapPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 342, 297, -1));

        addNewButton.setText("Agregar Nuevo");
        addNewButton.addActionListener(this);
        mainPanel.add(addNewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 340, 423));

        pack();
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent event) {
        if (event.getSource() == cancelButton) {
            onCancelClicked(event);
        } else if (event.getSource() == acceptButton) {
            onAcceptClicked(event);
        } else if (event.getSource() == addNewButton) {
            openPicker(event);
        }
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent event) {
        // A radio switch fires events for both the deselected and the newly selected button. Each
        // handler checks isSelected, so the list is reloaded once per switch.
        if (event.getSource() == activeRadio) {
            onActiveSelected(event);
        } else if (event.getSource() == inactiveRadio) {
            onInactiveSelected(event);
        } else if (event.getSource() == bothRadio) {
            onBothSelected(event);
        }
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent event) {
        if (event.getSource() == listBox) {
            onListEnter(event);
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent event) {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent event) {
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent event) {
        if (event.getSource() == listBox) {
            onListDoubleClick(event);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent event) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent event) {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent event) {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent event) {
    }

    @Override
    public void windowActivated(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowClosed(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent event) {
        // Runs alongside DISPOSE_ON_CLOSE; result is left as it is.
        if (event.getSource() == this) {
            closeDialog(event);
        }
    }

    @Override
    public void windowDeactivated(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowDeiconified(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowIconified(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowOpened(java.awt.event.WindowEvent event) {
    }

    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent event) {
        if (event.getSource() == listBox) {
            onListSelectionChanged(event);
        }
    }

    private void openPicker(java.awt.event.ActionEvent event) {
        // Agregar new GerenciaForm
        GerenciaForm form = new GerenciaForm(this, true, -1, true);
        // If the new-gerencia form gives no result, the picker stays open. Otherwise the created
        // record becomes the result and the picker closes without a further load.
        if (form.getResultado() == null) {
            return;
        }
        this.result = form.getResultado();
        setVisible(false);
        dispose();
    }

    /**
     * Cuando se seleccionan Ambas
     */
    private void onBothSelected(java.awt.event.ItemEvent event) {
        if (bothRadio.isSelected()) {
            reloadList();
            updateButtons();
        }
    }

    /**
     * Cuando el incluir Inactivos se habilita
     */
    private void onInactiveSelected(java.awt.event.ItemEvent event) {
        if (inactiveRadio.isSelected()) {
            reloadList();
            updateButtons();
        }
    }

    /**
     * Cuando el incluir Inactivos se deshabilita
     */
    private void onActiveSelected(java.awt.event.ItemEvent event) {
        if (activeRadio.isSelected()) {
            reloadList();
            updateButtons();
        }
    }

    /**
     * Cuando se presiona Enter en la lista de Gerencias
     */
    private void onListEnter(java.awt.event.KeyEvent event) {
        if (event.getKeyCode() != java.awt.event.KeyEvent.VK_ENTER) {
            return;
        }
        // Enter with nothing selected does nothing.
        if (listBox.getSelectedValue() == null) {
            return;
        }
        // The selected item is stored first because confirmSelection reads its id from result.
        this.result = listBox.getSelectedValue();
        confirmSelection();
    }

    /**
     * Cuando hay que cargar la Gerencia seleccionada desde BD
     */
    private void confirmSelection() {
        try {
            // The list item is replaced by the full record loaded by id, so result must already
            // hold a Gerencia when this runs.
            this.result = AppContext.DataAccess.loadGerencia(
                    AppContext.Session, ((Gerencia) result).id);
        } catch (Exception ex) {
            // Clearing result on failure keeps getResult from returning the unloaded list item if
            // the user then closes the dialog; the dialog stays open.
            this.result = null;
            UtilI.showError(this, ex);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Cuando la seleccion de la lista de Gerencias cambia
     */
    private void onListSelectionChanged(javax.swing.event.ListSelectionEvent event) {
        updateButtons();
        // Keeps the selected item scrolled into view, for example when the selection is moved with
        // the keyboard.
        if (listBox.getSelectedIndex() != -1) {
            listBox.ensureIndexIsVisible(listBox.getSelectedIndex());
        }
    }

    /**
     * Cuando el usuario presiona Aceptar
     */
    private void onAcceptClicked(java.awt.event.ActionEvent event) {
        if (listBox.getSelectedIndex() == -1) {
            return;
        }
        this.result = listBox.getSelectedValue();
        confirmSelection();
    }

    /**
     * Cuando se hace doble clic en la lista de Gerencias
     */
    private void onListDoubleClick(java.awt.event.MouseEvent event) {
        if (listBox.getSelectedIndex() == -1) {
            return;
        }
        // Only a click count of exactly 2 confirms.
        if (event.getClickCount() != 2) {
            return;
        }
        this.result = listBox.getSelectedValue();
        confirmSelection();
    }

    /**
     * Cuando el usuario presiona Cancelar
     */
    private void onCancelClicked(java.awt.event.ActionEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * Devuelve la Gerencia seleccionada
     */
    public Object getResult() {
        // Returns the loaded or newly created gerencia, or null if the dialog was cancelled or
        // closed, or the load failed.
        return this.result;
    }

    /**
     * Cerrar el formulario
     */
    private void closeDialog(java.awt.event.WindowEvent event) {
        setVisible(false);
        dispose();
    }
}

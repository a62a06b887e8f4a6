/*
 * Lets the user pick one equipment type from a list filtered by status, and returns the chosen
 * full record through getResult. The constructor builds the widgets, loads the list for the
 * selected status radio, sets the button states and then passes the dialog to UtilI.showWindow.
 * The dialog registers itself as the listener for every widget, and each interface method routes
 * events from the expected source to a private handler. Enter, double click and the accept button
 * all put the selected list entry in result and call confirmSelection, which replaces it with the
 * full record loaded by id. The add-new button instead takes its result from a nested
 * ToolTypeDialog.
 */
package facturacion.cliente;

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

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import reutil.UtilI;

/**
 * Acts as its own listener for buttons, radios, list keys, mouse, window and selection events, so
 * every interface method compares e.getSource() before doing anything.
 */
public class EquipmentTypeDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {
    public EquipmentTypeDialog(JDialog owner, boolean modal) {
        super(owner, modal);
        // initComponents must run first because refreshList reads the radio buttons and
        // updateButtonState reads the list and buttons. The list is filled before the button state
        // is computed, so the state matches the loaded list.
        initComponents();
        refreshList();
        updateButtonState();
        UtilI.showWindow(this);
    }

    /**
     * Enables accept only while a list row is selected. Add-new is switched off when
     * reutil.Permiso.ok(419) returns false, and nothing in this class switches it back on, so once
     * disabled it stays disabled for this dialog.
     */
    private void updateButtonState() {
        acceptButton.setEnabled(equipmentList.getSelectedIndex() != -1);
        if (!reutil.Permiso.ok(419)) {
            addNewButton.setEnabled(false);
        }
    }

    /**
     * Maps the selected radio to a status constant, active by default, then asks CatalogService
     * for the matching equipment types under the current session and replaces the list contents.
     */
    private void refreshList() {
        int status = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
        if (radioInactive.isSelected()) {
            status = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
        } else if (radioBoth.isSelected()) {
            status = facturacion.ent.DocumentTypes.STATUS_BOTH;
        }

        Vector equipmentTypes;
        try {
            equipmentTypes = facturacion.app.AppContext.CatalogService.getEquipmentTypes(facturacion.app.AppContext.Session, status);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        equipmentList.setListData(equipmentTypes);
    }

    private void initComponents() {
        typeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        listScrollPane = new javax.swing.JScrollPane();
        equipmentList = new javax.swing.JList();
        acceptButton = new javax.swing.JButton();
        statusPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        radioActive = new javax.swing.JRadioButton();
        radioInactive = new javax.swing.JRadioButton();
        radioBoth = new javax.swing.JRadioButton();
        addNewButton = new javax.swing.JButton();

        // Closing from the window frame disposes the dialog; windowClosing below also hides and
        // disposes it and leaves result unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Tipo de Equipo");
        addWindowListener(this);
        // Absolute layout places each component at fixed x and y; a width or height of -1 lets the
        // component use its preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 324, -1, -1));

        // The list reports keys (for Enter), selection changes and clicks back to this dialog.
        equipmentList.addKeyListener(this);
        equipmentList.addListSelectionListener(this);
        equipmentList.addMouseListener(this);

        listScrollPane.setViewportView(equipmentList);

        mainPanel.add(listScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 300, 252));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 324, -1, -1));

        statusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        // One group keeps exactly one status chosen. Activos is selected before its item listener
        // is added, so no reload fires while the other radios are still unbuilt. This matches the
        // active default in refreshList.
        typeGroup.add(radioActive);
        radioActive.setSelected(true);
        radioActive.setText("Activos");
        radioActive.addItemListener(this);

        radioPanel.add(radioActive);

        typeGroup.add(radioInactive);
        radioInactive.setText("Inactivos");
        radioInactive.addItemListener(this);

        radioPanel.add(radioInactive);

        typeGroup.add(radioBoth);
        radioBoth.setText("Ambos");
        radioBoth.addItemListener(this);

        radioPanel.add(radioBoth);

        statusPanel.add(radioPanel);

        mainPanel.add(statusPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 270, 297, -1));

        addNewButton.setText("Agregar Nuevo");
        addNewButton.addActionListener(this);

        mainPanel.add(addNewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 340, 360));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == cancelButton) {
            cancel(e);
        } else if(e.getSource() == acceptButton) {
            acceptSelection(e);
        } else if(e.getSource() == addNewButton) {
            openNewEquipment(e);
        }
    }

    /**
     * Switching radios fires a deselect event for the old button and a select event for the new
     * one. Each handler checks isSelected, so only the newly chosen button reloads, giving one
     * catalog query per switch.
     */
    public void itemStateChanged(ItemEvent e) {
        if(e.getSource() == radioActive) {
            onActiveFilterChanged(e);
        } else if(e.getSource() == radioInactive) {
            onInactiveFilterChanged(e);
        } else if(e.getSource() == radioBoth) {
            onBothFilterChanged(e);
        }
    }

    public void keyPressed(KeyEvent e) {
        if(e.getSource() == equipmentList) {
            onListKey(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Every click is routed here; the handler itself keeps only double clicks.
     */
    public void mouseClicked(MouseEvent e) {
        if(e.getSource() == equipmentList) {
            onListDoubleClick(e);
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

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        if(e.getSource() == this) {
            closeDialog(e);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void valueChanged(ListSelectionEvent e) {
        if(e.getSource() == equipmentList) {
            onSelectionChanged(e);
        }
    }

    /**
     * Opens a nested ToolTypeDialog owned by this one and reads its result as soon as the
     * constructor returns. A null result keeps this dialog open. Any other result becomes this
     * dialog's result as is, without the reload by id that confirmSelection does.
     */
    private void openNewEquipment(ActionEvent evt) {
        ToolTypeDialog dlg = new ToolTypeDialog(this, true, true);
        if(dlg.getResult() == null) {
            return;
        }

        result = dlg.getResult();
        setVisible(false);
        dispose();
    }

    private void onBothFilterChanged(ItemEvent evt) {
        if(radioBoth.isSelected()) {
            refreshList();
            updateButtonState();
        }
    }

    private void onInactiveFilterChanged(ItemEvent evt) {
        if(radioInactive.isSelected()) {
            refreshList();
            updateButtonState();
        }
    }

    private void onActiveFilterChanged(ItemEvent evt) {
        if(radioActive.isSelected()) {
            refreshList();
            updateButtonState();
        }
    }

    /**
     * Enter with a selected entry confirms it; the event is not consumed, so other keys keep the
     * list's normal navigation.
     */
    private void onListKey(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER && equipmentList.getSelectedValue() != null) {
            result = equipmentList.getSelectedValue();
            confirmSelection();
            return;
        }
    }

    /**
     * Requires result to be the ItemRecord just taken from the list, whose id selects the record
     * to load. Only a successful load closes the dialog; after an error the message is shown and
     * the dialog stays open.
     */
    private void confirmSelection() {
        // The list entry only carries the id; load the full record for it
        try {
            result = facturacion.app.AppContext.CatalogService.getEquipmentType(facturacion.app.AppContext.Session, ((facturacion.ent.ItemRecord) result).id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        setVisible(false);
        dispose();
    }

    /**
     * Runs on every selection change, including intermediate adjusting events. It keeps the accept
     * button in step and scrolls the selected row into view, for example after arrow keys move
     * past the visible rows.
     */
    private void onSelectionChanged(ListSelectionEvent evt) {
        updateButtonState();

        if(equipmentList.getSelectedIndex() != -1) {
            equipmentList.ensureIndexIsVisible(equipmentList.getSelectedIndex());
        }
    }

    /**
     * Guards against an accept with no selection, although updateButtonState normally keeps the
     * button disabled then.
     */
    private void acceptSelection(ActionEvent evt) {
        if(equipmentList.getSelectedIndex() == -1)
            return;

        result = equipmentList.getSelectedValue();
        confirmSelection();
    }

    /**
     * A single click only changes the selection. Exactly two clicks on a selected row confirm it;
     * a click count of three or more is ignored.
     */
    private void onListDoubleClick(MouseEvent evt) {
        if(equipmentList.getSelectedIndex() == -1)
            return;

        if(evt.getClickCount() == 2) {
            result = equipmentList.getSelectedValue();
            confirmSelection();
        }
    }

    private void cancel(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Null unless one of the accept paths or the add-new path has assigned it; callers read it
     * after the dialog closes.
     */
    public Object getResult() {
        return result;
    }

    /**
     * Briefly holds the list entry, then the fully loaded record or the nested dialog's result.
     */
    private Object result;

    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addNewButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JList equipmentList;
    private javax.swing.JScrollPane listScrollPane;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton radioActive;
    private javax.swing.JRadioButton radioBoth;
    private javax.swing.JRadioButton radioInactive;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.ButtonGroup typeGroup;
}

/*
 * Lets the user pick a delivery place from a list or create a new one through
 * DeliveryPlaceTypeDialog. The list comes from AppContext.CatalogService and is filtered by the
 * active, inactive or both radio buttons. The dialog is its own listener for buttons, radios,
 * keys, mouse, window and list selection, and each callback checks the event source before routing
 * to a private handler. Accept, Enter and double click all end in confirmSelection, which
 * refetches the chosen entry by id before closing. The caller reads the outcome through
 * getSelected.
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DeliveryPlace2;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.UtilI;

public class DeliveryPlaceDialog extends JDialog
        implements ActionListener, ItemListener, KeyListener, MouseListener,
        WindowListener, ListSelectionListener {

    /**
     * Result returned by getSelected: the DeliveryPlace2 returned by fetchPlace, or whatever
     * DeliveryPlaceTypeDialog returned; null if the dialog is closed before anything is chosen.
     */
    private Object selected;

    private JButton acceptButton;

    private JButton addButton;

    private JButton cancelButton;

    private ButtonGroup statusGroup;

    private JPanel mainPanel;

    private JScrollPane listScroll;

    private JList placeList;

    private JPanel radioPanel;

    private JPanel radioWrapper;

    private JRadioButton activeRadio;

    private JRadioButton bothRadio;

    private JRadioButton inactiveRadio;

    /**
     * Order matters: initComponents must create the widgets before loadPlaces reads the radios and
     * fills the list. updateButtons runs after loading, so Accept starts disabled with nothing
     * selected. showWindow comes last, so the dialog appears already populated.
     */
    public DeliveryPlaceDialog(JDialog dialog, boolean modal) {
        super(dialog, modal);

        initComponents();
        loadPlaces();
        updateButtons();

        UtilI.showWindow(this);
    }

    /**
     * Accept is enabled only while a list row is selected. When Permiso.ok(9551) is false the add
     * button is disabled, and nothing in this class turns it back on.
     */
    private void updateButtons() {
        acceptButton.setEnabled(placeList.getSelectedIndex() != -1);

        if (!Permiso.ok(9551)) {
            addButton.setEnabled(false);
        }
    }

    /**
     * Maps the checked radio to a DocumentTypes filter, defaulting to ACTIVE, then replaces the
     * list contents with the service result.
     */
    private void loadPlaces() {
        int statusFilter = DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected()) {
            statusFilter = DocumentTypes.INACTIVE;
        } else if (bothRadio.isSelected()) {
            statusFilter = DocumentTypes.BOTH;
        }

        Vector places;
        try {
            places = AppContext.CatalogService.listPlaces(
                    AppContext.Session, statusFilter);
        } catch (Exception e) {
            // On failure the error is shown and the list keeps its previous contents.
            UtilI.showError(this, e);
            return;
        }
        placeList.setListData(places);
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void initComponents() {
        statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        cancelButton = new JButton();
        listScroll = new JScrollPane();
        placeList = new JList();
        acceptButton = new JButton();
        addButton = new JButton();
        radioWrapper = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Tipo de Lugar de Entrega");
        // Closing the window is also routed through windowClosing to closeDialog, which hides and
        // disposes the same way Cancel does.
        addWindowListener(this);
        // Absolute layout places each component at fixed pixel coordinates, so moving or resizing
        // one means editing its AbsoluteConstraints.
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(243, 387,
                -1, -1));

        // The list reports Enter key presses, selection changes and clicks back to this dialog.
        // Enter confirms, selection changes update the buttons and scrolling, and a double click
        // confirms.
        placeList.addKeyListener(this);
        placeList.addListSelectionListener(this);
        placeList.addMouseListener(this);
        listScroll.setViewportView(placeList);

        mainPanel.add(listScroll, new AbsoluteConstraints(18, 18, 300, 324));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(162, 387,
                -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new AbsoluteConstraints(18, 387, -1,
                -1));

        radioWrapper.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeRadio);
        // Active is checked before its item listener is attached, so no itemStateChanged fires
        // during construction; the constructor loads the list itself.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        radioWrapper.add(radioPanel);

        mainPanel.add(radioWrapper, new AbsoluteConstraints(27, 342, 297, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 340,
                423));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            onCancelClicked(e);
        } else if (e.getSource() == acceptButton) {
            onAcceptClicked(e);
        } else if (e.getSource() == addButton) {
            openNewPlaceDialog(e);
        }
    }

    /**
     * Switching radios fires two item events, one for the button losing selection and one for the
     * button gaining it. The isSelected checks in the handlers let only the second one reload.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == activeRadio) {
            onActiveSelected(event);
        } else if (event.getSource() == inactiveRadio) {
            onInactiveSelected(event);
        } else if (event.getSource() == bothRadio) {
            onBothSelected(event);
        }
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getSource() == placeList) {
            onEnterKey(event);
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == placeList) {
            onDoubleClick(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void windowActivated(WindowEvent event) {
    }

    @Override
    public void windowClosed(WindowEvent event) {
    }

    @Override
    public void windowClosing(WindowEvent event) {
        if (event.getSource() == this) {
            closeDialog(event);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
    }

    @Override
    public void windowDeiconified(WindowEvent event) {
    }

    @Override
    public void windowIconified(WindowEvent event) {
    }

    @Override
    public void windowOpened(WindowEvent event) {
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (event.getSource() == placeList) {
            onSelectionChanged(event);
        }
    }

    private void onBothSelected(ItemEvent event) {
        // setListData replaces the list model, which clears the selection, so updateButtons runs
        // again to disable Accept.
        if (bothRadio.isSelected()) {
            loadPlaces();
            updateButtons();
        }
    }

    private void onInactiveSelected(ItemEvent event) {
        if (inactiveRadio.isSelected()) {
            loadPlaces();
            updateButtons();
        }
    }

    private void onActiveSelected(ItemEvent event) {
        if (activeRadio.isSelected()) {
            loadPlaces();
            updateButtons();
        }
    }

    /**
     * Enter with no selected value is ignored; otherwise the highlighted entry is stored and
     * confirmed exactly as Accept does.
     */
    private void onEnterKey(KeyEvent event) {
        int key = event.getKeyCode();

        if (key == KeyEvent.VK_ENTER) {
            if (placeList.getSelectedValue() == null)
                return;

            selected = placeList.getSelectedValue();
            confirmSelection();
        }
    }

    /** Reloads the chosen entry from the service and closes the dialog. */
    private void confirmSelection() {
        try {
            // selected must hold a DeliveryPlace2 here because its id is read through a cast. The
            // entry taken from the list is replaced by the one fetchPlace returns for that id.
            selected = AppContext.CatalogService.fetchPlace(
                    AppContext.Session, ((DeliveryPlace2) selected).id);
        } catch (Exception e) {
            // If the fetch fails the error is shown and the dialog stays open, so the user can
            // pick again or cancel.
            UtilI.showError(this, e);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * A null result from the new-place dialog means nothing was created, so this dialog stays
     * open. A non-null result is returned as-is, without the fetchPlace round trip used for list
     * picks.
     */
    private void openNewPlaceDialog(ActionEvent event) {
        DeliveryPlaceTypeDialog dialog = new DeliveryPlaceTypeDialog(
                this, true, -1, true);

        if (dialog.getResult() == null) {
            return;
        }

        selected = dialog.getResult();

        setVisible(false);
        dispose();
    }

    /**
     * Keeps Accept in step with the selection and scrolls the selected row into view, which
     * matters when the selection moves by keyboard past the visible area.
     */
    private void onSelectionChanged(ListSelectionEvent event) {
        updateButtons();

        int y = placeList.getSelectedIndex();
        if (y != -1) {
            placeList.ensureIndexIsVisible(y);
        }

    }

    private void onAcceptClicked(ActionEvent event) {
        if (placeList.getSelectedIndex() == -1) {
            return;
        }

        selected = placeList.getSelectedValue();
        confirmSelection();
    }

    /**
     * With no selected row, clicks do nothing. A single click only changes the selection; the
     * second click of a double click confirms.
     */
    private void onDoubleClick(MouseEvent event) {
        if (placeList.getSelectedIndex() == -1) {
            return;
        }

        if (event.getClickCount() == 2) {
            selected = placeList.getSelectedValue();
            confirmSelection();
        }
    }

    /**
     * Closes without assigning selected.
     */
    private void onCancelClicked(ActionEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * Read after the dialog closes; a null result means no place was chosen or created.
     */
    public Object getSelected() {
        return selected;
    }

    private void closeDialog(WindowEvent event) {
        setVisible(false);
        dispose();
    }

}

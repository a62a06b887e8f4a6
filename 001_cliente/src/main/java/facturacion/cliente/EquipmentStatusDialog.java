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

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Equipment2;
import reutil.UtilI;

/**
 * Ventana para la seleccion de los estados de equipos.
 */
public class EquipmentStatusDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {
	/**
	 * Objeto con la informacion seleccionada.
	 */
	private Object selected;

	/**
	 * Creates new form EquipmentStatusDialog
	 * @param parent Esta ventana estra modalmente relacionada a esta ventana principal.
	 * @param modal Especifica si la ventana es modal.
	 */
	public EquipmentStatusDialog(JDialog parent, boolean modal) {
		// Components must exist before loading, and button state is set after the list is filled.
		super(parent, modal);
		initComponents();
		loadItems();
		updateButtons();
		UtilI.showWindow(this);
	}

	private void updateButtons() {
		// The add button is only ever disabled here, never re-enabled, so repeating this call is
		// harmless.
		if (!reutil.Permiso.ok(1401)) {
			addButton.setEnabled(false);
		}
		acceptButton.setEnabled(itemList.getSelectedIndex() != -1);
	}

	/**
	 * Carga todos los items en la lista.
	 */
	private void loadItems() {
		// Active is the default filter when neither of the other radios is selected.
		int status = DocumentTypes.ACTIVE;
		if (inactiveRadio.isSelected()) {
			status = DocumentTypes.INACTIVE;
		} else if (bothRadio.isSelected()) {
			status = DocumentTypes.BOTH;
		}
		Vector items;
		try {
			items = AppContext.DataAccess.listEquipmentStatuses(AppContext.Session, status);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// Replacing the data clears the selection, which goes through valueChanged to refresh the
		// buttons.
		itemList.setListData(items);
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        statusGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        listScroll = new javax.swing.JScrollPane();
        itemList = new javax.swing.JList();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Estado de Equipo");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 387, -1, -1));

        itemList.addKeyListener(this);
        itemList.addListSelectionListener(this);
        itemList.addMouseListener(this);
        listScroll.setViewportView(itemList);

        contentPanel.add(listScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 300, 324));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 387, -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);

        contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeRadio);
        // Active is selected before the listener is attached, so no reload fires during setup; the
        // constructor does the first load.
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

        filterPanel.add(radioPanel);

        contentPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 342, 297, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 340, 423));

        pack();
    }//GEN-END:initComponents
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JList itemList;
    private javax.swing.JScrollPane listScroll;
    private javax.swing.JPanel radioPanel;
    private javax.swing.ButtonGroup statusGroup;
    // End of variables declaration//GEN-END:variables

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			cancel(e);
		} else if (e.getSource() == acceptButton) {
			accept(e);
		} else if (e.getSource() == addButton) {
			addNew(e);
		}
	}

	/**
	 * Item events arrive for both deselection and selection, and the handlers reload only for the
	 * radio that became selected.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == activeRadio) {
			onActiveSelected(e);
		} else if (e.getSource() == inactiveRadio) {
			onInactiveSelected(e);
		} else if (e.getSource() == bothRadio) {
			onBothSelected(e);
		}
	}

	public void keyPressed(KeyEvent e) {
		if (e.getSource() == itemList) {
			acceptOnEnter(e);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == itemList) {
			acceptOnDoubleClick(e);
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
		if (e.getSource() == this) {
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
		if (e.getSource() == itemList) {
			onSelectionChanged(e);
		}
	}

	/**
	 * Actualiza la lista si se hace clic
	 * en el radioboton de mostrar elementos
	 * activos e inactivos.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void onBothSelected(ItemEvent e) {
		if (bothRadio.isSelected()) {
			loadItems();
			updateButtons();
		}
	}

	/**
	 * Actualiza la lista si se hace clic
	 * en el radioboton de mostrar unicamente elementos
	 * inactivos.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void onInactiveSelected(ItemEvent e) {
		if (inactiveRadio.isSelected()) {
			loadItems();
			updateButtons();
		}
	}

	/**
	 * Actualiza la lista si se hace clic
	 * en el radioboton de mostrar unicamente elementos
	 * activos.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void onActiveSelected(ItemEvent e) {
		if (activeRadio.isSelected()) {
			loadItems();
			updateButtons();
		}
	}

	/**
	 * Acepta el dialogo si se presiona la tecla Enter.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void acceptOnEnter(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter with nothing selected is ignored.
			if (itemList.getSelectedValue() == null) {
				return;
			}
			selected = itemList.getSelectedValue();
			confirmSelection();
		}
	}

	/**
	 * Recarga el item seleccionado y cierra el dialogo.
	 */
	private void confirmSelection() {
		try {
			// Reloads the chosen status by id before returning it. The list entries are cast to
			// Equipment2, so that is what the list is expected to hold.
			selected = AppContext.DataAccess.
					getEquipmentStatus(AppContext.Session, ((Equipment2) selected).id);
		} catch (Exception e) {
			// On failure the dialog stays open for another attempt.
			UtilI.showError(this, e);
			return;
		}
		setVisible(false);
		dispose();
	}

	/**
	 * Abre el dialogo para la creacion de un nuevo
	 * elemento.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void addNew(ActionEvent e) {
		EstadoEquipoDialog dialog = new EstadoEquipoDialog(this, true, -1, true);
		// A null result means the creation dialog was closed without creating anything, so this
		// dialog stays open.
		if (dialog.getResult() == null) {
			return;
		}
		// A newly created item is returned as the creation dialog provided it, without a reload.
		selected = dialog.getResult();
		setVisible(false);
		dispose();
	}

	/**
	 * Activa o desactiva el boton aceptar.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void onSelectionChanged(ListSelectionEvent e) {
		updateButtons();
		if (itemList.getSelectedIndex() != -1) {
			// Nos aseguramos de que el item
			// sea visible.
			itemList.ensureIndexIsVisible(itemList.getSelectedIndex());
		}
	}

	/**
	 * Acepta el dialogo si se hace clic en
	 * el boton aceptar.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void accept(ActionEvent e) {
		if (itemList.getSelectedIndex() == -1) {
			return;
		}
		selected = itemList.getSelectedValue();
		confirmSelection();
	}

	/**
	 * Acepta el dialogo si se hace doble clic en un item.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void acceptOnDoubleClick(MouseEvent e) {
		if (itemList.getSelectedIndex() == -1) {
			return;
		}
		// Unlike a single click, a double click accepts; a single click only changes the
		// selection.
		if (e.getClickCount() == 2) {
			selected = itemList.getSelectedValue();
			confirmSelection();
		}
	}

	/**
	 * Cancela el dialogo si se hace clic en el
	 * boton cancelar.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void cancel(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	/**
	 * Retorna el objecto con el item seleccionado.
	 * @return Object El item seleccionado.
	 */
	public Object getSelected() {
		// Stays null when the dialog is cancelled or closed before any choice was made.
		return selected;
	}

	/**
	 * Closes the dialog.
	 * @param e The window event.
	 */
	private void closeDialog(WindowEvent e) {
		// Closing the window does not set selected, the same as cancelling.
		setVisible(false);
		dispose();
	}
}

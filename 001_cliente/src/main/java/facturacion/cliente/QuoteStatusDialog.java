package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import reutil.Util;
import reutil.UtilI;

/**
 * Dialogo para la seleccion del estado de la cotizacion.
 */
public class QuoteStatusDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {
	/**
	 * Identificador del estado seleccionado.
	 */
	private int selectedId = -1;

	/**
	 * Creates new form QuoteStatusDialog.
	 * @param parent Formulario padre del formulario.
	 * @param modal Si es true el formulario es modal.
	 */
	public QuoteStatusDialog(JDialog parent, boolean modal) {
		// The list must be built before it is filled, and the button state is set only after
		// loading so it reflects the initial selection. Showing the window is the last step.
		super(parent, modal);
		initComponents();
		loadStatuses();
		updateAcceptButton();
		UtilI.showWindow(this);
	}

	/**
	 * Carga todos los estados de la cotizacion en el listado.
	 */
	private void loadStatuses() {
		// The list index is used directly as an index into Quote.statusIds, so statusNames and
		// statusIds must have the same length and order.
		statusList.setListData(Util.toVector(facturacion.ent.Quote.statusNames));
	}

	/**
	 * Actualiza el estado del boton "Aceptar".
	 */
	private void updateAcceptButton() {
		// Aceptar is enabled only while a row is selected.
		acceptButton.setEnabled(statusList.getSelectedIndex() != -1);
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        contentPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        listScroll = new javax.swing.JScrollPane();
        statusList = new javax.swing.JList();
        acceptButton = new javax.swing.JButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Estado de la Cotizaci\u00f3n");
        addWindowListener(this);

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 153, -1, -1));

        statusList.addKeyListener(this);
        statusList.addListSelectionListener(this);
        statusList.addMouseListener(this);
        listScroll.setViewportView(statusList);

        contentPanel.add(listScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(14, 12, 252, 135));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 153, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 279, 189));

        pack();
    }//GEN-END:initComponents
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane listScroll;
    private javax.swing.JList statusList;
    // End of variables declaration//GEN-END:variables

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			cancel(e);
		} else if (e.getSource() == acceptButton) {
			accept(e);
		}
	}

	public void keyPressed(KeyEvent e) {
		if (e.getSource() == statusList) {
			acceptOnEnter(e);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == statusList) {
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
		if (e.getSource() == statusList) {
			onSelectionChanged(e);
		}
	}

	/**
	 * Acepta el dialogo si se presiona la tecla Enter.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void acceptOnEnter(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter with no selection is ignored and the dialog stays open.
			if (statusList.getSelectedValue() == null) {
				return;
			}
			// The selected row position maps to the id at the same position in statusIds.
			selectedId = facturacion.ent.Quote.statusIds[statusList.getSelectedIndex()];
			// selectedId is assigned before the dialog closes, so the caller sees it once the
			// dialog is gone.
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Activa o desactiva el boton aceptar.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void onSelectionChanged(ListSelectionEvent e) {
		updateAcceptButton();
	}

	/**
	 * Acepta el dialogo si se hace clic en
	 * el boton aceptar.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void accept(ActionEvent e) {
		// Guards against the button being triggered with no selection.
		if (statusList.getSelectedIndex() == -1) {
			return;
		}
		selectedId = facturacion.ent.Quote.statusIds[statusList.getSelectedIndex()];
		setVisible(false);
		dispose();
	}

	/**
	 * Acepta el dialogo si se hace doble clic en un item.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void acceptOnDoubleClick(MouseEvent e) {
		// The selection is checked before the click count, so a double click with no selected row
		// does nothing.
		if (statusList.getSelectedIndex() == -1) {
			return;
		}
		// Only a double click accepts; a single click just refreshes the Aceptar button.
		if (e.getClickCount() == 2) {
			selectedId = facturacion.ent.Quote.statusIds[statusList.getSelectedIndex()];
			setVisible(false);
			dispose();
		} else {
			updateAcceptButton();
		}
	}

	/**
	 * Cancela el dialogo si se hace clic en el
	 * boton cancelar.
	 * @param e Evento de la interfaz de usuario.
	 */
	private void cancel(ActionEvent e) {
		// Cancelling leaves selectedId at -1.
		setVisible(false);
		dispose();
	}

	/**
	 * Obtiene el identificador del estado seleccionado por el usuario.
	 * @return int Identificador del estado de la cotizacion.
	 */
	public int getSelectedId() {
		// Returns -1 when the dialog was cancelled or closed without accepting.
		return selectedId;
	}

	/**
	 * Closes the dialog.
	 * @param e The window event.
	 */
	private void closeDialog(WindowEvent e) {
		// Closing the window never sets selectedId, so it counts as a cancel.
		setVisible(false);
		dispose();
	}
}

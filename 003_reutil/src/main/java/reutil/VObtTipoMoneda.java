/*
 * Shows a dialog listing four currencies and records the one the user accepts, as one of the
 * Util.MONEDA_* constants, so the caller can read it with get() once the dialog has closed. The
 * constructor builds the components, fills the list, disables Aceptar until something is selected
 * and then shows the window. Aceptar, Enter on a selected item and a double click all go through
 * ok(), which maps the selected index to a constant and disposes the dialog. Cancelar and closing
 * the window dispose it without touching the stored value.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Ventana para que el usuario elija un tipo de moneda.
 * El uso es muy simple, se crea el objeto. Cuando se cierra, si la selección
 * fue válida, se llama luego al metodo "get" para obtener el tipo seleccionado.
 * Esta clase se encarga de no dejar seleccionar un tipo no válido.
 */
public class VObtTipoMoneda extends JDialog implements ActionListener,MouseListener,WindowListener,ListSelectionListener,KeyListener {
	/**
	 * Only ok() changes this, so a caller that gets -1 from get() knows the dialog was cancelled
	 * or closed.
	 */
	private int tipo=-1; // por defecto, NO se seleccionó ninguno.
	
	public VObtTipoMoneda(JDialog padre, boolean modal) {
		super(padre, modal);
		initComponents();
		// The list must be filled before actualizarHabilitaciones reads its selection, and the
		// window is shown last so every component and listener is ready first.
		cargarLista();
        actualizarHabilitaciones();
        UtilI.showWindow(this);
	}
    
    private void cargarLista() {
		// ok() relies on this order: indices 0 to 3 map to pesos, dollars, euros and UF, so any
		// change here must be mirrored there.
		lista.setListData(new String[] {"PESOS", "DÓLARES", "EUROS", "UF"});
	}
    
    private void actualizarHabilitaciones() {
		// With no selection the index is -1, so Aceptar stays disabled until a row is picked.
		btnAceptar.setEnabled(lista.getSelectedIndex() != -1);
	}

    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        btnCancelar = new JButton();
        jScrollPane1 = new JScrollPane();
        lista = new JList<>();
        btnAceptar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione el Tipo de Moneda");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        jPanel1.setLayout(new AbsoluteLayout());

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        jPanel1.add(btnCancelar, new AbsoluteConstraints(252, 216, -1, -1));

        lista.addKeyListener(this);
        lista.addListSelectionListener(this);
        lista.addMouseListener(this);
        jScrollPane1.setViewportView(lista);

        jPanel1.add(jScrollPane1, new AbsoluteConstraints(14, 12, 315, 198));

        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(this);

        jPanel1.add(btnAceptar, new AbsoluteConstraints(171, 216, -1, -1));

        getContentPane().add(jPanel1, new AbsoluteConstraints(0, 0, 340, 252));

        pack();
    }//GEN-END:initComponents

    /**
     * The dialog implements every listener interface itself, so each handler dispatches on the
     * event source to the matching private method.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == btnCancelar) {
            btnCancelarActionPerformed(evt);
        }
        else if (evt.getSource() == btnAceptar) {
            btnAceptarActionPerformed(evt);
        }
    }

    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == lista) {
            listaKeyPressed(evt);
        }
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == lista) {
            listaMouseClicked(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }

    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getSource() == lista) {
            listaValueChanged(evt);
        }
    }
    private JButton btnAceptar;
    private JButton btnCancelar;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JList lista;

    
    private void listaKeyPressed(KeyEvent evt) {
        // Enter accepts only when an item is selected; otherwise the key press is ignored.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (lista.getSelectedValue() != null) {
                ok();
                return;
            }
        }
    }

    private void listaValueChanged(ListSelectionEvent evt) {
        actualizarHabilitaciones();
    }

    private void btnAceptarActionPerformed(ActionEvent evt) {
        // Checked again here so that ok() is reached only with a selected row.
        if (lista.getSelectedIndex() == -1) return;
        ok();
    }

    private void listaMouseClicked(MouseEvent evt) {
        // Clicks that leave no selection are ignored. A single click enables Aceptar right away,
        // while a double click accepts at once; for example, a double click on DÓLARES at index 1
        // stores Util.MONEDA_USD.
        if (lista.getSelectedIndex() == -1) return;
        btnAceptar.setEnabled(true);
        if (evt.getClickCount() == 2) {
            ok();
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    
    private void ok() {
       // Maps the selected index to a currency constant; for instance, index 2 (EUROS) sets tipo
       // to Util.MONEDA_EUR before the dialog is disposed.
       int isel = lista.getSelectedIndex();
       if (isel == -1) return;
       if (isel == 0) tipo = Util.MONEDA_PESOS;
       if (isel == 1) tipo = Util.MONEDA_USD;
       if (isel == 2) tipo = Util.MONEDA_EUR;
       if (isel == 3) tipo = Util.MONEDA_UF;
       setVisible(false);
       dispose();
    }


	/**
	 * Meant to be read after the dialog has closed; it returns -1 when nothing was accepted.
	 */
	public int get() {
		return tipo;
	}


    /**
     * Closing from the window frame behaves like Cancelar and leaves tipo as it was.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}

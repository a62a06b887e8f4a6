/*
 * Lets the operator pick one object from the list a Mantenible returns from getTodos, with an
 * optional prefix search field and Aceptar, Cancelar and Agregar buttons. The fields m and
 * seleccion carry the data through: construir loads the list from m, and any list selection change
 * re-runs actualizarHabilitaciones to enable or disable Aceptar. Aceptar, Enter in the list or in
 * the prefix field, and a double click all go through ok, which maps the chosen item through m.get
 * and stores the result. Agregar stores what Agregador.agregar returns instead. Callers read the
 * outcome through get once the dialog has closed.
 */
package reutil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Diálogo que obtiene un objeto de un Mantenible.
 *
 * Debe cargarse un Mantenible, y puede mostrar campo de Búsqueda por Prefijo.
 * Colocará en atributo seleccion el objeto escogido por el Operador.
 *
 * Para indicar que puede mostrarse el campo de Búsqueda por Prefijo, el
 * Mantenible deberá tener el seBuscaPorPrefijo() sobre escrito y devolver
 * true.
 *
 * Para que se coloque el objeto en seleccion luego de seleccionar, alcanza con
 * sobre escribir en el Mantenible una función get(Object).
 */
public class VObt extends JDialog implements ActionListener, MouseListener,
        WindowListener, ListSelectionListener, KeyListener {

    /**
     * Same construction for a dialog parent as for the frame parent below.
     */
    public VObt(JDialog padre, boolean modal, Mantenible m) {
        super(padre, modal);
        construir(m);
    }

    public VObt(JFrame padre, boolean modal, Mantenible m) {
        super(padre, modal);
        construir(m);
    }

    /**
     * m is assigned right after initComponents because cargarLista, the listener and
     * actualizarHabilitaciones all read it. The preferred size is set before pack so that it
     * replaces the default 300 by 350, and the document listener is added only after the list is
     * loaded.
     */
    private void construir(Mantenible m) {
        initComponents();

        this.m = m;

        setTitle("Seleccione " + m.getNombre());

        panelPrefijo.setVisible(m.seBuscaPorPrefijo());

        if (!m.conAgregarEnVObt()) {
            btnAgregar.setVisible(false);
        }

        panel.setPreferredSize(m.getPorteVObt());

        pack();

        cargarLista();

        if (m.seBuscaPorPrefijo()) {
            // All three document events funnel into changedUpdate, which re-reads the whole field
            // text; an exception from getText is shown without a parent window.
            txtPrefijo.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent de) {
                    try {
                        selecPorPrefijo(txtPrefijo.getDocument().getText(0, txtPrefijo.getDocument().getLength()));
                    } catch (Exception e) {
                        UtilI.showError((JDialog) null, e);
                    }
                }

                public void removeUpdate(DocumentEvent de) {
                    changedUpdate(de);
                }

                public void insertUpdate(DocumentEvent de) {
                    changedUpdate(de);
                }
            });
        } else {
            // Without prefix search, a one-item list is preselected, so actualizarHabilitaciones
            // below enables Aceptar straight away.
            if (lista.getModel().getSize() == 1) {
                lista.setSelectedIndex(0);
            }
        }

        actualizarHabilitaciones();

        UtilI.showWindow(this);
    }

    /**
     * If getTodos throws, the error is shown and the list keeps whatever data it had, which is
     * none during construction.
     */
    private void cargarLista() {
        try {
            lista.setListData(m.getTodos());
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    /**
     * Case-insensitive match where the first item that matches wins and is scrolled into view.
     * With items "Azul" and "Blanco", prefix "bl" selects index 1. An empty prefix selects index 0
     * because every string starts with "". No match clears the selection, which disables Aceptar
     * through listaValueChanged.
     */
    private void selecPorPrefijo(String prefijo) {
        for (int i = 0; i < lista.getModel().getSize(); i++) {
            if (lista.getModel().getElementAt(i).toString().toUpperCase().startsWith(prefijo.toUpperCase())) {
                lista.setSelectedIndex(i);
                lista.ensureIndexIsVisible(i);
                return;
            }
        }

        lista.clearSelection();
    }

    /**
     * Aceptar is enabled only while an item is selected; this method only ever disables Agregar,
     * when Permiso.ok refuses m.getIDPermisoAgregar.
     */
    private void actualizarHabilitaciones() {
        btnAceptar.setEnabled(lista.getSelectedIndex() != -1);

        if (!Permiso.ok(m.getIDPermisoAgregar())) {
            btnAgregar.setEnabled(false);
        }
    }

    private void initComponents() {
        panel = new JPanel();
        panelAbajo = new JPanel();
        jPanel3 = new JPanel();
        btnAceptar = new JButton();
        btnCancelar = new JButton();
        jPanel13 = new JPanel();
        btnAgregar = new JButton();
        jPanel10 = new JPanel();
        panelOp = new JPanel();
        jPanel9 = new JPanel();
        jPanel6 = new JPanel();
        panelPrefijo = new JPanel();
        txtPrefijo = new JTextField();
        jPanel8 = new JPanel();
        jPanel11 = new JPanel();
        jPanel12 = new JPanel();
        panelCentral = new JPanel();
        jScrollPane1 = new JScrollPane();
        lista = new JList();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Placeholder title, replaced in construir with one built from m.getNombre.
        setTitle("Seleccione Lista de Precios");
        addWindowListener(this);
        panel.setLayout(new BorderLayout());
        // Default size that construir replaces with m.getPorteVObt before packing.
        panel.setPreferredSize(new Dimension(300, 350));

        panelAbajo.setLayout(new BorderLayout());

        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 8));

        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(this);
        jPanel3.add(btnAceptar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        jPanel3.add(btnCancelar);

        panelAbajo.add(jPanel3, BorderLayout.EAST);

        jPanel13.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 8));

        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);
        jPanel13.add(btnAgregar);

        panelAbajo.add(jPanel13, BorderLayout.WEST);

        panel.add(panelAbajo, BorderLayout.SOUTH);

        jPanel10.setLayout(new BorderLayout());

        panelOp.setLayout(new BoxLayout(panelOp, BoxLayout.Y_AXIS));

        jPanel9.setAlignmentX(0.0F);
        panelOp.add(jPanel9);

        jPanel6.setLayout(new AbsoluteLayout());
        panelOp.add(jPanel6);

        panelPrefijo.setLayout(new BorderLayout());

        panelPrefijo.setAlignmentX(0.0F);
        // Enter in the field arrives as an action event, and the arrow keys arrive through
        // keyPressed.
        txtPrefijo.addActionListener(this);
        txtPrefijo.addKeyListener(this);
        panelPrefijo.add(txtPrefijo, BorderLayout.CENTER);

        panelOp.add(panelPrefijo);

        jPanel8.setAlignmentX(0.0F);
        panelOp.add(jPanel8);

        jPanel10.add(panelOp, BorderLayout.CENTER);
        jPanel10.add(jPanel11, BorderLayout.WEST);
        jPanel10.add(jPanel12, BorderLayout.EAST);

        panel.add(jPanel10, BorderLayout.NORTH);

        panelCentral.setLayout(new BorderLayout());

        // Keys catch Enter, selection changes refresh the buttons, and mouse clicks catch double
        // clicks.
        lista.addKeyListener(this);
        lista.addListSelectionListener(this);
        lista.addMouseListener(this);
        jScrollPane1.setViewportView(lista);

        panelCentral.add(jScrollPane1, BorderLayout.CENTER);
        panelCentral.add(jPanel4, BorderLayout.WEST);
        panelCentral.add(jPanel5, BorderLayout.EAST);

        panel.add(panelCentral, BorderLayout.CENTER);

        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == btnAceptar) {
            btnAceptarActionPerformed(evt);
        } else if (evt.getSource() == btnCancelar) {
            btnCancelarActionPerformed(evt);
        } else if (evt.getSource() == btnAgregar) {
            btnAgregarActionPerformed(evt);
        } else if (evt.getSource() == txtPrefijo) {
            txtPrefijoActionPerformed(evt);
        }
    }

    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == txtPrefijo) {
            txtPrefijoKeyPressed(evt);
        } else if (evt.getSource() == lista) {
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

    /**
     * seleccion takes the result even when it is null; only a non-null result closes the dialog,
     * otherwise the operator stays in the list.
     */
    private void btnAgregarActionPerformed(ActionEvent evt) {
        seleccion = Agregador.agregar(this, m);

        if (seleccion != null) {
            setVisible(false);
            dispose();
        }
    }

    private void listaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (lista.getSelectedValue() != null) {
                ok();
            }
        }
    }

    private void txtPrefijoActionPerformed(ActionEvent evt) {
        if (lista.getSelectedIndex() == -1) {
            return;
        }

        ok();
    }

    /**
     * Down with nothing selected picks the first item if there is one; otherwise it moves one row
     * but stops at the last, so with three items and index 2 selected the selection stays at 2. Up
     * does nothing when nothing is selected and stops at index 0. Both hand focus to the list so
     * later arrow presses are handled by the JList itself.
     */
    private void txtPrefijoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
            int i = lista.getSelectedIndex();

            if (i == -1) {
                if (lista.getModel().getSize() > 0) {
                    lista.setSelectedIndex(0);
                }
            } else if (i < lista.getModel().getSize() - 1) {
                lista.setSelectedIndex(i + 1);
            }

            lista.requestFocus();
        } else if (evt.getKeyCode() == KeyEvent.VK_UP) {
            int i = lista.getSelectedIndex();

            if (i == -1) {
                return;
            }

            if (i > 0) {
                lista.setSelectedIndex(i - 1);
            }

            lista.requestFocus();
        }
    }

    private void listaValueChanged(ListSelectionEvent evt) {
        actualizarHabilitaciones();
    }

    private void btnAceptarActionPerformed(ActionEvent evt) {
        if (lista.getSelectedIndex() == -1) {
            return;
        }

        ok();
    }

    /**
     * A single click only selects; the second click of a double click accepts.
     */
    private void listaMouseClicked(MouseEvent evt) {
        if (lista.getSelectedIndex() == -1) {
            return;
        }

        if (evt.getClickCount() == 2) {
            ok();
        }
    }

    /**
     * seleccion is left as it was, so get returns whatever it last held.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * The raw list value is stored first and then replaced by m.get's result. If m.get throws, the
     * error is shown, the dialog stays open and seleccion keeps the raw list value.
     */
    public void ok() {
        seleccion = lista.getSelectedValue();

        try {
            seleccion = m.get(seleccion);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        setVisible(false);

        dispose();
    }

    /**
     * Meant to be read after the dialog closes; it is null if ok and Agregar never assigned it.
     */
    public Object get() {
        return seleccion;
    }

    /**
     * Closing the window behaves like Cancelar.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private JButton btnAceptar;
    private JButton btnAgregar;
    private JButton btnCancelar;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JList lista;
    private JPanel panel;
    private JPanel panelAbajo;
    private JPanel panelCentral;
    private JPanel panelOp;
    private JPanel panelPrefijo;
    private JTextField txtPrefijo;
    private Mantenible m;
    private Object seleccion;
}

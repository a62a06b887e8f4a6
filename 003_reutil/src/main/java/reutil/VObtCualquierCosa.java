/*
 * Shows a dialog that lets the user pick one or more entries from a list of arbitrary objects, and
 * keeps the choice for the caller to read afterwards. Each constructor builds the widgets and
 * restores the caller's title. It then loads the elements and the default selection through
 * construir, may apply a preselected index or indices, and finally hands the window to
 * UtilI.showWindow. Enter on the list, a double click or Aceptar each end in ok(), which records
 * the selected value and indices and disposes the dialog. Cancelar or closing the window dispose
 * it without recording anything, so get() stays null and getISel() returns -1.
 */
package reutil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VObtCualquierCosa extends JDialog implements ActionListener, MouseListener, WindowListener, ListSelectionListener, KeyListener {

    private Vector<?> elementos; //Elementos a elegir
    /**
     * First selected value captured by ok(); it stays null until the user accepts.
     */
    private Object seleccion;
    /**
     * Stays null on cancel, and ok() turns an empty array into null, so callers see null rather
     * than an empty array.
     */
    private int[] isels = null; //Indices seleccionados
    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList lista;

    public VObtCualquierCosa(JFrame padre, boolean modal, String titulo, Vector<?> elementos) {
        super(padre, titulo, modal);
        initComponents();
        // initComponents overwrites the title passed to super with a fixed one, so the caller's
        // title has to be set again here.
        setTitle(titulo);
        this.elementos = elementos;
        construir();
        UtilI.showWindow(this);
    }

    public VObtCualquierCosa(JDialog padre, boolean modal, String titulo, String[] elementos) {
        super(padre, titulo, modal);
        initComponents();
        setTitle(titulo);
        // The String array is converted to a Vector so that construir can treat every constructor
        // alike.
        this.elementos = Util.toVector(elementos);
        construir();
        UtilI.showWindow(this);
    }

    public VObtCualquierCosa(JDialog padre, boolean modal, String[] elementos) {
        // This form has no title parameter, so a fixed prompt title is used.
        super(padre, "Seleccione opción", modal);
        initComponents();
        setTitle("Seleccione opción");
        this.elementos = Util.toVector(elementos);
        construir();
        UtilI.showWindow(this);
    }

    public VObtCualquierCosa(JDialog padre, boolean modal, String titulo, Vector<?> elementos) {
        super(padre, titulo, modal);
        initComponents();
        setTitle(titulo);
        this.elementos = elementos;
        construir();
        UtilI.showWindow(this);
    }

    public VObtCualquierCosa(JDialog padre, boolean modal, String titulo, Vector<?> elementos, int isel) {
        super(padre, titulo, modal);
        initComponents();
        setTitle(titulo);
        this.elementos = elementos;
        construir();
        // -1 keeps the first-element selection made by construir; any other value replaces it, so
        // isel 2 selects the third element.
        if (isel != -1) {
            lista.setSelectedIndex(isel);
        }
        UtilI.showWindow(this);
    }

    public VObtCualquierCosa(JDialog padre, boolean modal, String titulo, Vector<?> elementos, int[] isels) {
        super(padre, titulo, modal);
        initComponents();
        setTitle(titulo);
        this.elementos = elementos;
        construir();
        // A null or empty array keeps the first element selected; otherwise the given indices
        // replace it, and the JList default multiple-interval mode lets several rows stay
        // selected.
        if (isels != null && isels.length > 0) {
            lista.setSelectedIndices(isels);
        }
        UtilI.showWindow(this);
    }

    /**
     * Must run after initComponents, because it uses lista and btnAceptar.
     */
    private void construir() {
        lista.setListData(elementos); //Reemplaza los datos
        // On an empty list JList ignores index 0, so nothing is selected and
        // actualizarHabilitaciones leaves Aceptar disabled.
        lista.setSelectedIndex(0); //Selecciona el primer elemento
        actualizarHabilitaciones();
    }

    /**
     * Aceptar is enabled only while some row is selected; this runs when the dialog is built and
     * on every selection change.
     */
    private void actualizarHabilitaciones() {
        btnAceptar.setEnabled(lista.getSelectedIndex() != -1);
    }

	
	private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lista = new javax.swing.JList();
        jPanel2 = new javax.swing.JPanel();
        btnAceptar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Fixed title that every constructor replaces after this method returns.
        setTitle("Selección de Impuesto");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The dialog itself listens to keys, selection changes and mouse clicks on the list; the
        // shared callbacks below dispatch by event source.
        lista.addKeyListener(this);
        lista.addListSelectionListener(this);
        lista.addMouseListener(this);
        jScrollPane1.setViewportView(lista);

        jPanel1.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 22, 396, 288));

        jPanel2.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(this);
        jPanel2.add(btnAceptar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        jPanel2.add(btnCancelar);

        jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 324, 225, 36));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 432, 360));

        pack();
    }//GEN-END:initComponents
        @Override
	public void actionPerformed(ActionEvent evt)//GEN-FIRST:Handling
    {
        if (evt.getSource() == btnCancelar) //GEN-END:Handling
        {
            btnCancelarActionPerformed(evt);
        }
        else if (evt.getSource() == btnAceptar) {
            btnAceptarActionPerformed(evt);
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == lista) {
            listaKeyPressed(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == lista) {
            listaMouseClicked(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    @Override
    public void windowActivated(WindowEvent evt) {
    }

    @Override
    public void windowClosed(WindowEvent evt) {
    }

    @Override
	public void windowClosing(WindowEvent evt)//GEN-FIRST:Handling
    {
        if (evt.getSource() == this) //GEN-END:Handling
        {
            closeDialog(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    @Override
    public void windowIconified(WindowEvent evt) {
    }

    @Override
    public void windowOpened(WindowEvent evt) {
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getSource() == lista) {
            listaValueChanged(evt);
        }
    }

    private void listaKeyPressed(KeyEvent evt) {

        // Enter accepts only when a row is selected; with no selection the key press is ignored.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && lista.getSelectedValue() != null) {
            ok();
            return;
        }
    }

    private void listaValueChanged(ListSelectionEvent evt) {
        actualizarHabilitaciones();
    }

    private void btnAceptarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed

        if (lista.getSelectedIndex() == -1) {
            return;
        }
        ok();
    }//GEN-LAST:event_btnAceptarActionPerformed

    private void listaMouseClicked(MouseEvent evt) {
        if (lista.getSelectedIndex() == -1) {
            return;
        }
        // A click on a row re-enables Aceptar; a double click accepts directly, the same as
        // pressing Aceptar.
        btnAceptar.setEnabled(true);
        if (evt.getClickCount() == 2) {
            ok();
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        //- CANCELAR
        setVisible(false);
        // Nothing is recorded, so afterwards get() returns null and getISels() returns null.
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Public, so callers can also accept from code. getSelectedValue gives the first selected
     * element, and getSelectedIndices gives all of them in increasing order.
     */
    public void ok() {
        seleccion = lista.getSelectedValue();
        isels = lista.getSelectedIndices();
        if (isels == null || isels.length == 0) {
            isels = null;
        }
        setVisible(false);
        dispose();
    }

    public Object get() {
        return seleccion;
    }

    /**
     * First selected index: 1 when rows 1 and 3 were chosen, or -1 after a cancel.
     */
    public int getISel() {
        if (isels == null || isels.length == 0) {
            return -1;
        }
        return isels[0];
    }

    public int[] getISels() {
        return isels;
    }

	/**
	 * Closing the window behaves like Cancelar, leaving both results unset.
	 */
	private void closeDialog(WindowEvent evt)//GEN-FIRST:event_closeDialog
    {
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

}

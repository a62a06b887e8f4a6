/*
 * Lets the user edit an ordered list of EtiqCont pairs in a dialog. construir copies each incoming
 * item with clone(), shows the items in a two-column table and opens the window. The add, modify,
 * delete and move buttons change the private ecs list; after each change mostrar rebuilds the
 * table from ecs in list order, so table row i always stands for ecs element i, and actHabis
 * re-enables the buttons for the current selection. Aceptar sets ok, and only after that does get
 * return the edited list; Cancelar or closing the window leave get returning null.
 */
package reutil;

import java.util.Vector;

public class VObtEtiqConts extends javax.swing.JDialog implements java.awt.event.ActionListener,
                                                                  java.awt.event.WindowListener,
                                                                  java.awt.event.MouseListener {

    /**
     * Working list the dialog edits, built in construir from clone() results; it is a separate
     * vector from the caller's, and it is what get hands back.
     */
    private Vector<EtiqCont> ecs;
    /**
     * Two names, label first and content second, used as column headers, prompt texts and error
     * messages; indices 0 and 1 are both read, so the array needs at least two entries.
     */
    private String[] titulos;
    /**
     * Per-column flags in the same order as titulos: true means an empty answer for that column is
     * refused with an error and asked for again.
     */
    private boolean[] obligatoriedad;

    /**
     * Set only by ok(); get returns null while it is false.
     */
    boolean ok = false;

    /**
     * Uses the default Etiqueta and Contenido titles with neither field required, so only the rule
     * that both may not be empty applies.
     */
    public VObtEtiqConts(javax.swing.JDialog padre, boolean modal,
                         Vector<EtiqCont> ecs) {
        super(padre, modal);
        construir(ecs, new String[]{"Etiqueta", "Contenido"}, new boolean[]{false, false});
    }

    public VObtEtiqConts(javax.swing.JDialog padre, boolean modal,
                         Vector<EtiqCont> ecs, String[] titulos,
                         boolean[] obligatoriedad) {
        super(padre, modal);
        construir(ecs, titulos, obligatoriedad);
    }

    private void construir(Vector<EtiqCont> ecs, String[] titulos,
                           boolean[] obligatoriedad) {

        // The components must exist before the table listener, mostrar and actHabis below touch
        // them.
        initComponents();

        this.titulos = titulos;
        this.obligatoriedad = obligatoriedad;

        this.ecs = new Vector<>();
        // If any clone() throws, the error is shown and the dialog is disposed without ever being
        // shown, so ok stays false and get returns null.
        try {
            for (EtiqCont ec: ecs)
                this.ecs.add((EtiqCont)ec.clone());
        }
        catch(Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }

        // Replaces the fixed title set in initComponents with one built from the given titulos.
        setTitle("Pares de " + titulos[0] + " - " + titulos[1]);

        tabla.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                // Skips intermediate events while a selection drag is still under way, so the
                // buttons update once per final selection.
                if (e.getValueIsAdjusting()) return;

                actHabis();
            }
        }
        );

        // Fills the table before actHabis runs, so the row count matches ecs when the selection is
        // checked.
        mostrar();
        actHabis();

        UtilI.showWindow(this);
    }

    /**
     * Rebuilds every table row from ecs in list order, so after any change to the list the table
     * shows it again with the same indices.
     */
    private void mostrar() {
        Informe inf = new Informe(titulos);

        for (EtiqCont ec: ecs) {
            Vector<Object> l = new Vector<>();
            l.add(ec.etiqueta);
            l.add(ec.contenido);

            inf.agregarFila(l);
        }

        // Column widths handed to fillTable, one per title.
        int[] anchos = {35, 65};
        UtilI.fillTable(tabla, anchos, inf);
    }

    /**
     * Enables buttons from the selected row. With 3 items, row 0 disables < and row 2 disables >;
     * no selection (-1) disables <, >, Eliminar and Modificar. The move and edit handlers rely on
     * this so they never get -1 or move an item past either end.
     */
    private void actHabis() {
        int iSel = tabla.getSelectedRow();

        btnIzq.setEnabled(iSel > 0);
        btnDer.setEnabled(iSel != -1 && iSel < ecs.size() - 1);
        btnEliminar.setEnabled(iSel != -1);
        btnModificar.setEnabled(iSel != -1);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tabla = new javax.swing.JTable();
        jPanel12 = new javax.swing.JPanel();
        btnIzq = new javax.swing.JButton();
        btnDer = new javax.swing.JButton();
        btnEliminar = new javax.swing.JButton();
        btnAgregar = new javax.swing.JButton();
        btnModificar = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        btnAceptar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();

        setTitle("Pares de Etiqueta - Contenido");
        addWindowListener(this);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.setPreferredSize(new java.awt.Dimension(370, 300));
        jPanel11.setLayout(new java.awt.BorderLayout());

        jPanel11.setBorder(new javax.swing.border.TitledBorder("Ítems"));
        jPanel11.setMinimumSize(new java.awt.Dimension(300, 78));
        jPanel11.setPreferredSize(new java.awt.Dimension(300, 300));
        tabla.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                        "Etiqueta", "Contenido"
                }
        ));
        // Registers the dialog for mouse events so that a double click on a row can open the edit
        // prompts.
        tabla.addMouseListener(this);

        jScrollPane1.setViewportView(tabla);

        jPanel11.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        btnIzq.setText("<");
        btnIzq.addActionListener(this);

        jPanel12.add(btnIzq);

        btnDer.setText(">");
        btnDer.addActionListener(this);

        jPanel12.add(btnDer);

        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(this);

        jPanel12.add(btnEliminar);

        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);

        jPanel12.add(btnAgregar);

        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);

        jPanel12.add(btnModificar);

        jPanel11.add(jPanel12, java.awt.BorderLayout.SOUTH);

        jPanel1.add(jPanel11, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(this);

        jPanel2.add(btnAceptar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        jPanel2.add(btnCancelar);

        jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    public void actionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionPerformed
        // All buttons share this listener, and the event source decides which handler runs.
        if (evt.getSource() == btnIzq) btnIzqActionPerformed(evt);
        else if (evt.getSource() == btnDer) btnDerActionPerformed(evt);
        else if (evt.getSource() == btnEliminar) btnEliminarActionPerformed(evt);
        else if (evt.getSource() == btnAgregar) btnAgregarActionPerformed(evt);
        else if (evt.getSource() == btnModificar) btnModificarActionPerformed(evt);
        else if (evt.getSource() == btnAceptar) btnAceptarActionPerformed(evt);
        else if (evt.getSource() == btnCancelar) btnCancelarActionPerformed(evt);
    }//GEN-LAST:event_actionPerformed

    public void mouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mouseClicked
        if (evt.getSource() == tabla) tablaMouseClicked(evt);
    }//GEN-LAST:event_mouseClicked

    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    public void mousePressed(java.awt.event.MouseEvent evt) {
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowClosing
        if (evt.getSource() == this) closeDialog(evt);
    }//GEN-LAST:event_windowClosing

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
    }

    private void tablaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tablaMouseClicked
        int i = tabla.getSelectedRow();

        // A double click on a selected row acts like Modificar, but only when that button is
        // enabled, so the same guard applies.
        if (evt.getClickCount() == 2 && i != -1) {
            if (btnModificar.isEnabled()) btnModificarActionPerformed(null);
            return;
        }
    }//GEN-LAST:event_tablaMouseClicked

    /**
     * Asks for the new label, then the new content, each prefilled with the current value; a null
     * answer at either prompt returns without changing the item.
     */
    private void btnModificarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnModificarActionPerformed
        int i = tabla.getSelectedRow();
        // Relies on actHabis keeping this button disabled while no row is selected, since an index
        // of -1 here would throw.
        EtiqCont ec = ecs.get(i);

        String etiq;
        while (true) {
            etiq = UtilI.askText(this, titulos[0] + "?", ec.etiqueta);
            if (etiq == null) return;

            // An empty label is refused only when obligatoriedad[0] is true; otherwise it is
            // accepted here and checked together with the content below.
            if (etiq.length() == 0 && obligatoriedad[0]) {
                UtilI.showError(this, "Debe indicar " + titulos[0]);
                continue;
            }

            break;
        }

        String cont;
        while (true) {
            cont = UtilI.askText(this, titulos[1] + "?", ec.contenido);
            if (cont == null) return;

            if (cont.length() == 0 && obligatoriedad[1]) {
                UtilI.showError(this, "Debe indicar " + titulos[1]);
                continue;
            }

            // Rejects the pair when both texts are empty, and only the content prompt is repeated
            // while the accepted label stays. For example, with both flags false, label "" and
            // content "" give 0 + 0 == 0, so the content is asked for again.
            if (etiq.length() + cont.length() == 0) {
                UtilI.showMessage(this, "Al menos uno de los dos debe indicarse");
                continue;
            }

            break;
        }

        // Writes into the object held in ecs, so the change reaches the caller only through get.
        ec.etiqueta = etiq;
        ec.contenido = cont;

        mostrar();
        actHabis();
    }//GEN-LAST:event_btnModificarActionPerformed

    /**
     * Runs the same two prompts and checks as Modificar but starts from empty text; the new pair
     * goes at the end of the list and so appears as the last table row.
     */
    private void btnAgregarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAgregarActionPerformed
        String etiq;
        while (true) {
            etiq = UtilI.askText(this, titulos[0] + "?", "");
            if (etiq == null) return;

            if (etiq.length() == 0 && obligatoriedad[0]) {
                UtilI.showError(this, "Debe indicar " + titulos[0]);
                continue;
            }

            break;
        }

        String cont;
        while (true) {
            cont = UtilI.askText(this, titulos[1] + "?", "");
            if (cont == null) return;

            if (cont.length() == 0 && obligatoriedad[1]) {
                UtilI.showError(this, "Debe indicar " + titulos[1]);
                continue;
            }

            if (etiq.length() + cont.length() == 0) {
                UtilI.showMessage(this, "Al menos uno de los dos debe indicarse");
                continue;
            }

            break;
        }

        ecs.add(new EtiqCont(etiq, cont));

        mostrar();
        actHabis();
    }//GEN-LAST:event_btnAgregarActionPerformed

    private void btnEliminarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEliminarActionPerformed
        // Removes by the table's selected index, which matches ecs because mostrar builds the rows
        // in list order.
        ecs.remove(tabla.getSelectedRow());

        mostrar();
        actHabis();
    }//GEN-LAST:event_btnEliminarActionPerformed

    /**
     * Swaps the selected item with the next one: for [A, B, C] and i = 0, removing A gives [B, C],
     * and inserting it at 1 gives [B, A, C].
     */
    private void btnDerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDerActionPerformed
        int i = tabla.getSelectedRow();
        EtiqCont ec = ecs.get(i);

        ecs.remove(i);
        ecs.add(i + 1, ec);

        mostrar();
        // Selects the moved row again; the resulting selection event runs actHabis through the
        // listener, so the buttons follow the new position.
        tabla.setRowSelectionInterval(i + 1, i + 1);
    }//GEN-LAST:event_btnDerActionPerformed

    /**
     * Mirror of btnDerActionPerformed that moves the item one place toward the start; actHabis
     * ensures i > 0 here.
     */
    private void btnIzqActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIzqActionPerformed
        int i = tabla.getSelectedRow();
        EtiqCont ec = ecs.get(i);

        ecs.remove(i);
        ecs.add(i - 1, ec);

        mostrar();
        tabla.setRowSelectionInterval(i - 1, i - 1);
    }//GEN-LAST:event_btnIzqActionPerformed

    /**
     * Leaves ok false, so get returns null and the edits are dropped.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed
        ok();
    }//GEN-LAST:event_btnAceptarActionPerformed

    private void ok() {
        ok = true;

        setVisible(false);
        dispose();
    }

    /**
     * Returns the working list itself after Aceptar and null otherwise; callers tell a cancel from
     * an accept by checking for null.
     */
    public Vector<EtiqCont> get() {
        if (!ok) return null;

        return ecs;
    }

    /**
     * Closing the window behaves like Cancelar.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnAgregar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnDer;
    private javax.swing.JButton btnEliminar;
    private javax.swing.JButton btnIzq;
    private javax.swing.JButton btnModificar;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable tabla;
    // End of variables declaration//GEN-END:variables

}

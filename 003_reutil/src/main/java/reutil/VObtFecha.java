/*
 * Asks the user for a single date with a day field, a month combo and a year field, plus shortcut
 * buttons. Every constructor goes through construir, which prefills the fields and shows the
 * window. Each way of closing leaves the field fecha set or null, and get returns it. Aceptar, or
 * Enter in the day or year field, validates the typed parts in ok() before building a Fecha. HOY
 * and AYER set the result without reading the fields, and Cancelar or closing the window give
 * null.
 */
package reutil;

public class VObtFecha extends javax.swing.JDialog implements java.awt.event.ActionListener,
                                                              java.awt.event.WindowListener {

    /**
     * Result read by get. It holds any date passed in until the dialog closes, and it is null
     * after Cancelar or a window close.
     */
    private Fecha fecha = null;

    public VObtFecha(javax.swing.JDialog padre, boolean modal, String titulo,
                     Fecha fecha) {
        super(padre, modal);
        construir(titulo, fecha);
    }

    public VObtFecha(javax.swing.JFrame padre, boolean modal, Fecha fecha) {
        super(padre, modal);
        construir("Indique la fecha", fecha);
    }

    public VObtFecha(javax.swing.JDialog padre, boolean modal, Fecha fecha) {
        super(padre, modal);
        construir("Indique la fecha", fecha);
    }

    /**
     * Starts with no date, so the fields show the month and year of the no-argument Fecha and the
     * day stays empty.
     */
    public VObtFecha(javax.swing.JDialog padre, boolean modal) {
        super(padre, modal);
        construir("Indique la fecha", null);
    }

    private void construir(String titulo, Fecha fecha) {

        initComponents();

        // A null title keeps the one set in initComponents.
        if (titulo != null)
            setTitle(titulo);

        if (fecha != null) {
            this.fecha = fecha;

            txtDia.setText("" + fecha.dia);
            // Fecha months count from 1 while combo indices start at 0, so month 3 selects index
            // 2.
            cbMes.setSelectedIndex(fecha.mes - 1);
            txtAño.setText("" + fecha.año);
        } else {
            // With no date given, only the month and year are prefilled, from the no-argument
            // Fecha that HOY also returns; the day is left for the user.
            cbMes.setSelectedIndex((new Fecha()).mes - 1);
            txtAño.setText("" + (new Fecha()).año);
        }

        UtilI.showWindow(this);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        javax.swing.JLabel lblMes = new javax.swing.JLabel();
        javax.swing.JLabel lblDia = new javax.swing.JLabel();
        txtDia = new javax.swing.JTextField();
        cbMes = new javax.swing.JComboBox<>();
        txtAño = new javax.swing.JTextField();
        javax.swing.JLabel lblAño = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        btnHoy = new javax.swing.JButton();
        btnAyer = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        btnAceptar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();

        setTitle("Ingrese la Fecha");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblMes.setText("MES");
        jPanel1.add(lblMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 18, -1, -1));

        lblDia.setText("DÍA");
        jPanel1.add(lblDia, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        txtDia.addActionListener(this);
        jPanel1.add(txtDia, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 45, -1));

        cbMes.setMaximumRowCount(12);
        cbMes.setModel(new javax.swing.DefaultComboBoxModel<>(
                new String[]{"1 - Enero", "2 - Febrero", "3 - Marzo", "4 - Abril",
                             "5 - Mayo", "6 - Junio", "7 - Julio", "8 - Agosto",
                             "9 - Septiembre", "o - Octubre", "n - Noviembre", "d - Diciembre"}
        ));
        jPanel1.add(cbMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 36, 126, -1));

        txtAño.addActionListener(this);
        jPanel1.add(txtAño, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 36, 54, -1));

        lblAño.setText("AÑO");
        jPanel1.add(lblAño, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 18, -1, -1));

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 11, 1));

        btnHoy.setText("HOY");
        btnHoy.addActionListener(this);

        jPanel3.add(btnHoy);

        btnAyer.setText("AYER");
        btnAyer.addActionListener(this);

        jPanel3.add(btnAyer);

        jPanel1.add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 297, 36));

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 16, 5));

        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(this);

        jPanel2.add(btnAceptar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        jPanel2.add(btnCancelar);

        jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 72, 297, 36));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 297, 153));

        pack();
    }//GEN-END:initComponents

    /**
     * All buttons and both text fields share this listener, and the event source picks the
     * handler; Enter in a text field arrives here as an action event.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionPerformed
        if (evt.getSource() == txtDia) txtDiaActionPerformed(evt);
        else if (evt.getSource() == txtAño) txtAñoActionPerformed(evt);
        else if (evt.getSource() == btnHoy) btnHoyActionPerformed(evt);
        else if (evt.getSource() == btnAyer) btnAyerActionPerformed(evt);
        else if (evt.getSource() == btnAceptar) btnAceptarActionPerformed(evt);
        else if (evt.getSource() == btnCancelar) btnCancelarActionPerformed(evt);
    }//GEN-LAST:event_actionPerformed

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

    /**
     * Takes the day before the no-argument Fecha and closes without reading or validating the
     * fields.
     */
    private void btnAyerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAyerActionPerformed
        fecha = UtilFechas.sumarDias(new Fecha(), -1);

        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnAyerActionPerformed

    private void btnHoyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnHoyActionPerformed
        fecha = new Fecha();

        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnHoyActionPerformed

    /**
     * Enter in the day field also accepts a day-month shortcut. For 15-3, the text before the
     * first dash, 15, goes back into the field and index 2 is selected; then ok() validates as
     * usual.
     */
    private void txtDiaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtDiaActionPerformed
        String s = txtDia.getText().trim();

        // A dash at position 0, or no dash at all, skips the shortcut. If the part after the dash
        // is not a whole number from 1 to 12, the text is left as typed and ok() judges it.
        if (s.indexOf("-") > 0) {
            String antes = s.substring(0, s.indexOf("-"));
            String despues = s.substring(s.indexOf("-") + 1);

            if (Validador.esInt(despues, 1, 12)) {
                int mes = Integer.parseInt(despues);

                txtDia.setText(antes);
                cbMes.setSelectedIndex(mes - 1);

                ok();
                return;
            }
        }

        ok();
    }//GEN-LAST:event_txtDiaActionPerformed

    private void txtAñoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtAñoActionPerformed
        ok();
    }//GEN-LAST:event_txtAñoActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // Clears any date passed in, so get reports a cancel as null.
        fecha = null;

        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed
        ok();
    }//GEN-LAST:event_btnAceptarActionPerformed

    private void ok() {
        // Runs before the fields are read.
        UtilI.commitEdits(this);

        String dia = txtDia.getText();
        // Turns the 0-based combo index back into a 1-based month string for esFecha and the Fecha
        // text.
        String mes = "" + (cbMes.getSelectedIndex() + 1);
        String año = txtAño.getText();

        // On an invalid date the error is shown and the dialog stays open with fecha unchanged, so
        // the user can correct the fields.
        if (!UtilFechas.esFecha(dia, mes, año)) {
            UtilI.showError(this, "La fecha es inválida.");
            return;
        }

        // Builds the date from the day, month and year texts joined with dashes; for example, day
        // 5 and index 2 give 5-3- followed by the year text.
        fecha = new Fecha(txtDia.getText() + "-" + mes + "-" + txtAño.getText());

        setVisible(false);
        dispose();
    }

    /**
     * Holds the chosen date only once the dialog has closed through ok(), HOY or AYER; before that
     * it may still be the date passed in.
     */
    public Fecha get() {
        return fecha;
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // A window close counts as a cancel.
        fecha = null;

        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnAyer;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnHoy;
    private javax.swing.JComboBox cbMes;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JTextField txtAño;
    private javax.swing.JTextField txtDia;
    // End of variables declaration//GEN-END:variables

}

/*
 * Asks the user for a weekday and a time of day and returns them as a DiaH. All constructors go
 * through construir, which builds the widgets, applies an optional title, weekday and preset time,
 * then passes the window to UtilI.showWindow. Aceptar, or Enter in either time field, runs ok().
 * ok() validates the hour and minute texts and only then builds the result and disposes the
 * dialog. Cancelar or closing the window dispose it and leave get() returning null.
 */
package reutil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class VObtDiaH extends JDialog implements ActionListener, WindowListener {

    /**
     * Result built by ok(); it remains null if the dialog is cancelled or closed.
     */
    private DiaH seleccion = null;
    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JComboBox cbDia;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JTextField txtHora;
    private javax.swing.JTextField txtMinuto;

    public VObtDiaH(JDialog padre, boolean modal) {
        super(padre, modal);
        // A null title and a day of -1 mean the defaults from initComponents are kept.
        construir(null, -1, null);
    }

    public VObtDiaH(JDialog padre, boolean modal, String titulo) {
        super(padre, modal);
        construir(titulo, -1, null);
    }

    public VObtDiaH(JDialog padre, boolean modal, String titulo, int dia, Hora hora) {
        super(padre, modal);
        construir(titulo, dia, hora);
    }

    public VObtDiaH(JDialog padre, boolean modal, int dia) {
        super(padre, modal);
        construir("Indique día y hora", dia, null);
    }

    public VObtDiaH(JDialog padre, boolean modal, int dia, Hora hora) {
        super(padre, modal);
        construir("Indique día y hora", dia, hora);
    }

    /**
     * dia is 1-based (index dia - 1 in the combo) and must be -1 or 1..7, since JComboBox rejects
     * indices outside its range; dia 3 selects index 2, "3 - Miércoles".
     */
    private void construir(String titulo, int dia, Hora hora) {
        initComponents();
        // Without a title, the fixed one set in initComponents stays.
        if (titulo != null) {
            setTitle(titulo);
        }
        if (dia != -1) {
            cbDia.setSelectedIndex(dia - 1);
        }
        if (hora != null) {
            // The fields receive the plain numbers, so 9 and 5 appear as "9" and "5", not "09" and
            // "05".
            txtHora.setText("" + hora.hora);
            txtMinuto.setText("" + hora.minuto);
        }
        // Called last, so the preset day and time are already in place.
        UtilI.showWindow(this);
    }

	
	private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new javax.swing.JPanel();
        javax.swing.JLabel lblDia = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        btnAceptar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        txtHora = new javax.swing.JTextField();
        javax.swing.JLabel lblMes1 = new javax.swing.JLabel();
        txtMinuto = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        cbDia = new javax.swing.JComboBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese la Fecha y la Hora");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblDia.setText("Día de la Semana");
        jPanel1.add(lblDia, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        jPanel2.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 16, 5));

        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(this);
        jPanel2.add(btnAceptar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        jPanel2.add(btnCancelar);

        jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 297, 36));

        // Enter in the hour or minute field fires an action event, which accepts just like
        // Aceptar.
        txtHora.addActionListener(this);
        jPanel1.add(txtHora, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 36, 30, -1));

        lblMes1.setText(":");
        jPanel1.add(lblMes1, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 36, -1, -1));

        txtMinuto.addActionListener(this);
        jPanel1.add(txtMinuto, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 36, 30, -1));

        jLabel1.setText("hrs.");
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 36, -1, -1));

        jLabel2.setText("HH");
        jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 18, -1, -1));

        jLabel3.setText("MM");
        jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 18, -1, -1));

        cbDia.setMaximumRowCount(12);
        // Item order matters: ok() turns an index into a day number by adding 1, so index 0 is day
        // 1.
        cbDia.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1 - Lunes", "2 - Martes", "3 - Miércoles", "4 - Jueves", "5 - Viernes", "6 - Sábado", "7 - Domingo" }));
        jPanel1.add(cbDia, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 117, -1));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 297, 126));

        pack();
    }//GEN-END:initComponents
        @Override
	public void actionPerformed(ActionEvent evt)//GEN-FIRST:Handling
    {
        if (evt.getSource() == btnAceptar) //GEN-END:Handling
        {
            btnAceptarActionPerformed(evt);
        }
        else if (evt.getSource() == btnCancelar) {
            btnCancelarActionPerformed(evt);
        }
        else if (evt.getSource() == txtHora) {
            txtHoraActionPerformed(evt);
        }
        else if (evt.getSource() == txtMinuto) {
            txtMinutoActionPerformed(evt);
        }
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

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnAceptarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed
        ok();
    }//GEN-LAST:event_btnAceptarActionPerformed

    /**
     * Reads both fields and checks them with UtilFechas.esHora; on rejection it shows an error and
     * returns, leaving the dialog open for correction with seleccion unchanged.
     */
    private void ok() {
        String hora_ = txtHora.getText();
        String minuto_ = txtMinuto.getText();
        if (!UtilFechas.esHora(hora_, minuto_)) {
            UtilI.showError(this, "Ingrese una hora válida.");
            return;
        }
        seleccion = new DiaH();
        // Combo index 0..6 maps to day 1..7.
        seleccion.dia = cbDia.getSelectedIndex() + 1;
        // Parsing relies on esHora having accepted both texts; the seconds are always 0.
        seleccion.hora = new Hora(Integer.parseInt(hora_), Integer.parseInt(minuto_), 0);
        setVisible(false);
        dispose();

    }

    public DiaH get() {
        return seleccion;
    }

    /**
     * Same as Cancelar: nothing is stored.
     */
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    private void txtHoraActionPerformed(ActionEvent evt) {
        ok();
    }

    private void txtMinutoActionPerformed(ActionEvent evt) {
        ok();
    }

}

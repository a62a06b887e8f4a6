/*
 * Shows a dialog where the user picks a month from a combo box and types a year, and stores the
 * choice as a Mes for the caller to read through get(). Every constructor goes through construir,
 * which builds the widgets, fills them from a given Mes or from today's Fecha, and then shows the
 * window. Accept, Enter in the year field and the previous-month button set the selection and
 * dispose the dialog. Cancel and the close control dispose it without setting anything, so get()
 * then returns null.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class VObtMes extends javax.swing.JDialog implements ActionListener, WindowListener {
  /**
   * Chosen month; stays null unless ok() accepts a valid year or the previous-month button is
   * pressed.
   */
  private Mes seleccion = null;
  private javax.swing.JButton btnAceptar;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JButton btnMesAnterior;
  private javax.swing.JComboBox cbMes;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JTextField txtAño;

  /** Crea una ventana que permite al usuario seleccionar un mes.*/
  public VObtMes(JDialog padre, boolean modal) {
    super(padre, modal);
    construir("Indique el mes", null);
  }
  /** Crea una ventana que permite al usuario seleccionar un mes.*/
  public VObtMes(JDialog padre, boolean modal, Mes mes) {
    super(padre, modal);
    construir("Indique el mes", mes);
  }
  /** Crea una ventana que permite al usuario seleccionar un mes.*/
  public VObtMes(JFrame padre, boolean modal, Mes mes) {
    super(padre, modal);
    construir("Indique el mes", mes);
  }
  private void construir(String titulo,Mes mes) {
    initComponents();
    // Replaces the "Seleccione Mes" title set in initComponents; every constructor passes "Indique
    // el mes", so that default never stays.
    if (titulo != null)
      setTitle(titulo);
    if (mes!=null) {
      // The combo index is the month number minus one: a Mes with numero 3 selects index 2, "3 -
      // Marzo". Without a Mes, today's month and year from Fecha are used instead.
      cbMes.setSelectedIndex(mes.numero-1);
      txtAño.setText(""+mes.ano);
    } else {
      cbMes.setSelectedIndex(new Fecha().mes-1);
      txtAño.setText(""+new Fecha().año);
    }
    // Runs last, after both fields are filled, so the dialog appears with its month and year
    // already preselected.
    UtilI.showWindow(this);
  }


  private void initComponents() {

    jPanel1 = new javax.swing.JPanel();
    javax.swing.JLabel lblMes = new javax.swing.JLabel();
    cbMes = new javax.swing.JComboBox();
    txtAño = new javax.swing.JTextField();
    javax.swing.JLabel lblAño = new javax.swing.JLabel();
    btnAceptar = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();
    btnMesAnterior = new javax.swing.JButton();

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    setTitle("Seleccione Mes");
    addWindowListener(this);

    jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblMes.setText("MES");
    jPanel1.add(lblMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

    cbMes.setMaximumRowCount(12);
    cbMes.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1 - Enero", "2 - Febrero", "3 - Marzo", "4 - Abril", "5 - Mayo", "6 - Junio", "7 - Julio", "8 - Agosto", "9 - Septiembre", "o - Octubre", "n - Noviembre", "d - Diciembre" }));
    jPanel1.add(cbMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 130, -1));

    txtAño.addActionListener(this);
    jPanel1.add(txtAño, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 36, 60, -1));

    lblAño.setText("AÑO");
    jPanel1.add(lblAño, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 18, -1, -1));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    jPanel1.add(btnAceptar, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 90, -1, -1));

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    jPanel1.add(btnCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, -1, -1));

    btnMesAnterior.setText("Mes Anterior");
    btnMesAnterior.addActionListener(this);
    jPanel1.add(btnMesAnterior, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 126, -1, -1));

    getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 261, 160));

    pack();
  }


  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == txtAño)
      txtAñoActionPerformed(evt);
    else if (evt.getSource() == btnAceptar)
      btnAceptarActionPerformed(evt);
    else if (evt.getSource() == btnCancelar)
      btnCancelarActionPerformed(evt);
    else if (evt.getSource() == btnMesAnterior)
      btnMesAnteriorActionPerformed(evt);
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowClosing(WindowEvent evt) {
    // Closing through the window's close control disposes the dialog without touching seleccion.
    if (evt.getSource() == this)
      closeDialog(evt);
  }

  public void windowDeactivated(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowOpened(WindowEvent evt) {
  }


  private void btnMesAnteriorActionPerformed(ActionEvent evt) {
    // Ignores the combo and the year field: it starts from today's month and year and steps back
    // one with anterior(), so the result depends only on the current date.
    seleccion = new Mes(new Fecha().mes,new Fecha().año);
    seleccion = seleccion.anterior();
    setVisible(false);
    dispose();
  }


  private void txtAñoActionPerformed(ActionEvent evt) {
    ok();
  }


  private void btnCancelarActionPerformed(ActionEvent evt) {
    setVisible(false);
    dispose();
  }


  private void btnAceptarActionPerformed(ActionEvent evt) {
    ok();
  }

  private void ok() {
    String año = txtAño.getText();
    // The year text must pass Validador.esInt with 1900; on failure an error is shown and the
    // dialog stays open for another try, with seleccion unchanged.
    if (!Validador.esInt(año,1900)) {
      UtilI.showError(this, "Ingrese una fecha válida");
      return;
    }
    // Converts the zero-based combo index back to a month number, e.g. index 11 gives month 12.
    seleccion = new Mes(cbMes.getSelectedIndex()+1,Integer.parseInt(año));
    setVisible(false);
    dispose();
 }


  /** PRE: este diálogo es modal*/
  public Mes get() {
    // Null when the user cancelled or closed the window, since only ok() and the previous-month
    // button assign seleccion.
    return seleccion;
  }

  /** Closes the dialog */
  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }


}

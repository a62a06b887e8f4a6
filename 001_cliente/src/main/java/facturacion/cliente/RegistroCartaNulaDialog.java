/*
 * Records a cover-letter number as annulled with an issue date. The user types a number, presses
 * Enter or "..." to pick a date, and then Registrar validates both and sends them to
 * registrarCartaNula. The chosen date stays in fecha across registrations, while the number field
 * is cleared after each success for the next entry.
 */
package facturacion.cliente;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.UtilI;

public class RegistroCartaNulaDialog
    extends JDialog
    implements ActionListener {

  //Data
  private reutil.Fecha fecha;
  private JButton btnFecha;
  private JButton btnRegistrar;
  private JLabel lblNumeroCarta;
  private JLabel lblFechaEmision;
  private JPanel panelPrincipal;
  private JTextField txtFechaEmision;
  private JTextField txtNumeroCarta;

  public RegistroCartaNulaDialog(Frame parent, boolean modal) {
    super(parent, modal);
    construirComponentes();
    // Focus starts on the number so the user can type it and press Enter.
    txtNumeroCarta.requestFocus();
    UtilI.showWindow(this);
  }

  private void construirComponentes() {
    panelPrincipal = new JPanel();
    lblNumeroCarta = new JLabel();
    txtNumeroCarta = new JTextField();
    btnRegistrar = new JButton();
    lblFechaEmision = new JLabel();
    txtFechaEmision = new JTextField();
    btnFecha = new JButton();

    getContentPane().setLayout(new AbsoluteLayout());

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Registro de Carta Nula");
    panelPrincipal.setLayout(new AbsoluteLayout());

    lblNumeroCarta.setText("Número Carta :");
    panelPrincipal.add(lblNumeroCarta, new AbsoluteConstraints(18, 27, -1, -1));

    txtNumeroCarta.setHorizontalAlignment(SwingConstants.RIGHT);
    // Enter in this field fires an action event, which opens the date picker.
    txtNumeroCarta.addActionListener(this);

    panelPrincipal.add(txtNumeroCarta, new AbsoluteConstraints(126, 27, 90, -1));

    btnRegistrar.setText("Registrar");
    btnRegistrar.addActionListener(this);
    panelPrincipal.add(btnRegistrar, new AbsoluteConstraints(99, 99, -1, -1));

    lblFechaEmision.setText("Fecha Emisión :");
    panelPrincipal.add(lblFechaEmision,
                       new AbsoluteConstraints(18, 54, -1, -1));

    txtFechaEmision.setEditable(false);
    txtFechaEmision.setHorizontalAlignment(SwingConstants.RIGHT);
    panelPrincipal.add(txtFechaEmision,
                       new AbsoluteConstraints(126, 54, 90, -1));

    btnFecha.setText("...");
    btnFecha.addActionListener(this);
    panelPrincipal.add(btnFecha, new AbsoluteConstraints(216, 54, -1, -1));

    getContentPane().add(panelPrincipal,
                         new AbsoluteConstraints(0, 0, 279, 135));

    pack();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == txtNumeroCarta) {
      onNumeroEnter(e);
    }
    else if (e.getSource() == btnRegistrar) {
      registrar(e);
    }
    else if (e.getSource() == btnFecha) {
      seleccionarFecha(e);
    }
  }

  /**
   * Enter only moves on to the date; the number itself is validated later in registrar.
   */
  private void onNumeroEnter(ActionEvent e) {
    seleccionarFecha(null);
  }

  /**
   * The picker opens on the last chosen date, which is null at first, and cancelling keeps it.
   * After a pick, focus moves to Registrar.
   */
  private void seleccionarFecha(ActionEvent e) {
    //Ya obtuvo el numero, ahora falta saber la fecha
    reutil.VObtFecha dpd = new reutil.VObtFecha(this, true, fecha);
    if (dpd.get() == null) {
      return;
    }
    fecha = dpd.get();
    txtFechaEmision.setText("" + fecha);
    btnRegistrar.requestFocus();
  }

  /**
   * The number must pass esInt(text, 1) and a date must have been picked. On success a message
   * names the number, the number field is cleared and refocused, and fecha is kept for the next
   * letter. On error both fields stay as entered.
   */
  private void registrar(ActionEvent e) {
    //validar data
    if (! (reutil.Validador.esInt(txtNumeroCarta.getText(),
                                   1))) {
      UtilI.showError(this, "Ingrese un número de carta.");
      return;
    }
    if (fecha == null) {
      UtilI.showError(this, "Ingrese una fecha.");
      return;
    }
    //Grabar carta
    int n = Integer.parseInt(txtNumeroCarta.getText());
    try {
      facturacion.app.AppContext.DataAccess.registrarCartaNula(facturacion.app.AppContext.Session, n, fecha);
    }
    catch (Exception err) {
      UtilI.showError(this, err);
      return;
    }
    UtilI.showWarning(this,
                 "Se ha registrado la carta de presentación " + n + " como NULA.");
    txtNumeroCarta.setText("");
    txtNumeroCarta.requestFocus();
  }

}

/*
 * Dialog that marks an equipment intake number as null by sending it with a chosen date to
 * AppContext.DataAccess.registerNullIngreso. Pressing Enter in the number field opens the date
 * picker, as the date button does. registrar checks that the number is an integer and that a date
 * was picked, then calls the data layer. On success it clears the number for the next entry and
 * keeps the date.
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

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class RegistroIngresoNulo extends JDialog implements ActionListener
{
  /**
   * Null until a date is picked; registrar refuses to run while it is null. It is kept across
   * registrations.
   */
  private reutil.Fecha fecha;

  
  public RegistroIngresoNulo(Frame parentFrame, boolean modal)
  {
    super(parentFrame, modal);
    initComponents();
    txtNumeroIngreso.requestFocus();
    UtilI.showWindow(this);
  }
  
  
  private void initComponents()
  { 
    panel = new JPanel();
    lblNumeroIngreso = new JLabel();
    txtNumeroIngreso = new JTextField();
    btnRegistrar = new JButton();
    lblFecha = new JLabel();
    txtFecha = new JTextField();
    btnFecha = new JButton();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Registro de Ingreso de Equipo Nulo");
    getContentPane().setLayout(new AbsoluteLayout());
    
    panel.setLayout(new AbsoluteLayout());
    
    lblNumeroIngreso.setText("N\u00famero Ingreso :");
    panel.add(lblNumeroIngreso, new AbsoluteConstraints(18, 27, -1, -1));

    txtNumeroIngreso.setHorizontalAlignment(JTextField.RIGHT);
    txtNumeroIngreso.addActionListener(this);
    panel.add(txtNumeroIngreso, new AbsoluteConstraints(126, 27, 90, -1));

    btnRegistrar.setText("Registrar");
    btnRegistrar.addActionListener(this);
    panel.add(btnRegistrar, new AbsoluteConstraints(110, 100, -1, -1));

    lblFecha.setText("Fecha :");
    panel.add(lblFecha, new AbsoluteConstraints(18, 54, -1, -1));

    txtFecha.setEditable(false);
    txtFecha.setHorizontalAlignment(JTextField.RIGHT);
    panel.add(txtFecha, new AbsoluteConstraints(126, 54, 90, -1));

    btnFecha.setText("...");
    btnFecha.addActionListener(this);
    panel.add(btnFecha, new AbsoluteConstraints(216, 54, -1, -1));
 
    getContentPane().add(panel, new AbsoluteConstraints(0, 0, 279, 135));
    pack();  
  } 


  public void actionPerformed(ActionEvent e)
  {
    // Enter in the number field moves on to date selection rather than registering.
    if (e.getSource() == txtNumeroIngreso)
      onNumeroAction(e);
    else if (e.getSource() == btnRegistrar)
      registrar(e);
    else if (e.getSource() == btnFecha)
      elegirFecha(e);
  }
  
  
  private void onNumeroAction(ActionEvent evt)
  {
    elegirFecha(null);
  }

  
  private void elegirFecha(ActionEvent e)
  {
    // The current date is passed as the starting value. A null result means no date was chosen,
    // and the previous date is kept.
    reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, fecha);
    if (dialog.get() == null)
      return;
    this.fecha = dialog.get();
    txtFecha.setText("" + fecha);
    // Focus moves to Registrar, so the next Enter registers.
    btnRegistrar.requestFocus();
  }
  
  
  private void registrar(ActionEvent e)
  {
    // Text that reutil.Validador.esInt rejects stops here, before parseInt is reached.
    if (!reutil.Validador.esInt(txtNumeroIngreso.getText(), 1))
    {
      UtilI.showError(this, "Ingrese un n\u00famero.");
      return;
    }
    if (fecha == null)
    {
      UtilI.showError(this, "Ingrese una fecha.");
      return;
    }
    // Safe to parse here only because the check above already accepted the text.
    int numeroIngreso = Integer.parseInt(txtNumeroIngreso.getText());
    try
    {
      AppContext.DataAccess.registerNullIngreso(AppContext.Session, numeroIngreso, fecha);
    }
    catch (Exception ex)
    {
      // On failure the number and date stay in place, so the user can retry.
      UtilI.showError(this, ex);
      return;
    }
    UtilI.showMessage(this, "Se ha registrado el ingreso de equipo " + numeroIngreso + " como NULO.");
    // Only the number is cleared; fecha stays set, so consecutive numbers can share one date.
    txtNumeroIngreso.setText("");
    txtNumeroIngreso.requestFocus();
  }
  
  
  private JButton btnFecha;
  private JButton btnRegistrar;
  private JLabel lblNumeroIngreso;
  private JLabel lblFecha;
  private JPanel panel;
  private JTextField txtFecha;
  private JTextField txtNumeroIngreso;

}

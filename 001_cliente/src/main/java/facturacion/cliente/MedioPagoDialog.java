/*
 * Shows the payment methods from MedioPago.getAll in a list and returns the one the user picks.
 * Aceptar, Enter on the list and a double-click each store the selected value in seleccionado and
 * close the dialog. Cancelar and the window's close box leave it null. Aceptar is enabled only
 * while an item is selected; the dialog's own list selection listener keeps it current.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.MedioPago;
import reutil.UtilI;

public class MedioPagoDialog
    extends JDialog
    implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener
{
  /**
   * Selected payment method, set only on acceptance; getSeleccionado casts it to MedioPago.
   */
  private Object seleccionado;

  public MedioPagoDialog(JDialog parent, boolean modal)
  {
    super(parent, modal);
    // Components are built before loading so listaMedios exists. updateButtons then disables
    // Aceptar, since a freshly loaded list has no selection.
    buildComponents();

    loadMedios();
    updateButtons();
    UtilI.showWindow(this);
  }

  private void loadMedios()
  {
    Vector medios = MedioPago.getAll();
    listaMedios.setListData(medios);
  }

  private void updateButtons()
  {
    btnAceptar.setEnabled(listaMedios.getSelectedIndex() != -1);
  }

  //Component initialization
  private void buildComponents()
  {
    jPanel1 = new JPanel();
    btnCancelar = new JButton();
    jScrollPane1 = new JScrollPane();
    listaMedios = new JList();
    btnAceptar = new JButton();

    getContentPane().setLayout(new AbsoluteLayout());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle("Seleccione Medio de Pago");
    addWindowListener(this);
    jPanel1.setLayout(new AbsoluteLayout());

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    jPanel1.add(btnCancelar, new AbsoluteConstraints(243, 297, -1, -1));

    listaMedios.addKeyListener(this);
    // The dialog itself listens to list selection, so each change runs onSelectionChanged.
    listaMedios.addListSelectionListener(this);
    listaMedios.addMouseListener(this);
    jScrollPane1.setViewportView(listaMedios);

    jPanel1.add(jScrollPane1, new AbsoluteConstraints(20, 20, 297, 270));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    jPanel1.add(btnAceptar, new AbsoluteConstraints(162, 297, -1, -1));

    getContentPane().add(jPanel1, new AbsoluteConstraints(0, 0, 333, 333));

    pack();
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == btnCancelar)
      cancel(e);
    else if (e.getSource() == btnAceptar)
      accept(e);
  }

  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getSource() == listaMedios)
      onSelectionChanged(e);
  }

  public void keyPressed(KeyEvent e)
  {
    if (e.getSource() == listaMedios)
      acceptOnEnter(e);
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
    if (e.getSource() == listaMedios)
      acceptOnDoubleClick(e);
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowClosing(WindowEvent e)
  {
    if (e.getSource() == this)
      closeDialog(e);
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowOpened(WindowEvent e)
  {
  }

  /**
   * Enter with nothing selected is ignored; otherwise it accepts like Aceptar.
   */
  private void acceptOnEnter(KeyEvent e)
  {
    if (e.getKeyCode() != e.VK_ENTER)
      return;
    if (listaMedios.getSelectedIndex() == -1)
      return;
    seleccionado = listaMedios.getSelectedValue();
    setVisible(false);
    dispose();
  }

  /**
   * Besides refreshing Aceptar, scrolls the selected item into view, which matters when keyboard
   * moves carry the selection past the visible area.
   */
  private void onSelectionChanged(ListSelectionEvent e)
  {
    updateButtons();
    if (listaMedios.getSelectedIndex() != -1)
      listaMedios.ensureIndexIsVisible( 
          listaMedios.getSelectedIndex());
  }

  private void accept(ActionEvent e)
  {
    // A click with no selection does nothing and keeps the dialog open.
    if (listaMedios.getSelectedIndex() == -1)
      return;
    seleccionado = listaMedios.getSelectedValue();
    setVisible(false);
    dispose();
  }

  /**
   * A single click on a selected item only enables Aceptar, while a click count of exactly 2
   * accepts. Clicks with no selection are ignored.
   */
  private void acceptOnDoubleClick(MouseEvent e)
  {
    if (listaMedios.getSelectedIndex() == -1)
      return;
    btnAceptar.setEnabled(true);
    if (e.getClickCount() == 2)
    {
      seleccionado = listaMedios.getSelectedValue();
      setVisible(false);
      dispose();
    }
  }

  private void cancel(ActionEvent e)
  {
    setVisible(false);
    dispose();
  }

  /**
   * Null unless the dialog was accepted.
   */
  public MedioPago getSeleccionado()
  {
    return (MedioPago) seleccionado;
  }

  /** Closes the dilog */
  private void closeDialog(WindowEvent e)
  {
    setVisible(false);
    dispose();
  }

  private JPanel jPanel1;
  private JButton btnCancelar;
  private JScrollPane jScrollPane1;
  private JList listaMedios;
  private JButton btnAceptar;
}

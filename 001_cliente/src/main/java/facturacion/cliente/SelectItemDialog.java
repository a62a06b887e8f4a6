/*
 * Shows a modal chooser for one of four kinds of item: a product, a service, a discount or a
 * surcharge. Each "..." button goes through actionPerformed to a select method. That method builds
 * the matching child dialog with this dialog as its modal parent and reads the child's result once
 * its constructor returns. A non-null result is stored in selection, and this dialog hides and
 * disposes itself; a null result keeps it open. Cancel or the close box leave selection null, and
 * the caller reads it afterwards through getSelection.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.Product2;
import reutil.UtilI;

public class SelectItemDialog extends JDialog implements ActionListener, WindowListener {
  
  Vector v = new Vector();
  /**
   * Stays null unless one of the four select methods receives a non-null result, and that is also
   * the moment this dialog closes.
   */
  private Object selection;
  
  public SelectItemDialog(JDialog parent, boolean modal) {
    super(parent, modal);
    // Components must exist and be packed before the window is handed to UtilI.showWindow.
    initComponents();
    UtilI.showWindow(this);
  }
  
  /**
   * Lays out rows on AbsoluteLayout, where -1 for width or height keeps a component's preferred
   * size. Each row pairs a "..." button at x=40 with its caption at x=100. The rows sit at y=30,
   * 60, 90 and 120 for product, service, discount and surcharge, with Cancel below at y=190.
   */
  private void initComponents() {
    buttonPanel = new JPanel();
    cancelButton = new JButton();
    productLabel = new JLabel();
    serviceLabel = new JLabel();
    discountButton = new JButton();
    surchargeButton = new JButton();
    discountLabel = new JLabel();
    surchargeLabel = new JLabel();
    productButton = new JButton();
    serviceButton = new JButton();

    getContentPane().setLayout(new AbsoluteLayout());

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("¿Qué Desea Seleccionar?");
    // The dialog listens to its own window events so that windowClosing can route to closeDialog.
    addWindowListener(this);

    buttonPanel.setLayout(new AbsoluteLayout());

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton, new AbsoluteConstraints(160, 190, -1, -1));

    productLabel.setText("Un Producto");
    buttonPanel.add(productLabel, new AbsoluteConstraints(100, 30, -1, -1));

    serviceLabel.setText("Un Servicio");
    buttonPanel.add(serviceLabel, new AbsoluteConstraints(100, 60, -1, -1));

    discountButton.setText("...");
    discountButton.addActionListener(this);
    buttonPanel.add(discountButton, new AbsoluteConstraints(40, 90, -1, -1));

    surchargeButton.setText("...");
    surchargeButton.addActionListener(this);
    buttonPanel.add(surchargeButton, new AbsoluteConstraints(40, 120, -1, -1));

    discountLabel.setText("Un Descuento");
    buttonPanel.add(discountLabel, new AbsoluteConstraints(100, 90, -1, -1));

    surchargeLabel.setText("Un Recargo");
    buttonPanel.add(surchargeLabel, new AbsoluteConstraints(100, 120, -1, -1));

    productButton.setText("...");
    productButton.addActionListener(this);
    buttonPanel.add(productButton, new AbsoluteConstraints(40, 30, -1, -1));

    serviceButton.setText("...");
    serviceButton.addActionListener(this);
    buttonPanel.add(serviceButton, new AbsoluteConstraints(40, 60, -1, -1));

    // The panel gets explicit 260x230 bounds, and pack then sizes the window around them.
    getContentPane().add(buttonPanel, new AbsoluteConstraints(0, 0, 260, 230));

    pack();
  }
  
  /**
   * Dispatches by identity of the event source, since all five buttons share this one listener;
   * any other source falls through with no effect.
   */
  public void actionPerformed(ActionEvent e) {
    if      (e.getSource() == cancelButton  ) cancel         (e);
    else if (e.getSource() == discountButton) selectDiscount (e);
    else if (e.getSource() == surchargeButton) selectSurcharge (e);
    else if (e.getSource() == productButton ) selectProduct  (e);
    else if (e.getSource() == serviceButton ) selectService  (e);
  }
  
  public void windowActivated(WindowEvent e) {
  }
  
  public void windowClosed(WindowEvent e) {
  }
  
  public void windowClosing(WindowEvent e) {
    // Closing from the title bar takes the same path as Cancel, so selection stays null.
    if (e.getSource() == SelectItemDialog.this) closeDialog(e);
  }
  
  public void windowDeactivated(WindowEvent e) {
  }
  
  public void windowDeiconified(WindowEvent e) {
  }
  
  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }
  
  /**
   * Reads the chosen product once the modal search dialog's constructor returns. If nothing was
   * chosen, the early return keeps this dialog open so the user can try another kind or cancel.
   */
  private void selectProduct(ActionEvent evt) {
    ProductSearchDialog dialog =
     new ProductSearchDialog(this, true);
    if (dialog.getSelectedProduct() == null) return;
    selection = dialog.getSelectedProduct();
    this.setVisible(false);
    this.dispose();
  }
  
  /**
   * Same flow for services, but the child's answer comes from getResult.
   */
  private void selectService(ActionEvent evt) {
    ServiceSearchDialog dialog = new ServiceSearchDialog(this, true);
    if (dialog.getResult() == null) return;
    selection = dialog.getResult();
    this.setVisible(false);
    this.dispose();
  }
  
  /**
   * Same flow for a surcharge; a null getResult leaves this chooser open.
   */
  private void selectSurcharge(ActionEvent evt) {
    SurchargeDialog dialog =
     new SurchargeDialog(this, true);
    if (dialog.getResult() == null) return;
    selection = dialog.getResult();
    this.setVisible(false);
    this.dispose();
  }
  
  /**
   * Same flow for a discount, whose dialog reports through getSelection.
   */
  private void selectDiscount(ActionEvent evt) {
    SelectDiscountDialog dialog =
     new SelectDiscountDialog(this, true);
    if (dialog.getSelection() == null) return;
    selection = dialog.getSelection();
    this.setVisible(false);
    this.dispose();
  }
  
  /**
   * Closes without touching selection, so the caller sees the same result as closing the window.
   */
  private void cancel(ActionEvent evt) {
    this.setVisible(false);
    this.dispose();
  }
  
  /** Devuelve lo elegido, o null si se cerró sin elegir. */
  public Product2 getSelection() {
    return (Product2) this.selection;
  }
  
  private void closeDialog(WindowEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

private JButton cancelButton;
private JButton discountButton;
private JButton productButton;
private JButton surchargeButton;
private JButton serviceButton;
private JLabel productLabel;
private JLabel discountLabel;
private JLabel serviceLabel;
private JLabel surchargeLabel;
private JPanel buttonPanel;
  
}

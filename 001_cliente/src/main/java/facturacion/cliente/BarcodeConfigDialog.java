/*
 * Lets the user pick one barcode print configuration from a list. On confirmation it fetches that
 * configuration in full through AppContext.DataAccess and keeps it as the dialog result. The
 * constructor builds the widgets, fills the list, sets the accept button's state and then shows
 * the window, in that order. Accept, Enter on the list or a double-click all lead to
 * confirmSelection, while Cancel and the window's close box only hide and dispose. The result
 * stays null unless a fetch succeeds, so a caller can tell a confirmed choice from a cancel by
 * checking getResult for null.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.ConfigImpCB;
import reutil.UtilI;

public class BarcodeConfigDialog
extends JDialog
implements ActionListener, KeyListener, MouseListener, WindowListener,
ListSelectionListener {

  /**
   * Full configuration returned by getBarcodePrintConfig for the chosen item; null until
   * confirmSelection succeeds.
   */
  private Object result;
  private JButton acceptButton;
  private JButton cancelButton;
  private JPanel contentPanel;
  private JScrollPane scrollPane;
  private JList itemList;

  /**
   * initComponents must run first because loadItems and updateAcceptButton use itemList and
   * acceptButton. The freshly filled list has no selection, so the accept button starts disabled.
   */
  public BarcodeConfigDialog(JDialog parentDlg, boolean modal) {
    super(parentDlg, modal);
    initComponents();
    loadItems();
    updateAcceptButton();
    UtilI.showWindow(this);
  }

  /**
   * On a failed query the error is shown and the list stays empty, so no item can be selected and
   * only Cancel or closing the window remain.
   */
  private void loadItems() {
    try {
      itemList.setListData(
        AppContext.DataAccess.listBarcodePrintConfigs(AppContext.Session)
      );
    } catch(Exception e) {
      UtilI.showError(this,e);
      return;
    }
  }

  /**
   * Accept is enabled only while a list item is selected (index other than -1); called at start-up
   * and on every selection change.
   */
  private void updateAcceptButton() {
    acceptButton.setEnabled(itemList.getSelectedIndex() != -1);
  }

  private void initComponents() {
    contentPanel = new JPanel();
    cancelButton = new JButton();
    scrollPane = new JScrollPane();
    itemList = new JList();
    acceptButton = new JButton();
    getContentPane().setLayout(new AbsoluteLayout());
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Config. de Impresión de Códigos de Barra");
    addWindowListener(this);
    contentPanel.setLayout(new AbsoluteLayout());
    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    contentPanel.add(cancelButton, new AbsoluteConstraints(243, 297, -1, -1));
    itemList.addKeyListener(this);
    itemList.addListSelectionListener(this);
    itemList.addMouseListener(this);
    scrollPane.setViewportView(itemList);
    contentPanel.add(scrollPane, new AbsoluteConstraints(20, 20, 297, 270));
    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    contentPanel.add(acceptButton, new AbsoluteConstraints(162, 297, -1, -1));
    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 333, 333));
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == cancelButton) {
      onCancel(e);
    } else if(e.getSource() == acceptButton) {
      onAccept(e);
    }
  }

  public void keyPressed(KeyEvent e) {
    if(e.getSource() == itemList) {
      confirmOnEnter(e);
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
    if(e.getSource() == itemList) {
      confirmOnDoubleClick(e);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    if(e.getSource() == this) {
      onWindowClose(e);
    }
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  public void valueChanged(ListSelectionEvent e) {
    if(e.getSource() == itemList) {
      onSelectionChanged(e);
    }
  }

  private void confirmOnEnter(KeyEvent e) {
    if(e.getKeyCode() != KeyEvent.VK_ENTER) {
      return;
    }
    if(itemList.getSelectedIndex() == -1) {
      return;
    }
    confirmSelection();
  }

  /**
   * Besides refreshing the accept button, this scrolls the list so that a selection moved with the
   * keyboard stays in view.
   */
  private void onSelectionChanged(ListSelectionEvent e) {
    updateAcceptButton();
    if(itemList.getSelectedIndex() != -1) {
      itemList.ensureIndexIsVisible(itemList.getSelectedIndex());
    }
  }

  private void onAccept(ActionEvent e) {
    confirmSelection();
  }

  /**
   * Confirms only on the second click of a double-click, and only while an item is selected.
   */
  private void confirmOnDoubleClick(MouseEvent e) {
    if(itemList.getSelectedIndex() == -1) {
      return;
    }
    if(e.getClickCount() == 2) {
      confirmSelection();
    }
  }

  private void onCancel(ActionEvent e) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Treats the selected value as a ConfigImpCB and fetches the full configuration by its id field.
   * On failure the error is shown and the dialog stays open with result unchanged, so the user can
   * pick again or cancel.
   */
  private void confirmSelection() {
    try {
      result = AppContext.DataAccess.getBarcodePrintConfig(
        AppContext.Session,
        ((ConfigImpCB)itemList.getSelectedValue()).id
      );
    } catch(Exception e) {
      UtilI.showError(this,e);
      return;
    }
    this.setVisible(false);
    this.dispose();
  }

  public Object getResult() {
    return result;
  }

  /**
   * Closing with the window's close box ends the same way as Cancel, leaving result as it was.
   */
  private void onWindowClose(WindowEvent e) {
    this.setVisible(false);
    this.dispose();
  }

}

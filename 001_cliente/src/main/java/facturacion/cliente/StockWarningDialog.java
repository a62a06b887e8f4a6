/*
 * Shows a modal warning about insufficient recorded stock, with the shortfall table and two
 * actions offered as buttons: go ahead with the document as it is, or stop and review it. The
 * constructor builds the components, picks the first button's wording from the document kind and
 * names the document type on the second. It then passes the report to UtilI.fillTable, disables
 * the first button unless a permission check passes, and hands the window to UtilI.showWindow.
 * Clicking a button stores 1 or 2 in selectedOption and disposes the dialog. Cancel or the close
 * box leave -1 for the caller to read through getSelectedOption.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Diálogo de aviso de que no hay stock suficiente de cada producto involucrado
 * el documento en cuestión. Se comporta más como una opción que como un
 * diálogo. Tan sólo ofrece dos opciones; el texto de la primera varía según
 * el tipo de documento.
 *
 */
public class StockWarningDialog extends JDialog implements ActionListener, WindowListener {

  /**
   * Holds the document type passed to the constructor; it is -1 until then.
   */
  private int documentKind = -1;
  private int selectedOption = -1;

  /** 
   * Crea nuevo StockWarningDialog 
   */
  public StockWarningDialog(JDialog parent, boolean modal,
                                int kind, Informe table, int[] columnWidths) {
    super(parent, modal);
    // This call must come first, because the buttons, labels and table touched below are created
    // only here; using them earlier would throw NullPointerException.
    initComponents();
    documentKind = kind;
    // Sale and delivery kinds get the "LA VENTA" wording, and every other kind gets "EL DESPACHO".
    // For example, a kind for which both checks return false shows the dispatch text. Both
    // versions end with a period, replacing the placeholder set in initComponents.
    if (DocumentTypes.isDeliveryDocument(kind)
    || DocumentTypes.isSaleDocument(kind))
      saleButton.setText("EFECTUAR LA VENTA tal cual de todas formas.");
    else
      saleButton.setText("EFECTUAR EL DESPACHO tal cual de todas formas.");
    // Overwrites the placeholder with the sentence plus DocumentTypes.getName(kind); unlike the
    // first button, no period is added.
    reviewButton.setText("Detenerse a revisar o modificar detalles de la " + DocumentTypes.getName(kind));
    // Both fillTable calls run before showWindow, so the table is prepared before the dialog is
    // shown.
    UtilI.fillTable(detailTable, columnWidths, table);
    UtilI.fillTable(table, detailTable, 4);
    applyPermissions();
    UtilI.showWindow(this);
  }

  private void applyPermissions() {
    // The first button stays enabled if the user holds either permission code. When both checks
    // fail, only the review button and Cancel remain usable.
    if (!Permiso.ok(530) && !Permiso.ok(532))
      saleButton.setEnabled(false);
  }

  /**
   * The option text lives on the buttons, and the "OPCIÓN n" captions are plain labels to their
   * left. The layout uses AbsoluteLayout with -1 meaning preferred size, and Font style 1 means
   * bold.
   */
  private void initComponents() {
    optionGroup = new ButtonGroup();
    mainPanel = new JPanel();
    stockMessage = new JLabel();
    cancelButton = new JButton();
    optionsPanel = new JPanel();
    saleButton = new JButton();
    option1Label = new JLabel();
    reviewButton = new JButton();
    option2Label = new JLabel();
    tablePanel = new JPanel();
    tableScrollPane = new JScrollPane();
    detailTable = new JTable();
    actionPrompt = new JLabel();
    detailHeader = new JLabel();
    explanationLine1 = new JLabel();
    explanationLine2 = new JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Advertencia de Falta de Stock");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    stockMessage.setFont(new Font("Tahoma", 1, 11));
    stockMessage.setText("NO HAY STOCK suficiente según la información registrada en el programa.");
    mainPanel.add(stockMessage, new AbsoluteConstraints(27, 18, -1, -1));

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    mainPanel.add(cancelButton, new AbsoluteConstraints(684, 441, -1, -1));

    optionsPanel.setLayout(new AbsoluteLayout());

    saleButton.setFont(new Font("Tahoma", 1, 12));
    saleButton.setText("EFECTUAR LA VENTA tal cual de todas formas");
    saleButton.addActionListener(this);
    optionsPanel.add(saleButton, new AbsoluteConstraints(126, 18, -1, -1));

    option1Label.setFont(new Font("Tahoma", 1, 12));
    option1Label.setText("OPCIÓN 1:");
    optionsPanel.add(option1Label, new AbsoluteConstraints(18, 18, -1, -1));

    reviewButton.setText("Detenerse a revisar o modificar detalles de la ");
    reviewButton.addActionListener(this);
    optionsPanel.add(reviewButton, new AbsoluteConstraints(126, 63, -1, -1));

    option2Label.setText("OPCIÓN 2:");
    optionsPanel.add(option2Label, new AbsoluteConstraints(27, 63, -1, -1));

    mainPanel.add(optionsPanel, new AbsoluteConstraints(144, 90, 531, 99));

    tablePanel.setLayout(new BorderLayout());

    // Placeholder model with four empty rows and no columns, present until the constructor passes
    // the table to UtilI.fillTable.
    detailTable.setModel(new DefaultTableModel(
      new Object [][] {
        {},
        {},
        {},
        {}
      },
      new String [] {
      }
    ));
    tableScrollPane.setViewportView(detailTable);

    tablePanel.add(tableScrollPane, "Center");

    mainPanel.add(tablePanel, new AbsoluteConstraints(18, 243, 738, 162));

    detailHeader.setFont(new Font("Tahoma", 1, 11));
    detailHeader.setText("El detalle de lo faltante es el siguiente:");
    mainPanel.add(detailHeader, new AbsoluteConstraints(18, 216, -1, -1));

    actionPrompt.setFont(new Font("Tahoma", 1, 12));
    actionPrompt.setText("Indique qué acción tomar:");
    mainPanel.add(actionPrompt, new AbsoluteConstraints(27, 54, -1, -1));

    explanationLine1.setText("Si la mercadería sí está en bodega, esta situación puede deberse a varios motivos, por ejemplo,");
    mainPanel.add(explanationLine1, new AbsoluteConstraints(18, 414, -1, -1));

    explanationLine2.setText("una compra aún no registrada.");
    mainPanel.add(explanationLine2, new AbsoluteConstraints(18, 432, -1, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 774, 477));

    pack();
  }

  /**
   * Dispatches by identity of the event source across the three buttons that share this listener.
   */
  public void actionPerformed(ActionEvent e) {
    if      (e.getSource() == cancelButton  ) cancel        (e);
    else if (e.getSource() == saleButton ) selectSale (e);
    else if (e.getSource() == reviewButton ) selectReview (e);
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    // The close box goes through closeDialog and leaves selectedOption at -1.
    if (e.getSource() == StockWarningDialog.this) closeDialog(e);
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
   * Leaves selectedOption at -1, the same outcome as closing the window.
   */
  private void cancel(ActionEvent evt) {
    setVisible(false);
    dispose();
  }

  /** Devuelve la opción elegida (1 o 2), o -1 si se cerró sin elegir. */
  public int getSelectedOption() {
    return selectedOption;
  }

  private void closeDialog(WindowEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

  private void selectSale(ActionEvent evt) {
    // Option 1 belongs to the proceed button, which applyPermissions may have disabled. A user
    // without either permission can therefore only produce 2 or -1.
    selectedOption = 1;
    this.setVisible(false);
    this.dispose();
  }

  private void selectReview(ActionEvent evt) {
    // The review button maps to 2, and the value is set before dispose so getSelectedOption still
    // returns it afterwards.
    selectedOption = 2;
    this.setVisible(false);
    this.dispose();
  }


  private JButton cancelButton;
  private ButtonGroup optionGroup;
  private JButton saleButton;
  private JButton reviewButton;
  private JLabel stockMessage;
  private JLabel option2Label;
  private JLabel actionPrompt;
  private JLabel detailHeader;
  private JLabel explanationLine1;
  private JLabel explanationLine2;
  private JPanel mainPanel;
  private JPanel optionsPanel;
  private JPanel tablePanel;
  private JScrollPane tableScrollPane;
  private JLabel option1Label;
  private JTable detailTable;

}

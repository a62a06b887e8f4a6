/*
 * Shows a modal warning when the recorded stock does not cover a document's items, listing the
 * shortfall in a table and asking for one of three actions. The constructor builds the components
 * and rewrites the second option's text with the document type's name. It then passes the report
 * to UtilI.fillTable, disables option 1 unless a permission check passes, and hands the window to
 * UtilI.showWindow. Each option button stores its number in selectedOption and closes the dialog,
 * while Cancel or the close box leave -1. The caller reads the outcome through getSelectedOption
 * once the dialog is gone.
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
 * diálogo. Ofrece tres opciones, varía o no su comportamiento de acuerdo al
 * tipo de documento en cuestión.
 *
 */
public class StockShortageDialog extends JDialog implements ActionListener, WindowListener {

  /**
   * Holds the document type passed to the constructor; it is -1 until then.
   */
  private int documentKind = -1;
  /**
   * Only the three select methods overwrite this, so any other way of closing keeps -1.
   */
  private int selectedOption = -1;

  /** 
   * Crea nuevo StockShortageDialog 
   */
  public StockShortageDialog(JDialog parent, boolean modal,
                                int kind, Informe table, int[] columnWidths) {
    super(parent, modal);
    // This call must come first, because the label, table and buttons used below are created only
    // here; touching them earlier would throw NullPointerException.
    initComponents();
    documentKind = kind;
    // Replaces the placeholder text from initComponents with the same sentence ending in the name
    // DocumentTypes gives for kind.
    option2Label.setText("Volver y modificar los detalles de la " + DocumentTypes.getName(kind) + ".");
    // The report goes to UtilI.fillTable twice, first with the column widths and then through the
    // overload that takes the table and 4. Both calls run before showWindow, so the table is
    // prepared before the dialog appears.
    UtilI.fillTable(detailTable, columnWidths, table);
    UtilI.fillTable(table, detailTable, 4);
    // Must follow initComponents, since it disables a button created there.
    applyPermissions();
    UtilI.showWindow(this);
  }

  private void applyPermissions() {
    // Option 1 stays enabled if the user holds either permission code. Only when both checks fail
    // is it disabled, which leaves option 2, option 3 and Cancel.
    if (!Permiso.ok(530) && !Permiso.ok(532))
      option1Button.setEnabled(false);
  }


  /**
   * Builds a fixed 729x495 panel on AbsoluteLayout, where -1 for width or height keeps the
   * preferred size. The Font style value 1 is Font.BOLD.
   */
  private void initComponents() {
    optionGroup = new ButtonGroup();
    mainPanel = new JPanel();
    stockMessage = new JLabel();
    cancelButton = new JButton();
    optionsPanel = new JPanel();
    option1Button = new JButton();
    option1Label = new JLabel();
    option2Button = new JButton();
    option2Label = new JLabel();
    option3Button = new JButton();
    option3Label = new JLabel();
    tablePanel = new JPanel();
    tableScrollPane = new JScrollPane();
    detailTable = new JTable();
    detailHeader = new JLabel();
    actionPrompt = new JLabel();
    explanationLine1 = new JLabel();
    explanationLine2 = new JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Falta Stock");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    stockMessage.setFont(new Font("Tahoma", 1, 11));
    stockMessage.setText("NO HAY STOCK suficiente según la información registrada en el programa.");
    mainPanel.add(stockMessage, new AbsoluteConstraints(27, 18, -1, -1));

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    mainPanel.add(cancelButton, new AbsoluteConstraints(603, 459, -1, -1));

    optionsPanel.setLayout(new AbsoluteLayout());

    option1Button.setText("OPCIÓN 1:");
    option1Button.addActionListener(this);
    optionsPanel.add(option1Button, new AbsoluteConstraints(18, 18, -1, -1));

    option1Label.setText("Vender normalmente y rebajar stock normalmente.");
    optionsPanel.add(option1Label, new AbsoluteConstraints(126, 18, -1, -1));

    option2Button.setText("OPCIÓN 2:");
    option2Button.addActionListener(this);
    optionsPanel.add(option2Button, new AbsoluteConstraints(18, 54, -1, -1));

    // This placeholder is overwritten by the constructor once the document kind is known.
    option2Label.setText("Volver y modificar detalles de la ");
    optionsPanel.add(option2Label, new AbsoluteConstraints(126, 54, -1, -1));

    option3Button.setText("OPCIÓN 3:");
    option3Button.addActionListener(this);
    optionsPanel.add(option3Button, new AbsoluteConstraints(18, 90, -1, -1));

    option3Label.setText("Modificar/cancelar la salida de stock, u otra cosa.");
    optionsPanel.add(option3Label, new AbsoluteConstraints(126, 90, -1, -1));

    // The options sit in their own 486x135 sub-panel. Each row has a button at x=18 and its
    // caption at x=126, and rows are 36 pixels apart (y=18, 54, 90).
    mainPanel.add(optionsPanel, new AbsoluteConstraints(153, 315, 486, 135));

    tablePanel.setLayout(new BorderLayout());

    // Placeholder model with four empty rows and no columns, in place until the constructor passes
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

    mainPanel.add(tablePanel, new AbsoluteConstraints(27, 63, 684, 162));

    detailHeader.setFont(new Font("Tahoma", 1, 11));
    detailHeader.setText("El detalle de lo faltante es el siguiente:");
    mainPanel.add(detailHeader, new AbsoluteConstraints(27, 36, -1, -1));

    actionPrompt.setFont(new Font("Tahoma", 1, 12));
    actionPrompt.setText("->  ->  Indique qué acción tomar:");
    mainPanel.add(actionPrompt, new AbsoluteConstraints(27, 288, -1, -1));

    explanationLine1.setText("Si la mercadería sí está en bodega, esta situación puede deberse a varios motivos, por ejemplo,");
    mainPanel.add(explanationLine1, new AbsoluteConstraints(27, 234, -1, -1));

    explanationLine2.setText("una compra aún no registrada.");
    mainPanel.add(explanationLine2, new AbsoluteConstraints(27, 252, -1, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 729, 495));

    pack();
  }

  /**
   * Dispatches by identity of the event source across the four buttons that share this listener.
   */
  public void actionPerformed(ActionEvent e) {
    if      (e.getSource() == cancelButton  ) cancel        (e);
    else if (e.getSource() == option1Button ) selectOption1 (e);
    else if (e.getSource() == option2Button ) selectOption2 (e);
    else if (e.getSource() == option3Button ) selectOption3 (e);
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    // The close box goes through closeDialog and leaves selectedOption at -1.
    if (e.getSource() == StockShortageDialog.this) closeDialog(e);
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
   * Leaves selectedOption at -1, the same result as closing the window.
   */
  private void cancel(ActionEvent evt) {
    setVisible(false);
    dispose();
  }

  /** Devuelve la opción elegida (1, 2 o 3), o -1 si se cerró sin elegir. */
  public int getSelectedOption() {
    return selectedOption;
  }

  private void closeDialog(WindowEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

  private void selectOption3(ActionEvent evt) {
    // The number is stored before dispose, so getSelectedOption still returns it after the window
    // is gone.
    selectedOption = 3;
    this.setVisible(false);
    this.dispose();
  }

  private void selectOption1(ActionEvent evt) {
    selectedOption = 1;
    this.setVisible(false);
    this.dispose();
  }

  private void selectOption2(ActionEvent evt) {
    selectedOption = 2;
    this.setVisible(false);
    this.dispose();
  }


  private JButton cancelButton;
  private ButtonGroup optionGroup;
  private JButton option1Button;
  private JButton option2Button;
  private JButton option3Button;
  private JLabel stockMessage;
  private JLabel option1Label;
  private JLabel actionPrompt;
  private JLabel option3Label;
  private JLabel detailHeader;
  private JLabel explanationLine1;
  private JLabel explanationLine2;
  private JPanel mainPanel;
  private JPanel optionsPanel;
  private JPanel tablePanel;
  private JScrollPane tableScrollPane;
  private JLabel option2Label;
  private JTable detailTable;

}

/*
 * Lets the user query scheduled delivery details by optional client and product, weekday, morning
 * or afternoon period and sort order, then shows the result in a details table and a totals table.
 * The query button sends the filters to the report service and keeps the returned report, which
 * also gates the print button. Selecting a row loads that row's delivery through the data access
 * layer, and a double-click opens its schedule dialog. The print button exports the last report as
 * an HTML page.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class DeliveryDetailsDialog extends    JDialog 
                                   implements ActionListener, 
                                              ItemListener, 
                                              KeyListener,
                                              MouseListener {
  /**
   * Set only by chooseClient; the client check box cannot stay checked while this is null, so
   * query can read its id whenever the box is checked.
   */
  private facturacion.ent.Client client;
  /**
   * Set only by chooseProduct and kept non-null under the same rule as client, through the product
   * check box.
   */
  private facturacion.ent.Product2 product;
  
  /**
   * Result of the last query that succeeded, or null before any query. It enables printing and
   * supplies the delivery id of each details row.
   */
  private reutil.Informe report;
  
  /**
   * Delivery for the selected details row, or null when nothing is selected, no report exists or
   * loading failed. A double-click needs it to be set.
   */
  private facturacion.ent.Delivery delivery;

  

  private JButton clientButton;
  private JButton queryButton;
  private JButton printButton;
  private ButtonGroup dayGroup;
  private ButtonGroup periodGroup;
  private JButton productButton;
  private JComboBox orderCombo;
  private JCheckBox clientCheck;
  private JCheckBox productCheck;
  private JLabel periodLabel;
  private JLabel dayLabel;
  private JLabel orderLabel;
  private JPanel mainPanel;
  private JPanel topPanel;
  private JPanel detailsPanel;
  private JPanel filterPanel;
  private JPanel dayPanel;
  private JPanel buttonPanel;
  private JPanel periodPanel;
  private JScrollPane summaryScroll;
  private JRadioButton sundayRadio;
  private JRadioButton thursdayRadio;
  private JRadioButton mondayRadio;
  private JRadioButton tuesdayRadio;
  private JRadioButton morningRadio;
  private JRadioButton bothRadio;
  private JRadioButton wednesdayRadio;
  private JRadioButton saturdayRadio;
  private JRadioButton afternoonRadio;
  private JRadioButton allDaysRadio;
  private JRadioButton fridayRadio;
  private JScrollPane detailsScroll;
  private JTable detailsTable;
  private JTable summaryTable;
  private JTextField clientField;
  private JTextField productField;

  public DeliveryDetailsDialog(JFrame f, boolean modal) {
    super(f,modal);
    initialize();
  }

  /**
   * Components must exist before the radios can be preset and the selection listener attached.
   */
  private void initialize() {
    createComponents();

    //  preset the day of the week
    int esteDia = reutil.UtilFechas.diaSemana(new reutil.Fecha()) + 1;

    //  1 is Monday and 7 is Sunday
    if (esteDia == 1) {
    	mondayRadio.setSelected(true);
    } else if (esteDia == 2) {
    	tuesdayRadio.setSelected(true);
    } else if (esteDia == 3) {
    	wednesdayRadio.setSelected(true);
    } else if (esteDia == 4) {
    	thursdayRadio.setSelected(true);
    } else if (esteDia == 5) {
    	fridayRadio.setSelected(true);
    } else if (esteDia == 6) {
    	saturdayRadio.setSelected(true);
    } else if (esteDia == 7) {
    	sundayRadio.setSelected(true);
    }

    //  refresh the state of the buttons
    refreshButtons();

    //  listen to selections in the table
    detailsTable.getSelectionModel().addListSelectionListener(new TableSelectionListener16(this));

    reutil.UtilI.showWindow(this);
  }

  /**
   * Called after a query, after a selection change and after key releases in the table, so
   * printing stays in step with report.
   */
  final void refreshButtons() {
    //  printing requires a report
    printButton.setEnabled(report != null);

    detailsTable.getSelectedRow();
  }

  /**
   * The report's first column must hold the delivery id as an Integer, since the cast would fail
   * otherwise.
   */
  final void loadSelectedDelivery() {
    int sel = detailsTable.getSelectedRow();

    if (report == null || sel == -1) {
      this.delivery = null;
      return;
    }

    //  obtain the id of the delivery for the current selection
    int id = ((Integer)report.get(sel,0)).intValue();

    //  check that the current delivery is not the delivery we already have
    if (delivery != null && delivery.id == id) return;

    //  load the delivery
    try {
      // If loading fails, the error is shown and delivery is cleared.
      delivery = facturacion.app.AppContext.DataAccess.loadDelivery(facturacion.app.AppContext.Session, (long) id);
    } catch (Exception e) {
      // Clearing the field stops a double-click from opening the delivery that was selected
      // before.
      delivery = null;
      reutil.UtilI.showError(this, e);
    }
  }

  private void createComponents() {
    periodGroup = new ButtonGroup();
    dayGroup = new ButtonGroup();
    mainPanel = new JPanel();
    topPanel = new JPanel();
    summaryScroll = new JScrollPane();
    summaryTable = new JTable();
    filterPanel = new JPanel();
    clientButton = new JButton();
    clientField = new JTextField();
    productButton = new JButton();
    productField = new JTextField();
    orderCombo = new JComboBox();
    orderLabel = new JLabel();
    clientCheck = new JCheckBox();
    productCheck = new JCheckBox();
    buttonPanel = new JPanel();
    queryButton = new JButton();
    printButton = new JButton();
    periodLabel = new JLabel();
    periodPanel = new JPanel();
    bothRadio = new JRadioButton();
    morningRadio = new JRadioButton();
    afternoonRadio = new JRadioButton();
    dayPanel = new JPanel();
    allDaysRadio = new JRadioButton();
    mondayRadio = new JRadioButton();
    tuesdayRadio = new JRadioButton();
    wednesdayRadio = new JRadioButton();
    thursdayRadio = new JRadioButton();
    fridayRadio = new JRadioButton();
    saturdayRadio = new JRadioButton();
    sundayRadio = new JRadioButton();
    dayLabel = new JLabel();
    detailsPanel = new JPanel();
    detailsScroll = new JScrollPane();
    detailsTable = new JTable();
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Detalles de Entregas Programadas");
    mainPanel.setPreferredSize(new Dimension(770, 510));
    mainPanel.setLayout(new BorderLayout());

    // Top area: the filter panel on the left and the totals table on the right.
    topPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    topPanel.setPreferredSize(new Dimension(484, 218));
    topPanel.setLayout(new BorderLayout());

    summaryScroll.setPreferredSize(new Dimension(235, 402));
    // Both tables start with no rows or columns; fillTable supplies them after a query.
    summaryTable.setModel(new DefaultTableModel(new Object [][] {

    }
    , new String [] {

    }
    ));
    summaryScroll.setViewportView(summaryTable);

    topPanel.add(summaryScroll, BorderLayout.EAST);

    filterPanel.setLayout(new AbsoluteLayout());

    clientButton.setText("...");
    clientButton.addActionListener(this);

    filterPanel.add(clientButton, new AbsoluteConstraints(423, 36, -1, -1));

    clientField.setEditable(false);
    filterPanel.add(clientField, new AbsoluteConstraints(135, 36, 288, -1));

    productButton.setText("...");
    productButton.addActionListener(this);

    filterPanel.add(productButton, new AbsoluteConstraints(306, 63, -1, -1));

    productField.setEditable(false);
    filterPanel.add(productField, new AbsoluteConstraints(135, 63, 171, -1));

    // The selected index, 0 to 3, is passed to the report service as the sort order, so the order
    // of these entries matters.
    orderCombo.setModel(new DefaultComboBoxModel(new String[] { "Cliente->Id", "Cliente->Lugar de Entrega->Id", "Id", "Producto->Cliente->Id" }));
    filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 171, -1));

    orderLabel.setText("Ordenamiento");
    filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

    clientCheck.setText("Cliente");
    clientCheck.addItemListener(this);

    // Checking this box without a chosen client is undone at once by onClientCheckChanged.
    filterPanel.add(clientCheck, new AbsoluteConstraints(9, 36, -1, -1));

    productCheck.setText("Producto");
    productCheck.addItemListener(this);

    filterPanel.add(productCheck, new AbsoluteConstraints(9, 63, -1, -1));

    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

    queryButton.setText("Consultar");
    queryButton.addActionListener(this);

    buttonPanel.add(queryButton);

    printButton.setText("Generar Página para Impresión");
    printButton.addActionListener(this);

    buttonPanel.add(printButton);

    filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 162, 378, 27));

    periodLabel.setText("Mañana/Tarde?");
    filterPanel.add(periodLabel, new AbsoluteConstraints(27, 123, -1, -1));

    periodPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

    // Only one period can be selected. "Ambos" sends false for both the morning and afternoon
    // flags.
    periodGroup.add(bothRadio);
    bothRadio.setSelected(true);
    bothRadio.setText("Ambos");

    periodPanel.add(bothRadio);

    periodGroup.add(morningRadio);
    morningRadio.setText("Mañana");

    periodPanel.add(morningRadio);

    periodGroup.add(afternoonRadio);
    afternoonRadio.setText("Tarde");

    periodPanel.add(afternoonRadio);

    filterPanel.add(periodPanel, new AbsoluteConstraints(127, 117, 369, 27));

    dayPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 1));

    // Only one day radio can be selected, so a query sends at most one day.
    dayGroup.add(allDaysRadio);
    allDaysRadio.setSelected(true);
    allDaysRadio.setText("todos");

    dayPanel.add(allDaysRadio);

    dayGroup.add(mondayRadio);
    mondayRadio.setText("Lu");

    dayPanel.add(mondayRadio);

    dayGroup.add(tuesdayRadio);
    tuesdayRadio.setText("Ma");

    dayPanel.add(tuesdayRadio);

    dayGroup.add(wednesdayRadio);
    wednesdayRadio.setText("Mi");

    dayPanel.add(wednesdayRadio);

    dayGroup.add(thursdayRadio);
    thursdayRadio.setText("Ju");

    dayPanel.add(thursdayRadio);

    dayGroup.add(fridayRadio);
    fridayRadio.setText("Vi");

    dayPanel.add(fridayRadio);

    dayGroup.add(saturdayRadio);
    saturdayRadio.setText("Sá");

    dayPanel.add(saturdayRadio);

    dayGroup.add(sundayRadio);
    sundayRadio.setText("Do");

    dayPanel.add(sundayRadio);

    filterPanel.add(dayPanel, new AbsoluteConstraints(126, 90, 405, 27));

    dayLabel.setText("Día de la Semana");
    filterPanel.add(dayLabel, new AbsoluteConstraints(27, 94, -1, -1));

    topPanel.add(filterPanel, BorderLayout.WEST);

    mainPanel.add(topPanel, BorderLayout.NORTH);

    detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Entregas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    detailsPanel.setLayout(new BorderLayout());

    detailsTable.setModel(new DefaultTableModel(new Object [][] {

    }
    , new String [] {

    }
    ));
    // Key releases refresh the buttons, and clicks let a double-click open the selected delivery.
    detailsTable.addKeyListener(this);
    detailsTable.addMouseListener(this);

    detailsScroll.setViewportView(detailsTable);

    detailsPanel.add(detailsScroll, BorderLayout.CENTER);

    mainPanel.add(detailsPanel, BorderLayout.CENTER);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    pack();
  }

  /**
   * Dispatches by event source, because the dialog is the single listener for all four buttons.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == clientButton) chooseClient(e);
    else if (e.getSource() == productButton) chooseProduct(e);
    else if (e.getSource() == queryButton) query(e);
    else if (e.getSource() == printButton) printReport(e);
  }

  /**
   * Only the two filter check boxes register here.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == clientCheck) onClientCheckChanged(e);
    else if (e.getSource() == productCheck) onProductCheckChanged(e);
  }

  public void keyPressed(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
    if (e.getSource() == detailsTable) onTableKeyReleased(e);
  }

  public void keyTyped(KeyEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == detailsTable) openDeliveryDetail(e);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * For example, a single click or a double-click with no delivery loaded does nothing. A
   * double-click on a loaded row opens a non-modal schedule dialog for that delivery's id.
   */
  private void openDeliveryDetail(MouseEvent e) {
    if (e.getClickCount() != 2 || delivery == null) return;
    new DeliveryScheduleDialog(this, false, delivery.id);
  }

  private void onTableKeyReleased(KeyEvent e) {
    refreshButtons();
  }

  /**
   * Only reachable when the button is enabled, which refreshButtons allows only while report is
   * non-null.
   */
  private void printReport(ActionEvent e) {
    try {
      report.exportar(this, "Informe_DetalleEntregasProgramadas.html");
    } catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
    }
  }

  /**
   * Programmatic checks from chooseClient also land here but pass, because client is set just
   * before.
   */
  private void onClientCheckChanged(ItemEvent e) {
    //	user would select the client check but there was no client selected
    if (client == null) clientCheck.setSelected(false);
  }

  private void onProductCheckChanged(ItemEvent e) {
    //	user would select the product but there was no product selected
    if (product == null) productCheck.setSelected(false);
  }

  /**
   * The search dialog is modal, so its selection can be read once the constructor returns. A null
   * selection means it was cancelled, and the previous product stays in place.
   */
  private void chooseProduct(ActionEvent e) {
    ProductSearchDialog dlg = new ProductSearchDialog(this, true);
    if (dlg.getSelectedProduct() == null) return;

    //	use the selection in the dialog
    product = dlg.getSelectedProduct();
    productField.setText("" + product);
    productCheck.setSelected(true);
  }

  /**
   * Collects the filter state into arguments for the report service, shows the details and totals
   * of the report it returns, and keeps that report for printing and row loading.
   */
  private void query(ActionEvent e) {
    //	wait cursor
    reutil.UtilI.commitEdits(this);

    //	see what we have for client and product
    int idClient = -1, idProduct = -1;
    // An empty list means every day. For example, with "Mi" selected the list holds [3].
    Vector days = new Vector();
    if (clientCheck.isSelected()) idClient = client.id;
    if (productCheck.isSelected()) idProduct = product.id;

    //	get the days selected (no days when allDaysRadio is selected)
    if (!allDaysRadio.isSelected()) {
      if (mondayRadio.isSelected()) days.add(Integer.valueOf(1));
      if (tuesdayRadio.isSelected()) days.add(Integer.valueOf(2));
      if (wednesdayRadio.isSelected()) days.add(Integer.valueOf(3));
      if (thursdayRadio.isSelected()) days.add(Integer.valueOf(4));
      if (fridayRadio.isSelected()) days.add(Integer.valueOf(5));
      if (saturdayRadio.isSelected()) days.add(Integer.valueOf(6));
      if (sundayRadio.isSelected()) days.add(Integer.valueOf(7));
    }

    //	run the query
    try {
      // On failure the previous report and tables are left unchanged.
      report = facturacion.app.AppContext.ReportService.queryDeliveryDetails(facturacion.app.AppContext.Session,
                                            orderCombo.getSelectedIndex(),
                                            idClient,
                                            idProduct,
                                            days,
                                            morningRadio.isSelected(),
                                            afternoonRadio.isSelected());
    } catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
      return;
    }

    //	present the detail report
    reutil.UtilI.fillTable(detailsTable, new int[] {7, 17, 8, 11, 4, 17, 8, 15, 8, 5}, report);

    //	move to the bottom
    detailsScroll.getViewport().setViewPosition(new Point(0,1000000));

    //	present the summary report
    reutil.UtilI.fillTable(summaryTable, new int[] {60, 40}, report.getInfTotales());

    //	enable the buttons
    refreshButtons();
  }

  /**
   * The selection dialog is modal. A null result means nothing was chosen and the current client
   * is kept; any other result is cast to a client.
   */
  private void chooseClient(ActionEvent e) {
    ClientSelectDialog dlg = new ClientSelectDialog(this, true);
    if (dlg.getResult() == null) return;

    //	use the selection in the dialog
    client = (facturacion.ent.Client)dlg.getResult();
    clientField.setText(client.name);
    clientCheck.setSelected(true);
  }
}

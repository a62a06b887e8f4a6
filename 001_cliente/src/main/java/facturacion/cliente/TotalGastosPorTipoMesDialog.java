/*
 * Queries the report service for expense totals by type over the twelve months of a year,
 * optionally narrowed to one cost center and/or one expense type, and shows the monthly amounts
 * and the totals in two tables. Events from buttons, checkboxes and the monthly table all come to
 * the dialog itself and are routed by source in actionPerformed, itemStateChanged and
 * mouseClicked. consultar stores its result in reportData, which export and the chart both read,
 * so those two buttons stay disabled until a query succeeds. The picked cost center and type are
 * kept in fields that consultar reads only while their checkboxes are ticked.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.ExpenseType;
import reutil.XGrafico;
import reutil.GraficoTiempo;
import reutil.VGrafico;
import reutil.DatoGrafico;
import reutil.GrupoDatosGrafico;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.Validador;
import reutil.Informe;
import reutil.UtilI;

public class TotalGastosPorTipoMesDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
  public TotalGastosPorTipoMesDialog(JFrame owner, boolean modal) {
    super(owner, modal);
    initComponents();

    // Fills the year field with the current year from a new Fecha, so a query can run without
    // typing one.
    txtAnio.setText("" + new Fecha().año);
    
    // Runs before the dialog is shown, so Exportar and Ver Gráfico start disabled while reportData
    // is still null.
    updateButtons();
    UtilI.showWindow(this);
  }
  
  private void updateButtons() {
    int row = tablaMontos.getSelectedRow();

    // Both actions dereference reportData, so they are enabled only once consultar has stored a
    // result.
    btnExportar.setEnabled(reportData != null);
    btnGrafico.setEnabled(reportData != null);
  }



  private void initComponents() {
    buttonGroup = new ButtonGroup();
    pnlMain = new JPanel();
    pnlOpciones = new JPanel();
    scrollTotales = new JScrollPane();
    tablaTotales = new JTable();
    pnlFiltros = new JPanel();
    txtAnio = new JTextField();
    cmbOrden = new JComboBox();
    lblOrden = new JLabel();
    lblAnio = new JLabel();
    pnlBotones = new JPanel();
    btnConsultar = new JButton();
    btnExportar = new JButton();
    btnGrafico = new JButton();
    btnPrevYear = new JButton();
    btnNextYear = new JButton();
    chkCentroCosto = new JCheckBox();
    txtCentroCosto = new JTextField();
    btnCentroCosto = new JButton();
    chkTipo = new JCheckBox();
    txtTipo = new JTextField();
    btnTipo = new JButton();
    pnlMontos = new JPanel();
    scrollMontos = new JScrollPane();
    tablaMontos = new JTable();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Total de Gastos por Tipo por Mes");
    pnlMain.setPreferredSize(new Dimension(770, 510));
    pnlMain.setLayout(new BorderLayout());

    pnlOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    pnlOpciones.setMaximumSize(new Dimension(2147483647, 220));
    pnlOpciones.setMinimumSize(new Dimension(475, 220));
    pnlOpciones.setPreferredSize(new Dimension(475, 190));
    pnlOpciones.setLayout(new BorderLayout());

    scrollTotales.setPreferredSize(new Dimension(225, 402));

    tablaTotales.setModel(new DefaultTableModel(
      new Object [][] {
      },
      new String [] {
      }
    ));
    scrollTotales.setViewportView(tablaTotales);

    pnlOpciones.add(scrollTotales, BorderLayout.EAST);

    // Filter widgets sit at fixed pixel positions; in AbsoluteConstraints(x, y, w, h) a -1 keeps
    // the component's preferred size.
    pnlFiltros.setLayout(new AbsoluteLayout());

    txtAnio.setHorizontalAlignment(SwingConstants.RIGHT);
    pnlFiltros.add(txtAnio, new AbsoluteConstraints(135, 36, 54, -1));

    cmbOrden.setModel(new DefaultComboBoxModel(new String[] { "Total Anual", "Tipo de Gasto" }));
    pnlFiltros.add(cmbOrden, new AbsoluteConstraints(135, 9, 171, -1));

    lblOrden.setText("Ordenamiento");
    pnlFiltros.add(lblOrden, new AbsoluteConstraints(27, 9, -1, -1));

    lblAnio.setText("A\u00f1o");
    pnlFiltros.add(lblAnio, new AbsoluteConstraints(36, 36, -1, -1));

    pnlBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

    btnConsultar.setText("Consultar");
    btnConsultar.addActionListener(this);
    pnlBotones.add(btnConsultar);

    btnExportar.setText("Exportar");
    btnExportar.addActionListener(this);
    pnlBotones.add(btnExportar);

    btnGrafico.setText("Ver Gr\u00e1fico");
    btnGrafico.addActionListener(this);
    pnlBotones.add(btnGrafico);

    pnlFiltros.add(pnlBotones, new AbsoluteConstraints(0, 135, 432, 27));

    btnPrevYear.setText("<");
    btnPrevYear.addActionListener(this);
    pnlFiltros.add(btnPrevYear, new AbsoluteConstraints(189, 36, -1, -1));

    btnNextYear.setText(">");
    btnNextYear.addActionListener(this);
    pnlFiltros.add(btnNextYear, new AbsoluteConstraints(234, 36, -1, -1));

    chkCentroCosto.setText("Centro de Costo");
    chkCentroCosto.addItemListener(this);
    pnlFiltros.add(chkCentroCosto, new AbsoluteConstraints(9, 63, -1, -1));

    // Read-only: its text is set only from a pick in selectCentroCosto, so it shows the current
    // centroCosto.
    txtCentroCosto.setEditable(false);
    pnlFiltros.add(txtCentroCosto, new AbsoluteConstraints(135, 63, 252, -1));

    btnCentroCosto.setText("...");
    btnCentroCosto.addActionListener(this);
    pnlFiltros.add(btnCentroCosto, new AbsoluteConstraints(387, 63, -1, -1));

    chkTipo.setText("Tipo");
    chkTipo.addItemListener(this);
    pnlFiltros.add(chkTipo, new AbsoluteConstraints(9, 90, -1, -1));

    txtTipo.setEditable(false);
    pnlFiltros.add(txtTipo, new AbsoluteConstraints(135, 90, 171, -1));

    btnTipo.setText("...");
    btnTipo.addActionListener(this);
    pnlFiltros.add(btnTipo, new AbsoluteConstraints(306, 90, -1, -1));

    pnlOpciones.add(pnlFiltros, BorderLayout.WEST);

    pnlMain.add(pnlOpciones, BorderLayout.NORTH);

    pnlMontos.setBorder(BorderFactory.createTitledBorder(null, "Montos X Mes", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    pnlMontos.setLayout(new BorderLayout());

    tablaMontos.setModel(new DefaultTableModel(
      new Object [][] {
      },
      new String [] {
      }
    ));
    // Clicks on the monthly table reach mouseClicked, which passes them to onTableMouse.
    tablaMontos.addMouseListener(this);
    scrollMontos.setViewportView(tablaMontos);

    pnlMontos.add(scrollMontos, BorderLayout.CENTER);

    pnlMain.add(pnlMontos, BorderLayout.CENTER);

    getContentPane().add(pnlMain, BorderLayout.CENTER);

    pack();
  }

  public void actionPerformed(ActionEvent e) {
    // Compares the event source with each button field in turn; a source that matches none of them
    // is ignored.
    if (e.getSource() == btnConsultar)
      consultar(e);
    else if (e.getSource() == btnExportar)
      exportar(e);
    else if (e.getSource() == btnPrevYear)
      prevYear(e);
    else if (e.getSource() == btnNextYear)
      nextYear(e);

    else if (e.getSource() == btnCentroCosto)
      selectCentroCosto(e);
    else if (e.getSource() == btnTipo)
      selectTipo(e);

    else if (e.getSource() == btnGrafico)
      showChart(e);
  }

  /**
   * Fires both for user clicks and for the setSelected calls made in selectCentroCosto and
   * selectTipo.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == chkCentroCosto)
      onCentroCostoToggled(e);
    else if (e.getSource() == chkTipo)
      onTipoToggled(e);
    
  }

  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == tablaMontos)
      onTableMouse(e);
  }

  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  private void onTableMouse(MouseEvent e) {
  }
  
  private void exportar(ActionEvent evt) {
    try { reportData.exportar(this, "Informe_TotalGastosPorTipoPorMes.html"); }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
  }

  /**
   * Checks the year, builds the filter ids with -1 for an unused filter, asks ReportService for
   * the report and fills both tables. If the service throws, the error is shown and the previous
   * reportData and tables stay as they were.
   */
  private void consultar(ActionEvent e) {
    UtilI.commitEdits(this);

    // parseInt below runs only on text that passed Validador.esInt with bound 1.
    if (!Validador.esInt(txtAnio.getText(), 1))
    {
      UtilI.showMessage(this, "Indique un correcto A\u00d1O");
      return;
    }

    int anio = Integer.parseInt(txtAnio.getText());
    int tipoID = -1;
    int centroID = -1;
    // tipoGasto is non-null here: onTipoToggled unticks chkTipo whenever no type has been picked,
    // so the box can stay ticked only after selectTipo has run. The same holds for centroCosto on
    // the next line.
    if (chkTipo.isSelected()) tipoID = tipoGasto.id;
    if (chkCentroCosto.isSelected()) centroID = centroCosto.id;
    
    // The combo index is passed as the sort choice: 0 for Total Anual, 1 for Tipo de Gasto, in the
    // order of the combo model.
    try { reportData = AppContext.ReportService.totalGastosPorTipoPorMes(AppContext.Session, cmbOrden.getSelectedIndex(), anio, tipoID, centroID); }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // Fourteen width weights: 13 for the first column and 8 for each of the next 13. showChart
    // reads the series name from column 0 and the months from columns 1 to 12.
    int[] widths = { 13, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 };
    UtilI.fillTable(tablaMontos, widths, reportData, 740);

    int[] widthsTotals = { 60, 40 };
    // The side table shows the report's totals block in two columns split 60/40.
    UtilI.fillTable(tablaTotales, widthsTotals, reportData.getInfTotales());

    // Enables export and chart now that reportData is set.
    updateButtons();
  }

  /**
   * Only edits the text field and does not rerun the query; for example 2024 becomes 2023. Text
   * that fails Validador.esInt with bound 1901 leaves the field unchanged.
   */
  private void prevYear(ActionEvent e) {
    UtilI.commitEdits(this);

    if (!Validador.esInt(txtAnio.getText(), 1901)) return;
    int year = Integer.parseInt(txtAnio.getText());
    txtAnio.setText("" + (year - 1));  
  }

  /**
   * Same as prevYear but adds one, with bound 0 for the check; Consultar must be pressed again to
   * see the new year.
   */
  private void nextYear(ActionEvent e) {
    UtilI.commitEdits(this);

    if (!Validador.esInt(txtAnio.getText(), 0)) return;
    int year = Integer.parseInt(txtAnio.getText());
    txtAnio.setText("" + (year + 1));
  }

  /**
   * Keeps the checkbox from staying ticked without a picked cost center, which consultar relies on
   * when it reads centroCosto.id.
   */
  private void onCentroCostoToggled(ItemEvent e) {
    if (centroCosto == null)
      chkCentroCosto.setSelected(false);
  }

  /**
   * The picker's result is read right after it is constructed; null leaves the previous cost
   * center, text and checkbox untouched.
   */
  private void selectCentroCosto(ActionEvent e) {
    CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
    if (dialog.getResult() == null) return;

    centroCosto = (CostCenter)dialog.getResult();
    // Shows the cost center through its string form, whereas the type field uses the type's name.
    txtCentroCosto.setText("" + centroCosto);

    // Ticked only after centroCosto is assigned, so the itemStateChanged this fires sees a
    // non-null value and does not undo the tick.
    chkCentroCosto.setSelected(true);
  }

  private void onTipoToggled(ItemEvent e) {
    if (tipoGasto == null)
      chkTipo.setSelected(false);
  }

  private void selectTipo(ActionEvent e) {
    ExpenseTypeDialog2 dialog = new ExpenseTypeDialog2(this, true);
    if (dialog.getResult() == null) return;

    tipoGasto = (ExpenseType)dialog.getResult();
    txtTipo.setText(tipoGasto.name);
    
    // As in selectCentroCosto, tipoGasto is set first so that onTipoToggled keeps this tick.
    chkTipo.setSelected(true);
  }

  /**
   * Plots at most GraficoTiempo.colDis.length rows of the monthly table as series over months 1 to
   * 12. With no rows selected, every row is used if the report fits the limit, otherwise the user
   * is asked to select rows. For example, with a limit of 8, a 5-row report and no selection, rows
   * 0 to 4 are all plotted, while 10 selected rows are refused.
   */
  private void showChart(ActionEvent e) {
    int[] filas = tablaMontos.getSelectedRows();
    if (filas.length == 0) {
      if (reportData.size() > GraficoTiempo.colDis.length) {
        UtilI.showMessage(this, "Seleccione las filas a mostrar en el gráfico, máximo " + GraficoTiempo.colDis.length);
        return;
      } else {
        filas = new int[reportData.size()];
        for (int i = 0; i < filas.length; i++) filas[i] = i;
      }
    } else {
      if (filas.length > GraficoTiempo.colDis.length) {
        UtilI.showMessage(this, 
          "Seleccione máximo " + GraficoTiempo.colDis.length + " filas a mostrar en el gráfico");
        return;
      }
    }
    
    GraficoTiempo chart = new GraficoTiempo(reportData.getTitulo(), reportData.getFiltros());
    // X axis: one point per month, labelled from UtilFechas.meses at indexes 1 to 12, so index 0
    // of that array is not read here.
    for (int mes = 1; mes <= 12; mes++)
      chart.agregarX(new XGrafico(UtilFechas.meses[mes], mes));

    for (int i = 0; i < filas.length; i++) {
      int row = filas[i];
      // Each chosen row becomes one series, named by its column 0 value.
      GrupoDatosGrafico serie = new GrupoDatosGrafico("" + reportData.get(row, 0));

      for (int mes = 1; mes <= 12; mes++) {
        // Column mes holds that month's amount, so column 13 of the table is not read for the
        // chart.
        long monto = reportData.getLong(row, mes);
        serie.agregarDato(new DatoGrafico(mes, monto));
      }

      chart.agregarGrupoDatos(serie);
    }

    VGrafico dialog = new VGrafico(this, false, chart);
  }

  private JButton btnConsultar;
  private JButton btnCentroCosto;
  private JButton btnExportar;
  private JButton btnGrafico;
  private JButton btnNextYear;
  private JButton btnPrevYear;
  private JButton btnTipo;
  private ButtonGroup buttonGroup;
  private JCheckBox chkCentroCosto;
  private JCheckBox chkTipo;
  private JComboBox cmbOrden;
  private JLabel lblAnio;
  private JLabel lblOrden;
  private JPanel pnlBotones;
  private JPanel pnlFiltros;
  private JPanel pnlMain;
  private JPanel pnlMontos;
  private JPanel pnlOpciones;
  private JScrollPane scrollMontos;
  private JScrollPane scrollTotales;
  private JTable tablaMontos;
  private JTable tablaTotales;
  private JTextField txtAnio;
  private JTextField txtCentroCosto;
  private JTextField txtTipo;
  

  // SELECTED DATA
  private ExpenseType tipoGasto;
  /**
   * Together with tipoGasto, holds the last pick even while its checkbox is unticked, so ticking
   * the box again reuses it without reopening the picker.
   */
  private CostCenter centroCosto;

  private int selectedIndex = -1;

  /**
   * Null until the first successful consultar; each later successful query replaces it.
   */
  private Informe reportData;
}

/*
 * Shows boleta books listed by AppContext.ReportService.listBooks in a table and lets the user act
 * on them. The Informe in data is shared state: loadData replaces it and fills the table from it,
 * and each row handler reads the book id from its "id" extra for the same row index. Swing events
 * reach actionPerformed, itemStateChanged and mouseClicked, which dispatch by comparing the event
 * source against the component fields. Create, delete and observation edits go through
 * AppContext.DataAccess and then reload the list. updateButtons recomputes which buttons are
 * enabled after each load and after each finished selection change reported by
 * SelectionChangeListener6.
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
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Libro;
import reutil.Archivo;
import reutil.Validador;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class BoletaBookDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
  private JPanel actionPanel;
  private ButtonGroup periodGroup;
  private JPanel mainPanel;
  private JPanel filterPanel;
  private JTable table;
  private JPanel periodPanel;
  private JPanel optionsPanel;
  private JButton deleteButton;
  private JPanel southPanel;
  private JLabel viewLabel;
  private JPanel buttonPanel;
  private JButton consultButton;
  private JPanel tablePanel;
  private JCheckBox periodsCheckBox;
  private JButton exportButton;
  private JRadioButton lastSixMonthsRadio;
  private JRadioButton nextYearRadio;
  private JTextField yearField;
  private JLabel spacerLabel;
  private JButton observationButton;
  private JScrollPane tableScrollPane;
  private JButton createButton;
  private JPanel exportPanel;
  private JButton excelButton;
  private JButton pdfButton;
  private JButton xmlButton;

  /**
   * Null until the first successful query; a failed query leaves the previous value, so the table
   * and button state keep matching the last good result.
   */
  private Informe data;

  /**
   * buildLayout must run first because every later step touches components it creates; the window
   * is shown only after the first query so it opens already filled.
   */
  public BoletaBookDialog(JFrame frame, boolean modal) {
    super(frame, modal);
    buildLayout();

    pdfButton.setVisible(false);   // no disponible aun
    excelButton.setVisible(false);   // no disponible aun

    // registrar cambios de seleccion
    table.getSelectionModel().addListSelectionListener(new SelectionChangeListener6(this));

    // The first query uses the defaults set in buildLayout (Períodos checked, last six months
    // selected), so listBooks receives last6m true and year -1.
    reload();
    // Needed when the first query fails: loadData then returns before its own updateButtons call,
    // and this still disables the row actions and, with data null, Exportar.
    updateButtons();
    UtilI.showWindow(this);
  }

  /**
   * Package-private so SelectionChangeListener6 can call it; export depends only on loaded data,
   * the row actions only on whether any table row is selected.
   */
  final void updateButtons() {
    exportButton.setEnabled(data != null);
    int row = table.getSelectedRow();
    xmlButton.setEnabled(row != -1);
    pdfButton.setEnabled(row != -1);
    excelButton.setEnabled(row != -1);
    deleteButton.setEnabled(row != -1);
    observationButton.setEnabled(row != -1);

    // revisar permisos
    if (!Permiso.ok(692) && !Permiso.ok(693)) {
      // Runs after the selection checks so missing permissions override them; it applies only when
      // both 692 and 693 are denied, and crear is otherwise left in whatever state it already has.
      createButton.setEnabled(false);
      deleteButton.setEnabled(false);
      observationButton.setEnabled(false);
    }
  }

  /**
   * Instantiates every component before configuring any, since panels are filled with components
   * created for other panels.
   */
  private void buildLayout() {
    periodGroup = new ButtonGroup();
    mainPanel = new JPanel();
    optionsPanel = new JPanel();
    filterPanel = new JPanel();
    buttonPanel = new JPanel();
    consultButton = new JButton();
    exportButton = new JButton();
    periodPanel = new JPanel();
    lastSixMonthsRadio = new JRadioButton();
    nextYearRadio = new JRadioButton();
    yearField = new JTextField();
    periodsCheckBox = new JCheckBox();
    tablePanel = new JPanel();
    tableScrollPane = new JScrollPane();
    table = new JTable();
    southPanel = new JPanel();
    exportPanel = new JPanel();
    viewLabel = new JLabel();
    pdfButton = new JButton();
    excelButton = new JButton();
    xmlButton = new JButton();
    actionPanel = new JPanel();
    createButton = new JButton();
    deleteButton = new JButton();
    spacerLabel = new JLabel();
    observationButton = new JButton();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Listado de Libros de Boletas");
    mainPanel.setPreferredSize(new Dimension(620, 500));
    mainPanel.setLayout(new BorderLayout());

    optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    optionsPanel.setAlignmentX(0.0F);
    optionsPanel.setAlignmentY(0.0F);
    optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
    optionsPanel.setMinimumSize(new Dimension(738, 155));
    optionsPanel.setPreferredSize(new Dimension(738, 120));
    optionsPanel.setLayout(new BorderLayout());

    // AbsoluteLayout places each child at the fixed x, y, width and height given in its
    // AbsoluteConstraints, with -1 meaning preferred size.
    filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

    consultButton.setText("Consultar");
    consultButton.addActionListener(this);
    buttonPanel.add(consultButton);

    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    buttonPanel.add(exportButton);

    filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 63, 360, 27));

    periodPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    periodGroup.add(lastSixMonthsRadio);
    lastSixMonthsRadio.setSelected(true);
    lastSixMonthsRadio.setText("últ.6 meses");
    periodPanel.add(lastSixMonthsRadio);

    periodGroup.add(nextYearRadio);
    nextYearRadio.setText("año sgte:");
    // Only the next-year radio listens for item changes; the six-month radio needs no reaction
    // because selecting it clears the other through periodGroup.
    nextYearRadio.addItemListener(this);
    periodPanel.add(nextYearRadio);

    yearField.setHorizontalAlignment(SwingConstants.RIGHT);
    yearField.setPreferredSize(new Dimension(55, 20));
    // Pressing Enter in the year field fires an action event, which runs the query at once.
    yearField.addActionListener(this);
    periodPanel.add(yearField);

    filterPanel.add(periodPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 9, 297, 27));

    periodsCheckBox.setSelected(true);
    periodsCheckBox.setText("Períodos");
    filterPanel.add(periodsCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

    optionsPanel.add(filterPanel, BorderLayout.WEST);

    mainPanel.add(optionsPanel, BorderLayout.NORTH);

    tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Libros de Boletas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    tablePanel.setAlignmentX(0.0F);
    tablePanel.setAlignmentY(0.0F);
    tablePanel.setLayout(new BorderLayout());

    // Starts with no rows or columns; UtilI.fillTable replaces the content on each load.
    table.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
    table.addMouseListener(this);
    tableScrollPane.setViewportView(table);

    tablePanel.add(tableScrollPane, BorderLayout.CENTER);

    southPanel.setLayout(new BorderLayout());

    viewLabel.setText("Ver:");
    exportPanel.add(viewLabel);

    pdfButton.setText("PDF compacto");
    pdfButton.addActionListener(this);
    exportPanel.add(pdfButton);

    excelButton.setText("Excel detallado");
    exportPanel.add(excelButton);

    xmlButton.setText("XML");
    xmlButton.addActionListener(this);
    exportPanel.add(xmlButton);

    southPanel.add(exportPanel, BorderLayout.EAST);

    createButton.setText("crear");
    createButton.addActionListener(this);
    actionPanel.add(createButton);

    deleteButton.setText("eliminar");
    deleteButton.addActionListener(this);
    actionPanel.add(deleteButton);

    spacerLabel.setText("         ");
    actionPanel.add(spacerLabel);

    observationButton.setText("obs..");
    observationButton.addActionListener(this);
    actionPanel.add(observationButton);

    southPanel.add(actionPanel, BorderLayout.WEST);

    tablePanel.add(southPanel, BorderLayout.SOUTH);

    mainPanel.add(tablePanel, BorderLayout.CENTER);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    pack();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // Sources are compared by identity, so each listener registered with this in buildLayout must
    // have a matching branch here to have any effect.
    if (event.getSource() == consultButton) {
      onConsultClicked(event);
    } else if (event.getSource() == exportButton) {
      exportReport(event);
    } else if (event.getSource() == yearField) {
      onYearEntered(event);
    } else if (event.getSource() == pdfButton) {
      onNotAvailable(event);
    } else if (event.getSource() == xmlButton) {
      onXmlClicked(event);
    } else if (event.getSource() == createButton) {
      onCreateClicked(event);
    } else if (event.getSource() == deleteButton) {
      onDeleteClicked(event);
    } else if (event.getSource() == observationButton) {
      onObservationClicked(event);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent event) {
    if (event.getSource() == nextYearRadio) {
      onYearToggled(event);
    }
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    if (event.getSource() == table) {
      openSelected(event);
    }
  }

  @Override
  public void mouseEntered(MouseEvent event) {
  }

  @Override
  public void mouseExited(MouseEvent event) {
  }

  @Override
  public void mousePressed(MouseEvent event) {
  }

  @Override
  public void mouseReleased(MouseEvent event) {
  }

  /**
   * Opens the selected book in a non-modal LibroBoletasDialog owned by this dialog, using the id
   * kept in the report's extra data for that row.
   */
  private void openSelected(MouseEvent event) {
    if (event.getClickCount() != 2)     // si no es doble clic, salir
      return;

    // si no se ha seleccionado, ignorar
    int row = table.getSelectedRow();
    // A double click that leaves no row selected, such as on the empty area under the rows, is
    // ignored.
    if (row == -1)
      return;

    // obtener el id del libro seleccionado
    int id = data.getExtraInt(row, "id").intValue();

    new LibroBoletasDialog(this, false, id);
  }

  // generar infome Html
  private void exportReport(ActionEvent event) {
    try {
      data.exportar(this, "Informe_ListadoLibrosBol.html");
    } catch (Exception e) {
      UtilI.showError(this, e);
    }
  }

  private void onConsultClicked(ActionEvent event) {
    reload();
  }

  private void reload() {
    loadData(true);
  }

  /**
   * The scroll flag chooses whether the table jumps back to the top; observation edits pass false
   * to keep the user's place.
   */
  private void loadData(boolean scroll) {
    // aplicar filtros
    int year = -1;
    // With Períodos unchecked both filters stay off (last6m false, year -1) whatever radio is
    // selected.
    boolean last6m = false;
    if (periodsCheckBox.isSelected()) {
      last6m = lastSixMonthsRadio.isSelected();
      if (nextYearRadio.isSelected()) {

        // When the year text fails Validador.esInt with 1000, the query is abandoned before
        // touching data, so the table keeps its previous rows.
        if (!Validador.esInt(yearField.getText(), 1000)) {
          UtilI.showMessage(this, "Indique un correcto año");
          yearField.requestFocus();
          return;
        }

        year = Integer.parseInt(yearField.getText());
      }
    }

    // On failure the method returns before filling the table, leaving data, the rows and the
    // button state as they were.
    try {
      // consultar datos
      data = AppContext.ReportService.listBooks(AppContext.Session, 0, last6m, year);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    // mostrar resultados en tabla
    int[] widths = new int[]{22, 14, 17, 17, 30};
    UtilI.fillTable(table, widths, data);
    if (scroll)
      UtilI.scrollToTop(tableScrollPane);
    updateButtons();
  }

  /**
   * The item listener fires on deselection too, so focus moves to the year field only when the
   * radio becomes selected.
   */
  private void onYearToggled(ItemEvent event) {
    // si se selecciona año siguiente (no cuando se deselecciona), saltar a entrar el año
    if (nextYearRadio.isSelected()) {
      yearField.requestFocus();
    }
  }

  private void onYearEntered(ActionEvent event) {
    // procesar consulta ahora
    reload();
  }

  private void onNotAvailable(ActionEvent event) {
    UtilI.showMessage(this, "Aún no disponible!");
  }

  /**
   * Reachable only while a row is selected, since updateButtons disables XML otherwise; the book
   * is looked up first to build the file name.
   */
  private void onXmlClicked(ActionEvent event) {
    int row = table.getSelectedRow();
    int id = data.getExtraInt(row, "id").intValue();

    try {

      // obtener informacion de libro para el nombre de archivo
      Libro libro = AppContext.DataAccess.findBook(AppContext.Session, id);

      // obtener bytes de XML
      byte[] xml = AppContext.DataAccess.getBookXml(AppContext.Session, id);
      // A null result means the book has no XML yet, so nothing is written.
      if (xml == null) {
        UtilI.showMessage(this, "No hay XML disponible hasta que se declare el libro");
        return;
      }

      // escribir archivo
      Archivo writer = new Archivo(xml);
      // The file goes into the work directory under a name built from the book label, then is
      // saved and opened.
      File file = new File(Util.getWorkDir() + File.separator + "libroBoletas_" + libro.getLabel() + ".xml");
      writer.guardarComo(file);
      UtilI.openFile(file);
    } catch (Exception e) {
      UtilI.showError(this, e);
    }

  }

  /**
   * VObtPeriodo is opened modal, so get() is read only after the user closes it; a null period
   * means cancel.
   */
  private void onCreateClicked(ActionEvent event) {
    // mostrar dialogo para ingresar periodo
    VObtPeriodo dialog = new VObtPeriodo(this, true);

    // confirmar que se selecciono un periodo
    if (dialog.get() == null)
      return;
    Periodo period = dialog.get();

    // confirmar que si desea crear con el periodo ingresado
    if (!UtilI.confirm(this, "Está seguro de crear Libro de Boletas para " + period))
      return;

    // On failure the list is not reloaded, because nothing changed.
    try {
      AppContext.DataAccess.createBook(AppContext.Session, period);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    reload();
    // Repeated after reload so the buttons are refreshed even when the reload fails and loadData
    // skips its own call.
    updateButtons();
  }

  /**
   * Deletes only the book of the first selected row returned by getSelectedRow, even when several
   * rows are selected.
   */
  private void onDeleteClicked(ActionEvent event) {
    // obtener libro seleccionado
    int row = table.getSelectedRow();
    int id = data.getExtraInt(row, "id").intValue();

    // confirmar eliminacion del libro
    if (!UtilI.confirm(this, "Está seguro de eliminar el Libro de Boletas seleccionado?"))
      return;

    // procesar eliminacion
    try {
      AppContext.DataAccess.deleteBook(AppContext.Session, id);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    reload();
    updateButtons();
  }

  /**
   * Applies one observation to every selected book, proposing the shared existing text as the
   * default. Rows whose observation (column 4) is blank never count as different. Example: "A",
   * "", "a" keeps "A" as the default; "A" then "B" resets it to "" and sets differs, after which
   * later rows cannot set it again. Starting with "" then "B" yields "B", since a blank first
   * value is replaced.
   */
  private void onObservationClicked(ActionEvent event) {
    // obtener seleccion de items a modificar y armar conjunto de ids
    int[] rows = UtilI.getSelectedRows(table);
    Vector ids = new Vector();
    String oldObservation = "";
    boolean differs = false;
    for (int i = 0; i < rows.length; i++) {
      int row = rows[i];

      // id
      ids.add(Integer.valueOf(data.getExtraInt(row, "id").intValue()));

      // determinar si todos tienen misma observacion ("" si distinto)
      String s = "" + data.get(row, 4);
      if (oldObservation.length() == 0 && !differs)
        oldObservation = s;
      else if (s.length() > 0 && s.compareToIgnoreCase(oldObservation) != 0) {
        oldObservation = "";
        differs = true;
      }
    }

    // solicitar nueva observacion
    String newObservation = UtilI.askText(this, "Observación?", oldObservation, true);
    // A null answer means the prompt was cancelled, so no observation is written.
    if (newObservation == null)
      return;

    // establecer observacion a los items seleccionados
    try {
      // All ids go in one call; on success the list reloads without scrolling so the edited rows
      // stay in view.
      AppContext.DataAccess.setObservation(AppContext.Session, ids, newObservation);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    // recargar
    loadData(false);
  }

}

package facturacion.cliente;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import reutil.Comuna;
import reutil.Informe;
import reutil.UtilI;

// ===============================================================================
public class CommuneNameReviewDialog extends JDialog
implements ActionListener, WindowListener
// ===============================================================================
{
  // Listado de nombres de comuna
  private Vector names;
  /**
   * Rows are built in the order of names with no key column, so a table row index is also an index
   * into names.
   */
  private Informe namesModel;

  // Variables de componentes
  private JButton assignCommuneButton;
  private JButton newCommuneButton;
  private JButton exportButton;
  private JLabel aliasLabel;
  private JLabel namesLabel;
  private JLabel option1Label;
  private JLabel option2Label;
  private JLabel canLabel;
  private JPanel mainPanel;
  private JPanel tablePanel;
  private JPanel buttonPanel;
  private JScrollPane tableScroll;
  private JTable namesTable;

  //---------------------------------------------------------------------
  public CommuneNameReviewDialog(JDialog parent, boolean modal, Vector names)
  //---------------------------------------------------------------------
  {
    // Inicializar
    super(parent, modal);
    initComponents();

    // --- Agregar listener de seleccion de nombres
    namesTable.getSelectionModel().addListSelectionListener
    (new CommuneNameSelectionListener(this));

    // Cargar los datos
    this.names = names;
    // names must be set before loadNames, which sends it to the server and replaces it with the
    // unregistered subset returned.
    loadNames();
    // The buttons are set after loading so the initial empty selection disables assigning.
    updateButtons();

    // Mostrar la ventana
    UtilI.showWindow(this);
  }

  //---------------------------------------------------------------------
  //  Activar o desactivar los botones
  //---------------------------------------------------------------------
  final void updateButtons()
  //---------------------------------------------------------------------
  {
    // --- Obtener nombre seleccionado
    int c = namesTable.getSelectedRow();

    // --- Activar el boton de asignar segun la seleccion
    assignCommuneButton.setEnabled(c != -1);
  }

  //---------------------------------------------------------------------
  private void loadNames()
  //---------------------------------------------------------------------
  {
    // --- Buscar registros de comunas no registradas en la planilla
    try { names = AppContext.DataAccess.findUnregisteredCommunes(AppContext.Session, names); }
    catch (Exception e) { UtilI.showError(this, e); return; }

    // --- Crear tabla de datos
    namesModel = new Informe();
    // There is a single visible column, and each row holds only the name text.
    namesModel.setTitulosColumnas(new String[] { "Nombre" });
    for (int i=0; i<names.size(); i++)
    {
      String current = (String) names.get(i);
      Object[] row = new Object[] { current };
      namesModel.agregarComoFila(row);
    }

    // --- Desplegar datos en la tabla
    UtilI.setTableData(namesTable,
      new int[] { 100 }, namesModel);
  }

  //---------------------------------------------------------------------
  private void initComponents()
  //---------------------------------------------------------------------
  {
    // Inicializa cada componente
    mainPanel = new JPanel();
    aliasLabel = new JLabel();
    namesLabel = new JLabel();

    assignCommuneButton = new JButton();
    canLabel = new JLabel();
    tablePanel = new JPanel();
    tableScroll = new JScrollPane();
    namesTable = new JTable();
    buttonPanel = new JPanel();
    exportButton = new JButton();
    option1Label = new JLabel();
    option2Label = new JLabel();
    newCommuneButton = new JButton();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Revisi\u00f3n nombres de comuna");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    // Define el contenedor principal
    mainPanel.setLayout(new AbsoluteLayout());

    // Define el contenido de la etiqueta de alias
    aliasLabel.setText("definir como alias de Comuna:");
    // This label continues option2Label's sentence on the next line.
    mainPanel.add(aliasLabel, new AbsoluteConstraints(324, 171, -1, -1));
 
    // Define el contenido de la etiqueta de nombres
    namesLabel.setText("Nombres de comuna en la planilla:");
    mainPanel.add(namesLabel, new AbsoluteConstraints(18, 9, -1, -1));

    // Define el botón 'Comuna...'
    assignCommuneButton.setText("Comuna...");
    assignCommuneButton.addActionListener(this);
    mainPanel.add(assignCommuneButton, new AbsoluteConstraints(378, 207, -1, -1));

    // Define el contenido de la etiqueta 'Puede'
    canLabel.setText("Puede:");
    mainPanel.add(canLabel, new AbsoluteConstraints(252, 63, -1, -1));

    // Define el contenedor de la tabla
    tablePanel.setLayout(new BorderLayout());

    // Agrega definicion de columnas
    namesTable.setModel(new DefaultTableModel
    (
      new Object [][] { { null }, { null }, { null }, { null } },
      new String [] { "Nombre" }
    ));

    // Agrega tabla con scroll
    tableScroll.setViewportView(namesTable);
    tablePanel.add(tableScroll, BorderLayout.CENTER);

    // Agrega panel con botones de accion
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));

    // Agregar botón 'exportar'
    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    buttonPanel.add(exportButton);
    tablePanel.add(buttonPanel, BorderLayout.SOUTH);
    // The Exportar button sits under the names table, in its panel's south area.
    mainPanel.add(tablePanel, new AbsoluteConstraints(18, 36, 171, 333));

    // Define el contenido de la etiqueta OPCIÓN 1
    option1Label.setText("OPCI\u00d3N 1: Agregar una nueva comuna");
    mainPanel.add(option1Label, new AbsoluteConstraints(270, 90, -1, -1));

    // Define el contenido de la etiqueta OPCIÓN 2
    option2Label.setText("OPCI\u00d3N 2: Seleccionar una o m\u00e1s nombres y");
    mainPanel.add(option2Label, new AbsoluteConstraints(270, 153, -1, -1));

    // Define el botón 'Comuna nueva...'
    newCommuneButton.setText("Comuna nueva...");
    newCommuneButton.addActionListener(this);
    mainPanel.add(newCommuneButton, new AbsoluteConstraints(360, 117, -1, -1));
    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 585, 387));
    pack();
  }

  //---------------------------------------------------------------------
  public void actionPerformed(ActionEvent evento)
  //---------------------------------------------------------------------
  {
    // Asignar nombres a una comuna existente
    if (evento.getSource() == assignCommuneButton) assignCommune(evento);
    else

    // Agregar nueva comuna
    if (evento.getSource() == newCommuneButton) createCommune(evento);
    
    else
    if (evento.getSource() == exportButton) exportList(evento);
  }

  //---------------------------------------------------------------------
  public void windowActivated(WindowEvent e) { };

  //---------------------------------------------------------------------
  public void windowClosed(WindowEvent e) { };

  //---------------------------------------------------------------------
  public void windowClosing(WindowEvent e)
  //---------------------------------------------------------------------
  { if (e.getSource() == this) closeWindow(e); }

  //---------------------------------------------------------------------
  public void windowDeactivated(WindowEvent e) { }

  //---------------------------------------------------------------------
  public void windowDeiconified(WindowEvent e) { }

  //---------------------------------------------------------------------
  public void windowIconified(WindowEvent e) { }

  //---------------------------------------------------------------------
  public void windowOpened(WindowEvent e) { }

  //---------------------------------------------------------------------
  private void closeWindow(WindowEvent e)
  //---------------------------------------------------------------------
  {
    setVisible(false);
    dispose();
  }

  //---------------------------------------------------------------------
  private void assignCommune(ActionEvent evento)
  //---------------------------------------------------------------------
  {
    // --- Obtener nombres seleccionados
    Vector selectedNames = new Vector();
    int[] selectedIndexes = namesTable.getSelectedRows();
    for (int i=0; i<selectedIndexes.length; i++)
    {
      int index = selectedIndexes[i];
      // The view row index is used directly into names, relying on the row order matching names.
      selectedNames.add(names.get(index));
    }

    // --- Solicitar comuna
    CommuneSelectDialog communePicker =
      new CommuneSelectDialog(this, true);
    // null means the picker was closed without a choice, and no aliases are added.
    if (communePicker.getSelected() == null) return;

    // --- Asignar comuna
    Comuna comuna = (Comuna) communePicker.getSelected();
    // All selected names become aliases of the one chosen commune. The button is enabled only with
    // a selection.
    try { AppContext.DataAccess.addCommuneAliases(AppContext.Session, selectedNames, comuna.id); }
    catch (Exception e) { UtilI.showError(this, e); return; }

    // --- Actualizar listado de nombres
    loadNames();
    updateButtons();
  }

  //---------------------------------------------------------------------
  private void createCommune(ActionEvent evento)
  //---------------------------------------------------------------------
  {
    // --- Crear nueva comuna
    Object result = new CommuneDialog(this, true, -1, true).getResult();
    if (result == null) return;

    // --- Actualizar listado de nombres
    loadNames();
    updateButtons();
  }

  //---------------------------------------------------------------------
  private void exportList(ActionEvent evento)
  //---------------------------------------------------------------------
  {
    // Exports the rows currently shown, with listado_comunas_no_reg.html as the file name.
    try
    { namesModel.exportar(this, "listado_comunas_no_reg.html"); }
    catch (Exception e)
    { UtilI.showError(this, e); return; }
  }
}

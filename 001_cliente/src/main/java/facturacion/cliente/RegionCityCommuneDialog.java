/*
 * Browses and corrects the region, city and commune hierarchy through three linked tables.
 * Choosing a region reloads its cities and choosing a city reloads its communes, through three
 * selection listeners that call refreshCities, refreshCommunes and updateButtons. Each table's
 * Informe model keeps the row ids under the extra key "id", and every later lookup of a selected
 * row goes through those models. Two buttons reassign the selected cities to a region picked in
 * RegionPickerDialog, or the selected communes to a city picked in ItemSearchDialog, and then
 * reload the affected table. They are enabled only for a selection and only when
 * reutil.Permiso.ok(400) holds.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import reutil.Ciudad;
import reutil.Comuna;
import reutil.Region;
import reutil.Informe;
import reutil.UtilI;

// ===============================================================================
public class RegionCityCommuneDialog extends JDialog
implements ActionListener, WindowListener
// ===============================================================================
{
  // Listados de regiones, ciudades y comunas
  private Vector regions;
  /**
   * cities and communes hold the lists last loaded for the selected region and city; each becomes
   * an empty Vector when nothing is selected in the table above it.
   */
  private Vector cities;
  private Vector communes;

  /**
   * Models of the three tables as last filled; row r of a table maps to getExtraInt(r, "id") of
   * its model, which is how the refresh and move methods find ids.
   */
  private reutil.Informe regionsModel, citiesModel, communesModel;

  // Variables de componentes
  private JButton correctCityButton;
  private JButton correctRegionButton;
  private JLabel regionsLabel;
  private JLabel citiesLabel;
  private JLabel communesLabel;
  private JPanel mainPanel;
  private JPanel regionsPanel;
  private JPanel citiesPanel;
  private JPanel communesPanel;
  private JPanel communesButtonPanel;
  private JPanel citiesButtonPanel;
  private JScrollPane regionsScroll;
  private JScrollPane citiesScroll;
  private JScrollPane communesScroll;
  private JTable citiesTable;
  private JTable communesTable;
  private JTable regionsTable;

  //---------------------------------------------------------------------
  public RegionCityCommuneDialog(JFrame parent, boolean modal)
  //---------------------------------------------------------------------
  {
    // Inicializar
    super(parent, modal);
    // The tables exist only after initComponents, so the listeners are added afterwards.
    initComponents();

    // --- Agregar listeners de seleccion de las tablas
    regionsTable.getSelectionModel().addListSelectionListener
    (new RegionSelectionListener2(this));
    // A city selection reloads the communes, just as the region listener above reloads the cities.
    citiesTable.getSelectionModel().addListSelectionListener
    (new CitySelectionListener(this));
    communesTable.getSelectionModel().addListSelectionListener
    (new CommuneSelectionListener(this));

    // Cargar los datos
    loadRegions();
    // With no region selected after loading, refreshCities and refreshCommunes inside loadRegions
    // fill empty city and commune tables, and this call then disables both buttons.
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
    // --- Obtener ciudad y comuna seleccionadas
    int c = citiesTable.getSelectedRow();
    // Corregir Región changes the region of cities, so it follows the cities table; Corregir
    // Ciudad changes the city of communes, so it follows the communes table.
    int m = communesTable.getSelectedRow();

    // --- Activar los botones de correccion segun la seleccion
    correctRegionButton.setEnabled(c != -1);
    // The permission check below runs last, so it overrides any enabling based on the selection.
    correctCityButton.setEnabled(m != -1);

    // --- Segun nivel de autorización
    if (!reutil.Permiso.ok(400))
    { correctRegionButton.setEnabled(false); correctCityButton.setEnabled(false); }
  }

  //---------------------------------------------------------------------
  private boolean loadRegions()
  //---------------------------------------------------------------------
  {
    // --- Obtener listado de regiones
    try { regions = AppContext.CatalogService.getRegions(AppContext.Session, true); }
    catch (Exception e) { UtilI.showError(this, e); return false; }

    // --- Crear tabla de datos
    reutil.Informe model = new reutil.Informe();
    // Each row holds id, number and name; Integer wrappers are used because the rows are Object
    // arrays.
    for (int i=0; i<regions.size(); i++)
    {
      Region current = (Region) regions.get(i);
      Object[] row = new Object[] {
        new Integer(current.id),
        new Integer(current.numero),
        current.nombre };
      model.agregarComoFila(row);
    }

    // --- Agregar definiciones de la tabla
    model.pasarAExtra(0, "id");
    // Column 0 goes to pasarAExtra under "id" and is later read back with getExtraInt, so the two
    // titles and the widths 14 and 86 cover the number and name columns.
    model.setTitulosColumnas(new String[] { "N\u00b0", "Nombre" });

    // --- Desplegar datos en la tabla
    UtilI.fillTable(regionsTable,
    new int[] { 14, 86 }, model);
    // regionsModel is set before refreshCities, which reads the id of the selected region from it.
    regionsModel = model;

    // A failure while loading cities skips the commune load, and the whole load reports false; for
    // example, if getCities throws, the error is shown and refreshCommunes is not reached.
    if (!refreshCities()) return false;
    if (!refreshCommunes()) return false;
    return true;
  }

  //---------------------------------------------------------------------
  // Recargar lista de ciudades
  //---------------------------------------------------------------------
  final boolean refreshCities()
  //---------------------------------------------------------------------
  {
    // --- Obtener indice de la region seleccionada
    int r = regionsTable.getSelectedRow();
    // -1 stands for no selected region; loadCities then shows an empty list without a server call.
    int region = -1;

    // --- Si hay alguna seleccionada, entregar id
    if (r != -1) region = regionsModel.getExtraInt(r, "id").intValue();

    // --- Cargar datos
    return loadCities(region);
  }

  //---------------------------------------------------------------------
  // Recargar la lista de comunas
  //---------------------------------------------------------------------
  final boolean refreshCommunes()
  //---------------------------------------------------------------------
  {
    // --- Obtener indice de la ciudad seleccionada
    int r = citiesTable.getSelectedRow();
    // Same scheme as refreshCities, one level down; it runs on a city selection, on load and after
    // communes are moved.
    int city = -1;

    // --- Si hay alguna seleccionada, entregar id
    if (r != -1) city = citiesModel.getExtraInt(r, "id").intValue();

    // --- Cargar datos
    return loadCommunes(city);
  }

  //---------------------------------------------------------------------
  private boolean loadCities(int region)
  //---------------------------------------------------------------------
  {
    // --- Obtener listado de ciudades
    if (region == -1) cities = new Vector();
    else
    try { cities = AppContext.DataAccess.getCities(AppContext.Session, region); }
    catch (Exception e) { UtilI.showError(this, e); return false; }

    // --- Crear tabla de datos
    Informe model = new Informe();
    // For region -1 the Vector is empty, so this loop adds nothing and the cities table is
    // cleared. If getCities throws, the method returns false before touching the table, so the
    // previous cities and citiesModel stay in place.
    for (int i=0; i<cities.size(); i++)
    {
      Ciudad current = (Ciudad) cities.get(i);
      Object[] row = new Object[] { new Integer(current.id), current.nombre };
      model.agregarComoFila(row);
    }

    // --- Agregar definiciones de la tabla
    model.pasarAExtra(0, "id");
    // Only the name column stays visible once the id has gone to the "id" extra.
    model.setTitulosColumnas(new String[] { "Nombre" });
    UtilI.fillTable(citiesTable, new int[] { 100 }, model);
    // citiesModel is replaced only after the table is filled, which keeps table rows and model
    // rows aligned for refreshCommunes and moveCitiesToRegion.
    citiesModel = model;
    return true;
  }

  //---------------------------------------------------------------------
  private boolean loadCommunes(int city)
  //---------------------------------------------------------------------
  {
    // --- Obtener listado de comunas
    if (city == -1) communes = new Vector();
    else
    try { communes = AppContext.DataAccess.getCommunes(AppContext.Session, city); }
    catch (Exception e) { UtilI.showError(this, e); return false; }

    // --- Crear tabla de datos
    Informe model = new Informe();
    // Mirrors loadCities: city -1 yields an empty communes table, and a failed getCommunes leaves
    // the previous table and communesModel unchanged.
    for (int i=0; i<communes.size(); i++)
    {
      Comuna current = (Comuna) communes.get(i);
      Object[] row = new Object[] { new Integer(current.id), current.nombre };
      model.agregarComoFila(row);
    }

    // --- Agregar definiciones de la tabla
    model.pasarAExtra(0, "id");
    model.setTitulosColumnas(new String[] { "Nombre" });
    UtilI.fillTable(communesTable, new int[] { 100 }, model);
    // moveCommunesToCity reads the ids of the selected rows from this model.
    communesModel = model;
    return true;
  }

  //---------------------------------------------------------------------
  private void initComponents()
  //---------------------------------------------------------------------
  {
    // Inicializa cada componente
    mainPanel = new JPanel();
    regionsPanel = new JPanel();
    regionsScroll = new JScrollPane();
    regionsTable = new JTable();
    citiesPanel = new JPanel();
    citiesScroll = new JScrollPane();
    citiesTable = new JTable();
    citiesButtonPanel = new JPanel();
    correctRegionButton = new JButton();
    communesPanel = new JPanel();
    communesScroll = new JScrollPane();
    communesTable = new JTable();
    communesButtonPanel = new JPanel();
    correctCityButton = new JButton();
    regionsLabel = new JLabel();
    citiesLabel = new JLabel();
    communesLabel = new JLabel();
    // Closing is handled both by DISPOSE_ON_CLOSE and by this dialog's own windowClosing.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Comunas, Ciudades y Regiones");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    // Define el contenedor principal
    mainPanel.setLayout(new AbsoluteLayout());
    // The regions panel holds only its scroll pane; unlike the other two panels, it has no button
    // strip.
    regionsPanel.setLayout(new BorderLayout());

    // Agrega definicion de columnas
    regionsTable.setModel(new DefaultTableModel
    (
      new Object [][] { { null }, { null }, { null }, { null } },
      new String [] { "Nombre" }
    ));

    // Agrega tabla con scroll
    regionsScroll.setViewportView(regionsTable);
    // The four placeholder rows in each table are replaced by the first fillTable calls made from
    // loadRegions.
    regionsPanel.add(regionsScroll, BorderLayout.CENTER);

    // Agrega panel de regiones
    mainPanel.add(regionsPanel, new AbsoluteConstraints(18, 36, 243, 342));

    // Define el contenedor de ciudades
    citiesPanel.setLayout(new BorderLayout());

    // Definicion de columnas
    citiesTable.setModel(new DefaultTableModel
    (
      new Object [][] { { null, null, null, null }, { null, null, null, null },
        { null, null, null, null }, { null, null, null, null } },
      new String [] { "Title 1", "Title 2", "Title 3", "Title 4" }
    ));

    // Agregar tabla con scrollbars
    citiesScroll.setViewportView(citiesTable);
    citiesPanel.add(citiesScroll, BorderLayout.CENTER);

    // Panel de botones
    citiesButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 2));

    // --- Botón corregir region
    correctRegionButton.setText("Corregir Regi\u00f3n");
    correctRegionButton.addActionListener(this);
    citiesButtonPanel.add(correctRegionButton);
    // The Corregir Región button sits under the cities table because it acts on the selected
    // cities.
    citiesPanel.add(citiesButtonPanel, BorderLayout.SOUTH);

    // Agrega panel en el medio
    mainPanel.add(citiesPanel, new AbsoluteConstraints(270, 36, 225, 369));

    // Define el contenedor de comunas
    communesPanel.setLayout(new BorderLayout());

    // Definicion de columnas
    communesTable.setModel(new DefaultTableModel
    (
      new Object [][] { { null, null, null, null }, { null, null, null, null },
        { null, null, null, null }, { null, null, null, null } },
      new String [] { "Title 1", "Title 2", "Title 3", "Title 4" }
    ));

    // Agregar tabla con scrollbars
    communesScroll.setViewportView(communesTable);
    communesPanel.add(communesScroll, BorderLayout.CENTER);

    // Panel de botones
    communesButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 2));

    // --- Botón corregir ciudad
    correctCityButton.setText("Corregir Ciudad");
    correctCityButton.addActionListener(this);
    communesButtonPanel.add(correctCityButton);
    // Likewise, Corregir Ciudad sits under the communes table because it acts on the selected
    // communes.
    communesPanel.add(communesButtonPanel, BorderLayout.SOUTH);

    // Agrega panel de comunas
    mainPanel.add(communesPanel, new AbsoluteConstraints(504, 36, 198, 369));

    // Agregar etiqueta de regiones
    regionsLabel.setFont(new Font("Tahoma", 1, 12));
    // Style 1 in the Font call above is Font.BOLD, so the three headings are 12-point bold.
    regionsLabel.setText("Lista Regiones");
    mainPanel.add(regionsLabel, new AbsoluteConstraints(18, 18, -1, -1));

    // Agregar etiqueta de ciudades
    citiesLabel.setFont(new Font("Tahoma", 1, 12));
    citiesLabel.setText("Lista Ciudades en Regi\u00f3n");
    mainPanel.add(citiesLabel, new AbsoluteConstraints(270, 18, -1, -1));

    // Agregar etiqueta de comunas
    communesLabel.setFont(new Font("Tahoma", 1, 12));
    communesLabel.setText("Lista Comunas en Ciudad");
    mainPanel.add(communesLabel, new AbsoluteConstraints(504, 18, -1, -1));

    // pack sizes the dialog to this 720 by 414 main panel.
    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 720, 414));
    pack();
  }

  //---------------------------------------------------------------------
  public void actionPerformed(ActionEvent evento)
  //---------------------------------------------------------------------
  {
    // Corregir region de las ciudades
    if (evento.getSource() == correctRegionButton) moveCitiesToRegion(evento);
    else

    // Corregir ciudad de las comunas
    if (evento.getSource() == correctCityButton) moveCommunesToCity(evento);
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
    // Hiding first and then disposing frees the dialog's native resources.
    setVisible(false);
    dispose();
  }

  //---------------------------------------------------------------------
  private void moveCitiesToRegion(ActionEvent evento)
  //---------------------------------------------------------------------
  {
    // --- Solicitar nueva region
    RegionPickerDialog regionPicker =
      new RegionPickerDialog(this, true);
    // The region picker is created modal; -1 from getSelectedId means none was picked, and the
    // method returns before reading the selection or changing data.
    int region = regionPicker.getSelectedId();
    if (region == -1) return;

    // --- Obtener ciudades seleccionadas
    int[] selectedIndexes = UtilI.getSelectedRows(citiesTable);
    // Ids are collected as Integer objects from citiesModel; for example, selected rows 1 and 3
    // give the ids of the second and fourth listed cities.
    Vector ids = new Vector();
    for (int i=0; i<selectedIndexes.length; i++)
    {
      int index = selectedIndexes[i];
      // After a successful move, refreshCities reloads the cities of the still-selected region, so
      // cities sent to another region leave the list; on failure nothing is reloaded.
      ids.add(citiesModel.getExtraInt(index, "id"));
    }

    // --- Asignar region
    try { AppContext.DataAccess.moveCitiesToRegion(AppContext.Session, ids, region); }
    catch (Exception e) { UtilI.showError(this, e); return; }

    // --- Actualizar listado de ciudades
    refreshCities();
  }

  //---------------------------------------------------------------------
  private void moveCommunesToCity(ActionEvent evento)
  //---------------------------------------------------------------------
  {
    // --- Solicitar nueva ciudad
    ItemSearchDialog citySearch =
      new ItemSearchDialog(this, true);
    // ItemSearchDialog is created modal and supplies the target city id; -1 cancels before any
    // commune is read or moved.
    int city= citySearch.getSelectedId();
    if (city == -1) return;

    // --- Obtener comunas seleccionadas
    int[] selectedIndexes = UtilI.getSelectedRows(communesTable);
    Vector ids = new Vector();
    for (int i=0; i<selectedIndexes.length; i++)
    {
      int index = selectedIndexes[i];
      // Ids of the selected communes come from communesModel; after a successful move,
      // refreshCommunes reloads the current city's communes, dropping those moved elsewhere.
      ids.add(communesModel.getExtraInt(index, "id"));
    }

    // --- Asignar ciudad
    try { AppContext.DataAccess.moveCommunesToCity(AppContext.Session, ids, city); }
    catch (Exception e) { UtilI.showError(this, e); return; }

    // --- Actualizar listado de comunas
    refreshCommunes();
  }
}

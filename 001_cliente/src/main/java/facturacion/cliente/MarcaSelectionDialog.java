/*
 * Lets the user pick a brand from a searchable table, filtered by status through three radio
 * buttons, or create a new one. loadMarcas fetches the brands for the selected status into marcas.
 * filterTable then rebuilds the table from that list by matching the search text, keeping each
 * row's id in an Informe extra column. A selection made by Aceptar, Enter or double-click is
 * mapped back to a Brand by id. That Brand is then replaced by the full record from
 * AppContext.DataAccess.getBrand. Callers read getSeleccionado after the dialog closes; it stays
 * null on cancel.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Brand;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class MarcaSelectionDialog
    extends JDialog
    implements ActionListener, ItemListener, KeyListener, MouseListener,
               WindowListener
{
  /**
   * The chosen brand is first the list entry found by captureSelection, then the full record from
   * saveAndClose, or else the result of BrandDialog. It is null until one of these succeeds.
   */
  private Object seleccionado;
  /**
   * Brands for the current status filter as returned by listMarcas; filterTable only reads it.
   */
  private Vector marcas = new Vector();
  /**
   * Data currently shown: row i of tablaMarcas is row i of this Informe, which is how
   * captureSelection finds the id.
   */
  private Informe tabla = null;

  public MarcaSelectionDialog(JDialog parent, boolean modal)
  {
    super(parent, modal);
    init();
  }

  private void init()
  {
    buildComponents();

    // Both listeners are attached after buildComponents has created the table and the search
    // field.
    tablaMarcas.getSelectionModel().addListSelectionListener(
        new TableSelectionListener4(this));
    campoBusqueda.getDocument().addDocumentListener(new SearchDocumentListener(this));

    // The list is loaded before updateButtons so that Aceptar reflects the freshly filled table,
    // which has no selection yet.
    loadMarcas();
    updateButtons();
    campoBusqueda.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Aceptar is enabled only while a row is selected. This runs after each reload and, through
   * TableSelectionListener4, after each settled selection change.
   */
  final void updateButtons()
  {
    btnAceptar.setEnabled(tablaMarcas.getSelectedRow() != -1);
    // Agregar is disabled unless Permiso.ok passes for either code; nothing here enables it again,
    // so once disabled it stays disabled.
    if (!Permiso.ok(1400)
        && !Permiso.ok(214))
      btnAgregar.setEnabled(false);
  }

  /**
   * Maps the radio buttons to a DocumentTypes status, defaulting to ACTIVOS, and refetches the
   * list.
   */
  private void loadMarcas()
  {
    int type = DocumentTypes.ACTIVOS;
    if (radioInactivos.isSelected())
      type = DocumentTypes.INACTIVOS;
    else if (radioAmbos.isSelected())
      type = DocumentTypes.AMBOS;
    try
    {
      marcas = AppContext.DataAccess.listMarcas(AppContext.Session,
                                                       type);
    }
    catch (Exception ex)
    {
      // On a fetch error, the message is shown and marcas and the table keep their previous
      // contents.
      UtilI.showError(this, ex);
      return;
    }
    filterTable();
  }

  /**
   * A brand is kept when its upper-cased name contains the search text after Util.formatearMay, so
   * a fragment matches anywhere in the name.
   */
  final void filterTable()
  {
    String[] columns =
        { "Marcas" };
    tabla = new Informe(columns);
    String block = null;
    try
    {
      block = campoBusqueda.getDocument().getText(0,
          campoBusqueda.getDocument().getLength());
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    block = Util.formatearMay(block);
    for (Iterator iterator = marcas.iterator(); iterator.hasNext(); )
    {
      Brand brand = (Brand) iterator.next();
      boolean include = false;
      if (brand.name.toUpperCase().indexOf(block) != -1)
        include = true;
      if (include)
      {
        // Each row holds the id, then the name; the id is moved out of the shown columns below.
        Vector row = new Vector();
        row.add(brand.id);
        row.add(brand.name);
        tabla.agregarFila(row);
      }
    }
    // Column 0, the id, moves into the extra "Id", leaving the name under the single "Marcas"
    // header; captureSelection reads it back with getExtra.
    tabla.pasarAExtra(0, "Id");
    // One width for the one visible column.
    int[] anchos =
        { 100 };
    UtilI.fillTable(tablaMarcas, anchos, tabla);
  }

  //Component initialization
  private void buildComponents()
  {
    buttonGroup1 = new ButtonGroup();
    jPanel1 = new JPanel();
    btnCancelar = new JButton();
    btnAceptar = new JButton();
    btnAgregar = new JButton();
    lblSeleccion = new JLabel();
    campoBusqueda = new JTextField();
    lblBuscar = new JLabel();
    jPanel2 = new JPanel();
    jPanel3 = new JPanel();
    radioActivos = new JRadioButton();
    radioInactivos = new JRadioButton();
    radioAmbos = new JRadioButton();
    jScrollPane1 = new JScrollPane();
    tablaMarcas = new JTable();

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle("Seleccione Marca");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    jPanel1.setLayout(new AbsoluteLayout());
    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    jPanel1.add(btnCancelar, new AbsoluteConstraints(270, 468, -1, -1));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    jPanel1.add(btnAceptar, new AbsoluteConstraints(189, 468, -1, -1));

    btnAgregar.setText("Agregar");
    btnAgregar.addActionListener(this);
    jPanel1.add(btnAgregar, new AbsoluteConstraints(18, 468, -1, -1));

    lblSeleccion.setText("o seleccione de la lista :");
    jPanel1.add(lblSeleccion, new AbsoluteConstraints(18, 63, -1, -1));

    // Down arrow in the search field moves into the table through keyPressed.
    campoBusqueda.addKeyListener(this);
    jPanel1.add(campoBusqueda, new AbsoluteConstraints(18, 36, 110, -1));

    lblBuscar.setText("Busque por parte del nombre :");
    jPanel1.add(lblBuscar, new AbsoluteConstraints(18, 18, -1, -1));

    jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

    jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

    // The three status buttons share buttonGroup1; Activos starts selected, which matches the
    // default status in loadMarcas.
    buttonGroup1.add(radioActivos);
    radioActivos.setSelected(true);
    radioActivos.setText("Activos");
    radioActivos.addItemListener(this);
    jPanel3.add(radioActivos);

    buttonGroup1.add(radioInactivos);
    radioInactivos.setText("Inactivos");
    radioInactivos.addItemListener(this);
    jPanel3.add(radioInactivos);

    buttonGroup1.add(radioAmbos);
    radioAmbos.setText("Ambos");
    radioAmbos.addItemListener(this);
    jPanel3.add(radioAmbos);

    jPanel2.add(jPanel3);

    jPanel1.add(jPanel2, new AbsoluteConstraints(81, 432, 270, -1));

    // Placeholder model; filterTable refills the table through UtilI.fillTable.
    tablaMarcas.setModel(new DefaultTableModel(new Object[0][], new String[]
                                               {
                                               "C\u00f3digo",
                                               "Descripción", "Stock"
    }
                                               ));
    // Key and mouse listeners on the table give acceptance by Enter and double-click.
    tablaMarcas.addKeyListener(this);
    tablaMarcas.addMouseListener(this);
    jScrollPane1.setViewportView(tablaMarcas);

    jPanel1.add(jScrollPane1, new AbsoluteConstraints(18, 81, 324, 351));

    getContentPane().add(jPanel1, new AbsoluteConstraints(0, 0, 360, 504));

    pack();
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == btnCancelar)
      cancel(e);
    else if (e.getSource() == btnAceptar)
      accept(e);
    else if (e.getSource() == btnAgregar)
      addMarca(e);
  }

  public void itemStateChanged(ItemEvent e)
  {
    if (e.getSource() == radioActivos)
      onActivosSelected(e);
    else if (e.getSource() == radioInactivos)
      onInactivosSelected(e);
    else if (e.getSource() == radioAmbos)
      onAmbosSelected(e);
  }

  /**
   * Routes Down in the search field and Enter in the table; other keys are left alone.
   */
  public void keyPressed(KeyEvent e)
  {
    if (e.getSource() == campoBusqueda)
      moveDownInTable(e);
    else if (e.getSource() == tablaMarcas)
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
    if (e.getSource() == tablaMarcas)
      selectOnDoubleClick(e);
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
   * Accepts only on a click count of exactly 2 with a row selected.
   */
  private void selectOnDoubleClick(MouseEvent e)
  {
    if (e.getClickCount() != 2)
      return;
    if (tablaMarcas.getSelectedRow() == -1)
      return;
    captureSelection();
    saveAndClose();
  }

  /**
   * Maps the selected view row to an id through the extra column, then finds the Brand with that
   * id in marcas. If none matches, seleccionado keeps its previous value. accept calls this
   * without checking, relying on Aceptar being enabled only with a selected row.
   */
  private void captureSelection()
  {
    int row = tablaMarcas.getSelectedRow();
    int id = ( (Integer) tabla.getExtra(row, "Id")).intValue();
    for (Iterator iterator = marcas.iterator(); iterator.hasNext(); )
    {
      Brand brand = (Brand) iterator.next();
      if (brand.id == id)
      {
        seleccionado = brand;
        return;
      }
    }
  }

  private void acceptOnEnter(KeyEvent e)
  {
    if (e.getKeyCode() != e.VK_ENTER)
      return;
    if (tablaMarcas.getSelectedRow() == -1)
      return;
    captureSelection();
    saveAndClose();
  }

  /**
   * Each status handler reloads only for the button that became selected, so one switch causes one
   * fetch, not two.
   */
  private void onAmbosSelected(ItemEvent e)
  {
    if (radioAmbos.isSelected())
    {
      loadMarcas();
      updateButtons();
      campoBusqueda.requestFocus();
    }
  }

  private void onInactivosSelected(ItemEvent e)
  {
    if (radioInactivos.isSelected())
    {
      loadMarcas();
      updateButtons();
      campoBusqueda.requestFocus();
    }
  }

  private void onActivosSelected(ItemEvent e)
  {
    if (radioActivos.isSelected())
    {
      loadMarcas();
      updateButtons();
      campoBusqueda.requestFocus();
    }
  }

  /**
   * Example: with 5 rows and none selected, Down selects row 0; with row 4 selected, it stays at
   * row 4. Focus then moves to the table, so further arrows navigate it directly.
   */
  private void moveDownInTable(KeyEvent e)
  {
    if (e.getKeyCode() != e.VK_DOWN)
      return;
    int row = tablaMarcas.getSelectedRow();
    if (row == -1)
    {
      if (tabla.size() > 0)
        tablaMarcas.setRowSelectionInterval(0, 0);
    }
    else if (row < tabla.size() - 1)
      tablaMarcas.setRowSelectionInterval(row + 1, row + 1);
    tablaMarcas.requestFocus();
  }

  /**
   * If getBrand fails, the error is shown, the dialog stays open and seleccionado still holds the
   * entry from the list.
   */
  private void saveAndClose()
  {
    // reemplaza la marca de la lista por el registro completo
    try
    {
      seleccionado = AppContext.DataAccess.getBrand(
          AppContext.Session, ( (Brand) seleccionado).id);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    setVisible(true);
    dispose();
  }

  /**
   * If BrandDialog yields no result, the selection dialog stays open. Otherwise the new brand
   * becomes the selection without the getBrand refetch.
   */
  private void addMarca(ActionEvent event)
  {
    BrandDialog dialog = new BrandDialog(this, true, -1, true);
    if (dialog.getResult() == null)
      return;
    seleccionado = dialog.getResult();
    setVisible(false);
    dispose();
  }

  /**
   * Reachable only with a selected row, because updateButtons disables Aceptar otherwise.
   */
  private void accept(ActionEvent e)
  {
    captureSelection();
    saveAndClose();
  }

  private void cancel(ActionEvent e)
  {
    setVisible(false);
    dispose();
  }

  /**
   * A Brand after a successful selection or creation, null after cancel or close; it is typed as
   * Object, so callers cast.
   */
  public Object getSeleccionado()
  {
    return seleccionado;
  }

  /** Closes the dilog */
  private void closeDialog(WindowEvent e)
  {
    setVisible(false);
    dispose();
  }

  private ButtonGroup buttonGroup1;
  private JPanel jPanel1;
  private JButton btnCancelar;
  private JButton btnAceptar;
  private JButton btnAgregar;
  private JLabel lblSeleccion;
  private JTextField campoBusqueda;
  private JLabel lblBuscar;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JRadioButton radioActivos;
  private JRadioButton radioInactivos;
  private JRadioButton radioAmbos;
  private JScrollPane jScrollPane1;
  private JTable tablaMarcas;
}

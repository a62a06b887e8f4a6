/*
 * Shows, creates, edits and deletes global product price lists in a modal dialog with three tabs:
 * general values, margin rules by code, and rounding flags. An integer mode in modoLlegada (1
 * empty, 2 showing, 3 adding, 4 editing) decides which buttons and fields are live, and every
 * handler that changes it then calls habilitarSegunModo. The PriceList in lista is the shared
 * working copy: cargarLista and buscar replace it, cargarFields copies it into the widgets, and
 * guardarLista copies checked widget values back before inserting or updating through
 * AppContext.DataAccess. Margin-rule edits change lista.marginRules in memory only; the next save
 * stores them and Cancel drops them by reloading.
 */
package facturacion.cliente;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.MarginRule;
import facturacion.ent.PriceList;
import reutil.VObtCualquierCosa;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/*
 * dialogo de definicion de listas de precios globales
 */


public class PriceListDialog2 extends JDialog

      implements ActionListener, KeyListener, MouseListener{

  //contenedores principales
  private JPanel contentPanel;
  private JPanel panelBotones;


  /**
   * Makes the two visibility radios exclusive; cargarFields selects one from
   * lista.visibleInProducts and guardarLista turns alwaysShownRadio back into 1 or 0.
   */
  private ButtonGroup groupVisibilidad;
  /**
   * Groups the Margen and Precio priority radios so only one is selected; guardarLista reads them
   * only for base lists, since a derived list is always saved with PRIORITY_FACTOR.
   */
  private ButtonGroup groupModoPrecio;

  //botones "principales"
  private JButton botonBuscar;
  /**
   * Enabled only in mode 2, so a deletion targets the list currently held in lista.
   */
  private JButton botonEliminar;
  private JButton botonAgregar;
  private JButton botonModificar;
  /**
   * Save and Cancel are live only in modes 3 and 4; guardarLista also checks this button's enabled
   * state, so pressing Enter in the difference fields does nothing outside those modes.
   */
  private JButton botonGuardar;
  private JButton botonCancelar;


  //dato mostrado
  private PriceList lista = new PriceList();

  //modo: 1=sin lista, 2=mostrando una lista, 3=agregando, 4=modificando
  private int modoLlegada = 1;


  private JTabbedPane tabbedPane;
  private JPanel panelGeneral;
  private JLabel nameLabel;
  private JTextField nombreField;
  private JLabel visibilityLabel;
  private JRadioButton alwaysShownRadio;
  private JRadioButton notShownRadio;
  private JLabel maxDiscountLabel;
  private JLabel initialPercentLabel;
  private JTextField maxDescuField;
  private JLabel starredNoteNewLabel;
  private JLabel starredNoteExistingLabel;
  private JCheckBox cbPonderable;
  private JLabel asteriskVisibilityLabel;

  /**
   * CardLayout host with two cards, "factor" (panelDiferencia, derived list) and "margen"
   * (panelMargen, base list); the names passed to UtilI.showCard must match the names used when
   * the cards are added.
   */
  private JPanel panelValores;
  /**
   * Derived-list card; enterNombre checks whether it is visible to tell that the list being added
   * is derived.
   */
  private JPanel panelDiferencia;
  private JLabel differencePLabel;
  private JLabel differenceSLabel;
  private JTextField differenceSField;
  private JLabel serviceDefaultNoteLabel;
  private JLabel asteriskDifferenceSLabel;
  private JLabel productDefaultNoteLabel;
  private JLabel asteriskPLabel;
  /**
   * Product difference in percent; editable only in edit modes and only once lista.baseListId is
   * positive, so a base must be picked before a new derived list can be given its differences.
   */
  private JTextField differencePField;
  private JLabel differenceExplanationLabel;
  private JLabel differenceExampleLabel;
  private JLabel baseListLabel;
  /**
   * Read-only name of the base list. agregar writes "?" here for a new derived list, and
   * guardarLista treats any text here while lista.baseListId is still 0 as a derived list whose
   * base was never chosen.
   */
  private JTextField baseField;
  /**
   * Opens the base-list selector; habilitarSegunModo enables it in mode 3 only, so the base can be
   * picked only while a list is being added.
   */
  private JButton browseBaseButton;
  private JLabel deltaNoteLabel;
  private JLabel positiveNoteLabel;

  private JPanel panelMargen;
  private JLabel marginPLabel;
  private JLabel dollarLabel;
  private JLabel marginSLabel;
  private JTextField marginSField;
  /**
   * Additional value for products, kept as a whole number: guardarLista accepts only an integer
   * here (per its warning), and cargarFields shows the stored value rounded to 0 decimals.
   */
  private JTextField sumaNuevoField;
  private JLabel sumaNuevoLabel;
  private JLabel servicePercentNoteLabel;
  private JLabel productPercentNoteLabel;
  private JLabel postMarginNoteLabel;
  private JLabel asteriskAdditionalLabel;
  private JLabel asteriskMarginSLabel;
  private JLabel asteriskMarginPLabel;
  private JTextField marginPField;
  private JLabel priorityNoteLabel;
  /**
   * Selected means PRIORITY_MARGIN when a base list is saved.
   */
  private JRadioButton rbtPMargen;
  private JRadioButton rbtPPrecio;

  //aqui se mantiene el margen por codigo
  private Informe reportDataCodigos;
  private JPanel marginsPanel;
  private JLabel marginsExplanationLabel;
  private JScrollPane scrollPaneMargenesCodigo;
  /**
   * Rows follow lista.marginRules in the same order, so the selected row index doubles as an index
   * into that list for editing (double click) and for deletion (Delete key).
   */
  private JTable tableMargenesCodigo;
  private JLabel addProductNoteLabel;
  private JPanel panelAgregaDb;

  /**
   * Adds a margin-by-code rule, unlike botonAgregar, which starts a new list; enabled only in
   * modes 3 and 4.
   */
  private JButton botonAgregarDb;

  private JPanel roundingPanel;
  private JPanel roundingOptionsPanel;
  private JCheckBox cbNetos;
  private JCheckBox cbBrutos;
  private JLabel roundingNoteLabel;
  private JCheckBox cbRedondeoPonderamiento;
  private JLabel roundingRulesLabel;
  private JLabel roundingMenuLabel;

  /**
   * globalId -1 opens the dialog empty in mode 1; any other value is loaded through cargarLista
   * before the window is shown.
   */
  public PriceListDialog2(JFrame frame, boolean modal, int globalId){
    super(frame, modal);


    construirComponentes();
    // Must run after construirComponentes, since it writes into the fields and table built there.
    cargarLista(globalId);


    // cargarLista already sets mode 2 after a successful load; this sets it again only when the
    // requested list was loaded, and the button states are then recomputed from the final mode.
    if (globalId!=-1 && lista.id==globalId) modoLlegada=2;
    habilitarSegunModo();

    UtilI.showWindow(this);
  }

  //manejo de enabled de botones y campos, segun modo
  private void habilitarSegunModo(){

    // Search and new list are offered only when nothing is being edited (modes 1 and 2), so in
    // modes 3 and 4 another list cannot replace the edited one without Save or Cancel first.
    botonBuscar.setEnabled(modoLlegada==1 || modoLlegada==2);
    botonAgregar.setEnabled(modoLlegada==1 || modoLlegada==2);
    botonModificar.setEnabled(modoLlegada==2);
    botonEliminar.setEnabled(modoLlegada==2);

    botonGuardar.setEnabled(modoLlegada==3 || modoLlegada==4);
    botonCancelar.setEnabled(modoLlegada==3 || modoLlegada==4);

    botonAgregarDb.setEnabled(modoLlegada==3 || modoLlegada==4);


    // The base list can be chosen only while adding (mode 3).
    browseBaseButton.setEnabled(modoLlegada==3);

    // Both difference fields need a chosen base (baseListId > 0) as well as an edit mode;
    // buscarListaBase calls this method again after setting the base, so the fields unlock at
    // once.
    differencePField.setEditable(lista.baseListId>0 && (modoLlegada==3 || modoLlegada==4));
    differenceSField.setEditable(lista.baseListId>0 && (modoLlegada==3 || modoLlegada==4));

    nombreField.setEditable(modoLlegada==3 || modoLlegada==4);
    marginPField.setEditable(modoLlegada==3 || modoLlegada==4);
    marginSField.setEditable(modoLlegada==3 || modoLlegada==4);

    // The additional value is editable only when AppContext.extraValueEnabled allows it, besides
    // the edit modes.
    sumaNuevoField.setEditable(AppContext.extraValueEnabled && (modoLlegada==3 || modoLlegada==4));

    maxDescuField.setEditable(modoLlegada==3 || modoLlegada==4);

    rbtPMargen.setEnabled(modoLlegada==3 || modoLlegada==4);
    rbtPPrecio.setEnabled(modoLlegada==3 || modoLlegada==4);
    alwaysShownRadio.setEnabled(modoLlegada==3 || modoLlegada==4);
    notShownRadio.setEnabled(modoLlegada==3 || modoLlegada==4);

    cbNetos.setEnabled(modoLlegada==3 || modoLlegada==4);
    cbBrutos.setEnabled(modoLlegada==3 || modoLlegada==4);

    cbRedondeoPonderamiento.setEnabled(modoLlegada==3 || modoLlegada==4);

    cbPonderable.setEnabled(modoLlegada==3 || modoLlegada==4);

  }
  //se carga una lista segun su id, o una nueva si es -1
  private void cargarLista(int id){

    // -1 resets to a new PriceList, clears the dialog's fields and returns to mode 1; used after
    // delete, on Cancel in mode 3 and at the start of agregar.
    if (id==-1){
      lista = new PriceList();
      UtilI.clearFields(this, true);
      modoLlegada=1;
      habilitarSegunModo();
      return;
    }

    try {
      // If loading fails, the error is shown and the method returns before cargarFields, so the
      // previous lista, fields and mode stay as they were.
      lista = AppContext.DataAccess.loadPriceList(AppContext.Session, id, false);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    cargarFields();
    modoLlegada=2;
    habilitarSegunModo();

  }

  //se cargan en los fields correspondientes a partir de la lista mostrada
  private void cargarFields(){

    // A baseListId of 0 marks a base list, shown with the margin card; a positive id marks a
    // derived list, shown with the difference card.
    if (lista.baseListId==0) UtilI.showCard(panelValores, "margen");
    else UtilI.showCard(panelValores, "factor");

    nombreField.setText(lista.name);
    // Cleared first, so a base list never keeps a base name left over from the list shown before
    // it.
    baseField.setText("");

    if (lista.baseListId>0){
      try {
        String nombreBase = AppContext.DataAccess.getPriceListName(AppContext.Session, lista.baseListId);
        baseField.setText(nombreBase);
      } catch (Exception e) {
        UtilI.showError(this, e);
        // Margins, visibility, rounding flags and the rule table are still filled below.
      }


      //al mostrar, se convierte del factor al %
      UtilI.setDecimal(differencePField, Util.quitarCeros(lista.productFactor.subtract(BigDecimal.ONE).multiply(new BigDecimal(100))));
      // Worked example: a stored factor of 0.9 gives (0.9 - 1) * 100 = -10, shown as -10 percent;
      // 1.15 gives 15. guardarLista applies the reverse conversion.
      UtilI.setDecimal(differenceSField, Util.quitarCeros(lista.serviceFactor.subtract(BigDecimal.ONE).multiply(new BigDecimal(100))));


    }

    // Margins are filled for both kinds of list, though only the margin card shows them; a derived
    // list keeps its stored margins through a save, because guardarLista reads the margin fields
    // only for base lists.
    UtilI.setDecimal(marginPField, lista.productMargin, true);
    UtilI.setDecimal(marginSField, lista.serviceMargin, true);

    UtilI.setDecimal(sumaNuevoField, Util.round(lista.additionalValue, 0));
    UtilI.setDecimal(maxDescuField, lista.maxDiscount, true);

    // Any value other than 1 selects "No se muestra".
    if (lista.visibleInProducts==1) alwaysShownRadio.setSelected(true);
    else notShownRadio.setSelected(true);


    // Only PRIORITY_MARGIN selects Margen; PRIORITY_PRICE and PRIORITY_FACTOR, which guardarLista
    // gives every derived list, both select Precio.
    if (lista.priorityMode==PriceList.PRIORITY_MARGIN)
      rbtPMargen.setSelected(true);
    else rbtPPrecio.setSelected(true);

    // Stored flags are 0/1 integers and only 1 ticks a box, matching how guardarLista writes them
    // back.
    cbNetos.setSelected(lista.roundNetPrices==1);
    cbBrutos.setSelected(lista.roundGrossPrices==1);
    cbRedondeoPonderamiento.setSelected(lista.roundWeightedPrices==1);
    cbPonderable.setSelected(lista.weightedPricing==1);

    // Runs last, so the rule table reflects the lista just shown.
    refrescarTablaCodigos();

  }
  //rearma el reportData con las reglas de margen por codigo, y lo carga a la tabla
  //-NO hay sort, se mantiene el orden de la lista
  private void refrescarTablaCodigos(){

    // Titles follow the order in which each row Vector is filled below: position, code text,
    // margin, additional value, max discount.
    String[] etiquetas = {"Lugar", "Texto en C\u00f3digo", "% Margen",
    "Valor adic", "% M\u00e1x.Descto."};

    // A new Informe is built on every call, so the table is regenerated from lista.marginRules
    // each time instead of being patched.
    reportDataCodigos = new Informe("");

    // Iterating by index with no sorting keeps row j equal to marginRules.get(j), which
    // borrarRegla and modificarRegla rely on.
    for (int j=0; j<lista.marginRules.size(); j++){

      MarginRule margenCodigo = (MarginRule) lista.marginRules.get(j);

      Vector vRegistro = new Vector();
      // Any position other than MarginRule.AT_START is displayed as "Al Final".
      if (margenCodigo.position==MarginRule.AT_START) vRegistro.add("Al Principio");
      else vRegistro.add("Al Final");
      vRegistro.add(margenCodigo.codeText);
      vRegistro.add(margenCodigo.margin);
      vRegistro.add(margenCodigo.additionalValue);
      vRegistro.add(margenCodigo.maxDiscount);
      reportDataCodigos.agregarFila(vRegistro);

    }

    reportDataCodigos.setTitulosColumnas(etiquetas);
    // Column indexes 2 and 3 are "% Margen" and "Valor adic".
    reportDataCodigos.formatearCifras(new int[]{2, 3});

    // Five widths, one for each of the five titles above.
    int anchosCols[]={21, 21, 19, 19, 20};

    UtilI.fillTable(tableMargenesCodigo, anchosCols, reportDataCodigos);

  }

  /**
   * inicializa componentes.
   */
  private void construirComponentes(){

    // The groups are created before the radios are added to them further down.
    groupVisibilidad = new ButtonGroup();
    groupModoPrecio = new ButtonGroup();



    //parte principal o contenedor principal
    contentPanel = new JPanel();
    tabbedPane = new JTabbedPane();
    panelGeneral = new JPanel();
    nameLabel = new JLabel();
    nombreField = new JTextField();
    visibilityLabel = new JLabel();
    alwaysShownRadio = new JRadioButton();
    notShownRadio = new JRadioButton();
    maxDiscountLabel = new JLabel();
    initialPercentLabel = new JLabel();
    maxDescuField = new JTextField();
    starredNoteNewLabel = new JLabel();
    starredNoteExistingLabel = new JLabel();
    cbPonderable = new JCheckBox();
    asteriskVisibilityLabel = new JLabel();
    panelValores = new JPanel();
    panelDiferencia = new JPanel();
    differencePLabel = new JLabel();
    differenceSLabel = new JLabel();
    differenceSField = new JTextField();
    serviceDefaultNoteLabel = new JLabel();
    asteriskDifferenceSLabel = new JLabel();
    productDefaultNoteLabel = new JLabel();
    asteriskPLabel = new JLabel();
    differencePField = new JTextField();
    differenceExplanationLabel = new JLabel();
    differenceExampleLabel = new JLabel();
    baseListLabel = new JLabel();
    baseField = new JTextField();
    browseBaseButton = new JButton();
    positiveNoteLabel = new JLabel();
    deltaNoteLabel = new JLabel();
    panelMargen = new JPanel();
    marginPLabel = new JLabel();
    dollarLabel = new JLabel();
    marginSLabel = new JLabel();
    marginSField = new JTextField();
    sumaNuevoField = new JTextField();
    sumaNuevoLabel = new JLabel();
    servicePercentNoteLabel = new JLabel();
    productPercentNoteLabel = new JLabel();
    postMarginNoteLabel = new JLabel();
    asteriskAdditionalLabel = new JLabel();
    asteriskMarginSLabel = new JLabel();
    asteriskMarginPLabel = new JLabel();
    marginPField = new JTextField();
    priorityNoteLabel = new JLabel();
    rbtPMargen = new JRadioButton();
    rbtPPrecio = new JRadioButton();
    marginsPanel = new JPanel();
    marginsExplanationLabel = new JLabel();
    scrollPaneMargenesCodigo = new JScrollPane();
    tableMargenesCodigo = new JTable();
    addProductNoteLabel = new JLabel();
    panelAgregaDb = new JPanel();
    botonAgregarDb = new JButton();
    roundingPanel = new JPanel();
    roundingOptionsPanel = new JPanel();
    cbNetos = new JCheckBox();
    cbBrutos = new JCheckBox();
    roundingNoteLabel = new JLabel();
    cbRedondeoPonderamiento = new JCheckBox();
    roundingRulesLabel = new JLabel();
    roundingMenuLabel = new JLabel();
    panelBotones = new JPanel();
    botonBuscar = new JButton();
    botonEliminar = new JButton();
    botonAgregar = new JButton();
    botonModificar = new JButton();
    botonGuardar = new JButton();
    botonCancelar = new JButton();

    //caracteristicas del contenedor y varios
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Definici\u00f3n de Listas de Precios GLOBALES");
    getContentPane().setLayout(new AbsoluteLayout());

    //contentPanel
    contentPanel.setLayout(new AbsoluteLayout());


    panelGeneral.setLayout(new AbsoluteLayout());

    nameLabel.setText("Nombre");
    panelGeneral.add(nameLabel, new AbsoluteConstraints(27, 27, -1, -1));

    // Enter in the name field goes through actionPerformed to enterNombre.
    nombreField.addActionListener(this);
    panelGeneral.add(nombreField, new AbsoluteConstraints(117, 27, 189, -1));

    visibilityLabel.setText("Visibilidad de los precios de la lista en fichas de productos y servicios :");
    panelGeneral.add(visibilityLabel, new AbsoluteConstraints(27, 261, -1, -1));

    groupVisibilidad.add(alwaysShownRadio);
    // Default choices before any list is loaded; cargarFields sets the radios from the loaded
    // list.
    alwaysShownRadio.setSelected(true);
    alwaysShownRadio.setText("Siempre se muestra en fichas de PRODUCTOS");
    panelGeneral.add(alwaysShownRadio, new AbsoluteConstraints(207, 288, -1, -1));

    groupVisibilidad.add(notShownRadio);
    notShownRadio.setText("No se muestra");
    panelGeneral.add(notShownRadio, new AbsoluteConstraints(99, 288, -1, -1));

    maxDiscountLabel.setText("M\u00e1x.Descto.");
    panelGeneral.add(maxDiscountLabel, new AbsoluteConstraints(27, 225, -1, -1));

    initialPercentLabel.setText("% (inicial)");
    panelGeneral.add(initialPercentLabel, new AbsoluteConstraints(162, 225, -1, -1));

    panelGeneral.add(maxDescuField, new AbsoluteConstraints(117, 225, 45, -1));

    starredNoteNewLabel.setForeground(new Color(255, 0, 0));
    starredNoteNewLabel.setText("(*) S\u00f3lo son los valores que van a tomar los productos NUEVOS.");
    panelGeneral.add(starredNoteNewLabel, new AbsoluteConstraints(18, 396, -1, -1));

    starredNoteExistingLabel.setForeground(new Color(255, 0, 0));
    starredNoteExistingLabel.setText("(*) Para modificar en productos EXISTENTES use \"Modificar Listas de Precios\".");
    panelGeneral.add(starredNoteExistingLabel, new AbsoluteConstraints(18, 414, -1, -1));

    cbPonderable.setText("Permite ponderamiento de precios seg\u00fan cantidad");
    panelGeneral.add(cbPonderable, new AbsoluteConstraints(18, 333, -1, -1));

    asteriskVisibilityLabel.setForeground(new Color(255, 0, 0));
    asteriskVisibilityLabel.setText("(*)");
    panelGeneral.add(asteriskVisibilityLabel, new AbsoluteConstraints(504, 225, -1, -1));

    // Card container: panelDiferencia is added below as "factor" and panelMargen as "margen".
    panelValores.setLayout(new CardLayout());

    panelDiferencia.setLayout(new AbsoluteLayout());

    differencePLabel.setText("Diferencia(P)");
    panelDiferencia.add(differencePLabel, new AbsoluteConstraints(18, 27, -1, -1));

    differenceSLabel.setText("Diferencia(S)");
    panelDiferencia.add(differenceSLabel, new AbsoluteConstraints(18, 54, -1, -1));

    differenceSField.addActionListener(this);
    panelDiferencia.add(differenceSField, new AbsoluteConstraints(108, 54, 45, -1));

    serviceDefaultNoteLabel.setText("(por defecto, para SERVICIOS, c/r a precio en Lista Base)");
    panelDiferencia.add(serviceDefaultNoteLabel, new AbsoluteConstraints(153, 54, -1, -1));

    asteriskDifferenceSLabel.setForeground(new Color(255, 0, 0));
    asteriskDifferenceSLabel.setText("(*)");
    panelDiferencia.add(asteriskDifferenceSLabel, new AbsoluteConstraints(495, 54, -1, -1));

    productDefaultNoteLabel.setText("(por defecto, para PRODUCTOS, c/r a precio en Lista Base)");
    panelDiferencia.add(productDefaultNoteLabel, new AbsoluteConstraints(153, 27, -1, -1));

    asteriskPLabel.setForeground(new Color(255, 0, 0));
    asteriskPLabel.setText("(*)");
    panelDiferencia.add(asteriskPLabel, new AbsoluteConstraints(495, 27, -1, -1));

    differencePField.addActionListener(this);
    panelDiferencia.add(differencePField, new AbsoluteConstraints(108, 27, 45, -1));

    differenceExplanationLabel.setText("Valores porcentuales indicando la diferencia de precios c/respecto a la lista base.");
    panelDiferencia.add(differenceExplanationLabel, new AbsoluteConstraints(18, 81, -1, -1));

    differenceExampleLabel.setText("Por ejemplo, un \"-10\" significa que los precios ser\u00e1n un 10% m\u00e1s baratos.");
    panelDiferencia.add(differenceExampleLabel, new AbsoluteConstraints(18, 99, -1, -1));

    baseListLabel.setText("Lista Base ?");
    panelDiferencia.add(baseListLabel, new AbsoluteConstraints(18, 0, -1, -1));

    // Never typed into; buscarListaBase, cargarFields and agregar write its text.
    baseField.setEditable(false);
    panelDiferencia.add(baseField, new AbsoluteConstraints(108, 0, 189, -1));

    //boton Browse
    browseBaseButton.setText("...");
    browseBaseButton.addActionListener(this);
    panelDiferencia.add(browseBaseButton, new AbsoluteConstraints(297, 0, -1, -1));

    deltaNoteLabel.setText("En otras pantallas, para abreviar, tambi\u00e9n se le llama 'Delta'.");
    panelDiferencia.add(deltaNoteLabel, new AbsoluteConstraints(18, 135, -1, -1));

    positiveNoteLabel.setText("Un valor positivo significa un recargo.");
    panelDiferencia.add(positiveNoteLabel, new AbsoluteConstraints(18, 117, -1, -1));

    panelValores.add(panelDiferencia, "factor");

    panelMargen.setLayout(new AbsoluteLayout());

    marginPLabel.setText("Margen(P)");
    panelMargen.add(marginPLabel, new AbsoluteConstraints(18, 0, -1, -1));

    dollarLabel.setText("$");
    panelMargen.add(dollarLabel, new AbsoluteConstraints(99, 0, -1, -1));

    marginSLabel.setText("Margen(S)");
    panelMargen.add(marginSLabel, new AbsoluteConstraints(18, 27, -1, -1));

    panelMargen.add(marginSField, new AbsoluteConstraints(108, 27, 45, -1));

    panelMargen.add(sumaNuevoField, new AbsoluteConstraints(108, 54, 81, -1));

    sumaNuevoLabel.setText("Valor adic.(P)");
    panelMargen.add(sumaNuevoLabel, new AbsoluteConstraints(18, 54, -1, -1));

    servicePercentNoteLabel.setText("% (por defecto, para SERVICIOS, c/r a precio venta en ficha)");
    panelMargen.add(servicePercentNoteLabel, new AbsoluteConstraints(153, 27, -1, -1));

    productPercentNoteLabel.setText("% (por defecto, para PRODUCTOS, c/r al costo)");
    panelMargen.add(productPercentNoteLabel, new AbsoluteConstraints(153, 0, -1, -1));

    postMarginNoteLabel.setText("(por defecto, para PRODUCTOS, post.a aplicar margen)");
    panelMargen.add(postMarginNoteLabel, new AbsoluteConstraints(189, 54, -1, -1));

    asteriskAdditionalLabel.setForeground(new Color(255, 0, 0));
    asteriskAdditionalLabel.setText("(*)");
    panelMargen.add(asteriskAdditionalLabel, new AbsoluteConstraints(495, 54, -1, -1));

    asteriskMarginSLabel.setForeground(new Color(255, 0, 0));
    asteriskMarginSLabel.setText("(*)");
    panelMargen.add(asteriskMarginSLabel, new AbsoluteConstraints(495, 27, -1, -1));

    asteriskMarginPLabel.setForeground(new Color(255, 0, 0));
    asteriskMarginPLabel.setText("(*)");
    panelMargen.add(asteriskMarginPLabel, new AbsoluteConstraints(495, 0, -1, -1));

    panelMargen.add(marginPField, new AbsoluteConstraints(108, 0, 45, -1));

    priorityNoteLabel.setText("Al agregar producto nuevo, quedar\u00e1 teniendo prioridad su:   (QM)");
    panelMargen.add(priorityNoteLabel, new AbsoluteConstraints(18, 81, -1, -1));

    groupModoPrecio.add(rbtPMargen);
    rbtPMargen.setSelected(true);
    rbtPMargen.setText("Margen");
    panelMargen.add(rbtPMargen, new AbsoluteConstraints(108, 102, -1, -1));

    groupModoPrecio.add(rbtPPrecio);
    rbtPPrecio.setText("Precio");
    panelMargen.add(rbtPPrecio, new AbsoluteConstraints(189, 102, -1, -1));

    panelValores.add(panelMargen, "margen");

    panelGeneral.add(panelValores, new AbsoluteConstraints(9, 54, 531, 153));

    tabbedPane.addTab("Principal", panelGeneral);

    //segundo, en el tabbedPane: la tablita con reglas de margen por codigo
    marginsPanel.setLayout(new AbsoluteLayout());

    marginsExplanationLabel.setText("M\u00e1rgenes y % m\u00e1x.descto seg\u00fan prefijo o sufijo del c\u00f3digo");
    marginsPanel.add(marginsExplanationLabel, new AbsoluteConstraints(18, 27, -1, -1));


    // Placeholder model with four empty rows and no columns, in place until refrescarTablaCodigos
    // fills the table through UtilI.fillTable.
    tableMargenesCodigo.setModel(new DefaultTableModel(
      new Object[][] {
        new Object[0],
        new Object[0],
        new Object[0],
        new Object[0]
      },
      new String[0]
      ));
    // The mouse listener handles double clicks that edit a rule, and the key listener handles the
    // Delete key that removes one.
    tableMargenesCodigo.addMouseListener(this);
    tableMargenesCodigo.addKeyListener(this);


    scrollPaneMargenesCodigo.setViewportView(tableMargenesCodigo);

    marginsPanel.add(scrollPaneMargenesCodigo, new AbsoluteConstraints(18, 63, 486, 252));

    addProductNoteLabel.setText("(esto s\u00f3lo opera al AGREGAR un PRODUCTO nuevo)");
    marginsPanel.add(addProductNoteLabel, new AbsoluteConstraints(18, 45, -1, -1));

    panelAgregaDb.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

    botonAgregarDb.setText("Agregar");
    botonAgregarDb.addActionListener(this);
    panelAgregaDb.add(botonAgregarDb);

    marginsPanel.add(panelAgregaDb, new AbsoluteConstraints(279, 315, 225, 27));

    tabbedPane.addTab("M\u00e1rgenes seg\u00fan c\u00f3digo", marginsPanel);

    //tercero, el tab de redondeo
    roundingPanel.setLayout(new AbsoluteLayout());

    roundingOptionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 3));

    cbNetos.setText("Precios Netos");
    roundingOptionsPanel.add(cbNetos);

    cbBrutos.setText("Precios Brutos");
    roundingOptionsPanel.add(cbBrutos);

    roundingPanel.add(roundingOptionsPanel, new AbsoluteConstraints(63, 117, 369, 27));

    roundingNoteLabel.setText("Los precios dados mediante un MARGEN, se redondear\u00e1n para:");
    roundingPanel.add(roundingNoteLabel, new AbsoluteConstraints(27, 90, -1, -1));

    cbRedondeoPonderamiento.setText("Redondear al aplicar ponderaci\u00f3n de precios seg\u00fan cantidad(si aplica)");
    roundingPanel.add(cbRedondeoPonderamiento, new AbsoluteConstraints(18, 171, -1, -1));

    roundingRulesLabel.setText("Las reglas de redondeo se pueden definir en men\u00fa:");
    roundingPanel.add(roundingRulesLabel, new AbsoluteConstraints(27, 252, -1, -1));

    roundingMenuLabel.setText("Precios->Opciones->Reglas de redondeo de Precios");
    roundingPanel.add(roundingMenuLabel, new AbsoluteConstraints(27, 270, -1, -1));

    tabbedPane.addTab("Redondeo", roundingPanel);

    contentPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 549, 468));


    //panelBotones
    panelBotones.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 5));


    botonBuscar.setText("Buscar");
    botonBuscar.addActionListener(this);
    panelBotones.add(botonBuscar);


    botonEliminar.setText("Eliminar");
    botonEliminar.addActionListener(this);
    panelBotones.add(botonEliminar);


    botonAgregar.setText("Agregar");
    botonAgregar.addActionListener(this);
    panelBotones.add(botonAgregar);


    botonModificar.setText("Modificar");
    botonModificar.addActionListener(this);
    panelBotones.add(botonModificar);

    botonGuardar.setText("Guardar");
    botonGuardar.addActionListener(this);
    panelBotones.add(botonGuardar);

    botonCancelar.setText("Cancelar");
    botonCancelar.addActionListener(this);
    panelBotones.add(botonCancelar);


    contentPanel.add(panelBotones, new AbsoluteConstraints(0, 477, 549, 36));

    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 549, 522));

    // Sizes the dialog from the absolute-layout bounds set above.
    pack();
  }

  @Override
  public void actionPerformed(ActionEvent event){

    // Dispatches on the identity of the event source; each listened component maps to one handler,
    // and Enter in either difference field saves.
    if (event.getSource()==nombreField) enterNombre(event);

    else if (event.getSource()==differencePField) enterDiferenciaP(event);

    else if (event.getSource()==browseBaseButton) buscarListaBase(event);

    else if (event.getSource()==botonAgregarDb) agregarRegla(event);

    else if (event.getSource()==botonBuscar) buscar(event);
    else if (event.getSource()==botonEliminar) eliminar(event);
    else if (event.getSource()==botonAgregar) agregar(event);
    else if (event.getSource()==botonModificar) modificar(event);
    else if (event.getSource()==botonGuardar) guardar(event);
    else if (event.getSource()==botonCancelar) cancelar(event);

    else if (event.getSource()==differenceSField) enterDiferenciaS(event);

  }

  @Override
  public void keyPressed(KeyEvent event){
    // Only key presses in the rule table are handled; borrarRegla itself filters for the Delete
    // key.
    if (event.getSource()==tableMargenesCodigo) borrarRegla(event);
  }
  @Override
  public void keyReleased(KeyEvent event){}
  @Override
  public void keyTyped(KeyEvent event){}

  @Override
  public void mouseClicked(MouseEvent event){
    // Fires on every click; modificarRegla acts only when the click count is 2.
    if (event.getSource()==tableMargenesCodigo) modificarRegla(event);
  }
  @Override
  public void mouseEntered(MouseEvent event){}
  @Override
  public void mouseExited(MouseEvent event){}
  @Override
  public void mousePressed(MouseEvent event){}
  @Override
  public void mouseReleased(MouseEvent event){}

  /**
   * BUSCAR buscar
   */
  private void buscar(ActionEvent event){

    // Selector limited to PriceList.PRODUCTS lists; a null result means nothing was chosen, and
    // the current display stays as it is.
    PriceListDialog selector = new PriceListDialog(this, true, PriceList.PRODUCTS, false);

    if (selector.getResult()==null) return;

    // The returned object becomes the working list directly, with no further loadPriceList call,
    // and is shown in mode 2.
    lista = (PriceList) selector.getResult();
    cargarFields();
    modoLlegada=2;
    habilitarSegunModo();

  }

  /**
   * BUSCAR modificar
   */
  private void modificar(ActionEvent event){
    // Only unlocks editing; the fields already hold lista's values, and a save in mode 4 goes to
    // updatePriceList.
    modoLlegada=4;
    habilitarSegunModo();
  }

  /**
   * BUSCAR cancelar
   */
  private void cancelar(ActionEvent event){

    // Drops in-memory edits, including margin-rule changes: a list being added is discarded and
    // the dialog emptied, while an edited list is reloaded from storage by its id.
    if (modoLlegada==3) cargarLista(-1);
    else cargarLista(lista.id);

  }

  /**
   * BUSCAR eliminar
   */
  private void eliminar(ActionEvent event){
    // Returns without deleting unless the user confirms.
    if (!UtilI.confirm(this, "Est\u00e1 seguro de eliminarla?")) return;

    try {
      AppContext.DataAccess.deletePriceList(AppContext.Session, lista.id);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Reached only when the deletion succeeded; on failure the list stays shown in mode 2.
    cargarLista(-1);
  }

  /**
   * BUSCAR guardar
   */
  private void guardar(ActionEvent event){

    // Same entry point as Enter in the difference fields.
    guardarLista();

  }


  /**
   * BUSCAR AGREGAR
   */
  private void agregar(ActionEvent event){

    // Index 0 is a base list and index 1 a derived list; getISel below is compared with 0.
    String[] labels = {"Lista BASE",
                        "Lista DERIVADA (sus precios pueden ser iguales a los de otra lista, m\u00e1s un descuento o recargo)"};

    VObtCualquierCosa basicoDerivado = new VObtCualquierCosa(this, true, "Lista Base o Derivada?", labels);
    // A null result means the choice was dismissed, and the current list is left untouched.
    if (basicoDerivado.get()==null) return;

    // Resets lista and clears the fields before the defaults below are written, so the defaults
    // are not wiped.
    cargarLista(-1);

    maxDescuField.setText("0");
    sumaNuevoField.setText("0");
    marginSField.setText("0");
    rbtPMargen.setSelected(true);
    cbNetos.setSelected(true);
      cbBrutos.setSelected(true);
    cbRedondeoPonderamiento.setSelected(true);
    cbPonderable.setSelected(true);

    // Set before the card is chosen; the difference fields stay locked because the new lista has
    // no base yet.
    modoLlegada=3;
    habilitarSegunModo();

    //si es base o derivado, en el panelValores se despliega
    if (basicoDerivado.getISel()==0) UtilI.showCard(panelValores, "margen");
    else{
      UtilI.showCard(panelValores, "factor");
      // The "?" marks the new list as derived; guardarLista refuses to save while it is present
      // and no base has been picked.
      baseField.setText("?");
    }
    nombreField.requestFocus();
  }

  //agregar regla de margen
  private void agregarRegla(ActionEvent event){
    //se pre-cargan algunos valores por defecto de la lista
    MarginRule mr = new MarginRule();
    // Defaults come from lista's stored product margin, max discount and additional value, not
    // from the field contents, which are copied into lista only on save.
    mr.position=MarginRule.AT_START;
    mr.margin=lista.productMargin;
    mr.maxDiscount=lista.maxDiscount;
    mr.additionalValue=lista.additionalValue;

    MarginDialog2 ce;
    ce = new MarginDialog2(this, true, mr);

    // Null means the rule dialog was cancelled, so nothing is added.
    if (ce.getResult()==null) return;

    MarginRule mrRetorno;
    mrRetorno = (MarginRule) ce.getResult();

    //agregarla a la lista
    lista.marginRules.add(mrRetorno);
    // The new rule lives only in lista.marginRules until guardarLista stores the whole list.
    refrescarTablaCodigos();

    habilitarSegunModo();

  }

  //borrar regla de margen
  private void borrarRegla(KeyEvent ke){

    // 127 is the value of KeyEvent.VK_DELETE, so only the Delete key removes a rule.
    if (ke.getKeyCode()!=127) return;
    //solo en modo agregar o modificar
    if (modoLlegada != 3 && modoLlegada != 4) return;

    //se averigua que fila esta seleccionada
    int renglonData = tableMargenesCodigo.getSelectedRow();
    // -1 means no row is selected.
    if (renglonData==-1) return;

    //borrado en la lista
    lista.marginRules.remove(renglonData);
    // Rebuilding the table right after the removal keeps row indexes aligned with the list for the
    // next edit or delete.
    refrescarTablaCodigos();

    habilitarSegunModo();

  }

  //modificar regla de margen mediante doble-click
  private void modificarRegla(MouseEvent me){

    // Clicks are ignored outside modes 3 and 4, so rules cannot change while a list is only being
    // shown.
    if (modoLlegada != 3 && modoLlegada != 4) return;

    //renglon de la tabla que esta resaltado
    int renglonData = tableMargenesCodigo.getSelectedRow();
    if (renglonData==-1) return;


    //si fue con dobleclick
    if (me.getClickCount()==2){

      //como prefill, la regla que esta seleccionada
      MarginRule mr = (MarginRule) lista.marginRules.get(renglonData);
      // The selected rule is passed as the prefill, and only a non-null result replaces the entry
      // at the same index.
      MarginDialog2 ce = new MarginDialog2(this, true, mr);

      if (ce.getResult()==null) return;

      MarginRule mrRetorno = (MarginRule) ce.getResult();

      //reemplazarla en la lista
      lista.marginRules.set(renglonData, mrRetorno);
      refrescarTablaCodigos();
      habilitarSegunModo();
  }
  }

  /**
   * LISTA BASE buscar
   */
  private void buscarListaBase(ActionEvent event){

    // Same product-list selector as buscar; null means nothing was chosen.
    PriceListDialog selector = new PriceListDialog(this, true, PriceList.PRODUCTS, false);
    if (selector.getResult()==null) return;

    PriceList listaBase = (PriceList) selector.getResult();
    // A list that has a base of its own is rejected, so derivation stays one level deep: a derived
    // list points at a base list.
    if (listaBase.baseListId>0){
      UtilI.showWarning(this, "No puede seleccionar una lista derivada como lista base de otra lista");
      return;
    }

    // A positive baseListId lets habilitarSegunModo unlock the difference fields and passes the
    // base check in guardarLista.
    lista.baseListId = listaBase.id;

    baseField.setText(listaBase.name);
    habilitarSegunModo();

    differencePField.requestFocus();
  }


  //enter en differencePField
  private void enterDiferenciaP(ActionEvent event){
    // Enter in the product difference saves; guardarLista returns at once unless Save is enabled.
    guardarLista();
  }

  //enter en nombre
  private void enterNombre(ActionEvent event){
    //si se muestra el panel de lista derivada, se busca la lista base
  if (panelDiferencia.isVisible() && modoLlegada==3) buscarListaBase(null);

  }

  /**
   * enter en field de differenceSField
   */
  private void enterDiferenciaS(ActionEvent event){
    // Enter in the service difference saves the same way as in the product field.
    guardarLista();
  }


  /**
   * guardarLista guardar
   */
  private void guardarLista(){

    // Guard for the Enter-key paths: outside modes 3 and 4 nothing is checked or saved.
    if (!botonGuardar.isEnabled()) return;

    UtilI.commitEdits(this);

    // An empty name stops the save before any value is copied into lista.
    if (nombreField.getText().length()==0){
      UtilI.showWarning(this,
      "Debe indicar el NOMBRE");
      return;
    }

    // For a derived list started by agregar, baseField holds "?" until buscarListaBase puts in a
    // real name and id; text present with baseListId still 0 means the base was never chosen.
    if (baseField.getText().length()>0
     && lista.baseListId==0){
      UtilI.showWarning(this,
      "Ya que indic\u00f3 que esta es una lista derivada, debe indicar cual es su lista base");
      return;
    }

    //si es derivado, la lista se alimenta con los factores
    if (lista.baseListId>0){

      // Checked against a lower bound of -100 and at most 2 decimals, per the warning; -100
      // percent corresponds to a factor of 0.
      if (!Validador.esBD(differencePField.getText(), new BigDecimal(-100), false, 2)){
        UtilI.showWarning(this,
          "Debe indicar una Diferencia correcta para productos. M\u00e1ximo 2 decimales.");
        return;
      }

      if (!Validador.esBD(differenceSField.getText(), new BigDecimal(-100), false, 2)){
        UtilI.showWarning(this,
          "Debe indicar una Diferencia correcta para servicios. M\u00e1ximo 2 decimales.");
        return;
      }

      //al guardar, se convierte del % al factor
      lista.productFactor=UtilI.getDecimal(differencePField)
          .divide(new BigDecimal(100), 4, 4).add(BigDecimal.ONE);

      // Worked example: -10 becomes -10 / 100 = -0.1000 (scale 4, rounding mode 4, which is
      // BigDecimal.ROUND_HALF_UP), plus 1 gives 0.9000; 12.5 gives 1.1250. cargarFields reverses
      // this for display.
      lista.serviceFactor=UtilI.getDecimal(differenceSField)
          .divide(new BigDecimal(100), 4, 4).add(BigDecimal.ONE);

      //redondeo
      lista.productFactor=Util.quitarCeros(lista.productFactor);
      lista.serviceFactor=Util.quitarCeros(lista.serviceFactor);

      // Derived lists always get PRIORITY_FACTOR; the Margen and Precio radios are not read in
      // this branch.
      lista.priorityMode=PriceList.PRIORITY_FACTOR;

    }

    else{

      // The product margin is checked against a lower bound of 0 and the service margin against
      // -100, both with at most 2 decimals, per the warnings.
      if (!Validador.esBD(marginPField.getText(), 0L, true, 2)){
        UtilI.showWarning(this, "Debe indicar un margen para productos correcto. M\u00e1ximo 2 decimales.");
        return;
      }

      if (!Validador.esBD(marginSField.getText(), -100L, true, 2)){
        UtilI.showWarning(this, "Debe indicar un margen para servicios correcto. M\u00e1ximo 2 decimales.");
        return;
      }

      // Checked only in this base-list branch, but copied into lista below for both kinds of list.
      if (!Validador.esLong(sumaNuevoField.getText(), 0L)){
        UtilI.showWarning(this, "Debe indicar un valor adicional inicial correcto. Entero sin decimales.");
        return;
      }

      lista.productMargin=UtilI.getDecimal(marginPField);
      lista.serviceMargin=UtilI.getDecimal(marginSField);
      lista.priorityMode=PriceList.PRIORITY_MARGIN;
      // Margin priority unless Precio is selected.
      if (rbtPPrecio.isSelected()) lista.priorityMode=PriceList.PRIORITY_PRICE;

    }

    // This check applies to both kinds of list.
    if (!Validador.esBD(maxDescuField.getText(), 0L, true, 2)){
      UtilI.showWarning(this,
        "Debe indicar un % m\u00e1ximo descuento correcto. M\u00e1ximo 2 decimales.");
      return;
    }

    // The name and the remaining values are copied only after every check above has passed.
    lista.name = nombreField.getText();

    lista.additionalValue = UtilI.getDecimal(sumaNuevoField);
    lista.maxDiscount = UtilI.getDecimal(maxDescuField);

    //se indica que esta asociada a productos
    lista.appliesTo = PriceList.PRODUCTS;

    // Each flag is reset to 0 and raised to 1 when its radio or box is set, giving the 0/1 values
    // that cargarFields reads back.
    lista.visibleInProducts=0;

    if (alwaysShownRadio.isSelected()) lista.visibleInProducts=1;

    lista.roundNetPrices=0;
    if (cbNetos.isSelected()) lista.roundNetPrices=1;

    lista.roundGrossPrices=0;
    if (cbBrutos.isSelected()) lista.roundGrossPrices=1;

    lista.roundWeightedPrices=0;
    if (cbRedondeoPonderamiento.isSelected()) lista.roundWeightedPrices=1;

    lista.weightedPricing = cbPonderable.isSelected() ? 1 : 0;

    // Mode 3 inserts and keeps the returned id in lista.id, so a later Cancel or Modificar works
    // on the saved row; mode 4 updates the existing row.
    if (modoLlegada == 3){
      try {
        lista.id=AppContext.DataAccess.insertPriceList(AppContext.Session, lista);
      } catch (Exception e) {
        // On failure the mode stays 3 or 4, so the user can correct the values and save again.
        UtilI.showError(this, e);
        return;
      }
    }
    else{
      try {
        AppContext.DataAccess.updatePriceList(AppContext.Session, lista);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
    }


    // After a successful save the list is shown read-only in mode 2.
    modoLlegada = 2;
    habilitarSegunModo();
  }



}//PriceListDialog2

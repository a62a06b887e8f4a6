/*
 * A modal Swing dialog for finding, creating, editing, saving, annulling, deleting, renumbering,
 * previewing, printing and emailing one label work order. A single WorkOrder3 instance is shared
 * by every handler. Picker buttons write ids straight into it, the three tables are rebuilt from
 * its lists, and saveOrder copies the text fields into it only after checking them in a fixed
 * order. The int mode field (1 to 4) is the state machine. Each action sets mode and then calls
 * updateButtonStates, which derives every enabled or editable flag from mode, the row selections,
 * the quote link, the annulled flag and permission 1740. Construction builds the widgets, checks
 * permissions, attaches listeners and only then loads data and shows the window.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Cylinder;
import facturacion.ent.Die;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.InspectionEntry;
import facturacion.ent.ItemLista;
import facturacion.ent.PantoneColor;
import facturacion.ent.PressEntry;
import facturacion.ent.Quote;
import facturacion.ent.SubstrateOption;
import facturacion.ent.WorkOrder3;
import reutil.VObtCualquierCosa;
import reutil.DateTimeDialog;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.PdfViewer;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener. Every button and menu item except btnMenu registers this as its
 * ActionListener and is told apart by source identity in actionPerformed. The three tables send
 * key presses to keyPressed, and btnMenu alone sends mouse presses to mousePressed.
 */
public class WorkOrderDialog3 extends JDialog implements ActionListener, KeyListener, MouseListener
{
   /** 1: inicial, buscar o agregar
    * 2: orden cargada, modificar, imprimir
    * 3: nueva, grabar, cancelar
    * 4: modificar, grabar, cancelar
    */
   private int mode;
   /**
    * This is the order being shown or edited. loadOrder, deleteOrder and loadFromQuote replace it
    * with a new object instead of clearing it. The picker methods and the table add and remove
    * handlers change it at once, while the text fields reach it only through saveOrder.
    */
   private WorkOrder3 workOrder;

   private JButton btnAddOrder;
   private JButton btnAddPressHours;
   private JButton btnAddPantone;
   private JButton btnAddRevisor;
   private JButton btnAnnul;
   private JButton btnSearch;
   private JButton btnCancel;
   private JButton btnZCylinders;
   private JButton btnPickClient;
   private JButton btnDelete;
   private JButton btnEditSetting;
   private JButton btnEndPressHours;
   private JButton btnEndRevisor;
   private javax.swing.ButtonGroup optionGroup;
   private JButton btnSave;
   private JButton btnPrint;
   private JButton btnStartPressHours;
   private JButton btnStartRevisor;
   private JButton btnMenu;
   private JButton btnModify;
   private JButton btnPickPress;
   private JButton btnPreview;
   private JButton btnPickSubstrate;
   private JButton btnPickDie;
   private JComboBox comboShape;
   private JLabel lblOrderNumber;
   private JLabel lblLabelForm;
   private JLabel lblPress;
   private JLabel lblZCylinders;
   private JLabel lblBands;
   private JLabel lblDevelopment;
   private JLabel lblRepetitions;
   private JLabel lblDieType;
   private JLabel lblStrokes;
   private JLabel lblCheckedLabels;
   private JLabel lblSubstrate;
   private JLabel lblQuoteNumber;
   private JLabel lblSubstrateWidth;
   private JLabel lblMm;
   private JLabel lblLabelsPerRoll;
   private JLabel lblRequestedLabels;
   private JLabel lblClient;
   private JLabel lblMetersToPrint;
   private JLabel lblPurchaseOrder;
   private JLabel lblText;
   private JLabel lblNotes;
   private JLabel lblAdvance;
   private JLabel lblWorkHours;
   private JLabel lblEntryDate;
   private JLabel lblRepetition;
   private JLabel lblColors;
   private JLabel lblWidth;
   private JLabel lblVarnish;
   private JPanel mainPanel;
   private JPanel pressButtonsPanel;
   private JPanel qualityPanel;
   private JPanel rootPanel;
   private JPanel pantoneButtonsPanel;
   private JPanel dimensionsPanel;
   private JPanel pantonePanel;
   private JPanel formatPanel;
   private JPanel buttonsPanel;
   private JPanel pressHoursPanel;
   private JScrollPane scrollRevisor;
   private JScrollPane scrollPantone;
   private JScrollPane scrollPressHours;
   private JScrollPane scrollNotes;
   private javax.swing.JTabbedPane tabs;

   private javax.swing.JMenuItem menuEmail;
   private javax.swing.JMenuItem menuCorrectNumber;
   private javax.swing.JPopupMenu popupMenu;
   private JRadioButton rbYes;
   private JRadioButton rbNo;
   private JTable tablePressHours;
   private JTable tablePantone;
   private JTable tableRevisor;
   private JTextField fieldWidth;
   private JTextField fieldSubstrateWidth;
   private JTextField fieldAdvance;
   private JTextField fieldZCylinders;
   private JTextField fieldClient;
   private JTextField fieldDevelopment;
   private JTextField fieldLabelsPerRoll;
   private JTextField fieldEntryDate;
   private JTextField fieldWorkHours;
   private JTextField fieldMeters;
   private JTextField fieldBands;
   private JTextField fieldColors;
   private JTextField fieldQuoteNumber;
   private JTextField fieldCheckedLabels;
   private JTextField fieldRequestedLabels;
   private JTextField fieldStrokes;
   private JTextField fieldRepetitions;
   private JTextField fieldOrderNumber;
   private JTextArea fieldNotes;
   private JTextField fieldPurchaseOrder;
   private JTextField fieldPress;
   private JTextField fieldRepetition;
   private JTextField fieldSubstrate;
   private JTextField fieldText;
   private JTextField fieldDieType;

   /**
    * Opens with no order chosen. When desdeCotizacion is true it goes straight into the quote
    * flow, which first asks whether to load from a quote. Otherwise it opens the order-number
    * search.
    */
   public WorkOrderDialog3(JFrame parent, boolean modal, boolean desdeCotizacion)
   {
      super(parent, modal);
      initialize(-1, -1, desdeCotizacion, -1);
   }

   /**
    * Opens the order with the given number and type directly, ending in mode 2 when it loads and
    * in mode 1 with a blank order when it does not.
    */
   public WorkOrderDialog3(JDialog parent, boolean modal, int numero, int tipo)
   {
      super(parent, modal);
      initialize(numero, tipo, false, -1);
   }

   /**
    * The steps run in this order for a reason. The components must exist before the permission
    * message, the listeners and updateButtonStates can use them. The window is shown last, so it
    * first appears in the state the load left it in. A rejected opening disposes the dialog before
    * any listener is attached or any data is read.
    */
   private void initialize(int numberToLoad, int typeToLoad, boolean fromQuote, int QuoteNumberToLoad)
   {
      buildComponents();
      // Either of the two permissions is enough to open the dialog. Which actions are then allowed
      // is narrowed later in updateButtonStates.
      if (!Permiso.ok(1740) && !Permiso.ok(1744))
      {
         UtilI.showMessage(this, "No tiene permiso para consultar Orden de Trabajo.");
         dispose();
         return;
      }

      fieldRepetitions.getDocument().addDocumentListener(new RepetitionsDocumentHandler(this));
      // The start and end buttons need a selected row (see updateButtonStates), so the handlers
      // that receive this dialog are hooked to each table's row-selection model.
      tablePressHours.getSelectionModel().addListSelectionListener(new WorkOrderSelectionHandler(this));
      tableRevisor.getSelectionModel().addListSelectionListener(new WorkOrderSelectionHandlerTwo(this));


      // A number of -1 means no order was requested. The dialog starts in mode 1 with an empty
      // order, and the quote flow or the search then sets its own mode if the user goes through
      // with it.
      if (numberToLoad == -1)
      {
         // Inicializar orden
         workOrder = new WorkOrder3();
         mode = 1;
         updateButtonStates();
         if (fromQuote)
            loadFromQuote(QuoteNumberToLoad);
         else
            searchOrderNote(null);
      }
      else
      {
         // The evaluation build refuses to open a given order here, just as searchOrderNote
         // refuses a search.
         if (UtilI.versionEvaluacion)
         {
            UtilI.showWarning(this, "En versi\u00f3n de evaluaci\u00f3n no puede revisar Orden de Trabajo");
            dispose();
            return;
         }

         // Abrir orden número X
         if (loadOrder(numberToLoad, typeToLoad))
            mode = 2;
         else
         {
            // The failed load left the earlier value in place, so a fresh empty order is installed
            // to keep workOrder non-null for updateButtonStates.
            workOrder = new WorkOrder3();
            mode = 1;
         }
         
         updateButtonStates();
      }

      UtilI.showWindow(this);
   }

   /**
    * Recomputes every enabled and editable flag from the current state. It is called after each
    * change to mode, the order, the lists or the selection. The later blocks only ever disable
    * things, so the annulled and permission rules override the mode rules. For example, an order
    * loaded from a quote in mode 4 has client, varnish, colors, width, advance, substrate and
    * requested labels locked, while bands, repetitions, meters and the other fields stay editable.
    */
   final void updateButtonStates()
   {
      // pag "Datos Principales"
      int indice = tablePressHours.getSelectedRow();
      // The start and end actions write into the list element at the selected row index, so they
      // stay disabled until a row is selected.
      btnStartPressHours.setEnabled((mode == 3 || mode == 4) && indice != -1);
      btnEndPressHours.setEnabled((mode == 3 || mode == 4) && indice != -1);

      indice = tableRevisor.getSelectedRow();
      btnStartRevisor.setEnabled((mode == 3 || mode == 4) && indice != -1);
      btnEndRevisor.setEnabled((mode == 3 || mode == 4) && indice != -1);

      btnCancel.setEnabled(mode == 3 || mode == 4);
      btnSearch.setEnabled(mode == 2 || mode == 1);
      btnAddOrder.setEnabled(mode == 2 || mode == 1);
      btnPreview.setEnabled(mode == 2);
      btnPrint.setEnabled(mode == 2);
      btnModify.setEnabled(mode == 2);
      btnSave.setEnabled(mode == 3 || mode == 4);
      btnDelete.setEnabled(mode == 2);
      btnAnnul.setEnabled(mode == 2);
      btnMenu.setEnabled(mode == 2);
      menuCorrectNumber.setEnabled(mode == 2);

      fieldPurchaseOrder.setEditable(mode == 3 || mode == 4);
      comboShape.setEnabled(mode == 3 || mode == 4);
      fieldText.setEditable(mode == 3 || mode == 4);

      btnEditSetting.setEnabled(mode == 3 || mode == 4);
      btnPickPress.setEnabled(mode == 3 || mode == 4);
      btnZCylinders.setEnabled(mode == 3 || mode == 4);
      btnAddPantone.setEnabled(mode == 3 || mode == 4);

      btnAddPressHours.setEnabled(mode == 3 || mode == 4);
      btnAddRevisor.setEnabled(mode == 3 || mode == 4);

      fieldNotes.setEditable(mode == 3 || mode == 4);

      // A nonzero quoteNumber marks an order whose values were copied from a quote line in
      // loadFromQuote. Those copied inputs are locked, so they keep matching that line.
      btnPickClient.setEnabled((mode == 3 || mode == 4) && workOrder.quoteNumber == 0);
      rbYes.setEnabled((mode == 3 || mode == 4) && workOrder.quoteNumber == 0);
      rbNo.setEnabled((mode == 3 || mode == 4) && workOrder.quoteNumber == 0);
      fieldColors.setEditable((mode == 3 || mode == 4) && workOrder.quoteNumber == 0);
      fieldWidth.setEditable((mode == 3 || mode == 4) && workOrder.quoteNumber == 0);
      fieldAdvance.setEditable((mode == 3 || mode == 4) && workOrder.quoteNumber == 0);
      btnPickSubstrate.setEnabled((mode == 3 || mode == 4) && workOrder.quoteNumber == 0);

      fieldBands.setEditable(mode == 3 || mode == 4);
      fieldRepetitions.setEditable(mode == 3 || mode == 4);
      fieldSubstrateWidth.setEditable(mode == 3 || mode == 4);
      fieldMeters.setEditable(mode == 3 || mode == 4);
      btnPickDie.setEnabled(mode == 3 || mode == 4);
      fieldStrokes.setEditable(mode == 3 || mode == 4);
      fieldWorkHours.setEditable(mode == 3 || mode == 4);
      fieldLabelsPerRoll.setEditable(mode == 3 || mode == 4);
      fieldRequestedLabels.setEditable((mode == 3 || mode == 4) && workOrder.quoteNumber == 0);
      fieldCheckedLabels.setEditable(mode == 3 || mode == 4);
      // -----------------------------
      menuEmail.setEnabled(mode == 2);

      // Delete is left enabled here, so an annulled order can still be removed; deleteOrder uses a
      // separate service call for annulled orders.
      if (workOrder != null && workOrder.annulled == 1)
      {
         // Orden de trabajo ANULADA
         btnModify.setEnabled(false);
         btnPreview.setEnabled(false);
         btnPrint.setEnabled(false);
         btnAnnul.setEnabled(false);
         menuEmail.setEnabled(false);
      }

      // Opening needs permission 1740 or 1744 (see initialize). Without 1740, a loaded order can
      // still be viewed, previewed and printed, but it cannot be added, saved, modified, deleted,
      // annulled or renumbered.
      if (!Permiso.ok(1740))
      {
         btnAddOrder.setEnabled(false);
         btnSave.setEnabled(false);
         btnModify.setEnabled(false);
         btnDelete.setEnabled(false);
         btnAnnul.setEnabled(false);
         menuCorrectNumber.setEnabled(false);
      }
   }

   /**
    * Creates and places every widget with absolute pixel coordinates on a single tab, "Datos
    * Principales". It wires each control to this dialog and ends with pack. Nothing in it reads
    * workOrder, so it can run before any order exists.
    */
   private void buildComponents()
   {
      popupMenu = new javax.swing.JPopupMenu();
      menuCorrectNumber = new javax.swing.JMenuItem();
      menuEmail = new javax.swing.JMenuItem();
      optionGroup = new javax.swing.ButtonGroup();
      rootPanel = new JPanel();
      tabs = new javax.swing.JTabbedPane();
      mainPanel = new JPanel();
      lblOrderNumber = new JLabel();
      fieldOrderNumber = new JTextField();
      lblEntryDate = new JLabel();
      lblColors = new JLabel();
      lblLabelForm = new JLabel();
      fieldEntryDate = new JTextField();
      fieldClient = new JTextField();
      fieldColors = new JTextField();
      btnEditSetting = new JButton();
      qualityPanel = new JPanel();
      lblRequestedLabels = new JLabel();
      fieldRequestedLabels = new JTextField();
      fieldCheckedLabels = new JTextField();
      lblCheckedLabels = new JLabel();
      btnAddRevisor = new JButton();
      scrollRevisor = new JScrollPane();
      tableRevisor = new JTable();
      btnStartRevisor = new JButton();
      btnEndRevisor = new JButton();
      lblLabelsPerRoll = new JLabel();
      fieldLabelsPerRoll = new JTextField();
      lblClient = new JLabel();
      lblQuoteNumber = new JLabel();
      fieldQuoteNumber = new JTextField();
      comboShape = new JComboBox();
      dimensionsPanel = new JPanel();
      lblWidth = new JLabel();
      fieldWidth = new JTextField();
      lblAdvance = new JLabel();
      fieldAdvance = new JTextField();
      lblRepetition = new JLabel();
      fieldRepetition = new JTextField();
      pantonePanel = new JPanel();
      scrollPantone = new JScrollPane();
      tablePantone = new JTable();
      pantoneButtonsPanel = new JPanel();
      btnAddPantone = new JButton();
      formatPanel = new JPanel();
      lblBands = new JLabel();
      lblRepetitions = new JLabel();
      fieldRepetitions = new JTextField();
      fieldBands = new JTextField();
      lblVarnish = new JLabel();
      lblPress = new JLabel();
      fieldPress = new JTextField();
      btnPickPress = new JButton();
      lblZCylinders = new JLabel();
      lblDevelopment = new JLabel();
      fieldZCylinders = new JTextField();
      fieldDevelopment = new JTextField();
      btnZCylinders = new JButton();
      lblDieType = new JLabel();
      fieldDieType = new JTextField();
      btnPickDie = new JButton();
      lblStrokes = new JLabel();
      fieldStrokes = new JTextField();
      lblWorkHours = new JLabel();
      lblSubstrate = new JLabel();
      lblSubstrateWidth = new JLabel();
      lblMetersToPrint = new JLabel();
      fieldMeters = new JTextField();
      fieldSubstrateWidth = new JTextField();
      fieldSubstrate = new JTextField();
      fieldWorkHours = new JTextField();
      pressHoursPanel = new JPanel();
      scrollPressHours = new JScrollPane();
      tablePressHours = new JTable();
      pressButtonsPanel = new JPanel();
      btnAddPressHours = new JButton();
      btnStartPressHours = new JButton();
      btnEndPressHours = new JButton();
      lblMm = new JLabel();
      btnPickClient = new JButton();
      rbYes = new JRadioButton();
      rbNo = new JRadioButton();
      btnPickSubstrate = new JButton();
      lblPurchaseOrder = new JLabel();
      fieldPurchaseOrder = new JTextField();
      lblText = new JLabel();
      fieldText = new JTextField();
      scrollNotes = new JScrollPane();
      fieldNotes = new JTextArea();
      lblNotes = new JLabel();
      buttonsPanel = new JPanel();
      btnSearch = new JButton();
      btnAddOrder = new JButton();
      btnDelete = new JButton();
      btnAnnul = new JButton();
      btnModify = new JButton();
      btnSave = new JButton();
      btnCancel = new JButton();
      btnPreview = new JButton();
      btnPrint = new JButton();
      btnMenu = new JButton();

      menuCorrectNumber.setText("Corregir el N\u00famero del Documento");
      menuCorrectNumber.addActionListener(this);
      popupMenu.add(menuCorrectNumber);

      menuEmail.setText("Enviar PDF por e-mail");
      menuEmail.addActionListener(this);
      popupMenu.add(menuEmail);

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Consulta de Orden de Trabajo");
      getContentPane().setLayout(new AbsoluteLayout());

      rootPanel.setLayout(new AbsoluteLayout());

      mainPanel.setLayout(new AbsoluteLayout());

      lblOrderNumber.setText("N\u00b0 O.T.");
      mainPanel.add(lblOrderNumber, new AbsoluteConstraints(558, 18, -1, -1));

      fieldOrderNumber.setEditable(false);
      fieldOrderNumber.setFont(new java.awt.Font("Tahoma", 1, 11));
      fieldOrderNumber.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      mainPanel.add(fieldOrderNumber, new AbsoluteConstraints(639, 18, 81, -1));

      lblEntryDate.setText("Fecha Ingreso");
      mainPanel.add(lblEntryDate, new AbsoluteConstraints(558, 72, -1, -1));

      lblColors.setText("N\u00b0 Colores");
      mainPanel.add(lblColors, new AbsoluteConstraints(18, 72, -1, -1));

      lblLabelForm.setText("Forma Etiqueta");
      mainPanel.add(lblLabelForm, new AbsoluteConstraints(18, 45, -1, -1));

      fieldEntryDate.setEditable(false);
      fieldEntryDate.setFont(new java.awt.Font("Tahoma", 1, 11));
      fieldEntryDate.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      mainPanel.add(fieldEntryDate, new AbsoluteConstraints(639, 72, 81, -1));

      fieldClient.setEditable(false);
      mainPanel.add(fieldClient, new AbsoluteConstraints(99, 18, 270, -1));

      mainPanel.add(fieldColors, new AbsoluteConstraints(99, 72, 72, -1));

      btnEditSetting.setText("...");
      btnEditSetting.addActionListener(this);
      mainPanel.add(btnEditSetting, new AbsoluteConstraints(720, 72, -1, -1));

      qualityPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true), "Control de Calidad", 0, 0, new java.awt.Font("Tahoma", 1, 11)));
      qualityPanel.setLayout(new AbsoluteLayout());

      lblRequestedLabels.setText("N\u00b0 Etiquetas Solicitadas");
      qualityPanel.add(lblRequestedLabels, new AbsoluteConstraints(18, 27, -1, -1));

      fieldRequestedLabels.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      qualityPanel.add(fieldRequestedLabels, new AbsoluteConstraints(153, 27, 63, -1));

      fieldCheckedLabels.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      qualityPanel.add(fieldCheckedLabels, new AbsoluteConstraints(378, 27, 63, -1));

      lblCheckedLabels.setText("N\u00b0 Etiquetas Revisadas");
      qualityPanel.add(lblCheckedLabels, new AbsoluteConstraints(243, 27, -1, -1));

      btnAddRevisor.setText("Agregar...");
      btnAddRevisor.addActionListener(this);
      qualityPanel.add(btnAddRevisor, new AbsoluteConstraints(207, 153, -1, -1));

      // The four empty placeholder rows are shown only until the first refreshRevisorTable fills
      // the table from workOrder.inspections.
      tableRevisor.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {
            {null, null, null},
            {null, null, null},
            {null, null, null},
            {null, null, null}
         },
         new String [] {
            "Revisor", "Fecha y Hora Inicio", "Fecha y Hora T\u00e9rmino"
         }
         ));
      // The key listener is how the Delete key removes the selected inspection row in
      // removeRevisor.
      tableRevisor.addKeyListener(this);
      scrollRevisor.setViewportView(tableRevisor);

      qualityPanel.add(scrollRevisor, new AbsoluteConstraints(18, 90, 423, 63));

      btnStartRevisor.setText("Inicio..");
      btnStartRevisor.addActionListener(this);
      qualityPanel.add(btnStartRevisor, new AbsoluteConstraints(297, 153, -1, -1));

      btnEndRevisor.setText("T\u00e9rmino..");
      btnEndRevisor.addActionListener(this);
      qualityPanel.add(btnEndRevisor, new AbsoluteConstraints(369, 153, -1, -1));

      lblLabelsPerRoll.setText("Etiquetas x Rollo");
      qualityPanel.add(lblLabelsPerRoll, new AbsoluteConstraints(243, 54, -1, -1));

      qualityPanel.add(fieldLabelsPerRoll, new AbsoluteConstraints(378, 54, 63, -1));

      mainPanel.add(qualityPanel, new AbsoluteConstraints(315, 387, 459, 180));

      lblClient.setText("Cliente");
      mainPanel.add(lblClient, new AbsoluteConstraints(18, 18, -1, -1));

      lblQuoteNumber.setText("N\u00b0 Cotizaci\u00f3n");
      mainPanel.add(lblQuoteNumber, new AbsoluteConstraints(558, 45, -1, -1));

      fieldQuoteNumber.setEditable(false);
      fieldQuoteNumber.setFont(new java.awt.Font("Tahoma", 1, 11));
      fieldQuoteNumber.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      mainPanel.add(fieldQuoteNumber, new AbsoluteConstraints(639, 45, 81, -1));

      // The selected index is stored as workOrder.shape, and fillForm restores it with
      // setSelectedIndex. Stored values must therefore stay within 0..5, because JComboBox throws
      // IllegalArgumentException for an index outside its items. Reordering this list would also
      // change the meaning of saved orders. saveOrder rejects index 0, the placeholder.
      comboShape.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "- seleccione -", "Rect\u00e1ngulo", "Cuadrado", "C\u00edrculo", "\u00d3valo", "Especial" }));
      mainPanel.add(comboShape, new AbsoluteConstraints(99, 45, 135, -1));

      dimensionsPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true));
      dimensionsPanel.setLayout(new AbsoluteLayout());

      lblWidth.setText("Ancho");
      dimensionsPanel.add(lblWidth, new AbsoluteConstraints(18, 9, -1, -1));

      fieldWidth.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      dimensionsPanel.add(fieldWidth, new AbsoluteConstraints(81, 9, 72, -1));

      lblAdvance.setText("Avance");
      dimensionsPanel.add(lblAdvance, new AbsoluteConstraints(180, 9, -1, -1));

      fieldAdvance.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      dimensionsPanel.add(fieldAdvance, new AbsoluteConstraints(243, 9, 72, -1));

      lblRepetition.setText("Repetici\u00f3n");
      dimensionsPanel.add(lblRepetition, new AbsoluteConstraints(342, 9, -1, -1));

      // This field shows the computed repeatLength and is filled only by fillForm and
      // updateRepetitionFields. The editable field for the repetition count is fieldRepetitions,
      // in the output-format panel.
      fieldRepetition.setEditable(false);
      fieldRepetition.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      dimensionsPanel.add(fieldRepetition, new AbsoluteConstraints(414, 9, 72, -1));

      mainPanel.add(dimensionsPanel, new AbsoluteConstraints(270, 135, 504, 36));

      pantonePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "Pantone", 0, 0, new java.awt.Font("Tahoma", 1, 11)));
      pantonePanel.setLayout(new java.awt.BorderLayout());

      tablePantone.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {

         },
         new String [] {
            "Pantone"
         }
         ));
      // Delete on a selected row removes that Pantone through removePantone.
      tablePantone.addKeyListener(this);
      scrollPantone.setViewportView(tablePantone);

      pantonePanel.add(scrollPantone, java.awt.BorderLayout.CENTER);

      pantoneButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

      btnAddPantone.setText("Agregar");
      btnAddPantone.addActionListener(this);
      pantoneButtonsPanel.add(btnAddPantone);

      pantonePanel.add(pantoneButtonsPanel, java.awt.BorderLayout.SOUTH);

      mainPanel.add(pantonePanel, new AbsoluteConstraints(9, 126, 243, 207));

      formatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "Formato de Salida", 0, 0, new java.awt.Font("Tahoma", 1, 11)));
      formatPanel.setLayout(new AbsoluteLayout());

      lblBands.setText("N\u00b0Bandas");
      formatPanel.add(lblBands, new AbsoluteConstraints(18, 27, -1, -1));

      lblRepetitions.setText("N\u00b0 Repeticiones");
      formatPanel.add(lblRepetitions, new AbsoluteConstraints(18, 54, -1, -1));

      fieldRepetitions.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      formatPanel.add(fieldRepetitions, new AbsoluteConstraints(117, 54, 72, -1));

      fieldBands.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      formatPanel.add(fieldBands, new AbsoluteConstraints(117, 27, 72, -1));

      mainPanel.add(formatPanel, new AbsoluteConstraints(567, 180, 207, 90));

      lblVarnish.setText("Con Barniz?");
      mainPanel.add(lblVarnish, new AbsoluteConstraints(18, 99, -1, -1));

      lblPress.setText("Prensa");
      mainPanel.add(lblPress, new AbsoluteConstraints(288, 189, -1, -1));

      // Press, Z cylinders, development, die type and substrate are read-only. They change only
      // through their "..." pickers or through the repetition calculation.
      fieldPress.setEditable(false);
      mainPanel.add(fieldPress, new AbsoluteConstraints(378, 189, 90, -1));

      btnPickPress.setText("...");
      btnPickPress.addActionListener(this);
      mainPanel.add(btnPickPress, new AbsoluteConstraints(468, 189, -1, -1));

      lblZCylinders.setText("Z Cilindros");
      mainPanel.add(lblZCylinders, new AbsoluteConstraints(288, 216, -1, -1));

      lblDevelopment.setText("=>Desarrollo");
      mainPanel.add(lblDevelopment, new AbsoluteConstraints(288, 243, -1, -1));

      fieldZCylinders.setEditable(false);
      mainPanel.add(fieldZCylinders, new AbsoluteConstraints(378, 216, 90, -1));

      fieldDevelopment.setEditable(false);
      mainPanel.add(fieldDevelopment, new AbsoluteConstraints(378, 243, 90, -1));

      btnZCylinders.setText("...");
      btnZCylinders.addActionListener(this);
      mainPanel.add(btnZCylinders, new AbsoluteConstraints(468, 216, -1, -1));

      lblDieType.setText("Tipo Troquel");
      mainPanel.add(lblDieType, new AbsoluteConstraints(18, 432, -1, -1));

      fieldDieType.setEditable(false);
      mainPanel.add(fieldDieType, new AbsoluteConstraints(117, 432, 144, -1));

      btnPickDie.setText("...");
      btnPickDie.addActionListener(this);
      mainPanel.add(btnPickDie, new AbsoluteConstraints(261, 432, -1, -1));

      lblStrokes.setText("N\u00b0 Golpes");
      mainPanel.add(lblStrokes, new AbsoluteConstraints(18, 459, -1, -1));

      mainPanel.add(fieldStrokes, new AbsoluteConstraints(117, 459, 90, -1));

      lblWorkHours.setText("Horas de Trabajo");
      mainPanel.add(lblWorkHours, new AbsoluteConstraints(18, 486, -1, -1));

      lblSubstrate.setText("Sustrato");
      mainPanel.add(lblSubstrate, new AbsoluteConstraints(18, 351, -1, -1));

      lblSubstrateWidth.setText("Ancho Sustrato");
      mainPanel.add(lblSubstrateWidth, new AbsoluteConstraints(18, 378, -1, -1));

      lblMetersToPrint.setText("Metros a Imprimir");
      mainPanel.add(lblMetersToPrint, new AbsoluteConstraints(18, 405, -1, -1));

      mainPanel.add(fieldMeters, new AbsoluteConstraints(117, 405, 90, -1));

      mainPanel.add(fieldSubstrateWidth, new AbsoluteConstraints(117, 378, 90, -1));

      fieldSubstrate.setEditable(false);
      mainPanel.add(fieldSubstrate, new AbsoluteConstraints(117, 351, 144, -1));

      mainPanel.add(fieldWorkHours, new AbsoluteConstraints(117, 486, 90, -1));

      pressHoursPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "Horas Prensa", 0, 0, new java.awt.Font("Tahoma", 1, 11)));
      pressHoursPanel.setLayout(new java.awt.BorderLayout());

      tablePressHours.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {
            {null, null, null},
            {null, null, null},
            {null, null, null},
            {null, null, null}
         },
         new String [] {
            "Prensista", "Fecha y Hora Inicio", "Fecha y Hora T\u00e9rmino"
         }
         ));
      // Delete on a selected row removes that press-hours entry through removePressHours.
      tablePressHours.addKeyListener(this);
      scrollPressHours.setViewportView(tablePressHours);

      pressHoursPanel.add(scrollPressHours, java.awt.BorderLayout.CENTER);

      pressButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

      btnAddPressHours.setText("Agregar...");
      btnAddPressHours.addActionListener(this);
      pressButtonsPanel.add(btnAddPressHours);

      btnStartPressHours.setText("Inicio..");
      btnStartPressHours.addActionListener(this);
      pressButtonsPanel.add(btnStartPressHours);

      btnEndPressHours.setText("T\u00e9rmino..");
      btnEndPressHours.addActionListener(this);
      pressButtonsPanel.add(btnEndPressHours);

      pressHoursPanel.add(pressButtonsPanel, java.awt.BorderLayout.SOUTH);

      mainPanel.add(pressHoursPanel, new AbsoluteConstraints(315, 279, 459, 108));

      lblMm.setText("(mm)");
      mainPanel.add(lblMm, new AbsoluteConstraints(207, 380, -1, -1));

      btnPickClient.setText("...");
      btnPickClient.addActionListener(this);
      mainPanel.add(btnPickClient, new AbsoluteConstraints(369, 18, -1, -1));

      // Both radio buttons share optionGroup, so at most one can be selected. No button is
      // selected at first or after loadOrder(-1, -1) clears the group, and saveOrder refuses to
      // save until one is chosen.
      optionGroup.add(rbYes);
      rbYes.setText("S\u00cd");
      mainPanel.add(rbYes, new AbsoluteConstraints(99, 96, -1, -1));

      optionGroup.add(rbNo);
      rbNo.setText("NO");
      mainPanel.add(rbNo, new AbsoluteConstraints(144, 96, -1, -1));

      btnPickSubstrate.setText("...");
      btnPickSubstrate.addActionListener(this);
      mainPanel.add(btnPickSubstrate, new AbsoluteConstraints(261, 351, -1, -1));

      lblPurchaseOrder.setText("OC");
      mainPanel.add(lblPurchaseOrder, new AbsoluteConstraints(423, 18, -1, -1));

      fieldPurchaseOrder.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      mainPanel.add(fieldPurchaseOrder, new AbsoluteConstraints(450, 18, 81, -1));

      lblText.setText("Texto");
      mainPanel.add(lblText, new AbsoluteConstraints(252, 45, -1, -1));

      mainPanel.add(fieldText, new AbsoluteConstraints(297, 45, 234, -1));

      fieldNotes.setColumns(20);
      fieldNotes.setFont(new java.awt.Font("Monospaced", 0, 12));
      fieldNotes.setLineWrap(true);
      fieldNotes.setRows(5);
      scrollNotes.setViewportView(fieldNotes);

      mainPanel.add(scrollNotes, new AbsoluteConstraints(54, 513, 252, 54));

      lblNotes.setText("Obs:");
      mainPanel.add(lblNotes, new AbsoluteConstraints(18, 513, -1, -1));

      tabs.addTab("Datos Principales", mainPanel);

      rootPanel.add(tabs, new AbsoluteConstraints(0, 0, 792, 603));

      buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 1));

      btnSearch.setText("Buscar");
      btnSearch.addActionListener(this);
      buttonsPanel.add(btnSearch);

      btnAddOrder.setText("Agregar");
      btnAddOrder.addActionListener(this);
      buttonsPanel.add(btnAddOrder);

      btnDelete.setText("Eliminar");
      btnDelete.addActionListener(this);
      buttonsPanel.add(btnDelete);

      btnAnnul.setText("Anular");
      btnAnnul.addActionListener(this);
      buttonsPanel.add(btnAnnul);

      btnModify.setText("Modificar");
      btnModify.addActionListener(this);
      buttonsPanel.add(btnModify);

      btnSave.setText("Guardar");
      btnSave.addActionListener(this);
      buttonsPanel.add(btnSave);

      btnCancel.setText("Cancelar");
      btnCancel.addActionListener(this);
      buttonsPanel.add(btnCancel);

      btnPreview.setText("Preview");
      btnPreview.addActionListener(this);
      buttonsPanel.add(btnPreview);

      btnPrint.setText("Imprimir");
      btnPrint.addActionListener(this);
      buttonsPanel.add(btnPrint);

      btnMenu.setText("...");
      // A mouse listener is used instead of an ActionListener because showPopup needs the press
      // coordinates to place the menu under the pointer.
      btnMenu.addMouseListener(this);
      buttonsPanel.add(btnMenu);

      rootPanel.add(buttonsPanel, new AbsoluteConstraints(0, 612, 792, 27));

      getContentPane().add(rootPanel, new AbsoluteConstraints(0, 0, 792, 648));

      pack();
   }


   /**
    * Routes each action to its handler by comparing the event source with each field. "Agregar"
    * (btnAddOrder) goes to createFromQuote, which also offers a manual order.
    */
   @Override
   public void actionPerformed(ActionEvent event)
   {
      if (event.getSource() == btnEditSetting)
         editSetting(event);
      else if (event.getSource() == btnAddRevisor)
         addRevisor(event);
      else if (event.getSource() == btnStartRevisor)
         setRevisorStart(event);
      else if (event.getSource() == btnEndRevisor)
         setRevisorEnd(event);
      else if (event.getSource() == btnAddPantone)
         addPantone(event);
      else if (event.getSource() == btnPickPress)
         pickPress(event);
      else if (event.getSource() == btnZCylinders)
         pickZCylinders(event);
      else if (event.getSource() == btnPickDie)
         pickDie(event);
      else if (event.getSource() == btnAddPressHours)
         addPressHours(event);
      else if (event.getSource() == btnStartPressHours)
         setPressStart(event);
      else if (event.getSource() == btnEndPressHours)
         setPressEnd(event);
      else if (event.getSource() == btnPickClient)
         pickClient(event);
      else if (event.getSource() == btnPickSubstrate)
         pickSubstrate(event);
      else if (event.getSource() == btnSearch)
         searchOrderNote(event);
      else if (event.getSource() == btnAddOrder)
         createFromQuote(event);
      else if (event.getSource() == btnDelete)
         deleteOrder(event);
      else if (event.getSource() == btnAnnul)
         annulOrder(event);
      else if (event.getSource() == btnModify)
         onModify(event);
      else if (event.getSource() == btnSave)
         onSave(event);
      else if (event.getSource() == btnCancel)
         onCancel(event);
      else if (event.getSource() == btnPreview)
         showPreview(event);
      else if (event.getSource() == btnPrint)
         printOrder(event);
      else if (event.getSource() == menuCorrectNumber)
         changeOrderNumber(event);
      else if (event.getSource() == menuEmail)
         emailPdf(event);
   }


   /**
    * The table that had focus picks the remover. Each remover itself ignores keys other than
    * Delete and does nothing in mode 2.
    */
   @Override
   public void keyPressed(KeyEvent event)
   {
      if (event.getSource() == tableRevisor)
         removeRevisor(event);
      else if (event.getSource() == tablePantone)
         removePantone(event);
      else if (event.getSource() == tablePressHours)
         removePressHours(event);
   }


   @Override
   public void keyReleased(KeyEvent event)
   {
   }


   @Override
   public void keyTyped(KeyEvent event)
   {
   }


   @Override
   public void mouseClicked(MouseEvent event)
   {
   }


   @Override
   public void mouseEntered(MouseEvent event)
   {
   }


   @Override
   public void mouseExited(MouseEvent event)
   {
   }


   @Override
   public void mousePressed(MouseEvent event)
   {
      // The popup is opened on mouse press, not on click.
      if (event.getSource() == btnMenu)
         showPopup(event);
   }


   @Override
   public void mouseReleased(MouseEvent event)
   {
   }


   // ------------------------------------------------------
   private void changeOrderNumber(ActionEvent event)
   {
      // A null result means the input dialog was cancelled. Non-numeric text is rejected before
      // Integer.parseInt, so parseInt never sees text that failed the check.
      String number = JOptionPane.showInputDialog(this, "Nuevo n\u00famero para la orden:");
      if (number == null) return;
      if (!Validador.esInt(number, 0))
      {
         UtilI.showWarning(this, "Ingrese un _n\u00famero_ v\u00e1lido");
         return;
      }

      int newNumber = Integer.parseInt(number);

      if (!UtilI.confirm(this, "Est\u00e1 seguro de modificar el n\u00famero de la orden de trabajo a " +
         newNumber + "?")) return;

      try
      {
         // The order is identified by its current number and type. The local number and the field
         // are updated only after this call returns without an exception, so a failed change
         // leaves the form showing the old number.
         AppContext.CatalogService.changeWorkOrderNumber(AppContext.Session, workOrder.number, workOrder.type, newNumber);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return;
      }
      workOrder.number = newNumber;
      fieldOrderNumber.setText("" + newNumber);
   }


   private void showPopup(MouseEvent event)
   {
      // The coordinates are relative to the pressed component, so the menu opens where the button
      // was pressed.
      popupMenu.show(event.getComponent(), event.getX(), event.getY());
   }


   private void showPreview(ActionEvent event)
   {
      // The printer is given the in-memory workOrder rather than a fresh copy from the service.
      WorkOrderPrinter4 Printer = new WorkOrderPrinter4(this, null);
      Printer.loadOrder(workOrder);
      Printer.showPreview(true);
   }


   private void annulOrder(ActionEvent event)
   {
      if (!UtilI.confirm(this, "Est\u00e1 seguro de ANULAR este documento?"))
         return;
      try
      {
         // The annulment is done by the service. The order is then reloaded so the local annulled
         // flag and the "N U L A" display come from the stored record.
         AppContext.CatalogService.annulWorkOrder(AppContext.Session, workOrder.number, workOrder.type);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return;
      }

      if (!loadOrder(workOrder.number, workOrder.type))
      {
         // The annulment itself went through, but the reload failed. Mode 1 leaves only search and
         // add enabled.
         UtilI.showMessage(this, "La orden de trabajo se anul\u00f3, pero no se pudo volver a recuperar.");
         mode = 1;
         updateButtonStates();
         return;
      }
      mode = 2;
      updateButtonStates();
   }


   // ----------------------------------------
   private boolean loadOrder(long numero, int tipo)
   {
      if (numero == -1)
      {
         // blanquear form
         workOrder = new WorkOrder3();
         UtilI.clearFields(this, true);

         // The shape combo and varnish radio group are reset explicitly, so saveOrder's shape and
         // varnish checks again require a choice from the user.
         comboShape.setSelectedIndex(0);
         optionGroup.clearSelection();

         // Tabla Pantone
         refreshPantoneTable();
         // Tabla Revisor
         refreshRevisorTable();
         // Tabla PressHours
         refreshPressHoursTable();

         return true;
      }

      WorkOrder3 orderBuffer;
      try
      {
         orderBuffer = AppContext.CatalogService.getLabelWorkOrder(AppContext.Session, numero, tipo);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return false;
      }

      if (orderBuffer == null)
      {
         UtilI.showMessage(this, "No existe Orden de Trabajo N\u00b0" + numero);
         return false;
      }

      // workOrder must be replaced before fillForm, because fillForm and the table refreshes read
      // every value from it.
      workOrder = orderBuffer;
      fillForm();
      return true;
   }


   private void setBusy()
   {
      // fillForm writes optional fields only when their values are nonzero. It depends on this
      // clear so that values left over from the previous order are not shown.
      UtilI.clearFields(this, true);
   }


   /**
    * Writes workOrder into the widgets in three cases. An order with number 0 (blank) gets only
    * its tables refreshed. An annulled order shows only its number, entry date and the "N U L A"
    * marker in the client field. Any other order has every field filled, and its client, press,
    * substrate and die names are then looked up by id. Those lookups run in that order, so an
    * exception leaves the later name fields blank after the error is shown.
    */
   private void fillForm()
   {
      setBusy();

      if (workOrder.number == 0)
      {
         // Tabla Pantone
         refreshPantoneTable();
         // Tabla PressHours
         refreshPressHoursTable();
         // Tabla Revisor
         refreshRevisorTable();
         return;
      }
      fieldOrderNumber.setText("" + workOrder.number);
      fieldEntryDate.setText("" + workOrder.entryDate);


      if (workOrder.annulled == 1)
      {
         fieldClient.setText("***  N U L A  ***");
         // Tabla Pantone
         refreshPantoneTable();
         // Tabla PressHours
         refreshPressHoursTable();
         // Tabla Revisor
         refreshRevisorTable();
         return;
      }

      if (workOrder.quoteNumber != 0)
         fieldQuoteNumber.setText("" + workOrder.quoteNumber);

      fieldPurchaseOrder.setText(workOrder.purchaseOrder);
      comboShape.setSelectedIndex(workOrder.shape);
      fieldText.setText(workOrder.text);
      fieldColors.setText("" + workOrder.colors);
      if (workOrder.varnish == 1)
         rbYes.setSelected(true);
      else
         rbNo.setSelected(true);
      // For example, workMinutes of 150 is shown as "2h 30m", a form that saveOrder parses back to
      // 150.
      fieldWidth.setText(Util.formatPlain(workOrder.width));
      fieldAdvance.setText(Util.formatPlain(workOrder.advance));
      fieldRepetition.setText(Util.getCifraConPuntos(workOrder.repeatLength));
      fieldBands.setText("" + workOrder.bands);
      fieldRepetitions.setText("" + workOrder.repetitions);
      fieldZCylinders.setText("" + workOrder.zCylinders);
      // Development is not a stored field; it is read from workOrder.getDevelopment each time it
      // is displayed.
      fieldDevelopment.setText(Util.getCifraConPuntos(workOrder.getDevelopment()));
      if (workOrder.substrateWidth != 0)
         fieldSubstrateWidth.setText("" + workOrder.substrateWidth);
      if (workOrder.metersToPrint.compareTo(BigDecimal.ZERO) != 0)
         fieldMeters.setText(Util.formatPlain(workOrder.metersToPrint));
      if (workOrder.strokes != 0)
         fieldStrokes.setText("" + workOrder.strokes);
      if (workOrder.workMinutes != 0)
         fieldWorkHours.setText((workOrder.workMinutes / 60) + "h " + (workOrder.workMinutes % 60) + "m");
      if (workOrder.labelsPerRoll != 0)
         fieldLabelsPerRoll.setText("" + workOrder.labelsPerRoll);

      // Requested labels is written even when it is zero, unlike the optional counts around it. A
      // zero checked-label count shows as blank.
      fieldRequestedLabels.setText("" + workOrder.requestedLabels);

      if (workOrder.checkedLabels > 0)
         fieldCheckedLabels.setText("" + workOrder.checkedLabels);
      fieldNotes.setText(Util.toDisplayText(workOrder.notes));

      // Tabla Pantone
      refreshPantoneTable();

      // Tabla PressHours
      refreshPressHoursTable();

      // Tabla Revisor
      refreshRevisorTable();

      try
      {
         String clientName = AppContext.DataAccess.getClientName(AppContext.Session, workOrder.clientId);
         fieldClient.setText("" + clientName);

         String pressName = AppContext.CatalogService.getPressName(AppContext.Session, workOrder.pressId);
         fieldPress.setText("" + pressName);

         String substrateName = AppContext.CatalogService.getSubstrateName(AppContext.Session, workOrder.substrateId);
         fieldSubstrate.setText("" + substrateName);

         String dieName = AppContext.CatalogService.getDieTypeName(AppContext.Session, workOrder.dieTypeId);
         fieldDieType.setText(dieName);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return;
      }
   }


   /**
    * Annulled orders go through a separate delete call. After a successful delete the blank
    * WorkOrder3 has number 0, so fillForm takes its blank branch and the dialog returns to mode 1.
    */
   private void deleteOrder(ActionEvent evt)
   {
      if (!UtilI.confirm(this, "Est\u00e1 seguro de ELIMINAR esta orden de trabajo?"))
         return;

      try
      {
         if (workOrder.annulled == 0)
            AppContext.CatalogService.deleteWorkOrder(AppContext.Session, workOrder.number, workOrder.type);
         else
            AppContext.CatalogService.deleteAnnulledWorkOrder(AppContext.Session, workOrder.number, workOrder.type);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return;
      }

      workOrder = new WorkOrder3();
      fillForm();
      mode = 1;
      updateButtonStates();
   }


   // ------------------------------
   private void onSave(ActionEvent evt)
   {
      // The Save button always goes to saveOrder. saveOrder itself picks insert or update from
      // mode.
      saveOrder();
   }


   /**
    * Checks and collects the form in a fixed order, stopping at the first failure with a message
    * and, usually, focus on the offending control. The order is client, shape, colors, varnish,
    * width, advance, bands, repetitions and substrate; then press, Z cylinders and repeat length;
    * then hours, die and strokes, meters, substrate width, requested labels, checked labels,
    * labels per roll and the Pantone count; and finally the write. Values are copied into
    * workOrder as they pass. A failure late in the sequence therefore leaves earlier values
    * already changed in memory, though nothing is stored; onCancel reloads or clears them.
    */
   private void saveOrder()
   {
      // Pending edits are committed first, so the getText calls below see what the user last
      // typed.
      UtilI.commitEdits(this);

      // Client, substrate, press and die are held only as ids set by the pickers or by
      // loadFromQuote, so an id of 0 means none was ever chosen.
      if (workOrder.clientId == 0)
      {
         UtilI.showMessage(this, "Indique CLIENTE.");
         btnPickClient.requestFocus();
         return;
      }

      if (comboShape.getSelectedIndex() == 0)
      {
         UtilI.showMessage(this, "Indique Forma de Etiqueta.");
         comboShape.requestFocus();
         return;
      }

      if (!Validador.esInt(fieldColors.getText(), 1))
      {
         UtilI.showMessage(this, "Indique un correcto N\u00b0 de COLORES.");
         fieldColors.requestFocus();
         return;
      }

      if (!rbYes.isSelected() && !rbNo.isSelected())
      {
         UtilI.showMessage(this, "Indique si es Con o Sin BARNIZ.");
         return;
      }

      if (!Validador.esBD(fieldWidth.getText(), BigDecimal.ZERO, false, 2))
      {
         UtilI.showMessage(this, "Indique un correcto ANCHO. En mm, M\u00e1ximo 2 decimales.");
         fieldWidth.requestFocus();
         return;
      }

      if (!Validador.esBD(fieldAdvance.getText(), BigDecimal.ZERO, false, 2))
      {
         UtilI.showMessage(this, "Indique un correcto AVANCE. En mm, M\u00e1ximo 2 decimales.");
         fieldAdvance.requestFocus();
         return;
      }

      if (!Validador.esInt(fieldBands.getText(), 1))
      {
         UtilI.showMessage(this, "Indique un correcto N\u00b0 de Bandas.");
         fieldBands.requestFocus();
         return;
      }

      if (!Validador.esInt(fieldRepetitions.getText(), 1))
      {
         UtilI.showMessage(this, "Indique un correcto N\u00b0 de Repeticiones.");
         fieldRepetitions.requestFocus();
         return;
      }

      if (workOrder.substrateId == 0)
      {
         UtilI.showMessage(this, "Indique el SUSTRATO.");
         btnPickSubstrate.requestFocus();
         return;
      }

      // Recolectar
      workOrder.purchaseOrder = fieldPurchaseOrder.getText();
      workOrder.shape = comboShape.getSelectedIndex();
      workOrder.text = fieldText.getText();
      workOrder.colors = Integer.parseInt(fieldColors.getText());
      if (rbYes.isSelected())
         workOrder.varnish = 1;
      else
         workOrder.varnish = 0;
      workOrder.width = Util.toBigDecimal(fieldWidth.getText());
      workOrder.advance = Util.toBigDecimal(fieldAdvance.getText());
      workOrder.bands = Integer.parseInt(fieldBands.getText());
      workOrder.repetitions = Integer.parseInt(fieldRepetitions.getText());
      workOrder.notes = Util.formatear(fieldNotes.getText());

      // Verificar más datos.
      if (workOrder.pressId == 0)
      {
         UtilI.showMessage(this, "Indique Prensa.");
         btnPickPress.requestFocus();
         return;
      }

      if (workOrder.zCylinders == 0)
      {
         UtilI.showMessage(this, "Indique Z Cilindros.");
         btnZCylinders.requestFocus();
         return;
      }

      // Calcular repetición y desarrollo
      workOrder.calculate();
      updateRepetitionFields();

      // For example, an advance of 50.00 mm with a computed repeatLength of 48 is rejected, while
      // an equal value passes.
      if (workOrder.repeatLength.compareTo(workOrder.advance) < 0)
      {
         UtilI.showMessage(this, "La REPETICI\u00d3N es menor al Avance. Revise datos.");
         return;
      }

      // Test Horas de Trabajo
      workOrder.workMinutes = 0;
      if (fieldWorkHours.getText().length() != 0)
      {
         String hs = fieldWorkHours.getText().toLowerCase();
         if (hs.indexOf("h") == -1)
         {
            if (hs.indexOf("m") == -1)
            {
               if (!Validador.esInt(fieldWorkHours.getText(), 1))
               {
                  UtilI.showMessage(this, "Indique una correcta cantidad de horas de trabajo. Y si hay minutos, indique por ej. as\u00ed: 10h 30m");
                  fieldWorkHours.requestFocus();
                  return;
               }

               workOrder.workMinutes = Integer.parseInt(fieldWorkHours.getText()) * 60;
            } else
            {
               // Every 'm' is stripped here, so "90m" becomes "90" before it is checked.
               hs = hs.replace("m", "").trim();
               if (!Validador.esInt(hs, 1))
               {
                  UtilI.showMessage(this, "Indique una correcta cantidad de horas de trabajo. Y si hay minutos, indique por ej. as\u00ed: 10h 30m");
                  fieldWorkHours.requestFocus();
                  return;
               }

               workOrder.workMinutes = Integer.parseInt(hs);
            }
         } else
         {
            int pos = hs.indexOf("h");
            String s = hs.substring(0, pos).trim();
            if (!Validador.esInt(s, 0))
            {
               UtilI.showMessage(this, "Indique una correcta cantidad de horas de trabajo. Y si hay minutos, indique por ej. as\u00ed: 10h 30m");
               fieldWorkHours.requestFocus();
               return;
            }

            workOrder.workMinutes = Integer.parseInt(s) * 60;

            int posMinutes = hs.indexOf("m");
            if (posMinutes != -1)
            {
               // The minutes are the text between 'h' and 'm'. In "2h 45m" that is " 45", trimmed
               // to "45", for a total of 165.
               s = hs.substring(pos + 1, posMinutes).trim();
               if (!Validador.esInt(s, 0))
               {
                  UtilI.showMessage(this, "Indique una correcta cantidad de horas de trabajo. Y si hay minutos, indique por ej. as\u00ed: 10h 30m");
                  fieldWorkHours.requestFocus();
                  return;
               }

               workOrder.workMinutes += Integer.parseInt(s);
            }
         }
      }

      // Hay troquel, que no admita golpes, y si hay golpes
      if (workOrder.dieTypeId != 0)
      {
         Die die;
         try
         {
            die = AppContext.CatalogService.getDie(AppContext.Session, workOrder.dieTypeId);
         } catch (Exception e)
         {
            UtilI.showError(this, e);
            return;
         }

         if (die != null && die.allowsStrokes == 0 && fieldStrokes.getText().length() != 0)
         {
            UtilI.showMessage(this, "El Tipo de Troquel indicado no admite N\u00b0 de Golpes.");
            fieldStrokes.requestFocus();
            return;
         }
      }

      // Strokes are reset before parsing, so clearing the field stores 0 instead of keeping the
      // old count.
      workOrder.strokes = 0;
      if (fieldStrokes.getText().length() != 0)
      {
         if (!Validador.esInt(fieldStrokes.getText(), 1))
         {
            UtilI.showMessage(this, "Ingrese una cantidad v\u00e1lida en N\u00b0 Golpes.");
            fieldStrokes.requestFocus();
            return;
         }

         workOrder.strokes = Integer.parseInt(fieldStrokes.getText());
      }

      if (!Validador.esBD(fieldMeters.getText(), BigDecimal.ZERO, false, 2))
      {
         UtilI.showMessage(this, "Indique una correcta cantidad de metros a imprimir. M\u00e1ximo 2 decimales.");
         fieldMeters.requestFocus();
         return;
      }
      // The meters value is taken through UtilI.getDecimal only after its text passed the decimal
      // check just above.
      workOrder.metersToPrint = UtilI.getDecimal(fieldMeters);

      // Blank text stores 0, which fillForm shows as an empty field.
      workOrder.substrateWidth = 0;
      if (fieldSubstrateWidth.getText().length() != 0)
      {
         if (!Validador.esInt(fieldSubstrateWidth.getText(), 1))
         {
            UtilI.showMessage(this, "Indique un correcto ancho de sustrato en mm.");
            fieldSubstrateWidth.requestFocus();
            return;
         }

         workOrder.substrateWidth = Integer.parseInt(fieldSubstrateWidth.getText());
      }

      workOrder.substrateWidth = 0;
      if (fieldSubstrateWidth.getText().length() != 0)
      {
         if (!Validador.esInt(fieldSubstrateWidth.getText(), 1))
         {
            UtilI.showMessage(this, "Indique un correcto ancho de sustrato en mm.");
            fieldSubstrateWidth.requestFocus();
            return;
         }

         workOrder.substrateWidth = Integer.parseInt(fieldSubstrateWidth.getText());
      }

      // Requested labels is required even for quote-based orders, where loadFromQuote prefilled it
      // and updateButtonStates keeps it locked.
      if (!Validador.esInt(fieldRequestedLabels.getText(), 1))
      {
         UtilI.showMessage(this, "Indique un correcto N\u00b0 de Etiquetas Solicitadas.");
         fieldRequestedLabels.requestFocus();
         return;
      }
      workOrder.requestedLabels = Integer.parseInt(fieldRequestedLabels.getText());

      // Revisadas
      workOrder.checkedLabels = 0;
      if (fieldCheckedLabels.getText().length() != 0)
      {
         if (!Validador.esInt(fieldCheckedLabels.getText(), 1))
         {
            UtilI.showMessage(this, "Ingrese una cantidad v\u00e1lida en N\u00b0 de Etiquetas revisadas.");
            fieldCheckedLabels.requestFocus();
            return;
         }

         workOrder.checkedLabels = Integer.parseInt(fieldCheckedLabels.getText());

         // Verificar revisadas no sea mayor que solicitadas
         if (workOrder.checkedLabels > workOrder.requestedLabels)
         {
            UtilI.showMessage(this, "Verifique que N\u00b0 de etiquetas revisadas sea la correcta, pues no puede ser mayor a la solicitada.");
            fieldCheckedLabels.requestFocus();
            return;
         }
      }

      // Etiquetas x Rollo
      workOrder.labelsPerRoll = 0;
      if (fieldLabelsPerRoll.getText().length() != 0)
      {
         if (!Validador.esInt(fieldLabelsPerRoll.getText(), 1))
         {
            UtilI.showMessage(this, "Ingrese una cantidad v\u00e1lida en etiquetas por rollo.");
            fieldLabelsPerRoll.requestFocus();
            return;
         }
         workOrder.labelsPerRoll = Integer.parseInt(fieldLabelsPerRoll.getText());
      }

      // This runs last, once colors has been collected, and needs exactly one Pantone per color.
      // For example, colors 4 with 3 Pantones is refused, and so is colors 4 with 5.
      if (workOrder.pantones.size() != workOrder.colors)
      {
         UtilI.showMessage(this, "Debe indicar " + workOrder.colors + " PANTONEs (la misma cantidad de colores).");
         return;
      }

      // Grabar Bd
      try
      {
         // Mode 3 inserts the order and takes the number the service assigns. Mode 4 updates the
         // stored order under its existing number and type. The number field is then refreshed and
         // the dialog moves to mode 2.
         if (mode == 3)
            workOrder.number = AppContext.CatalogService.insertWorkOrder(AppContext.Session, workOrder);
         else
            AppContext.CatalogService.saveWorkOrder(AppContext.Session, workOrder);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return;
      }

      fieldOrderNumber.setText("" + workOrder.number);
      mode = 2;
      updateButtonStates();
   }


   private void onCancel(ActionEvent evt)
   {
      // Cancelling a new order throws it away entirely. Cancelling a modification reloads the
      // stored order, discarding every in-memory edit, including values saveOrder had already
      // copied in.
      if (mode == 3)
      {
         // blanquear form
         loadOrder(-1, -1);
         mode = 1;
      } else
      {
         loadOrder(workOrder.number, workOrder.type);
         mode = 2;
      }

      updateButtonStates();
   }


   // ------------------------------
   private void onModify(ActionEvent evt)
   {
      // Only the mode changes. The loaded values are already in the form, and updateButtonStates
      // makes the fields editable.
      mode = 4;
      updateButtonStates();
   }


   // ------------------------------
   private void printOrder(ActionEvent evt)
   {
      // Like the preview, printing works from the in-memory workOrder, so it is offered only in
      // mode 2.
      WorkOrderPrinter4 Printer = new WorkOrderPrinter4(this, null);
      Printer.loadOrder(workOrder);
      Printer.sendToPrinter();
   }


   // ------------------------------
   private void searchOrderNote(ActionEvent event)
   {
      // The evaluation build blocks this search, and initialize also falls through to it.
      if (UtilI.versionEvaluacion)
      {
         UtilI.showWarning(this, "En versi\u00f3n de evaluaci\u00f3n no puede revisar nota de orden de trabajo");
         return;
      }

      // The number dialog is modal, so its result can be read as soon as the constructor returns.
      // A selection of -1 means the user closed it without choosing, and the current order stays.
      WorkOrderNumberDialog buscador = new WorkOrderNumberDialog(this, true);
      if (buscador.getSelectedNumber() == -1)
         return;

      if (!loadOrder(buscador.getSelectedNumber(), buscador.getSelectedType()))
         return;

      mode = 2;
      updateButtonStates();
   }


   // -----------------------------
   private void editSetting(ActionEvent event)
   {
      // The "..." button beside the entry date edits that date. The date dialog opens on the
      // current value, and a null result means it was cancelled. The new date reaches the service
      // only on the next save.
      VObtFecha dateSelector = new VObtFecha(this, true, workOrder.entryDate);
      if (dateSelector.get() == null)
         return;

      workOrder.entryDate = dateSelector.get();
      fieldEntryDate.setText("" + workOrder.entryDate);
   }


   // ------------------------------
   private void pickPress(ActionEvent evt)
   {
      SeleccionPrensaDialog selectorPrensa = new SeleccionPrensaDialog(this, true);
      if (selectorPrensa.getResultado() == null)
         return;

      // The result is cast to ItemLista; its id goes into the order and its name is shown.
      ItemLista prensaSelected = (ItemLista) selectorPrensa.getResultado();
      workOrder.pressId = prensaSelected.id;
      fieldPress.setText(prensaSelected.name);
   }


   private void pickZCylinders(ActionEvent event)
   {
      CylinderDialog2 selectCylinders = new CylinderDialog2(this, true);
      if (selectCylinders.getResult() == null)
         return;

      Cylinder cylinder = (Cylinder) selectCylinders.getResult();
      // The cylinder's Z is kept as an int, so intValue drops any fractional part. The repetition
      // display is then refreshed to match the new Z.
      workOrder.zCylinders = cylinder.measure.intValue();
      fieldZCylinders.setText("" + workOrder.zCylinders);
      updateRepetitionFields();
   }


   /**
    * Refreshes the computed development and repetition displays while the order is being edited
    * (modes 3 and 4) and does nothing in other modes. A Z of 0 clears both fields. A non-numeric
    * or invalid repetitions count clears only the repetition field. Unlike the other form fields,
    * repetitions is written into workOrder here before calculate runs, ahead of saveOrder.
    */
   final void updateRepetitionFields()
   {
      if (mode != 3 && mode != 4) return;

      if (workOrder.zCylinders == 0)
         fieldDevelopment.setText("");
      if (workOrder.zCylinders == 0 || !Validador.esInt(fieldRepetitions.getText(), 1))
      {
         fieldRepetition.setText("");
         return;
      }

      workOrder.repetitions = Integer.parseInt(fieldRepetitions.getText());
      workOrder.calculate();

      fieldDevelopment.setText(Util.getCifraConPuntos(workOrder.getDevelopment()));
      fieldRepetition.setText(Util.getCifraConPuntos(workOrder.repeatLength));
   }


   // ------------------------------
   private void pickDie(ActionEvent evt)
   {
      DieDialog selectorTroquel = new DieDialog(this, true);
      if (selectorTroquel.getSelected() == null)
         return;

      Die die = (Die) selectorTroquel.getSelected();
      workOrder.dieTypeId = die.id;
      fieldDieType.setText(die.name);

      // Focus moves to strokes only when the chosen die accepts strokes. For other dies saveOrder
      // will refuse any strokes text.
      if (die.allowsStrokes == 1)
         fieldStrokes.requestFocus();
   }


   // ------------------------------
   private void addPressHours(ActionEvent evt)
   {
      EmployeeSelectDialog selectorPrensista = new EmployeeSelectDialog(this, true);
      if (selectorPrensista.getSelectedEmployee() == null)
         return;

      Employee employee = selectorPrensista.getSelectedEmployee();

      // Agregar
      PressEntry pressHours = new PressEntry();
      pressHours.employeeId = employee.id;
      workOrder.pressEntries.add(pressHours);

      refreshPressHoursTable();
      updateButtonStates();
   }


   private void addRevisor(ActionEvent evt)
   {
      EmployeeSelectDialog selectorPrensista = new EmployeeSelectDialog(this, true);
      if (selectorPrensista.getSelectedEmployee() == null)
         return;

      Employee employee = selectorPrensista.getSelectedEmployee();

      // Agregar
      InspectionEntry Inspection = new InspectionEntry();
      Inspection.employeeId = employee.id;
      workOrder.inspections.add(Inspection);

      // Actualizar tabla
      refreshRevisorTable();
      updateButtonStates();
   }


   private void removePressHours(KeyEvent evt)
   {
      // Only the Delete key removes a row, and never in mode 2, where the order is read-only.
      if (mode == 2 || evt.getKeyCode() != KeyEvent.VK_DELETE)
         return;

      int indice = tablePressHours.getSelectedRow();
      if (indice == -1)
         return;

      // Borrar
      workOrder.pressEntries.remove(indice);

      refreshPressHoursTable();
      updateButtonStates();
   }


   private void removeRevisor(KeyEvent evt)
   {
      if (mode == 2 || evt.getKeyCode() != KeyEvent.VK_DELETE)
         return;

      int indice = tableRevisor.getSelectedRow();
      if (indice == -1)
         return;

      // Borrar
      workOrder.inspections.remove(indice);

      refreshRevisorTable();
      updateButtonStates();
   }


   // ---------------------------------------
   private void removePantone(KeyEvent evt)
   {
      if (mode == 2 || evt.getKeyCode() != KeyEvent.VK_DELETE)
         return;

      int indice = tablePantone.getSelectedRow();
      if (indice == -1)
         return;

      // Borrar
      workOrder.pantones.remove(indice);

      // Actualizar tabla
      refreshPantoneTable();
      updateButtonStates();
   }


   // ------------------------------
   private void createFromQuote(ActionEvent evt)
   {
      // Passing -1 makes loadFromQuote ask whether to use a quote and, if so, which number.
      loadFromQuote(-1);
   }


   /**
    * Sets up a new order in mode 3 in one of two ways. If the user declines to load a quote, it
    * starts a blank manual order dated now. Otherwise it fetches the quote and refuses one that is
    * missing, annulled or has no usable line. The user picks one eligible line when there are
    * several. The client, substrate, colors, varnish, width, advance and quantity are then copied
    * from that line, and the line's identity is recorded so the order stays linked to it.
    */
   private void loadFromQuote(int quoteNumber)
   {
      if (quoteNumber == -1)
      {
         // Consultar
         if (!UtilI.confirm(this, "Cargar de Cotizaci\u00f3n?"))
         {
            // limpiar form para ingresar orden manual
            loadOrder(-1, -1);

            workOrder.entryDate = new Fecha();
            fieldEntryDate.setText("" + workOrder.entryDate);

            // A manual order gets the work-order type here because the blank WorkOrder3 installed
            // by loadOrder(-1, -1) does not set one.
            workOrder.type = DocumentTypes.WORK_ORDER;

            mode = 3;
            updateButtonStates();
            return;
         }

         String numberString = JOptionPane.showInputDialog(this, "N\u00b0 de COTIZACI\u00d3N?");
         if (numberString == null) return;
         // Unlike the renumber prompt, this check is called with a minimum of 1 where the renumber
         // prompt used 0; text that fails it is refused before Integer.parseInt is reached.
         if (!Validador.esInt(numberString, 1))
         {
            UtilI.showMessage(this, "Ingrese un n\u00famero correcto.");
            return;
         }
         quoteNumber = Integer.parseInt(numberString);
      }

      // Buscar la Cotización en la Bd
      Quote quote;
      try
      {
         quote = AppContext.DataAccess.getDocument(AppContext.Session, quoteNumber, DocumentTypes.QUOTE);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return;
      }

      if (quote == null)
      {
         UtilI.showMessage(this, "NO EXISTE la Cotizaci\u00f3n N\u00b0" + quoteNumber + ".");
         return;
      }

      if (quote.annulled == 1)
      {
         UtilI.showMessage(this, "La Cotizaci\u00f3n N\u00b0" + quoteNumber + " est\u00e1 ANULADA.");
         return;
      }

      // Detalles de tipo etiqueta que se pueden usar
      Vector vecQuotes = new Vector();
      for (int icont = 0; icont < quote.getLines().size(); icont++)
      {
         DocumentLine quoteLine = (DocumentLine) quote.getLines().get(icont);
         // Only lines that are not annulled, use the label format and are not hidden can become an
         // order.
         if (quoteLine.annulled == 0 && quoteLine.format == DocumentLine.FORMAT_LABEL &&
            quoteLine.hidden == 0)
            vecQuotes.add(quoteLine);
      }

      if (vecQuotes.size() == 0)
      {
         UtilI.showMessage(this,
            "La Cotizaci\u00f3n N\u00b0" + quote.number +
            " no tiene ning\u00fan detalle con el formato requerido.");
         return;
      }

      if (vecQuotes.size() >= 2)
      {
         // Seleccionar
         Vector vec = new Vector();
         for (int i = 0; i < vecQuotes.size(); i++)
         {
            DocumentLine quoteLine = (DocumentLine) vecQuotes.get(i);
            vec.add(quoteLine.description + ", " + quoteLine.detail);
         }

         VObtCualquierCosa dialog = new VObtCualquierCosa(this, true, "Seleccione detalle", vec);
         if (dialog.get() == null)
            return;

         // Dejar solo uno seleccionado
         vecQuotes.insertElementAt(vecQuotes.get(dialog.getISel()), 0);
         for (int icont = vecQuotes.size() - 1; icont >= 1; icont--)
            vecQuotes.remove(icont);
      }

      DocumentLine quoteLine = (DocumentLine) vecQuotes.get(0);
      String clientName;
      String substrateName;
      // Buscar cliente y sustrato
      try
      {
         // Both names are looked up before the form is cleared, so a lookup failure leaves the
         // current form and order untouched.
         clientName = AppContext.DataAccess.getClientName(AppContext.Session, quote.clientId);
         substrateName = AppContext.CatalogService.getSubstrateName(AppContext.Session, quoteLine.substrateId);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return;
      }


      // blanquear form
      loadOrder(-1, -1);

      // Setear valores
      workOrder.entryDate = new Fecha();

      workOrder.type = DocumentTypes.WORK_ORDER;
      workOrder.quoteNumber = quote.number;
      workOrder.quoteDocType = quoteLine.docType;
      workOrder.quoteDocNumber = quoteLine.docNumber;
      workOrder.quoteLineNumber = quoteLine.lineNumber;
      workOrder.colors = quoteLine.colors;
      workOrder.varnish = quoteLine.varnish;
      workOrder.width = quoteLine.width;
      workOrder.advance = quoteLine.advance;
      workOrder.substrateId = quoteLine.substrateId;
      // The quote quantity is stored as an int, so intValue drops any fractional part.
      workOrder.requestedLabels = quoteLine.quantity.intValue();
      // With quoteNumber now nonzero, updateButtonStates locks the copied fields so they keep
      // matching the quote line.
      workOrder.clientId = quote.clientId;

      fieldQuoteNumber.setText("" + quote.number);
      fieldEntryDate.setText("" + workOrder.entryDate);

      fieldColors.setText("" + quoteLine.colors);

      fieldRequestedLabels.setText("" + workOrder.requestedLabels);
      fieldClient.setText(clientName);

      if (workOrder.varnish == 1)
         rbYes.setSelected(true);
      else
         rbNo.setSelected(true);

      fieldWidth.setText(Util.formatPlain(workOrder.width));
      fieldAdvance.setText(Util.formatPlain(workOrder.advance));
      fieldSubstrate.setText(substrateName);

      mode = 3;
      updateButtonStates();
   }


   private void addPantone(ActionEvent evt)
   {
      String pantoneName = UtilI.askText(this, "Pantone?");
      // A null answer means the prompt was cancelled and no Pantone is added.
      if (pantoneName == null)
         return;

      PantoneColor Pantone = new PantoneColor();
      Pantone.name = pantoneName;
      workOrder.pantones.add(Pantone);

      refreshPantoneTable();
      updateButtonStates();
   }


   // --------------------------------
   private void emailPdf(ActionEvent event)
   {
      // Exports the in-memory order to a PDF in the work directory named after the order number,
      // for example ot_125.pdf. It then opens the file in a viewer and starts an email with an
      // empty recipient and body. A failed export stops before the viewer or email step.
      WorkOrderPrinter4 Printer = new WorkOrderPrinter4(this, null);
      Printer.loadOrder(workOrder);

      String fileName = Util.getWorkDir() + File.separator + "ot_" + workOrder.number + ".pdf";
      try
      {
         Printer.exportPdf(fileName);
      } catch (Exception e)
      {
         UtilI.showError(this, e);
         return;
      }

      // Mostrar en pantalla
      fileName = new File(fileName).getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
      // The path is passed in double quotes, so a path containing spaces reaches the viewer as one
      // argument.
      new PdfViewer(this, false, "\"" + fileName + "\"");

      // enviar a email
      UtilI.composeEmail("", "Orden de Trabajo No. " + workOrder.number, "");


      updateButtonStates();
   }


   private void setRevisorStart(ActionEvent evt)
   {
      // This acts on the inspection at the selected row, whose index matches the list position.
      // Nothing happens when no row is selected.
      int indice = tableRevisor.getSelectedRow();
      if (indice == -1)
         return;

      // The date and time dialog opens on the order's entry date. A null date means it was
      // cancelled, and the entry keeps its old values.
      DateTimeDialog selectorDate = new DateTimeDialog(this, true, "Fecha y Hora de Inicio?", workOrder.entryDate, null);
      if (selectorDate.getDate() == null)
         return;

      // Asignar fecha y hora
      InspectionEntry Inspection = (InspectionEntry) workOrder.inspections.get(indice);
      Inspection.startDate = selectorDate.getDate();
      Inspection.startTime = selectorDate.getTime();

      refreshRevisorTable();
      updateButtonStates();
   }


   private void setRevisorEnd(ActionEvent evt)
   {
      int indice = tableRevisor.getSelectedRow();
      if (indice == -1)
         return;

      DateTimeDialog selectorDate = new DateTimeDialog(this, true, "Fecha y Hora de T\u00e9rmino?", workOrder.entryDate, null);
      if (selectorDate.getDate() == null)
         return;

      // Asignar fecha y hora
      InspectionEntry Inspection = (InspectionEntry) workOrder.inspections.get(indice);
      // The date and time are stored as separate fields and shown together as "date, time" by the
      // refresh.
      Inspection.endDate = selectorDate.getDate();
      Inspection.endTime = selectorDate.getTime();

      refreshRevisorTable();
      updateButtonStates();
   }


   private void setPressStart(ActionEvent evt)
   {
      // Press-hours timing works the same way as the inspection timing, using the selected row of
      // tablePressHours as the index into pressEntries.
      int indice = tablePressHours.getSelectedRow();
      if (indice == -1)
         return;

      DateTimeDialog selectorDate = new DateTimeDialog(this, true, "Fecha y Hora de Inicio?", workOrder.entryDate, null);
      if (selectorDate.getDate() == null)
         return;

      // Asignar fecha y hora
      PressEntry pressHours = (PressEntry) workOrder.pressEntries.get(indice);
      pressHours.startDate = selectorDate.getDate();
      pressHours.startTime = selectorDate.getTime();

      refreshPressHoursTable();
      updateButtonStates();
   }


   private void setPressEnd(ActionEvent evt)
   {
      int indice = tablePressHours.getSelectedRow();
      if (indice == -1)
         return;

      DateTimeDialog selectorDate = new DateTimeDialog(this, true, "Fecha y Hora de T\u00e9rmino?", workOrder.entryDate, null);
      if (selectorDate.getDate() == null)
         return;

      // Asignar fecha y hora
      PressEntry pressHours = (PressEntry) workOrder.pressEntries.get(indice);
      // Start and end are independent, so an entry can have an end without a start. Each one is
      // displayed only when its date is set.
      pressHours.endDate = selectorDate.getDate();
      pressHours.endTime = selectorDate.getTime();

      refreshPressHoursTable();
      updateButtonStates();
   }


   // ----------------------------------------
   private void pickClient(ActionEvent evt)
   {
      ClientSelectDialog selectClient = new ClientSelectDialog(this, true);
      if (selectClient.getResult() == null)
         return;

      // Only the id and the shown name are taken from the chosen client. Focus then moves to the
      // shape combo, the next field saveOrder checks.
      Client cliente = (Client) selectClient.getResult();

      workOrder.clientId = cliente.id;
      fieldClient.setText(cliente.name);
      updateButtonStates();

      comboShape.requestFocus();
   }


   private void pickSubstrate(ActionEvent evt)
   {
      SubstrateSearchDialog selectSubstrate = new SubstrateSearchDialog(this, true);
      if (selectSubstrate.getSelected() == null)
         return;

      // The substrate id goes into the order, and focus then moves to the substrate width field.
      SubstrateOption substrate = (SubstrateOption) selectSubstrate.getSelected();
      workOrder.substrateId = substrate.id;
      fieldSubstrate.setText(substrate.name);
      updateButtonStates();

      fieldSubstrateWidth.requestFocus();
   }


   // ---------------------------------------
   private void refreshPressHoursTable()
   {
      Informe report = new Informe();
      for (int icont = 0; icont < workOrder.pressEntries.size(); icont++)
      {
         PressEntry pressHours = (PressEntry) workOrder.pressEntries.get(icont);

         String prensistaName;
         try
         {
            prensistaName = AppContext.DataAccess.getEmployeeName(AppContext.Session, pressHours.employeeId);
         } catch (Exception e)
         {
            UtilI.showError(this, e);
            return;
         }

         String s1 = "";
         String s2 = "";

         // An entry with no start or end date shows an empty cell instead of "null, null".
         if (pressHours.startDate != null)
            s1 = pressHours.startDate.toString() + ", " + pressHours.startTime;
         if (pressHours.endDate != null)
            s2 = pressHours.endDate.toString() + ", " + pressHours.endTime;

         report.agregarComoFila(new Object[]{prensistaName, s1, s2});
      }


      report.setTitulosColumnas(new String[]{"Prensista", "Fecha y Hora Inicio", "Fecha y Hora T\u00e9rmino"});
      int[] equivalencias = new int[]{40, 30, 30};
      UtilI.fillTable(tablePressHours, equivalencias, report);
      // A refilled table may no longer have a row selected, so the button states are recomputed.
      updateButtonStates();
   }


   /**
    * Works like refreshPressHoursTable but uses workOrder.inspections and a "Revisor" first
    * column. A failed name lookup likewise leaves the table as it was.
    */
   private void refreshRevisorTable()
   {
      Informe report = new Informe();
      for (int icont = 0; icont < workOrder.inspections.size(); icont++)
      {
         InspectionEntry Inspection = (InspectionEntry) workOrder.inspections.get(icont);

         String revisorName;
         try
         {
            revisorName = AppContext.DataAccess.getEmployeeName(AppContext.Session, Inspection.employeeId);
         } catch (Exception e)
         {
            UtilI.showError(this, e);
            return;
         }

         String s1 = "";
         String s2 = "";
         if (Inspection.startDate != null)
            s1 = Inspection.startDate.toString() + ", " + Inspection.startTime;

         if (Inspection.endDate != null)
            s2 = Inspection.endDate.toString() + ", " + Inspection.endTime;

         report.agregarComoFila(new Object[]{revisorName, s1, s2});
      }

      report.setTitulosColumnas(new String[]{"Revisor", "Fecha y Hora Inicio", "Fecha y Hora T\u00e9rmino"});
      int[] equivalencias = new int[]{40, 30, 30};
      UtilI.fillTable(tableRevisor, equivalencias, report);
      updateButtonStates();
   }


   /**
    * Lists the Pantones with 1-based labels ("1.- ", "2.- ", and so on) in list order. It needs no
    * service calls, so unlike the other two refreshes it cannot stop partway.
    */
   private void refreshPantoneTable()
   {
      Informe report1 = new Informe();
      for (int icont = 0; icont < workOrder.pantones.size(); icont++)
      {
         PantoneColor Pantone = (PantoneColor) workOrder.pantones.get(icont);
         report1.agregarComoFila(new Object[]{(icont + 1) + ".- ", Pantone.name});
      }

      report1.setTitulosColumnas(new String[]{" ", "Nombre,C\u00f3digo"});
      int[] equivalencias1 = new int[]{15, 85};
      UtilI.fillTable(tablePantone, equivalencias1, report1);
      updateButtonStates();
   }
}

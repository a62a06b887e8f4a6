/*
 * Swing dialog that looks up, shows, edits, saves, annuls, deletes, previews, prints and emails
 * one work order, read and stored through AppContext.CatalogService. The int mode drives the
 * screen: 1 means no order shown, 2 viewing and 4 editing; after each action the handler sets mode
 * and calls updateButtonStates to enable the matching controls. Each button except "...", plus the
 * email menu item, reports to actionPerformed, which dispatches on the event source; "..." opens a
 * popup from mousePressed instead. Date, seller, cost center and status handlers write straight
 * into the shared order object, while save copies the free-text fields into it before sending it
 * to the service. Line edits arrive at editItem through the observar callback given to each
 * DetailEditor.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.Seller;
import facturacion.ent.WorkOrder2;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.TimePicker;
import reutil.Util;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Diálogo para consultar y modificar órdenes de trabajo.
 **/
public class WorkOrderDialog extends JDialog implements ActionListener, MouseListener, reutil.ObservadorLibreI{

    // 1: sin orden cargada, 2: consulta, 4: edición
    private int mode;
    /**
     * Order currently on screen; handlers change it in place and save sends this same object to
     * the service, so cancelling edits works only by reloading it through loadOrder.
     */
    private WorkOrder2 order;
    /**
     * Raised only while clearForm wipes the fields.
     */
    private boolean updating=false;
    /**
     * Copied from the local flag computed in loadOrder, which is true when the session employee is
     * the order's seller and isOwnSeller confirms it.
     */
    private boolean readOnly=false;
    
    // editor de las líneas de detalle
    private DetailEditor itemsModel=null;

    /**
     * Opens with no order: load receives -1, which makes it build an empty WorkOrder2 and prompt
     * for a number straight away.
     */
    public WorkOrderDialog(JFrame parent, boolean modal) {
          super(parent, modal);
          load((long)-1);
    }

    /**
     * Opens directly on the order with the given id, using a dialog rather than a frame as parent.
     */
    public WorkOrderDialog(javax.swing.JDialog parent, boolean modal, long orderId) {
          super(parent, modal);
          load(orderId);
    }

    /**
    * Constructor llamado por los otros 2 contructores.
    **/
    private void load(long orderId){
          // Components must exist before the status row is hidden and the extra-data panel is
          // rearranged below.
          initComponents();
          statusLabel.setVisible(false);
          statusField.setVisible(false);
          statusButton.setVisible(false);

          if(AppContext.hideDeliveryPlace){
              // moreDataPanel stacks its rows with a vertical BoxLayout, so removing this row
              // moves the rows below it up; it happens before the panel is centred in its tab.
              moreDataPanel.remove(placePanel);
          }

          UtilI.centerPanel(moreDataPanel, moreTabPanel);
          try{
              // Document settings go into the static DocumentSettings.current, shared by other
              // code; if they cannot be read the dialog is disposed and returns before it is ever
              // shown.
              facturacion.ent.DocumentSettings.current = AppContext.DataAccess.loadDocumentSettings(AppContext.Session);
          }catch(Exception e){
              UtilI.showError(this, e);
              dispose();
              return;
          }
          // -1 is the marker passed by the frame constructor for "no order given".
          if(orderId==-1){
              // nueva orden de trabajo
              order=new WorkOrder2();
              itemsModel=new DetailEditor(this, detailsScroll, this);
              mode=1;
              updateButtonStates();
              // Passing null is fine because search never reads its event argument.
              search(null);
          }else {
              // ver orden de trabajo
              if(UtilI.versionEvaluacion){
                  // en versión de evaluación no se permite revisar documentos
                  UtilI.showWarning(this, "En versión de evaluación no puede revisar ese documento");
                  dispose();
                  return;
              }
              // loadOrder has already shown its own message on failure, so only the mode differs:
              // 2 to view the loaded order, 1 to leave the dialog empty.
              if(loadOrder(orderId)){
                  mode=2;
              }else{
                  mode=1;
              }
              updateButtonStates();
          }
          // Shown only after mode and button states are settled, so the first paint already
          // matches the order.
          UtilI.showWindow(this);
    }

    /**
     * Habilita los botones y campos según el modo actual y el estado de la orden
     **/
    private void updateButtonStates(){
        // Rules by mode: view (2) allows search, preview, print, edit, delete, annul and the
        // popup; edit (4) allows save, cancel, date/seller/cost-center/status pickers and typing
        // in the text fields; empty (1) allows search only. These lines read order fields, so
        // order must already be set.
        cancelButton.setEnabled(mode==4);
        searchButton.setEnabled(mode==2 || mode==1);
        previewButton.setEnabled(mode==2);
        printButton.setEnabled(mode==2);
        editButton.setEnabled(mode==2);
        saveButton.setEnabled(mode==4);
        deleteButton.setEnabled(mode==2);
        annulButton.setEnabled(mode==2);
        issueDateButton.setEnabled(mode==4);
        // Each clear button is enabled only when its value is set, e.g. clearStartTimeButton needs
        // a non-null startTime, which is why the date and time handlers call this method again
        // after changing a value.
        startTimeButton.setEnabled(mode==4 && order.annulled==0);
        clearStartTimeButton.setEnabled(mode==4 && order.startTime!=null);
        moreButton.setEnabled(mode==2);
        emailMenuItem.setEnabled(mode==2 && order.annulled==0);
        // A clientId of 0 or less counts as no client, so "ver datos" stays off.
        viewClientButton.setEnabled(mode==2 && order.clientId>0);
        costCenterButton.setEnabled(mode==4);
        sellerButton.setEnabled(mode==4);
        statusButton.setEnabled(mode==4);
        deliveryDateButton.setEnabled(mode==4);
        clearDeliveryDateButton.setEnabled(mode==4 && order.deliveryDate!=null);
        startDateButton.setEnabled(mode==4);
        clearStartDateButton.setEnabled(mode==4 && order.startDate!=null);
        notesArea.setEditable(mode==4);
        deliveryTermsField.setEditable(mode==4);
        contactField.setEditable(mode==4);
        contactEmailField.setEditable(mode==4);
        contactPhoneField.setEditable(mode==4);
        departmentField.setEditable(mode==4);
        dispatchField.setEditable(mode==4);
        placeField.setEditable(mode==4);
        purchaseOrderField.setEditable(mode==4);
        receiverField.setEditable(mode==4);
        themeField.setEditable(mode==4);
        titleCheckBox.setEnabled(mode==4);

        // Applied after the mode rules so it overrides them: an annulled order can still be
        // searched, deleted or opened via the popup, but not edited, printed or annulled again.
        if(order!=null && order.annulled==1){
            editButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            annulButton.setEnabled(false);
        }

        // sin el permiso 740 no se puede modificar, anular ni eliminar
        if(!Permiso.ok(740)){
            editButton.setEnabled(false);
            annulButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

      /**
       * Este método es llamado desde el constructor para inicializar el
       * formulario.
       **/
      private void initComponents() {

        // Builds the whole form with absolute pixel positions; every clickable control registers
        // this dialog as listener, so new controls also need a branch in actionPerformed or
        // mousePressed.
        popupMenu = new javax.swing.JPopupMenu();
        emailMenuItem = new javax.swing.JMenuItem();
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        mainDataPanel = new javax.swing.JPanel();
        numberLabel = new javax.swing.JLabel();
        numberField = new javax.swing.JTextField();
        clientLabel = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        viewClientButton = new javax.swing.JButton();
        contentTabs = new javax.swing.JTabbedPane();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        notesPanel = new javax.swing.JPanel();
        notesScroll = new javax.swing.JScrollPane();
        notesArea = new javax.swing.JTextArea();
        titleCheckBox = new javax.swing.JCheckBox();
        statusLabel = new javax.swing.JLabel();
        statusField = new javax.swing.JTextField();
        statusButton = new javax.swing.JButton();
        datesPanel = new javax.swing.JPanel();
        issueDateLabel = new javax.swing.JLabel();
        issueDateField = new javax.swing.JTextField();
        issueDateButton = new javax.swing.JButton();
        deliveryDateLabel = new javax.swing.JLabel();
        deliveryDateField = new javax.swing.JTextField();
        deliveryDateButton = new javax.swing.JButton();
        clearDeliveryDateButton = new javax.swing.JButton();
        startDateLabel = new javax.swing.JLabel();
        startDateField = new javax.swing.JTextField();
        startDateButton = new javax.swing.JButton();
        clearStartDateButton = new javax.swing.JButton();
        startTimeLabel = new javax.swing.JLabel();
        startTimeField = new javax.swing.JTextField();
        startTimeButton = new javax.swing.JButton();
        clearStartTimeButton = new javax.swing.JButton();
        moreTabPanel = new javax.swing.JPanel();
        moreDataPanel = new javax.swing.JPanel();
        contactPanel = new javax.swing.JPanel();
        contactLabel = new javax.swing.JLabel();
        contactField = new javax.swing.JTextField();
        contactEmailPanel = new javax.swing.JPanel();
        contactEmailLabel = new javax.swing.JLabel();
        contactEmailField = new javax.swing.JTextField();
        contactPhonePanel = new javax.swing.JPanel();
        contactPhoneLabel = new javax.swing.JLabel();
        contactPhoneField = new javax.swing.JTextField();
        costCenterPanel = new javax.swing.JPanel();
        costCenterLabel = new javax.swing.JLabel();
        costCenterField = new javax.swing.JTextField();
        costCenterButton = new javax.swing.JButton();
        deliveryTermsPanel = new javax.swing.JPanel();
        deliveryTermsLabel = new javax.swing.JLabel();
        deliveryTermsField = new javax.swing.JTextField();
        departmentPanel = new javax.swing.JPanel();
        departmentLabel = new javax.swing.JLabel();
        departmentField = new javax.swing.JTextField();
        dispatchPanel = new javax.swing.JPanel();
        dispatchLabel = new javax.swing.JLabel();
        dispatchField = new javax.swing.JTextField();
        placePanel = new javax.swing.JPanel();
        placeLabel = new javax.swing.JLabel();
        placeField = new javax.swing.JTextField();
        purchaseOrderPanel = new javax.swing.JPanel();
        purchaseOrderLabel = new javax.swing.JLabel();
        purchaseOrderField = new javax.swing.JTextField();
        receiverPanel = new javax.swing.JPanel();
        receiverLabel = new javax.swing.JLabel();
        receiverField = new javax.swing.JTextField();
        themePanel = new javax.swing.JPanel();
        themeLabel = new javax.swing.JLabel();
        themeField = new javax.swing.JTextField();
        sellerPanel = new javax.swing.JPanel();
        sellerLabel = new javax.swing.JLabel();
        sellerButton = new javax.swing.JButton();
        sellerField = new javax.swing.JTextField();
        deleteButton = new javax.swing.JButton();
        searchButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        annulButton = new javax.swing.JButton();
        previewButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        moreButton = new javax.swing.JButton();

        emailMenuItem.setText("Enviar por E-mail");
        // The email action lives only in this popup menu, which moreButton shows.
        emailMenuItem.addActionListener(this);
        popupMenu.add(emailMenuItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Orden de Trabajo");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        mainDataPanel.setLayout(new AbsoluteLayout());

        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainDataPanel.add(numberLabel, new AbsoluteConstraints(18, 9, -1, -1));

        numberField.setEditable(false);
        mainDataPanel.add(numberField, new AbsoluteConstraints(18, 27, 70, -1));

        clientLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        clientLabel.setText("Cliente");
        mainDataPanel.add(clientLabel, new AbsoluteConstraints(99, 9, -1, -1));

        clientField.setEditable(false);
        mainDataPanel.add(clientField, new AbsoluteConstraints(99, 27, 315, -1));

        viewClientButton.setText("ver datos");
        viewClientButton.addActionListener(this);
        mainDataPanel.add(viewClientButton, new AbsoluteConstraints(414, 27, -1, -1));

        detailsPanel.setLayout(new java.awt.BorderLayout());
        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        contentTabs.addTab("Detalles", detailsPanel);

        notesPanel.setLayout(new java.awt.BorderLayout());

        notesArea.setFont(new java.awt.Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        titleCheckBox.setText("Primera fila del texto es Título");
        notesPanel.add(titleCheckBox, java.awt.BorderLayout.SOUTH);

        contentTabs.addTab("Notas", notesPanel);

        // The Details tab holds detailsScroll, which DetailEditor fills with the order lines; the
        // Notes tab holds the free text and the title flag.
        mainDataPanel.add(contentTabs, new AbsoluteConstraints(18, 225, 693, 207));

        statusLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        statusLabel.setText("Estado");
        mainDataPanel.add(statusLabel, new AbsoluteConstraints(504, 9, -1, -1));

        statusField.setEditable(false);
        mainDataPanel.add(statusField, new AbsoluteConstraints(504, 27, 162, -1));

        statusButton.setText("...");
        statusButton.addActionListener(this);
        mainDataPanel.add(statusButton, new AbsoluteConstraints(666, 27, -1, -1));

        // Dates box with issue, start date, start time and delivery rows; the "x" buttons clear
        // the optional values.
        datesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());

        issueDateLabel.setText("F. de Emisión");
        datesPanel.add(issueDateLabel, new AbsoluteConstraints(18, 27, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(99, 27, 108, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new AbsoluteConstraints(207, 27, -1, -1));

        deliveryDateLabel.setText("F. de Entrega");
        datesPanel.add(deliveryDateLabel, new AbsoluteConstraints(18, 108, -1, -1));

        deliveryDateField.setEditable(false);
        datesPanel.add(deliveryDateField, new AbsoluteConstraints(99, 108, 108, -1));

        deliveryDateButton.setText("...");
        deliveryDateButton.addActionListener(this);
        datesPanel.add(deliveryDateButton, new AbsoluteConstraints(207, 108, -1, -1));

        clearDeliveryDateButton.setText("x");
        clearDeliveryDateButton.addActionListener(this);
        datesPanel.add(clearDeliveryDateButton, new AbsoluteConstraints(261, 108, -1, -1));

        startDateLabel.setText("F. de Inicio");
        datesPanel.add(startDateLabel, new AbsoluteConstraints(18, 54, -1, -1));

        startDateField.setEditable(false);
        datesPanel.add(startDateField, new AbsoluteConstraints(99, 54, 108, -1));

        startDateButton.setText("...");
        startDateButton.addActionListener(this);
        datesPanel.add(startDateButton, new AbsoluteConstraints(207, 54, -1, -1));

        clearStartDateButton.setText("x");
        clearStartDateButton.addActionListener(this);
        datesPanel.add(clearStartDateButton, new AbsoluteConstraints(261, 54, -1, -1));

        startTimeLabel.setText("Hora Inicio");
        datesPanel.add(startTimeLabel, new AbsoluteConstraints(18, 81, -1, -1));

        startTimeField.setEditable(false);
        datesPanel.add(startTimeField, new AbsoluteConstraints(99, 81, 108, -1));

        startTimeButton.setText("...");
        startTimeButton.addActionListener(this);
        datesPanel.add(startTimeButton, new AbsoluteConstraints(207, 81, -1, -1));

        clearStartTimeButton.setText("x");
        clearStartTimeButton.addActionListener(this);
        datesPanel.add(clearStartTimeButton, new AbsoluteConstraints(261, 81, -1, -1));

        mainDataPanel.add(datesPanel, new AbsoluteConstraints(9, 54, 306, 144));

        mainTabs.addTab("Datos Principales", mainDataPanel);

        // Null layout, so moreDataPanel is placed by the setBounds call further down and later
        // centred by UtilI.centerPanel in load.
        moreTabPanel.setLayout(null);

        moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Más Datos"));
        // Rows stack vertically, one label-field panel each, so a row can be removed without
        // shifting the others by hand.
        moreDataPanel.setLayout(new javax.swing.BoxLayout(moreDataPanel, javax.swing.BoxLayout.Y_AXIS));

        contactPanel.setLayout(new AbsoluteLayout());

        contactLabel.setText("Atención (contacto)");
        contactPanel.add(contactLabel, new AbsoluteConstraints(18, 9, -1, -1));
        contactPanel.add(contactField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(contactPanel);

        contactEmailPanel.setLayout(new AbsoluteLayout());

        contactEmailLabel.setText("E-mail Contacto");
        contactEmailPanel.add(contactEmailLabel, new AbsoluteConstraints(36, 9, -1, -1));
        contactEmailPanel.add(contactEmailField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(contactEmailPanel);

        contactPhonePanel.setLayout(new AbsoluteLayout());

        contactPhoneLabel.setText("Fono Contacto");
        contactPhonePanel.add(contactPhoneLabel, new AbsoluteConstraints(36, 9, -1, -1));
        contactPhonePanel.add(contactPhoneField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(contactPhonePanel);

        costCenterPanel.setLayout(new AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 315, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton, new AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(costCenterPanel);

        deliveryTermsPanel.setLayout(new AbsoluteLayout());

        deliveryTermsLabel.setText("Cond. de Entrega");
        deliveryTermsPanel.add(deliveryTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));
        deliveryTermsPanel.add(deliveryTermsField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(deliveryTermsPanel);

        departmentPanel.setLayout(new AbsoluteLayout());

        departmentLabel.setText("Departamento");
        departmentPanel.add(departmentLabel, new AbsoluteConstraints(18, 9, -1, -1));
        departmentPanel.add(departmentField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(departmentPanel);

        dispatchPanel.setLayout(new AbsoluteLayout());

        dispatchLabel.setText("Despacha");
        dispatchPanel.add(dispatchLabel, new AbsoluteConstraints(18, 9, -1, -1));
        dispatchPanel.add(dispatchField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(dispatchPanel);

        placePanel.setLayout(new AbsoluteLayout());

        placeLabel.setText("Lugar de Entrega");
        placePanel.add(placeLabel, new AbsoluteConstraints(18, 9, -1, -1));
        placePanel.add(placeField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(placePanel);

        purchaseOrderPanel.setLayout(new AbsoluteLayout());

        purchaseOrderLabel.setText("Orden de Compra");
        purchaseOrderPanel.add(purchaseOrderLabel, new AbsoluteConstraints(18, 9, -1, -1));
        purchaseOrderPanel.add(purchaseOrderField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(purchaseOrderPanel);

        receiverPanel.setLayout(new AbsoluteLayout());

        receiverLabel.setText("Recibe");
        receiverPanel.add(receiverLabel, new AbsoluteConstraints(18, 9, -1, -1));
        receiverPanel.add(receiverField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(receiverPanel);

        themePanel.setLayout(new AbsoluteLayout());

        themeLabel.setText("Tema");
        themePanel.add(themeLabel, new AbsoluteConstraints(18, 9, -1, -1));
        themePanel.add(themeField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(themePanel);

        sellerPanel.setLayout(new AbsoluteLayout());

        sellerLabel.setText("Vendedor");
        sellerPanel.add(sellerLabel, new AbsoluteConstraints(18, 9, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        sellerPanel.add(sellerButton, new AbsoluteConstraints(468, 9, -1, -1));

        sellerField.setEditable(false);
        sellerPanel.add(sellerField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(sellerPanel);

        moreTabPanel.add(moreDataPanel);
        // Fixed bounds are needed because the parent panel has no layout manager.
        moreDataPanel.setBounds(99, 0, 529, 423);

        mainTabs.addTab("Más Datos", moreTabPanel);

        mainPanel.add(mainTabs, new AbsoluteConstraints(5, 5, 740, 470));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        mainPanel.add(deleteButton, new AbsoluteConstraints(100, 480, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        mainPanel.add(searchButton, new AbsoluteConstraints(20, 480, -1, -1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        mainPanel.add(editButton, new AbsoluteConstraints(260, 480, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        mainPanel.add(saveButton, new AbsoluteConstraints(350, 480, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(440, 480, -1, -1));

        annulButton.setText("Anular");
        annulButton.addActionListener(this);
        mainPanel.add(annulButton, new AbsoluteConstraints(180, 480, -1, -1));

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        mainPanel.add(previewButton, new AbsoluteConstraints(530, 480, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        mainPanel.add(printButton, new AbsoluteConstraints(610, 480, -1, -1));

        moreButton.setText("...");
        // Uses a mouse listener rather than an action listener because the popup needs the press
        // coordinates.
        moreButton.addMouseListener(this);
        mainPanel.add(moreButton, new AbsoluteConstraints(690, 480, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 750, 510));

        pack();
      }

      // Variables declaration - do not modify
      private javax.swing.JLabel numberLabel;
      private javax.swing.JLabel startTimeLabel;
      private javax.swing.JLabel startDateLabel;
      private javax.swing.JLabel issueDateLabel;
      private javax.swing.JPanel mainDataPanel;
      private javax.swing.JPanel mainPanel;
      private javax.swing.JTabbedPane mainTabs;
      private javax.swing.JTabbedPane contentTabs;
      private javax.swing.JLabel deliveryDateLabel;
      private javax.swing.JLabel costCenterLabel;
      private javax.swing.JLabel deliveryTermsLabel;
      private javax.swing.JLabel contactLabel;
      private javax.swing.JLabel placeLabel;
      private javax.swing.JLabel departmentLabel;
      private javax.swing.JLabel contactEmailLabel;
      private javax.swing.JLabel contactPhoneLabel;
      private javax.swing.JLabel themeLabel;
      private javax.swing.JLabel statusLabel;
      private javax.swing.JLabel purchaseOrderLabel;
      private javax.swing.JLabel dispatchLabel;
      private javax.swing.JLabel receiverLabel;
      private javax.swing.JLabel clientLabel;
      private javax.swing.JLabel sellerLabel;
      private javax.swing.JMenuItem emailMenuItem;
      private javax.swing.JButton editButton;
      private javax.swing.JButton previewButton;
      private javax.swing.JButton viewClientButton;
      private javax.swing.JButton clearDeliveryDateButton;
      private javax.swing.JButton clearStartDateButton;
      private javax.swing.JButton clearStartTimeButton;
      private javax.swing.JButton costCenterButton;
      private javax.swing.JButton sellerButton;
      private javax.swing.JButton annulButton;
      private javax.swing.JButton cancelButton;
      private javax.swing.JButton deleteButton;
      private javax.swing.JButton statusButton;
      private javax.swing.JButton issueDateButton;
      private javax.swing.JButton deliveryDateButton;
      private javax.swing.JButton startDateButton;
      private javax.swing.JButton saveButton;
      private javax.swing.JButton startTimeButton;
      private javax.swing.JButton printButton;
      private javax.swing.JButton moreButton;
      private javax.swing.JButton searchButton;
      private javax.swing.JCheckBox titleCheckBox;
      private javax.swing.JPanel costCenterPanel;
      private javax.swing.JPanel deliveryTermsPanel;
      private javax.swing.JPanel contactPanel;
      private javax.swing.JPanel departmentPanel;
      private javax.swing.JPanel dispatchPanel;
      private javax.swing.JPanel contactEmailPanel;
      private javax.swing.JPanel datesPanel;
      private javax.swing.JPanel contactPhonePanel;
      private javax.swing.JPanel placePanel;
      private javax.swing.JPanel moreDataPanel;
      private javax.swing.JPanel purchaseOrderPanel;
      private javax.swing.JPanel moreTabPanel;
      private javax.swing.JPanel receiverPanel;
      private javax.swing.JPanel themePanel;
      private javax.swing.JPanel sellerPanel;
      private javax.swing.JPanel detailsPanel;
      private javax.swing.JPanel notesPanel;
      private javax.swing.JPopupMenu popupMenu;
      private javax.swing.ButtonGroup buttonGroup;
      private javax.swing.JScrollPane detailsScroll;
      private javax.swing.JScrollPane notesScroll;
      private javax.swing.JTextArea notesArea;
      private javax.swing.JTextField costCenterField;
      private javax.swing.JTextField clientField;
      private javax.swing.JTextField deliveryTermsField;
      private javax.swing.JTextField contactField;
      private javax.swing.JTextField departmentField;
      private javax.swing.JTextField dispatchField;
      private javax.swing.JTextField contactEmailField;
      private javax.swing.JTextField statusField;
      private javax.swing.JTextField issueDateField;
      private javax.swing.JTextField deliveryDateField;
      private javax.swing.JTextField startDateField;
      private javax.swing.JTextField contactPhoneField;
      private javax.swing.JTextField startTimeField;
      private javax.swing.JTextField placeField;
      private javax.swing.JTextField numberField;
      private javax.swing.JTextField purchaseOrderField;
      private javax.swing.JTextField receiverField;
      private javax.swing.JTextField themeField;
      private javax.swing.JTextField sellerField;
      // End of variables declaration 

      @Override
      public void actionPerformed(ActionEvent e) {
        // Dispatch is by object identity of the event source; Cancel routes to reloadCurrent,
        // which discards edits by reading the order again.
        if(e.getSource()==viewClientButton){
            viewClient(e);
        }else if(e.getSource()==statusButton){
            changeStatus(e);
        }else if(e.getSource()==issueDateButton){
            changeIssueDate(e);
        }else if(e.getSource()==deliveryDateButton){
            changeDeliveryDate(e);
        }else if(e.getSource()==clearDeliveryDateButton){
            clearDeliveryDate(e);
        }else if(e.getSource()==startDateButton){
            changeStartDate(e);
        }else if(e.getSource()==clearStartDateButton){
            clearStartDate(e);
        }else if(e.getSource()==startTimeButton){
            changeStartTime(e);
        }else if(e.getSource()==clearStartTimeButton){
            clearStartTime(e);
        }else if(e.getSource()==costCenterButton){
            chooseCostCenter(e);
        }else if(e.getSource()==sellerButton){
            chooseSeller(e);
        }else if(e.getSource()==deleteButton){
            delete(e);
        }else if(e.getSource()==searchButton){
            search(e);
        }else if(e.getSource()==editButton){
            enterEdit(e);
        }else if(e.getSource()==saveButton){
            save(e);
        }else if(e.getSource()==cancelButton){
            reloadCurrent(e);
        }else if(e.getSource()==annulButton){
            annul(e);
        }else if(e.getSource()==previewButton){
            preview(e);
        }else if(e.getSource()==printButton){
            print(e);
        }else if(e.getSource()==emailMenuItem){
            sendByEmail(e);
        }
      }

      @Override
      public void mouseClicked(MouseEvent e) {}
      
      @Override
      public void mouseEntered(MouseEvent e) {}
      
      @Override
      public void mouseExited(MouseEvent e) {}
      
      @Override
      public void mousePressed(MouseEvent e) {
        // Shows the popup on press, at the point inside the button where it was pressed.
        if(e.getSource()==moreButton){
            showPopup(e);
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {}

      /**
       * Genera el PDF de la orden de trabajo y prepara un correo al contacto
       **/
      private void sendByEmail(ActionEvent e) {
          // A new printer is created each time and given the current order; the PDF goes to the
          // temp directory named after the order number.
          WorkOrderPrinter2 printer=new WorkOrderPrinter2(this, null);
          printer.setWorkOrder(order);
          try{
              printer.exportPdf(Util.getTempDir()+File.separator+"orden_trabajo_"+order.number+".pdf");
          }catch(Exception ex){
              UtilI.showError(this, ex);
              // If the export fails nothing is opened or composed.
              return;
          }
          // Rebuilds the same path and squeezes doubled separators: e.g.
          // "/tmp//orden_trabajo_15.pdf" becomes ">tmp>>orden_trabajo_15.pdf", then
          // ">tmp>orden_trabajo_15.pdf", then "/tmp/orden_trabajo_15.pdf".
          String filePath=
              new File(
                        Util.getTempDir()+File.separator+"orden_trabajo_"+order.number+".pdf"
                      ).getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
          // The path is wrapped in double quotes before being handed to the viewer, so spaces in
          // it stay one argument.
          new PdfViewer(this, false, "\""+filePath+"\"");
          // Addresses the mail to the contact email stored in the order, with the order number in
          // the subject.
          UtilI.composeEmail(
                      order.clientData.email,
                      "Orden de Trabajo, No."+order.number,
                      ""
                   );
          updateButtonStates();
      }

    /**
    * Permite cambiar el estado del documento
    **/
    private void changeStatus(ActionEvent e) {
        // Modal, so the selection is ready when the constructor returns; -1 is treated as no
        // choice and leaves the state unchanged.
        QuoteStatusDialog statusDialog=new QuoteStatusDialog(this, true);
        if(statusDialog.getSelectedId()==-1){
            return;
        }
        // Only the in-memory order changes; the new state reaches the service when save runs.
        order.state=statusDialog.getSelectedId();
        showStatus();
    }

    /**
     * Muestra el dialogo de cliente
     **/
    private void viewClient(ActionEvent e) {
        // Non-modal window on the order's client; the dialog keeps working while it is open.
        ClientDialog cd=new ClientDialog(this, false, order.clientId, false);
    }

    /**
    * Muestra un menu popup cuando se aprieta el botón "..."
    **/
    private void showPopup(MouseEvent e) {
        // Called from mousePressed for moreButton only.
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Permite seleccionar centro de costos
     **/
    private void chooseCostCenter(ActionEvent e) {
        // A null result means the user closed the picker without choosing.
        CostCenterDialog2 ck=new CostCenterDialog2(this, true);
        if(ck.getResult()==null){
            return;
        }
        facturacion.ent.CostCenter cc=(facturacion.ent.CostCenter)ck.getResult();
        // Stores the id for saving and shows the name right away; showOrder later looks the name
        // up again from this id.
        order.costCenterId=cc.id;
        costCenterField.setText(cc.name);
    }

    /**
    * Permite seleccionar vendedor
    **/
    private void chooseSeller(ActionEvent e) {
        SellerSelectionDialog seller=new SellerSelectionDialog(this, true);
        if(seller.getSelected()==null){
            return;
        }
        // The seller's employee id is what becomes sellerId, and showOrder resolves it back to a
        // name via getSellerName.
        Seller s=(Seller)seller.getSelected();
        order.sellerId=s.employee.id;
        sellerField.setText(s.employee.name);
    }

    /**
    * Permite previsualizar el PDF con la orden de trabajo
    **/
    private void preview(ActionEvent e) {
        // Preview uses the in-memory order, so it reflects edits not yet saved.
        WorkOrderPrinter2 printer=new WorkOrderPrinter2(this, null);
        printer.setWorkOrder(order);
        printer.showPreview(true);
    }

    /**
    * Anula la orden de trabajo y la vuelve a cargar
    **/
    private void annul(ActionEvent e) {
        if(!UtilI.confirm(this, "Está seguro de ANULAR este documento?")){
            return;
        }
        try{
            // The service identifies the order by number, and the reload below passes that same
            // number to loadOrder as the id.
            AppContext.CatalogService.annulWorkOrder(AppContext.Session, order.number);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        // The reload brings back the annulled flag from the service, so updateButtonStates then
        // disables edit, print and annul.
        if(!loadOrder(order.number)){
            UtilI.showMessage(this, "La orden de trabajo se anuló, pero no se pudo volver a recuperar.");
            // If the order cannot be read back, order still holds the previous object and only
            // search stays enabled.
            mode=1;
            updateButtonStates();
            return;
        }
        mode=2;
        updateButtonStates();
    }

    /**
     * Se llama cuando hay que refrescar el documento; en esta ventana no hace
     * nada.
     **/
    private void onRefresh() {}

      /**
       * Permite recuperar una orden de trabajo y mostrarla en la pantalla
       **/
      private boolean loadOrder(long orderId) {
          // Permission rule: with 750 or 754 any order may be viewed; without both, the order must
          // be the user's own (readOnly true) and 760 or 764 must be held. E.g. no 750/754, holds
          // 760, own order: allowed; same but someone else's order: refused.
          WorkOrder2 ot;
          try{
              ot=AppContext.CatalogService.getWorkOrder(AppContext.Session, orderId);
          }catch(Exception e){
              UtilI.showError(this, e);
              return false;
          }
          // A null result means no order with that id; it gets a message rather than an error
          // dialog.
          if(ot==null){
              UtilI.showMessage(this, "No existe orden de trabajo número "+orderId);
              return false;
          }
          boolean readOnly=false;
          // An employee id of 0 skips the ownership check, leaving readOnly false.
          if(AppContext.Session.idEmpleado!=0){
            if(AppContext.Session.idEmpleado==ot.sellerId){
              try{
                  readOnly=AppContext.CatalogService.isOwnSeller(AppContext.Session, ot.sellerId);
              }catch(Exception e){
                  // A failing ownership check aborts the load, leaving order and the screen as
                  // they were.
                  UtilI.showError(this, e);
                  return false;
              }
            }
          }
          if(!Permiso.ok(750) && !Permiso.ok(754)){
              if(!readOnly || (!Permiso.ok(760) && !Permiso.ok(764))){
                  UtilI.showMessage(this, "No tiene permiso para consultar esta orden de trabajo");
                  return false;
              }
          }
          // The dialog state is only replaced after all checks pass; on any false return the
          // previous order stays loaded.
          order=ot;
          this.readOnly=readOnly;
          // A new editor per load, so lines from a previous order are not kept.
          itemsModel=new DetailEditor(this, detailsScroll, this);
          itemsModel.setOrder(ot);
          showOrder();
          return true;
      }

    /**
     * Deja el formulario en blanco
     **/
    private void clearForm(){
        // updating stays true only for the duration of the clearing; clearFields receives the
        // whole dialog, so every field is reset.
        updating=true;
        titleCheckBox.setSelected(false);
        UtilI.clearFields(this, true);
        updating=false;
        onRefresh();
    }

      /**
       * Muestra en la pantalla la orden de trabajo
       **/
      private void showOrder() {
          // Starts from a blank form, so any field the steps below skip stays empty.
          clearForm();
          // An order number of 0 is treated as no order: the form stays blank and the detail area
          // gets a fresh editor.
          if(order.number==0){
              itemsModel=new DetailEditor(this, detailsScroll, this);
              return;
          }
          numberField.setText(""+order.number);
          issueDateField.setText(""+order.issueDate);
          // An annulled order shows only number, issue date, status and a "NULA" marker in place
          // of the client.
          if(order.annulled==1){
              clientField.setText("***  N U L A  ***");
              showStatus();
              return;
          }
          try{
              // Each name lookup that fails shows the error and stops, leaving the remaining
              // fields blank.
              String clientName=AppContext.DataAccess.getClientName(AppContext.Session, order.clientId);
              clientField.setText(""+clientName);
          }catch(Exception e){
              UtilI.showError(this, e);
              return;
          }
          notesArea.setText(Util.toDisplayText(order.notes));
          titleCheckBox.setSelected(order.firstRowTitle==1);
          deliveryTermsField.setText(order.deliveryCondition);
          try{
              String costCenter=AppContext.DataAccess.getCostCenterName(AppContext.Session, order.costCenterId);
              costCenterField.setText(costCenter);
          }catch(Exception e){
              UtilI.showError(this, e);
              return;
          }
          // Optional dates are written only when set; the cleared form already shows empty text
          // otherwise.
          if(order.deliveryDate!=null){
            deliveryDateField.setText(""+order.deliveryDate);
          }
          if(order.startDate!=null){
            startDateField.setText(""+order.startDate);
          }
          // A sellerId of 0 means no seller, so no lookup is made.
          if(order.sellerId!=0){
              try{
                  String name=AppContext.DataAccess.getSellerName(AppContext.Session, order.sellerId);
                  sellerField.setText(name);
              }catch(Exception e){
                  UtilI.showError(this, e);
                  return;
              }
          }
          // Contact fields come from order.clientData, the same object save writes back into.
          contactField.setText(order.clientData.name);
          contactEmailField.setText(order.clientData.email);
          contactPhoneField.setText(order.clientData.phone);
          departmentField.setText(order.clientData.department);
          dispatchField.setText(order.dispatchedBy);
          placeField.setText(order.deliveryPlace);
          purchaseOrderField.setText(order.purchaseOrder);
          receiverField.setText(order.receivedBy);
          themeField.setText(order.topic);
          showStatus();
          onRefresh();
      }

      /**
       * Muestra el estado de la orden
       **/
      private void showStatus() {
        // order.state must be a valid index into Quote.statusNames, or this throws
        // ArrayIndexOutOfBoundsException.
        statusField.setText(facturacion.ent.Quote.statusNames[order.state]);
      }

      /**
       * Se llama para refrescar después de editar un item.
       **/
      private void refreshItems() {
          // Hook after a detail line changes; it forwards to onRefresh.
          onRefresh();
      }

      /**
       * Elimina la orden de trabajo
       **/
      private void delete(ActionEvent e) {
          // The service call depends on the annulled flag: deleteWorkOrder for a live order,
          // deleteAnnulledWorkOrder for an annulled one, both by order number.
          if(!UtilI.confirm(this, "Está seguro de ELIMINAR esta orden de trabajo?")){
              return;
          }
          try{
              if(order.annulled==0){
                AppContext.CatalogService.deleteWorkOrder(AppContext.Session, order.number);
              }else{
                AppContext.CatalogService.deleteAnnulledWorkOrder(AppContext.Session, order.number);
              }
          }catch(Exception ex){
              // On failure the order stays on screen and the mode does not change.
              UtilI.showError(this, ex);
              return;
          }
          // A fresh empty order replaces the deleted one before showOrder, so the form is cleared
          // and updateButtonStates still has an order to read.
          order=new WorkOrder2();
          showOrder();
          mode=1;
          updateButtonStates();
      }

      /**
       * Establece la fecha de revisión
       **/
      private void setRevision(int rev) {
        // The due date is recomputed as issueDate plus rev days through UtilFechas.sumarDias.
        order.dueDate=UtilFechas.sumarDias(order.issueDate, rev);
        String rs=""+order.dueDate;
      }

      /**
       * Guarda la información que tenemos en los campos en el objeto.
       **/
      private void save(ActionEvent e) {
          // Pending edits in the fields are committed first so the getText calls below read the
          // latest values.
          UtilI.commitEdits(this);
          // A contact email or phone needs a contact name: e.g. email of 3 characters and empty
          // phone gives 3 > 0, and with an empty contact the save is refused, still in edit mode.
          if(
             contactEmailField.getText().length()+
             contactPhoneField.getText().length()>0 &&
             contactField.getText().length()==0
            )
          {
              UtilI.showMessage(this, "Si indicará email o fono del contacto, indique el contacto");
              return;
          }
          // Only text fields and the title flag are copied here; dates, seller, cost center and
          // status were already written into order by their own handlers.
          order.notes=Util.formatear(notesArea.getText());
          // The checkbox maps to 1 when selected and 0 otherwise.
          order.firstRowTitle=0;
          if(titleCheckBox.isSelected()){
              order.firstRowTitle=1;
          }
          order.deliveryCondition=deliveryTermsField.getText();
          order.dispatchedBy=dispatchField.getText();
          order.clientData.name=contactField.getText();
          order.clientData.email=contactEmailField.getText();
          order.clientData.phone=contactPhoneField.getText();
          order.clientData.department=departmentField.getText();
          order.deliveryPlace=placeField.getText();
          order.purchaseOrder=purchaseOrderField.getText();
          order.receivedBy=receiverField.getText();
          order.topic=themeField.getText();
          // revisionType is reset to 0 on every save, as changeDeliveryDate also does.
          order.revisionType=0;
          try{
              AppContext.CatalogService.saveWorkOrder(AppContext.Session, order);
          }catch(Exception ex){
              // On failure the dialog stays in edit mode with the user's values, so saving can be
              // retried.
              UtilI.showError(this, ex);
              return;
          }
          // View mode after a successful save; the form already shows the saved values, so no
          // reload is made.
          mode=2;
          updateButtonStates();
      }

      /**
       * Deja la orden de trabajo como estaba antes de los cambios hechos.
       **/
      private void reloadCurrent(ActionEvent e) {
          // Reads the order again from the service, throwing away changes made in place on order;
          // if the reload fails the dialog returns without changing mode.
          if(!loadOrder(order.number)){
              return;
          }
          mode=2;
          updateButtonStates();
      }

      /**
       * Pone en modo de edición
       **/
      private void enterEdit(ActionEvent e) {
          // Only the mode changes; the fields keep their shown values and become editable through
          // updateButtonStates.
          mode=4;
          updateButtonStates();
      }

      /**
       * Imprime la orden de trabajo
       **/
      private void print(ActionEvent e) {
          // Sends the in-memory order to the printer without a preview.
          WorkOrderPrinter2 printer=new WorkOrderPrinter2(this, null);
          printer.setWorkOrder(order);
          printer.printDocument();
      }

      /**
       * Edits one detail line: the line must belong to a group found by order.findTable, because
       * its position in that group is where the edited copy is put back.
       */
      private void editItem(facturacion.ent.DocumentLine line){
          facturacion.ent.ItemGroup mtg=order.findTable(line);
          // posición en la lista del grupo
          int posInGroup=mtg.lines.indexOf(line);
          // The dialog depends on lineType: 0 opens ProductLineDialog with the group's format, 4
          // opens DocumentLineDialog, any other value opens DocumentDiscountDialog; each also
          // receives mode.
          facturacion.ent.DocumentLine ef;
          // el diálogo de edición depende del tipo de línea
          if(line.lineType==0){
              ProductLineDialog iq=new ProductLineDialog(this, true, line, mtg.format, order, mode);
              // A null result means the dialog was cancelled and nothing changes.
              if(iq.getResult()==null){
                  return;
              }
              ef=(facturacion.ent.DocumentLine)iq.getResult();
          }else if(line.lineType==4){
              DocumentLineDialog ir=new DocumentLineDialog(this, true, line, order, mode);
              if(ir.getResult()==null){
                  return;
              }
              ef=(facturacion.ent.DocumentLine)ir.getResult();
          }else{
              DocumentDiscountDialog id=new DocumentDiscountDialog(this, true, line, mode);
              if(id.getResult()==null){
                  return;
              }
              ef=id.getResult();
          }

          // si se modificó cargarlo en el documento
          if(mode!=2){
              mtg.lines.set(posInGroup, ef);
              order.recalculate();
              refreshItems();
          }
          updateButtonStates();
      }
      
    /**
     * Recibe los avisos del editor de detalle para editar una línea
     */
    @Override
    public Object observar(Object source, int what, Object param) {
        // Only KIND_ITEM notifications are handled; others are ignored and the method always
        // returns null.
        if(what==TreeViewPanel.KIND_ITEM){
            editItem((facturacion.ent.DocumentLine)param);
        }
        return null;
    }

    private void search(ActionEvent e) {
        // Evaluation builds cannot open documents, so the search stops before prompting.
        if(UtilI.versionEvaluacion){
            UtilI.showWarning(this, "En versión de evaluación no puede revisar este documento");
            return;
        }
        String num=JOptionPane.showInputDialog(this, "Ingrese el número de orden de trabajo:");
        // null means the input dialog was cancelled.
        if(num==null){
            return;
        }
        if(!Validador.esInt(num, 1)){
            UtilI.showMessage(this, "Ingrese un número correcto.");
            return;
        }
        // The validated text is parsed as int and widened to the long id; on failure loadOrder has
        // already informed the user and the mode stays unchanged.
        if(!loadOrder(Integer.parseInt(num))){
            return;
        }
        mode=2;
        updateButtonStates();
    }

      private void changeIssueDate(ActionEvent e) {
          // The gap between due and issue date is read before the issue date changes and passed to
          // setRevision afterwards, so the due date keeps the same offset from the new issue date;
          // e.g. a difference of 15 gives a due date 15 days after the chosen issue date.
          int rev=UtilFechas.getDiasDif(order.dueDate, order.issueDate);
          VObtFecha ddd=new VObtFecha(this, true, order.issueDate);
          // A null from the date picker means cancelled; issue and due date then stay as they
          // were.
          if(ddd.get()==null){
              return;
          }
          order.issueDate=ddd.get();
          issueDateField.setText(""+order.issueDate);
          setRevision(rev);
      }

      private void changeDeliveryDate(ActionEvent e) {
          // The picker opens on the current delivery date, which may be null.
          VObtFecha ddd=new VObtFecha(this, true, order.deliveryDate);
          if(ddd.get()==null){
              return;
          }
          order.deliveryDate=ddd.get();
          // Picking a delivery date also resets revisionType to 0.
          order.revisionType=0;
          deliveryDateField.setText(""+order.deliveryDate);
          // Refreshing the buttons enables the clear button now that a delivery date exists.
          updateButtonStates();
      }

      private void clearDeliveryDate(ActionEvent e) {
          // null is the "no delivery date" value that showOrder and updateButtonStates both check.
          order.deliveryDate=null;
          deliveryDateField.setText("");
          updateButtonStates();
      }

      private void changeStartDate(ActionEvent e) {
          // Same flow as the delivery date: null from the picker means cancelled.
          VObtFecha ddd=new VObtFecha(this, true, order.startDate);
          if(ddd.get()==null){
              return;
          }
          order.startDate=ddd.get();
          startDateField.setText(""+order.startDate);
          updateButtonStates();
      }

      private void clearStartDate(ActionEvent e) {
          // null means no start date; updateButtonStates then disables this clear button.
          order.startDate=null;
          startDateField.setText("");
          updateButtonStates();
      }

      private void changeStartTime(ActionEvent e) {
          // A null time from the picker means cancelled.
          TimePicker tp=new TimePicker(this, true, "Hora Inicio?", order.startTime);
          if(tp.getTime()==null){
              return;
          }
          order.startTime=tp.getTime();
          // Displayed with the time's own toString, unlike the dates, which are shown by string
          // concatenation.
          startTimeField.setText(order.startTime.toString());
          updateButtonStates();
      }

      private void clearStartTime(ActionEvent e) {
          // null means no start time; updateButtonStates then disables this clear button.
          order.startTime=null;
          startTimeField.setText("");
          updateButtonStates();
      }
}

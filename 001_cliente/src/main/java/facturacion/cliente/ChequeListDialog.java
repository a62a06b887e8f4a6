/*
 * Swing dialog for creating, viewing, editing, deleting, printing and exporting lists of received
 * cheques, backed by AppContext.DataAccess and AppContext.CatalogService. The open list lives in
 * currentList, whose paymentRefs vector is kept index-aligned with the payments vector of full
 * Payment objects; every row of paymentsTable is the same index in both. Each change to those
 * vectors goes through refreshTable, which rebuilds the Informe tableModel that preview and print
 * later copy properties from. The int field state drives which controls updateButtons enables, and
 * handlers move it between browsing (2), new (3) and editing (4).
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Lista;
import facturacion.ent.Payment;
import facturacion.ent.PaymentRef;
import reutil.Concepto;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.PosisImpBasic;
import reutil.Permiso;
import reutil.Informe;
import reutil.ImprimidorInforme;
import reutil.Util;
import reutil.UtilI;

public class ChequeListDialog extends JDialog
         implements ActionListener,KeyListener,MouseListener,WindowListener {
     /**
      * Starts at 1 but open sets it to 2 once loading succeeds; the constructors and handlers then
      * move it to 3 or 4 for editing and back to 2 after a save or cancel.
      */
     private int state=1;
     // 1=ninguna abierta
     // 2=abierta
     // 3=nueva
     // 4=editando
     private Lista currentList;
     /**
      * Full Payment rows shown in the table; must stay the same length and order as
      * currentList.paymentRefs, because handlers use one row index for both.
      */
     private Vector payments=new Vector();
     /**
      * Loaded once in open; newList copies its id and name into a fresh list so the user starts
      * with a general motive already chosen; stays null if none is returned.
      */
     private Concepto motivoDefault=null;
     /**
      * Same role as motivoDefault, but for the list's estado.
      */
     private Concepto estadoDefault=null;
   
     /**
      * Rebuilt from scratch by each refreshTable; onPreview and onPrint copy its properties, so
      * refreshTable must have run before either is used.
      */
     private Informe tableModel=null;
     /**
      * With activate 3 the dialog opens straight into a new list; any other value prompts for a
      * list id. If open fails the dialog is disposed and never shown.
      */
     public ChequeListDialog(JFrame frame,boolean modal,int activate) {
        super(frame,modal);
        if(!open(-1)) { dispose(); return; }
     
        if(activate==3) newList();
        else searchList();
        UtilI.showWindow(this);
     
     }
   
   
    /**
     * Opens the list with the given id directly, with no prompt; a failed or missing load disposes
     * the dialog before it is shown.
     */
    public ChequeListDialog(JDialog frame,boolean modal,int id) {
        super(frame,modal);
        if(!open(id)) { dispose(); return; }
        UtilI.showWindow(this);
    }
   
    /**
     * Builds the widgets first, since the loads below write into them, then fetches document types
     * and the default motive and estado. With id -1 it prepares an empty list, which cannot fail;
     * otherwise a failed load returns false so the constructor disposes the dialog.
     */
    private boolean open(int id) {
        buildComponents();
        // modifyIdMenuItem gets no action listener in buildComponents and is hidden here, so the
        // popup only offers export.
        modifyIdMenuItem.setVisible(false);
     
        try {
            DocumentTypes.load();
            motivoDefault=AppContext.DataAccess
                .getDefaultMotivo(AppContext.Session);
            estadoDefault=AppContext.DataAccess.getDefaultEstado(AppContext.Session);
        } catch(Exception e) { UtilI.showError(this,e); return false; }
     
        // Registered after buildComponents, because paymentsTable does not exist before that call.
        paymentsTable.getSelectionModel().addListSelectionListener(
               new SelectionChangeHandler(this));
     
        if(id!=-1) {
            if(!loadList(id)) return false;
        }
        else loadList(-1);
   
        // Set even when no list was loaded, so the constructors' newList or a cancelled searchList
        // start from the browsing state.
        state=2;
        updateButtons();
        return true;
    }
   
    /**
     * Returns true once currentList, payments and the fields reflect the loaded list, and false if
     * the list is missing or any lookup throws; on false nothing on the screen has changed yet.
     */
    private boolean loadList(int id) {
     
        // Id -1 means start an empty, unsaved list: a new Lista, no payments, an empty table and
        // cleared fields.
        if(id==-1) {
            currentList=new Lista();
            payments.clear();
            refresh();
            UtilI.clearFields(this,true);
            return true;
        }
      
        Lista list;
        Vector pagos;
        try {
            list=AppContext.DataAccess
                .getChequeList(AppContext.Session,id);
            // Payments are fetched only when the list exists, using the ids taken from its payment
            // references, so pagos matches currentList.paymentRefs row by row.
            pagos=list==null ? null : AppContext.CatalogService.getListPayments(AppContext.Session,list.paymentIds());
        } catch(Exception e) { UtilI.showError(this,e); return false; }
      
        if(list==null) {
            UtilI.showMessage(this,"La lista indicada (ya) NO EXISTE");
            return false;
        }
      
        // Motive and estado names are resolved before any field is assigned, so a failure here
        // leaves the previously shown list and its vectors untouched.
        String motivo;
        String estado;
        try {
            motivo=AppContext.DataAccess
                .getMotivoName(AppContext.Session,list.motivoId);
            estado=AppContext.DataAccess
                .nombreEstado(AppContext.Session,list.estadoId);
        } catch(Exception e) {
            UtilI.showError(this,e);
            return false;
        }
      
        // Only now are the list and its payments committed to the fields, after every lookup has
        // succeeded.
        this.currentList=list;
        this.payments=pagos;
      
        idField.setText(""+list.id);
        dateField.setText(""+list.date);
        titleField.setText(list.title);
        motivoField.setText(motivo);
        estadoField.setText(estado);
        observationsArea.setText(Util.toDisplayText(list.observations));
        registerDateField.setText(""+list.registerDate);
        registerTimeField.setText(""+list.registerTime);
        registerUserField.setText(list.registerUser);
      
        refresh();
        return true;
    }
   
    /**
     * Scrolls to the bottom, which suits appends such as addPayment; reordering and deletes call
     * refreshTable(false) to keep the view where it is.
     */
    private void refresh() {
        refreshTable(true);
    }
   
    /**
     * Builds a new Informe with one row per payment in vector order, hands it to paymentsTable,
     * and recomputes the count and the total amount.
     */
    private void refreshTable(boolean scroll) {
      
        this.tableModel=new Informe();
      
        for(int i=0;i<payments.size();i++) {
            Payment p=(Payment)payments.get(i);
            // Stays empty unless clientId is greater than 1; ids 0 and 1 skip the name lookup and
            // show a blank client.
            String descCli="";
         
            String desBanco;
            try {
                if(p.clientId>1) descCli=AppContext.DataAccess
                       .getClientName(AppContext.Session,p.clientId);
                desBanco=AppContext.DataAccess.getBankName(
                                            AppContext.Session,p.cheque.bankId);
            } catch(Exception e) {
                // A failed lookup stops the rebuild: tableModel then holds only the rows added so
                // far, and the table, count and total are not updated.
                UtilI.showError(this,e);
                return;
            }
         
            tableModel.agregarComoFila(new Object[] {
                                Integer.valueOf(p.id),
                                p.type,
                                descCli,
                                p.cheque.account,
                                p.cheque.number,
                                p.cheque.date,
                                desBanco,
                                p.cheque.plaza,
                                p.cheque.amount
                            });
        }
      
        // Nine titles, in the same order as the nine values added per row above.
        tableModel.setTitulosColumnas(new String[] {
                             "ID","Tpo","Cliente","Cuenta",
                             "Número","Fech.Cheque","Banco","Plaza",
                             "Monto" });
      
        // Columns 0 (ID) and 8 (Monto) are formatted as numbers; column 8 is also summed below.
        tableModel.formatearCifras(new int[] { 0,8 });
      
        // One width per column, nine values for nine columns; changing the column set means
        // changing this array too.
        int[] columnWidths=new int[] { 8,5,19,12,13,11,14,9,9 };
      
        UtilI.fillTable(paymentsTable,columnWidths,tableModel);
      
        // Requests a view position far below any realistic table height, so the last rows, where
        // new payments are appended, come into view.
        if(scroll) tableScroll.getViewport().setViewPosition(
                                new Point(0,1000000));
      
        // Cleared first so an empty list shows blank count and amount instead of zero or stale
        // values.
        countField.setText("");
        amountField.setText("");
      
        if(payments.size()>0) {
            // Sums the Monto column; for example two cheques of 150000 and 50000 give 200000,
            // shown through Util.getCifraConPuntos with its digit grouping.
            long total=tableModel.getTotalColumna(8);
            amountField.setText(Util.getCifraConPuntos(total));
            countField.setText(""+payments.size());
        }
      
    }
   
    /**
     * Maps state to control availability: search and add only while browsing or with nothing open,
     * save, cancel and field editing only in states 3 and 4, and edit, delete, preview, print and
     * export only in state 2. Permission checks at the end can switch some of these off again.
     */
    final void updateButtons() {
     
        searchButton.setEnabled(state==2 ||
	                                            state==1);
        addButton.setEnabled(state==2 ||
        	                                    state==1);
        saveButton.setEnabled(state==3 ||
                                            state==4);
        cancelButton.setEnabled(state==3 ||
	                                state==4);
     
        editButton.setEnabled(state==2);
        deleteButton.setEnabled(state==2);
        previewButton.setEnabled(state==2);
        printButton.setEnabled(state==2);
      
        dateButton.setEnabled(state==3 ||
                           state==4);
        titleField.setEditable(state==3 ||
                            state==4);
       
        motivoButton.setEnabled(state==3 ||
                             state==4);
        estadoButton.setEnabled(state==3 ||
                             state==4);
        observationsArea.setEditable(state==3 ||
                                  state==4);
     
        newPaymentButton.setEnabled(state==3 ||
                                     state==4);
        existingPaymentButton.setEnabled(state==3 ||
                                          state==4);
      
        // update selection-dependant buttons
        int[] selectedRows=UtilI.getSelectedRows(paymentsTable);
        // Up is allowed unless the selection is already packed at the top: rows {0,1} give last
        // index 1, which is not greater than 1, so it stays off, while {0,2} give 2 > 1 and turn
        // it on.
        moveUpButton.setEnabled((state==3 ||
                                         state==4) &&
                                selectedRows.length>0 &&
                                selectedRows[selectedRows.length-1] >
                                selectedRows.length-1);
      
        // Mirror of the up test using the list size: with 5 refs, rows {3,4} give 3 < 3 false,
        // while {2,4} give 2 < 3 and turn it on.
        moveDownButton.setEnabled((state==3 ||
                                           state==4) &&
                                  selectedRows.length>0 &&
                                  selectedRows[0] <
                                  currentList.paymentRefs.size()-selectedRows.length);
      
       // Depends only on a selection, not on state, because assigning a plaza writes straight to
       // the backend rather than to the unsaved list.
       plazaButton.setEnabled(selectedRows!=null &&
                               selectedRows.length>0);
      
       exportMenuItem.setEnabled(state==2);
       modifyIdMenuItem.setEnabled(state==2);
      
       // Applied after the state rules so a failed Permiso.ok(201) check always wins over them.
       if(!Permiso.ok(201))
           plazaButton.setEnabled(false);
      
      // A failed Permiso.ok(227) check disables add, delete and edit whatever the state, leaving
      // the dialog read-only for lists.
      if(!Permiso.ok(227)) {
          addButton.setEnabled(false);
          deleteButton.setEnabled(false);
          editButton.setEnabled(false);
      }
    }
   
   
    /*
     * Atributos
     */
   
    private    javax.swing.JButton printButton;
    private    javax.swing.JButton cancelButton;
    private    javax.swing.JLabel dateLabel;
    private    javax.swing.JTextField titleField;
    private    javax.swing.JLabel registerUserLabel;
    private    javax.swing.JPopupMenu popupMenu;
    private    javax.swing.JLabel registerDateLabel;
    private    javax.swing.JButton dateButton;
    private    javax.swing.JMenuItem exportMenuItem;
    private    javax.swing.JPanel controlTabPanel;
    private    javax.swing.JMenuItem modifyIdMenuItem;
    private    javax.swing.JButton moveUpButton;
    private    javax.swing.JButton previewButton;
    private    javax.swing.JPanel moveButtonsPanel;
    private    javax.swing.JTextArea observationsArea;
    private    javax.swing.JTextField registerDateField;
    private    javax.swing.JTextField registerUserField;
    private    javax.swing.JLabel amountLabel;
    private    javax.swing.JTextField motivoField;
    private    javax.swing.JButton deleteButton;
    private    javax.swing.JButton motivoButton;
    private    javax.swing.JButton editButton;
    private    javax.swing.JTable paymentsTable;
    private    javax.swing.JLabel idLabel;
    private    javax.swing.JPanel paymentPanel;
    private    javax.swing.JButton addButton;
    private    javax.swing.JLabel motivoLabel;
    private    javax.swing.JButton searchButton;
    private    javax.swing.JLabel motivoHintLabel;
    private    javax.swing.JTextField idField;
    private    javax.swing.JTextField countField;
    private    javax.swing.JTextField amountField;
    private    javax.swing.JPanel controlPanel;
    private    javax.swing.JLabel currencyLabel;
    private    javax.swing.JLabel estadoLabel;
    private    javax.swing.JButton plazaButton;
    private    javax.swing.JLabel countLabel;
    private    javax.swing.JTextField estadoField;
    private    javax.swing.JPanel toolbarPanel;
    private    javax.swing.JButton newPaymentButton;
    private    javax.swing.JPanel paymentButtonsPanel;
    private    javax.swing.JPanel mainPanel;
    private    javax.swing.JButton existingPaymentButton;
    private    javax.swing.JScrollPane tableScroll;
    private    javax.swing.JLabel addPaymentLabel;
    private    javax.swing.JTextField registerTimeField;
    private    javax.swing.JButton moveDownButton;
    private    javax.swing.JTextField dateField;
    private    javax.swing.JLabel registerTimeLabel;
    private    javax.swing.JButton saveButton;
    private    javax.swing.JScrollPane observationsScroll;
    private    javax.swing.JButton estadoButton;
    private    javax.swing.JButton moreButton;
    private    javax.swing.JTabbedPane tabs;
    private    javax.swing.JLabel paymentsLabel;
    private    javax.swing.JLabel observationsLabel;
    private    javax.swing.JLabel titleLabel;
   
   
    /**
     * Creates every widget, wires each interactive one to this dialog's listeners, and places them
     * with absolute coordinates; it must run before anything touches the component fields.
     */
    private void buildComponents() {
     
        popupMenu = new javax.swing.JPopupMenu();
        modifyIdMenuItem = new javax.swing.JMenuItem();
        exportMenuItem = new javax.swing.JMenuItem();
        mainPanel= new javax.swing.JPanel();
        toolbarPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        previewButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        moreButton = new javax.swing.JButton();
        tabs = new javax.swing.JTabbedPane();
        paymentPanel = new javax.swing.JPanel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        dateButton = new javax.swing.JButton();
        amountLabel = new javax.swing.JLabel();
        currencyLabel = new javax.swing.JLabel();
        amountField = new javax.swing.JTextField();
        observationsLabel = new javax.swing.JLabel();
        paymentsLabel = new javax.swing.JLabel();
        idLabel = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        titleLabel = new javax.swing.JLabel();
        titleField = new javax.swing.JTextField();
        estadoField = new javax.swing.JTextField();
        motivoLabel = new javax.swing.JLabel();
        estadoLabel = new javax.swing.JLabel();
        motivoField = new javax.swing.JTextField();
        motivoButton = new javax.swing.JButton();
        estadoButton = new javax.swing.JButton();
        tableScroll = new javax.swing.JScrollPane();
        paymentsTable = new javax.swing.JTable();
        paymentButtonsPanel = new javax.swing.JPanel();
        plazaButton = new javax.swing.JButton();
        addPaymentLabel = new javax.swing.JLabel();
        newPaymentButton = new javax.swing.JButton();
        existingPaymentButton = new javax.swing.JButton();
        observationsScroll = new javax.swing.JScrollPane();
        observationsArea = new javax.swing.JTextArea();
        motivoHintLabel = new javax.swing.JLabel();
        moveButtonsPanel = new javax.swing.JPanel();
        moveUpButton = new javax.swing.JButton();
        moveDownButton = new javax.swing.JButton();
        countLabel = new javax.swing.JLabel();
        countField = new javax.swing.JTextField();
        controlTabPanel = new javax.swing.JPanel();
        controlPanel = new javax.swing.JPanel();
        registerDateLabel = new javax.swing.JLabel();
        registerTimeLabel = new javax.swing.JLabel();
        registerUserLabel = new javax.swing.JLabel();
        registerUserField = new javax.swing.JTextField();
        registerTimeField = new javax.swing.JTextField();
        registerDateField = new javax.swing.JTextField();

        modifyIdMenuItem.setText("modificar ID...");
        popupMenu.add(modifyIdMenuItem);
        exportMenuItem.setText("exportar...");
        // Only the export item gets a listener; modifyIdMenuItem is added to the menu but has
        // none.
        exportMenuItem.addActionListener(this);
        popupMenu.add(exportMenuItem);
      
        // Closing disposes the dialog; windowClosing also calls close, which hides and disposes it
        // explicitly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Lista de Cheques Recibidos");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        toolbarPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 6));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        toolbarPanel.add(searchButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        toolbarPanel.add(addButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        toolbarPanel.add(deleteButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        toolbarPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        toolbarPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        toolbarPanel.add(cancelButton);

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        toolbarPanel.add(previewButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        toolbarPanel.add(printButton);

        moreButton.setText("...");
        // Uses a mouse listener rather than an action listener so onMorePressed gets the press
        // coordinates to place the popup.
        moreButton.addMouseListener(this);
        toolbarPanel.add(moreButton);

        mainPanel.add(toolbarPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81,468,720,36));

        paymentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dateLabel.setText("Fecha");
        paymentPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,45,-1,-1));

        dateField.setEditable(false);
        paymentPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108,45,90,-1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        paymentPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198,45,-1,-1));

        amountLabel.setText("Monto");
        paymentPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(621,144,-1,-1));

        currencyLabel.setText("$");
        paymentPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(675,144,-1,-1));

        amountField.setEditable(false);
        // The value 4 is SwingConstants.RIGHT, so numbers line up on the right; countField below
        // uses the same value.
        amountField.setHorizontalAlignment(4);
        paymentPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(684,144,90,-1));

        observationsLabel.setText("Observaciones");
        paymentPanel.add(observationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,351,-1,-1));

        paymentsLabel.setText("Listado de Pagos :");
        paymentPanel.add(paymentsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,153,-1,-1));

        idLabel.setText("ID");
        paymentPanel.add(idLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,18,-1,-1));

        idField.setEditable(false);
        paymentPanel.add(idField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108,18,90,-1));

        titleLabel.setText("Título");
        paymentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,72,-1,-1));

        paymentPanel.add(titleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108,72,378,-1));

        estadoField.setEditable(false);
        paymentPanel.add(estadoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108,126,144,-1));

        motivoLabel.setText("Motivo");
        paymentPanel.add(motivoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,99,-1,-1));

        estadoLabel.setText("Estado");
        paymentPanel.add(estadoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,126,-1,-1));

        motivoField.setEditable(false);
        paymentPanel.add(motivoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108,99,144,-1));

        motivoButton.setText("...");
        motivoButton.addActionListener(this);
        paymentPanel.add(motivoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(252,99,-1,-1));

        estadoButton.setText("...");
        estadoButton.addActionListener(this);
        paymentPanel.add(estadoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(252,126,-1,-1));

        // This empty four-column model is what the table shows until refreshTable fills it with
        // the nine payment columns.
        paymentsTable.setModel(new DefaultTableModel(
                new Object [][] {
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String [] { "Title 1", "Title 2", "Title 3", "Title 4"   }));
        // Mouse clicks feed onTableClicked (double-click to open a payment) and key presses feed
        // onTableKeyPressed (Delete removes a row).
        paymentsTable.addMouseListener(this);
        paymentsTable.addKeyListener(this);
        tableScroll.setViewportView(paymentsTable);

        paymentPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,171,756,153));

        paymentButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        plazaButton.setText("Plaza..");
        plazaButton.addActionListener(this);
        paymentButtonsPanel.add(plazaButton);

        addPaymentLabel.setText("   Agregar pago :  ");
        paymentButtonsPanel.add(addPaymentLabel);

        newPaymentButton.setText("Nuevo");
        newPaymentButton.addActionListener(this);
        paymentButtonsPanel.add(newPaymentButton);

        existingPaymentButton.setText("Ya registrado");
        existingPaymentButton.addActionListener(this);
        paymentButtonsPanel.add(existingPaymentButton);

        paymentPanel.add(paymentButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306,324,468,36));

        observationsArea.setColumns(20);
        observationsArea.setRows(5);
        observationsScroll.setViewportView(observationsArea);

        paymentPanel.add(observationsScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,369,756,63));

        motivoHintLabel.setText("(motivo general)");
        paymentPanel.add(motivoHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(297,99,-1,-1));

        moveButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        moveUpButton.setText("<");
        moveUpButton.addActionListener(this);
        moveButtonsPanel.add(moveUpButton);

        moveDownButton.setText(">");
        moveDownButton.addActionListener(this);
        moveButtonsPanel.add(moveDownButton);

        paymentPanel.add(moveButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135,324,153,36));

        countLabel.setText("Cant.Docs");
        paymentPanel.add(countLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(621,117,-1,-1));

        countField.setEditable(false);
        countField.setHorizontalAlignment(4);
        paymentPanel.add(countField, new org.netbeans.lib.awtextra.AbsoluteConstraints(684,117,90,-1));

        tabs.addTab("Datos Pago",paymentPanel);

        controlTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        controlPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos de Control", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))
 );
        controlPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        registerDateLabel.setText("Fecha Registro");
        controlPanel.add(registerDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,36,-1,-1));

        registerTimeLabel.setText("Hora Registro");
        controlPanel.add(registerTimeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,63,-1,-1));

        registerUserLabel.setText("Usuario registrador");
        controlPanel.add(registerUserLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,90,-1,-1));

        registerUserField.setEditable(false);
        controlPanel.add(registerUserField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144,90,153,-1));

        registerTimeField.setEditable(false);
        controlPanel.add(registerTimeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144,63,81,-1));

        registerDateField.setEditable(false);
        controlPanel.add(registerDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144,36,81,-1));

        controlTabPanel.add(controlPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216,126,324,135));

        tabs.addTab("Datos Control",controlTabPanel);

        mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0,0,801,468));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0,0,801,504));

        // Sizes the dialog from the absolute constraints, which give a content area of 801 by 504.
        pack();

    }
   
    /*
     * Eventos
     */
   
    public void actionPerformed(ActionEvent e) {
        // Dispatches by comparing the event source with each component field, so every widget
        // given this listener needs a branch here or its events are ignored.
        if(e.getSource()==searchButton) onSearch(e);
        else if(e.getSource()==addButton) onAdd(e);
        else if(e.getSource()==deleteButton) onDelete(e);
        else if(e.getSource()==editButton) onEdit(e);
        else if(e.getSource()==saveButton) onSave(e);
        else if(e.getSource()==cancelButton) onCancel(e);
        else if(e.getSource()==previewButton) onPreview(e);
        else if(e.getSource()==printButton) onPrint(e);
        else if(e.getSource()==dateButton) onChangeDate(e);
        else if(e.getSource()==motivoButton) onChangeMotivo(e);
        else if(e.getSource()==estadoButton) onChangeEstado(e);
        else if(e.getSource()==plazaButton) onAssignPlaza(e);
        else if(e.getSource()==newPaymentButton) onAddPayment(e);
        else if(e.getSource()==existingPaymentButton) onExistingPayment(e);
        else if(e.getSource()==moveUpButton) onMoveUp(e);
        else if(e.getSource()==moveDownButton) onMoveDown(e);
        else if(e.getSource()==exportMenuItem) onExport(e);
    }
    public void keyPressed(KeyEvent e) {
        if(e.getSource()==paymentsTable) onTableKeyPressed(e);
    }
    public void mouseClicked(MouseEvent e) {
        if(e.getSource()==paymentsTable) onTableClicked(e);
    }
    public void mousePressed(MouseEvent e) {
        // Reacts on press, not click, so the popup opens as soon as the button goes down.
        if(e.getSource()==moreButton) onMorePressed(e);
    }
    public void windowClosing(WindowEvent e) {
        if(e.getSource()==this) close(e);
    }
    public void windowOpened(WindowEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void keyReleased(KeyEvent e) { }
    public void keyTyped(KeyEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void windowClosed(WindowEvent e) { }
    public void windowActivated(WindowEvent e) { }
    public void windowDeactivated(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
   
    /**
     * From a new list (state 3) it resets to an empty list with nothing open; from editing it
     * reloads the stored list to drop unsaved changes, and closes the dialog if that list no
     * longer exists.
     */
    private void onCancel(ActionEvent e) {
        if(state==3) {
            loadList(-1);
            state=1;
        }
        else {
            boolean ok=loadList(currentList.id);
            if(!ok) { setVisible(false); dispose(); return; }
            state=2;
        }
        updateButtons();
    }
  
    /**
     * Only changes state; the loaded list is edited in place and stays that way until save or
     * cancel.
     */
    private void onEdit(ActionEvent e) {
        this.state=4;
        updateButtons();
    }
  
    /**
     * Deletes by currentList.id after confirmation; on success the dialog closes because there is
     * nothing left to show, on error it stays open.
     */
    private void onDelete(ActionEvent e) {
        boolean confirm=UtilI.confirm(this,
                               "Está seguro de eliminarlo?");
        if(!confirm) return;
   
        try {
            AppContext.DataAccess.deleteChequeList(AppContext.Session,currentList.id);
        } catch(Exception x) {
            UtilI.showError(this,x);
        return;
        }
  
        setVisible(false);
        dispose();
    }
    
    /**
     * VObtFecha is modal, so get() is read after the user has closed it; null means no date was
     * chosen and the current date stays.
     */
    private void onChangeDate(ActionEvent e) {
        VObtFecha dialog=new VObtFecha(this,true,currentList.date);
     
        if(dialog.get()==null) return;
        currentList.date=dialog.get();
        dateField.setText(""+currentList.date);
    }
 

    /**
     * Validates in a fixed order (motive, estado, at least one payment, title), shows the first
     * problem and stays in edit mode. It then copies the text fields into currentList and inserts
     * or updates it depending on state.
     */
    private void onSave(ActionEvent e) {
        // Pushes any edit still pending in a focused field into its component before the title and
        // observations are read below.
        UtilI.commitEdits(this);
        // An id of 0 means none has been chosen yet.
        if(currentList.motivoId==0) {
            UtilI.showWarning(this,
    		                   "Por favor indique un motivo general");
            return;
        }
        if(currentList.estadoId==0) {
            UtilI.showWarning(this,
			                   "Por favor indique un estado");
            return;
        }
        if(currentList.paymentRefs.size()==0) {
            UtilI.showWarning(this,
			                   "Por favor indique al menos un pago");
            return;
        }
        if(titleField.getText().length()==0) {
            UtilI.showWarning(this,
			                   "Por favor indique un título.");
            titleField.requestFocus();
            return;
        }
        currentList.title=titleField.getText();
        // Observations are stored through Util.formatear and shown back through Util.toDisplayText
        // in loadList.
        currentList.observations=Util.formatear(observationsArea.getText());
      
        try {
            // Only a new list (state 3) is inserted; the returned id is stored so a later update
            // or delete targets the same record.
            if(state==3) {
                currentList.id=AppContext.DataAccess
                    .insertChequeList(AppContext.Session,currentList);
                idField.setText(""+currentList.id);
            }
            else AppContext.DataAccess.updateChequeList(
                                            AppContext.Session,
                                            currentList);
        } catch(Exception x) {
            UtilI.showError(this,x);
            return;
        }
      
        state=2;
        updateButtons();
    }

    /**
     * Runs from windowClosing with no check for unsaved changes, so edits in state 3 or 4 are
     * discarded.
     */
    private void close(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Builds a nine-column print report, re-fetching each client's RUT and name and each bank
     * code. Any exception from a lookup or from the report classes aborts the whole preview with
     * an error.
     */
    private void onPreview(ActionEvent e) {
        try {
            Informe report=new Informe();
         
            // Needs tableModel from an earlier refreshTable; preview is only enabled in state 2,
            // which is reached only after a load.
            report.copiarProps(this.tableModel);
         
            for(int i=0;i<payments.size();i++) {
                Payment p=(Payment)payments.get(i);
                String RUT=AppContext.DataAccess
                    .getClientRut(AppContext.Session,p.clientId);
                String cname=AppContext.DataAccess
                    .getClientName(AppContext.Session,p.clientId);
                String plaza=AppContext.DataAccess
                    .getBankCode(AppContext.Session,p.cheque.bankId);
             
                report.agregarComoFila(new Object[] {
                                    RUT,
                                    cname,
                                    p.cheque.date,
                                    p.cheque.number,
                                    plaza,
                                    p.cheque.plaza,
                                    p.cheque.account,
                                    Long.valueOf(p.amount.longValue()),
                                    Integer.valueOf(p.id)
                                });
            }
         
            report.setTitulosColumnas(new String[] {
                                 "RUT","Nombre o Razón Social",
                                 "F.Vencto","N°Docto","Banco",
                                 "Plaza","N°Cuenta","Monto","ID"
                             });
            // Indexes refer to the report's own columns: 4 Banco, 5 Plaza, 7 Monto and 8 ID, not
            // the screen table's numbering.
            report.formatearCifras(new int[] { 4,5,7,8 });
            report.setMultiLinea(1,false);
            report.setAlignCol(3,Util.IZQUIERDA);
            report.setAlignCol(4,Util.IZQUIERDA);
            report.setAlignCol(5,Util.IZQUIERDA);
            report.setAlignCol(6,Util.IZQUIERDA);

            // Totals are taken after all rows are added: for 3 cheques of 100, 200 and 300,
            // Cant.docs is 3 and TOTAL $ is 600.
            report.agregarTotal("Cant.docs",report.size());
            report.agregarTotal("TOTAL $",report.getTotalColumna(7));
         
            ImprimidorInforme reportDialog=new ImprimidorInforme(this,null,
                    DocumentTypes.reportHeaders);
            // An instance is created before the static PosisImpBasic.get call below; keep that
            // order when changing this code.
            new PosisImpBasic();
            report.setAnchosCol(new int[] { 20,1,19,20,16,16,21,16,13 });
            // The name column is found by its title passed through Util.formatearMay, then given
            // the width PosisImpBasic.get(186) returns instead of the 1 set in the array above.
            report.setAnchoCol(report.getNCol(
                Util.formatearMay("Nombre o Razón Social")),
                 PosisImpBasic.get(186));
         
            reportDialog.setDatos(report);
            reportDialog.mostrarPreviewAparte(true);
        } catch(Exception x) {
            UtilI.showError(this,x);
            return;
        }
    }

    /**
     * Builds exactly the same report as onPreview but sends it to the printer through imprime; a
     * change to one report layout needs the same change in the other.
     */
    private void onPrint(ActionEvent e) {
        try {
            Informe report=new Informe();
            report.copiarProps(this.tableModel);
         
            for(int i=0;i<payments.size();i++) {
                Payment p=(Payment)payments.get(i);
                String RUT=AppContext.DataAccess
                    .getClientRut(AppContext.Session,p.clientId);
                String cliente=AppContext.DataAccess
                    .getClientName(AppContext.Session,p.clientId);
                String banco=AppContext.DataAccess
                    .getBankCode(AppContext.Session,p.cheque.bankId);
             
                report.agregarComoFila(new Object[] {
                                    RUT,
                                    cliente,
                                p.cheque.date,
                                p.cheque.number,
                                banco,
                                p.cheque.plaza,
                                p.cheque.account,
                                Long.valueOf(p.amount.longValue()),
                                Integer.valueOf(p.id)
                            });
            }
         
            report.setTitulosColumnas(new String[] {
                                 "RUT","Nombre o Razón Social",
                                 "F.Vencto","N°Docto","Banco",
                                 "Plaza","N°Cuenta","Monto","ID"
                             });
            report.formatearCifras(new int[] { 4,5,7,8 });
            report.setMultiLinea(1,false);
            report.setAlignCol(3,Util.IZQUIERDA);
            report.setAlignCol(4,Util.IZQUIERDA);
            report.setAlignCol(5,Util.IZQUIERDA);
            report.setAlignCol(6,Util.IZQUIERDA);
        
            report.agregarTotal("Cant.docs",report.size());
            report.agregarTotal("TOTAL $",report.getTotalColumna(7));
        
            ImprimidorInforme reportDialog=
                new ImprimidorInforme(this,null,DocumentTypes.reportHeaders);
            new PosisImpBasic();
            report.setAnchosCol(new int[] { 20,1,19,20,16,16,21,16,13 });
            report.setAnchoCol(report.getNCol(
                    Util.formatearMay("Nombre o Razón Social")),
                     PosisImpBasic.get(186));
        
            reportDialog.setDatos(report);
            reportDialog.imprime();
        } catch(Exception x) {
            UtilI.showError(this,x);
            return;
        }
    }

    private void onSearch(ActionEvent e) {
        this.searchList();
    }

    /**
     * Opens the popup at the press point inside the "..." button.
     */
    private void onMorePressed(MouseEvent e) {
        popupMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    private void onAdd(ActionEvent e) {
        this.newList();
    }
  
    /**
     * PaymentDialog is modal; a null result means the user closed it without creating a payment.
     */
    private void onAddPayment(ActionEvent e) {
        PaymentDialog dialog=new PaymentDialog(this,true,true);
        if(dialog.getResult()==null) return;
      
        this.addPayment((Payment)dialog.getResult());
    }
  
    /**
     * askInt's result of -1 is treated as cancel; otherwise the payment is fetched by id and goes
     * through the same cheque and duplicate checks in addPayment.
     */
    private void onExistingPayment(ActionEvent e) {
        int id=UtilI.askInt(this,
                                   "Indique ID del pago",
                                   (Object) null,
                                   1);
        if(id==-1) return;
      
        Payment pago;
        try {
            pago=AppContext.CatalogService.getPayment(AppContext.Session,id);
        } catch(Exception x) {
            UtilI.showError(this,x);
            return;
        }
        if(pago==null) {
            UtilI.showMessage(this,"NO EXISTE pago de id "+id);
            return;
        }
      
        this.addPayment(pago);
    }
  
    /**
     * Exports the same nine columns to an HTML file, but builds the report from scratch without
     * copying tableModel properties and appends the totals as an ordinary last row instead of
     * report totals.
     */
    private void onExport(ActionEvent e) {
        try {
            Informe report=new Informe();
            for(int i=0;i<payments.size();i++) {
                Payment p=(Payment)payments.get(i);
                String RUT=AppContext.DataAccess
                    .getClientRut(AppContext.Session,p.clientId);
                String cliente=AppContext.DataAccess
                    .getClientName(AppContext.Session,p.clientId);
                String banco=AppContext.DataAccess
                    .getBankCode(AppContext.Session,p.cheque.bankId);
             
                report.agregarComoFila(new Object[] {
                                    RUT,
                                    cliente,
                                p.cheque.date,
                                p.cheque.number,
                                banco,
                                p.cheque.plaza,
                                p.cheque.account,
                                Long.valueOf(p.amount.longValue()),
                                Integer.valueOf(p.id)
                            });
            }
         
            report.setTitulosColumnas(new String[] {
                                 "RUT","Nombre o Razón Social",
                                 "F.Vencto","N°Docto","Banco",
                                 "Plaza","N°Cuenta","Monto","ID"
                             });
            report.formatearCifras(new int[] { 4,5,7,8 });
            report.setAlignCol(3,Util.IZQUIERDA);
            report.setAlignCol(4,Util.IZQUIERDA);
            report.setAlignCol(5,Util.IZQUIERDA);
            report.setAlignCol(6,Util.IZQUIERDA);
         
            // size() and the column total are both read before this row is added, so with 4
            // cheques the row says 4, not 5, and the total covers only cheque amounts.
            report.agregarComoFila(new Object[] {
                                "","","Cant.docs",""+report.size(),
                                    "","","TOTAL:",
                                    Long.valueOf(report.getTotalColumna(7)),
                                    ""
                                });
            // The file name embeds today's date from Fecha.getAMD() and the list id, so exports of
            // different lists or days get distinct names.
            report.exportar(this,
                   "lista_cheques_acme_"+
                   new Fecha().getAMD()+
                   "__id"+currentList.id+".html");
        } catch(Exception x) {
            UtilI.showError(this,x);
        }
    }
  
    /**
     * The chosen entry's id becomes the list's general motive; closing the selector without a
     * choice leaves the motive unchanged.
     */
    private void onChangeMotivo(ActionEvent e) {
        ClienteSelectorDialog dialog=new ClienteSelectorDialog(this,true);
      
        if(dialog.getSelectedClient()==null) return;
        Concepto cli=dialog.getSelectedClient();
        currentList.motivoId=cli.id;
        motivoField.setText(cli.nombre);
        this.updateButtons();
    }
   
    /**
     * Same flow as onChangeMotivo, but through ClienteSearchDialog and written to estadoId.
     */
    private void onChangeEstado(ActionEvent e) {
        ClienteSearchDialog dialog=new ClienteSearchDialog(this,true);
      
        if(dialog.getSelectedItem()==null) return;
        Concepto cli=dialog.getSelectedItem();
        currentList.estadoId=cli.id;
        estadoField.setText(cli.nombre);
        this.updateButtons();
    }
  
    /**
     * Delete works only while creating or editing, and only changes the unsaved list, removing the
     * same index from both parallel vectors.
     */
    private void onTableKeyPressed(KeyEvent e) {
        if(state!=3 && state!=4) return;
        if(e.getKeyCode()!=KeyEvent.VK_DELETE) return;
      
        // getSelectedRow gives only the first selected row, so with several rows selected a single
        // Delete removes just that one.
        int row=paymentsTable.getSelectedRow();
        if(row==-1) return;
      
        currentList.paymentRefs.removeElementAt(row);
        payments.remove(row);
        refreshTable(false);
        this.updateButtons();
    }
   
    /**
     * Moves each selected row up by one, walking the selection in ascending order; rows already
     * packed against the top are skipped. Example: selection {0,1,3} leaves 0 and 1 in place and
     * moves 3 to 2, giving {0,1,2}.
     */
    private void onMoveUp(ActionEvent e) {
        int[] rows=UtilI.getSelectedRows(paymentsTable);
        for(int i=0;i<rows.length;i++) {
            int j=rows[i];
            // A row whose index equals its position in the selection has only selected rows above
            // it and cannot move.
            if(j==i) continue; // ésta ya cayó en fila libre
            Payment pago=(Payment)payments.get(j);
            payments.remove(j);
            payments.add(j-1,pago);
         
            // The reference is moved the same way as the payment, so both vectors keep matching
            // indexes.
            PaymentRef pr=(PaymentRef)currentList.paymentRefs.get(j);
            currentList.paymentRefs.remove(j);
            currentList.paymentRefs.add(j-1,pr);
        }
        refreshTable(false);
      
        // Reselects each row at its new position, since the table rebuild drops the old selection;
        // the same skip test decides whether a row moved.
        for(int i=0;i<rows.length;i++) {
            if(rows[i]==i)
                paymentsTable.addRowSelectionInterval(rows[i],rows[i]);
            else paymentsTable.addRowSelectionInterval(
                                                rows[i]-1, rows[i]-1);
        }
      
        this.updateButtons();
    }
   
    /**
     * Mirror of onMoveUp, walking the selection from the last row so a moved row never lands on
     * one not yet handled. Example with 5 rows and selection {2,4}: row 4 stays, row 2 moves to 3,
     * giving {3,4}.
     */
    private void onMoveDown(ActionEvent e) {
        int[] rows=UtilI.getSelectedRows(paymentsTable);
        for(int i=rows.length-1;i>=0;i--) {
            int j=rows[i];
            // size - (length - i) is the slot row i would have if every later selected row were
            // packed at the bottom; a row already there cannot move.
            if(j==payments.size()-(rows.length-i)) continue;
            Payment pago=(Payment)payments.get(j);
            payments.remove(j);
            payments.add(j+1,pago);
          
            PaymentRef pr=(PaymentRef)currentList.paymentRefs.get(j);
            currentList.paymentRefs.remove(j);
            currentList.paymentRefs.add(j+1,pr);
        }
        refreshTable(false);
      
        for(int i=0;i<rows.length;i++) {
            if(rows[i]==payments.size()-(rows.length-i))
                paymentsTable.addRowSelectionInterval(rows[i],rows[i]);
            else paymentsTable.addRowSelectionInterval(
                                                rows[i]+1, rows[i]+1);
        }
      
        this.updateButtons();
    }
  
    /**
     * A single click does nothing here; a double click opens the payment in a modal
     * CustomerPaymentDialog and then re-reads it so the list reflects any change made there.
     */
    private void onTableClicked(MouseEvent e) {
        int row=paymentsTable.getSelectedRow();
        if(row==-1) return;
      
        if(e.getClickCount()==2) {
            int id=((Payment)payments.get(row)).id;
         
            new CustomerPaymentDialog(this,true,id);
         
            Payment pago;
            try {
             // Re-fetched after the modal dialog closes, since the payment may have been edited or
             // removed in it.
             pago=AppContext.CatalogService
                   .getPayment(AppContext.Session,id);
            } catch(Exception x) {
             UtilI.showError(this,x);
             return;
            }
         
            // A payment that is gone or no longer of type CH is dropped from both vectors, because
            // the list only holds cheques.
            if(pago==null || !pago.type.equals("CH")) {
                UtilI.showMessage(this,"(ya) NO EXISTE cheque "+
                        "de ID "+id+". Se quitará de la lista.");
                payments.removeElementAt(row);
                currentList.paymentRefs.removeElementAt(row);
                refreshTable(false);
                this.updateButtons();
                return;
            }
         
            // Replaces the stale Payment and re-writes the reference id so both vectors stay
            // aligned with the freshly read data.
            payments.set(row,pago);
            ((PaymentRef)currentList.paymentRefs.get(row)).paymentId=pago.id;
         
            refreshTable(false);
            this.updateButtons();
        }
    }

    /**
     * Writes the plaza for all selected cheques straight to the backend, independent of state and
     * of saving the list, then mirrors it into the local Payment objects.
     */
    private void onAssignPlaza(ActionEvent e) {
        String plaza=UtilI.askText(this,
                                          "Plaza a asignar a cheques seleccionados?");
        // Null means the prompt was cancelled; an empty string is still accepted and assigned.
        if(plaza==null) return;
      
        boolean confirm=UtilI.confirm(this,
                               "Está seguro de asignar"+
                               " plaza: "+plaza+" "+
                               "a los cheques seleccionados?");
        if(!confirm) return;
      
        Vector pagosIds=new Vector();
        int[] rows=UtilI.getSelectedRows(paymentsTable);
        for(int i=0;i<rows.length;i++) {
            int j=rows[i];
            int id=((Payment)payments.get(j)).id;
            pagosIds.add(Integer.valueOf(id));
        }
      
        try {
            AppContext.CatalogService.setPlaza(
                                                AppContext.Session,
                                                pagosIds,plaza);
        } catch(Exception x) {
            UtilI.showError(this,x);
            return;
        }
      
        // Local cheques are updated only after the backend call succeeds, so a failure leaves the
        // screen unchanged.
        for(int i=0;i<rows.length;i++) {
            int j=rows[i];
            ((Payment)payments.get(j)).cheque.plaza=plaza;
        }
        this.refreshTable(false);
        
        for(int i=0;i<rows.length;i++) {
            int j=rows[i];
            // Guards reselection in case the rebuilt table is shorter than the old selection.
            if(j<payments.size())
                paymentsTable.addRowSelectionInterval(j,j);
        }
        this.updateButtons();
    }
   
    /**
     * Resets to an empty list, enters state 3, dates it with a new Fecha, and prefills estado and
     * motive from the defaults when open loaded them.
     */
    private void newList() {
        this.loadList(-1);
        this.state=3;
        updateButtons();
        currentList.date=new Fecha();
        dateField.setText(""+currentList.date);
      
        if(estadoDefault!=null) {
            currentList.estadoId=estadoDefault.id;
            estadoField.setText(estadoDefault.nombre);
        }
        if(motivoDefault!=null) {
            currentList.motivoId=motivoDefault.id;
            motivoField.setText(motivoDefault.nombre);
        }
      
        this.titleField.requestFocus();
    }
  
    /**
     * Asks for a list id and shows it; a cancelled prompt or a failed load leaves state and the
     * current list as they were.
     */
    private void searchList() {
        int id=UtilI.askInt(this,
                                   "ID de la Lista?",
                                   (Object) null,
                                   1);
        if(id==-1) return;
        boolean ok=this.loadList(id);
        if(!ok) return;
        this.state=2;
        updateButtons();
    }
  
    /**
     * Only payments of type CH are accepted, and a payment already in the list is refused. The
     * reference and the Payment are appended together to keep both vectors aligned; refresh then
     * scrolls to show the new row.
     */
    private void addPayment(Payment pago) {
        if(pago.type.compareTo("CH")!=0) {
            UtilI.showMessage(this,"Sólo Cheques");
            return;
        }
        if(currentList.containsPayment(pago.id)) {
            UtilI.showMessage(this,"YA ESTÁ agregado el pago "+
                    "de id "+pago.id);
            return;
        }
      
        PaymentRef pr=new PaymentRef();
        pr.paymentId=pago.id;
        currentList.paymentRefs.add(pr);
        payments.add(pago);
        this.refresh();
    }
  
    /*
     * toma la info completa de esos pagos y los agrega a la lista
     */
    public void addPayments(Vector pagosIds)
    {
        Vector paymentsData;
        try {
            paymentsData=AppContext.CatalogService
                .getListPayments(AppContext.Session,pagosIds);
        } catch(Exception x) {
            UtilI.showError(this,x);
            return;
        }
        for(int i=0;i<paymentsData.size();i++)
        {
            Payment p=(Payment)paymentsData.get(i);
            addPayment(p);
        }
    }
}

/*
 * Implements a modal Swing editor for scheduled deliveries: a client, the weekdays and morning or
 * afternoon shift of delivery, a delivery address, a note and a list of document lines with a
 * running total. The integer mode drives the state machine: 1 means no document, 2 viewing a
 * stored one, 3 composing a new one and 4 modifying a stored one; updateButtonStates maps each
 * mode to enabled controls. Data flows from AppContext.DataAccess into the schedule and customer
 * fields through loadSchedule, and fillForm, updateAddress, updateTotal and refreshTable copy it
 * into the controls. Edits go back into schedule, and saveSchedule reads the checkboxes and note
 * into it before inserting or updating. The dialog registers itself as the action, key and mouse
 * listener, and its dispatch methods route each event by source component.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Delivery;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Price;
import facturacion.ent.Product2;
import reutil.Sucursal;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Diálogo para registrar, revisar y editar Entregas Programadas.
 */
public class DeliveryScheduleDialog extends JDialog implements ActionListener, KeyListener, MouseListener{

    /** Modo actual */
    private int mode;
    /** Entrega programada activa */
    private Delivery schedule;
    /** Cliente al que pertenece el documento */
    private Client customer;

    /**
     * Swing controls created and laid out by initComponents; all other methods expect them to
     * exist, so initComponents must run before any form or state method.
     */
    private javax.swing.JButton addDetailButton;
    private javax.swing.JButton addItemButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton addressCmButton;
    private javax.swing.JButton selectClientButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.ButtonGroup shiftGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton popupButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JButton weekdaysButton;
    private javax.swing.JButton weekendButton;
    private javax.swing.JButton otherAddressButton;
    private javax.swing.JButton viewDataButton;
    private javax.swing.JCheckBox sundayBox;
    private javax.swing.JCheckBox thursdayBox;
    private javax.swing.JCheckBox mondayBox;
    private javax.swing.JCheckBox tuesdayBox;
    private javax.swing.JCheckBox wednesdayBox;
    private javax.swing.JCheckBox saturdayBox;
    private javax.swing.JCheckBox fridayBox;
    private javax.swing.JLabel idLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel addButtonPanel;
    private javax.swing.JPanel totalPanel;
    private javax.swing.JPanel daysPanel;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel notePanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel shiftPanel;
    private javax.swing.JPanel southPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel addressPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JLabel userLabel;
    private javax.swing.JMenuItem correctIdItem;
    private javax.swing.JPanel moreDataPanel;
    private javax.swing.JPanel moreDataTab;
    private javax.swing.JPanel datePanel;
    private javax.swing.JPanel userPanel;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JRadioButton morningRadio;
    private javax.swing.JRadioButton afternoonRadio;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTable detailTable;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField dateField;
    private javax.swing.JTextField idField;
    private javax.swing.JTextField noteField;
    private javax.swing.JTextField addressField;
    private javax.swing.JTextField totalField;
    private javax.swing.JTextField userField;
    
    /**
     * Opens the dialog on a fresh, unsaved schedule in mode 3, because load treats -1 as a request
     * for a new document.
     */
    public DeliveryScheduleDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        load(-1);
    }

    /**
     * Opens the dialog on the stored schedule identified by sid, ending in mode 2 when it loads
     * and mode 1 when it does not.
     */
    public DeliveryScheduleDialog(JDialog parent, boolean modal, long sid) {
        super(parent, modal);
        load(sid);
    }

    /**
     * Carga el editor con el documento dado por 'sid'.
     * Use sid = -1 para iniciar uno nuevo.
     */
    private void load(long sid) {
        // Controls are built first because every later step, including centerPanel and
        // newSchedule, writes into them.
        initComponents();

        // The second tab uses a null layout, so its inner panel is positioned here rather than by
        // a layout manager.
        UtilI.centerPanel(moreDataPanel, moreDataTab);

        // A new document goes through newSchedule, which sets mode 3 and refreshes the buttons
        // itself, so no mode assignment is needed in this branch.
        if(sid==-1) {
            newSchedule(null);
        } else {
            // With the evaluation flag set, existing documents cannot be opened: the dialog is
            // disposed and the method returns before the window is shown.
            if(UtilI.versionEvaluacion) {
                UtilI.showError(this, "En versión de evaluación no puede "
                        + "revisar este documento");
                dispose();
                return;
            }
            // Mode is 2 when the lookup succeeded; when it failed, loadSchedule leaves schedule as
            // it was and mode 1 disables the viewing and editing actions.
            if(loadSchedule(sid)) { mode=2; } else {mode=1;}
            updateButtonStates();
        }

        // The window is shown only after mode, schedule and the button states are settled.
        UtilI.showWindow(this);
    }

    /**
     * Actualiza las TEXTBOX y otros controles en la interfaz gráfica
     * según el modo actual (1 a 4).
     */
    private void updateButtonStates() {
        // Controls that edit the document are enabled only in modes 3 and 4; search and new are
        // offered only in modes 1 and 2; modify, delete and the extra-actions popup only in mode
        // 2. For example, a loaded schedule in mode 2 shows search, delete, new, modify and the
        // popup button, with the day boxes and shift radios disabled.
        cancelButton.setEnabled(mode==3 || mode==4);
        searchButton.setEnabled(mode==2 || mode==1);
        addDetailButton.setEnabled(mode==2 || mode==1);
        modifyButton.setEnabled(mode==2);
        saveButton.setEnabled(mode==3 || mode==4);
        deleteButton.setEnabled(mode==2);
        selectClientButton.setEnabled(mode==3 || mode==4);
        // Viewing client data and adding lines both need a chosen client, so they stay disabled
        // while schedule.clientId is 0.
        viewDataButton.setEnabled(mode!=1 && schedule.clientId!=0);
        addItemButton.setEnabled((mode==3 || mode==4) && schedule.clientId!=0);
        detailTable.getSelectedRow();
        mondayBox.setEnabled(mode==3 || mode==4);
        tuesdayBox.setEnabled(mode==3 || mode==4);
        wednesdayBox.setEnabled(mode==3 || mode==4);
        thursdayBox.setEnabled(mode==3 || mode==4);
        fridayBox.setEnabled(mode==3 || mode==4);
        saturdayBox.setEnabled(mode==3 || mode==4);
        sundayBox.setEnabled(mode==3 || mode==4);
        weekdaysButton.setEnabled(mode==3 || mode==4);
        weekendButton.setEnabled(mode==3 || mode==4);
        morningRadio.setEnabled(mode==3 || mode==4);
        afternoonRadio.setEnabled(mode==3 || mode==4);
        addressCmButton.setEnabled(mode==3 || mode==4);
        otherAddressButton.setEnabled(mode==3 || mode==4);
        popupButton.setEnabled(mode==2);
        correctIdItem.setEnabled(mode==2);
        noteField.setEditable(mode==3 || mode==4);

        // restricciones de 'Permisos'
        if(!Permiso.ok(608)) {
            // When Permiso.ok(608) is false, these three actions are disabled whatever the mode
            // set above.
            modifyButton.setEnabled(false);
            deleteButton.setEnabled(false);
            correctIdItem.setEnabled(false);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        // Every control is instantiated first, and only then configured and added to its parent
        // panel.
        popupMenu = new javax.swing.JPopupMenu();
        correctIdItem = new javax.swing.JMenuItem();
        shiftGroup = new javax.swing.ButtonGroup();
        rootPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        mainPanel = new javax.swing.JPanel();
        idLabel = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        clientLabel = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        viewDataButton = new javax.swing.JButton();
        notePanel = new javax.swing.JPanel();
        noteLabel = new javax.swing.JLabel();
        noteField = new javax.swing.JTextField();
        selectClientButton = new javax.swing.JButton();
        detailsPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        southPanel = new javax.swing.JPanel();
        addButtonPanel = new javax.swing.JPanel();
        addItemButton = new javax.swing.JButton();
        totalPanel = new javax.swing.JPanel();
        totalLabel = new javax.swing.JLabel();
        totalField = new javax.swing.JTextField();
        daysPanel = new javax.swing.JPanel();
        mondayBox = new javax.swing.JCheckBox();
        tuesdayBox = new javax.swing.JCheckBox();
        wednesdayBox = new javax.swing.JCheckBox();
        thursdayBox = new javax.swing.JCheckBox();
        fridayBox = new javax.swing.JCheckBox();
        saturdayBox = new javax.swing.JCheckBox();
        sundayBox = new javax.swing.JCheckBox();
        weekdaysButton = new javax.swing.JButton();
        weekendButton = new javax.swing.JButton();
        shiftPanel = new javax.swing.JPanel();
        morningRadio = new javax.swing.JRadioButton();
        afternoonRadio = new javax.swing.JRadioButton();
        addressPanel = new javax.swing.JPanel();
        addressField = new javax.swing.JTextField();
        otherAddressButton = new javax.swing.JButton();
        addressCmButton = new javax.swing.JButton();
        moreDataTab = new javax.swing.JPanel();
        moreDataPanel = new javax.swing.JPanel();
        datePanel = new javax.swing.JPanel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        userPanel = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        userField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addDetailButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        popupButton = new javax.swing.JButton();

        correctIdItem.setText("Corregir el Número del Documento");
        correctIdItem.addActionListener(this);
        popupMenu.add(correctIdItem);

        // Closing the window disposes the dialog, so no state survives a close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Entrega Programada");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rootPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        idLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        idLabel.setText("ID");
        mainPanel.add(idLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        idField.setEditable(false);
        mainPanel.add(idField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 70, -1));

        clientLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        clientLabel.setText("Cliente");
        mainPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 9, -1, -1));

        clientField.setEditable(false);
        mainPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 288, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        mainPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 27, -1, -1));

        notePanel.setLayout(new java.awt.BorderLayout());

        noteLabel.setText("Observación   ");
        notePanel.add(noteLabel, java.awt.BorderLayout.WEST);

        noteField.setPreferredSize(new java.awt.Dimension(350, 19));
        notePanel.add(noteField, java.awt.BorderLayout.CENTER);

        mainPanel.add(notePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 405, 675, -1));

        selectClientButton.setText("...");
        selectClientButton.addActionListener(this);
        mainPanel.add(selectClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 27, -1, -1));

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        // The table starts with no rows or columns; refreshTable supplies both through
        // UtilI.fillTable.
        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks open line editing and key presses handle Delete, both through the
        // dispatchers below.
        detailTable.addMouseListener(this);
        detailTable.addKeyListener(this);
        scrollPane.setViewportView(detailTable);

        detailsPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        southPanel.setLayout(new java.awt.BorderLayout());

        addButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        addItemButton.setText("Agregar");
        addItemButton.addActionListener(this);
        addButtonPanel.add(addItemButton);

        southPanel.add(addButtonPanel, java.awt.BorderLayout.EAST);

        totalLabel.setText("Total:  $");
        totalPanel.add(totalLabel);

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalField.setPreferredSize(new java.awt.Dimension(80, 20));
        totalPanel.add(totalField);

        southPanel.add(totalPanel, java.awt.BorderLayout.WEST);

        detailsPanel.add(southPanel, java.awt.BorderLayout.PAGE_END);

        mainPanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, 693, 180));

        daysPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Días de la semana", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        daysPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 1));

        mondayBox.setText("Lunes");
        daysPanel.add(mondayBox);

        tuesdayBox.setText("Martes");
        daysPanel.add(tuesdayBox);

        wednesdayBox.setText("Miércoles");
        daysPanel.add(wednesdayBox);

        thursdayBox.setText("Jueves");
        daysPanel.add(thursdayBox);

        fridayBox.setText("Viernes");
        daysPanel.add(fridayBox);

        saturdayBox.setText("Sábado");
        daysPanel.add(saturdayBox);

        sundayBox.setText("Domingo");
        daysPanel.add(sundayBox);

        weekdaysButton.setText("Lu-Vi");
        weekdaysButton.addActionListener(this);
        daysPanel.add(weekdaysButton);

        weekendButton.setText("Sá-Do");
        weekendButton.addActionListener(this);
        daysPanel.add(weekendButton);

        mainPanel.add(daysPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, 693, 54));

        shiftPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Mañana/Tarde?", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        shiftPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        // The button group keeps morning and afternoon mutually exclusive, and morning is
        // preselected, so a shift is always chosen when saving.
        shiftGroup.add(morningRadio);
        morningRadio.setSelected(true);
        morningRadio.setText("Mañana");
        shiftPanel.add(morningRadio);

        shiftGroup.add(afternoonRadio);
        afternoonRadio.setText("Tarde");
        shiftPanel.add(afternoonRadio);

        mainPanel.add(shiftPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, 270, 54));

        addressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Dirección de Entrega", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        addressPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        addressField.setEditable(false);
        addressPanel.add(addressField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 270, -1));

        otherAddressButton.setText("otro");
        otherAddressButton.addActionListener(this);
        addressPanel.add(otherAddressButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 27, -1, -1));

        addressCmButton.setText("cm");
        addressCmButton.addActionListener(this);
        addressPanel.add(addressCmButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 27, -1, -1));

        mainPanel.add(addressPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 117, 414, 54));

        tabbedPane.addTab("Datos Principales", mainPanel);

        // With no layout manager, moreDataPanel needs the explicit bounds set below and the
        // centering done in load.
        moreDataTab.setLayout(null);

        moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        moreDataPanel.setLayout(new javax.swing.BoxLayout(moreDataPanel, javax.swing.BoxLayout.Y_AXIS));

        datePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dateLabel.setText("Fecha Registro");
        datePanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        dateField.setEditable(false);
        datePanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

        moreDataPanel.add(datePanel);

        userPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        userLabel.setText("Usuario (AG)");
        userPanel.add(userLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        userField.setEditable(false);
        userPanel.add(userField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(userPanel);

        moreDataTab.add(moreDataPanel);
        // These bounds are the starting position that UtilI.centerPanel later adjusts within the
        // tab.
        moreDataPanel.setBounds(108, 144, 540, 90);

        tabbedPane.addTab("Más Datos", moreDataTab);

        rootPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 470));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 2));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addDetailButton.setText("Agregar");
        addDetailButton.addActionListener(this);
        buttonPanel.add(addDetailButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        popupButton.setText("...");
        // The popup button listens for mouse presses, not actions, so the menu can open at the
        // pressed position.
        popupButton.addMouseListener(this);
        buttonPanel.add(popupButton);

        rootPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 477, 729, 27));

        getContentPane().add(rootPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 510));

        pack();
    }// </editor-fold>                        

    /*******************************************************************
     *                       BOTONES E INTERACCION
     ******************************************************************/

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Routing compares event sources by identity. Two buttons are labelled "Agregar":
        // addItemButton adds a line to the document, while addDetailButton starts a whole new
        // schedule.
        if(ae.getSource()==viewDataButton) { openDataView(ae);
        } else if(ae.getSource()==selectClientButton) { selectClient(ae);
        } else if(ae.getSource()==addItemButton) { addDetail(ae);
        } else if(ae.getSource()==weekdaysButton) { selectWeekdays(ae);
        } else if(ae.getSource()==weekendButton) { selectWeekend(ae);
        } else if(ae.getSource()==otherAddressButton) { selectAddress(ae);
        } else if(ae.getSource()==addressCmButton) { clearAddress(ae);
        } else if(ae.getSource()==searchButton) { searchSchedule(ae);
        } else if(ae.getSource()==deleteButton) { deleteSchedule(ae);
        } else if(ae.getSource()==addDetailButton) { newSchedule(ae);
        } else if(ae.getSource()==modifyButton) { enterModifyMode(ae);
        } else if(ae.getSource()==saveButton) { saveSchedule(ae);
        } else if(ae.getSource()==cancelButton) { cancelEdit(ae);
        } else if(ae.getSource()==correctIdItem) { correctId(ae);
        }
    }

    @Override
    public void keyPressed(KeyEvent ke) {
        // Only key presses on the detail table are handled; deleteOnKey filters for the Delete key
        // and the editing modes.
        if(ke.getSource()==detailTable) { deleteOnKey(ke); }
    }

    @Override
    public void keyReleased(KeyEvent ke) {
        
    }

    @Override
    public void keyTyped(KeyEvent ke) {
        
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        // Every click on the table reaches editDetail, which ignores anything but a double click.
        if(me.getSource()==detailTable) { editDetail(me); }
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        
    }

    @Override
    public void mouseExited(MouseEvent me) {
        
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // Handled on press, not click, so the menu appears as soon as the mouse goes down on the
        // button.
        if(me.getSource()==popupButton) { showPopup(me); }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        
    }

    /**
     * Abre la ventana de Consulta de datos sobre el cliente.
     */
    private void openDataView(ActionEvent ae) {
        // The client view is opened non-modal with the schedule's client id; the button that leads
        // here is enabled only when that id is nonzero.
        new ClientDialog(this, false, schedule.clientId, false);
    }

    /**
     * Corrige el número (ID) del documento.
     */
    private void correctId(ActionEvent ae) {
        // A cancelled prompt returns null and ends the correction without changes.
        String input = JOptionPane.showInputDialog(this, "Nuevo ID:");
        if(input==null) { return; }
        if(!Validador.esInt(input, 0)) {
            UtilI.showError(this, "Ingrese un _número_");
            return;
        }
        int newId = Integer.parseInt(input);
        if(!UtilI.confirm(
                this, "Está seguro de modificar el número a "+newId+"?")
                ) { return; }
        try {
            // The stored id is changed first; the field and the in-memory id are updated only
            // after the call succeeds, so a failure leaves the form matching the stored document.
            AppContext.DataAccess.changeDeliveryId(
                    AppContext.Session, schedule.id, (long) newId);
        } catch(Exception ex) {UtilI.showError(this, ex); return; }
        idField.setText(newId+"");
        schedule.id = newId;
    }

    /**
     * Abre el popup menu bajo la mirada del mouse.
     */
    private void showPopup(MouseEvent e) {
        // The menu is placed at the press point relative to the component that received it, which
        // is the popup button.
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Edita el detalle seleccionado con doble clic, si lo hubiere.
     */
    private void editDetail(MouseEvent e) {
        // Single clicks only select a row; editing needs exactly two clicks.
        if(e.getClickCount()!=2) { return; }
        int detIdx = detailTable.getSelectedRow();
        if(detIdx==-1) { return; }
        // The table row index is used directly as the line index, which holds because refreshTable
        // adds one row per line in the order of schedule.getLines().
        DocumentLine det = (DocumentLine)schedule.lines.get(detIdx);
        DocumentLine newDet;

        // The editor depends on the line type: 0 opens the product line editor, 4 the document
        // line editor, and any other type the charge editor. Each receives the current mode, and a
        // null result means the user cancelled.
        if(det.lineType==0) {
            ProductLineDialog dialog=new ProductLineDialog(
                    this, true, det, schedule, mode
                    );
            if(dialog.getResult()==null) { return; }
            newDet = (DocumentLine)dialog.getResult();
        } else if(det.lineType==4) {
            DocumentLineDialog dialog = new DocumentLineDialog(
                    this, true, det, schedule, mode
                    );
            if(dialog.getResult()==null) { return; }
            newDet = (DocumentLine)dialog.getResult();
        } else {
            DocumentChargeDialog dialog = new DocumentChargeDialog(
                    this, true, det, mode
                    );
            if(dialog.getResult()==null) { return; }
            newDet = dialog.getResult();
        }

        // In mode 2 the dialog is only a viewer, so its result is dropped; in other modes it
        // replaces the line at the same index and the total and table are refreshed.
        if(mode!=2) { // si estamos sólo viendo,
            // no agregar la modificación
            schedule.setLine(newDet, detIdx);
            updateTotal();
        }
        updateButtonStates();
    }

    /**
     * Recarga la tabla con el detalle de la entrega programada.
     */
    private void refreshTable() {
        // Rebuilds the table from schedule.getLines() into six columns: position or label,
        // quantity, item, unit price or rate, discount, and total.
        Vector<DocumentLine> det=schedule.getLines();
        Informe data=new Informe();
        // detPos counts only product lines. For lines product, discount, product, the first row
        // gets "1.-", the discount row its label, and the third row "2.-", because the non-product
        // branch decrements detPos before the loop increments it.
        for(int i=0, detPos=1; i<det.size(); i++, detPos++) {
            DocumentLine item = det.get(i);
            Object[] row=new Object[6];

           // Product lines show quantity, unit price and total; any other line leaves quantity and
           // price empty and describes itself in the first column.
           if(Product2.isProductKind(item.lineType)) {
                row[0]=detPos+".-";
                row[1]=item.quantity;
                row[3]=item.unitPrice;
                row[5]=item.total;
            } else {
                row[1]=""; row[3]="";
                if(item.lineType==2) {
                    // A discount line is labelled net or exempt according to item.tax.kind, where
                    // kind 1 gives the exempt label.
                    row[0]="Descuento (neto)";
                    if(item.tax.kind==1) {
                        row[0]="Descuento (exento)";
                    }
                    // Discount totals are displayed negated, and a nonzero rate appears in the
                    // price column as a negative percentage such as "-10%".
                    row[5]=item.total.negate();
                    if(item.rate
                            .compareTo(new BigDecimal("0"))!=0) {
                        row[3]="-"+Util.getCifraConPuntos(item.rate, 0)+"%";
                    }
                } else if(item.lineType==1) {
                    row[0]="Recargo (neto)";
                    if(item.tax.kind==1) {
                        row[0]="Recargo (exento)";
                    }
                    row[5]=item.total;
                    if(item.rate
                            .compareTo(new BigDecimal("0"))!=0) {
                        row[3]=Util.getCifraConPuntos(item.rate, 0)+"%";
                    }
                }
                // Undoes the loop increment so charge and discount rows do not consume a position
                // number.
                detPos--;
            }

            // Free-text lines show their description marked with "(*)"; lines tied to a product
            // instead show the product name from the catalog service.
            row[2]="(*)"+item.description;
            if(item.productId!=0) {
                String prodName = "";
                try {
                    // If the product name lookup fails, the error is shown and the method returns
                    // before fillTable, so the table keeps its previous contents.
                    prodName = AppContext.CatalogService.getProductName(
                            AppContext.Session, item.productId);
                } catch(Exception ex) { UtilI.showError(this, ex); return; }
                row[2]=prodName;
            }
            row[4]="";
            // A percentage discount takes priority over an amount discount; the amount is rounded
            // to whole units before formatting.
            if(item.discountPercent.compareTo(BigDecimal.ZERO)!=0) {
                row[4]="-"+Util.getCifraConPuntos(item.discountPercent, 0)+"%";
            } else if(item.discountAmount.compareTo(BigDecimal.ZERO)!=0) {
                row[4]="-"+Util.getCifraConPuntos(
                    Util.round(item.discountAmount, 0));
            }

            data.agregarFila(Util.toVector(row));
        }
        // Titles and column types are set after all rows are added; columns 1 and 3 get quantity
        // and price types, and columns 1, 3, 4 and 5 are formatted as figures.
        data.setTitulosColumnas(new String[]{" ", "Cantidad", "Ítem", "Precio Unit.",
            "desc", "Total"});
        data.setTipoCol(1, Informe.COL_CANT);
        data.setTipoCol(3, Informe.COL_PREC);
        data.formatearCifras(new int[]{1, 3, 4, 5});
        // Relative widths for the six columns, which sum to 100.
        int[] mwidth = {7, 11, 52, 11, 8, 11};
        // Replaces the table's model and column widths with the built report in one step.
        UtilI.fillTable(detailTable, mwidth, data);
    }

    /**
     * Carga la entrega programada indicada, y actualiza los TEXTBOX de
     * la interfaz
     * con los datos correspondientes.
     * @param sid id de la entrega programada a cargar;
     * sid=-1 inicia una nueva.
     * @return true si pudo cargarla, false de lo contrario.
     */
    private boolean loadSchedule(long sid) {
        // Starting a new document replaces schedule with a blank Delivery and clears the form;
        // false is returned because nothing was loaded.
        if(sid==-1) {
            schedule = new Delivery();
            clearForm();
            return false;
        }
        // The loaded schedule is held aside so that schedule and the form keep the previous
        // document when a lookup fails.
        Delivery newSchedule;
        try {
            newSchedule=AppContext.DataAccess.loadDelivery(
                    AppContext.Session, sid);
        } catch(Exception ex) { UtilI.showError(this, ex); return false; }
        // A null result means no schedule exists with that id; the user is told and the current
        // document stays in place.
        if(newSchedule==null) {
            UtilI.showMessage(this, "NO EXISTE Entrega Programada "+sid);
            return false;
        }
        // The client is fetched before schedule is replaced because fillForm, through
        // updateAddress, reads customer.branches and customer's own address.
        try {
            customer = AppContext.DataAccess.getClient(
                    AppContext.Session, newSchedule.clientId);
        } catch(Exception ex) { UtilI.showError(this, ex); return false; }
        // schedule is replaced only after both lookups succeed, then copied into the controls.
        schedule=newSchedule;
        fillForm();
        return true;
    }

    /**
     * Reestablece la interfaz gráfica (formulario) al estado
     * inicial.
     */
    private void clearForm() {
        // Clears the dialog's fields generically; the day checkboxes are reset explicitly below,
        // and the shift radios are left as they are.
        UtilI.clearFields(this, true);
        mondayBox.setSelected(false);
        tuesdayBox.setSelected(false);
        wednesdayBox.setSelected(false);
        thursdayBox.setSelected(false);
        fridayBox.setSelected(false);
        saturdayBox.setSelected(false);
        sundayBox.setSelected(false);

        // Redraws the detail table from the current schedule, which is empty for a new document.
        refreshTable();
    }

    /**
     * Rellena el formulario con los datos del documento
     * contenido actualmente en 'schedule'.
     */
    private void fillForm() {
        // Starts from a cleared form, so fields that cannot be filled below stay empty rather than
        // showing the previous document.
        clearForm();
        // A schedule with id 0 has nothing to display, which is the case after a delete replaces
        // it with a blank Delivery.
        if(schedule.id==0L) {
            return;
        }

        idField.setText(schedule.id+"");

        try {
            String clientName = AppContext.DataAccess.getClientName(
                    AppContext.Session, schedule.clientId);
            clientField.setText(clientName);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Day numbers run from 1 for Monday to 7 for Sunday, matching the numbers saveSchedule
        // stores in schedule.days.
        mondayBox.setSelected(
                Util.estaAqui(1, schedule.days));
        tuesdayBox.setSelected(
                Util.estaAqui(2, schedule.days));
        wednesdayBox.setSelected(
                Util.estaAqui(3, schedule.days));
        thursdayBox.setSelected(
                Util.estaAqui(4, schedule.days));
        fridayBox.setSelected(
                Util.estaAqui(5, schedule.days));
        saturdayBox.setSelected(
                Util.estaAqui(6, schedule.days));
        sundayBox.setSelected(
                Util.estaAqui(7, schedule.days));

        // Address and total are refreshed through their helpers; updateTotal also rebuilds the
        // table with the loaded lines.
        updateAddress();
        updateTotal();

        noteField.setText(schedule.note);
        // The registration time is shown using its default string conversion.
        dateField.setText(schedule.registeredAt+"");
        userField.setText(schedule.userName);
    }

    /**
     * Elimina el documento del sistema.
     */
    private void deleteSchedule(ActionEvent e) {
        // Nothing is deleted unless the user confirms the prompt.
        if(!UtilI.confirm(
                this, "Está seguro de ELIMINAR esta boleta?")
                ) { return; }

        try {
            // A failed delete shows the error and leaves the document, form and mode unchanged.
            AppContext.DataAccess.deleteDelivery(
                    AppContext.Session, schedule.id);
        } catch(Exception ex) { UtilI.showError(this, ex); return; }
        // After deleting, a blank Delivery is displayed through fillForm, which stops after
        // clearing because its id is 0, and mode 1 disables the actions that need a document.
        schedule = new Delivery();
        fillForm();
        mode = 1;
        updateButtonStates();
    }

    /**
     * Guarda el documento en la base de datos.
     * Actualiza los campos en el formulario.
     */
    private void saveSchedule(ActionEvent e) {
        // Pending edits in the fields are committed before any value is read.
        UtilI.commitEdits(this);

        // Validation runs in order: client, days, then lines. A failure after the days step has
        // already rewritten schedule.days, schedule.shift and schedule.note in memory.
        if(schedule.clientId==0) {
            UtilI.showMessage(this, "Indique el CLIENTE");
            return;
        }

        // tomar los días
        schedule.days.clear();
        // Days are rebuilt from the checkboxes; pressing Lu-Vi alone, for example, produces days
        // 1, 2, 3, 4 and 5.
        if(mondayBox.isSelected()) {
            schedule.days.add(1);
        }
        if(tuesdayBox.isSelected()) {
            schedule.days.add(2);
        }
        if(wednesdayBox.isSelected()) {
            schedule.days.add(3);
        }
        if(thursdayBox.isSelected()) {
            schedule.days.add(4);
        }
        if(fridayBox.isSelected()) {
            schedule.days.add(5);
        }
        if(saturdayBox.isSelected()) {
            schedule.days.add(6);
        }
        if(sundayBox.isSelected()) {
            schedule.days.add(7);
        }
        if(schedule.days.size()==0) {
            UtilI.showMessage(this, "Debe indicar los días de entrega");
            return;
        }

        // tomar el turno
        schedule.shift = Delivery.MORNING;
        // Morning is the default value, replaced only when the afternoon radio is selected.
        if(afternoonRadio.isSelected()) {
            schedule.shift = Delivery.AFTERNOON;
        }

        schedule.note = noteField.getText();

        // A schedule with no lines is rejected before any database call.
        if(schedule.getLines().size()==0) {
            UtilI.showMessage(this, "Debe agregar algún Detalle.");
            return;
        }

        try {
            // Mode 3 inserts and receives the new id, which is shown and applied to schedule
            // before markSaved; mode 4 updates the existing record.
            if(mode==3) {
                schedule.id =
                        AppContext.DataAccess.insertDelivery(
                        AppContext.Session, schedule);
                idField.setText(schedule.id+"");
                schedule.markSaved();
            } else {
                AppContext.DataAccess.updateDelivery(
                        AppContext.Session, schedule);
            }
        } catch(Exception ex) { UtilI.showError(this, ex); return; }
        // The mode switches to viewing only after a successful write; on an exception the mode
        // stays as it was, so the user can correct and retry.
        mode = 2;
        updateButtonStates();
    }

    /**
     * Cancela el cambio y vuelve al modo visualizacion.
     */
    private void cancelEdit(ActionEvent e) {
        // Cancelling a new document discards it into a blank form in mode 1; cancelling a
        // modification reloads the stored version by id, dropping unsaved line edits.
        if(mode==3) {
            loadSchedule(-1);
            mode = 1;
        } else {
            // Reloading depends on the id being unchanged since the last save; if the reload
            // fails, the edited in-memory schedule remains.
            loadSchedule(schedule.id);
            mode = 2;
        }
        updateButtonStates();
    }

    /**
     * Coloca el modo en 'modify'
     */
    private void enterModifyMode(ActionEvent e) {
        // Only the mode changes; the already loaded schedule becomes editable through the control
        // states.
        mode = 4;
        updateButtonStates();
    }

    /**
     * Pide el ID y carga la Entrega Programada (si existe).
     */
    private void searchSchedule(ActionEvent e) {
        // The evaluation flag blocks searching, just as load does for a constructor given an id.
        if(UtilI.versionEvaluacion) {
            UtilI.showError(this, "En versión de evaluación no puede "
                    + "revisar este documento");
            return;
        }
        String input = JOptionPane.showInputDialog(
                this, "Ingrese el ID de la entrega programada:"
                );
        if(input==null)return;
        // Input that Validador.esInt rejects is refused before parsing.
        if(!Validador.esInt(input, 1)) {
            UtilI.showMessage(this, "Ingrese un número correcto.");
            return;
        }
        long newId = Integer.parseInt(input);
        // The mode becomes 2 only when the schedule loads; on failure the current document and
        // mode are kept.
        if(!loadSchedule(newId)) { return; }
        mode = 2;
        updateButtonStates();
    }

    /**
     * Marca Sábado y Domingo.
     */
    private void selectWeekend(ActionEvent e) {
        // Adds Saturday and Sunday to the selection without clearing other checked days.
        sundayBox.setSelected(true);
        saturdayBox.setSelected(true);
    }

    /**
     * Marca los días de lunes a viernes (Lu-Vi)
     */
    private void selectWeekdays(ActionEvent e) {
        // Checks Monday to Friday while leaving the weekend boxes as they were.
        mondayBox.setSelected(true);
        tuesdayBox.setSelected(true);
        wednesdayBox.setSelected(true);
        thursdayBox.setSelected(true);
        fridayBox.setSelected(true);
    }

    /**
     * Inicia una nueva entrega programada.
     */
    private void newSchedule(ActionEvent e) {
        // loadSchedule(-1) replaces schedule with a blank Delivery, so the price list must be set
        // afterwards or it would be lost.
        loadSchedule(-1);
        // New schedules use price list 1, which addDetail later passes to the price lookup.
        schedule.priceListId = 1;
        mode = 3;
        updateButtonStates();
    }

    /**
     * Permite seleccionar otra dirección.
     */
    private void selectAddress(ActionEvent e) {
        // The selection dialog is scoped to the schedule's client; returning no branch means
        // cancel.
        SeleccionClienteDialog dialog = new SeleccionClienteDialog(
                this, true, schedule.clientId
                );
        // A null branch means the user cancelled, so the address is left as it was.
        if(dialog.obtenerSucursal()==null) { return; }
        Sucursal branch = dialog.obtenerSucursal();
        String district;
        try {
            district = AppContext.DataAccess.findDistrictName(
                    AppContext.Session, branch.idComuna);
        } catch(Exception ex) { UtilI.showError(this, ex); return; }
        // branchId is changed only after the district lookup succeeds, so a failed lookup leaves
        // the address unchanged.
        schedule.branchId = branch.id;
        addressField.setText(branch.direccion+", "+district);
    }

    /**
     * Agrega un ítem al detalle.
     */
    private void addDetail(ActionEvent e) {
        // Quantity is asked first, defaulting to 1 with DocumentTypes.quantityDecimals decimals; a
        // cancelled prompt adds nothing.
        BigDecimal quantity=UtilI.askDecimal(
                this, "Cantidad", "1", 0L,
                false, DocumentTypes.quantityDecimals
                );
        if(quantity==null) { return; }
        DocumentLine item =
                new DocumentLine();
        item.lineNumber = schedule.lines.size()+1;
        item.quantity=quantity;

        ProductSearchDialog dialog =
                new ProductSearchDialog(this, true);
        if(dialog.getSelectedProduct()==null) { return; }
        Product2 product = dialog.getSelectedProduct();
        item.productId = product.id;
        item.description = product.name;
        item.unitCode = product.unit.code;
        // Product id, name, unit code and tax kind are copied from the chosen product before
        // pricing.
        item.tax = new Impuesto(
                product.taxKind);

        Price price;
        try {
            // The price depends on the default branch, the client, the product, the schedule's
            // price list and the quantity, so a different quantity can yield a different price; a
            // failed lookup adds nothing.
            price = AppContext.DataAccess.findPrice(
                    AppContext.Session,
                    DocumentTypes.defaultBranch.id,
                    schedule.clientId, product.id,
                    schedule.priceListId, item.quantity, true
                    );
        } catch(Exception ex) { UtilI.showError(this, ex); return; }
        // The found price is applied to the line before the user sees it in the line editor.
        item.applyPrice(price);

        // permitir modificar
        ProductLineDialog dialog2 = new ProductLineDialog(
                this, true, item, schedule, 3
                );
        // The line editor is opened with mode 3 so the new line is editable whatever the dialog's
        // mode; a null result discards the line.
        if(dialog2.getResult()==null) { return; }
        DocumentLine newLine = (DocumentLine)dialog2.getResult();
        // Adding the line and then calling updateTotal keeps the total field and table in step
        // with schedule.lines.
        schedule.addLine(newLine);
        updateTotal();
        // Scrolls to the bottom so the newly appended row is visible.
        UtilI.scrollToEnd(this.scrollPane); // bajar el scroll
        updateButtonStates();
    }

    /**
     * Permite seleccionar el cliente.
     */
    private void selectClient(ActionEvent e) {
        // A null result means the user cancelled, leaving the client unchanged.
        ClientSelectDialog dialog =
                new ClientSelectDialog(this, true);
        if(dialog.getResult()==null) { return; }
        this.customer = (Client)dialog.getResult();
        schedule.clientId = this.customer.id;
        clientField.setText(customer.name);

        // buscar sucursal 'principal'
        Sucursal branch = null;
        // Picks the first branch whose facturacionAqui is 1; later matches are ignored.
        for(int i=0; i<customer.branches.size(); i++) {
            Sucursal aBranch =
                    (Sucursal)customer.branches.get(i);
            if(aBranch.facturacionAqui==1) {
                branch = aBranch;
                break;
            }
        }
        // branchId is reset first so a branch of the previously chosen client cannot remain; with
        // no matching branch, 0 selects the client's own address.
        schedule.branchId = 0;
        if(branch!=null) {
            schedule.branchId = branch.id;
        }

        updateAddress();
        updateButtonStates();
    }

    /**
     * Vuelve a la dirección propia del cliente (sin sucursal).
     */
    private void clearAddress(ActionEvent e) {
        // A branchId of 0 makes updateAddress show the client's own address and district.
        schedule.branchId = 0;
        updateAddress();
        updateButtonStates();
    }

    /**
     * Elimina la línea seleccionada del detalle con la tecla Supr.
     */
    private void deleteOnKey(KeyEvent e) {
        // Lines can be removed only while creating or modifying, and only with the Delete key.
        if(mode!=3 && mode!=4) { return; }
        if(e.getKeyCode()!=KeyEvent.VK_DELETE) { return; }
        // The selected row is taken as the line index, relying on table rows following
        // schedule.lines order.
        int detIdx = detailTable.getSelectedRow();
        if(detIdx==-1) { return; }
        DocumentLine det = (DocumentLine)schedule.lines.get(detIdx);
        // eliminamos sin preguntar
        schedule.removeLine(detIdx);
        // The total and table are refreshed after removal, renumbering the remaining product rows.
        updateTotal();
        updateButtonStates();
    }

    /**
     * Coloca la dirección actual en el campo correspondiente
     * de la interfaz gráfica.
     */
    private void updateAddress() {
        // A positive branchId is resolved against the branches of the loaded customer, then shown
        // as address plus district name.
        if(schedule.branchId>0) {
            // la dirección es alguna 'sucursal'
            Sucursal address = null;
            // Branches are matched by id; the first match is used.
            for(int i=0; i<customer.branches.size(); i++) {
                Sucursal branch
                        = (Sucursal)customer.branches
                        .get(i);
                if(branch.id==schedule.branchId) {
                    address = branch;
                    break;
                }
            }
            String district;
            try {
                district = AppContext.DataAccess.findDistrictName(
                        AppContext.Session, address.idComuna);
            } catch(Exception ex) { UtilI.showError(this, ex); return; }
            addressField.setText(
                    address.direccion+", "+district
                    );
        } else { // dirección default, la del cliente
            // With no client chosen there is no address to show, so the field is cleared.
            if(schedule.clientId==0) { addressField.setText(""); return; }
            String district;
            try {
                district = AppContext.DataAccess.findDistrictName(
                        AppContext.Session, customer.districtId);
            } catch(Exception ex) { UtilI.showError(this, ex); return; }
            addressField.setText(customer.address+", "
                    +district);
        }
    }

    /**
     * Actualiza el monto TOTAL en la zona visual.
     */
    private void updateTotal() {
        // The total comes from schedule.totals and the table is rebuilt afterwards, so every line
        // change goes through this method to refresh both.
        totalField.setText(Util.getCifraConPuntos(schedule.totals
                .total));
        refreshTable();
    }
}

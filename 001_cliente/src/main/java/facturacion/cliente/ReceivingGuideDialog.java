/*
 * Swing dialog for browsing, creating, editing, voiding and deleting reception guides, each with a
 * client, an optional room, dated detail lines and total kilos. A single ReceptionGuide in the
 * guide field is the shared state. loadGuide fetches it from AppContext.DataAccess and checks view
 * permission, and showGuide and refreshDetails paint it. Handlers either change it in memory (a
 * guide not yet saved, header edits) or write a detail change straight to storage and reload it.
 * Handlers that change mode or the guide then call updateButtons, which turns mode, the voided
 * flag, the selected row and permissions into the enabled and visible state of the controls.
 * Button, menu, key and mouse events reach this class's own listener methods, which dispatch on
 * the event source.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.UtilFechas;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Detail lines are edited along one of two paths, chosen by mode. In mode 3 the lines of the
 * unsaved guide change in memory and are written together on save. In mode 2 each add, delete or
 * quantity change is sent to storage at once and the whole guide is reloaded.
 */
public class ReceivingGuideDialog extends JDialog implements ActionListener, KeyListener, MouseListener {

    // modos de trabajo
    private int mode; // 1: inicial, 2: consulta, 3: nueva, 4: edición
    /**
     * The guide currently on screen. loadGuide assigns it only on success, so after a failed load
     * it still holds the previous guide. Replaced by a fresh instance on create, cancel of a new
     * guide and delete.
     */
    private facturacion.ent.ReceptionGuide guide;

    /**
     * A mode argument of 3 starts the new-guide dialog chain; any other value starts the guide
     * search. Either way numberField is still empty if the user cancels a step or the load fails,
     * and that empty field is the signal to dispose the window instead of showing it.
     */
    public ReceivingGuideDialog(JFrame parent, boolean modal, int mode) {
        super(parent, modal);
        this.initComponents();
        
        this.detailTable.getSelectionModel().addListSelectionListener( new TertiarySelectionListener(this) );

        if(mode == 3) {
            this.createGuide();
            if(this.numberField.getText().length() == 0) {
                    this.dispose();
                    return;
            }
        } else {
                this.searchGuide();
                if(this.numberField.getText().length() == 0) {
                        this.dispose();
                        return;
                }
        }

        // Reached only once a guide has been created or loaded, so the window never opens empty
        // from this constructor.
        UtilI.showWindow(this);
    }

	/**
	 * Opens a given guide by number and type from another dialog, or, with number -1, starts on a
	 * blank guide and runs the search at once. The dialog is disposed before being shown if
	 * initForm returns false (evaluation version) or numberField is still empty (search cancelled,
	 * guide missing or not viewable).
	 */
	public ReceivingGuideDialog(JDialog parent, boolean modal, int number, int type) {
    	super(parent, modal);
    	if (!this.initForm(number, type)) {
    		this.dispose();
    		return;
    	}
        if(this.numberField.getText().length() == 0) {
                this.dispose();
                return;
        }
    	UtilI.showWindow(this);
	}

	/**
	 * Builds the widgets and the initial state. It returns false only in the evaluation-version
	 * case, after disposing the dialog itself. A failed load still returns true, but leaves mode
	 * 1.
	 */
	private boolean initForm(int number, int type) {
        this.initComponents();
        
        this.detailTable.getSelectionModel().addListSelectionListener( new TertiarySelectionListener(this) );

        // With -1 a blank guide is installed in mode 1 and the search dialog opens straight away.
        // Its result, if any, replaces the blank guide and moves to mode 2.
        if(number == -1) {
            this.guide = new facturacion.ent.ReceptionGuide();
            this.mode = 1;
            this.updateButtons();
            this.search(null);
        } else {
            // Opening an existing guide is refused in the evaluation version, the same check
            // searchGuide makes.
            if(UtilI.versionEvaluacion) {
                UtilI.showMessage(this, "En versión de evaluación no puede revisar este documento");
                this.dispose();
                return false;
            }
            // A guide that cannot be fetched, does not exist or may not be viewed leaves the
            // dialog in mode 1.
            if( this.loadGuide(number, type) ) 
                this.mode = 2;
            else
                this.mode = 1;
            this.updateButtons();
        }
		return true;
	}

    
    /**
     * Recomputes control states in three layers applied in this order: a base state from mode,
     * selection and guide fields, then the voided-guide override, then the permission override.
     * The last two layers only disable controls, so anything they turn off stays off whatever the
     * base state said. Called after each change to mode, guide content or table selection made by
     * the handlers below.
     */
    final void updateButtons() {
            boolean enabled1, enabled2;

            // enabled1 is true while the guide is being written (modes 3 and 4); enabled2 is true
            // while it is only browsed (modes 1 and 2).
            enabled1 = (this.mode == 3) || (this.mode == 4);
            this.cancelButton.setEnabled(enabled1);

            enabled2 = (this.mode == 2) || (this.mode == 1);
            this.searchButton.setEnabled( enabled2 );

            this.deleteButton.setEnabled(this.mode == 2);
            this.addButton.setEnabled(  enabled2 );

            this.previewButton.setEnabled(  this.mode == 2 );
            this.printButton.setEnabled(  this.mode == 2 );
            this.modifyButton.setEnabled(this.mode == 2 );
            this.saveButton.setEnabled( enabled1 );
	    this.voidButton.setEnabled( this.mode == 2 );

            // The client can be picked only for a new guide, so in mode 4 it is fixed. The room
            // button also needs a client, because RoomPickerDialog lists rooms by client id. It
            // applies only to guest guides that are not staff clothing, the same case in which
            // save demands a room.
            this.clientButton.setEnabled(  this.mode == 3);
            this.roomButton.setEnabled(  ((this.mode == 3) || (this.mode == 4))
                             && (this.guide.clientId > 0) && (this.guide.type == DocumentTypes.GUEST_RECEPTION_GUIDE) && (this.guide.staffClothing == 0)  );
            this.dateButton.setEnabled(  (this.mode == 3) || (this.mode == 4) );

            // The number is typed only for a new guide; a stored guide is renumbered through the
            // correct-number menu item instead.
            this.numberField.setEditable( this.mode == 3 );

            this.notesArea.setEditable( enabled1 );

            this.moreButton.setEnabled( (this.mode == 2) || 
            this.mode == 3 );
            this.correctNumberMenuItem.setEnabled( (this.mode == 2) );
            // E-mail is offered only for a viewed guide that is not voided; the voided block below
            // repeats this for the other document actions.
            this.emailMenuItem.setEnabled( (this.mode == 2) && (guide.voided == 0) );

            // The quantity field and add-item button are the in-memory entry path for an unsaved
            // guide and exist on screen only in mode 3. The detail buttons that follow are the
            // stored-edit path, shown only in mode 2.
            this.quantityField.setEnabled( this.mode == 3 );
            this.addItemButton.setEnabled(  this.mode == 3 );
            this.quantityHintLabel.setVisible(  this.mode == 3 );
            this.quantityField.setVisible(  this.mode == 3 );
            this.addItemButton.setVisible(  this.mode == 3 );

            this.addDetailButton.setVisible(  this.mode == 2 );
            this.changeQuantityButton.setVisible(  this.mode == 2 );
            this.changeReprocessQuantityButton.setVisible(  this.mode == 2 );
            this.deleteDetailButton.setVisible(  this.mode == 2 );
            this.changeButton.setEnabled(  this.mode == 2 );

            // Row-level actions need a selection, because their handlers use the selected row
            // index, or that index plus one, to address a detail line.
            int detrow = this.detailTable.getSelectedRow();
            this.addDetailButton.setEnabled( this.mode == 2 );
            this.deleteDetailButton.setEnabled( this.mode == 2 && (detrow != -1));
            this.changeQuantityButton.setEnabled( this.mode == 2 && (detrow != -1));
            this.changeReprocessQuantityButton.setEnabled( this.mode == 2 && (detrow != -1));
            this.assignDetailMenuItem.setEnabled( this.mode == 2 && (detrow != -1));
            // Loading lines from another guide appends to the guide in memory, so it is offered
            // only for an unsaved guide.
            this.loadDetailsMenuItem.setEnabled( this.mode == 3 );

            // For a voided guide, modify, preview, print, void, renumber, e-mail and the
            // worked-flag change are turned off regardless of mode.
            if( (this.guide != null) && (this.guide.voided == 1) ) {
                this.modifyButton.setEnabled( false );
                this.previewButton.setEnabled( false );
                this.printButton.setEnabled( false );
		          this.voidButton.setEnabled( false );
                this.correctNumberMenuItem.setEnabled( false );
                this.emailMenuItem.setEnabled( false );
                this.changeButton.setEnabled( false );
            }

            // Without permission 660, a viewed guide can be changed only with permission 661 and
            // only when its date is today. Otherwise the add, modify, renumber, delete, void,
            // worked-flag and detail-editing controls are disabled, while search, preview and
            // print keep their earlier state. Example: a user holding only 661 who opens
            // yesterday's guide gets a read-only screen.
            if( (this.mode == 2) && !Permiso.ok(660) ) {
                if( !((Permiso.ok(661) && UtilFechas.esHoy(this.guide.date))) ) {
                	this.addButton.setEnabled( false );
	               	this.modifyButton.setEnabled( false );
                    this.correctNumberMenuItem.setEnabled( false );
	                this.deleteButton.setEnabled( false );
        		      this.voidButton.setEnabled( false );
                    this.changeButton.setEnabled( false );
                    this.changeQuantityButton.setEnabled( false );
                    this.changeReprocessQuantityButton.setEnabled( false );
                    this.deleteDetailButton.setEnabled( false );
                    this.assignDetailMenuItem.setEnabled( false );
                    this.addDetailButton.setEnabled( false );
                }
            }
    }

    /**
     * Lays out the form with fixed pixel positions (AbsoluteLayout) in a 792-wide panel. The panel
     * holds a tab with the header fields, the detail table and its button row, the notes box and
     * total kilos, plus a bottom action bar. Action sources register this dialog as their
     * ActionListener. The two '...' more buttons register it as a mouse listener instead, so the
     * popups can open at the press point.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPopupMenu = new javax.swing.JPopupMenu();
        correctNumberMenuItem = new javax.swing.JMenuItem();
        emailMenuItem = new javax.swing.JMenuItem();
        loadDetailsMenuItem = new javax.swing.JMenuItem();
        detailPopupMenu = new javax.swing.JPopupMenu();
        assignDetailMenuItem = new javax.swing.JMenuItem();
        contentPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        dataPanel = new javax.swing.JPanel();
        numberLabel = new javax.swing.JLabel();
        numberField = new javax.swing.JTextField();
        clientLabel = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        dateField = new javax.swing.JTextField();
        dateButton = new javax.swing.JButton();
        dateLabel = new javax.swing.JLabel();
        detailPanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        detailButtonPanel = new javax.swing.JPanel();
        addDetailButton = new javax.swing.JButton();
        deleteDetailButton = new javax.swing.JButton();
        changeQuantityButton = new javax.swing.JButton();
        changeReprocessQuantityButton = new javax.swing.JButton();
        quantityHintLabel = new javax.swing.JLabel();
        quantityField = new javax.swing.JTextField();
        addItemButton = new javax.swing.JButton();
        moreDetailButton = new javax.swing.JButton();
        notesPanel = new javax.swing.JPanel();
        notesScroll = new javax.swing.JScrollPane();
        notesArea = new javax.swing.JTextArea();
        clientButton = new javax.swing.JButton();
        roomLabel = new javax.swing.JLabel();
        typeLabel = new javax.swing.JLabel();
        typeField = new javax.swing.JTextField();
        roomField = new javax.swing.JTextField();
        roomButton = new javax.swing.JButton();
        totalKilosLabel = new javax.swing.JLabel();
        totalKilosField = new javax.swing.JTextField();
        workedLabel = new javax.swing.JLabel();
        changeButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        voidButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        previewButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        moreButton = new javax.swing.JButton();

        correctNumberMenuItem.setText("Corregir el número del documento");
        correctNumberMenuItem.addActionListener(this);
        mainPopupMenu.add(correctNumberMenuItem);

        emailMenuItem.setText("Enviar por E-mail");
        emailMenuItem.addActionListener(this);
        mainPopupMenu.add(emailMenuItem);

        loadDetailsMenuItem.setText("Cargar detalles de Otra..");
        loadDetailsMenuItem.addActionListener(this);
        mainPopupMenu.add(loadDetailsMenuItem);

        assignDetailMenuItem.setText("asignar detalle a Guía de Despacho ya emitida...");
        assignDetailMenuItem.addActionListener(this);
        detailPopupMenu.add(assignDetailMenuItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Guía de Recepción");
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        dataPanel.setLayout(new AbsoluteLayout());

        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        dataPanel.add(numberLabel, new AbsoluteConstraints(297, 9, -1, -1));

        numberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        dataPanel.add(numberField, new AbsoluteConstraints(297, 27, 72, -1));

        clientLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        clientLabel.setText("Cliente");
        dataPanel.add(clientLabel, new AbsoluteConstraints(18, 54, -1, -1));

        clientField.setEditable(false);
        dataPanel.add(clientField, new AbsoluteConstraints(18, 72, 306, -1));

        dateField.setEditable(false);
        dataPanel.add(dateField, new AbsoluteConstraints(387, 27, 81, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        dataPanel.add(dateButton, new AbsoluteConstraints(468, 27, -1, -1));

        dateLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        dateLabel.setText("Fecha");
        dataPanel.add(dateLabel, new AbsoluteConstraints(387, 9, -1, -1));

        detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailPanel.setLayout(new java.awt.BorderLayout());

        // The table starts with no columns. refreshDetails later fills it through UtilI.fillTable
        // from an Informe that carries the column names.
        detailTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][]  {

                },
                new String []  {

                }
            ));
        detailTable.addKeyListener(this);
        detailTable.addMouseListener(this);
        tableScroll.setViewportView(detailTable);

        detailPanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        detailButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        addDetailButton.setText("Agregar");
        addDetailButton.addActionListener(this);
        detailButtonPanel.add(addDetailButton);

        deleteDetailButton.setText("Eliminar");
        deleteDetailButton.addActionListener(this);
        detailButtonPanel.add(deleteDetailButton);

        changeQuantityButton.setText("Modif.cantidad");
        changeQuantityButton.addActionListener(this);
        detailButtonPanel.add(changeQuantityButton);

        changeReprocessQuantityButton.setText("Modif.Cant.en Reproceso");
        changeReprocessQuantityButton.addActionListener(this);
        detailButtonPanel.add(changeReprocessQuantityButton);

        quantityHintLabel.setText("Indique Cantidad y Agregar :");
        detailButtonPanel.add(quantityHintLabel);

        // Pressing Enter in this field fires an action event, which adds an item the same way as
        // the Agregar Ítem button.
        quantityField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        quantityField.setPreferredSize(new java.awt.Dimension(66, 20));
        quantityField.addActionListener(this);
        detailButtonPanel.add(quantityField);

        addItemButton.setText("Agregar Ítem");
        addItemButton.addActionListener(this);
        detailButtonPanel.add(addItemButton);

        moreDetailButton.setText("...");
        moreDetailButton.addMouseListener(this);
        detailButtonPanel.add(moreDetailButton);

        detailPanel.add(detailButtonPanel, java.awt.BorderLayout.SOUTH);

        dataPanel.add(detailPanel, new AbsoluteConstraints(9, 108, 747, 207));

        notesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Observaciones"));
        notesPanel.setLayout(new java.awt.BorderLayout());

        notesArea.setColumns(20);
        notesArea.setRows(3);
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        dataPanel.add(notesPanel, new AbsoluteConstraints(9, 351, 747, 81));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        dataPanel.add(clientButton, new AbsoluteConstraints(324, 72, -1, -1));

        roomLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        roomLabel.setText("Habitación");
        dataPanel.add(roomLabel, new AbsoluteConstraints(387, 54, -1, -1));

        typeLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        typeLabel.setText("Tipo Guía");
        dataPanel.add(typeLabel, new AbsoluteConstraints(18, 9, -1, -1));

        typeField.setEditable(false);
        dataPanel.add(typeField, new AbsoluteConstraints(18, 27, 261, -1));

        roomField.setEditable(false);
        dataPanel.add(roomField, new AbsoluteConstraints(387, 72, 81, -1));

        roomButton.setText("...");
        roomButton.addActionListener(this);
        dataPanel.add(roomButton, new AbsoluteConstraints(468, 72, -1, -1));

        totalKilosLabel.setText("Total Kilos :");
        dataPanel.add(totalKilosLabel, new AbsoluteConstraints(585, 324, -1, -1));

        totalKilosField.setEditable(false);
        totalKilosField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        dataPanel.add(totalKilosField, new AbsoluteConstraints(657, 324, 90, -1));

        workedLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        // Design-time text only. clearView blanks it and updateWorkedLabel rewrites it whenever a
        // non-voided guide is shown.
        workedLabel.setText("Trabajada?:   SÍ");
        dataPanel.add(workedLabel, new AbsoluteConstraints(585, 72, -1, -1));

        changeButton.setText("Cambiar");
        changeButton.addActionListener(this);
        dataPanel.add(changeButton, new AbsoluteConstraints(693, 68, -1, -1));

        tabbedPane.addTab("Datos Principales", dataPanel);

        contentPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 792, 470));

        buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 3, 1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        voidButton.setText("Anular");
        voidButton.addActionListener(this);
        buttonPanel.add(voidButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        buttonPanel.add(previewButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        buttonPanel.add(printButton);

        moreButton.setText("...");
        moreButton.addMouseListener(this);
        buttonPanel.add(moreButton);

        contentPanel.add(buttonPanel, new AbsoluteConstraints(0, 477, 792, 27));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 792, 510));

        pack();
    }//GEN-END:initComponents

    /**
     * Routes each action to one handler by comparing the event source with each control. A new
     * control needs both addActionListener(this) and its own branch here; otherwise its events
     * fall through every test and are ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if( e.getSource() == dateButton )
            this.changeDate(e);
        else if( e.getSource() == this.addDetailButton )
            this.addDetail(e);
        else if( e.getSource() == this.deleteDetailButton )
            this.deleteDetail(e);
        else if( e.getSource() == this.changeQuantityButton )
            this.changeQuantity(e);
        else if( e.getSource() == this.changeReprocessQuantityButton )
            this.changeReprocessQuantity(e);
        else if( e.getSource() == this.quantityField )
            this.onQuantityAction(e);
        else if( e.getSource() == this.addItemButton )
            this.addItem(e);
        else if( e.getSource() == this.clientButton )
            this.chooseClient(e);
        else if( e.getSource() == this.roomButton )
            this.chooseRoom(e);
        else if( e.getSource() == this.changeButton )
            this.toggleWorked(e);
        else if( e.getSource() == searchButton )
            this.search(e);
        else if( e.getSource() == deleteButton )
            this.deleteGuide(e);
        else if( e.getSource() == addButton )
            this.newGuide(e);
        else if( e.getSource() == modifyButton )
            this.enterEditMode(e);
        else if( e.getSource() == voidButton )
            this.voidGuide(e);
        else if( e.getSource() == saveButton )
                this.save(e);
        else if( e.getSource() == cancelButton )
                this.cancel(e);
        else if( e.getSource() == previewButton )
            this.preview(e);
        else if( e.getSource() == this.printButton )
            this.printGuide(e);
        else if( e.getSource() == this.correctNumberMenuItem )
            this.correctNumber(e);
        else if( e.getSource() == this.emailMenuItem )
            this.emailGuide(e);
        else if( e.getSource() == this.loadDetailsMenuItem )
            this.loadDetailsFromOther(e);
        else if( e.getSource() == this.assignDetailMenuItem )
            this.assignToDispatch(e);
    }

    /**
     * Only the detail table registers this key listener. There, Delete removes a line from an
     * unsaved guide.
     */
    public void keyPressed(KeyEvent e) {
        if( e.getSource() == this.detailTable )
            this.deleteRowOnKey(e);
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Only the detail table sends clicks here; onDetailDoubleClick ignores anything but a double
     * click.
     */
    public void mouseClicked(MouseEvent e) {
        if( e.getSource() == this.detailTable )
            this.onDetailDoubleClick(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Reacts on press rather than click, so the popup appears as soon as the button goes down, at
     * the pointer position relative to that button.
     */
    public void mousePressed(MouseEvent e) {
        if( e.getSource() == this.moreButton )
            this.showMainPopup(e);
        else if( e.getSource() == this.moreDetailButton )
            this.showDetailPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Exports the guide to a PDF under the relative temp folder, named after the guide number. It
     * then puts the quoted absolute path on the clipboard and calls UtilI.composeEmail with the
     * document name and number. If the export throws, an error is shown and nothing else happens.
     */
    private void emailGuide(ActionEvent evt) {
        WorkOrderPrinter printer = new WorkOrderPrinter(this, null);
        printer.loadOrder(this.guide);
        try {
            printer.exportPdf("temp"+File.separator+"guia_recepcion_"+this.guide.number+".pdf");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // The separator round-trip through '>' merges doubled separators. For example,
        // /app//temp/guia_recepcion_15.pdf becomes /app/temp/guia_recepcion_15.pdf. A run of three
        // shrinks only to two, since replace scans left to right without rescanning.
        String ubi = (new File("temp"+File.separator+"guia_recepcion_"+this.guide.number+".pdf")).getAbsolutePath();
        // colapsa separadores duplicados en la ruta:
        ubi = ubi.replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
        // copied drops to 0 only if the clipboard copy throws. The fallback message then shows the
        // full path so the file can still be located.
        int copied = 1;
        try {
            UtilI.copyToClipboard("\""+ubi+"\"");
        } catch (Exception ex) {
            copied = 0;
        }
        if(copied != 0) {
            UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        } else {
            UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO :\n"+ubi);
        }
        UtilI.composeEmail("", ""+DocumentTypes.getName(this.guide.type)+", No. "+this.guide.number, "");
        this.updateButtons();
    }
    
    /**
     * Renumbers the stored guide by sending the old number and type as the key together with the
     * new number. The field and guide.number change only after storage accepts it, so a failure
     * leaves both on the old number. A cancelled input dialog returns null and ends here.
     */
    private void correctNumber(ActionEvent evt) {
        String stri = JOptionPane.showInputDialog(this, "Nuevo número para la "+
                DocumentTypes.getName(this.guide.type)+":");
        if(stri == null) return;
        // Validation comes before the confirmation, so the confirm prompt only ever quotes a
        // number that Validador.esInt accepted.
        if(!Validador.esInt(stri, 0)) {
            UtilI.showMessage(this, "Ingrese un _número_ para la "+DocumentTypes.getName(this.guide.type) );
            return;
        }
        int newnum = Integer.parseInt(stri);
        if( !UtilI.confirm(this, "Está seguro de modificar el número a "+newnum+"?") ) return;
        try {
            AppContext.DataAccess.changeReceptionGuideNumber(AppContext.Session,
                    this.guide.number, this.guide.type, newnum);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.numberField.setText(""+newnum);
        this.guide.number = newnum;
    }
    
    /**
     * Renders from the guide in memory. Preview is enabled only in mode 2, where that copy is the
     * one last loaded from storage.
     */
    private void preview(ActionEvent evt) {
        WorkOrderPrinter printer = new WorkOrderPrinter(this, null);
        printer.loadOrder(this.guide);
        printer.showPreview(true);
    }
    
    /**
     * Voids the guide in storage, then reloads it so the screen shows the voided state: the client
     * field reads NULA and updateButtons locks the document actions. If the reload fails, the void
     * still stands and the dialog falls back to mode 1 with the old guide object in memory.
     */
    private void voidGuide(ActionEvent evt) {
        if( !UtilI.confirm(this, 
            "Está seguro de \"ANULAR\" esta Guía de Recepción?") ) return;
        try {
            AppContext.DataAccess.voidReceptionGuide(AppContext.Session, this.guide.number, this.guide.type);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if( !this.loadGuide(this.guide.number, this.guide.type) ) {
            UtilI.showWarning(this, 
                "La guía de recepción se anuló, pero no se pudo volver a recuperar.");
            this.mode = 1;
            this.updateButtons();
            return;
        }
        this.mode = 2;
        this.updateButtons();
    }
    
    /**
     * Total kilos is read from guide.totalKilos as the guide object holds it, not summed from the
     * rows here. It passes through Util.quitarCeros and Util.getCifraConPuntos before the table is
     * rebuilt.
     */
    private void refreshTotals() {
        this.totalKilosField.setText( Util.getCifraConPuntos(Util.quitarCeros(this.guide.totalKilos)));
        this.refreshDetails();
    }

    /**
     * Rebuilds the whole detail table from guide.getDetails(), numbering rows from 1 in list
     * order, so table row i matches detail index i. The deletion, double-click and assignment
     * handlers rely on that. Columns 1 to 3 are typed as quantities, and columns 1, 2, 3, 6 and 7
     * get number formatting.
     */
    private void refreshDetails() {
        String[] thecolnames = {" ", "Cantidad", "En Stock", "En Reproceso", "Código", "Ítem", "Kilos U.", "Total Kilos"};
        Informe repdat = new Informe(thecolnames);
        repdat.setTipoCol(1, Informe.COL_CANT);
        repdat.setTipoCol(2, Informe.COL_CANT);
        repdat.setTipoCol(3, Informe.COL_CANT);
        repdat.formatearCifras(new int[] {1, 2, 3, 6, 7});
        // carga detalles
        Vector thelines = this.guide.getDetails();
        for(int i=0; i<thelines.size(); i++) {
            facturacion.ent.GuideLine theline = (facturacion.ent.GuideLine) thelines.get(i);
            Vector thedata = new Vector();
            thedata.add(Integer.valueOf(i+1));
            thedata.add(theline.quantity);
            thedata.add(theline.stockQuantity);
            thedata.add(theline.reprocessQuantity);
            String productcode, productname;
            // Code and name are looked up through CatalogService once per line. If any lookup
            // throws, the method returns before fillTable, so the table keeps whatever it showed
            // before.
            try {
                productcode = AppContext.CatalogService.getProductCode(AppContext.Session, theline.productId);
                productname = AppContext.CatalogService.getProductName(AppContext.Session, theline.productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            thedata.add(productcode);
            thedata.add(productname);
            thedata.add(theline.unitKilos);
            thedata.add(theline.totalKilos);
            repdat.agregarFila(thedata);
        }
        // One width per column, eight in all, summing to 100.
        int[] colw = {5, 9, 9, 9, 12, 35, 10, 11};
        UtilI.fillTable(this.detailTable, colw, repdat);
        // While a guide is being built, the view is pushed far down so the row just appended,
        // which is last in the list, comes into sight.
        if( this.mode == 3 )
            this.tableScroll.getViewport().setViewPosition(new Point(0, 1000000));
    }


    /**
     * Fetches a guide by number and type, and makes it current only if it exists and the user may
     * view it. Otherwise it shows a message and returns false, leaving this.guide and the fields
     * untouched. theid -1 instead installs a blank guide, clears the screen and returns true.
     * Callers choose the mode from the result.
     */
    private boolean loadGuide(int theid, int thetype) {

        facturacion.ent.ReceptionGuide theguide;

        if(theid == -1) {
            this.guide = new facturacion.ent.ReceptionGuide();
            this.clearView();
            return true;
        }
        try {
            theguide = AppContext.DataAccess.getReceptionGuide(AppContext.Session, theid, thetype);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if(theguide == null) {
            UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.getName(thetype)+" número "+theid);
            return false;
        }
        // View is granted by permission 660 or 662. Without either, 661 grants it only for a guide
        // dated today. Example: with 661 alone, today's guide opens and last week's is refused.
        boolean grantedview = false;
        if( !Permiso.ok(660) &&
            !Permiso.ok(662) ) {
            if( Permiso.ok(661) &&
                UtilFechas.esHoy(theguide.date) )
                grantedview = true;
        } else
            grantedview = true;
        if( !grantedview ) {
            UtilI.showWarning(this, "NO TIENE PERMISO para consultar esta guía de recepción.");
            return false;
        }
        this.guide = theguide;
        this.showGuide();
        return true;
    }

    /**
     * Empties the fields, then redraws the table from the current guide. this.guide must therefore
     * be set before calling, since refreshDetails reads its details.
     */
    private void clearView() {
        UtilI.clearFields(this, true);
        this.workedLabel.setText("");
        this.refreshDetails();
    }
    
    /**
     * Redraws everything from this.guide. A guide numbered 0 stops right after clearing. A voided
     * guide shows number, date, type and a NULA marker, then stops: no client, room, notes or
     * total kilos. Its detail rows still appear, because clearView already refreshed the table.
     */
    private void showGuide() {
        this.clearView();
        if(this.guide.number == 0) return;
        this.numberField.setText(""+this.guide.number);
        this.dateField.setText(""+this.guide.date);
        this.showType();
        if(this.guide.voided == 1) {
            this.clientField.setText("***  N U L A  ***");
            return;
        }
        this.updateWorkedLabel();
        try {
            String clientname = AppContext.DataAccess.getClientName(AppContext.Session, this.guide.clientId);
            this.clientField.setText(clientname);
            String roomname = AppContext.DataAccess.getRoomName(AppContext.Session, this.guide.roomId);
            this.roomField.setText(roomname);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.notesArea.setText(Util.toDisplayText(this.guide.notes));
        this.refreshTotals();
    }
	
	/**
	 * The type name gets at most one suffix. Staff clothing is tested first, so a guide flagged
	 * for both shows only the staff suffix.
	 */
	private void showType() {
		String tpostr = DocumentTypes.getName(this.guide.type);
		if(this.guide.staffClothing == 1)
			tpostr += " (Ropa de Personal)";
		else if(this.guide.reprocess == 1)
			tpostr += " (Ropa a Reproceso)";
		this.typeField.setText(tpostr);
	}

	/**
	 * Changes the date in memory only. It reaches storage on save, and cancel discards it by
	 * reloading. A null result means the picker was dismissed.
	 */
	private void changeDate(ActionEvent evt) {
		reutil.VObtFecha dpd = new reutil.VObtFecha(this, true, this.guide.date);
		if (dpd.get() == null) return;
		this.guide.date = dpd.get();
		this.dateField.setText(""+this.guide.date);
	}
    
    /**
     * Validates and writes the whole guide: an insert in mode 3, an update otherwise. Checks run
     * in a fixed order and stop at the first failure: the number, the client, a room for guest
     * guides that are not staff clothing, and at least one detail. After a successful write the
     * guide is reloaded from storage and shown in mode 2.
     */
    private void save(ActionEvent evt) {
    	UtilI.commitEdits(this);
        if( !Validador.esInt(this.numberField.getText(), 1) ) {
            UtilI.showWarning(this, "Indique el NÚMERO de "+DocumentTypes.getName(this.guide.type));
            this.numberField.requestFocus();
            return;
        }
    	if(this.guide.clientId < 1) {
            UtilI.showWarning(this, "Indique el CLIENTE");
            clientButton.requestFocus();
            return;
        }
        if(this.guide.type == DocumentTypes.GUEST_RECEPTION_GUIDE && this.guide.roomId <= 0 && this.guide.staffClothing == 0) {
            UtilI.showWarning(this, "Indique la HABITACIÓN");
            return;
        }
        if( this.guide.getDetails().size() == 0 ) {
            UtilI.showWarning(this, "Indique algún detalle.");
            return;
        }
        // The number is copied from the field only here, after validation, so a new guide is
        // stored under whatever number was finally typed rather than the one suggested when it was
        // created.
        this.guide.number = Integer.parseInt(this.numberField.getText());
        this.guide.notes = Util.formatear(this.notesArea.getText());
        try {
            if(this.mode == 3)
                AppContext.DataAccess.insertReceptionGuide(AppContext.Session, this.guide);
            else
                AppContext.DataAccess.updateReceptionGuide(AppContext.Session, this.guide);
        } catch(Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // Reloading replaces the in-memory guide with the stored copy before the switch to view
        // mode.
        this.loadGuide(this.guide.number, this.guide.type);
        this.mode = 2;
        this.updateButtons();
    }
 
    /**
     * Discards unsaved work. A new guide is dropped for a blank screen in mode 1. An edited guide
     * is fetched again from storage, which undoes in-memory changes such as date, room and notes,
     * and is shown in mode 2.
     */
    private void cancel(ActionEvent evt) {
        if(this.mode == 3) {
            this.loadGuide(-1, -1);
        	this.mode = 1;
        } else {
            this.loadGuide(this.guide.number, this.guide.type);
            this.mode = 2;
        }
        this.updateButtons();
    }
	
	/**
	 * Only unlocks the editable controls. Nothing is written until save, and cancel reloads the
	 * stored copy.
	 */
	private void enterEditMode(ActionEvent evt) {
		this.mode = 4;
	    this.updateButtons();
	}
	
	private void printGuide(ActionEvent evt) {
            WorkOrderPrinter printer = new WorkOrderPrinter(this, null);
            printer.loadOrder(this.guide);
            printer.printDocument();
	}

	private void search(ActionEvent evt) {
		this.searchGuide();
	}
	
	/**
	 * ReceptionGuideDialog reports -1 as its id when nothing was chosen. Otherwise the guide is
	 * loaded by the number and type it reports. If loading fails, mode and the previous guide stay
	 * as they were.
	 */
	private void searchGuide() {
            if(UtilI.versionEvaluacion) {
                UtilI.showMessage(this, "En versión de evaluación no puede revisar este documento");
                return;
            }
            ReceptionGuideDialog dialog = new ReceptionGuideDialog(this, true);
            if(dialog.getGuideId() == -1) return;

            if( this.loadGuide(dialog.getGuideNumber(), dialog.getGuideType()) == false )
                return;
            this.mode = 2;
	    this.updateButtons();
	}
    
    /**
     * The Delete key removes the selected line of an unsaved guide from memory; the row index
     * equals the detail index because refreshDetails lists lines in order. Stored guides are
     * excluded here; their lines are removed in storage by deleteDetail.
     */
    private void deleteRowOnKey(KeyEvent e) {
        if(this.mode != 3) return;
        if(e.getKeyCode() != KeyEvent.VK_DELETE) return;
        int theselrow = this.detailTable.getSelectedRow();
        if(theselrow == -1) return;
        this.guide.removeDetail(theselrow);
        this.refreshTotals();
	    this.updateButtons();
    }
    
    private void onDetailDoubleClick(MouseEvent evt) {
        if( evt.getClickCount() != 2 ) return;
        int theselrow = this.detailTable.getSelectedRow();
        if(theselrow == -1) return;
        // The row index doubles as the detail index, matching the order refreshDetails used.
        facturacion.ent.GuideLine theline = this.guide.getDetail( theselrow );
        // Opened non-modal, so the product window can stay open beside the guide.
        new ProductDetailDialog(this, false, theline.productId);
    }
    
    /**
     * Rooms are listed for the guide's current client. The choice stays in memory until save, and
     * the button state is refreshed since it depends on guide fields.
     */
    private void chooseRoom(ActionEvent evt) {
        RoomPickerDialog dialog = new RoomPickerDialog(this, true, this.guide.clientId);
        if( dialog.getSelectedValue() == null ) return;
        facturacion.ent.Room roomobj = (facturacion.ent.Room) dialog.getSelectedValue();
        this.guide.roomId = roomobj.id;
        this.roomField.setText( roomobj.name );
	    this.updateButtons();
    }
    
    private void addItem(ActionEvent evt) {
        this.addQuantityItem();
    }

    /**
     * Adds a line to an unsaved guide in memory. The quantity must be present and accepted by
     * Validador.esBD before the product search opens, and a product already on the guide is
     * refused. The new line's stock quantity equals its quantity, its reprocess quantity is set
     * the same only on reprocess guides, and its unit kilos come from the product. The field is
     * then cleared and refocused for the next entry.
     */
    private void addQuantityItem() {
        UtilI.commitEdits(this);
        if( this.quantityField.getText().length() == 0 ) {
            UtilI.showMessage(this, "Indique cantidad primero");
            this.quantityField.requestFocus();
            return;
        }
        if( !Validador.esBD(this.quantityField.getText(), 0L, false, 6) ) {
            UtilI.showMessage(this, "Indique una correcta cantidad");
            this.quantityField.requestFocus();
            return;
        }
        ProductSearchDialog dialog = new ProductSearchDialog(this, true);
        if( dialog.getSelectedProduct() == null ) return;
        facturacion.ent.Product2 product = dialog.getSelectedProduct();
        if( this.guide.containsProduct(product.id)) {
                UtilI.showWarning(this, "El producto ya está agregado.");
                return;
        }
        facturacion.ent.GuideLine detline = new facturacion.ent.GuideLine();
        detline.quantity = Util.toBigDecimal(this.quantityField.getText());
        detline.quantity = Util.quitarCeros(detline.quantity);
        detline.stockQuantity = detline.quantity;
        if(this.guide.reprocess == 1)
                detline.reprocessQuantity = detline.quantity;
        detline.productId = product.id;
        detline.unitKilos = product.unitKilos;
        this.guide.addDetail(detline);
        this.refreshTotals();
                this.updateButtons();
        this.quantityField.setText("");
        this.quantityField.requestFocus();
    }
    
    private void newGuide(ActionEvent evt) {
        this.createGuide();
    }
    
    /**
     * Runs the new-guide steps as a chain of modal dialogs: client, kind of intake, room (guest
     * clothing only), then number. Cancelling any of them returns before loadGuide(-1, -1), so the
     * guide on screen is left as it was. The intake choice maps by index: 0 guest, 1 guest staff
     * clothing, 2 linen, 3 linen to reprocess.
     */
    private void createGuide() {
        ClientSelectDialog dialog1 = new ClientSelectDialog(this, true);
        if(dialog1.getResult() == null) return;
        facturacion.ent.Client selclient = (facturacion.ent.Client) dialog1.getResult();

        reutil.VObtCualquierCosa cdialog = new reutil.VObtCualquierCosa(this, true, "Seleccione tipo de ingreso", 
            Util.toVector(new String[] {"Ropa de PASAJERO", "Ropa de PERSONAL", "Ropa de LENCERÍA Normal", "Ropa de Lencería a Reproceso"}));
        if( cdialog.getISel() == -1 ) return;
        int doctype, isreproc = 0, isper = 0;
        // Index 0 keeps this default: a guest guide, neither staff clothing nor reprocess.
        doctype = DocumentTypes.GUEST_RECEPTION_GUIDE;
        if( cdialog.getISel() == 1 ) {
            doctype = DocumentTypes.GUEST_RECEPTION_GUIDE;
            isper = 1;
        } else if( cdialog.getISel() == 2 ) {
            doctype = DocumentTypes.LINEN_RECEPTION_GUIDE;
        } else if( cdialog.getISel() == 3 ) {
            doctype = DocumentTypes.LINEN_RECEPTION_GUIDE;
            isreproc = 1;
        }

        facturacion.ent.Room roomobj = null;
        // Staff clothing on a guest guide skips the room, in line with save, which asks for a room
        // only when staffClothing is 0.
        if( doctype == DocumentTypes.GUEST_RECEPTION_GUIDE && (isper != 1) ) {
            RoomPickerDialog dialog2 = new RoomPickerDialog(this, true, selclient.id);
            if(dialog2.getSelectedValue() == null) return;
            roomobj = (facturacion.ent.Room) dialog2.getSelectedValue();
        }
        
        int nextnum;
        try {
            nextnum = AppContext.DataAccess
                    .getNextReceptionGuideNumber(AppContext.Session, doctype);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The number from getNextReceptionGuideNumber for this type is offered as the default, but
        // any other can be typed. It is validated again on save.
        Integer n = UtilI.askInteger(this, "Número de Guía de Recepción?", ""+nextnum, 1);
        if(n == null) return;
        int thenum = n.intValue();
        
        // The blank guide is created only after every dialog succeeded. Header values are then set
        // on it and mirrored into the fields directly. guide.number itself stays unset until save
        // reads numberField.
        this.loadGuide(-1, -1);
        this.guide.type = doctype;
        this.guide.date = new reutil.Fecha();
        this.guide.clientId = selclient.id;
        this.guide.reprocess = isreproc;
        this.guide.staffClothing = isper;
        this.dateField.setText(""+this.guide.date);
        this.showType();
        this.numberField.setText(""+thenum);
        this.clientField.setText(selclient.name);
        if(roomobj != null) {
            this.guide.roomId = roomobj.id;
            this.roomField.setText(roomobj.name);
        }
        this.mode = 3;
	    this.updateButtons();
	    this.quantityField.requestFocus();
    }
	
    /**
     * Voided and non-voided guides are removed through different storage calls, chosen by the
     * voided flag. Afterwards a fresh guide is installed, the screen is redrawn from it, and the
     * dialog returns to mode 1.
     */
    private void deleteGuide(ActionEvent evt) {
        if( !UtilI.confirm(this, "Está SEGURO de eliminar este documento?") )
            return;
        try {
            if( this.guide.voided == 0 )
                AppContext.DataAccess.deleteReceptionGuide(AppContext.Session, this.guide.number, this.guide.type);
            else
                AppContext.DataAccess.deleteVoidedReceptionGuide(AppContext.Session, this.guide.number, this.guide.type);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.guide = new facturacion.ent.ReceptionGuide();
        this.showGuide();
        this.mode = 1;
	    this.updateButtons();
    }
	
    /**
     * Changing the client clears the room, since rooms are chosen per client, and moves focus to
     * the room button for the next step.
     */
    private void chooseClient(ActionEvent evt) {
        ClientSelectDialog dialog = new ClientSelectDialog(this, true);
        if(dialog.getResult() == null) return;
        facturacion.ent.Client selclient = (facturacion.ent.Client) dialog.getResult();
        this.guide.clientId = selclient.id;
        this.clientField.setText(selclient.name);
        this.guide.roomId = 0;
        this.roomField.setText("");
        this.roomButton.requestFocus();
    }
    
    private void onQuantityAction(ActionEvent evt) {
        this.addQuantityItem();
    }
    
    private void changeReprocessQuantity(ActionEvent evt) {
        java.math.BigDecimal bd = UtilI.askDecimal(this, "Cantidad en reproceso?", null, 0L, true, 6);
        if(bd == null) return;
        int theselrow = this.detailTable.getSelectedRow();
        try {
            AppContext.DataAccess.updateReprocessQuantity(AppContext.Session,
                    this.guide.number, this.guide.type, theselrow+1, bd);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.loadGuide(this.guide.number, this.guide.type);
	    this.updateButtons();
    }
    
    /**
     * Appends copies of another guide's lines to the unsaved guide. Quantity, product and unit
     * kilos are copied, stock quantity is set to the quantity, and reprocess quantity keeps the
     * new line's default. The source must exist and not be voided; nothing reaches storage until
     * save.
     */
    private void loadDetailsFromOther(ActionEvent evt) {
        ReceptionGuideDialog dialog = new ReceptionGuideDialog(this, true);
        if(dialog.getGuideId() == -1) return;
        facturacion.ent.ReceptionGuide otherguide;
        try {
            otherguide = AppContext.DataAccess.getReceptionGuide(AppContext.Session,
                    dialog.getGuideNumber(), dialog.getGuideType());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if( otherguide == null ) {
            UtilI.showWarning(this, "NO EXISTE");
            return;
        }
        if(otherguide.voided == 1) {
            UtilI.showWarning(this, "Está ANULADA");
            return;
        }
        for(int i=0; i<otherguide.lines.size(); i++) {
            facturacion.ent.GuideLine otherline = (facturacion.ent.GuideLine) otherguide.lines.get(i);
            facturacion.ent.GuideLine newdetline = new facturacion.ent.GuideLine();
            newdetline.quantity = otherline.quantity;
            newdetline.stockQuantity = otherline.quantity;
            newdetline.productId = otherline.productId;
            newdetline.unitKilos = otherline.unitKilos;
            this.guide.addDetail(newdetline);
        }
        this.refreshTotals();
        this.updateButtons();
    }
    
    /**
     * Flips the worked flag in storage first and in memory only after the call succeeds, so the
     * label shows a stored state. On failure the flag and label stay as they were.
     */
    private void toggleWorked(ActionEvent evt) {
        if( this.guide.worked == 0 ) {
            try {
                AppContext.DataAccess.setReceptionGuideWorked(AppContext.Session, this.guide.number,
                        this.guide.type, 1);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            this.guide.worked = 1;
        } else {
            try {
                AppContext.DataAccess.setReceptionGuideWorked(AppContext.Session, this.guide.number,
                        this.guide.type, 0);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            this.guide.worked = 0;
        }
        this.updateWorkedLabel();
    }
    
    /**
     * Deletes the stored line addressed by row plus one, then reloads the whole guide so numbering
     * and totals come from storage.
     */
    private void deleteDetail(ActionEvent evt) {
		if(!UtilI.confirm(this, "Está seguro de ELIMINAR el detalle?"))
			return;
		int theselrow = this.detailTable.getSelectedRow();
		try {
	        AppContext.DataAccess.deleteReceptionGuideDetail(AppContext.Session,
	        		this.guide.number, this.guide.type, theselrow+1);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
	    this.loadGuide(this.guide.number, this.guide.type);
	    this.updateButtons();
    }
	
    /**
     * Writes the new quantity for the selected line in storage, addressed as row plus one, then
     * reloads so the table and totals show the stored result.
     */
    private void changeQuantity(ActionEvent evt) {
        java.math.BigDecimal bd = UtilI.askDecimal(this, "Cantidad?", null, 0L, false, 6);
        if(bd == null) return;
        int theselrow = this.detailTable.getSelectedRow();
        try {
	        AppContext.DataAccess.updateReceptionGuideQuantity(AppContext.Session,
	        		this.guide.number, this.guide.type, theselrow+1, bd);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
	    this.loadGuide(this.guide.number, this.guide.type);
	    this.updateButtons();
    }
	
    /**
     * Adds a line to a stored guide directly in storage: quantity first, then product, then a
     * reload and a scroll to the end of the table.
     */
    private void addDetail(ActionEvent evt) {
        java.math.BigDecimal bd = UtilI.askDecimal(this, "Cantidad?", null, 0L, false, 6);
        if(bd == null) return;
        bd = Util.quitarCeros(bd);
        ProductSearchDialog psd = new ProductSearchDialog(this, true);
        if(psd.getSelectedProduct() == null) return;
        facturacion.ent.Product2 selpr = psd.getSelectedProduct();
        try {
            AppContext.DataAccess.addReceptionGuideDetail(AppContext.Session,
                    this.guide.number, this.guide.type, selpr.id, bd);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.loadGuide(this.guide.number, this.guide.type);
        this.updateButtons();
        this.tableScroll.getViewport().setViewPosition(new Point(0, 1000000));
    }
	
    /**
     * Links the selected reception line to a line of an already issued document. The user picks
     * the document by number and type, then one of its lines, then a quantity that defaults to the
     * reception line's stock quantity. The Detalle sent to storage carries the quantity and the
     * keys of both lines.
     */
    private void assignToDispatch(ActionEvent evt) {
        int theselrow = this.detailTable.getSelectedRow();
        facturacion.ent.GuideLine theline = this.guide.getDetail( theselrow );
        // dialogo tipo guia:
        GuideNumberDialog gtd = new GuideNumberDialog(this, true);
        // A number of 0 or less means the picker was cancelled.
        if(gtd.getGuideNumber() <= 0) return;
        long docid = gtd.getGuideNumber();
        int doctype = gtd.getGuideType();
        // dialogo detalle dr:
        DetailSelectDialog dsdialog = new DetailSelectDialog(this, true, docid, doctype);
        facturacion.ent.DocumentLine selrefline = dsdialog.getSelectedDetail();
        if( selrefline == null ) return;
        // dialogo cantidad:
        BigDecimal maxdefquantity = Util.quitarCeros(theline.stockQuantity);
        BigDecimal qty = UtilI.askDecimal(this, "Cantidad del detalle de la guía recepción"+
                " a considerar despachada en detalle de la guía?", maxdefquantity, 0L, true, 6);
        if(qty == null) return;
        // ejecuta asignacion:
        facturacion.ent.Detalle newdet = new facturacion.ent.Detalle();
        newdet.quantity = qty;
        newdet.documentNumber = docid;
        newdet.documentType = doctype;
        newdet.documentLine = selrefline.lineNumber;
        newdet.receptionNumber = this.guide.number;
        newdet.receptionType = this.guide.type;
        newdet.receptionLine = theline.lineNumber;
        try {
            AppContext.DataAccess.assignDispatchDetail(AppContext.Session, newdet);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        UtilI.showTextDialog(this, true, "Listo");
    }

    /**
     * The popup is anchored to the pressed button at the mouse coordinates.
     */
    private void showMainPopup(MouseEvent evt) {
        this.mainPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private void showDetailPopup(MouseEvent evt) {
        this.detailPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Only the value 1 reads as worked; any other value shows NO.
     */
    private void updateWorkedLabel() {
        if(this.guide.worked == 1)
            this.workedLabel.setText("Trabajada?  SÍ");
        else
            this.workedLabel.setText("Trabajada?  NO");
    }

	/**
	 * Popup menus behind the two '...' buttons. The main one offers renumbering, e-mail and
	 * loading lines; the detail one assigns a line to a dispatch guide.
	 */
	private javax.swing.JPopupMenu mainPopupMenu;
	private javax.swing.JPopupMenu detailPopupMenu;
	private javax.swing.JMenuItem correctNumberMenuItem;
	private javax.swing.JMenuItem emailMenuItem;
	private javax.swing.JMenuItem loadDetailsMenuItem;
	private javax.swing.JMenuItem assignDetailMenuItem;

	/**
	 * Bottom action bar. Enabled state for these buttons is set only in updateButtons.
	 */
	private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JButton voidButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton cancelButton;
	private javax.swing.JButton previewButton;
	private javax.swing.JButton printButton;
    private javax.swing.JButton moreButton;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JTabbedPane tabbedPane;
	
	/**
	 * Header fields, filled by showGuide and createGuide. Client, date, type and room are
	 * read-only and change through their '...' picker buttons.
	 */
	private javax.swing.JPanel dataPanel;
	private javax.swing.JLabel numberLabel;
	private javax.swing.JTextField numberField;
	private javax.swing.JLabel clientLabel;
	private javax.swing.JTextField clientField;
	private javax.swing.JLabel roomLabel;
	private javax.swing.JTextField roomField;
	private javax.swing.JButton roomButton;
	private javax.swing.JButton dateButton;
	private javax.swing.JTextArea notesArea;
	private javax.swing.JScrollPane notesScroll;
	private javax.swing.JPanel notesPanel;
	private javax.swing.JButton clientButton;
	private javax.swing.JTextField typeField;
    private javax.swing.JLabel quantityHintLabel;
    private javax.swing.JLabel workedLabel;
	private javax.swing.JLabel typeLabel;

    /**
     * Detail area holding the table and the controls for both editing paths: in memory in mode 3,
     * in storage in mode 2.
     */
    private javax.swing.JPanel detailPanel;
	private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable detailTable;
    private javax.swing.JPanel detailButtonPanel;
    private javax.swing.JTextField quantityField;
    private javax.swing.JButton addItemButton;
    private javax.swing.JButton changeQuantityButton;
    private javax.swing.JButton addDetailButton;
	private javax.swing.JButton changeReprocessQuantityButton;
    private javax.swing.JButton deleteDetailButton;
	private javax.swing.JButton moreDetailButton;

    /**
     * Display only, filled by refreshTotals.
     */
    private javax.swing.JLabel totalKilosLabel;
    private javax.swing.JTextField totalKilosField;
    
    private javax.swing.JTextField dateField;
    private javax.swing.JLabel dateLabel;

    /**
     * Toggles the worked flag. Enabled only in mode 2 and disabled for voided guides.
     */
    private javax.swing.JButton changeButton;
    
    //End of variables declaration//GEN-END:variables

}

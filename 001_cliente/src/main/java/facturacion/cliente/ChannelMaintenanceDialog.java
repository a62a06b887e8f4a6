/*
 * Runs a Swing dialog for looking up, creating, editing and deleting sales channels, all read and
 * written through AppContext.DataAccess with the current session. A single mode field acts as a
 * state machine (1 initial, 2 a channel loaded, 3 adding, 4 modifying), and every action handler
 * sets it and then calls refreshButtonStates to enable or lock the buttons and fields. The channel
 * being edited lives in the channel field and is filled from, and copied back to, the form
 * controls. In select-only mode the dialog opens straight into adding and closes itself as soon as
 * it leaves mode 3, leaving any saved channel in getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.SalesChannel;
import reutil.UtilI;

public class ChannelMaintenanceDialog extends JDialog implements ActionListener, WindowListener 
{
	/**
	 * When true, refreshButtonStates disposes the dialog on any mode other than 3, so a save (mode
	 * 2) or a cancel (mode 1) ends the dialog.
	 */
	private boolean selectOnly;
	/**
	 * Set only after a successful add or update; stays null if the dialog closes without saving.
	 */
	private Object result;

	
    /**
     * Opens in mode 1 with an empty new channel and select-only off.
     */
    public ChannelMaintenanceDialog(JFrame parent, boolean modal) 
    {
        super(parent, modal);
        // -1 is the "no channel" id understood by loadChannel.
        initialize (-1, false);
        
    }

    /**
     * With a real channelId the dialog opens in mode 2 showing that channel; with -1, or if
     * loading fails, it opens in mode 1.
     */
    public ChannelMaintenanceDialog(JDialog parent, boolean modal, int channelId, boolean selectOnly) 
    {
        super(parent, modal);
        initialize (channelId, selectOnly);
    }
    
    private void initialize (int channelId, boolean selectOnly)
    {
        // Controls must exist before loadChannel writes into them.
        buildComponents();        
        this.selectOnly = selectOnly;

       	// If the lookup throws, channel stays null, so the check below falls back to mode 1.
       	loadChannel (channelId);
       	
       	// 1: (modo) inicial, 2: buscando
        if (channelId != -1 && channel != null)
           	mode = 2;
        else
        	// 1: (modo) inicial
           	mode = 1;
        
        // si es SELECT ONLY, pasa directamente a agregar un canal nuevo
        if (selectOnly)
        {
        	// onAdd switches to mode 3 before the dialog is shown, so the select-only close check
        	// in refreshButtonStates does not fire yet.
        	onAdd (null);
        }
        
        refreshButtonStates();
      	
        UtilI.showWindow (this);
    }

    /**
     * Read by refreshButtonStates, onCancel and save; save uses mode 3 to choose insert over
     * update.
     */
    private int mode;  // 1: (modo) inicial, 2: buscando, 3: adicionando, 4: modificando
    // tipo de canal que se está manteniendo
    private SalesChannel channel;
    
    /**
     * Central state-to-UI mapping: search and add only while idle (1, 2); save, cancel and field
     * editing only while adding or modifying (3, 4); modify and delete only for a loaded channel
     * whose id is not 0.
     */
    private void refreshButtonStates ()
    {
    	// si es un SELECT ONLY
    	if (selectOnly && mode != 3)
    	{
    		setVisible (false);
    		dispose();
    		
    		return;
    	}
    	
        searchButton.setEnabled (mode == 2 || mode == 1);
        addButton.setEnabled (mode == 2 || mode == 1);
        cancelButton.setEnabled (mode == 3 || mode == 4);
        // In mode 2 channel was loaded successfully, so channel.id can be read without a null
        // check.
        modifyButton.setEnabled (mode == 2 && channel.id != 0);
        saveButton.setEnabled (mode == 3 || mode == 4);
        deleteButton.setEnabled (mode == 2 && channel.id != 0); // el canal 0 no se puede eliminar
        
        activeCheckBox.setEnabled (mode == 3 || mode == 4);
        nameField.setEditable (mode == 3 || mode == 4);
        observationField.setEditable (mode == 3 || mode == 4);
        boletaDefaultCheckBox.setEnabled (mode == 3 || mode == 4);
        facturaDefaultCheckBox.setEnabled (mode == 3 || mode == 4);
    }
    
    /**
     * With -1 it replaces channel with a fresh SalesChannel and clears every control; otherwise it
     * fetches by id and copies the values into the controls.
     */
    private void loadChannel (int channelId)
    {
    	if (channelId == -1)
    	{
    		channel = new SalesChannel();
    		
    		activeCheckBox.setSelected (false);
    		nameField.setText ("");
    		observationField.setText ("");
    		boletaDefaultCheckBox.setSelected (false);
    		facturaDefaultCheckBox.setSelected (false);

    		return;
    	}
    	
    	try
    	{
    		channel = AppContext.DataAccess.getSalesChannel (AppContext.Session,
    			channelId);
    	}
    	catch (Exception exception)
    	{
    		// On failure the previous channel object and the on-screen values are left as they
    		// were.
    		UtilI.showError (this, exception);
    		
    		return;
    	}
    	
    	// Status 0 means active and 1 means passive, matching the mapping in save.
    	activeCheckBox.setSelected (channel.status == 0);
    	nameField.setText (channel.name);
    	observationField.setText (channel.observation);
    	boletaDefaultCheckBox.setSelected (channel.boletaDefault == 1);
    	facturaDefaultCheckBox.setSelected (channel.facturaDefault == 1);
    }
    

    private void buildComponents() 
    {
        buttonGroup = new ButtonGroup();
        mainPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeCheckBox = new JCheckBox();
        observationLabel = new JLabel();
        observationField = new JTextField();
        boletaDefaultCheckBox = new JCheckBox();
        facturaDefaultCheckBox = new JCheckBox();

        // Closing through the title bar also reaches windowClosing, which hides and disposes
        // explicitly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Canales de Venta");
        addWindowListener(this);
        // AbsoluteLayout places each control at fixed x, y coordinates with width and height given
        // or -1 for the preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(36, 45, -1, -1));

        // Pressing Enter in the name or observation field triggers a save through actionPerformed.
        nameField.addActionListener(this);
        mainPanel.add(nameField, new AbsoluteConstraints(117, 45, 207, -1));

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

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 180, 504, 36));

        activeCheckBox.setText("Activo");
        mainPanel.add(activeCheckBox, new AbsoluteConstraints(432, 9, -1, -1));

        observationLabel.setText("Observación");
        mainPanel.add(observationLabel, new AbsoluteConstraints(36, 72, -1, -1));

        observationField.addActionListener(this);
        mainPanel.add(observationField, new AbsoluteConstraints(117, 72, 324, -1));

        boletaDefaultCheckBox.setText("por defecto en Boletas");
        mainPanel.add(boletaDefaultCheckBox, new AbsoluteConstraints(108, 99, -1, -1));

        facturaDefaultCheckBox.setText("por defecto en Facturas");
        mainPanel.add(facturaDefaultCheckBox, new AbsoluteConstraints(108, 126, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 504, 216));

        pack();
    }

    private ButtonGroup buttonGroup;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton modifyButton;
    private JPanel buttonPanel;
    private JButton searchButton;
    private JButton saveButton;
    private JButton addButton;
    private JTextField nameField;
    private JCheckBox activeCheckBox;
    private JLabel nameLabel;
    private JPanel mainPanel;
    private JCheckBox boletaDefaultCheckBox, facturaDefaultCheckBox;
    private JLabel observationLabel;
    private JTextField observationField;

	// ActionListener
	public void actionPerformed(java.awt.event.ActionEvent actionEvent) 
	{
		// Dispatches by event source; the name and observation fields share this listener with the
		// buttons.
		if (actionEvent.getSource() == nameField)
		{
			saveOnNameEnter (actionEvent);
		}
		else if (actionEvent.getSource() == searchButton)
		{
			onSearch (actionEvent);
		}
		else if (actionEvent.getSource() == deleteButton)
		{
			onDelete (actionEvent);
		}
		else if (actionEvent.getSource() == addButton)
		{
			onAdd (actionEvent);
		}
		else if (actionEvent.getSource() == modifyButton)
		{
			onModify (actionEvent);
		}
		else if (actionEvent.getSource() == saveButton)
		{
			onSave (actionEvent);
		}
		else if (actionEvent.getSource() == cancelButton)
		{
			onCancel (actionEvent);
		}
		else if (actionEvent.getSource() == observationField)
		{
			onObservationEnter (actionEvent);
		}
	}


	// WindowListener
	public void windowActivated(java.awt.event.WindowEvent windowEvent) 
	{

	}

	public void windowClosed(java.awt.event.WindowEvent windowEvent) 
	{

	}

	public void windowClosing(java.awt.event.WindowEvent windowEvent) 
	{
		// Ignores closing events that come from any window other than this dialog.
		if (windowEvent.getSource() == this)
		{
			closeWindow(windowEvent);
		}
	}

	public void windowDeactivated(java.awt.event.WindowEvent windowEvent) 
	{

	}

	public void windowDeiconified(java.awt.event.WindowEvent windowEvent) 
	{

	}

	public void windowIconified(java.awt.event.WindowEvent windowEvent) 
	{

	}

	public void windowOpened(java.awt.event.WindowEvent windowEvent) 
	{

	}


	// métodos propios.
	private void saveOnNameEnter (ActionEvent actionEvent)
	{
		save();
	}

	private void onSearch (ActionEvent actionEvent)
	{
		// Opens the channel picker; getSelected returns null when nothing was picked.
		SalesChannelDialog channelDialog = new SalesChannelDialog (
		    	this, true);
		// Si no se seleccionó nada, simplemente retornar.
	    if (channelDialog.getSelected() == null)
	    	return;
	    
	    // Reloads the channel by id from the data layer instead of using the picked object.
	    loadChannel (((SalesChannel)channelDialog.getSelected()).id);
	    
        // 1: (modo) inicial, 2: buscando, 3: adicionando
	    mode = 2;
        refreshButtonStates();
	}

	private void onAdd (ActionEvent actionEvent)
	{
		// Resets to a blank channel, then ticks Activo so a new channel is saved with status 0
		// unless the user unticks it.
		loadChannel (-1);
		// si es adición, queremos que el nuevo por defecto esté activo.
		activeCheckBox.setSelected (true);
		
        // 1: (modo) inicial, 2: buscando, 3: adicionando
	    mode = 3;
        refreshButtonStates();
		
        // Puts the cursor in the required name field.
        nameField.requestFocus();
	}

	private void onModify (ActionEvent actionEvent)
	{
        // 1: (modo) inicial, 2: buscando, 3: adicionando, 4: modificando
	    mode = 4;
        refreshButtonStates();
	}

	/**
	 * Only reachable in mode 2 with channel.id other than 0, because the delete button is disabled
	 * otherwise.
	 */
	private void onDelete (ActionEvent actionEvent)
	{
		// confirmar.
		if (!UtilI.confirm (this, "Está seguro de eliminarlo?"))
			return;
		
		try
    	{
			AppContext.DataAccess.deleteSalesChannel (AppContext.Session,
				channel.id);
		
    	}
    	catch (Exception exception)
    	{
    		// If the delete fails, the loaded channel and mode 2 are kept.
    		UtilI.showError (this, exception);
    		
    		return;
    	}

		// limpiamos...
    	loadChannel (-1);
        // 1: (modo) inicial, 2: buscando, 3: adicionando, 4: modificando
	    mode = 1;
        refreshButtonStates();
	}

	/**
	 * Cancelling a modification reloads the stored channel, discarding edits, and returns to mode
	 * 2; cancelling an add clears the form and returns to mode 1.
	 */
	private void onCancel (ActionEvent actionEvent)
	{
        // 1: (modo) inicial, 2: buscando, 3: adicionando, 4: modificando
		if (mode == 4)
		{
			loadChannel (channel.id);
			mode = 2;
		}
		else
		{
			loadChannel (-1);
			mode = 1;
		}
		
		refreshButtonStates();
	}

	private void onSave (ActionEvent actionEvent)
	{
		save();
	}
	
	/**
	 * The guard limits Enter-key saves from the text fields to modes 3 and 4; in other modes
	 * pressing Enter does nothing.
	 */
	private void save()
    {
		if (!saveButton.isEnabled())
			return;
		
		// Called before the field values are read below.
		UtilI.commitEdits (this);

        // Only an empty string is rejected; a name of only spaces passes.
        if (nameField.getText().length() == 0)
        {
            UtilI.showWarning (this, "Debe indicar un NOMBRE.");
            nameField.requestFocus();

            return;
        }

        
        channel.status = 0;           // activo es 0
        if (!activeCheckBox.isSelected())
             channel.status = 1;		// pasivo es 1
        channel.name = nameField.getText();
        channel.observation = observationField.getText();
        // Both flags are reset first and set back to 1 only for ticked boxes, so unticking clears
        // them.
        channel.facturaDefault = channel.boletaDefault = 0;
        
        if (boletaDefaultCheckBox.isSelected())
        	channel.boletaDefault = 1;
        
        if (facturaDefaultCheckBox.isSelected())
        	channel.facturaDefault = 1;
        
        try
        {
	        if (mode == 3)    // adicionando
	        {
	        	// For a new channel the id returned by the data layer is stored, letting a later
	        	// modify or delete act on that record.
	        	channel.id =
	        		AppContext.DataAccess.addSalesChannel (AppContext.Session,
	                	channel);
	        }
	        else
	        {
	        	AppContext.DataAccess.updateSalesChannel (AppContext.Session,
	        		channel);
	        }
        }
        catch (Exception exception)
        {
        	UtilI.showError (this, exception);
        	
        	// On failure the mode is unchanged, so the user can correct the data and save again.
        	return;
        }

        
        
        result = channel;

        // After a save the dialog shows the saved channel in mode 2; in select-only mode this
        // closes the dialog.
        mode = 2;
        		
        refreshButtonStates();
    }

	public Object getResult() 
	{
		return result;
	}

	private void closeWindow (WindowEvent windowEvent)
	{       	
		setVisible (false);
		dispose();
	}

	private void onObservationEnter (ActionEvent actionEvent)
	{
		save();
	}
}

/*
 * Shows weekly periods in a table, filtered by an open/closed/both radio choice and an optional
 * year, and lets the user pick one or create a new one. Setup builds the widgets, attaches the
 * row-selection listener, loads the table and sets the buttons before the constructor shows the
 * window. Rows is the shared state: Reload fills it from listWeeks, and selectRecord reads the
 * hidden "id" of the selected row from it. A chosen or newly created period is stored in Result
 * just before the dialog disposes itself, so the caller reads getResult once the dialog has
 * closed.
 */
package facturacion.cliente;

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

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.WeeklyPeriod;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listens to its own widgets and routes each event by source to a private handler.
 */
public class PeriodSearchDialog extends JDialog
	implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener
{
	/**
	 * Setup runs before UtilI.showWindow, so the table is already filled when the window first
	 * appears.
	 */
	public PeriodSearchDialog(JDialog Parent, boolean Modality)
	{
		super(Parent, Modality);
		Setup();
		UtilI.showWindow(this);
	}

	//PRIVATE METHODS
	private void Setup()
	{
		// Must come first, because every widget used by the following steps is created here.
		initComponents();
		// Keeps the Accept button in step with the selection whenever the selection settles.
		table.getSelectionModel().addListSelectionListener(new RowSelectionListener9(this));
		Reload();
		updateButtons();
	}
	
	/**
	 * Called by RowSelectionListener9, hence package access. Accept is enabled only while a row is
	 * selected. Once the check for permission 617 fails, Add is disabled and nothing here enables
	 * it again.
	 */
	final void updateButtons()
	{
		acceptButton.setEnabled(table.getSelectedRow() != -1);
		if(! Permiso.ok(617))
		{
			addButton.setEnabled(false);
		}
	}
	
	private void Reload()
	{
		// Stays -1 when "Ambas" is chosen, and that value goes unchanged to listWeeks.
		int Status = -1;
		if(closedRadio.isSelected())
		{
			Status = WeeklyPeriod.STATUS_CLOSED;
		}
		else if(openRadio.isSelected())
		{
			Status = WeeklyPeriod.STATUS_OPEN;
		}
		
		// Any text that Validador.esInt rejects leaves Year at -1, so the year filter is passed as
		// -1.
		int Year = -1;
		if(Validador.esInt(yearField.getText(), 1))
		{
			Year = Integer.parseInt(yearField.getText());
		}
			
		try
		{
			// On failure the error is shown and the method returns, so Rows and the table keep
			// their previous contents.
			Rows = AppContext.CatalogService.listWeeks(AppContext.Session, Status, Year);
		}
		catch(Exception Ex)
		{
			UtilI.showError(this, Ex);
			return;
		}
		fillTable();
	}
	
	private void fillTable()
	{
		// Widths passed to UtilI.fillTable together with the report.
		int[] Widths = new int[]{20, 20, 20, 40};
		UtilI.fillTable(table, Widths, Rows);
	}

    /**
     * Builds the layout at absolute positions and registers this dialog as the listener for the
     * buttons, the year field, the radios, the table and the window.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        yearPanel = new javax.swing.JPanel();
        yearLabel = new javax.swing.JLabel();
        yearField = new javax.swing.JTextField();
        radioPanel = new javax.swing.JPanel();
        openRadio = new javax.swing.JRadioButton();
        closedRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();

        // Closing from the title bar disposes the window, and windowClosing also calls onClose,
        // which does the same.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Semana");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        addButton.setText("Agregar Nueva");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 360, -1, -1));

        listLabel.setText("Seleccione de la lista :");
        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        // Placeholder model; the first Reload replaces it through UtilI.fillTable.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "RUT", "Razón Social"
            }
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);

        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 486, 288));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 360, 207, 27));

        yearPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        yearLabel.setText("Año:");
        yearPanel.add(yearLabel);

        yearField.setPreferredSize(new java.awt.Dimension(50, 20));
        yearField.addActionListener(this);
        yearPanel.add(yearField);

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        statusGroup.add(openRadio);
        // The open radio is selected before its item listener is added, so no Reload fires while
        // the widgets are being built, and Setup's first Reload lists open periods.
        openRadio.setSelected(true);
        openRadio.setText("Abiertas");
        openRadio.addItemListener(this);
        radioPanel.add(openRadio);

        statusGroup.add(closedRadio);
        closedRadio.setText("Cerradas");
        closedRadio.addItemListener(this);
        radioPanel.add(closedRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambas");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        yearPanel.add(radioPanel);

        mainPanel.add(yearPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 324, 432, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 522, 396));

        pack();
    }//GEN-END:initComponents

    //PUBLIC METHODS
	//Listener handling methods
	public void actionPerformed(ActionEvent E)
	{
		// The year field fires an action event when Enter is pressed in it.
		if(E.getSource() == addButton)
		{
			onAddNew(E);
		}
		else if(E.getSource() == acceptButton)
		{
			onAccept(E);
		}
		else if(E.getSource() == cancelButton)
		{
			onCancel(E);
		}
		else if(E.getSource() == yearField)
		{
			onYearEntered(E);
		}
	}
	/**
	 * Switching radios fires a deselect event for the old button and a select event for the new
	 * one. Each handler checks isSelected, so the reload happens only once per switch.
	 */
	public void itemStateChanged(ItemEvent E)
	{
		if(E.getSource() == openRadio)
		{
			onOpenSelected(E);
		}
		else if(E.getSource() == closedRadio)
		{
			onClosedSelected(E);
		}
		else if(E.getSource() == bothRadio)
		{
			onBothSelected(E);
		}
	}
	
	/**
	 * Only keys pressed on the table are handled, and only Enter leads to a selection.
	 */
	public void keyPressed(KeyEvent E)
	{
		if(E.getSource() == table)
		{
			onTableKey(E);
		}
	}
	public void keyReleased(KeyEvent E)
	{
	}
	public void keyTyped(KeyEvent E)
	{
	}

	public void mouseClicked(MouseEvent E)
	{
		if(E.getSource() == table)
		{
			onTableClick(E);
		}
	}
	public void mouseEntered(MouseEvent E)
	{
	}
	public void mouseExited(MouseEvent E)
	{
	}
	public void mousePressed(MouseEvent E)
	{
	}
	public void mouseReleased(MouseEvent E)
	{
	}
	
	public void windowActivated(WindowEvent E)
	{
	}
	public void windowClosed(WindowEvent E)
	{
	}
	/**
	 * Closing the window leaves Result untouched, so getResult returns null unless a selection had
	 * already succeeded.
	 */
	public void windowClosing(WindowEvent E)
	{
		if(E.getSource() == this)
		{
			onClose(E);
		}
	}
	public void windowDeactivated(WindowEvent E)
	{
	}
	public void windowDeiconified(WindowEvent E)
	{
	}
	public void windowIconified(WindowEvent E)
	{
	}
	public void windowOpened(WindowEvent E)
	{
	}

	private void onTableClick(MouseEvent E)
	{
		// A single click only moves the selection. A double click on a selected row picks that
		// row.
		if(E.getClickCount() != 2)
		{
			return ;
		}
		if(table.getSelectedRow() == -1)
		{
			return ;
		}
		selectRecord();
	}
	
	private void onTableKey(KeyEvent E)
	{
		if(E.getKeyCode() != KeyEvent.VK_ENTER)
		{
			return;
		}
		if(table.getSelectedRow() == -1)
		{
			return ;
		}
		selectRecord();
	}
	
	private void onAddNew(ActionEvent E)
	{
		// If the nested dialog returns no result, this dialog stays open. Otherwise its result
		// becomes this dialog's result.
		PeriodDialog D = new PeriodDialog(this, true, -1, true);
		if(D.getResult() == null)
		{
			return ;
		}
		
		Result = D.getResult();
		setVisible(false);
		dispose();
	}
	
	private void onAccept(ActionEvent E)
	{
		selectRecord();
	}
	
	private void onCancel(ActionEvent E)
	{
		setVisible(false);
		dispose();
	}
	
	/**
	 * Callers make sure a row is selected, and onAccept relies on Accept being enabled only then.
	 * The hidden "id" of that row is used to fetch the full week. On failure the dialog stays open
	 * and Result is not changed.
	 */
	private void selectRecord()
	{
		int Selected = table.getSelectedRow();
		int WeekId = ((Integer) Rows.getExtra(Selected, "id")).intValue();
		
		try
		{
			Result = AppContext.CatalogService.getWeek(AppContext.Session, WeekId);
		}
		catch(Exception Ex)
		{
			UtilI.showError(this, Ex);
			return ;
		}
		setVisible(false);
		dispose();	
	}
	
	/**
	 * Result is set only right before the dialog disposes, so cancelling or closing yields null.
	 */
	public Object getResult()
	{
		return Result;
	}
	
	/**
	 * Same as Cancel: hides and disposes without setting Result.
	 */
	private void onClose(WindowEvent E)
	{
		setVisible(false);
		dispose();
	}
	
	private void onOpenSelected(ItemEvent E)
	{
		// Ignores the deselect event this radio receives when another one is chosen.
		if(openRadio.isSelected())
		{
			Reload();
			updateButtons();
		}
	}
	private void onClosedSelected(ItemEvent E)
	{
		if(closedRadio.isSelected())
		{
			Reload();
			updateButtons();
		}
	}
	private void onBothSelected(ItemEvent E)
	{
		if(bothRadio.isSelected())
		{
			Reload();
			updateButtons();
		}
	}
	
	/**
	 * Reloads with the current status choice and the new year text.
	 */
	private void onYearEntered(ActionEvent E)
	{
		Reload();
	}

	//MEMBERS
	private Object Result;
	/**
	 * Last report loaded by Reload. Its row indexes match the table rows that selectRecord reads.
	 */
	private Informe Rows = null; 
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JLabel yearLabel;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JPanel yearPanel;
    private javax.swing.JRadioButton openRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JRadioButton closedRadio;
    private javax.swing.JTable table;
    private javax.swing.JTextField yearField;
    // End of variables declaration//GEN-END:variables
}

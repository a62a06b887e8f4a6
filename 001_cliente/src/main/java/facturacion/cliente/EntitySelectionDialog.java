/*
 * Lets the user pick one entry from a list and returns either that entry or details fetched for
 * it. With the two-argument constructor the list comes from the catalog service's assignment
 * targets, and the result is the assignment detail fetched by the chosen target's id. With the
 * four-argument one the given items are shown under the given title, and the chosen item itself
 * becomes the result. Accept stays disabled until a list selection exists. Accept, Enter and
 * double-click all go through confirmSelection, whose value getResult returns.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AssignmentTarget;
import reutil.UtilI;

public class EntitySelectionDialog extends JDialog implements ActionListener, KeyListener,
		MouseListener, WindowListener, ListSelectionListener {

	/**
	 * Stays null when the dialog is cancelled or closed, or when the detail fetch fails.
	 */
	private Object selectedResult;
	/** The items to pick from when given (the formulas of FormulaRangosDialog, picked as they are); null: the weightings, fetched with their ranges. */
	private java.util.Vector items;
	
	private JButton acceptButton;
	private JButton cancelButton;
	private JPanel mainPanel;
	private JScrollPane listScroll;
	private JList itemList;
	
	public EntitySelectionDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
		
		loadItems();
		
		acceptButton.setEnabled(false);
		
		UtilI.showWindow(this);
	}
	
	public EntitySelectionDialog(JDialog parent, boolean modal, String title, java.util.Vector items) {
		super(parent, modal);
		// Set before initComponents and loadItems because loadItems reads it to choose between the
		// given list and a service fetch.
		this.items = items;
		initComponents();
		// Called after initComponents, which sets the default title, so the caller's title
		// replaces it.
		setTitle(title);
		loadItems();
		acceptButton.setEnabled(false);
		UtilI.showWindow(this);
	}

	private void loadItems() {
		try {
			itemList.setListData(items != null ? items : AppContext.CatalogService.getAssignmentTargets(AppContext.Session));
		}
		catch(Exception e) {
			// On failure the error is shown and the list stays empty, yet the dialog is still
			// shown.
			UtilI.showError(this, e);
		}
	}
	
	private void initComponents() {
		mainPanel = new JPanel();
		cancelButton = new JButton();
		listScroll = new JScrollPane();
		itemList = new JList<>();
		acceptButton = new JButton();
		
		getContentPane().setLayout(new AbsoluteLayout());
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Ponderamiento de Precios seg\u00fan Cantidad");
		addWindowListener(this);
		
		mainPanel.setLayout(new AbsoluteLayout());
		
		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		mainPanel.add(cancelButton, new AbsoluteConstraints(230, 280, -1, -1));
		
		itemList.addKeyListener(this);
		itemList.addListSelectionListener(this);
		itemList.addMouseListener(this);
		listScroll.setViewportView(itemList);
		
		mainPanel.add(listScroll, new AbsoluteConstraints(20, 20, 290, 250));
		
		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);
		mainPanel.add(acceptButton, new AbsoluteConstraints(150, 280, -1, -1));
		
		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 330, 320));
		
		pack();
	}
	
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource() == cancelButton)
			onCancelButton(evt);
		else if(evt.getSource() == acceptButton)
			onAcceptButton(evt);
	}
	
	public void keyPressed(KeyEvent evt) {
		if(evt.getSource() == itemList)
			onEnterKey(evt);
	}
	
	public void keyReleased(KeyEvent keyevent) {
	}
	
	public void keyTyped(KeyEvent keyevent) {
	}
	
	public void mouseClicked(MouseEvent evt) {
		if(evt.getSource() == itemList)
			onDoubleClick(evt);
	}
	
	public void mouseEntered(MouseEvent mouseevent) {
	}
	
	public void mouseExited(MouseEvent mouseevent) {
	}
	
	public void mousePressed(MouseEvent mouseevent) {
	}
	
	public void mouseReleased(MouseEvent mouseevent) {
	}
	
	public void windowActivated(WindowEvent windowevent) {
	}
	
	public void windowClosed(WindowEvent windowevent) {
	}
	
	public void windowClosing(WindowEvent evt) {
		if(evt.getSource() == this)
			onWindowClosing(evt);
	}
	
	public void windowDeactivated(WindowEvent windowevent) {
	}
	
	public void windowDeiconified(WindowEvent windowevent) {
	}
	
	public void windowIconified(WindowEvent windowevent) {
	}
	
	public void windowOpened(WindowEvent windowevent) {
	}
	
	public void valueChanged(ListSelectionEvent e) {
		if(e.getSource() == itemList)
			updateAcceptEnabled(e);
	}
	
	private void onEnterKey(KeyEvent evt) {
		// Enter confirms only while Accept is enabled, that is, while an item is selected.
		if(acceptButton.isEnabled() && evt.getKeyCode() == KeyEvent.VK_ENTER)
			confirmSelection();
	}
	
	private void updateAcceptEnabled(ListSelectionEvent evt) {
		// valueChanged calls this on every selection change, so Accept tracks whether any index is
		// selected.
		acceptButton.setEnabled(itemList.getSelectedIndex() != -1);
	}
	
	private void onAcceptButton(ActionEvent evt) {
		confirmSelection();
	}
	
	private void onDoubleClick(MouseEvent evt) {
		// A click that leaves nothing selected is ignored; a double-click with a selection
		// confirms it.
		if(itemList.getSelectedIndex() == -1)
			return;
		
		if(evt.getClickCount() == 2) {
			confirmSelection();
			return;
		}
	}
	
	private void confirmSelection() {
		// Get the selected item id.
		AssignmentTarget tg = (AssignmentTarget)itemList.getSelectedValue();
		
		try {
			// With given items the selection itself is the result; otherwise the service is asked
			// for the detail of the target's id, and a failure keeps the dialog open with no
			// result.
			selectedResult = items != null ? tg : AppContext.CatalogService.getAssignmentDetail(AppContext.Session, tg.id);
		}
		catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		setVisible(false);
		dispose();
	}
	
	private void onCancelButton(ActionEvent evt) {
		setVisible(false);
		dispose();
	}
	
	/**
	 * Null unless confirmSelection completed.
	 */
	public Object getResult() {
		return selectedResult;
	}
	
	/** WindowClosing event handler */
	private void onWindowClosing(WindowEvent evt) {
		setVisible(false);
		dispose();
	}
}

/*
 * Lets the user pick a port while the database query follows the typed text. A background thread
 * started from init polls every 20 ms. It compares pendingQuery, the copy of the field text made
 * by readSearchText, and the radio filter with the last search. On a change it queues a
 * PortSearchTask that calls runSearch on the event thread. runSearch refilters the cached ports
 * locally, skips the query, or fetches anew, and a fetch with no result set hides the list and
 * shows the warning. Cancel, accept, Enter and add store selectedId or selected and set done, the
 * polling thread then hides and disposes the dialog, and getSelected resolves the choice
 * afterwards.
 */
package facturacion.cliente;

import java.awt.Color;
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
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.ArrivalPort;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * modal dialog for selecting a port<br/>
 * searching runs from a background thread that watches the search field and the filter
 */
public class PortSelectDialog extends JDialog
implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener, Runnable {

	/**
	 * Id of the port accepted from the list; -1 means none, and getSelected loads the full port
	 * from it only while selected is still null.
	 */
	private int selectedId = -1;
	/**
	 * Full port from a database code lookup or the add dialog; when set, getSelected returns it
	 * without another call.
	 */
	private Object selected = null;
	/**
	 * Result of the last database fetch; fillTable narrows it locally as long as the typed text
	 * still contains the text that produced it.
	 */
	private Informe ports = null;
	/**
	 * Rows shown in the table, indexed by table row number in acceptSelection and the key
	 * handlers; null until the first fetch with a result set, which makes handleSearchEnter ask
	 * the database by code instead.
	 */
	private Informe filteredPorts = null;

	/**
	 * Passed unchanged to findPorts; nothing in this class changes it.
	 */
	private boolean exactMatch = false;
	/**
	 * Filter kind of the last search handled; pendingQuery and lastQuery both start empty, so the
	 * first poll queues a search only if the selected filter differs from this starting -1.
	 */
	private int searchKind = -1;
	/**
	 * Text of the last search handled by runSearch, whether fetched, refiltered or skipped; run()
	 * compares it ignoring case with pendingQuery.
	 */
	private String lastQuery = "";
	/**
	 * Text of the last fetch that gave a result set, or null after a fetch that gave none;
	 * runSearch uses it to choose between local filtering, skipping and fetching.
	 */
	private String lastValidQuery = null;
	/**
	 * Snapshot of the field text for the polling thread, which reads this string instead of the
	 * Swing document.
	 */
	private String pendingQuery = "";
	/**
	 * Written on the event thread by the closing actions; volatile so the polling thread sees it
	 * and closes the dialog within one 20 ms pause.
	 */
	private volatile boolean done = false;
	private JButton acceptButton;
	private JButton addNewButton;
	private JButton cancelButton;
	private ButtonGroup buttonGroup;
	private JLabel searchLabel;
	private JPanel contentPanel;
	private JPanel buttonPanel;
	private JPanel addPanel;
	private JLabel hintLabel;
	private JLabel warningLabel;
	private JPanel filterPanel;
	private JRadioButton activeRadio;
	private JRadioButton bothRadio;
	private JRadioButton inactiveRadio;
	private JScrollPane scrollPane;
	private JTable table;
	private JTextField searchField;


	public PortSelectDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		this.init();
	}


	/**
	 * The components must exist before the polling thread starts, because run() reads the radio
	 * buttons at once; showWindow comes last so listeners and state are ready when the dialog
	 * appears.
	 */
	private void init() {
		this.buildUi();
		warningLabel.setVisible(false);
		table.getSelectionModel().addListSelectionListener(new PortSelectionListener(this));
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		new Thread(this).start();
		this.updateButtons();
		searchField.requestFocus();
		UtilI.showWindow(this);
	}


	/**
	 * enable/disable buttons for given table state<br/><br/>
	 * accepting needs a selected row<br/>
	 * adding a new port needs permission 1139<br/>
	 */
	final void updateButtons() {
		acceptButton.setEnabled(table.getSelectedRow() != -1);
		// This only ever disables; openAddDialog checks isEnabled, so the F2 shortcut obeys
		// permission 1139 too.
		if (!Permiso.ok(1139)) { addNewButton.setEnabled(false); }
	}


	/**
	 * copies current content of search field to pendingQuery (thread stuff)
	 */
	final void readSearchText() {
		try {
			// Reads the whole document from offset 0; on failure pendingQuery keeps its previous
			// text.
			pendingQuery = searchField.getDocument().getText(0, searchField.getDocument().getLength());
		} catch (Exception exception) { UtilI.showError(this, exception); return; }
	}


	/**
	 * background thread: every 20 ms schedules a search when text or filter changed<br/>
	 * closes the dialog once done is set
	 */
	public void run() {
		while (true) {
			// done is checked before and after the pause, so a close requested during the sleep
			// queues no further search.
			if (done) { setVisible(false); dispose(); return; }
			Util.pausa(20);
			if (done) { setVisible(false); dispose(); return; }
			// Active is the default when neither other radio is selected.
			int filter = DocumentTypes.ACTIVE;
			if (inactiveRadio.isSelected()) { filter = DocumentTypes.INACTIVE; }
			else if (bothRadio.isSelected()) { filter = DocumentTypes.BOTH; }
			String searchText = pendingQuery;
			// Example: lastQuery VAL and pendingQuery val with the same filter count as unchanged
			// and nothing is queued; a new filter alone is enough to queue a search.
			if (searchText.equalsIgnoreCase(lastQuery) && filter == searchKind) { continue; }
			// lastQuery and searchKind only change when the task runs, so polls made before then
			// queue the same search again.
			SwingUtilities.invokeLater(new PortSearchTask(this, this, filter, searchText));
		}
	}


	/**
	 * updates report data to match searchText<br/>
	 * runs on the event thread, scheduled by run()
	 */
	final void runSearch(int searchKind, String searchText) {
		// With the same filter as before there are three outcomes: refilter the cached ports,
		// skip, or fall through to a fetch; a different filter always fetches.
		boolean dirty = false;
		if (this.searchKind == searchKind) {
			// Example: a fetch for VAL gave rows, so typing VALP narrows the cached ports without
			// a query; deleting back to VA fails this case-sensitive test and fetches.
			if (lastValidQuery != null && searchText.indexOf(lastValidQuery) != -1) { // text contains the last fetched text: filter locally
				fillTable(searchText);
				lastQuery = searchText;
				return;
			} else if (dirty == false && lastValidQuery == null && lastQuery.indexOf(searchText) != -1) { // last fetch gave nothing and text is part of it: skip
				lastQuery = searchText;
				return;
			}
		}
		// Recorded before fetching, so a fetch that throws still counts as handled; the error
		// leaves ports, lastValidQuery and the table as they were.
		this.searchKind = searchKind;
		lastQuery = searchText;
		// fetch
		if (dirty) { ports = null; } // avoid fetching
		else { try { ports = AppContext.CatalogService.findPorts(AppContext.Session, searchText, this.exactMatch, searchKind); } catch (Exception exception) { UtilI.showError(this, exception); return; } }
		// fill
		if (ports == null) { // no result set: show the warning instead of the list
			scrollPane.setVisible(false); searchLabel.setVisible(false); warningLabel.setVisible(true);
			// Cleared so that shorter text contained in this one is skipped on the next search
			// instead of fetched.
			lastValidQuery = null; return;
		}
		scrollPane.setVisible(true); searchLabel.setVisible(true); warningLabel.setVisible(false);
		// Only a fetch with a result set enables later local refiltering of longer text that
		// contains this one.
		lastValidQuery = searchText;
		fillTable(searchText);
	}


	/**
	 * refreshes filteredPorts and all data dependent on it<br/>
	 * only called from runSearch (internal)
	 */
	private void fillTable(String searchText) {
		// A new report on each call, built from ports alone, so no database call happens here.
		filteredPorts = new Informe();
		String searchRut = Util.formatearMay(Util.formatear(searchText)); // normalized search text
		for (int row = 0; row < ports.size(); row++) { // loop port data
			String code = "" + ports.get(row, 0);
			String name = "" + ports.get(row, 1);
			// A row passes on either test, the code prefix being tried first.
			boolean valid = false;
			if (Util.formatear(code).startsWith(searchRut)) { valid = true; } // filter on code
			else if (Util.matches(searchRut, name)) { valid = true; } // filter on parts of name
			if (valid) { // add valid port rows to table data
				// The column order code, name, id is what the index 2 below and the two headings
				// rely on.
				Vector data = new Vector();
				data.add(ports.get(row, 0));
				data.add(ports.get(row, 1));
				data.add(ports.getExtra(row, "Id"));
				filteredPorts.agregarFila(data);
			}
		}
		// Index 2 is the id column added above, kept under the key Id that acceptSelection reads.
		filteredPorts.pasarAExtra(2, "Id");
		filteredPorts.setTitulosColumnas(new String[] {"Código", "Nombre"});
		int[] widths = new int[] {25, 75};
		UtilI.fillTable(table, widths, filteredPorts);
	}





	/**
	 * Fixed-position layout; the warning label sits beside the search field, and runSearch shows
	 * it in place of the list and its label.
	 */
	private void buildUi() {
		buttonGroup = new ButtonGroup();
		contentPanel = new JPanel();
		searchLabel = new JLabel();
		searchField = new JTextField();
		hintLabel = new JLabel();
		scrollPane = new JScrollPane();
		table = new JTable();
		filterPanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		bothRadio = new JRadioButton();
		warningLabel = new JLabel();
		buttonPanel = new JPanel();
		acceptButton = new JButton();
		cancelButton = new JButton();
		addPanel = new JPanel();
		addNewButton = new JButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Puerto");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		contentPanel.setLayout(new AbsoluteLayout());

		searchLabel.setText("o seleccione de la lista :");
		contentPanel.add(searchLabel, new AbsoluteConstraints(18, 63, -1, -1));

		searchField.addActionListener(this);
		searchField.addKeyListener(this);

		contentPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

		hintLabel.setText("Busque por CÓDIGO o parte del nombre :");
		contentPanel.add(hintLabel, new AbsoluteConstraints(18, 18, -1, -1));

		// Placeholder headings; fillTable passes its own headings along with the port rows.
		table.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"RUT", "Razón Social"}));
		table.addKeyListener(this);
		table.addMouseListener(this);

		scrollPane.setViewportView(table);

		contentPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 378, 306));

		// FlowLayout alignment 2 is RIGHT; the add panel further down uses 0, LEFT.
		filterPanel.setLayout(new FlowLayout(2, 5, 1));

		buttonGroup.add(activeRadio);
		activeRadio.setSelected(true);
		activeRadio.setText("Activos");
		activeRadio.addItemListener(this);

		filterPanel.add(activeRadio);

		buttonGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivos");
		inactiveRadio.addItemListener(this);

		filterPanel.add(inactiveRadio);

		buttonGroup.add(bothRadio);
		bothRadio.setText("Ambos");
		bothRadio.addItemListener(this);

		filterPanel.add(bothRadio);

		contentPanel.add(filterPanel, new AbsoluteConstraints(162, 387, 243, -1));

		warningLabel.setForeground(new Color(255, 0, 0));
		warningLabel.setText("<-  SEA MÁS ESPECÍFICO");
		contentPanel.add(warningLabel, new AbsoluteConstraints(135, 36, -1, -1));

		buttonPanel.setLayout(new FlowLayout(2, 5, 0));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);

		buttonPanel.add(acceptButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		buttonPanel.add(cancelButton);

		contentPanel.add(buttonPanel, new AbsoluteConstraints(207, 423, 198, 27));

		addPanel.setLayout(new FlowLayout(0, 5, 0));

		addNewButton.setText("Agregar Nuevo");
		addNewButton.addActionListener(this);

		addPanel.add(addNewButton);

		contentPanel.add(addPanel, new AbsoluteConstraints(9, 423, 180, 27));

		getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 414, 459));

		pack();
	}

	/**
	 * Enter in the search field arrives here too, since buildUi registers this dialog as the
	 * field's action listener.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == cancelButton) { this.handleCancel(event); }
		else if (event.getSource() == acceptButton) { this.handleAccept(event); }
		else if (event.getSource() == addNewButton) { this.handleAddNew(event); }
		else if (event.getSource() == searchField) { this.handleSearchEnter(event); }
	}

	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == activeRadio) { this.handleActiveFilter(event); }
		else if (event.getSource() == inactiveRadio) { this.handleInactiveFilter(event); }
		else if (event.getSource() == bothRadio) { this.handleBothFilter(event); }
	}

	public void keyPressed(KeyEvent event) {
		if (event.getSource() == searchField) { this.handleSearchKey(event); }
		else if (event.getSource() == table) { this.handleTableKey(event); }
	}

	public void keyReleased(KeyEvent event) {  }

	public void keyTyped(KeyEvent event) {  }

	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == table) { this.handleTableClick(event); }
	}

	public void mouseEntered(MouseEvent event) {  }

	public void mouseExited(MouseEvent event) {  }

	public void mousePressed(MouseEvent event) {  }

	public void mouseReleased(MouseEvent event) {  }

	public void windowActivated(WindowEvent event) {  }

	public void windowClosed(WindowEvent event) {  }

	public void windowClosing(WindowEvent event) {
		if (event.getSource() == this) { this.handleWindowClose(event); }
	}

	public void windowDeactivated(WindowEvent event) {  }

	public void windowDeiconified(WindowEvent event) {  }

	public void windowIconified(WindowEvent event) {  }

	public void windowOpened(WindowEvent event) {  }

	private void handleTableClick(MouseEvent event) {
		if (event.getClickCount() == 2 && table.getSelectedRow() != -1) { this.acceptSelection(); return; }
	}

	private void handleTableKey(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER && table.getSelectedRow() != -1) { this.acceptSelection(); return; }
	}

	/**
	 * itemStateChanged also fires for the button being deselected, so the isSelected test lets
	 * only the new choice act; the search is left to the polling thread, which sees the new
	 * filter.
	 */
	private void handleBothFilter(ItemEvent event) {
		if (bothRadio.isSelected()) {
			this.updateButtons();
			searchField.requestFocus();
		}
	}

	private void handleInactiveFilter(ItemEvent event) {
		if (inactiveRadio.isSelected()) {
			this.updateButtons();
			searchField.requestFocus();
		}
	}

	private void handleActiveFilter(ItemEvent event) {
		if (activeRadio.isSelected()) {
			this.updateButtons();
			searchField.requestFocus();
		}
	}

	private void handleSearchKey(KeyEvent event) {
		if (filteredPorts != null && event.getKeyCode() == KeyEvent.VK_DOWN) { // move selection down the list
			// From no selection Down picks row 0 if there is one, and at the last row it stays
			// put; focus moves to the table either way, where Enter accepts.
			int selected = table.getSelectedRow();
			if (selected == -1) {
				if (filteredPorts.size() > 0) { table.setRowSelectionInterval(0, 0); }
			} else {
				if (selected < filteredPorts.size() - 1) {
					table.setRowSelectionInterval(selected + 1, selected + 1);
				}
			}
			table.requestFocus();
		}
		else if (event.getKeyCode() == KeyEvent.VK_F2) { this.openAddDialog(); } // open add dialog
	}

	/**
	 * An exact code match among the shown rows, ignoring case, closes with that row's id; before
	 * any list exists the code is looked up in the database.
	 */
	private void handleSearchEnter(ActionEvent event) {
		UtilI.commitEdits(this);
		if (searchField.getText().length() == 0) { return; }
		ArrivalPort port = null;
		// When a list exists and no code matches, port stays null and the not-found message
		// appears without asking the database.
		if (filteredPorts != null) { // find port in filteredPorts
			int row;
			for (row = 0; row < filteredPorts.size(); row++) {
				String rut = "" + filteredPorts.get(row, 0);
				if (searchField.getText().equalsIgnoreCase(rut)) { // find by code
					selectedId = filteredPorts.getExtraInt(row, "id");
					done = true;
					return;
				}
			}
		} else {
			try { port = AppContext.CatalogService.findPortByCode(AppContext.Session, searchField.getText()); } catch (Exception exception) { UtilI.showError(this, exception); return; }
		}
		if (port == null) { UtilI.showMessage(this, "No hay puerto con ese CÓDIGO"); return; }
		selected = port;
		done = true;
	}

	private void handleAddNew(ActionEvent event) {
		this.openAddDialog();
	}

	private void openAddDialog() {
		// A disabled button means permission 1139 is missing; this guard also covers F2.
		if (!addNewButton.isEnabled()) { return; }
		ArrivalPortDialog dialog = new ArrivalPortDialog(this, true, -1, true);
		// A null result means nothing was added, and this dialog stays open.
		if (dialog.getResult() == null) { return; }
		selected = dialog.getResult();
		done = true;
	}

	private void handleAccept(ActionEvent event) {
		acceptSelection();
		return;
	}

	private void handleCancel(ActionEvent event) {
		// selected and selectedId are left untouched; the polling thread does the closing.
		done = true;
	}

	private void acceptSelection() {
		// The table handlers check that a row is selected, and the accept button is enabled only
		// while one is.
		int row = table.getSelectedRow();
		selectedId = (Integer)filteredPorts.getExtra(row, "Id");
		done = true;
	}


	/**
	 * @return a full object, even if only selectedId was set<br/>
	 * returns null when nothing was selected or loading failed
	 */
	public Object getSelected() {
		// A full object from a lookup or the add dialog wins; otherwise the id is loaded once and
		// cached in selected.
		if (selected != null) { return selected; }
		if (selectedId == -1) { return null; }
		try { selected = AppContext.CatalogService.getPort(AppContext.Session, selectedId); }
		catch (Exception exception) { UtilI.showError(this, exception); return null; }
		return selected;
	}


	private void handleWindowClose(WindowEvent event) {
		// Closing from the title bar disposes directly and also sets done so the polling thread ends.
		done = true;
		setVisible(false); dispose(); return;
	}
}

/*
 * Shows the electronic despatch guides held in one book and lets the user act on that book. The
 * dialog loads a book by id, or lets the user pick one, and queries its guides into an Informe
 * that fills both the guide table and the totals table. Each action calls AppContext.DataAccess
 * with the session and the book's id, then reloads through loadGuides. That reload ends in
 * refreshButtons, so button states follow the fresh book state. Fields libro and guias are the
 * shared state that refreshButtons reads, and the selection listener calls refreshButtons whenever
 * the guide selection settles.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Libro;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Archivo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Serves as its own action and mouse listener and sends each event to a handler by comparing the
 * event source.
 */
public class DespatchGuideBookDialog extends JDialog implements ActionListener, MouseListener
{
	/**
	 * Book currently shown. It is null until a book is chosen, and each successful reload replaces
	 * it with a fresh lookup so its state and authorization code match the server.
	 */
	private Libro libro;
	/**
	 * Result of the last guide query. It stays null until the first successful load, and the
	 * export, close, reopen and declare buttons are enabled only once it is set.
	 */
	private Informe guias;

	/**
	 * If initialize fails, the dialog is disposed and never shown. Passing -1 as idLibro opens it
	 * with no book, so the user picks one with the search button.
	 */
	public DespatchGuideBookDialog(JDialog owner, boolean modal, int idLibro) {
		super(owner, modal);
		if (!initialize(idLibro)) {
			dispose();
			return;
		}
		UtilI.showWindow(this);
	}

	/**
	 * Returns false only when looking up the given book throws, and the error has been shown by
	 * then.
	 */
	private boolean initialize(int idLibro)
	{
		buildComponents();
		// Declare, move and the options button start hidden, but refreshButtons still sets whether
		// they are enabled.
		this.declareBookButton.setVisible(false);
		this.moveGuidesButton.setVisible(false);
		this.optionsButton.setVisible(false);
		this.deleteRejectedItem.setVisible(false);
		// Runs before any book or query exists, so export, close, reopen, declare and move all
		// start disabled.
		refreshButtons();
		// Re-evaluates the buttons each time the guide selection settles.
		this.guidesTable.getSelectionModel().addListSelectionListener(new SelectionRefreshListener6(this));
		if (idLibro != -1)
		{
			Libro libroFound;
			try
			{
				libroFound = AppContext.DataAccess.findBook(AppContext.Session, idLibro);
			} catch (Exception exc)
			{
				UtilI.showError(this, exc);
				return false;
			}
			this.libro = libroFound;
			// The field shows the book through its string form.
			this.bookField.setText("" + libroFound);
			loadGuides();
			refreshButtons();
		}
		return true;
	}

	/**
	 * Derives every button's state from libro, guias and the selected row. It is package-visible
	 * so the selection listener can call it. Example: after a load, a book with id 5 and state 3
	 * enables reopen and declare but not close, while state 1 enables close and, when a row is
	 * selected, move. The two permission checks that follow can only switch actions off.
	 */
	final void refreshButtons()
	{
		this.exportButton.setEnabled(this.guias != null);
		int sel = this.guidesTable.getSelectedRow();
		// Closing needs a loaded query, a book other than id 1 and state 1.
		this.closeBookButton.setEnabled((this.guias != null) && (this.libro.id != 1) && (this.libro.state == 1));
		// Reopening is offered for states 2, 3 and 5, and declaring only for state 3.
		this.reopenBookButton.setEnabled((this.guias != null) && (this.libro.id != 1) && ((this.libro.state == 3) || (this.libro.state == 2) || (this.libro.state == 5)));
		this.declareBookButton.setEnabled((this.guias != null) && (this.libro.id != 1) && (this.libro.state == 3));
		// The check box and the state label exclude each other: book id 1 shows the check box and
		// any other book shows its state.
		this.recentOnlyCheckBox.setVisible((this.libro != null) && (this.libro.id == 1));
		this.stateLabel.setVisible((this.libro != null) && (this.libro.id != 1));
		// Moving needs a selected row and either book id 1 or a book in state 1.
		this.moveGuidesButton.setEnabled((sel != -1) && ((this.libro.id == 1) || (this.libro.state == 1)));
		// The authorization code label and the menu item that modifies the code appear only when
		// the book carries a non-empty code.
		this.authCodeLabel.setVisible((this.libro != null) && (this.libro.authCode.length() > 0));
		this.modifyCodeItem.setEnabled((this.libro != null) && (this.libro.authCode.length() > 0));
		// Without permission 692, close, reopen and move are disabled whatever the state.
		if (!Permiso.ok(692))
		{
			this.closeBookButton.setEnabled(false);
			this.reopenBookButton.setEnabled(false);
			this.moveGuidesButton.setEnabled(false);
		}
		// Without permission 695, declare and the code item are disabled and reopening is blocked
		// for states 2 and 5. A state 3 book can still be reopened under 692.
		if (!Permiso.ok(695))
		{
			this.declareBookButton.setEnabled(false);
			if ((this.libro != null) && ((this.libro.state == 2) || (this.libro.state == 5))) {
				this.reopenBookButton.setEnabled(false);
			}
			this.modifyCodeItem.setEnabled(false);
		}
	}

	/**
	 * Builds the component tree: options and totals sit at the top, and the guide tab sits below
	 * with the move button on the left and the book actions on the right.
	 */
	private void buildComponents()
	{
		this.popupMenu = new JPopupMenu();
		this.modifyCodeItem = new JMenuItem();
		this.deleteRejectedItem = new JMenuItem();
		this.mainPanel = new JPanel();
		this.optionsPanel = new JPanel();
		this.fieldsPanel = new JPanel();
		this.buttonPanel = new JPanel();
		this.queryButton = new JButton();
		this.exportButton = new JButton();
		this.bookLabel = new JLabel();
		this.bookField = new JTextField();
		this.searchBookButton = new JButton();
		this.recentOnlyCheckBox = new JCheckBox();
		this.stateLabel = new JLabel();
		this.authCodeLabel = new JLabel();
		this.totalsPanel = new JPanel();
		this.totalsScrollPane = new JScrollPane();
		this.totalsTable = new JTable();
		this.guidesPanel = new JPanel();
		this.southPanel = new JPanel();
		this.moveButtonPanel = new JPanel();
		this.moveGuidesButton = new JButton();
		this.closeButtonsPanel = new JPanel();
		this.closeBookButton = new JButton();
		this.reopenBookButton = new JButton();
		this.declareBookButton = new JButton();
		this.viewXmlButton = new JButton();
		this.optionsButton = new JButton();
		this.tabbedPane = new JTabbedPane();
		this.guidesScrollPane = new JScrollPane();
		this.guidesTable = new JTable();

		this.modifyCodeItem.setText("modificar código aut.rectificación");
		this.modifyCodeItem.addActionListener(this);
		this.popupMenu.add(this.modifyCodeItem);

		this.deleteRejectedItem.setText("borrar rechazados (pruebas)");
		this.deleteRejectedItem.addActionListener(this);
		this.popupMenu.add(this.deleteRejectedItem);

		// 2 is DISPOSE_ON_CLOSE.
		setDefaultCloseOperation(2);
		setTitle("Documentos en Libro de Guías de Despacho Electrónicas");

		this.mainPanel.setPreferredSize(new Dimension(792, 500));
		this.mainPanel.setLayout(new BorderLayout());

		this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, null, new Color(0, 0, 255)));
		this.optionsPanel.setAlignmentX(0.0F);
		this.optionsPanel.setAlignmentY(0.0F);
		this.optionsPanel.setMaximumSize(new Dimension(2147483647, 150));
		this.optionsPanel.setMinimumSize(new Dimension(738, 155));
		this.optionsPanel.setPreferredSize(new Dimension(738, 140));
		this.optionsPanel.setLayout(new BorderLayout());

		this.fieldsPanel.setLayout(new AbsoluteLayout());

		// Left-aligned flow with 5 pixel horizontal and 2 pixel vertical gaps.
		this.buttonPanel.setLayout(new FlowLayout(0, 5, 2));

		this.queryButton.setText("Consultar");
		this.queryButton.addActionListener(this);
		this.buttonPanel.add(this.queryButton);

		this.exportButton.setText("Exportar");
		this.exportButton.addActionListener(this);
		this.buttonPanel.add(this.exportButton);

		// The absolute layout places each field at fixed pixel coordinates, and -1 keeps the
		// component's preferred size.
		this.fieldsPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 81, 234, 27));

		this.bookLabel.setText("Libro Guías");
		this.fieldsPanel.add(this.bookLabel, new AbsoluteConstraints(18, 27, -1, -1));

		this.bookField.setEditable(false);
		this.fieldsPanel.add(this.bookField, new AbsoluteConstraints(117, 27, 153, -1));

		this.searchBookButton.setText("...");
		this.searchBookButton.addActionListener(this);
		this.fieldsPanel.add(this.searchBookButton, new AbsoluteConstraints(270, 27, -1, -1));

		this.recentOnlyCheckBox.setSelected(true);
		this.recentOnlyCheckBox.setText("sólo doctos no más antiguos de 5 meses.");
		this.fieldsPanel.add(this.recentOnlyCheckBox, new AbsoluteConstraints(144, 54, -1, -1));

		this.stateLabel.setText("estado");
		this.fieldsPanel.add(this.stateLabel, new AbsoluteConstraints(270, 0, -1, -1));

		this.authCodeLabel.setText("Cód.Aut.:");
		this.fieldsPanel.add(this.authCodeLabel, new AbsoluteConstraints(243, 90, -1, -1));

		this.optionsPanel.add(this.fieldsPanel, "West");

		this.totalsPanel.setPreferredSize(new Dimension(350, 100));
		this.totalsPanel.setLayout(new BorderLayout());

		// The totals table starts empty with two columns until loadGuides fills it from the report
		// totals.
		this.totalsTable.setModel(new DefaultTableModel(new Object[0][], new String[] { "Concepto", "Valor" }));
		this.totalsScrollPane.setViewportView(this.totalsTable);

		this.totalsPanel.add(this.totalsScrollPane, "Center");

		this.optionsPanel.add(this.totalsPanel, "East");

		this.mainPanel.add(this.optionsPanel, "North");

		this.guidesPanel.setBorder(BorderFactory.createTitledBorder(null, "Guías de Despacho Electrónicas", 0, 0, null, new Color(0, 0, 255)));
		this.guidesPanel.setAlignmentX(0.0F);
		this.guidesPanel.setAlignmentY(0.0F);
		this.guidesPanel.setLayout(new BorderLayout());

		this.southPanel.setLayout(new BorderLayout());

		this.moveGuidesButton.setText("Mover Docs seleccionados a..");
		this.moveGuidesButton.addActionListener(this);
		this.moveButtonPanel.add(this.moveGuidesButton);

		this.southPanel.add(this.moveButtonPanel, "West");

		this.closeBookButton.setText("Cerrar Libro");
		this.closeBookButton.addActionListener(this);
		this.closeButtonsPanel.add(this.closeBookButton);

		this.reopenBookButton.setText("Reabrir Libro");
		this.reopenBookButton.addActionListener(this);
		this.closeButtonsPanel.add(this.reopenBookButton);

		this.declareBookButton.setText("Declarar Libro");
		this.declareBookButton.addActionListener(this);
		this.closeButtonsPanel.add(this.declareBookButton);

		this.viewXmlButton.setText("Ver XML");
		this.viewXmlButton.addActionListener(this);
		this.closeButtonsPanel.add(this.viewXmlButton);

		this.optionsButton.setText("...");
		// Uses a mouse listener instead of an action listener so the popup can open at the press
		// position.
		this.optionsButton.addMouseListener(this);
		this.closeButtonsPanel.add(this.optionsButton);

		this.southPanel.add(this.closeButtonsPanel, "East");

		this.guidesPanel.add(this.southPanel, "South");

		// The guide table starts with no rows or columns until loadGuides fills it from guias.
		this.guidesTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
		this.guidesTable.addMouseListener(this);
		this.guidesScrollPane.setViewportView(this.guidesTable);

		this.tabbedPane.addTab("Guías de Despacho", this.guidesScrollPane);

		this.guidesPanel.add(this.tabbedPane, "Center");

		this.mainPanel.add(this.guidesPanel, "Center");

		getContentPane().add(this.mainPanel, "Center");

		pack();
	}

	/**
	 * Each button and menu item registered with this dialog reaches exactly one handler.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == this.queryButton)
			query(evt);
		else if (evt.getSource() == this.exportButton)
			exportReport(evt);
		else if (evt.getSource() == this.searchBookButton)
			searchBook(evt);
		else if (evt.getSource() == this.moveGuidesButton)
			moveGuides(evt);
		else if (evt.getSource() == this.closeBookButton)
			closeBook(evt);
		else if (evt.getSource() == this.reopenBookButton)
			reopenBook(evt);
		else if (evt.getSource() == this.declareBookButton)
			declareBook(evt);
		else if (evt.getSource() == this.viewXmlButton)
			viewXml(evt);
		else if (evt.getSource() == this.modifyCodeItem)
			modifyAuthCode(evt);
		else if (evt.getSource() == this.deleteRejectedItem)
			deleteRejected(evt);
	}

	/**
	 * Only clicks on the guide table are handled, and openSelectedGuide keeps only double clicks.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getSource() == this.guidesTable)
			openSelectedGuide(e);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Pressing the options button opens the popup menu.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		if (e.getSource() == this.optionsButton)
			showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * On a double click, opens the detail view of the selected guide. It takes the document id
	 * from column 3 of the guide report and always passes the despatch-guide document type.
	 */
	private void openSelectedGuide(MouseEvent evt)
	{
		if (evt.getClickCount() != 2) {
			return;
		}
		int sel = this.guidesTable.getSelectedRow();
		if (sel == -1) {
			return;
		}
		long idDoc = this.guias.getLong(sel, 3);
		int tipoDoc = DocumentTypes.DESPATCH_GUIDE;
		new DetailSelectionPanel(this, false, idDoc, tipoDoc);
	}

	/**
	 * Exports the last query as an HTML report. The button is enabled only once guias is set.
	 */
	private void exportReport(ActionEvent evt)
	{
		try
		{
			this.guias.exportar(this, "Informe_LibroGuiasElectronicas.html");
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
		}
	}

	private void query(ActionEvent evt)
	{
		loadGuides();
		refreshButtons();
	}

	/**
	 * Warns and stops when no book is set. Otherwise it queries the book's guides, honouring the
	 * recent-only check box, and re-reads the book so the state and code labels match the server.
	 * It then fills both tables. On failure it shows the error and leaves the tables unchanged.
	 */
	private void loadGuides()
	{
		if (this.libro == null) {
			UtilI.showWarning(this, "Indique libro");
			return;
		}
		try
		{
			this.guias = AppContext.ReportService.queryGuides(AppContext.Session, 0, -1, null, this.libro.id, -1, this.recentOnlyCheckBox.isSelected());
			this.libro = AppContext.DataAccess.findBook(AppContext.Session, this.libro.id);
			this.stateLabel.setText("Estado: " + Libro.stateName(this.libro.state));
			this.authCodeLabel.setText("Cód.Aut.Rec: " + this.libro.authCode);
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		// Twelve relative column widths for the guide report and two for the totals, spread over
		// 740 pixels.
		int[] widths = { 6, 6, 11, 9, 21, 12, 9, 7, 9, 9, 9, 22 };
		UtilI.fillTable(this.guidesTable, widths, this.guias, 740);
		int[] widthsT = { 77, 23 };
		UtilI.fillTable(this.totalsTable, widthsT, this.guias.getInfTotales(), 740);
		refreshButtons();
	}

	/**
	 * Closes the book on the server and marks it state 3 locally, then reloads. The reload
	 * replaces libro with the server copy.
	 */
	private void closeBook(ActionEvent evt)
	{
		try
		{
			AppContext.DataAccess.closeBook(AppContext.Session, this.libro.id);
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		this.libro.state = 3;
		loadGuides();
		refreshButtons();
	}

	/**
	 * Opens a modal book selector. A null result means nothing was chosen, and the current book
	 * stays.
	 */
	private void searchBook(ActionEvent evt)
	{
		SeleccionGuiaDespacho dlgSel = new SeleccionGuiaDespacho(this, true, true, true);
		if (dlgSel.getResultado() == null) {
			return;
		}
		this.libro = ((Libro)dlgSel.getResultado());
		this.bookField.setText("" + this.libro);
		loadGuides();
		refreshButtons();
	}

	/**
	 * Reopens the book in a way that depends on its state. State 2 asks for confirmation and an
	 * authorization code from the SII site, then sends that code with conCodigo true. State 5 asks
	 * for confirmation and sets the rectification flag. Other states reopen with no prompt.
	 * Cancelling a confirmation or the code entry aborts.
	 */
	private void reopenBook(ActionEvent evt)
	{
		boolean conCodigo = false;
		String codigo = "";
		boolean conCodigoRectif = false;
		if (this.libro.state == 2)
		{
			if (!UtilI.confirm(this, "Se reabrirá este libro para hacer las modificaciones que desee y volver a enviar libro.\n\nRecuerde que deberá pedir un código de autorización en página del SII para poder reenviar el libro.\n\nDesea continuar?")) {
				return;
			}
			codigo = UtilI.askText(this, "Código de Autorización?\n\nIntroduzca con cuidado.", false);
			// Only a null answer aborts, and any other text is sent as the code.
			if (codigo == null) {
				return;
			}
			conCodigo = true;
		} else if (this.libro.state == 5)
		{
			if (!UtilI.confirm(this, "Se reabrirá este libro para hacer correcciones y volver a enviar libro.\nDesea continuar?")) {
				return;
			}
			conCodigoRectif = true;
		}
		try
		{
			AppContext.DataAccess.reopenBook(AppContext.Session, this.libro.id, conCodigo, codigo, conCodigoRectif);
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		loadGuides();
		refreshButtons();
	}

	/**
	 * After confirmation, asks the server to declare the book, tells the user that sending is in
	 * progress and reloads.
	 */
	private void declareBook(ActionEvent evt)
	{
		if (!UtilI.confirm(this, "Está seguro de enviar la declaración?")) {
			return;
		}
		try
		{
			AppContext.DataAccess.declareBook(AppContext.Session, this.libro.id);
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		UtilI.showTextDialog(this, true, "Ok, el Libro se encuentra en proceso de envío");
		loadGuides();
		refreshButtons();
	}

	/**
	 * Collects the selected guide ids before the selector opens, then moves them to the chosen
	 * book. If no book is chosen, the guides stay where they are.
	 */
	private void moveGuides(ActionEvent evt)
	{
		Vector idDocumentos = selectedGuideIds();
		// Same selector as searchBook, but with its last flag false.
		SeleccionGuiaDespacho dlgSel = new SeleccionGuiaDespacho(this, true, true, false);
		if (dlgSel.getResultado() == null) {
			return;
		}
		Libro libroA = (Libro)dlgSel.getResultado();
		try
		{
			AppContext.DataAccess.moveDocuments(AppContext.Session, idDocumentos, libroA.id);
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		loadGuides();
		refreshButtons();
	}

	/**
	 * Shows the popup at the mouse position relative to the pressed component.
	 */
	private void showPopup(MouseEvent evt)
	{
		this.popupMenu.show((Component)evt.getSource(), evt.getX(), evt.getY());
	}

	private void modifyAuthCode(ActionEvent evt)
	{
	}

	/**
	 * Deletes the book's rejected documents on the server and reloads, and loadGuides refreshes
	 * the buttons.
	 */
	private void deleteRejected(ActionEvent evt)
	{
		try
		{
			AppContext.DataAccess.deleteRejected(AppContext.Session, this.libro.id);
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		loadGuides();
	}

	/**
	 * Builds the book's XML from the current libro, with empty vectors and -1 as the other
	 * arguments. It saves the result in the work directory under the file's own name and opens it.
	 * Build failures and save or open failures are reported separately.
	 */
	private void viewXml(ActionEvent evt)
	{
		Archivo folioXml;
		try
		{
			folioXml = AppContext.DataAccess.buildBookXml(AppContext.Session, this.libro, new Vector(), -1, new Vector());
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		try
		{
			File folder = new File(Util.getWorkDir(), folioXml.nombre);
			folioXml.guardarComo(folder);
			UtilI.openFile(folder);
		} catch (Exception exc)
		{
			UtilI.showError(this, exc);
		}
	}

	/**
	 * Maps each selected row to the report's "idDoc" extra value, narrowed to an Integer, in the
	 * order the rows were returned.
	 */
	private Vector selectedGuideIds()
	{
		Vector idDocumentos = new Vector();
		int[] filas = UtilI.getSelectedRows(this.guidesTable);
		for (int i = 0; i < filas.length; i++)
		{
			int sel = filas[i];
			idDocumentos.add(Integer.valueOf(this.guias.getExtraLong(sel, "idDoc").intValue()));
		}
		return idDocumentos;
	}

	private JButton closeBookButton;
	private JButton queryButton;
	private JButton declareBookButton;
	private JButton exportButton;
	private JButton searchBookButton;
	private JButton optionsButton;
	private JButton moveGuidesButton;
	private JButton reopenBookButton;
	private JButton viewXmlButton;
	private JCheckBox recentOnlyCheckBox;
	private JLabel bookLabel;
	private JPanel mainPanel;
	private JPanel guidesPanel;
	private JPanel buttonPanel;
	private JPanel optionsPanel;
	private JPanel fieldsPanel;
	private JPanel moveButtonPanel;
	private JPanel closeButtonsPanel;
	private JPanel southPanel;
	private JPanel totalsPanel;
	private JScrollPane totalsScrollPane;
	private JTabbedPane tabbedPane;
	private JLabel authCodeLabel;
	private JLabel stateLabel;
	private JMenuItem deleteRejectedItem;
	private JMenuItem modifyCodeItem;
	private JPopupMenu popupMenu;
	private JScrollPane guidesScrollPane;
	private JTable guidesTable;
	private JTable totalsTable;
	private JTextField bookField;
}

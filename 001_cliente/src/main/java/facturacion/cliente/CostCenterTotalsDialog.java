/*
 * Queries expense totals grouped by cost center, optionally filtered by period, expense type,
 * branch and accounting account, then exports the result or opens one cost center's detail. Each
 * filter has a checkbox, a read-only field and a "..." button. Choosing a value through the button
 * stores it, shows it and ticks the box, while ticking the box with no stored value is undone at
 * once. query reads only the ticked filters and calls AppContext.ReportService. It keeps the
 * returned Informe in report, which feeds both tables, the export and the double-click lookup.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Account;
import facturacion.ent.ExpenseType;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Serves as the single listener for buttons, checkboxes and table clicks. Each handler dispatches
 * by comparing the event source with the component fields.
 */
public class CostCenterTotalsDialog extends JDialog implements ActionListener,
        ItemListener, MouseListener {
	/**
	 * Hold the last chosen filter values. They survive unticking the checkbox, so ticking it again
	 * restores the filter without reopening the chooser.
	 */
	private Periodo periodo;
	private Account cuentaContable;
	private ExpenseType tipo;
	private Sucursal sucursal;
	/**
	 * Holds the last successful query result and is null until the first one. A failed query
	 * leaves the previous report and both tables in place.
	 */
	private Informe report;

	public CostCenterTotalsDialog(JFrame padre, boolean modal) {
		super(padre, modal);
		this.buildUi();
		this.updateState();
		UtilI.showWindow(this);
	}

	/**
	 * Enables Exportar exactly when a report exists. It runs at construction, when the button
	 * starts disabled, and again after each successful query.
	 */
	private void updateState() {
		this.totalsTable.getSelectedRow();
		this.exportButton.setEnabled(this.report != null);
	}

	/**
	 * Puts the filter controls on the west of the top panel and a small summary table
	 * (optionsTable) on its east, with the totals table filling the centre. Filter rows are 27
	 * pixels apart: ordering at y=9, period 36, type 63, branch 90, account 117.
	 */
	private void buildUi() {
		this.mainPanel = new JPanel();
		this.opcionesTotalesPanel = new JPanel();
		this.opcionesPanel = new JPanel();
		this.ordenamientoLabel = new JLabel();
		this.periodoCheckBox = new JCheckBox();
		this.periodoField = new JTextField();
		this.periodoButton = new JButton();
		this.ordenamientoComboBox = new JComboBox();
		this.buttonPanel = new JPanel();
		this.consultarButton = new JButton();
		this.exportButton = new JButton();
		this.cuentaContableCheckBox = new JCheckBox();
		this.cuentaContableField = new JTextField();
		this.cuentaContableButton = new JButton();
		this.tipoCheckBox = new JCheckBox();
		this.tipoField = new JTextField();
		this.tipoButton = new JButton();
		this.sucursalCheckBox = new JCheckBox();
		this.sucursalField = new JTextField();
		this.sucursalButton = new JButton();
		this.optionsTableScrollPane = new JScrollPane();
		this.optionsTable = new JTable();
		this.totalesPanel = new JPanel();
		this.totalsScrollPane = new JScrollPane();
		this.totalsTable = new JTable();
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle("Totales de Gastos por Centro de Costo");
		this.mainPanel.setPreferredSize(new Dimension(700, 492));
		this.mainPanel.setLayout(new BorderLayout());
		this.opcionesTotalesPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		this.opcionesTotalesPanel.setPreferredSize(new Dimension(100, 206));
		this.opcionesTotalesPanel.setLayout(new BorderLayout());
		this.opcionesPanel.setPreferredSize(new Dimension(460, 160));
		this.opcionesPanel.setLayout(new AbsoluteLayout());
		this.ordenamientoLabel.setText("Ordenamiento");
		this.opcionesPanel.add(this.ordenamientoLabel, new AbsoluteConstraints(27, 9, -1, -1));
		this.periodoCheckBox.setText("Período");
		this.periodoCheckBox.addItemListener(this);
		this.opcionesPanel.add(this.periodoCheckBox, new AbsoluteConstraints(9, 36, -1, -1));
		this.periodoField.setEditable(false);
		this.opcionesPanel.add(this.periodoField, new AbsoluteConstraints(144, 36, 171, -1));
		this.periodoButton.setText("...");
		this.periodoButton.addActionListener(this);
		this.opcionesPanel.add(this.periodoButton, new AbsoluteConstraints(315, 36, -1, -1));
		// The service receives the selected index from query, not the text, so the order of these
		// two entries decides what is requested.
		this.ordenamientoComboBox.setModel(new DefaultComboBoxModel(new String[] { "Centro de Costo", "Monto" }));
		this.opcionesPanel.add(this.ordenamientoComboBox, new AbsoluteConstraints(144, 9, 170, -1));
		this.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		this.consultarButton.setText("Consultar");
		this.consultarButton.addActionListener(this);
		this.buttonPanel.add(this.consultarButton);
		this.exportButton.setText("Exportar");
		this.exportButton.addActionListener(this);
		this.buttonPanel.add(this.exportButton);
		this.opcionesPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 153, 378, 27));
		this.cuentaContableCheckBox.setText("Cuenta Contable");
		this.cuentaContableCheckBox.addItemListener(this);
		this.opcionesPanel.add(this.cuentaContableCheckBox, new AbsoluteConstraints(9, 117, -1, -1));
		this.cuentaContableField.setEditable(false);
		this.opcionesPanel.add(this.cuentaContableField, new AbsoluteConstraints(144, 117, 252, -1));
		this.cuentaContableButton.setText("...");
		this.cuentaContableButton.addActionListener(this);
		this.opcionesPanel.add(this.cuentaContableButton, new AbsoluteConstraints(396, 117, -1, -1));
		this.tipoCheckBox.setText("Tipo");
		this.tipoCheckBox.addItemListener(this);
		this.opcionesPanel.add(this.tipoCheckBox, new AbsoluteConstraints(9, 63, -1, -1));
		this.tipoField.setEditable(false);
		this.opcionesPanel.add(this.tipoField, new AbsoluteConstraints(144, 63, 171, -1));
		this.tipoButton.setText("...");
		this.tipoButton.addActionListener(this);
		this.opcionesPanel.add(this.tipoButton, new AbsoluteConstraints(315, 63, -1, -1));
		this.sucursalCheckBox.setText("Sucursal");
		this.sucursalCheckBox.addItemListener(this);
		this.opcionesPanel.add(this.sucursalCheckBox, new AbsoluteConstraints(9, 90, -1, -1));
		this.sucursalField.setEditable(false);
		this.opcionesPanel.add(this.sucursalField, new AbsoluteConstraints(144, 90, 171, -1));
		this.sucursalButton.setText("...");
		this.sucursalButton.addActionListener(this);
		this.opcionesPanel.add(this.sucursalButton, new AbsoluteConstraints(315, 90, -1, -1));
		this.opcionesTotalesPanel.add(this.opcionesPanel, BorderLayout.WEST);
		this.optionsTableScrollPane.setPreferredSize(new Dimension(220, 2));
		this.optionsTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		this.optionsTableScrollPane.setViewportView(this.optionsTable);
		this.opcionesTotalesPanel.add(this.optionsTableScrollPane, BorderLayout.EAST);
		this.mainPanel.add(this.opcionesTotalesPanel, BorderLayout.NORTH);
		this.totalesPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Centro Costo",
				0, 0, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		this.totalesPanel.setLayout(new BorderLayout());
		this.totalsTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		this.totalsTable.addMouseListener(this);
		this.totalsScrollPane.setViewportView(this.totalsTable);
		this.totalesPanel.add(this.totalsScrollPane, BorderLayout.CENTER);
		this.mainPanel.add(this.totalesPanel, BorderLayout.CENTER);
		this.getContentPane().add(this.mainPanel, BorderLayout.CENTER);
		this.pack();
	}

	/**
	 * Routes button clicks by source. The period, account, type and branch buttons open their
	 * choosers, Consultar runs the query, and Exportar writes the report.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.periodoButton)
			choosePeriod(e);
		else
			if (e.getSource() == this.consultarButton)
				query(e);
			else
				if (e.getSource() == this.exportButton)
					exportReport(e);
				else
					if (e.getSource() == this.cuentaContableButton)
						chooseCuentaContable(e);
					else
						if (e.getSource() == this.tipoButton)
							chooseTipo(e);
						else
							if (e.getSource() == this.sucursalButton)
								chooseSucursal(e);
	}

	/**
	 * Sends each checkbox change to its own handler. Each handler only undoes a tick when nothing
	 * has been chosen for that filter.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == this.periodoCheckBox)
			onPeriodoToggled(e);
		else
			if (e.getSource() == this.cuentaContableCheckBox)
				onCuentaContableToggled(e);
			else
				if (e.getSource() == this.tipoCheckBox)
					onTipoToggled(e);
				else
					if (e.getSource() == this.sucursalCheckBox)
						onSucursalToggled(e);
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == this.totalsTable)
			openCostCenterDetail(e);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Opens the period chooser seeded with the current periodo. A null result leaves the previous
	 * period, its field and its checkbox untouched.
	 */
	private void choosePeriod(ActionEvent event) {
		VObtPeriodo dlg = new VObtPeriodo(this, null, periodo);
		if (dlg.get() == null)
			return;
		this.periodo = dlg.get();
		this.periodoField.setText(""+this.periodo);
		this.periodoCheckBox.setSelected(true);	
	}

	/**
	 * Keeps the rule that a ticked period box always has a stored period behind it, which query
	 * depends on.
	 */
	private void onPeriodoToggled(ItemEvent event) {
		if (this.periodo==null)
			this.periodoCheckBox.setSelected(false);
	}

	/**
	 * Opens a detail only on a double click with a selected row. The row index is used directly
	 * against report because query filled the table rows from that same report. The non-modal
	 * detail dialog gets the cost center id stored with that row under "idCentroCosto".
	 */
	private void openCostCenterDetail(MouseEvent event) {
		if (event.getClickCount() != 2)
			return;
		int row = this.totalsTable.getSelectedRow();
		if (row == -1)
			return;
		int idCentroCosto = this.report.getExtraInt(row,"idCentroCosto");
		new CostCenterDialog(this, false,
				idCentroCosto, false);
	}

	/**
	 * Runs only while exportButton is enabled, so report is non-null here. Errors are shown to the
	 * user and the method returns.
	 */
	private void exportReport(ActionEvent event) {
		try {
		    report.exportar(this,"Informe_TotalesGastosXCentroCosto.html");
		} catch (Exception e) {
			UtilI.showError(this,e);
			return;
		}
	}

	/**
	 * Sends unticked filters as null for the period and -1 for the ids. For example, with only
	 * Tipo ticked and a type whose id is 7, it sends periodo null, tipoId 7, cuentaContableId -1
	 * and sucursalId -1, plus the ordering index from the combo box.
	 */
	private void query(ActionEvent event) {
		Periodo periodo=null;
		if (this.periodoCheckBox.isSelected())
			periodo=this.periodo;
		int cuentaContableId=-1;
		// A ticked box implies a stored value, since the toggle handlers untick it otherwise, so
		// the account, type and branch read here are not null.
		if (this.cuentaContableCheckBox.isSelected())
			cuentaContableId=this.cuentaContable.id;
		int tipoId=-1;
		if (this.tipoCheckBox.isSelected())
			tipoId=this.tipo.id;
		int sucursalId=-1;
		if (this.sucursalCheckBox.isSelected())
			sucursalId=this.sucursal.id;
		try {
			this.report=AppContext.ReportService.costCenterTotals(AppContext.Session,ordenamientoComboBox.getSelectedIndex(),periodo,tipoId,cuentaContableId,sucursalId);
		} catch (Exception e) {
			UtilI.showError(this,e);
			return;
		}
		// Uses three widths summing to 100 for the totals columns and two summing to 100 for the
		// summary rows from getInfTotales.
		int[] widths={50,25,25};
		UtilI.fillTable(this.totalsTable,widths,report);
		int[] widths2={60,40};
		UtilI.fillTable(this.optionsTable,widths2,report.getInfTotales());
		updateState();
	}

	private void onCuentaContableToggled(ItemEvent event) {
		if (this.cuentaContable==null)
			this.cuentaContableCheckBox.setSelected(false);
	}

	/**
	 * Reads the account chooser's selection right after constructing it. A null selection keeps
	 * the previous account, field text and checkbox state.
	 */
	private void chooseCuentaContable(ActionEvent event) {
        ChartAccountDialog dlg = new ChartAccountDialog(this, true);
        if (dlg.getSelectedAccount()==null)
        	return;
        this.cuentaContable = dlg.getSelectedAccount();
        this.cuentaContableField.setText(this.cuentaContable.name);
		this.cuentaContableCheckBox.setSelected(true);
	
	}

	private void onTipoToggled(ItemEvent event) {
		if (this.tipo==null)
			this.tipoCheckBox.setSelected(false);	
	}

	/**
	 * Casts the chooser's result to ExpenseType. A null result keeps the previous type.
	 */
	private void chooseTipo(ActionEvent event) {
		ExpenseTypeDialog2 dlg = new ExpenseTypeDialog2(this, true);
		if (dlg.getResult()==null)
			return;
		this.tipo = (ExpenseType) dlg.getResult();
		this.tipoField.setText(this.tipo.name);
		this.tipoCheckBox.setSelected(true);	
	}

	private void onSucursalToggled(ItemEvent event) {
		if (this.sucursal==null)
			this.sucursalCheckBox.setSelected(false);	
	}

	/**
	 * Follows the same pattern for the branch, with an extra updateState call that only
	 * re-evaluates the export button.
	 */
	private void chooseSucursal(ActionEvent event) {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
        if (dlg.obtenerSucursal()==null)
        	return;
        this.sucursal = (Sucursal) dlg.obtenerSucursal();
        this.sucursalField.setText(this.sucursal.nombre);
		this.sucursalCheckBox.setSelected(true);
		updateState();
	}
	
	/**
	 * These components are created in buildUi, and the event handlers find their source by
	 * comparing against these fields.
	 */
	private JButton consultarButton;
	private JButton cuentaContableButton;
	private JButton exportButton;
	private JButton periodoButton;
	private JButton sucursalButton;
	private JButton tipoButton;
	private JComboBox ordenamientoComboBox;
	private JCheckBox cuentaContableCheckBox;
	private JCheckBox periodoCheckBox;
	private JCheckBox sucursalCheckBox;
	private JCheckBox tipoCheckBox;
	private JLabel ordenamientoLabel;
	private JPanel mainPanel;
	private JPanel totalesPanel;
	private JPanel opcionesPanel;
	private JPanel opcionesTotalesPanel;
	private JPanel buttonPanel;
	private JScrollPane optionsTableScrollPane;
	private JScrollPane totalsScrollPane;
	private JTable totalsTable;
	private JTable optionsTable;
	private JTextField cuentaContableField;
	private JTextField periodoField;
	private JTextField sucursalField;
	private JTextField tipoField;

}

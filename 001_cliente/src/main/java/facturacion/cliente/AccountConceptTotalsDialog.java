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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**Informe de totales por Concepto Contable.*/
public class AccountConceptTotalsDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
	private Sucursal branch;        //Sucursal seleccionada.
	private Periodo period;            //Período seleccionado.
	/**
	 * Filters of the last successful query, kept apart from the widgets so a detail request
	 * matches the report on screen. -1 and null mean that filter was off.
	 */
	private Periodo queriedPeriod = null;
	private int queriedBranchId = -1;
	private Informe report;           //Datos del informe obtenido.
	private JButton queryButton;
	private JButton periodButton;
	private JButton exportButton;
	private JButton branchButton;
	private JButton detailButton;
	private JCheckBox includeInactiveCheck;
	private JCheckBox nameCheck;
	private JCheckBox periodCheck;
	private JCheckBox branchCheck;
	private JPanel mainPanel;
	private JPanel tablePanel;
	private JPanel optionsPanel;
	private JPanel topPanel;
	private JPanel queryButtonsPanel;
	private JPanel detailButtonPanel;
	private JScrollPane detailScrollPane;
	private JScrollPane tableScrollPane;
	private JTable totalsTable;
	private JTable detailTable;
	private JTextField nameFilterField;
	private JTextField periodField;
	private JTextField branchField;

	/**Crea un nuevo informe de totales por Concepto Contable.*/
	public AccountConceptTotalsDialog(JFrame frame, boolean modal) {
		super(frame, modal);
		buildComponents();
		// The detail button is built but hidden in this dialog. refreshButtons() still toggles its
		// enabled state.
		detailButton.setVisible(false);

		// Registered before refreshButtons() so later selection changes re-evaluate the buttons.
		totalsTable.getSelectionModel().addListSelectionListener(new AccountConceptTableListener(this));
		refreshButtons();
		nameFilterField.requestFocus();
		UtilI.showWindow(this);
	}

	/**Habilita o deshabilita los botones según haya o no informe y selección de fila.*/
	final void refreshButtons() {
		// Export stays off until a query succeeds. A failed query keeps the previous report, so it
		// stays on after that.
		exportButton.setEnabled(report != null);
		int row = totalsTable.getSelectedRow(); //Determina si hay o no selección.
		detailButton.setEnabled(row != -1);
	}

	/**Construye los componentes gráficos de la ventana.*/
	//Descripción de componentes en la declaración de variables.
	private void buildComponents() {//GEN-BEGIN:initComponents
        mainPanel = new JPanel();
        tablePanel = new JPanel();
        tableScrollPane = new JScrollPane();
        totalsTable = new JTable();
        detailButtonPanel = new JPanel();
        detailButton = new JButton();
        topPanel = new JPanel();
        detailScrollPane = new JScrollPane();
        detailTable = new JTable();
        optionsPanel = new JPanel();
        periodButton = new JButton();
        periodField = new JTextField();
        includeInactiveCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        queryButtonsPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        nameCheck = new JCheckBox();
        nameFilterField = new JTextField();
        branchCheck = new JCheckBox();
        branchField = new JTextField();
        branchButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Informe de Totales por Concepto Contable");
        mainPanel.setPreferredSize(new Dimension(786, 498));
        mainPanel.setLayout(new BorderLayout());

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Concepto Contable", TitledBorder.DEFAULT_JUSTIFICATION
                , TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        totalsTable.setModel(new DefaultTableModel(new Object[][]{}
        , new String[]{}
        ));
        totalsTable.addMouseListener(this);
        tableScrollPane.setViewportView(totalsTable);

        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        detailButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        detailButton.setText("ver detalles");
        detailButton.addActionListener(this);

        detailButtonPanel.add(detailButton);

        tablePanel.add(detailButtonPanel, BorderLayout.SOUTH);

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        topPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION
                , TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        topPanel.setPreferredSize(new Dimension(493, 180));
        topPanel.setLayout(new BorderLayout());

        detailScrollPane.setPreferredSize(new Dimension(230, 402));
        detailTable.setModel(new DefaultTableModel(new Object[][]{}
        , new String[]{}
        ));
        detailScrollPane.setViewportView(detailTable);

        topPanel.add(detailScrollPane, BorderLayout.EAST);

        optionsPanel.setLayout(new AbsoluteLayout());

        periodButton.setText("...");
        periodButton.addActionListener(this);

        // Option rows sit 27 pixels apart (9, 36, 63, 90), with the query buttons at 126. topPanel
        // is 180 high here, against 213 in the cost center dialog with its extra rows.
        optionsPanel.add(periodButton, new AbsoluteConstraints(315, 36, -1, -1));

        periodField.setEditable(false);
        optionsPanel.add(periodField, new AbsoluteConstraints(144, 36, 171, -1));

        includeInactiveCheck.setText("Incluir inactivos");
        optionsPanel.add(includeInactiveCheck, new AbsoluteConstraints(9, 90, -1, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);

        optionsPanel.add(periodCheck, new AbsoluteConstraints(9, 36, -1, -1));

        queryButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);

        queryButtonsPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        queryButtonsPanel.add(exportButton);

        optionsPanel.add(queryButtonsPanel, new AbsoluteConstraints(0, 126, 342, 27));

        // Starts checked, but query() ignores the name filter while the text field is empty.
        nameCheck.setSelected(true);
        nameCheck.setText("Nombre");
        optionsPanel.add(nameCheck, new AbsoluteConstraints(9, 63, -1, -1));

        nameFilterField.addActionListener(this);

        optionsPanel.add(nameFilterField, new AbsoluteConstraints(144, 63, 117, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);

        optionsPanel.add(branchCheck, new AbsoluteConstraints(9, 9, -1, -1));

        branchField.setEditable(false);
        optionsPanel.add(branchField, new AbsoluteConstraints(144, 9, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        optionsPanel.add(branchButton, new AbsoluteConstraints(315, 9, -1, -1));

        topPanel.add(optionsPanel, BorderLayout.WEST);

        mainPanel.add(topPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents


	/**Procesa los eventos producidos por los componentes de la ventana.*/
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == detailButton) {
			detailButtonActionPerformed(e);
		} else if (e.getSource() == periodButton) {
			periodButtonActionPerformed(e);
		} else if (e.getSource() == queryButton) {
			queryButtonActionPerformed(e);
		} else if (e.getSource() == exportButton) {
			exportButtonActionPerformed(e);
		} else if (e.getSource() == nameFilterField) {
			nameFilterFieldActionPerformed(e);
		} else if (e.getSource() == branchButton) {
			branchButtonActionPerformed(e);
		}
		//Fin de despachador de eventos de tipo "action".
	}//Fin de actionPerformed(ActionEvent).


	/**Procesa los eventos producidos por los cambios de selección de los checkboxes.*/
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == periodCheck) {
			periodCheckItemStateChanged(e);
		} else if (e.getSource() == branchCheck) {
			branchCheckItemStateChanged(e);
		}
		//Fin de despachador de eventos de tipo "item".
	}//Fin de itemStateChanged(ItemEvent).


	/**Procesa los eventos de doble clic en la tabla de totales.*/
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == totalsTable) {
			totalsTableMouseClicked(e);
		}
		//Fin de despachador de eventos de tipo "mouse".
	}//Fin de mouseClicked(MouseEvent).


	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**Procesa un evento sobre el botón de exportación.*/
	private void exportButtonActionPerformed(ActionEvent e) {
		try {
			report.exportar(this, "Informe_TotalesPorConceptoCont.html"); //Exporta el informe.
		} catch (Exception ex) {
			UtilI.showError(this, ex); //Error al exportar el informe.
		}
	}//Fin de exportButtonActionPerformed(ActionEvent).


	/**Procesa un evento sobre el checkbox de período.*/
	private void periodCheckItemStateChanged(ItemEvent e) {
		// With no period chosen, the checkbox is unchecked at once, so query() never sends a
		// missing period as selected.
		if (period == null) {
			periodCheck.setSelected(false);
		} //Si no hay selección de período.
	}//Fin de periodCheckItemStateChanged(ItemEvent).


	/**Procesa un clic al botón de selección de período.*/
	private void periodButtonActionPerformed(ActionEvent e) {
		//Pide un rango de fechas.
		VObtPeriodo pcd = new VObtPeriodo(this, null, period);
		// Null means the dialog was cancelled; the previous period and checkbox state stay
		// unchanged.
		if (pcd.get() == null) {
			return;
		} //cancelación
		period = pcd.get(); //Lee el período seleccionado.
		periodField.setText("" + period); //Lo muestra.
		periodCheck.setSelected(true); //Lo selecciona.
	}//Fin de periodButtonActionPerformed(ActionEvent).


	/**Elabora un nuevo informe de totales en base a las opciones seleccionadas.*/
	private void queryButtonActionPerformed(ActionEvent e) {
		query();
		//Llama a query() para evitar repetición.
	}//Fin de queryButtonActionPerformed(ActionEvent).


	/**Elabora un nuevo informe de totales en base a las opciones seleccionadas.*/
	private void query() {
		UtilI.commitEdits(this); //Cursor de espera.
		// -1 and null stand for an unchecked option in the request.
		int branchCompanyId = -1;
		Periodo periodo = null;
		String textoNombre = null;

		// branch is non-null here: branchCheck only stays selected after a branch has been chosen.
		if (branchCheck.isSelected()) {
			branchCompanyId = branch.id;
		}
		if (periodCheck.isSelected()) {
			periodo = period;
		}
		// Empty text is sent as null, the same as an unchecked name filter.
		if (nameCheck.isSelected() && nameFilterField.getText().length() != 0) {
			textoNombre = nameFilterField.getText();
		}

		try {
			// The order argument is always 0; this dialog has no order selector.
			report = AppContext.ReportService.getAccountConceptTotals(AppContext.Session,
					0, branchCompanyId, periodo, textoNombre,
					includeInactiveCheck.isSelected());
		} catch (Exception e) {
			// On failure the previous report, table contents and queried filters are left as they
			// were.
			UtilI.showError(this, e); //Error al pedir el informe.
			return;
		}
		// Stored only after a successful query, so they always describe the report shown.
		queriedBranchId = branchCompanyId;
		queriedPeriod = periodo;

		// Width values add up to 100 (36+12+12+10+10+10+10), as do the 60+40 below. Keep the sum
		// at 100 when changing columns.
		int columnas1[] = {36, 12, 12, 10, 10, 10, 10};
		UtilI.fillTable(totalsTable, columnas1, report); //Muestra la tabla de totales.

		int columnas2[] = {60, 40};
		UtilI.fillTable(detailTable, columnas2, report.getInfTotales()); //Muestra los totales generales.
		refreshButtons();
	}//Fin de query().


	/**Procesa un evento sobre el checkbox de sucursal.*/
	private void branchCheckItemStateChanged(ItemEvent e) {
		if (branch == null) {
			// Keeps query() from reading branch.id while no branch has been chosen.
			branchCheck.setSelected(false);
		} //Si no hay selección de sucursal.
	}//Fin de branchCheckItemStateChanged(ItemEvent).


	/**Procesa un clic al botón de selección de sucursal.*/
	private void branchButtonActionPerformed(ActionEvent e) {
		//Pide una sucursal.
		SeleccionSucursalDialog scd = new SeleccionSucursalDialog(this, true);
		if (scd.obtenerSucursal() == null) {
			return;
		} //cancelación
		branch = (Sucursal) scd.obtenerSucursal(); //Lee la sucursal seleccionada.
		branchField.setText(branch.nombre); //La muestra.
		branchCheck.setSelected(true); //La selecciona.
	}//Fin de branchButtonActionPerformed(ActionEvent).


	/**Procesa un EnterKey en el filtro de nombre.*/
	private void nameFilterFieldActionPerformed(ActionEvent e) {
		query();
		//Llama a query() para evitar repetición.
	}//Fin de nameFilterFieldActionPerformed(ActionEvent).


	/**Procesa un doble clic en la tabla.*/
	private void totalsTableMouseClicked(MouseEvent e) {
		//Ninguna acción.
	}//Fin de totalsTableMouseClicked(MouseEvent).


	/**Muestra los detalles del concepto contable seleccionado.*/
	private void detailButtonActionPerformed(ActionEvent e) {
		// Reads the id from the report row with the same index as the selected table row, using
		// the queried filters rather than the current widgets.
		int row = totalsTable.getSelectedRow();
		int acCodeId = report.getExtraInt(row, "id");
		new DetailReportDialog(this, false, -1, queriedPeriod, -1, acCodeId, queriedBranchId, -1);
	}//Fin de detailButtonActionPerformed(ActionEvent).

}//Fin de la clase AccountConceptTotalsDialog.

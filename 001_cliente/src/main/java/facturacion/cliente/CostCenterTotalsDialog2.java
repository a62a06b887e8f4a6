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

import facturacion.app.AppContext;
import facturacion.ent.Client;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**Informe de totales por Centro de Costo.*/
public class CostCenterTotalsDialog2 extends JDialog implements ActionListener, ItemListener, MouseListener {
	private Sucursal branch;        //Sucursal seleccionada.
	private Client client;                  //Cliente seleccionado.
	private Periodo period;            //Período seleccionado.
	/**
	 * Filters of the last successful query, kept apart from the option widgets. The detail view
	 * then matches the report on screen even if options changed without querying again. -1 and
	 * null mean that filter was off.
	 */
	private Periodo queriedPeriod = null;
	private int queriedBranchId = -1;
	private Informe report;           //Datos del informe obtenido.
	private JButton clientButton;
	private JButton queryButton;
	private JButton periodButton;
	private JButton exportButton;
	private JButton branchButton;
	private JButton detailButton;
	private JComboBox orderCombo;
	private JCheckBox relatedClientCheck;
	private JCheckBox includeInactiveCheck;
	private JCheckBox nameCheck;
	private JCheckBox periodCheck;
	private JCheckBox branchCheck;
	private JLabel orderLabel;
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
	private JTextField clientField;
	private JTextField nameFilterField;
	private JTextField periodField;
	private JTextField branchField;

	/**Crea un nuevo informe de totales por Centro de Costo.*/
	public CostCenterTotalsDialog2(JFrame frame, boolean modal) {
		super(frame, modal);
		buildComponents();

		// Registered before refreshButtons() so every later change of row selection re-evaluates
		// the detail button.
		totalsTable.getSelectionModel().addListSelectionListener(new CostCenterTableListener(this));
		int tipoUsuario;
		// If the user type can't be read, the dialog is disposed and returns before showWindow, so
		// it is never shown.
		try {
			tipoUsuario = AppContext.CatalogService.getUserType(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(this, e); //Error al pedir el tipo de usuario.
			dispose();
			return;
		}
		// query() sends the combo index itself as the order, so the entries must keep this order:
		// 0 "Nombre", 1 "Código".
		if (tipoUsuario == 1) {
			orderCombo.setSelectedIndex(1);
		} //Si es Tipo 1, predetermina el ordenamiento por código.
		// Before any query, report is null and the table is empty, so export and detail both start
		// disabled.
		refreshButtons();
		nameFilterField.requestFocus();
		UtilI.showWindow(this);
	}

	/**Habilita o deshabilita los botones según haya o no informe y selección de fila.*/
	final void refreshButtons() {
		// Export stays off until a query succeeds. After that it stays on, because a failed query
		// keeps the previous report.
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
        clientButton = new JButton();
        clientField = new JTextField();
        periodField = new JTextField();
        includeInactiveCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        relatedClientCheck = new JCheckBox();
        queryButtonsPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        nameCheck = new JCheckBox();
        nameFilterField = new JTextField();
        branchCheck = new JCheckBox();
        branchField = new JTextField();
        branchButton = new JButton();
        orderLabel = new JLabel();
        orderCombo = new JComboBox();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Informe de Totales por Centro de Costo");
        mainPanel.setPreferredSize(new Dimension(786, 498));
        mainPanel.setLayout(new BorderLayout());

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Centro de Costo", TitledBorder.DEFAULT_JUSTIFICATION
                , TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        // Empty placeholder model; query() fills it through UtilI.fillTable.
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
        topPanel.setPreferredSize(new Dimension(493, 213));
        topPanel.setLayout(new BorderLayout());

        detailScrollPane.setPreferredSize(new Dimension(230, 402));
        // This right-hand table holds the general totals of the report, not the detail of a
        // selected row.
        detailTable.setModel(new DefaultTableModel(new Object[][]{}
        , new String[]{}
        ));
        detailScrollPane.setViewportView(detailTable);

        topPanel.add(detailScrollPane, BorderLayout.EAST);

        optionsPanel.setLayout(new AbsoluteLayout());

        periodButton.setText("...");
        periodButton.addActionListener(this);

        // AbsoluteConstraints take x, y, width, height, and -1 keeps the preferred size. Option
        // rows sit 27 pixels apart (9, 36, 63, 90, 117), so moving one means shifting the others
        // and the query buttons at 153.
        optionsPanel.add(periodButton, new AbsoluteConstraints(315, 63, -1, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);

        optionsPanel.add(clientButton, new AbsoluteConstraints(432, 90, -1, -1));

        clientField.setEditable(false);
        optionsPanel.add(clientField, new AbsoluteConstraints(144, 90, 288, -1));

        periodField.setEditable(false);
        optionsPanel.add(periodField, new AbsoluteConstraints(144, 63, 171, -1));

        includeInactiveCheck.setText("Incluir inactivos");
        optionsPanel.add(includeInactiveCheck, new AbsoluteConstraints(297, 117, -1, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);

        optionsPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        relatedClientCheck.setText("Cliente relacionado");
        relatedClientCheck.addItemListener(this);

        optionsPanel.add(relatedClientCheck, new AbsoluteConstraints(9, 90, -1, -1));

        queryButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);

        queryButtonsPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        queryButtonsPanel.add(exportButton);

        optionsPanel.add(queryButtonsPanel, new AbsoluteConstraints(0, 153, 342, 27));

        // Starts checked, but query() still ignores the name filter while the text field is empty.
        nameCheck.setSelected(true);
        nameCheck.setText("Nombre");
        optionsPanel.add(nameCheck, new AbsoluteConstraints(9, 117, -1, -1));

        // Enter in the name field runs the query directly.
        nameFilterField.addActionListener(this);

        optionsPanel.add(nameFilterField, new AbsoluteConstraints(144, 117, 117, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);

        optionsPanel.add(branchCheck, new AbsoluteConstraints(9, 36, -1, -1));

        branchField.setEditable(false);
        optionsPanel.add(branchField, new AbsoluteConstraints(144, 36, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        optionsPanel.add(branchButton, new AbsoluteConstraints(315, 36, -1, -1));

        orderLabel.setText("Ordenamiento");
        optionsPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        orderCombo.setModel(new DefaultComboBoxModel(new String[]{"Nombre", "Código"}
        ));
        optionsPanel.add(orderCombo, new AbsoluteConstraints(144, 9, 171, -1));

        topPanel.add(optionsPanel, BorderLayout.WEST);

        mainPanel.add(topPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents


	/**Procesa los eventos producidos por los componentes de la ventana.*/
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == periodButton) {
			periodButtonActionPerformed(e);
		} else if (e.getSource() == clientButton) {
			clientButtonActionPerformed(e);
		} else if (e.getSource() == queryButton) {
			queryButtonActionPerformed(e);
		} else if (e.getSource() == exportButton) {
			exportButtonActionPerformed(e);
		} else if (e.getSource() == nameFilterField) {
			nameFilterFieldActionPerformed(e);
		} else if (e.getSource() == branchButton) {
			branchButtonActionPerformed(e);
		} else if (e.getSource() == detailButton) {
			detailButtonActionPerformed(e);
		}
		//Fin de despachador de eventos de tipo "action".
	}//Fin de actionPerformed(ActionEvent).


	/**Procesa los eventos producidos por los cambios de selección de los checkboxes.*/
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == periodCheck) {
			periodCheckItemStateChanged(e);
		} else if (e.getSource() == relatedClientCheck) {
			relatedClientCheckItemStateChanged(e);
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

	/**Procesa un clic al botón de exportación.*/
	private void exportButtonActionPerformed(ActionEvent e) {
		try {
			report.exportar(this, "Informe_TotalesPorCC.html"); //Exporta el informe.
		} catch (Exception ex) {
			UtilI.showError(this, ex); //Error al exportar el informe.
		}
	}//Fin de exportButtonActionPerformed(ActionEvent).


	/**Procesa un evento sobre el checkbox de cliente relacionado.*/
	private void relatedClientCheckItemStateChanged(ItemEvent e) {
		// With no client chosen, the checkbox is unchecked at once, so query() never reads
		// client.id on null. A chosen client is kept, so unchecking and rechecking reuses it
		// without opening the selector.
		if (client == null) {
			relatedClientCheck.setSelected(false);
		} //Si no hay selección de cliente relacionado.
	}//Fin de relatedClientCheckItemStateChanged(ItemEvent).


	/**Procesa un evento sobre el checkbox de período.*/
	private void periodCheckItemStateChanged(ItemEvent e) {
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
		int clientId = -1;
		Periodo periodo = null;
		String textoNombre = null;

		// branch is non-null here: branchCheck only stays selected after a branch has been chosen.
		if (branchCheck.isSelected()) {
			branchCompanyId = branch.id;
		}
		if (relatedClientCheck.isSelected()) {
			clientId = client.id;
		}
		if (periodCheck.isSelected()) {
			periodo = period;
		}
		// Empty text is sent as null, the same as an unchecked name filter.
		if (nameCheck.isSelected() && nameFilterField.getText().length() != 0) {
			textoNombre = nameFilterField.getText();
		}

		try {
			// The order is the raw combo index. The fifth argument is always -1.
			report = AppContext.ReportService.getCostCenterTotals(AppContext.Session,
					orderCombo.getSelectedIndex(), branchCompanyId, clientId, -1, periodo, textoNombre,
					includeInactiveCheck.isSelected());
		} catch (Exception e) {
			// On failure the previous report, table contents and queried filters are left as they
			// were.
			UtilI.showError(this, e); //Error al pedir el informe.
			return;
		}
		// Stored only after a successful query, so they always describe the report shown in the
		// table.
		queriedBranchId = branchCompanyId;
		queriedPeriod = periodo;

		// Width values for the totals table add up to 100 (8+18+14+12+12+9+9+9+9), as do the 60+40
		// below. Keep the sum at 100 when adding or removing a column.
		int columnas1[] = {8, 18, 14, 12, 12, 9, 9, 9, 9};
		UtilI.fillTable(totalsTable, columnas1, report); //Muestra la tabla de totales.

		int columnas2[] = {60, 40};
		UtilI.fillTable(detailTable, columnas2, report.getInfTotales()); //Muestra los totales generales.
		refreshButtons();
	}//Fin de query().


	/**Procesa un clic al botón de selección de cliente.*/
	private void clientButtonActionPerformed(ActionEvent e) {
		//Pide un cliente.
		ClientSelectDialog dcd = new ClientSelectDialog(this, true);
		if (dcd.getResult() == null) {
			return;
		} //cancelación
		// The selection is cast to Client. Its name is shown, and its id is what query() sends.
		client = (Client) dcd.getResult(); //Lee el cliente seleccionado.
		clientField.setText(client.name); //Lo muestra.
		relatedClientCheck.setSelected(true); //Lo selecciona.
	}//Fin de clientButtonActionPerformed(ActionEvent).


	/**Procesa un evento sobre el checkbox de sucursal.*/
	private void branchCheckItemStateChanged(ItemEvent e) {
		if (branch == null) {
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
		// The selection is cast to Branch. Its name is shown, and its id is what query() sends.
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
		int row = totalsTable.getSelectedRow();
		// The first click of the double click selects the row. The id is read from the report row
		// with the same index as the table row.
		if (row != -1 && e.getClickCount() == 2) {
			int ccId = report.getExtraInt(row, "id");
			new CostCenterDialog(this, true, ccId, false); //Abre el detalle de Centro de Costo.
		}
	}//Fin de totalsTableMouseClicked(MouseEvent).


	/**Muestra los detalles del centro de costo seleccionado.*/
	private void detailButtonActionPerformed(ActionEvent e) {
		// The button is enabled only while a row is selected, and rows exist only after a
		// successful query, so report is set. The detail uses the filters of the report on screen,
		// not the current option widgets.
		int row = totalsTable.getSelectedRow();
		int ccId = report.getExtraInt(row, "id");
		new DetailReportDialog(this, false, -1, queriedPeriod, -1, ccId, queriedBranchId, -1);
	}//Fin de detailButtonActionPerformed(ActionEvent).

}//Fin de la clase CostCenterTotalsDialog2.

/*
 * Dialog that lists received fee receipts through the application's report service, filtered by up
 * to four optional criteria: branch, issue period, supplier and cost center. Each criterion has a
 * checkbox, a read-only text field and a chooser button. Choosing a value stores it in a field and
 * ticks the box, and the checkbox handler refuses to stay ticked while its value is null.
 * Consultar builds the filter arguments from the ticked boxes, stores the returned Informe, fills
 * the list and totals tables and scrolls to the end of the list. Export and the double-click
 * detail view both work from that stored report.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class ListadoBoletasHonorarios extends JDialog implements ActionListener, ItemListener, MouseListener
{
	/**
	 * Filter values chosen through their dialogs. Each stays set after its checkbox is cleared, so
	 * ticking the box again reuses the previous choice.
	 */
	private facturacion.ent.Supplier2 proveedor;
	private Periodo periodo;
	private reutil.Sucursal sucursal;
	private facturacion.ent.CostCenter centroCosto;
	/**
	 * Last successful query result, null until the first one. Export and detail read rows from it
	 * by the same index the table shows.
	 */
	private Informe reporte;
	private JButton btnCentroCosto;
	private JButton btnProveedor;
	private JButton btnConsultar;
	private JButton btnPeriodo;
	private JButton btnExportar;
	private JButton btnSucursal;
	private JCheckBox chkCentroCosto;
	private JCheckBox chkProveedor;
	private JCheckBox chkPeriodo;
	private JCheckBox chkSucursal;
	private JPanel panelPrincipal;
	private JPanel panelOpciones;
	private JPanel panelListado;
	private JPanel panelBotones;
	private JPanel panelFiltros;
	private JScrollPane scrollTotales;
	private JScrollPane scrollListado;
	private JTable tablaBoletas;
	private JTable tablaTotales;
	private JTextField txtCentroCosto;
	private JTextField txtProveedor;
	private JTextField txtPeriodo;
	private JTextField txtSucursal;

	public ListadoBoletasHonorarios(JFrame parent, boolean modal)
	{
		super(parent, modal);
		inicializarComponentes();
		habilitarBotones();
		UtilI.showWindow(this);
	}

	/**
	 * Only export depends on the report, so it is the one button toggled here.
	 */
	private void habilitarBotones()
	{
		btnExportar.setEnabled(reporte != null);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void inicializarComponentes() {

		panelPrincipal = new javax.swing.JPanel();
		panelOpciones = new javax.swing.JPanel();
		scrollTotales = new javax.swing.JScrollPane();
		tablaTotales = new javax.swing.JTable();
		panelFiltros = new javax.swing.JPanel();
		btnProveedor = new javax.swing.JButton();
		txtProveedor = new javax.swing.JTextField();
		btnPeriodo = new javax.swing.JButton();
		txtPeriodo = new javax.swing.JTextField();
		chkPeriodo = new javax.swing.JCheckBox();
		chkProveedor = new javax.swing.JCheckBox();
		chkSucursal = new javax.swing.JCheckBox();
		txtSucursal = new javax.swing.JTextField();
		btnSucursal = new javax.swing.JButton();
		panelBotones = new javax.swing.JPanel();
		btnConsultar = new javax.swing.JButton();
		btnExportar = new javax.swing.JButton();
		chkCentroCosto = new javax.swing.JCheckBox();
		txtCentroCosto = new javax.swing.JTextField();
		btnCentroCosto = new javax.swing.JButton();
		panelListado = new javax.swing.JPanel();
		scrollListado = new javax.swing.JScrollPane();
		tablaBoletas = new javax.swing.JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Boletas de Honorarios recibidas");

		panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
		panelPrincipal.setLayout(new java.awt.BorderLayout());

		panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		panelOpciones.setPreferredSize(new java.awt.Dimension(493, 183));
		panelOpciones.setLayout(new java.awt.BorderLayout());

		scrollTotales.setPreferredSize(new java.awt.Dimension(225, 402));

		tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		scrollTotales.setViewportView(tablaTotales);

		panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

		panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		btnProveedor.setText("...");
		btnProveedor.addActionListener(this);
		panelFiltros.add(btnProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 63, -1, -1));

		// Read-only like the other filter fields, so the displayed text changes only through a
		// chooser and matches the stored value.
		txtProveedor.setEditable(false);
		panelFiltros.add(txtProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 288, -1));

		btnPeriodo.setText("...");
		btnPeriodo.addActionListener(this);
		panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

		txtPeriodo.setEditable(false);
		panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));

		chkPeriodo.setText("Período Emisión");
		chkPeriodo.addItemListener(this);
		panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

		chkProveedor.setText("Proveedor");
		chkProveedor.addItemListener(this);
		panelFiltros.add(chkProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

		chkSucursal.setText("Sucursal");
		chkSucursal.addItemListener(this);
		panelFiltros.add(chkSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

		txtSucursal.setEditable(false);
		panelFiltros.add(txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 171, -1));

		btnSucursal.setText("...");
		btnSucursal.addActionListener(this);
		panelFiltros.add(btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 9, -1, -1));

		panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotones.add(btnConsultar);

		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotones.add(btnExportar);

		panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 126, 414, 27));

		chkCentroCosto.setText("Centro Costo");
		chkCentroCosto.addItemListener(this);
		panelFiltros.add(chkCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

		txtCentroCosto.setEditable(false);
		panelFiltros.add(txtCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 288, -1));

		btnCentroCosto.setText("...");
		btnCentroCosto.addActionListener(this);
		panelFiltros.add(btnCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 90, -1, -1));

		panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

		panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

		panelListado.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Listado de Boletas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		panelListado.setLayout(new java.awt.BorderLayout());

		tablaBoletas.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		// Clicks on the list are routed to abrirDetalle; no key listener is attached to this
		// table.
		tablaBoletas.addMouseListener(this);
		scrollListado.setViewportView(tablaBoletas);

		panelListado.add(scrollListado, java.awt.BorderLayout.CENTER);

		panelPrincipal.add(panelListado, java.awt.BorderLayout.CENTER);

		getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Each chooser button updates one filter, while Consultar and Exportar act on the report.
		if (ae.getSource()==btnProveedor)
			seleccionarProveedor(ae);
		else if (ae.getSource()==btnPeriodo)
			seleccionarPeriodo(ae);
		else if (ae.getSource()==btnSucursal)
			seleccionarSucursal(ae);
		else if (ae.getSource()==btnConsultar)
			consultar(ae);
		else if (ae.getSource()==btnExportar)
			exportar(ae);
		else if(ae.getSource()==btnCentroCosto)
			seleccionarCentroCosto(ae);
	}

	@Override
	public void itemStateChanged(ItemEvent ie)
	{
		// Each checkbox is routed to its own guard, so toggling one filter never touches the
		// others.
		if (ie.getSource()==chkPeriodo)
			limpiarPeriodo(ie);
		else if (ie.getSource()==chkProveedor)
			limpiarProveedor(ie);
		else if (ie.getSource()==chkSucursal)
			limpiarSucursal(ie);
		else if(ie.getSource() == chkCentroCosto)
	    limpiarCentroCosto(ie);
	}

	@Override
	public void mouseClicked(MouseEvent me)
	{
		if (me.getSource()==tablaBoletas)
			abrirDetalle(me);
	}

	@Override
	public void mouseEntered(MouseEvent me){}

	@Override
	public void mouseExited(MouseEvent me){}

	@Override
	public void mousePressed(MouseEvent me){}

	@Override
	public void mouseReleased(MouseEvent me){}

	private void abrirDetalle(MouseEvent me)
	{
		// Single clicks only select the row.
		if (me.getClickCount() != 2)
			return;
		int r = tablaBoletas.getSelectedRow();
		// The table is empty before the first query, so there is no selection and reporte is not
		// read while null.
		if (r == -1)
			return;
		// The document number comes from column 2 of the report row, while type and supplier come
		// from hidden extras of that row. All three are unboxed to int, so the report must hold
		// Integer values there.
		int prm_idDoc = (Integer)reporte.get(r, 2);
		int prm_idTipoDoc = (Integer)reporte.getExtra(r, "Tipo");
		int prm_idProveedor = (Integer)reporte.getExtra(r, "IdProveedor");
		new ReceiptQueryDialog(this, false, prm_idDoc, prm_idTipoDoc, prm_idProveedor);
	}

	private void exportar(ActionEvent ae)
	{
		try
		{
			// Exports the stored report to the named HTML file. Any exception is shown as an error
			// and the dialog stays open.
			reporte.exportar(this, "Informe_ListadoBoletasHonorariosRecibidas.html");
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
		}
	}

	private void limpiarProveedor(ItemEvent ie)
	{
		// Runs on every change of the box. Without a chosen supplier it forces the box off, which
		// is what lets consultar read proveedor.id without a null check.
		if (proveedor == null)
			chkProveedor.setSelected(false);
	}

	private void limpiarPeriodo(ItemEvent ie)
	{
		// Same guard for the period: the box cannot stay ticked before a period has been chosen.
		if (periodo == null)
			chkPeriodo.setSelected(false);
	}

	private void seleccionarPeriodo(ActionEvent ae)
	{
		// The current period is handed to the period dialog. A null from get() leaves the previous
		// period and checkbox unchanged.
		VObtPeriodo periodDialog = new VObtPeriodo(this, null,  periodo);
		if (periodDialog.get() == null)
			return;
		periodo = periodDialog.get();
		txtPeriodo.setText(""+periodo);
		chkPeriodo.setSelected(true);
	}

	private void consultar(ActionEvent ae)
	{
		// Each unticked filter is sent as -1, or as null for the period; ticked ones send the
		// stored value, which the checkbox guards keep non-null. For example, with only Sucursal
		// ticked for a branch whose id is 3, the call receives -1, null, 3, -1.
		int prm_idProveedor = -1;
		Periodo prm_rangoFechas = null;
		if (chkProveedor.isSelected())
			prm_idProveedor = proveedor.id;
		if (chkPeriodo.isSelected())
			prm_rangoFechas = periodo;
		int prm_idSucursal = -1;
		if (chkSucursal.isSelected())
			prm_idSucursal = sucursal.id;
                int prm_idCentroCosto = -1;
                if(chkCentroCosto.isSelected())
                    prm_idCentroCosto = centroCosto.id;
		try
		{
			// The second argument is fixed at 0; the remaining ones follow the order supplier,
			// period, branch, cost center.
			reporte = facturacion.app.AppContext.ReportService.listarBoletasHonorarios(facturacion.app.AppContext.Session, 0, prm_idProveedor, prm_rangoFechas, prm_idSucursal, prm_idCentroCosto);
		}
		catch (Exception ex)
		{
			// On error the previous report and tables stay as they were.
			UtilI.showError(this, ex);
			return;
		}
		// Per-column values for fillTable, eight entries for the listing's columns, handed over
		// together with the report.
		int[] letrasCol = {9, 10, 9, 31, 11, 10, 10, 10};
		UtilI.fillTable(tablaBoletas, letrasCol, reporte);
		// A very large vertical position moves the view toward the bottom of the freshly filled
		// list, bringing its last rows into view.
		scrollListado.getViewport().setViewPosition(new Point(0, 1000000));

		int[] ltr = {60, 40};
		// Totals come from the report's totals section and go into the two-column side table.
		UtilI.fillTable(tablaTotales, ltr, reporte.getInfTotales());
		habilitarBotones();
	}

	private void seleccionarProveedor(ActionEvent ae)
	{
		// Supplier chooser: a null selection changes nothing.
		SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this, true);
		if (supplierDialog.getSelected() == null)
			return;
		proveedor = (facturacion.ent.Supplier2) supplierDialog.getSelected();
		// Shows the supplier's name field, whereas the period field shows the period's string
		// form.
		txtProveedor.setText(proveedor.name);
		chkProveedor.setSelected(true);
	}

	/**
	 * Guard for the branch box, with the same rule as the other filters.
	 */
	private void limpiarSucursal(ItemEvent ie)
	{
		if (sucursal == null)
			chkSucursal.setSelected(false);
	}

	private void seleccionarSucursal(ActionEvent ae)
	{
		// Branch chooser: a null result leaves the branch filter unchanged.
		SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this, true);
		if (branchDialog.obtenerSucursal() == null)
			return;
		sucursal = (reutil.Sucursal) branchDialog.obtenerSucursal();
		txtSucursal.setText(sucursal.nombre);
		chkSucursal.setSelected(true);
	}

        /**
         * Guard for the cost-center box: it stays off until a cost center has been chosen.
         */
        private void limpiarCentroCosto(ItemEvent ie)
	{
		if (centroCosto == null)
			chkCentroCosto.setSelected(false);
	}

        private void seleccionarCentroCosto(ActionEvent ae)
	{
		// Cost-center chooser: the chosen value's id is what consultar sends while the box is
		// ticked.
		CostCenterDialog2 costCenterDialog = new CostCenterDialog2(this, true);
		if (costCenterDialog.getResult() == null)
			return;
		centroCosto = (facturacion.ent.CostCenter) costCenterDialog.getResult();
		txtCentroCosto.setText(centroCosto.name);
		chkCentroCosto.setSelected(true);
	}
}

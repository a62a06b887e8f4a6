/*
 * Modal prompt that collects a purchase-invoice number and whether it is electronic, without any
 * lookup. The constructor builds the controls, focuses the number field and shows the window.
 * Aceptar or Enter in the field validates the number and stores it with the chosen type. Cancel or
 * closing leaves both fields at -1 for the caller to read through getTipo and getNumero.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;

public class CompraDialog extends JDialog implements ActionListener, ItemListener, WindowListener
{
	/**
	 * Both stay -1 until aceptar succeeds. After that, tipo holds one of the two purchase types.
	 */
	private int tipo;
	private int numero;

	public CompraDialog(JDialog parent, boolean modal)
	{
		super(parent,modal);
		this.tipo = -1;
		this.numero = -1;

		construirComponentes();
		this.campoNumero.requestFocus();
		UtilI.showWindow(this);
	}

	/** Este método es llamado desde el constructor. */
	private void construirComponentes()
	{//GEN-BEGIN:initComponents
		grupoTipo = new javax.swing.ButtonGroup();
		panel = new javax.swing.JPanel();
		etiquetaTipo = new javax.swing.JLabel();
		botonAceptar = new javax.swing.JButton();
		etiquetaNumero = new javax.swing.JLabel();
		botonCancelar = new javax.swing.JButton();
		campoNumero = new javax.swing.JTextField();
		radioElectronica = new javax.swing.JRadioButton();
		radioNoElectronica = new javax.swing.JRadioButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Ingrese N\u00b0 de la Factura-de-Compra");
		addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		panel.setPreferredSize(new java.awt.Dimension(180, 200));
		panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		etiquetaTipo.setText("TIPO de documento :");
		etiquetaTipo.setVerticalAlignment(1);
		etiquetaTipo.setVerticalTextPosition(1);
		panel.add(etiquetaTipo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

		botonAceptar.setText("Aceptar");
		botonAceptar.addActionListener(this);

		panel.add(botonAceptar, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 171, -1, -1));

		etiquetaNumero.setText("N\u00famero :");
		panel.add(etiquetaNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

		botonCancelar.setText("Cancelar");
		botonCancelar.addActionListener(this);

		panel.add(botonCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 171, -1, -1));

		campoNumero.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		campoNumero.addActionListener(this);

		panel.add(campoNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 135, 81, -1));

		// radioElectronica starts ticked, so an untouched dialog yields compraElectronica.
		grupoTipo.add(radioElectronica);
		radioElectronica.setSelected(true);
		radioElectronica.setText("Electr\u00f3nica");
		radioElectronica.addItemListener(this);

		panel.add(radioElectronica, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 54, -1, -1));

		grupoTipo.add(radioNoElectronica);
		radioNoElectronica.setText("NO Electr\u00f3nica");
		radioNoElectronica.addItemListener(this);

		panel.add(radioNoElectronica, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 81, -1, -1));

		getContentPane().add(panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 279, 207));

		pack();
	}//GEN-END:initComponents

	/**
	 * Invocado cuando se produce un evento de acci\u00f3n
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == botonAceptar)
			aceptar(evt);
		else if (evt.getSource() == botonCancelar)
			cancelar(evt);
		else if (evt.getSource() == campoNumero)
			enviar(evt);
	}

	/**
	 * Invocado cuando se rechequea un item
	 */
	public void itemStateChanged(ItemEvent evt)
	{
		// Either radio moves focus back to the number field once it becomes selected.
		if (evt.getSource() == radioElectronica)
			enfocarSiElectronica(evt);
		else if (evt.getSource() == radioNoElectronica)
			enfocarSiNoElectronica(evt);
	}

	/**
	 * WindowListener
	 */
	public void windowActivated(WindowEvent evt){}

	public void windowClosed(WindowEvent evt){}

	/**
	 * A title-bar close goes to alCerrar, which leaves tipo and numero at -1.
	 */
	public void windowClosing(WindowEvent evt)
	{
		if (evt.getSource() == this)
			alCerrar(evt);
	}

	public void windowDeactivated(WindowEvent evt){}

	public void windowDeiconified(WindowEvent evt){}

	public void windowIconified(WindowEvent evt){}

	public void windowOpened(WindowEvent evt){}

	private void enfocarSiNoElectronica(ItemEvent evt)
	{
		if (radioNoElectronica.isSelected())
			campoNumero.requestFocus();
	}

	private void enfocarSiElectronica(ItemEvent evt)
	{
		if (radioElectronica.isSelected())
			campoNumero.requestFocus();
	}

	/**
	 * Enter in campoNumero arrives here. aceptar ignores its event, so null is passed.
	 */
	private void enviar(ActionEvent evt)
	{
		aceptar((ActionEvent)null);
	}

	/**
	 * The only check is Validador.esInt. On failure it warns and keeps the dialog open with the
	 * previous values unchanged. There is no commitEdits call, no separate empty-text branch and
	 * no focus request here, and the number is parsed as an int rather than a long.
	 */
	private void aceptar(ActionEvent evt)
	{
		if (!Validador.esInt(this.campoNumero.getText(),1))
		{
			UtilI.showWarning(this,"Ingrese un n\u00famero");
			return;
		}

		int numero = Integer.parseInt(this.campoNumero.getText());
		// Non-electronic is the fallback and is replaced only when radioElectronica is ticked. For
		// example, "512" with Electrónica ticked gives numero 512 and tipo compraElectronica.
		int tipo = DocumentTypes.compraNoElectronica;
		// establecer el tipo
		if (radioElectronica.isSelected()==true)
			tipo = DocumentTypes.compraElectronica;

		// Both fields are set together just before closing, so the caller sees either both -1 or
		// both filled.
		this.numero = numero;
		this.tipo = tipo;
		setVisible(false);
		dispose();
	}

	private void cancelar(ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}

	public int getTipo()
	{
		return this.tipo;
	}

	public int getNumero()
	{
		return this.numero;
	}

	private void alCerrar(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}


//GEN-BEGIN:variables
	// Variables declaration - do not modify
	private javax.swing.JButton botonAceptar;
	private javax.swing.JButton botonCancelar;
	private javax.swing.ButtonGroup grupoTipo;
	private javax.swing.JLabel etiquetaTipo;
	private javax.swing.JLabel etiquetaNumero;
	private javax.swing.JPanel panel;
	private javax.swing.JRadioButton radioElectronica;
	private javax.swing.JRadioButton radioNoElectronica;
	private javax.swing.JTextField campoNumero;
	// End of variables declaration//GEN-END:variables
}

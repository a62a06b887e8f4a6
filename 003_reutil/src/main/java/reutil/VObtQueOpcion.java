/*
 * Dialog that asks whether a document is annulled or deleted and reports the answer through two
 * boolean flags. Each choice button sets its own flag and then disposes the window, while Cancel
 * and the window close dispose it without setting either one. The caller reads seAnula() or
 * seElimina(), or the public fields of the same names, after the dialog has closed; both false
 * means no choice was made.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Permite seleccionar entre eliminar o anular.
 */
public class VObtQueOpcion extends JDialog implements ActionListener, WindowListener
{
	/** JButton */
	private JButton btnAnular;
	/** JButton */
	private JButton btnCancelar;
	/** JButton */
	private JButton btnEliminar;
	/** JLabel */
	private JLabel jLabel1;
	/** JLabel */
	private JLabel jLabel2;
	/** JLabel */
	private JLabel jLabel3;
	/** JLabel */
	private JLabel jLabel4;
	/** JLabel */
	private JLabel jLabel5;
	/** JLabel */
	private JLabel jLabel6;
	/** JLabel */
	private JLabel jLabel7;
	/** JLabel */
	private JLabel jLabel8;
	/** JPanel */
	private JPanel jPanel1;
	/** JPanel */
	private JPanel jPanel2;
	/** JLabel */
	private JLabel lblPregunta;

	/** si fue puesto a true internamente, fue porque aprete el botón Anular */
	public boolean seAnula=false;
	/** si fue puesto a true internamente, fue porque aprete el botón Eliminar */
	public boolean seElimina=false;

	/** Constructor */
	public VObtQueOpcion(JDialog padre, boolean modal)
	{
		super(padre,modal);
		
		// The widgets must exist before the window is shown, so the order is super,
		// initComponents, then showWindow.
		initComponents();
		
		// Shown from the constructor, so callers get a visible dialog just by creating it.
		UtilI.showWindow(this);
	}

	private void initComponents()
	{
		// All three buttons send their clicks to this dialog's actionPerformed; the labels only
		// carry the question and the explanation of each option.
		jPanel1 = new JPanel();
		lblPregunta = new JLabel();
		btnCancelar = new JButton();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jPanel2 = new JPanel();
		btnAnular = new JButton();
		btnEliminar = new JButton();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		jLabel8 = new JLabel();

		// Closing with the window button also reaches windowClosing, which disposes without
		// setting a flag.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Seleccione opción");
		addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		lblPregunta.setText("El documento original primero se ANULARÁ o ELIMINARÁ.");
		jPanel1.add(lblPregunta, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

		btnCancelar.setText("Cancelar");
		btnCancelar.addActionListener(this);
		jPanel1.add(btnCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 144, -1, -1));

		jLabel1.setText("Luego usted podrá reingresar/reemitir el documento.");
		jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

		jLabel2.setForeground(new java.awt.Color(0, 0, 255));
		jLabel2.setText("Seleccione opción :");
		jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

		btnAnular.setText("ANULAR");
		btnAnular.addActionListener(this);
		jPanel2.add(btnAnular);

		btnEliminar.setText("ELIMINAR");
		btnEliminar.addActionListener(this);
		jPanel2.add(btnEliminar);

		// The two choice buttons share a panel placed between the prompt and the Cancel button.
		jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 90, 252, 36));

		jLabel3.setForeground(new java.awt.Color(0, 0, 255));
		jLabel3.setText("Explicación:");
		jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

		jLabel4.setText("- Seleccione ANULAR si documento ya se imprimió.");
		jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 198, -1, -1));

		jLabel5.setText("Se emitirá un nuevo documento con otro número.");
		jPanel1.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 216, -1, -1));

		jLabel6.setText("- Seleccione ELIMINAR si documento no se ha impreso.");
		jPanel1.add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 243, -1, -1));

		jLabel7.setText("A continuación podrá corregirle sus datos e imprimir,");
		jPanel1.add(jLabel7, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 261, -1, -1));

		jLabel8.setText("manteniendo el mismo número.");
		jPanel1.add(jLabel8, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 279, -1, -1));

		jLabel8.getAccessibleContext().setAccessibleName("manteniendo el mismo número.");

		getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 387, 315));

		pack();
	}
	
	/**
	 * Dispatch by source identity; events from any other source are ignored.
	 */
	public void actionPerformed(ActionEvent evt)
	{	if( evt.getSource()==btnCancelar )
			btnCancelarActionPerformed(evt);
		else if( evt.getSource()==btnAnular )
			btnAnularActionPerformed(evt);
		else if( evt.getSource()==btnEliminar )
			btnEliminarActionPerformed(evt);
	}
	public void windowActivated(WindowEvent evt) {}
	public void windowClosed(WindowEvent evt)
	{}
	/** Listener para capturar botón del cierre de ventana. */
	public void windowClosing(WindowEvent evt)
	{	if( evt.getSource() == this )
			closeDialog(evt);
	}
	public void windowDeactivated(WindowEvent evt)
	{}
	public void windowDeiconified(WindowEvent evt) 
	{}
	public void windowIconified(WindowEvent evt) 
	{}
	public void windowOpened(WindowEvent evt) 
	{}

	private void btnEliminarActionPerformed(ActionEvent evt)
	{	seElimina=true;
		// Only seElimina is set, so seAnula keeps its false value for this answer.
		setVisible(false);
		dispose();
	}

	private void btnAnularActionPerformed(ActionEvent evt)
	{	seAnula=true;
		// The flag is set before dispose, so it is already true when the caller reads it after the
		// dialog closes.
		setVisible(false);
		dispose();
	}

	/** devuelve true si se apretó Anular */
	public boolean seAnula()
	{	return seAnula;
	}
	
	/** devuelve true si se apretó Eliminar */
	public boolean seElimina()
	{	return seElimina;
	}

	/** cierra la ventana cuando se hace click en la X de la ventana */
	private void closeDialog(WindowEvent evt)
	{	setVisible(false);
		// Same outcome as Cancel: both flags keep their false starting values.
		dispose();
	}

	private void btnCancelarActionPerformed(ActionEvent evt)
	{
		// Cancel sets neither flag, so the caller sees both false and can treat that as no choice.
		setVisible(false);
		dispose();
	}
}

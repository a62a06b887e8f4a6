package reutil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Muestra un informe entre un mensaje arriba y una pregunta abajo, y pide aceptar o cancelar.
 * getOption() da ACCEPT solo si se aceptó; cerrar la ventana cuenta como cancelar.
 */
public class TableConfirmDialog extends JDialog implements ActionListener {
	public static final int CANCEL = 0;
	public static final int ACCEPT = 1;
	private int opcion = CANCEL;
	private JButton btnAceptar = new JButton("Aceptar");
	private JButton btnCancelar = new JButton("Cancelar");

	public TableConfirmDialog(Component padre, boolean modal, String titulo, String mensajeArriba, String pregunta,
			Informe inf, int[] anchos) {
		super(padre instanceof Window ? (Window) padre : SwingUtilities.getWindowAncestor(padre),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setTitle(titulo);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JTable tabla = new JTable();
		UtilI.llenarTabla(tabla, anchos, inf);
		JPanel abajo = new JPanel();
		abajo.setLayout(new BoxLayout(abajo, BoxLayout.Y_AXIS));
		JPanel pPregunta = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pPregunta.add(new JLabel(pregunta));
		JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.CENTER, 16, 5));
		pBotones.add(btnAceptar);
		pBotones.add(btnCancelar);
		abajo.add(pPregunta);
		abajo.add(pBotones);
		btnAceptar.addActionListener(this);
		btnCancelar.addActionListener(this);
		getContentPane().add(new JLabel(mensajeArriba), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(tabla), BorderLayout.CENTER);
		getContentPane().add(abajo, BorderLayout.SOUTH);
		pack();
		UtilI.mostrarCentrado(this);
	}

	public void actionPerformed(ActionEvent evt) {
		opcion = evt.getSource() == btnAceptar ? ACCEPT : CANCEL;
		dispose();
	}

	public int getOption() {
		return opcion;
	}
}

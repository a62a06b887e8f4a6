package reutil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Muestra un texto para editarlo. modo es el del formulario que lo llama (1 listo para agregar,
 * 2 listo para modificar, 3 agregando, 4 modificando): solo en 3 y 4 el texto se puede cambiar.
 * conSaltoDeLinea parte las líneas largas a lo ancho de la ventana. getText() da el texto al
 * aceptar, o null si se cancela o se cierra la ventana.
 */
public class TextEditor extends JDialog implements ActionListener {
	private String texto = null;
	private JTextArea txtTexto = new JTextArea(10, 50);
	private JButton btnAceptar = new JButton("Aceptar");
	private JButton btnCancelar = new JButton("Cancelar");

	public TextEditor(Component padre, boolean modal, String titulo, String texto, int modo, boolean conSaltoDeLinea) {
		super(padre instanceof Window ? (Window) padre : SwingUtilities.getWindowAncestor(padre),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setTitle(titulo);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		txtTexto.setText(texto == null ? "" : texto);
		txtTexto.setEditable(modo == 3 || modo == 4);
		txtTexto.setLineWrap(conSaltoDeLinea);
		txtTexto.setWrapStyleWord(conSaltoDeLinea);
		JPanel botones = new JPanel(new FlowLayout(FlowLayout.CENTER, 16, 5));
		botones.add(btnAceptar);
		botones.add(btnCancelar);
		btnAceptar.addActionListener(this);
		btnCancelar.addActionListener(this);
		getContentPane().add(new JScrollPane(txtTexto), BorderLayout.CENTER);
		getContentPane().add(botones, BorderLayout.SOUTH);
		pack();
		UtilI.mostrarCentrado(this);
	}

	public void actionPerformed(ActionEvent evt) {
		texto = evt.getSource() == btnAceptar ? txtTexto.getText() : null;
		dispose();
	}

	public String getText() {
		return texto;
	}
}

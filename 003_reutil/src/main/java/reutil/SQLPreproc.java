package reutil;

/** Interface a ser implementada por objetos que describen un preprocesamiento a sentenciar SQL */

public interface SQLPreproc
{
/**
 * Receives the user, the SQL text and its position in the sequence.
 */
public String getSQLProc(Usuario usuario,String SQL,int posicionEnSecuencia);
}

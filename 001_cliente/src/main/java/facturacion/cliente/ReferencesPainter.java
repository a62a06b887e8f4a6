/*
 * Draws the references section of a printed document and reports its height, both driven by the
 * list of Anulacion references in the document held by the shared ElectronicPrinter. dibujar and
 * getAlto must choose the same layout, or the reserved space and the drawn lines disagree. An
 * empty list draws nothing. When an invoice has eight or more references, all of the grouped type
 * or all of the bulk type, a compact numbers-only list is drawn at seven per row. In every other
 * case a two-column list is drawn with type name, number, date and reason. All vertical positions
 * use one row pitch, measured from the _y passed in.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;

import facturacion.app.AppContext;
import facturacion.ent.Anulacion;
import facturacion.ent.DocumentTypes;
import reutil.GraficoTexto;

class ReferencesPainter extends
				reutil.SeccionDocLibre
{

				/**
				 * Gives access to the document being printed and its settings; the painter keeps
				 * no state of its own.
				 */
				final ElectronicPrinter report;
				ReferencesPainter(ElectronicPrinter electronicprinter)
				{
								super();
								report = electronicprinter;
				}

				public void dibujar(GraficoTexto printer, int _y)
				{
								printer.setColor(Color.black);
								// An empty list draws nothing, though getAlto still reserves 5 for
								// it.
								if(report.documento.references.size() <= 0)
								{
								} else
								if(DocumentTypes.isInvoice(report.documento.documentType) && report.documento.references.size() >= 8 && Anulacion.countWithType(report.documento.references, "" + DocumentTypes.GROUPED_REFERENCE_TYPE) == report.documento.references.size())
								{
												printer.setFont(new Font("Tahoma", 1, 7));
												printer.drawString("Referencias:", report.settings.aPixeles(14), _y + report.settings.aPixeles(2));
												printer.setFont(new Font("Tahoma", 0, report.settings.referenceFontSize));
												// The type label comes from the first reference,
												// which stands for all of them because every entry
												// was checked to have the same type.
												printer.drawString((new StringBuilder()).append("para todas las siguientes, tipo de documento es: ").append(DocumentTypes.getName(((Anulacion)report.documento.references.get(0)).type)).toString(), report.settings.aPixeles(18), _y + report.settings.aPixeles(5));
												String s = "";
												// all references share one type: list only numbers, seven per line
												for(int k = 0; k < report.documento.references.size(); k++)
												{
																if(s.length() > 0)
																				s = s + ", ";
																Anulacion anulacion = (Anulacion)report.documento.references.get(k);
																s = s + (new StringBuilder()).append("N\260").append(anulacion.number).append("(").append(anulacion.date).append(")").toString();
																// A line is flushed after every seventh entry (k =
																// 6, 13, ...) and after the last one, and row 1 +
																// k/7 places it below the type line. Example: 8
																// references draw row 1 with k from 0 to 6 and row 2
																// with k = 7.
																if(k > 0 && (k + 1) % 7 == 0 || k == report.documento.references.size() - 1)
																{
																				// Row pitch is mm(3) + referenceFontSize - 4, the same
																				// in every layout and in referencesHeight.
																				printer.drawString(s, report.settings.aPixeles(18), _y + report.settings.aPixeles(5) + (report.settings.aPixeles(3) + report.settings.referenceFontSize - 4) * (1 + k / 7));
																				s = "";
																}
												}

								} else
								if(DocumentTypes.isInvoice(report.documento.documentType) && report.documento.references.size() >= 8 && Anulacion.countWithType(report.documento.references, "" + DocumentTypes.BULK_REFERENCE_TYPE) == report.documento.references.size())
								{
												// Same layout as the grouped branch; the only
												// difference is the type every reference must share.
												printer.setFont(new Font("Tahoma", 1, 7));
												printer.drawString("Referencias:", report.settings.aPixeles(14), _y + report.settings.aPixeles(2));
												printer.setFont(new Font("Tahoma", 0, report.settings.referenceFontSize));
												printer.drawString((new StringBuilder()).append("para todas las siguientes, tipo de documento es: ").append(DocumentTypes.getName(((Anulacion)report.documento.references.get(0)).type)).toString(), report.settings.aPixeles(18), _y + report.settings.aPixeles(5));
												String s1 = "";
												for(int l = 0; l < report.documento.references.size(); l++)
												{
																if(s1.length() > 0)
																				s1 = s1 + ", ";
																Anulacion anulacion1 = (Anulacion)report.documento.references.get(l);
																s1 = s1 + (new StringBuilder()).append("N\260").append(anulacion1.number).append("(").append(anulacion1.date).append(")").toString();
																if(l > 0 && (l + 1) % 7 == 0 || l == report.documento.references.size() - 1)
																{
																				printer.drawString(s1, report.settings.aPixeles(18), _y + report.settings.aPixeles(5) + (report.settings.aPixeles(3) + report.settings.referenceFontSize - 4) * (1 + l / 7));
																				s1 = "";
																}
												}

								} else
								{
												printer.setFont(new Font("Tahoma", 1, 7));
												printer.drawString("Referencias:", report.settings.aPixeles(14), _y + report.settings.aPixeles(2));
												printer.setFont(new Font("Tahoma", 0, report.settings.referenceFontSize));
												// two columns; the first one takes the extra entry when the count is odd
												int _outP = report.documento.references.size() / 2;
												// i is the left column's size, n/2 rounded up.
												// Example: 7 references give 3 + 1 = 4, so entries 0
												// to 3 go left and entries 4 to 6 go right, on rows
												// 0 to 2.
												int i = _outP + (report.documento.references.size() - _outP * 2);
												for(int j = 0; j < report.documento.references.size(); j++)
												{
																Anulacion anulacion = (Anulacion)report.documento.references.get(j);
																String s2 = DocumentTypes.getName(anulacion.type);
																// A "SET" type, in any letter case, is labelled with
																// that literal text.
																if(anulacion.type.equalsIgnoreCase("SET"))
																				s2 = "SET";
																// When the local name is empty or the generic
																// "Otro", the catalog service is asked; a failure is
																// only printed, and a null or empty answer falls
																// back to the raw type code.
																if(s2.length() == 0 || s2.equals("Otro"))
																{
																				try
																				{
																								s2 = AppContext.CatalogService.getTypeDescription(AppContext.Session, anulacion.type);
																				}
																				catch(Exception exception)
																				{
																								exception.printStackTrace();
																				}
																				if(s2 == null || s2.length() == 0)
																								s2 = anulacion.type;
																}
																String motivo = anulacion.reason;
																// The reason is cut to at most 30 characters.
																if(motivo.length() > 30)
																				motivo = motivo.substring(0, 30);
																String s3 = (new StringBuilder()).append(s2).append(" N\260").append(anulacion.number).append(" (").append(anulacion.date).append(")").toString();
																// A number of "0" shows as "(varios)" on invoices
																// and stays 0 on other document types; the else
																// binds to the inner if.
																if(anulacion.number.equals("0"))
																				if(DocumentTypes.isInvoice(report.documento.documentType))
																								s3 = (new StringBuilder()).append(s2).append(" N\260(varios) (").append(anulacion.date).append(")").toString();
																				else
																								s3 = (new StringBuilder()).append(s2).append(" N\2600 (").append(anulacion.date).append(")").toString();
																// The reason part is appended only when it is
																// non-empty.
																if(motivo.length() > 0)
																				s3 = (new StringBuilder()).append(s3).append(", motivo: ").append(motivo).toString();
																// The left column at aPixeles(18) uses row j; the
																// right column at aPixeles(107) restarts at row 0
																// through j - i.
																if(j < i)
																				printer.drawString(s3, report.settings.aPixeles(18), _y + report.settings.aPixeles(5) + (report.settings.aPixeles(3) + report.settings.referenceFontSize - 4) * j);
																else
																				printer.drawString(s3, report.settings.aPixeles(107), _y + report.settings.aPixeles(5) + (report.settings.aPixeles(3) + report.settings.referenceFontSize - 4) * (j - i));
												}

								}
				}

				public int getAlto(GraficoTexto printer, int _y)
				{
								// Must mirror the branch choice in dibujar; the two compact
								// branches are merged into one condition here because they share a
								// layout.
								int j = 0;
								// The empty case reserves 5 as a raw value, not converted with
								// mm().
								if(report.documento.references.size() == 0)
												return 5;
								if(DocumentTypes.isInvoice(report.documento.documentType) && report.documento.references.size() >= 8 && (Anulacion.countWithType(report.documento.references, "" + DocumentTypes.GROUPED_REFERENCE_TYPE) == report.documento.references.size() || Anulacion.countWithType(report.documento.references, "" + DocumentTypes.BULK_REFERENCE_TYPE) == report.documento.references.size()))
								{
												// The loop returns on its last index, which this
												// branch always reaches since it needs eight or more
												// references; the value returned does not depend on
												// _y.
												j = _y + report.settings.aPixeles(5);
												for(int k = 0; k < report.documento.references.size(); k++)
												{
																Anulacion anulacion = (Anulacion)report.documento.references.get(k);
																// Height is the header offset plus 1 + (n-1)/7 rows
																// plus a bottom margin of mm(3) + 1. Example:
																// 8 references give 2 rows.
																if(k == report.documento.references.size() - 1)
																				return report.settings.aPixeles(5) + (report.settings.aPixeles(3) + report.settings.referenceFontSize - 4) * (1 + k / 7) + report.settings.aPixeles(3) + 1;
												}

								} else
								{
												int _outP = report.documento.references.size() / 2;
												int i = _outP + (report.documento.references.size() - _outP * 2);
												// Sized by the left column, which is the taller one:
												// the first line at mm(5), then i-1 pitches,
												// then the margin. Example: 5 references give i = 3,
												// so two pitches.
												return report.settings.aPixeles(5) + (report.settings.aPixeles(3) + report.settings.referenceFontSize - 4) * (i - 1) + report.settings.aPixeles(3) + 1;
								}
								return j;
				}
}

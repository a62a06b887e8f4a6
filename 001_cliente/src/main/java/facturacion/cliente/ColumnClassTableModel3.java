/*
 * Table model for QuotationDialog built from data and column arrays, whose third column reports
 * Boolean so the table draws it as check boxes.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class ColumnClassTableModel3 extends DefaultTableModel {

            ColumnClassTableModel3(QuotationDialog owner, final Object[][] DATA_ARRAY, final Object[] COLUMN_ARRAY) {
                super(DATA_ARRAY, COLUMN_ARRAY);
                this.owner = owner;
            }

            /**
             * Indexed by column number: 0 and 1 are Object, 2 is Boolean; the array holds three
             * entries.
             */
            Class[] columnClasses = { Object.class, Object.class, Boolean.class };
			
            public Class getColumnClass(int i) {
                return columnClasses[i];
            }
            final QuotationDialog owner;
        }

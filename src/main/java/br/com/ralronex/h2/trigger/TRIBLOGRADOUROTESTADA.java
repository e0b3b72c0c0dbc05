/*
 * Reconciles eight references of a row, each kept both as an *_IDKEY column and as legacy code
 * columns, against LOGRADOURO, TRIBSETOR and TRIBLOGRADOUROTRECHO. Every group follows one
 * pattern: a changed id column pulls the legacy codes from the referenced table, and otherwise
 * changed legacy codes pull the id. The blocks run in the order written, and several name the same
 * target column. CIDADE appears in three LOGRADOURO blocks, DISTRITO in five, and SETORTRECHOFINAL
 * and SETORTRECHOINICIAL in two each. All 24 flags are taken before the first attrBySql call, so
 * they reflect only the incoming row.
 */
package br.com.ralronex.h2.trigger;

import br.com.ralronex.h2.trigger.support.TriggerBase;

import java.sql.Connection;

public class TRIBLOGRADOUROTESTADA extends TriggerBase {
	@Override
	public void fireTrigger(Connection conn, Object[] oldRow, Object[] newRow) {
		// DELIMITACAOFINAL is looked up in LOGRADOURO together with the row's CIDADE, so a change
		// to CIDADE alone also raises this group's legacy flag.
		boolean hasChangedDELIMITACAOFINALIDKEY = this.hasChanged("CIDADE,DELIMITACAOFINAL,DELIMITACAOFINAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegDELIMITACAOFINALIDKEY = this.hasChanged("CIDADE,DELIMITACAOFINAL", oldRow, newRow);
		boolean hasChangedIdDELIMITACAOFINALIDKEY = this.hasChanged("DELIMITACAOFINAL_IDKEY", oldRow, newRow);

		// Same shape as the final delimitation, for DELIMITACAOINICIAL, and again sharing CIDADE.
		boolean hasChangedDELIMITACAOINICIALIDKE = this.hasChanged("CIDADE,DELIMITACAOINICIAL,DELIMITACAOINICIAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegDELIMITACAOINICIALIDKE = this.hasChanged("CIDADE,DELIMITACAOINICIAL", oldRow, newRow);
		boolean hasChangedIdDELIMITACAOINICIALIDKE = this.hasChanged("DELIMITACAOINICIAL_IDKEY", oldRow, newRow);

		// The plain street reference uses the same CIDADE column as both delimitations.
		boolean hasChangedLOGRADOUROIDKEY = this.hasChanged("CIDADE,LOGRADOURO,LOGRADOURO_IDKEY", oldRow, newRow);
		boolean hasChangedLegLOGRADOUROIDKEY = this.hasChanged("CIDADE,LOGRADOURO", oldRow, newRow);
		boolean hasChangedIdLOGRADOUROIDKEY = this.hasChanged("LOGRADOURO_IDKEY", oldRow, newRow);

		// SETORTRECHOFINAL and SETORTRECHOINICIAL are matched against TRIBSETOR's SETOR, each
		// paired with the row's DISTRITO.
		boolean hasChangedSETORTRECHOFINALIDKEY = this.hasChanged("DISTRITO,SETORTRECHOFINAL,SETORTRECHOFINAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegSETORTRECHOFINALIDKEY = this.hasChanged("DISTRITO,SETORTRECHOFINAL", oldRow, newRow);
		boolean hasChangedIdSETORTRECHOFINALIDKEY = this.hasChanged("SETORTRECHOFINAL_IDKEY", oldRow, newRow);

		boolean hasChangedSETORTRECHOINICIALIDKE = this.hasChanged("DISTRITO,SETORTRECHOINICIAL,SETORTRECHOINICIAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegSETORTRECHOINICIALIDKE = this.hasChanged("DISTRITO,SETORTRECHOINICIAL", oldRow, newRow);
		boolean hasChangedIdSETORTRECHOINICIALIDKE = this.hasChanged("SETORTRECHOINICIAL_IDKEY", oldRow, newRow);

		// The stretch references use three legacy columns. The plain LOGRADOUROTRECHO uses SETOR,
		// while the final and initial stretches reuse SETORTRECHOFINAL and SETORTRECHOINICIAL as
		// their sector part.
		boolean hasChangedLOGRADOUROTRECHOIDKEY = this.hasChanged("DISTRITO,SETOR,LOGRADOUROTRECHO,LOGRADOUROTRECHO_IDKEY", oldRow, newRow);
		boolean hasChangedLegLOGRADOUROTRECHOIDKEY = this.hasChanged("DISTRITO,SETOR,LOGRADOUROTRECHO", oldRow, newRow);
		boolean hasChangedIdLOGRADOUROTRECHOIDKEY = this.hasChanged("LOGRADOUROTRECHO_IDKEY", oldRow, newRow);

		boolean hasChangedLOGRADOUROTRECHOFINALI = this.hasChanged("DISTRITO,SETORTRECHOFINAL,LOGRADOUROTRECHOFINAL,LOGRADOUROTRECHOFINAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegLOGRADOUROTRECHOFINALI = this.hasChanged("DISTRITO,SETORTRECHOFINAL,LOGRADOUROTRECHOFINAL", oldRow, newRow);
		boolean hasChangedIdLOGRADOUROTRECHOFINALI = this.hasChanged("LOGRADOUROTRECHOFINAL_IDKEY", oldRow, newRow);

		boolean hasChangedLOGRADOUROTRECHOINICIA = this.hasChanged("DISTRITO,SETORTRECHOINICIAL,LOGRADOUROTRECHOINICIAL,LOGRADOUROTRECHOINICIAL_IDKEY", oldRow, newRow);
		boolean hasChangedLegLOGRADOUROTRECHOINICIA = this.hasChanged("DISTRITO,SETORTRECHOINICIAL,LOGRADOUROTRECHOINICIAL", oldRow, newRow);
		boolean hasChangedIdLOGRADOUROTRECHOINICIA = this.hasChanged("LOGRADOUROTRECHOINICIAL_IDKEY", oldRow, newRow);
		
		// keep each IDKEY reference and its legacy key columns in sync, the IDKEY taking precedence
		if(hasChangedDELIMITACAOFINALIDKEY){
			if(hasChangedIdDELIMITACAOFINALIDKEY){
				// Columns pair by position: LOGRADOURO's CIDADE with CIDADE, and its LOGRADOURO
				// with DELIMITACAOFINAL.
				this.attrBySql(conn, "SELECT CIDADE,LOGRADOURO FROM LOGRADOURO WHERE IDKEY = ?",
					newRow, "DELIMITACAOFINAL_IDKEY", "CIDADE,DELIMITACAOFINAL");
			}else if(hasChangedLegDELIMITACAOFINALIDKEY){
				// Example: if only DELIMITACAOFINAL changed, the placeholders take CIDADE then
				// DELIMITACAOFINAL, and the selected IDKEY pairs with DELIMITACAOFINAL_IDKEY. If
				// DELIMITACAOFINAL_IDKEY had also changed, the branch above would run instead.
				this.attrBySql(conn, "SELECT IDKEY FROM LOGRADOURO WHERE CIDADE = ? AND LOGRADOURO = ?",
					newRow, "CIDADE,DELIMITACAOFINAL", "DELIMITACAOFINAL_IDKEY");
			}
		}
		
		if(hasChangedDELIMITACAOINICIALIDKE){
			if(hasChangedIdDELIMITACAOINICIALIDKE){
				// Same query as the final delimitation, with DELIMITACAOINICIAL taking the
				// LOGRADOURO value.
				this.attrBySql(conn, "SELECT CIDADE,LOGRADOURO FROM LOGRADOURO WHERE IDKEY = ?",
					newRow, "DELIMITACAOINICIAL_IDKEY", "CIDADE,DELIMITACAOINICIAL");
			}else if(hasChangedLegDELIMITACAOINICIALIDKE){
				this.attrBySql(conn, "SELECT IDKEY FROM LOGRADOURO WHERE CIDADE = ? AND LOGRADOURO = ?",
					newRow, "CIDADE,DELIMITACAOINICIAL", "DELIMITACAOINICIAL_IDKEY");
			}
		}
		
		if(hasChangedLOGRADOUROIDKEY){
			if(hasChangedIdLOGRADOUROIDKEY){
				this.attrBySql(conn, "SELECT CIDADE,LOGRADOURO FROM LOGRADOURO WHERE IDKEY = ?",
					newRow, "LOGRADOURO_IDKEY", "CIDADE,LOGRADOURO");
			}else if(hasChangedLegLOGRADOUROIDKEY){
				// This lookup runs only when LOGRADOURO_IDKEY is unchanged, for example when
				// CIDADE alone changed.
				this.attrBySql(conn, "SELECT IDKEY FROM LOGRADOURO WHERE CIDADE = ? AND LOGRADOURO = ?",
					newRow, "CIDADE,LOGRADOURO", "LOGRADOURO_IDKEY");
			}
		}
		
		if(hasChangedSETORTRECHOFINALIDKEY){
			if(hasChangedIdSETORTRECHOFINALIDKEY){
				// TRIBSETOR's DISTRITO and SETOR pair with DISTRITO and SETORTRECHOFINAL. The
				// row's own SETOR column is not a target here.
				this.attrBySql(conn, "SELECT DISTRITO,SETOR FROM TRIBSETOR WHERE IDKEY = ?",
					newRow, "SETORTRECHOFINAL_IDKEY", "DISTRITO,SETORTRECHOFINAL");
			}else if(hasChangedLegSETORTRECHOFINALIDKEY){
				this.attrBySql(conn, "SELECT IDKEY FROM TRIBSETOR WHERE DISTRITO = ? AND SETOR = ?",
					newRow, "DISTRITO,SETORTRECHOFINAL", "SETORTRECHOFINAL_IDKEY");
			}
		}
		
		if(hasChangedSETORTRECHOINICIALIDKE){
			if(hasChangedIdSETORTRECHOINICIALIDKE){
				this.attrBySql(conn, "SELECT DISTRITO,SETOR FROM TRIBSETOR WHERE IDKEY = ?",
					newRow, "SETORTRECHOINICIAL_IDKEY", "DISTRITO,SETORTRECHOINICIAL");
			}else if(hasChangedLegSETORTRECHOINICIALIDKE){
				// The placeholders take DISTRITO then SETORTRECHOINICIAL, matching the WHERE
				// clause order.
				this.attrBySql(conn, "SELECT IDKEY FROM TRIBSETOR WHERE DISTRITO = ? AND SETOR = ?",
					newRow, "DISTRITO,SETORTRECHOINICIAL", "SETORTRECHOINICIAL_IDKEY");
			}
		}
		
		if(hasChangedLOGRADOUROTRECHOIDKEY){
			if(hasChangedIdLOGRADOUROTRECHOIDKEY){
				// Only this block pairs TRIBLOGRADOUROTRECHO's SETOR with the row's SETOR column.
				this.attrBySql(conn, "SELECT DISTRITO,SETOR,LOGRADOUROTRECHO FROM TRIBLOGRADOUROTRECHO WHERE IDKEY = ?",
					newRow, "LOGRADOUROTRECHO_IDKEY", "DISTRITO,SETOR,LOGRADOUROTRECHO");
			}else if(hasChangedLegLOGRADOUROTRECHOIDKEY){
				this.attrBySql(conn, "SELECT IDKEY FROM TRIBLOGRADOUROTRECHO WHERE DISTRITO = ? AND SETOR = ? AND LOGRADOUROTRECHO = ?",
					newRow, "DISTRITO,SETOR,LOGRADOUROTRECHO", "LOGRADOUROTRECHO_IDKEY");
			}
		}
		
		if(hasChangedLOGRADOUROTRECHOFINALI){
			if(hasChangedIdLOGRADOUROTRECHOFINALI){
				// Here TRIBLOGRADOUROTRECHO's SETOR pairs with SETORTRECHOFINAL and its
				// LOGRADOUROTRECHO with LOGRADOUROTRECHOFINAL. This block therefore also targets a
				// column named by the SETORTRECHOFINAL block above.
				this.attrBySql(conn, "SELECT DISTRITO,SETOR,LOGRADOUROTRECHO FROM TRIBLOGRADOUROTRECHO WHERE IDKEY = ?",
					newRow, "LOGRADOUROTRECHOFINAL_IDKEY", "DISTRITO,SETORTRECHOFINAL,LOGRADOUROTRECHOFINAL");
			}else if(hasChangedLegLOGRADOUROTRECHOFINALI){
				this.attrBySql(conn, "SELECT IDKEY FROM TRIBLOGRADOUROTRECHO WHERE DISTRITO = ? AND SETOR = ? AND LOGRADOUROTRECHO = ?",
					newRow, "DISTRITO,SETORTRECHOFINAL,LOGRADOUROTRECHOFINAL", "LOGRADOUROTRECHOFINAL_IDKEY");
			}
		}
		
		if(hasChangedLOGRADOUROTRECHOINICIA){
			if(hasChangedIdLOGRADOUROTRECHOINICIA){
				// As the last block, this is the final lookup to name DISTRITO and
				// SETORTRECHOINICIAL as targets when LOGRADOUROTRECHOINICIAL_IDKEY changed.
				this.attrBySql(conn, "SELECT DISTRITO,SETOR,LOGRADOUROTRECHO FROM TRIBLOGRADOUROTRECHO WHERE IDKEY = ?",
					newRow, "LOGRADOUROTRECHOINICIAL_IDKEY", "DISTRITO,SETORTRECHOINICIAL,LOGRADOUROTRECHOINICIAL");
			}else if(hasChangedLegLOGRADOUROTRECHOINICIA){
				this.attrBySql(conn, "SELECT IDKEY FROM TRIBLOGRADOUROTRECHO WHERE DISTRITO = ? AND SETOR = ? AND LOGRADOUROTRECHO = ?",
					newRow, "DISTRITO,SETORTRECHOINICIAL,LOGRADOUROTRECHOINICIAL", "LOGRADOUROTRECHOINICIAL_IDKEY");
			}
		}
	}
}

/*
 * Contract for one integration kind: it provides the list SQL, a matching count SQL and a mapper
 * that turns each row into T, each chosen per database type.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao;

import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

public interface ClassificacaoIntegracaoFintelSgo<T> {
	
	public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType);
	
	public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType);
	
	public RowMapper<T> getMapper(DatabaseType databaseType);

}

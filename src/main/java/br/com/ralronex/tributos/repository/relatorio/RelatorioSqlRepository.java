/*
 * Read-only repository for RelatorioSql entities that adds one derived query for fetching a
 * report's SQL rows.
 */
package br.com.ralronex.tributos.repository.relatorio;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.relatorio.RelatorioSql;
import br.com.ralronex.tributos.domain.relatorio.RelatorioSqlPK;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;

import java.util.List;

public interface RelatorioSqlRepository extends ReadOnlyRepository<RelatorioSql, RelatorioSqlPK> {

	/**
	 * The derived query matches the three properties named in the method and sorts ascending by
	 * IdSql; when nothing matches, it returns an empty list.
	 */
	List<RelatorioSql> findByIdModuloAndIdTipoRelatorioAndIdRelatorioOrderByIdSql(String string, TipoRelatorio tipo,
			Integer idRelatorio);

}

/*
 * Reads a summary for one entidade and exercicio with a single native SQL query over aise schema
 * tables, returning raw Object[] rows rather than mapped entities. Each row merges the
 * tribarrecadacaoanual record, its trib_job_execution status and the tribprevisaoarrecadacao
 * value. It also carries the previous exercicio's record and monthly totals, and sums over the
 * current exercicio's monthly actual and forecast tables. Callers read values by position, so the
 * order of the select list is part of the contract.
 */
package br.com.ralronex.tributos.repository.relatoriogerencial;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnual;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. The inherited CRUD methods work on ArrecadacaoAnual,
 * while the custom query below bypasses the entity mapping entirely.
 */
@Repository
public interface ArrecadacaoAnualRepository extends CrudRepository<ArrecadacaoAnual, ArrecadacaoAnualId> {

	/**
	 * Grouping by every non-aggregated column of a, b, d and tje collapses the monthly join rows
	 * into one row per distinct combination of those values. Left joins keep the row when status,
	 * forecast or prior-year data is missing; those columns then come back null, and sums over no
	 * matched rows are null rather than zero. The four scalar subqueries sum the previous year's
	 * monthly values: for exercicio 2024 they read rows with exercicio 2023. Forecast rows k join
	 * on c.mes, so a forecast month with no matching c row is not summed.
	 */
	@Query(value = "select a.entidade,\n"
	        + "       a.exercicio,\n"
	        + "       a.lancamentoanual,\n"
	        + "       b.lancamentoanual as PrevisaoLancamentoAnual,\n"
	        + "       a.qtdecadastrolancamento,\n"
	        + "       a.qtdecadastrorenuncia,\n"
	        + "       a.qtdecadastrorenunciazerado,\n"
	        + "       a.qtdecadastrocancelado,\n"
	        + "       a.qtdecadastrorestantearrecadar,\n"
	        + "       a.qtdecadastrodesconto,\n"
	        + "       d.lancamentoanual as lancamentoanterior,\n"
	        + "       a.qtdecadastroparcano as qtdecadastroparcelado,\n"
	        + "       a.ultimomovimento,\n"
	        + "       a.idjob,\n"
	        + "       tje.status,\n"
	        + "       (select sum(i.revisoes) from aise.tribarrecadacaoanualmes i\n"
	        + "        where i.entidade = a.entidade and i.exercicio = a.exercicio-1) as revisoesanteriores,\n"
	        + "       (select sum(f.desconto) from aise.tribarrecadacaoanualmes f\n"
	        + "        where f.entidade = a.entidade and f.exercicio = a.exercicio-1) as descontoanterior,\n"
	        + "       (select sum(g.arrecadacaovista) from aise.tribarrecadacaoanualmes g\n"
	        + "        where g.entidade = a.entidade and g.exercicio = a.exercicio-1)as arrecadacaovistaanterior,\n"
	        + "       (select sum(h.arrecadacaoparcelado) from aise.tribarrecadacaoanualmes h\n"
	        + "        where h.entidade = a.entidade and h.exercicio = a.exercicio-1) as arrecadacaoparceladoAnterior,\n"
	        + "       sum (k.arrecadacaototal) as PrevisaoArrecadacaoTotal,\n"
	        + "       sum(c.qtdecadastrovista)as qtdecadastrovista,\n"
	        + "       sum(c.revisoes) as revisoes,\n"
	        + "       sum(c.desconto) as desconto,\n"
	        + "       sum(c.arrecadacaovista) as arrecadacaovista,\n"
	        + "       sum(c.arrecadacaoparcelado) as arrecadacaoparcelado,\n"
	        + "       sum(k.revisado) as PrevisaoValorRevisado,\n"
	        + "       sum(k.saldo) as PrevisaoSaldoArrecadar,\n"
	        + "       sum(k.revisao) as PrevisaoRevisoes,\n"
	        + "       sum(k.desconto) as PrevisaoDesconto,\n"
	        + "       sum(k.arrecadacaovista) as PrevisaoArrecadacaoVista,\n"
	        + "       sum(k.arrecadacaoparcelado) as PrevisaoArrecadacaoParcelado \n"
	        + " from aise.tribarrecadacaoanual a\n"
	        + " left join aise.trib_job_execution tje on\n"
	        + "     tje.job_execution_id  = a.idjob\n"
	        + " left outer join aise.tribprevisaoarrecadacao b on\n"
	        + "     a.entidade = b.entidade and\n"
	        + "     a.exercicio = b.exercicio\n"
	        + " left outer join aise.tribarrecadacaoanualmes c on\n"
	        + "     a.entidade = c.entidade and\n"
	        + "     a.exercicio = c.exercicio    \n"
	        + " left outer join aise.tribarrecadacaoanual d on\n"
	        + "     d.entidade = a.entidade and\n"
	        + "     d.exercicio = a.exercicio-1\n"
	        + " left outer join aise.tribarrecadacaoanualmes e on\n"
	        + "      e.entidade = a.entidade and\n"
	        + "      e.exercicio =a.exercicio-1 and\n"
	        + "      e.mes =c.mes\n"
	        + " left outer join aise.tribprevisaoarrecadacaomes k on\n"
	        + "      k.entidade = a.entidade and\n"
	        + "      k.exercicio = a.exercicio and\n"
	        + "      k.mes = c.mes      \n"
	        + " where a.entidade = :entidade\n"
	        + "           and a.Exercicio= :exercicio\n"
	        + " group by \n"
	        + "       a.entidade,\n"
	        + "       a.exercicio,\n"
	        + "       a.lancamentoanual,\n"
	        + "       b.lancamentoanual,\n"
	        + "       a.qtdecadastrolancamento,\n"
	        + "       a.qtdecadastrorenuncia,\n"
	        + "       a.qtdecadastrorenunciazerado,\n"
	        + "       a.qtdecadastrocancelado,\n"
	        + "       a.qtdecadastrorestantearrecadar,\n"
	        + "       a.qtdecadastrodesconto,\n"
	        + "       d.lancamentoanual,\n"
	        + "       a.qtdecadastroparcano,\n"
	        + "       a.ultimomovimento,\n"
	        + "       a.idjob,\n"
	        + "       tje.status", nativeQuery = true)
	List<Object[]> findResumoLancamentoArrecadacao(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio);

	
	
}

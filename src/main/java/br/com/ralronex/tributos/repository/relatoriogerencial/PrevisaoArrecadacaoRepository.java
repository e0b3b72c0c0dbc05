/*
 * Repository for PrevisaoArrecadacao records, with one query that finds other records sharing an
 * entidade and exercicio.
 */
package br.com.ralronex.tributos.repository.relatoriogerencial;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.PrevisaoArrecadacao;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.PrevisaoArrecadacaoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PrevisaoArrecadacaoRepository extends CrudRepository<PrevisaoArrecadacao, PrevisaoArrecadacaoId>{
	
    /**
     * When idPrevisaoArrecadacao is null, every record with that entidade and exercicio matches;
     * otherwise that id's own row is excluded. A non-empty list therefore means another record
     * already uses the pair.
     */
    @Query("SELECT pa FROM PrevisaoArrecadacao pa WHERE "
            + "(:idPrevisaoArrecadacao IS NULL OR pa.id.idPrevisaoArrecadacao <> :idPrevisaoArrecadacao) "
            + "AND pa.id.entidade = :entidade AND pa.id.exercicio = :exercicio")
     List<PrevisaoArrecadacao> findPrevisaoArrecadacaoComConflito(
        @Param("idPrevisaoArrecadacao") Long idPrevisaoArrecadacao,
        @Param("entidade") Long entidade,
        @Param("exercicio") Long exercicio
    );
	

}

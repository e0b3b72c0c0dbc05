/*
 * Repository for DividaTributoEspelho, which maps a source debt tributo to its accessory tributos.
 * It offers a direct lookup by source and a bulk query that falls back to entity defaults.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaTributoEspelho;
import br.com.ralronex.tributos.domain.DividaTributoEspelhoId;
import br.com.ralronex.tributos.dto.DividaTributoEspelhoDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DividaTributoEspelhoRepository extends CrudRepository<DividaTributoEspelho, DividaTributoEspelhoId> {
	
	/**
	 * Matches the composite id, with dividaOrigem compared to the guide number and tributoOrigem
	 * to the receita code. It returns an empty Optional when no mirror exists.
	 */
	@Query("select dividaespelho from DividaTributoEspelho dividaespelho where id.entidade = :entidade and id.exercicio = :exercicio  and id.dividaOrigem = :guiaRecolhimento and id.tributoOrigem = :receita")
	Optional<DividaTributoEspelho> loadDividaTributoEspelho(@Param("entidade") Long entidade, 
			                                                @Param("exercicio") Long exercicio, 
			                                                @Param("guiaRecolhimento") Long guiaRecolhimento, 
			                                                @Param("receita") String receita);

	/**
	 * For every DividaTributo of the entity and year, resolves the juros, multa, correcao and
	 * jurosFinanciamento tributos. Each takes the mirror's specific tributo when set, otherwise
	 * the TributoPadrao default for the tributo type's classification. Left joins keep the row
	 * when neither exists, leaving that field null. Several mirrors or several matching defaults
	 * yield several rows for the same DividaTributo.
	 */
	@Query(" select new br.com.ralronex.tributos.dto.DividaTributoEspelhoDTO "
			+ "(dt.id.divida,                                                                "
			+ "dt.id.tributo,                                                                " 
			+ "coalesce(esp.tributoJuros.tributo, tp.juros),                                 "
			+ "coalesce(esp.tributoMulta.tributo, tp.multa),                                 "		
			+ "coalesce(esp.tributoCorrecao.tributo, tp.correcao),                           " 
			+ "coalesce(esp.tributoJurosFinanciamento.tributo, tp.jurosFinanciamento)        ) "
			+ " from DividaTributo dt       "
			+ " left outer join dt.espelhamentos esp "
			+ " left outer join dt.tributo t "
			+ " left outer join t.tipoTributo tip "
			+ " left outer join TributoPadrao tp on tp.entidade = dt.id.entidade "
			+ "                                        and tp.exercicio = dt.id.exercicio "
			+ "                                        and tp.classificacaoTipoTributo = tip.classificacaoTipoTributo "
			+ "where dt.id.entidade = :entidade "
			+ "   and dt.id.exercicio = :exercicio")
	List<DividaTributoEspelhoDTO> loadEspelhoComTributoPadrao(@Param("entidade") Long entidade,
			                                                  @Param("exercicio") Long exercicio);
}

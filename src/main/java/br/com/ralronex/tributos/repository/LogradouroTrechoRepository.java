/*
 * Finds LogradouroTrecho rows by descriptive keys and checks whether a trecho code clashes with an
 * existing one.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LogradouroTrecho;

import javax.validation.constraints.NotNull;

import org.springframework.data.jpa.repository.Query;

public interface LogradouroTrechoRepository extends CrudRepository<LogradouroTrecho, Long> {

	/**
	 * These single-result finders return null when nothing matches and fail when more than one row
	 * matches.
	 */
	LogradouroTrecho findByCidadeDescricaoAndLogradouroDescricao(String descricaoCidade, String descricaoLogradouro);
	LogradouroTrecho findBySetorDistritoDistritoAndSetorSetor(String distrito, String setor);
	LogradouroTrecho findBySetorDistritoDistritoAndSetorSetorAndLogradouroTrecho(String distrito, String setor, Long logradouroTrecho);

	@Query("select case when count(lt) > 0 then true else false end " +
			"from LogradouroTrecho lt " +
			"where (:id is null or lt.id != :id ) " +
			"and lt.setor.id = :idSetor  " +
			"and lt.logradouroTrecho = :logradouroTrecho " +
			"and lt.cidade.id = :idCidade")
	Boolean existeLogradouroTrechoConflito(Long id,
                                           Long idSetor,
                                           @NotNull Long logradouroTrecho,
                                           Long idCidade);
}

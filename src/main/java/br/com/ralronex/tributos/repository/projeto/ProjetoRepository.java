/*
 * Repository for Projeto entities keyed by the composite ProjetoPK. It adds one JPQL lookup that
 * finds integrated projects by process number and exercise.
 */
package br.com.ralronex.tributos.repository.projeto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ProjetoRepository extends CrudRepository<Projeto, ProjetoPK> {

	/**
	 * The left join keeps projects without a processoVinculo. For arguments (15, 3), a project
	 * matches if its own idProcesso and exercicioProtocolo are 15 and 3, or its linked numero and
	 * exercicio are; integraIss must be true either way. Null arguments match nothing under SQL
	 * null rules.
	 */
	@Query("select p from Projeto p left join p.processoVinculo pv "
			+ "where ((p.idProcesso = :idProcesso and p.exercicioProtocolo = :exercicio) "
			+ "    or (pv.numero = :idProcesso and pv.exercicio = :exercicio)) "
			+ "and p.integraIss = true")
	List<Projeto> findAllProjetosIntegradosByProcessoAndExercicio(@Param("idProcesso") Long idProcesso, @Param("exercicio") Long exercicio);

}

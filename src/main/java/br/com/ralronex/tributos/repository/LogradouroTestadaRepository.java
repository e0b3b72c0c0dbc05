/*
 * Queries LogradouroTestada rows to check for duplicates and to find links to a LogradouroTrecho.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LogradouroTestada;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LogradouroTestadaRepository extends CrudRepository<LogradouroTestada, Long> {

	/**
	 * Returns the testadas that already use the same quadra, faceQuadra and logradouro, leaving
	 * out the row with the given id. A null id, as for a row not yet saved, excludes nothing. An
	 * empty list means there is no conflict.
	 */
	@Query("select l  " +
				"from LogradouroTestada l " +
				"    inner join l.setorQuadra sq " +
				"where (:id is null or :id != l.id) " +
				"    and :idQuadra = sq.id " +
				"    and :faceQuadra = l.faceQuadra " +
				"    and :idLogradouro = l.logradouro.id ")
	List<LogradouroTestada> existsLogradouroTestadaComConflito(@Param("id") Long id,
															   @Param("idQuadra") Long idQuadra,
			   												   @Param("faceQuadra") String faceQuadra,
			   												   @Param("idLogradouro") Long idLogradouro);

    /**
     * Returns the ids of testadas that use the trecho as main, initial or final trecho. A row
     * whose exclusaoLogica is null fails the != true test and is left out.
     */
    @Query("select lt.id " +
            " from LogradouroTestada lt " +
            "   where lt.exclusaoLogica != true and " +
            "      (lt.logradouroTrecho.id = :idLogradouroTrecho or " +
            "       lt.logradouroTrechoInicial.id = :idLogradouroTrecho or " +
            "        lt.logradouroTrechoFinal.id = :idLogradouroTrecho )")
    List<Long> findVinculosByLogradouroTrecho(@Param("idLogradouroTrecho") Long idLogradouroTrecho);

}

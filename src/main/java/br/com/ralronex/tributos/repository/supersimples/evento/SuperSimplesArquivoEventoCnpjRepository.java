/*
 * Spring repository for SuperSimplesArquivoEventoCnpj rows, keyed by a composite id, with one JPQL
 * query listing the rows of a single event file.
 */
package br.com.ralronex.tributos.repository.supersimples.evento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEventoCnpj;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEventoCnpjId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesArquivoEventoCnpjRepository extends CrudRepository<SuperSimplesArquivoEventoCnpj, SuperSimplesArquivoEventoCnpjId> {

    /**
     * Matches on the event file id held inside the composite key and sorts ascending by the key's
     * sequencia, so rows come back in sequence order; an unknown id yields an empty list.
     */
    @Query("select c from SuperSimplesArquivoEventoCnpj c " +
            " where c.id.arquivoEvento.id = :idArquivoEvento " +
            " order by id.sequencia")
    List<SuperSimplesArquivoEventoCnpj> findByIdArquivoEvento(@Param("idArquivoEvento") Long idArquivoEvento);

}

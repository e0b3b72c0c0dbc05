/*
 * Spring Data repository for persons linked to a document, adding a lookup by the owning
 * document's id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoPessoa;

import java.util.List;

/**
 * Documento-person links keyed by a Long id.
 */
public interface DocumentoPessoaRepository extends CrudRepository<DocumentoPessoa, Long> {

    /**
     * Derived query over the documento association's id, returning every person row of that
     * document, or an empty list.
     */
    List<DocumentoPessoa> findByDocumentoId(Long idDocumento);

}

/*
 * Persistence access for WebIssRegistro334 records with Long ids.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro334;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebIssRegistro334Repository extends CrudRepository<WebIssRegistro334, Long> {

    /**
     * Returns all records tied to the given file id, or an empty list.
     */
    List<WebIssRegistro334> findByIdArquivo(Long idArquivo);

}

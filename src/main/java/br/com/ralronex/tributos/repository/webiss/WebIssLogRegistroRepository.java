/*
 * Persistence access for WebIssLogRegistro log entries with Long ids.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssLogRegistro;

import java.util.List;

public interface WebIssLogRegistroRepository extends CrudRepository<WebIssLogRegistro, Long> {
    /**
     * Returns the entries for one file and line number, highest id first, or an empty list when
     * none match.
     */
    List<WebIssLogRegistro> findByIdArquivoAndNumLinhaOrderByIdDesc(Long idArquivo, Long numLinha);
}

/*
 * Persistence access for WebIssRegistro338 records with Long ids, with a lookup of every record
 * belonging to one file.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro338;

import java.util.List;

public interface WebIssRegistro338Repository extends CrudRepository<WebIssRegistro338, Long> {
    List<WebIssRegistro338> findByIdArquivo(Long idArquivo);
}

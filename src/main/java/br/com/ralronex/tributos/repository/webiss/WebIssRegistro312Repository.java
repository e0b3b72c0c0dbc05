/*
 * Persistence access for WebIssRegistro312 records with Long ids, with a lookup of every record
 * belonging to one file.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro312;

import java.util.List;

public interface WebIssRegistro312Repository extends CrudRepository<WebIssRegistro312, Long> {
    List<WebIssRegistro312> findByIdArquivo(Long idArquivo);
}

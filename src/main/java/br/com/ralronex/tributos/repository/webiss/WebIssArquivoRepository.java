/*
 * Persistence access for WebIssArquivo entities with Long ids, built on the shared CrudRepository
 * base.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssArquivo;

import java.time.LocalDate;

import org.springframework.stereotype.Repository;

@Repository
public interface WebIssArquivoRepository extends CrudRepository<WebIssArquivo, Long> {
    /**
     * As a Spring Data derived query, this reports whether a stored file matches all three values
     * exactly.
     */
    Boolean existsByDataInicioConsultaAndDataFinalConsultaAndTipoRegistro(LocalDate dataInicioConsulta, LocalDate dataFinalConsulta, String tipoRegistro);
}

/*
 * Repository for protest remittance occurrences, looked up by their occurrence code either one at
 * a time or in bulk for a collection of codes.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaOcorrencia;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface ProtestoRemessaOcorrenciaRepository extends CrudRepository<ProtestoRemessaOcorrencia, Long> {
    Optional<ProtestoRemessaOcorrencia> findByOcorrencia(String ocorrencia);

    List<ProtestoRemessaOcorrencia> findByOcorrenciaIn(Collection<String> ocorrencias);
}

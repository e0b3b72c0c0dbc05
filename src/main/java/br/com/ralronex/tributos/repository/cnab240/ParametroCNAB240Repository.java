/*
 * Stores CNAB240 parameter sets keyed by Long and finds them by bank through Spring Data derived
 * queries, as a list, first match, or excluding one id.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import java.util.List;
import java.util.Optional;

@SuppressWarnings("unused")
public interface ParametroCNAB240Repository extends CrudRepository<ParametroCNAB240, Long> {
    List<ParametroCNAB240> findByBanco(Banco banco);

    /**
     * Returns an Optional, so two or more other matches for the bank make the call fail instead of
     * picking one.
     */
    Optional<ParametroCNAB240> findByBancoAndIdNot(Banco banco, Long id);

    Optional<ParametroCNAB240> findFirstByBanco(Banco banco);

    Optional<ParametroCNAB240> findFirstByBancoId(Long id);
}

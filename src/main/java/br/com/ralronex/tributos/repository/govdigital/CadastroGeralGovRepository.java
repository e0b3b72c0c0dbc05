package br.com.ralronex.tributos.repository.govdigital;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.govdigital.CadastroGeralGov;

/**
 * Read-only repository for CadastroGeralGov keyed by its Key (cadastro geral and pessoa); declares no queries of its own.
 */
public interface CadastroGeralGovRepository extends ReadOnlyRepository<CadastroGeralGov, CadastroGeralGov.Key> {
}

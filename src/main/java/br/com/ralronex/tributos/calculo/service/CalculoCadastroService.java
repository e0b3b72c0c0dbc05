/*
 * Adds two things to the CRUD of CalculoCadastro: repository shortcuts for finding inconsistent
 * entries and saving in bulk, and the choice of a due-date strategy for the current main entity.
 * The strategies come in as an injected list of CalculoDataVencimento implementations.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.repository.CalculoCadastroRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.util.Comparator;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CalculoCadastroService extends CrudService<CalculoCadastro, Long> {

    private final CalculoCadastroRepository calculoCadastroRepository;

    private final ContextService contextService;

    private final List<CalculoDataVencimento> calculoDataVencimentos;

    public List<CalculoCadastro> findInconsistentesByCalculo(final Long idCalculo) {
        return calculoCadastroRepository.findInconsistentesByCalculo(idCalculo);
    }

    public void saveAll(final List<CalculoCadastro> calculoCadastros) {
        // The list goes straight to the repository rather than through this service's per-entity
        // save.
        calculoCadastroRepository.saveAll(calculoCadastros);
    }

    public CalculoDataVencimento getCalculoDataVencimento() {
        // Only strategies that accept the main entity's CNPJ are kept, and the one with the
        // highest index is returned. The CNPJ is looked up again for each candidate. If no
        // strategy accepts it, the result is null.
        return calculoDataVencimentos.stream()
                .filter(calculoDataVencimento -> calculoDataVencimento.accept(contextService.getEntidadePrincipalWithCnpjInfo().getCnpj()))
                .max(Comparator.comparing(CalculoDataVencimento::getIndex)).orElse(null);
    }
}

/*
 * Reads and saves the PGFN configuration per entity and year, and checks that the configuration
 * for the context's main entity and the current calendar year exists and has something set for
 * both ISS and ICMS.
 */
package br.com.ralronex.tributos.service.supersimples.pgfn;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnConfiguracao;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnConfiguracaoDTO;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnConfiguracaoRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class PgfnConfiguracaoService {

    private final PgfnConfiguracaoRepository pgfnConfiguracaoRepository;
    private final ContextService contextService;

    public PgfnConfiguracao findByEntidadeAndExercicio(Long entidade, Long exercicio) {
        return pgfnConfiguracaoRepository.findByEntidadeAndExercicio(entidade, exercicio);
    }

    /**
     * The year comes from the system clock's current date, so once a new year begins the lookup
     * targets a different configuration row.
     */
    public PgfnConfiguracao findByEntidadePrincipalAndExercicioAtual() {
        return pgfnConfiguracaoRepository.findByEntidadeAndExercicio(contextService.getEntidadePrincipal(), (long) LocalDate.now().getYear());
    }

    @Transactional
    public PgfnConfiguracao save(final PgfnConfiguracaoDTO dto) {
        return pgfnConfiguracaoRepository.save(dto.toEntity());
    }

    public void validateConfiguracao() {
        final PgfnConfiguracao pgfnConfiguracao = findByEntidadePrincipalAndExercicioAtual();

        if (pgfnConfiguracao == null) {
            throw new EloValidationException("As configurações para geração dos débitos está inválida.");
        }

        if (!isValidConfigIss(pgfnConfiguracao)) {
            throw new EloValidationException("Configurações incorretas para o tributo ISS.");
        }

        if (!isValidConfigIcms(pgfnConfiguracao)) {
            throw new EloValidationException("Configurações incorretas para o tributo ICMS.");
        }
    }

    /**
     * Passes when at least one of the three ISS settings is non-null; for example, a configuration
     * with only the ISS tributo set passes, while one with all three null fails.
     */
    private boolean isValidConfigIss(final PgfnConfiguracao pgfnConfiguracao) {
        return pgfnConfiguracao.getDividaIss() != null
                || pgfnConfiguracao.getTributoIss() != null
                || pgfnConfiguracao.getFormaPagamentoIss() != null;
    }

    /**
     * Same rule, applied to the three ICMS settings.
     */
    private boolean isValidConfigIcms(final PgfnConfiguracao pgfnConfiguracao) {
        return pgfnConfiguracao.getDividaIcms() != null
                || pgfnConfiguracao.getTributoIcms() != null
                || pgfnConfiguracao.getFormaPagamentoIcms() != null;
    }
}

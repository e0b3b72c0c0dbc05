/*
 * Reads and saves the Sanepar configuration per entidade and exercicio. getConfiguracao takes the
 * entidade from ContextService and turns a missing configuration into a validation error.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.sanepar.SaneparConfiguracao;
import br.com.ralronex.tributos.dto.sanepar.SaneparConfiguracaoDTO;
import br.com.ralronex.tributos.repository.sanepar.SaneparConfiguracaoRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SaneparConfiguracaoService {

    private final SaneparConfiguracaoRepository saneparConfiguracaoRepository;
    private final ContextService contextService;

    public SaneparConfiguracao findByEntidadeAndExercicio(Long idEntidade, Long idExercicio) {

        // Returns whatever the repository returns; getConfiguracao treats a null result as not
        // found.
        return saneparConfiguracaoRepository.findByEntidadeAndExercicio(idEntidade, idExercicio);
    }

    public SaneparConfiguracao getConfiguracao(Long exercicio) {

        // Uses the principal entidade of the current context, so callers pass only the exercicio;
        // a null lookup throws EloValidationException naming that exercicio.
        return Optional.ofNullable(findByEntidadeAndExercicio(contextService.getEntidadePrincipal(), exercicio))
            .orElseThrow(
                () -> new EloValidationException(String.format("Não encontrado configuração da Sanepar para o exercício %d", exercicio)));
    }

    @Transactional
    public SaneparConfiguracao save(SaneparConfiguracaoDTO saneparConfiguracaoDTO) {
        return saneparConfiguracaoRepository.save(saneparConfiguracaoDTO.toEntity());
    }
}

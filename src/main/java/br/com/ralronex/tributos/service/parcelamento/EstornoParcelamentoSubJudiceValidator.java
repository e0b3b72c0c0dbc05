/*
 * Decides whether reversing an installment plan is blocked by its debts being in impeding judicial
 * situations. The repository supplies those situations, and they are turned into one message
 * listing their distinct descriptions. A general parameter sets whether that message blocks the
 * reversal, through an exception or by discarding a batch item, or is only a warning for an
 * individual reversal.
 */
package br.com.ralronex.tributos.service.parcelamento;

import static br.com.ralronex.tributos.domain.TipoSituacaoParcela.DIVIDA_SUSPENSA;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class EstornoParcelamentoSubJudiceValidator {

    /**
     * Filled with the comma-separated list of situation descriptions.
     */
    private static final String MENSAGEM_VALIDACAO = "Esse parcelamento possui débitos com situação em %s.";
    /**
     * Label shown instead of the enum's own description for DIVIDA_SUSPENSA.
     */
    private static final String DESCRICAO_EXIGIBILIDADE_SUSPENSA = "Exigibilidade Suspensa";

    private final DebitoRepository debitoRepository;
    private final ParametroGeralService parametroGeralService;

    /**
     * Honors the blocking parameter. On a block it marks the item DESCARTADO and records the
     * reason through the two consumers, then returns true. Otherwise it touches nothing and
     * returns false.
     */
    public boolean descartarSeBloqueado(Long idParcelamento,
                                        Consumer<SituacaoGeracaoEstornoParcelamentoItem> setSituacao,
                                        Consumer<String> setMensagemErro) {
        Optional<String> motivo = getMotivoBloqueio(idParcelamento);
        if (motivo.isEmpty()) return false;

        setSituacao.accept(SituacaoGeracaoEstornoParcelamentoItem.DESCARTADO);
        setMensagemErro.accept(motivo.get());
        return true;
    }

    /**
     * Unlike descartarSeBloqueado, this ignores the parameter and discards whenever any impeding
     * situation exists.
     */
    public boolean descartarSeImpeditivo(Long idParcelamento,
                                         Consumer<SituacaoGeracaoEstornoParcelamentoItem> setSituacao,
                                         Consumer<String> setMensagemErro) {
        Optional<String> mensagem = getMensagemSituacoesImpeditivas(idParcelamento);
        if (mensagem.isEmpty()) return false;

        setSituacao.accept(SituacaoGeracaoEstornoParcelamentoItem.DESCARTADO);
        setMensagemErro.accept(mensagem.get());
        return true;
    }


    /**
     * Throws only when blocking is enabled and impeding situations exist.
     */
    public void validarEstorno(Long idParcelamento) {
        getMotivoBloqueio(idParcelamento).ifPresent(motivo -> {
            throw new EloValidationException(motivo);
        });
    }

    /**
     * Returns empty while the parameter is off, even if impeding debts exist.
     */
    public Optional<String> getMotivoBloqueio(Long idParcelamento) {
        if (!isBloqueioAtivo()) {
            return Optional.empty();
        }
        return getMensagemSituacoesImpeditivas(idParcelamento);
    }

    /**
     * The inverse of getMotivoBloqueio: for a given parameter value, at most one of the two can
     * return a message.
     */
    public Optional<String> getAvisoParaEstornoIndividual(Long idParcelamento) {
        if (isBloqueioAtivo()) {
            return Optional.empty();
        }
        return getMensagemSituacoesImpeditivas(idParcelamento);
    }

    private Optional<String> getMensagemSituacoesImpeditivas(Long idParcelamento) {
        List<TipoSituacaoParcela> situacoes = debitoRepository.findSituacoesJudiciaisImpeditivasByParcelamento(idParcelamento);

        if (situacoes.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(montarMensagem(situacoes));
    }

    private boolean isBloqueioAtivo() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.BLOQUEIA_ESTORNO_PARC_SUBJUDICE);
    }

    /**
     * Example: situations [DIVIDA_SUSPENSA, S, DIVIDA_SUSPENSA] yield "Esse parcelamento possui
     * débitos com situação em Exigibilidade Suspensa, <description of S>." distinct runs after
     * mapping, so equal descriptions collapse, and the repository order is kept.
     */
    private String montarMensagem(List<TipoSituacaoParcela> situacoes) {
        String descricoes = situacoes.stream()
                .map(this::descricaoSituacao)
                .distinct()
                .collect(Collectors.joining(", "));
        return String.format(MENSAGEM_VALIDACAO, descricoes);
    }

    private String descricaoSituacao(TipoSituacaoParcela situacao) {
        return DIVIDA_SUSPENSA.equals(situacao)
                ? DESCRICAO_EXIGIBILIDADE_SUSPENSA
                : situacao.getDescricao();
    }
}

/*
 * Works out which installment situation follows the current one when an event occurs, and looks
 * situations up by id, by type code or from an entity's totem parameters. getNovaSituacaoParcela
 * uses a general parameter to choose the mapping source: the event table service or the mapping
 * carried by the event enum. It then loads the resulting id through this class's own lookups.
 * getSituacaoParcelaNovoDebito picks the event from the debt total and hands it to
 * getNovaSituacaoParcela. Lookups that find nothing throw EloValidationException instead of
 * returning null.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroTotem;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.repository.SituacaoParcelaRepository;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class SituacaoParcelaService extends ReadOnlyService<SituacaoParcela, Long> {

    private final SituacaoParcelaRepository situacaoParcelaRepository;
    private final ParametroGeralService parametroGeralService;
    private final EventoSituacaoParcelaService eventoSituacaoParcelaService;
    private final ParametroTotemService parametroTotemService;

    public SituacaoParcelaService(
            final SituacaoParcelaRepository situacaoParcelaRepository,
            final ParametroGeralService parametroGeralService,
            final EventoSituacaoParcelaService eventoSituacaoParcelaService,
            final ParametroTotemService parametroTotemService
    ) {
        this.situacaoParcelaRepository = situacaoParcelaRepository;
        this.parametroGeralService = parametroGeralService;
        this.eventoSituacaoParcelaService = eventoSituacaoParcelaService;
        this.parametroTotemService = parametroTotemService;
    }

    /**
     * Both inputs are checked before any parameter is read: a null event throws, and so does a
     * current situation that is null or fails isValid. If the chosen source returns an empty
     * result, the event does not change the situation, so the current one comes back unchanged.
     */
    public SituacaoParcela getNovaSituacaoParcela(final TipoEventoSituacaoParcelaEnum tipoEvento, SituacaoParcela situacaoParcelaAtual) {
        if (Objects.isNull(tipoEvento)) {
            throw new EloValidationException("Tipo de evento inválido para consulta de nova situação da parcela.");
        }

        if (Optional.ofNullable(situacaoParcelaAtual).map(e -> !e.isValid()).orElse(true)) {
            throw new EloValidationException(String.format("Situação da parcela inválida para o tipo de evento \"%s\".", tipoEvento.getDescricao()));
        }

        final boolean parametroUtilizaTabelaEvento = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TABELA_EVENTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        final Optional<Long> novaSituacaoParcela;

        if (parametroUtilizaTabelaEvento) {
            novaSituacaoParcela = eventoSituacaoParcelaService.getNovaSituacaoParcela(tipoEvento, situacaoParcelaAtual);
        } else {
            novaSituacaoParcela = tipoEvento.getSituacaoParcelaEvento().getNovaSituacaoParcela(situacaoParcelaAtual);
        }

        return novaSituacaoParcela.map(id -> {
            final SituacaoParcela situacaoParcela = findSituacaoParcelaById(id);

            // This applies only to the enum mapping. When the loaded situation reports that its id
            // differs from its type, the id is treated as a type code and the first situation of
            // that type replaces it. Results from the event table are always returned as loaded.
            if (!parametroUtilizaTabelaEvento && situacaoParcela.isIdDiferenteDoTipoSituacaoParcela()) {
                return findFirstByTipoSituacaoParcelaOrderById(id);
            }
            return situacaoParcela;
        }).orElse(situacaoParcelaAtual);
    }

    /**
     * Throws EloValidationException, with the code in the message, when no row has this id.
     */
    public SituacaoParcela findSituacaoParcelaById(final Long situacaoParcela) {
        return situacaoParcelaRepository.findById(situacaoParcela).orElseThrow(() ->
                new EloValidationException(String.format("Situação da parcela com código %d não encontrada.", situacaoParcela)));
    }

    /**
     * The argument is read as a type code, not a situation id. It is converted with
     * TipoSituacaoParcela.fromValue, and the repository returns the first situation of that type
     * ordered by id; if there is none, the method throws.
     */
    public SituacaoParcela findFirstByTipoSituacaoParcelaOrderById(final Long situacaoParcela) {
        return situacaoParcelaRepository.findFirstByTipoSituacaoParcelaOrderById(TipoSituacaoParcela.fromValue(situacaoParcela)).orElseThrow(() ->
                new EloValidationException(String.format("Situação da parcela com código %d não encontrada.", situacaoParcela)));
    }

    /**
     * A missing or invalid current situation is replaced by a transient one with id 1 and type
     * ABERTO, so getNovaSituacaoParcela does not reject it. compareTo ignores scale, so a total of
     * 0.00 counts as zero and leads to BAIXA_ISENCAO. Any other total, including a negative one,
     * leads to INSCRICAO.
     */
    public SituacaoParcela getSituacaoParcelaNovoDebito(SituacaoParcela situacaoParcelaAtual,
                                                        BigDecimal valorTotalDebitoParcela) {

        if (Optional.ofNullable(situacaoParcelaAtual).map(e -> !e.isValid()).orElse(true)) {
            situacaoParcelaAtual = new SituacaoParcela();
            situacaoParcelaAtual.setId(1L);
            situacaoParcelaAtual.setTipoSituacaoParcela(TipoSituacaoParcela.ABERTO);
        }

        if (valorTotalDebitoParcela.compareTo(BigDecimal.ZERO) == 0) {
            return getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.BAIXA_ISENCAO, situacaoParcelaAtual);
        }

        return getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.INSCRICAO, situacaoParcelaAtual);
    }

    /**
     * A null situation id in the entity's totem parameters throws before any lookup. An id with no
     * matching row throws from findSituacaoParcelaById.
     */
    public SituacaoParcela findSituacaoParcelaPagoTotem(final Long entidade) {

        final ParametroTotem parametroTotem = parametroTotemService.findByEntidade(entidade);

        final Long idSituacaoParcelaPagoTotem = parametroTotem.getSituacaoParcela();

        if (Objects.isNull(idSituacaoParcelaPagoTotem)) {
            throw new EloValidationException(String.format("A situação da parcela para o pagamento totem está nula no parâmetro da entidade %d.", entidade));
        }

        return findSituacaoParcelaById(idSituacaoParcelaPagoTotem);
    }
}

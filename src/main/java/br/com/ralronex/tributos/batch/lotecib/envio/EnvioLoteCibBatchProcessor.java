/*
 * Turns one lot item id into the outcome of sending its property record: it loads the item and
 * calls the CIB integration service with the record's id. It returns ENVIADO with the CIB from the
 * response, or ERRO_ENVIO with a shortened message when the call or the response handling throws.
 * A runtime failure is turned into data for the writer, so the step moves on, but a missing item
 * throws and is not caught here.
 */
package br.com.ralronex.tributos.batch.lotecib.envio;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;
import br.com.ralronex.tributos.repository.lotecib.LoteCibItemRepository;
import br.com.ralronex.tributos.service.integracaocib.CibIntegracaoService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class EnvioLoteCibBatchProcessor implements ItemProcessor<Long, ItemEnvioLoteCib> {

    /**
     * abbreviate keeps longer messages at this length: a 300-character message becomes its first
     * 252 characters plus "...".
     */
    private static final int TAMANHO_MAX_MENSAGEM_ERRO = 255;

    private final LoteCibItemRepository loteCibItemRepository;
    private final CibIntegracaoService cibIntegracaoService;

    @Override
    public ItemEnvioLoteCib process(final Long idItem) {
        final var item = loteCibItemRepository.findById(idItem)
                .orElseThrow(() -> new EloValidationException(String.format("Item '%d' do lote CIB não encontrado", idItem)));

        try {
            final var response = cibIntegracaoService.enviar(item.getCadastroImobiliario().getId());
            // This chain is inside the try, so a missing piece of the response raises a
            // NullPointerException that is recorded as ERRO_ENVIO.
            final var cib = response.getUiIncluida().getCib().getValor();
            return new ItemEnvioLoteCib(item.getId(), SituacaoItemLoteCib.ENVIADO, cib, null);
        } catch (RuntimeException e) {
            log.warn("Falha ao enviar item {} do lote CIB ao SINTER - motivo: {}", item.getId(), e.getMessage());
            final var mensagemErro = StringUtils.abbreviate(e.getMessage(), TAMANHO_MAX_MENSAGEM_ERRO);
            return new ItemEnvioLoteCib(item.getId(), SituacaoItemLoteCib.ERRO_ENVIO, null, mensagemErro);
        }
    }
}

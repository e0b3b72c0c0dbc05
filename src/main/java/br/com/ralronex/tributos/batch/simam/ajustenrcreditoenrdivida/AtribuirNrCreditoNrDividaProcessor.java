/*
 * Fills in the missing number on each record the step reads, choosing between the nrCredito and
 * nrDivida services by record type. process delegates to the chosen service and passes its result
 * on to the writer.
 */
package br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.ArrecadacaoTipoCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.AtribuirNrCreditoService;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.AtribuirNrDividaService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@StepScope
@Component
@Slf4j
@RequiredArgsConstructor
public class AtribuirNrCreditoNrDividaProcessor implements ItemProcessor<BaseArquivoSimAmDTO, BaseArquivoSimAmDTO> {

    private final AtribuirNrCreditoService atribuirNrCreditoService;
    private final AtribuirNrDividaService atribuirNrDividaService;

    @Override
    public BaseArquivoSimAmDTO process(BaseArquivoSimAmDTO registro) throws Exception {
        // The service's return value becomes the item that gets written; under the ItemProcessor
        // contract, a null return drops the record from the chunk.
        return shouldUseNrCreditoService(registro) ?
                atribuirNrCreditoService.findAndSetNrCredito(registro) :
                atribuirNrDividaService.findAndSetNrDivida(registro);
    }

    private boolean shouldUseNrCreditoService(BaseArquivoSimAmDTO registro) {
        // The three credit types always go to the credit service. ARRECADACAO_TIPO_CREDITO goes
        // there only when idTipoOrigemReceita equals 1, so an origin of 2 falls through to the
        // debt service; the arrecadação reader filters on the same split. Every other type uses
        // the debt service.
        switch (registro.getTipoRegistroSimAm()) {
            case ATUALIZACAO_MONETARIA_CREDITO:
            case DEDUCAO_CREDITO:
            case INSCRICAO_CREDITO_DIVIDA_ATIVA:
                return true;
            case ARRECADACAO_TIPO_CREDITO:
                return ((ArrecadacaoTipoCreditoMaDTO) registro).getIdTipoOrigemReceita().equals(1l);
            default:
                return false;
        }
    }
}

/*
 * Sits between reader and writer. Items whose debt situation does not allow verification are
 * dropped; the rest go through the item service and are passed on as the same object.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.verificacao;

import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;
import br.com.ralronex.tributos.service.supersimples.pgfn.PgfnArquivoItemService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@StepScope
@Slf4j
public class VerificacaoArquivoPgfnProcessor implements ItemProcessor<PgfnArquivoItemEntityDTO, PgfnArquivoItemEntityDTO> {

    private final PgfnArquivoItemService pgfnArquivoItemService;

    @Override
    public PgfnArquivoItemEntityDTO process(PgfnArquivoItemEntityDTO arquivoItemEntityDTO) {
        // Returning null filters out the item, so the writer never receives it. getDadosDebito is
        // non-null here because the reader inner-joins the debt.
        if (!arquivoItemEntityDTO.getDadosDebito().getSituacao().permiteVerificar()) {
            return null;
        }

        pgfnArquivoItemService.verificarItem(arquivoItemEntityDTO);

        return arquivoItemEntityDTO;
    }
}

package br.com.ralronex.tributos.batch.protesto.confirmacaoretornocra;

import br.com.ralronex.tributos.enums.TipoArquivoCra;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reader do job de Confirmação / Retorno do CRA.
 *
 * <p>Normalmente (parâmetros {@code tipoArquivo} + {@code dataArquivo}), produz um único
 * {@link CraArquivoWorkItem} com o sequencial 1.</p>
 *
 * <p>Quando o job é disparado para <b>reprocessamento</b> (parâmetro
 * {@code idControleReprocessamento}), o reader emite um item de reprocessamento.</p>
 */
@Component
@StepScope
public class IntegracaoConfirmacaoRetornoCraBatchReader implements ItemReader<CraArquivoWorkItem> {

    /**
     * Every run that is not a reprocessing asks only for sequence 1.
     */
    static final int SEQUENCIAL_UNICO = 1;

    /**
     * read() drains this queue. Once it is empty, poll returns null, which Spring Batch treats as
     * end of input.
     */
    private final Deque<CraArquivoWorkItem> itens = new ArrayDeque<>();

    /**
     * Step-scoped, so the queue is rebuilt for each step execution. Reprocessing takes priority:
     * when idControleReprocessamento is present, tipoArquivo and dataArquivo are not read.
     */
    public IntegracaoConfirmacaoRetornoCraBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters) {
        Long idControleReprocessamento = (Long) jobParameters.get("idControleReprocessamento");
        if (Objects.nonNull(idControleReprocessamento)) {
            itens.add(CraArquivoWorkItem.reprocessar(idControleReprocessamento));
            return;
        }

        // tipoArquivo must be the exact name of a TipoArquivoCra constant. Otherwise valueOf
        // throws and the step fails.
        TipoArquivoCra tipoArquivo = TipoArquivoCra.valueOf((String) jobParameters.get("tipoArquivo"));
        LocalDate dataArquivo = DateUtils.dateToLocalDate((Date) jobParameters.get("dataArquivo"));
        itens.add(CraArquivoWorkItem.novo(tipoArquivo, dataArquivo, SEQUENCIAL_UNICO));
    }

    @Override
    public CraArquivoWorkItem read() {
        return itens.poll();
    }
}

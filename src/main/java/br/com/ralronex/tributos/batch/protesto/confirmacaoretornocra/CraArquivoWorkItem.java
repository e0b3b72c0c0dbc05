package br.com.ralronex.tributos.batch.protesto.confirmacaoretornocra;

import br.com.ralronex.tributos.enums.TipoArquivoCra;

import java.time.LocalDate;

/**
 * Item de trabalho do job de Confirmação / Retorno do CRA: descreve qual arquivo (por tipo, data e sequencial)
 * deve ser buscado e processado.
 *
 * <p>Pode também representar um <b>reprocessamento</b>, quando {@link #idControleReprocessamento} está
 * preenchido: nesse caso, o item refere-se a um controle já existente, e o processamento
 * é delegado ao fluxo de reprocessamento do service.</p>
 */
public record CraArquivoWorkItem(TipoArquivoCra tipoArquivo,
                                 LocalDate dataArquivo,
                                 Integer sequencial,
                                 Long idControleReprocessamento) {

    /**
     * Builds an item for a new file. The reprocessing id is null, so isReprocessamento() returns
     * false.
     */
    public static CraArquivoWorkItem novo(TipoArquivoCra tipoArquivo,
                                          LocalDate dataArquivo,
                                          Integer sequencial) {
        return new CraArquivoWorkItem(tipoArquivo, dataArquivo, sequencial, null);
    }

    /**
     * Only the control id is set. Type, date and sequence stay null, so callers must check
     * isReprocessamento() before reading them.
     */
    public static CraArquivoWorkItem reprocessar(Long idControleReprocessamento) {
        return new CraArquivoWorkItem(null, null, null, idControleReprocessamento);
    }

    public boolean isReprocessamento() {
        return idControleReprocessamento != null;
    }
}

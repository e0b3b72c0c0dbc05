package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

/**
 * A SIM-AM credit update header already stored for the period, with the key the update batch uses to reuse it.
 */
@Data
public class AtualizacaoCreditoCargaExistenteDTO {

    private Long idTceAtualizaMoneCred;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;

    private Long idTipoAtualizacaoCredito;

    private Long idTipoCredito;

    private LocalDate dtAtualizacao;

    /**
     * The same key AtualizacaoCreditoBatchProcessor builds for a new item.
     */
    public String getChave() {
        return String.format("%d-%d-%d-%s-%d-%d-%d", idTipoAtualizacaoCredito, nrCredito, nrAnoCredito,
                dtAtualizacao, cdControleLeiAto, idTipoAtualizacaoCredito, idTipoCredito);
    }

}

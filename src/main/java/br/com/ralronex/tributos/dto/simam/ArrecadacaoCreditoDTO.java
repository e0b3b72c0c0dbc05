package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A SIM-AM credit collection (ArrecadacaoCredito) of a taxpayer, as listed by the collection query.
 */
@Data
public class ArrecadacaoCreditoDTO {

    private Long id;

    private Long nrArrecadacao;

    private Long nrAnoArrecadacao;

    private BigDecimal valorArrecadacao;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long nrDivida;

    private Long nrAnoDivida;

    private Long nrMes;

    private Long nrAno;

    private Long idTipoCredito;

}

package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One total of the latest saldo implantation per legal situation and credit type (classification).
 */
@Data
public class ImplantacaoSaldoContabilidadeGroupedDTO {

    private Long situacaoLegal;

    private Long idTipoCredito;

    private BigDecimal valor;

}

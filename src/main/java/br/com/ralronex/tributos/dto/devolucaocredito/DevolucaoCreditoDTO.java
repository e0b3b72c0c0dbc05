package br.com.ralronex.tributos.dto.devolucaocredito;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One refund of a taxpayer credit as listed with the credit (id, refunded value, date, user, reason and situation).
 */
@Data
@NoArgsConstructor
public class DevolucaoCreditoDTO {

    private Long id;

    private BigDecimal valor;

    private LocalDate data;

    private String usuario;

    private String motivoDeducao;

    private String situacao;

}

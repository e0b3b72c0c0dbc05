/*
 * Audit record of one change to the consecutive-years count and bonus percentage. It holds the
 * before and after values, the reason, the user and the timestamp. Lombok generates the builder
 * and both constructors.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CadastroAuditoriaDTO {

    private Long id;

    private Long anosConsecutivosAnterior;

    private Long anosConsecutivosNovo;

    private BigDecimal percentualBonificacaoAnterior;

    private BigDecimal percentualBonificacaoNovo;

    private String motivo;

    private String usuario;

    private LocalDateTime dataAlteracao;
}

package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class EmissaoBoletoBBJurosDTO {
    private Long tipo;
    private BigDecimal porcentagem;
    // Valor de juros de mora ao mês cobrado dia após o vencimento, até o limite da data informada
    private BigDecimal valor;
}

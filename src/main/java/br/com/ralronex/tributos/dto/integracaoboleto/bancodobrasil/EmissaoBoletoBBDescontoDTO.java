package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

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
public class EmissaoBoletoBBDescontoDTO {
    //0=sem desconto|1=valor Fixo até a data informada|2=percentual até a data informada
    private Long tipo;
    /**
     * Kept as text in the bank's dd.MM.yyyy form and written only through the LocalDate setter
     * below.
     */
    private String dataExpiracao;

    // Percentual de desconto
    private BigDecimal porcentagem;
    // Valor do desconto, até a data informada
    private BigDecimal valor;

    /**
     * A date with single-digit day and month is zero-padded in day.month.year order, with four
     * year digits. Passing null clears the field.
     */
    public void setDataExpiracao(LocalDate dataExpiracao) {
        this.dataExpiracao = Optional.ofNullable(dataExpiracao).map(d -> d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))).orElse(null);
    }
}

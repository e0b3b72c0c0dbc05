/*
 * Due-date section of a Sicoob Pix charge, holding the due date as text and how long the charge
 * stays valid after that date.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import java.time.LocalDate;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class CalendarioCobrancaPixSicoob {

    @NotEmpty(message = "A data de vencimento deve ser informada")
    private String dataDeVencimento;

    @NotNull(message = "A validade após o vencimento deve ser informada")
    private Integer validadeAposVencimento;

    /**
     * Stores the date as ISO yyyy-MM-dd text, and a null date throws NullPointerException; the
     * builder and the all-args constructor take the String as given, without this conversion.
     */
    public void setDataDeVencimento(LocalDate dataDeVencimento) {
        this.dataDeVencimento = dataDeVencimento.toString();
    }

}

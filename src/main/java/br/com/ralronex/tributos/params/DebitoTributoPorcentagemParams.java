/*
 * One tax with its percentage. When validated, a blank tributo or a null porcentagem is rejected.
 * Fields are private and non-final, so @Data can generate setters.
 */
package br.com.ralronex.tributos.params;

import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = false)
@Data
@ToString
public class DebitoTributoPorcentagemParams {

    @NotBlank
    private String tributo;

    @NotNull
    private BigDecimal porcentagem;

}

/*
 * Carries the two required inputs of a baixa import request, and bean validation reports the
 * messages below when either one is null.
 */
package br.com.ralronex.tributos.dto.sanepar;

import br.com.ralronex.tributos.enums.sanepar.TipoBaixaSanepar;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.springframework.format.annotation.DateTimeFormat;

@Getter
@Setter
@Data
public class ImportacaoBaixaSaneparDTO {

    @NotNull(message = "Tipo do arquivo de baixa é obrigatório")
    private TipoBaixaSanepar tipo;

    /**
     * This value is parsed from ISO yyyy-MM-dd text when bound from a request.
     */
    @NotNull(message = "Data de lançamento é obrigatório")
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataLancamento;
}

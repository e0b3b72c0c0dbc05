/*
 * Plain data holder, with getters, setters, equals, hashCode and toString generated by Lombok,
 * carrying the filter values for a parcelamento query.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.time.LocalDate;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class RequestParcelamentoPassivelQuitacaoDTO {
    private Integer tipoCadastro;
    private Integer cadastroGeral;
    private Integer idParcelamento;
    private String tipoParcelamento;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataParcelamento;
    private Integer contribuinte;
    /**
     * Starts as FALSE, so it is not null when the request leaves it out.
     */
    private Boolean porContribuinte = Boolean.FALSE;
}

/*
 * Holds the filters for looking up debts that can be paid in installments; the correction date
 * binds from year-month-day text.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ParamDebitosPassiveisParcelamentoDTO {

    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;
    /**
     * Equality and hash code use only this id, so two instances that differ only in other fields
     * compare equal.
     */
    @EqualsAndHashCode.Include
    private Integer idParametroParcelamento;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataCorrecao;
    /**
     * Read and written in JSON as carregaCDA, and stays TRUE when the field is absent.
     */
    @JsonProperty("carregaCDA")
    private Boolean carregaCda = Boolean.TRUE;
    private Long contribuinte;

}

/*
 * Holds print options and combines them into two checks on whether the given relatorio and
 * tipoRelatorio should be used.
 */
package br.com.ralronex.tributos.dto;

import java.util.Objects;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class RelatorioImpressaoDTO {
    private Boolean maisDeUmLayout;

    private Long relatorio;

    @Length(max = 1)
    private String tipoRelatorio;

    private Boolean principal = Boolean.FALSE;

    /**
     * A null maisDeUmLayout counts as false, and relatorio and tipoRelatorio must both be set. For
     * example, true, 7 and null gives false.
     */
    public boolean usaMaisDeUmLayout() {
        return Boolean.TRUE.equals(maisDeUmLayout) &&
                Objects.nonNull(relatorio) &&
                Objects.nonNull(tipoRelatorio);
    }

    /**
     * A null principal also gives false here.
     */
    public boolean imprimePorLayoutSelecionado(){
        return Boolean.FALSE.equals(principal) && usaMaisDeUmLayout();
    }

}

/*
 * Describes one parameter column of a value table, and of fills it from a TabelaValorColuna
 * entity. Its nome follows the same pattern as a table name. Values copied by of are not checked
 * against these constraints until the object is validated.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.TabelaValorColuna;
import br.com.ralronex.tributos.calculo.domain.TipoCampo;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class TabelaValorParametroDTO {
    private Long id;

    @NotBlank
    @Length(max = 250)
    @Pattern(regexp = "^([a-z_])([a-z0-9_])*$", message = "Nome do parâmetro deve conter apenas caracteres alfanuméricos minúsculos e underline, sem espaços. A primeira letra deve ser uma letra ou underline.")
    private String nome;

    @NotNull
    private Long ordem;

    @NotNull
    private TipoCampo tipo;

    @NotNull
    private String referenciaParametro;

    /**
     * Maps descricao to nome, coluna to ordem and referenciaColuna to referenciaParametro, so
     * ordem carries the column's position.
     */
    public static TabelaValorParametroDTO of(final TabelaValorColuna coluna) {
        final TabelaValorParametroDTO tabelaValorParametroDTO = new TabelaValorParametroDTO();

        tabelaValorParametroDTO.setId(coluna.getId());
        tabelaValorParametroDTO.setNome(coluna.getDescricao());
        tabelaValorParametroDTO.setOrdem(coluna.getColuna());
        tabelaValorParametroDTO.setTipo(coluna.getTipo());
        tabelaValorParametroDTO.setReferenciaParametro(coluna.getReferenciaColuna());

        return tabelaValorParametroDTO;
    }
}

/*
 * Carries a value table with its parameter columns and its rows for validation and transfer. The
 * of method builds one from a TabelaValor entity: it copies the scalar fields, turns each column
 * except the one named "resultado" into a TabelaValorParametroDTO, and regroups non-blank cells
 * into one map per row, keyed by column reference.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.domain.TabelaValorCelula;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

@Data
public class TabelaValorDTO {
    private Long id;
    /**
     * The name must begin with a lowercase letter or underscore and may then contain only
     * lowercase letters, digits and underscores, so "aliquota_2" passes while "2aliquota" and
     * "Aliquota" fail.
     */
    @NotBlank
    @Length(max = 250)
    @Pattern(regexp = "^([a-z_])([a-z0-9_])*$", message = "Nome da tabela deve conter apenas caracteres alfanuméricos minúsculos e underline, sem espaços. A primeira letra deve ser uma letra ou underline.")
    private String nome;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotBlank
    @Length(max = 250)
    private String descricao;

    @Valid
    private List<TabelaValorParametroDTO> parametros = new ArrayList<>();

    /**
     * Defaults to an empty list, so a table fails validation until at least one row is added.
     */
    @NotEmpty
    private List<Map<String, String>> linhas = new ArrayList<>();

    public static TabelaValorDTO of(final TabelaValor tabelaValor) {
        final TabelaValorDTO tabelaValorDTO = new TabelaValorDTO();

        tabelaValorDTO.setId(tabelaValor.getId());
        tabelaValorDTO.setNome(tabelaValor.getNome());
        tabelaValorDTO.setDescricao(tabelaValor.getDescricao());
        tabelaValorDTO.setEntidade(tabelaValor.getEntidade());
        tabelaValorDTO.setExercicio(tabelaValor.getExercicio());
        // The match ignores case, so a column described as "Resultado" is also left out of the
        // parameters, but its cells still reach the row maps built below.
        tabelaValorDTO.setParametros(
            tabelaValor.getColunas().stream()
                .filter(coluna -> !coluna.getDescricao().equalsIgnoreCase("resultado"))
                .map(TabelaValorParametroDTO::of)
                .collect(Collectors.toList())
        );

        // agrupa as células preenchidas por linha, cada linha vira um mapa referência da coluna -> valor
        tabelaValor.getColunas()
            .stream()
            .flatMap(coluna -> coluna.getCelulas().stream())
            .filter(celula -> StringUtils.isNotBlank(celula.getValor()))
            .sorted(Comparator.comparing(TabelaValorCelula::getLinha))
            .collect(Collectors.groupingBy(TabelaValorCelula::getLinha))
            .values().forEach(celulasDaLinha -> {
                // Each row becomes a map from column reference to value, and blank or null cells
                // are skipped. For example, cells (row 1, A, "10"), (row 1, B, "0.5") and (row 2,
                // A, "") yield only {A=10, B=0.5}, and row 2 adds no map. If two cells in one row
                // share a reference, toMap throws IllegalStateException.
                final Map<String, String> linhas = celulasDaLinha.stream().collect(Collectors.toMap(celula -> celula.getColuna().getReferenciaColuna(), TabelaValorCelula::getValor));
                tabelaValorDTO.getLinhas().add(linhas);
            });

        return tabelaValorDTO;
    }
}

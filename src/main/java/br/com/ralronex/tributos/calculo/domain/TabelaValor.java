/*
 * Models a named value table stored as numbered columns of cells, which is built from a DTO,
 * updated in place and described as a function signature. of() turns each DTO parameter into a
 * column filled from the DTO's row maps, then appends a result column numbered one past the
 * highest column. merge reconciles this table with a freshly built one, column by column and then
 * cell by cell, matching on ids and row numbers. geraAssinaturaTabelaValor reads the same column
 * numbers, treating the highest as the return value and the others as arguments.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.dto.TabelaValorDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.validator.constraints.Length;

@Audited
@Entity
@Table(name = "TABELAVALOR")
@Data
@NoArgsConstructor
@ToString
@EqualsAndHashCode(
        of = {"id"},
        callSuper = false
)
public class TabelaValor implements EloEntity<Long> {

    // Description given to the result column; it is also the key under which each row map holds
    // the result value, and the value merge and getColunasParametros use to recognize that column.
    public static final String COLUNA_RESULTADO = "resultado";

    @Id
    @Column
    @EloSequence(sequenceName = "STABELAVALOR")
    private Long id;

    @NotBlank
    @Length(max = 250)
    private String nome;

    @NotBlank
    @Length(max = 250)
    private String descricao;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean reajusteAnual = Boolean.FALSE;

    // With cascade and orphan removal, a column removed from this list is deleted along with it;
    // @NotEmpty requires at least one column when validated.
    @NotAudited
    @NotEmpty
    @JsonIgnore
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "tabelaValor")
    @OrderBy(value = "coluna")
    private List<TabelaValorColuna> colunas = new ArrayList<>();

    // The name is lowercased on both read and write, so the signature and comparisons see one
    // case; StringUtils.lowerCase keeps null as null.
    public String getNome() {
        return StringUtils.lowerCase(nome);
    }

    public void setNome(String nome) {
        this.nome = StringUtils.lowerCase(nome);
    }

    @JsonIgnore
    public String geraAssinaturaTabelaValor() {
        String tipoRetornoOpenL = "Double";
        String prefixoArgumento = "arg";
        // The highest column number is taken to be the result column; an empty list gives 0, so
        // the filter below passes nothing and the argument list is empty.
        final Long maiorColuna = colunas.stream().map(TabelaValorColuna::getColuna).max(Long::compareTo).orElse(0L);
        // Example: with columns 1 and 2 plus result column 3, the signature is "Double nome(T1
        // arg1,T2 arg2)", where T1 and T2 are the columns' type descriptions, in ascending column
        // order.
        String arguments = this.getColunasOrdenadas().stream()
                .filter(coluna -> coluna.getColuna() < maiorColuna).map(coluna -> String.format("%s %s%d",
                        coluna.getTipo().getDescricao(), prefixoArgumento, coluna.getColuna())).collect(Collectors.joining(","));
        return String.format("%s %s(%s)", tipoRetornoOpenL, this.getNome(), arguments);
    }


    // Parameters are added in DTO order before the result column, because the result column's
    // number is derived from the parameter columns already present.
    public static TabelaValor of(TabelaValorDTO dto) {
        TabelaValor tabelaValor = new TabelaValor();
        tabelaValor.setId(dto.getId());
        tabelaValor.setNome(dto.getNome());
        tabelaValor.setDescricao(dto.getDescricao());
        tabelaValor.setEntidade(dto.getEntidade());
        tabelaValor.setExercicio(dto.getExercicio());
        dto.getParametros().forEach(parametro -> {
            final TabelaValorColuna tabelaValorColuna = TabelaValorColuna.of(parametro);
            // Each parameter's cells are read from every row under that parameter's
            // referenciaParametro key.
            tabelaValor.addColunaECelulas(tabelaValorColuna, dto.getLinhas(), parametro.getReferenciaParametro());
        });
        tabelaValor.geraColunaResultado(dto.getLinhas());
        return tabelaValor;
    }

    public void addColuna(TabelaValorColuna coluna) {
        coluna.setTabelaValor(this);
        getColunas().add(coluna);
    }

    public void addColunaECelulas(TabelaValorColuna tabelaValorColuna, List<Map<String, String>> linhas, String referenciaColuna) {
        for (int linha = 0; linha < linhas.size(); linha++) {
            final String valorCelula = linhas.get(linha).get(referenciaColuna);
            if (StringUtils.isNotBlank(valorCelula)) {
                TabelaValorCelula tabelaValorCelula = new TabelaValorCelula();
                tabelaValorCelula.setLinha((long) (linha + 1));
                tabelaValorCelula.setValor(valorCelula);
                tabelaValorColuna.addCelula(tabelaValorCelula);
            }
        }
        addColuna(tabelaValorColuna);
    }

    public void geraColunaResultado(List<Map<String, String>> linhas) {
        TabelaValorColuna tabelaValorColuna = new TabelaValorColuna();
        tabelaValorColuna.setDescricao(COLUNA_RESULTADO);
        tabelaValorColuna.setTipo(TipoCampo.DOUBLE);
        // The result column is one past the highest existing number: parameters 1 and 2 give 3,
        // and no parameters give 1.
        tabelaValorColuna.setColuna(getColunas().stream().map(TabelaValorColuna::getColuna).max(Long::compare).orElse(0L) + 1);
        this.addColunaECelulas(tabelaValorColuna, linhas, tabelaValorColuna.getDescricao());
    }

    // Copies the description and the name from a table built by of(); entidade, exercicio and
    // reajusteAnual are left unchanged. Columns are matched by id alone, because equals compares
    // only id.
    public void merge(TabelaValor tabelaValorAtualizada) {
        this.setDescricao(tabelaValorAtualizada.getDescricao());
        this.setNome(tabelaValorAtualizada.getNome());
        tabelaValorAtualizada.getColunas().forEach(colunaAtualizada -> {
            // a coluna de resultado reaproveita o id da coluna de resultado já existente
            if (colunaAtualizada.getDescricao().equalsIgnoreCase(COLUNA_RESULTADO)) {
                // The incoming result column normally carries no id, so it takes the id of the
                // stored result column and updates that column instead of replacing it; the id
                // stays null when no stored result column exists.
                colunaAtualizada.setId(colunas.stream()
                        .filter(coluna -> coluna.getDescricao().equalsIgnoreCase(colunaAtualizada.getDescricao()))
                        .map(TabelaValorColuna::getId)
                        .findFirst()
                        .orElse(null));
            }
            // A column without an id never matches here, so it is added as a new column below.
            TabelaValorColuna colunaExistente = colunas.stream()
                    .filter(coluna -> Objects.nonNull(colunaAtualizada.getId()) && colunaAtualizada.equals(coluna))
                    .findFirst().orElse(null);

            if (Objects.nonNull(colunaExistente)) {
                colunaExistente.setDescricao(colunaAtualizada.getDescricao());
                colunaExistente.setTipo(colunaAtualizada.getTipo());
                colunaExistente.setColuna(colunaAtualizada.getColuna());
                // Cells are matched by row number: a stored row gets the new value, and a row not
                // yet stored is attached to the existing column.
                colunaAtualizada.getCelulas().forEach(celulaAtualizada -> {
                    final TabelaValorCelula celulaSalva = colunaExistente.getCelulas().stream()
                            .filter(celula -> celula.getLinha().equals(celulaAtualizada.getLinha()))
                            .findFirst()
                            .orElse(null);
                    if (Objects.nonNull(celulaSalva)) {
                        celulaSalva.setValor(celulaAtualizada.getValor());
                    } else {
                        colunaExistente.addCelula(celulaAtualizada);
                    }
                });
                // Rows missing from the update are then dropped, and orphan removal deletes them.
                colunaExistente.getCelulas().removeIf(tabelaValorCelula -> colunaAtualizada.getCelulas().stream()
                        .noneMatch(celulaAtualizada -> celulaAtualizada.getLinha().equals(tabelaValorCelula.getLinha())));
            } else {
                this.addColuna(colunaAtualizada);
            }
        });
        // Stored columns with no equal in the update are removed; a column added above is kept
        // because it is the same instance and so equals itself.
        colunas.removeIf(colunaAntiga -> tabelaValorAtualizada.getColunas().stream().noneMatch(colunaAntiga::equals));
    }

    // Returns a new list sorted by ascending column number; the mapped list itself is not
    // reordered.
    public List<TabelaValorColuna> getColunasOrdenadas() {
        return this.getColunas().stream()
                .sorted(Comparator.comparing(TabelaValorColuna::getColuna))
                .collect(Collectors.toList());
    }

    @JsonIgnore
    public List<TabelaValorColuna> getColunasParametros() {
        // Drops only the column whose description is exactly "resultado"; the getter already
        // lowercases descriptions, so case does not matter.
        return this.getColunasOrdenadas().stream()
                .filter(coluna -> !coluna.getDescricao().equals(COLUNA_RESULTADO))
                .collect(Collectors.toList());
    }

}

/*
 * One column of a value table, holding its number, type, lowercased description and cells. It is
 * created either from a parameter DTO or as the result column. TabelaValor.addColuna links it to
 * its table, and addCelula links each cell back to it, which gives the mapping the foreign keys it
 * persists. Equality and hash code use only the id, and toString prints only the id.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.dto.TabelaValorParametroDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TABELAVALORCOLUNA")
@Data
@ToString(of = {"id"})
@NoArgsConstructor
@EqualsAndHashCode(
        of = {"id"},
        callSuper = false
)
public class TabelaValorColuna implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "STABELAVALORCOLUNA", applyOnMerge = true)
    private Long id;

    // Sets the column order and the argument order; the highest number in a table marks the result
    // column.
    @NotNull
    private Long coluna;

    @NotNull
    @Enumerated(EnumType.STRING)
    private TipoCampo tipo;

    @NotBlank
    @Length(max = 250)
    private String descricao;

    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtabelavalor", updatable = false)
    private TabelaValor tabelaValor;

    // Loaded in row order; orphan removal deletes the cells that merge removes from this list.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "coluna")
    @OrderBy(value = "linha")
    private List<TabelaValorCelula> celulas = new ArrayList<>();

    public String getDescricao() {
        return StringUtils.lowerCase(descricao);
    }

    public void setDescricao(String descricao) {
        this.descricao = StringUtils.lowerCase(descricao);
    }

    // The id is copied so merge can match a stored column, and the DTO's nome becomes the
    // description; no cells are added here.
    public static TabelaValorColuna of(TabelaValorParametroDTO dto) {
        TabelaValorColuna tabelaValorColuna = new TabelaValorColuna();
        tabelaValorColuna.setId(dto.getId());
        tabelaValorColuna.setDescricao(dto.getNome());
        tabelaValorColuna.setColuna(dto.getOrdem());
        tabelaValorColuna.setTipo(dto.getTipo());
        return tabelaValorColuna;
    }

    // The back reference is set before adding, because the cell's join column is written from it.
    public void addCelula(TabelaValorCelula celula) {
        celula.setColuna(this);
        this.getCelulas().add(celula);
    }

    // The result column returns "resultado", and any other column returns its number as text, for
    // example "2"; for a non-result column a null coluna throws NullPointerException.
    public String getReferenciaColuna() {
        if (TabelaValor.COLUNA_RESULTADO.equalsIgnoreCase(this.getDescricao())) {
            return this.getDescricao();
        }
        return this.coluna.toString();
    }

}

/*
 * JPA entity stored in triblivro, keyed by the composite LivroId. It holds running totals, the
 * filter strings recorded for it, its book type and the batch job execution it links to. Its
 * registros children own the relation through id.livro, so each child's id must point back to this
 * livro, which setLivroRegistroId does, before saving. Equality and toString use only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.enums.TipoLivroDividaAtiva;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "triblivro")
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class Livro implements EloEntity<LivroId>, Serializable {

    /**
     * Lombok's equals covers only this field, so two livros whose ids are both still null compare
     * equal.
     */
    @EmbeddedId
    @EqualsAndHashCode.Include
    @ToString.Include
    LivroId id;

    Long numeroRegistroFolha;

    /**
     * On a new instance each total starts at zero rather than null. Nothing in this class
     * recomputes valorTotal from these four.
     */
    BigDecimal valorTotalOriginal = BigDecimal.ZERO;

    BigDecimal valorTotalJuros = BigDecimal.ZERO;

    BigDecimal valorTotalMulta = BigDecimal.ZERO;

    BigDecimal valorTotalCorrecao = BigDecimal.ZERO;

    LocalDate dataInclusao;

    @Length(max = 15, message = "Tamanho máximo do usuário é 15 caracteres")
    String usuario;

    LocalDate dataVencimentoInicial;

    LocalDate dataVencimentoFinal;

    @Column(name = "cadastrogeral")
    @Length(max = 100)
    String filtroCadastroGeral;

    @Column(name = "guiarecolhimento")
    @Length(max = 100)
    String filtroDivida;

    @Column(name = "exerciciodebito")
    @Length(max = 100)
    String filtroExercicioDebito;

    @Column(name = "loteamento")
    @Length(max = 50)
    String filtroLoteamento;

    @Column(name = "setor")
    @Length(max = 50)
    String filtroSetor;

    @Column(name = "quadra")
    @Length(max = 50)
    String filtroQuadra;

    @Column(name = "lote")
    @Length(max = 50)
    String filtroLote;

    Boolean englobaParcelas = Boolean.FALSE;

    BigDecimal valorTotal = BigDecimal.ZERO;

    Boolean livroAvulsoAcerto = Boolean.FALSE;

    /**
     * Stored as the constant's name rather than its ordinal. New instances default to EFETIVO, so
     * isEfetivo is true until the type is changed.
     */
    @Column(name = "tipolivro")
    @Enumerated(EnumType.STRING)
    TipoLivroDividaAtiva tipoLivro = TipoLivroDividaAtiva.EFETIVO;

    @ManyToOne
    @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
    BatchJobExecution batchJobExecution;

    /**
     * With cascade ALL, saving or deleting the livro does the same to its registros. With
     * orphanRemoval, removing an entry from this list deletes that row. The list is left out of
     * JSON.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "id.livro")
    @JsonIgnore
    List<LivroRegistro> registros = new ArrayList<>();

    public static Livro of(LivroId id) {
        Livro livro = new Livro();
        livro.setId(id);
        return livro;
    }

    // Links every registro's id back to this livro
    public void setLivroRegistroId() {
        // Each registro must already have a non-null id, or this throws a NullPointerException.
        // Registros added without this back link are not tied to the livro when saved.
        registros.forEach(livroRegistro -> livroRegistro.getId().setLivro(this));
    }

    /**
     * Calling equals on the constant keeps these checks null-safe, so a null tipoLivro makes both
     * isSimulacao and isEfetivo false.
     */
    public boolean isSimulacao() {
        return TipoLivroDividaAtiva.SIMULACAO.equals(tipoLivro);
    }

    public boolean isEfetivo() {
        return TipoLivroDividaAtiva.EFETIVO.equals(tipoLivro);
    }
}

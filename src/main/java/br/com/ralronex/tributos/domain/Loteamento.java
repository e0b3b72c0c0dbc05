/*
 * JPA entity for table TribLoteamento, linked to a district, a sector, a neighbourhood, an act and
 * a project, and owning lists of owners and observations that are saved and deleted with it.
 * Hibernate Search indexes the description for text search and faceting. Owners point back through
 * their own loteamento field, so setChildrenId should run before saving for their foreign key to
 * be written. mergeElogeo copies district, sector and description from another instance that has
 * the same business code.
 */
package br.com.ralronex.tributos.domain;

import static java.util.Objects.nonNull;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.projeto.Projeto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Fields;
import org.hibernate.validator.constraints.Length;
import org.springframework.util.Assert;

@Entity
@Table(name = "TribLoteamento")
@NoArgsConstructor
@ToString(of = {"id"})
@EqualsAndHashCode(of = {"id"})
public class Loteamento implements EloEntity<Long>, Serializable {

    // Surrogate key from sequence S_TRIBLOTEAMENTO_ID. It is the only field used by equals,
    // hashCode and toString, so two unsaved instances with null id compare equal.
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBLOTEAMENTO_ID")
    @Setter
    @Getter
    private Long id;

    // updatable = false means JPA writes a district only on insert and ignores later changes. Lazy
    // loading keeps it out of the initial select.
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "distrito", updatable = false)
    @JsonIgnoreProperties("setores")
    @Setter
    @Getter
    private Distrito distrito;

    // Joined on TRIBSETOR_IDKEY and also insert-only. The JSON view drops the sector's quadras so
    // serialisation does not walk that whole tree.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBSETOR_IDKEY", referencedColumnName = "idkey", updatable = false)
    @JsonIgnoreProperties("quadras")
    @MetaModelIgnore
    @Setter
    @Getter
    private Setor setor;

    //código do setor, mapeado somente para leitura.
    @Column(name = "setor", insertable = false, updatable = false)
    @MetaModelIgnore
    @Setter
    @Getter
    private String setorCodigo;

    // Business code, kept apart from id and drawn from its own sequence s05Loteamento. Both isNew
    // and mergeElogeo depend on it.
    @Column(name = "loteamento")
    @EloSequence(sequenceName = "s05Loteamento")
    @Caption("Código")
    @Setter
    @Getter
    private Long loteamento;
    
    @Caption("Descrição")
    @Fields({
        // The first field is analyzed with punctuation splitting and the second is unanalyzed as
        // loteamentoDescricao to back the facet below. The third uses a query-side analyzer.
        // Validation caps the text at 60 characters.
        @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao")),
        @Field(name = "loteamentoDescricao", analyze = Analyze.NO),
        @Field(name = "descricao", analyze = Analyze.YES, analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_query")),
        })
    @Facet(name = "loteamentoDescricao", forField = "loteamentoDescricao")
    @Length(max = 60)
    @Setter
    @Getter
    private String descricao;

    @ManyToOne
    @JoinColumn(name = "loteador", referencedColumnName = "pessoa")
    @Caption("Loteador")
    @Setter
    @Getter
    private Pessoa loteador;

    // ProprietarioLoteamento.loteamento owns the relationship. With cascade ALL and orphanRemoval,
    // removing an element deletes its row on flush. Hibernate tracks the original collection
    // instance, so the list should be changed in place rather than replaced through the setter.
    @OneToMany(mappedBy = "loteamento", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonIgnoreProperties("loteamento")
    @Getter
    @Setter
    private List<ProprietarioLoteamento> proprietarios = new ArrayList<>();

    @ManyToOne
    @JoinColumns({
            // Composite foreign key: the neighbourhood is found by the pair cidade and bairro.
            @JoinColumn(name = "cidade", referencedColumnName = "cidade"),
            @JoinColumn(name = "bairro", referencedColumnName = "bairro")
    })
    @Setter
    @Getter
    private Bairro bairro;

    @Length(max = 60)
    @Caption("Apelido")
    @Setter
    @Getter
    private String apelido;

    @Caption("Subdivisão")
    @Column(name = "subdivisao")
    @Setter
    @Getter
    private String subdivisao;

    @Caption("Data de Certidão de Conclusão")
    @Column(name = "datacertidaoconclusao")
    @Setter
    @Getter
    private LocalDate dataCertidaoConclusao;

    @Caption("Numero Lotes")
    @Setter
    @Getter
    private Long numeroLotes;

    @Caption("Numero Quadras")
    @Setter
    @Getter
    private Long numeroQuadras;

    @Caption("Área Loteada")
    @Setter
    @Getter
    private BigDecimal areaLoteada = BigDecimal.ZERO;

    @ManyToOne
    @JoinColumns({
            // Composite foreign key on entidade and idato.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "idato", referencedColumnName = "idato")
    })
    @Setter
    @Getter
    private Ato ato;

    @Caption("Área Sistema Viário")
    @Setter
    @Getter
    private BigDecimal areaSistemaViario = BigDecimal.ZERO;

    @Length(max = 60)
    @Caption("Gleba")
    @Setter
    @Getter
    private String gleba;

    // Defaults to FALSE and is stored as text through BooleanToStringConverter, not as a boolean
    // column.
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Irregular")
    @Setter
    @Getter
    private Boolean irregular = Boolean.FALSE;

    @Setter
    @Getter
    private LocalDate dataInclusao;

    @Setter
    @Getter
    private LocalDate dataAlteracao;

    @Length(max = 250)
    @Caption("Usuário")
    @Setter
    @Getter
    private String usuario;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Three-column foreign key to Projeto, loaded lazily. The JSON view omits its
        // cadastroGeral, itens, responsaveis and debitos.
        @JoinColumn(name = "projeto_entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "projeto_exercicio", referencedColumnName = "exercicio"),
        @JoinColumn(name = "projeto_numero", referencedColumnName = "projeto")
    })
    @Caption("Projeto")
    @JsonIgnoreProperties({"cadastroGeral", "itens", "responsaveis", "debitos"})
    @Setter
    @Getter
    private Projeto projeto;

    @OneToMany(mappedBy = "loteamento", cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @Caption("Observações")
    @Setter
    @Getter
    private List<ObservacaoLoteamento> observacoes = new ArrayList<>();

    // Assigns the argument to id, not to the loteamento code despite the parameter name. It
    // returns this so the call can be chained after construction.
    public Loteamento withPk(Long loteamento) {
        setId(loteamento);
        return this;
    }

    // Returns true only when id, setor and loteamento are all non-null. For example, an instance
    // with id 10 and code 3 but no setor yields false. DiffRevisionIgnore keeps it out of revision
    // diffs.
    @Override
    @DiffRevisionIgnore
    public boolean isNew() {
        return (nonNull(getId())) && nonNull(getSetor()) && nonNull(getLoteamento());
    }

    public Loteamento mergeElogeo(Loteamento loteamentoToMerge) {
        // Spring Assert throws IllegalArgumentException when the other code is null or differs,
        // e.g. 7 against 8. When the codes are equal, only distrito, setor and descricao are
        // copied and this is returned. Distrito and setor are insert-only, so on a stored row the
        // merge changes them in memory but not in the table.
        Assert.isTrue(Optional.ofNullable(loteamentoToMerge.getLoteamento())
                        .filter(loteamentoMerge -> loteamentoMerge.equals(getLoteamento()))
                        .isPresent(),
                "Para fazer o merge, os cadastros devem ter o mesmo código");
        setDistrito(loteamentoToMerge.getDistrito());
        setSetor(loteamentoToMerge.getSetor());
        setDescricao(loteamentoToMerge.getDescricao());
        return this;
    }

    @JsonIgnore
    public void setChildrenId() {
        // Sets the back-reference on every owner so the loteamento column is filled on flush.
        // Without it, the mappedBy side writes no foreign key.
        proprietarios.forEach(proprietarioLoteamento -> proprietarioLoteamento.setLoteamento(this));
    }
}

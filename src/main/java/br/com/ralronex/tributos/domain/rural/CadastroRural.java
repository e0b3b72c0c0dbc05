/*
 * JPA subclass of CadastroGeral for rural properties. It is indexed by Hibernate Search, audited
 * by Envers, and uses dynamic insert and update, so statements carry only non-null or changed
 * columns. It owns a list of RespostaRural answers cascaded on every operation, and exposes the
 * logradouro and bairro descriptions as derived search fields with facets. Two merge paths copy
 * incoming data onto a managed record: merge matches by id and reconciles the answers, while
 * mergeElogeo matches by cadastroGeral code and copies scalars only. Both share
 * copiaDadosPropriedade. Equality and toString come from CadastroGeral alone, because no field
 * here is marked for inclusion.
 */
package br.com.ralronex.tributos.domain.rural;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaRural;
import br.com.ralronex.tributos.util.ListUtils;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.OneToMany;
import org.hibernate.envers.RelationTargetAuditMode;
import org.springframework.util.Assert;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.TipoCondicaoPessoaImovel;
import br.com.ralronex.tributos.domain.TipoOrigemInscricao;
import java.math.BigDecimal;
import java.time.LocalDate;
import javax.persistence.Convert;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import br.com.ralronex.tributos.domain.CadastroGeral;

import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.envers.Audited;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.IndexedEmbedded;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.util.Optional;

/**
 * Rural registration: the part of a cadastro geral kept in TRIBCADASTRORURAL (joined on TRIBCADASTROGERAL_IDKEY).
 */
@Entity
@Table(name = "TRIBCADASTRORURAL")
@Indexed
@Audited
@PrimaryKeyJoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
@DynamicInsert
@DynamicUpdate
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class CadastroRural extends CadastroGeral {

    private BigDecimal areaArrendada;

    private BigDecimal areaCultivo;

    private BigDecimal areaPasto;

    private BigDecimal areaTotal;

    private BigDecimal areaTotalConstruida;

    private String codigoIncra;

    private TipoCondicaoPessoaImovel condicaoPessoaImovel;

    private LocalDate dataAquisicao;

    /**
     * Envers stores the reference but does not version Distrito itself. IndexedEmbedded puts the
     * district's indexed fields into this record's search document.
     */
    @IndexedEmbedded
    @ManyToOne
    @JoinColumn(name = "distrito")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Distrito distrito;

    /**
     * The setor row is kept by its id; the trigger fills the legacy pair (distrito, setor).
     */
    @IndexedEmbedded
    @ManyToOne
    @JoinColumn(name = "TRIBSETOR_IDKEY")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Setor")
    private Setor setor;

    @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
    private String endereco;

    @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
    private String lote;

    @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
    private String matricula;

    @Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
    private String nomePropriedade;

    private String numeroImovelReceita;

    private Long oficio;

    private TipoOrigemInscricao origemInscricao;


    private BigDecimal quantidadeAlqueires;

    private BigDecimal quantidadeHectares;

    /**
     * Persisted as text through BooleanToStringConverter rather than as a native boolean column.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean resideImovel;

    private BigDecimal valorTerreno;

    /**
     * No orphanRemoval, as for the answers of the other cadastros.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "cadastroRural")
    @Caption("Boletim Rural")
    private final List<RespostaRural> respostasRurais = new ArrayList<>();

    /**
     * Street and neighbourhood of the property for the search (CadastroRuralService) and its facets (FacetCadastroRural),
     * empty when there is none.
     */
    @Fields({@Field(name = "logradouroDescricao", analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao")),
            @Field(name = "logradouroDescricaoFacet", analyze = Analyze.NO)})
    @Facet(forField = "logradouroDescricaoFacet", name = "logradouroDescricaoFacet")
    @JsonIgnore
    public String getLogradouroDescricao() {
        // A missing logradouro or description yields an empty string instead of null, so the field
        // and facet always get a value. For example, no logradouro gives "".
        return Optional.ofNullable(getLogradouro()).map(logradouro -> logradouro.getDescricao()).orElse("");
    }

    @Fields({@Field(name = "bairroDescricao", analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao")),
            @Field(name = "bairroDescricaoFacet", analyze = Analyze.NO)})
    @Facet(forField = "bairroDescricaoFacet", name = "bairroDescricaoFacet")
    @JsonIgnore
    public String getBairroDescricao() {
        // Same rule as getLogradouroDescricao, applied to the bairro: a missing bairro or
        // description gives "".
        return Optional.ofNullable(getBairro()).map(bairro -> bairro.getDescricao()).orElse("");
    }

    /**
     * Points every answer back at this record, which owns their foreign key.
     */
    public void updateReferenciaRespostaRural() {
        // Needed because the mappedBy side, RespostaRural, holds the foreign key. An answer added
        // without this would be cascaded with a null or stale owner.
        respostasRurais.forEach(resposta -> resposta.setCadastroRural(this));
    }

    /**
     * Copies the editable data of a record built from the DTO (same id) into this managed one.
     * Proprietários, respostas and Sanepar matrículas are merged in place and observações are
     * appended.
     */
    public CadastroRural merge(CadastroRural toMerge) {
        // Spring's Assert throws IllegalArgumentException with this message when the ids differ. A
        // null id on toMerge throws NullPointerException first.
        Assert.isTrue(toMerge.getId().equals(this.getId()), "Para fazer o merge, os cadastros devem ter o mesmo id");

        // These setters copy each value as it is, so a null in toMerge clears the field on this
        // record.
        this.setCadastroGeralAnterior(toMerge.getCadastroGeralAnterior());
        this.setLogradouro(toMerge.getLogradouro());
        this.setBairro(toMerge.getBairro());
        this.setComplemento(toMerge.getComplemento());
        this.setCep(toMerge.getCep());
        this.setEndereco(toMerge.getEndereco());
        this.setLote(toMerge.getLote());
        this.setDistrito(toMerge.getDistrito());
        this.setSetor(toMerge.getSetor());
        this.setMatricula(toMerge.getMatricula());
        this.setOficio(toMerge.getOficio());
        this.setResideImovel(toMerge.getResideImovel());
        // Property and area data are copied by the helper that mergeElogeo also uses, so both
        // paths stay in step.
        copiaDadosPropriedade(toMerge);
        this.mergeProprietarios(toMerge.getProprietarios());
        this.addObservacoes(toMerge.getObservacoes());
        this.mergeSaneparMatriculas(toMerge.getSaneparMatriculas());
        // Combines the current and incoming answers, keyed by RespostaRural::getId and joined with
        // RespostaRural::merge.
        List<RespostaRural> merged = ListUtils.merge(respostasRurais, toMerge.getRespostasRurais(),
                RespostaRural::getId, RespostaRural::merge);
        // The list is final and tracked by Hibernate, so it is refilled in place rather than
        // replaced. Answers left out are unlinked but not deleted.
        respostasRurais.clear();
        respostasRurais.addAll(merged);
        // Runs after the refill so that answers taken from toMerge point at this managed record,
        // not at the detached copy, before the cascade saves them.
        updateReferenciaRespostaRural();
        return this;
    }

    /**
     * Merge of a record received from the elogeo integration, guarded by an equal cadastroGeral
     * code. It copies only the scalar data that integration sends; the answers are saved by the
     * integration service itself.
     */
    public CadastroRural mergeElogeo(CadastroRural toMerge) {
        // A null cadastroGeral code on toMerge throws NullPointerException. Differing codes throw
        // IllegalArgumentException.
        Assert.isTrue(toMerge.getCadastroGeral().equals(this.getCadastroGeral()), "Para fazer o merge, os cadastros devem ter o mesmo código");

        this.setCadastroGeralAnterior(toMerge.getCadastroGeralAnterior());
        this.setEndereco(toMerge.getEndereco());
        this.setLote(toMerge.getLote());
        this.setMatricula(toMerge.getMatricula());
        this.setOficio(toMerge.getOficio());
        this.setResideImovel(toMerge.getResideImovel());
        // Unlike merge, this copies numero and dataAquisicao but not logradouro, bairro, distrito
        // or setor.
        this.setNumero(toMerge.getNumero());
        this.setComplemento(toMerge.getComplemento());
        this.setCep(toMerge.getCep());
        this.setDataAquisicao(toMerge.getDataAquisicao());
        copiaDadosPropriedade(toMerge);
        // Only re-points the incoming answers at this record. They are not added to
        // respostasRurais, so this list's cascade does not reach them.
        toMerge.getRespostasRurais().forEach(resposta -> resposta.setCadastroRural(this));
        return this;
    }

    /**
     * Copies the property identifiers, area and value figures, origin and holder condition,
     * writing nulls through as well.
     */
    private void copiaDadosPropriedade(CadastroRural toMerge) {
        this.setNumeroImovelReceita(toMerge.getNumeroImovelReceita());
        this.setCodigoIncra(toMerge.getCodigoIncra());
        this.setNomePropriedade(toMerge.getNomePropriedade());
        this.setQuantidadeAlqueires(toMerge.getQuantidadeAlqueires());
        this.setQuantidadeHectares(toMerge.getQuantidadeHectares());
        this.setAreaTotal(toMerge.getAreaTotal());
        this.setAreaArrendada(toMerge.getAreaArrendada());
        this.setAreaCultivo(toMerge.getAreaCultivo());
        this.setAreaPasto(toMerge.getAreaPasto());
        this.setValorTerreno(toMerge.getValorTerreno());
        this.setAreaTotalConstruida(toMerge.getAreaTotalConstruida());
        this.setOrigemInscricao(toMerge.getOrigemInscricao());
        this.setCondicaoPessoaImovel(toMerge.getCondicaoPessoaImovel());
    }
}

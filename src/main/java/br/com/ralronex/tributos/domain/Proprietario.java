/*
 * Audited JPA entity for one owner attached to a CadastroGeral row. It links a Pessoa with a
 * percentage, two flags, a link type, an acquisition date and a title document. This side maps the
 * parent join column read-only, and @ContainedIn lets Hibernate Search reindex the parent when an
 * owner changes, with the person's fields embedded in the index. merge overwrites the business
 * fields from another instance, and copy builds an unsaved clone with no id or parent. A transient
 * changed flag lets callers mark instances they edited.
 */
package br.com.ralronex.tributos.domain;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.math.BigDecimal.ZERO;
import static java.util.Optional.ofNullable;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.ContainedIn;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.springframework.beans.BeanUtils;

@Data @Entity
@Table(name = "TRIBPROPRIETARIO")
@Audited
@ToString(of = {"id", "pessoa"})
@EqualsAndHashCode(of = "id")
public class Proprietario implements EloEntity<Long>, Serializable {

    // The key lives in column idkey and carries the S_TRIBPROPRIETARIO_ID sequence annotation with
    // applyOnMerge set.
    @Id @Column(name = "idkey") @EloSequence(sequenceName = "S_TRIBPROPRIETARIO_ID", applyOnMerge = true)
    private Long id;

    // Only the reference to the person is audited, not the person's own history. The listed person
    // attributes are left out of revision diffs.
    @Caption("Pessoa")
    @ManyToOne @IndexedEmbedded @NotNull @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @DiffRevisionIgnoreProperties({"id", "enderecos", "bancos", "contatos", "rg", "orgaoEmissor", "dataEmissao", "inscricaoEstadual", "sequenciaEndereco",
            "sequenciaContato", "sequenciaBanco", "contribuinte", "fornecedor", "pessoal", "dataInclusao", "observacao", "usuarioInclusao", "estadoEmissor", "microEmpresa",
            "dataAlteracao", "estrangeiro", "autonomo", "atividadePrincipal", "inscricaoMunicipal", "dataIssqn", "fornecedorSiscop", "codigoSistemaAnterior", "inativo",
            "sequenciaImagem", "activeFormOrigem", "dataNascimento", "nit", "nire", "pis", "dataAberturaCnpj", "idTcePR", "idUnico", "enderecoPrincipal", "contatoPrincipal",
            "contaBancariaPrincipal"})
    private Pessoa pessoa;

    // Flags go through BooleanToStringConverter, so they are stored as text. They start as FALSE
    // rather than null.
    @Caption("Principal")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean principal = FALSE;

    // With insertable and updatable false, this mapping only reads TRIBCADASTROGERAL_IDKEY, and
    // saving a Proprietario never writes that column from this field. The field is kept out of
    // JSON and the metamodel.
    @ContainedIn
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", insertable = false, updatable = false, referencedColumnName = "idkey")
    @JsonIgnore @MetaModelIgnore
    private CadastroGeral cadastroGeral;

    @Caption("Vínculo")
    @ManyToOne @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @DiffRevisionIgnoreProperties({"tiposCadastro"})
    private Vinculo vinculo;

    // Validation keeps the value between 0 and 100 inclusive, so 100.5 fails @Max. It defaults to
    // ZERO rather than null.
    @Caption("Percentual")
    @Min(0) @Max(100)
    private BigDecimal percentual = ZERO;

    @Caption("Co-Responsável Principal")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean coResponsavelPrincipal = FALSE;

    @Caption("Data Aquisição")
    @Column(name = "DATAAQUISICAO")
    private LocalDate dataAquisicao;

    @Caption("Documento Titularidade")
    @ManyToOne
    @JoinColumn(name = "DOCUMENTOTITULARIDADE")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private DocumentoTitularidadeDominio documentoTitularidade;

    // Not persisted, so the mark is lost once the entity is reloaded.
    @Transient
    private Boolean changed = FALSE;

    // Returns FALSE when changed is null, because TRUE.equals(null) is false, so callers never get
    // null.
    public Boolean wasChanged() {
        return TRUE.equals(changed);
    }

    // This is the null-safe reading. The Lombok getPrincipal still returns the raw value, which
    // can be null after setPrincipal(null).
    public Boolean isPrincipal() {
        return TRUE.equals(principal);
    }

    // Kept out of revision diffs because it only mirrors pessoa. It returns null instead of
    // throwing when no person is set.
    @DiffRevisionIgnore
    public Long getIdPessoa(){
        return ofNullable(pessoa).map(Pessoa::getId).orElse(null);
    }

    // Copies the seven business fields from the argument, which must be non-null. It leaves id,
    // cadastroGeral and changed untouched, so this row keeps its identity and parent. Referenced
    // entities such as pessoa are shared, not cloned.
    public void merge(Proprietario proprietario){
        setPessoa(proprietario.getPessoa());
        setPrincipal(proprietario.getPrincipal());
        setVinculo(proprietario.getVinculo());
        setPercentual(proprietario.getPercentual());
        setCoResponsavelPrincipal(proprietario.getCoResponsavelPrincipal());
        setDataAquisicao(proprietario.getDataAquisicao());
        setDocumentoTitularidade(proprietario.getDocumentoTitularidade());
    }

    // BeanUtils copies every property that has a getter here and a setter on the target, except id
    // and cadastroGeral. changed is therefore copied, while idPessoa is skipped because it has no
    // setter. The result is a shallow copy with no key and no parent, ready to attach elsewhere.
    public Proprietario copy(){
        final Proprietario proprietario= new Proprietario();
        BeanUtils.copyProperties(this, proprietario, "id", "cadastroGeral");
        return proprietario;
    }
}

/*
 * JPA entity, audited by Envers, for a social-contract record tied to a mobiliary register; it
 * owns a list of partner entries. merge copies the editable fields of another instance onto this
 * one, stamps the current user, and then reconciles the partner list. getTotalPercentualSocios
 * sums the partners' capital percentages. Lombok generates the accessors.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.TipoCapitalSocial;
import br.com.ralronex.tributos.domain.TipoRegistroMercantil;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.ListUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.envers.AuditJoinTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TribContratoSocial")
@Audited
@Data
@EqualsAndHashCode(exclude = "pessoas")
public class ContratoSocial implements EloEntity<Long>, Serializable {

    /**
     * Stays null until a value is assigned, which isNovo relies on.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBCONTRATOSOCIAL_ID")
    private Long id;

    /**
     * Hidden from JSON and the metamodel. merge never copies it, so the owning register is kept
     * from the existing instance.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tribcadastromobiliario_idkey", referencedColumnName = "TRIBCADASTROGERAL_IDKEY")
    private CadastroMobiliario cadastroMobiliario;

    @NotNull
    @Caption("Sequência")
    private Long sequencia;

    @ManyToOne
    @JoinColumn(name = "tipocapitalsocial")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Tipo Capital Social")
    private TipoCapitalSocial tipoCapitalSocial;

    @ManyToOne
    @JoinColumn(name = "tiporegistromercantil")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Tipo Registro Mercantil")
    private TipoRegistroMercantil tipoRegistroMercantil;

    @Length(max = 100)
    @Column(name = "CONTRATO_CARTORIOALTERACAO")
    @Caption("Contrato Cartório Alteração")
    private String contratoCartorioAlteracao;

    @Length(max = 100)
    @Column(name = "CONTRATO_REGISTROALTERACAO")
    @Caption("Contrato Registro Alteração")
    private String contratoRegistroAlteracao;

    @Length(max = 100)
    @Column(name = "CONTRATO_AVERBACAOALTERACAO")
    @Caption("Contrato Averbação Alteração")
    private String contratoAverbacaoAlteracao;

    @Column(name = "CONTRATO_DATAALTERACAO")
    @Caption("Contrato Data Alteração")
    private LocalDate contratoDataAlteracao;

    /**
     * The zero defaults only apply to new instances; merge copies whatever the source holds, null
     * included.
     */
    @Caption("Capital Social")
    private BigDecimal capitalSocial = BigDecimal.ZERO;

    @Caption("Valor Cotas")
    private BigDecimal valorCotas = BigDecimal.ZERO;

    @Column(name = "USUARIO", length = 250)
    @Caption("Usuário")
    private String usuario;

    @Caption("Número Alteração")
    private Long numeroAlteracao;

    @Length(max = 15)
    @Caption("Número Junta Comercial")
    private String numeroJuntaComercial;

    @Caption("Data Registro Junta Comercial")
    private LocalDate dataRegistroJuntaComercial;

    @Length(max = 250)
    @Caption("Observação Descrição Alteração")
    private String observacaoDescricaoAlteracao;

    /**
     * Never touched by merge, like id and cadastroMobiliario, so an incoming object cannot change
     * the deleted flag.
     */
    private Boolean excluido = Boolean.FALSE;

    /**
     * The child table's foreign key is non-null and written from this side. Removing an entry from
     * the list deletes its row through orphanRemoval, and audit diffs ignore the partners' ids.
     */
    @IndexedEmbedded
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBCONTRATOSOCIAL_IDKEY", nullable = false)
    @Caption("Contrato Social Pessoa")
    @AuditJoinTable(name = "TRIB_CSOCIAL_CSOCIALPESSOA_AUD")
    @DiffRevisionIgnoreProperties("id")
    private final List<ContratoSocialPessoa> pessoas = new ArrayList<>();

    @DiffRevisionIgnore
    public boolean isNovo() {
        // Counts as new when either key part is missing; for example, id 5 with a null sequence
        // still returns true.
        return getId() == null || getSequencia() == null;
    }

    @JsonIgnore
    public BigDecimal getTotalPercentualSocios() {
        // An empty list yields ZERO. Every partner needs a non-null percentage, because add is
        // applied to each; for example, partners with 60 and 40 give 100.
        return getPessoas().stream()
                .map(ContratoSocialPessoa::getPercentualCapital)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public ContratoSocial merge(final ContratoSocial contratoSocialToMerge) {
        setSequencia(contratoSocialToMerge.getSequencia());
        setTipoCapitalSocial(contratoSocialToMerge.getTipoCapitalSocial());
        setTipoRegistroMercantil(contratoSocialToMerge.getTipoRegistroMercantil());
        setContratoCartorioAlteracao(contratoSocialToMerge.getContratoCartorioAlteracao());
        setContratoRegistroAlteracao(contratoSocialToMerge.getContratoRegistroAlteracao());
        setContratoAverbacaoAlteracao(contratoSocialToMerge.getContratoAverbacaoAlteracao());
        setContratoDataAlteracao(contratoSocialToMerge.getContratoDataAlteracao());
        setCapitalSocial(contratoSocialToMerge.getCapitalSocial());
        setValorCotas(contratoSocialToMerge.getValorCotas());
        // The user is taken from SecurityUtils rather than from the incoming object, so a
        // client-supplied usuario is ignored.
        setUsuario(SecurityUtils.getUserAise());
        setNumeroAlteracao(contratoSocialToMerge.getNumeroAlteracao());
        setNumeroJuntaComercial(contratoSocialToMerge.getNumeroJuntaComercial());
        setDataRegistroJuntaComercial(contratoSocialToMerge.getDataRegistroJuntaComercial());
        setObservacaoDescricaoAlteracao(contratoSocialToMerge.getObservacaoDescricaoAlteracao());

        // Partners are reconciled last, after every scalar field has been copied.
        mergePessoas(contratoSocialToMerge);

        return this;
    }

    private void mergePessoas(ContratoSocial contratoSocial) {
        // Pairs the current and incoming partners using getId as the key and
        // ContratoSocialPessoa::merge as the combiner.
        final List<ContratoSocialPessoa> merged = ListUtils.merge(
                getPessoas(),
                contratoSocial.getPessoas(),
                ContratoSocialPessoa::getId,
                ContratoSocialPessoa::merge);

        // The field is final, so the managed collection is refilled in place instead of being
        // reassigned. Current entries left out of merged are dropped from the list and therefore
        // deleted as orphans when the session flushes.
        getPessoas().clear();
        getPessoas().addAll(merged);
    }

}

/*
 * Records one person's participation in a social contract: partner type, share of capital,
 * responsibility flag, entry, exit and registration dates, professional level and an active flag.
 * The row is audited by Envers, while the related Pessoa and TipoSocio are referenced without
 * auditing their own revisions. The person is embedded in the search index, and a derived
 * partner-type description is indexed as an unanalysed facet. merge() copies the editable state
 * from another instance onto this one, keeping its id.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.converter.NivelProfissionalConverter;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoSocio;
import br.com.ralronex.tributos.enums.NivelProfissional;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.IndexedEmbedded;

/**
 * Equality uses only id, and the class is Serializable in addition to being an EloEntity.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TribContratoSocialPessoa")
@Audited
public class ContratoSocialPessoa implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBCONTRATOSOCIALPESSOA_ID", applyOnMerge = true)
    private Long id;

    /**
     * Required person, embedded into the search index. NOT_AUDITED means a revision points to the
     * current Pessoa rather than a historical copy of it. The ignore list removes those Pessoa
     * properties from revision diffs, so only the properties left out of it show as changes.
     */
    @IndexedEmbedded
    @ManyToOne
    @JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
    @NotNull
    @Caption("Pessoa")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @DiffRevisionIgnoreProperties({"id",
                                   "enderecos", "bancos", "contatos",
                                   "rg", "orgaoEmissor", "dataEmissao",
                                   "inscricaoEstadual", "sequenciaEndereco",
                                   "sequenciaContato", "sequenciaBanco",
                                   "contribuinte", "fornecedor", "pessoal",
                                   "dataInclusao", "observacao", "usuarioInclusao", "estadoEmissor",
                                   "microEmpresa", "dataAlteracao", "estrangeiro", "autonomo",
                                   "atividadePrincipal", "inscricaoMunicipal", "dataIssqn",
                                   "fornecedorSiscop", "codigoSistemaAnterior", "inativo",
                                   "sequenciaImagem", "activeFormOrigem", "dataNascimento",
                                   "nit", "nire", "pis", "dataAberturaCnpj", "idTcePR", "idUnico",
                                   "enderecoPrincipal", "contatoPrincipal", "contaBancariaPrincipal"
    })
    private Pessoa pessoa;


    /**
     * Also not audited on the target side. A null value here produces an empty description in the
     * search index.
     */
    @ManyToOne
    @JoinColumn(name = "tiposocio", referencedColumnName = "tiposocio")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Tipo Sócio")
    private TipoSocio tipoSocio;

    /**
     * Starts at zero for new instances; merge() can replace it with null if the source holds null.
     */
    @Caption("Percentual Capital")
    private BigDecimal percentualCapital = BigDecimal.ZERO;

    @Caption("Responsável")
    @Column(name = "RESPONSAVEL")
    private Boolean responsavel = Boolean.FALSE;

    /**
     * Excluded from revision diffs, and merge() does not copy it, so it keeps whatever value the
     * target already had.
     */
    @DiffRevisionIgnore
    private Long idSocioIss;

    private LocalDate dataEntrada;

    private LocalDate dataSaida;

    private LocalDate dataRegistroOrgao;

    /**
     * Stored through NivelProfissionalConverter rather than JPA's default enum mapping.
     */
    @Convert(converter = NivelProfissionalConverter.class)
    private NivelProfissional nivelProfissional;

    /**
     * Defaults to TRUE for new instances; merge() overwrites it with the source value.
     */
    private Boolean ativo = Boolean.TRUE;

    /**
     * Descrição do tipo de sócio para busca textual; vazia quando não há tipo de sócio.
     */
    @Field(analyze = Analyze.NO)
    @Facet
    @JsonIgnore
    public String getTipoSocioDescricao() {
        // Optional covers two cases: a missing partner type, and a partner type whose getDescricao
        // returns null. Because map turns a null result into an empty Optional, both give "" and
        // never null. The value is indexed as a single untokenised term, usable for faceting, and
        // hidden from JSON.
        return Optional.ofNullable(getTipoSocio())
                .map(TipoSocio::getDescricao)
                .orElse("");
    }

    public void merge(ContratoSocialPessoa contratoSocialPessoa) {
        this.setPessoa(contratoSocialPessoa.pessoa);
        this.setPercentualCapital(contratoSocialPessoa.getPercentualCapital());
        this.setTipoSocio(contratoSocialPessoa.getTipoSocio());
        this.setResponsavel(contratoSocialPessoa.getResponsavel());
        this.setDataEntrada(contratoSocialPessoa.getDataEntrada());
        this.setDataSaida(contratoSocialPessoa.getDataSaida());
        this.setDataRegistroOrgao(contratoSocialPessoa.getDataRegistroOrgao());
        this.setNivelProfissional(contratoSocialPessoa.getNivelProfissional());
        this.setAtivo(contratoSocialPessoa.getAtivo());
    }
}

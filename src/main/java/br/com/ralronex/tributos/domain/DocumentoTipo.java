/*
 * Maps a configurable kind of issued document: dozens of flags, owned child lists, group and
 * layout links, and a single layout reached through a partly constant key. Child lists mapped with
 * mappedBy are owned by the child side, so each child must point back to this type before it is
 * saved. mergeAssinaturas and mergeTextos build a new list from incoming data, reuse stored
 * entries matched by key and number the new ones. Neither merge method assigns assinaturas or
 * textos, so the caller decides what to do with the returned list. Envers audits the scalar
 * columns, while every relation marked @NotAudited is left out of the history. toString prints
 * only id and descricao, so printing an instance never touches its collections.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.dto.DocumentoTipoAssinaturaDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Convert;
import javax.persistence.ElementCollection;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.validator.constraints.Length;

/**
 * Kind of document (certidão, alvará...) that the system issues.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "descricao"})
@Audited
@Entity
@Table(name = "TRIBDOCUMENTOTIPO")
public class DocumentoTipo implements EloEntity<Long>, Serializable {

    // Equality and hashCode use only this key, so two unsaved instances (both null) compare equal.
    // Its column name tipodocumento is also the foreign key in the groups, layouts and
    // cadastro-type join tables below.
    @Id
    @EloSequence(sequenceName = "S05TIPODOCUMENTO")
    @Column(name = "tipodocumento")
    @Caption("Código")
    private Long id;

    // @Length is a Bean Validation check run at validation time; it does not size the database
    // column.
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    // Each flag is a nullable Boolean. Only encerraDocumentoAnterior and habilitaDataVencimento
    // have null-safe readers below; unboxing any other getter's null result throws
    // NullPointerException.
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean aceitaCaucao;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean armazenarComoPdf;

    // Owned by DocumentoTipoAssinatura.tipoDocumento. With orphanRemoval, an element removed from
    // this list has its row deleted on flush. mergeAssinaturas matches incoming data against this
    // list by key sequence.
    @NotAudited
    @OneToMany(mappedBy = "tipoDocumento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoTipoAssinatura> assinaturas = new ArrayList<>();

    private Long assunto;

    // Same ownership and orphan rule as assinaturas: the child's tipoDocumento writes the foreign
    // key.
    @NotAudited
    @OneToMany(mappedBy = "tipoDocumento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoTipoDivida> dividasValidacaoDebito = new ArrayList<>();

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean encerraDocumentoAnterior;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean exigeFinalidade;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean exigeProcesso;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean exigeProjeto;

    // Filtered by getFinalidadesForaDoExercicio; removing an element deletes its row through
    // orphanRemoval.
    @NotAudited
    @OneToMany(mappedBy = "tipoDocumento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoFinalidade> finalidades = new ArrayList<>();

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean geraDocumentoCentral;

    // This side owns tribdocumentogrupotipo (no mappedBy), so editing this list writes the link
    // rows. There is no cascade, so listed groups must already be persisted. Jackson leaves out
    // each group's tiposDocumento property when writing JSON.
    @NotAudited
    @ManyToMany
    @JoinTable(name = "tribdocumentogrupotipo",
            joinColumns = @JoinColumn(name = "tipodocumento"),
            inverseJoinColumns = @JoinColumn(name = "grupodocumento"))
    @JsonIgnoreProperties("tiposDocumento")
    private List<GrupoDocumento> gruposDocumento = new ArrayList<>();

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean habilitaDataEmissao;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean habilitaDataPrimeiroAlvara;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean habilitaDataVencimento;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean habilitaEdicao;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean habilitaNumeroPgd;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean habilitaNumeroPrancha;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean habilitaPrimeiroAlvara;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean impressaoWeb;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean inativo;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean maisDeUmLayout;

    // Child rows owned through their tipoDocumento field; removal from the list deletes them.
    @NotAudited
    @OneToMany(mappedBy = "tipoDocumento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoTipoOutros> outros = new ArrayList<>();

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean porCadastroGeral;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean possuiCabecalho;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean possuiHistorico;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean possuiObservacao;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean possuiRodape;

    /**
     * Single layout of the type (module 05); none when no report row matches.
     */
    @NotAudited
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne
    @JoinColumnsOrFormulas({
            // The formula supplies the modulo part of the report key as the constant '05', so only
            // tiporelatorio and relatorio are real columns on this row. @NotFound IGNORE turns an
            // unmatched pair into null instead of an exception.
            @JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "tiporelatorio", referencedColumnName = "tiporelatorio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "relatorio", referencedColumnName = "relatorio"))
    })
    private Relatorio relatorio;

    /**
     * Layouts offered when the type has more than one (tribdocumentotiporelatorio).
     */
    @NotAudited
    @ManyToMany
    @JoinTable(name = "tribdocumentotiporelatorio",
            joinColumns = @JoinColumn(name = "tipodocumento"),
            inverseJoinColumns = {
                    @JoinColumn(name = "modulo", referencedColumnName = "modulo"),
                    @JoinColumn(name = "tiporelatorio", referencedColumnName = "tiporelatorio"),
                    @JoinColumn(name = "relatorio", referencedColumnName = "relatorio")
            })
    private List<Relatorio> relatorios = new ArrayList<>();

    // Stored texts that mergeTextos matches by entidade, exercício and sequência.
    @NotAudited
    @OneToMany(mappedBy = "tipoDocumento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoTexto> textos = new ArrayList<>();

    // Plain values, not entities: kept in tribdocumentotipocadastro under this type's
    // tipodocumento and saved with it.
    @NotAudited
    @ElementCollection
    @CollectionTable(name = "tribdocumentotipocadastro", joinColumns = @JoinColumn(name = "tipodocumento"))
    @Column(name = "tipocadastro")
    private List<TipoCadastro> tiposCadastro = new ArrayList<>();

    private TipoValidadeDocumento validade;

    private LocalDate validadeData;

    private Integer validadeDia;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean verificaAssinaturaDigital;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean verificaDebitoPendente;

    /**
     * The finalidades of exercícios other than the given one.
     */
    public List<DocumentoFinalidade> getFinalidadesForaDoExercicio(Long exercicio) {
        // Objects.equals makes null a normal value. A null argument keeps only finalidades with a
        // non-null exercício; a non-null argument also keeps finalidades whose exercício is null.
        // Example: exercícios 7, 8, 8 and argument 8 give only the 7. The stored list is not
        // changed.
        return finalidades.stream()
                .filter(finalidade -> !Objects.equals(finalidade.getExercicio(), exercicio))
                .collect(Collectors.toList());
    }

    /**
     * The signatures after applying the given ones: a stored signature with the same sequence is
     * updated, one not given is dropped, and a new one (no sequence) gets the next sequence.
     */
    public List<DocumentoTipoAssinatura> mergeAssinaturas(List<DocumentoTipoAssinaturaDTO> assinaturasDTO) {
        // Only stored signatures whose key and sequence are set can be matched. On a duplicate
        // sequence the first one wins.
        Map<Long, DocumentoTipoAssinatura> existentes = assinaturas.stream()
                .filter(assinatura -> assinatura.getId() != null && assinatura.getId().getSequencia() != null)
                .collect(Collectors.toMap(assinatura -> assinatura.getId().getSequencia(), Function.identity(), (a, b) -> a));
        // The counter starts at the highest stored sequence, or 0 when none is stored. Example:
        // stored 1, 2, 5 give new signatures 6, then 7. AtomicLong gives the forEach lambda a
        // counter it can update.
        AtomicLong sequencia = new AtomicLong(existentes.keySet().stream().max(Comparator.naturalOrder()).orElse(0L));
        List<DocumentoTipoAssinatura> resultado = new ArrayList<>();
        // A null list and an empty list both yield an empty result, so no stored signature is
        // carried over.
        if (assinaturasDTO == null) {
            return resultado;
        }
        assinaturasDTO.forEach(dto -> {
            // Every DTO is converted with this type's id first, even one that matches a stored
            // signature; in that case the copy only feeds merge.
            DocumentoTipoAssinatura informada = DocumentoTipoAssinaturaDTO.toEntity(dto, id);
            // A DTO without a sequence is never matched, so it always takes the new-signature
            // branch.
            DocumentoTipoAssinatura existente = dto.getSequencia() == null ? null : existentes.get(dto.getSequencia());
            if (existente != null) {
                // The stored instance itself goes into the result, so whatever merge changes lands
                // on the object already held in assinaturas.
                existente.merge(informada);
                resultado.add(existente);
            } else {
                // This reads the converted entity's sequence and assumes toEntity always gives it
                // an id object. A DTO carrying a sequence that matches no stored signature keeps
                // that number; only a missing sequence is drawn from the counter.
                if (informada.getId().getSequencia() == null) {
                    informada.getId().setSequencia(sequencia.incrementAndGet());
                }
                // The child's tipoDocumento is the owning side of the relation, so without this
                // back-reference no foreign key would be written.
                informada.setTipoDocumento(this);
                resultado.add(informada);
            }
        });
        return resultado;
    }

    /**
     * The texts after applying the given ones: a stored text with the same key is updated, one not
     * given is dropped, and a new one (no sequence) gets the next sequence of its entidade and
     * exercício.
     */
    public List<DocumentoTexto> mergeTextos(List<DocumentoTexto> textosInformados) {
        // Like mergeAssinaturas, texts that are not supplied are simply absent from the result;
        // null input gives an empty list.
        List<DocumentoTexto> resultado = new ArrayList<>();
        if (textosInformados == null) {
            return resultado;
        }
        textosInformados.forEach(informado -> {
            DocumentoTextoId textoId = informado.getId();
            // Matching compares only entidade, exercício and sequência, not the tipoDocumento part
            // of the key, with a linear scan of textos for each incoming text.
            DocumentoTexto existente = textoId.getSequencia() == null ? null : textos.stream()
                    .filter(texto -> texto.getId() != null
                            && Objects.equals(texto.getId().getEntidade(), textoId.getEntidade())
                            && Objects.equals(texto.getId().getExercicio(), textoId.getExercicio())
                            && Objects.equals(texto.getId().getSequencia(), textoId.getSequencia()))
                    .findFirst().orElse(null);
            if (existente != null) {
                // The result holds whatever merge returns, which need not be the stored instance.
                resultado.add(existente.merge(informado));
            } else {
                if (textoId.getSequencia() == null) {
                    // The next number is the highest sequence among stored texts and texts already
                    // placed in the result for the same entidade and exercício, plus one.
                    // Including the result keeps two new texts in one call distinct. Example:
                    // stored 1 and 3 for one pair give 4, then 5; a pair with no texts starts at
                    // 1.
                    textoId.setSequencia(Stream.concat(textos.stream(), resultado.stream())
                            .map(DocumentoTexto::getId)
                            .filter(outro -> outro != null && outro.getSequencia() != null
                                    && Objects.equals(outro.getEntidade(), textoId.getEntidade())
                                    && Objects.equals(outro.getExercicio(), textoId.getExercicio()))
                            .map(DocumentoTextoId::getSequencia)
                            .max(Comparator.naturalOrder()).orElse(0L) + 1);
                }
                // Writes this type's id into the incoming key object; for an unsaved type this is
                // null. Only new texts get it, because matched ones keep their stored key.
                textoId.setTipoDocumento(id);
                informado.setTipoDocumento(this);
                resultado.add(informado);
            }
        });
        return resultado;
    }

    /**
     * Whether issuing a document of this type closes the previous one; a null flag reads as false.
     */
    public boolean encerraDocumentoAnterior() {
        // Lombok also generates getEncerraDocumentoAnterior(), which returns the raw Boolean that
        // may be null; this method is the null-safe reading.
        return Boolean.TRUE.equals(encerraDocumentoAnterior);
    }

    /**
     * The validity date of a document may be changed only when the type enables its due-date
     * field (habilitaDataVencimento); a null flag reads as false.
     */
    public boolean permiteAlterarDataValidade() {
        return Boolean.TRUE.equals(habilitaDataVencimento);
    }
}

/*
 * Represents one debt line attached to a document, keyed by the document's four key columns plus
 * an item sequence. The debt's value is split into principal, interest, penalty and correction.
 * Hibernate Envers audits changes into a separate audit table, while the book, debt and debit
 * links are kept out of auditing and out of JSON. The debt and debit links are read-only views
 * rebuilt from plain columns, so the scalar fields are what gets written. A static factory fills
 * an item from a generation DTO, and two getters add up the amounts, treating null as zero.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.ObjectUtils;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;

@Getter
@Setter
@ToString(of = "id")
@Audited
@Entity
@AuditTable("tribdocitemdividaativa_aud")
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBDOCUMENTOITEMDIVIDAATIVA")
@NoArgsConstructor
public class DocumentoItemDividaAtiva implements EloEntity<DocumentoItemDividaAtivaId>, Serializable {

    /**
     * Composite key whose document columns are shared with the documento join below, plus the
     * item's own sequence.
     */
    @EmbeddedId
    private DocumentoItemDividaAtivaId id;

    /**
     * Lazily loaded owner whose four join columns map onto the key through MapsId. Envers records
     * only the reference, not the document's own history.
     */
    @MetaModelIgnore
    @JsonIgnore
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("entidade,exercicio,tipodocumento,documento")
    @JoinColumns({@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipodocumento", referencedColumnName = "tipodocumento"),
            @JoinColumn(name = "documento", referencedColumnName = "documento")})
    private Documento documento;

    private Long sequencia;

    private Long tipoCadastro;

    private Long cadastroGeral;

    /**
     * The entity part comes from the row's entidade column through a formula, so the key column is
     * not written twice. The exercicioLivro and livro columns are ordinary columns that set this
     * link.
     */
    @NotAudited
    @OneToOne
    @JsonIgnore
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioLivro", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "livro", referencedColumnName = "livro"))
    })
    private Livro livro;

    private Long exercicioDebito;

    /**
     * Read-only because every join part is a formula: the debt is found from entidade,
     * exercicioDebito and guiarecolhimento. Change it through exercicioDebito and codigoDivida
     * rather than through this field.
     */
    @NotAudited
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicioDebito", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "guiarecolhimento", referencedColumnName = "guiarecolhimento")),
    })
    private Divida divida;

    /**
     * Stored in column guiarecolhimento, which also drives the divida and debito joins.
     */
    @Column(name = "guiarecolhimento")
    private Long codigoDivida;

    private Long subDivida;

    @Column(name = "receita")
    private String tributo;

    private Long parcela;

    /**
     * The amounts start at zero for a new item, but setters such as those in the factory may store
     * null, so totals must not assume a non-null value.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private Long numeroInscricao;

    private Long numeroFolha;

    /**
     * All six join columns are insertable=false and updatable=false, so this debit is only read
     * from the row's existing columns, and setting it persists nothing.
     */
    @MetaModelIgnore
    @JsonIgnore
    @NotAudited
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false, insertable = false),
            @JoinColumn(name = "exercicioDebito", referencedColumnName = "exercicio", updatable = false, insertable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", updatable = false, insertable = false),
            @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", updatable = false, insertable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", updatable = false, insertable = false),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", updatable = false, insertable = false)
    })
    private Debito debito;

    /**
     * Null-safe sum of principal, interest, penalty and correction. For example, valor 100, juros
     * 5, multa 2 and a null correcao give 107.
     */
    public BigDecimal getTotal() {
        return ObjectUtils.defaultIfNull(valor, BigDecimal.ZERO)
                .add(ObjectUtils.defaultIfNull(valorJuros, BigDecimal.ZERO))
                .add(ObjectUtils.defaultIfNull(valorMulta, BigDecimal.ZERO))
                .add(ObjectUtils.defaultIfNull(valorCorrecao, BigDecimal.ZERO));
    }

    /**
     * The same sum without the principal: with the figures above, 5 + 2 + 0 = 7.
     */
    public BigDecimal getTotalAcrescimos() {
        return ObjectUtils.defaultIfNull(valorJuros, BigDecimal.ZERO)
                .add(ObjectUtils.defaultIfNull(valorMulta, BigDecimal.ZERO))
                .add(ObjectUtils.defaultIfNull(valorCorrecao, BigDecimal.ZERO));
    }

    /**
     * Builds an unsaved item from a generation DTO, copying the given id, book and debt plus each
     * DTO field. The DTO's guiaRecolhimento becomes codigoDivida, and receita becomes tributo.
     * Neither documento nor sequencia is set here.
     */
    public static DocumentoItemDividaAtiva to(Livro livro, DebitoGeracaoDividaAtivaAvulsaDTO item, Divida divida, DocumentoItemDividaAtivaId documentoItemDividaAtivaId) {
        DocumentoItemDividaAtiva itemDividaAtiva = new DocumentoItemDividaAtiva();
        itemDividaAtiva.setId(documentoItemDividaAtivaId);
        itemDividaAtiva.setLivro(livro);
        itemDividaAtiva.setNumeroInscricao(item.getNumeroInscricao());
        itemDividaAtiva.setNumeroFolha(item.getNumeroFolha());
        itemDividaAtiva.setTipoCadastro(item.getTipoCadastro());
        itemDividaAtiva.setCadastroGeral(item.getCadastroGeral());
        itemDividaAtiva.setExercicioDebito(item.getExercicioDebito());
        itemDividaAtiva.setTributo(item.getReceita());
        itemDividaAtiva.setDivida(divida);
        itemDividaAtiva.setCodigoDivida(item.getGuiaRecolhimento());
        itemDividaAtiva.setSubDivida(item.getSubdivida());
        itemDividaAtiva.setParcela(item.getParcela());
        itemDividaAtiva.setValor(item.getValor());
        itemDividaAtiva.setValorMulta(item.getValorMulta());
        itemDividaAtiva.setValorJuros(item.getValorJuros());
        itemDividaAtiva.setValorCorrecao(item.getValorCorrecao());

        return itemDividaAtiva;
    }
}

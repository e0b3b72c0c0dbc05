/*
 * Persists a petition lot: who simulated and generated it, its state, the filter text and build
 * options, printing data and two binary blobs. The lot owns a list of items, each item owns
 * details pointing at documents, and saves and deletes cascade down that tree. The lot's total and
 * count are read from the database by subselects, not from the loaded children. After a tree is
 * built or deserialized, setChildrenId must run so every child refers to its parent before saving.
 */
package br.com.ralronex.tributos.domain.documento.peticao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.EnvioLotePeticao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;
import org.hibernate.annotations.SQLDelete;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.Where;
import org.hibernate.validator.constraints.Length;

/**
 * Deleting issues an update that sets excluido to 'S', and every load keeps only rows with 'N', so
 * deleted lots drop out of queries but stay in the table. Equality and hash code use only the id.
 */
@Entity
@Table(name = "triblotepeticao")
@SQLDelete(sql = "UPDATE triblotepeticao SET excluido = 'S' WHERE id = ? ")
@Where(clause = "excluido = 'N'")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LotePeticao implements EloEntity<Long> {

    @Id
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "SLOTEPETICAO")
    private Long id;

    @NotNull
    private LocalDate dataSimulacao;

    private LocalDate dataGeracao;

    @NotNull
    @Length(max = 15, message = "Tamanho máximo do usuário é 15 caracteres.")
    private String usuario;

    @Length(max = 15, message = "Tamanho máximo do usuário é 15 caracteres.")
    private String usuarioGeracao;

    @NotNull
    private SituacaoLotePeticao situacao;

    @NotNull
    @Length(max = 4000, message = "Tamanho máximo do filtro é 4000 caracteres.")
    private String filtro;

    @NotNull
    private Boolean ajuizarDebitos = Boolean.TRUE;

    @NotNull
    private Boolean agruparPorContribuinte = Boolean.FALSE;

    @JsonIgnore
    @OneToMany(mappedBy = "lote", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<LotePeticaoItem> itens = new ArrayList<>();

    /**
     * Computed on each load: for every document linked through the lot's item details, adds value,
     * correction, interest and fine of its debt items. With no items the SQL sum is NULL, so this
     * field reads null, not zero; a row where any of the four columns is NULL turns its addition
     * into NULL and the sum skips it.
     */
    @Formula("(select sum(tdidv.valor + tdidv.VALORCORRECAO + tdidv.VALORJUROS + tdidv.VALORMULTA) from triblotepeticao tpl" +
        "  left join TRIBLOTEPETICAOITEM tpli on tpl.ID = tpli.IDLOTEPETICAO" +
        "  left join TRIBLOTEPETICAOITEMDETALHE tplid on tpli.ID = tplid.IDLOTEPETICAOITEM" +
        "  left join TRIBDOCUMENTO td on tplid.IDDOCUMENTO = td.IDKEY" +
        "  left join TRIBDOCUMENTOITEMDIVIDAATIVA  tdidv on td.ENTIDADE = tdidv.ENTIDADE" +
        "                                             and td.EXERCICIO = tdidv.EXERCICIO" +
        "                                             and td.TIPODOCUMENTO = tdidv.TIPODOCUMENTO" +
        "                                             and td.DOCUMENTO = tdidv.DOCUMENTO" +
        "  where tpl.id = id)")
    private BigDecimal valorTotal;

    /**
     * The left join still yields one row for a lot without items, but only item ids are counted,
     * so such a lot reads 0.
     */
    @Formula("(select count(tpli.ID) from triblotepeticao tpl" +
        "  left join TRIBLOTEPETICAOITEM tpli on tpl.ID = tpli.IDLOTEPETICAO" +
        "  where tpl.id = id)")
    private Integer quantidadePeticoes;

    private Boolean excluido = Boolean.FALSE;

    private LocalDate dataImpressao;

    private UUID idArquivoImpressao;

    @Length(max = 250)
    private String usuarioImpressao;

    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "cabecalho", length = 4000)
    @Type(type = "org.hibernate.type.BinaryType")
    @JsonIgnore
    private byte[] cabecalho;

    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "rodape", length = 4000)
    @Type(type = "org.hibernate.type.BinaryType")
    @JsonIgnore
    private byte[] rodape;

    private String observacao;

    /**
     * Owned by the other side's lotePeticao column; serialization leaves out that back reference
     * so the pair does not recurse.
     */
    @OneToOne(mappedBy = "lotePeticao", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JsonIgnoreProperties(value = {"lotePeticao"})
    private EnvioLotePeticao envioLotePeticao;

    /**
     * Children keep their parent in their own lote and item fields, which JSON ignores, so a
     * deserialized tree has them null; this walks the items and then their details to set them,
     * and must run before persisting, or the not-null foreign keys fail.
     */
    @JsonIgnore
    public void setChildrenId() {
        itens.forEach(item -> {
            item.setLote(this);
            item.setChildrenId();
        });
    }

}

/*
 * Persists one item of a patrimonial integration, linked to its parent IntegracaoPatrimonial,
 * describing a tax movement by type, tributo, legal situation and value. from builds a new item
 * from an incoming DTO and attaches it to the given parent. toDto produces the accounting DTO with
 * only a subset of the fields. isNew marks every instance as new for Spring Data.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimentoPatrimonial;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.domain.Persistable;

@Data
@Entity
@EqualsAndHashCode(of = "id")
@Table(name = "itemintegracaopatrimonial")
public class ItemIntegracaoPatrimonial implements EloEntity<Long>, Persistable<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "seq_itemintegracaopatrimonial")
    private Long id;

    @Enumerated(EnumType.STRING)
    private TipoMovimentoPatrimonial tipoMovimento;

    private String tipoOperacaoDeducao;

    private String tributo;

    private String descricaoTributo;

    private ClassificacaoTributo classificacaoTributo;

    private SituacaoLegal situacaoLegal;

    private BigDecimal valor;

    private Long idDebito;

    private Long tipoDeducao;

    private Long tipoTributo;

    private Long idDebitoParcelaReceita;

    private Long idUnicoPessoa;

    /**
     * Not serialized to JSON, and from leaves it null.
     */
    @JsonIgnore
    private Long entidadeBaixa;

    /**
     * Required and not updatable: the parent must be set before the first insert, and later
     * changes to it are not written to the row.
     */
    @ManyToOne
    @JoinColumn(name = "idintegracaopatrimonial", updatable = false, nullable = false)
    private IntegracaoPatrimonial integracao;

    /**
     * id and entidadeBaixa are left unset. The DTO's situacaoLegal must be non-null because
     * intValue is called on it. The classification and legal situation codes are mapped to their
     * types through fromValue.
     */
    public static ItemIntegracaoPatrimonial from(ItemIntegracaoPatrimonialDTO dto,
                                                 IntegracaoPatrimonial integracaoPatrimonial) {
        ItemIntegracaoPatrimonial entity = new ItemIntegracaoPatrimonial();
        entity.setTipoMovimento(dto.getTipoMovimento());
        entity.setTipoOperacaoDeducao(dto.getTipoOperacaoDeducao());
        entity.setTributo(dto.getTributo());
        entity.setDescricaoTributo(dto.getDescricaoTributo());
        entity.setClassificacaoTributo(ClassificacaoTributo.fromValue(dto.getClassificacaoTributo()));
        entity.setSituacaoLegal(SituacaoLegal.fromValue(dto.getSituacaoLegal().intValue()));
        entity.setValor(dto.getValor());
        entity.setIdDebito(dto.getIdDebito());
        entity.setTipoDeducao(dto.getTipoDeducao());
        entity.setTipoTributo(dto.getTipoTributo());
        entity.setIdDebitoParcelaReceita(dto.getIdDebitoParcelaReceita());
        entity.setIdUnicoPessoa(dto.getIdUnicoPessoa());
        entity.setIntegracao(integracaoPatrimonial);
        return entity;
    }

    public ItemIntegracaoPatrimonialContabilidadeDTO toDto() {
        var dto = new ItemIntegracaoPatrimonialContabilidadeDTO();
        dto.setTipoMovimento(tipoMovimento);
        // The stored string is trimmed and then parsed, so " 12 " becomes 12; a non-numeric value
        // throws NumberFormatException. idDebito, tipoDeducao and idDebitoParcelaReceita are not
        // carried into the DTO.
        dto.setTipoOperacaoDeducao(tipoOperacaoDeducao == null ? null : Long.valueOf(tipoOperacaoDeducao.trim()));
        dto.setTributo(tributo);
        dto.setDescricaoTributo(descricaoTributo);
        dto.setClassificacaoTributo(classificacaoTributo);
        dto.setSituacaoLegal(situacaoLegal);
        dto.setValor(valor);
        dto.setTipoTributo(tipoTributo);
        dto.setIdUnicoPessoa(idUnicoPessoa);
        return dto;
    }

    /**
     * Always true, so Spring Data's save persists the item as a new row instead of merging it,
     * even when id is already set.
     */
    @Override
    public boolean isNew() {
        return Boolean.TRUE;
    }
}

/*
 * JPA entity for one item of a provision-type patrimonial integration, each row tied to its parent
 * IntegracaoPatrimonialProvisao through a join column that must be set before insert. The static
 * from copies every field of an ItemIntegracaoPatrimonial and attaches the given parent. toDto
 * turns the row into the accounting DTO, converting the stored deduction operation text into a
 * number. Because isNew always answers true, Spring Data treats every instance as new on save.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimentoPatrimonial;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.domain.Persistable;

@Entity
@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode(of = "id")
@Table(name = "ITINTEGRAPATRIMONIALPROVISAO")
public class ItemIntegracaoPatrimonialProvisao implements EloEntity<Long>, Persistable<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "seq_itemintegracaopatrimonial")
    private Long id;

    @Enumerated(EnumType.STRING)
    private TipoMovimentoPatrimonial tipoMovimento;
    /**
     * Stored as text, but toDto parses it as a Long, so it must hold digits once surrounding
     * whitespace is trimmed.
     */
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
     * The column can be neither null nor changed by an update, so the parent must be set before
     * the first insert and stays fixed afterwards.
     */
    @ManyToOne
    @JoinColumn(name = "idintegrapatrimonialprovisao", updatable = false, nullable = false)
    private IntegracaoPatrimonialProvisao integracao;

    /**
     * Copies the data fields one by one and sets no id.
     */
    public static ItemIntegracaoPatrimonialProvisao from(ItemIntegracaoPatrimonial dto, IntegracaoPatrimonialProvisao
            integracaoPatrimonial) {
        ItemIntegracaoPatrimonialProvisao entity = new ItemIntegracaoPatrimonialProvisao();
        entity.setTipoMovimento(dto.getTipoMovimento());
        entity.setTipoOperacaoDeducao(dto.getTipoOperacaoDeducao());
        entity.setTributo(dto.getTributo());
        entity.setDescricaoTributo(dto.getDescricaoTributo());
        entity.setClassificacaoTributo(dto.getClassificacaoTributo());
        entity.setSituacaoLegal(dto.getSituacaoLegal());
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
        ItemIntegracaoPatrimonialContabilidadeDTO itemIntegracaoPatrimonialContabilidade = new ItemIntegracaoPatrimonialContabilidadeDTO();
        itemIntegracaoPatrimonialContabilidade.setTipoMovimento(tipoMovimento);
        // Trims before parsing, so " 12 " becomes 12L. Text that is blank or not numeric throws
        // NumberFormatException, and null stays null.
        itemIntegracaoPatrimonialContabilidade.setTipoOperacaoDeducao(tipoOperacaoDeducao == null ? null : Long.valueOf(tipoOperacaoDeducao.trim()));
        itemIntegracaoPatrimonialContabilidade.setTributo(tributo);
        itemIntegracaoPatrimonialContabilidade.setDescricaoTributo(descricaoTributo);
        itemIntegracaoPatrimonialContabilidade.setClassificacaoTributo(classificacaoTributo);
        itemIntegracaoPatrimonialContabilidade.setSituacaoLegal(situacaoLegal);
        itemIntegracaoPatrimonialContabilidade.setValor(valor);
        // idDebito, tipoDeducao and idDebitoParcelaReceita are not copied to the DTO.
        itemIntegracaoPatrimonialContabilidade.setTipoTributo(tipoTributo);
        itemIntegracaoPatrimonialContabilidade.setIdUnicoPessoa(idUnicoPessoa);
        return itemIntegracaoPatrimonialContabilidade;
    }

    /**
     * Returning a constant true makes Spring Data persist the entity instead of merging it, even
     * when an id is already set.
     */
    @Override
    public boolean isNew() {
        return Boolean.TRUE;
    }
}

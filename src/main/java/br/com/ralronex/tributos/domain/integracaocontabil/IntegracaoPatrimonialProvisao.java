/*
 * Persists a provision integration header for one entity and fiscal year. The header owns its
 * items through a lazily loaded one-to-many list that cascades every operation and removes
 * orphans. getValorTotal adds up the item values. toDto copies the header fields into a DTO,
 * converts each item, and merges items that share a group key, so the DTO carries one consolidated
 * item per key, ordered by movement type.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code use only id, so two unsaved instances with null ids compare equal, and
 * equals never touches the lazily loaded items.
 */
@Data
@Entity
@EqualsAndHashCode(of = "id")
@Table(name = "INTEGRACAOPATRIMONIALPROVISAO")
public class IntegracaoPatrimonialProvisao implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_integracaopatrimonial")
    private Long id;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    private LocalDate dataMovimento;

    @Enumerated(EnumType.STRING)
    private SituacaoIntegracaoContabil situacaoIntegracaoPatrimonial;

    /**
     * Kept out of JSON and the metamodel. Because of mappedBy, the item's integracao field owns
     * the link, so an item added here must also point back to this header to be saved with it.
     */
    @JsonIgnore
    @MetaModelIgnore
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY, mappedBy = "integracao")
    private List<ItemIntegracaoPatrimonialProvisao> itens = new ArrayList<>();

    private LocalDateTime dataSolicitacaoIntegracao;

    private String usuarioCpfCnpjIntegracao;

    private LocalDateTime dataEstornoIntegracao;

    @Column(name = "usrcpfcnpjestornointegracao")
    private String usuarioCpfCnpjEstornoIntegracao;

    private Long loteIntegracaoPatrimonial;

    /**
     * The sum starts from zero, so a header with no items totals 0; for example, item values 10.50
     * and 4.25 give 14.75.
     */
    public BigDecimal getValorTotal() {
        return itens.stream()
                .map(ItemIntegracaoPatrimonialProvisao::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * uf is used only to build each item's group key. loteIntegracaoPatrimonial is not copied to
     * the DTO.
     */
    public IntegracaoPatrimonialContabilidadeDTO toDto(String uf) {
        var dto = new IntegracaoPatrimonialContabilidadeDTO();
        dto.setId(id);
        dto.setEntidade(entidade);
        dto.setExercicio(exercicio);
        dto.setDataMovimento(dataMovimento);
        dto.setSituacaoIntegracaoPatrimonial(situacaoIntegracaoPatrimonial);
        dto.setDataSolicitacaoIntegracao(dataSolicitacaoIntegracao);
        dto.setUsuarioCpfCnpjIntegracao(usuarioCpfCnpjIntegracao);
        dto.setDataEstornoIntegracao(dataEstornoIntegracao);
        dto.setUsuarioCpfCnpjEstornoIntegracao(usuarioCpfCnpjEstornoIntegracao);

        // Items with the same buildGroupKey(uf) are folded pairwise with add, so three items
        // sharing a key become one. reducing wraps each group in an Optional, but a group is never
        // empty, so flatMap drops nothing. The sort is stable, so items with the same movement
        // type keep the grouping map's unspecified order.
        var itensAgrupados = itens.stream()
                .map(ItemIntegracaoPatrimonialProvisao::toDto)
                .collect(Collectors.groupingBy(
                        iipc -> iipc.buildGroupKey(uf),
                        Collectors.reducing(ItemIntegracaoPatrimonialContabilidadeDTO::add)))
                .values()
                .stream()
                .flatMap(Optional::stream)
                .sorted(Comparator.comparing(ItemIntegracaoPatrimonialContabilidadeDTO::getTipoMovimento))
                .collect(Collectors.toList());
        dto.setItens(itensAgrupados);
        return dto;
    }
}

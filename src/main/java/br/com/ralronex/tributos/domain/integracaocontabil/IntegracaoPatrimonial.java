/*
 * Persists one patrimonial integration run for an entidade and exercicio, tracking who requested
 * or reversed it and when, its situação, any error message, and its owned items. The entity
 * produces three views: a minimal payload with id and situação, a flat search DTO carrying the
 * items' summed valor, and an accounting DTO whose items are filtered by entidadeBaixa and merged
 * by group key. Both the total and the accounting DTO walk the lazily loaded itens list.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialPayload;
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
 * Equality and hash use only id, so comparing or hashing an instance never touches the lazy itens
 * collection.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "integracaopatrimonial")
public class IntegracaoPatrimonial implements EloEntity<Long> {

    @Id
    @EloSequence(
            sequenceName = "seq_integracaopatrimonial"
    )
    private Long id;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    private LocalDate dataMovimento;

    @Enumerated(EnumType.STRING)
    private SituacaoIntegracaoContabil situacaoIntegracaoPatrimonial;

    /**
     * The owning side is the integracao field of each item; with orphanRemoval, dropping an item
     * from this list deletes its row on flush, and the list is left out of JSON and the metamodel.
     */
    @JsonIgnore
    @MetaModelIgnore
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY, mappedBy = "integracao")
    private List<ItemIntegracaoPatrimonial> itens = new ArrayList<>();

    private LocalDateTime dataSolicitacaoIntegracao;

    private String usuarioCpfCnpjIntegracao;

    private LocalDateTime dataEstornoIntegracao;

    @Column(name = "usrcpfcnpjestornointegracao")
    private String usuarioCpfCnpjEstornoIntegracao;

    private String mensagemErro;

    /**
     * Sums every item's valor starting from zero, so an entity without items totals zero; a null
     * valor on any item makes BigDecimal.add throw.
     */
    public BigDecimal getValorTotal () {
        return itens.stream()
                .map(ItemIntegracaoPatrimonial::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public IntegracaoPatrimonialPayload toPayload() {
        IntegracaoPatrimonialPayload payload = new IntegracaoPatrimonialPayload();
        payload.setId(this.getId());
        payload.setSituacao(this.getSituacaoIntegracaoPatrimonial());
        return payload;
    }

    /**
     * Leaves out entidade, exercicio and the items themselves, but still loads the items through
     * getValorTotal.
     */
    public IntegracaoPatrimonialDTO toSearchDto() {
        IntegracaoPatrimonialDTO dto = new IntegracaoPatrimonialDTO();

        dto.setId(this.id);
        dto.setDataMovimento(this.dataMovimento);
        dto.setSituacaoIntegracaoPatrimonial(this.situacaoIntegracaoPatrimonial);
        dto.setDataSolicitacaoIntegracao(this.dataSolicitacaoIntegracao);
        dto.setUsuarioCpfCnpjIntegracao(this.usuarioCpfCnpjIntegracao);
        dto.setDataEstornoIntegracao(this.dataEstornoIntegracao);
        dto.setUsuarioCpfCnpjEstornoIntegracao(this.usuarioCpfCnpjEstornoIntegracao);
        dto.setValorTotal(this.getValorTotal());
        dto.setMensagemErro(this.mensagemErro);

        return dto;
    }

    /**
     * Copies the header fields, then keeps every item when somenteEntidadePrincipal is not TRUE;
     * when it is TRUE, only items whose entidadeBaixa is null or equals entidadePrincipal remain,
     * so with entidadePrincipal 1 an item with entidadeBaixa 2 is dropped. Kept items are
     * converted and merged with add for each key from buildGroupKey(uf).
     */
    public IntegracaoPatrimonialContabilidadeDTO toDto(String uf, Boolean somenteEntidadePrincipal, Long entidadePrincipal) {
        IntegracaoPatrimonialContabilidadeDTO dto = new IntegracaoPatrimonialContabilidadeDTO();

        dto.setId(this.id);
        dto.setEntidade(this.entidade);
        dto.setExercicio(this.exercicio);
        dto.setDataMovimento(this.dataMovimento);
        dto.setSituacaoIntegracaoPatrimonial(this.situacaoIntegracaoPatrimonial);
        dto.setDataSolicitacaoIntegracao(this.dataSolicitacaoIntegracao);
        dto.setUsuarioCpfCnpjIntegracao(this.usuarioCpfCnpjIntegracao);
        dto.setDataEstornoIntegracao(this.dataEstornoIntegracao);
        dto.setUsuarioCpfCnpjEstornoIntegracao(this.usuarioCpfCnpjEstornoIntegracao);

        // Items sharing the same group key are summed into a single entry
        List<ItemIntegracaoPatrimonialContabilidadeDTO> itensAgrupados = itens.stream()
                .filter(item -> !Boolean.TRUE.equals(somenteEntidadePrincipal)
                        || item.getEntidadeBaixa() == null
                        || item.getEntidadeBaixa().equals(entidadePrincipal)
                )
                .map(ItemIntegracaoPatrimonial::toDto)
                .collect(
                        Collectors.groupingBy(
                                iipc -> iipc.buildGroupKey(uf),
                                Collectors.reducing(ItemIntegracaoPatrimonialContabilidadeDTO::add)
                        )
                )
                .values()
                .stream()
                .flatMap(Optional::stream)
                .sorted(Comparator.comparing(ItemIntegracaoPatrimonialContabilidadeDTO::getTipoMovimento))
                .collect(Collectors.toList());
        // The grouping map has no defined order, so the merged entries are sorted by
        // tipoMovimento; each group holds at least one item, so the reducing Optional is never
        // empty.
        dto.setItens(itensAgrupados);

        return dto;
    }

}

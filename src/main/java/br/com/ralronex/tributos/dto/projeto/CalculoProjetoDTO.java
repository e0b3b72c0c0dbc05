/*
 * Carries one project calculation. It is built from the CalculoProjeto entity and can derive
 * aggregation keys at three levels of detail. `from` fills only the entity-backed fields.
 * `projetoItem`, `geraDebito` and `utilizacao` must be set afterwards if the keys or the
 * serialized DTO are to carry them. Every key builder dereferences `divida`, so it must be
 * non-null before any of them is called.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.Utilizacao;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.TributoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CalculoProjetoDTO {

    private Long id;
    private Long exercicio;
    private DividaDTO divida;
    private TributoDTO tributo;
    private Long projetoItem;
    private boolean geraDebito;
    private Utilizacao utilizacao;
    private TipoCalculoConfig tipoCalculoConfig;

    @JsonIgnore
    public String getSiglaTributo() {
        return tributo.getTributo();
    }

    /**
     * Leaves `projetoItem` and `utilizacao` null and `geraDebito` false.
     */
    public static CalculoProjetoDTO from(CalculoProjeto calculoProjeto) {
        return CalculoProjetoDTO.builder()
                .id(calculoProjeto.getId())
                .exercicio(calculoProjeto.getExercicio())
                .divida(DividaDTO.of(calculoProjeto.getDivida()))
                .tributo(TributoDTO.from(calculoProjeto.getTributo()))
                .tipoCalculoConfig(calculoProjeto.getTipo())
                .build();
    }

    /**
     * Two calculations get equal keys only when both project item and divida match. A null
     * `projetoItem` also counts as a matching value.
     */
    public CalculoProjetoAggregateKey buildKeyItem() {
        CalculoProjetoAggregateKey key = new CalculoProjetoAggregateKey();
        key.setProjetoItem(projetoItem);
        key.setDivida(divida.getDivida());
        return key;
    }

    /**
     * A null `utilizacao` stays null in the key, so such calculations group together.
     * `idUtilizacao` stays null and `calculoPorUtilizacao` stays false.
     */
    public CalculoProjetoAggregateKey buildKeyUtilizacao() {
        CalculoProjetoAggregateKey key = new CalculoProjetoAggregateKey();
        key.setDivida(divida.getDivida());
        Optional.ofNullable(utilizacao).ifPresent(key::setUtilizacao);
        return key;
    }

    /**
     * Coarsest key: calculations sharing a divida always compare equal.
     */
    public CalculoProjetoAggregateKey buildKeyProjeto() {
        CalculoProjetoAggregateKey key = new CalculoProjetoAggregateKey();
        key.setDivida(divida.getDivida());
        return key;
    }

}

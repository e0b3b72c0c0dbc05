/*
 * Builds a DTO from a ProjetoItem that marks which formulas of its civil construction item should
 * still generate a debito. The factory copies the item's own data and any optional parts that are
 * present. It then gathers the tributo codes already on the project's debitos from three scopes:
 * this item, its utilizacao, and the whole project. Formulas whose tributo is in that list are
 * marked not to generate a debito, and every formula gets this item's id.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.ProjetoItem;
import br.com.ralronex.tributos.domain.projeto.TipoConstrucao;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProjetoItemGeraDebitoDTO {
    private Long id;
    private ItemConstrucaoCivilDTO itemConstrucaoCivil;
    private String utilizacao;
    private Boolean calculoPorUtilizacao;
    private String tipoConstrucao;
    private BigDecimal area;
    private BigDecimal areaProjeto;
    private boolean possuiDebito;
    private List<String> tributosGeradas;
    private ProjetoItemSubstituidoGeraDebitoDTO projetoSubstituido;

    /**
     * Optional parts are copied only when present; otherwise the DTO fields stay null. The formula
     * pass runs last because it reads both the mapped construction item and the collected tributo
     * list.
     */
    public static ProjetoItemGeraDebitoDTO from(ProjetoItem projetoItem) {
        ProjetoItemGeraDebitoDTO dto = new ProjetoItemGeraDebitoDTO();
        dto.setId(projetoItem.getId());
        dto.setArea(projetoItem.getArea());
        dto.setAreaProjeto(projetoItem.getProjeto().getArea());
        dto.setTributosGeradas(getTributosJaGerados(projetoItem));
        dto.setPossuiDebito(projetoItem.getProjeto().possuiDebito());
        ofNullable(projetoItem.getItemConstrucaoCivil()).map(ItemConstrucaoCivilDTO::from).ifPresent(dto::setItemConstrucaoCivil);
        ofNullable(projetoItem.getUtilizacao()).ifPresent(u -> {
            dto.setUtilizacao(u.getDescricao());
            dto.setCalculoPorUtilizacao(u.getCalculoPorUtilizacao());
        });
        ofNullable(projetoItem.getTipoConstrucao()).map(TipoConstrucao::getDescricao).ifPresent(dto::setTipoConstrucao);

        // formulas whose tributo already has a debito are not generated again
        dto.getItemConstrucaoCivil().getFormulas().forEach(f -> {
            // For example, if a project-level debito already carries tributo T, a formula for T
            // gets geraDebito false, while a formula for another tributo gets true.
            boolean tributoGerado = dto.getTributosGeradas().contains(f.getTributo().getTributo());
            f.setGeraDebito(!tributoGerado);
            f.setProjetoItem(dto.getId());
        });

        return dto;
    }

    private static List<String> getTributosJaGerados(ProjetoItem projetoItem) {
        // Joins the three scopes into one unmodifiable list. A tributo may appear more than once,
        // which does not change the contains check in from.
        return Stream.of(
                        getTributosJaGeradosItem(projetoItem),
                        getTributosJaGeradosUtilizacao(projetoItem),
                        getTributosJaGeradosProjeto(projetoItem)
                )
                .flatMap(List::stream)
                .toList();
    }

    /**
     * Matches debitos whose item reference equals this item's id; debitos with no item are
     * skipped.
     */
    private static List<String> getTributosJaGeradosItem(ProjetoItem projetoItem) {
        return projetoItem.getProjeto().getDebitos().stream()
                .filter(pd -> nonNull(pd.getProjetoItem()) && pd.getProjetoItem().equals(projetoItem.getId()))
                .flatMap(pd -> pd.getDebito().getTributos().stream())
                .map(dt -> dt.getId().getTributo())
                .toList();
    }

    /**
     * An item without a utilizacao adds no tributos from this scope; otherwise debitos are matched
     * by utilizacao id.
     */
    private static List<String> getTributosJaGeradosUtilizacao(ProjetoItem projetoItem) {
        if (isNull(projetoItem.getUtilizacao())) return List.of();

        return projetoItem.getProjeto().getDebitos().stream()
                .filter(pd -> nonNull(pd.getUtilizacao()) && pd.getUtilizacao().getId().equals(projetoItem.getUtilizacao().getId()))
                .flatMap(pd -> pd.getDebito().getTributos().stream())
                .map(dt -> dt.getId().getTributo())
                .toList();
    }

    /**
     * Only debitos tied to neither an item nor a utilizacao count as project-wide.
     */
    private static List<String> getTributosJaGeradosProjeto(ProjetoItem projetoItem) {
        return projetoItem.getProjeto().getDebitos().stream()
                .filter(pd -> isNull(pd.getProjetoItem()) && isNull(pd.getUtilizacao()))
                .flatMap(pd -> pd.getDebito().getTributos().stream())
                .map(dt -> dt.getId().getTributo())
                .toList();
    }

}

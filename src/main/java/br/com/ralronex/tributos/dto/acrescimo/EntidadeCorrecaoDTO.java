/*
 * Copies a correction setting out of its entity into a detached holder that the surcharge
 * calculation reads. Both of factories fill the same fields. The one-argument form takes the fine,
 * special-fine and dívida lists from the entity, and the four-argument form takes them from the
 * caller. Each list is copied into a fresh ArrayList, so changing the DTO's lists never touches
 * the lists passed in. possuiDividaCadastrada and utilizaCorrecaoEspecial then answer questions
 * about the copied values without going back to the entity.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.BaseCorrecaoMonetaria;
import br.com.ralronex.tributos.domain.BaseJurosCorrecao;
import br.com.ralronex.tributos.domain.BaseMultaCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoDivida;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceJuros;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceMulta;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMulta;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecial;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MultaDiasCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A loaded copy of an entity's correction setting (EntidadeCorrecao) used by the surcharge calculation: the key
 * (entidade, exercício, sequência), the correction forms, the bases of correction, interest and fine, and the
 * dívidas and indexes it applies to.
 */
@Data
@NoArgsConstructor
public class EntidadeCorrecaoDTO {

    /**
     * entidade, exercicio and sequencia are the three parts of the entity's composite id. All
     * three stay null when the entity has no id.
     */
    private Long entidade;

    private Long exercicio;

    private Long sequencia;

    private FormaCorrecao formaCorrecao;

    /**
     * Any non-null value here makes utilizaCorrecaoEspecial return true, whatever formaCorrecao
     * holds.
     */
    private FormaCorrecao correcaoEspecial;

    private Boolean principal;

    private BaseCorrecaoMonetaria baseCorrecaoMonetaria;

    private BaseJurosCorrecao baseJuros;

    private BaseMultaCorrecao baseMulta;

    private TipoJuros mesJuros;

    private BigDecimal juroMora;

    private LocalDate dataCorteJuros;

    private MultaDiasCorrecao multaDias;

    private Boolean sobreporMulta;

    private Boolean arredondaPorPartesNoCalculo;

    /**
     * of never stores null in these three lists: a null argument becomes an empty list. Only a
     * direct setter call can put null here.
     */
    private List<EntidadeCorrecaoMulta> correcaoMulta = new ArrayList<>();

    private List<EntidadeCorrecaoMultaEspecial> correcaoMultaEspecial = new ArrayList<>();

    private List<EntidadeCorrecaoDivida> entidadeCorrecaoDivida = new ArrayList<>();

    private EntidadeCorrecaoIndiceCorrecao entidadeCorrecaoIndiceCorrecao;

    private EntidadeCorrecaoIndiceJuros entidadeCorrecaoIndiceJuros;

    private EntidadeCorrecaoIndiceMulta entidadeCorrecaoIndiceMulta;

    public static EntidadeCorrecaoDTO of(EntidadeCorrecao entity) {
        // Delegates to the four-argument form, so both factories share one copy routine and differ
        // only in where the lists come from.
        return of(entity, entity.getCorrecaoMulta(), entity.getCorrecaoMultaEspecial(), entity.getEntidadeCorrecaoDivida());
    }

    /**
     * As {@link #of(EntidadeCorrecao)}, with the fines, special fines and dívidas loaded apart
     * (CalculoAcrescimoParamatroService reads them in bulk) instead of the entity's collections.
     */
    public static EntidadeCorrecaoDTO of(EntidadeCorrecao entity, List<EntidadeCorrecaoMulta> multas,
                                         List<EntidadeCorrecaoMultaEspecial> multasEspeciais,
                                         List<EntidadeCorrecaoDivida> dividas) {
        EntidadeCorrecaoDTO dto = new EntidadeCorrecaoDTO();
        // An entity without an id leaves the three key fields null instead of throwing.
        Optional.ofNullable(entity.getId()).ifPresent(id -> {
            dto.setEntidade(id.getEntidade());
            dto.setExercicio(id.getExercicio());
            dto.setSequencia(id.getSequencia());
        });
        dto.setFormaCorrecao(entity.getFormaCorrecao());
        dto.setCorrecaoEspecial(entity.getCorrecaoEspecial());
        dto.setPrincipal(entity.getPrincipal());
        dto.setBaseCorrecaoMonetaria(entity.getBaseCorrecaoMonetaria());
        dto.setBaseJuros(entity.getBaseJuros());
        dto.setBaseMulta(entity.getBaseMulta());
        dto.setMesJuros(entity.getMesJuros());
        dto.setJuroMora(entity.getJuroMora());
        dto.setDataCorteJuros(entity.getDataCorteJuros());
        dto.setMultaDias(entity.getMultaDias());
        dto.setSobreporMulta(entity.getSobreporMulta());
        dto.setArredondaPorPartesNoCalculo(entity.getArredondaPorPartesNoCalculo());
        // Example: passing null gives an empty list. Passing a list of two fines gives a new
        // two-element list, so clearing dto.getCorrecaoMulta() later leaves the caller's list
        // intact.
        dto.setCorrecaoMulta(new ArrayList<>(Optional.ofNullable(multas).orElse(List.of())));
        dto.setCorrecaoMultaEspecial(new ArrayList<>(Optional.ofNullable(multasEspeciais).orElse(List.of())));
        dto.setEntidadeCorrecaoDivida(new ArrayList<>(Optional.ofNullable(dividas).orElse(List.of())));
        // The three index objects are stored as the same references the entity holds, unlike the
        // lists, which are copied.
        dto.setEntidadeCorrecaoIndiceCorrecao(entity.getEntidadeCorrecaoIndiceCorrecao());
        dto.setEntidadeCorrecaoIndiceJuros(entity.getEntidadeCorrecaoIndiceJuros());
        dto.setEntidadeCorrecaoIndiceMulta(entity.getEntidadeCorrecaoIndiceMulta());
        return dto;
    }

    /**
     * True when the dívida with this code is one of the setting's dívidas.
     */
    public boolean possuiDividaCadastrada(Long divida) {
        // Tolerates nulls: a null list, or an item without an id, counts as no match. Example:
        // items with divida 10 and 20 and the argument 20 give true, and 30 gives false. Because
        // Objects.equals is used, a null argument matches an item whose divida is null.
        return entidadeCorrecaoDivida != null && entidadeCorrecaoDivida.stream()
                .anyMatch(item -> item.getId() != null && Objects.equals(item.getId().getDivida(), divida));
    }

    /**
     * True when a special correction form is set.
     */
    public boolean utilizaCorrecaoEspecial() {
        return correcaoEspecial != null;
    }

}

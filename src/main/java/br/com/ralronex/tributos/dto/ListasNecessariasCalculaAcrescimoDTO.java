/*
 * Bundles the lookup lists, caches and per-entity flags that an increment calculation needs, so
 * they can be loaded once and passed around as one object. It can be built empty with the no-args
 * constructor and filled through the Lombok setters, or built with the full constructor. Either
 * way, the three caches start as fresh concurrent maps.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ConfigHonorario;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.dto.acrescimo.DividaFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.acrescimo.EntidadeCorrecaoDTO;
import br.com.ralronex.tributos.service.acrescimo.calculo.custom.CustomCorrecao;
import br.com.ralronex.tributos.service.regrabloqueio.RegraBloqueio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ListasNecessariasCalculaAcrescimoDTO {

    private List<EntidadeCorrecaoDTO> entidadesCorrecoes = new ArrayList<>();
    private List<FormaCorrecao> formasCorrecoes = new ArrayList<>();
    private List<FormaPagamento> formasPagamentos = new ArrayList<>();
    private List<MudancaMonetaria> mudancasMonetarias = new ArrayList<>();
    private List<Feriado> feriados = new ArrayList<>();
    /**
     * The caches keyed by string start empty in every instance, and the constructor never sets
     * them. Concurrent maps let several threads fill them without outside locking.
     */
    private Map<String, Tributo> cacheTributos = new ConcurrentHashMap<>();
    private Map<String, DividaFormaPagamentoDTO> cacheDividaFormaPagamentos = new ConcurrentHashMap<>();
    private Map<String, Divida> cacheDividas = new ConcurrentHashMap<>();
    private ConfigHonorario configHonorario;
    /**
     * These nullable Boolean flags stay null until set; of the flags, only
     * naoUtilizaJurosParcelaUm has a default.
     */
    private Boolean usaCalculoJurosPorExercicio;
    private Boolean entidadeCalculaAcrescimoIndiceCorrecaoValorAtual;
    private Boolean jurosFixoSelicMesmoMes;
    private CustomCorrecao customCorrecao;
    private RegraBloqueio regraBloqueio;
    /**
     * Defaults to false for no-args instances. The full constructor overwrites it, so passing null
     * there leaves it null.
     */
    private Boolean naoUtilizaJurosParcelaUm =  Boolean.FALSE;

    public ListasNecessariasCalculaAcrescimoDTO(List<EntidadeCorrecaoDTO> entidadesCorrecoes, List<FormaCorrecao> formasCorrecoes, List<FormaPagamento> formasPagamentos,
                                                List<MudancaMonetaria> mudancasMonetarias, List<Feriado> feriados, ConfigHonorario configHonorario,
                                                Boolean usaCalculoJurosPorExercicio, Boolean entidadeCalculaAcrescimoIndiceCorrecaoValorAtual,
                                                Boolean jurosFixoSelicMesmoMes, CustomCorrecao customCorrecao, RegraBloqueio regraBloqueio, Boolean naoUtilizaJurosParcelaUm) {
        // The list arguments are stored by reference and replace the empty defaults, so a null
        // argument leaves the field null rather than an empty list.
        this.entidadesCorrecoes = entidadesCorrecoes;
        this.formasCorrecoes = formasCorrecoes;
        this.formasPagamentos = formasPagamentos;
        this.mudancasMonetarias = mudancasMonetarias;
        this.feriados = feriados;
        this.configHonorario = configHonorario;
        this.usaCalculoJurosPorExercicio = usaCalculoJurosPorExercicio;
        this.entidadeCalculaAcrescimoIndiceCorrecaoValorAtual = entidadeCalculaAcrescimoIndiceCorrecaoValorAtual;
        this.jurosFixoSelicMesmoMes = jurosFixoSelicMesmoMes;
        this.customCorrecao = customCorrecao;
        this.regraBloqueio = regraBloqueio;
        this.naoUtilizaJurosParcelaUm = naoUtilizaJurosParcelaUm;
    }
}

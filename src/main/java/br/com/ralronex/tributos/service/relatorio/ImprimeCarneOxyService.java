/*
 * Prints the carnê for one carnê number. The report is chosen in three steps: the carnê's own
 * report, then an entity/exercise parameter, then general parameters, with report 17 of type
 * SISTEMA as the fallback. Filters for open, unexpired installments, optionally limited to a
 * payment method and an installment range, go only to the Bloqueto and CotaUnica sub-reports. The
 * other nine registered sub-reports get the carnê filter alone. Header parameters come from
 * ImpressaoRelatorioParametroService, and ImpressaoRelatorioService.imprimirRelatorioGenerico
 * produces the PDF.
 */
package br.com.ralronex.tributos.service.relatorio;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.CarneRelatorioBoleto;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.repository.CarneBoletoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ParametroEntidadeExercicioService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.ws.domain.ImprimeCarneEnvio;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ImprimeCarneOxyService {

    /**
     * Default report number; it survives only when no precedence step sets another number.
     */
    private static final Integer RELATORIO_PADRAO_CARNE = 17;

    private final CarneBoletoRepository carneBoletoRepository;
    private final ContextService contextService;
    private final ImpressaoRelatorioService impressaoRelatorioService;
    private final ParametroGeralService parametroGeralService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final ImpressaoRelatorioParametroService impressaoRelatorioParametroService;

    public byte[] imprimeCarne(ImprimeCarneEnvio params) {
        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setModulo(ModuloEnum.MODULO_TRIBUTARIO.getValue());

        dto.setTipoRelatorio(TipoRelatorio.SISTEMA);
        dto.setRelatorio(RELATORIO_PADRAO_CARNE);

        // The carnê number is formatted with %d, giving e.g. " carne.Carne = 12", and becomes the
        // base of every sub-report filter.
        String filtro = String.format(" carne.Carne = %d",
                params.getCarne());
        dto.setFiltro(filtro);

        // The exercise is sent as an environment variable only when the request has one, so
        // otherwise the report SQL gets the value from another source or keeps the token.
        if (Objects.nonNull(params.getExercicio())) {
            dto.addVariavelAmbiente("Exercicio", String.valueOf(params.getExercicio()));
        }

        // A missing parameter gives 0, which the precedence check treats as not set; a value that
        // is not numeric makes Integer.valueOf throw NumberFormatException.
        Integer relatorioBloquetoCarneEE =
                Optional.ofNullable(parametroEntidadeExercicioService.findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO.getValue(),
                        ParametroEntidadeExercicioEnum.RELATORIO_BLOQUETO_CARNE.getValue()))
                        .map(ParametroEntidadeExercicio::getValor)
                        .map(Integer::valueOf)
                        .orElse(0);

        // Looked up for the context's main entity and current exercise, not for the exercise in
        // the request.
        List<CarneRelatorioBoleto> relatorioBoletos = carneBoletoRepository
                .findRelatoriosCarnes(contextService.getEntidadePrincipal(), contextService.getExercicioAtual(),
                        params.getCarne());

        // Precedência: relatório do próprio carnê, depois parâmetro de entidade/exercício, depois parâmetro geral
        if (relatorioBoletos.size() == 1 && Objects.nonNull(relatorioBoletos.getFirst().getRelatorioBoletoCarne())) {
            // Exactly one row with a non-null report number is needed; zero rows or several rows
            // fall through to the next source. This branch can also change the type.
            CarneRelatorioBoleto carneRelatorioBoleto = relatorioBoletos.getFirst();
            Optional.ofNullable(carneRelatorioBoleto.getTipoRelatorioBoletoCarne())
                    .map(TipoRelatorio::fromTipo)
                    .ifPresent(dto::setTipoRelatorio);
            dto.setRelatorio(carneRelatorioBoleto.getRelatorioBoletoCarne());
        } else if (relatorioBloquetoCarneEE > 0) {
            // This step sets only the number, so the type stays SISTEMA.
            dto.setRelatorio(relatorioBloquetoCarneEE);
        } else {
            // Each general parameter is applied only when present, so a missing
            // RELATORIO_BLOQUETO_CARNE leaves report 17.
            Optional.ofNullable(parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_RELATORIO_BLOQUETO_CARNE,
                            ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                    .map(TipoRelatorio::fromTipo)
                    .ifPresent(dto::setTipoRelatorio);

            Optional.ofNullable(parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.RELATORIO_BLOQUETO_CARNE,
                            ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                    .ifPresent(dto::setRelatorio);
        }

        // Only unpaid installments due today or later pass, because the comparison is against
        // today's date formatted by DateUtils.
        String filtroAberto = String.format(" and a.Pago = 'N' and a.DataVencimento >= '%s' ",
                DateUtils.localDateToString(LocalDate.now()));
        // Adds the open-situation EXISTS check after the unpaid and due-date conditions.
        filtroAberto += getFiltroSituacaoParcelaAberta();

        // Null and 0 both mean no payment-method filter; e.g. 3 gives " and a.formapagamento = 3
        // ".
        Long formaPagto = ObjectUtils.defaultIfNull(params.getFormaPagamento(), 0L);
        String filtroFormaPagto = formaPagto.compareTo(0L) == 0 ? "" : String.format(" and a.formapagamento = %d ", formaPagto);

        Long parcelaInicial = Optional.ofNullable(params.getParcelaInicial()).map(Integer::longValue).orElse(0L);
        Long parcelaFinal = Optional.ofNullable(params.getParcelaFinal()).map(Integer::longValue).orElse(0L);

        // Both bounds must be non-zero for a range to apply; with only one given, all installments
        // pass, e.g. 2 and 5 give " and parc.parcela between 2 and 5 ".
        String filtroParcelas = parcelaInicial.compareTo(0L) != 0 && parcelaFinal.compareTo(0L) != 0
                ? String.format(" and parc.parcela between %d and %d ", parcelaInicial, parcelaFinal)
                : "";

        // The combined filter is plain string concatenation, so its parts rely on each beginning
        // with a space and " and ".
        dto.addSubReportSql("Bloqueto", dto.getFiltro() + filtroAberto + filtroFormaPagto + filtroParcelas);
        dto.addSubReportSql("Receitas", dto.getFiltro());
        dto.addSubReportSql("Parcelas", dto.getFiltro());
        // CotaUnica takes the same full filter as Bloqueto; every other sub-report gets the carnê
        // filter only.
        dto.addSubReportSql("CotaUnica", dto.getFiltro() + filtroAberto + filtroFormaPagto + filtroParcelas);
        dto.addSubReportSql("TotalCarne", dto.getFiltro());
        dto.addSubReportSql("DividaAtiva", dto.getFiltro());
        dto.addSubReportSql("Capa_CodigoBarras", dto.getFiltro());
        dto.addSubReportSql("Bloqueto_capa", dto.getFiltro());
        dto.addSubReportSql("SEGMENTOS", dto.getFiltro());
        dto.addSubReportSql("ParcelasMob", dto.getFiltro());
        dto.addSubReportSql("DeducaoReceitas", dto.getFiltro());

        // PImprimeCapa is fixed at "N", and PObservacao and PTributo are single spaces; only the
        // remaining values come from the parameter map.
        impressaoRelatorioParametroService.doWithParametros(parametros -> {
            dto.addParametro("PNomeEntidade", parametros.get("NomeEntidade"));
            dto.addParametro("PDescUF", parametros.get("DescUF"));
            dto.addParametro("PExercicio", parametros.get("Exercicio"));
            dto.addParametro("PImprimeCapa", "N");
            dto.addParametro("PMascaraCEP", parametros.get("CR_Mask_CEP"));
            dto.addParametro("PEndereco", parametros.get("Endereco"));
            dto.addParametro("PBairro", parametros.get("Bairro"));
            dto.addParametro("PCEP", parametros.get("CEP"));
            dto.addParametro("PCidade", parametros.get("Cidade"));
            dto.addParametro("PObservacao", " ");
            dto.addParametro("PTributo", " ");
        });

        return impressaoRelatorioService.imprimirRelatorioGenerico(dto);
    }

    /**
     * Builds a correlated EXISTS subquery that depends on the outer query's aliases a (entity,
     * slip exercise, slip) and b (debit installment revenue id). A row passes only when its linked
     * debit installment has a situation whose type equals TipoSituacaoParcela.ABERTO's type.
     */
    private String getFiltroSituacaoParcelaAberta() {
        return String.format(" and exists (" +
                        "  select tbd.entidade" +
                        "    from tribbloquetodebito tbd" +
                        "   inner join tribdebitoparcelareceita tdpr" +
                        "      on tdpr.iddebitoparcelareceita = tbd.iddebitoparcelareceita" +
                        "   inner join tribdebitoparcela tdp" +
                        "     on tdp.entidade = tdpr.entidade" +
                        "     and tdp.exercicio = tdpr.exercicio" +
                        "     and tdp.tipocadastro = tdpr.tipocadastro" +
                        "     and tdp.cadastrogeral = tdpr.cadastrogeral" +
                        "     and tdp.guiarecolhimento = tdpr.guiarecolhimento" +
                        "     and tdp.subdivida = tdpr.subdivida" +
                        "     and tdp.parcela = tdpr.parcela" +
                        "   inner join tribsituacaoparcela tsp" +
                        "      on tsp.situacaoparcela = tdp.situacaodebito" +
                        "   inner join tribtiposituacaoparcela ttsp" +
                        "      on ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela" +
                        "   where ttsp.tipo = '%s'" +
                        "     and tbd.entidade = a.entidade" +
                        "     and tbd.exerciciobloqueto = a.exerciciobloqueto" +
                        "     and tbd.bloqueto = a.bloqueto" +
                        "     AND tdpr.iddebitoparcelareceita = b.iddebitoparcelareceita) ",
                TipoSituacaoParcela.ABERTO.getTipo());
    }
}

/*
 * Prepares ImprimirRelatorioDTO requests for payment slips and for ITBI slips, then hands them to
 * ImpressaoRelatorioService.imprimirRelatorioGenerico, which returns the PDF. Both methods pick
 * the report in the same way: the tax module, the type and number from the request, and general
 * parameters when no number is given. imprimeBoleto filters three named sub-reports by a list of
 * slip numbers. imprimeBoletoItbi filters by a sequence id and also sends environment variables
 * for the report SQL. Both fill the same header parameters from
 * ImpressaoRelatorioParametroService.
 */
package br.com.ralronex.tributos.service.relatorio;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.ws.domain.ImprimeBoletoEnvio;

import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ImprimeBoletoOxyService {

    private final ParametroGeralService parametroGeralService;
    private final ImpressaoRelatorioParametroService impressaoRelatorioParametroService;
    private final ImpressaoRelatorioService impressaoRelatorioService;

    public byte[] imprimeBoleto(ImprimeBoletoEnvio params) {
        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setModulo(ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // A type in the request wins; otherwise the type starts as SISTEMA, and the block below
        // can still replace it.
        if (Objects.nonNull(params.getTipoRelatorio())) {
            dto.setTipoRelatorio(TipoRelatorio.fromTipo(params.getTipoRelatorio()));
        } else {
            dto.setTipoRelatorio(TipoRelatorio.SISTEMA);
        }

        if (Objects.nonNull(params.getRelatorio())) {
            dto.setRelatorio(params.getRelatorio());
        } else {
            // With no report number in the request, both the type and the number come from general
            // parameters. A null parameter leaves the earlier value, so even a type sent in the
            // request is overwritten when TIPO_RELATORIO_BLOQUETO_AGRUPADO is set.
            Optional.ofNullable(parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_RELATORIO_BLOQUETO_AGRUPADO,
                            ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                    .map(TipoRelatorio::fromTipo)
                    .ifPresent(dto::setTipoRelatorio);

            Optional.ofNullable(parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.RELATORIO_BLOQUETO_AGRUPADO,
                            ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                    .ifPresent(dto::setRelatorio);
        }

        // Only comma-separated numbers pass, and the empty string fails as well. The
        // list is pasted straight into the IN clause, e.g. "12,15" gives " (a.Bloqueto in (12,15)
        // )".
        if (!params.getBoletos().matches("[0-9]+(,[0-9]+)*")) {
            throw new EloValidationException(String.format("O filtro de boletos está inválido - '%s'", params.getBoletos()));
        }

        // The validated list becomes the main filter, and the same text is then registered for
        // each named sub-report below.
        String filtro = String.format(" (a.Bloqueto in (%s) )",
                params.getBoletos());

        dto.setFiltro(filtro);

        // The names are the keys under which the filters are registered on the DTO, and each of
        // these sub-reports receives the same slip-number filter.
        dto.addSubReportSql("Bloqueto", dto.getFiltro());
        dto.addSubReportSql("Bloqueto_Agrupado_Parcela_Resumo", dto.getFiltro());
        dto.addSubReportSql("ObsBloquetoManual", dto.getFiltro());

        // Most values are read from the shared parameter map by fixed keys; PFiltroRelatorio,
        // PObservacao, PTributo and PNotificacao are constants sent as they are.
        impressaoRelatorioParametroService.doWithParametros(parametros -> {
            dto.addParametro("PNomeEntidade", parametros.get("NomeEntidade"));
            dto.addParametro("PExercicio", parametros.get("Exercicio"));
            dto.addParametro("PDescUF", parametros.get("DescUF"));
            dto.addParametro("PFiltroRelatorio", "");
            dto.addParametro("PMascaraCEP", parametros.get("CR_Mask_CEP"));
            dto.addParametro("PEndereco", parametros.get("Endereco"));
            dto.addParametro("PBairro", parametros.get("Bairro"));
            dto.addParametro("PCEP", parametros.get("CEP"));
            dto.addParametro("PCidade", parametros.get("Cidade"));
            dto.addParametro("PObservacao", ".");
            dto.addParametro("PTributo", " ");
            dto.addParametro("PNotificacao", "");
        });

        return impressaoRelatorioService.imprimirRelatorioGenerico(dto);
    }

    /**
     * Report selection matches imprimeBoleto; only the filters and variables differ.
     */
    public byte[] imprimeBoletoItbi(ImprimeBoletoEnvio params) {
        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setModulo(ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if (Objects.nonNull(params.getTipoRelatorio())) {
            dto.setTipoRelatorio(TipoRelatorio.fromTipo(params.getTipoRelatorio()));
        } else {
            dto.setTipoRelatorio(TipoRelatorio.SISTEMA);
        }

        if (Objects.nonNull(params.getRelatorio())) {
            dto.setRelatorio(params.getRelatorio());
        } else {
            Optional.ofNullable(parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_RELATORIO_BLOQUETO_AGRUPADO,
                            ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                    .map(TipoRelatorio::fromTipo)
                    .ifPresent(dto::setTipoRelatorio);

            Optional.ofNullable(parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.RELATORIO_BLOQUETO_AGRUPADO,
                            ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                    .ifPresent(dto::setRelatorio);
        }

        // %d formats the sequence id as a number, so only digits and a sign can enter the SQL,
        // e.g. 42 gives " (itbi.IdSequencia = 42 )".
        String filtro = String.format(" (itbi.IdSequencia = %d )",
                params.getIdSequencia());
        dto.setFiltro(filtro);

        // Here only the sub-report named "RELATÓRIO PRINCIPAL" gets the filter.
        dto.addSubReportSql("RELATÓRIO PRINCIPAL", dto.getFiltro());
        // Both variables begin with " and ", so each extends a WHERE clause wherever the report
        // SQL places it, e.g. bloqueto 7 gives " and bloq.Bloqueto = 7 ".
        dto.addVariavelAmbiente("FiltroRelatorioITBI", " and " + dto.getFiltro());
        dto.addVariavelAmbiente("FiltroBloquetoITBI", String.format(" and bloq.Bloqueto = %d ", params.getBloqueto()));

        // Same header parameters as imprimeBoleto, with the same constant values.
        impressaoRelatorioParametroService.doWithParametros(parametros -> {
            dto.addParametro("PNomeEntidade", parametros.get("NomeEntidade"));
            dto.addParametro("PExercicio", parametros.get("Exercicio"));
            dto.addParametro("PDescUF", parametros.get("DescUF"));
            dto.addParametro("PFiltroRelatorio", "");
            dto.addParametro("PMascaraCEP", parametros.get("CR_Mask_CEP"));
            dto.addParametro("PEndereco", parametros.get("Endereco"));
            dto.addParametro("PBairro", parametros.get("Bairro"));
            dto.addParametro("PCEP", parametros.get("CEP"));
            dto.addParametro("PCidade", parametros.get("Cidade"));
            dto.addParametro("PObservacao", ".");
            dto.addParametro("PTributo", " ");
            dto.addParametro("PNotificacao", "");
        });

        return impressaoRelatorioService.imprimirRelatorioGenerico(dto);
    }
}

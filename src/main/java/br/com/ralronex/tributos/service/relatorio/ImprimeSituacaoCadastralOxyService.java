/*
 * Builds the request for the tax module's registration status report and returns the rendered
 * report bytes. The report number starts at a default and is replaced by the configured general
 * parameter when one exists. The CNPJ/CPF is then validated, and a where-clause filter is chosen
 * from the registration type or the document number. That same filter is copied to every
 * sub-report, entity parameters are added, and the generic report service renders the result.
 */
package br.com.ralronex.tributos.service.relatorio;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.ws.domain.ImprimeSituacaoCadastralEnvio;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ImprimeSituacaoCadastralOxyService {

    /**
     * Report used when the general parameter for the portal situation report returns null.
     */
    private static final Integer RELATORIO_PADRAO_SITUACAO_CADASTRAL = 250;

    private final ImpressaoRelatorioService impressaoRelatorioService;
    private final ParametroGeralService parametroGeralService;
    private final ImpressaoRelatorioParametroService impressaoRelatorioParametroService;

    public byte[] imprimeSituacaoCadastral(ImprimeSituacaoCadastralEnvio params) {
        final var dto = new ImprimirRelatorioDTO();
        dto.setModulo(ModuloEnum.MODULO_TRIBUTARIO.getValue());
        dto.setTipoRelatorio(TipoRelatorio.SISTEMA);
        dto.setRelatorio(RELATORIO_PADRAO_SITUACAO_CADASTRAL);

        // Se houver definição de parâmetro, usar o valor parametrizado em detrimento ao
        // padrão
        Optional.ofNullable(parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.RELATORIO_SITUACAO_CADASTRAL_PORTAL,
                                ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                .ifPresent(dto::setRelatorio);

        // Rejects a non-blank value that contains anything but digits or has fewer than seven
        // characters, so "123456" or "12.345.678" throws. The check runs before the branch below,
        // so it applies even when TipoCadastro is supplied.
        if (StringUtils.isNotBlank(params.getCnpjCpf())
                && (!params.getCnpjCpf().matches("[0-9]+") || params.getCnpjCpf().length() < 7)) {
            throw new EloValidationException(
                    String.format("O filtro de Cnpj/Cpf está inválido - '%s'", params.getCnpjCpf()));
        }

        // A supplied TipoCadastro takes precedence over the document number, and the filter then
        // uses the type together with CadastroGeral.
        if (Objects.nonNull(params.getTipoCadastro())) {
            dto.setFiltro(String.format(" cg.TipoCadastro = %d and cg.CadastroGeral = %d ", params.getTipoCadastro(),
                    params.getCadastroGeral()));
        } else if (StringUtils.isNotBlank(params.getCnpjCpf())) {
            // For legal entities only the first eight characters are compared, so "12345678000199"
            // filters on "12345678". A seven-digit value is used whole because of the Math.min
            // bound.
            if (TipoPessoa.JURIDICA.getValue().equalsIgnoreCase(params.getTipoPessoa())) {
                final var cnpjCpf = params.getCnpjCpf();
                dto.setFiltro(String.format(" subStr(p.cnpj_cpf,1,8) = '%s' ",
                        cnpjCpf.substring(0, Math.min(8, cnpjCpf.length()))));
            } else {
                dto.setFiltro(String.format(" p.cnpj_cpf = '%s' ", params.getCnpjCpf()));
            }
        } else {
            // Reached only when neither TipoCadastro nor a non-blank CnpjCpf was given.
            throw new EloValidationException("O filtro de Cnpj/Cpf não foi preenchido");
        }

        // Replicar o mesmo where feito no SQL principal para os Sub-relatorios.
        dto.addSubReportSql("PROPRIETARIOS", dto.getFiltro());
        dto.addSubReportSql("TESTADA", dto.getFiltro());
        dto.addSubReportSql("CAUCAO", dto.getFiltro());
        dto.addSubReportSql("TERRENO", dto.getFiltro());
        dto.addSubReportSql("SEGMENTO", dto.getFiltro());
        dto.addSubReportSql("ObservacaoImobiliario", dto.getFiltro());
        dto.addSubReportSql("AREAVERDE", dto.getFiltro());
        dto.addSubReportSql("TESTADA_GENERICA", dto.getFiltro());
        dto.addSubReportSql("Isencao", dto.getFiltro());
        dto.addSubReportSql("Geminada", dto.getFiltro());
        dto.addSubReportSql("SegmentoDemolicao", dto.getFiltro());

        // The entity name, CNPJ and CPF masks, exercise and state description are read from the
        // shared report parameters. They are passed on under P-prefixed names.
        impressaoRelatorioParametroService.doWithParametros(parametros -> {
            dto.addParametro("PNomeEntidade", parametros.get("NomeEntidade"));
            dto.addParametro("PMask_CNPJ", parametros.get("CR_Mask_CNPJ"));
            dto.addParametro("PMask_CPF", parametros.get("CR_Mask_CPF"));
            dto.addParametro("PExercicio", parametros.get("Exercicio"));
            dto.addParametro("PDescUF", parametros.get("DescUF"));
        });

        return impressaoRelatorioService.imprimirRelatorioGenerico(dto);
    }
}

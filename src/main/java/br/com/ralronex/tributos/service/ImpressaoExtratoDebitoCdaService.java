/*
 * Produces a PDF debt statement for the given CDA document ids. It loads the debts, adds charges
 * computed with the default payment form as of today, groups them by installment and formats each
 * cadastral inscription with the configured mask. It then builds a report datasource with a "main"
 * dataset plus the loader, user and date parameters. It resolves the Jasper template record to a
 * file path, exports the PDF from that file, and deletes the file afterwards.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.repository.CertidaoDividaAtivaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.JasperUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ImpressaoExtratoDebitoCdaService {

    private final FormaPagamentoService formaPagamentoService;
    private final CertidaoDividaAtivaRepository certidaoDividaAtivaRepository;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;
    private final ExtratoDebitoParamLoader extratoDebitoParamLoader;
    private final ArquivoJasperService arquivoJasperService;
    private final ObjectMapper objectMapper;
    private final ReportFileResolverFactory reportFileResolverFactory;

    /**
     * The steps run in a fixed order: charges are computed on the raw debts, the result is grouped
     * by installment, and the inscription mask is applied to the grouped entries. IOException can
     * come from the report export path or from deleting the template file.
     */
    public byte[] gerarExtrato(List<Long> idsDocumento) throws IOException {

        FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        List<ExtratoDebitoDTO> debitos = certidaoDividaAtivaRepository.findDebitosExtratoCda(idsDocumento);
        // The default payment form's id and today's date drive the charge calculation. The same
        // date is also printed as the reference date parameter.
        debitos = calculoAcrescimoService.calculaAcrescimos(debitos, formaPagamentoPadrao.getId(), LocalDate.now(), true);
        debitos = CalculaAcrescimoBaseDTO.agruparPorParcela(debitos);

        ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral = configuracaoInscricaoCadastralService.getConfiguracao();

        // The inscription configuration is fetched once, and each grouped entry is changed in
        // place. Its six location fields are combined into the masked inscription.
        debitos.forEach(parcela -> {

            parcela.setInscricaoCadastralComMascara(configuracaoInscricaoCadastral.formatarInscricaoCadastral(
                parcela.getQuadricula(),
                parcela.getDistrito(),
                parcela.getSetor(),
                parcela.getQuadra(),
                parcela.getLoteInscricaoCadastral(),
                parcela.getUnidade()
            ));

        });

        DatasetLoader<ExtratoDebitoDTO> loader = DatasetLoaders.fromRecords(debitos, ExtratoDebitoDTO.class);

        // The datasource exposes the debts under the name "main". It adds the parameters from
        // ExtratoDebitoParamLoader, the current user as USUARIO, and today's date in Brazilian
        // format as PDataReferencia.
        ReportDatasource datasource = ReportDatasource.builder()
            .add("main", loader)
            .params(extratoDebitoParamLoader)
            .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
            .param(Param.of("PDataReferencia", DateUtils.localDateToStringFormatoBrasileiro(LocalDate.now())))
            .build();

        TipoArquivoJasper tipoArquivoJasper = TipoArquivoJasper.EXTRATO_DEBITO_CDA;

        ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(tipoArquivoJasper);

        // The file path is derived from the stored template record and the internal name with the
        // .jasper extension. The finally block deletes this path after the export.
        String filePath = JasperUtils.geraCaminhoArquivoJasper(arquivoJasper, tipoArquivoJasper.getNomeInternoComExtensaoJasper());

        byte[] pdf;
        try {
            // The report is built from the template at filePath with the shared ObjectMapper and
            // exported straight to PDF bytes.
            pdf = EloReportFactory.jasper()
                .reportFile(new ReportFileResolverFactory("").fromFile(filePath))
                .setReportDatasource(datasource)
                .setObjectMapper(objectMapper)
                .build()
                .exportToPdf();
        } finally {
            // The template file written for this run is removed once the PDF export has finished,
            // whether or not it succeeded. Deletion only happens when a template record was found.
            if (Objects.nonNull(arquivoJasper)) {
                Files.deleteIfExists(Paths.get(filePath));
            }
        }

        return pdf;
    }

}

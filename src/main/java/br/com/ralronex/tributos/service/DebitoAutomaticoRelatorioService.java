/*
 * Produces the automatic-debit report as PDF bytes. It looks up the main entity and turns the
 * incoming DTO into one dataset record tagged with that entity's id. It then registers two
 * datasets: a header fetched through the repository and a single-row dataset holding that record.
 * DebitoAutomaticoParamLoader receives the same record and reads the header through
 * DATASET_CABECALHO, so these constants are shared with it.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.SimpleDataset;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
import br.com.ralronex.tributos.report.RelatorioTributos;
import br.com.ralronex.tributos.report.datasetrecord.DebitoAutomaticoDatasetRecord;
import br.com.ralronex.tributos.report.function.DebitoAutomaticoDTOToRecord;
import br.com.ralronex.tributos.report.loader.DebitoAutomaticoParamLoader;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.RelatorioCustomRepository;

import org.springframework.stereotype.Service;

@Service
public class DebitoAutomaticoRelatorioService {

    /**
     * These are public so the param loader can find the header dataset under the same name.
     */
    public static final String DATASET_CABECALHO = "Cabecalho";
    public static final String DATASET_DEBITO_AUTOMATICO = "DebitoAutomatico";

    private final RelatorioCustomRepository relatorioRepository;
    private final EntidadeRepository entidadeRepository;
    private final ReportFileResolverFactory reportFileResolverFactory;

    public DebitoAutomaticoRelatorioService(RelatorioCustomRepository relatorioRepository, EntidadeRepository entidadeRepository, ReportFileResolverFactory reportFileResolverFactory) {
        this.relatorioRepository = relatorioRepository;
        this.entidadeRepository = entidadeRepository;
        this.reportFileResolverFactory = reportFileResolverFactory;
    }

    public byte[] createDebitoAutomaticoPdfReport(DebitoAutomaticoDTO debitoAutomaticoDTO) {

        // getId is called on this result, so a null from the repository ends in a
        // NullPointerException before any report work starts.
        final Entidade entidade = entidadeRepository.findByEntidadeprincipal();
        final DebitoAutomaticoDatasetRecord record = new DebitoAutomaticoDTOToRecord(entidade.getId()).apply(debitoAutomaticoDTO);

        // The header is passed as a method reference and the record as a supplier, so neither is
        // evaluated at this point. The lambda captures the same record object that the param
        // loader gets.
        final ReportDatasource datasource = ReportDatasource.builder()
                .add(DATASET_CABECALHO, relatorioRepository::getCabecalho)
                .add(DATASET_DEBITO_AUTOMATICO, () -> SimpleDataset.single(record, DebitoAutomaticoDatasetRecord.class))
                .params(new DebitoAutomaticoParamLoader(record))
                .build();

        // Resolves the default rpt of DEBITO_AUTOMATICO, binds the datasource to it and exports
        // the filled report as PDF bytes.
        return EloReportFactory
                .crystal()
                .reportFile(reportFileResolverFactory.fromFile(RelatorioTributos.DEBITO_AUTOMATICO.getDefaultRpt()))
                .setReportDatasource(datasource)
                .build()
                .exportToPdf();
    }

}

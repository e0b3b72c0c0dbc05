/*
 * Backs the balance-implantation flow with read queries and a PDF printout, and inherits basic
 * create, read, update and delete operations from CrudService. Each query method delegates
 * straight to the repository and passes the value of AGUARDANDO_CONTABILIZACAO as the situation
 * argument. These methods cover the flat and grouped accounting data, the paged tax debt
 * installments, the detailed taxes and the last implantation's summary. Printing turns one DTO
 * into a single-row dataset named main, attaches the parameter loader and renders a Jasper
 * template to PDF bytes.
 */
package br.com.ralronex.tributos.service.simam;

import static br.com.ralronex.tributos.dto.integracaocontabil.SituacaoImplantacaoSaldo.AGUARDANDO_CONTABILIZACAO;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;
import br.com.ralronex.tributos.dto.ImplantacaoSaldoImpressaoDTO;
import br.com.ralronex.tributos.dto.ImplantacaoSaldoReceitaDTO;
import br.com.ralronex.tributos.dto.ImplantacaoSaldoReport;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeGroupedDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoInformationDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoTributosDTO;
import br.com.ralronex.tributos.report.loader.ConsultaImplantacaoSaldoParamLoader;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ImplantacaoSaldoService extends CrudService<ImplantacaoSaldo, Long> {

    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;
    private final ReportFileResolverFactory reportFileResolverFactory;
    private final ConsultaImplantacaoSaldoParamLoader consultaImplantacaoSaldoParamLoader;

    /**
     * Each row of the result is an ImplantacaoSaldoContabilidadeDTO for the given entity and year.
     */
    public List<ImplantacaoSaldoContabilidadeDTO> findDadosContabilidade(Long entidade, Long exercicio) {
        return implantacaoSaldoRepository.findDadosContabilidade(entidade, exercicio, AGUARDANDO_CONTABILIZACAO.getValue());
    }

    /**
     * Same filters as findDadosContabilidade, but the result comes as
     * ImplantacaoSaldoContabilidadeGroupedDTO.
     */
    public List<ImplantacaoSaldoContabilidadeGroupedDTO> findDadosContabilidadeGrouped(Long entidade, Long exercicio) {
        return implantacaoSaldoRepository.findDadosContabilidadeGrouped(entidade, exercicio, AGUARDANDO_CONTABILIZACAO.getValue());
    }

    /**
     * The whole DTO goes to the repository as the filter, and the pageable controls paging of the
     * installments.
     */
    public Page<ImplantacaoSaldoDebitoParcelaDTO> findDebitoParcelaTributos(ImplantacaoSaldoReceitaDTO dto, Pageable pageable) {
        return implantacaoSaldoRepository.findDebitoParcelaTributos(dto, AGUARDANDO_CONTABILIZACAO.getValue(), pageable);
    }

    /**
     * Shares the DTO-based filter with findDebitoParcelaTributos, but returns an unpaged list of
     * taxes.
     */
    public List<ImplantacaoSaldoTributosDTO> findTributosDetalhados(ImplantacaoSaldoReceitaDTO dto) {
        return implantacaoSaldoRepository.findTributosDetalhados(dto, AGUARDANDO_CONTABILIZACAO.getValue());
    }

    /**
     * Gets a summary of the last implantation for the entity and year, under the same situation
     * value.
     */
    public ImplantacaoSaldoInformationDTO getInformationFromLastImplantacaoSaldo(Long entidade, Long exercicio) {
        return implantacaoSaldoRepository.getInformationFromLastImplantacaoSaldo(entidade, exercicio, AGUARDANDO_CONTABILIZACAO.getValue());
    }

    /**
     * Renders the report for one DTO and returns it as PDF bytes; it does not touch the
     * repository.
     */
    public byte[] printImplantacaoSaldo(ImplantacaoSaldoImpressaoDTO dto) {
        ImplantacaoSaldoReport report = ImplantacaoSaldoReport.from(dto);
        // The report holds exactly one row, built from the DTO.
        DatasetLoader<ImplantacaoSaldoReport> mainDatasetLoader = DatasetLoaders.single(report, ImplantacaoSaldoReport.class);

        // The name main binds the single-row dataset, while the param loader supplies the report
        // parameters.
        ReportDatasource datasource = ReportDatasource.builder().add("main", mainDatasetLoader).params(consultaImplantacaoSaldoParamLoader).build();

        // The jrxml file is resolved by name, filled from the datasource and exported to a PDF
        // byte array.
        return EloReportFactory.jasper().reportFile(reportFileResolverFactory.fromFile("implantacao-saldo-sim-am.jrxml")).setReportDatasource(datasource).build().exportToPdf();
    }
}

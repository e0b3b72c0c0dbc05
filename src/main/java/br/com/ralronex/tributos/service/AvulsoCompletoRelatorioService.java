/*
 * Generates the complete Avulso register report as PDF bytes. A report datasource is assembled
 * from a header dataset and a main dataset read by a JDBC query, whose SQL comes from a classpath
 * file and is bound to the request parameters. The header parameters and the report filter text
 * are added next. The Crystal report file for this report is then filled and exported.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.report.RelatorioTributos;
import br.com.ralronex.tributos.report.loader.CabecalhoParamLoader;

import javax.sql.DataSource;

import org.springframework.stereotype.Service;

@Service
public class AvulsoCompletoRelatorioService {

  private static final String AVULSO = "sql/avulso.sql";
  public static final String DATASET_CABECALHO = "Cabecalho";
  public static final String DATASET_AVULSO = "Avulso";
  private final DataSource dataSource;
  private final CabecalhoParamLoader cabecalhoParamLoader;
  /**
   * Name of the report parameter that carries the filter description taken from
   * CadastroGeralParams.
   */
  public static final String PARAM_FILTRO_RELATORIO = "PFiltroRelatorio";
  private final ReportFileResolverFactory reportFileResolverFactory;

  public AvulsoCompletoRelatorioService(DataSource dataSource,
                                        CabecalhoParamLoader cabecalhoParamLoader,
                                        ReportFileResolverFactory reportFileResolverFactory) {
    this.dataSource = dataSource;
    this.cabecalhoParamLoader = cabecalhoParamLoader;
    this.reportFileResolverFactory = reportFileResolverFactory;
  }

  public byte[] createAvulsoCompletoPdfReport(CadastroGeralParams params){

    ReportDatasource reportDatasource = ReportDatasource.builder()
      .add(DATASET_CABECALHO, cabecalhoParamLoader.datasetLoader(dataSource))
      .add(DATASET_AVULSO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(AVULSO)
        , params.toMapParams()
        , dataSource))
      .params(cabecalhoParamLoader)
      .param(Param.of(AvulsoCompletoRelatorioService.PARAM_FILTRO_RELATORIO, params.getFiltroRelatorio()))
      .build();

    return EloReportFactory.crystal()
      .reportFile(reportFileResolverFactory.fromFile(
        RelatorioTributos.CADASTRO_AVULSO_COMPLETO.getDefaultRpt()))
      .setReportDatasource(reportDatasource)
      .build()
      .exportToPdf();
  }

}

/*
 * Builds the complete business register report as PDF bytes. Each call reads eight SQL resources
 * and turns each into a JDBC dataset over the shared DataSource, using the request's parameters.
 * It also adds a header dataset and the header parameters from CabecalhoParamLoader. Only the
 * service query gets the exercise year on top of the request parameters, and unlike the
 * real-estate report no entity id is added to any query.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.report.RelatorioTributos;
import br.com.ralronex.tributos.report.loader.CabecalhoParamLoader;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.stereotype.Service;

@Service
public class MobiliarioCompletoRelatorioService {

    /**
     * These are classpath query files, read again through FileUtils each time a report is built.
     */
    private static final String CONSULTA = "sql/consulta.sql";
    private static final String ATIVIDADE = "sql/atividade.sql";
    private static final String BOLETIMMOBILIARIO = "sql/boletimmobiliario.sql";
    private static final String CNAE = "sql/cnae.sql";
    /**
     * The exemption query has its own file here, separate from the sql/isencao.sql used by the
     * real-estate report, yet both are registered under the dataset name ISENCAO.
     */
    private static final String ISENCAO = "sql/isencaoMobiliario.sql";
    private static final String OBSERVACAO = "sql/observacao.sql";
    private static final String SERVICO = "sql/servico.sql";
    private static final String SOCIO = "sql/socio.sql";


    /**
     * These are the names each dataset is registered under. Cabecalho and ISENCAO have the same
     * values as in the real-estate service.
     */
    public static final String DATASET_CABECALHO = "Cabecalho";
    public static final String DATASET_CONSULTA = "Consulta";
    public static final String DATASET_BOLETIMMOBILIARIO = "BoletimMobiliario";
    public static final String DATASET_ATIVIDADE = "Atividade";
    public static final String DATASET_CNAE = "CNAE";
    public static final String DATASET_SOCIO = "Socio";
    public static final String DATASET_SERVICO = "Servico";
    public static final String DATASET_ISENCAO = "ISENCAO";
    public static final String DATASET_OBSERVACAO = "Observacao";


    /**
     * The connection source for the eight JDBC datasets and for the header dataset loader.
     */
    private final DataSource dataSource;
    private final ExercicioService exercicioService;
    /**
     * This object both builds the header dataset and supplies the report parameters.
     */
    private final CabecalhoParamLoader cabecalhoParamLoader;
    private final ReportFileResolverFactory reportFileResolverFactory;

    public MobiliarioCompletoRelatorioService(DataSource dataSource, ExercicioService exercicioService, CabecalhoParamLoader cabecalhoParamLoader, ReportFileResolverFactory reportFileResolverFactory) {
        this.dataSource = dataSource;
        this.exercicioService = exercicioService;
        this.cabecalhoParamLoader = cabecalhoParamLoader;
        this.reportFileResolverFactory = reportFileResolverFactory;
    }

    /**
     * Returns the PDF bytes. Every dataset except the header and Servico is given a separate
     * result of params.toMapParams.
     */
    public byte[] createMobiliarioCompletoPdfReport(CadastroGeralParams params) {

        // This is the only map that receives exercicio, and it goes to the Servico query alone.
        Map<String, Object> paramsServico = params.toMapParams();
        paramsServico.put("exercicio", exercicioService.getExercicio());

        // Cabecalho comes from the header loader, and the other eight datasets come from resource
        // files read during this call.
        ReportDatasource reportDatasource = ReportDatasource
                .builder()
                .add(DATASET_CABECALHO, cabecalhoParamLoader.datasetLoader(dataSource))
                .add(DATASET_CONSULTA, DatasetLoaders.jdbc(FileUtils.readResourceAsString(CONSULTA), params.toMapParams(), dataSource))
                .add(DATASET_ATIVIDADE, DatasetLoaders.jdbc(FileUtils.readResourceAsString(ATIVIDADE), params.toMapParams(), dataSource))
                .add(DATASET_BOLETIMMOBILIARIO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(BOLETIMMOBILIARIO), params.toMapParams(), dataSource))
                .add(DATASET_CNAE, DatasetLoaders.jdbc(FileUtils.readResourceAsString(CNAE), params.toMapParams(), dataSource))
                .add(DATASET_ISENCAO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(ISENCAO), params.toMapParams(), dataSource))
                .add(DATASET_OBSERVACAO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(OBSERVACAO), params.toMapParams(), dataSource))
                .add(DATASET_SERVICO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(SERVICO), paramsServico, dataSource))
                .add(DATASET_SOCIO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(SOCIO), params.toMapParams(), dataSource))
                .params(cabecalhoParamLoader)
                .build();

        // Resolves the default rpt of CADASTRO_MOBILIARIO_COMPLETO, binds the datasource to it and
        // exports the filled report as PDF bytes.
        return EloReportFactory
                .crystal()
                .reportFile(reportFileResolverFactory.fromFile(RelatorioTributos.CADASTRO_MOBILIARIO_COMPLETO.getDefaultRpt()))
                .setReportDatasource(reportDatasource)
                .build()
                .exportToPdf();
    }
}

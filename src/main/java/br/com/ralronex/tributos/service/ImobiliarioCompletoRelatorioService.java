/*
 * Builds the complete real-estate register report as PDF bytes from SQL queries kept as classpath
 * resources. On every call it reads each of the eleven query files and binds it, with a parameter
 * map and the shared DataSource, as a JDBC dataset. It also adds a header dataset and the header
 * parameters, both taken from CabecalhoParamLoader. Only the main register query gets the main
 * entity id and the exercise year added to its map; the other ten receive what params.toMapParams
 * returns. The named datasets are bound to the resolved rpt file and the filled report is
 * exported.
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
import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.stereotype.Service;

@Service
public class ImobiliarioCompletoRelatorioService {

    /**
     * These are the classpath locations of the query text; FileUtils reads each one again on every
     * report call, and this class keeps no cached copy.
     */
    private static final String CADASTROIMOBILIARIOCOMPLETO = "sql/cadastroimobiliariocompleto.sql";
    private static final String PROPRIETARIOS = "sql/proprietarios.sql";
    private static final String TESTADA = "sql/testada.sql";
    private static final String CAUCAO = "sql/caucao.sql";
    private static final String SEGMENTO = "sql/segmento.sql";
    private static final String TERRENO = "sql/terreno.sql";
    private static final String OBSERVACAOIMOBILIARIO = "sql/observacaoimobiliario.sql";
    private static final String AREAVERDE = "sql/areaverde.sql";
    private static final String GEMINADA = "sql/geminada.sql";
    private static final String ISENCAO = "sql/isencao.sql";
    private static final String SEGMENTODEMOLICAO = "sql/segmentodemolicao.sql";


    /**
     * These are the names under which each query's rows are registered in the datasource, kept
     * exactly as written. They are public so other code can use the same keys.
     */
    public static final String DATASET_CABECALHO = "Cabecalho";
    public static final String DATASET_CADASTRO_IMOB_COMPLETO = "CadastroImobiliarioCompleto";
    public static final String DATASET_PROPRIETARIOS = "Proprietarios";
    public static final String DATASET_TESTADA = "Testada";
    public static final String DATASET_CAUCAO = "Caucao";
    public static final String DATASET_SEGMENTO = "Segmento";
    public static final String DATASET_TERRENO = "terreno";
    public static final String DATASET_OBSERVACAO_IMOBILIARIO = "ObservacaoImobiliario";
    public static final String DATASET_AREAVERDE = "AreaVerde";
    public static final String DATASET_GEMINADA = "Geminada";
    public static final String DATASET_ISENCAO = "ISENCAO";
    public static final String DATASET_SEGMENTO_DEMOLICAO = "SegmentoDemolicao";


    /**
     * The connection source for every JDBC dataset and for the header dataset loader.
     */
    private final DataSource dataSource;
    private final EntidadeRepository entidadeRepository;
    private final ExercicioService exercicioService;
    /**
     * This object is used twice for each report: it builds the header dataset and it also supplies
     * the report parameters.
     */
    private final CabecalhoParamLoader cabecalhoParamLoader;
    private final ReportFileResolverFactory reportFileResolverFactory;


    /**
     * All five collaborators are supplied through the constructor and kept in final fields.
     */
    public ImobiliarioCompletoRelatorioService(DataSource dataSource, EntidadeRepository entidadeRepository, ExercicioService exercicioService, CabecalhoParamLoader cabecalhoParamLoader, ReportFileResolverFactory reportFileResolverFactory) {
        this.dataSource = dataSource;
        this.entidadeRepository = entidadeRepository;
        this.exercicioService = exercicioService;
        this.cabecalhoParamLoader = cabecalhoParamLoader;
        this.reportFileResolverFactory = reportFileResolverFactory;
    }

    /**
     * params must not be null. toMapParams is called once for each query instead of building one
     * map and sharing it across the datasets.
     */
    public byte[] createImobiliarioCompletoPdfReport(CadastroGeralParams params) {

        //region CadastroImobiliarioCompleto
        Map<String, Object> paramCadastroImobCompleto = params.toMapParams();
        // This is the id of the main entity. A null from the repository throws a
        // NullPointerException here.
        paramCadastroImobCompleto.put("entidade", entidadeRepository.findByEntidadeprincipal().getId());
        // The year is read from ExercicioService on each call and goes into the map for the main
        // register query.
        paramCadastroImobCompleto.put("exercicio", exercicioService.getExercicio());
        //endregion

        ReportDatasource reportDatasource = ReportDatasource
                .builder()
                .add(DATASET_CABECALHO, cabecalhoParamLoader.datasetLoader(dataSource))
                .add(DATASET_CADASTRO_IMOB_COMPLETO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(CADASTROIMOBILIARIOCOMPLETO), paramCadastroImobCompleto, dataSource))
                .add(DATASET_PROPRIETARIOS, DatasetLoaders.jdbc(FileUtils.readResourceAsString(PROPRIETARIOS), params.toMapParams(), dataSource))
                .add(DATASET_TESTADA, DatasetLoaders.jdbc(FileUtils.readResourceAsString(TESTADA), params.toMapParams(), dataSource))
                .add(DATASET_CAUCAO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(CAUCAO), params.toMapParams(), dataSource))
                .add(DATASET_SEGMENTO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(SEGMENTO), params.toMapParams(), dataSource))
                .add(DATASET_TERRENO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(TERRENO), params.toMapParams(), dataSource))
                .add(DATASET_OBSERVACAO_IMOBILIARIO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(OBSERVACAOIMOBILIARIO), params.toMapParams(), dataSource))
                .add(DATASET_AREAVERDE, DatasetLoaders.jdbc(FileUtils.readResourceAsString(AREAVERDE), params.toMapParams(), dataSource))
                .add(DATASET_GEMINADA, DatasetLoaders.jdbc(FileUtils.readResourceAsString(GEMINADA), params.toMapParams(), dataSource))
                .add(DATASET_ISENCAO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(ISENCAO), params.toMapParams(), dataSource))
                .add(DATASET_SEGMENTO_DEMOLICAO, DatasetLoaders.jdbc(FileUtils.readResourceAsString(SEGMENTODEMOLICAO), params.toMapParams(), dataSource))
                .params(this.cabecalhoParamLoader)
                .build();

        // Resolves the default rpt of CADASTRO_IMOBILIARIO_COMPLETO, binds the twelve datasets and
        // parameters to it, and exports the result as PDF bytes.
        return EloReportFactory
                .crystal()
                .reportFile(reportFileResolverFactory.fromFile(RelatorioTributos.CADASTRO_IMOBILIARIO_COMPLETO.getDefaultRpt()))
                .setReportDatasource(reportDatasource)
                .build()
                .exportToPdf();
    }
}

/*
 * Builds and launches one Spring Batch job that exports each listed view to its own CSV file.
 * startJob refuses to launch when a running execution of the same job type already has the same
 * joined views and scheduling id. Otherwise it builds parameters and a job whose flow runs one
 * step per view in list order. createStep wires a reader, writer and listener to the same temp
 * file, using a driver-quoted view name and header columns read from metadata. The quoting and
 * metadata queries run while the job is being built, before the launch.
 */
package br.com.ralronex.tributos.batch.exportacaoconsultacsv;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaExportacaoRepository;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.job.builder.FlowBuilder;
import org.springframework.batch.core.job.flow.Flow;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class ExportacaoConsultaCsvStarter {
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final DataSource dataSource;
    private final StepBuilderFactory stepBuilderFactory;
    private final JdbcTemplate jdbcTemplate;
    private final JobBuilderFactory jobBuilderFactory;
    private final ArquivoClientMinioResolver arquivoClientMinioResolver;
    private final EntityManager entityManager;
    private final AgendamentoRotinaExportacaoRepository agendamentoRotinaExportacaoRepository;

    /**
     * NOT_SUPPORTED suspends any caller transaction, so the launch runs outside it.
     */
    @Transactional (propagation = Propagation.NOT_SUPPORTED)
    public void startJob (
        List<String> views,
        String delimitador,
        Long idAgendamento,
        String descricaoAgendamento,
        String regexNomeArquivo) 
      throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // The views are joined with ", " and stored as the views parameter. The duplicate check
        // compares this exact string, so the same views in another order count as different.
        String viewsJoined = String.join(", ", views);
        
        // Only executions that are still running are checked; finished ones with the same
        // parameters do not block a new launch.
        boolean existeJobComMesmosParametros = jobExplorer.findRunningJobExecutions(JobType.EXPORTACAO_CONSULTA_CSV.getTipo())
            .stream()
            .anyMatch(jobExecution -> {
                String viewsParam = jobExecution.getJobParameters().getString("views");
                Long idAgendamentoParam = jobExecution.getJobParameters().getLong("idAgendamento");
                
                return StringUtils.equals(viewsParam, viewsJoined) && 
                       Objects.equals(idAgendamentoParam, idAgendamento);
            });
        
        if (existeJobComMesmosParametros) {
            throw new EloValidationException(String.format(
                "Já existe uma exportação em processamento para as mesmas views %s e agendamento %d.",
                viewsJoined, idAgendamento));
        }

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addString("views", viewsJoined);
        jobParametersBuilder.addLong("idAgendamento", idAgendamento);
        jobParametersBuilder.addString("descricaoAgendamento", descricaoAgendamento);
        jobParametersBuilder.addString("regexNomeArquivo", regexNomeArquivo);
        // The current date makes each parameter set distinct, so every launch creates a new job
        // instance instead of failing with JobInstanceAlreadyCompleteException.
        jobParametersBuilder.addDate("date", new Date());

        this.jobLauncher.run(createJobs(views, delimitador), jobParametersBuilder.toJobParameters());
    }
    
    /**
     * Chains one step per view sequentially in list order. An empty views list fails at
     * steps.get(0) with IndexOutOfBoundsException.
     */
    private Job createJobs (List<String> views, String delimitador){
        List<Step> steps = views.stream()
                                .map(view -> createStep(view, "SELECT * FROM " + quoteViewName(view), delimitador)) 
                                .toList();

        FlowBuilder<Flow> flowBuilder = new FlowBuilder<>("exportacaoConsultaCsv");

        flowBuilder.start(steps.get(0));        

        for (int i = 1; i < steps.size(); i++) {
            flowBuilder.next(steps.get(i));
        }

        Flow build = flowBuilder.build();
        return this.jobBuilderFactory.get(JobType.EXPORTACAO_CONSULTA_CSV.getTipo())
                                    .start(build).end().build();
    }

    /**
     * Splits the name on dots, keeping empty parts because of the -1 limit, and quotes each part
     * with the driver's enquoteIdentifier. Under the default JDBC rules this leaves simple
     * identifiers as they are and wraps the others in double quotes, so schema.my view becomes
     * schema."my view".
     */
    private String quoteViewName(String view) {
        return jdbcTemplate.execute((ConnectionCallback<String>) conn -> {
            try (Statement st = conn.createStatement()) {
                StringJoiner joiner = new StringJoiner(".");
                for (String part : view.split("\\.", -1)) {
                    joiner.add(st.enquoteIdentifier(part, false));
                }
                return joiner.toString();
            }
        });
    }

    /**
     * Appending WHERE 1=0 assumes a plain SELECT with no WHERE clause, as createStep builds it.
     * Names are upper-cased and kept in metadata order, the same order in which the reader's row
     * maps yield their values, so the header and data columns line up.
     */
    private String[] getColumnNames(String sql) {
        return jdbcTemplate.execute((ConnectionCallback<String[]>) conn -> {
            // "WHERE 1=0" returns no rows; only the column metadata is read
            try (PreparedStatement ps = conn.prepareStatement(sql + " WHERE 1=0")) {
                ResultSetMetaData meta = ps.getMetaData();
                int count = meta.getColumnCount();
                String[] cols = new String[count];
                for (int i = 1; i <= count; i++) {
                    cols[i - 1] = meta.getColumnName(i).toUpperCase();
                }
                return cols;
            }
        });
    }

    private Step createStep (String viewName, String sql, String delimitador) {
        String filename = viewName + ".csv";
        // The writer and the listener both concatenate this directory with the file name, so it
        // carries a trailing separator.
        String tempDir = System.getProperty("java.io.tmpdir") + File.separator;
        Path baseDir = Paths.get(tempDir).toAbsolutePath().normalize();
        Path targetFile = Paths.get(tempDir + filename).toAbsolutePath().normalize();
        // Rejects view names whose file would resolve outside the temp directory or to the
        // directory itself. For example, view ../x gives tmp/../x.csv, which normalizes outside
        // tmp and throws.
        if (!targetFile.startsWith(baseDir) || targetFile.equals(baseDir)) {
            throw new EloValidationException(String.format(
                "Nome de view inválido para exportação: %s.", viewName));
        }
        // Column names are read once, when the job is built, not when the step runs.
        String[] columnNames = getColumnNames(sql);

        // Chunks of 5000 match the reader's fetch size, and the step, reader and writer names all
        // include the view name.
        return this.stepBuilderFactory.get("step-" + viewName)
                                        .<Map<String, Object>, Map<String, Object>>chunk(5000)
                                        .reader(new ExportacaoConsultaCsvReader(viewName, sql, dataSource))
                                        .writer(new ExportacaoConsultaCsvWriter(viewName, filename, tempDir, delimitador, columnNames))
                                        .listener(new ExportacaoConsultaCsvListener(filename, tempDir, arquivoClientMinioResolver, entityManager, agendamentoRotinaExportacaoRepository))
                                        .build();
    }
  }

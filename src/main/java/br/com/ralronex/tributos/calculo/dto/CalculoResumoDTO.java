/*
 * Builds a flat summary of a Calculo. The one-argument factory copies the entity's fields, plus
 * the id and status of each linked batch job execution that is present. The three-argument factory
 * reuses it and adds the monetary totals.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.domain.TipoCalculo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.batch.core.BatchStatus;

import static java.util.Objects.nonNull;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class CalculoResumoDTO {
    @EqualsAndHashCode.Include
    private Long id;
    private Long exercicio;
    private String usuario;
    private TipoCalculo tipo;
    private LocalDate dataCalculo;
    private String filtroDivida;
    private String filtroCadastro;
    private SituacaoCalculo situacao;
    private Long totalCadastros;
    private Long totalCadastrosComInconsistencia;
    private LocalDate dataCancelamento;
    private String usuarioCancelamento;
    private LocalDate dataGeracaoDebito;
    private String usuarioGeracaoDebito;
    private Boolean necessitaConfigurarFormasPagamento;
    private Long jobIdSimulacao;
    private BatchStatus jobStatusSimulacao;
    private Long jobIdDebito;
    private BatchStatus jobStatusDebito;
    private BatchStatus jobStatusCarne;
    /**
     * The totals default to zero, so summaries built with the one-argument factory report zero
     * rather than null.
     */
    private BigDecimal totalCalculado = BigDecimal.ZERO;
    private BigDecimal totalIsencoes = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;

    public static CalculoResumoDTO of(final Calculo calculo) {

        final CalculoResumoDTO resumo = new CalculoResumoDTO();

        resumo.setId(calculo.getId());
        resumo.setTipo(calculo.getTipo());
        resumo.setExercicio(calculo.getExercicio());
        resumo.setUsuario(calculo.getUsuario());
        resumo.setDataCalculo(calculo.getDataCalculo());
        resumo.setFiltroDivida(calculo.getFiltroDivida());
        resumo.setFiltroCadastro(calculo.getFiltroCadastro());
        resumo.setSituacao(calculo.getSituacao());
        resumo.setTotalCadastros(calculo.getTotalCadastros());
        resumo.setTotalCadastrosComInconsistencia(calculo.getTotalCadastrosComInconsistencia());
        resumo.setDataCancelamento(calculo.getDataCancelamento());
        resumo.setUsuarioCancelamento(calculo.getUsuarioCancelamento());
        resumo.setDataGeracaoDebito(calculo.getDataGeracaoDebito());
        resumo.setUsuarioGeracaoDebito(calculo.getUsuarioGeracaoDebito());
        resumo.setNecessitaConfigurarFormasPagamento(calculo.getNecessitaConfigurarFormasPagamento());

        // When no simulation execution is linked, both job fields stay null; otherwise the id and
        // status are copied together from the same execution.
        if (nonNull(calculo.getBatchJobExecutionSimulacao())) {
            resumo.setJobIdSimulacao(calculo.getBatchJobExecutionSimulacao().getId());
            resumo.setJobStatusSimulacao(calculo.getBatchJobExecutionSimulacao().getStatus());
        }

        if (nonNull(calculo.getBatchJobExecutionDebito())) {
            resumo.setJobIdDebito(calculo.getBatchJobExecutionDebito().getId());
            resumo.setJobStatusDebito(calculo.getBatchJobExecutionDebito().getStatus());
        }

        // Only the carne job's status is kept, since the class has no id field for that job.
        Optional.ofNullable(calculo.getBatchJobExecutionCarne())
                .ifPresent(batchJobExecutionCarne -> resumo.setJobStatusCarne(batchJobExecutionCarne.getStatus()));

        return resumo;
    }

    /**
     * Both amounts must be non-null, because subtract is called on totalCalculado with
     * totalIsencoes. For example, 1500.00 calculated and 200.00 in exemptions give a valorTotal of
     * 1300.00.
     */
    public static CalculoResumoDTO of(final Calculo calculo, final BigDecimal totalCalculado,  final BigDecimal totalIsencoes){
        final CalculoResumoDTO dto = of(calculo);
        dto.setTotalCalculado(totalCalculado);
        dto.setTotalIsencoes(totalIsencoes);
        dto.setValorTotal(totalCalculado.subtract(totalIsencoes));
        return dto;
    }
}

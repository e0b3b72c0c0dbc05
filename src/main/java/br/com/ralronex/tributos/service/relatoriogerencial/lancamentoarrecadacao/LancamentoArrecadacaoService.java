/*
 * Computes management-report figures that compare what was levied (lançamento) against what was
 * collected (arrecadação) for an entidade and exercicio. The figures come from many repository
 * queries. calculaDadosAnuais runs the year-level queries once and returns a DTO.
 * carregaLancamentoArrecadacao needs that DTO as input: it reuses the DTO's annual value, its
 * Oxy/Aise flag and its cadastro counts, and adds the month's collection breakdown and revisions.
 * The other two public methods always act on the context's principal entidade. One starts the
 * batch job through LancamentoArredacacaoJobStarter, and the other maps the first stored summary
 * row into a DTO.
 */
package br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacao;

import br.com.ralronex.tributos.dto.relatoriogerencial.LancamentoArrecadacaoAnualDTO;
import br.com.ralronex.tributos.dto.relatoriogerencial.LancamentoArrecadacaoDTO;
import br.com.ralronex.tributos.repository.relatoriogerencial.ArrecadacaoAnualRepository;
import br.com.ralronex.tributos.repository.relatoriogerencial.LancamentoArrecadacaoRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class LancamentoArrecadacaoService {

    private final LancamentoArrecadacaoRepository lancamentoArrecadacaoRepository;
    private final ArrecadacaoAnualRepository arrecadacaoAnualRepository;
    private final ContextService contextService;
    private final LancamentoArredacacaoJobStarter jobStarter;

    /**
     * Calcula os dados anuais de lançamento e arrecadação para uma entidade e exercício.
     */
    public LancamentoArrecadacaoAnualDTO calculaDadosAnuais(Long entidade, Long exercicio) {
        // For exercicio N the levy window is 1 to 31 January of N, and the full-year window is 1
        // January to 31 December of N; exercicio is narrowed with intValue.
        LocalDate dataInicioJaneiro = LocalDate.of(exercicio.intValue(), 1, 1);
        LocalDate dataFinalJaneiro = dataInicioJaneiro.with(TemporalAdjusters.lastDayOfMonth());
        LocalDate dataFinalDezembro = dataInicioJaneiro.with(TemporalAdjusters.lastDayOfYear());

        // The Oxy query runs first. The flag is true only for a non-null, non-zero result;
        // compareTo treats 0.00 as zero too.
        BigDecimal valorLancamentoAnual = lancamentoArrecadacaoRepository.buscaLancamentoAnualOxy(entidade, exercicio, dataInicioJaneiro, dataFinalJaneiro);
        boolean isLancamentoAnualOxy = Objects.nonNull(valorLancamentoAnual) && valorLancamentoAnual.compareTo(BigDecimal.ZERO) != 0;

        // Falls back to the Aise query, and the flag stays false. That false flag is then passed
        // to every flag-taking count query below and to the monthly queries.
        if (!isLancamentoAnualOxy) {
            valorLancamentoAnual = lancamentoArrecadacaoRepository.buscaLancamentoAnualAise(entidade, exercicio, dataInicioJaneiro, dataFinalJaneiro);
        }

        // A null from the fallback query becomes zero, so the DTO's annual value is never null.
        if (valorLancamentoAnual == null) {
            valorLancamentoAnual = BigDecimal.ZERO;
        }

        LancamentoArrecadacaoAnualDTO dto = new LancamentoArrecadacaoAnualDTO();
        dto.setValorLancamentoAnual(valorLancamentoAnual);
        dto.setLancamentoAnualOxy(isLancamentoAnualOxy);
        // The parcelado and à vista counts use the full-year window; the other counts use the
        // January window plus the flag.
        dto.setQtdeCadastroParcAno(lancamentoArrecadacaoRepository.calculaArrecadadoParceladoCadastro(entidade, exercicio, dataInicioJaneiro, dataFinalDezembro));
        dto.setQtdeCadastroLancamento(lancamentoArrecadacaoRepository.calculaLancamentoAnualCadastro(entidade, exercicio, dataInicioJaneiro, dataFinalJaneiro, isLancamentoAnualOxy));
        dto.setQtdeCadastroRestanteArrecadar(lancamentoArrecadacaoRepository.calculaSaldoEmAbertoCadastro(entidade, exercicio, dataInicioJaneiro, dataFinalJaneiro, isLancamentoAnualOxy));
        dto.setQtdeCadastroDesconto(lancamentoArrecadacaoRepository.calculaArrecadadoAVistaCadastro(entidade, exercicio, dataInicioJaneiro, dataFinalDezembro));
        dto.setQtdeCadastroRenuncia(lancamentoArrecadacaoRepository.calculaRenunciaCadastro(entidade, exercicio, dataInicioJaneiro, dataFinalJaneiro, isLancamentoAnualOxy));
        dto.setQtdeCadastroRenunciaZerado(lancamentoArrecadacaoRepository.calculaRenunciaCadastroValorZerado(entidade, exercicio, dataInicioJaneiro, dataFinalJaneiro, isLancamentoAnualOxy));
        dto.setQtdeCadastroCancelado(lancamentoArrecadacaoRepository.calculaCancelamentoCadastro(entidade, exercicio, dataInicioJaneiro, dataFinalJaneiro, isLancamentoAnualOxy));

        return dto;
    }

    /**
     * Calcula os dados de lançamento e arrecadação para um mês específico.
     */
    public LancamentoArrecadacaoDTO carregaLancamentoArrecadacao(Long entidade, Long exercicio, Long mesAnalise, LancamentoArrecadacaoAnualDTO dadosAnuais) {
        // mesAnalise must be 1 to 12, otherwise LocalDate.of throws DateTimeException.
        LocalDate dataInicialMesAnalise = LocalDate.of(exercicio.intValue(), mesAnalise.intValue(), 1);
        LocalDate dataFinalMesAnalise = dataInicialMesAnalise.with(TemporalAdjusters.lastDayOfMonth());
        LocalDate dataInicioJaneiro = LocalDate.of(exercicio.intValue(), 1, 1);
        LocalDate dataFinalJaneiro = dataInicioJaneiro.with(TemporalAdjusters.lastDayOfMonth());

        LancamentoArrecadacaoDTO dto = new LancamentoArrecadacaoDTO();
        dto.setEntidade(entidade);
        dto.setExercicio(exercicio);
        dto.setMesAnalise(mesAnalise);
        // The last movement is the date on which this method runs, not a value read from the data.
        dto.setUltimoMovimento(LocalDate.now());
        // dadosAnuais must be non-null, normally the result of calculaDadosAnuais for the same
        // entidade and exercicio.
        dto.setLancamentoAnual(dadosAnuais.getValorLancamentoAnual());

        boolean isLancamentoAnualOxy = dadosAnuais.isLancamentoAnualOxy();
        // The year total is cumulative from January to the end of the analysed month, while the
        // month total covers only that month. The open balance combines the January levy window
        // with the month end.
        BigDecimal totalArrecadadoAno = lancamentoArrecadacaoRepository.calculaArrecadacaoTotal(entidade, exercicio, dataInicioJaneiro, dataFinalMesAnalise, isLancamentoAnualOxy);
        BigDecimal totalArrecadadoMes = lancamentoArrecadacaoRepository.calculaArrecadacaoTotal(entidade, exercicio, dataInicialMesAnalise, dataFinalMesAnalise, isLancamentoAnualOxy);
        BigDecimal saldoEmAberto = lancamentoArrecadacaoRepository.calculaSaldoEmAberto(entidade, exercicio, dataInicioJaneiro, dataFinalJaneiro, dataFinalMesAnalise, isLancamentoAnualOxy);

        dto.setDesconto(lancamentoArrecadacaoRepository.calculaDesconto(entidade, exercicio, dataInicioJaneiro, dataFinalMesAnalise));
        dto.setDescontoMes(lancamentoArrecadacaoRepository.calculaDesconto(entidade, exercicio, dataInicialMesAnalise, dataFinalMesAnalise));

        // Acumulado à vista
        dto.setArrecadacaoAVista(lancamentoArrecadacaoRepository.calculaArrecadacaoAVista(entidade, exercicio, dataInicioJaneiro, dataFinalMesAnalise));
        BigDecimal creditoAVista = lancamentoArrecadacaoRepository.calculaCreditoAVista(entidade, exercicio, dataInicioJaneiro, dataFinalMesAnalise);
        BigDecimal descontoArrecadacaoAVista = lancamentoArrecadacaoRepository.calculaDescontoArrecadacaoAVista(entidade, exercicio, dataInicioJaneiro, dataFinalMesAnalise);
        BigDecimal devolucaoAVista = lancamentoArrecadacaoRepository.calculaDevolucaoAVista(entidade, exercicio, dataInicioJaneiro, dataFinalMesAnalise);
        // Net à vista is gross plus credit, minus collection discount, minus refunds, minus
        // desconto. For example, 1000 + 50 - 20 - 30 - 100 gives 900.
        BigDecimal arrecadacaoAVista = dto.getArrecadacaoAVista()
                .add(creditoAVista)
                .subtract(descontoArrecadacaoAVista)
                .subtract(devolucaoAVista)
                .subtract(dto.getDesconto());
        // This overwrites the gross value read by getArrecadacaoAVista above, so the read must
        // come before this set.
        dto.setArrecadacaoAVista(arrecadacaoAVista);

        // Mês à vista
        dto.setArrecadacaoAVistaMes(lancamentoArrecadacaoRepository.calculaArrecadacaoAVista(entidade, exercicio, dataInicialMesAnalise, dataFinalMesAnalise));
        BigDecimal creditoAVistaMes = lancamentoArrecadacaoRepository.calculaCreditoAVista(entidade, exercicio, dataInicialMesAnalise, dataFinalMesAnalise);
        BigDecimal descontoArrecadacaoAVistaMes = lancamentoArrecadacaoRepository.calculaDescontoArrecadacaoAVista(entidade, exercicio, dataInicialMesAnalise, dataFinalMesAnalise);
        BigDecimal devolucaoAVistaMes = lancamentoArrecadacaoRepository.calculaDevolucaoAVista(entidade, exercicio, dataInicialMesAnalise, dataFinalMesAnalise);
        BigDecimal arrecadacaoAVistaMes = dto.getArrecadacaoAVistaMes()
                .add(creditoAVistaMes)
                .subtract(descontoArrecadacaoAVistaMes)
                .subtract(devolucaoAVistaMes)
                .subtract(dto.getDescontoMes());
        // Same as the cumulative calculation, but over the month window, using descontoMes.
        dto.setArrecadacaoAVistaMes(arrecadacaoAVistaMes);

        // Parcelado is derived rather than queried: the total minus net à vista. For example, 1500
        // - 900 gives 600.
        BigDecimal arrecadacaoParcelado = totalArrecadadoAno.subtract(arrecadacaoAVista);
        BigDecimal arrecadacaoParceladoMes = totalArrecadadoMes.subtract(arrecadacaoAVistaMes);
        dto.setArrecadacaoParcelado(arrecadacaoParcelado);
        dto.setArrecadacaoParceladoMes(arrecadacaoParceladoMes);

        // Because parcelado is the total minus à vista, this sum equals totalArrecadadoAno plus
        // saldoEmAberto. For example, 900 + 600 + 400 gives 1900, and against a levy of 2000 the
        // revision is 100.
        BigDecimal valorArrecadar = arrecadacaoAVista.add(arrecadacaoParcelado).add(saldoEmAberto);
        BigDecimal revisao = dto.getLancamentoAnual().subtract(valorArrecadar);
        BigDecimal revisaoAnterior = lancamentoArrecadacaoRepository.buscaValorRevisadoAnterior(entidade, exercicio, mesAnalise);

        dto.setRevisoes(revisao);
        // The net revision is this period's revision minus the stored one for mesAnalise. A
        // previous value of 70 against a revision of 100 gives 30.
        dto.setRevisoesLiquido(revisao.subtract(revisaoAnterior));
        dto.setValorRevisado(valorArrecadar);

        // These two counts are the only per-month ones; the counts below are copied from the
        // annual DTO.
        dto.setQtdeCadastroVista(lancamentoArrecadacaoRepository.calculaArrecadadoAVistaCadastro(entidade, exercicio, dataInicialMesAnalise, dataFinalMesAnalise));
        dto.setQtdeCadastroParc(lancamentoArrecadacaoRepository.calculaArrecadadoParceladoCadastro(entidade, exercicio, dataInicialMesAnalise, dataFinalMesAnalise));

        dto.setQtdeCadastroParcAno(dadosAnuais.getQtdeCadastroParcAno());
        dto.setQtdeCadastroLancamento(dadosAnuais.getQtdeCadastroLancamento());
        dto.setQtdeCadastroRestanteArrecadar(dadosAnuais.getQtdeCadastroRestanteArrecadar());
        dto.setQtdeCadastroDesconto(dadosAnuais.getQtdeCadastroDesconto());
        dto.setQtdeCadastroRenuncia(dadosAnuais.getQtdeCadastroRenuncia());
        dto.setQtdeCadastroRenunciaZerado(dadosAnuais.getQtdeCadastroRenunciaZerado());
        dto.setQtdeCadastroCancelado(dadosAnuais.getQtdeCadastroCancelado());

        return dto;
    }

    /**
     * Inicia o job de lançamento x arrecadação para a entidade principal e o exercício informado.
     */
    public void startJobLancamentoArrecadacao(Long exercicio) {
        // The entidade always comes from the context, never from the caller.
        Long entidade = contextService.getEntidadePrincipal();
        jobStarter.startJob(entidade, exercicio);
    }

    /**
     * Busca o resumo do lançamento e arrecadação para a entidade principal e exercício informados.
     */
    public LancamentoArrecadacaoDTO findResumoLancamentoArrecadacao(Long exercicio) {
        // Only the first row is mapped, and an empty result returns null.
        List<Object[]> results = arrecadacaoAnualRepository.findResumoLancamentoArrecadacao(contextService.getEntidadePrincipal(), exercicio);
        return results.stream().map(result -> {
            LancamentoArrecadacaoDTO dto = new LancamentoArrecadacaoDTO();
            // Positions 0 to 30 must match the query's column order. Numeric counts go through
            // Number so that any numeric JDBC type is accepted.
            dto.setEntidade(((Number) result[0]).longValue());
            dto.setExercicio(((Number) result[1]).longValue());
            // Money columns are cast straight to BigDecimal, so a column of any other type throws
            // ClassCastException.
            dto.setLancamentoAnual((BigDecimal) result[2]);
            dto.setPrevisaoLancamentoAnual((BigDecimal) result[3]);
            dto.setQtdeCadastroLancamento(((Number) result[4]).longValue());
            dto.setQtdeCadastroRenuncia(((Number) result[5]).longValue());
            dto.setQtdeCadastroRenunciaZerado(((Number) result[6]).longValue());
            dto.setQtdeCadastroCancelado(((Number) result[7]).longValue());
            dto.setQtdeCadastroRestanteArrecadar(((Number) result[8]).longValue());
            dto.setQtdeCadastroDesconto(((Number) result[9]).longValue());
            dto.setLancamentoAnterior((BigDecimal) result[10]);
            dto.setQtdeCadastroParcelado(((Number) result[11]).longValue());
            // Columns 12 to 14 may be null. A null status becomes UNKNOWN, and a non-null text
            // that is not a BatchStatus name makes valueOf throw IllegalArgumentException.
            dto.setUltimoMovimento(Objects.nonNull(result[12]) ? ((java.sql.Date) result[12]).toLocalDate() : null);
            dto.setIdJob(Objects.nonNull(result[13]) ? ((Number) result[13]).longValue() : null);
            BatchStatus status = Objects.nonNull(result[14]) ? BatchStatus.valueOf(result[14].toString()) : BatchStatus.UNKNOWN;
            dto.setJobStatus(status);
            dto.setRevisoesAnteriores((BigDecimal) result[15]);
            dto.setDescontoAnterior((BigDecimal) result[16]);
            dto.setArrecadacaoVistaAnterior((BigDecimal) result[17]);
            dto.setArrecadacaoParcelaAnterior((BigDecimal) result[18]);
            dto.setPrevisaoArrecadacaoTotal((BigDecimal) result[19]);
            dto.setQtdeCadastroVista(((Number) result[20]).longValue());
            dto.setRevisoes((BigDecimal) result[21]);
            dto.setDesconto((BigDecimal) result[22]);
            dto.setArrecadacaoAVista((BigDecimal) result[23]);
            dto.setArrecadacaoParcelado((BigDecimal) result[24]);
            dto.setPrevisaoValorRevisado((BigDecimal) result[25]);
            dto.setPrevisaoSaldoArrecadar((BigDecimal) result[26]);
            dto.setPrevisaoRevisoes((BigDecimal) result[27]);
            dto.setPrevisaoDesconto((BigDecimal) result[28]);
            dto.setPrevisaoArrecadacaoVista((BigDecimal) result[29]);
            dto.setPrevisaoArrecadacaoParcelado((BigDecimal) result[30]);
            return dto;
        }).findFirst().orElse(null);
    }

}

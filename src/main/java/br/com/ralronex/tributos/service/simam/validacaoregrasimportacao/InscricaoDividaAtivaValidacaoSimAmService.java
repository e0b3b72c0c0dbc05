/*
 * Checks one imported active-debt registration record and collects every rule it breaks as coded
 * errors. The public method reads the job's "dataFinal" date and calls loadInformacoesAdicionais
 * on the record. It then runs sixteen checks in a fixed order, each appending at most one error to
 * a shared list. Most checks only turn a boolean flag computed by the record into an error code.
 * Some add conditions on the current operation type or on null fields. The only rule table held
 * here is the mapping of credit natures to allowed credit types.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.InscricaoDividaAtivaValidacao;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

import static br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM.inscricaoDividaAtiva;
import static br.com.ralronex.tributos.dto.TipoOperacaoCredito.DIVIDAS_A_RESTITUIR;
import static br.com.ralronex.tributos.dto.TipoOperacaoCredito.IMPLANTACAO_SALDOS_ANTERIORES;
import static br.com.ralronex.tributos.dto.TipoOperacaoCredito.INSCRICAO_DIVIDA_ATIVA;
import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.util.Objects.requireNonNull;

@SuppressWarnings("ALL")
@Service
public class InscricaoDividaAtivaValidacaoSimAmService {
    /**
     * Allowed credit-type classifications per credit nature. A tax credit admits IPTU, ITBI, ISS,
     * CONTRIBUICAO and TAXAS, and a non-tax credit admits only COSIP. Any nature absent from this
     * immutable map gets an empty set at lookup, so every credit type fails for it.
     */
    private static final Map<TipoNaturezaCredito, Set<ClassificacaoTipoTributo>> CONSOLIDACAO_TIPO_CREDITO = Map.of(
            TipoNaturezaCredito.CREDITO_TRIBUTARIO, Set.of(
                    ClassificacaoTipoTributo.IPTU,
                    ClassificacaoTipoTributo.ITBI,
                    ClassificacaoTipoTributo.ISS,
                    ClassificacaoTipoTributo.CONTRIBUICAO,
                    ClassificacaoTipoTributo.TAXAS
            ),
            TipoNaturezaCredito.CREDITO_NAO_TRIBUTARIO, Set.of(ClassificacaoTipoTributo.COSIP)
    );

    /**
     * Errors come back in check order, and an empty list means the record passed. A missing
     * "dataFinal" parameter throws through requireNonNull before any check runs.
     */
    public List<ErrosImportacaoSIMAM> validateInscricaoDividaAtiva(InscricaoDividaAtivaValidacao inscricao, StepExecution stepExecution) {
        LocalDate dataProcessamento = dateToLocalDate(requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        List<ErrosImportacaoSIMAM> erros = new ArrayList<>();

        // Called once before the checks, so every flag and current* getter they read is evaluated
        // after it.
        inscricao.loadInformacoesAdicionais();

        // The list is shared: each check below appends to it directly, so their order fixes the
        // order of the returned errors.
        validaRegistroDuplicado(inscricao, erros);
        validaSequenciaNrDivida(inscricao, erros);
        validaTipoOperacaoCredito(inscricao, erros);
        validaInscricaoEmDividaAtiva(inscricao, erros);
        validaInscricaoPorImplantacaoDeSaldoOuARestituirDeAnosAnteriores(inscricao, erros);
        validaSeAInscricaoTemTipoCreditoConsolidado(inscricao, erros);
        validaSeEEscopoMunicipal(inscricao, erros);
        validaSeAInscricaoFoiDepoisDoLancamentoDeCredito(inscricao, erros);
        validaSeADataDeInscricaoEstaNoMesProcessado(inscricao, erros, dataProcessamento);
        validaSeOValorENegativo(inscricao, erros);
        validaSeTemCreditoRepetidoNaImplantacaoDeSaldoOuARestituirDeAnosAnteriores(inscricao, erros);
        validaSeTemCreditoRepetidoNasInscricoes(inscricao, erros);
        validaSeEImplantacaoDeSaldo(inscricao, erros);
        validaSeEInscricaoEmDividaAtiva(inscricao, erros);
        validaSeAnoDividaEhValido(inscricao, erros);
        validaSeAnoCreditoEhValido(inscricao, erros);


        return erros;
    }

    private void validaRegistroDuplicado(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        if (inscricao.isDuplicado()) {
            String message = "O conjunto (nrDivida e nrAnoDivida) declarado na tabela (InscricaoDividaAtiva) apresenta-se com registro duplicado.";
            Long codigoDoErro = 1353L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSequenciaNrDivida(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        if (!inscricao.isSequenciaValida()) {
            String message = "O Número e Ano da Dívida Ativa (nrDivida e nrAnoDivida) declarados na tabela (InscricaoDividaAtiva) apresenta quebra da sequencia numérica no ano de trabalho.";
            Long codigoDoErro = 1354L;
            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaTipoOperacaoCredito(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        if (!inscricao.isTipoOperacaoCreditoValida()) {
            String message = "O Tipo de Operação (idTipoOperacaoCredito) declarado na tabela (InscricaoDividaAtiva) deve existir na tabela (TipoOperacaoCredito) e não pode ser diferente de 2, 3 ou 5.";
            Long codigoDoErro = 1355L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaInscricaoEmDividaAtiva(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // The current operation type is dereferenced here, so a null type throws rather than being
        // treated as a mismatch.
        boolean isInscricaoEmDividaAtiva = inscricao.getCurrentTipoOperacaoCredito().equals(INSCRICAO_DIVIDA_ATIVA);

        // Error 1356 is raised only for operation type INSCRICAO_DIVIDA_ATIVA with the record's
        // flag false; other types never get it.
        if (!inscricao.isInscricaoEmDividaAtivaSemNrCreditoESemNrAnoCredito() && isInscricaoEmDividaAtiva) {
            String message = "O Tipo de Operação (idTipoOperacaoCredito) declarado na tabela (InscricaoDividaAtiva) é = 3 - Inscrição em Dívida Ativa, portanto, os campos (nrCredito e nrAnoCredito) passam a ser obrigatórios.";
            Long codigoDoErro = 1356L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaInscricaoPorImplantacaoDeSaldoOuARestituirDeAnosAnteriores(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // contains uses equals, so a null current type just fails to match and skips the check.
        List<TipoOperacaoCredito> tipoOperacoesAValidar = Arrays.asList(
                IMPLANTACAO_SALDOS_ANTERIORES,
                DIVIDAS_A_RESTITUIR
        );

        // Error 1357 applies only to types IMPLANTACAO_SALDOS_ANTERIORES and DIVIDAS_A_RESTITUIR
        // whose flag is false.
        if (!inscricao.isInscricaoPorImplantacaoDeSaldoOuARestituiDeAnosAnterioresValida() && tipoOperacoesAValidar.contains(inscricao.getCurrentTipoOperacaoCredito())) {
            String message = "O Tipo de Operação (idTipoOperacaoCredito) declarado na tabela (InscricaoDividaAtiva) é = 2 - Implantação de Saldos de Exercícios Anteriores " +
                    "ou 5- Dívida Ativa a Restituir de Exercícios Anteriores, portanto, os campos (idTipoNaturezaCredito, idTipoCredito e nrAnoBase) passam a ser obrigatórios.";
            Long codigoDoErro = 1357L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeAInscricaoTemTipoCreditoConsolidado(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // With no nature id the method returns early, so such a record can never receive 1358.
        if (inscricao.getIdTipoNaturezaCredito() == null) {
            return;
        }
        // Example: CREDITO_NAO_TRIBUTARIO with IPTU looks up {COSIP}, does not find IPTU and
        // reports 1358. CREDITO_TRIBUTARIO with ISS finds it and passes.
        Set<ClassificacaoTipoTributo> tiposValidos = CONSOLIDACAO_TIPO_CREDITO.getOrDefault(inscricao.getCurrentTipoNaturezaCredito(), Set.of());

        if (tiposValidos.contains(inscricao.getCurrentTipoCredito())) return;

        String message = "A combinação dos campos (idTipoNaturezaCredito e idTipoCredito) declarada na tabela (InscricaoDividaAtiva) não existe nas posibilidades válidas da tabela (ConsolidacaoTipoCredito).";
        Long codigoDoErro = 1358L;

        erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
    }

    private void validaSeEEscopoMunicipal(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // The scope decision is made entirely by the record; here a false flag becomes 1360.
        if (!inscricao.isEscopoMunicipal()) {
            String message = "O Controle de Lei/Ato (cdControleLeiAto) declarado na  tabela (InscricaoDividaAtiva) não existe na tabela (LeiAto) com (idEscopo) = 22.";
            Long codigoDoErro = 1360L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeAInscricaoFoiDepoisDoLancamentoDeCredito(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // A false flag, meaning the registration is not after the credit entry, becomes 1361.
        if (!inscricao.isInscricaoDepoisDoLancamentoDeCredito()) {
            String message = "A data da inscrição em dívida ativa (dtInscricao) declarada na tabela (InscricaoDividaAtiva) não pode ser menor que a data do lançamento (dtLancamento) informada na tabela (LancamentoCredito).";
            Long codigoDoErro = 1361L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeADataDeInscricaoEstaNoMesProcessado(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros, LocalDate dataProcessamento) {
        // Unlike its neighbours this check fires when the flag is true. The processing date passed
        // in is the "dataFinal" job parameter read at the start.
        if (inscricao.isDataDeInscricaoDepoisDoMesProcessado(dataProcessamento)) {
            String message = "A data da Inscrição em Dívida Ativa (dtInscricao) declarada na  tabela (InscricaoDividaAtiva) não pode ser maior que o mês/ano de trabalho.";
            Long codigoDoErro = 1362L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeOValorENegativo(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // Whether zero counts as positive is decided by the record; a false flag becomes 1363.
        if (!inscricao.isValorPositivo()) {
            String message = "O valor inscrito em dívida ativa (vlInscricao) declarado na tabela (InscricaoDividaAtiva) não pode ser negativo.";
            Long codigoDoErro = 1363L;
            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeTemCreditoRepetidoNaImplantacaoDeSaldoOuARestituirDeAnosAnteriores(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // Shares its message with the next check but uses its own flag and code 2117, so the two
        // duplicate cases stay distinguishable by code.
        if (inscricao.isCreditoRepetidoEmImplantacaoDeSaldoOuARestuirDeAnosAnteriores()) {
            String message = "O registro declarado na tabela (InscricaoDividaAtiva) para o conjunto " +
                    " nrAnoDivida, idTipoOperacaoCredito, nrCredito, nrAnoCredito, idTipoNaturezaCredito, idTipoCredito, nrAnoBase," +
                    " cdControleLeiAto, dtInscricao, nrAnoInscricao e mês da remessa) não pode ser duplicado.";
            Long codigoDoErro = 2117L;
            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeTemCreditoRepetidoNasInscricoes(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // Same message as the previous check, but driven by isCreditoRepetido and reported as
        // 2256; both can fire for one record.
        if (inscricao.isCreditoRepetido()) {
            String message = "O registro declarado na tabela (InscricaoDividaAtiva) para o conjunto " +
                    " nrAnoDivida, idTipoOperacaoCredito, nrCredito, nrAnoCredito, idTipoNaturezaCredito, idTipoCredito, nrAnoBase," +
                    " cdControleLeiAto, dtInscricao, nrAnoInscricao e mês da remessa) não pode ser duplicado.";
            Long codigoDoErro = 2256L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeEImplantacaoDeSaldo(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // Same two operation types as the check for code 1357, kept as a separate list.
        List<TipoOperacaoCredito> tipoOperacoesAValidar = Arrays.asList(
                IMPLANTACAO_SALDOS_ANTERIORES,
                DIVIDAS_A_RESTITUIR
        );
        // All three conditions must hold: a false flag, operation type 2 or 5, and a present
        // nature id. A record missing the nature id is therefore never given 2122.
        if (!inscricao.isImplantacaoDeSaldoValida()
                && tipoOperacoesAValidar.contains(inscricao.getCurrentTipoOperacaoCredito())
                && inscricao.getIdTipoNaturezaCredito() != null) {
            String message = "O Município informou o código (idTipoOperacaoCredito = 2 - Implantação de Saldos de Exercícios Anteriores) na tabela (InscricaoDividaAtiva), portanto, os campos (nrCredito e nrAnoCredito) devem ser vazios.";
            Long codigoDoErro = 2122L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeEInscricaoEmDividaAtiva(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // The flag alone decides; no operation-type condition is added here, unlike the check for
        // 1356.
        if (inscricao.isInscricaoEmDividaAtivaSemTipoNaturezaCreditoSemTipoCreditoSemNrAnoBase()) {
            String message = "O Município informou o código (idTipoOperacaoCredito = 3 - Inscrição em Dívida Ativa) na tabela (InscricaoDividaAtiva), " +
                    "portanto, os campos (idTipoNaturezaCredito, idTipoCredito e nrAnoBase) devem ser vazios.";
            Long codigoDoErro = 2123L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeAnoDividaEhValido(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // A null year is skipped even when the flag is false, so only a present year can yield
        // 2236.
        if (!inscricao.isNrAnoDividaValido() && inscricao.getNrAnoDivida() != null) {
            String message = "O registro declarado na tabela (InscricaoDividaAtiva) não pode conter o valor do campo (nrAnoDivida) " +
                    "menor que o exercício financeiro de 2023";
            Long codigoDoErro = 2236L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

    private void validaSeAnoCreditoEhValido(InscricaoDividaAtivaValidacao inscricao, List<ErrosImportacaoSIMAM> erros) {
        // Same pattern as the debt-year check: only a present credit year with a false flag yields
        // 2247.
        if (!inscricao.isNrAnoCreditoValido() && inscricao.getNrAnoCredito() != null) {
            String message = "O registro declarado na tabela (InscricaoDividaAtiva) não pode estar vinculado com ano de crédito (nrAnoCredito) " +
                    "menor que o exercício financeiro de 2023";
            Long codigoDoErro = 2247L;

            erros.add(inscricaoDividaAtiva(inscricao, message, codigoDoErro));
        }
    }

}

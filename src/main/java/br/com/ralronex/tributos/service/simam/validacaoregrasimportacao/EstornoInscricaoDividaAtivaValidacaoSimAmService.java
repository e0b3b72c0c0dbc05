/*
 * Checks one import record that reverses an active-debt registration, and collects the errors into
 * a single list. validateEstorno reads the "dataFinal" job parameter and passes the same mutable
 * list to nine helpers in a fixed order. Each helper appends at most one error built by
 * ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva from the record, a message and a code. All but
 * one rule take their pass/fail decision from a boolean method on the record itself; only the
 * final year rule reads fields directly.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoInscricaoDividaAtivaValidacao;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

@Service
public class EstornoInscricaoDividaAtivaValidacaoSimAmService {

    /**
     * Earliest debt year accepted; a record with nrAnoDivida 2022 gets error 2248, while 2023
     * passes.
     */
    private static final long ANO_MINIMO = 2023;

    /**
     * Returns the list the helpers filled, in call order, and empty when nothing fails. A missing
     * "dataFinal" makes requireNonNull throw before any check runs.
     */
    public List<ErrosImportacaoSIMAM> validateEstorno(EstornoInscricaoDividaAtivaValidacao estornoInscricao, StepExecution stepExecution) {
        List<ErrosImportacaoSIMAM> erros = new ArrayList<>();
        // Passed to the date rule, which uses it as the upper bound for the reversal date.
        LocalDate dataProcessamento = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        validaRegistroDuplicado(estornoInscricao, erros);
        validaSequenciaValida(estornoInscricao, erros);
        validaSeEstornoTemDividaVinculada(estornoInscricao, erros);
        validaSeADividaEMunicipal(estornoInscricao, erros);
        validaSeADataDoEstornoEMaiorQueInscricaoEMenorQueADataDeProcessamento(estornoInscricao, dataProcessamento, erros);
        validaSeOValorDoEstornoEPositivo(estornoInscricao, erros);
        validaSeMotivoTemMaisDeVinteCaracteres(estornoInscricao, erros);
        validaSeTemEstornoRepetidoParaUmaMesmaInscricao(estornoInscricao, erros);
        validaSeEstornoEDeDividaAtual(estornoInscricao, dataProcessamento, erros);
        return erros;
    }

    /**
     * Each helper adds to the shared list rather than returning a value, so the order of these
     * calls decides the order of the errors.
     */
    private void validaRegistroDuplicado(EstornoInscricaoDividaAtivaValidacao estornoInscricao, List<ErrosImportacaoSIMAM> erros) {
        if (estornoInscricao.isDuplicado()) {
            String message = "O conjunto (nrEstorno e nrAnoEstorno) declarado na  tabela (EstornoInscricaoDividaAtiva) apresenta-se com registro duplicado.";
            Long codigoDoErro = 1368L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

    /**
     * Fires when the record reports a break in the nrEstorno sequence within the working year;
     * raises code 1369.
     */
    private void validaSequenciaValida(EstornoInscricaoDividaAtivaValidacao estornoInscricao, List<ErrosImportacaoSIMAM> erros) {
        if (!estornoInscricao.isSequenciaValida()) {
            String message = "O Número e Ano do Estorno (nrEstorno e nrAnoEstorno) declarados na  tabela (EstornoInscricaoDividaAtiva) não pode apresentar quebra da ordem sequencial no ano de trabalho.";
            Long codigoDoErro = 1369L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

    /**
     * Fires when the record reports no linked InscricaoDividaAtiva row; raises code 1370.
     */
    private void validaSeEstornoTemDividaVinculada(EstornoInscricaoDividaAtivaValidacao estornoInscricao, List<ErrosImportacaoSIMAM> erros) {
        if(!estornoInscricao.temDividaVinculada()) {
            String message = "A combinação (nrDivida e nrAnoDivida) declarada na tabela (EstornoInscricaoDividaAtiva) não existe na tabela (InscricaoDividaAtiva).";
            Long codigoDoErro = 1370L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

    /**
     * Fires when the record reports a law/act scope other than municipal; raises code 1371.
     */
    private void validaSeADividaEMunicipal(EstornoInscricaoDividaAtivaValidacao estornoInscricao, List<ErrosImportacaoSIMAM> erros) {
        if (!estornoInscricao.isEscopoMunicipal()) {
            String message = "O Controle de Lei/Ato (cdControleLeiAto) declarado na tabela (EstornoInscricaoDividaAtiva) não existe na tabela (LeiAto) com (idEscopo) = 22.";
            Long codigoDoErro = 1371L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

    /**
     * Both bounds, not before dtInscricao and not after the processing date, are decided inside
     * isDataEstornoCorreto, which receives the processing date.
     */
    private void validaSeADataDoEstornoEMaiorQueInscricaoEMenorQueADataDeProcessamento(EstornoInscricaoDividaAtivaValidacao estornoInscricao, LocalDate dataProcessamento, List<ErrosImportacaoSIMAM> erros) {
        if(!estornoInscricao.isDataEstornoCorreto(dataProcessamento)) {
            String message = "A data do Estorno da Inscrição em Dívida Ativa (dtEstorno) declarada na tabela (EstornoInscricaoDividaAtiva) não pode ser menor que (dtInscricao) informada na tabela (InscricaoDividaAtiva), bem como não pode ser maior que o mês/ano de trabalho.";
            Long codigoDoErro = 1372L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

    /**
     * Raises 1373 whenever isValorPositivo returns false. The rule is therefore only as strict as
     * that method.
     */
    private void validaSeOValorDoEstornoEPositivo(EstornoInscricaoDividaAtivaValidacao estornoInscricao, List<ErrosImportacaoSIMAM> erros) {
        if(!estornoInscricao.isValorPositivo()) {
            String message = "O valor do Estorno da Inscrição em Dívida Ativa (vlEstorno) declarado na tabela (EstornoInscricaoDividaAtiva) não pode ser negativo.";
            Long codigoDoErro = 1373L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

    /**
     * Raises 1374 whenever isMotivoMaiorQueVinteCaracteres returns false.
     */
    private void validaSeMotivoTemMaisDeVinteCaracteres(EstornoInscricaoDividaAtivaValidacao estornoInscricao, List<ErrosImportacaoSIMAM> erros) {
        if (!estornoInscricao.isMotivoMaiorQueVinteCaracteres()) {
            String message = "A descrição do motivo do Estorno da Inscrição em Dívida Ativa (dsMotivo) declarada na tabela (EstornoInscricaoDividaAtiva) deve possuir no mínimo 20 (vinte) caracteres.";
            Long codigoDoErro = 1374L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

    /**
     * Unlike the rules above, this one fires when the predicate is true: a repeated reversal for
     * the same registration raises 2237.
     */
    private void validaSeTemEstornoRepetidoParaUmaMesmaInscricao(EstornoInscricaoDividaAtivaValidacao estornoInscricao, List<ErrosImportacaoSIMAM> erros) {
        if (estornoInscricao.existeEstornoRepetidoParaAInscricao()) {
            String message = "O registro declarado na tabela (EstornoInscricaoDividaAtiva) para o conjunto (nrAnoEstorno, nrDivida, nrAnoDivida, cdControleLeiAto, dtEstorno e mês da remessa) não pode ser duplicado.";
            Long codigoDoErro = 2237L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

    private void validaSeEstornoEDeDividaAtual(EstornoInscricaoDividaAtivaValidacao estornoInscricao, LocalDate dataProcessamento, List<ErrosImportacaoSIMAM> erros) {
        // Skips the rule with no error when either year is missing. A null nrAnoEstorno skips it
        // too, even though only nrAnoDivida is compared, and this early return also keeps the
        // comparison below from unboxing a null.
        if(estornoInscricao.getNrAnoEstorno() == null || estornoInscricao.getNrAnoDivida() == null) {
            return;
        }
        if(estornoInscricao.getNrAnoDivida() < ANO_MINIMO) {
            String message = "O registro declarado na tabela (EstornoInscricaoDividaAtiva) não pode estar vinculado com ano de dívida (nrAnoDivida) menor que o exercício financeiro de 2023.";
            Long codigoDoErro = 2248L;
            erros.add(ErrosImportacaoSIMAM.estornoInscricaoDividaAtiva(estornoInscricao, message, codigoDoErro));
        }
    }

}

/*
 * Turns the type-334 records of an imported file into debits, one record at a time.
 * getRegistrosByIdArquivo loads the stored records of a file as DTOs. processarDados is then
 * called for each record, with a payment batch and a bank account, and runs in its own
 * transaction. For each record it validates, finds the registration, generates the debit, boleto
 * and payment, and stores either the debit id or an inconsistency code. The record is saved
 * through WebIssProcessorService on every path that gets past the catch blocks.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.webiss.WebIssContaBancaria;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro334;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.webiss.CamposDebitoWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.LogRegistroWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.Registro334DTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro334Repository;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class ImportacaoArquivoWebIssRegistro334Service {

    private final WebIssRegistro334Repository webIssRegistro334Repository;
    private final WebIssAuxiliarService webIssAuxiliarService;
    private final ProcessarArquivo334WebIssService processarArquivo334WebIssService;
    private final WebIssProcessorService webIssProcessorService;
    /**
     * A record whose baixa reason equals this code passes the reason check without needing a
     * recusa reason.
     */
    private static final Long MOTIVO_BAIXA_BANCARIA = 1L;
    private final WebIssLogRegistroService webIssLogRegistroService;

    public List<Registro334DTO> getRegistrosByIdArquivo(Long idArquivo) {
        List<WebIssRegistro334> registros = webIssRegistro334Repository.findByIdArquivo(idArquivo);
        return registros.stream().map(Registro334DTO::from).collect(Collectors.toList());
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so each record's writes commit on their own;
     * exceptions are caught inside, so the method normally returns without throwing.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void processarDados(Registro334DTO registro334DTO, PagamentoLote pagamentoLote, WebIssContaBancaria contaBancaria) {

        try {
            log.debug("Processando linha: {}", registro334DTO);
            // Clears a code left from an earlier run, so a record that now succeeds is not saved
            // with an old error.
            registro334DTO.setInconsistencia(null);

            // Runs first, so a record missing its reason or competence period never reaches the
            // lookup or debit generation.
            validarDados(registro334DTO);

            CadastroGeralResumidoDTO cadastro = buscarCadastro(registro334DTO);
            DebitoIdDTO debito = processarArquivo334WebIssService
                    .gerarDebitoAndBoletoAndPagamento(cadastro, CamposDebitoWebIssDTO.from(registro334DTO, contaBancaria), pagamentoLote);

            log.debug("Débito gerado com o id: {}", debito.getIdDebito());

            registro334DTO.setIdDebito(debito.getIdDebito());

        } catch (WebIssException e) {
            // The enum name of the error type becomes the stored inconsistency, and the message
            // goes to the record log.
            registro334DTO.setInconsistencia(e.getErrorType().name());
            webIssLogRegistroService.gravarLog(LogRegistroWebIssDTO.from(registro334DTO, e.getMessage()));
        } catch (Exception e) {
            // Unexpected failures are logged with the stack trace and the whole DTO, then marked
            // ERRO_GENERICO.
            String mensagemErro = String.format(" Erro: %s %s", e.getMessage(), registro334DTO.toString());
            log.error(mensagemErro, e);
            registro334DTO.setInconsistencia(ExceptionWebIssEnum.ERRO_GENERICO.name());
            webIssLogRegistroService.gravarLog(LogRegistroWebIssDTO.from(registro334DTO, e.getMessage()));
        }

        // Sits outside the try, so the DTO is persisted after success (with idDebito) and after a
        // caught failure (with inconsistency).
        webIssProcessorService.gravarDadosWebIssRegistro334(registro334DTO);
    }

    private void validarDados(Registro334DTO registro334DTO) {
        validaMotivoBaixaBancaria(registro334DTO);
        validaCompetencia(registro334DTO);
    }

    /**
     * Worked cases: baixa null and recusa null is rejected; baixa 1 passes; baixa 2 with recusa
     * null is rejected as not a bank baixa; baixa 2 with recusa 5 passes; baixa null with any
     * recusa passes.
     */
    public void validaMotivoBaixaBancaria(Registro334DTO registro334DTO) {
        if (Objects.isNull(registro334DTO.getTipoMotivoBaixa()) && Objects.isNull(registro334DTO.getTipoMotivoRecusa())) {
            throw new WebIssException(ExceptionWebIssEnum.REGISTRO_SEM_MOTIVO_BAIXA_E_RECUSA);
        } else if (!Objects.isNull(registro334DTO.getTipoMotivoBaixa()) && !registro334DTO.getTipoMotivoBaixa().equals(MOTIVO_BAIXA_BANCARIA)) {
            if (Objects.isNull(registro334DTO.getTipoMotivoRecusa())) {
                throw new WebIssException(ExceptionWebIssEnum.MOTIVO_DIFERENTE_BAIXA_BANCARIA);
            }
        }
    }

    /**
     * Either the year or the month being null rejects the record.
     */
    public void validaCompetencia(Registro334DTO registro334DTO) {
        if (Objects.isNull(registro334DTO.getAnoCompetencia()) || Objects.isNull(registro334DTO.getMesCompetencia())) {
            throw new WebIssException(ExceptionWebIssEnum.ANO_OU_MES_COMPETENCIA_NULO);
        }
    }

    /**
     * Searches by the record's numDocumento; the result is returned unchecked, so a missing
     * registration surfaces in the next step.
     */
    private CadastroGeralResumidoDTO buscarCadastro(Registro334DTO dto) {
        CadastroGeralResumidoDTO cadastro = webIssAuxiliarService.findCadastroByCnpj(dto.getNumDocumento());

        log.debug("Cadastro encontrado: {}", cadastro);

        return cadastro;
    }
}

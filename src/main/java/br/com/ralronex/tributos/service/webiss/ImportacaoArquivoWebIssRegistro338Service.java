/*
 * Builds debits from the type-338 records of an imported file. The caller loads a file's records
 * as DTOs with getRegistrosByIdArquivo and passes each one, with a payment batch and a bank
 * account, to processarDados. processarDados validates the reason codes and competence period,
 * looks up the registration by document number, and asks ProcessarArquivo338WebIssService for a
 * debit, boleto and payment. Failures are caught and written as an inconsistency code plus a log
 * entry. The DTO is then persisted whether processing worked or not.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.webiss.WebIssContaBancaria;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro338;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.webiss.CamposDebitoWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.LogRegistroWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.Registro338DTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro338Repository;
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
public class ImportacaoArquivoWebIssRegistro338Service {

    private final WebIssRegistro338Repository webIssRegistro338Repository;
    private final WebIssAuxiliarService webIssAuxiliarService;
    private final ProcessarArquivo338WebIssService processarArquivo338WebIssService;
    private final WebIssProcessorService webIssProcessorService;
    /**
     * The baixa reason code accepted on its own; any other baixa code needs a recusa reason.
     */
    private static final Long MOTIVO_BAIXA_BANCARIA = 1L;
    private final WebIssLogRegistroService webIssLogRegistroService;

    public List<Registro338DTO> getRegistrosByIdArquivo(Long idArquivo) {
        List<WebIssRegistro338> registros = webIssRegistro338Repository.findByIdArquivo(idArquivo);
        return registros.stream().map(Registro338DTO::from).collect(Collectors.toList());
    }

    /**
     * Each record runs in a new transaction separate from the caller's; errors are caught, so a
     * bad record still commits its saved state.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void processarDados(Registro338DTO registro338DTO, PagamentoLote pagamentoLote, WebIssContaBancaria contaBancaria) {

        try {
            log.debug("Processando linha: {}", registro338DTO);
            // Resets the inconsistency so a record processed again does not keep a stale code.
            registro338DTO.setInconsistencia(null);

            validarDados(registro338DTO);

            CadastroGeralResumidoDTO cadastro = buscarCadastro(registro338DTO);
            DebitoIdDTO debito = processarArquivo338WebIssService
                    .gerarDebitoAndBoletoAndPagamento(cadastro, CamposDebitoWebIssDTO.from(registro338DTO, contaBancaria), pagamentoLote);

            log.debug("Débito gerado com o id: {}", debito.getIdDebito());

            registro338DTO.setIdDebito(debito.getIdDebito());

        } catch (WebIssException e) {
            // Validation failures carry their own error type, whose name is stored on the DTO and
            // logged.
            registro338DTO.setInconsistencia(e.getErrorType().name());
            webIssLogRegistroService.gravarLog(LogRegistroWebIssDTO.from(registro338DTO, e.getMessage()));
        } catch (Exception e) {
            // Any other exception is logged with its stack and the DTO text, and the record is
            // flagged ERRO_GENERICO.
            String mensagemErro = String.format(" Erro: %s %s", e.getMessage(), registro338DTO.toString());
            log.error(mensagemErro, e);
            registro338DTO.setInconsistencia(ExceptionWebIssEnum.ERRO_GENERICO.name());
            webIssLogRegistroService.gravarLog(LogRegistroWebIssDTO.from(registro338DTO, e.getMessage()));
        }

        // Runs after the try and catches, so a successful record is saved with its debit id and a
        // failed one with its inconsistency.
        webIssProcessorService.gravarDadosWebIssRegistro338(registro338DTO);
    }

    private void validarDados(Registro338DTO registro338DTO) {
        validaMotivoBaixaBancaria(registro338DTO);
        validaCompetencia(registro338DTO);
    }

    /**
     * Rejects when both reasons are null, or when the baixa reason is set, differs from 1 and
     * there is no recusa reason. Examples: baixa 1 passes; baixa 3 with recusa null fails; baixa 3
     * with recusa 2 passes; baixa null with recusa 2 passes.
     */
    public void validaMotivoBaixaBancaria(Registro338DTO registro338DTO) {
        if (Objects.isNull(registro338DTO.getTipoMotivoBaixa()) && Objects.isNull(registro338DTO.getTipoMotivoRecusa())) {
            throw new WebIssException(ExceptionWebIssEnum.REGISTRO_SEM_MOTIVO_BAIXA_E_RECUSA);
        } else if (Objects.nonNull(registro338DTO.getTipoMotivoBaixa()) &&
                !MOTIVO_BAIXA_BANCARIA.equals(registro338DTO.getTipoMotivoBaixa())
                && Objects.isNull(registro338DTO.getTipoMotivoRecusa())) {
            throw new WebIssException(ExceptionWebIssEnum.MOTIVO_DIFERENTE_BAIXA_BANCARIA);
        }
    }

    /**
     * Year and month are both required; a null in either one stops processing of the record.
     */
    public void validaCompetencia(Registro338DTO registro338DTO) {
        if (Objects.isNull(registro338DTO.getAnoCompetencia()) || Objects.isNull(registro338DTO.getMesCompetencia())) {
            throw new WebIssException(ExceptionWebIssEnum.ANO_OU_MES_COMPETENCIA_NULO);
        }
    }

    /**
     * The registration is found by the record's numDocumento and returned as found, without a null
     * check here.
     */
    private CadastroGeralResumidoDTO buscarCadastro(Registro338DTO dto) {
        CadastroGeralResumidoDTO cadastro = webIssAuxiliarService.findCadastroByCnpj(dto.getNumDocumento());

        log.debug("Cadastro encontrado: {}", cadastro);

        return cadastro;
    }
}

/*
 * Turns imported WebISS record-312 lines into debts. getRegistrosByIdArquivo loads a file's stored
 * records as DTOs. processarDados handles one DTO in a transaction of its own: it clears the
 * previous inconsistency, checks the competence year and month, parses the due date, finds the
 * registration by document number, and asks the 312 processor to generate the debt. Failures are
 * stored on the DTO and written to the log service instead of propagating, and the DTO is then
 * saved.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro312;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.webiss.CamposDebitoWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.LogRegistroWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.Registro312DTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro312Repository;
import br.com.ralronex.tributos.service.exception.WebIssException;
import br.com.ralronex.tributos.util.webiss.WebIssUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Classe com regras de negócio para Importação de arquivo
 * processamentos específicos do WebISS.
 */
@Slf4j
@Service
@AllArgsConstructor
public class ImportacaoArquivoWebIssRegistro312Service {

    private final WebIssRegistro312Repository webIssRegistro312Repository;
    private final WebIssAuxiliarService webIssAuxiliarService;
    private final WebIssProcessorService webIssProcessorService;
    /**
     * Generates the debt for a found registration and returns its id.
     */
    private final ProcessarArquivo312WebIssService processarArquivo312WebIssService;
    /**
     * Receives one log entry for each record that fails.
     */
    private final WebIssLogRegistroService webIssLogRegistroService;

    /**
     * Obtem uma lista de registro 312 a partir do código do arquivo importado.
     *
     * @param idArquivo Arquivo importador
     * @return Lista dos registros
     */
    public List<Registro312DTO> getRegistrosByIdArquivo(Long idArquivo) {
        // An unknown file id yields an empty list; records keep the order the repository returns.
        List<WebIssRegistro312> registros = webIssRegistro312Repository.findByIdArquivo(idArquivo);
        return registros.stream().map(Registro312DTO::from).collect(Collectors.toList());
    }

    /**
     * Gera o débito de um registro 312; em caso de falha grava a inconsistência e o log.
     * O registro é sempre gravado ao final.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void processarDados(Registro312DTO registro312DTO, WebIssParametro webIssParametro) {
        try {
            log.debug("Processando linha: {}", registro312DTO);
            // The old inconsistency is cleared so that a reprocessed record that now succeeds is
            // not saved with a stale error.
            registro312DTO.setInconsistencia(null);

            // The checks run in this order, so the first failing step decides the inconsistency.
            // For example, a null month is reported before any date or registration problem.
            validaCompetencia(registro312DTO);
            LocalDate dataVencimento = WebIssUtils.parseDataVencimento(registro312DTO.getDataVencimento());
            CadastroGeralResumidoDTO cadastro = buscarCadastro(registro312DTO);

            // The due day from the parameters is unboxed with intValue, so a null due day raises a
            // non-WebIss exception and ends in ERRO_GENERICO.
            DebitoIdDTO debito = processarArquivo312WebIssService.gerarDebito(cadastro,
                    CamposDebitoWebIssDTO.from(registro312DTO,
                            Integer.valueOf(webIssParametro.getDiaVencimento().intValue()), dataVencimento));
            log.debug("Débito gerado com o id: {}", debito.getIdDebito());
            registro312DTO.setIdDebito(debito.getIdDebito());
        } catch (WebIssException e) {
            // For a WebIssException, the name of its own error type is stored as the
            // inconsistency.
            registro312DTO.setInconsistencia(e.getErrorType().name());
            webIssLogRegistroService.gravarLog(LogRegistroWebIssDTO.from(registro312DTO, e.getMessage()));
        } catch (Exception e) {
            // Any other exception is logged with its stack trace and marked as ERRO_GENERICO, with
            // its message kept in the log entry.
            var mensagemErro = String.format(" Erro: %s %s", e.getMessage(), registro312DTO.toString());
            log.error(mensagemErro, e);
            registro312DTO.setInconsistencia(ExceptionWebIssEnum.ERRO_GENERICO.name());
            webIssLogRegistroService.gravarLog(LogRegistroWebIssDTO.from(registro312DTO, e.getMessage()));
        }
        // This save runs after success and after either caught failure, so the record is stored
        // with a debt id or an inconsistency. Only an exception thrown by gravarLog inside a catch
        // block skips it.
        webIssProcessorService.gravarDadosWebIssRegistro312(registro312DTO);
    }

    public void validaCompetencia(Registro312DTO registro312DTO) {
        // A null year or month raises ANO_OU_MES_COMPETENCIA_NULO; the values themselves are not
        // range-checked.
        if(Objects.isNull(registro312DTO.getAnoCompetencia()) || Objects.isNull(registro312DTO.getMesCompetencia())) {
            throw new WebIssException(ExceptionWebIssEnum.ANO_OU_MES_COMPETENCIA_NULO);
        }
    }

    private CadastroGeralResumidoDTO buscarCadastro(Registro312DTO dto) {
        // The registration is looked up by the record's document number and passed on without a
        // null check.
        CadastroGeralResumidoDTO cadastro = webIssAuxiliarService.findCadastroByCnpj(dto.getNumDocumento());
        log.debug("Cadastro encontrado: {}", cadastro);
        return cadastro;
    }
}

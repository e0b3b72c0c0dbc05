/*
 * Persists WebISS import data. One method records the header row of an import run, and three
 * parallel methods save the rows of record types 334, 312 and 338. Every public method runs in a
 * new transaction when invoked through the Spring bean, so its commit does not depend on any
 * transaction the caller holds. The three record methods build a new entity when the DTO has no
 * id, and merge onto the stored entity when it has one. They log any exception instead of
 * rethrowing it, so a loop calling them keeps going after a bad record.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.webiss.WebIssArquivo;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro312;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro334;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro338;
import br.com.ralronex.tributos.dto.webiss.Registro312DTO;
import br.com.ralronex.tributos.dto.webiss.Registro334DTO;
import br.com.ralronex.tributos.dto.webiss.Registro338DTO;
import br.com.ralronex.tributos.enums.webiss.TipoRegistroWebIss;
import br.com.ralronex.tributos.repository.webiss.WebIssArquivoRepository;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro312Repository;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro334Repository;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro338Repository;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The only state is the four injected repositories, which Lombok wires through a constructor over
 * the final fields.
 */
@Slf4j
@RequiredArgsConstructor
@Service
public class WebIssProcessorService {

    private final WebIssArquivoRepository webIssArquivoRepository;

    private final WebIssRegistro334Repository webIssRegistro334Repository;

    private final WebIssRegistro312Repository webIssRegistro312Repository;

    private final WebIssRegistro338Repository webIssRegistro338Repository;

    /**
     * Builds and saves the header row of one import. It holds the current date, the current time
     * in Brazilian format, the queried date range, the record count and the type's description
     * text rather than the enum. tipoRegistroWebIss must not be null, because its description is
     * read. Callers should keep the returned entity, since that is what save hands back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public WebIssArquivo inserirArquivo(LocalDate dataInicio,
                                        LocalDate dataFinal,
                                        Long quantidadeRegistros,
                                        TipoRegistroWebIss tipoRegistroWebIss) {

        WebIssArquivo webIssArquivo = new WebIssArquivo();
        webIssArquivo.setDataImportacao(LocalDate.now());
        webIssArquivo.setHoraImportacao(DateUtils.localDateTimeToHoraFormatoBrasileiro(LocalDateTime.now()));
        webIssArquivo.setDataInicioConsulta(dataInicio);
        webIssArquivo.setDataFinalConsulta(dataFinal);
        webIssArquivo.setQuantidadeRegistros(quantidadeRegistros);
        webIssArquivo.setTipoRegistro(tipoRegistroWebIss.getDescricao());
        return webIssArquivoRepository.save(webIssArquivo);
    }

    /**
     * Saves one 334 record; the 312 and 338 methods below follow the same steps with their own DTO
     * and repository.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void gravarDadosWebIssRegistro334(Registro334DTO registro334DTO) {
        try {
            WebIssRegistro334 webIssRegistro334;
            // A DTO without an id becomes a fresh entity. With an id, the stored entity is loaded
            // and passed to the DTO's merge, and merge's result is what gets saved.
            if (Objects.isNull(registro334DTO.getId())) {
                webIssRegistro334 = registro334DTO.toEntity();
            } else {
                WebIssRegistro334 entity = webIssRegistro334Repository.findOne(registro334DTO.getId());
                webIssRegistro334 = registro334DTO.merge(entity);
            }
            webIssRegistro334Repository.save(webIssRegistro334);
        } catch (Exception ex) {
            // Catching here lets the caller keep processing. The failed DTO is logged with its
            // stack trace, and nothing reports the failure back to the caller.
            log.error("Erro ao salvar registro com inconsistência: {}", registro334DTO, ex);
        }
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void gravarDadosWebIssRegistro312(Registro312DTO registro312DTO) {
        try {
            WebIssRegistro312 webIssRegistro312;
            if (Objects.isNull(registro312DTO.getId())) {
                webIssRegistro312 = registro312DTO.toEntity();
            } else {
                WebIssRegistro312 entity = webIssRegistro312Repository.findOne(registro312DTO.getId());
                webIssRegistro312 = registro312DTO.merge(entity);
            }
            webIssRegistro312Repository.save(webIssRegistro312);
        } catch (Exception ex) {
            log.error("Erro ao salvar registro com inconsistência: {}", registro312DTO, ex);
        }
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void gravarDadosWebIssRegistro338(Registro338DTO registro338DTO) {
        try {
            WebIssRegistro338 webIssRegistro338;
            if (Objects.isNull(registro338DTO.getId())) {
                webIssRegistro338 = registro338DTO.toEntity();
            } else {
                WebIssRegistro338 entity = webIssRegistro338Repository.findOne(registro338DTO.getId());
                webIssRegistro338 = registro338DTO.merge(entity);
            }
            webIssRegistro338Repository.save(webIssRegistro338);
        } catch (Exception ex) {
            log.error("Erro ao salvar registro com inconsistência: {}", registro338DTO, ex);
        }
    }

}

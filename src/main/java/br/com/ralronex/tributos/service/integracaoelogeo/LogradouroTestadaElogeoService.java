/*
 * Serves street-frontage records to and from the Elogeo integration as DTOs that carry their
 * characteristic bulletins. Each read goes through LogradouroTestadaService and then
 * entityToElogeoDTO, which attaches the bulletins stored under the record's id. Saving works in a
 * fixed order. It turns the posted body into an entity and resolves district, sector, block and
 * street by their codes. On updates it folds the entity into the stored record, then persists it,
 * merges the posted characteristics under the saved id, and reads the result back as a DTO.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.LogradouroTestadaElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.LogradouroTestadaPostElogeoDTO;
import br.com.ralronex.tributos.service.BoletimLogradouroService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LogradouroTestadaService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;
import br.com.ralronex.tributos.util.EloRequireNonNull;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class LogradouroTestadaElogeoService {

    private final LogradouroTestadaService logradouroTestadaService;
    private final SetorQuadraService setorQuadraService;
    private final BoletimLogradouroService boletimLogradouroService;
    private final SetorService setorService;
    private final DistritoService distritoService;
    private final LogradouroService logradouroService;

    public Page<LogradouroTestadaElogeoDTO> findAllElogeoDTO(Pageable page) {
        return logradouroTestadaService.findAll(page).map(this::entityToElogeoDTO);
    }

    public LogradouroTestadaElogeoDTO findByIdElogeoDTO(Long idLogradouroTestada) {
        // An unknown id fails with a validation error that names the id, rather than returning an
        // empty result.
        LogradouroTestada logradouroTestada = logradouroTestadaService.findById(idLogradouroTestada)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Logradouro Testada com o id '%d'.", idLogradouroTestada)));

        return entityToElogeoDTO(logradouroTestada);
    }

    public Page<LogradouroTestadaElogeoDTO> findByRsql(String search, Pageable pageable) {
        return logradouroTestadaService.findByRsql(search, pageable).map(this::entityToElogeoDTO);
    }

    /**
     * Builds the base DTO first and uses its id to fetch the bulletins, which are converted one by
     * one and replace the characteristics list; a record with no bulletins gets an empty list.
     */
    private LogradouroTestadaElogeoDTO entityToElogeoDTO(LogradouroTestada logradouroTestada) {
        LogradouroTestadaElogeoDTO logradouroTestadaElogeoDTO = LogradouroTestadaElogeoDTO.from(logradouroTestada);
        List<BoletimElogeoDTO> boletimElogeoDTO = boletimLogradouroService.findByIdLogradouroTestada(
                        logradouroTestadaElogeoDTO.getId())
                .stream().map(BoletimElogeoDTO::from).collect(Collectors.toList());

        logradouroTestadaElogeoDTO.setCaracteristicas(boletimElogeoDTO);

        return logradouroTestadaElogeoDTO;
    }

    /**
     * novoCadastro must be non-null because it is unboxed. On an update, idCadastro is the id the
     * caller is working on, and the body id must equal it.
     */
    public LogradouroTestadaElogeoDTO saveElogeoDTO(LogradouroTestadaPostElogeoDTO logradouroTestadaPostElogeoDTO, Boolean novoCadastro, Long idCadastro) {
        log.info("Início atualização do Logradouro Testada Id {}, Distrito {}, Setor {}, Quadra {}",
                logradouroTestadaPostElogeoDTO.getId(),
                logradouroTestadaPostElogeoDTO.getDistrito(),
                logradouroTestadaPostElogeoDTO.getSetor(),
                logradouroTestadaPostElogeoDTO.getQuadra());

        // For example, with idCadastro 10 and a body id of 12 the call stops here with "Id da
        // Seção 10 diferente do Request 12." before any lookup or write; new records skip the
        // check.
        if (!novoCadastro && !logradouroTestadaPostElogeoDTO.getId().equals(idCadastro)) {
            throw new EloValidationException(
                    String.format("Id da Seção %d diferente do Request %d.", idCadastro, logradouroTestadaPostElogeoDTO.getId()));
        }

        LogradouroTestada logradouroTestadaToSave = logradouroTestadaPostElogeoDTO.toEntity();

        Distrito distrito = distritoService.findById(logradouroTestadaPostElogeoDTO.getDistrito())
                .orElseThrow(() -> new EloValidationException(String.format("Distrito %s não localizado.", logradouroTestadaPostElogeoDTO.getDistrito())));

        // The sector is searched by the body's district and sector codes, and a null result raises
        // the "Setor ... não localizado." error.
        Setor setor = EloRequireNonNull.eloRequireNonNull(setorService.findByDistritoDistritoAndSetor(
                        logradouroTestadaPostElogeoDTO.getDistrito(), logradouroTestadaPostElogeoDTO.getSetor()),
                String.format("Setor %s não localizado.", logradouroTestadaPostElogeoDTO.getSetor()));

        // The block is matched by the codes taken from the found district and sector plus the
        // body's block code, so all three must exist together.
        logradouroTestadaToSave.setSetorQuadra(EloRequireNonNull.eloRequireNonNull(setorQuadraService.findBySetorDistritoDistritoAndSetorSetorAndQuadra(
                        distrito.getDistrito(), setor.getSetor(), logradouroTestadaPostElogeoDTO.getQuadra()),
                String.format("Quadra %s não localizada.", logradouroTestadaPostElogeoDTO.getQuadra())));

        // Only the street code from the body is used; the street set on the entity is the stored
        // one, and a missing street aborts before the save below.
        logradouroTestadaToSave.setLogradouro(logradouroService.findByLogradouroAndCidadeEntidadePrincipal(
                        logradouroTestadaPostElogeoDTO.getLogradouro().getCodigo())
                .orElseThrow(() -> new EloValidationException(String.format("Logradouro %s não localizado.", logradouroTestadaPostElogeoDTO.getLogradouro().getCodigo()))));

        // All lookups and checks finish before this merge and save, so a bad code raises an error
        // before any write.
        LogradouroTestada prepared = prepareElogeoToSave(logradouroTestadaToSave, novoCadastro);
        LogradouroTestada saved = logradouroTestadaService.save(prepared, null);

        // Bulletins are merged only after the save because they are keyed by the saved entity's
        // id.
        boletimLogradouroService.merge(logradouroTestadaPostElogeoDTO.getCaracteristicas(), saved.getId());

        // The response is rebuilt from the saved entity and freshly read bulletins, not from the
        // request body.
        LogradouroTestadaElogeoDTO logradouroTestadaElogeoDTO = entityToElogeoDTO(saved);

        log.info("Fim atualização do Logradouro Testada Id {}, Distrito {}, Setor {}, Quadra {}",
                logradouroTestadaPostElogeoDTO.getId(),
                logradouroTestadaPostElogeoDTO.getDistrito(),
                logradouroTestadaPostElogeoDTO.getSetor(),
                logradouroTestadaPostElogeoDTO.getQuadra());

        return logradouroTestadaElogeoDTO;
    }

    /**
     * On an update whose entity has an id, loads the stored record, failing if it is absent, and
     * returns what mergeElogeo yields for the posted entity; a new record, or an update without an
     * id, is returned as posted.
     */
    public LogradouroTestada prepareElogeoToSave(LogradouroTestada logradouroTestadaToSave, Boolean novoCadastro) {
        if (!novoCadastro && logradouroTestadaToSave.getId() != null) {
            LogradouroTestada logradouroTestadaFound = logradouroTestadaService.findById(logradouroTestadaToSave.getId())
                    .orElseThrow(() -> new EloValidationException(String.format("LogradouroTestada %s não encontrado.", logradouroTestadaToSave.getId())));

            return logradouroTestadaFound.mergeElogeo(logradouroTestadaToSave);
        }

        return logradouroTestadaToSave;
    }

}
